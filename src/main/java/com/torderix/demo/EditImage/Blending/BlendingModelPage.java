/*
 * Provides the two-button blending mode selector, none and blending, with exactly one selected at
 * a time and none selected at start. Selecting a mode writes the shared WindowInfo
 * layerBlendingInfo, setting it to null for none or to a fresh instance for blending. It then
 * immediately sends the blending parameters to the activity's render view, taking the threshold
 * from the blending bottom tool's slider. Button spacing depends on the page width, so a pre-draw
 * listener rebuilds the constraints whenever the size changes.
 */
package com.torderix.demo.EditImage.Blending;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.HomePage.ImageTextView;
import com.torderix.demo.R;
import com.torderix.sdk.LayerBlendingInfo;

public class BlendingModelPage extends ConstraintLayout {
    /**
     * Set by BlendingBottomToolView.setEditImageActivity; both click handlers dereference it.
     */
    public EditImageActivity editImageActivity = null;

    public ImageTextView noneButton = null;
    public ImageTextView blendingButton = null;

    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        int buttonWidth = ConstraintTool.dpToPx(40, getContext());
        // Splits the width left after two buttons into three equal gaps. At 1080px wide with 40dp
        // = 120px buttons, (1080 - 240) / 3 = 280px. Before layout, getWidth() is 0, which gives
        // -80px until the pre-draw pass replaces it.
        int buttonMargin = (int)((getWidth() - buttonWidth * 2) / 3.0f);
        constraintSet.connect(noneButton.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID, ConstraintSet.LEFT,buttonMargin);
        constraintSet.constrainWidth(noneButton.getId(), buttonWidth);
        constraintSet.connect(noneButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(noneButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // Anchored to noneButton with the same buttonMargin used for noneButton's own margin.
        constraintSet.connect(blendingButton.getId(), ConstraintSet.LEFT,noneButton.getId(), ConstraintSet.RIGHT, buttonMargin);
        constraintSet.constrainWidth(blendingButton.getId(), buttonWidth);
        constraintSet.connect(blendingButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(blendingButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public BlendingModelPage(Context context) {
        super(context);

        noneButton = new ImageTextView(context);
        noneButton.setId(View.generateViewId());
        noneButton.setImageId(R.mipmap.none);
        noneButton.setImageWidth(ConstraintTool.dpToPx(17, context));
        noneButton.setImageHeight(ConstraintTool.dpToPx(17, context));
        noneButton.setTextHeight(ConstraintTool.dpToPx(15, context));
        noneButton.setTextSize(7);
        noneButton.setText("无");
        // Starts selected, since this page sets no blending info until blending is chosen.
        noneButton.setSelected(true);
        noneButton.setHiddenBackgroundView(true);
        addView(noneButton);
        noneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the mode that is already selected does nothing, so the render view is
                // not sent the same state again.
                if(noneButton.getSelected()) return;

                noneButton.setSelected(true);
                blendingButton.setSelected(false);
                // Clearing the shared info makes later updateThreshold calls skip the render view.
                WindowInfo.shareWindowInfo().layerBlendingInfo = null;
                EditImageActivity eia = editImageActivity;
                // Blending is turned off with the slider's current threshold, a fixed feather of
                // 0.05 and invert false. The slider is read through the activity's blending
                // manager.
                eia.mTordeRixView.setLayerBlendingInfo_ForRelapceSky(false,
                        eia.blendingViewsManager.bottomToolView.thresholdSlider.getCurrentValue(), 0.05f, false);
            }
        });

        blendingButton = new ImageTextView(context);
        blendingButton.setId(View.generateViewId());
        blendingButton.setImageId(R.mipmap.blending);
        blendingButton.setImageWidth(ConstraintTool.dpToPx(17, context));
        blendingButton.setImageHeight(ConstraintTool.dpToPx(17, context));
        blendingButton.setTextHeight(ConstraintTool.dpToPx(15, context));
        blendingButton.setTextSize(7);
        blendingButton.setText("混合");
        blendingButton.setHiddenBackgroundView(true);
        addView(blendingButton);
        blendingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blendingButton.getSelected()) return;

                noneButton.setSelected(false);
                blendingButton.setSelected(true);

                // A fresh info is made on each switch. Only is_blending and threshold are set
                // here; feather and invert keep whatever LayerBlendingInfo's constructor gives
                // them.
                LayerBlendingInfo info = new LayerBlendingInfo();
                info.is_blending = true;
                info.threshold = editImageActivity.blendingViewsManager.bottomToolView.thresholdSlider.getCurrentValue();
                // Stored in the WindowInfo singleton so later slider moves can update its
                // threshold in place.
                WindowInfo.shareWindowInfo().layerBlendingInfo = info;
                editImageActivity.mTordeRixView.setLayerBlendingInfo_ForRelapceSky(
                        info.is_blending, info.threshold, info.feather, info.invert);
            }
        });

        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Last size seen on a pre-draw pass. A change triggers a rebuild because buttonMargin depends
     * on getWidth().
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int w = getWidth();
            int h = getHeight();

            if(lastWidth != w || lastHeight != h){
                BlendingModelPage.this.makeConstraint();
                lastWidth = w;
                lastHeight = h;
            }

            return true;
        }
    };
}
