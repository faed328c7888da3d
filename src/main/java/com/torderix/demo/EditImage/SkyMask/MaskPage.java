/*
 * Builds the sky-mask tool row: a mask button, a size slider and an eraser button, placed by a
 * constraint set that is rebuilt whenever the view's size changes. The two buttons act as a pair:
 * tapping one selects it, deselects the other, rewrites the bottom tool view's title and switches
 * the activity's mask gesture view between MaskModel and EraseModel. The slider sends its value to
 * that gesture view as the line radius. Every handler reaches the rest of the editor through the
 * activity field, which the owner must assign before the row receives any input.
 */
package com.torderix.demo.EditImage.SkyMask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

public class MaskPage extends ConstraintLayout {
    public SelectedImageView maskView;
    public SliderView sliderView;
    public SelectedImageView eraserView;
    /**
     * Rebuilds the placement of all three children from fresh dp conversions. The slider is
     * positioned against both button ids, so maskView, sliderView and eraserView must all exist
     * and carry ids before this runs. It is called once from the constructor and again from the
     * pre-draw listener on every size change.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet =  new ConstraintSet();

        // dp values are converted on each call using the current context, e.g. 10dp becomes 30px
        // and 40dp becomes 120px on a 3x density screen.
        int leftPadding = ConstraintTool.dpToPx(10,getContext());
        int itemWidth = ConstraintTool.dpToPx(40,getContext());
        int itemHeight = ConstraintTool.dpToPx(40,getContext());

        constraintSet.connect(maskView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,leftPadding);
        constraintSet.constrainWidth(maskView.getId(),itemWidth);
        constraintSet.centerVertically(maskView.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(maskView.getId(),itemHeight);

        // The slider refers to the ids of both buttons, so where it sits depends on where the mask
        // and eraser views are placed.
        constraintSet.connect(sliderView.getId(),ConstraintSet.LEFT, maskView.getId(),ConstraintSet.RIGHT,leftPadding);
        constraintSet.connect(sliderView.getId(),ConstraintSet.RIGHT, eraserView.getId(),ConstraintSet.LEFT,leftPadding);
        constraintSet.centerVertically(sliderView.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(sliderView.getId(),itemHeight);


        constraintSet.connect(eraserView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,leftPadding);
        constraintSet.constrainWidth(eraserView.getId(),itemWidth);
        constraintSet.centerVertically(eraserView.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(eraserView.getId(),itemHeight);

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
    /**
     * Stays null until the owner assigns it. Every click and slider handler dereferences it, so it
     * must be set before the page receives input.
     */
    public EditImageActivity activity = null;
    /**
     * Holds the last size seen by the pre-draw listener. Starting at 0 means the first non-empty
     * layout always triggers one rebuild.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * Children get generated ids as soon as they are created, because makeConstraint needs those
     * ids when it runs near the end of the constructor.
     */
    public MaskPage(Context context){
        super(context);

        maskView = new SelectedImageView(context);
        maskView.setId(View.generateViewId());
        // The normal and selected bitmaps load asynchronously and can arrive in any order. Each
        // callback fills in only its own state's image.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskView.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskView.setSelectedBitmap(bitmap);
            }
        });
        // The mask tool starts selected, which matches the initial title that
        // SkyMaskBottomToolView gives its title label.
        maskView.setSelected(true);
        addView(maskView);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is collapsed first if it is expanded. The selection change is then
                // posted to the main thread with a 100 ms delay rather than applied at once.
                if(activity.mShowPopoverView){
                    activity.mShowPopoverView = false;
                }
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Mask mode selects the mask button, deselects the eraser, sets the title
                        // to the mask label and puts the gesture view in MaskModel.
                        maskView.setSelected(true);
                        eraserView.setSelected(false);
                        activity.skyMaskViewsManager.bottomToolView.titleTextView.setText("标记远景区域");
                        activity.skyMaskViewsManager.maskGestureView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                    }
                },100L);
            }
        });

        sliderView = new SliderView(context);
        sliderView.setId(View.generateViewId());
        // The range runs from 1dp to 80dp in pixels, e.g. 3 to 240 on a 3x density screen. The
        // starting value is applied through ViewTool.configureSlider with the maximum value.
        sliderView.setMinValue(ConstraintTool.dpToPx(1,context));
        sliderView.setMaxValue(ConstraintTool.dpToPx(80,context));
        ViewTool.configureSlider(sliderView,sliderView.getMaxValue(),2.0f,sliderView);
        addView(sliderView);
        sliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener(){

            @Override
            public void valueChanged(float value) {
                // Each change immediately becomes the gesture view's line radius in pixels. The
                // end-of-drag callback does nothing.
                activity.skyMaskViewsManager.maskGestureView.setLineRadius(value);
            }

            @Override
            public void valueChangedEnd(float value) {

            }
        });

        eraserView = new SelectedImageView(context);
        eraserView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserView.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserView.setSelectedBitmap(bitmap);
            }
        });
        // The eraser starts unselected, so only one of the two tools is selected at a time.
        eraserView.setSelected(false);
        addView(eraserView);
        eraserView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.mShowPopoverView){
                    activity.mShowPopoverView = false;
                }
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Erase mode mirrors the mask handler: the selection flips, the title
                        // shows the eraser label, and the gesture view switches to EraseModel.
                        maskView.setSelected(false);
                        eraserView.setSelected(true);
                        activity.skyMaskViewsManager.bottomToolView.titleTextView.setText("橡皮擦");
                        activity.skyMaskViewsManager.maskGestureView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                    }
                },100L);

            }
        });


        makeConstraint();

        // The listener, kept in preDrawListener, runs before every draw but only rebuilds the
        // constraints when the width or height differs from the last recorded size. For example, a
        // change from 0x0 to 1080x120 rebuilds once, and later draws at 1080x120 skip the rebuild.
        // Returning true lets each draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if(viewWidth != width || viewHeight != height){
                    makeConstraint();
                    viewWidth = width;
                    viewHeight = height;
                }
                return true;
            }
        });


    }
}
