/*
 * Shows one row made of a hint label, a slider from 0 to 100 and a readout of the slider position.
 * It maps that position linearly onto minActualValue..maxActualValue and keeps the result in
 * currentActualValue. Dragging stops the owning activity's playback and rewinds its progress
 * slider. Releasing recomputes the value, reapplies the one-click page's selected movement when
 * one exists, and restarts playback. setCurrentActualValue runs the mapping the other way to place
 * the slider. Changing the hint text or either width rebuilds the layout through makeConstraint.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.SliderView;

/**
 * 滑块工具项View
 * 通用布局：左侧文字提示标签 + 中间滑块 + 右侧当前数值显示
 */
public class SliderItemView extends ConstraintLayout {
    
    /** 所属的编辑Activity */
    public EditImageActivity activity;
    
    /** 滑块视图 */
    public SliderView slider;
    
    /** 左侧文字标签 */
    public TextView hintText;
    
    /** 右侧数值显示文本 */
    public TextView valueText;
    
    /** 文字标签宽度（像素），小于0表示自适应内容宽度 */
    public int hintTextWidth = -1; // -1表示未设置，使用默认计算方式
    
    /** 数值显示文本宽度（像素），小于0表示自适应内容宽度 */
    public int valueTextWidth = -1; // -1表示未设置，使用默认计算方式
    
    /** 滑杆最小值对应的实际值 */
    public float minActualValue;  // 滑动条最小值对应的数量
    
    /** 滑杆最大值对应的实际值 */
    public float maxActualValue;  // 滑动条最大值对应的数量
    
    /** 当前实际值（基于滑块值映射后的真实数值） */
    public float currentActualValue; // 当前数量
    
