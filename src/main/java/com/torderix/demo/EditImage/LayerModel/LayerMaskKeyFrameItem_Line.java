/*
 * Keyframe for a line mask: a time plus a LayerMaskInfo_Line. copy() returns a new item with the
 * same time and the result of maskInfo.copy() as its mask.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.sdk.LayerMaskInfo_Line;

public class LayerMaskKeyFrameItem_Line extends BaseKeyFrameItem {
    public long time = 0;
    public LayerMaskInfo_Line maskInfo;

    public LayerMaskKeyFrameItem_Line(){
        time  = 0;
        maskInfo = new LayerMaskInfo_Line();
    }

    public LayerMaskKeyFrameItem_Line copy(){
        LayerMaskKeyFrameItem_Line keyFrameItem = new LayerMaskKeyFrameItem_Line();
        keyFrameItem.time = time;
        keyFrameItem.maskInfo = maskInfo.copy();
        return keyFrameItem;
    }
}
