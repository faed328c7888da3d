package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

/**
 * The operation type selects which fields below apply: translation uses the mGL values, scaling
 * and rotation use mS, mRotation and mCenterPoint.
 */
public class PointOperation {
    public static int OperationType_T = 0;
    public static int OperationType_S = 1; //缩放
    public static int OperationType_R = 2; //旋转
    public static int OperationType_RX = 3; //沿X轴旋转
    public static int OperationType_RY = 4; //沿Y轴旋转
    public static int OperationType_SX = 5; //沿X轴缩放
    public static int OperationType_SY = 6; //沿Y轴缩放

    public int mOperationType = OperationType_T;

    //for translating operation;
    //世界中距离窗口中心的坐标位移
    public float mGLTx = 0;
    public float mGLTy = 0;
    //不用设置
    public float mGLTz = 0;

    //for scaling, rotation operation;
    public float mS = 1.0f;
    public float mRotation = 0.0f;
    public PointF mCenterPoint = new PointF(0.0f, 0.0f);
}
