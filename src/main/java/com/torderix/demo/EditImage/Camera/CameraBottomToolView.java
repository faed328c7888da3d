/*
 * Builds the bottom control panel of a camera-move editor. Two radio buttons switch the shared
 * camera view into straight or curved split-line drawing, a label clears the drawn line, and two
 * sliders reshape the bottom edge of the current layer's window quad before it is pushed to the
 * renderer through setMatrix4. All state lives outside this view: the current layer comes from the
 * WindowInfo singleton, and the renderer, camera view and timeline come from the host activity, so
 * mEditImageActivity must be assigned before viewWillAppear or any click. viewWillAppear prepares
 * the layer, registers this panel as the draw-complete listener and syncs the sliders.
 * drawSplitLineOnComplete and the clear label then store the line on the layer's key frame info.
 * computeBottomPoint turns slider values into corners, and computeSliderValueOnPTS runs the same
 * formulas backwards.
 */
package com.torderix.demo.EditImage.Camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.TimelinePanelView;

import java.util.ArrayList;

public class CameraBottomToolView extends ConstraintLayout implements CameraView.DrawSplitLineOnCompleteInterface {
    /**
     * Host activity that every handler reaches through; it starts as null and only the two slider
     * listeners test it, so every other path assumes it has been set.
     */
    public EditImageActivity mEditImageActivity = null;

    public TextView mDrawSplitLineTextView;
    public RadioButton mDrawStraightSplitLineButton;
    public TextView mDrawStraightSplitLineTextView;
    public RadioButton mDrawCurveSplitLineButton;
    public TextView mDrawCurveSplitLineTextView;
    public TextView mClearSplitLineTextView;

    private TextView mBackTextView;
    public SliderView mBackFrontSliderView;
    private TextView mFrontTextView;
    private TextView mDownTextView;
    public SliderView mUpDownSliderView;
    private TextView mUpTextView;
    private View mTitleSplitLineView;
    public TextView mTitleTextView;
    public DoneView mDoneView;

    /**
     * Cached split line, null or empty when no line exists; it holds the same reference that is
     * written to the current layer's mLayerCoordKeyFrameInfo.mSplitLine, and it decides which
     * top-row controls are visible.
     */
    ArrayList<PointF> mSplitLine = null;

