/*
 * Shows an editable grid of points in OpenGL-style coordinates, where -1..1 on each axis maps onto
 * the view inset by margins, and draws its grid lines and square handles. setXYValues loads the
 * column x values and row y values and rebuilds a per-point selection list in row-major order, and
 * onDraw renders from those same lists. The touch helpers find the nearest grid point on screen,
 * toggle a point's selection on a quick tap and clear every selection on a double tap.
 * onTouchEvent consumes every event without handling it.
 */
package com.torderix.demo.EditImage.Wave;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Warp.WarpView;

import java.util.ArrayList;

public class WaveView extends View {

    private EditImageActivity mEditImageActivity = null;
    /**
     * Column positions in GL space, with -1 at the left edge and 1 at the right, and row positions
     * in the next list, with 1 at the top and -1 at the bottom.
     */
    private ArrayList<Float> mX_values = new ArrayList<Float>();
    private ArrayList<Float> mY_values = new ArrayList<Float>();
    public static float mLeftRightMargins = 0;
    public static float mBottomTopMargins = 0;
    /**
     * One flag per grid point in row-major order, so it holds rows times columns entries and point
     * (column i, row j) sits at j * columns + i.
     */
    public ArrayList<Boolean> mDrag_warpPointArraySelectedList = new ArrayList<Boolean>();
    /**
     * Handle size in pixels; onDraw draws each handle as a square of half side mDragR*3/4, so 6dp
     * gives a 9dp square.
     */
    public float mDragR = 0;
    /**
     * -1 means no point is under the touch; the two line indices below use the same convention.
     */
    private int mCurrentPointDragIndex = -1;
    private int mCurrentXLineDragIndex = -1;
    private int mCurrentYLineDragIndex = -1;
    /**
     * Where the touch began; testTouchSelected compares it with mEndPoint0 to tell a tap from a
     * drag.
     */
    private PointF mStartPoint0_noreset_onmove = null;
    private PointF mStartPoint0 = null;
    private PointF mEndPoint0 = null;
    private long mStartTouchTime = 0;
    private long mLastTouchEndTime = 0;


    public WaveView(EditImageActivity editImageActivity) {
        super(editImageActivity);

        mEditImageActivity = editImageActivity;

        mLeftRightMargins  = ConstraintTool.dpToPx(30, mEditImageActivity);
        mBottomTopMargins  = ConstraintTool.dpToPx(10, mEditImageActivity);
        mDragR  = ConstraintTool.dpToPx(6, mEditImageActivity);
    }

    /**
     * Copies both lists so later changes by the caller don't reach the grid, then marks only
     * interior points as selected. For a 3x3 grid only index 4, the centre, starts true; a grid
     * with two or fewer rows or columns has no interior point, so nothing starts selected.
     */
    public void setXYValues(ArrayList<Float> x_values, ArrayList<Float> y_values) {
        mX_values.clear();
        for (int i=0; i<x_values.size(); i++) {
            float v = x_values.get(i);
            mX_values.add(v);
        }

        mY_values.clear();
        for (int i=0; i<y_values.size(); i++) {
            float v = y_values.get(i);
            mY_values.add(v);
        }

        mDrag_warpPointArraySelectedList.clear();
        for (int i=0; i<mY_values.size(); i++) {
            for (int j=0; j<mX_values.size(); j++) {
                if (i==0 || i==mY_values.size()-1 || j==0 || j==mX_values.size()-1) {
                    mDrag_warpPointArraySelectedList.add(false);
                }
                else {
                    mDrag_warpPointArraySelectedList.add(true);
                }
            }
        }

        this.invalidate();
    }

    /**
     * Returns a new list so callers can't change the grid in place; getY_values does the same for
     * rows.
     */
    public ArrayList<Float> getX_values() {
        ArrayList<Float> x_values = new ArrayList<Float>();
        for (int i=0; i<mX_values.size(); i++) {
            float v = mX_values.get(i);
            x_values.add(v);
        }

        return x_values;
    }

    public ArrayList<Float> getY_values() {
        ArrayList<Float> y_values = new ArrayList<Float>();
        for (int i=0; i<mY_values.size(); i++) {
            float v = mY_values.get(i);
            y_values.add(v);
        }

        return y_values;
    }

