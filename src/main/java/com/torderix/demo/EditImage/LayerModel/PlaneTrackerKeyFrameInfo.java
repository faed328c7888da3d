/*
 * Combines a tracked position with a manual adjustment to give a layer's four corners at a given
 * time. composeAt interpolates the origin keyframes and adds an offset corner to each matching
 * origin corner. The offsets come from the interpolated offset keyframes when any exist, otherwise
 * from currentCoord. currentCoord starts with all corners at zero, so with no offset keyframes and
 * no edits the result equals the tracked origin.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

public class PlaneTrackerKeyFrameInfo {

    public LayerCoordKeyFrameInfo originKeyFrames;
    public LayerCoordKeyFrameInfo offsetKeyFrames;
    public LayerCoordInfo currentCoord;  // 非关键帧状态下

    public PlaneTrackerKeyFrameInfo(){
        originKeyFrames = new LayerCoordKeyFrameInfo();
        currentCoord = new LayerCoordInfo();
        currentCoord.corner1.set(0.0f,0.0f);
        currentCoord.corner2.set(0.0f,0.0f);
        currentCoord.corner3.set(0.0f,0.0f);
        currentCoord.corner4.set(0.0f,0.0f);

        originKeyFrames.mode = 2; // 录制 追踪
        offsetKeyFrames = new LayerCoordKeyFrameInfo();
        offsetKeyFrames.mode = 2; // 录制追踪
    }

    /**
     * Drops all origin and offset keyframes and zeroes currentCoord by replacing each object, so
     * references held elsewhere keep pointing at the old ones.
     */
    public void reset(){
        originKeyFrames = new LayerCoordKeyFrameInfo();
        currentCoord = new LayerCoordInfo();
        currentCoord.corner1.set(0.0f,0.0f);
        currentCoord.corner2.set(0.0f,0.0f);
        currentCoord.corner3.set(0.0f,0.0f);
        currentCoord.corner4.set(0.0f,0.0f);

        offsetKeyFrames = new LayerCoordKeyFrameInfo();
    }

    public LayerCoordKeyFrameItem composeAt(long time){ // 时间点合成效果

        LayerCoordKeyFrameItem originKeyFrame = originKeyFrames.interpolate(time);  // 插值获取关键帧对象
        // currentCoord is the fallback offset used when there are no offset keyframes.
        LayerCoordInfo offsetCoord = currentCoord;
        if( offsetKeyFrames.hasKeyFrames() ){
            LayerCoordKeyFrameItem offsetKeyFrame = offsetKeyFrames.interpolate(time);  // 插值获取关键帧对象
            offsetCoord = offsetKeyFrame.getCoordInfo();
        }

        // The sums are written into the item from originKeyFrame.copy() rather than into
        // originKeyFrame itself.
        LayerCoordKeyFrameItem keyFrameItem = originKeyFrame.copy();
        LayerCoordInfo coord = keyFrameItem.getCoordInfo();

        // 开始合成坐标
        PointF corner1 = coord.getCorner1();
        PointF corner1Offset = offsetCoord.getCorner1();
        // Example: origin corner (0.2, 0.3) with offset (0.05, -0.1) gives (0.25, 0.2).
        PointF corner1Sum = new PointF( corner1.x+corner1Offset.x,  corner1.y + corner1Offset.y );

        PointF corner2 = coord.getCorner2();
        PointF corner2Offset = offsetCoord.getCorner2();
        PointF corner2Sum = new PointF( corner2.x+corner2Offset.x,  corner2.y + corner2Offset.y );

        PointF corner3 = coord.getCorner3();
        PointF corner3Offset = offsetCoord.getCorner3();
        PointF corner3Sum = new PointF( corner3.x+corner3Offset.x,  corner3.y + corner3Offset.y );

        PointF corner4 = coord.getCorner4();
        PointF corner4Offset = offsetCoord.getCorner4();
        PointF corner4Sum = new PointF( corner4.x+corner4Offset.x,  corner4.y + corner4Offset.y );

        coord.corner1.set(corner1Sum.x, corner1Sum.y);
        coord.corner2.set(corner2Sum.x, corner2Sum.y);
        coord.corner3.set(corner3Sum.x, corner3Sum.y);
        coord.corner4.set(corner4Sum.x, corner4Sum.y);

        keyFrameItem.setCoordInfo(coord);
        return keyFrameItem;
    }

    /**
     * True when origin keyframes exist; offset keyframes are not considered.
     */
    public boolean hasTrackKeyFrames() {
        return originKeyFrames.hasKeyFrames() ;
    }
}
