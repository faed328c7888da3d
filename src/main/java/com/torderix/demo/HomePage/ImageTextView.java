/*
 * Stacks an image above a text label and centres the pair vertically inside a rounded grey
 * background, which can be hidden and shows a small white dot when selected. Image and text sizes
 * arrive in pixels through setters, and each setter rebuilds the constraints. The vertical margin
 * depends on getHeight(), which is 0 before layout, so a pre-draw listener rebuilds the
 * constraints before every draw to use the real height. The inner BackgroundView reads the hidden
 * and selected flags of this view, so those setters invalidate it to trigger a redraw.
 */
package com.torderix.demo.HomePage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

public class ImageTextView extends ConstraintLayout {
    public ImageView mImageView;
    public TextView mTextView;

    private BackgroundView mBackgroundView;
    private boolean mHiddenBackgroundView = false;
    /**
     * Image and text sizes are in pixels and stay 0 until their setters are called; makeConstraint
     * passes them straight to the constraint set.
     */
    private int mImageHeight = 0;
    private int mImageWidth = 0;
    private int mTextHeight = 0;
    private int mTextWidth = 0;
    /**
     * Extra pixels added to the computed top margin; it shifts the whole image and text pair down,
     * or up when negative.
     */
    private int mTopMarginOffset = 0;
    private boolean mSelected = false;

    public ImageTextView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setId(View.generateViewId());
        addView(mImageView);

        mTextView = new TextView(context);
        mTextView.setId(View.generateViewId());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(13);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.getPaint().setFakeBoldText(false);
        addView(mTextView);

        // This first pass runs with getHeight() still 0, so the image's top margin is only
        // provisional until the pre-draw pass.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the draw go ahead. The constraints are recomputed on every
                // frame, so a size or height change is picked up without any extra call.
                makeConstraint();
                return true;
            }
        });
    }

    public void setHiddenBackgroundView(boolean hiddenBackgroundView) {
        mHiddenBackgroundView = hiddenBackgroundView;
        // Only the background depends on this flag, so only it needs redrawing.
        mBackgroundView.invalidate();
    }

    public void setImageId(int id) {
        AllSmallTool.asyncSetImageBitmap(getResources(), id, mImageView);
    }

    public void setImageHeight(int imageHeight) {
        mImageHeight = imageHeight;
        makeConstraint();
    }

    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
        makeConstraint();
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public void setText(CharSequence charSequence) {
        mTextView.setText(charSequence);
    }

    public void setTextHeight(int textHeight) {
        mTextHeight = textHeight;
        makeConstraint();
    }

    public void setTextWidth(int textWidth) {
        mTextWidth = textWidth;
        makeConstraint();
    }

    public void setTopMarginOffset(int topMarginOffset) {
        mTopMarginOffset = topMarginOffset;
        makeConstraint();
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // Centres the combined image and text height in the view, then adds the offset. For
        // example, a height of 100 with an image of 40 and text of 20 gives (100 - 60) / 2 = 20,
        // and an offset of 5 makes it 25. If the content is taller than the view, the result is
        // negative.
        int imageMarginTop = (int)((getHeight() - (mImageHeight + mTextHeight)) / 2.0f) + mTopMarginOffset;
        constraintSet.centerHorizontally(mImageView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mImageView.getId(), mImageWidth);

        constraintSet.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, imageMarginTop);
        constraintSet.constrainHeight(mImageView.getId(), mImageHeight);

        // A text width of 0 stretches the label between the parent's left and right edges. Any
        // other value gives a fixed width centred horizontally.
        if (mTextWidth == 0) {
            constraintSet.connect(mTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        }
        else {
            constraintSet.centerHorizontally(mTextView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(mTextView.getId(), mTextWidth);
        }

        // The text's top is tied to the image's bottom, so the label moves with the image's
        // computed margin instead of being centred on its own.
        constraintSet.connect(mTextView.getId(), ConstraintSet.TOP, mImageView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTextView.getId(), mTextHeight);
        constraintSet.applyTo(this);
    }

    public boolean getSelected() {
        return mSelected;
    }

    /**
     * The flag is stored in this class rather than in View's own selected state, so getSelected
     * reports it and View.isSelected is left unchanged.
     */
    @Override
    public void setSelected(boolean select) {
        mSelected = select;
        mBackgroundView.invalidate();
    }

    /**
     * A non-static inner class, so onDraw can read the outer view's hidden and selected flags
     * directly.
     */
    private class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path imageRectangularPath = new Path();

            {
                // The 4dp rounded rectangle covers the whole view. It is used both as the clip and
                // as the grey fill, so the dot and any other drawing stay inside the rounded
                // corners.
                float radius = ConstraintTool.dpToPx(4, getContext());
                imageRectangularPath.addRoundRect(
                        0,
                        0,
                        getWidth(),
                        getHeight(),
                        radius,
                        radius,
                        Path.Direction.CCW);
            }

            canvas.clipPath(imageRectangularPath);
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.argb(255, 90, 90, 90));
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));

            // When hidden, the grey fill is skipped but the clip still applies, so the selection
            // dot can still appear.
            if (mHiddenBackgroundView == false) {
                canvas.drawPath(imageRectangularPath,paint);
            }

            if (mSelected) {
                float radius = ConstraintTool.dpToPx(2, getContext());
                int centerX = getWidth() / 2;
                // The dot's centre sits above the bottom edge by its radius plus twice the 1.5dp
                // stroke width. At density 2 with a height of 100px, that is 100 - 4 - 6 = 90.
                // Because the paint strokes as well as fills, the drawn dot extends half a stroke
                // beyond the radius.
                int centerY = (int)(getHeight() - radius - paint.getStrokeWidth() * 2);

                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        }
    }
}
