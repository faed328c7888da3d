/*
 * Holds a keyframe's easing choice, a style code and a sensitivity, and maps a progress value x to
 * a point on that curve. BezierCurve.generateBezierCurvePoints samples the curve on the first
 * getCurvePoint call, and the samples are kept until setCurveStyle discards them. getCurvePoint
 * returns null when there are no samples, as with the uniform style, and callers such as
 * LayerCoordKeyFrameInfo then keep their linear ratio.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;

public class BaseKeyFrameItem
{
    protected int mCurveStyle = 0;
    protected float mSensitivity = 25.0F;

    /**
     * Not serialized; it is derived only from the two fields above and rebuilt on demand.
     */
    protected transient ArrayList<PointF> mCurvePointArrayList = null;

    public int getCurveStyle()
    {
        return mCurveStyle;
    }
    public float getSensitivity()
    {
        return mSensitivity;
    }
    public void setCurveStyle(int style, float sensitivity)
    {
        mCurveStyle = style;
        mSensitivity = sensitivity;
        mCurvePointArrayList = null;
    }

    public ArrayList<PointF> getCurvePointArrayList()
    {
        return mCurvePointArrayList;
    }

    public PointF getCurvePoint(float x)
    {
        if (mCurvePointArrayList == null)
        {
            // One million samples give a fine-grained lookup; for the uniform style the generator
            // returns null and the check below yields null.
            mCurvePointArrayList = BezierCurve.generateBezierCurvePoints(mCurveStyle, mSensitivity, (long)Math.pow(10, 6));
        }

        if (mCurvePointArrayList == null || mCurvePointArrayList.size() == 0)
        {
            return null;
        }
        if (x <= mCurvePointArrayList.get(0).x)
        {
            return mCurvePointArrayList.get(0);
        }
        else if (x >= mCurvePointArrayList.get(mCurvePointArrayList.size()-1).x)
        {
            return mCurvePointArrayList.get(mCurvePointArrayList.size()-1);
        }
        else
        {
            // Binary search for the curve point closest to x
            int index1 = 0;
            int index2 = mCurvePointArrayList.size()-1;
            while (Math.abs(index1-index2) > 1)
            {
                int pindex = (index1+index2)/2;
                PointF ppoint = mCurvePointArrayList.get(pindex);
                if (x < ppoint.x)
                {
                    index2 = pindex;
                }
                else if (x > ppoint.x)
                {
                    index1 = pindex;
                }
                else
                {
                    return ppoint;
                }
            }
            // After the loop the indices are adjacent, so this midpoint is index1, the sample at
            // or just below x; the search relies on x rising along the list.
            int pindex = (index1+index2)/2;
            return mCurvePointArrayList.get(pindex);
        }
    }
}
