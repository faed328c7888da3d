/*
 * Turns touches into movement and resizing of the activity's maskLayerView: one finger drags it,
 * and two fingers scale it by the change in their spread and move it by the change in their
 * midpoint. All results land in four integer offsets, shiftX/reverseShiftX and
 * shiftY/reverseShiftY, and every change to them is followed by activity.makeConstraint().
 * onTouchEvent keeps per-gesture reference points in fields. It seeds them on the first event
 * after resetData() and advances them after each handled move. Timestamps of the last press and
 * release open 200 ms windows that clear state on quick taps and skip moves right after a press.
 */
package com.torderix.demo.EditImage.LayerMask;

import static java.lang.Math.sqrt;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;

public class LayerMaskView extends ConstraintLayout {

    static public float minScale;
    static public float maxScale;

    static public float pinchThreshold;

    static public float rotateThreshold;

    public EditImageActivity activity = null;

    public LayerMaskView(@NonNull EditImageActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Each forward offset gains the delta and its reverse partner loses it by the same whole
     * number of pixels; the fractional part is carried to later calls.
     */
    public void shiftMask(float tx, float ty) {

        this.shiftRemainderX += tx;
        int dx = Math.round(this.shiftRemainderX);
        this.shiftRemainderX -= dx;
        this.shiftX = this.shiftX + dx;
        this.reverseShiftX = this.reverseShiftX - dx;

        this.shiftRemainderY += ty;
        int dy = Math.round(this.shiftRemainderY);
        this.shiftRemainderY -= dy;
        this.shiftY = this.shiftY + dy;
        this.reverseShiftY = this.reverseShiftY - dy;

        this.activity.makeConstraint();
    }
    public int shiftX = 0;
    public int reverseShiftX = 0;
    public int shiftY = 0;
    public int reverseShiftY = 0;

    private float shiftRemainderX = 0;
    private float shiftRemainderY = 0;
    private float sizeRemainderX = 0;
    private float sizeRemainderY = 0;

    public long lastDownTime = 0;
    public long lastUpTime = 0;

    /**
     * Setting the points to null and both distances to -1 makes the next event seed fresh points
     * instead of measuring from a finished gesture; pinching and the timestamps are kept.
     */
    public void resetData() {

        this.prevPoint1 = null;
        this.prevPoint2 = null;

        this.prevDistance = -1;

        this.downPoint = null;
        this.touchPoint1 = null;
        this.touchPoint2 = null;
        this.currentDistance = -1;
    }
    public PointF prevPoint1 = null;
    public PointF prevPoint2 = null;
    public float prevDistance = -1;

    public PointF downPoint = null;
    public PointF touchPoint1 = null;
    public PointF touchPoint2 = null;
    public float currentDistance = -1;

    public boolean pinching = false;

    /**
     * Every path returns true, so every event is consumed. getAction() is compared unmasked, so
     * ACTION_POINTER_DOWN, ACTION_POINTER_UP and ACTION_CANCEL match no case below and reach
     * resetData() at the end; the next move then reseeds instead of jumping.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){

            this.lastDownTime = System.currentTimeMillis();

        }

        if(event.getAction() == MotionEvent.ACTION_UP) {

            // two releases within 200 ms: drop the gesture state
            if (System.currentTimeMillis() - this.lastUpTime < 200) {

                // This return skips updating lastUpTime, so the window counts from the earlier
                // release: releases at 0, 150 and 300 ms reset at 150 but not at 300.
                this.resetData();

                this.invalidate();

                return true;
            }

            // A release within 200 ms of its press counts as a tap and clears state, but
            // processing continues so lastUpTime still records it.
            if(System.currentTimeMillis() - this.lastDownTime < 200) {

                this.resetData();
            }

            this.lastUpTime = System.currentTimeMillis();
        }

        this.touchPoint1 = new PointF(event.getX(0), event.getY(0));

        // After a reset, the press seeds prevPoint1, and moves inside the 200 ms window return
        // without touching it. The first later move therefore carries all motion so far: pressed
        // at (100,100) and at (130,110) after 250 ms, the mask moves by (30,10) at once.
        if (this.prevPoint1 == null) {
            this.prevPoint1 = this.touchPoint1;
        }
        else {

            // ignore events shortly after the finger went down
            if (System.currentTimeMillis() - this.lastDownTime < 200) {

                return true;
            }
        }

        if (event.getPointerCount() == 1) {

            this.touchPoint1 = new PointF(event.getX(0), event.getY(0));

            if (this.prevPoint1 == null) {
                this.prevPoint1 = this.touchPoint1;
            }

            if (this.downPoint == null) {
                this.downPoint = this.touchPoint1;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    return true;

                case MotionEvent.ACTION_MOVE:

                    float tx = this.touchPoint1.x - this.prevPoint1.x;
                    float ty = this.touchPoint1.y - this.prevPoint1.y;

                    Log.v("FP", "tx = " + tx + ", ty = " + ty);

                    shiftMask(tx, ty);

                    this.prevPoint1 = this.touchPoint1;

                    return true;

                case MotionEvent.ACTION_UP:

                    this.pinching = false;

                    this.invalidate();

                    break;
            }
        }
        else if (event.getPointerCount() > 1) {

            this.pinching = true;

            this.touchPoint1 = new PointF(event.getX(0), event.getY(0));

            this.touchPoint2 = new PointF(event.getX(1), event.getY(1));

            // When the seeding event is a move, its ratio is 1 and its midpoint shift is 0, so a
            // newly placed pair of fingers causes no jump.
            if (this.prevPoint1 == null || this.prevPoint2 == null) {

                this.prevPoint1 = this.touchPoint1;
                this.prevPoint2 = this.touchPoint2;

                this.prevDistance = (float)sqrt(
                        (this.touchPoint1.y - this.touchPoint2.y) *
                                (this.touchPoint1.y - this.touchPoint2.y) +
                                (this.touchPoint1.x - this.touchPoint2.x) *
                                        (this.touchPoint1.x - this.touchPoint2.x));
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    break;

                case MotionEvent.ACTION_MOVE:

                    this.currentDistance = (float)sqrt(
                            (this.touchPoint1.y - this.touchPoint2.y) *
                                    (this.touchPoint1.y - this.touchPoint2.y) +
                                    (this.touchPoint1.x - this.touchPoint2.x) *
                                            (this.touchPoint1.x - this.touchPoint2.x));

                    float s = this.currentDistance / this.prevDistance;

                    // stop growing at 3x the window width and shrinking at 0.1x
                    if (s > 1 && this.activity.mTordeRixView.getWidth() >= ConstraintTool
                                                                    .getWindowWidth(this.getContext()) * 3) {

                        s = 1;
                    }

                    // With a 1080 px window, growth stops once the mask is 3240 px wide and
                    // shrinking stops at 108 px; only the width is tested, though the same s also
                    // drives the height change.
                    if (s < 1 && this.activity.mTordeRixView.getWidth() <= ConstraintTool
                                                                    .getWindowWidth(this.getContext()) * 0.1) {

                        s = 1;
                    }

                    // s becomes minus the fractional growth, and half of size*s is added to both
                    // offsets of a pair. Width 400 and ratio 1.1 give s = -0.1 and widthShift =
                    // -20, so shiftX and reverseShiftX each drop by 20 and their sum by 40, which
                    // is 400 * 0.1.
                    s = 1 - s;

                    float widthShift = (float)(this.activity.mTordeRixView.getWidth() * s / 2.0);

                    float heightShift = (float)(this.activity.mTordeRixView.getHeight() * s / 2.0);

                    this.sizeRemainderX += widthShift;
                    int dw = Math.round(this.sizeRemainderX);
                    this.sizeRemainderX -= dw;
                    this.shiftX = this.shiftX + dw;
                    this.reverseShiftX = this.reverseShiftX + dw;

                    this.sizeRemainderY += heightShift;
                    int dh = Math.round(this.sizeRemainderY);
                    this.sizeRemainderY -= dh;
                    this.shiftY = this.shiftY + dh;
                    this.reverseShiftY = this.reverseShiftY + dh;

                    this.activity.makeConstraint();

                    // The pair also moves as a whole by the change of the two-finger midpoint,
                    // through shiftMask, which calls makeConstraint a second time for this event.
                    PointF prevCenter = new PointF(
                            (this.prevPoint1.x + this.prevPoint2.x) / 2,
                            (this.prevPoint1.y + this.prevPoint2.y) / 2);

                    PointF center = new PointF(
                            (this.touchPoint1.x + this.touchPoint2.x) / 2,
                            (this.touchPoint1.y + this.touchPoint2.y) / 2);

                    float tx = center.x - prevCenter.x;
                    float ty = center.y - prevCenter.y;

                    this.shiftMask(tx, ty);

                    // Advancing the points and the distance makes the next ratio relative to this
                    // move, so the scale compounds over the gesture.
                    this.prevPoint1 = this.touchPoint1;
                    this.prevPoint2 = this.touchPoint2;

                    this.prevDistance = this.currentDistance;

                    return true;

                case MotionEvent.ACTION_UP:

                    this.pinching = false;

                    break;
            }
        }
        else {

            return true;
        }

        this.resetData();

        return true;
    }
}
