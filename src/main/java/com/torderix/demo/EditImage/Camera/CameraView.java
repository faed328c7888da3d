/*
 * Lets the user draw a split line over the view, storing its points in normalised GL coordinates
 * from -1 to 1 with y pointing up. In straight mode a drag keeps only the press and release
 * points, showing a live preview segment in between; in curve mode every move event adds a point.
 * On release the listener is notified, and getSplitLine then sorts the points by x and stretches
 * the line to both view edges. With the None mode, touches go to the base View.
 */
package com.torderix.demo.EditImage.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;
import java.util.Comparator;

public class CameraView extends View {

    public interface DrawSplitLineOnCompleteInterface{
        void drawSplitLineOnComplete();
    }
    /**
     * Called once per finished stroke, on ACTION_UP.
     */
    protected DrawSplitLineOnCompleteInterface mListener = null;

    public enum DrawLineModel {
        DrawLineModel_None,
        DrawLineModel_Straight,
        DrawLineModel_Curve,
    }
    /**
     * Starts as None, so no drawing happens until a mode is set.
     */
    protected DrawLineModel mDrawLineModel = DrawLineModel.DrawLineModel_None;
    public EditImageActivity mEditImageActivity;
    /**
     * Points are stored in GL space, not pixels, so the same line still matches after a resize.
     */
    protected ArrayList<PointF> mSplitLine = new ArrayList<>();
    private PointF mStartPoint = null;
    /**
     * Held in view pixels, unlike mSplitLine; set only in straight mode during a drag, as the
     * loose end of the preview segment.
     */
    private PointF mEndPoint = null;
    protected Paint mPaint;
    protected int mDragRadius;

    public CameraView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ColorMagager.GREEN);

        mDragRadius = ConstraintTool.dpToPx(8,getContext());
    }

    public void setDrawSplitLineOnCompleteListener(DrawSplitLineOnCompleteInterface l){
        mListener = l;
    }

    /**
     * Sorts in place by ascending x and may add end points, so the list returned is the stored
     * one, changed. Example: points (-0.5, 0.2) and (0.3, -0.1) become (-1, 0.2), (-0.5, 0.2),
     * (0.3, -0.1), (1, -0.1), so the line spans the full width. An empty list is returned
     * unchanged.
     */
    public ArrayList<PointF> getSplitLine(){
        mSplitLine.sort(new Comparator<PointF>() {
            @Override
            public int compare(PointF first, PointF second) {
                if(first.x>second.x)
                {
                    return 1;
                }
                else if (first.x == second.x)
                {
                    return 0;
                }
                else
                {
                    return -1;
                }
            }
        });
        if(mSplitLine.size()>0){
            PointF first = mSplitLine.get(0);
            if(first.x > -1){
                mSplitLine.add(0,new PointF(-1,first.y));
            }
            PointF last = mSplitLine.get(mSplitLine.size()-1);
            if(last.x < 1){
                mSplitLine.add(new PointF(1,last.y));
            }
        }
        return  mSplitLine;
    }

    /**
     * Keeps the caller's list itself, so later touches that clear or add points, and
     * getSplitLine's sorting, change that same list.
     */
    public void setSplitLine(ArrayList<PointF> splitLine ){
        mSplitLine = splitLine;
        invalidate();
    }

    public void setDrawSplitLineModel(DrawLineModel drawLineModel){
        mDrawLineModel = drawLineModel;
    }

    /**
     * Pixels to GL: x from 0..width goes to -1..1, and y is flipped. For a 200x100 view, (50, 25)
     * becomes (-0.5, 0.5).
     */
    protected PointF glPointFromPoint(PointF point){
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float x = (float)point.x/viewWidth*2 + -1.0f;
        float y = 1 - (float) point.y / viewHeight * 2;
        return new PointF(x,y);
    }

    /**
     * Reverses glPointFromPoint: in the same 200x100 view, (-0.5, 0.5) maps back to (50, 25).
     */
    protected PointF pointFromGLPoint(PointF point){
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float x = (point.x - -1.0f) / 2 * viewWidth;
        float y = getHeight() - (point.y - -1.0f) / 2 * viewHeight;

        return new PointF(x,y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mDrawLineModel) {
            case DrawLineModel_None: {
                return super.onTouchEvent(event);
            }
            case DrawLineModel_Straight:
            case DrawLineModel_Curve: {
                int action = event.getAction();   //获取下触摸事件（int值）
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new press always starts a new line; the earlier points are cleared,
                        // not kept.
                        mStartPoint = new PointF(event.getX(0), event.getY(0));
                        if (mSplitLine == null) {
                            mSplitLine = new ArrayList<>();
                        }
                        mSplitLine.clear();
                        mSplitLine.add(glPointFromPoint(mStartPoint));
                        Log.v("FP", "mSplitLine.add down");
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if(mStartPoint == null){
                            // A move with no recorded press is refused, for example after other
                            // actions have reset the state.
                            return false;
                        }
                        mEndPoint = new PointF(event.getX(0), event.getY(0));
                        // In curve mode each move becomes a point and no preview end is kept; in
                        // straight mode only mEndPoint moves, and onDraw draws a line to it.
                        if(mDrawLineModel == DrawLineModel.DrawLineModel_Curve){
                            mSplitLine.add(glPointFromPoint(mEndPoint));
                            mEndPoint = null;
                        }
                        invalidate();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        if(mStartPoint == null){
                            return false;
                        }
                        mEndPoint = new PointF(event.getX(0), event.getY(0));
                        mSplitLine.add(glPointFromPoint(mEndPoint));
                        Log.v("FP", "mSplitLine.add up");
                        // The release point becomes mStartPoint, so it stays non-null after a
                        // finished stroke.
                        mStartPoint = mEndPoint;
                        mEndPoint = null;

                        if(mListener != null){
                            mListener.drawSplitLineOnComplete();
                        }

                        invalidate();
                        return true;
                    }
                }
                // Reached for any action other than DOWN, MOVE or UP, such as cancel or, since
                // getAction is not masked, multi-touch pointer actions; it drops the drag state
                // and returns false.
                mStartPoint = null;
                mEndPoint = null;
                mStartPoint = null;
                mEndPoint = null;
            }
                break;
            default:
                break;
        }
        return false;//如果返回false，则成发生一次事件之后，不会再调用onTouchEvent了
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // GL conversion depends on the view size, so nothing is drawn before layout gives the view
        // a size.
        if(getWidth() == 0|| getHeight() == 0){
            return;
        }

        if(mSplitLine == null || mSplitLine.size() == 0){
            return;
        }
        Path path = new Path();
        for (int index = 0; index < mSplitLine.size(); ++index){
            PointF point = pointFromGLPoint(mSplitLine.get(index));
            if(index == 0){
                path.moveTo(point.x,point.y);
            }
            else{
                path.lineTo(point.x,point.y);
            }
        }
        // mEndPoint is already in pixels, so it is appended directly without pointFromGLPoint.
        if(mEndPoint != null &&mSplitLine.size()>0){
            PointF endPoint = mEndPoint;
            path.lineTo(endPoint.x,endPoint.y);
        }

        // The stroke width is 4dp converted to pixels, so it looks the same on any screen density.
        mPaint.setStrokeWidth(ConstraintTool.dpToPx(4,getContext()));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path,mPaint);
    }
}
