/*
 * Opens example 0 in the editor, enters the audio tool and chooses the popover's extract option.
 * It answers the picker with a 3 s clip, waits for the sound layer, then trims it through its
 * timeline span and deletes it. The test checks the layer count and the span count after each
 * step.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torderix.demo.EditImage.Audio.GetAudioOptionView;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.PickingAudio.PickingAudioActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The sound of a picked clip is added as layer 1, trimmed and deleted. */
public class AudioTest extends EditorTestBase {

    @Test
    public void soundIsAddedTrimmedAndDeleted() {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mAudioEditItemView, 4);
        editor.mAudioViewsManager.mBottomToolView.mAddDrawView.performClick();
        idle();
        GetAudioOptionView options = find(editor.mPopoverView, GetAudioOptionView.class);
        options.mExtractAudioTextView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickingAudioActivity.class.getName(), picker.intent.getComponent().getClassName());
        android.net.Uri clip = android.net.Uri.fromFile(TestMedia.clipWithSound(editor, 3));
        // The picker is answered directly with result code 200 and the clip's uri string under the
        // "uri" extra.
        shadowOf(editor).receiveResult(picker.intent, 200, new Intent().putExtra("uri", clip.toString()));
        // Layer 0 is already present, so a count of 2 means the sound layer was added; extraction
        // is given a 30000 wait.
        waitUntil("sound layer", () -> WindowInfo.shareWindowInfo().getLayerCount() == 2, 30000);
        LayerInfo sound = WindowInfo.shareWindowInfo().getLayerInfo(1);
        assertEquals(LayerInfo.LayerTypeAudio, sound.mLayerType);
        assertEquals(1, editor.mTimelinePanelView.getAudioPeriodSelecterViewCount());

        // trim the sound's end to 2 s with its span handle
        PeriodSelecterView span = editor.mTimelinePanelView.firstAudioPeriodSelecterView();
        // setEndTime only moves the view, so the listener is called by hand with timeChanged and
        // then timeDidEndChanged, as a drag would, to update the layer.
        PeriodSelecterView.SelecterTimeChangedListener handle = field(span, "mListener");
        span.setEndTime(2f);
        handle.timeChanged(span.getStartTime(), 2f);
        handle.timeDidEndChanged(span.getStartTime(), 2f);
        sleepIdle(200);
        // The layer's times are in microseconds: 2 s is 2_000_000, allowed to be off by 50_000
        // (0.05 s).
        assertEquals(2_000_000L, sound.mSelfEndPTS - sound.mSelfStartPTS, 50_000L);

        editor.mAudioViewsManager.mBottomToolView.mDeleteAudioTextView.performClick();
        sleepIdle(300);
        // Deletion leaves one layer and no audio span.
        assertEquals(1, WindowInfo.shareWindowInfo().getLayerCount());
        assertEquals(0, editor.mTimelinePanelView.getAudioPeriodSelecterViewCount());
    }
}
