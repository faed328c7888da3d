package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.AutoClickView;
import com.torderix.demo.AIPaintingPage.HelpView;
import com.torderix.demo.AIPaintingPage.ImageViewItemView;
import com.torderix.demo.AIPaintingPage.SamplerBanner.SamplerBannerView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.torderix.standin.AIServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class PaintingTest extends AITestBase {

    private AIPaintingActivity open() throws Exception {
        AIPaintingActivity a = openLoggedIn(AIPaintingActivity.class, null, null).get();
        waitUntil("linked", () -> a.mServerIsConnected);
        return a;
    }

    /** Types the prompt, taps 开始绘画 and returns the new cell once it is in the list. */
    private static AIPaintingActivity.CellModel submit(AIPaintingActivity a, String prompt) {
        AIPaintingActivity.CellModel before = a.getLastModel();
        a.mAIPaintingToolView.promptBanner.positivePromptInput.setText(prompt);
        a.mAIPaintingToolView.startButton.performClick();
        waitUntil("cell added", () -> a.getLastModel() != before);
        return a.getLastModel();
    }

    private static AIPaintingActivity.CellModel paint(AIPaintingActivity a, String prompt) {
        AIPaintingActivity.CellModel cell = submit(a, prompt);
        waitUntil("image received", () -> cell.m_state == 2);
        return cell;
    }

    private static ImageViewItemView item(AIPaintingActivity a, AIPaintingActivity.CellModel cell) {
        waitUntil("cell shown", () -> all(root(a), ImageViewItemView.class).stream().anyMatch(v -> v.cellModel == cell));
        return all(root(a), ImageViewItemView.class).stream().filter(v -> v.cellModel == cell).findFirst().get();
    }

    /** Prompt typed, 开始绘画: the request is queued, the status line shows the queue, the JPEG lands in files/AI at the chosen size and in the list. */
    @Test
    public void composeSubmitAndReceive() throws Exception {
        AIPaintingActivity a = open();
        AIPaintingActivity.CellModel cell = submit(a, "a red boat on a calm lake");
        waitUntil("queued", () -> shows(root(a), "排队人数"));
        waitUntil("image received", () -> cell.m_state == 2);
        File jpg = new File(cell.m_image_file_name);
        assertEquals(files("AI").getPath(), jpg.getParent());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        assertEquals(cell.m_width, o.outWidth);
        assertEquals(cell.m_height, o.outHeight);
        assertTrue(Files.readString(files("AI/list.txt").toPath()).contains(jpg.getName()));
    }

    /** On a finished cell: long-press copies the prompt, 保存到相册 puts the JPEG in the album, 删除 removes cell and file. */
    @Test
    public void copySaveDelete() throws Exception {
        album();
        AIPaintingActivity a = open();
        AIPaintingActivity.CellModel cell = paint(a, "a small green house");
        ImageViewItemView item = item(a, cell);

        item.promptView.performLongClick();
        tapPopover(a.mPopoverView);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a small green house", cm.getPrimaryClip().getItemAt(0).getText().toString());

        item.saveButton.performClick();
        waitUntil("saved to album", () -> savedToAlbum("Pictures/Flow Photo", ".jpg"));

        // the list is scrolled to the button first, as a user would (it lies below the window)
        item.deleteButton.requestRectangleOnScreen(new Rect(0, 0, item.deleteButton.getWidth(), item.deleteButton.getHeight()), true);
        touch(item.deleteButton, MotionEvent.ACTION_UP, 1, 1);
        tapPopover(a.mPopoverView);
        assertFalse(new File(cell.m_image_file_name).exists());
        assertFalse(a.mRecyclerViewAdapter.mGrideViewCellModelList.contains(cell));
    }

    /** 取消 drops a queued request on the app and the server; 重画 (after the sum check) draws the cell's settings again with a new seed. */
    @Test
    public void cancelAndRedraw() throws Exception {
        AIPaintingActivity a = open();
        AIPaintingActivity.CellModel cancelled = submit(a, "first");
        item(a, cancelled).cancelButton.performClick();
        assertFalse(a.mRecyclerViewAdapter.mGrideViewCellModelList.contains(cancelled));
        waitUntil("server queue empty", () -> AIServer.queued(0) == 0);

        AIPaintingActivity.CellModel cell = paint(a, "second");
        item(a, cell).redrawButton.performClick();
        AutoClickView check = all(dialog().getWindow().getDecorView(), AutoClickView.class).get(0);
        int answer = check.operator == 0 ? check.leftOperand + check.rightOperand : check.leftOperand - check.rightOperand;
        if (answer < 0) check.negateButton.performClick();
        TextView[] digits = {check.digitButton0, check.digitButton1, check.digitButton2, check.digitButton3, check.digitButton4,
                check.digitButton5, check.digitButton6, check.digitButton7, check.digitButton8, check.digitButton9};
        digits[Math.abs(answer)].performClick();
        waitUntil("redrawn", () -> a.getLastModel() != cell && a.getLastModel().m_state == 2);
        assertEquals("second", a.getLastModel().m_promptMsg);
        assertNotEquals(cell.m_seed, a.getLastModel().m_seed);
    }

    /** 帮助 shows the server's prompt help; AI内容举报 opens the support chat with the account's token; 购买会员 opens the purchase page. */
    @Test
    public void helpReportAndPurchase() throws Exception {
        AIPaintingActivity a = open();
        tap(root(a), "帮助");
        waitUntil("help shown", () -> all(root(a), HelpView.class).get(0).isShown() && shows(root(a), "描述词写法"));
        a.onBackPressed();

        tap(root(a), "AI内容举报");
        tap(dialog().getWindow().getDecorView(), "继续举报");
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().endsWith("token=" + XXX.kf_token()));

        tap(root(a), "购买会员");
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getBooleanExtra("isAIPaintingVIP", false));
    }

    /** A result finished while the screen was away (link closed) is delivered on the next link, and an empty prompt is refused on the button. */
    @Test
    public void resultKeptUntilAckedAndEmptyPromptRefused() throws Exception {
        org.robolectric.android.controller.ActivityController<AIPaintingActivity> c = openLoggedIn(AIPaintingActivity.class, null, null);
        AIPaintingActivity a = c.get();
        waitUntil("linked", () -> a.mServerIsConnected);
        a.mAIPaintingToolView.startButton.performClick();
        assertTrue(shows(root(a), "请先输入画面描述"));

        AIPaintingActivity.CellModel cell = submit(a, "a lighthouse");
        c.pause();
        waitUntil("link closed", () -> !XXX.alive());
        waitUntil("made while away", () -> AIServer.queued(0) == 0);
        assertNotEquals(2, cell.m_state);
        c.resume();
        waitUntil("delivered after reconnect", () -> cell.m_state == 2 && new File(cell.m_image_file_name).exists());
    }

    /** The sampler list given a new, shorter list of names shows only the new rows. */
    @Test
    public void samplerListReplaced() throws Exception {
        SamplerBannerView banner = open().mAIPaintingToolView.samplerBanner;
        banner.setSamplerData(new ArrayList<>(Arrays.asList("Euler", "DDIM")), "Euler", 150, 30);
        assertEquals(2, banner.samplerNameList.getChildCount());
    }

    /** A list.txt cut short (an interrupted write) is passed over: the page opens, links and paints. */
    @Test
    public void truncatedHistoryStillPaints() throws Exception {
        File list = files("AI/list.txt");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "{\"mGrideViewCellModelList\":[{\"m_request_id\":1,\"m_prompt".getBytes("UTF-8"));
        paint(open(), "a red boat on a calm lake");
    }
}
