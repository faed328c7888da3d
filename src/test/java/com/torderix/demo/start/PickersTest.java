/*
 * Exercises the app's picker activities over an album filled before each test with six files that
 * albumMedia makes with ffmpeg: two photos, two videos and two sounds. Each test builds a picker
 * from an intent, waits until its grid lists the expected count, taps a cell or button the way a
 * user would, and reads the finished activity's result code and "uri" extra from its shadow. The
 * start-creating flow also hands that result back to the home screen with receiveResult and checks
 * what the home screen starts next. Position 0 is the newest file, so each item's position follows
 * from the order of the calls in fillAlbum.
 */
package com.torderix.demo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.LocalAudioGridView;
import com.torderix.demo.Foundation.MediaGridView;
import com.torderix.demo.Foundation.PickingImageOnlyActivity;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.PickingAudio.PickingAudioActivity;
import com.torderix.demo.PickingAudio.PickingLocalAudioActivity;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.PickingOnlyPic.PickingOnlyPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The media pickers: each lists the album's own media (newest first) and returns its result code and uri. */
public class PickersTest extends StartTestBase {

    /**
     * Uris returned by the album provider for each file; results are compared with their toString
     * forms.
     */
    private Uri red, blue, shortClip, longClip, tone, low;

    /** The user's own media in the album: two photos, two videos (5 s and 31 s) and two sounds (3 s and 7 s). */
    @Before
    public void fillAlbum() throws Exception {
        // A lavfi color source with -frames:v 1 writes a single solid still: red is a 640x480
        // landscape and blue a 300x500 portrait, so the thumbnails can be told apart by shape and
        // colour.
        red = albumMedia(app, "red.jpg", "color=red:size=640x480", "-frames:v", "1");
        blue = albumMedia(app, "blue.png", "color=blue:size=300x500", "-frames:v", "1");
        // testsrc2 at 10 fps for 5 and 31 seconds gives two videos whose listed lengths are
        // checked later; longClip is added after shortClip, so it is the newer one.
        shortClip = albumMedia(app, "short.mp4", "testsrc2=size=320x240:rate=10:duration=5", "-pix_fmt", "yuv420p");
        longClip = albumMedia(app, "long.mp4", "testsrc2=size=160x120:rate=10:duration=31", "-pix_fmt", "yuv420p");
        // Sine tones of 3 and 7 seconds; low is added last, so it is the newest sound.
        tone = albumMedia(app, "tone.m4a", "sine=frequency=440:duration=3");
        low = albumMedia(app, "low.m4a", "sine=frequency=220:duration=7");
    }

    /**
     * setup takes the activity through create, start and resume, so the picker's views exist
     * before its grids are searched.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the picker's (first) grid lists n items, then taps item i. */
    private static GridView pick(Activity a, int n, int i) {
        // The wait needs both the adapter count n and more than i child views, because
        // performItemClick is given the child view at index i, which matches position i while the
        // grid is scrolled to the top.
        waitUntil("media listed", () -> {
            GridView g = find(a.getWindow().getDecorView(), GridView.class);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == n && g.getChildCount() > i;
        });
        GridView grid = find(a.getWindow().getDecorView(), GridView.class);
        // i is passed as both the position and the row id.
        grid.performItemClick(grid.getChildAt(i), i, i);
        idle();
        return grid;
    }

