/*
 * Keeps a list of warp keyframes sorted by PTS and works out the warp state for any time from it.
 * addKeyFrame and updateKeyFrame re-sort after each change. getKeyFrameItem,
 * getKeyFrameItem_forWave and setCurveStyle rely on that order when they walk the list for the
 * last keyframe before a time and the first at or after it. Between two keyframes, getKeyFrameItem
 * builds a new item that holds the earlier keyframe's per-point operations eased toward identity
 * and the later one's grown from identity. getKeyFrameItem_forWave instead blends the wave grid
 * lines and rebuilds the grid, and in both the earlier keyframe's curve style reshapes the blend
 * fraction.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;
import android.util.Log;

import com.torderix.demo.EditImage.Warp.CCPoint3D;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The list is public, and only addKeyFrame and updateKeyFrame keep it sorted by PTS; code that
 * changes it directly must keep that order, because every lookup walks it front to back and stops
 * at the first keyframe at or after the time.
 */
public class WarpKeyFrameInfo {

    //存储所有的keyframe
    public ArrayList<WarpKeyFrameItem> mWarpKeyFrameInfos = new ArrayList<>();

    //清除所有的关键帧
    public void clearKeyFrame(){
        // After clearing, both lookups return null and setCurveStyle does nothing until a keyframe
        // is added again.
        mWarpKeyFrameInfos.clear();
    }
    //判断是否存在关键帧
    public boolean existKeyFrame(){
        // A null list and an empty list both count as having no keyframes, and every lookup below
        // checks this first.
        if(mWarpKeyFrameInfos != null && mWarpKeyFrameInfos.size() > 0){
            return  true;
        }else{
            return  false;
        }
    }

    //获取到所有关键帧的pts列表
    public ArrayList<Long> getKeyFramePTSs(){
        // Returns a new list, so callers can change it without touching the keyframes; the values
        // come out in list order, which is ascending when keyframes arrive through addKeyFrame or
        // updateKeyFrame.
        ArrayList<Long> pts_values = new ArrayList<>();
        if(mWarpKeyFrameInfos != null && mWarpKeyFrameInfos.size() > 0){
            for(int i=0;i<mWarpKeyFrameInfos.size();i++){
                pts_values.add(mWarpKeyFrameInfos.get(i).mPTS);
            }
        }

        return  pts_values;
    }

    //添加关键帧
    public void addKeyFrame(WarpKeyFrameItem  keyFrameItem){
        // Appends and then re-sorts so the bracket search in the lookups stays valid; List.sort is
        // stable, so an item with the same PTS as an existing one lands after it and both are
        // kept.
        mWarpKeyFrameInfos.add(keyFrameItem);
        mWarpKeyFrameInfos.sort(new Comparator<WarpKeyFrameItem>() {
            @Override
            public int compare(WarpKeyFrameItem o1, WarpKeyFrameItem o2) {
                // The PTS values are compared as longs, so values far apart still get the
                // correct sign and the ordering holds.
                return  Long.compare(o1.mPTS, o2.mPTS);
            }
        });
    }

    //删除某一个关键帧
    public void deleteKeyFrame(int index){
        //删除在列表Index位置的关键帧
        if(mWarpKeyFrameInfos != null && index >= 0){
            // A negative index or one past the end is ignored with no exception; positions after
            // the removed keyframe shift down by one.
            if(mWarpKeyFrameInfos.size() > index) {
                mWarpKeyFrameInfos.remove(index);
            }
        }
    }

    //更新关键帧信息，沿用原关键帧的曲线样式
    public void updateKeyFrame(WarpKeyFrameItem keyFrameItem,int Index){
        // Index must be in range, or get throws IndexOutOfBoundsException; the old item's curve
        // style and sensitivity are copied onto the new item, so replacing a keyframe's warp keeps
        // its easing.
        WarpKeyFrameItem keyFrameItem1 = mWarpKeyFrameInfos.get(Index);
        keyFrameItem.setCurveStyle(keyFrameItem1.getCurveStyle(), keyFrameItem1.getSensitivity());
        mWarpKeyFrameInfos.set(Index, keyFrameItem);
        // Re-sorts because the new item may carry a different PTS, so it may no longer sit at
        // Index: with keyframes at 0, 1000 and 2000, replacing index 0 with one at PTS 1500 moves
        // it to index 1.
        mWarpKeyFrameInfos.sort(new Comparator<WarpKeyFrameItem>() {
            @Override
            public int compare(WarpKeyFrameItem o1, WarpKeyFrameItem o2) {
                return  Long.compare(o1.mPTS, o2.mPTS);
            }
        });
    }

