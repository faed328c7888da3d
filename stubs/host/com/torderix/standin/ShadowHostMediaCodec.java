package com.torderix.standin;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

/**
 * Host stand-in for the device's codecs (registered in robolectric.properties): the host has no
 * video decoder, so asking for one fails with IOException as on a device that lacks it; other
 * codecs are Robolectric's own pass-through ones.
 */
@Implements(MediaCodec.class)
public class ShadowHostMediaCodec extends ShadowMediaCodec {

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
