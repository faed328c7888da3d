/*
 * Extends PlayerLayerInfo with a pixel array and its width and height.
 */
package com.torderix.demo.Foundation;

/**
 * 保存一个图片（非视频）轨道的播放信息
 */
public class PlayerPhotoLayerInfo extends PlayerLayerInfo {
    int[] mPixels = null;
    int mWidth;
    int mHeight;
}
