/*
 * Shows an editable crop frame over an area inset 20 dp from every edge of the view, and keeps the
 * frame as a rectangle of fractions from 0 to 1 of that area. setImageSize should come before
 * setCropModel, because a fixed ratio is turned into a centred frame using the image's aspect.
 * onDraw turns the fractions into pixels to dim the outside and to draw the border and corner
 * marks. onTouchEvent hit-tests a touch with getDragIndex, then moves one corner or the whole
 * frame, clamped to the area and to a minimum size. getCropRect hands the fractions back.
 */
package com.torderix.demo.EditImage.Crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;

public class CropView extends View {
    /**
     * Image size in pixels, used only to derive the aspect ratio in setWHRatio; the 100 by 100
     * default acts as a square image.
     */
    private long mImageWidth = 100;
    private long mImageHeight = 100;
    /**
     * In any mode other than CropModelDIY a touch can only move the frame, so the ratio set by
     * setWHRatio is kept.
     */
    CropBottomToolView.CropModel mCropModel = CropBottomToolView.CropModel.CropModelDIY;

    private final int NO_DRAG = -1;
    private final int LEFT_TOP_DRAG = 0;
    private final int RIGHT_TOP_DRAG = 1;
    private final int RIGHT_BOTTOM_DRAG = 2;
    private final int LEFT_BOTTOM_DRAG = 3;
    private final int CENTER_DRAG = 4;
    /**
     * Part of the frame the current gesture drags; set on ACTION_DOWN by getDragIndex and left as
     * is until the next down.
     */
    private int mDragIndex = NO_DRAG;

    /**
     * Only mEndActionPoint is read: it holds the last handled touch point, so each move applies
     * just the step since the previous event.
     */
    private PointF mStartActionPoint;
    private PointF mEndActionPoint;

    /**
     * Fractions of the inset area, with left <= right and top <= bottom kept by the touch clamps;
     * the default covers the whole area.
     */
    private RectF mCropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

    public CropView(Context context) {
        super(context);
    }

