/*
 * A row of three controls for painting a wave mask: a mask icon, a line-radius slider and an
 * eraser icon. Tapping an icon stops playback at once, then posts a delayed main-thread task. That
 * task swaps which icon is selected and switches the activity's mask gesture view between mask and
 * erase mode. Moving the slider sets that gesture view's line radius directly. Icon bitmaps arrive
 * through callbacks, and makeConstraint lays the row out in the constructor and again whenever a
 * pre-draw sees a new size.
 */
package com.torderix.demo.EditImage.WaveMask;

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
     * Assigned after construction. The click and slider callbacks all dereference it, so it must
     * be set before any user input.
     */
    public EditImageActivity activity = null;

    public SelectedImageView maskImageView;
    public SliderView sliderView;
    public SelectedImageView eraserImageView;

    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Both icons get 40dp size values and 10dp offsets. The slider's entries reference the mask
     * icon and eraser icon ids instead of a fixed width, which places it between them.
     */
    public final void makeConstraint() {

        ConstraintSet set = new ConstraintSet();

        set.connect(maskImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(maskImageView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        set.centerVertically(maskImageView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(maskImageView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.connect(sliderView.getId(), ConstraintSet.LEFT, maskImageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(sliderView.getId(), ConstraintSet.RIGHT, eraserImageView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.centerVertically(sliderView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(sliderView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.connect(eraserImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(eraserImageView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        set.centerVertically(eraserImageView.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(eraserImageView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.applyTo(this);
        this.setConstraintSet(null);
    }

    public MaskPage(Context context) {
        super(context);

        maskImageView = new SelectedImageView(context);
        maskImageView.setId(View.generateViewId());
        // The normal and selected bitmaps are set from separate callbacks, so each image appears
        // on the icon only once its callback has run.
        AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskImageView.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                maskImageView.setSelectedBitmap(bitmap);
            }
        });
        // Mask mode is the initial selection, and WaveMaskBottomToolView selects it again.
        maskImageView.setSelected(true);
        this.addView(maskImageView);
        maskImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback stops right away, outside the delayed task, so the pause does not wait
                // for the mode switch.
                if(activity.getPlaying()) {
                    activity.setPlaying(false);
                }
                // The mode change is posted with a delay of 100 rather than applied inline. Both
                // icons are updated in the same task, so exactly one stays selected.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        maskImageView.setSelected(true);
                        eraserImageView.setSelected(false);
                        activity.waveMaskViewsManager.maskGestureView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                    }
                }, 100);
            }
        });

        sliderView = new SliderView(context);
        sliderView.setId(View.generateViewId());
        // The range runs from 1dp to 80dp converted to pixels, so the radius passed to the gesture
        // view is in pixels.
        sliderView.setMinValue(ConstraintTool.dpToPx(1, context));
        sliderView.setMaxValue(ConstraintTool.dpToPx(80, context));
        com.torderix.demo.ViewTool.configureSlider(sliderView, sliderView.getMaxValue(), (float)2.0, sliderView);
        this.addView(sliderView);
        sliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChangedEnd(float value) {

            }
            @Override
            public void valueChanged(float value) {

                // Every intermediate value goes straight to the gesture view. The only bound is
                // the slider's own minimum and maximum.
                activity.waveMaskViewsManager.maskGestureView.setLineRadius(value);
            }
        });

        eraserImageView = new SelectedImageView(context);
        eraserImageView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserImageView.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                eraserImageView.setSelectedBitmap(bitmap);
            }
        });
        // The eraser starts unselected, the opposite of the mask icon.
        eraserImageView.setSelected(false);
        this.addView(eraserImageView);
        eraserImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(activity.getPlaying()) {
                    activity.setPlaying(false);
                }
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        maskImageView.setSelected(false);
                        eraserImageView.setSelected(true);
                        activity.waveMaskViewsManager.maskGestureView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                    }
                }, 100);
            }
        });

        // This first layout uses the page's unmeasured size. The pre-draw listener redoes it once
        // a real width and height are known.
        makeConstraint();

        // This uses the same size-change guard as WaveTypePage: makeConstraint reruns only when
        // the width or height changed, and returning true lets drawing continue.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int currentW = MaskPage.this.getWidth();
                int currentH = MaskPage.this.getHeight();
                if(lastWidth != currentW || lastHeight != currentH) {

                    makeConstraint();
                    lastWidth = currentW;
                    lastHeight = currentH;
                }
                return true;
            }
        });
    }
}
