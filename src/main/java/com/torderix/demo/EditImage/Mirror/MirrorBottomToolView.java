/*
 * Builds the bottom tool panel of the mirror editor and runs the step that follows it. The
 * constructor creates every child view with a generated id, links the tab strip and the pager
 * through a shared tabIndex, and calls makeConstraint. makeConstraint runs again whenever
 * skyMirrorUI changes, or when the panel's size changes before a draw. loadMirrorInfo copies the
 * current layer's MirrorInfo, or a default one, into the preview and the nine adjustment pages. In
 * sky-mirror mode the next-step button may first save the mirrored result through the share view,
 * then opens showTextureOrWaveDialog, which hands off to the ripple, wave or video panel.
 */
package com.torderix.demo.EditImage.Mirror;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.DepthWarp.RatioView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LoadTool;
import com.torderix.demo.EditImage.Share.ShareBottomToolView;
import com.torderix.demo.EditImage.Share.ShareView;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.CircleProgressView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.sdk.MirrorInfo;

import java.util.ArrayList;

public class MirrorBottomToolView extends ConstraintLayout {

    /**
     * Owning activity; the handlers and loadMirrorInfo reach shared editor state through it, such
     * as the players, pop views and tordeRixView.
     */
    public EditImageActivity activity = null;
    /**
     * Kept as a field so the pre-draw listener registered in the constructor can be referenced;
     * that listener re-runs makeConstraint when the size changes.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * When true, the bottom row shows nextStepView in place of doneView. setIsForSkyMirrorUI
     * updates this flag together with the top bar and the layout.
     */
    public boolean skyMirrorUI = false;
    /**
     * Size seen at the last pre-draw. Because it starts at 0, the first draw with a real size
     * rebuilds the constraints.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public LockView lockView;
    public RatioView ratioView;
    public TabTitleView tabTitleView;
    /**
     * Pager position the panel last selected. loadMirrorInfo, setTabIndex and the pager callback
     * update it, while getTabIndex reads the tab strip instead.
     */
    public int tabIndex;
    /**
     * Holds the nine adjustment pages in the order they are added in the constructor; it is
     * created as a NoScrollViewPager.
     */
    public ViewPager viewPager;
    public MirrorTypePage mirrorTypePage;
    public FeatherSliderPage featherSliderPage;
    public HuePage huePage;
    public LightnessPage lightnessPage;
    public SaturationPage saturationPage;
    public ContrastPage contrastPage;
    public RedPage redPage;
    public GreenPage greenPage;
    public BluePage bluePage;
    public View dividerView;
    public TextView titleView;
    public DoneView doneView;
    public TextView nextStepView;

    /**
     * Returns with no changes when there is no current layer. A layer without MirrorInfo gets a
     * fresh default instance for display only; that instance is not stored back into the layer.
     */
    public void loadMirrorInfo() {

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (layerInfo == null) {
            return;
        }
        MirrorInfo mirrorInfo = layerInfo.mirrorInfo;
        if (mirrorInfo == null) {
            mirrorInfo = new MirrorInfo();
        }
        activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

        // Tab titles depend on mirrorType (nine for type 1, one otherwise) and are applied through
        // a posted task, so the strip is reset to index 0, which is valid for both lists.
        setTabTitleWithMirrorType(mirrorInfo.mirrorType);
        tabTitleView.setTabIndex(0);
        tabIndex = 0;

        if (viewPager.getCurrentItem() != tabIndex) {
            viewPager.setCurrentItem(tabIndex, false);
        }

        // Values go to the pages of activity.mirrorPopView.bottomToolView, not through this
        // instance's own page fields; each numeric MirrorInfo field is cast to float for its page.
        activity.mirrorViewsManager.bottomToolView.mirrorTypePage.setMirrorType(mirrorInfo.mirrorType);
        activity.mirrorViewsManager.bottomToolView.featherSliderPage.setGLFeather(mirrorInfo.feather);
        activity.mirrorViewsManager.bottomToolView.huePage.setValue((float) mirrorInfo.dh);

        activity.mirrorViewsManager.bottomToolView.saturationPage.setValue((float) mirrorInfo.ds);

        activity.mirrorViewsManager.bottomToolView.lightnessPage.setValue((float) mirrorInfo.dv);
        activity.mirrorViewsManager.bottomToolView.contrastPage.setValue((float) mirrorInfo.dc);
        activity.mirrorViewsManager.bottomToolView.redPage.setValue((float) mirrorInfo.dr);
        activity.mirrorViewsManager.bottomToolView.greenPage.setValue((float) mirrorInfo.dg);
        activity.mirrorViewsManager.bottomToolView.bluePage.setValue((float) mirrorInfo.db);

        // Redraws the mirror view so the settings just applied are shown.
        activity.mirrorViewsManager.mirrorView.invalidate();
    }

