/*
 * Keeps a list of layer-geometry keyframes in PTS order and works out the geometry at any PTS.
 * getKeyFrameItem finds the keyframes around that PTS and turns the position between them into a
 * ratio. It can reshape that ratio with the earlier keyframe's Bezier easing curve, then blends
 * every coordinate linearly. addKeyFrame and updateKeyFrame re-sort after each change, and both
 * lookups depend on that order; setCurveStyle sets the easing of the segment containing a given
 * PTS.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;

public class LayerCoordKeyFrameInfo
{
    public static final int KeyFrameTypeTransform = 0;
    public static final int KeyFrameTypeCamera = 1;
    public static final int KeyFrameTypeDistortion = 2;


    public int mKeyFrameType;

    public ArrayList<PointF> mSplitLine = null;

    /**
     * Must stay sorted by mPTS; equal PTS values are allowed.
     */
    public ArrayList<LayerCoordKeyFrameItem> mLayerKeyFrameInfos = new ArrayList<>();

    /** A copy with its own item objects (same PTSs, coordinates and curves). */
    public LayerCoordKeyFrameInfo copy()
    {
        LayerCoordKeyFrameInfo info = new LayerCoordKeyFrameInfo();
        info.mKeyFrameType = mKeyFrameType;
        // The new list holds the same PointF objects, so changing a point in place affects both
        // copies.
        info.mSplitLine = mSplitLine == null ? null : new ArrayList<>(mSplitLine);
        for (LayerCoordKeyFrameItem item : mLayerKeyFrameInfos) {
            LayerCoordKeyFrameItem newItem = new LayerCoordKeyFrameItem();
            newItem.mPTS = item.mPTS;
            // The setter copies the geometry, and setCurveStyle leaves the new item's curve to be
            // rebuilt on first use.
            newItem.setLayerCoordInfo(item.getLayerCoordInfo());
            newItem.setCurveStyle(item.getCurveStyle(), item.getSensitivity());
            info.mLayerKeyFrameInfos.add(newItem);
        }
        return info;
    }

    public void clearKeyFrame()
    {
       mLayerKeyFrameInfos.clear();
       mSplitLine = null;
    }

    public boolean existKeyFrame()
    {
        if (mLayerKeyFrameInfos != null && mLayerKeyFrameInfos.size() > 0)
        {
            return true;
        }
        return false;
    }

    public ArrayList<Long>  getKeyFramePTSs()
    {
        ArrayList<Long> retPTSs = new ArrayList<>();

        if (mLayerKeyFrameInfos != null && mLayerKeyFrameInfos.size() > 0)
        {
            for (int i = 0; i < mLayerKeyFrameInfos.size(); i++)
            {
                retPTSs.add(mLayerKeyFrameInfos.get(i).mPTS);
            }
        }

        return retPTSs;
    }

    public void addKeyFrame(LayerCoordKeyFrameItem item)
    {
        mLayerKeyFrameInfos.add(item);
        // List.sort is stable, so an item whose PTS equals an existing one lands after it.
        mLayerKeyFrameInfos.sort(new Comparator<LayerCoordKeyFrameItem>()
        {
            @Override
            public int compare(LayerCoordKeyFrameItem lhs, LayerCoordKeyFrameItem rhs)
            {
                return Long.compare(lhs.mPTS, rhs.mPTS);
            }
        });
    }

    public void deleteKeyFrame(int index)
    {
        // Out-of-range indices are ignored instead of throwing.
        if (mLayerKeyFrameInfos == null || index < 0 || mLayerKeyFrameInfos.size() <= index)
        {
            return;
        }
        mLayerKeyFrameInfos.remove(index);
    }

    public void updateKeyFrame(LayerCoordKeyFrameItem item, int index)
    {
        LayerCoordKeyFrameItem orginal = mLayerKeyFrameInfos.get(index);
        // The replacement inherits the old keyframe's easing, which modifies the passed item
        // itself; index must be in range or get throws.
        item.setCurveStyle(orginal.getCurveStyle(), orginal.getSensitivity());
        mLayerKeyFrameInfos.set(index, item);
        // The new item's PTS may differ from the replaced one, so the order is restored.
        mLayerKeyFrameInfos.sort(new Comparator<LayerCoordKeyFrameItem>()
        {
            @Override
            public int compare(LayerCoordKeyFrameItem lhs, LayerCoordKeyFrameItem rhs)
            {
                return Long.compare(lhs.mPTS, rhs.mPTS);
            }
        });
    }

    public LayerCoordKeyFrameItem getKeyFrameItem(long pts)
    {
        if (existKeyFrame() == false)
        {
            return null;
        }

        int index = 0;
        LayerCoordKeyFrameItem preItem = null;
        LayerCoordKeyFrameItem nextItem = null;
        // Stops at the first keyframe with mPTS >= pts, with preItem the one before it; if pts is
        // past every keyframe, both end up as the last item.
        while (mLayerKeyFrameInfos != null && index < mLayerKeyFrameInfos.size())
        {
            nextItem = mLayerKeyFrameInfos.get(index);
            if (pts <= nextItem.mPTS)
            {
                break;
            }
            preItem = nextItem;
            index++;
        }
        if (preItem == null && nextItem == null)
        {
            return null;
        }
        else if (preItem == null && nextItem != null)
        {
            // pts at or before the first keyframe: the stored item itself is returned, not a copy,
            // so changing it changes the keyframe.
            return nextItem;
        }
        else if (preItem != null && nextItem == null)
        {
            return preItem;
        }
        else
        {
            long duration = pts - preItem.mPTS;
            long totalDuration = nextItem.mPTS - preItem.mPTS;
            // Zero when pts is past the end (both items are the last one) or two keyframes share a
            // PTS; the earlier item is then returned as stored.
            if (totalDuration == 0)
            {
                return preItem;
            }
            // E.g. keyframes at 1000 and 3000 with pts 1500 give 0.25.
            float ratio = duration / (float)totalDuration;

            LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
            keyFrameItem.mPTS = pts;

            LayerCoordInfo layerCoordInfo = keyFrameItem.getLayerCoordInfo();
            LayerCoordInfo preLayerCoordInfo = preItem.getLayerCoordInfo();
            LayerCoordInfo nextLayerCoordInfo = nextItem.getLayerCoordInfo();
            // The segment's easing comes from its earlier keyframe: ratio becomes the y of the
            // curve sample at or just below x=ratio, and a null sample keeps it linear.
            if (preItem.getCurveStyle() != BezierCurve.CurveStyle_Uniform)
            {
                PointF curvePoint = preItem.getCurvePoint(ratio);
                if (curvePoint != null)
                {
                    ratio = curvePoint.y;
                }
            }

            PointF ltPoint = new PointF();
            // Each value moves from pre toward next by ratio; mTx going from 0 to 2 with ratio
            // 0.25 gives 0.5.
            ltPoint.x = preLayerCoordInfo.getLeftTopPoint().x + (nextLayerCoordInfo.getLeftTopPoint().x - preLayerCoordInfo.getLeftTopPoint().x) * ratio;
            ltPoint.y = preLayerCoordInfo.getLeftTopPoint().y + (nextLayerCoordInfo.getLeftTopPoint().y - preLayerCoordInfo.getLeftTopPoint().y) * ratio;
            layerCoordInfo.setLeftTopPoint(ltPoint);

            PointF lbPoint = new PointF();
            lbPoint.x = preLayerCoordInfo.getLeftBottomPoint().x + (nextLayerCoordInfo.getLeftBottomPoint().x - preLayerCoordInfo.getLeftBottomPoint().x) * ratio;
            lbPoint.y = preLayerCoordInfo.getLeftBottomPoint().y + (nextLayerCoordInfo.getLeftBottomPoint().y - preLayerCoordInfo.getLeftBottomPoint().y) * ratio;
            layerCoordInfo.setLeftBottomPoint(lbPoint);

            PointF rtPoint = new PointF();
            rtPoint.x = preLayerCoordInfo.getRightTopPoint().x + (nextLayerCoordInfo.getRightTopPoint().x - preLayerCoordInfo.getRightTopPoint().x) * ratio;
            rtPoint.y = preLayerCoordInfo.getRightTopPoint().y + (nextLayerCoordInfo.getRightTopPoint().y - preLayerCoordInfo.getRightTopPoint().y) * ratio;
            layerCoordInfo.setRightTopPoint(rtPoint);

            PointF rbPoint = new PointF();
            rbPoint.x = preLayerCoordInfo.getRightBottomPoint().x + (nextLayerCoordInfo.getRightBottomPoint().x - preLayerCoordInfo.getRightBottomPoint().x) * ratio;
            rbPoint.y = preLayerCoordInfo.getRightBottomPoint().y + (nextLayerCoordInfo.getRightBottomPoint().y - preLayerCoordInfo.getRightBottomPoint().y) * ratio;
            layerCoordInfo.setRightBottomPoint(rbPoint);

            layerCoordInfo.mSx = preLayerCoordInfo.mSx + (nextLayerCoordInfo.mSx - preLayerCoordInfo.mSx) * ratio;
            layerCoordInfo.mSy = preLayerCoordInfo.mSy + (nextLayerCoordInfo.mSy - preLayerCoordInfo.mSy) * ratio;
            layerCoordInfo.mTx = preLayerCoordInfo.mTx + (nextLayerCoordInfo.mTx - preLayerCoordInfo.mTx) * ratio;
            layerCoordInfo.mTy = preLayerCoordInfo.mTy + (nextLayerCoordInfo.mTy - preLayerCoordInfo.mTy) * ratio;

            layerCoordInfo.mGLTx = preLayerCoordInfo.mGLTx + (nextLayerCoordInfo.mGLTx - preLayerCoordInfo.mGLTx) * ratio;
            layerCoordInfo.mGLTy = preLayerCoordInfo.mGLTy + (nextLayerCoordInfo.mGLTy - preLayerCoordInfo.mGLTy) * ratio;
            layerCoordInfo.mRotation = preLayerCoordInfo.mRotation + (nextLayerCoordInfo.mRotation - preLayerCoordInfo.mRotation) * ratio;

            // getLayerCoordInfo returned a copy, so the blended values must be written back or the
            // new item keeps its defaults.
            keyFrameItem.setLayerCoordInfo(layerCoordInfo);

            return keyFrameItem;
        }
    }

    public void setCurveStyle(int style, float sensitivity, long pts)
    {
        if (existKeyFrame() == false)
        {
            return;
        }
        int index = 0;
        LayerCoordKeyFrameItem preItem = null;
        LayerCoordKeyFrameItem nextItem = null;
        while (mLayerKeyFrameInfos != null && index < mLayerKeyFrameInfos.size())
        {
            nextItem = mLayerKeyFrameInfos.get(index);
            if (pts <= nextItem.mPTS)
            {
                break;
            }
            preItem = nextItem;
            index++;
        }
        // An exact match sets that keyframe's curve; between two keyframes the earlier one is set
        // because it governs the segment; before the first or past the last nothing changes.
        if (nextItem != null && nextItem.mPTS == pts)
        {
            nextItem.setCurveStyle(style, sensitivity);
        }
        else if (preItem != null && nextItem.mPTS > pts)
        {
            preItem.setCurveStyle(style, sensitivity);
        }
        return;
    }

}
