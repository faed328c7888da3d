/*
 * Handles a playback error from the cell's player. It clears the playing flag, then stops, hides
 * (GONE) and takes the video surface out of the media-overlay layer. It also releases the
 * activity's active cell, resets the play/pause control to Play, clears any pending request and
 * refreshes the layout.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.torderix.demo.Foundation.PlayPauseView;

public class VideoErrorStopListener implements MediaPlayer.OnErrorListener {
    public final GrideCell cell;

    public VideoErrorStopListener(GrideCell cell) {
        this.cell = cell;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("GrideCell", "========== 视频播放错误 ==========");
        Log.e("GrideCell", "what=" + what + ", extra=" + extra);
        Log.e("GrideCell", "MediaPlayer: " + mediaPlayer);
        this.cell.isVideoPlaying = false;
        if (this.cell.videoView != null) {
            this.cell.videoView.stopPlayback();
            this.cell.videoView.setVisibility(View.GONE);
            this.cell.videoView.setZOrderMediaOverlay(false);
            this.cell.videoView.setWillNotDraw(true);
        }
        if (this.cell.activity != null) {
            this.cell.activity.activeCell = null;
        }
        if (this.cell.playPauseView != null) {
            this.cell.playPauseView.setState(PlayPauseView.State.Play);
        }
        this.cell.playRequested = false;
        this.cell.makeConstraint();
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener.
        return false;
    }
}
