/*
 * Pairs a time value mPTS with one AnimateInfo, copying it on every get and set, so an edit counts
 * only once it is set back.
 */
package com.torderix.demo.EditImage.LayerModel;

public class AnimateKeyFrameItem {
    public long mPTS;
    private AnimateInfo mAnimateInfo = new AnimateInfo();

    public AnimateInfo getAnimateInfo() {
        return mAnimateInfo.copy();
    }

    public void setAnimateInfo(AnimateInfo animateInfo){
        this.mAnimateInfo = animateInfo.copy();
    }
}
