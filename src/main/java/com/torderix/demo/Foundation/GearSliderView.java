/*
 * Turns horizontal drags into a float value, shown as a strip of tick marks sliding under a fixed
 * centre marker. Each MOVE converts the finger's distance since the last event into tick widths
 * times mStepValue. The change is clamped so the value stays between mMinValue and mMaxValue, then
 * every tick offset shifts by the matching pixels and the new value is reported. On UP or CANCEL
 * the ticks return to rest and valueChangedEnd reports the final value; mCurrentValue is kept, so
 * the next drag continues from it.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class GearSliderView extends View {
    //------------------------------------------------------------------------
    public interface OnValueChangedListener {
        /**
         * Called on every drag step through setCurrentValue, with the value already clamped to the
         * range.
         */
        public void valueChanged(float value);
        /**
         * Called once when the finger lifts or the drag is cancelled, with the final value.
         */
        public void valueChangedEnd(float value);
    }
    //------------------------------------------------------------------------

    public float mMinValue = 0;
    public float mMaxValue = 1;
    public float mCurrentValue = 0.5f;
    public float mStepValue = 0.01f;
    /**
     * Pixel spacing between ticks, and also the drag distance that changes the value by one
     * mStepValue.
     */
    public int mStepWidth = 0;
    public PointF mStartActionPoint;
    /**
     * Last finger position processed; each MOVE measures its distance from here.
     */
    public PointF mEndActionPoint;

    public int leftRightNumber = 100; // 显示多少格

    /**
     * 201 tick x offsets relative to the view's horizontal centre; the size is fixed at
     * construction, so changing leftRightNumber later does not resize it.
     */
    public float[] mXValues = new float[leftRightNumber + 1 + leftRightNumber]; // 中间的格子(刻度)

    public Paint mPaint;
    /**
     * Neither clamps nor redraws; the listener is notified even when the value did not come from a
     * drag.
     */
    public void setCurrentValue(float value) {
        this.mCurrentValue = value;

        if (this.mOnValueChangedListener != null) {
            this.mOnValueChangedListener.valueChanged(value);
        }
    }

    public OnValueChangedListener mOnValueChangedListener = null;

    public int mBgColor = Color.WHITE;
    public void setBgColor(int color) {
        this.mBgColor = color;
        invalidate();
    }

    /**
     * Pixels the ticks have moved since the last vibration.
     */
    public float mPreDx = 0;

    /**
     * Puts the ticks back at rest: with a step width of 9, offsets run -900, -891, ..., 0 at index
     * 100, ..., 900.
     */
    private void reset() {
        int beginX = - mStepWidth * leftRightNumber;
        for (int i = 0; i < mXValues.length; i++) {
            mXValues[i] = beginX + mStepWidth * i;
        }

        invalidate();
    }
//-----------------------------------构造方法---------------------------------------
    public GearSliderView (Context context) {
        super(context);

        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setColor(Color.WHITE);
        this.mPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, context));

        // The cast applies before the multiply, so the spacing is three times the truncated stroke
        // width.
        this.mStepWidth = (int)this.mPaint.getStrokeWidth() * 3;
        reset();
    }
