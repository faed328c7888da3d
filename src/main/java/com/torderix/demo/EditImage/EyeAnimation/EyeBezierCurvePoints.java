/*
 * Holds one eye's shape as a center point plus four lists of 3D points, and produces an
 * independent deep copy of it. copy() builds new CCPoint3D objects field by field, so editing the
 * copy's points or lists never changes the source.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;

public class EyeBezierCurvePoints {
    public CCPoint3D centerPoint;     // 中心点
    public ArrayList<CCPoint3D> topPoints;      // 眼睛上半
    public ArrayList<CCPoint3D> bottomPoints;   // 眼睛底部
    public ArrayList<CCPoint3D> innerPoints;    // 眼睛内部
    public ArrayList<CCPoint3D> outerPoints;    // 眼睛外部

    /**
     * Requires centerPoint and all four lists to be non-null; a null one throws
     * NullPointerException. An empty list yields an empty copied list. Only x, y and z are carried
     * over into each freshly constructed point.
     */
    public EyeBezierCurvePoints copy(){
        EyeBezierCurvePoints eyeShape = new EyeBezierCurvePoints();
        eyeShape.centerPoint = new CCPoint3D();
        eyeShape.centerPoint.x = this.centerPoint.x;
        eyeShape.centerPoint.y = this.centerPoint.y;
        eyeShape.centerPoint.z = this.centerPoint.z;

        // The same local variable is pointed at a new ArrayList before each group, so every field
        // of the copy gets its own list object and none are shared.
        ArrayList<CCPoint3D> tempArray = new ArrayList<CCPoint3D>();
        for(int i=0;i<this.topPoints.size();i++){
            CCPoint3D tempPoint = new CCPoint3D();
            tempPoint.x = this.topPoints.get(i).x;
            tempPoint.y = this.topPoints.get(i).y;
            tempPoint.z = this.topPoints.get(i).z;
            tempArray.add(tempPoint);
        }
        eyeShape.topPoints = tempArray;

        tempArray = new ArrayList<CCPoint3D>();
        for(int i=0;i<this.bottomPoints.size();i++){
            CCPoint3D tempPoint = new CCPoint3D();
            tempPoint.x = this.bottomPoints.get(i).x;
            tempPoint.y = this.bottomPoints.get(i).y;
            tempPoint.z = this.bottomPoints.get(i).z;
            tempArray.add(tempPoint);
        }
        eyeShape.bottomPoints = tempArray;

        tempArray = new ArrayList<CCPoint3D>();
        for(int i=0;i<this.innerPoints.size();i++){
            CCPoint3D tempPoint = new CCPoint3D();
            tempPoint.x = this.innerPoints.get(i).x;
            tempPoint.y = this.innerPoints.get(i).y;
            tempPoint.z = this.innerPoints.get(i).z;
            tempArray.add(tempPoint);
        }
        eyeShape.innerPoints = tempArray;

        tempArray = new ArrayList<CCPoint3D>();
        for(int i=0;i<this.outerPoints.size();i++){
            CCPoint3D tempPoint = new CCPoint3D();
            tempPoint.x = this.outerPoints.get(i).x;
            tempPoint.y = this.outerPoints.get(i).y;
            tempPoint.z = this.outerPoints.get(i).z;
            tempArray.add(tempPoint);
        }
        eyeShape.outerPoints = tempArray;

        return eyeShape;
    }
}
