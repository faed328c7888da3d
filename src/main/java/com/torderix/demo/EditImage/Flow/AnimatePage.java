/*
 * Builds a centered radio button and label that toggle flow translucency, and prepares the
 * activity's tordeRixView for editing animation directions. Clicks on either view go through
 * toggleTranslucency, which writes the new value both to layer 0 of WindowInfo and to
 * tordeRixView, so the model and the view stay in step. loadState pulls the stored translucency
 * and the current layer's animateInfo back into tordeRixView. Layout happens only in the pre-draw
 * listener, the first time the page has a nonzero size and again whenever that size changes.
 */
package com.torderix.demo.EditImage.Flow;

import android.graphics.PointF;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.AnimateInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixView;

import java.util.ArrayList;

public class AnimatePage extends ConstraintLayout {
    public EditImageActivity activity;
    public RadioButton translucencyButton;
    public TextView translucencyLabel;

    // Flips the translucency switch and stores it on the first layer
    public static void toggleTranslucency(AnimatePage page) {
        page.translucencyButton.setSelected(!page.translucencyButton.getSelected());
        // Reads the button after the flip, so the model and the view both get the new value. It
        // writes layer 0, not the current layer.
        WindowInfo.shareWindowInfo().getLayerInfo(0).flowTranslucency = page.translucencyButton.getSelected();
        page.activity.mTordeRixView.setFlowTranslucency(page.translucencyButton.getSelected());
    }

    public AnimatePage(EditImageActivity activity) {
        super(activity);
        this.activity = activity;
        { // translucency
            translucencyButton = new RadioButton(activity);
            translucencyButton.setId(generateViewId());
            // Starts selected, but loadState replaces this with the stored flowTranslucency of
            // layer 0.
            translucencyButton.setSelected(true);
            this.addView(translucencyButton);
            translucencyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTranslucency(AnimatePage.this);
                }
            });
        }
        { // translucencyLabel
            translucencyLabel = new TextView(activity);
            translucencyLabel.setId(generateViewId());
            translucencyLabel.setText("半透明");
            translucencyLabel.setTextColor(0xffffffff);
            translucencyLabel.setTextSize(12);
            translucencyLabel.setGravity(Gravity.CENTER);
            this.addView(translucencyLabel);
            // The label has its own listener, so tapping the text toggles the same switch as
            // tapping the button.
            translucencyLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTranslucency(AnimatePage.this);
                }
            });
        }
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }
    public void loadState() {
        {
            translucencyButton.setSelected(WindowInfo.shareWindowInfo().getLayerInfo(0).flowTranslucency);
            activity.mTordeRixView.setFlowTranslucency(translucencyButton.getSelected());
        }
        // Stops playback, then sets the edit model to AddFixedStepDirectionModel with 0.
        activity.setPlaying(false);
        activity.mTordeRixView.setEditAnimationModel(FPTordeRixView.EditAnimationModel.AddFixedStepDirectionModel, 0);
        AnimateInfo animateInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo;
        if (animateInfo != null) {
            // The animation listener is removed while the stored directions and anchor lines are
            // pushed, and restored afterwards, so nothing from this push reaches the activity's
            // listener. When animateInfo is null nothing is pushed and the listener is left as it
            // was.
            activity.mTordeRixView.setAnimationListener(null);

            ArrayList<FPDirection> directions = animateInfo.getDirections();
            ArrayList<ArrayList<PointF>> anchorPointLines = animateInfo.getAnchorPointLines();
            activity.mTordeRixView.updateAnimationParameters_realtime(directions, anchorPointLines, 0);
            activity.mTordeRixView.setAnimationListener(activity.mTordeRixViewAnimationListener);
        }
    }
    /**
     * Centers the button and label as one group. At 1080 px wide and density 3, the button is 39
     * px, the gap is 15 px, and a label measuring 72 px gets 78 px. The left margin is (1080 - 39
     * - 78 - 15) / 2 = 474, so the group spans 474 to 606 around the center at 540.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet;
        {
            constraintSet = new ConstraintSet();
            // translucencyLabel
            TextPaint p = translucencyLabel.getPaint();
            int textWidth = (int)p.measureText(translucencyLabel.getText().toString());
            int labelWidth = textWidth + ConstraintTool.dpToPx(2, getContext());

            // translucencyButton and translucencyLabel, centered together
            {
                int translucencyButtonWidth = ConstraintTool.dpToPx(13, getContext());
                int translucencyLabelWidth = labelWidth;
                int interval = ConstraintTool.dpToPx(5, getContext());

                constraintSet.connect(translucencyButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, (getWidth()-translucencyButtonWidth-translucencyLabelWidth-interval)/2);
                constraintSet.constrainWidth(translucencyButton.getId(), translucencyButtonWidth);
                constraintSet.connect(translucencyButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                constraintSet.constrainHeight(translucencyButton.getId(), ConstraintTool.dpToPx(40, getContext()));

                // The label hangs off the button's right edge, so moving the button moves the
                // pair.
                constraintSet.connect(translucencyLabel.getId(), ConstraintSet.LEFT, translucencyButton.getId(), ConstraintSet.RIGHT, interval);
                constraintSet.constrainWidth(translucencyLabel.getId(), translucencyLabelWidth);
                constraintSet.connect(translucencyLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                constraintSet.constrainHeight(translucencyLabel.getId(), ConstraintTool.dpToPx(40, getContext()));
            }

        }
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
    /**
     * Size at the last rebuild. Both start at 0, so the first pre-draw at a nonzero size builds
     * the layout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
