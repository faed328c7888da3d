/*
 * Keeps a warp grid, with one x value per column and one y value per row, laid out by reset so
 * that one aspect ratio fits inside another. It also keeps warp points, each paired by index with
 * its own list of scale, rotation and translation operations. appendPointOperation grows one
 * point's list and merges a run of the same kind. pointMultiplyOperationList replays such a list
 * in order on a copy of a point, and point3DListMultiplyOperationList_List does that for a whole
 * point list. The copy helpers and copy() build deep copies, so folding an operation into one
 * instance's list leaves another instance unchanged.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;

/**
 * Grid values live in mX_values and mY_values and are reached only through copies. The public
 * point and operation lists are shared directly with callers.
 */
public class WarpInfo {
    /**
     * One x coordinate per grid column. reset fills it from left to right with an equal step.
     */
    protected ArrayList<Float> mX_values = new ArrayList();
    /**
     * One y coordinate per grid row. reset fills it from the first (top, negative-y) edge to the
     * second with an equal step.
     */
    protected ArrayList<Float> mY_values = new ArrayList();
    public int mColumn;
    public boolean mIsOrthogonal = true;
    public float mMaxX;
    public float mMaxY;
    public float mMinX;
    public float mMinY;
    public int mRow;
    /**
     * reset does not clear this list, so it survives a grid rebuild, and copy() duplicates it
     * point by point.
     */
    public ArrayList<CCPoint3D> m_init_WarpPointArrayList = new ArrayList<>();
    /**
     * Entry i holds the operation history for warp point i. point3DListMultiplyOperationList_List
     * relies on this index pairing.
     */
    public ArrayList<ArrayList<PointOperation>> mPointOperationList_List = new ArrayList<>();
    /**
     * Current warp point positions. reset clears this list together with the operation lists so
     * that the two stay the same length.
     */
    public ArrayList<CCPoint3D> mWarpPointArrayList = new ArrayList<>();
    public ArrayList<Integer> sortIndexArray = new ArrayList<>();

    /**
     * Leaves both grid lists empty. A reset call is needed before the grid values mean anything.
     */
    public WarpInfo() {

        Log.v("FP", "WarpInfo()");
    }

    /**
     * Builds a 4 by 4 grid fitted to the two ratios; see reset for how the box is shrunk.
     */
    public WarpInfo(float ratio, float desRatio) {
        reset(ratio, desRatio, 4, 4);
    }

