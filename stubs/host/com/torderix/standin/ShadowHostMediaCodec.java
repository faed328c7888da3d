// Host stand-in for the device's codecs: audio decoders to PCM through FFmpeg, no video decoder.
package com.torderix.standin;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Host stand-in for the device's codecs (registered in robolectric.properties): the host has no
 * video decoder, so asking for one fails with IOException as on a device that lacks it; an audio
 * decoder decodes each queued sample of the track to 16-bit interleaved PCM through FFmpeg
 * (stubs/native/hostMediaProbe/codec.c) inside Robolectric's own codec, which keeps the buffers;
 * other codecs are Robolectric's pass-through ones.
 */
@Implements(MediaCodec.class)
public class ShadowHostMediaCodec extends ShadowMediaCodec {
    static {
        System.loadLibrary("hostMediaProbe");
    }

    private static native long openDecoder(String mime, int sampleRate, int channels, byte[] csd);
    private static native int decode(long decoder, ByteBuffer in, int pos, int len, ByteBuffer out, int cap);
    private static native void closeDecoder(long decoder);

    /** One decoder per codec, opened for the format it is configured with. */
    private static class AudioDecoder implements CodecConfig.Codec {
        private final String mMime;
        private long mDecoder;

        AudioDecoder(String mime) {
            mMime = mime;
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            ByteBuffer csd = format.getByteBuffer("csd-0");
            byte[] config = null;
            if (csd != null) {
                config = new byte[csd.remaining()];
                csd.duplicate().get(config);
            }
            mDecoder = openDecoder(mMime, format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 44100),
                    format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 1), config);
            if (mDecoder == 0) {
                throw new IllegalArgumentException("No decoder for " + format);
            }
        }

        @Override
        public synchronized void process(ByteBuffer in, ByteBuffer out) {
            if (mDecoder == 0) {
                throw new IllegalStateException("The codec is released");
            }
            out.position(decode(mDecoder, in, in.position(), in.remaining(), out, out.capacity()));
        }

        synchronized void close() {
            if (mDecoder != 0) {
                closeDecoder(mDecoder);
            }
            mDecoder = 0;
        }
    }

    private AudioDecoder mAudioDecoder;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (encoder || !nameIsType || !name.startsWith("audio/")) {
            super.__constructor__(name, nameIsType, encoder);
            return;
        }
        // Robolectric's codec takes the decoder registered for its type when it is made.
        synchronized (ShadowHostMediaCodec.class) {
            mAudioDecoder = new AudioDecoder(name);
            addDecoder(name, new CodecConfig(1 << 16, 1 << 18, mAudioDecoder));
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    @Implementation
    protected void native_release() {
        if (mAudioDecoder != null) {
            mAudioDecoder.close();
        }
    }

    @Implementation
    protected static MediaCodec createDecoderByType(String type) throws IOException {
        if (type != null && type.startsWith("video/")) {
            throw new IOException("No video decoder for " + type);
        }
        return ReflectionHelpers.callConstructor(MediaCodec.class,
                ClassParameter.from(String.class, type),
                ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }
}
