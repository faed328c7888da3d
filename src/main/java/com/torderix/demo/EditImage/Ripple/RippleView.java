/*
 * Edit overlay for the ripple sources of WindowInfo's current layer: it draws each source and
 * turns touches into edits. A double tap adds a source after a chain of checks and dialogs. A
 * one-finger drag moves the nearest source or pans the preview, and a pinch zooms it. In delete
 * mode, lifting a finger on a source removes it. Source centres are stored in normalized
 * coordinates from -1 to 1 with y pointing up, and toViewCoords and toNormalizedCoords convert
 * between these and view pixels inside the margins. Gesture state lives in the fields below and is
 * cleared after each finished gesture.
 */
package com.torderix.demo.EditImage.Ripple;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.MainColorCopy.CommonDialog;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.sdk.RipplePointInfo;

import java.util.ArrayList;

public class RippleView extends View {
    /**
     * Pan and zoom offsets for the preview, in pixels. Panning moves left/top and right/bottom in
     * opposite directions, zooming moves each pair the same way, and activity.makeConstraint() is
     * called after every change.
     */
    public int translateLeft = 0;
    public int translateRight = 0;
    public int translateTop = 0;
    public int translateBottom = 0;
    public EditImageActivity activity = null;
    /**
     * Static, so every RippleView shares them; both coordinate conversions subtract them from the
     * view size to get the image window.
     */
    public static float marginLeft = 0;
    public static float marginTop = 0;
    public static float marginRight = 0 ;
    public static float marginBottom = 0;

    /**
     * downTime gates the first 50 ms of a touch; lastUpTime is the time of the last recorded
     * single release, used for the 200 ms double-tap test.
     */
    public long downTime = 0;
    public long lastUpTime = 0;
    /**
     * Previous positions of pointers 0 and 1 and the distance between them. Null or -1 means no
     * baseline yet, which starts the nearest-source search and the pinch baseline.
     */
    public PointF lastPoint = null;
    public PointF lastPoint2 = null;
    public float previousSpan = -1;
    public PointF downPoint = null;

    public PointF currentPoint = null;
    public PointF currentPoint2 = null;
    public float currentSpan = -1;
    public boolean multiTouch = false;
    /**
     * Index into the current layer's ripple list of the source grabbed by this gesture, or -1 when
     * the drag should pan instead.
     */
    public int dragIndex = -1;

    public RippleView(EditImageActivity a){
        super(a);
        activity = a;
    }

