/*
 * Opens clips made by ffmpeg, with a sound track at 48 or 44.1 kHz or with none, and checks
 * playback through the play button and the current PTS of the first thumbnail row. The trim test
 * moves the span's end through its listener and expects playback to stop there and to restart near
 * the span's start. The audio tests add sound through the audio panel's popover and hand a
 * generated file back as the picker result. They then either read the chart view's private
 * mAudioSampleData or draw the chart into a bitmap to check the waveform.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.torderix.demo.EditImage.Audio.GetAudioOptionView;
import com.torderix.demo.Foundation.AudioWAVChartView;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.standin.AIServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Phone videos in the editor: with a sound track, or silent; their sound in the audio row. */
public class VideoSoundTest extends EditorTestBase {

    /** Play moves the playhead (past 0.3 s of the clip), pause holds it. */
    private void playThenPause() {
        long start = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        editor.mPlayPauseView.performClick();
        // The test polls for up to 10 s rather than sleeping a fixed time, since how fast the
        // playhead advances varies.
        waitUntil("playhead moves", () -> editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS() > start + 300_000, 10000);
        editor.mPlayPauseView.performClick();
        // The first wait lets the pause take hold. The PTS must then stay the same through a
        // further 600 ms.
        sleepIdle(300);
        long paused = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        sleepIdle(600);
        assertEquals(paused, editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());
    }

    @Test
    public void videoWithSoundPlays() throws Exception {
        openVideo(TestMedia.ffmpegClip(RuntimeEnvironment.getApplication(), 48000));
        playThenPause();
    }

    /** A video with sound (48 kHz, then 44.1 kHz), its span trimmed to end at 2 s, stops at the span's end; play again starts at the span's start. */
    @Test
    public void videoWithSoundStopsAtTheEndOfItsSpan() throws Exception {
        for (int rate : new int[] {48000, 44100}) {
            openVideo(TestMedia.ffmpegClip(RuntimeEnvironment.getApplication(), rate));
            PeriodSelecterView span = editor.mTimelinePanelView.firstPeriodSelecterView();
            // mListener can still be null just after opening, so the test waits for it before
            // using it.
            waitUntil("span handles", () -> field(span, "mListener") != null, 10000);
            PeriodSelecterView.SelecterTimeChangedListener handle = field(span, "mListener");
            span.setEndTime(2f);
            handle.timeChanged(span.getStartTime(), 2f);
            handle.timeDidEndChanged(span.getStartTime(), 2f);
            sleepIdle(300);
            editor.mPlayPauseView.performClick();
            // Playback ends on its own once the button is back in its Play state. 20 s leaves room
            // for slow decoding.
            waitUntil("play button again", () -> editor.mPlayPauseView.getState() == PlayPauseView.State.Play, 20000);
            assertFalse(editor.getPlaying());
            long end = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            // The span ends at 2 s, with 0.1 s of margin either way: between 1,900,000 and
            // 2,100,000 µs.
            assertTrue("stopped at " + end, end > 1_900_000 && end < 2_100_000);
            editor.mPlayPauseView.performClick();
            assertTrue(editor.getPlaying());
            waitUntil("playhead back at the span's start", () -> editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS() < 1_000_000, 10000);
            editor.mPlayPauseView.performClick();
            // The editor is paused, stopped and destroyed each round, so the next rate opens in a
            // new editor.
            editorController.pause().stop().destroy();
        }
    }

    @Test
    public void silentVideoPlays() throws Exception {
        openVideo(TestMedia.ffmpegClip(RuntimeEnvironment.getApplication(), 0));
        playThenPause();
    }

