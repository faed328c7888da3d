/*
 * Builds the sampler settings banner: a sampler row (title, current sampler name, rotating arrow
 * and a bare tap view) above a SamplerNameListView that expands and collapses, then a steps row
 * with a slider and its numeric label. Two flags drive the layout: showListView gives the list its
 * full height or zero, and hiddenSamplerName hides the sampler row so only the steps row remains.
 * makeConstraint rebuilds the layout from those flags and runs again on every flag change and
 * whenever the view's size changes. Expanding and collapsing go through fatherLayout, which must
 * be set first, so the parent relayouts and animates together with this banner.
 */
package com.torderix.demo.AIPaintingPage.SamplerBanner;

import android.content.Context;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.PickingImage.AlbumSelectView;

import java.util.ArrayList;

public class SamplerBannerView extends ConstraintLayout {
    public interface SamplerNameDidChangedInterface{
    }
    /**
     * Lets the banner reach its parent. The returned layout is the root of the expand and collapse
     * transition, and the parent's makeConstraint runs on every toggle.
     */
    public interface FatherConstraintLayoutInterface{
        ConstraintLayout getConstraintLayout();
        void makeConstraint();
    }
    /**
     * Left null here. setShowListView dereferences it, so the owner must assign it before the
     * toggle is tapped or a sampler is picked.
     */
    public FatherConstraintLayoutInterface fatherLayout = null;
    /**
     * When true, getTotalHeight reports only the 40dp steps row.
     */
    public boolean hiddenSamplerName = false;
    public boolean showListView = false;
    public TextView titleView;
    /**
     * A bare view with no content, placed across the sampler row beside the title to receive the
     * taps that toggle the list.
     */
    public View samplerToggle;
    public TextView samplerNameView;
    public AlbumSelectView.Arrow arrowView;
    public SamplerNameListView samplerNameList;
    public TextView stepsTitleView;
    public SliderView stepsSlider;
    public TextView stepsValueView;

