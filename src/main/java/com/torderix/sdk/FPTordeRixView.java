/*
 * Hosts an OpenGL ES 3 surface drawn by the native bridge FPTordeRixViewJNI, with per-layer
 * overlay views for painting masks and editing animation directions above it. Per-layer state
 * lives in m_LayerInfoList, guarded by one reentrant lock, and its index matches the layer index
 * passed to the bridge. Most setters run on the caller's thread and only store values and raise a
 * pending flag. onDrawFrame, on the GL thread, pushes every flagged value to the bridge before it
 * draws, so such changes show on the next frame; a few calls go to the bridge at once instead.
 * Flow modes choose which overlays are visible and touchable, setPlaying moves every layer into
 * player mode and back, and snapshots are read right after a draw and turned into a Bitmap on the
 * view's handler thread.
 */
package com.torderix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself as the touch listener of each mask gesture view it creates. That is how
 * touchMoved can show the magnifier and touchEnded can copy a finished stroke back into the
 * layer's mask pixels.
 */
public class FPTordeRixView extends FrameLayout implements FPEditMaskGestureView.FPTouchListener {
    /**
     * The lock must be reentrant because several public methods call others that take m_Lock again
     * while still holding it. Examples are touchEnded and setFlowModel calling setMaskImagePixels,
     * and setEditAnimationModel calling doneLastAnchorPointLine. A non-reentrant lock would block
     * forever on the second acquire.
     */
    public static class CCReentrantLock extends ReentrantLock {
        @Override
        public void lock() {
            // Any exception from acquiring is printed and swallowed, so callers never see it and
            // carry on as if they held the lock.
            try {
                super.lock();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void unlock() {
            // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
            // does not hold the lock. Here that exception is printed and ignored, so an unbalanced
            // unlock returns normally instead of propagating.
            try {
                super.unlock();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Holds everything known about one layer. The bridge refers to the same layer by this object's
     * position in m_LayerInfoList, so addLayer, moveLayer and removeLayer change both lists with
     * the same indices.
     */
    static class LayerInfo {
        public TordeRixViewModel mFlowModel;
        /**
         * Written only by setFlowModel, when a layer switches into PlayerModel from a different
         * mode; setPlaying(false) reads it back to restore that mode.
         */
        public TordeRixViewModel mBackupFlowModel;//用于播放结束恢复前一个模式

        /**
         * Hue, saturation, value and contrast offsets in that order. synchronizedPalette sends
         * them to the bridge's setPalette and getPalette returns them as a four-element array.
         */
        public float            mDh;
        public float            mDs;
        public float            mDv;
        public float            mDc;

        /**
         * Scale, translation and rotation are only mirrored onto this layer's overlay views and
         * the magnifier by setScaleX and its siblings. They are not sent to the bridge from this
         * class.
         */
        public float            mSx;
        public float            mSy;
        public float            mTx;
        public float            mTy;
        public float            mRotation;

        /**
         * The four corner points, matrix and transpose flag are written together by setMatrix4 and
         * sent together by synchronizedMatrix4 on the GL thread. They stay null until setMatrix4
         * is called for this layer.
         */
        private PointF          mLeftTopPoint;
        private PointF          mLeftBottomPoint;
        private PointF          mRightTopPoint;
        private PointF          mRightBottomPoint;
        private float[]         mMatrix4;
        private float[]         mReverseMatrix4;
        private boolean         mTranspose;

        /**
         * The three edit views are created only for a layer inserted at index 0, through
         * initAnimationViews, and stay null for every other layer. Every method that forwards to a
         * view therefore does nothing, or returns its default, for those layers.
         */
        public FPEditAnimationView mFPEditAnimationView;

        public FPEditMaskView   mFPEditMaskView;

        public FPEditMaskView   mFPEditPaletteMaskView;

        /**
         * The array is kept by reference, not copied. Changing it in place after setImagePixels
         * changes what the bridge receives when the next frame flushes it.
         */
        public int[]            mImagePixels; //默认为null
        public int              mImageWidth;
        public int              mImageHeight;

        public int[]            mMaskImagePixels; //默认为null
        public int              mMaskImageWidth;
        public int              mMaskImageHeight;

        public int[]            mPaletteMaskImagePixels; //默认为null
        public int              mPaletteMaskImageWidth;
        public int              mPaletteMaskImageHeight;
        /**
         * Combined with the flow mode and the playing flag in updateViewVisibility, and also sent
         * to the bridge by setShowPaletteMaskView.
         */
        public boolean          mShowPaletteMaskView;//用于关闭mPaletteMaskImage渲染

        /**
         * Only layer 0's value matters, because touchMoved looks at no other layer when deciding
         * whether to show the magnifier.
         */
        public boolean          mShowMagnifier;

        public MirrorInfo       mMirrorInfo;        // 镜像 (setMirrorInfo)
        public RippleInfo       mRippleInfo;        // 波纹 (setRippleInfo)
        public float[]          mLightValues;       // 光线: setLight 的16个参数, 依次存放
        public int[]            mWaveMaskImagePixels;
        public int              mWaveMaskImageWidth;
        public int              mWaveMaskImageHeight;
        public int[]            mLightThresholdMaskImagePixels;
        public int              mLightThresholdMaskImageWidth;
        public int              mLightThresholdMaskImageHeight;

        // 其他效果页 (抠像/蒙版/样式/调色/景深/3D运镜/眨眼) 的图层状态
        public float[]          mLayerStyleValues;  // setLayerStyleInfo: cornerRadius, feather, opacity
        /**
         * The only effect field given an object at construction. That lets the mask setters write
         * its members without a null check, and getLayerMaskInfo hands out this same object.
         */
        public LayerMaskInfo    mLayerMaskInfo = new LayerMaskInfo();
        public ChromaKeyInfo    mChromaKeyInfo;
        public LumaKeyInfo      mLumaKeyInfo;
        public ColorTransferInfo mColorTransferInfo;
        public float[]          mDOFValues;         // setDOFInfo: near, far, aperture
        public boolean          mIsDOF;
        public int[]            mDOFDepthPixels;
        public int              mDOFDepthWidth;
        public int              mDOFDepthHeight;
        public int              mNumberOfSubLayers;
        public ArrayList<Bitmap> mSubLayerImages;
        public ArrayList<Bitmap> mSubLayerDepthImages;

        /**
         * Defaults are: EditMaskModel with the same value as backup, identity scale, no
         * translation or rotation, no matrix, and both the palette mask and the magnifier enabled.
         */
        LayerInfo() {
            mFlowModel = TordeRixViewModel.EditMaskModel;
            mBackupFlowModel = mFlowModel;
            mMatrix4 = null;
            mReverseMatrix4 = null;
            mTranspose = false;
            mShowPaletteMaskView = true;
            mShowMagnifier = true;
            mSx = 1.0f;
            mSy = 1.0f;
            mTx = 0.0f;
            mTy = 0.0f;
            mRotation = 0.0f;
        }
    }
    /**
     * Created in initView before any public setter can run. Every method that reaches the bridge
     * goes through this field.
     */
    private FPRenderer m_Renderer;

    /**
     * Guards m_LayerInfoList and the LayerInfo objects in it. It is shared between the UI-side
     * setters and the per-frame flush on the GL thread.
     */
    private CCReentrantLock         m_Lock = new CCReentrantLock();
    private ArrayList<LayerInfo>    m_LayerInfoList = new ArrayList<LayerInfo>();

    /**
     * Added first in initView, so it sits at child index 0, below the snapshot image and the
     * overlay views.
     */
    protected GLSurfaceView         mGLSurfaceView;
    private FPMagnifierView         m_MagnifierView;

    public interface GLInitCompletedListener {
        void initCompleted();
    }
    /**
     * Called on the GL thread from onSurfaceCreated, right after the bridge's init. Set it before
     * the surface is created or that first call is missed.
     */
    public GLInitCompletedListener  mGLInitCompletedListener = null;

    /**
     * Like the methods that follow it, this silently ignores an out-of-range layer index and a
     * layer without an animation view, and calls the view while holding m_Lock.
     */
    public void deleteSelectedDirections(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.deleteSelectedDirections();
        }
        m_Lock.unlock();
    }

    public void deleteSelectedAnchorPointLines(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.deleteSelectedAnchorPointLines();
        }
        m_Lock.unlock();
    }

    public void cancelSelectedDirections(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.cancelSelectedDirections();
        }
        m_Lock.unlock();
    }

    public void cancelSelectedAnchorPointLines(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.cancelSelectedAnchorPointLines();
        }
        m_Lock.unlock();
    }

    /**
     * Unboxes both lists into float arrays before taking the array path. A null element throws
     * NullPointerException during unboxing. For example, lists [0.0, 0.5, 1.0] and [0.0, 1.0]
     * become arrays of length 3 and 2.
     */
    public void setXYValues(ArrayList<Float> x_values, ArrayList<Float> y_values) {
        float[] x_v = new float[x_values.size()];
        for (int i=0; i<x_values.size(); i++)
            x_v[i] = x_values.get(i);
        float[] y_v = new float[y_values.size()];
        for (int i=0; i<y_values.size(); i++)
            y_v[i] = y_values.get(i);
        setXYValues(x_v, y_v);
    }
    /**
     * The renderer keeps these array references and sends them to the bridge on the next frame.
     * They also decide the results of getNumberOfWarpColumns and getNumberOfWarpRows.
     */
    public void setXYValues(float[] x_values, float[] y_values) {
        m_Renderer.setXYValues(x_values, y_values);
    }
    /**
     * All eight values are stored together in a method synchronized on the renderer and flushed
     * together, so the bridge never gets bounds from one call mixed with points from another.
     */
    public void set_init_warpPoints(float minX, float maxX, float minY, float maxY, int row, int column, float[] warpPoints, int numberOfPoint) {
        m_Renderer.set_init_warpPoints(minX, maxX, minY, maxY, row, column, warpPoints, numberOfPoint);
    }
    public void setWarpGridSortIndexArray(int[] grid_sort_index_array) {
        m_Renderer.setWarpGridSortIndexArray(grid_sort_index_array);
    }
    /**
     * Reads straight from the bridge on the calling thread, not through the pending-flag path. An
     * array given to setWarpGridSortIndexArray since the last frame is therefore not reflected
     * yet.
     */
    public int[] getWarpGridSortIndexArray() {
        return m_Renderer.m_FPTordeRixViewJNI.getWarpGridSortIndexArray();
    }
    /**
     * The row count is the length of the Y values and the column count is the length of the X
     * values, as last given to setXYValues or setXYValues_and_warpPoints_curve. Before either call
     * the arrays are null and these getters throw NullPointerException.
     */
    public int getNumberOfWarpRows() {
        return m_Renderer.m_Y_values.length;
    }
    public int getNumberOfWarpColumns() {
        return m_Renderer.m_X_values.length;
    }
    /**
     * setWarpPoints and setWarpPoints_curve store into the same two renderer fields. Which bridge
     * call the next frame makes depends only on which pending flag was raised; if both were
     * raised, both calls get the most recent array.
     */
    public void setWarpPoints(float[] warpPoints, int numberOfPoint) {
        m_Renderer.setWarpPoints(warpPoints, numberOfPoint);
    }
    public void setWarpPoints_curve(float[] warpPoints, int numberOfPoint) {
        m_Renderer.setWarpPoints_curve(warpPoints, numberOfPoint);
    }
    /**
     * Converts the lists the same way as the list overload of setXYValues, then sets grid values
     * and curve points under one flag, so they reach the bridge in a single call.
     */
    public void setXYValues_and_warpPoints_curve(ArrayList<Float> x_values, ArrayList<Float> y_values, float[] warpPoints, int numberOfPoint) {
        float[] x_v = new float[x_values.size()];
        for (int i=0; i<x_values.size(); i++)
            x_v[i] = x_values.get(i);
        float[] y_v = new float[y_values.size()];
        for (int i=0; i<y_values.size(); i++)
            y_v[i] = y_values.get(i);
        m_Renderer.setXYValues_and_warpPoints_curve(x_v, y_v, warpPoints, numberOfPoint);
    }
    public void setXYValues_and_warpPoints_curve(float[] x_values, float[] y_values, float[] warpPoints, int numberOfPoint) {
        m_Renderer.setXYValues_and_warpPoints_curve(x_values, y_values, warpPoints, numberOfPoint);
    }

