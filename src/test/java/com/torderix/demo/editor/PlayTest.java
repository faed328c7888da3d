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
        assertTrue(editor.getPlaying());
        sleepIdle(1500);
        editor.mPlayPauseView.performClick();
        assertFalse(editor.getPlaying());
        long played = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        assertTrue(played > start);

        // scrub: drag the timeline back to its start
        android.widget.HorizontalScrollView scroll = find(editor.mTimelinePanelView, android.widget.HorizontalScrollView.class);
        scroll.scrollTo(0, 0);
        sleepIdle(300);
        assertNotEquals(played, editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());

        // trim: the span's end handle moved to 5 s
        PeriodSelecterView span = editor.mTimelinePanelView.firstPeriodSelecterView();
        PeriodSelecterView.SelecterTimeChangedListener handle = field(span, "mListener");
        span.setEndTime(5f);
        handle.timeChanged(span.getStartTime(), 5f);
        handle.timeDidEndChanged(span.getStartTime(), 5f);
        sleepIdle(300);
        LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);
        assertEquals(5_000_000L, layer.mSelfEndPTS);
    }
}
