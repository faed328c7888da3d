/*
 * Builds a panel in code with identical X and Y rows. Each row has a white label, a GearSliderView
 * spanning -5 to 5 in 0.01 steps that starts at 0.5, and a right-aligned value text starting at
 * "0.50". makeConstraint measures the texts and passes the six views' ids, the widths and dp
 * spacings to a ConstraintSet. It then calls applyTo(this) and passes null to setConstraintSet. The
 * constructor adds every view before its first makeConstraint call, then creates a pre-draw
 * listener, registered while the page is attached, that repeats the call only when the page's size changes.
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

public class PosPage extends ConstraintLayout {

    public GearSliderView sliderX = null;
    public TextView labelX = null;
    public TextView valueX = null;

    public GearSliderView sliderY = null;
    public TextView labelY = null;
    public TextView valueY = null;

    /**
     * Widths are measured in pixels with each TextView's paint. The label width fits labelX's text
     * plus 2 dp and is reused for labelY, whose text differs only in the axis letter. The value
     * width fits the sample "-0.00" plus 2 dp, as many characters as any value from -5.00 to 5.00.
     */
    public final void makeConstraint() {

        int labelXTextWidth = (int)this.labelX.getPaint().measureText(this.labelX.getText().toString());

        int labelWidth = ConstraintTool.dpToPx(2, this.getContext()) + labelXTextWidth;

        int valueXTextWidth = (int)this.valueX.getPaint().measureText("-0.00");

        int valueWidth = ConstraintTool.dpToPx(2, this.getContext()) + valueXTextWidth;

        // Every call passes a view id first; spacing arguments are 10 dp at the parent's edges, 5
        // dp between neighbours and 30 dp for each height, all through ConstraintTool.dpToPx.
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(this.labelX.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.labelX.getId(), labelWidth);
        constraintSet.connect(this.labelX.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.labelX.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // sliderX gets no width value of its own; its calls pass labelX's and valueX's ids, and
        // those views carry the measured widths.
        constraintSet.connect(this.sliderX.getId(), ConstraintSet.LEFT, this.labelX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderX.getId(), ConstraintSet.RIGHT, this.valueX.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderX.getId(), ConstraintSet.TOP, this.labelX.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.sliderX.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.valueX.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.valueX.getId(), valueWidth);
        constraintSet.connect(this.valueX.getId(), ConstraintSet.TOP, this.labelX.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.valueX.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.labelY.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.labelY.getId(), labelWidth);
        // The Y row repeats the X row, except that labelY references labelX's id with a 5 dp gap
        // instead of the parent; sliderY and valueY then reference labelY.
        constraintSet.connect(this.labelY.getId(), ConstraintSet.TOP, this.labelX.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.constrainHeight(this.labelY.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.sliderY.getId(), ConstraintSet.LEFT, this.labelY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderY.getId(), ConstraintSet.RIGHT, this.valueY.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(this.sliderY.getId(), ConstraintSet.TOP, this.labelY.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.sliderY.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(this.valueY.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(this.valueY.getId(), valueWidth);
        constraintSet.connect(this.valueY.getId(), ConstraintSet.TOP, this.labelY.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.valueY.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * This is the size at the last rebuild, starting at 0 x 0, so the first pre-draw with a real
     * size rebuilds once more.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Every view must be created, given an id and added before makeConstraint, which dereferences
     * all six fields.
     */
    public PosPage(@NonNull Context context) {
        super(context);

        this.labelX = new TextView(context);
        this.labelX.setId(generateViewId());
        this.labelX.setText("移动(X)");
        this.labelX.setTextColor(Color.WHITE);
        this.labelX.setTextSize(12);
        this.labelX.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.labelX);

        this.sliderX = new GearSliderView(context);
        this.sliderX.setId(generateViewId());
        this.sliderX.setMinValue(-5);
        this.sliderX.setMaxValue(5);
        this.sliderX.setStepValue((float)0.01);
        // The start value 0.5 and the "0.50" text below are set separately, and nothing in this
        // class keeps them in step.
        this.sliderX.setCurrentValue((float)0.5);
        addView(this.sliderX);

        this.valueX = new TextView(context);
        this.valueX.setId(generateViewId());
        this.valueX.setTextColor(Color.WHITE);
        this.valueX.setTextSize(12);
        this.valueX.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.valueX.setText("0.50");
        addView(this.valueX);

        this.labelY = new TextView(context);
        this.labelY.setId(generateViewId());
        this.labelY.setText("移动(Y)");
        this.labelY.setTextColor(Color.WHITE);
        this.labelY.setTextSize(12);
        this.labelY.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.labelY);

        this.sliderY = new GearSliderView(context);
        this.sliderY.setId(generateViewId());
        this.sliderY.setMinValue(-5);
        this.sliderY.setMaxValue(5);
        this.sliderY.setStepValue((float)0.01);
        this.sliderY.setCurrentValue((float)0.5);
        addView(this.sliderY);

        this.valueY = new TextView(context);
        this.valueY.setId(generateViewId());
        this.valueY.setTextColor(Color.WHITE);
        this.valueY.setTextSize(12);
        this.valueY.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.valueY.setText("0.50");
        addView(this.valueY);

        this.makeConstraint();

        // The listener runs before each frame while it is registered, and returning true always
        // lets the frame draw. It rebuilds only when width or height differs from the stored pair,
        // then updates that pair, so frames at an unchanged size cost two comparisons.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int width = PosPage.this.getWidth();
                int height = PosPage.this.getHeight();

                if (PosPage.this.lastWidth != width || PosPage.this.lastHeight != height) {

                    PosPage.this.makeConstraint();

                    PosPage.this.lastWidth = width;
                    PosPage.this.lastHeight = height;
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