    /**
     * Appends an operation to a point's history. If it has the same type as the last entry and the
     * centres match within 1e-6, it is folded into that entry. Same-centre scales multiply, so 2
     * then 1.5 becomes 3. Rotations of one kind add their angles. Translations add their x, y and
     * z offsets whatever their centres. Any other case, or an empty list, appends the operation.
     * Folding modifies the existing last object, so any other holder of that object sees the
     * change.
     */
    public static void appendPointOperation(ArrayList<PointOperation> pointOperationArrayList, PointOperation operation) {
        if (pointOperationArrayList.size() > 0 && pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType == PointOperation.OperationType_S && operation.mOperationType == PointOperation.OperationType_S && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.x - operation.mCenterPoint.x) < 1.0E-6d && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.y - operation.mCenterPoint.y) < 1.0E-6d) {
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mS *= operation.mS;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        } else if (pointOperationArrayList.size() > 0 && pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType == PointOperation.OperationType_SX && operation.mOperationType == PointOperation.OperationType_SX && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.x - operation.mCenterPoint.x) < 1.0E-6d && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.y - operation.mCenterPoint.y) < 1.0E-6d) {
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mS *= operation.mS;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        } else if (pointOperationArrayList.size() > 0 && pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType == PointOperation.OperationType_SY && operation.mOperationType == PointOperation.OperationType_SY && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.x - operation.mCenterPoint.x) < 1.0E-6d && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.y - operation.mCenterPoint.y) < 1.0E-6d) {
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mS *= operation.mS;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        } else if (pointOperationArrayList.size() > 0 && pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType == PointOperation.OperationType_R && operation.mOperationType == PointOperation.OperationType_R && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.x - operation.mCenterPoint.x) < 1.0E-6d && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.y - operation.mCenterPoint.y) < 1.0E-6d) {
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mRotation += operation.mRotation;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        } else if (pointOperationArrayList.size() > 0 && pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType == PointOperation.OperationType_RX && operation.mOperationType == PointOperation.OperationType_RX && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.x - operation.mCenterPoint.x) < 1.0E-6d && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.y - operation.mCenterPoint.y) < 1.0E-6d) {
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mRotation += operation.mRotation;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        } else if (pointOperationArrayList.size() > 0 && pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType == PointOperation.OperationType_RY && operation.mOperationType == PointOperation.OperationType_RY && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.x - operation.mCenterPoint.x) < 1.0E-6d && Math.abs(pointOperationArrayList.get(pointOperationArrayList.size() - 1).mCenterPoint.y - operation.mCenterPoint.y) < 1.0E-6d) {
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mRotation += operation.mRotation;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        } else if (pointOperationArrayList.size() <= 0 || pointOperationArrayList.get(pointOperationArrayList.size() - 1).mOperationType != PointOperation.OperationType_T || operation.mOperationType != PointOperation.OperationType_T) {
            pointOperationArrayList.add(operation);
        } else {
            // The centre is ignored here because pointMultiplyOperationList applies translations
            // without a centre.
            PointOperation lastPointOperation = pointOperationArrayList.get(pointOperationArrayList.size() - 1);
            lastPointOperation.mGLTx += operation.mGLTx;
            lastPointOperation.mGLTy += operation.mGLTy;
            lastPointOperation.mGLTz += operation.mGLTz;
            pointOperationArrayList.set(pointOperationArrayList.size() - 1, lastPointOperation);
        }
    }

    /**
     * Builds new CCPoint3D objects carrying only x, y and z, so moving a copied point leaves the
     * source list untouched. An empty input gives an empty list.
     */
    public static ArrayList<CCPoint3D> copyWarpPointArrayList(ArrayList<CCPoint3D> warpPointArrayList) {
        ArrayList<CCPoint3D> cp_WarpPointArrayList = new ArrayList<>();
        for (int j = 0; j < warpPointArrayList.size(); j++) {
            CCPoint3D oldP = warpPointArrayList.get(j);
            CCPoint3D warpPoint = new CCPoint3D();
            warpPoint.x = oldP.x;
            warpPoint.y = oldP.y;
            warpPoint.z = oldP.z;
            cp_WarpPointArrayList.add(warpPoint);
        }
        return cp_WarpPointArrayList;
    }

    /**
     * Deep copy with the same nesting and order. Each PointOperation and its centre are new
     * objects, which matters because appendPointOperation changes the last entry in place when it
     * folds.
     */
    public static ArrayList<ArrayList<PointOperation>> copyPointOperationList_List(ArrayList<ArrayList<PointOperation>> pointOperationList_List) {
        ArrayList<ArrayList<PointOperation>> cp_pointOperationList_List = new ArrayList<>();
        for (int k = 0; k < pointOperationList_List.size(); k++) {
            ArrayList<PointOperation> oldPointOperationArrayList = pointOperationList_List.get(k);
            ArrayList<PointOperation> pointOperationArrayList = new ArrayList<>();
            for (int m = 0; m < oldPointOperationArrayList.size(); m++) {
                PointOperation oldPointOperation = oldPointOperationArrayList.get(m);
                PointOperation pointOperation = new PointOperation();
                pointOperation.mOperationType = oldPointOperation.mOperationType;
                pointOperation.mS = oldPointOperation.mS;
                pointOperation.mGLTx = oldPointOperation.mGLTx;
                pointOperation.mGLTy = oldPointOperation.mGLTy;
                pointOperation.mGLTz = oldPointOperation.mGLTz;
                pointOperation.mRotation = oldPointOperation.mRotation;
                // A fresh PointF is needed here, since sharing the centre object would let a
                // change in one copy move the other. A null centre in the source throws at this
                // point.
                pointOperation.mCenterPoint = new PointF(oldPointOperation.mCenterPoint.x, oldPointOperation.mCenterPoint.y);
                pointOperationArrayList.add(pointOperation);
            }
            cp_pointOperationList_List.add(pointOperationArrayList);
        }
        return cp_pointOperationList_List;
    }

    /**
     * Works on a copy of oldPoint, so the caller's point is never changed. A null list returns
     * that unchanged copy. Operations run in list order, and each one that is not a translation
     * works relative to its own centre. For example, a scale of 2 about (0,0) maps (0.5,0) to
     * (1,0). The ratio argument is used only by in-plane rotations.
     */
    public static CCPoint3D pointMultiplyOperationList(CCPoint3D oldPoint, ArrayList<PointOperation> pointOperationList, float ratio) {
        CCPoint3D point3D = new CCPoint3D();
        point3D.x = oldPoint.x;
        point3D.y = oldPoint.y;
        point3D.z = oldPoint.z;
        if (pointOperationList != null) {
            for (int i = 0; i < pointOperationList.size(); i++) {
                PointOperation operation = pointOperationList.get(i);
                // Translations shift all three coordinates directly and never touch the centre.
                if (operation.mOperationType == PointOperation.OperationType_T) {
                    point3D.x += operation.mGLTx;
                    point3D.y += operation.mGLTy;
                    point3D.z += operation.mGLTz;
                } else {
                    // Only x and y are made relative to the centre; z keeps its own value for the
                    // tilt rotations below.
                    point3D.x -= operation.mCenterPoint.x;
                    point3D.y -= operation.mCenterPoint.y;
                    if (operation.mOperationType == PointOperation.OperationType_S) {
                        // A factor of zero or less collapses the coordinate onto the centre
                        // instead of mirroring or flattening it through zero.
                        if (operation.mS <= 0.0f) {
                            point3D.x = 0.0f;
                            point3D.y = 0.0f;
                        } else {
                            point3D.x *= operation.mS;
                            point3D.y *= operation.mS;
                        }
                    } else if (operation.mOperationType == PointOperation.OperationType_SX) {
                        if (operation.mS <= 0.0f) {
                            point3D.x = 0.0f;
                        } else {
                            point3D.x *= operation.mS;
                        }
                    } else if (operation.mOperationType == PointOperation.OperationType_SY) {
                        if (operation.mS <= 0.0f) {
                            point3D.y = 0.0f;
                        } else {
                            point3D.y *= operation.mS;
                        }
                    } else if (operation.mOperationType == PointOperation.OperationType_R) {
                        // Matrix.rotateM takes the angle in degrees. The axis is -z, so a positive
                        // angle turns the other way from a rotation about +z. With ratio 1 and 90
                        // degrees, (1,0) becomes (0,-1).
                        float[] mRotationViewMatrix = new float[16];
                        Matrix.setIdentityM(mRotationViewMatrix, 0);
                        // The matrix works as scale(1,ratio) × rotate × scale(1,1/ratio). A
                        // point's y is first divided by ratio, then rotated, then multiplied back,
                        // so the rotation is circular in a space where y is stretched by ratio. z
                        // is passed as 0 and left unchanged.
                        Matrix.scaleM(mRotationViewMatrix, 0, 1.0f, ratio, 1.0f);
                        Matrix.rotateM(mRotationViewMatrix, 0, operation.mRotation, 0.0f, 0.0f, -1.0f);
                        Matrix.scaleM(mRotationViewMatrix, 0, 1.0f, 1.0f / ratio, 1.0f);
                        float[] temp_array = new float[4];
                        Matrix.multiplyMV(temp_array, 0, mRotationViewMatrix, 0, new float[]{point3D.x, point3D.y, 0.0f, 1.0f}, 0);
                        point3D.x = temp_array[0];
                        point3D.y = temp_array[1];
                    } else if (operation.mOperationType == PointOperation.OperationType_RX) {
                        float[] mRotationViewMatrix2 = new float[16];
                        Matrix.setIdentityM(mRotationViewMatrix2, 0);
                        // This tilts the point about the x axis in 3D, using its current z, before
                        // the perspective step below.
                        Matrix.rotateM(mRotationViewMatrix2, 0, operation.mRotation, 1.0f, 0.0f, 0.0f);
                        float[] temp_array2 = new float[4];
                        Matrix.multiplyMV(temp_array2, 0, mRotationViewMatrix2, 0, new float[]{point3D.x, point3D.y, point3D.z, 1.0f}, 0);
                        // The depth is clamped just inside ±1.5, so the divisor 1.5 - z stays
                        // between 0.0001 and 2.9999 and never reaches zero or goes negative.
                        if (temp_array2[2] >= 1.5f) {
                            temp_array2[2] = 1.4999f;
                        } else if (temp_array2[2] <= -1.5f) {
                            temp_array2[2] = -1.4999f;
                        }
                        // Perspective projection with the viewer at distance 1.5. A point that has
                        // moved toward the viewer (z > 0) spreads outward, and one pushed away
                        // shrinks toward the centre. The point is then flattened to z = 0.
                        point3D.x = (1.5f * temp_array2[0]) / (1.5f - temp_array2[2]);
                        point3D.y = (1.5f * temp_array2[1]) / (1.5f - temp_array2[2]);
                        point3D.z = 0.0f;
                    } else if (operation.mOperationType == PointOperation.OperationType_RY) {
                        float[] mRotationViewMatrix3 = new float[16];
                        Matrix.setIdentityM(mRotationViewMatrix3, 0);
                        // Tilt about the y axis. For example, (0.5,0.5,0) turned 90 degrees
                        // becomes (0,0.5,-0.5), and after the divide by 2 it projects to
                        // (0,0.375).
                        Matrix.rotateM(mRotationViewMatrix3, 0, operation.mRotation, 0.0f, 1.0f, 0.0f);
                        float[] temp_array3 = new float[4];
                        Matrix.multiplyMV(temp_array3, 0, mRotationViewMatrix3, 0, new float[]{point3D.x, point3D.y, point3D.z, 1.0f}, 0);
                        if (temp_array3[2] >= 1.5f) {
                            temp_array3[2] = 1.4999f;
                        } else if (temp_array3[2] <= -1.5f) {
                            temp_array3[2] = -1.4999f;
                        }
                        point3D.x = (1.5f * temp_array3[0]) / (1.5f - temp_array3[2]);
                        point3D.y = (1.5f * temp_array3[1]) / (1.5f - temp_array3[2]);
                        point3D.z = 0.0f;
                    }
                    // The centre is added back after every operation that is not a translation, so
                    // the next operation starts from absolute coordinates.
                    point3D.x += operation.mCenterPoint.x;
                    point3D.y += operation.mCenterPoint.y;
                }
            }
        }
        return point3D;
    }

    /**
     * Returns a new list in which point i has been transformed by operation list i. The operation
     * list must have at least as many entries as the point list; a null entry leaves its point as
     * a plain copy.
     */
    public static ArrayList<CCPoint3D> point3DListMultiplyOperationList_List(ArrayList<CCPoint3D> pointArrayList, ArrayList<ArrayList<PointOperation>> pointOperation_List_List, float ratio) {
        ArrayList<CCPoint3D> resultPoint3DArrayList = new ArrayList<>();
        for (int i = 0; i < pointArrayList.size(); i++) {
            resultPoint3DArrayList.add(pointMultiplyOperationList(pointArrayList.get(i), pointOperation_List_List.get(i), ratio));
        }
        return resultPoint3DArrayList;
    }

    /**
     * Copies the values into the lists this object already holds, so later changes to the
     * arguments have no effect here. The arguments must not be this object's own lists, because
     * those are cleared before the copy loop reads them.
     */
    public void setXYValues(ArrayList<Float> newXValues, ArrayList<Float> newYValues) {
        this.mX_values.clear();
        for (int x_i = 0; x_i < newXValues.size(); x_i++) {
            this.mX_values.add(Float.valueOf(newXValues.get(x_i).floatValue()));
        }
        this.mY_values.clear();
        for (int y_i = 0; y_i < newYValues.size(); y_i++) {
            this.mY_values.add(Float.valueOf(newYValues.get(y_i).floatValue()));
        }
    }

    /**
     * Returns a new list each time, so a caller cannot change the grid through the result.
     */
    public ArrayList<Float> getX_values() {
        ArrayList<Float> resultValues = new ArrayList<>();
        for (int i = 0; i < this.mX_values.size(); i++) {
            resultValues.add(Float.valueOf(this.mX_values.get(i).floatValue()));
        }
        return resultValues;
    }

    public ArrayList<Float> getY_values() {
        ArrayList<Float> resultValues = new ArrayList<>();
        for (int i = 0; i < this.mY_values.size(); i++) {
            resultValues.add(Float.valueOf(this.mY_values.get(i).floatValue()));
        }
        return resultValues;
    }

    /**
     * Fits a box of ratio desRatio around content of ratio ratio and spaces the grid evenly across
     * it. Both counts must be at least 2, because each step divides by count minus one. With ratio
     * 2, desRatio 1 and a 4 by 4 grid, the x values are -1, -1/3, 1/3, 1 and the y values are
     * -0.5, -1/6, 1/6, 0.5. Warp points and their operations are cleared; the min/max and
     * row/column fields are not touched.
     */
    public void reset(float ratio, float desRatio, int rowCount, int columnCount) {
        PointF leftBottomPoint;
        PointF rightTopPoint;
        PointF leftTopPoint;
        // A negative desRatio means "same as ratio", which gives a delta of 1 and the full -1..1
        // square.
        if (desRatio < 0.0f) {
            desRatio = ratio;
        }
        // A wider ratio shrinks the y span by ratio/desRatio, and otherwise the x span shrinks.
        // With ratio 1 and desRatio 2, x runs from -0.5 to 0.5 and y from -1 to 1.
        if (ratio > desRatio) {
            float delta_ratio = ratio / desRatio;
            leftTopPoint = new PointF(-1.0f, (-1.0f) / delta_ratio);
            PointF leftBottomPoint2 = new PointF(-1.0f, 1.0f / delta_ratio);
            leftBottomPoint = leftBottomPoint2;
            rightTopPoint = new PointF(1.0f, (-1.0f) / delta_ratio);
        } else if (ratio <= desRatio) {
            float delta_ratio2 = desRatio / ratio;
            leftTopPoint = new PointF((-1.0f) / delta_ratio2, -1.0f);
            leftBottomPoint = new PointF((-1.0f) / delta_ratio2, 1.0f);
            rightTopPoint = new PointF(1.0f / delta_ratio2, -1.0f);
        } else {
            leftBottomPoint = null;
            rightTopPoint = null;
            leftTopPoint = null;
        }
        float left_x = leftTopPoint.x;
        float left_y = leftTopPoint.y;
        // The step between neighbouring columns, worked out from the left and right corners. For
        // the -1..1 width with 4 columns it is 2/3.
        float dif_x = (rightTopPoint.x - leftTopPoint.x) / ((float) (columnCount - 1));
        float dif_y = (leftBottomPoint.y - leftTopPoint.y) / ((float) (rowCount - 1));
        this.mX_values.clear();
        for (int column = 0; column < columnCount; column++) {
            this.mX_values.add(Float.valueOf((((float) column) * dif_x) + left_x));
        }
        this.mY_values.clear();
        for (int row = 0; row < rowCount; row++) {
            this.mY_values.add(Float.valueOf((((float) row) * dif_y) + left_y));
        }
        // Grid rebuilt, so the old points and their operation histories are dropped together to
        // keep them paired.
        this.mWarpPointArrayList.clear();
        this.mPointOperationList_List.clear();
    }

    /**
     * Same as the other reset, but the box starts from the given bounds and not from -1..1. Only
     * the coordinates on the shrunk axis are divided by the delta. For example, minX -2, maxX 2
     * with ratio 1 and desRatio 2 gives x from -1 to 1, while y keeps minY..maxY. The bounds are
     * not stored in mMinX and the related fields.
     */
    public void reset(float ratio, float desRatio, int rowCount, int columnCount, float minX, float maxX, float minY, float maxY) {
        PointF leftBottomPoint;
        PointF rightTopPoint;
        PointF leftTopPoint;
        if (desRatio < 0.0f) {
            desRatio = ratio;
        }
        // As in the other reset, a negative desRatio has already become ratio, so the second
        // branch runs with a delta of 1.
        if (ratio > desRatio) {
            float delta_ratio = ratio / desRatio;
            leftTopPoint = new PointF(minX, minY / delta_ratio);
            PointF leftBottomPoint2 = new PointF(minX, maxY / delta_ratio);
            leftBottomPoint = leftBottomPoint2;
            rightTopPoint = new PointF(maxX, minY / delta_ratio);
        } else if (ratio <= desRatio) {
            float delta_ratio2 = desRatio / ratio;
            leftTopPoint = new PointF(minX / delta_ratio2, minY);
            leftBottomPoint = new PointF(minX / delta_ratio2, maxY);
            rightTopPoint = new PointF(maxX / delta_ratio2, minY);
        } else {
            leftBottomPoint = null;
            rightTopPoint = null;
            leftTopPoint = null;
        }
        float left_x = leftTopPoint.x;
        float left_y = leftTopPoint.y;
        float dif_x = (rightTopPoint.x - leftTopPoint.x) / ((float) (columnCount - 1));
        float dif_y = (leftBottomPoint.y - leftTopPoint.y) / ((float) (rowCount - 1));
        this.mX_values.clear();
        for (int column = 0; column < columnCount; column++) {
            this.mX_values.add(Float.valueOf((((float) column) * dif_x) + left_x));
        }
        this.mY_values.clear();
        for (int row = 0; row < rowCount; row++) {
            this.mY_values.add(Float.valueOf((((float) row) * dif_y) + left_y));
        }
        this.mWarpPointArrayList.clear();
        this.mPointOperationList_List.clear();
    }

    /**
     * Creates a separate instance that holds its own copies of the grid values, points and
     * operation histories, so editing either one leaves the other unchanged.
     */
    public WarpInfo copy() {
        // The 4 by 4 grid built by this constructor is only a placeholder. setXYValues replaces it
        // below with this object's values.
        WarpInfo copyData = new WarpInfo(1.0f, 1.0f);
        copyData.mIsOrthogonal = this.mIsOrthogonal;
        copyData.mMinX = this.mMinX;
        copyData.mMaxX = this.mMaxX;
        copyData.mMinY = this.mMinY;
        copyData.mMaxY = this.mMaxY;
        copyData.mRow = this.mRow;
        copyData.mColumn = this.mColumn;
        copyData.m_init_WarpPointArrayList = copyWarpPointArrayList(this.m_init_WarpPointArrayList);
        copyData.setXYValues(this.mX_values, this.mY_values);
        copyData.mWarpPointArrayList = copyWarpPointArrayList(this.mWarpPointArrayList);
        copyData.mPointOperationList_List = copyPointOperationList_List(this.mPointOperationList_List);
        return copyData;
    }
}
