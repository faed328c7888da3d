/*
 * Loads a cover for a cell on a worker thread, trying two sources in order. It first downloads and
 * decodes the model's imagePath over HTTP. If that yields nothing, it opens thumbnailPath with
 * MediaMetadataRetriever, takes the first frame and records the width and height strings. Any
 * bitmap it gets is watermarked and passed, with those strings, to GrideCell$7$1 on the UI thread,
 * which checks the cell still shows the same model. If both sources fail, nothing is posted and
 * the cell keeps its current cover.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class GrideCell$7 implements Runnable {
    public final GrideCell this$0;
    public final GrideModel val$model;
    public final String val$modelId;

    public GrideCell$7(GrideCell grideCell, GrideModel grideModel, String str) {
        this.this$0 = grideCell;
        this.val$model = grideModel;
        this.val$modelId = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        Bitmap bitmap = null;
        String widthText = null;
        String heightText = null;
        try {
            // A failed download, or a stream that decodes to null, is only logged. bitmap stays
            // null and the video fallback below is tried.
            if (this.val$model.imagePath != null && this.val$model.imagePath.length() > 0) {
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.val$model.imagePath).openConnection();
                    try {
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.connect();
                        InputStream inputStream = httpURLConnection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                    Log.d("GrideCell", "从封面URL加载成功: " + this.val$model.imagePath);
                } catch (Exception e) {
                    Log.e("GrideCell", "从封面URL加载失败: " + this.val$model.imagePath, e);
                }
            }
            if (bitmap == null && this.val$model.thumbnailPath != null && this.val$model.thumbnailPath.length() > 0) {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                    // Passing a header map lets thumbnailPath be a network URL as well as a local
                    // path.
                    mediaMetadataRetriever.setDataSource(this.val$model.thumbnailPath, new HashMap());
                    widthText = mediaMetadataRetriever.extractMetadata(18);
                    heightText = mediaMetadataRetriever.extractMetadata(19);
                    // widthText and heightText stay null when the image download succeeded, which
                    // tells GrideCell$7$1 to leave the model's size alone.
                    if (widthText != null && heightText != null) {
                        try {
                            int parseInt = Integer.parseInt(widthText);
                            int parseInt2 = Integer.parseInt(heightText);
                            if (parseInt > 0 && parseInt2 > 0) {
                                // The scaled frame is taken only when both dimensions are
                                // positive. Otherwise the unscaled first frame is used.
                                bitmap = mediaMetadataRetriever.getScaledFrameAtTime(0L, 2, parseInt, parseInt2);
                            }
                        } catch (Exception e3) {
                            Log.e("GrideCell", "解析视频分辨率失败，使用默认方法获取帧", e3);
                        }
                    }
                    if (bitmap == null) {
                        bitmap = mediaMetadataRetriever.getFrameAtTime(0L, 2);
                    }
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                    if (bitmap != null) {
                        Log.d("GrideCell", "从视频URL获取第一帧成功: " + this.val$model.thumbnailPath);
                    }
                } catch (Exception e4) {
                    Log.e("GrideCell", "从视频URL获取第一帧失败: " + this.val$model.thumbnailPath, e4);
                }
            }
            if (bitmap != null) {
                Bitmap createWatermarkedBitmap = AIVideoWatermarker_ffmpeg.addWatermarkToBitmap(bitmap);
                // If the watermarker returns null, the plain frame is posted unchanged.
                if (createWatermarkedBitmap != null) {
                    bitmap.recycle();
                    bitmap = createWatermarkedBitmap;
                }
                // A runnable is posted only when some bitmap was obtained.
                this.this$0.activity.runOnUiThread(new GrideCell$7$1(this, bitmap, widthText, heightText));
            }
        } catch (Exception e5) {
            Log.e("GrideCell", "加载封面失败", e5);
        }
    }
}
