/*
 * Shows two labelled gear sliders that set the horizontal and vertical speed of the current
 * layer's falling effect. When a slider value changes, it is cut to an int and skipped if it
 * equals the stored velocityX or velocityY. Otherwise it is written into FallingKeyFrameInfo, the
 * keyframe is refreshed when the current frame is a keyframe, and the falling bottom tool view is
 * updated. makeConstraint gives each row a label column as wide as the wider label, a slider in
 * the middle, and a value column sized to the text "-100". It runs at construction and again from
 * a pre-draw listener whenever the page's size changes.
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
import com.torderix.demo.Foundation.GearSliderView;

public class VelocityPage extends ConstraintLayout {
    /**
     * Null until the owner assigns it. Both listeners read activity.getPlaying() and
     * activity.bottomToolViews, so it must be set before a slider is used.
     */
    public EditImageActivity activity = null;

    /**
     * Size from the last rebuild. Both start at 0, so the first pre-draw pass with a nonzero size
     * runs makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public TextView xSpeedLabel;
    public GearSliderView xSpeedSlider;
    public TextView xSpeedValue;
    public TextView ySpeedLabel;
    public GearSliderView ySpeedSlider;
    public TextView ySpeedValue;

    public VelocityPage(Context context) {
        super(context);

        // X轴方向速度显示文字
        xSpeedLabel = new TextView(context);
        xSpeedLabel.setId(View.generateViewId());
        xSpeedLabel.setTextColor(Color.WHITE);
        xSpeedLabel.setTextSize(12.0f);
        xSpeedLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        xSpeedLabel.setText("风速(X)");
        addView(xSpeedLabel);

        // X轴方向速度档位滑块
        xSpeedSlider = new GearSliderView(context);
        xSpeedSlider.setId(View.generateViewId());
        // The X speed goes from -40 to 40 in steps of 1 and starts at 0, so both directions are
        // reachable and 0 sits in the middle.
        xSpeedSlider.setMinValue(-40);
        xSpeedSlider.setMaxValue(40);
        xSpeedSlider.setCurrentValue(0);
        xSpeedSlider.setStepValue(1);
        addView(xSpeedSlider);
        xSpeedSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener(){
            public void valueChanged(float value) {
                EditImageActivity editImageActivity = activity;
                FallingBottomToolView fallingBottomToolView = editImageActivity.mFallingViewsManager.mBottomToolView;

                // Editing mode is switched off before the equality check, so it ends even when the
                // value has not changed.
                if(editImageActivity.getPlaying())
                    editImageActivity.setPlaying(false);

                FallingKeyFrameInfo fallingKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mFallingKeyFrameInfo;

                // The cast cuts toward zero on both sides, so -3.7 becomes -3 and 3.7 becomes 3,
                // and values between -1 and 1 become 0.
                int nValue = (int)value;
                // Skips the write, the keyframe refresh and the tool view update when the int is
                // the same as the stored velocityX.
                if(nValue == fallingKeyFrameInfo.mVelocity_X)
                    return;
                // 调整目标值
                fallingKeyFrameInfo.mVelocity_X = nValue;

                // The keyframe is refreshed only when the current frame is a keyframe; the update
                // below always runs.
                if(fallingKeyFrameInfo.existKeyFrame()) {
                    fallingBottomToolView.generateFallingInfo();
                }

                // 更新底部工具条
                fallingBottomToolView.updateUIAndTordeRix();
            }

            // Empty; velocityX has already been stored during the drag.
            public void valueChangedEnd(float value) {
            }
        });

        // X轴方向速度档数显示
        xSpeedValue = new TextView(context);
        xSpeedValue.setId(View.generateViewId());
        xSpeedValue.setTextColor(Color.WHITE);
        xSpeedValue.setTextSize(12.0f);
        xSpeedValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        xSpeedValue.setText("0");
        addView(xSpeedValue);

        // Y轴方向速度显示文字
        ySpeedLabel = new TextView(context);
        ySpeedLabel.setId(View.generateViewId());
        ySpeedLabel.setTextColor(Color.WHITE);
        ySpeedLabel.setTextSize(12.0f);
        ySpeedLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ySpeedLabel.setText("风速(Y)");
        addView(ySpeedLabel);

        // Y轴方向速度档位滑块
        ySpeedSlider = new GearSliderView(context);
        ySpeedSlider.setId(View.generateViewId());
        // The Y speed has a wider range than X: -100 to 100 in steps of 1, starting at 0. Its
        // extreme, "-100", is the text used to size the value column.
        ySpeedSlider.setMinValue(-100);
        ySpeedSlider.setMaxValue(100);
        ySpeedSlider.setCurrentValue(0);
        ySpeedSlider.setStepValue(1);
        addView(ySpeedSlider);
        ySpeedSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener(){
            public void valueChanged(float value) {
                EditImageActivity editImageActivity = activity;
                FallingBottomToolView fallingBottomToolView = editImageActivity.mFallingViewsManager.mBottomToolView;

                if(editImageActivity.getPlaying())
                    editImageActivity.setPlaying(false);

                FallingKeyFrameInfo fallingKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mFallingKeyFrameInfo;

                // Same truncation and equality skip as the X listener, applied to velocityY.
                int nValue = (int)value;
                if(nValue == fallingKeyFrameInfo.mVelocity_Y)
                    return;
                // 调整目标值
                fallingKeyFrameInfo.mVelocity_Y = nValue;

                if(fallingKeyFrameInfo.existKeyFrame()) {
                    fallingBottomToolView.generateFallingInfo();
                }

                // 更新底部工具条
                fallingBottomToolView.updateUIAndTordeRix();
            }

            public void valueChangedEnd(float value) {
            }
        });

        // Y轴方向速度档数显示
        ySpeedValue = new TextView(context);
        ySpeedValue.setId(View.generateViewId());
        ySpeedValue.setTextColor(Color.WHITE);
        ySpeedValue.setTextSize(12.0f);
        ySpeedValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ySpeedValue.setText("0");
        addView(ySpeedValue);

        // The page has no width yet at this point; the pre-draw listener runs the layout again
        // once a real size is known.
        makeConstraint();

        // 监听视图变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Rebuilds only when the size differs from the last recorded pair, which avoids
                // repeating the text measuring on every frame.
                if(lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }

                // Returning true lets drawing proceed.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Creates a new ConstraintSet on each call, feeds it every view's id with sides and pixel
     * values computed from the current label text, then calls applyTo on this page.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet;
        constraintSet = new ConstraintSet();

        // 计算X轴和Y轴方向速度显示文字的宽度，取较大者
        TextView textView = xSpeedLabel;
        TextPaint paint = textView.getPaint();
        int widthA = (int)ViewTool.measureTextWidth(textView, paint);
        widthA += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp
        textView = ySpeedLabel;
        paint = textView.getPaint();
        int widthB = (int)ViewTool.measureTextWidth(textView, paint);
        widthB += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp
        // Takes the larger label width so both rows share one label column, which lines up the
        // left ends of the two sliders. Example: 110 and 110 stay 110; 110 and 130 become 130.
        widthA = widthA < widthB ? widthB : widthA;

        // 档数显示的宽度按固定文字"-100"计算
        paint = xSpeedValue.getPaint();
        // "-100" is the longest text the Y range can produce, and X values from -40 to 40 are
        // shorter, so one width fits every value in both rows.
        widthB = (int)paint.measureText("-100");
        widthB += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp

        // X轴方向速度显示文字
        constraintSet.connect(xSpeedLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(xSpeedLabel.getId(),
                widthA);
        constraintSet.connect(xSpeedLabel.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainHeight(xSpeedLabel.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // X轴方向速度档位滑块
        constraintSet.connect(xSpeedSlider.getId(),
                ConstraintSet.LEFT, xSpeedLabel.getId(), ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        // The slider is passed the value view's LEFT with a 5dp margin, and its label's RIGHT
        // above, so it gets the width left between the two fixed columns.
        constraintSet.connect(xSpeedSlider.getId(),
                ConstraintSet.RIGHT, xSpeedValue.getId(), ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(xSpeedSlider.getId(),
                ConstraintSet.TOP, xSpeedLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(xSpeedSlider.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // X轴方向速度档数显示
        constraintSet.connect(xSpeedValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(xSpeedValue.getId(),
                widthB);
        constraintSet.connect(xSpeedValue.getId(),
                ConstraintSet.TOP, xSpeedLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(xSpeedValue.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // Y轴方向速度显示文字
        constraintSet.connect(ySpeedLabel.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(ySpeedLabel.getId(),
                widthA);
        // The Y row refers to the X label's BOTTOM plus 5dp; its slider and value refer to
        // ySpeedLabel's TOP, so the row stays together.
        constraintSet.connect(ySpeedLabel.getId(),
                ConstraintSet.TOP, xSpeedLabel.getId(), ConstraintSet.BOTTOM,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.constrainHeight(ySpeedLabel.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // Y轴方向速度档位滑块
        constraintSet.connect(ySpeedSlider.getId(),
                ConstraintSet.LEFT, ySpeedLabel.getId(), ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(ySpeedSlider.getId(),
                ConstraintSet.RIGHT, ySpeedValue.getId(), ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(ySpeedSlider.getId(),
                ConstraintSet.TOP, ySpeedLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(ySpeedSlider.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // Y轴方向速度档数显示
        constraintSet.connect(ySpeedValue.getId(),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(ySpeedValue.getId(),
                widthB);
        constraintSet.connect(ySpeedValue.getId(),
                ConstraintSet.TOP, ySpeedLabel.getId(), ConstraintSet.TOP,
                0);
        constraintSet.constrainHeight(ySpeedValue.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 更新约束
        constraintSet.applyTo(VelocityPage.this);
        // Called only after applyTo has received the completed ConstraintSet.
        setConstraintSet(null); // 触发布局
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Held in a field so the pre-draw listener registered in the constructor stays reachable.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
