/*
 * Lays out two stacked rows, one for duration and one for interval. Each row is a label, a
 * GearSliderView running up to 4 seconds, and a two-decimal readout. Slider changes are written
 * into the current layer's EyeAnimationKeyFrameInfo as microseconds, in openTime and holdTime.
 * Every change also discards existing keyframes, refreshes the eye-animation bottom tool view's
 * buttons and stops playback on activity, which must be assigned before a slider moves.
 * makeConstraint runs once after all six children exist, and again from a pre-draw listener
 * whenever the page's size differs from the last size seen.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 眨眼项时间设置页面
 * 用于设置眨眼动画的时间参数，包括单次时长和间隔时长
 */
public class BlinkItemTimePage extends ConstraintLayout {
    /** 单次时长标签 */
    public TextView durationLabel;
    /** 单次时长滑块 */
    public GearSliderView durationSlider;
    /** 单次时长数值显示 */
    public TextView durationValueText;

    /** 间隔时长标签 */
    public TextView intervalLabel;
    /** 间隔时长滑块 */
    public GearSliderView intervalSlider;
    /** 间隔时长数值显示 */
    public TextView intervalValueText;

    /** 编辑图像Activity引用 */
    public EditImageActivity activity = null;

    /**
     * 创建约束布局
     * 设置时间设置页面各元素的约束关系
     */
    public final void makeConstraint() {
        // Every child must already exist with its id and text, so this runs only after the
        // constructor has created all six views.
        ConstraintSet set = new ConstraintSet();

        // 计算标签宽度
        int labelWidth = (int)durationLabel.getPaint().measureText(durationLabel.getText().toString()) + ConstraintTool.dpToPx(2,getContext());
        int intervalLabelWidth = (int)intervalLabel.getPaint().measureText(intervalLabel.getText().toString()) + ConstraintTool.dpToPx(2,getContext());
        // Both labels get the wider of the two measured widths so the two sliders start at the
        // same x; widths of 48 and 52 px give 52 for both.
        labelWidth = labelWidth > intervalLabelWidth ? labelWidth : intervalLabelWidth;
        // 计算数值显示宽度
        int valueWidth = (int)durationValueText.getPaint().measureText("20.00") + ConstraintTool.dpToPx(2,getContext());

        // 设置单次时长标签约束
        set.connect(durationLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(durationLabel.getId(), labelWidth);
        // The first row sits on the page's top edge with no margin, and the second row is placed
        // relative to it.
        set.connect(durationLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(durationLabel.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 设置单次时长滑块约束
        set.connect(durationSlider.getId(), ConstraintSet.LEFT, durationLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(durationSlider.getId(), ConstraintSet.RIGHT, durationValueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        // The slider and the readout copy the label's top, so the three share one 30 dp row.
        set.connect(durationSlider.getId(), ConstraintSet.TOP, durationLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(durationSlider.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 设置单次时长数值约束
        set.connect(durationValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        // Both readouts use the width of "20.00" plus 2 dp, a five-character sample matching the
        // "00.00" pattern, so the two sliders also end at the same x.
        set.constrainWidth(durationValueText.getId(), valueWidth);
        set.connect(durationValueText.getId(), ConstraintSet.TOP, durationLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(durationValueText.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 设置间隔时长标签约束
        set.connect(intervalLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(intervalLabel.getId(), labelWidth);
        // The second row starts 5 dp below the first label's bottom, so the two rows take 30 + 5 +
        // 30 = 65 dp of height.
        set.connect(intervalLabel.getId(), ConstraintSet.TOP, durationLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(intervalLabel.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 设置间隔时长滑块约束
        set.connect(intervalSlider.getId(), ConstraintSet.LEFT, intervalLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(intervalSlider.getId(), ConstraintSet.RIGHT, intervalValueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(intervalSlider.getId(), ConstraintSet.TOP, intervalLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(intervalSlider.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 设置间隔时长数值约束
        set.connect(intervalValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(intervalValueText.getId(), valueWidth);
        set.connect(intervalValueText.getId(), ConstraintSet.TOP, intervalLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(intervalValueText.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 应用约束
        set.applyTo(this);
        this.setConstraintSet(null);
    }

    /** 上次布局宽度（用于检测尺寸变化） */
    public int lastWidth = 0;
    /** 上次布局高度（用于检测尺寸变化） */
    public int lastHeight = 0;

    /** 预绘制监听器（用于检测布局尺寸变化） */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    
    /**
     * 构造函数
     * 创建并初始化所有界面组件
     * @param context 上下文对象
     */
    public BlinkItemTimePage(Context context) {
        super(context);

        // 创建并设置单次时长标签
        this.durationLabel = new TextView(context);
        // Generated ids let makeConstraint refer to each child.
        this.durationLabel.setId(View.generateViewId());
        this.durationLabel.setText("单次时长");
        this.durationLabel.setTextColor(Color.WHITE);
        this.durationLabel.setTextSize(12F);
        this.durationLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(this.durationLabel);

        // 创建并设置单次时长滑块
        this.durationSlider = new GearSliderView(context);
        this.durationSlider.setId(View.generateViewId());
        // The duration minimum is 0.01 s (10000 µs), while the interval slider below starts at 0.
        this.durationSlider.setMinValue(0.01F);
        this.durationSlider.setMaxValue(4F);
        // This value is set before the listener is attached, so the 0.25 is not written into the
        // keyframe info; openTime is stored only when the slider later changes.
        this.durationSlider.setCurrentValue(0.25F);
        this.addView(this.durationSlider);

        // 设置单次时长滑块的值变化监听器
        this.durationSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(final float cur_value) {
                // 获取眼睛动画底部工具视图和关键帧信息
                final EyeAnimationBottomToolView eyeAnimationBottomToolView = activity.eyeAnimationViewsManager.bottomToolView;
                // activity and the current layer are used without null checks, so both must exist
                // before this slider can change.
                final EyeAnimationKeyFrameInfo item = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                // 单次时长（微秒）
                item.openTime = (long)(cur_value * Math.pow(10, 6));

                final DecimalFormat decimalFormat = new DecimalFormat("00.00");//或者使用不同模式，决定了输出精度
                // The readout is formatted from the stored microseconds rather than from
                // cur_value, so it shows what was saved. The cast truncates: 1.2345 s is stored as
                // 1234500 µs and shown as "01.23", because the pattern pads to two integer digits.
                final String strCurrentValue = decimalFormat.format(item.openTime / Math.pow(10, 6));
                durationValueText.setText(strCurrentValue);

                // 有关键帧时，清空所有关键帧并刷新底部工具视图
                if( item.hasKeyFrames() )
                {
                    // This runs on every change event during a drag, so the keyframes are gone as
                    // soon as the value first moves.
                    item.items.clear();
                    eyeAnimationBottomToolView.updateButtonStates();
                }

                // 正在播放时停止播放
                if( activity.getPlaying() == true )
                {
                    // Playback is only stopped here; nothing in this listener restarts it.
                    activity.setPlaying(false);
                }
            }
            @Override
            public void valueChangedEnd(final float cur_value) {
                // Release reruns the change logic with the final value.
                this.valueChanged(cur_value);
            }
        });

        // 创建并设置单次时长数值显示文本
        this.durationValueText = new TextView(context);
        this.durationValueText.setId(View.generateViewId());
        this.durationValueText.setTextColor(Color.WHITE);
        this.durationValueText.setTextSize(12F);
        this.durationValueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.durationValueText.setText("0.25");
        this.addView(this.durationValueText);

        // 创建并设置间隔时长标签
        this.intervalLabel = new TextView(context);
        this.intervalLabel.setId(View.generateViewId());
        this.intervalLabel.setText("间隔时长");
        this.intervalLabel.setTextColor(Color.WHITE);
        this.intervalLabel.setTextSize(12F);
        this.intervalLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(this.intervalLabel);

        // 创建并设置间隔时长滑块
        this.intervalSlider = new GearSliderView(context);
        this.intervalSlider.setId(View.generateViewId());
        // The interval may be 0 s, which stores holdTime as 0.
        this.intervalSlider.setMinValue(0F);
        this.intervalSlider.setMaxValue(4F);
        this.intervalSlider.setCurrentValue(0.25F);
        this.addView(this.intervalSlider);

        // 设置间隔时长滑块的值变化监听器
        this.intervalSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(final float cur_value) {
                // 获取眼睛动画底部工具视图和关键帧信息
                final EyeAnimationBottomToolView eyeAnimationBottomToolView = activity.eyeAnimationViewsManager.bottomToolView;
                final EyeAnimationKeyFrameInfo item = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                // 间隔时长（微秒）
                item.holdTime = (long)(cur_value * Math.pow(10, 6));

                final DecimalFormat decimalFormat = new DecimalFormat("00.00");//或者使用不同模式，决定了输出精度
                // Same truncating conversion as the duration slider, stored in holdTime instead:
                // 0.25 s becomes 250000 µs and reads "00.25".
                final String strCurrentValue = decimalFormat.format(item.holdTime / Math.pow(10, 6));
                intervalValueText.setText(strCurrentValue);

                // 有关键帧时，清空所有关键帧并刷新底部工具视图
                if( item.hasKeyFrames() )
                {
                    // Clearing and refreshing happen even when the interval value is unchanged, as
                    // long as keyframes exist.
                    item.items.clear();
                    eyeAnimationBottomToolView.updateButtonStates();
                }

                // 正在播放时停止播放
                if( activity.getPlaying() == true )
                {
                    activity.setPlaying(false);
                }
            }
            @Override
            public void valueChangedEnd(final float cur_value) {
                this.valueChanged(cur_value);
            }
        });

        // 创建并设置间隔时长数值显示文本
        this.intervalValueText = new TextView(context);
        this.intervalValueText.setId(View.generateViewId());
        this.intervalValueText.setTextColor(Color.WHITE);
        this.intervalValueText.setTextSize(12F);
        this.intervalValueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.intervalValueText.setText("0.25");
        this.addView(this.intervalValueText);

        // 创建约束布局
        this.makeConstraint();

        // 注册预绘制监听器，用于检测布局尺寸变化
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 获取当前视图大小
                int width = getWidth();
                int height = getHeight();
                // 如果大小发生变化，更新约束布局
                if( lastWidth != width || lastHeight != height )
                {
                    // lastWidth and lastHeight start at 0, so the first pre-draw with a real size
                    // rebuilds the layout; later draws at the same size skip it.
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the current draw proceed.
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
}
