/*
 * Draws a bitmap scaled to fit inside the view less its horizontal and vertical margins, keeping
 * its aspect ratio and centring it on the shorter side. Each setter stores its value and calls
 * invalidate, so onDraw recomputes the target rectangle from the current size and margins.
 */
package com.torderix.demo.EditImage.Audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MicrophoneView extends View {
    private int mLandscapeMargin = 0;
    private int mVerticalMargin = 0;
    private Bitmap mBitmap;
    private Paint mPaint = new Paint();

    public MicrophoneView(Context context) {
        super(context);
    }

    public void setLandscapeMargin(int margin) {
        mLandscapeMargin = margin;

        invalidate();
    }

    public void setVerticalMargin(int margin) {
        mVerticalMargin = margin;

        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {
            int w = getWidth() - mLandscapeMargin * 2;
            int h = getHeight() - mVerticalMargin * 2;
            Rect dstRect;

            float imgK = (float) mBitmap.getWidth() / mBitmap.getHeight();
            float k = (float) (w) / (float) (h);

            Rect srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());


            // A wider image fits the width and pads top and bottom: a 200×200 box and a 400×200
            // image give a drawn height of 100 and a 50px gap above and below.
            if (imgK > k) {
                int t = (int) (w * (1.0F / imgK));
                t = (int) ((h - t) / 2f);
                dstRect = new Rect(mLandscapeMargin, mVerticalMargin + t, getWidth() - mLandscapeMargin, mVerticalMargin + h - t);
            } else {
                // Otherwise the height is fitted and the leftover width is split equally left and
                // right.
                int t = (int) (h * imgK);
                t = (int) ((w - t) / 2f);
                dstRect = new Rect(mLandscapeMargin + t, mVerticalMargin, mLandscapeMargin + w - t, getHeight() - mVerticalMargin);
            }

            // The whole bitmap is scaled into the target rectangle.
            canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
        }
    }
}
