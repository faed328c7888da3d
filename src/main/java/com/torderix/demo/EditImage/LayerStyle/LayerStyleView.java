/*
 * Turns touches on a full-size overlay into margin changes and then asks the activity to rebuild
 * its constraints. A one-finger drag shifts the margins by the finger's movement. A two-finger
 * pinch grows or shrinks all four margins by the change in distance between the fingers, and pans
 * by the movement of the midpoint between them. Timing rules with a 200 ms limit treat quick taps
 * and repeated releases as resets rather than moves.
 */
package com.torderix.demo.EditImage.LayerStyle;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;

public class LayerStyleView extends View {

    public EditImageActivity activity = null;

    public LayerStyleView(EditImageActivity activity) {
        super(activity);

        this.activity = activity;
    }

    public static float cachedX = 0;
    public static float cachedY = 0;
    public static float cachedWidth = 0;
    public static float cachedHeight = 0;
    public int marginLeft = 0;
    public int marginRight = 0;
    public int marginTop = 0;
    public int marginBottom = 0;

    public long downTime = 0;
    public long lastTapTime = 0;
    public PointF startPoint = null;
    public PointF lastPoint = null;
    public PointF previousPoint = null;
    public float startDistance = -1;
    public PointF currentPoint = null;
    public PointF currentPoint2 = null;
    public float currentDistance = -1;
    public boolean multiTouch = false;

    /**
     * Clears the tracked points and distances so that the next event starts a fresh gesture;
     * `multiTouch`, `downTime` and `lastTapTime` keep their values.
     */
    public void resetTouchState() {
        lastPoint = null;
        previousPoint = null;
        startDistance = -1;
        startPoint = null;
        currentPoint = null;
        currentPoint2 = null;
        currentDistance = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            downTime = System.currentTimeMillis();
        }

        // A release within 200 ms of the previous release resets tracking and returns early,
        // without updating `lastTapTime`.
        if( event.getAction() == MotionEvent.ACTION_UP ) {
            if( System.currentTimeMillis() - lastTapTime < 200 ) {
                resetTouchState();
                this.invalidate();
                return true;
            }

            // A release less than 200 ms after the press counts as a tap and clears the gesture
            // state.
            if( System.currentTimeMillis() - downTime < 200 ) {
                // it is a tap
                resetTouchState();
            }
            lastTapTime = System.currentTimeMillis();
        }

        // The first event seeds `lastPoint`. After that, every event within 200 ms of the press is
        // swallowed, so short contacts never move the content.
        currentPoint = new PointF(event.getX(0), event.getY(0));
        if( lastPoint == null ) {
            lastPoint = currentPoint;
        } else {
            if( System.currentTimeMillis() - downTime < 200 ) {
                return true;
            }
        }

        if( event.getPointerCount() == 1 ) {
            currentPoint = new PointF(event.getX(0), event.getY(0));
            if( lastPoint == null ) {
                lastPoint = currentPoint;
            }

            if( startPoint == null ) {
                startPoint = currentPoint;
            }
            // The switch compares raw `getAction()` values, so pointer-down and pointer-up codes
            // match no case and fall through to the reset at the end.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;

                case MotionEvent.ACTION_UP:
                    multiTouch = false;
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // For example, a move from (100,200) to (110,195) gives tx=10 and ty=-5. The
                    // left margin then gains 10 and the right loses 10, the top loses 5 and the
                    // bottom gains 5, so the content shifts without changing size.
                    float tx = currentPoint.x - lastPoint.x;
                    float ty = currentPoint.y - lastPoint.y;
                    Log.v("FP", "tx = " + tx + ", " + "ty = " + ty);
                    shiftMargins(tx, ty);
                    lastPoint = currentPoint;
                    return true;
            }

        } else if ( event.getPointerCount() > 1 ) {
            multiTouch = true;

            currentPoint = new PointF(event.getX(0), event.getY(0));
            currentPoint2 = new PointF(event.getX(1), event.getY(1));

            // Seeds the pinch baseline with both points and the distance between them on the first
            // event that has two pointers.
            if( lastPoint == null || previousPoint == null ) {
                lastPoint = currentPoint;
                previousPoint = currentPoint2;
                startDistance = (float) Math.sqrt(
                        (currentPoint.x - currentPoint2.x) * (currentPoint.x - currentPoint2.x) +
                                (currentPoint.y - currentPoint2.y) * (currentPoint.y - currentPoint2.y)
                );
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                    multiTouch = false;
                    break;

                case MotionEvent.ACTION_MOVE:

                    currentDistance = (float) Math.sqrt(
                            (currentPoint.x - currentPoint2.x) * (currentPoint.x - currentPoint2.x) +
                                    (currentPoint.y - currentPoint2.y) * (currentPoint.y - currentPoint2.y)
                    );

                    // A ratio above 1 means the fingers spread apart. Growth stops once the photo
                    // view is at least 3 times the window width, and shrinking stops at 0.1 times
                    // the window width or less.
                    float scale = currentDistance / startDistance;

                    if( scale > 1 && activity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(getContext()) * 3 ) {

                        // max
                        scale = 1;
                    }

                    if( scale < 1 && activity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(getContext()) * 0.1 ) {

                        // min
                        scale = 1;
                    }

                    // Converts the ratio into a margin change. For a 1000px-wide view and fingers
                    // moving from 100 to 110 apart, the ratio 1.1 becomes -0.1, so tmx is -50.
                    // Each side then loses 50px, and the content widens by 100px.
                    scale = 1 - scale;
                    float tmx = (float) (activity.mTordeRixView.getWidth() * scale / 2.0);
                    float tmy = (float) (activity.mTordeRixView.getHeight() * scale / 2.0);
                    marginLeft += tmx;
                    marginRight += tmx;
                    marginTop += tmy;
                    marginBottom += tmy;
                    activity.makeConstraint();

                    PointF lastCenter = new PointF(
                            (lastPoint.x + previousPoint.x) / 2,
                            (lastPoint.y + previousPoint.y) / 2
                    );

                    PointF currentCenter = new PointF(
                            (currentPoint.x + currentPoint2.x) / 2,
                            (currentPoint.y + currentPoint2.y) / 2
                    );

                    // Pans by the movement of the midpoint between the two fingers, so fingers
                    // that move together drag the content as one.
                    float tx = currentCenter.x - lastCenter.x;
                    float ty = currentCenter.y - lastCenter.y;

                    shiftMargins(tx, ty);

                    lastPoint = currentPoint;
                    previousPoint = currentPoint2;
                    // Rebasing on every move makes each ratio relative to the previous event, so
                    // the zoom builds up step by step.
                    startDistance = currentDistance;
                    return true;
            }
        } else {
            return true;
        }

        // This point is reached after a single-finger release, a two-finger release, or an action
        // no case matched; tracking restarts on the next event.
        resetTouchState();

        return true;
    }

    /**
     * Returns true only when all four margins are 0.
     */
    public boolean isMarginZero() {
        if( marginLeft != 0 || marginRight != 0 || marginTop != 0 || marginBottom != 0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves the left and top margins by the delta and the right and bottom margins by the opposite
     * amount, so the spans stay the same. Each result is truncated to int, so a step of 0.6 from 0
     * stays at 0.
     */
    public void shiftMargins(float tx, float ty) {
        marginLeft = (int) (marginLeft + tx);
        marginRight = (int) (marginRight - tx);
        marginTop = (int) (marginTop + ty);
        marginBottom = (int) (marginBottom - ty);
        activity.makeConstraint();
    }
}
