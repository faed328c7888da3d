package com.torderix.demo.Foundation;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Copies a decoder output Image (YUV_420_888, asked for with COLOR_FormatYUV420Flexible) into a
 * NativeYUVImage, keeping each plane's row stride and the shared u/v pixel stride.
 */
public class YUVTool {

    public static NativeYUVImage getNativeYUVImageFromImage(Image image, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        byte[] yData = planeBytes(planes[0].getBuffer());
        byte[] uData = planeBytes(planes[1].getBuffer());
        byte[] vData = planeBytes(planes[2].getBuffer());
        return new NativeYUVImage(yData, planes[0].getRowStride(), uData, planes[1].getRowStride(),
                vData, planes[2].getRowStride(), planes[1].getPixelStride(), width, height);
    }

    private static byte[] planeBytes(ByteBuffer buffer) {
        ByteBuffer b = buffer.duplicate();
        byte[] data = new byte[b.remaining()];
        b.get(data);
        return data;
    }
}
