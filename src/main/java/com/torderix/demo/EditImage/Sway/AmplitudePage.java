/*
 * Builds the sway editor's amplitude row: a title, a slider from 1 to 40, and a label showing the
 * chosen value. Moving the slider writes the amplitude into the current layer's SwayKeyFrameInfo,
 * which is read through the WindowInfo singleton. While the sway is not asymmetrical, it also
 * writes the mirrored reverse amplitude and updates the label on the AsymmetricalPage of the same
 * bottom tool view. After a change it clears the sway's cached frames, refreshes the tool view and
 * stops playback. Layout is rebuilt whenever a pre-draw pass sees a new size.
 */
package com.torderix.demo.EditImage.Sway;

import android.content.Context;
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
import com.torderix.demo.Foundation.GearSliderView;

public class AmplitudePage extends ConstraintLayout {

    /**
     * Starts null and must be assigned before the user touches the slider, because both slider
     * callbacks dereference it to reach the bottom tool view and the playing state.
     */
    public EditImageActivity activity = null;
    public TextView titleLabel;
    public GearSliderView sliderView;
    public TextView valueLabel;
    /**
     * Size at the last layout rebuild; both start at 0, so the first pre-draw after the view gets
     * a real size always triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        //1.titleLabel
        TextPaint titleLabelPaint = titleLabel.getPaint();
        // Despite its name this holds a width: the title text's measured pixel width plus 2 dp of
        // padding.
        int labelHeight = (int)titleLabelPaint.measureText(titleLabel.getText().toString());
        labelHeight += ConstraintTool.dpToPx(2, getContext());
        //宽度
        int valueWidth = (int) valueLabel.getPaint().measureText("40");
        valueWidth += ConstraintTool.dpToPx(2, getContext());
        //left
        set.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        //width
        set.constrainWidth(titleLabel.getId(), labelHeight);
        //vertical alignment
        set.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        //2.sliderView
        //left
        set.connect(sliderView.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        //right
        set.connect(sliderView.getId(), ConstraintSet.RIGHT, valueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        //vertical alignment
        set.centerVertically(sliderView.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(sliderView.getId(), ConstraintTool.dpToPx(30, getContext()));

        //3.valueLabel
        //right
        set.connect(valueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        //宽度
        set.constrainWidth(valueLabel.getId(), valueWidth);
        //vertical alignment
        set.centerVertically(valueLabel.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(valueLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.applyTo(this);

        setConstraintSet(null);
    }

    public AmplitudePage(Context context) {
        super(context);

        //1.titleLabel
        titleLabel = new TextView(context);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("振幅");
        titleLabel.setTextColor(0xffffffff);
        titleLabel.setTextSize(12);
        titleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(titleLabel);

        //2.sliderView
        sliderView = new GearSliderView(context);
        sliderView.setId(View.generateViewId());
        sliderView.setMinValue(1);
        sliderView.setMaxValue(40);
        sliderView.setStepValue(1);
        // The default is set before the listener below is attached, so it cannot reach that
        // listener, which needs activity and valueLabel, both still null here.
        sliderView.setCurrentValue(4);
        addView(sliderView);
        sliderView.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                // Example: a drag to 7.0 stores amplitude 7, shows "7", and with asymmetrical off
                // also stores reverseAmplitude -7 and shows "-7" on the other page; the int cast
                // truncates, so 6.9 becomes 6.
                SwayBottomToolView toolView = activity.mSwayViewsManager.mBottomToolView;
                SwayKeyFrameInfo sway = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                sway.mAmplitude = (int) newValue;
                valueLabel.setText("" + sway.mAmplitude);
                // Only the other page's label is updated here, not its slider.
                if (!sway.mAsymmetrical) {
                    sway.mAmplitude2 = -sway.mAmplitude;
                    toolView.mMoreBottomToolView.mAmplitude_2_ValueTextView.setText("" + (-(int) newValue));
                }

                // Cached frames are dropped and the tool view refreshed only while the sway is
                // enabled, so stale frames are never drawn after a change.
                if (sway.existKeyFrame()) {
                    sway.mWarpKeyFrameInfo_List.clear();
                    toolView.updateUI();
                }

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float newValue) {
                // Same as valueChanged except that it never writes reverseAmplitude or touches the
                // asymmetrical page.
                SwayBottomToolView toolView = activity.mSwayViewsManager.mBottomToolView;
                SwayKeyFrameInfo sway = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                sway.mAmplitude = (int) newValue;
                valueLabel.setText("" + sway.mAmplitude);

                if (sway.existKeyFrame()) {
                    sway.mWarpKeyFrameInfo_List.clear();
                    toolView.updateUI();
                }

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        //3.valueLabel
        valueLabel = new TextView(context);
        valueLabel.setId(View.generateViewId());
        valueLabel.setTextColor(0xffffffff);
        valueLabel.setTextSize(12);
        valueLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        // Matches the slider's default of 4 so the label agrees before the first drag.
        valueLabel.setText("4");
        addView(valueLabel);

        //constraint
        makeConstraint();

        //监听UI重布局以便重建Constraint
        ViewTreeObserver vto = getViewTreeObserver();
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width=getWidth();
                int height=getHeight();
                // Returning true lets every draw go ahead; the layout is rebuilt only when width
                // or height changed since the last rebuild.
                if (lastWidth!=width || lastHeight!=height){
                    makeConstraint();
                    lastWidth=width;
                    lastHeight=height;
                }
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }
}
