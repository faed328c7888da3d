/*
 * Builds the mask-editing toolbar: a mask-brush button, a brush-radius slider and an eraser
 * button, each 40 dp high. The two buttons are exclusive toggles. Tapping one selects it and
 * deselects the other, sets the activity's navigation-bar title and switches the activity's
 * tordeRixView between its mask and erase edit modes. The slider sets that view's line radius,
 * once at construction and again on every change. MagnifyingGlass is a small view that draws a
 * supplied bitmap inset from its edges.
 */
package com.torderix.demo.EditImage.Flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;
import com.torderix.sdk.FPTordeRixView;

public class MaskPage extends ConstraintLayout {
    /**
     * Owning activity; the click and slider handlers reach its navigation bar and tordeRixView
     * through this field when the event arrives.
     */
    public EditImageActivity activity = null;
    public SelectedImageView maskButton;
    public SliderView radiusSlider;
    public SelectedImageView eraserButton;

    /**
     * Holds a bitmap and an on/off flag; each setter stores its value and calls invalidate so that
     * onDraw repaints with it.
     */
    public class MagnifyingGlass extends View {
        public Bitmap bitmap;
        public boolean enabled;
        private final Paint linePaint = new Paint();

        public MagnifyingGlass(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final int MagnifyingGlassWidth = getWidth();
            final int MagnifyingGlassHeight = getHeight();

            // Scales the whole bitmap into a rectangle inset by one fourteenth of the view on
            // every side, so a 140 by 140 view gets 10,10 to 130,130. Until a bitmap is set,
            // nothing is drawn here.
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), new Rect((int)(MagnifyingGlassWidth/14.0f), (int)(MagnifyingGlassHeight/14.0f), (int)(MagnifyingGlassWidth-MagnifyingGlassWidth/14.0f), (int)(MagnifyingGlassHeight-MagnifyingGlassHeight/14.0f)), null);
            }

            if(!enabled)
            {
                canvas.drawLine(MagnifyingGlassWidth / 4.0f, MagnifyingGlassHeight - MagnifyingGlassHeight / 4.0f, MagnifyingGlassWidth - MagnifyingGlassWidth / 5.0f, MagnifyingGlassHeight / 5.0f, linePaint);
            }
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidate();
        }

        public void setOn(boolean enabled) {
            this.enabled = enabled;
            invalidate();
        }
    }

    public MaskPage(final EditImageActivity activity) {
        super(activity);
        this.activity = activity;

        // 蒙版按钮
        maskButton = new SelectedImageView(activity);
        maskButton.setId(generateViewId());
        // Icons load asynchronously, so until each callback arrives the button has no image for
        // that state. The normal and selected images are separate requests, and either may land
        // first.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
            public void completeBitmap(Bitmap bitmap) {
                maskButton.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
            public void completeBitmap(Bitmap bitmap) {
                maskButton.setSelectedBitmap(bitmap);
            }
        });
        // The mask button starts selected and the eraser does not, so the toolbar opens with the
        // mask tool shown as active.
        maskButton.setSelected(true);
        addView(maskButton);
        maskButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                maskButton.setSelected(true);
                // eraserButton is read when the click happens, and by then the constructor has
                // already assigned it.
                eraserButton.setSelected(false);
                MaskPage.this.activity.flowViewsManager.toolView.titleText.setText("绘制遮罩");
                MaskPage.this.activity.mTordeRixView.setEditMaskModel(FPTordeRixView.EditMaskModel.MaskModel, 0);        // 设置为绘制蒙罩模式
            }
        });

        // 笔刷半径滑块
        radiusSlider = new SliderView(activity);
        radiusSlider.setId(generateViewId());
        // The radius range is 1 to 80 dp converted to pixels, and the start value is the midpoint.
        // If dpToPx scales by a density of 2, that gives 2 to 160 px and a start of 2 + 158 / 2 =
        // 81 px.
        radiusSlider.setMinValue(ConstraintTool.dpToPx(1, activity));
        radiusSlider.setMaxValue(ConstraintTool.dpToPx(80, activity));
        radiusSlider.setCurrentValue(radiusSlider.getMinValue()+(radiusSlider.getMaxValue()-radiusSlider.getMinValue())/2.0f);
        addView(radiusSlider);
        // Pushes the starting radius to tordeRixView at once, so the brush matches the slider
        // before the user ever drags it.
        activity.mTordeRixView.setLineRadius(radiusSlider.getCurrentValue(), 0);
        radiusSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Every intermediate value is forwarded, so the brush radius tracks the drag live;
                // valueChangedEnd does nothing.
                MaskPage.this.activity.mTordeRixView.setLineRadius(currentValue, 0);
            }
            @Override
            public void valueChangedEnd(float currentValue) {
            }
        });

        // 橡皮擦按钮
        eraserButton = new SelectedImageView(activity);
        eraserButton.setId(generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
            public void completeBitmap(Bitmap bitmap) {
                eraserButton.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
            public void completeBitmap(Bitmap bitmap) {
                eraserButton.setSelectedBitmap(bitmap);
            }
        });
        addView(eraserButton);
        eraserButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                eraserButton.setSelected(true);
                // Mirrors the mask handler. After any tap exactly one of the two buttons is
                // selected, and the title and edit mode follow the tapped one.
                maskButton.setSelected(false);
                MaskPage.this.activity.flowViewsManager.toolView.titleText.setText("橡皮擦");
                MaskPage.this.activity.mTordeRixView.setEditMaskModel(FPTordeRixView.EditMaskModel.EraseModel, 0);        // 设置为绘制擦除模式
            }
        });

        ConstraintSet constraintSet = new ConstraintSet();
        // Every id used here comes from the generateViewId calls above, so this block must run
        // after all three views have been given ids.
        constraintSet.connect(maskButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(maskButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(maskButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(maskButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(radiusSlider.getId(), ConstraintSet.LEFT, maskButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(radiusSlider.getId(), ConstraintSet.RIGHT, eraserButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(radiusSlider.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(radiusSlider.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(eraserButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(eraserButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(eraserButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(eraserButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
}
