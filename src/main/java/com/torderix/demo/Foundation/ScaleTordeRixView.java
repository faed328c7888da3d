/*
 * Keeps an image layer's on-screen view transform and its GL model matrix in step with one stored
 * layer-coordinate record. The corner and transform getters and the writers find that record
 * through getCurrentModelLayerCoordInfo, which picks the self single layer record, the keyframe
 * item at the playhead, or layer 0's window record. Touch gestures turn drags, pinches and turns
 * into translation, scale and rotation, store them in the record, then rebuild view properties and
 * a 4x4 matrix through setMatrix4. The resume methods replay stored matrix, warp, sway or falling
 * state into the SDK view, and the reset button's alpha follows whether the result is an identity
 * transform.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Falling.FallingBottomToolView;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.sdk.FPTordeRixView;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Acts as its own edit touch listener, so the gesture fields below carry state from one touch
 * event to the next.
 */
public class ScaleTordeRixView extends FPTordeRixView implements FPTordeRixView.EditMaskAndAnimationMotionEventListener
{
   /**
    * Set by the owning activity; touch handling, resetMatrix4 and the warp setter overrides read
    * it directly, so it must be assigned before those run.
    */
   public EditImageActivity mEditImageActivity = null;

   private BorderView mBorderView = null;

   /**
    * When true, getCurrentModelLayerCoordInfo returns the layer's self single layer record and
    * matrix building uses the layer's own aspect with no initial scale factor;
    * setIsSelfSingleLayerModel changes it and reapplies the stored transform.
    */
   private boolean mIsSelfSingleLayerModel = false; // 是否是自身的单图层模式 默认是false

   /**
    * Finger 0 position at the previous handled event; null means the next event seeds it instead
    * of moving anything.
    */
   private PointF mStartPoint0 = null;

   private PointF mStartPoint1 = null;

   /**
    * Finger distance in pixels at the previous pinch event; -1 while no pinch is in progress.
    */
   private float mD1 = -1f;

   private PointF mEndPoint0 = null;

   private PointF mEndPoint1 = null;

   /**
    * Finger distance at the current pinch event; after each move it becomes the next mD1, so every
    * scale step is relative to the last event only.
    */
   private float mD2 = -1f;

   /**
    * Angle of the finger pair at the previous event, in degrees as returned by getDegree.
    */
   private float mStarTRotation = 0;

   private float mEndTRotation = 0;

   /**
    * Result of the latest identity check; the runnables posted by the setters read it when they
    * run to choose the reset button's alpha.
    */
   private boolean mIdentityMThis = true;

   /**
    * The border view is added as a child of the SDK view, and registering this object as the
    * listener routes edit touches to tordeRixView_onTouchEvent.
    */
   public ScaleTordeRixView(Context context)
   {
      super(context);

      mBorderView = new BorderView(context);
      addView(mBorderView);

      setEditMaskAndAnimationMotionEventListener(this);
   }

   public boolean isIdentityMThis()
   {
      return mIdentityMThis;
   }

   /**
    * Switching mode changes which record getCurrentModelLayerCoordInfo returns, so resumeMatrix4
    * reapplies that record straight away.
    */
   public void setIsSelfSingleLayerModel(boolean isSelfSingleLayerModel)
   {
      mIsSelfSingleLayerModel = isSelfSingleLayerModel;
      resumeMatrix4();
   }

   public boolean getIsSelfSingleLayerModel()
   {
      return mIsSelfSingleLayerModel;
   }

   /**
    * Multiplies the 2D point R, taken as (x, y, 0, 1), by the column-major 4x4 matrix T and writes
    * only the resulting x and y into E. For example, a T that is identity except T[12] = 0.5 maps
    * (0, 0) to (0.5, 0). The w component is not divided out.
    */
   static void MP(float T[], float R[], float E[]) // E[2]
   {
      float r[] = new float[4];
      r[0] = R[0];
      r[1] = R[1];
      r[2] = 0;
      r[3] = 1;

      E[0] = T[0] * r[0] + T[4] * r[1] + T[8] * r[2] + T[12] * r[3];
      E[1] = T[1] * r[0] + T[5] * r[1] + T[9] * r[2] + T[13] * r[3];
   }

   /**
    * Returns null when layer 0 is missing. Every corner, scale, translation and rotation getter
    * below goes through this lookup, so their values depend on the mode flag and on the playhead.
    */
   public LayerCoordInfo getCurrentModelLayerCoordInfo()
   {
      com.torderix.demo.EditImage.LayerModel.LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
      if(null == currentLayerInfo)
      {
         return null;
      }

      // Self single layer mode wins over keyframes and the window record.
      if(mIsSelfSingleLayerModel)
      {
         return currentLayerInfo.getSelfSingleLayerCoordInfo();
      }

      // With coordinate keyframes, the item for the current playhead is used, so edits land on
      // that keyframe.
      if(currentLayerInfo.mLayerCoordKeyFrameInfo.existKeyFrame())
      {
         // The layer's own start PTS is the fallback when the timeline or its first thumbnail view
         // is not available.
         long pts = currentLayerInfo.mSelfStartPTS;
         if(null != mEditImageActivity && null != mEditImageActivity.mTimelinePanelView && null != mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView())
         {
            pts = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
         }

         return currentLayerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(pts).getLayerCoordInfo();
      }

      return currentLayerInfo.getWindowLayerCoordInfo();
   }

