/*
 * Builds one warp frame for a given time from three sway tracks, one per axis. sampleAt
 * interpolates each axis track and takes the grid size and mesh from the X result. For each point
 * list it then merges the points of the enabled axes in X, Y, Z order. Disabled axes are still
 * interpolated but add no points.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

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
        swayX.keyFrames.clear();
        swayY.keyFrames.clear();
        swayZ.keyFrames.clear();
    }
    public SwayKeyFrameInfo_XYZ() {
        swayX = new SwayKeyFrameInfo();
        swayX.axis = 0;

        swayY = new SwayKeyFrameInfo();
        swayY.axis = 1;

        swayZ = new SwayKeyFrameInfo();
        swayZ.axis = 2;
    }

    /**
     * True if any single axis has keyframes.
     */
    public boolean hasKeyFrames(){
        return (swayX.hasKeyFrames() ||
                swayY.hasKeyFrames() ||
                swayZ.hasKeyFrames() );
    }

    public WarpKeyFrameItem sampleAt(long time){

        WarpKeyFrameItem xframe = swayX.interpolate(time);
        WarpKeyFrameItem yframe = swayY.interpolate(time);
        WarpKeyFrameItem zframe = swayZ.interpolate(time);
        WarpInfo xinfo = xframe.getInfo();
        WarpInfo yinfo = yframe.getInfo();
        WarpInfo zinfo = zframe.getInfo();

        WarpKeyFrameItem warpframe = new WarpKeyFrameItem();
        warpframe.time = time;

        WarpInfo info = new WarpInfo();
        info.setSize(xinfo.getWidth(), xinfo.getHeight());
        info.mesh = WarpInfo.copyMesh(xinfo.mesh);

        // One output list is made per X point list, and Y and Z lists are appended by the same
        // index.
        ArrayList<ArrayList<PointF>> pointsArray = new ArrayList<ArrayList<PointF>>();
        for(int i=0; i<xinfo.pointLists.size(); i++){
            pointsArray.add( new ArrayList<PointF>() );
        }

        // Example: X lists [[a,b]], Y [[c]] and Z [[d]] with all axes enabled give [[a,b,c,d]];
        // with Y disabled they give [[a,b,d]].
        if(enableX) {
            for (int i = 0; i < xinfo.pointLists.size(); i++) {
                pointsArray.get(i).addAll(xinfo.pointLists.get(i));
            }
        }

        if(enableY) {
            for (int i = 0; i < yinfo.pointLists.size(); i++) {
                pointsArray.get(i).addAll(yinfo.pointLists.get(i));
            }
        }

        if(enableZ) {
            for (int i = 0; i < yinfo.pointLists.size(); i++) {
                pointsArray.get(i).addAll(zinfo.pointLists.get(i));
            }
        }
        info.pointLists = pointsArray;

        warpframe.info = info;

        return warpframe;
    }
}
