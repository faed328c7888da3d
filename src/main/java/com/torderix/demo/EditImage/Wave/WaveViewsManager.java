/*
 * Builds the wave editing page's bottom tool view and its WaveView and gives each a generated id
 * so they can be looked up and constrained by id. Tapping the done button clears the key-frame PTS
 * on the activity's first video thumbnail. It then pops back to the home page.
 */
package com.torderix.demo.EditImage.Wave;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class WaveViewsManager {

    private EditImageActivity mEditImageActivity = null;
    public WaveBottomToolView mBottomToolView = null;
    public WaveView mView=null;

    public WaveViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;

        mBottomToolView = new WaveBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());

        mView = new WaveView(mEditImageActivity);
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
