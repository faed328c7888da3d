package com.torderix.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-side stand-in for the device's photo album (the MediaStore provider), which Robolectric
 * lacks. A test registers it with Robolectric.setupContentProvider(HostAlbumProvider.class,
 * MediaStore.AUTHORITY). Each insert becomes a file named by DISPLAY_NAME under
 * <cache>/album/<RELATIVE_PATH>/; openFile writes/reads that file. A test puts a photo or video
 * "in the album" with add(file), which gives its content Uri as a picker would. Nothing is queried.
 */
public class HostAlbumProvider extends ContentProvider {
    /** Files saved to the album, in insert order. */
    public static final List<File> saved = new ArrayList<>();

    @Override
    public boolean onCreate() {
        saved.clear();
        return true;
    }

    /** Puts an existing file in the album; returns its content Uri. */
    public static Uri add(File file) {
        synchronized (saved) {
            saved.add(file);
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), saved.size() - 1);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File folder = new File(getContext().getCacheDir(), "album/" + (dir == null ? "" : dir));
        folder.mkdirs();
        File file = new File(folder, name == null ? "item" + saved.size() : name);
        synchronized (saved) {
            saved.add(file);
            return ContentUris.withAppendedId(uri, saved.size() - 1);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        synchronized (saved) {
            file = saved.get((int) ContentUris.parseId(uri));
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String name;
        synchronized (saved) {
            name = saved.get((int) ContentUris.parseId(uri)).getName().toLowerCase();
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".m4a")) return "audio/mp4";
        return "application/octet-stream";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
