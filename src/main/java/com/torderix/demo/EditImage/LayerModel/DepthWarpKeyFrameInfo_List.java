/*
 * Combines several independent depth-warp key frame tracks into one result. hasAnyItems reports
 * whether any track holds a key. combineAt interpolates every track at the same timestamp and
 * stacks their values onto one DepthWarpInfo.
 */
package com.torderix.demo.EditImage.LayerModel;

import java.util.ArrayList;

public class DepthWarpKeyFrameInfo_List {
    public ArrayList<DepthWarpKeyFrameInfo> infoList = new ArrayList<>();

    public boolean hasAnyItems() {
        if(infoList==null || infoList.size()<=0) {
            return false;
        }

        for(int i=0; i<infoList.size(); i++) {
            if(infoList.get(i).hasItems()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the list is empty.
     */
    public DepthWarpKeyFrameInfo getFirstInfo() {
        if(infoList.size()==0) return null;
        return infoList.get(0);
    }

    /**
     * Starts from a fresh DepthWarpInfo, multiplies in scale and zoom, and adds rotation, offsets,
     * shifts and depthOffset. Tracks whose interpolate returns null are skipped. Two tracks with
     * scaleX 2 and 1.5 multiply the starting scaleX by 3. The returned item's timestamp stays 0.
     */
    public DepthWarpKeyFrameItem combineAt(long timestamp) {
        DepthWarpKeyFrameItem item = new DepthWarpKeyFrameItem();
        DepthWarpInfo newInfo = new DepthWarpInfo();

        for(int i=0; i<infoList.size(); i++) {
            DepthWarpKeyFrameInfo frameInfo = infoList.get(i);
            DepthWarpKeyFrameItem curItem = frameInfo.interpolate(timestamp);
            if(curItem!=null) {
                newInfo.scaleX *= curItem.info.scaleX;
                newInfo.scaleY *= curItem.info.scaleY;
                newInfo.rotation += curItem.info.rotation;
                newInfo.offsetX += curItem.info.offsetX;
                newInfo.offsetY += curItem.info.offsetY;
                newInfo.zoomX *= curItem.info.zoomX;
                newInfo.zoomY *= curItem.info.zoomY;
                newInfo.depthOffset += curItem.info.depthOffset;
                newInfo.shiftX += curItem.info.shiftX;
                newInfo.shiftY += curItem.info.shiftY;
            }
        }

        item.info = newInfo;


        return item;
    }
}
