/*
 * Builds a size panel in code with a width row and a height row. Each row has a white
 * one-character label, a GearSliderView spanning 0 to 5 in 0.01 steps that starts at 0.5, and a
 * right-aligned value text starting at "0.50". makeConstraint measures the columns and passes the
 * views' ids, widths and dp spacings to a ConstraintSet, then calls applyTo(this). The constructor
 * adds all six views and calls it once. A pre-draw listener repeats the call each time the page's
 * width or height differs from the last recorded size.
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

public class SizePage extends ConstraintLayout {

    public GearSliderView sliderWidth = null;
    public TextView labelWidth = null;
    public TextView valueWidth = null;

    public GearSliderView sliderHeight = null;
    public TextView labelHeight = null;
    public TextView valueHeight = null;

    /**
     * The int locals labelWidth and valueWidth shadow the TextView fields of the same names, so
     * the views are reached only through this. The local labelHeightTextWidth measures the text of
     * the labelWidth view, and that result sizes both label columns.
     */
    public final void makeConstraint() {

        int labelHeightTextWidth = (int)this.labelWidth.getPaint().measureText(this.labelWidth.getText().toString());

        int labelWidth = ConstraintTool.dpToPx(2, this.getContext()) + labelHeightTextWidth;

        // The sample "0.00" has no minus sign, and with sliders ranging from 0 to 5 no two-decimal
        // value has more than its four characters.
        int valueWidthTextWidth = (int)this.valueWidth.getPaint().measureText("0.00");

        int valueWidth = ConstraintTool.dpToPx(2, this.getContext()) + valueWidthTextWidth;

        ConstraintSet constraintSet = new ConstraintSet();

        // Spacing arguments are 10 dp at the parent's edges, 5 dp between neighbours and 30 dp in
        // every constrainHeight call, each converted by ConstraintTool.dpToPx on every rebuild.
        constraintSet.connect(this.labelWidth.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.labelWidth.getId(), labelWidth);
        constraintSet.connect(this.labelWidth.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.labelWidth.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.sliderWidth.getId(), ConstraintSet.LEFT, this.labelWidth.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderWidth.getId(), ConstraintSet.RIGHT, this.valueWidth.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderWidth.getId(), ConstraintSet.TOP, this.labelWidth.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.sliderWidth.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.valueWidth.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.valueWidth.getId(), valueWidth);
        constraintSet.connect(this.valueWidth.getId(), ConstraintSet.TOP, this.labelWidth.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.valueWidth.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.labelHeight.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.labelHeight.getId(), labelWidth);
        // labelHeight references the labelWidth view's id with a 5 dp gap rather than the parent,
        // and the rest of the height row references labelHeight, so the height row's placement
        // depends on the width row.
        constraintSet.connect(this.labelHeight.getId(), ConstraintSet.TOP, this.labelWidth.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.constrainHeight(this.labelHeight.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.sliderHeight.getId(), ConstraintSet.LEFT, this.labelHeight.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderHeight.getId(), ConstraintSet.RIGHT, this.valueHeight.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderHeight.getId(), ConstraintSet.TOP, this.labelHeight.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.sliderHeight.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.valueHeight.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.valueHeight.getId(), valueWidth);
        constraintSet.connect(this.valueHeight.getId(), ConstraintSet.TOP, this.labelHeight.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.valueHeight.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // After applyTo(this), setConstraintSet(null) leaves no stored ConstraintSet on the layout.
        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * This is the size at the last rebuild, starting at 0 x 0, so the first real layout triggers
     * one more rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * All six views must exist with ids before makeConstraint runs, since it dereferences every
     * field and measures two of them.
     */
    public SizePage(@NonNull Context context) {
        super(context);

        this.labelWidth = new TextView(context);
        this.labelWidth.setId(generateViewId());
        this.labelWidth.setText("宽");
        this.labelWidth.setTextColor(Color.WHITE);
        this.labelWidth.setTextSize(12);
        this.labelWidth.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.labelWidth);

        this.sliderWidth = new GearSliderView(context);
        this.sliderWidth.setId(generateViewId());
        // The range is 0 to 5 with step 0.01. The start value 0.5 and the "0.50" text below are
        // set independently, and nothing in this class updates the text from the slider.
        this.sliderWidth.setMinValue(0);
        this.sliderWidth.setMaxValue(5);
        this.sliderWidth.setStepValue((float)0.01);
        this.sliderWidth.setCurrentValue((float)0.5);
        addView(this.sliderWidth);

        this.valueWidth = new TextView(context);
        this.valueWidth.setId(generateViewId());
        this.valueWidth.setTextColor(Color.WHITE);
        this.valueWidth.setTextSize(12);
        this.valueWidth.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.valueWidth.setText("0.50");
        addView(this.valueWidth);

        this.labelHeight = new TextView(context);
        this.labelHeight.setId(generateViewId());
        this.labelHeight.setText("高");
        this.labelHeight.setTextColor(Color.WHITE);
        this.labelHeight.setTextSize(12);
        this.labelHeight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.labelHeight);

        this.sliderHeight = new GearSliderView(context);
        this.sliderHeight.setId(generateViewId());
        this.sliderHeight.setMinValue(0);
        this.sliderHeight.setMaxValue(5);
        this.sliderHeight.setStepValue((float)0.01);
        this.sliderHeight.setCurrentValue((float)0.5);
        addView(this.sliderHeight);

        this.valueHeight = new TextView(context);
        this.valueHeight.setId(generateViewId());
        this.valueHeight.setTextColor(Color.WHITE);
        this.valueHeight.setTextSize(12);
        this.valueHeight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.valueHeight.setText("0.50");
        addView(this.valueHeight);

        this.makeConstraint();

        // The listener runs before each frame while it is registered. Returning true always lets
        // the frame proceed, and a rebuild happens only when the size differs from lastWidth and
        // lastHeight.
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int width = SizePage.this.getWidth();
                int height = SizePage.this.getHeight();

                if (SizePage.this.lastWidth != width || SizePage.this.lastHeight != height) {

                    SizePage.this.makeConstraint();

                    SizePage.this.lastWidth = width;
                    SizePage.this.lastHeight = height;
                }

                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        super.onDetachedFromWindow();
    }
}
