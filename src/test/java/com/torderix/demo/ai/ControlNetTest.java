package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetBannerView;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity.ControlNetViewActivity;
import com.torderix.demo.Foundation.ColorPicker.ColorPickerDialog;
import com.torderix.demo.Foundation.EditMaskGestureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ControlNetTest extends AITestBase {

    /** The ControlNet editor: pick a pen colour, hand-draw a control image, set the weight, 完成 hands image and settings back to the painting page's banner. */
    @Test
    public void drawControlImageAndReturnSettings() throws Exception {
        AIPaintingActivity a = openLoggedIn(AIPaintingActivity.class, null, null).get();
        ControlNetBannerView banner = a.mAIPaintingToolView.controlNetBanner;
        banner.addDrawView.performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        ControlNetViewActivity cn = Robolectric.buildActivity(ControlNetViewActivity.class, request).setup().get();
        tap(root(cn), "手绘控制图");
        cn.contentView.bottomToolView.penColorBanner.customColorView.performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.mHexEditText.setText("3366CC");
        picker.mOkTextView.performClick();

        EditMaskGestureView mask = cn.contentView.maskView;
        waitUntil("canvas laid out", () -> mask.getWidth() > 0);
        touch(mask, MotionEvent.ACTION_DOWN, mask.getWidth() * 0.2f, mask.getHeight() * 0.5f);
        for (int i = 1; i <= 10; i++) touch(mask, MotionEvent.ACTION_MOVE, mask.getWidth() * (0.2f + 0.06f * i), mask.getHeight() * 0.5f);
        touch(mask, MotionEvent.ACTION_UP, mask.getWidth() * 0.8f, mask.getHeight() * 0.5f);
        cn.contentView.bottomToolView.controlWeightView.slider.setCurrentValue(1.5f);

        tap(root(cn), "完成");
        assertTrue(cn.isFinishing());
        assertEquals(300, shadowOf(cn).getResultCode());
        Intent result = shadowOf(cn).getResultIntent();
        assertEquals(1.5f, result.getFloatExtra("weight", 0), 0.01f);

        shadowOf(a).receiveResult(request, 300, result);
        waitUntil("banner updated", () -> banner.get_control_bitmap() != null);
        assertEquals(1.5f, banner.getControlNetInfo().m_weight, 0.01f);
        Bitmap control = banner.get_control_bitmap();
        boolean drawn = false;
        for (int x = 0; x < control.getWidth() && !drawn; x++) drawn = control.getPixel(x, control.getHeight() / 2) == 0xFF3366CC;
        assertTrue("the stroke is in the control image, in the picked pen colour", drawn);
        assertNotNull(result.getStringExtra("model_name_en"));
    }
}
