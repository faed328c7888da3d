/*
 * Builds the hue row of the palette: a title, a slider from -180 to 180, and a readout of the
 * slider's truncated value. A slider change rewrites the readout and then passes all four palette
 * values to the bottom tool's shared listener, hue first. Unlike the other pages, the hue slot is
 * filled straight from this page's own slider. The saturation, lightness and contrast values are
 * still fetched through the bottom tool's page fields.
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

public class HuePage extends ConstraintLayout {
    public HuePage(Context context) {
        super(context);
        {
            titleView = new TextView(context);
            titleView.setId(View.generateViewId());
            titleView.setText("\u8272\u8c03");
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(14f);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            addView(titleView);
        }
        {
            slider = new SliderView(context);
            slider.setId(View.generateViewId());
            // The widest range of the four pages. The readout can show anything from -180 to 180.
            slider.setMinValue(-180);
            slider.setMaxValue(180);
            // The bound is taken back from the slider rather than repeating 180, so it reflects
            // what the slider actually stores.
            float maxValue = slider.getMaxValue();
            ViewTool.configureSlider(slider, maxValue, 2f, slider);
            addView(slider);
            slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float v) {
                    // Reached on every move, so editActivity, its paletteTool and that tool's
                    // bottomTool must all be in place before the slider is used. editActivity is
                    // null until the owner assigns it.
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    // Truncation toward zero: a value of -135.6 is shown as -135, and 179.99 as
                    // 179.
                    valueView.setText(Integer.toString((int)v));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    // A missing listener is tolerated: the label changes, but no values leave the
                    // page.
                    if(vc != null) {
                        // The first argument comes from this slider directly, while the other
                        // three come from the sibling pages held by sbtv. The argument order must
                        // stay hue, saturation, lightness, contrast to match the listener's
                        // parameters.
                        vc.paletteValueChanged(slider.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    };
                }

                // Same as valueChanged except that it calls onValueChangedEnd, marking the end of
                // a drag rather than an intermediate step.
                @Override
                public void valueChangedEnd(float v) {
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    valueView.setText(Integer.toString((int)v));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    if(vc != null) {
                        vc.paletteValueChanged(slider.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    }
                }
            });
        }
        {
            // Assigned after the slider listener is set up. The listener only reads it later,
            // after construction has finished.
            valueView = new TextView(context);
            valueView.setId(View.generateViewId());
            // The readout starts at the literal 0, independent of the slider's initial state.
            valueView.setText(Integer.toString(0));
            valueView.setTextColor(Color.WHITE);
            valueView.setTextSize(14f);
            valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            addView(valueView);
        }

        ConstraintSet cs = new ConstraintSet();
        // Insets and sizes here are ConstraintTool.dpToPx results for this view's context, not raw
        // pixel literals.
        cs.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(titleView.getId(), ConstraintTool.dpToPx(50, getContext()));
        cs.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider refers to titleView and valueView by id, so those ids must be generated
        // before this point, as the blocks above do.
        cs.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        cs.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        cs.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        cs.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(valueView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Comes last, after every child has been added and given an id.
        cs.applyTo(this);
        setConstraintSet(null);

    }

    /**
     * Public so the bottom tool and the other three pages can read this slider's current value.
     */
    public SliderView slider;
    public TextView titleView;
    public TextView valueView;
    /**
     * Null until the creator sets it. The slider callbacks require it on every change.
     */
    public EditImageActivity editActivity = null;
}
