/*
 * Mutable three-float point; copy returns a new instance holding the same x, y and z.
 */
package com.torderix.demo.EditImage.Warp;

public class CCPoint3D {
    public float x = 0;
    public float y = 0;
    public float z = 0;

    public CCPoint3D copy() {
        CCPoint3D _point = new CCPoint3D();
        _point.x = x;
        _point.y = y;
        _point.z = z;
        return _point;
    }
}
