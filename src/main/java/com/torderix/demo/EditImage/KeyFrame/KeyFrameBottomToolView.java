/*
 * Bottom panel of the key-frame page, with two press-styled buttons that generate a horizontal pan
 * for the current layer, and a title and done button below a divider. viewWillAppear prepares the
 * layer: it strips animations and key frames this page does not keep, then shows any remaining
 * coordinate key frames on the preview and timeline. setMoveLeft and setMoveRight switch the
 * window to 9:16 and stretch the layer horizontally. They then write two key frames at the layer's
 * start and end that slide it across the view, seek the players and refresh the timeline.
 * makeConstraint builds the layout on construction and again before each draw.
 */
package com.torderix.demo.EditImage.KeyFrame;

import static com.torderix.demo.ConstraintTool.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.TimelinePanelView;

import java.util.ArrayList;

/**
 * Everything here reaches the preview, timeline and players through mEditImageActivity, so no move
 * or refresh works without it.
 */
public class KeyFrameBottomToolView extends ConstraintLayout {

    /**
     * Host activity. It is never set in this class, and viewWillAppear, setMoveLeft and
     * setMoveRight all dereference it, so it must be assigned before any of them runs.
     */
    public EditImageActivity mEditImageActivity = null;
    private TextView mMoveLeftTextView;
    private TextView mMoveRightTextView;
    private View mTitleSplitLineView;

    /**
     * Holds the page title, and for three seconds after a refused move it holds the warning
     * instead.
     */
    public TextView mTitleTextView;
    /**
     * Public so an owner can attach the click handler; this class gives it none.
     */
    public DoneView mDoneView;

