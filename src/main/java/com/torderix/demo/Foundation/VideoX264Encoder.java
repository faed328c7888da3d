/*
 * A Java front for a native encoder loaded from the ffmpegNative library. Each instance passes its
 * own id to every native call, so several encoders can run side by side. Callers are expected to
 * call initEncoder, then start, then feed video frames and audio samples, then stop; finalization
 * also calls stop.
 */
package com.torderix.demo.Foundation;

public class VideoX264Encoder {
    static {
        System.loadLibrary("ffmpegNative");
    }

    /**
     * Object's default toString for this instance, computed once at construction and used as the
     * native key.
     */
    private String mId = toString();

    @Override
    protected void finalize() {
        stop(mId);
    }

    public void initEncoder(String videoFileName,
                            int audioChannelCount,
                            boolean isReversedAudio,
                            int fps,
                            int bitRate,
                            int width, int height,
                            int compressLevel
    ) {
        // Audio sample rate is fixed at 44100 Hz in this form.
        initEncoder(mId, videoFileName, audioChannelCount, isReversedAudio, fps, bitRate, width, height, compressLevel, 44100); // PCM at 44.1 kHz
    }

    /**
     * The form the share page and the AI video watermarker call: with includeAudioTrack, the audio
     * track takes the sample rate and channel count of the 16-bit PCM handed over. The
     * watermarker's last flag is not used by this encoder.
     */
    public void initEncoder(String videoFileName, int fps, boolean includeAudioTrack, int sampleRate,
                            int audioChannelCount, int width, int height, boolean... unused) {
        // Bit rate and compression level are passed as 0 and audio is not reversed; with no audio
        // track, the channel count becomes 0.
        initEncoder(mId, videoFileName, includeAudioTrack ? audioChannelCount : 0, false, fps, 0, width, height, 0, sampleRate);
    }

    /**
     * Returns the native status value unchanged.
     */
    public int start() {
        return start(mId);
    }

    public void encodeVideoFrame(byte[] videoFrames) {
        encodeVideoFrame(mId, videoFrames);
    }

    /**
     * Takes packed int ARGB pixels rather than a byte buffer.
     */
    public void encodeVideoFrameARGB(int[] argb_videoFrames) {
        encodeVideoFrameARGB(mId, argb_videoFrames);
    }

    public void encodeAudioSamples(byte[] audioSamples) {
        encodeAudioSamples(mId, audioSamples);
    }

    public void stop() {
        stop(mId);
    }

    private native void initEncoder(String id,
                            String videoFileName,
                            int audioChannelCount,
                            boolean isReversedAudio,
                            int fps,
                            int bitRate,
                            int width, int height,
                            int compressLevel,
                            int sampleRate
    );
    private native int start(String id);
    private native void encodeVideoFrame(String id, byte[] videoFrames);
    private native void encodeVideoFrameARGB(String id, int[] argb_videoFrames);
    private native void encodeAudioSamples(String id, byte[] audioSamples);
    private native void stop(String id);
}