    /**
     * Builds a new constraint set on each call from the current text widths and both flags, so it
     * must run again after any of them changes. All child views must exist before the first call.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint titlePaint = titleView.getPaint();
        int titleTextWidth = (int) titlePaint.measureText(titleView.getText().toString());
        // The title's width is its measured text plus 2dp of slack.
        int titleWidth = titleTextWidth + ConstraintTool.dpToPx(2, getContext());

        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(titleView.getId(), titleWidth);
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(samplerToggle.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(samplerToggle.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(samplerToggle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(samplerToggle.getId(), ConstraintTool.dpToPx(40, getContext()));



        TextPaint namePaint = samplerNameView.getPaint();
        int nameTextWidth = (int) namePaint.measureText(samplerNameView.getText().toString());
        // The name view is sized to the current sampler name plus 5dp, so a longer name pushes the
        // arrow right. The width is measured again only when this method runs again.
        int nameWidth = nameTextWidth + ConstraintTool.dpToPx(5, getContext());

        constraintSet.connect(samplerNameView.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(samplerNameView.getId(), nameWidth);
        constraintSet.centerVertically(samplerNameView.getId(), titleView.getId());
        constraintSet.constrainHeight(samplerNameView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The arrow sits 5dp after the name and is given 13dp and 8dp.
        constraintSet.connect(arrowView.getId(), ConstraintSet.LEFT, samplerNameView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(arrowView.getId(), ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(arrowView.getId(), titleView.getId());
        constraintSet.constrainHeight(arrowView.getId(), ConstraintTool.dpToPx(8, getContext()));


        // The list starts under the name view, aligned with its left edge, and reaches the
        // parent's right edge.
        constraintSet.connect(samplerNameList.getId(), ConstraintSet.LEFT, samplerNameView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(samplerNameList.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(samplerNameList.getId(), ConstraintSet.TOP, samplerNameView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        // When collapsed, the list gets 0 instead of its height, so the steps row, which hangs
        // from the list's bottom, moves up under the sampler row.
        if(showListView){
            constraintSet.constrainHeight(samplerNameList.getId(), samplerNameList.getTotalHeight());
        }else{
            constraintSet.constrainHeight(samplerNameList.getId(), 0);
        }


        TextPaint stepsTitlePaint = stepsTitleView.getPaint();
        int stepsTitleTextWidth = (int) stepsTitlePaint.measureText(stepsTitleView.getText().toString());
        int stepsTitleWidth = stepsTitleTextWidth + ConstraintTool.dpToPx(2, getContext());
        TextPaint stepsValuePaint = stepsValueView.getPaint();
        // The value label is sized for the fixed text "20.00" plus 2dp rather than the current
        // value, so the slider's right end stays put as the number changes.
        int stepsValueTextWidth = (int) stepsValuePaint.measureText("20.00");
        int stepsValueWidth  = stepsValueTextWidth + ConstraintTool.dpToPx(2, getContext());

        constraintSet.connect(stepsTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(stepsTitleView.getId(), stepsTitleWidth);
        // Anchoring below the list is what makes the steps row follow expand and collapse.
        constraintSet.connect(stepsTitleView.getId(), ConstraintSet.TOP, samplerNameList.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(stepsTitleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(stepsSlider.getId(), ConstraintSet.LEFT, stepsTitleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        // The slider fills the space between the steps title and the value label, with 5dp on each
        // side.
        constraintSet.connect(stepsSlider.getId(), ConstraintSet.RIGHT, stepsValueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.centerVertically(stepsSlider.getId(), stepsTitleView.getId());
        constraintSet.constrainHeight(stepsSlider.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(stepsValueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(stepsValueView.getId(), stepsValueWidth);
        constraintSet.centerVertically(stepsValueView.getId(), stepsTitleView.getId());
        constraintSet.constrainHeight(stepsValueView.getId(), ConstraintTool.dpToPx(40, getContext()));



        constraintSet.applyTo(this);
        setConstraintSet(null);


        // Visibility is set after the constraints. Hiding covers the tap view too, so a hidden
        // sampler row cannot be tapped open.
        if(hiddenSamplerName){
            samplerToggle.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            samplerNameView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            samplerNameList.setVisibility(View.GONE);
        }else{
            samplerToggle.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            samplerNameView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            samplerNameList.setVisibility(View.VISIBLE);
        }
    }

    public SamplerBannerView(@NonNull Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("采样方法");
        titleView.setTextColor(0xffcccccc);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);


        samplerToggle = new View(context);
        samplerToggle.setId(View.generateViewId());
        addView(samplerToggle);
        samplerToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and runs the full animated expand or collapse path.
                setShowListView(!showListView);
            }
        });


        samplerNameView = new TextView(context);
        samplerNameView.setId(View.generateViewId());
        samplerNameView.setText("DPM++ 2M SDE Karras");
        samplerNameView.setTextColor(0xffcccccc);
        samplerNameView.setTextSize(14);
        samplerNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        samplerNameView.getPaint().setFakeBoldText(false);
        addView(samplerNameView);

        arrowView = new AlbumSelectView.Arrow(context);
        arrowView.setId(View.generateViewId());
        addView(arrowView);

        samplerNameList = new SamplerNameListView(context);
        samplerNameList.setId(View.generateViewId());
        addView(samplerNameList);
        samplerNameList.samplerNameListener = new SamplerNameListView.SamplerNameDidChangedInterface() {
            @Override
            public void samplerNameDidChanged(String oneName) {
                // Shows the picked name and collapses the list. The collapse reruns
                // makeConstraint, which also measures the name's width again.
                SamplerBannerView.this.samplerNameView.setText(oneName);
                SamplerBannerView.this.setShowListView(false);
            }
        };



        stepsTitleView = new TextView(context);
        stepsTitleView.setId(View.generateViewId());
        stepsTitleView.setText("采样步数");
        stepsTitleView.setTextColor(0xffcccccc);
        stepsTitleView.setTextSize(14);
        stepsTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(stepsTitleView);

        stepsSlider = new SliderView(context);
        stepsSlider.setId(View.generateViewId());
        // The slider runs from 10 to 150 and starts at 30, matching the label's initial "30" set
        // below.
        stepsSlider.setMinValue(10);
        stepsSlider.setMaxValue(150);
        stepsSlider.setCurrentValue(30);
        addView(stepsSlider);
        stepsSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // The float value is truncated, e.g. 42.7 shows as "42". stepsValueView is read
                // from the field when the call happens, so creating it after this listener works.
                stepsValueView.setText("" + (int) value);
            }
            @Override
            public void valueChangedEnd(float value) {
                // The end of a change updates the label the same way.
                valueChanged(value);
            }
        });

        stepsValueView = new TextView(context);
        stepsValueView.setId(View.generateViewId());
        stepsValueView.setTextColor(0xffcccccc);
        stepsValueView.setTextSize(14);
        stepsValueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        stepsValueView.setText("30");
        addView(stepsValueView);

        // Every child must exist by now, because makeConstraint reads all their ids and texts.
        makeConstraint();


        // Reruns the layout whenever the width or height differs from the last seen size. Both
        // start at 0, so the first draw with a real size triggers one rebuild. Returning true lets
        // that draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int newWidth = getWidth();
                int newHeight = getHeight();
                // 检测View的宽度和高度是否发生变化
                if (lastWidth != newWidth || lastHeight != newHeight) {
                    makeConstraint();
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }
                return true;
            }
        });
    }

    /**
     * Size seen by the pre-draw listener at its last rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Replaces the list's names and sets the shown name and the steps. The maximum is set before
     * the current value, and the label is written directly as the integer steps.
     */
    public void setSamplerData(ArrayList<String> samplerNames, String currentSamplerName, int maxSteps, int currentSteps){
        samplerNameList.setSamplerNameList(samplerNames);
        samplerNameView.setText(currentSamplerName);
        stepsSlider.setMaxValue(maxSteps);
        stepsSlider.setCurrentValue(currentSteps);
        stepsValueView.setText("" + currentSteps);
        makeConstraint();
    }