    public void setImageSize(long width, long height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Stores the caller's object itself and redraws; later drags replace the field with a new
     * RectF rather than changing that object.
     */
    public void setCropRect(RectF rect) {
        mCropRect = rect;
        invalidate();
    }

    /**
     * Returns the live field, in fractions of the inset area, not pixels.
     */
    public RectF getCropRect() {
        return mCropRect;
    }

    /**
     * CropModelDIY leaves the current frame untouched; each other mode resets it via setWHRatio to
     * a centred frame of that width-to-height ratio.
     */
    public void setCropModel(CropBottomToolView.CropModel model) {
        mCropModel = model;
        switch (mCropModel) {
            case CropModelDIY:
                break;
            case CropModel16_9:
                setWHRatio(16.0f / 9.0f);
                break;
            case CropModel4_3:
                setWHRatio(4.0f / 3.0f);
                break;
            case CropModel1_1:
                setWHRatio(1.0f);
                break;
            case CropModel9_16:
                setWHRatio(9.0f / 16.0f);
                break;
            case CropModel3_4:
                setWHRatio(3.0f / 4.0f);
                break;
        }
    }

    /**
     * r is a width-to-height ratio in image pixels; the frame spans the full axis that limits it
     * and is centred on the other. Example: a 400 by 300 image with r 1 takes the last branch: rh
     * is 1.333, ratio_rh is 0.75 and blank is 0.125, giving left 0.125 and right 0.875, which is
     * 300 by 300 pixels.
     */
    private void setWHRatio(float r) {
        if (mImageWidth == mImageHeight * r) {
            setCropRect(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        } else if (mImageWidth < mImageHeight * r) {
            float rh = ((float) mImageWidth / (float) mImageHeight);
            float blank = (1.0f - (rh / r)) / 2.0f;
            setCropRect(new RectF(0.0f, blank, 1.0f, 1.0f - blank));
        } else {
            float rh = ((float) mImageWidth / (float) mImageHeight);
            float ratio_rh = r / rh;
            float blank = (1.0f - ratio_rh) / 2.0f;
            setCropRect(new RectF(blank, 0.0f, 1.0f - blank, 1.0f));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        android.graphics.Paint paint = new android.graphics.Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Inset area size in pixels, with a 20 dp margin on each side; the same figures are used
        // in onTouchEvent and the hit-test helpers, so drawing and touches line up.
        int cropWidth = getWidth() - ConstraintTool.dpToPx(20, getContext()) * 2;
        int cropHeight = getHeight() - ConstraintTool.dpToPx(20, getContext()) * 2;

        // Fractions to pixels: with a 50 px margin, cropWidth 1000 and left 0.25, left becomes
        // 300.
        float left = ConstraintTool.dpToPx(20, getContext()) + mCropRect.left * cropWidth;
        float right = ConstraintTool.dpToPx(20, getContext()) + mCropRect.right *  cropWidth;
        float top = ConstraintTool.dpToPx(20, getContext()) + mCropRect.top * (cropHeight );
        float bottom = ConstraintTool.dpToPx(20, getContext()) + mCropRect.bottom * (cropHeight);

        // Translucent grey with alpha 0x99 for the parts outside the frame. The left and right
        // strips take the full inset height and the top and bottom strips only the span between
        // left and right, so the pieces never overlap and darken twice; a strip is skipped when
        // its edge sits on the area bound.
        paint.setColor(0x994C4C4C);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (mCropRect.left > 0) {
            canvas.drawRect(ConstraintTool.dpToPx(20, getContext()), ConstraintTool.dpToPx(20, getContext()), left, getHeight() - ConstraintTool.dpToPx(20, getContext()), paint);
        }
        if (mCropRect.right < 1.0f) {
            canvas.drawRect(right, ConstraintTool.dpToPx(20, getContext()), getWidth() - ConstraintTool.dpToPx(20, getContext()), getHeight() - ConstraintTool.dpToPx(20, getContext()), paint);
        }
        if (mCropRect.top > 0) {
            canvas.drawRect(left, ConstraintTool.dpToPx(20, getContext()), right, top, paint);
        }
        if (mCropRect.bottom < 1.0f) {
            canvas.drawRect(left, bottom, right, getHeight() - ConstraintTool.dpToPx(20, getContext()), paint);
        }
        // Style and colour are reset after the fills because the same Paint is reused for the
        // border and the marks.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ConstraintTool.dpToPx(1, getContext()));
        canvas.drawRect(left,top,right,bottom, paint);

        // Each corner gets an L of two 20 dp strokes, 4 dp thick, running into the frame; the
        // half-thickness overhang lets the two strokes meet fully at the corner. The bottom marks
        // run upward, hence bottom - dragLineWidth.
        int dragLineWidth = ConstraintTool.dpToPx(20, getContext());
        int dragLineThick = ConstraintTool.dpToPx(4, getContext());
        paint.setStrokeWidth(dragLineThick);
        canvas.drawLine(left, top - dragLineThick / 2, left, top + dragLineWidth, paint);
        canvas.drawLine(left - dragLineThick / 2, top, left + dragLineWidth, top, paint);
        canvas.drawLine(right, top - dragLineThick / 2, right, top + dragLineWidth, paint);
        canvas.drawLine(right - dragLineWidth, top, right + dragLineThick / 2, top, paint);
        canvas.drawLine(right, bottom - dragLineThick / 2, right, bottom - dragLineWidth, paint);
        canvas.drawLine(right - dragLineWidth, bottom, right + dragLineThick / 2, bottom, paint);
        canvas.drawLine(left, bottom - dragLineThick / 2, left, bottom - dragLineWidth, paint);
        canvas.drawLine(left - dragLineThick / 2, bottom, left + dragLineWidth, bottom, paint);
    }

    /**
     * Returns true for every event so the view keeps getting the rest of a gesture; actions other
     * than down and move change nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                PointF curPoint = new PointF(event.getX(), event.getY());
                mDragIndex = getDragIndex(curPoint);
                if (mDragIndex != NO_DRAG) {
                    // Fixed-ratio modes turn a corner grab into a move, so the width-to-height
                    // ratio cannot change.
                    if (mCropModel != CropBottomToolView.CropModel.CropModelDIY) {
                        mDragIndex = CENTER_DRAG;
                    }
                    mStartActionPoint = curPoint;
                    mEndActionPoint = curPoint;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex == NO_DRAG) {
                    break;
                }
                PointF pt = new PointF(event.getX(), event.getY());
                int show_width = ConstraintTool.dpToPx(20, getContext());
                int cropWidth = getWidth() - 2 * show_width;
                int cropHeight = getHeight() - 2 * show_width;
                // Step since the last event as a fraction of the area, in the same units as
                // mCropRect.
                float delta_x = (pt.x - mEndActionPoint.x) / cropWidth;
                float delta_y = (pt.y - mEndActionPoint.y) / cropHeight;
                // minimum crop size, relative to the crop area
                float limit_width = 2.0f * show_width / cropWidth;
                // Example: a 50 px margin and a 1000 px area give limit_width 0.1, so the frame
                // stays at least 100 px wide, twice the margin.
                float limit_height = 2.0f * show_width / cropHeight;

                float left = mCropRect.left;
                float top = mCropRect.top;
                float right = mCropRect.right;
                float bottom = mCropRect.bottom;
                // Each corner case clamps its two moving edges between the area bound and the
                // opposite edge held at the minimum distance; only the two edges at that corner
                // change.
                if (mDragIndex == LEFT_TOP_DRAG) {
                    if (left + delta_x < 0.0f) {
                        delta_x = -left;
                    }
                    if (left + delta_x > right - limit_width) {
                        delta_x = right - limit_width - left;
                    }
                    if (top + delta_y < 0.0f) {
                        delta_y = -top;
                    }
                    if (top + delta_y > bottom - limit_height) {
                        delta_y = bottom - limit_height - top;
                    }
                    left = left + delta_x;
                    top = top + delta_y;
                } else if (mDragIndex == RIGHT_TOP_DRAG) {
                    if (right + delta_x < left + limit_width) {
                        delta_x = left + limit_width - right;
                    }
                    if (right + delta_x > 1.0f) {
                        delta_x = 1.0f - right;
                    }
                    if (top + delta_y < 0.0f) {
                        delta_y = -top;
                    }
                    if (top + delta_y > bottom - limit_height) {
                        delta_y = bottom - limit_height - top;
                    }
                    right = right + delta_x;
                    top = top + delta_y;
                } else if (mDragIndex ==  RIGHT_BOTTOM_DRAG) {
                    if (right + delta_x < left + limit_width) {
                        delta_x = left + limit_width - right;
                    }
                    if (right + delta_x > 1.0f) {
                        delta_x = 1.0f - right;
                    }
                    if (bottom + delta_y < top + limit_height) {
                        delta_y = top + limit_height - bottom;
                    }
                    if (bottom + delta_y > 1.0f) {
                        delta_y = 1.0f - bottom;
                    }
                    right = right + delta_x;
                    bottom = bottom + delta_y;
                } else if (mDragIndex == LEFT_BOTTOM_DRAG) {
                    if (left + delta_x < 0.0f) {
                        delta_x = -left;
                    }
                    if (left + delta_x > right - limit_width) {
                        delta_x = right - limit_width - left;
                    }
                    if (bottom + delta_y < top + limit_height) {
                        delta_y = top + limit_height - bottom;
                    }
                    if (bottom + delta_y > 1.0f) {
                        delta_y = 1.0f - bottom;
                    }
                    left = left + delta_x;
                    bottom = bottom + delta_y;
                } else if (mDragIndex == CENTER_DRAG) {
                    if (left + delta_x < 0.0f) {
                        delta_x = -left;
                    }
                    if (left + delta_x > 1.0f) {
                        delta_x = 1.0f - left;
                    }
                    if (right + delta_x < 0.0f) {
                        delta_x = -right;
                    }
                    if (right + delta_x > 1.0f) {
                        delta_x = 1.0f - right;
                    }
                    if (top + delta_y < 0.0f) {
                        delta_y = -top;
                    }
                    if (top + delta_y > 1.0f) {
                        delta_y = 1.0f - top;
                    }
                    if (bottom + delta_y < 0.0f) {
                        delta_y = -bottom;
                    }
                    if (bottom + delta_y > 1.0f) {
                        delta_y = 1.0f - bottom;
                    }
                    left = left + delta_x;
                    right = right + delta_x;
                    top = top + delta_y;
                    bottom = bottom + delta_y;
                }
                // A new RectF is made, so an object passed to setCropRect is not altered by the
                // drag.
                mCropRect = new RectF(left, top, right, bottom);
                // Moving the reference point makes the next step incremental; without it each
                // event would re-add the whole distance since the down.
                mEndActionPoint = new PointF(event.getX(), event.getY());
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Corners are tested before the interior because each corner box is a 40 dp square centred on
     * the corner and reaches into the frame, where the hit would otherwise count as a move; the
     * boxes also reach 20 dp outside the frame.
     */
    private int getDragIndex(PointF pt) {
        if (leftTopContainPointF(pt)) {
            return LEFT_TOP_DRAG;
        }
        if (rightTopContainPointF(pt)) {
            return RIGHT_TOP_DRAG;
        }

        if (rightBottomContainPointF(pt)) {
            return RIGHT_BOTTOM_DRAG;
        }
        if (leftBottomContainPointF(pt)) {
            return LEFT_BOTTOM_DRAG;
        }
        if (cropRectContainPointF(pt)) {
            return CENTER_DRAG;
        }
        return NO_DRAG;
    }

    /**
     * The margin plus or minus 20 dp gives a square from corner - 20 dp to corner + 20 dp on each
     * axis, using the same pixel mapping as onDraw.
     */
    private boolean leftTopContainPointF(PointF pt) {
        int cropWidth = getWidth() - ConstraintTool.dpToPx(20, getContext()) * 2;
        int cropHeight = getHeight() - ConstraintTool.dpToPx(20, getContext()) * 2;

        float left = ConstraintTool.dpToPx(20, getContext()) + mCropRect.left * cropWidth - ConstraintTool.dpToPx(20, getContext());
        float right = ConstraintTool.dpToPx(20, getContext()) + mCropRect.left * cropWidth + ConstraintTool.dpToPx(20, getContext());
        float top = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.top * cropHeight - ConstraintTool.dpToPx(20, getContext());
        float bottom = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.top * cropHeight + ConstraintTool.dpToPx(20, getContext());
        return new RectF(left, top, right, bottom).contains(pt.x, pt.y);
    }

    private boolean rightTopContainPointF(PointF pt) {
        int cropWidth = getWidth() - ConstraintTool.dpToPx(20, getContext()) * 2;
        int cropHeight = getHeight() - ConstraintTool.dpToPx(20, getContext()) * 2;

        float left = ConstraintTool.dpToPx(20, getContext()) + mCropRect.right * cropWidth - ConstraintTool.dpToPx(20, getContext());
        float right = ConstraintTool.dpToPx(20, getContext()) + mCropRect.right * cropWidth + ConstraintTool.dpToPx(20, getContext());
        float top = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.top * cropHeight - ConstraintTool.dpToPx(20, getContext());
        float bottom = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.top * cropHeight + ConstraintTool.dpToPx(20, getContext());
        return new RectF(left, top, right, bottom).contains(pt.x, pt.y);
    }

    private boolean rightBottomContainPointF(PointF pt) {
        int cropWidth = getWidth() - ConstraintTool.dpToPx(20, getContext()) * 2;
        int cropHeight = getHeight() - ConstraintTool.dpToPx(20, getContext()) * 2;

        float left = ConstraintTool.dpToPx(20, getContext()) + mCropRect.right * cropWidth - ConstraintTool.dpToPx(20, getContext());
        float right = ConstraintTool.dpToPx(20, getContext()) + mCropRect.right * cropWidth + ConstraintTool.dpToPx(20, getContext());
        float top = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.bottom * cropHeight - ConstraintTool.dpToPx(20, getContext());
        float bottom = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.bottom * cropHeight + ConstraintTool.dpToPx(20, getContext());
        return new RectF(left, top, right, bottom).contains(pt.x, pt.y);
    }

    private boolean leftBottomContainPointF(PointF pt) {
        int cropWidth = getWidth() - ConstraintTool.dpToPx(20, getContext()) * 2;
        int cropHeight = getHeight() - ConstraintTool.dpToPx(20, getContext()) * 2;

        float left = ConstraintTool.dpToPx(20, getContext()) + mCropRect.left * cropWidth - ConstraintTool.dpToPx(20, getContext());
        float right = ConstraintTool.dpToPx(20, getContext()) + mCropRect.left * cropWidth + ConstraintTool.dpToPx(20, getContext());
        float top = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.bottom * cropHeight - ConstraintTool.dpToPx(20, getContext());
        float bottom = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.bottom * cropHeight + ConstraintTool.dpToPx(20, getContext());
        return new RectF(left, top, right, bottom).contains(pt.x, pt.y);
    }

    /**
     * Interior test on the drawn frame itself, with no extra reach.
     */
    private boolean cropRectContainPointF(PointF pt) {
        int cropWidth = getWidth() - ConstraintTool.dpToPx(20, getContext()) * 2;
        int cropHeight = getHeight() - ConstraintTool.dpToPx(20, getContext()) * 2;

        float left = ConstraintTool.dpToPx(20, getContext()) + mCropRect.left * cropWidth ;
        float right = ConstraintTool.dpToPx(20, getContext()) + mCropRect.right * cropWidth ;
        float top = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.top * cropHeight ;
        float bottom = ConstraintTool.dpToPx(20, getContext()) +  mCropRect.bottom * cropHeight ;
        return new RectF(left, top, right, bottom).contains(pt.x, pt.y);
    }


    /**
     * True when the point lies within the view's own bounds, edges included.
     */
    private boolean thisContainPointF(PointF pt) {
        if (pt.x < 0 || pt.y < 0) {
            return false;
        }
        if (pt.x > getWidth()) {
            return false;
        }
        if (pt.y > getHeight()) {
            return false;
        }
        return true;
    }
}
