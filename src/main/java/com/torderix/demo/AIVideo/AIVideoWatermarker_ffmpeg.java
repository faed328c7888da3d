/*
 * Burns a fixed label into the top-left corner of every frame of a video and re-encodes the result
 * next to the source file, carrying over the source audio when there is any. addWatermarkToVideo
 * runs on a new thread. It opens a SoftVideoDecoder for pictures and a HardVideoDecoder for audio,
 * then createVideoX264Encoder creates and starts the encoder, retrying with odd sizes rounded up
 * to even. Each decoded ARGB frame is scaled to the encoder size if needed, stamped by
 * addWatermarkToBitmap and encoded, with audio chunks interleaved by timestamp. Decoders, encoder
 * and the current audio chunk are instance fields, so a second run on one instance replaces them.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.torderix.demo.Foundation.AudioSamples;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.SoftVideoDecoder;
import com.torderix.demo.Foundation.VideoDecoderInterface;
import com.torderix.demo.Foundation.VideoX264Encoder;

/**
 * AI视频标识处理类
 * 在视频左上角添加"AI生成"文字标识，白色字体、半透明黑色背景
 * - 使用 SoftVideoDecoder 解码视频帧
 * - 逐帧添加标识
 * - 使用 VideoX264Encoder 编码输出
 */
public class AIVideoWatermarker_ffmpeg {
    public static final String TAG = "AIVideoWatermarker_ffmpeg";
    public static final String WATERMARK_TEXT = "AI生成"; // 标识文字

    /**
     * mSoftVideoDecoder supplies the frames. mAudioDecoder is opened on the same file but only its
     * audio methods are used.
     */
    public SoftVideoDecoder mSoftVideoDecoder;
    public HardVideoDecoder mAudioDecoder;
    public VideoX264Encoder mVideoX264Encoder;
    /**
     * Last audio chunk pulled from mAudioDecoder and already encoded. Null means nothing has been
     * pulled yet, which decides whether the per-frame audio step primes the queue or catches up to
     * the video time.
     */
    public AudioSamples mCurrentAudioSamples = null;

    /**
     * 处理回调接口
     */
    public interface WatermarkCallback {
        void onProgress(float progress);
        void onSuccess(String outputFilePath);
        void onError(String error);
    }

    /**
     * 给单帧图片添加左上角标识
     * 标识宽度为图片宽度的1/8，文字内边距为标识宽度的1/10，半透明黑色背景
     */
    public static Bitmap addWatermarkToBitmap(Bitmap originalBitmap) {
        // Any failure yields null rather than an exception, and the caller's bitmap is only read,
        // never drawn on or recycled here.
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            android.util.Log.e(TAG, "原始图片无效");
            return null;
        }
        
