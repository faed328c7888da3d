package com.torderix.demo.ai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.account.AccountTestBase;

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

    /** The shared album, as a MediaStore provider that stores what the app saves into it. */
    public static class Album extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();
        static final List<File> saved = new ArrayList<>();

        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }

        public String getType(Uri u) { return null; }

        public Uri insert(Uri u, ContentValues v) {
            saved.add(new File(getContext().getCacheDir(), "album" + (saved.size() + 1)));
            rows.add(new ContentValues(v));
            return Uri.withAppendedPath(u, "" + rows.size());
        }

        public int delete(Uri u, String s, String[] a) { return 0; }

        public int update(Uri u, ContentValues v, String s, String[] a) { return 1; }

        public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(saved.get(Integer.parseInt(u.getLastPathSegment()) - 1),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    protected static void album() {
        Album.rows.clear();
        Album.saved.clear();
        Robolectric.setupContentProvider(Album.class, "media");
        shadowOf(MainApplication.mApplication).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The MIME type of the last file saved to the album, once it has bytes. */
    protected static String lastSaved() {
        int n = Album.rows.size();
        return n > 0 && Album.saved.get(n - 1).length() > 0 ? Album.rows.get(n - 1).getAsString("mime_type") : null;
    }
}
