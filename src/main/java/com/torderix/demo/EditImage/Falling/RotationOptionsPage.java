/*
 * Builds a strip with two toggles, each a RadioButton and a text label, that switch rotation about
 * the X axis and the Z axis on and off for the current layer's falling effect. A tap on either the
 * button or its label calls one of two static toggle methods. Each method flips the button's
 * selection and writes it into the current layer's FallingKeyFrameInfo. It then refreshes the
 * keyframe when the frame is a keyframe, and finally updates the falling bottom tool view.
 * makeConstraint centres both pairs horizontally; it runs once at construction and again from a
 * pre-draw listener whenever the page's size changes.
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
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class RotationOptionsPage extends ConstraintLayout {
    /**
     * Null until the owner assigns it; both toggle methods read activity.getPlaying() and
     * activity.bottomToolViews, so it must be set before any tap reaches them.
     */
    public EditImageActivity activity = null;

    /**
     * Size seen on the last pre-draw pass that rebuilt the layout. Starting at 0 means the first
     * pass with a real, nonzero size always triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public RadioButton xRotationButton;
    public TextView xRotationLabel;
    public RadioButton zRotationButton;
    public TextView zRotationLabel;

    public RotationOptionsPage(Context context) {
        super(context);

        // 绕X轴旋转按钮
        xRotationButton = new RadioButton(context);
        xRotationButton.setId(View.generateViewId());
        // Both toggles start selected, and each tap flips that state, so the first tap on either
        // toggle turns its rotation off.
        xRotationButton.setSelected(true);
        addView(xRotationButton);
        // The button and the label below share one handler, so a tap on the text flips the same
        // state as a tap on the button.
        xRotationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleXRotation(RotationOptionsPage.this);
            }
        });

        // 绕X轴旋转显示文字
        xRotationLabel = new TextView(context);
        xRotationLabel.setId(View.generateViewId());
        xRotationLabel.setText("绕X轴旋转");
        xRotationLabel.setTextColor(Color.WHITE);
        xRotationLabel.setTextSize(12.0f);
        xRotationLabel.setGravity(Gravity.CENTER);
        addView(xRotationLabel);
        xRotationLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleXRotation(RotationOptionsPage.this);
            }
        });

        // 绕Z轴旋转按钮
        zRotationButton = new RadioButton(context);
        zRotationButton.setId(View.generateViewId());
        zRotationButton.setSelected(true);
        addView(zRotationButton);
        zRotationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleZRotation(RotationOptionsPage.this);
            }
        });

        // 绕Z轴旋转显示文字
        zRotationLabel = new TextView(context);
        zRotationLabel.setId(View.generateViewId());
        zRotationLabel.setText("绕Z轴旋转");
        zRotationLabel.setTextColor(Color.WHITE);
        zRotationLabel.setTextSize(12.0f);
        zRotationLabel.setGravity(Gravity.CENTER);
        addView(zRotationLabel);
        zRotationLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleZRotation(RotationOptionsPage.this);
            }
        });

        // At this point getWidth() is still 0, so the computed x is negative; the pre-draw
        // listener rebuilds the layout once a real width is known.
        makeConstraint();

        // 监听视图变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Rebuilds only when either dimension differs from the stored one, so ordinary
                // redraws skip the text measuring and layout work.
                if(lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }

                // Returning true lets the current draw pass go ahead.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Static and driven entirely by sender, so any page instance can be passed in. Order: leave
     * editing mode, flip the button, store its new state in rotateX, refresh the keyframe if this
     * frame is one, then update the bottom tool view last so it sees the new value.
     */
    static public void toggleXRotation(RotationOptionsPage sender) {
        EditImageActivity editImageActivity = sender.activity;
        FallingBottomToolView fallingBottomToolView = editImageActivity.mFallingViewsManager.mBottomToolView;

        if(editImageActivity.getPlaying())
            editImageActivity.setPlaying(false);

        // Takes the current layer from the WindowInfo singleton; with no current layer nothing
        // else changes, as in toggleZRotation.
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if(layer == null)
            return;
        FallingKeyFrameInfo fallingKeyFrameInfo = layer.mFallingKeyFrameInfo;

        // 调整目标值
        sender.xRotationButton.setSelected(!sender.xRotationButton.getSelected());
        // The model copies the button's state after the flip rather than being toggled itself, so
        // the two stay equal even if they had drifted apart.
        fallingKeyFrameInfo.mRotationX = sender.xRotationButton.getSelected();

        if(fallingKeyFrameInfo.existKeyFrame()) {
            fallingBottomToolView.generateFallingInfo();
        }

        // 更新底部工具条
        fallingBottomToolView.updateUIAndTordeRix();
    }

    /**
     * Same sequence as toggleXRotation, but for rotateZ and zRotationButton, and all of it is
     * guarded by a current-layer check.
     */
    static public void toggleZRotation(RotationOptionsPage sender) {
        EditImageActivity editImageActivity = sender.activity;
        FallingBottomToolView fallingBottomToolView = editImageActivity.mFallingViewsManager.mBottomToolView;

        if(editImageActivity.getPlaying())
            editImageActivity.setPlaying(false);

        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();;
        // With no current layer, neither the button nor the model changes and the bottom tool view
        // is not updated; editing mode has still been switched off above.
        if(layer != null) {
            FallingKeyFrameInfo fallingKeyFrameInfo = layer.mFallingKeyFrameInfo;

            // 调整目标值
            sender.zRotationButton.setSelected(!sender.zRotationButton.getSelected());
            fallingKeyFrameInfo.mRotationZ = sender.zRotationButton.getSelected();

            if(fallingKeyFrameInfo.existKeyFrame()) {
                fallingBottomToolView.generateFallingInfo();
            }

            // 更新底部工具条
            fallingBottomToolView.updateUIAndTordeRix();
        }
    }

    /**
     * Builds a new ConstraintSet on every call from the current label text and page width, passes
     * it each view's id together with pixel values, then calls applyTo(this).
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet;
        constraintSet = new ConstraintSet();

        // 计算绕X轴、绕Z轴旋转显示文字的宽度
        TextView textView = xRotationLabel;
        TextPaint paint = textView.getPaint();
        // Each label's width is the value ViewTool.measureTextWidth returns, cut to an int,
        // plus 2dp. That width is later passed with the label's id.
        int widthA = (int)ViewTool.measureTextWidth(textView, paint);
        widthA += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp
        textView = zRotationLabel;
        paint = textView.getPaint();
        int widthB = (int)ViewTool.measureTextWidth(textView, paint);
        widthB += ConstraintTool.dpToPx(2.0f, getContext()); // 多加2dp
        // size is the pixel amount passed for each button, and gap is the margin passed between
        // the X label and the Z button.
        int size = ConstraintTool.dpToPx(13.0f, getContext());
        int gap = ConstraintTool.dpToPx(5.0f, getContext());
        // Left offset that centres the whole row of button, label, gap, button, label. Example:
        // width 1080, size 39, widthA 150, gap 15, widthB 150 gives a row of 393, so (1080 - 393)
        // / 2 = 343 by integer division. When the page is narrower than the row, x is negative.
        int x = (getWidth() - (size + widthA + gap + size + widthB)) / 2;

        // 绕X轴旋转按钮
        constraintSet.connect(xRotationButton.getId(),
                ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                x);
        constraintSet.constrainWidth(xRotationButton.getId(),
                size);
        constraintSet.centerVertically(xRotationButton.getId(),
                ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(xRotationButton.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 绕X轴旋转显示文字
        constraintSet.connect(xRotationLabel.getId(),
                ConstraintSet.LEFT, xRotationButton.getId(), ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(xRotationLabel.getId(),
                widthA);
        constraintSet.centerVertically(xRotationLabel.getId(),
                ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(xRotationLabel.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 绕Z轴旋转按钮
        constraintSet.connect(zRotationButton.getId(),
                ConstraintSet.LEFT, xRotationLabel.getId(), ConstraintSet.RIGHT,
                gap);
        constraintSet.constrainWidth(zRotationButton.getId(),
                size);
        constraintSet.centerVertically(zRotationButton.getId(),
                ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(zRotationButton.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 绕Z轴旋转显示文字
        constraintSet.connect(zRotationLabel.getId(),
                ConstraintSet.LEFT, zRotationButton.getId(), ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(zRotationLabel.getId(),
                widthB);
        constraintSet.centerVertically(zRotationLabel.getId(),
                ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(zRotationLabel.getId(),
                ConstraintTool.dpToPx(30.0f, getContext()));

        // 更新约束
        constraintSet.applyTo(this);
        // Called only after applyTo(this), once every view's values have been handed to the set.
        setConstraintSet(null); // 触发布局
    }

    /**
     * Kept in a field so the same listener instance stays reachable after it is registered in the
     * constructor.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
