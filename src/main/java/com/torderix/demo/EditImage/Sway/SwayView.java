/*
 * Draws sway split lines over the image and turns touches into edits of those lines and of the
 * current layer's initial warp. Line points are kept in GL space, from -1 to 1 across the area
 * inside the margins, and glPoint2Point maps them to pixels. One finger drags the nearest handle,
 * or moves the warp and all lines when no handle is near or keyframes exist. Two fingers scale,
 * rotate and move both. Each move applies one PointOperation list to the warp and to the lines,
 * stores the warp on the tool view and on the layer, and refreshes the tool view. Fields from the
 * previous event make each step incremental.
 */
package com.torderix.demo.EditImage.Sway;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;

public class SwayView extends View {

    /**
     * Static and set again by every constructor from 30 dp, so all instances share the last value.
     * The GL mapping and the drag deltas both subtract it on each side.
     */
    static public float mLeftRightMargins;//左，右边距
    /**
     * Static and set again by every constructor from 10 dp. The height used by the GL mapping and
     * by the drag deltas loses it at the top and at the bottom.
     */
    static public float mBottomTopMargins;//上，下边距
    /**
     * Handle radius in pixels, from 6 dp. onDraw uses it for the handle circles, and three
     * quarters of it for the first line's square.
     */
    public float mDragR = 0;

    private EditImageActivity mEditImageActivity = null;


    /**
     * Lines in GL coordinates. A whole-warp move replaces this list with a new one, while a handle
     * drag changes the picked PointF in place.
     */
    private ArrayList<SwaySplitLine> mSplitLineList = new ArrayList<>();

    /**
     * Line and point picked on ACTION_DOWN. The point index is 0 for point1, 1 for centerPoint and
     * 2 for point2. Both are -1 when no handle was within reach, and ACTION_UP sets them back to
     * -1.
     */
    private int mCurrentLineDragIndex = -1;
    private int mCurrentLinePointDragIndex = -1;

    /**
     * Pointer positions from the last handled event. Each move works on the step from these to the
     * new positions, then copies the new ones back, so no motion is applied twice.
     */
    private PointF mStartPoint0 = null, mStartPoint1 = null;
    /**
     * Pixel distance between the two fingers at the last two-finger event; -1 while unset.
     */
    private float mD1 = -1;
    private PointF mEndPoint0 = null, mEndPoint1 = null;
    private float mD2 = -1;
    /**
     * Angle in degrees from pointer 1 to pointer 0, at the last two-finger event and at the
     * current one.
     */
    private float mStarTRotation = 0, mEndTRotation = 0;

    /**
     * Keeps the caller's list itself, not a copy, and redraws.
     */
    public void setSplitLineList(ArrayList<SwaySplitLine> lineList) {

        mSplitLineList = lineList;
        invalidate();
    }

    /**
     * Returns the live list. After a whole-warp move this is a new object, so read it again
     * instead of holding an older reference.
     */
    public ArrayList<SwaySplitLine> getSplitLineList() {
        return mSplitLineList;
    }

