/*
 * Draws a rectangle outline partly filled with a moving wave whose level comes from setPrecent, a
 * fraction of the height where 1 fills it. start() sets invalidateFlag and schedules a redraw;
 * each onDraw then shifts the wave by mOffset1 pixels and posts the next redraw mTime ms later, so
 * the animation keeps itself going until stop() or reset() clears the flag. stop() leaves the last
 * frame visible but still, while reset() also sets isReset so only the outline is drawn.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.torderix.demo.ConstraintTool;

import java.text.DecimalFormat;

public class WaveAnimationView extends View {
    public interface PrecentChangeListener{
        public void precentChange(double precent);
    }
    public enum ShowShape{
        RECT;
    }

    public final int WAVE_LENGTH1 = 600;
    public final int WAVE_HEIGHT1 = 30;

    public int mWaveHeight1 = WAVE_HEIGHT1;
    public int mWaveLenght1 = WAVE_LENGTH1;
    public int mWidth;
    public int mHeight;

    public final int WAVE_COLOR1 = Color.parseColor("#0000ff");
    public final int BORDER_COLOR = Color.parseColor("#800000ff");

    public Paint mWavePaint1;
    public Paint mBorderPaint;
    public Paint mTextPaint;
    // 左右偏移量1
    public int mOffset1;
    // 移动总距离1
    public int mMoveSum1;
    public final int DEFAULT_TEXT_COLOR = Color.parseColor("#ff0000");
    public final int DEFAULT_TEXT_SIZE = 40;

    public int mTextColor = DEFAULT_TEXT_COLOR;
    public int mTextSize = DEFAULT_TEXT_SIZE;
    //波浪颜色
    public int mWaveColor1 = WAVE_COLOR1;
    public int mBorderColor = BORDER_COLOR;
    public ShowShape mShape = ShowShape.RECT;
    // 波浪路径1
    public Path mWavePath1;
    // 波浪移动时间
    public final int DEFAULT_TIME = 10;
    public int mTime = DEFAULT_TIME;
    // 波浪数
    public int mWaveCount = 3;
    /**
     * True at creation, so no wave is drawn until start() or stop().
     */
    public boolean isReset = true;
    public float mCurrentPrecent = 0;
    public float mChangeY;
    public float mFinalY;
    public boolean invalidateFlag = false;
    public PrecentChangeListener mPrecentChangeListener;
    public DecimalFormat mFormat;

    public WaveAnimationView(Context context) {
        super(context);
        mWaveColor1 = 0xFF666666;
        mBorderColor = 0xFF666666;
        mShape = ShowShape.RECT;
        init();
    }

    private void init() {
        mWavePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePath1 = new Path();

        mWavePaint1.setColor(mWaveColor1);
        mWavePaint1.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth( ConstraintTool.dpToPx(2, getContext()) );
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.LTGRAY);
        mTextPaint.setTextSize(mTextSize);
        // Horizontal shift per animated frame.
        mOffset1 = ConstraintTool.dpToPx(10, getContext());
    }


    public boolean animationIsTurnedOn() {
        return invalidateFlag;
    }

    @Override
    public void onDraw(Canvas canvas) {
        mWavePath1.reset();
        canvas.drawRoundRect(0, 0, mWidth, mHeight, 3, 3, mBorderPaint);

        // Wave baseline in pixels from the top: height 200 at 0.25 gives 150.
        mChangeY = mHeight * (1 - mCurrentPrecent);
        // Starting one wavelength left of the origin keeps the left edge covered as the wave
        // shifts right.
        mWavePath1.moveTo(-mWaveLenght1, mChangeY);
        if (!isReset) {
            // Each pass draws one wavelength as two quadratic curves, first bulging down by
            // mWaveHeight1 and then up; with 600px waves and 3 passes the path reaches 1200 plus
            // the shift.
            for (int i = 0; i < mWaveCount; i++) {
                mWavePath1.quadTo(-mWaveLenght1 * 3 / 4 + mWaveLenght1 * i + mMoveSum1,
                        mChangeY + mWaveHeight1,
                        -mWaveLenght1 / 2 + mWaveLenght1 * i + mMoveSum1,
                        mChangeY);

                mWavePath1.quadTo(-mWaveLenght1 * 1 / 4 + mWaveLenght1 * i + mMoveSum1,
                        mChangeY - mWaveHeight1,
                        mWaveLenght1 * i + mMoveSum1,
                        mChangeY);

            }
            if (invalidateFlag) {
                mMoveSum1 += mOffset1;
            }
            // The pattern repeats every wavelength, so jumping back to 0 continues the same shape.
            if (mMoveSum1 > mWaveLenght1) {
                mMoveSum1 = 0;
            }
            // Drops to the bottom corners and closes so the fill covers everything below the wave.
            mWavePath1.lineTo(mWidth, mHeight);
            mWavePath1.lineTo(0, mHeight);
            mWavePath1.close();

            canvas.drawPath(mWavePath1, mWavePaint1);

        } else {
            // A transparent colour with the default blend mode paints nothing, so only the outline
            // remains.
            canvas.drawColor(Color.TRANSPARENT);
        }

        // Re-posting from onDraw drives the animation; clearing invalidateFlag ends it after the
        // current frame.
        if (invalidateFlag) {
            postInvalidateDelayed(mTime);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mChangeY = mHeight;
        mFinalY = mHeight;
    }

    public void reset() {
        invalidateFlag = false;
        isReset = true;
        mChangeY = mHeight;
        postInvalidate();
    }

    public WaveAnimationView setBorderColor(int color) {
        mBorderColor = color;
        mBorderPaint.setColor(color);
        invalidate();
        return this;
    }

    public WaveAnimationView setPrecent(float precent) {
        mCurrentPrecent = precent;
        invalidate();
        return this;
    }

    public WaveAnimationView setShape(ShowShape shape) {
        mShape = shape;
        invalidate();
        return this;
    }

    public WaveAnimationView setTextColor(int color) {
        mTextColor = color;
        invalidate();
        return this;
    }

    public WaveAnimationView setTextSize(int size) {
        mTextSize = size;
        invalidate();
        return this;
    }

    public WaveAnimationView setWaveColor1(int color) {
        mWaveColor1 = color;
        mWavePaint1.setColor(color);
        invalidate();
        return this;
    }

    public void start() {
        invalidateFlag = true;
        isReset = false;
        postInvalidateDelayed(mTime);
    }

    /**
     * isReset stays false, so the last wave stays drawn but no further redraws are posted.
     */
    public void stop() {
        invalidateFlag = false;
        isReset = false;
    }


}
