/*
 * Resets a cell after its video plays to the end. It stops playback, hides the surface and removes
 * it from the media-overlay layer. It also drops the activity's reference to this cell as the
 * active one, puts the play/pause control back to Play and re-lays out the cell. Unlike the
 * detailed error handler, it leaves playRequested unchanged.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.torderix.demo.Foundation.PlayPauseView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final GrideCell cell;

    public VideoCompletionListener(GrideCell cell) {
        this.cell = cell;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("GrideCell", "视频播放完成");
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
        this.cell.makeConstraint();
    }
}
