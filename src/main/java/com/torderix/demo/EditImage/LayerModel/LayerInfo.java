package com.torderix.demo.EditImage.LayerModel;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Plain data holder for one layer; fields are public and read or written directly by callers,
 * except the two coordinate infos, which only move through copying accessors.
 */
public class LayerInfo {
    public static final int LayerTypeBitmap = 0;
    public static final int LayerTypeVideo = 1;// 视频
    public static final int LayerTypeAudio = 2;// 音频

    public int mLayerType = LayerTypeBitmap;
    public Bitmap mBitmap = null;
    public String mFileName = "";
    public String mUri = null;
    public ArrayList<Uri> mPNGSequenceUriArrayList = null;
    public boolean mIsPNG = false;
    public Bitmap mMaskBitmap = null;
    public Bitmap mPaletteMaskBitmap = null;

    //sx = singleLayerWidth / windowWidth
    //sy = singleLayerHeight / windowHeight
    //aspect = singleLayerWidth/singleLayerHeight
    public float mSelfLayerAspect = 1.0f;
    public float mInitializeSx = 1.0f;
    public float mInitializeSy = 1.0f;

    //图层在时间戳线上的起始点
    public long mWindowStartPTS;
    public long mSelfStartPTS;
    public long mSelfEndPTS;

    private LayerCoordInfo mSelfSingleLayerCoordInfo = new LayerCoordInfo();
    private LayerCoordInfo mWindowLayerCoordInfo = new LayerCoordInfo();

    public LayerCoordKeyFrameInfo mLayerCoordKeyFrameInfo = new LayerCoordKeyFrameInfo();
    public AnimateInfo mAnimateInfo = new AnimateInfo();
    public AnimateKeyFrameInfo mAnimateKeyFrameInfo = new AnimateKeyFrameInfo();;

    public PaletteInfo mPaletteInfo = new PaletteInfo();
    public PaletteKeyFrameInfo mPaletteKeyFrameInfo = new PaletteKeyFrameInfo();

    ////true为曲线模式， false为手动模式
    public boolean mWarpCurveStyle = false;
    /**
     * Built when the layer is constructed, so it takes the window aspects current at that moment;
     * later window changes do not update it.
     */
    public WarpInfo mWarpInfo = new WarpInfo(WindowInfo.shareWindowInfo().getAspect(0), WindowInfo.shareWindowInfo().getWindowAspect());
    public WarpKeyFrameInfo mWarpKeyFrameInfo = new WarpKeyFrameInfo();

    public boolean isWarp;

    public boolean isSway = false;
    public SwayKeyFrameInfo mSwayKeyFrameInfo = new SwayKeyFrameInfo();

    public boolean isFalling = false;
    public FallingKeyFrameInfo mFallingKeyFrameInfo = new FallingKeyFrameInfo();

    public boolean isWave = false;
    public WaveKeyFrameInfo mWaveKeyFrameInfo = new WaveKeyFrameInfo();

    /**
     * Returns a copy, so edits to the result do nothing until passed back through the setter.
     */
    public LayerCoordInfo getSelfSingleLayerCoordInfo() {
        return mSelfSingleLayerCoordInfo.copy();
    }

    public void setSelfSingleLayerCoordInfo(LayerCoordInfo item) {
        mSelfSingleLayerCoordInfo = item.copy();
    }

    public LayerCoordInfo getWindowLayerCoordInfo() {
        return mWindowLayerCoordInfo.copy();
    }

    /**
     * Both branches store a copy, so the point order does not change what is kept.
     */
    public void setWindowLayerCoordInfo(LayerCoordInfo item) {
        if (item.getRightTopPoint().x < item.getLeftTopPoint().x) {
            mWindowLayerCoordInfo = item.copy();
        } else {
            mWindowLayerCoordInfo = item.copy();
        }
    }
}
