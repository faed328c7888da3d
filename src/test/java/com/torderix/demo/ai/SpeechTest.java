package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.torderix.demo.AIAudioActivity.AIAudioActivity;
import com.torderix.demo.AIAudioActivity.GrideCell;
import com.torderix.demo.AIAudioActivity.GrideModel;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.standin.AIServer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SpeechTest extends AITestBase {

    private AIAudioActivity open() throws Exception {
        AIAudioActivity a = openLoggedIn(AIAudioActivity.class, null, null).get();
        waitUntil("linked", () -> a.mAIServer.mServerIsConnected);
        return a;
    }

    private static GrideModel submit(AIAudioActivity a, String text) {
        GrideModel before = a.getLastModel();
        a.mAIAudioToolView.mInputAudioTextBannerView.mEditText.setText(text);
        a.mAIAudioToolView.mSubmitTextView.performClick();
        waitUntil("cell added", () -> a.getLastModel() != before);
        return a.getLastModel();
    }

    private static GrideCell cell(AIAudioActivity a, GrideModel m) {
        waitUntil("cell shown", () -> all(root(a), GrideCell.class).stream().anyMatch(c -> c.mModel == m));
        return all(root(a), GrideCell.class).stream().filter(c -> c.mModel == m).findFirst().get();
    }

    /** Text with a pause mark, 开始生成语音: a WAV whose length follows the text lands in files/AIAudio and plays in its cell, pauses and plays again. */
    @Test
    public void synthesizeAndPlay() throws Exception {
        startHome(); // the app as started from its launcher, consent given: its crash handler is in place
        AIAudioActivity a = open();
        GrideModel shortOne = submit(a, "你好");
        waitUntil("short wav", () -> shortOne.m_state == 2);
        GrideModel longOne = submit(a, "你好[uv_break]今天天气很好");
        waitUntil("long wav", () -> longOne.m_state == 2);
        File wav = new File(longOne.m_audio_file_name);
        assertEquals(files("AIAudio").getPath(), wav.getParent());
        assertTrue(wav.getName().endsWith(".wav"));
        assertTrue(wav.length() > new File(shortOne.m_audio_file_name).length() * 3);

        GrideCell c = cell(a, longOne);
        waitUntil("player ready", () -> c.mAudioPlayerView.mAudioPlayer != null);
        PlayPauseView play = c.mAudioPlayerView.mPlayPauseView;
        play.performClick();
        waitUntil("playing", () -> play.getState() == PlayPauseView.State.Pause);
        play.performClick();
        waitUntil("paused", () -> play.getState() == PlayPauseView.State.Play && !c.mAudioPlayerView.mAudioPlayer.mAudioPlayThread.isAlive());
        play.performClick();
        waitUntil("playing again", () -> play.getState() == PlayPauseView.State.Pause);
    }

    /** A finished cell draws the waveform of its whole WAV (about 100 values). */
    @Test
    public void finishedCellDrawsItsWaveform() throws Exception {
        AIAudioActivity a = open();
        GrideModel m = submit(a, "你好今天天气很好");
        waitUntil("wav", () -> m.m_state == 2);
        GrideCell c = cell(a, m);
        waitUntil("waveform", () -> {
            short[] wave = c.mAudioPlayerView == null ? null
                    : ReflectionHelpers.getField(c.mAudioPlayerView.mAudioWAVChartView, "mAudioSampleData");
            return wave != null && wave.length >= 95 && wave[wave.length / 2] != 0;
        });
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(b));
    }

    /** 取消生成 drops the request; 重新生成 puts a cell's text back in the panel; 保存到手机 puts the WAV in the album; 删除音频 removes it. */
    @Test
    public void cancelRedoSaveDelete() throws Exception {
        album();
        AIAudioActivity a = open();
        GrideModel cancelled = submit(a, "不要了");
        cell(a, cancelled).mCancelTextView.performClick();
        assertFalse(a.mRecyclerViewAdapter.mModelList.contains(cancelled));
        waitUntil("server queue empty", () -> AIServer.queued(3) == 0);

        GrideModel m = submit(a, "保存这一句");
        waitUntil("wav", () -> m.m_state == 2);
        GrideCell c = cell(a, m);
        a.mAIAudioToolView.mInputAudioTextBannerView.mEditText.setText("");
        c.mRedoTextView.performClick();
        assertEquals("保存这一句", a.mAIAudioToolView.mInputAudioTextBannerView.mEditText.getText().toString());

        c.mSaveTextView.performClick();
        waitUntil("saved to album", () -> savedToAlbum("Music/Flow Photo", ".wav"));

        touch(c.mDeleteTextView, MotionEvent.ACTION_UP, 1, 1);
        tapPopover(a.mPopoverView);
        assertFalse(new File(m.m_audio_file_name).exists());
        assertFalse(a.mRecyclerViewAdapter.mModelList.contains(m));
    }

    /** A seed too long for a number (more digits than the hint's range) keeps a random seed: the text is still sent and spoken. */
    @Test
    public void overlongSeedStillSynthesizes() throws Exception {
        AIAudioActivity a = open();
        a.mAIAudioToolView.mSeedBannerView.seedInput.setText("99999999999999999999");
        GrideModel m = submit(a, "你好");
        waitUntil("wav", () -> m.m_state == 2);
    }

    /** A list.txt cut short (an interrupted write) is passed over: the screen still links to the server and speaks. */
    @Test
    public void truncatedHistoryStillLinks() throws Exception {
        File list = files("AIAudio/list.txt");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "{\"mModelList\":[{\"m_request_id\":1,\"m_text\":\"你".getBytes(StandardCharsets.UTF_8));
        AIAudioActivity a = open();
        GrideModel m = submit(a, "你好");
        waitUntil("wav", () -> m.m_state == 2);
    }
}
