/*
 * Shows a horizontal time-range selector: a full-size DragView overlays an optional
 * PeriodContentView, which sits inset by one handle width on each side. Start, end and maximum
 * times live in the DragView; the outer setters forward to it. Each onDraw turns the times into
 * pixel rectangles and pushes a clip area into the content view. Touch drags move the start or end
 * time and report them to the listener. Constraints are applied only once setMaxTime or
 * setCenterContentView is called.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class PeriodSelecterView extends ConstraintLayout {

    /// 事件监听协议
    public interface SelecterTimeChangedListener{
        /**
         * Called on every ACTION_MOVE of a handle, after the moved time has been clamped.
         */
        void timeChanged(float begin, float end);               /// 时间发生变化
        /**
         * Called on ACTION_UP of a gesture whose ACTION_DOWN landed on a handle.
         */
        void timeDidEndChanged(float begin, float end);         /// 时间变化结束
    }

    /// 时间变化监听器
    private SelecterTimeChangedListener mListener = null;

    public void setListener(SelecterTimeChangedListener listener){
        mListener = listener;
    }


    /**
     * Handle width in pixels (18dp). Both ends of the track and both sides of the content view are
     * inset by this amount.
     */
    private int mDdragWidth;                                    /// 拖动宽度
    private PeriodContentView mCenterContentView;                     /// 中间视图
    private DragView mDragView;                                 /// 拖动视图

    /// 时间段选择视图
    public PeriodSelecterView(Context ct){
        super(ct);
        mDdragWidth = ConstraintTool.dpToPx(18, this.getContext());
        mDragView = new DragView(ct);
        mDragView.setId(generateViewId());
        addView(mDragView);
    }

    /// 获取拖动宽度
    public int getDdragWidth() {
        return mDdragWidth;
    }

    /// 设置启动时间
    public void setStartTime(float time){
        // Stored as given with no range check; only dragging clamps the times.
        mDragView.setStartTime(time);
    }

    /// 获取启动时间
    public float getStartTime(){
       return mDragView.getStartTime();
    }

    /// 设置结束时间
    public void setEndTime(float time){
        mDragView.setEndTime(time);
    }

    /// 获取结束时间
    public float getEndTime(){
        return mDragView.getEndTime();
    }

    /// 设置最大时间
    public void setMaxTime(float time){
        mDragView.setMaxTime(time);
        makeConstraint();
    }

    public float getMaxTime(){
        return mDragView.getMaxTime();
    }

    /// 是否允许编辑
    public void setEditable(boolean ed){
        mDragView.setEditable(ed);
        this.invalidate();
    }

    public boolean getEditable(){
        return  mDragView.mEditable;
    }

    /// 获取左右拖拽块
    public ArrayList<RectF> getDragRects(){
        // Holds the DragView's own RectF objects from the last onDraw. They are null before the
        // first draw with a nonzero max time, and each draw replaces them with new objects.
        ArrayList<RectF> arr = new ArrayList<>();
        arr.add(mDragView.mLeftDragRect);
        arr.add(mDragView.mRightDragRect);
        return  arr;
    }

    /// 获取中间选择块
    public RectF getSelectCenterRect(){
        return mDragView.mSelectCenterRect;
    }

    /// 设置中间内容视图
    public void setCenterContentView(PeriodContentView contentView){
        // contentView must be non-null, since it is dereferenced below.
        if (mCenterContentView != null){
            removeView(mCenterContentView);
        }

        mCenterContentView = contentView;
        mCenterContentView.setId(generateViewId());
        addView(mCenterContentView);

        /// 保证拖动视图在最上层
        removeView(mDragView);
        addView(mDragView);
        makeConstraint();
    }

    /// 获取中间内容视图
    public PeriodContentView getCenterContentView(){return mCenterContentView;}


    /// 布局调整
    private void makeConstraint(){
        // A fresh set, not a clone, so only the connections made below are applied to this layout.
        ConstraintSet set = new ConstraintSet();
        set.connect(mDragView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mDragView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mDragView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mDragView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        if (mCenterContentView != null){
            // The left and right margins of mDdragWidth make x = 0 inside the content view equal x
            // = mDdragWidth in this layout; onDraw shifts its clip rectangle by that amount.
            set.connect(mCenterContentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mDdragWidth);
            set.connect(mCenterContentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(mCenterContentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, mDdragWidth);
            set.connect(mCenterContentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }

        set.applyTo(this);
    }


    /// 拖动辅助视图
    public class DragView extends View {

        /**
         * Content-view coordinates: x runs from 0 to the track width (view width minus two handle
         * widths).
         */
        public RoundRectPath mCenterContentViewClipPath;              /// 中间内容视图裁剪区域

        public RoundRectPath mRoundRectPath;                          /// 整体圆角矩形路径

        private Paint mPaint;                                         /// 画笔

        private boolean mEditable = true; /// 是否允许编辑

        private float mStartTime; /// 起始时间
        private float mMaxTime;                                        /// 最大时间




        private RectF mLeftDragRect;                                   /// 左侧拖动块
        private RectF mRightDragRect;                                  /// 右侧拖动块
        private RectF mSelectCenterRect;                               /// 选择块
        private float mEndTime; /// 结束时间



        /**
         * These values match what getDragIndex returns.
         */
        private final int NO_DRAG = -1;         /// 不拖动
        private final int LEFT_DRAG = 0;        /// 拖动左侧
        private final int RIGHT_DRAG = 1;       /// 拖动右侧
        private int mDragIndex = -1;            /// 当前拖拽条
        /**
         * Last corner mask chosen in onDraw.
         */
        private int mCurrentRectCorner;         /// 当前矩形边角

        private PointF mStartActionPoint;        /// 起始事件点
        /**
         * Point of the previous touch event; each move computes its delta from it.
         */
        private PointF mEndActionPoint;          /// 结束事件点

        public DragView(Context context) {
            super(context);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(ColorMagager.LKYellow);
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(1, this.getContext()));
        }

        /// 设置是否可编辑
        public void setEditable(boolean editable) {
            mEditable = editable;
            this.invalidate();
        }

        /// 设置开始时间
        public void setStartTime(float start) {
            mStartTime = start;
            this.invalidate();
        }

        /// 获取开始时间
        public float getStartTime() {
            return mStartTime;
        }

        /// 设置结束时间
        public void setEndTime(float end) {
            mEndTime = end;
            this.invalidate();
        }

        /// 获取结束时间
        public float getEndTime() {
            return mEndTime;
        }

        /// 设置最大时间
        public void setMaxTime(float max) {
            mMaxTime = max;
            this.invalidate();
        }

        /// 获取最大时间
        public float getMaxTime(){
            return mMaxTime;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn until a maximum time is set; this also keeps the divisions by
            // mMaxTime below from dividing by zero. An end time of 0 is a span dragged shut.
            if (mMaxTime == 0) return;
            int w = this.getWidth();
            int h = this.getHeight();


            // Integer division, so an 18px handle gives 6.
            int corner = mDdragWidth / 3;               /// 圆角大小
            float minTime = 0;
            // Without a positive track width, minTime stays 0.
            if (w - mDdragWidth * 2 > 0){
                // mDdragWidth is taken as a float so the division keeps the handle's fraction of
                // the track width (e.g. 18 / 300 = 0.06).
                minTime = (float) mDdragWidth / (w - mDdragWidth * 2);
                // Two thirds of the time that one handle width represents: 0.06 * 10 * 2 / 3 = 0.4
                // for a max time of 10.
                minTime = (minTime * mMaxTime * 2) / (float) 3.0;
            }

            /// 可编辑时，根据拖拽块位置决定圆角（5 = 左侧两角，10 = 右侧两角）
            int clips = 0;
            // Bit masks are combined with OR. With max 10, minTime 0.4, start 2 and end 8, both
            // tests pass and clips = 15; with start 0.3, only the end test passes and clips = 10.
            if (mEditable){
                if (mStartTime > minTime) clips |= 5;
                if (mEndTime < mMaxTime - minTime) clips |= 10;
            }else {
                // When not editable, the mask is -1 regardless of the times.
                clips = -1;
            }


            /// 整体矩形框
            int strokeWidth = (int) mPaint.getStrokeWidth();
            // Outer frame between the track ends, inset vertically by half the stroke width.
            int l = mDdragWidth ;
            int t = strokeWidth / 2;
            int r = w - mDdragWidth;
            int b = h - strokeWidth / 2;
            mRoundRectPath = new RoundRectPath(l, t,r, b, corner, clips );

            /// 中间视图裁剪区域
            l = 0;
            t = strokeWidth / 2;
            r = w - mDdragWidth * 2;
            b = h - strokeWidth / 2;
            mCenterContentViewClipPath = new RoundRectPath(l, t,r, b, corner, clips );


            if (mCurrentRectCorner != clips){
                mCurrentRectCorner = clips;
            }

            mPaint.setStyle(Paint.Style.STROKE);
            /// 左侧拖拽块
            float left = (mStartTime / mMaxTime) * (w - mDdragWidth * 2);
            float right = (mStartTime / mMaxTime) * (w - mDdragWidth * 2) + mDdragWidth;
            mLeftDragRect = new RectF(left,0,right,h);
            RoundRectPath path = new RoundRectPath((int)mLeftDragRect.left, (int)mLeftDragRect.top,
                    (int)mLeftDragRect.right, (int)mLeftDragRect.bottom,
                    corner,
                    5 );
            mPaint.setStyle(Paint.Style.FILL);

            /// 右侧拖拽块
            left = (mEndTime / mMaxTime) * (w - mDdragWidth * 2) + mDdragWidth;
            right = (mEndTime / mMaxTime) * (w - mDdragWidth * 2) + mDdragWidth * 2;
            mRightDragRect = new RectF(left,0,right,h);

            RoundRectPath rightPth = new RoundRectPath((int)mRightDragRect.left, (int)mRightDragRect.top,
                    (int)mRightDragRect.right, (int)mRightDragRect.bottom,
                    corner,
                    10 );

            mPaint.setStyle(Paint.Style.FILL);

            // Handles are painted filled, and only while editable. The center frame below is
            // stroked in every mode.
            if (mEditable) {
                canvas.drawPath(path, mPaint);
                canvas.drawPath(rightPth, mPaint);
            }

            /// 中间选择块
            left = mLeftDragRect.right;
            float top = mLeftDragRect.top;
            right = mRightDragRect.left;
            float bottom = mRightDragRect.bottom;
            mSelectCenterRect = new RectF(left,top,right,bottom);

            /// 中间选择块
            l = (int) mSelectCenterRect.left;
            t = (int) mSelectCenterRect.top;
            r = (int) mSelectCenterRect.right;
            b = (int) mSelectCenterRect.bottom;
            RoundRectPath centarRect = new RoundRectPath(l,t,r,b, 0,clips);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(centarRect,mPaint);

            /// 中间视图裁剪区域
            float cleft = (int) mSelectCenterRect.left - mDdragWidth;
            float ctop = (int) mSelectCenterRect.top;
            float cright = (int) mSelectCenterRect.right - mDdragWidth;
            float cbottom = (int) mSelectCenterRect.bottom;
            RectF contentRect =  new RectF(cleft,ctop,cright,cbottom);

            /// 中间选择块裁剪视图
            int cl = (int) contentRect.left;
            int cty = (int) contentRect.top;
            int cr = (int) contentRect.right;
            int cb = (int) contentRect.bottom;
            RoundRectPath contentRectPath = new RoundRectPath(cl,cty,cr,cb,0,clips);


            /// 设置中间内容视图裁剪区域
            if (mCenterContentView != null) {
                mCenterContentView.setClipRect(contentRect);
                mCenterContentView.setClipPath(contentRectPath);
            }
        }

        /// 获取当前拖动条位置
        private int getDragIndex(PointF point){
            /// 当前矩形范围
            int w = this.getWidth();
            int h = this.getHeight();
            float left = (mStartTime / mMaxTime) * (w - mDdragWidth * 2);
            float right = (mStartTime / mMaxTime) * (w - mDdragWidth * 2) + mDdragWidth;
            RectF leftRect = new RectF(left,0,right,h);

            left = (mEndTime / mMaxTime) * (w - mDdragWidth * 2) + mDdragWidth;
            right = (mEndTime / mMaxTime) * (w - mDdragWidth * 2) + mDdragWidth * 2;
            RectF rightRect = new RectF(left,0,right,h);


            if (leftRect.contains(point.x, point.y)) return 0;
            if (rightRect.contains(point.x, point.y)) return 1;

            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets touches pass through when editing is off.
            if (!mEditable) return false;

            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN: { /// 按下
                    PointF point = new PointF(event.getX(),event.getY());
                    mDragIndex = getDragIndex(point);
                    // A down that misses both handles returns false, so Android sends no further
                    // events of that gesture to this view.
                    if (mDragIndex == -1) return false;
                    mStartActionPoint = point;
                    mEndActionPoint = point;
                    break;
                }
                case MotionEvent.ACTION_MOVE:{ /// 移动
                    if (mDragIndex == -1) return false;
                    PointF point = new PointF(event.getX(),event.getY());
                    // The pixel delta since the previous event becomes a time delta: moving 30px
                    // on a 300px track with max 10 adds 1.0.
                    int w = this.getWidth() - mDdragWidth * 2;
                    float x = (point.x - mEndActionPoint.x) / w;
                    float time =  x * mMaxTime;
                    // The left handle is kept within 0 to mEndTime and the right handle within
                    // mStartTime to mMaxTime, so start never passes end.
                    if (mDragIndex == LEFT_DRAG) {
                        mStartTime += time;
                        if (mStartTime < 0) {
                            mStartTime = 0;
                        }else if (mStartTime > mEndTime){
                            mStartTime = mEndTime;
                        }
                    }else if (mDragIndex == RIGHT_DRAG){
                        mEndTime += time;
                        if (mEndTime < mStartTime){
                            mEndTime = mStartTime;
                        }else if (mEndTime > mMaxTime){
                            mEndTime = mMaxTime;
                        }
                    }
                    // Updating the reference point makes each move add only its own delta.
                    mEndActionPoint = new PointF(event.getX(), event.getY());
                    this.invalidate();

                    if (mListener != null){
                        mListener.timeChanged(mStartTime, mEndTime);
                    }

                    break;
                }
                // The final times are reported without further clamping; mDragIndex keeps its
                // value until the next ACTION_DOWN.
                case MotionEvent.ACTION_UP:{    /// 结束
                    this.invalidate();
                    if (mListener != null){
                        mListener.timeDidEndChanged(mStartTime, mEndTime);
                    }
                    break;
                }
            }


            return true;
        }
    }

}
