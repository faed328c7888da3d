/*
 * Walks a phone account through its whole life in the UI: register with an SMS code, log in, see
 * the phone in Settings, then log out. The Settings screen is driven by its own
 * ActivityController, so it can be stopped while other screens are in front and restarted to show
 * the new login state. SMS codes are read from StandInServer's inbox for the phone.
 */
package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.Registered.RegisteredActivity;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.standin.StandInServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class RegisterLoginLogoutTest extends AccountTestBase {

    /** Settings → 登录现有用户 → 注册 (phone, password, SMS code) → log in → Settings shows the phone → 退出登录. */
    @Test
    public void registerThenLogInAndOut() {
        startHome();
        tap(root(home), "设置");
        // The controller is kept so the Settings lifecycle can be stepped by hand later.
        ActivityController<SettingActivity> sc = nextController(home, SettingActivity.class);
        SettingActivity settings = sc.get();
        tap(root(settings), "登录现有用户");
        // Stops Settings as Android would while Login covers it. The restart at the end then
        // re-runs onRestart, onStart and onResume.
        sc.pause().stop();
        LoginActivity login = next(settings, LoginActivity.class);
        tap(root(login), "注册");
        RegisteredActivity register = next(login, RegisteredActivity.class);

        String phone = newPhone();
        type(root(register), 0, phone);
        type(root(register), 1, "pw1234");
        tap(root(register), "获取验证码");
        // The code can only be typed once the server's inbox for this phone holds a message.
        waitUntil("SMS code sent", () -> !StandInServer.smsInbox(phone).isEmpty());
        type(root(register), 2, smsCode(phone));
        tap(root(register), "已阅读并同意");
        tap(root(register), "注册");
        waitUntil("registered", () -> shows(root(register), "注册成功"));
        waitUntil("register screen closed", register::isFinishing);
        // Registering alone does not log the user in.
        assertFalse(XXX.isLogin());

        type(root(login), 0, phone);
        type(root(login), 1, "pw1234");
        tap(root(login), "已阅读并同意");
        tap(root(login), "登录");
        waitUntil("logged in", login::isFinishing);
        assertTrue(XXX.isLogin());
        // Login type 0 is the value this phone-and-password login produces.
        assertEquals(0, XXX.loginType());

        sc.restart().start().resume();
        assertTrue(shows(root(settings), "你已手机登录(" + phone + ")"));
        assertTrue(shows(root(settings), "购买会员"));

        tap(root(settings), "退出登录");
        waitUntil("logged out", () -> shows(root(settings), "登录现有用户"));
        assertFalse(XXX.isLogin());
    }
}
