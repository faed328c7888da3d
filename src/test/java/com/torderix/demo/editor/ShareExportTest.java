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

    @Before
    public void album() {
        Robolectric.setupContentProvider(HostAlbumProvider.class, MediaStore.AUTHORITY);
    }

    /** A paid member, set by test code only (the account cache the app reads). */
    static void setPaidMember() {
        RuntimeEnvironment.getApplication().getSharedPreferences("XXX", Context.MODE_PRIVATE).edit()
                .putString("session", "test-session").putString("u_user_type", "1").commit();
    }

    private ShareBottomToolView bar() {
        return editor.mShareViewsManager.mBottomToolView;
    }

    private ShareView shareView() {
        return editor.mShareViewsManager.mView;
    }

    private void openSharePage() {
        editor.mHomeViewsManager.mNavigationBar.mShareTextView.performClick();
        waitUntil("share page", () -> editor.mPageType == 5, 5000);
    }

    /** Export with the given format at 480P / 12 fps; waits for the save dialog and closes it. */
    private List<File> export(RadioButton format) {
        openSharePage();
        format.performClick();
        bar().mQualitySliderView.setCurrentValue(0f);
        bar().mFPSSliderView.setCurrentValue(0f);
        int before = HostAlbumProvider.saved.size();
        shareView().mShareImageView.performClick();
        waitUntil("export done", () -> shareView().mShareProgressView.mSaveSuccessDialog.getVisibility() == View.VISIBLE, 240000);
        shareView().mShareProgressView.mSaveSuccessDialog.mOkTextView.performClick();
        idle();
        return new ArrayList<>(HostAlbumProvider.saved.subList(before, HostAlbumProvider.saved.size()));
    }

    @Test
    public void exportWritesPngJpgSequenceAndVideoOfTheChosenSize() throws Exception {
        setPaidMember();
        openExample(0);
        Bitmap image = MainApplicationImage();
        // 480P keeps the window aspect of the example (its image's): long side 480.
        int w = image.getWidth() >= image.getHeight() ? 480 : (int) (480 * (image.getWidth() / (float) image.getHeight()));
        int h = image.getWidth() >= image.getHeight() ? (int) (480 * (image.getHeight() / (float) image.getWidth())) : 480;

        List<File> png = export(bar().mPNGFormatButton);
        assertEquals(1, png.size());
        assertTrue(png.get(0).getName().endsWith(".png"));
        assertSize(png.get(0), w, h);

        List<File> jpg = export(bar().mJPGFormatButton);
        assertEquals(1, jpg.size());
        assertTrue(jpg.get(0).getName().endsWith(".jpg"));
        assertSize(jpg.get(0), w, h);

        // The example lasts 7 s: 7 x 12 fps + 1 frames.
        List<File> sequence = export(bar().mPNGSequenceFormatButton);
        assertEquals(7 * 12 + 1, sequence.size());
        assertSize(sequence.get(sequence.size() - 1), w, h);

        List<File> video = export(bar().mVideoFormatButton);
        assertEquals(1, video.size());
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(video.get(0).getPath());
        MediaFormat format = extractor.getTrackFormat(0);
        assertEquals(w & ~1, format.getInteger(MediaFormat.KEY_WIDTH) & ~1);
        assertEquals(h & ~1, format.getInteger(MediaFormat.KEY_HEIGHT) & ~1);
        assertEquals(12, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        long frames = Math.round(format.getLong(MediaFormat.KEY_DURATION) * 12 / 1e6);
        assertEquals(7 * 12 + 1, frames);
    }

    private static Bitmap MainApplicationImage() {
        return com.torderix.demo.EditImage.LayerModel.WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
    }

    private static void assertSize(File f, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        assertEquals(f.getName(), w, o.outWidth);
        assertEquals(f.getName(), h, o.outHeight);
    }

    @Test
    public void exportAsksForLoginThenForMembership() {
        openExample(0);
        openSharePage();
        shareView().mShareImageView.performClick();
        idle();
        Intent login = shadowOf(editor).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logged in but not a member: the dialog offers purchase, and nothing is exported.
        RuntimeEnvironment.getApplication().getSharedPreferences("XXX", Context.MODE_PRIVATE).edit()
                .putString("session", "test-session").commit();
        shareView().mShareImageView.performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        com.torderix.demo.EditImage.Camera.ExportAnmateDialog dialog = find(d.getWindow().getDecorView(), com.torderix.demo.EditImage.Camera.ExportAnmateDialog.class);
        dialog.mOkTextView.performClick();
        idle();
        Intent pay = shadowOf(editor).getNextStartedActivity();
        assertEquals(com.torderix.demo.wxapi.WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, HostAlbumProvider.saved.size());
        assertTrue(!new File(editor.getFilesDir(), "VideoEncoder").exists() || new File(editor.getFilesDir(), "VideoEncoder").list().length == 0);
    }
}
