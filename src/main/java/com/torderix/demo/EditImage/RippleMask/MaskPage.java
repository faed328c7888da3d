/*
 * Builds a tool row with a mask button, a radius slider and an eraser button, and passes the
 * user's choices to activity.rippleMaskViewsManager.gestureView. The two buttons act as a pair. A
 * click closes the activity's menu if it is showing; a posted task then selects the clicked
 * button, clears the other, and sets the gesture view's mode to mask or erase. Slider movement
 * sets the gesture view's line radius. The activity field starts null and must be assigned before
 * any click or slider change, because every handler dereferences it.
 */
package com.torderix.demo.EditImage.RippleMask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

public class MaskPage extends ConstraintLayout {

    /**
     * The constructor does not set this, since it takes a plain Context; the owner assigns it.
     */
    public EditImageActivity activity = null;

    public SelectedImageView maskButton;
    public SliderView radiusSlider;
    public SelectedImageView eraserButton;

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public MaskPage(final Context context) {
        super(context);

        maskButton = new SelectedImageView(context);
        maskButton.setId(View.generateViewId());
        // Each icon loads asynchronously and is set whenever its callback fires, so a button may
        // draw without its bitmap at first. Both a normal and a selected bitmap are loaded for
        // each button.
        AllSmallTool.asyncGetBitmap(getResources(),
                R.mipmap.mask,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {

                        maskButton.setBitmap(bitmap);

                    }
                });
        AllSmallTool.asyncGetBitmap(getResources(),
                R.mipmap.mask_selected,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {

                        maskButton.setSelectedBitmap(bitmap);

                    }
                });
        // Mask mode is the starting selection, matching the eraser being set to false at its
        // creation.
        maskButton.setSelected(true);
        addView(maskButton);

        maskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity.getPlaying()) {

                    activity.setPlaying(false);

                }

                // The selection change and mode switch are posted with a delay argument of 100
                // after the menu check, instead of being applied inside the click.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        maskButton.setSelected(true);
                        eraserButton.setSelected(false);
                        activity.rippleMaskViewsManager.gestureView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);

                    }
                }, 100);

            }
        });

        radiusSlider = new SliderView(context);
        radiusSlider.setId(View.generateViewId());
        // The radius range runs from dpToPx(1) to dpToPx(80) and starts at half the maximum. For
        // example, if dpToPx(80) returns 240, the start value is 120.
        radiusSlider.setMinValue(ConstraintTool.dpToPx(1, context));
        radiusSlider.setMaxValue(ConstraintTool.dpToPx(80, context));
        radiusSlider.setCurrentValue(radiusSlider.getMaxValue() / 2);
        addView(radiusSlider);

        radiusSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            // Only live changes are passed on; the end-of-drag callback does nothing.
            @Override
            public void valueChangedEnd(float value) {

            }

            @Override
            public void valueChanged(float value) {

                activity.rippleMaskViewsManager.gestureView.setLineRadius(value);

            }
        });

        eraserButton = new SelectedImageView(context);
        eraserButton.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(),
                R.mipmap.eraser,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {

                        eraserButton.setBitmap(bitmap);

                    }
                });
        AllSmallTool.asyncGetBitmap(getResources(),
                R.mipmap.eraser_selected,
                new AllSmallTool.AsyncGetBitmapListener() {
                    @Override
                    public void completeBitmap(Bitmap bitmap) {

                        eraserButton.setSelectedBitmap(bitmap);

                    }
                });
        eraserButton.setSelected(false);
        addView(eraserButton);

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity.getPlaying()) {

                    activity.setPlaying(false);

                }

                // Mirrors the mask handler, with the selections swapped and EraseModel.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        maskButton.setSelected(false);
                        eraserButton.setSelected(true);
                        activity.rippleMaskViewsManager.gestureView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);

                    }
                }, 100);

            }
        });

        // Called only after eraserButton exists, because the slider's layout refers to
        // eraserButton's id.
        makeConstraint();

        //尺寸变化时重新设定布局
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                int callWidth = getWidth();
                int callHeight = getHeight();

                // Relayout happens only when the width or height differs from the last recorded
                // pair. Returning true lets drawing go on.
                if (lastWidth != callWidth || lastHeight != callHeight) {

                    makeConstraint();
                    lastWidth = callWidth;
                    lastHeight = callHeight;
                }
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    }

    /**
     * Being final, the call from the constructor always runs this body.
     */
    public final void makeConstraint() {

        ConstraintSet constraintSet = new ConstraintSet();

        //maskButton
        constraintSet.connect(maskButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(maskButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.centerVertically(maskButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(maskButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        //radiusSlider
        constraintSet.connect(radiusSlider.getId(), ConstraintSet.LEFT, maskButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(radiusSlider.getId(), ConstraintSet.RIGHT, eraserButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.centerVertically(radiusSlider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(radiusSlider.getId(), ConstraintTool.dpToPx(40, getContext()));

        //eraserButton
        constraintSet.connect(eraserButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(eraserButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.centerVertically(eraserButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(eraserButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
}
