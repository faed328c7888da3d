// Host-side start of the app (not a unit test; its name does not end in Test, so `mvn test` runs it only
// when asked: `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`).
// Starts the app the way Android does: the stand-in server of stubs/host first (on the port of the
// server_url setting), then Robolectric creates the manifest's Application, the device's album is set up
// (HostAlbumProvider, filled from -Dalbum=<folder> when given), then the activity that the manifest
// declares for MAIN/LAUNCHER is resolved through the PackageManager and started. The first screen
// (with the first-run consent dialog, if it shows) is drawn into a Bitmap (graphicsMode NATIVE)
// and saved as target/screenshot.png (or <build.dir>/screenshot.png when -Dbuild.dir is given).
package com.torderix.standin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.torderix.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.server_url)).getPort();
        try {
            StandInServer.start(port);
        } catch (RuntimeException e) {
            // another process of this machine (e.g. a test run) already serves the port: the app uses that one
            try (java.net.Socket probe = new java.net.Socket("localhost", port)) {
                System.out.println("StartApp: port " + port + " is already served by another process; using it");
            } catch (java.io.IOException none) {
                throw e;
            }
        }

        // the device's album, set up before the app starts; -Dalbum=<folder> puts that folder's files (and its
        // sub-folders') in it, each sub-folder an album of its own
        HostAlbumProvider.setUp(app);
        String album = System.getProperty("album");
        if (album != null) {
            try (Stream<Path> files = Files.walk(Paths.get(album))) {
                files.filter(Files::isRegularFile).sorted().forEach(p -> HostAlbumProvider.add(p.toFile()));
            }
            System.out.println("StartApp: album " + album + ", " + HostAlbumProvider.saved.size() + " files");
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest declares no MAIN/LAUNCHER activity");
        }
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(app.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("StartApp: application " + app.getClass().getName() + ", launcher " + name);

        // frames come only when the clock moves (as on a device, one per 16 ms): the app's views rebuild
        // their constraints before every draw, which would otherwise make Robolectric draw without end
        ShadowChoreographer.setPaused(true);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launcher).setup();
        Activity activity = controller.get();
        // let the first screen's background loads (bitmaps, lists) finish and post their results
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }

        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getHeight() > 0 ? decor.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // the first-run consent dialog (if shown) is a window of its own: draw it over the screen, centred
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            canvas.translate((w - dialogView.getWidth()) / 2f, (h - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // the build directory (target/, or -Dbuild.dir) holds the linked resources named in test_config
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        File out = new File(buildDir, "screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("StartApp: first screen saved to " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
        assertNotNull(activity);
    }
}
