/*
 * Builds the saturation row: a title, a slider from -1 to 1, and a label showing that value times
 * 100, truncated. When the slider moves, the label updates first. The four palette values are then
 * forwarded to the bottom tool's shared listener, ordered hue, saturation, lightness, contrast,
 * with the saturation slot read back through the bottom tool's saturationPage. The listener always
 * sees raw slider values, never the scaled label numbers.
 */
package com.torderix.demo.EditImage.Palette;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.SliderView;

public class SaturationPage extends ConstraintLayout {
    public SaturationPage(Context context) {
        super(context);
        {
            titleView = new TextView(context);
            titleView.setId(View.generateViewId());
            titleView.setText("\u9971\u548c\u5ea6");
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(14f);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            addView(titleView);
        }
        {
            slider = new SliderView(context);
            slider.setId(View.generateViewId());
            // Same unit range as lightness. The label covers -100 to 100, while the forwarded
            // values stay within -1 to 1.
            slider.setMinValue(-1);
            slider.setMaxValue(1);
            // The maximum is taken from the slider after it is set rather than from the literal.
            float maxValue = slider.getMaxValue();
            ViewTool.configureSlider(slider, maxValue, 2f, slider);
            addView(slider);
            slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float v) {
                    // Assumes editActivity has been assigned, with paletteTool.bottomTool holding
                    // all four pages, before any slider event. The field starts as null.
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    // Multiplies before truncating. For example, -0.456 becomes -45.6 and is
                    // displayed as -45, and 1.0 shows 100.
                    valueView.setText(Integer.toString((int)(v*100)));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    // No registered listener means only the label changes.
                    if(vc != null) {
                        // Saturation is read through sbtv.saturationPage, not from v. It matches
                        // this page only if the bottom tool holds this instance.
                        vc.paletteValueChanged(sbtv.mHueSliderView.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    };
                }

                // Identical path to valueChanged, but it reports through onValueChangedEnd so the
                // final value of a drag is distinguishable.
                @Override
                public void valueChangedEnd(float v) {
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    valueView.setText(Integer.toString((int)(v*100)));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    if(vc != null) {
                        vc.paletteValueChanged(sbtv.mHueSliderView.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    }
                }
            });
        }
        {
            // Assigned after the slider's listener is installed. The listener uses it only after
            // construction completes.
            valueView = new TextView(context);
            valueView.setId(View.generateViewId());
            // Initial text is the literal 0, not the slider's value.
            valueView.setText(Integer.toString(0));
            valueView.setTextColor(Color.WHITE);
            valueView.setTextSize(14f);
            valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            addView(valueView);
        }

        ConstraintSet cs = new ConstraintSet();
        // Figures in this block are converted through ConstraintTool.dpToPx with this view's
        // context.
        cs.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(titleView.getId(), ConstraintTool.dpToPx(50, getContext()));
        cs.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Needs valueView's id, generated in the block above even though valueView is created
        // after the slider.
        cs.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        cs.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        cs.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        cs.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(valueView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Runs after all three children are added and have ids.
        cs.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Public so the bottom tool and the three sibling pages can read this slider's value on any
     * change.
     */
    public SliderView slider;
    public TextView titleView;
    public TextView valueView;
    /**
     * Null until set by the creator. Both slider callbacks depend on it.
     */
    public EditImageActivity editActivity = null;
}
