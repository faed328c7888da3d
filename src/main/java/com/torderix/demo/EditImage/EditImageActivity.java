/*
 * Runs an editor screen that stacks per-tool panels around one ScaleTordeRixView render surface
 * and switches between them by an integer page type. The page constants 0 to 17 are also indices
 * into mAllNavigationBars, mAllBottomToolViews, mAllViews and the height table in makeConstraint,
 * so those lists must stay in constant order. onCreate builds every view, then waits for the
 * surface's GL init callback before it loads state from the launching Intent and pushes the home
 * page and then the requested page. setPageType records the page, reorders the panels and picks
 * the render model, and makeConstraint rebuilds every constraint and alpha from mPageType,
 * mPlaying and the shared WindowInfo singleton. Touch edits on the surface come back through the
 * animation listener and the key frame button and are stored in the current layer's key frame
 * data.
 */
package com.torderix.demo.EditImage;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.AnchorPoint.AnchorPointBottomToolView;
import com.torderix.demo.EditImage.AnchorPoint.AnchorPointViewsManager;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.Animate.AnimateViewsManager;
import com.torderix.demo.EditImage.Audio.AudioViewsManager;
import com.torderix.demo.EditImage.Background.BackgroundViewsManager;
import com.torderix.demo.EditImage.Blending.BlendingViewsManager;
import com.torderix.demo.EditImage.Camera.CameraViewsManager;
import com.torderix.demo.EditImage.Camera.ExportAnmateDialog;
import com.torderix.demo.EditImage.Cleaner.CleanerViewsManager;
import com.torderix.demo.EditImage.ColorCopy.ColorCopyViewsManager;
import com.torderix.demo.EditImage.Cutout.CutoutViewsManager;
import com.torderix.demo.EditImage.DOF.DOFViewsManager;
import com.torderix.demo.EditImage.DepthWarp.DepthWarpViewsManager;
import com.torderix.demo.EditImage.Distortion.DistortionViewsManager;
import com.torderix.demo.EditImage.EyeAnimation.EyeAnimationViewsManager;
import com.torderix.demo.EditImage.Falling.FallingViewsManager;
import com.torderix.demo.EditImage.Flow.FlowViewsManager;
import com.torderix.demo.EditImage.Home.HomeViewsManager;
import com.torderix.demo.EditImage.ImageSplitLayers.ImageSplitLayersViewsManager;
import com.torderix.demo.EditImage.KeyFrame.KeyFrameViewsManager;
import com.torderix.demo.EditImage.KeyFrameCurve.KeyFrameCurveBottomToolView;
import com.torderix.demo.EditImage.LayerMask.LayerMaskViewsManager;
import com.torderix.demo.EditImage.LayerModel.AnimateKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.CCColor;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.EditImage.Light.LightViewsManager;
import com.torderix.demo.EditImage.LightMask.LightThresholdMaskViewsManager;
import com.torderix.demo.EditImage.Mask.MaskViewsManager;
import com.torderix.demo.EditImage.Mirror.MirrorViewsManager;
import com.torderix.demo.EditImage.Palette.PaletteViewsManager;
import com.torderix.demo.EditImage.PlanarTracking.PlanarTrackingViewsManager;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.EditImage.Ratio.RatioViewsManager;
import com.torderix.demo.EditImage.Ripple.RippleViewsManager;
import com.torderix.demo.EditImage.RippleMask.RippleMaskViewsManager;
import com.torderix.demo.EditImage.Select.SelectBottomToolView;
import com.torderix.demo.EditImage.Select.SelectViewsManager;
import com.torderix.demo.EditImage.Share.ShareViewsManager;
import com.torderix.demo.EditImage.SkyMask.SkyMaskViewsManager;
import com.torderix.demo.EditImage.Sway.SwayView;
import com.torderix.demo.EditImage.Sway.SwayViewsManager;
import com.torderix.demo.EditImage.Sway_XYZ.SwayViewsManager_XYZ;
import com.torderix.demo.EditImage.Tracker.TrackerViewsManager;
import com.torderix.demo.EditImage.Velocity.VelocityViewsManager;
import com.torderix.demo.EditImage.Warp.WarpView;
import com.torderix.demo.EditImage.Warp.WarpViewsManager;
import com.torderix.demo.EditImage.Wave.WaveView;
import com.torderix.demo.EditImage.Wave.WaveViewsManager;
import com.torderix.demo.EditImage.WaveMask.WaveMaskViewsManager;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.HintView;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.PhotoPlayer;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.ScaleTordeRixView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PickingAudio.PickingAudioActivity;
import com.torderix.demo.PickingAudio.PickingLocalAudioActivity;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.PickingOnlyPic.PickingOnlyPicActivity;
import com.torderix.demo.R;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixView;

import java.util.ArrayList;
import java.util.List;

/**
 * Several panels and overlay views receive this activity in onCreate through mEditImageActivity or
 * setEditImageActivity, so they can call its public methods and fields. Moving, renaming or hiding
 * these members therefore affects code outside this class.
 */
public class EditImageActivity extends AppPermissCompatActivity {
    /**
     * Page type constants are positional. Each value from 0 to 17 is the index of that page's
     * entry in mAllNavigationBars, mAllBottomToolViews, mAllViews and bottomToolViewHeights, and
     * setPageType and makeConstraint index those lists directly with mPageType. A new page needs
     * the next free value and an entry appended to every one of those lists.
     */
    public static final int EditPageTypeHomePage = 0;
    /**
     * Bottom panel height, in dp, used when the home page itself is current. Every height here is
     * turned into pixels with ConstraintTool.dpToPx at layout time.
     */
    public static final int EditPageTypeHomePage_BottomToolViewDPHeight = 103;
    /**
     * Height of the home tool strip while it stays docked above another page's panel
     * (mIsHoldHomeTool). makeConstraint uses it for the strip's own height, for the offset of that
     * page's bottom edge, and as an extra deduction from the edit area.
     */
    public static final int EditPageTypeHomePage_BottomToolViewDPHeight_NOHomePage = 83;

    /**
     * Each height below is one entry in makeConstraint's bottomToolViewHeights table. Changing a
     * value moves that page's panel top, and shrinks or grows the edit area above it, by the same
     * amount.
     */
    public static final int EditPageTypeMask = 1;
    public static final int EditPageTypeMaskPage_BottomToolViewDPHeight = 105;
    public static final int EditPageTypeAnimate = 2;
    public static final int EditPageTypeAnimatePage_BottomToolViewDPHeight = 105;
    public static final int EditPageTypePalette = 3;
    public static final int EditPageTypePalettePage_BottomToolViewDPHeight = 265;
    public static final int EditPageTypeAudio = 4;
    public static final int EditPageTypeAudioPage_BottomToolViewDPHeight = 115;
    public static final int EditPageTypeShare = 5;
    public static final int EditPageTypeSharePage_BottomToolViewDPHeight = 225;
    public static final int EditPageTypeAnchorPoint = 6;
    public static final int EditPageTypeAnchorPointPage_BottomToolViewDPHeight = 105;
    public static final int EditPageTypeVelocity = 7;
    public static final int EditPageTypeVelocityPage_BottomToolViewDPHeight = 105;
    public static final int EditPageTypeSelect = 8;
    public static final int EditPageTypeSelectPage_BottomToolViewDPHeight = 105;
    public static final int EditPageTypeKeyFrame = 9;
    public static final int EditPageTypeKeyFramePage_BottomToolViewDPHeight = 105;
    public static final int EditPageTypeCamera = 10;
    public static final int EditPageTypeCameraPage_BottomToolViewDPHeight = 185;
    public static final int EditPageTypeDistortion = 11;
    public static final int EditPageTypeDistortion_BottomToolViewDPHeight = 65;
    public static final int EditPageTypeRatio = 12;
    public static final int EditPageTypeRatio_BottomToolViewDPHeight = 110;
    public static final int EditPageTypeWarp = 13;
    public static final int EditPageTypeWarp_BottomToolViewDPHeight = 175;
    public static final int EditPageTypeBackground = 14;
    public static final int EditPageTypeBackground_BottomToolViewDPHeight = 165;
    public static final int EditPageTypeSway = 15;
    public static final int EditPageTypeSway_BottomToolViewDPHeight = 215;
    public static final int EditPageTypeSway_More_BottomToolViewDPHeight = 215;
    public static final int EditPageTypeFalling = 16;
    public static final int EditPageTypeFalling_BottomToolViewDPHeight = 215;
    public static final int EditPageTypeWave = 17;
    public static final int EditPageTypeWave_BottomToolViewDPHeight = 215;

    /**
     * Used only in the edit area sum while the curve panel is open. The curve panel's own height
     * is a literal 225 dp in makeConstraint, so the two values must change together.
     */
    public static final int EditPage_KeyFrameCurveBottomToolViewDPHeight = 225;

    /**
     * Height of the play/pause row. It is also used as the width of the play button and of the key
     * frame icon.
     */
    public static final int EditPage_PlayPauseViewDPHeight = 40;
    /**
     * Not a constant: makeConstraint recomputes it from the timeline's track counts on every pass.
     * Any other reader sees the value from the last layout.
     */
    public static int EditPage_ThumbnailProgressDPHeight = 90;

    /**
     * Short message overlay. makeConstraint re-adds it as the last child so it draws on top, sizes
     * it from its text and then sets alpha 0. A relayout while a message is showing therefore
     * hides it early.
     */
    private HintView mMsgHintView;
    /**
     * Page being left by the current setPageType, or -1 when there was none. It decides which
     * bottom panel is re-added just under the new one and which navigation bar fades out.
     */
    private int mPrePageType = -1;
    /**
     * -1 until the first setPageType. makeConstraint and updateNavigationBarsAlphaWidthAnimated
     * return early while it is negative, which covers any layout request made before the GL init
     * callback has shown a page.
     */
    public int mPageType = -1;
    /**
     * Render surface. Most calls pass layer index 0, so the editing code here works only on the
     * first layer.
     */
    public ScaleTordeRixView mTordeRixView;
    private View mBackgroundView = null;
    /**
     * Scale of the edit box, used only on the key frame and camera pages. 1.0 gives the full
     * fitted box, and 0.8 trims 10% of the box from each side in makeConstraint.
     */
    private float mEditAreaS = 1.0F;
    public TextView mTimeTextView;
    public PlayPauseView mPlayPauseView;
    public ImageView mKeyFrameCurveImageView;
    public KeyFrameCurveBottomToolView mKeyFrameCurveBottomToolView;
    public boolean mIsVideo = false;
    /**
     * Foreground video source. This or mPNGSequencePlayer being non-null makes isVideoModel true,
     * and the one that exists supplies the PTS for animation key frames.
     */
    public VideoPlayer mVideoPlayer;
    public boolean mIsSystemPNGSequence = false;
    public PNGSequencePlayer mPNGSequencePlayer;
    public PhotoPlayer mPhotoPlayer;
    public ImageView mResetMatrix4ImageView;
    public KeyFrameICONView mKeyFrameICONView;
    public ConstraintLayout mConstraintLayout;
    public PNGSequencePlayer mBackgroundPNGSequencePlayer;
    public VideoPlayer mBackgroundVideoPlayer;
    /**
     * Created in onCreate and handed to mTordeRixView.setAnimationListener. Its callbacks copy
     * touch edits from layer 0 into the current layer's AnimateKeyFrameInfo and keep the select
     * and anchor panels' buttons in step.
     */
    public FPTordeRixView.AnimationListener mTordeRixViewAnimationListener = null;
    /**
     * Each manager owns one page's bottom panel and, for some pages, an overlay view. All of the
     * managers assigned in onCreate exist before any page is shown, so page code can dereference
     * them without null checks.
     */
    public HomeViewsManager mHomeViewsManager = null;
    public MaskViewsManager mMaskViewsManager = null;
    public AnimateViewsManager mAnimateViewsManager = null;
    public PaletteViewsManager mPaletteViewsManager = null;
    public AudioViewsManager mAudioViewsManager = null;
    public ShareViewsManager mShareViewsManager = null;
    public AnchorPointViewsManager mAnchorPointViewsManager = null;
    public VelocityViewsManager mVelocityViewsManager = null;
    public SelectViewsManager mSelectViewsManager = null;
    public KeyFrameViewsManager mKeyFrameViewsManager = null;
    public CameraViewsManager mCameraViewsManager = null;
    public DistortionViewsManager mDistortionViewsManager = null;
    public WarpViewsManager mWarpViewsManager = null;
    public RatioViewsManager mRatioViewsManager = null;
    public BackgroundViewsManager mBackgroundViewsManager = null;
    public SwayViewsManager mSwayViewsManager = null;
    public FallingViewsManager mFallingViewsManager = null;
    public WaveViewsManager mWaveViewsManager = null;
    // Panels of other versions, which no page of this version opens; their pages find each other through these fields.
    public WaveMaskViewsManager waveMaskViewsManager = null;
    public RippleViewsManager rippleViewsManager = null;
    public RippleMaskViewsManager rippleMaskViewsManager = null;
    public LightViewsManager lightViewsManager = null;
    public LightThresholdMaskViewsManager lightMaskViewsManager = null;
    public MirrorViewsManager mirrorViewsManager = null;
    public FlowViewsManager flowViewsManager = null;
    public DOFViewsManager dofViewsManager = null;
    public EyeAnimationViewsManager eyeAnimationViewsManager = null;
    public TrackerViewsManager trackerViewsManager = null;
    public LayerMaskViewsManager layerMaskViewsManager = null;
    public ColorCopyViewsManager colorCopyViewsManager = null;
    public BlendingViewsManager blendingViewsManager = null;
    public PlanarTrackingViewsManager planarTrackingViewsManager = null;
    public SwayViewsManager_XYZ swayViewsManagerXYZ = null;
    public DepthWarpViewsManager depthWarpViewsManager = null;
    public SkyMaskViewsManager skyMaskViewsManager = null;
    public ImageSplitLayersViewsManager imageSplitLayersViewsManager = null;
    public CleanerViewsManager cleanerViewsManager = null;
    public CutoutViewsManager cutoutViewsManager = null;
    /**
     * True while the current page keeps the home tool strip docked above its own panel.
     * setPageType sets it false for palette, share, audio, key frame, camera, distortion, ratio,
     * warp, background, sway, falling and wave.
     */
    private boolean mIsHoldHomeTool = true;
    /**
     * Track timeline. Its firstVideoThumbnailView supplies the current PTS and the index of the
     * key frame under the playhead, which every key frame edit reads.
     */
    public TimelinePanelView mTimelinePanelView = null;
    /**
     * Navigation bars of pushed pages in push order, nulls included for pages without a bar. A
     * push appends and a pop removes the last entry. makeConstraint lays a bar across the top only
     * while the bar is in this list.
     */
    private ArrayList<View> mNavigationBarStack = new ArrayList<>();
    /**
     * Indexed by page type. Only slot 0 (home) holds a bar; the other slots are null, and layout
     * code falls back to the home bar when it needs an anchor.
     */
    private ArrayList<View> mAllNavigationBars = new ArrayList<>();
    /**
     * Indexed by page type, with every slot non-null, so makeConstraint and setPageType can call
     * getId(), removeView and addView on each entry without checks.
     */
    private ArrayList<View> mAllBottomToolViews = new ArrayList<>();
    /**
     * Indexed by page type. Pages without an overlay hold null, and every loop over this list
     * skips those slots.
     */
    private ArrayList<View> mAllViews = new ArrayList<>();
    /**
     * Playback flag. setPlaying returns early when the value does not change, so changing the flag
     * anywhere except through setPlaying would leave the players out of step.
     */
    private boolean mPlaying = false;
    private PageShowType mPageShowType;
    /**
     * The two selection flags are OR-ed to enable the select panel's delete button. Each listener
     * callback updates only its own flag.
     */
    private boolean mDirectionsIsSelected = false;
    private boolean mAnchorPointLinesIsSelected = false;
    /**
     * While true, the current page's panel collapses to zero height and the 225 dp curve panel
     * takes its place, with the timeline anchored above it.
     */
    boolean mShowKeyFrameCurveBottomToolView = false;
    /**
     * When true and mPopoverView is non-null, makeConstraint re-adds the popover as the top child
     * and stretches it over the whole layout.
     */
    public boolean mShowPopoverView;
    public PopoverView mPopoverView;
    /**
     * Same handling as the popover: when true and the view exists, makeConstraint re-adds it on
     * top and pins it to all four parent edges.
     */
    public boolean mShowVideoCopyProgressView;
    public VideoCopyProgressView mVideoCopyProgressView;

