/*
 * Lays out a labelled slider running from 0 to 1, starting at 0.5, with a two-decimal readout on
 * its right. Every slider change, including the final one at the end of a drag, rewrites the
 * readout, hides the activity menu if it is shown and asks the renderer to render. makeConstraint
 * sizes the side labels and runs at construction and again whenever the pre-draw listener sees a
 * new page size.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class LightDensityPage extends ConstraintLayout {
    public EditImageActivity editImageActivity = null;

    public SliderView slider;
    public TextView valueLabel;
    public TextView lengthLabel;
    public final void makeConstraint(){
        ConstraintSet c = new ConstraintSet();
        int lw = (int)lengthLabel.getPaint().measureText(lengthLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int offset = ConstraintTool.dpToPx(5, getContext());
        // The readout width is measured from the fixed text "1.00", not from its current text, so
        // it stays the same as the value changes.
        int vw = (int)valueLabel.getPaint().measureText("1.00") + ConstraintTool.dpToPx(2, getContext());

        c.connect(lengthLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        c.constrainWidth(lengthLabel.getId(), lw);
        c.centerVertically(lengthLabel.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(lengthLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(slider.getId(), ConstraintSet.LEFT, lengthLabel.getId(), ConstraintSet.RIGHT, offset);
        c.connect(slider.getId(), ConstraintSet.RIGHT, valueLabel.getId(), ConstraintSet.LEFT, offset);
        c.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(valueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        c.constrainWidth(valueLabel.getId(), vw);
        c.centerVertically(valueLabel.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(valueLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.applyTo(this);
        setConstraintSet(null);
    }

    public LightDensityPage(Context context) {
        super(context);

        lengthLabel = new TextView(context);
        lengthLabel.setId(View.generateViewId());
        lengthLabel.setText("长度");
        lengthLabel.setTextColor(Color.WHITE);
        lengthLabel.setTextSize(12);
        lengthLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(lengthLabel);

        slider = new SliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0f);
        slider.setMaxValue(1f);
        // This value is set before the listener is attached below, so it produces no callback; the
        // readout's starting text is set separately.
        slider.setCurrentValue(0.5f);
        addView(slider);

        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Two decimals; for example, 0.456 is shown as "0.46".
                DecimalFormat df = new DecimalFormat("0.00");
                valueLabel.setText(df.format(currentValue));

                // editImageActivity must be assigned before the slider is touched, because it is
                // dereferenced on every change.
                if(editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }

                editImageActivity.lightViewsManager.bottomToolView.applyLightToImage();
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                // The end of a drag is handled exactly like a change, so the last value is both
                // shown and rendered.
                valueChanged(currentValue);
            }
        });

        valueLabel = new TextView(context);
        valueLabel.setId(View.generateViewId());
        valueLabel.setTextColor(Color.WHITE);
        valueLabel.setTextSize(12);
        valueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueLabel.setText("0.50");
        addView(valueLabel);

        // makeConstraint dereferences all three child views, so it can only run once valueLabel
        // exists. The width at this point is still 0.
        makeConstraint();

        // Rebuild the constraints whenever the page size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // The stored size starts at 0, so the first laid-out frame rebuilds; after that,
                // only a size change rebuilds. Returning true never blocks drawing.
                if(lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }

    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }
}
