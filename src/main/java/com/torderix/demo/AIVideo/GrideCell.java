/*
 * Builds and drives one card in the AI video list: a ConstraintLayout holding the title, a
 * parameter line, reference thumbnails, a cover, an on-demand VideoView, play, download and
 * circular-progress overlays, a wave and hint progress area, and the bottom action buttons.
 * setModel binds a GrideModel whose integer type the logs map as 0 pending, 1 processing, 2
 * completed, 3 failed and 4 network error. It repairs inconsistent states, loads bitmaps on worker
 * threads and ends in makeConstraint, which rebuilds every constraint and overlay visibility.
 * Playback is arbitrated through the activity's activeCell, and each background result is posted
 * to the UI thread and dropped if the cell has been rebound.
 */
package com.torderix.demo.AIVideo;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.CircleProgressView;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.RadiusImageView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.WaveAnimationView;
import com.torderix.demo.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI视频Cell
 * 包含标题、参数信息、参考图、封面图像、播放/进度显示、操作按钮
 */
public class GrideCell extends ConstraintLayout {
    public static final Map<String, Long> lastSaveTimes = new HashMap<String, Long>();
    /**
     * Model currently bound; null until setModel first runs, and makeConstraint returns at once
     * while it is null. Background loaders and download callbacks compare their captured model or
     * task id against this field to detect that a recycled cell now shows another task.
     */
    public GrideModel model;
    /**
     * Owning activity, used as the shared hub: activeCell for single playback, saveModel for
     * persistence, adapter and historyManager for deletion, popoverView and rootLayout for menus,
     * and toolView for resuming polling and for refilling the generator form.
     */
    public AIVideoActivity activity;
    public TextView titleView;
    public TextView infoView; // 参数信息显示
    public ConstraintLayout refImagesContainer; // 参考图容器
    /**
     * Assigned only when a background reference-image load has finished adding its thumbnails.
     * Until then it still holds the previous list (or null), so a repeated setModel with the same
     * paths starts another load.
     */
    public List<String> refImages = null; // 参考图路径列表（用于比较）
    /**
     * Mirrors the bitmap currently in coverView. setModel treats a non-null value together with an
     * unchanged task id as a reason not to reload the cover.
     */
    public Bitmap coverBitmap;
    /**
     * The bound model's videoFilePath as of the last setModel, so that a path changed on the same
     * model object (e.g. once its download finishes) still reloads the cover.
     */
    public String boundVideoFilePath;
    public RadiusImageView coverView;
    /**
     * Created once in the constructor but attached to this layout only around playback; playVideo
     * and the playing branch of makeConstraint add it, while stop, completion, error, setModel and
     * the idle branch of makeConstraint detach it again.
     */
    public VideoView videoView; // 视频播放视图
    public PlayPauseView playPauseView; // 播放/暂停按钮
    public WaveAnimationView waveView;
    public TextView hintView;
    /**
     * Set in onPrepared and cleared by every stop path; makeConstraint ORs it with
     * videoView.isPlaying() to choose between the playing and idle layouts.
     */
    public boolean isVideoPlaying = false; // 视频是否正在播放
    /**
     * Set once playback has really begun; cleanup paths in setModel and makeConstraint call
     * stopPlayback only when it is true.
     */
    public boolean videoStarted = false; // 标记视频是否已经开始过
    /**
     * Set before the media is prepared and cleared only by the completion and error listeners.
     * While it is true the idle branch of makeConstraint leaves the VideoView attached, so a
     * relayout during preparation does not detach the view that is still loading.
     */
    public boolean playRequested = false; // 标记用户是否请求过播放
    public ImageView downloadIconView; // 下载图标
    public CircleProgressView progressView; // 圆形进度条（下载进度和AI标识进度）
    /**
     * Cell-level download flag set when the download icon is tapped; setModel overwrites it from
     * model.isPortrait(), which this class treats as "download running", and makeConstraint ORs
     * the two when choosing between the download icon and the progress circle.
     */
    public boolean isDownloading = false; // 标记是否正在下载
    public RoundBackgroundAnimationTextView cancelButton;
    public RoundBackgroundAnimationTextView regenerateButton;
    public RoundBackgroundAnimationTextView saveButton;
    public RoundBackgroundAnimationTextView deleteButton;
    /**
     * Last size seen by the pre-draw listener; both start at 0 so the first draw with a real size
     * triggers a relayout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Registered on the view tree observer at the end of the constructor; it returns true so
     * drawing is never cancelled.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    
    /**
     * 播放本地视频文件
     * 注意：如果正在处理AI标识，不允许播放视频
     */
    public static void playVideo(final GrideCell cell) {
        // Starts playback of the bound model's local file. It returns without effect while the
        // model is in the AI-label phase (isLandscape()), when there is no model or path, or when
        // the file does not exist. Otherwise it stops any other active cell, claims
        // activity.activeCell, attaches and shows the VideoView, queues the path assignment and
        // installs listeners; the actual playing state is only reached in onPrepared.
        GrideModel model = cell.model;
        if (model != null && model.isLandscape()) {
            Log.d("GrideCell", "正在处理AI标识，不允许播放视频");
            return;
        }
        
        // The isLandscape() guard above tolerates a null model, so this separate check is what
        // stops a call on an unbound cell.
        if (cell.model == null) return;
        String videoPath = cell.model.videoFilePath;
        if (videoPath == null || videoPath.length() == 0) return;
        
        // Only local files are played; a model holding just a remote URL must be downloaded first,
        // which is why makeConstraint shows the download icon instead of the play button for that
        // case.
        final File videoFile = new File(cell.model.videoFilePath);
        if (!videoFile.exists()) {
            Log.e("GrideCell", "视频文件不存在: " + cell.model.videoFilePath);
            return;
        }
        
        try {
            Log.d("GrideCell", "开始播放视频: " + videoFile.getAbsolutePath());
            
            // 记录当前正在播放的 cell
            if (cell.activity != null) {
                // At most one cell plays at a time: a different active cell is torn down through
                // stopVideoPlayback before this one takes the slot. The slot is released again by
                // completion, error, the pause tap and setModel.
                AIVideoActivity activity = cell.activity;
                GrideCell activeCell = activity.activeCell;
                if (activeCell != null && activeCell != cell) {
                    // 如果之前有其他 cell 在播放，先停止它
                    activeCell.stopVideoPlayback();
                }
                activity.activeCell = cell;
            }
            
            // 标记用户请求了播放
            cell.playRequested = true;
            
            Log.d("GrideCell", "startVideoPlayback: 开始准备视频");
            
            // playRequested was set just above so that any makeConstraint run before onPrepared
            // keeps the VideoView attached. Everything below needs the view, so a null videoView
            // leaves only that flag and the activeCell claim changed.
            if (cell.videoView != null) {
                // Runs on the UI thread once the media is ready. Setting isVideoPlaying before
                // makeConstraint is what makes the relayout take the playing branch: cover hidden,
                // wave and hint gone, VideoView brought to the front.
                cell.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d("GrideCell", "playVideo: 视频准备完成，开始播放");
                        cell.videoView.start();
                        cell.isVideoPlaying = true;
                        cell.videoStarted = true;
                        // 重新布局
                        cell.makeConstraint();
                    }
                });
                
                // 必须先将 VideoView 添加到视图树中，才能开始播放
                if (cell.videoView.getParent() == null) {
                    // addView is skipped when the view already has a parent, because adding a
                    // child that already has one throws an IllegalStateException.
                    cell.addView(cell.videoView);
                    Log.d("GrideCell", "startVideoPlayback: VideoView 已添加到视图树");
                }
                
                // The view is made visible and opaque before the path is set; addView appended it
                // last in child order, so the cover and play button are raised again afterwards to
                // keep the button reachable while the media prepares.
                cell.videoView.setZOrderMediaOverlay(true);
                cell.videoView.setVisibility(View.VISIBLE);
                cell.videoView.setAlpha(1.0f);
                if (cell.coverView != null) {
                    cell.coverView.bringToFront();
                }
                if (cell.playPauseView != null) {
                    cell.playPauseView.bringToFront();
                }
                
