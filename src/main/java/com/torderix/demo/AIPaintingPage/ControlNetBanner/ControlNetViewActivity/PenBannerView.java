/*
 * Builds a horizontal tool strip for editing the mask, with a pen icon on the left, a brush-size
 * slider in the middle and an eraser icon on the right, all children of this ConstraintLayout. Pen
 * and eraser clicks work as a two-way toggle: each click swaps which icon is selected and puts
 * activity.contentView.maskView into MaskModel or EraseModel. Slider changes set the mask view's
 * line radius. Layout lives in makeConstraint, which the constructor runs once and a pre-draw
 * listener reruns whenever the measured size differs from lastWidth/lastHeight.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

public class PenBannerView extends ConstraintLayout {

    public ControlNetViewActivity activity;

    public PenBannerView(ControlNetViewActivity _activity) {
        super(_activity);

        activity = _activity;

        // Icon bitmaps load asynchronously, so the view is added and selected before either image
        // arrives; the callbacks fill in the normal and selected images later.
        penView = new SelectedImageView(activity);
        penView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.pen, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                penView.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.pen_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                penView.setSelectedBitmap(bitmap);
            }
        });
        // The pen starts selected and the eraser unselected, but the mask view's model is not set
        // here; it changes only when one of the icons is clicked.
        penView.setSelected(true);
        addView(penView);
        penView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection swap and mode change are posted through postOnMainThread with 100
                // as its second argument instead of running inside onClick. Both icons and the
                // mask model are updated in the same runnable, so the two icons do not end up
                // selected together.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        penView.setSelected(true);
                        eraserView.setSelected(false);
                        activity.contentView.maskView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                    }
                },100);
            }
        });

        sizeSlider = new SliderView(_activity);
        sizeSlider.setId(View.generateViewId());
        // The slider range and start are in pixels: 1dp to 80dp, starting at 20dp, which at
        // density 3.0 is about 3 to 240 px, starting near 60. The starting value is not pushed to
        // the mask view here, so the mask radius follows the slider only after the slider first
        // changes.
        sizeSlider.setMinValue(ConstraintTool.dpToPx(1,_activity));
        sizeSlider.setMaxValue(ConstraintTool.dpToPx(80,_activity));
        sizeSlider.setCurrentValue(ConstraintTool.dpToPx(20,_activity));
        addView(sizeSlider);
        sizeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                activity.contentView.maskView.setLineRadius(value);
            }

            // End of drag needs no work, because valueChanged has already applied every
            // intermediate radius.
            @Override
            public void valueChangedEnd(float value) {

            }
        });

        eraserView = new SelectedImageView(activity);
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
        eraserView.setSelected(false);
        addView(eraserView);
        eraserView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        penView.setSelected(false);
                        eraserView.setSelected(true);
                        activity.contentView.maskView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                    }
                },100);
            }
        });


        makeConstraint();

        // Rebuild the constraints whenever the view size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int currentWidth = getWidth();
                int currentHeight = getHeight();
                // lastWidth/lastHeight start at 0, so the first pre-draw with a real size always
                // rebuilds the constraints; returning true lets that draw go ahead.
                if(lastWidth != currentWidth || lastHeight != currentHeight){
                    makeConstraint();
                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }
                return true;
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Field initializers run before the constructor body, so these defaults are in place before
     * the listener is created, and the null here does not overwrite it.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SelectedImageView penView;
    public SelectedImageView eraserView;

    public SliderView sizeSlider;

    /**
     * The integer arguments are ConstraintSet constants: 1 is LEFT, 2 is RIGHT and 0 is PARENT_ID.
     * Pen and eraser are 40dp squares centered vertically, 10dp in from the parent's left and
     * right edges. The slider is anchored between them with 10dp gaps and given only a 40dp
     * height.
     */
    public void makeConstraint(){
        ConstraintSet penCS = new ConstraintSet();
        Context context = getContext();
        penCS.connect(penView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(10,context));
        penCS.constrainWidth(penView.getId(),ConstraintTool.dpToPx(40,context));
        penCS.centerVertically(penView.getId(),ConstraintSet.PARENT_ID);
        penCS.constrainHeight(penView.getId(),ConstraintTool.dpToPx(40,context));

        penCS.connect(sizeSlider.getId(),ConstraintSet.LEFT,penView.getId(),ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,context));
        penCS.connect(sizeSlider.getId(),ConstraintSet.RIGHT,eraserView.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(10,context));
        penCS.centerVertically(sizeSlider.getId(),ConstraintSet.PARENT_ID);
        penCS.constrainHeight(sizeSlider.getId(),ConstraintTool.dpToPx(40,context));

        penCS.connect(eraserView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,context));
        penCS.constrainWidth(eraserView.getId(),ConstraintTool.dpToPx(40,context));
        penCS.centerVertically(eraserView.getId(),ConstraintSet.PARENT_ID);
        penCS.constrainHeight(eraserView.getId(),ConstraintTool.dpToPx(40,context));

        // applyTo writes the constraints into each child's layout params; setConstraintSet(null)
        // then drops any stored set so later layout passes use those params.
        penCS.applyTo(this);
        setConstraintSet(null);
    }
}
