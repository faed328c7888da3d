/*
 * Exercises playback on example 0 through the editor's views. Play advances the current PTS of the
 * first thumbnail row, scrolling the timeline back changes it, and calling the trim span's
 * listener directly rewrites the layer's end PTS. The second test drives the span's drag view with
 * synthetic touch events. It checks that an end handle dragged onto the start still gets a drag
 * rectangle, placed just after the start handle.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PeriodSelecterView;

import org.junit.Test;

/** Play, scrub and trim the clip of an opened example. */
public class PlayTest extends EditorTestBase {

    @Test
    public void playMovesThePlayheadScrubMovesItAndTrimChangesTheLayerSpan() {
        openExample(0);
        long start = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        editor.mPlayPauseView.performClick();
        // getPlaying switches on with the click itself, before any idle time passes.
        assertTrue(editor.getPlaying());
        // 1.5 s of idle time lets playback move the PTS past its starting value.
        sleepIdle(1500);
        editor.mPlayPauseView.performClick();
        assertFalse(editor.getPlaying());
        long played = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        assertTrue(played > start);

        // scrub: drag the timeline back to its start
        android.widget.HorizontalScrollView scroll = find(editor.mTimelinePanelView, android.widget.HorizontalScrollView.class);
        scroll.scrollTo(0, 0);
        sleepIdle(300);
        // Only a change of position is asserted, not an exact PTS for scroll offset 0.
        assertNotEquals(played, editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());

        // trim: the span's end handle moved to 5 s
        PeriodSelecterView span = editor.mTimelinePanelView.firstPeriodSelecterView();
        PeriodSelecterView.SelecterTimeChangedListener handle = field(span, "mListener");
        // setEndTime moves only the handle. The editor learns of the trim through the listener's
        // two calls that follow, the same ones a drag would make.
        span.setEndTime(5f);
        handle.timeChanged(span.getStartTime(), 5f);
        handle.timeDidEndChanged(span.getStartTime(), 5f);
        sleepIdle(300);
        LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);
        // The layer keeps its end in microseconds: 5 s becomes 5,000,000.
        assertEquals(5_000_000L, layer.mSelfEndPTS);
    }

    /** The span's end handle dragged fully left onto its start at 0 s: the handles are still drawn, the end one at the start. */
    @Test
    public void spanDraggedShutStaysDrawn() {
        openExample(0);
        PeriodSelecterView span = editor.mTimelinePanelView.firstPeriodSelecterView();
        android.view.View handles = field(span, "mDragView");
        // The drag rectangles depend on the view's size, so the test waits until the view has been
        // laid out.
        waitUntil("span laid out", () -> handles.getWidth() > 0, 5000);
        span.performClick(); // a tap makes the span editable
        drawScreen();
        assertEquals(0f, span.getStartTime(), 0f);
        // Index 1 of the drag rectangles is the end handle.
        android.graphics.RectF end = span.getDragRects().get(1);
        long t = android.os.SystemClock.uptimeMillis();
        handles.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, end.centerX(), end.centerY(), 0));
        // Moving to x = -end.right puts the touch left of the view's origin by more than the
        // handle's own offset, so the handle is pushed as far left as it can go.
        handles.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, -end.right, end.centerY(), 0));
        handles.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, -end.right, end.centerY(), 0));
        sleepIdle(300);
        assertEquals(0f, span.getEndTime(), 0f);
        drawScreen();
        // The end handle's left edge should sit at getDdragWidth(), within 1 pixel.
        assertEquals(span.getDdragWidth(), span.getDragRects().get(1).left, 1f);
    }
}
