/*
 * Displays a frame bitmap with an optional mask bitmap drawn over it, both stretched to fill the
 * view. setBitmap and setMaskBitmap each shrink large input so its shorter side is 500 pixels,
 * store it and call invalidate. onDraw then paints the base bitmap first and the mask second, at
 * partial opacity.
 */
package com.torderix.demo.EditImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class AnimatedSnapshotView extends View {

    public AnimatedSnapshotView(Context context) {
        super(context);
    }

    private Bitmap mBitmap;
    /**
     * Passing null clears the frame. Only the shorter side is checked: portrait or square images
     * wider than 500 are scaled to width 500, so 1000x2000 becomes 500x1000. Landscape images
     * taller than 500 are scaled to height 500, so 2000x1000 becomes 1000x500. Smaller images are
     * kept as given.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            mBitmap = bitmap;
        } else {
            int maxRenderSize = 500;
            if (bitmap.getHeight() >= bitmap.getWidth() && bitmap.getWidth() > maxRenderSize) {
                int w = maxRenderSize;
                int h = (int) (w / ((float)bitmap.getWidth() / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h,true);
            } else if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getHeight() > maxRenderSize) {
                int h = maxRenderSize;
                int w = (int) (h * ((float)bitmap.getWidth() / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h,true);
            }
            mBitmap = bitmap;
        }
        invalidate();
    }

    private Bitmap mMaskBitmap;
    /**
     * Uses the same sizing rule as setBitmap, applied to the overlay.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            mMaskBitmap = bitmap;
        } else {
            int maxRenderSize = 500;
            if (bitmap.getHeight() >= bitmap.getWidth() && bitmap.getWidth() > maxRenderSize) {
                int w = maxRenderSize;
                int h = (int) (w / ((float)bitmap.getWidth() / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h,true);
            } else if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getHeight() > maxRenderSize) {
                int h = maxRenderSize;
                int w = (int) (h * ((float)bitmap.getWidth() / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h,true);
            }
            mMaskBitmap = bitmap;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        if (mBitmap != null) {
            // The whole bitmap is mapped onto the whole view, so its aspect ratio is not kept.
            Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            Rect des = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitmap, src, des, paint);
        }

        if (mMaskBitmap != null) {
            // Alpha 204 of 255 draws the mask at 80% opacity, so the frame under it still shows;
            // it is set after the base draw, so it affects only the mask.
            paint.setAlpha(204);
            Rect src = new Rect(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight());
            Rect des = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mMaskBitmap, src, des, paint);
        }
    }
}
