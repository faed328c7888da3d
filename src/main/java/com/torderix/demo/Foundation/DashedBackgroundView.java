/*
 * Container view that draws a filled rounded rectangle in a changeable colour, with a small
 * centred hint label along its top edge. makeConstraint runs once in the constructor, after both
 * children exist and have generated ids, because it refers to them by getId(). The colour is
 * changed through mBackgroundView.setColor, and the hint text through mTopHintTextView.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class DashedBackgroundView extends ConstraintLayout {
    public TextView mTopHintTextView;
    public BackgroundView mBackgroundView;

    public static class BackgroundView extends View {
        /**
         * Fill colour, starting as ColorMagager.TabBackgroundColor. Change it through setColor so
         * the view redraws.
         */
        public int mColor = ColorMagager.TabBackgroundColor;

        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            float corner = ConstraintTool.dpToPx(8, getContext());
            // The corner radius is 8 dp. Unlike the dialog background, no clip is applied, so
            // nothing limits the stroke to the view's bounds.
            path.addRoundRect(0, 0, getWidth(), getHeight(), corner, corner, Path.Direction.CCW);

            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // With FILL_AND_STROKE the 1 dp stroke is painted in the same colour as the fill, so
            // it only grows the shape by half a stroke on each side.
            paint.setStrokeWidth(ConstraintTool.dpToPx(1, getContext()));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(mColor);
            canvas.drawPath(path, paint);
        }

        public void setColor(int color) {
            mColor = color;

            // invalidate() queues a redraw, so the new colour appears on the next frame without
            // another layout pass.
            invalidate();
        }
    }

    private void makeConstraint() {
        final ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mTopHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTopHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTopHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        // The label is 20 dp tall at the top, and the background covers the whole view behind it.
        constraintSet.constrainHeight(mTopHintTextView.getId(), ConstraintTool.dpToPx(20, getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public DashedBackgroundView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        this.addView(mBackgroundView);

        mTopHintTextView = new TextView(context);
        mTopHintTextView.setId(View.generateViewId());
        mTopHintTextView.setTextColor(ColorMagager.MinTitleColor);
        mTopHintTextView.setTextSize(10.0f);
        mTopHintTextView.setGravity(Gravity.CENTER);
        // The label is added after the background, so it draws on top.
        this.addView(mTopHintTextView);

        makeConstraint();
    }
}
