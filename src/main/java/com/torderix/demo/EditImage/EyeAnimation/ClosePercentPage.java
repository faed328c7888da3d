/*
 * Shows one row made of a label, a slider from 25 to 100 and an integer readout. The truncated
 * slider value is written into sampleCount of the current layer's EyeAnimationKeyFrameInfo. Each
 * change clears any existing keyframes, refreshes the eye-animation bottom tool view and stops the
 * activity's playback, and release repeats the same steps. makeConstraint lays the row out and is
 * rerun by a pre-draw listener whenever the page's size changes.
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
import com.torderix.demo.Foundation.SliderView;

public class ClosePercentPage extends ConstraintLayout {
    public SliderView slider;
    public TextView valueText;
    public TextView label;
    /**
     * Must be assigned before the slider moves, because the listener uses it without a null check.
     */
    public EditImageActivity activity = null;

    public final void makeConstraint () {
        ConstraintSet set = new ConstraintSet();
        // The label is sized from its text plus 2 dp. The readout is sized from "100", the longest
        // value the slider can show, so the slider's right end does not shift as digits change.
        int labelWidth = (int)label.getPaint().measureText(label.getText().toString()) + ConstraintTool.dpToPx(2,getContext());
        int valueWidth = (int)valueText.getPaint().measureText("100") + ConstraintTool.dpToPx(2,getContext());
        // 左对齐
        set.connect(this.label.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(this.label.getId(), labelWidth);
        set.centerVertically(this.label.getId(), ConstraintSet.PARENT_ID);
        // 高度
        set.constrainHeight(this.label.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 左侧接标签，右侧接数值
        set.connect(this.slider.getId(), ConstraintSet.LEFT, this.label.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        // Tying the slider to both neighbours lets it take whatever width remains between the
        // label and the readout.
        set.connect(this.slider.getId(), ConstraintSet.RIGHT, this.valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.centerVertically(this.slider.getId(), ConstraintSet.PARENT_ID);
        // 高度
        set.constrainHeight(this.slider.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 右对齐
        set.connect(this.valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(this.valueText.getId(), valueWidth);
        set.centerVertically(this.valueText.getId(), ConstraintSet.PARENT_ID);
        // 高度
        set.constrainHeight(this.valueText.getId(),ConstraintTool.dpToPx(30,getContext()));

        // 应用约束
        set.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Last size seen by the pre-draw listener; starting at 0 forces one rebuild on the first draw
     * with a real size.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public ClosePercentPage (Context context) {
        super(context);

        this.label = new TextView(context);
        this.label.setId(View.generateViewId());
        this.label.setText("闭眼百分比");
        this.label.setTextColor(Color.WHITE);
        this.label.setTextSize(12F);
        this.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(this.label);

        this.slider = new SliderView(context);
        this.slider.setId(View.generateViewId());
        this.slider.setMinValue(25F);
        this.slider.setMaxValue(100F);
        // This value is set before the listener is attached, so the starting 25 is not stored into
        // sampleCount until the slider moves.
        this.slider.setCurrentValue(25);
        this.addView(this.slider);
        this.slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(final float cur_value) {
                final EyeAnimationBottomToolView eyeAnimationBottomToolView = activity.eyeAnimationViewsManager.bottomToolView;
                // The current layer must exist when the slider changes; it is dereferenced
                // directly.
                final EyeAnimationKeyFrameInfo item = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                // The cast truncates, so a slider value of 57.8 is stored and shown as 57.
                item.sampleCount = (int) cur_value;
                valueText.setText("" + item.sampleCount);

                // 有关键帧时，清空所有关键帧并刷新底部工具视图
                if( item.hasKeyFrames() )
                {
                    // This runs on every change during a drag, so keyframes are cleared as soon as
                    // the value moves.
                    item.items.clear();
                    eyeAnimationBottomToolView.updateButtonStates();
                }

                // 正在播放时停止播放
                if( activity.getPlaying() == true )
                {
                    // Playback is stopped and not restarted by this page.
                    activity.setPlaying(false);
                }
            }
            @Override
            public void valueChangedEnd(final float cur_value) {
                // Release applies the same logic to the final value.
                this.valueChanged(cur_value);
            }
        });

        this.valueText = new TextView(context);
        this.valueText.setId(View.generateViewId());
        this.valueText.setTextColor(Color.WHITE);
        this.valueText.setTextSize(12F);
        this.valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Matches the slider's starting value of 25.
        this.valueText.setText("25");
        this.addView(this.valueText);

        this.makeConstraint();
        // 监听尺寸变化
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 获取当前view的大小
                int width = getWidth();
                int height = getHeight();
                // 在这里处理大小变化的逻辑
                if( lastWidth != width || lastHeight != height ) {
                    // Only a size change triggers a rebuild, so an ordinary redraw costs one
                    // comparison.
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the draw continue.
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = this.getViewTreeObserver();
        observer.removeOnPreDrawListener(preDrawListener);
        observer.addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }
}
