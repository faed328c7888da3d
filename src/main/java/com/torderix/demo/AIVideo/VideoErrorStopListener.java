/*
 * Handles a playback error from the cell's player. It clears the playing flag, then stops, hides
 * (GONE) and takes the video surface out of the media-overlay layer. It also releases the
 * activity's active cell, resets the play/pause control to Play, clears any pending request and
 * refreshes the layout.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;

import com.torderix.demo.Foundation.PlayPauseView;

public class VideoErrorStopListener implements MediaPlayer.OnErrorListener {
    public final GrideCell this$0;

    public VideoErrorStopListener(GrideCell grideCell) {
        this.this$0 = grideCell;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Log.e("GrideCell", "========== 视频播放错误 ==========");
        Log.e("GrideCell", "what=" + i + ", extra=" + i2);
        Log.e("GrideCell", "MediaPlayer: " + mediaPlayer);
        this.this$0.isVideoPlaying = false;
        if (this.this$0.videoView != null) {
            this.this$0.videoView.stopPlayback();
            this.this$0.videoView.setVisibility(8);
            this.this$0.videoView.setZOrderMediaOverlay(false);
            this.this$0.videoView.setWillNotDraw(true);
        }
        if (this.this$0.activity != null) {
            this.this$0.activity.activeCell = null;
        }
        if (this.this$0.playPauseView != null) {
            this.this$0.playPauseView.setState(PlayPauseView.State.Play);
        }
        this.this$0.playRequested = false;
        this.this$0.makeConstraint();
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener.
        return false;
    }
}
