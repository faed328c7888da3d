/*
 * Bridges Android Bitmaps and native image routines for green-mask cutting, cropping, pasting,
 * mask cleanup and depth flattening. Each Bitmap wrapper reads pixels into a row-major ARGB int
 * array, passes it with its width and height to a native method, and rebuilds an ARGB_8888 Bitmap
 * from the returned array. The cutting wrappers first resize a mismatched mask to the image size
 * so both arrays have equal length. cutToSmallRectByGreenMask reports the crop's top-left corner
 * through a Point, and pasteImage takes a top-left Point in the same form. The guarded wrappers
 * log under TAG and return null on null input, a null native result or any Exception; expandMask,
 * flattenedSwayDepthImage and calculateMaskRange have no such guard.
 */
package com.torderix.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

public class BitmapToolJNI {

    public static final String TAG = "FP";

    // 裁切后的图片包含位置信息
    public static class CutResult {
        /**
         * Filled by cutToSmallRectByGreenMaskNative; the wrapper builds a width by height Bitmap
         * from data, so data must hold at least width*height pixels or setPixels throws.
         */
        public int[] data;
        public int width;
        public int height;
        public int leftTopX;  // 在原图上的左上角X
        public int leftTopY;  // 在原图上的左上角Y
    }

    // 将Bitmap转换为int数组
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, row by row with a stride of width: a 100x50 bitmap gives 5000
        // entries, with pixel (x, y) at index y*width + x.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    // 将int数组转换为Bitmap
    public static Bitmap intArrayToBitmap(int[] pixels, int width, int height) {
        // Width and height must be positive for createBitmap, and pixels must hold at least
        // width*height entries for setPixels; a shorter or null array makes it throw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // 调整Bitmap尺寸
    public static Bitmap resizeBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so aspect ratio is not kept: a 200x100 bitmap resized to
        // 400x400 gets factors 2.0 and 4.0. The float cast avoids integer division, which would
        // give 0 for any target smaller than the source.
        float scaleWidth = (float) targetWidth / bitmap.getWidth();
        float scaleHeight = (float) targetHeight / bitmap.getHeight();
        matrix.postScale(scaleWidth, scaleHeight);

        // The final true turns on filtering while scaling, smoothing the result instead of picking
        // nearest pixels.
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // JNI原生方法声明
    public static native int[] cutByGreenMaskNative(
            int[] imageData, int[] maskData,
            int imageWidth, int imageHeight,
            int threshold);

    /**
     * Wrapped by cutToSmallRectByGreenMask, which treats a null return or a null data field as
     * failure.
     */
    public static native CutResult cutToSmallRectByGreenMaskNative(
            int[] imageData, int[] maskData,
            int imageWidth, int imageHeight,
            int threshold);

    /**
     * pasteImage builds its Bitmap at the cropped image's width and height, so the returned array
     * is read at that size, not at the original's.
     */
    public static native int[] pasteImageNative(
            int[] originalData, int[] imageData,
            int originalWidth, int originalHeight,
            int imageWidth, int imageHeight,
            int posX, int posY);

    public static native int[] keepLargestGreenRegionNative(
            int[] maskData, int width, int height);

    /**
     * Shares its name with the Bitmap overload below; Java picks this one when given an int array
     * plus width and height.
     */
    public static native int[] expandMask(int[] maskData, int width, int height, int expandPixels);

    // flattenedSwayDepthImage JNI方法声明
    public static native int[] flattenedSwayDepthImage(int[] imageData, int width, int height, Point modelSize);

    // 计算掩码范围，返回8个浮点数（4个点的x、y）
    public static native float[] calculateMaskRange(int[] maskData, int width, int height);

    // Java层接口 - 计算掩码范围，结果依次写入四个点
    public static void calculateMaskRange(Bitmap maskImage, PointF firstPoint, PointF secondPoint,
                                          PointF thirdPoint, PointF fourthPoint) {
        // The native array must hold at least eight floats, read as x then y for each of the four
        // points in order. The PointF objects are updated in place and must be non-null, and a
        // null mask throws straight to the caller.
        float[] range = calculateMaskRange(bitmapToIntArray(maskImage), maskImage.getWidth(), maskImage.getHeight());
        firstPoint.x = range[0];
        firstPoint.y = range[1];
        secondPoint.x = range[2];
        secondPoint.y = range[3];
        thirdPoint.x = range[4];
        thirdPoint.y = range[5];
        fourthPoint.x = range[6];
        fourthPoint.y = range[7];
    }

    // Java层接口 - 根据绿色掩码裁切图片（返回Bitmap）
    public static Bitmap cutByGreenMask(Bitmap image, Bitmap maskImage, int tolerance) {
        // Both Bitmaps are required; a null one returns null before any native call.
        if (image == null || maskImage == null) {
            Log.e(TAG, "cutImage: 输入图像或掩码为null");
            return null;
        }

        try {
            // 确保掩码尺寸与图像一致
            Bitmap resizedMask = maskImage;
            if (image.getWidth() != maskImage.getWidth() ||
                    image.getHeight() != maskImage.getHeight()) {
                // A 512x512 mask on a 1024x768 image is scaled by 2.0 and 1.5, so both int arrays
                // have 1024*768 entries and the native code can index them alike.
                resizedMask = resizeBitmap(maskImage, image.getWidth(), image.getHeight());
            }

            // 转换为int数组
            int[] inputImageArray = bitmapToIntArray(image);
            int[] inputMaskArray = bitmapToIntArray(resizedMask);

            // 调用JNI方法
            int[] resultArray = cutByGreenMaskNative(
                    inputImageArray, inputMaskArray,
                    image.getWidth(), image.getHeight(),
                    tolerance
            );

            if (resultArray == null) {
                Log.e(TAG, "cutByGreenMaskNative返回空结果");
                return null;
            }

            // Output is read at the input image's size, so this cut keeps the original dimensions,
            // unlike cutToSmallRectByGreenMask.
            return intArrayToBitmap(resultArray, image.getWidth(), image.getHeight());

        } catch (Exception e) {
            // Only Exception is caught, so errors such as OutOfMemoryError from the large arrays
            // still reach the caller; after logging, the method falls through to return null.
            Log.e(TAG, "cutImage失败: " + e.getMessage());
        }

        return null;
    }

    // Java层接口 - 根据绿色掩码裁切图片并裁剪到最小矩形（返回Bitmap和位置信息）
    public static Bitmap cutToSmallRectByGreenMask(Bitmap image, Bitmap maskImage,
                                                   int tolerance, Point over_croppingRect) {
        if (image == null || maskImage == null) {
            Log.e(TAG, "cutImageToSmallRect: 输入图像或掩码为null");
            return null;
        }

        try {
            // 确保掩码尺寸与图像一致
            Bitmap resizedMask = maskImage;
            if (image.getWidth() != maskImage.getWidth() ||
                    image.getHeight() != maskImage.getHeight()) {
                // Same mask resize as in cutByGreenMask, keeping the two arrays the same length.
                resizedMask = resizeBitmap(maskImage, image.getWidth(), image.getHeight());
            }

            // 转换为int数组
            int[] inputImageArray = bitmapToIntArray(image);
            int[] inputMaskArray = bitmapToIntArray(resizedMask);

            // 调用JNI方法
            CutResult result = cutToSmallRectByGreenMaskNative(
                    inputImageArray, inputMaskArray,
                    image.getWidth(), image.getHeight(),
                    tolerance
            );

            // On this or any other failure over_croppingRect keeps its old values, so callers
            // should check for null before using it.
            if (result == null || result.data == null) {
                Log.e(TAG, "cutToSmallRectByGreenMaskNative返回空结果");
                return null;
            }

            // 填充位置信息
            over_croppingRect.x = result.leftTopX;
            // A null over_croppingRect makes the x assignment above throw a NullPointerException,
            // which the catch turns into a logged null return. The Bitmap is then built at the
            // native result's own width and height, not the input's.
            over_croppingRect.y = result.leftTopY;

            // 直接根据返回的尺寸转换为Bitmap
            return intArrayToBitmap(result.data, result.width, result.height);

        } catch (Exception e) {
            Log.e(TAG, "cutImageToSmallRect失败: " + e.getMessage());
        }

        return null;
    }

    // Java层接口 - 将裁切后的图片贴回到原始尺寸（Bitmap版本）
    public static Bitmap pasteImage(Bitmap original, Bitmap croppedImage, Point leftTop) {
        if (original == null || croppedImage == null) {
            Log.e(TAG, "pasteImage: 输入图像为null");
            return null;
        }

        try {
            // 转换为int数组
            int[] originalArray = bitmapToIntArray(original);
            // A null leftTop throws NullPointerException when its x is read, which the catch
            // handles like other failures.
            int[] croppedArray = bitmapToIntArray(croppedImage);

            // 调用JNI方法
            int[] resultArray = pasteImageNative(
                    originalArray, croppedArray,
                    original.getWidth(), original.getHeight(),
                    croppedImage.getWidth(), croppedImage.getHeight(),
                    leftTop.x, leftTop.y
            );

            if (resultArray == null) {
                Log.e(TAG, "pasteImageNative返回空结果");
                return null;
            }

            // The result takes the cropped image's size, not the original's: pasting a 200x100
            // image into a 1000x800 original yields a 200x100 Bitmap.
            return intArrayToBitmap(resultArray, croppedImage.getWidth(), croppedImage.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "pasteImage失败: " + e.getMessage());
        }

        return null;
    }

    // Java层接口 - 保留最大的绿色连通域（Bitmap版本）
    public static Bitmap keepLargestGreenRegion(Bitmap maskImage) {
        if (maskImage == null) {
            Log.e(TAG, "keepLargestGreenRegion: 输入掩码为null");
            return null;
        }

        try {
            // 转换为int数组
            int[] inputMaskArray = bitmapToIntArray(maskImage);

            // 调用JNI方法
            int[] resultArray = keepLargestGreenRegionNative(
                    inputMaskArray, maskImage.getWidth(), maskImage.getHeight()
            );

            if (resultArray == null) {
                Log.e(TAG, "keepLargestGreenRegionNative返回空结果");
                return null;
            }

            // Output keeps the mask's dimensions.
            return intArrayToBitmap(resultArray, maskImage.getWidth(), maskImage.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "keepLargestGreenRegion失败: " + e.getMessage());
        }

        return null;
    }

    // Java层接口 - 创建一个指定尺寸的零值Bitmap
    public static Bitmap createZeroBitmap(int width, int height) {
        // Zero or negative sizes are rejected here, since createBitmap would throw for them.
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "createZeroBitmap: 无效的尺寸 width=" + width + ", height=" + height);
            return null;
        }

