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
        currentCoord.setLeftTopPoint(new PointF(0.0f,0.0f));
        currentCoord.setRightTopPoint(new PointF(0.0f,0.0f));
        currentCoord.setRightBottomPoint(new PointF(0.0f,0.0f));
        currentCoord.setLeftBottomPoint(new PointF(0.0f,0.0f));

        offsetKeyFrames = new LayerCoordKeyFrameInfo();
    }

    /**
     * Drops all origin and offset keyframes and zeroes currentCoord by replacing each object, so
     * references held elsewhere keep pointing at the old ones.
     */
    public void reset(){
        originKeyFrames = new LayerCoordKeyFrameInfo();
        currentCoord = new LayerCoordInfo();
        currentCoord.setLeftTopPoint(new PointF(0.0f,0.0f));
        currentCoord.setRightTopPoint(new PointF(0.0f,0.0f));
        currentCoord.setRightBottomPoint(new PointF(0.0f,0.0f));
        currentCoord.setLeftBottomPoint(new PointF(0.0f,0.0f));

        offsetKeyFrames = new LayerCoordKeyFrameInfo();
    }

    public LayerCoordKeyFrameItem composeAt(long time){ // 时间点合成效果

        LayerCoordKeyFrameItem originKeyFrame = originKeyFrames.getKeyFrameItem(time);  // 插值获取关键帧对象
        // currentCoord is the fallback offset used when there are no offset keyframes.
        LayerCoordInfo offsetCoord = currentCoord;
        if( offsetKeyFrames.existKeyFrame() ){
            LayerCoordKeyFrameItem offsetKeyFrame = offsetKeyFrames.getKeyFrameItem(time);  // 插值获取关键帧对象
            offsetCoord = offsetKeyFrame.getLayerCoordInfo();
        }

        // The sums are written into the item from originKeyFrame.copy() rather than into
        // originKeyFrame itself.
        LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
        keyFrameItem.mPTS = originKeyFrame.mPTS;
        keyFrameItem.setLayerCoordInfo(originKeyFrame.getLayerCoordInfo());
        LayerCoordInfo coord = keyFrameItem.getLayerCoordInfo();

        // 开始合成坐标
        PointF corner1 = coord.getLeftTopPoint();
        PointF corner1Offset = offsetCoord.getLeftTopPoint();
        // Example: origin corner (0.2, 0.3) with offset (0.05, -0.1) gives (0.25, 0.2).
        PointF corner1Sum = new PointF( corner1.x+corner1Offset.x,  corner1.y + corner1Offset.y );

        PointF corner2 = coord.getRightTopPoint();
        PointF corner2Offset = offsetCoord.getRightTopPoint();
        PointF corner2Sum = new PointF( corner2.x+corner2Offset.x,  corner2.y + corner2Offset.y );

        PointF corner3 = coord.getRightBottomPoint();
        PointF corner3Offset = offsetCoord.getRightBottomPoint();
        PointF corner3Sum = new PointF( corner3.x+corner3Offset.x,  corner3.y + corner3Offset.y );

        PointF corner4 = coord.getLeftBottomPoint();
        PointF corner4Offset = offsetCoord.getLeftBottomPoint();
        PointF corner4Sum = new PointF( corner4.x+corner4Offset.x,  corner4.y + corner4Offset.y );

        coord.setLeftTopPoint(corner1Sum);
        coord.setRightTopPoint(corner2Sum);
        coord.setRightBottomPoint(corner3Sum);
        coord.setLeftBottomPoint(corner4Sum);

        keyFrameItem.setLayerCoordInfo(coord);
        return keyFrameItem;
    }

    /**
     * True when origin keyframes exist; offset keyframes are not considered.
     */
    public boolean hasTrackKeyFrames() {
        return originKeyFrames.existKeyFrame() ;
    }
}
