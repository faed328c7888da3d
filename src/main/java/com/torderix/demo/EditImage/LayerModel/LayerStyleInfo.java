/*
 * Holds a layer's normalized UV offset and opacity; a new instance means no offset and full
 * opacity.
 */
package com.torderix.demo.EditImage.LayerModel;

public class LayerStyleInfo {
    public float offsetX; // UV plane normalized offset
    public float offsetY; // UV plane normalized offset
    public float opacity; // alpha, 0 to 1
    public float cornerRadius = 0; // 圆角, 0 to 0.5
    public float feather = 0; // 羽化, 0 to 0.5

    public LayerStyleInfo(){
        offsetX = 0;
        offsetY = 0;
        opacity = 1;
    }
}
