/*
 * Draws a horizontal time ruler with one tick per second across the width, inset by a 20 dp margin
 * on each side. Even ticks get a time label and odd ticks get a small dot. TimeScaleView is a
 * ConstraintLayout holding a single BackgroundView stretched to fill it. setDurationUs turns
 * microseconds into a tick count and pushes it to that child, which then redraws.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

public class TimeScaleView extends ConstraintLayout
{
    /**
     * Horizontal inset in pixels, converted from 20 dp in the constructor. Both onDraw and
     * getLeftRightMargins use it.
     */
    private int mLeftRightMargins = 0;
    private long mDurationUs;

    private BackgroundView mBackgroundView;

    private class BackgroundView extends View
    {
        private Paint mPaint = new Paint();
        /**
         * Number of ticks, including the one at zero. It is fractional when the duration is not a
         * whole number of seconds.
         */
        private float mTotalScale;
        private Paint mTextPaint;

        public void setTotalScale( float scale )
        {
            mTotalScale = scale;
            invalidate();
        }

        public BackgroundView( Context context )
        {
            super(context);

            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
            mPaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
            mPaint.setColor(Color.LTGRAY);  // set the original color
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(0.5f, getContext()));
            mPaint.setTextSize(11.0F);

            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);  //是否抗锯齿
            mTextPaint.setColor(Color.LTGRAY);  //颜色
            // Paint text size is in pixels, so labels are 25 px, while the dots and stroke are
            // sized in dp.
            mTextPaint.setTextSize(25); //大小
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // A scale of 2 or less means a duration of at most one second, so nothing is drawn.
            // This includes the default 0 before setDurationUs is called.
            if( mTotalScale <= 2.0F )
            {
                return ;
            }

            // Ticks are spaced so that tick 0 sits at the left inset and tick scale-1 at the right
            // inset. Example: width 1040, margin 40, scale 6 gives a gap of 960/5 = 192 px.
            float gap = (getWidth() - mLeftRightMargins * 2 ) / ( mTotalScale - 1);
            // With a fractional scale such as 3.5, i runs 0..2 and the last tick falls short of
            // the right inset.
            for( int i = 0; i <= mTotalScale - 1.0F; i++ )
            {
                if( ( i % 2 ) == 0 ) {
                    float x = mLeftRightMargins + i * gap;
                    float y = getHeight() / 2.0F;
                    String text = AllSmallTool.second2String(i);
                    // The tick index is passed as a number of seconds. The label is centred on x
                    // via measureText, with its baseline 3 dp below the vertical middle.
                    canvas.drawText(text, (int)(x - mTextPaint.measureText(text) / 2.0F), (int)(y + ConstraintTool.dpToPx(3, getContext())), mTextPaint);
                }
                else {
                    float x = mLeftRightMargins + i * gap;
                    float y = getHeight() / 2.0F;
                    float radius = ConstraintTool.dpToPx(1, getContext());
                    canvas.drawCircle(x, y, radius, mPaint);
                }
            }
        }
    }

    public TimeScaleView(Context context)
    {
        super(context);

        mLeftRightMargins = ConstraintTool.dpToPx(20, getContext());
        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(generateViewId());
        addView(mBackgroundView);

        makeConstraint();
    }

    public int getLeftRightMargins()
    {
        return mLeftRightMargins;
    }

    public void setDurationUs( long durationUs )
    {
        mDurationUs = durationUs;
        // Microseconds become seconds plus one tick for zero. For example, 5,000,000 us gives 6.0,
        // which draws ticks for 0 to 5 s.
        mBackgroundView.setTotalScale((float)((durationUs / Math.pow(10, 6)) + 1.0));
    }

    private void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();
        // The child's id must be set before these connects, as the constructor does. The child is
        // pinned to all four parent edges so it fills the view.
        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.applyTo(this);
    }
}