    /**
     * Appends a source built from a normalized point and the given index value to the current
     * layer. It then refreshes the bottom tool's sliders and source page so they match the new
     * count.
     */
    public void addRipplePoint(final PointF point, final int index){
        RipplePointInfo p = new RipplePointInfo(index, point);
        LayerInfo l = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        l.rippleInfo.ripplePointInfos.add(p);
        activity.rippleViewsManager.bottomToolView.refreshSliders();
        activity.rippleViewsManager.bottomToolView.rippleSourcePage.makeConstraint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            downTime = System.currentTimeMillis();
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            boolean ret = false;
            // A release within 200 ms of the last recorded single release counts as a double tap
            // and tries to add a source at this position; otherwise the release time is recorded.
            if(System.currentTimeMillis() - lastUpTime < 200){
                ret = true;
                // Clears the gesture fields first, since every path of this branch returns before
                // the reset at the end of the method.
                resetDragState();
                this.currentPoint = new PointF(event.getX(0), event.getY(0));
                // At most 10 sources per layer; at the limit, only a hint dialog with a single OK
                // button is shown.
                if(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.size() >=10) {
                    CustomDialog.HintDialog hintDlg = new CustomDialog.HintDialog(activity);
                    hintDlg.mTitleTextView.setText("波源数量已达最大限值");
                    hintDlg.mMsgTextView.setText("当前波源数量10，已达最大值");
                    hintDlg.mOkTextView.setText("我知道了");
                    hintDlg.setOnlyShowOk(true);
                    int hintDlgWidth = ConstraintTool.dpToPx(250,activity);
                    int hintDlgHeight = hintDlg.getHeightForFixWidth(hintDlgWidth);
                    final Dialog hintDialog = CustomDialog.showDialog(activity,hintDlg,hintDlgWidth,hintDlgHeight);
                    hintDlg.mOkTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    return ret;
                }
                // The first source is added straight away with index value 1, skipping the
                // perspective check and the type choice.
                if(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.size() == 0){
                    PointF pointInNormalizedCoords = toNormalizedCoords(currentPoint);
                    addRipplePoint(pointInNormalizedCoords, 1);
                    return ret;
                }

                // Every further source needs the perspective page to have been adjusted; this
                // dialog's confirm button jumps to bottom tab 6.
                if(activity.rippleViewsManager.bottomToolView.perspectivePage.changed != true){
                    final CommonDialog waringDlg = new CommonDialog(activity);
                    waringDlg.titleView.setText("请先调整透视强度");
                    waringDlg.msgView.setText("您还未调整透视强度，请先调节透视强度，使得现有波纹和水面完全贴合");
                    waringDlg.cancelButton.setText("取消");
                    waringDlg.confirmButton.setText("调整");
                    int waringDlgWidth = ConstraintTool.dpToPx(250,activity);
                    int waringDlgHeight = waringDlg.getHeightForFixWidth(waringDlgWidth);
                    final Dialog warningDialog = CustomDialog.showDialog(activity,waringDlg,waringDlgWidth,waringDlgHeight);

                    waringDlg.cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.dismiss();
                        }
                    });
                    waringDlg.confirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.dismiss();
                            activity.rippleViewsManager.bottomToolView.setTabIndex(6);
                        }
                    });
                    return ret;
                }



                PointF point = null;
                if(this.currentPoint != null){
                    point = this.currentPoint;
                }
                else{
                    point = lastPoint;
                }
                final CommonDialog commonDlg = new CommonDialog(activity);
                commonDlg.titleView.setText("选择波纹类型");
                commonDlg.msgView.setText("1、全局大波纹：适合放在水面近处、影响全局\n2、局部小波纹：适合放在水面远处、影响局部");
                commonDlg.cancelButton.setText("小波纹");
                commonDlg.confirmButton.setText("大波纹");
                int commonDlgWidth = ConstraintTool.dpToPx(250,activity);
                int commonDlgHeight = commonDlg.getHeightForFixWidth(commonDlgWidth);
                final Dialog dialog = CustomDialog.showDialog(activity,commonDlg,commonDlgWidth,commonDlgHeight);
                // Kept as a final copy because the callbacks run later, after currentPoint may
                // have been replaced or nulled by further touches.
                final PointF target = point;
                // Cancel adds the source with index value 1 right away.
                commonDlg.cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(target == null) return;
                        PointF pointInNormalizedCoords = toNormalizedCoords(target);
                        addRipplePoint(pointInNormalizedCoords, 1);
                        return;
                    }
                });
                // Confirm adds the source with index value 0, but only once the dividing line page
                // has been adjusted. Otherwise a second dialog offers to open tab 7, where that
                // line is drawn.
                commonDlg.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(activity.rippleViewsManager.bottomToolView.dividingLinePage.changed != true){//如果用户未调整
                            final CommonDialog commonDlg = new CommonDialog(activity);
                            commonDlg.titleView.setText("请先调整水陆分界线");
                            commonDlg.msgView.setText("您还未调整水陆分界线度，请先调节水陆分界线，使得水陆分界线在水域最远处");
                            commonDlg.cancelButton.setText("取消");
                            commonDlg.confirmButton.setText("调整");
                            int commonDlgWidth = ConstraintTool.dpToPx(250,activity);
                            int commonDlgHeight = commonDlg.getHeightForFixWidth(commonDlgWidth);
                            final Dialog dialog = CustomDialog.showDialog(activity,commonDlg,commonDlgWidth,commonDlgHeight);

                            commonDlg.cancelButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            commonDlg.confirmButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    activity.rippleViewsManager.bottomToolView.setTabIndex(7);
                                }
                            });
                            return;
                        }
                        if(activity.rippleViewsManager.bottomToolView.dividingLinePage.changed == true) {//如果用户调过了
                            if(target == null) return;
                            PointF pointInNormalizedCoords = toNormalizedCoords(target);
                            addRipplePoint(pointInNormalizedCoords, 0);
                        }
                        return;
                    }
                });
                return ret;
            }
            else{
                lastUpTime = System.currentTimeMillis();
            }
        }

        // Events within 50 ms of ACTION_DOWN are consumed without processing. ACTION_DOWN itself
        // always returns here, since downTime was just set, so the source search below runs on the
        // first later event.
        if(System.currentTimeMillis() - downTime < 50) {
            return true;
        }
        currentPoint = new PointF(event.getX(0), event.getY(0));
        // No baseline means a new gesture, so find the source whose view position is nearest the
        // touch and grab it only if it lies within 80 dp. Example: with sources 30 px and 300 px
        // away and 80 dp equal to 240 px, dragIndex becomes 0; if every source is over 240 px
        // away, the gesture pans.
        if(lastPoint == null){
            lastPoint = currentPoint;

            double currentDistance = 0;
            int index = 0;
            LayerInfo l = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            if(l != null && l.rippleInfo != null) {
                if (l.rippleInfo.ripplePointInfos.size() <= 0) {
                    dragIndex = -1;
                } else {
                    for (int i = 0; i < l.rippleInfo.ripplePointInfos.size(); i++) {//找到离触点最近的波源

                        RipplePointInfo p = l.rippleInfo.ripplePointInfos.get(i);
                        float x,y;
                        x = p.centerX;
                        y = p.centerY;

                        PointF viewPoint = toViewCoords(new PointF(x,y));
                        float sourceX = viewPoint.x;
                        float touchX = this.lastPoint.x;
                        float sourceY = viewPoint.y;
                        float touchY = this.lastPoint.y;
                        // Euclidean distance in view pixels between the source and the touch.
                        double distance = Math.sqrt((touchY - sourceY) * (touchY - sourceY) + (touchX - sourceX) * (touchX - sourceX));
                        // The first source seeds the minimum, and later ones replace it only when
                        // strictly closer, so ties keep the lower index.
                        if(i == 0){
                            currentDistance = distance;
                            index = i;
                        }
                        else if(distance < currentDistance){
                            currentDistance = distance;
                            index = i;
                        }
                    }
                    if(currentDistance < ConstraintTool.dpToPx(80, activity)) {
                        dragIndex = index;
                    }
                    else{
                        dragIndex = -1;
                    }
                }

            }
            else{
                dragIndex = -1;
            }
            Log.v("FP","mDragIndex = " + dragIndex);
            }
        if(event.getPointerCount() == 1){
            currentPoint = new PointF(event.getX(0), event.getY(0));
            if(lastPoint == null){
                lastPoint = currentPoint;
            }
            if(downPoint == null){
                downPoint = currentPoint;
            }
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:{
                    // Movement since the previous event, in view pixels.
                    float tx = currentPoint.x - lastPoint.x;
                    float ty = currentPoint.y - lastPoint.y;
                    Log.v("FP","tx = " + tx + ", ty = " + ty);
                    // Dragging a source is off in delete mode. Playback is paused before the
                    // source moves, and the preview then receives the updated ripple info.
                    if(dragIndex >= 0 && !activity.rippleViewsManager.bottomToolView.rippleSourcePage.deleteStyle ) {//如果点在波源位置，拖动波源
                        if(activity.getPlaying() == true)
                            activity.setPlaying(false);
                        float windowWidth = getWidth()- marginLeft -marginRight;
                        float windowHeight = getHeight()- marginTop -marginBottom;
                        RipplePointInfo p = WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.get(dragIndex);
                        // Converts pixels to normalized units. The window spans 2 units, so with
                        // windowWidth 1000 a 50 px move adds 0.1 to centerX. y is negated because
                        // normalized y grows upward while screen y grows downward.
                        p.centerX += tx/windowWidth*2;
                        p.centerY += -ty/windowHeight*2;
                        //更新预览
                        activity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                    }
                    else{
                        //translateX translateY
                        translateLeft += tx;
                        // Together with the left change above, left and right move by opposite
                        // amounts, so their sum, and so the preview size, stays the same; e.g. tx
                        // 20 takes left from 0 to 20 and right from 0 to -20.
                        translateRight -= tx;
                        translateTop += ty;
                        translateBottom -= ty;
                        activity.makeConstraint();
                    }
                    // Redraws the markers; the current position then becomes the baseline for the
                    // next move.
                    invalidate();
                    lastPoint = currentPoint;
                    return true;
                }
                case MotionEvent.ACTION_UP:{
                    // In delete mode, a one-finger release with dragIndex set removes that source
                    // when the finger is lifted within the same 80 dp of it that grabbed it. The
                    // multiTouch check skips the release that ends a pinch, and the bounds check
                    // covers a list that has shrunk.
                    if(!multiTouch && activity.rippleViewsManager.bottomToolView.rippleSourcePage.deleteStyle){
                        if(dragIndex >= 0 && dragIndex < WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.size()
                                && isOnSource(currentPoint, dragIndex)) {//如果抬手的时候还在波源点，就删掉
                            WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.remove(dragIndex);
                            // Once the last source is gone, delete mode is switched off.
                            if(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.size() == 0){
                                activity.rippleViewsManager.bottomToolView.rippleSourcePage.setIsDeleteUIStyle(false);
                            }
                            activity.rippleViewsManager.bottomToolView.refreshSliders();
                            activity.rippleViewsManager.bottomToolView.rippleSourcePage.makeConstraint();
                        }
                    }
                    multiTouch = false;
                    invalidate();
                    // break rather than return, so control falls through to the reset at the end
                    // of the method and ends the gesture.
                    break;
                }
            }
        }
        else if(event.getPointerCount() > 1){
            // Marks the gesture as a pinch so its final one-finger release does not delete a
            // source.
            multiTouch = true;
            currentPoint = new PointF(event.getX(0), event.getY(0));
            currentPoint2 = new PointF(event.getX(1), event.getY(1));
            // On the first two-finger event, both points and their distance are stored, so the
            // first move gives scale 1 and no midpoint shift.
            if(lastPoint == null || lastPoint2 == null){
                lastPoint = currentPoint;
                lastPoint2 = currentPoint2;
                previousSpan = (float)Math.sqrt((currentPoint.y - currentPoint2.y) * (currentPoint.y - currentPoint2.y) + (currentPoint.x - currentPoint2.x) * (currentPoint.x - currentPoint2.x));
            }
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    this.currentSpan = (float)Math.sqrt((currentPoint.y - currentPoint2.y) * (currentPoint.y - currentPoint2.y) + (currentPoint.x - currentPoint2.x) * (currentPoint.x - currentPoint2.x));
                    // Ratio of the current finger distance to the previous one; above 1 zooms in,
                    // below 1 zooms out.
                    float scale = currentSpan/previousSpan;
                    // Forcing scale to 1 stops zooming in once the preview is 3 times the window
                    // width, and stops zooming out once it is 0.1 times.
                    if(scale > 1 && activity.mTordeRixView.getWidth() >= 3 * ConstraintTool.getWindowWidth(getContext())){
                        scale = 1;  //最大3倍
                    }
                    if(scale < 1 && activity.mTordeRixView.getWidth() <= 0.1 * ConstraintTool.getWindowWidth(getContext())){
                        scale = 1;  //最小0.1
                    }
                    // Turns the ratio into an offset change. With a 1000 px wide preview and ratio
                    // 1.1, scale becomes -0.1 and scaleX becomes -50, so the left and right
                    // offsets both drop by 50; a ratio below 1 raises them.
                    scale = 1 - scale;
                    float scaleX = (float)(activity.mTordeRixView.getWidth() * scale/2.0);
                    float scaleY = (float)(scale * activity.mTordeRixView.getHeight()/2.0);
                    translateLeft += scaleX;
                    translateRight += scaleX;
                    translateTop += scaleY;
                    translateBottom += scaleY;
                    // The movement of the midpoint between the two fingers pans the preview, the
                    // same way a one-finger drag does.
                    PointF oldPoint = new PointF((lastPoint.x + lastPoint2.x)/2, (lastPoint.y + lastPoint2.y)/2);
                    PointF currentMidpoint = new PointF((currentPoint.x + currentPoint2.x)/2, (currentPoint.y + currentPoint2.y)/2);

                    float tmpTranX = currentMidpoint.x - oldPoint.x;
                    float tmpTranY = currentMidpoint.y - oldPoint.y;
                    translateLeft += tmpTranX;
                    translateRight -= tmpTranX;
                    translateTop += tmpTranY;
                    translateBottom -= tmpTranY;
                    activity.makeConstraint();
                    invalidate();
                    lastPoint = currentPoint;
                    lastPoint2 = currentPoint2;
                    previousSpan = currentSpan;
                    return true;
                }
                case MotionEvent.ACTION_UP:{
                    multiTouch = false;
                    invalidate();
                    break;
                }
                // Other actions break out to the reset below; this includes pointer down and up,
                // whose getAction values carry pointer index bits.
                default:{
                    break;
                }
            }
        }
        else{
            // No pointers, so there is nothing to do.
            return true;
        }
        // Reached whenever no return above consumed the event. Clearing the baseline makes the
        // next event start a new gesture, including a fresh nearest-source search.
        lastPoint = null;
        lastPoint2 = null;
        previousSpan = -1;
        downPoint = null;

        currentPoint = null;
        currentPoint2 = null;
        currentSpan = -1;
        return true;
    }

    /**
     * Maps normalized coordinates to view pixels inside the margins. x -1 goes to marginLeft and x
     * 1 to the window's right edge; y 1 goes to marginTop and y -1 to the window's bottom. With no
     * margins and an 800x600 view, (0, 0) becomes (400, 300).
     */
    public PointF toViewCoords(PointF dsp){
        PointF dspInViewPos = new PointF();
        float dispWindowWidth = this.getWidth() - this.marginLeft - this.marginRight;
        float dispWindowHeight = this.getHeight() - this.marginTop - this.marginBottom;
        dspInViewPos.x = ((dsp.x - -1.0f)/2.0f)*dispWindowWidth + marginLeft;
        dspInViewPos.y = this.marginTop - ((dsp.y - 1.0f)/2.0f)*dispWindowHeight;
        return dspInViewPos;
    }

    /**
     * True when viewPoint lies within 80 dp of source index of the current layer, the radius that
     * grabs a source.
     */
    public boolean isOnSource(PointF viewPoint, int index){
        RipplePointInfo p = WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo.ripplePointInfos.get(index);
        PointF sourcePoint = toViewCoords(new PointF(p.centerX, p.centerY));
        return Math.sqrt((viewPoint.y - sourcePoint.y) * (viewPoint.y - sourcePoint.y) + (viewPoint.x - sourcePoint.x) * (viewPoint.x - sourcePoint.x)) < ConstraintTool.dpToPx(80, activity);
    }

    /**
     * True only when no pan or zoom offset has been applied.
     */
    public boolean isOffsetZero(){
        return (translateLeft == 0 && translateRight == 0 && translateTop == 0 && translateBottom == 0);
    }

    /**
     * Inverse of toViewCoords; with no margins and an 800x600 view, (200, 150) becomes (-0.5,
     * 0.5). Points outside the window give values beyond -1 or 1.
     */
    public PointF toNormalizedCoords(PointF viewPos){
        PointF normalizedCoords = new PointF();
        float dispWindowWidth = this.getWidth() - this.marginLeft - this.marginRight;
        float dispWindowHeight = this.getHeight()- this.marginTop - this.marginBottom;
        normalizedCoords.x = -1.0f + (viewPos.x - this.marginLeft)/dispWindowWidth*2.0f;
        normalizedCoords.y = 1.0f - (viewPos.y - this.marginTop)/dispWindowHeight*2.0f;
        return normalizedCoords;
    }

    /**
     * Clears the same baseline fields as the end of onTouchEvent, leaving dragIndex, multiTouch
     * and the tap times unchanged.
     */
    public void resetDragState(){
        lastPoint = null;
        lastPoint2 = null;
        previousSpan = -1;
        downPoint = null;

        currentPoint = null;
        currentPoint2 = null;
        currentSpan = -1;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a current layer there is nothing to draw.
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if(layer == null) return;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ArrayList<RipplePointInfo> rps = layer.rippleInfo.ripplePointInfos;

        // In delete mode, each source is drawn as a white disk with a red ring and a red cross.
        if(activity.rippleViewsManager.bottomToolView.rippleSourcePage.deleteStyle){
            int radius = ConstraintTool.dpToPx(8.0f,activity);
            if(rps != null) {
                for (int i = 0; i < rps.size(); i++) {
                    float x = rps.get(i).centerX;
                    float y = rps.get(i).centerY;
                    PointF p = toViewCoords(new PointF(x,y));
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(p.x, p.y, radius, paint);
                    paint.setColor(Color.RED);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ConstraintTool.dpToPx(1.0f,activity));
                    canvas.drawCircle(p.x, p.y, radius, paint);

                    //画一个叉
                    PointF leftTop = new PointF((float)(p.x - radius/Math.sqrt(2)), (float)(p.y - radius/Math.sqrt(2)));
                    PointF rightBtm = new PointF((float)(p.x + radius/Math.sqrt(2)), (float)(p.y + radius/Math.sqrt(2)));
                    // The cross's ends sit on the ring at 45 degrees: offsetting both axes by
                    // radius/√2 puts each end one radius from the centre, e.g. about 17 px for a
                    // 24 px radius.
                    Path p3 = new Path();
                    p3.moveTo(leftTop.x, leftTop.y);
                    p3.lineTo(rightBtm.x, rightBtm.y);
                    canvas.drawPath(p3, paint);

                    // The second diagonal mirrors the first vertically.
                    leftTop = new PointF((float)(p.x - radius/Math.sqrt(2)), (float)(p.y + radius/Math.sqrt(2)));
                    rightBtm = new PointF((float)(p.x + radius/Math.sqrt(2)), (float)(p.y - radius/Math.sqrt(2)));
                    p3.moveTo(leftTop.x, leftTop.y);
                    p3.lineTo(rightBtm.x, rightBtm.y);
                    canvas.drawPath(p3, paint);


                }
            }
        }
        else {
            // In normal mode, each source is a dark grey disk with a white ring, slightly smaller
            // than in delete mode.
            int radius = ConstraintTool.dpToPx(7.0f,activity);
            if(rps != null) {
                for (int i = 0; i < rps.size(); i++) {
                    float x = rps.get(i).centerX;
                    float y = rps.get(i).centerY;
                    PointF p = toViewCoords(new PointF(x, y));
                    paint.setColor(Color.DKGRAY);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(p.x, p.y, radius, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ConstraintTool.dpToPx(1.0f,activity));
                    canvas.drawCircle(p.x, p.y, radius, paint);
                    // 1-based numbers in list order appear only when there is more than one
                    // source; each is the list index used for dragging and deleting plus one.
                    if(rps.size() > 1) {
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize((float) (radius) * 1.2f);
                        Typeface mTypeface = Typeface.DEFAULT_BOLD;
                        paint.setTypeface(mTypeface);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        // Centres the text vertically. top is negative and bottom positive, so
                        // subtracting their mean from p.y shifts the baseline until the glyph box
                        // is centred on the marker.
                        float baseline = p.y - (fontMetrics.top + fontMetrics.bottom)/2;
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawText(String.valueOf(i+1), p.x, baseline, paint);
                    }
                }
            }
        }

        // Draws a horizontal line across the full normalized width at height dividingLine, mapped
        // through toViewCoords like the markers.
        if(activity.rippleViewsManager.bottomToolView.getTabIndex() == 7){//如果是水陆线参数页
            Path p3 = new Path();
            float x1,y1,x2,y2;
            x1 = -1;
            y1 = layer.rippleInfo.dividingLine;
            PointF leftRipplePos = new PointF(x1,y1);

            x2 = 1;
            y2 = layer.rippleInfo.dividingLine;
            PointF rightRipplePos = new PointF(x2, y2);
            leftRipplePos = toViewCoords(leftRipplePos);
            rightRipplePos = toViewCoords(rightRipplePos);
            p3.moveTo(leftRipplePos.x, leftRipplePos.y);
            p3.lineTo(rightRipplePos.x, rightRipplePos.y);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.0f,activity));
            canvas.drawPath(p3, paint);
        }
    }
}
