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

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final GrideCell this$0;

    public VideoPreparedListener(GrideCell grideCell) {
        this.this$0 = grideCell;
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
        this.this$0.isVideoPlaying = true;
        this.this$0.playRequested = false;
        if (this.this$0.videoView != null) {
            if (this.this$0.coverView != null) {
                // The cover is hidden both by visibility (GONE) and by zero alpha, so it cannot
                // draw over the video surface.
                this.this$0.coverView.setVisibility(8);
                this.this$0.coverView.setAlpha(0.0f);
                Log.d("GrideCell", "onPrepared: 封面已隐藏");
            }
            // setZOrderMediaOverlay puts this surface above other surface views in the window but
            // still behind the window itself. Together with bringToFront, this lets the video show
            // over its siblings.
            this.this$0.videoView.setZOrderMediaOverlay(true);
            this.this$0.videoView.bringToFront();
            this.this$0.videoView.setVisibility(0);
            this.this$0.videoView.setAlpha(1.0f);
            this.this$0.videoView.invalidate();
            this.this$0.videoView.requestLayout();
            Log.d("GrideCell", "onPrepared: VideoView已设置为VISIBLE，准备开始播放");
            this.this$0.videoView.start();
            // videoStarted records that start() has been issued, whether or not isPlaying()
            // already reports true.
            this.this$0.videoStarted = true;
            Log.d("GrideCell", "onPrepared: 已调用 mVideoView.start()，isPlaying=" + this.this$0.videoView.isPlaying() + ", visibility=" + this.this$0.videoView.getVisibility() + ", alpha=" + this.this$0.videoView.getAlpha());
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("onPrepared: 视频开始播放，mIsVideoPlaying=");
        sb2.append(this.this$0.isVideoPlaying);
        sb2.append(", isPlaying=");
        sb2.append(this.this$0.videoView != null ? Boolean.valueOf(this.this$0.videoView.isPlaying()) : "null");
        sb2.append(", visibility=");
        sb2.append(this.this$0.videoView != null ? Integer.valueOf(this.this$0.videoView.getVisibility()) : "null");
        Log.d("GrideCell", sb2.toString());
        this.this$0.makeConstraint();
        // The runnable runs after the current message, which gives start() and the layout requests
        // time to take effect. It retries start() once at most and does not loop.
        this.this$0.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                VideoPreparedListener grideCell$10 = VideoPreparedListener.this;
                // isVideoPlaying is set true again, so any change made to it between the two
                // passes is overwritten.
                grideCell$10.this$0.isVideoPlaying = true;
                if (VideoPreparedListener.this.this$0.videoView != null) {
                    boolean isPlaying = VideoPreparedListener.this.this$0.videoView.isPlaying();
                    Log.d("GrideCell", "onPrepared post: 检查播放状态，isActuallyPlaying=" + isPlaying);
                    if (!isPlaying) {
                        Log.w("GrideCell", "onPrepared post: 视频未播放，再次尝试播放");
                        VideoPreparedListener.this.this$0.videoView.start();
                    }
                    VideoPreparedListener.this.this$0.videoView.bringToFront();
                    VideoPreparedListener.this.this$0.videoView.setVisibility(0);
                    VideoPreparedListener.this.this$0.videoView.setAlpha(1.0f);
                    VideoPreparedListener.this.this$0.videoView.invalidate();
                    VideoPreparedListener.this.this$0.videoView.requestLayout();
                    Log.d("GrideCell", "onPrepared post: VideoView状态，visibility=" + VideoPreparedListener.this.this$0.videoView.getVisibility() + ", alpha=" + VideoPreparedListener.this.this$0.videoView.getAlpha() + ", isPlaying=" + VideoPreparedListener.this.this$0.videoView.isPlaying() + ", mIsVideoPlaying=" + VideoPreparedListener.this.this$0.isVideoPlaying);
                }
                // makeConstraint is called a second time so the layout reflects the state after
                // the retry.
                VideoPreparedListener.this.this$0.makeConstraint();
                Log.d("GrideCell", "onPrepared post: makeConstraint已调用，mIsVideoPlaying=" + VideoPreparedListener.this.this$0.isVideoPlaying);
            }
        });
    }
}
