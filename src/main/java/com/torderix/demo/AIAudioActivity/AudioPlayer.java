/*
 * Plays a decoder's audio track through a streaming AudioTrack on a background thread, paced
 * against the wall clock, and reports position to registered listeners. init must be called first,
 * since every other method uses mDecoder. seek only records a position; setPlaying(true) then
 * moves the decoder there, rebuilds the AudioTrack, prefetches the first buffer and starts a
 * writer thread plus a progress thread. Both threads share mPlaying (volatile), mCurrentPTS,
 * mCurrentTimeMillis and mStartTimeMillis with the caller, the last three as plain fields. Playback stops when a
 * buffer falls outside [mStartPTS, mEndPTS), the decoder hits EOF or it stops decoding; the
 * position then resets to 0 and listeners get onStop.
 */
package com.torderix.demo.AIAudioActivity;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.torderix.demo.Foundation.AudioSamples;
import com.torderix.demo.Foundation.VideoDecoderInterface;

import java.util.ArrayList;

public class AudioPlayer {
    public VideoDecoderInterface mDecoder = null;
    public long mAudioDurationUs;
    public int mSampleRate;
    public AudioTrack mAudioTrack;
    /**
     * Wall-clock millis that corresponds to PTS 0 of the current play. The value -1 means no
     * anchor yet: resetAudioPlayToPTS sets it, and the progress thread skips reporting until
     * setPlaying, or onlySeekAudio during play, sets a real anchor.
     */
    public long mStartTimeMillis = -1;
    /**
     * Playback position in milliseconds, kept beside mCurrentPTS in microseconds, so ms = PTS /
     * 1000.
     */
    public long mCurrentTimeMillis = 0;
    public volatile Thread mAudioPlayThread = null;
    /**
     * Most recently decoded buffer and the next one the writer thread sends to the AudioTrack.
     * resetAudioPlayToPTS prefetches it, so the first write after starting needs no decode wait.
     */
    public AudioSamples mCurrentAudioSamples;
    public ArrayList<OnProgressChangedListener> mOnProgressChangedListenerList = new ArrayList<OnProgressChangedListener>();
    public long mCurrentPTS = 0;
    /**
     * Play range in microseconds. init sets it to 0 through the audio duration.
     */
    public long mStartPTS;
    public long mEndPTS;
    public volatile boolean mPlaying;
    /**
     * Callbacks arrive on the background threads, with PTS in microseconds. A single stop can
     * deliver onStop more than once, because setPlaying(false) notifies and the writer loop
     * notifies again afterwards.
     */
    public interface OnProgressChangedListener {
        void onCurrentPTSChanged(long currentPTS);
        void onStop();
    }

