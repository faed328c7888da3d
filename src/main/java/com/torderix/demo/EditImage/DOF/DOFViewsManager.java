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
        // The activity serves as the view's context only; setEditImageActivity is not called here,
        // so the caller must call it before the sliders are used.
        bottomToolView = new DOFBottomToolView(editImageActivity);
        bottomToolView.setId(View.generateViewId());

        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImageActivity.canvasViewsManager.canvasView.setShowSelectControl(false);

                if(editImageActivity.timelineView.firstVideoThumbnailView() != null) {
                    editImageActivity.timelineView.firstVideoThumbnailView().setKeyFramePTS(null);
                }

                editImageActivity.showPage(0, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
