/*
 * Creates the chroma-key bottom panel for the activity and wires its done button to activity-level
 * cleanup and page navigation.
 */
package com.torderix.demo.EditImage.ChromaKey;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class ChromaKeyViewsManager {
    public EditImageActivity activity = null;
    public ChromaKeyBottomView bottomView = null;

    public ChromaKeyViewsManager(EditImageActivity a) {
        this.activity = a;

        bottomView = new ChromaKeyBottomView(this.activity);
        bottomView.setId(View.generateViewId());

        // On done, the selection control is hidden, the key-frame PTS of the first video thumbnail
        // is cleared when one exists, and then page 0 is shown with the pop type.
        bottomView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.mTordeRixView.setShowBorder(false);
                if (activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });

    }
}
