/*
 * Creates the background editing pair, the bottom tool view and the gesture view, and gives each a
 * generated id. It also wires the bottom tool's done button, which clears the first video
 * thumbnail's key frame time and pops back to the home page.
 */
package com.torderix.demo.EditImage.Background;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class BackgroundViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public BackgroundBottomToolView mBottomToolView = null;
    public BackgroundView mView = null;

    public BackgroundViewsManager(EditImageActivity activity) {
        mEditImageActivity = activity;
        mBottomToolView = new BackgroundBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());

        mView = new BackgroundView(mEditImageActivity);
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
