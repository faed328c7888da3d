package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.torderix.demo.AIVideo.AIVideoActivity;
import com.torderix.demo.AIVideo.GrideCell;
import com.torderix.demo.AIVideo.GrideModel;
import com.torderix.demo.AIVideo.PointsRechargeActivity;
import com.torderix.standin.AIServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VideoTest extends AITestBase {

    /** Price on the button, generate, polling to completed, download with the AI mark burnt in, save, regenerate, delete. */
    @Test
    public void generateDownloadSaveRegenerateDelete() throws Exception {
        album();
        AIVideoActivity a = openLoggedIn(AIVideoActivity.class, null, "积分充值").get();
        AIServer.setPoints(phone, 100); // test code only: the stand-in never credits points
        waitUntil("price shown", () -> shows(root(a), "开始生成视频（消耗20积分）"));

        GrideModel m = generate(a, "waves on a beach");
        assertEquals(80, AIServer.points(phone));

        GrideCell cell = cellOf(a, m);
        cell.downloadIconView.performClick();
        waitLong("downloaded and marked", () -> m.videoFilePath != null && m.videoFilePath.endsWith("_watermarked.mp4")
                && new File(m.videoFilePath).length() > 0);
        waitUntil("cover shown after the download", () -> cell.coverBitmap != null);

        cell.saveButton.performClick();
        waitUntil("saved to album", () -> savedToAlbum("Movies/Flow Photo", ".mp4"));

        a.toolView.textToVideoView.promptBanner.promptInput.setText("");
        cell.regenerateButton.performClick();
        assertEquals("waves on a beach", a.toolView.textToVideoView.promptBanner.promptInput.getText().toString());

        String marked = m.videoFilePath;
        touch(cell.deleteButton, MotionEvent.ACTION_UP, 1, 1);
        tapPopover(a.popoverView);
        for (int i = 0; i < 20; i++) frame(); // the screen keeps drawing once the menu is gone
        assertFalse(a.adapter.models.contains(m));
        assertFalse(new File(marked).exists());
    }

    /** A finished task's cell shows its cover (the server's cover_url, with the AI mark) and keeps it in files/AIVideo, so the next start shows it again. */
    @Test
    public void coverShownAndKeptForNextStart() throws Exception {
        ActivityController<AIVideoActivity> c = openLoggedIn(AIVideoActivity.class, null, "积分充值");
        AIServer.setPoints(phone, 100); // test code only: the stand-in never credits points
        GrideModel m = generate(c.get(), "a kite in the wind");
        waitUntil("cover shown and kept", () -> cover(c.get(), m.videoPath) != null && m.coverPath != null && new File(m.coverPath).length() > 0);
        assertEquals(files("AIVideo").getPath(), new File(m.coverPath).getParent());

        c.pause().stop().destroy();
        AIVideoActivity next = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        waitUntil("cover shown after the next start", () -> cover(next, m.videoPath) != null);
        assertEquals(BitmapFactory.decodeFile(m.coverPath).getWidth(), cover(next, m.videoPath).getWidth());
    }

    /** A downloaded video's AI-marked file is what the history keeps, so the next start shows it with that file. */
    @Test
    public void markedDownloadKeptForNextStart() throws Exception {
        ActivityController<AIVideoActivity> c = openLoggedIn(AIVideoActivity.class, null, "积分充值");
        AIServer.setPoints(phone, 100); // test code only: the stand-in never credits points
        GrideModel m = generate(c.get(), "rain on a window");
        cellOf(c.get(), m).downloadIconView.performClick();
        waitLong("downloaded and marked", () -> m.videoFilePath != null && m.videoFilePath.endsWith("_watermarked.mp4"));
        waitUntil("marked file kept in the history", () -> c.get().historyManager.loadHistory().stream()
                .anyMatch(h -> m.videoFilePath.equals(h.videoFilePath)));

        c.pause().stop().destroy();
        AIVideoActivity next = Robolectric.buildActivity(AIVideoActivity.class).setup().get();
        waitUntil("entry loaded", () -> !next.adapter.models.isEmpty());
        GrideModel kept = next.adapter.models.get(0);
        assertEquals(m.videoFilePath, kept.videoFilePath);
        assertTrue(new File(kept.videoFilePath).length() > 0);
    }

    /** Once the marked file is in place, the downloaded file is no longer held open by the marking. */
    @Test
    public void markingLetsGoOfTheDownload() throws Exception {
        AIVideoActivity a = openLoggedIn(AIVideoActivity.class, null, "积分充值").get();
        AIServer.setPoints(phone, 100); // test code only: the stand-in never credits points
        GrideModel m = generate(a, "sand dunes");
        cellOf(a, m).downloadIconView.performClick();
        waitLong("downloaded and marked", () -> m.videoFilePath != null && m.videoFilePath.endsWith("_watermarked.mp4"));
        String download = m.videoFilePath.replace("_watermarked.mp4", ".mp4");
        for (File fd : new File("/proc/self/fd").listFiles()) {
            String target = "";
            try {
                target = Files.readSymbolicLink(fd.toPath()).toString();
            } catch (IOException closed) {
                // closed meanwhile
            }
            assertFalse("still open: " + target, target.startsWith(download));
        }
    }

    /** Save tapped before the video is downloaded saves nothing; after the download, save puts it in the album. */
    @Test
    public void saveBeforeDownloadThenAfter() throws Exception {
        album();
        AIVideoActivity a = openLoggedIn(AIVideoActivity.class, null, "积分充值").get();
        AIServer.setPoints(phone, 100); // test code only: the stand-in never credits points
        GrideModel m = generate(a, "a red balloon");
        GrideCell cell = cellOf(a, m);

        cell.saveButton.performClick();
        for (int i = 0; i < 20; i++) frame();
        assertFalse(savedToAlbum("Movies/Flow Photo", ".mp4"));

        cell.downloadIconView.performClick();
        waitLong("downloaded and marked", () -> m.videoFilePath != null && m.videoFilePath.endsWith("_watermarked.mp4"));
        cell.saveButton.performClick();
        waitUntil("saved to album", () -> savedToAlbum("Movies/Flow Photo", ".mp4"));
    }

    /** Types the prompt, taps generate and waits until the new task is completed. */
    private static GrideModel generate(AIVideoActivity a, String prompt) {
        a.toolView.textToVideoView.promptBanner.promptInput.setText(prompt);
        a.toolView.generateButton.performClick();
        waitUntil("task added", () -> !a.adapter.models.isEmpty());
        GrideModel m = a.adapter.models.get(a.adapter.models.size() - 1);
        waitUntil("completed", () -> m.type == 2 && m.thumbnailPath != null);
        return m;
    }

    /** The cell that shows m, once it is on screen. */
    private static GrideCell cellOf(AIVideoActivity a, GrideModel m) {
        waitUntil("cell shown", () -> all(root(a), GrideCell.class).stream().anyMatch(c -> c.model == m));
        return all(root(a), GrideCell.class).stream().filter(c -> c.model == m).findFirst().get();
    }

    private static Bitmap cover(AIVideoActivity a, String taskId) {
        return all(root(a), GrideCell.class).stream().filter(c -> c.model != null && taskId.equals(c.model.videoPath))
                .map(c -> c.coverBitmap).filter(b -> b != null).findFirst().orElse(null);
    }

    /** The recharge page lists the server's options and the balance; an Alipay purchase ends unpaid and no points are credited. */
    @Test
    public void rechargeEndsUnpaid() throws Exception {
        AIVideoActivity a = openLoggedIn(AIVideoActivity.class, null, "积分充值").get();
        tap(root(a), "积分充值");
        PointsRechargeActivity r = next(a, PointsRechargeActivity.class);
        waitUntil("options shown", () -> shows(root(r), "100积分:￥10"));
        tap(root(r), "100积分:￥10");
        tap(root(r), "确认充值");
        r.paymentView.mPayButtonView.performClick();
        waitUntil("order refused", () -> shows(root(r), "支付服务暂不可用"));
        assertEquals(0, AIServer.points(phone));
    }
}
