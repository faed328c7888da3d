/*
 * Settings for a luma key effect that removes black or white regions, with threshold, softness,
 * brightness and a blend mode code.
 */
package com.torderix.sdk;

public class LumaKeyInfo {
    // 是否启用亮度抠像
    public boolean isLumaKey = false;
    // 是否抠除黑色区域（true: 抠除黑色, false: 抠除白色）
    public boolean isBlackKey = true;
    // 阈值 (0.0-1.0)
    public float threshold = 0.2f;
    // 柔和度 (0.0-1.0)
    public float softness = 0.5f;
    // 亮度 (0.0-2.0)
    public float brightness = 1.0f;
    // 混合模式
    public int blendMode = 5;

    // 创建深拷贝
    public LumaKeyInfo copy() {
        // All fields are primitives, so this field-by-field copy is already fully independent of
        // the original.
        LumaKeyInfo copy = new LumaKeyInfo();
        copy.isLumaKey = isLumaKey;
        copy.isBlackKey = isBlackKey;
        copy.threshold = threshold;
        copy.softness = softness;
        copy.brightness = brightness;
        copy.blendMode = blendMode;
        return copy;
    }
}
