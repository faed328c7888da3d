/*
 * An image view that paints a rounded rectangle with 4 dp corners under the image, dark grey
 * unless another colour is set, and then lets the image view draw the picture stretched to fill
 * the view.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.torderix.demo.ConstraintTool;

public class RoundImageView extends AppCompatImageView {
    private int mBgColor;

    @Override
    public void setBackgroundColor(int color){
        // Stores the colour for onDraw instead of calling super, so this call sets no standard
        // background drawable.
        mBgColor = color;
        invalidate();
    }

    public RoundImageView(Context context)
    {
        super(context);

        setBackgroundColor(Color.DKGRAY);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Path path = new Path();
        float r = ConstraintTool.dpToPx(4, getContext());
        path.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CCW);
        Paint paint=new Paint();
        paint.setColor(mBgColor); //背景颜色
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // Called after the fill so the image lies on top of it.
        super.onDraw(canvas);
    }
}
