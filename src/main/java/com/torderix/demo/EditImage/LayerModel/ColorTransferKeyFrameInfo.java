/*
 * Keeps a list of colour-transfer key frames and produces the settings for any timestamp.
 * interpolate finds the last item before the requested time and the first item at or after it.
 * When only one of these exists it returns that stored item unchanged; otherwise it blends every
 * numeric field linearly into a new item. The scan expects items in ascending timestamp order,
 * which is the order the comparators in this package produce.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import com.torderix.sdk.ColorTransferInfo;

import java.util.ArrayList;
import java.util.Comparator;

public class ColorTransferKeyFrameInfo {
    public ArrayList<ColorTransferInfoItem> items = new ArrayList<ColorTransferInfoItem>();

    public boolean hasItems() {
        if(items==null||items.size()<=0) return false;
        return true;
    }

    /**
     * Returns null when items is null or empty. An item returned at either end is the stored
     * object itself, so changing it changes the key frame.
     */
    public ColorTransferInfoItem interpolate(long timestamp) {
        if(!hasItems()) return null;

        // find the two current items
        ColorTransferInfoItem prevItem = null;
        ColorTransferInfoItem nextItem = null;
        // The loop stops at the first item whose timestamp is at or after the query and keeps it
        // in nextItem; each earlier item becomes prevItem. With keys at 0 and 1000, a query of 250
        // finds both items, -5 finds only next, and 1200 finds only prev.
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

        // Fraction of the way from prev to next: 250 between 0 and 1000 gives 0.25.
        float t = time/(float)interval;

        ColorTransferInfoItem curItem = new ColorTransferInfoItem();
        curItem.timestamp = timestamp;
        ColorTransferInfo curInfo = curItem.copyInfo();
        ColorTransferInfo prevInfo = prevItem.copyInfo();
        ColorTransferInfo nextInfo = nextItem.copyInfo();

        // When the earlier item's curveType is nonzero, the y of its curve point at t replaces t;
        // a null point keeps the linear value.
        if(prevItem.getCurveStyle()!=0)
        {
            PointF footPoint = prevItem.getCurvePoint(t);
            if(footPoint!=null)
            {
                t = footPoint.y;
            }
        }

        // The flag is set to true whatever the neighbours hold. Each value follows prev + (next -
        // prev) * t, so a strength going from 0.2 to 0.6 at t 0.25 becomes 0.3.
        curInfo.use_color_transfer = true;
        curInfo.color_transfer_strength = (nextInfo.color_transfer_strength - prevInfo.color_transfer_strength) * t + prevInfo.color_transfer_strength;
        curInfo.source_mean[0] = (nextInfo.source_mean[0] - prevInfo.source_mean[0]) * t + prevInfo.source_mean[0];
        curInfo.source_mean[1] = (nextInfo.source_mean[1] - prevInfo.source_mean[1]) * t + prevInfo.source_mean[1];
        curInfo.source_mean[2] = (nextInfo.source_mean[2] - prevInfo.source_mean[2]) * t + prevInfo.source_mean[2];

        curInfo.source_std[0] = (nextInfo.source_std[0] - prevInfo.source_std[0]) * t + prevInfo.source_std[0];
        curInfo.source_std[1] = (nextInfo.source_std[1] - prevInfo.source_std[1]) * t + prevInfo.source_std[1];
        curInfo.source_std[2] = (nextInfo.source_std[2] - prevInfo.source_std[2]) * t + prevInfo.source_std[2];

        curInfo.target_mean[0] = (nextInfo.target_mean[0] - prevInfo.target_mean[0]) * t + prevInfo.target_mean[0];
        curInfo.target_mean[1] = (nextInfo.target_mean[1] - prevInfo.target_mean[1]) * t + prevInfo.target_mean[1];
        curInfo.target_mean[2] = (nextInfo.target_mean[2] - prevInfo.target_mean[2]) * t + prevInfo.target_mean[2];

        curInfo.target_std[0] = (nextInfo.target_std[0] - prevInfo.target_std[0]) * t + prevInfo.target_std[0];
        curInfo.target_std[1] = (nextInfo.target_std[1] - prevInfo.target_std[1]) * t + prevInfo.target_std[1];
        curInfo.target_std[2] = (nextInfo.target_std[2] - prevInfo.target_std[2]) * t + prevInfo.target_std[2];

        curItem.setInfo(curInfo);

        return curItem;
    }

    /**
     * Orders ColorTransferInfoItem objects earliest first by comparing their long timestamps.
     * Timestamps 100 and 40 give a positive result, which places the second item
     * ahead.
     */
    public static class TimestampComparator
        implements Comparator
    {

        @Override
        public int compare(Object first, Object second)
        {
            return Long.compare(((ColorTransferInfoItem) first).timestamp, ((ColorTransferInfoItem) second).timestamp);
        }

        public TimestampComparator(ColorTransferKeyFrameInfo info)
        {
        }
    }

    /**
     * Applies the same rule to ColorTransferInfoItem: the timestamps are subtracted and the result
     * cast to int. Comparing 40 with 100 returns -60, so the first item sorts earlier.
     */
    public static class TimestampDifferenceComparator
        implements Comparator
    {

        @Override
        public int compare(Object first, Object second)
        {
            return (int)(((ColorTransferInfoItem) first).timestamp - ((ColorTransferInfoItem) second).timestamp);
        }
    }
}
