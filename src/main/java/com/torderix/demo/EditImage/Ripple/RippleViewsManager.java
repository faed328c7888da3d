/*
 * Builds the ripple editing bottom toolbar and the RippleView for the activity, giving each a
 * generated view id, and wires the toolbar's done button to leave the ripple page.
 */
package com.torderix.demo.EditImage.Ripple;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class RippleViewsManager {
    public EditImageActivity activity = null;
    public RippleBottomToolView bottomToolView = null;
    public RippleView rippleView = null;

    public RippleViewsManager(EditImageActivity a){
        activity = a;
        bottomToolView = new RippleBottomToolView(activity);
        bottomToolView.setId(View.generateViewId());
        rippleView = new RippleView(activity);
        rippleView.activity = activity;
        rippleView.setId(View.generateViewId());
        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first video thumbnail may be absent; when it exists, its key frame PTS is
                // cleared before page 0 is shown with the pop type.
                if(activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
