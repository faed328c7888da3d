/*
 * Wires the palette toolbar to the activity's timeline, layer 0 data and render view. Done resets
 * the toolbar to palette mode, sets the first thumbnail's keyframe PTS list to null, hides the
 * palette mask view and pops back to home. The mask and eraser buttons pause playback, then switch
 * the edit mode after a 100 ms post. A palette change either edits keyframes or replaces the
 * layer's single palette, and then it always pushes the values to the renderer.
 */
package com.torderix.demo.EditImage.Palette;

import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class PaletteViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public PaletteBottomToolView mBottomToolView = null;

    public PaletteViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
        mBottomToolView = new PaletteBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());
        //事件监听器
        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores palette mode before leaving, so the toolbar does not stay in mask or
                // eraser mode on its next showing.
                mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mTordeRixView.setShowPaletteMaskView(false, 0);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });
        mBottomToolView.mMaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before any mode change.
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                // The selection is read when the posted runnable runs 100 ms later, not at tap
                // time. The button toggles: from unselected it enters mask mode, and from selected
                // it returns to palette mode.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBottomToolView.mMaskImageView.getSelected() == false) {
                            mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Mask);
                        } else {
                            mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                        }
                    }
                }, 100);
            }
        });
        mBottomToolView.mEraserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                // Same toggle as the mask button; from unselected it enters eraser mode, otherwise
                // it returns to palette mode.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBottomToolView.mEraserImageView.getSelected() == false) {
                            mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Eraser);
                        } else {
                            mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                        }
                    }
                }, 100);
            }
        });
        mEditImageActivity.mTordeRixView.setLineRadius(mBottomToolView.mSliderView.getCurrentValue(), 0);
        mBottomToolView.mSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Drags set the palette brush radius through setPaletteLineRadius, while the value
                // at construction went through setLineRadius.
                mEditImageActivity.mTordeRixView.setPaletteLineRadius(value, 0);
            }
            @Override
            public void valueChangedEnd(float value) {
            }
        });
        mBottomToolView.setPaletteValueChangedListener(new PaletteBottomToolView.PaletteValueChangedListener() {
            @Override
            public void paletteValueChanged(float dh, float ds, float dv, float dc) {
                // Any palette adjustment forces palette mode, which drops out of mask or eraser
                // editing.
                mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                PaletteInfo paletteInfo = new PaletteInfo();
                paletteInfo.dh = dh;
                paletteInfo.ds = ds;
                paletteInfo.dv = dv;
                paletteInfo.dc = dc;

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Once layer 0 has any keyframe, changes go into keyframes, and the layer's single
                // mPaletteInfo is left as it was.
                if( layerInfo.mPaletteKeyFrameInfo.existKeyFrame() ) {
                    PaletteKeyFrameItem paletteKeyFrameItem = new PaletteKeyFrameItem();
                    paletteKeyFrameItem.mPTS = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                    paletteKeyFrameItem.setPaletteInfo(paletteInfo);
                    int keyFrameIndex = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                    // A non-negative index means the current position matches an existing
                    // keyframe, and that keyframe is replaced in place. A negative index adds a
                    // new keyframe at the current PTS.
                    if( keyFrameIndex >= 0 ) {
                        layerInfo.mPaletteKeyFrameInfo.updateKeyFrame(paletteKeyFrameItem, keyFrameIndex);
                    }
                    else {
                        layerInfo.mPaletteKeyFrameInfo.addKeyFrame(paletteKeyFrameItem);
                        // The timeline marks are refreshed only here, because an update keeps the
                        // same set of PTS values while an add changes it.
                        mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(layerInfo.mPaletteKeyFrameInfo.getKeyFramePTSs());
                    }
                }
                else {
                    // With no keyframes, the new values replace the layer's whole palette.
                    layerInfo.mPaletteInfo = paletteInfo;
                }
                // Runs in all three branches, so the render view always shows the latest deltas
                // for index 0.
                mEditImageActivity.mTordeRixView.setPalette(dh, ds, dv, dc, 0);
            }
        });
    }
}
