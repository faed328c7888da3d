/*
 * Builds one warp frame for a given time from three sway tracks, one per axis. sampleAt
 * interpolates each axis track and takes the grid size and mesh from the X result. For each point
 * list it then merges the points of the enabled axes in X, Y, Z order. Disabled axes are still
 * interpolated but add no points.
 */
package com.torderix.demo.EditImage.LayerModel;


import java.util.ArrayList;

public class SwayKeyFrameInfo_XYZ {
    public SwayKeyFrameInfo swayX;        // 图层位移关键帧 往复X
    public SwayKeyFrameInfo swayY;        // 图层位移关键帧 往复Y
    public SwayKeyFrameInfo swayZ;        // 图层位移关键帧 往复Z

    public boolean enableX = true;
    public boolean enableY = true;
    public boolean enableZ = true;

    /**
     * Empties the keyframes of all three tracks; the enable flags are left as they are.
     */
    public void clearAll(){
        swayX.clearKeyFrame();
        swayY.clearKeyFrame();
        swayZ.clearKeyFrame();
    }
    public SwayKeyFrameInfo_XYZ() {
        swayX = new SwayKeyFrameInfo();
        swayX.mRotationType = 0;

        swayY = new SwayKeyFrameInfo();
        swayY.mRotationType = 1;

        swayZ = new SwayKeyFrameInfo();
        swayZ.mRotationType = 2;
    }

    /**
     * True if any single axis has keyframes.
     */
    public boolean hasKeyFrames(){
        return (swayX.existKeyFrame() ||
                swayY.existKeyFrame() ||
                swayZ.existKeyFrame() );
    }

    public WarpKeyFrameItem sampleAt(long time){

        WarpKeyFrameItem xframe = swayX.getKeyFrameItem(time);
        WarpKeyFrameItem yframe = swayY.getKeyFrameItem(time);
        WarpKeyFrameItem zframe = swayZ.getKeyFrameItem(time);
        WarpInfo xinfo = xframe.getWarpInfo();
        WarpInfo yinfo = yframe.getWarpInfo();
        WarpInfo zinfo = zframe.getWarpInfo();

        WarpKeyFrameItem warpframe = new WarpKeyFrameItem();
        warpframe.mPTS = time;

        WarpInfo info = xinfo.copy();

        // One output list is made per X point list, and Y and Z lists are appended by the same
        // index.
        ArrayList<ArrayList<PointOperation>> pointsArray = new ArrayList<ArrayList<PointOperation>>();
        for(int i=0; i<xinfo.mPointOperationList_List.size(); i++){
            pointsArray.add( new ArrayList<PointOperation>() );
        }

        // Example: X lists [[a,b]], Y [[c]] and Z [[d]] with all axes enabled give [[a,b,c,d]];
        // with Y disabled they give [[a,b,d]].
        if(enableX) {
            for (int i = 0; i < xinfo.mPointOperationList_List.size(); i++) {
                pointsArray.get(i).addAll(xinfo.mPointOperationList_List.get(i));
            }
        }

        if(enableY) {
            for (int i = 0; i < yinfo.mPointOperationList_List.size(); i++) {
                pointsArray.get(i).addAll(yinfo.mPointOperationList_List.get(i));
            }
        }

        if(enableZ) {
            for (int i = 0; i < zinfo.mPointOperationList_List.size(); i++) {
                pointsArray.get(i).addAll(zinfo.mPointOperationList_List.get(i));
            }
        }
        info.mPointOperationList_List = pointsArray;

        warpframe.mWarpInfo = info;

        return warpframe;
    }
}
