/*
 * Builds the bottom bar for adjusting animation speed and lays it out in code with one
 * ConstraintSet. The top row holds a hint label, a slider from 1 to 10 and a value label showing
 * the slider value times ten. Below it are a thin divider, a title and a done button. The
 * constructor creates and adds every child before makeConstraint positions them. viewWillAppear
 * reloads the slider and value label from the render view's velocity before the bar is shown. The
 * public fields let VelocityViewsManager attach the done and slider listeners and update the value
 * label.
 */
package com.torderix.demo.EditImage.Velocity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.SliderView;

public class VelocityBottomToolView extends ConstraintLayout {

    /**
     * Public so VelocityViewsManager can attach the click handler that pops back to the home page.
     */
    public DoneView mDoneView;

    public TextView mTitleTextView;

    /**
     * Range 1 to 10, starting at the midpoint; its change listener is attached by
     * VelocityViewsManager.
     */
    public SliderView mVelocitySliderView;

    /**
     * Shows the slider value times ten, truncated to an int, so 2.37 shows as 23.
     */
    public TextView mVelocityValueTextView;

    private TextView mVelocityHintTextView;

    private View mTitleSplitLineView;

    /**
     * Used by viewWillAppear to read the render view's velocity and to reach the manager's copy of
     * this bar.
     */
    private EditImageActivity mEditImageActivity = null;

    public VelocityBottomToolView(EditImageActivity activity) {
        super(activity);
        mEditImageActivity = activity;

        mVelocityHintTextView = new TextView(activity);
        mVelocityHintTextView.setId(View.generateViewId());
        mVelocityHintTextView.setText("速度");
        mVelocityHintTextView.setTextColor(Color.WHITE);
        mVelocityHintTextView.setTextSize(14);
        mVelocityHintTextView.setGravity(Gravity.CENTER);
        this.addView(mVelocityHintTextView);

        mVelocitySliderView = new SliderView(activity);
        mVelocitySliderView.setId(View.generateViewId());
        mVelocitySliderView.setMinValue(1);
        mVelocitySliderView.setMaxValue(10);
        // (10 + 1) / 2.0f = 5.5; the float divisor keeps the division floating-point, so the half
        // is not dropped.
        mVelocitySliderView.setCurrentValue((mVelocitySliderView.getMaxValue() + mVelocitySliderView.getMinValue()) / 2.0f);
        this.addView(mVelocitySliderView);

        mVelocityValueTextView = new TextView(activity);
        mVelocityValueTextView.setId(View.generateViewId());
        // Initial text matching the slider's starting value; makeConstraint sizes the value label
        // for the widest value it can show, the slider maximum times ten.
        mVelocityValueTextView.setText("55");
        mVelocityValueTextView.setTextColor(Color.WHITE);
        mVelocityValueTextView.setTextSize(14);
        mVelocityValueTextView.setGravity(Gravity.CENTER);
        this.addView(mVelocityValueTextView);

        // The divider is created here but added after the title and done button.
        mTitleSplitLineView = new View(activity);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(activity);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("调节动画速度");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        this.addView(mTitleTextView);

        mDoneView = new DoneView(activity);
        mDoneView.setId(View.generateViewId());
        this.addView(mDoneView);

        // Added last so it draws above the title and done button where they overlap; all three are
        // pinned to the slider's bottom edge.
        this.addView(mTitleSplitLineView);

        // Runs after every addView, because applyTo sets constraints on the children present at
        // that moment.
        this.makeConstraint();
    }

    public void viewWillAppear() {
        // Marks layer 0 as not warped whenever this bar appears.
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp = false;
        // The start value comes from the render view's velocity at index 0, not from the layer
        // model.
        double _velocity = mEditImageActivity.mTordeRixView.getVelocity(0);
        mEditImageActivity.mVelocityViewsManager.mBottomToolView.mVelocitySliderView.setCurrentValue((float)_velocity);
        // Same truncating times-ten format as the slider listener, so 5.5 shows as 55.
        mEditImageActivity.mVelocityViewsManager.mBottomToolView.mVelocityValueTextView.setText("" + ((int)(_velocity * 10)));
    }

    /**
     * The hint label's width is measured from its current text and the value label's from the
     * slider maximum, so this must run after both are set; changing either later does not resize
     * the label.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        float _hintW = mVelocityHintTextView.getPaint().measureText(mVelocityHintTextView.getText().toString());
        // Text width plus 5dp padding on each side, in pixels; the label is 40dp tall at the top
        // of the bar, 10dp from the left edge.
        int _hintW_1 = (int) (_hintW + ConstraintTool.dpToPx(5, this.getContext()) + ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(mVelocityHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mVelocityHintTextView.getId(), _hintW_1);
        constraintSet.connect(mVelocityHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mVelocityHintTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // The slider sits between the hint and value labels with a 6dp gap on each side, in the
        // same 40dp top row.
        constraintSet.connect(mVelocitySliderView.getId(), ConstraintSet.LEFT, mVelocityHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, this.getContext()));
        constraintSet.connect(mVelocitySliderView.getId(), ConstraintSet.RIGHT, mVelocityValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, this.getContext()));
        constraintSet.connect(mVelocitySliderView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mVelocitySliderView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        float _valueW = mVelocityValueTextView.getPaint().measureText("" + ((int)(mVelocitySliderView.getMaxValue() * 10)));
        // With a maximum of 10 this measures "100", then adds 5dp on each side, matching the hint
        // label's padding.
        int _valueW_1 = (int) (_valueW + ConstraintTool.dpToPx(5, this.getContext()) + ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(mVelocityValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(mVelocityValueTextView.getId(), _valueW_1);
        constraintSet.connect(mVelocityValueTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(mVelocityValueTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // A 1dp divider spanning the full width directly under the slider's row.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mVelocitySliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, this.getContext()));

        // The title takes a 40dp row under the slider with 10dp side margins; the done button's
        // 40dp square sits over its right end.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mVelocitySliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mVelocitySliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.applyTo(this);
    }

}
