/*
 * Applies, on the UI thread, a cover bitmap produced by the cover-loading worker. If the cell now
 * shows a different model, the bitmap is recycled and nothing else changes. Otherwise the width
 * and height strings become the model's video size when they parse to positive numbers. Then the
 * cover is saved, displayed, kept on the cell, and a layout pass follows.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Bitmap;
import android.util.Log;

public class GrideCell$7$1 implements Runnable {
    public final Bitmap val$coverBitmap;
    public final String val$heightText;
    public final String val$widthText;
    public final GrideCell$7 this$1;

    public GrideCell$7$1(GrideCell$7 grideCell$7, Bitmap bitmap, String str, String str2) {
        this.this$1 = grideCell$7;
        this.val$coverBitmap = bitmap;
        this.val$widthText = str;
        this.val$heightText = str2;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.this$1.this$0.model == null || !this.this$1.this$0.model.videoPath.equals(this.this$1.val$modelId)) {
            Log.d("GrideCell", "Cell已绑定到其他model，忽略封面加载结果");
            if (this.val$coverBitmap != null && !this.val$coverBitmap.isRecycled()) {
                this.val$coverBitmap.recycle();
                return;
            }
            return;
        }
        // The strings are non-null only when the frame came from video metadata. A cover
        // downloaded from imagePath therefore leaves the model's size unchanged. Example: "720"
        // and "1280" set 720×1280, while "abc" is caught and logged and the cover is still
        // applied.
        if (this.val$widthText != null && this.val$heightText != null && this.val$widthText.length() > 0 && this.val$heightText.length() > 0 && this.this$1.this$0.model != null) {
            try {
                int parseInt = Integer.parseInt(this.val$widthText);
                int parseInt2 = Integer.parseInt(this.val$heightText);
                if (parseInt > 0 && parseInt2 > 0) {
                    this.this$1.this$0.model.videoWidth = parseInt;
                    this.this$1.this$0.model.videoHeight = parseInt2;
                    this.this$1.this$0.model.cachedHeight = -1;
                }
            } catch (Exception e) {
                Log.e("GrideCell", "解析视频分辨率失败", e);
            }
        }
        // The cover is saved and shown even when the size could not be parsed.
        GrideCell.saveCoverImage(this.this$1.this$0, this.val$coverBitmap, this.this$1.this$0.model);
        this.this$1.this$0.coverView.setImageBitmap(this.val$coverBitmap);
        this.this$1.this$0.coverBitmap = this.val$coverBitmap;
        this.this$1.this$0.makeConstraint();
    }
}
