/*
 * Plays a clip whose frames were already decoded into numbered files, while streaming the
 * decoder's audio into an AudioTrack and reporting pixels and progress to listeners.
 * decodeToSandbox fills the frame directory. init reads fps and sample rate and sets the [start,
 * end] PTS window to the whole track. seek and seekToIndex load one frame file and hand its pixels
 * on. setPlaying(true) positions video, then audio, then starts a single pacing thread. That
 * thread is the audio thread when audio plays, and it drives seek so the picture follows the
 * sound; otherwise a video thread steps at 1/fps. In video-only mode with an activity set, a
 * companion player's audio is stopped, repositioned and restarted alongside.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;

import java.io.File;

public class VideoPlayer {
    /**
     * Read only in video-only mode, to reach the companion player through
     * mAudioViewsManager.mBottomToolView.mVideoPlayer.
     */
    public EditImageActivity mEditImageActivity;
    /**
     * Prefix joined directly to frame file names such as "62.db" or "s-62.db", so it must end with
     * a path separator.
     */
    public String mVideoPixelsDir;
    private VideoDecoderInterface mVideoDecoder = null;
    /**
     * Normalized crop, defaulting to the full frame; it is attached to each frame loaded
     * afterwards.
     */
    private RectF mCropRect = new RectF(0.0f,0.0f,1.0f,1.0f);
    private int mRotationDegrees = 0;
    private int mFPS = 25;
    private int mSampleRate;
    /**
     * Wall-clock millis that corresponds to PTS 0 while playing, or -1 after a reset; the audio
     * thread measures elapsed time against it.
     */
    private long mStartTimeMillis = -1;
    /**
     * Playback position in milliseconds; setPlaying uses it to anchor mStartTimeMillis.
     */
    private long mCurrentTimeMillis = 0;
    private Thread mVideoPlayThread = null;
    private Thread mAudioPlayThread = null;
    private AudioTrack mAudioTrack;
    private boolean mPlaying;
    /**
     * mStartPTS and mEndPTS bound playback in microseconds; positions outside them restart from
     * mStartPTS or stop audio playback.
     */
    private long mStartPTS;
    private long mEndPTS;
    /**
     * Last requested position in microseconds, updated even when no frame gets loaded, for example
     * in audio-only mode.
     */
    private long mCurrentPTS = 0;
    private boolean mAudioOnly = false;
    private boolean mVideoOnly = false;
    private VideoFrame mCurrentVideoFrame = null;
    private long mVideoDurationUs;
    private long mAudioDurationUs;
    /**
     * Set only after a frame file loads successfully; seeks that map to this same file return
     * early.
     */
    private String mCurrentVideoFrameFileName = null;

    public void setVideoOnly(boolean videoOnly){
        mVideoOnly = videoOnly;
    }

    public VideoDecoderInterface getVideoDecoder() {
        return mVideoDecoder;
    }

    /**
     * Stops playback first so the pacing threads are interrupted before the track and decoder go
     * away; init must have run, since mVideoDecoder is used unchecked.
     */
    public void release() {
        setPlaying(false);
        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        mVideoDecoder.release();
    }

    /**
     * Seconds to microseconds with truncation, e.g. 1.5 becomes 1500000.
     */
    public void setStartTime(double startTime) {
        setStartPTS((long)(startTime * Math.pow(10,6)));
    }

    public void setStartPTS(long startPTS) {
        mStartPTS = startPTS;
    }

    public void setEndTime(double endTime) {
        setEndPTS((long)(endTime * Math.pow(10,6)));
    }

    public void setEndPTS(long endPTS) {
        mEndPTS = endPTS;
    }

    /** Listeners besides the one given to init; they are handed each frame shown after a seek as well. */
    private final java.util.ArrayList<OnProgressChangedListener> mExtraProgressChangedListeners = new java.util.ArrayList<>();

    /**
     * A listener already present is not added twice.
     */
    public void addOnProgressChangedListener(OnProgressChangedListener listener) {
        if (!mExtraProgressChangedListeners.contains(listener)) mExtraProgressChangedListeners.add(listener);
    }

    /**
     * The listener given to init is called first, then the extra ones in insertion order; that
     * listener must be non-null, as it is called without a check.
     */
    private void dispatchPixels() {
        mOnProgressChangedListener.updatePixels(mCurrentVideoFrame.getPixels(), mCurrentVideoFrame.getWidth(),  mCurrentVideoFrame.getHeight(), mCurrentVideoFrame.mPTS);
        for (OnProgressChangedListener listener : mExtraProgressChangedListeners)
            listener.updatePixels(mCurrentVideoFrame.getPixels(), mCurrentVideoFrame.getWidth(),  mCurrentVideoFrame.getHeight(), mCurrentVideoFrame.mPTS);
    }

    public long getStartPTS() {
        return mStartPTS;
    }

    public long getEndPTS() {
        return mEndPTS;
    }

    public VideoFrame getCurrentVideoFrame() {
        return mCurrentVideoFrame;
    }

    public void setCropRect(RectF mCropRect) {
        this.mCropRect = mCropRect;
    }

    /**
     * Must run before seeking or playing. It registers the format callback, reads rate values,
     * seeks the decoder to 0 and opens the window over the full video duration, or the audio
     * duration when there is no video track.
     */
    public void init(VideoDecoderInterface decoder, boolean audioOnly, OnProgressChangedListener onProgressChangedListener) {
        mVideoDecoder = decoder;
        mAudioOnly = audioOnly;
        mOnProgressChangedListener = onProgressChangedListener;

        // When the audio output format changes, playback pauses, the track is rebuilt from the new
        // decoder values, and the previous playing state is restored.
        decoder.setAudioOutputFormatChangedListener(()->{
            if (!mVideoDecoder.includeAudioTrack())
                return;
            boolean bPlaying = mPlaying;
            setPlaying(false);

            mFPS = mVideoDecoder.getFPS();
            mSampleRate = mVideoDecoder.getSampleRate();
            createAudioTrack();
            setPlaying(bPlaying);
        });

        if (mVideoDecoder.includeVideoTrack()) {
            mFPS = mVideoDecoder.getFPS();
        }
        if (mVideoDecoder.includeAudioTrack()) {
            mSampleRate = mVideoDecoder.getSampleRate();
        }

        mVideoDecoder.seek(0);

        if (mVideoDecoder.includeVideoTrack()) {
            mFPS = mVideoDecoder.getFPS();
            mVideoDurationUs = mVideoDecoder.getDurationUs();
            mStartPTS = 0;
            mEndPTS = mVideoDurationUs;
        } else {
            mAudioDurationUs = mVideoDecoder.getAudioDurationUs();
            mStartPTS = 0;
            mEndPTS = mAudioDurationUs;
        }

    }

    /**
     * Replaces any existing track with a streaming one sized to the platform minimum buffer for
     * the decoder's rate, channels and format. It is started at once so later writes are heard as
     * they arrive.
     */
    private void createAudioTrack() {
        if (!mVideoDecoder.includeAudioTrack())
            return;

        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        int minSize = AudioTrack.getMinBufferSize(mVideoDecoder.getSampleRate(), mVideoDecoder.getChannelConfig(), mVideoDecoder.getAudioFormat());
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mVideoDecoder.getSampleRate(), mVideoDecoder.getChannelConfig(), mVideoDecoder.getAudioFormat(),
                minSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    /**
     * Returns 0 until a frame has been loaded.
     */
    public long getCurrentVideoPTS() {
        if (mCurrentVideoFrame != null)
            return mCurrentVideoFrame.mPTS;
        else
            return 0;
    }

    /**
     * Moves only the audio position and the clock. It never loads a frame, which lets another
     * player's audio be repositioned without touching its picture.
     */
    public int onlySeekAudio(double position) {
        if (position < 0)
            return 0;
        // Example: 2.5 s gives 2500000 µs and 2500 ms; the video frame is left as it is.
        mCurrentPTS = (long)(position * Math.pow(10,6));
        mCurrentTimeMillis = (long)(mCurrentPTS / Math.pow(10,3));

        try {
            resetAudioPlayToPTS(mCurrentPTS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Picks the frame by truncating position × fps, so 2.5 s at 25 fps loads index 62. It returns
     * 0 whether or not a file was loaded. The frame's PTS is the requested position, not the frame
     * boundary.
     */
    public int seek(double position) {
        if (position < 0)
            return 0;

        mCurrentPTS = (long)(position * Math.pow(10,6));

        if (mAudioOnly)
            return 0;

        String fileName = mVideoPixelsDir + (int)(position * mFPS) + ".db";
        // When the decoder reports thumbnails, the "s-" prefixed files are read instead.
        if (mVideoDecoder.haveThumbnail())
            fileName = mVideoPixelsDir + "s-" + (int)(position * mFPS) + ".db";
        // Several positions inside one frame interval map to the same file, so the reload is
        // skipped.
        if (mCurrentVideoFrameFileName != null && mCurrentVideoFrameFileName.contentEquals(fileName))
            return 0;

        NativeYUVImage nativeYUVImage = new NativeYUVImage(fileName);
        // A zero width or height is treated as an unreadable file, and the previous frame stays
        // current.
        if (nativeYUVImage.getWidth() == 0 || nativeYUVImage.getHeight() == 0) {
            return  0;
        }

        mCurrentVideoFrameFileName = fileName;

        mCurrentVideoFrame = new VideoFrame();
        mCurrentVideoFrame.mPTS = (long)(position * Math.pow(10,6));

        mCurrentVideoFrame.setNativeYUVImage(nativeYUVImage);

        mCurrentVideoFrame.mCropRect = mCropRect;
        mCurrentVideoFrame.mRotationDegrees = mVideoDecoder.getRotationDegrees();
        if (mCurrentVideoFrame.getWidth() > 0 && mCurrentVideoFrame.getHeight() > 0)
            dispatchPixels();

        // The clock follows the shown frame, so playing afterwards resumes from here.
        mCurrentTimeMillis = (long)(mCurrentVideoFrame.mPTS / Math.pow(10, 3));

        return 0;
    }

    /**
     * Frame index to PTS, e.g. frame 50 at 25 fps gives 2000000 µs. Unlike seek, it returns -1
     * when the file cannot be read.
     */
    public int seekToIndex(long frame) {
        if (frame < 0)
            return 0;

        mCurrentPTS = (long)(((double)frame) / mFPS * Math.pow(10,6));

        if (mAudioOnly)
            return 0;

        String fileName = mVideoPixelsDir + frame + ".db";
        if (mVideoDecoder.haveThumbnail())
            fileName = mVideoPixelsDir + "s-" + frame + ".db";
        if (mCurrentVideoFrameFileName != null && mCurrentVideoFrameFileName.contentEquals(fileName))
            return 0;

        NativeYUVImage nativeYUVImage = new NativeYUVImage(fileName);
        if (nativeYUVImage.getWidth() == 0 || nativeYUVImage.getHeight() == 0) {
            return  -1;
        }

        mCurrentVideoFrameFileName = fileName;

        mCurrentVideoFrame = new VideoFrame();
        mCurrentVideoFrame.mPTS = (long)(((double)frame) / mFPS * Math.pow(10,6));

        mCurrentVideoFrame.setNativeYUVImage(nativeYUVImage);

        mCurrentVideoFrame.mCropRect = mCropRect;
        mCurrentVideoFrame.mRotationDegrees = mVideoDecoder.getRotationDegrees();
        if (mCurrentVideoFrame.getWidth() > 0 && mCurrentVideoFrame.getHeight() > 0)
            dispatchPixels();
        mCurrentTimeMillis = (long)(mCurrentVideoFrame.mPTS / Math.pow(10,3));

        return 0;
    }

    public long getDurationUs() {
        return mVideoDecoder.getDurationUs();
    }

    /**
     * Deletes every file below dir but leaves the directories themselves in place. listFiles gives
     * null for a missing path, and the method then returns.
     */
    public static void remove(File dir) {
        File files[] = dir.listFiles();

        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            } else if (files[i].isDirectory()) {
                remove(files[i]);
            }
        }
    }

    /**
     * Any exception while clearing is ignored.
     */
    public static void removeVideoPixels_only(Context context) {
        try {
            String videoPixelsDir =  context.getFilesDir().getPath() + "/VideoPixels/";
            remove(new File(videoPixelsDir));
        }
        catch (Exception e) {

        }
    }

    public static void removeBackgroundVideoPixels_only(Context context) {
        try {
            String videoPixelsDir =  context.getFilesDir().getPath() + "/BackgroundVideoPixels/";
            remove(new File(videoPixelsDir));
        }
        catch (Exception e) {

        }
    }

    public static void removeSandboxVideoCache(Context context) {
        removeVideoPixels_only(context);
        removeBackgroundVideoPixels_only(context);
    }

    /**
     * Empties the target directory, or creates it one level deep if missing, then lets the decoder
     * write frames there; seek reads from this directory afterwards.
     */
    public void decodeToSandbox(String videoPixelsDir, int rgb32orRGB888, VideoDecoderInterface.DecodeProgressListener decodeProgressListener) {
        mVideoPixelsDir = videoPixelsDir;
        File file = new File(mVideoPixelsDir);
        remove(file);
        if (!file.exists()) {
            file.mkdir();
        }

        mVideoDecoder.decodeToSandbox(mVideoPixelsDir, rgb32orRGB888, decodeProgressListener);
    }

    /**
     * Does nothing if the state is unchanged. Starting opens a new track, moves the video to the
     * current frame (or the window start), aligns audio to that PTS, sets the flag, drives the
     * companion and launches one thread. Stopping halts decoding and interrupts the threads.
     */
    public void setPlaying(boolean playing) {
        if (mPlaying == playing)
            return;
        mStartTimeMillis = -1;

        if (playing == true) {
            if (mVideoDecoder.includeAudioTrack() && !mVideoOnly) {
                createAudioTrack();
            }

            if (mVideoDecoder.includeVideoTrack() && !mAudioOnly) {
                long pts = mStartPTS;
                if (mCurrentVideoFrame != null)
                    pts = mCurrentVideoFrame.mPTS;

                // Example: with the window [1 s, 4 s] and the frame at 5 s, video restarts at 1 s.
                if (pts >= mStartPTS && pts <= mEndPTS)
                    seek(pts / Math.pow(10.0, 6));
                else {
                    seek(mStartPTS / Math.pow(10.0, 6));
                }
            }

            if (mVideoDecoder.includeAudioTrack() && !mVideoOnly) {
                long pts = mCurrentPTS;
                // When video is also playing, audio follows the frame just sought, so the two
                // start aligned. If no frame was loaded, mCurrentPTS is used instead.
                if (!mAudioOnly && mCurrentVideoFrame != null)
                    pts =  mCurrentVideoFrame.mPTS;

                if (pts >= mStartPTS && pts <= mEndPTS) {

                    try {
                        resetAudioPlayToPTS(pts);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted audio reset returns before mPlaying is set, so the player
                        // stays stopped.
                        return;
                    }
                } else {
                    try {
                        resetAudioPlayToPTS(mStartPTS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
        else {
            mVideoDecoder.stopDecode();
        }

        // Set before any thread starts, because both loops exit as soon as mPlaying is false.
        mPlaying = playing;

        // Drives the companion player so its audio follows this one. The current PTS is shifted by
        // the difference between the window start times of layer 0 and layer 1. The companion is
        // paused first, so one already playing restarts from the new position.
        if (mVideoOnly && mEditImageActivity != null) {
            VideoPlayer mVideoPlayer = mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer;
            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            LayerInfo layerInfo1 = WindowInfo.shareWindowInfo().getLayerInfo(1);

            // 找到视频的layerInfo
            if (mVideoPlayer != null && layerInfo1 != null) {

                LayerInfo layerInfo_windowStartPTS = WindowInfo.shareWindowInfo().getLayerInfo(1);

                // Example: mCurrentPTS 1000000, layer 0 start 2000000 and layer 1 start 500000
                // give 2500000 µs, which is passed as 2.5 s.
                double toAudioPTS = mCurrentPTS + layerInfo.mWindowStartPTS - layerInfo_windowStartPTS.mWindowStartPTS;   // 窗口显示帧 转换 视频音频跟帧
                mVideoPlayer.setPlaying(false);
                mVideoPlayer.onlySeekAudio(toAudioPTS / Math.pow(10.0, 6));
                mVideoPlayer.setPlaying(mPlaying);
            }
        }

        // Only the video thread reference is cleared here; the audio reference is interrupted and
        // replaced on the next start.
        if (mPlaying == false) {
            if (mAudioPlayThread != null) {
                try {
                    mAudioPlayThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mVideoPlayThread != null) {
                try {
                    mVideoPlayThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVideoPlayThread = null;
            }
            return;
        }

        // Example: at position 3000 ms the anchor becomes now − 3000, so elapsed wall time since
        // the anchor equals the media position.
        mStartTimeMillis = System.currentTimeMillis() - mCurrentTimeMillis;
        // Only one pacing thread runs: the audio thread when audio plays, and otherwise the video
        // thread.
        if (mVideoDecoder.includeAudioTrack() && !mVideoOnly) {
            if (mAudioPlayThread != null) {
                try {
                    mAudioPlayThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAudioPlayThread = null;
            }

            mAudioPlayThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while ( mPlaying && !Thread.interrupted()) {
                        AudioSamples audioSamples = null;
                        try {
                            // Blocks for at most the 10^6 timeout for the next decoded block; an
                            // interrupt ends the loop.
                            audioSamples = mVideoDecoder.copyNextAudioSamples_timeout((long)Math.pow(10.0,6));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        // No samples: playback stops and onStop fires only if the decoder reached
                        // EOF or stopped decoding; otherwise it retries.
                        if (audioSamples == null) {
                            if (mVideoDecoder.isAudioEOF() || !mVideoDecoder.isAudioDecoding()) {
                                setPlaying(false);
                                if (mOnProgressChangedListener != null)
                                    mOnProgressChangedListener.onStop();
                            }
                            continue;
                        }

                        Log.v( "FP","audioSamples.mPTS = " + audioSamples.mPTS + ", mEndPTS = " + mEndPTS);
                        // Stopping here calls setPlaying(false) from this thread, which interrupts
                        // the thread itself. The sample is still handled below, and a following
                        // sleep throws and breaks the loop.
                        if (audioSamples.mPTS < mStartPTS || audioSamples.mPTS >= mEndPTS || mVideoDecoder.isAudioEOF()) {
                            setPlaying(false);
                            if (mOnProgressChangedListener != null)
                                mOnProgressChangedListener.onStop();
                        }

                        if (mOnProgressChangedListener != null) {
                            long currentPTS = audioSamples.mPTS;
                            // Runs on the main thread. It adds the window start of the first layer
                            // of type 1 to the sample PTS, e.g. 1000000 + 500000 gives 1500000; no
                            // progress is sent if there is no such layer.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    LayerInfo layerInfo = null;
                                    int unionCount = WindowInfo.shareWindowInfo().getLayerCount();
                                    for (int i = 0; i < unionCount; ++i) {
                                        LayerInfo info = WindowInfo.shareWindowInfo().getLayerInfo(i);
                                        // 相以类型视频获取时间
                                        if (info.mLayerType == 1) {
                                            layerInfo = info;
                                            break;
                                        }
                                    };

                                    if (layerInfo != null)
                                        // map pts
                                        mOnProgressChangedListener.onCurrentPTSChanged(layerInfo.mWindowStartPTS + currentPTS);
                                }
                            }, 1);
                        }

                        mCurrentTimeMillis = (long)(audioSamples.mPTS / Math.pow(10,3));

                        // Waits until the sample's time is due: a sample at 3200000 µs with 3150
                        // ms elapsed sleeps 50 ms. A late sample is written at once.
                        long sleepTime = audioSamples.mPTS / 1000 - (System.currentTimeMillis() - mStartTimeMillis);
                        Log.v( "FP", "sleepTime = " + sleepTime);
                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        try {
                            // Write failures are only logged, and playback continues.
                            mAudioTrack.write(audioSamples.mSamples, 0, audioSamples.mSamples.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!mAudioOnly) {
                            // Each written block moves the picture to the same PTS, keeping the
                            // video synced to the audio.
                            seek(audioSamples.mPTS / Math.pow(10.0, 6));
                        }

                        System.gc();
                    }
                }
            });
            mAudioPlayThread.start();
        }
        else
        if (mVideoDecoder.includeVideoTrack() && !mAudioOnly) {

            if (mVideoPlayThread != null) {
                try {
                    mVideoPlayThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVideoPlayThread = null;
            }

            mVideoPlayThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // With no audio track, video paces itself at 1/fps per frame. The frame
                    // counter starts from the shown frame, or from mCurrentPTS when none was loaded.
                    long currentFrame = (long)((mCurrentVideoFrame != null ? mCurrentVideoFrame.mPTS : mCurrentPTS) / Math.pow(10.0, 6) * mFPS);

                    while ( mPlaying && !Thread.interrupted()) {

                        long currentPTS = (long)((double)currentFrame / mFPS * Math.pow(10.0, 6));
                        // Leaving the window loops back to its start, e.g. mStartPTS 1000000 at 25
                        // fps gives frame 25, and the companion audio is realigned to mStartPTS.
                        if (currentPTS < mStartPTS || currentPTS >= mEndPTS) {
                            currentFrame = (long)(mStartPTS / Math.pow(10.0, 6) * mFPS) ;
                            currentPTS = (long)((double)currentFrame / mFPS * Math.pow(10.0, 6));

                            if (mVideoOnly && mEditImageActivity != null) {
                                VideoPlayer mVideoPlayer = mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer;
                                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                                LayerInfo layerInfo1 = WindowInfo.shareWindowInfo().getLayerInfo(1);

                                // 找到视频的layerInfo
                                if (mVideoPlayer != null && layerInfo1 != null) {

                                    LayerInfo layerInfo_windowStartPTS = WindowInfo.shareWindowInfo().getLayerInfo(1);

                                    double toAudioPTS = mStartPTS + layerInfo.mWindowStartPTS - layerInfo_windowStartPTS.mWindowStartPTS;   // 窗口显示帧 转换 视频音频跟帧
                                    mVideoPlayer.setPlaying(false);
                                    mVideoPlayer.onlySeekAudio(toAudioPTS / Math.pow(10.0, 6));
                                    mVideoPlayer.setPlaying(mPlaying);
                                }
                            }
                        }

                        final long currentPTS_final = currentPTS;
                        long currentTime = System.currentTimeMillis();
                        // The result is ignored, so a missing file leaves the previous frame on
                        // screen while the counter still advances.
                        seekToIndex(currentFrame);

                        if (mOnProgressChangedListener != null) {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    LayerInfo layerInfo = null;
                                    int unionCount = WindowInfo.shareWindowInfo().getLayerCount();
                                    for (int i = 0; i < unionCount; ++i) {
                                        LayerInfo info = WindowInfo.shareWindowInfo().getLayerInfo(i);
                                        if (info.mLayerType == 1) {
                                            layerInfo = info;
                                            break;
                                        }
                                    };

                                    if (layerInfo != null)
                                        // map pts
                                        mOnProgressChangedListener.onCurrentPTSChanged(layerInfo.mWindowStartPTS + currentPTS_final);
                                }
                            }, 1);
                        }

                        long decodeTime = System.currentTimeMillis();

                        // Frame budget minus load time: at 25 fps, 40 ms − 12 ms of loading sleeps
                        // 28 ms; a slow load gets no sleep.
                        long sleepTime = (long)(1.0 / mFPS * Math.pow(10, 3) - (decodeTime - currentTime));
                        Log.v( "FP", "sleepTime = " + sleepTime);
                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        currentFrame++;

                        System.gc();
                    }

                }
            });
            mVideoPlayThread.start();
        }
    }

    /**
     * updatePixels runs on whichever thread called seek; onCurrentPTSChanged is posted to the main
     * thread with a window-mapped PTS; onStop is called from the audio thread.
     */
    public interface OnProgressChangedListener {
        void onCurrentPTSChanged(long currentPTS);
        void updatePixels(int[] pixels, int w, int h, long current_PTS);
        void onStop();
    }
    public OnProgressChangedListener mOnProgressChangedListener = null;

    /**
     * Seeks the decoder, rebuilds the track and restarts decoding. It then reads and discards up
     * to three sample blocks until one reaches pts, stopping on EOF and restarting decoding if it
     * stopped. Clearing mStartTimeMillis leaves setPlaying to set the anchor afterwards.
     */
    private void resetAudioPlayToPTS(long pts) throws InterruptedException {
        mVideoDecoder.seek(pts);
        createAudioTrack();
        mVideoDecoder.startDecode(1);

        AudioSamples audioSamples = null;
        for (int i = 0; i < 3; ++i) {
            audioSamples = mVideoDecoder.copyNextAudioSamples_timeout((long) Math.pow(10.0, 6));
            if (mVideoDecoder.isAudioEOF()) {
                break;
            }
            if (!mVideoDecoder.isAudioDecoding()) {
                mVideoDecoder.startDecode(1);
            }
            if (audioSamples == null)
                continue;
            if (audioSamples.mPTS >= pts)
                break;
        }

        mStartTimeMillis = -1;
    }
}
