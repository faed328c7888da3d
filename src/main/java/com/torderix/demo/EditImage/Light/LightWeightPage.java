/*
 * Lays out a one-row strength control: a label, a slider from 0 to 15 that starts at 1, and a text
 * view that shows the slider value with two decimals. Each slider change rewrites that text, stops
 * playback if it is running and asks the activity's light bottom tool view to saveKeyFrame.
 * makeConstraint sizes the label and value columns from measured text; it runs once in the
 * constructor and again from a pre-draw listener whenever the view's size changes.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class LightWeightPage  extends ConstraintLayout {
    /**
     * Null until assigned from outside; the slider listener dereferences it on every change, so it
     * must be set before the slider can move.
     */
    public EditImageActivity activity = null;



    public TextView titleView;
    public SliderView sliderView;
    public TextView valueView;

    /***********************************************************************************************
     ***********************************************************************************************
     *********                      UI布局
     ***********************************************************************************************
     ***********************************************************************************************/
    public final void makeConstraint() {
        // A fresh ConstraintSet is built on every call and then applied with applyTo(this), so each
        // rebuild starts from new rules.
        ConstraintSet constraintSet = new ConstraintSet();

        {

            TextPaint textPaint = titleView.getPaint();
            // The label column is its measured text width plus 2dp; the value column is measured
            // from the maximum value text "15.00" plus 2dp, so its width does not follow the text
            // currently shown.
            int titleTextWidth = (int)ViewTool.measureTextWidth(titleView,textPaint);
            int titleWidth = titleTextWidth + ConstraintTool.dpToPx(2,getContext());
            int valueTextWidth = (int)valueView.getPaint().measureText("15.00");
            int valueWidth = valueTextWidth + ConstraintTool.dpToPx(2,getContext());



            constraintSet.connect(titleView.getId(),LayoutParams.LEFT,LayoutParams.PARENT_ID,LayoutParams.LEFT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.constrainWidth(titleView.getId(),titleWidth);
            constraintSet.centerVertically(titleView.getId(),ConstraintSet.PARENT_ID);
            constraintSet.constrainHeight(titleView.getId(),ConstraintTool.dpToPx(30,getContext()));

            // The slider is given the title's RIGHT and the value view's LEFT, each with 5dp, so
            // its span is what remains after both measured columns and the 10dp outer values.
            constraintSet.connect(sliderView.getId(),LayoutParams.LEFT,titleView.getId(),LayoutParams.RIGHT,ConstraintTool.dpToPx(5,getContext()));
            constraintSet.connect(sliderView.getId(),LayoutParams.RIGHT,valueView.getId(),LayoutParams.LEFT,ConstraintTool.dpToPx(5,getContext()));
            constraintSet.centerVertically(sliderView.getId(),ConstraintSet.PARENT_ID);
            constraintSet.constrainHeight(sliderView.getId(),ConstraintTool.dpToPx(30,getContext()));


            constraintSet.connect(valueView.getId(),LayoutParams.RIGHT,LayoutParams.PARENT_ID,LayoutParams.RIGHT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.constrainWidth(valueView.getId(),valueWidth);
            constraintSet.centerVertically(valueView.getId(),ConstraintSet.PARENT_ID);
            constraintSet.constrainHeight(valueView.getId(),ConstraintTool.dpToPx(30,getContext()));

        }

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
    /***********************************************************************************************
     ***********************************************************************************************
     *********                      构造函数
     ***********************************************************************************************
     ***********************************************************************************************/
    public int lastWidth = 0;
    /**
     * lastWidth and lastHeight start at 0, so the first pre-draw with a non-zero size always
     * triggers a rebuild.
     */
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public LightWeightPage(Context context) {
        super(context);

        {
            titleView = new TextView(context);
            titleView.setId(View.generateViewId());
            titleView.setText("强度");
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(12);
            titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            this.addView(titleView);
        }
        {
            sliderView = new SliderView(context);
            sliderView.setId(View.generateViewId());
            sliderView.setMinValue(0);
            // The start value of 1 matches the "1.00" text valueView is given below, so label and
            // slider agree before the first change.
            sliderView.setMaxValue(15);
            sliderView.setCurrentValue(1);
            this.addView(sliderView);
            sliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float f) {
                    // Two fixed decimals: 1 shows as "1.00" and 3.456 as "3.46".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String s = decimalFormat.format(f);
                    valueView.setText(s);
                    if(activity.getPlaying() ){
                        activity.setPlaying(false);
                    }
                    activity.lightViewsManager.bottomToolView.saveKeyFrame();
                }

                @Override
                public void valueChangedEnd(float f) {
                    // The end of a slide takes the same path, so the final value is also
                    // formatted, playback is stopped and the effect is refreshed.
                    valueChanged(f);
                }
            });

        }

        {
            valueView = new TextView(context);
            valueView.setId(View.generateViewId());
            valueView.setTextColor(Color.WHITE);
            valueView.setTextSize(12);
            valueView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            valueView.setText("1.00");
            this.addView(valueView);
        }




        // Runs with whatever size the view has at construction; the listener repeats it once the
        // width or height differs from the last recorded pair.
        makeConstraint();
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int r = getWidth();
                int b = getHeight();
                if(lastWidth !=  r || lastHeight != b ){
                    makeConstraint();
                    lastWidth = r;
                    lastHeight = b;
                }

                // Returning true lets the pending draw go ahead after any rebuild.
                return true;
            }
        });


    }
}