                // 设置视频源并开始播放
                cell.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the next UI loop pass, after the attach above. VideoView accepts
                        // start() before it is prepared and begins once preparation completes;
                        // onPrepared calls start() again and then flags the cell as playing.
                        cell.videoView.setVideoPath(videoFile.getAbsolutePath());
                        cell.videoView.start();
                    }
                });
                
                videoViewErrorListener(cell);
                
                // Logs info events only; returning false leaves them unhandled so VideoView's own
                // handling still runs.
                cell.videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.d("GrideCell", "startVideoPlayback: 视频信息 what=" + what + " extra=" + extra);
                        return false;
                    }
                });
                
                // Completion returns the cell to idle: the VideoView is released, hidden and
                // detached, all three playback flags are cleared, the button goes back to Play,
                // activeCell is released only if it still points at this cell, and the relayout
                // brings the cover back.
                cell.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("GrideCell", "startVideoPlayback: 视频播放完成");
                        // 播放完成后，停止并重置，允许重新播放
                        cell.videoView.setVisibility(View.GONE);
                        cell.videoView.setZOrderMediaOverlay(false);
                        cell.videoView.setWillNotDraw(true);
                        cell.videoView.stopPlayback();
                        if (cell.videoView.getParent() != null) {
                            cell.removeView(cell.videoView);
                        }
                        cell.isVideoPlaying = false;
                        cell.videoStarted = false;
                        cell.playRequested = false;
                        if (cell.playPauseView != null) {
                            cell.playPauseView.setState(PlayPauseView.State.Play);
                        }
                        if (cell.activity != null && cell.activity.activeCell == cell) {
                            cell.activity.activeCell = null;
                        }
                        cell.makeConstraint();
                    }
                });
                
                // 错误监听：停止并重置
                cell.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("GrideCell", "startVideoPlayback: 视频播放错误, what=" + what + ", extra=" + extra);
                        // Mirrors the completion reset except that the play button state is left
                        // as it is; activeCell is released only when it still belongs to this
                        // cell.
                        cell.videoView.setVisibility(View.GONE);
                        cell.videoView.setZOrderMediaOverlay(false);
                        cell.videoView.setWillNotDraw(true);
                        cell.videoView.stopPlayback();
                        if (cell.videoView.getParent() != null) {
                            cell.removeView(cell.videoView);
                        }
                        cell.isVideoPlaying = false;
                        cell.videoStarted = false;
                        cell.playRequested = false;
                        if (cell.activity != null && cell.activity.activeCell == cell) {
                            cell.activity.activeCell = null;
                        }
                        cell.makeConstraint();
                        // Returning true marks the error as handled, so VideoView neither shows
                        // its own error dialog nor goes on to call the completion listener.
                        return true; // 已处理错误
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions during setup are only logged; flags already changed before the throw,
            // such as playRequested and the activeCell claim, stay as set.
            Log.e("GrideCell", "播放视频失败", e);
        }
    }
    
    /**
     * 设置只记录日志的错误监听（返回true表示错误已处理）
     */
    private static void videoViewErrorListener(GrideCell cell) {
        // Error listener that only logs and reports the error as handled with true.
        cell.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("GrideCell", "startVideoPlayback: 视频播放错误 what=" + what + " extra=" + extra);
                return true;
            }
        });
    }
    
    /**
     * 停止视频播放（外部调用）
     */
    public void stopVideoPlayback() {
        // Stops playback when another cell takes over (called from playVideo). It clears
        // isVideoPlaying but leaves videoStarted and playRequested unchanged and does not touch
        // activity.activeCell, since the caller reassigns that slot itself.
        if (videoView == null) {
            return;
        }
        
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        
        isVideoPlaying = false;
        
        // Release, hide and detach share one try block so that a failure is logged and the
        // play-button reset and relayout below still run.
        try {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            videoView.setZOrderMediaOverlay(false);
            videoView.setWillNotDraw(true);
            if (videoView.getParent() != null) {
                removeView(videoView);
                Log.d("GrideCell", "stopVideoPlayback: VideoView 已从视图树中移除");
            }
        } catch (Exception e) {
            Log.e("GrideCell", "stopVideoPlayback: 清理 VideoView 时出错", e);
        }
        
        if (playPauseView != null) {
            playPauseView.setState(PlayPauseView.State.Play);
        }
        Log.d("GrideCell", "stopVideoPlayback: 视频已停止");
        // With isVideoPlaying false and the VideoView detached, the relayout shows the cover again
        // for a completed model.
        makeConstraint();
    }
    
    /**
     * 应用封面图像并更新历史记录
     */
    public static void saveCoverImage(final GrideCell cell, final Bitmap bitmap, final GrideModel model) {
        // Applies a decoded cover and persists the model; returns at once on a null bitmap or
        // model. The outer thread writes the cover file (CoverImageSaver records it as coverPath for
        // the next start) unless the bitmap was read from that file, then posts to the UI thread,
        // so callers may invoke it from worker threads.
        if (bitmap == null || model == null) return;
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (model.coverPath == null || !new File(model.coverPath).exists()) {
                    new CoverImageSaver(cell, model, bitmap).run();
                }
                cell.post(new Runnable() {
                    @Override
                    public void run() {
                        // 只在cell仍显示同一个model时更新封面
                        if (cell.model == model && cell.coverView != null) {
                            // The bitmap is shown only if the cell is still bound to this exact
                            // model instance, so a late result cannot paint another task's cover.
                            cell.coverView.setImageBitmap(bitmap);
                            cell.coverBitmap = bitmap;
                        }
                        if (cell.activity != null) {
                            // Saving happens even when the cell has been rebound, so the model's
                            // history entry is still written.
                            cell.activity.saveModel(model);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 设置百分比
     */
    public void setPercent(final float percent) {
        // Applies a generation progress fraction, expected between 0 and 1. It stores the value in
        // model.ratioValue, updates the wave fill and, for processing models, switches the hint
        // text at 0.2. The hint offset is recomputed on a posted runnable so coverView has been
        // measured, and the wave animation runs only while a processing model has no local file.
        if (model != null) {
            model.ratioValue = percent;
        }
        if (waveView != null) {
            waveView.setPrecent(percent);
        }
        if (hintView != null && model != null && model.type == 1) {
            // 根据进度更新提示文本
            if (percent < 0.2f) {
                hintView.setText("正在准备生成视频");
            } else {
                hintView.setText("正在生成视频");
            }
        }
        // 动态更新约束
        if (this.hintView != null && this.waveView != null && this.coverView != null) {
            // A copy held by the posted runnable, which reads it after setPercent has returned.
            final float finalPercent = percent;
            post(new Runnable() {
                @Override
                public void run() {
                    int coverHeight = coverView.getHeight();
                    // A zero height means the cover has not been laid out yet; the offset update
                    // is then skipped and the next makeConstraint computes the same offset from
                    // ratioValue.
                    if (coverHeight > 0) {
                        // Example: cover 900 px tall and percent 0.8 give offset 720; at density
                        // 3, 80 dp is 240 px, so maxOffset is 660 and the offset is capped at 660.
                        // A cover shorter than 80 dp makes maxOffset negative.
                        int offset = (int) (coverHeight * finalPercent);
                        // 限制最大偏移，确保文本框不会超出
                        int maxOffset = coverHeight - ConstraintTool.dpToPx(80.0f, getContext());
                        if (offset > maxOffset) offset = maxOffset;
                        
                        ConstraintSet set = new ConstraintSet();
                        set.clone(GrideCell.this);
                        // 提示文本 BOTTOM(4) 对齐波浪视图 BOTTOM(4)
                        set.connect(hintView.getId(), ConstraintSet.BOTTOM, waveView.getId(), ConstraintSet.BOTTOM, offset);
                        set.applyTo(GrideCell.this);
                    }
                }
            });
        }
        // 处理中状态（没有视频文件）时波浪动画运行，其他情况停止
        boolean hasVideoFile = model != null && model.videoFilePath != null && model.videoFilePath.length() > 0;
        // hasVideoFile above checks only for a non-empty path string, not for the file on disk;
        // completed, failed and pending models always stop the animation here.
        if (model != null && model.type == 1 && !hasVideoFile) {
            if (waveView != null && !waveView.animationIsTurnedOn()) {
                waveView.start();
            }
        } else {
            if (waveView != null) {
                waveView.stop();
            }
        }
        Log.d("GrideCell", "setPercent: 进度已更新为 " + percent + ", m_state=" + (model != null ? model.type : "null"));
    }
    
    /**
     * 设置Model，并根据任务状态更新界面
     */
    public void setModel(final GrideModel m) {
        // Binds a model and brings every overlay in line with its state. Cells are reused, so each
        // call first clears what the previous model left: playback, the wave animation, the
        // activeCell claim and the cover when there is no video. It may rewrite the model itself
        // (type, ratioValue, title) for inconsistent or recoverable states and then saves it. m
        // must not be null, since the first log line reads its fields.
        Log.d("GrideCell", "========== setModel 开始 ==========");
        Log.d("GrideCell", "task_id=" + (m.videoPath != null ? m.videoPath : "null"));
        Log.d("GrideCell", "m_state=" + m.type + " (0=pending, 1=processing, 2=completed, 3=failed, 4=network_error)");
        Log.d("GrideCell", "m_progress=" + m.ratioValue);
        Log.d("GrideCell", "m_errMsg=" + (m.title != null ? m.title : "null"));
        Log.d("GrideCell", "m_video_file_name=" + (m.videoFilePath != null ? m.videoFilePath : "null"));
        Log.d("GrideCell", "m_video_url=" + (m.thumbnailPath != null ? m.thumbnailPath : "null"));
        Log.d("GrideCell", "m_cover_url=" + (m.imagePath != null ? m.imagePath : "null"));
        Log.d("GrideCell", "m_cover_image_file_name=" + (m.coverPath != null ? m.coverPath : "null"));
        Log.d("GrideCell", "====================================");
        
        // 保存 task_id 用于后续判断任务是否变化
        String previousTaskId = (this.model != null && this.model.videoPath != null) ? this.model.videoPath : null;
        String previousVideoFilePath = boundVideoFilePath;
        
        // previousTaskId above was read before this assignment; videoPath serves as the task id
        // throughout this class, so cover reuse below compares old and new task ids.
        this.model = m;
        boundVideoFilePath = m.videoFilePath;

        // 检测是否正在下载
        isDownloading = m.isPortrait();
        
        // 正在下载时立即更新进度条（下载进度占0-50%）
        if (progressView != null && m.isPortrait()) {
            // Download progress fills the first half of the circle: portraitRatio 0.6 is shown as
            // 0.3. The AI-label phase fills the second half, mapping landscapeRatio into 0.5 to 1.
            float progress = m.portraitRatio * 0.5f;
            progressView.setProgress(progress);
        }
        
        // 设置标题（显示描述）
        titleView.setText(this.model.getDescriptionText());

        // 设置信息文本（显示生成参数）
        updateInfoText();
        
        // 比较参考图是否相同
        boolean needReloadRefImages = true;
        // Reload is skipped only when both lists are non-null, of equal size and equal element by
        // element. For example [a,b] then [a,b] skips; [a,b] then [a,c] or [a] reloads; a null
        // list on either side always reloads.
        if (refImages != null && m.referenceImagePaths != null) {
            if (refImages.size() == m.referenceImagePaths.size()) {
                needReloadRefImages = false;
                for (int i = 0; i < refImages.size(); i++) {
                    if (!refImages.get(i).equals(m.referenceImagePaths.get(i))) {
                        needReloadRefImages = true;
                        break;
                    }
                }
            }
        }
        
        // 更新参考图布局
        if (needReloadRefImages && this.model != null && this.refImagesContainer != null) {
            // A null task id becomes the empty string, so two models without ids count as the same
            // task in the stale check below.
            String recordId = this.model.videoPath != null ? this.model.videoPath : "";
            
            // 移除旧的参考图
            refImagesContainer.removeAllViews();
            
            // 加载并显示新的参考图
            if (this.model.referenceImagePaths != null && this.model.referenceImagePaths.size() > 0) {
                // Old thumbnails were removed synchronously above, so a recycled cell never shows
                // another task's images while the new ones decode.
                refImagesContainer.setVisibility(View.VISIBLE);
                
                // 在后台线程加载参考图
                final List<String> refImagePaths = new ArrayList<String>(this.model.referenceImagePaths);
                final String finalRecordId = recordId;
                // Decodes the copied path list on a worker thread, then builds the thumbnails on
                // the UI thread. The copy means later changes to the model's list do not affect
                // this load, and the same copy is what ends up in refImages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        for (int i = 0; i < refImagePaths.size(); i++) {
                            String imgPath = refImagePaths.get(i);
                            // A missing or undecodable file leaves a null entry, so the list stays
                            // index-aligned with the paths and that slot still gets an (empty)
                            // ImageView.
                            Bitmap bitmap = null;
                            try {
                                if (imgPath != null && new File(imgPath).exists()) {
                                    // BitmapFactory.decodeFile returns null rather than throwing
                                    // when the data cannot be decoded, so the catch mainly covers
                                    // unexpected failures.
                                    bitmap = BitmapFactory.decodeFile(imgPath);
                                }
                            } catch (Exception e) {
                                Log.e("GrideCell", "加载本地参考图失败: " + imgPath, e);
                            }
                            bitmaps.add(bitmap);
                        }
                        
                        // 在主线程中创建 ImageView
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // 只在cell仍显示同一任务时添加
                                String currentRecordId = (model != null && model.videoPath != null) ? model.videoPath : "";
                                // Drops the result if the cell has been rebound to another task
                                // while decoding.
                                if (!finalRecordId.equals(currentRecordId)) {
                                    return;
                                }
                                // Cleared again because two overlapping loads for the same task
                                // can both reach this point, which would otherwise add the
                                // thumbnails twice.
                                refImagesContainer.removeAllViews();
                                // Each thumbnail is a fixed 60 dp square with center-crop scaling,
                                // matching the 60 dp container height that makeConstraint sets.
                                int imageSize = ConstraintTool.dpToPx(60.0f, getContext());
                                int previousId = ConstraintLayout.LayoutParams.PARENT_ID;
                                for (int i = 0; i < bitmaps.size(); i++) {
                                    ImageView refImageView = new ImageView(getContext());
                                    refImageView.setId(View.generateViewId());
                                    refImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    refImageView.setImageBitmap(bitmaps.get(i));
                                    
                                    // 依次横向排列
                                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(imageSize, imageSize);
                                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                                    // The first thumbnail starts at the container's start edge and
                                    // every following one starts at the previous one's end, giving
                                    // a single left-to-right row with no wrapping.
                                    if (previousId == ConstraintLayout.LayoutParams.PARENT_ID) {
                                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                                    } else {
                                        params.startToEnd = previousId;
                                    }
                                    refImagesContainer.addView(refImageView, params);
                                    previousId = refImageView.getId();
                                }
                                // Recorded only after the views exist, which is what the equality
                                // check at the top of setModel compares against.
                                refImages = refImagePaths;
                            }
                        });
                    }
                }).start();
            } else {
                // 没有参考图，隐藏容器
                refImagesContainer.setVisibility(View.GONE);
            }
        }
        
        // 确保容器状态正确
        if (refImagesContainer != null) {
            // Visibility is set from m whether or not a reload happened, so an unchanged list
            // still ends up visible; makeConstraint applies the same rule.
            if (m.referenceImagePaths != null && m.referenceImagePaths.size() > 0) {
                refImagesContainer.setVisibility(View.VISIBLE);
            } else {
                refImagesContainer.setVisibility(View.GONE);
            }
        }
        
        // 设置保存按钮显示
        if (m.selected) {
            // The save handler uses selected as its "save in progress" flag, so a cell rebound
            // during a save shows the busy state (empty message) for that model.
            saveButton.setMsg("", true);
        } else {
            saveButton.setMsg("保存到相册", false);
        }
        
        // 重置视频播放状态，防止切换cell时状态错乱
        isVideoPlaying = false;
        
        // 重置波浪动画
        waveView.stop();
        
        // 如果这个cell被标记为正在播放，清除标记
        if (activity != null && activity.activeCell == GrideCell.this) {
            // This cell stops its playback just below, so it gives up the activity's single
            // playback slot.
            activity.activeCell = null;
        }
        
        // 隐藏并重置VideoView
        if (videoView != null) {
            try {
                // stopPlayback is called only if playback has begun; hiding and detaching happen
                // in every case.
                if (videoStarted) {
                    videoView.stopPlayback();
                }
                videoView.setVisibility(View.GONE);
                videoView.setZOrderMediaOverlay(false);
                videoView.setWillNotDraw(true);
                
                // 从视图树中移除 VideoView
                if (videoView.getParent() != null) {
                    removeView(videoView);
                    Log.d("GrideCell", "setModel: VideoView 已从视图树中移除");
                }
            } catch (Exception e) {
                Log.e("GrideCell", "setModel: 清理 VideoView 时出错", e);
            }
        }

        // 判断是否有视频文件或视频URL
        boolean hasVideoUrl = false;
        // A completed model counts as having video when it has either a local file or
        // thumbnailPath, which this class uses as the remote video URL; in every other case the
        // cover bitmap is cleared just below.
        if (m.type == 2) {
            if (m.videoFilePath != null && m.videoFilePath.length() > 0) {
                hasVideoUrl = true;
            } else if (m.thumbnailPath != null && m.thumbnailPath.length() > 0) {
                hasVideoUrl = true;
            }
        }
        
        // 如果没有视频，清理封面
        if (!hasVideoUrl && coverView != null) {
            coverView.setImageBitmap(null);
            coverBitmap = null;
        }
            
        // 状态判断和UI更新
        boolean hasLocalVideo = m.videoFilePath != null && m.videoFilePath.length() > 0;
        // Main split. Types other than 3 and 4 with an empty title (title carries the error
        // message) take the normal path; failed, network-error or any model carrying a message go
        // to the error branch further down.
        if (m.type != 3 && m.type != 4 && (m.title == null || m.title.length() <= 0)) {
            // Processing, no local file, but a remote URL already present: the server has
            // finished, so the model is promoted to completed at 100% and saved, and the cover is
            // reloaded unless this task's cover is already shown.
            if (m.type == 1 && m.thumbnailPath != null && m.thumbnailPath.length() > 0 && !hasLocalVideo) {
                // processing 状态但已有视频URL，更新为完成状态
                Log.w("GrideCell", "setModel: 检测到状态不一致，processing状态但已有视频URL，更新为完成状态, task_id=" + (m.videoPath != null ? m.videoPath : "null"));
                m.type = 2;
                m.ratioValue = 1.0f;
                hintView.setText("生成完成");
                boolean needReloadCover = true;
                // The cover is reused only when a bitmap is already shown and the previous and new
                // task ids are both non-null and equal.
                if (coverBitmap != null) {
                    String currentTaskId = m.videoPath;
                    if (previousTaskId != null && currentTaskId != null && previousTaskId.equals(currentTaskId)) {
                        needReloadCover = false;
                    }
                }
                if (needReloadCover) {
                    if (coverView != null) {
                        coverView.setImageBitmap(null);
                        coverBitmap = null;
                    }
                    reloadCover(m);
                }
                // 保存到历史记录
                if (activity != null) {
                    // Posted rather than called directly, so the save runs after setModel has
                    // finished laying out the cell.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            activity.saveModel(m);
                        }
                    });
                }
            } else if (m.type == 1 && !hasLocalVideo) {
                // 处理中状态 (processing)
                if (m.ratioValue < 0.1f || m.ratioValue > 1.0f) {
                    // Out-of-range progress resets to 0.1, e.g. 0.0 or 1.3 become 0.1, so the wave
                    // always shows some fill; 0.1 is also below 0.2, so the hint shows the
                    // preparing text.
                    m.ratioValue = 0.1f;
                }
                waveView.setPrecent(m.ratioValue);
                // Three lines, because the error branches set maxLines to unlimited on this shared
                // hint view and a recycled cell would otherwise keep that.
                hintView.setMaxLines(3);
                if (m.ratioValue < 0.2f) {
                    hintView.setText("正在准备生成视频");
                } else {
                    hintView.setText("正在生成视频");
                }
                if (!waveView.animationIsTurnedOn()) {
                    waveView.start();
                }
                Log.d("GrideCell", "setModel processing: 进度=" + m.ratioValue);
            } else if (m.type == 0 && !hasLocalVideo) {
                // 等待中状态 (pending)
                m.ratioValue = 0.5f;
                // Pending (type 0) has no progress figure, so the wave is set to a fixed half
                // height.
                hintView.setText("正在发送生成指令");
            } else if (m.type == 2) {
                // 完成状态 (completed)
                m.ratioValue = 1.0f;
                // Completed with a local file: the cell shows the play button and cover, unless
                // the model is still in the AI-label phase.
                if (hasLocalVideo) {
                    // In the AI-label phase (isLandscape()) the circle shows landscapeRatio mapped
                    // into the upper half, e.g. 0.4 becomes 0.4 × 0.5 + 0.5 = 0.7, and the wave
                    // and hint are hidden.
                    if (m.isLandscape()) {
                        // 正在处理AI标识，显示圆形进度条（AI标识占50-100%）
                        Log.d("GrideCell", "setModel: 正在处理AI标识，进度=" + m.landscapeRatio);
                        if (progressView != null) {
                            float progress = m.landscapeRatio * 0.5f + 0.5f;
                            progressView.setProgress(progress);
                            progressView.setVisibility(View.VISIBLE);
                            progressView.bringToFront();
                            Log.d("GrideCell", "setModel: 圆形进度条已显示，进度=" + progress);
                        }
                        if (waveView != null) {
                            waveView.setVisibility(View.GONE);
                        }
                        if (hintView != null) {
                            hintView.setVisibility(View.GONE);
                        }
                    } else {
                        if (hintView != null) {
                            hintView.setText("生成完成");
                        }
                    }
                    // Playback was stopped above, so the button must show Play again.
                    if (playPauseView != null) {
                        playPauseView.setState(PlayPauseView.State.Play);
                    }
                    
                    // task_id 相同且视频路径未更新时不重新加载封面
                    boolean needReloadCover;
                    if (coverBitmap != null) {
                        String currentTaskId = m.videoPath;
                        if (previousTaskId != null && currentTaskId != null && previousTaskId.equals(currentTaskId)) {
                            String previousVideoPath = previousVideoFilePath;
                            String currentVideoPath = m.videoFilePath;
                            needReloadCover = previousVideoPath == null || currentVideoPath == null
                                    || !previousVideoPath.equals(currentVideoPath);
                        } else {
                            needReloadCover = true;
                        }
                    } else {
                        needReloadCover = true;
                    }
                    
                    // A local cover file is tried first and decoded on the UI thread; it is
                    // accepted only if the file exists, has non-zero length and decodes to a
                    // bitmap.
                    if (needReloadCover) {
                        // 优先使用本地封面文件
                        boolean coverLoaded = false;
                        if (m.coverPath != null && m.coverPath.length() > 0) {
                            File coverFile = new File(m.coverPath);
                            if (coverFile.exists() && coverFile.length() > 0) {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile(m.coverPath);
                                    if (bitmap != null) {
                                        coverView.setImageBitmap(bitmap);
                                        coverBitmap = bitmap;
                                        coverLoaded = true;
                                        Log.d("GrideCell", "从封面文件加载成功: " + m.coverPath);
                                    }
                                } catch (Exception e) {
                                    Log.e("GrideCell", "从封面文件加载失败: " + m.coverPath, e);
                                }
                            }
                        }
                        
                        // 封面文件不可用时，从视频文件提取第一帧作为封面
                        if (!coverLoaded) {
                            // Falls back to a frame from the video itself. The cover is cleared
                            // first so the previous task's image is not shown while extraction
                            // runs.
                            if (coverView != null) {
                                coverView.setImageBitmap(null);
                                coverBitmap = null;
                            }
                            final String finalVideoPath = m.videoFilePath;
                            // Read after this.model was replaced, so this is the new model's task
                            // id; the posted runnable compares it against the model bound at that
                            // later time.
                            final String finalTaskId = (this.model != null) ? this.model.videoPath : null;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap frame = null;
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(finalVideoPath);
                                        // Time 0 with the default option yields the sync frame
                                        // closest to the start; it may be null if no frame can be
                                        // retrieved.
                                        frame = retriever.getFrameAtTime(0);
                                    } catch (Exception e) {
                                        Log.e("GrideCell", "视频第一帧封面图像提取失败: " + finalVideoPath, e);
                                    } finally {
                                        // release() sits in finally so the retriever is freed even
                                        // when setDataSource throws for a missing or unreadable
                                        // file.
                                        try {
                                            retriever.release();
                                        } catch (Exception e) {
                                            Log.e("GrideCell", "释放 MediaMetadataRetriever 失败", e);
                                        }
                                    }
                                    final Bitmap cover = frame;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 只在cell仍显示同一任务时使用该封面
                                            GrideModel current = model;
                                            // The frame is used only if the cell still shows the
                                            // same task; saveCoverImage then also persists the
                                            // model.
                                            if (cover != null && current != null && finalTaskId != null
                                                    && finalTaskId.equals(current.videoPath)) {
                                                saveCoverImage(GrideCell.this, cover, current);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                } else if (m.thumbnailPath != null && m.thumbnailPath.length() > 0) {
                    // 没有本地视频文件，但有视频URL
                    hintView.setText("生成完成");
                    // Completed with only a remote URL: the download icon offers the file, and the
                    // cover comes through reloadCover (cover file, else cover_url) unless the same
                    // task's cover is already shown.
                    boolean needReloadCover = true;
                    if (coverBitmap != null) {
                        String currentTaskId = m.videoPath;
                        if (previousTaskId != null && currentTaskId != null && previousTaskId.equals(currentTaskId)) {
                            needReloadCover = false;
                        }
                    }
                    if (needReloadCover) {
                        if (coverView != null) {
                            coverView.setImageBitmap(null);
                            coverBitmap = null;
                        }
                        reloadCover(m);
                    }
                } else {
                    // 问题cell：完成状态但没有视频文件和视频URL
                    Log.w("GrideCell", "setModel: ========== 检测到问题cell ==========");
                    Log.w("GrideCell", "setModel: task_id=" + (m.videoPath != null ? m.videoPath : "null"));
                    Log.w("GrideCell", "setModel: m_state=" + m.type + " (应该是2=completed)");
                    Log.w("GrideCell", "setModel: m_video_file_name=" + (m.videoFilePath != null ? m.videoFilePath : "null"));
                    Log.w("GrideCell", "setModel: m_video_url=" + (m.thumbnailPath != null ? m.thumbnailPath : "null"));
                    Log.w("GrideCell", "setModel: m_cover_url=" + (m.imagePath != null ? m.imagePath : "null"));
                    Log.w("GrideCell", "setModel: m_cover_image_file_name=" + (m.coverPath != null ? m.coverPath : "null"));
                    Log.w("GrideCell", "setModel: m_errMsg=" + (m.title != null ? m.title : "null"));
                    Log.w("GrideCell", "setModel: m_progress=" + m.ratioValue);
                    
                    // A task id counts as valid when it is non-empty and does not start with
                    // "error_"; ids with that prefix are treated as having none.
                    boolean hasValidTaskId = (m.videoPath != null && m.videoPath.length() > 0 && !m.videoPath.startsWith("error_"));
                    
                    if (hasValidTaskId) {
                        // 【情况1】有有效的 task_id - 恢复轮询，显示"正在生成视频"
                        Log.w("GrideCell", "setModel: 情况1 - 有有效的task_id，恢复轮询，显示'正在生成视频'");
                        
                        // With a valid id the model goes back to processing at 0.1 and polling
                        // restarts through toolView.resumePolling after the save, so a later
                        // result can still complete the task.
                        m.type = 1; // 恢复 processing 状态
                        m.ratioValue = 0.1f; // 进度条初始为 0.1
                        hintView.setText("正在生成视频");
                        
                        if (waveView != null) {
                            waveView.setVisibility(View.VISIBLE);
                            waveView.setPrecent(0.1f);
                            if (!waveView.animationIsTurnedOn()) {
                                waveView.start();
                            }
                            Log.w("GrideCell", "setModel: 波浪视图已设置为可见，进度=0.1，动画已启动");
                        }
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                            Log.w("GrideCell", "setModel: 提示文本已设置为可见，文本=" + hintView.getText().toString());
                        }
                        
                        // 隐藏播放按钮、下载图标、进度条
                        if (playPauseView != null) {
                            playPauseView.setVisibility(View.GONE);
                        }
                        if (downloadIconView != null) {
                            downloadIconView.setVisibility(View.GONE);
                        }
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        
                        // 保存到历史记录并恢复轮询
                        if (activity != null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.saveModel(m);
                                    AIVideoToolView toolView = activity.toolView;
                                    if (toolView != null) {
                                        toolView.resumePolling(m.videoPath, m);
                                    }
                                }
                            });
                        }
                    } else {
                        // 【情况2】没有有效的 task_id - 显示错误信息，显示"取消生成"按钮
                        Log.w("GrideCell", "setModel: 情况2 - 没有有效的task_id，显示错误信息，显示'取消生成'按钮");
                        
                        m.type = 3; // 失败状态
                        m.ratioValue = 0.5f;
                        // With no usable id the model becomes failed with a message; because title
                        // is now non-empty and type is 3, any later setModel takes the error
                        // branch and keeps it failed.
                        m.title = "视频异常";
                        hintView.setText("视频异常");
                        
                        if (waveView != null) {
                            waveView.setVisibility(View.VISIBLE);
                            waveView.setPrecent(0.5f);
                            Log.w("GrideCell", "setModel: 波浪视图已设置为可见，进度=0.5");
                        }
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                            Log.w("GrideCell", "setModel: 提示文本已设置为可见，文本=" + hintView.getText().toString());
                        }
                        
                        // 隐藏播放按钮、下载图标、进度条
                        if (playPauseView != null) {
                            playPauseView.setVisibility(View.GONE);
                        }
                        if (downloadIconView != null) {
                            downloadIconView.setVisibility(View.GONE);
                        }
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        
                        // 保存到历史记录
                        if (activity != null) {
                            // Only persisted; no polling is resumed because there is no task id to
                            // poll.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.saveModel(m);
                                }
                            });
                        }
                    }
                    Log.w("GrideCell", "setModel: =====================================");
                }
            } else if (m.type == 1) {
                // 处理中状态 (processing)，已有视频文件
                if (m.ratioValue < 0.1f || m.ratioValue > 1.0f) {
                    // Processing while a local file already exists; the same 0.1 clamp as above
                    // applies and the hint switches text at 0.2.
                    m.ratioValue = 0.1f;
                }
                if (waveView != null) {
                    waveView.setPrecent(m.ratioValue);
                    waveView.setVisibility(View.VISIBLE);
                }
                if (hintView != null) {
                    if (m.ratioValue < 0.2f) {
                        hintView.setText("正在准备生成视频");
                    } else {
                        hintView.setText("正在生成视频");
                    }
                    hintView.setVisibility(View.VISIBLE);
                }
                if (waveView != null && !waveView.animationIsTurnedOn()) {
                    waveView.start();
                }
                Log.d("GrideCell", "setModel processing: 进度=" + m.ratioValue + ", 波浪视图可见=" + (waveView != null && waveView.getVisibility() == View.VISIBLE) + ", 提示文本可见=" + (hintView != null && hintView.getVisibility() == View.VISIBLE));
            } else {
                // Reached for pending models that already have a local file and for any type
                // outside 0 to 4; both show the wave at half height.
                m.ratioValue = 0.5f;
                if (m.type == 0) {
                    // 等待中状态 (pending)，已有视频文件
                    if (waveView != null) {
                        waveView.setPrecent(0.5f);
                        waveView.setVisibility(View.VISIBLE);
                        if (!waveView.animationIsTurnedOn()) {
                            waveView.start();
                        }
                    }
                    if (hintView != null) {
                        hintView.setMaxLines(3);
                        hintView.setText("正在发送生成指令");
                        hintView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Unknown types only show their number in the hint and are logged.
                    hintView.setText("未知状态: " + m.type);
                    Log.w("GrideCell", "setModel: 未知状态, task_id=" + (m.videoPath != null ? m.videoPath : "null") + ", m_state=" + m.type);
                }
            }
        } else {
            // 失败（3）、网络错误（4）或有错误信息
            boolean hasValidTaskId = (m.videoPath != null && m.videoPath.length() > 0 && !m.videoPath.startsWith("error_"));
            
            // Only a network error (type 4) with a valid task id is retried. For example type 3
            // with any id, or type 4 with an "error_" id, stays failed; a type 0 to 2 model that
            // merely carries a title lands in the generic error case below.
            if (!hasValidTaskId || m.type != 4) {
                // Failed tasks keep their state: half-height wave with the animation stopped,
                // centered hint with unlimited lines showing the message or a default text.
                if (m.type == 3) {
                    Log.d("GrideCell", "setModel: 任务已失败，保持失败状态, task_id=" + m.videoPath + ", errMsg=" + m.title);
                    m.ratioValue = 0.5f;
                    hintView.setGravity(Gravity.CENTER);
                    hintView.setMaxLines(Integer.MAX_VALUE);
                    if (m.title != null && m.title.length() > 0) {
                        hintView.setText(m.title);
                    } else {
                        hintView.setText("生成失败");
                    }
                    if (waveView != null) {
                        waveView.setPrecent(0.5f);
                        waveView.stop();
                    }
                } else {
                    m.ratioValue = 0.5f;
                    if (waveView != null) {
                        waveView.setPrecent(0.5f);
                    }
                    // 异常状态不显示封面图像
                    if (coverView != null) {
                        // Generic error case: the cover bitmap is cleared so no stale image shows
                        // behind the error text.
                        coverView.setImageBitmap(null);
                        coverBitmap = null;
                    }
                    hintView.setGravity(Gravity.CENTER);
                    hintView.setMaxLines(Integer.MAX_VALUE);
                    // 优先显示errMsg
                    if (m.title != null && m.title.length() > 0) {
                        hintView.setText(m.title);
                    } else {
                        hintView.setText("生成失败");
                    }
                }
            } else {
                // 网络错误但有有效的 task_id，恢复到 processing 状态并重新开启轮询
                Log.w("GrideCell", "setModel: 检测到网络错误状态但有有效的task_id，自动恢复轮询, task_id=" + m.videoPath + ", m_state=" + m.type);
                // The model is reset to processing at 0.1 and its title is cleared, so the next
                // setModel takes the normal processing path instead of coming back here.
                m.type = 1; // 改为processing状态
                m.ratioValue = 0.1f; // 重置进度
                m.title = null; // 清除错误信息
                hintView.setText("正在生成视频");
                
                if (waveView != null) {
                    waveView.setVisibility(View.VISIBLE);
                    waveView.setPrecent(0.1f);
                    if (!waveView.animationIsTurnedOn()) {
                        waveView.start();
                    }
                }
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                }
                
                // 隐藏播放按钮、下载图标、进度条
                if (playPauseView != null) {
                    playPauseView.setVisibility(View.GONE);
                }
                if (downloadIconView != null) {
                    downloadIconView.setVisibility(View.GONE);
                }
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                
                // 保存到历史记录并重新开启轮询
                if (activity != null) {
                    // Save and resume are posted together so polling starts with the
                    // already-updated model.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            activity.saveModel(m);
                            AIVideoToolView toolView = activity.toolView;
                            if (toolView != null) {
                                toolView.resumePolling(m.videoPath, m);
                            }
                        }
                    });
                }
            }
        }
        
        // 根据新的状态重新布局
        makeConstraint();
    }
    
    /**
     * 清除封面并在后台重新加载
     */
    public final void reloadCover(final GrideModel model) {
        // Clears the cover at once and decodes model.coverPath on a worker thread. The result goes
        // through saveCoverImage only if the model's task id still equals the one captured before
        // the thread started, and saveCoverImage then also checks that the cell is still bound to
        // that model. Without a cover file, RemoteCoverLoader on the same thread downloads cover_url
        // (imagePath), else takes the first frame of video_url (thumbnailPath), and its CoverApplier
        // applies and saves it.
        if (coverView != null) {
            coverView.setImageBitmap(null);
            coverBitmap = null;
        }
        // Captured before the thread starts so a model whose task id changes meanwhile does not
        // get an old cover.
        final String taskId = model.videoPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String coverPath = model.coverPath;
                if (coverPath != null && coverPath.length() > 0) {
                    try {
                        bitmap = BitmapFactory.decodeFile(coverPath);
                    } catch (Exception e) {
                        Log.e("GrideCell", "从封面文件加载失败: " + coverPath, e);
                    }
                }
                if (bitmap != null && taskId != null && taskId.equals(model.videoPath)) {
                    saveCoverImage(GrideCell.this, bitmap, model);
                } else if (bitmap == null) {
                    new RemoteCoverLoader(GrideCell.this, model, taskId).run();
                }
            }
        }).start();
    }
    
    /**
     * Creates every child view once and wires their handlers; handlers read the model field at
     * event time, so they always act on whichever model is bound when tapped. The makeConstraint
     * call near the end returns at once because no model is bound yet; the pre-draw listener and
     * setModel do the real layout.
     */
    public GrideCell(AIVideoActivity act) {
        super(act);
        this.activity = act;
        
        // 标题
        titleView = new TextView(act);
        titleView.setId(View.generateViewId());
        titleView.setTextColor(Color.LTGRAY);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);
        // Long-pressing the title offers a one-item "copy" popover, only when the model has a
        // description. The popover is stored in activity.popoverView and added to the activity
        // root; its content is added 100 ms later, and any release on it copies the description
        // and closes it.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (model != null && model.description != null && model.description.length() > 0) {
                    // 显示弹出菜单（复制功能）
                    Point location = new Point();
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);
                    // Screen coordinates of the title's centre; the arrow point below is moved up
                    // by half the height to the title's top edge, with the arrow pointing down.
                    location.x = loc[0] + v.getWidth() / 2;
                    location.y = loc[1] + v.getHeight() / 2;
                    final String description = model.description;
                    
                    activity.popoverView = new PopoverView(v.getContext());
                    activity.popoverView.setId(View.generateViewId());
                    activity.popoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
                    activity.popoverView.setArrowPoint(new Point(location.x, location.y - v.getHeight() / 2));
                    final TextView copyView = new TextView(v.getContext());
                    copyView.setText("复制");
                    copyView.setTextColor(Color.DKGRAY);
                    copyView.setTextSize(14);
                    copyView.setGravity(Gravity.CENTER);
                    copyView.getPaint().setFakeBoldText(true);
                    // Popover width is the measured text plus 15 dp on each side; e.g. at density
                    // 3 with text 56 px wide it is 45 + 56 + 45 = 146 px, and the height is a
                    // fixed 30 dp.
                    float textWidth = copyView.getPaint().measureText(copyView.getText().toString());
                    int contentWidth = (int) (ConstraintTool.dpToPx(15.0f, v.getContext()) + textWidth
                            + ConstraintTool.dpToPx(15.0f, v.getContext()));
                    activity.popoverView.setContentSize(new Size(contentWidth, ConstraintTool.dpToPx(30.0f, v.getContext())));
                    activity.contentLayout.addView(activity.popoverView);
                    activity.popoverShown = true;
                    activity.makeConstraint();
                    // Kept transparent until the delayed content is added, so the empty frame is
                    // not visible after activity.makeConstraint positions it.
                    activity.popoverView.setAlpha(0.0f);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showPopoverContent(copyView);
                        }
                    }, 100L);
                    // Returning true consumes every touch on the popover; only ACTION_UP copies
                    // and dismisses.
                    activity.popoverView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // 复制描述到剪贴板
                                ClipboardManager clipboard = (ClipboardManager) view.getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clipboard != null) {
                                    clipboard.setPrimaryClip(ClipData.newPlainText("description", description));
                                }
                                dismissPopover(view);
                            }
                            return true;
                        }
                    });
                }
                // Returning true consumes the long press, so no click is dispatched afterwards,
                // even when no popover was shown.
                return true;
            }
        });
        
        // 参数信息显示
        infoView = new TextView(act);
        infoView.setId(View.generateViewId());
        infoView.setTextColor(Color.LTGRAY);
        infoView.setTextSize(12);
        infoView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        infoView.getPaint().setFakeBoldText(false);
        addView(infoView);
        
        // 参考图容器
        refImagesContainer = new ConstraintLayout(act);
        refImagesContainer.setId(View.generateViewId());
        addView(refImagesContainer);
        
        // 封面图像
        coverView = new RadiusImageView(act);
        coverView.setId(View.generateViewId());
        // 封面保持原本的比例，不拉伸
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setPadding(0, 0, 0, 0);
        coverView.setVisibility(View.VISIBLE);
        coverView.setAlpha(1.0f);
        // 封面可点击（播放视频）
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cover starts playback only for a completed model with a local file
                // and only while the button shows Play; it never stops playback, which is left to
                // the button.
                if (model != null && model.type == 2 && model.videoFilePath != null && model.videoFilePath.length() > 0) {
                    if (playPauseView != null && playPauseView.getState() == PlayPauseView.State.Play) {
                        // 播放视频
                        playVideo(GrideCell.this);
                        // 更新播放按钮状态
                        if (playPauseView != null) {
                            playPauseView.setState(PlayPauseView.State.Pause);
                        }
                    }
                }
            }
        });
        addView(coverView);
        
        // 视频播放视图（默认隐藏，点击播放时才添加到视图树）
        videoView = new VideoView(act);
        // Never added here; playVideo and makeConstraint attach it only while playing, so idle
        // cells hold no video surface in their layout.
        videoView.setId(View.generateViewId());
        videoView.setVisibility(View.GONE);
        videoView.setZOrderMediaOverlay(false);
        videoView.setZOrderOnTop(false);
        videoView.setKeepScreenOn(false);
        // Marked as not drawing and without overlay z-order while idle; the playing paths reverse
        // both settings.
        videoView.setWillNotDraw(true);
        
        // 播放/暂停按钮（默认显示播放状态）
        playPauseView = new PlayPauseView(act);
        playPauseView.setId(View.generateViewId());
        playPauseView.setShowCircle(true);
        playPauseView.setState(PlayPauseView.State.Play);
        // Hidden until makeConstraint finds a completed model with a local file.
        playPauseView.setVisibility(View.GONE);
        addView(playPauseView);

        // 下载图标
        downloadIconView = new ImageView(act);
        downloadIconView.setId(View.generateViewId());
        try {
            // Looks up a setImageId(int) method by reflection; if the lookup or call throws, the
            // icon is loaded asynchronously through AllSmallTool instead.
            final Method method = ImageView.class.getMethod("setImageId", int.class);
            method.invoke(downloadIconView, R.mipmap.download);
        } catch (Exception e) {
            AllSmallTool.asyncSetImageBitmap(act.getResources(), R.mipmap.download, downloadIconView);
        }
        downloadIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        downloadIconView.setVisibility(View.GONE);
        // 点击下载图标，开始下载
        downloadIconView.setOnClickListener(new View.OnClickListener() {
            // Downloads the remote video (thumbnailPath) into the AI video folder as
            // video_<taskId>.mp4. It returns early without a URL, while a download is flagged, or
            // without a task id. Callbacks are posted to the UI thread and write to the model
            // captured at tap time, so a rebound cell still updates the right model but relayouts
            // only while it still shows that task.
            @Override
            public void onClick(View v) {
                // 检查是否有视频URL
                if (model == null) return;
                String videoUrl = model.thumbnailPath;
                if (videoUrl == null || videoUrl.length() == 0) return;

                // 正在下载时不处理
                if (isDownloading) return;
                if (model != null && model.isPortrait()) return;
                
                if (model == null) return;
                String firstUrl = model.thumbnailPath;
                if (firstUrl == null || firstUrl.length() == 0) return;
                
                String taskId = null;
                if (model != null) {
                    taskId = model.videoPath;
                }
                // The task id names the output file and keys the download manager, so an empty id
                // cannot start a download.
                if (taskId == null || taskId.isEmpty()) {
                    Log.w("GrideCell", "无法开始下载：task_id为空");
                    return;
                }
                
                // 禁止重复下载
                if (isDownloading || (model != null && model.isPortrait()
                        && VideoDownloadManager.getInstance(activity).tasks.containsKey(taskId))) {
                    Log.d("GrideCell", "已经在下载中，跳过: " + taskId);
                    return;
                }
                
                // 开始下载
                final GrideModel downloadModel = model;
                final String finalTaskId = taskId;
                // Flags are set before the manager call, so a second tap while this one is
                // starting hits the early returns above.
                isDownloading = true;
                downloadModel.portraitRatio = 0f; // 初始进度为0
                
                try {
                    File videoDir = VideoHistoryManager.getAiVideoDir(activity);
                    // Example: task id "abc" gives video_abc.mp4 inside the directory from
                    // VideoHistoryManager.getAiVideoDir.
                    String fileName = "video_" + taskId + ".mp4";
                    File videoFile = new File(videoDir, fileName);

                    // The target path is stored and saved before the transfer starts, so the
                    // history entry already names the destination file.
                    model.url = videoFile.getAbsolutePath();
                    
                    // 保存到历史记录
                    activity.saveModel(model);

                    // 重新布局以显示进度条
                    makeConstraint();

                    VideoDownloadManager.getInstance(activity).download(taskId, model.thumbnailPath, videoFile, new CellDownloadCallback(GrideCell.this, downloadModel, finalTaskId));
                } catch (Exception e) {
                    // Synchronous failures (directory lookup, save, or the download call itself)
                    // undo the flag and mark the model failed the same way as the async failure
                    // path.
                    isDownloading = false;
                    if (model != null) {
                        model.portraitRatio = -1f; // 标记下载失败
                    }
                    Log.e("GrideCell", "下载视频失败", e);
                    makeConstraint();
                }
            }
        });
        addView(downloadIconView);

        // 圆形进度条（显示在视图中央）
        progressView = new CircleProgressView(act);
        progressView.setId(View.generateViewId());
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);
        addView(progressView);

        // 设置播放按钮点击事件
        playPauseView.setOnClickListener(new View.OnClickListener() {
            // Toggles playback. The Pause state does a full stop rather than a pause: the player
            // is released and the VideoView detached, so the next tap restarts from the beginning
            // through playVideo.
            @Override
            public void onClick(View v) {
                // Only local files can be played; the button is shown only when one exists, but
                // the check also covers a model that lost its path.
                if (model == null || model.videoFilePath == null || model.videoFilePath.length() == 0) {
                    return;
                }
                
                if (playPauseView.getState() == PlayPauseView.State.Play) {
                    // 播放状态，开始播放
                    playVideo(GrideCell.this);
                    playPauseView.setState(PlayPauseView.State.Pause);
                } else if (playPauseView.getState() == PlayPauseView.State.Pause) {
                    // 暂停状态，停止播放
                    if (videoView != null) {
                        try {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            }
                            isVideoPlaying = false;
                            // 停止播放并清理 VideoView
                            videoView.stopPlayback();
                            // Hidden, z-order reset and detached, matching the other stop paths so
                            // makeConstraint's idle branch finds a consistent state.
                            videoView.setVisibility(View.GONE);
                            videoView.setZOrderMediaOverlay(false);
                            videoView.setWillNotDraw(true);
                            
                            // 从视图树中移除 VideoView
                            if (videoView.getParent() != null) {
                                removeView(videoView);
                                Log.d("GrideCell", "pauseVideoPlayback: VideoView 已从视图树中移除");
                            }
                        } catch (Exception e) {
                            Log.e("GrideCell", "pauseVideoPlayback: 清理 VideoView 时出错", e);
                            isVideoPlaying = false;
                        }
                        
                        if (activity != null) {
                            // Cleared unconditionally here, unlike completion and error, which
                            // clear it only when it points at this cell.
                            activity.activeCell = null;
                        }
                        Log.d("GrideCell", "pauseVideoPlayback: 视频已暂停");
                        makeConstraint();
                    }
                    playPauseView.setState(PlayPauseView.State.Play);
                }
            }
        });
        
        // 波浪动画视图（显示在封面视图范围内）
        waveView = new WaveAnimationView(act);
        waveView.setId(View.generateViewId());
        // Colours set on the wave view at construction; the fill level starts at 1.0 until
        // setModel or makeConstraint sets the real progress.
        waveView.setWaveColor1(Color.RED);
        waveView.setBorderColor(Color.GREEN);
        waveView.setTextColor(Color.BLUE);
        waveView.setShape(WaveAnimationView.ShowShape.RECT);
        waveView.setTextSize(ConstraintTool.dpToPx(40.0f, act));
        waveView.setPrecent(1.0f);
        addView(waveView);
        
        // 提示文本
        hintView = new TextView(act);
        hintView.setId(View.generateViewId());
        hintView.setTextColor(Color.LTGRAY);
        hintView.setTextSize(14);
        hintView.setGravity(Gravity.CENTER);
        hintView.getPaint().setFakeBoldText(false);
        hintView.setText("正在生成");
        // Multi-line with a three-line cap and an end ellipsis; error states raise the cap to
        // unlimited and other states set it back to 3.
        hintView.setSingleLine(false);
        hintView.setMaxLines(3);
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        addView(hintView);
        
        // 底部按钮
        cancelButton = new RoundBackgroundAnimationTextView(act);
        cancelButton.setId(View.generateViewId());
        // Cancel is created once with a fixed text; makeConstraint measures this text to size the
        // button.
        cancelButton.setMsg("取消生成", false, true);
        cancelButton.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        cancelButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        cancelButton.mBackgroundView.setmBorderColor(0xff222222);
        cancelButton.mBackgroundView.setBackgroundColor(0xff222222);
        cancelButton.setRoundR(ConstraintTool.dpToPx(3, act));
        addView(cancelButton);
        // 取消按钮：失败或网络错误时，从数据源和历史记录中删除model
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null) {
                    return;
                }
                
                // Deletion happens only for failed (3) or network-error (4) models; makeConstraint
                // also shows this button only in those states while progress is below 1.
                boolean isFailedOrError = (model.type == 3 || model.type == 4);
                
                if (isFailedOrError) {
                    // 从 adapter 的 models 中删除
                    int position = activity.adapter.models.indexOf(model);
                    if (position >= 0) {
                        // Removal is by position in the adapter list. The range notification then
                        // covers every item after it, e.g. with 10 items and index 3 removed, 9
                        // remain and items 3 to 8 (count 6) are refreshed.
                        activity.adapter.models.remove(position);
                        activity.adapter.notifyItemRemoved(position);
                        activity.adapter.notifyItemRangeChanged(position, activity.adapter.models.size() - position);
                    }
                    
                    VideoHistoryManager historyManager = activity.historyManager;
                    if (historyManager != null) {
                        historyManager.removeRecord(model);
                    }
                }
            }
        });
        
        regenerateButton = new RoundBackgroundAnimationTextView(act);
        regenerateButton.setId(View.generateViewId());
        regenerateButton.setMsg("重新生成", false, true);
        regenerateButton.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        regenerateButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        regenerateButton.mBackgroundView.setmBorderColor(0xff222222);
        regenerateButton.mBackgroundView.setBackgroundColor(0xff222222);
        regenerateButton.setRoundR(ConstraintTool.dpToPx(3, act));
        addView(regenerateButton);
        // 重新生成按钮：把当前cell的参数填回 TextImage2VideoToolView，并显示工具视图
        regenerateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refills the generator form from this cell's parameters and opens the tool view.
                // The model is captured once so the background image load below uses the same one
                // even if the cell is rebound.
                final GrideModel current = model;
                if (current == null || activity == null) {
                    return;
                }
                AIVideoToolView toolView = activity.toolView;
                if (toolView == null) {
                    return;
                }
                final TextImage2VideoToolView textToVideoView = toolView.textToVideoView;
                if (textToVideoView == null) {
                    return;
                }
                // 描述
                String description = current.description;
                if (description != null) {
                    PromptBannerView promptBannerView = textToVideoView.promptBanner;
                    if (promptBannerView != null) {
                        promptBannerView.promptInput.setText(description);
                    }
                }
                // 算法
                String algorithm = current.message;
                if (algorithm != null && textToVideoView.algorithmBanner != null) {
                    int index;
                    // Algorithm names map to fixed indices ("V3.1" 0, "S2" 1, "M2A" 2, "M2" 3,
                    // anything else 0); they must match the order in which algorithmView lists its
                    // algorithms.
                    if ("V3.1".equals(algorithm)) {
                        index = 0;
                    } else if ("S2".equals(current.message)) {
                        index = 1;
                    } else if ("M2A".equals(current.message)) {
                        index = 2;
                    } else if ("M2".equals(current.message)) {
                        index = 3;
                    } else {
                        index = 0;
                    }
                    textToVideoView.algorithmBanner.setSelectedAlgorithm(index);
                }
                // 方向
                if (current.status != null && textToVideoView.orientationBanner != null
                        && textToVideoView.algorithmBanner.isV31OrS2()) {
                    // status "landscape" selects index 1 and any other value selects 0.
                    int orientation = "landscape".equals(current.status) ? 1 : 0;
                    textToVideoView.orientationBanner.setSelectedOrientation(orientation);
                }
                // 时长
                if (current.prompt != null && textToVideoView.durationBanner != null
                        && textToVideoView.algorithmBanner.isS2OrM2A()) {
                    // The duration choice reads the algorithm selected just above, so it depends
                    // on setSelectedAlgorithm having run first.
                    String selectedAlgorithm = textToVideoView.algorithmBanner.getSelectedAlgorithm();
                    if ("S2".equals(selectedAlgorithm)) {
                        // For S2 a prompt of "15" selects index 1 and anything else 0; for M2A the
                        // same is done with "10". Other algorithms leave the duration view
                        // unchanged.
                        int duration = "15".equals(current.prompt) ? 1 : 0;
                        textToVideoView.durationBanner.setSelectedDuration(duration);
                    } else if ("M2A".equals(selectedAlgorithm)) {
                        int duration = "10".equals(current.prompt) ? 1 : 0;
                        textToVideoView.durationBanner.setSelectedDuration(duration);
                    }
                }
                // 参考图
                List<String> refPaths = current.referenceImagePaths;
                AddImageBannerView addImageBannerView;
                if (refPaths != null && refPaths.size() > 0 && (addImageBannerView = textToVideoView.addImageBanner) != null) {
                    // Both slots are cleared first so the previous form images do not linger while
                    // the new ones decode.
                    addImageBannerView.setBitmap1(null);
                    textToVideoView.addImageBanner.setBitmap2(null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> paths = current.referenceImagePaths;
                            // Only the first two reference paths are loaded, matching the banner's
                            // two slots; a missing file gives a null bitmap, which leaves that
                            // slot empty.
                            final Bitmap first = paths.size() > 0 ? BitmapFactory.decodeFile(paths.get(0)) : null;
                            final Bitmap second = paths.size() > 1 ? BitmapFactory.decodeFile(paths.get(1)) : null;
                            // Banner updates go to the UI thread and re-read addImageBannerView in
                            // case it was replaced meanwhile.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AddImageBannerView bannerView = textToVideoView.addImageBanner;
                                    if (bannerView != null) {
                                        bannerView.setBitmap1(first);
                                        bannerView.setBitmap2(second);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    AddImageBannerView bannerView = textToVideoView.addImageBanner;
                    if (bannerView != null) {
                        bannerView.setBitmap1(null);
                        textToVideoView.addImageBanner.setBitmap2(null);
                    }
                }
                // 显示工具视图
                if (activity.toolView.getHiddenToolView()) {
                    // Showing the tool view is the last step, after all fields have been filled.
                    activity.toolView.setHiddenToolView(false);
                }
            }
        });
        
        saveButton = new RoundBackgroundAnimationTextView(act);
        saveButton.setId(View.generateViewId());
        saveButton.setMsg("保存到相册", false, true);
        saveButton.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        saveButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        saveButton.mBackgroundView.setmBorderColor(0xff222222);
        saveButton.mBackgroundView.setBackgroundColor(0xff222222);
        saveButton.setRoundR(ConstraintTool.dpToPx(3, act));
        addView(saveButton);
        // 保存按钮：将视频文件保存到相册
        saveButton.setOnClickListener(new View.OnClickListener() {
            // Requests storage write permission with request code 200, then copies the local video
            // into the gallery on a worker thread. The model read inside the callbacks is the one
            // bound at that time, not necessarily the one shown when the button was tapped.
            @Override
            public void onClick(View v) {
                // 检查权限并保存视频
                activity.requestPermission(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200,
                        new AppPermissCompatActivity.OnRequestPermissionsResultListener() {
                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                boolean granted = false;
                                for (int i = 0; i < permissions.length; i++) {
                                    // The result arrays are index-aligned, so the permission at
                                    // index i was granted exactly when grantResults[i] equals
                                    // PERMISSION_GRANTED.
                                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                        // 正在保存
                                        if (model.selected) {
                                            // selected doubles as the "save running" flag; a
                                            // second tap while a save runs does nothing.
                                            return;
                                        }
                                        final String saveVideoPath = model.videoFilePath;
                                        if (saveVideoPath == null || saveVideoPath.length() == 0) {
                                            return;
                                        }
                                        
                                        model.selected = true;
                                        saveButton.setMsg("", true);

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlbumNotifyHelper.videoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(
                                                        activity, new File(saveVideoPath));
                                                // Cleared on the worker thread after the gallery
                                                // call returns, before the UI shows the saved
                                                // message.
                                                model.selected = false;
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Shows the saved message, then restores the normal
                                                        // label 3000 ms later.
                                                        saveButton.setMsg("已保存", false);
                                                        // 3秒后恢复按钮文本
                                                        AllSmallTool.postOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                saveButton.setMsg("保存到相册", false);
                                                            }
                                                        }, 3000L);
                                                    }
                                                }, 0L);
                                            }
                                        }).start();
                                        // Marks success so the denial dialog below is skipped, and
                                        // stops scanning the other results.
                                        granted = true;
                                        break;
                                    }
                                }
                                
                                // Denial shows a 240 × 160 dp dialog with only a confirm button,
                                // which dismisses it.
                                if (!granted) {
                                    // 权限未被授予
                                    ExportAnmateDialog dialog = new ExportAnmateDialog(activity);
                                    dialog.titleView.setText(
                                            "无相册访问权限、无法保存视频、请在系统设置里面设置Flow Photo的相应权限、或者重装Flow Photo软件");
                                    dialog.titleView.setGravity(Gravity.CENTER);
                                    dialog.confirmButton.setText("我知道了");
                                    dialog.setIsHiddenCancel(true);

                                    final Dialog builder = CustomDialog.showDialog(
                                            activity, dialog,
                                            ConstraintTool.dpToPx(240, activity),
                                            ConstraintTool.dpToPx(160, activity));
                                    dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss();
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        
        deleteButton = new RoundBackgroundAnimationTextView(act);
        deleteButton.setId(View.generateViewId());
        deleteButton.setMsg("删除视频", false, true);
        deleteButton.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        deleteButton.mAnimationTextView.mMsgTextView.setTextSize(12);
        deleteButton.mBackgroundView.setmBorderColor(0xff222222);
        deleteButton.mBackgroundView.setBackgroundColor(0xff222222);
        deleteButton.setRoundR(ConstraintTool.dpToPx(3, act));
        addView(deleteButton);
        
        // 删除视频按钮：抬起时弹出"删除"菜单，让用户再次确认
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Deletion needs a second confirmation: releasing the button opens a "delete"
                // popover, and releasing on that popover removes the model. Returning true below
                // consumes every touch, so the button gets no click events.
                if (event.getAction() == MotionEvent.ACTION_UP && model != null) {
                    Point location = new Point();
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);
                    location.x = loc[0] + v.getWidth() / 2;
                    location.y = loc[1] + v.getHeight() / 2;
                    // Captured at tap time so the model that was shown when the menu opened is the
                    // one deleted, even if the cell is rebound before confirmation.
                    final GrideModel deleteModel = model;
                    
                    activity.popoverView = new PopoverView(v.getContext());
                    activity.popoverView.setId(View.generateViewId());
                    // 按钮在屏幕上半部分时箭头朝上，否则朝下
                    if (location.y < ConstraintTool.getWindowHeight(v.getContext()) / 2) {
                        // The arrow points up when the button's centre is in the top half of the
                        // window, anchored at its bottom edge; e.g. window height 2400 and centre
                        // y 900 gives Up, centre y 1500 gives Down at its top edge.
                        activity.popoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Up);
                        activity.popoverView.setArrowPoint(new Point(location.x, location.y + v.getHeight() / 2));
                    } else {
                        activity.popoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
                        activity.popoverView.setArrowPoint(new Point(location.x, location.y - v.getHeight() / 2));
                    }
                    final TextView deleteView = new TextView(v.getContext());
                    deleteView.setText("删除");
                    deleteView.setTextColor(Color.RED);
                    deleteView.setTextSize(14);
                    deleteView.setGravity(Gravity.CENTER);
                    deleteView.getPaint().setFakeBoldText(true);
                    float textWidth = deleteView.getPaint().measureText(deleteView.getText().toString());
                    int contentWidth = (int) (ConstraintTool.dpToPx(15.0f, v.getContext()) + textWidth
                            + ConstraintTool.dpToPx(15.0f, v.getContext()));
                    // Same sizing as the copy popover: text width plus 15 dp on each side, 30 dp
                    // high.
                    int contentHeight = ConstraintTool.dpToPx(30.0f, v.getContext());
                    activity.popoverView.setContentSize(new Size(contentWidth, contentHeight));
                    activity.contentLayout.addView(activity.popoverView);
                    activity.popoverShown = true;
                    activity.makeConstraint();
                    activity.popoverView.setAlpha(0.0f);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showPopoverContent(deleteView);
                        }
                    }, 100L);
                    activity.popoverView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent touchEvent) {
                            if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
                                // 从数据源和历史记录中删除
                                int position = activity.adapter.models.indexOf(deleteModel);
                                // Same position-based removal and range refresh as the cancel
                                // button; indexOf finds nothing if the model was already removed,
                                // in which case only the history deletion runs.
                                if (position >= 0) {
                                    activity.adapter.models.remove(position);
                                    activity.adapter.notifyItemRemoved(position);
                                    activity.adapter.notifyItemRangeChanged(position, activity.adapter.models.size() - position);
                                }
                                if (activity.historyManager != null) {
                                    activity.historyManager.removeRecord(deleteModel);
                                }
                                dismissPopover(view);
                            }
                            return true;
                        }
                    });
                }
                return true;
            }
        });

        // 设置约束
        makeConstraint();
        
        // 监听尺寸变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            // Runs before every frame; makeConstraint is called only when the size differs from
            // the last one seen, e.g. the first frame after layout goes from 0 × 0 to the real
            // size and gets a full relayout with the real width.
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // 只有尺寸变化时才重新布局
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        };
        // Registered last so the listener's first run sees the fields set above.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }
    
    /**
     * 把菜单内容放入弹出视图并显示
     */
    private void showPopoverContent(TextView contentView) {
        // Runs 100 ms after a popover was created; it adds the menu text to whichever popover the
        // activity currently holds and makes it opaque, and does nothing if that field is null.
        PopoverView popoverView = activity.popoverView;
        if (popoverView != null) {
            popoverView.setContentView(contentView);
            popoverView.setAlpha(1.0f);
        }
    }
    
    /**
     * 关闭弹出视图
     */
    private void dismissPopover(View popover) {
        // Removes the given popover from the activity root and clears the showing flag.
        activity.contentLayout.removeView(popover);
        activity.popoverShown = false;
    }
    
    /**
     * 更新参数信息显示
     */
    public final void updateInfoText() {
        // Builds the one-line parameter summary from the model, joining only the parts that are
        // present with " | ". For example message "S2", status "landscape", prompt "10" and two
        // references give "算法：S2 | 方向：横屏 | 时长：默认 | 参考图：2张"; with nothing present the view is
        // hidden.
        if (model == null || infoView == null) return;
        
        StringBuilder infoText = new StringBuilder();
        
        // 显示算法
        if (model.message != null && model.message.length() > 0) {
            infoText.append("算法：").append(model.message);
        }
        
        // 显示方向（portrait=竖屏，其他=横屏）
        if (model.status != null && model.status.length() > 0) {
            if (infoText.length() > 0) {
                infoText.append(" | ");
            }
            // Only the exact value "portrait" shows as portrait; any other non-empty status shows
            // as landscape.
            String orientation = model.status.equals("portrait") ? "竖屏" : "横屏";
            infoText.append("方向：").append(orientation);
        }
        
        // 显示时长（15=15秒，其他=默认）
        if (model.prompt != null && model.prompt.length() > 0) {
            if (infoText.length() > 0) {
                infoText.append(" | ");
            }
            // Only "15" is shown as a number of seconds; every other non-empty duration, including
            // "10", shows as default.
            String duration = model.prompt.equals("15") ? "15秒" : "默认";
            infoText.append("时长：").append(duration);
        }

        // 显示参考图数量
        if (model.referenceImagePaths != null && model.referenceImagePaths.size() > 0) {
            if (infoText.length() > 0) {
                infoText.append(" | ");
            }
            infoText.append("参考图：").append(model.referenceImagePaths.size()).append("张");
        }
        
        if (infoText.length() > 0) {
            infoView.setText(infoText.toString());
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置约束布局，并根据状态更新视图可见性
     */
    public final void makeConstraint() {
        // Rebuilds every constraint from scratch, then sets visibility and z-order of all overlays
        // from the model and playback state. It runs after nearly every change (binding, play
        // start or stop, download progress, size change), so it must not rely on constraints or
        // visibilities left by an earlier run. It can write model.ratioValue for failed states and
        // returns at once without a model.
        if (model == null) {
            return;
        }
        
        ConstraintSet constraintSet = new ConstraintSet();
        Context c = getContext();
        // Zero before the first layout; title height, cover size and button spacing are all
        // derived from it, so the first pass with width 0 is corrected by the pre-draw listener
        // once the real width is known.
        int cellWidth = getWidth();
        // Title height comes from the model for this width, presumably so the full description
        // fits; the value is passed for the title view.
        int titleHeight = model.getTextHeight(cellWidth, c);
        
        // 标题（顶部）
        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(titleView.getId(), titleHeight);
        
        // 参数信息显示（标题下方）
        int infoHeight = ConstraintTool.dpToPx(20.0f, c);
        // The info row keeps a fixed 20 dp slot even when updateInfoText has hidden the view.
        constraintSet.connect(infoView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(infoView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(infoView.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(infoView.getId(), infoHeight);
        
        // 参考图容器（信息下方）
        boolean hasRefImages = model.referenceImagePaths != null && model.referenceImagePaths.size() > 0;
        // Without references the container is hidden and its height value is 0, so the cover sits
        // directly under the info row; with references it is 60 dp, the thumbnail size used in
        // setModel.
        if (hasRefImages) {
            refImagesContainer.setVisibility(View.VISIBLE);
            int refImageHeight = ConstraintTool.dpToPx(60.0f, c);
            constraintSet.constrainHeight(refImagesContainer.getId(), refImageHeight);
        } else {
            // 没有参考图时，隐藏容器并设置高度为0
            refImagesContainer.setVisibility(View.GONE);
            constraintSet.constrainHeight(refImagesContainer.getId(), 0);
        }
        constraintSet.connect(refImagesContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(refImagesContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(refImagesContainer.getId(), ConstraintSet.TOP, infoView.getId(), ConstraintSet.BOTTOM, 0);
        
        // 封面图像（位于参考图容器下方）
        int coverHeight = model.getHeightForWidth(cellWidth, c);
        // The cover width follows the cell width and its height comes from
        // model.getHeightForWidth; the VideoView and the centred overlays reuse exactly these
        // values.
        constraintSet.connect(coverView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(coverView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(coverView.getId(), ConstraintSet.TOP, refImagesContainer.getId(), ConstraintSet.BOTTOM, 0);
        if (cellWidth > 0) {
            constraintSet.constrainWidth(coverView.getId(), cellWidth);
        } else {
            constraintSet.constrainWidth(coverView.getId(), 0);
        }
        constraintSet.constrainHeight(coverView.getId(), coverHeight);
        // 未完成且非失败状态时，封面底部距父布局底部 20dp
        if (!(model.ratioValue >= 1.0f) && model.type != 3 && model.type != 4) {
            // Applied only to unfinished, non-failed models. The test is written as !(ratioValue
            // >= 1.0f), so a NaN ratio also counts as unfinished.
            constraintSet.connect(coverView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20.0f, c));
        }
        
        // 判断当前是否真的在播放
        boolean isActuallyPlaying = isVideoPlaying;
        // The flag alone can lag behind the player, so VideoView.isPlaying() is consulted when it
        // is false.
        if (!isActuallyPlaying && videoView != null) {
            isActuallyPlaying = videoView.isPlaying();
        }
        
        Log.d("GrideCell", "makeConstraint: isVideoPlaying=" + isActuallyPlaying + ", mIsVideoPlaying=" + isVideoPlaying + ", VideoView.isPlaying()=" + (videoView != null ? videoView.isPlaying() : "null"));
        
        // VideoView 与封面图像范围相同
        if (videoView != null) {
            // Same anchors, width and height as the cover, so the video occupies exactly the
            // cover's area.
            constraintSet.connect(videoView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(videoView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(videoView.getId(), ConstraintSet.TOP, refImagesContainer.getId(), ConstraintSet.BOTTOM, 0);
            if (cellWidth > 0) {
                constraintSet.constrainWidth(videoView.getId(), cellWidth);
            } else {
                constraintSet.constrainWidth(videoView.getId(), 0);
            }
            constraintSet.constrainHeight(videoView.getId(), coverHeight);
            
            Log.d("GrideCell", "makeConstraint: VideoView约束已设置，与封面图像完全相同，coverImageHeight=" + coverHeight + ", cellWidth=" + cellWidth);
        }
        
        // 播放按钮（居中显示在封面图像上方）
        if (playPauseView != null) {
            // The play button, download icon and progress circle share the same anchors over the
            // cover area and stack in one spot; the visibility logic below decides which one is
            // seen.
            int playButtonSize = ConstraintTool.dpToPx(60.0f, c);
            constraintSet.connect(playPauseView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(playPauseView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(playPauseView.getId(), ConstraintSet.TOP, refImagesContainer.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(playPauseView.getId(), ConstraintSet.BOTTOM, coverView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(playPauseView.getId(), playButtonSize);
            constraintSet.constrainHeight(playPauseView.getId(), playButtonSize);
            constraintSet.setHorizontalBias(playPauseView.getId(), 0.5f);
            constraintSet.setVerticalBias(playPauseView.getId(), 0.5f);
            Log.d("GrideCell", "makeConstraint: 播放按钮约束已设置，TOP连接到参考图容器BOTTOM，BOTTOM连接到封面图像BOTTOM（即使隐藏约束仍然有效）");
        }
        
        // 下载图标（与播放按钮同样的位置和大小）
        if (downloadIconView != null) {
            int buttonSize = ConstraintTool.dpToPx(60.0f, c);
            constraintSet.connect(downloadIconView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(downloadIconView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(downloadIconView.getId(), ConstraintSet.TOP, refImagesContainer.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(downloadIconView.getId(), ConstraintSet.BOTTOM, coverView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(downloadIconView.getId(), buttonSize);
            constraintSet.constrainHeight(downloadIconView.getId(), buttonSize);
            constraintSet.setHorizontalBias(downloadIconView.getId(), 0.5f);
            constraintSet.setVerticalBias(downloadIconView.getId(), 0.5f);
        }
        
        // 圆形进度条（显示在封面中央）
        if (progressView != null) {
            int progressSize = ConstraintTool.dpToPx(90.0f, c);
            constraintSet.connect(progressView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(progressView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(progressView.getId(), ConstraintSet.TOP, refImagesContainer.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(progressView.getId(), ConstraintSet.BOTTOM, coverView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(progressView.getId(), progressSize);
            constraintSet.constrainHeight(progressView.getId(), progressSize);
            constraintSet.setHorizontalBias(progressView.getId(), 0.5f);
            constraintSet.setVerticalBias(progressView.getId(), 0.5f);
        }
        
        // 波浪动画视图（与封面视图范围一致）
        constraintSet.connect(waveView.getId(), ConstraintSet.LEFT, coverView.getId(), ConstraintSet.LEFT, 0);
        // The wave view follows all four edges of the cover.
        constraintSet.connect(waveView.getId(), ConstraintSet.RIGHT, coverView.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(waveView.getId(), ConstraintSet.TOP, coverView.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(waveView.getId(), ConstraintSet.BOTTOM, coverView.getId(), ConstraintSet.BOTTOM, 0);
        
        // 提示文本：失败或网络错误时填满波浪视图，其他状态根据进度定位
        boolean needsCenterAlignment = (model != null && (model.type == 3 || model.type == 4));

        // Failed and network-error models get the first set of values for the hint; all other
        // states get an offset that follows progress, as computed below.
        if (needsCenterAlignment) {
            constraintSet.connect(hintView.getId(), ConstraintSet.LEFT, waveView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(hintView.getId(), ConstraintSet.RIGHT, waveView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(hintView.getId(), ConstraintSet.TOP, waveView.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(hintView.getId(), ConstraintSet.BOTTOM, waveView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(hintView.getId(), 0);
            constraintSet.constrainMaxHeight(hintView.getId(), 0);
        } else {
            // 根据progress计算文本框底部偏移，并限制最大值
            int progressHeight = (int) (coverHeight * (model != null ? model.ratioValue : 0.5f));
            // Example: cover 900 px, ratio 0.5 gives 450; at density 3 the cap is 900 - 240 = 660,
            // so 450 is used, while ratio 1.0 would give 900 and be capped at 660.
            int maxHeight = coverHeight - ConstraintTool.dpToPx(80.0f, getContext());
            int textHeight = progressHeight <= maxHeight ? progressHeight : maxHeight;
            
            constraintSet.connect(hintView.getId(), ConstraintSet.LEFT, waveView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(hintView.getId(), ConstraintSet.RIGHT, waveView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(hintView.getId(), ConstraintSet.BOTTOM, waveView.getId(), ConstraintSet.BOTTOM, textHeight);
            constraintSet.constrainHeight(hintView.getId(), ConstraintSet.WRAP_CONTENT);
            // The same 80 dp also appears in the cap above.
            int hintLimit = ConstraintTool.dpToPx(80.0f, getContext());
            constraintSet.constrainMaxHeight(hintView.getId(), hintLimit);
        }
        
        // 底部按钮：使用测量的文本宽度设置按钮宽度，剩余宽度均分为间距
        int regenerateTextWidth = (int) regenerateButton.mAnimationTextView.mMsgTextView.getPaint().measureText("重新生成");
        // Each button is its measured label plus 20 dp; measuring with the text view's own paint
        // keeps widths right for the current font size and density.
        int regenerateButtonWidth = ConstraintTool.dpToPx(20.0f, getContext()) + regenerateTextWidth;
        
        int saveTextWidth = (int) saveButton.mAnimationTextView.mMsgTextView.getPaint().measureText("保存到手机");
        int saveButtonWidth = ConstraintTool.dpToPx(20.0f, getContext()) + saveTextWidth;
        
        int deleteTextWidth = (int) deleteButton.mAnimationTextView.mMsgTextView.getPaint().measureText("删除音频");
        int deleteButtonWidth = ConstraintTool.dpToPx(20.0f, getContext()) + deleteTextWidth;
        
        int totalButtonWidth = regenerateButtonWidth + saveButtonWidth + deleteButtonWidth;
        // The leftover width is split by four: one gap before each of the three buttons and one
        // remaining at the right. Example: cell 1080 px with button widths 200, 220 and 210 leaves
        // 450, giving gaps of 112 px.
        int remainingWidth = (int) ((cellWidth - totalButtonWidth) / 4.0f);
        
        View bottomContainer = coverView;
        // Offsets from the parent start by one gap; the save and delete buttons then chain off the
        // previous button's right side with the same gap, and both take the second set of values
        // relative to regenerateButton.
        constraintSet.connect(regenerateButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, remainingWidth);
        constraintSet.constrainWidth(regenerateButton.getId(), regenerateButtonWidth);
        constraintSet.connect(regenerateButton.getId(), ConstraintSet.TOP, bottomContainer.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(regenerateButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, getContext()));
        constraintSet.constrainHeight(regenerateButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        
        constraintSet.connect(saveButton.getId(), ConstraintSet.LEFT, regenerateButton.getId(), ConstraintSet.RIGHT, remainingWidth);
        constraintSet.constrainWidth(saveButton.getId(), saveButtonWidth);
        constraintSet.centerVertically(saveButton.getId(), regenerateButton.getId());
        constraintSet.constrainHeight(saveButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        
        constraintSet.connect(deleteButton.getId(), ConstraintSet.LEFT, saveButton.getId(), ConstraintSet.RIGHT, remainingWidth);
        constraintSet.constrainWidth(deleteButton.getId(), deleteButtonWidth);
        constraintSet.centerVertically(deleteButton.getId(), regenerateButton.getId());
        constraintSet.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        
        // 取消按钮
        TextPaint paint = cancelButton.mAnimationTextView.mMsgTextView.getPaint();
        // Measured from the current text rather than a fixed string, so the width follows whatever
        // message the cancel button holds.
        float textWidth = paint.measureText(cancelButton.mAnimationTextView.mMsgTextView.getText().toString());
        int cancelButtonWidth = ConstraintTool.dpToPx(20.0f, getContext()) + (int) textWidth;
        
        constraintSet.centerHorizontally(cancelButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(cancelButton.getId(), cancelButtonWidth);
        constraintSet.connect(cancelButton.getId(), ConstraintSet.TOP, bottomContainer.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(cancelButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, getContext()));
        constraintSet.constrainHeight(cancelButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        constraintSet.applyTo(this);
        
        // 根据状态更新视图可见性
        if (model != null) {
            // 完成状态且有视频文件时显示播放按钮
            boolean shouldShowPlayButton = false;
            // The play button is offered only for completed models with a local file path.
            if (model.type == 2 && model.videoFilePath != null && model.videoFilePath.length() > 0) {
                shouldShowPlayButton = true;
            }
            
            Log.d("GrideCell", "makeConstraint: shouldShowPlayButton=" + shouldShowPlayButton + 
                    ", isVideoPlaying=" + isActuallyPlaying + ", m_state=" + model.type + 
                    ", video_file=" + (model.videoFilePath != null ? model.videoFilePath : "null"));
            
            // 完成状态、有视频URL但没有视频文件时需要下载
            boolean needDownload = false;
            // A completed model with a remote URL but no local file needs a download.
            if (model.type == 2) {
                boolean hasVideoUrl = (model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                boolean hasVideoFile = (model.videoFilePath != null && model.videoFilePath.length() > 0);
                needDownload = hasVideoUrl && !hasVideoFile;
            }
            
            // 播放按钮的显示/隐藏（正在处理AI标识时不显示）
            if (playPauseView != null) {
                boolean isProcessingWatermark = (model != null && model.isLandscape());
                // Shown while playing or when playable, except in the AI-label phase, which always
                // hides it.
                if ((isActuallyPlaying || shouldShowPlayButton) && !isProcessingWatermark) {
                    playPauseView.setVisibility(View.VISIBLE);
                    playPauseView.bringToFront();
                    Log.d("GrideCell", "makeConstraint: 播放按钮已显示，isVideoPlaying=" + isActuallyPlaying + ", shouldShowPlayButton=" + shouldShowPlayButton);
                } else {
                    playPauseView.setVisibility(View.GONE);
                    Log.d("GrideCell", "makeConstraint: 播放按钮已隐藏，shouldShowPlayButton=" + shouldShowPlayButton + ", m_state=" + model.type + ", video_file=" + (model.videoFilePath != null ? model.videoFilePath : "null"));
                }
            }
            
            // 下载图标和圆形进度条的显示/隐藏
            if (downloadIconView != null && progressView != null) {
                // Downloading is true if either the model reports it (isPortrait()) or this cell
                // started one; the AI-label phase also uses the circle.
                boolean downloading = (model != null && model.isPortrait()) || isDownloading;
                boolean isProcessingWatermark = (model != null && model.isLandscape());
                
                // Priority: the download icon only when a download is needed and nothing is
                // running; the circle while downloading or in the AI-label phase; otherwise
                // neither.
                if (needDownload && !downloading && !isProcessingWatermark) {
                    // 需要下载，显示下载图标，隐藏进度条
                    downloadIconView.setVisibility(View.VISIBLE);
                    downloadIconView.bringToFront();
                    progressView.setVisibility(View.GONE);
                } else if (downloading || isProcessingWatermark) {
                    // 正在下载或正在处理AI标识，显示圆形进度条，隐藏下载图标
                    downloadIconView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.bringToFront();
                    if (model != null) {
                        if (model.isPortrait()) {
                            // 下载进度占0-50%
                            float progress = model.portraitRatio * 0.5f;
                            // Example: portraitRatio 0.8 shows 0.4; landscapeRatio 0.8 shows 0.9,
                            // so the circle moves steadily from download to AI-label processing.
                            progressView.setProgress(progress);
                        } else if (model.isLandscape()) {
                            // AI标识进度占50-100%
                            float progress = model.landscapeRatio * 0.5f + 0.5f;
                            progressView.setProgress(progress);
                        }
                    }
                } else {
                    downloadIconView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            }
            
            // Playing branch: the cover becomes invisible and transparent, wave and hint are
            // hidden, and the VideoView is reattached if needed and brought to the front.
            if (isActuallyPlaying) {
                // 视频播放时：隐藏封面图像、波浪动画和提示文本，显示视频
                if (coverView != null) {
                    coverView.setVisibility(View.INVISIBLE);
                    coverView.setAlpha(0.0f);
                    Log.d("GrideCell", "makeConstraint: 封面图像已隐藏（播放中）");
                }
                if (waveView != null) {
                    waveView.setVisibility(View.GONE);
                }
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                if (videoView != null) {
                    if (videoView.getParent() == null) {
                        addView(videoView);
                        Log.d("GrideCell", "makeConstraint: VideoView 已添加到视图树（播放中）");
                    }
                    videoView.setWillNotDraw(false);
                    videoView.setZOrderMediaOverlay(true);
                    videoView.setAlpha(1.0f);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.bringToFront();
                    Log.d("GrideCell", "makeConstraint: VideoView已显示，Alpha=" + videoView.getAlpha() + ", isPlaying=" + videoView.isPlaying() + ", mIsVideoPlaying=" + isVideoPlaying);
                }
            } else {
                // 1. 封面：完成状态且有视频文件或URL时显示
                if (coverView != null) {
                    // Idle branch: the cover shows only for completed models with a local file or
                    // remote URL; otherwise it is kept invisible but still occupies its space,
                    // since the overlays anchor to it.
                    boolean hasCoverImage = model.type == 2 && (model.videoFilePath != null && model.videoFilePath.length() > 0
                            || model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                    if (hasCoverImage) {
                        coverView.setVisibility(View.VISIBLE);
                        coverView.setAlpha(1.0f);
                        Log.d("GrideCell", "makeConstraint: 封面图像已显示（未播放，任务完成）");
                    } else {
                        coverView.setVisibility(View.INVISIBLE);
                        coverView.setAlpha(0.0f);
                        Log.d("GrideCell", "makeConstraint: 封面图像已隐藏（未播放，任务未完成或失败），m_state=" + model.type);
                    }
                }
                
                // 2. 波浪视图
                if (waveView != null) {
                    boolean hasVideoFile = (model.videoFilePath != null && model.videoFilePath.length() > 0);
                    boolean hasVideoUrl = (model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                    boolean isProblemCell = (model.type == 2 && !hasVideoFile && !hasVideoUrl);
                    
                    Log.d("GrideCell", "makeConstraint: 检查波浪视图可见性, m_state=" + model.type + ", hasVideoFile=" + hasVideoFile + ", hasVideoUrl=" + hasVideoUrl + ", isProblematicCell=" + isProblemCell);
                    
                    // Completed and unknown types hide the wave, except the problem cell
                    // (completed with neither file nor URL), which keeps it visible at its current
                    // ratio.
                    if (model.type != 0 && model.type != 1 && model.type != 3 && model.type != 4) {
                        if (isProblemCell) {
                            waveView.setVisibility(View.VISIBLE);
                            waveView.setPrecent(model.ratioValue);
                            Log.w("GrideCell", "makeConstraint: 波浪视图已显示（问题cell：完成状态但没有视频文件或URL）");
                        } else {
                            waveView.setVisibility(View.GONE);
                            Log.d("GrideCell", "makeConstraint: 波浪视图已隐藏（正常完成状态）");
                        }
                    } else {
                        waveView.setVisibility(View.VISIBLE);
                        if (model.type != 3 && model.type != 4) {
                            waveView.setPrecent(model.ratioValue);
                        } else {
                            // 失败状态保持半高
                            model.ratioValue = 0.5f;
                            // Failed states pin the model's ratio to 0.5, so the stored model is
                            // changed here, not just the view.
                            waveView.setPrecent(0.5f);
                        }
                        // The animation is started only for pending and processing; failed states
                        // show a static half-height wave.
                        if ((model.type == 0 || model.type == 1) && !waveView.animationIsTurnedOn()) {
                            waveView.start();
                            Log.d("GrideCell", "makeConstraint: 启动波浪动画（pending或processing状态）");
                        }
                        Log.d("GrideCell", "makeConstraint: 波浪视图已显示（pending/processing/failed状态），进度=" + model.ratioValue + ", 动画运行=" + waveView.animationIsTurnedOn());
                    }
                }
                
                // 3. 提示文本
                if (hintView != null) {
                    // In the AI-label phase the hint is hidden in favour of the progress circle.
                    if (model.isLandscape()) {
                        hintView.setVisibility(View.GONE);
                        Log.d("GrideCell", "makeConstraint: 提示文本已隐藏（正在处理AI标识）");
                    } else {
                        boolean hasVideoFile = (model.videoFilePath != null && model.videoFilePath.length() > 0);
                        boolean hasVideoUrl = (model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                        boolean isProblemCell = (model.type == 2 && !hasVideoFile && !hasVideoUrl);
                        
                        Log.d("GrideCell", "makeConstraint: 检查提示文本可见性, m_state=" + model.type + ", hasVideoFile=" + hasVideoFile + ", hasVideoUrl=" + hasVideoUrl + ", isProblematicCell=" + isProblemCell + ", hintText=" + (hintView.getText() != null ? hintView.getText().toString() : "null"));
                        
                        if (model.type != 0 && model.type != 1 && model.type != 3 && model.type != 4) {
                            if (isProblemCell) {
                                hintView.setVisibility(View.VISIBLE);
                                Log.w("GrideCell", "makeConstraint: 提示文本已显示（问题cell：完成状态但没有视频文件或URL），文本=" + (hintView.getText() != null ? hintView.getText().toString() : "null"));
                            } else {
                                hintView.setVisibility(View.GONE);
                                Log.d("GrideCell", "makeConstraint: 提示文本已隐藏（正常完成状态）");
                            }
                        } else {
                            // Texts are reapplied on every layout so a recycled hint view never
                            // keeps another state's text; pending and processing texts match those
                            // in setModel and setPercent.
                            hintView.setVisibility(View.VISIBLE);
                            if (model.type == 0) {
                                hintView.setText("正在发送生成指令");
                            } else if (model.type == 1) {
                                if (model.ratioValue < 0.2f) {
                                    hintView.setText("正在准备生成视频");
                                } else {
                                    hintView.setText("正在生成视频");
                                }
                            } else if (model.type == 3) {
                                // 失败状态
                                hintView.setGravity(Gravity.CENTER);
                                // Failed and network-error states remove the line cap so long
                                // server messages show in full.
                                hintView.setMaxLines(Integer.MAX_VALUE);
                                if (model.title != null && model.title.length() > 0) {
                                    hintView.setText(model.title);
                                } else {
                                    hintView.setText("生成失败");
                                }
                            } else if (model.type != 4) {
                                hintView.setGravity(Gravity.CENTER);
                                hintView.setMaxLines(3);
                            } else {
                                // 网络错误状态
                                hintView.setGravity(Gravity.CENTER);
                                hintView.setMaxLines(Integer.MAX_VALUE);
                                if (model.title != null && model.title.length() > 0) {
                                    hintView.setText(model.title);
                                } else {
                                    hintView.setText("网络错误");
                                }
                            }
                            Log.d("GrideCell", "makeConstraint: 提示文本已显示（pending/processing/failed状态），文本=" + (hintView.getText() != null ? hintView.getText().toString() : "null"));
                        }
                    }
                }
                
                // 4. 圆形进度条
                if (progressView != null) {
                    // Idle-branch circle: shown with the same progress mapping while the model
                    // reports a download or the AI-label phase, hidden otherwise.
                    if (model.isPortrait()) {
                        // 下载进度占0-50%
                        float progress = model.portraitRatio * 0.5f;
                        progressView.setProgress(progress);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.bringToFront();
                        Log.d("GrideCell", "makeConstraint: 圆形进度条已显示（正在下载），进度=" + progress);
                    } else if (!model.isLandscape()) {
                        progressView.setVisibility(View.GONE);
                    } else {
                        // AI标识进度占50-100%
                        float progress = model.landscapeRatio * 0.5f + 0.5f;
                        progressView.setProgress(progress);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.bringToFront();
                        Log.d("GrideCell", "makeConstraint: 圆形进度条已显示（正在处理AI标识），进度=" + progress);
                    }
                }
                
                // 5. 未播放且未请求播放时隐藏并移除 VideoView
                if (videoView != null && !isVideoPlaying && !playRequested) {
                    // Skipped while playRequested is set, so a VideoView still preparing stays
                    // attached.
                    try {
                        // stopPlayback only after playback began; hiding and detaching happen
                        // regardless.
                        if (videoStarted) {
                            videoView.stopPlayback();
                        }
                        videoView.setVisibility(View.GONE);
                        videoView.setZOrderMediaOverlay(false);
                        videoView.setWillNotDraw(true);
                        
                        if (videoView.getParent() != null) {
                            removeView(videoView);
                            Log.d("GrideCell", "makeConstraint: VideoView已从视图树中移除（未播放）");
                        }
                    } catch (Exception e) {
                        Log.e("GrideCell", "makeConstraint: 隐藏 VideoView 时出错", e);
                    }
                }
            }

            // 处理视图层级
            if (isActuallyPlaying) {
                // 视频播放时：VideoView 和播放按钮在最前面
                if (coverView != null) {
                    // The cover is forced invisible again here because the visibility code above
                    // can run in an order that shows it.
                    coverView.setVisibility(View.INVISIBLE);
                    coverView.setAlpha(0.0f);
                }
                // Child order decides which overlay receives touches, so the VideoView is raised
                // first and the play button after it, leaving the button on top.
                if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                    videoView.setZOrderMediaOverlay(true);
                    videoView.bringToFront();
                }
                if (playPauseView != null && playPauseView.getVisibility() == View.VISIBLE) {
                    playPauseView.bringToFront();
                }
                Log.d("GrideCell", "makeConstraint: 视图层级已设置（播放中），VideoView和播放按钮在最前面，封面图像已隐藏，isVideoPlaying=" + isActuallyPlaying);
            } else {
                if (coverView != null) {
                    // Same cover rule as the idle branch above. The cover is raised first so that
                    // every overlay raised afterwards ends up above it.
                    boolean shouldShowCover = model.type == 2 && (model.videoFilePath != null && model.videoFilePath.length() > 0
                            || model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                    if (shouldShowCover) {
                        coverView.setVisibility(View.VISIBLE);
                        coverView.setAlpha(1.0f);
                        coverView.bringToFront();
                    } else {
                        coverView.setVisibility(View.INVISIBLE);
                        coverView.setAlpha(0.0f);
                    }
                }
                // Each visible overlay is raised in turn; bringToFront moves a child to the end of
                // the list, so the last one raised ends on top.
                if (playPauseView != null && playPauseView.getVisibility() == View.VISIBLE) {
                    playPauseView.bringToFront();
                }
                if (downloadIconView != null && downloadIconView.getVisibility() == View.VISIBLE) {
                    downloadIconView.bringToFront();
                }
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    progressView.bringToFront();
                }
                // 正在处理AI标识时，将 hintView 和 waveView 置顶
                if (model != null && model.isLandscape()) {
                    // In the AI-label phase the hint and wave are raised above the circle when
                    // visible; the hint is normally hidden in this phase.
                    if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
                        hintView.bringToFront();
                        Log.d("GrideCell", "makeConstraint: 提示文本已置顶（正在处理AI标识），文本=" + hintView.getText());
                    }
                    if (waveView != null && waveView.getVisibility() == View.VISIBLE) {
                        waveView.bringToFront();
                        Log.d("GrideCell", "makeConstraint: 波浪视图已置顶（正在处理AI标识）");
                    }
                }
                Log.d("GrideCell", "makeConstraint: 视图层级已设置（未播放），m_state=" + model.type + ", isProcessingWatermark=" + (model != null ? model.isLandscape() : "null"));
            }
        }
            
        // 根据任务状态更新底部按钮的显示
        if (model != null) {
            // processing 状态不算作播放中
            boolean isPlayingNow = false;
            // Playback never counts for processing models, so their wave and hint stay visible
            // even if a video from an earlier state is still running.
            if (model.type != 1) {
                isPlayingNow = isVideoPlaying || (videoView != null && videoView.isPlaying());
            }
            
            // A ratio below 1 counts as unfinished: the action buttons are hidden and only failed
            // and network-error states get the cancel button.
            if (model != null && model.ratioValue < 1.0f) {
                // 任务未完成：隐藏操作按钮，失败或网络错误时显示取消按钮
                regenerateButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                if (model.type != 3 && model.type != 4) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                
                boolean hasVideoFile = (model.videoFilePath != null && model.videoFilePath.length() > 0);
                boolean hasVideoUrl = (model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                boolean isProblemCell = (model.type == 2 && !hasVideoFile && !hasVideoUrl);
                // Wave and hint are warranted for pending, processing, failed, network error and
                // the problem cell; pending and processing show them even while a video plays.
                boolean shouldShowWaveAndHint = model.type == 0 || model.type == 1 || model.type == 3 || model.type == 4 || isProblemCell;
                
                if (shouldShowWaveAndHint && (!isPlayingNow || model.type == 0 || model.type == 1)) {
                    if (waveView != null) {
                        waveView.setVisibility(View.VISIBLE);
                        waveView.setPrecent(model.ratioValue);
                        if ((model.type == 0 || model.type == 1) && !waveView.animationIsTurnedOn()) {
                            waveView.start();
                        }
                    }
                    if (hintView != null) {
                        hintView.setVisibility(View.VISIBLE);
                        // Pending and processing texts are set once more because this block can
                        // run after the idle branch changed them.
                        if (model.type == 0) {
                            hintView.setText("正在发送生成指令");
                        } else if (model.type == 1) {
                            if (model.ratioValue < 0.2f) {
                                hintView.setText("正在准备生成视频");
                            } else {
                                hintView.setText("正在生成视频");
                            }
                        }
                    }
                    Log.d("GrideCell", "makeConstraint: 底部按钮区域 - 波浪视图和提示文本已显示，m_state=" + model.type + ", isProblematicCell=" + isProblemCell + ", progress=" + model.ratioValue);
                } else {
                    if (waveView != null) {
                        waveView.setVisibility(View.GONE);
                    }
                    if (hintView != null) {
                        hintView.setVisibility(View.GONE);
                    }
                    Log.d("GrideCell", "makeConstraint: 底部按钮区域 - 波浪视图和提示文本已隐藏，m_state=" + model.type + ", isActuallyPlaying=" + isPlayingNow + ", shouldShowWaveAndHint=" + shouldShowWaveAndHint);
                }
            } else {
                // 任务完成：显示操作按钮，隐藏取消按钮
                regenerateButton.setVisibility(View.VISIBLE);
                // Ratio 1 or above counts as finished: regenerate, save and delete are shown and
                // cancel is hidden.
                saveButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                boolean hasVideoFile = (model.videoFilePath != null && model.videoFilePath.length() > 0);
                boolean hasVideoUrl = (model.thumbnailPath != null && model.thumbnailPath.length() > 0);
                boolean isProblemCell = (model.type == 2 && !hasVideoFile && !hasVideoUrl);
                
                // While playing, wave and hint stay as the playing branch left them; a problem
                // cell re-shows both. Returning here skips the hiding below.
                if (isPlayingNow || isProblemCell) {
                    if (isProblemCell) {
                        waveView.setVisibility(View.VISIBLE);
                        waveView.setPrecent(model.ratioValue);
                        hintView.setVisibility(View.VISIBLE);
                        Log.w("GrideCell", "makeConstraint: 进度完成区域 - 波浪视图和提示文本已显示（问题cell：完成状态但没有视频文件或URL）");
                    }
                    return;
                }
                // A normal finished cell hides the wave and hint and stops the animation so it
                // does not keep running behind the cover.
                waveView.setVisibility(View.GONE);
                waveView.stop();
                hintView.setVisibility(View.GONE);
                Log.d("GrideCell", "makeConstraint: 进度完成区域 - 波浪视图和提示文本已隐藏（正常完成状态）");
            }
        }
    }
}
