package com.torderix.demo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torderix.standin.AIServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Media files a user would pick from the album, made on the fly. */
public final class TestMedia {
    private TestMedia() {
    }

    /** An mp4 clip (made with the app's own encoder): frame i has red level 20 * i. */
    static File video(Context c, int w, int h, int fps, int frames) {
        File mp4 = new File(c.getCacheDir(), "picked-" + w + "x" + h + ".mp4");
        com.torderix.demo.Foundation.VideoX264Encoder encoder = new com.torderix.demo.Foundation.VideoX264Encoder();
        encoder.initEncoder(mp4.getPath(), 0, false, fps, 0, w, h, 0);
        encoder.start();
        for (int i = 0; i < frames; i++) {
            int[] argb = new int[w * h];
            java.util.Arrays.fill(argb, 0xFF000000 | (20 * i) << 16 | 0x40);
            encoder.encodeVideoFrameARGB(argb);
        }
        encoder.stop();
        return mp4;
    }

    /** An mp4 clip of secs seconds with a mono 440 Hz tone (16-bit, 44.1 kHz) as its sound. */
    static File clipWithSound(Context c, int secs) {
        File mp4 = new File(c.getCacheDir(), "song-" + secs + "s.mp4");
        com.torderix.demo.Foundation.VideoX264Encoder encoder = new com.torderix.demo.Foundation.VideoX264Encoder();
        encoder.initEncoder(mp4.getPath(), 1, false, 10, 0, 32, 32, 0);
        encoder.start();
        for (int s = 0; s < secs * 10; s++) {
            int[] argb = new int[32 * 32];
            java.util.Arrays.fill(argb, 0xFF204060);
            encoder.encodeVideoFrameARGB(argb);
            byte[] pcm = new byte[4410 * 2];
            for (int i = 0; i < 4410; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (s * 4410 + i) / 44100.0));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            encoder.encodeAudioSamples(pcm);
        }
        encoder.stop();
        return mp4;
    }

    /**
     * A 3 s phone-like mp4 made with the ffmpeg program: 64x48 at 10 fps, H.264, with a 440 Hz mono
     * AAC tone at the given rate, or silent (no audio track) for rate 0.
     */
    public static File ffmpegClip(Context c, int rate) throws Exception {
        File mp4 = new File(c.getCacheDir(), "clip-" + rate + ".mp4");
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", "testsrc=s=64x48:r=10:d=3"));
        if (rate > 0) args.addAll(List.of("-f", "lavfi", "-i", "sine=f=440:r=" + rate + ":d=3", "-c:a", "aac"));
        args.addAll(List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", mp4.getPath()));
        AIServer.ffmpeg(args.toArray(new String[0]));
        return mp4;
    }

    /**
     * A 4 s half-tone sound made with the ffmpeg program: a 440 Hz AAC tone at the given rate for one
     * half, silence for the other; an mp4 with a video track, or an m4a.
     */
    static File halfTone(Context c, int rate, boolean toneFirst, String ext) throws Exception {
        File f = new File(c.getCacheDir(), "half-" + rate + "-" + toneFirst + "." + ext);
        String tone = "0.5*sin(2*PI*440*t)", halves = toneFirst ? tone + ",0" : "0," + tone;
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", "aevalsrc='if(lt(t,2)," + halves + ")':s=" + rate + ":d=4"));
        if (ext.equals("mp4")) args.addAll(List.of("-f", "lavfi", "-i", "testsrc=s=64x48:r=10:d=4", "-c:v", "libx264", "-pix_fmt", "yuv420p"));
        args.addAll(List.of("-c:a", "aac", f.getPath()));
        AIServer.ffmpeg(args.toArray(new String[0]));
        return f;
    }

    /** A JPEG photo with a few shapes, in the app's cache folder. */
    static File photo(Context c, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.rgb(30, 120, 200));
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        canvas.drawCircle(w / 3f, h / 2f, h / 4f, p);
        File f = new File(c.getCacheDir(), "picked-" + w + "x" + h + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
