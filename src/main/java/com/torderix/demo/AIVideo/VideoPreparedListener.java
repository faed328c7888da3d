/*
 * Starts playback once a cell's VideoView has finished preparing its source. It marks the owning
 * GrideCell as playing and clears its pending-request flag. It then hides the cover image, raises
 * the video surface above other views, starts it, and calls makeConstraint so the layout reflects
 * the new state. A second pass is posted to the cell's queue. After the current frame it checks
 * whether playback really began, calls start() again if not, and re-applies visibility and layout.
 */
package com.torderix.demo.AIVideo;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final GrideCell cell;

    public VideoPreparedListener(GrideCell cell) {
        this.cell = cell;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("GrideCell", "========== 视频准备完成，开始播放 ==========");
        StringBuilder sb = new StringBuilder();
        sb.append("MediaPlayer: ");
        sb.append(mediaPlayer);
        sb.append(", duration=");
        sb.append(mediaPlayer != null ? Integer.valueOf(mediaPlayer.getDuration()) : "null");
        Log.d("GrideCell", sb.toString());
        // The flags are set before any null check, so the cell is recorded as playing even when
        // videoView is null. playRequested is cleared because the request it tracked has now been
        // met.
        this.cell.isVideoPlaying = true;
        this.cell.playRequested = false;
        if (this.cell.videoView != null) {
            if (this.cell.coverView != null) {
                // The cover is hidden both by visibility (GONE) and by zero alpha, so it cannot
                // draw over the video surface.
                this.cell.coverView.setVisibility(View.GONE);
                this.cell.coverView.setAlpha(0.0f);
                Log.d("GrideCell", "onPrepared: 封面已隐藏");
            }
            // setZOrderMediaOverlay puts this surface above other surface views in the window but
            // still behind the window itself. Together with bringToFront, this lets the video show
            // over its siblings.
            this.cell.videoView.setZOrderMediaOverlay(true);
            this.cell.videoView.bringToFront();
            this.cell.videoView.setVisibility(View.VISIBLE);
            this.cell.videoView.setAlpha(1.0f);
            this.cell.videoView.invalidate();
            this.cell.videoView.requestLayout();
            Log.d("GrideCell", "onPrepared: VideoView已设置为VISIBLE，准备开始播放");
            this.cell.videoView.start();
            // videoStarted records that start() has been issued, whether or not isPlaying()
            // already reports true.
            this.cell.videoStarted = true;
            Log.d("GrideCell", "onPrepared: 已调用 mVideoView.start()，isPlaying=" + this.cell.videoView.isPlaying() + ", visibility=" + this.cell.videoView.getVisibility() + ", alpha=" + this.cell.videoView.getAlpha());
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("onPrepared: 视频开始播放，mIsVideoPlaying=");
        sb2.append(this.cell.isVideoPlaying);
        sb2.append(", isPlaying=");
        sb2.append(this.cell.videoView != null ? Boolean.valueOf(this.cell.videoView.isPlaying()) : "null");
        sb2.append(", visibility=");
        sb2.append(this.cell.videoView != null ? Integer.valueOf(this.cell.videoView.getVisibility()) : "null");
        Log.d("GrideCell", sb2.toString());
        this.cell.makeConstraint();
        // The runnable runs after the current message, which gives start() and the layout requests
        // time to take effect. It retries start() once at most and does not loop.
        this.cell.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // isVideoPlaying is set true again, so any change made to it between the two
                // passes is overwritten.
                cell.isVideoPlaying = true;
                if (cell.videoView != null) {
                    boolean isPlaying = cell.videoView.isPlaying();
                    Log.d("GrideCell", "onPrepared post: 检查播放状态，isActuallyPlaying=" + isPlaying);
                    if (!isPlaying) {
                        Log.w("GrideCell", "onPrepared post: 视频未播放，再次尝试播放");
                        cell.videoView.start();
                    }
                    cell.videoView.bringToFront();
                    cell.videoView.setVisibility(View.VISIBLE);
                    cell.videoView.setAlpha(1.0f);
                    cell.videoView.invalidate();
                    cell.videoView.requestLayout();
                    Log.d("GrideCell", "onPrepared post: VideoView状态，visibility=" + cell.videoView.getVisibility() + ", alpha=" + cell.videoView.getAlpha() + ", isPlaying=" + cell.videoView.isPlaying() + ", mIsVideoPlaying=" + cell.isVideoPlaying);
                }
                // makeConstraint is called a second time so the layout reflects the state after
                // the retry.
                cell.makeConstraint();
                Log.d("GrideCell", "onPrepared post: makeConstraint已调用，mIsVideoPlaying=" + cell.isVideoPlaying);
            }
        });
    }
}
