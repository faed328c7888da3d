/*
 * Holds the settings of a chroma key effect as plain public fields, with a copy method that gives
 * the copy its own PointF.
 */
package com.torderix.sdk;

import android.graphics.PointF;

public class ChromaKeyInfo {
    // 是否是抠绿特效
    public boolean isChromaKey = false;
    // 颜色选取图像坐标
    public PointF color_im_point = new PointF(0, 0);
    // 色度键颜色
    public float key_color_r = -1.0f;
    public float key_color_g = -1.0f;
    public float key_color_b = -1.0f;
    // 阈值 (0.0-1.0)
    public float threshold = 0.55f;
    // 柔和度 (0.0-1.0)
    public float softness = 0.05f;

    // 创建深拷贝
    public ChromaKeyInfo copy() {
        // color_im_point gets a new PointF because PointF is mutable, and sharing it would let a
        // move on one copy show up in the other; the remaining fields are primitives and copy by
        // value.
        ChromaKeyInfo copy = new ChromaKeyInfo();
        copy.isChromaKey = isChromaKey;
        copy.color_im_point = new PointF(color_im_point.x, color_im_point.y);
        copy.key_color_r = key_color_r;
        copy.key_color_g = key_color_g;
        copy.key_color_b = key_color_b;
        copy.threshold = threshold;
        copy.softness = softness;
        return copy;
    }
}
