/*
 * Creates the key-frame bottom panel with the activity as its context and wires the panel's done
 * button. Tapping it clears the key-frame marks on the first thumbnail strip, then pops back to
 * the home page.
 */
package com.torderix.demo.EditImage.KeyFrame;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class KeyFrameViewsManager {

    private EditImageActivity mEditImageActivity = null;
    public KeyFrameBottomToolView mBottomToolView = null;

    public KeyFrameViewsManager(EditImageActivity editImageActivity) {
        this.mEditImageActivity = editImageActivity;

        this.mBottomToolView = new KeyFrameBottomToolView(this.mEditImageActivity);
        // A generated id lets a parent ConstraintLayout position the panel.
        this.mBottomToolView.setId(View.generateViewId());
        this.mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
    }

}
