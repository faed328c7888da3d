/*
 * Drives the editor's page tools on example 0 through their views: the 1:1 ratio button, and the
 * background panel's colour swatches, picture picker and video picker. Each picked file goes back
 * to the editor as an activity result. The checks then read the WindowInfo singleton: a swatch
 * sets mBackgroundColor, an image sets mBackgroundBitmap and drops the colour's alpha to 0, and a
 * video sets mBackgroundVideoUri and starts a background player. The last test checks that an
 * image picked after a video clears the video uri and restores the video panel's add button.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torderix.demo.EditImage.Background.BackgroundBottomToolView;
import com.torderix.demo.EditImage.Background.ColorView;
import com.torderix.demo.EditImage.LayerModel.CCColor;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.PickingOnlyPic.PickingOnlyPicActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Display ratio and background. */
public class PageToolsTest extends EditorTestBase {

    @Test
    public void ratioOneToOneSetsASquareWindow() {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mRatioEditItemView, 12);
        ((View) field(editor.mRatioViewsManager.mBottomToolView, "mCrop1_1RatioView")).performClick();
        sleepIdle(300);
        assertEquals(1.0f, WindowInfo.shareWindowInfo().getWindowAspect(), 1e-4);
        // The square shows in the view too: width and height may differ by up to 2 pixels of
        // rounding.
        assertEquals(editor.mTordeRixView.getWidth(), editor.mTordeRixView.getHeight(), 2);
    }

    @Test
    public void backgroundTakesASwatchColourThenAPickedImageThenAVideo() throws Exception {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mBackgroundEditItemView, 14);
        // Swatch 3 is just one entry of the colour list. Its own mBgColor_r/g/b values are what
        // the window colour must copy, with alpha set to 1.
        ColorView swatch = editor.mBackgroundViewsManager.mBottomToolView.mColorListView.mClorViewArrayList.get(3);
        swatch.performClick();
        idle();
        CCColor c = WindowInfo.shareWindowInfo().mBackgroundColor;
        assertEquals(swatch.mBgColor_r, c.r, 1e-6);
        assertEquals(swatch.mBgColor_g, c.g, 1e-6);
        assertEquals(swatch.mBgColor_b, c.b, 1e-6);
        assertEquals(1.0f, c.a, 0);

        // The picture button starts a picker for a result, which must be PickingOnlyPicActivity.
        // The photo is added to HostAlbumProvider so that its uri can be resolved when the editor
        // reads it.
        editor.mBackgroundViewsManager.mBottomToolView.mPicView.mAddDrawView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickingOnlyPicActivity.class.getName(), picker.intent.getComponent().getClassName());
        Uri photo = com.torderix.standin.HostAlbumProvider.add(TestMedia.photo(editor, 400, 300));
        shadowOf(editor).receiveResult(picker.intent, 200, new Intent().putExtra("uri", photo.toString()));
        // The bitmap shows up only after the result is handled, so the test polls for it. A width
        // of 400 shows the photo was kept at its own size.
        waitUntil("background image", () -> WindowInfo.shareWindowInfo().mBackgroundBitmap != null, 10000);
        assertEquals(400, WindowInfo.shareWindowInfo().mBackgroundBitmap.getWidth());
        // Once an image is the background, the colour's alpha drops to 0.
        assertEquals(0.0f, WindowInfo.shareWindowInfo().mBackgroundColor.a, 0);

        // a picked video as the background: decoded into its own frame files
        editor.mBackgroundViewsManager.mBottomToolView.mVideoView.mAddDrawView.performClick();
        ShadowActivity.IntentForResult videoPicker = shadowOf(editor).getNextStartedActivityForResult();
        // The video picker uses request code 500. receiveResult finds that request again through
        // the same intent object.
        assertEquals(500, videoPicker.requestCode);
        Uri clip = Uri.fromFile(TestMedia.video(editor, 64, 48, 10, 20));
        shadowOf(editor).receiveResult(videoPicker.intent, 200, new Intent().putExtra("uri", clip.toString()).putExtra("isVideo", true));
        waitUntil("background video", () -> editor.mBackgroundVideoPlayer != null, 30000);
        // The stored uri is the exact string from the result extra.
        assertEquals(clip.toString(), WindowInfo.shareWindowInfo().mBackgroundVideoUri);
        // The clip's 20 frames go to BackgroundVideoPixels, a folder separate from the VideoPixels
        // folder used for a video layer.
        waitUntil("background frames", () -> {
            java.io.File[] f = new java.io.File(editor.getFilesDir(), "BackgroundVideoPixels").listFiles();
            return f != null && f.length >= 20;
        }, 30000);
    }

    @Test
    public void anImageBackgroundAfterAVideoGivesTheVideoPanelItsAddButtonBack() throws Exception {
        openExample(0);
        openTool(editor.mHomeViewsManager.mBottomToolView.mBackgroundEditItemView, 14);
        BackgroundBottomToolView panel = editor.mBackgroundViewsManager.mBottomToolView;
        panel.mVideoView.mAddDrawView.performClick();
        ShadowActivity.IntentForResult videoPicker = shadowOf(editor).getNextStartedActivityForResult();
        Uri clip = Uri.fromFile(TestMedia.video(editor, 64, 48, 10, 20));
        shadowOf(editor).receiveResult(videoPicker.intent, 200, new Intent().putExtra("uri", clip.toString()).putExtra("isVideo", true));
        // The wait also covers the copy progress view going away, so the panel is in its loaded
        // state before its buttons are checked.
        waitUntil("background video", () -> editor.mBackgroundVideoPlayer != null && editor.mVideoCopyProgressView == null, 30000);
        // While a background video is in place, the add button is hidden.
        assertEquals(View.GONE, panel.mVideoView.mAddDrawView.getVisibility());

        panel.mPicView.mAddDrawView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Uri photo = com.torderix.standin.HostAlbumProvider.add(TestMedia.photo(editor, 400, 300));
        shadowOf(editor).receiveResult(picker.intent, 200, new Intent().putExtra("uri", photo.toString()));
        waitUntil("background image", () -> WindowInfo.shareWindowInfo().mBackgroundBitmap != null, 10000);
        // no video background is left, so its panel offers to add one again rather than "delete"
        assertEquals(null, WindowInfo.shareWindowInfo().mBackgroundVideoUri);
        assertEquals(View.VISIBLE, panel.mVideoView.mAddDrawView.getVisibility());
        assertEquals(View.GONE, panel.mVideoView.mDeleteTextView.getVisibility());
    }
}
