/*
 * Creates the layer-mask bottom tool bar and gesture view for an EditImageActivity, gives each a
 * generated id, and wires the tool bar's done button. Pressing done clears the first video
 * thumbnail's key-frame PTS when one exists, then shows page 0 with a pop transition.
 */
package com.torderix.demo.EditImage.LayerMask;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class LayerMaskViewsManager {

    public EditImageActivity activity = null;

    public LayerMaskBottomToolView bottomToolView = null;

    public LayerMaskView maskView = null;

    public LayerMaskViewsManager(EditImageActivity activity) {

        this.activity = activity;

        this.bottomToolView = new LayerMaskBottomToolView(this.activity);
        this.bottomToolView.setId(View.generateViewId());

        this.maskView = new LayerMaskView(this.activity);
        this.maskView.setId(View.generateViewId());

        this.bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a video thumbnail only the page switch runs.
                if (LayerMaskViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView() != null) {

                    LayerMaskViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }

                LayerMaskViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
