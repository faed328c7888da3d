// Host stand-in for the device's media muxer: writes the samples into a real mp4 through FFmpeg.
package com.torderix.standin;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import dalvik.system.CloseGuard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Host stand-in for the device's media muxer (registered in robolectric.properties): the tracks
 * added with their formats and the samples written go into a file of the asked format (mp4, webm,
 * 3gpp, ogg) through FFmpeg's libavformat (stubs/native/hostMediaProbe/codec.c). Robolectric's own
 * muxer only copies the sample bytes one after another, which no player reads.
 */
@Implements(MediaMuxer.class)
public class ShadowHostMediaMuxer {
    static {
        System.loadLibrary("hostMediaProbe");
    }

    private static native long open(String path, int format);
    private static native int addTrack(long muxer, String mime, int sampleRate, int channels, int width, int height, byte[] csd);
    private static native int start(long muxer);
    private static native void write(long muxer, int track, byte[] data, long timeUs, int flags);
    private static native void stop(long muxer);

    @RealObject
    private MediaMuxer realMuxer;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        long muxer = path == null ? 0 : open(path, format);
        if (muxer == 0) {
            throw new IOException("Failed to open " + path);
        }
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mCloseGuard", CloseGuard.get());
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mLastTrackIndex", -1);
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mNativeObject", muxer);
        ReflectionHelpers.setField(MediaMuxer.class, realMuxer, "mState", 0); // initialized
    }

    @Implementation
    protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
        MediaFormat format = new MediaFormat();
        byte[] csd = null;
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof String) {
                format.setString(keys[i], (String) values[i]);
            } else if (values[i] instanceof Integer) {
                format.setInteger(keys[i], (Integer) values[i]);
            } else if (keys[i].equals("csd-0")) {
                ByteBuffer b = ((ByteBuffer) values[i]).duplicate();
                csd = new byte[b.remaining()];
                b.get(csd);
            }
        }
        return addTrack(muxer, format.getString(MediaFormat.KEY_MIME), format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 0),
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 0), format.getInteger(MediaFormat.KEY_WIDTH, 0),
                format.getInteger(MediaFormat.KEY_HEIGHT, 0), csd);
    }

    @Implementation
    protected static void nativeStart(long muxer) {
        if (start(muxer) < 0) {
            throw new IllegalStateException("Failed to start the muxer");
        }
    }

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer byteBuf, int offset, int size, long timeUs, int flags) {
        byte[] data = new byte[size];
        ByteBuffer b = byteBuf.duplicate();
        b.limit(offset + size).position(offset);
        b.get(data);
        write(muxer, track, data, timeUs, flags);
    }

    @Implementation
    protected static void nativeStop(long muxer) {
        stop(muxer);
    }
}