    //获取当前时间在关键帧集合中的表示信息
    public WarpKeyFrameItem getKeyFrameItem(long currentPTS){

        // With no keyframes this block is skipped and the method returns null.
        if(existKeyFrame()){

            //----关键帧获取规则----
            //当前时间点，如果有关键帧在它前面，也有关键帧在它后面，则按照前后关键帧来进行插值计算
            //如果前面没有关键帧，则选取当前时间之后（包含当前时间）的关键帧
            //没有任何关键帧，则返回null

            //根据当前时间，获取前后对应的关键帧来进行插值操作
            WarpKeyFrameItem mStartKeyFrameItem = null;
            WarpKeyFrameItem mEndKeyFrameItem = null;
            //当前时间在最后一个关键帧之后时，前后关键帧都是最后一个关键帧
            for(int i=0;mWarpKeyFrameInfos != null && i<mWarpKeyFrameInfos.size();i++){
                // End takes each item in turn until one at or after currentPTS stops the scan, and
                // start is the last item strictly before it. With keyframes at 0, 1000 and 2000:
                // PTS 1500 gives start 1000 and end 2000; PTS 0 or earlier gives start null and
                // end 0; PTS 2500 never breaks, so start and end are both 2000.
                WarpKeyFrameItem keyFrameItem = mWarpKeyFrameInfos.get(i);
                mEndKeyFrameItem = keyFrameItem;
                if(currentPTS <= keyFrameItem.mPTS){
                    break;
                }else{
                    mStartKeyFrameItem = keyFrameItem;
                }

            }

            if(mStartKeyFrameItem == null && mEndKeyFrameItem == null){
                return null;
            }
            // A time at or before the first keyframe returns that stored keyframe object itself,
            // not a copy, so changes to the result change the list entry.
            if(mStartKeyFrameItem == null && mEndKeyFrameItem != null){
                return mEndKeyFrameItem;
            }
            if(mStartKeyFrameItem != null && mEndKeyFrameItem == null){
                return mStartKeyFrameItem;
            }

            //----关键帧点位操作信息的插值方案----
            //遍历图像编辑操作的所有点位信息，选取其中一个点位，
            //从前一个关键帧中获取对应点位的操作，按比例操作，
            //从后一个关键帧中获取对应点位的操作，按比例操作，
            //将处理后的操作点位信息放回到集合中。
            long duration = currentPTS - mStartKeyFrameItem.mPTS;
            long mEndKeyFrame_Duration = mEndKeyFrameItem.mPTS - mStartKeyFrameItem.mPTS;

            // A zero span means start and end are the same keyframe, as for times after the last
            // one; returning here also avoids a division by zero when H is computed.
            if(mEndKeyFrame_Duration == 0){
                return  mStartKeyFrameItem;
            }

            //转换时间到 0.0 - 1.0
            float H = ((float)duration)/((float)(mEndKeyFrame_Duration));

            //按前一关键帧的曲线样式调整插值比例
            if(mStartKeyFrameItem.getCurveStyle() != 0){
                // getCurvePoint is given the linear fraction, and the y of the point it returns
                // replaces H; a null point leaves H linear, and style 0 skips the curve entirely.
                PointF pointF = mStartKeyFrameItem.getCurvePoint(H);
                if(pointF != null){
                    H = pointF.y;
                }
            }

            // If H is within 1e-8 of 0 or 1, the stored keyframe object itself is returned. Any
            // other H goes to blending, including a value that a curve puts outside 0 to 1.
            if(Math.abs(H) < 1.0E-8){
                return  mStartKeyFrameItem;
            }else if(Math.abs(H - 1.0f) < 1.0E-8){
                return  mEndKeyFrameItem;
            }else{
                //上一关键帧和后一关键帧均存在

                //开始进行每个点所操作信息的插值处理，
                //遍历每个位置的点，然后进行
                //a.操作信息的提取
                //b.按比例把上一关键帧中的操作信息修改进行一下
                //c.按比例把后一关键帧中的操作信息修改进行一下

                //开始构造修改信息
                WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
                // The blended item is new and stamped with currentPTS; it is returned but never
                // added to the list.
                warpKeyFrameItem.mPTS = currentPTS;

                // Fills the WarpInfo that the new item was created with.
                WarpInfo warpInfo = warpKeyFrameItem.mWarpInfo;
                WarpInfo startWarp = mStartKeyFrameItem.mWarpInfo;
                WarpInfo endWarp = mEndKeyFrameItem.mWarpInfo;

                //点集合等基础信息直接沿用前一关键帧
                warpInfo.setXYValues(startWarp.mX_values,startWarp.mY_values);
                // The grid points and the initial points are shared by reference with the start
                // keyframe, so changing them through the result also changes the start keyframe.
                warpInfo.mWarpPointArrayList = startWarp.mWarpPointArrayList;
                // Empties the new WarpInfo's operation lists so the loop below appends exactly one
                // list per point, which keeps point i matched with list i.
                warpInfo.mPointOperationList_List.clear();

                // Bounds, orthogonal flag and row and column counts come from the start keyframe
                // only; the end keyframe's layout values are not read.
                warpInfo.mIsOrthogonal = startWarp.mIsOrthogonal;
                warpInfo.mMinX = startWarp.mMinX;
                warpInfo.mMaxX = startWarp.mMaxX;
                warpInfo.mMinY = startWarp.mMinY;
                warpInfo.mMaxY = startWarp.mMaxY;
                warpInfo.mRow = startWarp.mRow;
                warpInfo.mColumn = startWarp.mColumn;
                warpInfo.m_init_WarpPointArrayList = startWarp.m_init_WarpPointArrayList;

                //按后一关键帧的点数遍历
                int pointOperationInfoLists_size = endWarp.mWarpPointArrayList.size();

                //遍历所有点的操作列表信息，进行规则处理
                for(int i=0;i<pointOperationInfoLists_size;i++){
                    //遍历处理集合中每个位置的点
                    ArrayList<PointOperation> pointOperationList_result = new ArrayList<>();

                    // The point count comes from the end keyframe, so the start keyframe must hold
                    // at least as many operation lists, or get throws IndexOutOfBoundsException.
                    ArrayList<PointOperation> startPointOperationList = startWarp.mPointOperationList_List.get(i);
                    int startPointOperationSize = startPointOperationList.size();
                    ArrayList<PointOperation> endPointOperationList = endWarp.mPointOperationList_List.get(i);
                    int endPointOperationSize = endPointOperationList.size();

                    //把两个操作信息集合放到一个循环里面处理
                    int q = 0;
                    // Paired walk: at each position q the start operation is scaled toward
                    // identity by 1 - H and the end operation up from identity by H, and both are
                    // appended, so the result carries both contributions instead of one averaged
                    // operation.
                    for(;q < startPointOperationSize && q < endPointOperationSize;q ++){
                        //相同的点集合对应的操作集合，进行相应的比例处理
                        PointOperation startPointOperation = startPointOperationList.get(q);
                        PointOperation pointOperation0 = new PointOperation();
                        pointOperation0.mOperationType = startPointOperation.mOperationType;
                        // Start side by type: translation is scaled by 1 - H, scale moves mS
                        // toward 1, and rotation is scaled by 1 - H. With H 0.25, mGLTx 0.4 gives
                        // 0.3, mS 2.0 gives 2.0 + (1 - 2.0) * 0.25 = 1.75, and rotation 90 gives
                        // 67.5. Any other type keeps only its type, with default fields.
                        if(pointOperation0.mOperationType == PointOperation.OperationType_T){
                            //平移
                            pointOperation0.mGLTx = (1.0f - H) * startPointOperation.mGLTx;
                            pointOperation0.mGLTy = (1.0f - H) * startPointOperation.mGLTy;
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_S){
                            //S,SX,SY一样处理
                            pointOperation0.mS = startPointOperation.mS + (1.0f - startPointOperation.mS) * H;
                            // Center points are copied into new PointF objects, so the result does
                            // not share them with the keyframe.
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_SX){
                            //S,SX,SY一样处理
                            pointOperation0.mS = startPointOperation.mS + (1.0f - startPointOperation.mS) * H;
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_SY){
                            //S,SX,SY一样处理
                            pointOperation0.mS = startPointOperation.mS + (1.0f - startPointOperation.mS) * H;
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_R){
                            //R,RX,RY一样处理
                            pointOperation0.mRotation = startPointOperation.mRotation * (1.0f - H);
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_RX){
                            //R,RX,RY一样处理
                            pointOperation0.mRotation = startPointOperation.mRotation * (1.0f - H);
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_RY){
                            //R,RX,RY一样处理
                            pointOperation0.mRotation = startPointOperation.mRotation * (1.0f - H);
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }
                        // At each q the start operation is appended first and the end operation
                        // second.
                        WarpInfo.appendPointOperation(pointOperationList_result, pointOperation0);

                        PointOperation endPointOperation = endPointOperationList.get(q);
                        PointOperation pointOperation1 = new PointOperation();
                        pointOperation1.mOperationType = endPointOperation.mOperationType;
                        // End side mirrors the start: translation is scaled by H, scale grows from
                        // 1 toward mS, and rotation is scaled by H. With H 0.25, mGLTx 0.8 gives
                        // 0.2, mS 3.0 gives 1 + (3.0 - 1) * 0.25 = 1.5, and rotation 40 gives 10.
                        // At H 0 the end side is identity, and at H 1 the start side is.
                        if(pointOperation1.mOperationType == PointOperation.OperationType_T){
                            //平移
                            pointOperation1.mGLTx = H * endPointOperation.mGLTx;
                            pointOperation1.mGLTy = H * endPointOperation.mGLTy;
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_S){
                            //S,SX,SY一样处理
                            pointOperation1.mS = 1.0f + (endPointOperation.mS - 1.0f) * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_SX){
                            //S,SX,SY一样处理
                            pointOperation1.mS = 1.0f + (endPointOperation.mS - 1.0f) * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_SY){
                            //S,SX,SY一样处理
                            pointOperation1.mS = 1.0f + (endPointOperation.mS - 1.0f) * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_R){
                            //R,RX,RY一样处理
                            pointOperation1.mRotation = endPointOperation.mRotation * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_RX){
                            //R,RX,RY一样处理
                            pointOperation1.mRotation = endPointOperation.mRotation * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_RY){
                            //R,RX,RY一样处理
                            pointOperation1.mRotation = endPointOperation.mRotation * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }
                        WarpInfo.appendPointOperation(pointOperationList_result, pointOperation1);
                    }

                    //把剩余的操作信息添加到结果集合中
                    for(;q < startPointOperationSize;q++){
                        //相同的点集合对应的操作集合，进行相应的比例处理及添加
                        PointOperation startPointOperation = startPointOperationList.get(q);
                        // Reached only when the start point has more operations than the end
                        // point; these extra operations fade out by 1 - H with nothing from the
                        // end side.
                        PointOperation pointOperation0 = new PointOperation();
                        pointOperation0.mOperationType = startPointOperation.mOperationType;
                        if(pointOperation0.mOperationType == PointOperation.OperationType_T){
                            //平移
                            pointOperation0.mGLTx = (1.0f - H) * startPointOperation.mGLTx;
                            pointOperation0.mGLTy = (1.0f - H) * startPointOperation.mGLTy;
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_S){
                            //S,SX,SY一样处理
                            pointOperation0.mS = startPointOperation.mS + (1.0f - startPointOperation.mS) * H;
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_SX){
                            //S,SX,SY一样处理
                            pointOperation0.mS = startPointOperation.mS + (1.0f - startPointOperation.mS) * H;
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_SY){
                            //S,SX,SY一样处理
                            pointOperation0.mS = startPointOperation.mS + (1.0f - startPointOperation.mS) * H;
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_R){
                            //R,RX,RY一样处理
                            pointOperation0.mRotation = startPointOperation.mRotation * (1.0f - H);
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_RX){
                            //R,RX,RY一样处理
                            pointOperation0.mRotation = startPointOperation.mRotation * (1.0f - H);
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }else if(pointOperation0.mOperationType == PointOperation.OperationType_RY){
                            //R,RX,RY一样处理
                            pointOperation0.mRotation = startPointOperation.mRotation * (1.0f - H);
                            pointOperation0.mCenterPoint = new PointF(startPointOperation.mCenterPoint.x,startPointOperation.mCenterPoint.y);
                        }
                        WarpInfo.appendPointOperation(pointOperationList_result, pointOperation0);
                    }

                    // Extra operations that only the end side has fade in by H. At most one of
                    // these two leftover loops runs, because the paired loop stopped at the
                    // shorter list.
                    for(;q < endPointOperationSize;q++){
                        //相同的点集合对应的操作集合，进行相应的比例处理及添加
                        PointOperation endPointOperation = endPointOperationList.get(q);
                        PointOperation pointOperation1 = new PointOperation();
                        pointOperation1.mOperationType = endPointOperation.mOperationType;
                        if(pointOperation1.mOperationType == PointOperation.OperationType_T){
                            //平移
                            pointOperation1.mGLTx = H * endPointOperation.mGLTx;
                            pointOperation1.mGLTy = H * endPointOperation.mGLTy;
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_S){
                            //S,SX,SY一样处理
                            pointOperation1.mS = 1.0f + (endPointOperation.mS - 1.0f) * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_SX){
                            //S,SX,SY一样处理
                            pointOperation1.mS = 1.0f + (endPointOperation.mS - 1.0f) * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_SY){
                            //S,SX,SY一样处理
                            pointOperation1.mS = 1.0f + (endPointOperation.mS - 1.0f) * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_R){
                            //R,RX,RY一样处理
                            pointOperation1.mRotation = endPointOperation.mRotation * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_RX){
                            //R,RX,RY一样处理
                            pointOperation1.mRotation = endPointOperation.mRotation * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }else if(pointOperation1.mOperationType == PointOperation.OperationType_RY){
                            //R,RX,RY一样处理
                            pointOperation1.mRotation = endPointOperation.mRotation * H;
                            pointOperation1.mCenterPoint = new PointF(endPointOperation.mCenterPoint.x,endPointOperation.mCenterPoint.y);
                        }
                        WarpInfo.appendPointOperation(pointOperationList_result, pointOperation1);
                    }

                    //每个点坐标，对应新的操作信息列表
                    warpInfo.mPointOperationList_List.add(pointOperationList_result);
                }

                // The item keeps the WarpInfo it was created with, now filled; the caller owns the
                // result.
                warpKeyFrameItem.mWarpInfo = warpInfo;
                return warpKeyFrameItem;
            }

        }

        // Reached only when there are no keyframes.
        return null;
    }

