/*
 * Builds the bottom tool panel for distortion keyframe editing: a 1dp divider, a centered title
 * and a done button, placed by a ConstraintSet that is rebuilt at construction and before every
 * draw. viewWillAppear prepares the shared editing state when the panel is shown. It wipes
 * keyframes of other effect kinds, leaves split-line mode, converts the window aspect when its
 * type is not 1, and marks the coordinate keyframes as type 2. It then loads the current layer's
 * corner points and transform into the render view and refreshes the keyframe icon and timeline.
 * setEditImageActivity must be called before viewWillAppear, which uses the activity without a
 * null check.
 */
package com.torderix.demo.EditImage.Distortion;

import android.content.Context;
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
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.TimelinePanelView;

public class DistortionBottomToolView extends ConstraintLayout {
    /**
     * Null until setEditImageActivity runs; viewWillAppear dereferences it directly.
     */
    private EditImageActivity mEditImageActivity = null;
    public TextView mTitleTextView;
    public DoneView mDoneView;
    
    /**
     * Full-width line on the top edge; the title and the done button hang from its bottom.
     */
    private View mTitleSplitLineView;
    
    public DistortionBottomToolView(Context context)
    {
        super(context);

        // Ids are generated before makeConstraint runs, because ConstraintSet refers to children
        // only by id.
        mTitleSplitLineView= new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("畸变关键帧");
        mTitleTextView.setTextColor(0xffffffff);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);


        addView(mTitleSplitLineView);

        // First layout pass; the pre-draw listener below repeats it on every frame.
        makeConstraint();
        
        getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener()
            {
                // Re-apply the constraints before every draw.
                @Override
                public boolean onPreDraw()
                {
                    makeConstraint();
                    // Returning true lets the pending frame draw; false would cancel it.
                    return true;
                }
            });
    }
    
    public void viewWillAppear() {
        // Throws NullPointerException if setEditImageActivity was never called.
        TimelinePanelView mTimelinePanelView = mEditImageActivity.mTimelinePanelView;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // Same object as layerInfo.mLayerCoordKeyFrameInfo, so setting its type further down
        // changes the current layer's keyframes directly.
        LayerCoordKeyFrameInfo keyFrameInfo = layerInfo.mLayerCoordKeyFrameInfo;

        // Keyframes of any other kind (a coordinate keyframe type other than 2, or warp, sway,
        // falling or wave keyframes) are wiped, and the view matrix and timeline are reset to time 0.
        if((layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() && keyFrameInfo.mKeyFrameType != 2) ||
                layerInfo.mWarpKeyFrameInfo.existKeyFrame() || layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                layerInfo.mFallingKeyFrameInfo.existKeyFrame() || layerInfo.mWaveKeyFrameInfo.existKeyFrame()) {

            // The timeline is moved back to 0, so the PTS read further down is 0 after a wipe and
            // the matrix comes from the window coordinates.
            mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resetMatrix4();
            mTimelinePanelView.setProgress(0);
            mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(0);
        }

        // Split-line mode 0 is turned off before the aspect conversion and keyframe loading below.
        if (mEditImageActivity.mTordeRixView.getSplitLineModel(0)) {
            mEditImageActivity.mTordeRixView.setSplitLineModel(false,0);
        }

        // Any window aspect type other than 1 is converted, and the keyframes are cleared again
        // with split-line mode off.
        if(WindowInfo.shareWindowInfo().mWindowAspectType != 1)
        {
            RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(mEditImageActivity);
            mEditImageActivity.clearKeyFrameWithSplitLineModel(false);
        }
        // Tagging the coordinate keyframes as type 2 means the wipe condition above leaves them
        // alone on the next entry, unless other effect keyframes exist.
        keyFrameInfo.mKeyFrameType = 2;

        // These flags are always reset on layer 0, whichever layer is current.
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isSway = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isFalling = false;
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWave = false;
        mEditImageActivity.mTordeRixView.setIsFalling(false);


        long pts = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        LayerCoordInfo layerCoordInfo;
        // With keyframes, the timeline shows their positions and the matrix comes from the
        // keyframe item for the current PTS; without them, the layer's window coordinates are
        // used.
        if (keyFrameInfo.existKeyFrame()) {
            mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFramePTSs());
            layerCoordInfo = layerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(pts).getLayerCoordInfo();
        }
        else {
            layerCoordInfo = layerInfo.getWindowLayerCoordInfo();
        }

        // Pushes the four corners plus scale, screen translation, GL translation and rotation into
        // the render view in one call.
        mEditImageActivity.mTordeRixView.setMatrix4(layerCoordInfo.getLeftTopPoint(), layerCoordInfo.getLeftBottomPoint(), layerCoordInfo.getRightTopPoint(), layerCoordInfo.getRightBottomPoint(), layerCoordInfo.mSx, layerCoordInfo.mSy, layerCoordInfo.mTx, layerCoordInfo.mTy, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, layerCoordInfo.mRotation);

        mEditImageActivity.updateViewsAndBigPlayImageViewVisibility();

        // Runs after the matrix has been loaded into the render view.
        mEditImageActivity.mDistortionViewsManager.mView.resetDragPoint();

        // A negative index means the current PTS is not on a keyframe, so the icon offers Add;
        // otherwise it offers Sub.
        int keyIdx = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        mEditImageActivity.mKeyFrameICONView.setKeyFrameStyle(keyIdx < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);
        mEditImageActivity.mTimelinePanelView.makeConstraint();
        mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
    }

    public void setEditImageActivity(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
    }
    
    /**
     * Rebuilds all constraints from scratch. The title spans the width with 10dp side margins and
     * is 40dp tall. The done button is 40x40dp, 10dp from the right, in the same row, so it
     * overlaps the title's right end.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // A 0dp margin keeps the divider flush with the top edge.
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));
        
        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);
    }
}
