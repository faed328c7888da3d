/*
 * A horizontal two-thumb range slider drawn on a canvas. The current minimum and maximum are
 * mapped to x positions across the view width, inset by one thumb radius at each end. onDraw
 * paints the background track, a green segment between the thumbs, and two white circles. On
 * touch-down, the thumb nearer the finger is chosen; each move turns the finger's horizontal shift
 * into a value shift and clamps it so the allowed minimum ≤ current min ≤ current max ≤ allowed
 * maximum. Every step is reported through valueChanged, and lifting the finger reports
 * valueChangedEnd.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class DoubleSliderView extends View {


    public int mBgColor;               // 背景颜色

    public float mMinValue;        // 允许设置的最小值
    public float mMaxValue;        // 允许设置的最大值

    public float mCurrentMinValue;     // 当前设置的最小值
    public float mCurrentMaxValue;     // 当前设置的最大值

    public int mDragR;                         // 拖动条的显示半径
    /**
     * Kept between touch events, so one gesture keeps moving the same thumb until ACTION_UP resets
     * it.
     */
    public int mDragIndex;                     // 拖动条下标，初始状态-1，0表示最小值，1表示最大值
    public Paint mPaint;
    public OnValueChangedListener mOnValueChangedListener;

    public PointF mStartActionPoint;
    /**
     * This is the last touch point already processed; each move computes its value shift from here
     * rather than from the gesture's start.
     */
    public PointF mEndActionPoint;

    public DoubleSliderView(Context context) {
        super(context);
        mMinValue = 0.0f;
        mMaxValue = 1.0f;
        mCurrentMinValue = 0.0f;
        mCurrentMaxValue = 1.0f;
        // The thumb radius, 6 dp in pixels, also sets the inset at both ends of the value-to-x
        // mapping.
        mDragR = ConstraintTool.dpToPx(6, getContext());
        mOnValueChangedListener = null;
        mBgColor = Color.WHITE;
        mDragIndex = -1;
        mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(2, context));

    }


    /**
     * 获取当前最小值
     */
    public float getCurrentMinValue() {
        return mCurrentMinValue;
    }

    /**
     * 获取当前最大值
     */
    public float getCurrentMaxValue() {
        return mCurrentMaxValue;
    }

    /**
     * 获取最小值
     */
    public float getMinValue() {
        return mMinValue;
    }

    /**
     * 获取最大值
     */
    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * 获取变量监听器
     */
    public OnValueChangedListener getOnValueChangedListener() {
        return mOnValueChangedListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景条
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBgColor);

        canvas.drawLine((mPaint.getStrokeWidth()), getHeight()/2f, getWidth()-mPaint.getStrokeWidth()*2, getHeight()/2f, mPaint);

        // 进度条
        mPaint.setStyle(Paint.Style.FILL);

        // Example: with a width of 200 and mDragR of 12, the usable span is 176 px. A current min
        // of 0.25 in range 0–1 lands at x = 12 + 0.25×176 = 56.
        float lx = mDragR+(mCurrentMinValue-mMinValue)/(mMaxValue-mMinValue)*(getWidth()-mDragR*2);
        float rx = mDragR+(mCurrentMaxValue-mMinValue)/(mMaxValue-mMinValue)*(getWidth()-mDragR*2);


        mPaint.setColor(Color.GREEN);
        canvas.drawLine(lx, getHeight()/2f, rx, getHeight()/2f, mPaint);
        mPaint.setColor(Color.WHITE);
        // 两端点

        canvas.drawCircle(lx, getHeight()/2f, mDragR, mPaint);
        canvas.drawCircle(rx, getHeight()/2f, mDragR, mPaint);



    }

    //计算当前拖动的点是最大点还是最小点
    private void calculationDragIndex() {
        // 判断开始点坐标与当前最小值，当前最大值对应坐标点的距离
        float lx = mDragR+(mCurrentMinValue-mMinValue)/(mMaxValue-mMinValue)*(getWidth()-mDragR*2);
        float rx = mDragR+(mCurrentMaxValue-mMinValue)/(mMaxValue-mMinValue)*(getWidth()-mDragR*2);
        // The thumb whose x lies closer to the touch x is chosen; an equal distance picks the max
        // thumb.
        float od = Math.abs(mEndActionPoint.x - lx);
        float or = Math.abs(mEndActionPoint.x - rx);
        if (od < or) {
            mDragIndex = 0;
        } else {
            mDragIndex = 1;
        }
        // When both thumbs overlap, the distance rule cannot separate them. At mMaxValue the min
        // thumb is chosen so it can move left, and at mMinValue the max thumb is chosen so it can
        // move right.
        if(Math.abs(mCurrentMinValue - mCurrentMaxValue) < 0.000001) {
            if (Math.abs(mCurrentMaxValue - mMaxValue) < 0.000001) {
                mDragIndex = 0;
            } else if (Math.abs(mCurrentMinValue - mMinValue) < 0.000001) {
                mDragIndex = 1;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The method returns true for every handled event, so the view keeps receiving the rest of
        // the gesture after ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                mStartActionPoint = new PointF(event.getX(), event.getY());
                // Start and end share one PointF; it is only read afterwards and later replaced,
                // never mutated.
                mEndActionPoint = mStartActionPoint;

                calculationDragIndex();
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                // Picks a thumb if a move arrives while no thumb is selected.
                if (mDragIndex < 0) {
                    calculationDragIndex();
                }
                PointF moveActionPoint = new PointF(event.getX(), event.getY());

                // 当前最大最小值值的更新
                float off = (moveActionPoint.x - mEndActionPoint.x)/(getWidth() - mDragR*2)*(mMaxValue - mMinValue);

                // off is cut so the min thumb stays within [mMinValue, mCurrentMaxValue]. The
                // second check runs last, so it wins if the two bounds conflict.
                if (mDragIndex == 0) {
                    if (mCurrentMinValue + off < mMinValue) {
                        off = mMinValue - mCurrentMinValue;
                    }
                    if (mCurrentMinValue + off > mCurrentMaxValue) {
                        off = (mCurrentMaxValue - mCurrentMinValue);
                    }
                    setCurrentMinValue(mCurrentMinValue + off);
                } else if (mDragIndex == 1) {
                    // off is cut so the max thumb stays within [mCurrentMinValue, mMaxValue].
                    if (mCurrentMaxValue + off < mCurrentMinValue) {
                        off = mCurrentMinValue - mCurrentMaxValue;
                    }
                    if (mCurrentMaxValue + off > mMaxValue) {
                        off = (mMaxValue - mCurrentMaxValue);
                    }
                    setCurrentMaxValue(mCurrentMaxValue + off);
                }

                // Advancing the reference point makes each move apply only its own shift, not the
                // total since touch-down.
                mEndActionPoint = moveActionPoint;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: // 抬起
                // Clearing the index makes the next gesture choose its thumb afresh.
                mDragIndex = -1;
                if(mOnValueChangedListener != null) {
                    mOnValueChangedListener.valueChangedEnd(mCurrentMinValue, mCurrentMaxValue);
                }
                invalidate();
                break;
        }

        return true;
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    /**
     * 设置当前最大值
     */
    public void setCurrentMaxValue(float currentMaxValue) {
        // Nothing here clamps the value; callers must keep it between the current min and
        // mMaxValue. The listener receives the pair after the update.
        mCurrentMaxValue = currentMaxValue;
        invalidate();
        if(mOnValueChangedListener!= null) {
            mOnValueChangedListener.valueChanged(mCurrentMinValue, mCurrentMaxValue);
        }
    }
    /**
     * Updates and redraws without notifying the listener.
     */
    public void setCurrentMaxValue_only(float currentMaxValue) {
        mCurrentMaxValue = currentMaxValue;
        invalidate();
    }
    /**
     * 设置当前最小值
     */
    public void setCurrentMinValue(float currentMinValue) {
        mCurrentMinValue = currentMinValue;
        invalidate();
        if(mOnValueChangedListener != null) {
            mOnValueChangedListener.valueChanged(mCurrentMinValue, mCurrentMaxValue);
        }
    }
    /**
     * Updates and redraws without notifying the listener.
     */
    public void setCurrentMinValue_only(float currentMinValue) {
        mCurrentMinValue = currentMinValue;
        invalidate();
    }
    /**
     * 设置最大值
     */
    public void setMaxValue(float maxValue) {
        // mMaxValue must differ from mMinValue, because onDraw and onTouchEvent divide by their
        // difference. The current values are not re-clamped when the range changes.
        mMaxValue = maxValue;
        invalidate();
    }

    /**
     * 设置最小值
     */
    public void setMinValue(float minValue) {
        mMinValue = minValue;
        invalidate();
    }

    /**
     * 设置变量值监听
     */
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        mOnValueChangedListener = onValueChangedListener;
    }

    /**
     * valueChanged fires on every setter step during a drag, and valueChangedEnd fires once when
     * the finger lifts.
     */
    public interface OnValueChangedListener {
        void valueChanged(float minValue, float maxValue);
        void valueChangedEnd(float minValue, float maxValue);
    }


}
