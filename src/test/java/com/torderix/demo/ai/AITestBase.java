package com.torderix.demo.ai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.account.AccountTestBase;
import com.torderix.standin.HostAlbumProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** AI screens started by intent as the host starts them, with the stand-in server in-process. */
public abstract class AITestBase extends AccountTestBase {
    protected String phone;

    /** Frames only with the clock: some views rebuild their constraints before every draw, which would never settle. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The AI link is process-wide: a screen left open by a test must not hold it for the next. */
    @After
    public void closeLink() {
        XXX.closeAIServer();
    }

    /** Starts the screen logged out; it asks for the login screen (by itself, or after tapping loginTap); logs in there and returns to the screen. */
    protected <T extends Activity> ActivityController<T> openLoggedIn(Class<T> screen, Intent intent, String loginTap) throws Exception {
        phone = account("pw1234");
        ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? new Intent(MainApplication.mApplication, screen) : intent).setup();
        if (loginTap != null) tap(root(c.get()), loginTap);
        waitUntil("login screen asked for", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
        c.pause();
        LoginActivity login = next(c.get(), LoginActivity.class);
        type(root(login), 0, phone);
        type(root(login), 1, "pw1234");
        tap(root(login), "已阅读并同意");
        tap(root(login), "登录");
        waitUntil("logged in", login::isFinishing);
        assertTrue(XXX.isLogin());
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** waitUntil for slow work (re-encoding a video): gives it up to a minute in 15 s rounds. */
    protected static void waitLong(String what, java.util.function.BooleanSupplier cond) {
        for (int i = 0; i < 3 && !cond.getAsBoolean(); i++) {
            try {
                waitUntil(what, cond);
            } catch (AssertionError e) {
                // next round
            }
        }
        waitUntil(what, cond);
    }

    protected static File files(String path) {
        return new File(MainApplication.mApplication.getFilesDir(), path);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        views(root, views);
        List<T> out = new ArrayList<>();
        for (View v : views) if (type.isInstance(v)) out.add((T) v);
        return out;
    }

    protected static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps inside the content box of a shown popover (after it has been drawn). */
    protected static void tapPopover(PopoverView p) {
        waitUntil("popover drawn", () -> p.getAlpha() == 1.0f && p.getWidth() > 0);
        for (int y = 0; y < p.getHeight(); y += 4) {
            for (int x = 0; x < p.getWidth(); x += 4) {
                if (p.pointIsInContentSize(x, y)) {
                    touch(p, MotionEvent.ACTION_DOWN, x, y);
                    touch(p, MotionEvent.ACTION_UP, x, y);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no content box in popover");
    }

    /** The shared album: the host stand-in for the MediaStore provider, and the storage permission granted. */
    protected static void album() {
        HostAlbumProvider.setUp(MainApplication.mApplication);
    }

    /** Whether the last file saved to the album is a non-empty one in folder (e.g. "Pictures/Flow Photo") ending in suffix. */
    protected static boolean savedToAlbum(String folder, String suffix) {
        synchronized (HostAlbumProvider.saved) {
            if (HostAlbumProvider.saved.isEmpty()) return false;
            File f = HostAlbumProvider.saved.get(HostAlbumProvider.saved.size() - 1);
            return f.getParent().endsWith(folder) && f.getName().endsWith(suffix) && f.length() > 0;
        }
    }
}