   /**
    * Writes all four corners into the current record, then rebuilds view properties and matrix
    * from it; does nothing when no record exists.
    */
   public void setPositionCoords(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom)
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return;
      }

      layerCoordInfo.setLeftTopPoint(leftTop);
      layerCoordInfo.setLeftBottomPoint(leftBottom);
      layerCoordInfo.setRightTopPoint(rightTop);
      layerCoordInfo.setRightBottomPoint(rightBottom);

      resumeMatrix4();
   }


   // --------------------------------------------------------------------------------------------------------------------------------------
   public class BorderView extends View
   {
      /**
       * Stroke paint shared with setShowBorder, which changes its colour.
       */
      public Paint mPaint = null;

      /**
       * Round joins and caps with a white stroke; the stroke width is set at draw time rather than
       * here.
       */
      public BorderView(Context context)
      {
         super(context);

         mPaint = new Paint();
         mPaint.setAntiAlias(true); //设置抗锯齿
         mPaint.setStyle(Paint.Style.STROKE); //设置空心
         mPaint.setStrokeJoin(Paint.Join.ROUND);
         mPaint.setStrokeCap(Paint.Cap.ROUND);
         mPaint.setColor(Color.WHITE);
      }

      @Override
      public void onDraw(Canvas canvas)
      {
         super.onDraw(canvas);

         getScaleX();
         // 1.5 dp converted to pixels on each draw; the rectangle spans the view's full bounds.
         mPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
         canvas.drawRect(0, 0,  getWidth(), getHeight(), mPaint);
      }
   }

   /**
    * Shows or hides the border in white.
    */
   public void setShowBorder(boolean isShow)
   {
      setShowBorder(isShow, Color.WHITE);
   }
   /**
    * The colour is applied even when the border is hidden. Visibility is controlled by alpha only,
    * so the border view keeps its layout. The one-argument overload passes opaque white.
    */
   public void setShowBorder(boolean isShow, int color)
   {
      mBorderView.mPaint.setColor(color);
      mBorderView.invalidate();

      mBorderView.setAlpha(isShow ? 1.0f : 0.0f);
   }
   // --------------------------------------------------------------------------------------------------------------------------------------


   // 设置初始化的缩放比率（sx,sy)
   public void setInitializeSxy(float sx, float sy)
   {
      // Stores the initial scale on the current layer, where resumeMatrix4, isIdentityM,
      // setMatrix4 and the pinch handlers read it back.
      WindowInfo.shareWindowInfo().getCurrentLayerInfo().mInitializeSx = sx;
      WindowInfo.shareWindowInfo().getCurrentLayerInfo().mInitializeSy = sy;

      // The view scale is set before the record lookup, so it changes even when no record exists
      // and the method returns early.
      this.setScaleX(sx, 0);
      this.setScaleY(sy, 0);


      // （一）、算纯粹由缩放矩阵构成的矩阵
      float y1_matrixScale[] = new float[16];
      // A pure scale matrix: for sx 0.5 and sy 2 its diagonal is 0.5, 2, 1, 1. isIdentityM uses
      // the same matrix as its reference outside self single layer mode, so right after this call
      // the transform counts as identity when the corners and rotation are at their defaults.
      Matrix.setIdentityM(y1_matrixScale, 0);
      Matrix.scaleM(y1_matrixScale, 0, sx, sy, 1);

      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if(null == layerCoordInfo)
      {
         return;
      }

      setMatrix4(layerCoordInfo.getLeftTopPoint(),
                 layerCoordInfo.getLeftBottomPoint(),
                 layerCoordInfo.getRightTopPoint(),
                 layerCoordInfo.getRightBottomPoint(),
                 y1_matrixScale,
                 false);
   }

   /**
    * Hands the corners and model matrix to the SDK for image index 0, then recomputes
    * mIdentityMThis. For page types other than 10, 5, 0 and 4 the reset button is shown only when
    * the transform is not identity and playback is stopped, and hidden otherwise.
    */
   public void setMatrix4(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom, float mImageModelMatrix[], boolean isGLThread)
   {
      super.setMatrix4(leftTop, leftBottom, rightTop, rightBottom, mImageModelMatrix, isGLThread, 0);

      {
         mIdentityMThis = isIdentityM(mImageModelMatrix); // 是否为单位阵了
         if(null != mEditImageActivity && mEditImageActivity.mPageType != 10
            && mEditImageActivity.mPageType != 5
            && mEditImageActivity.mPageType != 0
            && mEditImageActivity.mPageType != 4)
         {
            // The runnable reads mIdentityMThis and the play state when it runs on the main
            // thread, not when it is posted.
            AllSmallTool.postOnMainThread(new Runnable() {
               @Override
               public void run()
               {
                  if (!mIdentityMThis && !(mEditImageActivity.getPlaying()))
                  {
                     mEditImageActivity.mResetMatrix4ImageView.setAlpha(1.0f);
                  }
                  else
                  {
                     mEditImageActivity.mResetMatrix4ImageView.setAlpha(0.0f);
                  }
               }
            }, 0);
         }
      }
   }

   /**
    * After the SDK applies straight warp points, the identity flag comes from the warp view, and
    * the reset button follows it only on page type 13.
    */
   @Override
   public void setWarpPoints(float[] outputPoints, int warpPointsCount)
   {
      super.setWarpPoints(outputPoints, warpPointsCount);
      {
         mIdentityMThis = mEditImageActivity.mWarpViewsManager.mView.isIdentityM(); // 是否为单位阵了
         if(null != mEditImageActivity && mEditImageActivity.mPageType == 13)
         {
            AllSmallTool.postOnMainThread(new Runnable() {
               @Override
               public void run()
               {
                  if (!mIdentityMThis && !(mEditImageActivity.getPlaying()))
                  {
                     mEditImageActivity.mResetMatrix4ImageView.setAlpha(1.0f);
                  }
                  else
                  {
                     mEditImageActivity.mResetMatrix4ImageView.setAlpha(0.0f);
                  }
               }
            }, 0);
         }
      }
   }

   /**
    * Same flow as setWarpPoints, for the curved warp style.
    */
   @Override
   public void setWarpPoints_curve(float[] outputPoints, int warpPointsCount)
   {
      super.setWarpPoints_curve(outputPoints, warpPointsCount);
      {
         mIdentityMThis = mEditImageActivity.mWarpViewsManager.mView.isIdentityM(); // 是否为单位阵了
         if(null != mEditImageActivity && mEditImageActivity.mPageType == 13)
         {
            AllSmallTool.postOnMainThread(new Runnable() {
               @Override
               public void run()
               {
                  if (!mIdentityMThis && !(mEditImageActivity.getPlaying()))
                  {
                     mEditImageActivity.mResetMatrix4ImageView.setAlpha(1.0f);
                  }
                  else
                  {
                     mEditImageActivity.mResetMatrix4ImageView.setAlpha(0.0f);
                  }
               }
            }, 0);
         }
      }
   }

   /**
    * Each corner getter returns the point held by the current record, or null when there is none.
    */
   public PointF getLeftTopPoint()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return null;
      }

      return layerCoordInfo.getLeftTopPoint();
   }
   public PointF getLeftBottomPoint()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return null;
      }

      return layerCoordInfo.getLeftBottomPoint();
   }
   public PointF getRightTopPoint()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return null;
      }

      return layerCoordInfo.getRightTopPoint();
   }
   public PointF getRightBottomPoint()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return null;
      }

      return layerCoordInfo.getRightBottomPoint();
   }

   /**
    * Scale getters default to 1, and translation and rotation getters to 0, when no record exists;
    * these match the values resetMatrix4 writes.
    */
   public float getSx()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 1.0f;
      }

      return layerCoordInfo.mSx;
   }
   public float getSy()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 1.0f;
      }

      return layerCoordInfo.mSy;
   }

   /**
    * mTx and mTy are view offsets in pixels; mGLTx and mGLTy hold the same offset in GL units,
    * derived in the touch handler.
    */
   public float getTx()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 0.0f;
      }

      return layerCoordInfo.mTx;
   }

   public float getTy()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 0.0f;
      }

      return layerCoordInfo.mTy;
   }

   /**
    * GL-space translation: a value of 2 spans the full view width or height.
    */
   public float getGLTx()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 0.0f;
      }

      return layerCoordInfo.mGLTx;
   }

   public float getGLTy()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 0.0f;
      }

      return layerCoordInfo.mGLTy;
   }


   /**
    * Overrides View.getRotation to return the stored layer rotation rather than the view property;
    * the pinch handler adds each gesture turn to this value.
    */
   @Override
   public float getRotation()
   {
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if (null == layerCoordInfo)
      {
         return 0.0f;
      }

      return layerCoordInfo.mRotation;
   }

   // ------------------------------------------------------------------------------------------------------------------------
   public void resetMatrix4()
   {
      // Returns early without a record, and when layer 0 is warped, so warp state is left as it
      // is.
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if(null == layerCoordInfo)
      {
         return;
      }

      boolean isWarp = WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp;
      if(isWarp)
      {
         return;
      }

      // The corners go back to the full GL square from (-1, 1) to (1, -1), the same corners
      // isIdentityM checks against.
      layerCoordInfo.setLeftTopPoint(new PointF(-1, 1));
      layerCoordInfo.setLeftBottomPoint(new PointF(-1, -1));
      layerCoordInfo.setRightTopPoint(new PointF(1, 1));
      layerCoordInfo.setRightBottomPoint(new PointF(1, -1));
      layerCoordInfo.mSx = 1.0f;
      layerCoordInfo.mSy = 1.0f;
      layerCoordInfo.mTx = 0.0f;
      layerCoordInfo.mTy = 0.0f;
      layerCoordInfo.mGLTx = 0.0f;
      layerCoordInfo.mGLTy = 0.0f;
      layerCoordInfo.mRotation = 0.0f;

      // The activity is told about the reset record before resumeMatrix4 rebuilds view properties
      // and matrix from it.
      mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);

      resumeMatrix4();
   }

   /**
    * Identity here means three things: the model matrix matches a reference element by element
    * within 1e-6, the corners are the default GL square, and the rotation is zero. On page type 13
    * the warp view decides instead. The reference is plain identity in self single layer mode and
    * the initial scale matrix otherwise, which is the matrix setInitializeSxy produces.
    */
   private boolean isIdentityM(float tmp[])  // 是否为单位阵了
   {
      if(mEditImageActivity.mPageType == 13)
      {
         return mEditImageActivity.mWarpViewsManager.mView.isIdentityM();
      }

      float IdentityM[] = new float[16];
      float sx = 1;
      float sy = 1;

      if(mIsSelfSingleLayerModel)
      {
         Matrix.setIdentityM(IdentityM, 0);
      }
      else
      {
         com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
         if(null != layerInfo)
         {
            sx = layerInfo.mInitializeSx;
            sy = layerInfo.mInitializeSy;
         }
         Matrix.setIdentityM(IdentityM, 0);
         Matrix.scaleM(IdentityM, 0, sx, sy, 1);
      }

      // Example: with initial scale 0.8, a matrix holding 0.8 in element 0 passes, while one
      // holding 0.81 fails at that element.
      for (int i=0; i<16; i++){
         if (Math.abs(IdentityM[i] - tmp[i]) > 0.000001){
            return false;
         }
      }

      // A missing record counts as identity once the matrix has matched.
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if(null == layerCoordInfo)
      {
         return true;
      }

      if(Math.abs(layerCoordInfo.getLeftTopPoint().x - -1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getLeftTopPoint().y - 1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getLeftBottomPoint().x - -1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getLeftBottomPoint().y -  -1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getRightTopPoint().x - 1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getRightTopPoint().y - 1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getRightBottomPoint().x -  1.0f) > 0.000001)
      {
         return false;
      }
      if(Math.abs(layerCoordInfo.getRightBottomPoint().y - -1.0f) > 0.000001)
      {
         return false;
      }


      // Any rotation beyond the tolerance breaks identity even when matrix and corners match.
      if(Math.abs(layerCoordInfo.mRotation) > 0.000001)
      {
         return false;
      }

      return true;
   }

   // ---------------------------------------------------------------------------------------------------------

   public void resumeMatrix4()
   {
      // Rebuilds both the view properties and the GL model matrix from the current record; returns
      // early without a record and when layer 0 is in warp or sway, whose points resumeWarp and
      // resumeSway restore.
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if(null == layerCoordInfo)
      {
         return;
      }

      // Layer 0 is non-null here, since the record above could only come from it.
      com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
      if(layerInfo.isWarp)
      {
         return;
      }

      if(layerInfo.isSway)
      {
         return;
      }

      if(mIsSelfSingleLayerModel)
      {
         // Self single layer mode applies the stored scale to the view unchanged, with no initial
         // scale factor.
         this.setScaleX(layerCoordInfo.mSx, 0);
         this.setScaleY(layerCoordInfo.mSy, 0);
         this.setTranslationX(layerCoordInfo.mTx, 0);
         this.setTranslationY(layerCoordInfo.mTy, 0);
         this.setRotation(layerCoordInfo.mRotation, 0);

         // -----------------------------------------------------------------------------------------------------------------------------
         float y1_mTrailsImageModelMatrix[] = new float[16];
         Matrix.setIdentityM(y1_mTrailsImageModelMatrix, 0);
         {
            // The matrix is translate × scale(1, aspect) × rotate × scale(1, 1/aspect) × scale(sx,
            // sy). A vertex is scaled first, has y divided by the aspect, is rotated, has y
            // multiplied back, and is then moved, so the rotation happens in rescaled units and a
            // rotated image does not shear when the GL space is not square.
            Matrix.translateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, 0);

            float mSelfLayerAspect = 1;
            com.torderix.demo.EditImage.LayerModel.LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            if(null != currentLayerInfo)
            {
               mSelfLayerAspect = currentLayerInfo.mSelfLayerAspect;
            }
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, mSelfLayerAspect, 1);

            // Rotating about (0, 0, -1) turns positive angles clockwise in y-up GL space, the same
            // way a positive view rotation turns on the y-down screen.
            Matrix.rotateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mRotation, 0, 0, -1);

            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, 1 / mSelfLayerAspect, 1);

            // Sx Sy 这个缩放矩阵写在追踪矩阵部分，可避免 除以长宽比时导致缩放变斜
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mSx, layerCoordInfo.mSy, 1);
         }

         float y2_mBaseMatrix[] = new float[16];
         Matrix.setIdentityM(y2_mBaseMatrix, 0);
         // -----------------------------------------------------------------------------------------------------------------------------

         setMatrix4(layerCoordInfo.getLeftTopPoint(),
                    layerCoordInfo.getLeftBottomPoint(),
                    layerCoordInfo.getRightTopPoint(),
                    layerCoordInfo.getRightBottomPoint(),
                    y1_mTrailsImageModelMatrix,
                    false);
      }
      else
      {
         // A window aspect below -1 is replaced by the current layer's own aspect before it is
         // used as a multiplier and divisor below.
         if(WindowInfo.shareWindowInfo().getWindowAspect() < -1)
         {
            com.torderix.demo.EditImage.LayerModel.LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            if(null != currentLayerInfo)
            {
               WindowInfo.shareWindowInfo().setWindowAspect(currentLayerInfo.mSelfLayerAspect);
            }
         }


         float sx = 1;
         float sy = 1;
         // （二）、获取
         com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo_local = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
         if(null != layerInfo_local)
         {
            sx = layerInfo_local.mInitializeSx;
            sy = layerInfo_local.mInitializeSy;
         }

         // In window mode the view scale is the stored scale times the initial scale: stored 2
         // with initial 0.5 gives a view scale of 1. The pinch handlers divide the initial scale
         // back out before storing.
         float newSx = layerCoordInfo.mSx * sx;
         float newSy = layerCoordInfo.mSy * sy;

         this.setScaleX(newSx, 0);
         this.setScaleY(newSy, 0);
         this.setTranslationX(layerCoordInfo.mTx, 0);
         this.setTranslationY(layerCoordInfo.mTy, 0);
         this.setRotation(layerCoordInfo.mRotation, 0);

         // -----------------------------------------------------------------------------------------------------------------------------
         float y1_mTrailsImageModelMatrix[] = new float[16];
         Matrix.setIdentityM(y1_mTrailsImageModelMatrix, 0);
         {
            Matrix.translateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, 0);

            // Same aspect sandwich as the self single layer branch, using the window aspect.
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, WindowInfo.shareWindowInfo().getWindowAspect(), 1);

            Matrix.rotateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mRotation, 0, 0, -1);

            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, 1 / WindowInfo.shareWindowInfo().getWindowAspect(), 1);

            // Sx Sy 这个缩放矩阵写在追踪矩阵部分，可避免 除以长宽比时导致缩放变斜
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, newSx, newSy, 1);
         }

         float y2_mBaseMatrix[] = new float[16];
         Matrix.setIdentityM(y2_mBaseMatrix, 0);
         // -----------------------------------------------------------------------------------------------------------------------------

         setMatrix4(layerCoordInfo.getLeftTopPoint(),
                    layerCoordInfo.getLeftBottomPoint(),
                    layerCoordInfo.getRightTopPoint(),
                    layerCoordInfo.getRightBottomPoint(),
                    y1_mTrailsImageModelMatrix,
                    false);
      }
   }

   /**
    * Restores layer 0's warp from its keyframe at the playhead, or from a copy of its warp info
    * when it has no warp keyframes. It needs the activity, a first thumbnail view and layer 0, and
    * returns without any change when one of them is missing.
    */
   public void resumeWarp()  // 根据关键帧 重置
   {
      if(null == mEditImageActivity)
      {
         return;
      }

      TimelinePanelView mTimelinePanelView = mEditImageActivity.mTimelinePanelView;
      if(null == mTimelinePanelView || null == mTimelinePanelView.firstVideoThumbnailView())
      {
         return;
      }

      com.torderix.demo.EditImage.LayerModel.LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
      if(null == currentLayerInfo)
      {
         return;
      }


      long currentPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
      WarpInfo warpInfo_copy = null;
      if(currentLayerInfo.mWarpKeyFrameInfo.existKeyFrame())
      {
         warpInfo_copy = currentLayerInfo.mWarpKeyFrameInfo.getKeyFrameItem(currentPTS).getWarpInfo();
      }
      else
      {
         warpInfo_copy = currentLayerInfo.mWarpInfo.copy();
      }

      // Orthogonal warps reset the grid through setXYValues; other warps pass the bounds, grid
      // size and initial point list first, and only when that list is non-empty.
      if(warpInfo_copy.mIsOrthogonal)
      {
         setXYValues(warpInfo_copy.getX_values(), warpInfo_copy.getY_values());
      }
      else
      {
         if(warpInfo_copy.m_init_WarpPointArrayList.size() > 0)
         {
            // Points are flattened to x, y, z triples, so 16 points fill 48 floats; the count
            // passed on is the number of points, not floats.
            float[] outputPoints = new float[warpInfo_copy.m_init_WarpPointArrayList.size()*3];
            int count = 0;
            for(int i = 0; i<warpInfo_copy.m_init_WarpPointArrayList.size(); i++)
            {
               outputPoints[count] = warpInfo_copy.m_init_WarpPointArrayList.get(i).x;
               count++;

               outputPoints[count] = warpInfo_copy.m_init_WarpPointArrayList.get(i).y;
               count++;

               outputPoints[count] = warpInfo_copy.m_init_WarpPointArrayList.get(i).z;
               count++;
            }

            set_init_warpPoints(warpInfo_copy.mMinX, warpInfo_copy.mMaxX, warpInfo_copy.mMinY, warpInfo_copy.mMaxY,
                                warpInfo_copy.mRow, warpInfo_copy.mColumn, outputPoints, warpInfo_copy.m_init_WarpPointArrayList.size());
         }
      }

      float aspect = WindowInfo.shareWindowInfo().getWindowAspect();
      // Current points are combined with the stored operation lists at the window aspect, then
      // flattened the same way; an empty result sends nothing.
      ArrayList<CCPoint3D> mWarpPointArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo_copy.mWarpPointArrayList, warpInfo_copy.mPointOperationList_List, aspect);
      if(mWarpPointArrayList.size() > 0)
      {
         float[] outputPoints = new float[mWarpPointArrayList.size()*3];
         int count = 0;
         for(int i = 0; i<mWarpPointArrayList.size(); i++)
         {
            outputPoints[count] = mWarpPointArrayList.get(i).x;
            count++;

            outputPoints[count] = mWarpPointArrayList.get(i).y;
            count++;

            outputPoints[count] = mWarpPointArrayList.get(i).z;
            count++;
         }

         com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
         // The layer's curve style picks the setter, and both overrides above also refresh
         // mIdentityMThis.
         if(layerInfo.mWarpCurveStyle)
         {
            setWarpPoints_curve(outputPoints, mWarpPointArrayList.size());
         }
         else
         {
            setWarpPoints(outputPoints, mWarpPointArrayList.size());
         }
      }
   }

   /**
    * Like resumeWarp, but only for sway layers that have sway keyframes: the point data always
    * comes from the keyframe at the playhead, and the curve flag comes from the sway keyframe
    * info.
    */
   public void resumeSway()  // 根据关键帧 重置
   {
      if(null == mEditImageActivity)
      {
         return;
      }

      TimelinePanelView mTimelinePanelView = mEditImageActivity.mTimelinePanelView;
      if(null == mTimelinePanelView || null == mTimelinePanelView.firstVideoThumbnailView())
      {
         return;
      }


      com.torderix.demo.EditImage.LayerModel.LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
      if(null == currentLayerInfo)
      {
         return;
      }

      long currentPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

      if(!currentLayerInfo.isSway)
      {
         return;
      }

      if(!currentLayerInfo.mSwayKeyFrameInfo.existKeyFrame())
      {
         return;
      }

      // The keyframe's X and Y values reset the grid before its points are applied.
      WarpInfo warpInfo_copy = currentLayerInfo.mSwayKeyFrameInfo.getKeyFrameItem(currentPTS).getWarpInfo();

      {
         setXYValues(warpInfo_copy.getX_values(), warpInfo_copy.getY_values());
      }

      float aspect = WindowInfo.shareWindowInfo().getWindowAspect();
      ArrayList<CCPoint3D> mWarpPointArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo_copy.mWarpPointArrayList, warpInfo_copy.mPointOperationList_List, aspect);
      if(mWarpPointArrayList.size() > 0)
      {
         float[] outputPoints = new float[mWarpPointArrayList.size()*3];
         int count = 0;
         for(int i = 0; i<mWarpPointArrayList.size(); i++)
         {
            outputPoints[count] = mWarpPointArrayList.get(i).x;
            count++;

            outputPoints[count] = mWarpPointArrayList.get(i).y;
            count++;

            outputPoints[count] = mWarpPointArrayList.get(i).z;
            count++;
         }

         if(currentLayerInfo.mSwayKeyFrameInfo.mWarpCurve)
         {
            setWarpPoints_curve(outputPoints, mWarpPointArrayList.size());
         }
         else
         {
            setWarpPoints(outputPoints, mWarpPointArrayList.size());
         }
      }
   }

   /**
    * Replays falling state onto the activity's mTordeRixView rather than onto this view; layers
    * without falling or without falling keyframes are left unchanged.
    */
   public void resumeFalling()  // 根据关键帧 重置
   {
      if(null == mEditImageActivity)
      {
         return;
      }

      TimelinePanelView mTimelinePanelView = mEditImageActivity.mTimelinePanelView;
      if(null == mTimelinePanelView || null == mTimelinePanelView.firstVideoThumbnailView())
      {
         return;
      }


      com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
      if(null == layerInfo)
      {
         return;
      }

      if(!layerInfo.isFalling)
      {
         return;
      }

      if(!layerInfo.mFallingKeyFrameInfo.existKeyFrame())
      {
         return;
      }

      long currentPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

      // 注意setXYValues_Falling之后调用setWarpPoints_Falling
      WarpInfo old_warpInfo = FallingBottomToolView.getFallingIdentityWarInfo();
      {
         // Order matters here: falling count, identity grid and falling flag are set before the
         // keyframe points, as the note above requires.
         mEditImageActivity.mTordeRixView.setNumberOfFalling(layerInfo.mFallingKeyFrameInfo.mNumberOfFalling);
         mEditImageActivity.mTordeRixView.setXYValues_Falling(old_warpInfo.getX_values(), old_warpInfo.getY_values());
         mEditImageActivity.mTordeRixView.setIsFalling(true);
      }

      if(layerInfo.mFallingKeyFrameInfo.existKeyFrame())
      {
         // The keyframe item is already a flat x, y, z array, so the point count is its length
         // divided by 3; 30 floats mean 10 points.
         float mWarpPointArrayList[] = layerInfo.mFallingKeyFrameInfo.getKeyFrameItem(currentPTS);

         {
            mEditImageActivity.mTordeRixView.setWarpPoints_Falling(mWarpPointArrayList, mWarpPointArrayList.length/3);
         }
      }
   }
   // ---------------------------------------------------------------------------------------------------------


   public void setMatrix4(PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom,
                          float sx, float sy, float tx, float ty, float glTx, float glTy, float rotation)
   {
      // Stores the corners and transform into the current record, pushes the view properties
      // through a posted runnable and rebuilds the GL matrix. This is the path every touch change
      // takes. Does nothing without a record.
      LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
      if(null == layerCoordInfo)
      {
         return;
      }

      // Corners are stored as new PointF copies, so later changes to the caller's points do not
      // reach the record.
      layerCoordInfo.setLeftTopPoint(new PointF(leftTop.x, leftTop.y));
      layerCoordInfo.setLeftBottomPoint(new PointF(leftBottom.x, leftBottom.y));
      layerCoordInfo.setRightTopPoint(new PointF(rightTop.x, rightTop.y));
      layerCoordInfo.setRightBottomPoint(new PointF(rightBottom.x, rightBottom.y));

      if(mIsSelfSingleLayerModel)
      {
         layerCoordInfo.mSx = sx;
         layerCoordInfo.mSy = sy;
         layerCoordInfo.mTx = tx;
         layerCoordInfo.mTy = ty;
         layerCoordInfo.mGLTx = glTx;
         layerCoordInfo.mGLTy = glTy;
         layerCoordInfo.mRotation = rotation;

         // The runnable reads the record's fields when it runs, so it applies whatever they hold
         // at that moment.
         AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run()
            {
               setScaleX(layerCoordInfo.mSx, 0);
               setScaleY(layerCoordInfo.mSy, 0);
               setTranslationX(layerCoordInfo.mTx, 0);
               setTranslationY(layerCoordInfo.mTy, 0);
               setRotation(layerCoordInfo.mRotation, 0);
            }
         }, 0);

         // -----------------------------------------------------------------------------------------------------------------------------
         float mSelfLayerAspect = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSelfLayerAspect;
         // Needs a current layer; its own aspect replaces the window aspect in this mode.
         float y1_mTrailsImageModelMatrix[] = new float[16];
         Matrix.setIdentityM(y1_mTrailsImageModelMatrix, 0);
         {
            Matrix.translateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, 0);
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, mSelfLayerAspect, 1);
            Matrix.rotateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mRotation, 0, 0, -1);
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, 1 / mSelfLayerAspect, 1);

            // Sx Sy 这个缩放矩阵写在追踪矩阵部分，可避免 除以长宽比时导致缩放变斜
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mSx, layerCoordInfo.mSy, 1);
         }

         float y2_mBaseMatrix[] = new float[16];
         Matrix.setIdentityM(y2_mBaseMatrix, 0);
         // -----------------------------------------------------------------------------------------------------------------------------

         setMatrix4(layerCoordInfo.getLeftTopPoint(),
                    layerCoordInfo.getLeftBottomPoint(),
                    layerCoordInfo.getRightTopPoint(),
                    layerCoordInfo.getRightBottomPoint(),
                    y1_mTrailsImageModelMatrix,
                    false);
      }
      else
      {
         // （二）、获取
         float sx_local = 1;
         // The initial scale of the current layer multiplies the stored scale; it stays 1 when
         // there is no current layer.
         float sy_local = 1;
         com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo_local = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
         if(null != layerInfo_local)
         {
            sx_local = layerInfo_local.mInitializeSx;
            sy_local = layerInfo_local.mInitializeSy;
         }

         // Window mode stores the scale without the initial factor and applies the product to the
         // view; newSx and newSy are final copies taken now, unlike the record fields the runnable
         // reads later.
         layerCoordInfo.mSx = sx;
         layerCoordInfo.mSy = sy;

         final float newSx = layerCoordInfo.mSx * sx_local;
         final float newSy = layerCoordInfo.mSy * sy_local;
         layerCoordInfo.mTx = tx;
         layerCoordInfo.mTy = ty;
         layerCoordInfo.mGLTx = glTx;
         layerCoordInfo.mGLTy = glTy;
         layerCoordInfo.mRotation = rotation;

         AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run()
            {
               setScaleX(newSx, 0);
               setScaleY(newSy, 0);
               setTranslationX(layerCoordInfo.mTx, 0);
               setTranslationY(layerCoordInfo.mTy, 0);
               setRotation(layerCoordInfo.mRotation, 0);
            }
         }, 0);

         // -----------------------------------------------------------------------------------------------------------------------------
         float aspect = WindowInfo.shareWindowInfo().getWindowAspect();
         // A negative window aspect falls back to the value getAspect(0) returns.
         if(aspect < 0)
         {
            aspect = WindowInfo.shareWindowInfo().getAspect(0);
         }
         float y1_mTrailsImageModelMatrix[] = new float[16];
         Matrix.setIdentityM(y1_mTrailsImageModelMatrix, 0);
         {
            Matrix.translateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mGLTx, layerCoordInfo.mGLTy, 0);
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, aspect, 1);
            Matrix.rotateM(y1_mTrailsImageModelMatrix, 0, layerCoordInfo.mRotation, 0, 0, -1);
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, 1, 1 / aspect, 1);

            // Sx Sy 这个缩放矩阵写在追踪矩阵部分，可避免 除以长宽比时导致缩放变斜
            Matrix.scaleM(y1_mTrailsImageModelMatrix, 0, newSx, newSy, 1);
         }

         float y2_mBaseMatrix[] = new float[16];
         Matrix.setIdentityM(y2_mBaseMatrix, 0);
         // -----------------------------------------------------------------------------------------------------------------------------

         setMatrix4(layerCoordInfo.getLeftTopPoint(),
                    layerCoordInfo.getLeftBottomPoint(),
                    layerCoordInfo.getRightTopPoint(),
                    layerCoordInfo.getRightBottomPoint(),
                    y1_mTrailsImageModelMatrix,
                    false);
      }
   }


   // --------------------------------------------------------------------------------------------------------------------
   @Override
   public boolean tordeRixView_onTouchEvent(MotionEvent event)
   {
      // Handles every edit touch and always returns true, consuming the event. In simple scaling
      // mode one finger drags, and two fingers pinch, turn and move. In other modes only a
      // two-finger pinch and move is handled, and one finger just clears the gesture. Each move is
      // measured against the previous event, and any action other than ACTION_MOVE clears the
      // gesture.
      TordeRixViewModel tordeRixViewModel = getFlowModel(0);

      {
         if(tordeRixViewModel == TordeRixViewModel.SimpleScalingMode)
         {
            if(event.getPointerCount()== 1)
            {
               // 单手拖动
               mEndPoint0 = new PointF(event.getX(0), event.getY(0));
               // A finger outside the view's bounds cancels the gesture, so the next event inside
               // starts fresh.
               if(!thisContainPointF(mEndPoint0))
               {
                  resetData();
                  return true;
               }

               // The first event only seeds the start point; with start equal to end, the delta is
               // zero.
               if(mStartPoint0 == null)
               {
                  mStartPoint0 = mEndPoint0;
               }

               // Non-move actions such as DOWN and UP clear the state, so the first MOVE after
               // DOWN seeds the start point and moves by zero.
               if(event.getAction() != MotionEvent.ACTION_MOVE)
               {
                  resetData();
               }
               else
               {
                  // The new offset is the finger delta added to the animation view's current
                  // translation: a 30 px move to the right from a translation of 100 gives 130.
                  float tempTx = mEndPoint0.x - mStartPoint0.x + getEditAnimationView(0).getTranslationX();
                  float tempTy = mEndPoint0.y - mStartPoint0.y + getEditAnimationView(0).getTranslationY();

                  // Pixels to GL units: the full width spans 2 units and y flips. With width 1080
                  // and height 1920, tx 270 gives 0.5 and ty 480 gives -0.5.
                  float tempGLTx = tempTx / getWidth() * 2.0f;
                  float tempGLTy = -tempTy / getHeight() * 2.0f;

                  LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
                  if (null == layerCoordInfo)
                  {
                     return true;
                  }

                  layerCoordInfo.mTx = tempTx;
                  layerCoordInfo.mTy = tempTy;
                  layerCoordInfo.mGLTx = tempGLTx;
                  layerCoordInfo.mGLTy = tempGLTy;
                  setMatrix4(layerCoordInfo.getLeftTopPoint(),
                             layerCoordInfo.getLeftBottomPoint(),
                             layerCoordInfo.getRightTopPoint(),
                             layerCoordInfo.getRightBottomPoint(),
                             layerCoordInfo.mSx,
                             layerCoordInfo.mSy,
                             layerCoordInfo.mTx,
                             layerCoordInfo.mTy,
                             layerCoordInfo.mGLTx,
                             layerCoordInfo.mGLTy,
                             layerCoordInfo.mRotation);
                  // The end point becomes the next start, so each step is incremental.
                  mStartPoint0 = mEndPoint0;

                  mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
               }
            }
            else if(event.getPointerCount() > 1)
            {
               // 双手指缩放
               mEndPoint0 = new PointF(event.getX(0), event.getY(0));
               mEndPoint1 = new PointF(event.getX(1), event.getY(1));
               if(!thisContainPointF(mEndPoint0) || !thisContainPointF(mEndPoint1))
               {
                  resetData();
                  return true;
               }

               if((mStartPoint0 == null) || (mStartPoint1 == null))
               {
                  mStartPoint0 = mEndPoint0;
                  mStartPoint1 = mEndPoint1;
                  // Seeds the starting distance and angle, so a pinch that begins on this event
                  // scales by 1 and turns by 0.
                  mD1 = (float) Math.sqrt((mStartPoint0.x - mStartPoint1.x) * (mStartPoint0.x - mStartPoint1.x) + (mStartPoint0.y - mStartPoint1.y) * (mStartPoint0.y - mStartPoint1.y));
                  mStarTRotation = getDegree(event);
               }

               if(event.getAction() != MotionEvent.ACTION_MOVE)
               {
                  resetData();
               }
               else
               {
                  mD2 = (float) Math.sqrt((mEndPoint0.x - mEndPoint1.x)*(mEndPoint0.x - mEndPoint1.x) + (mEndPoint0.y - mEndPoint1.y)*(mEndPoint0.y - mEndPoint1.y));

                  // The scale ratio times the current view scale, then divided by the initial
                  // scale because the window view scale already includes it. Example: distance 200
                  // to 300, view scale 1.2 and initial 0.8 give 1.8, stored as 2.25; setMatrix4
                  // multiplies back to a view scale of 1.8.
                  float tempSx = mD2 / mD1 * getScaleX(0);
                  float tempSy = mD2 / mD1 * getScaleY(0);
                  float sx = 1;
                  float sy = 1;
                  com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                  if(null != layerInfo)
                  {
                     sx = layerInfo.mInitializeSx;
                     sy = layerInfo.mInitializeSy;
                  }

                  tempSx = tempSx / sx;
                  tempSy = tempSy / sy;

                  // Translation follows the midpoint of the two fingers, using the same
                  // pixel-to-GL conversion as the drag.
                  PointF sPoint = new PointF((mStartPoint0.x + mStartPoint1.x)/2.0f, (mStartPoint0.y + mStartPoint1.y)/2.0f);
                  PointF ePoint = new PointF((mEndPoint0.x + mEndPoint1.x)/2.0f, (mEndPoint0.y + mEndPoint1.y)/2.0f);

                  float tempTx = ePoint.x - sPoint.x + getEditAnimationView(0).getTranslationX();
                  float tempTy = ePoint.y - sPoint.y + getEditAnimationView(0).getTranslationY();

                  float tempGLTx = tempTx / getWidth() * 2.0f;
                  float tempGLTy = -tempTy / getHeight() * 2.0f;

                  // The angle change since the last event is added to the stored rotation: going
                  // from 10 to 25 degrees over a stored 30 gives 45.
                  mEndTRotation = getDegree(event);
                  float tempRotation = mEndTRotation - mStarTRotation + getRotation();

                  // In this branch only the view properties change; the record and the GL matrix
                  // are left as they are.
                  if(getFlowModel(0) == TordeRixViewModel.PaletteModel)
                  {
                     setScaleX(tempSx, 0);
                     setScaleY(tempSy, 0);
                     setTranslationX(tempTx, 0);
                     setTranslationY(tempTy, 0);
                     setRotation(tempRotation, 0);
                  }
                  else
                  {
                     LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
                     if (null == layerCoordInfo)
                     {
                        return true;
                     }

                     layerCoordInfo.mSx = tempSx;
                     layerCoordInfo.mSy = tempSy;
                     layerCoordInfo.mTx = tempTx;
                     layerCoordInfo.mTy = tempTy;
                     layerCoordInfo.mGLTx = tempGLTx;
                     layerCoordInfo.mGLTy = tempGLTy;
                     layerCoordInfo.mRotation = tempRotation;
                     setMatrix4(layerCoordInfo.getLeftTopPoint(),
                                layerCoordInfo.getLeftBottomPoint(),
                                layerCoordInfo.getRightTopPoint(),
                                layerCoordInfo.getRightBottomPoint(),
                                layerCoordInfo.mSx,
                                layerCoordInfo.mSy,
                                layerCoordInfo.mTx,
                                layerCoordInfo.mTy,
                                layerCoordInfo.mGLTx,
                                layerCoordInfo.mGLTy,
                                layerCoordInfo.mRotation);

                     mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
                  }

                  // Current positions, distance and angle become the base for the next move event.
                  mStartPoint0 = mEndPoint0;
                  mStartPoint1 = mEndPoint1;
                  mD1 = mD2;
                  mStarTRotation = mEndTRotation;
               }
            }

            // On page type 12, every event in this mode also calls clearKeyFrame on the activity.
            if(mEditImageActivity.mPageType == 12)
            {
               mEditImageActivity.clearKeyFrame();
            }
         }
         else
         {
            // Outside simple scaling, the pinch updates scale and translation only; the record's
            // rotation is passed through unchanged.
            if(event.getPointerCount()>1)
            {
               // 双手指缩放
               mEndPoint0 = new PointF(event.getX(0), event.getY(0));
               mEndPoint1 = new PointF(event.getX(1), event.getY(1));
               if(!thisContainPointF(mEndPoint0) || !thisContainPointF(mEndPoint1))
               {
                  resetData();
                  return true;
               }

               if((mStartPoint0 == null) || (mStartPoint1 == null))
               {
                  mStartPoint0 = mEndPoint0;
                  mStartPoint1 = mEndPoint1;
                  mD1 = (float) Math.sqrt((mStartPoint0.x - mStartPoint1.x) * (mStartPoint0.x - mStartPoint1.x) + (mStartPoint0.y - mStartPoint1.y) * (mStartPoint0.y - mStartPoint1.y));
               }

               if(event.getAction() != MotionEvent.ACTION_MOVE)
               {
                  resetData();
               }
               else
               {
                  mD2 = (float) Math.sqrt((mEndPoint0.x - mEndPoint1.x)*(mEndPoint0.x - mEndPoint1.x) + (mEndPoint0.y - mEndPoint1.y)*(mEndPoint0.y - mEndPoint1.y));

                  float tempSx = mD2 / mD1 * getScaleX(0);
                  float tempSy = mD2 / mD1 * getScaleY(0);
                  float sx = 1;
                  float sy = 1;
                  // Only the window layer's view scale includes the initial scale; in self single
                  // layer mode setMatrix4 applies the stored scale as it is.
                  com.torderix.demo.EditImage.LayerModel.LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                  if(!mIsSelfSingleLayerModel && null != layerInfo)
                  {
                     sx = layerInfo.mInitializeSx;
                     sy = layerInfo.mInitializeSy;
                  }
                  tempSx = tempSx / sx;
                  tempSy = tempSy / sy;

                  PointF sPoint = new PointF((mStartPoint0.x + mStartPoint1.x)/2.0f, (mStartPoint0.y + mStartPoint1.y)/2.0f);
                  PointF ePoint = new PointF((mEndPoint0.x + mEndPoint1.x)/2.0f, (mEndPoint0.y + mEndPoint1.y)/2.0f);

                  float tempTx = ePoint.x - sPoint.x + getEditAnimationView(0).getTranslationX();
                  float tempTy = ePoint.y - sPoint.y + getEditAnimationView(0).getTranslationY();

                  float tempGLTx = tempTx / getWidth() * 2.0f;
                  float tempGLTy = -tempTy / getHeight() * 2.0f;

                  LayerCoordInfo layerCoordInfo = getCurrentModelLayerCoordInfo();
                  if (null == layerCoordInfo)
                  {
                     return true;
                  }

                  layerCoordInfo.mSx = tempSx;
                  layerCoordInfo.mSy = tempSy;
                  layerCoordInfo.mTx = tempTx;
                  layerCoordInfo.mTy = tempTy;
                  layerCoordInfo.mGLTx = tempGLTx;
                  layerCoordInfo.mGLTy = tempGLTy;
                  setMatrix4(layerCoordInfo.getLeftTopPoint(),
                             layerCoordInfo.getLeftBottomPoint(),
                             layerCoordInfo.getRightTopPoint(),
                             layerCoordInfo.getRightBottomPoint(),
                             layerCoordInfo.mSx,
                             layerCoordInfo.mSy,
                             layerCoordInfo.mTx,
                             layerCoordInfo.mTy,
                             layerCoordInfo.mGLTx,
                             layerCoordInfo.mGLTy,
                             layerCoordInfo.mRotation);

                  mEditImageActivity.updateWindowInfoAndTimelinePanelView(layerCoordInfo);
               }
            }
            else
            {
               // A single finger here does nothing except clear the gesture.
               resetData();
            }
         }
      }

      return true;
   }
   // --------------------------------------------------------------------------------------------------------------------




   /**
    * 计算两个手指问的角度
    */
   private float getDegree(MotionEvent event)
   {
      // Angle of the vector from pointer 1 to pointer 0 in screen coordinates, in degrees from
      // -180 to 180. Pointer 0 at (100, 0) with pointer 1 at the origin gives 0; pointer 0 at (0,
      // 100) gives 90. Needs at least two pointers.
      double delta_x = (event.getX(0) - event.getX(1));
      double delta_y = (event.getY(0) - event.getY(1));
      double radians = Math.atan2(delta_y, delta_x);
      return (float) Math.toDegrees(radians);
   }

   /**
    * Clears both gesture snapshots so the next event reseeds, and sets the distances back to the
    * -1 marker.
    */
   public void resetData()
   {
      mStartPoint0 = null;
      mStartPoint1 = null;
      mD1 = -1f;
      mStarTRotation = 0;
      mEndPoint0 = null;
      mEndPoint1 = null;
      mD2 = -1f;
      mEndTRotation = 0;
   }

   /**
    * Bounds are inclusive: points exactly on 0 or on the width or height count as inside.
    */
   private boolean thisContainPointF(PointF p)
   {
      if(p.x < 0 || p.y < 0 || p.x > getWidth() || p.y > getHeight())
      {
         return false;
      }

      return true;
   }

   // --------------------------------------------------------------------------------------------------------------------
   public boolean existMask()
   {
      // Reports whether the mask of image 0 has any pixel whose most significant byte is non-zero.
      int imageSize[] = new int[2];
      int[] maskBuffer = getMaskImagePixels(imageSize, 0);

      if (null != maskBuffer && 0 != imageSize[0] && 0 != imageSize[1])
      {
         // ByteBuffer is big-endian by default, so after each put byte 0 holds the pixel's most
         // significant byte. asIntBuffer starts a new view at position 0 each time, so every put
         // rewrites the same four bytes.
         ByteBuffer buffer = ByteBuffer.allocate(4);
         // The loop stops at the first such pixel; a null mask or a zero dimension returns false.
         for (int i = 0; i < imageSize[0] * imageSize[1]; i++)
         {
            buffer.asIntBuffer().put(maskBuffer[i]);
            if (buffer.array()[0] != 0)
            {
               return true;
            }
         }
      }

      return false;
   }
}
