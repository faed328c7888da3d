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
    public final GrideCell this$0;

    public VideoErrorResetListener(GrideCell grideCell) {
        this.this$0 = grideCell;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Log.e("GrideCell", "视频播放错误: what=" + i + ", extra=" + i2);
        this.this$0.isVideoPlaying = false;
        if (this.this$0.activity != null) {
            this.this$0.activity.activeCell = null;
        }
        if (this.this$0.playPauseView != null) {
            this.this$0.playPauseView.setState(PlayPauseView.State.Play);
        }
        this.this$0.makeConstraint();
        // Returning true marks the error as handled, so no completion callback follows it.
        return true;
    }
}
