/*
 * Builds a rotation panel in code: a coarse and a fine GearSliderView, each after a white label,
 * and one shared right-aligned value text starting at "0.0". Both sliders span -360 to 360 and
 * start at 0; the coarse steps by 1 and the fine by 0.1. makeConstraint measures label and value
 * widths and passes them, with the views' ids and dp spacings, to a ConstraintSet, then calls
 * applyTo(this). The constructor calls it once after adding all five views, and a pre-draw listener
 * calls it again whenever the page's size changes.
 */
package com.torderix.demo.EditImage.LayerMask;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.GearSliderView;

public class RotationPage extends ConstraintLayout {

    public GearSliderView coarseSlider = null;
    public TextView coarseLabel = null;

    public GearSliderView fineSlider = null;
    public TextView fineLabel = null;

    public TextView valueText = null;

    /**
     * The label width fits coarseLabel's text plus 2 dp and is reused for fineLabel, which has as
     * many characters. The value width fits "-360.0" plus 2 dp, as long as any one-decimal value
     * from -360.0 to 360.0.
     */
    public final void makeConstraint() {

        int coarseWidthTextWidth = (int)this.coarseLabel.getPaint().measureText(this.coarseLabel.getText().toString());

        int labelWidth = ConstraintTool.dpToPx(2, this.getContext()) + coarseWidthTextWidth;

        int valueTextWidth = (int)this.valueText.getPaint().measureText("-360.0");

        int valueWidth = ConstraintTool.dpToPx(2, this.getContext()) + valueTextWidth;

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(this.coarseLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.coarseLabel.getId(), labelWidth);
        constraintSet.connect(this.coarseLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.coarseLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.coarseSlider.getId(), ConstraintSet.LEFT, this.coarseLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        // Both sliders pass valueText's id here, so a single value column serves both rows.
        constraintSet.connect(this.coarseSlider.getId(), ConstraintSet.RIGHT, this.valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.coarseSlider.getId(), ConstraintSet.TOP, this.coarseLabel.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.coarseSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.fineLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.fineLabel.getId(), labelWidth);
        // fineLabel references coarseLabel's id with a 5 dp gap instead of the parent, so the fine
        // row's placement depends on the coarse row.
        constraintSet.connect(this.fineLabel.getId(), ConstraintSet.TOP, this.coarseLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.constrainHeight(this.fineLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.fineSlider.getId(), ConstraintSet.LEFT, this.fineLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.fineSlider.getId(), ConstraintSet.RIGHT, this.valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.fineSlider.getId(), ConstraintSet.TOP, this.fineLabel.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.fineSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.valueText.getId(), valueWidth);
        // valueText is the only view not referencing a label or the parent in a 3 call; it gets
        // e(id, 0) instead, while both sliders reference it.
        constraintSet.centerVertically(this.valueText.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(this.valueText.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * This is the last size handled by the pre-draw listener; both start at 0.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * makeConstraint reads every view field, so it may only run once all five views exist and have
     * ids.
     */
    public RotationPage(@NonNull Context context) {
        super(context);

        this.coarseLabel = new TextView(context);
        this.coarseLabel.setId(generateViewId());
        this.coarseLabel.setText("粗调");
        this.coarseLabel.setTextColor(Color.WHITE);
        this.coarseLabel.setTextSize(12);
        this.coarseLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.coarseLabel);

        this.coarseSlider = new GearSliderView(context);
        this.coarseSlider.setId(generateViewId());
        this.coarseSlider.setMinValue(-360);
        this.coarseSlider.setMaxValue(360);
        // The coarse and fine sliders share the -360 to 360 range and differ only in step, 1
        // versus 0.1; nothing in this class combines their values or writes them into valueText.
        this.coarseSlider.setStepValue(1);
        this.coarseSlider.setCurrentValue(0);
        addView(this.coarseSlider);

        this.fineLabel = new TextView(context);
        this.fineLabel.setId(generateViewId());
        this.fineLabel.setText("微调");
        this.fineLabel.setTextColor(Color.WHITE);
        this.fineLabel.setTextSize(12);
        this.fineLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.fineLabel);

        this.fineSlider = new GearSliderView(context);
        this.fineSlider.setId(generateViewId());
        this.fineSlider.setMinValue(-360);
        this.fineSlider.setMaxValue(360);
        this.fineSlider.setStepValue((float)0.1);
        this.fineSlider.setCurrentValue(0);
        addView(this.fineSlider);

        this.valueText = new TextView(context);
        this.valueText.setId(generateViewId());
        this.valueText.setTextColor(Color.WHITE);
        this.valueText.setTextSize(12);
        this.valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.valueText.setText("0.0");
        addView(this.valueText);

        this.makeConstraint();

        // The stored size starts at 0 x 0, so the first laid-out frame always rebuilds once after
        // the constructor's call; later frames rebuild only on a size change, and returning true
        // never blocks drawing.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int width = RotationPage.this.getWidth();
                int height = RotationPage.this.getHeight();

                if (RotationPage.this.lastWidth != width || RotationPage.this.lastHeight != height) {

                    RotationPage.this.makeConstraint();

                    RotationPage.this.lastWidth = width;
                    RotationPage.this.lastHeight = height;
                }

                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        super.onDetachedFromWindow();
    }
}
