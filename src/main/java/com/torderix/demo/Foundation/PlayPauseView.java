/*
 * Draws a play triangle (white for Play, gray for Disable) or two white pause bars for Pause,
 * optionally over a half-transparent black disc. setState and setShowCircle store the value and
 * invalidate, so onDraw repaints with the new look.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class PlayPauseView extends View {
    public enum State {
        Play,
        Pause,
        Disable
    }

    Paint mPaint;
    public State mState = State.Play;
    boolean mShowCircle = false;

    public PlayPauseView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // FILL_AND_STROKE with round joins and caps gives the triangle rounded corners and the
        // bars rounded ends.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setState(State state) {
        mState = state;
        invalidate();
    }

    public State getState() {
        return mState;
    }

    /** Draws a translucent dark disc behind the symbol (for use over pictures). */
    public void setShowCircle(boolean showCircle) {
        mShowCircle = showCircle;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mShowCircle) {
            mPaint.setColor(0x80000000);
            canvas.drawCircle(getWidth()/2f, getHeight()/2f, Math.min(getWidth(), getHeight())/2f, mPaint);
        }
        if(mState == State.Play || mState == State.Disable) {
            // The inset is one third of the height and is also used for the x positions; a 90x90
            // view gives corners at (30,30), (60,45) and (30,60).
            int top = getHeight()/3;
            Path path = new Path();
            path.moveTo(top, top);
            path.lineTo(getWidth() - top, getHeight()/2);
            path.lineTo(top, getHeight() - top);
            path.close();
            if(mState == State.Play) {
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setColor(Color.GRAY);
            }
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(3.0f, getContext()));
            canvas.drawPath(path, mPaint);
        } else {
            // For a 90 px wide view, the bars are 10 px wide and centred at x 35 and 55, running
            // from height/3 plus 2 dp down to the mirrored bottom margin.
            int stroke_width = getWidth()/9;
            int top_margin = getHeight()/3 + ConstraintTool.dpToPx(2.0f, getContext());
            int left_margin = getWidth()/2 - stroke_width;

            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(stroke_width);
            Path path = new Path();
            path.moveTo(left_margin, top_margin);
            path.lineTo(left_margin, getHeight() - top_margin);
            canvas.drawPath(path, mPaint);

            path = new Path();
            path.moveTo(getWidth() - left_margin, top_margin);
            path.lineTo(getWidth() - left_margin, getHeight() - top_margin);
            canvas.drawPath(path, mPaint);
        }
    }
}
