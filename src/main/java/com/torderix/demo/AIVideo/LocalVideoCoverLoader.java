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
            // Keys 18 and 19 are read as the width and height strings. Either may be null when the
            // source lacks them.
            String extractMetadata = mediaMetadataRetriever.extractMetadata(18);
            final String extractMetadata2 = mediaMetadataRetriever.extractMetadata(19);
            try {
                // Example: "1080" and "1920" give a frame scaled to 1080×1920. A missing or "0"
                // value, or an unparsable one caught below, leaves bitmap null, so the unscaled
                // first frame is used instead.
                if (extractMetadata != null && extractMetadata2 != null) {
                    int parseInt = Integer.parseInt(extractMetadata);
                    int parseInt2 = Integer.parseInt(extractMetadata2);
                    if (parseInt > 0 && parseInt2 > 0) {
                        bitmap = mediaMetadataRetriever.getScaledFrameAtTime(0L, 2, parseInt, parseInt2);
                    }
                }
            } catch (Exception e) {
                Log.e("GrideCell", "解析视频分辨率失败，使用默认方法获取帧", e);
            }
            if (bitmap == null) {
                bitmap  = mediaMetadataRetriever.getFrameAtTime(0L, 2);
            }

            if (bitmap != null) {
                // The width and height are parsed again here. A non-numeric value now throws into
                // the outer catch, so no cover is delivered even though a frame was taken.
                final int parseInt2 = extractMetadata != null ? Integer.parseInt(extractMetadata) : 0;
                final int parseInt = extractMetadata2 != null ? Integer.parseInt(extractMetadata2) : 0;
                // When the watermarker returns a new bitmap, the source frame is recycled. When it
                // returns null, the plain frame becomes the cover.
                Bitmap createWatermarkedBitmap = AIVideoWatermarker_ffmpeg.addWatermarkToBitmap(bitmap);
                if (createWatermarkedBitmap != null) {
                    bitmap.recycle();
                } else {
                    createWatermarkedBitmap = bitmap;
                }

                final Bitmap bitmap2 = createWatermarkedBitmap;
                this.cell.activity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // Comparing with modelId ignores results for a model the cell no
                        // longer shows, since the cell may have been rebound while the worker ran.
                        if (cell.model != null && cell.model.videoPath.equals(modelId)) {
                            if (parseInt2 > 0 && parseInt > 0 && cell.model != null) {
                                cell.model.videoWidth = parseInt2;
                                cell.model.videoHeight = parseInt;
                                // cachedHeight is reset to -1 together with the new size, so no
                                // value computed from the old size is kept.
                                cell.model.cachedHeight = -1;
                            }
                            GrideCell.saveCoverImage(cell, bitmap2, cell.model);
                            cell.coverView.setImageBitmap(bitmap2);
                            cell.coverBitmap = bitmap2;
                            // makeConstraint runs last, so the layout sees both the new size and
                            // the new cover.
                            cell.makeConstraint();
                            return;
                        }
                        Log.d("GrideCell", "Cell已绑定到其他model，忽略封面加载结果");
                        if (bitmap2 != null && !bitmap2.isRecycled()) {
                            bitmap2.recycle();
                        }
                    }
                });
            }
        } catch (Exception e2) {
            Log.e("GrideCell", "加载视频缩略图失败", e2);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Log.e("GrideCell", "释放 MediaMetadataRetriever 失败", e);
            }
        }
    }
}
