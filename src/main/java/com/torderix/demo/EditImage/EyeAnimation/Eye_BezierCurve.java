/*
 * Holds four cubic Bézier curves that describe an eye outline in a small coordinate space centred
 * on the origin, and turns them into sampled point lists. The constructor makes all four curves
 * share one pair of end point objects, so a change to an end point through any curve shows in
 * every curve; translate and moveControlPoint rely on this. computeEyePoints and computeLidPoints
 * read the current control points on each call and return fresh EyeBezierCurvePoints, so callers
 * edit the curves first and recompute afterwards. containsPoint gives a coarse hit test against
 * the same curves.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.graphics.PointF;

import com.torderix.demo.ViewTool;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;

public class Eye_BezierCurve {
    public BezierCurve_DIY outerCurve;
    public BezierCurve_DIY upperCurve;
    public BezierCurve_DIY middleCurve;
    public BezierCurve_DIY lowerCurve;

    public int state;

    public Eye_BezierCurve() {
        outerCurve = new BezierCurve_DIY();
        upperCurve = new BezierCurve_DIY();
        middleCurve = new BezierCurve_DIY();
        lowerCurve = new BezierCurve_DIY();

        // All curves share the same two end points
        PointF controlPoint0 = new PointF(-0.25F, 0.0F);
        PointF controlPoint3 = new PointF(0.25F, 0.0F);

        // The same PointF objects, not copies, go to every curve, so mutating controlPoint0 or
        // controlPoint3 of one curve moves it on all four.
        outerCurve.controlPoint0 = controlPoint0;
        outerCurve.controlPoint3 = controlPoint3;

        // Only the inner control points are separate objects per curve; their y values set the
        // default stacking: outer at 0.3 above upper at 0.2 above middle at 0.15, with lower at
        // -0.15 below the axis.
        outerCurve.controlPoint1 = new PointF(-0.25F, 0.3F);
        outerCurve.controlPoint2 = new PointF(0.25F, 0.3F);

        upperCurve.controlPoint0 = controlPoint0;
        upperCurve.controlPoint3 = controlPoint3;
        upperCurve.controlPoint1 = new PointF(-0.125F, 0.2F);
        upperCurve.controlPoint2 = new PointF(0.125F, 0.2F);

        middleCurve.controlPoint0 = controlPoint0;
        middleCurve.controlPoint3 = controlPoint3;
        middleCurve.controlPoint1 = new PointF(-0.125F, 0.15F);
        middleCurve.controlPoint2 = new PointF(0.125F, 0.15F);

        lowerCurve.controlPoint0 = controlPoint0;
        lowerCurve.controlPoint3 = controlPoint3;
        lowerCurve.controlPoint1 = new PointF(-0.125F, -0.15F);
        lowerCurve.controlPoint2 = new PointF(0.125F, -0.15F);

        state = 0;
    }

    /**
     * Shifts the whole eye by (tx, ty); the double deltas are narrowed to float by the compound
     * assignments.
     */
    public void translate(double tx, double ty)
    {
        ArrayList<BezierCurve_DIY> arrayList = new ArrayList<>();
        arrayList.add(outerCurve);
        arrayList.add(upperCurve);
        arrayList.add(middleCurve);
        arrayList.add(lowerCurve);

        // Every curve owns its own controlPoint1 and controlPoint2, so each one must be moved
        // here.
        for(int i = 0 ; i < arrayList.size() ; i++)
        {
            BezierCurve_DIY curve = arrayList.get(i);
            curve.controlPoint1.x += tx;
            curve.controlPoint1.y += ty;
            curve.controlPoint2.x += tx;
            curve.controlPoint2.y += ty;
        }
        // The end points are shared, so they are moved only once
        outerCurve.controlPoint0.x += tx;
        outerCurve.controlPoint0.y += ty;
        outerCurve.controlPoint3.x += tx;
        outerCurve.controlPoint3.y += ty;
    }

    // curveKey: 0 = lower, 1 = middle, 2 = upper, 3 = outer
    public void moveControlPoint(double tx, double ty, int curveKey, int controlKey) {
        // Out-of-range keys return without changing anything; controlKey 0 and 3 select the shared
        // end points, so moving one of them reshapes all four curves at once.
        if (curveKey < 0 || curveKey > 3 || controlKey < 0 || controlKey > 3)
            return;
        // List order must match the curveKey mapping above, and it is the reverse of the order
        // used in translate.
        ArrayList<BezierCurve_DIY> arrayList = new ArrayList<>();
        arrayList.add(lowerCurve);
        arrayList.add(middleCurve);
        arrayList.add(upperCurve);
        arrayList.add(outerCurve);
        BezierCurve_DIY curve = arrayList.get(curveKey);
        PointF controlPoint;
        if (controlKey == 0) {
            controlPoint = curve.controlPoint0;
        } else if (controlKey == 1) {
            controlPoint = curve.controlPoint1;
        } else if (controlKey == 2) {
            controlPoint = curve.controlPoint2;
        } else if (controlKey == 3) {
            controlPoint = curve.controlPoint3;
        }
        else {
            return;
        }
        controlPoint.x += tx;
        controlPoint.y += ty;
    }

    public EyeBezierCurvePoints computeEyePoints(float openness, float X)
    {
        EyeBezierCurvePoints points = new EyeBezierCurvePoints();
        // topPoints samples the outer curve and outerPoints samples the lower curve; neither
        // depends on openness, only the two lists in between do.
        points.topPoints = BezierCurve_DIY.sampleBezierCurve(outerCurve.controlPoint0, outerCurve.controlPoint1, outerCurve.controlPoint2, outerCurve.controlPoint3, 101L);

        PointF p5 = new PointF();
        // p5 and p6 are built from the lower and upper curves' inner control points through
        // ViewTool.interpolate, with openness as the factor.
        p5.x = ViewTool.interpolate(lowerCurve.controlPoint1.x, upperCurve.controlPoint1.x, openness, upperCurve.controlPoint1.x);
        p5.y = ViewTool.interpolate(lowerCurve.controlPoint1.y, upperCurve.controlPoint1.y, openness, upperCurve.controlPoint1.y);

        PointF p6 = new PointF();
        p6.x = ViewTool.interpolate(lowerCurve.controlPoint2.x, upperCurve.controlPoint2.x, openness, upperCurve.controlPoint2.x);
        p6.y = ViewTool.interpolate(lowerCurve.controlPoint2.y, upperCurve.controlPoint2.y, openness, upperCurve.controlPoint2.y);

        // This offset from the middle curve's inner points to the upper curve's is added to p5 and
        // p6, so d1 and d2 sit as far from p5 and p6 as upper's inner points sit from middle's.
        double dx1 = upperCurve.controlPoint1.x - middleCurve.controlPoint1.x;
        double dy1 = upperCurve.controlPoint1.y - middleCurve.controlPoint1.y;

        double dx2 = upperCurve.controlPoint2.x - middleCurve.controlPoint2.x;
        double dy2 = upperCurve.controlPoint2.y - middleCurve.controlPoint2.y;

        PointF d1 = new PointF();
        d1.x = (float) (p5.x + dx1);
        d1.y = (float) (p5.y + dy1);

        PointF d2 = new PointF();
        d2.x = (float) (p6.x + dx2);
        d2.y = (float) (p6.y + dy2);

        // Both lists reuse the shared end points, so they meet the other curves at the eye
        // corners.
        points.bottomPoints = BezierCurve_DIY.sampleBezierCurve(upperCurve.controlPoint0, d1, d2, upperCurve.controlPoint3, 101L);
        points.innerPoints = BezierCurve_DIY.sampleBezierCurve(lowerCurve.controlPoint0, p5, p6, lowerCurve.controlPoint3, 101L);
        points.outerPoints = BezierCurve_DIY.sampleBezierCurve(lowerCurve.controlPoint0, lowerCurve.controlPoint1, lowerCurve.controlPoint2, lowerCurve.controlPoint3, 101L);

        // Maps X in [-1, 1] to a sample index using integer division of the list size; with 101
        // points, size / 2 is 50, so X = -1 gives 0, X = -0.5 gives 25, X = 0 gives 50 and X = 1
        // gives 100, while values outside that range index past the list.
        int xIdx = (int) ((1.0F + X) * (points.topPoints.size() / 2));

        // Sampled with the same count as the other lists, so xIdx points to the same position in
        // both.
        ArrayList<CCPoint3D> centerPoints = BezierCurve_DIY.sampleBezierCurve(middleCurve.controlPoint0, middleCurve.controlPoint1, middleCurve.controlPoint2, middleCurve.controlPoint3, 101L);

        points.centerPoint = new CCPoint3D();

        // The centre is the midpoint between the lower and middle curves at xIdx, with z fixed at
        // 0.
        points.centerPoint.x = (float) ((points.outerPoints.get(xIdx).x + centerPoints.get(xIdx).x) / 2.0);
        points.centerPoint.y = (float) ((points.outerPoints.get(xIdx).y + centerPoints.get(xIdx).y) / 2.0);
        points.centerPoint.z = 0.0F;

        return points;
    }

    public EyeBezierCurvePoints computeLidPoints(float X)
    {
        EyeBezierCurvePoints points = new EyeBezierCurvePoints();
        // Unlike computeEyePoints, all four lists are the curves as stored, with no openness
        // blending; innerPoints here is the middle curve.
        points.topPoints = BezierCurve_DIY.sampleBezierCurve(outerCurve.controlPoint0, outerCurve.controlPoint1, outerCurve.controlPoint2, outerCurve.controlPoint3, 101L);
        points.bottomPoints = BezierCurve_DIY.sampleBezierCurve(upperCurve.controlPoint0, upperCurve.controlPoint1, upperCurve.controlPoint2, upperCurve.controlPoint3, 101L);
        points.innerPoints = BezierCurve_DIY.sampleBezierCurve(middleCurve.controlPoint0, middleCurve.controlPoint1, middleCurve.controlPoint2, middleCurve.controlPoint3, 101L);
        points.outerPoints = BezierCurve_DIY.sampleBezierCurve(lowerCurve.controlPoint0, lowerCurve.controlPoint1, lowerCurve.controlPoint2, lowerCurve.controlPoint3, 101L);

        // Same index mapping as in computeEyePoints, so X must keep the index inside the list.
        int xIdx = (int) ((1.0F + X) * (points.topPoints.size() / 2));

        points.centerPoint = new CCPoint3D();
        // Because innerPoints is the middle curve, this centre equals the one computeEyePoints
        // returns for the same X.
        points.centerPoint.x = (float) ((points.outerPoints.get(xIdx).x + points.innerPoints.get(xIdx).x) / 2.0);
        points.centerPoint.y = (float) ((points.outerPoints.get(xIdx).y + points.innerPoints.get(xIdx).y) / 2.0);
        points.centerPoint.z = 0.0F;

        return points;
    }

    // Tests the point against the bounding box of the outer and lower curves
    public boolean containsPoint(PointF p)
    {
        // Sampled with 50 rather than 101, which only changes how closely the box follows the
        // curves; the upper and middle curves are not included.
        ArrayList<CCPoint3D> upTopPoints = BezierCurve_DIY.sampleBezierCurve(outerCurve.controlPoint0, outerCurve.controlPoint1, outerCurve.controlPoint2, outerCurve.controlPoint3, 50L);
        ArrayList<CCPoint3D> downTopPoints = BezierCurve_DIY.sampleBezierCurve(lowerCurve.controlPoint0, lowerCurve.controlPoint1, lowerCurve.controlPoint2, lowerCurve.controlPoint3, 50L);
        ArrayList<CCPoint3D> allPoints = new ArrayList<>();
        allPoints.addAll(upTopPoints);
        allPoints.addAll(downTopPoints);
        float minX = 0, maxX = 0, minY = 0, maxY = 0;
        for (int i = 0; i < allPoints.size(); i++) {
            // The first point seeds all four bounds, so the box never starts from the 0 defaults.
            if (i == 0) {
                minX = ((CCPoint3D)allPoints.get(i)).x;
                maxX = ((CCPoint3D)allPoints.get(i)).x;
                minY = ((CCPoint3D)allPoints.get(i)).y;
                maxY = ((CCPoint3D)allPoints.get(i)).y;
            }
            if (minX > ((CCPoint3D)allPoints.get(i)).x) {
                minX = ((CCPoint3D)allPoints.get(i)).x;
            }
            if (maxX < ((CCPoint3D)allPoints.get(i)).x) {
                maxX = ((CCPoint3D)allPoints.get(i)).x;
            }
            if (minY > ((CCPoint3D)allPoints.get(i)).y) {
                minY = ((CCPoint3D)allPoints.get(i)).y;
            }
            if (maxY < ((CCPoint3D)allPoints.get(i)).y) {
                maxY = ((CCPoint3D)allPoints.get(i)).y;
            }
        }
        // Bounds are inclusive and the box is axis-aligned, so points in its corners that lie
        // outside the curves still count as inside.
        if (p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY) {
            return true;
        }
        return false;
    }
}
