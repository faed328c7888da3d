/*
 * Row with a label, a slider from -1 to 1 and a numeric readout that edits the current layer's
 * mirrorInfo.dr. Each slider change, during a drag and at its end, stores the value and resends
 * the mirror info to the renderer. setValue moves the slider and label only, without touching
 * mirrorInfo.
 */
package com.torderix.demo.EditImage.Mirror;

import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.sdk.MirrorInfo;

import java.text.DecimalFormat;

public class RedPage extends ConstraintLayout {
    public EditImageActivity activity = null;
    public TextView titleView;
    public SliderView slider;
    public TextView valueView;

    public RedPage(EditImageActivity activity_)
    {
        super(activity_);
        activity = activity_;

        titleView = new TextView(activity);
        titleView.setId(View.generateViewId());
        titleView.setText("红");
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView);

        slider = new SliderView(activity);
        slider.setId(View.generateViewId());
        slider.setMinValue(-1);
        slider.setMaxValue(1);
        // Starts at the middle of the range, (1 + -1) / 2 = 0.
        slider.setCurrentValue((slider.getMaxValue() + slider.getMinValue()) / 2);
        addView(slider);
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                onSliderChanged();
            }

            @Override
            public void valueChangedEnd(float value) {
                onSliderChanged();
            }
        });

        valueView = new TextView(activity);
        valueView.setId(View.generateViewId());
        valueView.setText("0");
        valueView.setTextColor(0xFFFFFFFF);
        valueView.setTextSize(14);
        valueView.setGravity(Gravity.CENTER_VERTICAL |Gravity.RIGHT);
        addView(valueView);


        // title on the left, value on the right, slider between them, all 30dp high
        ConstraintSet set = new ConstraintSet();

        TextPaint textPaint = titleView.getPaint();
        float textWidth = textPaint.measureText(titleView.getText().toString());
        // The label column is as wide as its measured text plus 2dp, so it fits the text exactly
        // whatever its length.
        int labelnameWidth = (int)textWidth + ConstraintTool.dpToPx(2,getContext());
        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(titleView.getId(), labelnameWidth);
        set.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(titleView.getId(),ConstraintTool.dpToPx(30,getContext()));

        set.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6,getContext()));
        set.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6,getContext()));
        set.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(slider.getId(),ConstraintTool.dpToPx(30,getContext()));

        // The readout width is measured from the widest text the 00.00 pattern yields in -1 to 1,
        // so values never clip.
        float percentTextWidth = valueView.getPaint().measureText("-00.00");
        int percentWidth = (int)percentTextWidth + ConstraintTool.dpToPx(2,getContext());
        set.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(valueView.getId(), percentWidth);
        set.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(valueView.getId(),ConstraintTool.dpToPx(30,getContext()));

        set.applyTo(this);

        setConstraintSet(null);
    }

    /**
     * Formats with two integer and two fraction digits, so 0.5 shows as 00.50 and -0.25 as -00.25.
     * It then writes the slider value to dr on the current layer's mirror info and pushes that
     * info to the renderer. It assumes a current layer exists.
     */
    public void onSliderChanged()
    {
        String value = new DecimalFormat("00.00").format(slider.getCurrentValue());
        valueView.setText(value);

        WindowInfo win = WindowInfo.shareWindowInfo();
        LayerInfo layerInfo = win.getCurrentLayerInfo();
        MirrorInfo mirrorInfo = layerInfo.mirrorInfo;
        mirrorInfo.dr = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);
    }

    /**
     * Used to show a stored value. It updates the slider and readout but does not write mirrorInfo
     * or call the renderer.
     */
    public void setValue(float fValue)
    {
        slider.setCurrentValue_only(fValue);
        String value = new DecimalFormat("00.00").format(slider.getCurrentValue());
        valueView.setText(value);
    }
}
