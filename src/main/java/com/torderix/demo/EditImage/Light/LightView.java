/*
 * Draws a light-position marker over the image and turns touches on this view into edits. The
 * marker position lightPoint is kept in GL units (-1 to 1 on both axes, y up); onDraw maps it into
 * the padded view area, and a one-finger drag maps pixel deltas back into GL deltas, moves the
 * point and asks the activity's light bottom tool view to updateEffect. A two-finger pinch leaves
 * the point alone and instead changes offsetX/offsetY and the total offsets from the change in
 * finger distance and midpoint, then calls activity.makeConstraint. Gesture state lives in the
 * start/current fields between events and is cleared by resetGesture when an event is not consumed
 * earlier.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;

public class LightView extends View {
    /**
     * Must be assigned before any touch reaches this view, because onTouchEvent dereferences it on
     * every processed move.
     */
    public EditImageActivity activity = null;

    /**
     * Pinch results: offsets and totals both gain the zoom term, but the midpoint pan is added to
     * offsetX/offsetY and subtracted from totalOffsetX/totalOffsetY.
     */
    public int offsetX = 0;
    public int totalOffsetX = 0;
    public int offsetY = 0;
    public int totalOffsetY = 0;

    /**
     * Light position in GL units: x=-1 is the left padded edge and x=1 the right one, y=1 the top
     * and y=-1 the bottom.
     */
    public PointF lightPoint = new PointF(0,0);


    /**
     * Time of the last ACTION_DOWN; onTouchEvent swallows every event that arrives within 50 ms of
     * it.
     */
    public long lastTouchTime = 0;
    /**
     * Previous position of finger 0; each processed move measures its delta from here and then
     * replaces it, so deltas are per event, not from the first touch.
     */
    public PointF startPoint = null;
    public PointF startPoint2 = null;
    /**
     * Finger distance at the previous pinch event; -1 means no pinch baseline has been taken yet.
     */
    public float startDistance = -1;
    public PointF downPoint = null;
    public PointF currentPoint = null;
    public PointF currentPoint2 = null;
    public float currentDistance = -1;
    /**
     * Static, so every LightView shares them; they shrink the area onto which the -1..1 range is
     * mapped, both when drawing and when converting drags.
     */
    public static float paddingLeft = 0;
    public static float paddingRight = 0;
    public static float paddingTop = 0;
    public static float paddingBottom = 0;
    public static float marginLeft = 0;
    public static float marginTop = 0;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn without a current layer, or while that layer's lightInfo.type is 0.
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (layer == null) {
            return;
        }
        if(layer.lightInfo.lightType == 0){
            return;
        }

        Paint paint = ViewTool.newPaint(true);
        // One dp in pixels, used as the stroke width for both marker passes.
        int vd = ConstraintTool.dpToPx(1,getContext());

        //绘制圆点
        PointF lightPoint = this.lightPoint;
        // The mapped span excludes the static paddings; a 1000x800 view with no padding maps GL
        // (0, 0.5) to x=500 and y=0-((0.5-1)/2)*800=200, so a higher GL y lands nearer the top.
        float widthLenght = getWidth() - paddingLeft - paddingRight;
        float heightLenght = getHeight() - paddingTop - paddingBottom ;
        // GL坐标(-1~1)转换为视图坐标
        float x = ((lightPoint.x - (-1))/(1-(-1)))*widthLenght + paddingLeft;
        float y = paddingTop - ((lightPoint.y -1)/(1-(-1)))*heightLenght;
        PointF point = new PointF(x,y);
        {

            //绘制外框
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Marker radius is 6dp: a white filled circle goes first, then drawDottedLine_radiu
            // gets the same center and radius in ColorMagager.LKGREEN.
            int width = ConstraintTool.dpToPx(6,getContext());

            paint.setStrokeWidth(vd);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x,point.y,width,paint);

            paint.setStrokeWidth(vd);
            paint.setColor(ColorMagager.LKGREEN);
            ViewTool.drawDottedLine_radiu(paint,width,canvas,point.x,point.y,paint);
        }


    }

    /**
     * Clears every anchor and distance so the next event starts a fresh gesture; onTouchEvent
     * calls it for every event that no branch returns from.
     */
    public void resetGesture(){
        startPoint = null;
        startPoint2 = null;
        startDistance = -1;
        downPoint = null;
        currentPoint = null;
        currentPoint2 = null;
        currentDistance = -1;
    }

    public boolean isInteractive(){
        return true;
    }

    public LightView(Context context) {
        super(context);
    }

    /***********************************************************************************************
     ***********************************************************************************************
     *********                      Getter And Setter
     ***********************************************************************************************
     ***********************************************************************************************/


    public PointF getLight_glpoint() {
        // Returns a copy, so changing the result does not move the marker.
        return new PointF(lightPoint.x,lightPoint.y);
    }

    public void setLight_glpoint(PointF point) {
        // Stores a copy and invalidates so the marker redraws; unlike a drag it does not call
        // updateEffect.
        lightPoint = new PointF(point.x,point.y);
        this.invalidate();
    }
    /***********************************************************************************************
     ***********************************************************************************************
     *********                      重写触摸函数
     ***********************************************************************************************
     ***********************************************************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {



        {
            // Finger 0 is recorded before the time gate, so even a swallowed ACTION_DOWN seeds
            // startPoint with the down position.
            float x = event.getX(0);
            float y = event.getY(0);
            currentPoint = new PointF(x, y);
            if (startPoint == null){
                startPoint = currentPoint;
            }
        }

        {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Because the time is stamped just before the check, the ACTION_DOWN itself and
                // any events in the next 50 ms return without reaching the branches below.
                lastTouchTime = System.currentTimeMillis();
            }

            // 按下后50毫秒内的事件不处理
            if(System.currentTimeMillis() - lastTouchTime <50){
                // startPoint survives this early return, so the first move that gets through
                // measures its delta from the original down position.
                return true;
            }

        }

        {
            float x = event.getX(0);
            float y = event.getY(0);
            currentPoint = new PointF(x, y);
            if (startPoint == null){
                startPoint = currentPoint;
            }
        }

        // One finger drags the light; the branch for more than one finger handles pinch and pan
        // instead.
        if(event.getPointerCount() == 1){

            {
                float x = event.getX(0);
                float y = event.getY(0);
                currentPoint = new PointF(x, y);
                if (startPoint == null){
                    startPoint = currentPoint;
                }
            }

            if (downPoint == null){
                downPoint = currentPoint;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    return true;
                case MotionEvent.ACTION_MOVE:
                {

                    {
                        // Pixel deltas become GL deltas: 2 is the GL span from -1 to 1, and y is
                        // negated because screen y grows downward; dx=100 on a 1000 px span adds
                        // 0.2 to x, and dy=50 on a 500 px span subtracts 0.2 from y.
                        float dx = (currentPoint.x - startPoint.x);
                        float dy = (currentPoint.y - startPoint.y);



                        float widthLenght = getWidth() - paddingLeft - paddingRight;
                        float heightLenght = getHeight() - paddingTop - paddingBottom ;
                        float fdx = dx/widthLenght;
                        float fdy = dy/heightLenght;
                        float _x = lightPoint.x + fdx*2;
                        float _y = lightPoint.y + (-fdy)*2;


                        lightPoint = new PointF(_x,_y);
                        activity.lightViewsManager.bottomToolView.saveKeyFrame();


                    }

                    this.invalidate();




                    // Advancing the anchor after the update keeps the next move's delta
                    // incremental.
                    startPoint = currentPoint;

                    return true;
                }
                // ACTION_UP only breaks out of the switch, so it reaches resetGesture below.
                case MotionEvent.ACTION_UP:
                    this.invalidate();
                    break;
            }


        }

        else if(event.getPointerCount() >1){



            {
                // Fingers 0 and 1 are read on every multi-touch event; when startPoint2 is missing
                // the current positions and their distance become the baseline, so the first move
                // after a reset yields scale 1 and zero pan.
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                currentPoint = new PointF(x1, y1);
            }
            {
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                currentPoint2 = new PointF(x2, y2);
            }
            if (startPoint == null || startPoint2 == null){
                startPoint = currentPoint;
                startPoint2 = currentPoint2;
                startDistance = (float)Math.sqrt(((currentPoint.y-currentPoint2.y)*(currentPoint.y-currentPoint2.y) + (currentPoint.x-currentPoint2.x)*(currentPoint.x-currentPoint2.x)));
            }

            // Only MOVE returns early here; every other action value falls through to
            // resetGesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                {

                    currentDistance = (float)Math.sqrt(((currentPoint.y-currentPoint2.y)*(currentPoint.y-currentPoint2.y) + (currentPoint.x-currentPoint2.x)*(currentPoint.x-currentPoint2.x)));

                    {
                        // Ratio of the current to the previous finger distance, e.g. 220/200 = 1.1
                        // for spreading fingers.
                        float scale = currentDistance/startDistance;
                        {
                            // Zooming in is cancelled, by forcing scale to 1, once previewView is
                            // at least three window widths wide.
                            if (scale > 1){
                                if (activity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(getContext())*3){
                                    scale = 1;
                                }
                            }
                        }



                        {
                            float scale2 = 0;

                            // scale2 is 1-scale, so spreading gives a negative value: 1.1 gives
                            // -0.1, and with a 1000x600 previewView ddx=-50 and ddy=-30 are added
                            // to offsets and totals. Shrinking is blocked (scale2 becomes 0) once
                            // previewView is at most a tenth of the window width.
                            if (scale >= 1){
                                scale2 = 1 - scale;
                            }
                            else{

                                if (activity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(getContext())*0.1){
                                    scale2 = 1 - 1;
                                }
                                else{
                                    scale2 = 1 - scale;
                                }
                            }

                            float ddx = (float)(activity.mTordeRixView.getWidth()*scale2/2.0);
                            float ddy = (float)(activity.mTordeRixView.getHeight()*scale2/2.0);

                            // Each step is truncated to int, so fractional parts of small steps
                            // are lost.
                            offsetX = (int)(offsetX + ddx);
                            totalOffsetX = (int)(totalOffsetX + ddx);
                            offsetY = (int)(offsetY + ddy);
                            totalOffsetY = (int)(totalOffsetY + ddy);

                        }

                        {
                            //当中点移动的时候会改变 位置
                            float sx = (startPoint.x+startPoint2.x)/2;
                            // Pan term: the movement of the two-finger midpoint; midpoints
                            // (100,100) then (110,95) add 10 and -5 to offsetX/offsetY and
                            // subtract them from the totals.
                            float sy = (startPoint.y+startPoint2.y)/2;
                            PointF p1 = new PointF(sx,sy);
                            float cx = (currentPoint.x+currentPoint2.x)/2;
                            float cy = (currentPoint.y+currentPoint2.y)/2;
                            PointF p2 = new PointF(cx,cy);
                            float x = p2.x - p1.x;
                            float y = p2.y - p1.y;


                            offsetX = (int)(offsetX + x);
                            totalOffsetX = (int)(totalOffsetX - x);
                            offsetY = (int)(offsetY + y);
                            totalOffsetY = (int)(totalOffsetY - y);
                        }

                        // Called once per move, after both the zoom and the pan terms have been
                        // applied.
                        activity.makeConstraint();

                    }
                    this.invalidate();

                    // The current fingers and distance become the baseline for the next move, so
                    // scale and pan are per-event increments.
                    startPoint = currentPoint;
                    startPoint2 = currentPoint2;
                    startDistance = currentDistance;
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    this.invalidate();
                    break;
            }


        }
        else {
            // Reached only when getPointerCount() is 0; the event is consumed without a reset.
            return true;
        }

        resetGesture();
        return true;
    }

}
