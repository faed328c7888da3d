/*
 * Forms the lower half of the control-net screen: a row of tab titles over a pager that holds one
 * settings page per tab. Taps on the titles and changes reported by the pager both end in
 * selectTab. That method records selectedTab, moves the pager only if it is not already on that
 * index, closes the preprocessor and model list views when their tabs are left, and rebuilds the
 * constraints. canSelectIndex can refuse a title tap: if a list or the colour list is open, the
 * tap only closes it. The page set, and so the meaning of every index past 4, depends on the
 * newControlNet flag.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.util.ArrayList;

//主面板下半区
public class BottomToolView extends ConstraintLayout {
    public ControlNetViewActivity activity;

    //标题栏
    public TabTitleView tabTitleView;
    //选择预处理器页
    public PreprocessorBannerView preprocessorBanner;
    //选择模型页
    public ModelBannerView modelBanner;
    //控制网权重页
    public ControlWeightView controlWeightView;
    //开始控制步进页
    public StartingControlStepView startingStepView;
    //结束控制步进页
    public EndingControlStepView endingStepView;
    //控制方式页
    public ControlMethodBannerView controlMethodBanner;
    //画笔设置页
    public PenBannerView penBanner;
    //画笔颜色页
    public PenColorBannerView penColorBanner;
    //翻页用
    public ViewPager viewPager;
    /**
     * Last index handed to selectTab; getTotalHeight reads the title view's own index, not this
     * field.
     */
    public int selectedTab;
    public static void selectTab(BottomToolView toolView, int tabIndex, boolean callSetCurrentItem)
    {
        toolView.selectedTab = tabIndex;
        // This guard prevents a loop. When the call comes from the pager's c callback with false,
        // the pager already shows tabIndex, so w is skipped.
        if(toolView.viewPager.getCurrentItem() != toolView.selectedTab)
        {
            toolView.viewPager.setCurrentItem(toolView.selectedTab, callSetCurrentItem);
        }

        // Leaving tab 0 or tab 1 collapses that page's list view, so returning to either tab
        // always starts with its list closed.
        if(tabIndex != 0)
        {
            toolView.preprocessorBanner.setShowListView(false);
        }
        if(tabIndex != 1)
        {
            toolView.modelBanner.setShowListView(false);
        }

        toolView.makeConstraint();
    }
    public void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();
        Context context = getContext();

        // The layout is rebuilt from a fresh ConstraintSet on every call, so every entry must be listed here:
        // 10 dp on both sides and 30 dp for the title row, and 25 dp for the pager.
        set.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, context));

        set.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(viewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(viewPager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        set.connect(viewPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, getContext()));

        set.applyTo(this);
        setConstraintSet(null);
    }
    public BottomToolView(ControlNetViewActivity activity, boolean newControlNet) {
        super(activity);
        this.activity = activity;

        tabTitleView = new TabTitleView(activity);
        tabTitleView.setId(View.generateViewId());
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public boolean canSelectIndex(int index) {
                // Only one open list is closed per tap, and the switch is refused. For example,
                // with the preprocessor list open, tapping tab 2 only closes the list, and the
                // user must tap tab 2 again to switch.
                if(index != 0)
                {
                    if(preprocessorBanner.getShowListView())
                    {
                        preprocessorBanner.setShowListView(false);
                        return false;
                    }
                }
                if(index != 1)
                {
                    if(modelBanner.getShowListView())
                    {
                        modelBanner.setShowListView(false);
                        return false;
                    }
                }
                // For every index except the pen colour tab (6 in new mode, 7 in old mode), a visible
                // colour list in the activity's contentView is hidden and the tap refused in the same way.
                if(index != (newControlNet ? 6 : 7))
                {
                    if(!activity.contentView.getHiddenColorListView())
                    {
                        activity.contentView.setHiddenColorListView(true);
                        return false;
                    }
                }

                return true;
            }

            @Override
            public void onTabIndexChanged(int index) {
                selectTab(BottomToolView.this, index, true);
            }
        };
        String [] ss;
        // The title arrays and the pages added below must keep the same order and count: new mode
        // has seven entries without the control-mode tab, old mode has eight.
        if(newControlNet)
        {
            ss = new String[]{
                    "预处理","模型","权重","介入时机","终止时机","画笔","画笔颜色"
            };
        }
        else
        {
            ss = new String[]{
                    "预处理","模型","权重","介入时机","终止时机","控制模式","画笔","画笔颜色"
            };
        }
        tabTitleView.setTitles(ss);
        tabTitleView.setLeftAligned(false);
        addView(tabTitleView);

        viewPager = new NoScrollViewPager(activity);
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(ConstraintTool.dpToPx(10, activity));
        addView(viewPager);

        ArrayList<View> views = new ArrayList<>();
        {
            views.add(preprocessorBanner = new PreprocessorBannerView(activity, newControlNet));
            views.add(modelBanner = new ModelBannerView(activity, newControlNet));
            views.add(controlWeightView = new ControlWeightView(activity));
            views.add(startingStepView = new StartingControlStepView(activity));
            views.add(endingStepView = new EndingControlStepView(activity));
            // In new mode controlMethodBanner is never created and stays null, so code that reads
            // it must check the mode or null first.
            if(!newControlNet)
            {
                views.add(controlMethodBanner = new ControlMethodBannerView(activity));
            }
            views.add(penBanner = new PenBannerView(activity));
            views.add(penColorBanner = new PenColorBannerView(activity, newControlNet));
        }

        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Of the three callbacks only onPageSelected does anything; it passes its index to selectTab with
        // false.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                BottomToolView.selectTab(BottomToolView.this, index, false);
            }
        });
        makeConstraint();
    }

    public int getTotalHeight()
    {
        // Tabs 0 and 1 report their banner's own height plus 55 dp, and every other tab a fixed 95
        // dp. For example, a banner height of 300 px, with 55 dp converting to 165 px, returns
        // 465.
        if(tabTitleView.getTabIndex() == 0)
        {
            return preprocessorBanner.getTotalHeight() + ConstraintTool.dpToPx(55, getContext());
        }
        else if(tabTitleView.getTabIndex() == 1)
        {
            return modelBanner.getTotalHeight() + ConstraintTool.dpToPx(55, getContext());
        }
        return ConstraintTool.dpToPx(95, getContext());
    }
}
