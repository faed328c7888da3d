/*
 * Holds one decoded picture as a native YUV image with its presentation timestamp, crop rectangle
 * and rotation, and turns it into ARGB data or Bitmaps in display orientation. setNativeYUVImage
 * has to run before any other method except clone, since the rest read the native image. getPixels
 * converts and rotates once and caches the array; getBitmapForSize and getPixelsForSize build on
 * it and scale to the size asked for.
 */
package com.torderix.demo.Foundation;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class VideoFrame {
    public long mPTS;
    public RectF mCropRect;
    /**
     * Only 0, 90, 180 and 270 are handled by getPixels; getWidth and getHeight swap whenever the
     * value isn't a multiple of 180.
     */
    public int mRotationDegrees;

    private NativeYUVImage mNativeYUVImage;

    private Bitmap mDstBitmap = null;
    private int[] mPixels = null;

    public void setNativeYUVImage(NativeYUVImage nativeYUVImage) {
        this.mNativeYUVImage = nativeYUVImage;
    }

    /**
     * Display width: a 1920x1080 image at 90 degrees reports 1080 here and 1920 from getHeight.
     */
    public int getWidth() {
        return mRotationDegrees%180 == 0 ? mNativeYUVImage.getWidth():mNativeYUVImage.getHeight();
    }

    public int getHeight() {
        return mRotationDegrees%180 == 0 ? mNativeYUVImage.getHeight():mNativeYUVImage.getWidth();
    }

    public int getUnRotationWidth() {
        return mNativeYUVImage.getWidth();
    }

    public int getUnRotationHeight() {
        return mNativeYUVImage.getHeight();
    }

    public void saveToFile(String save_image) {
        mNativeYUVImage.saveToFile(save_image);
    }

    public void saveScaleToFile(String save_image,int width,int height) {
        mNativeYUVImage.saveScaleToFile(save_image,width,height);
    }

    /**
     * Shallow copy: both frames share one NativeYUVImage, so release on either releases the image
     * both point to; the pixel cache isn't copied and is rebuilt on the clone's first getPixels.
     */
    @Override
    public VideoFrame clone(){
        VideoFrame o = new VideoFrame();
        o.mNativeYUVImage = this.mNativeYUVImage;
        o.mPTS = this.mPTS;
        o.mCropRect = this.mCropRect;
        o.mRotationDegrees = this.mRotationDegrees;
        o.mDstBitmap = this.mDstBitmap;
        return o;
    }

    public void release(){
        mNativeYUVImage.release();
    }

    // Converts the YUV image to ARGB rotated by mRotationDegrees and caches the result
    public int[] getPixels() {
        // The cache is filled on first success and never reset, so later changes to
        // mRotationDegrees or the image don't show in it.
        if(mPixels != null){
            return mPixels;
        }
        int argb[] = mNativeYUVImage.argb();

        // At 0 degrees the array from the native image is cached as is, with no copy.
        if(mRotationDegrees == 0) {
            mPixels = argb;
        } else if (mRotationDegrees == 90) {
            // Clockwise turn: each output row is one source column read from bottom to top. For a
            // 3x2 source a b c / d e f the result, 2 wide and 3 high, is d a / e b / f c.
            int index = 0;
            mPixels = new int[mNativeYUVImage.getHeight()*mNativeYUVImage.getWidth()];
            for(int w = 0;w<mNativeYUVImage.getWidth();w++) {
                for(int h=mNativeYUVImage.getHeight()-1;h>=0;h--) {
                    mPixels[index++] = argb[w+h*mNativeYUVImage.getWidth()] ;
                }
            }
        } else if (mRotationDegrees == 180) {
            // Both loops run backwards, so the same 3x2 source becomes f e d / c b a.
            mPixels = new int[mNativeYUVImage.getHeight()*mNativeYUVImage.getWidth()];
            int index = 0;
            for(int h=mNativeYUVImage.getHeight()-1;h>=0;h--) {
                for(int w = mNativeYUVImage.getWidth()-1;w>=0;w--) {
                    mPixels[index++] = argb[w+h*mNativeYUVImage.getWidth()] ;
                }
            }
        } else if (mRotationDegrees == 270) {
            // Counterclockwise turn: source columns from right to left, each read top to bottom,
            // giving c f / b e / a d for the 3x2 source.
            int index = 0;
            mPixels = new int[mNativeYUVImage.getHeight()*mNativeYUVImage.getWidth()];
            for(int w = mNativeYUVImage.getWidth()-1;w>=0;w--) {
                for(int h=0;h<mNativeYUVImage.getHeight();h++) {
                    mPixels[index++] = argb[w+h*mNativeYUVImage.getWidth()] ;
                }
            }
        }

        // For any rotation other than the four above mPixels stays null, so null is returned and
        // the conversion is retried on each call.
        return mPixels;
    }

    public Bitmap getBitmapForSize(int width,int height) {
        int pixels[] = getPixels();
        Bitmap argb8888Bitmap = null;

        try {
            // If creating the bitmap fails, the exception is printed and rethrown with its cause.
            argb8888Bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
            argb8888Bitmap.setPixels(pixels,0, getWidth(),0,0, getWidth(), getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in setPixels leaves the bitmap created, so it is kept and the method goes
            // on with it.
            if (argb8888Bitmap == null) {
                throw new RuntimeException(e);
            }
        }

        if(width != argb8888Bitmap.getWidth() || height != argb8888Bitmap.getHeight()) {
            // Scale factors are set per axis, so aspect ratio is not kept: 1080x1920 asked as
            // 540x540 gives 0.5 and about 0.28. The false filter flag turns off bilinear
            // filtering.
            float scaleWidth = (float) width / argb8888Bitmap.getWidth();
            float scaleHeight = (float) height / argb8888Bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            argb8888Bitmap = Bitmap.createBitmap(
                    argb8888Bitmap,
                    0, 0,
                    argb8888Bitmap.getWidth(), argb8888Bitmap.getHeight(),
                    matrix, false);
        }

        return argb8888Bitmap;


    }

    /**
     * Same bitmap building and scaling as getBitmapForSize, then the scaled bitmap's pixels are
     * read into a new array.
     */
    public int[] getPixelsForSize(int width,int height) {
        int pixels[] = getPixels();
        Bitmap argb8888Bitmap = null;
        try {
            argb8888Bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
            argb8888Bitmap.setPixels(pixels,0, getWidth(),0,0, getWidth(), getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            if (argb8888Bitmap == null) {
                throw new RuntimeException(e);
            }
        }

        if(width != argb8888Bitmap.getWidth() || height != argb8888Bitmap.getHeight()) {
            float scaleWidth = (float) width / argb8888Bitmap.getWidth();
            float scaleHeight = (float) height / argb8888Bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            argb8888Bitmap = Bitmap.createBitmap(
                    argb8888Bitmap,
                    0, 0,
                    argb8888Bitmap.getWidth(), argb8888Bitmap.getHeight(),
                    matrix, false);
        }

        int[] data = new int[width*height];
        // Reads a width by height block with row stride width, so pixel (x, y) lands at index x +
        // y*width.
        argb8888Bitmap.getPixels(data,0,width,0,0,width,height);

        return data;
    }

}
