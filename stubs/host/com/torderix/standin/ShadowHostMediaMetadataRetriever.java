// Host stand-in for the device's MediaMetadataRetriever (registered in robolectric.properties): a video's size and
// its frames, read with the `ffmpeg`/`ffprobe` programs, for the members the app calls (Robolectric's own shadow
// answers only what a test registered beforehand).
package com.torderix.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Implements(MediaMetadataRetriever.class)
public class ShadowHostMediaMetadataRetriever {
    private String source;

    @Implementation
    protected void setDataSource(String path) {
        source = path;
    }

    /** A local path or a network address (ffmpeg reads both). */
    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        source = uri;
    }

    /** The first video stream's width and height; null for other keys or when the source has no video. */
    @Implementation
    protected String extractMetadata(int keyCode) {
        String key = keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "width"
                : keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "height" : null;
        if (key == null || source == null) return null;
        byte[] out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=" + key,
                "-of", "default=noprint_wrappers=1:nokey=1", source);
        String value = out == null ? "" : new String(out).trim();
        return value.isEmpty() ? null : value;
    }

    /** The frame at timeUs (the nearest one at or after it), or null when none can be decoded. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return frame(timeUs, null);
    }

    /** The frame at timeUs scaled to fit dstWidth × dstHeight, keeping its aspect ratio, as on a device. */
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        return frame(timeUs, "scale=" + dstWidth + ":" + dstHeight + ":force_original_aspect_ratio=decrease");
    }

    private Bitmap frame(long timeUs, String filter) {
        if (source == null) return null;
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6),
                "-i", source, "-frames:v", "1"));
        if (filter != null) cmd.addAll(Arrays.asList("-vf", filter));
        cmd.addAll(Arrays.asList("-f", "image2pipe", "-c:v", "png", "-"));
        byte[] png = run(cmd.toArray(new String[0]));
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The program's output, or null when it fails. */
    private static byte[] run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            return p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0 ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
