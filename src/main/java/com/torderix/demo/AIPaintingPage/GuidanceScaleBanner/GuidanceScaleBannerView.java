/*
 * Builds a one-row control for a guidance value: a left label, a GearSliderView from 1 to 20 in
 * 0.01 steps, and a right-hand readout of the current value. Slider callbacks rewrite the readout
 * with two decimals, so the readout follows the slider. All three children are created and added
 * before any constraints are set, because the constraints refer to their generated ids.
 */
package com.torderix.demo.AIPaintingPage.GuidanceScaleBanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.GearSliderView;

public class GuidanceScaleBannerView extends ConstraintLayout {

    public TextView descriptionText;
    public GearSliderView guidanceSlider;
    public TextView valueText;

    public GuidanceScaleBannerView(Context context) {
        super(context);
        descriptionText = new TextView(context);
        descriptionText.setId(generateViewId());
        descriptionText.setText("描述指导");
        descriptionText.setTextColor(Color.LTGRAY);
        descriptionText.setTextSize(14);
        descriptionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionText.getPaint().setFakeBoldText(false);
        addView(descriptionText);

        guidanceSlider = new GearSliderView(context);
        guidanceSlider.setId(generateViewId());
        guidanceSlider.setMinValue(1);
        guidanceSlider.setMaxValue(20);
        guidanceSlider.setStepValue(0.01f);
        // 7.5 matches the "7.50" put in valueText below. It is set before the listener is
        // registered, so no callback from this call can reach valueText while it is still null.
        guidanceSlider.setCurrentValue(7.5f);
        addView(guidanceSlider);
        guidanceSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // valueText is assigned further down in this constructor; by the time callbacks
                // run it exists. "%.2f" turns 7.5 into "7.50" and 12.3456 into "12.35".
                valueText.setText(String.format("%.2f", value));
            }
            @Override
            public void valueChangedEnd(float value) {
                valueText.setText(String.format("%.2f", value));
            }
        });

        valueText = new TextView(context);
        valueText.setId(generateViewId());
        valueText.setText("7.50");
        valueText.setTextColor(Color.LTGRAY);
        valueText.setTextSize(14);
        valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueText.getPaint().setFakeBoldText(false);
        addView(valueText);

        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint descriptionTextTextPaint = descriptionText.getPaint();
        // Label width is its measured text plus 10dp of padding.
        int descriptionTextWidth = (int) descriptionTextTextPaint.measureText(descriptionText.getText().toString());
        descriptionTextWidth += ConstraintTool.dpToPx(10, getContext());
        constraintSet.connect(descriptionText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(descriptionText.getId(), descriptionTextWidth);
        constraintSet.connect(descriptionText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(descriptionText.getId(), ConstraintTool.dpToPx(40f, getContext()) );

        // The slider's left side is tied to the label's right and its right side to the
        // readout's left, so it takes whatever width the two measured labels leave.
        constraintSet.connect(guidanceSlider.getId(), ConstraintSet.LEFT, descriptionText.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(guidanceSlider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.centerVertically(guidanceSlider.getId(), descriptionText.getId());
        constraintSet.constrainHeight(guidanceSlider.getId(), ConstraintTool.dpToPx(35f, getContext()) );

        TextPaint valueTextTextPaint = valueText.getPaint();
        // Sized for "20.00", the widest text the 1–20 range gives with two decimals, so the
        // readout's width stays fixed as the value moves.
        int valueTextWidth = (int) valueTextTextPaint.measureText("20.00");
        valueTextWidth += ConstraintTool.dpToPx(10, getContext());
        constraintSet.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(valueText.getId(), valueTextWidth);
        constraintSet.centerVertically(valueText.getId(), descriptionText.getId());
        constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(40f, getContext()) );

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
}
