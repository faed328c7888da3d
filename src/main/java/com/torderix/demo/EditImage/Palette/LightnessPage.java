/*
 * Builds the lightness row: a title, a slider whose value runs from -1 to 1, and a readout that
 * shows that value scaled by 100 and truncated. Each move refreshes the readout, then hands the
 * hue, saturation, lightness and contrast values to the palette bottom tool's shared listener. The
 * listener receives the raw slider values, not the scaled numbers shown in the label. All three
 * child views get ids before the layout code refers to them.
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

public class LightnessPage extends ConstraintLayout {
    public LightnessPage(Context context) {
        super(context);
        {
            titleView = new TextView(context);
            titleView.setId(View.generateViewId());
            titleView.setText("\u4eae\u5ea6");
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(14f);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            addView(titleView);
        }
        {
            slider = new SliderView(context);
            slider.setId(View.generateViewId());
            // A unit range. The readout multiplies by 100, so the label spans -100 to 100 while
            // the listener still gets values between -1 and 1.
            slider.setMinValue(-1);
            slider.setMaxValue(1);
            // The bound is read back from the slider instead of repeating 1, so it reflects what
            // the slider actually holds.
            float maxValue = slider.getMaxValue();
            ViewTool.configureSlider(slider, maxValue, 2f, slider);
            addView(slider);
            slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float v) {
                    // editActivity has to be set, with a palette tool and a bottomTool holding all
                    // four pages, before the first slider event. Otherwise this dereference has
                    // nothing to follow.
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    // Scaling happens before the cast, and the cast truncates toward zero. For
                    // example, 0.374 becomes 37.4 and shows 37, and -0.999 becomes -99.9 and shows
                    // -99.
                    valueView.setText(Integer.toString((int)(v*100)));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    // When no listener is set, only the label changes.
                    if(vc != null) {
                        // The lightness argument is read through sbtv.lightnessPage rather than
                        // from v. It is this page's value only when the bottom tool holds this
                        // same instance.
                        vc.paletteValueChanged(sbtv.mHueSliderView.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    };
                }

                // Mirrors valueChanged, but reports through onValueChangedEnd once the drag
                // finishes.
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
            // Created after the listener is installed, which is fine because the callbacks run
            // only once construction is done.
            valueView = new TextView(context);
            valueView.setId(View.generateViewId());
            // Shows 0 initially. This is a literal, not read from the slider.
            valueView.setText(Integer.toString(0));
            valueView.setTextColor(Color.WHITE);
            valueView.setTextSize(14f);
            valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            addView(valueView);
        }

        ConstraintSet cs = new ConstraintSet();
        // Each layout figure passes through ConstraintTool.dpToPx using this view's context.
        cs.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(titleView.getId(), ConstraintTool.dpToPx(50, getContext()));
        cs.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Depends on valueView, which is created after the slider, already having its generated
        // id. That is true by the time this runs.
        cs.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        cs.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        cs.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        cs.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(valueView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Runs only after all three children have been added.
        cs.applyTo(this);
        setConstraintSet(null);
    }
    /**
     * Public so the bottom tool and the sibling pages can read this slider's current value when
     * any slider changes.
     */
    public SliderView slider;
    public TextView titleView;
    public TextView valueView;
    /**
     * Starts null. The creator must assign it before the slider is used, because both callbacks go
     * through it.
     */
    public EditImageActivity editActivity = null;
}
