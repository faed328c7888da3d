/*
 * Draws a TextView over a rounded dark backdrop inside a constraint layout. Both children share
 * the same four margins, so the text occupies exactly the backdrop's area. A non-static inner view
 * paints the backdrop and reads the outer class's radius and border colour, which the setters
 * change before asking it to redraw. set() stores the margins and rebuilds the constraints.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class RoundBackgroundTextView extends ConstraintLayout
{
    private int mLeftMargin = 0;
    private int mRightMargin = 0;
    private int mTopMargin = 0;
    private int mBottomMargin = 0;
    private int mBorderColor = Color.WHITE;
    private int mRoundR = -1;

    /**
     * Non-static, so onDraw reads mRoundR and mBorderColor from the enclosing view each time it
     * draws.
     */
    private class BackgroundView extends View
    {
        public BackgroundView(Context context)
        {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            Path clipPath = new Path();
            float r = mRoundR >= 0 ? mRoundR : getHeight() / 2;
            clipPath.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CCW);

            // Clipping first keeps the grey fill, the border and anything super.onDraw draws
            // inside the rounded shape; the outer half of each 1.5 dp stroke is clipped off.
            canvas.clipPath(clipPath);

            // 正常的onDraw()中的绘制

            super.onDraw(canvas);

            Paint paint = new Paint();

            // 灰色背板
            {
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(Color.DKGRAY);
                paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
                canvas.drawPath(clipPath, paint);
            }

            // 边框
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mBorderColor);
                // The border pass reuses the 1.5 dp width and paints the inner edge band over the
                // grey.
                canvas.drawPath(clipPath, paint);
            }
        }
    }

    public TextView mMsgTextView;
    private BackgroundView mBackgroundView;

    /** Corner radius in px; negative (the default) draws a pill (half the height). */
    public void setRoundR(int r)
    {
        mRoundR = r;
        mBackgroundView.invalidate();
    }

    public void setBorderColor(int color)
    {
        mBorderColor = color;
        mBackgroundView.invalidate();
    }

    public RoundBackgroundTextView(Context context)
    {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mMsgTextView = new TextView(context);
        mMsgTextView.setId(View.generateViewId());
        mMsgTextView.setTextColor(Color.WHITE);
        // Uses TextView's default size unit; the text is white and centred both ways.
        mMsgTextView.setTextSize(13f);
        mMsgTextView.setGravity(Gravity.CENTER);
        addView(mMsgTextView);

        makeConstraint();
    }

    /**
     * 设置背景板和文字与本视图四边的间隔
     */
    public void set(int left, int top, int right, int bottom)
    {
        // Arguments arrive as left, top, right, bottom, and each is a px margin applied to both
        // children.
        mLeftMargin = left;
        mRightMargin = right;
        mTopMargin = top;
        mBottomMargin = bottom;

        makeConstraint();
    }

    private void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();

        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mLeftMargin);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, mRightMargin);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mTopMargin);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, mBottomMargin);

        set.connect(mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mLeftMargin);
        // Each margin measures inward from its parent edge, so a right margin of 10 keeps the text
        // 10 px from the right side.
        set.connect(mMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, mRightMargin);
        set.connect(mMsgTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mTopMargin);
        set.connect(mMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, mBottomMargin);

        set.applyTo(this);
    }

}