    //专门用于波浪的关键帧记录刷新
    public WarpKeyFrameItem getKeyFrameItem_forWave(long currentPTS){
        // Uses the same bracket search, zero-span check and curve step as getKeyFrameItem; only
        // the blend differs.
        if(existKeyFrame()){

            WarpKeyFrameItem mStartKeyFrameItem = null;
            WarpKeyFrameItem mEndKeyFrameItem = null;

            //当前时间在最后一个关键帧之后时，前后关键帧都是最后一个关键帧
            for(int i=0;mWarpKeyFrameInfos != null && i<mWarpKeyFrameInfos.size();i++){

                WarpKeyFrameItem keyFrameItem = mWarpKeyFrameInfos.get(i);
                mEndKeyFrameItem = keyFrameItem;
                if(currentPTS <= keyFrameItem.mPTS){
                    break;
                }else{
                    mStartKeyFrameItem = keyFrameItem;
                }

            }

            if(mStartKeyFrameItem == null && mEndKeyFrameItem == null){
                return null;
            }
            if(mStartKeyFrameItem == null && mEndKeyFrameItem != null){
                return mEndKeyFrameItem;
            }
            if(mStartKeyFrameItem != null && mEndKeyFrameItem == null){
                return mStartKeyFrameItem;
            }

            //前在后中间
            long duration = currentPTS - mStartKeyFrameItem.mPTS;
            long mEndKeyFrame_Duration = mEndKeyFrameItem.mPTS - mStartKeyFrameItem.mPTS;

            if(mEndKeyFrame_Duration == 0){
                return  mStartKeyFrameItem;
            }

            //转换时间到 0.0 - 1.0
            float H = ((float)duration)/((float)(mEndKeyFrame_Duration));

            if(mStartKeyFrameItem.getCurveStyle() != 0){
                PointF pointF = mStartKeyFrameItem.getCurvePoint(H);
                if(pointF != null){
                    H = pointF.y;
                }
            }

            if(Math.abs(H) < 1.0E-8){
                return  mStartKeyFrameItem;
            }else if(Math.abs(H - 1.0f) < 1.0E-8){
                return  mEndKeyFrameItem;
            }else{

                WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
                warpKeyFrameItem.mPTS = currentPTS;

                // Both keyframes must hold WaveWarpInfo, or these casts throw ClassCastException.
                WaveWarpInfo startWarp = ((WaveWarpInfo)mStartKeyFrameItem.mWarpInfo);
                WaveWarpInfo endWarp = ((WaveWarpInfo)mEndKeyFrameItem.mWarpInfo);

                // A fresh WaveWarpInfo is built here, and the initial points are passed through
                // WarpInfo.copyWarpPointArrayList instead of being assigned directly.
                WaveWarpInfo warpInfo = new WaveWarpInfo();
                warpInfo.mIsOrthogonal = startWarp.mIsOrthogonal;
                warpInfo.mMinX = startWarp.mMinX;
                warpInfo.mMaxX = startWarp.mMaxX;
                warpInfo.mMinY = startWarp.mMinY;
                warpInfo.mMaxY = startWarp.mMaxY;
                warpInfo.mRow = startWarp.mRow;
                warpInfo.mColumn = startWarp.mColumn;
                warpInfo.m_init_WarpPointArrayList = WarpInfo.copyWarpPointArrayList(startWarp.m_init_WarpPointArrayList);
                // Replaced further down by the operation lists of the rebuilt grid.
                warpInfo.mPointOperationList_List = WarpInfo.copyPointOperationList_List(startWarp.mPointOperationList_List);

                //----按后一关键帧的点数选取新的x值----
                ArrayList<Float> result_x_values = new ArrayList<>();
                ArrayList<Integer> x_index_values = new ArrayList<>();
                // The scan runs over the end keyframe's full list of moved x values, so the start
                // list must be at least as long at every index scanned.
                int result_x_values_size = endWarp.mX_values_All_Move.size();
                //表示水平向左
                if(startWarp.mX_values_All_Move.get(0).floatValue() > endWarp.mX_values_All_Move.get(0).floatValue()){
                    int minIndexX = result_x_values_size/2 - startWarp.mX_values.size() ;
                    //左边最左边的位置肯定不变
                    result_x_values.add(-1.0f);
                    for(int i=minIndexX;i < result_x_values_size;i++){

                        //寻找时的移动点，还是在All集合中
                        float x = startWarp.mX_values_All_Move.get(i)*(1.0f - H) + endWarp.mX_values_All_Move.get(i)*H;
                        // Each candidate blends the start and end moved values by H, so 0.2 and
                        // 0.6 at H 0.5 give 0.4. Only values strictly inside -1 to 1 become
                        // interior lines, and each one's source index is kept alongside it.
                        if(x > -1.0f && x < 1.0f){
                            result_x_values.add(x);
                            x_index_values.add(i);

                            // The scan stops once the interior count reaches the end keyframe's
                            // visible x count minus the two fixed edges: 7 end values give 5
                            // interior lines plus -1 and 1. If the scan runs out first, fewer
                            // lines result.
                            if(x_index_values.size() >= endWarp.mX_values.size() - 2){
                                // Logs, under the tag FP, how far the scan went from its first
                                // index.
                                Log.v("FP","i - minIndex = "+(i-minIndexX));
                                break;
                            }
                        }
                    }
                    //右边最右边的位置肯定不变
                    result_x_values.add(1.0f);

                    // Indices and values are sorted separately; the grid loop matches value q with
                    // index q - 1 by rank alone, and the downward scan in the other branch needs
                    // these sorts to bring both back into ascending order.
                    x_index_values.sort(Comparator.naturalOrder());
                    result_x_values.sort(Comparator.naturalOrder());
                }
                //表示水平向右
                else{
                    int maxIndexX = result_x_values_size/2 + startWarp.mX_values.size();
                    //左边最左边的位置肯定不变
                    result_x_values.add(-1.0f);
                    // Walks toward index 0, starting from the middle plus the start's visible x
                    // count.
                    for(int i=maxIndexX;i >= 0;i--){
                        float x = startWarp.mX_values_All_Move.get(i)*(1.0f - H) + endWarp.mX_values_All_Move.get(i)*H;

                        //寻找时的移动点，还是在All集合中
                        if(x > -1.0f && x < 1.0f){
                            result_x_values.add(x);
                            x_index_values.add(i);

                            if(x_index_values.size() >= endWarp.mX_values.size() - 2){
                                Log.v("FP","maxIndex - i = "+(maxIndexX-i));
                                break;
                            }
                        }
                    }
                    //右边最右边的位置肯定不变
                    result_x_values.add(1.0f);

                    x_index_values.sort(Comparator.naturalOrder());
                    result_x_values.sort(Comparator.naturalOrder());
                }

                //----按后一关键帧的点数选取新的y值----
                ArrayList<Float> result_y_values = new ArrayList<>();
                ArrayList<Integer> y_index_values = new ArrayList<>();
                int result_y_values_size = endWarp.mY_values_All_Move.size();
                //表示垂直向上
                if(startWarp.mY_values_All_Move.get(0).floatValue() > endWarp.mY_values_All_Move.get(0).floatValue()){
                    int minIndexY = result_y_values_size/2 - startWarp.mY_values.size();
                    //上面位置肯定不变
                    result_y_values.add(-1.0f);
                    for(int i=minIndexY;i < result_y_values_size;i++){
                        float y = startWarp.mY_values_All_Move.get(i)*(1.0f - H) + endWarp.mY_values_All_Move.get(i)*H;

                        //寻找时的移动点，还是在All集合中
                        if(y > -1.0f && y < 1.0f){
                            result_y_values.add(y);
                            y_index_values.add(i);

                            // The interior y count stops at the end keyframe's visible y count
                            // minus the two fixed edges.
                            if(y_index_values.size() >= endWarp.mY_values.size() - 2){
                                Log.v("FP","i - minIndex = "+(i-minIndexY));
                                break;
                            }
                        }
                    }
                    //下面的位置不变
                    result_y_values.add(1.0f);

                    y_index_values.sort(Comparator.naturalOrder());
                    result_y_values.sort(Comparator.naturalOrder());
                }
                //表示垂直向下
                else{
                    int maxIndexY = result_y_values_size/2 + startWarp.mY_values.size();

                    //上面位置肯定不变
                    result_y_values.add(-1.0f);
                    for(int i=maxIndexY;i >= 0;i--){
                        float y = startWarp.mY_values_All_Move.get(i)*(1.0f - H) + endWarp.mY_values_All_Move.get(i)*H;

                        //寻找时的移动点，还是在All集合中
                        if(y > -1.0f && y < 1.0f){
                            result_y_values.add(y);
                            y_index_values.add(i);

                            if(y_index_values.size() >= endWarp.mY_values.size() - 2){
                                Log.v("FP","maxIndex - i = "+(maxIndexY-i));
                                break;
                            }
                        }
                    }

                    //下面的位置不变
                    result_y_values.add(1.0f);

                    y_index_values.sort(Comparator.naturalOrder());
                    result_y_values.sort(Comparator.naturalOrder());
                }

                // Sets only the blended x and y lines through setXYValues_only; the grid points
                // and their operations are rebuilt below.
                warpInfo.setXYValues_only(result_x_values,result_y_values);

                ArrayList<CCPoint3D> copyCCZhuangArrayList = new ArrayList<>();
                ArrayList<ArrayList<PointOperation>> copyCCOperationList_List = new ArrayList<>();

                //记录时的Move集合
                ArrayList<ArrayList<PointOperation>> mPointOperationList_List_Move = ((WaveWarpInfo)mEndKeyFrameItem.mWarpInfo).mPointOperationList_List_Move;

                // Rebuilds the grid row by row, with y outer and x inner: one CCPoint3D with z 0
                // for each line crossing, and one operation list for each point at the same
                // position.
                for(int i=0;i<result_y_values.size();i++){

                    float y_value = result_y_values.get(i);

                    for(int q=0;q < result_x_values.size();q++){
                        float x_value = result_x_values.get(q);

                        CCPoint3D ccZhuang = new CCPoint3D();
                        ccZhuang.x = x_value;
                        ccZhuang.y = y_value;
                        ccZhuang.z = 0.0f;

                        copyCCZhuangArrayList.add(ccZhuang);

                        //边界行列及超出索引范围的点不带操作
                        if(i == 0 || i == result_y_values.size() - 1 ||
                                q == 0 || q == result_x_values.size() - 1 ||
                                i > y_index_values.size() || q > x_index_values.size()){
                            // Points on the outer rows and columns get empty operation lists,
                            // which leaves the -1 and 1 edges unmoved; the size checks also guard
                            // the index lookups in the other branch.
                            ArrayList<PointOperation> pointOperationArrayList = new ArrayList<>();
                            copyCCOperationList_List.add(pointOperationArrayList);
                        }else{
                            //从Move集合中取出对应点的操作，按与边界的距离缩放mGLTy
                            ArrayList<PointOperation> pointOperationArrayList0 = mPointOperationList_List_Move.get(y_index_values.get(i -1 )*result_x_values_size + x_index_values.get(q - 1));
                            // An interior point at row i and column q reads its operations from
                            // the end keyframe's move lists at flat index y_index * (moved x
                            // count) + x_index. It uses i - 1 and q - 1 because the edge line at
                            // position 0 has no source index. For example, y index 3, x index 5
                            // and 40 moved x values give list 125.
                            ArrayList<PointOperation> pointOperationArrayList1 = new ArrayList<>();
                            for (int j=0;j<pointOperationArrayList0.size();j++){

                                PointOperation pointOperation0 = pointOperationArrayList0.get(j);

                                PointOperation pointOperation1 = new PointOperation();
                                pointOperation1.mOperationType = pointOperation0.mOperationType;
                                pointOperation1.mGLTx = pointOperation0.mGLTx;
                                float change_value = (1 - Math.abs(x_value) < (1 - Math.abs(y_value))) ? (1 - Math.abs(x_value)) : (1 - Math.abs(y_value));
                                // mGLTy is scaled by the point's distance to the nearest edge,
                                // min(1 - |x|, 1 - |y|): x 0.5 and y -0.2 give min(0.5, 0.8) =
                                // 0.5, so the vertical shift is halved, and it falls to zero at
                                // the edges. mGLTx is copied unscaled, and other fields keep their
                                // defaults.
                                pointOperation1.mGLTy = pointOperation0.mGLTy * change_value;

                                pointOperationArrayList1.add(pointOperation1);
                            }

                            copyCCOperationList_List.add(pointOperationArrayList1);
                        }


                    }
                }

                // The rebuilt points and operations replace those taken from the start keyframe.
                warpInfo.mWarpPointArrayList = copyCCZhuangArrayList;
                warpInfo.mPointOperationList_List = copyCCOperationList_List;

                warpKeyFrameItem.mWarpInfo = warpInfo;
                return warpKeyFrameItem;

            }

        }

        // Reached only when there are no keyframes.
        return null;
    }

