// Host stand-in for the device's photo album (the MediaStore provider), which Robolectric lacks: it lists, serves and takes the files really in it.
package com.torderix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The host sets it up before the app starts with setUp(app); a file is put "in the album" with
 * add(file), which gives its content Uri as a picker would. Each insert becomes a file named by
 * DISPLAY_NAME under <cache>/album/<RELATIVE_PATH>/; openFile writes/reads that file. Queries of
 * images, video, audio (or all files) give one row per file of that kind, read from the file itself:
 * width and height (image bounds, or the video track's), duration (the track's), name, size, bucket
 * (its folder), date added; sorted as asked. A video's thumbnail is its first frame (ffmpeg program).
 */
public class HostAlbumProvider extends ContentProvider {
    /** Files saved to the album, in insert order; item i has _id i + 1. */
    public static final List<File> saved = new ArrayList<>();
    /** When each item was added (seconds), as saved. */
    private static final List<Long> added = new ArrayList<>();

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};

    /**
     * Before the app starts: storage mounted, this album registered for MediaStore with the storage
     * permission granted, and Robolectric's native graphics loaded on the main thread together with
     * the NIO buffer classes they look up once (a bitmap copied into a buffer): that first look-up on
     * a worker thread, e.g. a picker's thumbnail decode, aborts or hangs the JVM.
     */
    public static void setUp(Application app) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(HostAlbumProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onCreate() {
        synchronized (saved) {
            saved.clear();
            added.clear();
        }
        return true;
    }

    /** Puts an existing file in the album; returns its content Uri. */
    public static Uri add(File file) {
        String type = type(file);
        Uri kind = type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        return ContentUris.withAppendedId(kind, put(file));
    }

    private static long put(File file) {
        synchronized (saved) {
            saved.add(file);
            added.add(System.currentTimeMillis() / 1000);
            return saved.size();
        }
    }

    private static File file(Uri uri) throws FileNotFoundException {
        int i = (int) ContentUris.parseId(uri) - 1;
        synchronized (saved) {
            if (i < 0 || i >= saved.size()) throw new FileNotFoundException("no item " + uri);
            return saved.get(i);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File folder = new File(getContext().getCacheDir(), "album/" + (dir == null ? "" : dir));
        folder.mkdirs();
        File file = new File(folder, name == null ? "item" + saved.size() : name);
        return ContentUris.withAppendedId(uri, put(file));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** A thumbnail (ContentResolver.loadThumbnail): a photo serves itself, a video its first frame. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        File file = file(uri);
        if (opts == null || !opts.containsKey(ContentResolver.EXTRA_SIZE) || !type(file).startsWith("video/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        File thumb = new File(getContext().getCacheDir(), "album-thumb-" + ContentUris.parseId(uri) + ".jpg");
        if (!thumb.exists()) {
            try {
                AIServer.ffmpeg("-i", file.getPath(), "-frames:v", "1", thumb.getPath());
            } catch (Exception e) {
                throw new FileNotFoundException("no frame in " + file);
            }
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    /** Rows of the files of the uri's kind (images, video, audio; file = all); no selection is taken. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(1);
        String prefix = kind.equals("images") ? "image/" : kind.equals("video") ? "video/" : kind.equals("audio") ? "audio/" : "";
        String[] columns = projection == null ? COLUMNS : projection;
        List<Object[]> rows = new ArrayList<>();
        synchronized (saved) {
            for (int i = 0; i < saved.size(); i++) {
                File f = saved.get(i);
                if (f.isFile() && type(f).startsWith(prefix)) rows.add(row(i, f));
            }
        }
        if (sortOrder != null) {
            // each "column [ASC|DESC]" in turn; rows equal on a key keep _id order in its direction
            Comparator<Object[]> order = null;
            for (String key : sortOrder.split(",")) {
                String[] p = key.trim().split("\\s+");
                int c = Arrays.asList(COLUMNS).indexOf(p[0]);
                if (c < 0) throw new IllegalArgumentException("Invalid column " + p[0]);
                Comparator<Object[]> by = (a, b) -> compare(a[c], b[c]) != 0 ? compare(a[c], b[c]) : compare(a[0], b[0]);
                if (p.length > 1 && p[1].equalsIgnoreCase("DESC")) by = by.reversed();
                order = order == null ? by : order.thenComparing(by);
            }
            rows.sort(order);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] r : rows) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int c = Arrays.asList(COLUMNS).indexOf(columns[i]);
                if (c < 0) throw new IllegalArgumentException("Invalid column " + columns[i]);
                out[i] = r[c];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : ((Comparable) a).compareTo(b);
    }

    /** One row in COLUMNS' order, read from the file. */
    private static Object[] row(int i, File f) {
        String type = type(f);
        Integer width = null, height = null;
        Long duration = null;
        if (type.startsWith("image/")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), o);
            width = o.outWidth;
            height = o.outHeight;
        } else if (!type.equals("application/octet-stream")) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(f.getPath());
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    MediaFormat format = extractor.getTrackFormat(t);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = Math.max(duration == null ? 0 : duration, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                    }
                    if (width == null && format.containsKey(MediaFormat.KEY_WIDTH)) {
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }
            } catch (IOException e) {
                // not a media file it can read: no size or duration, as on a device
            } finally {
                extractor.release();
            }
        }
        File folder = f.getAbsoluteFile().getParentFile();
        return new Object[]{(long) i + 1, f.getName(), type, f.length(), width, height, duration,
                (long) folder.getPath().toLowerCase().hashCode(), folder.getName(), added.get(i)};
    }

    @Override
    public String getType(Uri uri) {
        try {
            return type(file(uri));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static String type(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".m4a")) return "audio/mp4";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".wav")) return "audio/x-wav";
        return "application/octet-stream";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
