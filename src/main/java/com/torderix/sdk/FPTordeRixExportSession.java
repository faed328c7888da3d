/*
 * Wraps a native export engine behind a Java session: most setters forward straight away to an
 * FPTordeRixExportSessionJNI built in the constructor. Directions and anchor lines given through
 * setDirections or setAnchorPointLines are only stored and flagged, and are pushed in series form
 * when an export starts. exportVideo and exportFrames first copy their arguments into fields, then
 * start a new thread. That thread pushes any pending animation parameters and passes the fields,
 * this session and the listener to the native export. Setters may run on the caller's thread while
 * an export thread reads the same fields and flag.
 */
package com.torderix.sdk;

import android.graphics.PointF;

import java.util.ArrayList;

public class FPTordeRixExportSession
{
	/**
	 * Holds this instance, so the anonymous Runnable can hand the outer session to the native
	 * calls.
	 */
	FPTordeRixExportSession mJavaExportSession;

	/**
	 * Owns the native session for this object's lifetime, because the JNI wrapper creates its
	 * native counterpart when it is constructed.
	 */
	private FPTordeRixExportSessionJNI mTordeRixExportSessionJNI;
	
    private double             mVelocity;

    /**
     * Holds the caller's list itself rather than a copy, so edits made to it before the next
     * export are the ones that get pushed.
     */
    private ArrayList<FPDirection>  mDirections;
    private ArrayList<ArrayList<PointF>> mAnchorPointLines;
    
    private FPExportVideoProgressListener mExportVideoProgressListener;

    private FPExportFramesProgressListener mExportFramesProgressListener;

    private FPExportUpdateDataProducer mDataProducer;
    
	/**
	 * Export settings are kept in fields that the export thread reads after it starts, so they
	 * hold whatever the most recent export call wrote.
	 */
	boolean mIsForegroundOnly;

    private String                      mOutputFilePath;
    private int                         mWidth;
    private int                         mHeight;
    private int                         mFps;
    private int                         mTotalFrames;
    
    /**
     * Volatile so that a flag set by a setter on one thread is seen by the export thread that
     * tests and clears it.
     */
    private volatile boolean mUnsynchronizedAnimationParameters;

    public FPTordeRixExportSession()
    {
        mJavaExportSession = this;
        
        // Creating the wrapper also creates the native session under a new id, so every later
        // setter on this object targets that session.
        mTordeRixExportSessionJNI = new FPTordeRixExportSessionJNI();
    }

    public void setSplitLineModel(boolean modeRiver) {
    	mTordeRixExportSessionJNI.setSplitLineModel(modeRiver);
    }
    
    public void setSplitLine(ArrayList<PointF> splitLine) {
    	mTordeRixExportSessionJNI.setSplitLine(splitLine);
    }
    
    /**
     * The four corner positions are sent before the matrix, in two separate native calls, while
     * the background variant sends both in a single call.
     */
    public void setMatrix4(PointF location0, PointF location1, PointF location2, PointF location3, float[] matrix4, boolean is3D) {
    	mTordeRixExportSessionJNI.setPositionCoords(location0, location1, location2, location3);
    	mTordeRixExportSessionJNI.setMatrix4(matrix4, is3D);
    }
    
    public void setImagePixels(int[] coloredPixels, int width, int height)
    {
    	mTordeRixExportSessionJNI.setImagePixels(coloredPixels, width, height);
    }
    
    public void setMaskImagePixels(int[] maskPixels, int width, int height)
    {
    	mTordeRixExportSessionJNI.setMaskImagePixels(maskPixels, width, height);
    }
    
    public void setPaletteMaskImagePixels(int[] paletteMaskImagePixels, int width, int height)
    {
    	mTordeRixExportSessionJNI.setPaletteMaskImagePixels(paletteMaskImagePixels, width, height);
    }
    
    /**
     * No native call happens here; the list is pushed with isSeries true at the start of the next
     * exportVideo or exportFrames.
     */
    public void setDirections(ArrayList<FPDirection> directions)
    {
        mDirections = directions;
        mUnsynchronizedAnimationParameters = true;
    }
    
    public void setAnchorPointLines(ArrayList<ArrayList<PointF>> anchorPointLines)
    {
        mAnchorPointLines = anchorPointLines;
        mUnsynchronizedAnimationParameters = true;
    }

