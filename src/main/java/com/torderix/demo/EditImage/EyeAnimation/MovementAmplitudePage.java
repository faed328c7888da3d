/*
 * Builds a settings row from a title label, a slider running from 0 to 20 and a numeric readout,
 * laid out in code with a constraint set. Moving the slider writes the truncated value into the
 * current layer's keyFrames.speed, clears any existing key frames and refreshes the eye animation
 * tool view's buttons, then refreshes the preview if the activity has unsaved changes.
 * makeConstraint runs once in the constructor and again from a pre-draw listener whenever the page
 * size differs from the last one recorded. The activity field must be set before the slider is
 * first moved.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.EyeAnimationKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class MovementAmplitudePage extends ConstraintLayout {
    public EditImageActivity activity = null;
    public TextView titleLabel;

    public SliderView slider;
    public TextView valueText;

    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * Builds a new constraint set on every call from the current text measurements and the dp
     * sizes below, converted with ConstraintTool.dpToPx for this context.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        TextPaint paint = titleLabel.getPaint();
        int leftLabelWidth = (int) ViewTool.measureTextWidth(titleLabel, paint);
        // A 2 dp allowance added to both measured values passed for the title and the value text.
        float widthAllowance = 2.0f;

        // Measured from the text "100" rather than the current value, so the readout's size stays
        // the same while the number changes and makeConstraint need not run on every slider move.
        int valueWidth = (int) this.valueText.getPaint().measureText("100");
        constraintSet.connect(this.titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(this.titleLabel.getId(), leftLabelWidth + ConstraintTool.dpToPx(widthAllowance, getContext()));
        constraintSet.centerVertically(this.titleLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(this.titleLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        constraintSet.connect(this.slider.getId(), ConstraintSet.LEFT, this.titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(this.slider.getId(), ConstraintSet.RIGHT, this.valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.centerVertically(this.slider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(this.slider.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

        constraintSet.connect(this.valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(this.valueText.getId(), valueWidth + ConstraintTool.dpToPx(widthAllowance, getContext()));
        constraintSet.centerVertically(this.valueText.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(this.valueText.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    public MovementAmplitudePage(Context context) {
        super(context);
        this.titleLabel = new TextView(context);
        this.titleLabel.setId(View.generateViewId());
        this.titleLabel.setText("移动幅度");
        this.titleLabel.setTextColor(Color.WHITE);
        this.titleLabel.setTextSize(12.0f);
        this.titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.titleLabel);
        this.slider = new SliderView(context);
        this.slider.setId(View.generateViewId());
        this.slider.setMinValue(0.0f);
        this.slider.setMaxValue(20.0f);
        this.slider.setCurrentValue(5.0f);
        addView(this.slider);
        this.slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                EyeAnimationBottomToolView view = MovementAmplitudePage.this.activity.eyeAnimationViewsManager.bottomToolView;
                EyeAnimationKeyFrameInfo keyFrames = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                // The cast truncates toward zero, so a slider value of 7.9 is stored and shown as
                // 7.
                int speedValue = (int) value;
                keyFrames.speed = speedValue;
                valueText.setText("" + speedValue);
                // Changing the speed discards all existing key frames of the current layer, and
                // the tool view's buttons are refreshed to match the emptied list.
                if (keyFrames.hasKeyFrames()) {
                    keyFrames.items.clear();
                    view.updateButtonStates();
                }
                // The preview is rebuilt only while the activity has unsaved changes; otherwise
                // only the stored speed and the text change.
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                // The end of a drag runs the same update as a normal change.
                valueChanged(value);
            }

        });
        this.valueText = new TextView(context);
        this.valueText.setId(View.generateViewId());
        this.valueText.setTextColor(Color.WHITE);
        this.valueText.setTextSize(12.0f);
        this.valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.valueText.setText("5");
        addView(this.valueText);
        // Called here only after all three views are added, because makeConstraint reads their ids
        // and paints.
        makeConstraint();
        // Rebuild the constraints whenever the page size changes
        getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (!(lastWidth == width && lastHeight == height)) {
                    makeConstraint();
                    MovementAmplitudePage.this.lastWidth = width;
                    MovementAmplitudePage.this.lastHeight = height;
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }
    /**
     * Its null initializer runs before the constructor body, so the listener assigned in the
     * constructor is kept.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