    /** The thumbnail shown in cell i, once it has come. */
    private static Bitmap thumbnail(GridView g, int i) {
        // The cell's mGrideBitmapView and that view's mBitmap are read by reflection; thumbnails
        // arrive after the cell is shown, so the wait polls until the bitmap is set.
        waitUntil("thumbnail " + i, () -> ReflectionHelpers.getField(ReflectionHelpers.getField(g.getChildAt(i), "mGrideBitmapView"), "mBitmap") != null);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(g.getChildAt(i), "mGrideBitmapView"), "mBitmap");
    }

    private static void click(Activity a, String text) {
        clickable(withText(a.getWindow().getDecorView(), text)).performClick();
        idle();
    }

    private static void assertResult(Activity a, int code, String uri) {
        // The shadow keeps what the picker passed to setResult, and isFinishing shows that it
        // called finish.
        ShadowActivity s = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(code, s.getResultCode());
        assertEquals(uri, s.getResultIntent().getStringExtra("uri"));
    }

    @Test
    public void startCreatingPicksAPhotoAndOpensTheEditor() {
        startHome(true);
        click(home, "开始创作");
        // The helper also removes the entry from the plain started queue, so later nextStarted
        // calls on home do not return this picker intent.
        ShadowActivity.IntentForResult request = nextStartedForResult(home);
        assertEquals(PickingImageActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(200, request.requestCode);

        PickingImageActivity picker = open(PickingImageActivity.class, request.intent);
        GridView photos = pick(picker, 2, 0);
        // newest first, each shown from its own file: the blue portrait, then the red landscape
        Bitmap b = thumbnail(photos, 0), r = thumbnail(photos, 1);
        // The centre pixel of each thumbnail is checked: the blue one must be taller than wide,
        // with blue above 240 and red below 20, and the red one the reverse, so each cell shows
        // its own file the right way round; the messages print size and colour on failure.
        int bc = b.getPixel(b.getWidth() / 2, b.getHeight() / 2), rc = r.getPixel(r.getWidth() / 2, r.getHeight() / 2);
        assertTrue(b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(bc), b.getHeight() > b.getWidth() && Color.blue(bc) > 240 && Color.red(bc) < 20);
        assertTrue(r.getWidth() + "x" + r.getHeight() + " " + Integer.toHexString(rc), r.getWidth() > r.getHeight() && Color.red(rc) > 240 && Color.blue(rc) < 20);
        click(picker, "完成");
        // Position 0 is the newest photo, blue, and the request code 200 comes back as the result
        // code.
        assertResult(picker, 200, blue.toString());
        // The default of true makes a missing isVideo extra fail the check.
        assertEquals(false, shadowOf(picker).getResultIntent().getBooleanExtra("isVideo", true));

        // receiveResult delivers the picker's result to the home screen as if the picker had
        // returned.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The editor may be started after receiveResult returns, so the queue is polled with peek,
        // which leaves the intent there for nextStarted.
        waitUntil("editor started", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = nextStarted(home);
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("SystemPhoto", editor.getStringExtra("dataType"));
        assertEquals(blue.toString(), editor.getStringExtra("uri"));
    }

    /**
     * Once the video tab is shown, several grids exist; the video grid is the one with two items
     * whose first model is flagged mIsVideo, and null is returned until it has loaded.
     */
    private static GridView videoGrid(Activity a) {
        for (GridView g : findAll(a.getWindow().getDecorView(), GridView.class)) {
            if (g.getAdapter() != null && g.getAdapter().getCount() == 2
                    && ((MediaGridView.GrideViewCellModel) g.getAdapter().getItem(0)).mIsVideo) return g;
        }
        return null;
    }

    @Test
    public void pickerCancelOpensNoEditorAndVideosNeedALogin() throws Exception {
        startHome(true);
        click(home, "开始创作");
        ShadowActivity.IntentForResult request = nextStartedForResult(home);
        PickingImageActivity picker = open(PickingImageActivity.class, request.intent);

        // the video tab lists the videos, but a logged-out user is sent to log in and nothing is picked
        click(picker, "视频");
        waitUntil("videos listed", () -> videoGrid(picker) != null && videoGrid(picker).getChildCount() > 0);
        GridView videos = videoGrid(picker);
        // the videos' own lengths (31 s, then 5 s) and first frames
        assertEquals(31, ((MediaGridView.GrideViewCellModel) videos.getAdapter().getItem(0)).mDuration / 1000);
        assertEquals(5, ((MediaGridView.GrideViewCellModel) videos.getAdapter().getItem(1)).mDuration / 1000);
        Bitmap frame = thumbnail(videos, 0);
        // Width times 3 equal to height times 4 is a 4:3 frame, which both test clips have
        // (320x240 and 160x120).
        assertEquals(frame.getWidth() * 3, frame.getHeight() * 4);
        // While logged out, tapping a video makes the picker itself start LoginActivity.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(picker).getComponent().getClassName());

        click(picker, "取消");
        // Cancel still finishes with code 200, and with an empty uri string rather than a missing
        // extra.
        assertResult(picker, 200, "");
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The sleep and idle give the home screen's result handling time to run before the check
        // that nothing was started.
        Thread.sleep(50);
        idle();
        assertNull(nextStarted(home));
    }

    @Test
    public void audioFromVideoReturnsTheCallersCode() {
        // The caller's resultCode extra, 600, becomes the picker's result code; this picker lists
        // the two videos, and position 1 is the older short clip.
        Intent intent = new Intent(app, PickingAudioActivity.class).putExtra("title", "提取音频").putExtra("resultCode", 600);
        PickingAudioActivity picker = open(PickingAudioActivity.class, intent);
        pick(picker, 2, 1);
        click(picker, "完成");
        assertResult(picker, 600, shortClip.toString());
    }

    @Test
    public void localAudioReturnsTheUsedRow() {
        PickingLocalAudioActivity picker = open(PickingLocalAudioActivity.class, new Intent(app, PickingLocalAudioActivity.class));
        LocalAudioGridView grid = find(picker.getWindow().getDecorView(), LocalAudioGridView.class);
        GridView list = find(grid, GridView.class);
        // The wait requires two rows and at least one child, so row 0 can be read.
        waitUntil("audio listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() > 0);
        // newest first, with its own name and length
        assertTrue(withText(list.getChildAt(0), "low.m4a") != null && withText(list.getChildAt(0), "0:07") != null);
        View use = withText(list.getChildAt(0), "使用");
        // The use label is pressed with a raw down and up pair at (1, 1), both stamped with the
        // same time, rather than with performClick.
        long t = SystemClock.uptimeMillis();
        use.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        use.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // Without a resultCode extra, this picker returns 200.
        assertResult(picker, 200, low.toString());
    }

    @Test
    public void onlyPhotoPreselectsTheFirst() {
        PickingOnlyPicActivity picker = open(PickingOnlyPicActivity.class, new Intent(app, PickingOnlyPicActivity.class));
        waitUntil("photos listed", () -> {
            GridView g = find(picker.getWindow().getDecorView(), GridView.class);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 2;
        });
        // Nothing is tapped, yet finishing returns the newest photo, blue, with result code 400.
        click(picker, "完成");
        assertResult(picker, 400, blue.toString());
    }

    @Test
    public void photoOnlyWithTitleEchoesItsExtras() {
        Intent intent = new Intent(app, PickingImageOnlyActivity.class).putExtra("title", "选择参考图")
                .putExtra("resultCode", 700).putExtra("forAutomaticCameraMovement", true);
        PickingImageOnlyActivity picker = open(PickingImageOnlyActivity.class, intent);
        // The title extra is shown on the picker's screen.
        assertTrue(withText(picker.getWindow().getDecorView(), "选择参考图") != null);
        pick(picker, 2, 1);
        click(picker, "完成");
        // Position 1 is the older photo, red; the resultCode extra 700 comes back as the code, and
        // forAutomaticCameraMovement is echoed in the result.
        assertResult(picker, 700, red.toString());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("forAutomaticCameraMovement", false));
    }
}
