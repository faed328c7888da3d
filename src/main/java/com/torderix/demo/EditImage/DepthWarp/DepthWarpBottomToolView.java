/*
 * Builds and drives the bottom tool panel of a depth-warp editing page. The panel holds a row of
 * five lock toggles, a tab strip over a one-page pager, a bottom bar with either a done button or
 * previous/next buttons, and a one-click page that the panel fades to and from. Opening the page
 * goes through initDepthImages. That method obtains or estimates depth images on a worker thread,
 * choosing the path by mode (smart camera movement, sway flow, or default), uploads them to the
 * activity's tordeRixView, and ends in refreshEditState. refreshEditState leaves depth warp as
 * the layer's only effect and pushes the transform at the playhead. addKeyFrame writes transforms
 * into the current layer held by the WindowInfo singleton, and makeConstraint rebuilds the whole
 * layout whenever size, mode flags or one-click visibility change.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.ImageSplitLayers.ImageSplitLayersBootToolView;
import com.torderix.demo.EditImage.LayerModel.BaseKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.DepthWarpInfo;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameInfo_List;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Sway_XYZ.SwayBottomToolView_XYZ;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.Depth;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.demo.R;
import com.torderix.sdk.BitmapToolJNI;
import com.torderix.sdk.FPTordeRixView;

import java.util.ArrayList;

public class DepthWarpBottomToolView extends ConstraintLayout {
    /**
     * Stays null after construction, because the constructor passes its argument only to super.
     * setEditImageActivity must assign it before any click, key-frame, paging or depth call, since
     * all of those dereference it.
     */
    public EditImageActivity activity = null;
    public ImageView rotateLockView;
    public TextView rotateLabel;
    public ImageView zoomXLockView;
    public TextView zoomXLabel;
    public ImageView zoomYLockView;
    public TextView zoomYLabel;
    public ImageView moveXLockView;
    public TextView moveXLabel;
    public ImageView moveYLockView;
    public TextView moveYLabel;
    /**
     * Each lock flag starts paired with its icon: rotation starts true with the lock image, and
     * the other four start false with the unlock image. The toggle helpers preserve that pairing
     * on every flip.
     */
    public boolean rotateLocked = true;
    public boolean zoomXLocked = false;
    public boolean zoomYLocked = false;
    public boolean moveXLocked = false;
    public boolean moveYLocked = false;
    public TabTitleView tabTitleView;
    /**
     * Holds the last index reported by either the tab strip callback or the pager callback,
     * whichever fired most recently.
     */
    public int tabIndex;
    public ViewPager pager;
    public OperateObjectPage operateObjectPage;
    public View divider;
    public TextView titleView;
    public DoneView doneView;
    public TextView prevStepView;
    public TextView nextStepView;
    public OneClickPage oneClickPage;
    /**
     * makeConstraint reads this to choose the one-click page's constraints, so it must be set
     * before makeConstraint runs. setShowOneClickPage sets it first and then rebuilds the layout,
     * in that order.
     */
    public boolean oneClickPageShown = false;
    public boolean isForSmartCameraMovementUI;
    /**
     * When true, every refreshEditState call opens the one-click page. Nothing in this class ever
     * clears it.
     */
    public boolean autoShowOneClick = false;
    /**
     * Opens the one-click page only when refreshEditState runs while clickCount equals 1, meaning
     * during the first initDepthImages call. The flag is cleared once the page has been opened.
     */
    public boolean oneClickPending = false;
    /** Read by the one-click presets; no flow of this version sets it, so the normal-speed ranges are used. */
    public boolean isRunning60 = false;
    /**
     * Set from isSkyAtTop after depth pixels are uploaded in the default branch of
     * initDepthImages, on both the freshly estimated and the cached path.
     */
    public boolean hasSkyRegion = false;
    /**
     * A fresh instance is created on the worker thread before each depth estimate. The default
     * branch reads its errorMessage when the estimate comes back null.
     */
    public DepthAIAppDelegate depthDelegate;
    public boolean isForSkyMirrorUI = false;
    public boolean isForSwayFlowUI = false;
    /**
     * Forces initDepthImages to rebuild depth even when the renderer reports that a depth image is
     * already set. onPreviousStep sets it, and it is cleared as soon as a rebuild begins.
     */
    public boolean depthNeedsRefresh = false;
    /**
     * Counts initDepthImages calls. The first-entry hint dialogs and the pending one-click open
     * fire only while it equals 1.
     */
    public int clickCount = 0;
    /**
     * These hold the size the layout was last built for, and the pre-draw listener compares
     * against them. Both start at 0, so the first pre-draw with a real size always triggers a
     * rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Creates every child, gives it a generated id and wires its click listener. makeConstraint
     * positions children only through these ids. The constructor then builds the first layout and
     * installs the size watcher. The activity argument serves only as the Context here.
     */
    public DepthWarpBottomToolView(EditImageActivity activity) {
        super(activity);

        // rotate lock icon
        rotateLockView = new ImageView(activity);
        rotateLockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rotateLockView.setId(View.generateViewId());
        // The rotate icon starts with the lock image to match rotateLocked = true. The other four
        // icons start unlocked to match their false flags.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.lock, rotateLockView);
        addView(rotateLockView);
        rotateLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and its label call the same static helper, so tapping either one flips
                // the same flag.
                DepthWarpBottomToolView.toggleRotateLock(DepthWarpBottomToolView.this);
            }
        });

        // rotate label
        rotateLabel = new TextView(activity);
        rotateLabel.setId(View.generateViewId());
        rotateLabel.setText("旋转");
        rotateLabel.setTextColor(0xFFFFFFFF);
        rotateLabel.setTextSize(11.0F);
        rotateLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        rotateLabel.getPaint().setFakeBoldText(false);
        addView(rotateLabel);
        rotateLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleRotateLock(DepthWarpBottomToolView.this);
            }
        });

        // zoom X lock icon
        zoomXLockView = new ImageView(activity);
        zoomXLockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomXLockView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, zoomXLockView);
        addView(zoomXLockView);
        zoomXLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleZoomXLock(DepthWarpBottomToolView.this);
            }
        });

        // zoom X label
        zoomXLabel = new TextView(activity);
        zoomXLabel.setId(View.generateViewId());
        zoomXLabel.setText("缩放(X)");
        zoomXLabel.setTextColor(0xFFFFFFFF);
        zoomXLabel.setTextSize(11.0F);
        zoomXLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        zoomXLabel.getPaint().setFakeBoldText(false);
        addView(zoomXLabel);
        zoomXLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleZoomXLock(DepthWarpBottomToolView.this);
            }
        });

        // zoom Y label
        zoomYLabel = new TextView(activity);
        zoomYLabel.setId(View.generateViewId());
        zoomYLabel.setText("缩放(Y)");
        zoomYLabel.setTextColor(0xFFFFFFFF);
        zoomYLabel.setTextSize(11.0F);
        zoomYLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        zoomYLabel.getPaint().setFakeBoldText(false);
        addView(zoomYLabel);
        zoomYLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleZoomYLock(DepthWarpBottomToolView.this);
            }
        });

        // zoom Y lock icon
        zoomYLockView = new ImageView(activity);
        zoomYLockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomYLockView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, zoomYLockView);
        addView(zoomYLockView);
        zoomYLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleZoomYLock(DepthWarpBottomToolView.this);
            }
        });

        // move X lock icon
        moveXLockView = new ImageView(activity);
        moveXLockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        moveXLockView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, moveXLockView);
        addView(moveXLockView);
        moveXLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleMoveXLock(DepthWarpBottomToolView.this);
            }
        });

        // move X label
        moveXLabel = new TextView(activity);
        moveXLabel.setId(View.generateViewId());
        moveXLabel.setText("移动(X)");
        moveXLabel.setTextColor(0xFFFFFFFF);
        moveXLabel.setTextSize(11.0F);
        moveXLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        moveXLabel.getPaint().setFakeBoldText(false);
        addView(moveXLabel);
        moveXLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleMoveXLock(DepthWarpBottomToolView.this);
            }
        });

        // move Y lock icon
        moveYLockView = new ImageView(activity);
        moveYLockView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        moveYLockView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.unlock, moveYLockView);
        addView(moveYLockView);
        moveYLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleMoveYLock(DepthWarpBottomToolView.this);
            }
        });

        // move Y label
        moveYLabel = new TextView(activity);
        moveYLabel.setId(View.generateViewId());
        moveYLabel.setText("移动(Y)");
        moveYLabel.setTextColor(0xFFFFFFFF);
        moveYLabel.setTextSize(11.0F);
        moveYLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        moveYLabel.getPaint().setFakeBoldText(false);
        addView(moveYLabel);
        moveYLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DepthWarpBottomToolView.toggleMoveYLock(DepthWarpBottomToolView.this);
            }
        });

        // tab titles
        tabTitleView = new TabTitleView(activity);
        tabTitleView.setId(View.generateViewId());
        // Both this callback and the pager callback below copy the index into tabIndex. Each calls
        // the pager only when getCurrentItem differs, so an index the pager already shows triggers
        // no further pager call.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {
                tabIndex = index;
                if (pager.getCurrentItem() != tabIndex) {
                    pager.setCurrentItem(tabIndex, true);
                }
            }

            @Override
            public boolean canSelectIndex(int idx) {
                // Choosing index 1 opens the one-click page and returns false, so that tab is
                // never selected. The pager, which holds only page 0, is therefore never asked for
                // index 1.
                if (idx == 1 /* 一键智能运镜 */) {
                    setShowOneClickPage(true);
                    return false;
                }
                return true;
            }
        };
        // setIsForSkyMirrorUI later replaces these titles with a two-entry array. Both the
        // listener and the pager depend only on positions 0 and 1.
        tabTitleView.setTitles(new String[]{"对象", "一键智能运镜", null});
        addView(tabTitleView);

        // pager
        pager = new NoScrollViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setPageMargin(ConstraintTool.dpToPx(10, activity));
        addView(pager);
        ArrayList<View> pageList = new ArrayList<>();
        pageList.add(operateObjectPage = new OperateObjectPage(activity));
        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(pageList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Copies the reported index into tabIndex, the same way the tab strip callback
                // above does, so both sides track one shared value.
                tabIndex = index;
                if (pager.getCurrentItem() != tabIndex) {
                    pager.setCurrentItem(tabIndex, false);
                }
            }
            @Override
            public void onPageScrolled(int index, float offset, int offsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int value) {
            }
        });

        // divider
        divider = new View(activity);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);

        titleView = ViewTool.createTextView(divider, activity);
        titleView.setId(View.generateViewId());
        titleView.setText("3D变形");
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(14.0F);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        // done view
        doneView = new DoneView(activity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        // previous step
        prevStepView = new TextView(activity);
        prevStepView.setId(View.generateViewId());
        prevStepView.setText("上一步");
        prevStepView.setTextColor(0xFF00FF00);
        prevStepView.setTextSize(14.0F);
        prevStepView.setGravity(Gravity.CENTER);
        addView(prevStepView);
        prevStepView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousStep();
            }
        });

        // next step
        nextStepView = new TextView(activity);
        nextStepView.setId(View.generateViewId());
        nextStepView.setText("下一步");
        nextStepView.setTextColor(0xFF00FF00);
        nextStepView.setTextSize(14.0F);
        nextStepView.setGravity(Gravity.CENTER);
        addView(nextStepView);
        nextStepView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextStep();
            }
        });

        addView(divider);

        // oneClickPage
        oneClickPage = new OneClickPage(activity);
        oneClickPage.setId(View.generateViewId());
        addView(oneClickPage);

        // layout
        makeConstraint();
        // Rebuilds the layout whenever the size differs from the last build, because
        // makeConstraint derives the lock row's offset from getWidth(). At construction the width
        // is still 0, which makes that first offset negative until a real pre-draw replaces it.
        // Returning true lets every draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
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
     * These static helpers take the panel as a parameter so the anonymous listeners can call them.
     * Each one flips a single flag and reloads the icon chosen from the new value, which keeps
     * icon and flag paired.
     */
    public static void toggleRotateLock(DepthWarpBottomToolView view) {
        view.rotateLocked = !view.rotateLocked;
        AllSmallTool.asyncSetImageBitmap(view.getResources(), view.rotateLocked ? R.mipmap.lock : R.mipmap.unlock, view.rotateLockView);
    }

    public static void toggleZoomXLock(DepthWarpBottomToolView view) {
        view.zoomXLocked = !view.zoomXLocked;
        AllSmallTool.asyncSetImageBitmap(view.getResources(), view.zoomXLocked ? R.mipmap.lock : R.mipmap.unlock, view.zoomXLockView);
    }

    public static void toggleZoomYLock(DepthWarpBottomToolView view) {
        view.zoomYLocked = !view.zoomYLocked;
        AllSmallTool.asyncSetImageBitmap(view.getResources(), view.zoomYLocked ? R.mipmap.lock : R.mipmap.unlock, view.zoomYLockView);
    }

    public static void toggleMoveXLock(DepthWarpBottomToolView view) {
        view.moveXLocked = !view.moveXLocked;
        AllSmallTool.asyncSetImageBitmap(view.getResources(), view.moveXLocked ? R.mipmap.lock : R.mipmap.unlock, view.moveXLockView);
    }

    public static void toggleMoveYLock(DepthWarpBottomToolView view) {
        view.moveYLocked = !view.moveYLocked;
        AllSmallTool.asyncSetImageBitmap(view.getResources(), view.moveYLocked ? R.mipmap.lock : R.mipmap.unlock, view.moveYLockView);
    }

    /**
     * Leaves depth-warp mode. It resets the transform to a default, disables the effect, drops all
     * key frames, and pops back to page 25.
     */
    public void onPreviousStep() {
        // Makes the next initDepthImages call rebuild depth instead of reusing the depth image the
        // renderer already holds.
        depthNeedsRefresh = true;
        // Runs before the key-frame list is cleared, so the default info takes addKeyFrame's
        // normal path. It becomes the layer's base depthWarpInfo, and its values reach the
        // renderer.
        activity.depthWarpViewsManager.bottomToolView.addKeyFrame(new DepthWarpInfo());
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        layerInfo.isDepthWarp = false;
        layerInfo.depthWarpKeyFrameInfoList.infoList.clear();
        // Passing null clears the key-frame marks on the first thumbnail track, so they match the
        // list that was just emptied.
        activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
        activity.skyMaskViewsManager.maskGestureView.invalidate();

        // The back page refreshes before the pop, so it already reflects depthWarpEnabled = false
        // when it appears.
        activity.setPageType(25, EditImageActivity.PageShowType.pop, true, null);
    }

    /**
     * Records info at the playhead and applies it to the layer and the renderer. The key-frame
     * list changes only when hasAnyItems is true. With two or more key-frame infos, nothing
     * changes except that playback stops.
     */
    public void addKeyFrame(final DepthWarpInfo info) {
        // Playback is stopped before the current PTS is read, so the item's pts is taken while
        // playback is paused.
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }
        DepthWarpKeyFrameItem item = new DepthWarpKeyFrameItem();
        item.timestamp = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        item.setInfo(info);
        DepthWarpKeyFrameInfo_List u = WindowInfo.shareWindowInfo().getCurrentLayerInfo().depthWarpKeyFrameInfoList;
        // With two or more key-frame infos the method returns here. The new item is discarded, and
        // neither the layer nor the renderer changes.
        if (u.infoList.size() > 1) {
            return;
        }
        if (u.hasAnyItems()) {
            DepthWarpKeyFrameInfo t = u.getFirstInfo();
            // A non-negative index means the playhead sits on an existing item, which the new item
            // replaces at that position. A negative index sends the item to the append path
            // instead.
            int index = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
            if (index >= 0) {
                // the new item keeps the interpolation of the item it replaces
                BaseKeyFrameItem previousItem = (DepthWarpKeyFrameItem) t.items.get(index);
                item.setCurveStyle(previousItem.getCurveStyle(), previousItem.getSensitivity());
                t.items.set(index, item);
                // Sorting by pts keeps the items in time order even if the replacing item's pts
                // differs from the one it replaced.
                t.items.sort((first, second) -> Long.compare(((DepthWarpKeyFrameItem) first).timestamp,
                        ((DepthWarpKeyFrameItem) second).timestamp));
            } else {
                // Example: items at 0 and 2000 with the playhead at 1000 give a negative index.
                // The item is appended, the sort yields 0, 1000, 2000, and the track marks are
                // then reloaded from the new timestamps.
                t.items.add(item);
                t.items.sort((first, second) -> Long.compare(((DepthWarpKeyFrameItem) first).timestamp,
                        ((DepthWarpKeyFrameItem) second).timestamp));
                activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(t.getTimestamps());
            }
        }
        // Every path past the early return reaches this line. The layer's base info therefore
        // always follows the latest edit, even when a key frame was also written.
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().depthWarpInfo = info.copy();
        activity.mTordeRixView.setDepthTransform(info.scaleX, info.scaleY, info.rotation, info.offsetX, info.offsetY, info.zoomX, info.zoomY, info.depthOffset, info.shiftX, info.shiftY);
        // isEditing is read now and captured by the posted task, while isPlaying is read later,
        // when that task runs.
        boolean hidden = activity.depthWarpViewsManager.warpView.firstPoint != null;
        // The play icon is updated only while the activity's current page type is 18. It is hidden
        // when editing or playing and fully shown otherwise.
        if (activity.mPageType == 18) {
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (hidden || activity.getPlaying()) {
                        activity.mPlayPauseView.setAlpha(0.0f);
                    } else {
                        activity.mPlayPauseView.setAlpha(1.0f);
                    }
                }
            }, 0);
        }
    }

    /**
     * Sky mirror, sway flow and smart camera all prepare the palette page's bottom tool view the
     * same way. No mode flag is set back to false here.
     */
    public void onNextStep() {
        activity.setPlaying(false);
        if (isForSkyMirrorUI || isForSwayFlowUI) {
            activity.mPaletteViewsManager.mBottomToolView.viewWillAppear();
        } else if (isForSmartCameraMovementUI) {
            activity.mPaletteViewsManager.mBottomToolView.viewWillAppear();
        }
        // Pushes the palette page only after its bottom tool view is prepared, so it is ready when
        // the page is shown.
        activity.setPageType(EditImageActivity.EditPageTypePalette, EditImageActivity.PageShowType.push, true, null);
    }

    /**
     * Builds a fresh constraint set for every child by id on each call, hands it to this layout,
     * and then sets button visibility from the mode flags. It is called from the constructor, on
     * size changes, from setShowOneClickPage and from each mode setter.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        // padding is the 6 dp gap between icon-label pairs, and width is the 14 dp icon width. The
        // padding variable is reused further down for button widths.
        int padding = ConstraintTool.dpToPx(6, getContext());
        int width = ConstraintTool.dpToPx(14, getContext());

        TextPaint textPaint = rotateLabel.getPaint();
        float rotateTextWidth = ViewTool.measureTextWidth(rotateLabel, textPaint);

        textPaint = zoomXLabel.getPaint();
        float zoomXTextWidth = ViewTool.measureTextWidth(zoomXLabel, textPaint);

        textPaint = zoomYLabel.getPaint();
        float zoomYTextWidth = ViewTool.measureTextWidth(zoomYLabel, textPaint);

        textPaint = moveXLabel.getPaint();
        float moveXTextWidth = ViewTool.measureTextWidth(moveXLabel, textPaint);

        textPaint = moveYLabel.getPaint();
        float moveYTextWidth = ViewTool.measureTextWidth(moveYLabel, textPaint);

        // Total row width is five label widths plus five icon widths plus four gaps. Example at 3
        // px per dp: icons are 42 and gaps 18, and labels of 66+90+90+90+90 = 426 give 426 + 210 +
        // 72 = 708. A 1080 px wide panel then yields offset (1080 - 708) / 2 = 186.
        float rowWidth = rotateTextWidth + width + padding
                + zoomXTextWidth + width + padding
                + zoomYTextWidth + width + padding
                + moveXTextWidth + width + padding
                + moveYTextWidth + width;
        // offset is negative when the labels need more room than the panel has, and also before
        // the panel has any width at all.
        float offset = (getWidth() - rowWidth) / 2;
        set.connect(rotateLockView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, (int)offset);
        set.constrainWidth(rotateLockView.getId(), width);
        set.connect(rotateLockView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(rotateLockView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Each label refers to its icon's id with 0 as the last argument, and each following icon
        // refers to the previous label with padding. This matches the pieces summed into rowWidth
        // above.
        set.connect(rotateLabel.getId(), ConstraintSet.LEFT, rotateLockView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(rotateLabel.getId(), (int)rotateTextWidth);
        set.connect(rotateLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(rotateLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(zoomXLockView.getId(), ConstraintSet.LEFT, rotateLabel.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(zoomXLockView.getId(), width);
        set.connect(zoomXLockView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(zoomXLockView.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(zoomXLabel.getId(), ConstraintSet.LEFT, zoomXLockView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(zoomXLabel.getId(), (int)zoomXTextWidth);
        set.connect(zoomXLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(zoomXLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(zoomYLockView.getId(), ConstraintSet.LEFT, zoomXLabel.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(zoomYLockView.getId(), width);
        set.connect(zoomYLockView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(zoomYLockView.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(zoomYLabel.getId(), ConstraintSet.LEFT, zoomYLockView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(zoomYLabel.getId(), (int)zoomYTextWidth);
        set.connect(zoomYLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(zoomYLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(moveXLockView.getId(), ConstraintSet.LEFT, zoomYLabel.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(moveXLockView.getId(), width);
        set.connect(moveXLockView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(moveXLockView.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(moveXLabel.getId(), ConstraintSet.LEFT, moveXLockView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(moveXLabel.getId(), (int)moveXTextWidth);
        set.connect(moveXLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(moveXLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(moveYLockView.getId(), ConstraintSet.LEFT, moveXLabel.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(moveYLockView.getId(), width);
        set.connect(moveYLockView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(moveYLockView.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(moveYLabel.getId(), ConstraintSet.LEFT, moveYLockView.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(moveYLabel.getId(), (int)moveYTextWidth);
        set.connect(moveYLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(moveYLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(tabTitleView.getId(), ConstraintSet.TOP, moveYLabel.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(pager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(pager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(pager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
        set.constrainHeight(pager.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        set.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1, getContext()));

        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(doneView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(oneClickPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(oneClickPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(oneClickPage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        // Only the one-click page's constraints depend on oneClickPageShown. Flipping the flag and
        // then calling this method is how that page's layout is switched.
        if (oneClickPageShown) {
            set.connect(oneClickPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        } else {
            set.constrainHeight(oneClickPage.getId(), ConstraintTool.dpToPx(0, getContext()));
        }

        // previous step
        textPaint = prevStepView.getPaint();
        // padding now holds the measured button text width plus 2 dp, which is used as the
        // button's width. The gap value from above is no longer needed at this point.
        padding = (int)ViewTool.measureTextWidth(prevStepView, textPaint);
        padding += ConstraintTool.dpToPx(2, getContext());
        set.connect(prevStepView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(prevStepView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(prevStepView.getId(), padding);
        set.constrainHeight(prevStepView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // next step
        textPaint = nextStepView.getPaint();
        padding = (int)ViewTool.measureTextWidth(nextStepView, textPaint);
        padding += ConstraintTool.dpToPx(2, getContext());
        set.connect(nextStepView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(nextStepView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(nextStepView.getId(), padding);
        set.constrainHeight(nextStepView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);
        setConstraintSet(null);

        // Sky mirror shows both previous and next. Sway flow or smart camera without sky mirror
        // shows only next. With none of the three flags set, only the done button is visible.
        if (isForSkyMirrorUI || isForSwayFlowUI || isForSmartCameraMovementUI) {
            if (isForSkyMirrorUI) {
                prevStepView.setVisibility(View.VISIBLE);
            } else {
                prevStepView.setVisibility(View.GONE);
            }
            nextStepView.setVisibility(View.VISIBLE);
            doneView.setVisibility(View.GONE);
        } else {
            prevStepView.setVisibility(View.GONE);
            nextStepView.setVisibility(View.GONE);
            doneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves depth warp as the layer's only enabled effect and pushes the transform at the
     * playhead to the renderer. It then syncs the key-frame icon, the timeline layout and the
     * aspect ratio picker. It runs at the end of every initDepthImages path except the error path.
     */
    public void refreshEditState() {
        // The one-click page opens on the first entry when a request is pending, or on every call
        // while autoShowOneClick is set. Only the pending flag is cleared afterwards.
        if ((oneClickPending && clickCount == 1) || autoShowOneClick) {
            setShowOneClickPage(true);
            oneClickPending = false;
        }

        DepthWarpInfo info = null;
        TimelinePanelView tl = activity.mTimelinePanelView;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // If any other effect still has key frames, those effects are reset, the renderer matrix
        // is reset, and the playhead returns to 0. All of this happens before the PTS is read
        // below.
        if (layerInfo.mAnimateKeyFrameInfo.existKeyFrame() || layerInfo.mFallingKeyFrameInfo.existKeyFrame()
                || layerInfo.mWaveKeyFrameInfo.existKeyFrame()
                || layerInfo.eyeAnimationKeyFrameInfo.hasKeyFrames() || layerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
            activity.clearKeyFrameWithSplitLineModel(true);
            activity.mTordeRixView.resetMatrix4();
            tl.setProgress(0);
            tl.firstVideoThumbnailView().setCurrentPTS(0);
        }

        // The split-line mode for index 0 is switched off only when it is currently on.
        if (activity.mTordeRixView.getSplitLineModel(0)) {
            activity.mTordeRixView.setSplitLineModel(false, 0);
        }
        // All the layer's effect flags are set so that depth warp is the only one enabled. The
        // renderer flags below are then set to match.
        layerInfo.isFlow = false;
        layerInfo.isFalling = false;
        layerInfo.isSwayXYZ = false;
        layerInfo.isSway = false;
        layerInfo.isWave = false;
        layerInfo.isEyeAnimation = false;
        layerInfo.isDepthWarp = true;

        activity.mTordeRixView.setIsFalling(false);
        activity.mTordeRixView.setIsWave(false);
        activity.mTordeRixView.setIsEyeAnimation(false);
        activity.mTordeRixView.setIsDepthWarp(true);

        // Read after the possible rewind above, so it is 0 whenever other effects were reset.
        long pts = tl.firstVideoThumbnailView().getCurrentPTS();
        DepthWarpKeyFrameInfo_List u = layerInfo.depthWarpKeyFrameInfoList;
        // With key frames, the transform is the list combined at pts, and the timeline marks are
        // reloaded only when there is exactly one info. Without key frames, the layer's stored
        // base info is used.
        if (u.hasAnyItems()) {
            if (u.infoList.size() == 1) {
                DepthWarpKeyFrameInfo t = u.getFirstInfo();
                tl.firstVideoThumbnailView().setKeyFramePTS(t.getTimestamps());
            }
            info = u.combineAt(pts).copyInfo();
        } else {
            info = layerInfo.depthWarpInfo.copy();
        }
        // The one-click page's sliders refresh before the transform is sent, from whatever state
        // the page reads.
        oneClickPage.refreshSliders();
        activity.mTordeRixView.setDepthTransform(info.scaleX, info.scaleY, info.rotation, info.offsetX, info.offsetY, info.zoomX, info.zoomY,
                info.depthOffset, info.shiftX, info.shiftY);
        activity.mTordeRixView.setDepthRenderingMode(layerInfo.depthRenderingMode);

        // A negative key-frame index selects the Add style. Any index of 0 or more selects the Sub
        // style.
        int index = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        activity.mKeyFrameICONView.setKeyFrameStyle(index < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);

        tl.makeConstraint();
        tl.resetScrollXIfNeed();

        oneClickPage.ratioView.selectRatioForAspect(WindowInfo.shareWindowInfo().getWindowAspect());
    }

    /**
     * Switches between the lock row, tabs and pager on one side and the one-click page on the
     * other. A call with the current state returns at once. Otherwise playback stops, the flag is
     * set and the layout rebuilt. After 100 ms a snapshot is shown, then 250 ms fades run, and
     * after another 100 ms an AutoTransition animates the activity's relayout.
     */
    public void setShowOneClickPage(final boolean show) {
        if (oneClickPageShown == show) {
            return;
        }
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }
        oneClickPageShown = show;
        makeConstraint();
        // These alpha properties are set immediately, before the 100 ms delay. The fades created
        // in complete() run later, from show ? 1 : 0 to the opposite value for the row and pager,
        // and in reverse for oneClickPage.
        if (show) {
            oneClickPage.setAlpha(0f);
            pager.setAlpha(1f);
            tabTitleView.setAlpha(1f);
            rotateLockView.setAlpha(1f);
            rotateLabel.setAlpha(1f);
            zoomXLockView.setAlpha(1f);
            zoomXLabel.setAlpha(1f);
            zoomYLockView.setAlpha(1f);
            zoomYLabel.setAlpha(1f);
            moveXLockView.setAlpha(1f);
            moveXLabel.setAlpha(1f);
            moveYLockView.setAlpha(1f);
            moveYLabel.setAlpha(1f);
        } else {
            oneClickPage.setAlpha(1f);
            pager.setAlpha(0f);
            tabTitleView.setAlpha(0f);
            rotateLockView.setAlpha(0f);
            rotateLabel.setAlpha(0f);
            zoomXLockView.setAlpha(0f);
            zoomXLabel.setAlpha(0f);
            zoomYLockView.setAlpha(0f);
            zoomYLabel.setAlpha(0f);
            moveXLockView.setAlpha(0f);
            moveXLabel.setAlpha(0f);
            moveYLockView.setAlpha(0f);
            moveYLabel.setAlpha(0f);
        }
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The fades, the transition and the activity relayout start only inside the
                // snapshot's completion callback. They never start before showSnapshotView reports
                // completion.
                activity.mTordeRixView.showSnapshotView(true, true, new FPTordeRixView.CompleteShowSnapshotViewListener() {
                    @Override
                    public void complete() {
                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(show ? 1.0f : 0.0f,show ? 0.0f : 1.0f);
                        alphaAnimation1.setDuration(250);
                        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        //将fillAfter设置为true,动画结束后视图保持动画结束时的状态
                        alphaAnimation1.setFillEnabled(true);
                        alphaAnimation1.setFillAfter(true);
                        // One animation instance is shared by eleven views, so they fade together,
                        // and fillAfter keeps the final alpha after 250 ms. tabTitleView gets no
                        // fade, only the alpha property set earlier.
                        pager.startAnimation(alphaAnimation1);
                        rotateLockView.startAnimation(alphaAnimation1);
                        rotateLabel.startAnimation(alphaAnimation1);
                        zoomXLockView.startAnimation(alphaAnimation1);
                        zoomXLabel.startAnimation(alphaAnimation1);
                        zoomYLockView.startAnimation(alphaAnimation1);
                        zoomYLabel.startAnimation(alphaAnimation1);
                        moveXLockView.startAnimation(alphaAnimation1);
                        moveXLabel.startAnimation(alphaAnimation1);
                        moveYLockView.startAnimation(alphaAnimation1);
                        moveYLabel.startAnimation(alphaAnimation1);

                        //透明度动画
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(show ? 0.0f : 1.0f,show ? 1.0f : 0.0f);
                        alphaAnimation2.setDuration(250);
                        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        //将fillAfter设置为true,动画结束后视图保持动画结束时的状态
                        alphaAnimation2.setFillEnabled(true);
                        alphaAnimation2.setFillAfter(true);
                        oneClickPage.startAnimation(alphaAnimation2);

                        // The transition listener is used only for its end callback, which removes
                        // the snapshot view once the layout change has finished animating.
                        final AutoTransition transition = new AutoTransition();
                        transition.setDuration(250);
                        transition.addListener(new Transition.TransitionListener() {
                            @Override
                            public void onTransitionStart(Transition transition) {
                            }

                            @Override
                            public void onTransitionEnd(Transition transition) {
                                activity.mTordeRixView.showSnapshotView(false, false, null);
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

                        // beginDelayedTransition has to run before activity.makeConstraint. That
                        // order lets the transition capture the constraint change and animate it
                        // over 250 ms.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                TransitionManager.beginDelayedTransition(activity.mConstraintLayout, transition);
                                activity.makeConstraint();
                            }
                        }, 100);
                    }
                });

            }
        }, 100);

    }

    public boolean getShowOneClickPage() {
        return oneClickPageShown;
    }

    public boolean getIsForSmartCameraMovementUI() {
        return isForSmartCameraMovementUI;
    }

    /**
     * Averages the low 8 bits of each ARGB pixel, which is the blue byte, scaled to 0..1,
     * separately for the top half and the bottom half. It returns true only when the bottom mean
     * exceeds the top mean by more than 0.3. Example: top 0.2 and bottom 0.6 differ by 0.4, so the
     * result is true.
     */
    public boolean isSkyAtTop(int[] colors, int w, int h) {
        float topSum = 0.0f, bottomSum = 0.0f;

        // sum top half
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w; x++) {
                int color = colors[y * w + x];
                int gray = color & 0xFF;
                double percent = gray / 255.0;
                topSum += percent;
            }
        }
        float top = topSum / ((h / 2) * w);

        // sum bottom half
        for (int y = h / 2; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = colors[y * w + x];
                int gray = color & 0xFF;
                double percent = gray / 255.0;
                bottomSum += percent;
            }
        }
        float bottom = bottomSum / ((h - (h / 2)) * w);

        // If h is below 2 or w is 0, one of the divisors is 0 and the float division yields NaN.
        // The comparison then fails, so the method returns false.
        if (bottom - top > 0.3) {
            return true;
        }
        return false;
    }

    /**
     * Entry point each time the page is opened. It reuses the renderer's depth image unless
     * onPreviousStep requested a rebuild. Otherwise it builds depth for the active mode on a
     * worker thread behind a non-cancelable hint dialog, uploads it, and calls refreshEditState on
     * the main thread.
     */
    public void initDepthImages() {
        // Incremented on every call, before any branch runs, so the first-entry checks compare
        // against 1.
        clickCount++;

        if (activity.mTordeRixView.isCompleteSetDepthImage() && !depthNeedsRefresh) {
            refreshEditState();
        } else {
            depthNeedsRefresh = false;
            // Smart camera mode: estimates depth for the split layers taken from the split-layers
            // page and loads them into the renderer as sub-layers.
            if (isForSmartCameraMovementUI) {
                oneClickPage.ratioView.setWindowAspect(-1);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);

                final DepthInitHintView hintView = new DepthInitHintView(activity);
                hintView.hintTextView.setMsg("正在初始化图片、请勿退出该页面", true);
                builder.setView(hintView);

                // The dialog is non-cancelable with zero dim, so it stays open while the worker
                // runs and is closed only by the dismiss calls below.
                builder.setCancelable(false);
                final AlertDialog progressDialog = builder.create();
                progressDialog.getWindow().setDimAmount(0.0f);
                progressDialog.show();
                progressDialog.getWindow().setLayout(ConstraintTool.dpToPx(250.0f, activity), ConstraintTool.dpToPx(44.0f, activity));

                ImageSplitLayersBootToolView split = activity.imageSplitLayersViewsManager.bootToolView;
                // Both values are taken on the main thread before the worker starts. layerBitmaps
                // must hold at least one bitmap, because get(0) is read unconditionally.
                final Bitmap sourceBitmap = split.sourceBitmap;
                final ArrayList<Bitmap> layerBitmaps = split.layerBitmaps;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        depthDelegate = new DepthAIAppDelegate();
                        Bitmap foregroundDepth = Depth.estimateDepth(activity, layerBitmaps.get(0));
                        Bitmap backgroundDepth = null;
                        ArrayList<Bitmap> depthImages = new ArrayList<>();
                        // Layer 0 gets its own depth estimate. With several layers, the whole
                        // source is estimated once and that result is reused for every later
                        // layer. Example: three layers give [foreground, background, background].
                        if (layerBitmaps.size() <= 1) {
                            depthImages.add(foregroundDepth);
                        } else {
                            backgroundDepth = Depth.estimateDepth(activity, sourceBitmap);
                            for (int i = 0; i < layerBitmaps.size(); i++) {
                                if (i == 0) {
                                    depthImages.add(foregroundDepth);
                                } else {
                                    depthImages.add(backgroundDepth);
                                }
                            }
                        }
                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                        layerInfo.subLayerCount = layerBitmaps.size();
                        layerInfo.subLayerImages = layerBitmaps;
                        layerInfo.subLayerDepthImages = depthImages;
                        // The renderer and layer updates here run on the worker thread, before the
                        // main-thread task posted below.
                        activity.mTordeRixView.setNumberOfSubLayers(layerInfo.subLayerCount, 0);
                        activity.mTordeRixView.setImageMat_List(layerBitmaps, 0);
                        activity.mTordeRixView.setDepthImageMat_List(depthImages, 0);

                        // dismiss dialog
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                oneClickPage.ratioView.setWindowAspect(-1);
                                progressDialog.dismiss();
                                refreshEditState();
                                if (clickCount == 1) {
                                    final CustomDialog.HintDialog dialog = new CustomDialog.HintDialog(activity);
                                    dialog.mTitleTextView.setText("选择运镜种类");
                                    dialog.mMsgTextView.setText("首先确定视频比例、然后在下方列表中选择您想要的运镜种类");
                                    dialog.mOkTextView.setText("我知道了");
                                    dialog.setOnlyShowOk(true);
                                    int dw = ConstraintTool.dpToPx(250.0f, activity);
                                    int dh = dialog.getHeightForFixWidth(dw);
                                    final Dialog dia = CustomDialog.showDialog(activity, dialog, dw, dh);
                                    dialog.mOkTextView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dia.dismiss();
                                        }
                                    });
                                }
                            }
                        }, 2000);
                    }
                }).start();
            } else if (isForSwayFlowUI) {
                // Sway flow mode: combines the sway page's overlay and mask into two sub-layers
                // with matching depth images.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                final DepthInitHintView hintView = new DepthInitHintView(activity);
                hintView.hintTextView.setMsg("正在初始化图片、请勿退出该页面", true);
                builder.setView(hintView);
                builder.setCancelable(false);
                final AlertDialog progressDialog = builder.create();
                progressDialog.getWindow().setDimAmount(0.0f);
                progressDialog.show();
                progressDialog.getWindow().setLayout(ConstraintTool.dpToPx(250.0f, activity), ConstraintTool.dpToPx(44.0f, activity));

                SwayBottomToolView_XYZ swayView = activity.swayViewsManagerXYZ.bottomToolView;
                final Bitmap previewBitmap = swayView.previewBitmap;
                final Bitmap maskBitmap = swayView.maskBitmap;
                final Bitmap overlayBitmap = swayView.overlayBitmap;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        depthDelegate = new DepthAIAppDelegate();
                        Bitmap depthBitmap = Depth.estimateDepth(activity, previewBitmap);
                        // The anchor index picks a corner point: 0 is top-left, 1 bottom-left, 2
                        // top-right, and 3 or any other value bottom-right, which is also the
                        // initial value.
                        PointF pt = activity.swayViewsManagerXYZ.bottomToolView.bottomRightPoint;
                        int i = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayAnchorIndex;
                        if (i == 0) {
                            pt = activity.swayViewsManagerXYZ.bottomToolView.topLeftPoint;
                        } else if (i == 2) {
                            pt = activity.swayViewsManagerXYZ.bottomToolView.topRightPoint;
                        } else if (i == 3) {
                            pt = activity.swayViewsManagerXYZ.bottomToolView.bottomRightPoint;
                        } else if (i == 1) {
                            pt = activity.swayViewsManagerXYZ.bottomToolView.bottomLeftPoint;
                        }

                        // map the point from [-1, 1] to pixel coordinates, y axis flipped
                        int w = depthBitmap.getWidth();
                        int h = depthBitmap.getHeight();
                        // Example: w = 400, h = 300 and pt = (0.5, 0.5) give sx = 1.5 / 2 * 400 =
                        // 300 and sy = 300 - 225 = 75. A pt.y of 1 maps to row 0.
                        int sx = (int) ((pt.x - (-1.0f)) / 2.0 * w);
                        int sy = (int) (h - ((pt.y - (-1.0f)) / 2.0 * h));
                        Bitmap sway = BitmapToolJNI.flattenedSwayDepthImage(depthBitmap, new Point(sx, sy));

                        // The overlay is paired with its own depth estimate, and the mask with the
                        // flattened sway depth. Both lists use the same order, so index i in each
                        // list belongs together.
                        Bitmap skyDepthBitmap = Depth.estimateDepth(activity, overlayBitmap);
                        ArrayList<Bitmap> bitmaps = new ArrayList<>();
                        bitmaps.add(overlayBitmap);
                        bitmaps.add(maskBitmap);

                        ArrayList<Bitmap> depthImages = new ArrayList<>();
                        depthImages.add(skyDepthBitmap);
                        depthImages.add(sway);

                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                        layerInfo.subLayerCount = 2;
                        layerInfo.subLayerImages = bitmaps;
                        layerInfo.subLayerDepthImages = depthImages;

                        activity.mTordeRixView.setNumberOfSubLayers(layerInfo.subLayerCount, 0);
                        activity.mTordeRixView.setImageMat_List(bitmaps, 0);
                        activity.mTordeRixView.setDepthImageMat_List(depthImages, 0);

                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The sway flow page refreshes first. The same dialog dismissal,
                                // state refresh and first-entry hint as in the smart camera branch
                                // follow.
                                activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();

                                oneClickPage.ratioView.setWindowAspect(-1);
                                progressDialog.dismiss();
                                refreshEditState();
                                if (clickCount == 1) {
                                    final CustomDialog.HintDialog dialog = new CustomDialog.HintDialog(activity);
                                    dialog.mTitleTextView.setText("选择运镜种类");
                                    dialog.mMsgTextView.setText("首先确定视频比例、然后在下方列表中选择您想要的运镜种类");
                                    dialog.mOkTextView.setText("我知道了");
                                    dialog.setOnlyShowOk(true);
                                    int dw = ConstraintTool.dpToPx(250.0f, activity);
                                    int dh = dialog.getHeightForFixWidth(dw);
                                    final Dialog dia = CustomDialog.showDialog(activity, dialog, dw, dh);
                                    dialog.mOkTextView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dia.dismiss();
                                        }
                                    });
                                }
                            }
                        }, 2000);
                    }
                }).start();
            } else {
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // If the layer already caches a depth image, estimation is skipped and only the
                // pixel upload in the later branch runs again.
                if (layerInfo.depthImage == null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);
                    final DepthInitHintView hintView = new DepthInitHintView(activity);
                    hintView.hintTextView.setMsg("正在初始化图片、请勿退出该页面", true);
                    builder.setView(hintView);
                    builder.setCancelable(false);
                    final AlertDialog progressDialog = builder.create();
                    progressDialog.getWindow().setDimAmount(0.0f);
                    progressDialog.show();
                    progressDialog.getWindow().setLayout(ConstraintTool.dpToPx(250.0f, activity), ConstraintTool.dpToPx(44.0f, activity));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap previewBitmap = null;
                            // Polls until a source is found: the layer's source image, then its
                            // preview, then the video player's current frame, then the PNG
                            // sequence's current pixels. It sleeps 500 ms between rounds and has
                            // no exit other than finding a bitmap.
                            while (previewBitmap == null) {
                                previewBitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().sourceImage;
                                if (previewBitmap == null) {
                                    previewBitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().previewImage;
                                }
                                if (previewBitmap == null) {
                                    // try to get preview bitmap from video player
                                    VideoPlayer player = activity.mVideoPlayer;
                                    if (player != null) {
                                        VideoFrame frame = player.getCurrentVideoFrame();
                                        int[] oldPixels = frame.getPixels();
                                        int width = frame.getWidth();
                                        int height = frame.getHeight();
                                        // setPixels with a stride of width reads the pixel array
                                        // row by row, so it must hold width * height ints.
                                        previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                        previewBitmap.setPixels(oldPixels, 0, width, 0, 0, width, height);
                                    }
                                }
                                if (previewBitmap == null) {
                                    // try to get preview bitmap from png frame player
                                    PNGSequencePlayer player = activity.mPNGSequencePlayer;
                                    if (player != null) {
                                        int[] pixels = player.getCurrentPixels();
                                        int width = activity.mPNGSequencePlayer.getOriginalWidth();
                                        int height = activity.mPNGSequencePlayer.getOriginalHeight();
                                        previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                        previewBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                    }
                                }
                                if (previewBitmap == null) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            int width = previewBitmap.getWidth();
                            int height = previewBitmap.getHeight();
                            // Caps the estimate input at 450 * 288 = 129600 pixels while keeping
                            // the aspect ratio. Example: 1920 x 1080 gives ratio 1.778, wh =
                            // sqrt(129600 / 1.778) = 270, ww = 480 and scale 0.25, so the bitmap
                            // becomes 480 x 270.
                            int maxSizeWH = 450 * 288;
                            if (width * height > maxSizeWH) {
                                float ratio = (float) width / height;
                                int wh = (int) Math.sqrt((double) maxSizeWH / ratio);
                                float ww = (int) (ratio * wh);
                                float scale = ww / previewBitmap.getWidth();
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, false);
                            }
                            depthDelegate = new DepthAIAppDelegate();
                            final Bitmap depthBitmap = Depth.estimateDepth(activity, previewBitmap);
                            // Failure path: the error text replaces the hint message immediately.
                            // After 2000 ms the dialog closes and page 0 is popped back to. The
                            // return ends the worker before the success task can be posted.
                            if (depthBitmap == null) {
                                // show error message
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String errorMessage = depthDelegate.errorMessage;
                                        // The message is read again on the main thread. The
                                        // fallback text covers a null value at that moment.
                                        if (errorMessage == null) {
                                            errorMessage = "未知错误";
                                        }
                                        hintView.hintTextView.setMsg(errorMessage, false);
                                    }
                                }, 0);

                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
                                    }
                                }, 2000);
                                return;
                            }

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // Unlike the other two branches, this one shows the
                                    // first-entry hint only in sky mirror mode.
                                    if (clickCount == 1 && isForSkyMirrorUI) {
                                        final CustomDialog.HintDialog dialog = new CustomDialog.HintDialog(activity);
                                        dialog.mTitleTextView.setText("选择运镜种类");
                                        dialog.mMsgTextView.setText("首先确定视频比例、然后在下方列表中选择您想要的运镜种类");
                                        dialog.mOkTextView.setText("我知道了");
                                        dialog.setOnlyShowOk(true);
                                        int dw = ConstraintTool.dpToPx(250.0f, activity);
                                        int dh = dialog.getHeightForFixWidth(dw);
                                        final Dialog dia = CustomDialog.showDialog(activity, dialog, dw, dh);
                                        dialog.mOkTextView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dia.dismiss();
                                            }
                                        });
                                    }

                                    // setup depth buffer
                                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().depthImage = depthBitmap;
                                    int depthWidth = depthBitmap.getWidth();
                                    int depthHeight = depthBitmap.getHeight();
                                    int[] colors = new int[depthWidth * depthHeight];
                                    depthBitmap.getPixels(colors, 0, depthWidth, 0, 0, depthWidth, depthHeight);
                                    // Without an alpha image, the renderer receives a null array
                                    // and a size of 0 x 0.
                                    int alphaWidth = 0, alphaHeight = 0;
                                    int[] alphaColors = null;
                                    Bitmap inputAlphaBitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().alphaImage;
                                    if (inputAlphaBitmap != null) {
                                        alphaWidth = inputAlphaBitmap.getWidth();
                                        alphaHeight = inputAlphaBitmap.getHeight();
                                        alphaColors = new int[alphaWidth * alphaHeight];
                                        inputAlphaBitmap.getPixels(alphaColors, 0, alphaWidth, 0, 0, alphaWidth, alphaHeight);
                                    }
                                    activity.mTordeRixView.setDepthPixels(colors, depthWidth, depthHeight,
                                            alphaColors, alphaWidth, alphaHeight);

                                    // check sky at bottom or top
                                    hasSkyRegion = isSkyAtTop(colors, depthWidth, depthHeight);
                                    refreshEditState();
                                }
                            }, 100);
                        }
                    }).start();
                } else {
                    // Runs on the main thread after 100 ms with no dialog. It performs the same
                    // upload, sky test and state refresh as the success path above.
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap depthBitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().depthImage;
                            int depthWidth = depthBitmap.getWidth();
                            int depthHeight = depthBitmap.getHeight();
                            int[] colors = new int[depthWidth * depthHeight];
                            depthBitmap.getPixels(colors, 0, depthWidth, 0, 0, depthWidth, depthHeight);
                            int alphaWidth = 0, alphaHeight = 0;
                            int[] alphaColors = null;
                            Bitmap inputAlphaBitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().alphaImage;
                            if (inputAlphaBitmap != null) {
                                alphaWidth = inputAlphaBitmap.getWidth();
                                alphaHeight = inputAlphaBitmap.getHeight();
                                alphaColors = new int[alphaWidth * alphaHeight];
                                inputAlphaBitmap.getPixels(alphaColors, 0, alphaWidth,0, 0, alphaWidth, alphaHeight);
                            }
                            activity.mTordeRixView.setDepthPixels(colors, depthWidth, depthHeight,
                                    alphaColors, alphaWidth, alphaHeight);
                            hasSkyRegion = isSkyAtTop(colors, depthWidth, depthHeight);
                            refreshEditState();
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Must be called before the panel is used. It also hands the activity to the object page and
     * the one-click page.
     */
    public void setEditImageActivity(EditImageActivity activity) {
        this.activity = activity;
        operateObjectPage.activity = activity;
        oneClickPage.setEditImageActivity(activity);
    }

    /**
     * Also swaps the tab titles. makeConstraint then sets previous, next and done visibility for
     * the new mode.
     */
    public void setIsForSkyMirrorUI(boolean isForSkyMirrorUI) {
        this.isForSkyMirrorUI = isForSkyMirrorUI;
        oneClickPage.setIsForSkyMirrorUI(isForSkyMirrorUI);
        if (isForSkyMirrorUI) {
            tabTitleView.setTitles(new String[] {"对象", "天空之境运镜"});
        } else {
            tabTitleView.setTitles(new String[] {"对象", "一键智能运镜"});
        }
        makeConstraint();
    }

    /**
     * Forwards the flag to the one-click page and reruns makeConstraint so the button visibility
     * matches the new mode.
     */
    public void setIsForSmartCameraMovementUI(boolean isForSmartCameraMovementUI) {
        this.isForSmartCameraMovementUI = isForSmartCameraMovementUI;
        oneClickPage.setIsForSmartCameraMovementUI(isForSmartCameraMovementUI);
        makeConstraint();
    }

    /**
     * Forwards the flag to the one-click page. The makeConstraint call hides previous and shows
     * next unless sky mirror is also on.
     */
    public void setIsForSwayFlowUI(boolean isForSwayFlowUI) {
        this.isForSwayFlowUI = isForSwayFlowUI;
        oneClickPage.setIsForSwayFlowUI(isForSwayFlowUI);
        makeConstraint();
    }
}
