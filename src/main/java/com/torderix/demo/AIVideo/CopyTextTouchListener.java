/*
 * Handles touches on a popover offering to copy one text, and consumes every event. It acts only
 * while the popover exists and is visible. On ACTION_UP, if the recorded ACTION_DOWN point lies
 * inside the popover content, the text is copied to the clipboard. The popover is always dismissed
 * afterwards and the constraints are rebuilt.
 */
package com.torderix.demo.AIVideo;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class CopyTextTouchListener implements View.OnTouchListener {
    private final AIVideoActivity activity;
    private final String text;
    private PointF startPoint;
    public CopyTextTouchListener(AIVideoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.popoverView != null && activity.popoverView.getAlpha() != 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startPoint = new PointF(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (startPoint == null) return true;
                if (activity.popoverView.pointIsInContentSize((int) startPoint.x, (int) startPoint.y)) {
                    // Any clipboard failure is silently ignored, and the popover still closes.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", text);
                        clipboard.setPrimaryClip(clip);
                    } catch (Exception e) {}
                }
                activity.contentLayout.removeView(activity.popoverView);
                activity.popoverView = null;
                activity.popoverShown = false;
                activity.makeConstraint();
            }
        }
        return true;
    }
}
