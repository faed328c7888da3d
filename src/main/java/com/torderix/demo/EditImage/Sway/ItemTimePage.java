/*
 * Builds a two-row panel for the current layer's sway key frame: one row sets the length of a
 * single sway and the other sets the pause between sways, each with a title, a slider and a
 * numeric readout. Each slider callback turns seconds into microseconds and stores them on the key
 * frame fetched from the WindowInfo singleton. It then shows the stored value again in seconds
 * and, if frames already exist, clears them and asks the sway bottom tool to regenerate them.
 * editActivity must be assigned before any slider fires, because both listeners read it. Layout
 * values come from measured text, so a pre-draw listener re-runs makeConstraint whenever the
 * panel's size changes.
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
import com.torderix.demo.Foundation.GearSliderView;

import java.text.DecimalFormat;

//=========================================
// 单次摇摆时长面板
//=========================================
public class ItemTimePage extends ConstraintLayout {
    // 编辑活动
    public EditImageActivity editActivity = null;
    // 上次布局的宽度、高度
    public int lastWidth = 0;
    /**
     * Both start at zero and are only updated in the pre-draw listener, so the first pre-draw with
     * a nonzero size always counts as a change and re-runs makeConstraint.
     */
    public int lastHeight = 0;
    // 预布局的监听器
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // 初始化方法
    public ItemTimePage(Context context) {
        // All six child views are created and added before makeConstraint runs at the end of the
        // constructor, because that method reads each one's id and paint.
        super(context);
        // 创建标题
        titleLabel = new TextView(context);
        // makeConstraint passes these generated ids in every constraintSet call, so each child
        // needs its own id before the first call.
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("单次摇摆时长");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(12.0f);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleLabel);
        // 创建滑动条
        durationSlider = new GearSliderView(context);
        durationSlider.setId(View.generateViewId());
        // The range is in seconds, from 0.01 to 10, and starts at 4, which matches the "4" first
        // placed in durationValue.
        durationSlider.setMinValue(0.01f);
        durationSlider.setMaxValue(10.0f);
        durationSlider.setCurrentValue(4.0f);
        addView(durationSlider);
        // 设置滑动条变化事件
        durationSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // 修改关键帧时间（微秒）
                SwayBottomToolView bottomToolView = editActivity.mSwayViewsManager.mBottomToolView;
                SwayKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                // Seconds become microseconds, so 2.5 gives 2,500,000. The long cast truncates
                // toward zero, so a float that sits just below a round value drops to the
                // microsecond beneath it.
                keyFrame.mItemTimeLen = (long)(Math.pow(10.0, 6.0) * value);
                // 更新时长文字显示（秒）
                DecimalFormat decimalFormat = new DecimalFormat("00.00");
                // The text is rebuilt from the stored long rather than from value, so the readout
                // shows what was actually saved: 2,500,000 becomes 2.5 and is formatted as
                // "02.50".
                String durationText = decimalFormat.format(keyFrame.mItemTimeLen / Math.pow(10.0, 6.0));
                durationValue.setText(durationText);
                // 如果该关键帧已经形成过摆尾动画，则需要重新生成
                if (keyFrame.existKeyFrame()) {
                    keyFrame.mWarpKeyFrameInfo_List.clear();
                    bottomToolView.genSwayKeyFrameInfo();
                }
                // 如果正在预览，则结束预览
                if (editActivity.getPlaying())
                    editActivity.setPlaying(false);
            }
            @Override
            public void valueChangedEnd(float value) {
                // The end-of-drag event goes through exactly the same path as a live change:
                // store, readout, optional regeneration and stopping the preview.
                valueChanged(value);
            }
        });
        // 创建时长标签
        durationValue = new TextView(context);
        durationValue.setId(View.generateViewId());
        durationValue.setTextColor(Color.WHITE);
        durationValue.setTextSize(12.0f);
        durationValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        durationValue.setText("4");
        addView(durationValue);
        // 创建标题
        pauseLabel = new TextView(context);
        pauseLabel.setId(View.generateViewId());
        pauseLabel.setText("每次暂停时长");
        pauseLabel.setTextColor(Color.WHITE);
        pauseLabel.setTextSize(12.0f);
        pauseLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(pauseLabel);
        // 创建滑动条
        pauseSlider = new GearSliderView(context);
        pauseSlider.setId(View.generateViewId());
        // The pause range starts at 0, so the pause can be switched off entirely; 0 stores 0
        // microseconds and shows "00.00".
        pauseSlider.setMinValue(0.0f);
        pauseSlider.setMaxValue(10.0f);
        pauseSlider.setCurrentValue(0.0f);
        addView(pauseSlider);
        // 设置滑动条变化事件
        pauseSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // 修改关键帧暂停时间（微秒）
                SwayBottomToolView bottomToolView = editActivity.mSwayViewsManager.mBottomToolView;
                SwayKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                // This is the same seconds-to-microseconds conversion as the duration slider, but
                // written to pauseDuration; for example, 0.75 gives 750,000.
                keyFrame.pauseDuration = (long)(Math.pow(10.0, 6.0) * value);
                // 更新时长文字显示（秒）
                DecimalFormat decimalFormat = new DecimalFormat("00.00");
                String pauseText = decimalFormat.format(keyFrame.pauseDuration / Math.pow(10.0, 6.0));
                pauseValue.setText(pauseText);
                // 如果该关键帧已经形成过摆尾动画，则需要重新生成
                if (keyFrame.existKeyFrame()) {
                    keyFrame.mWarpKeyFrameInfo_List.clear();
                    bottomToolView.genSwayKeyFrameInfo();
                }
                // 如果正在预览，则结束预览
                if (editActivity.getPlaying())
                    editActivity.setPlaying(false);
            }
            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });
        // 创建暂停时长标签
        pauseValue = new TextView(context);
        pauseValue.setId(View.generateViewId());
        pauseValue.setTextColor(Color.WHITE);
        pauseValue.setTextSize(12.0f);
        pauseValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        pauseValue.setText("0");
        addView(pauseValue);
        // 创建约束
        makeConstraint();
        // 监听预布局回调，从而监听宽高变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 获取面板当前的宽高
                int currentWidth = getWidth();
                // These values are compared with the sizes from the previous pass. When nothing
                // changed, the listener does only these two reads and the comparison.
                int currentHeight = getHeight();
                // 如果宽高产生变化，则需要根据控件的文本重新获取宽度
                if (lastWidth != currentWidth || lastHeight != currentHeight) {
                    // 重设约束
                    makeConstraint();
                    // 更新宽高
                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        };
        // The listener is registered after the first makeConstraint call, so it can recompute once
        // the panel has a real size.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // 创建界面元素的约束
    public final void makeConstraint() {
        // 创建约束集合
        ConstraintSet constraintSet = new ConstraintSet();
        // 计算标题文本所需的宽度
        TextPaint durationPaint = titleLabel.getPaint();
        // Each title's measured text width, in pixels, plus 2 dp. After the comparison below,
        // durationWidth holds the larger of the two, and that one value is passed for both
        // titleLabel and pauseLabel so the two rows use the same figure.
        int durationWidth = (int)durationPaint.measureText(titleLabel.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
        // 计算暂停标题文本所需的宽度
        TextPaint pausePaint = pauseLabel.getPaint();
        int pauseWidth = (int)pausePaint.measureText(pauseLabel.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
        // 取出较大的宽度
        if (pauseWidth > durationWidth) durationWidth = pauseWidth;
        // 计算最大时长文字宽度
        int tempWidth = (int)durationValue.getPaint().measureText("20.00") + ConstraintTool.dpToPx(2.0f, getContext());
        // 设置标题的约束
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(titleLabel.getId(), durationWidth);
        constraintSet.connect(titleLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置滑动条的约束
        constraintSet.connect(durationSlider.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(durationSlider.getId(), ConstraintSet.RIGHT, durationValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(durationSlider.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(durationSlider.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置时间的约束
        constraintSet.connect(durationValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(durationValue.getId(), tempWidth);
        constraintSet.connect(durationValue.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(durationValue.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置标题的约束
        constraintSet.connect(pauseLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(pauseLabel.getId(), durationWidth);
        // Where the first row's call passes the parent, pauseLabel's passes titleLabel, with a 5
        // dp margin. The pause row is therefore placed from the title row, and the other pause
        // widgets are placed from pauseLabel in turn.
        constraintSet.connect(pauseLabel.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.constrainHeight(pauseLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置滑动条的约束
        constraintSet.connect(pauseSlider.getId(), ConstraintSet.LEFT, pauseLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(pauseSlider.getId(), ConstraintSet.RIGHT, pauseValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(pauseSlider.getId(), ConstraintSet.TOP, pauseLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(pauseSlider.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置时间的约束
        constraintSet.connect(pauseValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(pauseValue.getId(), tempWidth);
        constraintSet.connect(pauseValue.getId(), ConstraintSet.TOP, pauseLabel.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(pauseValue.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 应用约束
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    // 成员变量
    public TextView titleLabel;
    /**
     * The sliders are read by makeConstraint only for their ids; their values flow out only
     * through the listeners set in the constructor.
     */
    public GearSliderView durationSlider;
    public TextView durationValue;

    /**
     * The pause row mirrors the duration row field for field.
     */
    public TextView pauseLabel;
    public GearSliderView pauseSlider;
    public TextView pauseValue;
}
