/*
 * Creates the ripple-mask bottom panel and a mask-drawing gesture view, and wires their events to
 * the activity. Finishing a stroke copies the gesture view's mask bitmap into the current layer's
 * ripple info and refreshes the ripple image. A two-finger move turns pinch and drag into changes
 * of bottomTool's four offsets, then asks the activity to relayout. The done button refreshes the
 * ripple panel and switches the activity page.
 */
package com.torderix.demo.EditImage.RippleMask;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.sdk.RippleInfo;

public class RippleMaskViewsManager {

    public EditImageActivity activity = null;
    public EditMaskGestureView gestureView = null;
    public RippleMaskBottomToolView bottomTool = null;

    public RippleMaskViewsManager(EditImageActivity context) {

        activity = context;

        bottomTool = new RippleMaskBottomToolView(activity);
        bottomTool.setId(View.generateViewId());

        gestureView = new EditMaskGestureView(activity);
        gestureView.setId(View.generateViewId());

        gestureView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView view, PointF location) {

            }

            @Override
            public void touchMoved(EditMaskGestureView view, PointF location) {

            }

            @Override
            public void touchEnded(EditMaskGestureView view, PointF location) {

                // The gesture view and the layer's ripple info are handed the same bitmap
                // reference.
                Bitmap bitmap = gestureView.getMaskImageBitmap();
                gestureView.setMaskImageBitmap(bitmap);

                //把遮罩图保存到当前图层的波纹信息
                RippleInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                // A layer without ripple info keeps no mask, but setRippleInfo is still called
                // with that null value and 0.
                if (info != null) {

                    info.maskBitmap = bitmap;

                }

                activity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);

            }
        };

        gestureView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
            @Override
            public boolean EditMaskGestureView_onTouchEvent(MotionEvent event) {

                // With fewer than two pointers, the event is consumed and the pinch state is left
                // as it is.
                if (event.getPointerCount() < 2) {
                    return true;
                }

                currentPoint1 = new PointF(event.getX(0), event.getY(0));
                currentPoint2 = new PointF(event.getX(1), event.getY(1));

                // The first two-finger sample after a reset becomes the start pair, so the first
                // move has a scale of 1.
                if (startPoint1 == null || startPoint2 == null) {

                    startPoint1 = currentPoint1;
                    startPoint2 = currentPoint2;
                    float startDx = startPoint1.x - startPoint2.x;
                    float startDy = startPoint1.y - startPoint2.y;
                    startDistance = (float) Math.sqrt(startDy * startDy + startDx * startDx);
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    float currentDx = currentPoint1.x - currentPoint2.x;
                    float currentDy = currentPoint1.y - currentPoint2.y;
                    currentDistance = (float) Math.sqrt(currentDy * currentDy + currentDx * currentDx);

                    // startDistance is replaced by each new distance, so the scale is relative to
                    // the previous move. Fingers going from 200 to 220 px apart give 1.1.
                    float distanceScale = currentDistance / startDistance;
                    startDistance = currentDistance;

                    // Forcing the scale to 1 stops growth once the image is three window widths
                    // wide, and stops shrinking at a tenth of a window width.
                    if (distanceScale > 1 && activity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(activity) * 3) {
                        distanceScale = 1;
                    }
                    if (distanceScale < 1 && activity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(activity) * 0.1) {
                        distanceScale = 1;
                    }
                    // With a scale of 1.1 and a 1000 px wide image, this gives -0.1 and a
                    // widthOffset of -50, so the left and right offsets each drop by 50. A scale
                    // below 1 raises them.
                    distanceScale = 1 - distanceScale;
                    float widthOffset = (float) (activity.mTordeRixView.getWidth() * distanceScale / 2.0);
                    float heightOffset = (float) (activity.mTordeRixView.getHeight() * distanceScale / 2.0);

                    bottomTool.leftOffset += (int) widthOffset;
                    bottomTool.rightOffset += (int) widthOffset;
                    bottomTool.topOffset += (int) heightOffset;
                    bottomTool.bottomOffset += (int) heightOffset;

                    // The start points are replaced after each move, so the pan is measured from
                    // the previous sample.
                    PointF startCenter = new PointF((startPoint1.x + startPoint2.x) / 2, (startPoint1.y + startPoint2.y) / 2);
                    PointF currentCenter = new PointF((currentPoint1.x + currentPoint2.x) / 2, (currentPoint1.y + currentPoint2.y) / 2);
                    float moveHorizontal = currentCenter.x - startCenter.x;
                    float moveVertical = currentCenter.y - startCenter.y;
                    startPoint1 = currentPoint1;
                    startPoint2 = currentPoint2;

                    bottomTool.leftOffset += (int) moveHorizontal;
                    bottomTool.rightOffset -= (int) moveHorizontal;
                    bottomTool.topOffset += (int) moveVertical;
                    bottomTool.bottomOffset -= (int) moveVertical;

                    activity.makeConstraint();

                } else {

                    // Any two-pointer action other than a move clears the state so the next sample
                    // starts over. A value of -1 marks no distance.
                    startPoint1 = null;
                    startPoint2 = null;
                    startDistance = -1;
                    currentPoint1 = null;
                    currentPoint2 = null;
                    currentDistance = -1;

                }

                return true;
            }
        });

        bottomTool.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.rippleViewsManager.bottomToolView.refreshSliders();

                activity.setPageType(26, EditImageActivity.PageShowType.pop, true, null);

            }
        });

    }

    public PointF startPoint1 = null;
    public PointF startPoint2 = null;
    public float startDistance = -1;
    public PointF currentPoint1 = null;
    public PointF currentPoint2 = null;
    public float currentDistance = -1;

}