    /**
     * Rebuilds the whole constraint set on each call, so repeated calls give the same layout for
     * the same state and mode. Every size is converted from dp at call time.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        set.connect(lockView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(lockView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(lockView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(lockView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(ratioView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(ratioView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(ratioView.getId(), ConstraintSet.TOP, lockView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(ratioView.getId(), ConstraintTool.dpToPx(45, getContext()));

        set.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(tabTitleView.getId(), ConstraintSet.TOP, ratioView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The pager fills the space between the tab strip and a point 65dp above the bottom, the
        // same offset the divider uses. That leaves the bottom band for the 1dp divider and the
        // 40dp button row.
        set.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(viewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(viewPager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        set.connect(viewPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));

        set.connect(dividerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(dividerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(dividerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        set.constrainHeight(dividerView.getId(), ConstraintTool.dpToPx(1, getContext()));

        // The title spans the width with 10dp insets on each side and sits directly under the
        // divider.
        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The done and next-step views share the same right-aligned slot; only one is visible,
        // chosen below from skyMirrorUI.
        set.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(doneView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The next-step width is the measured text width plus 2dp. For example, text measuring
        // 60px on a density-2 screen gives 60 + 4 = 64px.
        TextPaint textPaint = nextStepView.getPaint();
        int textWidth = (int) textPaint.measureText(nextStepView.getText().toString());
        int imageViewWidth = ConstraintTool.dpToPx(2, getContext()) + textWidth;
        set.connect(nextStepView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(nextStepView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(nextStepView.getId(), imageViewWidth);
        set.constrainHeight(nextStepView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);

        setConstraintSet(null);

        // Visibility is set on every rebuild, including rebuilds from the pre-draw listener, so
        // the mode switch always matches skyMirrorUI.
        if (skyMirrorUI) {
            doneView.setVisibility(View.GONE);
            nextStepView.setVisibility(View.VISIBLE);
        } else {
            doneView.setVisibility(View.VISIBLE);
            nextStepView.setVisibility(View.GONE);
        }


    }

    /**
     * Each view gets a generated id before makeConstraint refers to it. The divider is added only
     * after the click listeners are wired, but before makeConstraint runs.
     */
    public MirrorBottomToolView(final EditImageActivity editActivity) {
        super(editActivity);

        activity = editActivity;

        /// lockView
        lockView = new LockView(editActivity);
        lockView.setId(View.generateViewId());
        addView(lockView);

        /// ratioView
        ratioView = new RatioView(editActivity);
        ratioView.setId(View.generateViewId());
        addView(ratioView);

        /// tabTitleView
        tabTitleView = new TabTitleView(editActivity);
        tabTitleView.setId(View.generateViewId());
        // Tapping a tab moves the pager with animation, then asks the activity to rebuild its
        // layout; every index is allowed.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {
                selectTab(MirrorBottomToolView.this, index, true);
                editActivity.makeConstraint();
            }

