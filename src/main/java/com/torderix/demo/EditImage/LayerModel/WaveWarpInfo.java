/*
 * Wave warp grid that adds, to the frame's grid lines held by WarpInfo, each inner x and y line
 * repeated at offsets of ±2, ±4 and so on, whole widths of the -1..1 range. reset_for_wave lays
 * out an even grid fitted to the layer's aspect in the window. Both it and setXYValues rebuild the
 * repeated lists; setXYValues_only skips that rebuild. WaveKeyFrameInfo blends two of these
 * objects' repeated lists to get in-between grids.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.PointF;

import java.util.ArrayList;

public class WaveWarpInfo extends WarpInfo {

    //这个是所有move 后的 x y 值
    public ArrayList<Float> mX_values_All_Move = new ArrayList<Float>();
    /**
     * Both All_Move lists hold only inner lines, with borders excluded, and WaveKeyFrameInfo reads
     * the Move operation grid at x index + y index * x list size.
     */
    public ArrayList<Float> mY_values_All_Move = new ArrayList<Float>();
    //这个是给runtime 用的
    public ArrayList<ArrayList<PointOperation>> mPointOperationList_List_Move = new ArrayList<ArrayList<PointOperation>>();

    public WaveWarpInfo() {
        super();
    }

    /**
     * Starts with a 4 x 4 grid, two inner lines per axis.
     */
    public WaveWarpInfo(float fSelfLayerAspect,float fWindowAspect)  {
        super(fSelfLayerAspect,fWindowAspect);
        reset_for_wave(fSelfLayerAspect,fWindowAspect,4,4);
    }

    /**
     * Returns a new list with the same values, which the caller can change without touching this
     * object.
     */
    public ArrayList<Float> getY_values_All_Move(){

        ArrayList<Float> All_Y_value_Move_pv = new ArrayList<Float>();

        for(int i = 0;i<mY_values_All_Move.size();i++){
            float y_value_move = mY_values_All_Move.get(i);
            All_Y_value_Move_pv.add(y_value_move);

        }

        return All_Y_value_Move_pv;
    }

    public ArrayList<Float> getX_values_All_Move(){

        ArrayList<Float> All_X_value_Move_pv = new ArrayList<Float>();

        for(int i = 0;i<mX_values_All_Move.size();i++){
            float x_value_move = mX_values_All_Move.get(i);
            All_X_value_Move_pv.add(x_value_move);
        }

        return All_X_value_Move_pv;
    }

    @Override
    public WaveWarpInfo copy() {

        // setXYValues replaces the constructor's square grid with this object's values.
        WaveWarpInfo waveWarpInfo = new WaveWarpInfo(1,1);
        waveWarpInfo.setXYValues(this.mX_values,this.mY_values);

        // Refills from this object's own lists, so a source whose repeated lists weren't derived
        // from its values, such as one set through setXYValues_only, is reproduced as is.
        waveWarpInfo.mX_values_All_Move.clear();
        for(int i = 0;i<mX_values_All_Move.size();i++){
            float x_value_move = mX_values_All_Move.get(i);
            waveWarpInfo.mX_values_All_Move.add(x_value_move);

        }
        waveWarpInfo.mY_values_All_Move.clear();
        for(int i = 0;i<mY_values_All_Move.size();i++){
            float y_value_move = mY_values_All_Move.get(i);
            waveWarpInfo.mY_values_All_Move.add(y_value_move);
        }
        waveWarpInfo.mWarpPointArrayList = WarpInfo.copyWarpPointArrayList(this.mWarpPointArrayList);
        // Both operation-list fields are assigned by reference, so edits to those lists show in
        // the original and the copy alike.
        waveWarpInfo.mPointOperationList_List = this.mPointOperationList_List;
        waveWarpInfo.mPointOperationList_List_Move = this.mPointOperationList_List_Move;

        return waveWarpInfo;
    }

    /**
     * x_num and y_num must be at least 2, since each step divides by count - 1.
     */
    public void reset_for_wave(float fSelfLayerAspect, float fWindowAspect,int y_num,int x_num) {

        // A negative window aspect falls back to the layer aspect, giving scale 1 and a grid over
        // the whole -1..1 square.
        if (fWindowAspect < 0) {
            fWindowAspect = fSelfLayerAspect;
        }
        PointF UpLeft = null;
        PointF DownLeft= null;
        PointF DownRight= null;
        // A larger layer aspect spans x fully and shrinks y, otherwise the reverse. Example: layer
        // 2, window 1 give y from -0.5 to 0.5, and 4 lines sit at -0.5, -1/6, 1/6, 0.5.
        if (fSelfLayerAspect > fWindowAspect) {
            float fScaleFactor = fSelfLayerAspect/fWindowAspect;
            UpLeft = new PointF(-1f,-1f/fScaleFactor);
            DownLeft = new PointF(-1f,1f/fScaleFactor);
            DownRight = new PointF(1f,-1f/fScaleFactor);
        } else if(fSelfLayerAspect <= fWindowAspect) {
            float fScaleFactor = fWindowAspect/fSelfLayerAspect;
            UpLeft = new PointF(-1f/fScaleFactor,-1f);
            DownLeft = new PointF(-1f/fScaleFactor,1f);
            DownRight = new PointF(1f/fScaleFactor,-1f);
        }

        float start_one_x = UpLeft.x;
        float start_one_y = UpLeft.y;
        float x_width = DownRight.x - UpLeft.x;
        float y_width = DownLeft.y - UpLeft.y;
        float x_step = x_width/(x_num-1);
        float y_step = y_width/(y_num-1);

        mX_values.clear();
        for (int i = 0; i < x_num; i++) {

            float x_offset = i*(x_step) + start_one_x;
            mX_values.add(x_offset);
        }
        mY_values.clear();
        for (int i = 0; i < y_num; i++) {

            float y_offset = i*(y_step) + start_one_y;
            mY_values.add(y_offset);
        }

        mWarpPointArrayList.clear();
        mPointOperationList_List.clear();


        gen_X_values_All_Move();
        gen_Y_values_All_Move();



    }

    @Override
    public void setXYValues(ArrayList<Float> vX_values, ArrayList<Float> vY_values) {
        super.setXYValues(vX_values,vY_values);
        gen_X_values_All_Move();
        gen_Y_values_All_Move();
    }

    public void setXYValues_only(ArrayList<Float> vX_values, ArrayList<Float> vY_values) {
        super.setXYValues(vX_values,vY_values);
    }

    /**
     * Ten copies each side, prepended from the last inner value to the first so the list ends
     * ascending. Example: inner -1/3, 1/3 give ... -7/3, -5/3, -1/3, 1/3, 5/3, 7/3 ..., 42
     * entries.
     */
    private void gen_X_values_All_Move() {

        mX_values_All_Move.clear();
        int n = 10;
        //左边全部 左移
        for(int j = 0;j<n;j++){
            for(int i = mX_values.size()-2;i>=1;i--){
                float temp = 0;
                temp =  mX_values.get(i)-2*(j+1);
                mX_values_All_Move.add(0,temp);
            }
        }
        //中间不移
        for(int i = 1;i<=mX_values.size()-2;i++){
            float temp = 0;
            temp =  mX_values.get(i);
            mX_values_All_Move.add(temp);
        }

        //右边全部 右移
        for(int j = 0;j<n;j++){
            for(int i = 1;i<=mX_values.size()-2;i++){
                float temp = 0;
                temp =  mX_values.get(i)+2*(j+1);
                mX_values_All_Move.add(temp);
            }
        }


    }
    /**
     * Same layout with 20 copies each side: 4 y values give (2*20+1)*2 = 82 entries.
     */
    private void gen_Y_values_All_Move() {

        mY_values_All_Move.clear();
        int n = 20;
        //左边全部 左移
        for(int j = 0;j<n;j++){
            for(int i = mY_values.size()-2;i>=1;i--){
                float temp = 0;
                temp =  mY_values.get(i)-2*(j+1);
                mY_values_All_Move.add(0,temp);
            }
        }
        //中间不移
        for(int i = 1;i<=mY_values.size()-2;i++){
            float temp = 0;
            temp =  mY_values.get(i);
            mY_values_All_Move.add(temp);
        }

        //右边全部 右移
        for(int j = 0;j<n;j++){
            for(int i = 1;i<=mY_values.size()-2;i++){
                float temp = 0;
                temp =  mY_values.get(i)+2*(j+1);
                mY_values_All_Move.add(temp);
            }
        }


    }
}
