/*
 * Wires the sky-mask step together: it creates the bottom toolbar and a mask gesture view that
 * paints the mask in green. When a stroke ends, the gesture view's current mask bitmap is stored
 * on the current layer. Touches with two or more pointers are handled as pinch and pan, which
 * change the toolbar's four expand values and ask the activity to lay out again. The start and
 * current points and distances are kept in fields from one motion event to the next.
 */
package com.torderix.demo.EditImage.SkyMask;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class SkyMaskViewsManager {
    public EditImageActivity activity = null;
    public SkyMaskBottomToolView bottomToolView = null;
    public EditMaskGestureView maskGestureView;
    /**
     * Gesture state shared across motion events: null points and a distance of -1 mean no
     * two-finger gesture is in progress.
     */
    public PointF startPoint1 = null;
    public PointF startPoint2 = null;
    public float startDistance = -1;
    public PointF currentPoint1 = null;
    public PointF currentPoint2 = null;
    public float currentDistance = -1;
    public SkyMaskViewsManager(EditImageActivity activity){
        this.activity = activity;
        bottomToolView = new SkyMaskBottomToolView(this.activity);
        bottomToolView.setId(View.generateViewId());

        maskGestureView = new EditMaskGestureView(this.activity);
        maskGestureView.setId(View.generateViewId());
        maskGestureView.setMaskColor(Color.GREEN);
        maskGestureView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView maskGestureView, PointF pointF) {

            }

            @Override
            public void touchMoved(EditMaskGestureView maskGestureView, PointF pointF) {

            }

            @Override
            public void touchEnded(EditMaskGestureView maskGestureView, PointF pointF) {
                // At the end of each stroke the bitmap is read, set back on the gesture view and
                // assigned to the current layer's maskBitmap. The layer therefore holds the same
                // reference that was passed to setMaskImageBitmap.
                Bitmap bitmap =  SkyMaskViewsManager.this.maskGestureView.getMaskImageBitmap();
                SkyMaskViewsManager.this.maskGestureView.setMaskImageBitmap(bitmap);
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mMaskBitmap = bitmap;
            }
        };
        // two-finger pinch and drag adjust the expand offsets of the image
        maskGestureView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
            @Override
            public boolean EditMaskGestureView_onTouchEvent(MotionEvent motionEvent) {
                // Events with a single pointer return true at once and leave the gesture state
                // untouched.
                if(motionEvent.getPointerCount() < 2){
                    return true;
                }
                currentPoint1 = new PointF(motionEvent.getX(0),motionEvent.getY(0));
                currentPoint2 = new PointF(motionEvent.getX(1),motionEvent.getY(1));
                // The first two-pointer event records the start points and their distance. The
                // distance is the square root of ViewTool.squaredDistance, given both y values
                // and the squared x gap.
                if(startPoint1 == null ||startPoint2 == null ){
                    startPoint1 = currentPoint1;
                    startPoint2 = currentPoint2;

                    startDistance = (float) Math.sqrt(ViewTool.squaredDistance(startPoint1.y,startPoint2.y,(startPoint1.x - startPoint2.x)*(startPoint1.x - startPoint2.x)));

                }
                // Any two-pointer action other than ACTION_MOVE resets all the state, so a new
                // baseline is taken on the next event.
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    currentDistance = (float) Math.sqrt(ViewTool.squaredDistance(currentPoint1.y,currentPoint2.y,(currentPoint1.x - currentPoint2.x)*(currentPoint1.x - currentPoint2.x)));
                    // The factor is measured against the previous move, because startDistance is
                    // replaced each time. For example, spans of 200 and then 220 give a factor of
                    // 1.1.
                    float factor = currentDistance/startDistance;
                    startDistance = currentDistance;
                    // Forcing the factor to 1 stops growth once the image is 3 window widths wide
                    // and stops shrinking once it is a tenth of one.
                    if(factor > 1 && activity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(activity)*3){
                        factor = 1f;
                    }
                    if(factor < 1 && activity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(activity)*0.1){
                        factor = 1f;
                    }
                    // After 1 - factor, spreading the fingers gives a negative value. With a
                    // factor of 1.1 and a 1000x800 image, widthDiff = -50 and heightDiff = -40, so each side's
                    // expand drops by that much. The int cast truncates toward zero.
                    factor = 1 - factor;
                    float widthDiff =  activity.mTordeRixView.getWidth()*factor/2;
                    float heightDiff =  activity.mTordeRixView.getHeight()*factor/2;
                    bottomToolView.leftExpand += (int) widthDiff;
                    bottomToolView.rightExpand += (int) widthDiff;
                    bottomToolView.topExpand += (int) heightDiff;
                    bottomToolView.bottomExpand += (int) heightDiff;



                    // startPoint1 and startPoint2 are replaced after each move, so moveX and
                    // moveY measure from the centre at the previous move. For example,
                    // a centre moving from (100,100) to (130,90) adds 30 to leftExpand, takes 30
                    // from rightExpand, adds -10 to topExpand and takes -10 from bottomExpand.
                    PointF startCenter = new PointF((startPoint1.x + startPoint2.x)/2,(startPoint1.y + startPoint2.y)/2);
                    PointF currentCenter = new PointF((currentPoint1.x + currentPoint2.x)/2,(currentPoint1.y + currentPoint2.y)/2);
                    float moveX = currentCenter.x - startCenter.x;
                    float moveY = currentCenter.y - startCenter.y;
                    bottomToolView.leftExpand += (int) moveX;
                    bottomToolView.rightExpand -= (int) moveX;
                    bottomToolView.topExpand += (int) moveY;
                    bottomToolView.bottomExpand -= (int) moveY;
                    startPoint1 = currentPoint1;
                    startPoint2 = currentPoint2;


                    // The activity rebuilds its layout with the new expand values after every
                    // move.
                    activity.makeConstraint();
                    return true;
                }else{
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


    }

}
