/*
 * Builds one palette row: a title label, a slider running from -50 to 50, and a right-aligned
 * readout showing the slider's value as a whole number. Each slider move updates the readout
 * first. It then forwards the current values of all four palette sliders to the shared listener
 * held by the activity's palette bottom tool, always in the order hue, saturation, lightness,
 * contrast. The children are created and given generated ids before the layout block uses those
 * ids.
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

public class ContrastPage extends ConstraintLayout {
    public ContrastPage(Context context) {
        super(context);
        {
            titleView = new TextView(context);
            titleView.setId(View.generateViewId());
            titleView.setText("\u5bf9\u6bd4\u5ea6");
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(14f);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            addView(titleView);
        }
        {
            slider = new SliderView(context);
            slider.setId(View.generateViewId());
            // Both bounds are whole numbers, so the readout, which truncates with an int cast,
            // shows values from -50 to 50 inclusive.
            slider.setMinValue(-50);
            slider.setMaxValue(50);
            // The upper bound is read back from the slider after it is set, so whatever the slider
            // holds is what gets passed on, not the literal 50.
            float maxValue = slider.getMaxValue();
            ViewTool.configureSlider(slider, maxValue, 2f, slider);
            addView(slider);
            slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float v) {
                    // editActivity starts as null and is dereferenced on every change. The owner
                    // must assign it, with a palette tool whose bottomTool has all four pages,
                    // before the user can touch the slider.
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    // The int cast truncates toward zero. For example, -12.7 shows as -12 and 0.9
                    // shows as 0.
                    valueView.setText(Integer.toString((int)v));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    // With no listener registered, only the readout changes and nothing is
                    // forwarded.
                    if(vc != null) {
                        // The contrast value is read back through sbtv.contrastPage rather than
                        // taken from v. The fourth argument is therefore this page's own value
                        // only when the bottom tool's contrastPage is this instance.
                        vc.paletteValueChanged(sbtv.mHueSliderView.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    };
                }

                // Follows the same path as valueChanged, but calls onValueChangedEnd, so the
                // listener can tell the final value of a drag apart from live updates.
                @Override
                public void valueChangedEnd(float v) {
                    PaletteBottomToolView sbtv = editActivity.mPaletteViewsManager.mBottomToolView;
                    valueView.setText(Integer.toString((int)v));
                    PaletteBottomToolView.PaletteValueChangedListener vc = sbtv.getPaletteValueChangedListener();
                    if(vc != null) {
                        vc.paletteValueChanged(sbtv.mHueSliderView.getCurrentValue(), sbtv.mSaturationSliderView.getCurrentValue(), sbtv.mLightnessSliderView.getCurrentValue(), sbtv.mContrastSliderView.getCurrentValue());
                    }
                }
            });
        }
        {
            // The readout is created after the listener is attached. This works because the
            // callbacks only run once the constructor has assigned valueView.
            valueView = new TextView(context);
            valueView.setId(View.generateViewId());
            // Set from the literal 0, not from the slider's current value.
            valueView.setText(Integer.toString(0));
            valueView.setTextColor(Color.WHITE);
            valueView.setTextSize(14f);
            valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            addView(valueView);
        }

        ConstraintSet cs = new ConstraintSet();
        // Every non-zero figure in this layout (10, 50, 30, 6, 40) goes through
        // ConstraintTool.dpToPx with this view's context instead of being used as a raw number.
        cs.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(titleView.getId(), ConstraintTool.dpToPx(50, getContext()));
        cs.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // These two calls name titleView's and valueView's ids, so both views must already hold
        // generated ids. The creation blocks above give them those ids.
        cs.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        cs.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        cs.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        cs.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(valueView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(30, getContext()));
        // Runs only after all three children have been added and given their ids.
        cs.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Public so the palette bottom tool and the sibling pages can read getCurrentValue whenever
     * any of the four sliders reports a change.
     */
    public SliderView slider;
    public TextView titleView;
    public TextView valueView;

    /**
     * Must be set by whoever creates this page. Both slider callbacks reach the bottom tool
     * through editActivity.mPaletteViewsManager.mBottomToolView.
     */
    public EditImageActivity editActivity = null;
}
