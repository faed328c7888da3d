/*
 * Turns touch gestures into edits of the current layer's mirror line and of the layer transform,
 * and draws drag handles at both ends of that line. On touch down it decides whether the finger is
 * near a line end; moves then shift mirrorCenterX or mirrorCenterY, or else pan and pinch-scale
 * the layer's LayerCoordInfo, and push the result to activity.mTordeRixView. Mirror coordinates run
 * from -1 to 1 with y pointing up, and mirrorToScreen maps them into the view inset by the
 * paddings. Gesture fields carry state between events and are cleared by resetGestureState or on
 * single-finger ACTION_UP.
 */
package com.torderix.demo.EditImage.Mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Sway.SwayView;
import com.torderix.demo.R;
import com.torderix.sdk.MirrorInfo;

public class MirrorView extends View{
    /**
     * Static, so every MirrorView shares these paddings and the last constructor to run sets them;
     * mirrorToScreen and the one-finger move step both use them.
     */
    public static float verticalPadding = 0;
    public static float horizontalPadding = 0;
    /**
     * Distance in px from the view edge to the centre of each drawn handle; at 20dp it equals the
     * paddings, so handles sit on the line's ends at mirror x or y of -1 and 1.
     */
    public float iconInset = 0;
    /**
     * Both bitmaps stay null until their async loads complete, and onDraw draws nothing until both
     * are set.
     */
    public Bitmap horizontalDragBitmap = null;
    public Bitmap verticalDragBitmap = null;
    public EditImageActivity activity = null;

    /**
     * Screen point of the last single-finger ACTION_DOWN; the move steps compare it with the
     * mirror line to choose the pan direction.
     */
    public PointF pressPoint = null;

    /**
     * Previous positions of finger one and finger two, so each move applies only the step since
     * the last event.
     */
    public PointF lastPoint = null;
    public PointF lastPoint2 = null;
    /**
     * Finger distance at the previous two-finger event, or -1 when reset; each move divides by it,
     * so the scale applied is relative to the last event, not to the gesture start.
     */
    public float startSpan = -1;
    public float startAngle = 0;

    public PointF currentPoint = null;
    public PointF currentPoint2 = null;
    public float currentSpan = -1;
    public float currentAngle = 0;

    /**
     * Set on each down by set_is_drag_mirror_line and read on every move to choose between moving
     * the mirror line and moving the layer.
     */
    public boolean isDraggingMirror = false;

