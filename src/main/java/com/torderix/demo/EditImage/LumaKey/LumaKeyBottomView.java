/*
 * Builds the bottom control panel for a luma-key effect and writes every user choice into the
 * luma-key settings of the layer returned by WindowInfo.shareWindowInfo().getCurrentLayerInfo(). Radio
 * buttons with text labels pick black or white keying and one of six blend modes, three
 * GearSliderView controls edit threshold, softness and brightness, and the reset controls turn
 * keying off. Each handler changes that shared LumaKeyInfo in place and then passes it to
 * activity.mTordeRixView.setLumaKeyInfo so the preview follows. Layout is rebuilt by makeConstraint
 * from pixel sizes measured at run time, once at construction and again whenever a pre-draw pass
 * sees a new size. makeConstraint also sets the reset controls' opacity from the layer's isLumaKey
 * flag, so every path that changes that flag calls it afterwards.
 */
package com.torderix.demo.EditImage.LumaKey;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.GearSliderView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.R;
import com.torderix.sdk.LumaKeyInfo;

import java.text.DecimalFormat;

/**
 * The handlers are static and take the panel as a parameter instead of using this, so every
 * listener passes LumaKeyBottomView.this explicitly. All state they change lives in the current
 * layer's LumaKeyInfo, not in this view.
 */
public class LumaKeyBottomView extends ConstraintLayout {
    /**
     * Owning editor. Its mTordeRixView receives every LumaKeyInfo change, and radio clicks stop
     * its playback.
     */
    public EditImageActivity activity = null;

    /**
     * Size seen by the last relayout in the pre-draw listener. Both start at 0, so the first
     * pre-draw pass with a real size always differs and runs makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Holds the listener the constructor registers on this view's ViewTreeObserver.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // Fixed panel height.
    public int height(){
        // A bare constant that does not go through ConstraintTool.dpToPx, unlike the sizes in
        // makeConstraint, so callers get the same number on every screen density.
        return 310;
    }


    /**
     * Black-key pair. The label and the radio run the same click action, so tapping either one
     * selects black keying.
     */
    public TextView blackKeyLabel = null;
    public RadioButton blackKeyRadio = null;

    /**
     * White-key pair, wired the same way as the black-key pair. The two select methods always set
     * both radios, so at most one of them is selected.
     */
    public TextView whiteKeyLabel = null;
    public RadioButton whiteKeyRadio = null;

    /**
     * Reset pair. Its opacity, not an enabled state, shows whether keying is on, so both views
     * still respond to clicks while dimmed.
     */
    public TextView resetLabel = null;
    public ImageView resetIcon = null;

    public TextView thresholdLabel = null;
    /**
     * Each of the three slider rows uses the same pattern: a label, a slider, and a value text
     * that shows the slider value with two decimals.
     */
    public GearSliderView thresholdSlider = null;
    public TextView thresholdValueText = null;

    public TextView softnessLabel = null;
    public GearSliderView softnessSlider = null;
    public TextView softnessValueText = null;

    public TextView brightnessLabel = null;
    public GearSliderView brightnessSlider = null;
    public TextView brightnessValueText = null;

    /**
     * Six blend choices follow. Each select method sets all six radios, so exactly one blend radio
     * is selected after any blend click.
     */
    public TextView blendLabel = null;
    public TextView normalBlendLabel = null;
    public RadioButton normalBlendRadio = null;

    public TextView overlayBlendLabel = null;
    public RadioButton overlayBlendRadio = null;

    public TextView softLightBlendLabel = null;
    public RadioButton softLightBlendRadio = null;

    public TextView strongLightBlendLabel = null;
    public RadioButton strongLightBlendRadio = null;

    public TextView linearBlendLabel = null;
    public RadioButton linearBlendRadio = null;

    public TextView tintBlendLabel = null;
    public RadioButton tintBlendRadio = null;

    public DoneView doneView = null;

    /**
     * Created early but added as the last child; see where addView(divider) is called.
     */
    public View divider = null;
    public TextView hintLabel = null;

