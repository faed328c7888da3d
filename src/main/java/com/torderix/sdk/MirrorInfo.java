/*
 * A plain value holder for mirror-effect settings: a split type, a normalized center, a feather
 * radius, and HSI and RGB adjustment coefficients, all zero by default.
 */
package com.torderix.sdk;

public class MirrorInfo {
    public int mirrorType = 0; // 分割方式，上下对称、左右对称
    public double mirrorCenterX = 0; // 中心点的x坐标（归一化，0-1，相对于图像宽度）
    public double mirrorCenterY = 0; // 中心点的y坐标（归一化，0-1，相对于图像高度）
    public double feather = 0; // 左右羽化半径（范围0-1）
    public double dh = 0; // 镜像方HSI调节系数
    public double ds = 0;
    public double dv = 0;
    public double dc = 0; // RGB调节系数
    public double dr = 0;
    public double dg = 0;
    public double db = 0;

    /**
     * Copies field by field. Every field is a primitive, so the copy shares nothing with the
     * original.
     */
    public MirrorInfo copy() {
        MirrorInfo newMirrorInfo = new MirrorInfo();

        newMirrorInfo.mirrorType = this.mirrorType;
        newMirrorInfo.mirrorCenterX = this.mirrorCenterX;
        newMirrorInfo.mirrorCenterY = this.mirrorCenterY;
        newMirrorInfo.feather = this.feather;
        newMirrorInfo.dh = this.dh;
        newMirrorInfo.ds = this.ds;
        newMirrorInfo.dv = this.dv;
        newMirrorInfo.dc = this.dc;
        newMirrorInfo.dr = this.dr;
        newMirrorInfo.dg = this.dg;
        newMirrorInfo.db = this.db;

        return newMirrorInfo;
    }
}
