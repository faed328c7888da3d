/*
 * Keeps a rolling history of recent 16-bit samples and draws it as a filled envelope mirrored
 * about the vertical center. addAudioSampleData appends and trims to mMaxDataSize, and
 * clearAudioSampleData empties the history. Both request a redraw, and onDraw rebuilds the shape
 * from the history each time.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

/*
 *
 * CLASS:
 * 录音的波形图
 *
 * SEL:
 * - addAudioSampleData
 * - clearAudioSampleData
 *
 */


public class AudioRecordingWAVChartView extends View {
    private Paint                   mPaint;
    private int                     mMaxDataSize = 400;
    private ArrayList<Short>        mAudioSampleData = new ArrayList<>();

    public AudioRecordingWAVChartView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ColorMagager.GREEN);
    }
    public void clearAudioSampleData() {
        mAudioSampleData.clear();
        invalidate();
    }
    /**
     * Null input throws before anything changes. Example: with 380 held, adding 50 gives 430, and
     * then the 30 oldest are removed from the front.
     */
    public void addAudioSampleData(short[] audioSampleData) {

        for (int i=0;i<audioSampleData.length;i++) {
            mAudioSampleData.add(new Short(audioSampleData[i]));
        }

        while (mAudioSampleData.size() > mMaxDataSize) {
            mAudioSampleData.remove(0);
        }
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mAudioSampleData.size() == 0) {
            return;
        }

        int canvas_width = getWidth();
        int canvas_height = getHeight();

        // The width is split into mMaxDataSize columns whatever the sample count, so 800 px gives
        // 2 px each; this is also the stroke width, so neighbouring columns touch.
        float xbasis = (float) canvas_width / mMaxDataSize;


        mPaint.setStrokeWidth(xbasis);

        int x_start = 0;
        // Short histories are right-aligned so the newest sample sits at the right edge: 100
        // samples at 2 px start at x = 600.
        if (mAudioSampleData.size()*xbasis < canvas_width) {
            x_start = canvas_width - (int)(mAudioSampleData.size()*xbasis);
        }

        int iSkip = 0;
        // Samples that would overflow the width are left out from the oldest end.
        if (mAudioSampleData.size()*xbasis > canvas_width) {
            iSkip = (int) ((mAudioSampleData.size()*xbasis - canvas_width) / xbasis);
        }
        // Peak magnitude of the visible samples, used to normalize the height. If every sample is
        // 0, the peak is taken as 1 so the trace lies on the center line. Magnitudes are kept as
        // int so that -32768 stays positive.
        int i_mx = Math.abs(mAudioSampleData.get(iSkip));
        for (int i=iSkip;i<mAudioSampleData.size();i++) {
            if (Math.abs(mAudioSampleData.get(i)) > i_mx) {
                i_mx = Math.abs(mAudioSampleData.get(i));
            }
        }
        if (i_mx == 0) {
            i_mx = 1;
        }

        Path mPath = new Path();

        // This traces the upper edge from left to right. Example: height 200, peak 1000 and sample
        // -500 give y = 100 - 0.5 * 100 = 50.
        for (int i=iSkip;i<mAudioSampleData.size();i++) {

            int mv = Math.abs(mAudioSampleData.get(i));

            if (i == iSkip) {
                mPath.moveTo(x_start + (i-iSkip)*xbasis, (canvas_height/2)-((float)mv/i_mx)*(canvas_height/2));
            }
            else {
                mPath.lineTo(x_start + (i-iSkip)*xbasis, (canvas_height/2)-((float)mv/i_mx)*(canvas_height/2));
            }

        }

        // The lower edge runs back from right to left at the mirrored y (150 in the example
        // above), so close() joins both edges into one filled shape.
        for (int i=mAudioSampleData.size()-1;i>=iSkip;i--) {
            int mv = Math.abs(mAudioSampleData.get(i));
            mPath.lineTo(x_start + (i-iSkip)*xbasis, (canvas_height/2) + ((float)mv/i_mx)*(canvas_height/2));
        }

        mPath.close();

        canvas.drawPath(mPath,mPaint);
    }
}
