/*
 * Creates the DOF bottom tool view for an edit activity and wires its done button, which hides the
 * canvas selection control, clears the timeline's keyframe markers when a thumbnail view exists,
 * and pops back to page 0.
 */
package com.torderix.demo.EditImage.DOF;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class DOFViewsManager {

    public DOFBottomToolView bottomToolView = null;

    public EditImageActivity editImageActivity = null;

    public DOFViewsManager(EditImageActivity editImageActivity_) {
        editImageActivity = editImageActivity_;
        bottomToolView = new DOFBottomToolView(editImageActivity);
        bottomToolView.setEditImageActivity(editImageActivity);
        bottomToolView.setId(View.generateViewId());

        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImageActivity.mTordeRixView.setShowBorder(false);

                if(editImageActivity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }

                editImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
