/*
 * Exports an opened example or video from the share page and checks the files that reach
 * HostAlbumProvider.saved. The cases are a PNG, a JPG, a PNG sequence and an mp4 at the size the
 * bottom bar chose, an mp4 that keeps a 48 kHz sound track, and no file at all for a guest or a
 * non-member. export() is the shared path: open the share page, pick the format, set both sliders
 * to their lowest, record the chosen size, make the account a paid member, tap export, then wait
 * until the saved list stops growing before dismissing the success dialog. It returns only the
 * files added by that one call, so several exports can run in one test.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.view.View;

import com.torderix.demo.EditImage.Share.ShareBottomToolView;
import com.torderix.demo.EditImage.Share.ShareView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.standin.HostAlbumProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareExportTest extends EditorTestBase {

    /** A paid member, set by test code only (the account cache the app reads). */
    static void setPaidMember() {
        // A session together with u_user_type "1" is the paid state. commit is synchronous, so the
        // very next tap reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("XXX", Context.MODE_PRIVATE).edit()
                .putString("session", "test-session").putString("u_user_type", "1").commit();
    }

    private ShareBottomToolView bar() {
        return editor.mShareViewsManager.mBottomToolView;
    }

    private ShareView shareView() {
        return editor.mShareViewsManager.mView;
    }

    private com.torderix.demo.EditImage.Share.ShareProgressView shareProgress() {
        return field(shareView(), "mShareProgressView");
    }

    private void openSharePage() {
        editor.mHomeViewsManager.mNavigationBar.mShareTextView.performClick();
        waitUntil("share page", () -> editor.mPageType == 5, 5000);
    }

    /**
     * Size read from the bar by the most recent export(), which the tests compare the saved files
     * against.
     */
    private int chosenWidth, chosenHeight;

    /** Export with the given format at 480P / 12 fps; waits for the save dialog and closes it. */
    private List<File> export(RadioButton format) {
        openSharePage();
        format.performClick();
        bar().mQualitySliderView.setCurrentValue(0f);
        bar().mFPSSliderView.setCurrentValue(0f);
        chosenWidth = bar().getCurrentWidth();
        chosenHeight = bar().getCurrentHeight();
        // Files saved before this export are skipped by taking the list from this index onward.
        int before = HostAlbumProvider.saved.size();
        // Set just before the tap: opening the editor refreshes the account from the server,
        // which does not know this test session.
        setPaidMember();
        ((View) field(shareView(), "mShareImageView")).performClick();
        // A new file alone is not enough; the success dialog must also be visible. 240 s leaves
        // room for the slowest formats.
        waitUntil("export done", () -> HostAlbumProvider.saved.size() > before
                && shareProgress().mSaveSuccessDialog.getVisibility() == View.VISIBLE, 240000);
        // Then until no more files arrive (the last frame reports completion more than once).
        int n;
        do {
            n = HostAlbumProvider.saved.size();
            sleepIdle(1000);
        } while (n != HostAlbumProvider.saved.size());
        shareProgress().mSaveSuccessDialog.mOkTextView.performClick();
        idle();
        // The list is copied because subList is only a view of the shared list, which later
        // exports keep growing.
        return new ArrayList<>(HostAlbumProvider.saved.subList(before, HostAlbumProvider.saved.size()));
    }

    @Test
    public void exportWritesPngJpgSequenceAndVideoOfTheChosenSize() throws Exception {
        openExample(0);
        List<File> png = export(bar().mPNGFormatButton);
        // 480P keeps the example's aspect (4:3 here): long side 480.
        int w = chosenWidth, h = chosenHeight;
        assertEquals(480, Math.max(w, h));
        // With 480 on the long side, 4:3 gives 480x360. The 0.02 margin allows for rounding of the
        // short side.
        assertEquals(4 / 3f, Math.max(w, h) / (float) Math.min(w, h), 0.02f);
        assertEquals(1, png.size());
        assertTrue(png.get(0).getName().endsWith(".png"));
        assertSize(png.get(0), w, h);

        List<File> jpg = export(bar().mJPGFormatButton);
        assertEquals(1, jpg.size());
        assertTrue(jpg.get(0).getName().endsWith(".jpg"));
        assertSize(jpg.get(0), w, h);

        // The example lasts 7 s: 7 x 12 fps + 1 frames.
        List<File> sequence = export(bar().mPNGSequenceFormatButton);
        // 7 s at 12 fps is 84 frames, plus one more: 85 files.
        assertEquals(7 * 12 + 1, sequence.size());
        assertSize(sequence.get(sequence.size() - 1), w, h);

        List<File> video = export(bar().mVideoFormatButton);
        assertEquals(1, video.size());
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(video.get(0).getPath());
        MediaFormat format = extractor.getTrackFormat(0);
        // The encoder takes even sizes: an odd side is rounded up.
        assertEquals((w + 1) & ~1, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals((h + 1) & ~1, format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(12, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        // The duration in microseconds times 12 fps gives the frame count. For example, 7,083,333
        // µs rounds to 85.
        long frames = Math.round(format.getLong(MediaFormat.KEY_DURATION) * 12 / 1e6);
        assertEquals(7 * 12 + 1, frames);
    }

    /** A member's mp4 export of a phone video with a 48 kHz sound track keeps the sound: at 48 kHz, as long as the picture. */
    @Test
    public void videoExportKeepsTheSoundAtItsRate() throws Exception {
        openVideo(TestMedia.ffmpegClip(RuntimeEnvironment.getApplication(), 48000));
        File mp4 = export(bar().mVideoFormatButton).get(0);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mp4.getPath());
        // Two tracks are expected: the picture at index 0 and the sound at index 1.
        assertEquals(2, extractor.getTrackCount());
        MediaFormat audio = extractor.getTrackFormat(1);
        assertEquals("audio/mp4a-latm", audio.getString(MediaFormat.KEY_MIME));
        assertEquals(48000, audio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        // The sound and picture durations may differ by up to 150,000 µs (0.15 s).
        assertEquals(extractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION), audio.getLong(MediaFormat.KEY_DURATION), 150_000);
    }

    private static void assertSize(File f, int w, int h) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so outWidth and outHeight are filled
        // without decoding the pixels.
        o.inJustDecodeBounds = true;
        try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // The file name is the assertion message, so a failure shows which file of a sequence has
        // the wrong size.
        assertEquals(f.getName(), w, o.outWidth);
        assertEquals(f.getName(), h, o.outHeight);
    }

    @Test
    public void exportAsksForLoginThenForMembership() {
        openExample(0);
        openSharePage();
        ((View) field(shareView(), "mShareImageView")).performClick();
        idle();
        Intent login = shadowOf(editor).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logged in but not a member: the dialog offers purchase, and nothing is exported.
        RuntimeEnvironment.getApplication().getSharedPreferences("XXX", Context.MODE_PRIVATE).edit()
                .putString("session", "test-session").commit();
        ((View) field(shareView(), "mShareImageView")).performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        com.torderix.demo.EditImage.Camera.ExportAnmateDialog dialog = find(d.getWindow().getDecorView(), com.torderix.demo.EditImage.Camera.ExportAnmateDialog.class);
        dialog.mOkTextView.performClick();
        idle();
        Intent pay = shadowOf(editor).getNextStartedActivity();
        assertEquals(com.torderix.demo.wxapi.WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, HostAlbumProvider.saved.size());
        // The encoder's work folder must be absent or empty, which shows no export began.
        assertTrue(!new File(editor.getFilesDir(), "VideoEncoder").exists() || new File(editor.getFilesDir(), "VideoEncoder").list().length == 0);
    }
}