    //根据指定的pts重新记录曲线形变信息
    public void setCurveStyle(int curveStyle,float sensitivity,long pts){
        // Uses the same bracket search to find the keyframe whose curve governs pts.
        if(existKeyFrame()){

            WarpKeyFrameItem mStartKeyFrameItem = null;
            WarpKeyFrameItem mEndKeyFrameItem = null;

            for(int i=0;mWarpKeyFrameInfos != null && i<mWarpKeyFrameInfos.size();i++){

                WarpKeyFrameItem keyFrameItem = mWarpKeyFrameInfos.get(i);
                mEndKeyFrameItem = keyFrameItem;
                if(pts <= keyFrameItem.mPTS){
                    break;
                }else{
                    mStartKeyFrameItem = keyFrameItem;
                }

            }

            // A keyframe exactly at pts takes the style. Otherwise, if pts lies between two
            // keyframes, the earlier one takes it, because the lookups read the earlier keyframe's
            // curve for that span; times before the first keyframe or after the last change
            // nothing. For example, with keyframes at 0 and 1000, pts 500 updates the one at 0.
            if(mEndKeyFrameItem != null && mEndKeyFrameItem.mPTS == pts){
                {
                    mEndKeyFrameItem.setCurveStyle(curveStyle,sensitivity);
                }
            }else if(mStartKeyFrameItem != null && mEndKeyFrameItem.mPTS > pts){
                {
                    mStartKeyFrameItem.setCurveStyle(curveStyle,sensitivity);
                }
            }

        }
    }

}
