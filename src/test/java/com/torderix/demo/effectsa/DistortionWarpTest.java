/*
 * Checks the distortion and warp pages: each test logs in as a member, opens example 1 without its
 * flow animation, drives a page with touch events and compares what the views show with what layer
 * 0 stores. The distortion tests move a corner handle and key-frame it, or shift the layer and
 * check that the handle is drawn where the helper predicts. The warp tests build a 3 x 3 grid,
 * then drag a point, rotate about Z, move the axis, or raise a selected cell in the drawing order.
 * Helpers map GL points through the grid's operation lists and the view's margins to screen
 * pixels.
 */
package com.torderix.demo.effectsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.EditImage.Warp.RotateToolView;
import com.torderix.demo.EditImage.Warp.WarpBottomToolView;
import com.torderix.demo.EditImage.Warp.WarpView;

import java.util.ArrayList;

import org.junit.Test;

/** Distortion and warp: member pages reached from the Home tool bar, edits stored on the layer. */
public class DistortionWarpTest extends EffectsTestBase {

    @Test
    public void distortionCornerDragAndKeyFrame() throws Exception {
        // The login comes before the editor opens, because the distortion page is reached as a
        // member.
        loginAsMember();
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mDistortionEditItemView, EditImageActivity.EditPageTypeDistortion);
        View view = editor.mDistortionViewsManager.mView;

        // The corners from before the drag, in GL units, are the baseline for the moved left-top
        // corner and the unchanged right-bottom one.
        PointF lt = editor.mTordeRixView.getLeftTopPoint();
        PointF rb = editor.mTordeRixView.getRightBottomPoint();
        PointF handle = leftTopHandle(view);
        // The drag spans a tenth of the view on each axis, and drag splits it into four equal
        // moves.
        drag(view, handle.x, handle.y, handle.x + view.getWidth() / 10f, handle.y + view.getHeight() / 10f);

        // The view takes the first move as the gesture's start, so three of the four steps count.
        LayerCoordInfo moved = layer().getWindowLayerCoordInfo();
        // The view spans two GL units across, so a tenth of its width is 0.2 units, and three of
        // four steps give 0.15; y is subtracted because GL y grows upward while screen y grows
        // downward.
        assertEquals(lt.x + 0.15f, moved.getLeftTopPoint().x, 0.01f);
        assertEquals(lt.y - 0.15f, moved.getLeftTopPoint().y, 0.01f);
        // Only the dragged corner may move; the opposite corner must stay within 1e-4.
        assertEquals(rb.x, moved.getRightBottomPoint().x, 1e-4f);
        assertEquals(rb.y, moved.getRightBottomPoint().y, 1e-4f);

