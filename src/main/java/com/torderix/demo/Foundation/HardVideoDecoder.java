package com.torderix.demo.Foundation;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import com.torderix.demo.AllSmallTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * State is shared between the caller and up to four decode threads plus one job thread through
 * plain fields; mStartDecode is the common run flag read by every loop.
 */
public class HardVideoDecoder implements VideoDecoderInterface
{
    /**
     * Coded width and height from the track format, before rotation; getWidth and getHeight swap
     * them when the rotation is a multiple of 90 but not of 180.
     */
    private int mVideoWidth;
    private int       mVideoHeight;
    /**
     * Frames per second from KEY_FRAME_RATE, or 25 when the key is missing and no earlier positive
     * value exists; used to estimate total frame counts.
     */
    private int       mFPS;
    /**
     * Video track duration in microseconds; it is the clamp for seek and the base for frame-count
     * estimates when a video track exists.
     */
    private long      mDurationUs;
    /**
     * Audio track duration in microseconds, used for seek clamping when there is no video track
     * and for waveform and progress math.
     */
    private long      mAudioDurationUs;
    private int       mSampleRate;
    private int       mChannelCount;

    /**
     * Rotation from KEY_ROTATION; when the key is absent the previous value is kept, which is 0 on
     * a fresh object.
     */
    private int mRotationDegrees;


    /**
     * Decoded frames waiting for a consumer, filled by videoDequeueOutputFun; capacity is 30, set
     * in the constructor, so the output thread blocks in short retries once it is full.
     */
    private PeekQueue<VideoFrame> mVideoFrameQueue = null;
    /**
     * Decoded PCM chunks, filled by audioDequeueOutputFun, with room for 3000 entries.
     */
    private PeekQueue<AudioSamples> mAudioSamplesQueue = null;
    /**
     * Both seek cover queues are cleared on each seek together with the main queues.
     */
    private PeekQueue<VideoFrame> mSeekCoverFrameQueue = null;
    private PeekQueue<AudioSamples> mAudioSeekCoverFrameQueue = null;
    /**
     * Frame most recently built by the video output thread; initDecoderWithMediaExtractor resets
     * it to null.
     */
    private VideoFrame mCurrentVideoFrame = null;

    /**
     * Set by an output thread when the codec hands back a buffer flagged end of stream; isVideoEOF
     * and isAudioEOF also require the matching queue to be empty.
     */
    private boolean   mIsVideoEOF = false;
    private boolean   mIsAudioEOF = false;



    /**
     * Normalised crop rectangle, full frame by default, attached by reference to each frame
     * decoded after it is set.
     */
    private RectF mVideoCropRect = new RectF(0, 0, 1, 1);



    /**
     * Error text; worker threads append exception strings when it already holds text instead of
     * replacing it.
     */
    private String mErrMsg = null;
    /**
     * Non-null once hardware video decoding has been replaced; isHardDecoder, getRotationDegrees,
     * haveThumbnail, decodeToSandbox and decode_simple branch on it.
     */
    SoftVideoDecoder mSoftVideoDecoder = null;


    private MediaExtractor mVideoMediaExtractor = null;
    private MediaCodec mVideoMediaDecoder = null;
    /**
     * Index of the chosen video track, or -1 when none was found; includeVideoTrack tests it for
     * >= 0.
     */
    private int mVideoTrackIndex = -1;
    /**
     * Written by decodeToSandbox: true when the last saved frame was larger than 720 on a side and
     * a scaled copy was written.
     */
    private boolean mHaveThumbnail = false;
    private MediaExtractor mAudioMediaExtractor = null;
    private MediaCodec mAudioMediaDecoder = null;
    private int mAudioTrackIndex = -1;

    /**
     * Derived from mChannelCount in initAudioParameters; channel counts other than 1 or 2 leave
     * the previous value.
     */
    private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;


    /**
     * Per track, the input thread moves samples from extractor to codec and the output thread
     * moves decoded data from codec to queue; isAudioDecoding and isVideoDecoding test whether
     * they are alive.
     */
    private Thread mVideoQueueInputThread = null;
    private Thread mVideoDequeueOutputThread = null;
    private Thread mAudioQueueInputThread = null;
    private Thread mAudioDequeueOutputThread = null;

    private Thread mGetThumbnailThread = null;
    private Thread mGetAudioFilteredSampleDataThread = null;
    private Thread mDecodeToSandboxThread = null;


    /**
     * Set by release; the loops in the job threads check it to end early.
     */
    private boolean mIsRelease = false;
    /**
     * Run flag for all worker threads and guard in startDecode against a second start; cleared by
     * stopDecode, seek and the output threads when they finish.
     */
    private boolean mStartDecode = false;

    /**
     * 0 starts the video threads and 1 starts the audio threads in startDecode.
     */
    private int mDecodeModel;

    /**
     * mSeekPTS keeps the raw requested time, while mSeekTime holds it clamped to 0 through the
     * duration.
     */
    private long mSeekPTS;
    private long mSeekTime;

    private long mVideoCurrentPTS = 0;
    private long mAudioCurrentPTS = 0;


    /**
     * Set true by seek and cleared by the audio output thread when the first non-empty chunk
     * arrives.
     */
    private boolean mAudioSeeking;


    private DecodeErrorListener mDecodeErrorListener;

    /**
     * Called from the audio output thread, not the caller's thread, whenever the codec reports a
     * new output format.
     */
    private AudioOutputFormatChangedListener mAudioOutputFormatChangedListener  = null;
    public AudioOutputFormatChangedListener getAudioOutputFormatChangedListener() {
        return mAudioOutputFormatChangedListener;
    }

    public void setAudioOutputFormatChangedListener(
            AudioOutputFormatChangedListener mAudioOutputFormatChangedListener) {
        this.mAudioOutputFormatChangedListener = mAudioOutputFormatChangedListener;
    }

    private VideoOutputFormatChangedListener mVideoOutputFormatChangedListener = null;
    public void setVideoOutputFormatChangedListener(VideoOutputFormatChangedListener mVideoOutputFormatChangedListener) {
        this.mVideoOutputFormatChangedListener = mVideoOutputFormatChangedListener;
    }

    /**
     * Chooses the tracks to open: 0 video only, 1 audio only, 2 both, as tested by each
     * initDecoder overload.
     */
    int mInitType;

    private Context mContext = null;
    private Uri mVideoUri = null;

    /**
     * Set when the audio output thread fails; each initDecoder call resets it, and
     * copyNextSeekAudioCoverFrame stops waiting when it is set.
     */
    private boolean mErrorOccurs = false;

    public boolean getErrorOccurs(){
        return mErrorOccurs;
    }

    public void setDecodeErrorListener(DecodeErrorListener decodeErrorListener){
        mDecodeErrorListener = decodeErrorListener;
    }




    /**
     * Queue capacities are fixed here: 30 video frames and 3000 audio chunks, with matching sizes
     * for the seek cover queues.
     */
    public HardVideoDecoder(){
        mVideoFrameQueue =  new PeekQueue<>(30);
        mAudioSamplesQueue =  new PeekQueue<>(3000);
        mSeekCoverFrameQueue =  new PeekQueue<>(30);
        mAudioSeekCoverFrameQueue =  new PeekQueue<>(3000);
    }

