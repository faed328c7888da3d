// Stand-in for the GL device under Robolectric: runs a GLSurfaceView renderer as a device GL thread would (see below).
package com.torderix.standin;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stand-in for the GL device under Robolectric (which has no GL, so a GLSurfaceView's renderer is
 * never called there). Registered for every run in robolectric.properties. Like a device's GL
 * thread, each GLSurfaceView with a renderer gets its own thread that calls the renderer's
 * onSurfaceCreated when the view is attached to a window, onSurfaceChanged when its size is known
 * or changes, and onDrawFrame continuously (about 60 frames a second) or, in
 * RENDERMODE_WHEN_DIRTY, once per requestRender; queueEvent runnables run on that thread before
 * the next frame, onPause/onResume stop and restart the frames. There is no GL context: the
 * renderer gets null for the GL10 and the EGLConfig. The thread ends when the view is detached or
 * when the test that made it is over.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    @RealObject
    private GLSurfaceView realView;

    private Device device;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        device = new Device(renderer, renderMode);
        realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                device.attach(v.getWidth(), v.getHeight());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                device.detach();
            }
        });
        realView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> device.resize(r - l, b - t));
        if (realView.isAttachedToWindow()) {
            device.attach(realView.getWidth(), realView.getHeight());
        }
    }

    @Implementation
    protected void setRenderMode(int mode) {
        renderMode = mode;
        if (device != null) device.setRenderMode(mode);
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (device != null) device.requestRender();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (device != null) device.queueEvent(r);
    }

    @Implementation
    protected void onPause() {
        if (device != null) device.setPaused(true);
    }

    @Implementation
    protected void onResume() {
        if (device != null) device.setPaused(false);
    }

    /** The GL thread of one view. */
    private static class Device implements Runnable {
        private final GLSurfaceView.Renderer renderer;
        private final Object testApp = RuntimeEnvironment.getApplication();
        private final ArrayList<Runnable> events = new ArrayList<>();
        private Thread thread;
        private int mode;
        private boolean attached, paused, created, sizeChanged, renderRequested;
        private int width, height;

        Device(GLSurfaceView.Renderer renderer, int mode) {
            this.renderer = renderer;
            this.mode = mode;
        }

        synchronized void attach(int w, int h) {
            attached = true;
            created = false;
            renderRequested = true;
            if (w > 0 && h > 0) {
                width = w;
                height = h;
                sizeChanged = true;
            }
            if (thread == null) {
                thread = new Thread(this, "GLThread stand-in");
                thread.setDaemon(true);
                thread.start();
            }
            notifyAll();
        }

        synchronized void detach() {
            attached = false;
            thread = null;
            notifyAll();
        }

        synchronized void resize(int w, int h) {
            if (w > 0 && h > 0 && (w != width || h != height)) {
                width = w;
                height = h;
                sizeChanged = true;
                renderRequested = true;
                notifyAll();
            }
        }

        synchronized void setRenderMode(int m) {
            mode = m;
            notifyAll();
        }

        synchronized void requestRender() {
            renderRequested = true;
            notifyAll();
        }

        synchronized void queueEvent(Runnable r) {
            events.add(r);
            notifyAll();
        }

        synchronized void setPaused(boolean p) {
            paused = p;
            if (!p) renderRequested = true;
            notifyAll();
        }

        /** Reads the field, not getApplication(), which could build the next test's application. */
        @SuppressWarnings("deprecation")
        private boolean testOver() {
            return RuntimeEnvironment.application != testApp;
        }

        @Override
        public void run() {
            Thread me = Thread.currentThread();
            while (true) {
                ArrayList<Runnable> todo;
                boolean create, change, draw;
                int w, h;
                synchronized (this) {
                    while (thread == me && !testOver() && !(attached && !paused
                            && (!events.isEmpty() || !created || (width > 0 && (sizeChanged || renderRequested
                            || mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))))) {
                        try {
                            wait(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (thread != me || testOver()) return;
                    todo = new ArrayList<>(events);
                    events.clear();
                    create = !created;
                    created = true;
                    change = sizeChanged && width > 0;
                    sizeChanged = false;
                    draw = width > 0 && (renderRequested || mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    renderRequested = false;
                    w = width;
                    h = height;
                }
                for (Runnable r : todo) r.run();
                if (create) renderer.onSurfaceCreated(null, null);
                if (change) renderer.onSurfaceChanged(null, w, h);
                if (draw) {
                    renderer.onDrawFrame(null);
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
