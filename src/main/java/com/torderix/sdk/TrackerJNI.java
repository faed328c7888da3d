/*
 * Native entry points for video tracking: a two-point object tracker, a planar tracker, and a
 * helper that draws a track point on a packed pixel array. The trackers report results through
 * listener callbacks and signal completion with trackerDone. Each callback receives the calling
 * TrackerJNI instance. Unlike MaskImageToolJNI, these methods are instance methods, so an object
 * must be created before calling them.
 */
package com.torderix.sdk;

public class TrackerJNI {
    /**
     * 视频跟踪函数，用于跟踪标注点或直接估算形心坐标
     * 
     * @param videoPath                     视频文件路径
     * @param originalWidth                 原始宽度
     * @param originalHeight                原始高度
     * @param startFrame                    开始帧
     * @param endFrame                      结束帧
     * @param startTime                     开始时间
     * @param endTime                       结束时间
     * @param trackStep                     跟踪步长
     * @param iniPoint1_x                   初始点1的x坐标
     * @param iniPoint1_y                   初始点1的y坐标
     * @param iniPoint2_x                   初始点2的x坐标
     * @param iniPoint2_y                   初始点2的y坐标
     * @param maxPoints                     最大点数
     * @param qualityLevel                  质量等级
     * @param minDistance                   最小距离
     * @param trackerUpdateProgressListener 更新进度监听器
     */
    public native void videoObjectTracking_2d(String videoPath, int originalWidth, int originalHeight,
            int startFrame, int endFrame, long startTime, long endTime, int trackStep, float iniPoint1_x,
            float iniPoint1_y, float iniPoint2_x, float iniPoint2_y, int maxPoints, double qualityLevel,
            int minDistance, UpdateProgressListener trackerUpdateProgressListener);

    /**
     * 视频跟踪函数，用于跟踪平面
     * 
     * @param videoPath    视频文件路径
     * @param originalW            原始宽度
     * @param originalH            原始高度
     * @param startFrame           开始帧
     * @param endFrame             结束帧
     * @param startTime            开始时间
     * @param endTime              结束时间
     * @param iniPoints            初始点坐标
     * @param outPoints            输出点坐标
     * @param savePreviousFrame    是否保存前一帧
     * @param maxPoints            最大点数
     * @param qualityLevel         质量等级
     * @param minDistance          最小距离
     * @param trackerUpdateProgressListener 更新进度监听器
     */
    public native void videoPlaneTracking(String videoPath, int originalW, int originalH, int startFrame,
            int endFrame, long startTime, long endTime, float[] iniPoints, float outPoints[], boolean savePreviousFrame,
            int maxPoints, double qualityLevel, int minDistance,
            UpdateProgressListener_forPlanarTracking trackerUpdateProgressListener);

    /**
     * Takes a packed pixel array with its width and height, a center, a radius and a brightness
     * threshold, and returns an int array.
     */
    public native int[] drawTrackPoint(int[] pixels, int width, int height, int x, int y,
            int radius,
            double brightnessThreshold);

    /**
     * 更新进度监听器接口
     */
    public interface UpdateProgressListener {

        /**
         * A per-frame report: ctx_x and ctx_y, two point coordinates, an edge angle, a scale ratio
         * and the progress value. It also carries the frame's pixels with their width, height,
         * frame index and video path.
         */
        void updateProgress(TrackerJNI tracker, float ctx_x, float ctx_y, float x1, float y1,
                float x2, float y2, float edgeAngle, float scale_ratio, float progress, int[] pixels, int width,
                int height, int frameIndex, String videoPath);

        /**
         * The end-of-tracking callback, which receives the same tracker instance as
         * updateProgress.
         */
        void trackerDone(TrackerJNI tracker);
    }

    public interface UpdateProgressListener_forPlanarTracking {

        /**
         * The planar variant reports a perspectiveTransform float array instead of points. It also
         * passes a pixel array with its size, an int type and a title string.
         */
        void updateProgress(TrackerJNI tracker, float[] perspectiveTransform, int[] pixelArray,
                int width, int height, int type, String title);

        /**
         * The end-of-tracking callback for the planar tracker.
         */
        void trackerDone(TrackerJNI tracker);
    }
}
