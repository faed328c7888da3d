/*
 * Draws a circular radio mark: an outline ring and, when selected, a filled dot inside it, both in
 * one paint colour that is white until setColor changes it. setSelected stores the state without
 * calling super, so View's own selected state is left unchanged, and then redraws.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class RadioButton extends View
{
    Paint mPaint = null;

    boolean mSelected = false;

    public RadioButton(Context context)
    {
        super(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    public void setColor(int color)
    {
        mPaint.setColor(color);

        invalidate();
    }

    @Override
    public void setSelected(boolean selected)
    {
        mSelected = selected;

        invalidate();
    }

    public boolean getSelected()
    {
        return mSelected;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The radius is half the shorter side minus 2 dp, which keeps the 1 dp ring inside the
        // bounds; a 60x40 view gives 20 px minus 2 dp.
        int l = getWidth() < getHeight() ? getWidth() / 2 : getHeight() / 2;
        l -= ConstraintTool.dpToPx(2, getContext());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(1, getContext()));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, l, mPaint);

        if (mSelected)
        {
            // The dot is 3 dp smaller than the ring, which leaves a visible gap between them.
            l -= ConstraintTool.dpToPx(3, getContext());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, l, mPaint);
        }
    }
}
