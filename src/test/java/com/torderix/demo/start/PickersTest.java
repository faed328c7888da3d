package com.torderix.demo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The media pickers: each lists the MediaStore's media and returns its result code and uri. */
public class PickersTest extends StartTestBase {

    private static final String PHOTO_1 = "content://media/external/images/media/1";

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the picker's (first) grid lists n items, then taps item i. */
    private static void pick(Activity a, int n, int i) {
        waitUntil("media listed", () -> {
            GridView g = find(a.getWindow().getDecorView(), GridView.class);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == n && g.getChildCount() > i;
        });
        GridView grid = find(a.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getChildAt(i), i, i);
        idle();
    }

    private static void click(Activity a, String text) {
        clickable(withText(a.getWindow().getDecorView(), text)).performClick();
        idle();
    }

    private static void assertResult(Activity a, int code, String uri) {
        ShadowActivity s = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(code, s.getResultCode());
        assertEquals(uri, s.getResultIntent().getStringExtra("uri"));
    }

    @Test
    public void startCreatingPicksAPhotoAndOpensTheEditor() {
        mediaStore();
        startHome(true);
        click(home, "开始创作");
        ShadowActivity.IntentForResult request = nextStartedForResult(home);
        assertEquals(PickingImageActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(200, request.requestCode);

        PickingImageActivity picker = open(PickingImageActivity.class, request.intent);
        pick(picker, 2, 0);
        click(picker, "完成");
        assertResult(picker, 200, PHOTO_1);
        assertEquals(false, shadowOf(picker).getResultIntent().getBooleanExtra("isVideo", true));

        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil("editor started", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = nextStarted(home);
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("SystemPhoto", editor.getStringExtra("dataType"));
        assertEquals(PHOTO_1, editor.getStringExtra("uri"));
    }

    private static GridView videoGrid(Activity a) {
        for (GridView g : findAll(a.getWindow().getDecorView(), GridView.class)) {
            if (g.getAdapter() != null && g.getAdapter().getCount() == 2
                    && ((MediaGridView.GrideViewCellModel) g.getAdapter().getItem(0)).mIsVideo) return g;
        }
        return null;
    }

    @Test
    public void pickerCancelOpensNoEditorAndVideosNeedALogin() throws Exception {
        mediaStore();
        startHome(true);
        click(home, "开始创作");
        ShadowActivity.IntentForResult request = nextStartedForResult(home);
        PickingImageActivity picker = open(PickingImageActivity.class, request.intent);

        // the video tab lists the videos, but a logged-out user is sent to log in and nothing is picked
        click(picker, "视频");
        waitUntil("videos listed", () -> videoGrid(picker) != null && videoGrid(picker).getChildCount() > 0);
        GridView videos = videoGrid(picker);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(picker).getComponent().getClassName());

        click(picker, "取消");
        assertResult(picker, 200, "");
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Thread.sleep(50);
        idle();
        assertNull(nextStarted(home));
    }

    @Test
    public void audioFromVideoReturnsTheCallersCode() {
        mediaStore();
        Intent intent = new Intent(app, PickingAudioActivity.class).putExtra("title", "提取音频").putExtra("resultCode", 600);
        PickingAudioActivity picker = open(PickingAudioActivity.class, intent);
        pick(picker, 2, 1);
        click(picker, "完成");
        assertResult(picker, 600, "content://media/external/video/media/12");
    }

    @Test
    public void localAudioReturnsTheUsedRow() {
        mediaStore();
        PickingLocalAudioActivity picker = open(PickingLocalAudioActivity.class, new Intent(app, PickingLocalAudioActivity.class));
        LocalAudioGridView grid = find(picker.getWindow().getDecorView(), LocalAudioGridView.class);
        GridView list = find(grid, GridView.class);
        waitUntil("audio listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() > 0);
        View use = withText(list.getChildAt(0), "使用");
        long t = SystemClock.uptimeMillis();
        use.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        use.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertResult(picker, 200, "content://media/external/audio/media/21");
    }

    @Test
    public void onlyPhotoPreselectsTheFirst() {
        mediaStore();
        PickingOnlyPicActivity picker = open(PickingOnlyPicActivity.class, new Intent(app, PickingOnlyPicActivity.class));
        waitUntil("photos listed", () -> {
            GridView g = find(picker.getWindow().getDecorView(), GridView.class);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 2;
        });
        click(picker, "完成");
        assertResult(picker, 400, PHOTO_1);
    }

    @Test
    public void photoOnlyWithTitleEchoesItsExtras() {
        mediaStore();
        Intent intent = new Intent(app, PickingImageOnlyActivity.class).putExtra("title", "选择参考图")
                .putExtra("resultCode", 700).putExtra("forAutomaticCameraMovement", true);
        PickingImageOnlyActivity picker = open(PickingImageOnlyActivity.class, intent);
        assertTrue(withText(picker.getWindow().getDecorView(), "选择参考图") != null);
        pick(picker, 2, 1);
        click(picker, "完成");
        assertResult(picker, 700, "content://media/external/images/media/2");
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("forAutomaticCameraMovement", false));
    }
}
