/*
 * Builds the bottom editing panel for flow animation: a row of five tab titles above a pager
 * holding the animate, anchor, mask, velocity and delete pages, then a divider, a centred title
 * and a done button. Tapping a tab moves the pager, reloads that page's stored state from the
 * current WindowInfo preference entry into the activity's flow photo view, and then asks the
 * activity to refresh. The animation listener carries data the other way: each edit made in the
 * flow photo view is copied back into that entry's AnimateInfo, and the anchor and delete page
 * button states are updated. Layout constraints are rebuilt whenever the panel's size changes.
 */
package com.torderix.demo.EditImage.Flow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.AnimateInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixView;

import java.util.ArrayList;

public class FlowBottomToolView extends ConstraintLayout
{
    public static float leftDp;
    public static float rightDp;
    public static float topDp;
    public static float baseDp;
    
    public TabTitleView tabTitleView;
    public ViewPager pager;
    public View divider;
    public TextView titleText;
    public DoneView doneView;
    public AnimatePage animatePage;
    public AnchorPointPage anchorPointPage;
    public MaskPage maskPage;
    public VelocityPage velocityPage;
    public DeletePage deletePage;
    /**
     * Counters read by isIdle, which reports idle only when all four are zero.
     */
    public int animatePending = 0;
    public int anchorPending = 0;
    public int maskPending = 0;
    public int velocityPending = 0;
    public EditImageActivity editActivity = null;
    /**
     * Index last chosen by a tab tap or a pager selection. getTabIndex reads the title view
     * instead of this field.
     */
    public int currentTabIndex;
    public FPTordeRixView.AnimationListener animationListener;
    /**
     * Selection flags reported by the flow photo view. Both are kept because the delete page's
     * delete button stays enabled while either one is true.
     */
    public boolean directionsSelected = false;
    public boolean anchorPointLinesSelected = false;
    /**
     * Size seen at the last constraint rebuild. Both start at 0, so the first pre-draw with a real
     * size triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    
    /**
     * Lays the children out on a fresh ConstraintSet. Every child must already carry its generated
     * id, because the set works by id.
     */
    public final void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();
        set.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The tab row spans the full width at the top and is 30dp tall.
        set.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        
        set.connect(pager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(pager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(pager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5.0f, this.getContext()));
        // The pager fills the space from 5dp below the tabs to 65dp above the bottom. The
        // divider's bottom sits at that same 65dp line.
        set.connect(pager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65.0f, this.getContext()));
        
