/*
 * Builds the bottom toolbar for mask editing and lays it out in code. The constructor creates two
 * selectable icon buttons, one for mask and one for eraser, with a brush-radius slider between
 * them. Below that row it creates a separator, a title and a done view. It adds every child first
 * and only then calls makeConstraint, whose ConstraintSet finds each child by its generated id.
 * Icon bitmaps arrive through async callbacks, so a button can be on screen before its images are
 * set. The inner MagnifyingGlass view draws an inset bitmap and a strike line when it is off.
 */
package com.torderix.demo.EditImage.Mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.SelectedImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

public class MaskBottomToolView extends ConstraintLayout {
    private EditImageActivity            mEditImageActivity = null;
    public SelectedImageView            mMaskImageView;
    public SliderView                   mSliderView;
    public SelectedImageView             mEraserImageView;
    public TextView                     mTitleTextView;
    private View                        mTitleSplitLineView;
    public DoneView                     mDoneView;

    public MaskBottomToolView(EditImageActivity editImageActivity) {
        super(editImageActivity);
        mEditImageActivity = editImageActivity;

        mMaskImageView = new SelectedImageView(mEditImageActivity);
        mMaskImageView.setId(View.generateViewId());
        // The bitmap comes back through a callback instead of a return value, so setBitmap runs
        // whenever loading finishes, and until then this button has no normal-state image.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                MaskBottomToolView.this.mMaskImageView.setBitmap(bitmap);
            }
        });
        // The selected-state icon is loaded by its own separate call, so each state image of the
        // button is set independently of the other.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.mask_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                MaskBottomToolView.this.mMaskImageView.setSelectedBitmap(bitmap);
            }
        });
        // Mask starts as the selected tool; the eraser's selection is never set here, so it keeps
        // whatever default SelectedImageView gives it.
        mMaskImageView.setSelected(true);
        addView(mMaskImageView);
        //画笔粗细调节
        mSliderView = new SliderView(mEditImageActivity);
        mSliderView.setId(View.generateViewId());
        // Both limits are converted from dp to pixels, so the 1 dp to 80 dp radius range grows
        // with screen density.
        mSliderView.setMinValue(ConstraintTool.dpToPx(1, mEditImageActivity));  //笔刷半径
        mSliderView.setMaxValue(ConstraintTool.dpToPx(80, mEditImageActivity));  //笔刷半径
        // Starts at the midpoint of the range; for example, if the limits come out as 3 and 240
        // pixels, the start value is 243 / 2.0 = 121.5.
        mSliderView.setCurrentValue((mSliderView.getMaxValue()+mSliderView.getMinValue())/2.0f);
        addView(mSliderView);

        mEraserImageView = new SelectedImageView(mEditImageActivity);
        mEraserImageView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                MaskBottomToolView.this.mEraserImageView.setBitmap(bitmap);
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.eraser_selected, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                MaskBottomToolView.this.mEraserImageView.setSelectedBitmap(bitmap);
            }
        });
        addView(mEraserImageView);

        mTitleSplitLineView = new View(mEditImageActivity);
        // Dark grey rule whose 1 dp height and full width come from makeConstraint; it is added to
        // the layout only at the end of the constructor.
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(View.generateViewId());
        //标题
        mTitleTextView = new TextView(mEditImageActivity);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("绘制遮罩");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14.0f);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);
        //完成
        mDoneView = new DoneView(mEditImageActivity);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);
        // Added last, so in the default child drawing order the separator paints over the top edge
        // of the title and done view, which start at the same y.
        addView(mTitleSplitLineView);
        // Must come after every addView and setId above, because the constraint set addresses
        // children only through those generated ids.
        makeConstraint();
    }
    /**
     * Prepares mask editing before it is shown: it clears the warp flag of layer 0, stops playback
     * and hides the magnifier on the render view for index 0.
     */
    public void viewWillAppear() {
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp = false;
        mEditImageActivity.setPlaying(false);
        mEditImageActivity.mTordeRixView.setShowMagnifier(false, 0);
    }

    /**
     * Two rows. The top row is 40 dp tall, with the mask and eraser buttons 10 dp in from each
     * side and the slider between them. The second row hangs from the slider's bottom edge and
     * holds the separator, the title and the done view.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mMaskImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mMaskImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(mMaskImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mMaskImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The slider keeps a 6 dp gap on each side, chained between the two buttons; its width is
        // not constrained here, only its height.
        constraintSet.connect(mSliderView.getId(), ConstraintSet.START, mMaskImageView.getId(), ConstraintSet.END, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(mSliderView.getId(), ConstraintSet.END, mEraserImageView.getId(), ConstraintSet.START, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(mSliderView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mEraserImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mEraserImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(mEraserImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mEraserImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        // The second row starts at the slider's bottom, which is 40 dp from the top because the
        // whole first row is pinned to the parent top.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mSliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mSliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        // The done view sits at the right of the second row, inside the span of the title, which
        // also runs to 10 dp from the end; the two views overlap there.
        constraintSet.connect(mDoneView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mSliderView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
    }

    /**
     * Inner (non-static) view, so each instance holds a reference to its enclosing toolbar.
     */
    public class MagnifyingGlass extends View {
        private boolean isOn = false;
        private Bitmap mBitmap;
        Paint mPaint;
        public MagnifyingGlass(Context context) {
            super(context);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            // The same paint draws both the bitmap and the strike line; its 4 px stroke width only
            // affects the line.
            mPaint.setStrokeWidth(4);
        }
        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            invalidate();
        }
        /**
         * Invalidates so the strike line appears or disappears on the next draw.
         */
        public void setOn(boolean is) {
            isOn = is;
            invalidate();
        }
        public boolean isOn() {
            return isOn;
        }
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            //先画图片
            if( mBitmap != null ) {
                Rect rectSrc = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                // Insets the image by 1/14 of the view size on each side and stretches it to fit
                // without keeping aspect ratio; a 140 by 140 view draws into (10,10) to (130,130).
                Rect rectDest = new Rect((int) ((float) viewWidth / 14.0f), (int) ((float) viewHeight / 14.0f), (int) (viewWidth - ((float) viewWidth / 14.0f)), (int) (viewHeight - ((float) viewHeight / 14.0f)));
                canvas.drawBitmap(mBitmap, rectSrc, rectDest, mPaint);
            }
            // off state: draw a diagonal strike-through line
            if( isOn == false ) {
                // The line runs from (w/4, 3h/4) up to (4w/5, h/5); on a 140 by 140 view that is
                // (35,105) to (112,28).
                canvas.drawLine(viewWidth/4.0f, viewHeight-viewHeight/4.0f, viewWidth-viewWidth/5.0f, viewHeight/5.0f, mPaint);
            }
        }
    }
}
