/*
 * Builds the planar-tracking analysis panel and runs the analysis. The panel has an analyze
 * button, two mutually exclusive mode radios with clickable captions, and three sliders (maximum
 * points, point quality, tracking error), each with a value readout. Pressing analyze copies the
 * tracking view's current corner points, clears the current layer's plane-tracking data, picks the
 * analysis image size and starts TrackerJNI.videoPlaneTracking on a new thread. Its progress
 * callback posts work to the main thread, which updates the tracking view, the timeline and a list
 * of corner key frames kept sorted by time; its done callback closes the progress dialog. The
 * layout is built once in the constructor and rebuilt by a pre-draw listener whenever the view's
 * size changes.
 */
package com.torderix.demo.EditImage.PlanarTracking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PlaneTrackerKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Tracker.RelapceSkyHintDialog;
import com.torderix.demo.EditImage.Tracker.TrackerBottomToolView;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;
import com.torderix.sdk.TrackerJNI;

import java.text.DecimalFormat;
import java.util.Comparator;

public class PlanarAnalyzeView extends ConstraintLayout {
    /**
     * Owning activity, reached for the video player, tracker panel, timeline, time label and
     * playback state; every handler in this class dereferences it.
     */
    public EditImageActivity activity = null;
    
    // 分析按钮
    public RoundBackgroundTextView analyzeButton;
    
    // 跟踪区域
    public TextView regionLabel;
    /**
     * Selected by default; the two select*Mode methods keep exactly one of this radio and
     * dashedSolidModeRadio selected.
     */
    public RadioButton regionModeRadio;
    /**
     * Caption placed after regionModeRadio; clicking it selects region mode, the same as clicking
     * that radio.
     */
    public TextView dashedSolidLabel;
    /**
     * Its selected state is read when analyze is pressed and passed to the tracker as
     * trackDashAndSolid.
     */
    public RadioButton dashedSolidModeRadio;
    /**
     * Caption placed after dashedSolidModeRadio; clicking it selects the dashed-solid mode.
     */
    public TextView dashedLabel;

    /**
     * Label, slider and readout for the maximum point count; the slider value is truncated to int
     * when analysis starts.
     */
    public TextView maxPointsLabel;
    public SliderView maxPointsSlider;
    public TextView maxPointsValue;
    
    /**
     * Label, slider and readout for point quality; this slider value is passed to the tracker as a
     * double without rounding.
     */
    public TextView qualityLabel;
    public SliderView qualitySlider;
    public TextView qualityValue;
    
    /**
     * Label, slider and readout for tracking error; the value is truncated to int, so 5.9 is sent
     * as 5.
     */
    public TextView errorLabel;
    public SliderView errorSlider;
    public TextView errorValue;
    
