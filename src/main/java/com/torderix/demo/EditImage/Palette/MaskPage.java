/*
 * Builds one row for mask editing: a mask icon on the left, a size slider in the middle, and an
 * eraser icon on the right. Each icon has a normal and a selected image, loaded asynchronously
 * from resources and applied through callbacks whenever they finish. Both icons start unselected,
 * and this constructor attaches no listeners. Wiring selection and reading the slider is left to
 * whoever owns the public fields, such as PaletteMaskBottomToolView.
 */
package com.torderix.demo.EditImage.Palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

public class MaskPage extends ConstraintLayout {
    public MaskPage(Context context) {
        super(context);
        {
            maskView = new SelectedImageView(context);
            maskView.setId(View.generateViewId());
            // The normal and selected images load through separate asynchronous calls, and nothing
            // here orders them, so either callback may arrive first. Each callback sets only its
            // own image on maskView.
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
            // Starts unselected. PaletteMaskBottomToolView selects this icon right after building
            // the page.
            maskView.setSelected(false);
            addView(maskView);
        }
        {
            sizeSlider = new SliderView(context);
            sizeSlider.setId(View.generateViewId());
            // Unlike the palette pages, both bounds go through ConstraintTool.dpToPx. The slider's
            // range therefore depends on the context passed in rather than on fixed literals.
            sizeSlider.setMinValue(ConstraintTool.dpToPx(1, context));
            sizeSlider.setMaxValue(ConstraintTool.dpToPx(80, context));
            // The maximum is read back from the slider after being set, so the value passed on is
            // whatever the slider stored.
            float maxValue = sizeSlider.getMaxValue();
            ViewTool.configureSlider(sizeSlider, maxValue, 2f, sizeSlider);
            // No change listener is set on this slider here. Callers read sizeSlider directly or
            // attach their own.
            addView(sizeSlider);
        }
        {
            eraserView = new SelectedImageView(context);
            eraserView.setId(View.generateViewId());
            // Loaded the same way as the mask icon's images: two independent callbacks with no
            // fixed order.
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
        }

        ConstraintSet cs = new ConstraintSet();
        // Both icons use the figure 40 in each of their calls, with 10 as the side inset. The
        // slider uses 40 as well, so the three children share that figure.
        cs.connect(maskView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(maskView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(maskView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(maskView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // These calls name maskView and eraserView by id, so both icons must already hold their
        // generated ids. The block above gives eraserView its id before this point.
        cs.connect(sizeSlider.getId(), ConstraintSet.LEFT,  maskView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        cs.connect(sizeSlider.getId(), ConstraintSet.RIGHT, eraserView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        cs.centerVertically(sizeSlider.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(sizeSlider.getId(), ConstraintTool.dpToPx(40, getContext()));

        cs.connect(eraserView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(eraserView.getId(), ConstraintTool.dpToPx(40, getContext()));
        cs.centerVertically(eraserView.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(eraserView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Runs only once all three children have been added and have ids.
        cs.applyTo(this);
        setConstraintSet(null);

    }

    /**
     * Has no initializer, so it is null until PaletteMaskBottomToolView assigns it right after
     * creating the page.
     */
    public EditImageActivity editActivity;

    /**
     * Public so the owning panel can switch the icons' selected state and read the slider.
     */
    public SelectedImageView maskView;
    public SliderView sizeSlider;
    public SelectedImageView eraserView;

}
