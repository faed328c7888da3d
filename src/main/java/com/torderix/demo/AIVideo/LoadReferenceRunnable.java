/*
 * Decodes each existing file in the model's reference image paths on whatever thread runs it, then
 * passes the first two decoded bitmaps to the view's image banner on the UI thread. Missing or
 * undecodable files are skipped, so if the first image fails, the second one fills the first slot.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadReferenceRunnable implements Runnable {
    private final AIVideoActivity activity;
    private final GrideModel model;
    private final TextImage2VideoToolView view;

    public LoadReferenceRunnable(AIVideoActivity activity, GrideModel model, TextImage2VideoToolView view) {
        this.activity = activity;
        this.model = model;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // 直接从路径加载Bitmap
            List<Bitmap> bitmaps = new ArrayList<>();
            // A null path list throws here and is caught below, so only a log entry results and no
            // image is shown.
            for (String imagePath : model.referenceImagePaths) {
                File file = new File(imagePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
            }
            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmaps.size() > 0) {
                        view.addImageBanner.setBitmap1(bitmaps.get(0));
                    }
                    if (bitmaps.size() > 1) {
                        view.addImageBanner.setBitmap2(bitmaps.get(1));
                    }
                }
            });
        } catch (Exception e) {
            Log.e("AIVideoActivity", "加载参考图片失败", e);
        }
    }
}
