package com.torderix.demo.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.Setting.SettingActivity;

import org.junit.Test;

public class AccountRulesTest extends AccountTestBase {

    /** The login screen checks its input before asking the server, and a wrong password is refused. */
    @Test
    public void loginChecksInputAndPassword() throws Exception {
        String phone = account("pw1234");
        startHome();
        tap(root(home), "设置");
        SettingActivity settings = next(home, SettingActivity.class);
        tap(root(settings), "登录现有用户");
        LoginActivity login = next(settings, LoginActivity.class);

        // Seven digits trip the length check. Each message is awaited until it disappears so that
        // a later shows() cannot match stale text.
        type(root(login), 0, "1380000");
        tap(root(login), "登录");
        waitUntil("phone length", () -> shows(root(login), "手机号应该为11位"));
        waitUntil("message gone", () -> !shows(root(login), "手机号应该为11位"));
        type(root(login), 0, phone);
        type(root(login), 1, "pw1234");
        tap(root(login), "登录");
        // The credentials are correct but the agreement box is still unticked, so login stops
        // here.
        waitUntil("agreement needed", () -> shows(root(login), "需先同意《用户条例》与《隐私政策》"));
        waitUntil("message gone", () -> !shows(root(login), "需先同意《用户条例》与《隐私政策》"));

        tap(root(login), "已阅读并同意");
        type(root(login), 1, "wrong1");
        tap(root(login), "登录");
        waitUntil("refused", () -> shows(root(login), "手机号或密码错误"));
        // After the refusal the user must still be logged out and still on the login screen.
        assertFalse(XXX.isLogin());
        assertFalse(login.isFinishing());

        waitUntil("message gone", () -> !shows(root(login), "手机号或密码错误"));
        type(root(login), 1, "pw1234");
        tap(root(login), "登录");
        // The login activity finishing is the signal that login succeeded.
        waitUntil("logged in", login::isFinishing);
        assertTrue(XXX.isLogin());
    }
}
