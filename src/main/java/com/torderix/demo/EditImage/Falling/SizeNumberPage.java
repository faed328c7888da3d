/*
 * Shows two labelled slider rows that set the size of each falling item and the total count, for
 * the current layer's falling keyframe. Each slider listener converts the value to an int and
 * ignores it if it is unchanged. Otherwise it stores the value in FallingKeyFrameInfo.size or
 * count, refreshes the keyframe when this frame is a keyframe, and updates the falling bottom tool
 * view. makeConstraint lays the rows out in three columns: a label column as wide as the wider
 * label, the slider in the middle, and a value column sized to the text "-100". It runs at
 * construction and again from a pre-draw listener whenever the page's size changes.
 */
package com.torderix.demo.EditImage.Falling;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.constraintlayout.widget.ConstraintSet;
import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.FallingKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class SizeNumberPage extends ConstraintLayout {
    /**
     * Null until the owner assigns it. Both slider listeners read activity.getPlaying() and
     * activity.bottomToolViews, so it must be set before a slider is moved.
     */
    public EditImageActivity activity = null;

    /**
     * Size from the last rebuild. It starts at 0, so the first pre-draw pass with a nonzero size
     * always runs makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public TextView singleSizeLabel;
    public SliderView singleSizeSlider;
    public TextView singleSizeValue;
    public TextView countLabel;
    public SliderView countSlider;
    public TextView countValue;

    public SizeNumberPage(Context context) {
        super(context);

        // 单个大小显示文字
        singleSizeLabel = new TextView(context);
        singleSizeLabel.setId(View.generateViewId());
        singleSizeLabel.setTextColor(Color.WHITE);
        singleSizeLabel.setTextSize(12.0f);
        singleSizeLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        singleSizeLabel.setText("单个大小");
        addView(singleSizeLabel);

        // 单个大小滑块
        singleSizeSlider = new SliderView(context);
        singleSizeSlider.setId(View.generateViewId());
        // The size slider runs from 1 to 80 and starts at 2, which matches the "2" shown in
        // singleSizeValue below.
        singleSizeSlider.setMinValue(1);
        singleSizeSlider.setMaxValue(80);
        singleSizeSlider.setCurrentValue(2);
        addView(singleSizeSlider);
        // Every change first switches editing mode off, then writes to the current layer's
        // keyframe data.
        singleSizeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            public void valueChanged(float value) {
                EditImageActivity editImageActivity = activity;
                FallingBottomToolView fallingBottomToolView = editImageActivity.mFallingViewsManager.mBottomToolView;

                // Editing mode ends even when the value turns out to be unchanged, because this
                // runs before the equality check.
                if(editImageActivity.getPlaying())
                    editImageActivity.setPlaying(false);

                FallingKeyFrameInfo fallingKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mFallingKeyFrameInfo;

                // The float is cut toward zero, so 2.0 through 2.99 all become 2.
                int nValue = (int)value;
                // Returns early while the slider moves inside one integer, for example from 2.1 to
                // 2.8, so the keyframe refresh and the tool view update only run when the stored
                // int actually changes.
                if(nValue == fallingKeyFrameInfo.mSize)
                    return;
                // 调整目标值
                fallingKeyFrameInfo.mSize = nValue;

                // The keyframe is refreshed only when the current frame is a keyframe; the bottom
                // tool view is updated either way.
                if(fallingKeyFrameInfo.existKeyFrame()) {
                    fallingBottomToolView.generateFallingInfo();
                }

                // 更新底部工具条
                fallingBottomToolView.updateUIAndTordeRix();
            }

            // Nothing happens when the drag ends; every change has already been applied in
            // valueChanged.
            public void valueChangedEnd(float value) {
            }
        });

        // 单个大小值
        singleSizeValue = new TextView(context);
        singleSizeValue.setId(View.generateViewId());
        singleSizeValue.setTextColor(Color.WHITE);
        singleSizeValue.setTextSize(12.0f);
        singleSizeValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        singleSizeValue.setText("2");
        addView(singleSizeValue);

        // 总数量显示文字
        countLabel = new TextView(context);
        countLabel.setId(View.generateViewId());
        countLabel.setTextColor(Color.WHITE);
        countLabel.setTextSize(12.0f);
        countLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        countLabel.setText("总数量");
        addView(countLabel);

        // 总数量滑块
        countSlider = new SliderView(context);
        countSlider.setId(View.generateViewId());
        // The count slider runs from 1 to 100 and starts at 40, which matches the "40" in
        // countValue.
        countSlider.setMinValue(1);
        countSlider.setMaxValue(100);
        countSlider.setCurrentValue(40);
        addView(countSlider);
        countSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            public void valueChanged(float value) {
                EditImageActivity editImageActivity = activity;
                FallingBottomToolView fallingBottomToolView = editImageActivity.mFallingViewsManager.mBottomToolView;

                if(editImageActivity.getPlaying())
                    editImageActivity.setPlaying(false);

                // Same flow as the size listener, but it compares and stores
                // fallingKeyFrameInfo.mNumberOfFalling.
                FallingKeyFrameInfo fallingKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mFallingKeyFrameInfo;

                int nValue = (int)value;
                if(nValue == fallingKeyFrameInfo.mNumberOfFalling)
                    return;
                // 调整目标值
                fallingKeyFrameInfo.mNumberOfFalling = nValue;

                if(fallingKeyFrameInfo.existKeyFrame()) {
                    fallingBottomToolView.generateFallingInfo();
                }

                // 更新底部工具条
                fallingBottomToolView.updateUIAndTordeRix();
            }

            // Left empty; the count is stored during the drag, not at release.
            public void valueChangedEnd(float value) {
            }
        });

        // 总数量值
        countValue = new TextView(context);
        countValue.setId(View.generateViewId());
        countValue.setTextColor(Color.WHITE);
        countValue.setTextSize(12.0f);
        countValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        countValue.setText("40");
        addView(countValue);

        // At this point the page has no size yet; the pre-draw listener repeats the layout once
        // real dimensions arrive.
        makeConstraint();

        // 监听视图变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Rebuilds only when width or height differs from the stored pair; ordinary
                // redraws do no measuring.
                if(lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }

                // Returning true lets the draw pass continue.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Makes a new ConstraintSet on each call, passes it every view's id with a side and pixel
     * values, then calls applyTo on this page.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet;
        constraintSet = new ConstraintSet();

        // 计算单个大小、总数量显示文字的宽度，取较大者
        TextView textView = singleSizeLabel;
        TextPaint paint = textView.getPaint();
        int widthA = (int)ViewTool.measureTextWidth(textView, paint);
        widthA += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp
        textView = countLabel;
        paint = textView.getPaint();
        int widthB = (int)ViewTool.measureTextWidth(textView, paint);
        widthB += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp
        // Keeps the larger label width. Both labels get the same width, so both sliders are given
        // the same left anchor value. Example: 120 and 96 both become 120.
        widthA = widthA < widthB ? widthB : widthA;

        // 值显示的宽度按固定文字"-100"计算
        paint = singleSizeValue.getPaint();
        // "-100" has four characters, no fewer than any value these sliders produce (at most
        // "100"), so the value column's width does not depend on the current value.
        widthB = (int)paint.measureText("-100");
        widthB += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp

        // 单个大小显示文字
        constraintSet.connect(singleSizeLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(singleSizeLabel.getId(),
                widthA);
        constraintSet.connect(singleSizeLabel.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(singleSizeLabel.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 单个大小滑块
        constraintSet.connect(singleSizeSlider.getId(),
                ConstraintSet.LEFT, singleSizeLabel.getId(), ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        // Each slider is passed its label's RIGHT on one side and its value view's LEFT on the
        // other, each with a 5dp margin, so its span is whatever the two fixed-width columns leave
        // over.
        constraintSet.connect(singleSizeSlider.getId(),
                ConstraintSet.RIGHT, singleSizeValue.getId(), ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(singleSizeSlider.getId(),
                ConstraintSet.TOP, singleSizeLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(singleSizeSlider.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 单个大小值
        constraintSet.connect(singleSizeValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(singleSizeValue.getId(),
                widthB);
        constraintSet.connect(singleSizeValue.getId(),
                ConstraintSet.TOP, singleSizeLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(singleSizeValue.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 总数量显示文字
        constraintSet.connect(countLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(countLabel.getId(),
                widthA);
        // The second row refers to the first label's BOTTOM with a 5dp margin. Everything else in
        // that row refers to countLabel's TOP, so the whole row moves together.
        constraintSet.connect(countLabel.getId(),
                ConstraintSet.TOP, singleSizeLabel.getId(), ConstraintSet.BOTTOM,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.constrainHeight(countLabel.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 总数量滑块
        constraintSet.connect(countSlider.getId(),
                ConstraintSet.LEFT, countLabel.getId(), ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(countSlider.getId(),
                ConstraintSet.RIGHT, countValue.getId(), ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(countSlider.getId(),
                ConstraintSet.TOP, countLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(countSlider.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 总数量值
        constraintSet.connect(countValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(countValue.getId(),
                widthB);
        constraintSet.connect(countValue.getId(),
                ConstraintSet.TOP, countLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(countValue.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 更新约束
        constraintSet.applyTo(SizeNumberPage.this);
        // Runs after applyTo has received the finished ConstraintSet.
        setConstraintSet(null); // 触发布局
    }

    /**
     * Held in a field so the listener registered in the constructor stays reachable from the page.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
