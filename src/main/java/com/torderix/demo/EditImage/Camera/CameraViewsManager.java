/*
 * Creates the camera page's bottom toolbar and drawing view, gives each an id for constraint
 * layout, and wires the toolbar's done button to leave the page.
 */
package com.torderix.demo.EditImage.Camera;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class CameraViewsManager {
    private EditImageActivity mEditImageActivity = null;

    public CameraBottomToolView mBottomToolView = null;
    public CameraView mView = null;

    public CameraViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;

        mBottomToolView = new CameraBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        mView = new CameraView(mEditImageActivity);
        mView.setId(View.generateViewId());

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null to the first thumbnail's setKeyFramePTS, then returns to the home
                // page with a pop transition.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage,EditImageActivity.PageShowType.pop,true);
            }
        });
    }
}