    /**
     * Does nothing when the decoder has no audio track. Otherwise it stops and releases any
     * previous track and builds a new streaming track from the decoder's sample rate, channel
     * config and format. It calls play at once so later writes are heard; a failure to start is
     * ignored.
     */
    private void createAudioTrack() {
        if (!mDecoder.includeAudioTrack()) {
            return;
        }
        try {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int minBufferSize = AudioTrack.getMinBufferSize(
                mDecoder.getSampleRate(),
                mDecoder.getChannelConfig(),
                mDecoder.getAudioFormat()
        );
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                mDecoder.getSampleRate(),
                mDecoder.getChannelConfig(),
                mDecoder.getAudioFormat(),
                minBufferSize,
                AudioTrack.MODE_STREAM
        );
        try {
            mAudioTrack.play();
        } catch (Exception e) {
            ;
        }
    }
    /**
     * Moves the decoder to pts and rebuilds the track. It then pulls up to three buffers to reach
     * one at or after pts, stopping early on EOF. mCurrentAudioSamples may end up null, or still
     * before pts if three reads were not enough. Clearing the clock anchor pauses progress
     * reporting until setPlaying or onlySeekAudio sets a new one.
     */
    private void resetAudioPlayToPTS(long pts) throws InterruptedException {
        mDecoder.seek(pts);
        createAudioTrack();
        mDecoder.startDecode(1);
        for (int seekIndex = 0; seekIndex < 3; seekIndex++) {
            mCurrentAudioSamples = mDecoder.copyNextAudioSamples_timeout((long)(Math.pow(10, 6)));
            if (mDecoder.isAudioEOF()) {
                break;
            }
            // Decoding is restarted if it stopped between reads, so the next read has data to wait
            // for.
            if (!mDecoder.isAudioDecoding()) {
                mDecoder.startDecode(1);
            }
            if (mCurrentAudioSamples == null) {
                continue;
            }

            if (mCurrentAudioSamples.mPTS >= pts) {
                break;
            }
        }
        mStartTimeMillis = -1;
    }
    /**
     * Compares by identity, so adding the same listener instance twice keeps a single entry.
     */
    public void addOnProgressChangedListener(OnProgressChangedListener listener) {
        boolean hasListener = false;
        for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
            OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
            if (l == listener) {
                hasListener = true;
                break;
            }
        }
        if (!hasListener) {
            mOnProgressChangedListenerList.add(listener);
        }
    }
    public void clearOnProgressChangedListener() {
        mOnProgressChangedListenerList.clear();
    }


    public VideoDecoderInterface getDecoder() {
        return mDecoder;
    }

    public long getDurationUs() {
        return mDecoder.getDurationUs();
    }

    public long getEndPTS() {
        return mEndPTS;
    }

    public boolean getPlaying() {
        return mPlaying;
    }

    public long getStartPTS() {
        return mStartPTS;
    }

    /**
     * Registers a format-change callback that pauses, rebuilds the track with the new sample rate
     * and then restores the previous playing state. It then rewinds the decoder to 0 and sets the
     * play range to the whole audio duration.
     */
    public void init(VideoDecoderInterface decoder) {
        mDecoder = decoder;

        mDecoder.setAudioOutputFormatChangedListener(new VideoDecoderInterface.AudioOutputFormatChangedListener() {
            @Override
            public void audioOutputFormatChanged() {
                if (mDecoder.includeAudioTrack()) {
                    boolean playing = mPlaying;
                    setPlaying(false);
                    mSampleRate = mDecoder.getSampleRate();
                    createAudioTrack();
                    setPlaying(playing);
                }
            }
        });

        if (mDecoder.includeAudioTrack()) {
            mSampleRate = mDecoder.getSampleRate();
        }
        mDecoder.seek(0);
        mAudioDurationUs = mDecoder.getAudioDurationUs();

        mStartPTS = 0;
        mEndPTS = mAudioDurationUs;
    }

    /**
     * Repositions the decoder and AudioTrack right away, without touching mCurrentTimeMillis or
     * the playing flag. For example, 1.5 s becomes 1,500,000 µs. Negative times are ignored, and
     * every path returns 0.
     */
    public int onlySeekAudio(double timeInSeconds) {
        int error = 0;

        if (timeInSeconds < 0) {
            error = 0;
        }
        else {
            long destPTS = (long)(timeInSeconds * Math.pow(10, 6));
            mCurrentPTS = destPTS;
            try {
                resetAudioPlayToPTS(destPTS);
                if (mPlaying) {
                    mStartTimeMillis = System.currentTimeMillis() - destPTS / 1000;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                error = 0;
            }
        }

        return error;
    }

    /**
     * Playback is stopped first, so the writer and progress loops see mPlaying false before the
     * decoder is released.
     */
    public void release() {
        setPlaying(false);
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioTrack = null;
        }
        mDecoder.release();
    }

    public void removeOnProgressChangedListener(OnProgressChangedListener listener) {
        mOnProgressChangedListenerList.remove(listener);
    }

    /**
     * Only records the position: 2.5 s gives mCurrentPTS 2,500,000 µs and mCurrentTimeMillis
     * 2,500. The decoder moves there on the next setPlaying(true). Negative times are ignored.
     */
    public int seek(double timeInSeconds) {
        int error = 0;

        if (timeInSeconds < 0) {
            error = 0;
        }
        else {
            long destPTS = (long)(timeInSeconds * Math.pow(10, 6));
            mCurrentPTS = destPTS;
            mCurrentTimeMillis = (long)((double)(mCurrentPTS) / Math.pow(10, 3));
        }

        return error;
    }

    public void setEndPTS(long PTS) {
        mEndPTS = PTS;
    }

    /**
     * Seconds to microseconds, e.g. 4.0 becomes 4,000,000.
     */
    public void setEndTime(double timeInSeconds) {
        setEndPTS((long)(timeInSeconds * Math.pow(10, 6)));
    }

    /**
     * Repeated calls with the same state return at once. Starting resumes at mCurrentPTS when it
     * lies within [mStartPTS, mEndPTS] and otherwise at mStartPTS. If that reset is interrupted,
     * mPlaying stays false. Stopping halts decoding, signals the writer thread and notifies
     * onStop.
     */
    public void setPlaying(boolean playing) {
        if (mPlaying == playing) {
            return;
        }

        VideoDecoderInterface decoder = mDecoder;
        if (playing) {
            if (decoder.includeAudioTrack()) {
                if (mCurrentPTS >= mStartPTS && mCurrentPTS <= mEndPTS) {
                    try {
                        resetAudioPlayToPTS(mCurrentPTS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                else {
                    try {
                        resetAudioPlayToPTS(mStartPTS);
                        mCurrentPTS = mStartPTS;
                        mCurrentTimeMillis = mStartPTS / 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
        else {
            decoder.stopDecode();
        }
        // Set only after the decoder is repositioned, so the threads started below begin with
        // mPlaying true.
        mPlaying = playing;

        if (!mPlaying) {
            if (mAudioPlayThread != null) {
                try {
                    mAudioPlayThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
                OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
                if (l != null) {
                    l.onStop();
                }
            }
        }
        else {
            // Anchors the wall clock so that elapsed time equals position. With mCurrentTimeMillis
            // 2,500 and a clock of 100,000, the anchor is 97,500.
            mStartTimeMillis = System.currentTimeMillis() - mCurrentTimeMillis;
            if (mDecoder.includeAudioTrack()) {
                // Any earlier writer thread is signalled before a new one starts, so two loops
                // don't write to the same track.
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
                        final Thread owner = Thread.currentThread();
                        // The progress thread is never interrupted; it ends when it sees
                        // mPlaying false, a newer writer thread, or its sleep is interrupted.
                        if (mPlaying) {
                            // Reports the wall-clock progress to the listeners roughly every 10 ms
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (mPlaying && mAudioPlayThread == owner) {
                                        for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
                                            OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
                                            if (l == null) {
                                                continue;
                                            }
                                            long startTimeMillis = mStartTimeMillis;
                                            // An anchor of -1 means resetAudioPlayToPTS ran and
                                            // setPlaying has not re-anchored, so this round
                                            // reports nothing.
                                            if (startTimeMillis < 0) {
                                                break;
                                            }
                                            mCurrentTimeMillis = System.currentTimeMillis() - startTimeMillis;
                                            mCurrentPTS = mCurrentTimeMillis * 1000;
                                            l.onCurrentPTSChanged(mCurrentPTS);
                                        }
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                }
                            }).start();
                        }

                        // Each pass writes the current buffer, checks the range end, fetches the
                        // next buffer and sleeps until its time.
                        while (mPlaying && !Thread.interrupted()) {
                            if (mCurrentAudioSamples != null) {
                                try {
                                    mAudioTrack.write(mCurrentAudioSamples.mSamples, 0, mCurrentAudioSamples.mSamples.length);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Log.v("FP", "mCurrentAudioSamples.mPTS = " + mCurrentAudioSamples.mPTS + ", mEndPTS = " + mEndPTS);
                                // A buffer before the start, at or after the end, or decoder EOF
                                // ends the play. The position is reset to 0 and reported, then
                                // setPlaying(false) clears mPlaying so this loop ends at its next
                                // check.
                                if (mCurrentAudioSamples.mPTS < mStartPTS || mCurrentAudioSamples.mPTS >= mEndPTS || mDecoder.isAudioEOF()) {
                                    mCurrentPTS = 0;
                                    mCurrentTimeMillis = 0;
                                    for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
                                        OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
                                        if (l == null) {
                                            continue;
                                        }
                                        l.onCurrentPTSChanged(mCurrentPTS);
                                    }
                                    setPlaying(false);

                                    for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
                                        OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
                                        if (l == null) {
                                            continue;
                                        }
                                        l.onStop();
                                    }
                                    
                                }
                            }

                            try {
                                mCurrentAudioSamples = mDecoder.copyNextAudioSamples_timeout((long)(Math.pow(10, 6)));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                            // A null result after the wait counts as the end only if the decoder
                            // is at EOF or no longer decoding. Otherwise the loop simply tries
                            // again.
                            if (mCurrentAudioSamples == null) {
                                if (mDecoder.isAudioEOF() || !mDecoder.isAudioDecoding()) {
                                    setPlaying(false);
                                    for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
                                        OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
                                        if (l == null) {
                                            continue;
                                        }
                                        l.onStop();
                                    }

                                }
                            }
                            else {
                                for (int listenerIndex = 0; listenerIndex < mOnProgressChangedListenerList.size(); listenerIndex++) {
                                    OnProgressChangedListener l = mOnProgressChangedListenerList.get(listenerIndex);
                                    if (l == null) {
                                        continue;
                                    }
                                    long startTimeMillis = mStartTimeMillis;
                                    // Progress is reported only once the wall clock has a positive
                                    // anchor.
                                    if (startTimeMillis > 0) {
                                        mCurrentTimeMillis = System.currentTimeMillis() - startTimeMillis;
                                        mCurrentPTS = mCurrentTimeMillis * 1000;
                                        l.onCurrentPTSChanged(mCurrentPTS);
                                    }
                                }
                                // The position follows the buffer's PTS: 3,200,000 µs gives 3,200
                                // ms.
                                mCurrentTimeMillis = (long)((double)(mCurrentAudioSamples.mPTS) / Math.pow(10, 3));
                                // Wait until the wall clock reaches the time of the next samples
                                long ct = System.currentTimeMillis();
                                // With anchor 97,500 and PTS 3,200,000 µs, st is 100,700. If the
                                // clock reads 100,650, the thread sleeps 50 ms. A negative dt
                                // means the buffer is late, and it is written at once.
                                long st = mStartTimeMillis + (mCurrentAudioSamples.mPTS / 1000);
                                long dt = st - ct;
                                if (dt > 0) {
                                    try {
                                        Thread.sleep(dt);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                System.gc();
                            }
                        }
                    }
                });
                mAudioPlayThread.start();
            }
        }
    }

    public void setStartPTS(long PTS) {
        mStartPTS = PTS;
    }

    /**
     * Seconds to microseconds, e.g. 0.5 becomes 500,000.
     */
    public void setStartTime(double timeInSeconds) {
        setStartPTS((long)(timeInSeconds * Math.pow(10, 6)));
    }
}