    public void resetData() {
        this.mStartPoint0 = null;
        this.mStartPoint0_noreset_onmove = null;
        this.mEndPoint0 = null;
    }

    /**
     * Precondition: mEndPoint0 must be set whenever the start point is, or the distance line
     * throws. A tap is a move under 10 px, since the squared distance must be below 100, that
     * lasts under 100 ms. The flat index is split back into a column and a row, so with 4 columns
     * index 6 gives column 2 and row 1. Border points are never toggled. Apart from the tap test,
     * any touch that ends within 200 ms of the previous end clears every selection.
     */
    private void testTouchSelected() {
        if (this.mStartPoint0_noreset_onmove == null) {
            return;
        }

        float distanceSquare = Math.abs((mEndPoint0.x-this.mStartPoint0_noreset_onmove.x)*(mEndPoint0.x-this.mStartPoint0_noreset_onmove.x) + (mEndPoint0.y-this.mStartPoint0_noreset_onmove.y)*(mEndPoint0.y-this.mStartPoint0_noreset_onmove.y));

        float millisecondDuration = (float)(System.currentTimeMillis()-mStartTouchTime);

        if (distanceSquare <100 && millisecondDuration<100) {
            if (mDrag_warpPointArraySelectedList != null) {
                if (mCurrentPointDragIndex >= 0 && mCurrentPointDragIndex < mDrag_warpPointArraySelectedList.size()) {
                    int i = mCurrentPointDragIndex % mX_values.size();
                    int j = mCurrentPointDragIndex / mX_values.size();

                    if (i==0 || i==mX_values.size()-1 || j==0 || j==mY_values.size()-1) {
                        //except such points
                    }
                    else {
                        boolean selected = mDrag_warpPointArraySelectedList.get(mCurrentPointDragIndex);
                        mDrag_warpPointArraySelectedList.set(mCurrentPointDragIndex, !selected);
                    }
                }
            }
        }

        //双击时全部取消
        long doubleTouchMillisecondDuration = System.currentTimeMillis()-mLastTouchEndTime;
        if (doubleTouchMillisecondDuration<200) {
            if (mDrag_warpPointArraySelectedList != null) {
                for (int i=0; i<mDrag_warpPointArraySelectedList.size(); i++) {
                    mDrag_warpPointArraySelectedList.set(i, false);
                }
            }
        }

        mLastTouchEndTime = System.currentTimeMillis();

    }

    public int getNumberOfWarpRows() {
        return mY_values.size();
    }

    public int getNumberOfWarpColumns() {
        return mX_values.size();
    }

    private boolean existSelectedPoint() {
        return numberOfSelectedPoint()>0;
    }

    private int numberOfSelectedPoint() {
        int number = 0;
        for (int i=0; i<mDrag_warpPointArraySelectedList.size(); i++) {
            boolean v = mDrag_warpPointArraySelectedList.get(i);
            if (v) {
                number++;
            }
        }

        return number;
    }

    public void resetSelected() {
        for (int i=0; i<mDrag_warpPointArraySelectedList.size(); i++) {
            this.mDrag_warpPointArraySelectedList.set(i, false);
        }
        this.invalidate();
    }

    /**
     * Measures the touch to each point after conversion to screen pixels. The first pair is always
     * taken, and after that a point replaces the current best only when strictly closer. A match
     * counts only within 20dp, and otherwise all three indices go to -1. With empty lists the
     * starting distance of 10^7 remains, so the result is always -1.
     */
    private void calculationDragLineIndexWithTouchPoint(PointF touchPoint) {
        float distance = (float)Math.pow(10, 6)*10;
        int find_x = -1;
        int find_y = -1;
        for (int i=0; i<mX_values.size(); i++) {
            float xx = mX_values.get(i);
            for (int j=0; j<mY_values.size(); j++) {
                float yy = mY_values.get(j);
                PointF point = new PointF(xx, yy);
                point = this.glPoint2Point(point);

                float d = (float)Math.sqrt((touchPoint.x-point.x)*(touchPoint.x-point.x) + (touchPoint.y-point.y)*(touchPoint.y-point.y));

                if ((i==0&&j==0) || d<distance) {
                    find_x = i;
                    find_y = j;
                    distance = d;
                }
            }
        }

        if (distance< ConstraintTool.dpToPx(20, this.getContext())) {
            mCurrentXLineDragIndex = find_x;
            mCurrentYLineDragIndex = find_y;

            mCurrentPointDragIndex = find_y*mX_values.size()+find_x;
        }
        else {
            mCurrentXLineDragIndex = -1;
            mCurrentYLineDragIndex = -1;
            mCurrentPointDragIndex = -1;
        }
    }

