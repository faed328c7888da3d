/*
 * Shows an animated text view on top of a pill-shaped or rounded-rect backdrop; both are children
 * of this constraint layout. The backdrop fills the whole view. The text is pinned to all four
 * edges, with the same inset on the left and the right. The message setters pass the text and
 * loading flag on to the text view and then re-apply constraints, while the border and radius
 * setters only repaint the backdrop. getMinWidth reports the text view's minimum width rather than
 * this layout's own.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class RoundBackgroundAnimationTextView extends ConstraintLayout
{
    /**
     * Pill-shaped backdrop behind the animated text; the corner radius is half the height unless
     * setRoundR gives one.
     */
    public static class BackgroundView extends View
    {
        /**
         * Colour of the outline stroke; the fill under it is always dark grey.
         */
        int mBorderColor = Color.WHITE;
        /**
         * A negative value means the radius is half the current height, which gives round ends.
         */
        int mRoundR = -1;

        public BackgroundView(Context context)
        {
            super(context);
        }

        public void setRoundR(int r)
        {
            mRoundR = r;
            invalidate();
        }

        public void setmBorderColor(int color)
        {
            mBorderColor = color;

            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            Path clipPath = new Path();
            // With height 40 and no radius set, r is 20; the division is integer, so an odd height
            // of 41 also gives 20.
            float r = mRoundR >= 0 ? mRoundR : getHeight() / 2;
            clipPath.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CCW);
            // Clipping to the rounded shape first keeps everything drawn afterwards, including
            // super.onDraw, inside it, and it cuts off the outer half of each stroke.
            canvas.clipPath(clipPath);

            // 正常的onDraw()中的绘制

            super.onDraw(canvas);

            Paint paint = new Paint();

            // 绘制灰色背板
            {
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(Color.DKGRAY);
                // Both passes use this 2.5 dp width, and because of the clip only the inner half
                // of it shows.
                paint.setStrokeWidth(ConstraintTool.dpToPx(2.5f, getContext()));
                canvas.drawPath(clipPath, paint);
            }

            // 绘制边框
            {
                // Same path and width, but stroke only, so the border colour paints the inner edge
                // band over the grey.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mBorderColor);
                canvas.drawPath(clipPath, paint);
            }
        }
    }

    public BackgroundView mBackgroundView;
    public AnimationTextView mAnimationTextView;
    int mLeftRightSpace = 0;

    public void setMsg(String msg, boolean loading)
    {
        mAnimationTextView.setMsg(msg, loading);
        makeConstraint();
    }

    public void setMsg(String msg, boolean loading, boolean centerGravity)
    {
        mAnimationTextView.setMsg(msg, loading, centerGravity);
        makeConstraint();
    }

    public void setRoundR(int r)
    {
        mBackgroundView.setRoundR(r);
    }

    /** Space between the text and the left and right edges, in px. */
    public void setLeftRightSpace(int space)
    {
        mLeftRightSpace = space;
        makeConstraint();
    }

    public void setBorderColor(int color)
    {
        // Writes the field directly instead of calling setmBorderColor; the effect is the same.
        mBackgroundView.mBorderColor = color;
        mBackgroundView.invalidate();
    }

    public RoundBackgroundAnimationTextView(Context context)
    {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mAnimationTextView = new AnimationTextView(context);
        mAnimationTextView.setId(View.generateViewId());
        addView(mAnimationTextView);

        makeConstraint();
    }

    @Override
    public int getMinWidth()
    {
        return mAnimationTextView.getMinWidth();
    }

    private void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();

        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.connect(mAnimationTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mLeftRightSpace);
        // The right margin reuses mLeftRightSpace, so the text is inset equally on both sides.
        set.connect(mAnimationTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, mLeftRightSpace);
        set.connect(mAnimationTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mAnimationTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.applyTo(this);
    }

}
