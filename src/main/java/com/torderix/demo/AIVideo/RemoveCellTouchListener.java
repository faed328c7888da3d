/*
 * Handles touches on a popover offering to delete one list entry, and consumes every event. It
 * acts only while the popover exists and is visible. ACTION_DOWN records the touch point. On
 * ACTION_UP, if that recorded point is inside the popover content, the model is removed from the
 * adapter and from history. Either way the popover is then dismissed and the layout rebuilt.
 */
package com.torderix.demo.AIVideo;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class RemoveCellTouchListener implements View.OnTouchListener {
    private final AIVideoActivity activity;
    private final GrideModel model;
    private PointF startPoint;
    public RemoveCellTouchListener(AIVideoActivity activity, GrideModel model) {
        this.activity = activity;
        this.model = model;
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.popoverView != null && activity.popoverView.getAlpha() != 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startPoint = new PointF(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (startPoint == null) return true;
                // The decision uses the down point, not the up point. The model is found by
                // identity, and a missing model skips the adapter step while history removal still
                // runs.
                if (activity.popoverView.pointIsInContentSize((int) startPoint.x, (int) startPoint.y)) {
                    int index = -1;
                    for (int i = 0; i < activity.adapter.models.size(); i++) {
                        if (model == activity.adapter.models.get(i)) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        activity.adapter.models.remove(index);
                        activity.adapter.notifyItemRemoved(index);
                        // Example: with 5 models and index 2 removed, 3 remain, so the range
                        // starts at 2 with count 1.
                        activity.adapter.notifyItemRangeChanged(index, activity.adapter.models.size() - index);
                    }
                    if (activity.historyManager != null) {
                        activity.historyManager.removeRecord(model);
                    }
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
