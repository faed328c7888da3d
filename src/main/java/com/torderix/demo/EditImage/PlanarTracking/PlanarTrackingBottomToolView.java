/*
 * Shows the bottom tool bar for planar tracking and switches it between analyze, apply and replace
 * panels according to the tracker state. While the state is not yet analyzed or analyzing, video
 * frames (from the player's progress listener or from the current frame) go through
 * drawTrackedFrame, which has the native tracker draw track points into a smaller ARGB image that
 * becomes the tracking view's background. setTrackerState is the single place the state changes;
 * it resets keyframes and playback on reset, rebuilds constraints and animates the activity layout
 * behind a snapshot. syncPlaneState must be called each time the page is entered to wire the
 * listener and restore the saved plane corners.
 */
package com.torderix.demo.EditImage.PlanarTracking;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.PlaneTrackerKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Tracker.RelapceSkyHintDialog;
import com.torderix.demo.EditImage.Tracker.TrackerBottomToolView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.sdk.FPTordeRixView;
import com.torderix.sdk.TrackerJNI;

public class PlanarTrackingBottomToolView extends ConstraintLayout {

    public EditImageActivity editActivity = null;

    public TextView titleView;
    public DoneView doneView;
    public View tabBackgroundView;

    public PlanarAnalyzeView analyzeView;
    public PlanarApplyView applyView;
    public PlanarReplaceView replaceView;

    /**
     * Counts calls to syncPlaneState; only the first call (value 1) shows the hint dialog.
     */
    public int enterCount = 0;
    /**
     * Prepares the page on entry: registers for frames and redraws while analysis is pending,
     * clears the tracking view's margins, shows the hint once, and loads the keyframe plane for
     * the current position if one exists.
     */
    public void syncPlaneState(){
        enterCount++;

        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed ||
                trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing)
        {
            // Registration happens on every entry in these states, so frames keep reaching
            // drawTrackedFrame while the user adjusts the sliders or plays the video.
            if(editActivity.mVideoPlayer != null){
                editActivity.mVideoPlayer.addOnProgressChangedListener(progressListener);
            }

            editActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(-1);
            // Draws the frame already on screen right away instead of waiting for the next
            // progress callback.
            analyzeCurrentFrame();
        }


        PlanarTrackingView trackerEditView = editActivity.planarTrackingViewsManager.trackingView;
        // All four margins are zeroed before the activity rebuilds its constraints, so the
        // tracking view is laid out with no inset.
        trackerEditView.marginLeft = 0;
        trackerEditView.marginTop = 0;
        trackerEditView.marginRight = 0;
        trackerEditView.marginBottom = 0;
        trackerEditView.editActivity.makeConstraint();

