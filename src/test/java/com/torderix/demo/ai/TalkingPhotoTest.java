package com.torderix.demo.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.torderix.demo.MainApplication;
import com.torderix.demo.PhotoDigitalPeople.PhotoDigitalPeopleActivity;
import com.torderix.demo.editor.TestMedia;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class TalkingPhotoTest extends AITestBase {

    /** A 16 kHz mono WAV of a 440 Hz tone. */
    private static Uri tone(String name, double seconds) throws Exception {
        int n = (int) (16000 * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        le(out, 36 + n * 2, 4);
        out.write("WAVEfmt ".getBytes());
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, 16000, 4); le(out, 32000, 4); le(out, 2, 2); le(out, 16, 2);
        out.write("data".getBytes());
        le(out, n * 2, 4);
        for (int i = 0; i < n; i++) le(out, (int) (Math.sin(2 * Math.PI * 440 * i / 16000) * 8000), 2);
        File f = new File(MainApplication.mApplication.getCacheDir(), name);
        Files.write(f.toPath(), out.toByteArray());
        return Uri.fromFile(f);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    private static void pickLocalAudio(PhotoDigitalPeopleActivity a, Uri audio) {
        tap(root(a), "选择本地音频");
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uri", audio.toString()));
    }

    /** The page opened with a photo given by intent, linked and the photo loaded. */
    private PhotoDigitalPeopleActivity openWithPhoto() throws Exception {
        File photo = new File(MainApplication.mApplication.getCacheDir(), "face.jpg");
        Bitmap b = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 160, 120));
        try (FileOutputStream os = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Intent intent = new Intent(MainApplication.mApplication, PhotoDigitalPeopleActivity.class).putExtra("uri", Uri.fromFile(photo).toString());
        PhotoDigitalPeopleActivity a = openLoggedIn(PhotoDigitalPeopleActivity.class, intent, null).get();
        waitUntil("linked and photo loaded", () -> a.serverReady && a.model.bitmap != null);
        return a;
    }

    /** Photo given by intent, local audio picked: too short a sound is refused; a 2 s one is sent with the photo, the mp4 comes back into files/DP and is saved to the album. */
    @Test
    public void photoAndAudioToVideo() throws Exception {
        album();
        PhotoDigitalPeopleActivity a = openWithPhoto();

        pickLocalAudio(a, tone("short.wav", 0.5));
        waitUntil("short audio refused", () -> shows(root(a), "不支持时长小于1秒的音频、请重新选择"));
        waitUntil("ready again", () -> a.model.state == -1);

        pickLocalAudio(a, tone("voice.wav", 2));
        waitUntil("video received", () -> a.model.videoPath != null && new File(a.model.videoPath).length() > 0);
        File mp4 = new File(a.model.videoPath);
        assertEquals(files("DP").getPath(), mp4.getParent());
        byte[] head = Files.readAllBytes(mp4.toPath());
        assertEquals("ftyp", new String(head, 4, 4));

        a.saveView.saveView.performClick();
        waitUntil("saved to album", () -> savedToAlbum("Movies/Flow Photo", ".mp4"));
    }

    /** 视频提取音频: the sound of a phone video (44.1 kHz AAC) is taken out into an audio file, sent with the photo, and its mp4 comes back. */
    @Test
    public void photoAndAVideosSoundToVideo() throws Exception {
        PhotoDigitalPeopleActivity a = openWithPhoto();
        tap(root(a), "视频提取音频");
        Intent picker = shadowOf(a).getNextStartedActivity();
        File clip = TestMedia.ffmpegClip(MainApplication.mApplication, 44100);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(clip).toString()));
        waitUntil("video received", () -> a.model.videoPath != null && new File(a.model.videoPath).length() > 0);
        assertTrue(new File(a.model.sourcePath).length() > 10_000);
    }

    /** The audio picker left with back (no result): the page stays ready for the next pick. */
    @Test
    public void cancelledAudioPickerKeepsThePageReady() throws Exception {
        PhotoDigitalPeopleActivity a = openWithPhoto();
        tap(root(a), "选择本地音频");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(-1, a.model.state);
        pickLocalAudio(a, tone("voice.wav", 2));
        waitUntil("video received", () -> a.model.videoPath != null && new File(a.model.videoPath).length() > 0);
    }

    /** Opened again with no photo given, a model.txt cut short (an interrupted write) counts as nothing saved: the page opens and links. */
    @Test
    public void truncatedSavedModelOpensEmpty() throws Exception {
        File saved = files("DPModel/model.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "{\"requestId\":0,\"state\":-1,\"message\":\"".getBytes());
        PhotoDigitalPeopleActivity a = openLoggedIn(PhotoDigitalPeopleActivity.class, null, null).get();
        waitUntil("linked", () -> a.serverReady);
        assertEquals(null, a.model.bitmap);
    }
}
