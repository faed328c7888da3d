/*
 * Creates the distortion bottom tool panel and the distortion view for the given activity and
 * gives each a generated id. It wires the done button to pass null keyframe positions to the
 * timeline's first thumbnail view, then pop back to the home page.
 */
package com.torderix.demo.EditImage.Distortion;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class DistortionViewsManager {
    /**
     * Kept for the done-button listener, which reads the timeline and switches pages through it.
     */
    private EditImageActivity mEditImageActivity = null;
    public DistortionBottomToolView mBottomToolView = null;
    public DistortionView mView = null;


    public DistortionViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
        mBottomToolView = new DistortionBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        mView = new DistortionView(mEditImageActivity);
        mView.setId(View.generateViewId());

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
    }
}
