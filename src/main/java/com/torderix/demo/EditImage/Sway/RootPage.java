/*
 * Builds a row of four radio-and-label pairs that choose which edge the sway effect works from,
 * and stores the choice in the current layer's swayKeyFrameInfo.mRoot (0 left, 1 top, 2 right, 3
 * bottom). Every radio and label click goes to one of the static select methods. Each select
 * method updates that shared model, resyncs all four radios, sends the edge and the sensitivity
 * slider value to the sway bottom tool view, drops stored keyframes and refreshes the apply state;
 * the click handler then leaves preview mode. makeConstraint builds the layout in the constructor
 * and again from a pre-draw listener whenever the view's size changes, which keeps the row
 * centred.
 */
package com.torderix.demo.EditImage.Sway;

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
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class RootPage extends ConstraintLayout {

    /**
     * Starts null and must be assigned by the owner before any click, because every handler and
     * select method reaches through it to the sway panel and the preview flag.
     */
    public EditImageActivity activity = null;
    public RadioButton leftRadio;
    public TextView leftLabel;

    public RadioButton topRadio;
    public TextView topLabel;

    public RadioButton rightRadio;
    public TextView rightLabel;

    public RadioButton bottomRadio;
    public TextView bottomLabel;

    /**
     * Size seen at the last layout pass. Both start at 0, so the first nonzero size seen by the
     * pre-draw listener triggers a re-layout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * Keeping the listener instance is what allows it to be passed to removeOnPreDrawListener
     * later; nothing in this class removes it.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public RootPage(Context context) {
        super(context);
        //leftRadio
        {
            leftRadio = new RadioButton(context);
            leftRadio.setId(View.generateViewId());
            // The starting selection is not read from the model; the select methods set every
            // radio from edge on the first change.
            leftRadio.setSelected(false);
            this.addView(leftRadio);
            leftRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Radio and label share one select path, so either one works as a tap target.
                    // Preview is stopped even when selectLeft returns early because the edge was
                    // already 0.
                    selectLeft(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //leftLabel
        {
            leftLabel = new TextView(context);
            leftLabel.setId(View.generateViewId());
            leftLabel.setText("左边");
            leftLabel.setTextColor(Color.WHITE);
            leftLabel.setTextSize(12);
            leftLabel.setGravity(Gravity.CENTER);
            this.addView(leftLabel);
            leftLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLeft(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //topRadio
        {
            topRadio = new RadioButton(context);
            topRadio.setId(View.generateViewId());
            topRadio.setSelected(false);
            this.addView(topRadio);
            topRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTop(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //topLabel
        {
            topLabel = new TextView(context);
            topLabel.setId(View.generateViewId());
            topLabel.setText("上边");
            topLabel.setTextColor(Color.WHITE);
            topLabel.setTextSize(12);
            topLabel.setGravity(Gravity.CENTER);
            this.addView(topLabel);
            topLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTop(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //rightRadio
        {
            rightRadio = new RadioButton(context);
            rightRadio.setId(View.generateViewId());
            rightRadio.setSelected(false);
            this.addView(rightRadio);
            rightRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRight(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //rightLabel
        {
            rightLabel = new TextView(context);
            rightLabel.setId(View.generateViewId());
            rightLabel.setText("右边");
            rightLabel.setTextColor(Color.WHITE);
            rightLabel.setTextSize(12);
            rightLabel.setGravity(Gravity.CENTER);
            this.addView(rightLabel);
            rightLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRight(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //bottomRadio
        {
            bottomRadio = new RadioButton(context);
            bottomRadio.setId(View.generateViewId());
            bottomRadio.setSelected(true);
            this.addView(bottomRadio);
            bottomRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBottom(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        //bottomLabel
        {
            bottomLabel = new TextView(context);
            bottomLabel.setId(View.generateViewId());
            bottomLabel.setText("下边");
            bottomLabel.setTextColor(Color.WHITE);
            bottomLabel.setTextSize(12);
            bottomLabel.setGravity(Gravity.CENTER);
            this.addView(bottomLabel);
            bottomLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBottom(RootPage.this);
                    if (activity.getPlaying()){
                        activity.setPlaying(false);
                    }
                }
            });
        }
        // At construction getWidth() is still 0, so this first pass computes a negative
        // leftPadding; the pre-draw listener below reruns it once a real width is known.
        makeConstraint();
        //re-layout whenever the size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This runs before every frame, and the comparison limits makeConstraint to actual
                // size changes. Returning true lets the frame draw. If both dimensions stay 0, it
                // never reruns.
                int currentWidth = getWidth();
                int currentHeight = getHeight();
                if (lastWidth!=currentWidth || lastHeight!=currentHeight){
                    makeConstraint();
                    lastWidth = currentWidth;
                    lastHeight= currentHeight;
                }
                return true;
            }
        });
    }

    /**
     * Centres the four radio-label pairs horizontally. Each label's width is its measured text
     * rounded to the nearest pixel plus 2dp of slack, so the label always gets slightly more room
     * than its text.
     */
    public final void makeConstraint(){
        ConstraintSet cs = new ConstraintSet();
        TextPaint tp;
        int leftLabelWidth,topLabelWidth,rightLabelWidth,bottomLabelWidth;
        {
            // Adding 0.5f before the int cast rounds to the nearest pixel: 71.6 px becomes 72 and
            // 71.4 px becomes 71.
            tp = leftLabel.getPaint(); leftLabelWidth = (int) (tp.measureText(leftLabel.getText().toString())+0.5f);
            tp = topLabel.getPaint(); topLabelWidth = (int) (tp.measureText(topLabel.getText().toString())+0.5f);
            tp = rightLabel.getPaint(); rightLabelWidth = (int) (tp.measureText(rightLabel.getText().toString())+0.5f);
            tp = bottomLabel.getPaint(); bottomLabelWidth = (int) (tp.measureText(bottomLabel.getText().toString())+0.5f);

            leftLabelWidth+= ConstraintTool.dpToPx(2,getContext());
            topLabelWidth+= ConstraintTool.dpToPx(2,getContext());
            rightLabelWidth+= ConstraintTool.dpToPx(2,getContext());
            bottomLabelWidth+= ConstraintTool.dpToPx(2,getContext());
        }
        int radioDiameter = ConstraintTool.dpToPx(13,getContext());
        int labelRadioGap = ConstraintTool.dpToPx(5,getContext());
        // Half of the width that remains after four radios, four labels and three gaps; no gap is
        // counted between a radio and its own label. Example, assuming dpToPx gives 39 for 13dp
        // and 15 for 5dp, every label is 78 px and the page is 1080 px wide: content = 4*39 + 4*78
        // + 3*15 = 513, so leftPadding = (1080 - 513) / 2 = 283 with integer division. A page
        // narrower than the content gives a negative value.
        int leftPadding = (this.getWidth()- (
                radioDiameter
                        +leftLabelWidth
                        +radioDiameter
                        +labelRadioGap
                        +topLabelWidth
                        +radioDiameter
                        +labelRadioGap
                        +rightLabelWidth
                        +radioDiameter
                        +labelRadioGap
                        +bottomLabelWidth
        ))/2;
        cs.connect(leftRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftPadding); cs.constrainWidth(leftRadio.getId(), radioDiameter); cs.centerVertically(leftRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(leftRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        // Each later view is chained to the right side of the one before it. The
        // radio-to-own-label offset is 0dp, and only the label-to-next-radio links use
        // labelRadioGap, which matches the three gaps counted in leftPadding.
        cs.connect(leftLabel.getId(), ConstraintSet.LEFT, leftRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(leftLabel.getId(), leftLabelWidth); cs.centerVertically(leftLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(leftLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.connect(topRadio.getId(), ConstraintSet.LEFT, leftLabel.getId(), ConstraintSet.RIGHT, labelRadioGap); cs.constrainWidth(topRadio.getId(), radioDiameter); cs.centerVertically(topRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(topRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.connect(topLabel.getId(), ConstraintSet.LEFT, topRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(topLabel.getId(), topLabelWidth); cs.centerVertically(topLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(topLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.connect(rightRadio.getId(), ConstraintSet.LEFT, topLabel.getId(), ConstraintSet.RIGHT, labelRadioGap); cs.constrainWidth(rightRadio.getId(), radioDiameter); cs.centerVertically(rightRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(rightRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.connect(rightLabel.getId(), ConstraintSet.LEFT, rightRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(rightLabel.getId(), rightLabelWidth); cs.centerVertically(rightLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(rightLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.connect(bottomRadio.getId(), ConstraintSet.LEFT, rightLabel.getId(), ConstraintSet.RIGHT, labelRadioGap); cs.constrainWidth(bottomRadio.getId(), radioDiameter); cs.centerVertically(bottomRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(bottomRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.connect(bottomLabel.getId(), ConstraintSet.LEFT, bottomRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(bottomLabel.getId(), bottomLabelWidth); cs.centerVertically(bottomLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(bottomLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.applyTo(this);
        // Passing null to ConstraintLayout.setConstraintSet clears any ConstraintSet stored on
        // this layout; it runs after cs.applyTo(this) on every rebuild.
        this.setConstraintSet(null);
    }

    /**
     * Makes edge 0 (left) current for the layer that WindowInfo reports as current. It returns at
     * once if the edge is already 0, so a repeated tap neither calls updateSway nor clears
     * keyframes.
     */
    public static void selectLeft(RootPage page){
        SwayBottomToolView bottomToolView = page.activity.mSwayViewsManager.mBottomToolView;
        SwayKeyFrameInfo swayKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot==0) return;
        swayKeyFrameInfo.mRoot = 0;
        // leftRadio is set literally. The other three are derived from edge, which is 0 here, so
        // they all end up false.
        page.leftRadio.setSelected(true);
        page.topRadio.setSelected(swayKeyFrameInfo.mRoot==1);
        page.rightRadio.setSelected(swayKeyFrameInfo.mRoot==2);
        page.bottomRadio.setSelected(swayKeyFrameInfo.mRoot==3);
        // The slider's float value is truncated to int (57.8 becomes 57) and sent with the new
        // edge. Keyframes are cleared only after this call, and updateApplyState runs last, after
        // the list has been emptied.
        bottomToolView.resetSplitLineList((int) bottomToolView.mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.mWarpKeyFrameInfo_List.clear();
        bottomToolView.updateUI();
    }

    /**
     * Same steps as selectLeft with edge 1. leftRadio is set false literally, and topRadio ends up
     * true through the edge==1 test.
     */
    public static void selectTop(RootPage page){
        SwayBottomToolView bottomToolView = page.activity.mSwayViewsManager.mBottomToolView;
        SwayKeyFrameInfo swayKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot==1) return;
        swayKeyFrameInfo.mRoot = 1;
        page.leftRadio.setSelected(false);
        page.topRadio.setSelected(swayKeyFrameInfo.mRoot==1);
        page.rightRadio.setSelected(swayKeyFrameInfo.mRoot==2);
        page.bottomRadio.setSelected(swayKeyFrameInfo.mRoot==3);
        bottomToolView.resetSplitLineList((int) bottomToolView.mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.mWarpKeyFrameInfo_List.clear();
        bottomToolView.updateUI();
    }

    /**
     * Same steps with edge 2, so only rightRadio ends up selected.
     */
    public static void selectRight(RootPage page){
        SwayBottomToolView bottomToolView = page.activity.mSwayViewsManager.mBottomToolView;
        SwayKeyFrameInfo swayKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot==2) return;
        swayKeyFrameInfo.mRoot = 2;
        page.leftRadio.setSelected(false);
        page.topRadio.setSelected(swayKeyFrameInfo.mRoot==1);
        page.rightRadio.setSelected(swayKeyFrameInfo.mRoot==2);
        page.bottomRadio.setSelected(swayKeyFrameInfo.mRoot==3);
        bottomToolView.resetSplitLineList((int) bottomToolView.mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.mWarpKeyFrameInfo_List.clear();
        bottomToolView.updateUI();
    }

    /**
     * Same steps with edge 3, so only bottomRadio ends up selected.
     */
    public static void selectBottom(RootPage page){
        SwayBottomToolView bottomToolView = page.activity.mSwayViewsManager.mBottomToolView;
        SwayKeyFrameInfo swayKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot==3) return;
        swayKeyFrameInfo.mRoot = 3;
        page.leftRadio.setSelected(false);
        page.topRadio.setSelected(swayKeyFrameInfo.mRoot==1);
        page.rightRadio.setSelected(swayKeyFrameInfo.mRoot==2);
        page.bottomRadio.setSelected(swayKeyFrameInfo.mRoot==3);
        bottomToolView.resetSplitLineList((int) bottomToolView.mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.mWarpKeyFrameInfo_List.clear();
        bottomToolView.updateUI();
    }
}