    /**
     * push adds the new page's bar to mNavigationBarStack. pop and none both take setPageType's
     * else branch and drop the top entry, while updateNavigationBarsAlphaWidthAnimated treats none
     * like push.
     */
    public enum PageShowType {
        none,
        push,
        pop
    }

    /**
     * Called once the new page is laid out. For animated changes this happens only after the
     * transition ends and the snapshot is removed; otherwise it happens before setPageType
     * returns.
     */
    public interface ShowPageCompleteListener {
        void complete();
    }

    /**
     * Covers the surface with a snapshot and, once the snapshot is ready, waits 100 ms and then
     * animates a relayout over 350 ms, removing the snapshot when the transition ends. mEditAreaS
     * is assigned only inside that callback, so a makeConstraint that runs earlier still uses the
     * old scale.
     */
    public void setEditAreaS(float v) {
        mTordeRixView.showSnapshotView(true, false, new FPTordeRixView.CompleteShowSnapshotViewListener() {
            @Override
            public void complete() {
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(350);
                autoTransition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {}

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        mTordeRixView.showSnapshotView(false, false, null);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {}

                    @Override
                    public void onTransitionPause(Transition transition) {}

                    @Override
                    public void onTransitionResume(Transition transition) {}
                });

                mEditAreaS = v;
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
                        makeConstraint();
                    }
                }, 100);
            }
        });
    }

    /**
     * True when a video or a PNG sequence drives the timeline. A photo player alone counts as
     * still mode, which hides the timeline on the animate-family pages and keeps the key frame
     * icon off on the animate and anchor point pages.
     */
    public boolean isVideoModel() {
        if (mVideoPlayer != null) {
            return true;
        }
        if (mPNGSequencePlayer != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes the shared WindowInfo through WindowInfo_FileIO unless mNeedSaveToHistory is false,
     * then sets MainApplication's mHistoryChanged. onPause calls it, so every pause saves unless
     * the user discarded the session.
     */
    public void saveToHistory() {
        if (!WindowInfo.shareWindowInfo().mNeedSaveToHistory) {
            return;
        }

        WindowInfo_FileIO.saveToHistory(EditImageActivity.this);
        MainApplication.mApplication.mHistoryChanged = true;
    }

    /**
     * Back does not leave the screen directly. It opens a 230x120 dp dialog that cannot be
     * dismissed by tapping outside; cancel only closes it, and OK discards the session and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditImageActivity.this);
        ExportAnmateDialog dialog = new ExportAnmateDialog(EditImageActivity.this);
        dialog.mMsgTextView.setText("删除并退出编辑页、回到首页");
        dialog.mMsgTextView.setGravity(Gravity.CENTER);
        dialog.mOkTextView.setText("退出");
        builder.setView(dialog);
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(ConstraintTool.dpToPx(230, EditImageActivity.this),
                ConstraintTool.dpToPx(120, EditImageActivity.this));
        dialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();

                // The flag is cleared before the file is deleted and the activity finishes. The
                // onPause that follows calls saveToHistory, which would otherwise write the
                // discarded session back.
                WindowInfo.shareWindowInfo().mNeedSaveToHistory = false;
                WindowInfo_FileIO.delete(EditImageActivity.this);
                EditImageActivity.this.finish();
            }
        });
    }

    /**
     * Playback is stopped first. The video players are then released only when the top activity of
     * the task returned by getRunningTasks(1) has a class name containing HomePageActivity, so the
     * pickers opened for a result leave the players in place. History is saved last.
     */
    @Override
    protected void onPause() {
        super.onPause();

        setPlaying(false);

        ActivityManager am= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if(runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName comp = runningTaskInfos.get(0).topActivity;
            if (comp.getClassName().contains("HomePageActivity")) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.release();
                }

                if (mAudioViewsManager.mBottomToolView.mVideoPlayer != null) {
                    mAudioViewsManager.mBottomToolView.mVideoPlayer.release();
                }
            }
        }

        saveToHistory();
    }

    /**
     * Releases every video player this screen may hold, the audio panel's included, and then
     * clears the sandbox video cache. The null checks allow this to run even when the screen is
     * destroyed before a player was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        if (mBackgroundVideoPlayer != null) {
            mBackgroundVideoPlayer.release();
        }
        if (mAudioViewsManager != null && mAudioViewsManager.mBottomToolView.mVideoPlayer != null) {
            mAudioViewsManager.mBottomToolView.mVideoPlayer.release();
        }

        VideoPlayer.removeSandboxVideoCache(EditImageActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Adds views in a fixed order because later children draw above earlier ones: the background
     * goes first and the render surface above it. The layout then stays at alpha 0 until the GL
     * init callback has loaded UI state and shown the first pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The WindowInfo singleton is dropped before initWindowInfo refills it from the Intent
        // extras, so no layer data from an earlier session carries over.
        WindowInfo.releaseWindowInfo();
        LoadTool.initWindowInfo(bundle, EditImageActivity.this);

        mConstraintLayout = new ConstraintLayout(EditImageActivity.this);

        // The hint view is created here but added to the layout only in makeConstraint, which
        // re-adds it on every pass.
        mMsgHintView = new HintView(EditImageActivity.this);
        mMsgHintView.setId(View.generateViewId());
        {
            mBackgroundView = new View(EditImageActivity.this);
            mBackgroundView.setBackgroundColor(0xFF444444);
            mBackgroundView.setId(View.generateViewId());
            mConstraintLayout.addView(mBackgroundView);
        }

        mTordeRixView = new ScaleTordeRixView(EditImageActivity.this);
        mTordeRixView.mEditImageActivity = this;
        mTordeRixView.setBackgroundColor(Color.TRANSPARENT);
        mTordeRixView.setId(View.generateViewId());
        mTordeRixViewAnimationListener = new FPTordeRixView.AnimationListener() {
            @Override
            public void adjustAnchorPoint(int anchorPointLineIndex, int anchorPointIndex, PointF point) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame() == false) {
                    return;
                }

                int keyFrameIndex = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                if (keyFrameIndex >= 0) {
                    ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                    info.updateKeyFrameAnchorPointLines(anchorPointLines, keyFrameIndex);
                    return;
                }

                // The PTS comes from whichever player exists. With neither (a still photo) it
                // stays 0, so the new key frame is placed at time zero.
                long pts = 0;
                if (mVideoPlayer != null) {
                    pts = mVideoPlayer.getCurrentVideoPTS();
                } else if (mPNGSequencePlayer != null) {
                    pts = mPNGSequencePlayer.getCurrentPTS();
                }

                ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                info.addKeyFrame(directions, anchorPointLines, pts);
                mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFramePTSs());
            }

            @Override
            public void addAnchorPoint(final int lineIndex, final int ptIndex, PointF point) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    long pts = 0;
                    if (mVideoPlayer != null) {
                        pts = mVideoPlayer.getDurationUs();
                    } else if (mPNGSequencePlayer != null) {
                        pts = mPNGSequencePlayer.getDurationUs();
                    }
                    pts = (long) (mTimelinePanelView.getProgress() * pts);
                    info.addAnchorPoint(pts, lineIndex, ptIndex, point);
                }
            }

            @Override
            public void addAnchorPointLine(final ArrayList<PointF> ptArrayList) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    info.addAnchorPointLine(ptArrayList);
                }
            }

            @Override
            public void moveAnchorPointLine(final int index, float tx, float ty) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    int keyFrameIndex = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                    if (keyFrameIndex >= 0) {
                        ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                        info.updateKeyFrameAnchorPointLines(anchorPointLines, keyFrameIndex);
                        return;
                    }

                    long pts = 0;
                    if (mVideoPlayer != null) {
                        pts = mVideoPlayer.getCurrentVideoPTS();
                    } else if (mPNGSequencePlayer != null) {
                        pts = mPNGSequencePlayer.getCurrentPTS();
                    }

                    ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                    ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                    info.addKeyFrame(directions, anchorPointLines, pts);
                    mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFramePTSs());
                }
            }

            @Override
            public void deleteAnchorPointLine(final ArrayList<Integer> selectedIndexArrayList) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    info.deleteAnchorPointLines(selectedIndexArrayList);
                }
            }

            @Override
            public void directionsChanged(ArrayList<FPDirection> directions) {
                ArrayList<FPDirection> directions_ = mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines_ = mTordeRixView.getAnchorPointLines(0);

                if ((directions_ == null || directions_.size() == 0) &&
                        (anchorPointLines_ == null || anchorPointLines_.size() == 0)) {

                    mSelectViewsManager.mBottomToolView.setClearState(SelectBottomToolView.State.Disable);
                } else {
                    mSelectViewsManager.mBottomToolView.setClearState(SelectBottomToolView.State.Enable);
                }
            }

            @Override
            public void anchorPointLinesChanged(ArrayList<ArrayList<PointF>> anchorPointLines) {
                if (mTordeRixView.isExistsLastAnchorPointLine(0)) {
                    mAnchorPointViewsManager.mBottomToolView.setState(AnchorPointBottomToolView.State.Enable);
                } else {
                    mAnchorPointViewsManager.mBottomToolView.setState(AnchorPointBottomToolView.State.Disable);
                }

                ArrayList<FPDirection> directions_ = mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines_ = mTordeRixView.getAnchorPointLines(0);

                if ((directions_ == null || directions_.size() == 0) &&
                        (anchorPointLines_ == null || anchorPointLines_.size() == 0)) {

                    mSelectViewsManager.mBottomToolView.setClearState(SelectBottomToolView.State.Disable);
                } else {
                    mSelectViewsManager.mBottomToolView.setClearState(SelectBottomToolView.State.Enable);
                }
            }

            @Override
            public void directionsSelectChanged(boolean directionsIsSelected) {
                mDirectionsIsSelected = directionsIsSelected;
                if (mDirectionsIsSelected || mAnchorPointLinesIsSelected) {
                    mSelectViewsManager.mBottomToolView.setDeleteState(SelectBottomToolView.State.Enable);
                } else {
                    mSelectViewsManager.mBottomToolView.setDeleteState(SelectBottomToolView.State.Disable);
                }
            }

            @Override
            public void anchorPointLinesSelectChanged(boolean anchorPointLinesIsSelected) {
                mAnchorPointLinesIsSelected = anchorPointLinesIsSelected;
                if (mDirectionsIsSelected || mAnchorPointLinesIsSelected) {
                    mSelectViewsManager.mBottomToolView.setDeleteState(SelectBottomToolView.State.Enable);
                } else {
                    mSelectViewsManager.mBottomToolView.setDeleteState(SelectBottomToolView.State.Disable);
                }
            }

            @Override
            public void addDirection(final FPDirection direction) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    info.addDirection(direction);
                }
            }

            @Override
            public void moveDirection(final int index, float tx, float ty) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    int keyFrameIndex = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                    if (keyFrameIndex >= 0) {
                        ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                        info.updateKeyFrameDirections(directions, keyFrameIndex);
                        return;
                    }

                    long pts = 0;
                    if (mVideoPlayer != null) {
                        pts = mVideoPlayer.getCurrentVideoPTS();
                    } else if (mPNGSequencePlayer != null) {
                        pts = mPNGSequencePlayer.getCurrentPTS();
                    }

                    ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                    ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                    info.addKeyFrame(directions, anchorPointLines, pts);
                    mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFramePTSs());
                }
            }

            @Override
            public void moveDirectionGroup(final long startPTS, float tx, float ty) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    int keyFrameIndex = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                    if (keyFrameIndex >= 0) {
                        ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                        info.updateKeyFrameDirections(directions, keyFrameIndex);
                        return;
                    }

                    long pts = 0;
                    if (mVideoPlayer != null) {
                        pts = mVideoPlayer.getCurrentVideoPTS();
                    } else if (mPNGSequencePlayer != null) {
                        pts = mPNGSequencePlayer.getCurrentPTS();
                    }

                    ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                    ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                    info.addKeyFrame(directions, anchorPointLines, pts);
                    mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(info.getKeyFramePTSs());
                }
            }

            @Override
            public void deleteDirection(final ArrayList<Integer> selectedIndexArrayList) {
                AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
                if (info.existKeyFrame()) {
                    info.deleteDirection(selectedIndexArrayList);
                }
            }
        };

        mTordeRixView.setAnimationListener(mTordeRixViewAnimationListener);
        mConstraintLayout.addView(mTordeRixView);

        mTimeTextView = new TextView(EditImageActivity.this);
        mTimeTextView.setId(View.generateViewId());
        mTimeTextView.setText("00:00/00:00");
        mTimeTextView.setTextColor(0xFFFFFFFF);
        mTimeTextView.setTextSize(10);
        mTimeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mConstraintLayout.addView(mTimeTextView);


        mPlayPauseView = new PlayPauseView(EditImageActivity.this);
        mPlayPauseView.setId(View.generateViewId());
        mConstraintLayout.addView(mPlayPauseView);

        // The button shows the action it will perform. In Play state a tap hides the snapshot,
        // switches the surface to PlayerModel and starts every player; in Pause state it stops
        // them and restores the page's edit model through updateTordeRixViewModel.
        mPlayPauseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPlayPauseView.getState() == PlayPauseView.State.Play) {
                    mTordeRixView.showSnapshotView(false, false, null);
                    mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PlayerModel, 0);
                    setPlaying(true);
                    mPlayPauseView.setState(PlayPauseView.State.Pause);
                } else if (mPlayPauseView.getState() == PlayPauseView.State.Pause) {
                    setPlaying(false);
                    mPlayPauseView.setState(PlayPauseView.State.Play);
                    updateTordeRixViewModel();
                }
            }
        });


        mKeyFrameCurveImageView = new ImageView(EditImageActivity.this);
        mKeyFrameCurveImageView.setId(View.generateViewId());
        // The icon bitmap is loaded asynchronously, so the view can be laid out before its image
        // appears.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.curve, mKeyFrameCurveImageView);
        mConstraintLayout.addView(mKeyFrameCurveImageView);

        mKeyFrameCurveBottomToolView = new KeyFrameCurveBottomToolView(EditImageActivity.this);
        mKeyFrameCurveBottomToolView.setId(View.generateViewId());
        mConstraintLayout.addView(mKeyFrameCurveBottomToolView);


        mKeyFrameICONView = new KeyFrameICONView(EditImageActivity.this);
        mKeyFrameICONView.setId(View.generateViewId());
        mKeyFrameICONView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // makeConstraint hides this icon with alpha 0 rather than with visibility, so the
                // view still receives taps; this check turns those taps into no-ops.
                if (mKeyFrameICONView.getAlpha() == 0.0F) {
                    return;
                }

                // Key frame page: Add captures the layer's full placement from the surface (four
                // corners, scale, translation, GL translation, rotation) at the timeline's current
                // PTS, and Delete removes the key frame under the playhead. The overlay visibility
                // and the timeline markers are refreshed from the updated list afterwards.
                if (mPageType == EditPageTypeKeyFrame) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    LayerCoordKeyFrameInfo info = layerInfo.mLayerCoordKeyFrameInfo;
                    if (mKeyFrameICONView.getKeyFrameStyle() == KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add) {
                        LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
                        keyFrameItem.mPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
                        layerCoordInfo.setLeftTopPoint(mTordeRixView.getLeftTopPoint());
                        layerCoordInfo.setLeftBottomPoint(mTordeRixView.getLeftBottomPoint());
                        layerCoordInfo.setRightTopPoint(mTordeRixView.getRightTopPoint());
                        layerCoordInfo.setRightBottomPoint(mTordeRixView.getRightBottomPoint());
                        layerCoordInfo.mSx = mTordeRixView.getSx();
                        layerCoordInfo.mSy = mTordeRixView.getSy();
                        layerCoordInfo.mTx = mTordeRixView.getTx();
                        layerCoordInfo.mTy = mTordeRixView.getTy();
                        layerCoordInfo.mGLTx = mTordeRixView.getGLTx();
                        layerCoordInfo.mGLTy = mTordeRixView.getGLTy();
                        layerCoordInfo.mRotation = mTordeRixView.getRotation();
                        keyFrameItem.setLayerCoordInfo(layerCoordInfo);
                        info.addKeyFrame(keyFrameItem);
                    } else {
                        int index = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                        info.deleteKeyFrame(index);
                    }

                    updateViewsAndBigPlayImageViewVisibility();
                    {
                        ArrayList<Long> keyFramePTSs = info.getKeyFramePTSs();
                        mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
                    }
                } else if (mPageType == EditPageTypeCamera) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    LayerCoordKeyFrameInfo info = layerInfo.mLayerCoordKeyFrameInfo;
                    if (mKeyFrameICONView.getKeyFrameStyle() == KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add) {
                        LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
                        keyFrameItem.mPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
                        layerCoordInfo.setLeftTopPoint(mTordeRixView.getLeftTopPoint());
                        layerCoordInfo.setLeftBottomPoint(mTordeRixView.getLeftBottomPoint());
                        layerCoordInfo.setRightTopPoint(mTordeRixView.getRightTopPoint());
                        layerCoordInfo.setRightBottomPoint(mTordeRixView.getRightBottomPoint());
                        layerCoordInfo.mSx = mTordeRixView.getSx();
                        layerCoordInfo.mSy = mTordeRixView.getSy();
                        layerCoordInfo.mTx = mTordeRixView.getTx();
                        layerCoordInfo.mTy = mTordeRixView.getTy();
                        layerCoordInfo.mGLTx = mTordeRixView.getGLTx();
                        layerCoordInfo.mGLTy = mTordeRixView.getGLTy();
                        layerCoordInfo.mRotation = mTordeRixView.getRotation();
                        keyFrameItem.setLayerCoordInfo(layerCoordInfo);
                        info.addKeyFrame(keyFrameItem);
                    } else {
                        int index = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                        info.deleteKeyFrame(index);

                        mTordeRixView.setSplitLine(info.mSplitLine, 0);
                    }

                    updateViewsAndBigPlayImageViewVisibility();
                    {
                        ArrayList<Long> keyFramePTSs = info.getKeyFramePTSs();
                        mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
                    }
                } else if (mPageType == EditPageTypeDistortion) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    LayerCoordKeyFrameInfo info = layerInfo.mLayerCoordKeyFrameInfo;
                    if (mKeyFrameICONView.getKeyFrameStyle() == KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add) {
                        LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
                        keyFrameItem.mPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                        LayerCoordInfo layerCoordInfo = new LayerCoordInfo();
                        layerCoordInfo.setLeftTopPoint(mTordeRixView.getLeftTopPoint());
                        layerCoordInfo.setLeftBottomPoint(mTordeRixView.getLeftBottomPoint());
                        layerCoordInfo.setRightTopPoint(mTordeRixView.getRightTopPoint());
                        layerCoordInfo.setRightBottomPoint(mTordeRixView.getRightBottomPoint());
                        layerCoordInfo.mSx = mTordeRixView.getSx();
                        layerCoordInfo.mSy = mTordeRixView.getSy();
                        layerCoordInfo.mTx = mTordeRixView.getTx();
                        layerCoordInfo.mTy = mTordeRixView.getTy();
                        layerCoordInfo.mGLTx = mTordeRixView.getGLTx();
                        layerCoordInfo.mGLTy = mTordeRixView.getGLTy();
                        layerCoordInfo.mRotation = mTordeRixView.getRotation();
                        keyFrameItem.setLayerCoordInfo(layerCoordInfo);
                        info.addKeyFrame(keyFrameItem);
                    } else {
                        int index = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                        info.deleteKeyFrame(index);

                        mTordeRixView.setSplitLine(info.mSplitLine, 0);
                    }

                    updateViewsAndBigPlayImageViewVisibility();
                    {
                        ArrayList<Long> keyFramePTSs = info.getKeyFramePTSs();
                        mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
                    }
                } else if (mPageType == EditPageTypePalette) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    PaletteKeyFrameInfo info = layerInfo.mPaletteKeyFrameInfo;
                    if (mKeyFrameICONView.getKeyFrameStyle() == KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add) {
                        PaletteKeyFrameItem keyFrameItem = new PaletteKeyFrameItem();
                        keyFrameItem.mPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                        PaletteInfo paletteInfo = new PaletteInfo();
                        float[] palette = mTordeRixView.getPalette(0);
                        paletteInfo.dh = palette[0];
                        paletteInfo.ds = palette[1];
                        paletteInfo.dv = palette[2];
                        paletteInfo.dc = palette[3];
                        keyFrameItem.setPaletteInfo(paletteInfo);
                        info.addKeyFrame(keyFrameItem);
                    } else {
                        int index = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                        info.deleteKeyFrame(index);
                    }

                    updateViewsAndBigPlayImageViewVisibility();
                    {
                        ArrayList<Long> keyFramePTSs = info.getKeyFramePTSs();
                        mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
                    }
                } else if (mPageType == EditPageTypeWarp) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                    WarpKeyFrameInfo info = layerInfo.mWarpKeyFrameInfo;
                    if (mKeyFrameICONView.getKeyFrameStyle() == KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add) {
                        WarpKeyFrameItem keyFrameItem = new WarpKeyFrameItem();
                        keyFrameItem.mPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                        WarpInfo warpInfo = layerInfo.mWarpInfo.copy();
                        warpInfo.mWarpPointArrayList = WarpInfo.copyWarpPointArrayList(mWarpViewsManager.mView.getDrag_warpPointArrayList());
                        warpInfo.mPointOperationList_List = WarpInfo.copyPointOperationList_List(mWarpViewsManager.mView.getPointOperationList_List());
                        keyFrameItem.setWarpInfo(warpInfo);
                        info.addKeyFrame(keyFrameItem);
                    } else {
                        int index = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                        info.deleteKeyFrame(index);
                    }

                    updateViewsAndBigPlayImageViewVisibility();
                    {
                        ArrayList<Long> keyFramePTSs = info.getKeyFramePTSs();
                        mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
                    }
                } else {
                    mTordeRixView.doneLastAnchorPointLine(0);

                    AnimateKeyFrameInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;

                    if (mKeyFrameICONView.getKeyFrameStyle() == KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add) {
                        long pts = 0;
                        if (mVideoPlayer != null) {
                            pts = mVideoPlayer.getCurrentVideoPTS();
                        } else if (mPNGSequencePlayer != null) {
                            pts = mPNGSequencePlayer.getCurrentPTS();
                        }

                        ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
                        ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);
                        info.addKeyFrame(directions, anchorPointLines, pts);
                    } else {
                        int index = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                        info.deleteKeyFrame(index);
                    }

                    ArrayList<Long> keyFramePTSs = info.getKeyFramePTSs();
                    mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
                }
            }
        });
        mConstraintLayout.addView(mKeyFrameICONView);


        mResetMatrix4ImageView = new ImageView(EditImageActivity.this);
        mResetMatrix4ImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.reset, mResetMatrix4ImageView);
        mConstraintLayout.addView(mResetMatrix4ImageView);
        mResetMatrix4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the button is hidden. On distortion the aspect is converted,
                // the matrix resumed and the drag points reset; on warp the view's points are
                // restored; on every other page the surface's layer matrix is reset.
                if (mResetMatrix4ImageView.getAlpha() == 0.0F) {
                    return;
                }

                if (mPageType == EditPageTypeDistortion) {
                    RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(EditImageActivity.this);
                    mTordeRixView.resumeMatrix4();
                    mDistortionViewsManager.mView.resetDragPoint();
                } else if (mPageType == EditPageTypeWarp) {
                    mWarpViewsManager.mView.resumePoint();
                } else {
                    mTordeRixView.resetMatrix4();
                }
            }
        });

        mHomeViewsManager = new HomeViewsManager(EditImageActivity.this);
        // The home bar is shown with its save control hidden.
        mHomeViewsManager.mNavigationBar.setHiddenSave(true);
        mConstraintLayout.addView(mHomeViewsManager.mNavigationBar);
        mConstraintLayout.addView(mHomeViewsManager.mBottomToolView);

        mMaskViewsManager = new MaskViewsManager(EditImageActivity.this);
        mConstraintLayout.addView(mMaskViewsManager.mBottomToolView);

        mAnimateViewsManager = new AnimateViewsManager(EditImageActivity.this);
        mAnimateViewsManager.mBottomToolView.mEditImageActivity = this;
        mConstraintLayout.addView(mAnimateViewsManager.mBottomToolView);


        mAnchorPointViewsManager = new AnchorPointViewsManager(EditImageActivity.this);
        mAnchorPointViewsManager.mBottomToolView.mEditImageActivity = this;
        mConstraintLayout.addView(mAnchorPointViewsManager.mBottomToolView);

        mVelocityViewsManager = new VelocityViewsManager(EditImageActivity.this);
        mConstraintLayout.addView(mVelocityViewsManager.mBottomToolView);

        mSelectViewsManager = new SelectViewsManager(EditImageActivity.this);
        mConstraintLayout.addView(mSelectViewsManager.mBottomToolView);

        mRatioViewsManager = new RatioViewsManager(EditImageActivity.this);
        mConstraintLayout.addView(mRatioViewsManager.mBottomToolView);

        mKeyFrameViewsManager = new KeyFrameViewsManager(EditImageActivity.this);
        mKeyFrameViewsManager.mBottomToolView.mEditImageActivity = this;
        mConstraintLayout.addView(mKeyFrameViewsManager.mBottomToolView);

        // Managers with an overlay add their panel and then the overlay view, so the overlay draws
        // above the panel. The overlay is registered in mAllViews at the same index as its page
        // type.
        mCameraViewsManager = new CameraViewsManager(EditImageActivity.this);
        mCameraViewsManager.mBottomToolView.mEditImageActivity = this;
        mCameraViewsManager.mView.mEditImageActivity = this;
        mConstraintLayout.addView(mCameraViewsManager.mBottomToolView);
        mConstraintLayout.addView(mCameraViewsManager.mView);

        mDistortionViewsManager = new DistortionViewsManager(EditImageActivity.this);
        mDistortionViewsManager.mBottomToolView.setEditImageActivity(EditImageActivity.this);
        mConstraintLayout.addView(mDistortionViewsManager.mBottomToolView);
        mConstraintLayout.addView(mDistortionViewsManager.mView);


        mWarpViewsManager = new WarpViewsManager(EditImageActivity.this);
        mWarpViewsManager.mBottomToolView.setEditImageActivity(EditImageActivity.this);
        mConstraintLayout.addView(mWarpViewsManager.mBottomToolView);
        mConstraintLayout.addView(mWarpViewsManager.mView);

        mSwayViewsManager = new SwayViewsManager(EditImageActivity.this);
        mSwayViewsManager.mBottomToolView.setEditImageActivity(EditImageActivity.this);
        mConstraintLayout.addView(mSwayViewsManager.mBottomToolView);
        mConstraintLayout.addView(mSwayViewsManager.mView);


        mFallingViewsManager = new FallingViewsManager(EditImageActivity.this);
        mFallingViewsManager.mBottomToolView.setEditImageActivity(EditImageActivity.this);
        mConstraintLayout.addView(mFallingViewsManager.mBottomToolView);

        mWaveViewsManager = new WaveViewsManager(EditImageActivity.this);
        mWaveViewsManager.mBottomToolView.setEditImageActivity(EditImageActivity.this);
        mConstraintLayout.addView(mWaveViewsManager.mBottomToolView);
        mConstraintLayout.addView(mWaveViewsManager.mView);

        mBackgroundViewsManager = new BackgroundViewsManager(EditImageActivity.this);
        mBackgroundViewsManager.mBottomToolView.setEditImageActivity(EditImageActivity.this);
        mBackgroundViewsManager.mView.mEditImageActivity = this;
        mConstraintLayout.addView(mBackgroundViewsManager.mBottomToolView);
        mConstraintLayout.addView(mBackgroundViewsManager.mView);


        mPaletteViewsManager = new PaletteViewsManager(EditImageActivity.this);
        mConstraintLayout.addView(mPaletteViewsManager.mBottomToolView);

        mAudioViewsManager = new AudioViewsManager(EditImageActivity.this);
        mAudioViewsManager.mBottomToolView.mEditImageActivity = this;
        mConstraintLayout.addView(mAudioViewsManager.mBottomToolView);

        {
            mTimelinePanelView = new TimelinePanelView(EditImageActivity.this);
            mTimelinePanelView.setId(View.generateViewId());
            mConstraintLayout.addView(mTimelinePanelView);
        }

        // Share is added after the timeline, so its overlay view and panel draw above it.
        mShareViewsManager = new ShareViewsManager(EditImageActivity.this);
        mShareViewsManager.mView.mEditImageActivity = this;
        mConstraintLayout.addView(mShareViewsManager.mView);
        mConstraintLayout.addView(mShareViewsManager.mBottomToolView);

        {
            // One slot per page type, in constant order, and only index 0 holds a bar.
            // makeConstraint loops over this list's size and reads mAllBottomToolViews at the same
            // index, so both lists need 18 entries.
            mAllNavigationBars.add(mHomeViewsManager.mNavigationBar);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
            mAllNavigationBars.add(null);
        }


        {
            // Order must match the page constants exactly, Home at 0 through Wave at 17, because
            // each panel is found by mPageType.
            mAllBottomToolViews.add(mHomeViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mMaskViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mAnimateViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mPaletteViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mAudioViewsManager.mBottomToolView); // EditPageTypeAudio
            mAllBottomToolViews.add(mShareViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mAnchorPointViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mVelocityViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mSelectViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mKeyFrameViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mCameraViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mDistortionViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mRatioViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mWarpViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mBackgroundViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mSwayViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mFallingViewsManager.mBottomToolView);
            mAllBottomToolViews.add(mWaveViewsManager.mBottomToolView);
        }

        {
            // Overlay views by page type: share 5, camera 10, distortion 11, warp 13, background
            // 14, sway 15 and wave 17. Every other index holds null.
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(mShareViewsManager.mView);  // EditPageTypeShare
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(null);
            mAllViews.add(mCameraViewsManager.mView);
            mAllViews.add(mDistortionViewsManager.mView);
            mAllViews.add(null);
            mAllViews.add(mWarpViewsManager.mView);
            mAllViews.add(mBackgroundViewsManager.mView);
            mAllViews.add(mSwayViewsManager.mView);
            mAllViews.add(null);
            mAllViews.add(mWaveViewsManager.mView);
        }

        // 让布局全屏显示
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // With the layout flags above, content draws under a transparent status bar. This is why
        // makeConstraint offsets the navigation bars by getStatusBarHeight.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // When XXX.x() returns false, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if (XXX.x() == false) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Keeps the display awake while this window is visible, including during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(mConstraintLayout);
        // Hidden until the GL init callback has loaded state and laid out the first page, so the
        // unconfigured layout is never shown.
        mConstraintLayout.setAlpha(0.0F);

        // XXX.gotoNewPage runs on a new background thread started once per onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XXX.gotoNewPage();
            }
        }).start();

        // Work that needs GL is posted to the main thread with no delay. addLayer runs first, so
        // layer 0 exists before initUIState and the background calls configure it.
        mTordeRixView.mGLInitCompletedListener = new FPTordeRixView.GLInitCompletedListener() {
            @Override
            public void initCompleted() {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mTordeRixView.addLayer();

                        LoadTool.initUIState(bundle, EditImageActivity.this);
                        // getInt returns 0 when the key is missing, which is the home page; the
                        // second setPageType below then returns at once because the page is
                        // unchanged.
                        int pageType = bundle.getInt("pageType");

                        CCColor bgColor = WindowInfo.shareWindowInfo().mBackgroundColor;
                        mTordeRixView.setBackgroundColor(bgColor.r, bgColor.g, bgColor.b, bgColor.a);

                        // A background image overrides the color: the stored color is replaced by
                        // one with alpha 0, and the surface color is cleared. The pixels are
                        // copied into an ARGB int array of w*h entries (1080x1920 gives 2,073,600
                        // ints, about 8.3 MB), uploaded, and the background panel switches to tab
                        // 1.
                        if (WindowInfo.shareWindowInfo().mBackgroundBitmap != null) {
                            WindowInfo.shareWindowInfo().mBackgroundColor = new CCColor();
                            WindowInfo.shareWindowInfo().mBackgroundColor.a = 0.0F;
                            mTordeRixView.setBackgroundColor(0.0F, 0.0F, 0.0F, 0.0F);


                            int w = WindowInfo.shareWindowInfo().mBackgroundBitmap.getWidth();
                            int h = WindowInfo.shareWindowInfo().mBackgroundBitmap.getHeight();
                            int pixels[] = new int[w * h];
                            WindowInfo.shareWindowInfo().mBackgroundBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                            mBackgroundViewsManager.mBottomToolView.mPicView.setAddingUIStyle(false);
                            mBackgroundViewsManager.mBottomToolView.setTabIndex(1);
                            mTordeRixView.setBackgroundImagePixels(pixels, w, h);

                            // An identity matrix is passed together with the stored corner points,
                            // so the background's placement comes only from
                            // mBackgroundLayerCoordInfo.
                            float m4[] = new float[16];
                            Matrix.setIdentityM(m4,0);
                            LayerCoordInfo windowLayerCoordInfo = WindowInfo.shareWindowInfo().mBackgroundLayerCoordInfo;
                            mTordeRixView.setBackgroundMatrix4(windowLayerCoordInfo.getLeftTopPoint(),
                                    windowLayerCoordInfo.getLeftBottomPoint(),
                                    windowLayerCoordInfo.getRightTopPoint(),
                                    windowLayerCoordInfo.getRightBottomPoint(),
                                    m4,
                                    false);
                        }

                        mConstraintLayout.setAlpha(1.0F);
                        // Home is pushed first so it sits at the bottom of the navigation stack,
                        // and the requested page is pushed on top of it. Both calls are
                        // non-animated, so the layout is final as soon as alpha becomes 1.
                        setPageType(EditPageTypeHomePage, PageShowType.push, false);
                        setPageType(pageType, PageShowType.push, false);
                    }
                }, 0);
            }
        };
    }

    public boolean getPlaying() {
        return mPlaying;
    }
    /**
     * Starts or stops every player together: the surface, video, audio panel, PNG sequence and
     * photo players all get the same flag, and then the play button, render model and layout
     * follow. When stopping on the share page SimpleMode is forced instead of the page model. A
     * repeated value returns before any of this, so the method cannot be used to re-sync the
     * players.
     */
    public void setPlaying(boolean value) {
        if (mPlaying == value) {
            return;
        }

        mPlaying = value;
        mTordeRixView.setPlaying(mPlaying);
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlaying(mPlaying);
        }

        mAudioViewsManager.mBottomToolView.setPlaying(mPlaying);
        if (mPNGSequencePlayer != null) {
            mPNGSequencePlayer.setPlaying(mPlaying);
        }
        if (mPhotoPlayer != null) {
            mPhotoPlayer.setPlaying(mPlaying);
        }

        if (mPlaying) {
            mPlayPauseView.setState(PlayPauseView.State.Pause);
        } else {
            mPlayPauseView.setState(PlayPauseView.State.Play);
        }

        if (value) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PlayerModel,0);
        } else {
            if (mPageType == EditPageTypeShare) {
                mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
            } else {
                updateTordeRixViewModel();
            }
        }

        mTordeRixView.setIsSelfSingleLayerModel(isSelfLayerModel());

        // The relayout also re-applies per-page alphas: overlays are hidden while playing, and the
        // reset button shows only when paused.
        makeConstraint();
    }

    /**
     * Fades bars for a page change. With only the home bar registered, push and none go ahead only
     * when home is the new page, and pop only when the page being left is home or there is no
     * previous page. Animated fades run 1 to 0 and 0 to 1 over 250 ms, and the final alpha is set
     * in onAnimationEnd because a view animation does not change the view's alpha property.
     */
    public void updateNavigationBarsAlphaWidthAnimated(boolean animated, PageShowType pageShowType) {
        if (mPageType < 0) {
            return;
        }

        if (pageShowType == PageShowType.push || pageShowType == PageShowType.none) {
            if (mAllNavigationBars.get(mPageType) == null) {
                return;
            }
        } else if (pageShowType == PageShowType.pop){
            if (mPrePageType >= 0 && mAllNavigationBars.get(mPrePageType) == null) {
                return;
            }
        }

        if (animated) {
            for (int i = 0; i < mAllNavigationBars.size(); ++i) {
                final View navigationBar = mAllNavigationBars.get(i);
                if (navigationBar == null) {
                    continue;
                }
                if (i == mPrePageType) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(250);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation mAnimation) {
                            navigationBar.setAlpha(0.0f);
                        }

                        public void onAnimationRepeat(Animation animation) {}

                        public void onAnimationStart(Animation animation) {}
                    });

                    navigationBar.startAnimation(alphaAnimation);
                } else if (i == mPageType) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(250);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation mAnimation) {
                            navigationBar.setAlpha(1.0f);
                        }

                        public void onAnimationRepeat(Animation animation) {}

                        public void onAnimationStart(Animation animation) {}
                    });

                    navigationBar.startAnimation(alphaAnimation);
                } else {
                    // Bars that are neither leaving nor entering are set to alpha 0 at once,
                    // without animation.
                    navigationBar.setAlpha(0.0f);
                }
            }
        } else {
            for (int i = 0; i < mAllNavigationBars.size(); ++i) {
                final View navigationBar = mAllNavigationBars.get(i);
                if (navigationBar == null) {
                    continue;
                }
                if (i == mPageType) {
                    navigationBar.setAlpha(1.0f);
                } else {
                    navigationBar.setAlpha(0.0f);
                }
            }
        }
    }

    /**
     * Hides every overlay before an animated page change; updateViewsAndBigPlayImageViewVisibility
     * shows the current page's overlay again once the transition ends.
     */
    private void hideViewsAndBigPlayImageViewVisibility() {
        for (int i=0;i<mAllViews.size();i++) {
            if (mAllViews.get(i) == null) {
                continue;
            }
            mAllViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows only the overlay whose index equals mPageType. The play button icon follows the
     * surface's own playing flag rather than mPlaying, and the button is hidden on the share page.
     */
    public void updateViewsAndBigPlayImageViewVisibility() {
        for (int i=0;i<mAllViews.size();i++) {
            if (mAllViews.get(i) == null) {
                continue;
            }
            if (i == mPageType) {
                mAllViews.get(i).setVisibility(View.VISIBLE);
            } else {
                mAllViews.get(i).setVisibility(View.INVISIBLE);
            }

        }

        if (mTordeRixView.getPlaying()) {
            mPlayPauseView.setState(PlayPauseView.State.Pause);
        } else {
            mPlayPauseView.setState(PlayPauseView.State.Play);
        }

        if (mPageType == EditPageTypeShare) {
            mPlayPauseView.setVisibility(View.INVISIBLE);
        } else {
            mPlayPauseView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Convenience form with no completion listener.
     */
    public void setPageType(int value, PageShowType pagePageShowType, boolean animated) {
        setPageType(value, pagePageShowType, animated, null);
    }

    public boolean isEditFlowAnimateModel() {
        return isEditFlowAnimateModel(mPageType);
    }

    public boolean isSelfLayerModel() {
        return isSelfLayerModel(mPageType);
    }

    /**
     * True when the page edits the layer on its own, which makes makeConstraint fit the box to the
     * layer's aspect instead of the window's. That covers every animate-family page, and the
     * palette page unless its edit model is 2.
     */
    public boolean isSelfLayerModel(int pageType) {
        if (isEditFlowAnimateModel(pageType)) {
            return true;
        }
        if (pageType == EditPageTypePalette && mPaletteViewsManager.mBottomToolView.getEditModel() != 2) {
            return true;
        }

        return false;
    }

    /**
     * Switches page, and the same page is a no-op. Playback stops and the single-layer flag is set
     * for the new page before anything else. The layer matrix is reset when entering an
     * animate-family page from any page outside that family, the first call from -1 included.
     * Moving between two family pages keeps it.
     */
    public void setPageType(int value, PageShowType pagePageShowType, boolean animated, ShowPageCompleteListener showPageCompleteListener) {
        if (value == mPageType) {
            return;
        }

        setPlaying(false);
        mTordeRixView.setIsSelfSingleLayerModel(isSelfLayerModel(value));

        if (isEditFlowAnimateModel(value)) {
            if ((mPageType != EditPageTypeAnimate && mPageType != EditPageTypeAnchorPoint && mPageType != EditPageTypeMask && mPageType != EditPageTypeVelocity && mPageType != EditPageTypeSelect) ||
                (value != EditPageTypeAnimate && value != EditPageTypeAnchorPoint && value != EditPageTypeMask && value != EditPageTypeVelocity && value != EditPageTypeSelect)) {

                mTordeRixView.resetMatrix4();
            }
        }

        // On the first push the stack is still empty, so mPrePageType stays -1 and no old panel or
        // bar takes part in the change.
        mPrePageType = -1;
        if (mNavigationBarStack.size() > 0) {
            if (mPageType >= 0) {
                mPrePageType = mPageType;
            }
        }

        mPageType = value;
        mPageShowType = pagePageShowType;

        // Highlights the home strip item of the new page and clears the others, so the strip shows
        // which tool is open while it stays docked.
        mHomeViewsManager.mBottomToolView.mAnimateEditItemView.setSelected(mPageType == EditPageTypeAnimate);
        mHomeViewsManager.mBottomToolView.mAnchorPointEditItemView.setSelected(mPageType == EditPageTypeAnchorPoint);
        mHomeViewsManager.mBottomToolView.mMaskEditItemView.setSelected(mPageType == EditPageTypeMask);
        mHomeViewsManager.mBottomToolView.mVelocityEditItemView.setSelected(mPageType == EditPageTypeVelocity);
        mHomeViewsManager.mBottomToolView.mSelectEditItemView.setSelected(mPageType == EditPageTypeSelect);

        mHomeViewsManager.mBottomToolView.mPaletteEditItemView.setSelected(mPageType == EditPageTypePalette);
        mHomeViewsManager.mBottomToolView.mAudioEditItemView.setSelected(mPageType == EditPageTypeAudio);

        mHomeViewsManager.mBottomToolView.mKeyFrameEditItemView.setSelected(mPageType == EditPageTypeKeyFrame);
        mHomeViewsManager.mBottomToolView.mCameraEditItemView.setSelected(mPageType == EditPageTypeCamera);
        mHomeViewsManager.mBottomToolView.mDistortionEditItemView.setSelected(mPageType == EditPageTypeDistortion);

        mHomeViewsManager.mBottomToolView.mRatioEditItemView.setSelected(mPageType == EditPageTypeRatio);
        mHomeViewsManager.mBottomToolView.mWarpEditItemView.setSelected(mPageType == EditPageTypeWarp);
        mHomeViewsManager.mBottomToolView.mBackgroundEditItemView.setSelected(mPageType == EditPageTypeBackground);
        mHomeViewsManager.mBottomToolView.mSwayEditItemView.setSelected(mPageType == EditPageTypeSway);
        mHomeViewsManager.mBottomToolView.mFallingEditItemView.setSelected(mPageType == EditPageTypeFalling);
        mHomeViewsManager.mBottomToolView.mWaveEditItemView.setSelected(mPageType == EditPageTypeWave);

        // Entering the select page sets its clear button from the current layer 0 content:
        // disabled when there are no directions and no anchor lines.
        if (mPageType == EditPageTypeSelect) {
            ArrayList<FPDirection> directions = mTordeRixView.getDirections(0);
            ArrayList<ArrayList<PointF>> anchorPointLines = mTordeRixView.getAnchorPointLines(0);

            if ((directions == null || directions.size() == 0) &&
                    (anchorPointLines == null || anchorPointLines.size() == 0)) {

                mSelectViewsManager.mBottomToolView.setClearState(SelectBottomToolView.State.Disable);
            } else {
                mSelectViewsManager.mBottomToolView.setClearState(SelectBottomToolView.State.Enable);
            }

            mHomeViewsManager.mBottomToolView.mAudioEditItemView.setSelected(false);
        }


        // These pages replace the home strip with their own taller panel. The remaining pages
        // (home, mask, animate, anchor point, velocity, select) keep the strip docked above their
        // panel.
        if (mPageType == EditPageTypePalette ||
                mPageType == EditPageTypeShare ||
                mPageType == EditPageTypeAudio ||
                mPageType == EditPageTypeKeyFrame ||
                mPageType == EditPageTypeCamera ||
                mPageType == EditPageTypeDistortion ||
                mPageType == EditPageTypeRatio ||
                mPageType == EditPageTypeWarp ||
                mPageType == EditPageTypeBackground ||
                mPageType == EditPageTypeSway ||
                mPageType == EditPageTypeFalling ||
                mPageType == EditPageTypeWave) {
            mIsHoldHomeTool = false;
        } else {
            mIsHoldHomeTool = true;
        }

        // Push appends the new page's entry (possibly null), then removes every bar in the stack
        // and re-adds them in stack order so the newest is drawn on top. If the same bar appears
        // twice, the second addView throws because the view already has a parent; the catch logs
        // it and the bar stays added once.
        if (mPageShowType == PageShowType.push) {
            {
                mNavigationBarStack.add(mAllNavigationBars.get(mPageType));
            }

            for (int i = 0; i < mNavigationBarStack.size(); ++i) {
                if (mNavigationBarStack.get(i) != null) {
                    try {
                        mConstraintLayout.removeView(mNavigationBarStack.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < mNavigationBarStack.size(); ++i) {
                if (mNavigationBarStack.get(i) != null) {
                    try {
                        mConstraintLayout.addView(mNavigationBarStack.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Pop re-stacks the same way and then drops the last entry. With an empty stack
            // nothing changes.
            if (mNavigationBarStack.size() > 0) {
                for (int i = 0; i < mNavigationBarStack.size(); ++i) {
                    if (mNavigationBarStack.get(i) != null) {
                        try {
                            mConstraintLayout.removeView(mNavigationBarStack.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                for (int i = 0; i < mNavigationBarStack.size(); ++i) {
                    if (mNavigationBarStack.get(i) != null) {
                        try {
                            mConstraintLayout.addView(mNavigationBarStack.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                mNavigationBarStack.remove(mNavigationBarStack.size() - 1);
            }
        }

        // Panels are re-added so that the new page's panel is drawn on top with the previous
        // page's panel right under it; the rest are below both, which keeps the outgoing panel
        // behind the incoming one during the slide.
        for (int i = 0; i < mAllBottomToolViews.size(); ++i) {
            mConstraintLayout.removeView(mAllBottomToolViews.get(i));
        }
        for (int i = 0; i < mAllBottomToolViews.size(); ++i) {
            if (i == mPageType || i == mPrePageType) {
                continue;
            }
            mConstraintLayout.addView(mAllBottomToolViews.get(i));
        }
        if (mPrePageType >= 0) {
            mConstraintLayout.addView(mAllBottomToolViews.get(mPrePageType));
        }
        mConstraintLayout.addView(mAllBottomToolViews.get(mPageType));

        // Animated path: overlays are hidden and the surface is frozen behind a snapshot; 100 ms
        // after the snapshot is ready the relayout and bar fades animate over 350 ms. 100 ms after
        // the transition ends the model is set, overlays are shown and the snapshot is removed,
        // and only then does the completion listener fire.
        if (animated) {
            hideViewsAndBigPlayImageViewVisibility();

            mTordeRixView.showSnapshotView(true, true, new FPTordeRixView.CompleteShowSnapshotViewListener() {
                @Override
                public void complete() {
                    AutoTransition autoTransition = new AutoTransition();
                    autoTransition.setDuration(350);
                    autoTransition.addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {}

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    setTordeRixViewModelAndSubModel(mPageType);
                                    mTordeRixView.updateViewVisibility(0);

                                    updateViewsAndBigPlayImageViewVisibility();

                                    mTordeRixView.showSnapshotView(false, false, new FPTordeRixView.CompleteShowSnapshotViewListener() {
                                        @Override
                                        public void complete() {
                                            if (showPageCompleteListener != null) {
                                                showPageCompleteListener.complete();
                                            }
                                        }
                                    });
                                }
                            }, 100);
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {}

                        @Override
                        public void onTransitionPause(Transition transition) {}

                        @Override
                        public void onTransitionResume(Transition transition) {}
                    });

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
                            makeConstraint();
                            updateNavigationBarsAlphaWidthAnimated(true, pagePageShowType);
                        }
                    }, 100);
                }
            });
        } else {
            // Without animation the same steps run at once, and the listener is called before
            // setPageType returns.
            setTordeRixViewModelAndSubModel(mPageType);
            makeConstraint();
            mTordeRixView.updateViewVisibility(0);
            updateViewsAndBigPlayImageViewVisibility();
            updateNavigationBarsAlphaWidthAnimated(false, pagePageShowType);

            if (showPageCompleteListener != null) {
                showPageCompleteListener.complete();
            }
        }
    }

    /**
     * Same mapping as updateTordeRixViewModel, but it also sets the edit sub-model for the
     * animate, anchor point and select pages. Unknown pages fall back to PlayerModel.
     */
    void setTordeRixViewModelAndSubModel(int pageType) {
        if (pageType == EditPageTypeMask) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditMaskModel, 0);
        } else if (pageType == EditPageTypeAnimate) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditAnimationModel, 0);
            // The edit sub-model is set here for animate, anchor point and select.
            // updateTordeRixViewModel sets it only for select, so stopping playback on animate or
            // anchor point keeps the sub-model the surface already had.
            mTordeRixView.setEditAnimationModel(FPTordeRixView.EditAnimationModel.AddFixedStepDirectionModel, 0);
        } else if (pageType == EditPageTypeAnchorPoint) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditAnimationModel, 0);
            mTordeRixView.setEditAnimationModel(FPTordeRixView.EditAnimationModel.AddAnchorPointModel, 0);
        } else if (pageType == EditPageTypeSelect) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditAnimationModel, 0);
            mTordeRixView.setEditAnimationModel(FPTordeRixView.EditAnimationModel.SelectModel, 0);
        } else if (pageType == EditPageTypePalette) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PaletteModel, 0);
        } else if (pageType == EditPageTypeShare) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeKeyFrame) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleScalingMode, 0);
        } else if (pageType == EditPageTypeCamera) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeDistortion) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeWarp) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeSway) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeFalling) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeWave) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeRatio) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleScalingMode, 0);
        } else if (pageType == EditPageTypeHomePage) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeAudio) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (pageType == EditPageTypeBackground) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PlayerModel,0);
        }

        // The single-layer flag follows the page passed in, not mPageType, so this can be called
        // for a page that is not yet current.
        mTordeRixView.setIsSelfSingleLayerModel(isSelfLayerModel(pageType));
    }

    /**
     * Restores the current page's render model when playback is not running. While playing it
     * forces PlayerModel and returns before the single-layer flag is updated.
     */
    public void updateTordeRixViewModel() {
        if (mPlaying) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PlayerModel,0);
            return;
        }

        if (mPageType == EditPageTypeMask) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditMaskModel, 0);
        } else if (mPageType == EditPageTypeAnimate) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditAnimationModel, 0);
        } else if (mPageType == EditPageTypeAnchorPoint) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditAnimationModel, 0);
        } else if (mPageType == EditPageTypeSelect) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.EditAnimationModel, 0);
            mTordeRixView.setEditAnimationModel(FPTordeRixView.EditAnimationModel.SelectModel, 0);
        } else if (mPageType == EditPageTypePalette) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PaletteModel, 0);
        } else if (mPageType == EditPageTypeShare) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeKeyFrame) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleScalingMode, 0);
        } else if (mPageType == EditPageTypeCamera) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeDistortion) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeWarp) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeSway) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeFalling) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeWave) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeRatio) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleScalingMode, 0);
        } else if (mPageType == EditPageTypeHomePage) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeAudio) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else if (mPageType == EditPageTypeBackground) {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        } else {
            mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.PlayerModel,0);
        }

        mTordeRixView.setIsSelfSingleLayerModel(isSelfLayerModel());
    }

    /**
     * Request codes tie each picker to a branch of onActivityResult: 200 audio (both audio
     * pickers), 400 background picture, 500 background video and 600 replacement foreground.
     * onActivityResult also handles 300, which no method in this class starts.
     */
    public void showPickingAudioActivity() {
        Intent intent = new Intent(EditImageActivity.this, PickingAudioActivity.class);
        startActivityForResult(intent, 200);
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
    }

    public void showPickingLocalAudioActivity() {
        Intent intent = new Intent(EditImageActivity.this, PickingLocalAudioActivity.class);
        startActivityForResult(intent, 200);
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
    }

    public void showPickingOnlyPicActivity() {
        Intent intent = new Intent(EditImageActivity.this, PickingOnlyPicActivity.class);
        startActivityForResult(intent, 400);
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
    }

    /**
     * Reuses the audio picker with a title ("select video") and a resultCode extra of 500. Request
     * 500 routes the result to the background-video branch.
     */
    public void showPickingOnlyVideoActivity() {
        Intent intent = new Intent(EditImageActivity.this, PickingAudioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "选择视频");
        bundle.putInt("resultCode", 500);
        intent.putExtras(bundle);
        startActivityForResult(intent, 500);
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
    }

    public void showPickingImageActivity() {
        Intent intent = new Intent(EditImageActivity.this, PickingImageActivity.class);
        startActivityForResult(intent, 600);
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
    }

    /**
     * A null Intent, as when the picker finishes without setting data, ends here for every request
     * code. resultCode itself is not checked, so a branch runs whenever data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (requestCode == 200) {
            String uriString = data.getExtras().getString("uri");
            Log.v("FP", "uriString = " + uriString);

            // The uri from the audio picker goes straight to the audio panel, with 0L and -1L
            // passed as the two time arguments.
            mAudioViewsManager.mBottomToolView.setAudioUri(uriString, 0L, -1L);
        } else if (requestCode == 300) {
            // Starts the share thread only when the returned extras carry startFreeShare set to
            // true.
            boolean startFreeShare = data.getExtras().getBoolean("startFreeShare");
            if (startFreeShare) {
                mShareViewsManager.mView.startShareThread();
            }
        } else if (requestCode == 400) {
            String uriString = data.getExtras().getString("uri");
            Log.v("FP", "uriString = " + uriString);
            if (uriString == null || uriString.length() <= 0) {
                return;
            }

            AllSmallTool.AsyncGetBitmapListener imageCallbackListener = new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        mBackgroundViewsManager.mBottomToolView.setBackgroundBitmap(bitmap);
                    }
                }
            };
            // The picture is decoded asynchronously, and a null bitmap leaves the current
            // background unchanged.
            AllSmallTool.asyncGetThumbnailFromUri(EditImageActivity.this, false, -1, Uri.parse(uriString), null, 1, -1L, imageCallbackListener);
        } else if (requestCode == 500) {
            Bundle bundle = data.getExtras();
            String uriString = bundle.getString("uri");
            Log.v("FP", "uriString = " + uriString);
            if (uriString == null || uriString.length() <= 0) {
                return;
            }

            // initBackgroundVideo reads the same bundle, so the picker's other extras reach it
            // unchanged.
            LoadTool.initBackgroundVideo(bundle, this);
        } else if (requestCode == 600) {
            // As for 400/500: a cancelled picker (empty uri) keeps the current foreground.
            if (data.getExtras().getString("uri") == null || data.getExtras().getString("uri").length() <= 0) {
                return;
            }
            // The window aspect is read before removeAllPhotoOrVideoLayer and passed to
            // initUIState, so initUIState gets the canvas aspect from before the layers were
            // removed.
            float aspect = WindowInfo.shareWindowInfo().getWindowAspect();

            WindowInfo.shareWindowInfo().removeAllPhotoOrVideoLayer();

            Bundle bundle = data.getExtras();
            // Only the uri and a dataType string go into the fresh bundle; the picker's isVideo
            // flag selects SystemVideo or SystemPhoto.
            Bundle newBundle = new Bundle();
            newBundle.putString("uri", bundle.getString("uri"));
            if (bundle.getBoolean("isVideo")) {
                newBundle.putString("dataType", "SystemVideo");
            } else {
                newBundle.putString("dataType", "SystemPhoto");
            }

            // The first track's period selector is removed from the timeline before the new
            // foreground is loaded.
            mTimelinePanelView.removePeriodSelecterView(0);
            LoadTool.initWindowInfo(newBundle, this);
            LoadTool.initUIState(newBundle, this, aspect);
        }
    }

    /**
     * Same snapshot, delay and 350 ms transition sequence as setEditAreaS, but it relays out the
     * current state without changing the scale.
     */
    public void makeConstraintAnimated() {
        mTordeRixView.showSnapshotView(true, true, new FPTordeRixView.CompleteShowSnapshotViewListener() {
            @Override
            public void complete() {
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(350);
                autoTransition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        mTordeRixView.showSnapshotView(false, false, null);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
                        makeConstraint();
                    }
                }, 100);
            }
        });
    }

    /**
     * viewWillAppear runs before the animated relayout gives the curve panel its 225 dp, so the
     * panel is prepared before it slides in.
     */
    public void showKeyFrameCurveBottomToolView() {
        mShowKeyFrameCurveBottomToolView = true;
        mKeyFrameCurveBottomToolView.viewWillAppear();
        makeConstraintAnimated();
    }

    /**
     * Only the flag changes; the animated relayout collapses the curve panel to zero and restores
     * the page's own panel.
     */
    public void closeKeyFrameCurveBottomToolView() {
        mShowKeyFrameCurveBottomToolView = false;
        makeConstraintAnimated();
    }

    /**
     * Rebuilds the whole layout in one fresh ConstraintSet, with nothing cloned from the current
     * layout, so every view a page needs must be constrained here on each pass. It also resumes
     * the surface matrix, clears selections and sets the alpha of the hint, key frame icon, reset
     * button, overlays, timeline and curve icon, which makes it the place where per-page
     * visibility is decided.
     */
    public void makeConstraint() {
        if (mPageType < 0) {
            return;
        }

        // Timeline height in dp is 50 + 40 per video track + 30 per audio track + 5 per gap
        // between tracks. One video and one audio track give 50 + 40 + 30 + 5 = 125.
        int n = mTimelinePanelView.getPeriodSelecterViewCount();
        EditPage_ThumbnailProgressDPHeight = 50 +
                (mTimelinePanelView.getVideoPeriodSelecterViewCount()) * 40 +
                (mTimelinePanelView.getAudioPeriodSelecterViewCount()) * 30 +
                (n-1) * 5;

        // Warp, sway and wave reserve side margins on both sides for their overlay view, so the
        // width available to the surface is reduced first.
        int W = ConstraintTool.getWindowWidth(EditImageActivity.this);
        if (mPageType == EditPageTypeWarp) {
            W -= 2 * WarpView.mLeftRightMargins;
        } else if (mPageType == EditPageTypeSway) {
            W -= 2 * SwayView.mLeftRightMargins;
        } else if (mPageType == EditPageTypeWave) {
            W -= 2 * WaveView.mLeftRightMargins;
        }

        // Indexed by page type like the view lists, so it needs one entry for each of the 18 page
        // constants.
        int[] bottomToolViewHeights = {
                EditPageTypeHomePage_BottomToolViewDPHeight,
                EditPageTypeMaskPage_BottomToolViewDPHeight,
                EditPageTypeAnimatePage_BottomToolViewDPHeight,
                EditPageTypePalettePage_BottomToolViewDPHeight,
                EditPageTypeAudioPage_BottomToolViewDPHeight,
                EditPageTypeSharePage_BottomToolViewDPHeight,
                EditPageTypeAnchorPointPage_BottomToolViewDPHeight,
                EditPageTypeVelocityPage_BottomToolViewDPHeight,
                EditPageTypeSelectPage_BottomToolViewDPHeight,
                EditPageTypeKeyFramePage_BottomToolViewDPHeight,
                EditPageTypeCameraPage_BottomToolViewDPHeight,
                EditPageTypeDistortion_BottomToolViewDPHeight,
                EditPageTypeRatio_BottomToolViewDPHeight,
                EditPageTypeWarp_BottomToolViewDPHeight,
                EditPageTypeBackground_BottomToolViewDPHeight,
                EditPageTypeSway_BottomToolViewDPHeight,
                EditPageTypeFalling_BottomToolViewDPHeight,
                EditPageTypeWave_BottomToolViewDPHeight
        };

        {
            boolean showMoreToolView = mSwayViewsManager.mBottomToolView.mShowMoreToolView;
            bottomToolViewHeights[EditPageTypeSway] = EditPageTypeSway_BottomToolViewDPHeight;
            bottomToolViewHeights[EditPageTypeFalling] = EditPageTypeFalling_BottomToolViewDPHeight;
            bottomToolViewHeights[EditPageTypeWave] = EditPageTypeWave_BottomToolViewDPHeight;
        }


        {
            // The popover is re-added early so that it already has a parent when its constraints
            // are set later in this method.
            if (mShowPopoverView) {
                if (mPopoverView != null) {
                    mConstraintLayout.removeView(mPopoverView);
                    mConstraintLayout.addView(mPopoverView);
                }
            }
        }

        ConstraintSet constraintSet = new ConstraintSet();

        // The grey background view is pinned to all four parent edges.
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, EditImageActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, EditImageActivity.this));

        // height left for the edit area of the current page
        int editAreaH = 0;
        // For each page index, bars in the stack span the top under the status bar at 45 dp, and
        // bars outside it start at the right edge of the screen at full window width. The current
        // panel is pinned to the bottom, the held home strip sits directly above it at 83 dp, and
        // every other panel hangs just below the bottom edge.
        for (int i=0;i<mAllNavigationBars.size();++i) {
            View navigationBar = mAllNavigationBars.get(i);
            View bottomToolView = mAllBottomToolViews.get(i);

            if (navigationBar != null) {
                if (mNavigationBarStack.contains(navigationBar)) {
                    constraintSet.connect(navigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                    constraintSet.connect(navigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(EditImageActivity.this));
                    constraintSet.connect(navigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                    constraintSet.constrainHeight(navigationBar.getId(), ConstraintTool.dpToPx(45, EditImageActivity.this));
                } else {
                    constraintSet.connect(navigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                    constraintSet.connect(navigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(EditImageActivity.this));
                    constraintSet.constrainWidth(navigationBar.getId(), ConstraintTool.getWindowWidth(EditImageActivity.this));
                    constraintSet.constrainHeight(navigationBar.getId(), ConstraintTool.dpToPx(45, EditImageActivity.this));
                }
            }

            if (i == mPageType) {
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                if (mShowKeyFrameCurveBottomToolView) {
                    // Height 0 collapses the page's panel while the curve panel is open, since
                    // both are pinned to the bottom.
                    constraintSet.constrainHeight(bottomToolView.getId(), 0);
                } else {
                    constraintSet.constrainHeight(bottomToolView.getId(), ConstraintTool.dpToPx(bottomToolViewHeights[i], EditImageActivity.this));

                }
            } else if (mPageType != EditPageTypeHomePage && i == EditPageTypeHomePage && mIsHoldHomeTool) {
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(bottomToolViewHeights[mPageType], EditImageActivity.this));
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.constrainHeight(bottomToolView.getId(), ConstraintTool.dpToPx(EditPageTypeHomePage_BottomToolViewDPHeight_NOHomePage, EditImageActivity.this));
            } else {
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(bottomToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.constrainHeight(bottomToolView.getId(), ConstraintTool.dpToPx(bottomToolViewHeights[i], EditImageActivity.this));
            }


            // Edit area = window height − status bar − (panel + 45 bar + 40 play row + timeline)
            // in dp. Mask page, 2000 px window, density 2.75, 66 px status bar, 125 dp timeline:
            // 105+45+40+125 = 315 dp, about 866 px, so 2000 − 866 − 66 = 1068 px; the held home
            // strip (83 dp, about 228 px) leaves about 840.
            if (i == mPageType) {
                if (mShowKeyFrameCurveBottomToolView) {
                    editAreaH = ConstraintTool.getWindowHeight(EditImageActivity.this) - (ConstraintTool.dpToPx(EditPage_ThumbnailProgressDPHeight + 45 + EditPage_PlayPauseViewDPHeight + EditPage_KeyFrameCurveBottomToolViewDPHeight, EditImageActivity.this)
                            + ConstraintTool.getStatusBarHeight(EditImageActivity.this));
                } else {
                    editAreaH = ConstraintTool.getWindowHeight(EditImageActivity.this) - (ConstraintTool.dpToPx(bottomToolViewHeights[i] + 45 + EditPage_PlayPauseViewDPHeight + EditPage_ThumbnailProgressDPHeight, EditImageActivity.this)
                            + ConstraintTool.getStatusBarHeight(EditImageActivity.this));
                }

                // The docked home strip takes its 83 dp out of the edit area as well.
                if (mPageType != EditPageTypeHomePage && mIsHoldHomeTool) {
                    editAreaH -= ConstraintTool.dpToPx(EditPageTypeHomePage_BottomToolViewDPHeight_NOHomePage, EditImageActivity.this);
                }

                // Top and bottom overlay margins are taken twice, once for each edge.
                if (EditPageTypeWarp == mPageType) {
                    editAreaH -= 2 * WarpView.mBottomTopMargins;
                } else if (EditPageTypeSway == mPageType) {
                    editAreaH -= 2 * SwayView.mBottomTopMargins;
                } else if (EditPageTypeWave == mPageType) {
                    editAreaH -= 2 * WaveView.mBottomTopMargins;
                }
            }
        }

        // When the timeline is hidden its height is returned to the edit area.
        int H = editAreaH;
        if (isHiddenTimelinePanelView()) {
            H += ConstraintTool.dpToPx(EditPage_ThumbnailProgressDPHeight, EditImageActivity.this);
        }

        {
            // A hidden timeline is moved just below the bottom edge but keeps its height;
            // makeConstraint also sets its alpha to 0 further down.
            if (isHiddenTimelinePanelView()) {
                constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, EditImageActivity.this));
                {
                    constraintSet.constrainHeight(mTimelinePanelView.getId(), ConstraintTool.dpToPx(EditPage_ThumbnailProgressDPHeight - 10, EditImageActivity.this));
                }
            } else {
                constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
                // A visible timeline sits 10 dp above the curve panel, the held home strip or the
                // page panel, whichever is directly below it.
                if (mShowKeyFrameCurveBottomToolView) {
                    constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.BOTTOM, mKeyFrameCurveBottomToolView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(10, EditImageActivity.this));
                } else {
                    if (mPageType != EditPageTypeHomePage && mIsHoldHomeTool) {
                        constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.BOTTOM, mAllBottomToolViews.get(EditPageTypeHomePage).getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(10, EditImageActivity.this));
                    } else {
                        constraintSet.connect(mTimelinePanelView.getId(), ConstraintSet.BOTTOM, mAllBottomToolViews.get(mPageType).getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(10, EditImageActivity.this));
                    }
                }

                {
                    // The 10 dp taken off the height matches the 10 dp gap above the panel below
                    // it.
                    constraintSet.constrainHeight(mTimelinePanelView.getId(), ConstraintTool.dpToPx(EditPage_ThumbnailProgressDPHeight - 10, EditImageActivity.this));
                }
            }
        }


        {

            // The curve panel is always pinned to the bottom; switching its height between 225 dp
            // and 0 is what shows or hides it.
            constraintSet.connect(mKeyFrameCurveBottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, EditImageActivity.this));
            constraintSet.connect(mKeyFrameCurveBottomToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, EditImageActivity.this));
            constraintSet.connect(mKeyFrameCurveBottomToolView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, EditImageActivity.this));

            if (mShowKeyFrameCurveBottomToolView) {
                constraintSet.constrainHeight(mKeyFrameCurveBottomToolView.getId(), ConstraintTool.dpToPx(225, EditImageActivity.this));
            } else {
                constraintSet.constrainHeight(mKeyFrameCurveBottomToolView.getId(), 0);
            }
        }

        // Aspect is width over height. Self-layer pages use the layer's own aspect, and other
        // pages use the window's, falling back to the layer's when the window value is negative. A
        // result that is still negative becomes 1.0, and a null current layer on a self-layer page
        // also leaves 1.0.
        double a = 1.0;
        if (isSelfLayerModel()) {
            if (WindowInfo.shareWindowInfo().getCurrentLayerInfo() != null) {
                a = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSelfLayerAspect;
            }
        } else {
            a = WindowInfo.shareWindowInfo().getWindowAspect();
            if (a < 0.0 && WindowInfo.shareWindowInfo().getCurrentLayerInfo() != null) {
                a = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSelfLayerAspect;
            }
        }
        if (a < 0.0) {
            a = 1.0;
        }

        // fit the aspect into W x H and center it
        int marginTop;
        int marginBottom;
        int marginLeft;
        int marginRight;
        // Example: W=1080, H=1000, a=16/9≈1.78 > 1.08, so the box is full width with h=607 and
        // (1000−607)/2 = 196 px above and below. With a=0.5 instead, w=500 and (1080−500)/2 = 290
        // px on each side.
        if (a > (double) W / H) {
            int h = (int) ((float) W * (1.0 / a));
            marginTop = (H - h) / 2;
            marginBottom = marginTop;
            H = h;
            marginLeft = 0;
            marginRight = 0;
        } else {
            int w = (int) ((float) H * a);
            marginRight = (W - w) / 2;
            marginTop = 0;
            marginBottom = 0;
            W = w;
            marginLeft = marginRight;
        }

        int playPauseH = ConstraintTool.dpToPx(EditPage_PlayPauseViewDPHeight, EditImageActivity.this);

        // the key frame and camera pages shrink the edit area by mEditAreaS
        float shrink = 1.0F - ((mPageType != EditPageTypeKeyFrame && mPageType != EditPageTypeCamera) ? 1.0F : mEditAreaS);
        // With mEditAreaS 0.8 the shrink is 0.2, so a 1080-wide box loses 108 px on each side. On
        // other pages the shrink is 0 and the box is unchanged.
        int shrinkW = (int) (W * shrink / 2.0F);
        int shrinkH = (int) (shrink * H / 2.0F);

        // The overlay of these pages, constrained further down, uses the margins without these
        // extras, so it reaches past the surface by this amount on each side.
        int leftRight = 0;
        int bottomTop = 0;
        if (mPageType == EditPageTypeWarp) {
            leftRight = (int) WarpView.mLeftRightMargins;
            bottomTop = (int) WarpView.mBottomTopMargins;
        } else if (mPageType == EditPageTypeSway) {
            leftRight = (int) SwayView.mLeftRightMargins;
            bottomTop = (int) SwayView.mBottomTopMargins;
        } else if (mPageType == EditPageTypeWave) {
            leftRight = (int) WaveView.mLeftRightMargins;
            bottomTop = (int) WaveView.mBottomTopMargins;
        }

        int marginLRLeft = marginLeft + shrinkW;
        int marginLRRight = shrinkW + marginRight;
        constraintSet.connect(mTordeRixView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, marginLRLeft + leftRight);
        constraintSet.connect(mTordeRixView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, marginLRRight + leftRight);

        // The surface hangs below the page's own bar or, since only home has one, below the home
        // bar.
        if (mAllNavigationBars.get(mPageType) == null) {
            constraintSet.connect(mTordeRixView.getId(), ConstraintSet.TOP, mHomeViewsManager.mNavigationBar.getId(), ConstraintSet.BOTTOM, marginTop + shrinkH + bottomTop);
        } else {
            constraintSet.connect(mTordeRixView.getId(), ConstraintSet.TOP, mAllNavigationBars.get(mPageType).getId(), ConstraintSet.BOTTOM, marginTop + shrinkH + bottomTop);
        }

        // playPauseH is added to the bottom margin so the play row fits between the surface and
        // whatever sits under it.
        if (isHiddenTimelinePanelView()) {
            if (mIsHoldHomeTool) {
                constraintSet.connect(mTordeRixView.getId(), ConstraintSet.BOTTOM, mAllBottomToolViews.get(EditPageTypeHomePage).getId(), ConstraintSet.TOP, marginBottom + playPauseH + shrinkH + bottomTop);
            } else {
                constraintSet.connect(mTordeRixView.getId(), ConstraintSet.BOTTOM, mAllBottomToolViews.get(mPageType).getId(), ConstraintSet.TOP, marginBottom + playPauseH + shrinkH + bottomTop);
            }
        } else {
            constraintSet.connect(mTordeRixView.getId(), ConstraintSet.BOTTOM, mTimelinePanelView.getId(), ConstraintSet.TOP, marginBottom + playPauseH + shrinkH + bottomTop);
        }

        {
            // The play button is centred. It goes just below the surface when the timeline is
            // hidden (except on key frame and distortion), and just above the timeline otherwise.
            constraintSet.centerHorizontally(mPlayPauseView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(mPlayPauseView.getId(), ConstraintTool.dpToPx(EditPage_PlayPauseViewDPHeight, EditImageActivity.this));

            if ((mPageType != EditPageTypeKeyFrame &&
                mPageType != EditPageTypeDistortion) &&
                isHiddenTimelinePanelView()) {

                constraintSet.connect(mPlayPauseView.getId(), ConstraintSet.TOP, mTordeRixView.getId(), ConstraintSet.BOTTOM, 0);
            } else {

                constraintSet.connect(mPlayPauseView.getId(), ConstraintSet.BOTTOM, mTimelinePanelView.getId(), ConstraintSet.TOP, 0);
            }

            constraintSet.constrainHeight(mPlayPauseView.getId(), playPauseH);
        }


        {
            {
                // The key frame icon sits 5 dp from the right edge, in the same row as the play
                // button.
                constraintSet.connect(mKeyFrameICONView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, EditImageActivity.this));
                constraintSet.constrainWidth(mKeyFrameICONView.getId(), ConstraintTool.dpToPx(EditPage_PlayPauseViewDPHeight, EditImageActivity.this));
                constraintSet.connect(mKeyFrameICONView.getId(), ConstraintSet.TOP, mPlayPauseView.getId(), ConstraintSet.TOP, 0);
                constraintSet.connect(mKeyFrameICONView.getId(), ConstraintSet.BOTTOM, mPlayPauseView.getId(), ConstraintSet.BOTTOM, 0);
            }


            // Where the key frame icon can be shown, the reset button sits to its left. Elsewhere
            // it takes the icon's spot, aligned to the icon's right edge.
            if ((isVideoModel() && mPageType == EditPageTypeAnimate) ||
                    (mPageType == EditPageTypeAnchorPoint ||
                    mPageType == EditPageTypeKeyFrame ||
                    mPageType == EditPageTypeCamera ||
                    mPageType == EditPageTypeDistortion ||
                    mPageType == EditPageTypePalette ||
                    mPageType == EditPageTypeWarp)) {
                constraintSet.connect(mResetMatrix4ImageView.getId(), ConstraintSet.RIGHT, mKeyFrameICONView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, EditImageActivity.this));
                constraintSet.constrainWidth(mResetMatrix4ImageView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
                constraintSet.centerVertically(mResetMatrix4ImageView.getId(), mPlayPauseView.getId());
                constraintSet.constrainHeight(mResetMatrix4ImageView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
            } else {
                constraintSet.connect(mResetMatrix4ImageView.getId(), ConstraintSet.RIGHT, mKeyFrameICONView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, EditImageActivity.this));
                constraintSet.constrainWidth(mResetMatrix4ImageView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
                constraintSet.centerVertically(mResetMatrix4ImageView.getId(), mPlayPauseView.getId());
                constraintSet.constrainHeight(mResetMatrix4ImageView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
            }



            {
                // The curve icon sits 10 dp to the left of the reset button, in the same row.
                constraintSet.connect(mKeyFrameCurveImageView.getId(), ConstraintSet.RIGHT, mResetMatrix4ImageView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, EditImageActivity.this));
                constraintSet.constrainWidth(mKeyFrameCurveImageView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
                constraintSet.centerVertically(mKeyFrameCurveImageView.getId(), mPlayPauseView.getId());
                constraintSet.constrainHeight(mKeyFrameCurveImageView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
            }

            {
                // With the timeline hidden, the time text is centred on the timeline's off-screen
                // position; otherwise it sits in the play row.
                if (isHiddenTimelinePanelView()) {
                    constraintSet.connect(mTimeTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(5, EditImageActivity.this));
                    constraintSet.constrainWidth(mTimeTextView.getId(), ConstraintTool.dpToPx(150, EditImageActivity.this));
                    constraintSet.centerVertically(mTimeTextView.getId(), mTimelinePanelView.getId());
                    constraintSet.constrainHeight(mTimeTextView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
                } else {
                    constraintSet.connect(mTimeTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(5, EditImageActivity.this));
                    constraintSet.constrainWidth(mTimeTextView.getId(), ConstraintTool.dpToPx(150, EditImageActivity.this));
                    constraintSet.centerVertically(mTimeTextView.getId(), mPlayPauseView.getId());
                    constraintSet.constrainHeight(mTimeTextView.getId(), ConstraintTool.dpToPx(18, EditImageActivity.this));
                }
            }
        }

        {
            // Overlays are laid out in one of three ways: matched to the surface (camera,
            // distortion, falling, background), matched to the wider margin box (warp, sway,
            // wave), or full width from the bar down to the play row (share).
            if (mAllViews.get(mPageType) != null) {
                if (mPageType == EditPageTypeCamera ||
                        mPageType == EditPageTypeDistortion ||
                        mPageType == EditPageTypeFalling ||
                        mPageType == EditPageTypeBackground) {
                    constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.LEFT, mTordeRixView.getId(), ConstraintSet.LEFT, 0);
                    constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.RIGHT, mTordeRixView.getId(), ConstraintSet.RIGHT, 0);
                    constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.TOP, mTordeRixView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.BOTTOM, mTordeRixView.getId(), ConstraintSet.BOTTOM, 0);
                } else if (mPageType == EditPageTypeWarp || mPageType == EditPageTypeSway || mPageType == EditPageTypeWave) {
                    constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, marginLRLeft);
                    constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, marginLRRight);
                    {
                        constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.TOP, mHomeViewsManager.mNavigationBar.getId(), ConstraintSet.BOTTOM, marginTop + shrinkH);
                    }
                    {
                        constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.BOTTOM, mTimelinePanelView.getId(), ConstraintSet.TOP, marginBottom + playPauseH + shrinkH);
                    }
                } else {
                    {
                        View navigationBar = mAllNavigationBars.get(mPageType);
                        if (navigationBar == null) {
                            navigationBar = mHomeViewsManager.mNavigationBar;
                        }

                        constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                        constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                        constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.TOP, navigationBar.getId(), ConstraintSet.BOTTOM, 0);
                    }

                    if (isHiddenTimelinePanelView()) {
                        if (mIsHoldHomeTool) {
                            constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.BOTTOM, mAllBottomToolViews.get(EditPageTypeHomePage).getId(), ConstraintSet.TOP, playPauseH);
                        } else {
                            constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.BOTTOM, mAllBottomToolViews.get(mPageType).getId(), ConstraintSet.TOP, playPauseH);
                        }
                    } else {
                        constraintSet.connect(mAllViews.get(mPageType).getId(), ConstraintSet.BOTTOM, mTimelinePanelView.getId(), ConstraintSet.TOP, playPauseH);
                    }
                }
            }
        }

        {
            // Re-added here so the popover is above every view added earlier, then stretched over
            // the whole layout.
            if (mShowPopoverView) {
                if (mPopoverView != null) {
                    mConstraintLayout.removeView(mPopoverView);
                    mConstraintLayout.addView(mPopoverView);
                    constraintSet.connect(mPopoverView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                    constraintSet.connect(mPopoverView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                    constraintSet.connect(mPopoverView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    constraintSet.connect(mPopoverView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                }
            }
        }

        {
            if (mShowVideoCopyProgressView) {
                if (mVideoCopyProgressView != null) {
                    mConstraintLayout.removeView(mVideoCopyProgressView);
                    mConstraintLayout.addView(mVideoCopyProgressView);
                    constraintSet.connect(mVideoCopyProgressView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                    constraintSet.connect(mVideoCopyProgressView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                    constraintSet.connect(mVideoCopyProgressView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    constraintSet.connect(mVideoCopyProgressView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                }
            }
        }

        {
            // The hint is re-added last so it draws above everything, including the popover and
            // the copy progress view.
            try {
                mConstraintLayout.removeView(mMsgHintView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mConstraintLayout.addView(mMsgHintView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Width is the text width plus 20 dp. With empty text w stays 0, which ConstraintSet
            // reads as MATCH_CONSTRAINT, so the hint would stretch between its centring
            // constraints.
            int w = 0;
            int h = ConstraintTool.dpToPx(40, EditImageActivity.this);
            float textWidth = mMsgHintView.mMsgTextView.getPaint().measureText(mMsgHintView.mMsgTextView.getText().toString());
            if (textWidth > 0) {
                w = (int) textWidth + ConstraintTool.dpToPx(20, EditImageActivity.this);
            }
            constraintSet.centerHorizontally(mMsgHintView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.centerVertically(mMsgHintView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(mMsgHintView.getId(), w);
            constraintSet.constrainHeight(mMsgHintView.getId(), h);
        }

        // Failures while applying are logged and leave the previous layout in place.
        try {
            constraintSet.applyTo(mConstraintLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMsgHintView.setAlpha(0.0F);
        {
            // Every relayout also resumes the surface matrix and clears anchor line and direction
            // selections on layer 0, so calls such as setPlaying drop the current selection.
            mTordeRixView.resumeMatrix4();
            mTordeRixView.cancelSelectedAnchorPointLines(0);
            mTordeRixView.cancelSelectedDirections(0);
        }
        {
            // The key frame icon shows on animate and anchor point only with a video or PNG
            // sequence, and always on key frame, distortion, camera, palette and warp.
            if (isVideoModel() && (mPageType == EditPageTypeAnimate || mPageType == EditPageTypeAnchorPoint)) {
                mKeyFrameICONView.setAlpha(1.0F);
            } else if (mPageType == EditPageTypeKeyFrame ||
                    mPageType == EditPageTypeDistortion ||
                    mPageType == EditPageTypeCamera ||
                    mPageType == EditPageTypePalette ||
                    mPageType == EditPageTypeWarp) {
                mKeyFrameICONView.setAlpha(1.0F);
            } else {
                mKeyFrameICONView.setAlpha(0.0F);
            }
        }

        {
            // The reset button shows only when the surface matrix is not the identity, playback is
            // stopped and the page is not in the listed set.
            if (mTordeRixView.isIdentityMThis() == false &&
                    mPlaying == false &&
                    mPageType != EditPageTypeCamera &&
                    mPageType != EditPageTypeShare &&
                    mPageType != EditPageTypeHomePage &&
                    mPageType != EditPageTypeAudio &&
                    mPageType != EditPageTypePalette &&
                    mPageType != EditPageTypeSway &&
                    mPageType != EditPageTypeFalling &&
                    mPageType != EditPageTypeWave) {

                mResetMatrix4ImageView.setAlpha(1.0F);
            } else {
                mResetMatrix4ImageView.setAlpha(0.0F);
            }

            // While the warp panel reports its green done hint, the warp page hides both the key
            // frame icon and the reset button.
            if (mWarpViewsManager.mBottomToolView.isGreenDoneHint()) {
                if (mPageType == EditPageTypeWarp) {
                    mKeyFrameICONView.setAlpha(0.0F);
                    mResetMatrix4ImageView.setAlpha(0.0F);
                }
            }
        }

        {
            // These pages draw a border around the surface.
            if (mPageType == EditPageTypeRatio ||
                    mPageType == EditPageTypeKeyFrame ||
                    mPageType == EditPageTypeDistortion ||
                    mPageType == EditPageTypeWarp ||
                    mPageType == EditPageTypeSway ||
                    mPageType == EditPageTypeFalling ||
                    mPageType == EditPageTypeWave) {
                mTordeRixView.setShowBorder(true);
            } else {
                mTordeRixView.setShowBorder(false);
            }
        }

        {
            // During playback these four overlays go transparent; the sway and background overlays
            // are not included.
            if (mPlaying) {
                mCameraViewsManager.mView.setAlpha(0.0F);
                mDistortionViewsManager.mView.setAlpha(0.0F);
                mWarpViewsManager.mView.setAlpha(0.0F);
                mWaveViewsManager.mView.setAlpha(0.0F);
            } else {
                mCameraViewsManager.mView.setAlpha(1.0F);
                mDistortionViewsManager.mView.setAlpha(1.0F);
                mWarpViewsManager.mView.setAlpha(1.0F);
                mWaveViewsManager.mView.setAlpha(1.0F);
            }
        }

        {
            // A hidden timeline and its time text are also made transparent, on top of being moved
            // off screen.
            if (isHiddenTimelinePanelView()) {
                mTimelinePanelView.setAlpha(0.0F);
                mTimeTextView.setAlpha(0.0F);
            } else {
                mTimelinePanelView.setAlpha(1.0F);
                mTimeTextView.setAlpha(1.0F);
            }
        }

        {
            // The curve icon shows only when the curve panel is closed and both a previous and a
            // next key frame index are set.
            if (mShowKeyFrameCurveBottomToolView) {
                mKeyFrameCurveImageView.setAlpha(0.0F);
            } else {
                if (mKeyFrameCurveBottomToolView.mPreKeyFrameIndex >= 0 && mKeyFrameCurveBottomToolView.mNextKeyFrameIndex >= 0) {
                    mKeyFrameCurveImageView.setAlpha(1.0F);
                } else {
                    mKeyFrameCurveImageView.setAlpha(0.0F);
                }
            }

        }


    }

    /**
     * Lays out the hint immediately, shows it after 500 ms and hides it at 2500 ms. With two calls
     * 1 s apart, the first call's hide at 2.5 s removes the second message 1 s after it appears.
     */
    public void showMsgHintView(String msg) {
        mMsgHintView.setMsg(msg);
        makeConstraint();

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mMsgHintView.setAlpha(1.0F);
            }
        }, 500);

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mMsgHintView.setAlpha(0.0F);
            }
        }, 500 + 2000);
    }

    /**
     * The timeline is always hidden on the share page, and hidden on the animate-family pages when
     * neither a video nor a PNG sequence is loaded.
     */
    private boolean isHiddenTimelinePanelView() {
        if ((mPageType == EditPageTypeAnimate ||
                mPageType == EditPageTypeAnchorPoint ||
                mPageType == EditPageTypeAnimate ||
                mPageType == EditPageTypeMask ||
                mPageType == EditPageTypeVelocity ||
                mPageType == EditPageTypeSelect) && (isVideoModel() == false)) {

            return true;
        }

        if (mPageType == EditPageTypeShare) {
            return true;
        }

        return false;
    }


    /**
     * Clears the key frames with split-line mode switched on.
     */
    public void clearKeyFrame() {
        clearKeyFrameWithSplitLineModel(true);
    }

    /**
     * Clears the current layer's placement, warp, sway, falling and wave key frames, rebuilds the
     * warp info from layer 0's aspect and the window aspect, clears the split lines, sets
     * split-line mode to value and puts the surface back at the layer's window placement. Palette
     * and animation key frames are left as they are.
     */
    public void clearKeyFrameWithSplitLineModel(boolean value) {
        {
            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
            layerInfo.mLayerCoordKeyFrameInfo.clearKeyFrame();

            layerInfo.mWarpKeyFrameInfo.clearKeyFrame();

            {
                float layerAspect = WindowInfo.shareWindowInfo().getAspect(0);
                float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                layerInfo.mWarpInfo = new WarpInfo(layerAspect, windowAspect);
            }

            layerInfo.mSwayKeyFrameInfo.clearKeyFrame();
            layerInfo.mFallingKeyFrameInfo.clearKeyFrame();
            layerInfo.mWaveKeyFrameInfo.clearKeyFrame();


            {
                mTordeRixView.setSplitLine(null,0);
                mCameraViewsManager.mView.setSplitLine(null);
                mTordeRixView.setSplitLineModel(value, 0);
            }

            {
                LayerCoordInfo windowLayerCoordInfo = layerInfo.getWindowLayerCoordInfo();
                mTordeRixView.setPositionCoords(windowLayerCoordInfo.getLeftTopPoint(),
                        windowLayerCoordInfo.getLeftBottomPoint(),
                        windowLayerCoordInfo.getRightTopPoint(),
                        windowLayerCoordInfo.getRightBottomPoint());
            }
        }

        {
            // An empty list removes every key frame marker from the timeline.
            ArrayList<Long> keyFramePTSs = new ArrayList<>();
            mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
        }
    }

    /**
     * Stores a new placement: in single-layer mode as the layer's own coords. Otherwise, when key
     * frames exist it replaces the key frame under the playhead or adds one at the current PTS,
     * refreshing markers only on add; with no key frames it becomes the layer's base window
     * placement.
     */
    public void updateWindowInfoAndTimelinePanelView(final LayerCoordInfo newLayerCoordInfo) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (mTordeRixView.getIsSelfSingleLayerModel()) {
            layerInfo.setSelfSingleLayerCoordInfo(newLayerCoordInfo);
        } else {
            if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame()) {
                LayerCoordKeyFrameItem keyFrameItem = new LayerCoordKeyFrameItem();
                keyFrameItem.mPTS = mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
                keyFrameItem.setLayerCoordInfo(newLayerCoordInfo);

                int keyFrameIndex = mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
                if (keyFrameIndex >= 0) {
                    layerInfo.mLayerCoordKeyFrameInfo.updateKeyFrame(keyFrameItem, keyFrameIndex);
                } else {
                    layerInfo.mLayerCoordKeyFrameInfo.addKeyFrame(keyFrameItem);
                    mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(layerInfo.mLayerCoordKeyFrameInfo.getKeyFramePTSs());
                }
            } else {
                layerInfo.setWindowLayerCoordInfo(newLayerCoordInfo);
            }
        }
    }

    /**
     * Only logs which group of levels was reported; nothing is released here.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_RUNNING_MODERATE ||
                level == TRIM_MEMORY_RUNNING_LOW ||
                level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.v("TM", "onTrimMemory 22");
        } else if (level == TRIM_MEMORY_UI_HIDDEN) {
            Log.v("TM", "onTrimMemory 11");
        } else if (level == TRIM_MEMORY_BACKGROUND ||
                level == TRIM_MEMORY_MODERATE ||
                level == TRIM_MEMORY_COMPLETE) {
            Log.v("TM", "onTrimMemory 33");
        } else {
            Log.v("TM", "onTrimMemory 44");
        }
    }

    /**
     * The five pages that edit animation on the layer alone: animate, anchor point, mask, velocity
     * and select.
     */
    public boolean isEditFlowAnimateModel(int pageType) {
        return (pageType == EditPageTypeAnimate || pageType == EditPageTypeAnchorPoint || pageType == EditPageTypeMask ||
                pageType == EditPageTypeVelocity || pageType == EditPageTypeSelect);
    }
}
