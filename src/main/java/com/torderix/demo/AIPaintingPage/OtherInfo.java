/*
 * A field holder for a ControlNetInfo, a redraw flag and an SDXL style name in English and Chinese
 * forms, each with a default set on its field.
 */
package com.torderix.demo.AIPaintingPage;

import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetInfo;

public class OtherInfo {
    public ControlNetInfo controlNetInfo = null;
    public boolean isRedraw  = false;
    public String SDXLStyleName_en = "base";
    public String SDXLStyleName_cn = "无";

}
