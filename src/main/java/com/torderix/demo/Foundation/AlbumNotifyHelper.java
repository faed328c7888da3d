/*
 * Publishes media files to the shared gallery through Android's MediaStore. It works in one of
 * three ways: it broadcasts a scan request for a file that already exists, it inserts a row with
 * metadata and copies the file's bytes into it, or it saves into a named album folder. Saving uses
 * RELATIVE_PATH with an IS_PENDING flag from Android Q on, and before Q it uses a DATA path under
 * the app's obb directory followed by a scan broadcast. Every copy deletes its new row if anything
 * fails. The private helpers supply MIME types from file suffixes, substitute the current time for
 * a missing timestamp, and check that the file exists.
 */
package com.torderix.demo.Foundation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AlbumNotifyHelper {
    public static final String TAG = AlbumNotifyHelper.class.getSimpleName();

    /**
     * 通知系统扫描DCIM目录下的文件
     * @param context 上下文
     * @param filePath 文件路径
     */
    public static void notifyScanDcim(Context context, String filePath) {
        // Any existing path is broadcast, whatever folder it lies in.
        scanFile(context, filePath);
    }

    /**
     * 插入系统相册MediaStore
     * Android Q及以上插入MediaStore，之前的直接scanFile
     * @param context 上下文
     * @param filePath 文件路径
     * @param takeTime 拍摄时间
     * @param duration 时长
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long takeTime, long duration) {
        // Width and height of 0 leave the dimension columns unset. A takeTime of 0 or less becomes
        // the current time.
        insertVideoToMediaStore(context, filePath, takeTime, 0, 0, duration);
    }

    /**
     * 插入系统相册MediaStore
     * @param context 上下文
     * @param filePath 文件路径
     * @param makeTime 拍摄时间
     */
    public static void insertImageToMediaStore(Context context, String filePath, long makeTime) {
        // Width and height of 0 leave the dimension columns unset, so only the name, dates, size,
        // orientation and MIME type are stored.
        insertImageToMediaStore(context, filePath, makeTime, 0, 0);
    }

    /**
     * 发送媒体扫描广播，通知系统扫描该文件
     * @param context 上下文
     * @param filePath 文件路径
     */
    public static void scanFile(Context context, String filePath) {
        // A missing file ends the call quietly, with no broadcast and no error.
        if (!checkFile(filePath))
            return;
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 初始化文件信息
     * @param filePath 文件路径
     * @param makeTime 录制时间
     */
    private static ContentValues initCommonContentValues(String filePath, long makeTime) {
        ContentValues values = new ContentValues();
        File file = new File(filePath);
        // A time of 0 or less becomes the current time in milliseconds, and that value is stored
        // in seconds in both date columns.
        makeTime = getTimeWrap(makeTime);
        values.put(MediaStore.MediaColumns.TITLE, file.getName()); //标题
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName()); //文件名
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, makeTime / 1000); //时间
        values.put(MediaStore.MediaColumns.DATE_ADDED, makeTime / 1000); //时间
        // File.length() is read at call time and gives 0 if the file has vanished since the
        // existence check.
        values.put(MediaStore.MediaColumns.SIZE, file.length()); //大小
        return values;
    }

    /**
     * 添加照片到指定的库
     * @param filePath 文件路径
     * @param makeTime 录制时间
     * @param width 宽度
     * @param height 高度
     */
    public static void insertImageToMediaStore(Context context, String filePath, long makeTime, int width, int height) {
        if (!checkFile(filePath))
            return;
        // The time is normalised here, so the seconds columns and DATE_TAKEN share one instant.
        // initCommonContentValues wraps it again, but a positive value passes through unchanged.
        makeTime = getTimeWrap(makeTime);
        ContentValues values = initCommonContentValues(filePath, makeTime);
        // DATE_TAKEN stays in milliseconds, unlike the second-based date columns set above.
        values.put(MediaStore.Images.Media.DATE_TAKEN, makeTime);
        values.put(MediaStore.MediaColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Only positive sizes are stored. The short overload passes 0, so it never sets these
            // columns.
            if (width > 0)
                values.put(MediaStore.Images.Media.WIDTH, width);
            if (height > 0)
                values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        // The MIME type comes from the path suffix, e.g. "a.PNG" gives image/png.
        values.put(MediaStore.Images.Media.MIME_TYPE, getPhotoMimeType(filePath));
        // The insert returns the new row's URI. The file's bytes are then streamed into that row's
        // storage.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.v("FP", "uri = " + uri);
        // Both streams are closed by try-with-resources, whether the copy succeeds or throws.
        try (OutputStream outStream = context.getContentResolver().openOutputStream(uri);
             FileInputStream fileInputStream = new FileInputStream(filePath)) {
            byte[] buffer = new byte[1024];
            int count;
            // read() returns -1 at end of file, so the > 0 test ends the loop.
            while ((count = fileInputStream.read(buffer)) > 0)
            {
                outStream.write(buffer, 0, count);
            }
        } catch (Exception exception) {
            Log.e(TAG, "insertImageToMediaStore failed", exception);
            // Deleting the row keeps an empty or partial entry out of the gallery. When the insert
            // gave null there is nothing to delete.
            if (uri != null)
                context.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * 添加视频到指定的库
     * @param filePath 文件路径
     * @param makeTime 录制时间
     * @param width 宽度
     * @param height 高度
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long makeTime, int width, int height, long duration) {
        if (!checkFile(filePath))
            return;
        makeTime = getTimeWrap(makeTime);
        // From Q on, the video follows the same insert-and-copy path as images. Earlier versions
        // hand the path to the media scanner instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = initCommonContentValues(filePath, makeTime);
            values.put(MediaStore.Video.Media.DATE_TAKEN, makeTime);
            // Duration is stored only when positive, so the four-argument overload's value of 0
            // leaves it unset.
            if (duration > 0)
                values.put(MediaStore.Video.Media.DURATION, duration);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                if (width > 0)
                    values.put(MediaStore.Video.Media.WIDTH, width);
                if (height > 0)
                    values.put(MediaStore.Video.Media.HEIGHT, height);
            }
            values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(filePath));
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Log.v("FP", "uri = " + uri);
            try (OutputStream outStream = context.getContentResolver().openOutputStream(uri);
                 FileInputStream fileInputStream = new FileInputStream(filePath)) {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fileInputStream.read(buffer)) > 0)
                {
                    outStream.write(buffer, 0, count);
                }
            } catch (Exception exception) {
                Log.e(TAG, "insertVideoToMediaStore failed", exception);
                if (uri != null)
                    context.getContentResolver().delete(uri, null, null);
            }
        } else {
            // The scanner indexes the file where it lies. The empty listener ignores the resulting
            // URI.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{getVideoMimeType(filePath)}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        }
    }

    /**
     * Saves a copy of the file as video/mp4 in "Movies/Flow Photo" from Q on, or in a "Flow Photo"
     * folder under the obb directory before Q. The entry is then published by clearing its pending
     * flag, or by broadcasting a scan.
     */
    public static void videoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(Context context,  File fileInfo) {
        Uri fileInfoUriInsert = null;
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/Flow Photo");
            values.put(MediaStore.MediaColumns.TITLE, fileInfo.getName()); //标题
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileInfo.getName()); //文件名
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000); //时间 单位秒
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // IS_PENDING=1 keeps the entry hidden from other apps until the copy below finishes
            // and the flag is cleared.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            fileInfoUriInsert = context.getContentResolver().insert(external, values);
        } else {
            // mkdir creates only the last folder level, so the obb directory itself must already
            // exist.
            String filePathPictures = context.getObbDir().toString() + "/Flow Photo/";
            File parentFile = new File(filePathPictures);
            if (!parentFile.exists())
                parentFile.mkdir();
            String curPath = filePathPictures+fileInfo.getName();
            values.put(MediaStore.MediaColumns.TITLE, fileInfo.getName()); //标题
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileInfo.getName()); //文件名
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000); //时间 单位秒
            // DATA gives the provider the absolute path that the "w" descriptor below writes to.
            values.put(MediaStore.MediaColumns.DATA, curPath);
            fileInfoUriInsert = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The descriptor opens in "w" mode. Resources close in reverse order, so the streams close
        // before the descriptor.
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileInfoUriInsert, "w");
             FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
             FileInputStream in = new FileInputStream(fileInfo)) {
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;

            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The return skips the publish step, so a failed copy is neither un-pended nor
            // scanned.
            if (fileInfoUriInsert != null)
                context.getContentResolver().delete(fileInfoUriInsert, null, null);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            // Clearing IS_PENDING to 0 makes the finished entry visible in the gallery.
            context.getContentResolver().update(fileInfoUriInsert, values, null, null);
        } else {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(fileInfoUriInsert);
            context.sendBroadcast(scanIntent);
        }
    }

    /**
     * Copies an audio file into the shared Music/Flow Photo folder (from Q on) or registers it under
     * the obb directory's Flow Photo folder (before Q), like the photo and video savers.
     */
    public static void audioSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(Context context, String mimeType, File fileInfo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileInfo.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileInfo.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The version test is done once and reused to pick the columns, the table URI and the
        // publish step.
        boolean q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/Flow Photo");
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        } else {
            File parentFile = new File(context.getObbDir(), "Flow Photo");
            if (!parentFile.exists())
                parentFile.mkdir();
            values.put(MediaStore.MediaColumns.DATA, new File(parentFile, fileInfo.getName()).getPath());
        }
        Uri uri = context.getContentResolver().insert(q ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
             FileInputStream in = new FileInputStream(fileInfo)) {
            byte[] buffer = new byte[1024 * 8];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null)
                context.getContentResolver().delete(uri, null, null);
            return;
        }
        // The publish step runs only after a successful copy, because the catch above returns
        // early.
        if (q) {
            values.clear();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(uri));
        }
    }

    /**
     * Saves into the default album name "Flow Photo".
     */
    public static void photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(Context context, String mimeType, File fileInfo) {
        photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(context, "Flow Photo", mimeType, fileInfo);
    }

    /**
     * photoLibName becomes a subfolder: "Pictures/<name>" from Q on, or "<obbDir>/<name>/" before
     * Q. The flow matches the video saver, except that the caller supplies the MIME type.
     */
    public static void photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(Context context, String photoLibName, String mimeType, File fileInfo) {
        Uri fileInfoUriInsert = null;
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/"+photoLibName);
            values.put(MediaStore.MediaColumns.TITLE, fileInfo.getName()); //标题
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileInfo.getName()); //文件名
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000); //时间 单位秒
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // The entry stays hidden until the copy succeeds and the flag is cleared below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            fileInfoUriInsert = context.getContentResolver().insert(external, values);
        } else {
            String filePathPictures = context.getObbDir().toString() + "/" + photoLibName + "/";
            File parentFile = new File(filePathPictures);
            if (!parentFile.exists())
                parentFile.mkdir();
            String curPath = filePathPictures+fileInfo.getName();
            values.put(MediaStore.MediaColumns.TITLE, fileInfo.getName()); //标题
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileInfo.getName()); //文件名
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000); //时间 单位秒
            // On older versions the provider writes to this obb-directory path.
            values.put(MediaStore.MediaColumns.DATA, curPath); //sdcard 层级目录
            fileInfoUriInsert = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileInfoUriInsert, "w");
             FileOutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
             FileInputStream in = new FileInputStream(fileInfo)) {
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;

            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy removes the row and returns before publishing.
            if (fileInfoUriInsert != null)
                context.getContentResolver().delete(fileInfoUriInsert, null, null);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            // Setting IS_PENDING to 0 publishes the picture.
            context.getContentResolver().update(fileInfoUriInsert, values, null, null);
        } else {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(fileInfoUriInsert);
            context.sendBroadcast(scanIntent);
        }
    }

    private static boolean isSystemDcim(String filePath) {
        // Lower-cases the whole path and matches either word anywhere in it, so
        // "/x/CameraRoll/a.jpg" also counts.
        return (filePath.toLowerCase().contains("dcim") || filePath.toLowerCase().contains("camera"));
    }

    private static String getPhotoMimeType(String filePath) {
        String lowerPath = filePath.toLowerCase();
        // Suffixes are matched without a dot, case-insensitively. Any other ending falls back to
        // image/jpeg.
        if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg"))
            return "image/jpeg";
        else if (lowerPath.endsWith("png"))
            return "image/png";
        else if (lowerPath.endsWith("gif"))
            return "image/gif";
        return "image/jpeg";
    }

    private static String getVideoMimeType(String filePath) {
        String lowerPath = filePath.toLowerCase();
        // "mp4" and "mpeg4" map to video/mp4 and "3gp" to video/3gpp. Everything else defaults to
        // video/mp4.
        if (lowerPath.endsWith("mp4") || lowerPath.endsWith("mpeg4"))
            return "video/mp4";
        else if (lowerPath.endsWith("3gp"))
            return "video/3gpp";
        return "video/mp4";
    }

    private static long getTimeWrap(long recordTime) {
        // Zero or negative means no time was given, so the current time in milliseconds is used
        // instead.
        if (recordTime <= 0)
            recordTime = System.currentTimeMillis();
        return recordTime;
    }

    private static boolean checkFile(String filePath) {
        File file = new File(filePath);
        // Only existence is tested, so a directory path also passes.
        return file.exists();
    }
}
