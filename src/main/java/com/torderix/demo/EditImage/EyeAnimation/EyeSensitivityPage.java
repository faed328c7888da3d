/*
 * Builds a two-row panel with sliders for the current layer's eye animation strength and
 * threshold, each followed by a label showing the stored integer. A slider change truncates the
 * value to int and stores it in the EyeAnimationKeyFrameInfo of WindowInfo's current layer. It
 * then clears existing key frames, refreshes the tool view's buttons, and updates the preview when
 * one is running. makeConstraint pins one row to the top edge and the other to the bottom edge,
 * and a pre-draw listener reruns it whenever the panel's size changes.
 */
package com.torderix.demo.EditImage.EyeAnimation;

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
import com.torderix.demo.EditImage.LayerModel.EyeAnimationKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class EyeSensitivityPage extends ConstraintLayout {
    // 父级控制器
    public EditImageActivity editActivity = null;

    public TextView openEyeLabel;
    public SliderView openEyeSlider;
    public TextView openEyeValueLabel;

    public TextView eyeMoveLabel;
    public SliderView eyeMoveSlider;
    public TextView eyeMoveValueLabel;

    public int lastWidth = 0;      // 记录上一次的边界
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // 创建布局
    public final void makeConstraint(){
        // A new ConstraintSet on each call, so the whole layout is rebuilt from scratch on every
        // size change.
        ConstraintSet mSet = new ConstraintSet();

        // eyeMoveLabel
        // set eyeMoveLabel.width
        TextPaint paintText = eyeMoveLabel.getPaint();
        float eyeMoveLabelWidth = paintText.measureText(eyeMoveLabel.getText().toString());
        // Both titles use the width measured from eyeMoveLabel's text plus 2 dp. openEyeLabel's
        // text is never measured, so it must stay no wider than that.
        int eyeMoveLabelDynamicWidth = ConstraintTool.dpToPx(2,getContext())+ (int)eyeMoveLabelWidth;

        // set openEyeValueLabel.width
        float textWidth = openEyeValueLabel.getPaint().measureText("100");
        // Sized for "100", the widest text the 25 to 100 range can produce, plus 2 dp. The
        // eye-move value label reuses this width.
        int openEyeValueLabelDynamicWidth = (int)textWidth + ConstraintTool.dpToPx(2,getContext());

        // 眨眼
        // 眨眼标题
        mSet.connect(openEyeLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        mSet.constrainWidth(openEyeLabel.getId(),eyeMoveLabelDynamicWidth);
        mSet.connect(openEyeLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        mSet.constrainHeight(openEyeLabel.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 眨眼滑条
        mSet.connect(openEyeSlider.getId(), ConstraintSet.LEFT, openEyeLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(openEyeSlider.getId(), ConstraintSet.RIGHT, openEyeValueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(openEyeSlider.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        mSet.constrainHeight(openEyeSlider.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 眨眼数值
        mSet.connect(openEyeValueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainWidth(openEyeValueLabel.getId(),openEyeValueLabelDynamicWidth);
        mSet.connect(openEyeValueLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        mSet.constrainHeight(openEyeValueLabel.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 眼球移动
        // 眼球移动标题
        mSet.connect(eyeMoveLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        mSet.constrainWidth(eyeMoveLabel.getId(),eyeMoveLabelDynamicWidth);
        // The second row is pinned to the parent's bottom, so the gap between the rows changes
        // with the panel's height instead of being a fixed margin.
        mSet.connect(eyeMoveLabel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        mSet.constrainHeight(eyeMoveLabel.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 眼球移动滑条
        mSet.connect(eyeMoveSlider.getId(), ConstraintSet.LEFT, eyeMoveLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(eyeMoveSlider.getId(), ConstraintSet.RIGHT, eyeMoveValueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(eyeMoveSlider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        mSet.constrainHeight(eyeMoveSlider.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 眼球移动数值
        mSet.connect(eyeMoveValueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainWidth(eyeMoveValueLabel.getId(),openEyeValueLabelDynamicWidth);
        mSet.connect(eyeMoveValueLabel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        mSet.constrainHeight(eyeMoveValueLabel.getId(),ConstraintTool.dpToPx(30,getContext()));

        // set all constraints
        mSet.applyTo(this);
        // Clears any stored ConstraintSet so only the constraints just applied to the children
        // remain in effect.
        this.setConstraintSet(null);
    }

    /**
     * Builds the six children, assigns each a generated id and adds it, then lays them out once
     * and registers the size watcher. makeConstraint depends on all six views already existing.
     */
    public EyeSensitivityPage(Context context) {
        super(context);

        // 眨眼
        openEyeLabel = new TextView(context);
        openEyeLabel.setId(View.generateViewId());//定义控件id
        openEyeLabel.setText("眨眼灵敏度");
        openEyeLabel.setTextColor(Color.WHITE);
        openEyeLabel.setTextSize(12);
        openEyeLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(openEyeLabel);

        openEyeSlider = new SliderView(context);
        openEyeSlider.setId(View.generateViewId());//定义控件id
        // The start value 25 equals the minimum and matches the "25" text on openEyeValueLabel.
        // Nothing is written to the key frame info until the user moves the slider.
        openEyeSlider.setMinValue(25f);
        openEyeSlider.setMaxValue(100f);
        openEyeSlider.setCurrentValue(25);
        addView(openEyeSlider);
        openEyeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // The panel and the current layer are fetched on every change, so the write
                // targets whichever layer is current at that moment.
                EyeAnimationBottomToolView toolView = editActivity.eyeAnimationViewsManager.bottomToolView;
                EyeAnimationKeyFrameInfo eyeAnimationKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;;
                // The float is truncated, so 62.9 stores 62. The label then shows the stored int,
                // not the raw slider value.
                eyeAnimationKeyFrameInfo.strength = (int)value;
                openEyeValueLabel.setText(eyeAnimationKeyFrameInfo.strength+"");        // 更新眨眼灵敏度显示

                // Any existing key frames are all dropped when the setting changes, and the
                // buttons are refreshed only in that case.
                if(eyeAnimationKeyFrameInfo.hasKeyFrames()){
                    eyeAnimationKeyFrameInfo.items.clear();
                    toolView.updateButtonStates();      // 更新一次按钮状态
                }

                if(editActivity.getPlaying()){        // 如果在预览中，需要更新预览
                    editActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                // The end of a drag repeats the full update, so the final value is always stored
                // and displayed.
                valueChanged(value);
            }
        });

        openEyeValueLabel = new TextView(context);
        openEyeValueLabel.setId(View.generateViewId());//定义控件id
        openEyeValueLabel.setTextColor(Color.WHITE);
        openEyeValueLabel.setTextSize(12);
        openEyeValueLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        openEyeValueLabel.setText("25");
        addView(openEyeValueLabel);

        // 眼球移动
        eyeMoveLabel = new TextView(context);
        eyeMoveLabel.setId(View.generateViewId());//定义控件id
        eyeMoveLabel.setText("眼球移动灵敏度");
        eyeMoveLabel.setTextColor(Color.WHITE);
        eyeMoveLabel.setTextSize(12);
        eyeMoveLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(eyeMoveLabel);

        eyeMoveSlider = new SliderView(context);
        eyeMoveSlider.setId(View.generateViewId());//定义控件id
        // Configured like openEyeSlider: a 25 to 100 range starting at 25, matching the "25" on
        // eyeMoveValueLabel.
        eyeMoveSlider.setMinValue(25f);
        eyeMoveSlider.setMaxValue(100f);
        eyeMoveSlider.setCurrentValue(25);
        addView(eyeMoveSlider);
        eyeMoveSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                EyeAnimationBottomToolView toolView = editActivity.eyeAnimationViewsManager.bottomToolView;
                EyeAnimationKeyFrameInfo eyeAnimationKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;;
                // Same steps as the open-eye listener, but on threshold. For example, 99.7 stores
                // 99 and the label shows "99".
                eyeAnimationKeyFrameInfo.threshold = (int)value;
                eyeMoveValueLabel.setText(eyeAnimationKeyFrameInfo.threshold+"");        // 更新眼球移动灵敏度显示

                if(eyeAnimationKeyFrameInfo.hasKeyFrames()){
                    eyeAnimationKeyFrameInfo.items.clear();
                    toolView.updateButtonStates();      // 更新一次按钮状态
                }

                if(editActivity.getPlaying()){        // 如果在预览中，需要更新预览
                    editActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });

        eyeMoveValueLabel = new TextView(context);
        eyeMoveValueLabel.setId(View.generateViewId());//定义控件id
        eyeMoveValueLabel.setTextColor(Color.WHITE);
        eyeMoveValueLabel.setTextSize(12);
        eyeMoveValueLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        eyeMoveValueLabel.setText("25");
        addView(eyeMoveValueLabel);

        // Initial layout once all children exist; later size changes rerun it through the listener
        // below.
        makeConstraint();

        // 视图渲染时刻的监听，用于设置视图大小
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 获取当前视图的绘制尺寸
                int currentWidth = EyeSensitivityPage.this.getWidth();
                int currentHeight = EyeSensitivityPage.this.getHeight();

                // 判断尺寸如果发送变化，那么重新绘制控件
                if(lastWidth != currentWidth || lastHeight != currentHeight){
                    makeConstraint();    // 设置主面板的布局变化

                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
}
