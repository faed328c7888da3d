/*
 * Turns drags on the preview into depth-warp key frames for the current layer. One finger moves
 * the selected target (first, second or both), and two fingers also scale and rotate it. Each move
 * event reads the warp at the current thumbnail PTS, applies the change since the previous event,
 * honours the lock toggles of bottomToolView, and passes the result to addKeyFrame. Touch state
 * lives in the public point, distance and angle fields; they are re-based after every applied move
 * and cleared by resetData on lift or on any other action. When the layer already has more than
 * one key frame, editing is refused, playback stops and the hint box stays visible until the
 * finger lifts.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.DepthWarpInfo;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameInfo_List;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;

public class DepthWarpView extends ConstraintLayout{
    public EditImageActivity activity = null;
    public DepthWarpView(EditImageActivity activity) {
        super(activity);
        this.activity = activity;

        // feature hint
        RoundBackgroundAnimationTextView hintRoundAnimationView = new RoundBackgroundAnimationTextView(activity) ;
        hintView = hintRoundAnimationView;
        hintRoundAnimationView.setId(View.generateViewId());
        addView(hintRoundAnimationView);
        // The hint says the current camera movement cannot be edited again until its key frames
        // are cleared. It becomes visible only through setShowHintTextView.
        hintRoundAnimationView.mAnimationTextView.setMsg("当前运镜不支持二次编辑、你可清空关键帧后再编辑", false);
        hintRoundAnimationView.mAnimationTextView.mMsgTextView.setTextColor(0xFFFFFFFF);
        hintRoundAnimationView.mBackgroundView.setmBorderColor(0xFF222222);
        hintRoundAnimationView.mBackgroundView.setBackgroundColor(0xFF222222);
        hintRoundAnimationView.setRoundR(ConstraintTool.dpToPx(3, activity));
        hintRoundAnimationView.setLeftRightSpace(ConstraintTool.dpToPx(5, activity));

        // makeConstraint
        makeConstraint();

        // 监听View的size变化
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Constraints are recomputed only when the width or height changed. The first
                // non-zero size differs from the initial 0 and triggers a recompute.
                int currentWidth = DepthWarpView.this.getWidth();
                int currentHeight = DepthWarpView.this.getHeight();
                if(lastWidth != currentWidth || lastHeight != currentHeight){
                    DepthWarpView.this.makeConstraint();

                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }


                return true;
            }
        });
    }

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Rebuilds hintView's constraints from scratch, passing dpToPx(200) through k and dpToPx(80)
     * through i, then applies showHint. Because visibility is set here, it always follows the last
     * setShowHintTextView call, even when a size change runs this method again.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.centerHorizontally(hintView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(hintView.getId(), ConstraintTool.dpToPx(200, getContext()));
        constraintSet.centerVertically(hintView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(hintView.getId(), ConstraintTool.dpToPx(80, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
        if(showHint){
            hintView.setVisibility(View.VISIBLE);
        }
        else{
            hintView.setVisibility(View.GONE);
        }
    }

    public RoundBackgroundAnimationTextView hintView;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With one pointer, firstDownPoint is set on the first event of the gesture. After that it
        // holds the position of the last applied move, so each move uses only the change since
        // then.
        if(ev.getPointerCount() == 1){
            firstPoint = new PointF(ev.getX(0), ev.getY(0));
            if(firstDownPoint == null){
                firstDownPoint = firstPoint;
            }
            switch (ev.getAction()){
                case MotionEvent.ACTION_UP: {
                    // Lifting the finger hides the refusal hint and clears the gesture, so the
                    // next touch starts fresh.
                    setShowHintTextView(false);
                    resetData();
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    float dx = firstPoint.x - firstDownPoint.x;
                    float dy = firstPoint.y - firstDownPoint.y;
                    float errorPlaceholder = 0;
                    // Pixel deltas become normalised units spanning 2 across the view, with y
                    // flipped so that upward is positive. On a 1000-px-wide view, dx = 250 gives
                    // 0.5; on a 500-px-tall view, dy = -100 gives 0.4.
                    float screenMoveX = (float) (2.0 * (dx / getWidth()));
                    float screenMoveY = (float) (2.0 * (-dy / getHeight()));
                    // Edits are keyed to the PTS currently shown by the first thumbnail view.
                    long localPTS = this.activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

                    LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

                    // warps with several key frames can't be edited here
                    if(currentLayerInfo.depthWarpKeyFrameInfoList.infoList.size() > 1){
                        // Playback is paused and true consumes the event. firstDownPoint is not
                        // moved, so later moves keep measuring from the same start.
                        if(activity.getPlaying()){
                            activity.setPlaying(false);
                        }
                        setShowHintTextView(true);
                        return true;
                    }

                    // When key frames exist, the base is the first key frame's value at localPTS;
                    // otherwise it is depthWarpInfo.copy().
                    DepthWarpInfo prevDepthWarpInfo = currentLayerInfo.depthWarpKeyFrameInfoList.hasAnyItems() ? currentLayerInfo.depthWarpKeyFrameInfoList.getFirstInfo().interpolate(localPTS).copyInfo() :
                            currentLayerInfo.depthWarpInfo.copy();
                    // A locked axis contributes errorPlaceholder (0) instead of its delta.
                    screenMoveX = this.activity.depthWarpViewsManager.bottomToolView.moveXLocked ? errorPlaceholder : screenMoveX;
                    screenMoveY = this.activity.depthWarpViewsManager.bottomToolView.moveYLocked ? errorPlaceholder : screenMoveY;
                    // If both deltas are effectively zero, nothing is added and firstDownPoint
                    // stays put, so tiny movements add up until they pass the threshold.
                    if((float) Math.abs(screenMoveX) < 0.000001 && (float) Math.abs(screenMoveY) < 0.000001){
                        return true;
                    }

                    // Only one target is applied, checked in the order first, second, both. If no
                    // button is selected, the unchanged warp is still passed to addKeyFrame.
                    if(this.activity.depthWarpViewsManager.bottomToolView.operateObjectPage.nearRadio.getSelected()){
                        prevDepthWarpInfo.offsetX = prevDepthWarpInfo.offsetX + (screenMoveX);
                        prevDepthWarpInfo.offsetY = prevDepthWarpInfo.offsetY + screenMoveY;

                    }
                    else if(this.activity.depthWarpViewsManager.bottomToolView.operateObjectPage.farRadio.getSelected()){
                        prevDepthWarpInfo.shiftX = prevDepthWarpInfo.shiftX + (screenMoveX);
                        prevDepthWarpInfo.shiftY = prevDepthWarpInfo.shiftY + screenMoveY;

                    }
                    else if(this.activity.depthWarpViewsManager.bottomToolView.operateObjectPage.wholeRadio.getSelected()){
                        prevDepthWarpInfo.offsetX = prevDepthWarpInfo.offsetX + (screenMoveX);
                        prevDepthWarpInfo.offsetY = prevDepthWarpInfo.offsetY + screenMoveY;
                        prevDepthWarpInfo.shiftX = prevDepthWarpInfo.shiftX + (screenMoveX);
                        prevDepthWarpInfo.shiftY = prevDepthWarpInfo.shiftY + screenMoveY;
                    }

                    // addKeyFrame
                    this.activity.depthWarpViewsManager.bottomToolView.addKeyFrame(prevDepthWarpInfo);

                    // Re-base so the next move event measures from this point.
                    firstDownPoint = firstPoint;
                    break;
                }
                default: {
                    // Down and every other action clear the gesture, and the next event seeds it
                    // again. Because getAction keeps pointer-index bits, secondary pointer down
                    // and up events also end up here.
                    resetData();
                    break;
                }
            }
            return true;
        }
        else if(ev.getPointerCount() > 1){
            if(ev.getPointerCount() > 1){
                firstPoint = new PointF(ev.getX(0), ev.getY(0));
                secondPoint = new PointF(ev.getX(1), ev.getY(1));

                // Seeding happens on the first multi-pointer event after a reset. It stores both
                // down points, the starting finger distance and the starting angle from
                // angleBetween.
                if(firstDownPoint == null || secondDownPoint == null) {
                    firstDownPoint = firstPoint;
                    secondDownPoint = secondPoint;
                    startDistance = (float) Math.sqrt((firstPoint.x - secondPoint.x) * (firstPoint.x - secondPoint.x) +
                            (firstPoint.y - secondPoint.y) * (firstPoint.y - secondPoint.y));
                    // 初始angle
                    startAngle = this.angleBetween(ev);
                }

                switch (ev.getAction()){
                    case MotionEvent.ACTION_UP: {
                        setShowHintTextView(false);
                        resetData();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        // 计算缩放系数
                        currentDistance = (float) Math.sqrt((firstPoint.x - secondPoint.x) * (firstPoint.x - secondPoint.x) + (firstPoint.y - secondPoint.y) * (firstPoint.y - secondPoint.y));
                        // The scale is the ratio of the current to the previous finger distance,
                        // applied equally to x and y. Fingers spreading from 200 to 220 px give
                        // 1.1.
                        float screenScaleX = (currentDistance / startDistance);
                        float screenScaleY = (currentDistance / startDistance);
                        float errorPlaceholder = 1;
                        // Translation follows the midpoint of the two fingers. It is normalised as
                        // in the one-finger case and then multiplied by the preview's getSx and
                        // getSy.
                        PointF centerDownPoint = new PointF((firstDownPoint.x + secondDownPoint.x) / 2, (firstDownPoint.y + secondDownPoint.y) / 2);
                        PointF centerPoint = new PointF((firstPoint.x + secondPoint.x) / 2, (firstPoint.y + secondPoint.y) / 2);
                        float dx = centerPoint.x - centerDownPoint.x;
                        float dy = centerPoint.y - centerDownPoint.y;
                        float screenMoveX = (float) (2.0 * (dx / getWidth()));
                        screenMoveX = this.activity.mTordeRixView.getSx() * screenMoveX;
                        float screenMoveY = (float) (2.0 * (-dy / getHeight()));
                        screenMoveY = this.activity.mTordeRixView.getSy() * screenMoveY;

                        currentAngle = this.angleBetween(ev);
                        // Rotation is the negated change of the finger-line angle, in radians. A
                        // change above 0.1 radian in one event is dropped to 0, which also
                        // discards the jump of nearly 2π when atan2 wraps past ±π.
                        float screenAngle = -(currentAngle - startAngle);
                        if(Math.abs(screenAngle) > 0.1){
                            screenAngle = 0;
                        }

                        long localPTS = this.activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

                        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

                        // Same refusal as the one-finger path. The seeded start values are kept,
                        // so the later measurements start from them.
                        if(currentLayerInfo.depthWarpKeyFrameInfoList.infoList.size() > 1){
                            if(activity.getPlaying()){
                                activity.setPlaying(false);
                            }
                            setShowHintTextView(true);
                            return true;
                        }

                        DepthWarpInfo prevDepthWarpInfo = currentLayerInfo.depthWarpKeyFrameInfoList.hasAnyItems() ? currentLayerInfo.depthWarpKeyFrameInfoList.getFirstInfo().interpolate(localPTS).copyInfo() :
                                currentLayerInfo.depthWarpInfo.copy();

                        // A lock replaces its value with the neutral one: errorPlaceholder (1) for
                        // the scales, 0 for the angle and the moves.
                        screenScaleX = this.activity.depthWarpViewsManager.bottomToolView.zoomXLocked ? errorPlaceholder : screenScaleX;
                        screenScaleY = this.activity.depthWarpViewsManager.bottomToolView.zoomYLocked ? errorPlaceholder : screenScaleY;
                        screenAngle = this.activity.depthWarpViewsManager.bottomToolView.rotateLocked ? 0 : screenAngle;
                        screenMoveX = this.activity.depthWarpViewsManager.bottomToolView.moveXLocked ? 0 : screenMoveX;
                        screenMoveY = this.activity.depthWarpViewsManager.bottomToolView.moveYLocked ? 0 : screenMoveY;
                        if(this.activity.depthWarpViewsManager.bottomToolView.operateObjectPage.nearRadio.getSelected()){
                            // Order matters: the existing translation is scaled first, so the
                            // offset grows with the zoom, then the angle is added, and the
                            // midpoint move is added last. With translate 0.2, scale 1.5 and move
                            // 0.1, the result is 0.2×1.5+0.1 = 0.4.
                            prevDepthWarpInfo.offsetX = prevDepthWarpInfo.offsetX * (screenScaleX);
                            prevDepthWarpInfo.offsetY = prevDepthWarpInfo.offsetY * (screenScaleY);
                            prevDepthWarpInfo.scaleX = prevDepthWarpInfo.scaleX * (screenScaleX);
                            prevDepthWarpInfo.scaleY = prevDepthWarpInfo.scaleY * (screenScaleY);
                            prevDepthWarpInfo.rotation = prevDepthWarpInfo.rotation + (screenAngle);
                            prevDepthWarpInfo.offsetX = prevDepthWarpInfo.offsetX + (screenMoveX);
                            prevDepthWarpInfo.offsetY = prevDepthWarpInfo.offsetY + screenMoveY;

                        }
                        else if(this.activity.depthWarpViewsManager.bottomToolView.operateObjectPage.farRadio.getSelected()){
                            prevDepthWarpInfo.shiftX = prevDepthWarpInfo.shiftX * (screenScaleX);
                            prevDepthWarpInfo.shiftY = prevDepthWarpInfo.shiftY * (screenScaleY);
                            prevDepthWarpInfo.zoomX = prevDepthWarpInfo.zoomX * (screenScaleX);
                            prevDepthWarpInfo.zoomY = prevDepthWarpInfo.zoomY * (screenScaleY);
                            prevDepthWarpInfo.depthOffset = prevDepthWarpInfo.depthOffset + (screenAngle);
                            prevDepthWarpInfo.shiftX = prevDepthWarpInfo.shiftX + (screenMoveX);
                            prevDepthWarpInfo.shiftY = prevDepthWarpInfo.shiftY + screenMoveY;

                        }
                        else if(this.activity.depthWarpViewsManager.bottomToolView.operateObjectPage.wholeRadio.getSelected()){
                            // Both targets receive the same scale, angle and move, each applied in
                            // the same order as in the single-target cases.
                            prevDepthWarpInfo.offsetX = prevDepthWarpInfo.offsetX * (screenScaleX);
                            prevDepthWarpInfo.offsetY = prevDepthWarpInfo.offsetY * (screenScaleY);
                            prevDepthWarpInfo.shiftX = prevDepthWarpInfo.shiftX * (screenScaleX);
                            prevDepthWarpInfo.shiftY = prevDepthWarpInfo.shiftY * (screenScaleY);

                            prevDepthWarpInfo.scaleX = prevDepthWarpInfo.scaleX * (screenScaleX);
                            prevDepthWarpInfo.scaleY = prevDepthWarpInfo.scaleY * (screenScaleY);
                            prevDepthWarpInfo.rotation = prevDepthWarpInfo.rotation + (screenAngle);

                            prevDepthWarpInfo.offsetX = prevDepthWarpInfo.offsetX + (screenMoveX);
                            prevDepthWarpInfo.offsetY = prevDepthWarpInfo.offsetY + screenMoveY;
                            prevDepthWarpInfo.zoomX = prevDepthWarpInfo.zoomX * (screenScaleX);
                            prevDepthWarpInfo.zoomY = prevDepthWarpInfo.zoomY * (screenScaleY);
                            prevDepthWarpInfo.depthOffset = prevDepthWarpInfo.depthOffset + (screenAngle);

                            prevDepthWarpInfo.shiftX = prevDepthWarpInfo.shiftX + (screenMoveX);
                            prevDepthWarpInfo.shiftY = prevDepthWarpInfo.shiftY + screenMoveY;
                        }

                        this.activity.depthWarpViewsManager.bottomToolView.addKeyFrame(prevDepthWarpInfo);


                        // 赋初值
                        firstDownPoint = firstPoint;
                        // Distance and angle are re-based along with the points, so the next scale
                        // and rotation are relative to this event.
                        secondDownPoint = secondPoint;
                        startDistance = currentDistance;
                        startAngle = currentAngle;
                        break;
                    }
                    default: {
                        resetData();
                        break;
                    }
                }
            }

        }

        // Every touch is consumed here, so views underneath never receive these events.
        return true;
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, from atan2, in radians within [-π, π]. The
     * event must carry at least two pointers.
     */
    public final float angleBetween(MotionEvent event) {
        double angle = Math.atan2((double)(event.getY(0) - event.getY(1)), (double)(event.getX(0) - event.getX(1)));
        return (float) angle;
    }

    /**
     * Down points are the reference positions of the last applied event. startDistance and
     * currentDistance stay -1 while no two-finger gesture is active.
     */
    public PointF firstDownPoint = null;
    public PointF secondDownPoint = null;
    public float startDistance = -1;
    public PointF firstPoint = null;
    public PointF secondPoint = null;
    public float currentDistance = -1;
    public float startAngle = 0;
    public float currentAngle = 0;

    /**
     * Reports whether the warp at the current PTS leaves the image unchanged: all four scales
     * within 1e-6 of 1, and both rotations and all four translations within 1e-6 of 0. A layer
     * with more than one key frame always reports true. Unlike the touch path, the base here comes
     * from combineAt over the key frames rather than from the first one alone.
     */
    public boolean isIdentityWarp(){
        long localPTS = this.activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        if(currentLayerInfo.depthWarpKeyFrameInfoList.infoList.size() > 1){
            return true;
        }

        DepthWarpInfo prevDepthWarpInfo = currentLayerInfo.depthWarpKeyFrameInfoList.hasAnyItems() ? currentLayerInfo.depthWarpKeyFrameInfoList.combineAt(localPTS).copyInfo() :
                currentLayerInfo.depthWarpInfo.copy();

        // identity: scales are 1, rotations and translations are 0
        if(Math.abs(prevDepthWarpInfo.scaleX - 1) < 0.000001 && Math.abs(prevDepthWarpInfo.scaleY - 1) < 0.000001 && Math.abs(prevDepthWarpInfo.rotation) < 0.000001 &&
                Math.abs(prevDepthWarpInfo.offsetX) < 0.000001 && Math.abs(prevDepthWarpInfo.offsetY) < 0.000001 &&
                Math.abs(prevDepthWarpInfo.zoomX - 1) < 0.000001 && Math.abs(prevDepthWarpInfo.zoomY - 1) < 0.000001 && Math.abs(prevDepthWarpInfo.depthOffset) < 0.000001 &&
                Math.abs(prevDepthWarpInfo.shiftX) < 0.000001 && Math.abs(prevDepthWarpInfo.shiftY) < 0.000001){
            return true;
        }
        return false;
    }

    /**
     * Restores the idle state. The null points make the next event seed a new gesture.
     */
    public void resetData(){
        firstDownPoint = null;
        secondDownPoint = null;
        startDistance = -1;
        startAngle = 0;
        firstPoint = null;
        secondPoint = null;
        currentDistance = -1;
        currentAngle = 0;
    }

    public boolean showHint = false;
    /**
     * Stores the flag and rebuilds the constraints, which is where hintView's visibility is
     * actually set.
     */
    public void setShowHintTextView(boolean newVal){
        showHint = newVal;
        makeConstraint();
    }
}
