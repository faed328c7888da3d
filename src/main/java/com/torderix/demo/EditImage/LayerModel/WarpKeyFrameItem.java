/*
 * Pairs a PTS with a WarpInfo. getWarpInfo and setWarpInfo hand out and store WarpInfo.copy()
 * results, while WarpKeyFrameInfo reads and assigns the public mWarpInfo field directly.
 */
package com.torderix.demo.EditImage.LayerModel;

//----编辑变形关键帧中的元素----
public class WarpKeyFrameItem extends BaseKeyFrameItem {

    //关键帧的时间点
    public long mPTS = 0;

    //关键帧的变形信息
    public WarpInfo mWarpInfo = new WarpInfo(WindowInfo.shareWindowInfo().getAspect(0), WindowInfo.shareWindowInfo().getWindowAspect());

    public WarpKeyFrameItem(){

    }

    //获取warpInfo的复制拷贝值
    public WarpInfo getWarpInfo(){
        return this.mWarpInfo.copy();
    }

    //设置warpInfo，保存其复制值
    public void setWarpInfo(WarpInfo copyWarpInfo){
        this.mWarpInfo = copyWarpInfo.copy();
    }
}
