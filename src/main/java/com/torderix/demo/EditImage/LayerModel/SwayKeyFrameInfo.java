/*
 * Builds a sway warp at any time by starting from a copy of mInitWarpInfo and stacking on it the
 * motion of every warp keyframe sequence in the list. Each sequence is treated as a repeating
 * cycle set by its first and third keys, and the requested time is wrapped into that cycle before
 * sampling. The sampled point operations are then appended list by list onto the copy.
 * mInitWarpInfo must be set first, or no item is produced.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.demo.EditImage.Sway.SwaySplitLine;

import java.util.ArrayList;

/*
摇摆
* */

public class SwayKeyFrameInfo {
    public static final int Root_Left = 0;
    public static final int Root_Top = 1;
    public static final int Root_Right = 2;
    public static final int Root_Bottom = 3;
    public int mRoot = Root_Bottom;


    public static final int RotationType_X = 0;
    public static final int RotationType_Y = 1;
    public static final int RotationType_Z = 2;

    public int mRotationType = RotationType_Z;

    public boolean mClockwise = false;
    public boolean mWarpCurve = false;
    public float mSensitivity = 25.0f;

    public boolean mAsymmetrical = false;
    public float mAmplitude = 4.0f;
    public float mAmplitude2 = -4.0f;

    //微秒
    public long mItemTimeLen = (long)(4f * Math.pow(10.0f,6.0f));
    public long pauseDuration = 0; //每次摆动后的停顿时长(微秒), 摇摆时长页

    /**
     * Must be set before getKeyFrameItem, which returns null while this is null.
     */
    public WarpInfo mInitWarpInfo = null;
    public ArrayList<SwaySplitLine> mSplitLineList = new ArrayList<>();
    public ArrayList<WarpKeyFrameInfo> mWarpKeyFrameInfo_List = new ArrayList<>();

    public void clearKeyFrame() {
        mWarpKeyFrameInfo_List.clear();
    }

    public boolean existKeyFrame(){
        if (mWarpKeyFrameInfo_List == null || mWarpKeyFrameInfo_List.size() <= 0) {
            return false;
        }
        return true;
    }
    /**
     * Returns a new item each call; mInitWarpInfo itself is never modified because only its copy
     * is appended to.
     */
    public WarpKeyFrameItem getKeyFrameItem(long PTSUS) {
        if (mInitWarpInfo == null) {
            return null;
        }
        WarpKeyFrameItem returnValue = new WarpKeyFrameItem();
        WarpInfo tmpWarpInfo = null;
        tmpWarpInfo = mInitWarpInfo.copy();

        for (int i = 0; i < mWarpKeyFrameInfo_List.size(); i++) {
            WarpKeyFrameInfo warpKeyFrameInfo = mWarpKeyFrameInfo_List.get(i);
            // Sequences with fewer than three keys add nothing.
            if (warpKeyFrameInfo.mWarpKeyFrameInfos.size() < 3) {
                continue;
            }

            WarpKeyFrameItem tmpKeyFrameItem1 = warpKeyFrameInfo.mWarpKeyFrameInfos.get(0);
            long PTSStart = tmpKeyFrameItem1.mPTS;
            WarpKeyFrameItem tmpKeyFrameItem3 = warpKeyFrameInfo.mWarpKeyFrameInfos.get(2);
            // One cycle runs from the first key to the third; keys at 0, 2,000,000 and 4,000,000
            // give a period of 4,000,000.
            long PTSPeriod = tmpKeyFrameItem3.mPTS - tmpKeyFrameItem1.mPTS;

            long PTSKeyFrame = PTSUS;
            // Wraps the time into [PTSStart, PTSStart + PTSPeriod]: with start 0 and period
            // 4,000,000, 9,000,000 becomes 1,000,000 and -1,000,000 becomes 3,000,000.
            while (PTSKeyFrame < PTSStart) {
                PTSKeyFrame += PTSPeriod;
            }
            while (PTSKeyFrame > PTSStart + PTSPeriod) {
                PTSKeyFrame -= PTSPeriod;
            }

            WarpKeyFrameItem item = warpKeyFrameInfo.getKeyFrameItem(PTSKeyFrame);
            WarpInfo warpInfo = item.mWarpInfo;
            // List j of the sampled warp goes into list j of the running copy, so the copy needs
            // at least as many lists as each sampled warp.
            for (int j = 0; j < warpInfo.mPointOperationList_List.size(); j++) {
                ArrayList<PointOperation> tmpWarpOperationList = warpInfo.mPointOperationList_List.get(j);

                for (int k = 0; k < tmpWarpOperationList.size(); k++) {
                    PointOperation pointOperation = tmpWarpOperationList.get(k);
                    ArrayList<PointOperation> tmpWarpOperationList2 = tmpWarpInfo.mPointOperationList_List.get(j);
                    WarpInfo.appendPointOperation(tmpWarpOperationList2, pointOperation);
                }
            }
        }
        if (tmpWarpInfo != null) {
            returnValue.mWarpInfo = tmpWarpInfo;
        }

        // With no usable sequence, the item carries an unchanged copy of mInitWarpInfo.
        return returnValue;
    }
}
