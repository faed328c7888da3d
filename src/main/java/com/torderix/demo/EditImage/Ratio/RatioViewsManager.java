/*
 * Owns the ratio panel: it creates one RatioBottomToolView for the activity and gives it a view
 * id. Its done button sends the activity back to the home page with a pop transition.
 */
package com.torderix.demo.EditImage.Ratio;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class RatioViewsManager {
    private EditImageActivity mEditImageActivity;

    public RatioBottomToolView mBottomToolView = null;

    public RatioViewsManager(final EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;

        mBottomToolView = new RatioBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });

    }

}
