/*
 * Wraps a native renderer, passing each instance's mId string as the first argument of every
 * native call so that the native side can tell instances apart. Most public methods just forward
 * their arguments with that id. Settings that may arrive before init() are handled in two ways:
 * the preview pixel limit is stored and replayed by init(), while palette, split-line model and
 * split line are retried from background threads that poll mInitCompleted. Per-index request
 * counters, bumped under the instance lock, make sure that only the newest of those settings is
 * sent. Layer parameters built from directions and curves are flattened into primitive arrays
 * before crossing into native code, and the native state is released from finalize().
 */
package com.torderix.sdk;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FPTordeRixViewJNI
{
    static {
        // Runs once when the class is initialised, so the native library is loaded before any
        // native method below can be called.
        System.loadLibrary("FPTordeRixNative");
    }

    private String mId = toString(); // identifies this instance to the native renderer
    private native void	addLayer(String id, int index);
    private native void	moveLayer(String id, int objectIndex, int indexToMoveTo);
    private native void	removeLayer(String id, int index);
    private native void	draw(String id, int w, int h);
    private native void	setPreviewMaxPixel(String id, long pixel);
    private native void	setMatrix4(String id, float m4array[], boolean preScale, int index);
    private native void	setPositionCoords(String id, float x0, float y0, float x1, float y1,
                                          float x2, float y2, float x3, float y3, int index);
    private native void	init(String id);
    private native void	setImagePixels(String id, int [] pixels, int width, int height, int index);
    private native void	updateImagePixels(String id, int [] pixels, int width, int height, int index);
    private native void	setMaskImagePixels(String id, int [] pixels, int width, int height, int index);
    private native void	setPaletteMaskImagePixels(String id, int[] pixels, int width, int height, int index);
    private native void setSplitLineModel(String id, boolean model, int index);
    private native boolean getSplitLineModel(String id, int index);
    private native void setSplitLine(String id, float[] line, int size, int index);
    private native String	setPlaying(String id, boolean isPlay);
    private native void setShowPaletteMaskView(String id, boolean show, int index);
    private native void setVelocity(String id, double velocity, int index);
    private native double getVelocity(String id, int index);
    private native void setPalette(String id, float hueDegree, float saturationRatio, float valueRatio,
                                   float contrastRatio, int index);
    private native void setFlowModel(String id, int flowModel, int option);
    private native void setAnimationParameters(String id, float[] directionsArray, int directions, float[] curvesArray, int[] curvePointCounts, int curves, boolean ultimatelyEqualPlacement, int index);
    private native void releaseCPPRender(String id);
    /**
     * The only public native method, and the only one without an id argument, so callers invoke it
     * directly with just a velocity and an index.
     */
    public native int minTotalFramesFromVelocity(double velocity, int index);

    private native void setXYValues(String id, float x[], int x_array_length, float y[], int y_array_length);
    private native void set_init_warpPoints(String id, float topLeftX, float topLeftY, float bottomLeftX, float bottomLeftY, int horizontalNumber, int verticalNumber, float speed[], int speed_array_length);

    private native int [] getWarpGridSortIndexArray(String id);
    private native void setWarpGridSortIndexArray(String id, int array[], int array_length);

    private native void setWarpPoints(String id, float warpPoints[], int warpPoints_array_length);

    private native void setWarpPoints_curve(String id, float warpPoints[], int warpPoints_array_length);

    private native void setXYValues_and_warpPoints_curve(String id, float x[], int x_array_length, float y[], int y_array_length, float warpPoints[], int warpPoints_array_length);

    private native void setNumberOfFalling(String id, int numberOfFalling);

    private native void setXYValues_Falling(String id, float x[], int x_array_length, float y[], int y_array_length);
    private native void setWarpPoints_Falling(String id, float warpPoints[], int warpPoints_array_length);

    private native void setIsFalling(String id, boolean isFalling);

    private native void setBlurRadius_Falling(String id, int radius[], int radius_array_length);

    private native void setBackgroundColor(String id, float r, float g, float b, float a);
    private native void setBackgroundMatrix4(String id, float bgX0, float bgY0, float bgX1, float bgY1,
                                             float bgX2, float bgY2, float bgX3, float bgY3, float[] m4array, boolean preScale);
    private native void setHidden(String id, boolean isHidden);
    private native void setBackgroundImagePixels(String id, int [] pixels, int width, int height);
    private native void updateBackgroundImagePixels(String id, int [] pixels, int width, int height);

    /**
     * Written by init() and read by background polling threads; volatile so those threads see
     * the change.
     */
    private volatile boolean mInitCompleted = false;
    /**
     * Set when setPreviewMaxPixel arrives before init(); init() sends mPreviewMaxPixel to native
     * code and clears this flag.
     */
    private boolean mUnsynchronizedPreviewMaxPixel = false;
    /**
     * Holds the latest limit passed before init(); repeated early calls overwrite it, so only the
     * last value reaches native code.
     */
    long mPreviewMaxPixel;
    private final HashMap<Integer, Integer> mPaletteRequests = new HashMap<Integer, Integer>(); // guarded by this; per index, bumped on every setPalette call
    private final HashMap<Integer, Integer> mSplitLineModelRequests = new HashMap<Integer, Integer>(); // the same for setSplitLineModel
    private final HashMap<Integer, Integer> mSplitLineRequests = new HashMap<Integer, Integer>(); // the same for setSplitLine

    @Override
    protected void finalize() {
        // Releases the native state keyed by mId when the garbage collector finalizes this object;
        // no native call for this id follows.
        releaseCPPRender(mId);
    }

    public void setMatrix4(float [] m4array, boolean preScale, int index)
    {
        setMatrix4(mId, m4array, preScale, index);
    }

    public void setPreviewMaxPixel(long maxPixel) {
        // Before init() nothing goes to native code; the value is kept for init() to send.
        if(mInitCompleted)
            setPreviewMaxPixel(mId, maxPixel);
        else {
            mPreviewMaxPixel = maxPixel;
            mUnsynchronizedPreviewMaxPixel = true;
        }
    }

    public void addLayer(int index) {
        addLayer(mId, index);
    }
    public void moveLayer(int objectIndex, int indexToMoveTo) {
        moveLayer(mId, objectIndex, indexToMoveTo);
    }
    public void removeLayer(int index) {
        removeLayer(mId, index);
    }

    /**
     * Before init() the call is deferred to a new thread that polls every 100 ms for up to 20
     * tries. If init() has not completed within about 2 s, the setting is silently dropped. Each
     * early call starts its own thread; only the latest call for an index is applied.
     */
    public void setSplitLineModel(final boolean model, final int index) {
        // After init() the counter is still bumped, and under the same lock as the native call, so
        // any deferred thread still waiting for this index sees a newer number and skips its older
        // value.
        if(mInitCompleted) {
            synchronized (this) {
                mSplitLineModelRequests.merge(index, 1, Integer::sum);
                setSplitLineModel(mId, model, index);
            }
        } else {
            final int request;
            synchronized (this) {
                // Captures this call's request number: the first early call for index 2 gets 1 and
                // the second gets 2, so the thread holding 1 later finds 2 in the map and sends
                // nothing.
                request = mSplitLineModelRequests.merge(index, 1, Integer::sum);
            }
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final int trialCount = 20; //20 times * 100ms interval = 2s
                    final int intervalMillis = 100;
                    for(int i = 0; i < trialCount; i++) {
                        try {
                            // An interruption is swallowed and the try still counts, so the thread
                            // never waits longer than the 20 tries.
                            Thread.sleep(intervalMillis);
                        } catch(Exception e) {

                        }

                        if(mInitCompleted) {
                            synchronized (FPTordeRixViewJNI.this) {
                                // Unboxes the map value, which exists because this call merged it
                                // earlier; a newer call for the same index, made before or after
                                // init(), makes this comparison false.
                                if(request == mSplitLineModelRequests.get(index))
                                    setSplitLineModel(mId, model, index);
                            }
                            // Leaves after the first try that sees init() done, whether or not the
                            // value was sent.
                            break;
                        }
                    }
                }
            })).start();
        }
    }

    public boolean getSplitLineModel(int index)
    {
        // Returns the native value directly; nothing is deferred or cached here.
        return getSplitLineModel(mId, index);
    }

    /**
     * Points are sent as interleaved x,y floats: (1,2),(3,4) becomes [1,2,3,4] with length 4, and
     * a null or empty list sends a null array with length 0. Deferral before init() follows the
     * same scheme as setSplitLineModel.
     */
    public void setSplitLine(final ArrayList<PointF> splitLine, final int index)
    {
        if(mInitCompleted) {
            float[] splitPoints = null;
            int splitPointsLength = 0;
            if (splitLine == null || splitLine.size() == 0) {
                ;
            } else {
                splitPoints = new float[splitLine.size() * 2];
                for (int i =0; i < splitLine.size(); i++) {
                    splitPoints[i * 2 + 0] = splitLine.get(i).x;
                    splitPoints[i * 2 + 1] = splitLine.get(i).y;
                }
                splitPointsLength = splitLine.size() * 2;
            }
            synchronized (this) {
                // Bumped inside the lock for the same reason as in setSplitLineModel: a pending
                // deferred call for this index must not overwrite this newer line.
                mSplitLineRequests.merge(index, 1, Integer::sum);
                setSplitLine(mId, splitPoints, splitPointsLength, index);
            }
        } else {
            final int request;
            synchronized (this) {
                // Request number for this deferred call; only the call whose number is still in
                // the map is sent.
                request = mSplitLineRequests.merge(index, 1, Integer::sum);
            }
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final int trialCount = 20; //20 times * 100ms interval = 2s
                    final int intervalMillis = 100;
                    for(int i = 0; i < trialCount; i++) {
                        try {
                            Thread.sleep(intervalMillis);
                        } catch(Exception e) {

                        }

                        if(mInitCompleted) {
                            // The array is built from splitLine when init() is first seen, not
                            // when the call was made, so changes made to the caller's list in
                            // between are what gets sent.
                            float[] splitPoints = null;
                            int splitPointsLength = 0;
                            if (splitLine == null || splitLine.size() == 0) {
                                ;
                            } else {
                                splitPoints = new float[splitLine.size() * 2];
                                for (int j =0; j < splitLine.size(); j++) {
                                    splitPoints[j * 2 + 0] = splitLine.get(j).x;
                                    splitPoints[j * 2 + 1] = splitLine.get(j).y;
                                }
                                splitPointsLength = splitLine.size() * 2;
                            }
                            synchronized (FPTordeRixViewJNI.this) {
                                // Skips sending if a later setSplitLine for this index has bumped
                                // the counter since this thread started.
                                if(request == mSplitLineRequests.get(index))
                                    setSplitLine(mId, splitPoints, splitPointsLength, index);
                            }
                            break;
                        }
                    }
                }
            })).start();
        }
    }

    public void setPositionCoords(PointF t1, PointF t2, PointF t3, PointF t4, int index)
    {
        // The four corner points are unpacked into eight floats in the order t1, t2, t3, t4; a
        // null point throws NullPointerException before the native call.
        setPositionCoords(mId, t1.x, t1.y, t2.x, t2.y, t3.x, t3.y, t4.x, t4.y, index);
    }

    public void setImagePixels(int [] pixels, int width, int height, int index)
    {
        setImagePixels(mId, pixels, width, height, index);
    }

    public void updateImagePixels(int [] pixels, int width, int height, int index)
    {
        updateImagePixels(mId, pixels, width, height, index);
    }

    public void setMaskImagePixels(int [] pixels, int width, int height, int index)
    {
        setMaskImagePixels(mId, pixels, width, height, index);
    }

    public void setPaletteMaskImagePixels(int[] pixels, int width, int height, int index)
    {
        setPaletteMaskImagePixels(mId, pixels, width, height, index);
    }


    public void setShowPaletteMaskView(boolean isShow, int index)
    {
        setShowPaletteMaskView(mId, isShow, index);
    }

    /**
     * Uses the same deferral and request-counter scheme as setSplitLineModel, with its own map, so
     * palette and split-line requests for one index do not cancel each other.
     */
    public void setPalette(final float hueDegree, final float saturationRatio, final float valueRatio, final float contrastRatio, final int index) {
        if(mInitCompleted) {
            synchronized (this) {
                // Bumped together with the native call under the lock, so a waiting deferred
                // palette for this index becomes stale and is not sent.
                mPaletteRequests.merge(index, 1, Integer::sum);
                setPalette(mId, hueDegree, saturationRatio, valueRatio, contrastRatio, index);
            }
        } else {
            final int request;
            synchronized (this) {
                // Request number captured for the deferred thread; a newer setPalette for this
                // index supersedes it.
                request = mPaletteRequests.merge(index, 1, Integer::sum);
            }
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final int trialCount = 20; //20 times * 100ms interval = 2s
                    final int intervalMillis = 100;
                    for(int i = 0; i < trialCount; i++) {
                        try {
                            Thread.sleep(intervalMillis);
                        } catch(Exception e) {

                        }

                        if(mInitCompleted) {
                            synchronized (FPTordeRixViewJNI.this) {
                                // Sends the captured palette values only if no later call has
                                // changed this index's counter.
                                if(request == mPaletteRequests.get(index))
                                    setPalette(mId, hueDegree, saturationRatio, valueRatio, contrastRatio, index);
                            }
                            break;
                        }
                    }
                }
            })).start();
        }
    }

    public void setXYValues(float x[], float y[])
    {
        // Lengths come from the arrays themselves, so a null array throws NullPointerException
        // before native code is reached; x and y may differ in length.
        setXYValues(mId, x, x.length, y, y.length);
    }

    public void set_init_warpPoints(float topLeftX, float topLeftY, float bottomLeftX, float bottomLeftY, int horizontalNumber, int verticalNumber, float speed[], int speed_array_length) {
        // Unlike the wrappers around it, the speed length is passed by the caller rather than
        // taken from the array.
        set_init_warpPoints(mId, topLeftX, topLeftY, bottomLeftX, bottomLeftY, horizontalNumber, verticalNumber, speed, speed_array_length);
    }

    public void setWarpGridSortIndexArray(int array[]) {
        // The length is always the full array length.
        setWarpGridSortIndexArray(mId, array, array.length);
    }

    public int []getWarpGridSortIndexArray()
    {
        return getWarpGridSortIndexArray(mId);
    }

    /**
     * Package-private, like the next two wrappers; the caller gives the number of floats to use,
     * separate from the array.
     */
    void setWarpPoints(float warpPoints[], int warpPoints_array_length)
    {
        setWarpPoints(mId, warpPoints, warpPoints_array_length);
    }

    void setWarpPoints_curve(float warpPoints[], int warpPoints_array_length)
    {
        setWarpPoints_curve(mId, warpPoints, warpPoints_array_length);
    }

    void setXYValues_and_warpPoints_curve(float x[], float y[], float warpPoints[], int warpPoints_array_length)
    {
        // x and y lengths come from their arrays, while the warp-point length is given by the
        // caller.
        setXYValues_and_warpPoints_curve(mId, x, x.length, y, y.length, warpPoints, warpPoints_array_length);
    }

    public void setNumberOfFalling(int numberOfFalling)
    {
        setNumberOfFalling(mId, numberOfFalling);
    }

    public void setXYValues_Falling(float x[], float y[])
    {
        // Lengths come from the arrays, as in setXYValues.
        setXYValues_Falling(mId, x, x.length, y, y.length);
    }

    public void setWarpPoints_Falling(float warpPoints[], int warpPoints_array_length)
    {
        setWarpPoints_Falling(mId, warpPoints, warpPoints_array_length);
    }

    public void setBlurRadius_Falling(int[] radius)
    {
        // The radius count is the array length; a null array throws NullPointerException.
        setBlurRadius_Falling(mId, radius, radius.length);
    }

    public void setIsFalling(boolean isFalling)
    {
        setIsFalling(mId, isFalling);
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        setBackgroundColor(mId, r, g, b, a);
    }
    public void setBackgroundImagePixels(int[] pixels, int width, int height) {
        setBackgroundImagePixels(mId, pixels, width, height);
    }
    public void updateBackgroundImagePixels(int[] pixels, int width, int height) {
        updateBackgroundImagePixels(mId, pixels, width, height);
    }
    /**
     * Corners are unpacked into eight floats in the same t1 to t4 order as setPositionCoords,
     * followed by the matrix and the pre-scale flag.
     */
    public void setBackgroundMatrix4(PointF bgT1, PointF bgT2, PointF bgT3, PointF bgT4, float[] m4array, boolean preScale) {
        setBackgroundMatrix4(mId, bgT1.x, bgT1.y, bgT2.x, bgT2.y, bgT3.x, bgT3.y, bgT4.x, bgT4.y, m4array, preScale);
    }
    public void setHidden(boolean isHidden) {
        setHidden(mId, isHidden);
    }

    public void init() {
        // The native init runs before the flag is set, so direct calls and deferred threads reach
        // native code only after native setup has returned.
        init(mId);
        mInitCompleted = true;

        // Replays the preview limit stored by setPreviewMaxPixel before init(), and only when one
        // was stored.
        if(mUnsynchronizedPreviewMaxPixel) {
            setPreviewMaxPixel(mId, mPreviewMaxPixel);
            mUnsynchronizedPreviewMaxPixel = false;
        }
    }

    public void draw(int w, int h)
    {
        draw(mId, w, h);
    }

    public String setPlaying(boolean isPlay)
    {
        // Returns whatever string the native side reports for the play-state change.
        return setPlaying(mId, isPlay);

    }

    public void setFlowModel(int mode, int displaySide)
    {
        // The second argument is passed as the native option parameter.
        setFlowModel(mId, mode, displaySide);
    }

    /**
     * Flattens both lists: each direction becomes four floats (start x, start y, end x, end y), so
     * 2 directions give 8 floats and a count of 2. Curves become a per-curve point count plus all
     * points concatenated, so curves of 3 and 2 points give counts [3,2] and 10 floats. A null or
     * empty list sends a null array and a count of 0.
     */
    public void setAnimationParameters(ArrayList<FPDirection> directions, ArrayList<ArrayList<PointF>> curves, boolean ultimatelyEqualPlacement, int index) {
        float[] directionsArray = null;
        int numberOfDirections = 0;
        if (directions == null || directions.size() <= 0) {
            ;
        } else {
            numberOfDirections = directions.size();
            directionsArray = new float[numberOfDirections * 4];
            int k = 0;
            for(int i =0; i < numberOfDirections; i++) {
                FPDirection direction = directions.get(i);
                directionsArray[k++] = direction.mStartPoint.x;
                directionsArray[k++] = direction.mStartPoint.y;
                directionsArray[k++] = direction.mEndPoint.x;
                directionsArray[k++] = direction.mEndPoint.y;
                // Logs the running index once per direction at verbose level; after the last
                // direction it equals numberOfDirections * 4.
                Log.v("JNI", "k = " + k);
            }
        }
        Log.v("JNI", "numberOfDirection * 4 = "+ numberOfDirections * 4);

        float[] curvesArray = null;
        int[] curvePointCounts = null;
        int curves_size = 0;
        if (curves == null || curves.size() <= 0) {
            ;
        } else {
            curves_size = curves.size();
            curvePointCounts = new int[curves_size];
            // First pass only counts points, so curvesArray can be sized exactly before the second
            // pass fills it.
            int sum = 0;
            for(int i = 0; i < curves_size; i++) {
                curvePointCounts[i] = curves.get(i).size();
                sum += curvePointCounts[i];
            }
            curvesArray = new float[sum * 2];
            int k = 0;
            ArrayList<PointF> curve = null;
            // Second pass writes the points in curve order; native code can split them again using
            // curvePointCounts.
            for(int i = 0; i < curves.size(); i++) {
                curve = curves.get(i);
                for(int j = 0; j < curve.size(); j++) {
                    PointF point = curve.get(j);
                    curvesArray[k++] = point.x;
                    curvesArray[k++] = point.y;
                    Log.v("JNI", "k = " + k);
                }
            }
            Log.v("JNI", "sum * 2 = "+ sum * 2);
        }

        // All arrays may be null when their lists were empty, with the matching counts at 0.
        setAnimationParameters(mId, directionsArray, numberOfDirections, curvesArray, curvePointCounts, curves_size, ultimatelyEqualPlacement, index);
    }

    public void setVelocity(double velocity, int index) {
        // Forwards the velocity for this layer index; getVelocity reads it back from native code,
        // not from a Java field.
        setVelocity(mId, velocity, index);
    }

    public double getVelocity(int index) {
        return getVelocity(mId, index);
    }
}
