/*
 * Loads a cover for a cell on a worker thread, trying two sources in order. It first downloads and
 * decodes the model's imagePath over HTTP. If that yields nothing, it opens thumbnailPath with
 * MediaMetadataRetriever, takes the first frame and records the width and height strings. Any
 * bitmap it gets is watermarked and passed, with those strings, to CoverApplier on the UI thread,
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

public class RemoteCoverLoader implements Runnable {
    public final GrideCell cell;
    public final GrideModel model;
    public final String modelId;

    public RemoteCoverLoader(GrideCell cell, GrideModel model, String modelId) {
        this.cell = cell;
        this.model = model;
        this.modelId = modelId;
    }

    @Override // java.lang.Runnable
    public void run() {
        Bitmap bitmap = null;
        String widthText = null;
        String heightText = null;
        try {
            // A failed download, or a stream that decodes to null, is only logged. bitmap stays
            // null and the video fallback below is tried.
            if (this.model.imagePath != null && this.model.imagePath.length() > 0) {
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.model.imagePath).openConnection();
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
                    Log.d("GrideCell", "从封面URL加载成功: " + this.model.imagePath);
                } catch (Exception e) {
                    Log.e("GrideCell", "从封面URL加载失败: " + this.model.imagePath, e);
                }
            }
            if (bitmap == null && this.model.thumbnailPath != null && this.model.thumbnailPath.length() > 0) {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                    // Passing a header map lets thumbnailPath be a network URL as well as a local
                    // path.
                    mediaMetadataRetriever.setDataSource(this.model.thumbnailPath, new HashMap());
                    widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // widthText and heightText stay null when the image download succeeded, which
                    // tells CoverApplier to leave the model's size alone.
                    if (widthText != null && heightText != null) {
                        try {
                            int width = Integer.parseInt(widthText);
                            int height = Integer.parseInt(heightText);
                            if (width > 0 && height > 0) {
                                // The scaled frame is taken only when both dimensions are
                                // positive. Otherwise the unscaled first frame is used.
                                bitmap = mediaMetadataRetriever.getScaledFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                            }
                        } catch (Exception e) {
                            Log.e("GrideCell", "解析视频分辨率失败，使用默认方法获取帧", e);
                        }
                    }
                    if (bitmap == null) {
                        bitmap = mediaMetadataRetriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                    if (bitmap != null) {
                        Log.d("GrideCell", "从视频URL获取第一帧成功: " + this.model.thumbnailPath);
                    }
                } catch (Exception e) {
                    Log.e("GrideCell", "从视频URL获取第一帧失败: " + this.model.thumbnailPath, e);
                }
            }
            if (bitmap != null) {
                Bitmap watermarkedBitmap = AIVideoWatermarker_ffmpeg.addWatermarkToBitmap(bitmap);
                // If the watermarker returns null, the plain frame is posted unchanged.
                if (watermarkedBitmap != null) {
                    bitmap.recycle();
                    bitmap = watermarkedBitmap;
                }
                // A runnable is posted only when some bitmap was obtained.
                this.cell.activity.runOnUiThread(new CoverApplier(this, bitmap, widthText, heightText));
            }
        } catch (Exception e) {
            Log.e("GrideCell", "加载封面失败", e);
        }
    }

    /**
     * Applies, on the UI thread, a cover bitmap produced by the cover-loading worker. If the cell now
     * shows a different model, the bitmap is recycled and nothing else changes. Otherwise the width
     * and height strings become the model's video size when they parse to positive numbers. Then the
     * cover is saved, displayed, kept on the cell, and a layout pass follows.
     */
    public static class CoverApplier implements Runnable {
        public final Bitmap coverBitmap;
        public final String heightText;
        public final String widthText;
        public final RemoteCoverLoader loader;

        public CoverApplier(RemoteCoverLoader loader, Bitmap coverBitmap, String widthText, String heightText) {
            this.loader = loader;
            this.coverBitmap = coverBitmap;
            this.widthText = widthText;
            this.heightText = heightText;
        }

        @Override // java.lang.Runnable
        public void run() {
            if (this.loader.cell.model == null || !this.loader.cell.model.videoPath.equals(this.loader.modelId)) {
                Log.d("GrideCell", "Cell已绑定到其他model，忽略封面加载结果");
                if (this.coverBitmap != null && !this.coverBitmap.isRecycled()) {
                    this.coverBitmap.recycle();
                    return;
                }
                return;
            }
            // The strings are non-null only when the frame came from video metadata. A cover
            // downloaded from imagePath therefore leaves the model's size unchanged. Example: "720"
            // and "1280" set 720×1280, while "abc" is caught and logged and the cover is still
            // applied.
            if (this.widthText != null && this.heightText != null && this.widthText.length() > 0 && this.heightText.length() > 0 && this.loader.cell.model != null) {
                try {
                    int width = Integer.parseInt(this.widthText);
                    int height = Integer.parseInt(this.heightText);
                    if (width > 0 && height > 0) {
                        this.loader.cell.model.videoWidth = width;
                        this.loader.cell.model.videoHeight = height;
                        this.loader.cell.model.cachedHeight = -1;
                    }
                } catch (Exception e) {
                    Log.e("GrideCell", "解析视频分辨率失败", e);
                }
            }
            // The cover is saved and shown even when the size could not be parsed.
            GrideCell.saveCoverImage(this.loader.cell, this.coverBitmap, this.loader.cell.model);
            this.loader.cell.coverView.setImageBitmap(this.coverBitmap);
            this.loader.cell.coverBitmap = this.coverBitmap;
            this.loader.cell.makeConstraint();
        }
    }
}
