/*
 * Builds one row made of a label, a stepped slider and a right-aligned value readout, and keeps
 * the readout text in step with the slider. Slider drags reach notifyValueChanged, which formats
 * the slider's current value with decimalPlaces fraction digits and passes it to
 * valueChangedListener. configure and setValue move the slider and refresh the text without
 * calling that listener. makeConstraint sizes the label and readout from measured text, and a
 * pre-draw listener reruns it whenever the row's size differs from the size recorded at the last
 * run.
 */
package com.torderix.demo.EditImage.Ripple;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.GearSliderView;

import java.text.DecimalFormat;

public class SingleSliderPage extends ConstraintLayout {

    public interface OnValueChangedListener {

        void valueChanged(float value);
    }

    public TextView labelView;
    public GearSliderView slider;
    public TextView valueView;
    /**
     * Number of zeros after the decimal point in the readout pattern. It also sets the readout's
     * measured width, but only when makeConstraint runs, so a new value from configure leaves the
     * old width until the next run.
     */
    public int decimalPlaces = 2;

    public OnValueChangedListener valueChangedListener = null;

    /**
     * Size seen at the last pre-draw relayout. Starting at 0 makes the first pre-draw with a real
     * size run makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SingleSliderPage(EditImageActivity context) {
        super(context);


        //构造label
        labelView = new TextView(context);
        labelView.setId(View.generateViewId());
        labelView.setText("羽化");
        labelView.setTextColor(Color.WHITE);
        labelView.setTextSize(12);
        labelView.setGravity(Gravity.CENTER | Gravity.LEFT);
        addView(labelView);

        //构造slider
        slider = new GearSliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0);
        slider.setMaxValue(100);
        slider.setStepValue(1);
        slider.setCurrentValue(0);
        addView(slider);
        // Both callbacks go to notifyValueChanged and ignore their value argument. The listener
        // therefore gets a call for every drag update and another at the end, each reading
        // slider.getCurrentValue().
        slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChangedEnd(float value) {

                notifyValueChanged();

            }

            @Override
            public void valueChanged(float value) {

                notifyValueChanged();

            }
        });

        //构造value
        valueView = new TextView(context);
        valueView.setId(View.generateViewId());
        valueView.setTextColor(Color.WHITE);
        valueView.setTextSize(12);
        valueView.setGravity(Gravity.CENTER | Gravity.RIGHT);
        valueView.setText("0");
        addView(valueView);

        // Runs only after all three children are added and have ids, because makeConstraint refers
        // to each of them by id.
        makeConstraint();

        //尺寸变化时重新设定布局
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                int callWidth = getWidth();
                int callHeight = getHeight();

                // Relayout happens only on a real size change, and recording the size afterwards
                // stops later pre-draws from repeating it. Returning true lets the frame draw.
                if (lastWidth != callWidth || lastHeight != callHeight) {

                    makeConstraint();
                    lastWidth = callWidth;
                    lastHeight = callHeight;
                }
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    }

    /**
     * Being final, the call from the constructor always runs this body.
     */
    public final void makeConstraint() {

        ConstraintSet constraintSet = new ConstraintSet();

        //label
        TextPaint labelTextPaint = labelView.getPaint();
        // The label width is the pixel width of its current text plus dpToPx(2). Text set later
        // only counts at the next makeConstraint.
        int labelWidth = (int) labelTextPaint.measureText(labelView.getText().toString());
        labelWidth += ConstraintTool.dpToPx(2, getContext());

        constraintSet.connect(labelView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(labelView.getId(), labelWidth);
        constraintSet.centerVertically(labelView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(labelView.getId(), ConstraintTool.dpToPx(30, getContext()));

        //value
        String format = "00.";
        // For decimalPlaces 2 the pattern becomes "00.00", and its measured width plus dpToPx(2)
        // sizes the readout, so it fits two integer digits and the fraction.
        for (int i = 0; i < decimalPlaces; i++) {
            format = format + "0";
        }
        TextPaint valuePaint = valueView.getPaint();
        int valueWidth = (int) valuePaint.measureText(format);
        valueWidth += ConstraintTool.dpToPx(2, getContext());

        constraintSet.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(valueView.getId(), valueWidth);
        constraintSet.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        //slider
        constraintSet.connect(slider.getId(), ConstraintSet.LEFT, labelView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);

    }

    public void configure(float maxValue, float minValue, float stepValue, float currentValue, int decimalPlaces) {

        slider.setMaxValue(maxValue);
        slider.setMinValue(minValue);
        slider.setStepValue(stepValue);
        // The text is written here instead of through notifyValueChanged, so this method never
        // calls valueChangedListener.
        slider.setCurrentValue_only(currentValue);

        this.decimalPlaces = decimalPlaces;

        String format = "00.";
        for (int i = 0; i < decimalPlaces; i++) {
            format = format + "0";
        }

        DecimalFormat df = new DecimalFormat(format);
        // Formats slider.getCurrentValue() rather than the currentValue argument, so the text
        // shows whatever value the slider kept. With pattern "00.00", 5.5 shows as "05.50".
        String formated = df.format(slider.getCurrentValue());

        valueView.setText(formated);

    }

    public void notifyValueChanged() {

        String format = "00.";
        for (int i = 0; i < decimalPlaces; i++) {
            format = format + "0";
        }

        DecimalFormat df = new DecimalFormat(format);
        String formated = df.format(slider.getCurrentValue());

        valueView.setText(formated);

        if (valueChangedListener != null) {

            valueChangedListener.valueChanged(slider.getCurrentValue());

        }

    }

    public void setValue(float value) {

        // As in configure, only the slider and the text change, and valueChangedListener is not
        // called.
        slider.setCurrentValue_only(value);

        String format = "00.";
        for (int i = 0; i < decimalPlaces; i++) {
            format = format + "0";
        }

        DecimalFormat df = new DecimalFormat(format);
        String formated = df.format(slider.getCurrentValue());

        valueView.setText(formated);

    }

}
