/*
 * Builds a panel with a button that starts the picking activity for a result, plus three labelled
 * slider rows for the current layer's corner radius, feather and opacity. Moving a slider hides
 * the planar tracking view, writes the value into the current layer's style info, shows it rounded
 * to two decimals, and sends all three style values to the TordeRix view. When the end callback
 * fires, the tracking view becomes visible again. makeConstraint builds the layout in the
 * constructor and rebuilds it from a pre-draw listener whenever the view's size changes.
 */
package com.torderix.demo.EditImage.PlanarTracking;

import android.content.Intent;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.LayerStyleInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.R;
import com.torderix.sdk.FPTordeRixView;

import java.text.DecimalFormat;

public class PlanarReplaceView extends ConstraintLayout {
    /**
     * Set once in the constructor; the listeners use it to start the picking activity and to reach
     * the tracking view and tordeRixView.
     */
    public EditImageActivity editActivity = null;

    public PlanarReplaceView(EditImageActivity editImageActivity) {
        super(editImageActivity);

        editActivity = editImageActivity;

        replaceButton = new RoundBackgroundTextView(editActivity);
        replaceButton.setId(generateViewId());
        replaceButton.mMsgTextView.setTextColor(0xFFFFFFFF);
        replaceButton.mMsgTextView.setTextSize(12);
        replaceButton.mMsgTextView.setGravity(Gravity.CENTER);
        replaceButton.mMsgTextView.setText("替换");
        replaceButton.setBorderColor(0xFFFFFFFF);

        addView(replaceButton);

        replaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back to the activity's onActivityResult with request code 901,
                // which keeps it apart from the apply bar's 801.
                editActivity.startActivityForResult(new Intent(editActivity, PickingImageActivity.class), 901);
                editActivity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        radiusLabel = new TextView(editActivity);
        radiusLabel.setId(generateViewId());
        radiusLabel.setText("圆角半径");
        radiusLabel.setTextColor(0xFFFFFFFF);
        radiusLabel.setTextSize(12);
        radiusLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(radiusLabel);

        // Radius and feather both run from 0 to 0.5 and start at 0, which matches the "0.00" their
        // value labels start with. Opacity runs from 0 to 1 and starts at 1, which matches "1.00".
        // If a start value changes, the matching initial text must change too.
        radiusSlider = new SliderView(editActivity);
        radiusSlider.setId(generateViewId());
        radiusSlider.setMinValue(0);
        radiusSlider.setMaxValue(0.5f);
        radiusSlider.setCurrentValue(0);
        addView(radiusSlider);

        // Both callbacks apply the new value. valueChanged also sets the tracking view's alpha to
        // 0 and valueChangedEnd sets it back to 1, so the tracking overlay stays hidden from the
        // first change until the end callback.
        radiusSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                editActivity.planarTrackingViewsManager.trackingView.setAlpha(0f);
                updateRadius();
            }

