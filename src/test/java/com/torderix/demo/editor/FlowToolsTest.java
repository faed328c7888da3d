/*
 * Opens one of the launcher's examples and drives the flow tool pages of the editor through real
 * touch events sent to the preview view. Afterwards it reads the result back from the preview's
 * getters or from the shared WindowInfo. Each page is entered through openTool with the page type
 * it must reach: 1 mask, 2 arrows, 6 anchor points, 7 speed, 8 select and 12 ratio. Strokes, taps
 * and pinches are followed by waits of test and wall time before anything is read. The private
 * helpers either turn preview state into comparable values, with null lists counted as empty, or
 * build the two-finger events a pinch needs.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PopoverView;

import org.junit.Test;

import java.util.Arrays;

/** The tools of the flow animation: mask, arrows, anchor lines, speed, select/delete/clear. */
public class FlowToolsTest extends EditorTestBase {

    /**
     * Returns a copy of layer 0's mask pixels so each snapshot stays apart from whatever array the
     * preview hands back next. A null result becomes an empty array, so Arrays.equals can still
     * compare it.
     */
    private int[] mask() {
        int[] size = new int[2];
        int[] p = editor.mTordeRixView.getMaskImagePixels(size, 0);
        return p == null ? new int[0] : p.clone();
    }

    @Test
    public void paintingTheMaskChangesItAndTheEraserTakesItBack() {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mMaskEditItemView, 1);
        int[] before = mask();
        // Selects the brush before stroking horizontally across the middle, from 30 % to 70 % of
        // the width.
        editor.mMaskViewsManager.mBottomToolView.mMaskImageView.performClick();
        stroke(editor.mTordeRixView, 0.3f, 0.5f, 0.7f, 0.5f);
        int[] painted = mask();
        assertTrue(painted.length > 0);
        assertTrue(!Arrays.equals(before, painted));
        // The eraser goes over the very same path, so the mask must change again away from the
        // painted state.
        editor.mMaskViewsManager.mBottomToolView.mEraserImageView.performClick();
        stroke(editor.mTordeRixView, 0.3f, 0.5f, 0.7f, 0.5f);
        assertTrue(!Arrays.equals(painted, mask()));
    }

    @Test
    public void drawnArrowIsAddedThenSelectedAndDeleted() {
        openExample(1);
        // Arrow count of layer 0 before drawing; size counts a null list as zero.
        int before = size(editor.mTordeRixView.getDirections(0));
        openTool(editor.mHomeViewsManager.mBottomToolView.mAnimateEditItemView, 2);
        // A stroke from (0.1, 0.1) to (0.5, 0.1) on the arrows page adds an arrow.
        stroke(editor.mTordeRixView, 0.1f, 0.1f, 0.5f, 0.1f);
        assertTrue(size(editor.mTordeRixView.getDirections(0)) > before);

        // Done returns to the home page, and the 800 ms wait lets the page switch finish before
        // the select tool opens.
        editor.mAnimateViewsManager.mBottomToolView.mDoneView.performClick();
        waitUntil("home", () -> editor.mPageType == 0, 5000);
        sleepIdle(800);
        openTool(editor.mHomeViewsManager.mBottomToolView.mSelectEditItemView, 8);
        // tap on the middle of the drawn arrow, where the preview draws it now
        com.torderix.sdk.FPEditAnimationView arrows = find(editor.mTordeRixView, com.torderix.sdk.FPEditAnimationView.class);
        java.util.List<com.torderix.sdk.FPDirection> all = editor.mTordeRixView.getDirections(0);
        // The last direction in the list is taken as the arrow just drawn.
        com.torderix.sdk.FPDirection drawn = all.get(all.size() - 1);
        // The preview's private pointFromSTDPoint is called by reflection to map the arrow's
        // midpoint from its stored coordinates to view pixels. For example, start x 0.2 and end x
        // 0.6 give a midpoint x of 0.4 before mapping.
        android.graphics.PointF at = org.robolectric.util.ReflectionHelpers.callInstanceMethod(arrows, "pointFromSTDPoint",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.graphics.PointF.class,
                        new android.graphics.PointF((drawn.mStartPoint.x + drawn.mEndPoint.x) / 2, (drawn.mStartPoint.y + drawn.mEndPoint.y) / 2)));
        // tap takes fractions of the preview, so the pixel point is divided by the preview's width
        // and height.
        tap(at.x / editor.mTordeRixView.getWidth(), at.y / editor.mTordeRixView.getHeight());
        editor.mSelectViewsManager.mBottomToolView.mDeleteImageView.performClick();
        idle();
        // Deleting the selected arrow must bring the count back to its value before drawing.
        assertEquals(before, size(editor.mTordeRixView.getDirections(0)));
    }

    @Test
    public void drawingAnAnchorLineAddsItWhenFinished() {
        openExample(1);
        int before = size(editor.mTordeRixView.getAnchorPointLines(0));
        openTool(editor.mHomeViewsManager.mBottomToolView.mAnchorPointEditItemView, 6);
        // Three separate taps place the points of one anchor line; only Done adds it to the layer.
        tap(0.2f, 0.8f);
        tap(0.5f, 0.7f);
        tap(0.8f, 0.8f);
        editor.mAnchorPointViewsManager.mBottomToolView.mDoneTextView.performClick();
        idle();
        assertEquals(before + 1, size(editor.mTordeRixView.getAnchorPointLines(0)));
    }

    @Test
    public void pinchOnALayerFittedToASquareWindowScalesByTheFingers() {
        openExample(1);
        openTool(editor.mHomeViewsManager.mBottomToolView.mRatioEditItemView, 12);
        ((android.view.View) field(editor.mRatioViewsManager.mBottomToolView, "mCrop1_1RatioView")).performClick();
        sleepIdle(300);
        editor.mRatioViewsManager.mBottomToolView.mDoneView.performClick();
        waitUntil("home", () -> editor.mPageType == 0, 5000);
        sleepIdle(800);
        // the square window fits the 9:16 example with an initial y scale of 16/9; the arrows page
        // shows the layer on its own, at its own scale
        openTool(editor.mHomeViewsManager.mBottomToolView.mAnimateEditItemView, 2);
        // The fingers go from 0.3 to 0.45 of the width apart, a factor of 0.45 / 0.3 = 1.5, the y
        // scale expected next.
        pinch(0.3f, 0.45f);
        assertEquals(1.5f, editor.mTordeRixView.getScaleY(0), 0.01f);
    }

    /** Two fingers across the preview's centre, moved from f0 to f1 of its width apart. */
    private void pinch(float f0, float f1) {
        android.view.View v = editor.mTordeRixView;
        // Both fingers stay on the horizontal line through the centre; d0 and d1 are the start and
        // end distances between them in pixels.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, d0 = f0 * v.getWidth(), d1 = f1 * v.getWidth();
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx - d0 / 2, cy, 0));
        // The second finger goes down as pointer index 1, encoded into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        v.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d0));
        for (int i = 0; i <= 5; i++) {
            // Six moves, i from 0 to 5, spread the fingers in equal steps. With a width of 1000
            // the distance goes 300, 330, 360, 390, 420, 450, with 50 ms between moves.
            v.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_MOVE, cx, cy, d0 + (d1 - d0) * i / 5));
            sleepIdle(50);
        }
        // Pointer 1 is lifted first, then the first finger goes up at its final place, half of d1
        // left of the centre.
        v.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d1));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, cx - d1 / 2, cy, 0));
        sleepIdle(300);
    }

    /**
     * Builds one two-pointer event: pointer ids 0 and 1 sit d apart, symmetric about cx, at height
     * cy, with pointer 0 on the left. The trailing arguments are metaState and buttonState 0,
     * precisions 1, and device, edge flags, source and flags 0.
     */
    private static android.view.MotionEvent fingers(long t, int action, float cx, float cy, float d) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -d : d) / 2;
            coords[i].y = cy;
        }
        return android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aQuickTapOnTheAnchorLineAddsOnePoint() {
        openExample(1);
        openTool(editor.mHomeViewsManager.mBottomToolView.mAnchorPointEditItemView, 6);
        tap(0.2f, 0.8f);
        // Two taps start a line with two points, at 20 % and 80 % of the width.
        tap(0.8f, 0.8f);
        // a tap on the line just drawn, lifted at once (no move)
        long t = android.os.SystemClock.uptimeMillis();
        float w = editor.mTordeRixView.getWidth(), h = editor.mTordeRixView.getHeight();
        editor.mTordeRixView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0.5f * w, 0.8f * h, 0));
        // The finger is down for only 50 ms with no move events, unlike tap, which always sends
        // ten moves over 250 ms.
        editor.mTordeRixView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 0.5f * w, 0.8f * h, 0));
        sleepIdle(300);
        java.util.List<java.util.ArrayList<android.graphics.PointF>> lines = editor.mTordeRixView.getAnchorPointLines(0);
        // The point at (0.5, 0.8) lies on the line just drawn, so the last line should now hold
        // three points.
        assertEquals(3, lines.get(lines.size() - 1).size());
    }

    private void tap(float x, float y) {
        // A zero-length stroke, so a tap still sends down, ten moves on one spot, up, and the 300
        // ms wait.
        stroke(editor.mTordeRixView, x, y, x, y);
    }

    @Test
    public void speedSliderSetsTheLayerVelocity() {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mVelocityEditItemView, 7);
        // A slider value of 8 must reach both the current layer in WindowInfo and the preview's
        // velocity for layer 0.
        editor.mVelocityViewsManager.mBottomToolView.mVelocitySliderView.setCurrentValue(8f);
        assertEquals(8.0, WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.mVelocity, 1e-6);
        assertEquals(8.0, editor.mTordeRixView.getVelocity(0), 1e-6);
        // The label shows ten times the slider value, so 8 is shown as "80".
        assertEquals("80", editor.mVelocityViewsManager.mBottomToolView.mVelocityValueTextView.getText().toString());
    }

    @Test
    public void clearAllRemovesArrowsAndAnchorLines() {
        openExample(0);
        // Example 0 must start with arrows, otherwise clearing would prove nothing.
        assertNotEquals(0, size(editor.mTordeRixView.getDirections(0)));
        openTool(editor.mHomeViewsManager.mBottomToolView.mSelectEditItemView, 8);
        editor.mSelectViewsManager.mBottomToolView.mClearImageView.performClick();
        idle();
        // Gives the popover time to appear before its entry is looked up.
        sleepIdle(200);
        // a tap on the popover's "清空所有"
        PopoverView popover = editor.mPopoverView;
        android.view.View clearAll = findText(popover, "清空所有");
        int[] p = new int[2], c = new int[2];
        popover.getLocationInWindow(p);
        clearAll.getLocationInWindow(c);
        // The tap point is the entry's centre relative to the popover. For example, a popover at
        // (100, 900) and an entry at (140, 960) sized 200 x 80 give x = 40 + 100 = 140 and y = 60
        // + 40 = 100.
        float x = c[0] - p[0] + clearAll.getWidth() / 2f, y = c[1] - p[1] + clearAll.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        popover.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        popover.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(0, size(editor.mTordeRixView.getDirections(0)));
        // Clearing must empty both the arrows and the anchor lines of layer 0.
        assertEquals(0, size(editor.mTordeRixView.getAnchorPointLines(0)));
    }

    private static int size(java.util.List<?> l) {
        return l == null ? 0 : l.size();
    }
}
