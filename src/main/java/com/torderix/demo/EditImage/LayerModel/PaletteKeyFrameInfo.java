/*
 * Keeps palette keyframes in a list ordered by PTS, re-sorted after each add and update, and turns
 * them into a palette value at any time. getKeyFrameItem finds the keys on either side of a time
 * and blends the four offsets linearly, optionally eased by the left key's curve. Before the first
 * key or past the last, it returns the nearest stored key itself. setCurveStyle writes a curve to
 * the key at that time or to the segment's left key, which is the key getKeyFrameItem reads the
 * curve from.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class PaletteKeyFrameInfo {
    public ArrayList<PaletteKeyFrameItem> mPaletteKeyFrameInfos = new ArrayList<>();
    public void clearKeyFrame() {
        mPaletteKeyFrameInfos.clear();
    }
    public boolean existKeyFrame() {
        if (mPaletteKeyFrameInfos != null && mPaletteKeyFrameInfos.size() > 0) {
            return true;
        }
        return false;
    }
    /**
     * PTS values come out ascending because add and update re-sort; an empty list is returned when
     * there are no keys.
     */
    public ArrayList<Long> getKeyFramePTSs() {
        ArrayList<Long> returnValue = new ArrayList<>();
        if (mPaletteKeyFrameInfos != null && mPaletteKeyFrameInfos.size() > 0) {
            for (int i = 0; i < mPaletteKeyFrameInfos.size(); i++) {
                returnValue.add(mPaletteKeyFrameInfos.get(i).mPTS);
            }
        }
        return returnValue;
    }
    /**
     * A PTS that already exists is kept as a duplicate; ArrayList.sort is stable, so the new item
     * lands after older keys with the same PTS.
     */
    public void addKeyFrame(PaletteKeyFrameItem item) {
        mPaletteKeyFrameInfos.add(item);
        // The comparator compares the long PTS values directly, so any PTS gap sorts correctly.
        mPaletteKeyFrameInfos.sort(new Comparator<PaletteKeyFrameItem>() {
            @Override
            public int compare(PaletteKeyFrameItem o1, PaletteKeyFrameItem o2) {
                return Long.compare(o1.mPTS, o2.mPTS);
            }
        });
    }
    /**
     * Out-of-range indexes are ignored without error.
     */
    public void deleteKeyFrame(int index) {
        if (mPaletteKeyFrameInfos != null && index >=0 && mPaletteKeyFrameInfos.size() > index) {
            mPaletteKeyFrameInfos.remove(index);
        }
    }
    /**
     * The replacement inherits the old key's curve style and sensitivity, overriding any set on
     * item, and the re-sort is needed because item may carry a different PTS; a bad index throws
     * IndexOutOfBoundsException from get.
     */
    public void updateKeyFrame(PaletteKeyFrameItem item, int index){
        PaletteKeyFrameItem lastItem = mPaletteKeyFrameInfos.get(index);
        item.setCurveStyle(lastItem.getCurveStyle(), lastItem.getSensitivity());
        mPaletteKeyFrameInfos.set(index, item);
        mPaletteKeyFrameInfos.sort(new Comparator<PaletteKeyFrameItem>() {
            @Override
            public int compare(PaletteKeyFrameItem o1, PaletteKeyFrameItem o2) {
                return Long.compare(o1.mPTS, o2.mPTS);
            }
        });
    }
    public PaletteKeyFrameItem getKeyFrameItem(long mPTS) {
        PaletteKeyFrameItem returnValue = null;
        if (existKeyFrame()) {
            PaletteKeyFrameItem lastItem = null;
            PaletteKeyFrameItem item = null;
            // Stops at the first key at or after mPTS; if there is none, item and lastItem both
            // end on the final key, and the dv1 == 0 check below returns it.
            for (int i = 0; mPaletteKeyFrameInfos != null && i < mPaletteKeyFrameInfos.size(); i++) {
                item = mPaletteKeyFrameInfos.get(i);
                if (mPTS <= item.mPTS) {
                    break;
                }
                lastItem = item;
            }
            if (lastItem == null && item == null) {
                return null;
            } else if (lastItem == null && item != null) {
                // mPTS is at or before the first key, so the stored key object itself is returned,
                // not a new item.
                return item;
            } else if (lastItem != null && item == null) {
                return lastItem;
            } else {
                long dv2 = mPTS - lastItem.mPTS;
                long dv1 = item.mPTS - lastItem.mPTS;
                // This also covers mPTS past the last key, where lastItem and item are the same
                // object.
                if (dv1 == 0) {
                    return lastItem;
                }
                // With keys at 1000 (dh 0) and 3000 (dh 10), mPTS 1500 gives t = 500 / 2000 = 0.25
                // and dh = 2.5; an exact key PTS gives t = 1 and that key's values.
                float t = (float)dv2 / (float)dv1;
                returnValue = new PaletteKeyFrameItem();
                returnValue.mPTS = mPTS;
                PaletteInfo itemInfo = returnValue.getPaletteInfo();
                PaletteInfo lastInfo = lastItem.getPaletteInfo();
                PaletteInfo curInfo = item.getPaletteInfo();
                // Easing comes from the segment's left key: the curve point's y replaces t, and a
                // null point leaves t linear.
                if (lastItem.getCurveStyle() != 0) {
                    PointF ptF = lastItem.getCurvePoint(t);
                    if (ptF != null) {
                        t = ptF.y;
                    }
                }
                itemInfo.dh = lastInfo.dh + (curInfo.dh - lastInfo.dh) * t;
                itemInfo.ds = lastInfo.ds + (curInfo.ds - lastInfo.ds) * t;
                itemInfo.dv = lastInfo.dv + (curInfo.dv - lastInfo.dv) * t;
                itemInfo.dc = lastInfo.dc + (curInfo.dc - lastInfo.dc) * t;
                // getPaletteInfo handed out a copy, so the blended values only take effect once
                // written back here.
                returnValue.setPaletteInfo(itemInfo);
            }
        }
        return returnValue;
    }
    public void setCurveStyle(int style, float sensitivity, long mPTS) {
        if (existKeyFrame()) {
            PaletteKeyFrameItem leftItem = null;
            PaletteKeyFrameItem rightItem = null;
            for (int i = 0; mPaletteKeyFrameInfos != null && i < mPaletteKeyFrameInfos.size(); i++) {
                rightItem = mPaletteKeyFrameInfos.get(i);
                if (mPTS <= rightItem.mPTS) {
                    break;
                }
                leftItem = rightItem;
            }
            if (rightItem != null && (rightItem.mPTS == mPTS)) {
                rightItem.setCurveStyle(style, sensitivity);
            } else if (leftItem != null && (rightItem.mPTS > mPTS)){
                leftItem.setCurveStyle(style, sensitivity);
            }
        }
    }
}
