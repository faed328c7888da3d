/*
 * Builds the bottom panel for choosing an editor background, with three tabs (video, picture,
 * colour) above three full-width panels that slide sideways, plus a title row with a done button.
 * A picked bitmap goes through setBackgroundBitmap, which caps its size, uploads its pixels to the
 * activity's render view and cover-fits it through setBackgroundPosition. setBackgroundPosition
 * writes the translate, scale and rotate steps straight into the corners of the shared
 * LayerCoordInfo and sends those corners on with an identity matrix. State is shared through the
 * WindowInfo singleton and the activity's player fields, so setEditImageActivity must be called
 * before any click or setter reaches the activity. Each tab change stores the index and posts an
 * animated re-run of makeConstraint, and a pre-draw listener re-runs that layout as well.
 */
package com.torderix.demo.EditImage.Background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.CCColor;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.RoundImageView;
import com.torderix.demo.Foundation.VideoDecoderInterface;

// 背景设置工具栏
public class BackgroundBottomToolView extends ConstraintLayout {
    public TextView mTitleTextView;
    public PicView mVideoView;
    public PicView mPicView;
    public ColorListView mColorListView;
    public DoneView mDoneView;
    private EditImageActivity mEditImageActivity = null;
    private View mTitleSplitLineView;
    private TextView mVideoTabTextView;
    private TextView mPicTabTextView;
    private TextView mColorTabTextView;
    private RoundImageView mTabBootomLineView;
    /**
     * Drives the tab text colours, where the underline sits and which panel is on screen. It
     * starts at 2 to match the colour tab, the only tab whose text is created white.
     */
    private int mTabIndex = 2; // 0.视频 1.图片 2.颜色

