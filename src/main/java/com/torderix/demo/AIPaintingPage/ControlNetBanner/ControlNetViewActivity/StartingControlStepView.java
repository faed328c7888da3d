/*
 * Builds a row with a label, a GearSliderView from 0 to 1 in 0.01 steps, and right-aligned text
 * that echoes the slider value to two decimals. The layout is built once in the constructor, with
 * the slider stretched between the label and the value text. setStartingControlStep pushes a value
 * from outside into both the slider and the text.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.GearSliderView;

public class StartingControlStepView extends ConstraintLayout {
    public TextView introTimingLabel;
    public GearSliderView slider;
    public TextView valueText;
    public StartingControlStepView(Context context) {
        super(context);
        introTimingLabel = new TextView(context);
        introTimingLabel.setId(View.generateViewId());
        introTimingLabel.setText("介入时机");
        introTimingLabel.setTextColor(Color.LTGRAY);
        introTimingLabel.setTextSize(12);
        introTimingLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        introTimingLabel.getPaint().setFakeBoldText(false);
        this.addView(introTimingLabel);

        slider = new GearSliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0);
        slider.setMaxValue(1);
        slider.setStepValue(0.01f);
        slider.setCurrentValue(0);
        this.addView(slider);
        slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Both the live and end callbacks use the same two-decimal format, so 0.456 shows
                // as "0.46".
                valueText.setText(String.format("%.2f",currentValue));
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                valueText.setText(String.format("%.2f",currentValue));
            }
        });



        valueText = new TextView(context);
        valueText.setId(View.generateViewId());
        valueText.setText("0.00");
        valueText.setTextColor(Color.LTGRAY);
        valueText.setTextSize(12);
        valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueText.getPaint().setFakeBoldText(false);
        this.addView(valueText);



        ConstraintSet constraintSet = new ConstraintSet();
        TextPaint textPaint = introTimingLabel.getPaint();
        int textWidth = (int) textPaint.measureText(introTimingLabel.getText().toString());
        // The label's width is its measured text plus 10dp of padding. The label is set only here,
        // so this width is never recomputed.
        int width = textWidth + ConstraintTool.dpToPx(10,getContext());
        constraintSet.connect(introTimingLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.constrainWidth(introTimingLabel.getId(), width);
        constraintSet.connect(introTimingLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(introTimingLabel.getId(), ConstraintTool.dpToPx(40,getContext()));

        constraintSet.connect(slider.getId(), ConstraintSet.LEFT, introTimingLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(slider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.centerVertically(slider.getId(), introTimingLabel.getId());
        constraintSet.constrainHeight(slider.getId(), ConstraintTool.dpToPx(35,getContext()));

        textPaint = valueText.getPaint();
        // The value column is sized from the wider sample "20.00" rather than the current text.
        // Its width then stays fixed as the value changes, and any 0.00 to 1.00 reading fits
        // without shifting the slider.
        float valueTextFullWidthValue = textPaint.measureText("20.00");
        int valueTextFullWidth = (int) valueTextFullWidthValue + ConstraintTool.dpToPx(10,getContext());
        constraintSet.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.constrainWidth(valueText.getId(), valueTextFullWidth);
        constraintSet.centerVertically(valueText.getId(), introTimingLabel.getId());
        constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(40,getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Sets the text directly as well as the slider, so the shown value matches even without a
     * slider callback. A value outside 0 to 1 is still printed as given.
     */
    public void setStartingControlStep(float newValue){
        slider.setCurrentValue(newValue);
        valueText.setText(String.format("%.2f",newValue));
    }
}
