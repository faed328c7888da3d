package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import org.junit.Test;

public class MembershipTest extends AccountTestBase {

    /** Settings → 购买会员: the server's prices are shown; paying with Alipay ends unpaid. */
    @Test
    public void purchaseShowsServerPricesAndEndsUnpaid() throws Exception {
        String phone = account("pw1234");
        startHome();
        XXX.login(phone, "pw1234");
        tap(root(home), "设置");
        SettingActivity settings = next(home, SettingActivity.class);
        tap(root(settings), "购买会员");
        WXPayEntryActivity pay = next(settings, WXPayEntryActivity.class);
        waitUntil("prices loaded", () -> shows(root(pay), "198元: 终身永久会员"));
        assertTrue(shows(root(pay), "3元: 一天会员"));
        assertTrue(shows(root(pay), "98元: 一年会员"));

        tap(root(pay), "继续购买");
        waitUntil("pay panel", () -> shows(root(pay), "支付宝支付198元"));
        tap(root(pay), "支付宝支付198元");
        waitUntil("payment failed", () -> shows(root(pay), "支付失败"));

        XXX.initUserInfo();
        assertFalse(XXX.x());
        assertEquals(0, XXX.userType());
        assertFalse(pay.isFinishing());
    }

    /** A timed membership counts only until it expires: an expired one gets the non-member dialog. */
    @Test
    public void expiredMembershipIsNoMembership() throws Exception {
        String phone = account("pw1234");
        startHome();
        setMember(phone, 3, System.currentTimeMillis() + 60_000);
        XXX.login(phone, "pw1234");
        assertTrue(XXX.x());

        setMember(phone, 3, System.currentTimeMillis() - 1000);
        XXX.initUserInfo();
        assertFalse(XXX.x());
        tap(root(home), "推广赚钱");
        assertTrue(shows(dialog().getWindow().getDecorView(), "成为代理需要成为会员"));
    }
}
