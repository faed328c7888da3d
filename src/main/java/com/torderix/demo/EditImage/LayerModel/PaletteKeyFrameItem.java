/*
 * Pairs a PTS with a palette value that is copied on every get and set, so no shared reference is
 * kept.
 */
package com.torderix.demo.EditImage.LayerModel;

public class PaletteKeyFrameItem extends BaseKeyFrameItem {
    public long mPTS = 0;
    private PaletteInfo mPaletteInfo = new PaletteInfo();
    public PaletteInfo getPaletteInfo() {
        return mPaletteInfo.copy();
    }
    public void setPaletteInfo(PaletteInfo info) {
        mPaletteInfo = info.copy();
    }
}
