/*
 * Builds real mp4 files, with the app's own encoder or the TestMedia helper, and runs them through
 * HardVideoDecoder and VideoPlayer under Robolectric. The video tests attach a player whose
 * listener records what updatePixels receives, write frames with decodeToSandbox and then seek or
 * play, so the recorded pixels, sizes or timestamps show which frame files were read. The audio
 * tests use the decoder alone, collecting the waveform callback or pulling seek audio on a
 * separate thread. Background work is awaited by polling values the callbacks set, with the main
 * looper drained between checks.
 */
package com.torderix.demo.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.torderix.demo.Foundation.AudioSamples;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.Foundation.VideoX264Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A picked video goes through the decoder and player the way the editor's LoadTool drives them:
 * HardVideoDecoder.initDecoder(context, uri, 2), VideoPlayer.init, decodeToSandbox into
 * files/VideoPixels/, then playback from those frame files. The host has no video codec, so the
 * decoder falls back to the native SoftVideoDecoder.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDecodeTest {
    /**
     * A 64x48 video of 10 frames at 10 fps, one second long.
     */
    private static final int W = 64, H = 48, FPS = 10, FRAMES = 10;

    /**
     * This wait checks the condition before idling, drains every pending main-looper task with
     * idle() instead of moving the clock by one frame, and allows 20 seconds.
     */
    private static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A real mp4 made with the app's own encoder: frame i is filled with red level 20 * i. */
    private static File makeVideo(Context context, int width, int height, int frames) {
        // Every call writes the same cache file, so each new video replaces the last.
        File mp4 = new File(context.getCacheDir(), "picked.mp4");
        VideoX264Encoder encoder = new VideoX264Encoder();
        // Only the path, FPS and frame size are set here; the other arguments are 0 or false, and
        // 0 from start is taken as success.
        encoder.initEncoder(mp4.getPath(), 0, false, FPS, 0, width, height, 0);
        assertEquals(0, encoder.start());
        for (int i = 0; i < frames; i++) {
            int[] argb = new int[width * height];
            // Alpha 0xFF, red 20 * i in bits 16 to 23, no green and blue 0x40: frame 5 is
            // 0xFF640040, red 100, and frame 9 reaches red 180.
            java.util.Arrays.fill(argb, 0xFF000000 | (20 * i) << 16 | 0x40);
            encoder.encodeVideoFrameARGB(argb);
        }
        // stop finishes the file, after which it must be non-empty.
        encoder.stop();
        assertTrue(mp4.length() > 0);
        return mp4;
    }

    @Test
    public void pickedVideoIsDecodedIntoFrameFilesAndPlays() {
        Context context = RuntimeEnvironment.getApplication();
        File mp4 = makeVideo(context, W, H, FRAMES);

        HardVideoDecoder decoder = new HardVideoDecoder();
        assertEquals(0, decoder.initDecoder(context, Uri.fromFile(mp4), 2));
        assertFalse(decoder.isHardDecoder());
        assertEquals(W, decoder.getWidth());
        assertEquals(H, decoder.getHeight());
        assertEquals(FPS, decoder.getFPS());

        // A synchronized list because updatePixels may be called from player threads while the
        // test reads the list.
        List<Integer> shownRed = Collections.synchronizedList(new ArrayList<>());
        VideoPlayer player = new VideoPlayer();
        player.init(decoder, false, new VideoPlayer.OnProgressChangedListener() {
            @Override public void onCurrentPTSChanged(long currentPTS) { }
            @Override public void onStop() { }
            @Override public void updatePixels(int[] pixels, int w, int h, long pts) {
                assertEquals(W * H, pixels.length);
                // Records the red channel at index w * h / 2, which is 1536 for 64x48: the first
                // pixel of row 24.
                shownRed.add((pixels[w * h / 2] >> 16) & 0xFF);
            }
        });
        player.setStartTime(0);
        // The duration is in microseconds and the end time in seconds, so it is divided by 10^6.
        player.setEndTime(decoder.getDurationUs() / Math.pow(10, 6));

        String dir = context.getFilesDir().getPath() + "/VideoPixels/";
        List<ArrayList<Bitmap>> thumbnails = new ArrayList<>();
        // Only the callback with progress 1.0f, which marks completion, keeps its bitmaps as
        // thumbnails.
        player.decodeToSandbox(dir, 5, (bitmaps, progress, msg) -> {
            if (progress == 1.0f) thumbnails.add(bitmaps);
        });
        waitUntil("decoding", () -> !thumbnails.isEmpty());

        // One n.db file per frame, counted from 0, and none past the last: 0.db to 9.db exist,
        // 10.db does not.
        for (int i = 0; i < FRAMES; i++) {
            assertTrue("frame file " + i, new File(dir + i + ".db").isFile());
        }
        assertFalse(new File(dir + FRAMES + ".db").exists());
        assertNotNull(thumbnails.get(0));
        assertFalse(thumbnails.get(0).isEmpty());

        player.seek(0.5);
        // 0.5 s at 10 fps is frame 5, red 20 * 5 = 100, within 8 for lossy coding; reading entry 0
        // right away expects no pixels before this seek and the seeked frame delivered by the time
        // seek returns.
        assertEquals(100, shownRed.get(0), 8);

        player.seek(0);
        player.setPlaying(true);
        // At least seven frames must be recorded after play starts from 0; entry 0 is the earlier
        // seek's frame.
        waitUntil("playback", () -> shownRed.size() >= 7);
        player.setPlaying(false);
        // The copy is taken after pausing, and red rises 20 per frame, so entry 6 above entry 2
        // shows that later frames were shown rather than one repeated.
        List<Integer> played = new ArrayList<>(shownRed);
        assertTrue("frames advance while playing: " + played, played.get(6) > played.get(2));
    }

    /** A side over 720 px: reduced s-<n>.db copies are written too, and playback reads those. */
    @Test
    public void largeVideoPlaysFromReducedFrameFiles() {
        Context context = RuntimeEnvironment.getApplication();
        // A 960x720 clip of two frames, so its sides exceed 720 px.
        File mp4 = makeVideo(context, 960, 720, 2);
        HardVideoDecoder decoder = new HardVideoDecoder();
        assertEquals(0, decoder.initDecoder(context, Uri.fromFile(mp4), 2));
        int[] shownSize = new int[2];
        VideoPlayer player = new VideoPlayer();
        player.init(decoder, false, new VideoPlayer.OnProgressChangedListener() {
            @Override public void onCurrentPTSChanged(long currentPTS) { }
            @Override public void onStop() { }
            @Override public void updatePixels(int[] pixels, int w, int h, long pts) {
                shownSize[0] = w;
                shownSize[1] = h;
            }
        });
        String dir = context.getFilesDir().getPath() + "/VideoPixels/";
        boolean[] done = {false};
        // |= keeps done true once the completion callback has come.
        player.decodeToSandbox(dir, 1, (bitmaps, progress, msg) -> done[0] |= progress == 1.0f);
        waitUntil("decoding", () -> done[0]);

        assertTrue(new File(dir + "1.db").isFile());
        // Frame 1 exists both at full size and as the reduced s- copy.
        assertTrue(new File(dir + "s-1.db").isFile());
        assertTrue(decoder.haveThumbnail());
        player.seek(0.1);
        // 0.1 s is frame 1, and playback delivers 720x540: 960x720 scaled by 0.75, so the longer
        // side is 720.
        assertArrayEquals(new int[]{720, 540}, shownSize);
    }

    /** Play pressed before any frame file is written, for a clip with sound and a silent one: frames show once written. */
    @Test
    public void playStartedBeforeTheFrameFilesShowsThemOnceWritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String dir = context.getFilesDir().getPath() + "/VideoPixels/";
        // The first clip comes from TestMedia.ffmpegClip with 44100 as its argument and the second
        // is the app-encoded silent clip, so both kinds go through the same steps.
        for (File mp4 : new File[] {com.torderix.demo.editor.TestMedia.ffmpegClip(context, 44100), makeVideo(context, W, H, FRAMES)}) {
            HardVideoDecoder decoder = new HardVideoDecoder();
            assertEquals(0, decoder.initDecoder(context, Uri.fromFile(mp4), 2));
            List<Long> shown = Collections.synchronizedList(new ArrayList<>());
            VideoPlayer player = new VideoPlayer();
            player.init(decoder, false, new VideoPlayer.OnProgressChangedListener() {
                @Override public void onCurrentPTSChanged(long currentPTS) { }
                @Override public void onStop() { }
                @Override public void updatePixels(int[] pixels, int w, int h, long pts) {
                    shown.add(pts);
                }
            });
            // Clears the frame directory so no file from an earlier clip is there when play
            // starts.
            VideoPlayer.remove(new File(dir));
            // The directory is set directly, before setPlaying, so the player looks in it before
            // decodeToSandbox has written anything.
            player.mVideoPixelsDir = dir;
            player.setPlaying(true);
            player.decodeToSandbox(dir, 0, (bitmaps, progress, msg) -> { });
            waitUntil("frames shown", () -> shown.size() >= 3);
            // Each player is released before the next clip reuses the same directory.
            player.release();
        }
    }

    /** The waveform of a steady tone is flat: each value is its group's peak, whatever the peak's sign. */
    @Test
    public void waveformOfASteadyToneIsFlat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HardVideoDecoder decoder = new HardVideoDecoder();
        assertEquals(0, decoder.initDecoder(context, Uri.fromFile(com.torderix.demo.editor.TestMedia.ffmpegClip(context, 44100)), 1));
        short[][] wave = {null};
        // Only the call with progress 1f keeps its data, as the finished waveform.
        decoder.getAudioFilteredSampleData((data, progress) -> {
            if (progress == 1f) wave[0] = data;
        });
        waitUntil("waveform", () -> wave[0] != null);
        int max = 0;
        // The peak is the largest magnitude over the whole waveform.
        for (short v : wave[0]) max = Math.max(max, Math.abs(v));
        // The first and last five values are exempt; every other one must exceed 80% of the peak
        // in magnitude, so with a peak of 20000 each must be beyond 16000, positive or negative.
        for (int k = 5; k < wave[0].length - 5; k++) {
            assertTrue("value " + k + ": " + wave[0][k] + " of " + max, Math.abs(wave[0][k]) > max * 0.8);
        }
        decoder.release();
    }

    /** The sound after a seek comes from the restarted decoder, from the seek point on, and ends at the end of the track. */
    @Test
    public void seekAudioCoverFrameGivesTheSoundFromTheSeekToTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HardVideoDecoder decoder = new HardVideoDecoder();
        assertEquals(0, decoder.initDecoder(context, Uri.fromFile(com.torderix.demo.editor.TestMedia.ffmpegClip(context, 44100)), 1));
        // 2 s, given in microseconds.
        decoder.seek(2_000_000);
        List<Long> pts = Collections.synchronizedList(new ArrayList<>());
        // copyNextSeekAudioCoverFrame can block while waiting for sound, so it is pulled on its
        // own thread; null ends the loop.
        Thread puller = new Thread(() -> {
            try {
                for (AudioSamples s; (s = decoder.copyNextSeekAudioCoverFrame()) != null; ) pts.add(s.mPTS);
            } catch (InterruptedException e) {
                // stopped by the test
            }
        });
        // A daemon thread, so a puller that stays blocked does not keep the JVM alive.
        puller.setDaemon(true);
        puller.start();
        // join waits up to 20 s; a thread still alive then is interrupted, and the test fails with
        // the number of chunks it got.
        puller.join(20000);
        boolean waiting = puller.isAlive();
        puller.interrupt();
        assertFalse("still waiting for sound, got " + pts.size() + " chunks", waiting);
        assertFalse(pts.isEmpty());
        // The first chunk must start within 0.1 s of the 2 s seek point, and the last must start
        // after 2.8 s.
        assertEquals(2_000_000, pts.get(0), 100_000);
        assertTrue("last " + pts.get(pts.size() - 1), pts.get(pts.size() - 1) > 2_800_000);
        decoder.release();
    }
}
