/*
 * A labelled slider row for feathering: a title on the left, a GearSliderView in the middle and a
 * value text on the right. The widths of the two texts are measured from text. makeConstraint
 * arranges the row when it is built and again each time the row's size changes.
 */
package com.torderix.demo.EditImage.LayerMask;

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
import com.torderix.demo.Foundation.GearSliderView;

public class FeatherSliderPage extends ConstraintLayout {
    public TextView titleView = null;
    public GearSliderView slider = null;
    public TextView valueView = null;

    public int cachedWidth = 0;
    public int cachedHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public FeatherSliderPage(Context context) {
        super(context);

        this.titleView = new TextView(context);
        this.titleView.setId(View.generateViewId());
        this.titleView.setText("羽化");
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(12);
        this.titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        this.addView(titleView);

        this.slider = new GearSliderView(context);
        this.slider.setId(View.generateViewId());
        this.slider.setMinValue(0.0f);
        this.slider.setMaxValue(0.5f);
        // Zero to 0.5 in steps of 0.01 gives 51 positions, so two decimals always suffice.
        this.slider.setStepValue(0.01f);
        this.slider.setCurrentValue(0.0f);
        this.addView(slider);

        this.valueView = new TextView(context);
        this.valueView.setId(View.generateViewId());
        this.valueView.setTextColor(Color.WHITE);
        this.valueView.setTextSize(12);
        this.valueView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        this.valueView.setText("0");
        this.addView(valueView);

        makeConstraint();

        // Rebuilds only when the size has changed since the last draw, and returns true so drawing
        // continues.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (cachedWidth != width || cachedHeight != height) {
                    makeConstraint();
                    cachedWidth = width;
                    cachedHeight = height;
                }
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnPreDrawListener(preDrawListener);
        observer.addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public final void makeConstraint() {
        ConstraintSet tool = new ConstraintSet();

        // Title width is its measured text plus 2 dp at call time; changed title text keeps the
        // old width until a size change triggers this again.
        TextPaint titleViewPaint = this.titleView.getPaint();
        int titleViewTextWidth = (int)titleViewPaint.measureText(this.titleView.getText().toString());
        titleViewTextWidth += ConstraintTool.dpToPx(2, getContext());
        TextPaint valueViewPaint = this.valueView.getPaint();
        // Value width comes from the fixed sample 0.00, not the current text, so it does not
        // change as the value moves between 0 and 0.50.
        int valueViewTextWidth = (int)valueViewPaint.measureText("0.00");
        valueViewTextWidth += ConstraintTool.dpToPx(2, getContext());

        tool.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        tool.constrainWidth(titleView.getId(), titleViewTextWidth);
        tool.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        tool.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider's rules name both neighbours' ids with 5 dp each, which is why both texts get
        // ids in the constructor before this first runs.
        tool.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        tool.connect(slider.getId(), ConstraintSet.RIGHT, valueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        tool.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        tool.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The value text's 10 dp mirrors the title's 10 dp at the opposite end of the row.
        tool.connect(valueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        tool.constrainWidth(valueView.getId(), valueViewTextWidth);
        tool.centerVertically(valueView.getId(), ConstraintSet.PARENT_ID);
        tool.constrainHeight(valueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        tool.applyTo(this);
        this.setConstraintSet(null);
    }
}
