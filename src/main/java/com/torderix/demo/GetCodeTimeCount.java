/*
 * Wraps an Android CountDownTimer to count down in whole steps. start() clears the finished flag
 * and starts the timer. Each tick turns the remaining milliseconds into remaining steps and hands
 * them to the listener, and onFinish sets the flag again. The flag starts out true, so isFinish()
 * reports true both before the first start and after a run ends.
 */
package com.torderix.demo;

import android.os.CountDownTimer;

public class GetCodeTimeCount
{
    public interface CurrentCountChangedListener {
        public void currentCount(long count);
    }

    public class MyCountDownTimer extends CountDownTimer
    {
        long mStep;
        long mCurrentCount;

        long getCurrentCount()
        {
            return mCurrentCount;
        }

        public MyCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
            mStep = countDownInterval;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(mListener != null)
            {
                // Uses integer division, so with a 1000 ms step, 59990 ms left gives 59. The count
                // is stored only while a listener is set; without one, getCurrentCount keeps its
                // last value.
                mCurrentCount = millisUntilFinished / mStep;
                mListener.currentCount(mCurrentCount);
            }
        }

        @Override
        public void onFinish() {
            mFinish = true;
        }
    }

    MyCountDownTimer mMyCountDownTimer;
    boolean mFinish = true;
    CurrentCountChangedListener mListener;

    public GetCodeTimeCount(long millisInFuture, long countDownInterval)
    {
        mMyCountDownTimer = new MyCountDownTimer( millisInFuture,  countDownInterval);
        mFinish = true;
    }

    public boolean isFinish()
    {
        return mFinish;
    }

    public long getCurrentCount()
    {
        return mMyCountDownTimer.getCurrentCount();
    }


    public void setListener(CurrentCountChangedListener listener)
    {
        mListener = listener;
    }

    public void start()
    {
        mFinish = false;
        mMyCountDownTimer.start();
    }
}
