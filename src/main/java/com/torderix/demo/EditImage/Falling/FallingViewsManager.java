/*
 * Creates the falling effect's bottom tool panel with a generated id. It wires its done button to
 * pass null keyframe positions to the timeline's first thumbnail view, then pop back to the home
 * page.
 */
package com.torderix.demo.EditImage.Falling;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class FallingViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public FallingBottomToolView mBottomToolView = null;


    public FallingViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
        mBottomToolView = new FallingBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());



        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This runs before the page switch, so the home page opens without the falling
                // effect's keyframe positions.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
    }
}