    /**
     * Only creates the child views and wires the clicks here. The add buttons call into
     * mEditImageActivity, which stays null until setEditImageActivity runs.
     */
    public BackgroundBottomToolView(Context context) {
        super(context);

        mVideoTabTextView = new TextView(context);
        mVideoTabTextView.setId(View.generateViewId());
        mVideoTabTextView.setText("视频");
        mVideoTabTextView.setTextColor(Color.LTGRAY);
        mVideoTabTextView.setTextSize(12);
        mVideoTabTextView.setGravity(Gravity.CENTER);
        addView(mVideoTabTextView);
        mVideoTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabIndex(0); // 0.视频 1.图片 2.颜色
            }
        });

        mPicTabTextView = new TextView(context);
        mPicTabTextView.setId(View.generateViewId());
        mPicTabTextView.setText("图片");
        mPicTabTextView.setTextColor(Color.LTGRAY);
        mPicTabTextView.setTextSize(12);
        mPicTabTextView.setGravity(Gravity.CENTER);
        addView(mPicTabTextView);
        mPicTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabIndex(1); // 0.视频 1.图片 2.颜色
            }
        });

        mColorTabTextView = new TextView(context);
        mColorTabTextView.setId(View.generateViewId());
        mColorTabTextView.setText("颜色");
        mColorTabTextView.setTextColor(Color.WHITE);
        mColorTabTextView.setTextSize(12);
        mColorTabTextView.setGravity(Gravity.CENTER);
        addView(mColorTabTextView);
        mColorTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabIndex(2); // 0.视频 1.图片 2.颜色
            }
        });

        // Thin bar under the active tab. makeConstraint sizes it from the active tab's text width
        // and centres it under that tab.
        mTabBootomLineView = new RoundImageView(context);
        mTabBootomLineView.setBackgroundColor(Color.WHITE);
        mTabBootomLineView.setId(View.generateViewId());
        addView(mTabBootomLineView);

        // The video panel and the picture panel are both PicView. Only the delete label text and
        // the picker each add button opens differ.
        mVideoView = new PicView(context);
        mVideoView.setId(View.generateViewId());
        mVideoView.mDeleteTextView.setText("删除背景视频");
        addView(mVideoView);
        mVideoView.mAddDrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.showPickingOnlyVideoActivity();
            }
        });

        mPicView = new PicView(context);
        mPicView.setId(View.generateViewId());
        mPicView.mDeleteTextView.setText("删除背景图片");
        addView(mPicView);
        mPicView.mAddDrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.showPickingOnlyPicActivity();
            }
        });

        mColorListView = new ColorListView(context);
        mColorListView.setId(View.generateViewId());
        addView(mColorListView);

        // The split line is created here but added after the title and done views, so it is the
        // last child added.
        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("设置背景");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);

        addView(mTitleSplitLineView);

        makeConstraint();
        // Runs the layout again before every draw because makeConstraint sizes the three panels
        // from getWidth(), which is 0 until the first layout pass. Returning true lets each frame
        // draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * A null bitmap still clears every video background source and restores the video panel's add
     * state, but leaves the current image and colour untouched.
     */
    public void setBackgroundBitmap(Bitmap bgBitmap){
        mEditImageActivity.mBackgroundVideoPlayer = null;
        mEditImageActivity.mBackgroundPNGSequencePlayer = null;
        // Clears video sources first so an image and a video are never both set. Both player
        // fields become null and the stored video Uri is cleared.
        PNGSequencePlayer.removeBackgroundPNGSequencePixelsDir_only(mEditImageActivity);
        WindowInfo.shareWindowInfo().mBackgroundVideoUri = null;
        mVideoView.setAddingUIStyle(true);
        // 设置图片背景
        if(bgBitmap != null){
            // Keeps the unscaled bitmap so the centring ratio below comes from the source size
            // rather than the integer-rounded downscaled size.
            Bitmap originalBitmap = bgBitmap;

            // Takes the smaller of the two scales so the longer side ends up at no more than 4096
            // px. Example: 8192x2048 gives scaleW 0.5 and scaleH 2, so finalScale is 0.5 and the
            // result is 4096x1024. A 1000x800 bitmap gives scales above 1 and is kept as is.
            float scaleW = 4096.0f/bgBitmap.getWidth();
            float scaleH = 4096.0f/bgBitmap.getHeight();
            float finalScale = scaleW;
            if(finalScale>=scaleH){
                finalScale = scaleH;
            }
            // Scales down only, never up. The last createBitmap argument is false, so no filtering
            // is applied while shrinking.
            if(finalScale<1.0f){ // 缩小
                Matrix matrix = new Matrix();
                matrix.postScale(finalScale, finalScale);
                bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, false);
            }

            // Replaces the background colour with a fresh CCColor whose alpha is 0, and clears the
            // render view's colour to all zeros, so the image is the active background.
            WindowInfo.shareWindowInfo().mBackgroundColor = new CCColor();
            WindowInfo.shareWindowInfo().mBackgroundColor.a = 0.0f;
            mEditImageActivity.mTordeRixView.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);
            WindowInfo.shareWindowInfo().mBackgroundBitmap = bgBitmap;

            int w = bgBitmap.getWidth();
            int h = bgBitmap.getHeight();
            // getPixels fills the array row by row with stride w, as ARGB ints. At the 4096x4096
            // cap this is about 16.7 million ints, roughly 64 MB.
            int[] pixels = new int[w * h];
            bgBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            int gl_width = w;
            int gl_height = h;

            mPicView.setAddingUIStyle(false);
            mEditImageActivity.mTordeRixView.setBackgroundImagePixels(pixels, gl_width, gl_height);
            // Starts from a fresh LayerCoordInfo so the fit below scales its starting corners
            // rather than any earlier image's transform.
            WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo = new LayerCoordInfo();

            // 将背景图片居中
            float sx = 1.f;
            float sy = 1.f;
            // Cover fit: the axis on which the source is relatively wider is stretched past 1 so
            // the quad fills the window. Example: ratio 2.0 and window aspect 0.5 give sx = 4 and
            // sy = 1. Equal ratios leave both at 1.
            float bgBitmapRatio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight(); // 背景图比例
            float windowRatio = WindowInfo.shareWindowInfo().getWindowAspect(); // 窗口比例
            if (bgBitmapRatio > windowRatio) {
                // 保留sy=1, sx>1
                sx = bgBitmapRatio / windowRatio;
            } else if (bgBitmapRatio < windowRatio) {
                // 保留sx=1, sy>1
                sy = windowRatio / bgBitmapRatio;
            }
            // No translation or rotation, so the only change to the fresh quad is the cover scale.
            setBackgroundPosition(0.f, 0.f, sx, sy, 0.f);

            // Shows the picture panel and refreshes the colour list so it reflects the transparent
            // colour set above.
            this.setTabIndex(1); // 0.视频 1.图片 2.颜色
            mColorListView.updateUI();
        }
    }

    // 设置背景视频宽高比
    public void setBackgroundVideoAspect(float bgVideoAspect){
        // This uses the same cover fit as the image path and resets
        // mBackgroundLayerCoordInfo first, so the scale applies to a fresh quad.
        final float shareWindowAspect = WindowInfo.shareWindowInfo().getWindowAspect();

        // 将背景视频居中
        float sx = 1.f;
        // Same cover rule as the image path. Example: video aspect 1.5 against window aspect 0.75
        // gives sx = 2 and sy = 1.
        float sy = 1.f;
        if(bgVideoAspect > shareWindowAspect){
            // 保留sy=1, sx>1
            sx = bgVideoAspect/shareWindowAspect;
        }else if(bgVideoAspect < shareWindowAspect){
            // 保留sx=1, sy>1
            sy = shareWindowAspect/bgVideoAspect;
        }
        WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo = new LayerCoordInfo(); // 清0
        setBackgroundPosition(0.0f, 0.0f, sx, sy, 0.0f);

        // Switches to the video tab and takes the video panel out of its adding style, the reverse
        // of what setBackgroundBitmap does to it.
        this.setTabIndex(0); // 0.视频 1.图片 2.颜色
        mVideoView.setAddingUIStyle(false);
        mColorListView.updateUI();
    }

    /**
     * Recomputes the cover fit from whichever source is present, checked in this order: bitmap,
     * then video player, then PNG sequence player. Any transform applied earlier is dropped.
     */
    public void updateBackgroundInitializeSxSy() {
        // 根据背景尺寸初始化缩放
        int bgWidth = 1;
        int bgHeight = 1;
        // With no source at all, the 1x1 defaults give an aspect of 1, so the quad is fitted as if
        // the source were square.
        if (WindowInfo.shareWindowInfo().mBackgroundBitmap != null) {
            bgWidth = WindowInfo.shareWindowInfo().mBackgroundBitmap.getWidth();
            bgHeight = WindowInfo.shareWindowInfo().mBackgroundBitmap.getHeight();
        } else if (this.mEditImageActivity.mBackgroundVideoPlayer != null) {
            VideoDecoderInterface videoDecoder = this.mEditImageActivity.mBackgroundVideoPlayer.getVideoDecoder();
            bgWidth = videoDecoder.getWidth();
            bgHeight = videoDecoder.getHeight();
        } else if (this.mEditImageActivity.mBackgroundPNGSequencePlayer != null) {
            bgWidth = this.mEditImageActivity.mBackgroundPNGSequencePlayer.getOriginalWidth();
            bgHeight = this.mEditImageActivity.mBackgroundPNGSequencePlayer.getOriginalHeight();
        }
        // Width and height are turned into floats before dividing, so the aspect keeps its
        // fraction. Example: 1920/1080 gives 1.777…, not 1.
        float sx = bgWidth;
        float sy = bgHeight;
        float aspect = sx / sy;
        float shareWindowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        sx = 1.0f;
        sy = 1.0f;
        if(aspect > shareWindowAspect){
            // 保留sy=1, sx>1
            sx = aspect/shareWindowAspect;
        }else if(aspect < shareWindowAspect){
            // 保留sx=1, sy>1
            sy = shareWindowAspect/aspect;
        }
        // Resets the corners before scaling. Without this, the new scale would multiply an
        // already-scaled quad.
        WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo = new LayerCoordInfo(); // 清0
        setBackgroundPosition(0.0f, 0.0f, sx, sy, 0.0f);
    }

    // 设置背景位置/大小/角度
    public void setBackgroundPosition(float tx, float ty, float sx, float sy, float angle){
        // Changes the shared LayerCoordInfo in place through its getters and setters. Each step
        // reads back the corners the previous step wrote.
        LayerCoordInfo layerCoordInfo = WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo;
        PointF shareTopLeftPoint = layerCoordInfo.getLeftTopPoint();
        PointF leftBottomPoint = layerCoordInfo.getLeftBottomPoint();
        PointF rightTopPoint = layerCoordInfo.getRightTopPoint();
        PointF rightBottomPoint = layerCoordInfo.getRightBottomPoint();
        // 平移
        shareTopLeftPoint = new PointF(shareTopLeftPoint.x + tx, shareTopLeftPoint.y + ty);
        // Steps run in this order: translate, scale about the origin, rotate about the origin. The
        // scale therefore also scales the offset. Example: tx = 0.1 with sx = 2 moves a corner at
        // x = 0 to x = 0.2.
        leftBottomPoint = new PointF(leftBottomPoint.x + tx, leftBottomPoint.y + ty);
        rightTopPoint = new PointF(rightTopPoint.x + tx, rightTopPoint.y + ty);
        rightBottomPoint = new PointF(rightBottomPoint.x + tx, rightBottomPoint.y + ty);
        layerCoordInfo.setLeftTopPoint(shareTopLeftPoint);
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        // 缩放
        shareTopLeftPoint = layerCoordInfo.getLeftTopPoint();
        leftBottomPoint = layerCoordInfo.getLeftBottomPoint();
        rightTopPoint = layerCoordInfo.getRightTopPoint();
        rightBottomPoint = layerCoordInfo.getRightBottomPoint();
        // Scaling is per axis about (0, 0), not about the quad's centre. A quad that is not
        // centred on the origin moves as it grows.
        shareTopLeftPoint = new PointF(shareTopLeftPoint.x * sx, shareTopLeftPoint.y * sy);
        leftBottomPoint = new PointF(leftBottomPoint.x * sx, leftBottomPoint.y * sy);
        rightTopPoint = new PointF(rightTopPoint.x * sx, rightTopPoint.y * sy);
        rightBottomPoint = new PointF(rightBottomPoint.x * sx, rightBottomPoint.y * sy);
        layerCoordInfo.setLeftTopPoint(shareTopLeftPoint);
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        // 旋转
        shareTopLeftPoint = layerCoordInfo.getLeftTopPoint();
        leftBottomPoint = layerCoordInfo.getLeftBottomPoint();
        rightTopPoint = layerCoordInfo.getRightTopPoint();
        rightBottomPoint = layerCoordInfo.getRightBottomPoint();
        // Each corner is rotated separately with the same aspect-compensated matrix, so the quad
        // keeps its shape on screen.
        shareTopLeftPoint = pointMultiplyRotation(shareTopLeftPoint, angle);
        leftBottomPoint = pointMultiplyRotation(leftBottomPoint, angle);
        rightTopPoint = pointMultiplyRotation(rightTopPoint, angle);
        rightBottomPoint = pointMultiplyRotation(rightBottomPoint, angle);
        layerCoordInfo.setLeftTopPoint(shareTopLeftPoint);
        layerCoordInfo.setLeftBottomPoint(leftBottomPoint);
        layerCoordInfo.setRightTopPoint(rightTopPoint);
        layerCoordInfo.setRightBottomPoint(rightBottomPoint);
        // 保存
        layerCoordInfo.mSx = 1.f;
        layerCoordInfo.mSy = 1.f;
        layerCoordInfo.mTx = 0.f;
        layerCoordInfo.mTy = 0.f;
        layerCoordInfo.mGLTx = 0.f;
        layerCoordInfo.mGLTy = 0.f;
        layerCoordInfo.mRotation = 0.f;

        // After the transform fields are reset, the transform lives only in the corners. An
        // identity matrix is passed so it is not applied twice.
        float[] matrix4 = new float[16];
        android.opengl.Matrix.setIdentityM(matrix4, 0);

        // Every call pushes the new corners straight to the render view. The final false argument
        // is passed unchanged to setBackgroundMatrix4.
        mEditImageActivity.mTordeRixView.setBackgroundMatrix4(layerCoordInfo.getLeftTopPoint(), layerCoordInfo.getLeftBottomPoint(), layerCoordInfo.getRightTopPoint(), layerCoordInfo.getRightBottomPoint(), matrix4, false);

        // Writes the same object back, which matters if a caller has replaced the WindowInfo field
        // since it was read above.
        WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo = layerCoordInfo;
    }

    /**
     * Rotates one point about the origin by angle degrees around the -z axis, so positive angles
     * turn clockwise in the x-y plane.
     */
    private PointF pointMultiplyRotation(PointF inPointF, float angle){
        float windowWidthHeightRatio = WindowInfo.shareWindowInfo().getWindowAspect();
        float[] matrix4 = new float[16];
        android.opengl.Matrix.setIdentityM(matrix4, 0);
        // The combined matrix is S(1, r)·R·S(1, 1/r): y is divided by the window aspect r, the
        // point is rotated, then y is multiplied by r again. Example: r = 2, angle 90 and (1, 0)
        // give (0, -1) after rotating and (0, -2) at the end. Angle 0 returns the point unchanged.
        android.opengl.Matrix.scaleM(matrix4, 0, 1.0f, windowWidthHeightRatio, 1);
        android.opengl.Matrix.rotateM(matrix4, 0, angle, 0.0f, 0.0f, -1.0f);
        android.opengl.Matrix.scaleM(matrix4, 0, 1.0f, 1.0f/windowWidthHeightRatio, 1);
        // w = 1 makes this a position rather than a direction. Only x and y of the result are
        // kept.
        float[] inPoint = {inPointF.x, inPointF.y, 0.0f, 1.0f};
        float[] outPoint = new float[4];
        android.opengl.Matrix.multiplyMV(outPoint, 0, matrix4, 0, inPoint, 0);
        return new PointF(outPoint[0], outPoint[1]);
    }

    /**
     * Hands the same activity to the colour list and to both PicView panels, so all of them call
     * into one activity.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity){
        this.mEditImageActivity = editImageActivity;
        this.mColorListView.mEditImageActivity = editImageActivity;
        this.mPicView.mEditImageActivity = editImageActivity;
        this.mVideoView.mEditImageActivity = editImageActivity;
    }

    public void viewWillAppear(){
        updateUI();
    }

    /**
     * Updates the colour swatches, then picks the tab from the current state: colour by default,
     * picture if a bitmap is set, video if either player exists. A later check overrides an
     * earlier one.
     */
    public void updateUI(){
        CCColor bgColor = WindowInfo.shareWindowInfo().mBackgroundColor;
        // Selects every swatch whose r, g, b and a each lie within 1e-6 of the background colour,
        // and clears all the others. A transparent colour matches only a swatch whose alpha is
        // also 0.
        for(int i=0; i<this.mColorListView.mClorViewArrayList.size(); i++){
            ColorView v = this.mColorListView.mClorViewArrayList.get(i);
            if(Math.abs(bgColor.r-v.mBgColor_r)<1e-6 &&
               Math.abs(bgColor.g-v.mBgColor_g)<1e-6 &&
               Math.abs(bgColor.b-v.mBgColor_b)<1e-6 &&
               Math.abs(bgColor.a-v.mBgColor_a)<1e-6){
                v.setSelected(true);
            }else{
                v.setSelected(false);
            }
        }

        // setTabIndex may run up to three times here. The posted layouts read mTabIndex when they
        // run, so they should all lay out the last index set.
        this.setTabIndex(2);
        if(WindowInfo.shareWindowInfo().mBackgroundBitmap != null){
            this.setTabIndex(1);
            mPicView.setAddingUIStyle(false);
        }else{
            mPicView.setAddingUIStyle(true);
        }

        // Either player counts as a video background, so an animated PNG sequence also opens the
        // video tab.
        if(this.mEditImageActivity.mBackgroundVideoPlayer != null || this.mEditImageActivity.mBackgroundPNGSequencePlayer != null){
            this.setTabIndex(0);
            mVideoView.setAddingUIStyle(false);
        }else{
            mVideoView.setAddingUIStyle(true);
        }
    }

    /**
     * Recolours the tabs at once, but posts the layout change with a 350 ms AutoTransition so the
     * underline and the panels animate to their new places.
     */
    public void setTabIndex(int tabIndex){
        mTabIndex = tabIndex;
        mVideoTabTextView.setTextColor(mTabIndex==0?Color.WHITE:Color.LTGRAY);
        mPicTabTextView.setTextColor(mTabIndex==1?Color.WHITE:Color.LTGRAY);
        mColorTabTextView.setTextColor(mTabIndex==2?Color.WHITE:Color.LTGRAY);

        // 转场动画
        AutoTransition transition = new AutoTransition();
        transition.setDuration(350);
        // The layout change is posted with a 10 argument rather than run inline, so the transition
        // starts from the layout already on screen.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 转场过程
                TransitionManager.beginDelayedTransition(BackgroundBottomToolView.this, transition);
                makeConstraint();
            }
        }, 10);
    }

    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        // Tab row height 30 dp. Each tab's width is its text width plus 20 dp. The panels start 40
        // dp below the top.
        int tabTextHeight = ConstraintTool.dpToPx(30, this.getContext());
        final int tabTextPadding = ConstraintTool.dpToPx(20, this.getContext());
        final int centerPadding = ConstraintTool.dpToPx(40, this.getContext());
        // 视频
        {
            Paint p = mVideoTabTextView.getPaint();
            int pixels = (int)p.measureText(mVideoTabTextView.getText().toString());
            int w = pixels+tabTextPadding;
            // The picture tab is centred in the parent. The video tab's right edge meets its left
            // edge and the colour tab's left edge meets its right edge, so the three sit in one
            // centred row.
            constraintSet.connect(mVideoTabTextView.getId(), ConstraintSet.RIGHT, mPicTabTextView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.constrainWidth(mVideoTabTextView.getId(), w);
            constraintSet.connect(mVideoTabTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mVideoTabTextView.getId(), tabTextHeight);
        }

        // 图片
        {
            Paint p = mPicTabTextView.getPaint();
            int pixels = (int)p.measureText(mPicTabTextView.getText().toString());
            int w = pixels+tabTextPadding;
            // Only the middle tab is centred. Its width, set from its own text, decides where the
            // other two tabs end up.
            constraintSet.centerHorizontally(mPicTabTextView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(mPicTabTextView.getId(), w);
            constraintSet.connect(mPicTabTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mPicTabTextView.getId(), tabTextHeight);
        }

        // 颜色
        {
            Paint p = mColorTabTextView.getPaint();
            float pixels_f = p.measureText(mColorTabTextView.getText().toString());
            int pixels = (int)pixels_f;
            int w = pixels+tabTextPadding;
            // All three tabs share the top and the 30 dp height, so one tab's bottom can serve as
            // the base for anything placed below the row.
            constraintSet.connect(mColorTabTextView.getId(), ConstraintSet.LEFT, mPicTabTextView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mColorTabTextView.getId(), w);
            constraintSet.connect(mColorTabTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mColorTabTextView.getId(), tabTextHeight);
        }

        // tab底下的横线
        {
            // The underline is 4 dp narrower than the active tab's text. An index outside 0 to 2
            // leaves the colour tab's full text width and sets no horizontal constraint.
            int margin = ConstraintTool.dpToPx(4, getContext());
            float pixels_f = mColorTabTextView.getPaint().measureText(mColorTabTextView.getText().toString());
            // The underline is centred on the active tab's view. Because each tab's width is its
            // text plus padding, this also centres it under the text.
            if(mTabIndex == 0){
                pixels_f = mVideoTabTextView.getPaint().measureText(mVideoTabTextView.getText().toString());
                pixels_f -= margin;
                constraintSet.centerHorizontally(mTabBootomLineView.getId(), mVideoTabTextView.getId());
            }else if(mTabIndex == 1){
                pixels_f = mPicTabTextView.getPaint().measureText(mPicTabTextView.getText().toString());
                pixels_f -= margin;
                constraintSet.centerHorizontally(mTabBootomLineView.getId(), mPicTabTextView.getId());
            }else if(mTabIndex == 2){
                pixels_f = mColorTabTextView.getPaint().measureText(mColorTabTextView.getText().toString());
                pixels_f -= margin;
                constraintSet.centerHorizontally(mTabBootomLineView.getId(), mColorTabTextView.getId());
            }
            int pixels = (int)pixels_f;
            int w = pixels;
            constraintSet.constrainWidth(mTabBootomLineView.getId(), w);
            // It hangs 2 dp tall under the colour tab's bottom, which lines up with the bottom of
            // every tab.
            constraintSet.connect(mTabBootomLineView.getId(), ConstraintSet.TOP, mColorTabTextView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mTabBootomLineView.getId(), ConstraintTool.dpToPx(2, getContext()));
        }

        // mVideoView
        {
            // The three panels form a strip of full-width panels, from left to right: video,
            // picture, colour. Only the video panel is pinned to the parent, and the others follow
            // it.
            if(mTabIndex == 0){
                // 显示
                constraintSet.connect(mVideoView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                // Tab 0: the video panel starts at the parent's left edge, so it fills the view.
                constraintSet.constrainWidth(mVideoView.getId(), this.getWidth());
            }else if(mTabIndex == 1){
                // 隐藏左边
                constraintSet.connect(mVideoView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                // Tab 1: the video panel ends at the parent's left edge, so the picture panel
                // fills the view.
                constraintSet.constrainWidth(mVideoView.getId(), this.getWidth());
            }else if(mTabIndex == 2){
                // 隐藏左边
                constraintSet.connect(mVideoView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, this.getWidth());
                // Tab 2: the margin equal to the view's width pushes the video panel's right edge
                // to -width. The picture panel then spans -width to 0 and the colour panel spans 0
                // to width.
                constraintSet.constrainWidth(mVideoView.getId(), this.getWidth());
            }
        }

        // mPicView
        {
            // The picture panel follows the video panel's right edge, so it moves whenever the
            // video panel's constraint changes.
            constraintSet.connect(mPicView.getId(), ConstraintSet.LEFT, mVideoView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mPicView.getId(), this.getWidth());
        }

        // mColorListView
        {
            // The colour panel follows the picture panel in the same way. Before the first layout
            // all three widths are 0, which the pre-draw re-layout corrects.
            constraintSet.connect(mColorListView.getId(), ConstraintSet.LEFT, mPicView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainWidth(mColorListView.getId(), this.getWidth());
        }

        // mVideoView/mPicView/mColorListView高度与位置
        {
            // Each panel is 60 dp tall and starts 40 dp from the top. That clears the 30 dp tab
            // row and the 2 dp underline below it.
            constraintSet.connect(mVideoView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, centerPadding);
            constraintSet.constrainHeight(mVideoView.getId(), ConstraintTool.dpToPx(60, getContext()));

            constraintSet.connect(mPicView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, centerPadding);
            constraintSet.constrainHeight(mPicView.getId(), ConstraintTool.dpToPx(60, getContext()));

            constraintSet.connect(mColorListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, centerPadding);
            constraintSet.constrainHeight(mColorListView.getId(), ConstraintTool.dpToPx(60, getContext()));
        }

        // 标题底部分割线
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        // The 1 dp line spans the full width directly under the colour panel. Every panel has the
        // same top and height, so it also sits under whichever panel is on screen.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mColorListView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext())); // 紧跟上个元素+0
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        // mTitleTextView
        {
            // Title and done button both sit on the split line, 40 dp tall. The title is centred
            // between 10 dp side margins, and the done button is 40 dp square at the right edge.
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0); // 紧跟上个元素+0
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        // mDoneView
        {
            constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        // Replaces the constraints on this layout's children with this set. Any constraint not
        // repeated here is dropped on each run.
        constraintSet.applyTo(this);
    }
}
