package com.torderix.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.torderix.demo.Foundation.SliderView;

/**
 * Small drawing and layout helpers shared by the editor pages and the AI pages
 * (the code fragments that the pages once called under several helper names).
 */
public class ViewTool {

    /** Width of the text view's current text when drawn with the given paint. */
    public static float measureTextWidth(TextView textView, Paint paint) {
        return paint.measureText(textView.getText().toString());
    }

    public static Paint newPaint(boolean antiAlias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        return paint;
    }

    /** Gives the background view an id (its id is used in the constraints) and makes a new label. */
    public static TextView createTextView(View backgroundView, Context context) {
        backgroundView.setId(View.generateViewId());
        return new TextView(context);
    }

    /** Starts the slider in the middle of its range. */
    public static void configureSlider(SliderView slider, float maxValue, float divisor, SliderView sameSlider) {
        slider.setCurrentValue((maxValue + sameSlider.getMinValue()) / divisor);
    }

    /** dx² + (y1 - y2)², the caller takes the square root. */
    public static float squaredDistance(float y1, float y2, float dxSquared) {
        return dxSquared + (y1 - y2) * (y1 - y2);
    }

    /** Linear interpolation from b (t = 0) to a (t = 1). */
    public static float interpolate(float a, float b, float t, float sameB) {
        return (a - sameB) * t + b;
    }

    public static void setNumberText(String prefix, int value, TextView textView) {
        textView.setText(prefix + value);
    }

    /** A ring of radius r around (x, y). */
    public static void drawDottedLine_radiu(Paint paint, int r, Canvas canvas, float x, float y, Paint samePaint) {
        samePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, r, paint);
    }
}
