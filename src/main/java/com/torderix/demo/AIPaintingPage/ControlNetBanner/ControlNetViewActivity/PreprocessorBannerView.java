/*
 * Builds a collapsible preprocessor picker: a 40dp header row holds a label, the current choice
 * and an arrow, with a StringListView dropdown beneath it. A tap on the invisible toggleArea over
 * the header flips showListView. That rotates the arrow, starts an animated transition on the
 * activity's content view, and re-runs makeConstraint here, in the enclosing controlNetBanner and
 * in contentView, so the new height spreads outward. Picking a list entry copies its display name
 * into valueText and closes the list. A pre-draw listener rebuilds the layout whenever the view's
 * size changes, because the centering margin depends on getWidth().
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.graphics.Color;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.PickingImage.AlbumSelectView;

import java.util.ArrayList;

public class PreprocessorBannerView extends ConstraintLayout {
    public ControlNetViewActivity activity;
    public TextView preprocessorLabel;
    public TextView valueText;
    public View toggleArea;
    public AlbumSelectView.Arrow arrow;
    public StringListView listView;
    public boolean showListView;
    /**
     * Rebuilds all constraints from the current text widths and view width. It must be run again
     * after valueText changes or after a resize, or the header group stays sized and centered for
     * the old values.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        TextPaint textPaint = preprocessorLabel.getPaint();
        int textWidth = (int) textPaint.measureText(preprocessorLabel.getText().toString());
        // Each text's width is measured from its paint plus a little padding, so the label and
        // value boxes fit their current strings exactly.
        int labelWidth = textWidth + ConstraintTool.dpToPx(2,getContext());
        textPaint = valueText.getPaint();
        textWidth = (int) textPaint.measureText(valueText.getText().toString());
        int valueWidth = textWidth + ConstraintTool.dpToPx(5,getContext());
        // Half of the width left after the two text boxes and two 5dp gaps is used as the left
        // margin. For example, a 400px view with labelWidth 60, valueWidth 120 and 10px gaps gives (400 -
        // 200) / 2 = 100. Before layout getWidth() is 0 and the margin comes out negative; the
        // pre-draw pass corrects it once a real size exists.
        int margin = (int)((this.getWidth() - (labelWidth + ConstraintTool.dpToPx(5,getContext()) + valueWidth + ConstraintTool.dpToPx(5,getContext())))/2.0);
        constraintSet.connect(preprocessorLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin);
        constraintSet.constrainWidth(preprocessorLabel.getId(), labelWidth);
        constraintSet.connect(preprocessorLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(preprocessorLabel.getId(), ConstraintTool.dpToPx(40,getContext()));
        constraintSet.connect(toggleArea.getId(), ConstraintSet.LEFT, preprocessorLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.connect(toggleArea.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(toggleArea.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(toggleArea.getId(), ConstraintTool.dpToPx(40,getContext()));
        constraintSet.connect(valueText.getId(), ConstraintSet.LEFT, preprocessorLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainWidth(valueText.getId(), valueWidth);
        constraintSet.centerVertically(valueText.getId(), preprocessorLabel.getId());
        constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(40,getContext()));
        constraintSet.connect(arrow.getId(), ConstraintSet.LEFT, valueText.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        constraintSet.constrainWidth(arrow.getId(), ConstraintTool.dpToPx(13,getContext()));
        constraintSet.centerVertically(arrow.getId(), preprocessorLabel.getId());
        constraintSet.constrainHeight(arrow.getId(), ConstraintTool.dpToPx(8,getContext()));
        constraintSet.connect(listView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(listView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(listView.getId(), ConstraintSet.TOP, valueText.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        // The list's height is the full row height when open and 0 when closed. Collapsing is done
        // by height, not visibility, so the transition can animate between the two.
        constraintSet.constrainHeight(listView.getId(), showListView?listView.getTotalHeight():0);
        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }
    /**
     * Size seen at the last layout pass. Both start at 0, so the first real non-zero size triggers
     * a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public PreprocessorBannerView(ControlNetViewActivity activity,boolean isCannyMode) {
        super(activity);
        this.activity = activity;
        preprocessorLabel = new TextView(activity);
        preprocessorLabel.setId(View.generateViewId());
        preprocessorLabel.setText("预处理器:");
        preprocessorLabel.setTextColor(Color.LTGRAY);
        preprocessorLabel.setTextSize(12);
        preprocessorLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        preprocessorLabel.getPaint().setFakeBoldText(false);
        this.addView(preprocessorLabel);

        toggleArea = new View(activity);
        toggleArea.setId(View.generateViewId());
        this.addView(toggleArea);
        toggleArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening this list calls setShowListView(false) on the other list in
                // controlNetBanner, so the two dropdowns are not both asked to stay open.
                setShowListView(!showListView);
                if(showListView){
                    PreprocessorBannerView.this.activity.contentView.bottomToolView.modelBanner.setShowListView(false);
                }
            }
        });


        valueText = new TextView(activity);
        valueText.setId(View.generateViewId());
        valueText.setText("无需预处理");
        valueText.setTextColor(Color.LTGRAY);
        valueText.setTextSize(12);
        valueText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        valueText.getPaint().setFakeBoldText(false);
        this.addView(valueText);

        arrow = new AlbumSelectView.Arrow(activity);
        arrow.setId(View.generateViewId());
        this.addView(arrow);

        listView = new StringListView(activity);
        listView.setId(View.generateViewId());
        this.addView(listView);
        ArrayList<StringListView.Name_CN_EN> names = new ArrayList<>();
        // Each mode has its own entry set. The initial index points at the "canny" entry, which is
        // 1 in the first set and 2 in the second, so the list selection matches the valueText set
        // just before.
        if(isCannyMode){
            valueText.setText("预处理成线框图(canny)");
            names.add(new StringListView.Name_CN_EN("无需预处理","none"));
            names.add(new StringListView.Name_CN_EN("预处理成线框图(canny)","canny"));
            names.add(new StringListView.Name_CN_EN("预处理成深度图(depth)","depth"));
            listView.setItems(names,1);
        }else{
            valueText.setText("预处理成线框图(canny)");
            names.add(new StringListView.Name_CN_EN("无需预处理","none"));
            names.add(new StringListView.Name_CN_EN("预处理成色块分割图(seg)","seg_ofade20k"));
            names.add(new StringListView.Name_CN_EN("预处理成线框图(canny)","canny"));
            names.add(new StringListView.Name_CN_EN("分块重采样(tile)","tile_resample"));
            names.add(new StringListView.Name_CN_EN("预处理成人物姿势图(openpose_full)","openpose_full"));
            names.add(new StringListView.Name_CN_EN("预处理涂鸦图(scribble)","scribble_pidinet"));
            listView.setItems(names,2);
        }

        listView.changeListener = new StringListView.StringDidChangedInterface() {
            @Override
            public void onStringChanged(String newString) {
                // Only the display name arrives here. The chosen code stays in
                // listView.selectedIndex and items.
                valueText.setText(newString);
                PreprocessorBannerView.this.setShowListView(false);
            }
        };
        // This first pass runs before the view has a size. The pre-draw listener below lays it out
        // again once a width is known.
        this.makeConstraint();
        //控制宽高改变的布局显示
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int width = PreprocessorBannerView.this.getWidth();
                int height = PreprocessorBannerView.this.getHeight();
                if (lastWidth != width || lastHeight != height) {
                    PreprocessorBannerView.this.makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the current frame draw instead of cancelling it.
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }
    public boolean getShowListView(){
        return this.showListView;
    }
    /**
     * This is the 40dp header plus the list when open. For example, six 30dp rows give 180dp +
     * 40dp = 220dp, converted to pixels.
     */
    public int getTotalHeight(){
        if(this.showListView){
            return this.listView.getTotalHeight() + ConstraintTool.dpToPx(40,getContext());
        }else {
            return ConstraintTool.dpToPx(40,getContext());
        }
    }
    public void setShowListView(boolean newValue){
        this.showListView = newValue;
        // Opening turns the arrow 0 to 180 degrees, and closing turns it 180 to 360. It keeps
        // rotating the same way and comes back to its first orientation; setFillAfter keeps the
        // final angle after the animation ends.
        float fromDegrees = 0;
        float toDegrees = 0;
        if(this.showListView){
            fromDegrees = 0;
            toDegrees = 180;
        }else{
            fromDegrees = 180;
            toDegrees = 360;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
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
        rotateAnimation.setFillAfter(true);
        this.arrow.startAnimation(rotateAnimation);
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);
        // The transition must begin before the constraints change so it can record the before and
        // after states and animate between them.
        TransitionManager.beginDelayedTransition(this.activity.contentView, autoTransition);
        // The order runs from inner to outer, so each outer layout is rebuilt after the inner
        // heights have changed.
        this.makeConstraint();
        this.activity.contentView.bottomToolView.makeConstraint();
        this.activity.contentView.makeConstraint();
    }
    /**
     * Searches the items in order for an exact, case-sensitive code match, then selects the first
     * hit and shows its display name. If nothing matches, the selection and text stay unchanged.
     * It does not call changeListener and does not close the list.
     */
    public void set_preprocessor_name_en(String preprocessor_name_en) {
        for (int i = 0; i < listView.items.size(); i++) {
            StringListView.Name_CN_EN listViewItem = listView.items.get(i);
            if(listViewItem.code.equals(preprocessor_name_en)){
                listView.selectedIndex = i;
                valueText.setText(listViewItem.displayName);
                break;
            }
        }
    }
}
