/*
 * Holds one colour-transfer key frame: a timestamp plus a ColorTransferInfo with an on/off flag, a
 * strength, and source and target mean and std arrays of three entries each. copyInfo and setInfo
 * move these values field by field in both directions, so the item and its callers never share
 * array objects. ColorTransferKeyFrameInfo.interpolate reads neighbouring items through copyInfo
 * and stores its blended result through setInfo.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.sdk.ColorTransferInfo;

public class ColorTransferInfoItem extends BaseKeyFrameItem {
    public long timestamp = 0l;
    public ColorTransferInfo info = new ColorTransferInfo();

    /**
     * Builds a new ColorTransferInfo and writes the flag, the strength and entries 0 to 2 of each
     * array into the arrays that constructor provides. Editing the returned arrays leaves this
     * item unchanged.
     */
    public ColorTransferInfo copyInfo() {
        ColorTransferInfo newInfo = new ColorTransferInfo();
        newInfo.use_color_transfer = this.info.use_color_transfer;
        newInfo.color_transfer_strength = this.info.color_transfer_strength;

        newInfo.source_mean[0] = this.info.source_mean[0];
        newInfo.source_mean[1] = this.info.source_mean[1];
        newInfo.source_mean[2] = this.info.source_mean[2];

        newInfo.source_std[0] = this.info.source_std[0];
        newInfo.source_std[1] = this.info.source_std[1];
        newInfo.source_std[2] = this.info.source_std[2];

        newInfo.target_mean[0] = this.info.target_mean[0];
        newInfo.target_mean[1] = this.info.target_mean[1];
        newInfo.target_mean[2] = this.info.target_mean[2];

        newInfo.target_std[0] = this.info.target_std[0];
        newInfo.target_std[1] = this.info.target_std[1];
        newInfo.target_std[2] = this.info.target_std[2];

        return newInfo;
    }

    /**
     * Replaces info with a fresh object rather than writing into the current one, so later edits
     * to the arrays of colorTransferInfo do not reach this item. Only indices 0 to 2 of each array
     * are read.
     */
    public void setInfo(ColorTransferInfo colorTransferInfo) {
        this.info = new ColorTransferInfo();
        this.info.use_color_transfer = colorTransferInfo.use_color_transfer;
        this.info.color_transfer_strength = colorTransferInfo.color_transfer_strength;

        this.info.source_mean[0] = colorTransferInfo.source_mean[0];
        this.info.source_mean[1] = colorTransferInfo.source_mean[1];
        this.info.source_mean[2] = colorTransferInfo.source_mean[2];

        this.info.source_std[0] = colorTransferInfo.source_std[0];
        this.info.source_std[1] = colorTransferInfo.source_std[1];
        this.info.source_std[2] = colorTransferInfo.source_std[2];

        this.info.target_mean[0] = colorTransferInfo.target_mean[0];
        this.info.target_mean[1] = colorTransferInfo.target_mean[1];
        this.info.target_mean[2] = colorTransferInfo.target_mean[2];

        this.info.target_std[0] = colorTransferInfo.target_std[0];
        this.info.target_std[1] = colorTransferInfo.target_std[1];
        this.info.target_std[2] = colorTransferInfo.target_std[2];
    }
}
