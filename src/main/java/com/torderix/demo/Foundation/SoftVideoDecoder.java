/*
 * Wraps a native decoder library whose calls all take the string mId, so each instance addresses
 * its own decoder state. decodeToSandbox first copies the source Uri into dir and reports copy
 * progress as 0..0.5. Then, on a new thread, it opens that copy with initDecoder and runs the
 * native decode into dir. It builds small thumbnails from numbered .db files read through
 * NativeYUVImage and posts progress 0.5..0.99, then the thumbnail list with 1.0, to the main
 * thread.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.PickingImage.FileTool;

import java.util.ArrayList;

public class SoftVideoDecoder {
    /**
     * The default Object.toString, class name plus identity hash, names this instance in every
     * native call.
     */
    private String mId = toString();
    private Context mContext;
    private Uri mVideoUri;
    private Thread mDecodeToSandboxThread;

    static
    {
        // Loaded when the class is initialized, before any native method can run.
        System.loadLibrary("ffmpegNative");
    }
    public SoftVideoDecoder(Context context, Uri videoUri) {
        mContext = context;
        mVideoUri = videoUri;
    }

    private native int initDecoder(String id, String videoPath);

    public int initDecoder(String videoPath) {
        return initDecoder(mId, videoPath);
    }

    /** {width, height, fps} of the opened video, upright. */
    private native int[] getVideoInfo(String id);

    public int getWidth() {
        // Each getter calls getVideoInfo again and reads one slot of {width, height, fps}.
        return getVideoInfo(mId)[0];
    }

    public int getHeight() {
        return getVideoInfo(mId)[1];
    }

    public int getFPS() {
        return getVideoInfo(mId)[2];
    }

    /**
     * Decodes the opened video frame by frame on the calling thread, handing each upright frame
     * over as ARGB pixels; a last call with progress 1.0 and null pixels ends it.
     */
    private native int decode(String id, VideoDecoderInterface.DecodeProgressListener_singleFrame listener);

    public void decode(VideoDecoderInterface.DecodeProgressListener_singleFrame listener) {
        decode(mId, listener);
    }

    public interface DecodeProgressListener {
        void updateProgress(float progress);
    }

    private native int decodeToSandbox(String id, String dir, DecodeProgressListener decodeProgressListener);

    public native boolean haveThumbnail(String id);

    public boolean haveThumbnail() {
        return haveThumbnail(mId);
    }

    public void decodeToSandbox(final String dir, final int numberOfThumbnail, final VideoDecoderInterface.DecodeProgressListener decodeProgressListener) {
        // dir is joined by plain concatenation, so a dir of /x/ gives /x/video here and thumbnail
        // paths /x/0.db, /x/1.db and so on.
        final String videoFileName = dir + "video";

        FileTool.copyVideoToFile(mContext, mVideoUri, videoFileName, new FileTool.UpdateCopyVideProgressListener() {
            @Override
            public void updateProgress(String path, float progress) {
                // Copy progress is scaled to 0..0.5 and passed on directly, not posted; progress
                // of 1.0 or more starts decoding instead.
                if (progress < 1.0f) {
                    if(decodeProgressListener != null){
                        decodeProgressListener.updateProgress(null, progress * 0.5f, null);
                    }
                } else {
                    //copy完成后开始解码
                    mDecodeToSandboxThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initDecoder(mId, videoFileName);
                            final ArrayList<Bitmap> thumbnailBitmapList = new ArrayList<Bitmap>();
                            // Progress width per thumbnail: 5 thumbnails give 0.2, and 0 or fewer
                            // turns thumbnails off.
                            final float finalStepProgress = (numberOfThumbnail > 0 ? (1.0f / (float) numberOfThumbnail) : 0.0f);
                            decodeToSandbox(mId, dir, new DecodeProgressListener() {
                                @Override
                                public void updateProgress(final float progress) {
                                    int index = 0;
                                    if (finalStepProgress > 0) {
                                        // Progress 0.45 with step 0.2 gives index 2. At most one
                                        // bitmap is added per callback, and only while the list is
                                        // shorter than index + 1, so a jump over several steps
                                        // loads only the current index's file.
                                        index = (int) (progress / finalStepProgress);
                                    }

                                    if (finalStepProgress > 0 && thumbnailBitmapList.size() < index + 1) {
                                        String fileFullPath = dir + index + ".db";
                                        NativeYUVImage nativeYUVImage = new NativeYUVImage(fileFullPath);
                                        // A file with no size adds nothing, so a later callback at
                                        // the same index tries it again.
                                        if (nativeYUVImage.getWidth() > 0 && nativeYUVImage.getHeight() > 0) {
                                            // Scale is at least 10 and large enough that neither
                                            // side exceeds 100 px: 1920x1080 gives 19.2 and a
                                            // 100x56 thumbnail, while 640x360 keeps 10 and gives
                                            // 64x36.
                                            float scale = 10.0f;
                                            if ((float) nativeYUVImage.getWidth() / 100.0f > scale) {
                                                scale = (float) nativeYUVImage.getWidth() / 100.0f;
                                            }
                                            if ((float) nativeYUVImage.getHeight() / 100.0f > scale) {
                                                scale = (float) nativeYUVImage.getHeight() / 100.0f;
                                            }
                                            int thumbnailWidth = (int) ((float) nativeYUVImage.getWidth() / scale);
                                            int thumbnailHeight = (int) ((float) nativeYUVImage.getHeight() / scale);
                                            VideoFrame videoFrame = new VideoFrame();
                                            videoFrame.setNativeYUVImage(nativeYUVImage);
                                            videoFrame.mCropRect = new RectF(0, 0, 1, 1);
                                            videoFrame.mRotationDegrees = 0;
                                            // The bitmap is taken before release; the crop covers
                                            // the whole frame with no rotation.
                                            Bitmap bitmap = videoFrame.getBitmapForSize(thumbnailWidth, thumbnailHeight);
                                            thumbnailBitmapList.add(bitmap);
                                            videoFrame.release();
                                        }
                                    }

                                    if (decodeProgressListener != null) {
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //解码进度映射到 0.5~0.99，1 留给解码结束
                                                float finalProgress = progress * 0.5f + 0.5f;
                                                if(finalProgress > 0.99){
                                                    finalProgress = 0.99f;
                                                }
                                                decodeProgressListener.updateProgress(null, finalProgress, null);
                                            }
                                        }, 1);
                                    }
                                    // Completion needs progress of exactly 1.0f, and it hands the
                                    // list built on the decoder thread to the listener through a
                                    // main-thread post.
                                    if(progress == 1.0f && decodeProgressListener != null){
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                decodeProgressListener.updateProgress(thumbnailBitmapList, 1.0f, null);
                                            }
                                        }, 1);
                                    }
                                }
                            });
                        }
                    });
                    mDecodeToSandboxThread.start();
                }
            }
        });
    }
}