    /**
     * 提取视频音频 (44.1 kHz mp4s), then 导入本地音乐 (48 kHz m4as), each with a half-tone sound (silent
     * first half, then the reverse): the audio row draws about 100 values over its whole length, low in
     * the silent half and high in the tone half.
     */
    @Test
    public void soundFromAVideoAndLocalMusicShowsItsWaveform() throws Exception {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mAudioEditItemView, 4);
        for (int i = 0; i < 4; i++) {
            // Rounds 0 and 1 extract sound from an mp4; rounds 2 and 3 import an m4a. Odd rounds
            // put the tone first.
            boolean extract = i < 2, toneFirst = i % 2 == 1;
            editor.mAudioViewsManager.mBottomToolView.mAddDrawView.performClick();
            idle();
            GetAudioOptionView options = find(editor.mPopoverView, GetAudioOptionView.class);
            (extract ? options.mExtractAudioTextView : options.mLocalAudioTextView).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
            // The mp4 rounds use 44.1 kHz and the m4a rounds use 48 kHz.
            Uri clip = Uri.fromFile(TestMedia.halfTone(editor, extract ? 44100 : 48000, toneFirst, extract ? "mp4" : "m4a"));
            shadowOf(editor).receiveResult(picker.intent, 200, new Intent().putExtra("uri", clip.toString()));
            // Both the chart view and its sample data must exist before reading. 60 s leaves room
            // for decoding.
            waitUntil("waveform", () -> editor.mTimelinePanelView.firstAudioWAVChartView() != null
                    && field(editor.mTimelinePanelView.firstAudioWAVChartView(), "mAudioSampleData") != null, 60000);
            short[] wave = field(editor.mTimelinePanelView.firstAudioWAVChartView(), "mAudioSampleData");
            // About 100 values are expected, anywhere from 95 to 105.
            assertTrue("values: " + wave.length, wave.length >= 95 && wave.length <= 105);
            long first = 0, second = 0;
            // Values 5 to 44 from each end lie well inside each 2 s half, away from the switch in
            // the middle. Each value is divided by 40 before summing, so each sum is roughly the
            // mean of its 40 values.
            for (int k = 5; k < 45; k++) {
                first += Math.abs(wave[k]) / 40;
                second += Math.abs(wave[wave.length - 1 - k]) / 40;
            }
            // The tone half must average above 5000 and the silent half below 500.
            assertTrue("halves " + first + " " + second, toneFirst ? first > 5000 && second < 500 : first < 500 && second > 5000);
            drawScreen();
            // The sound is deleted before the next round adds its own.
            editor.mAudioViewsManager.mBottomToolView.mDeleteAudioTextView.performClick();
            sleepIdle(300);
        }
    }

    /** 导入本地音乐 with a silent m4a: the audio row draws its waveform as a flat line across its centre. */
    @Test
    public void silentLocalMusicDrawsAFlatWaveform() throws Exception {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mAudioEditItemView, 4);
        editor.mAudioViewsManager.mBottomToolView.mAddDrawView.performClick();
        idle();
        find(editor.mPopoverView, GetAudioOptionView.class).mLocalAudioTextView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        File silence = new File(editor.getCacheDir(), "silence.m4a");
        // 3 s of mono silence at 48 kHz, encoded as AAC into an m4a.
        AIServer.ffmpeg("-f", "lavfi", "-i", "anullsrc=r=48000:cl=mono", "-t", "3", "-c:a", "aac", silence.getPath());
        shadowOf(editor).receiveResult(picker.intent, 200, new Intent().putExtra("uri", Uri.fromFile(silence).toString()));
        waitUntil("waveform", () -> editor.mTimelinePanelView.firstAudioWAVChartView() != null
                && field(editor.mTimelinePanelView.firstAudioWAVChartView(), "mAudioSampleData") != null, 60000);
        drawScreen();
        AudioWAVChartView chart = editor.mTimelinePanelView.firstAudioWAVChartView();
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        int drawn = 0;
        // Only the middle half of the width is scanned, along the centre row. A pixel counts as
        // drawn when its alpha is above 0.
        for (int x = b.getWidth() / 4; x < b.getWidth() * 3 / 4; x++) {
            if (Color.alpha(b.getPixel(x, b.getHeight() / 2)) > 0) drawn++;
        }
        // More than half of the scanned columns must be drawn.
        assertTrue("drawn " + drawn + " of " + b.getWidth() / 2, drawn > b.getWidth() / 4);
    }
}
