/*
 * Turns two-finger gestures on a green mask view into zoom and pan of the activity's image view,
 * and reports the result through four per-side expand values on bootToolView. The pinch fields are shared across
 * touch events. The first two-pointer event seeds them. Each move derives a scale and a midpoint
 * shift, then has the activity rebuild its constraints. Any other two-pointer action clears them.
 */
package com.torderix.demo.EditImage.ImageSplitLayers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class ImageSplitLayersViewsManager {
    public EditImageActivity activity = null;

    public ImageSplitLayersBootToolView bootToolView = null;

    public EditMaskGestureView maskView = null;

    /**
     * Null points and a distance of -1 mean no two-finger gesture is being tracked.
     */
    public PointF initialPoint1 = null;
    public PointF initialPoint2 = null;
    public float initialDistance = -1.0f;
    public PointF currentPoint1 = null;
    public PointF currentPoint2 = null;
    public float currentDistance = -1.0f;

    public ImageSplitLayersViewsManager(EditImageActivity activity) {
        this.activity = activity;

        bootToolView = new ImageSplitLayersBootToolView(this.activity);
        bootToolView.setId(View.generateViewId());

        maskView = new EditMaskGestureView(this.activity);
        maskView.setId(View.generateViewId());
        maskView.setMaskColor(Color.GREEN);
        maskView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView view, PointF newPoint) {

            }

            @Override
            public void touchMoved(EditMaskGestureView view, PointF newPoint) {

            }

            // Only the end of a stroke does work: the mask bitmap is read and set straight back on
            // the view.
            @Override
            public void touchEnded(EditMaskGestureView view, PointF newPoint) {
                Bitmap bmpImage = maskView.getMaskImageBitmap();
                maskView.setMaskImageBitmap(bmpImage);
            }
        };
        maskView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
            @Override
            public boolean EditMaskGestureView_onTouchEvent(MotionEvent event) {
                // Single-finger events return true at once and leave the pinch state unchanged.
                if (event.getPointerCount() < 2) {
                    return true;
                }

                currentPoint1 = new PointF(event.getX(0), event.getY(0));
                currentPoint2 = new PointF(event.getX(1), event.getY(1));

                // Seeding happens on the first two-pointer event, so if that event is already a
                // move the scale below is exactly 1.
                if (initialPoint1 == null || initialPoint2 == null) {
                    initialPoint1 = currentPoint1;
                    initialPoint2 = currentPoint2;
                    initialDistance = (float)Math.sqrt((initialPoint1.y - initialPoint2.y)*(initialPoint1.y - initialPoint2.y) + (initialPoint1.x - initialPoint2.x)*(initialPoint1.x - initialPoint2.x));
                }

                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    initialPoint1 = null;
                    initialPoint2 = null;
                    initialDistance = -1.0f;
                    currentPoint1 = null;
                    currentPoint2 = null;
                    currentDistance = -1.0f;
                }
                else {
                    currentDistance = (float)Math.sqrt((currentPoint1.y - currentPoint2.y)*(currentPoint1.y - currentPoint2.y) + (currentPoint1.x - currentPoint2.x)*(currentPoint1.x - currentPoint2.x));
                    // This is the ratio to the previous event's distance, and storing the current
                    // distance keeps each step relative; fingers going from 200 px to 220 px apart
                    // give 1.1.
                    float newScale = currentDistance / initialDistance;
                    initialDistance = currentDistance;
                    // Growth stops once the image view is three window widths wide, and shrinking
                    // stops at one tenth of a window width.
                    if (newScale > 1.0f && ImageSplitLayersViewsManager.this.activity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(ImageSplitLayersViewsManager.this.activity)*3) {
                        newScale = 1.0f;
                    }
                    if (newScale < 1.0f && ImageSplitLayersViewsManager.this.activity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(ImageSplitLayersViewsManager.this.activity)*0.1) {
                        newScale = 1.0f;
                    }

                    // Half the size change keeps the zoom centred: a 1000 px wide view at scale
                    // 1.1 gives -50, which lowers leftExpand and rightExpand by 50 each.
                    float offsetX = (float) ( (1-newScale) * ImageSplitLayersViewsManager.this.activity.mTordeRixView.getWidth() / 2.0);
                    float offsetY = (float) ( (1-newScale) * ImageSplitLayersViewsManager.this.activity.mTordeRixView.getHeight() / 2.0);

                    bootToolView.leftExpand += (int)offsetX;
                    bootToolView.rightExpand += (int)offsetX;
                    bootToolView.topExpand += (int)offsetY;
                    bootToolView.bottomExpand += (int)offsetY;

                    PointF initialCenterPoint = new PointF((initialPoint1.x+initialPoint2.x)/2.0f, (initialPoint1.y+initialPoint2.y)/2.0f);
                    PointF currentCenterPoint = new PointF((currentPoint1.x+currentPoint2.x)/2.0f, (currentPoint1.y+currentPoint2.y)/2.0f);

                    float centerOffsetX = currentCenterPoint.x - initialCenterPoint.x;
                    float centerOffsetY = currentCenterPoint.y - initialCenterPoint.y;

                    // Pan adds to the first value of each pair and subtracts from the second; a
                    // midpoint 20 px to the right gives leftExpand +20 and rightExpand -20.
                    bootToolView.leftExpand += (int)centerOffsetX;
                    bootToolView.rightExpand -= (int)centerOffsetX;
                    bootToolView.topExpand += (int)centerOffsetY;
                    bootToolView.bottomExpand -= (int)centerOffsetY;
                    initialPoint1 = currentPoint1;
                    initialPoint2 = currentPoint2;

                    ImageSplitLayersViewsManager.this.activity.makeConstraint();
                }
                return true;
            }
        });
    }
}
