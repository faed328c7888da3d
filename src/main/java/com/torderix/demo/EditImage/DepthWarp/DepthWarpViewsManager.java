/*
 * Creates the depth-warp bottom tool view and the DepthWarpView for one EditImageActivity and
 * gives each a generated id, but adds neither to a parent. The done button hides the selection
 * control, clears the first thumbnail's key-frame PTS, and shows page 0 with the pop transition.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class DepthWarpViewsManager {
    public EditImageActivity activity = null;

    public DepthWarpViewsManager(EditImageActivity activity){
        this.activity = activity;

        // bottomToolView
        bottomToolView = new DepthWarpBottomToolView(this.activity);
        bottomToolView.setId(View.generateViewId());
        bottomToolView.setEditImageActivity(this.activity);

        // warpView
        warpView = new DepthWarpView(this.activity);
        warpView.setId(View.generateViewId());

        // doneView
        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DepthWarpViewsManager.this.activity.mTordeRixView.setShowBorder(false);

                // firstVideoThumbnailView can return null, so it is checked before its key-frame
                // PTS is cleared.
                if(DepthWarpViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView() != null){
                    DepthWarpViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                DepthWarpViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }

    public DepthWarpBottomToolView bottomToolView = null;
    public DepthWarpView warpView = null;

}
