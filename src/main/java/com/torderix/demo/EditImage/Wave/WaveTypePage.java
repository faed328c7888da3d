/*
 * A small panel with two radio buttons and matching labels that choose between horizontal and
 * vertical wave motion for the current layer. Clicking a button or its label calls the matching
 * static select method. That method flips both buttons' selected state, writes isHorizontal into
 * the current layer's WaveKeyFrameInfo, clears its key frames, restyles two items of the
 * activity's wave bottom tool view, redraws the gesture view and stops playback. makeConstraint
 * rebuilds the layout from the measured label widths, once in the constructor and again from a
 * pre-draw listener whenever the page's size changes.
 */
package com.torderix.demo.EditImage.Wave;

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
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.RadioButton;

public class WaveTypePage extends ConstraintLayout {
    /**
     * Left null by the constructor and must be assigned by whoever creates the page before any
     * click arrives, because both select methods read page.activity without a null check.
     */
    public EditImageActivity activity = null;
    public RadioButton horizontalRadio;
    public TextView horizontalLabel;
    public RadioButton verticalRadio;
    public TextView verticalLabel;

    /**
     * Size seen at the last layout rebuild. Both start at 0, so the first pre-draw with a real
     * size reruns makeConstraint after the constructor's pass, which ran at width 0.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Switches the layer to horizontal motion. The steps match selectVertical except for which
     * button is selected and the isHorizontal value written.
     */
    public static void  selectHorizontal(WaveTypePage page) {
        page.horizontalRadio.setSelected(true);
        page.verticalRadio.setSelected(false);

        WaveBottomToolView bottomToolView = page.activity.mWaveViewsManager.mBottomToolView;
        WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
        waveKeyFrameInfo.isHorizontal = true;
        // Key frames are dropped on every call, even when horizontal was already selected, so
        // tapping the already chosen option still empties the recorded frames.
        waveKeyFrameInfo.mWaveKeyFrameItems.clear();

        // The animation item becomes green and the message item grey whichever direction is
        // chosen, so this styling does not depend on isHorizontal.
        bottomToolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
        bottomToolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);
        bottomToolView.mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
        bottomToolView.mDeleteTextView.setBorderColor(0xFF666666);

        // Requests a redraw of the gesture view after the layer's wave settings have changed.
        page.activity.mWaveViewsManager.mView.invalidate();

