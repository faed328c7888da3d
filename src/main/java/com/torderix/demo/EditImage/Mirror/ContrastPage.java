/*
 * Builds one row of the mirror adjustment panel: a fixed label, a slider from -50 to 50 that
 * starts at 0, and a text that shows the value as a whole number. Every slider move runs
 * applyValue from both listener callbacks. applyValue writes the value into the dc field of the
 * current layer's mirrorInfo (from the WindowInfo singleton), passes that object to the activity's
 * editView, and then refreshes the text. setValue only moves the slider and the text, leaving the
 * model and editView alone.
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
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.sdk.MirrorInfo;

public class ContrastPage extends ConstraintLayout {
    public TextView label = null;
    public SliderView slider;
    public TextView valueText;

    /**
     * Owning activity. applyValue reaches editView through it, so it must be set before any slider
     * change.
     */
    public EditImageActivity activity = null;



    public ContrastPage(EditImageActivity _context) {
        super(_context);
        activity = _context;
        label = new TextView(_context);
        label.setId(View.generateViewId());
        label.setText("对比度");
        label.setTextColor(0xffffffff);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new SliderView(_context);
        slider.setId(View.generateViewId());
        // The midpoint below is (50 + -50) / 2 = 0, which matches the initial "0" text.
        slider.setMinValue(-50f);
        slider.setMaxValue(50.0f);
        // start in the middle of the range
        slider.setCurrentValue((slider.getMaxValue() + slider.getMinValue()) / 2.0f);
        this.addView(slider);
        // Both callbacks call applyValue, so mirrorInfo and editView are updated continuously
        // while dragging and once more at the end.
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float _value) {
                applyValue();
            }

            @Override
            public void valueChangedEnd(float _value) {
                applyValue();
            }
        });

        valueText = new TextView(_context);
        valueText.setId(View.generateViewId());
        valueText.setText("0");
        valueText.setTextColor(0xffffffff);
        valueText.setTextSize(14);
        valueText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        this.addView(valueText);


        // The label column width comes from the measured label text plus 2 dp, so the label text
        // has to be set before this measurement.
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = label.getPaint();
        float measuredLabelWidth = paint.measureText(label.getText().toString());
        int labelTextWidth =  (int)measuredLabelWidth;

        int labelWidth =  labelTextWidth + ConstraintTool.dpToPx(2, getContext());

        // Sized from "-50", the widest integer text that the -50..50 range can show, plus 2 dp.
        int valueTextWidth =  (int)(valueText.getPaint().measureText("-50") );
        int valueWidth =  valueTextWidth + ConstraintTool.dpToPx(2, getContext());

        set.connect(label.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(label.getId(), labelWidth);
        set.centerVertically(label.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(label.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(slider.getId(), ConstraintSet.LEFT, label.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(slider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        set.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(valueText.getId(), valueWidth);
        set.centerVertically(valueText.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.applyTo(ContrastPage.this);
        this.setConstraintSet(null);

    }


    /**
     * Sets the slider without updating mirrorInfo. The text reads back getCurrentValue and
     * truncates it toward zero: 12.9 shows "12" and -12.9 shows "-12".
     */
    public void setValue( float _value )  {
        slider.setCurrentValue_only(_value);
        valueText.setText( Integer.toString((int)(slider.getCurrentValue()) ) );
    }

    /**
     * Writes the model and notifies editView before updating the text, so the displayed number
     * always follows a change that has already been pushed.
     */
    public void applyValue()   {
        WindowInfo model = WindowInfo.shareWindowInfo();
        // The mirrorInfo object is modified in place, so the current layer holds the new value
        // even before setMirrorInfo runs.
        MirrorInfo mirrorInfo = model.getCurrentLayerInfo().mirrorInfo;
        mirrorInfo.dc = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

        valueText.setText( Integer.toString((int)(slider.getCurrentValue()) ) );
    }
}
