/*
 * Builds the node page: one slider from 2 to 8 that sets how many split lines the XYZ sway tool
 * uses on the current layer. Every move and every release calls applyNodeCount. It resets the X, Y
 * and Z warp state to one identity warp, rebuilds the split lines, shows the count minus one,
 * clears all key frames and stops playback. makeConstraint lays out the label, slider and value
 * column, and a pre-draw listener reruns it whenever the page size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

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
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

/**
 * 节点页
 */
public class NodePage_XYZ extends ConstraintLayout {

    public TextView label;
    public SliderView slider;
    public TextView valueLabel;

    public EditImageActivity editActivity = null;

    public NodePage_XYZ(EditImageActivity _editActivity) {
        super(_editActivity);
        editActivity = _editActivity;
        /*******************节点*********************/
        label = new TextView(_editActivity);
        label.setId(View.generateViewId());
        label.setText("节点");
        label.setTextColor(Color.WHITE);
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(label);

        slider = new SliderView(_editActivity);
        slider.setId(View.generateViewId());
        slider.setMinValue(2);
        slider.setMaxValue(8);
        // Starts at 4 nodes, which the value label shows as 3 because the display is the count
        // minus one.
        slider.setCurrentValue(4);

        this.addView(slider);
        slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Both callbacks run the full reset, so dragging rebuilds split lines and clears
                // key frames on every intermediate value, not just at release.
                applyNodeCount();
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                applyNodeCount();
            }
        });

        valueLabel = new TextView(_editActivity);

        valueLabel.setId(View.generateViewId());
        valueLabel.setTextColor(Color.WHITE);
        valueLabel.setTextSize(12);
        valueLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        // Matches the starting value of 4 under the count-minus-one display.
        valueLabel.setText("3");

        this.addView(valueLabel);
        /*******************节点*********************/

        makeConstraint();

        ViewTreeObserver vto = getViewTreeObserver();
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int curWidth = NodePage_XYZ.this.getWidth();
                int curHeight = NodePage_XYZ.this.getHeight();

                // Same size check as the duration page: the first real size rebuilds the layout,
                // and unchanged sizes skip it.
                if(lastWidth != curWidth || lastHeight != curHeight) {
                    makeConstraint();

                    lastWidth = curWidth;
                    lastHeight = curHeight;
                }

                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    public int lastWidth = 0, lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver vto = getViewTreeObserver();
        vto.removeOnPreDrawListener(preDrawListener);
        vto.addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        //节点值
        TextPaint labelPaint = label.getPaint();
        int labelMeasuredW = (int)labelPaint.measureText(label.getText().toString());
        int labelWidth = labelMeasuredW +  ConstraintTool.dpToPx(2, getContext());

        // "7" is the widest text the display can show, since the maximum of 8 nodes is shown as 7.
        int valueMeasuredW = (int)valueLabel.getPaint().measureText("7");
        int valueWidth = valueMeasuredW + ConstraintTool.dpToPx(2, getContext());

        //节点值
        constraintSet.connect(label.getId(),
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10, getContext()));

        constraintSet.constrainWidth(label.getId(), labelWidth);

        constraintSet.centerVertically(label.getId(), ConstraintSet.PARENT_ID);

        constraintSet.constrainHeight(label.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(slider.getId(),
                ConstraintSet.LEFT,
                label.getId(),
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.connect(slider.getId(),
                ConstraintSet.RIGHT,
                valueLabel.getId(),
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.centerVertically(slider.getId(), ConstraintSet.PARENT_ID);

        constraintSet.constrainHeight(slider.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueLabel.getId(),
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0, getContext()));

        constraintSet.constrainWidth(valueLabel.getId(), valueWidth);

        constraintSet.centerVertically(valueLabel.getId(), ConstraintSet.PARENT_ID);

        constraintSet.constrainHeight(valueLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        //节点值

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Resets the current layer's XYZ sway to match the slider's node count.
     */
    public void applyNodeCount() {
        //所有相关的摇摆信息
        final SwayBottomToolView_XYZ bottomToolView = editActivity.swayViewsManagerXYZ.bottomToolView;
        final SwayKeyFrameInfo_XYZ swayKFInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

        final SwayKeyFrameInfo stableXInfo = swayKFInfo.swayX;
        final SwayKeyFrameInfo stableYInfo = swayKFInfo.swayY;
        final SwayKeyFrameInfo stableZInfo = swayKFInfo.swayZ;
        // A single identity warp object is stored as initWarpInfo and as the warp of all three
        // axes. Because they share one reference, a change made to it through any of them is seen
        // by all four.
        WarpInfo identityInfo = bottomToolView.getIdentityWarInfo();
        bottomToolView.initWarpInfo = identityInfo;
        stableXInfo.mInitWarpInfo = identityInfo;
        stableYInfo.mInitWarpInfo = identityInfo;
        stableZInfo.mInitWarpInfo = identityInfo;

        // The cast truncates, so a slider value of 4.9 counts as 4 nodes.
        int nodeCount = (int)slider.getCurrentValue();

        //拼贴分割线相关
        bottomToolView.createSplitLines(nodeCount, stableXInfo.mRoot);

        // Shows one less than the node count: 2 nodes display "1", 8 display "7".
        String displayNodeCount = nodeCount-1+"";

        valueLabel.setText(displayNodeCount);

        // Unlike the duration sliders, key frames are cleared without checking hasKeyFrames first,
        // and the apply state is always refreshed.
        swayKFInfo.clearAll();
        bottomToolView.updateApplyState();

        if(editActivity.getPlaying()) {
            editActivity.setPlaying(false);
        }
    }

}
