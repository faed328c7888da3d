/*
 * Stores line-mask key frames and computes the mask at a time by finding the surrounding pair and
 * blending centre, angle and feather between them. Frames must be in ascending time order, and
 * getKeyFrameTimes reports their times in stored order.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Line {
    public ArrayList<LayerMaskKeyFrameItem_Line> keyFrames;

    public LayerMaskKeyFrameInfo_Line() {
        keyFrames = new ArrayList<>();
    }

    // 计算关键帧插值
    public LayerMaskKeyFrameItem_Line interpolateKeyFrame(long time) {
        // 查找当前kf在哪两个kf之间
        if (hasKeyFrames()) {
            // prevKF ends as the last frame before the time and nextKF as the first frame at or
            // after it; past the last frame, both end on the last frame.
            LayerMaskKeyFrameItem_Line prevKF = null;
            LayerMaskKeyFrameItem_Line nextKF = null;
            for (int i = 0; keyFrames != null && i < keyFrames.size(); i++) {
                nextKF = keyFrames.get(i);
                if (time <= nextKF.time) {
                    break;
                }
                // 记录上一帧
                prevKF = nextKF;
            }
            if (prevKF == null && nextKF == null) {
                return null;
            } else if (prevKF == null && nextKF != null) {
                // At or before the first frame, and past the last frame through the zero-duration
                // case, the result comes from copy() rather than the stored frame.
                LayerMaskKeyFrameItem_Line retItem = nextKF.copy();
                return retItem;
            } else if (prevKF != null && nextKF == null) {
                LayerMaskKeyFrameItem_Line retItem = prevKF.copy();
                return retItem;
            }

            // 当前时间与上一个kf的插值
            long dtTimestamp = time - prevKF.time;
            // 两个kf之间的timestamp
            long durationTimestamp = nextKF.time - prevKF.time;

            LayerMaskKeyFrameItem_Line retItem;
            // 只有一帧，直接返回
            if (durationTimestamp == 0) {
                retItem = prevKF.copy();
                return retItem;
            }

            // 插值系数
            float t = (float) dtTimestamp / durationTimestamp;

            // 新建插值结果
            retItem = new LayerMaskKeyFrameItem_Line();
            // The new item gets only the time and the blended fields below; every other field
            // keeps the defaults of a new LayerMaskKeyFrameItem_Line.
            retItem.time = time;
            if (prevKF.getCurveStyle()!= 0) {
                PointF ptOutput = prevKF.getCurvePoint(t);
                if (ptOutput != null) {
                    t = ptOutput.y;
                }
            }

            PointF center_tex_pos1 = prevKF.maskInfo.center_tex_pos;
            PointF center_tex_pos2 = nextKF.maskInfo.center_tex_pos;

            float x1 = center_tex_pos1.x;
            float x2 = center_tex_pos2.x;
            float y1 = center_tex_pos1.y;
            float y2 = center_tex_pos2.y;

            // Blend is (end - start) * t + start: going from (0.2, 0.4) to (0.6, 0.4) at t = 0.25
            // gives x = 0.4 * 0.25 + 0.2 = 0.3.
            float x = (x2 - x1) * t + x1;
            float y = (y2 - y1) * t + y1;
            PointF center_tex_pos = new PointF(x, y);
            retItem.maskInfo.center_tex_pos = center_tex_pos;

            float angle1 = prevKF.maskInfo.angle;
            float angle2 = nextKF.maskInfo.angle;
            // Angle is blended as a plain number with no wrap handling, so 350 to 10 at t = 0.5
            // gives 180.
            float angle = (angle2 - angle1) * t + angle1;
            retItem.maskInfo.angle = angle;

            float feather1 = prevKF.maskInfo.feather;
            float feather2 = nextKF.maskInfo.feather;
            float feather = (feather2 - feather1) * t + feather1;
            retItem.maskInfo.feather = feather;

            // invert is a flag, so it holds the previous frame's value until the next frame is
            // reached.
            retItem.maskInfo.invert = prevKF.maskInfo.invert;

            return retItem;
        }
        return null;
    }

    public boolean hasKeyFrames() {
        return (keyFrames != null && keyFrames.size() > 0);
    }

    /**
     * Returns a new list, empty when there are no frames, with one time per frame in list order.
     */
    public ArrayList<Long> getKeyFrameTimes() {
        ArrayList<Long> timeArray = new ArrayList<>();
        if (keyFrames != null && keyFrames.size() > 0) {
            for (int i = 0; i < keyFrames.size(); i++) {
                timeArray.add(keyFrames.get(i).time);
            }
        }
        return timeArray;
    }

    /**
     * Orders LayerMaskKeyFrameItem_Line objects by ascending time, comparing the long times
     * directly; the constructor argument is unused.
     */
    public static class TimeComparator implements Comparator
    {
      public TimeComparator(LayerMaskKeyFrameInfo_Line line)
      {
      }

      @Override
      public int compare(java.lang.Object o1, java.lang.Object o2)
      {
        return Long.compare(((LayerMaskKeyFrameItem_Line)o1).time, ((LayerMaskKeyFrameItem_Line)o2).time);
      }
    }

    /**
     * Orders LayerMaskKeyFrameItem_Line objects by ascending time, comparing the long times
     * directly; the constructor argument is unused.
     */
    public static class TimeComparatorCopy implements Comparator
    {
      public TimeComparatorCopy(LayerMaskKeyFrameInfo_Line line)
      {
      }

      @Override
      public int compare(java.lang.Object o1, java.lang.Object o2)
      {
        return Long.compare(((LayerMaskKeyFrameItem_Line)o1).time, ((LayerMaskKeyFrameItem_Line)o2).time);
      }
    }
}
