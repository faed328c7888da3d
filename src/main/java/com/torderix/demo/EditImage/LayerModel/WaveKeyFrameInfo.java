/*
 * Keeps the wave effect settings and a list of wave keyframes, and produces the warp grid for any
 * timestamp. getKeyFrameItem finds the keyframes on either side of the time and eases the blend
 * fraction through the left keyframe's curve. It then linearly blends the two keyframes' repeated
 * grid lines (the mX/mY_values_All_Move lists built by WaveWarpInfo) and keeps the blended lines
 * that land inside (-1, 1). Point operations for the blended grid come from the right keyframe's
 * mPointOperationList_List_Move, with their vertical push faded toward the frame edges. At or
 * beyond a keyframe, or when the eased fraction is 0 or 1, the stored item itself is returned
 * instead of a new one.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;
import android.util.Log;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;
import java.util.Comparator;

public class WaveKeyFrameInfo {
    public WaveWarpInfo mInitWarpInfo = null;
    public float mSensitivity = 25; //灵敏度
    public float mAmplitude = 5; //波幅
    public int mVelocityX = 0; //x 方向速度
    public int mVelocityY = -5; //y 方向速度
    public boolean isHorizontal = false; //横向振动 (波浪类型页), 否则纵向
    public android.graphics.Bitmap maskBitmap = null; //波浪遮罩 (WaveMask 页)
    //关键帧列表
    public ArrayList<WaveKeyFrameItem> mWaveKeyFrameItems = new ArrayList<WaveKeyFrameItem>();

    public void clearKeyFrame() {
        mWaveKeyFrameItems.clear();
    }

    /**
     * Returns false for a null or empty list, and getKeyFrameItem then returns null before
     * scanning.
     */
    public boolean existKeyFrame() {
        if (mWaveKeyFrameItems == null) {
            return false;
        } else {
            if (mWaveKeyFrameItems.size() <= 0) {
                return false;
            } else {
                return true;
            }
        }
    }
    /**
     * Scans in stored order, so it relies on items sorted by ascending mPTS: left ends as the last
     * item with mPTS below currentPTS and right as the first at or above it; if no item is at or
     * above it, right stays on the last item, the same object as left.
     */
    public WaveKeyFrameItem getKeyFrameItem(long currentPTS) {
        if (existKeyFrame() == false) return null;
        WaveKeyFrameItem leftKeyFrameItem = null;
        WaveKeyFrameItem rightKeyFrameItem = null;

        for (int i = 0; null != mWaveKeyFrameItems && i < mWaveKeyFrameItems.size(); i++) {
            WaveKeyFrameItem keyFrameItem = mWaveKeyFrameItems.get(i);
            rightKeyFrameItem = keyFrameItem;
            if (currentPTS <= keyFrameItem.mPTS) {
                break;
            }
            leftKeyFrameItem = keyFrameItem;
        }
        //从左边到最右边
        if (leftKeyFrameItem == null && rightKeyFrameItem == null) return null;

        // At or before the first keyframe, the first item is returned unchanged.
        if (leftKeyFrameItem == null && rightKeyFrameItem != null) {
            return rightKeyFrameItem;
        }

        if (leftKeyFrameItem != null && rightKeyFrameItem == null) {
            return leftKeyFrameItem;
        }

        // Past the last keyframe left and right are the same item, so totalPTS is 0 and that item
        // is returned. Example: keyframes at 0 and 1000 with currentPTS 250 give percent 0.25.
        long deltaPTS = currentPTS - leftKeyFrameItem.mPTS;
        long totalPTS = rightKeyFrameItem.mPTS - leftKeyFrameItem.mPTS;
        if (totalPTS == 0) return leftKeyFrameItem;
        float percent = (float)deltaPTS / (float)totalPTS;

        // A non-zero curve style remaps the linear fraction through the left keyframe's curve,
        // taking the curve point's y as the eased fraction; a null point keeps the linear
        // fraction.
        if (leftKeyFrameItem.getCurveStyle() != 0) {
            PointF p = leftKeyFrameItem.getCurvePoint(percent);
            if (p != null) {
                percent = p.y;
            }
        }

        // An eased fraction within 1e-8 of 0 or 1 returns the stored keyframe rather than a
        // blended copy.
        if (Math.abs(percent - 0.0f) < 0.00000001) {
            return leftKeyFrameItem;
        }

        if (Math.abs(percent - 1.0f) < 0.00000001) {
            return rightKeyFrameItem;
        }

        // The blended item carries the requested time as its mPTS and is not added to the list.
        WaveKeyFrameItem keyFrameItem = new WaveKeyFrameItem();
        keyFrameItem.mPTS = currentPTS;

        //获取当前的 扭曲信息
        WaveWarpInfo leftWaveWarpInfo = leftKeyFrameItem.mWarpInfo;
        WaveWarpInfo rightWaveWarpInfo = rightKeyFrameItem.mWarpInfo;

        WaveWarpInfo copyWarpInfo = new WaveWarpInfo();
        copyWarpInfo.mPointOperationList_List = WarpInfo.copyPointOperationList_List(leftWaveWarpInfo.mPointOperationList_List);

        //插值计算新的 x 值及其索引
        ArrayList<Float> x_values_new = new ArrayList<Float>();
        ArrayList<Integer> xIndexes_new = new ArrayList<Integer>();
        // Both keyframes' All_Move lists are read with indices below this size, and it is also the
        // row stride for the Move operation grid indexed below.
        int x_All_Move_size = rightWaveWarpInfo.mX_values_All_Move.size();

        {
            int minIndex;
            int maxIndex;
            float left_first = leftWaveWarpInfo.mX_values_All_Move.get(0);
            float right_first = rightWaveWarpInfo.mX_values_All_Move.get(0);
            int this_center = x_All_Move_size/2;

            // The first repeated line of each keyframe picks the scan direction: if the left one
            // is larger, scan upward from below the center, otherwise downward from above it.
            // Example with 4 x values: 42 entries, center 21, so the upward scan starts at 17 and
            // the downward one at 25.
            if(left_first>right_first){
                minIndex = this_center-leftWaveWarpInfo.mX_values.size();
                // -1 and 1 are added as the outer border lines, so the grid always keeps its edges
                // at the frame boundary.
                x_values_new.add(-1f);

                for(int i = minIndex;i<x_All_Move_size;i++){
                    float fLeft = leftWaveWarpInfo.mX_values_All_Move.get(i);
                    float fRight = rightWaveWarpInfo.mX_values_All_Move.get(i);
                    // Linear blend by the eased fraction; only values strictly inside (-1, 1) are
                    // kept. Example: fLeft -1/3 and fRight 1/3 at percent 0.5 give 0.
                    float fValue = fLeft * (1 - percent) + fRight * percent;
                    if (!(fValue > -1 && fValue < 1)) {
                        continue;
                    }
                    x_values_new.add(fValue);
                    xIndexes_new.add(i);
                    // Stops once it has as many inner lines as the right keyframe has values minus
                    // the two borders; if fewer values fall inside, the blended grid has fewer
                    // lines.
                    if(xIndexes_new.size()>=(rightWaveWarpInfo.mX_values.size()-2)){
                        Log.v("FP","i - minIndex = "+(i - minIndex));
                        break;
                    }
                }
                x_values_new.add(1f);
                // Values and indices are sorted separately, so the j-th value stays paired with
                // the j-th index only while the blended values follow index order.
                xIndexes_new.sort(Comparator.naturalOrder());
                x_values_new.sort(Comparator.naturalOrder());

            }
            else{
                maxIndex = this_center+leftWaveWarpInfo.mX_values.size();
                x_values_new.add(-1f);

                for(int i = maxIndex;i>=0;i--){
                    float fLeft = leftWaveWarpInfo.mX_values_All_Move.get(i);
                    float fRight = rightWaveWarpInfo.mX_values_All_Move.get(i);
                    float fValue = fLeft * (1 - percent) + fRight * percent;
                    if (!(fValue > -1 && fValue < 1)) {
                        continue;
                    }
                    x_values_new.add(fValue);
                    xIndexes_new.add(i);
                    if(xIndexes_new.size()>=(rightWaveWarpInfo.mX_values.size()-2)){
                        Log.v("FP","maxIndex - i = "+(maxIndex - i));
                        break;
                    }
                }
                x_values_new.add(1f);
                xIndexes_new.sort(Comparator.naturalOrder());
                x_values_new.sort(Comparator.naturalOrder());

            }
        }



        //插值计算新的 y 值及其索引
        ArrayList<Float> y_values_new = new ArrayList<Float>();
        ArrayList<Integer> yIndexes_new = new ArrayList<Integer>();

        {
            // Same selection as for x, on the y lines; 4 y values give an 82-entry list with
            // center 41.
            int All_Move_size = rightWaveWarpInfo.mY_values_All_Move.size();
            int minIndex;
            int maxIndex;
            float left_first = leftWaveWarpInfo.mY_values_All_Move.get(0);
            float right_first = rightWaveWarpInfo.mY_values_All_Move.get(0);
            int this_center = All_Move_size/2;

            if(left_first>right_first){
                minIndex = this_center-leftWaveWarpInfo.mY_values.size();
                y_values_new.add(-1f);

                for(int i = minIndex;i<All_Move_size;i++){
                    float fLeft = leftWaveWarpInfo.mY_values_All_Move.get(i);
                    float fRight = rightWaveWarpInfo.mY_values_All_Move.get(i);
                    float fValue = fLeft * (1 - percent) + fRight * percent;
                    if (!(fValue > -1 && fValue < 1)) {
                        continue;
                    }
                    y_values_new.add(fValue);
                    yIndexes_new.add(i);
                    if(yIndexes_new.size()>=(rightWaveWarpInfo.mY_values.size()-2)){
                        Log.v("FP","i - minIndex = "+(i - minIndex));
                        break;
                    }
                }
                y_values_new.add(1f);
                yIndexes_new.sort(Comparator.naturalOrder());
                y_values_new.sort(Comparator.naturalOrder());

            }
            else{
                maxIndex = this_center+leftWaveWarpInfo.mY_values.size();
                y_values_new.add(-1f);

                for(int i = maxIndex;i>=0;i--){
                    float fLeft = leftWaveWarpInfo.mY_values_All_Move.get(i);
                    float fRight = rightWaveWarpInfo.mY_values_All_Move.get(i);
                    float fValue = fLeft * (1 - percent) + fRight * percent;
                    if (!(fValue > -1 && fValue < 1)) {
                        continue;
                    }
                    y_values_new.add(fValue);
                    yIndexes_new.add(i);
                    if(yIndexes_new.size()>=(rightWaveWarpInfo.mY_values.size()-2)){
                        Log.v("FP","maxIndex - i = "+(maxIndex - i));
                        break;
                    }
                }
                y_values_new.add(1f);
                yIndexes_new.sort(Comparator.naturalOrder());
                y_values_new.sort(Comparator.naturalOrder());

            }
        }

        // setXYValues_only stores the blended lines without regenerating the All_Move lists from
        // them.
        copyWarpInfo.setXYValues_only(x_values_new,y_values_new);

        //获取右边的点列表
        ArrayList<CCPoint3D> newRightWarpList = new ArrayList<CCPoint3D>();
        ArrayList<ArrayList<PointOperation>> newRightPointOperationList = new ArrayList<ArrayList<PointOperation>>();
        {
            // Rows of y outer and x inner, so point (i, j) and its operation list both sit at
            // position i * x count + j.
            for (int i = 0; i < y_values_new.size(); i++) {
                float fY = y_values_new.get(i);
                for (int j = 0; j < x_values_new.size(); j++) {
                    float fX = x_values_new.get(j);
                    CCPoint3D point3D = new CCPoint3D();
                    {
                        point3D.x = fX;
                        point3D.y = fY;
                        point3D.z = 0;
                    }
                    newRightWarpList.add(point3D);

                    if(i ==0||i ==(y_values_new.size()-1)||j ==0||j==(x_values_new.size()-1)||i>yIndexes_new.size()||j>xIndexes_new.size()){
                        newRightPointOperationList.add(new ArrayList<PointOperation>());
                        continue;
                    }

                    // Inner point (i, j) reads All_Move cell (xIndexes_new[j-1],
                    // yIndexes_new[i-1]); the -1 skips the added border, and the grid is
                    // row-major. Example: x index 18, y index 40, stride 42 give 18 + 40*42 =
                    // 1698.
                    ArrayList<PointOperation> pointOperationArrayList =  rightWaveWarpInfo.mPointOperationList_List_Move.get(
                            xIndexes_new.get(j-1)+(yIndexes_new.get(i-1)*x_All_Move_size));
                    ArrayList<PointOperation> pointOperationArrayList_new = new ArrayList<PointOperation>();

                    for (int k = 0; k < pointOperationArrayList.size(); k++) {
                        PointOperation pointOperation = pointOperationArrayList.get(k);
                        PointOperation pointOperation_new = new PointOperation();
                        {
                            pointOperation_new.mOperationType = pointOperation.mOperationType;
                            pointOperation_new.mGLTx = pointOperation.mGLTx;
                            // mGLTy is scaled by the distance to the nearest frame edge,
                            // min(1-|x|, 1-|y|), while mGLTx is copied unscaled. Example: x 0.5, y
                            // -0.2 give min(0.5, 0.8) = 0.5, halving mGLTy.
                            float fTmpX = 1f-Math.abs(fX);
                            float fTmpY = 1f-Math.abs(fY);
                            if(fTmpX<fTmpY){
                                fTmpY = fTmpX;
                            }
                            pointOperation_new.mGLTy = pointOperation.mGLTy*fTmpY;
                        }
                        pointOperationArrayList_new.add(pointOperation_new);
                    }
                    newRightPointOperationList.add(pointOperationArrayList_new);
                }
            }
            // These lists replace the copy taken from the left keyframe, so the result's
            // operations come only from the right keyframe.
            copyWarpInfo.mWarpPointArrayList = newRightWarpList;
            copyWarpInfo.mPointOperationList_List = newRightPointOperationList;
        }

        keyFrameItem.mWarpInfo = copyWarpInfo;

        return keyFrameItem;
    }

}
