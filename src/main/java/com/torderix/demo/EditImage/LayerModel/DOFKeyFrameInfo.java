/*
 * Stores key frames of focusNear, focusFar and aperture and gives those values at any timestamp.
 * interpolate finds the stored items on each side of the time and returns a stored item when the
 * time lies outside the keyed range. Otherwise it builds a new item by blending the three floats.
 * getTimestamps lists the keyed times in list order.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class DOFKeyFrameInfo {
    public ArrayList<DOFInfoItem> items = new ArrayList<DOFInfoItem>();

    public boolean hasItems() {
        if(items==null || items.size()<=0) return false;

        return true;
    }

    /**
     * Returns null for an empty list. A query at or before the first key returns that stored item
     * itself, not a copy.
     */
    public DOFInfoItem interpolate(long timestamp) {
        if(!hasItems()) return null;

        // find the two current items
        DOFInfoItem prevItem = null;
        DOFInfoItem nextItem = null;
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

        DOFInfoItem curItem = new DOFInfoItem();
        curItem.timestamp = timestamp;

        // When the earlier item's curveType is nonzero, the y of its curve point replaces the
        // linear fraction.
        if(prevItem.getCurveStyle()!=0)
        {
            PointF footPoint = prevItem.getCurvePoint(t);
            if(footPoint!=null)
            {
                t = footPoint.y;
            }
        }

        float x0_b = prevItem.info.focusNear;
        float x1_b = nextItem.info.focusNear;
        float x0_c = prevItem.info.focusFar;
        float x1_c = nextItem.info.focusFar;
        float x0 = prevItem.info.aperture;
        float x1 = nextItem.info.aperture;
        // Between focusNear 0.2 at time 0 and 0.6 at time 1000, a query at 500 gives 0.4.
        curItem.info.focusNear = (x1_b - x0_b) * t + x0_b;
        curItem.info.focusFar = (x1_c - x0_c) * t + x0_c;
        curItem.info.aperture = (x1 - x0) * t + x0;


        return curItem;
    }

    /**
     * Returns a new list, which is empty when there are no items.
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
     * Sorts DOFInfoItem objects by ascending timestamp, using the difference of the two timestamps
     * cast to int. Comparing 300 with 300 returns 0, so the two count as equal.
     */
    public static class TimestampDifferenceComparator
        implements Comparator
    {

        @Override
        public int compare(Object first, Object second)
        {
            return (int)(((DOFInfoItem) first).timestamp - ((DOFInfoItem) second).timestamp);
        }

        public TimestampDifferenceComparator(DOFKeyFrameInfo info)
        {
        }
    }

    /**
     * Uses the same ordering as the other DOFInfoItem comparator: first timestamp minus second, cast
     * to int. Comparing 0 with 500 gives -500, so the first item sorts earlier.
     */
    public static class TimestampDifferenceComparatorCopy
        implements Comparator
    {

        @Override
        public int compare(Object first, Object second)
        {
            return (int)(((DOFInfoItem) first).timestamp - ((DOFInfoItem) second).timestamp);
        }

        public TimestampDifferenceComparatorCopy(DOFKeyFrameInfo info)
        {
        }
    }
}
