/*
 * Static wrappers that turn Bitmaps into packed ARGB int arrays and pass them to native routines.
 * The routines cut an image by a green mask, paste one image onto another, merge two masks, expand
 * a mask, keep only its largest green region and smooth its edges. The results come back as new
 * ARGB_8888 bitmaps. Every public method runs the same sequence: null check, an optional rescale
 * of the second bitmap to match the first, conversion to int arrays, the native call, a
 * null-result check, then conversion back. Any exception is logged under TAG and becomes a null
 * return. The class keeps no state beyond the log tag.
 */
package com.torderix.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;

public class MaskImageToolJNI {
    // log tag
    public static final String TAG = "FP";

    /**
     * 反扣命令：反向抠图（扣除绿色区域后，剩下的是原来的image减去gcMaskUIImage和image重叠的部分）
     * 
     * @param image    图像层
     * @param mask     绿色mask层
     * @param sigValue mask边缘优化（0-255）
     * @return 处理后的图像
     */
    public static Bitmap cutImage(Bitmap image, Bitmap mask, int sigValue) {
        // A null input returns null before any conversion work is done.
        if (image == null || mask == null) {
            Log.e(TAG, "cutImage: 输入图像或掩码为null");
            return null;
        }
        // The native call gets only the image's width and height, so the mask is rescaled to that
        // size first. Both arrays then hold width*height entries; for example, a 100x50 mask with
        // a 200x100 image is scaled by 2.0 on each axis.
        try {
            // 确保图像和掩码尺寸相同
            if (image.getWidth() != mask.getWidth() || image.getHeight() != mask.getHeight()) {
                // 如果尺寸不同，将掩码缩放到图像尺寸
                mask = resizeBitmap(mask, image.getWidth(), image.getHeight());
            }

            // 转换为int数组
            int[] imageData = bitmapToIntArray(image);
            // Both arrays are row-major, with pixel (x, y) at index y*width+x, which matches the
            // width and height passed alongside them.
            int[] maskData = bitmapToIntArray(mask);

            // 调用native方法
            int[] result = cutByGreenMaskNative(imageData, maskData, image.getWidth(), image.getHeight(), sigValue);

            // A null native result is reported the same way as the failure paths, as a null
            // Bitmap.
            if (result == null) {
                Log.e(TAG, "cutByGreenMaskNative返回空结果");
                return null;
            }

            // 转换回Bitmap
            return intArrayToBitmap(result, image.getWidth(), image.getHeight());

        } catch (Exception e) {
            // Only the message is logged, not the stack trace, and the caller sees nothing but
            // null.
            Log.e(TAG, "cutImage失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 粘贴命令：将前景image绘制到背景bacImage上
     * 
     * @param backgroundImage 背景图像
     * @param image           要粘贴的前景图像
     * @param position        粘贴位置
     * @return 粘贴后的结果图像
     */
    public static Bitmap pasteImage(Bitmap backgroundImage, Bitmap image, Point position) {
        if (backgroundImage == null || image == null) {
            Log.e(TAG, "pasteImage: 输入图像为null");
            return null;
        }
        // position is not null-checked, so a null Point throws inside this try and comes back as
        // null.
        try {

            // 转换为int数组
            int[] backgroundData = bitmapToIntArray(backgroundImage);
            // No size matching happens here: background and foreground keep their own dimensions,
            // and both pairs are passed to native together with the paste offset.
            int[] imageData = bitmapToIntArray(image);

            // 调用native方法
            int[] result = pasteImageNative(backgroundData, imageData,
                    backgroundImage.getWidth(), backgroundImage.getHeight(),
                    image.getWidth(), image.getHeight(),
                    position.x, position.y);

            if (result == null) {
                Log.e(TAG, "pasteImageNative返回空结果");
                return null;
            }

            // 转换回Bitmap
            return intArrayToBitmap(result, backgroundImage.getWidth(), backgroundImage.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "pasteImage失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 反扣效果mask优化，输出小尺寸图像
     * 
     * @param image    图像层
     * @param mask     绿色mask层
     * @param sigValue mask边缘优化（0-255）
     * @param position 左上角坐标
     * @return 处理后的图像
     */
    public static Bitmap cutImageToSmallRect(Bitmap image, Bitmap mask, int sigValue, Point position) {
        // The inputs follow the same rules as cutImage. The output size, however, comes from the
        // native result rather than from the input image.
        if (image == null || mask == null) {
            Log.e(TAG, "cutImageToSmallRect: 输入图像或掩码为null");
            return null;
        }
        try {
            // 确保图像和掩码尺寸相同
            if (image.getWidth() != mask.getWidth() || image.getHeight() != mask.getHeight()) {
                // 如果尺寸不同，将掩码缩放到图像尺寸
                mask = resizeBitmap(mask, image.getWidth(), image.getHeight());
            }

            // 转换为int数组
            int[] imageData = bitmapToIntArray(image);
            // As in cutImage, the mask already has the image's size at this point, so both arrays
            // have the same length.
            int[] maskData = bitmapToIntArray(mask);

            // 调用native方法
            CutResult result = cutToSmallRectByGreenMaskNative(imageData, maskData, image.getWidth(), image.getHeight(),
                    sigValue);

            // Both a missing result object and a missing pixel array count as failure. In that
            // case position keeps its old value, because it is written only after this check.
            if (result == null || result.data == null) {
                Log.e(TAG, "cutToSmallRectByGreenMaskNative返回空结果");
                return null;
            }
            // position is an output parameter: the caller's Point is overwritten with the top-left
            // corner from the native result. The Point must therefore be non-null, and the bitmap
            // that follows is sized by result.width and result.height.
            position.x = result.leftTopX;
            position.y = result.leftTopY;

            // 转换回Bitmap
            return intArrayToBitmap(result.data, result.width, result.height);

        } catch (Exception e) {
            Log.e(TAG, "cutImageToSmallRect失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * mask相加
     */
    public static Bitmap mask1AddMask2(Bitmap mask1, Bitmap mask2) {
        // If one mask is null, the other is returned as the same object, not a copy. If both are
        // null, the result is null.
        if (mask1 == null)
            return mask2;
        if (mask2 == null)
            return mask1;
        // mask2 is scaled to mask1's size, so mask1 sets the output dimensions. For example, mask1
        // at 400x300 and mask2 at 200x150 gives scale factors 2.0 and 2.0.
        try {
            // 确保两个mask尺寸相同
            if (mask1.getWidth() != mask2.getWidth() || mask1.getHeight() != mask2.getHeight()) {
                // 如果尺寸不同，将第二个mask缩放到第一个mask的尺寸
                mask2 = resizeBitmap(mask2, mask1.getWidth(), mask1.getHeight());
            }

            // 转换为int数组
            int[] mask1Data = bitmapToIntArray(mask1);
            int[] mask2Data = bitmapToIntArray(mask2);

            // 调用native方法
            int[] result = mergeMasksNative(mask1Data, mask2Data, mask1.getWidth(), mask1.getHeight());

            if (result == null) {
                Log.e(TAG, "mergeMasksNative返回空结果");
                return null;
            }

            // 转换回Bitmap
            return intArrayToBitmap(result, mask1.getWidth(), mask1.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "mask1AddMask2失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 扩大选区
     * 
     * @param mask   gcMaskUIImage掩码图像
     * @param addVal 扩展的层数，0表示不扩展
     * @return 扩展后的掩码图像
     */
    public static Bitmap expandMaskUIImage(Bitmap mask, int addVal) {
        if (mask == null) {
            Log.e(TAG, "expandMaskUIImage: 输入掩码为null");
            return null;
        }
        // There is a single input, so no rescale is needed. addVal is passed through unchecked as
        // the native layer count.
        try {

            // 转换为int数组
            int[] maskData = bitmapToIntArray(mask);

            // 调用native方法
            int[] result = expandMaskNative(maskData, mask.getWidth(), mask.getHeight(), addVal);

            if (result == null) {
                Log.e(TAG, "expandMaskNative返回空结果");
                return null;
            }

            // The output keeps the input mask's width and height.
            return intArrayToBitmap(result, mask.getWidth(), mask.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "expandMaskUIImage失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 移除最小区域，只保留最大的绿色区域
     * 
     * @param mask 绿色mask层
     * @return 处理后的图像
     */
    public static Bitmap keepLargestGreenRegion(Bitmap mask) {
        if (mask == null) {
            Log.e(TAG, "keepLargestGreenRegion: 输入掩码为null");
            return null;
        }

        // This method follows the same single-mask pattern: convert, call native, then rebuild at
        // the input's dimensions.
        try {
            // 转换为int数组
            int[] maskData = bitmapToIntArray(mask);

            // 调用native方法
            int[] result = keepLargestGreenRegionNative(maskData, mask.getWidth(), mask.getHeight());

            if (result == null) {
                Log.e(TAG, "keepLargestGreenRegionNative返回空结果");
                return null;
            }

            // 转换回Bitmap
            return intArrayToBitmap(result, mask.getWidth(), mask.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "keepLargestGreenRegion失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 使用OpenCV边缘羽化mask
     * 
     * @param mask 绿色mask层
     * @return 羽化处理后的图像
     */
    public static Bitmap smoothMaskEdgesWithOpenCV(Bitmap mask) {
        if (mask == null) {
            Log.e(TAG, "smoothMaskEdgesWithOpenCV: 输入掩码为null");
            return null;
        }

        // Only the mask and its size go to native; there is no strength parameter on the Java
        // side.
        try {
            // 转换为int数组
            int[] maskData = bitmapToIntArray(mask);

            // 调用native方法
            int[] result = smoothMaskEdgesNative(maskData, mask.getWidth(), mask.getHeight());

            if (result == null) {
                Log.e(TAG, "smoothMaskEdgesNative返回空结果");
                return null;
            }

            // 转换回Bitmap
            return intArrayToBitmap(result, mask.getWidth(), mask.getHeight());

        } catch (Exception e) {
            Log.e(TAG, "smoothMaskEdgesWithOpenCV失败: " + e.getMessage());
            return null;
        }
    }

    // ------------------------------------
    // ----- native methods ----------
    // ------------------------------------

    /**
     * 调用native方法实现绿色mask扣除功能
     * 
     * @param imageData 原始图像数据
     * @param maskData  掩码数据
     * @param width     图像宽度
     * @param height    图像高度
     * @param margin    边缘优化半径
     * @return 处理后的图像数据
     */
    public static native int[] cutByGreenMaskNative(int[] imageData, int[] maskData, int width, int height, int margin);

    /**
     * 调用native方法实现粘贴功能
     * 
     * @param backgroundData 背景图像数据
     * @param imageData      要粘贴的图像数据
     * @param bgWidth        背景图像宽度
     * @param bgHeight       背景图像高度
     * @param imgWidth       图像宽度
     * @param imgHeight      图像高度
     * @param posX           粘贴位置X坐标
     * @param posY           粘贴位置Y坐标
     * @return 粘贴后的图像数据
     */
    public static native int[] pasteImageNative(int[] backgroundData, int[] imageData,
            int bgWidth, int bgHeight, int imgWidth, int imgHeight,
            int posX, int posY);

    /**
     * 调用native方法实现绿色mask扣除功能，输出小尺寸图像
     * 
     * @param imageData 原始图像数据
     * @param maskData  掩码数据
     * @param width     图像宽度
     * @param height    图像高度
     * @param margin    边缘优化半径
     * @return 处理后的图像数据
     */
    public static native CutResult cutToSmallRectByGreenMaskNative(int[] imageData, int[] maskData, int width,
            int height, int margin);

    /**
     * 调用native方法实现mask合并功能
     * 
     * @param mask1Data 第一个掩码数据
     * @param mask2Data 第二个掩码数据
     * @param width     图像宽度
     * @param height    图像高度
     * @return 合并后的掩码数据
     */
    public static native int[] mergeMasksNative(int[] mask1Data, int[] mask2Data, int width, int height);

    /**
     * 调用native方法实现mask扩展功能
     * 
     * @param maskData 原始掩码数据
     * @param width    图像宽度
     * @param height   图像高度
     * @param layers   扩展的层数
     * @return 扩展后的掩码数据
     */
    public static native int[] expandMaskNative(int[] maskData, int width, int height, int layers);

    /**
     * 调用native方法只保留最大的绿色区域
     * 
     * @param maskData 原始掩码数据
     * @param width    图像宽度
     * @param height   图像高度
     * @return 处理后的掩码数据
     */
    public static native int[] keepLargestGreenRegionNative(int[] maskData, int width, int height);

    /**
     * 调用native方法进行OpenCV边缘羽化
     * 
     * @param maskData 原始掩码数据
     * @param width    图像宽度
     * @param height   图像高度
     * @return 羽化处理后的掩码数据
     */
    public static native int[] smoothMaskEdgesNative(int[] maskData, int width, int height);

    /**
     * Filled by cutToSmallRectByGreenMaskNative. data is read by intArrayToBitmap with stride
     * width, so it needs at least width*height entries.
     */
    public static class CutResult {
        public int width;
        public int height;
        /**
         * leftTopX and leftTopY are copied into the caller's Point by cutImageToSmallRect.
         */
        public int leftTopX;
        public int leftTopY;
        public int[] data;
    }

    // -------------------------------------------------
    // util methods
    // -------------------------------------------------

    /**
     * 将Bitmap转换为int数组
     */
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; for example, a 640x480 bitmap gives 307200 entries.
        int[] pixels = new int[width * height];
        // An offset of 0 and a stride of width pack the rows back to back with no padding. Colors
        // come out as non-premultiplied ARGB ints.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * 将int数组转换为Bitmap
     */
    public static Bitmap intArrayToBitmap(int[] pixels, int width, int height) {
        // The result is always a new mutable ARGB_8888 bitmap, whatever config the source had.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // If pixels has fewer than width*height entries, setPixels throws, and the wrappers' catch
        // turns that into a null return.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 缩放Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap source, int width, int height) {
        // Each axis gets its own float factor, so the aspect ratio is not kept. For example,
        // 100x50 to 200x200 gives 2.0 and 4.0.
        float scaleWidth = ((float) width) / source.getWidth();
        float scaleHeight = ((float) height) / source.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Passing true enables filtering while scaling. The source bitmap itself is not changed.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
