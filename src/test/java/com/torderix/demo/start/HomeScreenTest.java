/*
 * Drives the launcher activity through the StartTestBase helpers: startHome builds it and
 * optionally accepts the consent dialog, find, withText and clickable search the decor tree, and
 * nextStarted pops each intent the screen fires. Tests check the target class and extras of those
 * intents and do not run the screens they name. Views are looked up again from the decor view
 * after clicks, and idle or waitUntil move the paused main looper so clicks, adapters and
 * animations take effect. Drafts are written straight into files/History-V4 before the activity is
 * built so its list reads them when created.
 */
package com.torderix.demo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.AssetManagerTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.HomePage.PickingExamplePhotoView;
import com.torderix.demo.HomePage.PickingHistoryPhotoView;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The launcher screen: its tabs, the examples, the drafts and the screens it opens. */
public class HomeScreenTest extends StartTestBase {

    @Test
    public void tabsSwitchThePages() {
        startHome(true);
        ViewPager pager = find(home.getWindow().getDecorView(), ViewPager.class);
        assertEquals(0, pager.getCurrentItem());
        // clickable walks up from the label's TextView to the nearest ancestor that has a click
        // listener, so the tab is clicked even when its label has none.
        clickable(withText(home.getWindow().getDecorView(), "草稿箱")).performClick();
        // The page change runs on the main looper, so the pager's current item is read only after
        // idle has run it.
        idle();
        assertEquals(1, pager.getCurrentItem());
        clickable(withText(home.getWindow().getDecorView(), "示例图片")).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void tappingAnExampleOpensTheEditorWithItsFiles() throws Exception {
        startHome(true);
        // Searching only inside PickingExamplePhotoView keeps find from returning the drafts
        // page's RecyclerView, which sits in the same pager.
        RecyclerView list = find(find(home.getWindow().getDecorView(), PickingExamplePhotoView.class), RecyclerView.class);
        assertEquals(5, list.getAdapter().getItemCount());
        // A view holder for position 1 exists only after the list has laid out and bound it;
        // waitUntil advances the looper in 16 ms steps until then and fails after 10 s.
        waitUntil("example 1 shown", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // nextStarted pops the intent from Robolectric's queue of started activities, so the
        // editor itself is never run here.
        Intent intent = nextStarted(home);
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ExamplePhoto", intent.getStringExtra("dataType"));
        assertEquals("Example/1/image.jpg", intent.getStringExtra("imageFileName"));
        // the files it names are read by the editor's readers
        assertNotNull(AllSmallTool.syncGetBitmapFromAssetsFile(home, intent.getStringExtra("maskImageFileName")));
        assertTrue(AssetManagerTool.getDirectionsFromAssetsFile(home, intent.getStringExtra("directionsFileName")).size() > 0);
        assertTrue(AssetManagerTool.getAnchorPointLinesFromAssetsFile(home, intent.getStringExtra("anchorPointLinesFileName")).size() > 0);
        // Parsing the text as JSON and reading "velocity" throws if the file is missing, is not
        // JSON or lacks that key, which fails the test without an assertion.
        new JSONObject(AssetManagerTool.getStringFromAssets(home, intent.getStringExtra("otherInfoFileName"))).getDouble("velocity");
    }

    /**
     * Writes a minimal draft: History-V4/<name>/Layer-0/thumbnail.jpg holding a blank 60x80 JPEG,
     * then stamps the draft folder with the given time, so 2_000_000 for "new" is newer than
     * 1_000_000 for "old".
     */
    private void draft(String name, long time) throws Exception {
        File layer = files("History-V4/" + name + "/Layer-0");
        layer.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(layer, "thumbnail.jpg"))) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set last, after Layer-0 was created inside the folder, because adding an entry to a
        // directory updates that directory's modification time.
        files("History-V4/" + name).setLastModified(time);
    }