    public KeyFrameBottomToolView(Context context) {
        super(context);

        mMoveLeftTextView = new TextView(context);
        mMoveLeftTextView.setId(generateViewId());
        mMoveLeftTextView.setText("一键左移");
        mMoveLeftTextView.setTextColor(Color.WHITE);
        mMoveLeftTextView.setTextSize(14);
        mMoveLeftTextView.setGravity(Gravity.CENTER);
        this.addView(mMoveLeftTextView);
        // The listener returns true for every event, so it keeps receiving the gesture and
        // ACTION_UP arrives here. Down shrinks and greys the label as press feedback; up restores
        // it after 250 ms and runs the move at once.
        mMoveLeftTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                    mMoveLeftTextView.setTextSize(12);
                    mMoveLeftTextView.setTextColor(Color.LTGRAY);
                } else if (event.getAction() == (MotionEvent.ACTION_UP)) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mMoveLeftTextView.setTextSize(14);
                            mMoveLeftTextView.setTextColor(Color.WHITE);
                        }
                    }, 250);
                    setMoveLeft();
                }
                return true;
            }
        });

        mMoveRightTextView = new TextView(context);
        mMoveRightTextView.setId(generateViewId());
        mMoveRightTextView.setText("一键右移");
        mMoveRightTextView.setTextColor(Color.WHITE);
        mMoveRightTextView.setTextSize(14);
        mMoveRightTextView.setGravity(Gravity.CENTER);
        this.addView(mMoveRightTextView);
        // Same press feedback as the left button, ending in setMoveRight.
        mMoveRightTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                    mMoveRightTextView.setTextSize(12);
                    mMoveRightTextView.setTextColor(Color.LTGRAY);
                } else if (event.getAction() == (MotionEvent.ACTION_UP)) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mMoveRightTextView.setTextSize(14);
                            mMoveRightTextView.setTextColor(Color.WHITE);
                        }
                    }, 250);
                    setMoveRight();
                }
                return true;
            }
        });

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(generateViewId());
        mTitleTextView.setText("变换关键帧");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        this.addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(generateViewId());
        this.addView(mDoneView);

        this.addView(mTitleSplitLineView);

        // Applied at once so the first measure pass already has the constraints.
        makeConstraint();

        final ViewTreeObserver vto = getViewTreeObserver();
        // Rebuilds and reapplies the constraint set before every frame; returning true lets that
        // draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * Leaves the current layer with only coordinate key frames of type 0 and no other animation,
     * then mirrors those frames on the preview, the timeline and the add/sub icon.
     */
    public void viewWillAppear() {
        TimelinePanelView timelinePanelView = this.mEditImageActivity.mTimelinePanelView;
        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        LayerCoordKeyFrameInfo keyFrameInfo = currentLayerInfo.mLayerCoordKeyFrameInfo;

        // Key frames of another kind cannot be kept: a non-zero coordinate type, or any warp or
        // sway frames. In that case all key frames are cleared, the preview matrix is restored and
        // the playhead returns to 0.
        if ((currentLayerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() && keyFrameInfo.mKeyFrameType != 0)
                || currentLayerInfo.mWarpKeyFrameInfo.existKeyFrame()
                || currentLayerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
            this.mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resumeMatrix4();
            timelinePanelView.setProgress(0);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(0);
        }
        // A non-zero window aspect type is converted by the ratio tool, and key frames are cleared
        // once more after the conversion.
        if (WindowInfo.shareWindowInfo().mWindowAspectType != 0) {
            RatioBottomToolView.cpuAspect2GPUAspect_windowAspect(this.mEditImageActivity);
            this.mEditImageActivity.clearKeyFrame();
        }
        // Type 0 is the only coordinate key-frame type left after the checks above, and the move
        // buttons build frames for it.
        keyFrameInfo.mKeyFrameType = 0;
        // Split-line mode for layer 0 is switched on only when it is off.
        if (!mEditImageActivity.mTordeRixView.getSplitLineModel(0)) {
            mEditImageActivity.mTordeRixView.setSplitLineModel(true, 0);
        }

        // 除了旋转和缩放，不备用其他动画
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isSway = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isFalling = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWave = false;

        // 关闭下落效果
        mEditImageActivity.mTordeRixView.setIsFalling(false);

        // If coordinate key frames survived, their PTSs are marked on the first thumbnail strip.
        // The preview then takes the first frame's corner points, scale, pixel and GL offsets, and
        // rotation.
        if (keyFrameInfo.existKeyFrame()) {
            timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFramePTSs());
            LayerCoordKeyFrameItem layerCoordInfo = keyFrameInfo.getKeyFrameItem(0);
            mEditImageActivity.mTordeRixView.setMatrix4(
                    layerCoordInfo.getLayerCoordInfo().getLeftTopPoint(),
                    layerCoordInfo.getLayerCoordInfo().getLeftBottomPoint(),
                    layerCoordInfo.getLayerCoordInfo().getRightTopPoint(),
                    layerCoordInfo.getLayerCoordInfo().getRightBottomPoint(),
                    layerCoordInfo.getLayerCoordInfo().mSx,
                    layerCoordInfo.getLayerCoordInfo().mSy,
                    layerCoordInfo.getLayerCoordInfo().mTx,
                    layerCoordInfo.getLayerCoordInfo().mTy,
                    layerCoordInfo.getLayerCoordInfo().mGLTx,
                    layerCoordInfo.getLayerCoordInfo().mGLTy,
                    layerCoordInfo.getLayerCoordInfo().mRotation);
            mEditImageActivity.updateViewsAndBigPlayImageViewVisibility();
        }

        // A negative index means the playhead is on no key frame, so the icon shows the Add style;
        // any other index shows Sub.
        int currentIndex = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        mEditImageActivity.mKeyFrameICONView.setKeyFrameStyle((currentIndex < 0) ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);

        // The timeline is laid out again and its scroll corrected, since its key-frame marks may
        // have changed.
        mEditImageActivity.mTimelinePanelView.makeConstraint();
        mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
    }


    /**
     * Builds a pan whose x offset runs from +tx at the layer's start to -tx at its end, inside a
     * 9:16 window.
     */
    public void setMoveLeft() {
        // The window is forced to 9:16 before any aspect is read, so the window aspect read below
        // reflects this change.
        mEditImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(9.f / 16.f);
        double layerAspect = WindowInfo.shareWindowInfo().getAspect(0);
        double windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        // A negative window aspect falls back to the layer's own, which gives sx = 1 and a pan of
        // zero distance.
        windowAspect = windowAspect >= 0 ? windowAspect : layerAspect;

        if (mEditImageActivity != null) {
            float sx = 1.f;
            // For a layer wider than the window, sx is the ratio of the two aspects. A 16:9 photo
            // (1.778) in 9:16 (0.5625) gives sx ≈ 3.16. Equal aspects keep sx = 1 and still write
            // both key frames.
            if (layerAspect > windowAspect) {
                sx = (float) (layerAspect / windowAspect);
            } else if (layerAspect < windowAspect) {
                String aspectTitle = "";
                if (Math.abs(windowAspect - 1) < 0.00001) {
                    aspectTitle = "1:1";
                } else if (Math.abs(windowAspect - (3.0 / 4.0)) < 0.00001) {
                    aspectTitle = "3:4";
                } else if (Math.abs(windowAspect - (4.0 / 3.0)) < 0.00001) {
                    aspectTitle = "4:3";
                } else if (Math.abs(windowAspect - (9.0 / 16.0)) < 0.00001) {
                    aspectTitle = "9:16";
                } else if (Math.abs(windowAspect - (16.0 / 9.0)) < 0.00001) {
                    aspectTitle = "16:9";
                }

                mTitleTextView.setText("照片较窄不支持在" + aspectTitle + "比例下一键左移");
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mTitleTextView.setText("变换关键帧");
                    }
                }, 3000);
                return;
            }

            // The matrix is reset first so that earlier transforms are dropped before the
            // horizontal stretch is set.
            mEditImageActivity.mTordeRixView.resetMatrix4();
            mEditImageActivity.mTordeRixView.setInitializeSxy(sx, 1.f);

            // The 9:16 layout is made now, so the width below is the preview's new one.
            View root = mEditImageActivity.mConstraintLayout;
            // Measuring the root with its current size as exact specs and laying it out in place
            // updates the preview's width now, not on the next layout pass.
            root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
            // tx is half the amount by which the stretched layer exceeds the view's width. With sx
            // = 3.16 and a 1080 px view, tx = (2.16 / 2) × 1080 ≈ 1166 px to each side.
            float tx = (sx - 1) / 2.f * mEditImageActivity.mTordeRixView.getWidth();
            LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            LayerCoordKeyFrameInfo keyFrameInfo = currentLayerInfo.mLayerCoordKeyFrameInfo;

            float keyFrameStartTx = tx;
            float keyFrameEndTx = -tx;
            // The GL offset sx - 1 is the same shift as tx, on a scale where the view's width
            // spans 2 (tx / width × 2). With sx = 3.16 it is 2.16.
            float keyFrameStarGLTx = (sx - 1);
            float keyFrameEndGLTx = -(sx - 1);

            // Both frames keep scale 1, zero rotation and zero y offset. The stretch comes from
            // setInitializeSxy, and only the x offsets differ between the two frames.
            LayerCoordKeyFrameItem frameItem1 = new LayerCoordKeyFrameItem();
            // The first frame sits at the layer's own start PTS.
            frameItem1.mPTS = currentLayerInfo.mSelfStartPTS;
            LayerCoordInfo layerCoordInfo1 = new LayerCoordInfo();
            layerCoordInfo1.mSx = 1.f;
            layerCoordInfo1.mSy = 1.f;
            layerCoordInfo1.mTx = keyFrameStartTx;
            layerCoordInfo1.mTy = 0;
            layerCoordInfo1.mGLTx = keyFrameStarGLTx;
            layerCoordInfo1.mGLTy = 0;
            layerCoordInfo1.mRotation = 0;
            frameItem1.setLayerCoordInfo(layerCoordInfo1);

            LayerCoordKeyFrameItem frameItem2 = new LayerCoordKeyFrameItem();
            // The second frame sits at the layer's own end PTS, so the pan spans the layer's whole
            // duration.
            frameItem2.mPTS = currentLayerInfo.mSelfEndPTS;
            LayerCoordInfo layerCoordInfo2 = new LayerCoordInfo();
            layerCoordInfo2.mSx = 1.f;
            layerCoordInfo2.mSy = 1.f;
            layerCoordInfo2.mTx = keyFrameEndTx;
            layerCoordInfo2.mTy = 0;
            layerCoordInfo2.mGLTx = keyFrameEndGLTx;
            layerCoordInfo2.mGLTy = 0;
            layerCoordInfo2.mRotation = 0;
            frameItem2.setLayerCoordInfo(layerCoordInfo2);

            ArrayList<LayerCoordKeyFrameItem> keyFrameItems = new ArrayList<>();
            keyFrameItems.add(frameItem1);
            keyFrameItems.add(frameItem2);
            // The new two-item list replaces any existing coordinate key frames instead of merging
            // with them.
            keyFrameInfo.mLayerKeyFrameInfos = keyFrameItems;

            // PTS values are divided by 10^6 before seeking, so 2,500,000 becomes 2.5. With
            // neither player present, ptsAndSeek stays 0 for the thumbnail strip.
            long ptsAndSeek = 0;
            TimelinePanelView timelinePanelView = this.mEditImageActivity.mTimelinePanelView;
            if (mEditImageActivity.mVideoPlayer != null) {
                ptsAndSeek = currentLayerInfo.mSelfStartPTS;
                mEditImageActivity.mVideoPlayer.seek(ptsAndSeek / Math.pow(10, 6));
            }
            if (mEditImageActivity.mPNGSequencePlayer != null) {
                ptsAndSeek = currentLayerInfo.mSelfStartPTS;
                mEditImageActivity.mPNGSequencePlayer.seek(ptsAndSeek / Math.pow(10, 6));
            }

            timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFramePTSs());
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(ptsAndSeek);
            // Progress is the layer's window start divided by the total PTS; for example,
            // 2,000,000 of 10,000,000 gives 0.2.
            long newProgressPTS = currentLayerInfo.mWindowStartPTS;
            float newProgress = (float) newProgressPTS / (float) WindowInfo.shareWindowInfo().getTotalPTS();
            timelinePanelView.setProgress(newProgress);

            // View visibility is updated before the timeline is laid out again with its new
            // key-frame marks.
            this.mEditImageActivity.updateViewsAndBigPlayImageViewVisibility();
            timelinePanelView.makeConstraint();
            timelinePanelView.resetScrollXIfNeed();
        }
    }

    /**
     * Mirror of setMoveLeft, with the same aspect switch, checks, stretch and timeline refresh.
     * Here the offsets run from -tx to +tx, so the pan goes the other way.
     */
    public void setMoveRight() {
        mEditImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(9.f / 16.f);
        double layerAspect = WindowInfo.shareWindowInfo().getAspect(0);
        double windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        windowAspect = windowAspect >= 0 ? windowAspect : layerAspect;

        if (mEditImageActivity != null) {
            float sx = 1.f;
            if (layerAspect > windowAspect) {
                sx = (float) (layerAspect / windowAspect);
            } else if (layerAspect < windowAspect) {
                String aspectTitle = "";
                if (Math.abs(windowAspect - 1) < 0.00001) {
                    aspectTitle = "1:1";
                } else if (Math.abs(windowAspect - (3.0 / 4.0)) < 0.00001) {
                    aspectTitle = "3:4";
                } else if (Math.abs(windowAspect - (4.0 / 3.0)) < 0.00001) {
                    aspectTitle = "4:3";
                } else if (Math.abs(windowAspect - (9.0 / 16.0)) < 0.00001) {
                    aspectTitle = "9:16";
                } else if (Math.abs(windowAspect - (16.0 / 9.0)) < 0.00001) {
                    aspectTitle = "16:9";
                }

                mTitleTextView.setText("照片较窄不支持在" + aspectTitle + "比例下一键右移");
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mTitleTextView.setText("变换关键帧");
                    }
                }, 3000);
                return;
            }

            // The reset comes before the stretch for the same reason as in setMoveLeft.
            mEditImageActivity.mTordeRixView.resetMatrix4();
            mEditImageActivity.mTordeRixView.setInitializeSxy(sx, 1.f);

            LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            LayerCoordKeyFrameInfo keyFrameInfo = currentLayerInfo.mLayerCoordKeyFrameInfo;

            // The 9:16 layout is made now, so the width below is the preview's new one.
            View root = mEditImageActivity.mConstraintLayout;
            root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
            // Same half-overflow as in setMoveLeft, but here the start frame takes the negative
            // offset and the end frame the positive one.
            float tx = (sx - 1) / 2.f * mEditImageActivity.mTordeRixView.getWidth();
            float keyFrameStartTx = -tx;
            float keyFrameEndTx = tx;
            float keyFrameStarGLTx = -(sx - 1);
            float keyFrameEndGLTx = (sx - 1);

            LayerCoordKeyFrameItem frameItem1 = new LayerCoordKeyFrameItem();
            frameItem1.mPTS = currentLayerInfo.mSelfStartPTS;
            LayerCoordInfo layerCoordInfo1 = new LayerCoordInfo();
            layerCoordInfo1.mSx = 1.f;
            layerCoordInfo1.mSy = 1.f;
            layerCoordInfo1.mTx = keyFrameStartTx;
            layerCoordInfo1.mTy = 0;
            layerCoordInfo1.mGLTx = keyFrameStarGLTx;
            layerCoordInfo1.mGLTy = 0;
            layerCoordInfo1.mRotation = 0;
            frameItem1.setLayerCoordInfo(layerCoordInfo1);

            LayerCoordKeyFrameItem frameItem2 = new LayerCoordKeyFrameItem();
            frameItem2.mPTS = currentLayerInfo.mSelfEndPTS;
            LayerCoordInfo layerCoordInfo2 = new LayerCoordInfo();
            layerCoordInfo2.mSx = 1.f;
            layerCoordInfo2.mSy = 1.f;
            layerCoordInfo2.mTx = keyFrameEndTx;
            layerCoordInfo2.mTy = 0;
            layerCoordInfo2.mGLTx = keyFrameEndGLTx;
            layerCoordInfo2.mGLTy = 0;
            layerCoordInfo2.mRotation = 0;
            frameItem2.setLayerCoordInfo(layerCoordInfo2);

            ArrayList<LayerCoordKeyFrameItem> keyFrameItems = new ArrayList<>();
            keyFrameItems.add(frameItem1);
            keyFrameItems.add(frameItem2);
            keyFrameInfo.mLayerKeyFrameInfos = keyFrameItems;

            long ptsAndSeek = 0;
            TimelinePanelView timelinePanelView = this.mEditImageActivity.mTimelinePanelView;
            if (mEditImageActivity.mVideoPlayer != null) {
                ptsAndSeek = currentLayerInfo.mSelfStartPTS;
                mEditImageActivity.mVideoPlayer.seek(ptsAndSeek / Math.pow(10, 6));
            }
            if (mEditImageActivity.mPNGSequencePlayer != null) {
                ptsAndSeek = currentLayerInfo.mSelfStartPTS;
                mEditImageActivity.mPNGSequencePlayer.seek(ptsAndSeek / Math.pow(10, 6));
            }

            timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFramePTSs());
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(ptsAndSeek);
            long newProgressPTS = currentLayerInfo.mWindowStartPTS;
            float newProgress = (float) newProgressPTS / (float) WindowInfo.shareWindowInfo().getTotalPTS();
            timelinePanelView.setProgress(newProgress);

            this.mEditImageActivity.updateViewsAndBigPlayImageViewVisibility();
            timelinePanelView.makeConstraint();
            timelinePanelView.resetScrollXIfNeed();
        }
    }


    /**
     * Builds the whole layout from a fresh ConstraintSet on each call. Two 100×40 dp buttons sit
     * across the top, with a 1 dp divider under them spanning the parent. Below the divider is a
     * 40 dp title row with 10 dp side margins, and a 40×40 dp done view at its right edge.
     */
    private void makeConstraint() {

        ConstraintSet set = new ConstraintSet();

        set.connect(mMoveLeftTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        // The two buttons are linked to each other in both directions, which forms a chain that
        // spreads them across the width.
        set.connect(mMoveLeftTextView.getId(), ConstraintSet.RIGHT, mMoveRightTextView.getId(), ConstraintSet.LEFT);
        set.connect(mMoveLeftTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0, getContext()));
        set.constrainWidth(mMoveLeftTextView.getId(), dpToPx(100, getContext()));
        set.constrainHeight(mMoveLeftTextView.getId(), dpToPx(40, getContext()));

        set.connect(mMoveRightTextView.getId(), ConstraintSet.LEFT, mMoveLeftTextView.getId(), ConstraintSet.RIGHT);
        set.connect(mMoveRightTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(mMoveRightTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0, getContext()));
        set.constrainWidth(mMoveRightTextView.getId(), dpToPx(100, getContext()));
        set.constrainHeight(mMoveRightTextView.getId(), dpToPx(40, getContext()));

        set.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mMoveRightTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleSplitLineView.getId(), dpToPx(1, getContext()));

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleTextView.getId(), dpToPx(40, getContext()));

        // The done view shares the title row and covers its right end; it was added after the
        // title, so it draws above it.
        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(10, getContext()));
        set.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mDoneView.getId(), dpToPx(40, getContext()));
        set.constrainHeight(mDoneView.getId(), dpToPx(40, getContext()));

        set.applyTo(this);
    }

}
