/*
 * Draws a horizontal slider whose thumb shows a value between mMinValue and mMaxValue, optionally
 * over a chain of segment marks and a green default mark, all placed as fractions of the view
 * width. Horizontal drags change the value through setCurrentValue, which reports either the raw
 * value or the nearest mark to the listeners. On release or cancel, onTouchEvent snaps the value
 * to the mark chosen by getSegmentIndex and reports valueChangedEnd. onDraw reads the same fields,
 * so every setter calls invalidate to redraw.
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

public class SliderView extends View {
    private float mMinValue = 0;
    private float mMaxValue = 1;
    /**
     * Not range-checked by setCurrentValue; only the drag path in onTouchEvent keeps it inside the
     * bounds.
     */
    private float mCurrentValue = 0.5f;
    /**
     * Segment mark positions as fractions of the width, 0 at the left edge and 1 at the right;
     * null gives a plain full-width line.
     */
    private float[] mSegmentXArray = null;
    private float mDefaultSegment = -1;//添加mark标记，默认标记点的比例位置。小于等于0表示不显示，0.2表示在 1/5的位置上显示
    /**
     * Thumb radius in pixels, also the inset used to clamp every drawn circle so the thumb fits
     * inside the view.
     */
    public int mDragR = ConstraintTool.dpToPx(6, getContext());
    private Paint mPaint;
    private PointF mStartActionPoint;
    /**
     * Last touch point seen; each move event measures its x delta from here and then replaces it.
     */
    private PointF mEndActionPoint;
    private OnValueChangedListener mOnValueChangedListener = null;
    private OnSegmentChangedListener mOnSegmentChangedListener = null;
    /**
     * Track and thumb color; -1 as an ARGB int is opaque white.
     */
    private int mBgColor = -1;

    public SliderView(Context context) {
        super(context);
        // onDraw sets style and color again before each element, and this 2 dp stroke width also
        // enters the edge clamping.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(2, context));
    }

    /**
     * 设置所有分段线的位置
     */
    public void setSegmentXArray(float[] segmentXArray) {
        mSegmentXArray = segmentXArray;
        invalidate();
    }

    /**
     * 设置默认分段
     */
    public void setDefaultSegment(float defaultSegment) {
        mDefaultSegment = defaultSegment;
        invalidate();
    }

    /**
     * 设置进度的最小值
     */
    public void setMinValue(float minValue) {
        mMinValue = minValue;
        invalidate();
    }

    /**
     * 获得进度的最小值
     */
    public float getMinValue() {
        return mMinValue;
    }

    /**
     * 设置进度最大值
     */
    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    /**
     * 设置当前值(范围为设定的最大值和最小值)
     */
    public void setCurrentValue(float currentValue) {
        // The value is stored as given, and the listeners fire on every call, even when the
        // nearest mark has not changed.
        mCurrentValue = currentValue;
        invalidate();

        if(mSegmentXArray == null){
            if(mOnValueChangedListener != null){
                mOnValueChangedListener.valueChanged(mCurrentValue);
            }
        }
        else {

            // With a segment array only the segment callbacks fire and valueChanged is skipped;
            // index is -1 when the default mark wins or no segment qualifies.
            int index = getSegmentIndex();
            //当前位置靠近默认分段线
            if(index < 0 && mDefaultSegment > 0 && mOnSegmentChangedListener != null){
                mOnSegmentChangedListener.onDefaultSegmentIndexChanged();
            }
            //当前位置靠近某个分段线
            else if(mOnSegmentChangedListener != null) {
                // This branch also runs with index -1 when no segment qualifies and the default
                // mark is off, so listeners must accept -1.
                mOnSegmentChangedListener.segmentIndexChanged(index);
            }
        }
    }

    /**
     * Same store and redraw as setCurrentValue, but no listener fires.
     */
    public void setCurrentValue_only(float currentValue) {
        mCurrentValue = currentValue;
        invalidate();
    }

    private int getSegmentIndex(){
        // Normalizes the value to a 0..1 fraction comparable to the mark positions: min 0, max 10
        // and value 6 give 0.6. Equal bounds give NaN or infinity, every comparison below fails,
        // and -1 is returned.
        float newPercent = (mCurrentValue - mMinValue) / (mMaxValue - mMinValue);
        int index = -1;
        // Only marks strictly closer than 1.0 can win, and strict < keeps the first of two equally
        // close marks: segments {0, 0.5, 1} and fraction 0.6 give distances 0.6, 0.1 and 0.4, so
        // index 1.
        float absMin = 1.0f;
        //找出离当前位置最近的分段线
        if(mSegmentXArray != null){
            for(int i = 0; i < mSegmentXArray.length; i++){
                float abs = Math.abs(mSegmentXArray[i] - newPercent);
                if(abs < absMin){
                    absMin = abs;
                    index = i;
                }
            }
        }
        // The default mark takes part only when it is above 0 and not exactly 1; values above 1
        // still count.
        int validResult = -1;
        //如果默认分段线没有被设置成最小分段（0，1）也没有默认分段线设置为-1
        if(!(mDefaultSegment < 0 || mDefaultSegment == 0 || mDefaultSegment == 1)){
            // A tie goes to the default mark. Default 0.2, segments {0, 0.5, 1} and fraction 0.3
            // make 0.5 the nearest segment at distance 0.2, but the default is at 0.1, so -1 is
            // returned.
            float defaultDistance = Math.abs(mDefaultSegment - newPercent);
            //判断默认分段线是否小于最近的标记点,小于是返回-1
            if(defaultDistance <= absMin || index < 0){
                validResult = -1;
            }
            else{
                validResult = index;
            }
        }
        else{
            validResult = index;
        }
        return validResult;
    }

    /**
     * 返回当前值（范围为设定的最小值和最大值）
     */
    public float getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * 设置捕捉位置索引的改变的监听事件
     *
     */
    public interface OnSegmentChangedListener{
        /*
        *当前位置最近的分段线索引，setCurrentValue 时触发
         */
        public void segmentIndexChanged(int segmentIndex);

        public void onDefaultSegmentIndexChanged();
    }

    /**
     * 设置值改变的监听事件
     */
    public interface OnValueChangedListener {
        public void valueChanged(float value);
        public void valueChangedEnd(float value);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        mOnValueChangedListener = onValueChangedListener;
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return mOnValueChangedListener;
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener onSegmentChangedListener){
        mOnSegmentChangedListener = onSegmentChangedListener;
    }

    public void setBgColor(int color){
        mBgColor = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画一条线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBgColor);
        // Radius of each segment circle, also used to trim the joining lines so they stop at the
        // circle outlines.
        float segmentRWithStroke = ConstraintTool.dpToPx(4, getContext());
        if(mSegmentXArray != null){
            float strokeWidth = mPaint.getStrokeWidth();
            float lastValidSegmentX = -1.0f;
            for(int i = 0; i < mSegmentXArray.length; i++){
                float segmentPercent = mSegmentXArray[i];
                // x is kept between mDragR plus half the stroke and the width minus that,
                // truncated to whole pixels when clamped, so marks at 0 and 1 sit under the
                // thumb's extreme positions.
                float validX = segmentPercent * getWidth();
                //有效拖动范围为小圈圈的半径
                if (validX < mDragR + strokeWidth / 2)
                    validX = (int) (mDragR + strokeWidth / 2);
                if (validX > getWidth() - mDragR - strokeWidth / 2)
                    validX = (int) (getWidth() - mDragR - strokeWidth / 2);

                //画当前分段位置的圆点点
                canvas.drawCircle(validX, getHeight() / 2.0f, segmentRWithStroke, mPaint);

                //画当前分段位置到上一个分段位置的连线
                if(lastValidSegmentX >= 0){
                    // Lines only join a circle to the previous one, so nothing is drawn before the
                    // first mark or after the last.
                    canvas.drawLine(lastValidSegmentX + segmentRWithStroke, getHeight() / 2.0f, validX - segmentRWithStroke, getHeight() / 2.0f, mPaint);
                }
                lastValidSegmentX = validX;
            }
        }
        else {
            //画默认的一条线
            canvas.drawLine(0, getHeight() / 2.0f, getWidth(), getHeight() / 2.0f, mPaint);
        }

        //画默认的分段线
        if(mDefaultSegment > 0){
            float segmentRWithStroke2 = ConstraintTool.dpToPx(4, getContext());
            // The default mark maps onto the full width, like the segments and the thumb. Width
            // 300 and mark 0.5 give 150, and mark 0.2 gives 60.
            float defaultX = mDefaultSegment * getWidth();
            float strokeWidth2 = mPaint.getStrokeWidth();
            if (defaultX < mDragR + strokeWidth2 / 2)
                defaultX = (int) (mDragR + strokeWidth2 / 2);
            if (defaultX > getWidth() - mDragR - strokeWidth2 / 2)
                defaultX = (int) (getWidth() - mDragR - strokeWidth2 / 2);
            // Drawn after the segments so the filled mark covers a segment circle at the same
            // spot; the color is reset because the thumb reuses the paint.
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(ColorMagager.GREEN);
            canvas.drawCircle(defaultX, getHeight() / 2.0f, segmentRWithStroke2, mPaint);

            mPaint.setColor(mBgColor);
        }


        //画拖动球
        mPaint.setStyle(Paint.Style.FILL);
        // FILL ignores the stroke width when drawing, but the width still sets the clamp inset
        // below.
        float strokeWidth = mPaint.getStrokeWidth();
        // Same normalization as getSegmentIndex, mapped over the full width: with mDragR 18 px and
        // a 6 px stroke on a 300 px view, value 0.5 of 0..1 lands at 150 and value 0 is pushed to
        // 21.
        float validX = (mCurrentValue - mMinValue) / (mMaxValue - mMinValue) * getWidth();
        if (validX < mDragR + strokeWidth / 2)
            validX = (int) (mDragR + strokeWidth / 2);
        if (validX > getWidth() - mDragR - strokeWidth / 2)
            validX = (int) (getWidth() - mDragR - strokeWidth / 2);
        canvas.drawCircle(validX, getHeight() / 2.0f, mDragR, mPaint);
    }

    /**
     * 如果默认分段线等于segment中的任意一个
     */
    private boolean defaultSegmentEqualsSegments(){
        // Uses exact float equality, so a mark matches only if it holds the very same float; a
        // null array never matches.
        if(mSegmentXArray == null) {
            return false;
        }
        for(int i = 0; i < mSegmentXArray.length; i++){
            if(mSegmentXArray[i] == mDefaultSegment){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider still returns true, consuming the gesture without changing the value.
        if(!isEnabled())
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mStartActionPoint = new PointF(event.getX(), event.getY());
                // Both start as the same PointF; moves assign a new object to mEndActionPoint, so
                // mStartActionPoint keeps the down position.
                mEndActionPoint = mStartActionPoint;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // When getSegmentIndex gives -1, the value jumps to the default mark, so default
                // 0.2 on range 0..10 gives 2. Otherwise it takes the chosen segment's fraction,
                // scaled the same way.
                if(mDefaultSegment > 0 || mSegmentXArray != null){
                    int segmentIndex = getSegmentIndex();
                    if(segmentIndex < 0){
                        mCurrentValue = mDefaultSegment * (mMaxValue - mMinValue) + mMinValue;
                    }
                    else{
                        mCurrentValue = mSegmentXArray[segmentIndex] * (mMaxValue - mMinValue) + mMinValue;
                    }
                }

                // The snapped value is written directly, not through setCurrentValue, so only
                // valueChangedEnd reports it.
                if (mOnValueChangedListener != null) {
                    mOnValueChangedListener.valueChangedEnd(mCurrentValue);
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                PointF movePoint = new PointF(event.getX(), event.getY());
                // The pixel delta is divided by the width less 11 dp on each side: if 11 dp is 33
                // px on a 300 px view, the divisor is 234, so a 23.4 px move adds 0.1 of the
                // range.
                float containPadding = ConstraintTool.dpToPx(11, getContext());
                float offSet = (movePoint.x - mEndActionPoint.x) / (getWidth() - containPadding * 2);
                float newValueOffSet = offSet * (mMaxValue - mMinValue);
                // The offset is shrunk so the new value stays within mMinValue..mMaxValue.
                if (mCurrentValue + newValueOffSet < mMinValue)
                    newValueOffSet = mMinValue - mCurrentValue;
                if (mCurrentValue + newValueOffSet > mMaxValue)
                    newValueOffSet = mMaxValue - mCurrentValue;

                setCurrentValue(mCurrentValue + newValueOffSet);

                // Moving the reference point makes each event add only the distance since the
                // previous one.
                mEndActionPoint = movePoint;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