        try {
            // 创建全零像素数组
            int[] zeroPixels = new int[width * height];
            // 数组默认初始化为0，ARGB全为0

            // 转换为Bitmap返回
            return intArrayToBitmap(zeroPixels, width, height);

        } catch (Exception e) {
            Log.e(TAG, "createZeroBitmap失败: " + e.getMessage());
        }

        return null;
    }

    // Java层接口 - 创建一个指定尺寸，充满指定颜色的Bitmap
    public static Bitmap createColorBitmap(int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "createColorBitmap: 无效的尺寸 width=" + width + ", height=" + height);
            return null;
        }

        try {
            // 创建指定颜色的像素数组
            int[] colorPixels = new int[width * height];
            // Each pixel gets the same packed ARGB value; 0xFF00FF00, for example, fills the
            // bitmap with opaque green.
            for (int i = 0; i < colorPixels.length; i++) {
                colorPixels[i] = color;
            }

            // 转换为Bitmap返回
            return intArrayToBitmap(colorPixels, width, height);

        } catch (Exception e) {
            Log.e(TAG, "createColorBitmap失败: " + e.getMessage());
        }

        return null;
    }


    // Java层接口 - 扩张掩码Bitmap输入输出
    public static Bitmap expandMask(Bitmap bitmap, int expandPixels) {
        // No null check or try here: a null bitmap throws straight to the caller, and a null
        // native result makes setPixels throw.
        int[] inputArray = bitmapToIntArray(bitmap);
        int[] expandedArray = expandMask(inputArray, bitmap.getWidth(), bitmap.getHeight(), expandPixels);
        return intArrayToBitmap(expandedArray, bitmap.getWidth(), bitmap.getHeight());
    }

    // flattenedSwayDepthImage Java接口 - Bitmap输入输出
    public static Bitmap flattenedSwayDepthImage(Bitmap depthImage, Point modelSize) {
        int[] inputArray = bitmapToIntArray(depthImage);
        int width = depthImage.getWidth();
        int height = depthImage.getHeight();

        // modelSize is passed through untouched; the result is read back at the input's width and
        // height, so the native array must be at least that long.
        int[] resultArray = flattenedSwayDepthImage(inputArray, width, height, modelSize);

        // 直接创建结果Bitmap并返回
        return intArrayToBitmap(resultArray, width, height);
    }
}
