package com.torderix.demo.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.standin.AIServer;
import com.torderix.standin.HostAlbumProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app at its launcher screen and drives it the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartTestBase {
    protected Application app;
    protected ActivityController<HomePageActivity> homeController;
    protected HomePageActivity home;

    /** Frames come only when the test clock moves (the screens rebuild constraints before every draw); the album starts empty. */
    @Before
    public void setUpApp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        HostAlbumProvider.setUp(app);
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

    /** A media file of the user's own in the album's Camera folder, made by the ffmpeg program from a lavfi source (and options). */
    public static Uri albumMedia(Context c, String name, String... source) throws Exception {
        File f = new File(c.getCacheDir(), "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i"));
        args.addAll(Arrays.asList(source));
        args.add(f.getPath());
        AIServer.ffmpeg(args.toArray(new String[0]));
        return HostAlbumProvider.add(f);
    }
}