    /**
     * This and the Falling setters below store their values in the renderer and raise their own
     * flag. They are flushed after the warp and background values on the next frame.
     */
    public void setNumberOfFalling(int numberOfFalling) {
        m_Renderer.setNumberOfFalling(numberOfFalling);
    }
    public void setXYValues_Falling(ArrayList<Float> x_values_Falling, ArrayList<Float> y_values_Falling) {
        float[] x_v = new float[x_values_Falling.size()];
        for (int i=0; i<x_values_Falling.size(); i++)
            x_v[i] = x_values_Falling.get(i);
        float[] y_v = new float[y_values_Falling.size()];
        for (int i=0; i<y_values_Falling.size(); i++)
            y_v[i] = y_values_Falling.get(i);
        setXYValues_Falling(x_v, y_v);
    }
    public void setXYValues_Falling(float[] x_values_Falling, float[] y_values_Falling) {
        m_Renderer.setXYValues_Falling(x_values_Falling, y_values_Falling);
    }
    public void setWarpPoints_Falling(float[] warpPoints_Falling, int numberOfPoint_Falling) {
        m_Renderer.setWarpPoints_Falling(warpPoints_Falling, numberOfPoint_Falling);
    }
    public void setBlurRadius_Falling(int[] radius) {
        m_Renderer.setBlurRadius_Falling(radius);
    }
    public void setIsFalling(boolean isFalling) {
        m_Renderer.setIsFalling(isFalling);
    }