    /**
     * Size seen at the last layout rebuild; both start at 0, so the first pre-draw with a nonzero
     * size forces a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Registered in the constructor; it reruns makeConstraint whenever the measured size differs
     * from lastWidth/lastHeight.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    
    public PlanarAnalyzeView(final EditImageActivity editImageActivity) {
        super(editImageActivity);
        this.activity = editImageActivity;
        
        analyzeButton = new RoundBackgroundTextView(activity);
        analyzeButton.setId(View.generateViewId());
        analyzeButton.mMsgTextView.setTextColor(Color.WHITE);
        analyzeButton.mMsgTextView.setTextSize(12);
        analyzeButton.mMsgTextView.setGravity(Gravity.CENTER);
        analyzeButton.mMsgTextView.setText("分析");
        analyzeButton.setBorderColor(Color.WHITE);
        addView(analyzeButton);
        
        // Starts a full-clip analysis. Order matters: show the blocking dialog, reset the layer
        // data, size the image, snapshot the corners, read the parameters on the main thread, then
        // hand everything to the worker thread.
        analyzeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-cancelable progress dialog with no dimming; it is closed only by trackerDone
                // or by the error branch of updateProgress.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                DepthInitHintView depthInitHintView = new DepthInitHintView(activity);
                depthInitHintView.setAlpha(0.8f);
                
                depthInitHintView.hintTextView.setMsg("正在分析视频、请勿退出该页面", true);
                builder.setView(depthInitHintView);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.getWindow().setDimAmount(0);
                dialog.show();
                // Gives the dialog window a fixed size of 250 × 44 dp, applied after show().
                dialog.getWindow().setLayout(ConstraintTool.dpToPx(250, activity), ConstraintTool.dpToPx(44, activity));
                
                // 销毁所有的平面跟踪数据
                LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // Key frames appended by updateProgress go into the fresh planeTrackerKeyFrameInfo
                // object created here, so results from any previous run are dropped.
                layer.hasPlaneTrackerData = false;
                layer.planeTrackerKeyFrameInfo = new PlaneTrackerKeyFrameInfo();
                
                // 分析区域
                String mVideoPixelsDir = activity.mVideoPlayer.mVideoPixelsDir;
                int fps = activity.mVideoPlayer.getVideoDecoder().getFPS();
                analyzeWidth = activity.mVideoPlayer.getVideoDecoder().getWidth();
                analyzeHeight = activity.mVideoPlayer.getVideoDecoder().getHeight();
                // 修正图像在显示器上与当前视频窗口方向的不匹配问题
                if (Math.abs(analyzeWidth / (float)analyzeHeight - WindowInfo.shareWindowInfo().getWindowAspect()) > 0.01) {
                    int temp = analyzeWidth;
                    analyzeWidth = analyzeHeight;
                    analyzeHeight = temp;
                }

                //用于调节分析图像大小
                if (analyzeWidth > 1024) {
                    float aspectRatio = analyzeWidth / (float) analyzeHeight;
                    analyzeWidth = 1024;
                    analyzeHeight = (int) (1024.0 / aspectRatio);
                }

                // Divides the player PTS by 10^6 and multiplies by fps, truncating. A start of
                // 2,500,000 at 30 fps gives 75, and the same arithmetic gives the end value.
                long startPts = (long) ((activity.mVideoPlayer.getStartPTS() / Math.pow(10, 6)) * fps);
                long endPts = (long) ((activity.mVideoPlayer.getEndPTS() / Math.pow(10, 6)) * fps);
                
                // Slider values are read here, on the click, so moving a slider during analysis
                // does not affect the running pass.
                int maxPoints = (int)maxPointsSlider.getCurrentValue();
                double quality = (double)qualitySlider.getCurrentValue();
                int error = (int)errorSlider.getCurrentValue();
                
                int rotation = activity.mVideoPlayer.getVideoDecoder().getRotationDegrees();
                // Switches the bottom tool view to the analyzing state; both trackerDone and the
                // error branch later set it to Analysis_complete.
                activity.planarTrackingViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Analyzing);
                
                // 初始化屏幕的跟踪平面点 (图像度量框、显示框与预览框要一致)
                final PlanarTrackingView view = activity.planarTrackingViewsManager.trackingView;
                // Gives the tracking view the same pixel size that is passed to the tracker, so
                // the points exchanged with it share one coordinate space.
                view.imageWidth = analyzeWidth;
                view.imageHeight = analyzeHeight;
                // 显示框点集
                view.savedTopLeftPoint = new PointF(view.topLeftPoint.x, view.topLeftPoint.y);
                view.savedTopRightPoint = new PointF(view.topRightPoint.x, view.topRightPoint.y);
                view.savedBottomRightPoint = new PointF(view.bottomRightPoint.x, view.bottomRightPoint.y);
                view.savedBottomLeftPoint = new PointF(view.bottomLeftPoint.x, view.bottomLeftPoint.y);
                // 预览框点集
                view.savedTopLeftOffset = new PointF(view.topLeftOffset.x, view.topLeftOffset.y);
                view.savedTopRightOffset = new PointF(view.topRightOffset.x, view.topRightOffset.y);
                view.savedBottomRightOffset = new PointF(view.bottomRightOffset.x, view.bottomRightOffset.y);
                view.savedBottomLeftOffset = new PointF(view.bottomLeftOffset.x, view.bottomLeftOffset.y);
                // Input corners for the tracker plus an output array; both are passed straight to
                // videoPlaneTracking.
                float[] plane_image_points = view.getPlane_image_points();
                final float[] plane_image_points_out = view.getPlane_image_points_out();
                
                // 跟踪模式
                boolean trackDashAndSolid = dashedSolidModeRadio.getSelected();
                
                // The native call runs on its own thread so the click handler returns at once.
                // Every view change from its callbacks goes through AllSmallTool.postOnMainThread.
                Thread tracker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A new TrackerJNI is created for each run, so no tracker instance is
                        // shared between analyses.
                        TrackerJNI tracker = new TrackerJNI();
                        
                        tracker.videoPlaneTracking(
                            mVideoPixelsDir,
                            rotation, fps,
                            analyzeWidth, analyzeHeight,
                            startPts, endPts,
                            plane_image_points, plane_image_points_out,
                            trackDashAndSolid,
                            maxPoints, quality, error,
                            new TrackerJNI.UpdateProgressListener_forPlanarTracking() {
                            @Override
                            public void trackerDone(final TrackerJNI tracker) {
                                // Final cleanup on the main thread: clear the background frame,
                                // seek the player to the clip end (PTS divided by 10^6), mark the
                                // analysis complete and close the progress dialog.
                                AllSmallTool.postOnMainThread(() -> {
                                    // 收尾工作
                                    view.setBackgroundBitmap(null);//取消背景
                                    activity.mVideoPlayer.seek(activity.mVideoPlayer.getEndPTS() / Math.pow(10, 6));
                                    activity.planarTrackingViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete);
                                    dialog.dismiss();
                                }, 0L);
                            }

                            @Override
                            public void updateProgress(final TrackerJNI tracker, final float[] trackerPoints,
                                                       final int[] data, final int w, final int h, final int currentFrame, final String errMsg) {
                                // A non-empty errMsg shows a failure dialog with that message and
                                // closes the progress dialog. The method does not return here, so
                                // the points, progress and key frame below are still processed for
                                // this call.
                                if(errMsg != null && errMsg.length() > 0){
                                    AllSmallTool.postOnMainThread(() -> {
                                        dialog.dismiss();
                                        activity.planarTrackingViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete);
                                        RelapceSkyHintDialog relapceSkyHintDialog = new RelapceSkyHintDialog(activity);
                                        relapceSkyHintDialog.setTitle("当前帧跟踪失败");
                                        relapceSkyHintDialog.setMsg(errMsg);
                                        int dialog_width = ConstraintTool.dpToPx(250, activity);
                                        int dialog_height = relapceSkyHintDialog.getHeightForFixWidth(dialog_width);
                                        Dialog customDialog = CustomDialog.showDialog(activity, relapceSkyHintDialog, dialog_width, dialog_height);
                                        // The confirm button only dismisses the dialog returned by
                                        // CustomDialog.showDialog.
                                        relapceSkyHintDialog.confirmButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                customDialog.dismiss();
                                            }
                                        });
                                    }, 0L);
                                }

                                // The time offset comes from layer 0, while the key frame below
                                // goes into the current layer.
                                LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);

                                // 分析窗中的时间码对应到原视频中的PTS
                                int fps = activity.mVideoPlayer.getVideoDecoder().getFPS();
                                Log.v("FP", "fps = " + fps);
                                // Frame index to PTS: frame 45 at 30 fps gives 45 / 30 × 10^6 =
                                // 1,500,000. With fps 0 the double division gives Infinity (NaN at
                                // frame 0), which the long cast turns into Long.MAX_VALUE (or 0).
                                long analysisPts = (long) ((currentFrame / (double) fps) * (Math.pow(10, 6)));
                                long realPts = layer.mWindowStartPTS+analysisPts;
                                
                                // 计算进度
                                double progress = realPts / (double)activity.mTimelinePanelView.getDurationPTS();
                                
                                AllSmallTool.postOnMainThread(() -> {
                                    // 更新背景点集
                                    if(trackerPoints != null){
                                        view.setPlane_image_points(trackerPoints);
                                    }

                                    // The frame is drawn only when pixel data and both dimensions
                                    // are present; otherwise the previous background stays.
                                    if(data != null && w > 0 && h > 0)
                                    {

                                        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                        // Copies w × h ARGB ints with a row stride of w. setPixels
                                        // throws if data holds fewer than w × h values.
                                        bmp.setPixels(data, 0, w, 0, 0, w, h);

                                        view.setBackgroundBitmap(bmp);

                                    }

                                    activity.mTimelinePanelView.setProgress((float)progress);
                                    // The thumbnail gets analysisPts, not realPts; the key frame's
                                    // pts is then read back from the thumbnail, so key frames are
                                    // stamped in the same time base.
                                    activity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(analysisPts);
                                    activity.mTimeTextView.setText(activity.mTimelinePanelView.getProgressTimeString());
                                    
                                    // 向数据管理器添加记录
                                    PlanarTrackingView trackingView =  activity.planarTrackingViewsManager.trackingView;
                                    // One key frame per progress call, holding the tracking view's
                                    // four corners as they are after the update above.
                                    LayerCoordKeyFrameItem keyFrame = new LayerCoordKeyFrameItem();
                                    keyFrame.mPTS = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                                    LayerCoordInfo info = new LayerCoordInfo();
                                    info.setLeftTopPoint(trackingView.topLeftPoint);
                                    info.setRightTopPoint(trackingView.topRightPoint);
                                    info.setRightBottomPoint(trackingView.bottomRightPoint);
                                    info.setLeftBottomPoint(trackingView.bottomLeftPoint);
                                    keyFrame.setLayerCoordInfo(info);
                                    LayerCoordKeyFrameInfo keyFrames = WindowInfo.shareWindowInfo().getCurrentLayerInfo().planeTrackerKeyFrameInfo.originKeyFrames;
                                    // Appended without a duplicate check, so two calls with the
                                    // same pts both stay in the list.
                                    keyFrames.mLayerKeyFrameInfos.add(keyFrame);
                                    // 按时间排序
                                    keyFrames.mLayerKeyFrameInfos.sort(new Comparator<LayerCoordKeyFrameItem>() {
                                        @Override
                                        public int compare(LayerCoordKeyFrameItem first, LayerCoordKeyFrameItem second) {
                                            return Long.compare(first.mPTS, second.mPTS);
                                        }
                                    });
                                }, 0L);
                            }
                        });
                    }
                });
                // Starts the worker; the click handler returns while the dialog stays up.
                tracker.start();
            }
        });
        
        regionLabel = new TextView(activity);
        regionLabel.setId(View.generateViewId());
        regionLabel.setText("跟踪区域");
        regionLabel.setTextColor(Color.WHITE);
        regionLabel.setTextSize(12);
        regionLabel.setGravity(Gravity.CENTER);
        addView(regionLabel);
        
        regionModeRadio = new RadioButton(activity);
        regionModeRadio.setId(View.generateViewId());
        // Region mode is the default, so trackDashAndSolid is false unless the user switches.
        regionModeRadio.setSelected(true);
        addView(regionModeRadio);
        
        regionModeRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses playback if needed and makes region mode the only selection.
                selectRegionMode(PlanarAnalyzeView.this);
            }
        });
        
        dashedSolidLabel = new TextView(activity);
        dashedSolidLabel.setId(View.generateViewId());
        dashedSolidLabel.setText("虚线框 + 实线框");
        dashedSolidLabel.setTextColor(Color.WHITE);
        dashedSolidLabel.setTextSize(12);
        dashedSolidLabel.setGravity(Gravity.CENTER);
        addView(dashedSolidLabel);
        
        dashedSolidLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRegionMode(PlanarAnalyzeView.this);
            }
        });
        
        dashedSolidModeRadio = new RadioButton(activity);
        dashedSolidModeRadio.setId(View.generateViewId());
        addView(dashedSolidModeRadio);
        
        dashedSolidModeRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses playback if needed and makes dashed-solid mode the only selection.
                selectDashedSolidMode(PlanarAnalyzeView.this);
            }
        });
        
        dashedLabel = new TextView(activity);
        dashedLabel.setId(View.generateViewId());
        dashedLabel.setText("虚线框 - 实线框");
        dashedLabel.setTextColor(Color.WHITE);
        dashedLabel.setTextSize(12);
        dashedLabel.setGravity(Gravity.CENTER);
        addView(dashedLabel);
        
        dashedLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDashedSolidMode(PlanarAnalyzeView.this);
            }
        });
        
        maxPointsLabel = new TextView(activity);
        maxPointsLabel.setId(View.generateViewId());
        maxPointsLabel.setText("点最大数");
        maxPointsLabel.setTextColor(Color.WHITE);
        maxPointsLabel.setTextSize(12);
        maxPointsLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(maxPointsLabel);
        
        maxPointsSlider = new SliderView(activity);
        maxPointsSlider.setId(View.generateViewId());
        // Range 10 to 10000, default 1500; the readout text below must match this default because
        // it is not filled from the slider.
        maxPointsSlider.setMinValue(10);
        maxPointsSlider.setMaxValue(10000);
        maxPointsSlider.setCurrentValue(1500);
        addView(maxPointsSlider);
        
        maxPointsSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Called both while dragging and at drag end, so the readout and the preview
                // follow the thumb.
                onMaxPointsChanged(PlanarAnalyzeView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                onMaxPointsChanged(PlanarAnalyzeView.this);
            }
        });
        
        maxPointsValue = new TextView(activity);
        maxPointsValue.setId(View.generateViewId());
        maxPointsValue.setTextColor(Color.WHITE);
        maxPointsValue.setTextSize(12);
        maxPointsValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Initial text mirrors the slider's default value of 1500.
        maxPointsValue.setText("1500");
        addView(maxPointsValue);
        
        qualityLabel = new TextView(activity);
        qualityLabel.setId(View.generateViewId());
        qualityLabel.setText("点的质量");
        qualityLabel.setTextColor(Color.WHITE);
        qualityLabel.setTextSize(12);
        qualityLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(qualityLabel);
        
        qualitySlider = new SliderView(activity);
        qualitySlider.setId(View.generateViewId());
        // Range 0.001 to 0.2, default 0.001; the readout below starts as "0.001" to match.
        qualitySlider.setMinValue(0.001f);
        qualitySlider.setMaxValue(0.2f);
        qualitySlider.setCurrentValue(0.001f);
        addView(qualitySlider);
        
        qualitySlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                onQualityChanged(PlanarAnalyzeView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                onQualityChanged(PlanarAnalyzeView.this);
            }
        });
        
        qualityValue = new TextView(activity);
        qualityValue.setId(View.generateViewId());
        qualityValue.setTextColor(Color.WHITE);
        qualityValue.setTextSize(12);
        qualityValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Initial text mirrors the quality slider's default value.
        qualityValue.setText("0.001");
        addView(qualityValue);
        
        errorLabel = new TextView(activity);
        errorLabel.setId(View.generateViewId());
        errorLabel.setText("跟踪误差");
        errorLabel.setTextColor(Color.WHITE);
        errorLabel.setTextSize(12);
        errorLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(errorLabel);
        
        errorSlider = new SliderView(activity);
        errorSlider.setId(View.generateViewId());
        // Range 1 to 20, default 5, mirrored by the readout's initial "5".
        errorSlider.setMinValue(1);
        errorSlider.setMaxValue(20);
        errorSlider.setCurrentValue(5);
        addView(errorSlider);
        
        errorSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                onErrorChanged(PlanarAnalyzeView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                onErrorChanged(PlanarAnalyzeView.this);
            }
        });
        
        errorValue = new TextView(activity);
        errorValue.setId(View.generateViewId());
        errorValue.setTextColor(Color.WHITE);
        errorValue.setTextSize(12);
        errorValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        errorValue.setText("5");
        addView(errorValue);
        
        // At this point getWidth() is still 0, so the row margin comes out negative; the pre-draw
        // listener rebuilds the layout once a real size is known.
        makeConstraint();
        
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int newWidth = getWidth();
                int newHeight = getHeight();
                // Rebuilds only when the size actually changed, so ordinary redraws do not
                // recompute the layout.
                if (lastWidth != newWidth || lastHeight != newHeight) {
                    makeConstraint();
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    
    /**
     * Static helper taking the panel explicitly; both the radio and its caption call it. It pauses
     * playback before changing the selection.
     */
    public static void selectRegionMode(PlanarAnalyzeView view) {
        // 暂停播放
        if (view.activity.getPlaying() == true) {
            view.activity.setPlaying(false);
        }
        
        view.regionModeRadio.setSelected(true);
        view.dashedSolidModeRadio.setSelected(false);
    }
    