        set.connect(this.divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(this.divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(this.divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65.0f, this.getContext()));
        set.constrainHeight(this.divider.getId(), ConstraintTool.dpToPx(1.0f, this.getContext()));
        
        set.connect(this.titleText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        set.connect(this.titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        // The title row starts at the divider's bottom and is 40dp tall with 10dp side margins.
        // Below it, 25dp of the 65dp band stay empty.
        set.connect(this.titleText.getId(), ConstraintSet.TOP, this.divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(this.titleText.getId(), ConstraintTool.dpToPx(40.0f, this.getContext()));
        
        // The 40x40dp done button is pinned 10dp from the right, on the same row as the centred
        // title.
        set.connect(this.doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        set.connect(this.doneView.getId(), ConstraintSet.TOP, this.divider.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(this.doneView.getId(), ConstraintTool.dpToPx(40.0f, this.getContext()));
        set.constrainHeight(this.doneView.getId(), ConstraintTool.dpToPx(40.0f, this.getContext()));
        
        set.applyTo(this);
        this.setConstraintSet(null);
    }
    
    /**
     * Each child is created and given an id before makeConstraint runs at the end. The inner
     * listeners reach this instance through FlowBottomToolView.this.
     */
    public FlowBottomToolView(final EditImageActivity activity) {
        super(activity);
        this.editActivity = activity;
        this.tabTitleView = new TabTitleView(activity);
        this.tabTitleView.setId(View.generateViewId());
        this.tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(final int tabIndex) {
                FlowBottomToolView.this.currentTabIndex = tabIndex;
                // The pager moves, with animation, only when it is not already on the tapped page.
                if (FlowBottomToolView.this.pager.getCurrentItem() != FlowBottomToolView.this.currentTabIndex) {
                    FlowBottomToolView.this.pager.setCurrentItem(FlowBottomToolView.this.currentTabIndex, true);
                }
                // Each branch pushes that tab's stored state into the flow photo view. Tab 4
                // (delete) has no branch and only triggers updateViews.
                if (tabIndex == 0) {
                    FlowBottomToolView.this.animatePage.loadState();
                }
                else if (tabIndex == 1) {
                    final AnchorPointPage anchorPage = FlowBottomToolView.this.anchorPointPage;
                    // Turns edit mode off and disables direction editing on preference entry 0.
                    // The anchor page is enabled only if the view reports a last anchor point line
                    // for index 0.
                    anchorPage.activity.setPlaying(false);
                    anchorPage.activity.mTordeRixView.cancelSelectedDirections(0);
                    anchorPage.setState(anchorPage.activity.mTordeRixView.isExistsLastAnchorPointLine(0) ? AnchorPointPage.State.Enable : AnchorPointPage.State.Disable);
                    final AnimateInfo animateInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo;
                    if (animateInfo != null) {
                        // Reload the stored animation without notifying the listener, then reattach it
                        anchorPage.activity.mTordeRixView.setAnimationListener(null);
                        final ArrayList<FPDirection> directions = animateInfo.getDirections();
                        final ArrayList<ArrayList<PointF>> anchorPointLines = animateInfo.getAnchorPointLines();
                        anchorPage.activity.mTordeRixView.updateAnimationParameters_realtime(directions, anchorPointLines, 0);
                        // The listener is fetched through the activity's flowViewsManager rather
                        // than from this.animationListener, so the reattached object is the
                        // manager's toolView listener.
                        anchorPage.activity.mTordeRixView.setAnimationListener(anchorPage.activity.flowViewsManager.toolView.getTordeRixViewAnimationListener());
                    }
                }
                else if (tabIndex == 2) {
                    final MaskPage maskPage = FlowBottomToolView.this.maskPage;
                    maskPage.activity.setPlaying(false);
                    // Edit mode and the magnifier are turned off before the stored mask is pushed.
                    // A null mask leaves the view's mask as it was.
                    maskPage.activity.mTordeRixView.setShowMagnifier(false, 0);
                    final Bitmap maskBitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mMaskBitmap;
                    if (maskBitmap != null) {
                        final int width = maskBitmap.getWidth();
                        final int height = maskBitmap.getHeight();
                        // Pixels are copied row by row with a stride equal to the width. A 100x50
                        // mask, for example, fills a 5000-element ARGB array passed together with
                        // its size.
                        final int[] pixels = new int[width * height];
                        maskBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        maskPage.activity.mTordeRixView.setMaskImagePixels(pixels, width, height, 0);
                    }
                }
                else if (tabIndex == 3) {
                    final VelocityPage velocityPage = FlowBottomToolView.this.velocityPage;
                    // The slider receives the raw velocity, while the label shows it multiplied by
                    // ten and truncated to an int, so 0.75 shows as 7.
                    final double velocity = velocityPage.activity.mTordeRixView.getVelocity(0);
                    velocityPage.velocitySlider.setCurrentValue((float)velocity);
                    velocityPage.valueText.setText("" + (int)(velocity * 10.0));
                }
                // Runs for every tab, including those without a branch above.
                activity.updateViewsAndBigPlayImageViewVisibility();
            }
            
            @Override
            public boolean canSelectIndex(final int index) {
                return true;
            }
        };
        // Titles follow the same order as the pages added to the list below, so a tab index equals
        // the matching pager item index.
        final String[] titles = { "动画", "锚点", "遮罩", "速度", "删除" };
        this.tabTitleView.setTitles(titles);
        this.addView(this.tabTitleView);
        this.pager = new NoScrollViewPager(activity);
        this.pager.setId(View.generateViewId());
        this.pager.setPageMargin(ConstraintTool.dpToPx(10.0f, activity));
        this.addView(this.pager);
        final ArrayList<View> pages = new ArrayList<View>();
        this.animatePage = new AnimatePage(activity);
        pages.add(this.animatePage);
        this.anchorPointPage = new AnchorPointPage(activity);
        pages.add(this.anchorPointPage);
        this.maskPage = new MaskPage(activity);
        pages.add(this.maskPage);
        this.velocityPage = new VelocityPage(activity);
        pages.add(this.velocityPage);
        this.deletePage = new DeletePage(activity);
        pages.add(this.deletePage);
        // The adapter holds the five page views in the order they were added.
        final HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(pages);
        this.pager.setAdapter(adapter);
        this.pager.setCurrentItem(0);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(final int currentTabIndex) {
                FlowBottomToolView.this.currentTabIndex = currentTabIndex;
                if (FlowBottomToolView.this.pager.getCurrentItem() != FlowBottomToolView.this.currentTabIndex) {
                    FlowBottomToolView.this.pager.setCurrentItem(FlowBottomToolView.this.currentTabIndex, false);
                }
            }
            
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        (this.divider = new View(activity)).setBackgroundColor(ColorMagager.TabBackgroundColor);
        this.divider.setId(View.generateViewId());
        this.titleText = new TextView(activity);
        this.titleText.setId(View.generateViewId());
        this.titleText.setText("流动动画");
        this.titleText.setTextColor(Color.WHITE);
        this.titleText.setTextSize(14.0f);
        this.titleText.setGravity(Gravity.CENTER);
        this.addView(this.titleText);
        this.doneView = new DoneView(activity);
        this.doneView.setId(View.generateViewId());
        this.addView(this.doneView);
        // The divider is added last, after the title and done views.
        this.addView(this.divider);
        // Edit callbacks (add, adjust, move, delete) overwrite the current entry's AnimateInfo.
        // They store the view's full current anchor lines or directions for index 0 rather than
        // the single change, so the stored copy mirrors the view. The "changed" callbacks also
        // refresh the page button states.
        this.animationListener = new FPTordeRixView.AnimationListener() {
            @Override
            public void addAnchorPoint(final int directionIndex, final int anchorIndex, final PointF pos) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0));
            }
            
            @Override
            public void addAnchorPointLine(final ArrayList<PointF> line) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0));
            }
            
