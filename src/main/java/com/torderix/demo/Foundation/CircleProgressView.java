/*
 * Shows a progress ring with a centered percentage label. CircleProgressView is a ConstraintLayout
 * that stacks an inner ring-drawing view and a TextView, both stretched over the whole layout.
 * setProgress clamps the value, hands it to the ring, which redraws, and updates the label text.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

/*
 *
 * CLASS:
 * 带进度的圆圈
 *
 * SEL:
 * - setProgress
 *
 */

public class CircleProgressView extends ConstraintLayout {
    private CircleProgressBackgroundView mBackgroundView;
    private TextView                     mProgressTextView;
    /**
     * Clamps to 0..1 before use. NaN passes both checks unchanged, and the label shows 0% because
     * casting NaN to int gives 0. Example: 0.456 becomes (int)45.6 = 45, shown as "45%".
     */
    public void setProgress(float progress) {
        mProgress = progress;
        if (mProgress < 0) {
            mProgress = 0;
        }
        if (mProgress > 1) {
            mProgress = 1;
        }
        mBackgroundView.setProgress(mProgress);
        mProgressTextView.setText((int)(mProgress * 100)+"%");
    }
    private float        mProgress;
    public CircleProgressView(Context context) {
        super(context);

        // Added before the label so that the label is drawn on top of the ring.
        mBackgroundView = new CircleProgressBackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mProgressTextView = new TextView(context);
        mProgressTextView.setId(View.generateViewId());
        mProgressTextView.setTextColor(ColorMagager.GREEN);
        mProgressTextView.setTextSize(15);
        mProgressTextView.setGravity(Gravity.CENTER);
        mProgressTextView.getPaint().setFakeBoldText(true);
        addView(mProgressTextView);

        makeConstraint();
    }
    /**
     * Both children are pinned to all four parent edges, so they overlap exactly and the label's
     * CENTER gravity places the text in the middle of the ring.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        // background
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        // progress textview
        constraintSet.connect(mProgressTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mProgressTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mProgressTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mProgressTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);

        constraintSet.applyTo(this);
    }
    /**
     * Draws a gray full circle as the track and a green arc over it for the current progress.
     */
    private class CircleProgressBackgroundView extends View {
        private float  mProgress;
        private Paint  mPaint;
        public void setProgress(float progress) {
            mProgress = progress;
            invalidate();
        }
        public CircleProgressBackgroundView(Context context) {
            super(context);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(ColorMagager.GREEN);
            // Only the style and width matter from this setup, because onDraw sets the color again
            // for each of its two strokes.
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(4,getContext()));
        }
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int w = this.getWidth();
            int h = this.getHeight();
            int d = w < h ? w : h;
            // The radius leaves twice the stroke width of room from the shorter side. Example: a
            // 200 x 120 view with an 8 px stroke gives d = 120 and r = 60 - 16 = 44.
            int r = (int)(d / 2 - 2 * mPaint.getStrokeWidth());

            RectF rectF = new RectF();
            // Centers a 2r square; in the example, left = 56, top = 16, right = 144 and bottom =
            // 104.
            rectF.left = (w-r*2)/2f;
            rectF.top = (h-r*2)/2f;
            rectF.right = w - rectF.left;
            rectF.bottom = h - rectF.top;
            Path path_fixed = new Path();
            mPaint.setColor(Color.GRAY);
            path_fixed.addArc(rectF,-90,360);
            canvas.drawPath(path_fixed,mPaint);

            Path path_progress = new Path();
            mPaint.setColor(ColorMagager.GREEN);
            // Starts at -90 degrees, the top, and sweeps clockwise by progress * 360, so 0.25
            // covers a quarter.
            path_progress.addArc(rectF,-90,(mProgress)*360);
            canvas.drawPath(path_progress,mPaint);
        }
    }
}
