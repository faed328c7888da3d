/*
 * Builds the feather row of the mirror panel: a label, a stepped slider from 0 to 100, and a
 * whole-number value text. On any slider move, applyValue clears the activity's toggle if it is
 * set, shows the integer value, and stores value / 100 as the feather in the current layer's
 * mirrorInfo (from the WindowInfo singleton) before handing it to editView. setGLFeather does the
 * reverse for a stored 0..1 feather and only updates the view. makeConstraint builds the layout
 * once at construction, and again from a pre-draw listener whenever the page's size changes.
 */
package com.torderix.demo.EditImage.Mirror;

import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.GearSliderView;
import com.torderix.sdk.MirrorInfo;

public class FeatherSliderPage extends ConstraintLayout {
    public TextView label = null;
    public GearSliderView slider;
    public TextView valueText;
    /**
     * Owning activity. applyValue reads and clears its toggled state and calls its editView.
     */
    public EditImageActivity   activity = null;


    public FeatherSliderPage(EditImageActivity _context) {
        super(_context);

        activity = _context;

        label = new TextView(_context);
        label.setId(View.generateViewId());
        label.setText("羽化");
        label.setTextColor(0xffffffff);
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new GearSliderView(_context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0f);
        slider.setMaxValue(100.0f);
        slider.setStepValue(1.0f);
        // Starts at the low end of the range, not the middle as the other sliders do, which
        // matches the initial "0" text.
        slider.setCurrentValue(0);
        this.addView(slider);
        // Both callbacks call applyValue, so the feather is pushed to editView on every step and
        // again when the drag ends.
        slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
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
        valueText.setTextColor(0xffffffff);
        valueText.setTextSize(12);
        valueText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        valueText.setText("0");
        this.addView(valueText);

        // Builds the layout once now that all three views are added; the pre-draw listener below
        // builds it again on later size changes.
        makeConstraint();

        // Runs before each draw and rebuilds the constraints only when the width or height differs
        // from the last one seen. Because lastWidth and lastHeight start at 0, the first pre-draw
        // with a nonzero size always rebuilds. Returning true lets the draw go ahead.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int         width = getWidth();
                int         height = getHeight();
                if( lastWidth!=width || lastHeight!=height )    {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        };

        getViewTreeObserver().addOnPreDrawListener( preDrawListener );
    }

    /**
     * Size recorded at the last rebuild; only the pre-draw listener reads and updates it.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Builds a fresh set every time from measured text widths: the label's own text plus 2 dp, and
     * "100" (the widest value text for 0..100) plus 2 dp. The slider gets 5 dp on each side
     * instead of the 6 dp used by the other pages.
     */
    public final void makeConstraint()   {
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = label.getPaint();
        float measuredLabelWidth = paint.measureText(label.getText().toString());
        int labelTextWidth =  (int)measuredLabelWidth;

        int labelWidth =  labelTextWidth + ConstraintTool.dpToPx(2, getContext());

        int valueTextWidth =  (int)(valueText.getPaint().measureText("100") );
        int valueWidth =  valueTextWidth + ConstraintTool.dpToPx(2, getContext());

        set.connect(label.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(label.getId(), labelWidth);
        set.centerVertically(label.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(label.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(slider.getId(), ConstraintSet.LEFT, label.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(slider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(valueText.getId(), valueWidth);
        set.centerVertically(valueText.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.applyTo(FeatherSliderPage.this);
        this.setConstraintSet(null);
    }

    /**
     * A set toggle on the activity is cleared first, so any slider move switches it off.
     */
    public void applyValue()   {
        if( activity.getPlaying()==true )
            activity.setPlaying(false);
        // The value is truncated to an int before display and scaling: a slider at 37 shows "37"
        // and stores feather 37 / 100.0 = 0.37.
        int value = (int) slider.getCurrentValue();
        valueText.setText("" + value);

        WindowInfo model = WindowInfo.shareWindowInfo();
        MirrorInfo mirrorInfo = model.getCurrentLayerInfo().mirrorInfo;
        mirrorInfo.feather = (float)(value/100.0);
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);
    }

    /**
     * Loads a 0..1 feather into the view by scaling it by 100 and rounding, so 0.5 becomes 50 on
     * the slider and in the text. It never writes to mirrorInfo or calls editView.
     */
    public void setGLFeather( double _feather ) {
        int value = (int) Math.round(_feather * 100.0);
        slider.setCurrentValue_only(value);
        valueText.setText("" + value);
    }

}
