/*
 * Builds one row of the mirror adjustment panel: a fixed label, a slider from -1 to 1 that starts
 * at 0, and a text that shows the value scaled to a whole number between -100 and 100. Both slider
 * callbacks run applyValue. applyValue stores the raw -1..1 value in the dv field of the current
 * layer's mirrorInfo (from the WindowInfo singleton), passes that object to the activity's
 * editView, and then updates the text. setValue loads a raw value into the slider and the text
 * only.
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

public class LightnessPage extends ConstraintLayout {
    public TextView label = null;
    public SliderView slider;
    public TextView valueText;

    /**
     * Owning activity; applyValue uses its editView to apply the change.
     */
    public EditImageActivity activity = null;



    public LightnessPage(EditImageActivity _context) {
        super(_context);
        activity = _context;
        label = new TextView(_context);
        label.setId(View.generateViewId());
        label.setText("亮度");
        label.setTextColor(0xffffffff);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new SliderView(_context);
        slider.setId(View.generateViewId());
        // The midpoint below is (1 + -1) / 2 = 0, which shows as 0 * 100 = "0" and matches the
        // initial text.
        slider.setMinValue(-1.0f);
        slider.setMaxValue(1.0f);
        // start in the middle of the range
        slider.setCurrentValue((slider.getMaxValue() + slider.getMinValue()) / 2.0f);
        this.addView(slider);
        // Both callbacks call applyValue, so each slider move reaches mirrorInfo and editView at
        // once.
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


        // The label column width is the measured label text plus 2 dp, which depends on the label
        // text already being set.
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = label.getPaint();
        float measuredLabelWidth = paint.measureText(label.getText().toString());
        int labelTextWidth =  (int)measuredLabelWidth;

        int labelWidth =  labelTextWidth + ConstraintTool.dpToPx(2, getContext());

        // Sized from "-100", the widest text once the -1..1 value is scaled by 100, plus 2 dp.
        int valueTextWidth =  (int)(valueText.getPaint().measureText("-100") );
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

        set.applyTo(LightnessPage.this);
        this.setConstraintSet(null);

    }


    /**
     * Takes the raw slider value (-1..1), not the displayed percentage. The text is the slider
     * value times 100, truncated toward zero: 0.25 shows "25" and -1 shows "-100".
     */
    public void setValue( float _value )  {
        slider.setCurrentValue_only(_value);
        valueText.setText( Integer.toString((int)(slider.getCurrentValue()*100) ) );
    }

    /**
     * The model receives the unscaled slider value; only the text is multiplied by 100. The text
     * is updated after editView has been notified.
     */
    public void applyValue()   {
        WindowInfo model = WindowInfo.shareWindowInfo();
        // mirrorInfo belongs to the current layer and is changed in place, so the layer holds the
        // new value before setMirrorInfo runs.
        MirrorInfo mirrorInfo = model.getCurrentLayerInfo().mirrorInfo;
        mirrorInfo.dv = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

        valueText.setText( Integer.toString((int)(slider.getCurrentValue() * 100) ) );
    }
}
