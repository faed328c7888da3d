/*
 * Builds the sway editor's asymmetry section. A toggle formed by a title label and a radio button
 * switches the current layer's sway between mirrored and independent reverse amplitude, and a
 * slider from -40 to 40 sets reverseAmplitude. Both the toggle and the slider write into the
 * SwayKeyFrameInfo of WindowInfo's current layer. They then clear that sway's cached frames,
 * refresh the bottom tool view and stop playback. AmplitudePage writes this page's valueLabel
 * while the sway is symmetric. The constraints are rebuilt on any pre-draw that sees a size
 * change.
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
import com.torderix.demo.Foundation.RadioButton;

public class AsymmetricalPage extends ConstraintLayout {

    /**
     * Starts null and must be assigned before any click or drag, since toggleReverse and the
     * slider callback dereference it.
     */
    public EditImageActivity activity=null;

    public TextView titleLabel;
    public RadioButton reverseRadio;
    public TextView reverseLabel;
    public GearSliderView amplitudeSlider;
    public TextView valueLabel;
    public int lastWidth=0;
    public int lastHeight=0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener=null;

    /**
     * Playback is stopped first, then the radio's selection is flipped and copied into
     * sway.mAsymmetrical, so the radio and the model always agree after a toggle.
     */
    public void toggleReverse()
    {
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }

        SwayKeyFrameInfo sway = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        reverseRadio.setSelected(!reverseRadio.getSelected());
        sway.mAsymmetrical  = reverseRadio.getSelected();

        // When asymmetrical, the slider is enabled and the second row is drawn white to show that
        // the reverse amplitude is edited on its own.
        if (sway.mAsymmetrical) {
            amplitudeSlider.setEnabled(true);
            reverseLabel.setTextColor(0xffffffff);
            amplitudeSlider.setBgColor(0xffffffff);
            valueLabel.setTextColor(0xffffffff);
        } else {
            amplitudeSlider.setEnabled(false);
            reverseLabel.setTextColor(0xff666666);
            amplitudeSlider.setBgColor(0xff666666);
            valueLabel.setTextColor(0xff666666);

            // Example: with amplitude 7 the slider jumps to -7 and the label reads "-7", matching
            // what AmplitudePage writes while the sway is symmetric.
            amplitudeSlider.setCurrentValue_only(-(int)sway.mAmplitude);
            valueLabel.setText("" + (-(int)sway.mAmplitude));
        }

        //更新相关动画
        sway.mWarpKeyFrameInfo_List.clear();
        // Unlike AmplitudePage, the cache is cleared and the view refreshed whether or not the
        // sway is enabled.
        SwayBottomToolView toolView = activity.mSwayViewsManager.mBottomToolView;
        toolView.updateUI();
    }

    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        //1.titleLabel
        TextPaint titleLabelPaint = titleLabel.getPaint();
        // Despite its name this is a text width: the title's measured pixel width plus 2 dp.
        int labelHeight = (int)titleLabelPaint.measureText(titleLabel.getText().toString());
        labelHeight += ConstraintTool.dpToPx(2, getContext());
        //最大宽度
        {
            TextPaint reverseLabelPaint = reverseLabel.getPaint();
            int reverseLabelHeight = (int)reverseLabelPaint.measureText(reverseLabel.getText().toString());
            reverseLabelHeight += ConstraintTool.dpToPx(2, getContext());
            // Both labels share the larger width so the radio and slider start at the same x; e.g.
            // title 60 px and reverse label 48 px, each plus the same padding p, give a column of
            // 60 + p.
            if (labelHeight<reverseLabelHeight)
                labelHeight = reverseLabelHeight;
        }
        //宽度
        int valueWidth = (int) valueLabel.getPaint().measureText("-40");
        valueWidth += ConstraintTool.dpToPx(2, getContext());
        //left
        set.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        //width
        set.constrainWidth(titleLabel.getId(), labelHeight);
        //top
        set.connect(titleLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        //height
        set.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        //2.reverseRadio
        //left
        set.connect(reverseRadio.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        //width
        set.constrainWidth(reverseRadio.getId(), ConstraintTool.dpToPx(13, getContext()));
        //top
        set.connect(reverseRadio.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        //height
        set.constrainHeight(reverseRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        //3.reverseLabel
        //left
        set.connect(reverseLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        //width
        set.constrainWidth(reverseLabel.getId(), labelHeight);
        //top
        set.connect(reverseLabel.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        //height
        set.constrainHeight(reverseLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        //4.amplitudeSlider
        //left
        set.connect(amplitudeSlider.getId(), ConstraintSet.LEFT, reverseLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        //right
        set.connect(amplitudeSlider.getId(), ConstraintSet.RIGHT, valueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        //top
        set.connect(amplitudeSlider.getId(), ConstraintSet.TOP, reverseLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        //height
        set.constrainHeight(amplitudeSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        //5.valueLabel
        //right
        set.connect(valueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        //width
        set.constrainWidth(valueLabel.getId(), valueWidth);
        //top
        set.connect(valueLabel.getId(), ConstraintSet.TOP, reverseLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        //height
        set.constrainHeight(valueLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.applyTo(this);

        setConstraintSet(null);
    }

    public AsymmetricalPage(Context context) {
        super(context);

        //1.titleLabel
        titleLabel = new TextView(context);
        titleLabel.setId(View.generateViewId());
        titleLabel.setTextColor(0xffffffff);
        titleLabel.setTextSize(12);
        titleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // The title is clickable and toggles the same way as the radio, widening the tap target.
        titleLabel.setText("非对称摇摆");
        addView(titleLabel);
        titleLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReverse();
            }
        });

        //2.reverseRadio
        reverseRadio = new RadioButton(context);
        reverseRadio.setId(View.generateViewId());
        // Starts unselected, so the first toggle turns asymmetry on.
        reverseRadio.setSelected(false);
        addView(reverseRadio);
        reverseRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReverse();
            }
        });

        //3.reverseLabel
        reverseLabel = new TextView(context);
        reverseLabel.setId(View.generateViewId());
        reverseLabel.setTextColor(0xffffffff);
        reverseLabel.setTextSize(12);
        reverseLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // Unlike the title, this label has no click listener and never toggles.
        reverseLabel.setText("反向振幅");
        addView(reverseLabel);

        //4.amplitudeSlider
        amplitudeSlider = new GearSliderView(context);
        amplitudeSlider.setId(View.generateViewId());
        // The range spans both signs so the reverse amplitude can point either way; the step of 1
        // keeps values whole.
        amplitudeSlider.setMinValue(-40);
        amplitudeSlider.setMaxValue(40);
        amplitudeSlider.setStepValue(1);
        amplitudeSlider.setCurrentValue(-4);
        addView(amplitudeSlider);
        amplitudeSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                // Every drag step stops playback, stores the truncated value as reverseAmplitude,
                // clears cached frames and refreshes, regardless of whether the sway is enabled.
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }

                SwayKeyFrameInfo sway = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                sway.mAmplitude2 = (int) newValue;
                valueLabel.setText("" + sway.mAmplitude2);

                //更新相关动画
                sway.mWarpKeyFrameInfo_List.clear();
                SwayBottomToolView toolView = activity.mSwayViewsManager.mBottomToolView;
                toolView.updateUI();
            }

            // Left empty: only valueChanged writes reverseAmplitude.
            @Override
            public void valueChangedEnd(float newValue) {
            }
        });

        //5.valueLabel
        valueLabel = new TextView(context);
        valueLabel.setId(View.generateViewId());
        valueLabel.setTextColor(0xffffffff);
        valueLabel.setTextSize(12);
        valueLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        valueLabel.setText("-4");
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
                // The rebuild runs only on a size change; returning true never cancels the draw.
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
