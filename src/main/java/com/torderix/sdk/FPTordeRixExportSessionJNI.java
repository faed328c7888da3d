/*
 * Binds one native session to a string id taken from toString() at construction, and passes that
 * id to every private native method. Its public methods convert PointF values and lists into flat
 * float or int arrays with explicit counts before they cross into native code. The static block
 * loads the native library once, when the class is initialized, so it is in place before any
 * instance is created. setAnimationParameters packs directions as four floats each and anchor
 * lines as one concatenated coordinate array plus per-line point counts.
 */
package com.torderix.sdk;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;

public class FPTordeRixExportSessionJNI {

    static {
        // Throws UnsatisfiedLinkError during class initialization if the library cannot be found,
        // and in that case no wrapper can be constructed.
        System.loadLibrary("FPTordeRixNative");
    }

    private String mId;
    
    public FPTordeRixExportSessionJNI() {
        // The id is computed once and kept, so every later native call sends the same key that
        // createCPPExportSession received.
        mId = toString();
        createCPPExportSession(mId);
    }
    
    public void setSplitLineModel(boolean modeRiver) {
    	setSplitLineModel(mId, modeRiver);
    }
    
    public void setSplitLine(ArrayList<PointF> splitLine) {
    	// A null or empty list sends a null array with size 0 instead of an empty array.
    	if (splitLine != null && splitLine.size() != 0) {
    		// Interleaves coordinates, for example [(1,2),(3,4)] becomes {1,2,3,4} and the size
    		// passed is 4, which is two floats per point, not the point count.
    		float splitLineF[] = new float[splitLine.size() * 2];
    		for (int i = 0; i < splitLine.size(); i++) {
    			splitLineF[2 * i + 0] = splitLine.get(i).x;
    			splitLineF[2 * i + 1] = splitLine.get(i).y;
    		}
        	setSplitLine(mId, splitLineF, splitLine.size() * 2);
    	} else {
        	setSplitLine(mId, null, 0);
    	}
    }    
    
    public void setPositionCoords(PointF location0, PointF location1, PointF location2, PointF location3) {
    	// Each corner is unpacked into two floats, so a null PointF throws NullPointerException
    	// before native code is reached.
    	setPositionCoords(mId, location0.x, location0.y, location1.x, location1.y, location2.x, location2.y, location3.x, location3.y);
    }
    
    public void setMatrix4(float[] matrix4, boolean is3D) {
    	setMatrix4(mId, matrix4, is3D);
    }
    
    public void setImagePixels(int[] coloredPixels, int width, int height)
    {
        setImagePixels(mId, coloredPixels, width, height);
    }
    
    public void setMaskImagePixels(int[] maskPixels, int width, int height)
    {
        setMaskImagePixels(mId, maskPixels, width, height);
    }
    
    public void setPaletteMaskImagePixels(int[] paletteMaskImagePixels, int width, int height)
    {
        setPaletteMaskImagePixels(mId, paletteMaskImagePixels, width, height);
    }
    
