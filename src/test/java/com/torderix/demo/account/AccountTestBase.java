package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.Promotion.PromotionActivity_New;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.torderix.standin.HostAlbumProvider;
import com.torderix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the account stand-in server in-process and the app at its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected HomePageActivity home;

    /** The server's port, from the app's server_url setting. */
    protected static int port() {
        return java.net.URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    /** Frames come only when the test clock moves (the screens rebuild constraints before every draw). */
    @Before
    public void startServer() {
        ShadowChoreographer.setPaused(true);
        HostAlbumProvider.setUp(RuntimeEnvironment.getApplication());
        StandInServer.start(port());
    }

    /** Lets one frame pass (layout and draw). */
    protected static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper (advancing its clock) until the condition holds; workers keep running. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A fresh phone number for each use. */
    protected static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    protected HomePageActivity startHome() {
        shadowOf(MainApplication.mApplication).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        frame();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    /** A member who is no agent logs in and opens 推广赚钱 → 设置我的专属推广码, the agency purchase screen. */
    protected ActivityController<WXPayEntryActivity> openAgencyScreen() throws Exception {
        String phone = account("pw1234");
        setMember(phone, 1, 0);
        startHome();
        waitUntil("prices loaded at start", () -> XXX.lifeLongPrice() >= 0);
        XXX.login(phone, "pw1234");
        tap(root(home), "推广赚钱");
        PromotionActivity_New page = next(home, PromotionActivity_New.class);
        tap(root(page), "设置我的专属推广码");
        return nextController(page, WXPayEntryActivity.class);
    }

    /** Starts the activity that `from` asked for last, as Android would, and shows it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return nextController(from, expected, intent).get();
    }

    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        frame();
        return c;
    }

    /** The started activity as a controller (for screens that are paused and resumed again). */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return nextController(from, expected, intent);
    }

    protected static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The visible TextViews (not input fields) showing text: exact matches first, then containing ones. */
    protected static List<TextView> texts(View root, String text) {
        List<View> all = new ArrayList<>();
        views(root, all);
        List<TextView> exact = new ArrayList<>();
        List<TextView> containing = new ArrayList<>();
        for (View v : all) {
            if (v instanceof TextView && !(v instanceof EditText) && v.isShown()) {
                String t = ((TextView) v).getText().toString();
                if (t.equals(text)) exact.add((TextView) v);
                else if (t.contains(text)) containing.add((TextView) v);
            }
        }
        exact.addAll(containing);
        return exact;
    }

    protected static boolean shows(View root, String text) {
        return !texts(root, text).isEmpty();
    }

    /** Taps the nearest view with a click listener at or above a text showing text. */
    protected static void tap(View root, String text) {
        for (TextView t : texts(root, text)) {
            View v = t;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            if (v != null) {
                v.performClick();
                frame();
                return;
            }
        }
        fail("no tappable \"" + text + "\" on screen");
    }

    /** Types into the n-th visible input field. */
    protected static void type(View root, int n, String value) {
        List<View> all = new ArrayList<>();
        views(root, all);
        int i = 0;
        for (View v : all) {
            if (v instanceof EditText && v.isShown()) {
                if (i++ == n) {
                    ((EditText) v).setText(value);
                    return;
                }
            }
        }
        fail("no input field " + n);
    }

    protected static Dialog dialog() {
        frame();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    // ---- server-side setup by test code ----

    protected static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The code of the last SMS the server sent to phone. */
    protected static String smsCode(String phone) {
        List<String> inbox = StandInServer.smsInbox(phone);
        assertNotNull(inbox);
        if (inbox.isEmpty()) fail("no SMS for " + phone);
        return inbox.get(inbox.size() - 1).replaceAll("^\\D*(\\d{4}).*$", "$1");
    }

    /** An account created on the server by test code (as if registered earlier). */
    protected static String account(String pwd) throws Exception {
        String phone = newPhone();
        post("sms_code", new JSONObject().put("phone", phone));
        JSONObject r = post("register", new JSONObject().put("phone", phone).put("pwd", pwd).put("code", smsCode(phone)));
        if (r.getInt("errorNo") != 0) fail(r.toString());
        return phone;
    }

    /** Test code only: makes the account a member of the given type (1 lifelong; 2-4 timed until expiredMs). */
    protected static void setMember(String phone, int userType, long expiredMs) {
        StandInServer.Account a = StandInServer.account(phone);
        a.userType = userType;
        a.purchaseMs = System.currentTimeMillis();
        a.expiredMs = expiredMs;
    }
}
