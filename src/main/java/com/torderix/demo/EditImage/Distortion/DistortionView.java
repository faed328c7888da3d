/*
 * Draws a quadrilateral overlay with four corner knobs and four edge-midpoint knobs, and turns
 * touches on it into new corner positions for the layer shown by the editing activity. Knob
 * positions are kept in normalized GL coordinates (x and y from -1 to 1, y pointing up).
 * resetDragPoint rebuilds them from mTordeRixView's four corners, centered on their mean and
 * scaled so the largest offset is 0.5. onTouchEvent picks a knob, converts pixel motion into GL
 * deltas and calls a pan, pinch or rotation helper. Each helper hands the moved corners in a
 * LayerCoordInfo to updateWindowInfoAndTimelinePanelView, then calls resumeMatrix4.
 */
package com.torderix.demo.EditImage.Distortion;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;

/**
 * Holds two groups of state: the eight knob points, and the previous and current touch samples
 * that turn each ACTION_MOVE into an incremental delta. The layer corners are never cached here;
 * every helper re-reads them from mTordeRixView before applying its change, so consecutive helpers
 * in one event each see the previous helper's result.
 */
public class DistortionView extends View {

    //用于拖动效果的四个点以及四个边的中点
    private PointF mDragBottomSidePoint;
    /**
     * Knobs are centroid-relative and normalized, unlike the layer corners, so a drag moves a knob
     * and its layer corner by the same numeric delta in two differently scaled frames. ACTION_UP
     * re-derives the knobs from the corners to bring them back in line.
     */
    private PointF mDragLeftBottomPoint;
    private PointF mDragLeftSidePoint;
    private PointF mDragLeftTopPoint;
    private PointF mDragRightBottomPoint;
    private PointF mDragRightSidePoint;
    private PointF mDragRightTopPoint;
    private PointF mDragTopSidePoint;

    /**
     * Source of the layer corners (through mTordeRixView) and receiver of every corner update made
     * by the helpers.
     */
    private EditImageActivity mEditImageActivity = null;

    //记录触摸事件
    private int mCurrentDragIndex = 0;//0表示拖动self，1表示拖动左上角点，2表示拖动左下角点，3表示拖动右上角点，4表示拖动右下角点
    /**
     * Previous sample of pointers 0 and 1 in view pixels; null means no gesture is being tracked,
     * so the next event starts one.
     */
    private PointF mStartPoint0 = null;
    private PointF mStartPoint1 = null;
    /**
     * Previous distance between the two pointers in pixels, -1 after a reset. It is the
     * denominator of the pinch ratio, so two pointers at the same spot give 0 here and an infinite
     * or NaN ratio on the next move.
     */
    private float mD1 = -1;//两点之间的距离
    /**
     * Current sample of pointers 0 and 1; after each move these become the start fields so the
     * next move measures only the new motion.
     */
    private PointF mEndPoint0 = null;
    private PointF mEndPoint1 = null;
    private float mD2 = -1;//两点之间的距离

    /**
     * Previous and current angle of the line between the two pointers, in degrees from getDegree;
     * their difference is the rotation applied on one move.
     */
    private float mStarTRotation = 0;
    private float mEndTRotation = 0;

    /**
     * mTordeRixView must already be set on the activity, because resetDragPoint dereferences it
     * right away. If any corner is still null, the knobs stay null and onDraw draws nothing until
     * a later reset.
     */
    public DistortionView(EditImageActivity editImageActivity){
        super(editImageActivity);
        mEditImageActivity = editImageActivity;
        resetDragPoint();
    }

