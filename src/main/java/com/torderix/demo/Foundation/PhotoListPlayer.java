/*
 * Renders an animated image into a directory of per-frame pixel files, then plays them back as a
 * looping preview. animated2PhotoList pulls image, mask and motion data from the activity's view
 * and hands them to FPTordeRixExportSession, which stores each exported frame as "<index>.db". It
 * also fixes the frame rate, frame count and duration that seek and seekToIndex rely on. Those two
 * methods map a time or frame number onto a file, load it with NativeFileIO and push it to the
 * listener. setPlaying starts a background thread that steps frames at mFPS between mStartPTS and
 * mEndPTS, looping, and keeps the audio of the activity's VideoPlayer aligned.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.util.Log;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.sdk.FPTordeRixExportSession;

import java.io.File;

/**
 * 先将数据制作成像素列表文件，然后播放该像素列表文件，以实现图片直播播放
 */
public class PhotoListPlayer {
    /**
     * Playback callbacks: updatePixels receives each newly loaded frame with the export size and
     * its PTS in microseconds, and onCurrentPTSChanged is posted to the main thread with the
     * timeline position.
     */
    public interface OnProgressChangedListener {
        void updatePixels(int[] pixels, int width, int height, long pts_us);

        void onCurrentPTSChanged(long pts_us);

        void onStop();
    }

    /**
     * Holds "<files dir>/PhotoPixelsDir/" with a trailing slash, so frame paths are built by plain
     * concatenation, such as "<dir>12.db".
     */
    private String mPhotoPixelsDir = null;    //像素序列的保存目录

    //是否使用缩略图文件
    private boolean mHaveThumbnail = false;

    //帧率，帧率越高，帧之间的间隔越短
    private int mFPS = 30;

    //起始时间
    public long mStartPTS; // 起始时间
    //结束时间
    public long mEndPTS; //结束时间

    /**
     * Set only by animated2PhotoList from the frame count; for example, 90 frames at 30 fps give
     * 3,000,000 us.
     */
    private long mVideoDurationUs; //视频的总时长，单位为微秒：us

    private int mWidth;
    private int mHeight;
    /**
     * Number of exported frames. seek and seekToIndex take frame indices modulo this value, so
     * animated2PhotoList must run first, or the modulo by zero throws ArithmeticException.
     */
    private int mMinTotalFrames;

    //播放状态
    private boolean mPlaying;
    //监听器
    private OnProgressChangedListener mOnProgressChangedListener;
    /**
     * Wall-clock origin of playback, set in setPlaying so that the current time minus this value
     * equals mCurrentTimeMillis.
     */
    private long mStartTimeMillis = -1l;
    private long mCurrentTimeMillis = 0l; //当前播放的时间戳，单位为毫秒：ms

    //线程
    private Thread mVideoPlayThread = null;
    //当前播放的时间戳，单位为微秒：us
    public long mCurrentPTS = 0;
    //当前播放的像素
    private int[] mCurrentPixels = null;
    /**
     * Path of the file behind mCurrentPixels; a seek that resolves to the same path skips both the
     * disk read and the listener call.
     */
    private String mCurrentPixelsFileName = null;
    FPTordeRixExportSession mExportSession;
    public EditImageActivity mEditImageActivity;

    /**
     * Only fixes the storage directory; mEditImageActivity must be assigned before
     * animated2PhotoList or setPlaying, since both dereference it.
     */
    public PhotoListPlayer(Context context) {
        mPhotoPixelsDir = context.getFilesDir().getPath() + "/PhotoPixelsDir/";
    }

