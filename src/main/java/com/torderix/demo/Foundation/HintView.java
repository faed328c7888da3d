/*
 * Shows a short message in white text over a pill-shaped black background with a thin white
 * border. HintView is a ConstraintLayout holding a background view and a TextView, both stretched
 * over the whole layout. setMsg only replaces the text, and the pill shape follows the layout's
 * size each time the background redraws.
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

public class HintView extends ConstraintLayout {
    /**
     * Both children are public, so callers can restyle them directly.
     */
    public BackgroundView                mBackgroundView;
    public TextView                      mMsgTextView;
    public void setMsg(String msg) {
        mMsgTextView.setText(msg);
    }
    public HintView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        // Added first so that the message is drawn above the background.
        addView(mBackgroundView);

        mMsgTextView = new TextView(context);
        mMsgTextView.setId(View.generateViewId());
        mMsgTextView.setText("");
        mMsgTextView.setTextColor(Color.WHITE);
        mMsgTextView.setTextSize(13);
        mMsgTextView.setGravity(Gravity.CENTER);
        addView(mMsgTextView);

        makeConstraint();
    }
    /**
     * Each child is pinned to all four parent edges, and the text's CENTER gravity puts the
     * message in the middle of the pill.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        // background
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        // msg
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);

        constraintSet.applyTo(this);

    }
    private class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }
        @Override
        public void onDraw(Canvas canvas) {
            // 裁剪成圆角
            Path clipPath = new Path();
            // A radius of half the height makes the short ends full semicircles: a 200 x 40 view
            // gets radius 20, leaving straight edges from x = 20 to 180. The integer division
            // means a 41 px height also gives 20.
            float round_rectangle_round = getHeight()/2;
            float round_rectangle_left = 0;
            float round_rectangle_right = getWidth();
            float round_rectangle_top = 0;
            float round_rectangle_bottom = getHeight();
            clipPath.addRoundRect(round_rectangle_left,round_rectangle_top,round_rectangle_right,round_rectangle_bottom, round_rectangle_round, round_rectangle_round, Path.Direction.CCW);
            // Clipping comes first, so the half of the border stroke that falls outside the shape
            // is cut off and only the inner half shows.
            canvas.clipPath(clipPath);

            super.onDraw(canvas);

            // 画
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f,getContext()));
            // Fills the pill black, and then the same path is stroked white to form the border.
            canvas.drawPath(clipPath,mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(clipPath,mPaint);
        }
    }
}
