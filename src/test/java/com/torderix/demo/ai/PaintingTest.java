package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class PaintingTest extends AITestBase {

    /** Prompt typed, 开始绘画: the request is queued, the status line shows the queue, the JPEG lands in files/AI at the chosen size and in the list. */
    @Test
    public void composeSubmitAndReceive() throws Exception {
        ActivityController<AIPaintingActivity> c = openLoggedIn(AIPaintingActivity.class, null, null);
        AIPaintingActivity a = c.get();
        waitUntil("linked", () -> a.mServerIsConnected);
        a.mAIPaintingToolView.promptBanner.positivePromptInput.setText("a red boat on a calm lake");
        a.mAIPaintingToolView.startButton.performClick();
        waitUntil("queued", () -> shows(root(a), "排队人数"));
        waitUntil("image received", () -> a.getLastModel() != null && a.getLastModel().m_state == 2);
        AIPaintingActivity.CellModel cell = a.getLastModel();
        File jpg = new File(cell.m_image_file_name);
        assertEquals(files("AI").getPath(), jpg.getParent());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        assertEquals(cell.m_width, o.outWidth);
        assertEquals(cell.m_height, o.outHeight);
        assertTrue(files("AI/list.txt").exists());
    }
}
