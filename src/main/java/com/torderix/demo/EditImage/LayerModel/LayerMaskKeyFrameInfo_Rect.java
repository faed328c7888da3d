/*
 * Animates a rectangular mask over time from a list of LayerMaskKeyFrameItem_Rect keyframes.
 * interpolate finds the two keyframes around a time and turns the gap into a 0..1 fraction. It can
 * reshape that fraction with the earlier keyframe's curve, then blends each numeric mask field
 * linearly. getKeyFrameTimes reports the stored times in list order, and both methods rely on
 * keyFrames being sorted by ascending time.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class LayerMaskKeyFrameInfo_Rect {
    /**
     * Must be in ascending time order, because the scan in interpolate stops at the first item not
     * earlier than the requested time.
     */
    public ArrayList<LayerMaskKeyFrameItem_Rect> keyFrames; // Keyframe array (list)


    public LayerMaskKeyFrameInfo_Rect(){
        keyFrames = new ArrayList<LayerMaskKeyFrameItem_Rect>();
    }

    public boolean hasKeyFrames(){
        return (keyFrames != null && keyFrames.size() > 0);
    }

    /**
     * Returns a new item in every case, never a stored keyframe, or null when there are no
     * keyframes.
     */
    public LayerMaskKeyFrameItem_Rect interpolate(long time){ // Interpolation
        LayerMaskKeyFrameItem_Rect result = null;

        if (!hasKeyFrames())
            return null;

        LayerMaskKeyFrameItem_Rect A = null;
        LayerMaskKeyFrameItem_Rect B = null;
        // After the loop, A is the last keyframe earlier than time and B the first one at or after
        // it; if every keyframe is earlier, B ends as the last item, the same object as A.
        for (int i = 0; keyFrames != null && i < keyFrames.size(); i++) {
            B = keyFrames.get(i);
            if (time > B.time) {
                A = B;
            } else {
                break;
            }
        }

        // A time at or before the first keyframe yields a copy of that first keyframe.
        if( A == null && B == null )
            return null;
        else if( A == null && B != null )
            return B.copy();
        else if( A != null && B == null)
            return A.copy();

        long deltaTime = (time - A.time);
        long intervalTime = (B.time - A.time);
        float percentTime = 0;

        // The interval is zero when A and B are the same item, that is when time lies past the
        // last keyframe, so the last keyframe is held.
        if( intervalTime==0 )
            return A.copy();
        else{

            // 控制时间 缓入缓出
            percentTime = (float)deltaTime/intervalTime;  // 普通速度
            // Example: keyframes at 0 and 100 with time 25 give 0.25 linearly; a nonzero curveType
            // on A maps that through A's curve and uses the point's y, keeping 0.25 if the curve
            // returns null.
            if( A.getCurveStyle()!=0 ) {
                PointF K4 = A.getCurvePoint(percentTime);
                percentTime = K4 == null ? percentTime : K4.y;
            }

            // Interpolate object property
            result = new LayerMaskKeyFrameItem_Rect();
            result.time = time;

            PointF posA = A.maskInfo.center_tex_pos;
            PointF posB = B.maskInfo.center_tex_pos;
            float x = (posB.x - posA.x) * percentTime + posA.x;
            float y = (posB.y - posA.y) * percentTime + posA.y;
            result.maskInfo.center_tex_pos = new PointF(x, y);

            // Each field uses a + (b - a) * p; with width 10 at A, 30 at B and p 0.25 the result
            // is 15.
            result.maskInfo.width = (B.maskInfo.width - A.maskInfo.width) * percentTime + A.maskInfo.width;
            result.maskInfo.height = (B.maskInfo.height - A.maskInfo.height) * percentTime + A.maskInfo.height;
            result.maskInfo.cornerRadius = (B.maskInfo.cornerRadius - A.maskInfo.cornerRadius) * percentTime + A.maskInfo.cornerRadius;
            result.maskInfo.angle = (B.maskInfo.angle - A.maskInfo.angle) * percentTime + A.maskInfo.angle;

            result.maskInfo.feather = (B.maskInfo.feather - A.maskInfo.feather) * percentTime + A.maskInfo.feather;
            // invert is not blended: the earlier keyframe's value holds across the whole segment,
            // even when time equals B's time.
            result.maskInfo.invert = A.maskInfo.invert;
        }

        return result;

    }

    /**
     * Returns a new list, which is empty when there are no keyframes.
     */
    public ArrayList<Long> getKeyFrameTimes(){
        ArrayList<Long> keyFrameTimes = new ArrayList<Long>();
        if( keyFrames != null && keyFrames.size() > 0 ){
            for(int i=0 ;i< keyFrames.size(); i++){
                LayerMaskKeyFrameItem_Rect keyFrame = keyFrames.get(i);
                keyFrameTimes.add(keyFrame.time);
            }
        }
        return keyFrameTimes;
    }

    /**
     * Orders LayerMaskKeyFrameItem_Rect objects by time, returning the first time minus the second, so
     * earlier items sort first, the ascending order interpolate scans.
     */
    public static class TimeDifferenceComparator implements Comparator {
        public TimeDifferenceComparator(LayerMaskKeyFrameInfo_Rect info) {
        }

        @Override
        public int compare(Object o1, Object o2) {
            LayerMaskKeyFrameItem_Rect obj1 = (LayerMaskKeyFrameItem_Rect) o1;
            LayerMaskKeyFrameItem_Rect obj2 = (LayerMaskKeyFrameItem_Rect) o2;
            return (int) (obj1.time - obj2.time);
        }
    }

    /**
     * Orders LayerMaskKeyFrameItem_Rect objects by time as first minus second, so a sort with it puts
     * earlier keyframes first, as interpolate expects.
     */
    public static class TimeDifferenceComparatorCopy implements Comparator {
        public TimeDifferenceComparatorCopy(LayerMaskKeyFrameInfo_Rect info) {
        }

        @Override
        public int compare(Object o1, Object o2) {
            LayerMaskKeyFrameItem_Rect obj1 = (LayerMaskKeyFrameItem_Rect) o1;
            LayerMaskKeyFrameItem_Rect obj2 = (LayerMaskKeyFrameItem_Rect) o2;
            return (int) (obj1.time - obj2.time);
        }
    }
}