    /**
     * Mirror of selectRegionMode: pauses playback, then selects the dashed-solid radio and clears
     * the region radio.
     */
    public static void selectDashedSolidMode(PlanarAnalyzeView view) {
        // 暂停播放
        if (view.activity.getPlaying() == true) {
            view.activity.setPlaying(false);
        }
        
        view.regionModeRadio.setSelected(false);
        view.dashedSolidModeRadio.setSelected(true);
    }
    
    /**
     * Pauses playback, shows the truncated value (1500.7 shows as "1500"), then asks the bottom
     * tool view to re-analyze the current frame with the new setting.
     */
    public static void onMaxPointsChanged(PlanarAnalyzeView view) {
        // 暂停播放
        if (view.activity.getPlaying() == true) {
            view.activity.setPlaying(false);
        }
        
        float v = view.maxPointsSlider.getCurrentValue();
        view.maxPointsValue.setText("" + (int) v);
        // 参数变化导致效果变化
        view.activity.planarTrackingViewsManager.bottomToolView.analyzeCurrentFrame();
    }
    
    /**
     * Same flow as onMaxPointsChanged, but formats with "0.000" so the readout keeps three
     * decimals, for example 0.1234 shows as "0.123".
     */
    public static void onQualityChanged(PlanarAnalyzeView view) {
        // 暂停播放
        if (view.activity.getPlaying() == true) {
            view.activity.setPlaying(false);
        }
        
        float value = view.qualitySlider.getCurrentValue();
        String formatterMs = "0.000";
        DecimalFormat ms_df = new DecimalFormat(formatterMs);
        String result = ms_df.format(value);
        view.qualityValue.setText(result);
        // 参数变化导致效果变化
        view.activity.planarTrackingViewsManager.bottomToolView.analyzeCurrentFrame();
    }
    
