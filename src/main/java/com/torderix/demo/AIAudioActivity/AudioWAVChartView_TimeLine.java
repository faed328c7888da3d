/*
 * Extends a waveform chart with a frame and a vertical progress marker, and lets the user drag
 * sideways to move that marker within 0–1. Any touch pauses the activity's current player.
 * AudioPlayerView reads the new progress back when Play is pressed. setProgress is called from
 * player threads, so it posts the redraw to the main thread.
 */
package com.torderix.demo.AIAudioActivity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AudioWAVChartView;

public class AudioWAVChartView_TimeLine extends AudioWAVChartView {
    public AIAudioActivity mAIAudioActivity = null;
    /**
     * Marker position as a fraction of the usable width, kept in [0, 1].
     */
    public float mProgress = 0;
    public Paint mPaint = null;
    /**
     * Previous touch point for computing drag deltas; null between gestures.
     */
    public PointF mStartPoint0 = null;
    public PointF mEndPoint0 = null;

    public float getProgress() {
        return mProgress;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float radius = (float)ConstraintTool.dpToPx(3, getContext());

        mPaint.setColor(0xFF666666);
        canvas.drawRoundRect(0 + mPaint.getStrokeWidth(), mPaint.getStrokeWidth(), getWidth() - mPaint.getStrokeWidth(), getHeight() - mPaint.getStrokeWidth(), radius, radius, mPaint);

        // The marker spans the width minus 1 dp: with 1000 px usable and progress 0.3, x is 300.
        float x = (float)(getWidth() - ConstraintTool.dpToPx(1, getContext())) * mProgress;
        mPaint.setColor(0xFFFFFFFF);
        // The line is inset 20 stroke widths at top and bottom, the same 20× value passed to
        // setMargin in the constructor.
        canvas.drawLine(x, mPaint.getStrokeWidth() * (float)(20), x, getHeight() - mPaint.getStrokeWidth() * (float)(20), mPaint);


    }

    public AudioWAVChartView_TimeLine(AIAudioActivity root) {
        super(root);
        mAIAudioActivity = root;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth((float)(ConstraintTool.dpToPx(1, getContext())));

        // Two margins are one stroke width and the other two are 20 stroke widths.
        setMargin((int)(mPaint.getStrokeWidth()), (int)(mPaint.getStrokeWidth()), (int)(mPaint.getStrokeWidth() * 20), (int)(mPaint.getStrokeWidth() * 20));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pausing on touch stops player callbacks from overwriting the progress the user is
        // dragging.
        if (mAIAudioActivity.mCurrentAudioPlayer != null) {
            mAIAudioActivity.mCurrentAudioPlayer.setPlaying(false);
        }
        mEndPoint0 = new PointF(event.getX(0), event.getY(0));
        // After ACTION_UP clears the points, this makes the first delta of a new event zero.
        if (mStartPoint0 == null) {
            mStartPoint0 = mEndPoint0;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mStartPoint0 = mEndPoint0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Converts the finger's horizontal move into a fraction of the usable width: 50 px
                // over 1000 px adds 0.05. Each step then re-anchors at the current point.
                float t_p = (mEndPoint0.x - mStartPoint0.x) / (float)(getWidth() - ConstraintTool.dpToPx(1, getContext()));
                Log.v("FP", "t_p = " + t_p);
                mProgress += t_p;
                if (mProgress < 0) {
                    mProgress = 0;
                }
                else if (mProgress > 1) {
                    mProgress = 1;
                }
                mStartPoint0 = mEndPoint0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                mStartPoint0 = null;
                mEndPoint0 = null;
                break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Clamps to [0, 1]; for example 1.2 becomes 1.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        else if (progress > 1) {
            progress = 1;
        }
        mProgress = progress;
        if (mProgress == 1) {
            Log.v("FP", "mProgress == 1");
        }
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 0);
    }
}
