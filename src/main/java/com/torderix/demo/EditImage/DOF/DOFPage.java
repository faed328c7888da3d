/*
 * Focus-range page of the DOF panel, made of a title, a two-thumb slider over 0 to 1 for near and
 * far focus, and a label showing the range. Every slider movement rewrites the label, stops
 * playback, and calls the bottom tool view's saveDOFInfo through the activity's dofViewsManager,
 * which reads the slider back and stores the values. The layout comes from makeConstraint, which
 * is built once after all three children exist and run again by a pre-draw listener when the page
 * size changes.
 */
package com.torderix.demo.EditImage.DOF;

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
import com.torderix.demo.Foundation.DoubleSliderView;

import java.text.DecimalFormat;

public class DOFPage extends ConstraintLayout {
    public TextView titleView;
    public DoubleSliderView rangeSlider;
    public TextView valueText;
    /**
     * Set by DOFBottomToolView.setEditImageActivity and null until then; the slider listener
     * dereferences it.
     */
    public EditImageActivity editImageActivity = null;

    /**
     * Both label widths are measured from their paints plus 2dp, and the slider's constraints
     * refer to both labels' ids, so the slider fills what lies between them.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // Measures a sample in the same two-decimal format; every value from 0.00 to 1.00 has the
        // same character count, so this width fits any slider value.
        int valueText_idea_width = (int)valueText.getPaint().measureText("远景[0.00-1.00]");
        TextPaint paint = titleView.getPaint();


        int titleText_idea_width = (int)paint.measureText(titleView.getText().toString());
        titleText_idea_width = titleText_idea_width + ConstraintTool.dpToPx(2.0F, getContext());
        valueText_idea_width = valueText_idea_width + ConstraintTool.dpToPx(2.0F, getContext());
        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(titleView.getId(), titleText_idea_width);
        constraintSet.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(rangeSlider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,  getContext()));
        constraintSet.connect(rangeSlider.getId(), ConstraintSet.RIGHT, valueText.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(5,    getContext()));
        constraintSet.centerVertically(rangeSlider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(rangeSlider.getId(), ConstraintTool.dpToPx(30, getContext()));



        constraintSet.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(valueText.getId(), valueText_idea_width);
        constraintSet.centerVertically(valueText.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    // 保存为作为缓存，以避免不必要的重配置
    public int cachedWidth = 0, cachedHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public DOFPage(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("近景");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(12.0F);
        titleView.setGravity(Gravity.LEFT|Gravity.CENTER);
        addView(titleView);

        rangeSlider = new DoubleSliderView(context);
        rangeSlider.setId(View.generateViewId());
        rangeSlider.setMinValue(0.0F);
        rangeSlider.setMaxValue(1.0F);
        rangeSlider.setCurrentMinValue(0.0F);
        rangeSlider.setCurrentMaxValue(1.0F);
        addView(rangeSlider);
        // Every change saves at once, and the end of a drag repeats the same path; for example,
        // thumbs at 0.1 and 0.75 show 0.10 and 0.75 in the label.
        rangeSlider.setOnValueChangedListener(new DoubleSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float minValue, float maxValue) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                valueText.setText(
                        new StringBuilder()
                                .append("远景[")
                                .append(decimalFormat.format(minValue))
                                .append("-")
                                .append(decimalFormat.format(maxValue))
                                .append("]")
                                .toString()
                );

                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
                // Goes through the activity, so dofViewsManager and its bottomToolView must
                // already be set by the time the slider moves.
                editImageActivity.dofViewsManager.bottomToolView.saveDOFInfo();
            }

            @Override
            public void valueChangedEnd(float minValue, float maxValue) {
                valueChanged(minValue, maxValue);
            }
        });


        // Created after the listener is attached; the listener reads valueText only when it fires,
        // and makeConstraint below measures it, so it must exist before that call.
        valueText = new TextView(context);
        valueText.setId(View.generateViewId());
        valueText.setTextColor(Color.WHITE);
        valueText.setTextSize(12.0F);
        valueText.setGravity(Gravity.RIGHT | Gravity.CENTER);
        valueText.setText("远景[0.00-1.00]");
        addView(valueText);

        makeConstraint();

        // Runs makeConstraint again only when the size differs from the cached pair, starting from
        // 0x0 so the first real layout triggers it, and always returns true so drawing continues.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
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
}
