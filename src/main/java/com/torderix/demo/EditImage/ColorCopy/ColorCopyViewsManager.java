/*
 * Builds the color-copy bottom tool view for the given EditImageActivity, gives it a generated
 * view ID and a back-reference to the activity, and exposes it through bottomToolView.
 */
package com.torderix.demo.EditImage.ColorCopy;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class ColorCopyViewsManager {
    public EditImageActivity editImageActivity = null;
    public ColorCopyViewsManager(EditImageActivity inImaActivity){
        editImageActivity = inImaActivity;

        bottomToolView = new ColorCopyBottomToolView(editImageActivity);
        bottomToolView.editActivity = editImageActivity;
        bottomToolView.setId(View.generateViewId());
    }

    public ColorCopyBottomToolView bottomToolView = null;
}
