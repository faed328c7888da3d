package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.Registered.RegisteredActivity;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;
import com.torderix.demo.VipService.VipServiceActivity;
import com.torderix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AccountSettingsTest extends AccountTestBase {

    private SettingActivity openSettings() {
        startHome();
        tap(root(home), "设置");
        return next(home, SettingActivity.class);
    }

    /**
     * Walks the whole decor tree and returns the first PopoverView, or null when none is attached;
     * clearDrafts relies on that null to see the popover closed.
     */
    private static PopoverView popover(SettingActivity settings) {
        List<View> all = new ArrayList<>();
        views(root(settings), all);
        for (View v : all) if (v instanceof PopoverView) return (PopoverView) v;
        return null;
    }

    /** Lets the popover fade in (100 ms after the tap, real time), draws the next frame and returns its content. */
    private static View drawnPopoverContent(SettingActivity settings) throws Exception {
        // 150 ms leaves margin past the fade's start; idle then runs whatever main-looper work has
        // become due.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        // frame() advances the paused choreographer by 16 ms so layout and draw actually happen.
        frame();
        assertEquals(1.0f, popover(settings).getAlpha(), 0);
        View content = popover(settings).getContentView();
        // Renders the whole window into an offscreen bitmap so pixels inside the content's bounds
        // can be read back.
        Bitmap shot = Bitmap.createBitmap(root(settings).getWidth(), root(settings).getHeight(), Bitmap.Config.ARGB_8888);
        root(settings).draw(new Canvas(shot));
        assertTrue("empty popover", content.getWidth() > 0 && content.getHeight() > 0);
        int[] c = new int[2];
        content.getLocationInWindow(c);
        boolean drawn = false;
        // Scans every pixel of the content rectangle in window coordinates; one non-white pixel
        // counts as drawn, so a blank or white-only popover fails.
        for (int x = 0; x < content.getWidth(); x++) {
            for (int y = 0; y < content.getHeight(); y++) drawn |= shot.getPixel(c[0] + x, c[1] + y) != Color.WHITE;
        }
        assertTrue("nothing drawn in the popover", drawn);
        return content;
    }

    /** Settings → 登录现有用户 → 忘记密码 → new password with an SMS code; the app then logs in with it. */
    @Test
    public void resetPassword() throws Exception {
        String phone = account("old123");
        SettingActivity settings = openSettings();
        tap(root(settings), "登录现有用户");
        LoginActivity login = next(settings, LoginActivity.class);
        tap(root(login), "忘记密码");
        RegisteredActivity reset = next(login, RegisteredActivity.class);
        assertTrue(shows(root(reset), "重置密码"));

        type(root(reset), 0, phone);
        type(root(reset), 1, "new456");
        // Records the inbox size first so the wait detects a new SMS rather than the one account()
        // already consumed.
        int sent = StandInServer.smsInbox(phone).size();
        tap(root(reset), "获取验证码");
        waitUntil("SMS code sent", () -> StandInServer.smsInbox(phone).size() > sent);
        type(root(reset), 2, smsCode(phone));
        tap(root(reset), "重置密码");
        waitUntil("reset", () -> shows(root(reset), "重置成功"));

        assertTrue(XXX.isLogin());
        assertEquals(phone, XXX.phone());
        // errorNo 1 for the old password shows the server itself changed the password, not only
        // the app's local state.
        assertEquals(1, post("login", new JSONObject().put("phone", phone).put("pwd", "old123")).getInt("errorNo"));
    }

    /** Settings → 注销账号 → password → the account is gone and Settings is logged out. */
    @Test
    public void deleteAccount() throws Exception {
        String phone = account("pw1234");
        startHome();
        // Logs in directly rather than through the login screen, so Settings opens already logged
        // in.
        XXX.login(phone, "pw1234");
        tap(root(home), "设置");
        SettingActivity settings = next(home, SettingActivity.class);
        tap(root(settings), "注销账号");
        assertTrue(shows(drawnPopoverContent(settings), "继续注销账号"));
        // Index 0 is the popover's password field, the first visible input in the Settings window.
        type(root(settings), 0, "pw1234");
        tap(root(settings), "继续注销账号");
        waitUntil("deleted", () -> shows(root(settings), "登录现有用户"));

        assertFalse(XXX.isLogin());
        assertNull(StandInServer.account(phone));
    }

    /** A WeChat-type account (set up by test code) redeems a code in Settings: refused, still no member. */
    @Test
    public void exchangeCodeIsRefused() throws Exception {
        String phone = account("pw1234");
        startHome();
        XXX.login(phone, "pw1234");
        // Setting loginType on the server record and reloading user info puts Settings into the
        // WeChat-login state without a real WeChat login.
        StandInServer.account(phone).loginType = 1;
        XXX.initUserInfo();
        tap(root(home), "设置");
        SettingActivity settings = next(home, SettingActivity.class);
        assertTrue(shows(root(settings), "你已微信登录"));

        tap(root(settings), "兑换码兑换会员");
        assertTrue(shows(drawnPopoverContent(settings), "继续兑换"));
        type(root(settings), 0, "VIP-2024-ABCD");
        tap(root(settings), "继续兑换");
        waitUntil("refused", () -> shows(root(settings), "兑换码无效"));
        assertFalse(XXX.x());
        assertEquals(0, XXX.userType());
    }

    /** Settings → 清空草稿箱 → 删除草稿箱所有记录 removes every draft. */
    @Test
    public void clearDrafts() throws Exception {
        SettingActivity settings = openSettings();
        // A draft folder with a window.json under the history root gives the clear action
        // something to remove.
        File drafts = new File(WindowInfo_FileIO.getHistoryRootDir(settings), "12345");
        drafts.mkdirs();
        Files.write(new File(drafts, "window.json").toPath(), "{}".getBytes());

        tap(root(settings), "清空草稿箱");
        View content = texts(drawnPopoverContent(settings), "删除草稿箱所有记录").get(0);
        PopoverView popover = popover(settings);
        int[] p = new int[2];
        int[] c = new int[2];
        popover.getLocationInWindow(p);
        content.getLocationInWindow(c);
        // The tap point is the label's centre in the popover's own coordinates, because the events
        // go to the popover rather than the window.
        float x = c[0] - p[0] + content.getWidth() / 2f;
        float y = c[1] - p[1] + content.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and UP pair 50 ms apart goes through the popover's touch dispatch instead of a
        // click listener on the label.
        popover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        popover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(drafts.exists());
        // Besides the folder being deleted, the application's history-changed flag must be set and
        // the popover must be gone.
        assertTrue(MainApplication.mApplication.mHistoryChanged);
        assertNull(popover(settings));
    }

    /** The terms and privacy links of Settings open their pages; the membership agreement page shows its web page. */
    @Test
    public void agreementPagesOpen() {
        SettingActivity settings = openSettings();
        tap(root(settings), "用户条例");
        assertNotNull(next(settings, TermsOfUseActivity.class));
        tap(root(settings), "隐私政策");
        assertNotNull(next(settings, PrivacyPolicyActivity.class));

        // The membership agreement page is built directly rather than reached from Settings; the
        // last WebView in the tree is the one checked.
        VipServiceActivity vip = Robolectric.buildActivity(VipServiceActivity.class).setup().get();
        List<View> all = new ArrayList<>();
        views(root(vip), all);
        WebView web = null;
        for (View v : all) if (v instanceof WebView) web = (WebView) v;
        assertNotNull(web);
        // The shadow records the last URL passed to loadUrl, so the requested address is checked
        // without any network access.
        assertEquals("https://app.example/vip_service.html", shadowOf(web).getLastLoadedUrl());
    }
}
