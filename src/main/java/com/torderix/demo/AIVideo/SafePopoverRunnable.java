/*
 * Sets textView as the popover's content and makes the popover fully opaque, doing nothing while
 * popoverView is null; opacity matters because the touch listeners act only when alpha is
 * non-zero.
 */
package com.torderix.demo.AIVideo;

import android.widget.TextView;

public class SafePopoverRunnable implements Runnable {
    private final AIVideoActivity activity;
    private final TextView textView;
    public SafePopoverRunnable(AIVideoActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }
    @Override
    public void run() {
        if (activity.popoverView != null) {
            activity.popoverView.setAlpha(1.0f);
            activity.popoverView.setContentView(textView);
        }
    }
}
