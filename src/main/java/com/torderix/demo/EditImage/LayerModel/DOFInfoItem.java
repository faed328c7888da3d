/*
 * Key frame item pairing a timestamp with a DOFInfo. copyInfo returns an independent copy of its
 * three floats.
 */
package com.torderix.demo.EditImage.LayerModel;

public class DOFInfoItem extends BaseKeyFrameItem {
    public long timestamp = 0l;
    public DOFInfo info = new DOFInfo();

    public DOFInfo copyInfo() {
        DOFInfo newInfo = new DOFInfo();
        newInfo.focusNear = info.focusNear;
        newInfo.focusFar = info.focusFar;
        newInfo.aperture = info.aperture;

        return newInfo;
    }
}
