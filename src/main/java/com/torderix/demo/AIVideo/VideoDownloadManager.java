/*
 * Downloads finished AI videos (their video_url) into the app's files, one transfer per task id at
 * a time; tasks holds the transfers under way. Progress and results are reported on the download
 * thread; the callers move them to the main thread.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoDownloadManager {

    public interface DownloadCallback {
        void onComplete(File file);

        void onProgress(int percent);

        void onError(String error);
    }

    private interface Sink {
        void progress(float fraction);

        void done(File file);

        void failed(Exception e);
    }

    private static VideoDownloadManager instance;

    public final Map<String, Thread> tasks = new ConcurrentHashMap<>();

    public static synchronized VideoDownloadManager getInstance(Context context) {
        if (instance == null) instance = new VideoDownloadManager();
        return instance;
    }

    public void download(String taskId, String url, File dest, DownloadCallback callback) {
        start(taskId, url, dest, new Sink() {
            public void progress(float fraction) { callback.onProgress((int) (fraction * 100)); }

            public void done(File file) { callback.onComplete(file); }

            public void failed(Exception e) { callback.onError("下载失败: " + e.getMessage()); }
        });
    }

    private void start(String taskId, String url, File dest, Sink sink) {
        if (tasks.containsKey(taskId)) return;
        Thread t = new Thread(() -> {
            File part = new File(dest.getPath() + ".part");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(30000);
                try {
                    int code = con.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code);
                } catch (Exception e) {
                    con.disconnect();
                    throw e;
                }
                long total = con.getContentLengthLong();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            sink.progress(percent / 100f);
                        }
                    }
                } finally {
                    con.disconnect();
                }
                if (!part.renameTo(dest)) throw new Exception("rename failed");
                tasks.remove(taskId);
                sink.done(dest);
            } catch (Exception e) {
                part.delete();
                tasks.remove(taskId);
                sink.failed(e);
            }
        }, "VideoDownload-" + taskId);
        tasks.put(taskId, t);
        t.start();
    }
}
