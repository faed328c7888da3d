package com.torderix.demo.Foundation;

import java.util.UUID;

/**
 * The image data lives in native memory, keyed by mId; this object keeps only the key and the
 * size.
 */
public class NativeYUVImage {
    // 此字段用来识别 被本地使用的此实例
    private String mId;
    private int mWidth;
    private int mHeight;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the native image under the same id. After an explicit release() the id is released
        // a second time here.
        release(mId);
    }

    public void release() {
        release(mId);
    }

    public NativeYUVImage(String path_) {
        // The id is a random UUID, unique across live instances.
        mId = UUID.randomUUID().toString();
        int[] result = NativeYUVImage2(mId, path_);
        // The native side returns the width at index 0 and the height at index 1.
        mWidth = result[0];
        mHeight = result[1];
    }

    /**
     *  由 y u v 平面数据 创建本地图像
     *      yData / uData / vData : 各平面数据
     *      yOffsetStride / uOffsetStride / vOffsetStride : 各平面的行跨度
     *      uvPixelStride : u v 平面中相邻像素的间距
     *      picWidth / picHeight : 图像宽高
     */
    public NativeYUVImage(byte[] yData, int yOffsetStride, byte[] uData, int uOffsetStride,
                          byte[] vData, int vOffsetStride, int uvPixelStride, int picWidth, int picHeight) {
        mId = UUID.randomUUID().toString();
        mWidth = picWidth;
        mHeight = picHeight;
        // The native return value is ignored, so a failed creation is not detected here.
        NativeYUVImage(mId, yData, yOffsetStride, uData, uOffsetStride, vData, vOffsetStride, uvPixelStride, picWidth, picHeight);
    }

    /**
     * 将位图字节 写入 指定文件 注意 不会压缩
     *      path_ : 指定 文件路径
     */
    public void saveToFile(String path_) {
        saveToFile(mId, path_);
    }

    /**
     * 将位图 压缩后 写入 指定文件
     *      path_ : 压缩后 写入的文件路径
     *      scaledWidth_ : 压缩后 横向像素
     *      scaledHeight_ : 压缩后 竖向像素
     */
    public void saveScaleToFile(String path_, int scaledWidth_, int scaledHeight_) {
        saveScaleToFile(mId, path_, scaledWidth_, scaledHeight_);
    }

    public int[] argb() {
        return argb(mId);
    }

    
    static {
        // Runs at class load; without this library, every native method in the class throws
        // UnsatisfiedLinkError.
        System.loadLibrary("ffmpegNative");
    }
    
    private native int NativeYUVImage(String id, byte[] yData, int yStride, byte[] uData,
                                        int uStride, byte[] vData, int vStride, int pixelStride,
                                        int picWidth, int picHeight);
    private native int[] NativeYUVImage2(String id, String path);
    private native void release(String id);
    private native void saveToFile(String id, String path_);
    private native void saveScaleToFile(String id, String path_, int scaledWidth_, int scaledHeight_);
    
    private native int[] argb(String id);
}
