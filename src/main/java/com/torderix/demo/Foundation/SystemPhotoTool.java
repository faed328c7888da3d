/*
 * Scans the device's media store for images or videos on a background thread and groups them into
 * albums for a media grid and an album list. Each async method first checks that external storage
 * is mounted. If it is not, it calls the listener at once on the caller's thread with code 1 and
 * an error message, and starts no thread. Otherwise a new thread queries newest-first and builds
 * one grid model per row. Each model goes into a flat list, a leading catch-all album with bucket
 * id -1, and a per-bucket album. An ExtRunnable then hands both lists to
 * AllSmallTool.postOnMainThread, and it calls the listener with code 0.
 */
package com.torderix.demo.Foundation;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torderix.demo.AllSmallTool;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemPhotoTool
{
    //system photo
    public static void asyncGetSystemPhoto(ContentResolver cr, SystemPhotoListener listener)
    {
        // When storage is missing, the listener gets null for both lists, code 1 and the fixed
        // message text, synchronously and before any thread exists.
        if( (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) == false )
        {
            if( listener != null ) {
                listener.systemPhotoInfo(null, null, 1, "没有检测到内存卡");
            }
            return ;
        }

        Thread thread =  new Thread(new Runnable() {
            public void run() {
                Cursor cursor = null;
                final ArrayList<MediaGridView.GrideViewCellModel> grideViewCellAllModelList = new ArrayList<>();
                final ArrayList<AlbumListView.ListViewCellModel> listViewCellModelList = new ArrayList<>();

                // The catch-all album is added first, so it is always entry 0 of the album list.
                // If the query yields no rows, it is the only entry and its item list is empty.
                AlbumListView.ListViewCellModel listViewCellModel = new AlbumListView.ListViewCellModel();
                listViewCellModel.mBucketId = -1;
                listViewCellModel.mTitle = "所有照片";
                listViewCellModelList.add(listViewCellModel);

                // The map is keyed by the bucket id as a decimal string, so all rows that share a
                // bucket land in one album model. For example, bucket ids 7, 7, 9 give two albums
                // holding two items and one item.
                HashMap<String, AlbumListView.ListViewCellModel> bucketMap = new HashMap<>();

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                // Rows come newest first by DATE_ADDED, so every list is newest first. Albums are
                // appended in the order their newest image is met. A null cursor skips the loop,
                // and only the catch-all album is delivered.
                cursor = cr.query(uri, projection, null,
                        null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
                    if( photoUri == null )
                    {
                        continue;
                    }

                    MediaGridView.GrideViewCellModel grideViewCellModel = new MediaGridView.GrideViewCellModel();
                    grideViewCellModel.mIsVideo = false;
                    grideViewCellModel.mId = photoId;
                    grideViewCellModel.mUri = photoUri;
                    grideViewCellAllModelList.add(grideViewCellModel);

                    int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketPathName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // Photo dimensions are copied as stored, so a zero width or height stays zero
                    // here, unlike in the video path.
                    grideViewCellModel.mWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    grideViewCellModel.mHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                    AlbumListView.ListViewCellModel collectlistViewCellModel;

                    if( bucketMap.containsKey(Integer.toString(bucketId)) )
                    {
                        collectlistViewCellModel = bucketMap.get(Integer.toString(bucketId));
                    }
                    else
                    {
                        collectlistViewCellModel = new AlbumListView.ListViewCellModel();
                        collectlistViewCellModel.mBucketId = bucketId;
                        collectlistViewCellModel.mTitle = bucketPathName;

                        bucketMap.put(Integer.toString(bucketId), collectlistViewCellModel);
                        // A new album is appended to the list at the same moment it enters the
                        // map. This keeps list order equal to first-appearance order and keeps one
                        // model per bucket.
                        listViewCellModelList.add(collectlistViewCellModel);
                    }

                    // The same model object sits in the flat list, its bucket album and the
                    // catch-all album, so a change made through one list shows in all three.
                    collectlistViewCellModel.mItemArrayList.add(grideViewCellModel);
                    listViewCellModel.mItemArrayList.add(grideViewCellModel);

                    System.gc();
                }
                if( cursor != null )
                {
                    cursor.close();
                }

                // The lists built on this thread are passed by reference to the main-thread
                // callback. The worker does not touch them after this point.
                AllSmallTool.postOnMainThread(new ExtRunnable(grideViewCellAllModelList, listViewCellModelList, listener), 0);
            }
        });
        thread.start();
    }

    /**
     * This works like asyncGetSystemPhoto, but for videos. It also reads duration and display
     * name, marks models as video, replaces zero dimensions with 100, and wraps each row in a
     * try/catch.
     */
    public static void asyncGetSystemVideo(ContentResolver cr, SystemPhotoListener listener)
    {
        if( (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) == false )
        {
            if( listener != null ) {
                listener.systemPhotoInfo(null, null, 1, "没有检测到内存卡");
            }
            return ;
        }
        Thread thread =  new Thread(new Runnable() {
            public void run() {
                Cursor cursor = null;
                final ArrayList<MediaGridView.GrideViewCellModel> grideViewCellAllModelList = new ArrayList<>();
                final ArrayList<AlbumListView.ListViewCellModel> listViewCellModelList = new ArrayList<>();

                AlbumListView.ListViewCellModel listViewCellModel = new AlbumListView.ListViewCellModel();
                listViewCellModel.mBucketId = -1;
                listViewCellModel.mTitle = "所有视频";
                listViewCellModelList.add(listViewCellModel);

                HashMap<String, AlbumListView.ListViewCellModel> bucketMap = new HashMap<>();

                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

                cursor = cr.query(uri, projection, null,
                        null, MediaStore.Images.Media.DATE_ADDED + " DESC");

                while (cursor != null && cursor.moveToNext()) {
                    // An exception in one row prints its stack trace, and the loop moves on to the
                    // next row. A model added at the flat-list step before the failure stays
                    // there.
                    try {
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                        Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                        if (videoUri == null) {
                            continue;
                        }

                        MediaGridView.GrideViewCellModel grideViewCellModel = new MediaGridView.GrideViewCellModel();
                        grideViewCellModel.mIsVideo = true;
                        grideViewCellModel.mId = videoId;
                        grideViewCellModel.mUri = videoUri;
                        grideViewCellAllModelList.add(grideViewCellModel);

                        int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                        String bucketPathName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        // A row with a null bucket name is already in the flat list but is skipped
                        // before joining any album. The catch-all album can therefore hold fewer
                        // items than the flat list.
                        if (bucketPathName == null) {
                            continue;
                        }

                        grideViewCellModel.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        grideViewCellModel.mDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        grideViewCellModel.mWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        grideViewCellModel.mHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        // A zero dimension is replaced by 100 on each axis separately, so 0x720
                        // becomes 100x720. Video models never carry a zero width or height.
                        if( grideViewCellModel.mWidth == 0 )
                        {
                            grideViewCellModel.mWidth = 100;
                        }
                        if( grideViewCellModel.mHeight == 0 )
                        {
                            grideViewCellModel.mHeight = 100;
                        }
                        AlbumListView.ListViewCellModel collectlistViewCellModel;

                        if( bucketMap.containsKey(Integer.toString(bucketId)) )
                        {
                            collectlistViewCellModel = bucketMap.get(Integer.toString(bucketId));
                        }
                        else
                        {
                            collectlistViewCellModel = new AlbumListView.ListViewCellModel();
                            collectlistViewCellModel.mBucketId = bucketId;
                            collectlistViewCellModel.mTitle = bucketPathName;

                            bucketMap.put(Integer.toString(bucketId), collectlistViewCellModel);
                            listViewCellModelList.add(collectlistViewCellModel);
                        }

                        collectlistViewCellModel.mItemArrayList.add(grideViewCellModel);
                        listViewCellModel.mItemArrayList.add(grideViewCellModel);

                        System.gc();
                    }
                    catch ( Exception e ){
                        e.printStackTrace();
                    }
                }
                if( cursor != null )
                {
                    cursor.close();
                }
                AllSmallTool.postOnMainThread(new ExtRunnable(grideViewCellAllModelList, listViewCellModelList, listener), 0);
            }
        });
        thread.start();
    }

    /**
     * On success, both lists are non-null, reasonCode is 0 and reasonInfo is null. When storage is
     * not mounted, both lists are null, reasonCode is 1 and reasonInfo holds the message.
     */
    public interface SystemPhotoListener
    {
        abstract void systemPhotoInfo(ArrayList<MediaGridView.GrideViewCellModel> grideViewCellAllModelList,
                                      ArrayList<AlbumListView.ListViewCellModel> listViewCellModelList,
                                      int reasonCode,
                                      String reasonInfo);
    }

    /**
     * Carries the worker thread's results to the main-thread post. It keeps references to the
     * lists, not copies.
     */
    public static class ExtRunnable implements Runnable {
        ArrayList<MediaGridView.GrideViewCellModel> mGrideViewCellAllModelList = null;
        ArrayList<AlbumListView.ListViewCellModel> mListViewCellModelList = null;
        SystemPhotoListener mListener = null;

        public ExtRunnable(ArrayList<MediaGridView.GrideViewCellModel> grideViewCellModelList, ArrayList<AlbumListView.ListViewCellModel> listViewCellModelList, SystemPhotoListener listener)
        {
            mGrideViewCellAllModelList = grideViewCellModelList;
            mListViewCellModelList = listViewCellModelList;
            mListener = listener;
        }

        @Override
        public void run() {
            // A null listener means the results are dropped silently.
            if( mListener != null )
            {
                mListener.systemPhotoInfo(mGrideViewCellAllModelList, mListViewCellModelList, 0, null);
            }
        }
    }
}
