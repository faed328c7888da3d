/*
 * Plain settings for brightness-threshold blending: an on switch, threshold, feather and invert
 * flag, with defaults set at declaration.
 */
package com.torderix.sdk;

public class LayerBlendingInfo {
    // 是否启用混合效果
    public boolean is_blending = false;

    // 阈值 (0.0-1.0)，控制亮度阈值
    public float threshold = 0.3f;
    // 柔和度 (0.0-1.0)，控制过渡区域的柔和度
    public float feather = 0.05f;
    // 是否反转混合效果
    public boolean invert = false;
}