    @Override
    public boolean isHardDecoder() {
        if(mSoftVideoDecoder==null){
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void setCropRect(RectF rect)
    {
        // The stored rectangle is the caller's object itself, so frames decoded afterwards share
        // it with the caller.
        if (rect.left != mVideoCropRect.left || rect.right != mVideoCropRect.right || rect.top != mVideoCropRect.top || rect.bottom != mVideoCropRect.bottom)
        {
            mVideoCropRect = rect;
        }
    }

    @Override
    public int getVideoFrameQueueLeftSize(){
        return mVideoFrameQueue.remainingCapacity();
    }



    @Override
    public int peekVideoFrameQueueSize(){
        return mVideoFrameQueue.size();
    }


    @Override
    public boolean isDecoding(){
        // True while any of the four audio or video worker threads is still alive.
        return isAudioDecoding()||isVideoDecoding();
    }

    @Override
    public boolean isAudioDecoding(){
        if(mAudioDequeueOutputThread!=null&&mAudioDequeueOutputThread.isAlive()) {
            return true;
        }
        if(mAudioQueueInputThread!=null&&mAudioQueueInputThread.isAlive()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isVideoDecoding(){
        if(mVideoDequeueOutputThread!=null){
            android.util.Log.v("FP", "mVideoDequeueOutputThread.isAlive() = " + mVideoDequeueOutputThread.isAlive());
        }
        if(mVideoQueueInputThread!=null){
            android.util.Log.v("FP", "mVideoQueueInputThread.isAlive() = " + mVideoQueueInputThread.isAlive());
        }
        // The input thread can stay alive briefly after the output thread ends, until the
        // interrupt sent at the end of videoDequeueOutputFun reaches it.
        if(mVideoDequeueOutputThread!=null&&mVideoDequeueOutputThread.isAlive()) {
            return true;
        }
        if(mVideoQueueInputThread!=null&&mVideoQueueInputThread.isAlive()) {
            return true;
        }
        return false;
    }

    @Override
    public int getAudioSamplesQueueLeftSize() {
        return mAudioSamplesQueue.remainingCapacity();
    }

    @Override
    public int peekAudioSamplesQueueSize() {
        return mAudioSamplesQueue.size();
    }

    @Override
    public int getSeekCoverFrameQueueLeftSize(){
        return mSeekCoverFrameQueue.remainingCapacity();
    }


    @Override
    public int peekSeekCoverFrameQueueSize(){
        return mSeekCoverFrameQueue.size();
    }


    @Override
    public int getRotationDegrees(){
        // With the software fallback the rotation is reported as 0, while getWidth and getHeight
        // still read mRotationDegrees.
        if(mSoftVideoDecoder==null) {
            return mRotationDegrees;
        }else{
            return 0;
        }
    }

    @Override
    public int getWidth(){
        // Example: a 1920x1080 track with rotation 90 gives 90 % 180 = 90, so getWidth returns
        // 1080 and getHeight 1920.
        if(mRotationDegrees%180==0) {
            return mVideoWidth;
        }else{
            return mVideoHeight;
        }
    }
    @Override
    public int getHeight(){
        if(mRotationDegrees%180==0) {
            return mVideoHeight;
        }else{
            return mVideoWidth;
        }
    }

    @Override
    public boolean haveThumbnail(){
        if(mSoftVideoDecoder==null){
            return mHaveThumbnail;
        }else{
            return mSoftVideoDecoder.haveThumbnail();
        }
    }
    @Override
    public int getUnRotationWidth(){
        return mVideoWidth;
    }

    @Override
    public int getUnRotationHeight(){
        return mVideoHeight;
    }


    @Override
    public int getFPS(){
        return mFPS;
    }
    private long getCurrentVideoPTS() {return mVideoCurrentPTS;}

    @Override
    public long getCurrentAudioPTS() {return mAudioCurrentPTS;}

    /**
     * Both seek getters return the same clamped mSeekTime set by seek.
     */
    @Override
    public long getSeekVideoPTS() {return mSeekTime;}

    @Override
    public long getSeekAudioPTS() {return mSeekTime;}


    @Override
    public long getDurationUs() {
        return mDurationUs;
    }
    @Override
    public long getAudioDurationUs() {
        return mAudioDurationUs;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }



    @Override
    public boolean includeAudioTrack()
    {
        return (mAudioTrackIndex >= 0);
    }

    @Override
    public boolean includeVideoTrack()
    {
        return (mVideoTrackIndex >= 0);
    }


    public int initDecoder(Context context, Uri videoUri) {
        // Defaults to type 2, opening both the video and the audio track.
        return initDecoder(context,videoUri,2);
    }

    public int initDecoder(Context context, Uri videoUri, int initType) {
        // Context and Uri are kept so SoftVideoDecoder can be created later, here on failure or in
        // decodeToSandbox and decode_simple.
        mContext = context;mVideoUri = videoUri;
        mInitType = initType;
        mErrorOccurs = false;
        if(mInitType==0||mInitType==2) {
            mVideoMediaExtractor = new MediaExtractor();
        }
        if(mInitType==1||mInitType==2) {
            mAudioMediaExtractor = new MediaExtractor();
        }

        // An audio data source failure is only logged and initialisation goes on.
        try {
            if(mInitType==1||mInitType==2) {
                mAudioMediaExtractor.setDataSource(context, videoUri, null);
            }
        } catch (IOException e) { e.printStackTrace(); }

        try {
            if(mInitType==0||mInitType==2) {
                mVideoMediaExtractor.setDataSource(context, videoUri, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mSoftVideoDecoder = new SoftVideoDecoder(mContext,mVideoUri);
        }

        return initDecoderWithMediaExtractor();
    }

    public int initDecoder(String path){
        return initDecoder(path,2);
    }

    /**
     * With a file path any IOException returns -1; no context is stored here, so a later codec
     * failure cannot fall back to software.
     */
    public int initDecoder(String path, int initType){
        mInitType = initType;
        mErrorOccurs = false;
        if(mInitType==0||mInitType==2) {
            mVideoMediaExtractor = new MediaExtractor();
        }

        if(mInitType==1||mInitType==2) {
            mAudioMediaExtractor = new MediaExtractor();
        }




        try {
            if(mInitType==0||mInitType==2) {
                mVideoMediaExtractor.setDataSource(path, null);
            }
            if(mInitType==1||mInitType==2) {
                mAudioMediaExtractor.setDataSource(path, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return initDecoderWithMediaExtractor();
    }

    public int initDecoder(Context context, String assetsFilePath) {
        return initDecoder(context,assetsFilePath,2);
    }
    /**
     * Each extractor gets its own descriptor from openFd, and try-with-resources closes it once
     * setDataSource has returned.
     */
    public int initDecoder(Context context, String assetsFilePath, int initType) {
        mInitType = initType;
        mErrorOccurs = false;
        if(mInitType==0||mInitType==2) {
            mVideoMediaExtractor = new MediaExtractor();
        }

        if(mInitType==1||mInitType==2) {
            mAudioMediaExtractor = new MediaExtractor();
        }


        try {
            AssetManager am = context.getResources().getAssets();
            if(mInitType==0||mInitType==2) {
                try (AssetFileDescriptor afd = am.openFd(assetsFilePath)) {
                    mVideoMediaExtractor.setDataSource(afd);
                }
            }

            if(mInitType==1||mInitType==2) {
                try (AssetFileDescriptor afd = am.openFd(assetsFilePath)) {
                    mAudioMediaExtractor.setDataSource(afd);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return initDecoderWithMediaExtractor();
    }


    /**
     * Each key is read in its own try, so a missing key affects only that field; a default is used
     * only when the current value is not positive, so an earlier value survives a re-read.
     */
    private void initAudioParameters(MediaFormat mf){
        {
            try {
                mSampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } catch (Exception e) {
                e.printStackTrace();
                if (mSampleRate <= 0) {
                    mSampleRate = 44100;
                }
            }

            try {
                mChannelCount = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } catch (Exception e) {
                e.printStackTrace();
                if (mChannelCount <= 0) {
                    mChannelCount = 1;
                }
            }

            // On a missing duration the previous value is kept, 0 on a fresh object.
            try {
                mAudioDurationUs = mf.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }



            if (mChannelCount == 1) {
                mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else if (mChannelCount == 2) {
                mChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }
        }
    }

    /**
     * Called before the codec is configured with the same format object, so changes made to it
     * here reach configure.
     */
    private void initVideoParameters(MediaFormat mf){
        {
            try {
                mVideoWidth = mf.getInteger(MediaFormat.KEY_WIDTH);
            } catch (Exception e) {
                e.printStackTrace();
                if (mVideoWidth <= 0) {
                    mVideoWidth = 1024;
                }
            }

            try {
                mVideoHeight = mf.getInteger(MediaFormat.KEY_HEIGHT);
            } catch (Exception e) {
                e.printStackTrace();
                if (mVideoHeight <= 0) {
                    mVideoHeight = 1024;
                }
            }

            // Requests flexible YUV 4:2:0 output, the layout the output thread reads with
            // getOutputImage.
            mf.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);


            try {
                mFPS = mf.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                e.printStackTrace();
                if (mFPS <= 0) {
                    mFPS = 25;
                }
            }

            try {
                mDurationUs = mf.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A format without rotation leaves mRotationDegrees as it was.
                mRotationDegrees = mf.getInteger(MediaFormat.KEY_ROTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Only the first video track and the first audio track are used. Video codec creation falls
     * back to SoftVideoDecoder when initialised from a Uri, and otherwise returns -1 with mErrMsg
     * set. Audio codec creation failure returns -1 with mErrMsg set.
     */
    private int initDecoderWithMediaExtractor(){
        // Any frame from a previous source is dropped before the tracks are scanned again.
        mCurrentVideoFrame = null;


        if(mInitType==0||mInitType==2) {
            if(mSoftVideoDecoder==null){
                int trackCount = mVideoMediaExtractor.getTrackCount();
                for (int i=0; i<trackCount; i++)
                {
                    MediaFormat videoFormat = mVideoMediaExtractor.getTrackFormat(i);

                    String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                    // The MIME prefix selects the track type; tracks of the other type are
                    // skipped.
                    if (!mime.startsWith("video")) {

                        continue;
                    }
                    // Parameters are read before the codec is created, so size, frame rate and
                    // duration are known even when the software fallback is taken.
                    initVideoParameters(videoFormat);

                    mVideoTrackIndex = i;
                    // Selecting the track makes readSampleData and advance work on this track
                    // alone.
                    mVideoMediaExtractor.selectTrack(mVideoTrackIndex);
                    try {
                        mVideoMediaDecoder = MediaCodec.createDecoderByType(mime);
                        // No surface is passed, so decoded frames stay in codec buffers and are
                        // read with getOutputImage.
                        mVideoMediaDecoder.configure(videoFormat, null, null, 0);
                        mVideoMediaDecoder.start();
                    }catch(Exception e){
                        e.printStackTrace();
                        // no usable hardware codec, fall back to software decoding
                        if(mContext==null||mVideoUri==null){
                            mErrMsg = e.toString();
                            return -1;
                        }
                        mSoftVideoDecoder = new SoftVideoDecoder(mContext,mVideoUri);
                    }
                    // The scan stops at the first video track, whether or not its codec started.
                    break;
                }
            }
        }

        if(mInitType==1||mInitType==2) {
            int trackCount = mAudioMediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat audioFormat = mAudioMediaExtractor.getTrackFormat(i);
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                if (!mime.startsWith("audio")) {
                    continue;
                }
                initAudioParameters(audioFormat);
                mAudioTrackIndex = i;
                mAudioMediaExtractor.selectTrack(mAudioTrackIndex);
                try {
                    mAudioMediaDecoder = MediaCodec.createDecoderByType(mime);
                    mAudioMediaDecoder.configure(audioFormat, null, null, 0);
                    mAudioMediaDecoder.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    mErrMsg = e.toString();
                    return -1;
                }

                // As with video, the first audio track ends the scan.
                break;
            }
        }
        // Returns 0 also when no track was found; includeVideoTrack and includeAudioTrack then
        // report false.
        return 0;
    }







    @Override
    public int startDecode(int decodeModel) {
        if(mStartDecode){
            return 0;
        }
        mStartDecode = true;
        mDecodeModel = decodeModel;


        // EOF flags are reset so that isEOF reflects only this run.
        mIsVideoEOF = false;
        mIsAudioEOF = false;


        // In mode 0 with the software fallback no thread is started, yet mStartDecode stays true
        // until stopDecode.
        if(mDecodeModel==0&&includeVideoTrack()){
            if(mSoftVideoDecoder==null) {
                if(startVideoDecoderThread()<0){
                    return -1;
                }
            }
        }
        if(mDecodeModel==1&&includeAudioTrack()){
            if(startAudioDecoderThread()<0) {
                return -2;
            }
        }
        return 0;
    }
    /**
     * Input and output threads run side by side on the codec; an exception in either is appended
     * to mErrMsg and ends that thread.
     */
    private int startVideoDecoderThread()
    {

        mVideoQueueInputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoQueueInputFun();
                } catch (Exception e) {
                    if(mErrMsg!=null) {
                        mErrMsg += e.toString();
                    }else{
                        mErrMsg = e.toString();
                    }
                }
            }
        });
        mVideoQueueInputThread.start();

        mVideoDequeueOutputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoDequeueOutputFun();
                } catch (Exception e) {
                    if(mErrMsg!=null) {
                        mErrMsg += e.toString();
                    }else{
                        mErrMsg = e.toString();
                    }
                }
            }
        });
        mVideoDequeueOutputThread.start();

        return 0;
    }
    /**
     * Loops until stopped, interrupted or end of input, moving one extractor sample into one codec
     * input buffer per pass.
     */
    private void videoQueueInputFun(){
        int inputIndex;
        ByteBuffer inputBuffer;
        int ret = 0;
        boolean sawInputEOS = false;

        while (mStartDecode&& !Thread.interrupted()&&!sawInputEOS){

            if(mVideoMediaDecoder==null){
                break;
            }

            {
                // Waits 50 microseconds for a free input buffer; a negative index means none is
                // free yet, so the loop re-checks its stop conditions and tries again.
                inputIndex = mVideoMediaDecoder.dequeueInputBuffer(50 * 1);

                if (inputIndex < 0) {
                    continue;
                }else {
                    inputBuffer = mVideoMediaDecoder.getInputBuffer(inputIndex);
                    ((Buffer) inputBuffer).clear();

                    ret = mVideoMediaExtractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = 0;
                    // A negative size means the track has no more samples; an empty buffer flagged
                    // end of stream is queued so the codec can flush its last frames.
                    if (ret < 0) {
                        sawInputEOS = true;
                        ret = 0;
                    } else {
                        presentationTimeUs = mVideoMediaExtractor.getSampleTime();
                    }
                    android.util.Log.v("FP", "videoQueueInputFun 11");
                    mVideoMediaDecoder.queueInputBuffer(inputIndex, 0, ret, presentationTimeUs,sawInputEOS?MediaCodec.BUFFER_FLAG_END_OF_STREAM:0);

                    // The extractor moves on only after a real sample was queued.
                    if (!sawInputEOS) {
                        mVideoMediaExtractor.advance();
                    }
                    android.util.Log.v("FP", "videoQueueInputFun 22");
                }


            }
        }

    }

    /**
     * Turns each decoded output buffer into a VideoFrame and queues it, until end of stream, stop
     * or interrupt.
     */
    private void videoDequeueOutputFun(){
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIndex;
        boolean sawOutputEOS = false;

        outputLoop:
        while (mStartDecode&& !Thread.interrupted()&&!sawOutputEOS){
            if(mVideoMediaDecoder==null){
                break;
            }
            outputIndex = mVideoMediaDecoder.dequeueOutputBuffer(info, 50 * 1);
            switch (outputIndex) {
                // Format and buffer-change notices carry no frame; frames are sized from
                // mVideoWidth and mVideoHeight, not from the output format.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    continue;
                default:

                    if (outputIndex >= 0) {
                        // The buffer carrying the end-of-stream flag is still converted and queued
                        // before the loop ends.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            sawOutputEOS = true;
                        }
                        Image img = mVideoMediaDecoder.getOutputImage(outputIndex);
                        mCurrentVideoFrame = new VideoFrame();
                        // The image is copied into a NativeYUVImage using the track size, then
                        // tagged with the current crop, rotation and presentation time.
                        NativeYUVImage nativeYUVImage = YUVTool.getNativeYUVImageFromImage(img,mVideoWidth,mVideoHeight);
                        mCurrentVideoFrame.setNativeYUVImage(nativeYUVImage);
                        mCurrentVideoFrame.mCropRect = mVideoCropRect;
                        mCurrentVideoFrame.mRotationDegrees = mRotationDegrees;

                        mCurrentVideoFrame.mPTS = info.presentationTimeUs;
                        try{
                            // The put is retried in short slices while decoding is requested and
                            // the thread is not interrupted; if decoding stops first, the frame is
                            // left out of the queue.
                            while (!HardVideoDecoder.this.mVideoFrameQueue.put(HardVideoDecoder.this.mCurrentVideoFrame,50, TimeUnit.MICROSECONDS)&&HardVideoDecoder.this.mStartDecode&&!Thread.interrupted()) {
                            }
                        }catch(InterruptedException e){
                            e.printStackTrace();
                            // The codec buffer is given back before the loop is left, so the codec
                            // does not keep it.
                            mVideoMediaDecoder.releaseOutputBuffer(outputIndex, false);
                            break outputLoop;
                        }

                        android.util.Log.v("FP", "mVideoFrameQueue.size() = " + mVideoFrameQueue.size());
                        // Released after the copy; render is false because no surface was
                        // configured.
                        mVideoMediaDecoder.releaseOutputBuffer(outputIndex, false);

                    }
                    break;

            }
            System.gc();

        }


        // Once output has finished, the input thread is interrupted, since it may still be waiting
        // for free input buffers.
        if(mVideoQueueInputThread!=null&&mVideoQueueInputThread.isAlive()) {
            try {
                mVideoQueueInputThread.interrupt();
            }catch(Exception e){
                e.printStackTrace();
            }
        }


        if(sawOutputEOS){
            mIsVideoEOF = true;
        }


        // Clearing the shared flag ends this run and lets the next startDecode call go through.
        mStartDecode = false;

    }


    /**
     * Exceptions in the audio input thread are dropped; a failure in the output thread sets the
     * error and audio EOF flags and stops decoding, so waiting readers can finish.
     */
    private int startAudioDecoderThread()
    {

        mAudioQueueInputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioQueueInputFun();
                } catch(Exception e){

                }
            }
        });
        mAudioQueueInputThread.start();

        mAudioDequeueOutputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioDequeueOutputFun();
                } catch(Exception e) {
                    if(mErrMsg!=null) {
                        mErrMsg += e.toString();
                    }else{
                        mErrMsg = e.toString();
                    }
                    mErrorOccurs = true;
                    mIsAudioEOF = true;
                    mStartDecode = false;
                }
            }
        });
        mAudioDequeueOutputThread.start();


        return 0;
    }
    /**
     * Same feeding loop as videoQueueInputFun, applied to the audio extractor and codec.
     */
    private void audioQueueInputFun(){
        int inputIndex;
        ByteBuffer inputBuffer;
        int ret = 0;
        boolean sawInputEOS = false;

        while (mStartDecode&& !Thread.interrupted()&&!sawInputEOS){

            if(mAudioMediaDecoder==null){
                break;
            }

            {
                inputIndex = mAudioMediaDecoder.dequeueInputBuffer(50 * 1);

                if (inputIndex < 0) {
                    continue;
                }else {
                    inputBuffer = mAudioMediaDecoder.getInputBuffer(inputIndex);
                    ((Buffer) inputBuffer).clear();

                    ret = mAudioMediaExtractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = 0;
                    if (ret < 0) {
                        sawInputEOS = true;
                        ret = 0;
                    } else {
                        presentationTimeUs = mAudioMediaExtractor.getSampleTime();
                    }
                    mAudioMediaDecoder.queueInputBuffer(inputIndex, 0, ret, presentationTimeUs,sawInputEOS?MediaCodec.BUFFER_FLAG_END_OF_STREAM:0);

                    if (!sawInputEOS) {
                        mAudioMediaExtractor.advance();
                    }

                }
            }
        }

    }

    /**
     * Copies each decoded PCM buffer into an AudioSamples chunk and queues it, until end of
     * stream, stop or interrupt.
     */
    private void audioDequeueOutputFun(){
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIndex;
        boolean sawOutputEOS = false;
        while (mStartDecode&& !Thread.interrupted()&&!sawOutputEOS){

            if(mAudioMediaDecoder==null){
                break;
            }
            outputIndex = mAudioMediaDecoder.dequeueOutputBuffer(info, 50 * 1);

            // On a format change the rate and channel count are read again from the decoder's
            // output format, which can differ from the container, and the listener is told.
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) continue;
            else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                MediaFormat mf = mAudioMediaDecoder.getOutputFormat();
                initAudioParameters(mf);

                if(mAudioOutputFormatChangedListener!=null){
                    mAudioOutputFormatChangedListener.audioOutputFormatChanged();
                }

                android.util.Log.d("FP", "output format has changed to " + mf);
                continue;
            }
            else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                continue;
            }
            else if (outputIndex >= 0) {
                ByteBuffer outputBuffer = mAudioMediaDecoder.getOutputBuffer(outputIndex);

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                }

                // Empty buffers, such as an end-of-stream buffer with no data, are released
                // without queueing anything.
                if(info.size>0){
                        mAudioSeeking = false;

                        // Data is copied into an array of its own, so the codec buffer can be
                        // released right after.
                        final byte[] chunk = new byte[info.size];
                        outputBuffer.get(chunk);
                        ((Buffer) outputBuffer).clear();

                        AudioSamples audioSamples = new AudioSamples();
                        audioSamples.mSamples = chunk;
                        audioSamples.mPTS = info.presentationTimeUs;

                        try{
                            // Same bounded retry as the video put, so stop or interrupt can
                            // unblock a full queue.
                            while(!mAudioSamplesQueue.put(audioSamples,50, TimeUnit.MICROSECONDS)&&HardVideoDecoder.this.mStartDecode&&!Thread.interrupted()){
                            }
                        }catch(InterruptedException e){
                            e.printStackTrace();
                            mAudioMediaDecoder.releaseOutputBuffer(outputIndex, false);
                            break;
                        }
                }

                // Released after the copy, or right away for an empty buffer.
                mAudioMediaDecoder.releaseOutputBuffer(outputIndex, false);
            }
            System.gc();

        }


        if(sawOutputEOS){
            mIsAudioEOF = true;
        }

        // Decoding is marked finished here when there is no video track or the run is in audio
        // mode, which is the case for every run started by startDecode(1).
        if(!includeVideoTrack()||mDecodeModel==1) {
            mStartDecode = false;
        }



    }
    /**
     * Clears the run flag without interrupting; stopDecode repeats it while waiting for the
     * threads to exit.
     */
    private void forceStopDecodeThread(){
        mStartDecode = false;
    }
    
    /**
     * Clearing the flag ends each loop at its next check, and the interrupts wake waits and make
     * Thread.interrupted() true in the loop conditions.
     */
    private void stopDecodeThread(){
        mStartDecode = false;

        if(mVideoQueueInputThread!=null) {
            try {
                mVideoQueueInputThread.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(mVideoDequeueOutputThread!=null) {
            try {
                mVideoDequeueOutputThread.interrupt();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(mAudioQueueInputThread!=null) {
            try {
                mAudioQueueInputThread.interrupt();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(mAudioDequeueOutputThread!=null) {
            try {
                mAudioDequeueOutputThread.interrupt();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The threads are asked to stop by flag and interrupt. After that the method polls up to 3
     * times at 100 ms intervals, roughly 300 ms at most, and gives up even if threads are still
     * alive.
     */
    @Override
    public void stopDecode() {
        stopDecodeThread();
        forceStopDecodeThread();

        int index = 0;
        int maxIndex = 3;
        // Example: with threads that do not exit, the loop checks 3 times and sleeps 100 ms after
        // each, then returns.
        while(index<maxIndex){
            android.util.Log.v("FP", "isAudioDecoding() = " + isAudioDecoding()+", isVideoDecoding() = " + isVideoDecoding());
            if(!isAudioDecoding()&&!isVideoDecoding()){
                break;
            }
            forceStopDecodeThread();
            index++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int seek(long time) {
        stopDecode();
        mSeekPTS = time;

        long duration;
        if(includeVideoTrack()){
            duration = mDurationUs;
        }else if(includeAudioTrack()){
            duration = mAudioDurationUs;
        }else{
            duration = 0;
        }

        mSeekTime = time;
        if(mSeekPTS<0){
            mSeekTime = 0;
        }else if(mSeekPTS>duration){
            mSeekTime = duration;
        }


        // Queued data from the old position is dropped before the codecs restart.
        mVideoFrameQueue.clear();
        mAudioSamplesQueue.clear();
        mSeekCoverFrameQueue.clear();
        mAudioSeekCoverFrameQueue.clear();


        if(includeVideoTrack()){
            mVideoCurrentPTS = mSeekTime;
            try {
                // Flushing drops buffers held by the codec; a failure is only logged and the
                // extractor is still moved.
                mVideoMediaDecoder.flush();
            }catch(Exception e){
                e.printStackTrace();
            }
            // SEEK_TO_CLOSEST_SYNC lands on the sync sample nearest in time, so the first decoded
            // frame can lie before or after mSeekTime.
            mVideoMediaExtractor.seekTo(mSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }



        if(includeAudioTrack()){
            mAudioCurrentPTS = mSeekTime;
            try {
                mAudioMediaDecoder.flush();
            }catch(Exception e){
                e.printStackTrace();
            }
            mAudioMediaExtractor.seekTo(mSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }


        // Set after both tracks are repositioned; the audio output thread clears it on its first
        // non-empty chunk.
        mAudioSeeking = true;

        return 0;
    }

    public void sleep(long milliseconds){
        try {
            Thread.sleep(milliseconds);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Delivers the update on the main thread through AllSmallTool.postOnMainThread; nothing is
     * posted when the listener is null.
     */
    private void showDecodeProgressInfo(final DecodeProgressListener decodeProgressListener,final ArrayList<Bitmap> thumbnailBitmapList, final float progress, final String msg){
        if(decodeProgressListener!=null){
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(msg!=null) {
                        decodeProgressListener.updateProgress(thumbnailBitmapList, progress, msg);
                    }else{
                        decodeProgressListener.updateProgress(thumbnailBitmapList, progress, null);
                    }
                }
            },1);
        }
    }


    @Override
    public void decodeToSandbox(final String sandboxPath, final int numberOfThumbnail, final DecodeProgressListener decodeProgressListener){
        
        XXX.updateNumberOfCPUCores(Runtime.getRuntime().availableProcessors());



        // With the software fallback the whole job is handed to SoftVideoDecoder and no thread is
        // started here.
        if(mSoftVideoDecoder!=null){
            mSoftVideoDecoder.decodeToSandbox(sandboxPath,numberOfThumbnail,decodeProgressListener);
        }else {

            mDecodeToSandboxThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long durationUs = HardVideoDecoder.this.getDurationUs();
                    int fps = HardVideoDecoder.this.getFPS();
                    showDecodeProgressInfo(decodeProgressListener, null, 0, null);
                    // Estimate example: 10,000,000 us at 30 fps gives 10.0 * 30 = 300 frames.
                    long totalFrameCount = (int) ((float) durationUs / Math.pow(10, 6) * fps);

                    // seek(0) stops any running decode and rewinds both tracks, so the startDecode
                    // below starts from the beginning.
                    seek(0);
                    int thumbnailSkipFrameCount = 0;
                    if (numberOfThumbnail > 0) {
                        // Example: 300 frames and 10 thumbnails give one thumbnail every 30th
                        // frame, at indexes 0, 30, 60 and so on; more thumbnails than frames gives
                        // 0 and no thumbnails.
                        thumbnailSkipFrameCount = (int) (totalFrameCount / numberOfThumbnail);
                    }
                    ArrayList<Bitmap> thumbnailBitmapList = new ArrayList<>();
                    try {
                        int startResult = startDecode(0);
                        if (startResult < 0) {
                            // Start errors are shown and left on screen for 3 seconds; the frame
                            // loop then runs anyway and ends on its first empty wait.
                            String errMsgTmp = (mErrMsg != null) ? "mErrMsg = " + mErrMsg : "startDecode ret = " + startResult;
                            showDecodeProgressInfo(decodeProgressListener, null, 0, errMsgTmp);
                            sleep((long) (3 * Math.pow(10, 3)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showDecodeProgressInfo(decodeProgressListener, null, 0, "startDecode e = " + e.toString());
                        sleep((long) (3 * Math.pow(10, 3)));
                    }
                    if (mErrMsg != null) {
                        showDecodeProgressInfo(decodeProgressListener, null, 0, "mErrMsg = " + mErrMsg);
                        sleep((long) (3 * Math.pow(10, 3)));
                    }




                    long frameCount = 0;
                    while (!Thread.interrupted()&&!mIsRelease) {
                        VideoFrame videoFrame = null;
                        try {
                            // A null result means the wait timed out, which ends the loop below.
                            videoFrame = HardVideoDecoder.this.copyNextFrame_timeout((long) (10 * Math.pow(10, 6)));
                        } catch (InterruptedException e) {
                            String errMsgTmp = (mErrMsg != null) ? "mErrMsg = " + mErrMsg : null;
                            showDecodeProgressInfo(decodeProgressListener, null, 0, errMsgTmp);
                            sleep((long) (1 * Math.pow(10, 3)));
                            e.printStackTrace();
                            // The caught exception has cleared the interrupt flag, so the loop
                            // goes on; the index still advances, leaving a gap in the file
                            // numbers.
                            frameCount++;
                            continue;
                        }
                        android.util.Log.v("FP", "videoFrame = " + videoFrame);

                        if (videoFrame != null) {
                            // sandboxPath is used as a raw prefix, so the file name is the prefix,
                            // the frame index and ".db".
                            videoFrame.saveToFile(sandboxPath + frameCount + ".db");


                            // Fit within 720. Example: 1920x1080 gives 1920/720 = 2.67 and
                            // 1080/720 = 1.5, so scale 2.67 and a 720x405 copy saved with the "s-"
                            // prefix.
                            float scale = 1.0f;
                            if (videoFrame.getWidth() / 720.0f > 1.0f) {
                                scale = (float) videoFrame.getWidth() / 720.0f;
                            }
                            if (videoFrame.getHeight() / 720.0f > scale) {
                                scale = (float) videoFrame.getHeight() / 720.0f;
                            }
                            // Frames no larger than 720 on either side get no scaled copy, and
                            // mHaveThumbnail ends up describing the last frame saved.
                            if (scale > 1) {
                                mHaveThumbnail = true;
                                videoFrame.saveScaleToFile(sandboxPath + "s-" + frameCount + ".db", (int) (videoFrame.getWidth() / scale), (int) (videoFrame.getHeight() / scale));
                            } else {
                                mHaveThumbnail = false;
                            }


                            // Thumbnail scale is at least 10. Example: 1920x1080 gives 19.2 and
                            // 10.8, so a 100x56 bitmap; 640x360 stays at scale 10, giving 64x36.
                            if (thumbnailSkipFrameCount > 0 && (frameCount % thumbnailSkipFrameCount) == 0) {
                                scale = 10.0f;
                                if (videoFrame.getWidth() / 100.0f > 10.0f) {
                                    scale = (float) videoFrame.getWidth() / 100.0f;
                                }
                                if (videoFrame.getHeight() / 100.0f > scale) {
                                    scale = (float) videoFrame.getHeight() / 100.0f;
                                }

                                thumbnailBitmapList.add(videoFrame.getBitmapForSize((int) (videoFrame.getWidth() / scale), (int) (videoFrame.getHeight() / scale)));
                            }


                            // The frame is released only after the full file, the scaled file and
                            // the thumbnail have been produced from it.
                            videoFrame.release();
                        }

                        // Checked after saving, so the frame that empties the queue at end of
                        // stream is kept too.
                        if (HardVideoDecoder.this.isVideoEOF() || videoFrame == null) {
                            break;
                        }

                        if (decodeProgressListener != null) {
                            // Capped at 0.99 so that the value 1 comes only from the final update.
                            float progress = (float) frameCount / (float) totalFrameCount;
                            if (progress > 0.99) {
                                progress = 0.99f;
                            }
                            showDecodeProgressInfo(decodeProgressListener, null, progress, mErrMsg);
                        }

                        System.gc();
                        frameCount++;
                    }

                    // too many frames missing from the hardware decode, redo it with the software decoder
                    if (Math.abs((frameCount - totalFrameCount)) > fps * 2) {
                        showDecodeProgressInfo(decodeProgressListener, null, 0, "软解码加载中...");
                        // The software decoder is built from the stored context and Uri, and its
                        // decodeToSandbox is started from the main thread.
                        mSoftVideoDecoder = new SoftVideoDecoder(mContext, mVideoUri);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mSoftVideoDecoder.decodeToSandbox(sandboxPath, numberOfThumbnail, decodeProgressListener);
                            }
                        }, 1);

                    } else {
                        if (decodeProgressListener != null) {
                            // The final update carries the collected thumbnails and progress 1.
                            showDecodeProgressInfo(decodeProgressListener, thumbnailBitmapList, 1, null);
                        }
                    }


                    // Decoding is stopped and both queues are emptied so no decoded data stays in
                    // memory after the job.
                    stopDecode();
                    mVideoFrameQueue.clear();
                    mAudioSamplesQueue.clear();
                }
            });
            mDecodeToSandboxThread.start();
        }
    }

    /**
     * Decodes the video from its start on a worker thread and hands every frame over as a Bitmap
     * with its index and the fraction done; a last call with percent 1 and no bitmap ends it.
     */
    public void decode_simple(final DecodeProgressListener_simple listener) {
        // The thread is not stored, so release does not interrupt it; it ends through mIsRelease,
        // end of stream or an empty wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                if (mSoftVideoDecoder != null) {
                    // the software decoder reads a file, so the video is copied into the cache first
                    File videoFile = new File(mContext.getCacheDir(), "decode_simple_" + System.nanoTime());
                    boolean copied = true;
                    try (InputStream in = mContext.getContentResolver().openInputStream(mVideoUri);
                         OutputStream out = new FileOutputStream(videoFile)) {
                        byte[] buf = new byte[1024 * 1024];
                        int n;
                        // read returns -1 at end of stream, which ends the copy.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        copied = false;
                        mErrMsg = e.toString();
                    }
                    // The array lets the anonymous listener record a count; it ends as the last
                    // delivered index plus one.
                    final int[] count = {0};
                    if (copied && mSoftVideoDecoder.initDecoder(videoFile.getPath()) >= 0) {
                        mSoftVideoDecoder.decode(new DecodeProgressListener_singleFrame() {
                            @Override
                            public void updateProgress(int frameIndex, float progress, int width, int height, int[] argb) {
                                if (argb != null) {
                                    // The ARGB array holds width * height pixels and becomes an
                                    // ARGB_8888 bitmap for the listener.
                                    listener.updateProgress(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), frameIndex, progress, null);
                                    count[0] = frameIndex + 1;
                                }
                            }
                        });
                    }
                    // The temporary copy is deleted once decode returns, whether or not decoding
                    // succeeded.
                    videoFile.delete();
                    index = count[0];
                } else {
                    // Same estimate as decodeToSandbox but kept as a long, e.g. 10 s at 30 fps
                    // gives 300.
                    long totalFrameCount = (long) (getDurationUs() / Math.pow(10, 6) * getFPS());
                    seek(0);
                    startDecode(0);
                    while (!mIsRelease) {
                        VideoFrame videoFrame;
                        try {
                            videoFrame = copyNextFrame_timeout((long) (10 * Math.pow(10, 6)));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        if (videoFrame == null) {
                            break;
                        }
                        Bitmap bitmap = videoFrame.getBitmapForSize(videoFrame.getWidth(), videoFrame.getHeight());
                        videoFrame.release();
                        // Example: with 300 frames the first bitmap reports 1/300; the value is
                        // capped at 0.99, and a zero estimate reports 0.
                        float percent = totalFrameCount > 0 ? Math.min(0.99f, (float) (index + 1) / totalFrameCount) : 0;
                        listener.updateProgress(bitmap, index, percent, null);
                        index++;
                        // Checked after delivery so the last frame at end of stream still reaches
                        // the listener.
                        if (isVideoEOF()) {
                            break;
                        }
                    }
                    stopDecode();
                }
                // The closing call has a null bitmap, the number of frames delivered, percent 1
                // and any error text.
                listener.updateProgress(null, index, 1.0f, mErrMsg);
            }
        }).start();
    }

    @Override
    public String getErrMsg(){
        return mErrMsg;
    }

    @Override
    public void getAudioFilteredSampleData(final GetAudioFilteredSampleDataProgressListener listener) {
        mGetAudioFilteredSampleDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                ArrayList<Short> decodeInfoList = new ArrayList<>();
                seek(position);
                startDecode(1);

                // skipFrame is the number of samples per waveform slot. Example: 10 s of stereo at
                // 44100 Hz gives 882,000 samples and skipFrame (int)(8820 + 0.5) = 8820.
                int slotInfoCount = 100;
                // The count covers interleaved samples of all channels, matching the 16-bit values
                // read from each chunk.
                int totalSampleCount = (int)((mAudioDurationUs/Math.pow(10,6))*mChannelCount*mSampleRate);
                int skipFrame = 1;
                if(totalSampleCount>slotInfoCount){
                    skipFrame = (int)((mAudioDurationUs/Math.pow(10,6))*mChannelCount*mSampleRate/slotInfoCount+0.5);
                }
                int sampleCount = 0;
                // Keeps the signed sample with the largest magnitude in the current group, so the
                // waveform keeps its sign.
                short maxValueIn1000Sample = 0;
                while (!Thread.interrupted()&&!mIsRelease) {
                    AudioSamples audioSamples = null;
                    android.util.Log.v("FP", "copyNextAudioSamples_timeout");
                    try{
                        audioSamples = HardVideoDecoder.this.copyNextAudioSamples_timeout((long)(Math.pow(10,6)));
                    } catch (InterruptedException e){
                        e.printStackTrace();
                        break;
                    }

                    // With no chunk and decoding still running or audio not yet at EOF, the loop
                    // waits again; a null after the end falls through to the final delivery.
                    if ((audioSamples==null||audioSamples.mPTS<0)&&(!HardVideoDecoder.this.isAudioEOF()||mStartDecode)) {
                        continue;
                    }

                    if(audioSamples!=null) {
                        // PCM bytes are read as little-endian 16-bit samples, matching
                        // ENCODING_PCM_16BIT.
                        final short[] sampleDataList = bytesToShort(audioSamples.mSamples);

                        // keep the peak of every skipFrame samples, carrying a partial group over to the next chunk
                        for (int i = 0; i < sampleDataList.length&&!Thread.interrupted()&&!mIsRelease; i += skipFrame){
                            // Completes a group left open by the previous chunk. Example:
                            // skipFrame 4 and sampleCount 6 need 2 more samples; r ends at 2, the
                            // peak is stored, and i += 2 - 4 plus the loop step of 4 puts i at 2.
                            if(sampleCount%skipFrame!=0){
                                int r = 0;
                                while(r+i<sampleDataList.length&&sampleCount%skipFrame!=0&&!Thread.interrupted()&&!mIsRelease){
                                    if(Math.abs(sampleDataList[r+i])>Math.abs(maxValueIn1000Sample)){
                                        maxValueIn1000Sample = sampleDataList[r+i];
                                    }
                                    r++;sampleCount++;
                                }
                                if(sampleCount%skipFrame==0){

                                    decodeInfoList.add(maxValueIn1000Sample);
                                }
                                i += r - skipFrame;
                            }else{
                                // A new group starts at sample i and takes up to skipFrame - 1
                                // more; if the chunk ends first, sampleCount is not a multiple of
                                // skipFrame and the group carries over.
                                maxValueIn1000Sample = sampleDataList[i];
                                sampleCount++;

                                int r = 1;
                                while(r+i<sampleDataList.length&&sampleCount%skipFrame!=0&&!Thread.interrupted()&&!mIsRelease){
                                    if(Math.abs(sampleDataList[r+i])>Math.abs(maxValueIn1000Sample)){
                                        maxValueIn1000Sample = sampleDataList[r+i];
                                    }
                                    r++;sampleCount++;
                                }
                                if(sampleCount%skipFrame==0){
                                    decodeInfoList.add(maxValueIn1000Sample);
                                }
                            }
                        }



                        if(listener!=null){
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is read on the main thread from mAudioCurrentPTS,
                                    // which the copy method updates, as a share of the audio
                                    // duration, capped at 0.99.
                                    float progress = (float)mAudioCurrentPTS/(float)mAudioDurationUs;
                                    if(progress>0.99) {
                                        progress = 0.99f;
                                    }
                                    listener.updateProgress(null,progress);
                                }
                            },1);
                        }
                    }

                    // The waveform is finished and delivered only once decoding has stopped at
                    // audio EOF and the queue is drained. Until then the loop keeps pulling chunks.
                    if(!HardVideoDecoder.this.isAudioEOF()||mStartDecode) {
                        System.gc();
                        continue;
                    }
                    // The boxed list is turned into the short array given to the listener.
                    short[] decodeInfoListS = new short[decodeInfoList.size()];
                    for(int i=0; i<decodeInfoList.size()&&!Thread.interrupted()&&!mIsRelease; i++){
                        decodeInfoListS[i] = decodeInfoList.get(i).shortValue();
                    }

                    if(listener!=null){
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.updateProgress(decodeInfoListS,1f);
                            }
                        },1);
                    }
                    break;
                }
                // Decoding is stopped on every exit path from the loop, including interrupt and
                // release.
                System.gc();
                stopDecode();
                mSeekCoverFrameQueue.clear();
            }
        });
        mGetAudioFilteredSampleDataThread.start();
    }

    /**
     * Returns null for null input; an odd byte count drops the last byte. Example: bytes 0x01 0x00
     * 0xFF 0xFF become the shorts 1 and -1.
     */
    private static short[] bytesToShort(byte[] bArray) {
        if (bArray == null){
            return null;
        }

        short[] sarray = new short[bArray.length / 2];
        ByteBuffer.wrap(bArray)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(sarray);
        return sarray;
    }





    @Override
    public boolean isEOF() {
        if(this.includeVideoTrack()){
            return isVideoEOF();
        }else if(this.includeAudioTrack()){
           return isAudioEOF();
        }
        return true;
    }
    @Override
    public boolean isVideoEOF() {return mIsVideoEOF && mVideoFrameQueue.size()==0;}

    @Override
    public boolean isAudioEOF() {return mIsAudioEOF && mAudioSamplesQueue.size()==0;}

    @Override
    public VideoFrame copyNextFrame() throws InterruptedException {
        // Whatever PeekQueue.take returns is passed on; a returned frame also updates
        // mVideoCurrentPTS.
        VideoFrame videoFrame = mVideoFrameQueue.take();
        if(videoFrame!=null) {
            mVideoCurrentPTS = videoFrame.mPTS;
        }
        return videoFrame;
    }

    @Override
    public VideoFrame copyNextFrame(final long pts) throws InterruptedException {
        // Takes the queued frame whose PTS is nearest to pts. Example: queued 0, 33333 and 66666
        // with target 40000 give distances 40000, 6667 and 26666, so index 1; ties keep the
        // earlier frame, and an empty list gives -1.
        VideoFrame videoFrame = mVideoFrameQueue.takeForCondition(new PeekQueue.TakeForCondition<VideoFrame>() { @Override public int takeIndex(ArrayList<VideoFrame> frames) {
            if (frames == null || frames.size() == 0) {
                return -1;
            }

            int finalIndex = 0;
            long diff = Math.abs(frames.get(0).mPTS - pts);
            VideoFrame videoFrame;
            for (int i = 1; i < frames.size(); i++) {
                videoFrame = frames.get(i);
                if (Math.abs(videoFrame.mPTS - pts) < diff) {
                    finalIndex = i;
                    diff = Math.abs(videoFrame.mPTS - pts);
                }
            }
            return finalIndex;
        }
        });
        if(videoFrame!=null) {
            mVideoCurrentPTS = videoFrame.mPTS;
        }
        return videoFrame;
    }


    /**
     * Same nearest-PTS choice as copyNextFrame(pts), passing a timeout to the queue.
     */
    public VideoFrame copyNextFrame_timeout(final long pts, final long timeout) throws InterruptedException {
        VideoFrame videoFrame = mVideoFrameQueue.takeForCondition_timeout(new PeekQueue.TakeForCondition<VideoFrame>() { @Override public int takeIndex(ArrayList<VideoFrame> frames) {
            if (frames == null || frames.size() == 0) {
                return -1;
            }

            int finalIndex = 0;
            long diff = Math.abs(frames.get(0).mPTS - pts);
            VideoFrame videoFrame;
            for (int i = 1; i < frames.size(); i++) {
                videoFrame = frames.get(i);
                if (Math.abs(videoFrame.mPTS - pts) < diff) {
                    finalIndex = i;
                    diff = Math.abs(videoFrame.mPTS - pts);
                }
            }
            return finalIndex;
        }
        },timeout);
        if(videoFrame!=null) {
            mVideoCurrentPTS = videoFrame.mPTS;
        }
        return videoFrame;
    }


    @Override
    public VideoFrame copyNextFrame_timeout(final long timeout) throws InterruptedException {
        // decodeToSandbox and decode_simple use this wait and treat a null result as the end.
        VideoFrame videoFrame = mVideoFrameQueue.take(timeout);
        if(videoFrame!=null) {
            mVideoCurrentPTS = videoFrame.mPTS;
        }

        return videoFrame;
    }

    /**
     * Polls in 100 us slices. If no audio threads are alive before audio EOF, decoding is
     * restarted in audio mode, which fills the sample queue read here. The loop exits on data, when
     * mErrorOccurs is set, or at audio EOF, where it returns null.
     */
    @Override
    public AudioSamples copyNextSeekAudioCoverFrame() throws InterruptedException {
        AudioSamples audioSamples;
        while(true) {
            // Waits in slices of 100, passed to PeekQueue.take, re-checking error and EOF state
            // between them.
            audioSamples = mAudioSamplesQueue.take(100);
            if (audioSamples != null || mErrorOccurs || isAudioEOF()) {
                break;
            }
            // When the audio threads have died without reaching EOF, for example after seek
            // stopped them, decoding is restarted in audio mode.
            if (!this.isAudioDecoding() && !mIsAudioEOF) {
                stopDecode();
                startDecode(1);
            }
        }
        if(audioSamples!=null){
                mAudioCurrentPTS = audioSamples.mPTS;
        }
        return audioSamples;
    }

    @Override
    public AudioSamples copyNextAudioSamples() throws InterruptedException {
        // A returned chunk also updates mAudioCurrentPTS, which drives the waveform progress.
        AudioSamples audioSamples = mAudioSamplesQueue.take();
        if(audioSamples!=null){
            mAudioCurrentPTS = audioSamples.mPTS;
        }
        return audioSamples;
    }

    @Override
    public AudioSamples copyNextAudioSamples(final long pts) throws InterruptedException {
        // Same nearest-PTS choice as for frames, applied to audio chunks.
        AudioSamples audioSamples = mAudioSamplesQueue.takeForCondition(new PeekQueue.TakeForCondition<AudioSamples>() { @Override public int takeIndex(ArrayList<AudioSamples> samples) {
            if (samples == null || samples.size() == 0) {
                return -1;
            }

            int finalIndex = 0;
            long diff = Math.abs(samples.get(0).mPTS - pts);
            AudioSamples audioSamples;
            for (int i = 1; i < samples.size(); i++) {
                audioSamples = samples.get(i);
                if (Math.abs(audioSamples.mPTS - pts) < diff) {
                    finalIndex = i;
                    diff = Math.abs(audioSamples.mPTS - pts);
                }
            }
            return finalIndex;
        }
        });
        if(audioSamples!=null) {
            mAudioCurrentPTS = audioSamples.mPTS;
        }
        return audioSamples;
    }

    @Override
    public AudioSamples copyNextAudioSamples_timeout(final long timeout) throws InterruptedException {
        AudioSamples audioSamples = mAudioSamplesQueue.take(timeout);
        if(audioSamples!=null) {
            mAudioCurrentPTS = audioSamples.mPTS;
        }
        return audioSamples;
    }

    @Override
    public AudioSamples copyNextAudioSamples_timeout(final long pts, final long timeout) throws InterruptedException {
        AudioSamples audioSamples = mAudioSamplesQueue.takeForCondition_timeout(new PeekQueue.TakeForCondition<AudioSamples>() { @Override public int takeIndex(ArrayList<AudioSamples> samples) {
            if (samples == null || samples.size() == 0) {
                return -1;
            }

            int finalIndex = 0;
            long diff = Math.abs(samples.get(0).mPTS - pts);
            AudioSamples audioSamples;
            for (int i = 1; i < samples.size(); i++) {
                audioSamples = samples.get(i);
                if (Math.abs(audioSamples.mPTS - pts) < diff) {
                    finalIndex = i;
                    diff = Math.abs(audioSamples.mPTS - pts);
                }
            }
            return finalIndex;
        }
        },timeout);
        if(audioSamples!=null) {
            mAudioCurrentPTS = audioSamples.mPTS;
        }
        return audioSamples;
    }



    @Override
    public int getChannelConfig() {
        return mChannelConfig;
    }

    @Override
    public int getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public void release()
    {
        mIsRelease = true;

        if(mGetThumbnailThread!=null) {
            try {
                mGetThumbnailThread.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(mGetAudioFilteredSampleDataThread!=null) {
            try {
                mGetAudioFilteredSampleDataThread.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        stopDecode();

        // The block is also entered when an extractor exists without a selected track, so a
        // half-done init is released too.
        if (includeVideoTrack() || mVideoMediaExtractor != null)
        {
            if (mVideoMediaDecoder != null)
            {
                try {
                    // stop and release each have their own try, so a failure in one does not skip
                    // the other or the extractor release.
                    mVideoMediaDecoder.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    mVideoMediaDecoder.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mVideoMediaDecoder = null;
            }
            if (mVideoMediaExtractor != null)
            {
                try {
                    mVideoMediaExtractor.release();
                }catch (Exception e){
                    e.printStackTrace();
                }

                mVideoMediaExtractor = null;
            }
        }

        // Same teardown for the audio codec and extractor.
        if (includeAudioTrack() || mAudioMediaExtractor != null)
        {
            if (mAudioMediaDecoder != null)
            {
                try {
                    mAudioMediaDecoder.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    mAudioMediaDecoder.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mAudioMediaDecoder = null;
            }
            if (mAudioMediaExtractor != null)
            {
                try {
                    mAudioMediaExtractor.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mAudioMediaExtractor = null;
            }
        }

    }

    /**
     * flip sets the limit to the write position and the position to 0. Example: after 3 bytes
     * written, position 3 becomes limit 3 and len is 3; reading leaves the position at the limit.
     */
    public static byte[] bytebuffer2ByteArray(ByteBuffer buffer) {
        ((Buffer) buffer).flip();
        int len = buffer.limit() - buffer.position();

        byte[] bytes = new byte[len];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get();
        }

        return bytes;
    }
}
