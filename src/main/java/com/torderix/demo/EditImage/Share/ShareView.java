package com.torderix.demo.EditImage.Share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Camera.ExportAnmateDialog;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Falling.FallingBottomToolView;
import com.torderix.demo.EditImage.LayerModel.AnimateInfo;
import com.torderix.demo.EditImage.LayerModel.CCColor;
import com.torderix.demo.EditImage.LayerModel.FallingKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LoadTool_PNGSequence;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.AudioSamples;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.HintView;
import com.torderix.demo.Foundation.NativeYUVImage;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.VideoDecoderInterface;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.Foundation.VideoX264Encoder;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixExportSession;
import com.torderix.sdk.FPTordeRixView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ShareView extends ConstraintLayout {
    /**
     * Set from outside after construction; the constructor only dereferences it inside click
     * listeners, so it has to be assigned before the user can tap anything. Nearly every other
     * method reads activity state through it.
     */
    public EditImageActivity mEditImageActivity;
    /**
     * Set only by setMergeLayers. When true, startShare forces the video format button on. share
     * then creates no encoder, and the progress listener appends every rendered frame to
     * mNewPNGSequencePlayer instead of encoding it.
     */
    private boolean mIsMergeLayers = false;

    /**
     * mShareImageView is the tap target that starts an export. share and the failure paths toggle
     * its visibility against mShareProgressView, so only one of the two is visible while an export
     * runs.
     */
    private ImageView mShareImageView;
    private ShareProgressView mShareProgressView;
    private HintView mMsgHintView;

    /**
     * Builds the three children: the share image, the progress view and the hint view. It wires
     * the buttons of the two success dialogs owned by the progress view, then lays everything out
     * with only the share image visible.
     */
    public ShareView(Context context) {
        super(context);

        // init mShareImageView
        {
            // FIT_CENTER keeps the whole bitmap visible inside the fixed 100 dp square that
            // makeConstraint gives this view.
            mShareImageView = new ImageView(context);
            mShareImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mShareImageView.setId(View.generateViewId());
            // The first load is asynchronous; mCompleteBigShareBitmap flips to true only when a
            // non-null bitmap arrives. The nested posts below retry up to three more times, each
            // with a delay argument of 1000, and each retry is skipped once any load has
            // succeeded.
            this.loadBigShareBitmap();
            // Each retry checks the flag again before loading, so a bitmap set by setMergeLayers
            // in the meantime also stops further retries, since that method sets the same flag.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (ShareView.this.mCompleteBigShareBitmap == false) {
                        ShareView.this.loadBigShareBitmap();

                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ShareView.this.mCompleteBigShareBitmap == false) {
                                    ShareView.this.loadBigShareBitmap();

                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ShareView.this.mCompleteBigShareBitmap == false) {
                                                ShareView.this.loadBigShareBitmap();
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }, 1000);
                    }
                }
            }, 1000);
            // The image view is added before the progress and hint views, so those later children
            // are drawn over it when they overlap in the centre.
            this.addView(mShareImageView);

            // startShare disables the page controls first, so a second tap while an export is
            // running is blocked only as far as setPageEnabled reaches.
            mShareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareView.this.startShare();
                }
            });
        }

        // The progress view owns mSaveSuccessDialog and mMergeLayersSuccessDialog, whose text
        // buttons are wired below. It fills the whole parent, per makeConstraint.
        this.mShareProgressView = new ShareProgressView(context);
        this.mShareProgressView.setId(View.generateViewId());
        this.addView(this.mShareProgressView);

        // init mShareProgressView.mSaveSuccessDialog (Dialog)
        this.mShareProgressView.mSaveSuccessDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button of the plain save dialog undoes what an export changed in the UI.
                // It restores the navigation bar's share controls to full opacity, pops back to
                // the home page, clears the keyframe marks on the first thumbnail, hides the
                // dialog and progress view, shows the share image and re-enables the page. Layer
                // content is left unchanged.
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareTextView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareBackgroundView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mMergeLayersImageView.setImageAlpha(255);
                ShareView.this.mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                ShareView.this.mShareProgressView.mSaveSuccessDialog.setVisibility(View.INVISIBLE);
                ShareView.this.mShareProgressView.setVisibility(View.INVISIBLE);
                ShareView.this.mShareImageView.setVisibility(View.VISIBLE);
                // reset page enabled
                ShareView.this.setPageEnabled(true);
            }
        });

        // init mShareProgressView.mMergeLayersSuccessDialog (Dialog)
        this.mShareProgressView.mMergeLayersSuccessDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove OnCurrentTimeChangeListener
                ShareView.this.mEditImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(null);
                // The OK button after a merge makes the merged sequence the foreground. The
                // sequence's pixel size is read before any teardown because it drives the layer
                // aspect set below; for example, 1080×1920 gives 0.5625.
                int layerImageWidth = ShareView.this.mNewPNGSequencePlayer.getOriginalWidth();
                int layerImageHeight = ShareView.this.mNewPNGSequencePlayer.getOriginalHeight();
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareTextView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareBackgroundView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mMergeLayersImageView.setImageAlpha(255);
                ShareView.this.mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                ShareView.this.mShareProgressView.mSaveSuccessDialog.setVisibility(View.INVISIBLE);
                ShareView.this.mShareProgressView.setVisibility(View.INVISIBLE);
                ShareView.this.mShareImageView.setVisibility(View.VISIBLE);
                // reset page enabled
                ShareView.this.setPageEnabled(true);

                // remove OnProgressChangedListener of mVideoPlayer
                if (ShareView.this.mEditImageActivity.mVideoPlayer != null) {
                    ShareView.this.mEditImageActivity.mVideoPlayer.mOnProgressChangedListener = null;
                    ShareView.this.mEditImageActivity.mVideoPlayer = null;
                }
                // Each foreground source is torn down: its progress listener is detached and the
                // activity's field nulled. The pixel directories for video and PNG sequence are
                // removed, so only the merged sequence remains as the layer's source.
                VideoPlayer.removeVideoPixels_only(ShareView.this.mEditImageActivity);
                // remove mPNGSequencePlayer
                if (ShareView.this.mEditImageActivity.mPNGSequencePlayer != null) {
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer = null;
                }
                PNGSequencePlayer.removePNGSequencePixelsDir_only(ShareView.this.mEditImageActivity);
                // remove mPhotoPlayer
                if (ShareView.this.mEditImageActivity.mPhotoPlayer != null) {
                    ShareView.this.mEditImageActivity.mPhotoPlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mPhotoPlayer = null;
                }

                // The merged frames were written to the temporary sequence directory during
                // export. They are moved into the regular sequence directory, and
                // mNewPNGSequencePlayer is pointed there before it is initialised.
                PNGSequencePlayer.pngSequencePixelsTmpDir2Dir(ShareView.this.mEditImageActivity);
                ShareView.this.mNewPNGSequencePlayer.setPixelsDir(PNGSequencePlayer.getPNGSequencePixelsDir(ShareView.this.mEditImageActivity));
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSelfLayerAspect = (float) layerImageWidth / (float) layerImageHeight;
                // Duration in microseconds is totalFrames / fps × 10^6. For example, 61 frames at
                // 30 fps gives 2,033,333 µs. The seek right after relies on initPNGSequencePlayer
                // having set the activity's mPNGSequencePlayer, which was cleared a few lines up.
                LoadTool_PNGSequence.initPNGSequencePlayer(ShareView.this.mNewPNGSequencePlayer, ShareView.this.mEditImageActivity, ShareView.this.ExportFrames_fps, (long) ((double) ShareView.this.ExportFrames_totalFrames / (double) ShareView.this.ExportFrames_fps * Math.pow(10.0f, 6.0f)));
                ShareView.this.mEditImageActivity.mPNGSequencePlayer.seek(0);
                // Everything the old content carried is reset so it cannot be applied on top of
                // the merged frames, because those frames already contain it. This covers
                // keyframes, engine directions and anchor lines, the mask, the animation and
                // warp/sway/falling/wave flags, and the palette.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                ShareView.this.mEditImageActivity.clearKeyFrame();
                ShareView.this.mEditImageActivity.mTordeRixView.setDirections(null, 0);
                ShareView.this.mEditImageActivity.mTordeRixView.setAnchorPointLines(null, 0);
                // mask
                ShareView.this.mEditImageActivity.mTordeRixView.setMaskImagePixels(null, 0, 0, 0);
                layerInfo.mAnimateKeyFrameInfo.clearKeyFrame();
                // normal
                layerInfo.mAnimateInfo = new AnimateInfo();
                layerInfo.isWarp = false;
                layerInfo.isSway = false;
                layerInfo.isFalling = false;
                layerInfo.isWave = false;
                // palette
                layerInfo.mPaletteInfo = new PaletteInfo();
                layerInfo.mPaletteKeyFrameInfo.clearKeyFrame();
                ShareView.this.mEditImageActivity.mTordeRixView.setPaletteMaskImagePixels(null, 0, 0, 0);
                ShareView.this.mEditImageActivity.mTordeRixView.setPalette(0.0f, 0.0f, 0.0f, 0.0f, 0);

                // The same duration as above, computed in float. The thumbnail's total PTS and the
                // period selector's 0…end range (61 / 30 ≈ 2.033 s) then match the new sequence's
                // length.
                long ExportFrames_totalPTS = (long) ((float) ShareView.this.ExportFrames_totalFrames / (float) ShareView.this.ExportFrames_fps * Math.pow(10, 6));
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setTotalPTS(ExportFrames_totalPTS);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstPeriodSelecterView().setStartTime(0.0f);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstPeriodSelecterView().setEndTime((float) ShareView.this.ExportFrames_totalFrames / ShareView.this.ExportFrames_fps);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstPeriodSelecterView().setMaxTime((float) ShareView.this.ExportFrames_totalFrames / ShareView.this.ExportFrames_fps);
                ShareView.this.mEditImageActivity.mPNGSequencePlayer.seek(0);
                // A negative window aspect makes share fall back to the layer's own
                // mSelfLayerAspect, which was just set to the merged frame's aspect.
                ShareView.this.mEditImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(-1.0f);

                ShareView.this.mEditImageActivity.mHomeViewsManager.mBottomToolView.setHasMask(false);
                // The timeline is rebuilt for the new total PTS, and the save button is hidden
                // after the merge.
                ShareView.this.mEditImageActivity.mTimelinePanelView.makeConstraint();
                ShareView.this.mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);

                ShareView.this.mEditImageActivity.mBackgroundViewsManager.mBottomToolView.updateUI();
            }
        });
        this.mShareProgressView.mMergeLayersSuccessDialog.mSetForegroundTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove OnCurrentTimeChangeListener
                ShareView.this.mEditImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(null);
                // The "set as foreground" button does everything the merge OK button does. It also
                // removes all background content first, and strips the current layer's bitmap,
                // masks and uri so that the merged sequence is the layer's only content.
                int layerImageWidth = ShareView.this.mNewPNGSequencePlayer.getOriginalWidth();
                int layerImageHeight = ShareView.this.mNewPNGSequencePlayer.getOriginalHeight();
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareTextView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareBackgroundView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mMergeLayersImageView.setImageAlpha(255);
                ShareView.this.mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                ShareView.this.mShareProgressView.mSaveSuccessDialog.setVisibility(View.INVISIBLE);
                ShareView.this.mShareProgressView.setVisibility(View.INVISIBLE);
                ShareView.this.mShareImageView.setVisibility(View.VISIBLE);
                // reset page enabled
                ShareView.this.setPageEnabled(true);

                // remove OnProgressChangedListener of mBackgroundPNGSequencePlayer
                if (ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer != null) {
                    ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer = null;
                }
                PNGSequencePlayer.removeBackgroundPNGSequencePixelsDir_only(ShareView.this.mEditImageActivity);
                // remove OnProgressChangedListener of mBackgroundVideoPlayer
                if (ShareView.this.mEditImageActivity.mBackgroundVideoPlayer != null) {
                    ShareView.this.mEditImageActivity.mBackgroundVideoPlayer.mOnProgressChangedListener = null;
                    ShareView.this.mEditImageActivity.mBackgroundVideoPlayer = null;
                }
                WindowInfo.shareWindowInfo().mBackgroundVideoUri = null;
                VideoPlayer.removeBackgroundVideoPixels_only(ShareView.this.mEditImageActivity);
                // remove mBackgroundBitmap
                WindowInfo.shareWindowInfo().mBackgroundBitmap = null;
                // The background pixels in the engine view are cleared here. The shared
                // mBackgroundBitmap was nulled on the line above, so a later share() skips the
                // background-image step.
                ShareView.this.mEditImageActivity.mTordeRixView.setBackgroundImagePixels(null, 0, 0);
                // remove OnProgressChangedListener of mVideoPlayer
                if (ShareView.this.mEditImageActivity.mVideoPlayer != null) {
                    ShareView.this.mEditImageActivity.mVideoPlayer.mOnProgressChangedListener = null;
                    ShareView.this.mEditImageActivity.mVideoPlayer = null;
                }
                VideoPlayer.removeVideoPixels_only(ShareView.this.mEditImageActivity);
                // remove mPNGSequencePlayer
                if (ShareView.this.mEditImageActivity.mPNGSequencePlayer != null) {
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer = null;
                }
                PNGSequencePlayer.removePNGSequencePixelsDir_only(ShareView.this.mEditImageActivity);
                // remove mPhotoPlayer
                if (ShareView.this.mEditImageActivity.mPhotoPlayer != null) {
                    ShareView.this.mEditImageActivity.mPhotoPlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mPhotoPlayer = null;
                }

                {
                    // The layer's still content is dropped and mLayerType is set to 1 before the
                    // merged sequence is installed in the block below.
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    // remove video or image
                    layerInfo.mBitmap = null;
                    layerInfo.mMaskBitmap = null;
                    layerInfo.mPaletteMaskBitmap = null;
                    layerInfo.mUri = null;
                    layerInfo.mLayerType = 1;
                }
                {
                    // This block is the same installation sequence as the merge OK button. It adds
                    // explicit nulling of the mask and palette-mask bitmaps, because this path
                    // also cleared the layer's images above.
                    PNGSequencePlayer.pngSequencePixelsTmpDir2Dir(ShareView.this.mEditImageActivity);
                    ShareView.this.mNewPNGSequencePlayer.setPixelsDir(PNGSequencePlayer.getPNGSequencePixelsDir(ShareView.this.mEditImageActivity));
                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSelfLayerAspect = (float) layerImageWidth / (float) layerImageHeight;
                    LoadTool_PNGSequence.initPNGSequencePlayer(ShareView.this.mNewPNGSequencePlayer, ShareView.this.mEditImageActivity, ShareView.this.ExportFrames_fps, (long) ((double) ShareView.this.ExportFrames_totalFrames / (double) ShareView.this.ExportFrames_fps * Math.pow(10.0f, 6.0f)));
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer.seek(0);
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    ShareView.this.mEditImageActivity.clearKeyFrame();
                    ShareView.this.mEditImageActivity.mTordeRixView.setDirections(null, 0);
                    ShareView.this.mEditImageActivity.mTordeRixView.setAnchorPointLines(null, 0);
                    // mask
                    ShareView.this.mEditImageActivity.mTordeRixView.setMaskImagePixels(null, 0, 0, 0);
                    layerInfo.mMaskBitmap = null;
                    layerInfo.mAnimateKeyFrameInfo.clearKeyFrame();
                    // normal
                    layerInfo.mAnimateInfo = new AnimateInfo();
                    layerInfo.isWarp = false;
                    layerInfo.isSway = false;
                    layerInfo.isFalling = false;
                    layerInfo.isWave = false;
                    // palette
                    layerInfo.mPaletteInfo = new PaletteInfo();
                    layerInfo.mPaletteKeyFrameInfo.clearKeyFrame();
                    layerInfo.mPaletteMaskBitmap = null;
                    ShareView.this.mEditImageActivity.mTordeRixView.setPaletteMaskImagePixels(null, 0, 0, 0);
                    ShareView.this.mEditImageActivity.mTordeRixView.setPalette(0.0f, 0.0f, 0.0f, 0.0f, 0);
                }
                long ExportFrames_totalPTS = (long) ((float) ShareView.this.ExportFrames_totalFrames / (float) ShareView.this.ExportFrames_fps * Math.pow(10, 6));
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setTotalPTS(ExportFrames_totalPTS);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstPeriodSelecterView().setStartTime(0.0f);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstPeriodSelecterView().setEndTime((float) ShareView.this.ExportFrames_totalFrames / ShareView.this.ExportFrames_fps);
                ShareView.this.mEditImageActivity.mTimelinePanelView.firstPeriodSelecterView().setMaxTime((float) ShareView.this.ExportFrames_totalFrames / ShareView.this.ExportFrames_fps);
                ShareView.this.mEditImageActivity.mPNGSequencePlayer.seek(0);
                ShareView.this.mEditImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(-1.0f);

                ShareView.this.mEditImageActivity.mHomeViewsManager.mBottomToolView.setHasMask(false);
                ShareView.this.mEditImageActivity.mTimelinePanelView.makeConstraint();
                ShareView.this.mEditImageActivity.mTimelinePanelView.resetScrollXIfNeed();
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);

                ShareView.this.mEditImageActivity.mBackgroundViewsManager.mBottomToolView.updateUI();
            }
        });
        this.mShareProgressView.mMergeLayersSuccessDialog.mSetBackgroundTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove OnCurrentTimeChangeListener
                ShareView.this.mEditImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(null);
                // The "set as background" button moves the merged sequence into the background
                // slot. It clears every existing foreground and background source, resets the
                // foreground effects, and opens the image picker so that a new foreground can be
                // chosen.
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareTextView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mShareBackgroundView.setAlpha(1.0f);
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mMergeLayersImageView.setImageAlpha(255);
                ShareView.this.mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
                ShareView.this.mShareProgressView.mSaveSuccessDialog.setVisibility(View.INVISIBLE);
                ShareView.this.mShareProgressView.setVisibility(View.INVISIBLE);
                ShareView.this.mShareImageView.setVisibility(View.VISIBLE);
                // reset page enabled
                ShareView.this.setPageEnabled(true);

                // Keyframes are cleared here and again after the background player is installed
                // further down.
                ShareView.this.mEditImageActivity.clearKeyFrame();
                // remove OnProgressChangedListener of mBackgroundPNGSequencePlayer
                if (ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer != null) {
                    ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer = null;
                }
                PNGSequencePlayer.removeBackgroundPNGSequencePixelsDir_only(ShareView.this.mEditImageActivity);
                // remove OnProgressChangedListener of mBackgroundVideoPlayer
                if (ShareView.this.mEditImageActivity.mBackgroundVideoPlayer != null) {
                    ShareView.this.mEditImageActivity.mBackgroundVideoPlayer.mOnProgressChangedListener = null;
                    ShareView.this.mEditImageActivity.mBackgroundVideoPlayer = null;
                }
                WindowInfo.shareWindowInfo().mBackgroundVideoUri = null;
                VideoPlayer.removeBackgroundVideoPixels_only(ShareView.this.mEditImageActivity);
                // remove mBackgroundBitmap
                WindowInfo.shareWindowInfo().mBackgroundBitmap = null;
                ShareView.this.mEditImageActivity.mTordeRixView.setBackgroundImagePixels(null, 0, 0);
                // remove OnProgressChangedListener of mVideoPlayer
                if (ShareView.this.mEditImageActivity.mVideoPlayer != null) {
                    ShareView.this.mEditImageActivity.mVideoPlayer.mOnProgressChangedListener = null;
                    ShareView.this.mEditImageActivity.mVideoPlayer = null;
                }
                VideoPlayer.removeVideoPixels_only(ShareView.this.mEditImageActivity);
                // remove mPNGSequencePlayer
                if (ShareView.this.mEditImageActivity.mPNGSequencePlayer != null) {
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mPNGSequencePlayer = null;
                }
                PNGSequencePlayer.removePNGSequencePixelsDir_only(ShareView.this.mEditImageActivity);
                // remove mPhotoPlayer
                if (ShareView.this.mEditImageActivity.mPhotoPlayer != null) {
                    ShareView.this.mEditImageActivity.mPhotoPlayer.setOnProgressChangedListener(null);
                    ShareView.this.mEditImageActivity.mPhotoPlayer = null;
                }

                // The temporary frames go to the background directory rather than the foreground
                // one. The new player is then initialised as a background player and pointed at
                // that directory.
                PNGSequencePlayer.pngSequencePixelsTmpDir2BackgroundDir(ShareView.this.mEditImageActivity);
                LoadTool_PNGSequence.initBackgroundPNGSequencePlayer(ShareView.this.mNewPNGSequencePlayer, ShareView.this.mEditImageActivity);
                ShareView.this.mNewPNGSequencePlayer.setPixelsDir(PNGSequencePlayer.getBackgroundPNGSequencePixelsDir(ShareView.this.mEditImageActivity));
                // Timing is filled in by hand here, unlike the foreground path. For example, with
                // 61 frames at 30 fps the play window is 0…2,033,333 µs, starting at PTS 0.
                ShareView.this.mNewPNGSequencePlayer.mFPS = ShareView.this.ExportFrames_fps;
                ShareView.this.mNewPNGSequencePlayer.mDurationUs = (long) ((double) ShareView.this.ExportFrames_totalFrames / (double) ShareView.this.ExportFrames_fps * Math.pow(10.0f, 6.0f));
                ShareView.this.mNewPNGSequencePlayer.mStartPTS = 0;
                ShareView.this.mNewPNGSequencePlayer.mEndPTS = (long) ((double) ShareView.this.ExportFrames_totalFrames / (double) ShareView.this.ExportFrames_fps * Math.pow(10.0f, 6.0f));
                // The activity's background player becomes the merged sequence.
                // updateBackgroundInitializeSxSy and the tab and style calls then refresh the
                // background tool to match.
                ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer = ShareView.this.mNewPNGSequencePlayer;
                ShareView.this.mEditImageActivity.mBackgroundViewsManager.mBottomToolView.updateBackgroundInitializeSxSy();
                ShareView.this.mEditImageActivity.mBackgroundViewsManager.mBottomToolView.setTabIndex(0);
                ShareView.this.mEditImageActivity.mBackgroundViewsManager.mBottomToolView.mVideoView.setAddingUIStyle(false);
                ShareView.this.mEditImageActivity.mBackgroundPNGSequencePlayer.seek(0);
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                ShareView.this.mEditImageActivity.clearKeyFrame();
                ShareView.this.mEditImageActivity.mTordeRixView.setDirections(null, 0);
                ShareView.this.mEditImageActivity.mTordeRixView.setAnchorPointLines(null, 0);
                // mask
                ShareView.this.mEditImageActivity.mTordeRixView.setMaskImagePixels(null, 0, 0, 0);
                layerInfo.mMaskBitmap = null;
                layerInfo.mAnimateKeyFrameInfo.clearKeyFrame();
                // normal
                layerInfo.mAnimateInfo = new AnimateInfo();
                layerInfo.isWarp = false;
                layerInfo.isSway = false;
                layerInfo.isFalling = false;
                layerInfo.isWave = false;
                // palette
                layerInfo.mPaletteInfo = new PaletteInfo();
                layerInfo.mPaletteKeyFrameInfo.clearKeyFrame();
                layerInfo.mPaletteMaskBitmap = null;
                ShareView.this.mEditImageActivity.mTordeRixView.setPaletteMaskImagePixels(null, 0, 0, 0);
                ShareView.this.mEditImageActivity.mTordeRixView.setPalette(0.0f, 0.0f, 0.0f, 0.0f, 0);

                // The foreground has been emptied at this point. The picker is opened so the user
                // supplies new foreground content for the merged background.
                ShareView.this.mEditImageActivity.showPickingImageActivity();
                ShareView.this.mEditImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);

                ShareView.this.mEditImageActivity.mBackgroundViewsManager.mBottomToolView.updateUI();
            }
        });

        // init mMsgHintView
        this.mMsgHintView = new HintView(context);
        // The hint view sits centred over the other children. showMsgHintView makes it visible for
        // a while, and otherwise it stays invisible.
        this.mMsgHintView.setId(View.generateViewId());
        this.addView(this.mMsgHintView);

        // Layout is built once here. showMsgHintView rebuilds it because the hint's width depends
        // on its text.
        this.makeConstraint();
        this.mShareProgressView.setVisibility(View.INVISIBLE);
        this.mMsgHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses the central image for the mode: merge_layers_big in merge mode, big_share otherwise.
     * Setting mCompleteBigShareBitmap on a successful load also stops any retries still pending
     * from the constructor.
     */
    public void setMergeLayers(boolean mergeLayers) {
        this.mIsMergeLayers = mergeLayers;
        if (this.mIsMergeLayers) {
            AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.merge_layers_big, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        ShareView.this.mCompleteBigShareBitmap = true;
                        ShareView.this.mShareImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        else {
            AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.big_share, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        ShareView.this.mCompleteBigShareBitmap = true;
                        ShareView.this.mShareImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Enables or disables the controls that could change or restart the export while it runs: the
     * save and delete controls in the navigation bar, play/pause, and every format, merge,
     * quality, FPS and done control in the share tool. startShare calls it with false, and the
     * exit paths call it with true.
     */
    private void setPageEnabled(boolean enabled) {
        // mEditImageActivity.mHomeViewsManager.mNavigationBar
        {
            this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mSaveImageView.setEnabled(enabled);
            this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mSaveTextView.setEnabled(enabled);
            this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mDeleteImageView.setEnabled(enabled);
            this.mEditImageActivity.mHomeViewsManager.mNavigationBar.mDeleteTextView.setEnabled(enabled);
        }
        // mEditImageActivity.mPlayPauseView
        {
            // Play/pause is included because share() reads playback-driven state, such as the
            // thumbnail's current PTS for stills.
            this.mEditImageActivity.mPlayPauseView.setEnabled(enabled);
        }
        // mEditImageActivity.mShareViewsManager
        {
            this.mEditImageActivity.mShareViewsManager.mView.mShareImageView.setEnabled(enabled);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mMergeForegroundOnlyButton.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mMergeForegroundOnlyTextView.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mMergeAllButton.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mMergeAllTextView.setEnabled(enabled);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mJPGFormatButton.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mJPGFormatTextView.setEnabled(enabled);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGFormatButton.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGFormatTextView.setEnabled(enabled);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGSequenceFormatButton.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGSequenceFormatTextView.setEnabled(enabled);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mVideoFormatButton.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mVideoFormatTextView.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mDoneView.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mQualitySliderView.setEnabled(enabled);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mFPSSliderView.setEnabled(enabled);
        }
    }

    /**
     * Runs on the main thread after a tap. It disables the page, settles the output format, stops
     * playback, and starts the export thread only when the user is logged in and XXX.x() returns
     * true.
     */
    private void startShare() {
        this.setPageEnabled(false);

        // Merge mode always exports as video frames. The selection is forced on the buttons
        // themselves, so the reads below and the UI agree.
        if (this.mIsMergeLayers) {
            // merge layers
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mJPGFormatButton.setSelected(false);
            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGFormatButton.setSelected(false);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGSequenceFormatButton.setSelected(false);

            this.mEditImageActivity.mShareViewsManager.mBottomToolView.mVideoFormatButton.setSelected(true);
        }

        // The four flags are copied from the buttons once, here. The export thread and its
        // callbacks read these copies, not the buttons, so changes made in the UI during an export
        // have no effect on it.
        this.mIsOutJPG = this.mEditImageActivity.mShareViewsManager.mBottomToolView.mJPGFormatButton.getSelected();
        this.mIsOutPNG = this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGFormatButton.getSelected();
        this.mIsOutSequencePNG = this.mEditImageActivity.mShareViewsManager.mBottomToolView.mPNGSequenceFormatButton.getSelected();
        this.mIsOutVideo = this.mEditImageActivity.mShareViewsManager.mBottomToolView.mVideoFormatButton.getSelected();
        // Video takes precedence: when the video button is selected, the still and sequence flags
        // are cleared, so the progress listener's JPG/PNG and sequence branches are skipped.
        if (this.mIsOutVideo == true) {
            this.mIsOutJPG = false;
            this.mIsOutPNG = false;
            this.mIsOutSequencePNG = false;
        }

        // Playback is stopped before exporting, so the timeline's current PTS used for stills
        // stays fixed during the export.
        this.mEditImageActivity.setPlaying(false);

        // If not logged in, the login screen opens and the page is re-enabled, since no export
        // starts.
        if (XXX.isLogin() == false) {
            Intent intent = new Intent(this.mEditImageActivity, LoginActivity.class);
            this.mEditImageActivity.startActivity(intent);
            // reset page enabled
            this.setPageEnabled(true);
            return;
        }
        // When XXX.x() returns false, a non-cancelable dialog offers two choices. The cancel text
        // opens LoginActivity, and the ok text opens WXPayEntryActivity. Both dismiss the dialog
        // and re-enable the page, and no export starts.
        if (XXX.x() == false) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.mEditImageActivity);
            final ExportAnmateDialog dialog = new ExportAnmateDialog(this.mEditImageActivity);
            dialog.mMsgTextView.setText("当前不是会员状态，如果已经微信购买过、请登录或重新登录你的微信账号；如果未购买过、请直接购买");
            dialog.mMsgTextView.setGravity(Gravity.CENTER);
            dialog.mCancelTextView.setText("登录");
            dialog.mOkTextView.setText("购买");
            dialogBuilder.setView(dialog);
            dialogBuilder.setCancelable(false);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
            // The dialog window is sized to 230×160 dp after show(), converting with
            // ConstraintTool.dpToPx.
            alertDialog.getWindow().setLayout(ConstraintTool.dpToPx(230f, this.mEditImageActivity), ConstraintTool.dpToPx(160f, this.mEditImageActivity));

            dialog.mCancelTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(ShareView.this.mEditImageActivity, LoginActivity.class);
                    ShareView.this.mEditImageActivity.startActivity(intent);
                    // reset page enabled
                    ShareView.this.setPageEnabled(true);
                }
            });

            dialog.mOkTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(ShareView.this.mEditImageActivity, WXPayEntryActivity.class);
                    ShareView.this.mEditImageActivity.startActivity(intent);
                    // reset page enabled
                    ShareView.this.setPageEnabled(true);
                }
            });
            return;
        }

        // Every check passed, so the export continues off the main thread.
        this.startShareThread();
    }

    /**
     * These hold the activity's foreground and background sequence players as they were when
     * share() began. The data producer reads frames through these fields, so a merge handler that
     * replaces the activity's players does not change which player the callbacks read.
     */
    private PNGSequencePlayer mOldPNGSequencePlayer;
    private PNGSequencePlayer mOldBackgroundPNGSequencePlayer;
    /**
     * mVideoDecoder is the foreground video's decoder. mAudioDecoder is either the audio layer's
     * decoder or, when that layer is missing and the video has an audio track, the same object as
     * mVideoDecoder.
     */
    private HardVideoDecoder mVideoDecoder;
    private HardVideoDecoder mAudioDecoder;

    private VideoX264Encoder mVideoX264Encoder;
    private String mVideoFilePath;
    private byte[] mYUV420PBytes;
    /**
     * Created at frame 0 of a merge export and filled frame by frame in the progress listener. The
     * merge dialog buttons later install it as the foreground or background player.
     */
    private PNGSequencePlayer mNewPNGSequencePlayer;

    /**
     * What an effect page asks of its save(listener): the page sets these before saving and puts
     * them back after; the still-image snapshot is taken the same way in every case.
     */
    public boolean isSaving = false;
    public boolean saveAsImage = true, saveAsVideo = false, saveVideo = false, saveGif = false, saveToAlbum = true;
    public boolean saveForSway = false, fromRipple = false, replaceLayerAfterSave = false, continueAfterSave = false;
    public boolean shareAfterSave = true, showResult = true;

    /** Ends an effect page's save. */
    public void finishSaving() {
        this.isSaving = false;
    }

    /** Progress of a save started by an effect page: 0…1, with the saved still image at 1. */
    public interface SaveProgressListener {
        void onProgress(float progress, Bitmap bitmap);
    }

    /**
     * Saves the current composition as a still image for an effect page (mirror, ripple, sway)
     * that continues with it: the rendered frame is taken from the engine view and handed to the
     * listener with progress 1.
     */
    public void save(final SaveProgressListener listener) {
        // isSaving is raised here and lowered only by finishSaving. Progress 0 is reported at once
        // with a null bitmap, and progress 1 arrives with the engine view's snapshot through its
        // asynchronous callback.
        this.isSaving = true;
        listener.onProgress(0.0f, null);
        this.mEditImageActivity.mTordeRixView.asynSnapshotBitmap(new FPTordeRixView.AsynSnapshotBitmapListener() {
            @Override
            public void asynSnapshotBitmap(Bitmap bitmap) {
                listener.onProgress(1.0f, bitmap);
            }
        });
    }

    /**
     * Each call starts a new thread that runs share. Everything share touches in views is posted
     * back to the main thread through AllSmallTool.postOnMainThread.
     */
    public void startShareThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ShareView.this.share();
            }
        });
        thread.start();
    }

    /**
     * State shared by share(), the data producer and the progress listener. The last decoded
     * foreground frame and the last sequence pixel arrays are kept as fallbacks for when the next
     * source frame cannot be read. They are nulled after the last frame of a video or merge
     * export.
     */
    VideoFrame mCurrentVideoFrame = null;
    int[] mCurrentPNGBackgroundPixels = null;
    int[] mCurrentPNGPixels = null;
    /**
     * The producer reads it to choose the source frame. It starts at 0 in share() and is set to
     * each frame index reported to the progress listener.
     */
    long ExportFrames_current_index = 0;
    int ExportFrames_fps = 0;
    int ExportFrames_totalFrames = 0;
    /**
     * Chosen on the first sequence frame and reused for every later frame of the same export.
     * share() nulls it before each export, so each export gets its own album name.
     */
    String mOutSequencePNGAlbumNameString = null;
    /**
     * Sticky for one export: a single failed PNG frame makes the final report a failure, even
     * though the remaining frames are still written.
     */
    boolean mOutSequencePNGFailed = false;
    FPTordeRixExportSession.FPExportUpdateDataProducer mDataProducer;
    /**
     * The audio samples most recently taken from mAudioDecoder. Their PTS is compared with each
     * video frame's time to decide how much audio to encode next.
     */
    AudioSamples mCurrentAudioSamples = null;
    boolean mIsOutJPG = false;
    boolean mIsOutPNG = false;
    boolean mIsOutSequencePNG = false;
    boolean mIsOutVideo = false;

    /**
     * Runs on the export thread. It shows progress for multi-frame outputs, configures the
     * session's background, the frame source, the layer transform or effect, the mask and the
     * palette, computes the frame count, and starts exportFrames with a listener that handles each
     * rendered frame.
     */
    private void share() {

        // Stills show no progress view until they are saved. Video, sequence and merge exports
        // show it at 0 from the start.
        if (this.mIsOutVideo || this.mIsOutSequencePNG || this.mIsMergeLayers) {
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ShareView.this.mShareImageView.setVisibility(View.INVISIBLE);
                    ShareView.this.mShareProgressView.setProgress(0);
                    ShareView.this.mShareProgressView.setVisibility(View.VISIBLE);
                }
            }, 0);
        }

        // The processor count is passed to XXX.updateNumberOfCPUCores before rendering.
        int native_core_count = Runtime.getRuntime().availableProcessors();
        XXX.updateNumberOfCPUCores(native_core_count);

        // Layer 0 is always the visual layer, and layer 1 is an optional audio layer. A null audio
        // layer makes the code below take audio from the video's own track, if it has one.
        LayerInfo visualLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);

        FPTordeRixView tordeRixView = this.mEditImageActivity.mTordeRixView;
        FPTordeRixExportSession session = new FPTordeRixExportSession();
        // The background color is always set. The background image, if any, is added on top of it
        // as an ARGB int array of width × height; for example, 1080×1920 gives 2,073,600 ints.
        CCColor backgroundColor = WindowInfo.shareWindowInfo().mBackgroundColor;
        // mBackgroundColor
        session.setBackgroundColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        // backgroundImagePixels
        if (WindowInfo.shareWindowInfo().mBackgroundBitmap != null) {
            session.setBackgroundColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
            int bgImageWidth = WindowInfo.shareWindowInfo().mBackgroundBitmap.getWidth();
            int bgImageHeight = WindowInfo.shareWindowInfo().mBackgroundBitmap.getHeight();
            int[] bgImagePixels = new int[bgImageWidth * bgImageHeight];
            WindowInfo.shareWindowInfo().mBackgroundBitmap.getPixels(bgImagePixels, 0, bgImageWidth, 0, 0, bgImageWidth, bgImageHeight);
            session.setBackgroundImagePixels(bgImagePixels, bgImageWidth, bgImageHeight);
        }
        // texture Matrix
        {
            // The background's placement comes from its four corner points. The matrix passed with
            // them is the identity.
            LayerCoordInfo windowLayerCoordInfo = WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo;
            if (windowLayerCoordInfo != null) {
                float[] m4 = new float[16];
                Matrix.setIdentityM(m4, 0);

                session.setBackgroundMatrix4(windowLayerCoordInfo.getLeftTopPoint(), windowLayerCoordInfo.getLeftBottomPoint(), windowLayerCoordInfo.getRightTopPoint(), windowLayerCoordInfo.getRightBottomPoint(), m4, false);
            }
        }

        // 像素准备
        int exportWidth = this.mEditImageActivity.mShareViewsManager.mBottomToolView.getCurrentWidth();
        // Export size and fps come from the share tool's current settings. The size may still
        // change below when the video encoder needs even dimensions.
        int exportHeight = this.mEditImageActivity.mShareViewsManager.mBottomToolView.getCurrentHeight();
        this.ExportFrames_fps = this.mEditImageActivity.mShareViewsManager.mBottomToolView.getCurrentFPS();
        this.mVideoDecoder = null;
        this.mAudioDecoder = null;
        // The video decoder is cast to HardVideoDecoder because the audio path below needs its
        // seek, startDecode and audio-sample methods.
        if (this.mEditImageActivity.mVideoPlayer != null) {
            this.mVideoDecoder = (HardVideoDecoder) this.mEditImageActivity.mVideoPlayer.getVideoDecoder();
        }
        // A separate audio layer takes precedence. Its decoder is seeked to the layer's own start
        // PTS before decoding starts, so the first samples line up with the export's first frame.
        if (audioLayerInfo != null) {
            this.mAudioDecoder = (HardVideoDecoder) this.mEditImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer.getVideoDecoder();

            // 导出前先进行一次seek
            this.mAudioDecoder.seek(audioLayerInfo.mSelfStartPTS);
            // startDecode is called with argument 1 here and again in the listener when no samples
            // have arrived yet.
            this.mAudioDecoder.startDecode(1);
        }
        else if (this.mEditImageActivity.mVideoPlayer != null) {
            // Without an audio layer, the video's own audio track is used only if it exists. The
            // video decoder then doubles as mAudioDecoder, seeked to the visual layer's start.
            if (this.mVideoDecoder.includeAudioTrack() == true) {
                // 导出前先进行一次seek
                this.mVideoDecoder.seek(visualLayerInfo.mSelfStartPTS);
                this.mVideoDecoder.startDecode(1);
                this.mAudioDecoder = this.mVideoDecoder;
            }
        }

        if (this.mIsOutVideo == true && this.mIsMergeLayers == false) {
            // 初始化视频编码器
            int[] sizeIn = {exportWidth, exportHeight};
            // createVideoX264Encoder writes the size it actually used into sizeOut. That size
            // replaces exportWidth and exportHeight, so rendered frames match the encoder.
            int[] sizeOut = new int[2];
            // On failure the method has already posted the UI reset and hint, so share just stops
            // here without exporting.
            if (this.createVideoX264Encoder(this.ExportFrames_fps, sizeIn, sizeOut) == false) {
                return;
            }
            exportWidth = sizeOut[0];
            exportHeight = sizeOut[1];
        }

        // The data producer reads these snapshots rather than the activity's fields. This keeps
        // the frame source fixed even if the merge dialog swaps the activity's players later.
        this.mOldPNGSequencePlayer = this.mEditImageActivity.mPNGSequencePlayer;
        this.mOldBackgroundPNGSequencePlayer = this.mEditImageActivity.mBackgroundPNGSequencePlayer;
        // A data producer is made only when some foreground or background frame source exists. A
        // still foreground with no moving background leaves it null, and its pixels are set once
        // below through setImagePixels.
        if (this.mEditImageActivity.mVideoPlayer != null || this.mEditImageActivity.mBackgroundVideoPlayer != null || this.mOldPNGSequencePlayer != null || this.mOldBackgroundPNGSequencePlayer != null) {
            this.mCurrentVideoFrame = null;
            this.mCurrentPNGBackgroundPixels = null;
            this.mCurrentPNGPixels = null;
            this.ExportFrames_current_index = 0;
            // The session calls these methods during exportFrames to get each frame's source size
            // and pixels. A width or height of 0 and a null pixel array are what they return when
            // no source applies.
            this.mDataProducer = new FPTordeRixExportSession.FPExportUpdateDataProducer() {
                @Override
                public int provideWidth(FPTordeRixExportSession self) {
                    // The foreground size comes from the video decoder when a video player exists,
                    // otherwise from the original size of the snapshotted PNG sequence.
                    if (ShareView.this.mEditImageActivity.mVideoPlayer != null) {
                        return ShareView.this.mVideoDecoder.getWidth();
                    }
                    else {
                        if (ShareView.this.mOldPNGSequencePlayer != null) {
                            return ShareView.this.mOldPNGSequencePlayer.getOriginalWidth();
                        }
                    }
                    return 0;
                }

                @Override
                public int provideHeight(FPTordeRixExportSession self) {
                    if (ShareView.this.mEditImageActivity.mVideoPlayer != null) {
                        return ShareView.this.mVideoDecoder.getHeight();
                    }
                    else {
                        if (ShareView.this.mOldPNGSequencePlayer != null) {
                            return ShareView.this.mOldPNGSequencePlayer.getOriginalHeight();
                        }
                    }
                    return 0;
                }

                @Override
                public int[] providePixels(FPTordeRixExportSession self) {
                    // The foreground video's frames are read from per-index files that hold
                    // decoded YUV pixels. The frame index is derived from time × the source's own
                    // fps.
                    if (ShareView.this.mEditImageActivity.mVideoPlayer != null) {
                        long FPS = ShareView.this.mVideoDecoder.getFPS();
                        // index
                        long index = 0;
                        // For stills, the index comes from the timeline's current PTS. For
                        // example, 1,500,000 µs at 30 fps gives index 45.
                        if (ShareView.this.mIsOutJPG == true || ShareView.this.mIsOutPNG == true) {
                            float currentPTS = (float) ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                            index = (long)((currentPTS / (float) Math.pow(10, 6)) * FPS);
                        }
                        else {
                            // For sequences, the time is the export frame index / export fps plus
                            // the layer's start in seconds. For example, index 10 at 30 fps with a
                            // start of 2,000,000 µs and a source fps of 25 gives (0.333 + 2) × 25
                            // = 58.3, truncated to 58.
                            index = (long)(((float) ShareView.this.ExportFrames_current_index / ShareView.this.ExportFrames_fps + ((float) visualLayerInfo.mSelfStartPTS) / ((float) Math.pow(10.0f, 6.0f))) * FPS);
                        }

                        // Frame files are named <index>.db inside the app's VideoPixels directory.
                        String videoPixelsDir = ShareView.this.mEditImageActivity.getFilesDir().getPath() + "/VideoPixels/";
                        String videoPixelsPath = videoPixelsDir + index + ".db";
                        NativeYUVImage yuvImage = new NativeYUVImage(videoPixelsPath);
                        // A zero width or height means the file gave no image. The last good frame
                        // is reused, or, if there is none, a zero-filled buffer of the decoder's
                        // size is returned.
                        if (yuvImage.getWidth() != 0 && yuvImage.getHeight() != 0 ) {
                            VideoFrame videoFrame = new VideoFrame();
                            videoFrame.setNativeYUVImage(yuvImage);
                            videoFrame.mRotationDegrees = ShareView.this.mVideoDecoder.getRotationDegrees();
                            // The PTS is rebuilt from the index, so keyframes are looked up at the
                            // source frame's exact time. For example, index 58 at 25 fps gives
                            // 2,320,000 µs.
                            videoFrame.mPTS = (long) (((double) index / ShareView.this.mVideoDecoder.getFPS()) * Math.pow(10.0, 6.0));
                            {
                                if (videoFrame.getWidth() <= 0 || videoFrame.getHeight() <= 0) { // 帧为空时沿用上一帧
                                    if (ShareView.this.mCurrentVideoFrame == null || (ShareView.this.mCurrentVideoFrame != null && (ShareView.this.mCurrentVideoFrame.getWidth() <= 0 || ShareView.this.mCurrentVideoFrame.getHeight() <= 0))) { // 避免初始值为空就使用该值 导致 空指针异常
                                        return new int[ShareView.this.mVideoDecoder.getWidth() * ShareView.this.mVideoDecoder.getHeight()];
                                    }
                                    return ShareView.this.mCurrentVideoFrame.getPixels();
                                }
                            }
                            // When the layer has animation keyframes, the directions and anchor
                            // lines for this frame's PTS are pushed into the session before its
                            // pixels are returned.
                            if (visualLayerInfo.mAnimateKeyFrameInfo.existKeyFrame() == true) {
                                long frameKeyFramePTS = videoFrame.mPTS;
                                ArrayList<FPDirection> directions = visualLayerInfo.mAnimateKeyFrameInfo.getDirections(frameKeyFramePTS);
                                ArrayList<ArrayList<PointF>> anchorPointLines = visualLayerInfo.mAnimateKeyFrameInfo.getAnchorPointLines(frameKeyFramePTS);

                                session.updateAnimationParameters_realtime(directions, anchorPointLines);
                            }
                            // The previous frame is released only once a new valid one has
                            // replaced it. The current frame stays alive as the fallback for the
                            // next unreadable file.
                            if (ShareView.this.mCurrentVideoFrame != null) {
                                ShareView.this.mCurrentVideoFrame.release();
                            }
                            ShareView.this.mCurrentVideoFrame = videoFrame;
                            return videoFrame.getPixels();
                        }
                        else {
                            if (ShareView.this.mCurrentVideoFrame == null || (ShareView.this.mCurrentVideoFrame != null && (ShareView.this.mCurrentVideoFrame.getWidth() <= 0 || ShareView.this.mCurrentVideoFrame.getHeight() <= 0))) { // 避免初始值为空就使用该值 导致 空指针异常
                                return new int[ShareView.this.mVideoDecoder.getWidth() * ShareView.this.mVideoDecoder.getHeight()];
                            }
                            return ShareView.this.mCurrentVideoFrame.getPixels();
                        }
                    }
                    else if (ShareView.this.mOldPNGSequencePlayer != null) {
                        // A PNG-sequence foreground uses the same index formula with the player's
                        // mFPS. When getOriginalPixelsToIndex returns null, the last pixels are
                        // reused, or a zero-filled array of the original size is returned.
                        long FPS = ShareView.this.mOldPNGSequencePlayer.mFPS;
                        // index
                        long index = 0;
                        if (ShareView.this.mIsOutJPG == true || ShareView.this.mIsOutPNG == true) {
                            float currentPTS = (float) ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                            index = (long)((currentPTS / (float) Math.pow(10, 6)) * FPS);
                        }
                        else {
                            index = (long)(((float) ShareView.this.ExportFrames_current_index / ShareView.this.ExportFrames_fps + ((float) visualLayerInfo.mSelfStartPTS) / ((float) Math.pow(10.0f, 6.0f))) * FPS);
                        }

                        // sizeInOut receives the frame size from getOriginalPixelsToIndex, but
                        // only the pixel array is used here.
                        int[] sizeInOut = new int[2];
                        int[] pixels = ShareView.this.mOldPNGSequencePlayer.getOriginalPixelsToIndex(index, sizeInOut);

                        if (pixels != null) {
                            ShareView.this.mCurrentPNGPixels = pixels;
                            return ShareView.this.mCurrentPNGPixels;
                        }
                        else {
                            if (ShareView.this.mCurrentPNGPixels != null) {
                                return ShareView.this.mCurrentPNGPixels;
                            }

                            return new int[ShareView.this.mOldPNGSequencePlayer.getOriginalWidth() * ShareView.this.mOldPNGSequencePlayer.getOriginalHeight()];
                        }
                    }
                    return null;
                }

                @Override
                public int provideBackgroundWidth(FPTordeRixExportSession self) {
                    // The background size comes from the background video's decoder when present,
                    // otherwise from the snapshotted background sequence, otherwise 0.
                    VideoPlayer player = ShareView.this.mEditImageActivity.mBackgroundVideoPlayer;
                    if (player != null && player.getVideoDecoder() != null) {
                        return (int) player.getVideoDecoder().getWidth();
                    }
                    else {
                        if (ShareView.this.mOldBackgroundPNGSequencePlayer != null) {
                            return ShareView.this.mOldBackgroundPNGSequencePlayer.getOriginalWidth();
                        }
                    }
                    return 0;
                }

                @Override
                public int provideBackgroundHeight(FPTordeRixExportSession self) {
                    VideoPlayer player = ShareView.this.mEditImageActivity.mBackgroundVideoPlayer;
                    if (player != null && player.getVideoDecoder() != null) {
                        return (int) player.getVideoDecoder().getHeight();
                    }
                    else {
                        if (ShareView.this.mOldBackgroundPNGSequencePlayer != null) {
                            return ShareView.this.mOldBackgroundPNGSequencePlayer.getOriginalHeight();
                        }
                    }
                    return 0;
                }

                @Override
                public int[] provideBackgroundPixels(FPTordeRixExportSession self) {
                    // A background video frame is read from player.mVideoPixelsDir by index. For
                    // sequences, the index is export frame index / export fps × source fps, with
                    // no layer start offset added.
                    VideoPlayer player = ShareView.this.mEditImageActivity.mBackgroundVideoPlayer;
                    if (player != null && player.getVideoDecoder() != null) {
                        VideoDecoderInterface videoDecoder = player.getVideoDecoder();
                        long FPS = videoDecoder.getFPS();
                        // index
                        long index = 0;
                        if (ShareView.this.mIsOutJPG == true || ShareView.this.mIsOutPNG == true) {
                            float currentPTS = (float) ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                            index = (long)((currentPTS / (float) Math.pow(10, 6)) * FPS);
                        }
                        else {
                            index = (long)(((float) ShareView.this.ExportFrames_current_index / ShareView.this.ExportFrames_fps * FPS));
                        }

                        String videoPixelsPath = player.mVideoPixelsDir + index + ".db";
                        NativeYUVImage yuvImage = new NativeYUVImage(videoPixelsPath);
                        if (yuvImage.getWidth() != 0 && yuvImage.getHeight() != 0 ) {
                            VideoFrame videoFrame = new VideoFrame();
                            videoFrame.setNativeYUVImage(yuvImage);
                            videoFrame.mRotationDegrees = videoDecoder.getRotationDegrees();
                            // Pixels are taken only from a frame with a positive size. The frame
                            // is released immediately because, unlike the foreground, no
                            // background frame is kept as a fallback. An unreadable file ends in
                            // the null return at the bottom.
                            int[] backgroundPixels = null;
                            if (videoFrame.getWidth() > 0 && videoFrame.getHeight() > 0) {
                                backgroundPixels = videoFrame.getPixels();
                            }
                            videoFrame.release();
                            if (backgroundPixels != null) {
                                return backgroundPixels;
                            }
                        }
                    }
                    else if (ShareView.this.mOldBackgroundPNGSequencePlayer != null) {
                        // A background PNG sequence uses the foreground's formula, including the
                        // visual layer's start offset. It falls back to the last background
                        // pixels, or to a zero-filled array.
                        long FPS = ShareView.this.mOldBackgroundPNGSequencePlayer.mFPS;
                        // index
                        long index = 0;
                        if (ShareView.this.mIsOutJPG == true || ShareView.this.mIsOutPNG == true) {
                            float currentPTS = (float) ShareView.this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                            index = (long)((currentPTS / (float) Math.pow(10, 6)) * FPS);
                        }
                        else {
                            index = (long)(((float) ShareView.this.ExportFrames_current_index / ShareView.this.ExportFrames_fps + ((float) visualLayerInfo.mSelfStartPTS) / ((float) Math.pow(10.0f, 6.0f))) * FPS);
                        }

                        int[] sizeInOut = new int[2];
                        int[] pixels = ShareView.this.mOldBackgroundPNGSequencePlayer.getOriginalPixelsToIndex(index, sizeInOut);

                        if (pixels != null) {
                            ShareView.this.mCurrentPNGBackgroundPixels = pixels;
                            return ShareView.this.mCurrentPNGBackgroundPixels;
                        }
                        else {
                            if (ShareView.this.mCurrentPNGBackgroundPixels != null) {
                                return ShareView.this.mCurrentPNGBackgroundPixels;
                            }

                            return new int[ShareView.this.mOldBackgroundPNGSequencePlayer.getOriginalWidth() * ShareView.this.mOldBackgroundPNGSequencePlayer.getOriginalHeight()];
                        }
                    }
                    return null;
                }
            };
        }
        else {
            this.mDataProducer = null;
        }

        // Without a video or sequence foreground, the current layer's bitmap is copied into an
        // ARGB int array and handed to the session once. This requires mBitmap to be non-null.
        if (this.mEditImageActivity.mVideoPlayer == null && this.mOldPNGSequencePlayer == null) {
            Bitmap bitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mBitmap;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            session.setImagePixels(pixels, bitmapWidth, bitmapHeight);
        }

        // The initial scale factors multiply every layer transform below. A negative window
        // aspect, as set after a merge, falls back to the layer's own aspect.
        double sx = visualLayerInfo.mInitializeSx;
        double sy = visualLayerInfo.mInitializeSy;
        double wa = WindowInfo.shareWindowInfo().getWindowAspect();
        if (wa < 0.0f) {
            wa = visualLayerInfo.mSelfLayerAspect;
        }

        // Stills use this timeline PTS to pick keyframe values. Multi-frame outputs use the
        // layer's start PTS instead, and the listener then updates values per frame.
        long currentPTS = this.mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

        // Exactly one branch configures the layer's geometry, checked in this order: warp, then
        // sway with keyframes, then wave with keyframes, then falling, and otherwise a plain
        // transform matrix. Every effect branch turns the split-line model off.
        if (visualLayerInfo.isWarp) {
            session.setSplitLineModel(false);
            WarpInfo exporWarpInfo;
            // With keyframes, the warp is taken at the layer start for multi-frame outputs and at
            // the current PTS for stills. Without them, a copy of the static warp is used.
            if (visualLayerInfo.mWarpKeyFrameInfo.existKeyFrame() == true) {
                if (this.mIsOutVideo == true || this.mIsOutSequencePNG == true || this.mIsMergeLayers == true) {
                    exporWarpInfo = visualLayerInfo.mWarpKeyFrameInfo.getKeyFrameItem(visualLayerInfo.mSelfStartPTS).getWarpInfo();
                }
                else {
                    exporWarpInfo = visualLayerInfo.mWarpKeyFrameInfo.getKeyFrameItem(currentPTS).getWarpInfo();
                }
            }
            else {
                exporWarpInfo = visualLayerInfo.mWarpInfo.copy();
            }

            // 设置正交矩阵数值相关参数
            if (exporWarpInfo.mIsOrthogonal) {
                // An orthogonal warp is described by its x and y grid lines. Otherwise the initial
                // points are flattened as x, y, z triples with the bounds and grid size; for
                // example, 4 points give 12 floats.
                session.setXYValues(exporWarpInfo.getX_values(), exporWarpInfo.getY_values());
            } else {
                float[] warpPoints = new float[exporWarpInfo.m_init_WarpPointArrayList.size()*3];
                for (int wi = 0, i = 0; wi < exporWarpInfo.m_init_WarpPointArrayList.size(); wi++) {
                    warpPoints[i++] = exporWarpInfo.m_init_WarpPointArrayList.get(wi).x;
                    warpPoints[i++] = exporWarpInfo.m_init_WarpPointArrayList.get(wi).y;
                    warpPoints[i++] = exporWarpInfo.m_init_WarpPointArrayList.get(wi).z;
                }

                session.set_init_warpPoints(exporWarpInfo.mMinX, exporWarpInfo.mMaxX, exporWarpInfo.mMinY, exporWarpInfo.mMaxY, exporWarpInfo.mRow, exporWarpInfo.mColumn, warpPoints, exporWarpInfo.m_init_WarpPointArrayList.size());
            }
            // 设置动画新建网格排列顺序
            ArrayList<Integer> sortIndexArray = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.sortIndexArray;
            // The cell order is taken from the current layer's static warp info. It is applied
            // only when its length equals columns × rows; for example, 5 x-values and 4 y-values
            // give 4 × 3 = 12 entries.
            if (sortIndexArray != null) {
                int number_of_cols = exporWarpInfo.getX_values().size() - 1;
                int number_of_rows = exporWarpInfo.getY_values().size() - 1;
                if (number_of_cols > 0 && number_of_rows > 0) {
                    if (sortIndexArray.size() == number_of_cols * number_of_rows) {
                        int[] sortIndexTmpArray = new int[sortIndexArray.size()];
                        for (int i = 0; i < sortIndexArray.size(); i++) {
                            sortIndexTmpArray[i] = sortIndexArray.get(i).intValue();
                        }
                        session.setWarpGridSortIndexArray(sortIndexTmpArray);
                    }
                }
            }

            // The deformed points are the warp points passed through their operation lists at the
            // window aspect, then flattened as triples. Layer 0's mWarpCurveStyle picks the curve
            // or the linear setter.
            float layerAspect = WindowInfo.shareWindowInfo().getWindowAspect();

            ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(exporWarpInfo.mWarpPointArrayList, exporWarpInfo.mPointOperationList_List, layerAspect);
            float[] warpPoints = new float[pointArrayList.size() * 3];
            for (int wi = 0, i = 0; wi < pointArrayList.size(); wi++) {
                warpPoints[i++] = pointArrayList.get(wi).x;
                warpPoints[i++] = pointArrayList.get(wi).y;
                warpPoints[i++] = pointArrayList.get(wi).z;
            }

            // 判断线性模型设置线性参数
            if (WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle) {
                session.setWarpPoints_curve(warpPoints, pointArrayList.size());
            }
            else {
                session.setWarpPoints(warpPoints, pointArrayList.size());
            }
        }
        else if (visualLayerInfo.isSway && visualLayerInfo.mSwayKeyFrameInfo.existKeyFrame() == true) {
            // Sway always sets the grid lines and deformed points. The choice between curve and
            // linear comes from the sway keyframe info's mWarpCurve flag instead of the layer's.
            session.setSplitLineModel(false);
            WarpInfo exporWarpInfo;
            if (this.mIsOutVideo == true || this.mIsOutSequencePNG == true || this.mIsMergeLayers == true) {
                exporWarpInfo = visualLayerInfo.mSwayKeyFrameInfo.getKeyFrameItem(visualLayerInfo.mSelfStartPTS).getWarpInfo();
            }
            else {
                exporWarpInfo = visualLayerInfo.mSwayKeyFrameInfo.getKeyFrameItem(currentPTS).getWarpInfo();
            }
            session.setXYValues(exporWarpInfo.getX_values(), exporWarpInfo.getY_values());
            float layerAspect = WindowInfo.shareWindowInfo().getWindowAspect();
            ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(exporWarpInfo.mWarpPointArrayList, exporWarpInfo.mPointOperationList_List, layerAspect);
            float[] warpPoints = new float[pointArrayList.size() * 3];
            for (int wi = 0, i = 0; wi < pointArrayList.size(); wi++) {
                warpPoints[i++] = pointArrayList.get(wi).x;
                warpPoints[i++] = pointArrayList.get(wi).y;
                warpPoints[i++] = pointArrayList.get(wi).z;
            }
            if (visualLayerInfo.mSwayKeyFrameInfo.mWarpCurve) {
                session.setWarpPoints_curve(warpPoints, pointArrayList.size());
            }
            else {
                session.setWarpPoints(warpPoints, pointArrayList.size());
            }
        }
        else if (visualLayerInfo.isWave && visualLayerInfo.mWaveKeyFrameInfo.existKeyFrame() == true) {
            // A wave is always sent as curve points. If no keyframe item is found at the chosen
            // PTS, the session gets no wave points here.
            session.setSplitLineModel(false);
            WaveKeyFrameItem exporWaveKeyFrameItem;
            if (this.mIsOutVideo == true || this.mIsOutSequencePNG == true || this.mIsMergeLayers == true) {
                exporWaveKeyFrameItem = visualLayerInfo.mWaveKeyFrameInfo.getKeyFrameItem(visualLayerInfo.mSelfStartPTS);
            }
            else {
                exporWaveKeyFrameItem = visualLayerInfo.mWaveKeyFrameInfo.getKeyFrameItem(currentPTS);
            }

            if (exporWaveKeyFrameItem != null) {
                float layerAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                WarpInfo warpInfo = exporWaveKeyFrameItem.mWarpInfo;
                ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List, layerAspect);
                float[] warpPoints = new float[pointArrayList.size() * 3];
                for (int wi = 0, i = 0; wi < pointArrayList.size(); wi++) {
                    warpPoints[i++] = pointArrayList.get(wi).x;
                    warpPoints[i++] = pointArrayList.get(wi).y;
                    warpPoints[i++] = pointArrayList.get(wi).z;
                }
                session.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
                session.setWarpPoints_curve(warpPoints, pointArrayList.size());
            }
        }
        else if (visualLayerInfo.isFalling) {
            FallingKeyFrameInfo exportFallingKeyFrameInfo = visualLayerInfo.mFallingKeyFrameInfo;
            // Falling uses a fixed identity warp grid from FallingBottomToolView, plus the falling
            // count.
            WarpInfo exporFallingWarpInfo = FallingBottomToolView.getFallingIdentityWarInfo();

            // 设置飘落数量和网格x、y值
            session.setNumberOfFalling(exportFallingKeyFrameInfo.mNumberOfFalling);
            session.setXYValues_Falling(exporFallingWarpInfo.getX_values(), exporFallingWarpInfo.getY_values());

            // The keyframe result is a flat float array read as triples, so the point count is
            // length / 3. The timeline's current PTS is used here in every output mode.
            if (exportFallingKeyFrameInfo.existKeyFrame()) { // 获取对应时刻的点的信息
                float[] warpPoints = exportFallingKeyFrameInfo.getKeyFrameItem(currentPTS);
                session.setWarpPoints_Falling(warpPoints, warpPoints.length / 3);
            }

            session.setIsFalling(true);

        }
        else {
            // The plain-transform branch uses keyframed coordinates when present: the layer start
            // for multi-frame outputs, the current PTS for stills. Otherwise it uses the layer's
            // window coordinates.
            LayerCoordInfo exportLayerCoordInfo;
            if (visualLayerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() == true) {
                if (this.mIsOutVideo == true || this.mIsOutSequencePNG == true || this.mIsMergeLayers == true) {
                    exportLayerCoordInfo = visualLayerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(visualLayerInfo.mSelfStartPTS).getLayerCoordInfo();
                }
                else {
                    exportLayerCoordInfo = visualLayerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(currentPTS).getLayerCoordInfo();
                }
            }
            else {
                exportLayerCoordInfo = visualLayerInfo.getWindowLayerCoordInfo();
            }

            // The keyframe or window scale is multiplied by the layer's initial scale. For
            // example, mSx 1.2 × sx 0.8 gives 0.96.
            float M_sx = exportLayerCoordInfo.mSx * (float) sx;
            float M_sy = exportLayerCoordInfo.mSy * (float) sy;

            // The matrix is built as translate, then scale y by wa, rotate about −z, scale y by
            // 1/wa, and finally scale. Wrapping the rotation between the two y scalings makes it
            // act on coordinates whose y was stretched by the window aspect.
            float[] m4 = new float[16];
            Matrix.setIdentityM(m4, 0);

            Matrix.translateM(m4, 0, exportLayerCoordInfo.mGLTx, exportLayerCoordInfo.mGLTy, 0);
            Matrix.scaleM(m4, 0, 1, (float) wa, 1);
            Matrix.rotateM(m4, 0, exportLayerCoordInfo.mRotation, 0, 0, -1);
            Matrix.scaleM(m4, 0, 1, 1 / (float) wa, 1);
            Matrix.scaleM(m4, 0, M_sx, M_sy, 1);


            // The split-line model is copied from the engine view's layer 0. The split line itself
            // is passed only when the model is on.
            boolean splitLineModel = this.mEditImageActivity.mTordeRixView.getSplitLineModel(0);

            session.setSplitLineModel(splitLineModel);
            if (splitLineModel) {
                session.setSplitLine(visualLayerInfo.mLayerCoordKeyFrameInfo.mSplitLine);
            }
            session.setMatrix4(exportLayerCoordInfo.getLeftTopPoint(), exportLayerCoordInfo.getLeftBottomPoint(), exportLayerCoordInfo.getRightTopPoint(), exportLayerCoordInfo.getRightBottomPoint(), m4, false);
        }

        // One two-element array is reused. Each getter writes the size into it, and that size is
        // consumed in the same statement, so the mask and palette mask calls must each read it
        // before the next getter overwrites it.
        int[] sizeInOut = new int[2];

        // mask
        session.setMaskImagePixels(tordeRixView.getMaskImagePixels(sizeInOut, 0), sizeInOut[0], sizeInOut[1]);
        // palette
        session.setPaletteMaskImagePixels(tordeRixView.getPaletteMaskImagePixels(sizeInOut, 0), sizeInOut[0], sizeInOut[1]);
        // normal
        session.setDirections(tordeRixView.getDirections(0));
        // Directions, anchor lines and velocity come from the engine view's layer 0 as they are at
        // export time. Keyframed directions for video are then updated per frame by the data
        // producer.
        session.setAnchorPointLines(tordeRixView.getAnchorPointLines(0));
        session.setVelocity(tordeRixView.getVelocity(0));
        // 设置调色盘数值
        PaletteKeyFrameInfo exportPaletteKeyFrameInfo = visualLayerInfo.mPaletteKeyFrameInfo;
        // Keyframed palettes follow the same PTS rule as the geometry. Without keyframes, the
        // engine's four current palette values are used as they are.
        if (exportPaletteKeyFrameInfo.existKeyFrame()) {
            PaletteInfo exportPaletteInfo;
            if (this.mIsOutVideo == true || this.mIsOutSequencePNG == true || this.mIsMergeLayers == true) {
                exportPaletteInfo = exportPaletteKeyFrameInfo.getKeyFrameItem(visualLayerInfo.mSelfStartPTS).getPaletteInfo();
            }
            else {
                exportPaletteInfo = exportPaletteKeyFrameInfo.getKeyFrameItem(currentPTS).getPaletteInfo();
            }

            session.setPalette(exportPaletteInfo.dh, exportPaletteInfo.ds, exportPaletteInfo.dv, exportPaletteInfo.dc);
        }
        else {
            float[] exportPalette = tordeRixView.getPalette(0);
            session.setPalette(exportPalette[0], exportPalette[1], exportPalette[2], exportPalette[3]);
        }

        // The frame count is duration × fps + 1, so both ends of the range are rendered. For
        // example, 2,000,000 µs at 30 fps gives 61 frames. Stills always render exactly one frame.
        double duration = ((visualLayerInfo.mSelfEndPTS - visualLayerInfo.mSelfStartPTS) / Math.pow(10, 6));
        this.ExportFrames_totalFrames = 0;
        if (this.mIsOutVideo == true || this.mIsOutSequencePNG == true || this.mIsMergeLayers == true) {
            this.ExportFrames_totalFrames = (int) (duration * this.ExportFrames_fps) + 1;
        }
        else {
            this.ExportFrames_totalFrames = 1;
        }

        boolean includeAudioTrack = false;
        double audioStartTime = 0;
        int exportIncludeAudioSampleRate_Frequency = 0;
        int exportIncludeAudioChannel_Config = 0;

        // Audio is set up only for a non-merge video with a chosen audio decoder. The start time
        // comes from the audio layer, or from the visual layer when the audio comes from the
        // video's own track.
        if (this.mIsOutVideo == true && this.mIsMergeLayers == false) {
            if (this.mAudioDecoder != null) {
                includeAudioTrack = true;
                if (audioLayerInfo == null) {
                    audioStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                }
                else {
                    audioStartTime = audioLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                }
                if (includeAudioTrack == true) {
                    exportIncludeAudioSampleRate_Frequency = this.mAudioDecoder.getSampleRate();
                }
                if (includeAudioTrack == true) {
                    exportIncludeAudioChannel_Config = this.mAudioDecoder.getChannelCount();
                }
            }
        }

        // Per-export state is reset so that samples, the album name and the failure flag from a
        // previous export do not carry over.
        this.mCurrentAudioSamples = null;
        this.mOutSequencePNGAlbumNameString = null;
        this.mOutSequencePNGFailed = false;

        // In merge mode the progress view hides its step text. The merge dialog is told whether
        // only the foreground was merged, which is read from the share tool's button at this
        // moment.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareView.this.mShareProgressView.setHiddenStepText(ShareView.this.mIsMergeLayers);
                if (ShareView.this.mIsMergeLayers && ShareView.this.mEditImageActivity.mShareViewsManager.mBottomToolView.mMergeForegroundOnlyButton.getSelected()) {
                    ShareView.this.mShareProgressView.mMergeLayersSuccessDialog.setIsForegroundOnly(true);
                }
                else {
                    ShareView.this.mShareProgressView.mMergeLayersSuccessDialog.setIsForegroundOnly(false);
                }
            }
        }, 0);

        // The locals are copied into finals so the listener below can capture them. The per-frame
        // matrix uses these values, which share() computed once.
        final boolean finalIncludeAudioTrack = includeAudioTrack;
        final double finalAudioStartTime = audioStartTime;
        final float fSx = (float) sx;
        final float fSy = (float) sy;
        final double finalWa = wa;
        // exportFrames is started after this with the listener, the data producer, the export
        // size, fps and frame count. In merge mode, its first argument is true when only the
        // foreground is selected.
        FPTordeRixExportSession.FPExportFramesProgressListener progressListener = new FPTordeRixExportSession.FPExportFramesProgressListener() {
            @Override
            public void updateProgress(FPTordeRixExportSession self, int[] pixels, int width, int height, int index, int totalFrames, int fps, String mimeType) {
                // The index is recorded first, so the data producer's next call derives its source
                // frame from the frame that has just finished.
                ShareView.this.ExportFrames_current_index = index;
                // 输出png/jpg的perform
                if (ShareView.this.mIsOutPNG == true || ShareView.this.mIsOutJPG == true) {
                    // Stills are written to the app's VideoEncoder directory as <current
                    // millis>.jpg or .png at quality 100. The method then returns, so none of the
                    // per-frame work below runs for stills.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    String videoEncoderDir = ShareView.this.getContext().getFilesDir().getPath() + "/VideoEncoder/";
                    File videoEncoderDirFile = new File(videoEncoderDir);
                    if (videoEncoderDirFile.exists() == false) {
                        videoEncoderDirFile.mkdir();
                    }
                    String path = null;
                    if (ShareView.this.mIsOutJPG) {
                        path = videoEncoderDir + (new Date()).getTime() + ".jpg";
                    }
                    else if (ShareView.this.mIsOutPNG) {
                        path = videoEncoderDir + (new Date()).getTime() + ".png";
                    }
                    boolean saved = false;
                    try {
                        Bitmap.CompressFormat bitmapCompressFormat = null;
                        if (ShareView.this.mIsOutJPG) {
                            bitmapCompressFormat = Bitmap.CompressFormat.JPEG;
                        }
                        else if (ShareView.this.mIsOutPNG) {
                            bitmapCompressFormat = Bitmap.CompressFormat.PNG;
                        }
                        FileOutputStream fos = new FileOutputStream(path);
                        // The stream is flushed only when compression succeeds, and always closed.
                        boolean compressed = false;
                        try {
                            compressed = bitmap.compress(bitmapCompressFormat, 100, fos);
                            if (compressed) {
                                fos.flush();
                            }
                        } finally {
                            fos.close();
                        }
                        saved = compressed;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On a failed write, the partial file is deleted and the page is re-enabled
                    // with a hint. The progress view was never shown for stills.
                    if (saved == false) {
                        new File(path).delete();
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareView.this.setPageEnabled(true);
                                ShareView.this.showMsgHintView("照片保存失败");
                            }
                        }, 0);
                        return;
                    }

                    // save image file to album
                    String outMimeType = null;
                    if (ShareView.this.mIsOutJPG) {
                        outMimeType = "image/jpeg";
                    }
                    else if (ShareView.this.mIsOutPNG) {
                        outMimeType = "image/png";
                    }
                    // The gallery is told about the file with the MIME type that matches the
                    // chosen format.
                    AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(ShareView.this.getContext(), outMimeType, new File(path));

                    // On success, the save dialog's message is set, the progress view is shown and
                    // set to 1.0, and the page is re-enabled. The dialog's OK button handles what
                    // happens next.
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ShareView.this.mShareProgressView.mSaveSuccessDialog.mMsgTextView.setText("照片已经保存到你的系统相册");
                            ShareView.this.mShareProgressView.setVisibility(View.VISIBLE);
                            ShareView.this.mShareProgressView.setProgress(1.0f);
                            ShareView.this.setPageEnabled(true);
                        }
                    }, 0);
                    return;
                }

                if (ShareView.this.mIsOutSequencePNG == true) {
                    // Each sequence frame is saved as a PNG named by its index, padded with zeros
                    // to 20 characters; for example, 7 becomes 00000000000000000007.png. This
                    // keeps lexical order equal to frame order.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    {
                        String videoEncoderDir = ShareView.this.getContext().getFilesDir().getPath() + "/VideoEncoder/";
                        File videoEncoderDirFile = new File(videoEncoderDir);
                        if (videoEncoderDirFile.exists() == false) {
                            videoEncoderDirFile.mkdir();
                        }
                        String path = null;
                        {
                            String indexName = index + "";
                            while (indexName.length() < 20) {
                                indexName = "0" + indexName;
                            }
                            path = videoEncoderDir + indexName + ".png";
                        }
                        boolean saved = false;
                        try {
                            Bitmap.CompressFormat bitmapCompressFormat = null;
                            bitmapCompressFormat = Bitmap.CompressFormat.PNG;
                            FileOutputStream fos = new FileOutputStream(path);
                            boolean compressed = false;
                            try {
                                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                if (compressed) {
                                    fos.flush();
                                }
                            } finally {
                                fos.close();
                            }
                            saved = compressed;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (saved == false) {
                            ShareView.this.mOutSequencePNGFailed = true;
                        }
                        // The album name is picked once per export, on the first frame reached
                        // here. It starts at the fixed prefix plus 1, and the number goes up while
                        // the app's picture-album list already holds that name. If the list holds
                        // the names with 1 and 2, the result uses 3.
                        if (ShareView.this.mOutSequencePNGAlbumNameString == null) {
                            ShareView.this.mOutSequencePNGAlbumNameString = "Flow Photo PNG 序列" + 1;
                            int nextNumber = 2;
                            // The album list is filled only once a picker has listed the albums.
                            if (MainApplication.mApplication.mPictureAlbumList == null) {
                                // An absent list is replaced by an empty one. The chosen name is
                                // added to it, so later exports in the same run skip it.
                                MainApplication.mApplication.mPictureAlbumList = new java.util.ArrayList<>();
                            }
                            // 防止名字被占用
                            while (true) {
                                // After each match the whole list is scanned again, because a
                                // raised number may collide with an entry that came earlier in the
                                // list.
                                boolean isCongruence = false;
                                for (int i = 0; i < MainApplication.mApplication.mPictureAlbumList.size(); i++) {
                                    if (MainApplication.mApplication.mPictureAlbumList.get(i).equals(ShareView.this.mOutSequencePNGAlbumNameString)) {
                                        isCongruence = true;
                                        ShareView.this.mOutSequencePNGAlbumNameString = "Flow Photo PNG 序列" + nextNumber;
                                        nextNumber++;
                                        break;
                                    }
                                }

                                if (isCongruence== false) {
                                    MainApplication.mApplication.mPictureAlbumList.add(ShareView.this.mOutSequencePNGAlbumNameString);
                                    break;
                                }
                            }

                        }
                        // Only successfully written frames are sent to the album. The local PNG is
                        // deleted after every frame either way, so the directory holds at most one
                        // frame at a time.
                        if (saved) {
                            AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(ShareView.this.getContext(), ShareView.this.mOutSequencePNGAlbumNameString, "image/png", new File(path));
                        }
                        new File(path).delete();
                        // Progress is capped at 0.99 until the last frame. For example, index 59
                        // of 61 gives 60 / 61 ≈ 0.984, and index 60 takes the final branch
                        // instead.
                        if ((index+1) < totalFrames) {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    float amount = 0.0f;
                                    amount = (float)(index+1) / (float) totalFrames;
                                    if (amount > 0.99) {
                                        amount = 0.99f;
                                    }
                                    ShareView.this.mShareProgressView.setProgress(amount);
                                }
                            }, 0);

                        }
                        else {
                            // File.delete on a directory succeeds only when it is empty, which is
                            // the case here once every frame file has been removed.
                            videoEncoderDirFile.delete();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A sticky failure shows a hint and restores the share image
                                    // instead of the success dialog, even if most frames were
                                    // saved.
                                    if (ShareView.this.mOutSequencePNGFailed) {
                                        ShareView.this.mShareImageView.setVisibility(View.VISIBLE);
                                        ShareView.this.mShareProgressView.setProgress(0);
                                        ShareView.this.mShareProgressView.setVisibility(View.INVISIBLE);
                                        ShareView.this.setPageEnabled(true);
                                        ShareView.this.showMsgHintView("PNG序列保存失败");
                                        return;
                                    }
                                    ShareView.this.mShareProgressView.mSaveSuccessDialog.mMsgTextView.setText("PNG序列已经保存到你的系统相册");
                                    ShareView.this.mShareProgressView.setVisibility(View.VISIBLE);
                                    ShareView.this.mShareProgressView.setProgress(1.0f);
                                    ShareView.this.setPageEnabled(true);
                                }
                            }, 0);
                        }
                    }

                }

                if (ShareView.this.mIsOutVideo && ShareView.this.mIsMergeLayers == false) {
                    // In non-merge video mode, each rendered ARGB frame goes straight to the
                    // encoder before its audio is handled below.
                    ShareView.this.mVideoX264Encoder.encodeVideoFrameARGB(pixels);
                }

                if (ShareView.this.mIsMergeLayers) {
                    // Frame 0 clears the temporary sequence directory, sets the layer aspect from
                    // the rendered size, and creates the new player. Every later frame is appended
                    // to that player with its index and the total frame count.
                    if (index == 0) {
                        PNGSequencePlayer.removePNGSequencePixelsDir_Tmp_only(ShareView.this.mEditImageActivity);
                        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSelfLayerAspect = (float) width / (float) height;
                        ShareView.this.mNewPNGSequencePlayer = new PNGSequencePlayer();
                    }

                    String tmpPNGSequenceDir = PNGSequencePlayer.getPNGSequencePixelsDir_Tmp(ShareView.this.mEditImageActivity);
                    ShareView.this.mNewPNGSequencePlayer.addPixels(pixels, width, height, index, totalFrames, tmpPNGSequenceDir);
                }

                // Audio is interleaved with the video frames. Once a sample exists, samples are
                // pulled and encoded until the audio's time since its start reaches this frame's
                // time, or until end of stream or a null result.
                if (finalIncludeAudioTrack && ShareView.this.mIsOutVideo == true && ShareView.this.mIsMergeLayers == false) {
                    if (ShareView.this.mCurrentAudioSamples != null) {
                        // For example, frame 15 at 30 fps is at 0.5 s. With an audio start of 2.0
                        // s, samples are pulled until one has a PTS of at least 2.5 s. That sample
                        // is encoded too, before the loop checks again.
                        double videoTime = index / (double) ShareView.this.ExportFrames_fps;

                        double audioTime = ShareView.this.mCurrentAudioSamples.mPTS / Math.pow(10.0, 6.0);
                        double audioStartTime = finalAudioStartTime;

                        while (ShareView.this.mAudioDecoder.isAudioEOF() == false && !(videoTime <= audioTime - audioStartTime)) {
                            {
                                try {
                                    // The timeout argument is 3,000,000. An interrupt leaves
                                    // mCurrentAudioSamples as it was, and a null result ends the
                                    // loop.
                                    ShareView.this.mCurrentAudioSamples = ShareView.this.mAudioDecoder.copyNextAudioSamples_timeout((long) Math.pow(10, 6) * 3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (ShareView.this.mCurrentAudioSamples == null) {
                                    break;
                                }

                                audioTime = ShareView.this.mCurrentAudioSamples.mPTS / Math.pow(10.0, 6.0);
                                audioStartTime = finalAudioStartTime;
                                ShareView.this.mVideoX264Encoder.encodeAudioSamples(ShareView.this.mCurrentAudioSamples.mSamples);
                            }
                        }
                    }
                    else {
                        // No samples have been taken yet. One is taken if any are queued or
                        // are being decoded (waiting for it, so the first frames keep their
                        // sound); otherwise decoding is started so samples are available for the
                        // next frame.
                        int peekAudioSamplesQueueSize = ShareView.this.mAudioDecoder.peekAudioSamplesQueueSize();

                        if (peekAudioSamplesQueueSize > 0 || ShareView.this.mAudioDecoder.isAudioDecoding()) {
                            try {
                                ShareView.this.mCurrentAudioSamples = ShareView.this.mAudioDecoder.copyNextAudioSamples_timeout((long) Math.pow(10.0f, 6.0f) * 3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (ShareView.this.mCurrentAudioSamples != null) {
                                ShareView.this.mVideoX264Encoder.encodeAudioSamples(ShareView.this.mCurrentAudioSamples.mSamples);
                            }
                        }
                        else {
                            ShareView.this.mAudioDecoder.startDecode(1);
                        }
                    }
                }

                // The effect parameters are refreshed on the session for this frame's PTS,
                // computed as index / export fps plus the layer start. For example, index 15 at 30
                // fps with a start of 2,000,000 µs gives 2,500,000 µs. Warp is refreshed only when
                // it has keyframes.
                if (visualLayerInfo.isWarp) {
                    if (visualLayerInfo.mWarpKeyFrameInfo.existKeyFrame() == true) {
                        double videoCurrentTime = (double) index / ShareView.this.ExportFrames_fps;
                        double videoStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                        long exporCurrentPTS = (long) ((videoCurrentTime + videoStartTime) * Math.pow(10.0, 6.0));

                        // 动态更新KeyFrame内容
                        WarpInfo exporWarpInfo = visualLayerInfo.mWarpKeyFrameInfo.getKeyFrameItem(exporCurrentPTS).getWarpInfo();

                        float layerAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                        ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(exporWarpInfo.mWarpPointArrayList, exporWarpInfo.mPointOperationList_List, layerAspect);
                        float[] warpPoints = new float[pointArrayList.size() * 3];
                        for (int wi = 0, i = 0; wi < pointArrayList.size(); wi++) {
                            warpPoints[i++] = pointArrayList.get(wi).x;
                            warpPoints[i++] = pointArrayList.get(wi).y;
                            warpPoints[i++] = pointArrayList.get(wi).z;
                        }

                        // 判断线性模型设置线性参数
                        if (WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle) {
                            // The curve or linear choice follows the same layer-0 flag used during
                            // setup, so the per-frame points keep the setup's interpolation style.
                            self.setWarpPoints_curve(warpPoints, pointArrayList.size());
                        }
                        else {
                            self.setWarpPoints(warpPoints, pointArrayList.size());
                        }
                    }
                }
                else if (visualLayerInfo.isSway && visualLayerInfo.mSwayKeyFrameInfo.existKeyFrame() == true) {
                    // Sway repeats the setup's point flattening at the frame's PTS and keeps its
                    // own mWarpCurve choice.
                    double videoCurrentTime = (double) index / ShareView.this.ExportFrames_fps;
                    double videoStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                    long exporCurrentPTS = (long) ((videoCurrentTime + videoStartTime) * Math.pow(10.0, 6.0));

                    // 动态更新KeyFrame内容
                    WarpInfo exporWarpInfo = visualLayerInfo.mSwayKeyFrameInfo.getKeyFrameItem(exporCurrentPTS).getWarpInfo();

                    float layerAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                    ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(exporWarpInfo.mWarpPointArrayList, exporWarpInfo.mPointOperationList_List, layerAspect);
                    float[] warpPoints = new float[pointArrayList.size() * 3];
                    for (int wi = 0, i = 0; wi < pointArrayList.size(); wi++) {
                        warpPoints[i++] = pointArrayList.get(wi).x;
                        warpPoints[i++] = pointArrayList.get(wi).y;
                        warpPoints[i++] = pointArrayList.get(wi).z;
                    }

                    if (visualLayerInfo.mSwayKeyFrameInfo.mWarpCurve) {
                        self.setWarpPoints_curve(warpPoints, pointArrayList.size());
                    }
                    else {
                        self.setWarpPoints(warpPoints, pointArrayList.size());
                    }
                }
                else if (visualLayerInfo.isWave && visualLayerInfo.mWaveKeyFrameInfo.existKeyFrame() == true) {
                    // Wave sends the grid lines again along with the points, matching how it was
                    // set up. A missing keyframe item leaves the previous wave values in place.
                    double videoCurrentTime = (double) index / ShareView.this.ExportFrames_fps;
                    double videoStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                    long currentPTS = (long) ((videoCurrentTime + videoStartTime) * Math.pow(10.0, 6.0));

                    // 动态更新KeyFrame内容
                    WaveKeyFrameItem exporWaveKeyFrameItem = visualLayerInfo.mWaveKeyFrameInfo.getKeyFrameItem(currentPTS);

                    if (exporWaveKeyFrameItem != null) {
                        float layerAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                        WarpInfo warpInfo = exporWaveKeyFrameItem.mWarpInfo;
                        ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List, layerAspect);
                        float[] warpPoints = new float[pointArrayList.size() * 3];
                        for (int wi = 0, i = 0; wi < pointArrayList.size(); wi++) {
                            warpPoints[i++] = pointArrayList.get(wi).x;
                            warpPoints[i++] = pointArrayList.get(wi).y;
                            warpPoints[i++] = pointArrayList.get(wi).z;
                        }
                        self.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
                        self.setWarpPoints_curve(warpPoints, pointArrayList.size());
                    }

                }
                else if (visualLayerInfo.isFalling) {
                    // Falling updates only the points. The count and the grid were fixed at setup.
                    double videoCurrentTime = (double) index / ShareView.this.ExportFrames_fps;
                    double videoStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                    long currentPTS = (long) ((videoCurrentTime + videoStartTime) * Math.pow(10.0, 6.0));

                    FallingKeyFrameInfo keyFrameInfo = visualLayerInfo.mFallingKeyFrameInfo;

                    if (keyFrameInfo.existKeyFrame()) { // 获取对应时刻的点的信息
                        float[] warpPoints_Falling = keyFrameInfo.getKeyFrameItem(currentPTS);
                        self.setWarpPoints_Falling(warpPoints_Falling, warpPoints_Falling.length / 3);
                    }
                }
                else {
                    // A plain layer with coordinate keyframes gets its matrix rebuilt with the
                    // same translate, aspect-wrapped rotate and scale order as in setup, using the
                    // captured initial scale and window aspect.
                    if (visualLayerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() == true) {
                        double videoCurrentTime = (double) index / ShareView.this.ExportFrames_fps;
                        double videoStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                        long currentPTS = (long) ((videoCurrentTime + videoStartTime) * Math.pow(10.0, 6.0));
                        LayerCoordKeyFrameItem keyFrameItem = visualLayerInfo.mLayerCoordKeyFrameInfo.getKeyFrameItem(currentPTS);
                        // 更新动态的矩阵
                        float M_sx = keyFrameItem.getLayerCoordInfo().mSx * fSx;
                        float M_sy = keyFrameItem.getLayerCoordInfo().mSy * fSy;
                        float[] m4 = new float[16];
                        Matrix.setIdentityM(m4, 0);
                        Matrix.translateM(m4, 0, keyFrameItem.getLayerCoordInfo().mGLTx, keyFrameItem.getLayerCoordInfo().mGLTy, 0);

                        Matrix.scaleM(m4, 0, 1, (float) finalWa, 1);
                        Matrix.rotateM(m4, 0, keyFrameItem.getLayerCoordInfo().mRotation, 0.0f, 0.0f, -1.0f);
                        Matrix.scaleM(m4, 0, 1, 1 / (float) finalWa, 1.0f);

                        Matrix.scaleM(m4, 0, M_sx, M_sy, 1);
                        self.setMatrix4(keyFrameItem.getLayerCoordInfo().getLeftTopPoint(), keyFrameItem.getLayerCoordInfo().getLeftBottomPoint(), keyFrameItem.getLayerCoordInfo().getRightTopPoint(), keyFrameItem.getLayerCoordInfo().getRightBottomPoint(), m4, false);
                    }
                }

                // 设置调色盘数值
                PaletteKeyFrameInfo exportPaletteKeyFrameInfo = visualLayerInfo.mPaletteKeyFrameInfo;
                // The palette follows keyframes per frame as well. Without keyframes, the value
                // set at setup stays.
                if (exportPaletteKeyFrameInfo.existKeyFrame() == true) {
                    double videoCurrentTime = (double) index / ShareView.this.ExportFrames_fps;
                    double videoStartTime = visualLayerInfo.mSelfStartPTS / Math.pow(10.0, 6.0);
                    long currentPTS = (long) ((videoCurrentTime + videoStartTime) * Math.pow(10.0, 6.0));
                    PaletteInfo exportPaletteInfo = exportPaletteKeyFrameInfo.getKeyFrameItem(currentPTS).getPaletteInfo();
                    self.setPalette(exportPaletteInfo.dh, exportPaletteInfo.ds, exportPaletteInfo.dv, exportPaletteInfo.dc);
                }
                Log.v("FP", "index = " + index + ", totalFrames = " + totalFrames);

                // Video and merge exports update the progress, capped at 0.99, for every frame.
                // Sequence progress was posted in its own branch above.
                if (ShareView.this.mIsOutVideo || ShareView.this.mIsMergeLayers) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            float amount = 0.0f;
                            amount = (float)(index+1) / (float) totalFrames;
                            if (amount > 0.99) {
                                amount = 0.99f;
                            }
                            ShareView.this.mShareProgressView.setProgress(amount);
                        }
                    }, 0);
                    // After the last frame, the fallback frames are dropped. For non-merge video,
                    // the encoder is stopped and the MP4 is handed to the gallery, and the local
                    // file is then deleted.
                    if ((index+1) == totalFrames) {
                        ShareView.this.mCurrentVideoFrame = null;
                        ShareView.this.mCurrentPNGBackgroundPixels = null;
                        ShareView.this.mCurrentPNGPixels = null;
                        if (ShareView.this.mIsOutVideo && ShareView.this.mIsMergeLayers == false) {
                            ShareView.this.mVideoX264Encoder.stop();
                            // save video file to album
                            AlbumNotifyHelper.videoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(ShareView.this.getContext(), new File(ShareView.this.mVideoFilePath));

                            new File(ShareView.this.mVideoFilePath).delete();
                        }

                        // Progress 1.0 is posted last, after the encoder has stopped and the file
                        // has been handed over.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareView.this.mShareProgressView.setProgress(1.0f);
                            }
                        }, 0);
                    }
                }

                // The VM is asked to collect garbage after each frame, since every frame allocates
                // bitmaps and large pixel arrays.
                System.gc();
            }
        };

        // start export
        session.exportFrames(this.mIsMergeLayers && this.mEditImageActivity.mShareViewsManager.mBottomToolView.mMergeForegroundOnlyButton.getSelected(), exportWidth, exportHeight, this.ExportFrames_fps, this.ExportFrames_totalFrames, this.mDataProducer, progressListener);

    }

    /**
     * Set to true by any successful load of a central image. The constructor's retries check it.
     */
    private boolean mCompleteBigShareBitmap = false;
    /**
     * Always loads big_share, whichever mode is active. setMergeLayers is what switches the image
     * to the merge one.
     */
    private void loadBigShareBitmap() {
        AllSmallTool.asyncGetBitmap(this.getResources(), R.mipmap.big_share, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    ShareView.this.mCompleteBigShareBitmap = true;
                    ShareView.this.mShareImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    // 初始化视频编码器；sizeOut 返回编码器实际使用的宽高
    private boolean createVideoX264Encoder(int FPS, int[] sizeIn, int[] sizeOut) {
        // The MP4 is written to the app's VideoEncoder directory, named with the current millis.
        // mkdir creates only that one level under the files directory.
        String videoEncoderDir = this.getContext().getFilesDir().getPath() + "/VideoEncoder/";
        File videoEncoderDirFile = new File(videoEncoderDir);
        if (videoEncoderDirFile.exists() == false) {
            videoEncoderDirFile.mkdir();
        }
        // The path is stored in mVideoFilePath because the progress listener needs it after the
        // last frame to notify the gallery and delete the file.
        this.mVideoFilePath = videoEncoderDir + (new Date()).getTime() + ".mp4";
        this.mVideoX264Encoder = new VideoX264Encoder();
        // The encoder is set up with an audio track only when a decoder was chosen in share(). Its
        // channel count is copied.
        boolean includeAudioTrack = this.mAudioDecoder != null;
        // The loop starts from the requested size. It re-initialises and restarts the encoder with
        // the same output path on each pass.
        int videoWidth = sizeIn[0];
        int videoHeight = sizeIn[1];
        while (true) {
            if (includeAudioTrack == true) {
                this.mVideoX264Encoder.initEncoder(this.mVideoFilePath, FPS, true, this.mAudioDecoder.getSampleRate(), this.mAudioDecoder.getChannelCount(), videoWidth, videoHeight);
            }
            else {
                this.mVideoX264Encoder.initEncoder(this.mVideoFilePath, FPS, false, 0, 0, videoWidth, videoHeight);
            }
            // start() returning 0 means success, and the size that worked is reported through
            // sizeOut. An exception is mapped to −255, which ends the export.
            int ret_start = 0;
            try {
                ret_start = this.mVideoX264Encoder.start();
            } catch (Exception e) {
                e.printStackTrace();
                ret_start = -255;
            }

            if (ret_start == 0) {
                sizeOut[0] = videoWidth;
                sizeOut[1] = videoHeight;
                return true;
            }
            // A −255 result resets the share image and progress view, re-enables the page and
            // shows a hint. The post uses a delay argument of 100.
            if (ret_start == -255) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareView.this.mShareImageView.setVisibility(View.VISIBLE);
                        ShareView.this.mShareProgressView.setProgress(0);
                        ShareView.this.mShareProgressView.setVisibility(View.INVISIBLE);
                        ShareView.this.setPageEnabled(true);
                        ShareView.this.showMsgHintView("当前网络异常，请检查您的网络");
                    }
                }, 100);
                return false;
            }

            // 宽高补为偶数后重试
            if (videoWidth % 2 != 0) {
                // Any other non-zero result rounds odd dimensions up to even and tries again. For
                // example, 1081×1921 becomes 1082×1922.
                videoWidth++;
            }
            if (videoHeight % 2 != 0) {
                videoHeight++;
            }
        }
    }

    /**
     * The share image is a centred 100 dp square, and the progress view fills the parent. The hint
     * is centred, 40 dp tall and as wide as its current text plus 20 dp, so its width depends on
     * the text.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // mShareImageView
        constraintSet.centerHorizontally(this.mShareImageView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.centerVertically(this.mShareImageView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(this.mShareImageView.getId(), ConstraintTool.dpToPx(100, this.getContext()));
        constraintSet.constrainHeight(this.mShareImageView.getId(), ConstraintTool.dpToPx(100, this.getContext()));

        // mShareProgressView
        {
            constraintSet.connect(this.mShareProgressView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.mShareProgressView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(this.mShareProgressView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(this.mShareProgressView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }


        // msg hint

        int maCx = (int) this.mMsgHintView.mMsgTextView.getPaint().measureText(this.mMsgHintView.mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(20, this.getContext());
        // maCx is measured from the hint's current text with its paint. That is why
        // showMsgHintView sets the message before it calls makeConstraint.
        constraintSet.centerHorizontally(this.mMsgHintView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.centerVertically(this.mMsgHintView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(this.mMsgHintView.getId(), maCx);
        constraintSet.constrainHeight(this.mMsgHintView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.applyTo(this);
    }
    /**
     * Shows a message over the page and hides the share image and progress view. It saves their
     * visibilities first and restores them when the hint is hidden.
     */
    public void showMsgHintView(String msg) {
        // The visibilities are captured at call time. The failure paths that show the share image
        // first therefore get it back when the hint goes away.
        final int backupShareImageViewVisibility = this.mShareImageView.getVisibility();
        final int backupShareProgressViewVisibility = this.mShareProgressView.getVisibility();
        this.mMsgHintView.setMsg(msg);
        this.makeConstraint();
        this.mShareImageView.setVisibility(View.INVISIBLE);
        this.mShareProgressView.setVisibility(View.INVISIBLE);
        this.mMsgHintView.setVisibility(View.VISIBLE);
        // The restore is posted with a delay argument of 2000. A second call within that window
        // captures the already-hidden state as its backup.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareView.this.mShareImageView.setVisibility(backupShareImageViewVisibility);
                ShareView.this.mShareProgressView.setVisibility(backupShareProgressViewVisibility);
                ShareView.this.mMsgHintView.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }
}
