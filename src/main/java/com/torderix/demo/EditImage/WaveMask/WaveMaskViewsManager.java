/*
 * Creates and connects the views of the wave-mask editing screen: the bottom tool view and an
 * EditMaskGestureView. When a stroke ends, the gesture view's mask bitmap is stored on the current
 * layer's WaveKeyFrameInfo, and its ARGB pixels are copied to the render view. Two-finger gestures
 * turn changes in finger distance and midpoint into offsets on the bottom tool view, then ask the
 * activity to lay out again. The done button refreshes the wave bottom tool view and pops back to
 * page 12.
 */
package com.torderix.demo.EditImage.WaveMask;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class WaveMaskViewsManager {

    public EditImageActivity activity = null;
    public WaveMaskBottomToolView bottomToolView = null;
    public EditMaskGestureView maskGestureView;

    /**
     * Pinch state. The start points and previousDistance are replaced on each move, so panning
     * and scaling are incremental. Null points and -1 distances mean no gesture is in progress.
     */
    public PointF startPoint1 = null;
    public PointF startPoint2 = null;
    public float previousDistance = -1;

    public PointF currentPoint1 = null;
    public PointF currentPoint2 = null;
    public float currentDistance = -1;

    public WaveMaskViewsManager(EditImageActivity context) {

        activity = context;

        bottomToolView = new WaveMaskBottomToolView(activity);
        bottomToolView.setId(View.generateViewId());

        maskGestureView = new EditMaskGestureView(activity);
        maskGestureView.setId(View.generateViewId());
        maskGestureView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView gestureView, PointF location) {

            }
            @Override
            public void touchMoved(EditMaskGestureView gestureView, PointF location) {

            }
            @Override
            public void touchEnded(EditMaskGestureView gestureView, PointF location) {
                // store the drawn mask and hand its pixels to the renderer
                Bitmap bitmap = maskGestureView.getMaskImageBitmap();
                maskGestureView.setMaskImageBitmap(bitmap);
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                // When the layer has no wave info, the pixels are still sent to the render view;
                // only the stored copy is skipped.
                if(waveKeyFrameInfo != null) {
                    waveKeyFrameInfo.maskBitmap = bitmap;
                }
                if(bitmap != null)
                {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int[] pixels = new int[w * h * 4];
                    // The row stride is w, starting at index 0, so the pixels are packed row by
                    // row. For example, a 100x50 mask fills indices 0 to 4999.
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    activity.mTordeRixView.setWaveMaskImagePixels(pixels, w, h, 0);
                }
                else {
                    // A null mask clears the renderer's mask and reports zero width and height.
                    activity.mTordeRixView.setWaveMaskImagePixels(null, 0, 0, 0);
                }
            }
        };
        maskGestureView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
            @Override
            public boolean EditMaskGestureView_onTouchEvent(MotionEvent event) {
                // two-finger pinch zooms and pans the image
                if(event.getPointerCount() < 2) {
                    // Events with fewer than two pointers return true and leave the pinch state
                    // untouched.
                    return true;
                }

                currentPoint1 = new PointF(event.getX(0), event.getY(0));
                currentPoint2 = new PointF(event.getX(1), event.getY(1));

                // The first two-pointer event after a reset records the start points and their
                // distance, which later ratios are measured against.
                if(startPoint1 == null || startPoint2 == null) {
                    startPoint1 = currentPoint1;
                    startPoint2 = currentPoint2;
                    previousDistance = (float)Math.sqrt(ViewTool.squaredDistance(startPoint1.y, startPoint2.y, (startPoint1.x - startPoint2.x) * (startPoint1.x - startPoint2.x)));
                }

                // Any two-pointer event other than a move ends the gesture and clears all state,
                // including the pointer-down that starts a pinch. The reference points are
                // therefore actually taken on the first move.
                if(event.getAction() != MotionEvent.ACTION_MOVE) {
                    startPoint1 = null;
                    startPoint2 = null;
                    previousDistance = -1;

                    currentPoint1 = null;
                    currentPoint2 = null;
                    currentDistance = -1;
                    return true;
                }

                currentDistance = (float)Math.sqrt(ViewTool.squaredDistance(currentPoint1.y, currentPoint2.y, (currentPoint1.x - currentPoint2.x) * (currentPoint1.x - currentPoint2.x)));
                // The ratio is taken against the previous move, not the start, so each step is
                // incremental. For example, fingers going from 200px to 220px apart give a scale
                // of 1.1.
                float scale = currentDistance / previousDistance;
                previousDistance = currentDistance;

                // Zooming in stops once mTordeRixView is at least three times the window width.
                // Zooming out stops once it is at or below a tenth of that width.
                if(scale > 1 && activity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(activity) * 3) {
                    scale = 1;
                }
                if(scale < 1 && activity.mTordeRixView.getWidth() <= ConstraintTool.getWindowWidth(activity) * 0.1) {
                    scale = 1;
                }

                // This turns the ratio into a per-side change. With scale 1.1 and a 1000px-wide
                // mTordeRixView, 1 - 1.1 = -0.1 and dx = -0.1 * 1000 / 2 = -50, so left and right
                // each drop by 50.
                scale = 1 - scale;
                float dx = scale * activity.mTordeRixView.getWidth() / 2;
                float dy = scale * activity.mTordeRixView.getHeight() / 2;

                bottomToolView.leftOffset += (int)dx;
                bottomToolView.rightOffset += (int)dx;
                bottomToolView.topOffset += (int)dy;
                bottomToolView.bottomOffset += (int)dy;

                // The pan is measured from the previous move's midpoint; the start points are then
                // advanced. It is added to left and top and subtracted from right and bottom.
                PointF startCenter = new PointF((startPoint1.x + startPoint2.x) / 2, (startPoint1.y + startPoint2.y) / 2);
                PointF currentCenter = new PointF((currentPoint1.x + currentPoint2.x) / 2, (currentPoint1.y + currentPoint2.y) / 2);
                dx = currentCenter.x - startCenter.x;
                dy = currentCenter.y - startCenter.y;
                startPoint1 = currentPoint1;
                startPoint2 = currentPoint2;

                bottomToolView.leftOffset += (int)dx;
                bottomToolView.rightOffset -= (int)dx;
                bottomToolView.topOffset += (int)dy;
                bottomToolView.bottomOffset -= (int)dy;

                // The new offsets take effect only when activity.makeConstraint runs, which
                // happens after every move.
                activity.makeConstraint();
                return true;
            }
        });

        bottomToolView.doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateUI runs before setPageType(EditPageTypeWave, pop, true, null) leaves this screen.
                activity.mWaveViewsManager.mBottomToolView.updateUI();
                activity.setPageType(EditImageActivity.EditPageTypeWave, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
