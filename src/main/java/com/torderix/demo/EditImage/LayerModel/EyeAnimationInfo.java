/*
 * Holds an eye animation state: upper and lower Bezier curve points, plus x and y bounds that
 * default to -1 through 1.
 */
package com.torderix.demo.EditImage.LayerModel;

import com.torderix.demo.EditImage.EyeAnimation.EyeBezierCurvePoints;

public class EyeAnimationInfo {
    public EyeBezierCurvePoints upperCurve;
    public EyeBezierCurvePoints lowerCurve;
    public float xMin = 0 - 1;
    public float xMax = 1;
    public float yMin = 0 - 1;
    public float yMax = 1;

    /**
     * Calls copy on both curves, so both must be set before copying. The bounds are plain floats
     * copied by value.
     */
    public EyeAnimationInfo copy() {
        EyeAnimationInfo newInfo = new EyeAnimationInfo();

        newInfo.upperCurve = this.upperCurve.copy();
        newInfo.lowerCurve = this.lowerCurve.copy();
        newInfo.xMin = this.xMin;
        newInfo.xMax = this.xMax;
        newInfo.yMin = this.yMin;
        newInfo.yMax = this.yMax;

        return newInfo;
    }
}
