/*
 * Declares one native routine for per-image mean and standard deviation; it is an instance method,
 * so calls need a ColorCopyJNI object.
 */
package com.torderix.sdk;

public class ColorCopyJNI {
    /**
     * JNI方法声明
     * 计算图像的均值和标准差
     *
     * @param imageData 图像像素的整数数组
     * @param width 图像宽度
     * @param height 图像高度
     * @return 包含均值和标准差的double数组
     */
    public native double[] meanStdDev(int[] imageData, int width, int height);
}
