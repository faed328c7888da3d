/*
 * A lighter error handler for the cell's player. It clears the playing flag, the activity's active
 * cell and the control state, then re-lays out the cell. It leaves the VideoView and playRequested
 * as they were.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;

import com.torderix.demo.Foundation.PlayPauseView;

public class VideoErrorResetListener implements MediaPlayer.OnErrorListener {
    public final GrideCell cell;

    public VideoErrorResetListener(GrideCell cell) {
        this.cell = cell;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("GrideCell", "视频播放错误: what=" + what + ", extra=" + extra);
        this.cell.isVideoPlaying = false;
        if (this.cell.activity != null) {
            this.cell.activity.activeCell = null;
        }
        if (this.cell.playPauseView != null) {
            this.cell.playPauseView.setState(PlayPauseView.State.Play);
        }
        this.cell.makeConstraint();
        // Returning true marks the error as handled, so no completion callback follows it.
        return true;
    }
}
