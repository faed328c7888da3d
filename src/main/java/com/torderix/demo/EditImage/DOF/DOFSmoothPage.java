/*
 * Smoothing page of the DOF panel, made of a title, a single slider over 0 to 0.5 that starts at
 * 0.3, and a label showing the value to two decimals. Each slider change updates the label, pauses
 * playback, and calls saveDOFInfo on the bottom tool view through the activity, which stores the
 * value as the aperture. The layout works as in DOFPage: label widths are measured into fixed
 * sizes and rebuilt by a pre-draw listener when the size changes.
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
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class DOFSmoothPage extends ConstraintLayout {
    public TextView titleView;
    public SliderView slider;
    public TextView valueText;
    public EditImageActivity editImageActivity = null;

    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // The value label is sized from a sample in the two-decimal format; every value from 0 to
        // 0.5 formats to four characters, such as "0.35", so the width always fits.
        int valueText_idea_width = (int)valueText.getPaint().measureText("1.00");
        TextPaint paint = titleView.getPaint();


        int titleText_idea_width = (int)paint.measureText(titleView.getText().toString());
        titleText_idea_width = titleText_idea_width + ConstraintTool.dpToPx(2.0F, getContext());
        valueText_idea_width = valueText_idea_width + ConstraintTool.dpToPx(2.0F, getContext());
        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(titleView.getId(), titleText_idea_width);
        constraintSet.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(slider.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,  getContext()));
        constraintSet.connect(slider.getId(), ConstraintSet.RIGHT, valueText.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(5,    getContext()));
        constraintSet.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));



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

    public DOFSmoothPage(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("平滑");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(12.0F);
        titleView.setGravity(Gravity.LEFT|Gravity.CENTER);
        addView(titleView);

        slider = new SliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0.0F);
        slider.setMaxValue(0.5F);
        // Starts at 0.3 to match the label text set further down; showDOFInfo later overwrites
        // both.
        slider.setCurrentValue(0.3F);

        addView(slider);
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                valueText.setText(decimalFormat.format(value));
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
                // Each drag step saves immediately, and valueChangedEnd repeats the same path, so
                // the final value is saved even when it equals the last step.
                editImageActivity.dofViewsManager.bottomToolView.saveDOFInfo();
            }

            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });

        valueText = new TextView(context);
        valueText.setId(View.generateViewId());
        valueText.setTextColor(Color.WHITE);
        valueText.setTextSize(12.0F);
        valueText.setGravity(Gravity.RIGHT | Gravity.CENTER);
        valueText.setText("0.30");
        addView(valueText);

        makeConstraint();

        // Uses the same size-change check as DOFPage: makeConstraint runs again only when the
        // width or height differs from the cached values, including the first layout after the 0x0
        // start.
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