    /** Effect switches and settings of the other effect pages; kept here (per layer where a layer index is given) like the setters above. */
    private boolean m_isWave = false;
    private boolean m_isEyeAnimation = false;
    private boolean m_isDepthWarp = false;
    private boolean m_FlowTranslucency = false;
    /**
     * These four effect switches are only stored in fields of this view. No call to the bridge is
     * made from them here.
     */
    public void setIsWave(boolean isWave) {
        m_isWave = isWave;
    }
    public void setIsEyeAnimation(boolean isEyeAnimation) {
        m_isEyeAnimation = isEyeAnimation;
    }
    public void setIsDepthWarp(boolean isDepthWarp) {
        m_isDepthWarp = isDepthWarp;
    }
    public void setFlowTranslucency(boolean translucency) {
        m_FlowTranslucency = translucency;
    }
    /**
     * Replaces the layer's reference with the given object, null included. An out-of-range index
     * is ignored without notice.
     */
    public void setMirrorInfo(MirrorInfo mirrorInfo, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            m_LayerInfoList.get(layerIndex).mMirrorInfo = mirrorInfo;
        }
        m_Lock.unlock();
    }
    public void setRippleInfo(RippleInfo rippleInfo, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            m_LayerInfoList.get(layerIndex).mRippleInfo = rippleInfo;
        }
        m_Lock.unlock();
    }
    public void setLight(int lightType, float directionX, float directionY, boolean enabled, float intensity,
                         float diffuseStrength, float specularStrength, float softness, float radius,
                         float range, int colorMode, int blendMode, float ambient,
                         float contrast, float saturation, int shadowMode, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            // Packs the sixteen arguments as floats in parameter order, with the boolean stored as
            // 1 or 0 and the int codes widened. With enabled true and shadowMode 2, entries 3 and
            // 15 are 1.0 and 2.0.
            m_LayerInfoList.get(layerIndex).mLightValues = new float[]{lightType, directionX, directionY, enabled ? 1 : 0, intensity,
                    diffuseStrength, specularStrength, softness, radius, range, colorMode, blendMode, ambient, contrast, saturation, shadowMode};
        }
        m_Lock.unlock();
    }
    /**
     * Stores the pixel array by reference together with its size. The threshold mask setter below
     * follows the same pattern.
     */
    public void setWaveMaskImagePixels(int[] pixels, int width, int height, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mWaveMaskImagePixels = pixels;
            layerInfo.mWaveMaskImageWidth = width;
            layerInfo.mWaveMaskImageHeight = height;
        }
        m_Lock.unlock();
    }
    public void setLightThresholdMaskImagePixels(int[] pixels, int width, int height, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mLightThresholdMaskImagePixels = pixels;
            layerInfo.mLightThresholdMaskImageWidth = width;
            layerInfo.mLightThresholdMaskImageHeight = height;
        }
        m_Lock.unlock();
    }

    /** Settings of the key/mask/style/colour/depth pages; per layer where a layer index is given, like the setters above. */
    private LayerInfo lockedLayer(int layerIndex) {
        // The caller must already hold m_Lock. Returns null for a negative index or one at or past
        // the list size, so the setters below just skip the write.
        return (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) ? m_LayerInfoList.get(layerIndex) : null;
    }
    /**
     * The three values are stored in the order cornerRadius, feather, opacity, in a fresh array on
     * each call.
     */
    public void setLayerStyleInfo(float cornerRadius, float feather, float opacity, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mLayerStyleValues = new float[]{cornerRadius, feather, opacity};
        m_Lock.unlock();
    }
    public void setLayerMaskInfo_Line(LayerMaskInfo_Line info, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        // Each shape setter records its kind as a type code on the layer's mask, 1 for line, 2 for
        // rect and 3 for oval, and stores a copy of the info. Later edits to the caller's object
        // therefore do not reach the layer. info must not be null.
        if (layerInfo != null) { layerInfo.mLayerMaskInfo.m_layer_mask_type = 1; layerInfo.mLayerMaskInfo.mLayerMaskInfo_Line = info.copy(); }
        m_Lock.unlock();
    }
    public void setLayerMaskInfo_Rect(LayerMaskInfo_Rect info, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) { layerInfo.mLayerMaskInfo.m_layer_mask_type = 2; layerInfo.mLayerMaskInfo.mLayerMaskInfo_Rect = info.copy(); }
        m_Lock.unlock();
    }
    public void setLayerMaskInfo_Oval(LayerMaskInfo_Oval info, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) { layerInfo.mLayerMaskInfo.m_layer_mask_type = 3; layerInfo.mLayerMaskInfo.mLayerMaskInfo_Oval = info.copy(); }
        m_Lock.unlock();
    }
    public void clearLayerMask(int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        // Only resets the type code to 0. Shapes stored earlier stay on the object and come back
        // into use if a shape setter sets the type again.
        if (layerInfo != null) layerInfo.mLayerMaskInfo.m_layer_mask_type = 0;
        m_Lock.unlock();
    }
    /**
     * Returns the layer's live mask object, not a copy. Later shape setters or clearLayerMask
     * calls change what the caller holds, and the result is null for an out-of-range index.
     */
    public LayerMaskInfo getLayerMaskInfo(int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        LayerMaskInfo info = layerInfo != null ? layerInfo.mLayerMaskInfo : null;
        m_Lock.unlock();
        return info;
    }
    public void setChromaKeyInfo(ChromaKeyInfo info, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mChromaKeyInfo = info;
        m_Lock.unlock();
    }
    public void setLumaKeyInfo(LumaKeyInfo info, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mLumaKeyInfo = info;
        m_Lock.unlock();
    }
    public void setColorTransferInfo(boolean use, double strength, double[] sourceMean, double[] sourceStd,
                                     double[] targetMean, double[] targetStd, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        // The info is built through newColorTransferInfo, so the four statistic arrays are copied
        // and none of them may be null.
        if (layerInfo != null) layerInfo.mColorTransferInfo = newColorTransferInfo(use, strength, sourceMean, sourceStd, targetMean, targetStd);
        m_Lock.unlock();
    }
    /**
     * Background colour transfer, palette and sky-blending settings belong to the view as a whole,
     * not to a layer. They are written without taking m_Lock.
     */
    private ColorTransferInfo m_BackgroundColorTransferInfo = new ColorTransferInfo();
    private float[] m_BackgroundPalette = new float[]{0, 0, 0, 0};
    private LayerBlendingInfo m_LayerBlendingInfo = new LayerBlendingInfo();
    public void setBackgroundColorTransferInfo(boolean use, double strength, double[] sourceMean, double[] sourceStd,
                                               double[] targetMean, double[] targetStd) {
        m_BackgroundColorTransferInfo = newColorTransferInfo(use, strength, sourceMean, sourceStd, targetMean, targetStd);
    }
    public ColorTransferInfo getBackgroundColorTransferInfo() {
        return m_BackgroundColorTransferInfo;
    }
    /**
     * Each array is cloned, so changes the caller makes afterwards do not affect the stored info.
     * A null array throws NullPointerException from clone().
     */
    private static ColorTransferInfo newColorTransferInfo(boolean use, double strength, double[] sourceMean, double[] sourceStd,
                                                          double[] targetMean, double[] targetStd) {
        ColorTransferInfo info = new ColorTransferInfo();
        info.use_color_transfer = use;
        info.color_transfer_strength = strength;
        info.source_mean = sourceMean.clone();
        info.source_std = sourceStd.clone();
        info.target_mean = targetMean.clone();
        info.target_std = targetStd.clone();
        return info;
    }
    public void setBackgroundPalette(float hue, float saturation, float lightness, float contrast) {
        m_BackgroundPalette = new float[]{hue, saturation, lightness, contrast};
    }
    /**
     * Returns a copy of the four stored values, so changing the result does not change the view's
     * state.
     */
    public float[] getBackgroundPalette() {
        return m_BackgroundPalette.clone();
    }
    /**
     * Builds a new object on every call, so a reference obtained earlier keeps the old values.
     */
    public void setLayerBlendingInfo_ForRelapceSky(boolean isBlending, float threshold, float feather, boolean invert) {
        LayerBlendingInfo info = new LayerBlendingInfo();
        info.is_blending = isBlending;
        info.threshold = threshold;
        info.feather = feather;
        info.invert = invert;
        m_LayerBlendingInfo = info;
    }
    /**
     * Stored as focusNear, focusFar, aperture in a fresh three-element array.
     */
    public void setDOFInfo(float focusNear, float focusFar, float aperture, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mDOFValues = new float[]{focusNear, focusFar, aperture};
        m_Lock.unlock();
    }
    public void setIsDOF(boolean isDOF, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mIsDOF = isDOF;
        m_Lock.unlock();
    }
    /**
     * Stores the depth array by reference with its size, apart from the window-wide depth image
     * kept by setDepthPixels.
     */
    public void setDepthPixels_ForDOF(int[] pixels, int width, int height, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) { layerInfo.mDOFDepthPixels = pixels; layerInfo.mDOFDepthWidth = width; layerInfo.mDOFDepthHeight = height; }
        m_Lock.unlock();
    }
    // 3D运镜: near/far transform (10 values), rendering mode, depth image of the window
    private float[] m_DepthTransform = new float[]{1, 1, 0, 0, 0, 1, 1, 0, 0, 0};
    private int m_DepthRenderingMode = 0;
    private int[] m_DepthPixels = null;
    private int m_DepthWidth, m_DepthHeight;
    private int[] m_DepthAlphaPixels = null;
    private int m_DepthAlphaWidth, m_DepthAlphaHeight;
    /**
     * Stores the ten values in argument order in a fresh array. getDepthTransform returns a copy,
     * so callers cannot change the stored transform through it.
     */
    public void setDepthTransform(float a, float b, float c, float d, float e, float f, float g, float h, float i, float j) {
        m_DepthTransform = new float[]{a, b, c, d, e, f, g, h, i, j};
    }
    public float[] getDepthTransform() {
        return m_DepthTransform.clone();
    }
    public void setDepthRenderingMode(int mode) {
        m_DepthRenderingMode = mode;
    }
    /** True once a depth image (single or per sub-layer) has been handed over. */
    public boolean isCompleteSetDepthImage() {
        m_Lock.lock();
        boolean complete = m_DepthPixels != null;
        // Counts any layer whose sub-layer depth list is non-null, even if that list is empty. For
        // example, no window depth image plus one layer given an empty list still returns true.
        for (LayerInfo layerInfo : m_LayerInfoList) complete |= layerInfo.mSubLayerDepthImages != null;
        m_Lock.unlock();
        return complete;
    }
    /**
     * Stores the depth and alpha arrays by reference under m_Lock. Passing a null depth array lets
     * isCompleteSetDepthImage report false again unless a layer has sub-layer depth images.
     */
    public void setDepthPixels(int[] depthPixels, int depthWidth, int depthHeight, int[] alphaPixels, int alphaWidth, int alphaHeight) {
        m_Lock.lock();
        m_DepthPixels = depthPixels;
        m_DepthWidth = depthWidth;
        m_DepthHeight = depthHeight;
        m_DepthAlphaPixels = alphaPixels;
        m_DepthAlphaWidth = alphaWidth;
        m_DepthAlphaHeight = alphaHeight;
        m_Lock.unlock();
    }
    public void setNumberOfSubLayers(int number, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mNumberOfSubLayers = number;
        m_Lock.unlock();
    }
    public void setImageMat_List(ArrayList<Bitmap> images, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        // Makes a shallow copy of the list, so adding to or removing from the caller's list later
        // has no effect. The Bitmaps themselves are shared, not copied.
        if (layerInfo != null) layerInfo.mSubLayerImages = new ArrayList<>(images);
        m_Lock.unlock();
    }
    public void setDepthImageMat_List(ArrayList<Bitmap> depthImages, int layerIndex) {
        m_Lock.lock();
        LayerInfo layerInfo = lockedLayer(layerIndex);
        if (layerInfo != null) layerInfo.mSubLayerDepthImages = new ArrayList<>(depthImages);
        m_Lock.unlock();
    }
    // 眨眼: eyelid curves (xyz per point) and their bounds
    private float[] m_EyeUpperCurve, m_EyeLowerCurve, m_EyeBounds;
    private float[] m_InitEyeUpperCurve, m_InitEyeLowerCurve;
    private int m_EyePointCount;
    /**
     * Keeps its own copies of the first curves as the initial shape, then stores the same input as
     * the current curves through set_eyeBezierCurvePoints.
     */
    public void set_init_eyeBezierCurvePoints(int pointCount, float[] upperCurve, float[] lowerCurve, float xMin, float xMax, float yMin, float yMax) {
        m_InitEyeUpperCurve = upperCurve.clone();
        m_InitEyeLowerCurve = lowerCurve.clone();
        set_eyeBezierCurvePoints(pointCount, upperCurve, lowerCurve, xMin, xMax, yMin, yMax);
    }
    /**
     * Both curves are cloned, so the caller may reuse its arrays, and neither may be null. The
     * bounds are packed as xMin, xMax, yMin, yMax.
     */
    public void set_eyeBezierCurvePoints(int pointCount, float[] upperCurve, float[] lowerCurve, float xMin, float xMax, float yMin, float yMax) {
        m_EyePointCount = pointCount;
        m_EyeUpperCurve = upperCurve.clone();
        m_EyeLowerCurve = lowerCurve.clone();
        m_EyeBounds = new float[]{xMin, xMax, yMin, yMax};
    }

    /**
     * The background setters hand the values to the renderer, which sends them to the bridge on
     * the next frame.
     */
    public void setBackgroundColor(float r, float g, float b, float a) {
        m_Renderer.setBackgroundColor(r, g, b, a);
    }
    public void setBackgroundImagePixels(int[] pixels, int width, int height) {
        m_Renderer.setBackgroundImagePixels(pixels, width, height);
    }
    public void updateBackgroundImagePixels(int[] pixels, int width, int height) {
        m_Renderer.updateBackgroundImagePixels(pixels, width, height);
    }

    /**
     * Runs on the GLSurfaceView's GL thread. Each value has a field and an m_Unsynchronized flag:
     * public setters, called from other threads, fill the field and raise the flag, and
     * onDrawFrame sends flagged values to the bridge and clears the flag. Per-layer kinds keep
     * only a layer index here and read the data from LayerInfo under m_Lock at flush time.
     */
    private class FPRenderer implements GLSurfaceView.Renderer {
        /**
         * Created with the renderer. The outer view also calls it directly from the caller's
         * thread for operations that skip the pending-flag path.
         */
        public FPTordeRixViewJNI m_FPTordeRixViewJNI;

        /**
         * Shared by setXYValues and setXYValues_and_warpPoints_curve, so whichever ran last
         * decides the grid that both flushes send.
         */
        float[] m_X_values;
        float[] m_Y_values;
        private boolean m_UnsynchronizedWarp_init = false;

        float   mBgColor_r;
        float   mBgColor_g;
        float   mBgColor_b;
        float   mBgColor_a;
        private boolean m_UnsynchronizedBgColor = false;

        int[]   mBgPixels;
        int     mBgPixelsWidth;
        int     mBgPixelsHeight;
        private boolean m_UnsynchronizedBgPixels = false;
        private boolean m_UnsynchronizedUpdateBgPixels = false;

        PointF  mBgLeftTopPoint;
        PointF  mBgLeftBottomPoint;
        PointF  mBgRightTopPoint;
        PointF  mBgRightBottomPoint;
        float[] mBgMatrix4;
        boolean mBgTranspose;
        private boolean m_UnsynchronizedBgMatrix4 = false;

        float   mInit_minX;
        float   mInit_maxX;
        float   mInit_minY;
        float   mInit_maxY;
        int     mInit_row;
        int     mInit_column;
        float   mInit_warpPoints[];
        int     mInit_numberOfPoint;
        private boolean m_Unsynchronized_init_warp_points = false;
        private boolean m_UnsynchronizedWarp = false;

        float   mWarpPoints[];
        int     mNumberOfPoint;
        private boolean m_UnsynchronizedWarp_curve = false;
        private boolean m_UnsynchronizedWarp_XYValue_and_curve = false;

        int m_numberOfFalling;
        private boolean m_UnsynchronizedNumberOfFalling = false;

        float m_x_values_Falling[];
        float m_y_values_Falling[];
        private boolean m_UnsynchronizedXYValuesFalling = false;

        float mWarpPoints_Falling[];
        int mNumberOfPoint_Falling;
        private boolean m_UnsynchronizedWarp_Falling = false;

        int mBlurRadius[];
        private boolean m_UnsynchronizedBlurRadius_Falling = false;

        boolean m_isFalling = false;
        boolean m_UnsynchronizedIs_Falling = false;

        int m_GridSortIndexArray[];
        private boolean m_UnsynchronizedGridSortIndexArray = false;

        private boolean m_UnsynchronizedMatrix4 = false;
        private boolean m_UnsynchronizedImage = false;
        private boolean m_UnsynchronizedUpdateImage = false;
        private boolean m_UnsynchronizedMaskImage = false;
        private boolean m_UnsynchronizedPaletteMaskImage = false;
        private boolean m_UnsynchronizedPalette = false;

        /**
         * -1 means no layer is pending. Only one index is kept per kind, so if two layers request
         * the same kind before a frame, only the last layer is pushed, and the earlier layer's
         * data waits in LayerInfo until requested again.
         */
        private int     m_UnsynchronizedMatrix4LayerIndex = -1;
        private int     m_UnsynchronizedImageLayerIndex = -1;
        private int     m_UnsynchronizedMaskImageLayerIndex = -1;
        private int     m_UnsynchronizedPaletteMaskImageLayerIndex = -1;
        private int     m_UnsynchronizedPaletteLayerIndex = -1;

        /**
         * Set by asynSnapshotBitmap and cleared right after the next frame's read. Many requests
         * before one frame still lead to a single read.
         */
        private boolean mNeedSnapshot = false;
        private IntBuffer mSnapshotBuffer;
        private int[] mRGBABuff;

        /**
         * Listeners waiting for the next snapshot. The list is replaced with a new empty one after
         * each delivery.
         */
        private ArrayList<AsynSnapshotBitmapListener> mListeners = new ArrayList<AsynSnapshotBitmapListener>();

        int mWidth = 0;
        int mHeight = 0;

        /**
         * Handler() binds to the looper of the thread that constructs the view, usually the UI
         * thread. Snapshot conversion and listener calls run there, not on the GL thread.
         */
        Handler mHandler = new Handler();

        public FPRenderer() {
            m_FPTordeRixViewJNI = new FPTordeRixViewJNI();
        }
        
        /**
         * Only records which layer to flush. The matrix and corners already sit in LayerInfo and
         * are read at flush time.
         */
        public void synchronizedMatrix4(int layerIndex) {
            m_UnsynchronizedMatrix4 = true;
            m_UnsynchronizedMatrix4LayerIndex = layerIndex;
        }
        
        public void synchronizedImagePixels(int layerIndex) {
            m_UnsynchronizedImage = true;
            m_UnsynchronizedImageLayerIndex = layerIndex;
        }

        /**
         * Uses the same layer index field as synchronizedImagePixels. A set on one layer followed
         * by an update on another before a frame makes both flushes target the second layer.
         */
        public void synchronizedUpdateImagePixels(int layerIndex) {
            m_UnsynchronizedUpdateImage = true;
            m_UnsynchronizedImageLayerIndex = layerIndex;
        }
        
        public void synchronizedMaskImagePixels(int layerIndex) {
            m_UnsynchronizedMaskImage = true;
            m_UnsynchronizedMaskImageLayerIndex = layerIndex;
        }
        
        public void synchronizedPaletteMaskImagePixels(int layerIndex) {
            m_UnsynchronizedPaletteMaskImage = true;
            m_UnsynchronizedPaletteMaskImageLayerIndex = layerIndex;
        }

        public void synchronizedPalette(int layerIndex) {
            m_UnsynchronizedPalette = true;
            m_UnsynchronizedPaletteLayerIndex = layerIndex;
        }

        /**
         * Adding the same listener twice has no effect, because contains() checks first. The
         * listener is called once, after the next frame is drawn.
         */
        public void asynSnapshotBitmap(AsynSnapshotBitmapListener listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            mNeedSnapshot = true;
        }
        
        /**
         * Runs on the GL thread. The flag is cleared only when the stored index is in range;
         * otherwise it stays set and the flush is tried again every frame. This and the other
         * layer-based flushes below follow that pattern.
         */
        private void synchronizedMatrix4() {
            if (m_UnsynchronizedMatrix4) {
                m_Lock.lock();
                int layerIndex = m_UnsynchronizedMatrix4LayerIndex;
                if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
                    LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
                    m_FPTordeRixViewJNI.setPositionCoords(layerInfo.mLeftTopPoint,
                            layerInfo.mLeftBottomPoint,
                            layerInfo.mRightTopPoint,
                            layerInfo.mRightBottomPoint,
                            layerIndex);
                    m_FPTordeRixViewJNI.setMatrix4(layerInfo.mMatrix4, layerInfo.mTranspose, layerIndex);
                    m_UnsynchronizedMatrix4 = false;
                }
                m_Lock.unlock();
            }
        }
        private void synchronizedImage() {
            if (m_UnsynchronizedImage) {
                m_Lock.lock();
                int layerIndex = m_UnsynchronizedImageLayerIndex;
                if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
                    LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
                    m_FPTordeRixViewJNI.setImagePixels(layerInfo.mImagePixels, layerInfo.mImageWidth, layerInfo.mImageHeight, layerIndex);
                    m_UnsynchronizedImage = false;
                }
                m_Lock.unlock();
            }
        }
        private void synchronizedUpdateImage() {
            if (m_UnsynchronizedUpdateImage) {
                m_Lock.lock();
                int layerIndex = m_UnsynchronizedImageLayerIndex;
                if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
                    LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
                    m_FPTordeRixViewJNI.updateImagePixels(layerInfo.mImagePixels, layerInfo.mImageWidth, layerInfo.mImageHeight, layerIndex);
                    m_UnsynchronizedUpdateImage = false;
                }
                m_Lock.unlock();
            }
        }
        private void synchronizedMaskImage() {
            if (m_UnsynchronizedMaskImage) {
                m_Lock.lock();
                int layerIndex = m_UnsynchronizedMaskImageLayerIndex;
                if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
                    LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
                    m_FPTordeRixViewJNI.setMaskImagePixels(layerInfo.mMaskImagePixels, layerInfo.mMaskImageWidth, layerInfo.mMaskImageHeight, layerIndex);
                    m_UnsynchronizedMaskImage = false;
                }
                m_Lock.unlock();
            }
        }
        private void synchronizedPaletteMaskImage() {
            if (m_UnsynchronizedPaletteMaskImage) {
                m_Lock.lock();
                int layerIndex = m_UnsynchronizedPaletteMaskImageLayerIndex;
                if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
                    LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
                    m_FPTordeRixViewJNI.setPaletteMaskImagePixels(layerInfo.mPaletteMaskImagePixels, layerInfo.mPaletteMaskImageWidth, layerInfo.mPaletteMaskImageHeight, layerIndex);
                    m_UnsynchronizedPaletteMaskImage = false;
                }
                m_Lock.unlock();
            }
        }
        private void synchronizedPalette() {
            if (m_UnsynchronizedPalette) {
                m_Lock.lock();
                int layerIndex = m_UnsynchronizedPaletteLayerIndex;
                if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
                    LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
                    m_FPTordeRixViewJNI.setPalette(layerInfo.mDh, layerInfo.mDs, layerInfo.mDv, layerInfo.mDc, layerIndex);
                    m_UnsynchronizedPalette = false;
                }
                m_Lock.unlock();
            }
        }
        /**
         * Sends the current X and Y arrays. It runs before the warp-point flushes in onDrawFrame,
         * so the grid is set first within one frame.
         */
        private void synchronizedWarp_init() {
            if (m_UnsynchronizedWarp_init) {
                m_FPTordeRixViewJNI.setXYValues(m_X_values, m_Y_values);

                m_UnsynchronizedWarp_init = false;
            }
        }
        /**
         * Synchronized on the renderer, like set_init_warpPoints. The eight values stored by one
         * call are read as one set, never half from an older call.
         */
        private synchronized void synchronized_init_warp_points() {
            if (m_Unsynchronized_init_warp_points) {
                m_FPTordeRixViewJNI.set_init_warpPoints(mInit_minX, mInit_maxX, mInit_minY, mInit_maxY, mInit_row, mInit_column, mInit_warpPoints, mInit_numberOfPoint);

                m_Unsynchronized_init_warp_points = false;
            }
        }
        private synchronized void synchronizedWarp() {
            if (m_UnsynchronizedWarp) {
                m_FPTordeRixViewJNI.setWarpPoints(mWarpPoints, mNumberOfPoint);

                m_UnsynchronizedWarp = false;
            }
        }
        private synchronized void synchronizedWarp_curve() {
            if (m_UnsynchronizedWarp_curve) {
                m_FPTordeRixViewJNI.setWarpPoints_curve(mWarpPoints, mNumberOfPoint);

                m_UnsynchronizedWarp_curve = false;
            }
        }
        /**
         * Sends the grid values and curve points together, from the same fields that setXYValues
         * and setWarpPoints_curve also write.
         */
        private synchronized void synchronizedWarp_XYValue_and_curve() {
            if (m_UnsynchronizedWarp_XYValue_and_curve) {
                m_FPTordeRixViewJNI.setXYValues_and_warpPoints_curve(m_X_values, m_Y_values, mWarpPoints, mNumberOfPoint);

                m_UnsynchronizedWarp_XYValue_and_curve = false;
            }
        }
        private void synchronizedNumberOfFalling() {
            if (m_UnsynchronizedNumberOfFalling) {
                m_FPTordeRixViewJNI.setNumberOfFalling(m_numberOfFalling);

                m_UnsynchronizedNumberOfFalling = false;
            }
        }
        private void synchronizedXYValuesFalling() {
            if (m_UnsynchronizedXYValuesFalling) {
                m_FPTordeRixViewJNI.setXYValues_Falling(m_x_values_Falling, m_y_values_Falling);

                m_UnsynchronizedXYValuesFalling = false;
            }
        }
        private synchronized void synchronizedWarp_Falling() {
            if (m_UnsynchronizedWarp_Falling) {
                m_FPTordeRixViewJNI.setWarpPoints_Falling(mWarpPoints_Falling, mNumberOfPoint_Falling);

                m_UnsynchronizedWarp_Falling = false;
            }
        }
        private void synchronizedBlurRadius_Falling() {
            if (m_UnsynchronizedBlurRadius_Falling) {
                m_FPTordeRixViewJNI.setBlurRadius_Falling(mBlurRadius);

                m_UnsynchronizedBlurRadius_Falling = false;
            }
        }
        private void synchronizedIs_Falling() {
            if (m_UnsynchronizedIs_Falling) {
                m_FPTordeRixViewJNI.setIsFalling(m_isFalling);

                m_UnsynchronizedIs_Falling = false;
            }
        }
        private void synchronizedBgColor() {
            if (m_UnsynchronizedBgColor) {
                m_FPTordeRixViewJNI.setBackgroundColor(mBgColor_r, mBgColor_g, mBgColor_b, mBgColor_a);

                m_UnsynchronizedBgColor = false;
            }
        }
        private void synchronizedBgPixels() {
            if (m_UnsynchronizedBgPixels) {
                m_FPTordeRixViewJNI.setBackgroundImagePixels(mBgPixels, mBgPixelsWidth, mBgPixelsHeight);

                m_UnsynchronizedBgPixels = false;
            }
        }
        private void synchronizedUpdateBgPixels() {
            if (m_UnsynchronizedUpdateBgPixels) {
                m_FPTordeRixViewJNI.updateBackgroundImagePixels(mBgPixels, mBgPixelsWidth, mBgPixelsHeight);

                m_UnsynchronizedUpdateBgPixels = false;
            }
        }
        /**
         * Sends corner points, matrix and transpose flag in one call, all as stored by the latest
         * setBackgroundMatrix4.
         */
        private void synchronizedBgMatrix4() {
            if (m_UnsynchronizedBgMatrix4) {
                m_FPTordeRixViewJNI.setBackgroundMatrix4(mBgLeftTopPoint, mBgLeftBottomPoint, mBgRightTopPoint, mBgRightBottomPoint, mBgMatrix4, mBgTranspose);

                m_UnsynchronizedBgMatrix4 = false;
            }
        }
        private void synchronizedGridSortIndexArray() {
            if (m_UnsynchronizedGridSortIndexArray) {
                m_FPTordeRixViewJNI.setWarpGridSortIndexArray(m_GridSortIndexArray);

                m_UnsynchronizedGridSortIndexArray = false;
            }
        }
        /**
         * Stores the references without copying and without synchronization. The next frame sends
         * whatever the arrays hold by then.
         */
        public void setXYValues(float[] x_values, float[] y_values) {
            m_X_values = x_values;
            m_Y_values = y_values;

            m_UnsynchronizedWarp_init = true;
        }
        public synchronized void set_init_warpPoints(float minX, float maxX, float minY, float maxY, int row, int column, float[] warpPoints, int numberOfPoint) {
            mInit_minX = minX;
            mInit_maxX = maxX;
            mInit_minY = minY;
            mInit_maxY = maxY;
            mInit_row = row;
            mInit_column = column;
            mInit_warpPoints = warpPoints;
            mInit_numberOfPoint = numberOfPoint;

            m_Unsynchronized_init_warp_points = true;
        }
        public void setWarpGridSortIndexArray(int[] grid_sort_index_array) {
            m_GridSortIndexArray = grid_sort_index_array;

            m_UnsynchronizedGridSortIndexArray = true;
        }
        /**
         * Both point setters write mWarpPoints and mNumberOfPoint. Only the flag chosen here tells
         * the flush whether to call setWarpPoints or setWarpPoints_curve.
         */
        public synchronized void setWarpPoints(float[] warpPoints, int numberOfPoint) {
            mWarpPoints = warpPoints;
            mNumberOfPoint = numberOfPoint;

            m_UnsynchronizedWarp = true;
        }
        public synchronized void setWarpPoints_curve(float[] warpPoints, int numberOfPoint) {
            mWarpPoints = warpPoints;
            mNumberOfPoint = numberOfPoint;

            m_UnsynchronizedWarp_curve = true;
        }
        /**
         * Overwrites the grid values as well, which changes the warp row and column counts that
         * the outer view reports.
         */
        public synchronized void setXYValues_and_warpPoints_curve(float[] x_values, float[] y_values, float[] warpPoints, int numberOfPoint) {
            m_X_values = x_values;
            m_Y_values = y_values;
            mWarpPoints = warpPoints;
            mNumberOfPoint = numberOfPoint;

            m_UnsynchronizedWarp_XYValue_and_curve = true;
        }
        public void setNumberOfFalling(int m_numberOfFalling) {
            this.m_numberOfFalling = m_numberOfFalling;

            m_UnsynchronizedNumberOfFalling = true;
        }
        public void setXYValues_Falling(float[] x_values_Falling, float[] y_values_Falling) {
            m_x_values_Falling = x_values_Falling;
            m_y_values_Falling = y_values_Falling;

            m_UnsynchronizedXYValuesFalling = true;
        }
        public synchronized void setWarpPoints_Falling(float[] warpPoints_Falling, int numberOfPoint_Falling) {
            mWarpPoints_Falling = warpPoints_Falling;
            mNumberOfPoint_Falling = numberOfPoint_Falling;

            m_UnsynchronizedWarp_Falling = true;
        }
        public void setBlurRadius_Falling(int[] blurRadius) {
            mBlurRadius = blurRadius;

            m_UnsynchronizedBlurRadius_Falling = true;
        }
        public void setIsFalling(boolean isFalling) {
            m_isFalling = isFalling;

            m_UnsynchronizedIs_Falling = true;
        }
        public void setBackgroundColor(float r, float g, float b, float a) {
            mBgColor_r = r;
            mBgColor_g = g;
            mBgColor_b = b;
            mBgColor_a = a;
            m_UnsynchronizedBgColor = true;
        }
        /**
         * The set and update background setters write the same three fields and differ only in the
         * flag. If both run before a frame, both flushes send the latest pixels.
         */
        public void setBackgroundImagePixels(int[] pixels, int width, int height) {
            mBgPixels = pixels;
            mBgPixelsWidth = width;
            mBgPixelsHeight = height;
            m_UnsynchronizedBgPixels = true;
        }
        public void updateBackgroundImagePixels(int[] pixels, int width, int height) {
            mBgPixels = pixels;
            mBgPixelsWidth = width;
            mBgPixelsHeight = height;
            m_UnsynchronizedUpdateBgPixels = true;
        }
        public void setBackgroundMatrix4(PointF leftTopPoint, PointF leftBottomPoint, PointF rightTopPoint, PointF rightBottomPoint, float[] matrix4, boolean transpose) {
            mBgLeftTopPoint = leftTopPoint;
            mBgLeftBottomPoint = leftBottomPoint;
            mBgRightTopPoint = rightTopPoint;
            mBgRightBottomPoint = rightBottomPoint;
            mBgMatrix4 = matrix4;
            mBgTranspose = transpose;
            m_UnsynchronizedBgMatrix4 = true;
        }

        /**
         * Per frame, in this order: notify the draw listener, flush every pending value, draw at
         * the current surface size, then read pixels if a snapshot is pending. Reading after draw
         * means the snapshot shows this frame.
         */
        public void onDrawFrame(GL10 gl) {
            // Runs before the flushes, so values set from inside onDraw reach the bridge in this
            // same frame.
            if (mOnDrawListener != null) {
                mOnDrawListener.onDraw();
            }
            // Per-layer matrix, image, mask and palette data go first, then grid values before
            // warp points, then background, then the falling parameters.
            synchronizedMatrix4();
            synchronizedImage();
            synchronizedUpdateImage();
            synchronizedMaskImage();
            synchronizedPaletteMaskImage();
            synchronizedPalette();
            synchronizedWarp_init();
            synchronized_init_warp_points();
            synchronizedWarp();
            synchronizedWarp_curve();
            synchronizedWarp_XYValue_and_curve();
            synchronizedGridSortIndexArray();
            synchronizedBgColor();
            synchronizedBgPixels();
            synchronizedUpdateBgPixels();
            synchronizedBgMatrix4();
            synchronizedNumberOfFalling();
            synchronizedXYValuesFalling();
            synchronizedWarp_Falling();
            synchronizedBlurRadius_Falling();
            synchronizedIs_Falling();
            m_FPTordeRixViewJNI.draw(mWidth, mHeight);
            if(mNeedSnapshot){
                // One int per pixel holds the four RGBA bytes written by glReadPixels. A new array
                // is made for each snapshot, so an earlier conversion still running keeps its own
                // buffer.
                mRGBABuff = new int[mWidth * mHeight];
                mSnapshotBuffer = IntBuffer.wrap(mRGBABuff);
                mSnapshotBuffer.position(0);
                GLES30.glReadPixels(0, 0, mWidth, mHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, mSnapshotBuffer);
                mNeedSnapshot = false;
                // The size and buffer of this read, kept for the conversion: the surface may change size before it runs.
                final int snapW = mWidth, snapH = mHeight;
                final int[] snapBuff = mRGBABuff;
                // The conversion and the listener callbacks are posted to mHandler so the GL
                // thread returns to rendering right away.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mSnapshotBuffer is set before posting and never cleared in the shown
                        // code, so this check passes once any snapshot has been taken.
                        if(mSnapshotBuffer != null){
                            Bitmap bitmap = null;
                            try {
                                // swap the R and B channels and flip the rows vertically
                                int[] pix = new int[snapW * snapH];
                                for (int i = 0; i < snapH; i++) {
                                    for (int j = 0; j < snapW; j++) {
                                        int p = snapBuff[i * snapW + j];
                                        // The red and blue bytes are swapped while alpha and green
                                        // stay in place, which turns the ints glReadPixels wrote
                                        // into the ARGB order Bitmap uses. For example, 0x80112233
                                        // becomes 0x80332211.
                                        int r = (p & 0xff0000) >> 16;
                                        int b = (p & 0x000000ff);
                                        p = (p & 0xff00ff00) | (b << 16) | (r);
                                        // glReadPixels returns the bottom row first, so row i goes
                                        // to row snapH - i - 1. With snapH = 4, row 0 lands in row
                                        // 3 and row 3 in row 0.
                                        pix[(snapH - i - 1) * snapW + j] = p;
                                    }
                                }
                                bitmap = Bitmap.createBitmap(snapW, snapH, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(IntBuffer.wrap(snapBuff));

                                // The bitmap passed on is built from the converted, flipped array
                                // pix.
                                bitmap = Bitmap.createBitmap(pix, snapW, snapH, Bitmap.Config.ARGB_8888);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                bitmap = null;
                            }

                            // Listeners get null if the conversion threw. Replacing the list
                            // afterwards means each registered listener is called only once per
                            // snapshot.
                            for (int i=0; i<mListeners.size(); i++) {
                                mListeners.get(i).asynSnapshotBitmap(bitmap);
                            }
                            mListeners = new ArrayList<AsynSnapshotBitmapListener>();
                            System.gc();
                        }
                    }
                });
            }
        }

        /**
         * Width and height are stored for the next draw call and snapshot read, both of which
         * happen on this same GL thread.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Initialises the bridge on the new GL context before telling the init listener, so the
         * listener can rely on the bridge being ready.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            m_FPTordeRixViewJNI.init();

            if(mGLInitCompletedListener != null){
                mGLInitCompletedListener.initCompleted();
            }
        }
    }

    public interface CompleteShowSnapshotViewListener {
        void complete();
    }

    /**
     * Created in initView with FIT_XY, so a snapshot fills the view's whole area whatever its own
     * size.
     */
    protected ImageView                     mSnapshotImageView;

    /**
     * With show and asynSnapshot both true, it waits for the next frame's snapshot before adding
     * the image view, so the view shows a fresh frame. Otherwise the view is added or removed at
     * once. The listener is called on every path.
     */
    public void showSnapshotView(boolean show, boolean asynSnapshot, CompleteShowSnapshotViewListener listener) {
        if (show) {
            if (asynSnapshot) {
                asynSnapshotBitmap(new AsynSnapshotBitmapListener() {
                    @Override
                    public void asynSnapshotBitmap(Bitmap bitmap) {
                        mSnapshotImageView.setImageBitmap(bitmap);
                        try{
                            // Index 1 puts the image right above the GL surface at index 0 and
                            // below the overlays added later. addView throws IllegalStateException
                            // when the child already has a parent, which the try block catches.
                            addView(mSnapshotImageView, 1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (listener!=null) {
                            listener.complete();
                        }
                    }
                });
            }
            else {
                try{
                    addView(mSnapshotImageView, 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (listener!=null) {
                    listener.complete();
                }
            }
        }
        else {
            try {
                removeView(mSnapshotImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.complete();
            }
        }
    }

    /**
     * Left empty: only move and end of a stroke are handled.
     */
    @Override
    public void touchBegan(FPEditMaskGestureView maskView, PointF pt) {

    }

    /**
     * The magnifier is driven only by layer 0 and only when its mShowMagnifier is true. The crop
     * comes from whichever of layer 0's two mask views owns the gesture view that moved.
     */
    @Override
    public void touchMoved(FPEditMaskGestureView maskView, PointF pt) {
        m_Lock.lock();
        LayerInfo layerInfo = null;
        if (m_LayerInfoList.size() > 0)
            layerInfo = m_LayerInfoList.get(0);
        if (layerInfo != null && layerInfo.mShowMagnifier) {
            float lineRadius = getLineRadius(0);
            // The crop side is the brush radius plus 50 dp. At density 2 with radius 30 that is 30
            // + 100 = 130 px, cropped from (x - 65, y - 65) around the touch point.
            int bmpSize = (int)(lineRadius + dpToPx(50));

            Bitmap magnifierBitmap = null;
            try {
                if (layerInfo.mFPEditMaskView != null && layerInfo.mFPEditPaletteMaskView != null) {
                    if (layerInfo.mFPEditMaskView.mMaskGestureView == maskView) {
                        magnifierBitmap = layerInfo.mFPEditMaskView.screenshot(((int)pt.x - bmpSize/2), ((int)pt.y - bmpSize/2), bmpSize, bmpSize);
                    }
                    else if (layerInfo.mFPEditPaletteMaskView.mMaskGestureView == maskView) {
                        magnifierBitmap = layerInfo.mFPEditPaletteMaskView.screenshot(((int)pt.x - bmpSize/2), ((int)pt.y - bmpSize/2), bmpSize, bmpSize);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Unlocks before the early return, because no finally block would release the lock
            // otherwise.
            if (magnifierBitmap == null) {
                m_Lock.unlock();
                return;
            }

            // The magnifier is added lazily on the first move and removed in touchEnded, so it
            // only exists during a stroke.
            if (indexOfChild(m_MagnifierView) < 0)
                addView(m_MagnifierView);

            // The magnifier is 200 dp square and centred on the touch point: at density 2 it is
            // 400 px with margins of y - 200 and x - 200. Margins can go negative near the edges,
            // which setClipChildren(false) allows to draw.
            int wh = dpToPx(200);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wh, wh);
            layoutParams.topMargin = (int) pt.y - wh/2;
            layoutParams.leftMargin = (int) pt.x - wh/2;
            updateViewLayout(m_MagnifierView, layoutParams);
            m_MagnifierView.setImageBitmap(magnifierBitmap);
        }
        m_Lock.unlock();
    }

    @Override
    public void touchEnded(FPEditMaskGestureView maskView, PointF pt) {
        m_Lock.lock();
        LayerInfo layerInfo = null;
        if (m_LayerInfoList.size() > 0) {
            layerInfo = m_LayerInfoList.get(0);
        }

        if (layerInfo != null && layerInfo.mFPEditMaskView != null && layerInfo.mFPEditMaskView.mMaskGestureView == maskView) {
            // Copies the finished stroke from the mask view into layer 0's pixel array, which also
            // queues it for the bridge. A null bitmap clears the mask to null and 0 by 0.
            Bitmap bitmap = layerInfo.mFPEditMaskView.getMaskImageBitmap();
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height * 4];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                setMaskImagePixels(pixels, width, height, 0);
            } else {
                setMaskImagePixels(null, 0, 0, 0);
            }
        }
        else if (layerInfo != null && layerInfo.mFPEditPaletteMaskView != null && layerInfo.mFPEditPaletteMaskView.mMaskGestureView == maskView) {
            Bitmap bitmap = layerInfo.mFPEditPaletteMaskView.getMaskImageBitmap();
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height * 4];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                setPaletteMaskImagePixels(pixels, width, height, 0);
            } else {
                setPaletteMaskImagePixels(null, 0, 0, 0);
            }
        }

        // Removed at the end of every stroke, whichever view the gesture came from.
        removeView(m_MagnifierView);
        m_Lock.unlock();
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel for positive input. At
     * density 2.75, 50 dp gives 137.5 + 0.5 = 138 px.
     */
    private int dpToPx(float dp){
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * setFlowModel maps these to bridge codes: EditMaskModel 0, EditAnimationModel 1, PlayerModel
     * 2, PaletteModel 3, and SimpleMode and SimpleScalingMode also 2. EditPaletteMaskModel sends
     * no code.
     */
    public enum TordeRixViewModel {
        EditMaskModel,
        EditAnimationModel,
        PlayerModel,
        PaletteModel,
        EditPaletteMaskModel,
        SimpleScalingMode,
        SimpleMode,
    }

    public enum EditMaskModel {
        MaskModel,
        EraseModel,
    }
    /**
     * Callbacks from layer 0's animation view are forwarded to the listener set through
     * setAnimationListener.
     */
    public interface AnimationListener {
        void directionsChanged(ArrayList<FPDirection> directions);
        void addAnchorPoint(int directionIndex, int anchorIndex, PointF pos);
        void adjustAnchorPoint(int directionIndex, int anchorIndex, PointF pos);
        void moveAnchorPointLine(int anchorPointLineIndex, float x, float y);
        void addAnchorPointLine(ArrayList<PointF> line);
        void deleteAnchorPointLine(ArrayList<Integer> anchorPointLineIndexes);
        void addDirection(FPDirection direction);
        void moveDirection(int directionIndex, float x, float y);
        void moveDirectionGroup(long groupID, float x, float y);
        void deleteDirection(ArrayList<Integer> directionIndexes);
        void anchorPointLinesChanged(ArrayList<ArrayList<PointF>> anchorPointLines);

        void directionsSelectChanged(boolean select);
        void anchorPointLinesSelectChanged(boolean select);
    }

    public enum EditAnimationModel {
        AddDirectionModel,
        AddFixedStepDirectionModel,
        MoveDirectionModel,
        AddAnchorPointModel,
        AdjustAnchorPointModel,
        MoveAnchorPointModel,
        SelectModel,
        SelectModel_Or_AddDirectionModel,//SelectDirectionModel或AddDirectionModel模式，发现touch点附近有点则为SelectDirectionModel，否则AddDirectionModel
        SelectDirectionModel,
        SelectAnchorPointModel,
    }

    public interface EditMaskAndAnimationMotionEventListener {
        boolean tordeRixView_onTouchEvent(MotionEvent ev);
    }

    /**
     * Before switching, it flushes the mask the user was painting if the layer is leaving a
     * mask-editing mode. It stores the backup mode when entering PlayerModel, sends the mode code
     * to the bridge, and sets whether the animation view takes touches. Visibility is updated
     * after the lock is released.
     */
    public void setFlowModel(TordeRixViewModel model, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            // Leaving EditMaskModel copies the mask view's bitmap into the layer's mask pixels, so
            // strokes drawn since the last touchEnded are not lost. The block below does the same
            // for the palette mask.
            if (layerInfo.mFPEditMaskView!=null && layerInfo.mFlowModel==TordeRixViewModel.EditMaskModel && model!=TordeRixViewModel.EditMaskModel) {
                Bitmap bitmap = layerInfo.mFPEditMaskView.getMaskImageBitmap();
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height * 4];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    setMaskImagePixels(pixels, width, height, layerIndex);
                } else {
                    setMaskImagePixels(null, 0, 0, layerIndex);
                }
            }
            if (layerInfo.mFPEditPaletteMaskView!=null && layerInfo.mFlowModel==TordeRixViewModel.EditPaletteMaskModel && model!=TordeRixViewModel.EditPaletteMaskModel) {
                Bitmap bitmap = layerInfo.mFPEditPaletteMaskView.getMaskImageBitmap();
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height * 4];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    setPaletteMaskImagePixels(pixels, width, height, layerIndex);
                } else {
                    setPaletteMaskImagePixels(null, 0, 0, layerIndex);
                }
            }

            // The backup is taken only on a real change into PlayerModel. A repeated PlayerModel
            // call therefore keeps the mode from before playback, which setPlaying(false)
            // restores.
            if (model != layerInfo.mFlowModel && model == TordeRixViewModel.PlayerModel) {
                layerInfo.mBackupFlowModel = layerInfo.mFlowModel;
            }
            layerInfo.mFlowModel = model;

            // Entering mask mode closes any anchor-point line still open and stops the animation
            // view from taking touches, so strokes go to the mask view.
            if (layerInfo.mFlowModel == TordeRixViewModel.EditMaskModel) {
                m_Renderer.m_FPTordeRixViewJNI.setFlowModel(0, layerIndex);
                if (layerInfo.mFPEditAnimationView!=null) {
                    layerInfo.mFPEditAnimationView.doneLastAnchorPointLine();
                    layerInfo.mFPEditAnimationView.mOnTouchEventEnabled = false;
                }
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.EditAnimationModel) {
                m_Renderer.m_FPTordeRixViewJNI.setFlowModel(1, layerIndex);
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.mOnTouchEventEnabled = true;
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.PlayerModel) {
                m_Renderer.m_FPTordeRixViewJNI.setFlowModel(2, layerIndex);
                if (layerInfo.mFPEditAnimationView!=null) {
                    layerInfo.mFPEditAnimationView.mOnTouchEventEnabled = true;
                    layerInfo.mFPEditAnimationView.doneLastAnchorPointLine();
                }
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.PaletteModel) {
                m_Renderer.m_FPTordeRixViewJNI.setFlowModel(3, layerIndex);
                if (layerInfo.mFPEditAnimationView!=null) {
                    layerInfo.mFPEditAnimationView.mOnTouchEventEnabled = true;
                    layerInfo.mFPEditAnimationView.doneLastAnchorPointLine();
                }
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.SimpleMode || layerInfo.mFlowModel == TordeRixViewModel.SimpleScalingMode) {
                // Simple modes send the same code as PlayerModel and leave the animation view's
                // touch setting as it was.
                m_Renderer.m_FPTordeRixViewJNI.setFlowModel(2, layerIndex);
            }
        }
        m_Lock.unlock();
        // Called after unlock, and updateViewVisibility takes the lock again.
        updateViewVisibility(layerIndex);
    }

    /**
     * Applies the visibility table for the layer's current mode. Edit modes show their own
     * overlay, and while playing the player and palette modes also hide the overlays they would
     * otherwise show.
     */
    public void updateViewVisibility(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFlowModel == TordeRixViewModel.EditMaskModel) {
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.setVisibility(View.VISIBLE);
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditMaskView.setVisibility(View.VISIBLE);
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.EditAnimationModel) {
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.setVisibility(View.VISIBLE);
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditMaskView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditPaletteMaskView!=null)
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.mOnTouchEventEnabled = true;
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.PlayerModel) {
                // In PlayerModel the direction overlay stays visible while paused and is hidden
                // while playing, so playback is not covered.
                if (layerInfo.mFPEditAnimationView!=null) {
                    if (m_Playing)
                        layerInfo.mFPEditAnimationView.setVisibility(View.INVISIBLE);
                    else
                        layerInfo.mFPEditAnimationView.setVisibility(View.VISIBLE);
                }
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditMaskView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditPaletteMaskView!=null)
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.PaletteModel) {
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditMaskView.setVisibility(View.INVISIBLE);
                // The palette mask is shown only when mShowPaletteMaskView is true and playback is
                // stopped.
                if (layerInfo.mFPEditPaletteMaskView!=null) {
                    if (layerInfo.mShowPaletteMaskView) {
                        if (m_Playing)
                            layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
                        else
                            layerInfo.mFPEditPaletteMaskView.setVisibility(View.VISIBLE);
                    }
                    else
                        layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
                }
            }
            else if (layerInfo.mFlowModel == TordeRixViewModel.SimpleMode || layerInfo.mFlowModel == TordeRixViewModel.SimpleScalingMode) {
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditMaskView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditPaletteMaskView!=null)
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
            }
            else {
                // Reached for EditPaletteMaskModel, which hides all three overlays.
                if (layerInfo.mFPEditAnimationView!=null)
                    layerInfo.mFPEditAnimationView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditMaskView!=null)
                    layerInfo.mFPEditMaskView.setVisibility(View.INVISIBLE);
                if (layerInfo.mFPEditPaletteMaskView!=null)
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.INVISIBLE);
            }
        }
        m_Lock.unlock();
    }

    /**
     * Also sends the flag to the bridge right away on the calling thread. The palette mask view
     * becomes GONE rather than INVISIBLE unless it is enabled and the layer is in PaletteModel.
     */
    public void setShowPaletteMaskView(boolean showPaletteMaskView, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mShowPaletteMaskView = showPaletteMaskView;
            m_Renderer.m_FPTordeRixViewJNI.setShowPaletteMaskView(showPaletteMaskView, layerIndex);
            if (layerInfo.mFPEditPaletteMaskView != null && layerInfo.mShowPaletteMaskView) {
                if (layerInfo.mFlowModel == TordeRixViewModel.PaletteModel)
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.VISIBLE);
                else
                    layerInfo.mFPEditPaletteMaskView.setVisibility(View.GONE);
            }
            else if (layerInfo.mFPEditPaletteMaskView != null)
                layerInfo.mFPEditPaletteMaskView.setVisibility(View.GONE);
        }
        m_Lock.unlock();
    }

    /**
     * Goes straight to the bridge on the calling thread, without the pending-flag path.
     */
    public void setHiddenGLView(boolean hidden) {
        m_Renderer.m_FPTordeRixViewJNI.setHidden(hidden);
    }

    /**
     * Returns PlayerModel when the index is out of range.
     */
    public TordeRixViewModel getFlowModel(int layerIndex) {
        TordeRixViewModel r = TordeRixViewModel.PlayerModel;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mFlowModel;
        }
        m_Lock.unlock();
        return r;
    }
    
    /**
     * Stores the array by reference and marks the layer for a full image set on the next frame.
     * updateImagePixels does the same but marks an update instead.
     */
    public void setImagePixels(int[] imagePixels, int imageWidth, int imageHeight, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mImagePixels = imagePixels;
            layerInfo.mImageWidth = imageWidth;
            layerInfo.mImageHeight = imageHeight;
            
            m_Renderer.synchronizedImagePixels(layerIndex);
        }
        m_Lock.unlock();
    }

    public void updateImagePixels(int[] imagePixels, int imageWidth, int imageHeight, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mImagePixels = imagePixels;
            layerInfo.mImageWidth = imageWidth;
            layerInfo.mImageHeight = imageHeight;

            m_Renderer.synchronizedUpdateImagePixels(layerIndex);
        }
        m_Lock.unlock();
    }

    /**
     * Sets the picture shown behind the strokes in the mask view. This is separate from the pixels
     * sent to the bridge.
     */
    public void setMaskViewBackgroundBitmap(Bitmap bitmap, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setImageBitmap(bitmap);
        }
        m_Lock.unlock();
    }
    public void setPaletteMaskViewBackgroundBitmap(Bitmap bitmap, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setImageBitmap(bitmap);
        }
        m_Lock.unlock();
    }

    /**
     * imageSize is an output of at least two entries, set to width and height. It is zeroed first,
     * so an out-of-range index gives 0 by 0 and a null result. The returned array is the layer's
     * own, not a copy.
     */
    public int[] getImagePixels(int[] imageSize, int layerIndex) {
        imageSize[0] = 0;
        imageSize[1] = 0;
        int[] imagePixels = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            imagePixels = layerInfo.mImagePixels;
            imageSize[0] = layerInfo.mImageWidth;
            imageSize[1] = layerInfo.mImageHeight;
        }
        m_Lock.unlock();
        return imagePixels;
    }
    
    /**
     * Chooses whether strokes on the mask view add to the mask or erase it.
     */
    public void setEditMaskModel(EditMaskModel model, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setModel(model);
        }
        m_Lock.unlock();
    }
    public void setEditPaletteMaskModel(EditMaskModel model, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setModel(model);
        }
        m_Lock.unlock();
    }

    /**
     * Returns MaskModel when the index is out of range or the layer has no mask view.
     */
    public EditMaskModel getEditMaskModel(int layerIndex) {
        EditMaskModel r = EditMaskModel.MaskModel;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                r = layerInfo.mFPEditMaskView.getModel();
        }
        m_Lock.unlock();
        return r;
    }
    public EditMaskModel getEditPaletteMaskModel(int layerIndex) {
        EditMaskModel r = EditMaskModel.MaskModel;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                r = layerInfo.mFPEditPaletteMaskView.getModel();
        }
        m_Lock.unlock();
        return r;
    }
    /**
     * Stores the pixels, queues them for the bridge, and redraws the mask view from them, so the
     * view and the bridge show the same mask. A null array clears the view's mask.
     */
    public void setMaskImagePixels(int[] maskImagePixels, int maskImageWidth, int maskImageHeight, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mMaskImagePixels = maskImagePixels;
            layerInfo.mMaskImageWidth = maskImageWidth;
            layerInfo.mMaskImageHeight = maskImageHeight;

            m_Renderer.synchronizedMaskImagePixels(layerIndex);

            if (layerInfo.mFPEditMaskView!=null) {
                if (maskImagePixels != null) {
                    // Needs at least width × height entries in the array, read row by row with
                    // stride width. Missing entries make setPixels throw.
                    Bitmap maskImageBitmap = Bitmap.createBitmap(maskImageWidth, maskImageHeight, Bitmap.Config.ARGB_8888);
                    maskImageBitmap.setPixels(layerInfo.mMaskImagePixels, 0, maskImageWidth, 0, 0, maskImageWidth, maskImageHeight);
                    layerInfo.mFPEditMaskView.setMaskImageBitmap(maskImageBitmap);
                } else
                    layerInfo.mFPEditMaskView.setMaskImageBitmap(null);
            }
        }
        m_Lock.unlock();
    }
    public void setPaletteMaskImagePixels(int[] paletteMaskImagePixels, int paletteMaskImageWidth, int paletteMaskImageHeight, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mPaletteMaskImagePixels = paletteMaskImagePixels;
            layerInfo.mPaletteMaskImageWidth = paletteMaskImageWidth;
            layerInfo.mPaletteMaskImageHeight = paletteMaskImageHeight;

            m_Renderer.synchronizedPaletteMaskImagePixels(layerIndex);

            if (layerInfo.mFPEditPaletteMaskView!=null) {
                if (paletteMaskImagePixels != null) {
                    Bitmap paletteMaskImageBitmap = Bitmap.createBitmap(paletteMaskImageWidth, paletteMaskImageHeight, Bitmap.Config.ARGB_8888);
                    paletteMaskImageBitmap.setPixels(paletteMaskImagePixels, 0, paletteMaskImageWidth, 0, 0, paletteMaskImageWidth, paletteMaskImageHeight);
                    layerInfo.mFPEditPaletteMaskView.setMaskImageBitmap(paletteMaskImageBitmap);
                } else
                    layerInfo.mFPEditPaletteMaskView.setMaskImageBitmap(null);
            }
        }
        m_Lock.unlock();
    }

    /**
     * Stores the four offsets and queues them for the bridge on the next frame.
     */
    public void setPalette(float dh, float ds, float dv, float dc, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mDh = dh;
            layerInfo.mDs = ds;
            layerInfo.mDv = dv;
            layerInfo.mDc = dc;

            m_Renderer.synchronizedPalette(layerIndex);
        }
        m_Lock.unlock();
    }
    /**
     * Returns four zeros when the index is out of range.
     */
    public float[] getPalette(int layerIndex) {
        float r[] = new float[4];
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r[0] = layerInfo.mDh;
            r[1] = layerInfo.mDs;
            r[2] = layerInfo.mDv;
            r[3] = layerInfo.mDc;
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Same output contract as getImagePixels: imageSize gets width and height or zeros, and the
     * array returned is the stored one.
     */
    public int[] getMaskImagePixels(int[] imageSize, int layerIndex) {
        imageSize[0] = 0;
        imageSize[1] = 0;
        int[] maskImagePixels = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            maskImagePixels = layerInfo.mMaskImagePixels;
            imageSize[0] = layerInfo.mMaskImageWidth;
            imageSize[1] = layerInfo.mMaskImageHeight;
        }
        m_Lock.unlock();
        return maskImagePixels;
    }

    public int[] getPaletteMaskImagePixels(int[] imageSize, int layerIndex) {
        imageSize[0] = 0;
        imageSize[1] = 0;
        int[] paletteMaskImagePixels = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            paletteMaskImagePixels = layerInfo.mPaletteMaskImagePixels;
            imageSize[0] = layerInfo.mPaletteMaskImageWidth;
            imageSize[1] = layerInfo.mPaletteMaskImageHeight;
        }
        m_Lock.unlock();
        return paletteMaskImagePixels;
    }

    public interface AsynSnapshotBitmapListener {
        void asynSnapshotBitmap(Bitmap bitmap);
    }
    /**
     * The listener is called later on the view's handler thread, after the next frame has been
     * drawn.
     */
    public void asynSnapshotBitmap(AsynSnapshotBitmapListener listener) {
        m_Renderer.asynSnapshotBitmap(listener);
    }

    /**
     * Sets the brush radius of the layer's mask view. touchMoved adds this radius to the magnifier
     * crop.
     */
    public void setLineRadius(float r, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setLineRadius(r);
        }
        m_Lock.unlock();
    }
    /**
     * Returns 0 when the index is out of range or the layer has no mask view.
     */
    public float getLineRadius(int layerIndex) {
        float r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                r = layerInfo.mFPEditMaskView.getLineRadius();
        }
        m_Lock.unlock();
        return r;
    }

    public void setPaletteLineRadius(float r, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setLineRadius(r);
        }
        m_Lock.unlock();
    }
    public float getPaletteLineRadius(int layerIndex) {
        float r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                r = layerInfo.mFPEditPaletteMaskView.getLineRadius();
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Any mode other than adding or moving anchor points closes the open anchor-point line. That
     * runs through the public doneLastAnchorPointLine, which takes the lock again.
     */
    public void setEditAnimationModel(EditAnimationModel model, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null) {
                layerInfo.mFPEditAnimationView.setModel(model);
                if (model != EditAnimationModel.AddAnchorPointModel && model != EditAnimationModel.MoveAnchorPointModel) {
                    doneLastAnchorPointLine(layerIndex);
                }
            }
        }
        m_Lock.unlock();
    }

    /**
     * Returns AddDirectionModel when the layer has no animation view.
     */
    public EditAnimationModel getEditAnimationModel(int layerIndex) {
        EditAnimationModel r = EditAnimationModel.AddDirectionModel;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.getModel();
        }
        m_Lock.unlock();
        return r;
    }
    /**
     * Marks the view as changed, so the next setPlaying(true) sends the new directions to the
     * bridge.
     */
    public void setDirections(ArrayList<FPDirection> directions, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null) {
                layerInfo.mFPEditAnimationView.setDirections(directions);
                layerInfo.mFPEditAnimationView.mChanges = true;
            }
        }
        m_Lock.unlock();
    }
    //将返回FPEditAnimationView内部数据，注意使用
    public ArrayList<FPDirection> getDirections(int layerIndex) {
        // Null for an out-of-range index or a layer without an animation view, meaning any layer
        // not created at index 0.
        ArrayList<FPDirection> r = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.directions();
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Also marks the view as changed so playback picks the lines up.
     */
    public void setAnchorPointLines(ArrayList<ArrayList<PointF>> anchorPointLines, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null) {
                layerInfo.mFPEditAnimationView.setAnchorPointLines(anchorPointLines);
                layerInfo.mFPEditAnimationView.mChanges = true;
            }
        }
        m_Lock.unlock();
    }

    /**
     * Sends the view's lists to the bridge at once, with false where setPlaying passes true.
     * mChanges is left unchanged, so the next setPlaying(true) also sends them.
     */
    public void updateAnimationParameters_realtime(ArrayList<FPDirection> directions, ArrayList<ArrayList<PointF>> anchorPointLines, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null) {
                layerInfo.mFPEditAnimationView.setDirections(directions);
                layerInfo.mFPEditAnimationView.setAnchorPointLines(anchorPointLines);
                m_Renderer.m_FPTordeRixViewJNI.setAnimationParameters(layerInfo.mFPEditAnimationView.directions(),
                                                                     layerInfo.mFPEditAnimationView.anchorPointLines(),
                                                                     false, layerIndex);
            }
        }
        m_Lock.unlock();
    }

    //将返回FPEditAnimationView内部数据，注意使用
    public ArrayList<ArrayList<PointF>> getAnchorPointLines(int layerIndex) {
        ArrayList<ArrayList<PointF>> r = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.anchorPointLines();
        }
        m_Lock.unlock();
        return r;
    }
    
    /**
     * Passed straight to the bridge on the calling thread, like the split-line calls below.
     */
    public int minTotalFramesFromVelocity(double velocity, int layerIndex) {
        return m_Renderer.m_FPTordeRixViewJNI.minTotalFramesFromVelocity(velocity, layerIndex);
    }

    public void doneLastAnchorPointLine(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.doneLastAnchorPointLine();
        }
        m_Lock.unlock();
    }

    public void setPreviewMaxPixel(long maxPixel) {
        m_Renderer.m_FPTordeRixViewJNI.setPreviewMaxPixel(maxPixel);
    }

    public void setSplitLineModel(boolean enable, int layerIndex) {
        m_Renderer.m_FPTordeRixViewJNI.setSplitLineModel(enable, layerIndex);
    }
    public boolean getSplitLineModel(int layerIndex) {
        return m_Renderer.m_FPTordeRixViewJNI.getSplitLineModel(layerIndex);
    }
    
    public void setSplitLine(ArrayList<PointF> splitLine, int layerIndex) {
        m_Renderer.m_FPTordeRixViewJNI.setSplitLine(splitLine, layerIndex);
    }

    public void removeLastAnchorPointLineLastPoint(int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.removeLastAnchorPointLineLastPoint();
        }
        m_Lock.unlock();
    }

    public boolean isExistsLastAnchorPointLine(int layerIndex) {
        boolean r = false;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.isExistsLastAnchorPointLine();
        }
        m_Lock.unlock();
        return r;
    }
    
    /**
     * Clamps to the range 1 to 10 before sending: 0.5 becomes 1, 12 becomes 10 and 4.5 stays 4.5.
     */
    public void setVelocity(double velocity, int layerIndex) {
        if (velocity < 1)
            velocity = 1;
        if (velocity > 10)
            velocity = 10;
        
        m_Renderer.m_FPTordeRixViewJNI.setVelocity(velocity, layerIndex);
    }
    public double getVelocity(int layerIndex) {
        return m_Renderer.m_FPTordeRixViewJNI.getVelocity(layerIndex);
    }

    /**
     * Read by updateViewVisibility, which hides the overlays of player and palette modes while
     * this is true.
     */
    private boolean m_Playing = false;
    /**
     * Stores the flag first, because setFlowModel calls updateViewVisibility, which reads it. Then
     * every layer goes into PlayerModel, or back to its backup mode. Changed animation data is
     * sent, and the bridge's result string is returned.
     */
    public String setPlaying(boolean playing) {
        m_Playing = playing;
        if (m_Playing) {
            for (int i=0; i<m_LayerInfoList.size(); i++)
                setFlowModel(TordeRixViewModel.PlayerModel, i);
        }
        else {
            for (int i=0; i<m_LayerInfoList.size(); i++) {
                LayerInfo layerInfo = m_LayerInfoList.get(i);
                setFlowModel(layerInfo.mBackupFlowModel, i);
            }
        }

        // Calls updateViewVisibility again for every layer, after all mode changes are done.
        for (int i=0; i<m_LayerInfoList.size(); i++) {
            updateViewVisibility(i);
        }

        // Only layers whose animation view was edited since the last send have their data sent
        // again, and the flag is then cleared.
        for (int i=0; i<m_LayerInfoList.size(); i++) {
            LayerInfo layerInfo = m_LayerInfoList.get(i);
            if (layerInfo.mFPEditAnimationView!=null) {
                //更新播放时的传入数据 for play flow
                if (m_Playing && layerInfo.mFPEditAnimationView.mChanges) {
                    m_Renderer.m_FPTordeRixViewJNI.setAnimationParameters(layerInfo.mFPEditAnimationView.directions(),
                            layerInfo.mFPEditAnimationView.anchorPointLines(),
                            true, i);
                    layerInfo.mFPEditAnimationView.mChanges = false;
                }
            }
        }

        return m_Renderer.m_FPTordeRixViewJNI.setPlaying(m_Playing);
    }

    public boolean getPlaying() {
        return m_Playing;
    }
    
    /**
     * Sets the colour used to draw the mask on the layer's mask view. The palette mask has its own
     * colour below.
     */
    public void setMaskColor(int color, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setMaskColor(color);
        }
        m_Lock.unlock();
    }
    
    public int getMaskColor(int layerIndex) {
        int r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditMaskView!=null)
                r = layerInfo.mFPEditMaskView.getMaskColor();
        }
        m_Lock.unlock();
        return r;
    }

    public void setPaletteMaskColor(int color, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setMaskColor(color);
        }
        m_Lock.unlock();
    }

    public int getPaletteMaskColor(int layerIndex) {
        int r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                r = layerInfo.mFPEditPaletteMaskView.getMaskColor();
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Only layer 0's setting is read by touchMoved.
     */
    public void setShowMagnifier(boolean showMagnifier, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mShowMagnifier = showMagnifier;
        }
        m_Lock.unlock();
    }
    public boolean getShowMagnifier(int layerIndex) {
        boolean r = false;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mShowMagnifier;
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * One magnifier is shared by all layers, so its border settings apply whatever layer is being
     * edited.
     */
    public void setMagnifierBorderColor(int color) {
        m_MagnifierView.setBorderColor(color);
    }
    public int getMagnifierBorderColor() {
        return m_MagnifierView.getBorderColor();
    }
    public void setMagnifierBorderWidth(int width) {
        m_MagnifierView.setBorderWidth(width);
    }
    public int getMagnifierBorderWidth() {
        return m_MagnifierView.getBorderWidth();
    }

    public void setDirectionColor(int color, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setDirectionColor(color);
        }
        m_Lock.unlock();
    }
    public int getDirectionColor(int layerIndex) {
        int r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.getDirectionColor();
        }
        m_Lock.unlock();
        return r;
    }

    public void setSelectedDirectionColor(int color, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setSelectedDirectionColor(color);
        }
        m_Lock.unlock();
    }
    public int getSelectedDirectionColor(int layerIndex) {
        int r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.getSelectedDirectionColor();
        }
        m_Lock.unlock();
        return r;
    }

    public void setAnchorPointLineColor(int color, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setAnchorPointLineColor(color);
        }
        m_Lock.unlock();
    }
    public int getAnchorPointLineColor(int layerIndex) {
        int r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.getAnchorPointLineColor();
        }
        m_Lock.unlock();
        return r;
    }

    public void setSelectedAnchorPointLineColor(int color, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setSelectedAnchorPointLineColor(color);
        }
        m_Lock.unlock();
    }
    public int getSelectedAnchorPointLineColor(int layerIndex) {
        int r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView!=null)
                r = layerInfo.mFPEditAnimationView.getSelectedAnchorPointLineColor();
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Returns the layer's animation view itself, or null for layers created at any index other
     * than 0.
     */
    public FPEditAnimationView getEditAnimationView(int layerIndex) {
        FPEditAnimationView r = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mFPEditAnimationView;
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Applies the scale to the layer's three overlays and to the shared magnifier. When several
     * layers are scaled, the magnifier keeps the last value. The translation and rotation setters
     * below do the same.
     */
    public void setScaleX(float x, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);

            layerInfo.mSx = x;

            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setScaleX(x);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setScaleX(x);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setScaleX(x);
            if (m_MagnifierView!=null)
                m_MagnifierView.setScaleX(x);
        }
        m_Lock.unlock();
    }
    /**
     * Returns 1 when the index is out of range.
     */
    public float getScaleX(int layerIndex) {
        float r = 1;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mSx;
        }
        m_Lock.unlock();
        return r;
    }
    public void setScaleY(float y, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);

            layerInfo.mSy = y;

            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setScaleY(y);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setScaleY(y);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setScaleY(y);
            if (m_MagnifierView!=null)
                m_MagnifierView.setScaleY(y);
        }
        m_Lock.unlock();
    }
    public float getScaleY(int layerIndex) {
        float r = 1;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mSy;
        }
        m_Lock.unlock();
        return r;
    }
    public void setTranslationX(float x, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);

            layerInfo.mTx = x;

            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setTranslationX(x);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setTranslationX(x);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setTranslationX(x);
            if (m_MagnifierView!=null)
                m_MagnifierView.setTranslationX(x);
        }
        m_Lock.unlock();
    }
    public float getTranslationX(int layerIndex) {
        float r = 1;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mTx;
        }
        m_Lock.unlock();
        return r;
    }
    public void setTranslationY(float y, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);

            layerInfo.mTy = y;

            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setTranslationY(y);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setTranslationY(y);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setTranslationY(y);
            if (m_MagnifierView!=null)
                m_MagnifierView.setTranslationY(y);
        }
        m_Lock.unlock();
    }
    public float getTranslationY(int layerIndex) {
        float r = 1;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mTy;
        }
        m_Lock.unlock();
        return r;
    }
    public void setRotation(float rotation, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);

            layerInfo.mRotation = rotation;

            if (layerInfo.mFPEditAnimationView!=null)
                layerInfo.mFPEditAnimationView.setRotation(rotation);
            if (layerInfo.mFPEditMaskView!=null)
                layerInfo.mFPEditMaskView.setRotation(rotation);
            if (layerInfo.mFPEditPaletteMaskView!=null)
                layerInfo.mFPEditPaletteMaskView.setRotation(rotation);
            if (m_MagnifierView!=null)
                m_MagnifierView.setRotation(rotation);
        }
        m_Lock.unlock();
    }
    /**
     * Returns 0 when the index is out of range.
     */
    public float getRotation(int layerIndex) {
        float r = 0;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mRotation;
        }
        m_Lock.unlock();
        return r;
    }

    private EditMaskAndAnimationMotionEventListener m_EditMaskAndAnimationMotionEventListener = null;
    /**
     * Stored as well as applied, so addLayer passes it to the views of layers created later.
     */
    public void setEditMaskAndAnimationMotionEventListener(EditMaskAndAnimationMotionEventListener listener) {
        m_EditMaskAndAnimationMotionEventListener = listener;
        for (int layerIndex=0; layerIndex<m_LayerInfoList.size(); layerIndex++) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            if (layerInfo.mFPEditAnimationView != null)
                layerInfo.mFPEditAnimationView.setEditMaskAndAnimationMotionEventListener(listener);
            if (layerInfo.mFPEditMaskView != null)
                layerInfo.mFPEditMaskView.setEditMaskAndAnimationMotionEventListener(listener);
            if (layerInfo.mFPEditPaletteMaskView != null)
                layerInfo.mFPEditPaletteMaskView.setEditMaskAndAnimationMotionEventListener(listener);
        }
    }

    /**
     * Appends a layer at the end. Only when the list is empty does this land at index 0 and get
     * edit views.
     */
    public void addLayer() {
        addLayer(m_LayerInfoList.size());
    }

    /**
     * Clamps the index into [0, size] and inserts a new LayerInfo there, then tells the bridge the
     * same index. For example, addLayer(-3) with two layers inserts at 0, and that layer gets the
     * three edit views and becomes the one touch handling uses.
     */
    public void addLayer(int index) {
        m_Lock.lock();
        if (index < 0)
            index = 0;
        if (index > m_LayerInfoList.size())
            index = m_LayerInfoList.size();
        LayerInfo layerInfo = new LayerInfo();
        if (index == 0)
            initAnimationViews(layerInfo);
        if (layerInfo.mFPEditAnimationView != null)
            layerInfo.mFPEditAnimationView.setEditMaskAndAnimationMotionEventListener(m_EditMaskAndAnimationMotionEventListener);
        if (layerInfo.mFPEditMaskView != null)
            layerInfo.mFPEditMaskView.setEditMaskAndAnimationMotionEventListener(m_EditMaskAndAnimationMotionEventListener);
        if (layerInfo.mFPEditPaletteMaskView != null)
            layerInfo.mFPEditPaletteMaskView.setEditMaskAndAnimationMotionEventListener(m_EditMaskAndAnimationMotionEventListener);

        // The Java list and the bridge are changed with the same index under the lock, keeping
        // layer indices aligned on both sides.
        m_LayerInfoList.add(index, layerInfo);
        m_Renderer.m_FPTordeRixViewJNI.addLayer(index);

        m_Lock.unlock();
    }

    /**
     * Both branches remove the layer object and insert it at to. For layers [A, B, C], moving 0 to
     * 2 gives [B, C, A] and moving 2 to 0 gives [C, A, B]. The bridge gets the same from and to.
     */
    public void moveLayer(int from, int to) {
        m_Lock.lock();
        if (from>=0 && from<m_LayerInfoList.size() &&
                to>=0 && to<m_LayerInfoList.size() &&
                from != to) {
            if (from < to) {
                LayerInfo tmpLayerInfo = m_LayerInfoList.get(from);
                m_LayerInfoList.remove(tmpLayerInfo);
                m_LayerInfoList.add(to, tmpLayerInfo);
            }
            else {
                LayerInfo tmpLayerInfo = m_LayerInfoList.get(from);
                m_LayerInfoList.remove(tmpLayerInfo);
                m_LayerInfoList.add(to, tmpLayerInfo);
            }
        }

        m_Renderer.m_FPTordeRixViewJNI.moveLayer(from, to);

        m_Lock.unlock();
    }

    /**
     * Removes the layer from the Java list and the bridge at the same index, so later indices
     * shift down by one on both sides.
     */
    public void removeLayer(int index) {
        m_Lock.lock();
        if (index>=0 && index<m_LayerInfoList.size())
            m_LayerInfoList.remove(index);

        m_Renderer.m_FPTordeRixViewJNI.removeLayer(index);
        m_Lock.unlock();
    }

    /**
     * Builds the animation overlay and two mask overlays (mask and palette mask) for one layer and
     * adds them as children. Added in this order they stack above the GL surface, with the palette
     * mask on top.
     */
    private void initAnimationViews(LayerInfo layerInfo) {
        layerInfo.mFPEditAnimationView = new FPEditAnimationView(getContext());
        layerInfo.mFPEditAnimationView.mTordeRixView = this;
        // Each callback reads m_AnimationListener when the event arrives, so a listener set later
        // still receives events from views created earlier.
        layerInfo.mFPEditAnimationView.setAnimationListener(new FPEditAnimationView.AnimationListener() {
            @Override
            public void directionsChanged(ArrayList<FPDirection> directions) {
                if (m_AnimationListener != null)
                    m_AnimationListener.directionsChanged(directions);
            }

            @Override
            public void addAnchorPoint(int directionIndex, int anchorIndex, PointF pos) {
                if (m_AnimationListener!=null)
                    m_AnimationListener.addAnchorPoint(directionIndex, anchorIndex, pos);
            }

            @Override
            public void adjustAnchorPoint(int directionIndex, int anchorIndex, PointF pos) {
                if (m_AnimationListener != null)
                    m_AnimationListener.adjustAnchorPoint(directionIndex, anchorIndex, pos);
            }

            @Override
            public void moveAnchorPointLine(int anchorPointLineIndex, float x, float y) {
                if (m_AnimationListener != null)
                    m_AnimationListener.moveAnchorPointLine(anchorPointLineIndex, x, y);
            }

            @Override
            public void addAnchorPointLine(ArrayList<PointF> line) {
                if (m_AnimationListener != null)
                    m_AnimationListener.addAnchorPointLine(line);
            }

            @Override
            public void deleteAnchorPointLine(ArrayList<Integer> anchorPointLineIndexes) {
                if (m_AnimationListener != null)
                    m_AnimationListener.deleteAnchorPointLine(anchorPointLineIndexes);
            }

            @Override
            public void addDirection(FPDirection direction) {
                if (m_AnimationListener != null)
                    m_AnimationListener.addDirection(direction);
            }

            @Override
            public void moveDirection(int directionIndex, float x, float y) {
                if (m_AnimationListener != null)
                    m_AnimationListener.moveDirection(directionIndex, x, y);
            }

            @Override
            public void moveDirectionGroup(long groupID, float x, float y) {
                if (m_AnimationListener != null)
                    m_AnimationListener.moveDirectionGroup(groupID, x, y);
            }

            @Override
            public void deleteDirection(ArrayList<Integer> directionIndexes) {
                if (m_AnimationListener != null)
                    m_AnimationListener.deleteDirection(directionIndexes);
            }

            @Override
            public void anchorPointLinesChanged(ArrayList<ArrayList<PointF>> anchorPointLines) {
                if (m_AnimationListener != null)
                    m_AnimationListener.anchorPointLinesChanged(anchorPointLines);
            }

            @Override
            public void directionsSelectChanged(boolean select) {
                if(m_AnimationListener != null){
                    m_AnimationListener.directionsSelectChanged(select);
                }
            }

            @Override
            public void anchorPointLinesSelectChanged(boolean select) {
                if(m_AnimationListener != null){
                    m_AnimationListener.anchorPointLinesSelectChanged(select);
                }
            }
        });
        layerInfo.mFPEditMaskView = new FPEditMaskView(getContext());
        // Routing both gesture views to this class is what lets touchMoved and touchEnded tell
        // which mask view a stroke came from.
        layerInfo.mFPEditMaskView.mMaskGestureView.mTouchListener = this;
        layerInfo.mFPEditPaletteMaskView = new FPEditMaskView(getContext());
        layerInfo.mFPEditPaletteMaskView.mMaskGestureView.mTouchListener = this;

        addView(layerInfo.mFPEditAnimationView);
        addView(layerInfo.mFPEditMaskView);
        addView(layerInfo.mFPEditPaletteMaskView);
    }

    /**
     * Builds the GL surface with an OpenGL ES 3 context and this view's renderer, plus the
     * magnifier and snapshot views. The magnifier and snapshot image are not added here;
     * touchMoved and showSnapshotView add them when needed.
     */
    private void initView(Context context) {
        this.setBackgroundColor(Color.BLACK);

        mGLSurfaceView = new GLSurfaceView(context);
        mGLSurfaceView.setEGLContextClientVersion(3);
        m_Renderer = new FPRenderer();
        // setRenderer starts the GL thread. m_Renderer must already exist because every public
        // setter uses it.
        mGLSurfaceView.setRenderer(m_Renderer);

        m_MagnifierView = new FPMagnifierView(context);

        mSnapshotImageView = new ImageView(context);
        mSnapshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Lets children draw outside their bounds, so the magnifier still shows when its margins
        // go negative near an edge.
        setClipChildren(false);
        addView(mGLSurfaceView);
    }

    public FPTordeRixView(Context context) {
        super(context);
        initView(context);
    }

    public interface OnDrawListener {
        void onDraw();
    }

    /**
     * Called on the GL thread at the start of each frame, before pending values are flushed.
     */
    private OnDrawListener mOnDrawListener;
    public void setOnDrawListener(OnDrawListener onDrawListener) {
        mOnDrawListener = onDrawListener;
    }

    private AnimationListener  m_AnimationListener = null;

    public void setAnimationListener(AnimationListener animationListener) {
        m_AnimationListener = animationListener;
    }

    /**
     * Stores the corner points, matrix and transpose flag by reference, and queues the layer for
     * synchronizedMatrix4 on the next frame.
     */
    public void setMatrix4(PointF leftTopPoint, PointF leftBottomPoint, PointF rightTopPoint, PointF rightBottomPoint, float[] matrix4, boolean transpose, int layerIndex) {
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            layerInfo.mLeftTopPoint = leftTopPoint;
            layerInfo.mLeftBottomPoint = leftBottomPoint;
            layerInfo.mRightTopPoint = rightTopPoint;
            layerInfo.mRightBottomPoint = rightBottomPoint;
            layerInfo.mMatrix4 = matrix4;
            layerInfo.mTranspose = transpose;
            m_Renderer.synchronizedMatrix4(layerIndex);
        }
        m_Lock.unlock();
    }

    /**
     * The background transform is not tied to any layer. It goes to the renderer and is sent on
     * the next frame.
     */
    public void setBackgroundMatrix4(PointF leftTopPoint, PointF leftBottomPoint, PointF rightTopPoint, PointF rightBottomPoint, float[] matrix4, boolean transpose) {
        m_Renderer.setBackgroundMatrix4(leftTopPoint, leftBottomPoint, rightTopPoint, rightBottomPoint, matrix4, transpose);
    }

    /**
     * Returns the stored matrix array itself, or null before setMatrix4 or for an out-of-range
     * index.
     */
    public float[] getMatrix4(int layerIndex) {
        float r[] = null;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mMatrix4;
        }
        m_Lock.unlock();
        return r;
    }
    public boolean getTranspose(int layerIndex) {
        boolean r = false;
        m_Lock.lock();
        if (layerIndex>=0 && layerIndex<m_LayerInfoList.size()) {
            LayerInfo layerInfo = m_LayerInfoList.get(layerIndex);
            r = layerInfo.mTranspose;
        }
        m_Lock.unlock();
        return r;
    }

    /**
     * Only layer 0 decides. In SimpleScalingMode every event goes to the motion-event listener and
     * is consumed; otherwise FrameLayout's own handling runs. With no layers the event is not
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = false;
        m_Lock.lock();

        if (m_LayerInfoList.size() > 0) {
            LayerInfo layerInfo = m_LayerInfoList.get(0);
            if (layerInfo.mFlowModel == TordeRixViewModel.SimpleScalingMode) {
                if (m_EditMaskAndAnimationMotionEventListener != null)
                    m_EditMaskAndAnimationMotionEventListener.tordeRixView_onTouchEvent(event);
                r = true;
            } else {
                r = super.onTouchEvent(event);
            }
        }

        m_Lock.unlock();
        return r;
    }

}
