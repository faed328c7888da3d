/*
 * One ripple source: a type, a center in image coordinates, and amplitude, wavelength, speed and
 * decay values preset by type.
 */
package com.torderix.sdk;

import android.graphics.PointF;

public class RipplePointInfo {
    public int type; /* 水波类型, 0-涟漪， 1-水纹 */
    public float centerX; /* 中心点x, 图像坐标 */
    public float centerY; /* 中心点y, 图像坐标 */
    public float amplitude; /* 振幅，开始覆盖的范围 */
    public float rippleLength; /* 波长 */
    public float velocity; /* 速度 */
    public float decay; /* 衰减 */

    /**
     * Type 0 gets amplitude 0.005 and wavelength 0.01 with decay 2. Type 1 gets four times both
     * values (0.02 and 0.04) with decay 0.24. Any other type leaves all four fields at 0.
     */
    public RipplePointInfo(int type, PointF centerPoint) {
        this.type = type;
        this.centerX = centerPoint.x;
        this.centerY = centerPoint.y;

        if (this.type == 0) {
            this.amplitude = 0.005f;
            this.rippleLength = 0.01f;
            this.velocity = 3;
            this.decay = 2;
        } else if (this.type == 1) {
            this.amplitude = 0.02f;
            this.rippleLength = 0.04f;
            this.velocity = 3;
            this.decay = 0.24f;
        }
    }

    public RipplePointInfo copy() {
        // The constructor applies the type presets first, and then every field is overwritten.
        // This way, values changed after construction survive the copy.
        RipplePointInfo newPointInfo = new RipplePointInfo(this.type, new PointF(this.centerX, this.centerY));

        newPointInfo.type = this.type;
        newPointInfo.centerX = this.centerX;
        newPointInfo.centerY = this.centerY;
        newPointInfo.amplitude = this.amplitude;
        newPointInfo.rippleLength = this.rippleLength;
        newPointInfo.velocity = this.velocity;
        newPointInfo.decay = this.decay;

        return newPointInfo;
    }
}
