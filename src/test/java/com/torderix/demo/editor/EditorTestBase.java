package com.torderix.demo.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.demo.HomePage.PickingExamplePhotoView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app at its launcher screen and opens the editor the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    protected ActivityController<HomePageActivity> homeController;
    protected HomePageActivity home;
    protected ActivityController<EditImageActivity> editorController;
    protected EditImageActivity editor;

    /**
     * Frames only come when the test clock moves: the editor's views rebuild their constraints
     * before every draw, which would otherwise make Robolectric draw frame after frame forever.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        // the photo album, where pickers take media from and exports go to (with the native graphics loaded)
        com.torderix.standin.HostAlbumProvider.setUp(org.robolectric.RuntimeEnvironment.getApplication());
    }

    protected static volatile Throwable crash;
    private Thread.UncaughtExceptionHandler previousHandler;

    @org.junit.After
    public void restoreCrashHandler() {
        if (previousHandler != null) Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        crash = null;
    }

    /** Runs what is due on the main thread and one frame (16 ms of test time). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (crash != null) {
            Throwable c = crash;
            crash = null;
            throw new AssertionError("crash on a worker thread", c);
        }
    }

    /** Runs the main looper until the condition holds (worker threads keep running meanwhile). */
    protected static void waitUntil(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets ms of test time pass on the main thread (frame by frame) and as much on the wall clock: the app's delayed
     * posts (AllSmallTool/FPEditAnimationView.postOnMainThread) and the preview's 150 ms touch queue go by it.
     */
    protected static void sleepIdle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idle();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A finger stroke across the preview, from (x0,y0) to (x1,y1) in fractions of its size. */
    protected void stroke(View v, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        // the preview handles a gesture's events 150 ms late
        sleepIdle(300);
    }

    /** Taps a Home tool and waits for its page. */
    protected void openTool(View homeItem, int pageType) {
        homeItem.performClick();
        waitUntil("page " + pageType, () -> editor.mPageType == pageType, 5000);
        // the page switch animates for 350 ms, then the preview takes the page's edit model
        sleepIdle(800);
    }

    /** Draws the editor's screen once, as the display would. */
    protected void drawScreen() {
        View root = editor.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        root.draw(new android.graphics.Canvas(b));
    }

    /** A private view of the app, as the user sees it on screen. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        return (T) org.robolectric.util.ReflectionHelpers.getField(owner, name);
    }

    /** The view under root showing the given text. */
    protected static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The launcher screen, with the first-start agreement accepted. */
    protected HomePageActivity startHome() {
        homeController = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = homeController.get();
        idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // A crash on a worker thread fails the test instead of the crash reporter ending the run.
        if (previousHandler == null) previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (e instanceof ThreadDeath) return; // a player thread stopped on purpose
            e.printStackTrace();
            crash = e;
        });
        return home;
    }

    /** Taps example cell n on the launcher screen and starts the editor it asks for. */
    protected EditImageActivity openExample(int n) {
        startHome();
        PickingExamplePhotoView examples = find(home.getWindow().getDecorView(), PickingExamplePhotoView.class);
        assertNotNull(examples);
        RecyclerView list = find(examples, RecyclerView.class);
        waitUntil("example cell " + n, () -> list.findViewHolderForAdapterPosition(n) != null, 5000);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        return startEditor(shadowOf(home).getNextStartedActivity());
    }

    /** Picks the clip from the album as a video on the launcher screen, opens it and waits for its frames. */
    protected EditImageActivity openVideo(java.io.File clip) {
        startHome();
        ((View) field(home, "mStartEditView")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, 200, new Intent().putExtra("uri", android.net.Uri.fromFile(clip).toString()).putExtra("isVideo", true));
        sleepIdle(100);
        startEditor(shadowOf(home).getNextStartedActivity());
        waitUntil("frame files", () -> {
            java.io.File[] f = new java.io.File(editor.getFilesDir(), "VideoPixels").listFiles();
            return editor.mVideoPlayer != null && f != null && f.length >= 30;
        }, 30000);
        return editor;
    }

    /** Starts the editor with the intent the launcher sent and waits until its pages are built. */
    protected EditImageActivity startEditor(Intent intent) {
        assertNotNull("no editor started", intent);
        editorController = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        editor = editorController.get();
        waitUntil("editor shown", () -> editor.mConstraintLayout.getAlpha() == 1.0f && editor.mPageType == 0, 10000);
        return editor;
    }
}
