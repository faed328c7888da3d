/*
 * Holds four float palette offsets, zero by default, and copies them field by field so each
 * keyframe keeps its own instance.
 */
package com.torderix.demo.EditImage.LayerModel;

public class PaletteInfo {
    public float dh = 0.0f;
    public float ds = 0.0f;
    public float dv = 0.0f;
    public float dc = 0.0f;

    public PaletteInfo copy() {
        PaletteInfo returnValue = new PaletteInfo();
        returnValue.dh = dh;
        returnValue.ds = ds;
        returnValue.dv = dv;
        returnValue.dc = dc;
        return returnValue;
    }
}
