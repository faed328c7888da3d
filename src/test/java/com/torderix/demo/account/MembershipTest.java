/*
 * Drives the membership flows through Robolectric with accounts made by AccountTestBase: buying
 * from Settings, a timed membership that lapses, and picking album videos as a member. Each test
 * creates an account with account(), starts the home screen, logs in through XXX.login, then moves
 * between screens by tapping visible labels and taking the next started activity with next().
 * Server-side membership is changed with setMember. XXX.initUserInfo is called after such a change
 * and before the app's state is checked.
 */
package com.torderix.demo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.PickingImage.PickingMediaView;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.start.StartTestBase;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        // Polls until the server's price list has arrived on screen; the other two prices are
        // checked only after this line appears.
        waitUntil("prices loaded", () -> shows(root(pay), "198元: 终身永久会员"));
        assertTrue(shows(root(pay), "3元: 一天会员"));
        assertTrue(shows(root(pay), "98元: 一年会员"));

        tap(root(pay), "继续购买");
        waitUntil("pay panel", () -> shows(root(pay), "支付宝支付198元"));
        tap(root(pay), "支付宝支付198元");
        // The Alipay attempt must end in 支付失败 before the account state is checked.
        waitUntil("payment failed", () -> shows(root(pay), "支付失败"));

        // Refreshes the user info after the failed payment, so the next checks read the state as
        // it stands after the attempt.
        XXX.initUserInfo();
        assertFalse(XXX.x());
        assertEquals(0, XXX.userType());
        // A failed payment leaves the purchase screen open.
        assertFalse(pay.isFinishing());
    }

    /** A timed membership counts only until it expires: an expired one gets the non-member dialog. */
    @Test
    public void expiredMembershipIsNoMembership() throws Exception {
        String phone = account("pw1234");
        startHome();
        // Sets a timed membership that expires one minute from now, so the login happens while it
        // is still valid.
        setMember(phone, 3, System.currentTimeMillis() + 60_000);
        XXX.login(phone, "pw1234");
        assertTrue(XXX.x());

        // Moves the expiry one second into the past on the same account. The test does not log in
        // again; it only re-reads the user info.
        setMember(phone, 3, System.currentTimeMillis() - 1000);
        XXX.initUserInfo();
        assertFalse(XXX.x());
        tap(root(home), "推广赚钱");
        assertTrue(shows(dialog().getWindow().getDecorView(), "成为代理需要成为会员"));
    }

    /** A member picks a video from the album at 开始创作: the 31-s one is refused with a hint, the 5-s one is taken. */
    @Test
    public void memberPicksVideosUpTo30Seconds() throws Exception {
        String phone = account("pw1234");
        // The duration= part of the generator spec sets each clip's length: 5 s here and 31 s for
        // the next clip. That is one second over the 30-s limit named in the test.
        Uri shortClip = StartTestBase.albumMedia(RuntimeEnvironment.getApplication(), "short.mp4", "testsrc2=size=320x240:rate=10:duration=5", "-pix_fmt", "yuv420p");
        StartTestBase.albumMedia(RuntimeEnvironment.getApplication(), "long.mp4", "testsrc2=size=160x120:rate=10:duration=31", "-pix_fmt", "yuv420p");
        startHome();
        setMember(phone, 1, 0);
        XXX.login(phone, "pw1234");
        tap(root(home), "开始创作");
        PickingImageActivity picker = next(home, PickingImageActivity.class);
        tap(root(picker), "视频");
        // Reads private fields by name through reflection, so renaming mVideoMediaView or
        // mGridView breaks this test.
        PickingMediaView videos = ReflectionHelpers.getField(picker, "mVideoMediaView");
        GridView grid = ReflectionHelpers.getField(videos.mMediaGridView, "mGridView");
        // Waits for two adapter items and also two laid-out children, because performItemClick
        // below needs the row views from getChildAt.
        waitUntil("videos listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);

        // Child 0 is the 31-s clip, which must be refused with the hint shown; child 1 is the 5-s
        // clip, which is accepted.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(picker, "mHintView")).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        tap(root(picker), "完成");
        assertTrue(picker.isFinishing());
        // The result intent carries the chosen clip's Uri as a string, plus isVideo set to true.
        assertEquals(shortClip.toString(), shadowOf(picker).getResultIntent().getStringExtra("uri"));
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("isVideo", false));
    }
}