//-----------------------------------构造方法---------------------------------------

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Ticks are 13 dp shorter than the view and centred vertically.
        int heightDistance = getHeight() - ConstraintTool.dpToPx(13f, getContext());

        this.mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < mXValues.length; i++) {
            float x = mXValues[i] + (getWidth() / 2);

            // Opacity falls linearly from the centre to the edges and is then mapped into 0.1..1:
            // a quarter of the width from the left edge, alphaF is 0.5, becomes 0.55, and the
            // alpha is 140.
            float alphaF = 1 - Math.abs((x - getWidth() / 2) / (getWidth() / 2));
            alphaF = alphaF * 0.9f + 0.1f;

            this.mPaint.setColor(mBgColor);
            this.mPaint.setAlpha((int)(alphaF * 255));

            // Ticks whose x lies outside the view are skipped.
            if (!(x < 0) && !(x > getWidth())) {
                canvas.drawLine(x,
                        getHeight() / 2 - heightDistance / 2,
                        x,
                        getHeight() / 2 + heightDistance / 2,
                        this.mPaint);
            }
        }

        this.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Marker: a filled triangle whose apex sits 2 dp below the tick bottoms, 6 dp wide and 3
        // dp tall, pointing up at the centre.
        Path path = new Path();
        PointF topPoint = new PointF(getWidth() / 2,
                getHeight() / 2 + heightDistance / 2 + ConstraintTool.dpToPx(2, getContext()));
        path.moveTo(topPoint.x, topPoint.y);
        PointF leftPoint = new PointF(topPoint.x - ConstraintTool.dpToPx(3, this.getContext()),
                                    topPoint.y + ConstraintTool.dpToPx(3, this.getContext()));
        path.lineTo(leftPoint.x, leftPoint.y);
        PointF rightPoint = new PointF(topPoint.x + ConstraintTool.dpToPx(3, this.getContext()),
                leftPoint.y);
        path.lineTo(rightPoint.x, rightPoint.y);
        path.close();

        // setColor also replaces the alpha left over from the last tick, so the marker is drawn at
        // the colour's own opacity.
        this.mPaint.setColor(this.mBgColor);
        canvas.drawPath(path, this.mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider still consumes touches but ignores them.
        if (!this.isEnabled()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.mEndActionPoint = this.mStartActionPoint = new PointF(event.getX(), event.getY());
                this.mPreDx = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.mPreDx = 0;
                this.reset();

                if (this.mOnValueChangedListener != null) {
                    this.mOnValueChangedListener.valueChangedEnd(this.mCurrentValue);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                PointF currentPoint = new PointF(event.getX(), event.getY());
                float dx = currentPoint.x - this.mEndActionPoint.x;
                // Dragging right lowers the value: with step width 9 and mStepValue 0.01, a move
                // of 18 px gives -0.02.
                float stepValue = -(dx / mStepWidth) * this.mStepValue;
                if (this.mCurrentValue + stepValue < mMinValue) {
                    stepValue = mMinValue - this.mCurrentValue;
                }
                if (this.mCurrentValue + stepValue > mMaxValue) {
                    stepValue = mMaxValue - this.mCurrentValue;
                }

                // dx is recomputed from the clamped change, so at min or max the ticks stop
                // following the finger.
                dx = -(stepValue / this.mStepValue) * mStepWidth;

                this.mPreDx += dx;
                // Gives a 10 ms buzz each time the accumulated shift passes one tick width, then
                // starts counting again.
                if (Math.abs(this.mPreDx) > mStepWidth) {

                    Vibrator vibrator = (Vibrator)getContext().
                            getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(10);

                    this.mPreDx = 0;
                }

                for (int i = 0; i < this.mXValues.length; i++) {
                    this.mXValues[i] += dx;
                }
                invalidate();

                this.setCurrentValue(this.mCurrentValue + stepValue);

                // Moving the base point makes each MOVE add only its own increment.
                this.mEndActionPoint = currentPoint;
                break;
        }
        return true;
    }

    /**
     * Range and step setters neither clamp the current value nor redraw.
     */
    public void setMaxValue(float value) {
        this.mMaxValue = value;
    }

    public void setMinValue(float value) {
        this.mMinValue = value;
    }

    public void setStepValue(float value) {
        this.mStepValue = value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.mOnValueChangedListener = listener;
    }


    public float getMaxValue() {
        return this.mMaxValue;
    }

    public float getMinValue() {
        return this.mMinValue;
    }

    public float getCurrentValue() {
        return this.mCurrentValue;
    }

    /**
     * Sets the value without notifying the listener.
     */
    public void setCurrentValue_only(float value) {
        this.mCurrentValue = value;

        invalidate();
    }
}
