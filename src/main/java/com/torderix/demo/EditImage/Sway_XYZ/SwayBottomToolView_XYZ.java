/*
 * Builds the bottom tool panel for three-axis (X, Y, Z) sway editing of the current layer, and
 * turns its settings into warp keyframes. The constructor lays out ten setting pages behind a tab
 * strip, plus apply, delete and done/next controls. enterSwayEditing resets the layer's flags and
 * calls bindKeyFrameInfo, which copies the layer's SwayKeyFrameInfo_XYZ values into the pages and
 * the render view. createSplitLines places the dividing lines. buildSwayKeyFrames cuts the grid
 * from getIdentityWarInfo into blocks between those lines and writes staggered keyframes per axis.
 * updateApplyState refreshes the button labels, split lines and rendered grid after each change,
 * and all model state is read from the WindowInfo singleton's current layer.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.EditImage.Share.ShareBottomToolView;
import com.torderix.demo.EditImage.Share.ShareView;
import com.torderix.demo.EditImage.Sway.SwaySplitLine;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.CircleProgressView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the panel views and the shared base grid initWarpInfo. Every method looks up the current
 * layer through WindowInfo.shareWindowInfo() at call time, so after the current layer changes a fresh
 * bindKeyFrameInfo or updateApplyState call is needed before the panel shows that layer's values.
 */
public class SwayBottomToolView_XYZ extends ConstraintLayout {
    public PointF topLeftPoint;
    public PointF topRightPoint;
    public PointF bottomLeftPoint;
    public PointF bottomRightPoint;
    /**
     * When true, createSplitLines widens the area by 0.2 on every side and makeConstraint shows
     * nextButton instead of doneView. setIsForSwayFlowUI is the setter that also redoes the
     * layout.
     */
    public boolean forSwayFlowUI = false;
    public Bitmap previewBitmap;
    public Bitmap maskBitmap;
    public Bitmap overlayBitmap;
    /**
     * Owning activity, set once by the constructor. Every method reaches the split line view,
     * render view, timeline and page navigation through it, so none of them can run before
     * construction.
     */
    public EditImageActivity editActivity = null;


    public TabTitleView tabTitleView;
    public ViewPager pager;
    public View divider;
    public TextView autoShakeLabel;
    /**
     * Its label switches between two texts in updateApplyState, and its measured text width takes
     * part in the shared button width computed in makeConstraint.
     */
    public RoundBackgroundTextView applyButton;
    public RoundBackgroundTextView deleteButton;
    public DoneView doneView;
    public TextView nextButton;
    /**
     * One page per tab, created in the constructor in the same order as the tab titles.
     * bindKeyFrameInfo writes model values into them, and getIdentityWarInfo and updateApplyState
     * read performancePage and nodePage back.
     */
    public RootPage_XYZ rootPage;
    public SwayTypePage_XYZ swayTypePage;
    public NodePage_XYZ nodePage;
    public AmplitudePage_XYZ amplitudePage;
    public AsymmetricalPage_XYZ asymmetricalPage;
    public ItemTimePage_XYZ itemTimePage;
    public PauseTimePage_XYZ pauseTimePage;
    public InitOrientationPage_XYZ initOrientationPage;
    public SensitivityPage_XYZ sensitivityPage;

    public PerformancePage_XYZ performancePage;
    /**
     * Last index reported by either the tab strip or the pager. Both listeners write it before
     * comparing it with the pager's current item.
     */
    public int selectedTabIndex;

    /**
     * Bounds of the sway area used by createSplitLines. The defaults span -1 to 1 on both axes.
     */
    public float minX = -1.0f;
    public float maxX = 1.0f;
    public float minY = -1.0f;
    public float maxY = 1.0f;
    /**
     * Replaces the split line view's list with assistLinesCount evenly spaced lines across the
     * bounds. The lines are ordered from the side chosen by swayOrientation: 0 steps in x from
     * leftX to rightX, 1 steps in y from bottomY to topY, 2 steps from rightX to leftX, and 3
     * steps from topY to bottomY. Any other value leaves the points of each SwaySplitLine unset.
     * Spacing divides by assistLinesCount-1, so callers pass at least 2; the shown callers pass 4
     * or the node slider value.
     */
    public void createSplitLines(int assistLinesCount, int swayOrientation){
        float _minX = minX;
        float _maxX = maxX;
        float _minY = minY;
        float _maxY = maxY;


        ArrayList<SwaySplitLine> swaySplitLineList = new ArrayList<SwaySplitLine>();
        //划分节点
        float referenceLength = 0.0f;
        // In flow mode the area is widened by 0.2 on every side, so with the default bounds the
        // edges become -1.2 and 1.2. Otherwise the lines sit exactly on the bounds.
        if(forSwayFlowUI){
            referenceLength = 0.2f;
        }
        else{
            referenceLength = 0.0f;
        }

        //四条边的x值和y值
        float leftX = _minX - referenceLength;
        float rightX = _maxX + referenceLength;
        float topY = _minY - referenceLength;
        float bottomY = _maxY + referenceLength;
        for(int lineIdx = 0; lineIdx< assistLinesCount; lineIdx++) {
            SwaySplitLine swaySplitLine = new SwaySplitLine();

            if(swayOrientation == 0){
                //点横坐标分布在下边，中间
                float highestY = (bottomY+topY)/2f;
                float currentX = (rightX - leftX)/(assistLinesCount-1)*(lineIdx)+leftX;
                // Only the first line's center is moved 2*referenceLength inward, from -1.2 to
                // -0.8 in flow mode. The value is then restored, so the start and end points stay
                // on the widened edge while the center marker sits inside the area. With
                // referenceLength 0 both steps change nothing.
                if(lineIdx == 0){
                    currentX = currentX + referenceLength * 2;
                }
                swaySplitLine.centerPoint = new PointF(currentX,highestY);
                if(lineIdx == 0){
                    currentX = currentX - referenceLength * 2;
                }
                swaySplitLine.point1 = new PointF(currentX,topY);
                swaySplitLine.point2 = new PointF(currentX,bottomY);
            }
            else if(swayOrientation == 1){
                //点纵坐标分布在右边，中间
                float highestX = (leftX+rightX)/2f;
                float currentY = bottomY-(bottomY-topY)/(assistLinesCount-1)*(lineIdx);
                if(lineIdx == 0){
                    currentY = currentY - referenceLength * 2;
                }
                swaySplitLine.centerPoint = new PointF(highestX,currentY);
                if(lineIdx == 0){
                    currentY = currentY + referenceLength * 2;
                }
                swaySplitLine.point1 = new PointF(leftX,currentY);
                swaySplitLine.point2 = new PointF(rightX,currentY);
            }
            else if(swayOrientation == 2){
                //点横坐标分布在下边，中间
                float highestY = (bottomY+topY)/2f;
                float currentX = rightX-(rightX-leftX)/(assistLinesCount-1)*(lineIdx);
                if(lineIdx == 0){
                    currentX = currentX - referenceLength * 2;
                }
                swaySplitLine.centerPoint = new PointF(currentX,highestY);
                if(lineIdx == 0){
                    currentX = currentX + referenceLength * 2;
                }
                swaySplitLine.point1 = new PointF(currentX,topY);
                swaySplitLine.point2 = new PointF(currentX,bottomY);
            }
            else if(swayOrientation == 3){
                //点纵坐标分布在右边，中间
                float highestX = (leftX+rightX)/2f;
                float currentY = (bottomY - topY)/(assistLinesCount-1)*(lineIdx)+topY;
                if(lineIdx == 0){
                    currentY = currentY + referenceLength * 2;
                }
                swaySplitLine.centerPoint = new PointF(highestX,currentY);
                if(lineIdx == 0){
                    currentY = currentY - referenceLength * 2;
                }
                swaySplitLine.point1 = new PointF(leftX,currentY);
                swaySplitLine.point2 = new PointF(rightX,currentY);
            }

            swaySplitLineList.add(swaySplitLine);
        }

        // The new list goes only to the split line view. buildSwayKeyFrames later reads it back
        // from there and stores it in the model.
        editActivity.swayViewsManagerXYZ.swayView.setSplitLineList(swaySplitLineList);
        return;
    }


