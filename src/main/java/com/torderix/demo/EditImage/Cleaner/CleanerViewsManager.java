/*
 * Sets up the cleaner page's mask-painting view and bottom tool bar. Two-finger gestures on the
 * mask view become changes to four per-side expand values on the tool view, after which the activity is
 * asked to rebuild its layout constraints. Each two-pointer move compares the finger spacing and
 * midpoint with the stored gesture state, and any other action clears that state. Tapping the done
 * button leaves the page by popping back to page 0.
 */
package com.torderix.demo.EditImage.Cleaner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class CleanerViewsManager {
    public EditImageActivity activity = null;

    public EditMaskGestureView maskView;
    public CleanerBottomToolView bottomToolView = null;

    /**
     * Finger positions and spacing recorded when a two-finger gesture starts and advanced on each
     * move; null and -1 mean no gesture is in progress.
     */
    public PointF lastPoint1 = null;
    public PointF lastPoint2 = null;
    public float lastDistance = -1.0f;

    /**
     * Finger positions and spacing of the event being handled, cleared together with the gesture
     * start.
     */
    public PointF touchPoint1 = null;
    public PointF touchPoint2 = null;
    public float currentDistance = -1.0f;

    public CleanerViewsManager(EditImageActivity actvt) {
        activity = actvt;

        bottomToolView = new CleanerBottomToolView(activity);
        bottomToolView.setId(View.generateViewId());

        maskView = new EditMaskGestureView(activity);
        maskView.setId(View.generateViewId());
        maskView.setMaskColor(Color.GREEN);
        // Only touchEnded does any work; the begin and move callbacks are empty.
        maskView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView view, PointF point) {

            }

            @Override
            public void touchMoved(EditMaskGestureView view, PointF point) {
            }

            // When the finger lifts, the mask bitmap is read back and set again on the same view.
            @Override
            public void touchEnded(EditMaskGestureView view, PointF point) {
                Bitmap maskBmp = maskView.getMaskImageBitmap();
                maskView.setMaskImageBitmap(maskBmp);
            }
        };
        maskView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
            @Override
            public boolean EditMaskGestureView_onTouchEvent(MotionEvent event) {
                // Two-finger gesture: pinch to zoom and drag to pan
                int numberOfTouchPoints = event.getPointerCount();
                // Single-finger events are consumed here with no effect.
                if (numberOfTouchPoints < 2)
                    return true;

                touchPoint1 = new PointF(event.getX(0), event.getY(0));
                touchPoint2 = new PointF(event.getX(1), event.getY(1));
                // The first two-pointer event seeds the gesture start with the current points, so
                // its scale factor is 1 and its midpoint shift is 0; the square root of the
                // helper's result is kept as the finger spacing.
                if (lastPoint1 == null || lastPoint2 == null) {
                    lastPoint1 = touchPoint1;
                    lastPoint2 = touchPoint2;
                    lastDistance = (float) Math.sqrt(ViewTool.squaredDistance(lastPoint1.y, lastPoint2.y, (lastPoint1.x - lastPoint2.x) * (lastPoint1.x - lastPoint2.x)));
                }
                // getAction also carries the pointer index for pointer-down and pointer-up
                // actions, so anything but a plain move, including a second finger landing or
                // lifting, resets the whole gesture.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    lastPoint1 = null;
                    lastPoint2 = null;
                    lastDistance = -1.0f;
                    touchPoint1 = null;
                    touchPoint2 = null;
                    currentDistance = -1.0f;
                }
                else {
                    currentDistance = (float) Math.sqrt(ViewTool.squaredDistance(touchPoint1.y, touchPoint2.y, (touchPoint1.x - touchPoint2.x) * (touchPoint1.x - touchPoint2.x)));
                    // Ratio of the new spacing to the previous one: 220 px now against 200 px
                    // before gives 1.1. The previous spacing is then advanced, so each move scales
                    // relative to the last move.
                    float scaleFactor = currentDistance / lastDistance;
                    lastDistance = currentDistance;
                    // Zooming in stops once the preview is at least three times the window width,
                    // and zooming out stops once it is a tenth of it.
                    if (scaleFactor > 1.0f && activity.mTordeRixView.getWidth() >= 3 * ConstraintTool.getWindowWidth(activity))
                        scaleFactor = 1.0f;
                    if (scaleFactor < 1.0f && activity.mTordeRixView.getWidth() <= 0.1 * ConstraintTool.getWindowWidth(activity))
                        scaleFactor = 1.0f;
                    // Half the size change per side: a 1000 px wide preview at factor 1.1 gives
                    // (1000 × -0.1) / 2 = -50, which is added to leftExpand and rightExpand.
                    // heightDiff does the same for topExpand and bottomExpand.
                    float widthDiff = (float) (activity.mTordeRixView.getWidth() * (1 - scaleFactor) / 2.0);
                    float heightDiff = (float) ((1 - scaleFactor) * activity.mTordeRixView.getHeight() / 2.0);
                    bottomToolView.leftExpand += (int) widthDiff;
                    bottomToolView.rightExpand += (int) widthDiff;
                    bottomToolView.topExpand += (int) heightDiff;
                    bottomToolView.bottomExpand += (int) heightDiff;

                    // Midpoints are measured against the stored previous points, which are then
                    // advanced, so each move pans relative to the last move.
                    PointF lastMidPoint = new PointF((lastPoint1.x+lastPoint2.x)/2, (lastPoint1.y+lastPoint2.y)/2);
                    PointF touchMidPoint = new PointF((touchPoint1.x+touchPoint2.x)/2, (touchPoint1.y+touchPoint2.y)/2);
                    float midPointXDiff = touchMidPoint.x - lastMidPoint.x;
                    float midPointYDiff = touchMidPoint.y - lastMidPoint.y;
                    lastPoint1 = touchPoint1;
                    lastPoint2 = touchPoint2;
                    // A midpoint shift of +20 px in x adds 20 to leftExpand and takes 20 from
                    // rightExpand, so their sum stays as the width change left it. Shifts in y pair
                    // topExpand and bottomExpand the same way.
                    bottomToolView.leftExpand += (int) midPointXDiff;
                    bottomToolView.rightExpand -= (int) midPointXDiff;
                    bottomToolView.topExpand += (int) midPointYDiff;
                    bottomToolView.bottomExpand -= (int) midPointYDiff;

                    // The expand values take effect only once the activity rebuilds its constraints.
                    activity.makeConstraint();
                }

                return true;
            }
        });

        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key frame time of the first video thumbnail, when there is one, is cleared
                // before popping back to page 0.
                if (activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