            @Override
            public void valueChangedEnd(float newValue) {
                editActivity.planarTrackingViewsManager.trackingView.setAlpha(1f);
                updateRadius();
            }
        });

        radiusValue = new TextView(editActivity);
        radiusValue.setId(generateViewId());
        radiusValue.setTextColor(0xFFFFFFFF);
        radiusValue.setTextSize(12);
        radiusValue.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        radiusValue.setText("0.00");
        addView(radiusValue);

        featherLabel = new TextView(editActivity);
        featherLabel.setId(generateViewId());
        featherLabel.setText("羽化");
        featherLabel.setTextColor(0xFFFFFFFF);
        featherLabel.setTextSize(12);
        featherLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(featherLabel);

        featherSlider = new SliderView(editActivity);
        featherSlider.setId(generateViewId());
        featherSlider.setMinValue(0);
        featherSlider.setMaxValue(0.5f);
        featherSlider.setCurrentValue(0);
        addView(featherSlider);

        // Same pattern as the radius slider, except that it writes the feather value.
        featherSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                editActivity.planarTrackingViewsManager.trackingView.setAlpha(0f);
                updateFeather();
            }

            @Override
            public void valueChangedEnd(float newValue) {
                editActivity.planarTrackingViewsManager.trackingView.setAlpha(1f);
                updateFeather();
            }
        });

        featherValue = new TextView(editActivity);
        featherValue.setId(generateViewId());
        featherValue.setTextColor(0xFFFFFFFF);
        featherValue.setTextSize(12);
        featherValue.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        featherValue.setText("0.00");
        addView(featherValue);

        opacityLabel = new TextView(editActivity);
        opacityLabel.setId(generateViewId());
        opacityLabel.setText("不透明度");
        opacityLabel.setTextColor(0xFFFFFFFF);
        opacityLabel.setTextSize(12);
        opacityLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        addView(opacityLabel);

        opacitySlider = new SliderView(editActivity);
        opacitySlider.setId(generateViewId());
        opacitySlider.setMinValue(0);
        opacitySlider.setMaxValue(1);
        opacitySlider.setCurrentValue(1);
        addView(opacitySlider);

        // Same pattern again for opacity. Because the tracking view's alpha is shared, whichever
        // slider fires last decides whether the overlay is visible.
        opacitySlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                editActivity.planarTrackingViewsManager.trackingView.setAlpha(0f);
                updateOpacity();
            }

            @Override
            public void valueChangedEnd(float newValue) {
                editActivity.planarTrackingViewsManager.trackingView.setAlpha(1f);
                updateOpacity();
            }
        });

        opacityValue = new TextView(editActivity);
        opacityValue.setId(generateViewId());
        opacityValue.setTextColor(0xFFFFFFFF);
        opacityValue.setTextSize(12);
        opacityValue.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        // Matches the opacity slider's start value of 1.
        opacityValue.setText("1.00");
        addView(opacityValue);

        makeConstraint();

        // Same size-change guard as the apply bar. Because lastWidth and lastHeight start at 0,
        // the first pre-draw with a real size rebuilds the layout, and later frames skip the
        // rebuild until the size changes.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = getWidth();
                int h = getHeight();

                if ((lastWidth != w) || (lastHeight != h)) {
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }

                return true;
            }
        });
    }

    /**
     * Measures each text with its own paint, so the widths follow the current text size. The
     * button gets its text width plus 40dp. Every label column gets the radius label's text width
     * plus 2dp, and every value column gets the width of the sample "1.00" plus 2dp. All three
     * rows therefore use the same label and value widths.
     */
    public void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        TextPaint replaceButtonTextPaint = replaceButton.mMsgTextView.getPaint();
        int replaceButtonTextWidth = (int) replaceButtonTextPaint.measureText(replaceButton.mMsgTextView.getText().toString());
        int replaceButtonW = replaceButtonTextWidth + ConstraintTool.dpToPx(40, getContext());

        set.centerHorizontally(replaceButton.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(replaceButton.getId(), replaceButtonW);
        set.connect(replaceButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(replaceButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        TextPaint radiusLabelTextPaint = radiusLabel.getPaint();
        String radiusLabelString = radiusLabel.getText().toString();
        int radiusLabelTextWidth = (int) radiusLabelTextPaint.measureText(radiusLabelString);
        int radiusLabelW = radiusLabelTextWidth + ConstraintTool.dpToPx(2, getContext());

        // A fixed sample is used instead of the current text, so the value column does not change
        // width while a slider moves. Every value the sliders can produce, from "0.00" to "1.00",
        // has the same four characters.
        String radiusValueString = "1.00";
        int radiusValueW = (int) radiusValue.getPaint().measureText(radiusValueString) + ConstraintTool.dpToPx(2, getContext());

        set.connect(radiusLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(radiusLabel.getId(), radiusLabelW);
        set.connect(radiusLabel.getId(), ConstraintSet.TOP, replaceButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(radiusLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(radiusSlider.getId(), ConstraintSet.LEFT, radiusLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(radiusSlider.getId(), ConstraintSet.RIGHT, radiusValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(radiusSlider.getId(), radiusLabel.getId());
        set.constrainHeight(radiusSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(radiusValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(radiusValue.getId(), radiusValueW);
        set.centerVertically(radiusValue.getId(), radiusLabel.getId());
        set.constrainHeight(radiusValue.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(featherLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // The feather and opacity labels reuse radiusLabelW instead of measuring their own text.
        set.constrainWidth(featherLabel.getId(), radiusLabelW);
        set.connect(featherLabel.getId(), ConstraintSet.TOP, radiusLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(featherLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(featherSlider.getId(), ConstraintSet.LEFT, featherLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(featherSlider.getId(), ConstraintSet.RIGHT, featherValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(featherSlider.getId(), featherLabel.getId());
        set.constrainHeight(featherSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(featherValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(featherValue.getId(), radiusValueW);
        set.centerVertically(featherValue.getId(), featherLabel.getId());
        set.constrainHeight(featherValue.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(opacityLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(opacityLabel.getId(), radiusLabelW);
        set.connect(opacityLabel.getId(), ConstraintSet.TOP, featherLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(opacityLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(opacitySlider.getId(), ConstraintSet.LEFT, opacityLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(opacitySlider.getId(), ConstraintSet.RIGHT, opacityValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(opacitySlider.getId(), opacityLabel.getId());
        set.constrainHeight(opacitySlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(opacityValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(opacityValue.getId(), radiusValueW);
        set.centerVertically(opacityValue.getId(), opacityLabel.getId());
        set.constrainHeight(opacityValue.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Writes the slider value into the current layer's style, so the layer model keeps it as well
     * as the rendered image. The text uses the DecimalFormat pattern "0.00": 0.256 shows as
     * "0.26", and 0 shows as "0.00" rather than "0". All three style values go to
     * setLayerStyleInfo together, so the feather and opacity already on the layer are sent again
     * unchanged, and the last argument is always 0 here.
     */
    public void updateRadius() {
        // The layer is looked up on every call, so the slider writes to whichever layer is current
        // at that moment, not the one that was current when the panel was built.
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        layerInfo.styleInfo.cornerRadius = radiusSlider.getCurrentValue();

        String str = "0.00";
        DecimalFormat df = new DecimalFormat(str);
        str = df.format(layerInfo.styleInfo.cornerRadius);
        radiusValue.setText(str);

        FPTordeRixView tordeRixView = editActivity.mTordeRixView;
        LayerStyleInfo styleInfo = layerInfo.styleInfo;
        tordeRixView.setLayerStyleInfo(styleInfo.cornerRadius, styleInfo.feather, styleInfo.opacity, 0);
    }

    /**
     * Same steps as updateRadius, applied to feather. Because every update sends all three stored
     * values, the order in which the sliders are moved does not change the final style.
     */
    public void updateFeather() {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        layerInfo.styleInfo.feather = featherSlider.getCurrentValue();

        String str = "0.00";
        DecimalFormat df = new DecimalFormat(str);
        str = df.format(layerInfo.styleInfo.feather);
        featherValue.setText(str);

        FPTordeRixView tordeRixView = editActivity.mTordeRixView;
        LayerStyleInfo styleInfo = layerInfo.styleInfo;
        tordeRixView.setLayerStyleInfo(styleInfo.cornerRadius, styleInfo.feather, styleInfo.opacity, 0);
    }

    /**
     * Same steps for opacity; a slider value of 0.5 is stored as 0.5 and shown as "0.50".
     */
    public void updateOpacity() {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        layerInfo.styleInfo.opacity = opacitySlider.getCurrentValue();

        String str = "0.00";
        DecimalFormat df = new DecimalFormat(str);
        str = df.format(layerInfo.styleInfo.opacity);
        opacityValue.setText(str);

        FPTordeRixView tordeRixView = editActivity.mTordeRixView;
        LayerStyleInfo styleInfo = layerInfo.styleInfo;
        tordeRixView.setLayerStyleInfo(styleInfo.cornerRadius, styleInfo.feather, styleInfo.opacity, 0);
    }

    public RoundBackgroundTextView replaceButton;

    public TextView radiusLabel;
    public SliderView radiusSlider;
    public TextView radiusValue;

    public TextView featherLabel;
    public SliderView featherSlider;
    public TextView featherValue;

    public TextView opacityLabel;
    public SliderView opacitySlider;
    public TextView opacityValue;

    /**
     * Last size recorded by the pre-draw listener; it only changes after makeConstraint has run
     * for the new size.
     */
    public int lastWidth = 0, lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
};
