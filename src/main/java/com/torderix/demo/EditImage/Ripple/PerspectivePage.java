/*
 * Builds a one-row panel that sets the perspective amount of the current layer's ripple effect,
 * using a slider from 0 to 1 and a two-decimal readout. Each slider move goes through
 * updatePerspective, which refreshes the readout, stores the value in the current layer's
 * rippleInfo, asks the activity's render view to redraw and raises the changed flag. setValue goes
 * the other way, setting only the slider and readout without touching the layer or the flag.
 */
package com.torderix.demo.EditImage.Ripple;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class PerspectivePage extends ConstraintLayout {
    public EditImageActivity activity = null;

    public TextView titleLabel;
    public SliderView slider;
    public TextView valueLabel;
    /**
     * Slider-driven updates set this to true and setValue never does, so it marks a user edit of
     * this slider. Nothing in this class resets it.
     */
    public boolean changed = false;

    public PerspectivePage(EditImageActivity act) {
        super(act);

        activity = act;

        titleLabel = new TextView(act);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("透视");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(14.0f);
        titleLabel.setGravity(android.view.Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleLabel);

        slider = new SliderView(act);
        slider.setId(View.generateViewId());
        // The range is 0 to 1, starting at 1 to match the initial 1.00 readout.
        slider.setMinValue(0);
        slider.setMaxValue(1);
        slider.setCurrentValue(1);
        addView(slider);
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updatePerspective();
            }

            @Override
            public void valueChangedEnd(float value) {
                updatePerspective();
            }
        }


        );

        valueLabel = new TextView(act);
        valueLabel.setId(View.generateViewId());
        valueLabel.setText("1.00");
        valueLabel.setTextColor(Color.WHITE);
        valueLabel.setTextSize(14.0f);
        valueLabel.setGravity(android.view.Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueLabel);

        ConstraintSet constraintSet = new ConstraintSet();
        TextPaint textPaint = titleLabel.getPaint();
        int titleLabelWidth = (int) textPaint.measureText(titleLabel.getText().toString());
        titleLabelWidth += ConstraintTool.dpToPx(2, getContext());

        TextPaint valuePaint = valueLabel.getPaint();
        // The readout is sized on 1.00, the widest text the 0–1 range gives with the 0.00 pattern.
        int valueLabelWidth = (int) valuePaint.measureText( "1.00");
        valueLabelWidth += ConstraintTool.dpToPx(2, getContext());

        // The title sits 10dp in from the parent's left edge.
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(titleLabel.getId(), titleLabelWidth);
        constraintSet.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider spans from the title's right edge to the value label's left edge with 6dp
        // gaps, taking whatever width the labels leave.
        constraintSet.connect(slider.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(slider.getId(), ConstraintSet.RIGHT, valueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(valueLabel.getId(), valueLabelWidth);
        constraintSet.centerVertically(valueLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(valueLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public void updatePerspective() {
        // With the 0.00 pattern, 0.35 stays 0.35 and 0 shows as 0.00.
        DecimalFormat df = new DecimalFormat("0.00");
        String angleString = df.format(slider.getCurrentValue());
        valueLabel.setText(angleString);

        // The value is stored and re-rendered only when the current layer has ripple data. Unlike
        // the dividing line page, no overlay repaint follows.
        if (WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo != null) {
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.perspective = slider.getCurrentValue();
            activity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
        }

        changed = true;
    }

    public void setValue(float val) {
        // Only the slider and readout change here, and the readout is formatted from the slider's
        // read-back value rather than from val.
        slider.setCurrentValue_only(val);

        DecimalFormat df = new DecimalFormat("0.00");
        String valueString = df.format(slider.getCurrentValue());
        valueLabel.setText(valueString);
    }

}
