/*
 * Builds the light editing views and wires their done button. It creates the bottom tool view and
 * the LightView, passes each the activity and gives them generated ids; on done it clears the
 * first video thumbnail's key-frame PTS when such a thumbnail exists, then shows page 0 with
 * PageShowType.pop.
 */
package com.torderix.demo.EditImage.Light;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class LightViewsManager {
    public EditImageActivity activity = null;


    public LightBottomToolView bottomToolView = null;
    public LightView lightView = null;
    public LightViewsManager(EditImageActivity a) {

        activity = a;

        {
            bottomToolView = new LightBottomToolView(activity);
            bottomToolView.setId(View.generateViewId());

        }

        {
            lightView = new LightView(activity);
            lightView.activity = activity;
            lightView.setId(View.generateViewId());
        }


        {

            bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.mTimelinePanelView.firstVideoThumbnailView() != null){


                        activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);

                    }


                    activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
                }
            });
        }


    }
}
