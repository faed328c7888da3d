/*
 * Static helpers for an Android UI. They format a second count as a clock string, load bitmaps
 * from raw resources, asset files, file paths and content URIs either on the calling thread or on
 * a new background thread, size text, rotate bitmaps and convert bytes. Each async loader is a
 * Runnable started on its own Thread; it stores its result in a field and hands it to an
 * AsyncGetBitmapListener through postOnMainThread with a 1 ms delay, so the listener runs on the
 * main looper and can touch an ImageView. When a target Size is given, decoding first does a
 * bounds-only pass and then uses getFitInSampleSize. Full-size URI loads correct EXIF rotation
 * with getBitmapDegree and rotaingImageView, and caught I/O failures are printed and surface as a
 * null bitmap.
 */
package com.torderix.demo;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.widget.ImageView;

import com.torderix.demo.Foundation.CCReentrantLock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class AllSmallTool {
    /**
     * Formats a count as colon-separated two-digit groups by repeatedly taking the remainder mod
     * 60 and prepending it. For 3725 the loop yields 05, then 02 (from 62), then 01, giving
     * 01:02:05. An input of 59 gives 59, which is padded to 00:59, and zero or any negative value
     * skips the loop and returns 00:00. Splitting by 60 continues beyond hours, so 216000 becomes
     * 01:00:00:00.
     */
    public static String second2String(long second){
        String re = "";
        while(second > 0){
            long t = second % 60;
            String add = t + "";
            if(add.length() == 1){
                add = "0" + add;
            }
            if(re.length() > 0){
                re = ":" + re;
            }
            re = add + re;
            second = (second - t) / 60;
        }
        if(re.length() == 0){
            re = "00:00";
        }
        else if(re.length() == 2){
            re = "00:" + re;
        }
        return re;
    }


    /**
     * Background job that decodes a raw resource by id; the result stays in mBitmap until the
     * main-thread callback hands it to the listener.
     */
    private static class AsyncGetBitmapRunnable implements Runnable{
        Resources mRes;
        int mId;
        Bitmap mBitmap = null;
        AsyncGetBitmapListener mListener;

        public AsyncGetBitmapRunnable(Resources res, int id, AsyncGetBitmapListener listener){
            mRes = res;
            mId = id;
            mListener = listener;
        }

        @Override
        public void run() {
            Options opt = new Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is;
            // A missing resource or read error is only printed and leaves mBitmap null; the
            // listener is still called, with null.
            try {
                is = mRes.openRawResource(mId);
                byte[] ba = getBytes(is);
                is.close();
                if(ba == null){
                    mBitmap = null;
                } else {
                    mBitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length, opt);
                }
            } catch (Resources.NotFoundException | IOException e) {
                e.printStackTrace();
            }

            // The 1 ms delay makes postOnMainThread start a helper thread and then post to the
            // main looper, so the listener runs on the main thread even though run() executes on a
            // worker thread.
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.completeBitmap(mBitmap);
                        // Clears the field after delivery so the finished runnable stops
                        // referencing the bitmap once the listener has it.
                        mBitmap = null;
                    }
                }
            }, 1);
        }
    }

    /**
     * Background job that decodes an image file by path, either at full size or subsampled toward
     * mSize; a null path delivers null.
     */
    private static class AsyncGetFileBitmapRunnable implements Runnable{
        String mFilePath;
        Size mSize;
        Bitmap mBitmap;
        AsyncGetBitmapListener mListener;

        public AsyncGetFileBitmapRunnable(String filePath, Size size, AsyncGetBitmapListener listener){
            mFilePath = filePath;
            mSize = size;
            mListener = listener;
        }

        @Override
        public void run() {
            Bitmap bm;

            if(mFilePath == null){
                mBitmap = null;
            } else {
                // Without a target size the file is decoded at full resolution (sample size 1).
                if(mSize == null){
                    InputStream is;
                    try{
                        is = new FileInputStream(mFilePath);
                        byte[] ba = getBytes(is);
                        is.close();
                        if(ba == null){
                            mBitmap = null;
                        } else {
                            Options options = new Options();
                            options.inSampleSize = 1;
                            options.inJustDecodeBounds = false;
                            mBitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length, options);
                        }
                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    InputStream is;
                    try{
                        is = new FileInputStream(mFilePath);
                        byte[] ba = getBytes(is);
                        is.close();
                        if(ba == null){
                            mBitmap = null;
                        } else {
                            Options op = new Options();
                            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // This first pass only fills op.outWidth and op.outHeight, which
                            // getFitInSampleSize reads; with inJustDecodeBounds set the decoder
                            // returns no pixels.
                            op.inJustDecodeBounds = true;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length, op);
                            op.inSampleSize = getFitInSampleSize(mSize.getWidth(), mSize.getHeight(), op);
                            // The same Options object is reused for the real decode, so
                            // inJustDecodeBounds must be reset or the second call would also
                            // return no pixels.
                            op.inJustDecodeBounds = false;
                            bm = BitmapFactory.decodeByteArray(ba, 0, ba.length, op);
                            mBitmap = bm;
                        }
                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The listener is called even when the file was missing or unreadable, with mBitmap
            // still null.
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.completeBitmap(mBitmap);
                    }
                }
            }, 1);
        }
    }


    /**
     * Loads a raw resource off the main thread and sets it on imageView. A null result triggers
     * exactly one more attempt on a new thread, and a second null leaves the view unchanged.
     */
    public static void asyncSetImageBitmap(Resources res, int id, final ImageView imageView){
        Thread thread = new Thread(new AsyncGetBitmapRunnable(res, id, new AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                if(bitmap != null){
                    imageView.setImageBitmap(bitmap);
                } else {
                    // retry once when the first decode failed
                    Thread thread = new Thread(new AsyncGetBitmapRunnable(res, id, new AsyncGetBitmapListener() {
                        @Override
                        public void completeBitmap(Bitmap bitmap) {
                            if(bitmap != null){
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }));
                    thread.start();
                }
            }
        }));
        thread.start();
    }

    /**
     * Full-resolution file load; the listener sets whatever comes back, so a failed load puts a
     * null bitmap on the view.
     */
    public static void asyncSetImageBitmap(String filePath, final ImageView imageView){
        Thread thread = new Thread(new AsyncGetFileBitmapRunnable(filePath, null, new AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }));
        thread.start();
    }

    /**
     * Same as the two-argument form but decodes with a sample size chosen from size, trading
     * resolution for memory.
     */
    public static void asyncSetImageBitmap(String filePath, final Size size, final ImageView imageView){
        Thread thread = new Thread(new AsyncGetFileBitmapRunnable(filePath, size, new AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }));
        thread.start();
    }



    /**
     * Background job that decodes a file from the app's assets with default options and delivers
     * it the same way as the resource loader.
     */
    private static class AsyncGetBitmapFromAssetsFileRunnable implements Runnable{
        Context mContext;
        String mAssetsFileName;
        Bitmap mBitmap;
        AsyncGetBitmapListener mListener;

        public AsyncGetBitmapFromAssetsFileRunnable(Context context, String fileName, AsyncGetBitmapListener listener){
            mContext = context;
            mAssetsFileName = fileName;
            mListener = listener;
        }

        @Override
        public void run() {
            AssetManager assetManager = mContext.getResources().getAssets();
            InputStream is;
            // An IOException from open or read leaves mBitmap null; the callback below still
            // fires.
            try {
                is = assetManager.open(mAssetsFileName);
                byte[] bytes = getBytes(is);
                is.close();
                if(bytes == null){
                    mBitmap = null;
                } else {
                    mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.completeBitmap(mBitmap);
                        mBitmap = null;
                    }
                }
            }, 1);
        }
    }

    /**
     * Async asset load whose callback sets the result, null included, on imageView.
     */
    public static void asyncSetImageBitmapFromAssetsFile(Context context, String fileName, final ImageView imageView){
        Thread thread = new Thread(new AsyncGetBitmapFromAssetsFileRunnable(context, fileName, new AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }));
        thread.start();
    }

    /**
     * Blocking counterpart of the asset loader: it reads and decodes on the caller's thread and
     * returns null when the asset can't be opened or its bytes can't be decoded.
     */
    public static Bitmap syncGetBitmapFromAssetsFile(Context context, String fileName){
        AssetManager assetManager = context.getResources().getAssets();
        InputStream is;
        Bitmap bm = null;
        try {
            is = assetManager.open(fileName);
            byte[]bytes = getBytes(is);
            is.close();
            if(bytes != null){
                bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }




    /**
     * Full-resolution variant; the null size selects the no-subsampling branch below.
     */
    public static Bitmap syncGetBitmapFromFile(String filePath){
        return syncGetBitmapFromFile(filePath, null);
    }

    /**
     * Decodes a file on the calling thread. With a size it decodes twice, first for bounds only
     * and then with the computed sample size, and a missing or unreadable file returns null.
     */
    public static Bitmap syncGetBitmapFromFile(String filePath, Size size){
        InputStream is;
        Bitmap b = null;
        try {
            if(size == null){
                is = new FileInputStream(filePath);
                byte[] ba = getBytes(is);
                is.close();
                if(ba != null){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    b = BitmapFactory.decodeByteArray(ba, 0, ba.length, options);
                }
            } else {
                is = new FileInputStream(filePath);
                byte[] ba = getBytes(is);
                is.close();
                if(ba != null){
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // Bounds-only decode that fills op.outWidth and op.outHeight for
                    // getFitInSampleSize; its return value is ignored.
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(ba, 0, ba.length, op);
                    op.inSampleSize = getFitInSampleSize(size.getWidth(), size.getHeight(), op);
                    op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    op.inJustDecodeBounds = false;
                    b = BitmapFactory.decodeByteArray(ba, 0, ba.length, op);
                }
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }



    /**
     * Runs the resource decode on a new thread and delivers the bitmap, possibly null, to listener
     * on the main thread.
     */
    public static void asyncGetBitmap(Resources res, int id, AsyncGetBitmapListener listener){
        Thread thread = new Thread(new AsyncGetBitmapRunnable(res, id, listener));
        thread.start();
    }




    /**
     * Background job that fetches an image or video from a content URI, making up to mNumberOfTry
     * attempts with a 500 ms pause after each failed one. With no size it decodes the full stream
     * and applies EXIF rotation; with a size it asks the platform for a thumbnail.
     */
    private static class AsyncGetThumbnailFromUriRunnable implements Runnable{
        Context mContext;
        boolean mIsVideo;
        /**
         * MediaStore row id, read only for thumbnails below API 29 when a size is given.
         */
        int mId;
        Uri mUri;
        Size mSize;
        /**
         * -1 means the stream is read with the blocking getBytes; any other value is passed to the
         * timed getBytes.
         */
        long mTimeout_once = -1;
        /**
         * Number of attempts; zero or less skips the loop and delivers null.
         */
        int mNumberOfTry = 1;
        Bitmap mBitmap;
        AsyncGetBitmapListener mListener;
        int maxSize = 4096;

        public AsyncGetThumbnailFromUriRunnable(Context context, boolean isVideo, int id, Uri uri, Size size, int numberOfTry, long timeout_once, AsyncGetBitmapListener listener){
            mContext = context;
            mIsVideo = isVideo;
            mId = id;
            mUri = uri;
            mSize = size;
            mListener = listener;
            mNumberOfTry = numberOfTry;
            mTimeout_once = timeout_once;
        }

        public AsyncGetThumbnailFromUriRunnable(Context context, boolean isVideo, int id, Uri uri, Size size, AsyncGetBitmapListener listener){
            mContext = context;
            mIsVideo = isVideo;
            mId = id;
            mUri = uri;
            mSize = size;
            mListener = listener;
            mTimeout_once = -1;
            mNumberOfTry = 1;
        }

        @Override
        public void run() {
            // A null URI delivers null at once without any attempt.
            if(mUri == null){
                mBitmap = null;
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mListener != null){
                            mListener.completeBitmap(mBitmap);
                        }
                    }
                }, 1);
                return;
            }

            // Each pass overwrites mBitmap. The loop ends on the first non-null result, otherwise
            // after mNumberOfTry passes with mBitmap null.
            for(int t = 0; t < mNumberOfTry; t++){
                try {
                    if(mSize == null){
                        InputStream is = mContext.getContentResolver().openInputStream(mUri);
                        Bitmap bm;
                        byte[]bytes;
                        if(mTimeout_once == -1){
                            bytes = getBytes(is);
                        } else {
                            // The timed read returns null when the stream is not fully read in
                            // time, which gives a null bitmap for this attempt.
                            bytes = getBytes(is, mTimeout_once);
                        }
                        is.close();
                        if(bytes == null){
                            mBitmap = null;
                        } else {
                            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // getBitmapDegree opens its own stream on the URI, because the one
                            // above has already been read to the end.
                            int degree = getBitmapDegree(mContext, mUri);
                            is.close();
                            if(degree == 0){
                                mBitmap = bm;
                            }
                            else {
                                // rotaingImageView negates its angle, so -degree ends up as
                                // postRotate(degree); for ROTATE_90 that is postRotate(90). The
                                // decoded bitmap is recycled when a rotated copy is made.
                                mBitmap = rotaingImageView(bm, -degree);
                            }
                        }
                    } else {
                        // From API 29 the content resolver builds a thumbnail for mSize directly.
                        // Older releases use MediaStore MINI_KIND thumbnails looked up by mId, and
                        // mSize is not read.
                        if(Build.VERSION.SDK_INT >= 29){
                            Bitmap bitmap = mContext.getContentResolver().loadThumbnail(mUri, mSize, null);
                            mBitmap = bitmap;
                        } else {
                            if(mIsVideo){
                                Bitmap thumb;
                                try{
                                    int kind = MediaStore.Video.Thumbnails.MINI_KIND;
                                    thumb = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), mId, kind, null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    thumb = null;
                                }
                                mBitmap = thumb;
                            } else {
                                Bitmap thumb;
                                try{
                                    int kind = MediaStore.Images.Thumbnails.MINI_KIND;
                                    thumb = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mId, kind, null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    thumb = null;
                                }
                                mBitmap = thumb;
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null here covers both a failed decode and a caught exception; only then does
                // the thread sleep, which also happens after the final attempt.
                if(mBitmap != null){
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.completeBitmap(mBitmap);
                    }
                }
            }, 1);
        }
    }




    /**
     * Blocking version of the URI loader with a single attempt and no timeout. Unlike the async
     * job, an image below API 29 with a size is decoded from the stream with a sample size rather
     * than through MediaStore. Only FileNotFoundException and IOException are caught; other
     * exceptions reach the caller.
     */
    public static Bitmap syncGetThumbnailFromUri(Context context, boolean isVideo, int id, Uri uri, Size size){
        Bitmap bitmap = null;

        if(uri == null){
            return null;
        }

        try {
            if(size == null){
                InputStream is = context.getContentResolver().openInputStream(uri);
                byte[]bytes;
                bytes = getBytes(is);
                is.close();
                if(bytes == null){
                    bitmap = null;
                } else {
                    Options options = new Options();
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    int degree = getBitmapDegree(context, uri);
                    if(degree == 0){
                        bitmap = decodedBitmap;
                    }
                    else {
                        bitmap = rotaingImageView(decodedBitmap, -degree);
                    }
                }
                is.close();
            } else {
                if(Build.VERSION.SDK_INT >= 29){
                    Bitmap thumb = context.getContentResolver().loadThumbnail(uri, size, null);
                    bitmap = thumb;
                } else {
                    if(isVideo){
                        Bitmap thumb;
                        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
                        thumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, null);
                        bitmap = thumb;
                    } else {
                        InputStream is;
                        byte [] by;
                        Options op;
                        is = context.getContentResolver().openInputStream(uri);
                        // A null stream returns null early instead of being passed to getBytes.
                        if(is == null){
                            return null;
                        }
                        by = getBytes(is);
                        is.close();
                        if(by != null){
                        op = new Options();
                        op.inJustDecodeBounds = true;
                        Bitmap b = BitmapFactory.decodeByteArray(by, 0, by.length, op);
                            op.inSampleSize = getFitInSampleSize(size.getWidth(), size.getHeight(), op);
                            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            op.inJustDecodeBounds = false;
                            b = BitmapFactory.decodeByteArray(by, 0, by.length, op);
                            bitmap = b;
                        }
                    }
                }
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }




    /**
     * Single attempt with no timeout; the bitmap, possibly null, reaches listener on the main
     * thread.
     */
    public static void asyncGetThumbnailFromUri(Context context, boolean isVideo, int id, Uri uri, Size size, AsyncGetBitmapListener listener){
        Thread thread = new Thread(new AsyncGetThumbnailFromUriRunnable(context, isVideo, id, uri, size, listener));
        thread.start();
    }

    /**
     * Lets the caller set the attempt count and a per-read timeout; a timeout_once of -1 selects
     * the blocking read.
     */
    public static void asyncGetThumbnailFromUri(Context context, boolean isVideo, int id, Uri uri, Size size, int numberOfTry, long timeout_once, AsyncGetBitmapListener listener){
        Thread thread = new Thread(new AsyncGetThumbnailFromUriRunnable(context, isVideo, id, uri, size, numberOfTry, timeout_once, listener));
        thread.start();
    }

    /**
     * Loads the media thumbnail in the background and sets it on the ImageView; a null uri (an empty
     * slot) clears the view.
     */
    public static void asyncSetImageThumbnail(Context context, boolean isVideo, int id, Uri uri, Size size, final ImageView imageView){
        if(uri == null){
            imageView.setImageBitmap(null);
            return;
        }
        // The callback runs on the main thread, so the view is updated there, null included.
        asyncGetThumbnailFromUri(context, isVideo, id, uri, size, new AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }



    /**
     * Reads is to end of stream in 1 KB chunks and returns all the bytes. It blocks until EOF,
     * never returns null, and leaves closing is to the caller.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // buffer for portion of data from the stream
        int len = 0;
        while ((len=is.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }

        outstream.close();
        // close the output stream when complete //
        return outstream.toByteArray();
    }




    /**
     * Performs the same read as the one-argument getBytes, but on a helper thread while the caller
     * waits on a condition for up to timeout, which the await below interprets in microseconds. It
     * returns the bytes if the helper reached end of stream in time and null otherwise. If the
     * read throws, the helper exits without signalling, so the caller waits the full timeout and
     * gets null.
     */
    public static byte[] getBytes(InputStream is, long timeout) throws IOException {
        final ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024]; // buffer for portion of data from the stream
        final InputStream is2 = is;

        CCReentrantLock lock = new CCReentrantLock();
        Condition condition = lock.newCondition();
        final CCReentrantLock lock2 = lock;
        final Condition condition2 = condition;
        // One-element array so the anonymous Runnable can set a flag the caller reads; it is
        // written under lock and first checked under lock.
        final boolean [] readComplete = {false};

        // read on a separate thread so the caller can give up after the timeout
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                int len = 0;
                try {
                    while ((len=is2.read(buffer)) != -1) {
                        Log.v("FP", "len = " + len + ", i = " + i);
                        outstream.write(buffer, 0, len);
                        Log.v("FP", "outstream.write");
                        i++;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Setting the flag and signalling under the lock pairs with the caller's
                // check-then-await. A read that finishes before the caller starts waiting is then
                // seen through the flag, not through a missed signal.
                lock2.lock();
                readComplete[0] = true;
                try {
                    condition2.signal();
                }catch (Exception e){
                    e.printStackTrace();
                }
                lock2.unlock();
            }
        });
        thread.start();

        lock.lock();
        // Skips the wait when the helper has already finished. The await can also end early on a
        // spurious wakeup, and the flag below decides the result either way.
        if(!readComplete[0]){
            try {
                condition.await(timeout, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        lock.unlock();


        Log.v("FP", "outstream.close 11");
        outstream.close();
        // A timeout and a read failure both end here with readComplete still false.
        if(readComplete[0]){
            return outstream.toByteArray();
        } else {
            try {
                thread.interrupt();
                thread.stop();
            } catch (Exception e){
            }
            return null;
        }
    }

    /**
     * Chooses a decode subsampling factor from bounds that an earlier bounds-only decode stored in
     * options. Each ratio is rounded to nearest and the larger one wins: a 4000x3000 image for
     * 1000x1000 gives round(4.0)=4 and round(3.0)=3, so 4. An image within the request in both
     * dimensions keeps 1.
     */
    public static int getFitInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.max(halfWidth, halfHeight);
        }
        return inSampleSize;
    }




    /**
     * A delay of 0 runs rn inline when already on the main looper and posts it otherwise. Any
     * other delay starts a new thread that sleeps for delayedMillis, sleeping again up to two more
     * times if interrupted. It then posts rn to the main looper, so in that branch rn runs on the
     * main thread but never synchronously.
     */
    public static void postOnMainThread(final Runnable rn, final long delayedMillis){
        if(delayedMillis == 0){
            if(Looper.myLooper() != Looper.getMainLooper()){
                new Handler(Looper.getMainLooper()).post(rn);
            } else {
                rn.run();
            }
        }
        else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delayedMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(delayedMillis);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            try {
                                Thread.sleep(delayedMillis);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(rn);
                }
            });
            thread.start();
        }
    }


    /**
     * Callback for the async loaders; completeBitmap is invoked on the main thread, with null when
     * loading failed.
     */
    public interface AsyncGetBitmapListener{
        void completeBitmap(Bitmap bitmap);
    }

    /**
     * Estimates the text size at which text spans desiredWidth by measuring it at size 48 and
     * scaling linearly. Text 240 px wide at 48 with desiredWidth 120 gives 48 * 120 / 240 = 24.
     * The method leaves paint's text size at 48, and text with zero measured width makes the float
     * division yield infinity or NaN.
     */
    public static float textSizeForWidth(Paint paint, float desiredWidth,
                                         String text) {

        // Pick a reasonably large value for the test. Larger values produce
        // more accurate results, but may cause problems with hardware
        // acceleration.
        float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
// Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSize = testTextSize * desiredWidth / bounds.width();
        return desiredTextSize;
    }


    /**
     * Returns bitmap rotated by -angle degrees as a filtered copy. If the copy can't be allocated,
     * the input is returned unchanged. When a new bitmap is produced the input is recycled, so
     * callers must use only the returned bitmap.
     */
    public static Bitmap rotaingImageView(Bitmap bitmap, int angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(-angle);
        Bitmap resizedBitmap;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }catch (OutOfMemoryError e){
            resizedBitmap = null;
        }
        if(resizedBitmap == null){
            resizedBitmap = bitmap;
        }
        if(bitmap != resizedBitmap){
            bitmap.recycle();
        }

        return resizedBitmap;
    }



    /**
     * Reads the EXIF orientation of the content at uri through its own stream and maps
     * ROTATE_90/180/270 to 90/180/270. Every other orientation value, a missing tag or a read
     * error gives 0, and the finally block closes the stream on all paths.
     */
    public static int getBitmapDegree(Context context, Uri uri) {
        int degree = 0;
        ExifInterface exifInterface = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            exifInterface = new ExifInterface(in);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return degree;
    }



    /**
     * Reinterprets bytes as little-endian 16-bit values, so {0x01, 0x02} becomes 0x0201 = 513. An
     * odd trailing byte is dropped by the length/2 sizing, and null input returns null.
     */
    public static short[] bytesToShort(byte[] byteArray) {
        if(byteArray == null) return null;
        short[] shortArray = new short[byteArray.length/2];
        ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
        return shortArray;
    }
}
