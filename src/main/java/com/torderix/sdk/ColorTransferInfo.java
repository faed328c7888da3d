/*
 * Holds color transfer settings plus source and target statistics, one slot each for R, G and B.
 * Each instance allocates its own arrays, all zero until filled, and plain assignment of an
 * instance shares them.
 */
package com.torderix.sdk;

public class ColorTransferInfo {
    // 是否启用色彩迁移
    public boolean use_color_transfer = false;
    // 色彩迁移强度
    public double color_transfer_strength = 1.0;
    // 源图像的均值和标准差
    public double[] source_mean = new double[3];  // RGB
    public double[] source_std = new double[3];   // RGB
    // 目标图像的均值和标准差
    public double[] target_mean = new double[3];  // RGB
    public double[] target_std = new double[3];   // RGB
}
