/*
 * Builds the bottom panel for choosing a display aspect ratio: six preset buttons, a divider, a
 * title and a done button. Tapping a preset that is not already selected clears keyframes and
 * resets the current layer's initial scale to 1. It then passes the ratio to setWindowAspect,
 * which writes it into the shared WindowInfo singleton and derives the layer's initial scale from
 * its own aspect. That method installs a fresh LayerCoordInfo, pushes it to mTordeRixView and
 * re-highlights the matching button. Two static methods move the same window aspect between type 0
 * (scale held in the initial scale fields) and type 1 (scale baked into the corner points).
 * ConstraintSet lays the children out again before every draw.
 */
package com.torderix.demo.EditImage.Ratio;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Crop.CropRatioView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;

/**
 * A panel that is built once per activity. All edits it makes go through mEditImageActivity and
 * the WindowInfo singleton rather than through fields of its own.
 */
public class RatioBottomToolView extends ConstraintLayout {
    public EditImageActivity mEditImageActivity =null;
    /**
     * The six preset buttons. After updateUI runs, exactly one of them is selected.
     */
    private CropRatioView mCropOriginalRatioView;
    private CropRatioView mCrop1_1RatioView;
    private CropRatioView mCrop3_4RatioView;
    private CropRatioView mCrop4_3RatioView;
    private CropRatioView mCrop9_16RatioView;
    private CropRatioView mCrop16_9RatioView;
    private View mTitleSplitLineView;
    /**
     * Public so that RatioViewsManager can attach the done-button click handler.
     */
    public TextView mTitleTextView;
    public DoneView mDoneView;

