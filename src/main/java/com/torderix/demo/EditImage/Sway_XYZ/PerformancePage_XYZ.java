/*
 * Shows a centred checkbox and label that toggle a "performance" option for the current layer's
 * XYZ sway. A tap on either one runs applyPerformanceMode, which stops playback, flips the
 * checkbox and resets the sway data. It gives all three axes the same identity warp, rebuilds the
 * split lines from the node page's slider, clears key frames, resets the editor grid and refreshes
 * the apply state. Its layout depends on the panel's width, so it is rebuilt on each size change.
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
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class PerformancePage_XYZ extends ConstraintLayout {

    public RadioButton performanceCheckBox;
    public TextView performanceLabel;

    public EditImageActivity activity = null;

    /**
     * Places the checkbox and label as one centred pair. The offset uses getWidth(), so it only
     * becomes correct once the pre-draw listener runs with a real width; during the constructor
     * the width is still 0.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        TextPaint paint = performanceLabel.getPaint();
        int width = (int) paint.measureText(performanceLabel.getText().toString()) +
                ConstraintTool.dpToPx(2.0f, getContext());
        // The checkbox is a 13dp square, so this value also counts as its width when the pair is
        // centred.
        int boxHeight = ConstraintTool.dpToPx(13.0f, getContext());
        int parentWidth = getWidth();
        // center the check box and the label horizontally
        int x = (parentWidth - (width + boxHeight)) / 2;

        // constraint the check box
        set.connect(performanceCheckBox.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, x);
        set.constrainWidth(performanceCheckBox.getId(),ConstraintTool.dpToPx(13.0f, getContext()));
        set.centerVertically(performanceCheckBox.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(performanceCheckBox.getId(), ConstraintTool.dpToPx(30, getContext()));


        // constraint the label
        set.connect(performanceLabel.getId(), ConstraintSet.LEFT, performanceCheckBox.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(performanceLabel.getId(), width);
        set.centerVertically(performanceLabel.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(performanceLabel.getId(), ConstraintTool.dpToPx(30, getContext()));


        set.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Static and shared by the label's and the checkbox's click handlers, so both behave the same.
     */
    public static void applyPerformanceMode(PerformancePage_XYZ performancePage) {
        if (performancePage.activity.getPlaying()) {
            performancePage.activity.setPlaying(false);
        }

        // toggle the selection state
        boolean selected = !performancePage.performanceCheckBox.getSelected();
        performancePage.performanceCheckBox.setSelected(selected);

        // update data
        SwayKeyFrameInfo_XYZ SwayKeyFrame3D = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo SwayInfoX = SwayKeyFrame3D.swayX;
        SwayKeyFrameInfo SwayInfoY = SwayKeyFrame3D.swayY;
        SwayKeyFrameInfo SwayInfoZ = SwayKeyFrame3D.swayZ;
        SwayBottomToolView_XYZ SwayPage = performancePage.activity.swayViewsManagerXYZ.bottomToolView;
        // A single new identity warp object is given to all three axes, and the same object is
        // later passed to the editor.
        SwayPage.initWarpInfo = SwayPage.getIdentityWarInfo();
        SwayInfoX.mInitWarpInfo = SwayPage.initWarpInfo;
        SwayInfoY.mInitWarpInfo = SwayPage.initWarpInfo;
        SwayInfoZ.mInitWarpInfo = SwayPage.initWarpInfo;
        // The split count comes from the node page slider (the cast drops any fraction). New split
        // lines are written into swayX's list only, and the node label shows one less than the
        // count, so 5 shows "4". Key frames are cleared before the editor is reset and the apply
        // state is refreshed last.
        int splitCount = (int) performancePage.activity.swayViewsManagerXYZ.bottomToolView.nodePage.slider.getCurrentValue();

        // recompute the split lines
        performancePage.activity.swayViewsManagerXYZ.bottomToolView.createSplitLines(splitCount, SwayInfoX.mRoot);

        // reset the sway split text view
        performancePage.activity.swayViewsManagerXYZ.bottomToolView.nodePage.valueLabel.setText("" + (splitCount - 1));

        // clear all
        SwayKeyFrame3D.clearAll();

        // reset the editor
        performancePage.activity.mTordeRixView.setXYValues(SwayPage.initWarpInfo.getX_values(),
                SwayPage.initWarpInfo.getY_values());

        // update the state
        performancePage.activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    public PerformancePage_XYZ(EditImageActivity activity) {
        super(activity);
        this.activity = activity;

        // init the performance label
        this.performanceLabel = new TextView(activity);
        performanceLabel.setId(View.generateViewId());
        performanceLabel.setText("性能优先(打开后、线条划分精准度会降低)");
        performanceLabel.setTextColor(Color.WHITE);
        performanceLabel.setTextSize(12.0f);
        performanceLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.performanceLabel);

        // Tapping the label toggles the option just like tapping the box.
        performanceLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PerformancePage_XYZ.applyPerformanceMode(PerformancePage_XYZ.this);
            }
        });

        // init the performance mode
        this.performanceCheckBox = new RadioButton(activity);
        performanceCheckBox.setId(View.generateViewId());
        // Starts selected, although no data is updated until the first tap.
        performanceCheckBox.setSelected(true);
        addView(this.performanceCheckBox);
        performanceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PerformancePage_XYZ.applyPerformanceMode(PerformancePage_XYZ.this);
            }
        });

        // setup constraint
        makeConstraint();
        // Because the horizontal offset depends on the panel width, this size-change rebuild is
        // what actually centres the pair.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = PerformancePage_XYZ.this.getWidth();
                int height = PerformancePage_XYZ.this.getHeight();
                // rebuild the constraints whenever the size changes
                if ((lastWidth != width) || (lastHeight != height)) {
                    PerformancePage_XYZ.this.makeConstraint();

                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
