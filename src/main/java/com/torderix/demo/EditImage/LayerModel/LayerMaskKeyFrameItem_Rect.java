/*
 * Keyframe for a rectangular mask: a time plus a LayerMaskInfo_Rect. copy() returns a new item
 * with the same time and the result of maskInfo.copy() as its mask.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.sdk.LayerMaskInfo_Rect;

public class LayerMaskKeyFrameItem_Rect extends BaseKeyFrameItem {
    public long time = 0;
    public LayerMaskInfo_Rect maskInfo;

    public LayerMaskKeyFrameItem_Rect(){
        time  = 0;
        maskInfo = new LayerMaskInfo_Rect();
    }

    public LayerMaskKeyFrameItem_Rect copy(){
        LayerMaskKeyFrameItem_Rect keyFrameItem = new LayerMaskKeyFrameItem_Rect();
        keyFrameItem.time = time;
        keyFrameItem.maskInfo = maskInfo.copy();
        return keyFrameItem;
    }
}