    public RatioBottomToolView(EditImageActivity editImageActivity) {
        super(editImageActivity);
        mEditImageActivity =editImageActivity;

        mCropOriginalRatioView = new CropRatioView(editImageActivity);
        mCropOriginalRatioView.setId(View.generateViewId());
        mCropOriginalRatioView.setText("原始");
        // Starts as the selected button until viewWillAppear syncs the highlight with the stored
        // aspect.
        mCropOriginalRatioView.setSelected(true);
        addView(mCropOriginalRatioView);
        mCropOriginalRatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button that is already selected returns at once, so the current
                // transform and keyframes are left untouched.
                if (mCropOriginalRatioView.getSelected() == true){
                    return;
                }
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // The layer is first returned to a neutral state (keyframes cleared, initial scale
                // 1 on both the layer and the view, no split line) so that setWindowAspect derives
                // the new scale from a clean base.
                mEditImageActivity.clearKeyFrame();
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                layerInfo.mInitializeSx = 1;
                layerInfo.mInitializeSy = 1;

                mEditImageActivity.mTordeRixView.setSplitLine(null,0);
                mEditImageActivity.mTordeRixView.setInitializeSxy(1.0f, 1.0f);
                mEditImageActivity.mTordeRixView.resetMatrix4();

                // -1 means "use the layer's own aspect": setWindowAspect swaps in
                // getCurrentLayerAspect. If that aspect equals a preset, for example a square
                // image giving 1.0, the 1:1 button is highlighted instead of this one.
                setWindowAspect(-1);
            }
        });

        mCrop1_1RatioView = new CropRatioView(editImageActivity);
        mCrop1_1RatioView.setId(View.generateViewId());
        mCrop1_1RatioView.setText("1:1");
        addView(mCrop1_1RatioView);
        mCrop1_1RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCrop1_1RatioView.getSelected() == true){
                    return;
                }
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                mEditImageActivity.clearKeyFrame();
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                layerInfo.mInitializeSx = 1;
                layerInfo.mInitializeSy = 1;

                mEditImageActivity.mTordeRixView.setSplitLine(null,0);
                mEditImageActivity.mTordeRixView.setInitializeSxy(1.0f, 1.0f);
                mEditImageActivity.mTordeRixView.resetMatrix4();

                // Each preset passes width divided by height. The same fractions are what updateUI
                // matches against to pick the highlighted button.
                setWindowAspect(1);
            }
        });

        mCrop3_4RatioView = new CropRatioView(editImageActivity);
        mCrop3_4RatioView.setId(View.generateViewId());
        mCrop3_4RatioView.setText("3:4");
        addView(mCrop3_4RatioView);
        mCrop3_4RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCrop3_4RatioView.getSelected() == true){
                    return;
                }
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                mEditImageActivity.clearKeyFrame();
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                layerInfo.mInitializeSx = 1;
                layerInfo.mInitializeSy = 1;

                mEditImageActivity.mTordeRixView.setSplitLine(null,0);
                mEditImageActivity.mTordeRixView.setInitializeSxy(1.0f, 1.0f);
                mEditImageActivity.mTordeRixView.resetMatrix4();

                // 3f / 4f is 0.75, which updateUI matches to the 3:4 button within its 1e-5
                // tolerance.
                setWindowAspect(3f / 4f);
            }
        });

        mCrop4_3RatioView = new CropRatioView(editImageActivity);
        mCrop4_3RatioView.setId(View.generateViewId());
        mCrop4_3RatioView.setText("4:3");
        addView(mCrop4_3RatioView);
        mCrop4_3RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCrop4_3RatioView.getSelected() == true){
                    return;
                }
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                mEditImageActivity.clearKeyFrame();
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                layerInfo.mInitializeSx = 1;
                layerInfo.mInitializeSy = 1;

                mEditImageActivity.mTordeRixView.setSplitLine(null,0);
                mEditImageActivity.mTordeRixView.setInitializeSxy(1.0f, 1.0f);
                mEditImageActivity.mTordeRixView.resetMatrix4();

                setWindowAspect(4f / 3f);
            }
        });

        mCrop9_16RatioView = new CropRatioView(editImageActivity);
        mCrop9_16RatioView.setId(View.generateViewId());
        mCrop9_16RatioView.setText("9:16");
        addView(mCrop9_16RatioView);
        mCrop9_16RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCrop9_16RatioView.getSelected() == true){
                    return;
                }
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                mEditImageActivity.clearKeyFrame();
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                layerInfo.mInitializeSx = 1;
                layerInfo.mInitializeSy = 1;

                mEditImageActivity.mTordeRixView.setSplitLine(null,0);
                mEditImageActivity.mTordeRixView.setInitializeSxy(1.0f, 1.0f);
                mEditImageActivity.mTordeRixView.resetMatrix4();

                setWindowAspect(9f / 16f);
            }
        });

        mCrop16_9RatioView = new CropRatioView(editImageActivity);
        mCrop16_9RatioView.setId(View.generateViewId());
        mCrop16_9RatioView.setText("16:9");
        addView(mCrop16_9RatioView);
        mCrop16_9RatioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCrop16_9RatioView.getSelected() == true){
                    return;
                }
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                mEditImageActivity.clearKeyFrame();
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                layerInfo.mInitializeSx = 1;
                layerInfo.mInitializeSy = 1;

                mEditImageActivity.mTordeRixView.setSplitLine(null,0);
                mEditImageActivity.mTordeRixView.setInitializeSxy(1.0f, 1.0f);
                mEditImageActivity.mTordeRixView.resetMatrix4();

                setWindowAspect(16f / 9f);
            }
        });

        mTitleSplitLineView = new View(editImageActivity);
        // A 1dp grey divider placed between the button row and the title row.
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(editImageActivity);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("设置显示比例"); //设置显示比例
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(editImageActivity);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);

        // Added after the title and done views, so it is drawn above them wherever they overlap.
        addView(mTitleSplitLineView);

        // Applied once here so that the children have constraints before the first layout pass.
        makeConstraint();

        // Rebuilds and reapplies the full ConstraintSet before every frame. Returning true lets
        // that frame draw normally.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }


    /**
     * Only syncs the button highlight with the aspect already stored in WindowInfo. It changes no
     * transform.
     */
    public void viewWillAppear(){
        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        updateUI(windowInfo.getWindowAspect());
    }

    /**
     * Sets the window aspect and refits the current layer. Scale is applied on the axis where the
     * layer is relatively longer. Example: a layer aspect of 16/9 ≈ 1.778 in a 1:1 window gives sx
     * = 1.778 and sy = 1. A layer aspect of 0.75 in a 16:9 window gives sy = 1.778 / 0.75 ≈ 2.37
     * and sx = 1. Equal aspects leave both at 1.
     */
    public void setWindowAspect(float windowAspect){
        mEditImageActivity.mTordeRixView.setIsFalling(false);

        // A negative value stands for the Original button and resolves to the current layer's
        // aspect. From here on the resolved value is used, including for the highlight.
        if (windowAspect < 0 && mEditImageActivity != null){
            windowAspect = WindowInfo.shareWindowInfo().getCurrentLayerAspect();
        }
        if(mEditImageActivity != null) {
            // Playback is stopped before the shared aspect and coordinates change underneath it.
            mEditImageActivity.setPlaying(false);
            WindowInfo.shareWindowInfo().setWindowAspect(windowAspect);
            // Type 0 is the mode in which scale lives in mInitializeSx/mInitializeSy.
            // cpuAspect2GPUAspect_windowAspect sets the same type, and
            // gpuAspect2CPUAspect_windowAspect sets type 1.
            WindowInfo.shareWindowInfo().mWindowAspectType = 0;
            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            float sx = 1.0f;
            float sy = 1.0f;
            if (layerInfo.mSelfLayerAspect > windowAspect) {
                sx = layerInfo.mSelfLayerAspect / windowAspect;//第一步：初始缩放
            } else if (layerInfo.mSelfLayerAspect < windowAspect) {
                sy = windowAspect / layerInfo.mSelfLayerAspect;//用于适应窗口的放大倍数
            }
            layerInfo.mInitializeSx = sx;
            layerInfo.mInitializeSy = sy;

            // A new LayerCoordInfo replaces the layer's window coordinates with its defaults, so
            // any earlier translation or rotation is dropped. The same object is then sent to the
            // view and to the timeline panel.
            LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
            layerInfo.setWindowLayerCoordInfo(layerCoordInfo);

            mEditImageActivity.mTordeRixView.setMatrix4(layerCoordInfo.getLeftTopPoint(), layerCoordInfo.getLeftBottomPoint(),
                    layerCoordInfo.getRightTopPoint(), layerCoordInfo.getRightBottomPoint(),
                    layerCoordInfo.mSx, layerCoordInfo.mSy, layerCoordInfo.mTx, layerCoordInfo.mTy, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, layerCoordInfo.mRotation);
            mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);


            // Reruns the activity's layout after the aspect change.
            mEditImageActivity.makeConstraint();
        }

        // Must run after WindowInfo holds the new aspect and scale, because the background tool
        // reads its initial scale from that shared state.
        mEditImageActivity.mBackgroundViewsManager.mBottomToolView.updateBackgroundInitializeSxSy();

        updateUI(windowAspect);
    }

    /**
     * Clears all six buttons, then selects the first preset whose ratio is within 1e-5 of
     * windowAspect. Example: 4f / 3f is stored as about 1.3333334 as a float; it differs from 4.0
     * / 3.0 by well under 1e-5, so 4:3 is chosen. Any value that matches no preset selects
     * Original.
     */
    private void updateUI(float windowAspect){
        mCropOriginalRatioView.setSelected(false);
        mCrop1_1RatioView.setSelected(false);
        mCrop3_4RatioView.setSelected(false);
        mCrop4_3RatioView.setSelected(false);
        mCrop9_16RatioView.setSelected(false);
        mCrop16_9RatioView.setSelected(false);

        if (Math.abs(windowAspect - 1.0) < 0.00001D){
            mCrop1_1RatioView.setSelected(true);
        }else if (Math.abs(windowAspect - 3.0 / 4.0) < 0.00001D){
            mCrop3_4RatioView.setSelected(true);
        }else if (Math.abs(windowAspect - 4.0 / 3.0) < 0.00001D){
            mCrop4_3RatioView.setSelected(true);
        }else if (Math.abs(windowAspect - 9.0 / 16.0) < 0.00001D){
            mCrop9_16RatioView.setSelected(true);
        }else if (Math.abs(windowAspect - 16.0 / 9.0) < 0.00001D){
            mCrop16_9RatioView.setSelected(true);
        }else{
            mCropOriginalRatioView.setSelected(true);
        }
    }




    /**
     * Switches to type 1. The initial scale and the current GL translation are baked directly into
     * the corner points of a fresh LayerCoordInfo, and the initial scale is then reset to 1, so
     * the scaling now sits in the geometry instead of in the scale factors. A negative stored
     * aspect falls back to the layer's own aspect, which gives sx = sy = 1.
     */
    public static void gpuAspect2CPUAspect_windowAspect(EditImageActivity editImageActivity){
        WindowInfo.shareWindowInfo().mWindowAspectType = 1;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        if (windowAspect < 0){
            windowAspect = layerInfo.mSelfLayerAspect;
        }
        float sx = 1;
        float sy = 1;
        if (layerInfo.mSelfLayerAspect > windowAspect) {
            sx = layerInfo.mSelfLayerAspect / windowAspect;//第一步：初始缩放
        }else if (layerInfo.mSelfLayerAspect < windowAspect) {
            sy = windowAspect / layerInfo.mSelfLayerAspect;//用于适应窗口的放大倍数
        }
        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        // The translation is read from the layer's existing window coordinates, so the current
        // offset is carried into the new corners.
        float glTx = layerInfo.getWindowLayerCoordInfo().mGLTx;
        float glTy = layerInfo.getWindowLayerCoordInfo().mGLTy;
        // Each default corner is scaled per axis and then shifted. For example, with sx = 2 and
        // glTx = 0.1, a corner x of 1 becomes 2.1.
        layerCoordInfo.setLeftTopPoint(new PointF(layerCoordInfo.getLeftTopPoint().x * sx + glTx, layerCoordInfo.getLeftTopPoint().y * sy + glTy));
        layerCoordInfo.setLeftBottomPoint(new PointF(layerCoordInfo.getLeftBottomPoint().x * sx + glTx, layerCoordInfo.getLeftBottomPoint().y * sy + glTy));
        layerCoordInfo.setRightTopPoint(new PointF(layerCoordInfo.getRightTopPoint().x * sx + glTx, layerCoordInfo.getRightTopPoint().y * sy + glTy));
        layerCoordInfo.setRightBottomPoint(new PointF(layerCoordInfo.getRightBottomPoint().x * sx + glTx, layerCoordInfo.getRightBottomPoint().y * sy + glTy));

        layerInfo.mInitializeSx = 1;
        layerInfo.mInitializeSy = 1;

        editImageActivity.mTordeRixView.setMatrix4(layerCoordInfo.getLeftTopPoint(), layerCoordInfo.getLeftBottomPoint(),
                layerCoordInfo.getRightTopPoint(), layerCoordInfo.getRightBottomPoint(),
                layerCoordInfo.mSx, layerCoordInfo.mSy, layerCoordInfo.mTx, layerCoordInfo.mTy, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, layerCoordInfo.mRotation);

        editImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);

        // Resets the warp info of layer index 0 rather than the current layer. It passes the layer
        // and window aspects with the fixed arguments 4 and 4.
        WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpInfo.reset(layerInfo.mSelfLayerAspect, windowAspect, 4, 4);

        editImageActivity.makeConstraint();
    }

    /**
     * Switches back to type 0. The scale is recomputed into mInitializeSx/mInitializeSy, keyframes
     * are cleared, and fresh default coordinates are installed and pushed to the view. These are
     * the same fitting steps as setWindowAspect, but playback is not stopped and no button
     * highlight changes.
     */
    public static void cpuAspect2GPUAspect_windowAspect(EditImageActivity editImageActivity){
        WindowInfo.shareWindowInfo().mWindowAspectType = 0;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        if (windowAspect < 0){
            windowAspect = layerInfo.mSelfLayerAspect;
        }

        float sx = 1.0f;
        float sy = 1.0f;
        if (layerInfo.mSelfLayerAspect > windowAspect) {
            sx = layerInfo.mSelfLayerAspect / windowAspect;//第一步：初始缩放
        } else if (layerInfo.mSelfLayerAspect < windowAspect) {
            sy = windowAspect / layerInfo.mSelfLayerAspect;//用于适应窗口的放大倍数
        }

        layerInfo.mInitializeSx = sx;
        layerInfo.mInitializeSy = sy;
        editImageActivity.clearKeyFrame();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerInfo.setWindowLayerCoordInfo(layerCoordInfo);

        editImageActivity.mTordeRixView.setMatrix4(layerCoordInfo.getLeftTopPoint(), layerCoordInfo.getLeftBottomPoint(),
                layerCoordInfo.getRightTopPoint(), layerCoordInfo.getRightBottomPoint(),
                layerCoordInfo.mSx, layerCoordInfo.mSy, layerCoordInfo.mTx, layerCoordInfo.mTy, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, layerCoordInfo.mRotation);
        editImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);

        editImageActivity.makeConstraint();
    }

    /**
     * Builds the whole layout from scratch each time it is called. The six buttons form a
     * horizontal chain between the parent edges, each 45dp square at the top. Below them come the
     * divider, then a 40dp title row with the done button at its right end.
     */
    private void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        set.connect(mCropOriginalRatioView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        // Each button links its right edge to the next button's left edge, and the next links
        // back. These two-way links are what make the row a chain instead of independent views.
        set.connect(mCropOriginalRatioView.getId(), ConstraintSet.RIGHT, mCrop1_1RatioView.getId(), ConstraintSet.LEFT);
        set.constrainWidth(mCropOriginalRatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.connect(mCropOriginalRatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mCropOriginalRatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.setHorizontalWeight(mCropOriginalRatioView.getId(), 1);

        set.connect(mCrop1_1RatioView.getId(), ConstraintSet.LEFT, mCropOriginalRatioView.getId(), ConstraintSet.RIGHT);
        set.connect(mCrop1_1RatioView.getId(), ConstraintSet.RIGHT, mCrop3_4RatioView.getId(), ConstraintSet.LEFT);
        set.constrainWidth(mCrop1_1RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.connect(mCrop1_1RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mCrop1_1RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.setHorizontalWeight(mCrop1_1RatioView.getId(), 1);

        set.connect(mCrop3_4RatioView.getId(), ConstraintSet.LEFT, mCrop1_1RatioView.getId(), ConstraintSet.RIGHT);
        set.connect(mCrop3_4RatioView.getId(), ConstraintSet.RIGHT, mCrop4_3RatioView.getId(), ConstraintSet.LEFT);
        set.constrainWidth(mCrop3_4RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.connect(mCrop3_4RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mCrop3_4RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.setHorizontalWeight(mCrop3_4RatioView.getId(), 1);

        set.connect(mCrop4_3RatioView.getId(), ConstraintSet.LEFT, mCrop3_4RatioView.getId(), ConstraintSet.RIGHT);
        set.connect(mCrop4_3RatioView.getId(), ConstraintSet.RIGHT, mCrop9_16RatioView.getId(), ConstraintSet.LEFT);
        set.constrainWidth(mCrop4_3RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.connect(mCrop4_3RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mCrop4_3RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.setHorizontalWeight(mCrop4_3RatioView.getId(), 1);

        set.connect(mCrop9_16RatioView.getId(), ConstraintSet.LEFT, mCrop4_3RatioView.getId(), ConstraintSet.RIGHT);
        set.connect(mCrop9_16RatioView.getId(), ConstraintSet.RIGHT, mCrop16_9RatioView.getId(), ConstraintSet.LEFT);
        set.constrainWidth(mCrop9_16RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.connect(mCrop9_16RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mCrop9_16RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.setHorizontalWeight(mCrop9_16RatioView.getId(), 1);

        set.connect(mCrop16_9RatioView.getId(), ConstraintSet.LEFT, mCrop9_16RatioView.getId(), ConstraintSet.RIGHT);
        set.connect(mCrop16_9RatioView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.constrainWidth(mCrop16_9RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.connect(mCrop16_9RatioView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mCrop16_9RatioView.getId(), ConstraintTool.dpToPx(45, getContext()));
        set.setHorizontalWeight(mCrop16_9RatioView.getId(), 1);


        set.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // Hangs from the bottom of the 16:9 button. Since all six buttons share the same top and
        // 45dp height, this is the bottom of the whole row.
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mCrop16_9RatioView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // The title spans the full width minus 10dp on each side and centres its text. The done
        // button sits over its right end.
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Replaces the constraints of this layout's children with the set built above.
        set.applyTo(this);
    }
}
