/*
 * Checks the launcher's first-run consent dialog. Until the user agrees, no connectivity receiver
 * is registered. Agreeing writes a one-byte flag file, clears an old draft folder and registers
 * the receiver, while declining finishes the screen and writes nothing. A stored flag makes a
 * later start skip the dialog.
 */
package com.torderix.demo.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** The first-run consent dialog of the launcher screen. */
public class ConsentTest extends StartTestBase {

    private boolean connectivityReceiverRegistered() {
        // Scans the app's registered receivers for one whose filter has CONNECTIVITY_CHANGE, which
        // the tests use as the sign that app start-up has run.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Test
    public void agreeWritesTheFlagAndStartsTheApp() throws Exception {
        // The folder is created before start so that its removal after agreeing can be checked.
        files("History-V3").mkdirs(); // an old draft format, which initApp clears
        startHome(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(connectivityReceiverRegistered());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        // The flag file must hold the single byte 1.
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(files("PrivacyPolicy/AgreePrivacyPolicy.db").toPath()));
        assertFalse(files("History-V3").exists());
        assertTrue(connectivityReceiverRegistered());
        assertFalse(home.isFinishing());
    }

    @Test
    public void declineFinishesAndStoredConsentSkipsTheDialog() throws Exception {
        startHome(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertFalse(files("PrivacyPolicy/AgreePrivacyPolicy.db").exists());

        // Writing the flag by hand gives the second start a stored agreement, and
        // ShadowDialog.reset clears the last dialog so that a null result below means none was
        // shown.
        Files.write(files("PrivacyPolicy/AgreePrivacyPolicy.db").toPath(), new byte[]{1});
        ShadowDialog.reset();
        startHome(false);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(connectivityReceiverRegistered());
    }
}
