/*
 * Holds static file helpers: one lists a directory sorted by modification time, one deletes a
 * directory tree, and two copy a content Uri or an asset file to a path on a background thread.
 * The copy methods read in 1MB chunks, and after each chunk they post a progress fraction to the
 * main thread through AllSmallTool.postOnMainThread. The fraction is the number of bytes copied
 * divided by a total size read once when the copy starts: the provider's reported size for a
 * content Uri when it has one, otherwise the stream's available() count.
 */
package com.torderix.demo.PickingImage;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.torderix.demo.AllSmallTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileTool {
    /**
     * Orders files from newest to oldest: an older first file returns 1 and sorts after the
     * second. Files with equal times compare as 0.
     */
    public static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            int flag;

            flag = Long.compare(o2.lastModified(), o1.lastModified());

            return flag;
        }
    }

    public static ArrayList<File> fileListSortByTime(File path) {
        File[] files = path.listFiles();// 读取
        // listFiles gives null for a path that is not a readable directory, and this method passes
        // that null on to the caller.
        if (files == null) return null;
        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            list.add(files[i]);
        }
        Collections.sort(list, new FileComparator());

        return list;
    }

    /**
     * Deletes depth-first, removing children before their parent. If the listing fails the method
     * returns early and the path itself is left in place.
     */
    public static void deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // This also runs when the path does not exist, and it removes a plain file given as the
        // path.
        path.delete();
    }

    public interface UpdateCopyVideProgressListener {
        void updateProgress(String videoPath, float progress);
    }

    private static long contentLength(Context context, Uri uri, InputStream inputStream) throws java.io.IOException {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0) && cursor.getLong(0) > 0) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream.available();
    }

    public static void copyVideoToFile(Context context, Uri videoUri, String filePath, UpdateCopyVideProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied = false;
                try (InputStream inputStream = context.getContentResolver().openInputStream(videoUri);
                     FileOutputStream outputStream = new FileOutputStream(filePath)) {
                    // The total size used for every progress fraction is taken once, before any
                    // bytes are read.
                    long allSize = contentLength(context, videoUri, inputStream);
                    int every_read_length = 1024 * 1024; // 1MB
                    byte[] buf = new byte[every_read_length];
                    int oneReadLength;
                    int currentReadAllLength = 0;
                    while ((oneReadLength = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, oneReadLength);
                        currentReadAllLength += oneReadLength;
                        if (listener != null) {
                            // The running total is copied into a final local so each posted task
                            // reports the count at the time it was posted.
                            int finalReadSize = currentReadAllLength;
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    float progress = (float) finalReadSize / allSize;
                                    // Chunk progress is held at 0.99, so only the final post below
                                    // ever reports 1.0. For example, a 3.5MB copy reports about
                                    // 0.29, 0.57 and 0.86, then 0.99, and then 1.0.
                                    if (progress > 0.99) {
                                        progress = 0.99f;
                                    }
                                    listener.updateProgress(filePath, progress);
                                }
                            }, 0);
                        }
                    }
                    outputStream.close();
                    inputStream.close();
                    copied = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs only after the copy completed, so listeners get 1.0 only for a
                // finished copy.
                if (!copied) {
                    return;
                }
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.updateProgress(filePath, 1.0f);
                        }
                    }
                }, 0);
            }
        }).start();
    }

    /**
     * Works like copyVideoToFile but reads from app assets. It posts with a delay of 1, leaves
     * progress uncapped, and posts no final completion call, so the last update is the last
     * chunk's fraction.
     */
    public static void copyAssetsFileToFile(Context context, String assetsFile, String filePath, UpdateCopyVideProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager assetManager = context.getResources().getAssets();
                try (InputStream inputStream = assetManager.open(assetsFile);
                     FileOutputStream outputStream = new FileOutputStream(filePath)) {
                    int allSize = inputStream.available();
                    int every_read_length = 1024 * 1024; // 1MB
                    byte[] buf = new byte[every_read_length];
                    int oneReadLength;
                    int currentReadAllLength = 0;
                    while ((oneReadLength = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, oneReadLength);
                        currentReadAllLength += oneReadLength;
                        if (listener != null) {
                            int finalReadSize = currentReadAllLength;
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    float progress = (float) finalReadSize / allSize;
                                    listener.updateProgress(filePath, progress);
                                }
                            }, 1);
                        }
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    // Any exception ends the copy, and no further progress is reported.
                    e.getStackTrace();
                }
            }
        }).start();
    }
}
