/*
 * Attaches a cell's VideoView to a container and then loads a video file into it, in two queued
 * steps. First it makes sure the view has a parent, makes it visible and places it in the
 * media-overlay layer. Only on the next queued message does it set the video path, and only if the
 * view is still attached. That way loading always starts on a view that is in the view tree.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import java.io.File;

public class VideoPathLoader implements Runnable {
    public final GrideCell val$container;
    public final File val$file;
    public final GrideCell this$0;

    public VideoPathLoader(GrideCell grideCell, GrideCell grideCell2, File file) {
        this.this$0 = grideCell;
        this.val$container = grideCell2;
        this.val$file = file;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.this$0.videoView != null) {
            if (this.this$0.videoView.getParent() == null) {
                this.val$container.addView(this.this$0.videoView);
                Log.d("GrideCell", "post: VideoView 已重新添加到视图树");
            }
            this.this$0.makeConstraint();
            // The parent check is repeated after makeConstraint, so the view ends up attached
            // whatever that call did to it.
            if (this.this$0.videoView.getParent() == null) {
                this.val$container.addView(this.this$0.videoView);
                Log.d("GrideCell", "post: VideoView 已重新添加到视图树（makeConstraint 后）");
            }
            this.this$0.videoView.setZOrderMediaOverlay(true);
            this.this$0.videoView.setVisibility(0);
            this.this$0.videoView.setAlpha(1.0f);
            this.this$0.videoView.requestLayout();
            this.this$0.videoView.invalidate();
            // The path is set in a further post so the visibility and layout requests above are
            // processed first.
            this.this$0.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // If the view was detached or cleared before this runs, the path is never set
                    // and nothing loads.
                    if (VideoPathLoader.this.this$0.videoView != null && VideoPathLoader.this.this$0.videoView.getParent() != null) {
                        VideoPathLoader.this.this$0.videoView.setVideoPath(VideoPathLoader.this.val$file.getAbsolutePath());
                        Log.d("GrideCell", "视频路径已设置: " + VideoPathLoader.this.val$file.getAbsolutePath() + ", visibility=" + VideoPathLoader.this.this$0.videoView.getVisibility() + ", alpha=" + VideoPathLoader.this.this$0.videoView.getAlpha() + ", width=" + VideoPathLoader.this.this$0.videoView.getWidth() + ", height=" + VideoPathLoader.this.this$0.videoView.getHeight());
                    }
                }
            });
        }
    }
}
