/*
 * Stacks an ImageView showing the photo under an FPEditMaskGestureView, so mask strokes are drawn
 * over the picture in the same frame; most methods pass straight through to the gesture view.
 * setImageBitmap downsizes large photos before showing them. screenshot renders the whole frame,
 * cuts out a rectangle and fills any part that falls outside the frame with black.
 */
package com.torderix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FPEditMaskView extends FrameLayout {

    private Bitmap mImageBitmap;
    private Paint mPaint = null;
    private ImageView mImageView;
    FPEditMaskGestureView mMaskGestureView;

    public FPEditMaskView(Context context) {
        super(context);
        initPaint();
        mImageView = new ImageView(context);
        // FIT_XY stretches the photo to the frame just as the gesture view stretches its mask
        // bitmap, so both map to the same view coordinates.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mMaskGestureView = new FPEditMaskGestureView(context);
        // The image view is added first, so the gesture view added after it draws on top and
        // receives touches first.
        addView(mImageView);
        addView(mMaskGestureView);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);//空心
        mPaint.setStrokeWidth(3);

    }

    public void setEditMaskAndAnimationMotionEventListener(FPTordeRixView.EditMaskAndAnimationMotionEventListener listener) {
        mMaskGestureView.setEditMaskAndAnimationMotionEventListener(listener);
    }


    public void setMaskColor(int maskColor)
    {
        mMaskGestureView.setMaskColor(maskColor);
    }

    public int getMaskColor()
    {
        return mMaskGestureView.getMaskColor();
    }

    public void setImageBitmap(Bitmap imageBitmap)
    {
        if (imageBitmap == null)
            return;

        // Limits the shorter side to 1024 px while keeping the aspect ratio: a 2048 by 3072
        // portrait becomes 1024 by 1536, and images whose shorter side is at most 1024 are kept as
        // is.
        if (imageBitmap.getHeight() >= imageBitmap.getWidth() && imageBitmap.getWidth() > 1024) {
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 1024, (int) (1024 / ((float) imageBitmap.getWidth() / (float) imageBitmap.getHeight())), true);
        }
        else if (imageBitmap.getWidth() > imageBitmap.getHeight() && imageBitmap.getHeight() > 1024) {
            // In the landscape case, 3000 by 1500 becomes 2048 by 1024.
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) (1024 * ((float) imageBitmap.getWidth() / imageBitmap.getHeight())), 1024,  true);
        }

        mImageBitmap = imageBitmap;
        mImageView.setImageBitmap(imageBitmap);
        System.gc();
    }

    public void setMaskImageBitmap(Bitmap bitmap) {
        mMaskGestureView.setMaskImageBitmap(bitmap);
    }

    public Bitmap getMaskImageBitmap() {
        return mMaskGestureView.getMaskImageBitmap();
    }

    public void setModel(FPTordeRixView.EditMaskModel model)
    {
        mMaskGestureView.setModel(model);
    }

    public Bitmap screenshot(int x, int y, int width, int height)
    {
        // Draws both children, photo and mask, into one bitmap at the frame's size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        // 先用黑色填充结果图
        Bitmap cuttedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i1 = 0; i1 < width; i1++) {
            for (int j1 = 0; j1 < height; j1++) {
                cuttedBitmap.setPixel(i1, j1, 0xff000000);
            }
        }
        // A negative x or y shrinks the copied area by that amount and starts it at the frame's
        // edge.
        int left = x;
        if (x < 0) {
            width -= Math.abs(x);
            left = 0;
        }
        if (left > bitmap.getWidth()) {
            left = bitmap.getWidth();
        }
        int top = y;
        if (y < 0) {
            height -= Math.abs(y);
            top = 0;
        }
        if (top > bitmap.getHeight()) {
            top = bitmap.getHeight();
        }
        if (left + width > bitmap.getWidth()) {
            width = bitmap.getWidth() - left;
        }
        // When the area runs past the bottom edge, it is shortened; the lost rows stay black.
        if (top + height > bitmap.getHeight()) {
            height = bitmap.getHeight() - top;
        }
        bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        // k and l shift the copied pixels right and down by the part cut off at the left or top:
        // with x = -10 and width 100, 90 columns are copied starting at column 10, leaving columns
        // 0 to 9 black.
        int k = 0;
        if (x < 0) {
            k = -x;
        }
        int l = 0;
        if (y < 0) {
            l = -y;
        }
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                cuttedBitmap.setPixel(k + i, l + j, bitmap.getPixel(i, j));
            }
        }
        return cuttedBitmap;
    }

    public FPTordeRixView.EditMaskModel getModel()
    {
        return mMaskGestureView.getModel();
    }

    public void setLineRadius(float lineRadius)
    {
        mMaskGestureView.setLineRadius(lineRadius);
    }

    public float getLineRadius() {
        return mMaskGestureView.getLineRadius();
    }
}
