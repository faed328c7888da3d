/*
 * Builds the settings row for the ending control step: a left label, a slider from 0 to 1 in 0.01
 * steps starting at 1, and a right-aligned two-decimal readout. Its layout is built the same way
 * as ControlWeightView's; only the label, slider range and setter differ. The slider listener
 * keeps the readout in step while dragging and at release. setEndingControlStep is how
 * ControlNetViewActivity applies the "endingControlStep" extra.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.GearSliderView;

public class EndingControlStepView extends ConstraintLayout {

    public TextView titleView;
    public GearSliderView slider;
    public TextView valueView;

    public EndingControlStepView(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("终止时机");
        titleView.setTextColor(0xffcccccc);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);

        slider = new GearSliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0);
        slider.setMaxValue(1);
        slider.setStepValue(0.01f);
        slider.setCurrentValue(1);
        addView(slider);

        // valueView is assigned only after this listener is registered. The callbacks read the
        // field when they fire, so no value change may be triggered before the readout is created
        // below.
        slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                valueView.setText(String.format("%.2f", value));
            }

            @Override
            public void valueChangedEnd(float value) {
                valueView.setText(String.format("%.2f", value));
            }
        });

        valueView = new TextView(context);
        valueView.setId(View.generateViewId());
        // Agrees with the slider's start of 1 and with the activity's default endingControlStep of
        // 1, so an absent extra and an untouched slider both read "1.00".
        valueView.setText("1.00");
        valueView.setTextColor(0xffcccccc);
        valueView.setTextSize(12);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueView.getPaint().setFakeBoldText(false);
        addView(valueView);

        ConstraintSet c = new ConstraintSet();

        {
            TextPaint titlePaint = titleView.getPaint();
            // The label column is exactly the measured label text plus 10 dp of padding, and the
            // slider's left side follows the label's right side.
            int titleWidth = (int)(titlePaint.measureText(titleView.getText().toString())) + ConstraintTool.dpToPx(10, getContext());
            c.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            c.constrainWidth(titleView.getId(), titleWidth);
            c.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            c.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

            c.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            c.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            c.centerVertically(slider.getId(), titleView.getId());
            c.constrainHeight(slider.getId(), ConstraintTool.dpToPx(35, getContext()));

            TextPaint valuePaint = valueView.getPaint();
            // "20.00" is wider than any reading in the 0 to 1 range, such as "0.75" or "1.00", so
            // the readout column stays at one fixed width.
            String t = "20.00";
            int valueWidth = (int)valuePaint.measureText(t) + ConstraintTool.dpToPx(10, getContext());
            c.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            c.constrainWidth(valueView.getId(), valueWidth);
            c.centerVertically(valueView.getId(), titleView.getId());
            c.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        c.applyTo(this);

        setConstraintSet(null);
    }

    /**
     * Sets the slider and the readout together, passing the value through unchanged; for example,
     * 0.8 moves the slider to 0.8 and shows "0.80".
     */
    public void setEndingControlStep(float endingControlStep) {
        slider.setCurrentValue(endingControlStep);
        valueView.setText(String.format("%.2f", endingControlStep));
    }
}