    /**
     * Creates every child, gives each a generated id, wires clicks and slider callbacks, lays out
     * once and then registers the size watcher. The layout refers to children only by id, so each
     * child needs its id before makeConstraint runs.
     */
    public LumaKeyBottomView(EditImageActivity activity) {
        super(activity);

        // Stored before any listener is attached; the listeners read this.activity when clicked,
        // not when created.
        this.activity = activity;

        //暗部
        blackKeyRadio = new RadioButton(activity);
        // makeConstraint uses getId() for every child; without setId the id would be View.NO_ID
        // and the child could not be told apart from others that also lack an id.
        blackKeyRadio.setId(View.generateViewId());
        addView(blackKeyRadio);
        blackKeyRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the selection and LumaKeyInfo first, and only then stops playback, so
                // playback stops after the key flags and the relayout have
                // changed.
                selectBlackKey(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        blackKeyLabel = new TextView(activity);
        blackKeyLabel.setId(View.generateViewId());
        blackKeyLabel.setText("扣黑幕");
        blackKeyLabel.setTextColor(Color.WHITE);
        blackKeyLabel.setTextSize(12);
        blackKeyLabel.setGravity(Gravity.CENTER);
        addView(blackKeyLabel);
        blackKeyLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the radio's listener, so tapping the text behaves exactly like
                // tapping the button.
                selectBlackKey(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });
        //亮部
        whiteKeyRadio = new RadioButton(activity);
        whiteKeyRadio.setId(View.generateViewId());
        addView(whiteKeyRadio);
        whiteKeyRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // White keying, with the same order of steps as the black-key handler: select,
                // update LumaKeyInfo, then stop playback.
                selectWhiteKey(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        whiteKeyLabel = new TextView(activity);
        whiteKeyLabel.setId(View.generateViewId());
        whiteKeyLabel.setText("扣白幕");
        whiteKeyLabel.setTextColor(Color.WHITE);
        whiteKeyLabel.setTextSize(12);
        whiteKeyLabel.setGravity(Gravity.CENTER);
        addView(whiteKeyLabel);
        whiteKeyLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWhiteKey(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        resetIcon = new ImageView(activity);
        resetIcon.setId(View.generateViewId());
        // The bitmap is loaded through AllSmallTool.asyncSetImageBitmap; the view is added and
        // sized by makeConstraint no matter when the image arrives.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.reset2, resetIcon);
        addView(resetIcon);
        resetIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the radio handlers, reset never stops playback.
                resetLumaKey(LumaKeyBottomView.this);
            }
        });