    //编辑状态时，resume拖动点
    public void resetDragPoint(){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();
        // If any corner is null the knobs keep their previous values and nothing is redrawn.
        if(leftTopPoint != null && leftBottomPoint != null && rightTopPoint != null && rightBottomPoint != null){
            // Mean of the four corners; subtracting it puts the knob frame's origin at the
            // corners' center, which is also the point selfRotation turns knobs about.
            PointF centerPoint = new PointF((leftTopPoint.x + leftBottomPoint.x + rightTopPoint.x + rightBottomPoint.x) / 4, (leftTopPoint.y + leftBottomPoint.y + rightTopPoint.y + rightBottomPoint.y) / 4);
            PointF leftTopPoint2 = new PointF(leftTopPoint.x - centerPoint.x, leftTopPoint.y - centerPoint.y);
            PointF leftBottomPoint2 = new PointF(leftBottomPoint.x - centerPoint.x, leftBottomPoint.y - centerPoint.y);
            PointF rightTopPoint2 = new PointF(rightTopPoint.x - centerPoint.x, rightTopPoint.y - centerPoint.y);
            PointF rightBottomPoint2 = new PointF(rightBottomPoint.x - centerPoint.x, rightBottomPoint.y - centerPoint.y);
            // Takes the largest absolute coordinate among all eight offset components, so x and y
            // share one scale and the shape's aspect is kept.
            float abs = Math.abs(leftTopPoint2.x);
            if(Math.abs(leftTopPoint2.y) > abs){
                abs = Math.abs(leftTopPoint2.y);
            }
            if(Math.abs(leftBottomPoint2.x) > abs){
                abs = Math.abs(leftBottomPoint2.x);
            }
            if(Math.abs(leftBottomPoint2.y) > abs){
                abs = Math.abs(leftBottomPoint2.y);
            }
            if(Math.abs(rightTopPoint2.x) > abs){
                abs = Math.abs(rightTopPoint2.x);
            }
            if(Math.abs(rightTopPoint2.y) > abs){
                abs = Math.abs(rightTopPoint2.y);
            }
            if(Math.abs(rightBottomPoint2.x) > abs){
                abs = Math.abs(rightBottomPoint2.x);
            }
            if(Math.abs(rightBottomPoint2.y) > abs){
                abs = Math.abs(rightBottomPoint2.y);
            }
            // When all corners coincide, abs is 0, rate becomes Infinity and each 0 * Infinity
            // product gives NaN knob coordinates.
            float rate = 0.5f / abs;
            mDragLeftTopPoint = new PointF(leftTopPoint2.x * rate, leftTopPoint2.y * rate);
            mDragLeftBottomPoint = new PointF(leftBottomPoint2.x * rate, leftBottomPoint2.y * rate);
            mDragRightTopPoint = new PointF(rightTopPoint2.x * rate, rightTopPoint2.y * rate);
            mDragRightBottomPoint = new PointF(rightBottomPoint2.x * rate, rightBottomPoint2.y * rate);
            // Side midpoints follow the new corners before the redraw.
            computeSidePoint();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN, ACTION_CANCEL and pointer down or up actions all reach the default
        // branches, which clear the tracked samples so the next move starts fresh.
        int action = event.getAction();
        if(event.getPointerCount() == 1){
            PointF point = new PointF(event.getX(0), event.getY(0));
            mEndPoint0 = point;
            // A null start marks the first event of a gesture, so the hit test runs here. On
            // ACTION_DOWN the default branch clears the start again, so the knob is in practice
            // chosen at the first ACTION_MOVE position, whose own delta is zero.
            if(mStartPoint0 == null) {
                mStartPoint0 = point;
                mCurrentDragIndex = getCurrentDragIndex(point);
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Motion since the previous sample, in pixels.
                    float dx = mEndPoint0.x - mStartPoint0.x;
                    float dy = mEndPoint0.y - mStartPoint0.y;
                    // Converts pixels to GL units, where the full view spans 2. Example: on a
                    // 1080x1920 view, 54 px right gives s1 = 54/1080*2 = 0.1, and 96 px down gives
                    // s2 = -0.1 because GL y points up while view y points down.
                    float s1 = dx / getWidth() * 2f;
                    float s2 = -dy / getHeight() * 2f;

                    // Index 0 moves the whole layer, 1 to 4 move one corner, 5 to 8 move the two
                    // corners of one side.
                    if(mCurrentDragIndex == 0){
                        selfPan(s1, s2);
                    }else if(mCurrentDragIndex == 1){
                        leftTopPan(s1, s2);
                    }else if(mCurrentDragIndex == 2){
                        leftBottomPan(s1, s2);
                    }else if(mCurrentDragIndex == 3){
                        rightTopPan(s1, s2);
                    }else if(mCurrentDragIndex == 4){
                        rightBottomPan(s1, s2);
                    }else if(mCurrentDragIndex == 5){
                        leftSidePan(s1, s2);
                    }else if(mCurrentDragIndex == 6){
                        topSidePan(s1, s2);
                    }else if(mCurrentDragIndex == 7){
                        rightSidePan(s1, s2);
                    }else if(mCurrentDragIndex == 8){
                        bottomSidePan(s1, s2);
                    }

                    invalidate();

                    // Rolls the current sample into the start so each move applies only the change
                    // since the last event, not since the touch began.
                    mStartPoint0 = mEndPoint0;
                    break;
                // Re-derives the knobs from the corners as updated during the drag, then clears
                // the samples so the next touch starts a new gesture.
                case MotionEvent.ACTION_UP:
                    resetDragPoint();
                    invalidate();

                    resetData();
                    resetDragPoint();
                    break;
                default:
                    resetData();
                    break;
            }
        }else if(event.getPointerCount() > 1){
            mCurrentDragIndex = 0;
            mEndPoint0 = new PointF(event.getX(0), event.getY(0));
            mEndPoint1 = new PointF(event.getX(1), event.getY(1));

            // Starts two-finger tracking after a reset, and also when a second finger joins a
            // one-finger drag, since mStartPoint1 is still null then.
            if(mStartPoint0 == null || mStartPoint1 == null) {
                mStartPoint0 = mEndPoint0;
                mStartPoint1 = mEndPoint1;
                // Euclidean distance between the two starting pointers, the reference for the
                // pinch ratio.
                mD1 = (float) Math.sqrt(((mStartPoint0.x - mStartPoint1.x) * (mStartPoint0.x - mStartPoint1.x)) + (((mStartPoint0.y - mStartPoint1.y) * (mStartPoint0.y - mStartPoint1.y))));
                mStarTRotation = getDegree(event);
            }


            switch (action) {
                case MotionEvent.ACTION_MOVE:

                    // Current distance; mD2 / mD1 is the scale for this step.
                    mD2 = (float) Math.sqrt(((mEndPoint0.x - mEndPoint1.x) * (mEndPoint0.x - mEndPoint1.x)) + (((mEndPoint0.y - mEndPoint1.y) * (mEndPoint0.y - mEndPoint1.y))));

                    // The midpoint of the two pointers is what moves the layer, so a pure pinch
                    // with a fixed midpoint produces no pan.
                    PointF startCenterPoint = new PointF((mStartPoint0.x + mStartPoint1.x) / 2f, (mStartPoint0.y + mStartPoint1.y) / 2f);
                    PointF endCenterPoint = new PointF((mEndPoint0.x + mEndPoint1.x) / 2f, (mEndPoint0.y + mEndPoint1.y) / 2f);
                    float dx = endCenterPoint.x - startCenterPoint.x;
                    float dy = endCenterPoint.y - startCenterPoint.y;
                    // Unlike the one-finger path, the GL delta is multiplied by mTordeRixView's
                    // getSx and getSy.
                    float s1 = dx / getWidth() * 2f * mEditImageActivity.mTordeRixView.getSx();
                    float s2 = -dy / getHeight() * 2f * mEditImageActivity.mTordeRixView.getSy();

                    mEndTRotation = getDegree(event);
                    // Incremental angle in degrees since the previous move.
                    float angle = mEndTRotation -  mStarTRotation;

                    // Scale, then pan, then rotate, each re-reading the corners written by the one
                    // before. Example: pointers moving from 200 px to 220 px apart give a ratio of
                    // 1.1 for both axes.
                    selfPin(mD2 / mD1, mD2 / mD1);
                    selfPan(s1, s2);
                    selfRotation(angle);

                    invalidate();
                    // Moves the current samples, distance and angle into the start fields, so the
                    // next move's ratio, delta and angle are relative to this event.
                    mStartPoint0 = mEndPoint0;
                    mStartPoint1 = mEndPoint1;
                    mD1 = mD2;
                    mStarTRotation = mEndTRotation;
                    break;
                case MotionEvent.ACTION_UP:
                    resetDragPoint();
                    invalidate();

                    resetData();
                    resetDragPoint();
                    break;
                default:
                    resetData();
                    break;
            }
        }
        return true;
    }

    //得到两个触摸点连线相对水平方向的旋转角度
    private float getDegree(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        return angle;
    }

    //重置相关数据
    public void resetData(){
        mStartPoint0 = null;
        mStartPoint1 = null;
        mD1 = -1;//两点之间的距离
        mStarTRotation = 0;

        mEndPoint0 = null;
        mEndPoint1 = null;
        mD2 = -1;//两点之间的距离
        mEndTRotation = 0;
    }

    /**
     * Shifts all four layer corners by the same delta. The knobs are not touched: they are
     * measured from the corners' mean, so a pure translation leaves them unchanged.
     */
    private void selfPan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(new PointF(leftTopPoint.x + sx, leftTopPoint.y + sy));
        layerCoordInfo.setLeftBottomPoint(new PointF(leftBottomPoint.x + sx, leftBottomPoint.y + sy));
        layerCoordInfo.setRightTopPoint(new PointF(rightTopPoint.x + sx, rightTopPoint.y + sy));
        layerCoordInfo.setRightBottomPoint(new PointF(rightBottomPoint.x + sx, rightBottomPoint.y + sy));
        // Every helper fills these fields with the same fixed values (1 for mSx and mSy, 0 for the
        // rest), so only the four corners differ between calls.
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Multiplies every corner coordinate, which scales about the origin of the corner coordinates,
     * not about the corners' center. Example: corner (0.5,0.2) with a factor of 1.1 becomes
     * (0.55,0.22). Knobs need no update: a uniform positive factor multiplies each offset and the
     * largest offset alike, so normalization cancels it.
     */
    private void selfPin(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(new PointF(leftTopPoint.x * sx, leftTopPoint.y * sy));
        layerCoordInfo.setLeftBottomPoint(new PointF(leftBottomPoint.x * sx, leftBottomPoint.y * sy));
        layerCoordInfo.setRightTopPoint(new PointF(rightTopPoint.x * sx, rightTopPoint.y * sy));
        layerCoordInfo.setRightBottomPoint(new PointF(rightBottomPoint.x * sx, rightBottomPoint.y * sy));
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;

        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Rotates both the knobs and the layer corners by the same angle through
     * pointMultiplyRotation, each about its own origin. For the knobs that origin is the corners'
     * mean. Unlike pan and pinch, rotation changes the normalized shape, so the knobs must be
     * rotated here to stay aligned until the next reset.
     */
    private void selfRotation(float degree){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragLeftTopPoint = pointMultiplyRotation(mDragLeftTopPoint, degree);
        mDragLeftBottomPoint = pointMultiplyRotation(mDragLeftBottomPoint, degree);
        mDragRightTopPoint = pointMultiplyRotation(mDragRightTopPoint, degree);
        mDragRightBottomPoint = pointMultiplyRotation(mDragRightBottomPoint, degree);
        // Side midpoints follow the rotated corners.
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(pointMultiplyRotation(leftTopPoint, degree));
        layerCoordInfo.setLeftBottomPoint(pointMultiplyRotation(leftBottomPoint, degree));
        layerCoordInfo.setRightTopPoint(pointMultiplyRotation(rightTopPoint, degree));
        layerCoordInfo.setRightBottomPoint(pointMultiplyRotation(rightBottomPoint, degree));
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;

        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves the left-top knob and the layer's left-top corner by the same delta, while the other
     * three corners are passed back as read.
     */
    private void leftTopPan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        // A new PointF is built rather than editing the old one, so points handed out earlier are
        // never changed under their holders.
        mDragLeftTopPoint = new PointF(mDragLeftTopPoint.x + sx, mDragLeftTopPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(new PointF(leftTopPoint.x + sx, leftTopPoint.y + sy));
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves only the left-bottom knob and corner; the other corners are passed back unchanged.
     */
    private void leftBottomPan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragLeftBottomPoint = new PointF(mDragLeftBottomPoint.x + sx, mDragLeftBottomPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(leftTopPoint);
        layerCoordInfo.setLeftBottomPoint(new PointF(leftBottomPoint.x + sx, leftBottomPoint.y + sy));
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves only the right-top knob and corner; the other corners are passed back unchanged.
     */
    private void rightTopPan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragRightTopPoint = new PointF(mDragRightTopPoint.x + sx, mDragRightTopPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(leftTopPoint);
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(new PointF(rightTopPoint.x + sx, rightTopPoint.y + sy));
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves only the right-bottom knob and corner; the other corners are passed back unchanged.
     */
    private void rightBottomPan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragRightBottomPoint = new PointF(mDragRightBottomPoint.x + sx, mDragRightBottomPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(leftTopPoint);
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(new PointF(rightBottomPoint.x + sx, rightBottomPoint.y + sy));
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves both left corners by the same delta, so the left edge shifts while keeping its
     * direction and length, and the right edge stays put.
     */
    private void leftSidePan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragLeftTopPoint = new PointF(mDragLeftTopPoint.x + sx, mDragLeftTopPoint.y + sy);
        mDragLeftBottomPoint = new PointF(mDragLeftBottomPoint.x + sx, mDragLeftBottomPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(new PointF(leftTopPoint.x + sx, leftTopPoint.y + sy));
        layerCoordInfo.setLeftBottomPoint(new PointF(leftBottomPoint.x + sx, leftBottomPoint.y + sy));
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves both top corners by the same delta, shifting the top edge and leaving the bottom edge
     * in place.
     */
    private void topSidePan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragLeftTopPoint = new PointF(mDragLeftTopPoint.x + sx, mDragLeftTopPoint.y + sy);
        mDragRightTopPoint = new PointF(mDragRightTopPoint.x + sx, mDragRightTopPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(new PointF(leftTopPoint.x + sx, leftTopPoint.y + sy));
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(new PointF(rightTopPoint.x + sx, rightTopPoint.y + sy));
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves both right corners by the same delta, shifting the right edge and leaving the left
     * edge in place.
     */
    private void rightSidePan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragRightTopPoint = new PointF(mDragRightTopPoint.x + sx, mDragRightTopPoint.y + sy);
        mDragRightBottomPoint = new PointF(mDragRightBottomPoint.x + sx, mDragRightBottomPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(leftTopPoint);
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(new PointF(rightTopPoint.x + sx, rightTopPoint.y + sy));
        layerCoordInfo.setRightBottomPoint(new PointF(rightBottomPoint.x + sx, rightBottomPoint.y + sy));
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    /**
     * Moves both bottom corners by the same delta, shifting the bottom edge and leaving the top
     * edge in place.
     */
    private void bottomSidePan(float sx, float sy){
        PointF leftTopPoint = mEditImageActivity.mTordeRixView.getLeftTopPoint();
        PointF leftBottomPoint = mEditImageActivity.mTordeRixView.getLeftBottomPoint();
        PointF rightTopPoint = mEditImageActivity.mTordeRixView.getRightTopPoint();
        PointF rightBottomPoint = mEditImageActivity.mTordeRixView.getRightBottomPoint();

        mDragLeftBottomPoint = new PointF(mDragLeftBottomPoint.x + sx, mDragLeftBottomPoint.y + sy);
        mDragRightBottomPoint = new PointF(mDragRightBottomPoint.x + sx, mDragRightBottomPoint.y + sy);
        computeSidePoint();

        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
        layerCoordInfo.setLeftTopPoint(leftTopPoint);
        layerCoordInfo.setLeftBottomPoint(new PointF(leftBottomPoint.x + sx, leftBottomPoint.y + sy));
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(new PointF(rightBottomPoint.x + sx, rightBottomPoint.y + sy));
        layerCoordInfo.mSx = 1;
        layerCoordInfo.mSy = 1;
        layerCoordInfo.mTx = 0;
        layerCoordInfo.mTy = 0;
        layerCoordInfo.mGLTx = 0f;
        layerCoordInfo.mGLTy = 0f;
        layerCoordInfo.mRotation = 0;
        mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
        mEditImageActivity.mTordeRixView.resumeMatrix4();
    }

    //计算四个边的中点
    private void computeSidePoint(){
        mDragLeftSidePoint = new PointF((mDragLeftTopPoint.x + mDragLeftBottomPoint.x) / 2, (mDragLeftTopPoint.y + mDragLeftBottomPoint.y) / 2);
        mDragTopSidePoint = new PointF((mDragLeftTopPoint.x + mDragRightTopPoint.x) / 2, (mDragLeftTopPoint.y + mDragRightTopPoint.y) / 2);
        mDragRightSidePoint = new PointF((mDragRightTopPoint.x + mDragRightBottomPoint.x) / 2, (mDragRightTopPoint.y + mDragRightBottomPoint.y) / 2);
        mDragBottomSidePoint = new PointF((mDragLeftBottomPoint.x + mDragRightBottomPoint.x) / 2, (mDragLeftBottomPoint.y + mDragRightBottomPoint.y) / 2);
    }

    /**
     * Rotates a GL point about the origin while correcting for the view's aspect, so the turn is
     * circular in pixels rather than skewed. The matrix applies right to left: scale y by 1/ratio,
     * rotate, then scale y by ratio. Example on a 1000x500 view (ratio 2) with 90 degrees: (0.5,0)
     * stays (0.5,0), rotates to (0,-0.5), and ends at (0,-1). That is 250 px right of center
     * moving to 250 px below it, a clockwise quarter turn on screen.
     */
    private PointF pointMultiplyRotation(PointF pointF, float degree){
        // Width over height in pixels. Before layout both are 0, and the ratio becomes NaN.
        float ratio = (float)getWidth() /(float)getHeight();
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, 1.0f, ratio, 1.0f);
        // Rotating about the negative z axis turns positive angles clockwise in the y-up GL frame,
        // which matches getDegree, where a positive change means a clockwise twist on screen.
        Matrix.rotateM(modelMatrix, 0, degree, 0f, 0f, -1f);
        Matrix.scaleM(modelMatrix, 0, 1.0f, 1.0f / ratio, 1.0f);

        float[] point = new float[4];
        // The point is taken as (x, y, 0, 1); only the x and y of the result are kept.
        Matrix.multiplyMV(point, 0, modelMatrix, 0, new float[]{pointF.x, pointF.y, 0f, 1f}, 0);

        return new PointF(point[0], point[1]);
    }

    //判断当前触摸落在哪个点上面
    //0表示拖动self，1表示拖动左上角点，2表示拖动左下角点，3表示拖动右上角点，4表示拖动右下角点
    private int getCurrentDragIndex(PointF point){
        int index = 0;//0默认表示全图片拖动

        PointF leftTopPoint = glPoint2Point(mDragLeftTopPoint);
        PointF leftBottomPoint = glPoint2Point(mDragLeftBottomPoint);
        PointF rightTopPoint = glPoint2Point(mDragRightTopPoint);
        PointF rightBottomPoint = glPoint2Point(mDragRightBottomPoint);

        PointF leftSidePoint = glPoint2Point(mDragLeftSidePoint);
        PointF topSidePoint = glPoint2Point(mDragTopSidePoint);
        PointF rightSidePoint = glPoint2Point(mDragRightSidePoint);
        PointF bottomSidePoint = glPoint2Point(mDragBottomSidePoint);

        double d0 = Math.sqrt((point.x - leftTopPoint.x) * (point.x - leftTopPoint.x) + (point.y - leftTopPoint.y) * (point.y - leftTopPoint.y));
        double d1 = Math.sqrt((point.x - leftBottomPoint.x) * (point.x - leftBottomPoint.x) + (point.y - leftBottomPoint.y) * (point.y - leftBottomPoint.y));
        double d2 = Math.sqrt((point.x - rightTopPoint.x) * (point.x - rightTopPoint.x) + (point.y - rightTopPoint.y) * (point.y - rightTopPoint.y));
        double d3 = Math.sqrt((point.x - rightBottomPoint.x) * (point.x - rightBottomPoint.x) + (point.y - rightBottomPoint.y) * (point.y - rightBottomPoint.y));

        double d4 = Math.sqrt((point.x - leftSidePoint.x) * (point.x - leftSidePoint.x) + (point.y - leftSidePoint.y) * (point.y - leftSidePoint.y));
        double d5 = Math.sqrt((point.x - topSidePoint.x) * (point.x - topSidePoint.x) + (point.y - topSidePoint.y) * (point.y - topSidePoint.y));
        double d6 = Math.sqrt((point.x - rightSidePoint.x) * (point.x - rightSidePoint.x) + (point.y - rightSidePoint.y) * (point.y - rightSidePoint.y));
        double d7 = Math.sqrt((point.x - bottomSidePoint.x) * (point.x - bottomSidePoint.x) + (point.y - bottomSidePoint.y) * (point.y - bottomSidePoint.y));

        // Running minimum over the eight distances.
        double d = d0;
        if(d1 < d){
            d = d1;
        }

        if(d2 < d){
            d = d2;
        }

        if(d3 < d){
            d = d3;
        }

        if(d4 < d){
            d = d4;
        }

        if(d5 < d){
            d = d5;
        }
        if(d6 < d){
            d = d6;
        }

        if(d7 < d){
            d = d7;
        }

        // The 1e-7 comparison finds which distance equals the minimum. Corners are tested before
        // sides, so a tie resolves to the corner.
        if(d < ConstraintTool.dpToPx(40, getContext())){
            if(Math.abs(d0 - d) < 0.0000001){
                index = 1;
            }else if(Math.abs(d1 - d) < 0.0000001){
                index = 2;
            }else if(Math.abs(d2 - d) < 0.0000001){
                index = 3;
            }else if(Math.abs(d3 - d) < 0.0000001){
                index = 4;
            }else if(Math.abs(d4 - d) < 0.0000001){
                index = 5;
            }else if(Math.abs(d5 - d) < 0.0000001){
                index = 6;
            }else if(Math.abs(d6 - d) < 0.0000001){
                index = 7;
            }else if(Math.abs(d7 - d) < 0.0000001){
                index = 8;
            }
        }

        return index;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All eight points are checked because resetDragPoint and computeSidePoint can leave some
        // null before the first successful reset.
        if(mDragLeftTopPoint != null && mDragRightTopPoint != null && mDragRightBottomPoint != null && mDragLeftBottomPoint != null && mDragLeftSidePoint != null && mDragTopSidePoint != null && mDragRightSidePoint != null && mDragBottomSidePoint != null){
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            // One-dp stroke, used both for the outline and as the width of each knob's white ring.
            paint.setStrokeWidth(ConstraintTool.dpToPx(1, getContext()));

            PointF leftTopPoint = glPoint2Point(mDragLeftTopPoint);
            PointF rightTopPoint = glPoint2Point(mDragRightTopPoint);
            PointF rightBottomPoint = glPoint2Point(mDragRightBottomPoint);
            PointF leftBottomPoint = glPoint2Point(mDragLeftBottomPoint);

            PointF leftSidePoint = glPoint2Point(mDragLeftSidePoint);
            PointF topSidePoint = glPoint2Point(mDragTopSidePoint);
            PointF rightSidePoint = glPoint2Point(mDragRightSidePoint);
            PointF bottomSidePoint = glPoint2Point(mDragBottomSidePoint);

            // Edges join left-top, right-top, right-bottom and left-bottom in order, so crossed
            // knobs draw a crossed outline.
            canvas.drawLine(leftTopPoint.x, leftTopPoint.y, rightTopPoint.x, rightTopPoint.y, paint);
            canvas.drawLine(rightTopPoint.x, rightTopPoint.y, rightBottomPoint.x, rightBottomPoint.y, paint);
            canvas.drawLine(rightBottomPoint.x, rightBottomPoint.y, leftBottomPoint.x, leftBottomPoint.y, paint);
            canvas.drawLine(leftBottomPoint.x, leftBottomPoint.y, leftTopPoint.x, leftTopPoint.y, paint);

            // Each knob is a white disc of 6 dp with a dark gray disc one stroke width smaller
            // drawn on top, leaving a thin white ring.
            float radius = ConstraintTool.dpToPx(6, getContext());
            paint.setColor(Color.WHITE);
            canvas.drawCircle(leftTopPoint.x, leftTopPoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(leftTopPoint.x, leftTopPoint.y, radius - paint.getStrokeWidth(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(rightTopPoint.x, rightTopPoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(rightTopPoint.x, rightTopPoint.y, radius - paint.getStrokeWidth(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(rightBottomPoint.x, rightBottomPoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(rightBottomPoint.x, rightBottomPoint.y, radius - paint.getStrokeWidth(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(leftBottomPoint.x, leftBottomPoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(leftBottomPoint.x, leftBottomPoint.y, radius - paint.getStrokeWidth(), paint);

            paint.setColor(Color.WHITE);
            canvas.drawCircle(leftSidePoint.x, leftSidePoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(leftSidePoint.x, leftSidePoint.y, radius - paint.getStrokeWidth(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(topSidePoint.x, topSidePoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(topSidePoint.x, topSidePoint.y, radius - paint.getStrokeWidth(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(rightSidePoint.x, rightSidePoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(rightSidePoint.x, rightSidePoint.y, radius - paint.getStrokeWidth(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(bottomSidePoint.x, bottomSidePoint.y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(bottomSidePoint.x, bottomSidePoint.y, radius - paint.getStrokeWidth(), paint);
        }
    }

    //view的坐标转换成gl坐标
    PointF point2GLPoint(PointF pointF){
        float width = getWidth();
        float height = getHeight();
        float startX = (getWidth() - width) / 2f;
        float startY = (getHeight() - height) / 2f;
        float x = pointF.x;
        float y = pointF.y;
        float tx = x - startX;
        float ty = y - startY;
        float w = width;
        float h = height;
        tx = tx / w;
        ty = ty / h;
        tx = 2f * tx - 1;
        ty = 1f - 2f * ty;
        PointF glPoint = new PointF(tx, ty);
        return glPoint;
    }

    //gl坐标转换成view的坐标
    PointF glPoint2Point(PointF pointF){
        float width = getWidth();
        float height = getHeight();
        float startX = (getWidth() - width) / 2f;
        float startY = (getHeight() - height) / 2f;
        float tx = pointF.x;
        float ty = pointF.y;
        tx = (tx - (-1)) / 2f;
        ty = (1 - ty) / 2f;
        float w = width;
        float h = height;
        tx = tx * w;
        ty = ty * h;
        tx = tx + startX;
        ty = ty + startY;
        return new PointF(tx, ty);
    }

}
