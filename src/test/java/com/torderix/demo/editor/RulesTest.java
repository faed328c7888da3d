/*
 * Taps the camera-move tool on example 0 under three account states kept in shared preferences: no
 * session, a session without membership, and a paid member set through
 * ShareExportTest.setPaidMember. The first two taps must start the login and purchase activities
 * and leave the page type other than 10. The third shows an ExportAnmateDialog whose OK button
 * opens page type 5 with the share view's mIsMergeLayers set.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The member-only tools: 运镜 asks a guest to log in and a non-member to buy; a member with flow arrows on the
 * photo is offered to merge them first, and that opens the share page in merge mode.
 */
public class RulesTest extends EditorTestBase {

    @Test
    public void cameraMoveIsForMembersOnly() {
        openExample(0);
        editor.mHomeViewsManager.mBottomToolView.mCameraEditItemView.performClick();
        sleepIdle(300);
        Intent login = shadowOf(editor).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotEquals(10, editor.mPageType);

        // A session string on its own counts as logged in without membership. commit writes
        // synchronously, so the next tap sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("XXX", Context.MODE_PRIVATE).edit()
                .putString("session", "test-session").commit();
        editor.mHomeViewsManager.mBottomToolView.mCameraEditItemView.performClick();
        sleepIdle(300);
        Intent buy = shadowOf(editor).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), buy.getComponent().getClassName());
        assertNotEquals(10, editor.mPageType);

        ShareExportTest.setPaidMember();
        editor.mHomeViewsManager.mBottomToolView.mCameraEditItemView.performClick();
        sleepIdle(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // ExportAnmateDialog is a view inside the platform dialog, so it is looked up in that
        // dialog's decor view.
        com.torderix.demo.EditImage.Camera.ExportAnmateDialog ask = find(d.getWindow().getDecorView(), com.torderix.demo.EditImage.Camera.ExportAnmateDialog.class);
        ask.mOkTextView.performClick();
        waitUntil("share page", () -> editor.mPageType == 5, 5000);
        // The explicit type argument fixes the generic field helper's return type to Boolean for
        // the comparison.
        assertEquals(true, EditorTestBase.<Boolean>field(editor.mShareViewsManager.mView, "mIsMergeLayers"));
    }
}
