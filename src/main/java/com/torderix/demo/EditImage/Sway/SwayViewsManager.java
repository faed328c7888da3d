/*
 * Builds the sway bottom tool view and the sway view for an EditImageActivity, gives each a
 * generated view id, and wires the tool view's done button.
 */
package com.torderix.demo.EditImage.Sway;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class SwayViewsManager {

    private EditImageActivity mEditImageActivity = null;

    public SwayBottomToolView mBottomToolView = null;
    public SwayView mView = null;

    public SwayViewsManager(EditImageActivity editImageActivity){
        mEditImageActivity = editImageActivity;

        mBottomToolView = new SwayBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());

        mView = new SwayView(mEditImageActivity);
        mView.setId(View.generateViewId());


        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done clears the key frame PTS on the first video thumbnail, then pops back to
                // the home page.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop,true);
            }
        });

    }
}
