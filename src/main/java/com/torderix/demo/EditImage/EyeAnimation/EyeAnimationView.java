/*
 * Draws two editable eye outlines and turns touches into edits of them, or into panning and
 * zooming of the image. Each eye is an Eye_BezierCurve made of four cubic Bézier curves. Curve
 * points are kept in a normalized space from -1 to 1 with y pointing up; toViewPoint maps them
 * into the margin-inset drawing area, and the touch code maps pixel deltas back with the inverse
 * formula. onTouchEvent hit-tests once per gesture on its first handled event and stores the
 * result in the hit fields, which every later move then uses; resetTouchState ends the gesture.
 * Every edit of an eye clears the current layer's key frames and stops playback, and onDraw
 * repaints from the curves' current state.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.EyeAnimationKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;

public class EyeAnimationView extends View {

    // 绘制区域相对视图四边的边距
    public static float marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0, reservedTop = 0, reservedBottom = 0;

    /**
     * Edge offsets of the image in pixels, changed by one-finger panning and two-finger zooming
     * when nothing is hit; editActivity.makeConstraint() is called after every change to them.
     */
    public int offsetLeft = 0, offsetRight = 0, offsetTop = 0, offsetBottom = 0;

    // 命中的眼睛（0 左眼，1 右眼）、曲线索引和控制点索引，-1 表示未命中
    public int hitCurveIndex = 0, hitPointIndex = 3, hitControlIndex = -1;

    /**
     * Must be assigned before the first touch reaches this view, because onTouchEvent reads
     * isPlaying, the bottom tool view and imageView from it and passes it to dpToPx without a null
     * check.
     */
    public EditImageActivity editActivity = null;

    /**
     * Always returns true, so the view consumes every event of a gesture. Each event goes through
     * these steps: events within 50 ms of the down are dropped; the gesture's first handled event
     * picks what was hit; later events edit the hit eye or pan and zoom the image, depending on
     * the pointer count; events that reach the end (an up, a cancel or a non-move multi-pointer
     * action) clear the gesture state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 按下事件记录时间
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Because touchDownTime is set here, the check below is always true for the down event
            // itself. The down therefore never reaches hit testing or the switch, which start with
            // the first event at least 50 ms later.
            this.touchDownTime = System.currentTimeMillis();
        }
        // 距离按下时间小于 50ms 的事件直接消费，不做处理
        if (System.currentTimeMillis() - this.touchDownTime < 50) {
            // Events in the first 50 ms are consumed without touching lastTouchPoint or the hit
            // fields. This includes the up of a very quick tap, which then never reaches
            // resetTouchState.
            return true;
        }

        // 获取当前触摸点（第 0 根手指）
        PointF pointf = new PointF(event.getX(0), event.getY(0));
        this.currentPoint = pointf;

        // 一次手势的第一个事件：初始化 lastTouchPoint 并做命中检测
        if (this.lastTouchPoint == null) {
            // A null lastTouchPoint marks the start of a gesture. Setting it here makes the hit
            // test below run once per gesture, because later events see it as non-null until
            // resetTouchState clears it.
            this.lastTouchPoint = pointf;

            // While the animation plays nothing can be hit, so every gesture falls through to
            // panning and zooming the image.
            if (this.editActivity.getPlaying()) {
                this.hitCurveIndex = -1;
                this.hitPointIndex = -1;
                this.hitControlIndex = -1;
            }
            else {
                // 计算触摸点到两只眼睛每条曲线的距离，当前选中的曲线距离减去 10dp，使其优先命中
                BezierCurve_DIY leftLower = this.leftEyeCurve.lowerCurve;
                // Each of the eight distances is in view pixels, after the curve's normalized
                // control points are mapped with toViewPoint. The last argument tells
                // distanceToCurve whether this is the eye's selected curve; state equals the
                // curve's index (0 lower, 1 middle, 2 upper, 3 outer).
                double leftLowerDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(leftLower.controlPoint0), toViewPoint(leftLower.controlPoint1), toViewPoint(leftLower.controlPoint2), toViewPoint(leftLower.controlPoint3), this.leftEyeCurve.state == 0);
                if (this.leftEyeCurve.state == 0) {
                    // Lowering the selected curve's distance by 10dp lets it win where curves
                    // overlap. With 10dp = 30px, a selected curve 40px away scores 10 and beats an
                    // unselected one 15px away.
                    leftLowerDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }
                BezierCurve_DIY leftMiddle = this.leftEyeCurve.middleCurve;
                double leftMiddleDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(leftMiddle.controlPoint0), toViewPoint(leftMiddle.controlPoint1), toViewPoint(leftMiddle.controlPoint2), toViewPoint(leftMiddle.controlPoint3), this.leftEyeCurve.state == 1);
                if (this.leftEyeCurve.state == 1) {
                    leftMiddleDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }
                BezierCurve_DIY leftUpper = this.leftEyeCurve.upperCurve;
                double leftUpperDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(leftUpper.controlPoint0), toViewPoint(leftUpper.controlPoint1), toViewPoint(leftUpper.controlPoint2), toViewPoint(leftUpper.controlPoint3), this.leftEyeCurve.state == 2);
                if (this.leftEyeCurve.state == 2) {
                    leftUpperDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }
                BezierCurve_DIY leftOuter = this.leftEyeCurve.outerCurve;
                double leftOuterDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(leftOuter.controlPoint0), toViewPoint(leftOuter.controlPoint1), toViewPoint(leftOuter.controlPoint2), toViewPoint(leftOuter.controlPoint3), this.leftEyeCurve.state == 3);
                if (this.leftEyeCurve.state == 3) {
                    leftOuterDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }

                BezierCurve_DIY rightLower = this.rightEyeCurve.lowerCurve;
                double rightLowerDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(rightLower.controlPoint0), toViewPoint(rightLower.controlPoint1), toViewPoint(rightLower.controlPoint2), toViewPoint(rightLower.controlPoint3), this.rightEyeCurve.state == 0);
                if (this.rightEyeCurve.state == 0) {
                    rightLowerDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }
                BezierCurve_DIY rightMiddle = this.rightEyeCurve.middleCurve;
                double rightMiddleDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(rightMiddle.controlPoint0), toViewPoint(rightMiddle.controlPoint1), toViewPoint(rightMiddle.controlPoint2), toViewPoint(rightMiddle.controlPoint3), this.rightEyeCurve.state == 1);
                if (this.rightEyeCurve.state == 1) {
                    rightMiddleDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }
                BezierCurve_DIY rightUpper = this.rightEyeCurve.upperCurve;
                double rightUpperDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(rightUpper.controlPoint0), toViewPoint(rightUpper.controlPoint1), toViewPoint(rightUpper.controlPoint2), toViewPoint(rightUpper.controlPoint3), this.rightEyeCurve.state == 2);
                if (this.rightEyeCurve.state == 2) {
                    rightUpperDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }
                BezierCurve_DIY rightOuter = this.rightEyeCurve.outerCurve;
                double rightOuterDistance = BezierCurve_DIY.distanceToCurve(pointf, toViewPoint(rightOuter.controlPoint0), toViewPoint(rightOuter.controlPoint1), toViewPoint(rightOuter.controlPoint2), toViewPoint(rightOuter.controlPoint3), this.rightEyeCurve.state == 3);
                if (this.rightEyeCurve.state == 3) {
                    rightOuterDistance -= ConstraintTool.dpToPx(10, this.editActivity);
                }

                // 找出距离最小的曲线，距离相等时保留靠前的曲线
                double minD = leftLowerDistance;
                // Strict < comparisons keep the earlier candidate on a tie. The order is left
                // lower, middle, upper, outer, then the right eye's curves in the same order, so
                // the left eye wins exact ties. minPointHitIndex uses the same 0..3 numbering as
                // Eye_BezierCurve.state.
                int minPointHitIndex = 0;
                int minEyeIndex = 0;
                if (leftMiddleDistance < minD) {
                    minD = leftMiddleDistance;
                    minPointHitIndex = 1;
                }
                if (leftUpperDistance < minD) {
                    minD = leftUpperDistance;
                    minPointHitIndex = 2;
                }
                if (leftOuterDistance < minD) {
                    minD = leftOuterDistance;
                    minPointHitIndex = 3;
                }
                if (rightLowerDistance < minD) {
                    minD = rightLowerDistance;
                    minPointHitIndex = 0;
                    minEyeIndex = 1;
                }
                if (rightMiddleDistance < minD) {
                    minD = rightMiddleDistance;
                    minPointHitIndex = 1;
                    minEyeIndex = 1;
                }
                if (rightUpperDistance < minD) {
                    minD = rightUpperDistance;
                    minPointHitIndex = 2;
                    minEyeIndex = 1;
                }
                if (rightOuterDistance < minD) {
                    minD = rightOuterDistance;
                    minPointHitIndex = 3;
                    minEyeIndex = 1;
                }

                Log.v("FP", "minD = " + minD);

                // 判断是否点中了某条曲线（距离小于 20dp）
                if (minD < ConstraintTool.dpToPx(20, this.editActivity)) {
                    // A curve counts as hit within 20dp. Since the selected curve's distance was
                    // already reduced by 10dp, its own catch radius is effectively 30dp.
                    this.hitCurveIndex = minEyeIndex;
                } else { // 没触碰到曲线，检查是否在眼睛内部
                    // 将屏幕坐标转换为标准坐标系（-1 到 1）
                    float screenW = getWidth() - marginLeft - marginRight;
                    float screenH = getHeight() - marginTop - marginBottom;
                    // 转换 X 坐标
                    float xInPixel = (pointf.x - marginLeft) / screenW * 2 + (-1);
                    // 转换 Y 坐标
                    float yInPixel = 1 - (pointf.y - marginTop) / screenH * 2;
                    // This is the inverse of toViewPoint. With a 1000px wide area and no margins,
                    // x = 250 maps to 250/1000*2 - 1 = -0.5, which is the x offset the constructor
                    // shifts the left eye by. y is flipped so that normalized y grows upward.
                    PointF insidePointf = new PointF(xInPixel, yInPixel);

                    // 判断点是否在左眼或者右眼内部
                    if (this.leftEyeCurve.containsPoint(insidePointf)) {
                        // The left eye is tested first, so a point inside both eyes counts as the
                        // left eye.
                        this.hitCurveIndex = 0;
                    } else if (this.rightEyeCurve.containsPoint(insidePointf)) {
                        this.hitCurveIndex = 1;
                    } else {
                        this.hitCurveIndex = -1;
                    }
                    // No curve was close, so any hit here is a whole-eye hit. hitPointIndex -1
                    // together with hitCurveIndex 0 or 1 makes a later move translate the whole
                    // eye.
                    minPointHitIndex = -1;
                }

                // 确定命中的曲线索引
                this.hitPointIndex = minPointHitIndex;

                // Local shadow of the field, copied to this.hitControlIndex only after the nearest
                // point has been chosen.
                int hitControlIndex = -1; // -1 代表没有点中控制点

                // 确定当前点击影响到的那条曲线
                BezierCurve_DIY hitCurve = null;
                Eye_BezierCurve hitEyeCurve = null;
                // minSelect is true only when the hit curve is its eye's selected curve. It
                // decides below whether the inner handles P1 and P2 can be grabbed.
                boolean minSelect = false;
                if (this.hitCurveIndex == 0) hitEyeCurve = this.leftEyeCurve;
                else if (this.hitCurveIndex == 1) hitEyeCurve = this.rightEyeCurve;

                if (hitEyeCurve != null) {
                    // hitPointIndex -1 matches no case, so hitCurve stays null and no single point
                    // can be grabbed.
                    switch (this.hitPointIndex) {
                        case 0:
                            hitCurve = hitEyeCurve.lowerCurve;
                            minSelect = hitEyeCurve.state == 0;
                            break;
                        case 1:
                            hitCurve = hitEyeCurve.middleCurve;
                            minSelect = hitEyeCurve.state == 1;
                            break;
                        case 2:
                            hitCurve = hitEyeCurve.upperCurve;
                            minSelect = hitEyeCurve.state == 2;
                            break;
                        case 3:
                            hitCurve = hitEyeCurve.outerCurve;
                            minSelect = hitEyeCurve.state == 3;
                            break;
                    }
                }

                // 检查是否点中了贝塞尔曲线的端点或控制点（距离小于 20dp 中最近的一个）
                double minHit = ConstraintTool.dpToPx(20, this.editActivity);
                if (hitCurve != null) {

                    // 检查起点 P0
                    PointF p = toViewPoint(hitCurve.controlPoint0);
                    float dx = pointf.x - p.x;
                    float dy = pointf.y - p.y;
                    double d = Math.sqrt(dx * dx + dy * dy);
                    if (d < minHit) {
                        minHit = d;
                        hitControlIndex = 0;
                    }
                    // 检查终点 P3
                    p = toViewPoint(hitCurve.controlPoint3);
                    dx = pointf.x - p.x;
                    dy = pointf.y - p.y;
                    d = Math.sqrt(dx * dx + dy * dy);
                    if (d < minHit) {
                        minHit = d;
                        hitControlIndex = 3;
                    }
                    // 只有当前选中的曲线，才允许拖动两个中间控制点 P1 P2
                    if (minSelect) {
                        // P1 and P2 are checked only for the selected curve, the same curve whose
                        // handles drawBezierCurve draws.
                        p = toViewPoint(hitCurve.controlPoint1);
                        dx = pointf.x - p.x;
                        dy = pointf.y - p.y;
                        d = Math.sqrt(dx * dx + dy * dy);
                        if (d < minHit) {
                            minHit = d;
                            hitControlIndex = 1;
                        }
                        p = toViewPoint(hitCurve.controlPoint2);
                        dx = pointf.x - p.x;
                        dy = pointf.y - p.y;
                        d = Math.sqrt(dx * dx + dy * dy);
                        if (d < minHit) {
                            minHit = d;
                            hitControlIndex = 2;
                        }
                    }
                }

                // From here on, hitControlIndex >= 0 means a single point of the hit curve is
                // dragged, and -1 means the whole eye moves.
                this.hitControlIndex = hitControlIndex;
            }
        }

        // 当前只有一指触摸（单点触摸），如点击、拖动
        if (event.getPointerCount() == 1) {
            // 记录单指当前位置
            this.currentPoint = new PointF(event.getX(0), event.getY(0));
            // downPoint is set by the first handled event, which comes at least 50 ms after the
            // real down. On the up it is used to tell a tap from a drag.
            if (this.lastTouchPoint == null) {
                this.lastTouchPoint = this.currentPoint;
            }
            if (this.downPoint == null) {
                this.downPoint = this.currentPoint;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // 计算手指移动的差值 dx, dy
                    float dx = this.currentPoint.x - this.lastTouchPoint.x;
                    // The delta is measured from the previous handled move, not from the down, so
                    // each move applies only the incremental motion.
                    float dy = this.currentPoint.y - this.lastTouchPoint.y;

                    // 点中了眼睛、曲线或控制点时移动眼睛，否则平移整个画面
                    if (this.hitCurveIndex >= 0 || this.hitPointIndex >= 0 || this.hitControlIndex >= 0) {
                        // --- 移动具体的眼睛控制点 --- //
                        EyeAnimationBottomToolView bottomToolView = this.editActivity.eyeAnimationViewsManager.bottomToolView;
                        EyeAnimationKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                        // 有了关键帧的动画在编辑后必须清掉所有关键帧
                        if (keyFrameInfo.hasKeyFrames()) {
                            // Any edit of an eye discards all stored key frames of the current
                            // layer, and the bottom panel's buttons are refreshed to match.
                            keyFrameInfo.items.clear();
                            bottomToolView.updateButtonStates();
                        }
                        if (this.editActivity.getPlaying()) {
                            this.editActivity.setPlaying(false);
                        }

                        float screenW = getWidth() - marginLeft - marginRight;
                        float screenH = getHeight() - marginTop - marginBottom;
                        // 将像素移动量转换为标准化坐标系中的位移
                        float dxInPixel = dx / screenW * 2;
                        // Converts the pixel delta to a normalized delta. The area spans 2 units,
                        // so dx = 50px over a 1000px width gives 0.1. dy is negated because screen
                        // y grows downward while normalized y grows upward.
                        float dyInPixel = -dy / screenH * 2;

                        Eye_BezierCurve hitEyeCurve = null;
                        if (this.hitCurveIndex == 0) hitEyeCurve = this.leftEyeCurve;
                        else if (this.hitCurveIndex == 1) hitEyeCurve = this.rightEyeCurve;

                        if (hitEyeCurve != null) {
                            if (this.hitControlIndex >= 0) {
                                // A grabbed point moves on its own, identified by its curve
                                // (hitPointIndex) and its point (hitControlIndex); otherwise the
                                // whole eye is translated.
                                hitEyeCurve.moveControlPoint(dxInPixel, dyInPixel, this.hitPointIndex, this.hitControlIndex);
                            } else {
                                hitEyeCurve.translate(dxInPixel, dyInPixel);
                            }
                        }
                    } else { // 如果没有选中眼睛，则整个画面平移
                        // The left and right offsets move by opposite amounts, and so do top and
                        // bottom, so the sums left+right and top+bottom do not change while the
                        // image is panned.
                        this.offsetLeft += dx;
                        this.offsetRight -= dx;
                        this.offsetTop += dy;
                        this.offsetBottom -= dy;
                        this.editActivity.makeConstraint();
                    }
                    invalidate();
                    // Advancing lastTouchPoint makes the next move measure from this position.
                    this.lastTouchPoint = this.currentPoint;
                    return true;
                case MotionEvent.ACTION_UP:
                    // A gesture that ever had two fingers down is never treated as a tap.
                    if (!this.isMultiTouch) {
                        if (this.downPoint != null) {
                            float tapDx = this.currentPoint.x - this.downPoint.x;
                            float tapDy = this.currentPoint.y - this.downPoint.y;
                            float distanceInPixel = (float) Math.sqrt((tapDx * tapDx) + (tapDy * tapDy));
                            float time = System.currentTimeMillis() - this.touchDownTime;
                            // 视为点击：切换选中的曲线
                            if (distanceInPixel < ConstraintTool.dpToPx(20, this.editActivity) && time < 2000) {
                                // Tapping a curve of one eye selects it, or deselects it if it was
                                // already selected, and always deselects the other eye. A tap
                                // inside an eye but away from its curves leaves hitPointIndex at
                                // -1; every branch then ends with both states at -1, as does a tap
                                // on empty space.
                                if (this.hitCurveIndex == 0 && this.hitPointIndex >= 0) {
                                    if (this.leftEyeCurve.state == this.hitPointIndex) {
                                        this.leftEyeCurve.state = -1;
                                    } else {
                                        this.leftEyeCurve.state = this.hitPointIndex;
                                    }
                                    this.rightEyeCurve.state = -1;
                                } else if (this.hitCurveIndex == 1) {
                                    if (this.rightEyeCurve.state == this.hitPointIndex) {
                                        this.rightEyeCurve.state = -1;
                                    } else {
                                        this.rightEyeCurve.state = this.hitPointIndex;
                                    }
                                    this.leftEyeCurve.state = -1;
                                } else {
                                    this.leftEyeCurve.state = -1;
                                    this.rightEyeCurve.state = -1;
                                }
                            }
                            System.currentTimeMillis();
                        }
                    }
                    // isMultiTouch is cleared on the last up so the next gesture can be a tap
                    // again. The break then falls through to resetTouchState.
                    this.isMultiTouch = false;
                    invalidate();
                    break;
            }
        } else if (event.getPointerCount() > 1) {
            // 当前有 2 指或以上触摸，处理缩放与多指拖动
            this.isMultiTouch = true;

            // Only pointers 0 and 1 drive the gesture; any further fingers are ignored.
            this.currentPoint = new PointF(event.getX(0), event.getY(0));
            this.currentPoint2 = new PointF(event.getX(1), event.getY(1));
            // Runs on the first two-finger event. lastTouchPoint may still hold the one-finger
            // position, but lastTouchPoint2 is null, so both points are re-seeded and the starting
            // span is measured. This makes the first ratio exactly 1, so the pinch does not jump.
            if (this.lastTouchPoint == null || this.lastTouchPoint2 == null) {
                // 初始化两指距离跨度
                this.lastTouchPoint = this.currentPoint;
                this.lastTouchPoint2 = this.currentPoint2;
                float dx = this.currentPoint.x - this.currentPoint2.x;
                float dy = this.currentPoint.y - this.currentPoint2.y;
                this.lastSpan = (float) Math.sqrt((dx * dx) + (dy * dy));
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    this.isMultiTouch = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 计算当前两指间的距离
                    float spanDx = this.currentPoint.x - this.currentPoint2.x;
                    float spanDy = this.currentPoint.y - this.currentPoint2.y;
                    // The ratio compares this span with the previous event's span, so zooming
                    // compounds per event: spans of 200px and then 220px give a ratio of 1.1.
                    this.currentSpan = (float) Math.sqrt((spanDx * spanDx) + (spanDy * spanDy));
                    // 缩放比例计算 (当前跨度 / 上次跨度)
                    float ratio = this.currentSpan / this.lastSpan;

                    // 如果没有点中任何部位，则对整个画布进行缩放和平移
                    if (this.hitCurveIndex < 0 && this.hitPointIndex < 0 && this.hitControlIndex < 0) {

                        // Zoom limits: growth stops once the image view is at least three window
                        // widths wide, and shrinking stops once it is at most a tenth of the
                        // window width. Either limit turns the factor into 1.
                        if (ratio > 1 && this.editActivity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(getContext()) * 3) {
                            ratio = 1;
                        }
                        // dr = 1 - ratio is split evenly, so each side offset moves by width*dr/2.
                        // With width 1000 and ratio 1.1, dr = -0.1 and dx3 = -50. Left and right
                        // then both drop by 50, and left+right drops by 100, which is
                        // 1000*(ratio-1).
                        float dr = 1 - (ratio < 1 && this.editActivity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(getContext()) * 0.1 ? 1 : ratio);
                        float dx3 = (float) (this.editActivity.mTordeRixView.getWidth() * dr / 2.0);
                        float dy3 = (float) (dr * this.editActivity.mTordeRixView.getHeight() / 2.0);
                        this.offsetLeft = (int) (this.offsetLeft + dx3);
                        this.offsetRight = (int) (this.offsetRight + dx3);
                        this.offsetTop = (int) (this.offsetTop + dy3);
                        this.offsetBottom = (int) (this.offsetBottom + dy3);

                        // 由双指中点的平移实现滚动视图
                        PointF lastZoomLocationTouchPoint = new PointF((this.lastTouchPoint.x + this.lastTouchPoint2.x) / 2, (this.lastTouchPoint.y + this.lastTouchPoint2.y) / 2);
                        // The motion of the two fingers' midpoint pans the image with the same
                        // opposite-sign rule as one-finger panning, so a pinch can zoom and scroll
                        // in a single move.
                        PointF zoomLocationPoint = new PointF((this.currentPoint.x + this.currentPoint2.x) / 2, (this.currentPoint.y + this.currentPoint2.y) / 2);
                        float dx4 = zoomLocationPoint.x - lastZoomLocationTouchPoint.x;
                        float dy4 = zoomLocationPoint.y - lastZoomLocationTouchPoint.y;
                        this.offsetLeft = (int) (this.offsetLeft + dx4);
                        this.offsetRight = (int) (this.offsetRight - dx4);
                        this.offsetTop = (int) (this.offsetTop + dy4);
                        this.offsetBottom = (int) (this.offsetBottom - dy4);

                        this.editActivity.makeConstraint();
                    } else {

                        // Clears key frames and stops playback in the same way as one-finger
                        // editing of an eye.
                        EyeAnimationBottomToolView bottomToolView = this.editActivity.eyeAnimationViewsManager.bottomToolView;
                        EyeAnimationKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().eyeAnimationKeyFrameInfo;
                        if (keyFrameInfo.hasKeyFrames()) {
                            keyFrameInfo.items.clear();
                            bottomToolView.updateButtonStates();
                        }

                        if (this.editActivity.getPlaying()) {
                            this.editActivity.setPlaying(false);
                        }

                        // 如果选中的是某一只眼，按两指跨度的比例缩放眼睛曲线
                        Eye_BezierCurve hitEyeCurve = null;
                        if (this.hitCurveIndex == 0) hitEyeCurve = this.leftEyeCurve;
                        else if (this.hitCurveIndex == 1) hitEyeCurve = this.rightEyeCurve;

                        if (hitEyeCurve != null) {
                            // Multiplying normalized coordinates by the ratio scales them about
                            // the origin (0, 0), the centre of the drawing area. The inner handles
                            // P1 and P2 of all four curves are scaled, but of the endpoints only
                            // those of the outer curve.
                            double ratio2 = ratio;
                            ArrayList<BezierCurve_DIY> curves = new ArrayList<>();
                            curves.add(hitEyeCurve.lowerCurve);
                            curves.add(hitEyeCurve.middleCurve);
                            curves.add(hitEyeCurve.upperCurve);
                            curves.add(hitEyeCurve.outerCurve);
                            for (int i = 0; i < curves.size(); i++) {
                                BezierCurve_DIY hitCurve = curves.get(i);
                                // 对每条贝塞尔曲线的内部控制点 P1, P2 进行缩放
                                hitCurve.controlPoint1.x = (float) (hitCurve.controlPoint1.x * ratio2);
                                hitCurve.controlPoint1.y = (float) (hitCurve.controlPoint1.y * ratio2);
                                hitCurve.controlPoint2.x = (float) (hitCurve.controlPoint2.x * ratio2);
                                hitCurve.controlPoint2.y = (float) (hitCurve.controlPoint2.y * ratio2);
                            }
                            // 外侧曲线的端点 P0, P3 也一起缩放
                            hitEyeCurve.outerCurve.controlPoint0.x = (float) (hitEyeCurve.outerCurve.controlPoint0.x * ratio2);
                            hitEyeCurve.outerCurve.controlPoint0.y = (float) (hitEyeCurve.outerCurve.controlPoint0.y * ratio2);
                            hitEyeCurve.outerCurve.controlPoint3.x = (float) (hitEyeCurve.outerCurve.controlPoint3.x * ratio2);
                            hitEyeCurve.outerCurve.controlPoint3.y = (float) (ratio2 * hitEyeCurve.outerCurve.controlPoint3.y);
                        }

                        // 双指中点的位移
                        float currentX = (this.currentPoint.x + this.currentPoint2.x) / 2;
                        // After the pinch scale, the midpoint's motion moves the grabbed point or
                        // the whole eye. It is converted to normalized units as in the one-finger
                        // case.
                        float lastX = (this.lastTouchPoint.x + this.lastTouchPoint2.x) / 2;
                        float dx5 = currentX - lastX;
                        float currentY = (this.currentPoint.y + this.currentPoint2.y) / 2;
                        float lastY = (this.lastTouchPoint.y + this.lastTouchPoint2.y) / 2;
                        float dy5 = currentY - lastY;

                        float w = getWidth() - marginLeft - marginRight;
                        float h = getHeight() - marginTop - marginBottom;

                        // 将像素位移换算为标准化坐标系中的位移
                        float screen_x_in_ps = dx5 / w * 2;
                        float screen_y_in_py = -dy5 / h * 2;
                        if (hitEyeCurve != null) {
                            if (this.hitControlIndex >= 0) {
                                hitEyeCurve.moveControlPoint(screen_x_in_ps, screen_y_in_py, this.hitPointIndex, this.hitControlIndex);
                            } else {
                                hitEyeCurve.translate(screen_x_in_ps, screen_y_in_py);
                            }
                        }
                    }

                    invalidate();
                    // Both previous points and the span advance, so the next event's ratio and
                    // midpoint delta are relative to this event.
                    this.lastTouchPoint = this.currentPoint;
                    this.lastTouchPoint2 = this.currentPoint2;
                    this.lastSpan = this.currentSpan;
                    return true;
            }
        } else {
            // An event reporting no pointers is consumed, and the gesture state is kept.
            return true;
        }

        // 手势流程结束后，重置保存的数据
        this.resetTouchState();

        return true;
    }

    /**
     * Time of the last ACTION_DOWN in milliseconds, used for the 50 ms input guard and the 2000 ms
     * tap limit.
     */
    public long touchDownTime = 0;

    /**
     * Previous positions of pointers 0 and 1; they are null between gestures, and a null
     * lastTouchPoint is what triggers the hit test.
     */
    public PointF lastTouchPoint = null, lastTouchPoint2 = null;

    /**
     * Finger span at the previous two-finger event in pixels, or -1 outside a pinch.
     */
    public float lastSpan = -1;

    public PointF downPoint = null;

    public PointF currentPoint = null, currentPoint2 = null;

    public float currentSpan = -1;
    /**
     * Set while two or more fingers are down. It stays true through the final up so that this up
     * is not taken as a tap.
     */
    public boolean isMultiTouch = false;

    /**
     * Each eye's state is the index of its selected curve (0 lower, 1 middle, 2 upper, 3 outer),
     * or -1 for none. The constructor and the tap handling keep at most one eye selected.
     */
    public Eye_BezierCurve leftEyeCurve, rightEyeCurve;

    /**
     * Strokes one cubic curve from its four normalized control points and marks the endpoints as
     * white rings around a dark grey dot; the inner circle's radius is the outer radius minus one
     * stroke width. When shouldDrawControlPoints is set, yellow arms P0–P1 and P3–P2 are added,
     * and all four points are redrawn as yellow rings that cover the white endpoint marks.
     */
    public void drawBezierCurve(BezierCurve_DIY curve, int color, boolean shouldDrawControlPoints, Canvas canvas) {
        if (curve == null) {
            return;
        }
        PointF pt0 = toViewPoint(curve.controlPoint0);
        PointF pt1 = toViewPoint(curve.controlPoint1);
        PointF pt2 = toViewPoint(curve.controlPoint2);
        PointF pt3 = toViewPoint(curve.controlPoint3);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
        paint.setStyle(Paint.Style.STROKE);

        Path linePath = new Path();
        linePath.moveTo(pt0.x, pt0.y);
        linePath.cubicTo(pt1.x, pt1.y, pt2.x, pt2.y, pt3.x, pt3.y);
        canvas.drawPath(linePath, paint);

        int controlPointRadius = ConstraintTool.dpToPx(4, getContext());
        float lineWidth = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(pt0.x, pt0.y, controlPointRadius, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(pt0.x, pt0.y, controlPointRadius - lineWidth, paint);

        paint.setColor(Color.WHITE);
        canvas.drawCircle(pt3.x, pt3.y, controlPointRadius, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(pt3.x, pt3.y, controlPointRadius - lineWidth, paint);

        if (shouldDrawControlPoints) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ColorMagager.Yellow);
            linePath = new Path();
            linePath.moveTo(pt0.x, pt0.y);
            linePath.lineTo(pt1.x, pt1.y);
            canvas.drawPath(linePath, paint);

            linePath = new Path();
            linePath.moveTo(pt3.x, pt3.y);
            linePath.lineTo(pt2.x, pt2.y);
            canvas.drawPath(linePath, paint);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(ColorMagager.Yellow);
            canvas.drawCircle(pt0.x, pt0.y, controlPointRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(pt0.x, pt0.y, controlPointRadius - lineWidth, paint);

            paint.setColor(ColorMagager.Yellow);
            canvas.drawCircle(pt1.x, pt1.y, controlPointRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(pt1.x, pt1.y, controlPointRadius - lineWidth, paint);

            paint.setColor(ColorMagager.Yellow);
            canvas.drawCircle(pt2.x, pt2.y, controlPointRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(pt2.x, pt2.y, controlPointRadius - lineWidth, paint);

            paint.setColor(ColorMagager.Yellow);
            canvas.drawCircle(pt3.x, pt3.y, controlPointRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(pt3.x, pt3.y, controlPointRadius - lineWidth, paint);
        }
    }

    /**
     * Draws the four curves in the order lower, middle, upper, outer and skips the selected one.
     * The selected curve is then drawn last, in green with its handles, so it sits on top. The
     * colour -1 used for the other curves is the ARGB int 0xFFFFFFFF, opaque white.
     */
    public void drawEyeCurve(Eye_BezierCurve curve, Canvas canvas) {
        ArrayList<BezierCurve_DIY> bezierCurves = new ArrayList<>();
        bezierCurves.add(curve.lowerCurve);
        bezierCurves.add(curve.middleCurve);
        bezierCurves.add(curve.upperCurve);
        bezierCurves.add(curve.outerCurve);
        for (int i = 0; i < bezierCurves.size(); i++) {
            boolean shouldDrawControlPoints = curve.state == i;
            if (!shouldDrawControlPoints) {
                BezierCurve_DIY bezierCurve = bezierCurves.get(i);
                drawBezierCurve(bezierCurve, -1, false, canvas);
            }
        }
        // 选中的曲线最后绘制，显示在最上层
        if (curve.state >= 0 && curve.state < bezierCurves.size()) {
            // A state outside 0..3, such as -1, leaves no curve highlighted.
            drawBezierCurve(bezierCurves.get(curve.state), ColorMagager.LKGREEN, true, canvas);
        }
    }

    // 标准坐标系（-1 到 1）中的点转换为视图坐标
    public PointF toViewPoint(PointF screenPointInSimple2DGraphicPixel) {
        // Maps normalized x in [-1, 1] onto [marginLeft, width - marginRight] and normalized y in
        // reverse, so y = 1 is at the top. Example: width 1000, height 800 and zero margins map
        // (-0.5, 0.5) to (0.5/2*1000, 0.5/2*800) = (250, 200). The margins are static, so every
        // instance shares them.
        float screenW = getWidth() - marginLeft - marginRight;
        float screenH = getHeight() - marginTop - marginBottom;
        float viewPointX = (screenPointInSimple2DGraphicPixel.x - (-1)) / 2 * screenW + marginLeft;
        float viewPointY = marginTop + (1 - screenPointInSimple2DGraphicPixel.y) / 2 * screenH;
        return new PointF(viewPointX, viewPointY);
    }

    /**
     * True only when all four edge offsets are zero.
     */
    public boolean isOffsetZero() {
        if (offsetLeft == 0 && offsetRight == 0 && offsetTop == 0 && offsetBottom == 0) {
            return true;
        }
        return false;
    }

    /**
     * Shifts the left eye by -0.5 in x with its outer curve (state 3) selected, and the right eye
     * by +0.5 with no curve selected. This matches the initial hitCurveIndex 0 and hitPointIndex
     * 3. editActivity is still null at this point.
     */
    public EyeAnimationView(Context context) {
        super(context);
        leftEyeCurve = new Eye_BezierCurve();
        leftEyeCurve.state = 3;
        leftEyeCurve.translate(-0.5, 0);

        rightEyeCurve = new Eye_BezierCurve();
        rightEyeCurve.state = -1;
        rightEyeCurve.translate(0.5, 0);
    }

    /**
     * Clears only the per-gesture pointer data. touchDownTime, isMultiTouch, the hit fields and
     * the eye selections are kept, so the hit fields hold the last gesture's result until the next
     * gesture's first handled event replaces it.
     */
    public void resetTouchState() {
        this.lastTouchPoint = null;
        this.lastTouchPoint2 = null;
        this.lastSpan = -1;
        this.downPoint = null;
        this.currentPoint = null;
        this.currentPoint2 = null;
        this.currentSpan = -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The left eye is drawn first, so the right eye's curves cover the left eye's where they
        // overlap.
        super.onDraw(canvas);
        drawEyeCurve(this.leftEyeCurve, canvas);
        drawEyeCurve(this.rightEyeCurve, canvas);
    }
}
