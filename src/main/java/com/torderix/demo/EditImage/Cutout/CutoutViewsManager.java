/*
 * Wires the cutout screen's bottom tool view and green mask gesture view together. After each
 * stroke, the mask is written back and the remove-background-again option is shown. Two-finger
 * moves become a pinch zoom and pan: they change bottomToolView's translateLeft, translateRight,
 * translateTop and translateBottom, then call makeConstraint. The prev and curr fields keep the pinch
 * state between events.
 */
package com.torderix.demo.EditImage.Cutout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class CutoutViewsManager {
    public EditImageActivity editImageActivity = null;
    public CutoutViewsManager(EditImageActivity inImaActivity){
        editImageActivity = inImaActivity;

        bottomToolView = new CutoutBottomToolView(editImageActivity);
        bottomToolView.setId(View.generateViewId());

        maskGestureView = new EditMaskGestureView(editImageActivity);
        maskGestureView.setId(View.generateViewId());
        maskGestureView.setMaskColor(Color.GREEN);

        maskGestureView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView view, PointF point) {

            }

            @Override
            public void touchMoved(EditMaskGestureView view, PointF point) {

            }

            @Override
            public void touchEnded(EditMaskGestureView view, PointF point) {
                // Writes the view's current mask back to it, then shows the
                // remove-background-again option after every finished stroke.
                Bitmap bitmapMask = maskGestureView.getMaskImageBitmap();
                maskGestureView.setMaskImageBitmap(bitmapMask);
                bottomToolView.setShowRemoveBGAgain(true);
            }
        };

        maskGestureView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
            @Override
            public boolean EditMaskGestureView_onTouchEvent(MotionEvent event) {
                // Events with fewer than two pointers are returned as handled, and the zoom state
                // is left unchanged.
                if(event.getPointerCount() < 2){
                    return true;
                }

                currPoint1 = new PointF(event.getX(0), event.getY(0));
                currPoint2 = new PointF(event.getX(1), event.getY(1));

                // Seeding prev from curr on a gesture's first event makes the first move give a
                // scale of 1.
                if(prevPoint1 == null || prevPoint2 == null) {
                    prevPoint1 = currPoint1;
                    prevPoint2 = currPoint2;
                    prevSpan = (float) Math.sqrt((prevPoint1.x - prevPoint2.x) * (prevPoint1.x - prevPoint2.x) + (prevPoint1.y - prevPoint2.y) * (prevPoint1.y - prevPoint2.y));
                }

                // Any action other than a plain move, including pointer up or down, clears the
                // state, so the next event starts a new gesture.
                if(event.getAction() != MotionEvent.ACTION_MOVE){
                    prevPoint1 = null;
                    prevPoint2 = null;
                    prevSpan = -1;
                    currPoint1 = null;
                    currPoint2 = null;
                    currSpan = -1;
                }else {
                    currSpan = (float) Math.sqrt((currPoint1.x - currPoint2.x) * (currPoint1.x - currPoint2.x) + (currPoint1.y - currPoint2.y) * (currPoint1.y - currPoint2.y));

                    // prevSpan advances here, so scale is the change per event; prevPoint1 and
                    // prevPoint2 advance after the pan is measured below.
                    float scale = currSpan / prevSpan;
                    prevSpan = currSpan;
                    // Zooming in is blocked at three window widths and zooming out at a tenth of
                    // one, by forcing scale to 1.
                    if (scale > 1.0f && (editImageActivity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(editImageActivity) * 3) ){
                        scale = 1.0f;
                    }

                    if(scale < 1.0f && (editImageActivity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(editImageActivity) * 0.1) ){
                        scale = 1.0f;
                    }

                    // Example: a span going from 100 to 110 gives scale 1.1 and interval -0.1;
                    // with a 1000 px wide view, addWidth is -50, so translateLeft and translateRight
                    // each drop by 50.
                    float interval = 1 - scale;

                    float addWidth = (float)(editImageActivity.mTordeRixView.getWidth() * interval / 2.0);
                    float addHeight = (float)(editImageActivity.mTordeRixView.getHeight() * interval / 2.0);

                    bottomToolView.translateLeft += (int)addWidth;
                    bottomToolView.translateRight += (int)addWidth;

                    bottomToolView.translateTop += (int)addHeight;
                    bottomToolView.translateBottom += (int)addHeight;

                    PointF prevCenterPoint = new PointF((prevPoint1.x + prevPoint2.x) / 2, (prevPoint1.y + prevPoint2.y) / 2);
                    PointF currCenterPoint = new PointF((currPoint1.x + currPoint2.x) / 2, (currPoint1.y + currPoint2.y) / 2);

                    float tranX  = currCenterPoint.x - prevCenterPoint.x;//初次为零
                    float tranY = currCenterPoint.y - prevCenterPoint.y;
                    prevPoint1 = currPoint1;
                    prevPoint2 = currPoint2;

                    // 按双指中心的移动量平移
                    bottomToolView.translateLeft += (int)tranX;
                    // The pan shifts translateLeft and translateTop by the midpoint's movement, and
                    // translateRight and translateBottom by its negative.
                    bottomToolView.translateRight -= (int)tranX;


                    bottomToolView.translateTop += (int)tranY;
                    bottomToolView.translateBottom -= (int)tranY;

                    editImageActivity.makeConstraint();

                }

                return true;
            }
        });



        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the key-frame PTS on the first video thumbnail view when one exists, then
                // pops back to page 0.
                if(editImageActivity.mTimelinePanelView.firstVideoThumbnailView() != null){
                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }

                editImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage,  EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }

    public CutoutBottomToolView bottomToolView = null;

    public EditMaskGestureView maskGestureView;

    /**
     * Pinch state shared between the events of one gesture; -1 spans and null points mean no
     * gesture is in progress.
     */
    public PointF prevPoint1 = null;
    public PointF prevPoint2 = null;
    public float prevSpan = -1;
    public PointF currPoint1 = null;
    public PointF currPoint2 = null;
    public float currSpan = -1;
}
