/*
 * Builds one settings row for the control weight: a left label, a slider from 0 to 2 in 0.01 steps
 * starting at 1, and a right-aligned readout showing the value to two decimals. The slider
 * listener rewrites the readout both while dragging and at release. setWeight lets
 * ControlNetViewActivity push a launch value into the slider and the readout together.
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

public class ControlWeightView extends ConstraintLayout {

    public TextView titleView;
    public GearSliderView slider;
    public TextView valueView;

    public ControlWeightView(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("控制权重");
        titleView.setTextColor(0xffcccccc);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);

        slider = new GearSliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0);
        slider.setMaxValue(2);
        slider.setStepValue(0.01f);
        slider.setCurrentValue(1);
        addView(slider);

        // The listener reads the valueView field at the moment it fires, so it relies on no
        // callback arriving before valueView is created below. The setCurrentValue(1) call above
        // runs before the listener is attached.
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
        // Matches the slider's starting value of 1 formatted with %.2f, so the readout is correct
        // before any drag.
        valueView.setText("1.00");
        valueView.setTextColor(0xffcccccc);
        valueView.setTextSize(12);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueView.getPaint().setFakeBoldText(false);
        addView(valueView);

        ConstraintSet c = new ConstraintSet();

        {
            TextPaint titlePaint = titleView.getPaint();
            // The label width is the measured text plus 10 dp, so the column fits the label text
            // rather than a fixed size.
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
            // The readout width is measured on "20.00", one digit wider than the largest possible
            // reading "2.00". The column therefore never changes width as the value moves, and the
            // slider between label and readout keeps its size.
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
     * The value is applied as given, with no clamping in this class; for example, 0.5 moves the
     * slider and shows "0.50".
     */
    public void setWeight(float weight) {
        slider.setCurrentValue(weight);
        valueView.setText(String.format("%.2f", weight));
    }
}
