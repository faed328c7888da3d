/*
 * Logs each informational event code from the cell's media player and changes no state.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;

public class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public VideoInfoListener(GrideCell cell) {
    }

    @Override // android.media.MediaPlayer.OnInfoListener
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("GrideCell", "视频信息: what=" + what + ", extra=" + extra);
        // Returning false leaves every event unhandled, so the player does its default handling.
        return false;
    }
}
