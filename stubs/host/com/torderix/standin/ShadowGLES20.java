// Stand-in for the GL device under Robolectric: glReadPixels reads the engine stand-in's last drawn frame (see below).
package com.torderix.standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Part of the GL device stand-in (see ShadowGLSurfaceView): glReadPixels (also reached as
 * GLES30.glReadPixels) reads the frame the engine stand-in (libFPTordeRixNative) last drew on the
 * calling GL thread, as GL_RGBA / GL_UNSIGNED_BYTE rows from the bottom up. Robolectric's own
 * GLES20 fakes (object ids, status queries) are kept.
 */
@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {

    /** In libFPTordeRixNative.so: fills out with w*h RGBA pixels starting at (x, y). */
    private static native void readFramebuffer(int x, int y, int w, int h, byte[] out);

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        if (width <= 0 || height <= 0 || pixels == null) return;
        byte[] rgba = new byte[width * height * 4];
        try {
            readFramebuffer(x, y, width, height, rgba);
        } catch (UnsatisfiedLinkError e) {
            return; // no engine loaded: nothing was drawn
        }
        if (pixels instanceof IntBuffer) {
            int[] ints = new int[width * height];
            ByteBuffer.wrap(rgba).order(ByteOrder.nativeOrder()).asIntBuffer().get(ints);
            ((IntBuffer) pixels).duplicate().put(ints, 0, Math.min(ints.length, pixels.remaining()));
        } else if (pixels instanceof ByteBuffer) {
            ((ByteBuffer) pixels).duplicate().put(rgba, 0, Math.min(rgba.length, pixels.remaining()));
        }
    }
}
