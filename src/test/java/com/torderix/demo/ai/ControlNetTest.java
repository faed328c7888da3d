/*
 * Tests the ControlNet editor opened from the AI painting page. drawInEditor clicks the banner's
 * draw button and pauses the page. It builds the editor from the intent that was asked for with a
 * result, picks the pen colour 3366CC, and drags a stroke across the canvas middle. Robolectric
 * does not route activity results, so the tests hand the editor's result back with receiveResult
 * and resume the page themselves. The checks cover the colour in the returned bitmap, the weight,
 * the list view's replacement, and a JPEG saved through HostAlbumProvider.
 */
package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetBannerView;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity.ControlNetViewActivity;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity.StringListView;
import com.torderix.demo.Foundation.ColorPicker.ColorPickerDialog;
import com.torderix.demo.Foundation.EditMaskGestureView;
import com.torderix.standin.HostAlbumProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

public class ControlNetTest extends AITestBase {

    /** Opens the editor from the painting page (which pauses while it is in front), picks the pen colour 3366CC and hand-draws a stroke across the middle. */
    private ControlNetViewActivity drawInEditor(ActivityController<AIPaintingActivity> c) {
        // The click only requests the editor. The page is paused, and the editor is built from the
        // peeked intent. The intent is peeked, not taken, so a test can still take it later for
        // receiveResult.
        c.get().mAIPaintingToolView.controlNetBanner.addDrawView.performClick();
        c.pause();
        ControlNetViewActivity cn = Robolectric.buildActivity(ControlNetViewActivity.class, shadowOf(c.get()).peekNextStartedActivityForResult().intent).setup().get();
        tap(root(cn), "手绘控制图");
        cn.contentView.bottomToolView.penColorBanner.customColorView.performClick();
        // The colour picker is the latest dialog, since it was opened by the click just above.
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.mHexEditText.setText("3366CC");
        picker.mOkTextView.performClick();

        EditMaskGestureView mask = cn.contentView.maskView;
        // Touch points are fractions of the canvas size, so the canvas must have a width first.
        waitUntil("canvas laid out", () -> mask.getWidth() > 0);
        // The stroke runs along half the height from 20% to 80% of the width. Each of the ten
        // moves adds 6%: 0.26, 0.32, and so on up to 0.80.
        touch(mask, MotionEvent.ACTION_DOWN, mask.getWidth() * 0.2f, mask.getHeight() * 0.5f);
        for (int i = 1; i <= 10; i++) touch(mask, MotionEvent.ACTION_MOVE, mask.getWidth() * (0.2f + 0.06f * i), mask.getHeight() * 0.5f);
        touch(mask, MotionEvent.ACTION_UP, mask.getWidth() * 0.8f, mask.getHeight() * 0.5f);
        return cn;
    }

    /**
     * Scans the middle row for a pixel whose red, green and blue sum to more than 300. The pen
     * colour 3366CC sums to 51 + 102 + 204 = 357, while black sums to 0. A threshold is used
     * because the saved mask is a lossy JPEG, so an exact match could fail.
     */
    private static boolean strokeAcrossMiddle(Bitmap image) {
        for (int x = 0; x < image.getWidth(); x++) {
            int p = image.getPixel(x, image.getHeight() / 2);
            if (Color.red(p) + Color.green(p) + Color.blue(p) > 300) return true;
        }
        return false;
    }

    /** The ControlNet editor: pick a pen colour, hand-draw a control image, set the weight, 完成 hands image and settings back to the painting page's banner; the page is linked again and offers 购买会员. */
    @Test
    public void drawControlImageAndReturnSettings() throws Exception {
        ActivityController<AIPaintingActivity> c = openLoggedIn(AIPaintingActivity.class, null, null);
        AIPaintingActivity a = c.get();
        ControlNetBannerView banner = a.mAIPaintingToolView.controlNetBanner;
        ControlNetViewActivity cn = drawInEditor(c);
        // Takes the request intent that drawInEditor only peeked, so it can be paired with the
        // result below.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        cn.contentView.bottomToolView.controlWeightView.slider.setCurrentValue(1.5f);

        tap(root(cn), "完成");
        assertTrue(cn.isFinishing());
        // The editor finishes with result code 300, and the same code is passed to receiveResult.
        assertEquals(300, shadowOf(cn).getResultCode());
        Intent result = shadowOf(cn).getResultIntent();
        assertEquals(1.5f, result.getFloatExtra("weight", 0), 0.01f);

        // Delivers the result to the page by hand, then resumes the page, which was paused in
        // drawInEditor.
        shadowOf(a).receiveResult(request, 300, result);
        c.resume();
        waitUntil("banner updated", () -> banner.get_control_bitmap() != null);
        assertEquals(1.5f, banner.getControlNetInfo().m_weight, 0.01f);
        Bitmap control = banner.get_control_bitmap();
        boolean drawn = false;
        // The banner bitmap is not re-encoded, so the exact pen colour 0xFF3366CC can be required
        // here.
        for (int x = 0; x < control.getWidth() && !drawn; x++) drawn = control.getPixel(x, control.getHeight() / 2) == 0xFF3366CC;
        assertTrue("the stroke is in the control image, in the picked pen colour", drawn);
        assertNotNull(result.getStringExtra("model_name_en"));
        // After the editor returns, the page must be linked again and offer 购买会員 before the test
        // ends.
        waitUntil("linked, 购买会员 offered", () -> a.mServerIsConnected && shows(root(a), "购买会员"));
    }

    /** The preprocessor list given a new, shorter list of entries shows only the new rows. */
    @Test
    public void preprocessorListReplaced() throws Exception {
        ControlNetViewActivity cn = drawInEditor(openLoggedIn(AIPaintingActivity.class, null, null));
        StringListView list = cn.contentView.bottomToolView.preprocessorBanner.listView;
        ArrayList<StringListView.Name_CN_EN> names = new ArrayList<>();
        names.add(new StringListView.Name_CN_EN("无需预处理", "none"));
        // Passing one entry where the list held more must leave exactly one row, which shows the
        // old rows are removed.
        list.setItems(names, 0);
        assertEquals(1, list.getChildCount());
    }

    /** 相册 in the editor, before any painting was made: the drawn mask goes to the album as a JPEG and 已保存到相册 is shown. */
    @Test
    public void saveMaskToAlbum() throws Exception {
        // The album is set up before the editor opens, so the save goes to HostAlbumProvider.
        album();
        ControlNetViewActivity cn = drawInEditor(openLoggedIn(AIPaintingActivity.class, null, null));
        tap(root(cn), "相册");
        assertTrue(shows(dialog().getWindow().getDecorView(), "已保存到相册"));
        assertTrue(savedToAlbum("Pictures/Flow Photo", ".jpg"));
        // Decodes the last saved file to check that the stroke survived the JPEG encoding.
        File saved = HostAlbumProvider.saved.get(HostAlbumProvider.saved.size() - 1);
        assertTrue("the stroke is in the saved mask", strokeAcrossMiddle(BitmapFactory.decodeFile(saved.getPath())));
    }
}
