package com.torderix.demo.Foundation;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes PCM to AAC-LC and writes each frame to a file with a 7-byte ADTS header, making a raw
 * .aac stream.
 */
public class AudioEncoder {
    private MediaCodec mMediaCodec;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private FileOutputStream mFileOutputStream;
    private String mOutputFilePath;

    public AudioEncoder(int sampleRate, int channelCount, int bitRate, String filePath) throws IOException {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Each chunk passed to fireAudio must fit in 10240 bytes.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 10);
        mMediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        if (mMediaCodec == null) {
            Log.v("FP", "Could't create mediaEncode");
            return;
        }
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        mInputBuffers = mMediaCodec.getInputBuffers();
        mOutputBuffers = mMediaCodec.getOutputBuffers();
        mOutputFilePath = filePath;
        try {
            mFileOutputStream = new FileOutputStream(mOutputFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mFileOutputStream = null;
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
        // A zero timeout drains only output already ready. Negative status codes, such as
        // try-again or format change, end the loop.
        int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputIndex >= 0)
        {
            ByteBuffer outputBuffer = mOutputBuffers[outputIndex];
            // The 7 extra bytes hold the ADTS header; the frame length written into the header
            // includes them.
            byte[] audioBytes = new byte[bufferInfo.size + 7];
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            addADTStoPacket(audioBytes, audioBytes.length);
            outputBuffer.get(audioBytes, 7, bufferInfo.size);
            // Restores the position before the buffer is released to the codec.
            outputBuffer.position(bufferInfo.offset);
            try {
                mFileOutputStream.write(audioBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaCodec.releaseOutputBuffer(outputIndex, false);
            outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    /**
     * Writes the ADTS header into packet[0..6]. E.g. packetLen 107 gives packet[2] = 64 + 16 + 0 =
     * 80, packet[4] = 13 and packet[5] = 96 + 31 = 127.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2; //AAC LC
        int freqIdx = 4; //44.1KHz
        int chanCfg = 2; //CPE
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The frame length spans 13 bits across bytes 3 to 5.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen &7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;

    }

    /**
     * Does nothing if no codec was created; the codec is stopped before it is released.
     */
    public void stop() {
        if (mMediaCodec != null) {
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
