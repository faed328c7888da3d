/*
 * Key frame item pairing a timestamp with an EyeAnimationInfo; info starts out null.
 */
package com.torderix.demo.EditImage.LayerModel;

public class EyeAnimationInfoItem extends BaseKeyFrameItem {
    public long timestamp;
    public EyeAnimationInfo info;
}
