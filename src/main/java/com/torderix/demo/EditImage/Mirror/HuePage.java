/*
 * Builds one row of the mirror adjustment panel: a fixed label, a slider from -180 to 180 that
 * starts at 0, and a text that shows the value as a whole number. Both slider callbacks run
 * applyValue. applyValue stores the value in the dh field of the current layer's mirrorInfo (from
 * the WindowInfo singleton), hands that object to the activity's editView, and then updates the
 * text. setValue is used for loading: it moves the slider and the text without changing the model
 * or notifying editView.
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

public class HuePage extends ConstraintLayout {
    public TextView label = null;
    public SliderView slider;
    public TextView valueText;

    /**
     * Owning activity, used only for its editView in applyValue.
     */
    public EditImageActivity activity = null;



    public HuePage(EditImageActivity _context) {
        super(_context);
        activity = _context;
        label = new TextView(_context);
        label.setId(View.generateViewId());
        label.setText("色调");
        label.setTextColor(0xffffffff);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new SliderView(_context);
        slider.setId(View.generateViewId());
        // The midpoint below is (180 + -180) / 2 = 0, which matches the initial "0" text.
        slider.setMinValue(-180.0f);
        slider.setMaxValue(180.0f);
        // start in the middle of the range
        slider.setCurrentValue((slider.getMaxValue() + slider.getMinValue()) / 2.0f);
        this.addView(slider);
        // Both callbacks call applyValue, so editView is updated continuously while dragging, not
        // just on release.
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


        // The label column width is the measured label text plus 2 dp, so the label text must be
        // set before this runs.
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = label.getPaint();
        float measuredLabelWidth = paint.measureText(label.getText().toString());
        int labelTextWidth =  (int)measuredLabelWidth;

        int labelWidth =  labelTextWidth + ConstraintTool.dpToPx(2, getContext());

        // Sized from "-180", the widest integer text for the -180..180 range, plus 2 dp.
        int valueTextWidth =  (int)(valueText.getPaint().measureText("-180") );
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

        set.applyTo(HuePage.this);
        this.setConstraintSet(null);

    }


    /**
     * Updates only the slider and the text. The shown number is getCurrentValue truncated toward
     * zero, so 45.8 shows "45" and -45.8 shows "-45".
     */
    public void setValue( float _value )  {
        slider.setCurrentValue_only(_value);
        valueText.setText( Integer.toString((int)(slider.getCurrentValue()) ) );
    }

    /**
     * Pushes the change to the model and editView first, then refreshes the text from the same
     * slider value.
     */
    public void applyValue()   {
        WindowInfo model = WindowInfo.shareWindowInfo();
        // mirrorInfo is the current layer's own object, edited in place before being passed on.
        MirrorInfo mirrorInfo = model.getCurrentLayerInfo().mirrorInfo;
        mirrorInfo.dh = slider.getCurrentValue();
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

        valueText.setText( Integer.toString((int)(slider.getCurrentValue()) ) );
    }
}
