/*
 * Draws and edits two kinds of shapes over a picture: directions, drawn as arrows either alone or
 * as chained fixed-step groups, and anchor point lines, drawn as polylines of small squares.
 * Shapes are stored in standard coordinates from -1 to 1 with y pointing up, and are converted to
 * view pixels only for drawing and hit testing. onTouchEvent may switch mModel depending on where
 * the finger lands. It holds single-finger events for 150 ms so that a second finger can cancel
 * them, then feeds them to onefinger_onTouchEvent, which edits the shape lists for the current
 * mode. Edits are reported through AnimationListener.
 */
package com.torderix.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.sdk.FPTordeRixView.EditAnimationModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Draw or modify the directions and anchor point lines for pictures.
 * Directions can be added, moved, selected and deleted.
 * Anchor point lines can be added, moved, selected and deleted, and their points can be added and adjusted.
 *
 * @see com.torderix.sdk.FPTordeRixView
 * @see FPEditAnimationView.AnimationListener
 */
public class FPEditAnimationView extends View {

    /**
     * Directions exts, which is used for drawing, manipulating.
     * It will be convert into Directions when use directions method.
     * Because Directions do not care about the selected flag.
     *
     * ({@link FPDirection})
     */
    private ArrayList<FPDirectionExt> mDirectionExts = new ArrayList<FPDirectionExt>();
    /**
     * Direction color, which is used for drawing direction
     */
    private int mDirectionColor = Color.GREEN;
    /**
     * Selected direction color, which is used for drawing selected direction
     */
    private int mSelectedDirectionColor = Color.rgb(0xFB, 0x16, 0x22);

    /**
     * Anchor point line, which is used for drawing, manipulating.
     * It will be convert into point lists when use anchorPointLines method.
     * Because point lists do not care about the selected flag.
     *
     * ({@link FPAnchorPointLine})
     */
    private ArrayList<FPAnchorPointLine> mAnchorPointLines = new ArrayList<FPAnchorPointLine>();
    /**
     * Anchor point line color, which is used for drawing anchor point line
     */
    private int mAnchorPointLineColor = Color.GREEN;
    /**
     * Selected anchor point line color, which is used for drawing selected anchor point line
     */
    private int mSelectedAnchorPointLineColor = Color.rgb(0xFB, 0x16, 0x22);

    /**
     * The listener for view
     *
     * @see FPEditAnimationView.AnimationListener
     */
    private AnimationListener mAnimationListener = null;

    /**
     * Set to true by touch edits, such as adding, moving or adjusting shapes, and by the delete
     * methods. Nothing in this class sets it back to false, so it records whether such an edit
     * happened since a caller last reset it.
     */
    public boolean mChanges = false;

    /**
     * Linked view that onTouchEvent queries for its flow model and edit model. It must be non-null
     * once mOnTouchEventEnabled is true, because onTouchEvent dereferences it on every accepted
     * event.
     */
    public FPTordeRixView mTordeRixView = null;

    /**
     * Current edit mode, which selects the branch taken in onefinger_onTouchEvent. onTouchEvent
     * also changes it, depending on where a gesture starts: between AddFixedStepDirectionModel and
     * MoveDirectionModel, and between AddAnchorPointModel and AdjustAnchorPointModel.
     */
    private EditAnimationModel mModel = EditAnimationModel.AddAnchorPointModel;
    private Paint mPaint = null;
    /**
     * Last value passed to setScaleX or setScaleY. Pixel sizes (stroke width, arrow width, anchor
     * squares, pre-pass reach) are divided by it so they look the same on screen when the view is
     * scaled. With scale 2, a 20 px size becomes 10 px in view space.
     */
    private float mScale = 1;

    /**
     * Gesture points in view pixels. Drag modes move mStartActionPoint to mEndActionPoint after
     * each step, so each MOVE applies only the motion since the previous one.
     */
    private PointF mStartActionPoint;
    private PointF mEndActionPoint;

    /**
     * Receives every raw MotionEvent that passes the enabled check, before the edit-model check
     * and before any queueing.
     */
    private FPTordeRixView.EditMaskAndAnimationMotionEventListener mEditMaskAndAnimationMotionEventListener = null;

    /**
     * Touch handling stays off until a caller sets this. While it is false, onTouchEvent returns
     * false so this view does not consume the event.
     */
    public boolean mOnTouchEventEnabled = false;

    /**
     * Time of the last single-finger DOWN, or of the last multi-finger event. Events arriving
     * within 150 ms of it are queued instead of handled.
     */
    private long mStartTouchTime = 0;
    /**
     * Events held back during the 150 ms window. They are replayed in order, either by the delayed
     * runnable or by the first event that arrives after the window.
     */
    private ArrayList<CCTouchEvent> mPendingTouchEventArrayList = new ArrayList<CCTouchEvent>();
    /**
     * Group id shared by every segment of the fixed-step direction being drawn. It is the
     * wall-clock time in milliseconds when the group started.
     */
    private long mCurrentGroupId     = -1;
    /**
     * Becomes true once any event of the current gesture has more than one pointer, and is cleared
     * on the next DOWN. While it is set, the delayed replay discards the queue.
     */
    private boolean mMultipleFingers = false;

    /**
     * Anchor point line still being built in AddAnchorPointModel. It is already an element of
     * mAnchorPointLines, so each tap extends a visible line. Null means the next tap starts a new
     * line.
     */
    private FPAnchorPointLine mLastAnchorPointLine;
    /**
     * Direction being drawn by the current gesture. It is already in mDirectionExts, so it is
     * drawn while dragging, and it is reset to null on UP.
     */
    private FPDirectionExt mLastDirectionExt;

    /**
     * Target of a drag in AdjustAnchorPointModel. The flag is set on DOWN when a point was picked
     * or inserted, and the two indexes give the line and the point, with -1 meaning none.
     */
    private boolean mIsMoveAnchorPoint = false;
    private int mCurrentMoveAnchorPointLineIndex = -1;
    private int mCurrentMoveAnchorPointIndex = -1;

    /**
     * Target of a drag in MoveDirectionModel. At most one of these is non-negative: the group id
     * when the touched direction has a group id of zero or more, otherwise the index of a single
     * direction.
     */
    private int mCurrentMoveDirectionIndex = -1;
    private long mCurrentMoveDirectionGroupId = -1;
    /**
     * Whether the finger travelled more than 1 dp from mStartActionPoint during the current
     * gesture. Used to tell a tap from a drag in AdjustAnchorPointModel.
     */
    private boolean mTouchMoved = false;
    /**
     * Set on UP and cleared on DOWN. The delayed replay reads it together with the current mode to
     * decide whether to drop the queue.
     */
    private boolean mTouchUp = false;

    public FPEditAnimationView(Context context) {
        super(context);
        // The paint is created here because setScaleX, setScaleY and both draw helpers use mPaint
        // without a null check.
        initPaint();
    }

    public FPEditAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Switch edit animation model
     *
     * @param editAnimationModel The model of edit animation for line
     * @see EditAnimationModel
     */
    public void setModel(EditAnimationModel editAnimationModel) {
        mModel = editAnimationModel;
    }

    /**
     * Get current edit animation model
     *
     * @return The model of edit animation for line
     */
    public EditAnimationModel getModel() {
        return mModel;
    }

    /**
     * Listen for view about directions and anchor point lines changing.
     *
     * All directions will be listed as array AFTER some other operations( see callbacks for details).
     * @see AnimationListener
     * @see AnimationListener#directionsChanged(ArrayList)
     * @see AnimationListener#addDirection(FPDirection)
     * @see AnimationListener#deleteDirection(ArrayList)
     * @see AnimationListener#moveDirection(int, float, float)
     *
     * @param listener The listener for view
     */
    public void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Query the directions of view
     *
     * @return The directions
     * @see FPDirection
     */
    public ArrayList<FPDirection> directions() {
        // Builds a new list on each call and drops the selection flag. The start and end points
        // are the same PointF objects the view holds, so changing them changes the drawn shapes.
        ArrayList<FPDirection> directions = new ArrayList<FPDirection>();
        if (null != mDirectionExts) {
            for (int i = 0; i < mDirectionExts.size(); i++) {
                FPDirectionExt ext = mDirectionExts.get(i);
                FPDirection direction = new FPDirection();
                direction.mStartPoint   = ext.mStartPoint;
                direction.mEndPoint     = ext.mEndPoint;
                direction.mGroupId      = ext.mGroupId;
                direction.mIsStartDirection = ext.mIsStartDirection;
                direction.mIsEndDirection = ext.mIsEndDirection;
                directions.add(direction);
            }
        }
        return directions;
    }

    /**
     * Set directions, listener will be notified( see listener#directionsChanged)
     *
     * @param directions The directions
     *
     * @see AnimationListener#directionsChanged(ArrayList)
     */
    public void setDirections(ArrayList<FPDirection> directions) {
        // Wraps each given direction in a new, unselected FPDirectionExt, copying the point
        // references rather than the points. A null argument leaves the view with no directions.
        ArrayList<FPDirectionExt> directionExts = new ArrayList<FPDirectionExt>();
        if (null != directions) {
            for (int i = 0; i < directions.size(); i++) {
                FPDirection direction = directions.get(i);
                FPDirectionExt ext = new FPDirectionExt();
                ext.mStartPoint   = direction.mStartPoint;
                ext.mEndPoint     = direction.mEndPoint;
                ext.mGroupId      = direction.mGroupId;
                ext.mIsStartDirection = direction.mIsStartDirection;
                ext.mIsEndDirection = direction.mIsEndDirection;
                ext.mSelected = false;
                directionExts.add(ext);
            }
        }
        mDirectionExts = directionExts;
        invalidate();
        if (null != mAnimationListener) {
            // Selection is reported as cleared before the new list is sent, because every wrapped
            // direction starts unselected.
            mAnimationListener.directionsSelectChanged(false);
            mAnimationListener.directionsChanged(directions());
        }
    }

    /**
     * Set direction color which is not selected
     *
     * @param directionColor The color
     *
     * @see Color
     */
    public void setDirectionColor(int directionColor) {
        mDirectionColor = directionColor;
        invalidate();
    }

    /**
     * Get direction color which is not selected
     *
     * @see Color
     *
     * @return The color
     */
    public int getDirectionColor() {
        return mDirectionColor;
    }

    /**
     * Set direction color which is selected
     *
     * @param selectedDirectionColor The selectedDirection color
     *
     * @see Color
     */
    public void setSelectedDirectionColor(int selectedDirectionColor) {
        mSelectedDirectionColor = selectedDirectionColor;
        invalidate();
    }

    /**
     * Get direction color which is selected
     *
     * @see Color
     *
     * @return The color
     */
    public int getSelectedDirectionColor() {
        return mSelectedDirectionColor;
    }

