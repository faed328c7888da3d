/*
 * Builds a one-row panel that moves the dividing line of the current layer's ripple effect, using
 * a slider from -1 to 1 and a two-decimal readout. Each slider move goes through
 * updateDividingLine, which refreshes the readout, writes the value into the current layer's
 * rippleInfo, re-renders through the activity's render view and repaints the ripple overlay. It
 * also raises the changed flag. setValue only syncs the slider and readout, leaving the layer, the
 * renderer and the flag alone.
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

public class DividingLinePage extends ConstraintLayout {
    public EditImageActivity activity = null;

    public TextView titleLabel;
    public SliderView slider;
    public TextView valueLabel;
    /**
     * Slider-driven updates set this to true and setValue does not, so it records that the user
     * moved this slider. Nothing in this class clears it.
     */
    public boolean changed = false;

    public DividingLinePage(EditImageActivity act) {
        super(act);

        activity = act;

        titleLabel = new TextView(act);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("水陆分界线");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(14.0f);
        titleLabel.setGravity(android.view.Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleLabel);

        slider = new SliderView(act);
        slider.setId(View.generateViewId());
        // The range is -1 to 1, starting at 1 to match the initial 1.00 readout.
        slider.setMinValue(-1);
        slider.setMaxValue(1);
        slider.setCurrentValue(1.0f);
        addView(slider);
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
             @Override
             public void valueChanged(float value) {
                 updateDividingLine();
             }

             @Override
             public void valueChangedEnd(float value) {
                 updateDividingLine();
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
        // The readout is measured on -1.00 because the minus sign makes the lower end the widest
        // text the 0.00 pattern can produce in this range.
        int valueLabelWidth = (int) valuePaint.measureText( "-1.00");
        valueLabelWidth += ConstraintTool.dpToPx(2, getContext());

        // The title sits 10dp in from the left, and later
        // the value label sits 10dp in from the right.
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(titleLabel.getId(), titleLabelWidth);
        constraintSet.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider spans the space between the two fixed-width labels, with 6dp gaps on each
        // side.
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

    public void updateDividingLine() {
        // The 0.00 pattern keeps at least one integer digit and two decimals: -0.5 shows as -0.50,
        // and 1 shows as 1.00.
        DecimalFormat df = new DecimalFormat("0.00");
        String angleString = df.format(slider.getCurrentValue());
        valueLabel.setText(angleString);

        // The readout changes regardless, while the stored value, the render and the overlay
        // repaint happen only when the current layer has ripple data.
        if (WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo != null) {
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.dividingLine = slider.getCurrentValue();
            activity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
            // Unlike the contrast and perspective pages, this page also invalidates the ripple
            // overlay's draw view so that it repaints after the dividing line changes.
            activity.rippleViewsManager.rippleView.invalidate();
        }

        changed = true;
    }

    public void setValue(float val) {
        // This path does not write rippleInfo, re-render, repaint the overlay or set changed. The
        // label is built from the slider's read-back value, not from val.
        slider.setCurrentValue_only(val);

        DecimalFormat df = new DecimalFormat("0.00");
        String angleString = df.format(slider.getCurrentValue());
        valueLabel.setText(angleString);
    }

}