    public void setAnimationParameters(ArrayList<FPDirection> directions, ArrayList<ArrayList<PointF>> anchorPointLines, boolean isSeries)
    {
        // k is the write cursor into directionsF, and the anchor packing below reuses it.
        int k = 0;
        int numberOfDirection = 0;
        float[] directionsF = null;
        // With a null or empty list, directionsF stays null and numberOfDirection stays 0, so the
        // loop below never touches the array.
        if (directions != null && directions.size() > 0) {
        	numberOfDirection = directions.size();
        	directionsF = new float[numberOfDirection * 4];
        }
        
        for (int i = 0; i < numberOfDirection; i++) {
        	FPDirection direction = directions.get(i);
        	
        	// Each direction takes four slots in order start x, start y, end x, end y, so two
        	// directions fill eight floats.
        	directionsF[k++] = direction.mStartPoint.x;
        	directionsF[k++] = direction.mStartPoint.y;
        	directionsF[k++] = direction.mEndPoint.x;
        	directionsF[k++] = direction.mEndPoint.y;
        	
        	Log.v("JNI", "k = " + k);
        }
        
        Log.v("JNI", "numberOfDirection * 4 = " + (numberOfDirection * 4));
        
        int numberOfAnchorPointLines = 0;
        float[] anchorPointsF = null;
        int[] pointCountOfLinesI = null;
        // A null or empty list leaves both arrays null and the line count at 0.
        if (anchorPointLines != null && anchorPointLines.size() > 0) {
        	numberOfAnchorPointLines = anchorPointLines.size();
        	int sum = 0;
        	pointCountOfLinesI = new int[numberOfAnchorPointLines];
        	// The first pass only counts points per line and their total, so the flat array can be
        	// sized before it is filled.
        	for (int i = 0; i < numberOfAnchorPointLines; i++) {
        		pointCountOfLinesI[i] = anchorPointLines.get(i).size();
        		sum += pointCountOfLinesI[i];
        	}
        	// For example, lines [[a,b],[c]] give counts {2,1}, a sum of 3 and six floats a.x,
        	// a.y, b.x, b.y, c.x, c.y, so native code splits the flat array by the counts.
        	anchorPointsF = new float[sum * 2];
        	// The cursor is reset because the directions loop left it at four times the number of
        	// directions.
        	k = 0;
        	for (int i = 0; i < numberOfAnchorPointLines; i++) {
        		ArrayList<PointF> line = anchorPointLines.get(i);
                for (int j = 0; j < line.size(); j++) {
                	PointF point = line.get(j);
                	
                	anchorPointsF[k++] = point.x;
                	anchorPointsF[k++] = point.y;
                	
        			Log.v("JNI", "k = " + k);
                }
            }
        	
        	Log.v("JNI", "sum * 2 = " + (sum * 2));
        }
        
        // isSeries arrives true from the export threads and false from the realtime update.
        setAnimationParameters(mId, directionsF, numberOfDirection, anchorPointsF, pointCountOfLinesI, numberOfAnchorPointLines, isSeries);
    }
    
    public void setVelocity(double velocity)
    {
        setVelocity(mId, velocity);
    }
    
    public void setPalette(float r, float g, float b, float opacity)
    {
    	setPalette(mId, r, g, b, opacity);
    }
    
    public void setXYValues(float[] XValue,float[] YValue) {
    	// The lengths are read from the arrays themselves, so a null array throws
    	// NullPointerException here instead of passing to native code.
    	setXYValues(mId, XValue, XValue.length, YValue, YValue.length);
    }
    
    public void set_init_warpPoints(float x1,float y1,float x2,float y2,int rows,int cols, float[] init_WarpPoints,int pointSize) {
    	set_init_warpPoints(mId, x1, y1, x2, y2, rows, cols, init_WarpPoints, pointSize);
    }
    
    public void setWarpGridSortIndexArray(int[] XYOrder) {
        // Length is taken from the array, so the native side receives the full index array.
        setWarpGridSortIndexArray(mId, XYOrder, XYOrder.length);
    }

    public void setWarpPoints(float[] WarpPoints,int pointSize) {
       setWarpPoints(mId, WarpPoints, pointSize); 
    }

    public void setWarpPoints_curve(float[] WarpPoints_Curve,int curveSize) {
    	setWarpPoints_curve(mId, WarpPoints_Curve, curveSize);
    }

    public void setNumberOfFalling(int mNumber) {
    	setNumberOfFalling(mId, mNumber);
    }
    
    public void setXYValues_Falling(float[] XValue,float[] YValue) {
    	setXYValues_Falling(mId, XValue, XValue.length, YValue, YValue.length);
    }
    
    public void setWarpPoints_Falling(float[] WarpPoints_Falling,int pointSize) {
    	setWarpPoints_Falling(mId, WarpPoints_Falling, pointSize);
    }
    
    public void setBlurRadius_Falling(int[] mBlurRadiusN) {
    	// As with the other array setters, a null array fails here on length before the native
    	// call.
    	setBlurRadius_Falling(mId, mBlurRadiusN, mBlurRadiusN.length);
    }
    
    public void setIsFalling(boolean isFall) {
    	setIsFalling(mId, isFall);
    }
    
    public void setBackgroundColor(float r, float g, float b, float opacity) {
    	setBackgroundColor(mId, r, g, b, opacity);
    }
    
    public void setBackgroundImagePixels(int[] coloredPixels, int width, int height) {
    	setBackgroundImagePixels(mId, coloredPixels, width, height);
    }
    