    /**
     * Pushes at once with isSeries false and stores the lists as well. It leaves the flag as it
     * is, so if a push was already pending, the next export also sends these same lists in series
     * form.
     */
    public void updateAnimationParameters_realtime(ArrayList<FPDirection> directions, ArrayList<ArrayList<PointF>> anchorPointLines) {
    	mDirections = directions;
    	mAnchorPointLines = anchorPointLines;

    	mTordeRixExportSessionJNI.setAnimationParameters(directions, anchorPointLines, false);
    }
    
    public void setVelocity(double velocity)
    {
        mTordeRixExportSessionJNI.setVelocity(velocity);
    }
    
    public void setPalette(float r, float g, float b, float opacity)
    {
        mTordeRixExportSessionJNI.setPalette(r, g, b, opacity);
    }
    
    /**
     * Unboxes each list into a float array, for example [1.0, 2.5] becomes {1.0f, 2.5f}. A null
     * element throws NullPointerException during unboxing, and the two lists may differ in length
     * because each array carries its own length.
     */
    public void setXYValues(ArrayList<Float> XValueList,ArrayList<Float> YValueList) {
    	float[] XValue = new float[XValueList.size()];
    	for(int i = 0; i < XValueList.size();i ++) {
    		XValue[i] = XValueList.get(i);
    	}
    	
    	float[] YValue = new float[YValueList.size()];
    	for(int i = 0; i < YValueList.size();i ++) {
    		YValue[i] = YValueList.get(i);
    	}
    	
    	setXYValues(XValue,YValue);
    }

    public void setWarpGridSortIndexArray(int[] XYOrder) {
        mTordeRixExportSessionJNI.setWarpGridSortIndexArray(XYOrder);
    }

    public void setXYValues(float[] XValue, float[] YValue) {
    	mTordeRixExportSessionJNI.setXYValues(XValue, YValue);
    }
    
    public void setWarpPoints(float[] WarpPoints,int pointSize) {
       mTordeRixExportSessionJNI.setWarpPoints(WarpPoints, pointSize);
    }

    public void setWarpPoints_curve(float[] WarpPoints_Curve, int curveSize) {
    	mTordeRixExportSessionJNI.setWarpPoints_curve(WarpPoints_Curve, curveSize);
    }

    public void setNumberOfFalling(int mNumber) {
    	mTordeRixExportSessionJNI.setNumberOfFalling(mNumber);
    }
    
    /**
     * Same unboxing as setXYValues, routed to the falling variant of the native call.
     */
    public void setXYValues_Falling(ArrayList<Float> XValueList,ArrayList<Float> YValueList) {
    	float[] XValue = new float[XValueList.size()];
    	for(int i = 0; i < XValueList.size(); i++) {
    		XValue[i] = XValueList.get(i);
    	}
    	
    	float[] YValue = new float[YValueList.size()];
    	for(int i = 0; i < YValueList.size(); i++) {
    		YValue[i] = YValueList.get(i);
    	}
    	
    	setXYValues_Falling(XValue, YValue);
    }

    public void setXYValues_Falling(float[] XValue,float[] YValue) {
    	mTordeRixExportSessionJNI.setXYValues_Falling(XValue, YValue);
    }

    public void set_init_warpPoints(float x1,float y1,float x2,float y2,int rows,int cols, float[] init_warpPoints,int pointSize) {
    	mTordeRixExportSessionJNI.set_init_warpPoints(x1, y1, x2, y2, rows, cols, init_warpPoints, pointSize);
    }

    public void setWarpPoints_Falling(float[] WarpPoints_Falling,int pointSize) {
    	mTordeRixExportSessionJNI.setWarpPoints_Falling(WarpPoints_Falling, pointSize);
    }

    public void setBlurRadius_Falling(int[] mBlurRadiusN) {
    	mTordeRixExportSessionJNI.setBlurRadius_Falling(mBlurRadiusN);
    }

    public void setIsFalling(boolean isFall) {
    	mTordeRixExportSessionJNI.setIsFalling(isFall);
    }
    
    public void setBackgroundColor(float r, float g, float b, float opacity) {
    	mTordeRixExportSessionJNI.setBackgroundColor(r, g, b, opacity);
    }
    
