/*
 * A keyframe at mPTS with its own easing curve and a LayerCoordInfo that is copied on every get
 * and set, so edits to a passed or returned geometry never reach the stored one.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

public class LayerCoordKeyFrameItem extends BaseKeyFrameItem
{
    public PointF mCurveControlPoint1 = null;
    public PointF mCurveControlPoint2 = null;
    public long mPTS = 0;

    private LayerCoordInfo mLayerCoordInfo = new LayerCoordInfo();

    public LayerCoordInfo getLayerCoordInfo()
    {
        LayerCoordInfo ret = mLayerCoordInfo.copy();

        return ret;
    }

    public void setLayerCoordInfo(LayerCoordInfo layerCoordInfo)
    {
        this.mLayerCoordInfo = layerCoordInfo.copy();
    }
}