    /**
     * Set anchor point line color which is not selected
     *
     * @param anchorPointLineColor The color
     *
     * @see Color
     */
    public void setAnchorPointLineColor(int anchorPointLineColor) {
        mAnchorPointLineColor = anchorPointLineColor;
        invalidate();
    }

    /**
     * Get anchor point line color which is not selected
     *
     * @see Color
     *
     * @return The color
     */
    public int getAnchorPointLineColor() {
        return mAnchorPointLineColor;
    }

    /**
     * Set anchor point line color which is selected
     *
     * @param selectedAnchorPointLineColor The selectedAnchorPointLine color
     *
     * @see Color
     */
    public void setSelectedAnchorPointLineColor(int selectedAnchorPointLineColor) {
        mSelectedAnchorPointLineColor = selectedAnchorPointLineColor;
        invalidate();
    }

    /**
     * Get anchor point line color which is selected
     *
     * @see Color
     *
     * @return The color
     */
    public int getSelectedAnchorPointLineColor() {
        return mSelectedAnchorPointLineColor;
    }

    /**
     * Query anchor point lines of view
     *
     * @return The anchor point lines
     */
    public ArrayList<ArrayList<PointF>> anchorPointLines() {
        ArrayList<ArrayList<PointF>> anchorPointLines = new ArrayList<ArrayList<PointF>>();
        if (null != mAnchorPointLines) {
            for (int i = 0; i < mAnchorPointLines.size(); i++) {
                // Adds each line's own point list rather than a copy, so the listener and the view
                // share the same lists and points.
                anchorPointLines.add(mAnchorPointLines.get(i).mAnchorPointLine);
            }
        }
        return anchorPointLines;
    }

    /**
     * Set anchor point lines
     *
     * @param anchorPointLines The anchor point lines
     */
    public void setAnchorPointLines(ArrayList<ArrayList<PointF>> anchorPointLines) {
        // Each given list is wrapped, not copied, and every line starts unselected. A null
        // argument clears all lines.
        mAnchorPointLines = new ArrayList<FPAnchorPointLine>();
        if (null != anchorPointLines) {
            for (int i = 0; i < anchorPointLines.size(); i++) {
                FPAnchorPointLine fpAnchorPointLine = new FPAnchorPointLine();
                fpAnchorPointLine.mAnchorPointLine = anchorPointLines.get(i);
                fpAnchorPointLine.mSelected = false;
                mAnchorPointLines.add(fpAnchorPointLine);
            }
        }
        // Forgets any open line, so the next tap in AddAnchorPointModel starts a new line instead
        // of extending one that was just replaced.
        mLastAnchorPointLine = null;
        invalidate();
        if (null != mAnimationListener) {
            mAnimationListener.anchorPointLinesChanged(anchorPointLines());
            mAnimationListener.anchorPointLinesSelectChanged(false);
        }
    }

    /**
     * BE careful about using this method with editAnimationModel=EditAnimationModel#AddAnchorPointModel
     * @see EditAnimationModel#AddAnchorPointModel
     * @see AnimationListener#addAnchorPointLine(ArrayList)
     *
     * Use this method, view will notify listener that the last anchor point line has been done.
     * Listener will receive returned line with the callback addAnchorPointLine
     */
    public void doneLastAnchorPointLine() {
        // Does nothing when no line is open. Otherwise the open line is reported once through
        // addAnchorPointLine and then closed, so the next tap starts a new line. The line itself
        // stays in mAnchorPointLines.
        if (null != mLastAnchorPointLine) {
            if (null != mAnimationListener) {
                mAnimationListener.addAnchorPointLine(mLastAnchorPointLine.mAnchorPointLine);
            }
            mLastAnchorPointLine = null;
            if (null != mAnimationListener) {
                mAnimationListener.anchorPointLinesChanged(anchorPointLines());
            }
        }
    }

    /**
     * BE careful about using this method with editAnimationModel=EditAnimationModel#AddAnchorPointModel
     * @see EditAnimationModel#AddAnchorPointModel
     * @see AnimationListener#addAnchorPoint(int, int, PointF)
     *
     * Use this method, view will check whether the last anchor point line exists
     */
    public boolean isExistsLastAnchorPointLine() {
        // True only when a line is open and holds at least one point. An open but empty line, such
        // as one emptied by removeLastAnchorPointLineLastPoint, gives false.
        return (null != mLastAnchorPointLine) && (mLastAnchorPointLine.mAnchorPointLine.size() > 0);
    }

    /**
     * BE careful about using this method with editAnimationModel=EditAnimationModel#AddAnchorPointModel
     * @see EditAnimationModel#AddAnchorPointModel
     * @see AnimationListener#addAnchorPoint(int, int, PointF)
     *
     * Use this method, view will remove the last anchor point of the last anchor point line
     */
    public void removeLastAnchorPointLineLastPoint() {
        if (null != mLastAnchorPointLine) {
            if (mLastAnchorPointLine.mAnchorPointLine.size() > 0) {
                // Removes the newest point of the open line and redraws. The listener is not
                // notified, and a line emptied this way stays open and stays in the list.
                mLastAnchorPointLine.mAnchorPointLine.remove(mLastAnchorPointLine.mAnchorPointLine.size() - 1);
                invalidate();
            }
        }
    }