    public  void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mOnProgressChangedListener = onProgressChangedListener;
    }

    /**
     * Converts seconds to microseconds with truncation, so 1.5 becomes 1,500,000.
     */
    public void setStartTime(double startTime) {
        setStartPTS((long) (startTime * Math.pow(10, 6)));
    }

    public void setStartPTS(long startPTS) {
        mStartPTS = startPTS;
    }

    public void setEndTime(double endTime) {
        setEndPTS((long) (endTime * Math.pow(10, 6)));
    }

    public void setEndPTS(long endPTS) {
        mEndPTS = endPTS;
    }

    public int[] getCurrentPixels() {
        return mCurrentPixels;
    }

    /**
     * 将动态图制作成图片列表文件
     */
    public void animated2PhotoList() {
        // Layer 0 of the view supplies the image, mask, directions, anchor lines and velocity. wh
        // is an out array that each getter fills with width and height, so the mask call
        // overwrites it after mWidth and mHeight have been saved.
        mExportSession = new FPTordeRixExportSession();
        int[] wh = new int[2];
        int[] pixels = mEditImageActivity.mTordeRixView.getImagePixels(wh ,0);
        mWidth = wh[0];
        mHeight = wh[1];
        mExportSession.setImagePixels(pixels, wh[0], wh[1]);
        pixels = mEditImageActivity.mTordeRixView.getMaskImagePixels(wh, 0);
        mExportSession.setMaskImagePixels(pixels, wh[0], wh[1]);
        mExportSession.setDirections(mEditImageActivity.mTordeRixView.getDirections(0));
        mExportSession.setAnchorPointLines(mEditImageActivity.mTordeRixView.getAnchorPointLines(0));
        mExportSession.setVelocity(mEditImageActivity.mTordeRixView.getVelocity(0));
        Log.v("FP", "animated2PhotoList start");
        // remove deletes the files under the directory but keeps the directories, so frames from
        // an older export cannot mix with new ones; mkdir covers the first run, when the directory
        // is absent.
        File papth = new File(mPhotoPixelsDir);
        remove(papth);
        papth.mkdir();
        mFPS = 30;
        // The frame count comes from the velocity at the fixed 30 fps, and the duration follows as
        // frames divided by fps; for example, 90 / 30 gives 3 s.
        int min_total_frames = mEditImageActivity.mTordeRixView.minTotalFramesFromVelocity(mEditImageActivity.mTordeRixView.getVelocity(0), mFPS);
        mMinTotalFrames = min_total_frames;
        mVideoDurationUs = (long) ((double) min_total_frames / mFPS * Math.pow(10, 6));
        // Empty rather than null, so the contentEquals check in seek has a string to compare;
        // since "" matches no path, the next seek reloads from the new files.
        mCurrentPixelsFileName = "";
        // Each progress callback writes one frame to "<dir><current_frame>.db", the same names
        // seek and seekToIndex later read.
        mExportSession.exportFrames(false, mWidth, mHeight, mFPS, min_total_frames, null, new FPTordeRixExportSession.FPExportFramesProgressListener() {
            @Override
            public void updateProgress(FPTordeRixExportSession session, int[] pixels, int width, int height, int current_frame, int total_frames, int export_time, String export_time_unit) {
                NativeFileIO.writeToFile(pixels, width, height, mPhotoPixelsDir + current_frame + ".db");
            }
        });
    }

    //发送帧消息
    public int seek(double offset_s) {
        // Negative offsets are ignored and leave the current frame and PTS unchanged.
        if(offset_s < 0) {
            return 0;
        }
        mCurrentPTS = (long) (offset_s * Math.pow(10, 6));
        // mVideoDurationUs is set by animated2PhotoList, and offsets past it are clamped to it.
        if(mCurrentPTS > mVideoDurationUs) {
            mCurrentPTS = mVideoDurationUs;
            offset_s = mVideoDurationUs / Math.pow(10, 6);
        }
        // With 30 fps and 60 frames, 2.5 s is clamped to 2.0 s, giving frame 60, which the modulo
        // wraps to 0; 1.2 s gives frame 36.
        int current_frame = (int) (offset_s * mFPS);
        if(current_frame < 0) {
            current_frame = 0;
        }
        current_frame = current_frame % mMinTotalFrames;
        String current_pixels_file_name = mPhotoPixelsDir + current_frame + ".db";
        // With thumbnails enabled, the same index is read from the "s-" prefixed file instead.
        if(mHaveThumbnail) {
            current_pixels_file_name = mPhotoPixelsDir + "s-" + current_frame + ".db";
        }
        // Skips the reload when the same file is already shown; mCurrentPixels is tested first, so
        // the names are compared only once a frame has been loaded.
        if(mCurrentPixels != null && mCurrentPixelsFileName.contentEquals(current_pixels_file_name)) {
            return 0;
        }
        int[] current_pixels = NativeFileIO.readPixelsFromFile(current_pixels_file_name);
        // When the read yields null, nothing is cached or reported, although mCurrentPTS already
        // holds the new time.
        if(current_pixels == null) {
            return 0;
        }

        mCurrentPixelsFileName = current_pixels_file_name;
        mCurrentPixels = current_pixels;
        if(mOnProgressChangedListener != null) {
            mOnProgressChangedListener.updatePixels(current_pixels, mWidth, mHeight, mCurrentPTS);
        }
        // Keeps a millisecond copy that setPlaying uses to rebuild mStartTimeMillis.
        mCurrentTimeMillis = (long) (mCurrentPTS / Math.pow(10, 3));
        return 0;
    }

    /**
     * Frame-based twin of seek, used by the play thread. The PTS is the frame divided by fps, so
     * frame 45 at 30 fps is 1,500,000 us. No clamp to the duration is applied, so indices past the
     * end simply wrap through the modulo.
     */
    public int seekToIndex(long current_frame) {
        if(current_frame < 0) {
            return 0;
        }
        mCurrentPTS = (long) ((double) current_frame / mFPS * Math.pow(10, 6));
        if(current_frame < 0) {
            current_frame = 0;
        }
        current_frame = current_frame % mMinTotalFrames;
        String current_pixels_file_name = mPhotoPixelsDir + current_frame + ".db";
        if(mHaveThumbnail) {
            current_pixels_file_name = mPhotoPixelsDir + "s-" + current_frame + ".db";
        }
        if(mCurrentPixels != null && mCurrentPixelsFileName.contentEquals(current_pixels_file_name)) {
            return 0;
        }
        int[] current_pixels = NativeFileIO.readPixelsFromFile(current_pixels_file_name);
        if(current_pixels == null) {
            return 0;
        }

        mCurrentPixelsFileName = current_pixels_file_name;
        mCurrentPixels = current_pixels;
        if(mOnProgressChangedListener != null) {
            mOnProgressChangedListener.updatePixels(current_pixels, mWidth, mHeight, mCurrentPTS);
        }
        mCurrentTimeMillis = (long) (mCurrentPTS / Math.pow(10, 3));
        return 0;
    }

    public long getDurationUs() {
        return mVideoDurationUs;
    }

    /**
     * Deletes every regular file under the directory, recursing into subdirectories, but leaves
     * the directories themselves; listFiles returns null for a missing or non-directory path,
     * which turns the call into a no-op.
     */
    public static void remove(File file) {
        File[] files = file.listFiles();
        if(files != null) {
            for(int i = 0; i<files.length; i++) {
                if(files[i].isFile()) {
                    files[i].delete();
                } else if(files[i].isDirectory()) {
                    remove(files[i]);
                }
            }
        }
    }

    /**
     * relativePath is appended to the files-directory path as it is, so it needs its own leading
     * separator.
     */
    public static void removeSandboxVideoCache(Context context, String relativePath) {
        String papth = context.getFilesDir().getPath() + relativePath;
        File file = new File(papth);
        remove(file);
    }

    /**
     * Repeated calls with the same value return at once. Enabling first moves to mCurrentPTS if it
     * lies within [mStartPTS, mEndPTS], otherwise to mStartPTS; both enabling and disabling then
     * resync the audio and replace the play thread.
     */
    public void setPlaying(boolean enable) {
        if(mPlaying == enable) {
            return;
        }
        mStartTimeMillis = -1l;
        if(enable == true) {
            if(mCurrentPTS >= mStartPTS && mCurrentPTS <= mEndPTS) {
                seek(mCurrentPTS/ Math.pow(10, 6));
            } else {
                seek(mStartPTS / Math.pow(10, 6));
            }
        }
        mPlaying = enable;

        // The layer 0 and layer 1 window starts convert player time into audio time; for example,
        // 0.5 s here with starts at 2 s and 1 s seeks the audio to 1.5 s. The audio is paused,
        // seeked, then set to the new state.
        VideoPlayer videoPlayer = mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer;
        LayerInfo videoLayerinfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if(videoPlayer != null) {
            LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
            long seek_us = mCurrentPTS + videoLayerinfo.mWindowStartPTS - audioLayerInfo.mWindowStartPTS;
            videoPlayer.setPlaying(false);
            videoPlayer.onlySeekAudio(seek_us / Math.pow(10, 6));
            videoPlayer.setPlaying(mPlaying);
        }

        // Back-dates the origin by the current position, so elapsed wall time lines up with
        // mCurrentPTS.
        mStartTimeMillis = System.currentTimeMillis() - mCurrentTimeMillis;
        // The old thread is interrupted and joined before a new one is created, so two loops never
        // advance frames at once; an interrupt during its sleep ends it through the catch.
        if(mVideoPlayThread != null) {
            try{
                mVideoPlayThread.interrupt();
                mVideoPlayThread.join();
            }catch(Exception e){
                e.printStackTrace();
            }
            mVideoPlayThread = null;
        }
        // A thread is started even when disabling, but its loop then sees mPlaying as false and
        // exits without stepping.
        mVideoPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting frame taken from the current PTS; for example, 1.2 s at 30 fps is frame
                // 36.
                long current_frame = (long) (mCurrentPTS / Math.pow(10, 6) * mFPS);
                while (mPlaying && !Thread.interrupted()) {
                    long frame_pts = (long) ((double) current_frame / mFPS * Math.pow(10, 6));
                    // Leaving the range wraps to the frame of mStartPTS and re-seeks the audio to
                    // the same point, so playback repeats between start and end; with mStartPTS at
                    // 1,000,000 the loop restarts at frame 30.
                    if(frame_pts < mStartPTS || frame_pts >= mEndPTS) {
                        current_frame = (long) (mStartPTS / Math.pow(10, 6) * mFPS);
                        frame_pts = (long) ((double) current_frame / mFPS * Math.pow(10, 6));
                        VideoPlayer videoPlayer = mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer;
                        LayerInfo videoLayerinfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                        if(videoPlayer != null) {
                            LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
                            long seek_us = mStartPTS + videoLayerinfo.mWindowStartPTS - audioLayerInfo.mWindowStartPTS;
                            videoPlayer.setPlaying(false);
                            videoPlayer.onlySeekAudio(seek_us / Math.pow(10, 6));
                            videoPlayer.setPlaying(mPlaying);
                        }
                    }
                    final long frame_pts_final = frame_pts;
                    long start_time_millis = System.currentTimeMillis();
                    // Loads the frame and reports it through updatePixels on this background
                    // thread; only the timeline update below is posted to the main thread.
                    seekToIndex(current_frame);
                    if(mOnProgressChangedListener != null) {
                        // The main-thread task reports the first layer whose mLayerType is 1,
                        // offset by that layer's window start; frame_pts is copied to a final
                        // local so the runnable sees this frame's value.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LayerInfo videoLayerinfo = null;
                                for (int i = 0; i < WindowInfo.shareWindowInfo().getLayerCount(); i++) {
                                    LayerInfo layer = WindowInfo.shareWindowInfo().getLayerInfo(i);
                                    if (layer.mLayerType == 1) {
                                        videoLayerinfo = layer;
                                        break;
                                    }
                                }
                                if(videoLayerinfo != null) {
                                    mOnProgressChangedListener.onCurrentPTSChanged(videoLayerinfo.mWindowStartPTS + frame_pts_final);
                                }
                            }
                        }, 1l);
                    }
                    long end_time_millis = System.currentTimeMillis();
                    // Frame budget minus work time; at 30 fps, 33.33 ms minus 10 ms of loading
                    // sleeps 23 ms, and an overrun skips the sleep entirely.
                    long sleep_time_millis = (long) (1 / (double) mFPS * Math.pow(10, 3) - (end_time_millis - start_time_millis));
                    Log.v("FP", "sleepTime = " + sleep_time_millis);

                    if (sleep_time_millis > 0) {
                        try {
                            Thread.sleep(sleep_time_millis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    //下一帧
                    current_frame++;
                    System.gc();
                }
            }
        });
        mVideoPlayThread.start();
    }
}