        Bitmap watermarkedBitmap = null;
        try {
            // 复制一份以便修改
            watermarkedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            
            if (watermarkedBitmap == null) {
                android.util.Log.e(TAG, "创建位图副本失败");
                return null;
            }
            
            // 使用Canvas直接绘制标识元素
            Canvas canvas = new Canvas(watermarkedBitmap);
            
            // 计算标识尺寸：占图片宽度的1/8
            int imageWidth = originalBitmap.getWidth();
            // Example for a 1920-pixel-wide frame: the box is 240 wide, padding is 24, so the
            // label may use at most 192 pixels.
            int rectWidth = (int) (imageWidth / 8.0f);
            
            // 使用占满标识宽度的方式计算文字大小
            int minTextSize = 20;
            // The nested max always gives at least 72. A 640-wide frame gives 0.4*80 = 32, so the
            // ceiling is 72; a 1920-wide frame gives 96.
            int maxTextSize = Math.max(24, Math.max(72, Math.max(5, (int)(rectWidth * 0.4f)))); // 最大文字尺寸至少为72
            int textSize;
            
            // 创建文字画笔并进行文字尺寸计算，文字内边距为标识宽度的1/10
            final int padding = (int) (rectWidth / 10.0f);
            int maxTextWidth = rectWidth - padding * 2;  // 最大可用宽度（考虑padding）
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(Typeface.MONOSPACE);  // 使用等宽字体
            textPaint.setColor(Color.WHITE);  // 文字颜色为白色
            int left = minTextSize;
            int right = maxTextSize;
            textSize = minTextSize;
            // Binary search for the largest whole text size between 20 and the ceiling whose
            // measured label width fits maxTextWidth. A fitting probe raises the lower bound and
            // records the size, a too-wide probe lowers the upper bound, so a range of 20 to 96
            // needs about seven measurements.
            while (left <= right) {
                int mid = (left + right) / 2;
                textPaint.setTextSize(mid);
                float textWidth = textPaint.measureText(WATERMARK_TEXT);
                if (textWidth <= maxTextWidth) {
                    // 文字宽度合适，尝试更大的尺寸
                    textSize = mid;
                    left = mid + 1;
                } else {
                    // 文字太宽，尝试更小的尺寸
                    right = mid - 1;
                }
            }
            // 设置最终的文字大小
            textPaint.setTextSize(textSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            textPaint.measureText(WATERMARK_TEXT);
            // The box height is the font's full ascent-to-descent span, so it follows the chosen
            // text size, not the image height.
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            
            // 设置边距为文字尺寸的1/5，最小1像素
            int space = Math.max(1, (int) (textSize / 5.0f));
            
            // 计算左上角位置
            float x = space;  // 标识矩形的左边距
            float y1 = space; // 标识矩形的上边距
            float y2 = textHeight + space;        // 标识矩形的下边缘
            float rectHeight = y2 - y1;

            // 文字基线位置
            float textY = y1 - fontMetrics.ascent;
            
            // 计算自定义的圆角半径
            float radius = Math.max(1, rectWidth / 15.0f);
            
            // 使用Canvas绘制半透明黑色圆角矩形背景
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setColor(Color.argb(77, 0, 0, 0)); // 约30%不透明度的黑色 (0.3 * 255 ≈ 77)
            RectF rectF = new RectF(x, y1, x + rectWidth, y2);
            canvas.drawRoundRect(rectF, radius, radius, rectPaint);
            
            // 使用Canvas绘制白色文字
            canvas.drawText(WATERMARK_TEXT, x + padding, textY, textPaint);
            
            // 绘制矩形边框（使用自定义的radius值）
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);     // 设置为描边样式
            borderPaint.setColor(Color.WHITE);          // 设置边框颜色为白色
            borderPaint.setStrokeWidth(Math.max(1, (int)(radius / 4.0f))); // 设置边框粗细为radius的1/4，最小1像素
            
            // 绘制圆角矩形边框
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);
            
