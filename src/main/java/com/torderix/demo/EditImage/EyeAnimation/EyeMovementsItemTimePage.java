/*
 * Builds a two-row settings panel whose sliders set the current layer's eye animation closeTime
 * and pauseTime, each echoed in a value label beside its slider. Moving a slider scales the value
 * by 10^6 and writes it into the EyeAnimationKeyFrameInfo of WindowInfo's current layer. It then
 * clears any existing key frames and refreshes the tool view's buttons, and redraws the preview if
 * one is running. Layout is built in code by makeConstraint, which a pre-draw listener reruns
 * whenever the panel's size changes.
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
import com.torderix.demo.Foundation.GearSliderView;

import java.text.DecimalFormat;

public class EyeMovementsItemTimePage extends ConstraintLayout {
    // 父级控制器
    public EditImageActivity editActivity = null;

    public TextView singleDurationLabel;
    public GearSliderView singleDurationSlider;
    public TextView singleDurationValueLabel;

    public TextView intervalLabel;
    public GearSliderView intervalSlider;
    public TextView intervalValueLabel;

    public int lastWidth = 0;      // 记录上一次的边界
    public int lastHeight = 0;

    /**
     * Holds the registered listener instance; the same object is needed to unregister it from the
     * ViewTreeObserver.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // 创建布局
    public final void makeConstraint(){
        // Starts from an empty ConstraintSet on every call, so all constraints of the six children
        // are rebuilt from scratch rather than merged with earlier ones.
        ConstraintSet mSet = new ConstraintSet();

        // singleDurationLabel
        // set singleDurationLabel.width
        TextPaint paintText = singleDurationLabel.getPaint();
        float singleDurationLabelWidth = paintText.measureText(singleDurationLabel.getText().toString());
        int singleDurationLabelDynamicWidth = ConstraintTool.dpToPx(2,getContext())+ (int)singleDurationLabelWidth;
        // intervalLabel
        // set intervalLabel.width
        paintText = intervalLabel.getPaint();
        float intervalLabelWidth = paintText.measureText(intervalLabel.getText().toString());
        int intervalDynamicWidth = ConstraintTool.dpToPx(2,getContext())+ (int)intervalLabelWidth;
        // Both titles take the wider of the two measured widths so both sliders start at the same
        // x. For example, titles measuring 48 px and 52 px, each plus the 2 dp pad, give both
        // titles 52 px plus the pad.
        int textViewDynamicWidth = singleDurationLabelDynamicWidth;
        if(intervalDynamicWidth > singleDurationLabelDynamicWidth){
            textViewDynamicWidth =
                    intervalDynamicWidth;
        }
        // singleDurationValueLabel
        float textWidth = singleDurationValueLabel.getPaint().measureText("20.00");
        // Value labels are sized for the sample "20.00", five characters like the "00.00" pattern
        // the listeners write, plus 2 dp. Both value labels reuse this width.
        int singleDurationValueLabelWidth = (int)textWidth + ConstraintTool.dpToPx(2,getContext());

        // 单次时长
        // 单次时长标题
        mSet.connect(singleDurationLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        mSet.constrainWidth(singleDurationLabel.getId(),textViewDynamicWidth);
        mSet.connect(singleDurationLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainHeight(singleDurationLabel.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 单次时长滑条
        mSet.connect(singleDurationSlider.getId(), ConstraintSet.LEFT, singleDurationLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(singleDurationSlider.getId(), ConstraintSet.RIGHT, singleDurationValueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(singleDurationSlider.getId(), ConstraintSet.TOP, singleDurationLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainHeight(singleDurationSlider.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 单次时长数值
        mSet.connect(singleDurationValueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainWidth(singleDurationValueLabel.getId(),singleDurationValueLabelWidth);
        mSet.connect(singleDurationValueLabel.getId(), ConstraintSet.TOP, singleDurationLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainHeight(singleDurationValueLabel.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 间隔
        // 间隔标题
        mSet.connect(intervalLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        mSet.constrainWidth(intervalLabel.getId(),textViewDynamicWidth);
        // The second row sits 5 dp below the first title's bottom, and its slider and value label
        // align their tops to this title.
        mSet.connect(intervalLabel.getId(), ConstraintSet.TOP, singleDurationLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.constrainHeight(intervalLabel.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 间隔滑条
        mSet.connect(intervalSlider.getId(), ConstraintSet.LEFT, intervalLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(intervalSlider.getId(), ConstraintSet.RIGHT, intervalValueLabel.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx((float)5,getContext()));
        mSet.connect(intervalSlider.getId(), ConstraintSet.TOP, intervalLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainHeight(intervalSlider.getId(),ConstraintTool.dpToPx(30,getContext()));
        // 间隔数值
        mSet.connect(intervalValueLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainWidth(intervalValueLabel.getId(),singleDurationValueLabelWidth);
        mSet.connect(intervalValueLabel.getId(), ConstraintSet.TOP, intervalLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        mSet.constrainHeight(intervalValueLabel.getId(),ConstraintTool.dpToPx(30,getContext()));

        // set all constraints
        mSet.applyTo(this);
        // Clears any ConstraintSet stored on the layout, so only the constraints just written to
        // the children stay in effect.
        this.setConstraintSet(null);
    }

    /**
     * Creates the six children with generated ids and adds them, then lays them out once and
     * registers the size watcher. makeConstraint can only run after all six exist, because it
     * reads their ids and measures the titles' text.
     */
    public EyeMovementsItemTimePage(Context context) {
        super(context);

        singleDurationLabel = new TextView(context);
        singleDurationLabel.setId(View.generateViewId());//定义控件id
        singleDurationLabel.setText("单次时长");
        singleDurationLabel.setTextColor(Color.WHITE);
        singleDurationLabel.setTextSize(12);
        singleDurationLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(singleDurationLabel);

        singleDurationSlider = new GearSliderView(context);
        singleDurationSlider.setId(View.generateViewId());//定义控件id
        // Range is 0 to 4, and the start value 0.25 matches the "0.25" text given to the value
        // label. The constructor writes nothing to the key frame info; only a user change does.
        singleDurationSlider.setMinValue(0f);
        singleDurationSlider.setMaxValue(4f);
        singleDurationSlider.setCurrentValue(0.25f);
        addView(singleDurationSlider);
        singleDurationSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // The panel and the current layer are looked up on every change, so the value
                // always goes to whichever layer is current at that moment.
                EyeAnimationBottomToolView toolView = editActivity.eyeAnimationViewsManager.bottomToolView;
                EyeAnimationKeyFrameInfo eyeAnimationKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                // The slider value times 10^6, so 0.25 stores 250000; the long cast drops any
                // remaining fraction.
                eyeAnimationKeyFrameInfo.closeTime = (long)(Math.pow(10,6) * value);
                DecimalFormat df = new DecimalFormat("00.00");// 格式化小数
                // Dividing back by 10^6 shows the stored, truncated value rather than the raw
                // float. The "00.00" pattern forces two integer digits, so 0.25 displays as
                // "00.25".
                String  eyeCloserTime = df.format(eyeAnimationKeyFrameInfo.closeTime / Math.pow(10.0, 6));
                singleDurationValueLabel.setText(eyeCloserTime);

                // Key frames already present are all discarded whenever this setting changes. The
                // tool view's buttons are refreshed only when that happens.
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
                // The end of a drag runs the full update again, so the final value is stored and
                // displayed even if it differs from the last valueChanged call.
                valueChanged(value);
            }
        });

        singleDurationValueLabel = new TextView(context);
        singleDurationValueLabel.setId(View.generateViewId());//定义控件id
        singleDurationValueLabel.setTextColor(Color.WHITE);
        singleDurationValueLabel.setTextSize(12);
        singleDurationValueLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        singleDurationValueLabel.setText("0.25");
        addView(singleDurationValueLabel);

        intervalLabel = new TextView(context);
        intervalLabel.setId(View.generateViewId());//定义控件id
        intervalLabel.setText("间隔时长");
        intervalLabel.setTextColor(Color.WHITE);
        intervalLabel.setTextSize(12);
        intervalLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(intervalLabel);

        intervalSlider = new GearSliderView(context);
        intervalSlider.setId(View.generateViewId());//定义控件id
        intervalSlider.setMinValue(0f);
        intervalSlider.setMaxValue(4f);
        // Same 0 to 4 range and 0.25 start as the single-duration slider.
        intervalSlider.setCurrentValue(0.25f);
        addView(intervalSlider);
        intervalSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                EyeAnimationBottomToolView toolView = editActivity.eyeAnimationViewsManager.bottomToolView;
                EyeAnimationKeyFrameInfo eyeAnimationKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                // Same steps as the single-duration listener, but on pauseTime. For example, 1.5
                // stores 1500000 and the label shows "01.50".
                eyeAnimationKeyFrameInfo.pauseTime = (long)(Math.pow(10,6) * value);
                DecimalFormat df = new DecimalFormat("00.00");
                String  eyeCloserTime = df.format(eyeAnimationKeyFrameInfo.pauseTime / Math.pow(10.0, 6));
                intervalValueLabel.setText(eyeCloserTime);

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

        intervalValueLabel = new TextView(context);
        intervalValueLabel.setId(View.generateViewId());//定义控件id
        intervalValueLabel.setTextColor(Color.WHITE);
        intervalValueLabel.setTextSize(12);
        intervalValueLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        intervalValueLabel.setText("0.25");
        addView(intervalValueLabel);

        // Initial layout, done once all children exist. The pre-draw listener below repeats it on
        // later size changes.
        makeConstraint();


        // 视图渲染时刻的监听，用于设置视图大小
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 获取当前视图的绘制尺寸
                int currentWidth = EyeMovementsItemTimePage.this.getWidth();
                int currentHeight = EyeMovementsItemTimePage.this.getHeight();

                // 判断尺寸如果发送变化，那么重新绘制控件
                if(lastWidth != currentWidth || lastHeight != currentHeight){
                    makeConstraint();    // 设置主面板的布局变化

                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }

                // Returning true lets the current draw pass proceed.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
}
