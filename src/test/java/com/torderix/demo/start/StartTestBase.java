package com.torderix.demo.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torderix.demo.HomePage.HomePageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app at its launcher screen and drives it the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartTestBase {
    protected Application app;
    protected ActivityController<HomePageActivity> homeController;
    protected HomePageActivity home;

    /** Frames come only when the test clock moves (the screens rebuild constraints before every draw). */
    @Before
    public void setUpApp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper until the condition holds (worker threads keep running meanwhile). */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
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

    /** The launcher screen; with agree, the first-run consent is given as a user gives it. */
    protected HomePageActivity startHome(boolean agree) {
        homeController = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = homeController.get();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (agree && d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return home;
    }

    protected File files(String path) {
        return new File(app.getFilesDir(), path);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add((T) root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(findAll(g.getChildAt(i), type));
        }
        return out;
    }

    /** The view (of the given type) whose text is exactly text. */
    protected static View withText(View root, String text) {
        for (TextView t : findAll(root, TextView.class)) {
            if (text.contentEquals(t.getText())) return t;
        }
        return null;
    }

    protected static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing clickable", v);
        return v;
    }

    /** The next activity started for a result (also taken off the queue of started activities). */
    protected static org.robolectric.shadows.ShadowActivity.IntentForResult nextStartedForResult(android.app.Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    protected static Intent nextStarted(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- MediaStore: rows the pickers query, served by a provider registered for the "media" authority ----

    /** Registers the test's MediaStore provider and grants the storage permission the pickers ask for. */
    protected void mediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Two photos, two videos (10 s and 40 s) and two audio files, all in the "Camera" album. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String kind = uri.getPathSegments().get(1); // images / video / audio
            MatrixCursor c = new MatrixCursor(projection);
            for (int id = 1; id <= 2; id++) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": row[i] = kind.equals("images") ? id : kind.equals("video") ? 10 + id : 20 + id; break;
                        case "width": row[i] = 640; break;
                        case "height": row[i] = 480; break;
                        case "bucket_id": row[i] = 7; break;
                        case "bucket_display_name": row[i] = "Camera"; break;
                        case "duration": row[i] = id == 1 ? 10000L : 40000L; break;
                        case "_display_name": row[i] = kind + id; break;
                        default: row[i] = null;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File f = new File(getContext().getCacheDir(), "media.png");
            if (!f.exists()) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    throw new java.io.FileNotFoundException(e.toString());
                }
            }
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
