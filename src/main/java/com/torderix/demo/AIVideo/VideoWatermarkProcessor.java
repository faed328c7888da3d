package com.torderix.demo.AIVideo;

/**
 * 视频水印处理器
 */
public class VideoWatermarkProcessor {
}