    /**
     * 创建滑块工具项视图
     * @param context 上下文
     */
    public SliderItemView(Context context) {
        super(context);
        //设置滑块工具项的背景颜色
        this.setBackgroundColor(ColorMagager.BackgroundColor);

        // ========== 创建左侧提示文字标签 ==========
        hintText = new TextView(context);
        // A generated id is needed because makeConstraint refers to every child by its id.
        hintText.setId(View.generateViewId());
        // Default hint; setHintText replaces it and rebuilds the layout so an auto-sized label is
        // re-measured.
        hintText.setText("速度");
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(14);
        hintText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(hintText);

        // The slider spans 0 to 100 and starts at the middle, 50, which is why valueText starts as
        // "50".
        slider = new SliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(0);
        slider.setMaxValue(100);
        slider.setCurrentValue(slider.getMaxValue()/2.0f);
        this.addView(slider);
        // The listener is attached after setCurrentValue, so that initial 50 never reaches it;
        // valueText, which both callbacks write to, is assigned later in this constructor.
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(final float cur_value) {
                // activity may be null, in which case only currentActualValue and the readout
                // change.
                if (activity!=null)
                {
                    //如果动画正在播放，则停止播放
                    if( activity.getPlaying()==true ){
                        activity.setPlaying(false);
                    }

                    //重置进度
                    activity.mTimelinePanelView.setProgress(0.0f);
                }

                // The mapping uses fixed bounds 0 and 100, matching the range set above, and
                // truncates cur_value first: with min 1.0, max 3.0 and cur_value 37.9, progress is
                // 37/100 = 0.37 and currentActualValue is 1.0 + 0.37 × 2.0 = 1.74.
                float sliderMinValue = 0;  // slider最小值
                float sliderMaxValue = 100;  // slider最大值
                int sliderRange = (int) (sliderMaxValue - sliderMinValue);

                // 计算当前实际数量（滑块值先取整）
                float progress = ((int) cur_value - sliderMinValue) / sliderRange;
                currentActualValue = minActualValue + progress * (maxActualValue-minActualValue);
                // The readout shows the truncated slider position, not the mapped actual value.
                valueText.setText("" + (int) cur_value);
            }
            @Override
            public void valueChangedEnd(final float cur_value) {
                // Same mapping as in valueChanged, applied to the position at release.
                float sliderMinValue = 0;  // slider最小值
                float sliderMaxValue = 100;  // slider最大值
                int sliderRange = (int) (sliderMaxValue - sliderMinValue);
                float progress = ((int) cur_value - sliderMinValue) / sliderRange;
                currentActualValue = minActualValue + progress * (maxActualValue-minActualValue);
                valueText.setText("" + (int) cur_value);

                // With no activity the release stops here, after the value and readout are
                // updated.
                if (activity==null)
                    return;
                // The movement is reapplied only when the one-click page has both a selected item
                // and its view, and both are passed on.
                if (activity.depthWarpViewsManager.bottomToolView.oneClickPage.currentItem!=null && activity.depthWarpViewsManager.bottomToolView.oneClickPage.currentItemView!=null)
                {
                    activity.depthWarpViewsManager.bottomToolView.oneClickPage.applyMovement(activity.depthWarpViewsManager.bottomToolView.oneClickPage.currentItem, activity.depthWarpViewsManager.bottomToolView.oneClickPage.currentItemView);
                }
                // Playback restarts on every release that has an activity, even when no item was
                // reapplied.
                activity.setPlaying(true);
            }
        });

        // ========== 创建右侧数值显示文本 ==========
        valueText = new TextView(context);
        valueText.setId(View.generateViewId());  // 设置唯一ID
        valueText.setText("50");    // 默认显示50
        valueText.setTextColor(Color.WHITE);    // 设置白色文字
        valueText.setTextSize(14);              // 设置文字大小
        valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);  // 右对齐、垂直居中
        this.addView(valueText);

        // 创建约束控制并应用到当前布局
        this.makeConstraint();
    }
    // ========== 获取当前实际数量值 ==========
    public float getCurrentActualValue()
    {
        return currentActualValue;
    }
    
    // ========== 设置当前数量的方法 ==========
    /**
     * 设置当前实际数量值
     * 同时更新滑块位置和文本显示
     * @param currentActualValue 要设置的实际数量值
     */
    public void setCurrentActualValue(float currentActualValue)
    {
        // The argument is stored as given; the readout below shows the truncated slider position
        // instead.
        this.currentActualValue = currentActualValue;
        
        float sliderMinValue = slider.getMinValue();
        float sliderMaxValue = slider.getMaxValue();
        
        // Inverse of the listener's mapping, using the slider's own bounds: with min 1.0, max 3.0
        // and actual value 2.0, the position is 100 × (1.0 / 2.0) + 0 = 50. minActualValue and
        // maxActualValue must differ, or the ratio divides by zero.
        float current_value = (sliderMaxValue- sliderMinValue)*((currentActualValue-minActualValue)/(maxActualValue-minActualValue))+sliderMinValue;
        slider.setCurrentValue(current_value);
        valueText.setText("" + (int) current_value);
    }
    
    /**
     * 设置提示文字标签内容
     * @param text 要显示的文字
     */
    public void setHintText(String text)
    {
        hintText.setText(text);
        // The rebuild is needed because a label with no fixed width takes its width from the
        // current text.
        makeConstraint();
    }
    
    /**
     * 设置文字标签宽度（具体数值）
     * @param hintTextWidth 文字标签宽度（像素）
     */
    public void setHintTextWidth(int hintTextWidth)
    {
        this.hintTextWidth = hintTextWidth;
        // A negative value switches back to the measured text width at this rebuild.
        makeConstraint();
    }
    
    /**
     * 设置数值显示文本宽度（具体数值）
     * @param valueTextWidth 数值显示文本宽度（像素）
     */
    public void setValueTextWidth(int valueTextWidth)
    {
        this.valueTextWidth = valueTextWidth;
        // A negative value restores the width measured on "100".
        makeConstraint();
    }
    
    /**
     * 创建或更新约束布局
     * 在创建以及修改文字、宽度时调用
     * 布局：文字标签（左） + 滑块（中） + 数值文本（右）
     */
    public final void makeConstraint()
    {
        // A new e is created on every call, and all three children are described again from the
        // current text and widths.
        ConstraintSet set = new ConstraintSet();
        
        // ========== 设置提示文字标签约束（最左侧） ==========
        int hintTextWidthPx = hintTextWidth >= 0 ? hintTextWidth : ((int)hintText.getPaint().measureText(hintText.getText().toString()) + ConstraintTool.dpToPx(5,getContext()));
        // 水平约束：左对齐到父布局左侧
        set.connect(hintText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // When hintTextWidth is negative, the width is the measured text plus 5 dp. A longer hint
        // therefore widens the label and leaves less room for the slider between it and the
        // readout.
        set.constrainWidth(hintText.getId(), hintTextWidthPx);    // 设置宽度（使用计算值或设置值）
        // 垂直约束：在父布局中垂直居中
        set.centerVertically(hintText.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(hintText.getId(), ConstraintTool.dpToPx(30, getContext()));  // 设置高度

        // ========== 设置滑块约束（中间） ==========
        // 水平约束：左侧连接到文字标签右侧，右侧连接到数值文本左侧
        set.connect(slider.getId(), ConstraintSet.LEFT, hintText.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        set.connect(slider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        // 垂直约束：在父布局中垂直居中
        set.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));  // 设置高度
        
        // ========== 设置数值显示文本约束（最右侧） ==========
        int valueTextWidthPx = valueTextWidth >= 0 ? valueTextWidth : ((int) valueText.getPaint().measureText("100") + ConstraintTool.dpToPx(5,getContext()));
        // 水平约束：右对齐到父布局右侧
        set.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        // The automatic readout width is measured on "100", the longest value the 0 to 100 slider
        // can show, so the slider's right end stays put as the digit count changes.
        set.constrainWidth(valueText.getId(), valueTextWidthPx);    // 设置宽度（使用计算值或设置值）
        // 垂直约束：在父布局中垂直居中
        set.centerVertically(valueText.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(30, getContext()));  // 设置高度
        
        // 应用约束
        set.applyTo(this);
        this.setConstraintSet(null);
    }
}
