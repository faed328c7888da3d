/*
 * Draws one whole array of 16-bit samples as a filled envelope mirrored about the center line,
 * stretched across the view inside configurable margins. setAudioSampleData and setMargin store
 * values and request a redraw, and onDraw does all the work.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/*
 *
 * CLASS:
 * 录音的波形图
 *
 * SEL:
 * - setAudioSampleData
 *
 */


public class AudioWAVChartView extends  PeriodContentView {
    private short[]         mAudioSampleData;
    private Paint           mPaint;
    private int mMarginLeft, mMarginRight, mMarginTop, mMarginBottom;
    public AudioWAVChartView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ColorMagager.GREEN);
    }
    public void setAudioSampleData(short[] audioSampleData) {
        // Only the reference is stored, so later writes to the caller's array show up on the next
        // redraw.
        mAudioSampleData = audioSampleData;
        invalidate();
    }
    /** Insets of the chart inside the view. */
    public void setMargin(int left, int right, int top, int bottom) {
        mMarginLeft = left;
        mMarginRight = right;
        mMarginTop = top;
        mMarginBottom = bottom;
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning here, before translate, means there is no origin shift to undo.
        if (mAudioSampleData == null || mAudioSampleData.length == 0) {
            return;
        }

        // Example: an 800 px view with 20 px left and right margins leaves 760 px of drawing
        // width.
        int canvas_width = getWidth() - mMarginLeft - mMarginRight;
        int canvas_height = getHeight() - mMarginTop - mMarginBottom;
        // Shifts the origin so all path coordinates below start at 0 inside the margins.
        canvas.translate(mMarginLeft, mMarginTop);

        // One column per sample; 1000 samples on 500 px gives 0.5 px each. An empty array is not
        // drawn.
        float xbasis = (float) canvas_width / mAudioSampleData.length;


        mPaint.setStrokeWidth(xbasis);


        // Peak magnitude used for normalization; an all-zero array is drawn as a flat line.
        // Magnitudes are kept as int so that -32768 stays positive.
        int i_mx = Math.abs(mAudioSampleData[0]);
        for (int i=0;i<mAudioSampleData.length;i++) {
            if (Math.abs(mAudioSampleData[i]) > i_mx) {
                i_mx = Math.abs(mAudioSampleData[i]);
            }
        }
        if (i_mx == 0) {
            i_mx = 1;
        }

        Path mPath = new Path();

        // This traces the upper edge from left to right, at the center minus the normalized
        // magnitude. canvas_height/2 is integer division, so a 201 px height centers at 100.
        for (int i=0;i<mAudioSampleData.length;i++) {

            int mv = Math.abs(mAudioSampleData[i]);

            if (i == 0) {
                mPath.moveTo(i*xbasis, (canvas_height/2)-((float)mv/i_mx)*(canvas_height/2));
            }
            else {
                mPath.lineTo(i*xbasis, (canvas_height/2)-((float)mv/i_mx)*(canvas_height/2));
            }

        }

        // The lower edge returns from right to left at the mirrored height, so close() yields a
        // single filled shape.
        for (int i=mAudioSampleData.length-1;i>=0;i--) {
            int mv = Math.abs(mAudioSampleData[i]);
            mPath.lineTo(i*xbasis, (canvas_height/2) + ((float)mv/i_mx)*(canvas_height/2));
        }

        mPath.close();

        canvas.drawPath(mPath,mPaint);
        // Restores the origin so later drawing on the same canvas is not offset by the margins.
        canvas.translate(-mMarginLeft, -mMarginTop);
    }
}