            @Override
            public boolean canSelectIndex(int index) {
                return true;
            }
        };
        // Starts with a single title; setTabTitleWithMirrorType replaces the list once a mirror
        // type is known.
        String[] titles = { "种类"};
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        /// viewPager
        viewPager = new NoScrollViewPager(editActivity);
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(ConstraintTool.dpToPx(10, editActivity));
        addView(viewPager);

        ArrayList<View> viewList = new ArrayList<View>();

        // Page order must match the nine titles in setTabTitleWithMirrorType, because a tab index
        // is used directly as a pager position.
        mirrorTypePage = new MirrorTypePage(editActivity);
        viewList.add(mirrorTypePage);

        featherSliderPage = new FeatherSliderPage(editActivity);
        viewList.add(featherSliderPage);

        huePage = new HuePage(editActivity);
        viewList.add(huePage);

        lightnessPage = new LightnessPage(editActivity);
        viewList.add(lightnessPage);

        saturationPage = new SaturationPage(editActivity);
        viewList.add(saturationPage);

        contrastPage = new ContrastPage(editActivity);
        viewList.add(contrastPage);

        redPage = new RedPage(editActivity);
        viewList.add(redPage);

        greenPage = new GreenPage(editActivity);
        viewList.add(greenPage);

        bluePage = new BluePage(editActivity);
        viewList.add(bluePage);

        // Reuses the adapter from HomePageActivity, built from the page list assembled above.
        HomePageActivity.PickingImagePagerAdapter pickingImagePagerAdapter = new HomePageActivity.PickingImagePagerAdapter(viewList);
        viewPager.setAdapter(pickingImagePagerAdapter);
        viewPager.setCurrentItem(0);
        // Of the three callbacks, only the third does anything: it passes its int argument to
        // selectTab without animation, keeping tabIndex in step with the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(MirrorBottomToolView.this, position, false);
            }
        });


        /// dividerView
        dividerView = new View(editActivity);
        dividerView.setBackgroundColor(ColorMagager.TabBackgroundColor);
        dividerView.setId(View.generateViewId());

        /// titleView
        titleView = new TextView(editActivity);
        titleView.setId(View.generateViewId());
        titleView.setText("镜像");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        /// doneView
        doneView = new DoneView(editActivity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        /// nextStepView
        nextStepView = new TextView(editActivity);
        nextStepView.setId(View.generateViewId());
        nextStepView.setText("下一步");
        nextStepView.setTextColor(Color.GREEN);
        nextStepView.setTextSize(14);
        nextStepView.setGravity(Gravity.CENTER);
        addView(nextStepView);
        // Pauses playback, then picks a path from the current layer's MirrorInfo. No mirror, or
        // type 0, goes straight to the follow-up dialog. Otherwise the result is saved first:
        // through a confirmation dialog when a video or animation player exists, or directly when
        // layer 0 has a bitmap. If neither holds, the click does nothing more.
        nextStepView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                editActivity.setPlaying(false);

                MirrorInfo mirrorInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mirrorInfo;
                if (mirrorInfo == null || mirrorInfo.mirrorType == 0) {
                    MirrorBottomToolView.this.showTextureOrWaveDialog();
                } else {

                    // With a video or animation player present, the result is saved as a still
                    // image after the user confirms in the hint dialog.
                    if (editActivity.mVideoPlayer != null || editActivity.mPNGSequencePlayer != null) {

                        final CustomDialog.HintDialog hintView = new CustomDialog.HintDialog(editActivity);
                        hintView.mTitleTextView.setText("保存镜像效果");
                        hintView.mMsgTextView.setText("先保存镜像效果、以便后续进行运镜操作");
                        hintView.mCancleTextView.setText("取消");
                        hintView.mOkTextView.setText("保存");

                        int dialogContextWidth = ConstraintTool.dpToPx(250, editActivity);
                        int contentHeight = hintView.getHeightForFixWidth(dialogContextWidth);
                        final Dialog dialog = CustomDialog.showDialog(editActivity, hintView, dialogContextWidth, contentHeight);

                        // Cancel closes the hint and leaves the mirror panel open without saving.
                        hintView.mCancleTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        hintView.mOkTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                ShareBottomToolView shareBottomToolView = editActivity.mShareViewsManager.mBottomToolView;

                                // Before saving, the share panel is forced to the JPG option
                                // with quality 0.6.
                                shareBottomToolView.mJPGFormatButton.setSelected(true);
                                shareBottomToolView.mVideoFormatButton.setSelected(false);

                                shareBottomToolView.mQualitySliderView.setCurrentValue_only(0.6f);

                                final ShareView shareView = editActivity.mShareViewsManager.mView;
                                // Saves as an image only, with continueAfterSave on and the layer
                                // kept. The still-photo branch below sets replaceLayerAfterSave
                                // instead.
                                shareView.saveAsImage = true;
                                shareView.saveAsVideo = false;
                                shareView.replaceLayerAfterSave = false;
                                shareView.continueAfterSave = true;
                                shareView.shareAfterSave = false;

                                final CircleProgressView circleProgressView = new CircleProgressView(editActivity);
                                int dialogWidth = ConstraintTool.dpToPx(100, editActivity);
                                int dialogHeight = ConstraintTool.dpToPx(100, editActivity);
                                final Dialog progressDialog = CustomDialog.showDialog(editActivity, circleProgressView, dialogWidth, dialogHeight);

                                // Saving runs on a new thread; each progress callback is posted
                                // back to the main thread before it touches views or dialogs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        shareView.save(new ShareView.SaveProgressListener() {
                                            @Override
                                            public void onProgress(final float progress, final Bitmap bitmap) {

                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        circleProgressView.setProgress(progress);

                                                        // On completion the continue flag is cleared before
                                                        // finishSave, then the follow-up dialog opens.
                                                        if (progress >= 1) {

                                                            progressDialog.dismiss();

                                                            shareView.continueAfterSave = false;
                                                            shareView.finishSaving();

                                                            MirrorBottomToolView.this.showTextureOrWaveDialog();
                                                        }
                                                    }
                                                }, 0);

                                            }
                                        });
                                    }
                                }).start();
                            }
                        });

                    } else if (WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap != null) {

                        // Still-photo path: the save starts from the click handler itself, with
                        // replaceLayerAfterSave set so the saved bitmap becomes the only layer.
                        ShareBottomToolView shareBottomToolView = editActivity.mShareViewsManager.mBottomToolView;

                        shareBottomToolView.mJPGFormatButton.setSelected(true);
                        shareBottomToolView.mVideoFormatButton.setSelected(false);

                        shareBottomToolView.mQualitySliderView.setCurrentValue_only(0.6f);

                        final ShareView shareView = editActivity.mShareViewsManager.mView;
                        shareView.saveAsImage = true;
                        shareView.saveAsVideo = false;
                        shareView.replaceLayerAfterSave = true;
                        shareView.continueAfterSave = false;
                        shareView.shareAfterSave = false;

                        final CircleProgressView circleProgressView = new CircleProgressView(editActivity);
                        int dialogWidth = ConstraintTool.dpToPx(100, editActivity);
                        int dialogHeight = ConstraintTool.dpToPx(100, editActivity);
                        final Dialog progressDialog = CustomDialog.showDialog(editActivity, circleProgressView, dialogWidth, dialogHeight);
                        // Shows 0.1 progress before the first callback arrives.
                        circleProgressView.setProgress(0.1f);

                        shareView.save(new ShareView.SaveProgressListener() {
                            @Override
                            public void onProgress(final float progress, final Bitmap bitmap) {

                                // Each callback is posted with 500 as postOnMainThread's second
                                // argument; progress below 1 only updates the circle.
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        circleProgressView.setProgress(progress);

                                        if (progress < 1) {
                                            return;
                                        }

                                        // A completion without a bitmap closes the progress dialog
                                        // and returns early, leaving the layers unchanged.
                                        if (bitmap ==null) {
                                            progressDialog.dismiss();
                                            return;
                                        }

                                        progressDialog.dismiss();

                                        // Any photo player is detached from its progress listener
                                        // and dropped before the layers are replaced.
                                        if (activity.mPhotoPlayer != null) {
                                            activity.mPhotoPlayer.setOnProgressChangedListener(null);
                                            activity.mPhotoPlayer = null;
                                        }

                                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                                        if (layerInfo == null) {
                                            return;
                                        }

                                        // The old layer's mirror is reset to defaults and pushed
                                        // to the preview before all layers are removed, so the
                                        // preview no longer shows the previous mirror.
                                        MirrorInfo mirrorInfo = new MirrorInfo();
                                        layerInfo.mirrorInfo = mirrorInfo;
                                        editActivity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);
                                        WindowInfo.shareWindowInfo().removeAllPhotoOrVideoLayer();

                                        editActivity.mTimelinePanelView.removePeriodSelecterView(0);

                                        editActivity.mTordeRixView.setPreviewMaxPixel(518400);

                                        if (bitmap == null) {
                                            editActivity.finish();
                                        } else {

                                            // Pixels are copied with stride w. For example, a
                                            // 1080×1440 bitmap needs an int array of 1,555,200
                                            // entries.
                                            int w = bitmap.getWidth();
                                            int h = bitmap.getHeight();

                                            final int[] newPixels = new int[w * h];
                                            bitmap.getPixels(newPixels, 0, w, 0, 0, w, h);

                                            // Ratio is width over height; for example, 1080 / 1440
                                            // = 0.75.
                                            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();

                                            LayerInfo newLayerInfo = new LayerInfo();

                                            newLayerInfo.mLayerType = 0;

                                            newLayerInfo.mSelfLayerAspect = ratio;
                                            newLayerInfo.mWindowStartPTS = 0;
                                            newLayerInfo.mSelfStartPTS = 0;
                                            // Duration follows the PNG sequence player's PTS range
                                            // when one exists; otherwise it is 10^6 × 7 =
                                            // 7,000,000.
                                            newLayerInfo.mSelfEndPTS = editActivity.mPNGSequencePlayer != null
                                                    ? editActivity.mPNGSequencePlayer.mEndPTS - editActivity.mPNGSequencePlayer.mStartPTS
                                                    : (long) (Math.pow(10, 6) * 7);


                                            editActivity.mTordeRixView.updateImagePixels(newPixels, w, h, 0);
                                            // The new layer is added and made current at index 0,
                                            // and the window ratio is set from it.
                                            WindowInfo.shareWindowInfo().addLayer(newLayerInfo);

                                            WindowInfo.shareWindowInfo().mCurrentLayerIndex = 0;
                                            WindowInfo.shareWindowInfo().setWindowAspect(newLayerInfo.mSelfLayerAspect);

                                            editActivity.mTordeRixView.setSplitLineModel(true, 0);
                                            editActivity.mTordeRixView.setIsSelfSingleLayerModel(false);
                                            editActivity.mTordeRixView.resumeMatrix4();

                                            LoadTool.initPhotoPlayer(bitmap, editActivity);

                                            // The bitmap is set on the layer after it has been
                                            // added; ratio is assigned a second time with the same
                                            // value.
                                            newLayerInfo.mBitmap = bitmap;

                                            newLayerInfo.mSelfLayerAspect = ratio;

                                            editActivity.mTordeRixView.resumeMatrix4();
                                            editActivity.makeConstraint();
                                            editActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                                        }
                                        // The replace flag is cleared after each completed save
                                        // with a bitmap, so later share-panel saves do not replace
                                        // layers unless the flag is set again.
                                        shareView.replaceLayerAfterSave = false;

                                        MirrorBottomToolView.this.showTextureOrWaveDialog();
                                    }
                                }, 500);

                            }
                        });
                    }

                }
            }
        });
        addView(dividerView);


        // The first layout uses the panel's current size; the pre-draw listener redoes it once the
        // width or height changes.
        makeConstraint();

        ViewTreeObserver vto = getViewTreeObserver();
        // Runs before each draw. It rebuilds constraints only when the width or height changed,
        // and returns true so the draw continues.
        vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int w = getWidth();
                int h = getHeight();

                if (lastWidth != w || lastHeight != h) {
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }

                return true;
            }
        });
    }

    /**
     * Static entry used by the tab and pager callbacks; it only forwards to setTabIndex.
     */
    public static void selectTab(MirrorBottomToolView view, int index, boolean withAnimation) {
        view.setTabIndex(index, withAnimation);
    }
    /**
     * Records the index and moves the pager only when it is on another page; the tab strip is not
     * updated here.
     */
    public final void setTabIndex(int index, boolean withAnimation) {

        tabIndex = index;
        if (viewPager.getCurrentItem() != tabIndex) {
            viewPager.setCurrentItem(tabIndex, withAnimation);
        }
    }

    /**
     * Offers three next steps after the mirror. The ripple and wave panels are switched to
     * sky-mirror mode and loaded before being pushed; skip loads the video panel. Every button
     * dismisses the dialog first.
     */
    public void showTextureOrWaveDialog() {

        final CustomDialog.ThreeOptionsDialog hintView = new CustomDialog.ThreeOptionsDialog(activity);
        hintView.mTitleTextView.setText("制作波纹或波浪？");
        hintView.mMsgTextView.setText("下一步你可以选择制作波纹效果，或者波浪效果，如果你两者都不需要，选择跳过即可。");
        hintView.mCancleTextView.setText("波纹");
        hintView.mOkTextView.setText("波浪");
        hintView.mThreeOptionTextView.setText("跳过");

        int dialogContextWidth = ConstraintTool.dpToPx(250, activity);
        int contentHeight = hintView.getHeightForFixWidth(dialogContextWidth);
        final Dialog dialog = CustomDialog.showDialog(activity, hintView, dialogContextWidth, contentHeight);

        hintView.mCancleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.rippleViewsManager.bottomToolView.setIsForSkyMirrorUI(true);
                activity.rippleViewsManager.bottomToolView.showTool();
                activity.setPageType(26, EditImageActivity.PageShowType.push, true, null);
            }
        });
        hintView.mOkTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.mWaveViewsManager.mBottomToolView.viewWillAppear();
                activity.setPageType(EditImageActivity.EditPageTypeWave, EditImageActivity.PageShowType.push, true, null);
            }
        });
        hintView.mThreeOptionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.mCameraViewsManager.mBottomToolView.viewWillAppear();
                activity.setPageType(EditImageActivity.EditPageTypeCamera, EditImageActivity.PageShowType.push, true, null);
            }
        });
    }

    /**
     * Reads the tab strip's index, which can differ from tabIndex after a pager change, since
     * setTabIndex does not update the strip.
     */
    public int getTabIndex() {
        return tabTitleView.getTabIndex();
    }

    /**
     * Consumes every touch, so taps on empty parts of the panel do not reach views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Hides the top bar's save and right-hand items in sky-mirror mode and shows them otherwise.
     * Then rebuilds the layout to swap the done and next-step views.
     */
    public void setIsForSkyMirrorUI(boolean skyMirrorUI) {
        this.skyMirrorUI = skyMirrorUI;
        activity.mHomeViewsManager.mNavigationBar.setHiddenSave(skyMirrorUI);
        activity.mHomeViewsManager.mNavigationBar.setHiddenRightItems(skyMirrorUI);

        makeConstraint();
    }

    /**
     * Type 1 gets nine titles, one per pager page; any other type gets only the first title. The
     * array is built at once, but the strip is updated through a main-thread post rather than
     * directly.
     */
    public void setTabTitleWithMirrorType(final int mirrorType) {

        final String[] titles = mirrorType == 1 ?
                new String[] { "种类", "羽化", "色调", "亮度", "饱和度", "对比度", "红", "绿", "蓝"} : new String[] { "种类"};

        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                tabTitleView.setTitles(titles);
            }
        }, 0);
    }

    /**
     * Click listener that dismisses the Dialog passed to its constructor whenever the view it is
     * attached to is clicked.
     */
    public static class DismissDialogClickListener implements View.OnClickListener {
        public final Dialog dialog;

        public DismissDialogClickListener(MirrorBottomToolView view, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }
};
