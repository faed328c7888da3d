/*
 * Lays out a labelled slider running from 0.05 to 2 with a two-decimal readout on its right. Every
 * slider change, including the final one of a drag, rewrites the readout, hides the activity menu
 * if it is shown and asks the renderer to render. makeConstraint sizes the side labels and runs at
 * construction and again whenever the pre-draw listener sees a new page size.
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

public class LightSamplesPage extends ConstraintLayout {
    public EditImageActivity editImageActivity = null;

    public SliderView slider;
    public TextView valueLabel;
    public TextView qualityLabel;
    public final void makeConstraint(){
        ConstraintSet c = new ConstraintSet();
        int lw = (int)qualityLabel.getPaint().measureText(qualityLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int offset = ConstraintTool.dpToPx(5, getContext());
        // The readout width comes from the fixed text "1.00" rather than the current value, so it
        // does not change as the slider moves.
        int vw = (int)valueLabel.getPaint().measureText("1.00") + ConstraintTool.dpToPx(2, getContext());

        c.connect(qualityLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        c.constrainWidth(qualityLabel.getId(), lw);
        c.centerVertically(qualityLabel.getId(), ConstraintSet.PARENT_ID);
        c.constrainHeight(qualityLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        c.connect(slider.getId(), ConstraintSet.LEFT, qualityLabel.getId(), ConstraintSet.RIGHT, offset);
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

    public LightSamplesPage(Context context) {
        super(context);

        qualityLabel = new TextView(context);
        qualityLabel.setId(View.generateViewId());
        qualityLabel.setText("质量");
        qualityLabel.setTextColor(Color.WHITE);
        qualityLabel.setTextSize(12);
        qualityLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(qualityLabel);

        slider = new SliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0.05f);
        slider.setMaxValue(2f);
        // Starts at the minimum. The listener is attached only afterwards, so setting this value
        // triggers no callback, and the readout's initial text is set on its own below.
        slider.setCurrentValue(0.05f);
        addView(slider);

        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Two decimals; for example, 1.234 is shown as "1.23".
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
                // The final value of a drag goes through the same path, so it is both shown and
                // rendered.
                valueChanged(currentValue);
            }
        });

        valueLabel = new TextView(context);
        valueLabel.setId(View.generateViewId());
        valueLabel.setTextColor(Color.WHITE);
        valueLabel.setTextSize(12);
        valueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueLabel.setText("0.05");
        addView(valueLabel);

        // makeConstraint reads all three child views, so it runs only after valueLabel is added;
        // the width here is still 0.
        makeConstraint();

        // Rebuild the constraints whenever the page size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // The stored size starts at 0, so the first laid-out frame rebuilds; after that,
                // only a size change does. Returning true never cancels drawing.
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
}
