/*
 * Feeds WeChat SDK answers to the app's entry activities, as the WeChat app would send them.
 * fromWeChat builds the reply intent, and the tests deliver it either by building WXEntryActivity
 * or by calling newIntent on an open WXPayEntryActivity. The checks then cover what the screens
 * show and whether login, membership or agency state changed.
 */
package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.wxapi.WXEntryActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeChatResultsTest extends AccountTestBase {

    /** The intent the WeChat app sends back to an entry activity of this app. */
    private static Intent fromWeChat(Class<?> entry, BaseResp resp) {
        // Builds the intent from a response serialised with toBundle, plus the _mmessage extras:
        // SDK version, sending package, content and a checksum. The checksum is filled from the
        // same content, version and package values.
        Intent intent = new Intent(MainApplication.mApplication, entry);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        intent.putExtras(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Passes the response's own type, so one builder serves both SendAuth and PayResp answers.
        intent.putExtra("_wxapi_command_type", resp.getType());
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    /** A WeChat login answer reaches WXEntryActivity, then the login screen, which asks the server (refused here). */
    @Test
    public void loginResultReachesLoginScreen() {
        startHome();
        tap(root(home), "设置");
        SettingActivity settings = next(home, SettingActivity.class);
        tap(root(settings), "登录现有用户");
        ActivityController<LoginActivity> lc = nextController(settings, LoginActivity.class);
        // The login screen is stopped while the entry activity handles the answer, as if the
        // WeChat app had been in front.
        lc.pause().stop();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        resp.state = "login";
        // setup() runs create through resume. The entry activity must finish at once and leave
        // mIsWeChatLoging set.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(MainApplication.mApplication.mIsWeChatLoging);

        // Resuming the login screen carries the pending WeChat login on to the server. The server
        // refuses it, the refusal is shown, and the flag is cleared.
        lc.restart().start().resume();
        waitUntil("server answer shown", () -> shows(root(lc.get()), "微信登录暂不可用"));
        assertFalse(MainApplication.mApplication.mIsWeChatLoging);
        assertFalse(XXX.isLogin());
    }

    /** A WeChat Pay answer (cancelled) reaches the open membership screen: 支付失败, still unpaid. */
    @Test
    public void payResultReachesPayScreen() throws Exception {
        String phone = account("pw1234");
        startHome();
        XXX.login(phone, "pw1234");
        tap(root(home), "设置");
        SettingActivity settings = next(home, SettingActivity.class);
        tap(root(settings), "购买会员");
        ActivityController<WXPayEntryActivity> pc = nextController(settings, WXPayEntryActivity.class);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "wx-prepay-1";
        // newIntent delivers the answer to the pay screen that is already open, instead of
        // starting a new one.
        pc.newIntent(fromWeChat(WXPayEntryActivity.class, resp));
        waitUntil("pay result shown", () -> shows(root(pc.get()), "支付失败"));
        assertFalse(XXX.x());
    }

    /** A WeChat Pay answer errCode 0 on the agency screen, with the order unpaid: 支付失败, still no agent. */
    @Test
    public void agencyPayResultWithoutPaymentFails() throws Exception {
        ActivityController<WXPayEntryActivity> pc = openAgencyScreen();
        PayResp resp = new PayResp();
        // The answer reports ERR_OK, but the order is unpaid, so the screen must still show 支付失败.
        // The outcome does not rest on errCode alone.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = "wx-prepay-2";
        pc.newIntent(fromWeChat(WXPayEntryActivity.class, resp));
        waitUntil("pay result shown", () -> shows(root(pc.get()), "支付失败"));
        assertFalse(pc.get().isFinishing());
        // The agency type stays 0, so no agency was granted.
        assertEquals(0, XXX.getPromotionCode_New_type());
    }
}
