package com.torderix.demo.ai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.account.AccountTestBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** AI screens started by intent as the host starts them, with the stand-in server in-process. */
public abstract class AITestBase extends AccountTestBase {
    protected String phone;

    /** Starts the screen logged out; it asks for the login screen (by itself, or after tapping loginTap); logs in there and returns to the screen. */
    protected <T extends Activity> ActivityController<T> openLoggedIn(Class<T> screen, Intent intent, String loginTap) throws Exception {
        phone = account("pw1234");
        ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? new Intent(MainApplication.mApplication, screen) : intent).setup();
        if (loginTap != null) tap(root(c.get()), loginTap);
        waitUntil("login screen asked for", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
        c.pause();
        LoginActivity login = next(c.get(), LoginActivity.class);
        type(root(login), 0, phone);
        type(root(login), 1, "pw1234");
        tap(root(login), "已阅读并同意");
        tap(root(login), "登录");
        waitUntil("logged in", login::isFinishing);
        assertTrue(XXX.isLogin());
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    protected static File files(String path) {
        return new File(MainApplication.mApplication.getFilesDir(), path);
    }
}
