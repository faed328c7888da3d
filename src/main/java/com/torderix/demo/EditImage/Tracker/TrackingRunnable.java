/*
 * Runs one 2D object-tracking pass over a video segment and turns its per-frame results into
 * preview updates and key frames. run() passes the stored parameters, plus the tool view's
 * videoWidth and videoHeight, to videoObjectTracking_2d on the tool view's shared tracker, and
 * results come back through an UpdateProgressListener. Each progress callback maps the tracked
 * rect from video to preview-view coordinates, draws it, moves the progress bar to that frame and
 * appends a key frame to the tool view's live trackerKeyFrameInfo. An error message resets the
 * tool view to not analyzed and shows the reason, while trackerDone switches to analysis complete.
 * In both end cases the progress dialog passed in is dismissed on the main thread.
 */
package com.torderix.demo.EditImage.Tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.sdk.TrackerJNI;

/**
 * Every parameter is final and captured at construction, so one instance describes exactly one
 * tracking request.
 */
public class TrackingRunnable  implements Runnable {
    public final TrackerBottomToolView toolView;
    public final String videoPath;
    public final int originX;
    public final int originY;
    public final long startPTS;
    public final long endPTS;
    public final int frameStep;
    public final float rectLeft;
    public final float rectTop;
    public final float rectRight;
    public final float rectBottom;
    public final int sampleStep;
    public final double errorThreshold;
    public final int maxPoints;
    public final AlertDialog progressDialog;
    public TrackingRunnable(TrackerBottomToolView toolView, String videoPath, int originX, int originY, long startPTS, long endPTS,
                            int frameStep, float rectLeft, float rectTop, float rectRight, float rectBottom,
                            int sampleStep, double errorThreshold, int maxPoints, AlertDialog progressDialog){
        this.toolView = toolView;
        this.videoPath = videoPath;
        this.originX = originX;
        this.originY = originY;
        this.startPTS = startPTS;
        this.endPTS = endPTS;
        this.frameStep = frameStep;
        this.rectLeft = rectLeft;
        this.rectTop = rectTop;
        this.rectRight = rectRight;
        this.rectBottom = rectBottom;
        this.sampleStep = sampleStep;
        this.errorThreshold = errorThreshold;
        this.maxPoints = maxPoints;
        this.progressDialog = progressDialog;
    }
    @Override
    public void run(){
        // toolView.videoWidth and videoHeight are read at the moment of this call, so they must be
        // set before the runnable runs. The listener posts its progress-bar, key-frame and state
        // changes through postOnMainThread.
        toolView.tracker.videoObjectTracking_2d(
                videoPath, originX, originY,
                toolView.videoWidth, toolView.videoHeight,
                startPTS, endPTS, frameStep,
                rectLeft, rectTop, rectRight, rectBottom,
                sampleStep, errorThreshold, maxPoints,
                new TrackerJNI.UpdateProgressListener(){
                    @Override
                    public void updateProgress(TrackerJNI trackerJNI,
                                               float left,float top,float right, float bottom,
                                               float translateX,float translateY,float scaleX,float scaleY,float rotation,
                                               int[] pixels, int pixelWidth, int pixelHeight, int index, String errorMessage){
                        // Each callback logs its frame index under the tag FP.
                        String str = "index = " + index;
                        Log.v("FP",str);
                        // A non-empty errorMessage triggers a posted task. That task dismisses the
                        // progress dialog, resets the state (which seeks back to the start) and
                        // shows the message in a 250dp-wide dialog sized to fit it.
                        if(errorMessage!=null && errorMessage.length()>0){
                            /*跟踪失败，关闭进度弹窗、显示一个弹窗显示错误原因*/
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    /*关闭进度弹窗*/
                                    progressDialog.dismiss();
                                    /*切换到"未开始分析状态"*/
                                    toolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed);
                                    /*显示一个弹窗显示错误原因*/
                                    RelapceSkyHintDialog relapceSkyTrackerDialog
                                            = new RelapceSkyHintDialog(toolView.editImageActivity);
                                    relapceSkyTrackerDialog.setTitle("当前帧跟踪失败");
                                    relapceSkyTrackerDialog.setMsg(errorMessage);
                                    int dialogWidth = ConstraintTool.dpToPx(250, toolView.editImageActivity);
                                    int dialogHeight = relapceSkyTrackerDialog.getHeightForFixWidth(dialogWidth);

                                    Dialog dialog = CustomDialog.showDialog(toolView.editImageActivity, relapceSkyTrackerDialog,
                                            dialogWidth, dialogHeight);

                                    relapceSkyTrackerDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                }};
                            AllSmallTool.postOnMainThread(runnable, 0);
                            return;
                        }
                        /*1、改变运动跟踪框的 位置、大小和方向*/
                        FPTrackerRect trackerRect = new FPTrackerRect();
                        trackerRect.left = left;
                        trackerRect.top = top;
                        trackerRect.right = right;
                        trackerRect.bottom = bottom;
                        trackerRect.translateX = translateX;
                        trackerRect.translateY = translateY;
                        trackerRect.scaleX = scaleX;
                        trackerRect.scaleY = scaleY;
                        trackerRect.rotation = rotation;
                        /*1.1、转换成控件坐标*/
                        int toolViewWidth = toolView.editImageActivity.trackerViewsManager.trackerView.getWidth();
                        int toolViewHeight = toolView.editImageActivity.trackerViewsManager.trackerView.getHeight();
                        float windowScaleX = (float) toolViewWidth/toolView.videoWidth;
                        float windowScaleY = (float) toolViewHeight/toolView.videoHeight;

                        FPTrackerRect viewTrackerRect = new FPTrackerRect();
                        viewTrackerRect.left = trackerRect.left*windowScaleX;
                        viewTrackerRect.top = trackerRect.top*windowScaleY;
                        viewTrackerRect.right = trackerRect.right*windowScaleX;
                        viewTrackerRect.bottom = trackerRect.bottom*windowScaleY;
                        viewTrackerRect.translateX = trackerRect.translateX*windowScaleX;
                        viewTrackerRect.translateY = trackerRect.translateY*windowScaleY;
                        // Scale factors and rotation have no length unit, so they are copied
                        // unchanged.
                        viewTrackerRect.scaleX = trackerRect.scaleX;
                        viewTrackerRect.scaleY = trackerRect.scaleY;
                        viewTrackerRect.rotation = trackerRect.rotation;
                        /*1.2、设置为预览视图的二维跟踪框*/
                        toolView.editImageActivity.trackerViewsManager.trackerView.setTrackerRect(viewTrackerRect);
                        // A background frame is shown only when the tracker returns a non-null
                        // buffer with a positive width and height.
                        if(pixels!=null && pixelWidth>0 && pixelHeight>0){
                            /*pixels生成的Bitmap显示在视频窗口，可以用来调试跟踪轨迹*/
                            Bitmap previewBitmap = Bitmap.createBitmap(pixelWidth , pixelHeight , Bitmap.Config.ARGB_8888);
                            previewBitmap.setPixels(pixels , 0 , pixelWidth , 0 , 0, pixelWidth, pixelHeight);
                            toolView.editImageActivity.trackerViewsManager.trackerView.setBackgroundBitmap(previewBitmap);
                        }

                        // Key frames are timed on layer 0. The frame index becomes microseconds as
                        // index / fps * 10^6; for example, index 45 at 30 fps gives 1,500,000, and
                        // with timelineStartPTS 0 over a 10,000,000 duration the progress is 0.15.
                        int clipIndex = 0;
                        LayerInfo clipInfo = WindowInfo.shareWindowInfo().getLayerInfo(clipIndex);
                        int videoFPS = toolView.editImageActivity.mVideoPlayer.getVideoDecoder().getFPS();
                        Log.v("FP","fps = "+videoFPS);
                        long pts = (long)(index/(double)videoFPS*Math.pow(10,6));
                        double fromProgress = (clipInfo.mWindowStartPTS + pts)/(double)toolView.editImageActivity.mTimelinePanelView.getDurationPTS();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                /*在播放工具条的第一个视频缩略图上定位到对应PTS*/
                                toolView.editImageActivity.mTimelinePanelView.setProgress((float) fromProgress);
                                toolView.editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(pts);
                                /*使用当前的进度条显示秒数*/
                                toolView.editImageActivity.mTimeTextView.setText(toolView.editImageActivity.mTimelinePanelView.getProgressTimeString());
                                /*2、记录时域关键帧的 位置、大小和方向*/
                                LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
                                // The key frame's pts is read back from the thumbnail after
                                // setCurrentPTS(pts) above, so it holds the value that view stores
                                // rather than the computed pts.
                                keyFrameItem.mPTS = toolView.editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

                                // The four corner points are copied from the photo view as they
                                // stand at this moment. Only translation, scale and rotation come
                                // from the tracked rect.
                                LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
                                layerCoordInfo.setLeftTopPoint(toolView.editImageActivity.mTordeRixView.getLeftTopPoint());
                                layerCoordInfo.setLeftBottomPoint(toolView.editImageActivity.mTordeRixView.getLeftBottomPoint());
                                layerCoordInfo.setRightTopPoint(toolView.editImageActivity.mTordeRixView.getRightTopPoint());
                                layerCoordInfo.setRightBottomPoint(toolView.editImageActivity.mTordeRixView.getRightBottomPoint());

                                layerCoordInfo.mTx = viewTrackerRect.translateX;
                                layerCoordInfo.mTy = viewTrackerRect.translateY;
                                // Translation is also stored relative to half the preview size as
                                // 2*translateX/width, so 250px on a 1000px-wide view gives 0.5.
                                layerCoordInfo.mGLTx = 2*viewTrackerRect.translateX/
                                        (toolView.editImageActivity.trackerViewsManager.trackerView.getWidth());
                                // Y is negated before it is normalized, which flips the view's
                                // downward axis. A translateY of -200 on an 800px-high view gives
                                // normalizedY 0.5.
                                float DPPWidth = -viewTrackerRect.translateY;
                                layerCoordInfo.mGLTy = 2*DPPWidth/
                                        (toolView.editImageActivity.trackerViewsManager.trackerView.getHeight());
                                layerCoordInfo.mSx = viewTrackerRect.scaleX;
                                layerCoordInfo.mSy = viewTrackerRect.scaleY;
                                //弧度转角度
                                layerCoordInfo.mRotation = viewTrackerRect.rotation*57.295784F;
                                keyFrameItem.setLayerCoordInfo(layerCoordInfo);
                                // Key frames go straight into the tool view's live
                                // trackerKeyFrameInfo, not a copy. The list is re-sorted after
                                // every add by PTS, so
                                // it stays in the order LayerCoordKeyFrameInfo keeps.
                                LayerCoordKeyFrameInfo layerCoordKeyFrameInfo = toolView.trackerKeyFrameInfo.keyFrameInfo;
                                layerCoordKeyFrameInfo.mLayerKeyFrameInfos.add(keyFrameItem);
                                layerCoordKeyFrameInfo.mLayerKeyFrameInfos.sort((lhs, rhs) -> Long.compare(lhs.mPTS, rhs.mPTS));
                            }
                        };
                        AllSmallTool.postOnMainThread(runnable, 0);
                    }
                    @Override
                    public void trackerDone(TrackerJNI trackerJNI){
                        // Completion is posted to the main thread. The state switches to analysis
                        // complete first, which can post the sky hint, and then the progress
                        // dialog is dismissed.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                toolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete);
                                progressDialog.dismiss();
                            }
                        };
                        AllSmallTool.postOnMainThread(runnable, 0);
                    }
                });
    }
}
