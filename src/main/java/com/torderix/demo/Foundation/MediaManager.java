/*
 * Decodes the first audio track of a file or content Uri into 16-bit PCM on a background thread
 * and reduces it to at most sampleDataSize peak magnitudes, reads a file's audio duration, and
 * chooses a YUV420 color format for an encoder of a given mime type. Each public async entry point
 * opens a MediaExtractor, reports early failure with (null, 0), and hands the open extractor to
 * the private worker, which owns it from then on and releases it on each of its return paths.
 * Worker results, including failures, are delivered through AllSmallTool.postOnMainThread.
 * getColorFormatByType depends on getSupportedColorFormatsByType, which returns the color list of
 * the first matching encoder.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import com.torderix.demo.AllSmallTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaManager {

    /**
     * Callback for the async sample readers; audioFilteredSampleData is null and durationUs is 0
     * whenever opening, decoding or finding an audio track fails.
     */
    public interface AsyGetAudioFilteredSampleDataListener {
        void completion(short[] audioFilteredSampleData, long durationUs);
    }

    /**
     * 根据音频文件路径 获取音频文件的时长 微秒为单位
     */
    public static long getDurationUsOfAudio(String audioPath) {
        // Stays 0 when the source cannot be opened or has no track whose mime starts with "audio".
        long durationUs = 0;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            // Nulling the extractor skips the track scan and the release below, so a failed open
            // returns 0.
            mediaExtractor = null;
        }
        if (mediaExtractor != null) {
            final int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    // Only the first audio track's duration is used; the break ignores later
                    // tracks.
                    durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
            mediaExtractor.release();
        }
        return durationUs;
    }

    /**
     * Same scan as the path variant, but the source is opened through the Context and Uri with no
     * request headers.
     */
    public static long getDurationUsOfAudio(Context context, Uri contentIdentifier) {
        long durationUs = 0;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(context, contentIdentifier, null);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor = null;
        }
        if (mediaExtractor != null) {
            final int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
            mediaExtractor.release();
        }
        return durationUs;
    }

    /**
     *  异步获取音频过滤完成的采样数据
     */
    public static void asyncGetAudioFilteredSampleData(String audioPath, final int sampleDataSize,
                                                       final AsyGetAudioFilteredSampleDataListener listener) {
        // A size of 0 is accepted; the worker then returns an empty array. These early failures
        // call the listener synchronously on the caller's thread, unlike the worker's posted
        // results.
        if (audioPath == null || sampleDataSize < 0) {
            if (listener != null) {
                listener.completion(null, 0);
            }
            return;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor = null;
        }
        if (mediaExtractor == null) {
            if (listener != null) {
                listener.completion(null, 0);
            }
            return;
        }
        // From here the worker thread owns mediaExtractor and is responsible for releasing it.
        asyncGetAudioFilteredSampleData(mediaExtractor, sampleDataSize, listener);
    }

    /**
     * 异步获取音频过滤完成的采样数据
     */
    public static void asyncGetAudioFilteredSampleData(Context context, Uri contentIdentifier,
                                                       final int sampleDataSize,
                                                       final AsyGetAudioFilteredSampleDataListener
                                                               listener) {
        // Only the Uri and size are validated; context is passed straight to setDataSource.
        if (contentIdentifier == null || sampleDataSize < 0) {
            if (listener != null) {
                listener.completion(null, 0);
            }
            return;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(context, contentIdentifier, null);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor = null;
        }
        if (mediaExtractor == null) {
            if (listener != null) {
                listener.completion(null, 0);
            }
            return;
        }
        asyncGetAudioFilteredSampleData(mediaExtractor, sampleDataSize, listener);
    }

    /**
     * 异步获取音频过滤完成的采样数据
     */
    private static void asyncGetAudioFilteredSampleData(final MediaExtractor mediaExtractor,
                                                        final int sampleDataSize,
                                                        final AsyGetAudioFilteredSampleDataListener listener) {
        // A new thread is started per call, so this method returns at once and concurrent calls
        // decode in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 通过解码获取 PCM 数据
                final int trackCount = mediaExtractor.getTrackCount();
                // Scans tracks in order and decodes the first one whose mime starts with "audio".
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio")) {
                        final long durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                        // Asks the full codec list for a decoder able to handle this track's
                        // format; any failure to create, configure or start it lands in the catch
                        // below.
                        String codecName = mediaCodecList.findDecoderForFormat(mediaFormat);
                        MediaCodec codec = null;
                        try {
                            codec = MediaCodec.createByCodecName(codecName);
                            codec.configure(mediaFormat, null, null, 0);
                            codec.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (codec != null) {
                                codec.release();
                            }
                            // On codec failure both the codec and the extractor are released
                            // before the null result is posted.
                            mediaExtractor.release();
                            // 让完成回调运行于主线程
                            AllSmallTool.postOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.completion(null, 0);
                                    }
                                }
                            }, 0);
                            return;
                        }
                        // Indices returned by dequeueInputBuffer and dequeueOutputBuffer index
                        // into these arrays.
                        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
                        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
                        // Selecting the track makes readSampleData return samples from this audio
                        // track only.
                        mediaExtractor.selectTrack(i);
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // 对解码完成的数据分段 存储
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        boolean sawInputEOS = false;
                        boolean sawOutputEOS = false;
                        // Input feeding and output draining alternate in one loop that ends only
                        // when the codec emits a buffer flagged END_OF_STREAM; both dequeue calls
                        // use a 0 timeout, so the loop polls rather than blocks.
                        while (!sawOutputEOS) {
                            if (!sawInputEOS) {
                                // A timeout of 0 polls without waiting, so input is fed at most
                                // one sample per pass of the loop.
                                int index = codec.dequeueInputBuffer(0);
                                // A negative index means no input buffer is free right now;
                                // feeding is retried on the next pass.
                                if (index >= 0) {
                                    ByteBuffer dstBuf = codecInputBuffers[index];
                                    // Resets position and limit so readSampleData writes from
                                    // offset 0 into the whole buffer.
                                    dstBuf.clear();
                                    /**
                                     * @Method 读取当前采样点数据
                                     */
                                    int sampleSize = mediaExtractor.readSampleData(dstBuf, 0);
                                    // 没有更多采样数据时 返回负值
                                    long presentationTimeUs = 0;
                                    // A negative size means the extractor is exhausted; an empty
                                    // buffer flagged END_OF_STREAM is queued so the codec flushes
                                    // its remaining output.
                                    if (sampleSize < 0) {
                                        sampleSize = 0;
                                        sawInputEOS = true;
                                    } else {
                                        presentationTimeUs = mediaExtractor.getSampleTime();
                                    }
                                    codec.queueInputBuffer(
                                            index,
                                            0,
                                            sampleSize,
                                            presentationTimeUs,
                                            sawInputEOS? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0
                                    );
                                    // Advancing only after a successful read keeps the extractor
                                    // on the sample just queued until it has been consumed.
                                    if (!sawInputEOS) {
                                        /**
                                         * @Method 移动到下一个帧源地址
                                         */
                                        mediaExtractor.advance();
                                    }
                                }
                            }
                            // With no output ready, a negative INFO_TRY_AGAIN_LATER comes back and
                            // matches none of the branches below, so the loop simply polls again.
                            int status = codec.dequeueOutputBuffer(bufferInfo, 0);
                            if (status >= 0) {
                                ByteBuffer buf = codecOutputBuffers[status];
                                if (bufferInfo.size > 0) {
                                    // Copies bufferInfo.size bytes from the output buffer's
                                    // current position into a fresh array that is appended to
                                    // outStream.
                                    byte[] chunk = new byte[bufferInfo.size];
                                    /**
                                     * @Method 读取缓冲区数据 到字节数组
                                     */
                                    buf.get(chunk);
                                    /**
                                     * @Method 重置缓冲区位置
                                     */
                                    buf.clear();
                                    if (chunk.length > 0) {
                                        outStream.write(chunk, 0, chunk.length);
                                    }
                                }
                                // The buffer is handed back to the codec only after its bytes are
                                // copied; false means nothing is rendered to a surface.
                                codec.releaseOutputBuffer(status, false);
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    sawOutputEOS = true;
                                }
                            } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                // Output buffer indices refer to the new array after this change,
                                // so it must be refreshed before the next dequeue.
                                codecOutputBuffers = codec.getOutputBuffers();
                            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // The new format is read but not used; the conversion below treats
                                // all output as interleaved 16-bit little-endian samples whatever
                                // the channel count.
                                codec.getOutputFormat();
                            }

                        }
                        final byte[] audioSampleData = outStream.toByteArray();
                        // The codec is stopped and released, and the extractor is released
                        // here.
                        codec.stop();
                        codec.release();
                        /**
                         * @Method 释放底层提取源
                         */
                        mediaExtractor.release();
                        // Pairs of bytes become one short each; for stereo output, left and right
                        // samples stay interleaved in this array.
                        short[] audioFilteredSampleData = bytesToShort(audioSampleData);
                        // Holds the full decoded array while audioFilteredSampleData may be
                        // replaced. If the decoded length does not exceed sampleDataSize, the
                        // decoded signed samples are returned unchanged, possibly shorter than
                        // sampleDataSize and with negative values.
                        final short[] decodedSampleData = audioFilteredSampleData;
                        // 对解码的数据 进行过滤
                        if (audioFilteredSampleData.length > sampleDataSize) {
                            // Example: 44100 samples with a size of 100 gives 441.0, so each
                            // column covers 441 input samples.
                            float xValueCountForOne = audioFilteredSampleData.length / (float) sampleDataSize;
                            // The step is kept fractional so the columns span the whole array.
                            audioFilteredSampleData = new short[sampleDataSize];
                            // 循环取点 获取最大Y的点的值
                            for (int col = 0; col < sampleDataSize; col ++) {
                                // First decoded index of this column; with step 441.0, column 2
                                // starts at x = 882.
                                int x = (int) (col * xValueCountForOne);
                                // Guards the start index; columns after a break keep their initial
                                // value of 0.
                                if (x >= decodedSampleData.length - 1) {
                                    break;
                                }
                                // A sample of -32768 is clamped to 32767 so it still counts as a
                                // full-scale peak.
                                short maxY = absOfSample(decodedSampleData[x]);
                                // Exclusive end of the column, so with step 441.0 column 0 covers
                                // indices 0 to 440 and column 1 covers 441 to 881.
                                int endOfXRange = (int) ((col + 1) * xValueCountForOne);
                                // The length bound keeps the last column inside the array if float
                                // rounding pushes its end past the decoded length.
                                while (x < endOfXRange && x < decodedSampleData.length) {
                                    if (absOfSample(decodedSampleData[x]) > maxY) {
                                        maxY = absOfSample(decodedSampleData[x]);
                                    }
                                    x++;
                                }
                                // Each filtered value is the largest magnitude in its column, so
                                // it is never negative.
                                audioFilteredSampleData[col] = maxY;
                            }
                        }
                        // 让完成回调运行于主线程
                        final short[] filteredSampleData = audioFilteredSampleData;
                        // durationUs comes from the track format's KEY_DURATION, not from the
                        // decoded sample count.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.completion(filteredSampleData, durationUs);
                                }
                            }
                        }, 0);
                        // Stops after the first audio track. If no audio track exists, the
                        // extractor is released and the listener gets null.
                        return;
                    }
                }
                mediaExtractor.release();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.completion(null, 0);
                        }
                    }
                }, 0);
            }
        }).start();

    }

    /**
     * 获取 指定 mime 编码器 支持的 颜色格式
     * default : 返回一个默认的颜色格式
     */
    public static int getColorFormatByType(final String mimeType) {
        // 0 marks that no preferred format has been found yet.
        int colorFormat = 0;
        int[] colorFormatListOfType = getSupportedColorFormatsByType(mimeType);
        // Formats are checked in the order the encoder lists them, so the first YUV420 variant
        // listed wins.
        for (int i : colorFormatListOfType) {
            switch (i) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    colorFormat = i;
                    break;
            }
            // The break inside the switch only leaves the switch; this one stops the scan after
            // the first match.
            if (colorFormat != 0) {
                break;
            }
        }
        // An empty list (no encoder for mimeType) or no listed YUV420 variant falls back to
        // COLOR_FormatYUV420SemiPlanar.
        if (colorFormat <= 0) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
        return colorFormat;
    }

    /**
     * 获取 指定 mime 编码器 支持的 颜色格式
     * 使用 MediaCodecList 的静态方法 遍历所有编码解码器
     */
    public static int[] getSupportedColorFormatsByType(final String mimeType) {
        // Walks the device codec list through the static index API and stops at the first encoder
        // whose supported types equal mimeType exactly, with case-sensitive comparison.
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo findedCodecInfo = null;
        for (int i = 0; i < codecCount && findedCodecInfo == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // 筛选出编码器
            if (codecInfo.isEncoder()) {
                String[] supportedTypes = codecInfo.getSupportedTypes();
                boolean isSupport = false;
                // The inner loop ends as soon as one supported type matches.
                for (int j = 0; j < supportedTypes.length && !isSupport; j++) {
                    isSupport = supportedTypes[j].equals(mimeType);
                }
                if (isSupport) {
                    findedCodecInfo = codecInfo;
                }
            }
        }
        // Returns an empty array when no encoder supports mimeType.
        if (findedCodecInfo == null) {
            return new int[0];
        }
        Log.d("FP", "found" + findedCodecInfo.getName() + "supporting " + mimeType);
        // Only the first matching encoder's color formats are returned, even if later encoders
        // also support mimeType.
        return findedCodecInfo.getCapabilitiesForType(mimeType)
                .colorFormats;
    }

    /**
     * Math.abs promotes the short to int, so -32768 becomes 32768; the min caps it at 32767 before
     * the cast back, and every other value keeps its magnitude.
     */
    private static short absOfSample(short sample) {
        return (short) Math.min(Math.abs(sample), Short.MAX_VALUE);
    }

    /**
     * byte数组 转short数组
     */
    public static short[] bytesToShort(byte[] bytes) {
        // Null input gives null output instead of an exception.
        if (bytes == null) {
            return null;
        }
        // Integer division drops a trailing odd byte; bytes 0x34, 0x12 are read little-endian as
        // the short 0x1234.
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(shorts);
        return shorts;
    }

}
