/*
 * Creates the flow tool panel for an edit activity and wires its done button. The button clears
 * the first video thumbnail's key frame PTS, cancels the selected directions for index 0, then
 * pops back to page 0.
 */
package com.torderix.demo.EditImage.Flow;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class FlowViewsManager {
    public EditImageActivity activity = null;
    public FlowBottomToolView toolView = null;

    public FlowViewsManager(EditImageActivity editImageActivity) {
        this.activity = editImageActivity;
        this.toolView = new FlowBottomToolView(this.activity);
        this.toolView.setId(View.generateViewId());
        this.toolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection and the key frame are cleared before showPage runs, while the flow
                // page is still showing.
                FlowViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                FlowViewsManager.this.activity.mTordeRixView.cancelSelectedDirections(0);
                FlowViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
