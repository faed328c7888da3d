/*
 * Drives a timeline clock for a still image without loading any pixels. setPlaying repositions the
 * clock within [mStartPTS, mEndPTS] and realigns the audio of the activity's VideoPlayer. When
 * enabling, it also starts a thread that every 25 ms reports the layer-0 window start plus
 * mCurrentPTS, then advances mCurrentPTS by 25,000 us. Past mEndPTS the clock wraps to mStartPTS
 * and the audio is re-seeked. seek and the clock step share the object lock, so a seek cannot
 * interleave with a step.
 */
package com.torderix.demo.Foundation;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;

public class PhotoPlayer {
    public EditImageActivity mEditImageActivity;

    /**
     * onCurrentPTSChanged is called directly on the play thread, not posted to the main thread.
     */
    public interface OnProgressChangedListener {
        void onCurrentPTSChanged(long pts_us);

        void onStop();
    }

    //时长
    private long mDurationUs;

    //起始时间
    private long mStartPTS; // 起始时间
    //结束时间
    private long mEndPTS; //结束时间

    //播放状态
    private boolean mPlaying;
    //监听器
    private OnProgressChangedListener mOnProgressChangedListener;
    //线程
    private Thread mPlayThread = null;
    //当前播放的时间戳，单位为微秒：us
    private long mCurrentPTS = 0;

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

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mOnProgressChangedListener = onProgressChangedListener;
    }

    public long getCurrentPTS() {
        return mCurrentPTS;
    }


    //发送帧消息
    public synchronized int seek(double offset_s) {
        // Only stores the time in microseconds and ignores negative values; the lock pairs with
        // the block in the play loop that advances the clock.
        if(offset_s < 0) {
            return 0;
        }
        mCurrentPTS = (long) (offset_s * Math.pow(10, 6));

        return 0;
    }

    public void setDurationUs(long durationUs) {
        mDurationUs = durationUs;
    }

    public long getDurationUs() {
        return mDurationUs;
    }
    /**
     * Unlike PhotoListPlayer, the range check and seek run for both enabling and disabling, and
     * disabling interrupts the thread without waiting for it.
     */
    public void setPlaying(boolean enable) {
        if(mPlaying == enable) {
            return;
        }
        if(mCurrentPTS >= mStartPTS && mCurrentPTS <= mEndPTS) {
            seek(mCurrentPTS/ Math.pow(10, 6));
        } else {
            seek(mStartPTS / Math.pow(10, 6));
        }
        mPlaying = enable;

        //联动副轨视频播放
        VideoPlayer videoPlayer = mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer;
        LayerInfo imageLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        LayerInfo videoLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
        if(videoPlayer != null && videoLayerInfo != null) {
            // Converts image time into the second layer's time; for example, 0.5 s with starts at
            // 2 s and 1 s seeks the audio to 1.5 s. This is skipped when layer 1 is absent.
            long seek_us = mCurrentPTS + imageLayerInfo.mWindowStartPTS - videoLayerInfo.mWindowStartPTS;
            videoPlayer.setPlaying(false);
            videoPlayer.onlySeekAudio(seek_us / Math.pow(10, 6));
            videoPlayer.setPlaying(mPlaying);
        }

        // The old thread stops at its next interrupt check or sleep; no join is done here.
        if(mPlayThread != null) {
            try{
                mPlayThread.interrupt();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(!mPlaying) {
            return;
        }
        mPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mPlaying && !Thread.interrupted()) {
                    long start_time_millis = System.currentTimeMillis();
                    //回调给主界面，更新进度条
                    if(mOnProgressChangedListener != null) {
                        LayerInfo imageLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                        mOnProgressChangedListener.onCurrentPTSChanged(imageLayerInfo.mWindowStartPTS + mCurrentPTS);
                    }
                    long end_time_millis = System.currentTimeMillis();
                    //在发送完消息之后，开始睡眠，以达到切换帧的时间间隔
                    long sleep_time_millis = (long) (Math.pow(10, 3) * (1 / (double) 40) - (end_time_millis - start_time_millis));
                    if (sleep_time_millis > 0) {
                        try {
                            Thread.sleep(sleep_time_millis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    synchronized (PhotoPlayer.this) {
                        // Steps by 25,000 us per tick, however much wall time actually passed.
                        mCurrentPTS = mCurrentPTS + (long) (Math.pow(10, 6) * (1 / (double) 40));
                    }
                    // With a start of 0 and an end of 1,000,000, the value 1,000,000 is still
                    // reported; the next step reaches 1,025,000, which wraps to 0, and the audio
                    // restarts from the matching point, forced to playing.
                    if(mCurrentPTS > mEndPTS) {
                        mCurrentPTS = mStartPTS;
                        VideoPlayer videoPlayer = mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer;
                        LayerInfo imageLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                        LayerInfo videoLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
                        if(videoPlayer != null && videoLayerInfo != null) {
                            LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
                            long seek_us = mCurrentPTS + imageLayerInfo.mWindowStartPTS - audioLayerInfo.mWindowStartPTS;
                            videoPlayer.setPlaying(false);
                            videoPlayer.onlySeekAudio(seek_us / Math.pow(10, 6));
                            videoPlayer.setPlaying(true);
                        }
                    }
                    System.gc();
                }
            }
        });
        mPlayThread.start();
    }
}
