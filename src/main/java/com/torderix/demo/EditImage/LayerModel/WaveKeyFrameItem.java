/*
 * One wave keyframe: a timestamp plus a warp grid sized from the shared WindowInfo's layer-0 and
 * window aspects, exchanged through copy().
 */
package com.torderix.demo.EditImage.LayerModel;

//这是波浪的关键帧数据管理
public class WaveKeyFrameItem extends BaseKeyFrameItem {
    public long mPTS = 0;
    public WaveWarpInfo mWarpInfo = new WaveWarpInfo(WindowInfo.shareWindowInfo().getAspect(0),WindowInfo.shareWindowInfo().getWindowAspect());
    public WaveWarpInfo getWarpInfo() {
        return mWarpInfo.copy();
    }
    public void setWarpInfo(WaveWarpInfo newInfo) {
        mWarpInfo = newInfo.copy();
    }
}
