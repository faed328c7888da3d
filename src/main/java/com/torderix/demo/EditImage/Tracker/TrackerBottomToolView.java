/*
 * Bottom tool panel for the motion-tracking page. It shows an analysis-settings panel, apply and
 * reanalyze buttons, a replace button, and a title row holding either a done or a next control,
 * and it switches among them by TrackerState. setTrackerState is the central entry point: it
 * updates labels, moves the video back to the start when analysis restarts, redraws the track
 * preview, rebuilds constraints and runs a snapshot-covered layout transition on the activity.
 * While an analysis state is active, frames from the player reach showTrackPreview, either through
 * progressListener or through analyzeCurrentFrame, and TrackerJNI draws the track points into a
 * bitmap for the activity's tracker preview view. setEditImageActivity must be called before any
 * click handler, state change or sky-mode switch, because all of them reach through
 * editImageActivity.
 */
package com.torderix.demo.EditImage.Tracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.TrackerKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.R;
import com.torderix.sdk.FPTordeRixView;
import com.torderix.sdk.TrackerJNI;

public class TrackerBottomToolView extends ConstraintLayout {

    public TextView titleView = null;

    public DoneView doneView = null;
    public RoundBackgroundTextView applyView = null;
    public RoundBackgroundTextView reanalyzeView = null;
    public AnalyzeView analyzeView = null;
    public TextView nextView = null;
    public RoundBackgroundTextView replaceView = null;
    public View dividerView = null;

    public EditImageActivity editImageActivity = null;
    /**
     * Read by makeConstraint to choose between done and next, and by setTrackerState to decide
     * whether to post hint dialogs. Change it through setIsForRelapceSkyUI so the top bar, the
     * apply label and the layout follow.
     */
    public boolean isForRelapceSkyUI = false;//false为运动跟踪UI, true为运动跟踪辅助替换天空UI

    /**
     * prepareTracking increments this on every call and nothing here resets it, so the delayed
     * hints in setTrackerState appear only during the first entry.
     */
    public int analyzeEntryCount = 0;//界面的进入次数统计，只有为1时才显示提示

    /*视频窗口绘制二维运动跟踪框的视频宽*/
    public int videoWidth;
    /*视频窗口绘制二维运动跟踪框的视频高*/
    public int videoHeight;

    /*本次运动跟踪在窗口上的二维运动跟踪框记录信息和时域关键帧记录信息*/
    public TrackerKeyFrameInfo trackerKeyFrameInfo = new TrackerKeyFrameInfo();

    /**
     * Starts as not analyzed, so the first layout shows the analysis panel. Assign it through
     * setTrackerState, because writing the field directly skips the label, preview and layout
     * updates.
     */
    public TrackerState trackerState = TrackerState.TrackerState_Not_yet_analyzed;
    public TrackerState getTrackerState(){
        return trackerState;
    }

