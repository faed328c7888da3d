/*
 * Draws an editable mask over whatever lies beneath it and records it from touch. onDraw stretches
 * an optional mask bitmap over the view, then replays the stored strokes in order: mask strokes in
 * the current mask color, and erase strokes that clear what was drawn before them. onTouchEvent
 * forwards each event to the optional motion listener and discards the stroke in progress once a
 * second finger is seen. Otherwise it starts a stroke on a press inside the view, extends it on
 * move and release, and reports each step to the FPTouchListener. setMaskImageBitmap replaces all
 * strokes with a bitmap.
 */
package com.torderix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FPEditMaskGestureView extends View {

    private Paint mPaint = null;
    private Paint mErasePaint = null;
    /**
     * Strokes are kept in drawing order, which matters because an erase stroke only clears strokes
     * drawn before it.
     */
    private ArrayList<FPMaskPath> mMaskPaths = new ArrayList<FPMaskPath>();
    /**
     * The stroke being drawn is also held in mMaskPaths, so removing it from the list cancels it.
     */
    private FPMaskPath mLastMaskPath = null;
    private int mMaskColor;
    /**
     * Used as the full stroke width in pixels of new strokes; changing it leaves earlier strokes
     * as they are.
     */
    private float mLineRadius = 100;
    private FPTordeRixView.EditMaskModel mModel;
    private Bitmap mMaskImageBitmap;

    private FPTordeRixView.EditMaskAndAnimationMotionEventListener mEditMaskAndAnimationMotionEventListener = null;

    public void setLineRadius(float lineRadius)
    {
        mLineRadius = lineRadius;
    }

    public float getLineRadius()
    {
        return mLineRadius;
    }

    /**
     * Once set during a gesture it stays set until the next ACTION_DOWN, so the stroke does not
     * resume when the fingers drop back to one.
     */
    private boolean mMultipleFingers;

    public FPEditMaskGestureView(Context context) {
        super(context);
        initPaint();
        mTouchListener = null;
        // Draws the whole view at 80% opacity so the picture underneath shows through the mask.
        this.setAlpha(0.8f);
    }

    private void initPaint() {
        mMaskColor = Color.rgb(255, 100, 100);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);//空心
        mPaint.setStrokeJoin(Paint.Join.ROUND); //笔尖为圆形
        mPaint.setStrokeCap(Paint.Cap.ROUND);   //画笔为圆形


        mErasePaint = new Paint();
        mErasePaint.setDither(true);//设置画笔抖动
        mErasePaint.setAntiAlias(true);//设置画笔的锯齿效果
        mErasePaint.setStyle(Paint.Style.STROKE);//设置画笔的风格
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);//设置画笔结合处为圆角
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔刷类型
        mErasePaint.setColor(Color.TRANSPARENT);
        // With DST_IN and a fully transparent color, the pixels under the stroke are multiplied by
        // alpha 0, so the stroke clears them instead of painting.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));//设置橡皮擦模式

    }

    public void setMaskColor(int maskColor)
    {
        mMaskColor = maskColor;
        invalidate();
    }

    public int getMaskColor()
    {
        return mMaskColor;
    }

    public void setMaskImageBitmap(Bitmap bitmap)
    {
        mMaskImageBitmap = bitmap;
        // A new bitmap replaces the strokes rather than adding to them; a bitmap taken from
        // getMaskImageBitmap already contains them, so they are not drawn twice.
        mMaskPaths = new ArrayList<FPMaskPath>();
        mLastMaskPath = null;
        System.gc();
        invalidate();
    }

    public Bitmap getMaskImageBitmap()
    {
        if (mMaskImageBitmap == null && (mMaskPaths == null || mMaskPaths.size() == 0)) {
            return null;
        }
        else if (getWidth() == 0 || getHeight() == 0) {
            return mMaskImageBitmap;
        }
        // Renders the mask bitmap and the strokes at the view's own size, not at the stored
        // bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public void setModel(FPTordeRixView.EditMaskModel model)
    {
        mModel = model;
    }

    public FPTordeRixView.EditMaskModel getModel()
    {
        return mModel;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect srcRect, dstRect;

        if (mMaskImageBitmap != null) {
            // The whole bitmap is stretched to the view, so a 512 by 512 mask on a 1024 by 768
            // view is scaled 2 times across and 1.5 times down.
            srcRect = new Rect(0, 0, mMaskImageBitmap.getWidth(), mMaskImageBitmap.getHeight());
            dstRect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mMaskImageBitmap, srcRect, dstRect, mPaint);
        }

        if (mMaskPaths != null && mMaskPaths.size() > 0) {
            for (int i = 0; i < mMaskPaths.size(); i++) {
                FPMaskPath keyPath = mMaskPaths.get(i);
                if (keyPath.mIsErase) {
                    mErasePaint.setStrokeWidth(keyPath.mLineWidth);
                    canvas.drawPath(keyPath.mPath, mErasePaint);
                }
                else {
                    // Every mask stroke uses the current mMaskColor, so setMaskColor recolors old
                    // strokes too on the next draw.
                    mPaint.setStrokeWidth(keyPath.mLineWidth);
                    mPaint.setColor(mMaskColor);
                    canvas.drawPath(keyPath.mPath, mPaint);
                }
            }
        }
    }

    public void setEditMaskAndAnimationMotionEventListener(FPTordeRixView.EditMaskAndAnimationMotionEventListener listener) {
        mEditMaskAndAnimationMotionEventListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isResponse = true;

        // The listener sees every event before any filtering, including multi-finger ones that
        // draw nothing.
        if (mEditMaskAndAnimationMotionEventListener != null) {
            mEditMaskAndAnimationMotionEventListener.tordeRixView_onTouchEvent(event);
        }

        PointF curPoint = new PointF(event.getX(), event.getY());

        // 多指操作时放弃当前正在绘制的路径
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMultipleFingers = false;
                if (event.getPointerCount() > 1) {
                    mMultipleFingers = true;
                    if (mLastMaskPath != null) {
                        try {
                            mMaskPaths.remove(mLastMaskPath);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLastMaskPath = null;
                    }
                    if (mTouchListener != null) {
                        mTouchListener.touchEnded(this, curPoint);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() > 1) {
                    mMultipleFingers = true;
                }
                if (mMultipleFingers) {
                    if (mLastMaskPath != null) {
                        try {
                            mMaskPaths.remove(mLastMaskPath);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLastMaskPath = null;
                    }
                    if (mTouchListener != null) {
                        mTouchListener.touchEnded(this, curPoint);
                    }
                    return true;
                }
                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the view's bounds starts no stroke but is still reported to the
                // touch listener.
                if (thisContainPointF(curPoint))
                {
                    mLastMaskPath = new FPMaskPath();
                    mLastMaskPath.mPath.moveTo(curPoint.x, curPoint.y);
                    // When the model is neither value, including null, the stroke keeps the
                    // default false and draws as a mask.
                    if (mModel == FPTordeRixView.EditMaskModel.MaskModel) {
                        mLastMaskPath.mIsErase = false;
                    }
                    else if (mModel == FPTordeRixView.EditMaskModel.EraseModel) {
                        mLastMaskPath.mIsErase = true;
                    }
                    mLastMaskPath.mLineWidth = mLineRadius;
                    mLastMaskPath.mColor = 0xFFFF6464;

                    if (mMaskPaths == null) {
                        mMaskPaths = new ArrayList<FPMaskPath>();
                    }
                    mMaskPaths.add(mLastMaskPath);
                }
                if (mTouchListener != null)
                    mTouchListener.touchBegan(this, curPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points outside the bounds are skipped, so when the finger comes back the stroke
                // joins the last inside point with a straight line.
                if (thisContainPointF(curPoint))
                {
                    if (mLastMaskPath != null)
                        mLastMaskPath.mPath.lineTo(curPoint.x, curPoint.y);
                }
                if (mTouchListener != null)
                    mTouchListener.touchMoved(this, curPoint);
                break;
            case MotionEvent.ACTION_UP:
                if (thisContainPointF(curPoint))
                {
                    if (mLastMaskPath != null)
                        mLastMaskPath.mPath.lineTo(curPoint.x, curPoint.y);
                }
                if (mTouchListener != null)
                    mTouchListener.touchEnded(this, curPoint);
                break;
        }
        invalidate();

        // Always true, so this view keeps receiving the rest of each gesture.
        return isResponse;
    }

    /**
     * Bounds are inclusive: on a 500 px wide view, x = 500 counts as inside and 500.5 as outside.
     */
    private boolean thisContainPointF(PointF point) {
        boolean isContainPointF = true;

        if (point.x < 0) {
            isContainPointF = false;
        }
        else if (point.y < 0) {
            isContainPointF = false;
        }
        else if (point.x > this.getWidth()) {
            isContainPointF = false;
        }
        else if (point.y > this.getHeight()) {
            isContainPointF = false;
        }

        return isContainPointF;
    }

    /**
     * One recorded stroke: its path, its width and whether it erases.
     */
    private static class FPMaskPath{
        public Path mPath;
        public float mLineWidth;
        public int mColor;
        public boolean mIsErase;

        public FPMaskPath()
        {
            mPath = new Path();
        }
    }

    /**
     * Public and null after construction; callers assign it directly to receive touch callbacks.
     */
    public FPTouchListener mTouchListener;

    public interface FPTouchListener{
        public void touchBegan(FPEditMaskGestureView view, PointF viewTouchPoint);
        public void touchMoved(FPEditMaskGestureView view, PointF viewTouchPoint);
        public void touchEnded(FPEditMaskGestureView view, PointF viewTouchPoint);
    }
}
