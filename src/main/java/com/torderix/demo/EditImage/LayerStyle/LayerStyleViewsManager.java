/*
 * Creates the layer-style panel and the touch overlay, and links both to the activity. The done
 * button clears the key-frame PTS on the timeline's first video thumbnail, when there is one, and
 * then pops back to page 0.
 */
package com.torderix.demo.EditImage.LayerStyle;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class LayerStyleViewsManager {

    public EditImageActivity activity = null;
    public LayerStyleBottomToolView bottomToolView = null;
    public LayerStyleView styleView = null;

    public LayerStyleViewsManager(EditImageActivity activity) {

        this.activity = activity;

        bottomToolView = new LayerStyleBottomToolView(this.activity);
        bottomToolView.setId(View.generateViewId());

        styleView = new LayerStyleView(this.activity);
        styleView.setId(View.generateViewId());
        styleView.activity = this.activity;

        bottomToolView.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail getter is checked for null first, because a timeline without a
                // video thumbnail would otherwise throw.
                if (LayerStyleViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    LayerStyleViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                LayerStyleViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
