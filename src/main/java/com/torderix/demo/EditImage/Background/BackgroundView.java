/*
 * Turns touch gestures on the editing canvas into step-by-step moves, zooms and turns of the
 * background image or video. Each event is compared with the points stored from the previous one.
 * The difference is converted into view-relative units and passed to the bottom tool view's
 * setBackgroundPosition, and then the current points become the new baseline. One finger only
 * pans; two fingers pan by their midpoint, scale by the change in their spacing and rotate by the
 * change in their angle. Other pointer counts and unhandled two-finger actions call resetData, so
 * the next gesture starts without a jump.
 */
package com.torderix.demo.EditImage.Background;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Sway.SwayView;

// 背景编辑view
public class BackgroundView extends View {
    /**
     * Must be assigned by the owner before a move reaches this view while a background is present,
     * because such moves reach the bottom tool view through it.
     */
    public EditImageActivity mEditImageActivity;

    /**
     * Baseline points and finger distance from the previous event; a distance of -1 marks that no
     * two-finger baseline exists yet.
     */
    private PointF mStartPoint0 = null;
    private PointF mStartPoint1 = null;
    private float  mD1 = -1;
    private float  mStarTRotation = 0;

    /**
     * Points, distance and angle of the current event; they become the baseline once the move has
     * been applied.
     */
    private PointF mEndPoint0 = null;
    private PointF mEndPoint1 = null;
    private float  mD2 = -1;
    private float  mEndTRotation = 0;

    public BackgroundView(Context context) {
        super(context);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Pointer 0 is read on every event; with no baseline yet, the current point also serves as
        // the baseline, so the first delta is zero rather than a jump from a stale position.
        mEndPoint0 = new PointF(event.getX(0), event.getY(0));
        if (mStartPoint0 == null)
            mStartPoint0 = mEndPoint0;
        if (event.getPointerCount() == 1) {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    mStartPoint0 = mEndPoint0;
                    invalidate();
                }
                break;
                case MotionEvent.ACTION_MOVE:       // update
                {
                    if (WindowInfo.shareWindowInfo().mBackgroundBitmap == null && WindowInfo.shareWindowInfo().mBackgroundVideoUri == null)
                        return true;
                    float dx = mEndPoint0.x - mStartPoint0.x;
                    float dy = mEndPoint0.y - mStartPoint0.y;

                    // Scaling by 2 maps the view's width onto a span of 2 units, so dragging 250
                    // px right across a 1000 px wide view gives offsetX 0.5; y is negated because
                    // screen y grows downward.
                    float offsetX = dx / getWidth() * 2.0f;
                    float offsetY = - dy / getHeight() * 2.0f;

                    float transformScale = 1.0f;
                    float transformAngle = 0.0f;

                    mEditImageActivity.mBackgroundViewsManager.mBottomToolView.setBackgroundPosition(offsetX, offsetY, transformScale, transformScale, transformAngle);

                    // Advancing the baseline makes each move report only the step since the last
                    // event, not the total since touch down.
                    mStartPoint0 = mEndPoint0;
                }
                break;
                case MotionEvent.ACTION_UP:         // finish
                {

                    mStartPoint0 = null;
                    mEndPoint0 = null;

                }
                break;
                default:
                break;
            }
        } else if (event.getPointerCount() == 2) {
            // 双指缩放、平移、旋转
            mEndPoint0 = new PointF(event.getX(0), event.getY(0));
            mEndPoint1 = new PointF(event.getX(1), event.getY(1));
            // A missing baseline, for example right after resetData ran when the second finger
            // landed, is rebuilt from this event, so its first move yields scale 1, zero offset
            // and zero rotation.
            if (mStartPoint0 == null ||mStartPoint1 == null) {
                mStartPoint0 = mEndPoint0;
                mStartPoint1 = mEndPoint1;
                mD1 = (float)Math.sqrt((mStartPoint0.x-mStartPoint1.x)*(mStartPoint0.x-mStartPoint1.x) + (mStartPoint0.y-mStartPoint1.y) * (mStartPoint0.y-mStartPoint1.y));
                mStarTRotation = getDegree(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                {
                    if (WindowInfo.shareWindowInfo().mBackgroundBitmap == null && WindowInfo.shareWindowInfo().mBackgroundVideoUri == null)
                        return true;
                    mD2 = (float)Math.sqrt((mEndPoint0.x-mEndPoint1.x)*(mEndPoint0.x-mEndPoint1.x) + (mEndPoint0.y-mEndPoint1.y) * (mEndPoint0.y-mEndPoint1.y));
                    // The ratio of current to previous spacing is the step scale: fingers going
                    // from 100 px to 120 px apart give 1.2, applied to both axes.
                    float dd = mD2 / mD1;
                    PointF cur_center_point = new PointF((mStartPoint0.x + mStartPoint1.x) / 2, (mStartPoint0.y + mStartPoint1.y) / 2);
                    PointF end_center_point = new PointF((mEndPoint0.x + mEndPoint1.x) / 2, (mEndPoint0.y + mEndPoint1.y) / 2);
                    float dx = end_center_point.x - cur_center_point.x;
                    float dy = end_center_point.y - cur_center_point.y;

                    // Here the divisor leaves out SwayView's margins on both sides, unlike the
                    // one-finger pan, which uses the full view size.
                    float offsetX = dx / (getWidth()-SwayView.mLeftRightMargins*2) * 2.0f;
                    float offsetY = - dy / (getHeight()-SwayView.mBottomTopMargins*2) * 2.0f;

                    float transformScale = dd;
                    mEndTRotation = getDegree(event);
                    // Step rotation in degrees, taken as the change in angle of the line from
                    // pointer 1 to pointer 0 since the last event.
                    float transformAngle = mEndTRotation - mStarTRotation;

                    mEditImageActivity.mBackgroundViewsManager.mBottomToolView.setBackgroundPosition(offsetX, offsetY, transformScale, transformScale, transformAngle);

                    mStartPoint0 = mEndPoint0;
                    mStartPoint1 = mEndPoint1;
                    mD1 = mD2;
                    mStarTRotation = mEndTRotation;
                }
                break;
                case MotionEvent.ACTION_UP:
                {
                    resetData();
                }
                break;
                // Two-pointer actions other than move and up, such as a further finger going down
                // or up, clear all state so the next move starts a fresh baseline.
                default:
                    resetData();
                break;
            }
        } else {
            // Three or more fingers are ignored and drop the baseline.
            resetData();
        }

        // Returning true for every event keeps the later move and up events of the gesture coming
        // to this view.
        return true;
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0 in degrees, within -180 to 180 as atan2
     * returns it.
     */
    private float getDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
    /**
     * Nulls every stored point and sets both distances to -1, so either branch of onTouchEvent
     * treats the next event as the start of a gesture.
     */
    public void resetData() {
        mStartPoint0 = null;
        mStartPoint1 = null;
        mD1 = -1.0f;
        mStarTRotation = 0.0f;

        mEndPoint0 = null;
        mEndPoint1 = null;
        mD2 = -1.0f;
        mEndTRotation = 0.0f;
    }
}
