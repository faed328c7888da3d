/*
 * Builds a loading overlay: a dark gray layout that swallows every touch, holding a circular
 * progress indicator with a message below it. setProgress and setMsg forward to the two child
 * views. makeConstraint positions them; it runs once in the constructor and again before each
 * draw.
 */
package com.torderix.demo.EditImage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.CircleProgressView;

public class VideoCopyProgressView extends ConstraintLayout {

    private CircleProgressView mCircleProgressView;
    public TextView mTitleTextView;

    public void setProgress(float progress) {
        mCircleProgressView.setProgress(progress);
    }

    public void setMsg(String msg) {
        mTitleTextView.setText(msg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * 拦截所有触摸
         */
        return true;
    }

    public VideoCopyProgressView(Context context) {
        super(context);

        /*
         * 修改背景颜色
         */
        this.setBackgroundColor(Color.DKGRAY);

        mCircleProgressView = new CircleProgressView(context);
        mCircleProgressView.setId(View.generateViewId());
        this.addView(mCircleProgressView);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        // This default message stays until setMsg replaces it.
        mTitleTextView.setText("载入中...");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER | Gravity.TOP);
        mTitleTextView.getPaint().setFakeBoldText(true);
        this.addView(mTitleTextView);

        makeConstraint();

        /*
         * 监听 视图绘制前的回调方法
         */
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Re-applying the constraints before each draw keeps the layout matched to the current
            // window height; returning true lets the draw go ahead.
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    private void makeConstraint() {
        // The circle's top margin is half the window height minus 80 dp. For example, with a 2000
        // px window and 80 dp equal to 240 px, the circle sits 760 px from the top.
        int iconCenterToCenterDistance = (ConstraintTool.getWindowHeight(this.getContext()) / 2) - ConstraintTool.dpToPx(80, this.getContext());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.centerHorizontally(mCircleProgressView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.connect(mCircleProgressView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, iconCenterToCenterDistance);
        // The circle is a fixed 80 dp square.
        constraintSet.constrainWidth(mCircleProgressView.getId(), ConstraintTool.dpToPx(80, this.getContext()));
        constraintSet.constrainHeight(mCircleProgressView.getId(), ConstraintTool.dpToPx(80, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The title spans the full width, starts 10 dp under the circle and is pinned to the
        // bottom; with top gravity its text sits just below the circle.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mCircleProgressView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);
    }
}
