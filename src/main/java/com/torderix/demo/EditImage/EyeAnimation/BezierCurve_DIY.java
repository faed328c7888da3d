/*
 * Samples cubic Bézier curves into fixed-count point lists and measures how close a point lies to
 * such a curve. sampleBezierCurve evaluates the Bernstein form at evenly spaced parameters and
 * stores each result in a static table, keyed by the control points and the sample count.
 * distanceToCurve samples 100 points through it and returns the smallest Euclidean distance to
 * those points. It can also measure against the two inner control points.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.graphics.PointF;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

public  class BezierCurve_DIY{

    /**
     * Entries are only ever added, and a repeated key returns the same list instance, so callers
     * share it and must not modify it.
     */
    public static Dictionary<String,ArrayList<CCPoint3D>> cache=new Hashtable<>();


    public  PointF controlPoint0;
    public  PointF controlPoint1;
    public  PointF controlPoint2;
    public  PointF controlPoint3;


    /*   计算点到曲线采样点的最小距离；pt_in_control_points为true时也计入两个中间控制点  */
    static public double distanceToCurve(PointF pt,PointF PointA,PointF PointB,PointF PointC,PointF PointD,boolean pt_in_control_points)
    {
        double min_distance=268435455;
        // The result is the distance to the nearest of 100 sample points, not to the exact curve.
        ArrayList<CCPoint3D> curve_dots=BezierCurve_DIY.sampleBezierCurve(PointA,PointB,PointC,PointD,100);
        for (int i=0;i<curve_dots.size();i++)
        {
            double distance=Math.sqrt((pt.x-curve_dots.get(i).x)*(pt.x-curve_dots.get(i).x)+(pt.y-curve_dots.get(i).y)*(pt.y-curve_dots.get(i).y));
            if(distance<min_distance)
                min_distance=distance;
        }
        if (pt_in_control_points)
        {
            // PointB and PointC are the inner control points; PointA and PointD already appear as
            // the first and last samples.
            double distanceToB = Math.sqrt((pt.x - PointB.x) * (pt.x - PointB.x) + (pt.y - PointB.y) * (pt.y - PointB.y));
            if (distanceToB < min_distance)
                min_distance = distanceToB;
            double distanceToC = Math.sqrt((pt.x - PointC.x) * (pt.x - PointC.x) + (pt.y - PointC.y) * (pt.y - PointC.y));
            if (distanceToC < min_distance)
                min_distance = distanceToC;
        }
        return min_distance;
    }




    /*   对三次贝塞尔曲线进行离散采样，结果按参数缓存  */
    static public ArrayList<CCPoint3D> sampleBezierCurve(PointF controlPoint0,PointF controlPoint1,PointF controlPoint2,PointF controlPoint3,long samplecount) {
        // The key is the eight coordinates and the count joined as text.
        String cacheKey=""+controlPoint0.x+""+controlPoint0.y+""+controlPoint1.x+""+controlPoint1.y+""+controlPoint2.x+""+controlPoint2.y+""+controlPoint3.x+""+controlPoint3.y+""+samplecount;
        ArrayList<CCPoint3D> curve_dots_from_cache=cache.get(cacheKey);
        if  (curve_dots_from_cache!=null)
        {
            return curve_dots_from_cache;
        }

        ArrayList<CCPoint3D> dots = new ArrayList<>();
        for (int i = 0; i < samplecount; i++) {
            // v runs from 0 to 1 inclusive in steps of 1 / (samplecount − 1), which is 1/99 for
            // 100 samples. samplecount must be at least 2, since 1 gives 0 / 0 here.
            float v = (float) i / (samplecount - 1);
            float u = 1.0f - v;
            // 伯恩斯坦基函数
            float b0 = u * u * u;
            float b1 = u * (3.0f * u) * v;
            float b2 = 3.0f * u * v * v;
            // At v = 0 only b0 is 1, so the first dot equals controlPoint0; at v = 1 only b3 is 1,
            // so the last equals controlPoint3. At v = 0.5 the weights are 0.125, 0.375, 0.375 and
            // 0.125.
            float b3 = v * v * v;
            float bezierValue = controlPoint0.x * b0 + controlPoint1.x * b1 + controlPoint2.x * b2 + controlPoint3.x * b3;
            float bezierValue_y = b0 * controlPoint0.y + b1 * controlPoint1.y + b2 * controlPoint2.y + b3 * controlPoint3.y;
            CCPoint3D dot = new CCPoint3D();
            dot.x = bezierValue;
            dot.y = bezierValue_y;
            // z is always 0 here; only x and y carry the curve.
            dot.z = 0;
            dots.add(dot);
        }
        cache.put(cacheKey,dots);
        return dots;
    }
}
