/*
 * Draws one selectable crop-ratio tile: an inset rectangular outline with a gap in the middle of
 * each vertical side, plus an optional centred label. Selection only switches the outline and
 * label between two colours. Every setter stores its value and calls invalidate, so onDraw
 * repaints using it.
 */
package com.torderix.demo.EditImage.Crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.ColorMagager;

public class CropRatioView extends View {

    private String mText = null;
    private boolean mAdjustsFontSizeToFitWidth = false;
    private boolean mSelected = false;
    private int mColor = Color.WHITE;
    private int mSelectedColor = ColorMagager.GREEN;

    public CropRatioView(Context context) {
        super(context);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    public void setSelected(boolean selected) {
        // Overrides View's selection without calling super, so the state lives only in mSelected.
        // Read it through getSelected, because View's isSelected does not see this flag.
        mSelected = selected;
        invalidate();
    }

    public boolean getSelected() {
        return mSelected;
    }

    /** Colour of the frame and text when not selected. */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /** Colour of the frame and text when selected. */
    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setAdjustsFontSizeToFitWidth(boolean adjustsFontSizeToFitWidth) {
        mAdjustsFontSizeToFitWidth = adjustsFontSizeToFitWidth;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        if (mSelected) {
            paint.setColor(mSelectedColor);
        } else {
            paint.setColor(mColor);
        }
        float strokeWidth = ConstraintTool.dpToPx(2, this.getContext());
        paint.setStrokeWidth(strokeWidth);
        
        // The frame inset and the side gap are both 10dp. In a 45dp square tile, for example, the
        // outline runs from 10dp to 35dp and each vertical side breaks between 17.5dp and 27.5dp
        // around the centre.
        int offset = ConstraintTool.dpToPx(10, this.getContext());
        int dotWidth = ConstraintTool.dpToPx(10, this.getContext());
        canvas.drawLine(offset, this.getHeight() / 2.0f - dotWidth / 2.0f, offset, offset, paint);
        // The horizontal edges extend half a stroke past the vertical ones so the corners close
        // without a notch.
        canvas.drawLine(offset - strokeWidth / 2, offset, this.getWidth() - offset + strokeWidth / 2, offset, paint);
        canvas.drawLine(this.getWidth() - offset, offset, this.getWidth() - offset, this.getHeight() / 2.0f - dotWidth / 2.0f, paint);
        canvas.drawLine(offset, this.getHeight() / 2.0f + dotWidth / 2.0f, offset, this.getHeight() - offset, paint);
        canvas.drawLine(offset - strokeWidth / 2, this.getHeight() - offset, this.getWidth() - offset + strokeWidth / 2, this.getHeight() - offset, paint);
        canvas.drawLine(this.getWidth() - offset, this.getHeight() - offset, this.getWidth() - offset, this.getHeight() / 2.0f + dotWidth / 2.0f, paint);
        
        if (mText != null) {
            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(8);
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (mSelected) {
                textPaint.setColor(mSelectedColor);
            } else {
                textPaint.setColor(mColor);
            }
            RectF textRect = new RectF(offset, offset, this.getWidth() - offset, this.getHeight() - offset);
            if (mAdjustsFontSizeToFitWidth) {
                float textSize = textSizeForWidth(textPaint, textRect.width(), mText);
                // Text size is in raw pixels, not dp. A fitted size is capped at 30, so fitting
                // only ever shrinks the label below the default.
                textPaint.setTextSize(textSize > 30 ? 30 : textSize);
            } else {
                textPaint.setTextSize(30);
            }
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Shifts the baseline so the font's top-to-bottom box is centred on the rect. For
            // example, top -32 and bottom 8 give space 12, which places the box from centerY-20 to
            // centerY+20.
            float space = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float baseline = textRect.centerY() + space;
            canvas.drawText(mText, textRect.centerX(), baseline, textPaint);
        }
    }
    
    /**
     * Changes the text size of the paint passed in as a side effect; onDraw then sets its own size
     * over it.
     */
    private static float textSizeForWidth(Paint p, float desiredWidth, String text){
        // Measure the text at a fixed test size, then scale linearly to the desired width.
        final float testTextSize = 48f;
        p.setTextSize(testTextSize);
        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        // Scales linearly: text 96px wide at size 48 with a 50px target gives 48*50/96 = 25.
        return testTextSize * desiredWidth / bounds.width();
    }

}
