/*
 * Builds easing curves as cubic Bezier paths from (0,0) to (1,1), where a style code and a
 * sensitivity pick the two inner control points, and samples each path into a list of points. Only
 * the most recent sample list is cached, keyed by the control point values and the sample count,
 * and a repeat request gets that same list object back.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

public class BezierCurve
{
    public static final int CurveStyle_Uniform = 0;
    public static final int CurveStyle_SF = 1;
    public static final int CurveStyle_FS = 2;
    public static final int CurveStyle_FSF = 3;
    public static final int CurveStyle_SFS = 4;

    public static PointF[] getPontrolPoints(int style, float sensitivity)
    {
        if (style == CurveStyle_Uniform)
        {
            return null;
        }
        else
        {
            if (sensitivity < 25.0f)
            {
                sensitivity = 25.0f;
            }
            if (sensitivity > 100.0f)
            {
                sensitivity = 100.0f;
            }
            // Sensitivity is first clamped to 25..100, and the offset then falls linearly from
            // 0.25 at 25 to -0.25 at 100 (0 at 62.5); e.g. SF at 25 gives handles (0.25,0) and
            // (1,0.75), at 100 it gives (0.75,0) and (1,0.25).
            float sensitivityOffset = (sensitivity-25.0f)/75.0f * (-0.5f) + 0.25f;
            PointF controlPoint1 = null;
            PointF controlPoint2 = null;
            // SF and SFS move the first handle along the x axis, FS and FSF along y; a code other
            // than these four leaves both entries null.
            if (style == CurveStyle_SF)
            {
                controlPoint1 = new PointF(0.5f-sensitivityOffset, 0.0f);
                controlPoint2 = new PointF(1.0f, 0.5f+sensitivityOffset);
            }
            else if (style == CurveStyle_FS)
            {
                controlPoint1 = new PointF(0.0f, 0.5f-sensitivityOffset);
                controlPoint2 = new PointF(0.5f+sensitivityOffset, 1.0f);
            }
            else if (style == CurveStyle_FSF)
            {
                controlPoint1 = new PointF(0.0f, 0.5f-sensitivityOffset);
                controlPoint2 = new PointF(1.0f, 0.5f+sensitivityOffset);
            }
            else if (style == CurveStyle_SFS)
            {
                controlPoint1 = new PointF(0.5f-sensitivityOffset, 0.0f);
                controlPoint2 = new PointF(0.5f+sensitivityOffset, 1.0f);
            }
            return new PointF[] {controlPoint1, controlPoint2};
        }
    }

    public static ArrayList<PointF> generateBezierCurvePoints(int style, float sensitivity, long pointCount)
    {
        PointF[] controlPoints = BezierCurve.getPontrolPoints(style, sensitivity);
        if (style == CurveStyle_Uniform)
        {
            return null;
        }
        else
        {
            return generateBezierCurvePoints(controlPoints[0], controlPoints[1], pointCount);
        }
    }

    public static ArrayList<PointF> generateBezierCurvePoints(PointF controlPoint1, PointF controlPoint2, long pointCount)
    {
        // Values are joined without separators, e.g. handles (0.25,0) and (1,0.75) with 1000000
        // samples give "0.250.01.00.751000000".
        String key = "" + controlPoint1.x + controlPoint1.y + controlPoint2.x + controlPoint2.y + pointCount;
        ArrayList<PointF> retpoints =  cache.get(key);
        if (retpoints != null)
        {
            return retpoints;
        }
        ArrayList<PointF> ret = new ArrayList<>();
        PointF controlPoint0 = new PointF(0, 0);
        PointF controlPoint3 = new PointF(1.0f, 1.0f);

        // Sample the cubic Bezier curve from (0,0) to (1,1)
        for (int i = 0; i < pointCount; i++)
        {
            // t runs from 0 to (pointCount-1)/pointCount, so the end point (1,1) itself is not
            // sampled; a pointCount of 0 gives an empty list.
            float t = ((float) i) / pointCount;

            // Bernstein weights that sum to 1; at t=0.5 they are 0.125, 0.375, 0.375, 0.125, so
            // handles (0.25,0) and (1,0.75) give x=0.59375, y=0.40625.
            float b0 = (1 - t) * (1 - t) * (1 - t);
            float b1 = 3 * (1 - t) * (1 - t) * t;
            float b2 = 3 * (1 - t) * t * t;
            float b3 = t * t * t;

            float x = controlPoint0.x * b0 + controlPoint1.x * b1 + controlPoint2.x * b2 + controlPoint3.x * b3;
            float y = controlPoint0.y * b0 + controlPoint1.y * b1 + controlPoint2.y * b2 + controlPoint3.y * b3;

            PointF point = new PointF(x, y);
            ret.add(point);
        }

        // Keep only the most recently built list so the cache cannot grow without bound.
        cache = new Hashtable<String, ArrayList<PointF>>();
        cache.put(key, ret);
        return ret;
    }

    /**
     * Replaced by a fresh table on each build, so it holds at most one entry.
     */
    private static Dictionary<String, ArrayList<PointF>> cache = new Hashtable<String, ArrayList<PointF>>();
}
