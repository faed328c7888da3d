/*
 * Row with a label, a slider from -1 to 1 and a percent readout that edits the current layer's
 * mirrorInfo.ds. Slider changes, during a drag and at its end, store the value, push the mirror
 * info to the renderer and refresh the readout. setValue only moves the slider and readout.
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

public class SaturationPage extends ConstraintLayout {
    public EditImageActivity activity = null;
    public TextView titleView;
    public SliderView slider;
    public TextView valueView;

    public SaturationPage(EditImageActivity activity_)
    {
        super(activity_);
        activity = activity_;

        titleView = new TextView(activity);
        titleView.setId(View.generateViewId());
        titleView.setText("饱和度");
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView);

        slider = new SliderView(activity);
        slider.setId(View.generateViewId());
        slider.setMinValue(-1);
        slider.setMaxValue(1);
        // Starts at the midpoint of -1 and 1, which is 0, shown as the initial "0".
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
        int labelnameWidth = (int)textWidth + ConstraintTool.dpToPx(2,getContext());
        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(titleView.getId(), labelnameWidth);
        set.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(titleView.getId(),ConstraintTool.dpToPx(30,getContext()));

        set.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6,getContext()));
        set.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6,getContext()));
        set.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(slider.getId(),ConstraintTool.dpToPx(30,getContext()));

        // "-100" is the widest readout the percent conversion can give, so its measured width plus
        // 2dp fixes the readout column.
        float percentTextWidth = valueView.getPaint().measureText("-100");
        int percentWidth = (int)percentTextWidth + ConstraintTool.dpToPx(2,getContext());
        set.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(valueView.getId(), percentWidth);
        set.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(valueView.getId(),ConstraintTool.dpToPx(30,getContext()));

        set.applyTo(this);

        setConstraintSet(null);
    }

    /**
     * Shows a stored value without writing mirrorInfo. The readout is the slider value times 100,
     * truncated toward zero, so 0.257 shows 25 and -0.257 shows -25.
     */
    public void setValue(float fValue)
    {
        slider.setCurrentValue_only(fValue);
        valueView.setText(Integer.toString((int)(slider.getCurrentValue() *  100)));
    }

    /**
     * Writes the slider value to ds on the current layer's mirror info, then pushes that info to
     * the renderer and updates the percent readout; -1 shows -100 and 1 shows 100. It assumes a
     * current layer exists.
     */
    public void onSliderChanged()
    {
        WindowInfo win = WindowInfo.shareWindowInfo();
        LayerInfo layerInfo = win.getCurrentLayerInfo();
        MirrorInfo mirrorInfo = layerInfo.mirrorInfo;
        mirrorInfo.ds = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);
        valueView.setText(Integer.toString((int)(slider.getCurrentValue() *  100)));
    }
}
