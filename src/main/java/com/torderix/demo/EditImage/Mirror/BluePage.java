/*
 * Builds one row of the mirror adjustment panel: a fixed label, a slider from -1 to 1 that starts
 * at 0, and a text that shows the value with two decimals. Moving the slider fires both listener
 * callbacks, and each one runs applyValue. applyValue refreshes the text, writes the slider value
 * into the db field of the current layer's mirrorInfo (taken from the WindowInfo singleton), and
 * hands that object to the activity's editView. setValue goes the other way: it moves the slider
 * and the text without touching mirrorInfo or editView.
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

public class BluePage extends ConstraintLayout {
    public TextView label = null;
    public SliderView slider;
    public TextView valueText;

    /**
     * The activity passed to the constructor. applyValue reaches its editView, so this page needs
     * an EditImageActivity to work.
     */
    public EditImageActivity activity = null;



    public BluePage(EditImageActivity _context) {
        super(_context);
        activity = _context;
        label = new TextView(_context);
        label.setId(View.generateViewId());
        label.setText("蓝");
        label.setTextColor(0xffffffff);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new SliderView(_context);
        slider.setId(View.generateViewId());
        // With min -1 and max 1, the midpoint below is (1 + -1) / 2 = 0, which matches the "0"
        // that valueText starts with.
        slider.setMinValue(-1.0f);
        slider.setMaxValue(1.0f);
        // start in the middle of the range
        slider.setCurrentValue((slider.getMaxValue() + slider.getMinValue()) / 2.0f);
        this.addView(slider);
        // Both the live callback and the end callback call applyValue, so the model and editView
        // change on every slider move, not only on release.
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


        // The label width is measured from its current text, so setText must run before this
        // point; 2 dp is added on top of the measured width.
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = label.getPaint();
        float measuredLabelWidth = paint.measureText(label.getText().toString());
        int labelTextWidth =  (int)measuredLabelWidth;

        int labelWidth =  labelTextWidth + ConstraintTool.dpToPx(2, getContext());

        // valueWidth is sized from "-00.00", the widest string the "00.00" format produces for
        // values between -1 and 1, plus 2 dp.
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

        set.applyTo(BluePage.this);
        this.setConstraintSet(null);

    }


    /**
     * Puts the slider at _value and shows getCurrentValue rather than _value, so the text always
     * matches what the slider kept. Nothing is written to mirrorInfo here; for example, 0.5 only
     * displays "00.50".
     */
    public void setValue( float _value )  {
        slider.setCurrentValue_only(_value);

        // The "00.00" pattern pads to two integer digits and rounds to two decimals: 1.0 gives
        // "01.00" and -0.257 gives "-00.26".
        DecimalFormat df = new DecimalFormat("00.00");
        String result = df.format (slider.getCurrentValue());

        valueText.setText(result);
    }

    /**
     * Runs on every slider change. It updates the text first, then stores the slider value and
     * passes mirrorInfo to editView with 0 as the second argument.
     */
    public void applyValue()   {
        DecimalFormat df = new DecimalFormat("00.00");
        String result = df.format(slider.getCurrentValue());

        valueText.setText( result );

        WindowInfo model = WindowInfo.shareWindowInfo();
        // mirrorInfo is changed in place, so the layer already holds the new value before
        // setMirrorInfo is called.
        MirrorInfo mirrorInfo = model.getCurrentLayerInfo().mirrorInfo;
        mirrorInfo.db = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);
    }
}
