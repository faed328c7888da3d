/*
 * Declares the contract a media decoder offers: metadata about the opened stream, a start, seek
 * and stop lifecycle, queues from which decoded video frames and audio samples are pulled, batch
 * decoding to a sandbox path or to audio sample data with progress callbacks, and listener hooks
 * for errors and output format changes. The copy methods declare InterruptedException, so callers
 * must handle being interrupted while fetching from them.
 */
package com.torderix.demo.Foundation;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

public interface VideoDecoderInterface {

    /**
     * Values passed as initType to startDecode; the constant names tie them to video only, audio
     * only or both tracks.
     */
    static final public int Init_Type_FOR_Video_Only = 0x00000000;
    static final public int Init_Type_FOR_Audio_Only = 0x00000001;
    static final public int Init_Type_FOR_All        = 0x00000002;

    /**
     * Values passed as decodeModel to decodeToSandbox; they share the numbers 0 and 1 with the
     * Init_Type constants, so the compiler can't tell the two families apart and a mix-up goes
     * unnoticed.
     */
    static final public int DECODE_MODEL_FOR_Video_Only  = 0x00000000;
    static final public int DECODE_MODEL_FOR_Audio_Only  = 0x00000001;

    public boolean isHardDecoder();
    public boolean includeVideoTrack();
    public boolean includeAudioTrack();
    public boolean haveThumbnail();

    public long getDurationUs();
    public int getHeight();
    public int getWidth();
    public int getChannelConfig();
    public int getChannelCount();
    public int getSampleRate();
    public int getAudioFormat();
    public int getFPS();
    public long getAudioDurationUs();
    public int getRotationDegrees();
    /**
     * Counterparts of getWidth and getHeight that ignore rotation; VideoFrame shows the same
     * split, where the rotated pair swaps width and height when the rotation is 90 or 270 degrees.
     */
    public int getUnRotationWidth();
    public int getUnRotationHeight();

    public void stopDecode();
    /**
     * Returns the next audio samples, restarting audio decoding when it has stopped, as after a
     * seek; null at audio EOF or after a decode error.
     */
    public AudioSamples copyNextSeekAudioCoverFrame() throws InterruptedException;
    public void release();

    public void decodeToSandbox(String sandboxPath, int decodeModel, DecodeProgressListener listener);

    public void getAudioFilteredSampleData(GetAudioFilteredSampleDataProgressListener listener);

    /**
     * Reports through an int result with no checked exception declared; getErrorOccurs, getErrMsg
     * and DecodeErrorListener are the other channels for error state.
     */
    public int startDecode(int initType);

    public int seek(long position);

    public boolean isEOF();

    public boolean isAudioEOF();

    public boolean isVideoEOF();

    public boolean isDecoding();

    public boolean isAudioDecoding();

    public boolean isVideoDecoding();

    public void setCropRect(RectF rect);

    public void setDecodeErrorListener(DecodeErrorListener listener);

    public String getErrMsg();

    public boolean getErrorOccurs();

    public long getSeekVideoPTS();

    public long getSeekAudioPTS();

    ///////////////Only for Video Decode////////
    public VideoFrame copyNextFrame_timeout(long timeout) throws InterruptedException;

    public VideoFrame copyNextFrame_timeout(long timeout, long max_cache_pts) throws InterruptedException;

    /**
     * Untimed forms of copyNextFrame_timeout; like them they can be interrupted.
     */
    public VideoFrame copyNextFrame() throws InterruptedException;

    public VideoFrame copyNextFrame(long max_cache_pts) throws InterruptedException;

    public int peekVideoFrameQueueSize();

    public int getVideoFrameQueueLeftSize();

    public long getCurrentAudioPTS();

    public void setVideoOutputFormatChangedListener(VideoOutputFormatChangedListener listener);



    ///////////////Only for Audio Decode////////
    public AudioSamples copyNextAudioSamples_timeout(long timeout) throws InterruptedException;

    public AudioSamples copyNextAudioSamples_timeout(long timeout, long max_cache_pts) throws InterruptedException;

    public AudioSamples copyNextAudioSamples() throws InterruptedException;

    public AudioSamples copyNextAudioSamples(long max_cache_pts) throws InterruptedException;

    public int peekAudioSamplesQueueSize();

    public int getAudioSamplesQueueLeftSize();

    public void setAudioOutputFormatChangedListener(AudioOutputFormatChangedListener listener);

    public AudioOutputFormatChangedListener getAudioOutputFormatChangedListener();

    public int peekSeekCoverFrameQueueSize();

    public int getSeekCoverFrameQueueLeftSize();

    /**
     * Receives exceptions raised during decoding once registered through setDecodeErrorListener.
     */
    public interface DecodeErrorListener {
        public void onExceptionOccurs(Exception e);
    }

    public interface VideoOutputFormatChangedListener{
        public void videoOutputFormatChanged();
    }

    public interface AudioOutputFormatChangedListener {
        public void audioOutputFormatChanged();
    }

    /** One decoded frame after another: its index, the fraction decoded, its size and ARGB pixels; argb is null at the end. */
    public interface DecodeProgressListener_singleFrame {
        public void updateProgress(int frameIndex, float progress, int width, int height, int[] argb);
    }

    /** One decoded frame as a Bitmap with its index and the fraction decoded; the last call has percent 1 and no bitmap. */
    public interface DecodeProgressListener_simple {
        public void updateProgress(Bitmap bitmap, int index, float percent, String msg);
    }

    /**
     * Progress for decodeToSandbox: the bitmaps loaded so far, a progress value and a path string.
     */
    public interface DecodeProgressListener {
        /**
         * @param currentLoadedBitmaps should be copy
         */
        public void updateProgress(ArrayList<Bitmap> currentLoadedBitmaps,float progress,String loadBitmapPath);

    }

    /**
     * Progress for getAudioFilteredSampleData, delivering 16-bit sample data together with a
     * progress value.
     */
    public interface GetAudioFilteredSampleDataProgressListener {
        public void updateProgress(short[] sampleData,float progress);
    }


}
