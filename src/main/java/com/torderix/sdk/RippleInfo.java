/*
 * Settings for a ripple effect: window aspect, perspective, dividing line, contrast, an optional
 * mask bitmap, the list of ripple points and a time value.
 */
package com.torderix.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class RippleInfo {
    public float win_aspect = 1; // 窗口的纵横比, 等于 宽 / 高
    public float perspective = 0.7f; // 水波层缩进的像素，即海洋的透视值，取值范围【0,1】,图片高度75%需要空白
    public float dividingLine = 1; // 分隔原始纹理图的线 (刘海除外)
    public float contrast = 2.5f;
    public Bitmap maskBitmap = null; // 遮罩

    public ArrayList<RipplePointInfo> ripplePointInfos = new ArrayList<RipplePointInfo>(); // 设置点信息
    public double currentTime;

    /**
     * A deep copy. The mask bitmap is duplicated as a mutable bitmap with the same config, and
     * each point is copied, so edits to the copy do not reach this object's mask or points.
     */
    public RippleInfo copy() {
        RippleInfo newRippleInfo = new RippleInfo();

        newRippleInfo.win_aspect = this.win_aspect;
        newRippleInfo.perspective = this.perspective;
        newRippleInfo.dividingLine = this.dividingLine;
        newRippleInfo.contrast = this.contrast;
        newRippleInfo.currentTime = this.currentTime;
        newRippleInfo.maskBitmap = this.maskBitmap == null ? null
                : this.maskBitmap.copy(this.maskBitmap.getConfig(), true);

        for (int i = 0; i < this.ripplePointInfos.size(); i++) {
            newRippleInfo.ripplePointInfos.add(this.ripplePointInfos.get(i).copy());
        }

        return newRippleInfo;
    }
}
