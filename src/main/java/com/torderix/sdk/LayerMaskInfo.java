/*
 * Chooses a layer mask shape by type code and holds parameter objects for all three shapes at
 * once.
 */
package com.torderix.sdk;

public class LayerMaskInfo {
    /**
     * Changing the type leaves all three parameter objects intact, so switching back restores
     * earlier values.
     */
    public int m_layer_mask_type = 0; // 蒙版类型: 0-无蒙版，1-直线蒙版，2-矩形蒙版，3-椭圆蒙版

    public LayerMaskInfo_Line mLayerMaskInfo_Line = new LayerMaskInfo_Line(); // 直线蒙版参数
    public LayerMaskInfo_Rect mLayerMaskInfo_Rect = new LayerMaskInfo_Rect(); // 矩形蒙版参数
    public LayerMaskInfo_Oval mLayerMaskInfo_Oval = new LayerMaskInfo_Oval(); // 椭圆蒙版参数
}
