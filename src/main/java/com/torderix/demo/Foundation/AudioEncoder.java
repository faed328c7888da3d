/*
 * Encodes raw PCM audio to AAC-LC with MediaCodec and writes the output as an ADTS stream to a
 * file. The constructor configures and starts the encoder and opens the file. fireAudio queues one
 * PCM chunk, then drains whatever output is ready, prefixing each encoded packet with a 7-byte
 * ADTS header. stop releases the codec and closes the file. The header fields come from the
 * sample-rate index and channel count stored at construction, so the packets match the format the
 * encoder was configured with.
 */
package com.torderix.demo.Foundation;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder {
    private MediaCodec mMediaCodec;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private FileOutputStream mFileOutputStream;
    private String mOutputFilePath;
    /**
     * Position of the sample rate in the sampleRateIndex table, written into each ADTS header.
     */
    private int mFreqIdx;
    /**
     * The channel count is used directly as the header's channel configuration, e.g. 2 for stereo.
     */
    private int mChanCfg;

    public AudioEncoder(int sampleRate, int channelCount, int bitRate, String filePath) throws IOException {
        mFreqIdx = sampleRateIndex(sampleRate);
        mChanCfg = channelCount;
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Input buffers hold at most 10 KB, which bounds the size of one PCM chunk passed to
        // fireAudio.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 10);
        mMediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        if (mMediaCodec == null) {
            Log.v("FP", "Could't create mediaEncode");
            return;
        }
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        // These buffer arrays are indexed by the numbers that dequeueInputBuffer and
        // dequeueOutputBuffer return.
        mInputBuffers = mMediaCodec.getInputBuffers();
        mOutputBuffers = mMediaCodec.getOutputBuffers();
        mOutputFilePath = filePath;
        try {
            // The file opens after the codec starts, so a failure stops and releases the codec
            // before rethrowing.
            mFileOutputStream = new FileOutputStream(mOutputFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mFileOutputStream = null;
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
            throw e;
        }
    }

    public void fireAudio(byte[] audioData, int length) {
        // A timeout of -1 blocks until an input buffer is free.
        int inputIndex = mMediaCodec.dequeueInputBuffer(-1);
        if (inputIndex >= 0)
        {
            ByteBuffer inputBuffer = mInputBuffers[inputIndex];
            inputBuffer.clear();
            inputBuffer.put(audioData);
            mMediaCodec.queueInputBuffer(inputIndex, 0, length, System.nanoTime(), 0);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // A zero timeout drains only output already ready. Other negative status codes, such as
        // try-again or format change, end the loop.
        int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
        {
            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Refreshes the array so later indices point into the new output buffers, then
                // dequeues again.
                mOutputBuffers = mMediaCodec.getOutputBuffers();
                outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                continue;
            }
            ByteBuffer outputBuffer = mOutputBuffers[outputIndex];
            // Seven extra bytes for the ADTS header. E.g. a 100-byte packet gives a 107-byte array
            // with the payload at offset 7.
            byte[] audioBytes = new byte[bufferInfo.size + 7];
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            // The length passed in includes the header, as the ADTS frame-length field requires.
            addADTStoPacket(audioBytes, audioBytes.length);
            outputBuffer.get(audioBytes, 7, bufferInfo.size);
            outputBuffer.position(bufferInfo.offset);
            // Codec-config buffers are not written, since each ADTS header already carries the
            // stream parameters.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                try {
                    mFileOutputStream.write(audioBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Every dequeued buffer, config included, is returned to the codec.
            mMediaCodec.releaseOutputBuffer(outputIndex, false);
            outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    /**
     * Writes the ADTS header into packet[0..6]. E.g. at 44.1KHz stereo, packetLen 107 gives
     * packet[2] = 64 + 16 + 0 = 80, packet[4] = 13 and packet[5] = 96 + 31 = 127.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2; //AAC LC
        int freqIdx = mFreqIdx; //sampling frequency index
        int chanCfg = mChanCfg; //channel configuration
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen &7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;

    }

    private static int sampleRateIndex(int sampleRate) {
        // The table order gives the index, e.g. 48000 gives 3. A rate not in the table falls back
        // to 4, the 44100 entry.
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                return i;
            }
        }
        return 4;
    }

    public void stop() {
        if (mMediaCodec != null) {
            // Stops the codec before releasing it, then closes the output file. Output not drained
            // by earlier fireAudio calls is not written.
            mMediaCodec.stop();
            mMediaCodec.release();
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