    /**
     * Hidden gives one 40dp row. Otherwise two 40dp rows make 80dp, plus the list's height when
     * expanded, e.g. at density 2 with a 200px list, 160 + 200 = 360px.
     */
    public int getTotalHeight(){
        if(hiddenSamplerName){
            return ConstraintTool.dpToPx(40, getContext());
        }else{
            if(showListView){
                int two = ConstraintTool.dpToPx(80, getContext());
                int listHeight = samplerNameList.getTotalHeight();
                return two + listHeight;
            }else{
                return ConstraintTool.dpToPx(80, getContext());
            }
        }
    }

    /**
     * Relayouts at once so the visibility change takes effect.
     */
    public void setHiddenSamplerName(boolean hidden){
        this.hiddenSamplerName = hidden;
        makeConstraint();
    }

    public void setShowListView(boolean show){
        this.showListView = show;

        // The 250ms transition is started on the parent's layout before any constraint changes, so
        // both layout passes below are animated together.
        TransitionSet transitionSet = new AutoTransition();
        transitionSet.setDuration(250);
        TransitionManager.beginDelayedTransition(fatherLayout.getConstraintLayout(), transitionSet);


        float fromDegrees = 0;
        float toDegrees = 0;
        // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, which ends at
        // the same visual angle as 0.
        if(showListView){
            fromDegrees = 0;toDegrees = 180;
        }else{
            fromDegrees = 180;toDegrees = 360;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                fromDegrees,
                toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Keeping the end state holds the arrow flipped after opening. Without it, the arrow would
        // snap back when the animation ends.
        rotateAnimation.setFillAfter(true);
        arrowView.startAnimation(rotateAnimation);


        // The parent relayouts first, then this banner, both inside the transition already
        // started.
        fatherLayout.makeConstraint();
        makeConstraint();
    }
}
