/*
 * Builds the crop page's navigation bar, crop view and bottom toolbar for the given activity and
 * links them. Each view gets a generated id at creation. A mode change on the toolbar resets the
 * crop frame through CropView.setCropModel, and mCancelTextView and mDoneTextView both return to
 * the home page with a pop transition.
 */
package com.torderix.demo.EditImage.Crop;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class CropViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public CropNavigationBar mNavigationBar = null;
    public CropView mView = null;
    public CropBottomToolView mBottomToolView = null;
    public CropViewsManager(EditImageActivity activity) {
        mEditImageActivity = activity;
        mNavigationBar = new CropNavigationBar(mEditImageActivity);
        mNavigationBar.setId(View.generateViewId());

        mView = new CropView(mEditImageActivity);
        mView.setId(View.generateViewId());

        mBottomToolView = new CropBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        // Forwards each toolbar mode straight to the crop view, which applies the ratio to its
        // frame.
        mBottomToolView.setOnCropModelChangedListener(new CropBottomToolView.OnCropModelChangedListener() {
            @Override
            public void cropModelChanged(CropBottomToolView.CropModel mode) {
                mView.setCropModel(mode);
            }
        });

        mNavigationBar.mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
        mNavigationBar.mDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
    }
}
