/*
 * Creates the mask toolbar and connects its controls to the activity's render view. Tapping mask
 * or eraser makes that button the only selected one, updates the title and switches the render
 * view's mask mode for index 0. The slider's current radius is pushed once at construction and
 * again on every change. Done pops back to the home page.
 */
package com.torderix.demo.EditImage.Mask;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.sdk.FPTordeRixView;

public class MaskViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public MaskBottomToolView mBottomToolView = null;


    public MaskViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
        mBottomToolView = new MaskBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        //事件监听器
        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves mask editing by popping back to the home page type.
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
        mBottomToolView.mMaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the two tool buttons mutually exclusive; tapping the already selected one
                // just sends the same mode again.
                mBottomToolView.mMaskImageView.setSelected(true);
                mBottomToolView.mEraserImageView.setSelected(false);
                mBottomToolView.mTitleTextView.setText("绘制遮罩");
                mEditImageActivity.mTordeRixView.setEditMaskModel(FPTordeRixView.EditMaskModel.MaskModel, 0);
            }
        });
        mBottomToolView.mEraserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomToolView.mEraserImageView.setSelected(true);
                mBottomToolView.mMaskImageView.setSelected(false);
                mBottomToolView.mTitleTextView.setText("橡皮擦");
                mEditImageActivity.mTordeRixView.setEditMaskModel(FPTordeRixView.EditMaskModel.EraseModel, 0);
            }
        });
        // Sends the slider's starting midpoint value right away, so the brush matches the slider
        // before the user drags it.
        mEditImageActivity.mTordeRixView.setLineRadius(mBottomToolView.mSliderView.getCurrentValue(), 0);
        mBottomToolView.mSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Runs on every intermediate value; the end-of-drag callback below does nothing.
                mEditImageActivity.mTordeRixView.setLineRadius(value, 0);
            }
            @Override
            public void valueChangedEnd(float value) {
            }
        });
    }
}
