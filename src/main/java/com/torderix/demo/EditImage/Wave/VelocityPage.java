/*
 * Shows two slider rows, X and Y. Each row has a label, a GearSliderView from -20 to 20 in steps
 * of 1, and a value text on the right. Moving a slider writes the truncated value into velocityX
 * or velocityY of the current layer's waveKeyFrameInfo, taken from the WindowInfo singleton. It
 * also shows the value, clears that key frame's frameCache, recolors the bottom tool view's
 * animation and message buttons, redraws the preview and stops playback. makeConstraint gives both
 * rows shared label and value widths and is rerun by a pre-draw listener whenever the size
 * changes. activity must be assigned before the first slider move, because the handlers
 * dereference it directly.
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

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.GearSliderView;

public class VelocityPage extends ConstraintLayout {
    public TextView xLabel;
    public GearSliderView xSlider;
    public TextView xValueView;
    public TextView yLabel;
    public GearSliderView ySlider;
    public TextView yValueView;
    public EditImageActivity activity = null;

    /**
     * Reads all six child views, so it can only run once the constructor has created them. This is
     * why the constructor calls it last.
     */
    public final void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        TextPaint paint = xLabel.getPaint();
        int labelWidth = (int)ViewTool.measureTextWidth(xLabel, paint);
        labelWidth += ConstraintTool.dpToPx(2, getContext());

        paint = yLabel.getPaint();
        int width = (int)ViewTool.measureTextWidth(yLabel, paint);
        width += ConstraintTool.dpToPx(2, getContext());

        // Both labels get the larger of the two measured widths, each plus 2 dp, so the sliders in
        // both rows start at the same x. Example at 1 dp = 1 px: measured widths of 50 and 46
        // become 52 and 48, and both labels get 52.
        if (labelWidth < width){
            labelWidth = width;
        }

        // The value column is sized to the text "-20", the widest value in the slider range. The
        // column width stays fixed as the number changes, and the sliders do not shift.
        int valueWidth = (int)xValueView.getPaint().measureText("-20");
        valueWidth += ConstraintTool.dpToPx(2, getContext());

        set.connect(xLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(xLabel.getId(), labelWidth);
        set.connect(xLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(xLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider gets no width of its own here. It is given both the label id and the value
        // view id, each with a 5 dp margin, so its extent comes from the two neighbours.
        set.connect(xSlider.getId(), ConstraintSet.LEFT, xLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(xSlider.getId(), ConstraintSet.RIGHT, xValueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(xSlider.getId(), ConstraintSet.TOP, xLabel.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(xSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(xValueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(xValueView.getId(), valueWidth);
        set.connect(xValueView.getId(), ConstraintSet.TOP, xLabel.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(xValueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The Y row repeats the X row's pattern, tied to xLabel with a 5 dp margin. It reuses
        // labelWidth and valueWidth so both columns line up.
        set.connect(yLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(yLabel.getId(), labelWidth);
        set.connect(yLabel.getId(), ConstraintSet.TOP, xLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(yLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(ySlider.getId(), ConstraintSet.LEFT, yLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(ySlider.getId(), ConstraintSet.RIGHT, yValueView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(ySlider.getId(), ConstraintSet.TOP, yLabel.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(ySlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(yValueView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(yValueView.getId(), valueWidth);
        set.connect(yValueView.getId(), ConstraintSet.TOP, yLabel.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(yValueView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The whole set goes to this layout through b, followed by setConstraintSet(null).
        set.applyTo(this);
        this.setConstraintSet(null);
    }

    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public VelocityPage(Context context) {
        super(context);

        xLabel = new TextView(context);
        xLabel.setId(View.generateViewId());
        xLabel.setText("\u901f\u5ea6(X)");
        xLabel.setTextColor(Color.WHITE);
        xLabel.setTextSize(12);
        // The label's measured text width feeds labelWidth in makeConstraint, so changing this
        // text or its size changes the label column.
        xLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(xLabel);

        xSlider = new GearSliderView(context);
        xSlider.setId(View.generateViewId());
        // This range matches the "-20" sample that makeConstraint measures for valueWidth. If the
        // range grows, that sample no longer covers the widest value.
        xSlider.setMinValue(-20);
        xSlider.setMaxValue(20);
        xSlider.setStepValue(1);
        xSlider.setCurrentValue(0);
        this.addView(xSlider);

        // xValueView is assigned further down. The handler only reads the field when a callback
        // fires after construction.
        xSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                WaveBottomToolView bottomToolView = activity.mWaveViewsManager.mBottomToolView;
                WaveKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;

                // The cast truncates toward zero, so 3.7 becomes 3 and -3.7 becomes -3. The value
                // displayed is the result of the assignment, so the text always matches the stored
                // velocityX.
                ViewTool.setNumberText("", keyFrame.mVelocityX = (int)value, xValueView);
                // Cleared on every change, so frames cached under the old velocity are dropped.
                keyFrame.mWaveKeyFrameItems.clear();
                // Every edit turns the animation button and its text GREEN and the message button
                // and its text gray 0xFF666666.
                bottomToolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                bottomToolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);
                bottomToolView.mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
                bottomToolView.mDeleteTextView.setBorderColor(0xFF666666);
                activity.mWaveViewsManager.mView.invalidate();
                // The preview is invalidated before playback is checked. setPlaying(false) is only
                // called while isPlaying is true.
                if (activity.getPlaying()){
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                WaveBottomToolView bottomToolView = activity.mWaveViewsManager.mBottomToolView;
                WaveKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;

                ViewTool.setNumberText("", keyFrame.mVelocityX = (int)value, xValueView);
                keyFrame.mWaveKeyFrameItems.clear();
                bottomToolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                bottomToolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);
                bottomToolView.mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
                bottomToolView.mDeleteTextView.setBorderColor(0xFF666666);
                activity.mWaveViewsManager.mView.invalidate();
                if (activity.getPlaying()){
                    activity.setPlaying(false);
                }
            }
        });

        xValueView = new TextView(context);
        xValueView.setId(View.generateViewId());
        xValueView.setTextColor(Color.WHITE);
        xValueView.setTextSize(12);
        // Right gravity keeps the number against the right edge of the fixed valueWidth column.
        xValueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        xValueView.setText("0");
        this.addView(xValueView);

        yLabel = new TextView(context);
        yLabel.setId(View.generateViewId());
        yLabel.setText("\u901f\u5ea6(Y)");
        yLabel.setTextColor(Color.WHITE);
        yLabel.setTextSize(12);
        yLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(yLabel);

        ySlider = new GearSliderView(context);
        ySlider.setId(View.generateViewId());
        ySlider.setMinValue(-20);
        ySlider.setMaxValue(20);
        ySlider.setStepValue(1);
        // The Y slider starts at -5. As on the X row, the value text changes only through slider
        // callbacks.
        ySlider.setCurrentValue(-5);
        this.addView(ySlider);

        ySlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                WaveBottomToolView bottomToolView = activity.mWaveViewsManager.mBottomToolView;
                WaveKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;

                // Same flow as the X handler, but it writes velocityY and updates yValueView.
                ViewTool.setNumberText("", keyFrame.mVelocityY = (int)value, yValueView);
                keyFrame.mWaveKeyFrameItems.clear();
                bottomToolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                bottomToolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);
                bottomToolView.mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
                bottomToolView.mDeleteTextView.setBorderColor(0xFF666666);
                activity.mWaveViewsManager.mView.invalidate();
                if (activity.getPlaying()){
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                WaveBottomToolView bottomToolView = activity.mWaveViewsManager.mBottomToolView;
                WaveKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;

                // The end callback again stores velocityY and clears the cache, matching
                // valueChanged.
                ViewTool.setNumberText("", keyFrame.mVelocityY = (int)value, yValueView);
                keyFrame.mWaveKeyFrameItems.clear();
                bottomToolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                bottomToolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);
                bottomToolView.mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
                bottomToolView.mDeleteTextView.setBorderColor(0xFF666666);
                activity.mWaveViewsManager.mView.invalidate();
                if (activity.getPlaying()){
                    activity.setPlaying(false);
                }
            }
        });

        yValueView = new TextView(context);
        yValueView.setId(View.generateViewId());
        yValueView.setTextColor(Color.WHITE);
        yValueView.setTextSize(12);
        yValueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        yValueView.setText("-5");
        this.addView(yValueView);

        // Applied once here with the current text sizes. The pre-draw listener below repeats it
        // when the size changes.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 3. 获取宽度和高度
                int newWidth = getWidth();
                int newHeight = getHeight();
                // lastWidth and lastHeight start at 0, so the first real layout triggers a
                // rebuild. Returning true lets drawing proceed.
                if(lastWidth != newWidth || lastHeight != newHeight){
                    makeConstraint();
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }

                return true;
            }
        });
    }
}
