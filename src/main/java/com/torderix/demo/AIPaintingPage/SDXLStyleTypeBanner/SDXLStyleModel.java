/*
 * A style-list cell model that also carries an English style name, which the style pages return
 * from get_current_name_en.
 */
package com.torderix.demo.AIPaintingPage.SDXLStyleTypeBanner;

import com.torderix.demo.AIPaintingPage.ListStyleCellView;

public class SDXLStyleModel extends ListStyleCellView.CellModel {
    /// 英文名字
    public String englishName;

    // 构造函数
    public SDXLStyleModel(String title, String englishName, int imageResourceId, int sizeWidth, int sizeHeight){
        super(title, imageResourceId, sizeWidth, sizeHeight, false);
        this.englishName = englishName;
    }
}
