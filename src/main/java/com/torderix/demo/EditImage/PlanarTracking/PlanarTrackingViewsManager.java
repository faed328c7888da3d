/*
 * Creates and holds the two views of the planar tracking page, the bottom tool bar and the
 * tracking view, giving each a generated id and linking the tracking view to the activity. The
 * bar's done button clears the keyframe marker on the thumbnail strip, if present, and pops back
 * to page 0.
 */
package com.torderix.demo.EditImage.PlanarTracking;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class PlanarTrackingViewsManager {
    public EditImageActivity activity = null;

    public PlanarTrackingBottomToolView bottomToolView = null;
    public PlanarTrackingView trackingView = null;

    public PlanarTrackingViewsManager(EditImageActivity activity){
        this.activity = activity;

        bottomToolView = new PlanarTrackingBottomToolView(this.activity);
        bottomToolView.setId(View.generateViewId());

        trackingView = new PlanarTrackingView(this.activity);
        trackingView.setId(View.generateViewId());
        trackingView.editActivity = this.activity;

        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thumbnail view may be absent, so the marker is cleared only when it exists.
                if(PlanarTrackingViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView() != null){
                    PlanarTrackingViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                // Leaves the page with a pop transition to page 0.
                PlanarTrackingViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true,null);
            }
        });
    }
}