    /**
     * Creates and adds each child with a generated id so ConstraintSet can address it, then lays
     * them out once now and again before every draw.
     */
    public CameraBottomToolView(Context context) {
        super(context);

        mDrawSplitLineTextView = new TextView(context);
        mDrawSplitLineTextView.setId(generateViewId());
        mDrawSplitLineTextView.setText("画出\"远景\"与\"近景\"的分割线");
        mDrawSplitLineTextView.setTextColor(Color.WHITE);
        mDrawSplitLineTextView.setTextSize(13);
        mDrawSplitLineTextView.setGravity(Gravity.CENTER);
        addView(mDrawSplitLineTextView);
        // Tapping the prompt label acts exactly like tapping the straight-line radio button.
        mDrawSplitLineTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                straightButtonClick();
            }
        });

        mDrawStraightSplitLineButton = new RadioButton(context);
        mDrawStraightSplitLineButton.setId(generateViewId());
        mDrawStraightSplitLineButton.setSelected(false);
        addView(mDrawStraightSplitLineButton);
        mDrawStraightSplitLineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                straightButtonClick();
            }
        });

        mDrawStraightSplitLineTextView = new TextView(context);
        mDrawStraightSplitLineTextView.setId(generateViewId());
        mDrawStraightSplitLineTextView.setText("直线");
        mDrawStraightSplitLineTextView.setTextColor(Color.WHITE);
        mDrawStraightSplitLineTextView.setTextSize(13);
        mDrawStraightSplitLineTextView.setGravity(Gravity.CENTER);
        addView(mDrawStraightSplitLineTextView);
        mDrawStraightSplitLineTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                straightButtonClick();
            }
        });

        mDrawCurveSplitLineButton = new RadioButton(context);
        mDrawCurveSplitLineButton.setId(generateViewId());
        mDrawCurveSplitLineButton.setSelected(false);
        addView(mDrawCurveSplitLineButton);
        mDrawCurveSplitLineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                curveButtonClick();
            }
        });

        mDrawCurveSplitLineTextView = new TextView(context);
        mDrawCurveSplitLineTextView.setId(generateViewId());
        mDrawCurveSplitLineTextView.setText("曲线");
        mDrawCurveSplitLineTextView.setTextColor(Color.WHITE);
        mDrawCurveSplitLineTextView.setTextSize(13);
        mDrawCurveSplitLineTextView.setGravity(Gravity.CENTER);
        addView(mDrawCurveSplitLineTextView);
        mDrawCurveSplitLineTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                curveButtonClick();
            }
        });

        mClearSplitLineTextView = new TextView(context);
        mClearSplitLineTextView.setId(generateViewId());
        mClearSplitLineTextView.setText("清空分割线");
        mClearSplitLineTextView.setTextColor(Color.WHITE);
        mClearSplitLineTextView.setTextSize(13);
        mClearSplitLineTextView.setGravity(Gravity.CENTER);
        addView(mClearSplitLineTextView);
        // Clearing mirrors drawSplitLineOnComplete with a null line: the layer, the renderer and,
        // through updateUI, the camera view all receive null, and the draw buttons become visible
        // again.
        mClearSplitLineTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSplitLine = null;
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                layerInfo.mLayerCoordKeyFrameInfo.mSplitLine = mSplitLine;
                mEditImageActivity.mTordeRixView.setSplitLine(mSplitLine, 0);
                // resumeMatrix4 runs only after the renderer's line has been replaced, the same
                // order drawSplitLineOnComplete uses.
                mEditImageActivity.mTordeRixView.resumeMatrix4();
                updateUI();
            }
        });

        mBackTextView = new TextView(context);
        mBackTextView.setId(generateViewId());
        mBackTextView.setText("镜头后拉");
        mBackTextView.setTextColor(Color.WHITE);
        mBackTextView.setTextSize(14);
        mBackTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(mBackTextView);

        // Back/front slider from 0 to 1; computeBottomPoint moves the moved bottom corner outward
        // and downward by twice its value.
        mBackFrontSliderView = new SliderView(context);
        mBackFrontSliderView.setId(generateViewId());
        mBackFrontSliderView.setMinValue(0.0f);
        mBackFrontSliderView.setMaxValue(1.0f);
        mBackFrontSliderView.setCurrentValue(0.0f);
        addView(mBackFrontSliderView);
        mBackFrontSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Returns early when no host activity is attached, so a value change before setup
                // does nothing.
                if (mEditImageActivity == null || mEditImageActivity == null) {
                    return;
                }
                // Each drag step pauses playback and recomputes the bottom corners from both
                // sliders' current values, not only from the one that moved.
                mEditImageActivity.setPlaying(false);
                computeBottomPoint();
            }

            @Override
            public void valueChangedEnd(float value) {
            }
        });

        mFrontTextView = new TextView(context);
        mFrontTextView.setId(generateViewId());
        mFrontTextView.setTextColor(Color.WHITE);
        mFrontTextView.setTextSize(14);
        mFrontTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mFrontTextView.setText("镜头推进");
        addView(mFrontTextView);

        mDownTextView = new TextView(context);
        mDownTextView.setId(generateViewId());
        mDownTextView.setText("横向缩小");
        mDownTextView.setTextColor(Color.WHITE);
        mDownTextView.setTextSize(14);
        mDownTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(mDownTextView);

        mUpDownSliderView = new SliderView(context);
        mUpDownSliderView.setId(generateViewId());
        // Up/down slider runs from -1 to 1. Negative values pull the moved corner inward, but
        // computeBottomPoint clamps it at the square's edge, so narrowing only has an effect up to
        // the back/front offset.
        mUpDownSliderView.setMinValue(-1.0f);
        mUpDownSliderView.setMaxValue(1.0f);
        mUpDownSliderView.setCurrentValue(0.0f);
        addView(mUpDownSliderView);
        mUpDownSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                if (mEditImageActivity == null || mEditImageActivity == null) {
                    return;
                }
                mEditImageActivity.setPlaying(false);
                computeBottomPoint();
            }

            @Override
            public void valueChangedEnd(float value) {
            }
        });

        mUpTextView = new TextView(context);
        mUpTextView.setId(generateViewId());
        mUpTextView.setTextColor(Color.WHITE);
        mUpTextView.setTextSize(14);
        mUpTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mUpTextView.setText("横向拉大");
        addView(mUpTextView);

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(generateViewId());


        mTitleTextView = new TextView(context);
        mTitleTextView.setId(generateViewId());
        mTitleTextView.setText("运镜关键帧");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(generateViewId());

        addView(mDoneView);

        // Added after the other children, so it is drawn on top of earlier siblings wherever they
        // overlap.
        addView(mTitleSplitLineView);

        // This first pass runs while getWidth() is still 0, so the top row's startX is negative
        // until the pre-draw listener reruns makeConstraint with the real width.
        makeConstraint();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Rebuilding constraints on every pre-draw also re-applies makeConstraint's
                // split-line visibility rules each frame; returning true lets the draw go ahead.
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * Compares two polylines point by point. Null and empty lists count as the same "no line", and
     * coordinates match within 0.000001. Example: [(0.5, 0.5)] and [(0.5000004, 0.5)] are equal,
     * while null and [(0, 0)] are not.
     */
    public boolean equalSplitLine(ArrayList<PointF> splitLine1, ArrayList<PointF> splitLine2) {
        if ((splitLine1 == null || splitLine1.size() == 0) && (splitLine2 == null || splitLine2.size() == 0)) {
            return true;
        }

        if ((splitLine1 == null || splitLine1.size() == 0) || (splitLine2 == null || splitLine2.size() == 0)) {
            return false;
        }

        // Lines with different point counts are unequal even if they trace the same shape.
        if (splitLine1.size() != splitLine2.size()) {
            return false;
        }

        for (int i=0; i<splitLine1.size(); i++) {
            PointF point1 = splitLine1.get(i);
            PointF point2 = splitLine2.get(i);

            if (Math.abs(point1.x - point2.x) > 0.000001 || Math.abs(point1.y - point2.y) > 0.000001) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets the current layer's window quad to the full square from (-1, 1) to (1, -1). It sends
     * the quad to the renderer together with the existing scale, translation and rotation values,
     * then refreshes window info and the timeline.
     */
    private void resetInitSate(){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        LayerCoordInfo windowLayerCoordInfo = layerInfo.getWindowLayerCoordInfo();

        windowLayerCoordInfo.setLeftTopPoint(new PointF(-1.0f, 1.0f));
        windowLayerCoordInfo.setLeftBottomPoint(new PointF(-1.0f, -1.0f));
        windowLayerCoordInfo.setRightTopPoint(new PointF(1.0f, 1.0f));
        windowLayerCoordInfo.setRightBottomPoint(new PointF(1.0f, -1.0f));

        mEditImageActivity.mTordeRixView.setMatrix4(
                windowLayerCoordInfo.getLeftTopPoint(),
                windowLayerCoordInfo.getLeftBottomPoint(),
                windowLayerCoordInfo.getRightTopPoint(),
                windowLayerCoordInfo.getRightBottomPoint(),
                windowLayerCoordInfo.mSx,
                windowLayerCoordInfo.mSy,
                windowLayerCoordInfo.mTx,
                windowLayerCoordInfo.mTy,
                windowLayerCoordInfo.mGLTx,
                windowLayerCoordInfo.mGLTy,
                windowLayerCoordInfo.mRotation
        );

        mEditImageActivity.updateWindowInfoAndTimelinePanelView(windowLayerCoordInfo);
    }

    /**
     * Syncs the controls with mSplitLine. The camera view gets the cached line, and the clear
     * label replaces both radio buttons and their labels once a line exists. Drawing mode returns
     * to none, both buttons are deselected, and the edit area scale goes back to 1.0 from the 0.8
     * the button handlers set. The prompt label's visibility is left to makeConstraint.
     */
    private void updateUI() {
        mEditImageActivity.mCameraViewsManager.mView.setSplitLine(mSplitLine);

        if (mSplitLine == null || mSplitLine.size() == 0) {
            mClearSplitLineTextView.setVisibility(View.GONE);
            mDrawStraightSplitLineButton.setVisibility(View.VISIBLE);
            mDrawStraightSplitLineTextView.setVisibility(View.VISIBLE);
            mDrawCurveSplitLineButton.setVisibility(View.VISIBLE);
            mDrawCurveSplitLineTextView.setVisibility(View.VISIBLE);
        } else {
            mClearSplitLineTextView.setVisibility(View.VISIBLE);
            mDrawStraightSplitLineButton.setVisibility(View.GONE);
            mDrawStraightSplitLineTextView.setVisibility(View.GONE);
            mDrawCurveSplitLineButton.setVisibility(View.GONE);
            mDrawCurveSplitLineTextView.setVisibility(View.GONE);
        }

        mEditImageActivity.mCameraViewsManager.mView.setDrawSplitLineModel(CameraView.DrawLineModel.DrawLineModel_None);
        mDrawStraightSplitLineButton.setSelected(false);
        mDrawCurveSplitLineButton.setSelected(false);

        mEditImageActivity.setEditAreaS(1.0f);
    }

    /**
     * Runs each time the panel is shown, after mEditImageActivity is set. It first forces the
     * current layer into the state this editor needs, then restores the line, the quad, the
     * sliders and the key frame icon from stored state.
     */
    public void viewWillAppear(){
        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;
        // Reads and writes below go through the WindowInfo singleton's current layer, except the
        // flags that address layer 0 by index.
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        //如果当前运镜不是分割线模式，或存在其它关键帧，则reset视频并清空关键帧信息
        if ((layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() && layerInfo.mLayerCoordKeyFrameInfo.mKeyFrameType != 1) ||
                layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                layerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
            // Clears all key frames, resets the renderer matrix, and rewinds both the timeline
            // progress and the thumbnail PTS to zero.
            mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resetMatrix4();
            timelinePanelView.setProgress(0.0f);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(0L);
        }

        // Any window aspect type other than 0 is converted through RatioBottomToolView, and key
        // frames are cleared again afterwards, whether or not the branch above ran.
        if (WindowInfo.shareWindowInfo().mWindowAspectType != 0) {
            RatioBottomToolView.cpuAspect2GPUAspect_windowAspect(mEditImageActivity);

            mEditImageActivity.clearKeyFrame();
        }

        //分割线
        layerInfo.mLayerCoordKeyFrameInfo.mKeyFrameType = 1;
        // Split-line mode is switched on for layer 0 only when it is not already on, while the key
        // frame type just above is set on the current layer.
        if (!mEditImageActivity.mTordeRixView.getSplitLineModel(0)) {
            mEditImageActivity.mTordeRixView.setSplitLineModel(true, 0);
        }

        //关闭形变，摇摆，下落，波动
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp = false;
        // Warp, sway, falling and wave are switched off on layer 0, and the renderer's falling
        // state is cleared to match.
        WindowInfo.shareWindowInfo().getLayerInfo(0).isSway = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isFalling = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWave = false;

        mEditImageActivity.mTordeRixView.setIsFalling(false);

        // The cache is read from the layer before updateUI, so the camera view and button
        // visibility reflect the stored line.
        mSplitLine = layerInfo.mLayerCoordKeyFrameInfo.mSplitLine;
        updateUI();

        // Registers this panel so drawSplitLineOnComplete runs when the user finishes a line on
        // the camera view.
        mEditImageActivity.mCameraViewsManager.mView.setDrawSplitLineOnCompleteListener(this);

        // The quad shown comes from the key frame at the thumbnail view's current PTS when key
        // frames exist, otherwise from the layer's window coordinates.
        long pts = timelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        LayerCoordInfo layerCoordInfo;
        if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame()) {
            mEditImageActivity.mCameraViewsManager.mView.setSplitLine(layerInfo.mLayerCoordKeyFrameInfo.mSplitLine);
            // Marks each stored key frame PTS on the first thumbnail strip.
            timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(layerInfo.mLayerCoordKeyFrameInfo.getKeyFramePTSs());
            layerCoordInfo = layerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(pts).getLayerCoordInfo();
        }
        else {
            layerCoordInfo = layerInfo.getWindowLayerCoordInfo();
        }
        mEditImageActivity.mTordeRixView.setMatrix4(
                layerCoordInfo.getLeftTopPoint(),
                layerCoordInfo.getLeftBottomPoint(),
                layerCoordInfo.getRightTopPoint(),
                layerCoordInfo.getRightBottomPoint(),
                layerCoordInfo.mSx,
                layerCoordInfo.mSy,
                layerCoordInfo.mTx,
                layerCoordInfo.mTy,
                layerCoordInfo.mGLTx,
                layerCoordInfo.mGLTy,
                layerCoordInfo.mRotation
        );

        // The renderer is handed the layer's line only when it differs from the cached one under
        // equalSplitLine's tolerance.
        if (!equalSplitLine(mSplitLine, layerInfo.mLayerCoordKeyFrameInfo.mSplitLine)) {
            mEditImageActivity.mTordeRixView.setSplitLine(layerInfo.mLayerCoordKeyFrameInfo.mSplitLine, 0);
        }

        mEditImageActivity.updateViewsAndBigPlayImageViewVisibility();

        // Slider positions are derived back from the quad just sent, so they match what the
        // renderer now shows.
        computeSliderValueOnPTS(pts);

        int index = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        // Shows KeyFrameStyle_Add when the current key frame index is negative and
        // KeyFrameStyle_Sub otherwise.
        mEditImageActivity.mKeyFrameICONView.setKeyFrameStyle(
                (index < 0) ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub
        );

        mEditImageActivity.mTimelinePanelView.makeConstraint();
        mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
    }

    /**
     * Toggles the straight button. Selecting it deselects the curve button, zeroes both sliders,
     * hides the snapshot view, restores full-square position coords, shrinks the edit area to 0.8
     * and puts the camera view into straight drawing. Deselecting it restores scale 1.0 and no
     * drawing mode.
     */
    void straightButtonClick(){
        mDrawStraightSplitLineButton.setSelected(!mDrawStraightSplitLineButton.getSelected());

        if (mDrawStraightSplitLineButton.getSelected() == true) {
            mDrawCurveSplitLineButton.setSelected(false);
            mBackFrontSliderView.setCurrentValue(0.0f);
            mUpDownSliderView.setCurrentValue(0.0f);
            mEditImageActivity.mTordeRixView.showSnapshotView(false, false, null);
            mEditImageActivity.mTordeRixView.setPositionCoords(new PointF(-1.0f, 1.0f), new PointF(-1.0f, -1.0f), new PointF(1.0f, 1.0f), new PointF(1.0f, -1.0f));
            mEditImageActivity.setEditAreaS(0.8f);
            mEditImageActivity.mCameraViewsManager.mView.setDrawSplitLineModel(CameraView.DrawLineModel.DrawLineModel_Straight);
        } else {
            mEditImageActivity.setEditAreaS(1.0f);
            mEditImageActivity.mCameraViewsManager.mView.setDrawSplitLineModel(CameraView.DrawLineModel.DrawLineModel_None);
        }
    }

    /**
     * Same as straightButtonClick, with the two buttons' roles swapped and curve drawing mode.
     */
    void curveButtonClick(){
        mDrawCurveSplitLineButton.setSelected(!mDrawCurveSplitLineButton.getSelected());
        if (mDrawCurveSplitLineButton.getSelected() == true) {
            mDrawStraightSplitLineButton.setSelected(false);
            mBackFrontSliderView.setCurrentValue(0.0f);
            mUpDownSliderView.setCurrentValue(0.0f);
            mEditImageActivity.mTordeRixView.showSnapshotView(false, false, null);
            mEditImageActivity.mTordeRixView.setPositionCoords(new PointF(-1.0f, 1.0f), new PointF(-1.0f, -1.0f), new PointF(1.0f, 1.0f), new PointF(1.0f, -1.0f));
            mEditImageActivity.setEditAreaS(0.8f);
            mEditImageActivity.mCameraViewsManager.mView.setDrawSplitLineModel(CameraView.DrawLineModel.DrawLineModel_Curve);
        } else {
            mEditImageActivity.setEditAreaS(1.0f);
            mEditImageActivity.mCameraViewsManager.mView.setDrawSplitLineModel(CameraView.DrawLineModel.DrawLineModel_None);
        }
    }

    /**
     * Inverts computeBottomPoint to recover both slider values from a quad. The quad is taken from
     * the key frame at the thumbnail view's current PTS, or from the window coordinates when there
     * are no key frames.
     */
    public void computeSliderValueOnPTS(long pts) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        LayerCoordInfo layerCoordInfo;
        if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame()) {
            long keyFramePTS = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            layerCoordInfo = layerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(keyFramePTS).getLayerCoordInfo();
        }
        else
        {
            layerCoordInfo = layerInfo.getWindowLayerCoordInfo();
        }

        float mbackvalue = 0.0f;
        float mupvalue = 0.0f;
        // The sign of mGLTx picks which bottom corner carries the slider offsets, matching the
        // branch taken in computeBottomPoint.
        if (layerCoordInfo.mGLTx < 0) {
            PointF rightBottomPoint = layerCoordInfo.getRightBottomPoint();
            // Example: a right-bottom corner of (1.7, -1.5) gives back = (-1 + 1.5) / 2 = 0.25 and
            // up = (1.7 - 1 - 0.5) / 2 = 0.1, the values that produced that corner. If the
            // corner's x had been clamped to 1, up comes back as -back rather than the slider's
            // original value.
            mbackvalue = (-1 - rightBottomPoint.y) / 2.0f;
            mupvalue = (rightBottomPoint.x - 1 - mbackvalue * 2) / 2.0f;
        } else {
            PointF leftBottomPoint = layerCoordInfo.getLeftBottomPoint();
            // Mirror case on the left-bottom corner: (-1.7, -1.5) gives back = (-1.5 + 1) / -2 =
            // 0.25 and up = (-1.7 + 1 + 0.5) / -2 = 0.1.
            mbackvalue = (leftBottomPoint.y + 1.0f) / -2.0f;
            mupvalue = (leftBottomPoint.x + 1 + mbackvalue * 2) / -2.0f;
        }

        // Listeners are detached while the values are set and restored afterwards, so any callback
        // from setCurrentValue cannot reach computeBottomPoint or pause playback during the sync.
        SliderView.OnValueChangedListener listenerBackFront = mBackFrontSliderView.getOnValueChangedListener();
        SliderView.OnValueChangedListener listenerUpDown    = mUpDownSliderView.getOnValueChangedListener();

        mBackFrontSliderView.setOnValueChangedListener(null);
        mUpDownSliderView.setOnValueChangedListener(null);
        mBackFrontSliderView.setCurrentValue(mbackvalue);
        mUpDownSliderView.setCurrentValue(mupvalue);
        mBackFrontSliderView.setOnValueChangedListener(listenerBackFront);
        mUpDownSliderView.setOnValueChangedListener(listenerUpDown);
    }

    /**
     * Rebuilds the bottom corners of the layer's window quad from both sliders. The top corners,
     * scale and translation keep their values, and rotation is forced to 0. It edits the window
     * coordinates, not a key frame, then pushes the quad to the renderer and refreshes window info
     * and the timeline.
     */
    public void computeBottomPoint(){
        PointF newleftbottompoint  = new PointF();
        PointF newrightbottompoint = new PointF();

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        LayerCoordInfo layerCoordInfo = layerInfo.getWindowLayerCoordInfo();
        layerCoordInfo.mRotation = 0.0f;
        if (layerCoordInfo.mGLTx < 0.0f) {
            // scal is the absolute transformed x of the left-bottom corner over that of the
            // right-bottom corner, minus 1, using the corners as they stand before this update.
            // Example: xoffset 1, mGLTx -0.5 and corners at x -1 and 1 give 1.5 / 0.5 - 1 = 2.
            float xoffset = layerInfo.mInitializeSx * layerCoordInfo.mSx;

            float scal = Math.abs(layerCoordInfo.getLeftBottomPoint().x * xoffset + layerCoordInfo.mGLTx) /
                    Math.abs(layerCoordInfo.getRightBottomPoint().x * xoffset + layerCoordInfo.mGLTx) - 1;

            // Right-bottom moves by twice the back/front value on both axes, and its x also moves
            // by twice the up/down value; x is then clamped to at least 1.
            newrightbottompoint.x = 1 + mBackFrontSliderView.getCurrentValue() * 2;
            newrightbottompoint.y = -1 - mBackFrontSliderView.getCurrentValue() * 2;
            newrightbottompoint.x = newrightbottompoint.x + mUpDownSliderView.getCurrentValue() * 2;
            if (newrightbottompoint.x < 1.0f) {
                newrightbottompoint.x = 1.0f;
            }

            // The left corner mirrors the right one and is pushed further out by the right
            // corner's overshoot times scal. Example with scal 2, back 0.25 and up 0: right is
            // (1.5, -1.5) and left x = -(1.5 + 0.5 * 2) = -2.5.
            newleftbottompoint = new PointF(-(newrightbottompoint.x + (newrightbottompoint.x - 1) * scal), newrightbottompoint.y);
        }
        else{
            float xoffset = layerInfo.mInitializeSx * layerCoordInfo.mSx;

            float a1 = Math.abs(layerCoordInfo.getLeftBottomPoint().x * xoffset + layerCoordInfo.mGLTx);
            float a2 = Math.abs(layerCoordInfo.getRightBottomPoint().x * xoffset + layerCoordInfo.mGLTx);

            // Mirror branch: here scal is right over left, so mGLTx 0.5, xoffset 1 and corners at
            // ±1 give 1.5 / 0.5 - 1 = 2.
            float scal = a2 / a1 - 1;

            newleftbottompoint.x = -1 - mBackFrontSliderView.getCurrentValue() * 2;
            newleftbottompoint.y = -1 - mBackFrontSliderView.getCurrentValue() * 2;
            newleftbottompoint.x = newleftbottompoint.x - mUpDownSliderView.getCurrentValue() * 2;
            // Left-bottom takes the slider offsets and is clamped to at most -1.
            if (newleftbottompoint.x > -1.0f) {
                newleftbottompoint.x = -1.0f;
            }

            // With scal 2 and back 0.25, left is (-1.5, -1.5) and right x = -(-1.5 + (-0.5) * 2) =
            // 2.5.
            newrightbottompoint = new PointF(-(newleftbottompoint.x + (newleftbottompoint.x - -1) * scal), newleftbottompoint.y);
        }

        // Both new corners share one y, so the bottom edge stays horizontal.
        layerCoordInfo.setLeftBottomPoint(newleftbottompoint);
        layerCoordInfo.setRightBottomPoint(newrightbottompoint);

        mEditImageActivity.mTordeRixView.setMatrix4(
                layerCoordInfo.getLeftTopPoint(),
                layerCoordInfo.getLeftBottomPoint(),
                layerCoordInfo.getRightTopPoint(),
                layerCoordInfo.getRightBottomPoint(),
                layerCoordInfo.mSx,
                layerCoordInfo.mSy,
                layerCoordInfo.mTx,
                layerCoordInfo.mTy,
                layerCoordInfo.mGLTx,
                layerCoordInfo.mGLTy,
                layerCoordInfo.mRotation
        );

        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
    }

    /**
     * Lays out three bands. A 40dp top row holds the split-line controls; two 40dp slider rows
     * start 40dp down; a 1dp divider follows, with the title and done button below it. Label
     * widths come from measured text, so each label fits its string.
     */
    private void makeConstraint(){
        ConstraintSet c = new ConstraintSet();

        {
            // Each text width is measured with that label's own Paint, plus 2dp; every dp value
            // goes through ConstraintTool.dpToPx.
            int labelwidth = (int) (mDrawSplitLineTextView.getPaint().measureText(mDrawSplitLineTextView.getText().toString())) + ConstraintTool.dpToPx(2, getContext());
            int spacewidth = ConstraintTool.dpToPx(5, getContext());
            int straightwidth = (int) (mDrawStraightSplitLineTextView.getPaint().measureText(mDrawStraightSplitLineTextView.getText().toString())) + ConstraintTool.dpToPx(2, getContext());
            int radiobuttonwidth = ConstraintTool.dpToPx(13, getContext());
            int curvewidth = (int) (mDrawCurveSplitLineTextView.getPaint().measureText(mDrawCurveSplitLineTextView.getText().toString())) + ConstraintTool.dpToPx(2, getContext());
            int allwidth = labelwidth + spacewidth + radiobuttonwidth + straightwidth + spacewidth + radiobuttonwidth + curvewidth;
            // startX centres the whole row; for example, a width of 1080px and an allwidth of
            // 600px give startX 240.
            int startX = (int) ((getWidth() - allwidth) / 2.0);

            //画出"远景"与"近景"的分割线
            c.connect(mDrawSplitLineTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, startX);
            c.constrainWidth(mDrawSplitLineTextView.getId(), labelwidth);

            c.connect(mDrawSplitLineTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.constrainHeight(mDrawSplitLineTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            //直线
            c.connect(mDrawStraightSplitLineButton.getId(), ConstraintSet.LEFT, mDrawSplitLineTextView.getId(), ConstraintSet.RIGHT, spacewidth);
            c.constrainWidth(mDrawStraightSplitLineButton.getId(), radiobuttonwidth);

            c.connect(mDrawStraightSplitLineButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.connect(mDrawStraightSplitLineButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.constrainHeight(mDrawStraightSplitLineButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            //直线label
            c.connect(mDrawStraightSplitLineTextView.getId(), ConstraintSet.LEFT, mDrawStraightSplitLineButton.getId(), ConstraintSet.RIGHT, 0);
            c.constrainWidth(mDrawStraightSplitLineTextView.getId(), straightwidth);

            c.connect(mDrawStraightSplitLineTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.constrainHeight(mDrawStraightSplitLineTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            //曲线
            c.connect(mDrawCurveSplitLineButton.getId(), ConstraintSet.LEFT, mDrawStraightSplitLineTextView.getId(), ConstraintSet.RIGHT, spacewidth);
            c.constrainWidth(mDrawCurveSplitLineButton.getId(), radiobuttonwidth);

            c.connect(mDrawCurveSplitLineButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.constrainHeight(mDrawCurveSplitLineButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            //曲线label
            c.connect(mDrawCurveSplitLineTextView.getId(), ConstraintSet.LEFT, mDrawCurveSplitLineButton.getId(), ConstraintSet.RIGHT, 0);
            c.constrainWidth(mDrawCurveSplitLineTextView.getId(), straightwidth);

            c.connect(mDrawCurveSplitLineTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.constrainHeight(mDrawCurveSplitLineTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            //清除分割线
            c.connect(mClearSplitLineTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            c.connect(mClearSplitLineTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            c.connect(mClearSplitLineTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            c.constrainHeight(mClearSplitLineTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        {
            // All four side labels share the measured width of mDownTextView's text plus 10dp, so
            // both sliders start and end at the same x.
            int sldierwidth = (int) (mDownTextView.getPaint().measureText(mDownTextView.getText().toString())) + ConstraintTool.dpToPx(10, getContext());

            //镜头后拉textview
            c.connect(mBackTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            c.constrainWidth(mBackTextView.getId(), sldierwidth);
            c.connect(mBackTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(40, getContext()));
            c.constrainHeight(mBackTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            //[-------------------]slideview
            c.connect(mBackFrontSliderView.getId(), ConstraintSet.LEFT, mBackTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
            // Each slider stretches between its two side labels with 6dp gaps, so its length is
            // whatever width remains.
            c.connect(mBackFrontSliderView.getId(), ConstraintSet.RIGHT, mFrontTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
            c.connect(mBackFrontSliderView.getId(), ConstraintSet.TOP, mBackTextView.getId(), ConstraintSet.TOP, 0);
            c.constrainHeight(mBackFrontSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));
            //镜头推进textview
            c.connect(mFrontTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            c.constrainWidth(mFrontTextView.getId(), sldierwidth);
            c.connect(mFrontTextView.getId(), ConstraintSet.TOP, mBackTextView.getId(), ConstraintSet.TOP, 0);
            c.constrainHeight(mFrontTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            //横向缩小textview
            c.connect(mDownTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            c.constrainWidth(mDownTextView.getId(), sldierwidth);
            c.connect(mDownTextView.getId(), ConstraintSet.TOP, mBackFrontSliderView.getId(), ConstraintSet.BOTTOM, 0);
            c.constrainHeight(mDownTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            //[-------------------]slideview
            c.connect(mUpDownSliderView.getId(), ConstraintSet.LEFT, mDownTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
            c.connect(mUpDownSliderView.getId(), ConstraintSet.RIGHT, mUpTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
            c.connect(mUpDownSliderView.getId(), ConstraintSet.TOP, mBackFrontSliderView.getId(), ConstraintSet.BOTTOM, 0);
            c.constrainHeight(mUpDownSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));
            //横向拉大textview
            c.connect(mUpTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            c.constrainWidth(mUpTextView.getId(), sldierwidth);
            c.connect(mUpTextView.getId(), ConstraintSet.TOP, mBackFrontSliderView.getId(), ConstraintSet.BOTTOM, 0);
            c.constrainHeight(mUpTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        {
            //分割线
            c.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            c.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // The divider sits directly under the second slider row and anchors the title and done
            // button beneath it.
            c.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mUpTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            c.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

            //运镜关键帧title
            c.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            c.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            c.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            c.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            //done
            c.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            c.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            c.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
            c.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        // Visibility is set after the constraints are applied. Because this runs on every
        // pre-draw, the top row follows mSplitLine even when updateUI was not called.
        c.applyTo(this);

        // Here both null and empty count as "no line". The prompt label is hidden together with the
        // draw buttons once a line exists.
        if (mSplitLine == null || mSplitLine.size() == 0){
            mClearSplitLineTextView.setVisibility(View.GONE);
            mDrawSplitLineTextView.setVisibility(View.VISIBLE);
            mDrawStraightSplitLineButton.setVisibility(View.VISIBLE);
            mDrawStraightSplitLineTextView.setVisibility(View.VISIBLE);
            mDrawCurveSplitLineButton.setVisibility(View.VISIBLE);
            mDrawCurveSplitLineTextView.setVisibility(View.VISIBLE);
        } else {
            mClearSplitLineTextView.setVisibility(View.VISIBLE);
            mDrawSplitLineTextView.setVisibility(View.GONE);
            mDrawStraightSplitLineButton.setVisibility(View.GONE);
            mDrawStraightSplitLineTextView.setVisibility(View.GONE);
            mDrawCurveSplitLineButton.setVisibility(View.GONE);
            mDrawCurveSplitLineTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the camera view when a line is finished. The new line is read back from the camera
     * view and stored on the current layer's key frame info and on the renderer. The matrix is
     * then resumed, and updateUI leaves drawing mode and swaps the buttons for the clear label.
     */
    @Override
    public void drawSplitLineOnComplete() {
        mSplitLine = mEditImageActivity.mCameraViewsManager.mView.getSplitLine();
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        layerInfo.mLayerCoordKeyFrameInfo.mSplitLine = mSplitLine;
        mEditImageActivity.mTordeRixView.setSplitLine(mSplitLine, 0);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
        updateUI();
    }
}
