/*
 * Declares a native depth estimation call that takes BGRA pixels, a model name and a
 * caller-allocated output buffer; as an instance method it needs a DepthJNI object.
 */
package com.torderix.sdk;

public class DepthJNI {
    /**
     * JNI方法声明
     * 对输入的位图数据进行深度估计处理
     *
     * @param bgraData   BGRA格式的整数数组
     * @param width      输入图像宽度
     * @param height     输入图像高度
     * @param modelName  模型名称字符串
     * @param outputData 预分配的输出缓冲区
     * @return 处理后的深度图像数据
     */
    public native int[] estimateDepth(int[] bgraData, int width, int height, String modelName, int[] outputData);
}
