/*
 * Parameters for an oval layer mask centered in texture coordinates, defaulting to half width and
 * half height at the middle (0.5, 0.5), plus a copy method.
 */
package com.torderix.sdk;

import android.graphics.PointF;

public class LayerMaskInfo_Oval {
    public PointF center_tex_pos = new PointF(0.5f, 0.5f); // 中心点位置（纹理坐标）
    public float width = 0.5f;           // 宽度
    public float height = 0.5f;          // 高度
    public float angle = 0;               // 角度（弧度）
    public float feather = 0;             // 羽化值
    public boolean invert = false;        // 是否反转蒙版

    public LayerMaskInfo_Oval copy() {
        LayerMaskInfo_Oval copy = new LayerMaskInfo_Oval();
        // The center is duplicated into a new PointF, so edits to one copy never move the other;
        // the rest copy by value.
        copy.center_tex_pos = new PointF(center_tex_pos.x, center_tex_pos.y);
        copy.width = width;
        copy.height = height;
        copy.angle = angle;
        copy.feather = feather;
        copy.invert = invert;
        return copy;
    }
}
