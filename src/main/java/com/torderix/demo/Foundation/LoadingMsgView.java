/*
 * Shows a loading overlay: an animated indicator from the AVLoadingIndicatorView library above a
 * message line, on a half-transparent, rounded, dark gray panel. LoadingMsgView is a
 * ConstraintLayout whose constructor creates and constrains its three children and starts the
 * indicator at once. setMsg only replaces the text.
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
import com.wang.avi.AVLoadingIndicatorView;

/*
 *
 * CLASS:
 * 加载框
 *
 * SEL:
 * - setMsg
 *
 */

public class LoadingMsgView extends ConstraintLayout {
    /**
     * This field is public, like mMsgTextView, so callers can reach these children directly; the
     * indicator field is package-private.
     */
    public BackgroundView                mBackgroundView;
    AVLoadingIndicatorView               mAVLoadingIndicatorView;
    public TextView                      mMsgTextView;
    public void setMsg(String msg) {
        mMsgTextView.setText(msg);
    }
    public LoadingMsgView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        // Alpha is set on the background view alone, so only the panel is half transparent while
        // the indicator and text stay fully opaque.
        mBackgroundView.setAlpha(0.5f);
        addView(mBackgroundView);

        mAVLoadingIndicatorView = new AVLoadingIndicatorView(context);
        mAVLoadingIndicatorView.setId(View.generateViewId());
        addView(mAVLoadingIndicatorView);
        // Selects the line-scale animation by its name string and starts it immediately with
        // show(), without waiting for a caller.
        mAVLoadingIndicatorView.setIndicator("LineScaleIndicator");
        mAVLoadingIndicatorView.show();

        mMsgTextView = new TextView(context);
        mMsgTextView.setId(View.generateViewId());
        mMsgTextView.setTextColor(Color.WHITE);
        mMsgTextView.setTextSize(13);
        mMsgTextView.setGravity(Gravity.CENTER);
        addView(mMsgTextView);

        makeConstraint();
    }
    /**
     * The background fills the layout, and the indicator is a 40 x 40 dp square centered
     * horizontally at the top. The text spans the full width from the indicator's bottom to the
     * layout's bottom.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        // background
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        // avi
        constraintSet.centerHorizontally(mAVLoadingIndicatorView.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mAVLoadingIndicatorView.getId(),ConstraintTool.dpToPx(40,getContext()));
        constraintSet.connect(mAVLoadingIndicatorView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.constrainHeight(mAVLoadingIndicatorView.getId(),ConstraintTool.dpToPx(40,getContext()));
        // msg
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        // Tying the text's top to the indicator's bottom keeps the message below the animation.
        // Example: in a 120 dp tall layout the text area is the lower 80 dp, and CENTER gravity
        // puts the message in its middle.
        constraintSet.connect(mMsgTextView.getId(),ConstraintSet.TOP,mAVLoadingIndicatorView.getId(),ConstraintSet.BOTTOM,0);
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
            // The corners use a fixed 5 dp radius rather than half the height, so the panel is a
            // rounded rectangle, not a pill.
            float round_rectangle_round = ConstraintTool.dpToPx(5,getContext());
            float round_rectangle_left = 0;
            float round_rectangle_right = getWidth();
            float round_rectangle_top = 0;
            float round_rectangle_bottom = getHeight();
            clipPath.addRoundRect(round_rectangle_left,round_rectangle_top,round_rectangle_right,round_rectangle_bottom, round_rectangle_round, round_rectangle_round, Path.Direction.CCW);
            // Clipping before drawing trims the outer half of the border stroke, so only its inner
            // half is visible.
            canvas.clipPath(clipPath);

            super.onDraw(canvas);

            // 画
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f,getContext()));
            // Fills the panel dark gray, and then the same outline is stroked white; both are
            // dimmed by this view's 0.5 alpha.
            canvas.drawPath(clipPath,mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(clipPath,mPaint);
        }
    }
}
