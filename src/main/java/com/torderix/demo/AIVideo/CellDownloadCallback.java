/*
 * Routes one video download's callbacks into a grid cell, then puts the downloaded file through
 * AIVideoWatermarker_ffmpeg before marking it done. Every callback first hops to the activity's UI
 * thread. It then checks whether the cell still shows the same task by comparing
 * cell.model.videoPath with taskId. If it does, it updates both the cell views and the model. If
 * the cell now shows another item, it updates only the captured model and refreshes that model's
 * row in the adapter. The model is persisted through activity.saveModel on short-lived background
 * threads. GrideCell.lastSaveTimes is shared with other instances and holds the last save time
 * per taskId, which throttles saves during download progress.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;
import android.view.View;

import java.io.File;

/**
 * One instance is bound to one download task, so its three captured fields never change after
 * construction.
 */
public class CellDownloadCallback implements VideoDownloadManager.DownloadCallback {
    /**
     * Cell that started the download; it may be rebound to another model before any callback
     * arrives.
     */
    public final GrideCell cell;
    /**
     * Model the download was started for; it is the target of updates when the cell has moved on
     * to another item.
     */
    public final GrideModel model;
    /**
     * Key that identifies the download; it is matched against cell.model.videoPath and keys the
     * entries in GrideCell.lastSaveTimes.
     */
    public final String taskId;
    
    public CellDownloadCallback(final GrideCell cell, final GrideModel model, final String taskId) {
        this.cell = cell;
        this.model = model;
        this.taskId = taskId;
    }
    