        // setPlaying(false) is called only when playback is running.
        if (page.activity.getPlaying()) {
            page.activity.setPlaying(false);
        }
    }

    public static void  selectVertical(WaveTypePage page) {
        page.horizontalRadio.setSelected(false);
        page.verticalRadio.setSelected(true);

        WaveBottomToolView bottomToolView = page.activity.mWaveViewsManager.mBottomToolView;
        WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
        waveKeyFrameInfo.isHorizontal = false;
        // As in selectHorizontal, changing direction discards any key frames recorded for the
        // layer.
        waveKeyFrameInfo.mWaveKeyFrameItems.clear();

        bottomToolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
        bottomToolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);
        bottomToolView.mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
        bottomToolView.mDeleteTextView.setBorderColor(0xFF666666);

        page.activity.mWaveViewsManager.mView.invalidate();

        if (page.activity.getPlaying()) {
            page.activity.setPlaying(false);
        }
    }

    /**
     * Builds a fresh layout description and applies it to the page. Each label's width is measured
     * from its own paint plus 2dp. Radios are 13dp, the gap between the pairs is 5dp, and
     * stringMargin is 0, so each label follows its radio with no gap.
     */
    public final void makeConstraint(){

        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint paint = horizontalLabel.getPaint();
        // The value is computed from horizontalLabel and its paint, and it becomes
        // horizontalLabel's width entry below. verticalLabel's value on the next lines is paired
        // with verticalLabel in the same way.
        int verticalStringWidth = (int)com.torderix.demo.ViewTool.measureTextWidth(horizontalLabel, paint) + ConstraintTool.dpToPx(2, getContext());
        TextPaint paint1 = verticalLabel.getPaint();
        int horizontalStringWidth = (int)com.torderix.demo.ViewTool.measureTextWidth(verticalLabel, paint1) + ConstraintTool.dpToPx(2, getContext());

        int radioW = ConstraintTool.dpToPx(13, getContext());
        int margin = ConstraintTool.dpToPx(5, getContext());
        int stringMargin = ConstraintTool.dpToPx(0, getContext());

        // center the two radio/label pairs horizontally
        int totalW = 2 * radioW + margin + stringMargin + verticalStringWidth + stringMargin + horizontalStringWidth;
        // Example: a 360px page with radioW 39, margin 15 and label widths of 100 each gives
        // totalW = 78 + 15 + 200 = 293 and start = (360 - 293) / 2 = 33. While getWidth() is still
        // 0 during construction, start is negative.
        int start = (this.getWidth() - totalW) / 2;

        // This is the first link of a chain. Each following view's entries name the id of the view
        // before it, and only horizontalRadio receives the computed start value.
        constraintSet.connect(horizontalRadio.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,start);
        constraintSet.constrainWidth(horizontalRadio.getId(),ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(horizontalRadio.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(horizontalRadio.getId(),ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(horizontalLabel.getId(),ConstraintSet.LEFT,horizontalRadio.getId(),ConstraintSet.RIGHT,stringMargin);
        constraintSet.constrainWidth(horizontalLabel.getId(),verticalStringWidth);
        constraintSet.centerVertically(horizontalLabel.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(horizontalLabel.getId(),ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(verticalRadio.getId(),ConstraintSet.LEFT,horizontalLabel.getId(),ConstraintSet.RIGHT,margin);
        constraintSet.constrainWidth(verticalRadio.getId(),ConstraintTool.dpToPx(13, getContext()));
        constraintSet.centerVertically(verticalRadio.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(verticalRadio.getId(),ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(verticalLabel.getId(),ConstraintSet.LEFT,verticalRadio.getId(),ConstraintSet.RIGHT,stringMargin);
        constraintSet.constrainWidth(verticalLabel.getId(),horizontalStringWidth);
        constraintSet.centerVertically(verticalLabel.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(verticalLabel.getId(),ConstraintTool.dpToPx(30, getContext()));

        // After the entries are applied to this page, setConstraintSet(null) clears any set stored
        // on the ConstraintLayout, so it is not reapplied over these values on later layouts.
        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Each child gets a generated id before makeConstraint runs, because every layout entry is
     * keyed by those ids.
     */
    public WaveTypePage(Context context) {
        super(context);

        horizontalRadio = new RadioButton(context);
        horizontalRadio.setId(View.generateViewId());
        horizontalRadio.setSelected(false);
        this.addView(horizontalRadio);
        horizontalRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveTypePage.selectHorizontal(WaveTypePage.this);
            }
        });

        horizontalLabel = new TextView(context);
        horizontalLabel.setId(View.generateViewId());
        horizontalLabel.setText("横向振动");
        horizontalLabel.setTextColor(Color.WHITE);
        horizontalLabel.setTextSize(12);
        horizontalLabel.setGravity(Gravity.CENTER);
        this.addView(horizontalLabel);
        horizontalLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveTypePage.selectHorizontal(WaveTypePage.this);
            }
        });

        verticalRadio = new RadioButton(context);
        verticalRadio.setId(View.generateViewId());
        // Vertical is preselected on the buttons only. No layer state is written until a click
        // runs one of the select methods.
        verticalRadio.setSelected(true);
        this.addView(verticalRadio);
        verticalRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveTypePage.selectVertical(WaveTypePage.this);
            }
        });

        verticalLabel = new TextView(context);
        verticalLabel.setId(View.generateViewId());
        verticalLabel.setText("纵向振动");
        verticalLabel.setTextColor(Color.WHITE);
        verticalLabel.setTextSize(12);
        verticalLabel.setGravity(Gravity.CENTER);
        this.addView(verticalLabel);
        verticalLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WaveTypePage.selectVertical(WaveTypePage.this);
            }
        });
        // This first pass runs before the page is measured, while its width is still 0.
        makeConstraint();

        // The listener is stored in preDrawListener and runs before every frame. It calls
        // makeConstraint only when the width or height differs from the last pair seen, and
        // returning true lets the frame draw.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int currentW = WaveTypePage.this.getWidth();
                int currentH = WaveTypePage.this.getHeight();
                if(lastWidth != currentW || lastHeight != currentH) {

                    makeConstraint();

                    lastWidth = currentW;
                    lastHeight = currentH;
                }
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }
}
