/*
 * Draws and edits a sway wireframe made of SwaySplitLine entries, each with up to three control
 * points a, b and c in a normalised space of -1 to 1. toViewPoint maps those points into the view,
 * inset by margins. onDraw skips drawing when the current layer has sway key frames. One-finger
 * gestures either drag the control point nearest the touch or, with no point grabbed or points
 * locked, translate the whole shape. Two-finger gestures scale, rotate and pan it about the
 * average of the warp's points. Each whole-shape change is expressed as a list of PointOperation
 * steps. These steps go both into the bottom tool view's initWarpInfo, shared by the X, Y and Z
 * sway entries, and into splitLines. The key frames or the apply state are then refreshed.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Sway.SwayBottomToolView;
import com.torderix.demo.EditImage.Sway.SwaySplitLine;
import com.torderix.demo.EditImage.Sway.SwayView;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;

public class SwayView_XYZ extends View {

    /**
     * 所属的Activity
     */
    public EditImageActivity activity = null;

    /**
     * 线框列表
     */
    public ArrayList<SwaySplitLine> splitLines = new ArrayList<>();

    /**
     * 拖动事件相关的变量
     */
    public int activeLineIndex = -1;
    /**
     * activePointIndex selects a (0), b (1) or c (2) of the line at activeLineIndex. Both are -1
     * while no control point is grabbed.
     */
    public int activePointIndex = -1;
    /**
     * Touch positions from the previous event, in view pixels. Moves are computed as deltas
     * against these, and null means no baseline exists yet.
     */
    public PointF prevPoint1 = null;
    public PointF prevPoint2 = null;
    /**
     * Finger distance and angle in degrees from the previous two-finger event. A distance of -1
     * marks it as unset until the first two-finger event seeds it.
     */
    public float prevDistance = -1;
    public float prevAngle = 0;
    public PointF touchPoint1 = null;
    public PointF touchPoint2 = null;
    public float currentDistance = -1;
    public float currentAngle = 0;

    /**
     * 控制点半径和边距
     */
    public float pointRadius = 0;
    /**
     * These are static, so every constructor overwrites them for all instances.
     */
    public static float horizontalMargin;
    public static float verticalMargin;

    public SwayView_XYZ(EditImageActivity _activity) {
        super(_activity);

        // 第一步：记录用到的变量
        activity = _activity;

        // 第二步：计算边界
        horizontalMargin = ConstraintTool.dpToPx(30, this.activity);
        verticalMargin = ConstraintTool.dpToPx(10, this.activity);
        pointRadius = ConstraintTool.dpToPx(6, this.activity);
    }

    /**
     * Returns the live list, not a copy, so edits made by the caller show on the next draw.
     */
    public ArrayList<SwaySplitLine> getSplitLineList() {
        return splitLines;
    }

    /**
     * Replaces the list and schedules a redraw so the new wireframe appears.
     */
    public void setSplitLineList(ArrayList<SwaySplitLine> _splitLines) {
        splitLines = _splitLines;
        this.invalidate();
    }

    /**
     * 将控制点在标准化坐标中的位置信息转换为View视图中的位置信息
     */
    public PointF toViewPoint(PointF point) {
        // 可以绘制线框的区域
        float canvasW = this.getWidth() - SwayView.mLeftRightMargins * 2;
        // The drawable area is the view minus the left/right and top/bottom margins; the margins
        // read here are SwayView's statics.
        float canvasH = this.getHeight() - SwayView.mBottomTopMargins * 2;

        // 标准化坐标系
        float minX = -1;
        float maxY = 1;

        // Normalised x from -1 to 1 spans canvasW. For example, with width 1000 and margin 90,
        // canvasW is 820 and x = 0 maps to (0 + 1) / 2 × 820 + 90 = 500.
        float viewX = point.x;
        float viewY = point.y;

        // 坐标变换
        float canvasViewX = (viewX - minX) / 2 * canvasW + SwayView.mLeftRightMargins;
        // y is flipped because normalised y grows upward while screen y grows downward. y = 1
        // lands on the top margin and y = -1 on verticalMargin + canvasH.
        float canvasViewY = SwayView.mBottomTopMargins - (viewY - maxY) / 2 * canvasH;

        return new PointF(canvasViewX, canvasViewY);
    }

    /**
     * 绘制
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取图层信息
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // With no current layer there is nothing to draw.
        if (layerInfo == null) {
            return;
        }
        // The wireframe is only drawn while the layer's XYZ sway has no key frames.
        if (layerInfo.swayKeyFrameInfoXYZ.hasKeyFrames()) {
            return;
        }

        // 默认画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The 1 dp stroke is also the ring thickness of every control point drawn below.
        float strokeWidth = ConstraintTool.dpToPx(1, this.getContext());
        paint.setStrokeWidth(strokeWidth);

        // 绘制线框和参考线
        for (int i = 0; i < splitLines.size(); i++) {
            SwaySplitLine splitLine = splitLines.get(i);
            // A line with any missing corner gets no triangle. Its remaining points are still
            // considered by the loops below.
            if (splitLine.point1 == null || splitLine.centerPoint == null || splitLine.point2 == null) {
                continue;
            }

            // The path is not closed: it runs a to b to c, so only two sides of each triangle are
            // stroked.
            Path trianglePath = new Path();

            PointF point1 = toViewPoint(splitLine.point1);
            trianglePath.moveTo(point1.x, point1.y);

            PointF point2 = toViewPoint(splitLine.centerPoint);
            trianglePath.lineTo(point2.x, point2.y);

            PointF point3 = toViewPoint(splitLine.point2);
            trianglePath.lineTo(point3.x, point3.y);

            canvas.drawPath(trianglePath, paint);
        }

        // A polyline through every line's a point in list order, giving one continuous edge of the
        // wireframe.
        Path path = new Path();
        for (int i = 0; i < splitLines.size(); ++i) {
            SwaySplitLine line = splitLines.get(i);
            if (line.point1 == null) {
                continue;
            }

            PointF point = toViewPoint(line.point1);
            float x = point.x;
            float y = point.y;

            if (path.isEmpty()) {
                path.moveTo(x, y);
            }
            else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);

        // The same polyline built through the c points forms the opposite edge.
        path = new Path();
        for (int i = 0; i < splitLines.size(); ++i) {
            SwaySplitLine line = splitLines.get(i);
            if (line.point2 == null) {
                continue;
            }

            PointF point = toViewPoint(line.point2);
            float x = point.x;
            float y = point.y;

            if (path.isEmpty()) {
                path.moveTo(x, y);
            }
            else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);

        for (int i = 0; i < splitLines.size(); ++i) {
            SwaySplitLine line = splitLines.get(i);

            // For example, with pointRadius 18 px, rectWidth is 13.5 and the square drawn for the
            // first b spans 13.5 × 1.1 = 14.85 px each side of its centre.
            float rectWidth = pointRadius * 3 / 4;

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (line.point1 != null) {
                PointF point = toViewPoint(line.point1);

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(point.x, point.y, pointRadius, paint);

                // 内圆
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.DKGRAY);
                // The inner fill is shrunk by the stroke width, so the white circle drawn first
                // shows as a ring around it.
                canvas.drawCircle(point.x, point.y, pointRadius - paint.getStrokeWidth(), paint);
            }

            if (line.centerPoint != null) {
                PointF point = toViewPoint(line.centerPoint);

                // The first line's b point is drawn as a yellow square with a white border,
                // setting it apart from all other points.
                if (i == 0) {
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(new RectF(point.x - rectWidth * 1.1f, point.y - rectWidth * 1.1f,
                            point.x + rectWidth * 1.1f, point.y + rectWidth * 1.1f), paint);

                    paint.setColor(ColorMagager.Yellow);
                    canvas.drawRect(new RectF(point.x - rectWidth * 1.1f + paint.getStrokeWidth(), point.y - rectWidth * 1.1f + paint.getStrokeWidth(),
                            point.x + rectWidth * 1.1f - paint.getStrokeWidth(), point.y + rectWidth * 1.1f - paint.getStrokeWidth()), paint);
                } else {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(point.x, point.y, pointRadius, paint);

                    // 内圆
                    paint.setStrokeWidth(strokeWidth);
                    // Every other b is a yellow-filled circle, except the last line's, which is
                    // dark grey like the a and c points.
                    paint.setColor(i == splitLines.size() - 1 ? Color.DKGRAY : ColorMagager.Yellow);
                    canvas.drawCircle(point.x, point.y, pointRadius - paint.getStrokeWidth(), paint);
                }
            }

            if (line.point2 != null) {
                PointF point = toViewPoint(line.point2);

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(point.x, point.y, pointRadius, paint);

                // 内圆
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(point.x, point.y, pointRadius - paint.getStrokeWidth(), paint);
            }
        }
    }

    /**
     * 拖动计算角度
     */
    public final float getTouchAngle(MotionEvent event) {
        // Needs at least two pointers. atan2 of the vector from pointer 1 to pointer 0 gives an
        // angle in degrees between -180 and 180.
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radian = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radian);
    }

    /**
     * 重置触摸状态
     */
    public void resetTouchState() {

        // Clearing both baselines makes the next two-finger event re-seed distance and angle, so
        // scale and rotation restart from 1 and 0.
        prevPoint1 = null;
        prevPoint2 = null;
        prevDistance = -1;
        prevAngle = 0;

        touchPoint1 = null;
        touchPoint2 = null;

        currentDistance = -1;
        currentAngle = 0;
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 第一步：记录拖动的起始坐标
        boolean isPlaying = activity.getPlaying();

        // Any touch pauses playback before editing.
        if (isPlaying) {
            activity.setPlaying(false);
        }

        touchPoint1 = new PointF(event.getX(0), event.getY(0));
        // Without a baseline, the current point becomes one, so a move that arrives without a
        // prior down yields a zero delta.
        if (prevPoint1 == null) {
            prevPoint1 = touchPoint1;
        }

        if (event.getPointerCount() == 1) {
            // 判断是否点击在控制点上
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prevPoint1 = touchPoint1;

                // 查找控制点
                int targetLineIndex = -1;
                int targetLinePointIndex = -1;
                // Finds the single control point nearest the touch across all lines, checking a, b
                // and c in that order.
                double targetDistance = 10000000;

                // 遍历所有线框的控制点
                for (int i = 0; i < splitLines.size(); ++i) {
                    SwaySplitLine splitLine = splitLines.get(i);

                    if (splitLine.point1 != null) {
                        PointF pointA = toViewPoint(splitLine.point1);
                        float deltaX = touchPoint1.x - pointA.x;
                        float deltaY = touchPoint1.y - pointA.y;
                        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        // The first point found is always taken. Later points replace it only when
                        // strictly closer, so on a tie the earlier line or earlier corner wins.
                        if (targetLineIndex < 0 || distance < targetDistance) {
                            targetLineIndex = i;
                            targetLinePointIndex = 0;
                            targetDistance = distance;
                        }
                    }

                    if (splitLine.centerPoint != null) {
                        PointF pointB = toViewPoint(splitLine.centerPoint);
                        float deltaX = touchPoint1.x - pointB.x;
                        float deltaY = touchPoint1.y - pointB.y;
                        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        if (targetLineIndex < 0 || distance < targetDistance) {
                            targetLineIndex = i;
                            targetLinePointIndex = 1;
                            targetDistance = distance;
                        }
                    }

                    if (splitLine.point2 != null) {
                        PointF pointC = toViewPoint(splitLine.point2);
                        float deltaX = touchPoint1.x - pointC.x;
                        float deltaY = touchPoint1.y - pointC.y;
                        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        if (targetLineIndex < 0 || distance < targetDistance) {
                            targetLineIndex = i;
                            targetLinePointIndex = 2;
                            targetDistance = distance;
                        }
                    }
                }

                // 最近的点超出点击范围时不选中
                float clickIndex = ConstraintTool.dpToPx(30, this.getContext());

                // A touch farther than 30 dp from every point grabs nothing, so a later move pans
                // the whole shape instead.
                if (targetDistance > clickIndex) {
                    targetLineIndex = -1;
                    targetLinePointIndex = -1;
                }

                activeLineIndex = targetLineIndex;
                activePointIndex = targetLinePointIndex;

                this.invalidate();
            }

            // 滑动，改变当前拖动的范围
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 记录移动的相对距离，x轴坐标相反
                PointF deltaPoint = new PointF(touchPoint1.x - prevPoint1.x, touchPoint1.y - prevPoint1.y);

                // 屏幕坐标系中点的位移相对距离
                float viewWidth = this.getWidth();
                float viewHeight = this.getHeight();
                float canvasW = viewWidth - SwayView.mLeftRightMargins * 2;
                float canvasH = viewHeight - SwayView.mBottomTopMargins * 2;
                // The shift is scaled by the margined canvas, matching toViewPoint, so fx = 2 × dx /
                // canvasW. For example, a 41 px drag on an 820 px canvas gives fx = 0.1. fy is
                // negated to match the upward normalised y.
                float fx = deltaPoint.x / canvasW * 2;
                float fy = -deltaPoint.y / canvasH * 2;

                // A grabbed point moves on its own unless the layer's point lock is on. With a
                // lock or no grab, the drag translates everything.
                if (activeLineIndex >= 0 && !WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ.hasKeyFrames()) {
                    // 获取当前线框
                    SwaySplitLine splitLine = splitLines.get(activeLineIndex);

                    // 获取和更新点
                    PointF targetPoint = null;
                    if (activePointIndex == 0) {
                        targetPoint = splitLine.point1;
                    } else if (activePointIndex == 1) {
                        targetPoint = splitLine.centerPoint;
                    } else if (activePointIndex == 2) {
                        targetPoint = splitLine.point2;
                    }

                    // This moves the point object in place in normalised units. Only the wireframe
                    // data changes here; initWarpInfo is not touched.
                    targetPoint.x += fx;
                    targetPoint.y += fy;
                } else {
                    // 生成变换步骤
                    PointOperation op = new PointOperation();
                    // Type 0 is the translation step, read through dx and dy.
                    op.mOperationType = 0;
                    op.mGLTx = fx;
                    op.mGLTy = fy;

                    ArrayList<PointOperation> opList = new ArrayList<>();
                    opList.add(op);

                    // 应用到起始点
                    SwayBottomToolView_XYZ bottomView = activity.swayViewsManagerXYZ.bottomToolView;
                    WarpInfo initWarpInfo = bottomView.initWarpInfo;
                    // With no warp yet, translation starts from the bottom tool view's identity
                    // warp.
                    if (initWarpInfo == null) {
                        initWarpInfo = bottomView.getIdentityWarInfo();
                    }

                    WindowInfo.shareWindowInfo().getWindowAspect();
                    // The result is stored back on the bottom tool view, so each move builds on
                    // the previous one.
                    initWarpInfo = SwayBottomToolView.warpInfoPointMultiplyOperationList(initWarpInfo, opList, WindowInfo.shareWindowInfo().getWindowAspect());
                    activity.swayViewsManagerXYZ.bottomToolView.initWarpInfo = initWarpInfo;

                    SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                    // All three axis entries receive the same WarpInfo object, so they always
                    // share one start shape.
                    swayInfo.swayX.mInitWarpInfo = initWarpInfo;
                    swayInfo.swayY.mInitWarpInfo = initWarpInfo;
                    swayInfo.swayZ.mInitWarpInfo = initWarpInfo;

                    // 应用到预览线框
                    splitLines = SwayView.splitLineListMultiplyOperationList(splitLines, opList);

                    // 设置按钮的状态
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    // With key frames present they are rebuilt from the new warp and reloaded into
                    // the tool view. Otherwise only the apply state is refreshed.
                    if (layerInfo != null && layerInfo.swayKeyFrameInfoXYZ.hasKeyFrames()) {
                        WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ.clearAll(); activity.swayViewsManagerXYZ.bottomToolView.buildSwayKeyFrames();
                        activity.swayViewsManagerXYZ.bottomToolView.bindKeyFrameInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ);
                    } else {
                        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
                    }
                }

                // 刷新视图
                this.invalidate();

                // 刷新记录的点数据，输入触屏坐标，返回标准化坐标
                prevPoint1 = touchPoint1;
            }

            // 松开
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Releasing the finger drops the baseline and the grab, so the next touch starts a
                // new selection.
                prevPoint1 = null;

                touchPoint1 = null;

                activeLineIndex = -1;
                activePointIndex = -1;
            }
        }

        // 放大、缩小、旋转
        else if (event.getPointerCount() == 2) {
            // 记录当前触摸的坐标
            touchPoint1 = new PointF(event.getX(0), event.getY(0));
            // Both positions are recaptured, since two-finger moves work from both pointers.
            touchPoint2 = new PointF(event.getX(1), event.getY(1));

            // 初始化prev点数据
            if (prevPoint1 == null || prevPoint2 == null) {
                // Seeding the baseline from the current event makes the first move give scale 1,
                // angle 0 and no shift.
                prevPoint1 = touchPoint1;
                prevPoint2 = touchPoint2;

                // 记录之前的点数据
                float deltaX = touchPoint1.x - touchPoint2.x;
                float deltaY = touchPoint1.y - touchPoint2.y;
                prevDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                prevAngle = getTouchAngle(event);
            }

            // ACTION_UP is compared against getAction() unmasked; when it matches, the preview
            // border is shown and the gesture state is cleared.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.mTordeRixView.setShowBorder(true, -1);

                this.invalidate();

                resetTouchState();
            }

            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                PointF prevMidPoint = new PointF((prevPoint1.x + prevPoint2.x) / 2,
                        (prevPoint1.y + prevPoint2.y) / 2);
                PointF currentMidPoint = new PointF((touchPoint1.x + touchPoint2.x) / 2,
                        (touchPoint1.y + touchPoint2.y) / 2);

                // 记录移动的相对距离，x轴坐标相反
                PointF midPointDistance = new PointF(currentMidPoint.x - prevMidPoint.x,
                        currentMidPoint.y - prevMidPoint.y);

                // 绘制区域中点的位移相对距离
                float viewWidth = this.getWidth();
                float viewHeight = this.getHeight();
                float canvasW = viewWidth - SwayView.mLeftRightMargins * 2;
                float canvasH = viewHeight - SwayView.mBottomTopMargins * 2;
                // Unlike the one-finger drag, the midpoint shift is scaled by the margined canvas,
                // matching toViewPoint. For example, a 41 px shift on an 820 px canvas gives 0.1.
                float fx = midPointDistance.x / canvasW * 2;
                float fy = -midPointDistance.y / canvasH * 2;

                // 更新当前触屏坐标系
                float deltaX = touchPoint1.x - touchPoint2.x;
                float deltaY = touchPoint1.y - touchPoint2.y;
                currentDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                // This is the ratio to the previous event, not to the gesture start. For example,
                // a distance of 200 growing to 250 gives 1.25 for this step only.
                float scaleFactor = currentDistance / prevDistance;
                currentAngle = getTouchAngle(event);
                // Degrees turned since the previous event, from the two getTouchAngle readings.
                float angle = currentAngle - prevAngle;

                // 生成变换步骤
                ArrayList<PointOperation> opList = new ArrayList<>();

                // 图层在View中的中心点
                PointF canvasCenter = new PointF(0, 0);

                // 计算中心点
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // The pivot is the mean x and y of swayX's warp points converted to 3D with the
                // window factor. Without a layer or warp it stays at (0, 0).
                if (layerInfo != null) {
                    WarpInfo initWarpInfo = layerInfo.swayKeyFrameInfoXYZ.swayX.mInitWarpInfo;
                    if (initWarpInfo != null) {
                        float factor = WindowInfo.shareWindowInfo().getWindowAspect();
                        int aveN = 0;

                        for (int i = 0; i < initWarpInfo.mWarpPointArrayList.size(); ++i) {
                            CCPoint3D point3D = WarpInfo.pointMultiplyOperationList(initWarpInfo.mWarpPointArrayList.get(i), initWarpInfo.mPointOperationList_List.get(i), factor);
                            canvasCenter.x += point3D.x;
                            canvasCenter.y += point3D.y;
                            aveN += 1;
                        }
                        canvasCenter.x /= aveN;
                        canvasCenter.y /= aveN;
                    }
                }

                // 应用放大/缩小
                PointOperation scalingOp = new PointOperation();
                // The steps are added as scale, then rotate, then translate. Scale and rotate
                // share the pivot, so the shape grows and turns about its own centre before the
                // midpoint shift moves it.
                scalingOp.mOperationType = 1;
                scalingOp.mS = scaleFactor;
                scalingOp.mCenterPoint = canvasCenter;
                opList.add(scalingOp);

                // 应用旋转
                PointOperation rotateOp = new PointOperation();
                rotateOp.mOperationType = 2;
                rotateOp.mRotation = angle;
                rotateOp.mCenterPoint = canvasCenter;
                opList.add(rotateOp);

                // 应用平移
                PointOperation transOp = new PointOperation();
                transOp.mOperationType = 0;
                transOp.mGLTx = fx;
                transOp.mGLTy = fy;
                opList.add(transOp);

                // 应用到起始点
                SwayBottomToolView_XYZ bottomView = activity.swayViewsManagerXYZ.bottomToolView;
                WarpInfo initWarpInfo = bottomView.initWarpInfo;
                if (initWarpInfo == null) {
                    initWarpInfo = bottomView.getIdentityWarInfo();
                }
                WindowInfo.shareWindowInfo().getWindowAspect();
                initWarpInfo = SwayBottomToolView.warpInfoPointMultiplyOperationList(initWarpInfo, opList, WindowInfo.shareWindowInfo().getWindowAspect());
                activity.swayViewsManagerXYZ.bottomToolView.initWarpInfo = initWarpInfo;

                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                swayInfo.swayX.mInitWarpInfo = initWarpInfo;
                swayInfo.swayY.mInitWarpInfo = initWarpInfo;
                swayInfo.swayZ.mInitWarpInfo = initWarpInfo;

                // 应用到预览线框
                splitLines = SwayView.splitLineListMultiplyOperationList(splitLines, opList);

                // 设置按钮的状态
                layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                if (layerInfo != null && layerInfo.swayKeyFrameInfoXYZ.hasKeyFrames()) {
                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ.clearAll(); activity.swayViewsManagerXYZ.bottomToolView.buildSwayKeyFrames();
                    activity.swayViewsManagerXYZ.bottomToolView.bindKeyFrameInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ);
                } else {
                    activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
                }

                // 刷新这次操作记录的点数据
                prevPoint1 = touchPoint1;
                prevPoint2 = touchPoint2;

                // The baseline advances every move, so each event applies only the change since
                // the previous one.
                prevDistance = currentDistance;
                prevAngle = currentAngle;
            }

            else {
                // Any other two-pointer action resets the baseline; getAction() packs the pointer
                // index into pointer down and up events. The next move then starts fresh.
                resetTouchState();
            }
        }

        // Returning true for every event keeps this view receiving the rest of each gesture.
        return true;
    }
}
