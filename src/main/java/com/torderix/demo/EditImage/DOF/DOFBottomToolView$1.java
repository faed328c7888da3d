/*
 * Background task that builds a depth map for the current layer and then starts DOF editing. It
 * waits until the layer has an original or fallback bitmap, shrinks that bitmap to about 360x360
 * pixels of area, and runs Depth.estimateDepth. Results are posted to the main thread. On failure,
 * the error appears in the hint view, and two seconds later the dialog closes and the activity
 * returns to page 0. On success, the depth bitmap is stored, its pixels are sent to the render
 * view, and loadDOFInfo is called.
 */
package com.torderix.demo.EditImage.DOF;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.DepthWarp.DepthAIAppDelegate;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.Depth;

public class DOFBottomToolView$1 implements Runnable {
    public final DOFBottomToolView toolView;
    public final DepthInitHintView hintView;
    public final AlertDialog dialog;

    @Override
    public void run() {
        // 等待图片准备完毕
        Bitmap originalImg = null;
        // Polls every 500 ms with no limit: the loop exits only once one of the two bitmaps is
        // non-null, and an interrupt simply continues the wait.
        while (originalImg == null) {
            originalImg = WindowInfo.shareWindowInfo().getCurrentLayerInfo().sourceImage;
            if (originalImg == null) originalImg = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mBitmap;
            if (originalImg == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();    // 这里报错睡眠失败，就直接忽略
                }
            }
        }

        int w = originalImg.getWidth();
        int h = originalImg.getHeight();

        // Scales down only when the area exceeds 360*360, keeping the aspect ratio; for example,
        // 1200x800 gives ratio 1.5, newH = (int)sqrt(86400) = 293, newW = 439 and scale ≈ 0.366.
        if (w * h > 360 * 360) {
            float ratio = (float)w / h;
            int newH = (int)Math.sqrt(360.0 * 360.0 / ratio);
            int newW = (int)(newH * ratio);
            float scale = (float)newW / (float)originalImg.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale,scale); //长和宽放大缩小的比例 1就是不变 小于1就是缩小
            originalImg = Bitmap.createBitmap(originalImg,0,0,originalImg.getWidth(),originalImg.getHeight(),matrix,false);
        }
        toolView.depthAIDelegate = new DepthAIAppDelegate();
        Bitmap depthBitmap = Depth.estimateDepth(toolView.editImageActivity,  originalImg);
        // The error branch is taken whenever the result is null; if the delegate created just
        // above reports no errorMessage, a generic message is shown.
        if (depthBitmap == null) {     // 报错了
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String msg = toolView.depthAIDelegate.errorMessage != null ? toolView.depthAIDelegate.errorMessage : "未知错误";
                    hintView.hintTextView.setMsg(msg, false);
                }
            }, 0);
            // Posted 2000 ms later, so the message stays visible before the dialog closes and the
            // activity pops back to page 0.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    toolView.editImageActivity.setPageType(0, EditImageActivity.PageShowType.pop, true, null);
                }
            }, 2000L);
            return;
        }

        // The main-thread post keeps all view and render updates off this worker thread; the
        // pixels are read row by row as ARGB ints with stride width, before loadDOFInfo applies
        // the sliders.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().depthImage = depthBitmap;
                int width = depthBitmap.getWidth();
                int height = depthBitmap.getHeight();
                int[] pixelsBuffer = new int[width * height];
                depthBitmap.getPixels(pixelsBuffer, 0, width, 0, 0, width, height);
                toolView.editImageActivity.mTordeRixView.setDepthPixels_ForDOF(pixelsBuffer, width, height, 0);
                toolView.loadDOFInfo();
            }
        }, 100L);
    }

    public DOFBottomToolView$1(DOFBottomToolView toolView, DepthInitHintView hintView, AlertDialog dialog) {
        this.toolView = toolView;
        this.hintView = hintView;
        this.dialog = dialog;
    }
}
