/*
 * Draws a thin white L-shaped line in two strokes. Any call to its setRotation ignores the
 * argument and applies 45 degrees, which turns the short horizontal stroke and the long vertical
 * stroke into a tick.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class DoneView extends View {
    private Paint                mPaint;
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
    public DoneView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f,getContext()));
    }
    @Override
    public void setRotation(float rotation) {
        super.setRotation(45);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Example: a 100 x 100 view gives points (36, 72), (66, 72) and (66, 27), since the int
        // casts truncate 36.67, 72.5, 66.67 and 27.5.
        Path mPath = new Path();

        // 第一笔
        mPath.moveTo((int)(w * 1.1 / 3),(int)(h * 2.9 / 4));
        mPath.lineTo((int)(w * 2.0 / 3),(int)(h * 2.9 / 4));
        mPath.lineTo((int)(w * 2.0 / 3),(int)(h * 1.1 / 4));
        canvas.drawPath(mPath,mPaint);

    }
}
