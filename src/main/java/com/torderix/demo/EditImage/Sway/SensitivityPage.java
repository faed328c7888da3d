/*
 * Shows a titled slider for sway sensitivity in the 25 to 100 range, with the whole-number value
 * printed to its right. Each slider change writes the truncated value into the current layer's
 * swayKeyFrameInfo.mSensitivity. It also drops any stored keyframes, refreshes the sway bottom tool
 * view's apply state and leaves preview mode. makeConstraint lays the three views out in a row,
 * and a pre-draw listener reruns it when the size changes.
 */
package com.torderix.demo.EditImage.Sway;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class SensitivityPage extends ConstraintLayout {

    /**
     * Must be set before the slider is moved, because the listener reads the sway panel and the
     * preview flag through it.
     */
    public EditImageActivity activity = null;
    public TextView titleLabel;
    public SliderView slider;
    public TextView valueLabel;

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SensitivityPage(Context context) {
        super(context);
        //titleLabel
        {
            titleLabel = new TextView(context);
            titleLabel.setId(View.generateViewId());
            titleLabel.setText("灵敏度");
            titleLabel.setTextColor(Color.WHITE);
            titleLabel.setTextSize(12);
            titleLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            this.addView(titleLabel);
        }
        //slider
        {
            slider = new SliderView(context);
            slider.setId(View.generateViewId());
            slider.setMinValue(25);
            slider.setMaxValue(100);
            // Starts at the minimum. valueLabel is given the matching text "25" below, because
            // nothing sets it from the slider until the first change.
            slider.setCurrentValue(25);
            this.addView(slider);
            slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float newValue) {
                    SwayBottomToolView bottomToolView = activity.mSwayViewsManager.mBottomToolView;
                    SwayKeyFrameInfo swayKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                    // The cast truncates, so 57.8 is stored and shown as 57.
                    swayKeyFrameInfo.mSensitivity = (int) newValue;
                    valueLabel.setText("" + (int) newValue);

                    // Clearing and the apply-state refresh happen only when keyframes exist, so
                    // moving the slider with none stored never calls updateApplyState.
                    if (swayKeyFrameInfo.existKeyFrame()) {
                        swayKeyFrameInfo.mWarpKeyFrameInfo_List.clear();
                        bottomToolView.updateUI();
                    }
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }

                @Override
                public void valueChangedEnd(float newValue) {
                    // The end-of-drag value takes the same path as every other change.
                    valueChanged(newValue);
                }
            });
        }
        //valueLabel
        {
            valueLabel = new TextView(context);
            valueLabel.setId(View.generateViewId());
            valueLabel.setTextColor(Color.WHITE);
            valueLabel.setTextSize(12);
            valueLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            valueLabel.setText("25");
            this.addView(valueLabel);
        }
        makeConstraint();
        //re-layout whenever the size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int currentWidth = getWidth();
                int currentHeight = getHeight();
                // Rebuilds only when width or height differ from the last seen pair. The first
                // pass in the constructor ran at width 0, so the first real size always triggers
                // one.
                if (lastWidth!=currentWidth || lastHeight!=currentHeight){
                    makeConstraint();
                    lastWidth = currentWidth;
                    lastHeight= currentHeight;
                }
                return true;
            }
        });
    }

    public final void makeConstraint(){
        ConstraintSet cs = new ConstraintSet();
        TextPaint tp;
        int titleLabelWidth,valueLabelWidth;

        tp = titleLabel.getPaint(); titleLabelWidth = (int) (tp.measureText(titleLabel.getText().toString())+0.5f);
        // Width is measured from "100", the widest value the slider can show, so the label never
        // needs to grow. This width is truncated rather than rounded before the 2dp slack is
        // added.
        valueLabelWidth = (int) valueLabel.getPaint().measureText("100");

        titleLabelWidth+= ConstraintTool.dpToPx(2,getContext());
        valueLabelWidth+= ConstraintTool.dpToPx(2,getContext());
        cs.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext())); cs.constrainWidth(titleLabel.getId(), titleLabelWidth); cs.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30,getContext()));
        // The slider is the only view with no constrainWidth call. It is connected on both sides,
        // left to titleLabel and right to valueLabel, with 5dp each, so it spans the space between
        // the two labels.
        cs.connect(slider.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext())); cs.connect(slider.getId(), ConstraintSet.RIGHT, valueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext())); cs.centerVertically(slider.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.connect(valueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(valueLabel.getId(), valueLabelWidth); cs.centerVertically(valueLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(valueLabel.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.applyTo(this);
        this.setConstraintSet(null);
    }
}
