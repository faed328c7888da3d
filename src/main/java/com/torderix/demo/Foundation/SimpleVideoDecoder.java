/*
 * Plays a media file by reading its first video track and first audio track through two separate
 * extractors and decoding each one on its own thread. Video frames are rendered to a Surface, and
 * PCM audio is written to an AudioTrack that the caller supplies. Call initDecoder before
 * startDecode. startDecode starts the threads, and both pace their output against one shared
 * wall-clock start time. stopDecode clears the run flag and waits for both threads to end. seek
 * stops decoding, moves both extractors and flushes the codecs, and release frees everything.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.torderix.demo.AllSmallTool;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SimpleVideoDecoder {

    /**
     * Set to true only when the video thread has reached end of stream on both its input and its
     * output. An interrupted stop never sets it. startDecode resets it to false.
     */
    private boolean mIsVideoEOF = false;

    private boolean mIsAudioEOF = false;

    /**
     * Video and audio each get their own extractor on the same Uri, so the two threads read and
     * advance independently without sharing one read position.
     */
    private MediaExtractor mVideoMediaExtractor = null;

    private MediaCodec mVideoMediaDecoder = null;

    /**
     * Stays -1 when no track with a video MIME type exists. includeVideoTrack tests for a value of
     * 0 or more.
     */
    private int mVideoTrackIndex = -1;

    private MediaExtractor mAudioMediaExtractor = null;

    private MediaCodec mAudioMediaDecoder = null;

    private int mAudioTrackIndex = -1;

    //输出
    private Surface mSurface;

    /**
     * This is the coded size from the track format. getWidth and getHeight swap the two values
     * when the stream is rotated.
     */
    private int mVideoWidth;

    private int mVideoHeight;

    private int mRotationDegrees;

    private int mFPS;

    private long mDurationUs;

    private int mSampleRate;

    /**
     * Changed only when the channel count is 1 or 2. Any other count leaves the previous value.
     */
    private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;

    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private int mChannelCount;

    private Thread mVideoDecodeThread = null;

    private Thread mAudioDecodeThread = null;

    /**
     * Run flag read by both decode loops. Clearing it makes each loop exit on its next pass.
     */
    private boolean mStartDecode = false;

    private AudioTrack mAudioTrack;

    private boolean mIsVideoDecoding = false;

    private boolean mIsAudioDecoding = false;

    /**
     * Wall-clock millisecond that maps to presentation time zero. Each output buffer is held back
     * until the time elapsed since this value reaches the buffer's timestamp.
     */
    private long mStartTimeMillis = -1;

    /**
     * Last played position in milliseconds. It is taken from audio when an audio track exists and
     * from video otherwise. startDecode subtracts it from the current time so that playback
     * resumes at this position.
     */
    private long mCurrentTimeMillis = 0;

    private VideoDecoderInterface.DecodeErrorListener mDecodeErrorListener;

    private VideoDecoderInterface.AudioOutputFormatChangedListener mAudioOutputFormatChangedListener = null;

    private VideoDecoderInterface.VideoOutputFormatChangedListener mVideoOutputFormatChangedListener = null;

    public SimpleVideoDecoder() {

    }

    public boolean isDecoding() {
        return mIsVideoDecoding || mIsAudioDecoding;
    }

    /**
     * Example: with a rotation of 90 and a coded size of 1920x1080, 90 % 180 is nonzero, so this
     * returns 1080.
     */
    public int getWidth() {
        return mRotationDegrees % 180 == 0 ? mVideoWidth : mVideoHeight;
    }

    public int getHeight() {
        return mRotationDegrees % 180 == 0 ? mVideoHeight : mVideoWidth;
    }

    public int getFPS() {
        return mFPS;
    }

    public long getDurationUs() {
        return mDurationUs;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public boolean includeAudioTrack() {
        return mAudioTrackIndex >= 0;
    }

    public boolean includeVideoTrack() {
        return mVideoTrackIndex >= 0;
    }

    public void setAudioOutputFormatChangedListener(VideoDecoderInterface.AudioOutputFormatChangedListener listener) {
        this.mAudioOutputFormatChangedListener = listener;
    }

    public void setVideoOutputFormatChangedListener(VideoDecoderInterface.VideoOutputFormatChangedListener listener) {
        this.mVideoOutputFormatChangedListener = listener;
    }

    /**
     * Returns -1 if either extractor cannot open the source. Otherwise it returns the result of
     * track setup, which is 0 or -1.
     */
    public int initDecoder(Context context, Uri videoUri, Surface surface) {
        mSurface = surface;
        mVideoMediaExtractor = new MediaExtractor();
        mAudioMediaExtractor = new MediaExtractor();
        try {

            mVideoMediaExtractor.setDataSource(context, videoUri,  null);
            mAudioMediaExtractor.setDataSource(context, videoUri,  null);

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return initDecoderWithMediaExtractor();
    }

    public void setAudioTrack(AudioTrack audioTrack) {
        this.mAudioTrack = audioTrack;
    }

    /**
     * Reads the sample rate and channel count from the format. When a key is missing, it falls
     * back to 44100 Hz and 1 channel.
     */
    private void initAudioParameters(MediaFormat audioTrackFormat) {
        try {
            //初始化采样率
            mSampleRate = audioTrackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }catch (Exception e) {
            e.printStackTrace();
            mSampleRate = 44100;
        }
        //初始化声道数
        try {
            mChannelCount = audioTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } catch (Exception e) {
            e.printStackTrace();
            mChannelCount = 1;
        }

        if(mChannelCount == 1) mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        else if(mChannelCount == 2) mChannelConfig =  AudioFormat.CHANNEL_IN_STEREO;
    }

    /**
     * Reads the video parameters from the format and falls back when a key is missing: 1024 for
     * width and height, 25 fps, and rotation 0. A missing duration leaves mDurationUs unchanged,
     * which is 0 on the first call.
     */
    private void initVideoParameters(MediaFormat videoTrackFormat) {
        try {
            //初始化视频高和宽
            mVideoWidth = videoTrackFormat.getInteger(MediaFormat.KEY_WIDTH);
        } catch (Exception e) {
            e.printStackTrace();
            mVideoWidth = 1024;
        }
        try {
            mVideoHeight = videoTrackFormat.getInteger(MediaFormat.KEY_HEIGHT);
        } catch (Exception e) {
            e.printStackTrace();
            mVideoHeight = 1024;
        }
        //初始化帧率
        try {
            mFPS = videoTrackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception e) {
            e.printStackTrace();
            mFPS = 25;
        }
        // A frame rate that is zero or negative would be meaningless, so it is also replaced by
        // 25.
        if (mFPS <= 0) {
            mFPS = 25;
        }

        //初始化视频时长
        try {
            mDurationUs = videoTrackFormat.getLong(MediaFormat.KEY_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //旋转角度，用于纠正方向
        try {
            mRotationDegrees = videoTrackFormat.getInteger(MediaFormat.KEY_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
            mRotationDegrees = 0;
        }
    }

    /**
     * Picks the first track whose MIME type starts with "video" and the first whose type starts
     * with "audio". The track count comes from the video extractor and is used for both loops,
     * because both extractors read the same source. Returns 0 even if neither kind of track is
     * found.
     */
    private int initDecoderWithMediaExtractor() {
        //创建MediaCodec
        //视频
        int trackCount = mVideoMediaExtractor.getTrackCount();
        mVideoTrackIndex = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mVideoMediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) {   //是否为视频轨道
                initVideoParameters(format);
                mVideoTrackIndex = i;
                mVideoMediaExtractor.selectTrack(mVideoTrackIndex);
                try {
                    mVideoMediaDecoder = MediaCodec.createDecoderByType(mime);
                    // Configuring with the Surface means releaseOutputBuffer(index, true) sends
                    // each decoded frame straight to that Surface.
                    mVideoMediaDecoder.configure(format, mSurface, null, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                break;
            }
        }

        mAudioTrackIndex = -1;
        //音频
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format =  mAudioMediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {   //是否为音频轨道
                initAudioParameters(format);
                mAudioTrackIndex = i;
                mAudioMediaExtractor.selectTrack(mAudioTrackIndex);
                try {
                    mAudioMediaDecoder = MediaCodec.createDecoderByType(mime);
                    // No Surface is given, so decoded audio comes back as PCM in output
                    // ByteBuffers.
                    mAudioMediaDecoder.configure(format,  null, null, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                break;
            }
        }

        return 0;
    }

    public void setDecodeErrorListener(VideoDecoderInterface.DecodeErrorListener listener) {
        this.mDecodeErrorListener = listener;
    }

    /**
     * Does nothing while decoding is already started. Only stopDecode clears mStartDecode, so call
     * it before starting again.
     */
    public int startDecode() {
        if (mStartDecode) {
            return 0;
        }
        mStartDecode = true;
        // Example: resuming at mCurrentTimeMillis 5000 with the clock at T gives a start of
        // T-5000. A buffer with presentation time 5,000,000 us is then due at once.
        mStartTimeMillis = System.currentTimeMillis() - mCurrentTimeMillis;

        mIsVideoDecoding = false;
        if (includeAudioTrack()) {
            mIsAudioDecoding = false;
        }

        mIsVideoEOF = false;
        mIsAudioEOF = false;

        mIsVideoDecoding = true;
        // The video thread is always started. If no video decoder was created, its loop exits at
        // once because mVideoMediaDecoder is null.
        startVideoDecoderThread();

        if (includeAudioTrack()) {
            mIsAudioDecoding = true;
            startAudioDecoderThread();
        }

        return 0;
    }

    private void startVideoDecoderThread() {
        mVideoDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception from the decode loop ends the thread. The decoding flag is cleared
                // first, and then the error is passed to the listener through
                // AllSmallTool.postOnMainThread.
                try {
                    videoDecoderFun();
                } catch (Exception e) {
                    e.printStackTrace();
                    mIsVideoDecoding = false;
                    AllSmallTool.postOnMainThread(new Runnable() {
                        public void run() {
                            if (mDecodeErrorListener != null) {
                                mDecodeErrorListener.onExceptionOccurs(e);
                            }
                        }
                    }, 1);
                }
            }
        });
        mVideoDecodeThread.start();
    }

    private void startAudioDecoderThread() {
        mAudioDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioDecoderFun();
                } catch (Exception e) {
                    e.printStackTrace();
                    mIsAudioDecoding = false;
                    AllSmallTool.postOnMainThread(new Runnable() {
                        public void run() {
                            if (mDecodeErrorListener != null) {
                                mDecodeErrorListener.onExceptionOccurs(e);
                            }
                        }
                    }, 1);
                }
            }
        });
        mAudioDecodeThread.start();
    }

    /**
     * Each loop pass feeds at most one sample, waiting up to 500 us for an input buffer, then
     * polls for one output buffer without waiting.
     */
    private void videoDecoderFun() {
        try {
            //开始
            mVideoMediaDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean endOfInputStream = false;
        boolean endOfOutputStream = false;
        while (mStartDecode && !Thread.interrupted()) {
            if (endOfOutputStream == true || mVideoMediaDecoder == null) break;
            //送入数据
            if (mStartDecode && endOfInputStream == false && mVideoMediaDecoder != null) {
                int index = mVideoMediaDecoder.dequeueInputBuffer(500);
                if (index >= 0) {
                    //送入数据
                    ByteBuffer buffer = mVideoMediaDecoder.getInputBuffer(index);
                    buffer.clear();
                    long sampleTimeUs = 0;
                    int size = mVideoMediaExtractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples. An empty buffer
                    // flagged end of stream is queued so the codec can emit the frames it still
                    // holds.
                    if (size < 0) {
                        size = 0;
                        endOfInputStream = true;
                    } else {
                        sampleTimeUs = mVideoMediaExtractor.getSampleTime();
                    }
                    mVideoMediaDecoder.queueInputBuffer(index, 0, size, sampleTimeUs, endOfInputStream ?
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (!endOfInputStream) {
                        mVideoMediaExtractor.advance();
                    }
                }
            }
            int outIndex = mVideoMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            if (outIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfOutputStream = true;
                }
                //控制帧率
                if (mStartTimeMillis < 0) {
                    mStartTimeMillis = System.currentTimeMillis();
                }
                // Example: a frame at 2,040,000 us with 2000 ms elapsed sleeps 40 ms. A late frame
                // gives a negative wait and is rendered at once, not dropped.
                long millis = bufferInfo.presentationTimeUs / 1000 - (System.currentTimeMillis() - mStartTimeMillis);
                if (millis > 0) {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // When an audio track exists, the audio thread owns the playback position, so
                // video updates it only without audio.
                if (!includeAudioTrack()) {
                    mCurrentTimeMillis = bufferInfo.presentationTimeUs / 1000;
                }
                mVideoMediaDecoder.releaseOutputBuffer(outIndex, true);
            }
            System.gc();
        }
        // EOF is recorded only when both ends of the stream were reached. A stop or interrupt
        // leaves it false.
        if (endOfInputStream && endOfOutputStream) {
            mIsVideoEOF = true;
        }
        mIsVideoDecoding = false;
    }

    /**
     * Same feed-and-drain loop as the video thread. Each output buffer is copied into a new byte
     * array, paced, and then written to the AudioTrack.
     */
    private void audioDecoderFun() {

        try {
            //开始
            mAudioMediaDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        boolean endOfInputStream = false;
        boolean endOfOutputStream = false;

        while (mStartDecode && !Thread.interrupted()) {
            if (endOfOutputStream == true || mAudioMediaDecoder == null) break;

            //送入数据
            if (mStartDecode && endOfInputStream == false && mAudioMediaDecoder != null) {
                int index = mAudioMediaDecoder.dequeueInputBuffer(500);
                if (index >= 0) {
                    //送入数据
                    ByteBuffer buffer = mAudioMediaDecoder.getInputBuffer(index);
                    buffer.clear();
                    long sampleTimeUs = 0;
                    int size = mAudioMediaExtractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        size = 0;
                        endOfInputStream = true;
                    } else {
                        sampleTimeUs = mAudioMediaExtractor.getSampleTime();
                    }
                    mAudioMediaDecoder.queueInputBuffer(index, 0, size, sampleTimeUs, endOfInputStream ?
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (!endOfInputStream) {
                        mAudioMediaExtractor.advance();
                    }
                }
            }
            //接收数据
            int outIndex = mAudioMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            if (outIndex >= 0) {
                //送到AudioTrack播放
                ByteBuffer buffer = mAudioMediaDecoder.getOutputBuffer(outIndex);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfOutputStream = true;
                }
                if (bufferInfo.size > 0) {
                    int datalen = bufferInfo.size;
                    byte[] data = new byte[datalen];
                    buffer.get(data);
                    buffer.clear();
                    //控制帧率
                    long millis = bufferInfo.presentationTimeUs/1000 - (System.currentTimeMillis() - mStartTimeMillis);
                    if (millis > 0) {
                        try {
                            Thread.sleep(millis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Without an AudioTrack, the samples are still decoded and paced, but they are
                    // discarded.
                    if (mAudioTrack != null) {
                        mAudioTrack.write(data, 0, datalen);
                    }

                    mCurrentTimeMillis = bufferInfo.presentationTimeUs/1000;
                }
                mAudioMediaDecoder.releaseOutputBuffer(outIndex, false);
            }
            System.gc();
        }
        // Reaching the end resets the position to 0, so a later startDecode begins its clock from
        // the start.
        if (endOfInputStream && endOfOutputStream) {
            mIsAudioEOF = true;
            mCurrentTimeMillis = 0;
        }
        mIsAudioDecoding = false;
    }

    /**
     * Converts seconds to microseconds, for example 1.5 to 1,500,000 us. It seeks to the sync
     * sample at or before that time so decoding begins on a keyframe. Frames before the target
     * have timestamps below the resumed clock and are output without delay. Decoding is not
     * restarted; call startDecode afterwards.
     */
    public void seek(double timeSeconds) {
        // Both threads must have ended before the extractors move and the codecs are flushed, so
        // no thread is using them during the change.
        stopDecode();
        mCurrentTimeMillis = (long)(timeSeconds * 1000);
        if (includeVideoTrack()) {
            try {
                mVideoMediaExtractor.seekTo((long)(timeSeconds * Math.pow(10, 6)), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Flush discards input and output buffers still queued from the old position.
                mVideoMediaDecoder.flush();
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }

        if (includeAudioTrack()) {
            try {
                mAudioMediaExtractor.seekTo((long)(timeSeconds * Math.pow(10, 6)), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                mAudioMediaDecoder.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 所有使用后必须调用，避免异常
     * */
    public void stopDecode() {

        mStartDecode = false;
        if (mAudioDecodeThread != null) {
            try {
                mAudioDecodeThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mVideoDecodeThread != null) {
            try {
                mVideoDecodeThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        while ((mAudioDecodeThread != null && mAudioDecodeThread.isAlive())
                || (mVideoDecodeThread != null && mVideoDecodeThread.isAlive())) {
            mStartDecode = false;
            if (mAudioDecodeThread != null) {
                try {
                    mAudioDecodeThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mVideoDecodeThread != null) {
                try {
                    mVideoDecodeThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.v("FP", "stopDecode while 22");
    }

    /**
     * Stops the threads first so that no decode loop touches a codec while it is being stopped.
     * Afterwards all codec and extractor fields are null, and initDecoder is needed before
     * decoding again.
     */
    public void release() {

        stopDecode();

        if (mVideoMediaDecoder != null) {
            mVideoMediaDecoder.stop();
            mVideoMediaDecoder.release();
            mVideoMediaDecoder = null;
        }
        if (mVideoMediaExtractor != null) {
            mVideoMediaExtractor.release();
            mVideoMediaExtractor = null;
        }

        if (mAudioMediaDecoder != null) {
            mAudioMediaDecoder.stop();
            mAudioMediaDecoder.release();
            mAudioMediaDecoder = null;
        }
        if (mAudioMediaExtractor != null) {
            mAudioMediaExtractor.release();
            mAudioMediaExtractor = null;
        }
    }

    /**
     * True when video has finished and audio has either finished or does not exist.
     */
    public boolean isEOF() {
        return isVideoEOF() && (isAudioEOF() || !includeAudioTrack());
    }

    public boolean isVideoEOF() {
        return mIsVideoEOF;
    }

    public boolean isAudioEOF() {
        return mIsAudioEOF;
    }

    public int getChannelConfig() {
        return mChannelConfig;
    }

    public int getAudioFormat() {
        return mAudioFormat;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    /**
     * Nested callback types. The setters above take the same-named types from
     * VideoDecoderInterface instead.
     */
    public interface AudioOutputFormatChangedListener {
        void audioOutputFormatChanged();
    }

    public interface VideoOutputFormatChangedListener {
        void videoOutputFormatChanged();
    }
}
