package com.torderix.demo.effectsa;

import org.robolectric.RuntimeEnvironment;
import com.torderix.demo.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.editor.EditorTestBase;
import com.torderix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The editor opened on an example, with the steps a user takes to reach and use the effect pages. */
public abstract class EffectsTestBase extends EditorTestBase {

    /** Each test is a fresh app process: the window model singleton from an earlier test is dropped. */
    @Before
    public void freshWindowInfo() throws Exception {
        java.lang.reflect.Field f = WindowInfo.class.getDeclaredField("mWindowInfo");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The screens are closed after each test, so their GL and player threads end with it. */
    @After
    public void closeEditor() {
        if (editorController != null) editorController.pause().stop().destroy();
        if (homeController != null) homeController.pause().stop().destroy();
    }

    /**
     * Lets ms pass for the main looper's clock and for real: the app delays its posts with
     * sleeping threads (AllSmallTool.postOnMainThread) as well as with delayed messages.
     */
    protected static void advance(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View v) {
        v.performClick();
        advance(300);
    }

    /** Taps the view showing text (or the nearest ancestor that takes taps). */
    protected static void tapText(View root, String text) {
        View v = textView(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) fail("no tappable \"" + text + "\"");
        tap(v);
    }

    protected static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Moves a slider as a finger does: values while dragging, then the end value. */
    protected static void slide(SliderView slider, float value) {
        slider.setCurrentValue(value);
        slider.getOnValueChangedListener().valueChangedEnd(value);
        advance(50);
    }

    /** One finger from (x0, y0) to (x1, y1) in the view's coordinates. */
    protected static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150L * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4f, y0 + (y1 - y0) * i / 4f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x1, y1, 0));
        advance(50);
    }

    /** The editor on example 1, its flow animation cleared through the Select page's "清空所有". */
    protected EditImageActivity openEditorWithoutFlowAnimation() {
        openExample(1);
        tap(editor.mHomeViewsManager.mBottomToolView.mSelectEditItemView);
        assertEquals(EditImageActivity.EditPageTypeSelect, editor.mPageType);
        tap(editor.mSelectViewsManager.mBottomToolView.mClearImageView);
        View popover = editor.mPopoverView;
        assertNotNull(popover);
        Point p = pointInside(popover);
        long t = SystemClock.uptimeMillis();
        popover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        popover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        advance(100);
        tap(editor.mSelectViewsManager.mBottomToolView.mDoneView);
        assertEquals(0, editor.mPageType);
        return editor;
    }

    private static Point pointInside(View popover) {
        com.torderix.demo.Foundation.PopoverView pv = (com.torderix.demo.Foundation.PopoverView) popover;
        for (int y = 0; y < pv.getHeight(); y += 2) {
            for (int x = 0; x < pv.getWidth(); x += 2) {
                if (pv.pointIsInContentSize(x, y)) return new Point(x, y);
            }
        }
        fail("popover has no content box");
        return null;
    }

    /** Taps a Home tool item and waits until its page has come in (snapshot, transition, views shown). */
    protected void openPage(View homeItem, int pageType) {
        tap(homeItem);
        waitUntil("page " + pageType, () -> {
            advance(50);
            return editor.mPageType == pageType;
        }, 5000);
        settle();
    }

    /** Lets a page transition finish: the GL frame for its snapshot, then 100 + 350 + 100 ms of animation. */
    protected static void settle() {
        advance(1000);
    }

    protected static com.torderix.demo.EditImage.LayerModel.LayerInfo layer() {
        return WindowInfo.shareWindowInfo().getLayerInfo(0);
    }

    // ---- test code only: a paid member on the account stand-in, logged in on the device ----

    /** The server's port, from the app's server_url setting. */
    protected static int port() {
        return java.net.URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    protected static void loginAsMember() throws Exception {
        StandInServer.start(port());
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        post("sms_code", new JSONObject().put("phone", phone));
        List<String> inbox = StandInServer.smsInbox(phone);
        String code = inbox.get(inbox.size() - 1).replaceAll("^\\D*(\\d{4}).*$", "$1");
        JSONObject r = post("register", new JSONObject().put("phone", phone).put("pwd", "pw123456").put("code", code));
        assertEquals(r.toString(), 0, r.getInt("errorNo"));
        StandInServer.Account a = StandInServer.account(phone);
        a.userType = 1;
        a.purchaseMs = System.currentTimeMillis();
        XXX.login(phone, "pw123456");
        if (!XXX.x()) fail("member login failed");
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/" + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