    /**
     * The cast requires the context to be an EditImageActivity. The margins and the handle radius
     * are converted from dp to pixels here.
     */
    public SwayView(Context context) {
        super(context);
        mEditImageActivity = (EditImageActivity) context;
        mLeftRightMargins = ConstraintTool.dpToPx(30, mEditImageActivity);
        mBottomTopMargins = ConstraintTool.dpToPx(10, mEditImageActivity);
        mDragR = ConstraintTool.dpToPx(6, mEditImageActivity);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch stops playback before the edit is applied.
        if (mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        // Pointer 0 is read on every event. If there is no start yet, such as a move with no down
        // before it, the start takes this position, so the first step is zero.
        mEndPoint0 = new PointF(event.getX(0), event.getY(0));
        if (mStartPoint0 == null) {
            mStartPoint0 = mEndPoint0;
        }

        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartPoint0 = mEndPoint0;
                    // The handle is picked once per gesture, and the moves that follow keep that
                    // choice.
                    calculationCurrentDragIndex(mStartPoint0);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE: {

                    // The pixel step since the last event, not since the finger went down.
                    float dXPixel = mEndPoint0.x - mStartPoint0.x;
                    float dYPixel = mEndPoint0.y - mStartPoint0.y;
                    float viewWidth = getWidth() - mLeftRightMargins * 2;
                    float viewHeight = getHeight() - mBottomTopMargins * 2;

                    // Pixel delta to GL delta: an inner span of 2 GL units and y flipped, so 100 px
                    // right on a 1000 px wide inner area gives dx = 0.2. The margins are removed
                    // here, as in the two finger path.
                    float dx = 2 * dXPixel / viewWidth;
                    float dy = -2 * dYPixel / viewHeight;

                    // The whole warp moves when no handle was picked, and also when sway keyframes
                    // exist even if a handle was hit. Only in the remaining case does a single
                    // point move.
                    if (mCurrentLineDragIndex < 0 || WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.existKeyFrame()) {

                        PointOperation operation = new PointOperation();
                        operation.mOperationType = PointOperation.OperationType_T;
                        operation.mGLTx = dx;
                        operation.mGLTy = dy;

                        ArrayList<PointOperation> operationList = new ArrayList<>();
                        operationList.add(operation);

                        // When no warp is stored, the identity warp from the tool view is the
                        // base.
                        WarpInfo inputWarpInfo = mEditImageActivity.mSwayViewsManager.mBottomToolView.mInitWarInfo;
                        if (inputWarpInfo == null) {
                            inputWarpInfo = mEditImageActivity.mSwayViewsManager.mBottomToolView.getIdentityWarInfo();
                        }
                        // The result is stored on both the tool view and the layer's keyframe
                        // info, so the next move chains from it.
                        WarpInfo warpInfo = SwayBottomToolView.warpInfoPointMultiplyOperationList(inputWarpInfo, operationList, WindowInfo.shareWindowInfo().getWindowAspect());
                        mEditImageActivity.mSwayViewsManager.mBottomToolView.mInitWarInfo = warpInfo;

                        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.mInitWarpInfo = warpInfo;

                        // The lines get the same operations so they stay aligned with the warp.
                        // This returns a new list.
                        mSplitLineList = splitLineListMultiplyOperationList(mSplitLineList, operationList);

                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                        // With no keyframes the tool view refreshes its UI; with keyframes it
                        // updates the keyframe info instead.
                        if (layerInfo == null || !layerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
                            mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
                        } else {
                            mEditImageActivity.mSwayViewsManager.mBottomToolView.updateSwayKeyFrameInfo();
                        }


                    } else {
                        // The picked PointF is changed in place, so anyone holding this list sees
                        // the move.
                        SwaySplitLine tSplitLine = mSplitLineList.get(mCurrentLineDragIndex);
                        PointF dragPoint = null;
                        // calculationCurrentDragIndex sets both indices together, so the point
                        // index here is 0, 1 or 2.
                        if (mCurrentLinePointDragIndex == 0) {

                            dragPoint = tSplitLine.point1;

                        } else if (mCurrentLinePointDragIndex == 1) {

                            dragPoint = tSplitLine.centerPoint;
                        } else if (mCurrentLinePointDragIndex == 2) {

                            dragPoint = tSplitLine.point2;
                        }

                        dragPoint.x += dx;
                        dragPoint.y += dy;

                    }


                    invalidate();

                    // The next move measures from here, which keeps each step incremental.
                    mStartPoint0 = mEndPoint0;

                }
                break;
                case MotionEvent.ACTION_UP: {
                    // Clears the drag and the pick so the next gesture starts fresh. mStartPoint1
                    // and the two-finger values are left for resetData to clear.
                    mStartPoint0 = null;
                    mEndPoint0 = null;
                    mCurrentLineDragIndex = -1;
                    mCurrentLinePointDragIndex = -1;
                }
                break;

            }
        } else if (event.getPointerCount() == 2) {
            mEndPoint0 = new PointF(event.getX(0), event.getY(0));
            mEndPoint1 = new PointF(event.getX(1), event.getY(1));
            // This runs when the second finger arrives or after a reset. The start is set equal to
            // the end, so the first move gives scale 1, rotation 0 and no shift.
            if (mStartPoint0 == null || mStartPoint1 == null) {
                mStartPoint0 = mEndPoint0;
                mStartPoint1 = mEndPoint1;
                mD1 = (float) Math.sqrt((mStartPoint0.x - mStartPoint1.x) * (mStartPoint0.x - mStartPoint1.x) + (mStartPoint0.y - mStartPoint1.y) * (mStartPoint0.y - mStartPoint1.y));
                mStarTRotation = getDegree(event);
            }

            // Pointer down and pointer up actions match neither case, because their action values
            // differ from ACTION_UP and ACTION_MOVE. They land in default, which resets the
            // two-finger state.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {

                    // Shows the main view's border again, then clears the two-finger state.
                    mEditImageActivity
                            .mTordeRixView
                            .setShowBorder(true, -1);
                    invalidate();


                    resetData();
                }
                break;
                case MotionEvent.ACTION_MOVE: {


                    mD2 = (float) Math.sqrt((mEndPoint0.x - mEndPoint1.x) * (mEndPoint0.x - mEndPoint1.x) + (mEndPoint0.y - mEndPoint1.y) * (mEndPoint0.y - mEndPoint1.y));

                    // Relative to the last event only. Example: fingers 200 px apart, then 220 px
                    // apart, gives a scale of 1.1 for this step.
                    float scale = mD2 / mD1;


                    // The move follows the midpoint of the two fingers, turned into a GL step in
                    // the same way as the one-finger path.
                    PointF startCenterPoint = new PointF((mStartPoint0.x + mStartPoint1.x) / 2, (mStartPoint0.y + mStartPoint1.y) / 2);

                    PointF endCenterPoint = new PointF((mEndPoint0.x + mEndPoint1.x) / 2, (mEndPoint0.y + mEndPoint1.y) / 2);

                    float dXPixel = endCenterPoint.x - startCenterPoint.x;
                    float dYPixel = endCenterPoint.y - startCenterPoint.y;
                    // As in the one finger path, the margins are removed here, so the GL step
                    // matches the GL mapping.
                    float viewWidth = getWidth() - mLeftRightMargins * 2;
                    float viewHeight = getHeight() - mBottomTopMargins * 2;

                    float dx = 2 * dXPixel / viewWidth;
                    float dy = -2 * dYPixel / viewHeight;


                    mEndTRotation = getDegree(event);
                    // Change in finger angle since the last event, in degrees.
                    float rotation = mEndTRotation - mStarTRotation;


                    ArrayList<PointOperation> operationList = new ArrayList<>();

                    // Scale and rotation both pivot on the average warp point. The move comes
                    // after them in the list.
                    PointF centerPoint = calculationRotateCenterPoint();

                    PointOperation scaleOperation = new PointOperation();
                    scaleOperation.mOperationType = PointOperation.OperationType_S;
                    scaleOperation.mS = scale;
                    scaleOperation.mCenterPoint = centerPoint;
                    operationList.add(scaleOperation);

                    PointOperation rotationOperation = new PointOperation();
                    rotationOperation.mOperationType = PointOperation.OperationType_R;
                    rotationOperation.mRotation = rotation;
                    rotationOperation.mCenterPoint = centerPoint;
                    operationList.add(rotationOperation);

                    PointOperation translationOperation = new PointOperation();
                    translationOperation.mOperationType = PointOperation.OperationType_T;
                    translationOperation.mGLTx = dx;
                    translationOperation.mGLTy = dy;
                    operationList.add(translationOperation);

                    // When no warp is stored, the identity warp is the base, as in the one-finger
                    // path.
                    WarpInfo inputWarpInfo = mEditImageActivity.mSwayViewsManager.mBottomToolView.mInitWarInfo;
                    if (inputWarpInfo == null) {
                        inputWarpInfo = mEditImageActivity.mSwayViewsManager.mBottomToolView.getIdentityWarInfo();
                    }

                    WarpInfo warpInfo = SwayBottomToolView.warpInfoPointMultiplyOperationList(inputWarpInfo, operationList, WindowInfo.shareWindowInfo().getWindowAspect());
                    mEditImageActivity.mSwayViewsManager.mBottomToolView.mInitWarInfo = warpInfo;

                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.mInitWarpInfo = warpInfo;

                    mSplitLineList = splitLineListMultiplyOperationList(mSplitLineList, operationList);

                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    if (layerInfo == null || !layerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
                        mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
                    } else {
                        mEditImageActivity.mSwayViewsManager.mBottomToolView.updateSwayKeyFrameInfo();
                    }

                    // The current values become the base for the next move.
                    mStartPoint0 = mEndPoint0;
                    mStartPoint1 = mEndPoint1;
                    mD1 = mD2;
                    mStarTRotation = mEndTRotation;


                }
                break;
                // Any other action, including a pointer going down or up, resets the state so the
                // next two-finger event sets a new base.
                default: {
                    resetData();
                }
                break;

            }
        }

        return true;
    }

    /**
     * Averages, in GL space, the current layer's initial warp points, each first run through its
     * own operation list. Returns (0,0) when there is no layer or no initial warp.
     */
    private PointF calculationRotateCenterPoint() {
        PointF centerPoint = new PointF(0, 0);

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (layerInfo == null) {
            return centerPoint;
        }

        WarpInfo warpInfo = layerInfo.mSwayKeyFrameInfo.mInitWarpInfo;
        if (warpInfo == null) {
            return centerPoint;
        }

        float mWindowAspect_wh = WindowInfo.shareWindowInfo().getWindowAspect();

        int resultPoint_Count = 0;
        for (int iIndex = 0; iIndex < warpInfo.mWarpPointArrayList.size(); ++iIndex) {

            CCPoint3D ccPoint = warpInfo.mWarpPointArrayList.get(iIndex);

            ArrayList<PointOperation> operationList = warpInfo.mPointOperationList_List.get(iIndex);

            CCPoint3D returnPoint = WarpInfo.pointMultiplyOperationList(ccPoint, operationList, mWindowAspect_wh);

            centerPoint.x += returnPoint.x;
            centerPoint.y += returnPoint.y;
            ++resultPoint_Count;
        }

        centerPoint.x /= resultPoint_Count;
        centerPoint.y /= resultPoint_Count;

        return centerPoint;

    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, from atan2 in degrees, so it lies between
     * -180 and 180. Needs two pointers.
     */
    private float getDegree(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Clears the start and end values so the next touch sets a new base.
     */
    public void resetData() {
        mStartPoint0 = null;
        mStartPoint1 = null;
        mD1 = -1;
        mStarTRotation = 0;
        mEndPoint0 = null;
        mEndPoint1 = null;
        mD2 = -1;
        mEndTRotation = 0;

    }

    /**
     * Finds the handle nearest the touch, in pixels, over all three points of every line. The
     * strict less-than keeps the earliest handle on a tie.
     */
    private void calculationCurrentDragIndex(PointF touchDownPoint) {

        int resultLineIndex = -1;
        double minDistance = 10000000;
        int resultPointIndex = -1;

        for (int index = 0; index < mSplitLineList.size(); ++index) {

            SwaySplitLine onceSplitLine = mSplitLineList.get(index);


            if (onceSplitLine.point1 != null) {
                PointF onePoint = glPoint2Point(onceSplitLine.point1);
                double calculationDistance = Math.sqrt((touchDownPoint.x - onePoint.x) * (touchDownPoint.x - onePoint.x) + (touchDownPoint.y - onePoint.y) * (touchDownPoint.y - onePoint.y));

                if (resultLineIndex < 0 || calculationDistance < minDistance) {
                    resultLineIndex = index;
                    minDistance = calculationDistance;
                    resultPointIndex = 0;
                }
            }

            if (onceSplitLine.centerPoint != null) {
                PointF onePoint = glPoint2Point(onceSplitLine.centerPoint);
                double calculationDistance = Math.sqrt((touchDownPoint.x - onePoint.x) * (touchDownPoint.x - onePoint.x) + (touchDownPoint.y - onePoint.y) * (touchDownPoint.y - onePoint.y));

                if (resultLineIndex < 0 || calculationDistance < minDistance) {
                    resultLineIndex = index;
                    minDistance = calculationDistance;
                    resultPointIndex = 1;
                }
            }

            if (onceSplitLine.point2 != null) {
                PointF onePoint = glPoint2Point(onceSplitLine.point2);
                double calculationDistance = Math.sqrt((touchDownPoint.x - onePoint.x) * (touchDownPoint.x - onePoint.x) + (touchDownPoint.y - onePoint.y) * (touchDownPoint.y - onePoint.y));

                if (resultLineIndex < 0 || calculationDistance < minDistance) {
                    resultLineIndex = index;
                    minDistance = calculationDistance;
                    resultPointIndex = 2;
                }
            }
        }

        // If the nearest handle is more than 30 dp away, nothing is picked. An empty list leaves
        // the distance at its starting value, so nothing is picked either. Example: nearest handle
        // 40 dp away gives -1, so the move shifts the whole warp.
        if (minDistance > (float) ConstraintTool.dpToPx(30, getContext())) {
            resultLineIndex = -1;
            resultPointIndex = -1;
        }

        mCurrentLineDragIndex = resultLineIndex;
        mCurrentLinePointDragIndex = resultPointIndex;

    }


    /**
     * Inverse of glPoint2Point. Example: in a 1000 x 600 view with 90 px side margins and 30 px
     * top and bottom margins, pixel (500,300) gives GL (0,0).
     */
    PointF point2GLPoint(PointF pointInPiexl) {

        float width = getWidth() - mLeftRightMargins * 2;
        float height = getHeight();
        float topMargins = mBottomTopMargins;

        float x = pointInPiexl.x - mLeftRightMargins;
        float y = pointInPiexl.y - topMargins;

        float glx = -1 + 2 * x / width;
        float gly = 1 - 2 * y / (height - topMargins * 2);

        return new PointF(glx, gly);
    }


    /**
     * GL x from -1 to 1 maps from the left margin to the right margin. GL y from 1 to -1 maps from
     * the top margin to the bottom margin. Example: in a 1000 x 600 view with margins of 90 and 30
     * px, GL (0,0) gives (500, 0.5*540+30) = (500,300).
     */
    PointF glPoint2Point(PointF pointInGL) {

        float width = getWidth() - mLeftRightMargins * 2;
        float height = getHeight();
        float topMargins = mBottomTopMargins;

        float x = ((pointInGL.x - -1) / 2) * width + mLeftRightMargins;
        float y = -((pointInGL.y - 1) / 2) * (height - topMargins * 2) + topMargins;

        return new PointF(x, y);
    }


    /**
     * Builds a new list of new lines, with each point run through the operations at z 0 using the
     * window aspect. The input lines are only read. All three points of every line are read, so
     * none of them may be null.
     */
    static public ArrayList<SwaySplitLine> splitLineListMultiplyOperationList(ArrayList<SwaySplitLine> splitLineList, ArrayList<PointOperation> operationList) {

        ArrayList<SwaySplitLine> result_splitLineList = new ArrayList<>();

        for (int iIndex = 0; iIndex < splitLineList.size(); ++iIndex) {

            SwaySplitLine onceSplitLine = splitLineList.get(iIndex);
            SwaySplitLine resultSplitLine = new SwaySplitLine();

            CCPoint3D inputPoint1 = new CCPoint3D();
            inputPoint1.x = onceSplitLine.point1.x;
            inputPoint1.y = onceSplitLine.point1.y;
            inputPoint1.z = 0;

            CCPoint3D returnPoint1 = WarpInfo.pointMultiplyOperationList(inputPoint1, operationList, WindowInfo.shareWindowInfo().getWindowAspect());

            resultSplitLine.point1 = new PointF(returnPoint1.x, returnPoint1.y);


            CCPoint3D inputCenterPoint = new CCPoint3D();
            inputCenterPoint.x = onceSplitLine.centerPoint.x;
            inputCenterPoint.y = onceSplitLine.centerPoint.y;
            inputCenterPoint.z = 0;

            CCPoint3D returnCenterPoint = WarpInfo.pointMultiplyOperationList(inputCenterPoint, operationList, WindowInfo.shareWindowInfo().getWindowAspect());

            resultSplitLine.centerPoint = new PointF(returnCenterPoint.x, returnCenterPoint.y);


            CCPoint3D inputPoint2 = new CCPoint3D();
            inputPoint2.x = onceSplitLine.point2.x;
            inputPoint2.y = onceSplitLine.point2.y;
            inputPoint2.z = 0;

            CCPoint3D returnPoint2 = WarpInfo.pointMultiplyOperationList(inputPoint2, operationList, WindowInfo.shareWindowInfo().getWindowAspect());

            resultSplitLine.point2 = new PointF(returnPoint2.x, returnPoint2.y);


            result_splitLineList.add(resultSplitLine);

        }

        return result_splitLineList;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn when there is no current layer, or once sway keyframes exist.
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (layerInfo == null) {
            return;
        }

        if (WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.existKeyFrame()) {
            return;
        }

        // One white paint with a 1 dp stroke draws the lines and outlines; the handles switch it
        // to fill.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        float strokeWidth = ConstraintTool.dpToPx(1, getContext());
        paint.setStrokeWidth(strokeWidth);

        for (int index = 0; index < mSplitLineList.size(); ++index) {
            SwaySplitLine onceSplitLine = mSplitLineList.get(index);


            // Each line is drawn as a polyline from point1 through the center to point2, and is
            // skipped if any of its points is null.
            if (onceSplitLine.point1 != null && onceSplitLine.centerPoint != null && onceSplitLine.point2 != null) {
                Path path1 = new Path();
                {

                    PointF pathStartPoint = glPoint2Point(onceSplitLine.point1);
                    path1.moveTo(pathStartPoint.x, pathStartPoint.y);
                    PointF onePoint = glPoint2Point(onceSplitLine.centerPoint);
                    path1.lineTo(onePoint.x, onePoint.y);
                    onePoint = glPoint2Point(onceSplitLine.point2);
                    path1.lineTo(onePoint.x, onePoint.y);
                }


                canvas.drawPath(path1, paint);

            }

        }


        {//draw point 1

            // Joins every line's point1 in list order into one outline; the next block does the
            // same for point2.
            Path path1 = new Path();

            for (int index = 0; index < mSplitLineList.size(); ++index) {
                SwaySplitLine onceSplitLine = mSplitLineList.get(index);

                PointF tempPoint = glPoint2Point(onceSplitLine.point1);
                if (index == 0) {
                    path1.moveTo(tempPoint.x, tempPoint.y);
                } else {
                    path1.lineTo(tempPoint.x, tempPoint.y);
                }

            }

            canvas.drawPath(path1, paint);

        }

        {//draw point 2

            Path path1 = new Path();

            for (int index = 0; index < mSplitLineList.size(); ++index) {
                SwaySplitLine onceSplitLine = mSplitLineList.get(index);

                PointF tempPoint = glPoint2Point(onceSplitLine.point2);
                if (index == 0) {
                    path1.moveTo(tempPoint.x, tempPoint.y);
                } else {
                    path1.lineTo(tempPoint.x, tempPoint.y);
                }

            }

            canvas.drawPath(path1, paint);

        }

        // Handles are drawn last, on top of the lines. An end handle is a white disk with a dark
        // gray disk one stroke smaller inside it, which leaves a white rim.
        for (int index = 0; index < mSplitLineList.size(); ++index) {

            SwaySplitLine tempSplitLine = mSplitLineList.get(index);

            float mBorderSize = mDragR;

            // The first line's center square has a half side of 1.1 times this value, which is
            // 0.825 of mDragR.
            float handleSize = 3 * mBorderSize / 4;

            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            if (tempSplitLine.point1 != null) {
                PointF centerPoint = glPoint2Point(tempSplitLine.point1);

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerPoint.x, centerPoint.y, mBorderSize, paint);

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(centerPoint.x, centerPoint.y, mBorderSize - paint.getStrokeWidth(), paint);
            }


            if (tempSplitLine.centerPoint != null) {
                PointF centerPoint = glPoint2Point(tempSplitLine.centerPoint);

                // The first line's center gets a yellow square, the last line's center a dark gray
                // circle, and every other center a yellow circle. With only one line, only the
                // square is drawn.
                if (index == 0) {

                    paint.setColor(Color.WHITE);
                    float xx = handleSize * 1.1f;
                    canvas.drawRect(centerPoint.x - xx, centerPoint.y - xx, centerPoint.x + xx, centerPoint.y + xx, paint);

                    paint.setColor(ColorMagager.Yellow);
                    canvas.drawRect(centerPoint.x - (xx - paint.getStrokeWidth()), centerPoint.y - (xx - paint.getStrokeWidth()), centerPoint.x + (xx - paint.getStrokeWidth()), centerPoint.y + (xx - paint.getStrokeWidth()), paint);
                } else {

                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(centerPoint.x, centerPoint.y, mBorderSize, paint);

                    paint.setStrokeWidth(strokeWidth);
                    if (index == (mSplitLineList.size() - 1)) {
                        paint.setColor(Color.DKGRAY);
                    } else {
                        paint.setColor(ColorMagager.Yellow);
                    }

                    canvas.drawCircle(centerPoint.x, centerPoint.y, mBorderSize - paint.getStrokeWidth(), paint);
                }
            }


            if (tempSplitLine.point2 != null) {
                PointF centerPoint = glPoint2Point(tempSplitLine.point2);


                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(centerPoint.x, centerPoint.y, mBorderSize, paint);

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(centerPoint.x, centerPoint.y, mBorderSize - paint.getStrokeWidth(), paint);

            }


        }


    }
}
