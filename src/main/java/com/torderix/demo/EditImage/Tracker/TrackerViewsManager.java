/*
 * Creates the tracker's bottom tool view and tracker view, both bound to the same activity, and
 * wires the tool view's done button to leave the page.
 */
package com.torderix.demo.EditImage.Tracker;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class TrackerViewsManager {
    public EditImageActivity activity = null;

    public TrackerBottomToolView bottomToolView = null;
    public TrackerView trackerView = null;

    public TrackerViewsManager(EditImageActivity activity) {
        this.activity = activity;

        bottomToolView = new TrackerBottomToolView(this.activity);
        bottomToolView.setId(View.generateViewId());
        bottomToolView.setEditImageActivity(this.activity);

        trackerView = new TrackerView(this.activity);
        trackerView.setId(View.generateViewId());
        trackerView.editImageActivity = this.activity;

        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a first video thumbnail exists, its key frame time is cleared to null. Then
                // showPage pops back to page 0.
                if (TrackerViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    TrackerViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                TrackerViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop,true, null);
            }
        });

    }
}
