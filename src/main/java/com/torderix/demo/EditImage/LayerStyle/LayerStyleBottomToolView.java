/*
 * Builds the layer-style panel: three rows, each with a label, a slider and a value, for corner
 * radius, feather and opacity, and below them a divider, a title and a done button. Each slider
 * change calls an update method. That method writes the value into the current layer's style,
 * refreshes the number text and sends all three values to the activity's photo view. Layout comes
 * from `makeConstraint`, which runs once in the constructor and again from a pre-draw listener
 * whenever the view's size changes.
 */
package com.torderix.demo.EditImage.LayerStyle;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class LayerStyleBottomToolView extends ConstraintLayout {

    public EditImageActivity activity = null;

    public DoneView doneButton;

    public TextView radiusLabel;

    public TextView radiusValue;

    public SliderView radiusSlider;

    public TextView blurLabel;

    public TextView blurValue;

    public SliderView blurSlider;

    public TextView opacityLabel;

    public TextView opacityValue;

    public SliderView opacitySlider;

    public View divider;

    public TextView titleLabel;

    /**
     * Consumes every touch so that gestures on the panel never reach views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Size recorded at the last layout pass; the pre-draw listener compares it with the current
     * size to decide whether to rebuild constraints.
     */
    public int lastWidth = 0;

    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Creates and adds every child before `makeConstraint` runs, because the constraint set refers
     * to the children by their generated ids.
     */
    public LayerStyleBottomToolView(EditImageActivity activity) {
        super(activity);

        this.activity = activity;

        radiusLabel = new TextView(activity);
        radiusLabel.setId(View.generateViewId());
        radiusLabel.setText("圆角半径");
        radiusLabel.setTextColor(Color.WHITE);
        radiusLabel.setTextSize(12);
        radiusLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(radiusLabel);

        // The radius range is 0 to 0.5, starting at 0, which matches the initial "0.00" text of
        // `radiusValue`.
        radiusSlider = new SliderView(activity);
        radiusSlider.setId(View.generateViewId());
        radiusSlider.setMinValue(0);
        radiusSlider.setMaxValue(0.5f);
        radiusSlider.setCurrentValue(0);
        addView(radiusSlider);
        // Both the live and the end callbacks do the same update, so the layer changes
        // continuously while dragging and once more on release.
        radiusSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                updateRadius();
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                updateRadius();
            }
        });

        radiusValue = new TextView(activity);
        radiusValue.setId(View.generateViewId());
        radiusValue.setTextColor(Color.WHITE);
        radiusValue.setTextSize(12);
        radiusValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        radiusValue.setText("0.00");
        addView(radiusValue);

        blurLabel = new TextView(activity);
        blurLabel.setId(View.generateViewId());
        blurLabel.setText("羽化");
        blurLabel.setTextColor(Color.WHITE);
        blurLabel.setTextSize(12);
        blurLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(blurLabel);

        // The feather slider also ranges from 0 to 0.5 and starts at 0.
        blurSlider = new SliderView(activity);
        blurSlider.setId(View.generateViewId());
        blurSlider.setMinValue(0);
        blurSlider.setMaxValue(0.5f);
        blurSlider.setCurrentValue(0);
        addView(blurSlider);
        blurSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                updateBlur();
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                updateBlur();
            }
        });

        blurValue = new TextView(activity);
        blurValue.setId(View.generateViewId());
        blurValue.setTextColor(Color.WHITE);
        blurValue.setTextSize(12);
        blurValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        blurValue.setText("0.00");
        addView(blurValue);

        opacityLabel = new TextView(activity);
        opacityLabel.setId(View.generateViewId());
        opacityLabel.setText("不透明度");
        opacityLabel.setTextColor(Color.WHITE);
        opacityLabel.setTextSize(12);
        opacityLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(opacityLabel);

        // Opacity ranges from 0 to 1 and starts fully opaque, matching the "1.00" text below.
        opacitySlider = new SliderView(activity);
        opacitySlider.setId(View.generateViewId());
        opacitySlider.setMinValue(0);
        opacitySlider.setMaxValue(1.0f);
        opacitySlider.setCurrentValue(1);
        addView(opacitySlider);
        opacitySlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                updateOpacity();
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                updateOpacity();
            }
        });

        opacityValue = new TextView(activity);
        opacityValue.setId(View.generateViewId());
        opacityValue.setTextColor(Color.WHITE);
        opacityValue.setTextSize(12);
        opacityValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        opacityValue.setText("1.00");
        addView(opacityValue);

        // The divider is created here but added after the done button, so it is the last child in
        // drawing order.
        divider = new View(activity);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());

        titleLabel = new TextView(activity);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("图层样式");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(14);
        titleLabel.setGravity(Gravity.CENTER);
        addView(titleLabel);

        doneButton = new DoneView(activity);
        doneButton.setId(View.generateViewId());
        addView(doneButton);

        addView(divider);

        // Gives the initial layout; at this point the width and height may still be 0, and the
        // listener below handles later sizes.
        makeConstraint();

        // Rebuilds constraints only when the size differs from the last recorded one, so ordinary
        // redraws cost only a comparison. Returning true lets the draw proceed.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = getWidth();
                int h = getHeight();
                if( lastWidth != w || lastHeight != h ) {
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }
                return true;
            }
        };

        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Returns a constant that callers can use as the panel height; it does not depend on measured
     * content.
     */
    public int height() {
        return 170;
    }

    /**
     * Lays out the three slider rows stacked from the top. Each row is 30dp high with 5dp gaps,
     * and each slider stretches between its label and its value. A 1dp divider is pinned 65dp
     * above the bottom, with the title and the done button hanging below it.
     */
    public void makeConstraint() {

        ConstraintSet set = new ConstraintSet();

        // all labels share the width of the radius label, all values the width of "1.00"
        TextPaint paint = radiusLabel.getPaint();
        // Every label gets the measured width of the radius label's text plus 2dp, which keeps the
        // three sliders' left edges aligned.
        int width = (int) paint.measureText(radiusLabel.getText().toString());
        width = width + ConstraintTool.dpToPx(2, this.getContext());

        TextPaint valuePaint = radiusValue.getPaint();
        // Value columns are sized to "1.00" plus 2dp; every formatted value has the same "0.00"
        // shape because all slider maxima are at most 1.
        int valueWidth = (int) valuePaint.measureText("1.00");
        valueWidth = valueWidth + ConstraintTool.dpToPx(2, this.getContext());

        set.connect(radiusLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(radiusLabel.getId(), width);
        set.connect(radiusLabel.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        set.constrainHeight(radiusLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        set.connect(radiusSlider.getId(),
                ConstraintSet.LEFT, radiusLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        set.connect(radiusSlider.getId(),
                ConstraintSet.RIGHT, radiusValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        // Centres the slider and value on their row's label, so only the label needs a top
        // constraint.
        set.centerVertically(radiusSlider.getId(), radiusLabel.getId());
        set.constrainHeight(radiusSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        set.connect(radiusValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(radiusValue.getId(), valueWidth);
        set.centerVertically(radiusValue.getId(), radiusLabel.getId());
        set.constrainHeight(radiusValue.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // The feather row hangs 5dp below the radius label, and the opacity row in turn hangs 5dp
        // below the feather label.
        set.connect(blurLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(blurLabel.getId(), width);
        set.connect(blurLabel.getId(),
                ConstraintSet.TOP, radiusLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(blurLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(blurSlider.getId(),
                ConstraintSet.LEFT, blurLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(blurSlider.getId(),
                ConstraintSet.RIGHT, blurValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(blurSlider.getId(), blurLabel.getId());
        set.constrainHeight(blurSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(blurValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(blurValue.getId(), valueWidth);
        set.centerVertically(blurValue.getId(), blurLabel.getId());
        set.constrainHeight(blurValue.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(opacityLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(opacityLabel.getId(), width);
        set.connect(opacityLabel.getId(),
                ConstraintSet.TOP, blurLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        set.constrainHeight(opacityLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        set.connect(opacitySlider.getId(),
                ConstraintSet.LEFT, opacityLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        set.connect(opacitySlider.getId(),
                ConstraintSet.RIGHT, opacityValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        set.centerVertically(opacitySlider.getId(), opacityLabel.getId());
        set.constrainHeight(opacitySlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        set.connect(opacityValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(opacityValue.getId(), valueWidth);
        set.centerVertically(opacityValue.getId(), opacityLabel.getId());
        set.constrainHeight(opacityValue.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // Spans the full width with zero side margins; its bottom offset fixes where the title and
        // done button begin.
        set.connect(divider.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(divider.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(divider.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this.getContext()));
        set.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1, this.getContext()));

        // The title spans the width inside 10dp margins and centres its text, while the 40dp done
        // button sits at the right edge on the same band.
        set.connect(titleLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(titleLabel.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(titleLabel.getId(),
                ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.connect(doneButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(doneButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(doneButton.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        set.constrainHeight(doneButton.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // `applyTo` writes the constraints into the children's layout params; the layout's stored
        // constraint set is then cleared.
        set.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Reads the slider, stores the value in the current layer's `styleInfo`, and shows it to two
     * decimals; for example, 0.456 is shown as "0.46". It then passes all three style values, plus
     * 0, to the photo view, so the other two values are resent unchanged.
     */
    public void updateOpacity() {
        LayerInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        info.styleInfo.opacity = opacitySlider.getCurrentValue();
        String str = new DecimalFormat("0.00").format(info.styleInfo.opacity);
        opacityValue.setText(str);
        activity.mTordeRixView.setLayerStyleInfo(
                info.styleInfo.cornerRadius,
                info.styleInfo.feather,
                info.styleInfo.opacity,
                0
        );
    }

    /**
     * Follows the same path as `updateOpacity`, but the radius slider writes `cornerRadius`.
     */
    public void updateRadius() {
        LayerInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        info.styleInfo.cornerRadius = radiusSlider.getCurrentValue();
        String str = new DecimalFormat("0.00").format(info.styleInfo.cornerRadius);
        radiusValue.setText(str);
        activity.mTordeRixView.setLayerStyleInfo(
                info.styleInfo.cornerRadius,
                info.styleInfo.feather,
                info.styleInfo.opacity,
                0
        );
    }

    /**
     * Follows the same path again: the blur slider's value is stored as `feather`.
     */
    public void updateBlur() {
        LayerInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        info.styleInfo.feather = blurSlider.getCurrentValue();
        String str = new DecimalFormat("0.00").format(info.styleInfo.feather);
        blurValue.setText(str);
        activity.mTordeRixView.setLayerStyleInfo(
                info.styleInfo.cornerRadius,
                info.styleInfo.feather,
                info.styleInfo.opacity,
                0
        );
    }
}
