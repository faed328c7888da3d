package com.torderix.demo.Foundation;

/**
 * Java entry points for native pixel file routines.
 */
public class NativeFileIO {
    static {
        System.loadLibrary("ffmpegNative");
    }

    /**
     * 将指定像素数据存放到指定文件
     * pixels_ : 像素数据数组
     * width_ : 位图宽度 px值
     * height_ : 位图高度 px值
     * path_ : 指定写入的文件路径
     */
    public static native void writeToFile(int[] pixels_, int width_, int height_, String path_);
    /**
     * 将像素数组 压缩 后 写入到 指定路径
     * pixels_ : 像素数组
     * pixWidth_ : 数组原 图像宽
     * pixHeight_ : 数组原图像高
     * scaledWidth_ : 压缩后 数组图像宽
     * scaledHeight_ : 压缩后 数组图像高
     * path_ : 压缩后写入的文件路径
     */
    public static native void writeScaleToFile(int[] pixels_, int pixWidth_, int pixHeight_,
                                               int scaledWidth_, int scaledHeight_, String path_);

    public static native int[] readPixelsFromFile(String path_);
    /**
     * Returns size information as an int array; its layout is set by the native side.
     */
    public static native int[] readPixelsSizeFromFile(String path_);
}