    /**
     * Base grid shared by all keyframes of all three channels. It is created lazily from
     * getIdentityWarInfo and replaced whenever bindKeyFrameInfo runs without keyframes. Keyframes
     * start from copy() of it rather than from it directly.
     */
    public WarpInfo initWarpInfo = null;
    /**
     * Turns the on-screen split lines into warp keyframes for the X, Y and Z channels of the
     * current layer. It returns without changes when keyframes already exist, or when fewer than
     * two lines are present, so a rebuild has to follow clearKeyFrames. It ends by marking the
     * layer as in XYZ sway editing and refreshing the panel through updateApplyState.
     */
    public void buildSwayKeyFrames(){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz = layerInfo.swayKeyFrameInfoXYZ;
        if(swayKeyFrameInfo_xyz.hasKeyFrames() == true){
            return;
        }

        // Playback is paused before any keyframe work, as in the button handlers.
        if(editActivity.getPlaying()){
            editActivity.setPlaying(false);
        }

        ArrayList<SwaySplitLine> swaySplitLineList = editActivity.swayViewsManagerXYZ.swayView.getSplitLineList();
        if(swaySplitLineList.size()<2){
            //尚未没有形成2条线1个区域
            return;
        }

        //清空之前所有的剪辑序列帧及与之相关的属性
        swayKeyFrameInfo_xyz.clearAll();
        SwayKeyFrameInfo swayKeyFrameInfo_X = swayKeyFrameInfo_xyz.swayX;
        SwayKeyFrameInfo swayKeyFrameInfo_Y = swayKeyFrameInfo_xyz.swayY;
        SwayKeyFrameInfo swayKeyFrameInfo_Z = swayKeyFrameInfo_xyz.swayZ;

        //分割线（节点）数据
        swayKeyFrameInfo_X.mSplitLineList = swaySplitLineList;
        swayKeyFrameInfo_Y.mSplitLineList = swaySplitLineList;
        swayKeyFrameInfo_Z.mSplitLineList = swaySplitLineList;

        // Reuses the grid from an earlier bind, so that point indices match the grid on screen. A
        // grid is created only when none exists yet.
        if(initWarpInfo == null){
            initWarpInfo = getIdentityWarInfo();
        }
        WarpInfo warpInfo = initWarpInfo;

        swayKeyFrameInfo_X.mInitWarpInfo = initWarpInfo;
        swayKeyFrameInfo_Y.mInitWarpInfo = initWarpInfo;
        swayKeyFrameInfo_Z.mInitWarpInfo = initWarpInfo;

        Log.v("FP","swayKeyFrameInfo_X.mInitWarpInfo.getX_values().size() = "+ swayKeyFrameInfo_X.mInitWarpInfo.getX_values().size());

        //初始化摇摆当前分块的序列帧
        ArrayList<ArrayList<Integer>> selectIndexList_List = new ArrayList<ArrayList<Integer>>();
        for(int lineIdx = swaySplitLineList.size() - 2; lineIdx >= 0; lineIdx--) {
            SwaySplitLine swaySplitLine_Up = swaySplitLineList.get(lineIdx);

            ArrayList<PointF> oneBlockPointList = new ArrayList<PointF>();
            // Vertices go along the upper line from start to center to end, then back along the
            // lower line from end to center to start. The six points thus trace the block's
            // outline in order, which the crossing test below relies on.
            oneBlockPointList.add(swaySplitLine_Up.point1);
            oneBlockPointList.add(swaySplitLine_Up.centerPoint);
            oneBlockPointList.add(swaySplitLine_Up.point2);
            SwaySplitLine swaySplitLine_Down = swaySplitLineList.get(lineIdx + 1);
            oneBlockPointList.add(swaySplitLine_Down.point2);
            oneBlockPointList.add(swaySplitLine_Down.centerPoint);
            oneBlockPointList.add(swaySplitLine_Down.point1);

            // Parallel x and y arrays of the six vertices feed the vertex, bounding-box and
            // crossing tests.
            float[] oneBlockPointXList = new float[oneBlockPointList.size()];
            float[] oneBlockPointYList = new float[oneBlockPointList.size()];
            for (int j = 0; j < oneBlockPointList.size(); j++) {
                oneBlockPointXList[j] = oneBlockPointList.get(j).x;
                oneBlockPointYList[j] = oneBlockPointList.get(j).y;
            }

            ArrayList<Integer> pointIndxList = new ArrayList<Integer>();
            // Tests every point of warpInfo. The stored indices are positions in warpInfo.mWarpPointArrayList,
            // and therefore also in the matching pointOperationLists.
            for (int chosePointIdx = 0; chosePointIdx < warpInfo.mWarpPointArrayList.size(); chosePointIdx++) {
                CCPoint3D choseNodePoint = warpInfo.mWarpPointArrayList.get(chosePointIdx);
                PointF selectedPoint = new PointF(choseNodePoint.x, choseNodePoint.y);

                //下面的代码是判断点selectedPoint是否在oneBlockPointList中的代码
                boolean isSelected = false;
                {
                    int polyCorners = oneBlockPointList.size();
                    float x = selectedPoint.x;
                    float y = selectedPoint.y;
                    {
                        boolean isInOnPoint = false;
                        //判断所选的点是否在多边形的顶点上
                        float minX = oneBlockPointXList[0];
                        float maxX = oneBlockPointXList[0];
                        float minY = oneBlockPointYList[0];
                        float maxY = oneBlockPointYList[0];
                        for (int i = 1; i < polyCorners; i++) {
                            if (oneBlockPointXList[i] < minX) {
                                minX = oneBlockPointXList[i];
                            } else if (oneBlockPointXList[i] > maxX) {
                                maxX = oneBlockPointXList[i];
                            }
                            if (oneBlockPointYList[i] < minY) {
                                minY = oneBlockPointYList[i];
                            } else if (oneBlockPointYList[i] > maxY) {
                                maxY = oneBlockPointYList[i];
                            }
                        }

                        for (int i = 0; i < polyCorners; i++) {
                            // A point within 0.000001 of a vertex counts as inside, so grid points
                            // lying exactly on a line's start, center or end are kept.
                            if (Math.abs(x - oneBlockPointXList[i]) < 0.000001 && Math.abs(y - oneBlockPointYList[i]) < 0.000001) {
                                isInOnPoint = true;
                                break;
                            }
                        }
                        if (isInOnPoint) {
                            //所选的点就是某一个顶点
                            isSelected = true;
                        } else if ((x < minX || x > maxX || y < minY || y > maxY)) {
                            //所选的点在一个矩形区域以外
                            isSelected = false;
                        } else {
                            //判断所选的点是否在多边形的内部
                            boolean inMark = false;
                            //开始判断是否在用顶点围成的内部或边界
                            for (int i = 0, j = polyCorners - 1; i < polyCorners; j = i++) {
                                if (oneBlockPointYList[j] > y != oneBlockPointYList[i] > y) {
                                    float dx = oneBlockPointXList[j] - oneBlockPointXList[i];
                                    float dy = y - oneBlockPointYList[i];
                                    // Example with previous vertex j at (0,0), vertex i at (2,2)
                                    // and point (0.5,1): dx is -2 and dy is -1. dx2 =
                                    // (-1)(-2)/(0-2)+2 = 1. Since 0.5 is less than 1, inMark
                                    // flips.
                                    float dx2 = dy * dx / (oneBlockPointYList[j] - oneBlockPointYList[i]) + oneBlockPointXList[i];
                                    if (x < dx2) {
                                        inMark = !inMark;
                                    }
                                }
                            }

                            isSelected = inMark;
                        }
                    }
                }

                if (isSelected) {
                    pointIndxList.add(chosePointIdx);
                }
            }
            // Entry 0 is the block handled just before this one, which is the block after it by
            // index. Its list is already cumulative, so appending it carries all further blocks
            // along.
            if (selectIndexList_List.size() > 0) {
                //加入下方块中的点
                ArrayList<Integer> lowerArrayList = selectIndexList_List.get(0);
                for (int i = 0; i < lowerArrayList.size(); i++) {
                    int lowIndex = lowerArrayList.get(i);
                    pointIndxList.add(lowIndex);
                }
            }
            // Inserting at the front means that, once the loop ends, list index equals block
            // index.
            selectIndexList_List.add(0, pointIndxList);
        }

        int k_op_x;
        int k_op_y;

        //摇摆的两个方向上的权重，先根据不对称等参数处理
        float k_x_from = 0.0f;
        float k_x_to = 0.0f;
        if(swayKeyFrameInfo_X.mAsymmetrical == true){
            k_x_from = swayKeyFrameInfo_X.mAmplitude;
            k_x_to = swayKeyFrameInfo_X.mAmplitude2;
            if(swayKeyFrameInfo_X.mClockwise == true){
                k_x_from = -k_x_from;
                k_x_to = -k_x_to;
            }
        }
        else{
            k_x_from = swayKeyFrameInfo_X.mAmplitude;
            if(swayKeyFrameInfo_X.mClockwise == true){
                k_x_from = -k_x_from;
            }
            k_x_to = -k_x_from;
        }
        float k_y_from = 0.0f;
        float k_y_to = 0.0f;
        if(swayKeyFrameInfo_Y.mAsymmetrical == true){
            k_y_from = swayKeyFrameInfo_Y.mAmplitude;
            k_y_to = swayKeyFrameInfo_Y.mAmplitude2;
            if(swayKeyFrameInfo_Y.mClockwise == true){
                k_y_from = -k_y_from;
                k_y_to = -k_y_to;
            }
        }
        else{
            k_y_from = swayKeyFrameInfo_Y.mAmplitude;
            if(swayKeyFrameInfo_Y.mClockwise == true){
                k_y_from = -k_y_from;
            }
            k_y_to = -k_y_from;
        }
        float k_z_from = 0.0f;
        float k_z_to = 0.0f;
        if(swayKeyFrameInfo_Z.mAsymmetrical == true){
            k_z_from = swayKeyFrameInfo_Z.mAmplitude;
            k_z_to = swayKeyFrameInfo_Z.mAmplitude2;
            if(swayKeyFrameInfo_Z.mClockwise == true){
                k_z_from = -k_z_from;
                k_z_to = -k_z_to;
            }
        }
        else{
            k_z_from = swayKeyFrameInfo_Z.mAmplitude;
            if(swayKeyFrameInfo_Z.mClockwise == true){
                k_z_from = -k_z_from;
            }
            k_z_to = -k_z_from;
        }

        // The arrays let one loop handle all three channels, with index 0 for X, 1 for Y and 2 for
        // Z.
        SwayKeyFrameInfo[] swayKeyFrameInfos = new SwayKeyFrameInfo[3];
        swayKeyFrameInfos[0] = swayKeyFrameInfo_X;
        swayKeyFrameInfos[1] = swayKeyFrameInfo_Y;
        swayKeyFrameInfos[2] = swayKeyFrameInfo_Z;
        float[] k_from_array = new float[3];
        k_from_array[0] = k_x_from;
        k_from_array[1] = k_y_from;
        k_from_array[2] = k_z_from;
        float[] k_to_array = new float[3];
        k_to_array[0] = k_x_to;
        k_to_array[1] = k_y_to;
        k_to_array[2] = k_z_to;

        for(int dd = 0;dd<=2;dd++){
            SwayKeyFrameInfo swayKeyFrameInfo = swayKeyFrameInfos[dd];
            // k_x_from and k_x_to are reused here for whichever channel dd selects, not only for
            // X.
            k_x_from = k_from_array[dd];
            k_x_to = k_to_array[dd];

            //点操作类型由摇摆模式决定
            if (swayKeyFrameInfo.mRotationType == 0) {
                k_op_x = 3;
                k_op_y = 3;
            } else if (swayKeyFrameInfo.mRotationType == 1) {
                k_op_x = 4;
                k_op_y = 4;
            } else {
                k_op_x = 2;
                k_op_y = 2;
            }

            // One WarpKeyFrameInfo per block is appended, from the last block down to block 0.
            // warpKeyFrameInfoList therefore stores blocks in reverse index order, while
            // selectIndexList_List is indexed by block.
            for (int i = swaySplitLineList.size() - 2; i >= 0; i--) {
                ArrayList<Integer> selectIndexList = selectIndexList_List.get(i);
                SwaySplitLine swaySplitLine = swaySplitLineList.get(i);
                PointF centerPoint = swaySplitLine.centerPoint;

                WarpKeyFrameInfo warpKeyFrameInfo = new WarpKeyFrameInfo();

                WarpKeyFrameItem warpKeyframeItem_01 = new WarpKeyFrameItem();
                warpKeyframeItem_01.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);

                // Each keyframe starts from its own copy of the base grid. It then gets one
                // operation per selected point, centred on the center point of the block's upper
                // line.
                WarpInfo warpInfo_01 = initWarpInfo.copy();
                for (int k = 0; k < selectIndexList.size(); k++) {
                    PointOperation pointOperation = new PointOperation();
                    pointOperation.mOperationType = k_op_x;
                    pointOperation.mRotation = k_x_from;
                    pointOperation.mCenterPoint = new PointF(centerPoint.x, centerPoint.y);

                    int pointIndex = selectIndexList.get(k);
                    WarpInfo.appendPointOperation(warpInfo_01.mPointOperationList_List.get(pointIndex), pointOperation);
                }
                // Blocks start at times staggered by duration/6 each, truncated to a whole number.
                // With duration 1200000, block 2 starts at 400000, block 1 at 200000 and block 0
                // at 0.
                long item_pts = (long) i * (long) (swayKeyFrameInfo.mItemTimeLen / 6.0f);
                warpKeyframeItem_01.mPTS = item_pts;
                warpKeyframeItem_01.setWarpInfo(warpInfo_01);

                WarpKeyFrameItem warpKeyframeItem_02 = new WarpKeyFrameItem();
                warpKeyframeItem_02.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);
                // The second keyframe sits half a duration after the block's start and uses the to
                // factor. With duration 1200000, block 2's second keyframe is at 1000000.
                long duration = swayKeyFrameInfo.mItemTimeLen/2;
                warpKeyframeItem_02.mPTS = duration + item_pts;
                WarpInfo warpInfo_02 = initWarpInfo.copy();
                for (int k = 0; k < selectIndexList.size(); k++) {
                    PointOperation pointOperation = new PointOperation();
                    pointOperation.mOperationType = k_op_x;
                    pointOperation.mRotation = k_x_to;
                    pointOperation.mCenterPoint = new PointF(centerPoint.x, centerPoint.y);

                    int pointIndex = selectIndexList.get(k);
                    WarpInfo.appendPointOperation(warpInfo_02.mPointOperationList_List.get(pointIndex), pointOperation);
                }
                warpKeyframeItem_02.setWarpInfo(warpInfo_02);

                WarpKeyFrameItem warpKeyframeItem_03 = new WarpKeyFrameItem();
                warpKeyframeItem_03.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);
                // The third keyframe sits one full duration after the block's start, at 1600000
                // for block 2 in the example. It uses the from factor again with type k_op_y.
                duration = swayKeyFrameInfo.mItemTimeLen;
                warpKeyframeItem_03.mPTS = duration + item_pts;
                WarpInfo warpInfo_03 = initWarpInfo.copy();
                for (int k = 0; k < selectIndexList.size(); k++) {
                    PointOperation pointOperation = new PointOperation();
                    pointOperation.mOperationType = k_op_y;
                    pointOperation.mRotation = k_x_from;
                    pointOperation.mCenterPoint = new PointF(centerPoint.x, centerPoint.y);

                    int pointIndex = selectIndexList.get(k);
                    WarpInfo.appendPointOperation(warpInfo_03.mPointOperationList_List.get(pointIndex), pointOperation);
                }
                warpKeyframeItem_03.setWarpInfo(warpInfo_03);

