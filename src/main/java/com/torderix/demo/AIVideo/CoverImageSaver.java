/*
 * Writes a cover bitmap to the AI video directory as a JPEG and records its path on the model. Any
 * earlier file named by coverPath is deleted once the new file is in place. The new file is named
 * from videoPath or, when that is empty, from the current time. After writing, the model is stored
 * through the activity so the new path persists.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class CoverImageSaver implements Runnable {
    public final Bitmap bitmap;
    public final GrideCell cell;
    public final GrideModel model;

    public CoverImageSaver(GrideCell cell, GrideModel model, Bitmap bitmap) {
        this.cell = cell;
        this.model = model;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            File aiVideoDir = VideoHistoryManager.getAiVideoDir(this.cell.activity);
            // Example: videoPath "abc" gives "cover_abc.jpg". A null or empty videoPath gives
            // "cover_" plus the millisecond clock and ".jpg".
            String fileName = (this.model.videoPath == null || this.model.videoPath.length() <= 0) ? "cover_" + System.currentTimeMillis() + ".jpg" : "cover_" + this.model.videoPath + ".jpg";
            File coverFile = new File(aiVideoDir, fileName);
            File tmpFile = new File(aiVideoDir, fileName + ".tmp");
            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
            // JPEG quality 90 out of 100.
            boolean written = this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (!written) {
                tmpFile.delete();
                return;
            }
            if (!tmpFile.renameTo(coverFile)) {
                tmpFile.delete();
                return;
            }
            if (this.model.coverPath != null && this.model.coverPath.length() > 0) {
                File oldCoverFile = new File(this.model.coverPath);
                if (!oldCoverFile.getAbsolutePath().equals(coverFile.getAbsolutePath()) && oldCoverFile.exists() && oldCoverFile.delete()) {
                    Log.d("GrideCell", "已删除旧封面文件: " + this.model.coverPath);
                }
            }
            // coverPath changes only after the file has been written and closed. On any exception
            // the model keeps its previous path.
            this.model.coverPath = coverFile.getAbsolutePath();
            this.cell.activity.saveModel(this.model);
            Log.d("GrideCell", "带水印的封面已保存: " + coverFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e("GrideCell", "保存带水印的封面失败", e);
        }
    }
}
