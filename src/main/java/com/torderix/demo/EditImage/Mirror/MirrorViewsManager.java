/*
 * Builds the mirror editing screen's bottom tool view and touch overlay, gives each a generated
 * view id, and wires the done button. Done clears the first video thumbnail's key frame PTS when
 * that thumbnail exists, then pops back to page 0 with animation.
 */
package com.torderix.demo.EditImage.Mirror;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class MirrorViewsManager {

    public MirrorBottomToolView bottomToolView = null;
    public MirrorView mirrorView = null;
    public EditImageActivity activity = null;

    public MirrorViewsManager(EditImageActivity activity_)
    {
        activity = activity_;

        bottomToolView = new MirrorBottomToolView(activity);
        bottomToolView.setId(View.generateViewId());

        mirrorView = new MirrorView(activity);
        mirrorView.setId(View.generateViewId());

        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail view is fetched twice, and the null check guards only the first
                // call's result.
                if( activity.mTimelinePanelView.firstVideoThumbnailView() != null ) {
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });


    }
}
