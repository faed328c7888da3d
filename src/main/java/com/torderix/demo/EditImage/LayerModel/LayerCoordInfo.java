/*
 * Stores a layer's geometry: four corner points, which default to the square from -1 to 1 on both
 * axes, plus scale, translation, a second translation pair and a rotation. The corner points are
 * never exposed by reference. Getters hand out new PointF objects and setters copy the coordinates
 * in, so outside code cannot change a stored corner by keeping a point. copy() produces an
 * independent duplicate, which the keyframe item uses whenever geometry is stored or read.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

public class LayerCoordInfo
{
    /**
     * Top corners start at y=1 and bottom ones at y=-1.
     */
    private PointF mLeftTopPoint = new PointF(-1.0f, 1.0f);
    private PointF mLeftBottomPoint = new PointF(-1.0f, -1.0f);
    private PointF mRightTopPoint = new PointF(1.0f, 1.0f);
    private PointF mRightBottomPoint = new PointF(1.0f, -1.0f);

    public float mSx = 1.0f;
    public float mSy = 1.0f;
    public float mTx = 0.0f;
    public float mTy = 0.0f;

    public float mGLTx = 0.0f;
    public float mGLTy = 0.0f;
    public float mRotation = 0.0f;

    public PointF getLeftTopPoint()
    {
        return new PointF(mLeftTopPoint.x, mLeftTopPoint.y);
    }

    public void setLeftTopPoint(PointF leftTopPoint)
    {
        mLeftTopPoint.x = leftTopPoint.x;
        mLeftTopPoint.y = leftTopPoint.y;
    }

    public PointF getLeftBottomPoint()
    {
        return new PointF(mLeftBottomPoint.x, mLeftBottomPoint.y);
    }

    public void setLeftBottomPoint(PointF leftBottomPoint)
    {
        mLeftBottomPoint.x = leftBottomPoint.x;
        mLeftBottomPoint.y = leftBottomPoint.y;
    }

    public PointF getRightTopPoint()
    {
        return new PointF(mRightTopPoint.x, mRightTopPoint.y);
    }

    public void setRightTopPoint(PointF rightTopPoint)
    {
        mRightTopPoint.x = rightTopPoint.x;
        mRightTopPoint.y = rightTopPoint.y;
    }

    public PointF getRightBottomPoint()
    {
        return new PointF(mRightBottomPoint.x, mRightBottomPoint.y);
    }

    public void setRightBottomPoint(PointF rightBottomPoint)
    {
        mRightBottomPoint.x = rightBottomPoint.x;
        mRightBottomPoint.y = rightBottomPoint.y;
    }

    /**
     * Copies field by field into the fresh instance's own points, so later edits to either object
     * do not affect the other.
     */
    public LayerCoordInfo copy()
    {
        LayerCoordInfo ret = new LayerCoordInfo();
        ret.mLeftTopPoint.x = this.mLeftTopPoint.x;
        ret.mLeftTopPoint.y = this.mLeftTopPoint.y;

        ret.mLeftBottomPoint.x = this.mLeftBottomPoint.x;
        ret.mLeftBottomPoint.y = this.mLeftBottomPoint.y;

        ret.mRightTopPoint.x = this.mRightTopPoint.x;
        ret.mRightTopPoint.y = this.mRightTopPoint.y;

        ret.mRightBottomPoint.x = this.mRightBottomPoint.x;
        ret.mRightBottomPoint.y = this.mRightBottomPoint.y;

        ret.mSx = this.mSx;
        ret.mSy = this.mSy;
        ret.mTx = this.mTx;
        ret.mTy = this.mTy;

        ret.mGLTx = this.mGLTx;
        ret.mGLTy = this.mGLTy;
        ret.mRotation = this.mRotation;

        return ret;
    }
}