    /**
     * Runs the whole completion path on the UI thread, because it touches views, the adapter and
     * models that the other callbacks also change there.
     */
    @Override
    public void onComplete(final File videoFile) {
        this.cell.activity.runOnUiThread(new Runnable() {
            public void run() {
                // If the captured model or taskId is null, the finished file is not processed at
                // all: no watermark, no save, no cache cleanup.
                if (model != null && taskId != null) {
                    // Cell still shows this task: update the cell directly. Otherwise the else
                    // branch updates only the captured model.
                    if (cell.model != null && cell.model.videoPath != null && cell.model.videoPath.equals(taskId)) {
                        cell.isDownloading = false;
                        // portraitRatio holds the download fraction while downloading (see
                        // onProgress); -1 marks the download as no longer in progress.
                        cell.model.portraitRatio = -1.0f;
                        cell.model.url = null;
                        cell.model.videoFilePath = videoFile.getAbsolutePath();
                        cell.model.type = 2;
                        cell.model.landscapeRatio = 0.0f;
                        Log.d("GrideCell", "========== 下载成功，开始处理AI标识 ==========");
                        Log.d("GrideCell", "mModel.m_watermark_progress=" + cell.model.landscapeRatio);
                        // setModel and makeConstraint run once to lay out the completed state, and
                        // again below after the watermark progress is reset.
                        cell.setModel(cell.model);
                        cell.makeConstraint();
                        Log.d("GrideCell", "setModel 后，mModel.m_watermark_progress=" + cell.model.landscapeRatio);
                        // The adapter may be absent; indexOf returns -1 if the model is no longer
                        // in the list, so the notify is skipped.
                        if (cell.activity.adapter != null) {
                            int position = cell.activity.adapter.models.indexOf(cell.model);
                            if (position >= 0) {
                                cell.activity.adapter.notifyItemChanged(position);
                            }
                        }
                        Log.d("GrideCell", "========== 开始添加AI标识 ==========");
                        Log.d("GrideCell", "视频文件路径: " + videoFile.getAbsolutePath());
                        Log.d("GrideCell", "视频文件大小: " + videoFile.length() + " 字节");
                        Log.d("GrideCell", "视频文件是否存在: " + videoFile.exists());
                        Log.d("GrideCell", "mModel.m_watermark_progress=" + cell.model.landscapeRatio);
                        // landscapeRatio is reset to 0 here because it holds the watermark
                        // fraction from now on; onProgress of the watermark callback overwrites
                        // it.
                        cell.model.landscapeRatio = 0.0f;
                        // The same progress view that showed download progress now shows the
                        // watermark step; it restarts at 0 and is pulled above sibling views.
                        if (cell.progressView != null) {
                            cell.progressView.setProgress(0.0f);
                            cell.progressView.setVisibility(View.VISIBLE);
                            cell.progressView.bringToFront();
                        }
                        cell.setModel(cell.model);
                        cell.makeConstraint();
                        Log.d("GrideCell", "准备调用 AIVideoWatermarker.addWatermarkToVideo()");
                        Log.d("GrideCell", "调用前，mModel.m_watermark_progress=" + cell.model.landscapeRatio);
                        // Captured before the call so the success handler can delete the
                        // unwatermarked file once the new path is known.
                        final String originalVideoPath = videoFile.getAbsolutePath();
                        final GrideModel watermarkModel = cell.model;
                        AIVideoWatermarker_ffmpeg watermarker = new AIVideoWatermarker_ffmpeg();
                        // Watermarking is started without waiting; the code below it runs right
                        // away, before any of these callbacks report.
                        watermarker.addWatermarkToVideo(cell.activity, originalVideoPath, new AIVideoWatermarker_ffmpeg.WatermarkCallback(){
                            @Override
                            public void onSuccess(final String finalVideoPath) {
                                Log.d("GrideCell", "========== 视频标识添加成功 ==========");
                                Log.d("GrideCell", "原始视频路径: " + originalVideoPath);
                                Log.d("GrideCell", "最终视频路径: " + finalVideoPath);
                                File finalFile = new File(finalVideoPath);
                                if (finalFile.exists()) {
                                    Log.d("GrideCell", "最终视频文件大小: " + finalFile.length() + " 字节");
                                } else {
                                    Log.w("GrideCell", "最终视频文件不存在: " + finalVideoPath);
                                }
                                // Rechecks that the cell still shows this task, because it may
                                // have been rebound while the watermark ran.
                                cell.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The model now points at the watermarked file, so the
                                        // original file can be removed. A failed delete is
                                        // only logged and does not stop the update.
                                        watermarkModel.videoFilePath = finalVideoPath;
                                        // A landscapeRatio of -1 marks the watermark step as
                                        // finished, the same value set on error.
                                        watermarkModel.landscapeRatio = -1.0f;
                                        File originalFile = new File(originalVideoPath);
                                        if (originalFile.exists()) {
                                            if (originalFile.delete()) {
                                                Log.d("GrideCell", "原始视频文件已删除: " + originalVideoPath);
                                            } else {
                                                Log.w("GrideCell", "删除原始视频文件失败: " + originalVideoPath);
                                            }
                                        }
                                        if (cell.model != null && cell.model.videoPath != null && cell.model.videoPath.equals(taskId)) {
                                            cell.model.videoFilePath = finalVideoPath;
                                            // Stops any playback of the old file, since setModel
                                            // below rebinds the cell to the new path.
                                            if (cell.isVideoPlaying && cell.videoView != null) {
                                                cell.videoView.stopPlayback();
                                                cell.isVideoPlaying = false;
                                            }
                                            cell.model.landscapeRatio = -1.0f;
                                            cell.setModel(cell.model);
                                            cell.makeConstraint();
                                        }
                                        if (cell.activity.adapter != null) {
                                            int position = cell.activity.adapter.models.indexOf(watermarkModel);
                                            if (position >= 0) {
                                                cell.activity.adapter.notifyItemChanged(position);
                                            }
                                        }
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    cell.activity.saveModel(watermarkModel);
                                                } catch (Exception e) {
                                                    Log.e("GrideCell", "保存历史记录失败", e);
                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }
                            
                            // On failure the model keeps videoFilePath pointing at the
                            // unwatermarked download, and the original file is not deleted.
                            @Override
                            public void onError(final String error) {
                                Log.e("GrideCell", "========== 视频标识添加失败 ==========");
                                Log.e("GrideCell", "错误信息: " + error);
                                cell.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Like success, this marks the step finished on the
                                        // task's model even if the cell was rebound meanwhile,
                                        // and touches the cell only if it still shows this task.
                                        watermarkModel.landscapeRatio = -1.0f;
                                        if (cell.model != null && cell.model.videoPath != null && cell.model.videoPath.equals(taskId)) {
                                            cell.model.landscapeRatio = -1.0f;
                                            cell.setModel(cell.model);
                                            cell.makeConstraint();
                                        }
                                        if (cell.activity.adapter != null) {
                                            int position = cell.activity.adapter.models.indexOf(watermarkModel);
                                            if (position >= 0) {
                                                cell.activity.adapter.notifyItemChanged(position);
                                            }
                                        }
                                    }
                                });
                            }
                            
                            // Progress updates are posted one by one, and each refreshes the
                            // adapter row while the cell still matches taskId.
                            @Override
                            public void onProgress(final float progress) {
                                cell.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (cell.model != null && cell.model.videoPath != null && cell.model.videoPath.equals(taskId)) {
                                            cell.model.landscapeRatio = progress;
                                            if (cell.progressView != null) {
                                                // The bar's second half covers the watermark step:
                                                // progress 0.6 gives 0.5 + 0.6 × 0.5 = 0.8, so the
                                                // bar goes from 0.5 to 1.0.
                                                cell.progressView.setProgress(0.5f + progress * 0.5f);
                                                cell.progressView.setVisibility(View.VISIBLE);
                                                cell.progressView.bringToFront();
                                            }
                                            if (cell.activity.adapter != null) {
                                                int position = cell.activity.adapter.models.indexOf(cell.model);
                                                if (position >= 0) {
                                                    cell.activity.adapter.notifyItemChanged(position);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        // This refresh runs right after the watermark call is started, so the row
                        // shows the reset state before the first progress report.
                        if (cell.activity.adapter != null) {
                            int position = cell.activity.adapter.models.indexOf(cell.model);
                            if (position >= 0) {
                                cell.activity.adapter.notifyItemChanged(position);
                            }
                        }
                        
                        // The saved model still has videoFilePath set to the unwatermarked file
                        // and landscapeRatio set to 0, since watermarking has only just begun.
                        final GrideModel modelToSave = cell.model;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    cell.activity.saveModel(modelToSave);
                                } catch (Exception e) {
                                    Log.e("GrideCell", "保存历史记录失败", e);
                                }
                            }
                        }).start();
                        // Drops this task's throttle entry; a later download with the same taskId
                        // then saves on its first progress call.
                        synchronized (GrideCell.lastSaveTimes) {
                            GrideCell.lastSaveTimes.remove(taskId);
                        }
                    } else {
                        // Cell was rebound to another item: the captured model gets the same
                        // completion fields but the cell's views are left alone.
                        Log.d("GrideCell", "下载成功回调：cell 已被复用，跳过更新, downloadTaskId=" + taskId + ", currentTaskId=" + ((cell.model != null && cell.model.videoPath != null) ? cell.model.videoPath : "null"));
                        model.portraitRatio = -1.0f;
                        model.url = null;
                        model.videoFilePath = videoFile.getAbsolutePath();
                        model.type = 2;
                        model.landscapeRatio = 0.0f;
                        Log.d("GrideCell", "========== 下载成功（cell已复用）开始添加AI标识 ==========");
                        Log.d("GrideCell", "视频文件路径: " + videoFile.getAbsolutePath());
                        Log.d("GrideCell", "视频文件大小: " + videoFile.length() + " 字节");
                        // Same watermark flow as above, but it writes to the captured model and
                        // only touches the cell if the cell has come back to this task.
                        final String originalVideoPath = videoFile.getAbsolutePath();
                        AIVideoWatermarker_ffmpeg watermarker = new AIVideoWatermarker_ffmpeg();
                        watermarker.addWatermarkToVideo(cell.activity, originalVideoPath, new AIVideoWatermarker_ffmpeg.WatermarkCallback(){
                            @Override
                            public void onSuccess(final String finalVideoPath) {
                                Log.d("GrideCell", "========== 视频标识添加成功（cell已复用） ==========");
                                Log.d("GrideCell", "原始视频路径: " + originalVideoPath);
                                Log.d("GrideCell", "最终视频路径: " + finalVideoPath);
                                // Here the path change and the delete of the original happen
                                // before the hop to the UI thread, unlike the branch above.
                                model.videoFilePath = finalVideoPath;
                                File originalFile = new File(originalVideoPath);
                                if (originalFile.exists()) {
                                    if (originalFile.delete()) {
                                        Log.d("GrideCell", "原始视频文件已删除: " + originalVideoPath);
                                    } else {
                                        Log.w("GrideCell", "删除原始视频文件失败: " + originalVideoPath);
                                    }
                                }
                                // Compares the cell's current videoPath with the captured model's
                                // videoPath, not with taskId, to decide whether the cell shows
                                // this item again.
                                cell.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        model.landscapeRatio = -1.0f;
                                        // Read into a local once so the null check and the
                                        // comparison use the same model reference.
                                        GrideModel cellModel = cell.model;
                                        if (cellModel != null) {
                                            String cellTaskId = cellModel.videoPath;
                                            if (cellTaskId != null && cellTaskId.equals(model.videoPath)) {
                                                if (cell.isVideoPlaying && cell.videoView != null) {
                                                    cell.videoView.stopPlayback();
                                                    cell.isVideoPlaying = false;
                                                }
                                                cell.model.videoFilePath = finalVideoPath;
                                                cell.model.landscapeRatio = -1.0f;
                                                cell.setModel(cell.model);
                                                cell.makeConstraint();
                                            }
                                        }
                                        // The row to refresh is found from the captured model, so
                                        // the right position updates even if the cell shows
                                        // something else.
                                        if (cell.activity.adapter != null) {
                                            int position = cell.activity.adapter.models.indexOf(model);
                                            if (position >= 0) {
                                                cell.activity.adapter.notifyItemChanged(position);
                                            }
                                        }
                                        // The save happens only after the watermark succeeds, so
                                        // the stored record carries the final path and
                                        // landscapeRatio -1.
                                        final GrideModel savedModel = model;
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    cell.activity.saveModel(savedModel);
                                                    Log.d("GrideCell", "已保存AI标识处理完成状态: video_file_name=" + savedModel.videoFilePath + ", watermark_progress=" + savedModel.landscapeRatio);
                                                } catch (Exception e) {
                                                    Log.e("GrideCell", "保存AI标识处理完成状态失败", e);
                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }
                            
                            // On failure only the captured model and its adapter row change. The
                            // cell, the file paths and the stored record are left as they are.
                            @Override
                            public void onError(final String error) {
                                Log.e("GrideCell", "========== 视频标识添加失败（cell已复用） ==========");
                                Log.e("GrideCell", "错误信息: " + error);
                                cell.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The watermark step is marked as finished.
                                        model.landscapeRatio = -1.0f;
                                        if (cell.activity.adapter != null) {
                                            int position = cell.activity.adapter.models.indexOf(model);
                                            if (position >= 0) {
                                                cell.activity.adapter.notifyItemChanged(position);
                                            }
                                        }
                                    }
                                });
                            }
                            
                            // Unlike the branch above, this does not drive the cell's progress
                            // view, because the cell shows another item.
                            @Override
                            public void onProgress(final float progress) {
                                Log.d("GrideCell", "AI标识处理进度（cell已复用）: " + (int)(progress * 100) + "%");
                                cell.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Each report is stored raw, from 0 to 1, in the captured
                                        // model before its row is refreshed.
                                        model.landscapeRatio = progress;
                                        if (cell.activity.adapter != null) {
                                            int position = cell.activity.adapter.models.indexOf(model);
                                            if (position >= 0) {
                                                cell.activity.adapter.notifyItemChanged(position);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        // Refreshes the captured model's row so the completed download shows in
                        // whichever cell currently holds it.
                        if (cell.activity.adapter != null) {
                            int position = cell.activity.adapter.models.indexOf(model);
                            if (position >= 0) {
                                cell.activity.adapter.notifyItemChanged(position);
                            }
                        }
                        // Persists the completed download straight away; the watermark result is
                        // saved again later in onSuccess.
                        final GrideModel modelToSave = model;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    cell.activity.saveModel(modelToSave);
                                } catch (Exception e) {
                                    Log.e("GrideCell", "保存历史记录失败", e);
                                }
                            }
                        }).start();
                        // Same cleanup as the matching branch: the throttle entry for this task is
                        // no longer needed once the download has finished.
                        synchronized (GrideCell.lastSaveTimes) {
                            GrideCell.lastSaveTimes.remove(taskId);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * A failed download clears the progress state and shows the error text. No file is involved,
     * so there is no watermark step.
     */
    @Override
    public void onError(final String error) {
        cell.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Null checks mirror onComplete: with no model or taskId, the failure is ignored.
                if (model != null && taskId != null) {
                    // Only the matching cell gets the hint text; a rebound cell keeps its own
                    // content.
                    if (cell.model != null && cell.model.videoPath != null && cell.model.videoPath.equals(taskId)) {
                        cell.isDownloading = false;
                        cell.model.portraitRatio = -1.0f;
                        cell.model.url = null;
                        // Clears the throttle entry so a retry of the same taskId starts with an
                        // immediate save.
                        synchronized (GrideCell.lastSaveTimes) {
                            GrideCell.lastSaveTimes.remove(taskId);
                        }
                        Log.e("GrideCell", "下载视频失败: " + error);
                        cell.makeConstraint();
                        // hintView is made visible with the raw error text after the layout
                        // update, so the message shows in the failed cell.
                        if (cell.hintView != null) {
                            cell.hintView.setText("下载失败: " + error);
                            cell.hintView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For a rebound cell only the captured model's download fields are
                        // cleared. The throttle entry for taskId stays, and nothing is saved.
                        Log.d("GrideCell", "下载失败回调：cell 已被复用，跳过更新, downloadTaskId=" + taskId + ", currentTaskId=" + ((cell.model != null && cell.model.videoPath != null) ? cell.model.videoPath : "null"));
                        model.portraitRatio = -1.0f;
                        model.url = null;
                        // Refreshes the row of the captured model so whichever cell holds it
                        // redraws the cleared state.
                        if (cell.activity.adapter != null) {
                            int position = cell.activity.adapter.models.indexOf(model);
                            if (position >= 0) {
                                cell.activity.adapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Reports download progress as an integer percent, on the UI thread, and persists the model at
     * a throttled rate.
     */
    @Override
    public void onProgress(final int progress) {
        cell.activity.runOnUiThread(new Runnable() {
            public void run() {
                // A progress report for a null model or taskId is dropped without a log.
                if (model != null && taskId != null) {
                    if (cell.model != null && cell.model.videoPath != null && cell.model.videoPath.equals(taskId)) {
                        // Percent is turned into a fraction: 40 gives 0.4, stored in
                        // portraitRatio.
                        float progressValue = progress / 100.0f;
                        cell.model.portraitRatio = progressValue;
                        if (cell.progressView != null) {
                            // The bar's first half covers the download: 40 percent gives 0.4 × 0.5
                            // = 0.2, so a finished download shows 0.5, where the watermark step
                            // takes over.
                            cell.progressView.setProgress(progressValue * 0.5f);
                        }
                        if (cell.activity.adapter != null) {
                            cell.activity.adapter.models.indexOf(cell.model);
                        }
                        // modelToSave is captured here so the background save writes the same
                        // model object whose portraitRatio was just updated.
                        final GrideModel modelToSave = cell.model;
                        final String videoPath = taskId;
                        boolean shouldSave = false;
                        // Wall-clock milliseconds, compared with the time stored for this taskId.
                        long now = System.currentTimeMillis();
                        // Persist at most on every 5th percent or after 3 seconds since the last save
                        synchronized (GrideCell.lastSaveTimes) {
                            // Worked example: last save at 10000 ms. Progress 7 at 12000 ms is
                            // skipped, because 7 % 5 is not 0 and 2000 ms is not over 3000.
                            // Progress 7 at 13500 ms saves, because 1500 ms more has passed.
                            // Progress 10 saves at any time.
                            Long lastSaveTime = GrideCell.lastSaveTimes.get(videoPath);
                            if (lastSaveTime == null) {
                                GrideCell.lastSaveTimes.put(videoPath, Long.valueOf(now));
                                shouldSave = true;
                            } else if (progress % 5 == 0 || now - lastSaveTime.longValue() > 3000L) {
                                GrideCell.lastSaveTimes.put(videoPath, Long.valueOf(now));
                                shouldSave = true;
                            }
                        }
                        // The decision is made inside the lock, but the save runs outside it on a
                        // new thread, so the UI thread does not wait on storage.
                        if (shouldSave) {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        cell.activity.saveModel(modelToSave);
                                    } catch (Exception e) {
                                        Log.e("GrideCell", "保存下载状态失败", e);
                                    }
                                }
                            }).start();
                        }
                    } else {
                        Log.d("GrideCell", "下载进度回调：cell 已被复用，跳过更新, downloadTaskId=" + taskId + ", currentTaskId=" + ((cell.model != null && cell.model.videoPath != null) ? cell.model.videoPath : "null"));
                    }
                }
            }
        });
    }
}
