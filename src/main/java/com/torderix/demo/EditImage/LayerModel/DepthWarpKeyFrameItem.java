/*
 * Key frame item with a timestamp and a DepthWarpInfo. copyInfo and setInfo both go through
 * DepthWarpInfo.copy instead of passing the stored reference.
 */
package com.torderix.demo.EditImage.LayerModel;

public class DepthWarpKeyFrameItem extends BaseKeyFrameItem {
    public long timestamp = 0l;
    public DepthWarpInfo info = new DepthWarpInfo();

    public DepthWarpInfo copyInfo() {
        return info.copy();
    }

    public void setInfo(DepthWarpInfo newInfo) {
        info = newInfo.copy();
    }
}
