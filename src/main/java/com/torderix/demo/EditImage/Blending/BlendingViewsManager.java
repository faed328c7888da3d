/*
 * Builds the blending bottom tool view for an activity, passes that activity into the view and its
 * mode page before anything can be clicked, and gives the view a generated id.
 */
package com.torderix.demo.EditImage.Blending;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class BlendingViewsManager {
    public EditImageActivity editImageActivity = null;
    public BlendingBottomToolView bottomToolView = null;

    public BlendingViewsManager(EditImageActivity editImageActivity_){
        this.editImageActivity = editImageActivity_;

        bottomToolView = new BlendingBottomToolView(editImageActivity);
        bottomToolView.setEditImageActivity(editImageActivity);
        bottomToolView.setId(View.generateViewId());
    }
}
