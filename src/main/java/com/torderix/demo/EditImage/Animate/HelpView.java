/*
 * Draws a help icon: a white 1dp circle outline with a question mark centred in it, both sized
 * from the view height.
 */
package com.torderix.demo.EditImage.Animate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

public class HelpView extends View {

    public HelpView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int change_dp = ConstraintTool.dpToPx(2, getContext());
        // radius is what remains of the height after subtracting twice circle_radius. At 60 px
        // tall and density 1, circle_radius is 22 and radius is 60 - 44 = 16.
        int circle_radius = getHeight() / 3 + change_dp;
        int radius = getHeight() - circle_radius * 2;

        Paint cir_paint = new Paint();
        cir_paint.setAntiAlias(true);
        cir_paint.setStyle(Paint.Style.STROKE);
        cir_paint.setStrokeJoin(Paint.Join.ROUND);
        cir_paint.setStrokeCap(Paint.Cap.ROUND);
        cir_paint.setColor(Color.WHITE);
        cir_paint.setStrokeWidth(ConstraintTool.dpToPx(1, getContext()));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, cir_paint);

        String text = "?";
        Paint text_paint = new Paint();
        text_paint.setStyle(Paint.Style.FILL);
        text_paint.setStrokeWidth(ConstraintTool.dpToPx(2, getContext()));
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setColor(Color.WHITE);


        // The text is fitted to the square around the circle, 32 px wide in that example, and its
        // size is capped at 50.
        RectF textRect = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        float textSize = AllSmallTool.textSizeForWidth(text_paint, textRect.width(), text);
        float max = 50;
        text_paint.setTextSize(textSize > max ? max : textSize);
        Paint.FontMetrics fontMetrics = text_paint.getFontMetrics();
        // Adding half the font's top-to-bottom height minus its bottom to the box centre puts the
        // glyph's vertical middle on the circle's centre.
        float bottomed = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseline = textRect.centerY() + bottomed;
        canvas.drawText("?", textRect.centerX(), baseline, text_paint);
    }
}