    /**
     * Every child gets a generated id because ConstraintSet addresses views by id. The constructor
     * then wires the click handlers, applies an initial layout and registers a pre-draw listener
     * that redoes the layout whenever the size changes.
     */
    public TrackerBottomToolView(Context context) {
        super(context);
        analyzeView = new AnalyzeView(context);
        analyzeView.setId(View.generateViewId());
        addView(analyzeView);

        applyView = new RoundBackgroundTextView(context);
        applyView.setId(View.generateViewId());
        applyView.mMsgTextView.setTextColor(0xffffffff);
        applyView.mMsgTextView.setTextSize(12);
        applyView.mMsgTextView.setGravity(Gravity.CENTER);
        applyView.mMsgTextView.setText("应用");
        applyView.setBorderColor(0xffffffff);
        addView(applyView);
        // The image picker is started with request code 800, which lets the activity's result
        // handling tell this request apart from the 900 that replaceView sends.
        // overridePendingTransition takes effect only when it is called right after starting the
        // activity.
        applyView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //打开图片选择界面
                editImageActivity.startActivityForResult(new Intent(editImageActivity, PickingImageActivity.class), 800);
                editImageActivity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        reanalyzeView = new RoundBackgroundTextView(context);
        reanalyzeView.setId(View.generateViewId());
        reanalyzeView.mMsgTextView.setTextColor(0xffffffff);
        reanalyzeView.mMsgTextView.setTextSize(12);
        reanalyzeView.mMsgTextView.setGravity(Gravity.CENTER);
        reanalyzeView.mMsgTextView.setText("重新分析");
        reanalyzeView.setBorderColor(0xffffffff);
        addView(reanalyzeView);
        // Resetting to not analyzed relabels the analyze button, seeks the player back to the clip
        // start and shows the analysis panel again.
        reanalyzeView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                setTrackerState(TrackerState.TrackerState_Not_yet_analyzed);
            }
        });

        replaceView = new RoundBackgroundTextView(context);
        replaceView.setId(View.generateViewId());
        replaceView.mMsgTextView.setTextColor(0xffffffff);
        replaceView.mMsgTextView.setTextSize(12);
        replaceView.mMsgTextView.setGravity(Gravity.CENTER);
        replaceView.mMsgTextView.setText("替换");
        replaceView.setBorderColor(0xffffffff);
        addView(replaceView);
        // Opens the same picker as applyView, but with request code 900, so the result can be told
        // apart from the first pick.
        replaceView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //重新选择前景图片
                editImageActivity.startActivityForResult(new Intent(editImageActivity, PickingImageActivity.class), 900);
                editImageActivity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        // Its id is generated here so makeConstraint can anchor the title, done and next views to
        // it. It is added after nextView, so it is drawn above the other children.
        dividerView = new View(context);
        dividerView.setBackgroundColor(ColorMagager.TabBackgroundColor);
        dividerView.setId(View.generateViewId());

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("运动跟踪");
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        doneView = new DoneView(context);
        doneView.setId(View.generateViewId());
        addView(doneView);

        nextView = new TextView(context);
        nextView.setId(View.generateViewId());
        nextView.setText("下一步");
        nextView.setTextColor(0xff00ff00);
        nextView.setTextSize(14);
        nextView.setGravity(Gravity.CENTER);
        addView(nextView);
        // The mask page's tool view is switched to sky mode and prepared before showPage(21, ...)
        // pushes that page, so it is already configured when it appears.
        nextView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                /*进入下一个界面*/
                editImageActivity.layerMaskViewsManager.bottomToolView.setIsForRelapceSkyUI(true);
                editImageActivity.layerMaskViewsManager.bottomToolView.refreshLayerMask();

                editImageActivity.setPageType(21, EditImageActivity.PageShowType.push,true,null);
            }
        });

        addView(dividerView);

        makeConstraint();//显示界面初始时设置约束
        // getWidth() is 0 during construction, so the first makeConstraint computes a negative
        // button margin. This listener reruns it once the real size is known and again after any
        // resize. It compares against the last seen size so the layout is not rebuilt on every
        // frame.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if(lastWidth != width || lastHeight != height){
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;//true代表当前绘制继续
            }
        });
    }

    /**
     * Last size handled by the pre-draw listener. Starting at 0 means the first non-zero size
     * triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * 设置当前视图的约束
     * */
    public final void makeConstraint() {
        // Each call uses a fresh ConstraintSet. In connect, the side arguments 1, 2, 3 and 4 are
        // ConstraintSet LEFT, RIGHT, TOP and BOTTOM, and 0 is PARENT_ID. The analysis panel is
        // therefore pinned to the parent's left, right and top edges at a fixed 170dp height.
        ConstraintSet cs = new ConstraintSet();

        cs.connect(analyzeView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        cs.connect(analyzeView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        cs.connect(analyzeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.constrainHeight(analyzeView.getId(), ConstraintTool.dpToPx(170, getContext()));

        // applyView and reanalyzeView share one width. Each gets its measured label width plus
        // 40dp, and the larger of the two is used for both so the buttons match.
        TextPaint paint = applyView.mMsgTextView.getPaint();
        int textWidth = (int)ViewTool.measureTextWidth(applyView.mMsgTextView,paint);
        int width = textWidth + ConstraintTool.dpToPx(40, getContext());
        TextPaint reanalyzePaint = reanalyzeView.mMsgTextView.getPaint();
        int reanalyzeTextWidth = (int)ViewTool.measureTextWidth(reanalyzeView.mMsgTextView,reanalyzePaint);
        int reanalyzeWidth = reanalyzeTextWidth + ConstraintTool.dpToPx(40, getContext());
        if(width <= reanalyzeWidth){
            width = reanalyzeWidth;
        }
        // The leftover width is split into three equal gaps: left edge to apply, apply to
        // reanalyze, and the remainder on the right. Example: a 1080px-wide view with 200px
        // buttons gives (1080 - 400) / 3 = 226px.
        int margin = (getWidth() - width * 2)/3;
        cs.connect(applyView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin);
        cs.constrainWidth(applyView.getId(), width);
        cs.connect(applyView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        cs.constrainHeight(applyView.getId(), ConstraintTool.dpToPx(25, getContext()));

        cs.connect(reanalyzeView.getId(), ConstraintSet.LEFT, applyView.getId(), ConstraintSet.RIGHT, margin);
        cs.constrainWidth(reanalyzeView.getId(), width);
        cs.connect(reanalyzeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        cs.constrainHeight(reanalyzeView.getId(), ConstraintTool.dpToPx(25, getContext()));

        // replaceView is never shown together with the pair, so it is centered at its own label
        // width plus 40dp instead of sharing their width.
        TextPaint replacePaint = replaceView.mMsgTextView.getPaint();
        int replaceTextWidth = (int)ViewTool.measureTextWidth(replaceView.mMsgTextView,replacePaint);
        int replaceWidth = replaceTextWidth + ConstraintTool.dpToPx(40, getContext());
        cs.centerHorizontally(replaceView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainWidth(replaceView.getId(), replaceWidth);
        cs.connect(replaceView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        cs.constrainHeight(replaceView.getId(), ConstraintTool.dpToPx(25, getContext()));

        /*分隔线 与 图层标题 的约束开始设置*/
        cs.connect(dividerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        cs.connect(dividerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The divider sits 65dp above the bottom edge. The title, done and next views hang from
        // its bottom edge in a 40dp row, which leaves the space above for the analysis panel and
        // the buttons.
        cs.connect(dividerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        cs.constrainHeight(dividerView.getId(), ConstraintTool.dpToPx(1, getContext()));

        cs.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(titleView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        cs.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // doneView and nextView are pinned to the same right-side slot. The visibility rules at
        // the end of this method never show both at once.
        cs.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(doneView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        cs.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // nextView has no border, so it gets only 2dp more than its measured text width.
        TextPaint nextPaint = nextView.getPaint();
        int nextWidth = (int)ViewTool.measureTextWidth(nextView,nextPaint);
        int nextViewWidth = nextWidth + ConstraintTool.dpToPx(2, getContext());

        cs.connect(nextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(nextView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        cs.constrainWidth(nextView.getId(), nextViewWidth);
        cs.constrainHeight(nextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // applyTo writes the constraints to the children. setConstraintSet(null) then clears the
        // layout's own stored set, so only the params just applied are in effect.
        cs.applyTo(this);
        setConstraintSet(null);
        /*分隔线 与 图层标题栏 之间的约束约束设置完毕*/

        TrackerState state = TrackerState.TrackerState_Add_foreground_complete;
        // Visibility depends on the state. The two analysis states show only the analysis panel,
        // analysis complete shows apply and reanalyze, and foreground complete shows only replace.
        // The local state is just an alias for Add_foreground_complete and is reused in the
        // sky-mode check below.
        if(trackerState == TrackerState.TrackerState_Not_yet_analyzed
                || trackerState == TrackerState.TrackerState_Analyzing){
            analyzeView.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);
            reanalyzeView.setVisibility(View.GONE);
            replaceView.setVisibility(View.GONE);
        }else if(trackerState == TrackerState.TrackerState_Analysis_complete){
            analyzeView.setVisibility(View.GONE);
            applyView.setVisibility(View.VISIBLE);
            reanalyzeView.setVisibility(View.VISIBLE);
            replaceView.setVisibility(View.GONE);
        }else if(trackerState == state){
            analyzeView.setVisibility(View.GONE);
            applyView.setVisibility(View.GONE);
            reanalyzeView.setVisibility(View.GONE);
            replaceView.setVisibility(View.VISIBLE);
        }

        // In sky mode the title row offers next instead of done, and next appears only once the
        // foreground has been added. Outside sky mode, done is always shown and next is always
        // hidden.
        if(isForRelapceSkyUI) {
            doneView.setVisibility(View.GONE);
            if(trackerState == state){
                nextView.setVisibility(View.VISIBLE);
            }else{
                nextView.setVisibility(View.GONE);
            }
        }else{
            doneView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.GONE);
        }
    }
    /**
     * 播放时预览当前帧的跟踪点
     * */
    public VideoPlayer.OnProgressChangedListener progressListener = new VideoPlayer.OnProgressChangedListener(){
        @Override
        public void onCurrentPTSChanged(long currentPTS){}
        @Override
        public void onStop(){}
        @Override
        public void updatePixels(int[] pixels, int width, int height, long currentPTS) {
            // Only the pixel callback does any work. Each frame is passed on, and showTrackPreview
            // ignores it unless an analysis state is active, so the listener has no effect in
            // other states.
            showTrackPreview(pixels, width, height);
        }
    };
    /**
     * Draws the track-point preview from the player's current frame on demand, so the preview
     * refreshes without waiting for playback. It fetches no frame outside the two analysis states.
     */
    public void analyzeCurrentFrame() {
        if((trackerState == TrackerState.TrackerState_Not_yet_analyzed
                || trackerState == TrackerState.TrackerState_Analyzing) && editImageActivity.mVideoPlayer != null) {
            VideoFrame videoFrame = editImageActivity.mVideoPlayer.getCurrentVideoFrame();
            int videoWidth= videoFrame.getWidth();
            int videoHeight= videoFrame.getHeight();
            int[] pixels = videoFrame.getPixels();
            showTrackPreview(pixels, videoWidth, videoHeight);
        }
    }
    public void showTrackPreview(int[] pixels, int videoWidth, int videoHeight) {
        if(trackerState != TrackerState.TrackerState_Not_yet_analyzed
                && trackerState != TrackerState.TrackerState_Analyzing){
            return;
        }
        // The preview size is the frame size, transposed when the frame's aspect ratio differs
        // from the window's by more than 0.01, then capped at 750 wide with the ratio kept.
        // Example: a 1920x1080 frame (1.778) under a 0.5625 window becomes 1080x1920, then 750 x
        // 750/(1080/1920) = 1333.3, which is truncated to 1333.
        float previewWidth = 0;
        float previewHeight = 0;
        float videoAspectRatio = videoWidth/(float)videoHeight;
        //在我们的窗口具有一个比例，这里误差满足控制在 0.01 以内认为相等
        if(Math.abs(videoAspectRatio - WindowInfo.shareWindowInfo().getWindowAspect())>0.01){
            //视频比例与窗口比例不相等的情况下，宽高互换
            previewWidth = videoHeight;
            previewHeight = videoWidth;
        }else{
            previewWidth = videoWidth;
            previewHeight = videoHeight;
        }
        if(previewWidth>750f){
            previewHeight = 750f/(previewWidth/previewHeight);
            previewWidth = 750f;
        }
        // maxPoints is truncated from the slider's float, and quality is passed unchanged. The
        // returned array must hold at least previewWidth*previewHeight ints, or setPixels throws.
        int maxPoints = (int)analyzeView.maxPointsSlider.getCurrentValue();
        float quality = analyzeView.qualitySlider.getCurrentValue();
        int[] trackPixels = tracker.drawTrackPoint(pixels, videoWidth, videoHeight, (int)previewWidth, (int)previewHeight,
                maxPoints, quality);
        // The bitmap uses the same truncated size that was passed to drawTrackPoint, so its stride
        // matches the rows of the returned pixels.
        Bitmap previewBitmap = Bitmap.createBitmap((int)previewWidth ,(int)previewHeight , Bitmap.Config.ARGB_8888);
        previewBitmap.setPixels(trackPixels , 0 , (int)previewWidth , 0 , 0, (int)previewWidth , (int)previewHeight );
        editImageActivity.trackerViewsManager.trackerView.setBackgroundBitmap(previewBitmap);
    }

    /**
     * A single TrackerJNI instance is shared by the preview drawing here and by TrackingRunnable's
     * 2D tracking pass.
     */
    public TrackerJNI tracker = new TrackerJNI();

    public void prepareTracking(){
        // Called on each entry to the page, and the count drives the first-entry hints. In the
        // analysis states it subscribes progressListener (only when a player exists) and calls
        // setWindowAspect(-1) on the window-aspect tool view. It then draws the current frame
        // right away.
        analyzeEntryCount ++;
        if(trackerState == TrackerState.TrackerState_Not_yet_analyzed
                || trackerState == TrackerState.TrackerState_Analyzing){
            /*进入运动跟踪分析界面的时候，播放过程中实时预览跟踪点*/
            if(editImageActivity.mVideoPlayer!=null){
                editImageActivity.mVideoPlayer.addOnProgressChangedListener(progressListener);
            }

            editImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(-1);
        }

        analyzeCurrentFrame();
    }

    /**
     * 返回一个本次运动跟踪在图层窗口上的二维跟踪数据和时域关键帧记录，这是一个备份数据
     * */
    public TrackerKeyFrameInfo getTrackerKeyFrameInfo(){
        return trackerKeyFrameInfo.copy();
    }

    public void setEditImageActivity(EditImageActivity editImageActivity) {
        // analyzeView receives the same activity reference, so both views work against one
        // activity.
        this.editImageActivity = editImageActivity;
        analyzeView.editActivity = editImageActivity;
    }

    public void setIsForRelapceSkyUI(boolean isForRelapceSkyUI){
        // Sky mode hides the top bar's save and right items and relabels the apply button.
        // makeConstraint runs last because the apply width is measured from the new label and the
        // done/next choice depends on the flag.
        this.isForRelapceSkyUI = isForRelapceSkyUI;
        if(isForRelapceSkyUI) {
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenRightItems(true);
            applyView.mMsgTextView.setText("新天空照片");
        }else{
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(false);
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenRightItems(false);
            applyView.mMsgTextView.setText("应用");
        }
        makeConstraint();
    }

    /**
     * 设置当前运动跟踪分析结果：二维运动跟踪框框数据和时域关键帧记录，
     * 保存的是传入数据的副本
     * */
    public void setTrackerKeyFrameInfo(TrackerKeyFrameInfo trackerKeyFrameInfo){
        this.trackerKeyFrameInfo = trackerKeyFrameInfo.copy();
    }

    public void setTrackerState(TrackerState trackerState){
        // The field is set first because every later step reads it, including analyzeCurrentFrame
        // and both makeConstraint calls.
        this.trackerState = trackerState;
        if(trackerState == TrackerState.TrackerState_Not_yet_analyzed) {
            analyzeView.analyzeButton.mMsgTextView.setText("分析");

            // Restarting analysis moves everything to the clip start. The progress fraction is
            // (layer 0 timelineStartPTS + startPTS) / total duration; for example, 0 + 2,000,000
            // over 10,000,000 gives 0.2.
            long startPTS = editImageActivity.mVideoPlayer.getStartPTS();

            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float fromProgress = (float)(layerInfo.mWindowStartPTS + startPTS)/editImageActivity.mTimelinePanelView.getDurationPTS();

            /*将进度条与缩略图定位到起始位置*/
            editImageActivity.mTimelinePanelView.setProgress(fromProgress);
            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(startPTS);

            /*使用初始的进度条显示秒数*/
            editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());
            // The seek argument is startPTS divided by 10^6, the same scale TrackingRunnable uses
            // when it turns a frame index into a PTS.
            editImageActivity.mVideoPlayer.seek(startPTS/Math.pow(10,6));
        }else if(trackerState == TrackerState.TrackerState_Analyzing) {
            analyzeView.analyzeButton.mMsgTextView.setText("正在分析");
        }else if(trackerState == TrackerState.TrackerState_Analysis_complete){
            // The hint is posted to the main thread with a 500ms delay instead of being shown
            // inline. Only the first entry in sky mode gets it, and the dialog's confirm button
            // only dismisses it.
            if(isForRelapceSkyUI && analyzeEntryCount ==1){//运动跟踪辅助更换天空
                /*提示用户选择新的天空照片*/
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        RelapceSkyHintDialog relapceSkyTrackerDialog
                                = new RelapceSkyHintDialog(editImageActivity);
                        relapceSkyTrackerDialog.setTitle("选择新的天空照片");
                        relapceSkyTrackerDialog.setMsg("点击下方按钮、添加新的天空照片或者重新分析天空轨迹。");
                        // The dialog height is computed from its content at a fixed 250dp width,
                        // so the message wraps within that width.
                        int dialogWidth = ConstraintTool.dpToPx(250, editImageActivity);
                        int dialogHeight = relapceSkyTrackerDialog.getHeightForFixWidth(dialogWidth);

                        Dialog dialog = CustomDialog.showDialog(editImageActivity, relapceSkyTrackerDialog,
                                dialogWidth, dialogHeight);

                        relapceSkyTrackerDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }};
                AllSmallTool.postOnMainThread(runnable, 500);
            }
        }else if(trackerState == TrackerState.TrackerState_Add_foreground_complete){
            // Follows the same first-entry, sky-mode hint pattern as analysis complete, but with
            // the message about adjusting the sky position.
            if(isForRelapceSkyUI && analyzeEntryCount ==1){//运动跟踪辅助更换天空
                /*提示用户调整天空位置*/
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        RelapceSkyHintDialog relapceSkyHintDialog
                                = new RelapceSkyHintDialog(editImageActivity);
                        relapceSkyHintDialog.setTitle("调整天空位置");
                        relapceSkyHintDialog.setMsg("调整天空位置、确保新的天空不露边、之后点击下一步添加蒙版、或者点击替换按钮重新选择天空照片。");
                        int dialogWidth = ConstraintTool.dpToPx(250, editImageActivity);
                        int dialogHeight = relapceSkyHintDialog.getHeightForFixWidth(dialogWidth);

                        Dialog dialog = CustomDialog.showDialog(editImageActivity, relapceSkyHintDialog,
                                dialogWidth, dialogHeight);

                        relapceSkyHintDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                };
                AllSmallTool.postOnMainThread(runnable, 500);
            }
        }

        // After the state-specific work, these steps refresh the preview (drawn only in analysis
        // states), repaint the preview view, relayout the analysis panel, and then rebuild this
        // view's buttons and visibility.
        analyzeCurrentFrame();
        editImageActivity.trackerViewsManager.trackerView.invalidate();
        analyzeView.makeConstraint();
        makeConstraint();
        /*显示快照视图*/
        editImageActivity.mTordeRixView.showSnapshotView(true, true, new FPTordeRixView.CompleteShowSnapshotViewListener() {
            @Override
            public void complete() {
                // Once the snapshot covers the photo view, the activity's layout change is
                // animated over 250ms, and the snapshot is hidden when the transition ends.
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(250);

                autoTransition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                    }
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        /*动画结束后隐藏快照视图*/
                        editImageActivity.mTordeRixView.showSnapshotView(false, false,null);
                    }
                    @Override
                    public void onTransitionCancel(Transition transition) {}
                    @Override
                    public void onTransitionPause(Transition transition) {}
                    @Override
                    public void onTransitionResume(Transition transition) {}
                });

                // The transition is posted 10ms later so it starts after this callback returns.
                // beginDelayedTransition must run before makeConstraint so the constraint change
                // is captured and animated.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TransitionManager.beginDelayedTransition(editImageActivity.mConstraintLayout,autoTransition);
                        editImageActivity.makeConstraint();
                    }
                }, 10);
            }
        });
    }

    /**
     * 运动跟踪状态
     * */
    public enum TrackerState {
        /*未开始分析*/
        TrackerState_Not_yet_analyzed,
        /*正在分析*/
        TrackerState_Analyzing,
        /*分析已完成*/
        TrackerState_Analysis_complete,
        /*添加前景已完成*/
        TrackerState_Add_foreground_complete;
    }
}
