/*
 * Base layer record holding the layer's own start PTS, end PTS and current position.
 */
package com.torderix.demo.Foundation;

public class PlayerLayerInfo {
    protected long mSelfStartPTS; //本轨道自己播放的起点时间
    protected long mSelfEndtPTS; //本轨道自己播放的终点时间
    private long mCurrentSelfPTS = 0;
}
