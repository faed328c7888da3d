/*
 * Image view that clips its drawing to a rectangle with 3 dp rounded corners and can draw two
 * overlays on top of the image. onDraw rebuilds the clip path on every pass, clips, lets the
 * superclass draw, then adds a translucent 25 dp band along the bottom when mShowBackground is set
 * and a white 3 dp rounded frame when mSelected is set. Both setters store their flag and call
 * invalidate so the next draw uses it.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torderix.demo.ConstraintTool;

public class RadiusImageView extends AppCompatImageView {
    public Path path;
    public boolean mShowBackground;
    public boolean mSelected;

    public RadiusImageView(Context context) {
        super(context, null, 0);
        mShowBackground = false;
        mSelected = false;
        init(context);
    }

    public RadiusImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        mShowBackground = false;
        mSelected = false;
        init(context);
    }

    public RadiusImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        mShowBackground = false;
        mSelected = false;
        init(context);
    }

    private void init(Context context) {
        this.path = new Path();
    }

    public boolean getSelected() {
        return this.mSelected;
    }

    /**
     * The radius is converted from 3 dp on every draw, so at a density of 2 it is 6 px. The path
     * is reset first so contours from earlier draws, possibly at another size, do not pile up.
     */
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radiusX = ConstraintTool.dpToPx(3.0f, getContext());
        float radiusY = ConstraintTool.dpToPx(3.0f, getContext());
        this.path.reset();
        this.path.moveTo(0.0f, radiusY);
        this.path.lineTo(radiusX, 0.0f);
        this.path.lineTo((float) width, radiusY);
        this.path.lineTo(radiusX, (float) height);
        this.path.lineTo(0.0f, radiusY);
        float right = (float) width;
        float bottom = (float) height;
        this.path.addRoundRect(0.0f, 0.0f, right, bottom, radiusX, radiusY, Path.Direction.CW);
        // Clipping comes before super.onDraw so the image itself is cut to the rounded shape. The
        // overlays are drawn inside the same clip, so the outer half of the frame's centred stroke
        // is cut off at the view's edges.
        canvas.clipPath(this.path);
        super.onDraw(canvas);
        if (this.mShowBackground) {
            Paint paint = new Paint();
            paint.setStrokeWidth(ConstraintTool.dpToPx(3.0f, getContext()));
            paint.setColor(-938471408);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(new RectF(0.0f, ((float) height) - ConstraintTool.dpToPx(25.0f, getContext()), (float) width, (float) height), paint);
        }
        if (this.mSelected) {
            Paint framePaint = new Paint();
            framePaint.setStrokeWidth(ConstraintTool.dpToPx(3.0f, getContext()));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(0.0f, 0.0f, right, bottom, radiusX, radiusY, framePaint);
        }
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
        invalidate();
    }

    public void setShowBackground(boolean showBackground) {
        this.mShowBackground = showBackground;
        invalidate();
    }
}
