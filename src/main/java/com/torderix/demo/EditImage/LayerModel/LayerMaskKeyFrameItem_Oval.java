/*
 * Keyframe for an oval mask: a time plus a LayerMaskInfo_Oval. copy() returns a new item with the
 * same time and the result of maskInfo.copy() as its mask.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.sdk.LayerMaskInfo_Oval;

public class LayerMaskKeyFrameItem_Oval extends BaseKeyFrameItem {
    public long time = 0;
    public LayerMaskInfo_Oval maskInfo;

    public LayerMaskKeyFrameItem_Oval(){
        time  = 0;
        maskInfo = new LayerMaskInfo_Oval();
    }

    public LayerMaskKeyFrameItem_Oval copy(){
        LayerMaskKeyFrameItem_Oval keyFrameItem = new LayerMaskKeyFrameItem_Oval();
        keyFrameItem.time = time;
        keyFrameItem.maskInfo = maskInfo.copy();
        return keyFrameItem;
    }
}
