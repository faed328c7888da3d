/*
 * Hosts the depth-of-field editing panel: a two-tab title strip and a paging view holding a
 * focus-range page and a smoothing page, above a bar with a title and a done button. saveDOFInfo
 * reads the sliders through get_current_ui_dofInfo and writes them either as the layer's single
 * setting or as a keyframe at the current timeline position, then sends the values to the render
 * view. loadDOFInfo goes the other way: it turns on depth of field for the layer, fills the
 * sliders through showDOFInfo, and sends the same values to rendering. setEditImageActivity must
 * run before any slider moves, because both pages' listeners and both methods use the activity
 * reference, which starts as null.
 */
package com.torderix.demo.EditImage.DOF;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.DepthWarp.DepthAIAppDelegate;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.DOFInfo;
import com.torderix.demo.EditImage.LayerModel.DOFInfoItem;
import com.torderix.demo.EditImage.LayerModel.DOFKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.Depth;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class DOFBottomToolView extends ConstraintLayout {

    public TabTitleView tabTitleView;
    /**
     * Holds a NoScrollViewPager; its page index is kept in step with tabTitleView through
     * currentTabIndex.
     */
    public ViewPager viewPager;
    public DOFPage dofPage;
    public DOFSmoothPage dofSmoothPage;

    public View backgroundView;
    public TextView titleText;
    public DoneView doneView;

    public EditImageActivity editImageActivity = null;
    /**
     * The last index chosen from either the title strip or the pager; both listeners write it
     * before they check the other control.
     */
    public int currentTabIndex;


    public void saveDOFInfo(){
        // Playback is stopped before the PTS is read, so the new item is stamped with the position
        // at which the sliders were changed.
        if (editImageActivity.getPlaying()) {
            editImageActivity.setPlaying(false);
        }
        // The new item carries the slider values at the thumbnail view's current PTS; the local
        // name shadows the DOFInfoItem class for the rest of this method.
        DOFInfoItem DOFInfoItem = new DOFInfoItem();
        DOFInfoItem.timestamp = editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        DOFInfoItem.info = get_current_ui_dofInfo();

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        DOFKeyFrameInfo keyFrameInfo = layerInfo.dofKeyFrameInfo;
        // When keyframes exist, the item either replaces the keyframe under the playhead or is
        // added as a new one; without keyframes only the layer's static dofInfo changes.
        if (keyFrameInfo.hasItems()) {
            // A negative index means the playhead is not on an existing keyframe, which sends the
            // item to the insert branch.
            int index = editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
            if(index >= 0) {
                DOFInfoItem oldItem = keyFrameInfo.items.get(index);
                // The replacement keeps the old keyframe's type and curve, so only the DOF values
                // change.
                DOFInfoItem.setCurveStyle(oldItem.getCurveStyle(), oldItem.getSensitivity());
                keyFrameInfo.items.set(index, DOFInfoItem);
                // 按时间排序关键帧
                keyFrameInfo.items.sort(new Comparator<DOFInfoItem>() {
                    @Override
                    public int compare(DOFInfoItem o1, DOFInfoItem o2) {
                        return Long.compare(o1.timestamp, o2.timestamp);
                    }
                });
            } else {
                keyFrameInfo.items.add(DOFInfoItem);
                // 按时间排序关键帧
                keyFrameInfo.items.sort(new Comparator<DOFInfoItem>() {
                    @Override
                    public int compare(DOFInfoItem o1, DOFInfoItem o2) {
                        return Long.compare(o1.timestamp, o2.timestamp);
                    }
                });

                // Refreshes the timeline markers from the sorted list so that the added keyframe
                // shows; the replace branch leaves the markers as they were.
                editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getTimestamps());
            }
        } else {
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().dofInfo = DOFInfoItem.info;
        }

        // Both the keyframe path and the static path end by sending rendering a fresh read of the
        // sliders.
        DOFInfo current_ui_dofInfo_end = get_current_ui_dofInfo();
        editImageActivity.mTordeRixView.setDOFInfo(current_ui_dofInfo_end.focusNear, current_ui_dofInfo_end.focusFar, current_ui_dofInfo_end.aperture, 0);
    }

    public void loadDOFInfo(){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        DOFKeyFrameInfo keyFrameInfo = layerInfo.dofKeyFrameInfo;
        // Opening the panel marks the layer as DOF-enabled, both in the model and in the render
        // view.
        layerInfo.isDOF = true;
        editImageActivity.mTordeRixView.setIsDOF(true, 0);

        // With keyframes, the timeline shows their markers and the sliders take the interpolated
        // value at the playhead.
        if (keyFrameInfo.hasItems()) {
            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getTimestamps());

            DOFInfo DOFInfo = keyFrameInfo.interpolate(editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS()).copyInfo();
            showDOFInfo(DOFInfo);
        } else {
            // Without keyframes, the markers are cleared and the layer's stored dofInfo is shown.
            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);

            DOFInfo DOFInfo = layerInfo.dofInfo;
            showDOFInfo(DOFInfo);
        }

        // The values are read back from the sliders after showDOFInfo, so rendering uses what the
        // sliders now hold.
        DOFInfo current_ui_dofInfo_end = get_current_ui_dofInfo();
        editImageActivity.mTordeRixView.setDOFInfo(current_ui_dofInfo_end.focusNear, current_ui_dofInfo_end.focusFar, current_ui_dofInfo_end.aperture, 0);
    }

    /**
     * Each call starts from a fresh constraint set built from dp values, so nothing carries over
     * from an earlier layout; it runs once in the constructor and again from the pre-draw listener
     * whenever the view's size changes.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(viewPager.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(backgroundView.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(titleText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleText.getId(), ConstraintSet.TOP, backgroundView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(titleText.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(doneView.getId(), ConstraintSet.TOP, backgroundView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    // 保存为作为缓存，以避免不必要的重配置
    public int cachedWidth = 0, cachedHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * A new instance is created by the depth-estimation runnable each time it runs, and that
     * runnable checks its errorMessage.
     */
    public DepthAIAppDelegate depthAIDelegate;
    public DOFBottomToolView(Context context) {
        super(context);

        {
            tabTitleView = new TabTitleView(context);
            tabTitleView.setId(View.generateViewId());

            // Tab selection is never refused, and the pager is touched only when its current item
            // differs from the chosen index.
            tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
                @Override
                public boolean canSelectIndex(int index) {
                    return true;
                }

                @Override
                public void onTabIndexChanged(int index) {
                    currentTabIndex = index;
                    if (viewPager.getCurrentItem() != currentTabIndex) {
                        viewPager.setCurrentItem(currentTabIndex, true);
                    }
                }
            };
            tabTitleView.setTitles(new String[]{"景深", "平滑"});
            addView(tabTitleView);

            viewPager = new NoScrollViewPager(context);
            viewPager.setId(View.generateViewId());
            viewPager.setPageMargin(ConstraintTool.dpToPx(10.0F, context));

            addView(viewPager);

            // The order of this list fixes the tab mapping: index 0 is dofPage and index 1 is
            // dofSmoothPage, matching the two titles set above.
            ArrayList<View> viewList = new ArrayList<View>();
            dofPage = new DOFPage(context);
            viewList.add(dofPage);
            dofSmoothPage = new DOFSmoothPage(context);
            viewList.add(dofSmoothPage);
            HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(viewList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Records the reported position as currentTabIndex, and calls setCurrentItem only when the
                    // pager's current item differs from it.
                    currentTabIndex = position;
                    if (viewPager.getCurrentItem() != currentTabIndex) {
                        viewPager.setCurrentItem(currentTabIndex, false);
                    }
                }
            });
        }

        {
            backgroundView = new View(context);
            backgroundView.setBackgroundColor(ColorMagager.TabBackgroundColor);
            backgroundView.setId(View.generateViewId());

            titleText = new TextView(context);
            titleText.setId(View.generateViewId());
            titleText.setText("景深");
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(14.0F);
            titleText.setGravity(Gravity.CENTER);

            addView(titleText);

            doneView = new DoneView(context);
            doneView.setId(View.generateViewId());
            addView(doneView);

            // backgroundView is added last, so it is drawn over the title and the done button
            // wherever they overlap.
            addView(backgroundView);
        }

        // The constraints are built only after every child exists, because makeConstraint reads
        // each child's id.
        makeConstraint();

        // On each pre-draw the size is compared with cachedWidth and cachedHeight, and
        // makeConstraint runs only on a change; returning true always lets drawing proceed.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (cachedWidth != width || cachedHeight != height) {
                    makeConstraint();
                    cachedWidth = width;
                    cachedHeight = height;
                }
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public void showDOFInfo(DOFInfo ui_dofInfo) {
        // Values are formatted to two decimals; for example, focusNear 0.25 and focusFar 0.8 give
        // "[0.25-0.80]".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        dofPage.rangeSlider.setCurrentMinValue_only(ui_dofInfo.focusNear);
        dofPage.rangeSlider.setCurrentMaxValue_only(ui_dofInfo.focusFar);
        dofPage.valueText.setText(
                new StringBuilder()
                        .append("[")
                        .append(decimalFormat.format(ui_dofInfo.focusNear))
                        .append("-")
                        .append(decimalFormat.format(ui_dofInfo.focusFar))
                        .append("]")
                        .toString()
        );

        dofSmoothPage.slider.setCurrentValue_only(ui_dofInfo.aperture);
        dofSmoothPage.valueText.setText(decimalFormat.format(ui_dofInfo.aperture));
    }

    // 获取当前UI中的 DOF 设置信息
    public DOFInfo get_current_ui_dofInfo() {
        // Returns a new DOFInfo on every call: near and far come from the range slider's two
        // thumbs, and aperture comes from the smoothing slider.
        DOFInfo dofInfo = new DOFInfo();
        dofInfo.focusNear = dofPage.rangeSlider.getCurrentMinValue();
        dofInfo.focusFar  = dofPage.rangeSlider.getCurrentMaxValue();
        dofInfo.aperture  = dofSmoothPage.slider.getCurrentValue();
        return dofInfo;
    }

    /**
     * Must be called before the sliders are used; it also passes the activity to both pages, whose
     * listeners read it.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity) {
        this.editImageActivity = editImageActivity;
        this.dofPage.editImageActivity = editImageActivity;
        this.dofSmoothPage.editImageActivity = editImageActivity;
    }

    /**
     * Background task that builds a depth map for the current layer and then starts DOF editing. It
     * waits until the layer has an original or fallback bitmap, shrinks that bitmap to about 360x360
     * pixels of area, and runs Depth.estimateDepth. Results are posted to the main thread. On failure,
     * the error appears in the hint view, and two seconds later the dialog closes and the activity
     * returns to page 0. On success, the depth bitmap is stored, its pixels are sent to the render
     * view, and loadDOFInfo is called.
     */
    public static class DepthEstimationTask implements Runnable {
        public final DOFBottomToolView toolView;
        public final DepthInitHintView hintView;
        public final AlertDialog dialog;

        @Override
        public void run() {
            // 等待图片准备完毕
            Bitmap originalImg = null;
            // Polls every 500 ms with no limit: the loop exits only once one of the two bitmaps is
            // non-null, and an interrupt simply continues the wait.
            while (originalImg == null) {
                originalImg = WindowInfo.shareWindowInfo().getCurrentLayerInfo().sourceImage;
                if (originalImg == null) originalImg = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mBitmap;
                if (originalImg == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();    // 这里报错睡眠失败，就直接忽略
                    }
                }
            }

            int w = originalImg.getWidth();
            int h = originalImg.getHeight();

            // Scales down only when the area exceeds 360*360, keeping the aspect ratio; for example,
            // 1200x800 gives ratio 1.5, newH = (int)sqrt(86400) = 293, newW = 439 and scale ≈ 0.366.
            if (w * h > 360 * 360) {
                float ratio = (float)w / h;
                int newH = (int)Math.sqrt(360.0 * 360.0 / ratio);
                int newW = (int)(newH * ratio);
                float scale = (float)newW / (float)originalImg.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale,scale); //长和宽放大缩小的比例 1就是不变 小于1就是缩小
                originalImg = Bitmap.createBitmap(originalImg,0,0,originalImg.getWidth(),originalImg.getHeight(),matrix,false);
            }
            toolView.depthAIDelegate = new DepthAIAppDelegate();
            Bitmap depthBitmap = Depth.estimateDepth(toolView.editImageActivity,  originalImg);
            // The error branch is taken whenever the result is null; if the delegate created just
            // above reports no errorMessage, a generic message is shown.
            if (depthBitmap == null) {     // 报错了
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = toolView.depthAIDelegate.errorMessage != null ? toolView.depthAIDelegate.errorMessage : "未知错误";
                        hintView.hintTextView.setMsg(msg, false);
                    }
                }, 0);
                // Posted 2000 ms later, so the message stays visible before the dialog closes and the
                // activity pops back to page 0.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        toolView.editImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
                    }
                }, 2000L);
                return;
            }

            // The main-thread post keeps all view and render updates off this worker thread; the
            // pixels are read row by row as ARGB ints with stride width, before loadDOFInfo applies
            // the sliders.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().depthImage = depthBitmap;
                    int width = depthBitmap.getWidth();
                    int height = depthBitmap.getHeight();
                    int[] pixelsBuffer = new int[width * height];
                    depthBitmap.getPixels(pixelsBuffer, 0, width, 0, 0, width, height);
                    toolView.editImageActivity.mTordeRixView.setDepthPixels_ForDOF(pixelsBuffer, width, height, 0);
                    toolView.loadDOFInfo();
                }
            }, 100L);
        }

        public DepthEstimationTask(DOFBottomToolView toolView, DepthInitHintView hintView, AlertDialog dialog) {
            this.toolView = toolView;
            this.hintView = hintView;
            this.dialog = dialog;
        }
    }
}