        // Posted with a delay of 500 so the dialog appears after the page has settled; it is sized
        // for a fixed width of 250 dp with a matching height.
        if(enterCount == 1){
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    RelapceSkyHintDialog relapceSkyHintDialog = new RelapceSkyHintDialog(editActivity);
                    relapceSkyHintDialog.setTitle("平面跟踪");
                    relapceSkyHintDialog.setMsg("1、虚线框是您跟踪的平面区域，实线框是您需要替换内容的平面区域。请确保虚线框和实线框处于同一平面之内。\n" +
                                "2、当实线框中的内容是动态时，会干扰跟踪效果，请将跟踪区域设置成虚线框减去实线框；当实线框中的内容是静态时，请将跟踪区域设置成虚线框加实线框。");
                    int width = ConstraintTool.dpToPx(250.0F, editActivity);
                    int height = relapceSkyHintDialog.getHeightForFixWidth(width);
                    final Dialog customDialog = CustomDialog.showDialog(editActivity, relapceSkyHintDialog,width,height);
                    relapceSkyHintDialog.confirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                }
            },500);
        }

        PlaneTrackerKeyFrameInfo planeTrackerKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().planeTrackerKeyFrameInfo;
        // With no keyframe the tracking view keeps whatever plane it already has.
        if(planeTrackerKeyFrameInfo.hasTrackKeyFrames())
        {
            long currentPTS = editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            // The keyframe is looked up for the thumbnail strip's current PTS, not the player's.
            LayerCoordInfo coordInfo = planeTrackerKeyFrameInfo.composeAt(currentPTS).getLayerCoordInfo();
            // Corners are packed clockwise as x,y pairs: top-left, top-right, bottom-right,
            // bottom-left, giving 8 floats.
            float []plane_gl_points = new float[8];
            plane_gl_points[0] = coordInfo.getLeftTopPoint().x;
            plane_gl_points[1] = coordInfo.getLeftTopPoint().y;
            plane_gl_points[2] = coordInfo.getRightTopPoint().x;
            plane_gl_points[3] = coordInfo.getRightTopPoint().y;
            plane_gl_points[4] = coordInfo.getRightBottomPoint().x;
            plane_gl_points[5] = coordInfo.getRightBottomPoint().y;
            plane_gl_points[6] = coordInfo.getLeftBottomPoint().x;
            plane_gl_points[7] = coordInfo.getLeftBottomPoint().y;

            trackerEditView.setPlane_gl_points(plane_gl_points);
            // Marks the stored keyframe's PTS on the thumbnail strip so the user can see where the
            // plane was set.
            editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(planeTrackerKeyFrameInfo.offsetKeyFrames.getKeyFramePTSs());
        }
    }

    /**
     * Returns a per-state height for the bar: 240 while analysis is pending, 100 after analysis,
     * 205 after a foreground is added, and 50 for any other state.
     */
    public int height(){
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed ||
            trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing){
            return 240;
        }
        else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete){
            return 100;
        }
        else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Add_foreground_complete){
            return 205;
        }
        return 50;
    }

    /**
     * Rebuilds the child constraints, then shows exactly one of the three panels for the current
     * state; any state not matched below leaves the panel visibilities as they were.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(analyzeView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(analyzeView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(analyzeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(analyzeView.getId(), ConstraintTool.dpToPx(175, getContext()));

        constraintSet.connect(applyView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(applyView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(applyView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(applyView.getId(), ConstraintTool.dpToPx(35, getContext()));

        constraintSet.connect(replaceView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(replaceView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(replaceView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(replaceView.getId(), ConstraintTool.dpToPx(140, getContext()));

        constraintSet.connect(tabBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(tabBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65.0F, getContext()));
        constraintSet.constrainHeight(tabBackgroundView.getId(), ConstraintTool.dpToPx(1.0F, getContext()));

        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0F, getContext()));
        constraintSet.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0F, getContext()));
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, tabBackgroundView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40.0F, getContext()));

        constraintSet.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0F, getContext()));
        constraintSet.connect(doneView.getId(), ConstraintSet.TOP, tabBackgroundView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40.0F, getContext()));
        constraintSet.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40.0F, getContext()));

        constraintSet.applyTo(this);

        setConstraintSet(null);

        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed ||
                trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing)
        {
            // Only the panel that belongs to the state is visible; the other two are GONE so they
            // take no layout space.
            analyzeView.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);
            replaceView.setVisibility(View.GONE);
        }
        else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete){
            analyzeView.setVisibility(View.GONE);
            applyView.setVisibility(View.VISIBLE);
            replaceView.setVisibility(View.GONE);
        }
        else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Add_foreground_complete){
            analyzeView.setVisibility(View.GONE);
            applyView.setVisibility(View.GONE);
            replaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept as a field so the same listener instance can be found again on the view tree observer.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * Both start at 0, so the first pre-draw with a real size always triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public PlanarTrackingBottomToolView(EditImageActivity editActivity) {
        super(editActivity);
        this.editActivity = editActivity;

        // Created before the child views exist; it is registered with the player only in
        // syncPlaneState.
        progressListener = new VideoPlayer.OnProgressChangedListener() {
            @Override
            public void updatePixels(int[] pixels, final int width, final int height, long videoPTS) {
                // Each decoded frame is forwarded to drawTrackedFrame, which ignores it unless
                // analysis is still pending.
                drawTrackedFrame(pixels, width, height);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onCurrentPTSChanged(long currentPTS) {

            }
        };

        analyzeView = new PlanarAnalyzeView(editActivity);
        analyzeView.setId(generateViewId());
        addView(analyzeView);

        applyView = new PlanarApplyView(editActivity);
        applyView.setId(generateViewId());
        addView(applyView);

        replaceView = new PlanarReplaceView(editActivity);
        replaceView.setId(generateViewId());
        addView(replaceView);

        tabBackgroundView = new View(editActivity);
        tabBackgroundView.setBackgroundColor(ColorMagager.TabBackgroundColor);
        tabBackgroundView.setId(View.generateViewId());

        titleView = new TextView(editActivity);
        titleView.setId(View.generateViewId());
        titleView.setText("平面跟踪");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        doneView = new DoneView(editActivity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        // Added after the other children, so it is drawn above them wherever they overlap.
        addView(tabBackgroundView);

        // Builds constraints once now; the pre-draw listener rebuilds them whenever the size
        // changes.
        makeConstraint();

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int currentWidth = getWidth();
                int currentHeight = getHeight();

                // Rebuilds only when the size actually changed, which avoids redoing constraints
                // on every frame drawn.
                if(lastWidth != currentWidth || lastHeight != currentHeight)
                {
                    makeConstraint();

                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Pulls the player's current frame and draws it; does nothing after analysis has completed.
     */
    public void analyzeCurrentFrame(){
        if((trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed ||
                trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing) && editActivity.mVideoPlayer != null)
        {
            VideoFrame videoFrame = editActivity.mVideoPlayer.getCurrentVideoFrame();
            int width = videoFrame.getWidth();
            int height = videoFrame.getHeight();
            drawTrackedFrame(videoFrame.getPixels(), width, height);
        }
    }
    /**
     * Asks the tracker to draw track points for one frame into a reduced output image and sets the
     * result as the tracking view's background; skipped outside the not-yet-analyzed and analyzing
     * states.
     */
    public void drawTrackedFrame(int[] pixels, int width, int height){
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed ||
                trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing)
        {

            // The slider value is truncated to a whole point count.
            int trackPointCount = (int)analyzeView.maxPointsSlider.getCurrentValue();
            float threshold = analyzeView.qualitySlider.getCurrentValue();

            int outputWidth;
            int outputHeight;
            int limit = 750;

            outputWidth = width;
            outputHeight = height;

            // swap sides when the frame does not match the window aspect
            if(Math.abs((float)outputWidth/outputHeight - WindowInfo.shareWindowInfo().getWindowAspect()) > 0.01){
                int temp = outputWidth;
                outputWidth = outputHeight;
                outputHeight = temp;
            }

            // scale down so the output width is at most the limit
            if(outputWidth > limit){
                float ratio = (float)outputWidth / outputHeight;
                outputWidth = limit;
                outputHeight = (int)(outputWidth / ratio);
            }

            // The input keeps its original width and height; only the output size is swapped and
            // scaled, and the returned array is read as outputWidth by outputHeight ARGB pixels.
            int []matArgb = tracker.drawTrackPoint(pixels, width, height, outputWidth,outputHeight, trackPointCount,threshold);

            Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            // Stride equals outputWidth because the pixel rows are packed with no padding.
            bitmap.setPixels(matArgb, 0, outputWidth, 0, 0, outputWidth, outputHeight);

            PlanarTrackingView trackerEditView = editActivity.planarTrackingViewsManager.trackingView;
            trackerEditView.setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Starts unanalyzed; change it through setTrackerState so the panels, keyframes and playback
     * stay consistent.
     */
    public TrackerBottomToolView.TrackerState trackerState = TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed;
    public TrackerJNI tracker = new TrackerJNI();
    public TrackerBottomToolView.TrackerState getTrackerState(){
        return trackerState;
    }
    public VideoPlayer.OnProgressChangedListener progressListener = null;

    /**
     * Stores the new state, applies its side effects, redraws the current frame and then animates
     * the activity to its new layout.
     */
    public void setTrackerState(TrackerBottomToolView.TrackerState state){
        trackerState = state;
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed){
            // Resetting discards every plane keyframe of the current layer and removes the
            // keyframe marker.
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().planeTrackerKeyFrameInfo.reset();
            editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);

            analyzeView.analyzeButton.mMsgTextView.setText("分析");

            long startPTS = editActivity.mVideoPlayer.getStartPTS();
            long time = WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
            // Progress is the trimmed start plus layer 0's time offset, divided by the full
            // duration; for example start 2,000,000, offset 500,000 and duration 10,000,000 give
            // 0.25.
            float progress = (float)(startPTS + time)/editActivity.mTimelinePanelView.getDurationPTS();
            editActivity.mTimelinePanelView.setProgress(progress);
            // The thumbnail strip gets the start PTS without the offset, unlike the progress value
            // above.
            editActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(startPTS);

            editActivity.mTimeTextView.setText(editActivity.mTimelinePanelView.getProgressTimeString());

            // Dividing by 10^6 turns, for example, a PTS of 2,500,000 into 2.5 for seek.
            editActivity.mVideoPlayer.seek(startPTS/Math.pow(10,6));
        }
        else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing){
            analyzeView.analyzeButton.mMsgTextView.setText("正在分析");
        }
        else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete ||
                trackerState == TrackerBottomToolView.TrackerState.TrackerState_Add_foreground_complete){
            // After analysis the marker shows the PTS of layer 0's keyframe.
            editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(WindowInfo.shareWindowInfo().getLayerInfo(0).planeTrackerKeyFrameInfo.offsetKeyFrames.getKeyFramePTSs());
        }

        // Only redraws while analysis is pending; in later states this call does nothing.
        analyzeCurrentFrame();

        editActivity.trackerViewsManager.trackerView.invalidate();
        analyzeView.makeConstraint();
        makeConstraint();
        // A snapshot covers the view while the layout changes; it is hidden when the 250 ms
        // transition ends.
        editActivity.mTordeRixView.showSnapshotView(true, true, new FPTordeRixView.CompleteShowSnapshotViewListener() {
            @Override
            public void complete() {
                final AutoTransition transition = new AutoTransition();
                transition.setDuration(250);
                transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        editActivity.mTordeRixView.showSnapshotView(false, false, null);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted with a delay of 10 so the transition starts after the snapshot is
                        // shown, and it animates whatever the activity's rebuilt constraints
                        // change.
                        TransitionManager.beginDelayedTransition(editActivity.mConstraintLayout, transition);
                        editActivity.makeConstraint();
                    }
                },10);

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it never reaches views beneath the bar.
        return true;
    }
}
