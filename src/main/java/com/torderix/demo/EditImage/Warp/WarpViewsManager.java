/*
 * Creates the warp screen's bottom toolbar and warp view, gives each a generated view id, and
 * wires the toolbar's done button to leave the warp page.
 */
package com.torderix.demo.EditImage.Warp;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class WarpViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public WarpBottomToolView mBottomToolView = null;
    public WarpView mView = null;

    public WarpViewsManager(EditImageActivity E) {
        mEditImageActivity = E;

        mBottomToolView = new WarpBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());

        mView = new WarpView(mEditImageActivity);
        mView.setId(View.generateViewId());

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the first video thumbnail's key-frame PTS before popping back to the home
                // page.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage,
                        EditImageActivity.PageShowType.pop, true);
            }
        });
    }
}
