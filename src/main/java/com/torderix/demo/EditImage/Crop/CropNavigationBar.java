/*
 * Shows a dark top bar with a centred bold title and cancel and done text buttons at its left and
 * right edges. Both buttons are public so the owner attaches its own click handling. The bar
 * itself consumes every touch that reaches it.
 */
package com.torderix.demo.EditImage.Crop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class CropNavigationBar extends ConstraintLayout {

    private TextView mTitleTextView;
    /**
     * Exposed so the owning screen can set click listeners on the two buttons; the bar never adds
     * any itself.
     */
    public TextView mCancelTextView;
    public TextView mDoneTextView;

    public CropNavigationBar(Context context) {
        super(context);
        this.setBackgroundColor(0xff444444);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("裁剪");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        // Added before the two buttons, so they draw on top of the full-size title and receive
        // touches first where they overlap it.
        addView(mTitleTextView);

        mCancelTextView = new TextView(context);
        mCancelTextView.setId(View.generateViewId());
        mCancelTextView.setText("取消");
        mCancelTextView.setTextColor(Color.WHITE);
        mCancelTextView.setTextSize(14);
        mCancelTextView.setGravity(Gravity.CENTER);
        addView(mCancelTextView);

        mDoneTextView = new TextView(context);
        mDoneTextView.setId(View.generateViewId());
        mDoneTextView.setText("完成");
        mDoneTextView.setTextColor(Color.WHITE);
        mDoneTextView.setTextSize(14);
        mDoneTextView.setGravity(Gravity.CENTER);
        addView(mDoneTextView);

        makeConstraint();
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // Pinned to all four parent edges with zero margin, the title fills the whole bar, and its
        // centre gravity places the text in the middle.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // The buttons are anchored only to the bottom edge, are 40dp tall and sit 10dp in from the
        // sides. If the bar is taller than 40dp, the extra room lies above them.
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mCancelTextView.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mCancelTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mDoneTextView.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mDoneTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.applyTo(this);
    }

    /**
     * Returning true consumes every touch the buttons don't handle, so taps on empty parts of the
     * bar never reach views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