    /**
     * Maps GL x -1..1 onto the margin-inset width and GL y 1..-1 onto the inset height, from top
     * to bottom. It reads WarpView's static margins, not this class's. Example: a width of 1000
     * with a margin of 90 leaves 820, so x = 0 maps to 90 + 0.5 * 820 = 500.
     */
    PointF glPoint2Point(PointF glPoint) {
        float whiteImageW = this.getWidth() - WarpView.mLeftRightMargins*2;
        float whiteImageH = this.getHeight() - WarpView.mBottomTopMargins*2;

        float glLeft = -1;
        float glRight = 1;
        float glTop = 1;
        float glBottom = -1;

        float rectLeft = WarpView.mLeftRightMargins;
        float rectTop = WarpView.mBottomTopMargins;

        float x = rectLeft + (glPoint.x-glLeft)/(glRight-glLeft)*whiteImageW;
        float y = rectTop - (glPoint.y-glTop)/(glTop-glBottom)*whiteImageH;

        PointF point = new PointF(x, y);

        return point;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        float lineWidth = ConstraintTool.dpToPx(1, this.getContext());
        paint.setStrokeWidth(lineWidth);

        // An empty x or y list makes get(0) throw here, and the catch swallows it, so nothing is
        // drawn for an empty grid.
        try {
            float glLeft = mX_values.get(0);
            float glRight = mX_values.get(mX_values.size()-1);
            float glTop = mY_values.get(0);
            float glBottom = mY_values.get(mY_values.size()-1);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(Color.WHITE);
            // Each row line runs only from the first to the last column value, so the grid lines
            // stop at the outer columns rather than the view edges.
            for(int j=0; j<mY_values.size(); j++) {
                Path path = new Path();
                float yy = mY_values.get(j);
                PointF p1 = new PointF(glLeft, yy);
                PointF p2 = new PointF(glRight, yy);
                p1 = this.glPoint2Point(p1);
                p2 = this.glPoint2Point(p2);

                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);

                canvas.drawPath(path, paint);
            }

            for(int i=0; i<mX_values.size(); i++) {
                Path path = new Path();
                float x = mX_values.get(i);
                PointF p1 = new PointF(x, glTop);
                PointF p2 = new PointF(x, glBottom);
                p1 = this.glPoint2Point(p1);
                p2 = this.glPoint2Point(p2);

                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);

                canvas.drawPath(path, paint);
            }

            // With FILL_AND_STROKE each rectangle also grows by half the stroke width. The inner
            // dark-grey square is inset by one stroke width so that a white border stays visible.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int j=0; j<mY_values.size(); j++) {
                float yy = mY_values.get(j);

                for (int i=0; i<mX_values.size(); i++) {
                    float xx = mX_values.get(i);
                    int index = mX_values.size()*j+i;
                    boolean isSelected = mDrag_warpPointArraySelectedList.get(index);
                    PointF point = new PointF(xx, yy);
                    point = this.glPoint2Point(point);

                    float dragRectR = mDragR*3/4;

                    paint.setColor(Color.WHITE);
                    canvas.drawRect(point.x-dragRectR, point.y-dragRectR, point.x+dragRectR, point.y+dragRectR, paint);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawRect(point.x-(dragRectR-paint.getStrokeWidth()), point.y-(dragRectR-paint.getStrokeWidth()), point.x+(dragRectR-paint.getStrokeWidth()), point.y+(dragRectR-paint.getStrokeWidth()), paint);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returning true claims every touch sequence for this view, so touches never reach the views
     * beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
