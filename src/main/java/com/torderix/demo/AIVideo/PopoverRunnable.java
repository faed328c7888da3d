/*
 * Makes the activity's popover fully opaque and sets textView as its content; popoverView is
 * dereferenced directly, so it must be non-null when this runs.
 */
package com.torderix.demo.AIVideo;

import android.widget.TextView;

public class PopoverRunnable implements Runnable {
    private final AIVideoActivity activity;
    private final TextView textView;
    public PopoverRunnable(AIVideoActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }
    @Override
    public void run() {
        activity.popoverView.setAlpha(1.0f);
        activity.popoverView.setContentView(textView);
    }
}
