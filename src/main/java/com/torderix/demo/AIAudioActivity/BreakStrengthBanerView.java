/*
 * Builds a settings row with a fixed hint label, a SliderView limited to 0..7 and starting at 3,
 * and a value label that shows the slider's current whole number. makeConstraint rebuilds the
 * layout of the three children from their ids and measured text widths. It runs once in the
 * constructor and again from a pre-draw listener whenever the view's width or height differs from
 * the last recorded pair. The slider listener keeps the value label in step, and both start at 3
 * so they agree before any drag.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.SliderView;

public class BreakStrengthBanerView extends ConstraintLayout {

    public TextView mHintTextView;
    public SliderView mSliderView;
    public TextView mValueTextView;

    /**
     * Last size seen by the pre-draw listener; starting at 0,0 means the first draw with a real
     * size always triggers a rebuild.
     */
    public int mPreWidth = 0, mPreHeight = 0;
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;
    /**
     * Rebuilds the constraints from scratch on each call, so the measured widths reflect the
     * current text and font. The hint gets its text width plus 2dp, and the value label gets room
     * for only one digit.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint tp = mHintTextView.getPaint();
        int hintWidth = (int)(tp.measureText(mHintTextView.getText().toString())) + ConstraintTool.dpToPx(2, getContext());

        // Measuring "7" plus 2dp is enough because the slider range 0..7 only ever yields
        // one-digit labels; a maximum above 9 would need a wider measurement.
        int maxNumberWidth = (int)mValueTextView.getPaint().measureText("7") + ConstraintTool.dpToPx(2, getContext());

        constraintSet.connect(mHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(mHintTextView.getId(), hintWidth);
        constraintSet.centerVertically(mHintTextView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mHintTextView.getId(), ConstraintTool.dpToPx(30, getContext()));


        // The slider's arguments refer to both the hint id and the value id with 5dp each, so it
        // sits in whatever space the two labels leave.
        constraintSet.connect(mSliderView.getId(), ConstraintSet.LEFT, mHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mSliderView.getId(), ConstraintSet.RIGHT, mValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.centerVertically(mSliderView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mSliderView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(mValueTextView.getId(), maxNumberWidth);
        constraintSet.centerVertically(mValueTextView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mValueTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    public BreakStrengthBanerView(Context context){
        super(context);

        mHintTextView = new TextView(context);
        mHintTextView.setId(View.generateViewId());
        mHintTextView.setText("停顿强度");
        mHintTextView.setTextColor(0xFFCCCCCC);
        mHintTextView.setTextSize(14f);
        mHintTextView.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        addView(mHintTextView);

        mSliderView = new SliderView(context);
        mSliderView.setId(View.generateViewId());
        mSliderView.setMinValue(0);
        mSliderView.setMaxValue(7);
        mSliderView.setCurrentValue(3);
        addView(mSliderView);
        mSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener(){
            @Override
            public void valueChanged(float newValue) {
                // Truncates toward zero, so a float such as 3.9 shows as "3".
                int iValue = (int)newValue;
                mValueTextView.setText("" + iValue);
            }

            @Override
            public void valueChangedEnd(float newValue) {
                // The final value goes through the same path, so the label ends on the released
                // position.
                valueChanged(newValue);
            }
        });

        mValueTextView =  new TextView(context);
        mValueTextView.setId(View.generateViewId());
        mValueTextView.setTextColor(0xFFCCCCCC);
        mValueTextView.setTextSize(14f);
        mValueTextView.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
        // Set by hand to match setCurrentValue(3) above.
        mValueTextView.setText("3");
        addView(mValueTextView);

        // Runs before layout, while getWidth() is still 0; the pre-draw listener below redoes it
        // once a size is known.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int width = getWidth();
                        int height = getHeight();
                        // 尺寸改变后，要重新计算位置
                        if (mPreWidth != width || mPreHeight != height) {
                            makeConstraint();
                            mPreWidth = width;
                            mPreHeight = height;
                        }
                        // Returning true lets the frame draw; only the constraints change here.
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * A fixed 40 passed through dpToPx, which is 10 more than the 30 given to each child in
     * makeConstraint.
     */
    public int height(){
        return ConstraintTool.dpToPx(40, getContext());
    }
}
