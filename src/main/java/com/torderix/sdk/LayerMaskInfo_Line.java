/*
 * Parameters for a straight-line layer mask: a center in texture coordinates, an angle in radians,
 * feather and invert, plus a copy method.
 */
package com.torderix.sdk;

import android.graphics.PointF;

public class LayerMaskInfo_Line {
    public PointF center_tex_pos = new PointF(0.5f, 0.5f); // 中心点位置（纹理坐标）
    public float angle = 0;               // 角度（弧度）
    public float feather = 0;             // 羽化值
    public boolean invert = false;        // 是否反转蒙版

    public LayerMaskInfo_Line copy() {
        LayerMaskInfo_Line copy = new LayerMaskInfo_Line();
        // A new PointF keeps the copy's center independent of this one's; the other fields are
        // primitives.
        copy.center_tex_pos = new PointF(center_tex_pos.x, center_tex_pos.y);
        copy.angle = angle;
        copy.feather = feather;
        copy.invert = invert;
        return copy;
    }
}
