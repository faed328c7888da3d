/*
 * Lets the user place and resize a tracking rectangle over a frame, and later move, scale and
 * rotate the current layer by touch. onTouchEvent branches on the state reported by
 * editImageActivity.trackerPanel.bottomToolView. Before analysis, a one-finger drag moves
 * trackerRect or resizes it from the corner chosen by selectHandle, and a two-finger pinch scales
 * and shifts it. Once the foreground is added, the same gestures edit a copy of the current
 * layer's tracker coordInfo and push it to the bottom tool view and preview. onDraw paints the
 * background bitmap and corner brackets only before and during analysis, and the prev/current
 * point, span and angle fields carry gesture state between events until a lift or resetGesture
 * clears them.
 */
package com.torderix.demo.EditImage.Tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;

public class TrackerView extends View{
    /**
     * Dereferenced without a null check in both onTouchEvent and onDraw, so it must be assigned
     * before the view receives a touch or is drawn.
     */
    public EditImageActivity editImageActivity = null;
    /**
     * left and top are the top-left corner in view pixels, while right and bottom are used as
     * width and height: the right edge is left + right and the bottom edge is top + bottom.
     * translateX, translateY, scaleX, scaleY and rotation are read only when drawing in the
     * Analyzing state.
     */
    public FPTrackerRect trackerRect = null;
    /**
     * Stays false until the first touch; while false, onDraw rebuilds trackerRect as a centred
     * square on every draw before analysis.
     */
    public boolean touched = false;
    public Bitmap backgroundBitmap = null;
    /**
     * Corner index picked by selectHandle: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left,
     * and -1 when no corner is near, which makes a drag move the whole rectangle.
     */
    public int dragHandle = -1;
    public PointF prevPoint = null;
    public PointF prevSecondPoint = null;
    /**
     * Finger distance at the previous two-finger event, not at gesture start, since each move
     * overwrites it; -1 means no pinch is in progress.
     */
    public float initialSpan = -1;
    public PointF currentPoint = null;
    public PointF currentSecondPoint = null;
    public float currentSpan = -1;
    /**
     * Angle in degrees from getRotationAngle at the previous two-finger event, so rotation is
     * applied as a per-event difference.
     */
    public float initialAngle = 0;
    public float currentAngle = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Set before any state check, so even a touch in a state that edits nothing stops onDraw
        // from recreating the default square.
        touched = true;

        // Any touch pauses playback, so edits apply to a still frame.
        if(editImageActivity.getPlaying()){
            editImageActivity.setPlaying(false);
        }

        // Pointer index 0 is the first finger still down; both gesture branches read it.
        this.currentPoint = new PointF(ev.getX(0), ev.getY(0));
        // After ACTION_UP or resetGesture prevPoint is null, so the first event then sees itself
        // as the previous point and yields a zero delta instead of a jump.
        if(this.prevPoint == null){
            this.prevPoint = currentPoint;
        }

