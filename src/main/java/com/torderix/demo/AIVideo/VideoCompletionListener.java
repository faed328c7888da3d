/*
 * Resets a cell after its video plays to the end. It stops playback, hides the surface and removes
 * it from the media-overlay layer. It also drops the activity's reference to this cell as the
 * active one, puts the play/pause control back to Play and re-lays out the cell. Unlike the
 * detailed error handler, it leaves playRequested unchanged.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;

import com.torderix.demo.Foundation.PlayPauseView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final GrideCell this$0;

    public VideoCompletionListener(GrideCell grideCell) {
        this.this$0 = grideCell;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("GrideCell", "视频播放完成");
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
        this.this$0.makeConstraint();
    }
}