    public void setBackgroundImagePixels(int[] coloredPixels, int width, int height) {
    	mTordeRixExportSessionJNI.setBackgroundImagePixels(coloredPixels, width, height);
    }
    
    public void setBackgroundMatrix4(PointF location0, PointF location1, PointF location2, PointF location3, float[] matrix4, boolean is3D) {
    	mTordeRixExportSessionJNI.setBackgroundMatrix4(location0, location1, location2, location3, matrix4, is3D);
    }
    
    public void exportVideo(String outputFilePath, int width, int height, int fps, int totalFrames, FPExportVideoProgressListener listener)
    {
        // The extension is always appended, so "out/clip" is exported as "out/clip.avi".
        this.mOutputFilePath = outputFilePath + ".avi";
        this.mWidth = width;
        this.mHeight = height;
        this.mFps = fps;
        this.mTotalFrames = totalFrames;
        this.mExportVideoProgressListener = listener;
        
        // The method returns as soon as the thread starts, and results arrive only through the
        // listener.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stored parameters are pushed before exporting so edits made through
                // setDirections or setAnchorPointLines take effect; the flag is cleared just before
                // the push, so a change made meanwhile is pushed by the next export.
                if (mUnsynchronizedAnimationParameters) {
                	mUnsynchronizedAnimationParameters = false;
                	mTordeRixExportSessionJNI.setAnimationParameters(mDirections, mAnchorPointLines, true);
                }

                mTordeRixExportSessionJNI.exportVideo(mOutputFilePath, mWidth, mHeight, mFps, mTotalFrames, mJavaExportSession, mExportVideoProgressListener);
                // Requests a collection after the native export returns, on the export thread.
                System.gc();
            }
        });
        thread.start();
    }
    
	/**
	 * Takes no output path; the session, data producer and listener are handed to the native
	 * export unchanged.
	 */
	public void exportFrames(boolean isForegroundOnly, int width, int height, int fps, int totalFrames, FPExportUpdateDataProducer dataProducer, FPExportFramesProgressListener listener) {
		this.mIsForegroundOnly = isForegroundOnly;
		this.mWidth = width;
		this.mHeight = height;
		this.mFps = fps;
		this.mTotalFrames = totalFrames;
		this.mDataProducer = dataProducer;
		this.mExportFramesProgressListener = listener;
		
		Thread thread = new Thread(new Runnable() {		
			@Override
			public void run()
			{
                // Same pending-parameter push as in exportVideo, so either export path sends the
                // stored directions and anchor lines first.
                if (mUnsynchronizedAnimationParameters) {
                	mUnsynchronizedAnimationParameters = false;
                	mTordeRixExportSessionJNI.setAnimationParameters(mDirections, mAnchorPointLines, true);
                }

                mTordeRixExportSessionJNI.exportFrames(mIsForegroundOnly, mWidth, mHeight, mFps, mTotalFrames, mDataProducer, mJavaExportSession, mExportFramesProgressListener);
				System.gc();
			}
		});
		thread.start();
	}

    /**
     * Handed to the native export together with the session; each callback takes the session as
     * its first argument.
     */
    public interface FPExportVideoProgressListener
    {
        void updateProgress(FPTordeRixExportSession session, float progress);
        void completion(FPTordeRixExportSession session, String outputFilePath, int status, String message);
    };

	/**
	 * Each frame callback carries a pixel array with its size, the frame index, the total frame
	 * count, the fps and a folder string.
	 */
	public interface FPExportFramesProgressListener {
		void updateProgress(FPTordeRixExportSession session, int[] pixels, int width, int height, int currFrame, int totalFrames, int fps, String exportFolder);
	};
	
	/**
	 * Supplies foreground and background sizes and pixel arrays, each method taking the session
	 * that asks.
	 */
	public interface FPExportUpdateDataProducer {
		int  provideWidth(FPTordeRixExportSession session);
		int  provideHeight(FPTordeRixExportSession session);
		int  provideBackgroundWidth(FPTordeRixExportSession session);
		int  provideBackgroundHeight(FPTordeRixExportSession session);
		int[] providePixels(FPTordeRixExportSession session);
		int[] provideBackgroundPixels(FPTordeRixExportSession session);
	};
}