    /**
     * Unlike the other two slider handlers, this one only pauses playback and updates the readout;
     * it does not call analyzeCurrentFrame.
     */
    public static void onErrorChanged(PlanarAnalyzeView view) {
        // 暂停播放
        if (view.activity.getPlaying() == true) {
            view.activity.setPlaying(false);
        }
        
        float v = view.errorSlider.getCurrentValue();
        view.errorValue.setText("" + (int) v);
    }
    
    /**
     * Recomputes every child's size from measured text and the current width, then applies the
     * result to this layout; it is safe to call repeatedly because a new constraint object is
     * built each time.
     */
    public void makeConstraint() {
        ConstraintSet constraint = new ConstraintSet();
        
        TextPaint textPaint = analyzeButton.mMsgTextView.getPaint();
        // The button width is the measured caption text plus 40 dp.
        int theightWidth = (int)textPaint.measureText(analyzeButton.mMsgTextView.getText().toString());
        int buttonWidth = theightWidth + ConstraintTool.dpToPx(40, getContext());
        constraint.centerHorizontally(analyzeButton.getId(), ConstraintSet.PARENT_ID);
        constraint.constrainWidth(analyzeButton.getId(), buttonWidth);
        constraint.connect(analyzeButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraint.constrainHeight(analyzeButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        
        textPaint = regionLabel.getPaint();
        // Each caption's width is its measured text plus 2 dp.
        int regionLabelWidth = (int)textPaint.measureText(regionLabel.getText().toString());
        regionLabelWidth = regionLabelWidth + ConstraintTool.dpToPx(2, getContext());
        textPaint = dashedSolidLabel.getPaint();
        int dashedSolidLabelWidth = (int)textPaint.measureText(dashedSolidLabel.getText().toString());
        dashedSolidLabelWidth = dashedSolidLabelWidth + ConstraintTool.dpToPx(2, getContext());
        textPaint = dashedLabel.getPaint();
        int dashedLabelWidth = (int)textPaint.measureText(dashedLabel.getText().toString());
        dashedLabelWidth = dashedLabelWidth + ConstraintTool.dpToPx(2, getContext());
        // The two radios are 13 dp wide, and that width appears twice in totalWidth.
        int radioButtonWidth = ConstraintTool.dpToPx(13, getContext());
        
        // 计算间距
        int totalWidth = regionLabelWidth + radioButtonWidth + dashedSolidLabelWidth + radioButtonWidth + dashedLabelWidth;
        // One quarter of the spare width. Example: 1080 px wide with a totalWidth of 600 gives 480
        // / 4 = 120. The value is passed for regionLabel, regionModeRadio and
        // dashedSolidModeRadio, and 0 dp is passed for the two captions that follow a radio.
        int leftRightMargin = getWidth() - totalWidth;
        leftRightMargin = leftRightMargin / 4;
        
        constraint.connect(regionLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftRightMargin);
        constraint.constrainWidth(regionLabel.getId(), regionLabelWidth);
        constraint.connect(regionLabel.getId(), ConstraintSet.TOP, analyzeButton.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraint.constrainHeight(regionLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(regionModeRadio.getId(), ConstraintSet.LEFT, regionLabel.getId(), ConstraintSet.RIGHT, leftRightMargin);
        constraint.constrainWidth(regionModeRadio.getId(), radioButtonWidth);
        constraint.centerVertically(regionModeRadio.getId(), regionLabel.getId());
        constraint.constrainHeight(regionModeRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(dashedSolidLabel.getId(), ConstraintSet.LEFT, regionModeRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraint.constrainWidth(dashedSolidLabel.getId(), dashedSolidLabelWidth);
        constraint.centerVertically(dashedSolidLabel.getId(), regionLabel.getId());
        constraint.constrainHeight(dashedSolidLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(dashedSolidModeRadio.getId(), ConstraintSet.LEFT, dashedSolidLabel.getId(), ConstraintSet.RIGHT, leftRightMargin);
        constraint.constrainWidth(dashedSolidModeRadio.getId(), radioButtonWidth);
        constraint.centerVertically(dashedSolidModeRadio.getId(), regionLabel.getId());
        constraint.constrainHeight(dashedSolidModeRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(dashedLabel.getId(), ConstraintSet.LEFT, dashedSolidModeRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraint.constrainWidth(dashedLabel.getId(), dashedLabelWidth);
        constraint.centerVertically(dashedLabel.getId(), regionLabel.getId());
        constraint.constrainHeight(dashedLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        textPaint = maxPointsLabel.getPaint();
        int maxPointsLabelWidth = (int)textPaint.measureText(maxPointsLabel.getText().toString());
        maxPointsLabelWidth = maxPointsLabelWidth + ConstraintTool.dpToPx(2, getContext());
        textPaint = maxPointsValue.getPaint();
        // Sized for "10000", the widest value the point slider can show, so the readout width
        // stays the same as the value changes.
        int maxPointsValueWidth = (int)(textPaint.measureText("10000"));
        maxPointsValueWidth = maxPointsValueWidth + ConstraintTool.dpToPx(2, getContext());
        
        constraint.connect(maxPointsLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraint.constrainWidth(maxPointsLabel.getId(), maxPointsLabelWidth);
        constraint.connect(maxPointsLabel.getId(), ConstraintSet.TOP, regionLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraint.constrainHeight(maxPointsLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(maxPointsSlider.getId(), ConstraintSet.LEFT, maxPointsLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraint.connect(maxPointsSlider.getId(), ConstraintSet.RIGHT, maxPointsValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraint.centerVertically(maxPointsSlider.getId(), maxPointsLabel.getId());
        constraint.constrainHeight(maxPointsSlider.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(maxPointsValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraint.constrainWidth(maxPointsValue.getId(), maxPointsValueWidth);
        constraint.centerVertically(maxPointsValue.getId(), maxPointsLabel.getId());
        constraint.constrainHeight(maxPointsValue.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(qualityLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // The quality and error rows reuse the point row's label and readout widths, so the three
        // rows line up in columns.
        constraint.constrainWidth(qualityLabel.getId(), maxPointsLabelWidth);
        constraint.connect(qualityLabel.getId(), ConstraintSet.TOP, maxPointsLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraint.constrainHeight(qualityLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(qualitySlider.getId(), ConstraintSet.LEFT, qualityLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraint.connect(qualitySlider.getId(), ConstraintSet.RIGHT, qualityValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraint.centerVertically(qualitySlider.getId(), qualityLabel.getId());
        constraint.constrainHeight(qualitySlider.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(qualityValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraint.constrainWidth(qualityValue.getId(), maxPointsValueWidth);
        constraint.centerVertically(qualityValue.getId(), qualityLabel.getId());
        constraint.constrainHeight(qualityValue.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(errorLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraint.constrainWidth(errorLabel.getId(), maxPointsLabelWidth);
        constraint.connect(errorLabel.getId(), ConstraintSet.TOP, qualityLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraint.constrainHeight(errorLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(errorSlider.getId(), ConstraintSet.LEFT, errorLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraint.connect(errorSlider.getId(), ConstraintSet.RIGHT, errorValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraint.centerVertically(errorSlider.getId(), errorLabel.getId());
        constraint.constrainHeight(errorSlider.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.connect(errorValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraint.constrainWidth(errorValue.getId(), maxPointsValueWidth);
        constraint.centerVertically(errorValue.getId(), errorLabel.getId());
        constraint.constrainHeight(errorValue.getId(), ConstraintTool.dpToPx(30, getContext()));
        
        constraint.applyTo(this);
        setConstraintSet(null);
    }
    
    /**
     * Analysis image size, set on each analyze click before the worker starts and read by the
     * worker when it calls the tracker.
     */
    public int analyzeWidth;
    public int analyzeHeight;
}