    /**
     * Keeps the stroke at 1.1 dp on screen: with density 2 and scale 2, dpToPx(1.1f) is 2, so the
     * width becomes 1. setScaleY does the same, and mScale holds whichever axis was set last.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        mScale = scaleX;
        mPaint.setStrokeWidth(dpToPx(1.1f) * (1.f / mScale));
        invalidate();
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        mScale = scaleY;
        mPaint.setStrokeWidth(dpToPx(1.1f) * (1.f / mScale));
        invalidate();
    }

    /**
     * Strokes are the default style. The draw helpers switch to a fill style for dots and squares
     * and switch back afterwards.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dpToPx(1.1f) * (1.f / mScale));
    }

    /**
     * The colour set here is replaced by each draw helper, which picks the normal or selected
     * colour per shape. Directions are drawn first, so anchor point lines appear on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = 0xff00ff00;
        mPaint.setColor(color);

        for (int i = 0; i < mDirectionExts.size(); i++) {
            FPDirectionExt ext = mDirectionExts.get(i);
            drawDirection(canvas, ext);
        }

        for (int i = 0; i < mAnchorPointLines.size(); i++) {
            drawAnchorPointLine(canvas, mAnchorPointLines.get(i));
        }
    }

    /**
     * Draws one direction in view pixels. It draws a filled dot at the start when the group id is
     * negative or mIsStartDirection is set, then a line from the dot's edge to the end point. An
     * open arrowhead is added when mIsEndDirection is set.
     */
    private void drawDirection(Canvas canvas, FPDirectionExt ext) {
        if (null == ext) {
            return;
        }

        // Radius of the start dot and half the arrowhead width. It is 5 dp divided by the scale,
        // so it keeps its on-screen size.
        float arrow_width = dpToPx(5.f) / mScale;
        if(ext.mSelected) {
            mPaint.setColor(mSelectedDirectionColor);
        } else {
            mPaint.setColor(mDirectionColor);
        }

        PointF start_point = pointFromSTDPoint(ext.mStartPoint);
        PointF end_point = pointFromSTDPoint(ext.mEndPoint);

        // draw start point
        if (ext.mGroupId < 0 || ext.mIsStartDirection ) {
            // The dot is filled, then the style goes back to STROKE, which the line and arrowhead
            // rely on.
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(start_point.x, start_point.y, arrow_width, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }

        // draw direction path
        PointF direction_start_point = new PointF();
        // arctan is the segment's angle folded into the first quadrant from the absolute slope;
        // the signs of delta_x and delta_y are applied separately below. For start (0,0) and end
        // (30,40), arctan is atan(4/3), with cosine 0.6 and sine 0.8.
        float delta_x = end_point.x - start_point.x;
        float delta_y = end_point.y - start_point.y;
        float arctan = 0;
        // A vertical segment has no slope, so the angle is fixed at 90 degrees instead of dividing
        // by zero.
        if (delta_x == 0) {
            arctan = (float) (Math.PI / 2);
        } else {
            arctan = (float) Math.atan(Math.abs(delta_y / delta_x));
        }
        // The visible line starts on the dot's edge. With arrow_width 10 and the example above,
        // the start moves to (6,8), which is 10 pixels along the segment.
        if (ext.mGroupId < 0 || ext.mIsStartDirection) {
            if (delta_x < 0) {
                direction_start_point.x = (float) (start_point.x - arrow_width * Math.cos(arctan));
            } else {
                direction_start_point.x = (float) (start_point.x + arrow_width * Math.cos(arctan));
            }

            if (delta_y < 0) {
                direction_start_point.y = (float) (start_point.y - arrow_width * Math.sin(arctan));
            } else {
                direction_start_point.y = (float) (start_point.y + arrow_width * Math.sin(arctan));
            }
            start_point = direction_start_point;
        }
        // Segments with a non-negative group id that do not start their group have no dot. Their
        // line therefore begins exactly at the start point and joins the previous segment's end.
        canvas.drawLine(start_point.x, start_point.y, end_point.x, end_point.y, mPaint);

        // draw arrow
        if (ext.mIsEndDirection == true) {
            // Each arrowhead wing is sqrt(2) times arrow_width long and turned 45 degrees to
            // either side of the segment. It therefore reaches arrow_width back along the segment
            // and arrow_width sideways.
            float angle = (float) (Math.PI / 4);
            float arrow_arctan_minus = (float) (arctan - angle);
            float arrow_arctan_plus = (float) (arctan + angle);

            PointF left = new PointF();
            PointF right = new PointF();

            // Wings point back toward the start, so on each axis the sign is opposite to the
            // direction of travel. For a segment pointing right (arctan 0, arrow_width 10), the
            // wings end at (end.x - 10, end.y + 10) and (end.x - 10, end.y - 10).
            if (delta_x < 0) {
                left.x = (float) (end_point.x + (Math.sqrt(2) * arrow_width) * Math.cos(arrow_arctan_minus));
                right.x = (float) (end_point.x + (Math.sqrt(2) * arrow_width) * Math.cos(arrow_arctan_plus));
            } else {
                left.x = (float) (end_point.x - (Math.sqrt(2) * arrow_width) * Math.cos(arrow_arctan_minus));
                right.x = (float) (end_point.x - (Math.sqrt(2) * arrow_width) * Math.cos(arrow_arctan_plus));
            }
            if (delta_y < 0) {
                left.y = (float) (end_point.y + (Math.sqrt(2) * arrow_width) * Math.sin(arrow_arctan_minus));
                right.y = (float) (end_point.y + (Math.sqrt(2) * arrow_width) * Math.sin(arrow_arctan_plus));
            } else {
                left.y = (float) (end_point.y - (Math.sqrt(2) * arrow_width) * Math.sin(arrow_arctan_minus));
                right.y = (float) (end_point.y - (Math.sqrt(2) * arrow_width) * Math.sin(arrow_arctan_plus));
            }

            // The arrowhead is an open V through the end point, stroked rather than filled.
            Path arrowPath = new Path();
            arrowPath.moveTo(left.x, left.y);
            arrowPath.lineTo(end_point.x, end_point.y);
            arrowPath.lineTo(right.x, right.y);
            canvas.drawPath(arrowPath, mPaint);
        }
    }

    /**
     * Draws each point as a square 6 dp wide on screen and joins it to the previous point. A
     * one-point line is a lone square, and an empty line draws nothing.
     */
    private void drawAnchorPointLine(Canvas canvas, FPAnchorPointLine fpAnchorPointLine) {
        if (null == fpAnchorPointLine) {
            return;
        }
        if(fpAnchorPointLine.mSelected) {
            mPaint.setColor(mSelectedAnchorPointLineColor);
        } else {
            mPaint.setColor(mAnchorPointLineColor);
        }
        for (int i = 0; i < fpAnchorPointLine.mAnchorPointLine.size(); i++) {
            PointF anchorPoint = pointFromSTDPoint(fpAnchorPointLine.mAnchorPointLine.get(i));
            RectF anchorPointRect = new RectF();
            // Converted to int before halving, so the square's edge is a whole number of pixels.
            // With density 2 and scale 1 it is 12, reaching 6 pixels on each side of the point.
            final int anchor_point_size = (int)(dpToPx(6.f) / mScale);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(anchorPoint.x - anchor_point_size / 2.f,
                            anchorPoint.y - anchor_point_size / 2.f,
                            anchorPoint.x + anchor_point_size / 2.f,
                            anchorPoint.y + anchor_point_size / 2.f,
                            mPaint);
            mPaint.setStyle(Paint.Style.STROKE);

            // Point 0 has no predecessor. Each later point draws the segment from the previous
            // one, so n points give n - 1 segments.
            if (i > 0) {
                PointF last_anchor_point = pointFromSTDPoint(fpAnchorPointLine.mAnchorPointLine.get(i - 1));
                canvas.drawLine(last_anchor_point.x, last_anchor_point.y,
                                anchorPoint.x, anchorPoint.y,
                                mPaint);
            }
        }
    }

    /**
     * Maps view pixels to standard coordinates: the left and right edges become -1 and 1, the top
     * becomes 1 and the bottom -1. In a 400 by 800 view, pixel (100, 200) becomes (-0.5, 0.5). It
     * uses the current size, so the result depends on the view having been laid out.
     */
    private PointF stdPointFromPoint(PointF point) {
        PointF std_point = new PointF(0, 0);
        std_point.x = (-1) + point.x / getWidth() * 2.f;
        std_point.y = 1 - point.y / getHeight() * 2.f;
        return std_point;
    }

    /**
     * Inverse of stdPointFromPoint: x maps to (x + 1) / 2 of the width, and y is flipped back so
     * that 1 is the top. In a 400 by 800 view, (-0.5, 0.5) becomes (100, 200). Because stored
     * shapes use standard coordinates, they stretch with the view when its size changes.
     */
    private PointF pointFromSTDPoint(PointF point) {
        PointF new_point = new PointF(0, 0);
        new_point.x = (point.x - -1) / 1.f / 2.f * getWidth();
        new_point.y = getHeight() - ((point.y - -1) / 1.f / 2.f) * getHeight();
        return new_point;
    }

    /**
     * Register touch event listener for view
     *
     * @see FPTordeRixView.EditMaskAndAnimationMotionEventListener
     *
     * @param editAnimationMotionEventListener The listener
     */
    public void setEditMaskAndAnimationMotionEventListener(FPTordeRixView.EditMaskAndAnimationMotionEventListener editAnimationMotionEventListener) {
        mEditMaskAndAnimationMotionEventListener = editAnimationMotionEventListener;
    }

    /**
     * Runs the runnable on the main thread. With no delay, it runs at once when already on the
     * main thread and is posted to the main looper otherwise. With a delay, a new thread sleeps
     * and then posts it, so the call itself never blocks.
     */
    public static void postOnMainThread(final Runnable runnable, final long delayedMillis) {
        if (delayedMillis == 0) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(runnable);
            } else {
                runnable.run();
            }
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delayedMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt restarts the wait, up to two more times. The runnable is
                        // posted afterwards in every case.
                        try {
                            Thread.sleep(delayedMillis);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            try {
                                Thread.sleep(delayedMillis);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            }).start();
        }
    }

    /**
     * Entry point for all touches. Each event passes through four stages. First it is forwarded to
     * mEditMaskAndAnimationMotionEventListener. Then a mode pre-pass may change mModel based on
     * the touch position. Next, a 150 ms queue lets a second finger cancel the gesture. Finally,
     * onefinger_onTouchEvent does the editing. Every event that passes the enabled check is
     * consumed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!mOnTouchEventEnabled) {
            return false;
        }

        // Forwarding happens before the edit-model check, so the listener also sees touches made
        // while the linked view is in another flow model.
        if (null != mEditMaskAndAnimationMotionEventListener) {
            mEditMaskAndAnimationMotionEventListener.tordeRixView_onTouchEvent(event);
        }

        // Unless the linked view's flow model at index 0 is EditAnimationModel, the event is
        // consumed without editing anything.
        if (mTordeRixView.getFlowModel(0) != FPTordeRixView.TordeRixViewModel.EditAnimationModel) {
            return true;
        }

        // A second finger drops every queued event and restarts the 150 ms window, so none of the
        // events queued so far is handled. The flag also makes the pending delayed replay discard
        // its queue. mMultipleFingers stays set until the next DOWN.
        if (event.getPointerCount() > 1) {
            mMultipleFingers = true;

            mPendingTouchEventArrayList.clear();
            mStartTouchTime = System.currentTimeMillis();

            return true;
        }

        // Recorded before queueing, so the delayed replay can see that the gesture has already
        // ended.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchUp = false;
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            mTouchUp = true;
        }

        // Pre-pass for direction modes. It runs on the raw event before queueing, so the mode set
        // here is the one the replayed DOWN is handled in.
        if(mModel == EditAnimationModel.AddFixedStepDirectionModel || mModel == EditAnimationModel.MoveDirectionModel) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                PointF actionPoint = stdPointFromPoint(new PointF(event.getX(), event.getY()));
                float[] foundPointDistance = new float[]{-1};
                int clickDirectionIndex = indexOfClickDirection(actionPoint, foundPointDistance);
                if(clickDirectionIndex >= 0 && foundPointDistance[0] >= 0) {
                    // A DOWN within 10 dp on screen of the nearest direction turns the gesture
                    // into a move instead of a new stroke. Distances are in view pixels, so with
                    // density 2 and scale 1 the limit is 20 px.
                    if(foundPointDistance[0] <= dpToPx(10) / mScale) {
                        setModel(EditAnimationModel.MoveDirectionModel);
                    }
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                // This reads the mode from mTordeRixView, not from mModel. The switch back
                // therefore depends on that view reporting MoveDirectionModel.
                if(mTordeRixView.getEditAnimationModel(0) == EditAnimationModel.MoveDirectionModel) {
                    setModel(EditAnimationModel.AddFixedStepDirectionModel);
                }
            }
        } else if(mModel == EditAnimationModel.AddAnchorPointModel || mModel == EditAnimationModel.AdjustAnchorPointModel) {
            // Same idea for anchor lines. A DOWN near an existing line switches to
            // AdjustAnchorPointModel, so the gesture drags or inserts a point instead of extending
            // the open line.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchMoved = false;
                PointF actionPoint = stdPointFromPoint(new PointF(event.getX(), event.getY()));
                float[] foundPointDistance = new float[]{-1};
                int clickIndexOfAnchorPointLine = indexOfClickAnchorPointLine(actionPoint, foundPointDistance);
                if(clickIndexOfAnchorPointLine >= 0 && foundPointDistance[0] >= 0) {
                    // The reach here is 40 dp on screen, much wider than the 10 dp used for
                    // directions. With density 2 and scale 1 it is 80 px.
                    if(foundPointDistance[0] <= dpToPx(40) / mScale) {
                        setModel(EditAnimationModel.AdjustAnchorPointModel);
                    }
                }
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // Travel of more than 1 dp from mStartActionPoint marks the gesture as a drag. The
                // check is skipped while no start point has been recorded.
                PointF move_point = new PointF(event.getX(), event.getY());
                if(null != mStartActionPoint && Math.sqrt((move_point.x - mStartActionPoint.x) * (move_point.x - mStartActionPoint.x)
                        + (move_point.y - mStartActionPoint.y) * (move_point.y - mStartActionPoint.y)) > dpToPx(1.f)) {
                    mTouchMoved = true;
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                // A tap without a drag in adjust mode still appends the tapped point to the open
                // line, creating the line when none is open, just as AddAnchorPointModel would.
                if(mModel == EditAnimationModel.AdjustAnchorPointModel) {
                    if(!mTouchMoved && mModel == EditAnimationModel.AdjustAnchorPointModel) {
                        if (null == mLastAnchorPointLine) {
                            mLastAnchorPointLine = new FPAnchorPointLine();
                            mAnchorPointLines.add(mLastAnchorPointLine);
                        } // Create new line
                        PointF stdPoint = new PointF(event.getX(), event.getY());
                        mLastAnchorPointLine.mAnchorPointLine.add(stdPointFromPoint(stdPoint));
                        if(null != mAnimationListener) {
                            mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                        }
                    }

                    // Every adjust gesture ends back in AddAnchorPointModel with the drag target
                    // cleared, so the next gesture again chooses its mode in this pre-pass.
                    setModel(EditAnimationModel.AddAnchorPointModel);
                    // The queued events of this gesture must not be replayed in the new mode.
                    mPendingTouchEventArrayList.clear();
                    mIsMoveAnchorPoint = false;
                    mCurrentMoveAnchorPointLineIndex = -1;
                    mCurrentMoveAnchorPointIndex = -1;
                }
            }
        }

        // A single-finger DOWN opens a new 150 ms window: the queue is emptied, the start time is
        // taken, and a replay is scheduled on the main thread for when the window ends.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            mMultipleFingers = false;
            mStartTouchTime = System.currentTimeMillis();
            mPendingTouchEventArrayList.clear();
            final long delayedTimeMillis = 150;
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // When the mode is AdjustAnchorPointModel and the finger has already lifted,
                    // the queued events are dropped and none of them is replayed.
                    if((mModel == EditAnimationModel.AdjustAnchorPointModel) && (mTouchUp == true)) {
                        mPendingTouchEventArrayList.clear();
                        return;
                    }
                    // A gesture that gained a second finger is dropped as a whole. Otherwise the
                    // queued events are replayed in arrival order, and the queue is emptied so the
                    // flush in onTouchEvent cannot replay them again.
                    if (mMultipleFingers) {
                        mPendingTouchEventArrayList.clear();
                    } else {
                        for (int i = 0; i < mPendingTouchEventArrayList.size(); i++) {
                            CCTouchEvent event = mPendingTouchEventArrayList.get(i);
                            onefinger_onTouchEvent(event);
                        }
                        mPendingTouchEventArrayList.clear();
                    }
                }
            }, delayedTimeMillis);
        }

        // Events inside the window are copied and queued, not handled. For a DOWN at 0 ms with
        // MOVEs at 40 and 90 ms, all three wait for the replay at about 150 ms, while a MOVE at
        // 170 ms is handled directly.
        if (System.currentTimeMillis() - mStartTouchTime < 150) {
            CCTouchEvent touchEvent = new CCTouchEvent();
            touchEvent.mTouchPoint = new PointF(event.getX(), event.getY());
            touchEvent.mTouchAction = event.getAction();
            mPendingTouchEventArrayList.add(touchEvent);
            return true;
        }

        // An event after the window can arrive before the delayed replay has run. The queue is
        // therefore flushed first to keep events in order, and the replay then finds an empty
        // list.
        for(int i = 0; i < mPendingTouchEventArrayList.size(); i++) {
            onefinger_onTouchEvent(mPendingTouchEventArrayList.get(i));
        }
        mPendingTouchEventArrayList.clear();

        // Outside the window, each event is copied into a CCTouchEvent and handled at once.
        final CCTouchEvent touchEvent = new CCTouchEvent();
        touchEvent.mTouchPoint = new PointF(event.getX(), event.getY());
        touchEvent.mTouchAction = event.getAction();
        onefinger_onTouchEvent(touchEvent);

        return true;
    }

    /**
     * Applies one single-finger event to the shapes according to mModel, then redraws. Positions
     * arrive in view pixels and are stored in standard coordinates. It is called by the queue
     * replay and by the direct path in onTouchEvent, so a DOWN can be handled about 150 ms after
     * it happened.
     */
    public boolean onefinger_onTouchEvent(final CCTouchEvent event) {
        // Free drawing of one unchained arrow per gesture: DOWN creates a zero-length direction,
        // MOVE moves its end, and UP keeps or drops it.
        if (mModel == EditAnimationModel.AddDirectionModel) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
                mLastDirectionExt = new FPDirectionExt();
                mDirectionExts.add(mLastDirectionExt);
                mLastDirectionExt.mStartPoint = stdPointFromPoint(mStartActionPoint);
                mLastDirectionExt.mEndPoint = mLastDirectionExt.mStartPoint;
                mLastDirectionExt.mSelected = false;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                // A MOVE that finds no current direction starts one from the last recorded start
                // point.
                if (null == mLastDirectionExt) {
                    mLastDirectionExt = new FPDirectionExt();
                    mDirectionExts.add(mLastDirectionExt);
                    mLastDirectionExt.mStartPoint = stdPointFromPoint(mStartActionPoint);
                }
                mLastDirectionExt.mEndPoint = stdPointFromPoint(mEndActionPoint);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                if (null != mLastDirectionExt) {
                    mLastDirectionExt.mEndPoint = stdPointFromPoint(mEndActionPoint);
                    PointF start_point_l_res = pointFromSTDPoint(mLastDirectionExt.mStartPoint);
                    PointF end_point_l_res = pointFromSTDPoint(mLastDirectionExt.mEndPoint);
                    // The length is in view pixels, not dp, and a stroke shorter than 25 px is
                    // removed without any notification. From (100,100) to (115,115) the length is
                    // about 21.2 px, so that stroke is dropped.
                    float length = (float) Math.sqrt((end_point_l_res.x - start_point_l_res.x) * (end_point_l_res.x - start_point_l_res.x) + (end_point_l_res.y - start_point_l_res.y) * (end_point_l_res.y - start_point_l_res.y));
                    if(length < 25.f) {
                        mDirectionExts.remove(mLastDirectionExt);
                    } else {
                        mChanges = true;
                        if(null != mAnimationListener) {
                            mAnimationListener.addDirection(mLastDirectionExt);
                            mAnimationListener.directionsChanged(directions());
                        }
                    }
                }
                mLastDirectionExt = null;
            }
        } else if (mModel == EditAnimationModel.AddFixedStepDirectionModel) {
            // Chained drawing: one gesture produces a group of short segments sharing
            // mCurrentGroupId. The first is marked as the start and the last as the end, and each
            // segment starts where the previous one stopped.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
                mLastDirectionExt = new FPDirectionExt();
                mDirectionExts.add(mLastDirectionExt);
                mLastDirectionExt.mStartPoint = stdPointFromPoint(mStartActionPoint);
                mLastDirectionExt.mEndPoint = mLastDirectionExt.mStartPoint;
                mLastDirectionExt.mSelected = false;
                // Wall-clock milliseconds serve as the group id. The value is positive, which the
                // select code relies on when it toggles whole groups with mGroupId > 0.
                mCurrentGroupId = new java.util.Date().getTime();
                mLastDirectionExt.mGroupId = mCurrentGroupId;
                mLastDirectionExt.mIsStartDirection = true;
                mLastDirectionExt.mIsEndDirection = false;

            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                if (null == mLastDirectionExt) {
                    mLastDirectionExt = new FPDirectionExt();
                    mDirectionExts.add(mLastDirectionExt);
                    mLastDirectionExt.mStartPoint = stdPointFromPoint(mStartActionPoint);
                    mLastDirectionExt.mSelected = false;
                    mCurrentGroupId = new java.util.Date().getTime();
                    mLastDirectionExt.mGroupId = mCurrentGroupId;
                    mLastDirectionExt.mIsStartDirection = true;
                    mLastDirectionExt.mIsEndDirection = false;
                }
                mLastDirectionExt.mEndPoint = stdPointFromPoint(mEndActionPoint);
                // Once the current segment reaches 0.01 in standard units, it is reported through
                // addDirection and a new zero-length segment starts at the finger. In a 400 px
                // wide view, 0.01 is 2 px horizontally.
                if(Math.sqrt((mLastDirectionExt.mEndPoint.x - mLastDirectionExt.mStartPoint.x) * (mLastDirectionExt.mEndPoint.x - mLastDirectionExt.mStartPoint.x)
                        + (mLastDirectionExt.mEndPoint.y - mLastDirectionExt.mStartPoint.y) * (mLastDirectionExt.mEndPoint.y - mLastDirectionExt.mStartPoint.y)) >= 0.01) {
                    if(null != mAnimationListener) {
                        mAnimationListener.addDirection(mLastDirectionExt);
                    }
                    // add new direction
                    mLastDirectionExt = new FPDirectionExt();
                    mDirectionExts.add(mLastDirectionExt);
                    mLastDirectionExt.mStartPoint = stdPointFromPoint(mEndActionPoint);
                    mLastDirectionExt.mEndPoint = mLastDirectionExt.mStartPoint;
                    mLastDirectionExt.mGroupId = mCurrentGroupId;
                    mLastDirectionExt.mIsStartDirection = false;
                    mLastDirectionExt.mIsEndDirection = false;
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                if (null != mLastDirectionExt) {
                    mLastDirectionExt.mEndPoint = stdPointFromPoint(mEndActionPoint);
                    mLastDirectionExt.mIsEndDirection = true;

                    // Counts the group's segments, including the one just ended, before that
                    // segment may be removed.
                    int directionCountOfGroup = 0;
                    for(int i = 0; i < mDirectionExts.size(); i++) {
                        if(mDirectionExts.get(i).mGroupId == mLastDirectionExt.mGroupId) {
                            ++directionCountOfGroup;
                        }
                    }

                    PointF start_point_l_res = pointFromSTDPoint(mLastDirectionExt.mStartPoint);
                    PointF end_point_l_res = pointFromSTDPoint(mLastDirectionExt.mEndPoint);
                    float length = (float) Math.sqrt((end_point_l_res.x - start_point_l_res.x) * (end_point_l_res.x - start_point_l_res.x) + (end_point_l_res.y - start_point_l_res.y) * (end_point_l_res.y - start_point_l_res.y));
                    // The last segment is dropped when it is shorter than 25 px. The list's new
                    // tail then becomes the end segment, and the listener is told to delete the
                    // tail's index and add it again, so it receives the changed end flag.
                    if (length < 25.f) {
                        mDirectionExts.remove(mLastDirectionExt);
                        if (mDirectionExts.size() > 0) {
                            mLastDirectionExt = mDirectionExts.get(mDirectionExts.size() - 1);
                            mLastDirectionExt.mIsEndDirection = true;
                            if(null != mAnimationListener) {
                                ArrayList<Integer> deleteDirectionIndexes = new ArrayList<Integer>();
                                deleteDirectionIndexes.add(mDirectionExts.size() - 1);
                                mAnimationListener.deleteDirection(deleteDirectionIndexes);
                                mAnimationListener.addDirection(mLastDirectionExt);
                            }
                        }

                        // directionsChanged is sent only if the group had more segments than the
                        // one just removed.
                        if(directionCountOfGroup > 1) {
                            mChanges = true;
                            if (null != mAnimationListener) {
                                mAnimationListener.directionsChanged(directions());
                            }
                        }
                    } else {
                        // A long enough last segment is reported like the earlier ones, followed
                        // by the whole list.
                        mChanges = true;
                        if(null != mAnimationListener) {
                            mAnimationListener.addDirection(mLastDirectionExt);
                        }
                        if(null != mAnimationListener) {
                            mAnimationListener.directionsChanged(directions());
                        }
                    }
                }
                mLastDirectionExt = null;
            }

        } else if(mModel == EditAnimationModel.MoveDirectionModel) {
            // Drags an existing direction or its whole group. DOWN picks the nearest direction
            // with no distance limit; when this mode was entered through the pre-pass, that
            // direction lay within 10 dp.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());

                int index = indexOfClickDirection(stdPointFromPoint(mStartActionPoint));
                if(index >= 0) {
                    FPDirectionExt ext = mDirectionExts.get(index);
                    // A group id of zero or more moves the whole group, while a negative id moves
                    // only this direction.
                    if(ext.mGroupId >= 0) {
                        mCurrentMoveDirectionGroupId = ext.mGroupId;
                        mCurrentMoveDirectionIndex = -1;
                    } else {
                        mCurrentMoveDirectionGroupId = -1;
                        mCurrentMoveDirectionIndex = index;
                    }
                } else {
                    mCurrentMoveDirectionIndex = -1;
                    mCurrentMoveDirectionGroupId = -1;
                }
                if(null != mAnimationListener) {
                    mAnimationListener.directionsChanged(directions());
                }
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                if(((mCurrentMoveDirectionGroupId >= 0) || (mCurrentMoveDirectionIndex >= 0)) && (mDirectionExts != null)) {
                    mEndActionPoint = new PointF(event.getX(), event.getY());

                    PointF up_std_point = stdPointFromPoint(mStartActionPoint);
                    PointF down_std_point = stdPointFromPoint(mEndActionPoint);
                    // Deltas are in standard units. In a 400 by 800 view, moving 20 px right and
                    // 20 px down gives change_x 0.1 and change_y -0.05, because y points up.
                    float change_x = down_std_point.x - up_std_point.x;
                    float change_y = down_std_point.y - up_std_point.y;
                    if(mCurrentMoveDirectionIndex >= 0) {
                        FPDirectionExt ext = mDirectionExts.get(mCurrentMoveDirectionIndex);
                        // Points are changed in place, so lists handed out earlier by directions()
                        // see the move as well.
                        ext.mStartPoint.x += change_x;
                        ext.mStartPoint.y += change_y;
                        ext.mEndPoint.x += change_x;
                        ext.mEndPoint.y += change_y;
                        if(null != mAnimationListener) {
                            mAnimationListener.moveDirection(mCurrentMoveDirectionIndex, change_x, change_y);
                        }
                    } else if(mCurrentMoveDirectionGroupId >= 0){
                        for(int i = 0; i < mDirectionExts.size(); i++) {
                            FPDirectionExt ext = mDirectionExts.get(i);
                            if(ext.mGroupId == mCurrentMoveDirectionGroupId) {
                                ext.mStartPoint.x += change_x;
                                ext.mStartPoint.y += change_y;
                                ext.mEndPoint.x += change_x;
                                ext.mEndPoint.y += change_y;
                            }
                        }
                        if(null != mAnimationListener) {
                            mAnimationListener.moveDirectionGroup(mCurrentMoveDirectionGroupId, change_x, change_y);
                        }
                    }

                    // Making the current point the new start keeps each delta incremental, so the
                    // reported deltas add up to the total drag.
                    mStartActionPoint = mEndActionPoint;

                    mChanges = true;
                }
                // Anchor lines are reported after every MOVE in this mode, whether or not a
                // direction is being dragged.
                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                mCurrentMoveDirectionIndex = -1;
                mCurrentMoveDirectionGroupId = -1;
                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            }

        } else if(mModel == EditAnimationModel.MoveAnchorPointModel) {
            // Drags a whole anchor point line. DOWN picks the nearest line with no distance limit,
            // and each MOVE shifts all of that line's points by the same delta.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
                mCurrentMoveAnchorPointLineIndex = indexOfClickAnchorPointLine(stdPointFromPoint(mStartActionPoint));
                mCurrentMoveAnchorPointIndex = -1;
                if(null != mAnimationListener) {
                    mAnimationListener.directionsChanged(directions());
                }

            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                if((mCurrentMoveAnchorPointLineIndex >= 0) && (mAnchorPointLines != null)) {
                    mEndActionPoint = new PointF(event.getX(), event.getY());
                    PointF up_std_point = stdPointFromPoint(mStartActionPoint);
                    PointF down_std_point = stdPointFromPoint(mEndActionPoint);
                    float change_x = down_std_point.x - up_std_point.x;
                    float change_y = down_std_point.y - up_std_point.y;

                    if(mCurrentMoveAnchorPointLineIndex >= 0) {
                        FPAnchorPointLine fpAnchorPointLine = mAnchorPointLines.get(mCurrentMoveAnchorPointLineIndex);
                        int i = 0;
                        while ((fpAnchorPointLine.mAnchorPointLine != null) && (i < fpAnchorPointLine.mAnchorPointLine.size())) {
                            // Points move in place and are not clamped to the -1 to 1 range here,
                            // so the whole line keeps its shape while it moves.
                            fpAnchorPointLine.mAnchorPointLine.get(i).x += change_x;
                            fpAnchorPointLine.mAnchorPointLine.get(i).y += change_y;
                            ++i;
                        }
                        if(null != mAnimationListener) {
                            mAnimationListener.moveAnchorPointLine(mCurrentMoveAnchorPointLineIndex, change_x, change_y);
                        }
                    }

                    mStartActionPoint = mEndActionPoint;
                    mChanges = true;
                }
                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                mCurrentMoveAnchorPointLineIndex = -1;
                mCurrentMoveAnchorPointIndex = -1;
                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            }

        } else if(mModel == EditAnimationModel.AdjustAnchorPointModel) {
            // Drags a single anchor point, or inserts a point where the finger touches a segment
            // and then drags it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
                // Select the point in select range
                int[] value = indexOfMovePoint(mStartActionPoint);
                // An existing point within 10 dp takes priority over inserting a new one.
                if (null != value) {
                    mIsMoveAnchorPoint = true;
                    mCurrentMoveAnchorPointLineIndex = value[0];
                    mCurrentMoveAnchorPointIndex = value[1];
                }

                // Otherwise the touch point is inserted into a line at the segment under the
                // finger, reported through addAnchorPoint, and made the drag target. One gesture
                // thus both adds and positions a point.
                if (!mIsMoveAnchorPoint) {
                    // Add point to line in insert range
                    int i = 0;
                    while ((null != mAnchorPointLines) && (i < mAnchorPointLines.size())) {
                        int position = indexOfInsertPointInAnchorPointLine(mAnchorPointLines.get(i).mAnchorPointLine, mStartActionPoint);
                        if (position >= 0) {
                            mIsMoveAnchorPoint = true;
                            mCurrentMoveAnchorPointLineIndex = i;
                            mCurrentMoveAnchorPointIndex = position;
                            PointF insertPoint = stdPointFromPoint(mStartActionPoint);
                            // Inserting at position puts the new point between position - 1 and
                            // position, keeping the line's order.
                            mAnchorPointLines.get(i).mAnchorPointLine.add(position, insertPoint);
                            if (null != mAnimationListener) {
                                mAnimationListener.addAnchorPoint(mCurrentMoveAnchorPointLineIndex, mCurrentMoveAnchorPointIndex, insertPoint);
                            }
                        }
                        ++i;
                    }
                }

                if (null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only a gesture whose DOWN picked or inserted a point moves anything.
                if(mIsMoveAnchorPoint == true && mCurrentMoveAnchorPointLineIndex >= 0 && !(mCurrentMoveAnchorPointIndex < 0) && (null != mAnchorPointLines) && (mAnchorPointLines.size() > mCurrentMoveAnchorPointLineIndex)) {
                    // Move
                    mEndActionPoint = new PointF(event.getX(), event.getY());

                    PointF up_std_point = stdPointFromPoint(mStartActionPoint);
                    PointF down_std_point = stdPointFromPoint(mEndActionPoint);
                    float change_x = down_std_point.x - up_std_point.x;
                    float change_y = down_std_point.y - up_std_point.y;

                    FPAnchorPointLine fpAnchorPointLine = mAnchorPointLines.get(mCurrentMoveAnchorPointLineIndex);
                    PointF point = fpAnchorPointLine.mAnchorPointLine.get(mCurrentMoveAnchorPointIndex);
                    point.x += change_x;
                    point.y += change_y;
                    // The moved point is clamped to the standard range -1 to 1, so it cannot leave
                    // the view.
                    if(point.x < -1) {
                        point.x = -1;
                    }
                    if(point.x > 1) {
                        point.x = 1;
                    }
                    if(point.y < -1) {
                        point.y = -1;
                    }
                    if(point.y > 1) {
                        point.y = 1;
                    }

                    mStartActionPoint = mEndActionPoint;

                    if (null != mAnimationListener) {
                        mAnimationListener.adjustAnchorPoint(mCurrentMoveAnchorPointLineIndex, mCurrentMoveAnchorPointIndex, point);
                    }
                    mChanges = true;
                }
                if (null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(mIsMoveAnchorPoint) {
                    mIsMoveAnchorPoint = false;
                    mCurrentMoveAnchorPointLineIndex = -1;
                    mCurrentMoveAnchorPointIndex = -1;
                }
                if (null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            }
        } else if(mModel == EditAnimationModel.AddAnchorPointModel) {
            // Builds the open line: each DOWN appends a point to it, creating and listing a new
            // line when none is open. The line stays open across gestures until
            // doneLastAnchorPointLine is called.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
                if (null == mLastAnchorPointLine) {
                    mLastAnchorPointLine = new FPAnchorPointLine();
                    mAnchorPointLines.add(mLastAnchorPointLine);
                }
                mLastAnchorPointLine.mAnchorPointLine.add(stdPointFromPoint(mStartActionPoint));
                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                if(null == mLastAnchorPointLine) {
                    mLastAnchorPointLine = new FPAnchorPointLine();
                    mAnchorPointLines.add(mLastAnchorPointLine);
                    mLastAnchorPointLine.mAnchorPointLine.add(stdPointFromPoint(mEndActionPoint));
                } else {
                    // Dragging repositions the point added on DOWN by replacing the last point, so
                    // a gesture adds one point, placed wherever the finger lifts.
                    int size = mLastAnchorPointLine.mAnchorPointLine.size();
                    if(size > 0) {
                        PointF stdPoint = stdPointFromPoint(mEndActionPoint);
                        mLastAnchorPointLine.mAnchorPointLine.remove(size - 1);
                        mLastAnchorPointLine.mAnchorPointLine.add(stdPoint);
                    }
                }
                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger only records the change; the line stays open for the next
                // tap.
                mChanges = true;

                if(null != mAnimationListener) {
                    mAnimationListener.anchorPointLinesChanged(anchorPointLines());
                }
            }

        } else if(mModel == EditAnimationModel.SelectModel || mModel == EditAnimationModel.SelectDirectionModel || mModel == EditAnimationModel.SelectAnchorPointModel) {
            // Tap to select: DOWN records the start, and UP toggles the shape nearest the lift
            // point, but only if the finger moved at most 5 dp. Drags therefore select nothing.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                if(Math.sqrt((mEndActionPoint.x - mStartActionPoint.x) * (mEndActionPoint.x - mStartActionPoint.x) + (mEndActionPoint.y - mStartActionPoint.y) * (mEndActionPoint.y - mStartActionPoint.y)) <= dpToPx(5.f)) {
                    int[] indexes = new int[2];
                    clickPoint(stdPointFromPoint(mEndActionPoint), indexes);
                    int anchor_point_line_index = indexes[0];
                    int direction_index = indexes[1];

                    // Anchor lines are toggled one at a time. Afterwards the listener learns
                    // whether any line is still selected, not which one.
                    if(anchor_point_line_index >= 0) {
                        FPAnchorPointLine fpAnchorPointLine = mAnchorPointLines.get(anchor_point_line_index);
                        fpAnchorPointLine.mSelected = !fpAnchorPointLine.mSelected;

                        boolean existsSelected = false;
                        for(int i = mAnchorPointLines.size(); i > 0; --i) {
                            fpAnchorPointLine = mAnchorPointLines.get(i - 1);
                            if(fpAnchorPointLine.mSelected) {
                                existsSelected = true;
                                break;
                            }
                        }
                        if(null != mAnimationListener) {
                            mAnimationListener.anchorPointLinesSelectChanged(existsSelected);
                        } // Notify anchor point lines select changed

                    } else if(direction_index >= 0) {
                        FPDirectionExt direct_res = mDirectionExts.get(direction_index);
                        direct_res.mSelected = !direct_res.mSelected;
                        boolean select = direct_res.mSelected;
                        // All directions in the same positive group take the toggled direction's
                        // new state, so a group selects and deselects as one.
                        if(direct_res.mGroupId > 0) {
                            for(int i = 0; i < mDirectionExts.size(); i++) {
                                FPDirectionExt ext = mDirectionExts.get(i);
                                if(ext.mGroupId == direct_res.mGroupId) {
                                    ext.mSelected = select;
                                }
                            }
                        }


                        boolean existsSelected = false;
                        for(int i = mDirectionExts.size(); i > 0; --i) {
                            direct_res = mDirectionExts.get(i - 1);
                            if(!direct_res.mSelected) {
                                continue;
                            }
                            existsSelected = true;
                            break;
                        }
                        if(null != mAnimationListener) {
                            mAnimationListener.directionsSelectChanged(existsSelected);
                        } // Notify directions select changed
                    }
                }
            }
        } else if(mModel == EditAnimationModel.SelectModel_Or_AddDirectionModel) {
            // Either draws a direction or selects. A drag of more than 2 dp starts a direction,
            // while a lift within 5 dp of the start is treated as a tap.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartActionPoint = new PointF(event.getX(), event.getY());
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                // Until the finger has moved more than 2 dp, no direction exists, so small jitter
                // before a tap creates nothing.
                if(Math.sqrt((mEndActionPoint.x - mStartActionPoint.x) * (mEndActionPoint.x - mStartActionPoint.x) + (mEndActionPoint.y - mStartActionPoint.y) * (mEndActionPoint.y - mStartActionPoint.y)) > dpToPx(2.f)) {
                    if(null == mLastDirectionExt) {
                        mLastDirectionExt = new FPDirectionExt();
                        mDirectionExts.add(mLastDirectionExt);
                        mLastDirectionExt.mSelected = false;
                        mLastDirectionExt.mStartPoint = stdPointFromPoint(mStartActionPoint);
                    }
                }
                if(null != mLastDirectionExt) {
                    mLastDirectionExt.mEndPoint = stdPointFromPoint(mEndActionPoint);
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                mEndActionPoint = new PointF(event.getX(), event.getY());
                // For a tap, any direction started by a small wobble is removed. The shapes under
                // the finger are then toggled by hit test rather than by nearest shape.
                if(Math.sqrt((mEndActionPoint.x - mStartActionPoint.x) * (mEndActionPoint.x - mStartActionPoint.x) + (mEndActionPoint.y - mStartActionPoint.y) * (mEndActionPoint.y - mStartActionPoint.y)) <= dpToPx(5.f)) {
                    mDirectionExts.remove(mLastDirectionExt);
                    clikPoint(mEndActionPoint);
                } else {
                    if(null != mLastDirectionExt) {
                        mLastDirectionExt.mEndPoint = stdPointFromPoint(mEndActionPoint);
                        PointF start_point_l_res = pointFromSTDPoint(mLastDirectionExt.mStartPoint);
                        PointF end_point_l_res = pointFromSTDPoint(mLastDirectionExt.mEndPoint);
                        float length = (float) Math.sqrt((end_point_l_res.x - start_point_l_res.x) * (end_point_l_res.x - start_point_l_res.x) + (end_point_l_res.y - start_point_l_res.y) * (end_point_l_res.y - start_point_l_res.y));
                        // Uses the same 25 px minimum as AddDirectionModel. A kept direction is
                        // reported only through directionsChanged, not through addDirection.
                        if(length < 25.f) {
                            mDirectionExts.remove(mLastDirectionExt);
                        } else {
                            mChanges = true;
                            if(null != mAnimationListener) {
                                mAnimationListener.directionsChanged(directions());
                            }
                        }
                    }
                }
                mLastDirectionExt = null;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Finds the nearest anchor line and the nearest direction to a point in standard coordinates,
     * both measured in view pixels, and writes the winner into indexes as [line, -1], [-1,
     * direction] or [-1, -1]. There is no distance limit, so a tap far from everything still picks
     * the nearest shape.
     */
    private void clickPoint(PointF point, int[] indexes) {
        float min_anchor_point_line_distance = -1;
        int closest_anchor_point_line_index = -1;
        for(int i = 0; i < mAnchorPointLines.size(); i++) {
            FPAnchorPointLine fpAnchorPointLine = mAnchorPointLines.get(i);
            float distance = distanceFromPointToAnchorPointLine(point, fpAnchorPointLine.mAnchorPointLine);
            // The first line sets the initial minimum. A later line replaces it only when closer
            // while the current minimum is above zero. An empty line counts as 100000 px away.
            if(min_anchor_point_line_distance == -1 || (distance < min_anchor_point_line_distance && min_anchor_point_line_distance > 0)) {
                min_anchor_point_line_distance = distance;
                closest_anchor_point_line_index = i;
            }
        }

        float min_direction_distance = -1;
        int closest_direction_index = -1;
        for(int i = 0; i < mDirectionExts.size(); i++) {
            FPDirectionExt direction = mDirectionExts.get(i);
            float distance = distanceFromPointToLine(pointFromSTDPoint(point), pointFromSTDPoint(direction.mStartPoint), pointFromSTDPoint(direction.mEndPoint));
            if(min_direction_distance == -1 || ((distance < min_direction_distance && min_direction_distance > 0))) {
                min_direction_distance = distance;
                closest_direction_index = i;
            }
        }
        // A negative minimum means that list is empty. When both minima are positive, the line
        // wins only if strictly closer, so a tie goes to the direction.
        if(min_anchor_point_line_distance > 0 && min_direction_distance > 0) {
            if(min_anchor_point_line_distance < min_direction_distance) {
                indexes[0] = closest_anchor_point_line_index;
                indexes[1] = -1;
            } else {
                indexes[0] = -1;
                indexes[1] = closest_direction_index;
            }
        } else if(min_anchor_point_line_distance > 0 && min_direction_distance < 0) {
            indexes[0] = closest_anchor_point_line_index;
            indexes[1] = -1;
        } else if(min_anchor_point_line_distance < 0 && min_direction_distance > 0) {
            indexes[0] = -1;
            indexes[1] = closest_direction_index;
        } else {
            indexes[0] = -1;
            indexes[1] = -1;
        }
    }

    /**
     * Hit-test selection at a point in view pixels. Depending on the mode, it toggles directions
     * whose segment passes under the point and lines whose segment or anchor point is near it,
     * then tells the listener whether anything of that kind is still selected.
     */
    private void clikPoint(PointF point) {
        if(mModel == EditAnimationModel.SelectModel || mModel == EditAnimationModel.SelectModel_Or_AddDirectionModel || mModel == EditAnimationModel.SelectDirectionModel) {
            ArrayList<Long> selected_group_arr = new ArrayList<Long>();
            for(int i = mDirectionExts.size(); i > 0; --i) {
                FPDirectionExt direction = mDirectionExts.get(i - 1);
                if(directionContainPointF(direction, point)) {
                    // A group is toggled once, through its first hit member when scanning from the
                    // end of the list. It is then recorded so other hit members of the same group
                    // cannot toggle it back. Directions with mGroupId of zero or less toggle one
                    // by one.
                    if(!selected_group_arr.contains(direction.mGroupId)) {
                        direction.mSelected = !direction.mSelected;
                        if(direction.mGroupId > 0) {
                            selected_group_arr.add(direction.mGroupId);
                            for(int j = mDirectionExts.size(); j > 0; --j) {
                                if(mDirectionExts.get(j - 1).mGroupId == direction.mGroupId) {
                                    mDirectionExts.get(j - 1).mSelected = direction.mSelected;
                                }
                            }
                        }
                    }
                }
            }
            boolean existsSelected = false;
            for(int i = mDirectionExts.size(); i > 0; --i) {
                FPDirectionExt direction = mDirectionExts.get(i - 1);
                if(direction.mSelected) {
                    existsSelected = true;
                    break;
                }
            }

            if(null != mAnimationListener) {
                mAnimationListener.directionsSelectChanged(existsSelected);
            } // Notify directions select changed
        }

        // SelectModel and SelectModel_Or_AddDirectionModel reach both blocks, so one tap can
        // toggle a direction and a line together.
        if(mModel == EditAnimationModel.SelectModel || mModel == EditAnimationModel.SelectModel_Or_AddDirectionModel || mModel == EditAnimationModel.SelectAnchorPointModel) {
            for(int i = mAnchorPointLines.size(); i > 0; --i) {
                FPAnchorPointLine fpAnchorPointLine = mAnchorPointLines.get(i - 1);
                if(anchorPointLineContainsPoint(fpAnchorPointLine.mAnchorPointLine, point)) {
                    fpAnchorPointLine.mSelected = !fpAnchorPointLine.mSelected;
                }
            }

            boolean existsSelected = false;
            for(int i = mAnchorPointLines.size(); i > 0; --i) {
                FPAnchorPointLine fpAnchorPointLine = mAnchorPointLines.get(i - 1);
                if(fpAnchorPointLine.mSelected) {
                    existsSelected = true;
                    break;
                }
            }

            if(null != mAnimationListener) {
                mAnimationListener.anchorPointLinesSelectChanged(existsSelected);
            } // Notify anchor point lines select changed
        }
    }

    /**
     * Can use this method to cancel select all direction
     */
    public void cancelSelectedDirections() {
        for(int i = mDirectionExts.size(); i > 0; --i) {
            FPDirectionExt direction_res = mDirectionExts.get(i - 1);
            direction_res.mSelected = false;
        }
        // The listener is told that nothing is selected, even when nothing was selected before.
        if(null != mAnimationListener) {
            mAnimationListener.directionsSelectChanged(false);
        } // Notify directions select changed
        invalidate();
    }

    /**
     * Can use this method to delete select all direction, after that, listener will be receive
     * the callback deleteDirection
     * @see AnimationListener#deleteDirection(ArrayList)
     */
    public void deleteSelectedDirections() {
        ArrayList<Integer> deleteIndexes = new ArrayList<Integer>();
        // Scanning backwards means removals leave unvisited indexes unchanged, and the reported
        // indexes are original positions in descending order. With directions 1 and 3 of five
        // selected, 3 is removed first, then 1, and the list is [3, 1].
        for(int i = mDirectionExts.size(); i > 0; --i) {
            FPDirectionExt direction_res = mDirectionExts.get(i - 1);
            if(direction_res.mSelected) {
                mDirectionExts.remove(i - 1);
                mChanges = true;
                deleteIndexes.add(i - 1);
            }
        }

        // Selection is reported cleared first, then the remaining directions, then the removed
        // indexes. The listener is called even if nothing was deleted, in which case it receives
        // an empty index list.
        if(null != mAnimationListener) {
            mAnimationListener.directionsSelectChanged(false);
            mAnimationListener.directionsChanged(directions());
            mAnimationListener.deleteDirection(deleteIndexes);
        } // Notify directions select changed

        invalidate();
    }

    /**
     * Can use this method to cancel select all anchor point lines
     */
    public void cancelSelectedAnchorPointLines() {
        for(int i = mAnchorPointLines.size(); i > 0; --i) {
            FPAnchorPointLine anchor_point_line = mAnchorPointLines.get(i - 1);
            anchor_point_line.mSelected = false;
        }
        if(null != mAnimationListener) {
            mAnimationListener.anchorPointLinesSelectChanged(false);
        } // Notify anchor point lines select changed
        invalidate();
    }

    /**
     * Can use this method to delete select all anchor point lines, after that, listener will be receive
     * the callback deleteAnchorPointLine
     * @see FPEditAnimationView.AnimationListener#deleteAnchorPointLine(ArrayList)
     */
    public void deleteSelectedAnchorPointLines() {
        ArrayList<Integer> deleteIndexes = new ArrayList<Integer>();
        // Uses the same backward scan as for directions, so indexes arrive in descending order of
        // original position.
        for(int i = mAnchorPointLines.size(); i > 0; --i) {
            FPAnchorPointLine anchor_point_line_res = mAnchorPointLines.get(i - 1);
            if(anchor_point_line_res.mSelected) {
                mAnchorPointLines.remove(i - 1);
                mChanges = true;
                deleteIndexes.add(i - 1);
            }
        }

        if(null != mAnimationListener) {
            mAnimationListener.anchorPointLinesSelectChanged(false);
            mAnimationListener.anchorPointLinesChanged(anchorPointLines());
            mAnimationListener.deleteAnchorPointLine(deleteIndexes);
        } // Notify anchor point lines deleted

        invalidate();
    }

    /**
     * Converts the stored direction to pixels so it can be tested against a tap given in view
     * pixels.
     */
    private boolean directionContainPointF(FPDirectionExt direction, PointF point) {
        PointF start_point = pointFromSTDPoint(direction.mStartPoint);
        PointF end_point = pointFromSTDPoint(direction.mEndPoint);
        return lineSegmentContainPoint(start_point, end_point, point);
    }

    /**
     * Hit test of a point against a segment, all in view pixels. The point must first lie inside
     * the segment's bounding box on both axes. Then its distance from the infinite line through
     * the segment must be under 10 dp.
     */
    private boolean lineSegmentContainPoint(PointF start, PointF end, PointF point) {
        float point_x = point.x;
        float point_y = point.y;
        float from_point_x = start.x;
        float end_point_x = end.x;
        float from_point_y = start.y;
        float end_point_y = end.y;

        float min_x = (from_point_x < end_point_x ? from_point_x : end_point_x);
        float max_x = (from_point_x < end_point_x ? end_point_x : from_point_x);
        float min_y = (from_point_y < end_point_y ? from_point_y : end_point_y);
        float max_y = (from_point_y < end_point_y ? end_point_y : from_point_y);

        // An axis spanned by more than 15 dp is checked strictly, while a narrower span gets 4 dp
        // of slack on each side. Near-horizontal and near-vertical segments therefore remain
        // hittable.
        if(Math.abs(from_point_x - end_point_x) > dpToPx(15)) {
            if (point_x < min_x || point_x > max_x) {
                return false;
            }
        } else {
            if (point_x < min_x - dpToPx(4) || point_x > max_x + dpToPx(4)) {
                return false;
            }
        }

        if(Math.abs(from_point_y - end_point_y) > dpToPx(15)) {
            if (point_y < min_y || point_y > max_y) {
                return false;
            }
        } else {
            if (point_y < min_y - dpToPx(4) || point_y > max_y + dpToPx(4)) {
                return false;
            }
        }

        // Coefficients of the line A x + B y + C = 0 through both ends: A is the y change, B is
        // the negated x change, and C makes the start point satisfy the equation. A point's
        // distance is |A x + B y + C| divided by sqrt(A*A + B*B).
        float A = end_point_y - from_point_y;
        float B = -1 * (end_point_x - from_point_x);
        float C = -from_point_x * A + (end_point_x - from_point_x) * from_point_y;


        float error_line_width = dpToPx(10.f);

        double d;
        // A segment whose ends nearly coincide has no direction, so the distance to its start
        // point is used instead.
        if(Math.sqrt(A * A + B * B) < 0.00001) {
            d = Math.sqrt((point_x - from_point_x) * (point_x - from_point_x) + (point_y - from_point_y) * (point_y - from_point_y));
        } else {
            d = Math.abs(A * point_x + B * point_y + C) / Math.sqrt(A * A + B * B);
        }

        // Worked example at density 2: segment (0,0) to (100,0) and point (50,6). The x span of
        // 100 px exceeds 30, so x must lie within 0 to 100. The y span of 0 gets 8 px slack. A is
        // 0, B is -100 and C is 0, so d is 600 / 100 = 6, which is under 20, and the point hits.
        if (d < error_line_width) {
            return true;
        }

        return false;
    }

    /**
     * Variant for callers that need only the index.
     */
    private int indexOfClickDirection(PointF point) {
        return indexOfClickDirection(point, null);
    }

    /**
     * Nearest direction to a point in standard coordinates, measured in view pixels. The distance
     * is written to foundPointDistance[0] when an array is given. With no directions, both the
     * index and the distance stay -1.
     */
    private int indexOfClickDirection(PointF point, float[] foundPointDistance) {
        float min_distance = -1;
        int closest_index = -1;
        for (int i = 0; i < mDirectionExts.size(); i++) {
            FPDirectionExt direction_res = mDirectionExts.get(i);
            float distance = distanceFromPointToLine(pointFromSTDPoint(point), pointFromSTDPoint(direction_res.mStartPoint), pointFromSTDPoint(direction_res.mEndPoint));
            if (min_distance == -1 || ((distance < min_distance && min_distance > 0))) {
                min_distance = distance;
                closest_index = i;
            }
        }

        if(null != foundPointDistance) {
            foundPointDistance[0] = min_distance;
        }

        return closest_index;
    }

    private int indexOfClickAnchorPointLine(PointF point) {
        return indexOfClickAnchorPointLine(point, null);
    }

    /**
     * Same search over anchor lines. An empty line reports 100000 px, so it loses to any line
     * whose points lie closer than that.
     */
    private int indexOfClickAnchorPointLine(PointF point, float[] foundPointDistance) {
        float min_distance = -1;
        int closest_index = -1;
        int i = 0;
        while((null != mAnchorPointLines) && (i < mAnchorPointLines.size())) {
            ArrayList<PointF> anchor_point_line_res = mAnchorPointLines.get(i).mAnchorPointLine;
            float distance = distanceFromPointToAnchorPointLine(point, anchor_point_line_res);
            if (min_distance == -1 || ((distance < min_distance && min_distance > 0))) {
                min_distance = distance;
                closest_index = i;
            }
            ++i;
        }

        if(null != foundPointDistance) {
            foundPointDistance[0] = min_distance;
        }

        return closest_index;
    }

    /**
     * Distance in view pixels from a point in standard coordinates to a polyline. For a single
     * point it is the distance to that point; otherwise it is the smallest distance to any
     * segment. Null or empty lines return 100000 as a far-away value.
     */
    private float distanceFromPointToAnchorPointLine(PointF point, ArrayList<PointF> anchor_point_line) {
        if(null == anchor_point_line || anchor_point_line.size() == 0) {
            return 100000;
        }

        if(anchor_point_line.size() == 1) {
            PointF anchor_point = pointFromSTDPoint(anchor_point_line.get(0));
            PointF point_res = pointFromSTDPoint(point);
            return (float) Math.sqrt((point_res.x - anchor_point.x) * (point_res.x - anchor_point.x) + (point_res.y - anchor_point.y) * (point_res.y - anchor_point.y));
        }

        float distance = -1;
        PointF point_res = pointFromSTDPoint(point);
        for(int i = 0; i < anchor_point_line.size() - 1; i++) {
            float d = distanceFromPointToLine(point_res, pointFromSTDPoint(anchor_point_line.get(i)), pointFromSTDPoint(anchor_point_line.get(i + 1)));
            if(distance == -1 || d < distance) {
                distance = d;
            }
        }

        return distance;
    }

    /**
     * Distance in pixels from a point to a segment. When the point lies strictly inside the
     * segment's bounding box, the perpendicular distance to the line is used; otherwise the nearer
     * of the two end distances.
     */
    private float distanceFromPointToLine(PointF point, PointF fromPoint, PointF endPoint) {
        float point_x = point.x;
        float point_y = point.y;
        float from_point_x = fromPoint.x;
        float end_point_x = endPoint.x;
        float from_point_y = fromPoint.y;
        float end_point_y = endPoint.y;

        if(((from_point_x < end_point_x ? from_point_x : end_point_x) < point_x &&
           (point_x < (from_point_x < end_point_x ? end_point_x : from_point_x))) &&
           ((from_point_y < end_point_y ? from_point_y : end_point_y) < point_y &&
           (point_y < (from_point_y < end_point_y ? end_point_y : from_point_y)))) {

            float A = end_point_y - from_point_y;
            float B = -1 * (end_point_x - from_point_x);
            float C = -from_point_x * A + (end_point_x - from_point_x) * from_point_y;

            double d;
            if(Math.sqrt(A * A + B * B) < 0.00001) {
                d = Math.sqrt((point_x - from_point_x) * (point_x - from_point_x) + (point_y - from_point_y) * (point_y - from_point_y));
            } else {
                d = Math.abs(A * point_x + B * point_y + C) / Math.sqrt(A * A + B * B);
            }

            return (float) d;
        } else {
            // Example: for segment (0,0) to (10,10), the point (20,20) lies outside the box, so
            // the result is its distance to (10,10), about 14.1.
            float distance1 = (float) Math.sqrt((point_x - from_point_x) * (point_x - from_point_x) + (point_y - from_point_y) * (point_y - from_point_y));
            float distance2 = (float) Math.sqrt((point_x - end_point_x) * (point_x - end_point_x) + (point_y - end_point_y) * (point_y - end_point_y));
            return (distance1 < distance2 ? distance1 : distance2);
        }
    }

    /**
     * Hit test of a point in view pixels against a stored line. It is true when the point is
     * within 10 dp of any anchor point, or on any segment as decided by lineSegmentContainPoint.
     * Points are checked in order, and the first hit ends the scan.
     */
    private boolean anchorPointLineContainsPoint(ArrayList<PointF> anchor_point_line, PointF point) {
        PointF last_anchor_point = null;
        int index = 0;
        while(index < anchor_point_line.size()) {
            PointF anchor_point_res = anchor_point_line.get(index);
            PointF anchor_point = pointFromSTDPoint(anchor_point_res);

            double distance = Math.sqrt((anchor_point.x - point.x) * (anchor_point.x - point.x) + (anchor_point.y - point.y) * (anchor_point.y - point.y));
            if(distance < dpToPx(10.f)) {
                return true;
            }

            if(null != last_anchor_point && lineSegmentContainPoint(last_anchor_point, anchor_point, point)) {
                return true;
            }
            last_anchor_point = anchor_point;
            ++index;
        }
        return false;
    }

    /**
     * Find the anchor point closest to the screen point, within 10dp.
     *
     * @return {line index, point index}, or null if no point is close enough
     */
    private int[] indexOfMovePoint(PointF point) {
        // Scans every point of every line for the one nearest the given point in view pixels. On
        // equal distances, the first point found is kept.
        int closest_line_index = -1;
        int closest_point_index = -1;
        double min_distance = -1;
        int i = 0;
        while((null != mAnchorPointLines) && (i < mAnchorPointLines.size())) {
            ArrayList<PointF> anchor_point_line = mAnchorPointLines.get(i).mAnchorPointLine;
            for(int j = 0; null != anchor_point_line && j < anchor_point_line.size(); j++) {
                PointF anchor_point = pointFromSTDPoint(anchor_point_line.get(j));
                double distance = Math.sqrt((anchor_point.x - point.x) * (anchor_point.x - point.x) + (anchor_point.y - point.y) * (anchor_point.y - point.y));
                if(distance < min_distance || min_distance < 0) {
                    closest_line_index = i;
                    closest_point_index = j;
                    min_distance = distance;
                }
            }
            ++i;
        }

        if(min_distance < 0) {
            return null;
        }
        // A nearest point farther than dpToPx(10) view pixels gives null; at density 2 that limit
        // is 20 px.
        if(min_distance > dpToPx(10.f)) {
            return null;
        }
        return new int[]{closest_line_index, closest_point_index};
    }

    private int indexOfMovePointInAnchorPointLine(ArrayList<PointF> anchor_point_line, PointF point) {
        for(int i = 0; i < anchor_point_line.size(); i++) {
            PointF anchor_point = pointFromSTDPoint(anchor_point_line.get(i));
            double distance = Math.sqrt((anchor_point.x - point.x) * (anchor_point.x - point.x) + (anchor_point.y - point.y) * (anchor_point.y - point.y));
            if(distance < dpToPx(10.f)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index at which a point touching a segment of the line should be inserted, or -1.
     */
    private int indexOfInsertPointInAnchorPointLine(ArrayList<PointF> anchor_point_line, PointF point) {
        // Returns the index of the end point of the first segment under the touch point, in view
        // pixels, so inserting at that index places the new point between the segment's ends. For
        // points p0, p1, p2 and a touch on p1 to p2, it returns 2. A line with fewer than two
        // points gives -1.
        PointF last_anchor_point = null;
        int index = 0;
        while(index < anchor_point_line.size()) {
            PointF anchor_point = pointFromSTDPoint(anchor_point_line.get(index));
            if(null != last_anchor_point && lineSegmentContainPoint(last_anchor_point, anchor_point, point)) {
                return index;
            }
            ++index;
            last_anchor_point = anchor_point;
        }
        return -1;
    }

    private boolean thisContainPointF(PointF point) {
        return !(point.x < 0) && !(point.y < 0) && !(point.x > getWidth()) && !(point.y > getHeight());
    }

    /**
     * Rounds dp times display density to the nearest pixel. At density 2.5, 10 dp gives
     * (int)(25.5) = 25 and 1.1 dp gives (int)(3.25) = 3.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Callbacks are invoked directly from the view's touch handling and public methods. Indexes
     * refer to positions in the view's lists at the moment of the call, and points are in standard
     * coordinates from -1 to 1 with y pointing up.
     */
    public interface AnimationListener {
        /**
         * Notify caller, the direction objects has changed, the direction arrays should be saved eventually
         *
         * @see FPDirection
         * @see FPDirection#mGroupId
         * @see FPDirection#mIsStartDirection
         * @see FPDirection#mIsEndDirection
         *
         * @param directions The direction arrays which have all of directions
         */
        void directionsChanged(ArrayList<FPDirection> directions);

        /**
         * Notify caller, the add direction operation has been finished, the direction arrays should be saved eventually
         *
         * @see FPDirection
         * @see FPDirection#mGroupId
         * @see FPDirection#mIsStartDirection
         * @see FPDirection#mIsEndDirection
         *
         * @param direction The direction which has been added
         */
        void addDirection(FPDirection direction);

        /**
         * Notify caller, the delete direction operation has been finished, the direction arrays should be saved eventually
         *
         * @see FPDirection
         * @see FPDirection#mGroupId
         * @see FPDirection#mIsStartDirection
         * @see FPDirection#mIsEndDirection
         *
         * @param indexes The indexes which direction has been deleted
         */
        void deleteDirection(ArrayList<Integer> indexes);

        /**
         * Notify caller, the move direction group operation has been finished, the direction arrays should be saved eventually
         *
         * @see FPDirection
         * @see FPDirection#mGroupId
         * @see FPDirection#mIsStartDirection
         * @see FPDirection#mIsEndDirection
         *
         * @param groupId The direction group Id
         * @param deltaX Offset X
         * @param deltaY Offset Y
         */
        void moveDirectionGroup(long groupId, float deltaX, float deltaY);

        /**
         * Notify caller, the move direction operation has been finished, the direction arrays should be saved eventually
         *
         * @see FPDirection
         * @see FPDirection#mGroupId
         * @see FPDirection#mIsStartDirection
         * @see FPDirection#mIsEndDirection
         *
         * @param directionIndex The direction index has moved
         * @param deltaX Offset X
         * @param deltaY Offset Y
         */
        void moveDirection(int directionIndex, float deltaX, float deltaY);

        /**
         * Notify caller, the anchor point arrays has changed, the anchor point arrays should be saved eventually
         *
         * @param anchorPointLines The anchor point line array
         *
         * @see AnimationListener#addAnchorPoint(int, int, PointF)
         * @see AnimationListener#adjustAnchorPoint(int, int, PointF)
         */
        void anchorPointLinesChanged(ArrayList<ArrayList<PointF>> anchorPointLines);

        /**
         * Notify caller, the anchor point arrays select state has changed
         *
         * @param stateValue Whether the anchor point arrays have selected
         */
        void anchorPointLinesSelectChanged(boolean stateValue);

        /**
         * Notify caller, the direction arrays select state has changed
         *
         * @param stateValue Whether the direction arrays have selected
         */
        void directionsSelectChanged(boolean stateValue);

        /**
         * Notify caller, the add anchor point line operation has been finished, the anchor point arrays should be saved eventually
         * The difference between this callback and {@link AnimationListener#anchorPointLinesChanged(ArrayList)} is
         * the other will be called multiple times with various parameters, but this is unique.
         *
         * @see EditAnimationModel#AddAnchorPointModel
         *
         * @param lines The anchor point line which has been added
         */
        void addAnchorPointLine(ArrayList<PointF> lines);

        /**
         * Notify caller, the delete anchor point line operation has been finished, the anchor point arrays should be saved eventually
         *
         * @param indexes The indexes which anchor point line has been deleted
         */
        void deleteAnchorPointLine(ArrayList<Integer> indexes);

        /**
         * Notify caller, the move anchor point line operation has been finished, the anchor point arrays should be saved eventually
         *
         * @param anchorPointLineIndex The index of anchor point line
         * @param deltaX Offset X
         * @param deltaY Offset Y
         */
        void moveAnchorPointLine(int anchorPointLineIndex, float deltaX, float deltaY);

        /**
         * Notify caller, the adjust anchor point operation has been finished, the anchor point arrays should be saved eventually
         *
         * @param anchorPointLineIndex The index of anchor point line
         * @param anchorPointIndex The index of ancho point
         * @param stdAdjustedPoint The standard screen point which has been adjusted already
         */
        void adjustAnchorPoint(int anchorPointLineIndex, int anchorPointIndex, PointF stdAdjustedPoint);

        /**
         * Notify caller, the add anchor point operation has been finished, the anchor point arrays should be saved eventually
         *
         * @param anchorPointLineIndex The index of anchor point line
         * @param anchorPointIndex The index of ancho point
         * @param stdAddedPoint The standard screen point which has been added already
         */
        void addAnchorPoint(int anchorPointLineIndex, int anchorPointIndex, PointF stdAddedPoint);
    }

    /**
     * One anchor point line with its selection flag. Points are in standard coordinates and in
     * drawing order.
     */
    private static class FPAnchorPointLine {
        ArrayList<PointF> mAnchorPointLine = new ArrayList<PointF>();
        boolean mSelected;
    }

    /**
     * Direction plus a selection flag. Because it extends FPDirection, in-progress directions are
     * passed to addDirection as they are, without conversion.
     */
    private static class FPDirectionExt extends FPDirection {
        boolean         mSelected;
    }

    /**
     * Copy of the parts of a MotionEvent that onefinger_onTouchEvent reads, namely the position in
     * view pixels and the action. This lets events be queued for the 150 ms window and replayed
     * later.
     */
    public static class CCTouchEvent {
        public PointF mTouchPoint;
        public int mTouchAction;

        public int getAction() {
            return mTouchAction;
        }

        public float getX() {
            return mTouchPoint.x;
        }

        public float getY() {
            return mTouchPoint.y;
        }
    }
}
