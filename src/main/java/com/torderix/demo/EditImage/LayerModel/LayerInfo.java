/*
 * Holds the state of one editing layer: its source (bitmap, file name, URI string or PNG
 * sequence), its start and end PTS, its coordinates and a parameter object plus keyframe container
 * for each effect it can carry. Effects are mostly turned on by boolean flags next to their data.
 * The two coordinate sets are private and pass through copy() in both directions, while every
 * other field is public and shared by reference. mWarpInfo reads aspects from the shared
 * WindowInfo when the layer is constructed, so that window must be set up before layers are
 * created.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.graphics.Bitmap;
import android.net.Uri;

import com.torderix.sdk.ChromaKeyInfo;
import com.torderix.sdk.ColorTransferInfo;
import com.torderix.sdk.LayerMaskInfo_Line;
import com.torderix.sdk.LayerMaskInfo_Oval;
import com.torderix.sdk.LayerMaskInfo_Rect;
import com.torderix.sdk.LumaKeyInfo;
import com.torderix.sdk.MirrorInfo;
import com.torderix.sdk.RippleInfo;

import java.util.ArrayList;

public class LayerInfo {
    /**
     * Values for mLayerType; a new layer starts as a bitmap layer.
     */
    public static final int LayerTypeBitmap = 0;
    public static final int LayerTypeVideo = 1;// 视频
    public static final int LayerTypeAudio = 2;// 音频

    public int mLayerType = LayerTypeBitmap;
    /**
     * The Bitmap fields in this class start null and must be checked before use.
     */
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
    /**
     * For a 540x960 layer in a 1080x1920 window, sx and sy are both 0.5 and the aspect is 0.5625.
     */
    public float mInitializeSx = 1.0f;
    public float mInitializeSy = 1.0f;

    //图层在时间戳线上的起始点
    public long mWindowStartPTS;
    public long mSelfStartPTS;
    public long mSelfEndPTS;

    /**
     * Unlike the public fields around them, both coordinate sets are reached only through the
     * copying accessors below.
     */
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
     * Built from WindowInfo.shareWindowInfo() at construction time, using getAspect(0) and the
     * window aspect, so it takes whatever aspects the shared window holds at that moment.
     */
    public WarpInfo mWarpInfo = new WarpInfo(WindowInfo.shareWindowInfo().getAspect(0), WindowInfo.shareWindowInfo().getWindowAspect());
    public WarpKeyFrameInfo mWarpKeyFrameInfo = new WarpKeyFrameInfo();

    /**
     * Has no initializer, so it starts as false by Java default like the explicitly set flags.
     */
    public boolean isWarp;

    public boolean isSway = false;
    public SwayKeyFrameInfo mSwayKeyFrameInfo = new SwayKeyFrameInfo();

    public boolean isFalling = false;
    public FallingKeyFrameInfo mFallingKeyFrameInfo = new FallingKeyFrameInfo();

    public boolean isWave = false;
    public WaveKeyFrameInfo mWaveKeyFrameInfo = new WaveKeyFrameInfo();

    // 镜像/波纹/光线页 (其他版本的效果页) 的图层状态
    public MirrorInfo mirrorInfo = null;
    public RippleInfo rippleInfo = null;
    public LightInfo lightInfo = new LightInfo();
    public LightKeyFrameInfo lightKeyFrameInfo = new LightKeyFrameInfo();
    public Bitmap lightThresholdMaskBitmap = null;

    // 抠像/蒙版/样式/跟踪/调色/景深/3D运镜/眨眼页 (其他版本的效果页) 的图层状态
    public ChromaKeyInfo chromaKeyInfo = new ChromaKeyInfo();
    public LumaKeyInfo lumaKeyInfo = new LumaKeyInfo();
    public LayerStyleInfo styleInfo = new LayerStyleInfo();
    /**
     * All three mask shapes and their keyframe sets exist whatever this value is; code has to read
     * maskType to know which one is in use.
     */
    public int maskType = 0; // 0 none, 1 line, 2 rect, 3 oval
    public LayerMaskInfo_Line lineMask = new LayerMaskInfo_Line();
    public LayerMaskInfo_Rect rectMask = new LayerMaskInfo_Rect();
    public LayerMaskInfo_Oval ovalMask = new LayerMaskInfo_Oval();
    public LayerMaskKeyFrameInfo_Line lineMaskKeyFrames = new LayerMaskKeyFrameInfo_Line();
    public LayerMaskKeyFrameInfo_Rect rectMaskKeyFrames = new LayerMaskKeyFrameInfo_Rect();
    public LayerMaskKeyFrameInfo_Oval ovalMaskKeyFrames = new LayerMaskKeyFrameInfo_Oval();
    public TrackerKeyFrameInfo trackerKeyFrameInfo = new TrackerKeyFrameInfo();
    public boolean trackerAnalyzed = false;
    public PlaneTrackerKeyFrameInfo planeTrackerKeyFrameInfo = new PlaneTrackerKeyFrameInfo();
    public boolean hasPlaneTrackerData = false;
    public ColorTransferInfo colorTransferInfo = new ColorTransferInfo();
    public ColorTransferKeyFrameInfo colorTransferKeyFrameInfo = new ColorTransferKeyFrameInfo();
    public boolean isDOF = false;
    public DOFInfo dofInfo = new DOFInfo();
    public DOFKeyFrameInfo dofKeyFrameInfo = new DOFKeyFrameInfo();
    public boolean isDepthWarp = false;
    public DepthWarpInfo depthWarpInfo = new DepthWarpInfo();
    public DepthWarpKeyFrameInfo_List depthWarpKeyFrameInfoList = new DepthWarpKeyFrameInfo_List();
    public int depthRenderingMode = 0;
    public float scaleLimitX = 1.0f;
    public float scaleLimitY = 1.0f;
    public Bitmap sourceImage = null;
    public Bitmap previewImage = null;
    public Bitmap depthImage = null;
    public Bitmap alphaImage = null;
    /**
     * subLayerImages and subLayerDepthImages stay null until assigned, independent of this count.
     */
    public int subLayerCount = 0;
    public ArrayList<Bitmap> subLayerImages = null;
    public ArrayList<Bitmap> subLayerDepthImages = null;
    public boolean isEyeAnimation = false;
    public EyeAnimationKeyFrameInfo eyeAnimationKeyFrameInfo = new EyeAnimationKeyFrameInfo();
    public boolean isMask = false;
    public boolean isSky = false;
    public boolean isFlow = false;
    public boolean isSwayXYZ = false;
    public SwayKeyFrameInfo_XYZ swayKeyFrameInfoXYZ = new SwayKeyFrameInfo_XYZ(); // 3轴摇摆 (Sway_XYZ 页)
    public int swayAnchorIndex = 3; // 3D运镜的摇摆模式: 0 左上, 1 左下, 2 右上, 3 右下
    public boolean flowTranslucency = false; // 流动动画页: 半透明显示

    /**
     * Callers get and set through copy() rather than the stored reference; to change the layer,
     * edit the returned object and pass it back through the setter.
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
     * Whichever way the two top x values compare, a copy of item is stored; a null item throws
     * NullPointerException when its points are read.
     */
    public void setWindowLayerCoordInfo(LayerCoordInfo item) {
        if (item.getRightTopPoint().x < item.getLeftTopPoint().x) {
            mWindowLayerCoordInfo = item.copy();
        } else {
            mWindowLayerCoordInfo = item.copy();
        }
    }
}
