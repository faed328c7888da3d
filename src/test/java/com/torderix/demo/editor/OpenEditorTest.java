/*
 * Opens the editor in two ways and checks what it shows. From example 1 it lands on the home page
 * with one layer that holds both a bitmap and a mask. From a video picked on the start screen, the
 * pick comes back as a result intent, the clip is decoded into a single video layer of the clip's
 * aspect, and its frames are written out as files. Both paths use the EditorTestBase helpers for
 * starting and waiting, and the WindowInfo singleton, whose layer list the editor fills.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.EditImage.LayerModel.WindowInfo;

import org.junit.Test;

public class OpenEditorTest extends EditorTestBase {

    @Test
    public void exampleOpensVisibleWithItsPages() {
        openExample(1);
        assertEquals(EditImageActivity_HOME, editor.mPageType);
        assertEquals(1, WindowInfo.shareWindowInfo().getLayerCount());
        assertNotNull(WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap);
        assertNotNull(WindowInfo.shareWindowInfo().getLayerInfo(0).mMaskBitmap);
        assertTrue(editor.mHomeViewsManager.mBottomToolView.isShown());
        // For the share bar only its attachment is checked, since the home page is the one on
        // screen here.
        assertNotNull(editor.mShareViewsManager.mBottomToolView.getParent());
    }

    /**
     * Page type of the home page, compared with editor.mPageType in the first test.
     */
    private static final int EditImageActivity_HOME = 0;

    @Test
    public void pickedVideoIsDecodedAndOpens() {
        startHome();
        ((android.view.View) field(home, "mStartEditView")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult();
        android.net.Uri clip = android.net.Uri.fromFile(TestMedia.video(home, 64, 48, 10, 20));
        // The picker result carries the clip's uri as a string and isVideo true. The clip is 64x48
        // with 20 frames at 10 fps.
        org.robolectric.Shadows.shadowOf(home).receiveResult(picker.intent, 200,
                new android.content.Intent().putExtra("uri", clip.toString()).putExtra("isVideo", true));
        // Lets the home screen handle the result and start the editor before that start is read
        // off with getNextStartedActivity.
        sleepIdle(100);
        startEditor(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        assertTrue(editor.mIsVideo);
        waitUntil("video player", () -> editor.mVideoPlayer != null && editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS() >= 0
                && WindowInfo.shareWindowInfo().getLayerCount() == 1, 30000);
        assertEquals(com.torderix.demo.EditImage.LayerModel.LayerInfo.LayerTypeVideo, WindowInfo.shareWindowInfo().getLayerInfo(0).mLayerType);
        // The window takes the clip's aspect: 64 / 48 = 1.333, within 0.001.
        assertEquals(64 / 48f, WindowInfo.shareWindowInfo().getWindowAspect(), 1e-3);
        // Each of the 20 frames should become a file under VideoPixels. listFiles returns null
        // while the folder does not yet exist, so that case counts as not done.
        waitUntil("frame files", () -> {
            java.io.File[] f = new java.io.File(editor.getFilesDir(), "VideoPixels").listFiles();
            return f != null && f.length >= 20;
        }, 30000);
    }
}
