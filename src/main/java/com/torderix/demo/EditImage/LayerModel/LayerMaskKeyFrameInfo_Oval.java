/*
 * Stores oval-mask key frames and computes the mask at a time by finding the surrounding pair and
 * blending centre, width, height, angle and feather between them. Frames must be in ascending time
 * order; getKeyFrameTimes lists their times in that order, and an empty list means
 * interpolateKeyFrame returns null.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Oval {
    public ArrayList<LayerMaskKeyFrameItem_Oval> keyFrames;

    public LayerMaskKeyFrameInfo_Oval() {
        keyFrames = new ArrayList<>();
    }

    // 计算关键帧插值
    public LayerMaskKeyFrameItem_Oval interpolateKeyFrame(long time) {
        // 查找当前kf在哪两个kf之间
        if (hasKeyFrames()) {
            // prevKF ends as the last frame before the time and nextKF as the first frame at or
            // after it; past the last frame, both end on the last frame.
            LayerMaskKeyFrameItem_Oval prevKF = null;
            LayerMaskKeyFrameItem_Oval nextKF = null;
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
                LayerMaskKeyFrameItem_Oval retItem = nextKF.copy();
                return retItem;
            } else if (prevKF != null && nextKF == null) {
                LayerMaskKeyFrameItem_Oval retItem = prevKF.copy();
                return retItem;
            }

            // 当前时间与上一个kf的插值
            long dtTimestamp = time - prevKF.time;
            // 两个kf之间的timestamp
            long durationTimestamp = nextKF.time - prevKF.time;

            LayerMaskKeyFrameItem_Oval retItem;
            // 只有一帧，直接返回
            if (durationTimestamp == 0) {
                retItem = prevKF.copy();
                return retItem;
            }

            // 插值系数
            float t = (float) dtTimestamp / durationTimestamp;

            // 新建插值结果
            retItem = new LayerMaskKeyFrameItem_Oval();
            // The new item gets only the time and the blended fields below; every other field
            // keeps the defaults of a new LayerMaskKeyFrameItem_Oval.
            retItem.time = time;
            // A non-zero curveType remaps t through the previous frame's curve, using the y of the
            // returned point; a null point leaves t linear.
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

            // Blend is (end - start) * t + start: going from x 0.2 to x 0.6 at t = 0.25 gives 0.3.
            float x = (x2 - x1) * t + x1;
            float y = (y2 - y1) * t + y1;
            PointF center_tex_pos = new PointF(x, y);
            retItem.maskInfo.center_tex_pos = center_tex_pos;

            float width1 = prevKF.maskInfo.width;
            float width2 = nextKF.maskInfo.width;
            // Width and height are blended on their own, so a width going from 100 to 200 at t =
            // 0.5 gives 150 whatever the height does.
            float width = (width2 - width1) * t + width1;
            retItem.maskInfo.width = width;

            float height1 = prevKF.maskInfo.height;
            float height2 = nextKF.maskInfo.height;
            float height = (height2 - height1) * t + height1;
            retItem.maskInfo.height = height;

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
     * Orders LayerMaskKeyFrameItem_Oval objects by ascending time, comparing the long values
     * directly; the constructor argument is unused.
     */
    public static class TimeComparator implements Comparator
    {
      public TimeComparator(LayerMaskKeyFrameInfo_Oval oval)
      {
      }

      @Override
      public int compare(java.lang.Object o1, java.lang.Object o2)
      {
        return Long.compare(((LayerMaskKeyFrameItem_Oval)o1).time, ((LayerMaskKeyFrameItem_Oval)o2).time);
      }
    }

    /**
     * Orders LayerMaskKeyFrameItem_Oval objects by ascending time, comparing the long times
     * directly; the constructor argument is unused.
     */
    public static class TimeComparatorCopy implements Comparator
    {
      public TimeComparatorCopy(LayerMaskKeyFrameInfo_Oval oval)
      {
      }

      @Override
      public int compare(java.lang.Object o1, java.lang.Object o2)
      {
        return Long.compare(((LayerMaskKeyFrameItem_Oval)o1).time, ((LayerMaskKeyFrameItem_Oval)o2).time);
      }
    }
}
