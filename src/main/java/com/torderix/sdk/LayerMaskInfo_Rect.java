/*
 * Parameters for a rectangular layer mask with optional rounded corners, centered at (0.5, 0.5) in
 * texture coordinates by default; copy duplicates every field.
 */
package com.torderix.sdk;

import android.graphics.PointF;

public class LayerMaskInfo_Rect {
    public PointF center_tex_pos = new PointF(0.5f, 0.5f); // 中心点位置（纹理坐标）
    public float width = 0.5f;           // 宽度
    public float height = 0.5f;          // 高度
    public float cornerRadius = 0;        // 圆角半径
    public float angle = 0;               // 角度（弧度）
    public float feather = 0;             // 羽化值
    public boolean invert = false;        // 是否反转蒙版
    public LayerMaskInfo_Rect copy() {
        LayerMaskInfo_Rect copy = new LayerMaskInfo_Rect();
        // Copies the center into a fresh PointF because PointF fields can be changed in place, and
        // sharing it would tie the two masks together.
        copy.center_tex_pos = new PointF(center_tex_pos.x, center_tex_pos.y);
        copy.width = width;
        copy.height = height;
        copy.cornerRadius = cornerRadius;
        copy.angle = angle;
        copy.feather = feather;
        copy.invert = invert;
        return copy;
    }
}
