/*
 * Builds one row of the mirror adjustment panel: a fixed label, a slider from -1 to 1 that starts
 * at 0, and a text that shows the value with two decimals. Moving the slider fires both listener
 * callbacks, and each one runs applyValue. applyValue refreshes the text, stores the slider value
 * in the dg field of the current layer's mirrorInfo (from the WindowInfo singleton), and passes
 * that object to the activity's editView. setValue only repositions the slider and the text, so
 * loading a value never feeds it back into the model.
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

import java.text.DecimalFormat;

public class GreenPage  extends ConstraintLayout {
    public TextView label = null;
    public SliderView slider;
    public TextView valueText;

    /**
     * Owning activity. applyValue reaches its editView, so the page relies on being created by an
     * EditImageActivity.
     */
    public EditImageActivity activity = null;



    public GreenPage(EditImageActivity _context) {
        super(_context);
        activity = _context;
        label = new TextView(_context);
        label.setId(View.generateViewId());
        label.setText("绿");
        label.setTextColor(0xffffffff);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new SliderView(_context);
        slider.setId(View.generateViewId());
        // With bounds -1 and 1, the midpoint below works out to (1 + -1) / 2 = 0, which matches
        // valueText's starting "0".
        slider.setMinValue(-1.0f);
        slider.setMaxValue(1.0f);
        // start in the middle of the range
        slider.setCurrentValue((slider.getMaxValue() + slider.getMinValue()) / 2.0f);
        this.addView(slider);
        // Both the live and the end callback call applyValue, so every slider move updates the
        // model and editView immediately.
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


        // The label column is sized from the measured label text plus 2 dp; measuring before
        // setText would size it for an empty label.
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = label.getPaint();
        float measuredLabelWidth = paint.measureText(label.getText().toString());
        int labelTextWidth =  (int)measuredLabelWidth;

        int labelWidth =  labelTextWidth + ConstraintTool.dpToPx(2, getContext());

        // Sized from "-00.00", the widest output of the "00.00" format within -1..1, plus 2 dp.
        int valueTextWidth =  (int)(valueText.getPaint().measureText("-00.00") );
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

        set.applyTo(GreenPage.this);
        this.setConstraintSet(null);

    }


    /**
     * Sets the slider and shows getCurrentValue, not the raw _value, so the text matches the
     * slider's own stored value. mirrorInfo and editView are left untouched.
     */
    public void setValue( float _value )  {
        slider.setCurrentValue_only(_value);

        // "00.00" pads to two integer digits and rounds to two decimals: -1.0 shows "-01.00" and
        // 0.333 shows "00.33".
        DecimalFormat df = new DecimalFormat("00.00");
        String result = df.format (slider.getCurrentValue());

        valueText.setText(result);
    }

    /**
     * Called on every slider change. It refreshes the text first, then writes the value into
     * mirrorInfo and passes it to editView with 0 as the second argument.
     */
    public void applyValue()   {
        DecimalFormat df = new DecimalFormat("00.00");
        String result = df.format(slider.getCurrentValue());

        valueText.setText( result );

        WindowInfo model = WindowInfo.shareWindowInfo();
        // The layer's mirrorInfo object is edited in place, so the layer holds the new value
        // before setMirrorInfo is called.
        MirrorInfo mirrorInfo = model.getCurrentLayerInfo().mirrorInfo;
        mirrorInfo.dg = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);
    }
}
