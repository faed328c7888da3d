/*
 * Covers the 推广赚钱 entry for different account states. A logged-in non-member gets a dialog that
 * leads to the server's rules, and a member with promotionCodeNewType 1 reaches
 * PromotionActivity_New to set a code. A member with an old-system code reaches PromotionActivity
 * through 老版推广. A member who is not an agent sees the agency plan on the purchase screen. Account
 * fields are written directly on StandInServer accounts before startHome and login, so the app
 * reads them when it loads the user.
 */
package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Promotion.PromotionActivity;
import com.torderix.demo.Promotion.PromotionActivity_New;
import com.torderix.demo.Promotion.PromotionRulesActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.torderix.standin.StandInServer;

import org.junit.Test;

public class PromotionTest extends AccountTestBase {

    /** 推广赚钱 for a logged-in non-member: the dialog, then 查看推广规则 shows the server's rules. */
    @Test
    public void nonMemberGetsDialogAndRules() throws Exception {
        String phone = account("pw1234");
        startHome();
        XXX.login(phone, "pw1234");
        tap(root(home), "推广赚钱");
        View d = dialog().getWindow().getDecorView();
        assertTrue(shows(d, "成为代理需要成为会员"));
        tap(d, "查看推广规则");
        PromotionRulesActivity rules = next(home, PromotionRulesActivity.class);
        waitUntil("rules shown", () -> shows(root(rules), "佣金结算"));
    }

    /** A member and agent (set by test code) sets a code on the new promotion page and sees its stats. */
    @Test
    public void memberSetsCodeAndSeesStats() throws Exception {
        String phone = account("pw1234");
        setMember(phone, 1, 0);
        // Marks the account with promotionCodeNewType 1 on the server side, which sends 推广赚钱 to
        // the new promotion page.
        StandInServer.account(phone).promotionCodeNewType = 1;
        String friend = account("pw1234");
        // The second account's parentCode matches the code set later, so it counts under that code
        // once the code is set. It is given a one-day timed membership: 86 400 000 ms is 24 h.
        StandInServer.account(friend).parentCode = "Sun2026";
        setMember(friend, 4, System.currentTimeMillis() + 86_400_000L);

        startHome();
        XXX.login(phone, "pw1234");
        tap(root(home), "推广赚钱");
        PromotionActivity_New page = next(home, PromotionActivity_New.class);
        tap(root(page), "设置我的专属推广码");
        Dialog setCode = dialog();
        // Both codes break the three-in-a-row rule: Run123 has the rising digits 1-2-3, and aaa9
        // has three equal letters.
        for (String refused : new String[] {"Run123", "aaa9"}) {
            type(setCode.getWindow().getDecorView(), 0, refused);
            tap(setCode.getWindow().getDecorView(), "设置");
            waitUntil(refused + " refused", () -> shows(setCode.getWindow().getDecorView(), "推广码不能连续三位是连续的或相同的数字或字母"));
            assertTrue(setCode.isShowing());
            // The error text shows only for a while. Waiting for it to clear makes the next
            // attempt's wait see a fresh message rather than the old one.
            waitUntil("button back", () -> !shows(setCode.getWindow().getDecorView(), "推广码不能连续三位"));
        }
        type(setCode.getWindow().getDecorView(), 0, "Sun2026");
        tap(setCode.getWindow().getDecorView(), "设置");
        // A valid code closes the dialog; a refused one leaves it showing.
        waitUntil("code set", () -> !setCode.isShowing());

        assertEquals("Sun2026", XXX.getPromotionCode_New());
        assertTrue(shows(root(page), "Sun2026"));
        // Exactly two labels must read 1(人), which matches the one friend account registered under
        // Sun2026.
        waitUntil("stats shown", () -> texts(root(page), "1(人)").size() == 2);
        // A notice dialog may follow the stats; it is dismissed only if it is an AlertDialog that
        // is still showing.
        Dialog notice = dialog();
        if (notice instanceof AlertDialog && notice.isShowing()) {
            ((AlertDialog) notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** A member with an old-system code opens 推广赚钱 → 老版推广: the 12 prices loaded at start are in the text. */
    @Test
    public void oldPageShowsServerPrices() throws Exception {
        String phone = account("pw1234");
        setMember(phone, 1, 0);
        StandInServer.account(phone).promotionCode = "Old555";
        startHome();
        // Prices load when the app starts, and a negative lifeLongPrice is taken here as not
        // loaded yet.
        waitUntil("prices loaded at start", () -> XXX.lifeLongPrice() >= 0);
        XXX.login(phone, "pw1234");
        tap(root(home), "推广赚钱");
        tap(dialog().getWindow().getDecorView(), "老版推广");
        PromotionActivity page = next(home, PromotionActivity.class);
        // The expected figures follow a pattern: each promotion price is 90% of the official
        // price, and each commission is 30% of the promotion price. For example, 198 gives 178.20
        // and then 53.46, and 3 gives 2.70 and then 0.81.
        assertTrue(shows(root(page), "终身会员官方价198元、推广价178.20元、提成53.46元; 一天会员官方价3元、推广价2.70元、提成0.81元; "
                + "一月会员官方价18元、推广价16.20元、提成4.86元; 一年会员官方价98元、推广价88.20元、提成26.46元。"));
    }

    /** The agency purchase screen of a member who is no agent offers the agency plan at the agency price. */
    @Test
    public void agencyScreenShowsAgencyPrice() throws Exception {
        WXPayEntryActivity pay = openAgencyScreen().get();
        tap(root(pay), "继续购买");
        waitUntil("pay panel", () -> shows(root(pay), "支付宝支付398元"));
        assertTrue(shows(root(pay), "购买代理权"));
        assertTrue(shows(root(pay), "398元:终身永久代理权"));
        // The agency screen offers only the agency plan, not the lifetime membership.
        assertFalse(shows(root(pay), "终身永久会员"));
    }
}