            android.util.Log.d(TAG, "标识添加成功，矩形宽度: " + rectWidth + ", 字体大小: " + textSize + ", 矩形尺寸: " + rectWidth + "x" + rectHeight);
            return watermarkedBitmap;
            
        } catch (Exception e) {
            android.util.Log.e(TAG, "添加标识失败", e);
            // The copy is freed here because it will not be returned.
            if (watermarkedBitmap != null && !watermarkedBitmap.isRecycled()) {
                watermarkedBitmap.recycle();
            }
            return null;
        }
    }

    /**
     * 对原始视频进行处理：逐帧添加标识，支持保留视频的原音频
     * @param context Context
     * @param srcVideoPath 视频文件路径
     * @param callback 处理回调接口
     */
    public void addWatermarkToVideo(
        Context context,
        String srcVideoPath,
        WatermarkCallback callback
    ) {
        // 在后台线程中处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exceptions that reach this catch, from setup or from decoding, are logged and
                // passed once to onError, using the message or the exception text when the message
                // is null.
                try {
                    // 初始化SoftVideoDecoder
                    mSoftVideoDecoder = new SoftVideoDecoder(context, null);
                    mSoftVideoDecoder.initDecoder(srcVideoPath);
                    // Reset so a new run begins by priming audio instead of comparing against a
                    // chunk left over from an earlier run.
                    mCurrentAudioSamples = null;
                    mAudioDecoder = new HardVideoDecoder();
                    mAudioDecoder.initDecoder(srcVideoPath, 1);
                    
                    // 生成输出文件路径
                    String finalOutputFileName ;
                    // Example: "/x/clip.mp4" becomes "/x/clip_watermarked.mp4", while
                    // "/x/clip.mov" becomes "/x/clip.mov_watermarked.mp4". The check is
                    // case-sensitive, so ".MP4" takes the second branch.
                    if (srcVideoPath.endsWith(".mp4"))
                        finalOutputFileName = srcVideoPath.substring(0, srcVideoPath.length() - ".mp4".length()) + "_watermarked.mp4";
                    else
                        finalOutputFileName = srcVideoPath + "_watermarked.mp4";
                    
                    // outputSize receives the size the encoder accepted, which can differ from the
                    // decoded size. It is a final array so the listener below can read it.
                    final int[] outputSize = new int[2];
                    int[] videoSize = new int[2];
                    videoSize[0] = mSoftVideoDecoder.getWidth();
                    videoSize[1] = mSoftVideoDecoder.getHeight();
                    
                    // 创建编码器
                    if (!createVideoX264Encoder(
                        mSoftVideoDecoder.getFPS(),
                        finalOutputFileName,
                        videoSize,
                        outputSize)
                    ) {
                        android.util.Log.e(TAG, "创建编码器失败");
                        mAudioDecoder.release();
                        if (callback != null) {
                            callback.onError("创建编码器失败");
                        }
                        return;
                    }
                    // 注意：不要在这里调用 start()，因为 createVideoX264Encoder 已经调用了
                    
                    // 逐帧处理
                    mSoftVideoDecoder.decode(new VideoDecoderInterface.DecodeProgressListener_singleFrame() {
                        @Override
                        public void updateProgress(int frameIndex, float progress, int videoWidth, int videoHeight, int[] argb) {
                            // 检查是否解码完成
                            if (progress >= 1.0f && argb == null) {
                                // 解码完成
                                mVideoX264Encoder.stop();
                                mAudioDecoder.release();
                                if (callback != null) {
                                    callback.onProgress(progress);
                                    callback.onSuccess(finalOutputFileName);
                                }
                                return;
                            }
                            
                            // 添加标识
                            Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                            bitmap.setPixels(argb, 0, videoWidth, 0, 0, videoWidth, videoHeight);
                            // 如果 bitmap 尺寸与编码器输出尺寸不同，需要缩放到输出尺寸
                            if (outputSize[0] != videoWidth || outputSize[1] != videoHeight) {
                                float scaleX = (float) outputSize[0] / videoWidth;
                                float scaleY = (float) outputSize[1] / videoHeight;
                                android.graphics.Matrix matrix = new android.graphics.Matrix();
                                matrix.postScale(scaleX, scaleY);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                            }
                            Bitmap watermarkedBitmap = addWatermarkToBitmap(bitmap);
                            
                            // 编码帧
                            int[] data = new int[watermarkedBitmap.getWidth() * watermarkedBitmap.getHeight()];
                            watermarkedBitmap.getPixels(data, 0, watermarkedBitmap.getWidth(), 0, 0, watermarkedBitmap.getWidth(), watermarkedBitmap.getHeight());
                            mVideoX264Encoder.encodeVideoFrameARGB(data);
                            
                            // 编码音频
                            if (mAudioDecoder.includeAudioTrack()) {
                                if (null != mCurrentAudioSamples) {
                                    // Frame time in seconds; for example frame 50 at 25 fps is
                                    // 2.0. Chunk timestamps are divided by 10^6 to compare in the
                                    // same unit.
                                    double video_pts = frameIndex / ((double) mSoftVideoDecoder.getFPS());
                                    // Pulls and encodes chunks while the held chunk is earlier
                                    // than the frame time, stopping at audio end or a null read.
                                    // At frame 50 and 25 fps it drains every chunk stamped before
                                    // 2.0 s plus the first one at or after it.
                                    while (!mAudioDecoder.isAudioEOF() && video_pts > mCurrentAudioSamples.mPTS / Math.pow(10, 6)) {
                                        try {
                                            mCurrentAudioSamples = mAudioDecoder.copyNextAudioSamples_timeout((long)(3 * Math.pow(10, 6)));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (null == mCurrentAudioSamples) {
                                            break;
                                        }
                                        mVideoX264Encoder.encodeAudioSamples(mCurrentAudioSamples.mSamples);
                                    }
                                } else {
                                    if (mAudioDecoder.peekAudioSamplesQueueSize() > 0) {
                                        try {
                                            mCurrentAudioSamples = mAudioDecoder.copyNextAudioSamples_timeout((long)(3 * Math.pow(10, 6)));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (null != mCurrentAudioSamples) {
                                            mVideoX264Encoder.encodeAudioSamples(mCurrentAudioSamples.mSamples);
                                        }
                                    } else {
                                        // Nothing queued yet, so audio decoding is started here,
                                        // and a later frame picks up what it has produced.
                                        mAudioDecoder.startDecode(1);
                                    }
                                }
                            }
                            
                            // 回调进度
                            if (callback != null) {
                                // Reports the decoder's own fraction for this frame.
                                callback.onProgress(progress);
                            }
                        }
                    });
                    
                } catch (Exception e) {
                    android.util.Log.e(TAG, "处理视频失败", e);
                    if (mVideoX264Encoder != null) {
                        mVideoX264Encoder.stop();
                    }
                    if (mAudioDecoder != null) {
                        mAudioDecoder.release();
                    }
                    if (callback != null) {
                        String errorMsg = "处理视频失败: " + (e.getMessage() != null ? e.getMessage() : e.toString());
                        callback.onError(errorMsg);
                    }
                }
            }
        }).start();
    }
    
    /**
     * Creates the encoder with an audio track only when mAudioDecoder exists and reports one, then
     * loops init and start until start returns 0, writing the accepted size into outputSize and
     * returning true. A start that throws returns false. Any other nonzero result bumps an odd
     * width or height up by one and tries again; for example 1081x721 is retried as 1082x722. When
     * both are already even there is nothing left to try, and it returns false.
     * mAudioDecoder must be set up first so the audio decision uses its track info.
     */
    private boolean createVideoX264Encoder(
        final int fps,
        String out_file,
        final int[] videoSize,
        int[] outputSize
    ) {
        mVideoX264Encoder = new VideoX264Encoder();
        boolean isIncludeAudioTrack = false;
        if (null != mAudioDecoder) {
            isIncludeAudioTrack = mAudioDecoder.includeAudioTrack();
        }
        int TRY_OUT_WIDTH = videoSize[0];
        int TRY_OUT_HEIGHT = videoSize[1];
        while (true) {
            // 尝试以 TRY_OUT_WIDTH * TRY_OUT_HEIGHT 分辨率输出
            if (isIncludeAudioTrack)
                mVideoX264Encoder.initEncoder(out_file, fps, isIncludeAudioTrack, mAudioDecoder.getSampleRate(), mAudioDecoder.getChannelCount(), TRY_OUT_WIDTH, TRY_OUT_HEIGHT, true);
            else
                mVideoX264Encoder.initEncoder(out_file, fps, false, 0, 0, TRY_OUT_WIDTH, TRY_OUT_HEIGHT, true);
            // 初始化完成后，立即尝试 start()
            int ret = 0;
            try {
                // start() is called here, so callers must not start the encoder again.
                ret = mVideoX264Encoder.start();
            } catch (Exception e) {
                e.printStackTrace();
                // -255 is the marker checked below for a start that threw.
                ret = -255;
            }
            if (ret == 0) {
                // 成功
                outputSize[0] = TRY_OUT_WIDTH;
                outputSize[1] = TRY_OUT_HEIGHT;
                break;
            }
            // 启动时发生异常
            if (ret == -255)
                return false;
            // 尝试调整分辨率
            if (TRY_OUT_WIDTH % 2 == 0 && TRY_OUT_HEIGHT % 2 == 0)
                return false;
            if (TRY_OUT_WIDTH % 2 != 0)
                TRY_OUT_WIDTH++;
            if (TRY_OUT_HEIGHT % 2 != 0)
                TRY_OUT_HEIGHT++;
        }
        return true;
    }
}
