/*
 * Process-wide editing state: background colour, bitmap or video and its area, window aspect,
 * timeline length, colour transfer and palette settings, and the ordered layer list with a
 * current-layer index. Callers reach it through shareWindowInfo, which builds one instance on
 * first use. setWindowInfo swaps in another instance, and releaseWindowInfo drops it so the next
 * call builds a fresh one. Index lookups return null or 1 when out of range.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.Bitmap;

import java.util.ArrayList;

//读写信息
public class WindowInfo {
    public static final int WindowAspectType_GPU = 0;
    public static final int WindowAspectType_CPU = 1;


    public interface DataChangedListener { //数据改变
    }

    //窗口信息，分享的单例
    private volatile static WindowInfo mWindowInfo = null;
    public String mHistoryDir = "";//历史文件存放的目录
    public CCColor mBackgroundColor = new CCColor();//背景颜色
    public Bitmap mBackgroundBitmap = null;//背景Bitmap
    public String mBackgroundVideoUri=null;//背景视频的uri
    public LayerCoordInfo mBackgroundLayerCoordInfo =new LayerCoordInfo();//背景区域
    public boolean mNeedSaveToHistory;//是否需要存入历史
    /**
     * A negative value means "use layer 0's aspect", resolved in getWindowAspect and
     * setWindowAspect.
     */
    private float mWindowAspect=1f;//窗口的比率
    public int mWindowAspectType=WindowAspectType_GPU;//窗口类型是GPU/CPU
    /**
     * Only addLayer changes it, and only upward.
     */
    private long mTotalPTS=0;//总时间长度
    public int mCurrentLayerIndex=0; //当前layer 的索引 currenlayer index of layerlist
    // 背景的颜色迁移与调色 (颜色克隆/换天空页)
    public com.torderix.sdk.ColorTransferInfo backgroundColorTransferInfo = new com.torderix.sdk.ColorTransferInfo();
    public ColorTransferKeyFrameInfo backgroundColorTransferKeyFrameInfo = new ColorTransferKeyFrameInfo();
    public PaletteInfo paletteInfo = new PaletteInfo();
    public com.torderix.sdk.LayerBlendingInfo layerBlendingInfo = null; // 换天空的亮度混合, null = 无
    //layer list
    private ArrayList<LayerInfo> mLayerInfoArrayList =new ArrayList<>();


    private WindowInfo() {

    }

    /**
     * The unlocked test skips the monitor once the instance exists; the second test under the lock
     * stops two threads from each creating one. Only this creation path sets the transparent
     * background.
     */
    public static WindowInfo shareWindowInfo() {

        if(mWindowInfo == null) {
            synchronized (WindowInfo.class) {
                if (mWindowInfo == null) {
                    mWindowInfo = new WindowInfo();
                    mWindowInfo.mBackgroundColor.a = 0f; //背景色默认透明
                }

            }
        }
        return mWindowInfo;
    }
    /**
     * Replaces the shared instance without locking.
     */
    public static void setWindowInfo(WindowInfo newWindowInfo) {

        mWindowInfo = newWindowInfo;
    }
    public static void releaseWindowInfo() {

        mWindowInfo = null;
    }



    public float getWindowAspect() {

        // A negative value is resolved to layer 0's aspect (1 with no layers) and stored, so later
        // changes to layer 0 are not followed.
        if (mWindowAspect < 0) {
            mWindowAspect = getAspect(0);
        }

        return mWindowAspect;
    }

    public void setWindowAspect(float newWindowAspect) {
        mWindowAspect = newWindowAspect;
        if (mWindowAspect < 0) {
            mWindowAspect = getAspect(0);
        }
    }


    //获取layer count
    public int getLayerCount() {
        return mLayerInfoArrayList.size();
    }
    //获取总pts
    public long getTotalPTS(){
        return mTotalPTS;
    }

    public LayerInfo getCurrentLayerInfo() {
        LayerInfo selectLayerInfo=null;
        // An out-of-range index, including a negative one, yields null.
        if(mCurrentLayerIndex>=0&&mCurrentLayerIndex<mLayerInfoArrayList.size())
            selectLayerInfo=  mLayerInfoArrayList.get(mCurrentLayerIndex);
        return selectLayerInfo;
    }

    public LayerInfo getLayerInfo(int layerIndex) {
        LayerInfo selectLayerInfo=null;
        if(layerIndex>=0&&layerIndex<mLayerInfoArrayList.size())
            selectLayerInfo=  mLayerInfoArrayList.get(layerIndex);
        return selectLayerInfo;
    }


    public void setCurrentLayerAspect(float fLayerAspect) {
        setAspect(mCurrentLayerIndex, fLayerAspect);
    }

    /**
     * Out-of-range indices are ignored without notice.
     */
    public void setAspect(int layerIndex,float aspect) {
        LayerInfo layerInfo = this.getLayerInfo(layerIndex);

        if(layerInfo != null) {
            layerInfo.mSelfLayerAspect = aspect;
        }
    }
    public float getCurrentLayerAspect() { //一个layer的纵横比
        return getAspect(mCurrentLayerIndex);
    }

    public float getAspect(int layerIndex) {
        LayerInfo layerInfo = getLayerInfo(layerIndex);
        if (layerInfo != null) {
            return layerInfo.mSelfLayerAspect;
        }
        return 1f;
    }

    /**
     * A front insert shifts every existing layer up one index, and mCurrentLayerIndex is not
     * adjusted here.
     */
    public void addLayer(LayerInfo newLayer) {//添加
        //类型 2 的 layer 加到末尾，其余加到开头
        if(newLayer.mLayerType== 2)
            mLayerInfoArrayList.add(newLayer);
        else
            mLayerInfoArrayList.add(0,newLayer);
        // A layer's end on the window timeline is its window start plus its own duration. Example:
        // start 1000 with self 200..700 ends at 1500.
        if ((newLayer.mWindowStartPTS + (newLayer.mSelfEndPTS - newLayer.mSelfStartPTS)) > mTotalPTS) {
            //超出总的 pts ，更新
            mTotalPTS = newLayer.mWindowStartPTS + (newLayer.mSelfEndPTS - newLayer.mSelfStartPTS);
        }
    }

    //按照索引去除
    public void removeLayer(int removeLayerIndex) {
        // An out-of-range index returns with no change; mTotalPTS is not reduced on removal.
        if ((removeLayerIndex >= 0) && (removeLayerIndex < mLayerInfoArrayList.size())) {
        } else {
            return;
        }
        mLayerInfoArrayList.remove(removeLayerIndex);
    }
    //去除所有图片或视频 layer
    public void removeAllPhotoOrVideoLayer(){

        // Collects every layer not of type 2 and removes them together, leaving only the type-2
        // layers.
        ArrayList<LayerInfo> layerInfoArrayList =  new ArrayList<LayerInfo>();
        for (int i = 0; i < mLayerInfoArrayList.size(); i++) {
            LayerInfo layerInfo = mLayerInfoArrayList.get(i);
            if (layerInfo.mLayerType != 2) {
                layerInfoArrayList.add(layerInfo);
            }
        }
        mLayerInfoArrayList.removeAll(layerInfoArrayList);
    }




}
