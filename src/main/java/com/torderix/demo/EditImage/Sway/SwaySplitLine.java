/*
 * Holds one sway split line as three points in GL space: two ends and a center.
 */
package com.torderix.demo.EditImage.Sway;

import android.graphics.PointF;

public class SwaySplitLine {
    public PointF point1 = null;//gl坐标。范围[-1,1] [-1,1]
    public PointF centerPoint = null;
    public PointF point2 = null;
}