    public MirrorView(EditImageActivity activity_)
    {
        super(activity_);
        activity = activity_;

        horizontalPadding = ConstraintTool.dpToPx(20, activity);
        verticalPadding = ConstraintTool.dpToPx(20, activity);
        iconInset = ConstraintTool.dpToPx(20, activity);

        // Handle images load off the calling thread and arrive through the listeners below.
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.drag, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                horizontalDragBitmap = bitmap;
            }
        });
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.drag_vertical, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                verticalDragBitmap = bitmap;
            }
        });
    }

    /**
     * Sets isDraggingMirror from how close the touch is to either end of the mirror line. Does
     * nothing when there is no current layer or mirror info, and leaves the flag unchanged for
     * mirror types other than 1 to 4.
     */
    private void set_is_drag_mirror_line(PointF touchPoint)
    {
        WindowInfo win = WindowInfo.shareWindowInfo();

        LayerInfo layer = win.getCurrentLayerInfo();
        if( layer == null ) return;

        MirrorInfo mirrorInfo = layer.mirrorInfo;
        if( mirrorInfo == null ) return;

        if( mirrorInfo.mirrorType == 1 || mirrorInfo.mirrorType == 2 )
        {
            // Types 1 and 2 keep the line at mirrorCenterY, so its ends are mirror x -1 and 1, the
            // left and right edges of the padded area.
            PointF point1 = mirrorToScreen(new PointF(-1, (float)mirrorInfo.mirrorCenterY));
            PointF point2 = mirrorToScreen(new PointF(1, (float)mirrorInfo.mirrorCenterY));

            float distance1 = (float)(Math.sqrt( (double)(
                    (touchPoint.y-point1.y)*(touchPoint.y-point1.y)+
                            (touchPoint.x-point1.x)*(touchPoint.x-point1.x)
            )));
            float distance2 = (float)(Math.sqrt( (double)(
                    (touchPoint.y-point2.y)*(touchPoint.y-point2.y)+
                            (touchPoint.x-point2.x)*(touchPoint.x-point2.x)
            )));

            // A touch within 60dp of either end counts as grabbing the line; anywhere else starts
            // a layer drag.
            float threshold = ConstraintTool.dpToPx(60,getContext());

            if( distance1 < threshold || distance2 < threshold )
            {
                isDraggingMirror = true;
            }
            else
            {
                isDraggingMirror = false;
            }
        }
        else if( mirrorInfo.mirrorType == 3 || mirrorInfo.mirrorType == 4 )
        {
            // Types 3 and 4 keep the line at mirrorCenterX, so its ends are mirror y 1 and -1, the
            // top and bottom of the padded area.
            PointF point1 = mirrorToScreen(new PointF((float)mirrorInfo.mirrorCenterX, 1));
            PointF point2 = mirrorToScreen(new PointF((float)mirrorInfo.mirrorCenterX,-1));

            float distance1 = (float)(Math.sqrt( (double)(
                    (touchPoint.y-point1.y)*(touchPoint.y-point1.y)+
                            (touchPoint.x-point1.x)*(touchPoint.x-point1.x)
            )));
            float distance2 = (float)(Math.sqrt( (double)(
                    (touchPoint.y-point2.y)*(touchPoint.y-point2.y)+
                            (touchPoint.x-point2.x)*(touchPoint.x-point2.x)
            )));

            float threshold = ConstraintTool.dpToPx(60,getContext());

            if( distance1 < threshold || distance2 < threshold )
            {
                isDraggingMirror = true;
            }
            else
            {
                isDraggingMirror = false;
            }
        }
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0; it needs at
     * least two pointers in the event.
     */
    public final float pointerAngle(MotionEvent event)
    {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY,deltaX));
    }

    /**
     * Always consumes the event. With no layer, no mirror info or mirror type 0 it does nothing
     * else. Otherwise it stops playback, then handles one finger as a line drag or a layer pan,
     * and two fingers as a pan plus pinch scale.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        WindowInfo win = WindowInfo.shareWindowInfo();
        LayerInfo layerInfo = win.getCurrentLayerInfo();
        if( layerInfo == null ) return true;
        MirrorInfo mirrorInfo = layerInfo.mirrorInfo;
        if( mirrorInfo == null ) return true;

        if( mirrorInfo.mirrorType == 0 ) return true;

        if( activity.getPlaying() )
        {
            activity.setPlaying(false);
        }

        currentPoint = new PointF(event.getX(0), event.getY(0));

        // On the first event after a reset, the previous point equals the current one, so the
        // first move step is zero.
        if( lastPoint == null )
        {
            lastPoint = currentPoint;
        }

        if( event.getPointerCount() == 1 )
        {
            int action = event.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // Starts a new single-finger gesture. pressPoint is kept for the whole gesture
                    // and is also used by later two-finger moves.
                    lastPoint = currentPoint;
                    pressPoint = lastPoint;

                    // 判断　是否 拖动的 是 镜像线
                    set_is_drag_mirror_line(currentPoint);

                    invalidate();
                }
                return true;
                case MotionEvent.ACTION_MOVE:
                {
                    float deltaX = currentPoint.x - lastPoint.x;
                    float deltaY = currentPoint.y - lastPoint.y;

                    // The finger step is converted to mirror units, where the padded area is 2
                    // units across. If the area were 960px wide, a 96px drag right gives x =
                    // 2*96/960 = 0.2. The y step is negated because screen y grows downward.
                    float widthF = getWidth() - horizontalPadding * 2;
                    float heightF = getHeight() - verticalPadding *2;

                    float x = 2 * deltaX / widthF;
                    float y = 2 * (-deltaY) / heightF;

                    if( isDraggingMirror )
                    {
                        if( layerInfo.mirrorInfo.mirrorType == 1 ||
                                layerInfo.mirrorInfo.mirrorType == 2 )
                        {
                            // Only the coordinate across the line moves: mirrorCenterY for types 1
                            // and 2, mirrorCenterX for types 3 and 4. The new value is pushed to
                            // the renderer at once.
                            mirrorInfo.mirrorCenterY += y;

                            activity.mTordeRixView.setMirrorInfo(mirrorInfo,0);
                        }
                        else if( layerInfo.mirrorInfo.mirrorType == 3 ||
                                layerInfo.mirrorInfo.mirrorType == 4 )
                        {
                            mirrorInfo.mirrorCenterX += x;

                            activity.mTordeRixView.setMirrorInfo(mirrorInfo,0);
                        }
                        invalidate();
                    }
                    else
                    {
                        // Locked axes drop their part of the pan before the sign flip below.
                        if( activity.mirrorViewsManager.bottomToolView.lockView.panXLocked ) x = 0;
                        if( activity.mirrorViewsManager.bottomToolView.lockView.panYLocked ) y = 0;

                        PointF mirrorScreenPoint = mirrorToScreen(new PointF((float)mirrorInfo.mirrorCenterX, (float)mirrorInfo.mirrorCenterY));

                        // Each mirror type names one side of its line. If the press started on the
                        // other side, that axis of the pan is reversed. Type 1 reverses y when the
                        // press was below the line on screen, and type 2 when it was above. Types
                        // 3 and 4 do the same for x, right and left.
                        if( layerInfo.mirrorInfo.mirrorType == 1 )
                        {
                            if( pressPoint.y > mirrorScreenPoint.y )
                            {
                                y = -y;
                            }
                        }
                        else if( layerInfo.mirrorInfo.mirrorType == 2 )
                        {
                            if( pressPoint.y < mirrorScreenPoint.y )
                            {
                                y = -y;
                            }
                        }
                        else if( layerInfo.mirrorInfo.mirrorType == 3 )
                        {
                            if( pressPoint.x > mirrorScreenPoint.x )
                            {
                                x = -x;
                            }
                        }
                        else if( layerInfo.mirrorInfo.mirrorType == 4 )
                        {
                            if( pressPoint.x < mirrorScreenPoint.x )
                            {
                                x = -x;
                            }
                        }

                        // The layer's coord info is read, shifted and stored back before the
                        // renderer gets the full matrix inputs.
                        LayerCoordInfo coordInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().getWindowLayerCoordInfo();
                        coordInfo.mTx += x;
                        coordInfo.mTy += y;
                        activity.updateWindowInfoAndTimelinePanelView(coordInfo);

                        activity.mTordeRixView.resumeMatrix4();
                    }

                    invalidate();

                    lastPoint = currentPoint;
                }
                return true;
                // Clears the points and then falls out of the switch, so activity.makeConstraint
                // runs after a single-finger lift.
                case MotionEvent.ACTION_UP:
                {
                    lastPoint = null;
                    currentPoint = null;
                }
                break;
                default:
                    return true;
            }
        }
        else if( event.getPointerCount() == 2 )
        {
            currentPoint = new PointF(event.getX(0), event.getY(0));
            currentPoint2 = new PointF(event.getX(1), event.getY(1));

            // When a second finger starts a gesture, the start span and angle come from this
            // event, so the first move gives scale 1 and zero pan.
            if( lastPoint == null || lastPoint2 == null )
            {
                lastPoint = currentPoint;
                lastPoint2 = currentPoint2;
                startSpan = (float)(Math.sqrt( (double)(
                        (currentPoint.y-currentPoint2.y)*(currentPoint.y-currentPoint2.y)+
                                (currentPoint.x-currentPoint2.x)*(currentPoint.x-currentPoint2.x)
                )));
                startAngle = pointerAngle(event);
            }

            int action = event.getAction();
            if( action == MotionEvent.ACTION_MOVE )
            {
                currentSpan = (float)(Math.sqrt( (double)(
                        (currentPoint.y-currentPoint2.y)*(currentPoint.y-currentPoint2.y)+
                                (currentPoint.x-currentPoint2.x)*(currentPoint.x-currentPoint2.x)
                )));

                // Step ratio of finger distances. For example, a span from 200px to 220px gives
                // 1.1, which multiplies into scaleX and scaleY; the span is then saved as the new
                // base.
                float scale = currentSpan / startSpan;

                PointF lastMidPoint = new PointF((lastPoint.x+lastPoint2.x)/2, (lastPoint.y+lastPoint2.y)/2);
                PointF currentMidPoint = new PointF((currentPoint.x+currentPoint2.x)/2, (currentPoint.y+currentPoint2.y)/2);

                float deltaX = currentMidPoint.x - lastMidPoint.x;
                float deltaY = currentMidPoint.y - lastMidPoint.y;


                // This branch takes its padding from SwayView's static fields, not from this
                // view's.
                float widthF = getWidth() - 2 * SwayView.mLeftRightMargins;
                float heightF = getHeight() - 2 * SwayView.mBottomTopMargins;

                float x = 2 * deltaX / widthF;
                float y = 2 * (-deltaY) / heightF;

                // 当前两指连线的角度
                currentAngle = pointerAngle(event);

                if( activity.mirrorViewsManager.bottomToolView.lockView.panXLocked ) x = 0;
                if( activity.mirrorViewsManager.bottomToolView.lockView.panYLocked ) y = 0;
                // A locked scale axis gets factor 1, so it keeps its current value.
                float scaleX = activity.mirrorViewsManager.bottomToolView.lockView.pinXLocked ? 1 : scale;
                float scaleY = activity.mirrorViewsManager.bottomToolView.lockView.pinYLocked ? 1 : scale;

                // Same side-of-line pan reversal as the one-finger path, using pressPoint from the
                // last single-finger down.
                PointF mirrorScreenPoint = mirrorToScreen(new PointF((float)mirrorInfo.mirrorCenterX, (float)mirrorInfo.mirrorCenterY));

                if( layerInfo.mirrorInfo.mirrorType == 1 )
                {
                    if( pressPoint.y > mirrorScreenPoint.y )
                    {
                        y = -y;
                    }
                }
                else if( layerInfo.mirrorInfo.mirrorType == 2 )
                {
                    if( pressPoint.y < mirrorScreenPoint.y )
                    {
                        y = -y;
                    }
                }
                else if( layerInfo.mirrorInfo.mirrorType == 3 )
                {
                    if( pressPoint.x > mirrorScreenPoint.x )
                    {
                        x = -x;
                    }
                }
                else if( layerInfo.mirrorInfo.mirrorType == 4 )
                {
                    if( pressPoint.x < mirrorScreenPoint.x )
                    {
                        x = -x;
                    }
                }

                LayerCoordInfo coordInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().getWindowLayerCoordInfo();
                coordInfo.mTx += x;
                coordInfo.mTy += y;
                coordInfo.mSx *= scaleX;
                coordInfo.mSy *= scaleY;
                activity.updateWindowInfoAndTimelinePanelView(coordInfo);

                activity.mTordeRixView.resumeMatrix4();

                lastPoint = currentPoint;
                lastPoint2 = currentPoint2;
                // The current fingers become the base for the next move's pan and scale ratio.
                startSpan = currentSpan;
                startAngle = currentAngle;

                return true;
            }
            else if( action == MotionEvent.ACTION_UP )
            {
                // Shows the render view border, redraws and clears the gesture state, then falls
                // through to activity.makeConstraint.
                activity.mTordeRixView.setShowBorder(true,-1);

                invalidate();
                resetGestureState();
            }
            else
            {
                // Any other two-finger action clears the gesture state, so the next two-finger
                // event starts a fresh span.
                resetGestureState();
                return true;
            }
        }
        else
        {
            return true;
        }

        activity.makeConstraint();
        return true;
    }

    /**
     * Maps mirror coordinates, x from -1 (left) to 1 (right) and y from 1 (top) to -1 (bottom),
     * onto the view inside the paddings. With a width of 1080 and padding 60, the usable width is
     * 960, so x = 0 maps to (0+1)/2*960+60 = 540.
     */
    public PointF mirrorToScreen(PointF mirrorPoint)
    {
        float leftMirror = -1;
        float rightMirror = 1;
        float widthMirror = rightMirror - leftMirror;

        float topMirror = 1;
        float bottomMirror = -1;
        float heightMirror = topMirror-bottomMirror;


        float widthScreen = getWidth() - horizontalPadding*2;
        float heightScreen = getHeight() - verticalPadding*2;

        float x = (mirrorPoint.x - (leftMirror)) / (widthMirror) * widthScreen + horizontalPadding;
        // Mirror y = 1 maps to verticalPadding and y = -1 to verticalPadding + heightScreen, which
        // turns the up-positive axis into screen y.
        float y = verticalPadding - (mirrorPoint.y - (topMirror)) / (heightMirror) * heightScreen;

        PointF point = new PointF(x,y);

        return point;
    }

    /**
     * True only when the line sits at the centre (0, 0) and the renderer reports isIdentityMThis.
     * It returns false when there is no current layer or mirror info.
     */
    public boolean isDefaultMirror()
    {
        WindowInfo win = WindowInfo.shareWindowInfo();
        LayerInfo layer = win.getCurrentLayerInfo();
        if( layer == null ) return false;
        MirrorInfo mirrorInfo = layer.mirrorInfo;
        if( mirrorInfo == null ) return false;

        if( mirrorInfo.mirrorCenterX != 0.0 ||
                mirrorInfo.mirrorCenterY != 0.0 )
        {
            return false;
        }

        if( activity.mTordeRixView.isIdentityMThis() )
        {
            return true;
        }

        return false;
    }

    /**
     * Puts the line back at the centre, replaces the layer's coords with a new LayerCoordInfo,
     * resets the renderer matrix and resends the mirror info, then redraws and re-runs
     * activity.makeConstraint.
     */
    public void resetMirror()
    {
        WindowInfo win = WindowInfo.shareWindowInfo();
        LayerInfo layer = win.getCurrentLayerInfo();
        if( layer == null ) return;
        MirrorInfo mirrorInfo = layer.mirrorInfo;
        if( mirrorInfo == null ) return;

        mirrorInfo.mirrorCenterX = 0;
        mirrorInfo.mirrorCenterY = 0;
        LayerCoordInfo coordInfo = new LayerCoordInfo();
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().setWindowLayerCoordInfo(coordInfo);
        activity.mTordeRixView.resetMatrix4();
        activity.mTordeRixView.setMirrorInfo(layer.mirrorInfo, 0);

        invalidate();
        activity.makeConstraint();
    }

    /**
     * Clears all two-finger state and both point pairs. pressPoint and isDraggingMirror are left
     * unchanged.
     */
    public void resetGestureState()
    {
        lastPoint = null;
        lastPoint2 = null;
        startSpan = -1;
        startAngle = 0;

        currentPoint = null;
        currentPoint2 = null;
        currentSpan = -1;
        currentAngle = 0;
    }

    /**
     * Draws two handle icons at the ends of the current mirror line. Nothing is drawn for types
     * other than 1 to 4.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        WindowInfo win = WindowInfo.shareWindowInfo();
        LayerInfo layerInfo = win.getCurrentLayerInfo();
        if( layerInfo == null ) return;
        if( layerInfo.mirrorInfo == null ) return;


        if( horizontalDragBitmap == null || verticalDragBitmap == null )
        {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        float lineWidth = ConstraintTool.dpToPx(1,getContext());
        paint.setStrokeWidth(lineWidth);

        // Half the side of the square each handle is drawn into, so every icon fills a 40dp square
        // centred on its point.
        int bitmapSize = ConstraintTool.dpToPx(20,activity);


        PointF mirrorScreenPoint = mirrorToScreen(
                new PointF((float)layerInfo.mirrorInfo.mirrorCenterX, (float)layerInfo.mirrorInfo.mirrorCenterY));


        if( layerInfo.mirrorInfo.mirrorType == 1 || layerInfo.mirrorInfo.mirrorType == 2 )
        {
            // Types 1 and 2 draw the vertical-drag icon centred at (iconInset, line y) and at
            // (width - iconInset, line y). The whole bitmap is scaled into each square through
            // rect2.
            Rect rect = new Rect((int)(iconInset-bitmapSize), (int)(mirrorScreenPoint.y - bitmapSize),
                    (int)(iconInset+bitmapSize), (int)(mirrorScreenPoint.y +bitmapSize));

            Rect rect2 = new Rect(0, 0, verticalDragBitmap.getWidth(), verticalDragBitmap.getHeight());

            canvas.drawBitmap(verticalDragBitmap, rect2, rect, paint);


            Rect rect3 = new Rect(
                    (int) (getWidth()-iconInset-bitmapSize), (int) (mirrorScreenPoint.y - bitmapSize),
                    (int)(getWidth()-iconInset+bitmapSize), (int)( mirrorScreenPoint.y +bitmapSize));
            canvas.drawBitmap(verticalDragBitmap, rect2, rect3, paint);
        }
        else if( layerInfo.mirrorInfo.mirrorType == 3 || layerInfo.mirrorInfo.mirrorType == 4 )
        {
            // Types 3 and 4 draw the horizontal-drag icon centred at (line x, iconInset) and at
            // (line x, height - iconInset).
            Rect rectB = new Rect((int)(mirrorScreenPoint.x-bitmapSize), (int)(iconInset-bitmapSize),
                    (int)(mirrorScreenPoint.x+bitmapSize), (int)(iconInset+bitmapSize));

            Rect rect2 = new Rect(0, 0, horizontalDragBitmap.getWidth(), horizontalDragBitmap.getHeight());

            canvas.drawBitmap(horizontalDragBitmap, rect2, rectB, paint);


            Rect rect3 = new Rect((int)(mirrorScreenPoint.x-bitmapSize), (int)(getHeight()-iconInset-bitmapSize),
                    (int)(mirrorScreenPoint.x+bitmapSize), (int)(getHeight()-iconInset+bitmapSize));
            canvas.drawBitmap(horizontalDragBitmap, rect2, rect3, paint);
        }
    }
}