        resetLabel = new TextView(activity);
        resetLabel.setId(View.generateViewId());
        resetLabel.setText("重置");
        resetLabel.setTextColor(Color.WHITE);
        resetLabel.setTextSize(12);
        // Right-aligned so the text sits at the edge next to the reset icon.
        resetLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        addView(resetLabel);
        resetLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLumaKey(LumaKeyBottomView.this);
            }
        });

        thresholdLabel = new TextView(activity);
        thresholdLabel.setId(View.generateViewId());
        thresholdLabel.setText("阈值");
        thresholdLabel.setTextColor(Color.WHITE);
        thresholdLabel.setTextSize(12);
        thresholdLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(thresholdLabel);

        // Slider values are fixed here and are not read from the current layer's LumaKeyInfo; the
        // stored values change only once a slider callback fires.
        thresholdSlider = new GearSliderView(activity);
        thresholdSlider.setId(View.generateViewId());
        thresholdSlider.setMinValue(0); // [0.0, 1.0]
        thresholdSlider.setMaxValue(1);
        thresholdSlider.setStepValue(0.01f);
        // Starts at 0.5, matching the text "0.50" set on thresholdValueText below.
        thresholdSlider.setCurrentValue(0.5f);
        addView(thresholdSlider);
        thresholdSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Both the live and the end callback run the same handler, which reads
                // thresholdSlider.getCurrentValue() instead of using the value argument.
                onThresholdChanged(LumaKeyBottomView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                onThresholdChanged(LumaKeyBottomView.this);
            }
        });

        thresholdValueText = new TextView(activity);
        thresholdValueText.setId(View.generateViewId());
        thresholdValueText.setTextColor(Color.WHITE);
        thresholdValueText.setTextSize(12);
        thresholdValueText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        // Matches the slider's starting value of 0.5 until the first callback rewrites it.
        thresholdValueText.setText("0.50");
        addView(thresholdValueText);

        softnessLabel = new TextView(activity);
        softnessLabel.setId(View.generateViewId());
        softnessLabel.setText("柔化");
        softnessLabel.setTextColor(Color.WHITE);
        softnessLabel.setTextSize(12);
        softnessLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(softnessLabel);

        softnessSlider = new GearSliderView(activity);
        softnessSlider.setId(View.generateViewId());
        softnessSlider.setMinValue(0); // [0.0, 0.5]
        softnessSlider.setMaxValue(0.5f);
        softnessSlider.setStepValue(0.01f);
        // Softness starts at 0.5, which is also its maximum, so the slider begins at the far end
        // of its range.
        softnessSlider.setCurrentValue(0.5f);
        addView(softnessSlider);
        softnessSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Same pattern as the threshold slider: both callbacks call onSoftnessChanged,
                // which reads the slider itself.
                onSoftnessChanged(LumaKeyBottomView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                onSoftnessChanged(LumaKeyBottomView.this);
            }
        });

        softnessValueText = new TextView(activity);
        softnessValueText.setId(View.generateViewId());
        softnessValueText.setTextColor(Color.WHITE);
        softnessValueText.setTextSize(12);
        softnessValueText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        softnessValueText.setText("0.50");
        addView(softnessValueText);

        brightnessLabel = new TextView(activity);
        brightnessLabel.setId(View.generateViewId());
        brightnessLabel.setText("亮度");
        brightnessLabel.setTextColor(Color.WHITE);
        brightnessLabel.setTextSize(12);
        brightnessLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(brightnessLabel);

        brightnessSlider = new GearSliderView(activity);
        brightnessSlider.setId(View.generateViewId());
        // Brightness is the only slider whose minimum is above zero; it starts at 1, its minimum.
        brightnessSlider.setMinValue(1); // [1.0, 3.0]
        brightnessSlider.setMaxValue(3f);
        brightnessSlider.setStepValue(0.01f);
        brightnessSlider.setCurrentValue(1f);
        addView(brightnessSlider);
        brightnessSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Same pattern as the threshold slider: both callbacks call onBrightnessChanged.
                onBrightnessChanged(LumaKeyBottomView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                onBrightnessChanged(LumaKeyBottomView.this);
            }
        });

        brightnessValueText = new TextView(activity);
        brightnessValueText.setId(View.generateViewId());
        brightnessValueText.setTextColor(Color.WHITE);
        brightnessValueText.setTextSize(12);
        brightnessValueText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        // Matches the starting brightness of 1 formatted as "0.00".
        brightnessValueText.setText("1.00");
        addView(brightnessValueText);

        blendLabel = new TextView(activity);
        blendLabel.setId(View.generateViewId());
        blendLabel.setText("混合");
        blendLabel.setTextColor(Color.WHITE);
        blendLabel.setTextSize(12);
        blendLabel.setGravity(Gravity.CENTER);
        addView(blendLabel);
        //正常
        normalBlendRadio = new RadioButton(activity);
        normalBlendRadio.setId(View.generateViewId());
        // Normal is the only blend radio selected at start, while neither key radio is selected
        // until the user picks one.
        normalBlendRadio.setSelected(true);
        addView(normalBlendRadio);
        normalBlendRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blend clicks follow the same order as key clicks: update radios and blendMode,
                // then stop playback.
                selectNormalBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        normalBlendLabel = new TextView(activity);
        normalBlendLabel.setId(View.generateViewId());
        normalBlendLabel.setText("正常");
        normalBlendLabel.setTextColor(Color.WHITE);
        normalBlendLabel.setTextSize(12);
        normalBlendLabel.setGravity(Gravity.CENTER);
        addView(normalBlendLabel);
        normalBlendLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNormalBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });
        //叠加
        overlayBlendRadio = new RadioButton(activity);
        overlayBlendRadio.setId(View.generateViewId());
        addView(overlayBlendRadio);
        overlayBlendRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overlay handler; identical to the normal-blend handler apart from the select
                // method it calls.
                selectOverlayBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        overlayBlendLabel = new TextView(activity);
        overlayBlendLabel.setId(View.generateViewId());
        overlayBlendLabel.setText("叠加");
        overlayBlendLabel.setTextColor(Color.WHITE);
        overlayBlendLabel.setTextSize(12);
        overlayBlendLabel.setGravity(Gravity.CENTER);
        addView(overlayBlendLabel);
        overlayBlendLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOverlayBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });
        //柔光
        softLightBlendRadio = new RadioButton(activity);
        softLightBlendRadio.setId(View.generateViewId());
        addView(softLightBlendRadio);
        softLightBlendRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Soft-light handler; same order of steps as the other blend handlers.
                selectSoftLightBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        softLightBlendLabel = new TextView(activity);
        softLightBlendLabel.setId(View.generateViewId());
        softLightBlendLabel.setText("柔光");
        softLightBlendLabel.setTextColor(Color.WHITE);
        softLightBlendLabel.setTextSize(12);
        softLightBlendLabel.setGravity(Gravity.CENTER);
        addView(softLightBlendLabel);
        softLightBlendLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSoftLightBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });
        //强光
        strongLightBlendRadio = new RadioButton(activity);
        strongLightBlendRadio.setId(View.generateViewId());
        addView(strongLightBlendRadio);
        strongLightBlendRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strong-light handler; same order of steps as the other blend handlers.
                selectStrongLightBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        strongLightBlendLabel = new TextView(activity);
        strongLightBlendLabel.setId(View.generateViewId());
        strongLightBlendLabel.setText("强光");
        strongLightBlendLabel.setTextColor(Color.WHITE);
        strongLightBlendLabel.setTextSize(12);
        strongLightBlendLabel.setGravity(Gravity.CENTER);
        addView(strongLightBlendLabel);
        strongLightBlendLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStrongLightBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });
        //线性减淡
        linearBlendRadio = new RadioButton(activity);
        linearBlendRadio.setId(View.generateViewId());
        addView(linearBlendRadio);
        linearBlendRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linear handler; same order of steps as the other blend handlers.
                selectLinearBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        linearBlendLabel = new TextView(activity);
        linearBlendLabel.setId(View.generateViewId());
        linearBlendLabel.setText("线性减淡");
        linearBlendLabel.setTextColor(Color.WHITE);
        linearBlendLabel.setTextSize(12);
        linearBlendLabel.setGravity(Gravity.CENTER);
        addView(linearBlendLabel);
        linearBlendLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLinearBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });
        //滤色
        tintBlendRadio = new RadioButton(activity);
        tintBlendRadio.setId(View.generateViewId());
        addView(tintBlendRadio);
        tintBlendRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tint handler; same order of steps as the other blend handlers.
                selectTintBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        tintBlendLabel = new TextView(activity);
        tintBlendLabel.setId(View.generateViewId());
        tintBlendLabel.setText("滤色");
        tintBlendLabel.setTextColor(Color.WHITE);
        tintBlendLabel.setTextSize(12);
        tintBlendLabel.setGravity(Gravity.CENTER);
        addView(tintBlendLabel);
        tintBlendLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTintBlend(LumaKeyBottomView.this);
                EditImageActivity editImageActivity = LumaKeyBottomView.this.activity;
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
            }
        });

        divider = new View(activity);
        // Background color comes from ColorMagager.TabBackgroundColor, so it changes with that
        // shared constant.
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());

        hintLabel = new TextView(activity);
        hintLabel.setId(View.generateViewId());
        hintLabel.setText("扣黑幕或白幕");
        hintLabel.setTextColor(Color.WHITE);
        hintLabel.setTextSize(14);
        hintLabel.setGravity(Gravity.CENTER);
        addView(hintLabel);

        doneView = new DoneView(activity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        // Added after doneView, so the divider is the last child and is drawn after the others.
        addView(divider);

        // The view has not been measured yet, so getWidth() is 0 here and the width-based offsets
        // come out from 0; the pre-draw listener below redoes the layout once a real size exists.
        makeConstraint();

        // Re-layout whenever the view size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Only a size change triggers a relayout. For example, a first pass at 1080 by 930
                // differs from 0 by 0, runs makeConstraint and stores the new size; later passes
                // at the same size do nothing.
                if(lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the current draw continue; the new layout applies to later
                // passes.
                return true;
            }
        });
    }

    /**
     * Builds a fresh constraintSet on each call from the current width and measured text widths,
     * passes this view to its applyTo method, then sets the reset opacity. It is called from the
     * constructor, the pre-draw listener, key selection and reset, so any change here runs on all
     * of those paths.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        // iconWidth is shared by all eight radios; resetIcon gets its own value of 15 further
        // down.
        int iconWidth = ConstraintTool.dpToPx(13, getContext());
        int smallInterval = ConstraintTool.dpToPx(2, getContext());
        int normalInterval = ConstraintTool.dpToPx(5, getContext());
        int bigInterval = ConstraintTool.dpToPx(10, getContext());
        // Zero gap, used wherever elements sit flush against their reference.
        int minInterval = 0;
        int widthMargin = ConstraintTool.dpToPx(20, getContext());
        int normalLabelHeight = ConstraintTool.dpToPx(30, getContext());
        int dividerHeight = ConstraintTool.dpToPx(1, getContext());

        // Each label width is the Paint-measured text width in pixels, truncated to int, plus
        // smallInterval. For example, a measured 70.6 with smallInterval 6 gives 70 + 6 = 76.
        int thresholdLabelWidth = (int)(thresholdLabel.getPaint().measureText(thresholdLabel.getText().toString())) + smallInterval;
        // The value texts all get the width of the sample "1.00". Every slider shows one integer
        // digit and two decimals, from threshold 0.00 to brightness 3.00, so the sample has the
        // same number of characters as any value shown.
        int valueWidth = (int)thresholdValueText.getPaint().measureText("1.00") + smallInterval;

        int blackKeyLabelWidth = (int)(blackKeyLabel.getPaint().measureText(blackKeyLabel.getText().toString())) + smallInterval;
        int whiteKeyLabelWidth = (int)(whiteKeyLabel.getPaint().measureText(whiteKeyLabel.getText().toString())) + smallInterval;
        int resetLabelWidth = (int)(resetLabel.getPaint().measureText(resetLabel.getText().toString())) + smallInterval;

        int normalLabelWidth = (int)(normalBlendLabel.getPaint().measureText(normalBlendLabel.getText().toString())) + smallInterval;
        int overlayLabelWidth = (int)(overlayBlendLabel.getPaint().measureText(overlayBlendLabel.getText().toString())) + smallInterval;
        int softLightLabelWidth = (int)(softLightBlendLabel.getPaint().measureText(softLightBlendLabel.getText().toString())) + smallInterval;
        int strongLightLabelWidth = (int)(strongLightBlendLabel.getPaint().measureText(strongLightBlendLabel.getText().toString())) + smallInterval;
        int linearLabelWidth = (int)(linearBlendLabel.getPaint().measureText(linearBlendLabel.getText().toString())) + smallInterval;
        int tintLabelWidth = (int)(tintBlendLabel.getPaint().measureText(tintBlendLabel.getText().toString())) + smallInterval;

        //扣黑幕
        int blackKeyRadioLeft = getWidth() / 2 - (iconWidth + blackKeyLabelWidth) / 2 - widthMargin / 2;
        constraintSet.connect(blackKeyRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, blackKeyRadioLeft);
        constraintSet.constrainWidth(blackKeyRadio.getId(), iconWidth);
        constraintSet.connect(blackKeyRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, minInterval);
        constraintSet.constrainHeight(blackKeyRadio.getId(), normalLabelHeight);
        // The label references the radio with a gap of 0, so the text follows its button directly.
        constraintSet.connect(blackKeyLabel.getId(), ConstraintSet.LEFT, blackKeyRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(blackKeyLabel.getId(), blackKeyLabelWidth);
        constraintSet.centerVertically(blackKeyLabel.getId(), blackKeyRadio.getId());
        constraintSet.constrainHeight(blackKeyLabel.getId(), normalLabelHeight);
        //扣白幕
        constraintSet.connect(whiteKeyRadio.getId(), ConstraintSet.LEFT, blackKeyLabel.getId(), ConstraintSet.RIGHT, widthMargin);
        constraintSet.constrainWidth(whiteKeyRadio.getId(), iconWidth);
        constraintSet.centerVertically(whiteKeyRadio.getId(), blackKeyRadio.getId());
        constraintSet.constrainHeight(whiteKeyRadio.getId(), normalLabelHeight);
        constraintSet.connect(whiteKeyLabel.getId(), ConstraintSet.LEFT, whiteKeyRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(whiteKeyLabel.getId(), whiteKeyLabelWidth);
        constraintSet.centerVertically(whiteKeyLabel.getId(), blackKeyRadio.getId());
        constraintSet.constrainHeight(whiteKeyLabel.getId(), normalLabelHeight);
        //reset文字
        constraintSet.connect(resetLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, bigInterval);
        constraintSet.constrainWidth(resetLabel.getId(), resetLabelWidth);
        constraintSet.centerVertically(resetLabel.getId(), whiteKeyLabel.getId());
        constraintSet.constrainHeight(resetLabel.getId(), normalLabelHeight);
        //reset图标
        constraintSet.connect(resetIcon.getId(), ConstraintSet.RIGHT, resetLabel.getId(), ConstraintSet.LEFT, 0);
        constraintSet.centerVertically(resetIcon.getId(), whiteKeyLabel.getId());
        constraintSet.constrainWidth(resetIcon.getId(), ConstraintTool.dpToPx(15, getContext()));
        constraintSet.constrainHeight(resetIcon.getId(), ConstraintTool.dpToPx(15, getContext()));
        //阈值
        constraintSet.connect(thresholdLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, bigInterval);
        constraintSet.constrainWidth(thresholdLabel.getId(), thresholdLabelWidth);
        constraintSet.connect(thresholdLabel.getId(), ConstraintSet.TOP, whiteKeyLabel.getId(), ConstraintSet.BOTTOM, normalInterval);
        constraintSet.constrainHeight(thresholdLabel.getId(), normalLabelHeight);
        //阈值的滑杆
        constraintSet.connect(thresholdSlider.getId(), ConstraintSet.LEFT, thresholdLabel.getId(), ConstraintSet.RIGHT, normalInterval);
        constraintSet.connect(thresholdSlider.getId(), ConstraintSet.RIGHT, thresholdValueText.getId(), ConstraintSet.LEFT, normalInterval);
        constraintSet.centerVertically(thresholdSlider.getId(), thresholdLabel.getId());
        constraintSet.constrainHeight(thresholdSlider.getId(), normalLabelHeight);
        //具体数值
        constraintSet.connect(thresholdValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, bigInterval);
        constraintSet.constrainWidth(thresholdValueText.getId(), valueWidth);
        constraintSet.centerVertically(thresholdValueText.getId(), thresholdLabel.getId());
        constraintSet.constrainHeight(thresholdValueText.getId(), normalLabelHeight);

        //柔化
        constraintSet.connect(softnessLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, bigInterval);
        // The softness and brightness labels reuse thresholdLabelWidth rather than measuring their
        // own text.
        constraintSet.constrainWidth(softnessLabel.getId(), thresholdLabelWidth);
        constraintSet.connect(softnessLabel.getId(), ConstraintSet.TOP, thresholdLabel.getId(), ConstraintSet.BOTTOM, normalInterval);
        constraintSet.constrainHeight(softnessLabel.getId(), normalLabelHeight);
        //柔化的滑杆
        constraintSet.connect(softnessSlider.getId(), ConstraintSet.LEFT, softnessLabel.getId(), ConstraintSet.RIGHT, normalInterval);
        constraintSet.connect(softnessSlider.getId(), ConstraintSet.RIGHT, softnessValueText.getId(), ConstraintSet.LEFT, normalInterval);
        constraintSet.centerVertically(softnessSlider.getId(), softnessLabel.getId());
        constraintSet.constrainHeight(softnessSlider.getId(), normalLabelHeight);
        //柔化的具体数值
        constraintSet.connect(softnessValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, bigInterval);
        constraintSet.constrainWidth(softnessValueText.getId(), valueWidth);
        constraintSet.centerVertically(softnessValueText.getId(), softnessLabel.getId());
        constraintSet.constrainHeight(softnessValueText.getId(), normalLabelHeight);

        //亮度
        constraintSet.connect(brightnessLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, bigInterval);
        constraintSet.constrainWidth(brightnessLabel.getId(), thresholdLabelWidth);
        // The brightness row references the bottom of softnessValueText, while softness references
        // thresholdLabel; both are in the row above, so either works as the vertical reference.
        constraintSet.connect(brightnessLabel.getId(), ConstraintSet.TOP, softnessValueText.getId(), ConstraintSet.BOTTOM, normalInterval);
        constraintSet.constrainHeight(brightnessLabel.getId(), normalLabelHeight);
        //亮度的滑杆
        constraintSet.connect(brightnessSlider.getId(), ConstraintSet.LEFT, brightnessLabel.getId(), ConstraintSet.RIGHT, normalInterval);
        constraintSet.connect(brightnessSlider.getId(), ConstraintSet.RIGHT, brightnessValueText.getId(), ConstraintSet.LEFT, normalInterval);
        constraintSet.centerVertically(brightnessSlider.getId(), brightnessLabel.getId());
        constraintSet.constrainHeight(brightnessSlider.getId(), normalLabelHeight);
        //亮度的具体数值
        constraintSet.connect(brightnessValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, bigInterval);
        constraintSet.constrainWidth(brightnessValueText.getId(), valueWidth);
        constraintSet.centerVertically(brightnessValueText.getId(), brightnessLabel.getId());
        constraintSet.constrainHeight(brightnessValueText.getId(), normalLabelHeight);

        //混合
        constraintSet.connect(blendLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, minInterval);
        constraintSet.connect(blendLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, minInterval);
        constraintSet.connect(blendLabel.getId(), ConstraintSet.TOP, brightnessValueText.getId(), ConstraintSet.BOTTOM, normalInterval);
        constraintSet.constrainHeight(blendLabel.getId(), normalLabelHeight);
        //混合的各项
        int blendGap = (int)((getWidth() - 3*iconWidth - normalLabelWidth - overlayLabelWidth - softLightLabelWidth )/4);
        constraintSet.connect(normalBlendRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, blendGap);
        constraintSet.constrainWidth(normalBlendRadio.getId(), iconWidth);
        constraintSet.connect(normalBlendRadio.getId(), ConstraintSet.TOP, blendLabel.getId(), ConstraintSet.BOTTOM, normalInterval);
        constraintSet.constrainHeight(normalBlendRadio.getId(), normalLabelHeight);
        constraintSet.connect(normalBlendLabel.getId(), ConstraintSet.LEFT, normalBlendRadio.getId(), ConstraintSet.RIGHT, minInterval);
        constraintSet.constrainWidth(normalBlendLabel.getId(), normalLabelWidth);
        constraintSet.centerVertically(normalBlendLabel.getId(), normalBlendRadio.getId());
        constraintSet.constrainHeight(normalBlendLabel.getId(), normalLabelHeight);
        //叠加
        constraintSet.connect(overlayBlendRadio.getId(), ConstraintSet.LEFT, normalBlendLabel.getId(), ConstraintSet.RIGHT, blendGap);
        constraintSet.constrainWidth(overlayBlendRadio.getId(), iconWidth);
        constraintSet.centerVertically(overlayBlendRadio.getId(), normalBlendRadio.getId());
        constraintSet.constrainHeight(overlayBlendRadio.getId(), normalLabelHeight);
        constraintSet.connect(overlayBlendLabel.getId(), ConstraintSet.LEFT, overlayBlendRadio.getId(), ConstraintSet.RIGHT, minInterval);
        constraintSet.constrainWidth(overlayBlendLabel.getId(), overlayLabelWidth);
        constraintSet.centerVertically(overlayBlendLabel.getId(), normalBlendRadio.getId());
        constraintSet.constrainHeight(overlayBlendLabel.getId(), normalLabelHeight);
        //柔光
        constraintSet.connect(softLightBlendRadio.getId(), ConstraintSet.LEFT, overlayBlendLabel.getId(), ConstraintSet.RIGHT, blendGap);
        constraintSet.constrainWidth(softLightBlendRadio.getId(), iconWidth);
        constraintSet.centerVertically(softLightBlendRadio.getId(), normalBlendRadio.getId());
        constraintSet.constrainHeight(softLightBlendRadio.getId(), normalLabelHeight);
        constraintSet.connect(softLightBlendLabel.getId(), ConstraintSet.LEFT, softLightBlendRadio.getId(), ConstraintSet.RIGHT, minInterval);
        constraintSet.constrainWidth(softLightBlendLabel.getId(), softLightLabelWidth);
        constraintSet.centerVertically(softLightBlendLabel.getId(), normalBlendRadio.getId());
        constraintSet.constrainHeight(softLightBlendLabel.getId(), normalLabelHeight);
        //强光
        constraintSet.connect(strongLightBlendRadio.getId(), ConstraintSet.LEFT, normalBlendRadio.getId(), ConstraintSet.LEFT, minInterval);
        constraintSet.constrainWidth(strongLightBlendRadio.getId(), iconWidth);
        constraintSet.connect(strongLightBlendRadio.getId(), ConstraintSet.TOP, normalBlendRadio.getId(), ConstraintSet.BOTTOM, normalInterval);
        constraintSet.constrainHeight(strongLightBlendRadio.getId(), normalLabelHeight);
        constraintSet.connect(strongLightBlendLabel.getId(), ConstraintSet.LEFT, strongLightBlendRadio.getId(), ConstraintSet.RIGHT, minInterval);
        constraintSet.constrainWidth(strongLightBlendLabel.getId(), strongLightLabelWidth);
        constraintSet.centerVertically(strongLightBlendLabel.getId(), strongLightBlendRadio.getId());
        constraintSet.constrainHeight(strongLightBlendLabel.getId(), normalLabelHeight);
        //线性减淡
        constraintSet.connect(linearBlendRadio.getId(), ConstraintSet.LEFT, overlayBlendRadio.getId(), ConstraintSet.LEFT, minInterval);
        constraintSet.constrainWidth(linearBlendRadio.getId(), iconWidth);
        constraintSet.centerVertically(linearBlendRadio.getId(), strongLightBlendRadio.getId());
        constraintSet.constrainHeight(linearBlendRadio.getId(), normalLabelHeight);
        constraintSet.connect(linearBlendLabel.getId(), ConstraintSet.LEFT, linearBlendRadio.getId(), ConstraintSet.RIGHT, minInterval);
        constraintSet.constrainWidth(linearBlendLabel.getId(), linearLabelWidth);
        constraintSet.centerVertically(linearBlendLabel.getId(), strongLightBlendRadio.getId());
        constraintSet.constrainHeight(linearBlendLabel.getId(), normalLabelHeight);
        //滤色
        constraintSet.connect(tintBlendRadio.getId(), ConstraintSet.LEFT, softLightBlendRadio.getId(), ConstraintSet.LEFT, minInterval);
        constraintSet.constrainWidth(tintBlendRadio.getId(), iconWidth);
        constraintSet.centerVertically(tintBlendRadio.getId(), strongLightBlendRadio.getId());
        constraintSet.constrainHeight(tintBlendRadio.getId(), normalLabelHeight);
        constraintSet.connect(tintBlendLabel.getId(), ConstraintSet.LEFT, tintBlendRadio.getId(), ConstraintSet.RIGHT, minInterval);
        constraintSet.constrainWidth(tintBlendLabel.getId(), tintLabelWidth);
        constraintSet.centerVertically(tintBlendLabel.getId(), strongLightBlendRadio.getId());
        constraintSet.constrainHeight(tintBlendLabel.getId(), normalLabelHeight);

        //横线
        constraintSet.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, minInterval);
        constraintSet.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, minInterval);
        constraintSet.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(divider.getId(), dividerHeight);

        //确定
        constraintSet.connect(hintLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, bigInterval);
        constraintSet.connect(hintLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, bigInterval);
        constraintSet.connect(hintLabel.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, minInterval);
        constraintSet.constrainHeight(hintLabel.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, bigInterval);
        constraintSet.connect(doneView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, minInterval);
        constraintSet.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40,getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);

        // Unlike the click handlers, this accepts a missing current layer and then shows the reset
        // controls dimmed. It still expects lumaKeyInfo to be non-null whenever a layer exists.
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if(layerInfo != null && layerInfo.lumaKeyInfo.isLumaKey){
            // Full opacity only while keying is on; 0.4 otherwise. This opacity is the only place
            // the panel shows that keying is off.
            resetIcon.setAlpha(1.0f);
            resetLabel.setAlpha(1.0f);
        }else{
            resetIcon.setAlpha(0.4f);
            resetLabel.setAlpha(0.4f);
        }
    }

    /**
     * Makes the two key radios mutually exclusive, turns keying on in black mode and re-renders.
     * It needs a current layer, because the result of getCurrentLayerInfo() is used without a null
     * check.
     */
    public static void selectBlackKey(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.blackKeyRadio.setSelected(true);
        lumaKeyBottomView.whiteKeyRadio.setSelected(false);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.isLumaKey = true;
        lumaKeyInfo.isBlackKey = true;

        // The same LumaKeyInfo object stored on the layer is passed to the renderer, so the layer
        // already holds the new flags before rendering.
        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
        // Reruns the whole layout, which raises the reset controls to full opacity because
        // isLumaKey is now true.
        lumaKeyBottomView.makeConstraint();
    }

    /**
     * Mirror of selectBlackKey with isBlackKey false; it also turns isLumaKey on and reruns
     * makeConstraint.
     */
    public static void selectWhiteKey(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.blackKeyRadio.setSelected(false);
        lumaKeyBottomView.whiteKeyRadio.setSelected(true);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.isLumaKey = true;
        lumaKeyInfo.isBlackKey = false;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
        lumaKeyBottomView.makeConstraint();
    }

    /**
     * Sets blendMode to 0 and clears the other five radios. It leaves isLumaKey alone, so picking
     * a blend while keying is off only stores the mode. It does not call makeConstraint, because
     * blend choice does not affect the reset opacity.
     */
    public static void selectNormalBlend(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.normalBlendRadio.setSelected(true);
        lumaKeyBottomView.overlayBlendRadio.setSelected(false);
        lumaKeyBottomView.softLightBlendRadio.setSelected(false);
        lumaKeyBottomView.strongLightBlendRadio.setSelected(false);
        lumaKeyBottomView.linearBlendRadio.setSelected(false);
        lumaKeyBottomView.tintBlendRadio.setSelected(false);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.blendMode = 0;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
    }

    /**
     * Overlay stores blendMode 1; otherwise identical to selectNormalBlend.
     */
    public static void selectOverlayBlend(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.normalBlendRadio.setSelected(false);
        lumaKeyBottomView.overlayBlendRadio.setSelected(true);
        lumaKeyBottomView.softLightBlendRadio.setSelected(false);
        lumaKeyBottomView.strongLightBlendRadio.setSelected(false);
        lumaKeyBottomView.linearBlendRadio.setSelected(false);
        lumaKeyBottomView.tintBlendRadio.setSelected(false);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.blendMode = 1;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
    }

    /**
     * Soft light stores blendMode 2; otherwise identical to selectNormalBlend.
     */
    public static void selectSoftLightBlend(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.normalBlendRadio.setSelected(false);
        lumaKeyBottomView.overlayBlendRadio.setSelected(false);
        lumaKeyBottomView.softLightBlendRadio.setSelected(true);
        lumaKeyBottomView.strongLightBlendRadio.setSelected(false);
        lumaKeyBottomView.linearBlendRadio.setSelected(false);
        lumaKeyBottomView.tintBlendRadio.setSelected(false);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.blendMode = 2;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
    }

    /**
     * Strong light stores blendMode 3; otherwise identical to selectNormalBlend.
     */
    public static void selectStrongLightBlend(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.normalBlendRadio.setSelected(false);
        lumaKeyBottomView.overlayBlendRadio.setSelected(false);
        lumaKeyBottomView.softLightBlendRadio.setSelected(false);
        lumaKeyBottomView.strongLightBlendRadio.setSelected(true);
        lumaKeyBottomView.linearBlendRadio.setSelected(false);
        lumaKeyBottomView.tintBlendRadio.setSelected(false);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.blendMode = 3;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
    }

    /**
     * Linear stores blendMode 4; otherwise identical to selectNormalBlend.
     */
    public static void selectLinearBlend(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.normalBlendRadio.setSelected(false);
        lumaKeyBottomView.overlayBlendRadio.setSelected(false);
        lumaKeyBottomView.softLightBlendRadio.setSelected(false);
        lumaKeyBottomView.strongLightBlendRadio.setSelected(false);
        lumaKeyBottomView.linearBlendRadio.setSelected(true);
        lumaKeyBottomView.tintBlendRadio.setSelected(false);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.blendMode = 4;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
    }

    /**
     * Tint stores blendMode 5; otherwise identical to selectNormalBlend. The numbers 0 to 5 follow
     * the radio order set up in the constructor.
     */
    public static void selectTintBlend(LumaKeyBottomView lumaKeyBottomView){
        lumaKeyBottomView.normalBlendRadio.setSelected(false);
        lumaKeyBottomView.overlayBlendRadio.setSelected(false);
        lumaKeyBottomView.softLightBlendRadio.setSelected(false);
        lumaKeyBottomView.strongLightBlendRadio.setSelected(false);
        lumaKeyBottomView.linearBlendRadio.setSelected(false);
        lumaKeyBottomView.tintBlendRadio.setSelected(true);

        LumaKeyInfo lumaKeyInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lumaKeyInfo;
        lumaKeyInfo.blendMode = 5;

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(lumaKeyInfo, 0);
    }

    /**
     * Copies the slider's current value into the layer's threshold, shows it in the value text and
     * re-renders. It runs on every drag step and again when the drag ends, and it does not change
     * isLumaKey.
     */
    public static void onThresholdChanged(LumaKeyBottomView lumaKeyBottomView){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = lumaKeyBottomView.thresholdSlider.getCurrentValue();

        layerInfo.lumaKeyInfo.threshold = value;

        // The pattern "0.00" always gives at least one integer digit and exactly two decimals; for
        // example 0.5 becomes "0.50" and 0 becomes "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        lumaKeyBottomView.thresholdValueText.setText(decimalFormat.format(value));


        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(layerInfo.lumaKeyInfo, 0);

    }

    /**
     * Same steps as onThresholdChanged, for softness, whose slider range is 0 to 0.5.
     */
    public static void onSoftnessChanged(LumaKeyBottomView lumaKeyBottomView){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = lumaKeyBottomView.softnessSlider.getCurrentValue();

        layerInfo.lumaKeyInfo.softness = value;

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        lumaKeyBottomView.softnessValueText.setText(decimalFormat.format(value));


        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(layerInfo.lumaKeyInfo, 0);

    }

    /**
     * Same steps as onThresholdChanged, for brightness; at its maximum 3 the text reads "3.00",
     * the same length as the "1.00" sample in makeConstraint.
     */
    public static void onBrightnessChanged(LumaKeyBottomView lumaKeyBottomView){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = lumaKeyBottomView.brightnessSlider.getCurrentValue();

        layerInfo.lumaKeyInfo.brightness = value;

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        lumaKeyBottomView.brightnessValueText.setText(decimalFormat.format(value));


        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(layerInfo.lumaKeyInfo, 0);

    }

    /**
     * Turns keying off and clears both key radios. Threshold, softness, brightness, blendMode and
     * isBlackKey keep their stored values, and the sliders and blend radios stay as they are.
     */
    public static void resetLumaKey(LumaKeyBottomView lumaKeyBottomView){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        layerInfo.lumaKeyInfo.isLumaKey = false;

        lumaKeyBottomView.blackKeyRadio.setSelected(false);
        lumaKeyBottomView.whiteKeyRadio.setSelected(false);

        lumaKeyBottomView.activity.mTordeRixView.setLumaKeyInfo(layerInfo.lumaKeyInfo, 0);
        // Reruns the layout, which drops the reset controls to 0.4 opacity now that isLumaKey is
        // false.
        lumaKeyBottomView.makeConstraint();
    }

}
