/*
 * Turns touches into a freehand mask drawn over an optional background bitmap. Each single-finger
 * stroke becomes a MaskPath appended to a list. In erase mode the stroke uses a transparent DST_IN
 * paint, which clears what lies beneath it. onTouchEvent builds the strokes and forwards events to
 * two optional listeners, and onDraw replays the bitmap, then every stroke in order, then an
 * optional white border. A gesture that turns multi-finger discards its stroke in progress.
 * getMaskImageBitmap renders the view offscreen with the border hidden and shrinks the result so
 * its longest side is at most 1024 px, and setMaskImageBitmap replaces the background and clears
 * all strokes.
 */
package com.torderix.demo.Foundation;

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
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class EditMaskGestureView extends View {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Enum
    public enum EditMaskModel {
        MaskModel,  // 涂抹模式
        EraseModel ,  // 擦除模式
    };
    ///////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract
    // 组件的触摸事件监听器(接口类型)
    public  interface FPTouchListener {
        // 手指按下
        void touchBegan(EditMaskGestureView listenerView, PointF point);

        // 手指移动
        void touchMoved(EditMaskGestureView listenerView, PointF point);

        // 手指抬起
        void touchEnded(EditMaskGestureView listenerView, PointF point);
    };

    // 外界监听到组件的onTouchEvent
    public interface MotionEventListener {
        /**
         * Receives every event before the view handles it; onTouchEvent ignores the returned
         * boolean, so the listener cannot stop stroke drawing.
         */
        boolean EditMaskGestureView_onTouchEvent(MotionEvent event);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Class
    public static class MaskPath {
        /**
         * Stroke geometry in view coordinates: a moveTo at the touch-down point, then a lineTo for
         * each later in-bounds point.
         */
        public Path mPath;
        /**
         * Makes onDraw use mErasePaint instead of mPaint; fixed from mModel when the stroke
         * starts.
         */
        public boolean mIsErase;
        /**
         * Copied from mLineRadius when the stroke starts and passed straight to setStrokeWidth in
         * onDraw, so later setLineRadius calls leave finished strokes unchanged.
         */
        public float mLineWidth;
        public int mColor;

        /**
         * Only the Path is allocated; the other fields stay at false and 0 until onTouchEvent
         * fills them.
         */
        public MaskPath() {
            super();
            mPath = new Path();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    //反走样画笔
    public Paint mPaint = null;
    /**
     * Set up in initPaint to clear pixels rather than add colour; its width is reset for each
     * erase stroke in onDraw.
     */
    public Paint mErasePaint = null;

    /**
     * Strokes in the order they were drawn; onDraw replays them in this order, so an erase stroke
     * only clears paint laid down before it.
     */
    public ArrayList<MaskPath> mMaskPaths;
    /**
     * The stroke of the current gesture, which is also in mMaskPaths; kept so a gesture that turns
     * multi-finger can pull it back out.
     */
    public MaskPath mLastMaskPath; // 最新的路径
    /**
     * Stroke width in pixels for new strokes; 100 by default.
     */
    public float mLineRadius; // 涂抹笔刷的半径
    /**
     * Stays null until setModel is called; a null model creates paint strokes, since mIsErase then
     * keeps its default false.
     */
    public EditMaskModel mModel; // 涂抹 或 擦除
    /**
     * Read at draw time for every paint stroke, so changing it recolours strokes already drawn.
     */
    public int mMaskColor;
    public boolean mShowBorder;

    // 传入的图片 (可能是图片 或 空)
    public Bitmap mMaskImageBitmap;

    public FPTouchListener mTouchListener; // 监听器
    public MotionEventListener mMotionEventListener;
    /**
     * Set once any event of the gesture shows more than one pointer, and cleared only by the next
     * ACTION_DOWN, so the rest of that gesture draws nothing.
     */
    public boolean mMultipleFingers; // 是否是多指触摸

    // 私有方法
    private void initPaint() {

        // Default mask colour; mPaint gets its colour per stroke in onDraw, not here.
        mMaskColor = Color.rgb(255, 100, 100);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mErasePaint = new Paint();
        mErasePaint.setDither(true);
        mErasePaint.setAntiAlias(true);
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);

        mErasePaint.setColor(Color.TRANSPARENT);
        // DST_IN keeps the destination scaled by the source alpha. The source here is fully
        // transparent, so every pixel under an erase stroke becomes transparent, the background
        // bitmap included.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Bounds test in view coordinates with inclusive edges: in a 300x200 view, (300, 200) is
     * inside and (-1, 50) is not.
     */
    private boolean thisContainPointF(PointF point) {
        boolean result = true;
        if (point.x < 0) {
            result = false;
        }

        if (point.y < 0) {
            result = false;
        }

        if (point.x > getWidth()) {
            result = false;
        }

        if (point.y > getHeight()) {
            result = false;
        }

        return result;
    }

    public EditMaskGestureView(Context context) {
        super(context);
        this.initPaint();
        this.mMaskPaths = new ArrayList<MaskPath>();
        this.mLastMaskPath = null;
        this.mTouchListener = null;
        this.mLineRadius = 100;
        this.mShowBorder = false;

        this.mMotionEventListener = null;

        // Draws everything at 80% opacity so content behind the view shows through the mask.
        this.setAlpha(0.8f);
    }

    public void setMotionEventListener(MotionEventListener listener) {
        this.mMotionEventListener = listener;
    }

    public float getLineRadius() {
        return this.mLineRadius;
    }

    public int getMaskColor() {
        return this.mMaskColor;
    }

    /**
     * Returns null only when there is no background bitmap and no stroke. A view with zero width
     * or height returns the stored bitmap as is. Otherwise the view is rendered through draw()
     * into a new ARGB_8888 bitmap of view size, which is scaled down if its longest side exceeds
     * 1024.
     */
    public Bitmap getMaskImageBitmap() {
        if (this.mMaskImageBitmap == null) {
            if (this.mMaskPaths == null || this.mMaskPaths.size() == 0) {
                return null;
            }
        }

        if (this.getWidth() == 0 || this.getHeight() == 0) {
            return this.mMaskImageBitmap;
        }

        // The border is switched off during capture so the white frame stays out of the returned
        // mask, and it is restored before returning.
        boolean showBorder = this.mShowBorder;
        this.setShowBorder(false);
        Bitmap maskImage = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskImage);
        this.draw(canvas);

        int width, height;
        height = this.getHeight();
        width = this.getWidth();
        // 最长边不超过1024
        int longestLen = 1024;
        // Wide case: for a 2000x1500 view, height becomes 1024 * 1500 / 2000 = 768, giving a
        // 1024x768 mask.
        if (width >= height && width > longestLen) {
            height = (int)(longestLen * (1.0 / ((float)this.getWidth() / this.getHeight())));
            width = longestLen;
            // The filter flag is false, so scaling picks nearest pixels and does not blend
            // neighbouring mask values.
            maskImage = Bitmap.createScaledBitmap(maskImage, width, height, false);
        } else if (height >= width && height > longestLen) {
            width = (int)(longestLen * ((float)this.getWidth() / this.getHeight()));
            height = longestLen;
            maskImage = Bitmap.createScaledBitmap(maskImage, width, height, false);
        }

        this.setShowBorder(showBorder);
        return maskImage;
    }

    public EditMaskModel getModel() {
        return this.mModel;
    }

    /**
     * Draws three layers: the background bitmap, then each stroke in list order, then the optional
     * border. The two paints are shared by all strokes, so width and colour are set again for each
     * one.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mMaskImageBitmap != null) {

            Rect src = new Rect(0, 0, mMaskImageBitmap.getWidth(), mMaskImageBitmap.getHeight());
            // The bitmap is stretched to the full view size whatever its own aspect ratio.
            Rect des = new Rect(0, 0, getWidth(), getHeight());

            canvas.drawBitmap(mMaskImageBitmap, src, des, this.mPaint);
        }

        if (this.mMaskPaths != null && this.mMaskPaths.size() > 0) {
            for (int i = 0; i < this.mMaskPaths.size(); i++) {
                MaskPath maskPath = this.mMaskPaths.get(i);
                Path path;
                Paint paint;

                if (maskPath.mIsErase) {
                    this.mErasePaint.setStrokeWidth(maskPath.mLineWidth);
                    path = maskPath.mPath;
                    paint = this.mErasePaint;
                } else {
                    this.mPaint.setStrokeWidth(maskPath.mLineWidth);
                    this.mPaint.setColor(this.mMaskColor);
                    path = maskPath.mPath;
                    paint = this.mPaint;
                }
                canvas.drawPath(path, paint);
            }
        }

        // 绘制矩形边框
        if (this.mShowBorder) {
            // A new paint is built on each draw. The 1 dp white frame is inset by its own width so
            // the whole line stays inside the view.
            Paint rectPaint = new Paint();
            rectPaint.setAntiAlias(true);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setStrokeJoin(Paint.Join.ROUND);
            rectPaint.setStrokeCap(Paint.Cap.ROUND);
            float solidWidth = ConstraintTool.dpToPx(1, this.getContext());
            rectPaint.setStrokeWidth(solidWidth);
            rectPaint.setColor(Color.WHITE);

            int width = this.getWidth();
            int height = this.getHeight();

            solidWidth = rectPaint.getStrokeWidth();

            RectF rect = new RectF(solidWidth, solidWidth, width - solidWidth, height - solidWidth);
            canvas.drawRect(rect, rectPaint);
        }

    }

    /**
     * Handles each event in two passes. The first catches multi-finger input, drops the stroke in
     * progress, reports touchEnded and returns early. The second, for single-finger input, starts,
     * extends or finishes mLastMaskPath and redraws. Points outside the view are not added to the
     * path, but the touch listener still hears about them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 外界监听view
        if (this.mMotionEventListener != null) {
            this.mMotionEventListener.EditMaskGestureView_onTouchEvent(event);
        }

        // 当前的坐标(以view的坐标系)
        PointF point = new PointF(event.getX(), event.getY());

        // getAction() is compared unmasked, so secondary-pointer down and up events match no
        // branch here or in the switch and only trigger a redraw.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.mMultipleFingers = false;
            if (event.getPointerCount() > 1) {
                this.mMultipleFingers = true;
                if (this.mLastMaskPath != null) {
                    try {
                        // Removal is by identity, so only this gesture's stroke leaves the list.
                        this.mMaskPaths.remove(this.mLastMaskPath);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.mLastMaskPath = null;
                }

                if (this.mTouchListener != null) {
                    mTouchListener.touchEnded(this, point);
                }

                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 1) {
                // The flag stays set for the rest of the gesture, so every later MOVE lands in the
                // branch below and touchEnded may be reported many times before the finger lifts.
                this.mMultipleFingers = true;
            }

            // 刚开始是多指，然后又变成单指
            if (this.mMultipleFingers) {
                if (this.mLastMaskPath != null) {
                    try {
                        this.mMaskPaths.remove(this.mLastMaskPath);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.mLastMaskPath = null;
                }
                if (this.mTouchListener != null) {
                    mTouchListener.touchEnded(this, point);
                }
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getPointerCount() > 1) {
                this.mMultipleFingers = true;
            }

            // 结束时多指
            if (this.mMultipleFingers) {
                if (this.mLastMaskPath != null) {
                    try {
                        this.mMaskPaths.remove(this.mLastMaskPath);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.mLastMaskPath = null;
                }
                if (this.mTouchListener != null) {
                    mTouchListener.touchEnded(this, point);
                }
                return true;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A stroke starts only when the touch begins inside the view; it takes its erase
                // flag and width from the settings in force at this moment.
                if (this.thisContainPointF(point)) {
                    this.mLastMaskPath = new MaskPath();
                    this.mLastMaskPath.mPath.moveTo(point.x, point.y);
                    if (this.mModel == EditMaskModel.MaskModel) {
                        this.mLastMaskPath.mIsErase = false;
                    }
                    else if (this.mModel == EditMaskModel.EraseModel) {
                        this.mLastMaskPath.mIsErase = true;
                    }
                    mLastMaskPath.mLineWidth = this.mLineRadius;
                    mLastMaskPath.mColor = Color.argb(255, 255, 100, 100);
                    // The list is null only if a caller set the public field to null; it is
                    // recreated here so the stroke can still be added.
                    if (this.mMaskPaths == null) {
                        this.mMaskPaths = new ArrayList<MaskPath>();
                    }
                    this.mMaskPaths.add(this.mLastMaskPath);
                }
                if (this.mTouchListener != null) {
                    // touchBegan fires even when the touch starts outside and no stroke was
                    // created.
                    mTouchListener.touchBegan(this, point);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (this.thisContainPointF(point)) {
                    if (this.mLastMaskPath != null) {
                        // The lifting point becomes the stroke's last segment; mLastMaskPath is
                        // not cleared, so it stays the latest stroke until the next touch-down.
                        this.mLastMaskPath.mPath.lineTo(point.x, point.y);
                    }
                }
                if (this.mTouchListener != null) {
                    mTouchListener.touchEnded(this, point);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.thisContainPointF(point)) {
                    if (this.mLastMaskPath != null) {
                        this.mLastMaskPath.mPath.lineTo(point.x, point.y);
                    }
                }
                if (this.mTouchListener != null) {
                    mTouchListener.touchMoved(this, point);
                }
                break;
            }
        }
        // Every single-finger event triggers a redraw, and onDraw replays the whole stroke list
        // each time.
        this.invalidate();
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /**
     * Affects only strokes started afterwards and does not redraw.
     */
    public void setLineRadius(float value) {
        this.mLineRadius = value;
    }

    public void setMaskColor(int color) {
        this.mMaskColor = color;
        this.invalidate();
    }

    /**
     * Replaces the background, which may be null, and discards all strokes; System.gc only asks
     * the runtime to collect the old ones.
     */
    public void setMaskImageBitmap(Bitmap image) {
        this.mMaskImageBitmap = image;
        this.mMaskPaths = new ArrayList<MaskPath>();
        this.mLastMaskPath = null;
        System.gc();
        this.invalidate();
    }

    /**
     * Takes effect at the next touch-down; a stroke already under way keeps its mode.
     */
    public void setModel(EditMaskModel model) {
        this.mModel = model;
    }

    public void setShowBorder(boolean value) {
        this.mShowBorder = value;
        this.invalidate();
    }

}