                // Sorting after every add keeps items in pts order whatever order they are
                // appended in.
                warpKeyFrameInfo.mWarpKeyFrameInfos.add(warpKeyframeItem_01);
                sortKeyFrameItems(warpKeyFrameInfo.mWarpKeyFrameInfos);
                warpKeyFrameInfo.mWarpKeyFrameInfos.add(warpKeyframeItem_02);
                sortKeyFrameItems(warpKeyFrameInfo.mWarpKeyFrameInfos);
                warpKeyFrameInfo.mWarpKeyFrameInfos.add(warpKeyframeItem_03);
                sortKeyFrameItems(warpKeyFrameInfo.mWarpKeyFrameInfos);

                //最后一帧的停顿时长
                if(swayKeyFrameInfo.pauseDuration>0){
                    WarpKeyFrameItem warpKeyframeItem_04 = new WarpKeyFrameItem();
                    warpKeyframeItem_04.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);
                    long pauseDuration = swayKeyFrameInfo.mItemTimeLen+swayKeyFrameInfo.pauseDuration+item_pts;
                    warpKeyframeItem_04.mPTS = pauseDuration;
                    WarpInfo warpInfo_04 = warpInfo_03.copy();
                    warpKeyframeItem_04.setWarpInfo(warpInfo_04);
                    warpKeyFrameInfo.mWarpKeyFrameInfos.add(warpKeyframeItem_04);
                    sortKeyFrameItems(warpKeyFrameInfo.mWarpKeyFrameInfos);
                }

                swayKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);
            }
        }

        //添加关键帧后重置编辑状态
        layerInfo.isWarp = false;
        layerInfo.isSway = false;
        layerInfo.isSwayXYZ = true;
        layerInfo.isDepthWarp = false;
        // Updates the labels and redraws the grid as sampled at the current timeline time.
        updateApplyState();
        return;
    }

    //关键帧按时间排序
    private static void sortKeyFrameItems(ArrayList<WarpKeyFrameItem> items) {
        Collections.sort(items, new Comparator<WarpKeyFrameItem>() {
            @Override
            public int compare(WarpKeyFrameItem left, WarpKeyFrameItem right) {
                return Long.compare(left.mPTS, right.mPTS);
            }
        });
    }

    /**
     * Size seen at the last pre-draw. onPreDraw compares against it so that makeConstraint reruns
     * only when the size changes. Starting at 0 means the first non-zero size triggers a layout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Keeps a reference to the listener. The shown code never removes it.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Builds all child views, wires their listeners and lays them out once. A pre-draw listener
     * then redoes the layout whenever the view's size changes.
     */
    public SwayBottomToolView_XYZ(EditImageActivity editActivity) {
        super(editActivity);
        this.editActivity = editActivity;

        tabTitleView = new TabTitleView(editActivity);
        tabTitleView.setId(View.generateViewId());
        // Stores the chosen index and acts on the pager only when the pager's current item
        // differs. A change that already came from the pager is therefore not issued again.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {
                selectedTabIndex = index;
                if(pager.getCurrentItem()!= selectedTabIndex) {
                    pager.setCurrentItem(selectedTabIndex,true);
                }
            }
        };
        // Ten titles, one for each page added below in the same order, so a tab index is also a
        // page index.
        String[] titles = {"根部","中心轴","节点","振幅","反向振幅","速度","暂停时长","方向","灵敏度","性能"};
        tabTitleView.setTitles(titles);

        addView(tabTitleView);

        pager = new NoScrollViewPager(editActivity);
        pager.setId(View.generateViewId());
        pager.setPageMargin(ConstraintTool.dpToPx(10,editActivity));
        addView(pager);

        ArrayList<View> pageList = new ArrayList<>();

        rootPage = new RootPage_XYZ(editActivity);
        pageList.add(rootPage);
        swayTypePage = new SwayTypePage_XYZ(editActivity);
        pageList.add(swayTypePage);
        nodePage = new NodePage_XYZ(editActivity);
        pageList.add(nodePage);
        amplitudePage = new AmplitudePage_XYZ(editActivity);
        pageList.add(amplitudePage);
        asymmetricalPage = new AsymmetricalPage_XYZ(editActivity);
        pageList.add(asymmetricalPage);
        itemTimePage = new ItemTimePage_XYZ(editActivity);
        pageList.add(itemTimePage);
        pauseTimePage = new PauseTimePage_XYZ(editActivity);
        pageList.add(pauseTimePage);
        initOrientationPage = new InitOrientationPage_XYZ(editActivity);
        pageList.add(initOrientationPage);
        sensitivityPage = new SensitivityPage_XYZ(editActivity);
        pageList.add(sensitivityPage);
        performancePage = new PerformancePage_XYZ(editActivity);
        pageList.add(performancePage);

        // The order of the page list defines the page indices used by both the tab strip and the
        // pager.
        HomePageActivity.PickingImagePagerAdapter pagerAdapter = new HomePageActivity.PickingImagePagerAdapter(pageList);

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Mirrors the tab listener from the pager side, keeping selectedTabIndex in step
                // with the index it receives.
                selectedTabIndex=index;
                if(pager.getCurrentItem()!= selectedTabIndex) {
                    pager.setCurrentItem(selectedTabIndex,false);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        applyButton = new RoundBackgroundTextView(editActivity);
        applyButton.setId(View.generateViewId());
        applyButton.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        applyButton.mMsgTextView.setTextSize(12);
        applyButton.mMsgTextView.setGravity(Gravity.CENTER);
        applyButton.mMsgTextView.setText("应用");
        applyButton.setBorderColor(ColorMagager.LKGREEN);
        addView(applyButton);
        // When keyframes exist, it re-randomises the stored parameters, shows them in the pages
        // and clears the old keyframes. buildSwayKeyFrames is then called to build them anew.
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                if (swayKeyFrameInfo_xyz.hasKeyFrames() == true) {
                    //已有关键帧时，先随机一组摇摆参数
                    randomizeKeyFrames();
                    bindKeyFrameInfo(swayKeyFrameInfo_xyz);
                    swayKeyFrameInfo_xyz.clearAll();
                }

                if (editActivity.getPlaying()) {
                    editActivity.setPlaying(false);
                }

                buildSwayKeyFrames();
            }
        });

        deleteButton = new RoundBackgroundTextView(editActivity);
        deleteButton.setId(View.generateViewId());
        deleteButton.mMsgTextView.setTextColor(-10066330);
        deleteButton.mMsgTextView.setTextSize(12);
        deleteButton.mMsgTextView.setGravity(Gravity.CENTER);
        deleteButton.mMsgTextView.setText("删除");
        deleteButton.setBorderColor(-10066330);
        addView(deleteButton);
        // Ignores the tap when nothing is built. Otherwise it clears the keyframes of all three
        // channels, and updateApplyState restores the labels and redraws from initWarpInfo.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz = layerInfo.swayKeyFrameInfoXYZ;
                if (swayKeyFrameInfo_xyz.hasKeyFrames() == false) {

                    return;
                }

                if (editActivity.getPlaying()) {
                    editActivity.setPlaying(false);
                }

                //清空之前所有的剪辑序列帧的属性
                swayKeyFrameInfo_xyz.clearAll();

                updateApplyState();

                return;
            }
        });

        divider = new View(editActivity);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);

        divider.setId(View.generateViewId());
        autoShakeLabel = new TextView(editActivity);
        autoShakeLabel.setId(View.generateViewId());
        autoShakeLabel.setText("自动摇摆");
        autoShakeLabel.setTextColor(Color.WHITE);
        autoShakeLabel.setTextSize(14);
        autoShakeLabel.setGravity(Gravity.CENTER);
        addView(autoShakeLabel);

        doneView = new DoneView(editActivity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        nextButton = new TextView(editActivity);
        nextButton.setId(View.generateViewId());
        nextButton.setText("下一步");
        nextButton.setTextColor(Color.GREEN);
        nextButton.setTextSize(14);
        nextButton.setGravity(Gravity.CENTER);
        addView(nextButton);
        // Leaves the sway step. When the layer is in XYZ sway editing with keyframes, the user is
        // asked to save first. Otherwise it goes straight on to the depth warp step.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditImageActivity activity = editActivity;
                if(activity.getPlaying()){
                    activity.setPlaying(false);
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // A save is requested only when both conditions hold. Either condition alone leads
                // to the direct branch.
                if(((layerInfo.isSwayXYZ == true) && (layerInfo.swayKeyFrameInfoXYZ.hasKeyFrames()))){
                    //提示先保存摇摆效果
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(editActivity);
                    hintDialog.mTitleTextView.setText("保存摇摆效果");
                    hintDialog.mMsgTextView.setText("先保摇摆效果、以便进行后续操作");
                    hintDialog.mCancleTextView.setText("取消");
                    hintDialog.mOkTextView.setText("保存");
                    int CustomDialogWidth = ConstraintTool.dpToPx(250,editActivity);
                    int CustomDialogHeight = hintDialog.getHeightForFixWidth(CustomDialogWidth);
                    Dialog dialogTools = CustomDialog.showDialog(editActivity, hintDialog, CustomDialogWidth, CustomDialogHeight);
                    hintDialog.mCancleTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogTools.dismiss();
                        }
                    });
                    // Sets up the share page for a still-image sway save: image option on,
                    // compression 0.6, scale 1.0, saveForSway set and the result hidden. It then
                    // runs the save on a new thread while a progress dialog is shown.
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogTools.dismiss();

                            ShareBottomToolView shareBottomToolView = editActivity.mShareViewsManager.mBottomToolView;
                            ShareView shareView = editActivity.mShareViewsManager.mView;

                            shareBottomToolView.mJPGFormatButton.setSelected(true);
                            shareBottomToolView.mVideoFormatButton.setSelected(false);
                            shareView.saveAsImage = true;

                            shareBottomToolView.mQualitySliderView.setCurrentValue_only(0.6f);


                            shareView.isSaving = true;
                            shareView.saveVideo = false;
                            shareView.saveGif = false;
                            shareView.saveForSway = true;
                            shareView.showResult = false;

                            CircleProgressView progressView = new CircleProgressView(editActivity);
                            Dialog progressDialog = CustomDialog.showDialog(editActivity, progressView, ConstraintTool.dpToPx(100,editActivity), ConstraintTool.dpToPx(100,editActivity));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    shareView.save(new ShareView.SaveProgressListener() {
                                        @Override
                                        public void onProgress(float progress, Bitmap bitmap) {
                                            // Progress callbacks arrive on the save thread, so
                                            // every UI update is posted to the main thread with no
                                            // delay.
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressView.setProgress(progress);
                                                    // At progress 1, the share flags are put back,
                                                    // finishSaving runs, and the depth warp tool is
                                                    // primed with oneClickPending, flow UI mode and
                                                    // initDepthImages before page 18 is pushed. These
                                                    // are the same steps as the direct branch.
                                                    if(progress >= 1) {
                                                        progressDialog.dismiss();

                                                        shareBottomToolView.mJPGFormatButton.setSelected(false);
                                                        shareBottomToolView.mVideoFormatButton.setSelected(false);
                                                        shareView.saveAsImage = true;
                                                        shareView.isSaving = false;
                                                        shareView.saveForSway = false;
                                                        shareView.showResult = true;
                                                        shareView.finishSaving();

                                                        editActivity.depthWarpViewsManager.bottomToolView.oneClickPending = true;
                                                        editActivity.depthWarpViewsManager.bottomToolView.setIsForSwayFlowUI(true);
                                                        editActivity.depthWarpViewsManager.bottomToolView.initDepthImages();
                                                        editActivity.setPageType(18, EditImageActivity.PageShowType.push, true, null);
                                                    }
                                                }
                                            }, 0L);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
                else{
                    // The same depth warp preparation as after a save, done without saving.
                    editActivity.depthWarpViewsManager.bottomToolView.oneClickPending = true;
                    editActivity.depthWarpViewsManager.bottomToolView.setIsForSwayFlowUI(true);
                    editActivity.depthWarpViewsManager.bottomToolView.initDepthImages();
                    editActivity.setPageType(18, EditImageActivity.PageShowType.push, true, null);
                }


            }
        });

        {
            addView(divider);

            makeConstraint();
        }
        // Always returns true so drawing continues. The layout is redone only when the width or
        // height differs from the last pass.
        getViewTreeObserver().addOnPreDrawListener(
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int currentWidth = getWidth();
                        int currentHeight = getHeight();
                        if (lastWidth != currentWidth || lastHeight != currentHeight) {
                            //界面的宽度或高度改变了，需要重新定位界面中的元素位置
                            makeConstraint();
                            lastWidth = currentWidth;
                            lastHeight = currentHeight;
                        }
                        return true;
                    }
                }
        );

    }

    /**
     * Returns a uniform value from min up to, but not including, max, since Math.random is in
     * [0,1). When min is greater than max the range runs downward, so (3,1) gives values in (1,3].
     */
    public float randomInRange(float min, float max) {
        return (float) (Math.random() * (max-min) + min);
    }

    /**
     * Copies the model into every page, picks the grid to show and sends it to the render view.
     * With keyframes, it restores the stored split lines and samples the animation at the
     * timeline's current PTS. Without keyframes, it creates 4 default lines in the X channel's
     * orientation and replaces initWarpInfo with a fresh grid.
     */
    public void bindKeyFrameInfo(SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz) {
        WarpInfo warpInfo;

        //参数同步到各页面
        SwayKeyFrameInfo swayKeyFrameInfo_X = swayKeyFrameInfo_xyz.swayX;
        SwayKeyFrameInfo swayKeyFrameInfo_Y = swayKeyFrameInfo_xyz.swayY;
        SwayKeyFrameInfo swayKeyFrameInfo_Z = swayKeyFrameInfo_xyz.swayZ;

        //摇摆位置
        {
            // The root position follows only the X channel's orientation. Each value from 0 to 3
            // selects one radio.
            rootPage.leftRadio.setSelected(swayKeyFrameInfo_X.mRoot == 0);
            rootPage.topRadio.setSelected(swayKeyFrameInfo_X.mRoot == 1);
            rootPage.rightRadio.setSelected(swayKeyFrameInfo_X.mRoot == 2);
            rootPage.bottomRadio.setSelected(swayKeyFrameInfo_X.mRoot == 3);
        }

        //摇摆方向
        {
            swayTypePage.radioX.setSelected(swayKeyFrameInfo_xyz.enableX);
            swayTypePage.radioY.setSelected(swayKeyFrameInfo_xyz.enableY);
            swayTypePage.radioZ.setSelected(swayKeyFrameInfo_xyz.enableZ);
        }

        //振幅
        {
            // Sliders are set with setCurrentValue_only, and the labels show only the whole-number
            // part, so 2.7 shows as 2.
            amplitudePage.sliderX.setCurrentValue_only(swayKeyFrameInfo_X.mAmplitude);
            amplitudePage.valueX.setText(new StringBuilder().append("").append((int)swayKeyFrameInfo_X.mAmplitude).toString());

            amplitudePage.sliderY.setCurrentValue_only(swayKeyFrameInfo_Y.mAmplitude);
            amplitudePage.valueY.setText(new StringBuilder().append("").append((int)swayKeyFrameInfo_Y.mAmplitude).toString());

            amplitudePage.sliderZ.setCurrentValue_only(swayKeyFrameInfo_Z.mAmplitude);
            amplitudePage.valueZ.setText(new StringBuilder().append("").append((int)swayKeyFrameInfo_Z.mAmplitude).toString());

        }

        //运动时间
        {
            // Durations are stored scaled by 10^6 and shown divided back with two decimals, so
            // 1500000 shows as 01.50.
            itemTimePage.sliderX.setCurrentValue_only((float)((float)swayKeyFrameInfo_X.mItemTimeLen/(float)Math.pow(10,6)));
            DecimalFormat df = new DecimalFormat("00.00");
            String valueText = df.format(swayKeyFrameInfo_X.mItemTimeLen / Math.pow(10, 6));
            itemTimePage.valueX.setText(valueText);

            itemTimePage.sliderY.setCurrentValue_only((float)((float)swayKeyFrameInfo_Y.mItemTimeLen/(float)Math.pow(10,6)));
            DecimalFormat df_Y = new DecimalFormat("00.00");
            String valueText_Y = df_Y.format(swayKeyFrameInfo_Y.mItemTimeLen / Math.pow(10, 6));
            itemTimePage.valueY.setText(valueText_Y);

            itemTimePage.sliderZ.setCurrentValue_only((float)((float)swayKeyFrameInfo_Z.mItemTimeLen/(float)Math.pow(10,6)));
            DecimalFormat df_Z = new DecimalFormat("00.00");
            String valueText_Z = df_Z.format(swayKeyFrameInfo_Z.mItemTimeLen / Math.pow(10, 6));
            itemTimePage.valueZ.setText(valueText_Z);
        }

        //暂停时长
        {
            // Pause durations use the same scale, so the 0 set by randomizeKeyFrames shows as
            // 00.00.
            pauseTimePage.sliderX.setCurrentValue_only((float)((float)swayKeyFrameInfo_X.pauseDuration/(float)Math.pow(10,6)));
            DecimalFormat df = new DecimalFormat("00.00");
            String valueText = df.format(swayKeyFrameInfo_X.pauseDuration / Math.pow(10, 6));
            pauseTimePage.valueX.setText(valueText);

            pauseTimePage.sliderY.setCurrentValue_only((float)((float)swayKeyFrameInfo_Y.pauseDuration/(float)Math.pow(10,6)));
            DecimalFormat df_Y = new DecimalFormat("00.00");
            String valueText_Y = df_Y.format(swayKeyFrameInfo_Y.pauseDuration / Math.pow(10, 6));
            pauseTimePage.valueY.setText(valueText_Y);

            pauseTimePage.sliderZ.setCurrentValue_only((float)((float)swayKeyFrameInfo_Z.pauseDuration/(float)Math.pow(10,6)));
            DecimalFormat df_Z = new DecimalFormat("00.00");
            String valueText_Z = df_Z.format(swayKeyFrameInfo_Z.pauseDuration / Math.pow(10, 6));
            pauseTimePage.valueZ.setText(valueText_Z);
        }

        //方向操作
        {
            // Each clockwise and counter-clockwise pair is set from one boolean, so exactly one
            // radio of each pair is selected.
            initOrientationPage.radioXClockwise.setSelected(swayKeyFrameInfo_X.mClockwise);
            initOrientationPage.radioXCounterClockwise.setSelected(!swayKeyFrameInfo_X.mClockwise);

            initOrientationPage.radioYClockwise.setSelected(swayKeyFrameInfo_Y.mClockwise);
            initOrientationPage.radioYCounterClockwise.setSelected(!swayKeyFrameInfo_Y.mClockwise);

            initOrientationPage.radioZClockwise.setSelected(swayKeyFrameInfo_Z.mClockwise);
            initOrientationPage.radioZCounterClockwise.setSelected(!swayKeyFrameInfo_Z.mClockwise);
        }

        //不对称程度
        {
            asymmetricalPage.checkX.setSelected(swayKeyFrameInfo_X.mAsymmetrical);
            asymmetricalPage.sliderX.setCurrentValue_only(swayKeyFrameInfo_X.mAmplitude2);
            asymmetricalPage.valueXText.setText(new StringBuilder().append("").append((int) swayKeyFrameInfo_X.mAmplitude2).toString());

            asymmetricalPage.checkY.setSelected(swayKeyFrameInfo_Y.mAsymmetrical);
            asymmetricalPage.sliderY.setCurrentValue_only(swayKeyFrameInfo_Y.mAmplitude2);
            asymmetricalPage.valueYText.setText(new StringBuilder().append("").append((int) swayKeyFrameInfo_Y.mAmplitude2).toString());

            asymmetricalPage.checkZ.setSelected(swayKeyFrameInfo_Z.mAsymmetrical);
            asymmetricalPage.sliderZ.setCurrentValue_only(swayKeyFrameInfo_Z.mAmplitude2);
            asymmetricalPage.valueZText.setText(new StringBuilder().append("").append((int) swayKeyFrameInfo_Z.mAmplitude2).toString());

            // The reverse-amplitude slider is enabled and white only for asymmetrical channels.
            // Symmetric channels gray it out, matching buildSwayKeyFrames, which reads
            // reverseAmplitude only when asymmetrical is set.
            if(swayKeyFrameInfo_X.mAsymmetrical){
                asymmetricalPage.sliderX.setEnabled(true);
                asymmetricalPage.sliderX.setBgColor(Color.WHITE);
                asymmetricalPage.valueXText.setTextColor(Color.WHITE);
            }
            else{
                asymmetricalPage.sliderX.setEnabled(false);
                asymmetricalPage.sliderX.setBgColor(-10066330);
                asymmetricalPage.valueXText.setTextColor(-10066330);
            }

            if(swayKeyFrameInfo_Y.mAsymmetrical){
                asymmetricalPage.sliderY.setEnabled(true);
                asymmetricalPage.sliderY.setBgColor(Color.WHITE);
                asymmetricalPage.valueYText.setTextColor(Color.WHITE);
            }
            else{
                asymmetricalPage.sliderY.setEnabled(false);
                asymmetricalPage.sliderY.setBgColor(-10066330);
                asymmetricalPage.valueYText.setTextColor(-10066330);
            }

            if(swayKeyFrameInfo_Z.mAsymmetrical){
                asymmetricalPage.sliderZ.setEnabled(true);
                asymmetricalPage.sliderZ.setBgColor(Color.WHITE);
                asymmetricalPage.valueZText.setTextColor(Color.WHITE);
            }
            else{
                asymmetricalPage.sliderZ.setEnabled(false);
                asymmetricalPage.sliderZ.setBgColor(-10066330);
                asymmetricalPage.valueZText.setTextColor(-10066330);
            }

        }

        //已有关键帧
        if(swayKeyFrameInfo_xyz.hasKeyFrames()){
            //节点个数
            nodePage.slider.setCurrentValue_only(swayKeyFrameInfo_X.mSplitLineList.size());
            // Puts the stored line list back on screen, so buildSwayKeyFrames and updateApplyState
            // see the lines the keyframes were made from.
            editActivity.swayViewsManagerXYZ.swayView.setSplitLineList(swayKeyFrameInfo_X.mSplitLineList);
            nodePage.valueLabel.setText(new StringBuilder().append("").append(swayKeyFrameInfo_X.mSplitLineList.size()-1).toString());

            // Shows the deformation at the timeline's current time rather than the base grid.
            warpInfo = swayKeyFrameInfo_xyz.sampleAt(editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS()).getWarpInfo();
        }
        else{
            //节点个数
            nodePage.slider.setCurrentValue_only((float)4);
            nodePage.valueLabel.setText(new StringBuilder().append("").append(3).toString());

            // Creates 4 default lines in the X channel's orientation, matching the slider value of
            // 4 set just above.
            createSplitLines(4, swayKeyFrameInfo_X.mRoot);

            // The fresh grid becomes the base for the next build, so its density follows the
            // current performance checkbox.
            warpInfo = getIdentityWarInfo();
            initWarpInfo = warpInfo;
        }

        // The checkbox is selected when the grid has fewer than 20 x values. getIdentityWarInfo in
        // turn reads this checkbox to choose its step.
        int pointCount = warpInfo.getX_values().size();
        performancePage.performanceCheckBox.setSelected((pointCount < 20) ? true:false);

        //最后才更新
        editActivity.mTordeRixView.setXYValues(warpInfo.getX_values(),warpInfo.getY_values());
        if(warpInfo.mWarpPointArrayList.size() > 0){
            float ratio = WindowInfo.shareWindowInfo().getWindowAspect();
            // computeWarpPoints combines the points with their operation lists and the aspect
            // ratio. The result is flattened into x, y, z triples, so 121 points need 363 floats.
            ArrayList<CCPoint3D> ccPoint3DList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List,ratio);
            float[] nodePoints = new float[ccPoint3DList.size()*3];
            int baseIndex = 0;
            for(int i=0;i<ccPoint3DList.size();i++){
                nodePoints[baseIndex + 0] = ccPoint3DList.get(i).x;
                nodePoints[baseIndex + 1] = ccPoint3DList.get(i).y;
                nodePoints[baseIndex + 2] = ccPoint3DList.get(i).z;
                baseIndex+=3;
            }
            editActivity.mTordeRixView.setWarpPoints(nodePoints,ccPoint3DList.size());
        }

        //顺带更新一个按钮状态
        updateApplyState();
    }

    /**
     * Builds an undeformed grid for the current layer. The step is 10 when the performance box is
     * selected and 20 otherwise, and the bounds stop just inside ±1. One point with z 0 is made
     * for every (y, x) pair in row-major order, each with its own empty operation list, so points
     * and pointOperationLists have equal length and share indices; buildSwayKeyFrames depends on
     * that. With nx x values and ny y values there are nx*ny points, and the point index is row*nx
     * + column.
     */
    public WarpInfo getIdentityWarInfo() {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        WarpInfo warpInfo = new WarpInfo(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect());

        int width_step = performancePage.performanceCheckBox.getSelected() ? 10:20;
        int height_step = width_step;
        float left = -0.9999f;
        float right = 0.9999f;
        float top = -0.9999f;
        float bottom = 0.9999f;

        warpInfo.reset(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect(), width_step, height_step, left, right, top, bottom);

        ArrayList<CCPoint3D> ccPoint3DList = new ArrayList<>();
        ArrayList points = new ArrayList<>();

        ArrayList<Float> xCoords = warpInfo.getX_values();
        ArrayList<Float> yCoords = warpInfo.getY_values();

        for (int i = 0; i < yCoords.size(); i++) {
            float y = yCoords.get(i);
            for (int j = 0; j < xCoords.size(); j++) {
                float x = xCoords.get(j);
                CCPoint3D point3D = new CCPoint3D();
                point3D.x = x;
                point3D.y = y;
                point3D.z = 0.0f;
                ccPoint3DList.add(point3D);

                ArrayList indexList = new ArrayList();
                points.add(indexList);
            }

        }

        warpInfo.mWarpPointArrayList = ccPoint3DList;
        warpInfo.mPointOperationList_List = points;
        return warpInfo;
    }

    /**
     * Brings the buttons, split lines and rendered grid in line with the model. When keyframes
     * exist, apply shows the update label and delete turns red. Otherwise apply reverts to its
     * first label and delete is grayed out.
     */
    public void updateApplyState() {
        SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        if(swayKeyFrameInfo_xyz.hasKeyFrames()) {
            applyButton.mMsgTextView.setText("更新");
            deleteButton.mMsgTextView.setTextColor(ColorMagager.RED);
            deleteButton.setBorderColor(ColorMagager.RED);
        } else {
            applyButton.mMsgTextView.setText("应用");
            deleteButton.mMsgTextView.setTextColor(-10066330);
            deleteButton.setBorderColor(-10066330);
        }

        //刷新分割线界面
        if(editActivity.swayViewsManagerXYZ.swayView.getSplitLineList() == null || editActivity.swayViewsManagerXYZ.swayView.getSplitLineList().size() == 0){
            // Runs only when the view has no lines. It restores the X channel's stored lines if
            // there are at least two, and otherwise creates as many lines as the node slider
            // shows. Lines already on screen are never replaced here.
            if(swayKeyFrameInfo_xyz.swayX.mSplitLineList.size() >= 2) {
                editActivity.swayViewsManagerXYZ.swayView.setSplitLineList(swayKeyFrameInfo_xyz.swayX.mSplitLineList);
            }
            else{
                createSplitLines((int)nodePage.slider.getCurrentValue(),swayKeyFrameInfo_xyz.swayX.mRoot);
            }
        }
        // Redrawn every time, so line changes made here or by callers show at once.
        editActivity.swayViewsManagerXYZ.swayView.invalidate();

        WarpInfo warpInfo = initWarpInfo;
        // Creates the base grid lazily and keeps it for later builds.
        if(warpInfo == null){
            warpInfo = getIdentityWarInfo();
            initWarpInfo = warpInfo;
        }
        // With keyframes, the frame sampled at the current time replaces the base grid for
        // display.
        if(swayKeyFrameInfo_xyz.hasKeyFrames()) {
            //特定时间
            warpInfo = swayKeyFrameInfo_xyz.sampleAt(editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS()).getWarpInfo();
        }

        //刷新网格坐标
        if(warpInfo.mWarpPointArrayList.size() > 0){
            // Same flattening as in bindKeyFrameInfo. An empty grid skips the render update.
            float ratio = WindowInfo.shareWindowInfo().getWindowAspect();
            ArrayList<CCPoint3D> ccPoint3DList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List,ratio);
            float[] nodePoints = new float[ccPoint3DList.size()*3];
            int baseIndex = 0;
            for(int i=0;i<ccPoint3DList.size();i++){
                nodePoints[baseIndex + 0] = ccPoint3DList.get(i).x;
                nodePoints[baseIndex + 1] = ccPoint3DList.get(i).y;
                nodePoints[baseIndex + 2] = ccPoint3DList.get(i).z;
                baseIndex+=3;
            }
            editActivity.mTordeRixView.setWarpPoints(nodePoints,ccPoint3DList.size());
        }
    }

    //随机生成一组摇摆参数
    public void randomizeKeyFrames() {
        // Draws randomK in [1,3) as the upper limit for the X and Z amplitudes, which are then
        // drawn from 1 up to randomK. The Y amplitudes lie between the X value and three times it,
        // so an X of 1.5 gives a Y in [1.5, 4.5).
        float randomK = randomInRange(1.0f, 3.0f);

        SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

        SwayKeyFrameInfo swayKeyFrameInfo_X = swayKeyFrameInfo_xyz.swayX;
        SwayKeyFrameInfo swayKeyFrameInfo_Y = swayKeyFrameInfo_xyz.swayY;
        SwayKeyFrameInfo swayKeyFrameInfo_Z = swayKeyFrameInfo_xyz.swayZ;

        // A factor of 1 leaves newOffsetK equal to randomK.
        float standfard = 1.0f;
        float newOffsetK = randomK*standfard;
        swayKeyFrameInfo_X.mAmplitude = randomInRange(1.0f, newOffsetK);
        swayKeyFrameInfo_X.mAmplitude2 = randomInRange(1.0f, newOffsetK);

        swayKeyFrameInfo_Y.mAmplitude = randomInRange(swayKeyFrameInfo_X.mAmplitude, swayKeyFrameInfo_X.mAmplitude*3);
        swayKeyFrameInfo_Y.mAmplitude2 = randomInRange(swayKeyFrameInfo_X.mAmplitude2, swayKeyFrameInfo_X.mAmplitude2*3);

        swayKeyFrameInfo_Z.mAmplitude = randomInRange(1.0f, newOffsetK);
        swayKeyFrameInfo_Z.mAmplitude2 = randomInRange(1.0f, newOffsetK);

        {
            // Each duration is drawn within 0.5 of its channel's amplitude, floored at 0, then
            // scaled by 10^6 and truncated. An amplitude of 2 gives a duration from 1500000 up to
            // 2500000.
            float min = 0.5f;
            float max = 0.5f;
            float minTime = swayKeyFrameInfo_X.mAmplitude-min;
            if(minTime < 0){
                minTime = 0.0f;
            }
            swayKeyFrameInfo_X.mItemTimeLen = (long)(randomInRange(minTime, swayKeyFrameInfo_X.mAmplitude+max)*Math.pow(10, 6));

            minTime = swayKeyFrameInfo_Y.mAmplitude-min;
            if(minTime < 0){
                minTime = 0.0f;
            }
            swayKeyFrameInfo_Y.mItemTimeLen = (long)(randomInRange(minTime, swayKeyFrameInfo_Y.mAmplitude+max)*Math.pow(10, 6));

            minTime = swayKeyFrameInfo_Z.mAmplitude-min;
            if(minTime < 0){
                minTime = 0.0f;
            }
            swayKeyFrameInfo_Z.mItemTimeLen = (long)(randomInRange(minTime, swayKeyFrameInfo_Z.mAmplitude+max)*Math.pow(10, 6));
        }

        // Pauses are cleared, so buildSwayKeyFrames adds no fourth keyframe after randomising.
        swayKeyFrameInfo_X.pauseDuration = 0;
        swayKeyFrameInfo_Y.pauseDuration = 0;
        swayKeyFrameInfo_Z.pauseDuration = 0;

        // randomInRange(0.1, 1) exceeds 0.5 with a chance of 0.5/0.9, about 56%, so clockwise is
        // slightly more likely than not.
        swayKeyFrameInfo_X.mClockwise = (randomInRange(0.1f, 1.0f) > 0.5f);
        swayKeyFrameInfo_Y.mClockwise = (randomInRange(0.1f, 1.0f) > 0.5f);
        swayKeyFrameInfo_Z.mClockwise = (randomInRange(0.1f, 1.0f) > 0.5f);

        // The frame rate is fixed at 25 for all channels. asymmetrical, orientation and swayMode
        // are left as they were.
        swayKeyFrameInfo_X.mSensitivity = 25.0f;
        swayKeyFrameInfo_Y.mSensitivity = 25.0f;
        swayKeyFrameInfo_Z.mSensitivity = 25.0f;
    }

    //进入摇摆编辑时重置播放与图层状态
    public void enterSwayEditing() {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo_XYZ swayKeyFrameInfo_xyz = layerInfo.swayKeyFrameInfoXYZ;
        if (!swayKeyFrameInfo_xyz.hasKeyFrames()) {
            randomizeKeyFrames();
        }
        TimelinePanelView timelinePanelView = editActivity.mTimelinePanelView;
        LayerCoordKeyFrameInfo coordKeyFrameInfo = layerInfo.mLayerCoordKeyFrameInfo;
        WarpKeyFrameInfo warpKeyFrameInfo = layerInfo.mWarpKeyFrameInfo;
        // When the layer has any coordinate or warp keyframes, they are cleared,
        // the view matrix is reset, and the timeline returns to time 0.
        if (coordKeyFrameInfo.existKeyFrame() || warpKeyFrameInfo.existKeyFrame()) {
            editActivity.clearKeyFrame();
            editActivity.mTordeRixView.resetMatrix4();
            timelinePanelView.setProgress(0.0f);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(0L);
        }
        // Switches split line mode 0 of the render view off only when it is on.
        if (editActivity.mTordeRixView.getSplitLineModel(0)) {
            editActivity.mTordeRixView.setSplitLineModel(false, 0);
        }
        // A window aspect type other than 1 is converted through RatioBottomToolView, and
        // keyframes are then cleared with split-line mode off.
        if (WindowInfo.shareWindowInfo().mWindowAspectType != 1) {
            RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(editActivity);
            editActivity.clearKeyFrameWithSplitLineModel(false);
        }
        // Only the XYZ sway flag is left on. The render view's falling, wave, eye animation and
        // depth warp modes are switched off before binding.
        layerInfo.isWarp = false;
        layerInfo.isSway = false;
        layerInfo.isSwayXYZ = true;
        layerInfo.isDepthWarp = false;
        layerInfo.isFalling = false;
        layerInfo.isWave = false;
        layerInfo.isEyeAnimation = false;
        editActivity.mTordeRixView.setIsFalling(false);
        editActivity.mTordeRixView.setIsWave(false);
        editActivity.mTordeRixView.setIsEyeAnimation(false);
        editActivity.mTordeRixView.setIsDepthWarp(false);
        bindKeyFrameInfo(swayKeyFrameInfo_xyz);
    }

    /**
     * Also affects createSplitLines, but only for lines created after this call. The layout is
     * redone at once so that doneView and nextButton swap.
     */
    public void setIsForSwayFlowUI(boolean isForSwayFlowUI) {
        this.forSwayFlowUI = isForSwayFlowUI;

        makeConstraint();
    }

    /**
     * Recomputes the whole layout from current text widths and dp values each time. It runs from
     * the constructor, on size changes and on flow mode changes, but not when updateApplyState
     * changes the apply label. Button widths therefore follow the label measured at the last of
     * those calls.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        set.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        set.connect(tabTitleView.getId(), ConstraintSet.RIGHT, applyButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30,getContext()));

        set.connect(pager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        set.connect(pager.getId(), ConstraintSet.RIGHT, applyButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(pager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5,getContext()));
        set.connect(pager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65,getContext()));

        // Each side button gets its text width plus 40dp, and both are then widened to the larger
        // of the two, so the two buttons have equal width.
        TextPaint applyPaint = applyButton.mMsgTextView.getPaint();
        int applyWidth = (int) applyPaint.measureText(applyButton.mMsgTextView.getText().toString());
        applyWidth = applyWidth + ConstraintTool.dpToPx(40,getContext());

        TextPaint deleteButtonPaint = deleteButton.mMsgTextView.getPaint();
        int deleteWidth = (int) deleteButtonPaint.measureText(deleteButton.mMsgTextView.getText().toString());
        deleteWidth = deleteWidth + ConstraintTool.dpToPx(40,getContext());
        if(applyWidth < deleteWidth  ) {
        applyWidth = deleteWidth;
        }
        else{
        deleteWidth = applyWidth;
        }

        // A third of dpToPx(90), truncated to an int, is used both for the apply button's offset
        // and for the gap argument of the delete button.
        int space = (int)(ConstraintTool.dpToPx(90,getContext())/3.0f);
        int bottomDistance_of_button = space;


        set.connect(applyButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(applyButton.getId(), applyWidth);
        set.connect(applyButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,bottomDistance_of_button);
        set.constrainHeight(applyButton.getId(), ConstraintTool.dpToPx(25,getContext()));

        set.connect(deleteButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(deleteButton.getId(), deleteWidth);

        set.connect(deleteButton.getId(), ConstraintSet.TOP, applyButton.getId(), ConstraintSet.BOTTOM, space);
        set.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(25,getContext()));
        set.setVerticalWeight(deleteButton.getId(), 1.0f);


        set.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        set.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65,getContext()));
        set.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1,getContext()));

        set.connect(autoShakeLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
        set.connect(autoShakeLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(autoShakeLabel.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(autoShakeLabel.getId(), ConstraintTool.dpToPx(40,getContext()));

        set.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(doneView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40,getContext()));
        set.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40,getContext()));

        // The next button's width is its measured text width plus 2dp.
        TextPaint nextButtonPaint = nextButton.getPaint();
        int necessarWidth = (int) nextButtonPaint.measureText(nextButton.getText().toString());
        necessarWidth = necessarWidth + ConstraintTool.dpToPx(2,getContext());
        set.connect(nextButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(nextButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(nextButton.getId(), necessarWidth);
        set.constrainHeight(nextButton.getId(), ConstraintTool.dpToPx(40,getContext()));

        set.applyTo(this);
        // Clears the layout's stored ConstraintSet reference.
        setConstraintSet(null);

        // Flow mode shows nextButton and hides doneView. Otherwise doneView is shown and
        // nextButton is hidden.
        if (forSwayFlowUI) {
            doneView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            doneView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
    }

}
