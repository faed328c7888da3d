/*
 * Holds depth-warp key frames and gives the ten warp parameters at any timestamp. interpolate
 * locates the stored items around the time. It returns one of them when the time lies outside the
 * keyed range or when the blend fraction lands at either end. Otherwise it fills a new item with
 * linearly blended offset, scale, rotation, shift, zoom and depthOffset values.
 * DepthWarpKeyFrameInfo_List calls interpolate on each of its tracks and merges the results.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class DepthWarpKeyFrameInfo {
    public ArrayList<DepthWarpKeyFrameItem> items = new ArrayList<DepthWarpKeyFrameItem>();

    public boolean hasItems() {
        if(items==null || items.size()<=0) return false;

        return true;
    }

    public DepthWarpKeyFrameItem interpolate(long timestamp) {
        if(!hasItems()) return null;

        // find the two current items
        DepthWarpKeyFrameItem prevItem = null;
        DepthWarpKeyFrameItem nextItem = null;
        // Relies on ascending timestamp order: the first item at or after the query becomes
        // nextItem, and the item before it becomes prevItem.
        for(int i=0; items!=null && i<items.size(); i++) {
            nextItem = items.get(i);
            if(timestamp<=nextItem.timestamp) break;
            nextItem = null;
            prevItem = items.get(i);
        }

        if(prevItem==null && nextItem==null) {
            return null;
        }
        else if(prevItem==null && nextItem!=null) {
            return nextItem;
        }
        else if(prevItem!=null && nextItem==null) {
            return prevItem;
        }

        long time = timestamp - prevItem.timestamp;
        long interval = nextItem.timestamp - prevItem.timestamp;
        if(interval==0) return prevItem;

        float t = time/(float)interval;

        DepthWarpKeyFrameItem curItem = new DepthWarpKeyFrameItem();
        curItem.timestamp = timestamp;

        if(prevItem.getCurveStyle()!=0)
        {
            PointF footPoint = prevItem.getCurvePoint(t);
            if(footPoint!=null)
            {
                t = footPoint.y;
            }
        }

        // A fraction within 1e-8 of 0 or 1 returns the neighbouring stored item instead of a
        // blend. A query exactly on a later key, where time equals interval and t is 1, therefore
        // yields that key object itself; a curve that maps to 0 or 1 does the same.
        if(Math.abs(t)<1e-8) return prevItem;
        if(Math.abs(t-1)<1e-8) return nextItem;

        float x0_d = prevItem.info.offsetX;
        float x1_d = nextItem.info.offsetX;
        float x0_e = prevItem.info.offsetY;
        float x1_e = nextItem.info.offsetY;
        float x0_a = prevItem.info.scaleX;
        float x1_a = nextItem.info.scaleX;
        float x0_b = prevItem.info.scaleY;
        float x1_b = nextItem.info.scaleY;
        float x0_c = prevItem.info.rotation;
        float x1_c = nextItem.info.rotation;
        float x0_i = prevItem.info.shiftX;
        float x1_i = nextItem.info.shiftX;
        float x0_j = prevItem.info.shiftY;
        float x1_j = nextItem.info.shiftY;
        float x0_f = prevItem.info.zoomX;
        float x1_f = nextItem.info.zoomX;
        float x0_g = prevItem.info.zoomY;
        float x1_g = nextItem.info.zoomY;
        float x0_h = prevItem.info.depthOffset;
        float x1_h = nextItem.info.depthOffset;

        // Each value follows prev + (next - prev) * t, so a rotation going from 0 to 90 at t 0.5
        // gives 45.
        curItem.info.offsetX = (x1_d - x0_d) * t + x0_d;
        curItem.info.offsetY = (x1_e - x0_e) * t + x0_e;
        curItem.info.scaleX = (x1_a - x0_a) * t + x0_a;
        curItem.info.scaleY = (x1_b - x0_b) * t + x0_b;
        curItem.info.rotation = (x1_c - x0_c) * t + x0_c;
        curItem.info.shiftX = (x1_i - x0_i) * t + x0_i;
        curItem.info.shiftY = (x1_j - x0_j) * t + x0_j;
        curItem.info.zoomX = (x1_f - x0_f) * t + x0_f;
        curItem.info.zoomY = (x1_g - x0_g) * t + x0_g;
        curItem.info.depthOffset = (x1_h - x0_h) * t + x0_h;

        return curItem;
    }

    /**
     * Copies each item's timestamp into a new list in list order. The list is empty when items is
     * null or empty.
     */
    public ArrayList<Long> getTimestamps() {
        ArrayList<Long> list = new ArrayList<Long>();

        if(items!=null && items.size()>0) {
            for(int i=0; i<items.size(); i++) {
                list.add(items.get(i).timestamp);
            }
        }

        return list;
    }

    /**
     * Compares DepthWarpKeyFrameItem objects by timestamp, earliest first, comparing the long
     * timestamps. Comparing 1000 with 250 gives a positive result, which places the 250 item first.
     */
    public static class TimestampComparator
        implements Comparator
    {

        @Override
        public int compare(Object first, Object second)
        {
            return Long.compare(((DepthWarpKeyFrameItem) first).timestamp, ((DepthWarpKeyFrameItem) second).timestamp);
        }

        public TimestampComparator(DepthWarpKeyFrameInfo info)
        {
        }
    }

    /**
     * Applies the same rule to DepthWarpKeyFrameItem: the timestamps are subtracted and narrowed to
     * int. Comparing 250 with 1000 gives -750, so the first item sorts earlier.
     */
    public static class TimestampDifferenceComparator
        implements Comparator
    {

        @Override
        public int compare(Object first, Object second)
        {
            return (int)(((DepthWarpKeyFrameItem) first).timestamp - ((DepthWarpKeyFrameItem) second).timestamp);
        }

        public TimestampDifferenceComparator(DepthWarpKeyFrameInfo info)
        {
        }
    }
}