    public void setBackgroundMatrix4(PointF location0, PointF location1, PointF location2, PointF location3, float[] matrix4, boolean is3D) {
    	// Unlike the foreground path, the corners and the matrix go to native code in one call.
    	setBackgroundMatrix4(mId, location0.x, location0.y, location1.x, location1.y, location2.x, location2.y, location3.x, location3.y, matrix4, is3D);
    }
    
    public void exportVideo(String outputFilePath, int width, int height, int fps, int totalFrames, FPTordeRixExportSession session, FPTordeRixExportSession.FPExportVideoProgressListener listener)
    {
        // Runs synchronously on the calling thread, which for FPTordeRixExportSession is the
        // thread it starts for each export.
        exportVideo(mId, outputFilePath, width, height, fps, totalFrames, session, listener);
    }
    
    public void exportFrames(boolean isForegroundOnly, int width, int height, int fps, int totalFrames, FPTordeRixExportSession.FPExportUpdateDataProducer dataProducer, FPTordeRixExportSession session, FPTordeRixExportSession.FPExportFramesProgressListener listener) {
    	exportFrames(mId, isForegroundOnly, width, height, fps, totalFrames, dataProducer, session, listener);
    }

    /* Native methods */
    private native void createCPPExportSession(String sessionId);
    
    private native void setSplitLineModel(String id, boolean modeRiver);
    
	private native void setSplitLine(String id, float[] splitLine, int size);
    
    private native void setPositionCoords(String id, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3);
    
    private native void setMatrix4(String id, float[] matrix4, boolean is3D);
    
    private native void setImagePixels(String sessionId, int[] coloredPixels, int width, int height);
    
    private native void setMaskImagePixels(String sessionId, int[] maskPixels, int width, int height);
    
    private native void setPaletteMaskImagePixels(String sessionId, int[] paletteMaskImagePixels, int width, int height);
    
    /**
     * Directions come as a flat array of four floats each, and anchor points as two floats each,
     * grouped into lines by pointCountOfLines.
     */
    private native void setAnimationParameters(String sessionId, float[] directions, int numberOfDirection, float[] anchorPoints, int[] pointCountOfLines, int numberOfAnchorPointLines, boolean isSeries);
    
    private native void setVelocity(String sessionId, double velocity);
    
    private native void setPalette(String sessionId, float r, float g, float b, float opacity);
    
    /**
     * Each array is sent with its own length, so the native side receives both lengths even when
     * they differ.
     */
    private native void setXYValues(String sessionId, float[] XValue, int XLength, float[] YValue, int YLength);
    
    private native void set_init_warpPoints(String sessionId, float x1, float y1, float x2, float y2, int rows, int cols, float[] init_warpPoints, int pointSize);
 
    private native void setWarpGridSortIndexArray(String sessionId, int[] XYOrder, int length);

    private native void setWarpPoints(String sessionId, float[] warpPoints, int pointSize);
    
    private native void setWarpPoints_curve(String sessionId, float[] warpPoints_Curve, int curveSize);
    
    private native void setNumberOfFalling(String sessionId, int mNumber);
    
    private native void setXYValues_Falling(String sessionId, float[] XValue, int XLength, float[] YValue, int YLength);
    
    private native void setWarpPoints_Falling(String sessionId, float[] warpPoints_Falling, int pointSize);
    
    private native void setBlurRadius_Falling(String sessionId, int[] mBlurRadiusN, int length);
    
    private native void setIsFalling(String sessionId, boolean isFall);
    
    private native void setBackgroundColor(String sessionId, float r, float g, float b, float opacity);
    
    private native void setBackgroundImagePixels(String sessionId, int[] coloredPixels, int width, int height);
    
    private native void setBackgroundMatrix4(String sessionId, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float[] matrix4, boolean is3D);
    
    /**
     * Receives the session and listener objects unchanged alongside the id that selects the native
     * session.
     */
    private native void exportVideo(String sessionId, String outputFilePath, int width, int height, int fps, int totalFrames, FPTordeRixExportSession session, FPTordeRixExportSession.FPExportVideoProgressListener listener);
    
    private native void exportFrames(String sessionId, boolean isForegroundOnly, int width, int height, int fps, int totalFrames, FPTordeRixExportSession.FPExportUpdateDataProducer dataProducer, FPTordeRixExportSession session, FPTordeRixExportSession.FPExportFramesProgressListener listener);
}
