/*
 * Creates the share screen's main view and its bottom tool view, gives each a generated id and
 * links the tool view to the share view. The tool view's done button restores the activity's
 * navigation-bar share controls to full opacity and switches the activity back to the home page
 * with a pop transition.
 */
package com.torderix.demo.EditImage.Share;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class ShareViewsManager {

    private EditImageActivity mEditImageActivity;
    public ShareView mView = null;
    public ShareBottomToolView mBottomToolView = null;

    public ShareViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;

        mView = new ShareView(mEditImageActivity);
        mView.setId(View.generateViewId());

        mBottomToolView = new ShareBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        mBottomToolView.mShareView = mView;

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareTextView.setAlpha(1);
                mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareBackgroundView.setAlpha(1);
                mEditImageActivity.mHomeViewsManager.mNavigationBar.mMergeLayersImageView.setImageAlpha(255);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
    }
}
