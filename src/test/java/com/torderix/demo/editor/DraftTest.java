/*
 * Drives the launcher's start button and a faked picker answer into the editor, then checks three
 * things. A picked photo loads at its full size. Saving writes a draft folder that the launcher's
 * drafts list reopens with its speed, and delete removes that folder. A draft whose window file
 * was cut in half closes the editor while the other draft's file stays. Every test starts from
 * openPickedPhoto, which leaves the inherited editor field set through startEditor. draftDir joins
 * the history root with the directory name held by the shared WindowInfo singleton, so it names
 * whichever draft that state points at when called.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.HomePage.PickingHistoryPhotoView;
import com.torderix.demo.PickingImage.PickingImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** A picked photo opens; it is saved as a draft, opened again from the drafts and deleted. */
public class DraftTest extends EditorTestBase {

    /** Launcher "开始创作" → the picker answers with a photo → the editor. */
    private void openPickedPhoto() throws Exception {
        // startHome accepts the first-start dialog and installs the handler that turns
        // worker-thread crashes into test failures.
        startHome();
        home.findViewById(android.R.id.content);
        // The start view is private, so it is read by reflection and cast before the click.
        View_performClick(field(home, "mStartEditView"));
        // The click should have started the picker for a result; the next assertion checks it is
        // the picking activity.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PickingImageActivity.class.getName(), picker.intent.getComponent().getClassName());
        // A 640 x 480 photo is registered with the album provider; its width and its 640/480
        // aspect are what the tests assert later.
        Uri photo = com.torderix.standin.HostAlbumProvider.add(TestMedia.photo(home, 640, 480));
        // Replays the picker's answer to the launcher as an activity result carrying the photo's
        // uri and isVideo false.
        shadowOf(home).receiveResult(picker.intent, 200, new Intent().putExtra("uri", photo.toString()).putExtra("isVideo", false));
        // Gives the launcher 100 ms of test and wall time to handle the result before its started
        // editor intent is taken.
        sleepIdle(100);
        // startEditor fails on a null intent, then waits until the editor's layout is fully opaque
        // and on page type 0.
        startEditor(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The field helper returns an untyped value, so the cast to View happens here.
     */
    private static void View_performClick(Object v) {
        ((android.view.View) v).performClick();
    }

    private File draftDir() {
        return new File(WindowInfo_FileIO.getHistoryRootDir(editor) + WindowInfo.shareWindowInfo().mHistoryDir);
    }

    @Test
    public void pickedPhotoOpensWithItsFullImage() throws Exception {
        openPickedPhoto();
        assertEquals(1, WindowInfo.shareWindowInfo().getLayerCount());
        // Polls for up to 10 s until layer 0's bitmap is 640 wide, the picked photo's own width.
        waitUntil("full image", () -> WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap.getWidth() == 640, 10000);
        // 640 / 480 is about 1.333, so the window must match the photo's aspect within 0.001.
        assertEquals(640 / 480f, WindowInfo.shareWindowInfo().getWindowAspect(), 1e-3);
    }

    @Test
    public void savedDraftIsWrittenReopenedAndDeleted() throws Exception {
        openPickedPhoto();
        waitUntil("full image", () -> WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap.getWidth() == 640, 10000);
        // Speed 6 is set before saving so that the reopened draft can be checked for it further
        // down.
        editor.mVelocityViewsManager.mBottomToolView.mVelocitySliderView.setCurrentValue(6f);
        editor.mHomeViewsManager.mNavigationBar.mSaveTextView.performClick();
        // The editor is torn down right after the save tap, and the files are then polled for
        // instead of checked at once.
        editorController.pause().stop().destroy();
        File dir = draftDir();
        waitUntil("draft written", () -> new File(dir, "Layer-0/thumbnail.jpg").exists() && new File(dir, "windowInfo.txt").exists()
                && new File(dir, "Layer-0/image.jpg").exists(), 10000);

        // back on the launcher: the drafts tab lists it; tapping it opens the editor on it
        homeController.resume();
        // Takes the first drafts view found under the launcher's decor view, then the first
        // RecyclerView inside it.
        PickingHistoryPhotoView drafts = find(home.getWindow().getDecorView(), PickingHistoryPhotoView.class);
        RecyclerView list = find(drafts, RecyclerView.class);
        // A view holder exists only once the list has laid out and bound position 0.
        waitUntil("draft cell", () -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The launcher marks a draft it opens with the dataType extra "HistoryItem".
        assertEquals("HistoryItem", open.getStringExtra("dataType"));
        startEditor(open);
        assertEquals(1, WindowInfo.shareWindowInfo().getLayerCount());
        // A velocity of 6.0 here shows the speed was written into the draft and read back.
        assertEquals(6.0, WindowInfo.shareWindowInfo().getLayerInfo(0).mAnimateInfo.mVelocity, 1e-6);
        // Unlike the first load, this wait also allows the bitmap to be still null while the draft
        // loads.
        waitUntil("full image", () -> WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap != null
                && WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap.getWidth() == 640, 10000);

        editor.mHomeViewsManager.mNavigationBar.mDeleteTextView.performClick();
        // Deleting finishes the editor at once and removes the whole draft folder.
        assertTrue(editor.isFinishing());
        assertFalse(dir.exists());
    }

    /** A picked photo saved as a draft; returns its folder. */
    private File saveDraft() throws Exception {
        // Same steps as the save above, without changing the speed, and it waits only for the
        // thumbnail and window file.
        openPickedPhoto();
        waitUntil("full image", () -> WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap.getWidth() == 640, 10000);
        editor.mHomeViewsManager.mNavigationBar.mSaveTextView.performClick();
        editorController.pause().stop().destroy();
        File dir = draftDir();
        waitUntil("draft written", () -> new File(dir, "Layer-0/thumbnail.jpg").exists() && new File(dir, "windowInfo.txt").exists(), 10000);
        return dir;
    }

    @Test
    public void aDraftCutShortClosesTheEditorAndTheOtherDraftsStay() throws Exception {
        File kept = saveDraft();
        // The test relies on the two calls giving different folders, one kept whole and one to be
        // damaged.
        File broken = saveDraft();
        // the app was stopped while it wrote the second draft: its file ends half way
        File info = new File(broken, "windowInfo.txt");
        byte[] json = java.nio.file.Files.readAllBytes(info.toPath());
        // Keeps only the first half of the window file, rounding down; for example 1001 bytes
        // become 500.
        java.nio.file.Files.write(info.toPath(), java.util.Arrays.copyOf(json, json.length / 2));

        homeController.resume();
        PickingHistoryPhotoView drafts = find(home.getWindow().getDecorView(), PickingHistoryPhotoView.class);
        RecyclerView list = find(drafts, RecyclerView.class);
        // Waiting for position 1 makes sure both draft cells are bound.
        waitUntil("draft cells", () -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        // The adapter's private cell list is read by reflection to learn which cell belongs to
        // which folder.
        java.util.List<PickingHistoryPhotoView.CellModel> cells = field(field(drafts, "mRecyclerViewAdapter"), "mGrideViewCellModelList");
        // The list order is not assumed: cell 0 is used if its folder is the broken one's name
        // plus "/", else cell 1. For a broken folder named X, cell 0 holding "X/" gives 0.
        int n = cells.get(0).mSelfDir.equals(broken.getName() + "/") ? 0 : 1;
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        // Built directly instead of through startEditor, whose wait for a shown editor does not
        // fit an editor expected to close.
        editorController = org.robolectric.Robolectric.buildActivity(com.torderix.demo.EditImage.EditImageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        sleepIdle(500);
        assertTrue(editorController.get().isFinishing());
        // The intact draft's window file must still exist after the broken one is opened.
        assertTrue(new File(kept, "windowInfo.txt").exists());
    }
}
