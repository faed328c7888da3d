/*
 * Extends ListStyleCellView.CellModel with an int modelId, passing name, image resource, width,
 * height and showIcon on to the parent.
 */
package com.torderix.demo.AIPaintingPage.ModelTypeBanner;

import com.torderix.demo.AIPaintingPage.ListStyleCellView;

public class SDModel extends ListStyleCellView.CellModel {
    public int modelId;

    public SDModel(String name, int imageId, int width, int height, boolean showIcon, int modelId) {
        super(name, imageId, width, height, showIcon);
        this.modelId = modelId;
    }


}
