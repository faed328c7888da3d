/*
 * Builds the bottom toolbar for painting a mask: brush and eraser buttons with a size slider
 * between them, a thin background strip, a centered title, and a done label with a coloured
 * background view behind it. Each button stops playback at once and then, 100 ms later on the main
 * thread, makes itself the selected one and switches the activity's
 * lightMaskViewsManager.maskGestureView to MaskModel or EraseModel. The slider feeds every value
 * straight to that view's setLineRadius. All layout rules are built once in the constructor;
 * nothing here rebuilds them when the size changes.
 */
package com.torderix.demo.EditImage.LightMask;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;

public class LightThresholdMaskBottomToolView extends ConstraintLayout {
    public EditImageActivity activity = null;
    public  SelectedImageView  brushButton = null;
    public  SliderView  sizeSlider = null;
    public  SelectedImageView  eraserButton = null;
    public TextView titleView;
    public View tabBackground;
    public TextView doneView;

    public WXPayEntryActivity.BackgroundView colorBackground;

    /**
     * Static, so shared by every instance of this toolbar.
     */
    public static float maskMarginLeft = 0;
    public static float maskMarginTop = 0;
    public static float maskMarginRight = 0;
    public static float maskMarginBottom = 0;

    public int offsetLeft = 0;
    public int offsetTop = 0;
    public int offsetRight = 0;
    public int offsetBottom = 0;
    /**
     * True only while all four offsets are still 0; checks left, top, right and bottom in turn and
     * returns false at the first non-zero one.
     */
    public boolean hasNoOffset(){
        if (offsetLeft != 0){
            return false;
        }

        if (offsetTop != 0){
            return false;
        }

        if (offsetRight != 0){
            return false;
        }


        if (offsetBottom != 0){
            return false;
        }

        return true;
    }
    public LightThresholdMaskBottomToolView(EditImageActivity activity) {
        super(activity);
        this.activity = activity;


        {
            brushButton = new SelectedImageView(activity);
            brushButton.setId(View.generateViewId());
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    brushButton.setBitmap(bitmap);
                }
            });
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    brushButton.setSelectedBitmap(bitmap);
                }
            });
            // The brush starts selected and the eraser unselected, and each click handler below
            // keeps exactly one of them selected.
            brushButton.setSelected(true);
            this.addView(brushButton);

        }

        {
            brushButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditImageActivity currentActivity = LightThresholdMaskBottomToolView.this.activity;
                    // Playback is stopped immediately, while the selection and model change are
                    // posted to the main thread with a 100 ms delay.
                    if(currentActivity.getPlaying() ){
                        currentActivity.setPlaying(false);
                    }

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Selecting the brush always clears the eraser, and the gesture view's
                            // model follows: brush means MaskModel.
                            brushButton.setSelected(true);
                            eraserButton.setSelected(false);
                            LightThresholdMaskBottomToolView.this.activity.lightMaskViewsManager.gestureView.setModel(EditMaskGestureView.EditMaskModel.MaskModel);
                        }
                    }, 100);

                }
            });
        }

        {
            sizeSlider = new SliderView(activity);
            sizeSlider.setId(View.generateViewId());
            // The radius bounds are in pixels: at a density of 3, 1dp to 80dp gives 3 to 240 px,
            // and the start value max/2 is 120 px, which is 40dp.
            sizeSlider.setMinValue(ConstraintTool.dpToPx(1,activity));
            sizeSlider.setMaxValue(ConstraintTool.dpToPx(80,activity));
            sizeSlider.setCurrentValue(sizeSlider.getMaxValue()/2);
            this.addView(sizeSlider);

            sizeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                @Override
                public void valueChanged(float value) {
                    // Every intermediate value is applied; valueChangedEnd is empty, so only
                    // valueChanged changes the radius.
                    LightThresholdMaskBottomToolView.this.activity.lightMaskViewsManager.gestureView.setLineRadius(value);
                }

                @Override
                public void valueChangedEnd(float value) {

                }
            });

        }

        {
            eraserButton = new SelectedImageView(activity);
            eraserButton.setId(View.generateViewId());
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    eraserButton.setBitmap(bitmap);
                }
            });
            AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    eraserButton.setSelectedBitmap(bitmap);
                }
            });
            eraserButton.setSelected(false);
            this.addView(eraserButton);

        }
        {
            eraserButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditImageActivity currentActivity = LightThresholdMaskBottomToolView.this.activity;
                    if(currentActivity.getPlaying() ){
                        currentActivity.setPlaying(false);
                    }

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            brushButton.setSelected(false);
                            eraserButton.setSelected(true);
                            // Mirror of the brush handler: eraser selected, brush cleared,
                            // EraseModel set.
                            LightThresholdMaskBottomToolView.this.activity.lightMaskViewsManager.gestureView.setModel(EditMaskGestureView.EditMaskModel.EraseModel);
                        }
                    }, 100);

                }
            });
        }

        {
            // tabBackground exists before the title because it is passed to
            // ViewTool.createTextView, yet it is added as a child only after all the other
            // views.
            tabBackground = new View(activity);
            tabBackground.setBackgroundColor(ColorMagager.TabBackgroundColor);
            titleView = ViewTool.createTextView(tabBackground,activity);
            titleView.setId(View.generateViewId());
            titleView.setText("绘制遮罩");
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(14);
            titleView.setGravity(Gravity.CENTER);
            this.addView(titleView);
        }


        {
            colorBackground = new WXPayEntryActivity.BackgroundView(activity);
            colorBackground.setBackgroundColor(0xfffc2b56);
            colorBackground.setR(ConstraintTool.dpToPx(2, this.getContext()));
            colorBackground.setId(View.generateViewId());

            this.addView(colorBackground);
        }
        {
            doneView = new TextView(activity);
            doneView.setId(View.generateViewId());
            doneView.setText("完成");
            doneView.setTextColor(Color.WHITE);
            doneView.setTextSize(13);
            doneView.setGravity(Gravity.CENTER);
            doneView.getPaint().setFakeBoldText(false);

            this.addView(doneView);
        }



        // Added last, so it is drawn above the other children wherever they overlap.
        this.addView(tabBackground);

        // One ConstraintSet gathers every rule and is handed to this view once through applyTo(this).
        ConstraintSet constraintSet = new ConstraintSet();

        {
            // Both buttons get 40dp in constrainWidth and constrainHeight and a 10dp value against their outer edge; the
            // slider is given brushButton's RIGHT and eraserButton's LEFT with 10dp each, so it
            // takes the space between them.
            constraintSet.connect(brushButton.getId(), LayoutParams.LEFT,LayoutParams.PARENT_ID,LayoutParams.LEFT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.constrainWidth(brushButton.getId(), ConstraintTool.dpToPx(40,getContext()));
            constraintSet.connect(brushButton.getId(),LayoutParams.TOP,LayoutParams.PARENT_ID,LayoutParams.TOP,0);
            constraintSet.constrainHeight(brushButton.getId(), ConstraintTool.dpToPx(40,getContext()));

            constraintSet.connect(sizeSlider.getId(), LayoutParams.LEFT,brushButton.getId(),LayoutParams.RIGHT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.connect(sizeSlider.getId(), LayoutParams.RIGHT,eraserButton.getId(),LayoutParams.LEFT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.connect(brushButton.getId(),LayoutParams.TOP,LayoutParams.PARENT_ID,LayoutParams.TOP,0);
            constraintSet.constrainHeight(sizeSlider.getId(), ConstraintTool.dpToPx(40,getContext()));

            constraintSet.connect(eraserButton.getId(), LayoutParams.RIGHT,LayoutParams.PARENT_ID,LayoutParams.RIGHT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.constrainWidth(eraserButton.getId(), ConstraintTool.dpToPx(40,getContext()));
            constraintSet.connect(brushButton.getId(),LayoutParams.TOP,LayoutParams.PARENT_ID,LayoutParams.TOP,0);
            constraintSet.constrainHeight(eraserButton.getId(), ConstraintTool.dpToPx(40,getContext()));


        }

        {

            constraintSet.connect(tabBackground.getId(),LayoutParams.LEFT,LayoutParams.PARENT_ID,LayoutParams.LEFT,0);
            constraintSet.connect(tabBackground.getId(),LayoutParams.RIGHT,LayoutParams.PARENT_ID,LayoutParams.RIGHT,0);
            // tabBackground gets 65dp against the parent's BOTTOM and 1dp in constrainHeight; the title is then
            // placed against tabBackground's BOTTOM, 40dp in constrainHeight.
            constraintSet.connect(tabBackground.getId(),LayoutParams.BOTTOM,LayoutParams.PARENT_ID,LayoutParams.BOTTOM,ConstraintTool.dpToPx(65,getContext()));
            constraintSet.constrainHeight(tabBackground.getId(),ConstraintTool.dpToPx(1,getContext()));

            constraintSet.connect(titleView.getId(),LayoutParams.LEFT,LayoutParams.PARENT_ID,LayoutParams.LEFT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.connect(titleView.getId(),LayoutParams.RIGHT,LayoutParams.PARENT_ID,LayoutParams.RIGHT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.connect(titleView.getId(),LayoutParams.TOP,tabBackground.getId(),LayoutParams.BOTTOM,0);
            constraintSet.constrainHeight(titleView.getId(),ConstraintTool.dpToPx(40,getContext()));

            Paint textPaint = doneView.getPaint();
            // Done width is its text width plus 10dp on each side; with 78 px of text and 10dp =
            // 30 px, doneWidth = 138.
            float textWidth = textPaint.measureText(doneView.getText().toString()) + ConstraintTool.dpToPx(10, getContext()) + ConstraintTool.dpToPx(10,getContext());
            int doneWidth = (int)textWidth;
            constraintSet.connect(doneView.getId(), LayoutParams.RIGHT,LayoutParams.PARENT_ID,LayoutParams.RIGHT,ConstraintTool.dpToPx(10,getContext()));
            constraintSet.constrainWidth(doneView.getId(),doneWidth);
            constraintSet.centerVertically(doneView.getId(),titleView.getId());
            constraintSet.constrainHeight(doneView.getId(),ConstraintTool.dpToPx(40,getContext()));

            {
                // colorBackground reuses doneWidth, gets 25dp in constrainHeight and is tied to doneView's id in both centerHorizontally
                // and centerVertically, so its size tracks the done label's text.
                constraintSet.centerHorizontally(colorBackground.getId(),doneView.getId());
                constraintSet.constrainWidth(colorBackground.getId(),doneWidth);
                constraintSet.centerVertically(colorBackground.getId(),doneView.getId());
                constraintSet.constrainHeight(colorBackground.getId(),ConstraintTool.dpToPx(25,getContext()));
            }
        }

        {
            constraintSet.applyTo(this);
        }

        setConstraintSet(null);


    }
}
