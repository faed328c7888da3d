/*
 * Creates the animate bottom panel with the activity as its context and wires the panel's done
 * button to leave animate editing.
 */
package com.torderix.demo.EditImage.Animate;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class AnimateViewsManager {

    private EditImageActivity mEditImageActivity = null;
    public AnimateBottomToolView mBottomToolView = null;

    public AnimateViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
        mBottomToolView = new AnimateBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done clears the key frame marks from the first thumbnail strip and drops the
                // direction selection at index 0. It then pops back to the home page.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mTordeRixView.cancelSelectedDirections(0);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop,true);
            }
        });
    }
}
