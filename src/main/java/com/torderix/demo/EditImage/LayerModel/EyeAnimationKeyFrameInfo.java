/*
 * Holds the key frames of a looping eye animation and builds the item to show at a given time.
 * interpolateKeyFrame first folds the time into one cycle of length openTime + holdTime +
 * closeTime + pauseTime. It then scans items for the pair of key frames around that time and
 * blends every point of both curves between them. Items must be in ascending timestamp order for
 * the scan to find the right pair. The two Eye_BezierCurve fields and the remaining tuning values
 * are set by the constructor, but the interpolation here does not read them.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import com.torderix.demo.EditImage.EyeAnimation.Eye_BezierCurve;
import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;
import java.util.Comparator;

public class EyeAnimationKeyFrameInfo {
    /**
     * Key frames that interpolateKeyFrame searches, expected in ascending timestamp order; when
     * this is empty interpolateKeyFrame returns null.
     */
    public ArrayList<EyeAnimationInfoItem> items;

    public Eye_BezierCurve leftCurve;
    public Eye_BezierCurve rightCurve;
    /**
     * These four phase durations add up to the cycle length used to wrap the requested time.
     */
    public long openTime;
    public long holdTime;
    public int sampleCount;
    public float strength;
    public long closeTime;
    public long pauseTime;
    public int speed;
    public int threshold;

    public EyeAnimationInfo animationInfo;

    /**
     * The default cycle is 500000 + 500000 + 250000 + 250000 = 1500000 time units, and the two
     * curves are shifted 0.5 to the left and 0.5 to the right along x.
     */
    public EyeAnimationKeyFrameInfo() {
        leftCurve = new Eye_BezierCurve();
        leftCurve.state = 3;
        leftCurve.translate(-0.5, 0.0);

        rightCurve = new Eye_BezierCurve();
        rightCurve.state = -1;
        rightCurve.translate(0.5, 0.0);

        items = new ArrayList<>();
        openTime = (long) (Math.pow(10, 6) * 0.5f);
        holdTime = (long) (Math.pow(10, 6) * 0.5f);
        sampleCount = 100;
        strength = 25;
        closeTime = (long) (Math.pow(10, 6) * 0.25f);
        pauseTime = (long) (Math.pow(10, 6) * 0.25f);
        speed = 5;
        threshold = 25;
    }

    /**
     * Returns null when there are no key frames. Before the first frame it returns that stored
     * item itself; at or after the last frame it returns the last item. Between two frames it
     * builds a new, linearly blended item: with frames at 1000 and 3000 and time 1500, t = 500 /
     * 2000 = 0.25, so a point moving from x 10 to x 30 lands at 15.
     */
    public EyeAnimationInfoItem interpolateKeyFrame(long time) {
        // 调整到一个周期内
        long totalDuration = openTime + holdTime + closeTime + pauseTime;
        // Wraps the time into [0, totalDuration]: with the default 1500000 cycle, -200000 becomes
        // 1300000 and 3100000 becomes 100000. A time exactly equal to totalDuration is kept
        // unchanged.
        while (time < 0) {
            time += totalDuration;
        }
        while (time > totalDuration) {
            time -= totalDuration;
        }
        // 查找当前kf在哪两个kf之间
        if (hasKeyFrames()) {
            EyeAnimationInfoItem prevKF = null;
            EyeAnimationInfoItem nextKF = null;
            // Stops at the first frame whose timestamp is at or after the time. If no frame
            // qualifies, the loop ends with both prevKF and nextKF pointing at the last frame.
            for (int i = 0; items != null && i < items.size(); i++) {
                nextKF = items.get(i);
                if (time <= nextKF.timestamp) {
                    break;
                }
                // 记录上一帧
                prevKF = nextKF;
            }
            if (prevKF == null && nextKF == null) {
                return null;
            } else if (prevKF == null && nextKF != null) {
                // The time is at or before the first frame, so the stored item is returned itself
                // rather than a copy.
                return nextKF;
            } else if (prevKF != null && nextKF == null) {
                return prevKF;
            }

            // 当前时间与上一个kf的插值
            long dtTimestamp = time - prevKF.timestamp;
            // 两个kf之间的timestamp
            long durationTimestamp = nextKF.timestamp - prevKF.timestamp;
            // 只有一帧，直接返回
            if (durationTimestamp == 0) {
                // Also reached when the time is past the last frame, because prevKF and nextKF are
                // then the same item.
                return prevKF;
            }

            // 插值系数
            float t = (float) dtTimestamp / durationTimestamp;
            // A non-zero curveType remaps t through the previous frame's curve, using the y of the
            // returned point; a null point leaves t linear.
            if (prevKF.getCurveStyle()!= 0) {
                PointF ptOutput = prevKF.getCurvePoint(t);
                if (ptOutput != null) {
                    t = ptOutput.y;
                }
            }

            // When t is within 1e-7 of 0 or 1, the matching stored frame is returned instead of
            // building a blend.
            if (Math.abs(t) < 0.0000001f) {
                return prevKF;
            } else if (Math.abs(t - 1.0f) < 0.0000001f) {
                return nextKF;
            }

            // The result starts from the previous frame's info.copy(), so any field not written
            // below keeps that frame's value.
            EyeAnimationInfoItem retItem = new EyeAnimationInfoItem();
            retItem.timestamp = time;
            retItem.info = prevKF.info.copy();
            // 以下开始插值，其他复杂类型做一个copy操作，然后插值即可
            int count1 = prevKF.info.upperCurve.topPoints.size();
            // Suffix 1 marks the result's points being written, suffix 2 the previous frame's
            // points and suffix 3 the next frame's points.
            CCPoint3D upperCenter1 = retItem.info.upperCurve.centerPoint;
            ArrayList<CCPoint3D> upperTop1 = retItem.info.upperCurve.topPoints;
            ArrayList<CCPoint3D> upperBottom1 = retItem.info.upperCurve.bottomPoints;
            ArrayList<CCPoint3D> upperInner1 = retItem.info.upperCurve.innerPoints;
            ArrayList<CCPoint3D> upperOuter1 = retItem.info.upperCurve.outerPoints;

            CCPoint3D upperCenter2 = prevKF.info.upperCurve.centerPoint;
            ArrayList<CCPoint3D> upperTop2 = prevKF.info.upperCurve.topPoints;
            ArrayList<CCPoint3D> upperBottom2 = prevKF.info.upperCurve.bottomPoints;
            ArrayList<CCPoint3D> upperInner2 = prevKF.info.upperCurve.innerPoints;
            ArrayList<CCPoint3D> upperOuter2 = prevKF.info.upperCurve.outerPoints;

            CCPoint3D upperCenter3 = nextKF.info.upperCurve.centerPoint;
            ArrayList<CCPoint3D> upperTop3 = nextKF.info.upperCurve.topPoints;
            ArrayList<CCPoint3D> upperBottom3 = nextKF.info.upperCurve.bottomPoints;
            ArrayList<CCPoint3D> upperInner3 = nextKF.info.upperCurve.innerPoints;
            ArrayList<CCPoint3D> upperOuter3 = nextKF.info.upperCurve.outerPoints;

            CCPoint3D lowerCenter1 = retItem.info.lowerCurve.centerPoint;
            ArrayList<CCPoint3D> lowerTop1 = retItem.info.lowerCurve.topPoints;
            ArrayList<CCPoint3D> lowerBottom1 = retItem.info.lowerCurve.bottomPoints;
            ArrayList<CCPoint3D> lowerInner1 = retItem.info.lowerCurve.innerPoints;
            ArrayList<CCPoint3D> lowerOuter1 = retItem.info.lowerCurve.outerPoints;

            CCPoint3D lowerCenter2 = prevKF.info.lowerCurve.centerPoint;
            ArrayList<CCPoint3D> lowerTop2 = prevKF.info.lowerCurve.topPoints;
            ArrayList<CCPoint3D> lowerBottom2 = prevKF.info.lowerCurve.bottomPoints;
            ArrayList<CCPoint3D> lowerInner2 = prevKF.info.lowerCurve.innerPoints;
            ArrayList<CCPoint3D> lowerOuter2 = prevKF.info.lowerCurve.outerPoints;

            CCPoint3D lowerCenter3 = nextKF.info.lowerCurve.centerPoint;
            ArrayList<CCPoint3D> lowerTop3 = nextKF.info.lowerCurve.topPoints;
            ArrayList<CCPoint3D> lowerBottom3 = nextKF.info.lowerCurve.bottomPoints;
            ArrayList<CCPoint3D> lowerInner3 = nextKF.info.lowerCurve.innerPoints;
            ArrayList<CCPoint3D> lowerOuter3 = nextKF.info.lowerCurve.outerPoints;

            // Each coordinate becomes prev * (1 - t) + next * t. If there are no top points the
            // loop does not run, and the centre points keep their copied values.
            for (int i = 0; i < count1; i++) {
                float value = upperCenter2.x;
                float invT = 1.0f - t;
                upperCenter1.x = value * invT + upperCenter3.x * t;
                value = upperCenter2.y;
                upperCenter1.y = value * invT + upperCenter3.y * t;
                value = upperCenter2.z;
                upperCenter1.z = value * invT + upperCenter3.z * t;

                value = upperTop2.get(i).x;
                upperTop1.get(i).x = value * invT + upperTop3.get(i).x * t;
                value = upperTop2.get(i).y;
                upperTop1.get(i).y = value * invT + upperTop3.get(i).y * t;
                value = upperTop2.get(i).z;
                upperTop1.get(i).z = value * invT + upperTop3.get(i).z * t;

                value = upperBottom2.get(i).x;
                upperBottom1.get(i).x = value * invT + upperBottom3.get(i).x * t;
                value = upperBottom2.get(i).y;
                upperBottom1.get(i).y = value * invT + upperBottom3.get(i).y * t;
                value = upperBottom2.get(i).z;
                upperBottom1.get(i).z = value * invT + upperBottom3.get(i).z * t;

                value = upperInner2.get(i).x;
                upperInner1.get(i).x = value * invT + upperInner3.get(i).x * t;
                value = upperInner2.get(i).y;
                upperInner1.get(i).y = value * invT + upperInner3.get(i).y * t;
                value = upperInner2.get(i).z;
                upperInner1.get(i).z = value * invT + upperInner3.get(i).z * t;

                value = upperOuter2.get(i).x;
                upperOuter1.get(i).x = value * invT + upperOuter3.get(i).x * t;
                value = upperOuter2.get(i).y;
                upperOuter1.get(i).y = value * invT + upperOuter3.get(i).y * t;
                value = upperOuter2.get(i).z;
                upperOuter1.get(i).z = value * invT + upperOuter3.get(i).z * t;

                value = lowerCenter2.x;
                lowerCenter1.x = value * invT + lowerCenter3.x * t;
                value = lowerCenter2.y;
                lowerCenter1.y = value * invT + lowerCenter3.y * t;
                value = lowerCenter2.z;
                lowerCenter1.z = value * invT + lowerCenter3.z * t;

                value = lowerTop2.get(i).x;
                lowerTop1.get(i).x = value * invT + lowerTop3.get(i).x * t;
                value = lowerTop2.get(i).y;
                lowerTop1.get(i).y = value * invT + lowerTop3.get(i).y * t;
                value = lowerTop2.get(i).z;
                lowerTop1.get(i).z = value * invT + lowerTop3.get(i).z * t;

                value = lowerBottom2.get(i).x;
                lowerBottom1.get(i).x = value * invT + lowerBottom3.get(i).x * t;
                value = lowerBottom2.get(i).y;
                lowerBottom1.get(i).y = value * invT + lowerBottom3.get(i).y * t;
                value = lowerBottom2.get(i).z;
                lowerBottom1.get(i).z = value * invT + lowerBottom3.get(i).z * t;

                value = lowerInner2.get(i).x;
                lowerInner1.get(i).x = value * invT + lowerInner3.get(i).x * t;
                value = lowerInner2.get(i).y;
                lowerInner1.get(i).y = value * invT + lowerInner3.get(i).y * t;
                value = lowerInner2.get(i).z;
                lowerInner1.get(i).z = value * invT + lowerInner3.get(i).z * t;

                value = lowerOuter2.get(i).x;
                lowerOuter1.get(i).x = value * invT + lowerOuter3.get(i).x * t;
                value = lowerOuter2.get(i).y;
                lowerOuter1.get(i).y = value * invT + lowerOuter3.get(i).y * t;
                value = lowerOuter2.get(i).z;
                lowerOuter1.get(i).z = value * invT + lowerOuter3.get(i).z * t;
            }
            return retItem;
        }
        return null;
    }

    /**
     * True only when items is non-null and holds at least one entry.
     */
    public boolean hasKeyFrames() {
        return (items != null && items.size() > 0);
    }

    /**
     * Orders EyeAnimationInfoItem objects by ascending timestamp, comparing the long timestamps
     * directly; the constructor argument is unused.
     */
    public static class TimestampComparator implements Comparator
    {
      public TimestampComparator(EyeAnimationKeyFrameInfo info)
      {
      }

      @Override
      public int compare(java.lang.Object o1, java.lang.Object o2)
      {
        return Long.compare(((EyeAnimationInfoItem)o1).timestamp, ((EyeAnimationInfoItem)o2).timestamp);
      }
    }

    /**
     * Orders EyeAnimationInfoItem objects by ascending timestamp, returning the long difference
     * narrowed to int.
     */
    public static class TimestampDifferenceComparator implements Comparator
    {
      @Override
      public int compare(Object obj1, Object obj2)
      {
            return (int)(((EyeAnimationInfoItem) obj1).timestamp - ((EyeAnimationInfoItem) obj2).timestamp);
      }
    }
}