        // 現在のTrackerの状態を取得
        TrackerBottomToolView.TrackerState trackerState = editImageActivity.trackerViewsManager.bottomToolView.getTrackerState();
        // In this state the touch edits trackerRect directly in view pixels; the later branch
        // edits the current layer instead.
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed) {
            // タッチ開始
            if (ev.getPointerCount() == 1) { // 1本指タッチ
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.prevPoint = currentPoint;
                        // Chooses whether the following moves resize from a corner or move the
                        // whole rectangle; the choice holds until ACTION_UP.
                        selectHandle(prevPoint);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Delta since the previous event, not since ACTION_DOWN, because prevPoint
                        // is advanced after each move.
                        float dx = currentPoint.x - prevPoint.x; // 前回のタッチからの移動量
                        float dy = currentPoint.y - prevPoint.y;
                        // Minimum width and height a corner drag may leave. If dpToPx gives 18 px,
                        // the rectangle can shrink to 18 px on a side but not past that.
                        float margin = ConstraintTool.dpToPx(6, this.getContext());

                        // Handles 0 to 2 are resized here; handle 3 passes this branch without a
                        // match and is resized in the block after the else, and -1 moves the whole
                        // rectangle.
                        if(this.dragHandle >= 0){ // ハンドルを選択している場合

                            // Moving the top-left corner shifts left/top and shrinks width/height
                            // by the same amount so the opposite corner stays fixed. With left
                            // 100, width 50 and margin 18, dx is capped at 32, giving left 132 and
                            // width 18 with the right edge still at 150; dx is also capped so left
                            // never goes below 0.
                            if(this.dragHandle == 0){ // 左上
                                // 移動量を制限
                                if(trackerRect.left + dx < 0){ // 矩形の左端
                                    dx = -trackerRect.left;
                                }
                                if(trackerRect.left + dx > trackerRect.left + trackerRect.right - margin){ // 右端を超えないように
                                    dx = trackerRect.left + trackerRect.right - margin - trackerRect.left;
                                }
                                if(trackerRect.top + dy < 0){ // 矩形の上端
                                    dy = -trackerRect.top;
                                }
                                if(trackerRect.top + dy > trackerRect.top + trackerRect.bottom - margin){ // 下端を超えないように
                                    dy = trackerRect.top + trackerRect.bottom - margin - trackerRect.top;
                                }
                                trackerRect.left += dx;
                                trackerRect.top += dy;
                                trackerRect.right -= dx;
                                trackerRect.bottom -= dy;
                            }
                            // Top-right corner: dx changes only the width, clamped so the width
                            // stays at least margin and the right edge left + right stays within
                            // getWidth(); dy is clamped like handle 0 and moves top while height
                            // shrinks.
                            if(this.dragHandle == 1){ // 右上
                                // 移動量を制限
                                if(trackerRect.left + trackerRect.right + dx < trackerRect.left + margin){ // 左端を超えないように
                                    dx = margin - trackerRect.right;
                                }
                                if(trackerRect.left + trackerRect.right + dx > getWidth()){ // 右端を超えないように
                                    dx = getWidth() - (trackerRect.left + trackerRect.right);
                                }
                                if(trackerRect.top + dy < 0){ // 矩形の上端
                                    dy = -trackerRect.top;
                                }
                                if(trackerRect.top + dy > trackerRect.top + trackerRect.bottom - margin){ // 下端を超えないように
                                    dy = trackerRect.top + trackerRect.bottom - margin - trackerRect.top;
                                }
                                trackerRect.top += dy;
                                trackerRect.right += dx;
                                trackerRect.bottom -= dy;
                            }
                            // Bottom-right corner: only width and height change, each clamped
                            // between margin and the distance to the view's right or bottom edge,
                            // so left and top never move.
                            if(this.dragHandle == 2){ // 右下
                                // 移動量を制限
                                if(trackerRect.left + trackerRect.right + dx < trackerRect.left + margin){ // 左端を超えないように
                                    dx = margin - trackerRect.right;
                                }
                                if(trackerRect.left + trackerRect.right + dx > getWidth()){ // 右端を超えないように
                                    dx = getWidth() - (trackerRect.left + trackerRect.right);
                                }
                                if(trackerRect.top + trackerRect.bottom + dy < trackerRect.top + margin){ // 上端を超えないように
                                    dy = margin - trackerRect.bottom;
                                }
                                if(trackerRect.top + trackerRect.bottom + dy > getHeight()){ // 矩形の下端
                                    dy = getHeight() - (trackerRect.top + trackerRect.bottom);
                                }
                                trackerRect.right += dx;
                                trackerRect.bottom += dy;
                            }
                        }else{
                            // 移動量を制限
                            if(trackerRect.left + dx < 0){ // 左端を超えないように
                                dx = -trackerRect.left;
                            }
                            if(trackerRect.left + trackerRect.right + dx > getWidth()){ // 矩形の右端
                                dx = getWidth() - (trackerRect.left + trackerRect.right);
                            }
                            if(trackerRect.top + dy < 0){ // 上端を超えないように
                                dy = -trackerRect.top;
                            }
                            if(trackerRect.top + trackerRect.bottom + dy > getHeight()){ // 下端を超えないように
                                dy = getHeight() - (trackerRect.top + trackerRect.bottom);
                            }
                            // Whole-rectangle move: dx and dy were clamped so all four edges stay
                            // inside the view, and width and height are left unchanged.
                            trackerRect.left += dx;
                            trackerRect.top += dy;
                        }
                        // Bottom-left corner: left moves with dx while width shrinks by the same
                        // amount, keeping the right edge fixed; height grows with dy within margin
                        // and the view's bottom edge.
                        if(dragHandle == 3){ // 左下

                            // 移動量を制限
                            if(trackerRect.left + dx < 0){
                                dx = -trackerRect.left;
                            }
                            if(trackerRect.left + dx > trackerRect.left + trackerRect.right - margin){
                                dx = trackerRect.left + trackerRect.right - margin - trackerRect.left;
                            }
                            if(trackerRect.top + trackerRect.bottom + dy < trackerRect.top + margin){
                                dy = margin - trackerRect.bottom;
                            }
                            if(trackerRect.top + trackerRect.bottom + dy > getHeight()){
                                dy = getHeight() - (trackerRect.top + trackerRect.bottom);
                            }
                            trackerRect.left += dx;
                            trackerRect.right -= dx;
                            trackerRect.bottom += dy;
                        }
                        // Advancing prevPoint makes the next ACTION_MOVE delta relative to this
                        // event.
                        prevPoint = currentPoint;
                        break;
                    case MotionEvent.ACTION_UP:
                        this.prevPoint = null;
                        this.currentPoint = null;
                        // Clears the corner choice so the next ACTION_DOWN starts fresh.
                        dragHandle = -1;
                        break;
                }
            } else if (ev.getPointerCount() > 1) { // 2本指タッチ
                // Pointer 1 is read only when at least two pointers are present, which this branch
                // guarantees.
                this.currentPoint = new PointF(ev.getX(0), ev.getY(0));
                this.currentSecondPoint = new PointF(ev.getX(1), ev.getY(1));

                // The first two-finger event, or the first one after a reset, seeds the previous
                // points and span, so its own move computes scale 1 and zero translation.
                if(prevPoint == null || prevSecondPoint == null){
                    this.prevPoint = currentPoint;
                    this.prevSecondPoint = currentSecondPoint;
                    // タッチした点同士の離れ具合を示す値
                    initialSpan = (float) Math.sqrt(
                            (currentPoint.x - currentSecondPoint.x) * (currentPoint.x - currentSecondPoint.x)
                                    + (currentPoint.y - currentSecondPoint.y) * (currentPoint.y - currentSecondPoint.y));
                }

                // Minimum size a pinch may leave, twice the corner-drag margin.
                float margin = ConstraintTool.dpToPx(12, this.getContext());

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // タッチした点同士の離れ具合を示す値
                        currentSpan = (float)Math.sqrt((currentPoint.x - currentSecondPoint.x) * (currentPoint.x - currentSecondPoint.x) + (currentPoint.y - currentSecondPoint.y) * (currentPoint.y - currentSecondPoint.y));
                        // Ratio against the previous event's span, so scales accumulate per event.
                        // A span going from 200 to 220 gives 1.1, and the next event compares
                        // against 220.
                        float scale = currentSpan / initialSpan;

                        // 縮小率を制限
                        if(trackerRect.right * scale > getWidth()){
                            // The four clamps run in order and each may replace scale, so the last
                            // one that matches wins. With width 300 in a 1080 px view, a scale of
                            // 4 becomes 3.6.
                            scale = getWidth() / trackerRect.right;
                        }
                        if(trackerRect.right * scale < margin){ // 最小ズーム
                            scale = margin / trackerRect.right;
                        }
                        if(trackerRect.bottom * scale > getHeight()){
                            scale = getHeight() / trackerRect.bottom;
                        }
                        if(trackerRect.bottom * scale < margin){
                            scale = margin / trackerRect.bottom;
                        }

                        float newWidth = trackerRect.right * scale;
                        float newHeight = trackerRect.bottom * scale;
                        // Shifts left/top by half the size change so the rectangle grows around
                        // its centre. Width 100 with scale 1.2 becomes 120 and left moves back by
                        // 10.
                        trackerRect.left -= (newWidth - trackerRect.right ) / 2;
                        trackerRect.top -= (newHeight - trackerRect.bottom ) / 2;

                        trackerRect.right = newWidth;
                        trackerRect.bottom = newHeight;

                        // 指2点の中点
                        PointF prevPointAve = new PointF((prevPoint.x + prevSecondPoint.x) / 2, (prevPoint.y + prevSecondPoint.y) / 2);
                        PointF currentPointAve = new PointF((currentPoint.x + currentSecondPoint.x) / 2, (currentPoint.y + currentSecondPoint.y) / 2);
                        // The midpoint of the two fingers gives the pan, so the rectangle can be
                        // scaled and dragged in the same event.
                        float dx = currentPointAve.x - prevPointAve.x; // 前回のタッチからの移動量
                        float dy = currentPointAve.y - prevPointAve.y;

                        // Clamped against the already-scaled size, so the moved rectangle stays
                        // inside the view.
                        if(trackerRect.left + dx < 0){ // 矩形の左端
                            dx = -trackerRect.left;
                        }
                        if(trackerRect.left + trackerRect.right + dx > getWidth()){
                            dx = getWidth() - (trackerRect.left + trackerRect.right);
                        }
                        if(trackerRect.top + dy < 0){ // 矩形の上端
                            dy = -trackerRect.top;
                        }
                        if(trackerRect.top + trackerRect.bottom + dy > getHeight()){
                            dy = getHeight() - (trackerRect.top + trackerRect.bottom);
                        }
                        trackerRect.left += dx;
                        trackerRect.top += dy;

                        prevPoint = currentPoint;
                        prevSecondPoint = currentSecondPoint;
                        // Carrying the span forward keeps the next scale relative to this event
                        // rather than to the gesture start.
                        initialSpan = currentSpan;
                        break;
                    case MotionEvent.ACTION_UP:
                        editImageActivity.mTordeRixView.setShowBorder(true, -1);

                        prevPoint = null;
                        prevSecondPoint = null;
                        initialSpan = -1;
                        initialAngle = 0;
                        currentPoint = null;
                        currentSecondPoint = null;
                        currentSpan = -1;
                        currentAngle = 0;
                        break;
                    // Pointer down and up events, whose getAction() value also carries a pointer
                    // index, end up here. Clearing all gesture fields makes the next event re-seed
                    // points and span instead of computing a delta against a finger that changed.
                    default:
                        resetGesture();
                        break;
                }
            }
            // Redraws once per event in this state after any change to trackerRect.
            this.invalidate(); // 画面更新
        }else if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Add_foreground_complete) {
            // タッチ開始
            if (ev.getPointerCount() == 1) { // 1本指タッチ
                // View size converts pixel deltas into the GL-style offsets below.
                float width = (float)this.getWidth();
                float height = (float)this.getHeight();

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.prevPoint = currentPoint;
                        // dragHandle is still set here, but the moves in this state do not read
                        // it.
                        selectHandle(prevPoint);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        float dx = currentPoint.x - prevPoint.x; // 前回のタッチからの移動量
                        float dy = currentPoint.y - prevPoint.y;

                        // Edits go to whichever layer WindowInfo reports as current at each move.
                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

                        // Works on a copy and writes a fresh copy back, so the stored coordInfo is
                        // never the object being modified in place.
                        LayerCoordInfo layerCoordInfo = layerInfo.trackerKeyFrameInfo.coordInfo.copy();
                        layerCoordInfo.mTx += dx;
                        layerCoordInfo.mTy += dy;
                        // The pixel delta is mapped onto a span where the full view width or
                        // height equals 2, with y flipped because screen y grows downward. With
                        // width 1080 and dx 54, glTx rises by 0.1; a downward dy of 96 in a 1920
                        // px view lowers glTy by 0.1.
                        layerCoordInfo.mGLTx += dx / width * 2;
                        layerCoordInfo.mGLTy -= dy / height * 2;

                        Log.v("FP","tx = "+layerCoordInfo.mTx+", ty = "+layerCoordInfo.mTy+", glTx = "+layerCoordInfo.mGLTx+", glTy = "+layerCoordInfo.mGLTy);

                        layerInfo.trackerKeyFrameInfo.coordInfo = layerCoordInfo.copy();
                        // Hands the updated key-frame info to the bottom tool view on every move.
                        editImageActivity.trackerViewsManager.bottomToolView.setTrackerKeyFrameInfo(layerInfo.trackerKeyFrameInfo);

                        // With key frames present, the preview is driven by the coordinates
                        // keyFrameAt returns for the current timestamp of the first video
                        // thumbnail, not directly by the coordInfo just edited.
                        if(layerInfo.trackerKeyFrameInfo.hasKeyFrames()) {
                            long pts = this.editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                            LayerCoordInfo calLayerCoordInfo = (layerInfo.trackerKeyFrameInfo.updateKeyFrameAt(pts).getLayerCoordInfo());
                            editImageActivity.mTordeRixView.setMatrix4(calLayerCoordInfo.getLeftTopPoint(), calLayerCoordInfo.getLeftBottomPoint(),
                                    calLayerCoordInfo.getRightTopPoint(), calLayerCoordInfo.getRightBottomPoint(),
                                    calLayerCoordInfo.mSx, calLayerCoordInfo.mSy, calLayerCoordInfo.mTx, calLayerCoordInfo.mTy,
                                    calLayerCoordInfo.mGLTx, calLayerCoordInfo.mGLTy, calLayerCoordInfo.mRotation);
                        }
                        // Advancing prevPoint makes each move relative to the previous event.
                        prevPoint = currentPoint;
                        break;
                    case MotionEvent.ACTION_UP:
                        this.prevPoint = null;
                        this.currentPoint = null;
                        dragHandle = -1;
                        break;
                }
            } else if (ev.getPointerCount() > 1) { // 2本指タッチ
                this.currentPoint = new PointF(ev.getX(0), ev.getY(0));
                this.currentSecondPoint = new PointF(ev.getX(1), ev.getY(1));

                if(prevPoint == null || prevSecondPoint == null){
                    this.prevPoint = currentPoint;
                    this.prevSecondPoint = currentSecondPoint;
                    // タッチした点同士の離れ具合を示す値
                    initialSpan = (float) Math.sqrt(
                            (currentPoint.x - currentSecondPoint.x) * (currentPoint.x - currentSecondPoint.x)
                                    + (currentPoint.y - currentSecondPoint.y) * (currentPoint.y - currentSecondPoint.y));
                    // The angle is seeded together with the span, so the first move rotates by 0.
                    initialAngle = getRotationAngle(ev);
                }

                float width = (float)this.getWidth();
                float height = (float)this.getHeight();

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // タッチした点同士の離れ具合を示す値
                        currentSpan = (float)Math.sqrt((currentPoint.x - currentSecondPoint.x) * (currentPoint.x - currentSecondPoint.x) + (currentPoint.y - currentSecondPoint.y) * (currentPoint.y - currentSecondPoint.y));
                        // Per-event ratio as in the earlier pinch branch, but unclamped here: it
                        // multiplies the layer's scaleX and scaleY directly.
                        float scale = currentSpan / initialSpan;

                        // 指の中点の移動 -> 平行移動
                        PointF prevPointAve = new PointF((prevPoint.x + prevSecondPoint.x) / 2, (prevPoint.y + prevSecondPoint.y) / 2);
                        PointF currentPointAve = new PointF((currentPoint.x + currentSecondPoint.x) / 2, (currentPoint.y + currentSecondPoint.y) / 2);
                        float dx = currentPointAve.x - prevPointAve.x;
                        float dy = currentPointAve.y - prevPointAve.y;

                        // 指2点の角度計算 -> 回転
                        this.currentAngle = getRotationAngle(ev);
                        // A difference in degrees between consecutive events. Because
                        // getRotationAngle returns -180 to 180, turning from 179 to -179 first gives
                        // a difference of -358, which is wrapped to 2.
                        float angleDiff = this.currentAngle - this.initialAngle;
                        if(angleDiff > 180){
                            angleDiff -= 360;
                        }else if(angleDiff < -180){
                            angleDiff += 360;
                        }

                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

                        LayerCoordInfo layerCoordInfo = layerInfo.trackerKeyFrameInfo.coordInfo.copy();
                        layerCoordInfo.mTx += dx;
                        layerCoordInfo.mTy += dy;
                        layerCoordInfo.mGLTx += dx / width * 2;
                        layerCoordInfo.mGLTy -= dy / height * 2;
                        // Scale, translation and rotation are applied together, so one two-finger
                        // move can pan, zoom and rotate the layer.
                        layerCoordInfo.mSx *= scale;
                        layerCoordInfo.mSy *= scale;
                        layerCoordInfo.mRotation += angleDiff;

                        layerInfo.trackerKeyFrameInfo.coordInfo = layerCoordInfo.copy();
                        editImageActivity.trackerViewsManager.bottomToolView.setTrackerKeyFrameInfo(layerInfo.trackerKeyFrameInfo);

                        if(layerInfo.trackerKeyFrameInfo.hasKeyFrames()) {
                            long pts = this.editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                            LayerCoordInfo calLayerCoordInfo = (layerInfo.trackerKeyFrameInfo.updateKeyFrameAt(pts).getLayerCoordInfo());
                            editImageActivity.mTordeRixView.setMatrix4(calLayerCoordInfo.getLeftTopPoint(), calLayerCoordInfo.getLeftBottomPoint(),
                                    calLayerCoordInfo.getRightTopPoint(), calLayerCoordInfo.getRightBottomPoint(),
                                    calLayerCoordInfo.mSx, calLayerCoordInfo.mSy, calLayerCoordInfo.mTx, calLayerCoordInfo.mTy,
                                    calLayerCoordInfo.mGLTx, calLayerCoordInfo.mGLTy, calLayerCoordInfo.mRotation);
                        }

                        prevPoint = currentPoint;
                        prevSecondPoint = currentSecondPoint;
                        initialSpan = currentSpan;
                        initialAngle = currentAngle;
                        // Returns right after a move; the result matches the shared return at the
                        // end of the method.
                        return true;
                    case MotionEvent.ACTION_UP:
                        editImageActivity.mTordeRixView.setShowBorder(true, -1);

                        prevPoint = null;
                        prevSecondPoint = null;
                        initialSpan = -1;
                        initialAngle = 0;
                        currentPoint = null;
                        currentSecondPoint = null;
                        currentSpan = -1;
                        currentAngle = 0;
                        break;
                    // Same reset as in the pre-analysis branch for pointer down and up events.
                    default:
                        resetGesture();
                        break;
                }
            }
        }

        // Returning true keeps this view receiving the rest of the gesture, including for states
        // that edit nothing.
        return true; // イベントを処理したらtrueを返す
    }

    /**
     * Only the context is set here; editImageActivity must be assigned before use, and trackerRect
     * is created by the first onDraw until touched is true.
     */
    public TrackerView(Context context) {
        super(context);
    }

    /**
     * Builds the four corners from left/top and the width/height stored in right/bottom, in handle
     * order 0 to 3, and picks the one closest to the touch. Ties keep the lower index because the
     * comparison is strict.
     */
    public final void selectHandle(PointF selectedPoint){
        PointF leftUpperPoint = new PointF(trackerRect.left, trackerRect.top);
        PointF rightUpperPoint = new PointF(leftUpperPoint.x + trackerRect.right, leftUpperPoint.y);
        PointF rightBottomPoint = new PointF(rightUpperPoint.x, rightUpperPoint.y + trackerRect.bottom);
        PointF leftBottomPoint = new PointF(leftUpperPoint.x, rightBottomPoint.y);

        ArrayList<PointF> handlePoints = new ArrayList<>();
        handlePoints.add(leftUpperPoint);
        handlePoints.add(rightUpperPoint);
        handlePoints.add(rightBottomPoint);
        handlePoints.add(leftBottomPoint);

        // ハンドル選択
        int nearest = -1;
        // A starting distance larger than any on-screen distance, so the first corner always
        // becomes the candidate.
        double nearestLength = 10000000;
        for(int index = 0; index < handlePoints.size(); index++){
            PointF pp = handlePoints.get(index);
            double length = Math.sqrt((selectedPoint.x - pp.x) * (selectedPoint.x - pp.x)
                    + (selectedPoint.y - pp.y) * (selectedPoint.y - pp.y));
            if(length < nearestLength){
                nearest = index;
                nearestLength = length;
            }
        }

        // Touches farther than 30 dp from every corner select -1, which makes the drag move the
        // whole rectangle.
        if(nearestLength > ConstraintTool.dpToPx(30, getContext())){
            nearest = -1;
        }
        dragHandle = nearest;
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0; the event
     * needs at least two pointers.
     */
    public final float getRotationAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)),
                (double) (event.getX(0) - event.getX(1))));
    }

    /**
     * Returns all two-finger and point fields to their idle values; dragHandle is left unchanged.
     */
    public void resetGesture() {
        this.prevPoint = null;
        this.prevSecondPoint = null;
        this.initialSpan = -1;
        this.initialAngle = 0;
        this.currentPoint = null;
        this.currentSecondPoint = null;
        this.currentSpan = -1;
        this.currentAngle = 0;
    }

    public FPTrackerRect getTrackerRect(){
        return this.trackerRect;
    }

    /**
     * Draws the background and the tracker frame only in the Not_yet_analyzed and Analyzing
     * states; any other state leaves the view blank.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing before layout has given the view a size, since the default square is
        // derived from it.
        if(getWidth() == 0 || getHeight() == 0){
            return;
        }

        TrackerBottomToolView.TrackerState trackerState = editImageActivity.trackerViewsManager.bottomToolView.getTrackerState();
        if(trackerState != TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed && trackerState != TrackerBottomToolView.TrackerState.TrackerState_Analyzing){
            return;
        }

        // The whole bitmap is stretched to fill the view, so its aspect ratio is not kept when it
        // differs from the view's.
        if(this.backgroundBitmap != null){
            Paint imgPaint = new Paint();
            Bitmap originBmp = this.backgroundBitmap;
            int originWidth = this.backgroundBitmap.getWidth();
            int originHeight = this.backgroundBitmap.getHeight();
            Rect src = new Rect(0, 0, originWidth, originHeight);

            int scaledWidth = this.getWidth();
            int scaledHeight = this.getHeight();
            Rect dst = new Rect(0, 0, scaledWidth, scaledHeight);

            canvas.drawBitmap(originBmp, src, dst, imgPaint);
        }
        Log.v("FP", "if (getWidth() == " + getWidth() + " || getHeight() == " + getHeight() + ")");

        // タッチされるまでは画面中央に正方形の枠を配置する
        if(!touched && trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed){
            // Until the first touch, a new rectangle replaces trackerRect on every draw before
            // analysis, including one set through setTrackerRect.
            trackerRect = new FPTrackerRect();
            int width = getWidth();
            int height = getHeight();
            // A fifth of the shorter side. In a 1080×1920 view the size is 216, so left is 432 and
            // top is 852, which centres the square.
            int size = (width >= height ? height : width) / 5;
            trackerRect.left = getWidth() / 2.0f - size / 2.0f;
            trackerRect.top = getHeight() / 2.0f - size / 2.0f;
            trackerRect.right = size;
            trackerRect.bottom = size;
        }

        // One Paint is reused for all shapes; its style is switched to FILL for corner dots and
        // back to STROKE after each one.
        Paint trackerPaint = new Paint();
        trackerPaint.setAntiAlias(true);
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setColor(ColorMagager.LKGREEN);
        trackerPaint.setStrokeWidth(ConstraintTool.dpToPx(1, this.getContext()));

        // In the Analyzing state only the width/height fields and the transform fields are used;
        // left/top only place the corners in the untransformed case.
        float originX = trackerRect.left;
        float originY = trackerRect.top;
        float originWidth = trackerRect.right;
        float originHeight = trackerRect.bottom;
        float tx = trackerRect.translateX;
        float ty = trackerRect.translateY;
        float scaleX = trackerRect.scaleX;
        float scaleY = trackerRect.scaleY;
        float rotation = trackerRect.rotation;

        PointF leftUpperPointOrg = new PointF(originX, originY);
        PointF rightUpperPointOrg = new PointF(leftUpperPointOrg.x + originWidth, leftUpperPointOrg.y);
        PointF rightBottomPointOrg = new PointF(rightUpperPointOrg.x, rightUpperPointOrg.y + originHeight);
        PointF leftBottomPointOrg = new PointF(leftUpperPointOrg.x, rightBottomPointOrg.y);

        PointF leftUpperPoint = leftUpperPointOrg;
        PointF rightUpperPoint = rightUpperPointOrg;
        PointF rightBottomPoint = rightBottomPointOrg;
        PointF leftBottomPoint = leftBottomPointOrg;

        // 解析中に描画するRect座標に、rotation, scaleX, scaleY, translateX, translateYの値を反映する
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Analyzing) {
            // Corners are expressed relative to the rectangle's centre so that rotation and scale
            // pivot around it.
            PointF leftUpperPointCenter = new PointF(-originWidth / 2, -originHeight / 2);
            PointF rightUpperPointCenter = new PointF(originWidth / 2, -originHeight / 2);
            PointF rightBottomPointCenter = new PointF(originWidth / 2, originHeight / 2);
            PointF leftBottomPointCenter = new PointF(-originWidth / 2, originHeight / 2);

            // Standard 2D rotation; Math.cos and Math.sin take radians, so trackerRect.rotation is
            // read in radians here.
            PointF leftUpperPointRotation = new PointF(
                    (leftUpperPointCenter.x * (float) Math.cos(rotation) - leftUpperPointCenter.y * (float) Math.sin(rotation)),
                    (leftUpperPointCenter.y * (float) Math.cos(rotation) + leftUpperPointCenter.x * (float) Math.sin(rotation))
            );
            PointF rightUpperPointRotation = new PointF(
                    (rightUpperPointCenter.x * (float) Math.cos(rotation) - rightUpperPointCenter.y * (float) Math.sin(rotation)),
                    (rightUpperPointCenter.y * (float) Math.cos(rotation) + rightUpperPointCenter.x * (float) Math.sin(rotation))
            );
            PointF rightBottomPointRotation = new PointF(
                    (rightBottomPointCenter.x * (float) Math.cos(rotation) - rightBottomPointCenter.y * (float) Math.sin(rotation)),
                    (rightBottomPointCenter.y * (float) Math.cos(rotation) + rightBottomPointCenter.x * (float) Math.sin(rotation))
            );
            PointF leftBottomPointRotation = new PointF(
                    (leftBottomPointCenter.x * (float) Math.cos(rotation) - leftBottomPointCenter.y * (float) Math.sin(rotation)),
                    (leftBottomPointCenter.y * (float) Math.cos(rotation) + leftBottomPointCenter.x * (float) Math.sin(rotation))
            );

            // Scaling runs after rotation and per axis, so unequal scaleX and scaleY stretch along
            // screen axes rather than the rectangle's own axes.
            PointF leftUpperPointScale = new PointF(leftUpperPointRotation.x * scaleX, leftUpperPointRotation.y * scaleY);
            PointF rightUpperPointScale = new PointF(rightUpperPointRotation.x * scaleX, rightUpperPointRotation.y * scaleY);
            PointF rightBottomPointScale = new PointF(rightBottomPointRotation.x * scaleX, rightBottomPointRotation.y * scaleY);
            PointF leftBottomPointScale = new PointF(leftBottomPointRotation.x * scaleX, leftBottomPointRotation.y * scaleY);

            // translateX/Y move the centre relative to the view centre, which is added next.
            PointF leftUpperPointTranslate = new PointF(leftUpperPointScale.x + tx, leftUpperPointScale.y + ty);
            PointF rightUpperPointTranslate = new PointF(rightUpperPointScale.x + tx, rightUpperPointScale.y + ty);
            PointF rightBottomPointTranslate = new PointF(rightBottomPointScale.x + tx, rightBottomPointScale.y + ty);
            PointF leftBottomPointTranslate = new PointF(leftBottomPointScale.x + tx, leftBottomPointScale.y + ty);


            // 画面の中心に合わせる
            float deltaCenterX = getWidth() / 2.0f;
            float deltaCenterY = getHeight() / 2.0f;

            // Adding half the view size places a zero translation at the middle of the view.
            leftUpperPoint = new PointF(
                    (leftUpperPointTranslate.x + deltaCenterX),
                    (leftUpperPointTranslate.y + deltaCenterY)
            );
            rightUpperPoint = new PointF(
                    (rightUpperPointTranslate.x + deltaCenterX),
                    (rightUpperPointTranslate.y + deltaCenterY)
            );
            rightBottomPoint = new PointF(
                    (rightBottomPointTranslate.x + deltaCenterX),
                    (rightBottomPointTranslate.y + deltaCenterY)
            );
            leftBottomPoint = new PointF(
                    (leftBottomPointTranslate.x + deltaCenterX),
                    (leftBottomPointTranslate.y + deltaCenterY)
            );
        }

        // 中点を算出
        PointF upperCenterPoint = new PointF(
                (leftUpperPoint.x + rightUpperPoint.x) / 2,
                (leftUpperPoint.y + rightUpperPoint.y) / 2
        );
        PointF rightCenterPoint = new PointF(
                (rightUpperPoint.x + rightBottomPoint.x) / 2,
                (rightUpperPoint.y + rightBottomPoint.y) / 2
        );
        PointF bottomCenterPoint = new PointF(
                (rightBottomPoint.x + leftBottomPoint.x) / 2,
                (rightBottomPoint.y + leftBottomPoint.y) / 2
        );
        PointF leftCenterPoint = new PointF(
                (leftUpperPoint.x + leftBottomPoint.x) / 2,
                (leftUpperPoint.y + leftBottomPoint.y) / 2
        );

        // 枠線をペイントする コーナーから辺の中点側へ伸びる線
        float plusLen = 0.75f;
        // Each corner bracket runs from the corner 75% of the way toward the adjacent edge
        // midpoints, which is 37.5% of the side length. On a 200 px side each arm is 75 px long.
        PointF leftTargetUpperPoint = new PointF(
                leftUpperPoint.x * (1-plusLen) + leftCenterPoint.x * plusLen,
                leftUpperPoint.y * (1-plusLen) + leftCenterPoint.y * plusLen
        );
        PointF leftTargetBottomPoint = new PointF(
                leftUpperPoint.x * (1-plusLen) + upperCenterPoint.x * plusLen,
                leftUpperPoint.y * (1-plusLen) + upperCenterPoint.y * plusLen
        );
        // The path runs from one arm's end through the corner to the other arm's end, giving an L
        // shape that also follows rotated corners.
        Path path = new Path();
        path.moveTo(leftTargetUpperPoint.x, leftTargetUpperPoint.y);
        path.lineTo(leftUpperPoint.x, leftUpperPoint.y);
        path.lineTo(leftTargetBottomPoint.x, leftTargetBottomPoint.y);
        canvas.drawPath(path, trackerPaint);

        // The same radius serves the corner dots and the centre circle.
        float radius = ConstraintTool.dpToPx(6, editImageActivity);
        // 左上コーナーに丸を描画
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed) {
            // Filled dots appear only in the editable state, marking the corners selectHandle can
            // grab.
            trackerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(leftUpperPoint.x, leftUpperPoint.y, radius, trackerPaint);
        }

        // 右上
        trackerPaint.setStyle(Paint.Style.STROKE);
        // Same bracket construction for the top-right corner, using the top and right edge
        // midpoints.
        leftTargetUpperPoint = new PointF(
                rightUpperPoint.x * (1-plusLen) + upperCenterPoint.x * plusLen,
                rightUpperPoint.y * (1-plusLen) + upperCenterPoint.y * plusLen
        );
        leftTargetBottomPoint = new PointF(
                rightUpperPoint.x * (1-plusLen) + rightCenterPoint.x * plusLen,
                rightUpperPoint.y * (1-plusLen) + rightCenterPoint.y * plusLen
        );
        path = new Path();
        path.moveTo(leftTargetUpperPoint.x, leftTargetUpperPoint.y);
        path.lineTo(rightUpperPoint.x, rightUpperPoint.y);
        path.lineTo(leftTargetBottomPoint.x, leftTargetBottomPoint.y);
        canvas.drawPath(path, trackerPaint);

        // 右上コーナーに丸を描画
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed) {
            trackerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rightUpperPoint.x, rightUpperPoint.y, radius, trackerPaint);
        }
        // Restored to STROKE so the next bracket is drawn as a line even after a filled dot.
        trackerPaint.setStyle(Paint.Style.STROKE);

        // 右下
        leftTargetUpperPoint = new PointF(
                rightBottomPoint.x * (1-plusLen) + rightCenterPoint.x * plusLen,
                rightBottomPoint.y * (1-plusLen) + rightCenterPoint.y * plusLen
        );
        leftTargetBottomPoint = new PointF(
                rightBottomPoint.x * (1-plusLen) + bottomCenterPoint.x * plusLen,
                rightBottomPoint.y * (1-plusLen) + bottomCenterPoint.y * plusLen
        );
        path = new Path();
        path.moveTo(leftTargetUpperPoint.x, leftTargetUpperPoint.y);
        path.lineTo(rightBottomPoint.x, rightBottomPoint.y);
        path.lineTo(leftTargetBottomPoint.x, leftTargetBottomPoint.y);
        canvas.drawPath(path, trackerPaint);

        // 右下コーナー
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed) {
            trackerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rightBottomPoint.x, rightBottomPoint.y, radius, trackerPaint);
        }
        trackerPaint.setStyle(Paint.Style.STROKE);

        // 左下
        leftTargetUpperPoint = new PointF(
                leftBottomPoint.x * (1-plusLen) + leftCenterPoint.x * plusLen,
                leftBottomPoint.y * (1-plusLen) + leftCenterPoint.y * plusLen
        );
        leftTargetBottomPoint = new PointF(
                leftBottomPoint.x * (1-plusLen) + bottomCenterPoint.x * plusLen,
                leftBottomPoint.y * (1-plusLen) + bottomCenterPoint.y * plusLen
        );
        path = new Path();
        path.moveTo(leftTargetUpperPoint.x, leftTargetUpperPoint.y);
        path.lineTo(leftBottomPoint.x, leftBottomPoint.y);
        path.lineTo(leftTargetBottomPoint.x, leftTargetBottomPoint.y);
        canvas.drawPath(path, trackerPaint);

        // 左下コーナー
        if(trackerState == TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed) {
            trackerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(leftBottomPoint.x, leftBottomPoint.y, radius, trackerPaint);
        }
        trackerPaint.setStyle(Paint.Style.STROKE);

        // 矩形の中心に丸を描画
        PointF centerOfGravity = new PointF(
                (leftUpperPoint.x + rightBottomPoint.x) / 2,
                (leftUpperPoint.y + rightBottomPoint.y) /2
        );
        // The midpoint of the top-left to bottom-right diagonal is the rectangle's centre even
        // after rotation, and this outline circle is drawn in both states.
        canvas.drawCircle(centerOfGravity.x, centerOfGravity.y, radius, trackerPaint);

    }

    /**
     * invalidate() must run on Android's UI thread, so the redraw request is routed through
     * AllSmallTool.postOnMainThread with zero delay after the field is set.
     */
    public void setBackgroundBitmap(Bitmap imgBitmap){
        this.backgroundBitmap = imgBitmap;
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 0);
    }

    /**
     * Replaces the rectangle object and requests a redraw the same way; before the first touch and
     * before analysis, onDraw overwrites it with the default square.
     */
    public void setTrackerRect(FPTrackerRect trackerRect){
        this.trackerRect = trackerRect;
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 0);
    }
}
