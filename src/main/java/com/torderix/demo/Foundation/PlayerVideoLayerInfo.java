package com.torderix.demo.Foundation;

/**
 * 保存一个视频层的信息
 */
public class PlayerVideoLayerInfo {
    //将视频解码为像素列表文件的路径
    private String mVideoPixelsDir;
    //视频解码器
    private HardVideoDecoder mVideoDecoder = null;
}
