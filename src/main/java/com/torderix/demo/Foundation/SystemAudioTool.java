/*
 * Reads the device's videos and audio files from MediaStore on a background thread, newest-added
 * first. It hands the result to a listener through AllSmallTool.postOnMainThread. The video path
 * also groups videos into album models by bucket id, with an all-videos entry at position 0 that
 * lists every video; the audio path builds a flat list. Without mounted external storage, each
 * method reports error code 1 and starts no thread.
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

/**
 * 需要读写外置存储卡权限
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
 */
public class SystemAudioTool {
    /**
     * 获得媒体库中所有本地视频及其所在相册，按照添加日期降序排序
     */
    public static void asyncGetSystemVideo(final ContentResolver contentResolver, final SystemVideoListener systemVideoListener){
        // This check and its error callback run on the caller's thread, while the success result
        // arrives through a post.
        String storageState = Environment.getExternalStorageState() ;
        if(!storageState.equals(Environment.MEDIA_MOUNTED)){
            if(systemVideoListener != null){
                systemVideoListener.systemVideoInfo(null, null, 1, "没有检测到内存卡") ;
            }
            return;
        }

        Thread thread = new Thread(new Runnable() {
            Cursor cursor = null ;

            @Override
            public void run() {
                final ArrayList<MediaGridView.GrideViewCellModel> grideViewCellAllModelList = new ArrayList<MediaGridView.GrideViewCellModel>();
                final ArrayList<AlbumListView.ListViewCellModel> albumListViewCellModelList = new ArrayList<AlbumListView.ListViewCellModel>();
                // Created first so it sits at index 0 of the album list; it collects every video
                // in query order.
                AlbumListView.ListViewCellModel listViewCellModelAll = new AlbumListView.ListViewCellModel();
                //这个id是唯一值，用于和单个相册区别开,这个id必须是一个不可能达到的，目前定义为-1
                listViewCellModelAll.mBucketId = -1;
                listViewCellModelAll.mTitle = "所有视频" ;
                albumListViewCellModelList.add(listViewCellModelAll) ;
                // Albums keyed by bucket id as a string. An album joins the list the first time
                // its bucket appears, so with newest-first rows the albums follow the all-videos
                // entry in order of their newest video.
                HashMap<String, AlbumListView.ListViewCellModel> bucketIdArray = new HashMap<>();

                //查询的URI
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI ;
                //要显示的字段
                String[] projection = {MediaStore.Video.Media._ID ,
                        MediaStore.Video.Media.BUCKET_ID ,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION
                } ;
                // Each row's id becomes a content Uri under EXTERNAL_CONTENT_URI, so id 42 appends
                // /42.
                cursor = contentResolver.query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC") ;
                //遍历所有视频
                while(cursor.moveToNext()){
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    long mediaDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    MediaGridView.GrideViewCellModel grideViewCellModel = new MediaGridView.GrideViewCellModel();
                    grideViewCellModel.mIsVideo = true;
                    grideViewCellModel.mId = id;
                    grideViewCellModel.mUri = videoUri;
                    grideViewCellModel.mDuration = mediaDuration;
                    grideViewCellAllModelList.add(grideViewCellModel);

                    //获取视频所在相册
                    int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String bucketDisplayName = cursor.getString((cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                    AlbumListView.ListViewCellModel listViewCellModel = null ;
                    if(bucketIdArray.containsKey(Integer.toString(bucketId))){
                        listViewCellModel = bucketIdArray.get(Integer.toString(bucketId)) ;
                    }
                    else {
                        //不存在时新建一个
                        listViewCellModel = new AlbumListView.ListViewCellModel() ;
                        listViewCellModel.mBucketId = bucketId ;
                        listViewCellModel.mTitle = bucketDisplayName ;
                        bucketIdArray.put(Integer.toString(bucketId), listViewCellModel) ;
                        albumListViewCellModelList.add(listViewCellModel) ;
                    }
                    // The same model object goes into the flat list, its album and the all-videos
                    // entry, so changing it shows in all three.
                    listViewCellModel.mItemArrayList.add(grideViewCellModel) ;
                    // Overwritten per video, so it ends as the duration of the album's last row,
                    // its oldest-added video; the all-videos entry ends with the oldest video
                    // overall.
                    listViewCellModel.mDuration = mediaDuration;
                    listViewCellModelAll.mItemArrayList.add(grideViewCellModel) ;
                    listViewCellModelAll.mDuration = mediaDuration;
                }
                cursor.close();

                // The results go out with error code 0 and a null message, after the whole cursor
                // has been read.
                AllSmallTool.postOnMainThread(new ExtRunnable(grideViewCellAllModelList, albumListViewCellModelList, systemVideoListener), 0);
            }
        });
        thread.start();
    }

    /**
     * Carries the three results so the posted task can call the listener later; the listener is
     * checked for null only when the task runs.
     */
    public static class ExtRunnable implements Runnable{
        ArrayList<MediaGridView.GrideViewCellModel> mGrideViewCellAllModelList = null;
        ArrayList<AlbumListView.ListViewCellModel> mListViewCellModelList = null;
        SystemVideoListener mListener = null;
        public ExtRunnable(ArrayList<MediaGridView.GrideViewCellModel> grideViewCellAllModelList,
                           ArrayList<AlbumListView.ListViewCellModel> listViewCellModelList,
                           SystemVideoListener listener) {
            mGrideViewCellAllModelList = grideViewCellAllModelList;
            mListViewCellModelList = listViewCellModelList;
            mListener = listener;
        }

        @Override
        public void run() {
            if(mListener != null){
                mListener.systemVideoInfo(mGrideViewCellAllModelList, mListViewCellModelList, 0, null) ;
            }
        }
    }


    /**
     * 得到全部的本地音频，按照添加日期降序排序
     */
    public static void asyncGetLocalAudio(final ContentResolver contentResolver, final LocalAudioListener localAudioListener){
        // Same mounted-storage check as the video path, reporting error 1 to this listener.
        String storageState = Environment.getExternalStorageState() ;
        if(!storageState.equals(Environment.MEDIA_MOUNTED)){
            if(localAudioListener != null){
                localAudioListener.localAudioInfo(null, 1, "没有检测到内存卡") ;
            }
            return;
        }
        Thread thread = new Thread(new Runnable() {
            Cursor cursor = null ;
            @Override
            public void run() {
                final ArrayList<LocalAudioGridView.LocalAudioModel> grideViewCellAllModelList = new ArrayList<LocalAudioGridView.LocalAudioModel>();
                //查询的URI
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ;
                //要显示的字段
                String[] projection = {MediaStore.Audio.Media._ID ,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION} ;
                // Newest-added first; only id, display name and duration are read, with duration
                // taken as an int.
                cursor = contentResolver.query(uri, projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC") ;
                //遍历所有音频
                while(cursor.moveToNext()){
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    LocalAudioGridView.LocalAudioModel localAudioModel = new LocalAudioGridView.LocalAudioModel();
                    localAudioModel.mId = id;
                    localAudioModel.mUri = audioUri;
                    localAudioModel.mName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    localAudioModel.mDuration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    grideViewCellAllModelList.add(localAudioModel);
                }
                cursor.close();
                // Success is posted with error code 0 once every row has been read.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(localAudioListener != null){
                            localAudioListener.localAudioInfo(grideViewCellAllModelList, 0, "") ;
                        }
                    }
                }, 0);
            }
        });
        thread.start();
    }


    /**
     * 设置视频回调 UI 线程
     */
    public interface SystemVideoListener{
        /**
         *
         * @param videoInfoList 所有视频列表
         * @param albumList 所有相册列表,其中 albumList.get(0) 为 所有视频
         */
        public void systemVideoInfo(ArrayList<MediaGridView.GrideViewCellModel> videoInfoList,
                                    ArrayList<AlbumListView.ListViewCellModel> albumList,
                                    int errorCode, String errorMsg) ;
    }

    /**
     * UI 线程
     */
    public interface LocalAudioListener{
        /**
         *
         * @param videoInfoList 所有本地音频列表
         */
        public void localAudioInfo(ArrayList<LocalAudioGridView.LocalAudioModel> videoInfoList, int errorCode, String errorMsg) ;
    }
}
