/*
 * Pairs a keyframe time with a LightInfo; getInfoCopy hands back info.copy(), a separate LightInfo
 * object.
 */
package com.torderix.demo.EditImage.LayerModel;

public class LightItem extends BaseKeyFrameItem {
    public long time = 0;
    public LightInfo info;

    public LightItem(){
        time  = 0;
        info = new LightInfo();
    }
    public LightInfo getInfoCopy(){
        return info.copy();
    }
}
