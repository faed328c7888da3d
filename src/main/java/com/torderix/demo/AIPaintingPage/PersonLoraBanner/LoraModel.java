/*
 * A list cell that also carries a numeric type id and a trigger-words string, which the LoRA lists
 * return for each selected cell.
 */
package com.torderix.demo.AIPaintingPage.PersonLoraBanner;

import com.torderix.demo.AIPaintingPage.ListStyleCellView;

public class LoraModel extends ListStyleCellView.CellModel {
    public String triggerWords;
    public int styleType;
    public LoraModel(String title, int resource, int width, int height, int styleType, String triggerWords) {
        super(title, resource, width, height, false);
        this.styleType = styleType;
        this.triggerWords = triggerWords;
    }
}
