/*
 * Builds a cover for a cell from a local video path on a worker thread, then hands it to the UI
 * thread. It grabs the first frame, watermarks it and posts it back. On the UI thread the cover is
 * applied only if the cell is still bound to the same model; otherwise the bitmap is recycled.
 * When applied, the model's size is updated, the cover is saved and shown, and the cell is re-laid
 * out.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

public class LocalVideoCoverLoader implements Runnable {
    public final GrideCell cell;
    public final String modelId;
    public final String videoPath;

    public LocalVideoCoverLoader(GrideCell cell, String videoPath, String modelId) {
        this.cell = cell;
        this.videoPath = videoPath;
        this.modelId = modelId;
    }

    @Override // java.lang.Runnable
    public void run() {
        android.graphics.Bitmap bitmap = null;

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this.videoPath);
            // The width and height keys are read as strings. Either may be null when the
            // source lacks them.
            String widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            try {
                // Example: "1080" and "1920" give a frame scaled to 1080×1920. A missing or "0"
                // value, or an unparsable one caught below, leaves bitmap null, so the unscaled
                // first frame is used instead.
                if (widthText != null && heightText != null) {
                    int width = Integer.parseInt(widthText);
                    int height = Integer.parseInt(heightText);
                    if (width > 0 && height > 0) {
                        bitmap = mediaMetadataRetriever.getScaledFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                    }
                }
            } catch (Exception e) {
                Log.e("GrideCell", "解析视频分辨率失败，使用默认方法获取帧", e);
            }
            if (bitmap == null) {
                bitmap  = mediaMetadataRetriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }

            if (bitmap != null) {
                // The width and height are parsed again here. A non-numeric value now throws into
                // the outer catch, so no cover is delivered even though a frame was taken.
                final int width = widthText != null ? Integer.parseInt(widthText) : 0;
                final int height = heightText != null ? Integer.parseInt(heightText) : 0;
                // When the watermarker returns a new bitmap, the source frame is recycled. When it
                // returns null, the plain frame becomes the cover.
                Bitmap watermarkedBitmap = AIVideoWatermarker_ffmpeg.addWatermarkToBitmap(bitmap);
                if (watermarkedBitmap != null) {
                    bitmap.recycle();
                } else {
                    watermarkedBitmap = bitmap;
                }

                final Bitmap coverBitmap = watermarkedBitmap;
                this.cell.activity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // Comparing with modelId ignores results for a model the cell no
                        // longer shows, since the cell may have been rebound while the worker ran.
                        if (cell.model != null && cell.model.videoPath.equals(modelId)) {
                            if (width > 0 && height > 0 && cell.model != null) {
                                cell.model.videoWidth = width;
                                cell.model.videoHeight = height;
                                // cachedHeight is reset to -1 together with the new size, so no
                                // value computed from the old size is kept.
                                cell.model.cachedHeight = -1;
                            }
                            GrideCell.saveCoverImage(cell, coverBitmap, cell.model);
                            cell.coverView.setImageBitmap(coverBitmap);
                            cell.coverBitmap = coverBitmap;
                            // makeConstraint runs last, so the layout sees both the new size and
                            // the new cover.
                            cell.makeConstraint();
                            return;
                        }
                        Log.d("GrideCell", "Cell已绑定到其他model，忽略封面加载结果");
                        if (coverBitmap != null && !coverBitmap.isRecycled()) {
                            coverBitmap.recycle();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("GrideCell", "加载视频缩略图失败", e);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Log.e("GrideCell", "释放 MediaMetadataRetriever 失败", e);
            }
        }
    }
}