            @Override
            public void addDirection(final FPDirection direction) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0));
            }
            
            @Override
            public void adjustAnchorPoint(final int directionIndex, final int anchorIndex, final PointF pos) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0));
            }
            
            @Override
            public void anchorPointLinesChanged(final ArrayList<ArrayList<PointF>> anchorPointLines) {
                AnchorPointPage.State state;
                // The anchor page follows whether a last anchor line exists.
                if (FlowBottomToolView.this.editActivity.mTordeRixView.isExistsLastAnchorPointLine(0)) {
                    state = AnchorPointPage.State.Enable;
                }
                else {
                    state = AnchorPointPage.State.Disable;
                }
                FlowBottomToolView.this.anchorPointPage.setState(state);
                DeletePage.State clearState;
                // The clear button is enabled when either directions or anchor lines are non-null
                // and non-empty. Zero directions with one anchor line still enables it.
                if ((FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0) != null && FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0).size() != 0) || (FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0) != null && FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0).size() != 0)) {
                    clearState = DeletePage.State.Enable;
                }
                else {
                    clearState = DeletePage.State.Disable;
                }
                FlowBottomToolView.this.deletePage.setClearState(clearState);
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0));
            }
            
            @Override
            public void anchorPointLinesSelectChanged(final boolean anchorPointLinesSelected) {
                FlowBottomToolView.this.anchorPointLinesSelected = anchorPointLinesSelected;
                DeletePage.State state;
                // The delete button is disabled only when neither directions nor anchor lines are
                // selected, so deselecting one kind keeps it enabled while the other stays
                // selected.
                if (!FlowBottomToolView.this.directionsSelected && !FlowBottomToolView.this.anchorPointLinesSelected) {
                    state = DeletePage.State.Disable;
                }
                else {
                    state = DeletePage.State.Enable;
                }
                FlowBottomToolView.this.deletePage.setDeleteState(state);
            }
            
            @Override
            public void deleteAnchorPointLine(final ArrayList<Integer> anchorPointLineIndexes) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0));
            }
            
            @Override
            public void deleteDirection(final ArrayList<Integer> directionIndexes) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0));
            }
            
            @Override
            public void directionsChanged(final ArrayList<FPDirection> directions) {
                DeletePage.State state;
                // Uses the same clear-button rule as anchorPointLinesChanged, applied after the
                // directions change.
                if ((FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0) != null && FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0).size() != 0) || (FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0) != null && FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0).size() != 0)) {
                    state = DeletePage.State.Enable;
                }
                else {
                    state = DeletePage.State.Disable;
                }
                FlowBottomToolView.this.deletePage.setClearState(state);
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0));
            }
            
            @Override
            public void directionsSelectChanged(final boolean directionsSelected) {
                FlowBottomToolView.this.directionsSelected = directionsSelected;
                DeletePage.State state;
                if (!FlowBottomToolView.this.directionsSelected && !FlowBottomToolView.this.anchorPointLinesSelected) {
                    state = DeletePage.State.Disable;
                }
                else {
                    state = DeletePage.State.Enable;
                }
                FlowBottomToolView.this.deletePage.setDeleteState(state);
            }
            
            @Override
            public void moveAnchorPointLine(final int anchorPointLineIndex, final float x, final float y) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(FlowBottomToolView.this.editActivity.mTordeRixView.getAnchorPointLines(0));
            }
            
            @Override
            public void moveDirection(final int directionIndex, final float x, final float y) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0));
            }
            
            @Override
            public void moveDirectionGroup(final long groupID, final float x, final float y) {
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(FlowBottomToolView.this.editActivity.mTordeRixView.getDirections(0));
            }
        };
        // The first layout is built before any size is known. The pre-draw listener repeats it
        // after each resize.
        this.makeConstraint();
        // Rebuild the constraints whenever the view size changes
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every frame. The layout is rebuilt only when the width or height
                // differs from the recorded size, which is then updated so an unchanged size skips
                // the work.
                final int width = FlowBottomToolView.this.getWidth();
                final int height = FlowBottomToolView.this.getHeight();
                if (FlowBottomToolView.this.lastWidth != width || FlowBottomToolView.this.lastHeight != height) {
                    FlowBottomToolView.this.makeConstraint();
                    FlowBottomToolView.this.lastWidth = width;
                    FlowBottomToolView.this.lastHeight = height;
                }
                // Returning true lets the frame draw normally.
                return true;
            }
        });
    }

    /**
     * True only when the animate, anchor, mask and velocity counters are all zero.
     */
    public boolean isIdle() {
        return this.animatePending == 0 && this.anchorPending == 0 && this.maskPending == 0 && this.velocityPending == 0;
    }

    /**
     * Returns the listener created in the constructor. The tab-1 handler reattaches it after
     * reloading the stored animation.
     */
    public FPTordeRixView.AnimationListener getTordeRixViewAnimationListener() {
        return this.animationListener;
    }

    /**
     * Reads the title view's own index, not currentTabIndex.
     */
    public int getTabIndex() {
        return this.tabTitleView.getTabIndex();
    }
}