        // The key-frame icon stores the current corners as the first key frame, which must carry
        // the moved left-top x.
        tap(editor.mKeyFrameICONView);
        assertTrue(layer().mLayerCoordKeyFrameInfo.existKeyFrame());
        LayerCoordKeyFrameItem item = layer().mLayerCoordKeyFrameInfo.mLayerKeyFrameInfos.get(0);
        assertEquals(moved.getLeftTopPoint().x, item.getLayerCoordInfo().getLeftTopPoint().x, 1e-4f);
    }

    @Test
    public void distortionHandlesFrameALayerMovedAside() throws Exception {
        loginAsMember();
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mDistortionEditItemView, EditImageActivity.EditPageTypeDistortion);
        View view = editor.mDistortionViewsManager.mView;
        // two drags from the middle move a side each: the layer is no longer centred on the origin
        for (int i = 0; i < 2; i++) {
            // Each drag runs from the view's centre to 90% of its width at the same height.
            drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() * 0.9f, view.getHeight() / 2f);
        }
        LayerCoordInfo moved = layer().getWindowLayerCoordInfo();
        // For a layer centred on the origin, left-top x plus right-top x is about 0, so a sum over
        // 0.5 shows that the layer has moved right.
        assertTrue(moved.getLeftTopPoint().x + moved.getRightTopPoint().x > 0.5f);

        PointF handle = leftTopHandle(view);
        // The view is drawn into a bitmap, and the pixel at the predicted handle centre is read to
        // check that the handles frame the moved layer.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.DKGRAY, shown.getPixel(Math.round(handle.x), Math.round(handle.y)));
    }

    @Test
    public void warpGridSetUpAndPointDragged() throws Exception {
        WarpView view = openWarpGrid3x3();
        // A 3 x 3 grid gives nine points.
        assertEquals(9, layer().mWarpInfo.mWarpPointArrayList.size());

        // Index 4 is the middle of nine points, the grid's centre.
        PointF before = warpPoint(view, 4);
        // slowDrag is used because the warp view ignores moves in its first 100 ms.
        slowDrag(view, before, new PointF(before.x + 40, before.y));
        // The point only has to follow more than half of the 40 px move, while y stays within 1
        // px.
        assertTrue(warpPoint(view, 4).x > before.x + 20);
        assertEquals(before.y, warpPoint(view, 4).y, 1f);
        // Point 3 was not dragged, so the view's own copy and the layer's stored copy must still
        // map to the same screen x.
        assertEquals(warpPoint(view, 3).x, glToView(view, layerPoint(3)).x, 1f);
    }

    @Test
    public void warpRotateToolTurnsTheGrid() throws Exception {
        WarpView view = openWarpGrid3x3();
        // Corner 0 is taken from the layer before any rotation.
        PointF corner = layerPoint(0);
        tap(editor.mWarpViewsManager.mBottomToolView.mRotateToolImageView);
        RotateToolView rotate = find(editor.mWarpViewsManager.mBottomToolView, RotateToolView.class);
        tapText(rotate, "绕Z轴");
        slide(rotate.mAddedAnglesSliderView, 90);

        PointF turned = layerPoint(0);
        // With a delta, assertNotEquals fails if x moved by 0.05 or less.
        assertNotEquals(corner.x, turned.x, 0.05f);
        float r0 = (float) Math.hypot(corner.x, corner.y), r1 = (float) Math.hypot(turned.x, turned.y);
        // Both radii must exceed 0.1, so the corner lies away from the origin before and after the
        // turn.
        assertTrue(r0 > 0.1f && r1 > 0.1f);
    }

    @Test
    public void warpRotationKeepsItsAxisWhenTheAxisIsMoved() throws Exception {
        WarpView view = openWarpGrid3x3();
        tap(editor.mWarpViewsManager.mBottomToolView.mRotateToolImageView);
        RotateToolView rotate = find(editor.mWarpViewsManager.mBottomToolView, RotateToolView.class);
        tapText(rotate, "绕Z轴");
        slide(rotate.mAddedAnglesSliderView, 90);
        // This is the corner's screen position after the rotation and before the axis is moved.
        PointF turned = warpPoint(view, 0);

        // one finger moves the axis only; the rotation done about the old axis stays as it is
        PointF from = new PointF(view.getWidth() / 2f, view.getHeight() / 2f);
        slowDrag(view, from, new PointF(from.x + view.getWidth() / 4f, from.y));
        // Corner 0 must stay within half a pixel of where the rotation left it.
        assertEquals(turned.x, warpPoint(view, 0).x, 0.5f);
        assertEquals(turned.y, warpPoint(view, 0).y, 0.5f);
    }

    @Test
    public void warpCellMovedUpInDrawingOrder() throws Exception {
        WarpView view = openWarpGrid3x3("自由点");
        // The engine's sort-index array fills in after the grid is committed, so the test waits
        // for it before picking cells.
        waitUntil("grid in the engine", () -> editor.mTordeRixView.getWarpGridSortIndexArray().length > 0, 5000);
        tap(editor.mWarpViewsManager.mBottomToolView.mGridIndexToolImageView);
        // Points 0, 1, 3 and 4 are the corners of one cell, and the assertion below requires that
        // tapping all four selects exactly one cell.
        for (int i : new int[]{0, 1, 3, 4}) {
            PointF p = warpPoint(view, i);
            long t = SystemClock.uptimeMillis();
            // Down and up at one spot make a tap rather than a drag, with a 250 ms real pause
            // between taps.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p.x, p.y, 0));
            sleep(250);
        }
        assertEquals(1, view.currentGridIndexList().size());
        int cell = view.currentGridIndexList().get(0);
        tapText(editor.mWarpViewsManager.mBottomToolView, "上移方格图层");

        // Raising the cell must put it last in both the engine's order array and the layer's
        // stored sortIndexArray.
        int[] order = editor.mTordeRixView.getWarpGridSortIndexArray();
        assertEquals(cell, order[order.length - 1]);
        ArrayList<Integer> stored = layer().mWarpInfo.sortIndexArray;
        assertEquals(cell, (int) stored.get(stored.size() - 1));
    }

    private WarpView openWarpGrid3x3() throws Exception {
        return openWarpGrid3x3(null);
    }

    /** The warp page with a 3 x 3 grid (in the given start style, if any) committed by "下一步". */
    private WarpView openWarpGrid3x3(String initStyle) throws Exception {
        loginAsMember();
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mWarpEditItemView, EditImageActivity.EditPageTypeWarp);
        WarpBottomToolView tool = editor.mWarpViewsManager.mBottomToolView;
        // Rows and columns are set before "下一步" commits the grid, and the start-style label, when
        // one is given, is tapped in between.
        slide(tool.mRowSliderView, 3);
        slide(tool.mColumnSliderView, 3);
        if (initStyle != null) tapText(tool, initStyle);
        tapText(tool, "下一步");
        // Waiting out the page transition lets the warp view lay out before any points are mapped
        // to pixels.
        settle();
        return editor.mWarpViewsManager.mView;
    }

    /** Point i of the layer's stored warp grid, with its operations applied (GL units). */
    private static PointF layerPoint(int i) {
        WarpInfo w = layer().mWarpInfo;
        // The stored points are multiplied by the stored operation lists with the window aspect,
        // so rotations already applied show in the result.
        CCPoint3D p = WarpInfo.point3DListMultiplyOperationList_List(w.mWarpPointArrayList, w.mPointOperationList_List,
                WindowInfo.shareWindowInfo().getWindowAspect()).get(i);
        return new PointF(p.x, p.y);
    }

    /** Point i of the warp view's own grid, on screen. */
    private static PointF warpPoint(WarpView view, int i) {
        // Reads the view's drag copy of the points and the view's own operation lists, not the
        // layer's.
        CCPoint3D p = WarpInfo.point3DListMultiplyOperationList_List(view.getDrag_warpPointArrayList(), view.getPointOperationList_List(),
                WindowInfo.shareWindowInfo().getWindowAspect()).get(i);
        return glToView(view, new PointF(p.x, p.y));
    }

    private static PointF glToView(View view, PointF gl) {
        float mx = WarpView.mLeftRightMargins, my = WarpView.mBottomTopMargins;
        // Same mapping as the sway helper, with WarpView's margins; for example, GL x = -1 maps to
        // mx and x = 1 maps to W - mx.
        return new PointF(mx + (gl.x + 1) / 2f * (view.getWidth() - 2 * mx), my + (1 - gl.y) / 2f * (view.getHeight() - 2 * my));
    }

    /** A drag that waits, as a finger does, before moving (the warp view ignores the first 100 ms). */
    private static void slowDrag(View v, PointF from, PointF to) {
        // The finger goes down, waits 150 ms of real time, makes four moves stamped 50 ms apart
        // from t + 250, and lifts at t + 500.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // The real sleep outlasts the 100 ms that the view ignores after the finger goes down.
        sleep(150);
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + 50L * i, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 4f, from.y + (to.y - from.y) * i / 4f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, to.x, to.y, 0));
        // A short advance lets posted updates run before the caller reads positions.
        advance(50);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Where DistortionView draws the left-top handle: the corners about their centre, scaled so the largest reaches 0.5. */
    private PointF leftTopHandle(View view) {
        PointF[] c = {editor.mTordeRixView.getLeftTopPoint(), editor.mTordeRixView.getLeftBottomPoint(),
                editor.mTordeRixView.getRightTopPoint(), editor.mTordeRixView.getRightBottomPoint()};
        // cx and cy are the mean of the four engine corners, in GL units.
        float cx = (c[0].x + c[1].x + c[2].x + c[3].x) / 4, cy = (c[0].y + c[1].y + c[2].y + c[3].y) / 4;
        float max = 0;
        // max is the largest offset on either axis; with corners at ±0.8 about (0, 0), max is 0.8,
        // so the left-top corner (-0.8, 0.8) becomes (-0.5, 0.5).
        for (PointF p : c) max = Math.max(max, Math.max(Math.abs(p.x - cx), Math.abs(p.y - cy)));
        float gx = (c[0].x - cx) * 0.5f / max, gy = (c[0].y - cy) * 0.5f / max;
        // Maps to pixels with no margins: a gx of -0.5 lands at a quarter of the width.
        return new PointF((gx + 1) / 2f * view.getWidth(), (1 - gy) / 2f * view.getHeight());
    }
}
