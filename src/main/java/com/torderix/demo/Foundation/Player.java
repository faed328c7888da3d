/*
 * Holds only private fields for multi-layer playback (a play flag, a thread slot, a
 * PlayerLayerInfo list and window positions) and has no methods.
 */
package com.torderix.demo.Foundation;

import java.util.ArrayList;

/**
 * Flow 图片直播模式播放器
 */
public class Player {
    private boolean mPlaying;

    private Thread mPlayThread = null;
    private ArrayList<PlayerLayerInfo> mPlayerLayerInfoArrayList = new ArrayList<PlayerLayerInfo>();
    private long mCurrentWindowPTS = 0;
    private long mWindowDurationPTS;
    private long mMaxWindowPTS; //最子轨的自我终点时间
    private long mMinWindowPTS; //最子轨的自我起点时间
}