    /**
     * Sends a raw down and up pair at (x, y) in v's own coordinates, 50 ms apart, for views that
     * are driven by touch events rather than performClick; both events carry t as the gesture's
     * down time.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void draftsAreListedOpenedAndDeleted() throws Exception {
        // Both folders exist before startHome, so the drafts page lists them when it is built.
        draft("old", 1_000_000L);
        draft("new", 2_000_000L);
        startHome(true);
        clickable(withText(home.getWindow().getDecorView(), "草稿箱")).performClick();
        PickingHistoryPhotoView drafts = find(home.getWindow().getDecorView(), PickingHistoryPhotoView.class);
        RecyclerView list = find(drafts, RecyclerView.class);
        assertEquals(2, list.getAdapter().getItemCount());
        waitUntil("drafts shown", () -> list.findViewHolderForAdapterPosition(1) != null);

        // newest first: a tap opens it in the editor
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted(home);
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HistoryItem", intent.getStringExtra("dataType"));
        // historyDir is the draft's folder name under History-V4 with a trailing slash.
        assertEquals("new/", intent.getStringExtra("historyDir"));

        // "more" on the first draft, then "删除" in the popover
        tap(((PickingHistoryPhotoView.GrideCell) list.findViewHolderForAdapterPosition(0).itemView).mMoreImageView, 1, 1);
        // find returns null when no popover was added, so a tap that missed the more button
        // surfaces in the wait below.
        PopoverView popover = find(home.getWindow().getDecorView(), PopoverView.class);
        // An alpha of 1 means the show animation has finished; waitUntil moves the test clock that
        // drives it.
        waitUntil("popover shown", () -> popover.getAlpha() == 1);
        // the popover places its bubble while it is drawn, its content on the next frame
        View delete = withText(popover, "删除");
        // The Choreographer is paused, so this wait draws the whole decor into a throwaway bitmap
        // of its size on each pass, letting the popover place its bubble and then lay out its
        // content until the label has a width.
        waitUntil("popover laid out", () -> {
            View decor = home.getWindow().getDecorView();
            decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return delete.getWidth() > 0;
        });
        // Both locations are in window coordinates, so their difference plus half the label's size
        // gives a point in popover coordinates: a popover at (100, 400) and an 80x40 label at
        // (130, 460) give a tap at (70, 80).
        int[] p = new int[2];
        int[] d = new int[2];
        popover.getLocationInWindow(p);
        delete.getLocationInWindow(d);
        // The tap goes to the popover, not the label, so the popover's own touch handling decides
        // which entry was hit.
        tap(popover, d[0] - p[0] + delete.getWidth() / 2f, d[1] - p[1] + delete.getHeight() / 2f);
        idle();

        // Only the tapped newest draft leaves the disk; the list drops to one row and the popover
        // is gone from the view tree.
        assertTrue(files("History-V4/old").exists());
        assertTrue(!files("History-V4/new").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(find(home.getWindow().getDecorView(), PopoverView.class));
    }

    @Test
    public void settingsTutorialPrivacyAndTermsOpen() {
        // Without agreeing, the first-run consent dialog stays open so its two links can be
        // clicked.
        startHome(false);
        // the consent dialog's links
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        clickable(withText(dialog.getWindow().getDecorView(), "用户条例")).performClick();
        Intent terms = nextStarted(home);
        assertEquals(TermsOfUseActivity.class.getName(), terms.getComponent().getClassName());
        clickable(withText(dialog.getWindow().getDecorView(), "隐私政策")).performClick();
        Intent privacy = nextStarted(home);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The recorded intents are built into real activities: the terms screen must show its
        // title, and the privacy screen's WebView must have been given its page, read from the
        // shadow's last loaded address.
        TermsOfUseActivity termsScreen = Robolectric.buildActivity(TermsOfUseActivity.class, terms).setup().get();
        assertNotNull(withText(termsScreen.getWindow().getDecorView(), "用户条例"));
        PrivacyPolicyActivity privacyScreen = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        android.webkit.WebView web = find(privacyScreen.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("https://sdk-vendor.example/privacypolicy.html", shadowOf(web).getLastLoadedUrl());

        // settings
        clickable(withText(home.getWindow().getDecorView(), "设置")).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // tutorial: the help popover's link opens the video collection
        clickable(withText(home.getWindow().getDecorView(), "教程中心")).performClick();
        PopoverView popover = find(home.getWindow().getDecorView(), PopoverView.class);
        waitUntil("help shown", () -> popover.getAlpha() == 1);
        // The link's TextView is clicked directly, not through clickable, so the text view itself
        // must carry the listener.
        withText(popover, "语音教程合集(抖音视频,选择抖音打开)").performClick();
        Intent view = nextStarted(home);
        // The link leaves the app as a plain ACTION_VIEW intent whose data is the address.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://v.douyin.com/eq1NyvQ/", view.getDataString());
    }
}
