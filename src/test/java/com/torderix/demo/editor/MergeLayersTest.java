/*
 * Runs the merge flow from example 0: navigation merge icon, share page in page type 5, both
 * sliders at their lowest value, paid membership, share button. It then waits for the success
 * dialog. Each test then picks one of the dialog's two choices. Merged frames become the
 * foreground layer, played by the PNG-sequence player, or they become the background, and a photo
 * answered through the faked picker becomes the new foreground.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Share.ShareProgressView;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.standin.HostAlbumProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Merging the layers into a new PNG-sequence layer, and the foreground replaced after it. */
public class MergeLayersTest extends EditorTestBase {

    private ShareProgressView progress() {
        // Read by reflection on each call from the share page's private progress view.
        return field(editor.mShareViewsManager.mView, "mShareProgressView");
    }

    /** Nav merge icon → share page in merge mode (480P / 12 fps) → merged, dialog shown. */
    private void merge() {
        openExample(0);
        editor.mHomeViewsManager.mNavigationBar.mMergeLayersImageView.performClick();
        waitUntil("merge page", () -> editor.mPageType == 5, 5000);
        editor.mShareViewsManager.mBottomToolView.mQualitySliderView.setCurrentValue(0f);
        editor.mShareViewsManager.mBottomToolView.mFPSSliderView.setCurrentValue(0f);
        ShareExportTest.setPaidMember();
        ((View) field(editor.mShareViewsManager.mView, "mShareImageView")).performClick();
        // Merging can take long, so the dialog is awaited for up to 240000 ms, four minutes.
        waitUntil("merged", () -> progress().mMergeLayersSuccessDialog.getVisibility() == View.VISIBLE, 240000);
        sleepIdle(500);
    }

    @Test
    public void mergedLayersBecomeTheNewForegroundSequence() {
        merge();
        progress().mMergeLayersSuccessDialog.mSetForegroundTextView.performClick();
        sleepIdle(1000);
        LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(0);
        // The merged layer takes the video layer type even though its frames are a PNG sequence.
        assertEquals(LayerInfo.LayerTypeVideo, layer.mLayerType);
        assertNotNull(editor.mPNGSequencePlayer);
        // 7 s at 12 fps, both ends included
        assertEquals(7 * 12 + 1, new java.io.File(com.torderix.demo.Foundation.PNGSequencePlayer.getPNGSequencePixelsDir(editor)).list().length);
        // The new foreground carries no arrows over from the merged layers.
        assertEquals(0, editor.mTordeRixView.getDirections(0) == null ? 0 : editor.mTordeRixView.getDirections(0).size());
        assertEquals(0, editor.mPageType);
    }

    @Test
    public void mergedLayersBecomeTheBackgroundAndAPickedPhotoTheForeground() throws Exception {
        merge();
        // Kept so the test can check that the square photo does not change the window.
        float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        progress().mMergeLayersSuccessDialog.mSetBackgroundTextView.performClick();
        sleepIdle(500);
        assertNotNull(editor.mBackgroundPNGSequencePlayer);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickingImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The background choice starts the picker with request code 600.
        assertEquals(600, picker.requestCode);
        shadowOf(editor).receiveResult(picker.intent, 200,
                new Intent().putExtra("uri", HostAlbumProvider.add(TestMedia.photo(editor, 300, 300)).toString()).putExtra("isVideo", false));
        // Waits until layer 0 is a bitmap layer whose bitmap has the photo's width of 300.
        waitUntil("new foreground", () -> WindowInfo.shareWindowInfo().getLayerCount() > 0
                && WindowInfo.shareWindowInfo().getLayerInfo(0).mLayerType == LayerInfo.LayerTypeBitmap
                && WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap != null
                && WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap.getWidth() == 300, 10000);
        // A 300 x 300 photo leaves the window aspect as it was before the merge.
        assertEquals(windowAspect, WindowInfo.shareWindowInfo().getWindowAspect(), 1e-3);
        assertNotNull(editor.mBackgroundPNGSequencePlayer);
        assertTrue(!editor.isFinishing());
    }
}
