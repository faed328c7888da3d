/*
 * Builds a one-row panel that edits the contrast of the current layer's ripple effect. It has a
 * title on the left, a slider from 0 to 50 in the middle, and a numeric readout on the right.
 * Moving the slider goes through updateContrast, which refreshes the readout, writes the value
 * into the current layer's rippleInfo and hands that rippleInfo to the activity's render view.
 * setValue is the reverse path: it pushes a value into the slider and readout only, leaving the
 * layer and render view untouched.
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

public class ContrastPage  extends ConstraintLayout {
    /**
     * updateContrast reaches the render view through this activity.
     */
    public EditImageActivity activity = null;

    public TextView titleLabel;
    public SliderView slider;
    public TextView valueLabel;

    public ContrastPage(EditImageActivity act) {
        super(act);

        activity = act;

        titleLabel = new TextView(act);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("对比度");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(14.0f);
        titleLabel.setGravity(android.view.Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleLabel);

        slider = new SliderView(act);
        slider.setId(View.generateViewId());
        slider.setMinValue(0);
        slider.setMaxValue(50);
        slider.setCurrentValue(2.5f);
        addView(slider);
        // Live drags and the end of a drag run the same update, so the readout and the render
        // follow the finger continuously.
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                                             @Override
                                             public void valueChanged(float value) {
                                                 updateContrast();
                                             }

                                             @Override
                                             public void valueChangedEnd(float value) {
                                                 updateContrast();
                                             }
                                         }


        );

        valueLabel = new TextView(act);
        valueLabel.setId(View.generateViewId());
        // This text matches the initial 2.5, but after the first update the 00.00 pattern shows
        // the same value as 02.50.
        valueLabel.setText("2.50");
        valueLabel.setTextColor(Color.WHITE);
        valueLabel.setTextSize(14.0f);
        valueLabel.setGravity(android.view.Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueLabel);

        ConstraintSet constraintSet = new ConstraintSet();
        // The title box is its measured text width plus 2dp, so the fixed-width box does not clip
        // the glyphs.
        TextPaint textPaint = titleLabel.getPaint();
        int titleLabelWidth = (int) textPaint.measureText(titleLabel.getText().toString());
        titleLabelWidth += ConstraintTool.dpToPx(2, getContext());

        TextPaint valuePaint = valueLabel.getPaint();
        // The readout is sized for 50.00, the widest text the 0–50 range gives with the 00.00
        // pattern, so its box never has to grow as the value moves.
        int valueLabelWidth = (int) valuePaint.measureText( "50.00");
        valueLabelWidth += ConstraintTool.dpToPx(2, getContext());

        // The title sits 10dp in from the parent's left edge.
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(titleLabel.getId(), titleLabelWidth);
        constraintSet.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider spans from the title's right edge to the value label's left edge with a 6dp
        // gap on each side, filling the room the two fixed-width labels leave.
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

    public void updateContrast() {
        // The 00.00 pattern always prints at least two integer digits and two decimals: 7.3
        // becomes 07.30 and 50 becomes 50.00.
        DecimalFormat df = new DecimalFormat("00.00");
        String contrast = df.format(slider.getCurrentValue());
        valueLabel.setText(contrast);

        // The readout is updated either way, but the slider value is stored and rendered only when
        // the current layer already carries ripple data.
        if (WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo != null) {
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.contrast = slider.getCurrentValue();
            activity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
        }
    }

    public void setValue(float val) {
        // This path neither writes rippleInfo nor calls the render view. The readout is formatted
        // from the slider's read-back value rather than from val.
        slider.setCurrentValue_only(val);

        DecimalFormat df = new DecimalFormat("00.00");
        String contrast = df.format(slider.getCurrentValue());
        valueLabel.setText(contrast);
    }

}
