/*
 * Attaches a cell's VideoView to a container and then loads a video file into it, in two queued
 * steps. First it makes sure the view has a parent, makes it visible and places it in the
 * media-overlay layer. Only on the next queued message does it set the video path, and only if the
 * view is still attached. That way loading always starts on a view that is in the view tree.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;
import android.view.View;

import java.io.File;

public class VideoPathLoader implements Runnable {
    public final GrideCell container;
    public final File file;
    public final GrideCell cell;

    public VideoPathLoader(GrideCell cell, GrideCell container, File file) {
        this.cell = cell;
        this.container = container;
        this.file = file;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.cell.videoView != null) {
            if (this.cell.videoView.getParent() == null) {
                this.container.addView(this.cell.videoView);
                Log.d("GrideCell", "post: VideoView 已重新添加到视图树");
            }
            this.cell.makeConstraint();
            // The parent check is repeated after makeConstraint, so the view ends up attached
            // whatever that call did to it.
            if (this.cell.videoView.getParent() == null) {
                this.container.addView(this.cell.videoView);
                Log.d("GrideCell", "post: VideoView 已重新添加到视图树（makeConstraint 后）");
            }
            this.cell.videoView.setZOrderMediaOverlay(true);
            this.cell.videoView.setVisibility(View.VISIBLE);
            this.cell.videoView.setAlpha(1.0f);
            this.cell.videoView.requestLayout();
            this.cell.videoView.invalidate();
            // The path is set in a further post so the visibility and layout requests above are
            // processed first.
            this.cell.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // If the view was detached or cleared before this runs, the path is never set
                    // and nothing loads.
                    if (cell.videoView != null && cell.videoView.getParent() != null) {
                        cell.videoView.setVideoPath(file.getAbsolutePath());
                        Log.d("GrideCell", "视频路径已设置: " + file.getAbsolutePath() + ", visibility=" + cell.videoView.getVisibility() + ", alpha=" + cell.videoView.getAlpha() + ", width=" + cell.videoView.getWidth() + ", height=" + cell.videoView.getHeight());
                    }
                }
            });
        }
    }
}
