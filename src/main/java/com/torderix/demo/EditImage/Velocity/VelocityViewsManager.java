/*
 * Owns the velocity bottom bar and wires its controls. The done button pops back to the home page.
 * Each slider change is written to the current layer's animation info and pushed to the render
 * view at index 0. It is then shown in the label as the value times ten and logged with the frame
 * count the render view derives from it for 30.
 */
package com.torderix.demo.EditImage.Velocity;

import android.util.Log;
import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.AnimateInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class VelocityViewsManager {

    public VelocityBottomToolView mBottomToolView = null;

    private EditImageActivity mEditImageActivity = null;

    public VelocityViewsManager(EditImageActivity activity) {
        mEditImageActivity = activity;

        mBottomToolView = new VelocityBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
        mBottomToolView.mVelocitySliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Each change updates both the layer model and the render view, so the two hold
                // the same velocity.
                AnimateInfo _animInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo;
                _animInfo.mVelocity = value;
                mEditImageActivity.mTordeRixView.setVelocity(value, 0);
                mBottomToolView.mVelocityValueTextView.setText("" + ((int)(value * 10)));
                Log.v("FP", "minTotalFramesFromVelocity = " + mEditImageActivity.mTordeRixView.minTotalFramesFromVelocity(value, 30));
            }
            // Nothing extra happens when dragging ends; all work is done on each change.
            @Override
            public void valueChangedEnd(float value) {
            }
        });
    }

}
