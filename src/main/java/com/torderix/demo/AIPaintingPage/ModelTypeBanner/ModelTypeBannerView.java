/*
 * Presents the model picker: a title, a two-tab header, a pager holding the universal and person
 * model lists, and a description panel below them. Tab taps and pager page changes both go through
 * the static selectTab. It records currentIndex, moves the pager if needed, and re-lays out both
 * the AIPaintingToolView and this banner. makeConstraint rebuilds the layout from scratch, and a
 * pre-draw listener reruns it whenever this view's size changes, because the description panel's
 * height depends on width.
 */
package com.torderix.demo.AIPaintingPage.ModelTypeBanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.AIPaintingToolView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.util.ArrayList;

public class ModelTypeBannerView extends ConstraintLayout {
    public TextView titleLabel;
    public TabTitleView tabTitleView;
    public ViewPager pager;
    public UniversalModelListCellView universalModelCell;
    public PersonModelListCellView personModelCell;
    public ModelDescribesView describesView;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * The size makeConstraint last ran for. Starting at 0 means the first pre-draw at a nonzero
     * size builds the layout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public int currentIndex;
    /**
     * Called from the tab header (animated) and from the pager's onPageSelected callback (not animated).
     * Comparing first leaves the pager untouched when it already shows index. paintingToolView is
     * dereferenced here, so setAIPaintingToolView must have run before any tab change.
     */
    public static void selectTab(ModelTypeBannerView instance, int index, boolean animation) {
        instance.currentIndex = index;

        if (instance.pager.getCurrentItem() != instance.currentIndex) {
            instance.pager.setCurrentItem(instance.currentIndex, animation);
        }

        instance.paintingToolView.makeConstraint();
        instance.makeConstraint();
    }
    public AIPaintingToolView paintingToolView;

    /**
     * Rebuilds every child's constraints. The title gets its measured text width plus 10dp and a
     * 40dp height, and the 30dp tab header fills the rest of the top row. The 165dp pager sits
     * 10dp below the title. The description panel sits 10dp under the pager, at the height
     * describesView.height() gives for the current width.
     */
    public void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint titleLabelTextPaint = titleLabel.getPaint();
        int titleLabelWidth = (int) titleLabelTextPaint.measureText(titleLabel.getText().toString());
        titleLabelWidth += ConstraintTool.dpToPx(10, getContext());
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(titleLabel.getId(), titleLabelWidth);
        constraintSet.connect(titleLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.centerVertically(tabTitleView.getId(), titleLabel.getId());
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(pager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(pager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(pager.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(pager.getId(), ConstraintTool.dpToPx(165, getContext()));

        constraintSet.connect(describesView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(describesView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(describesView.getId(), ConstraintSet.TOP, pager.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(describesView.getId(), describesView.height());

        constraintSet.applyTo(this);
        setConstraintSet(null);

    }

    /**
     * Tab index 0 reads the universal list and any other index reads the person list. The choice
     * follows tabTitleView's index, not currentIndex.
     */
    public int get_current_image_type() {
        if (tabTitleView.getTabIndex() == 0) {
            return universalModelCell.get_current_image_type();
        }
        else {
            return personModelCell.get_current_image_type();
        }
    }

    public ModelTypeBannerView(Context context) {
        super(context);

        titleLabel = new TextView(context);
        titleLabel.setId(generateViewId());
        titleLabel.setText("模型(model)");
        titleLabel.setTextColor(Color.LTGRAY);
        titleLabel.setTextSize(14);
        titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleLabel.getPaint().setFakeBoldText(false);
        addView(titleLabel);

        tabTitleView = new TabTitleView(context);
        tabTitleView.setId(generateViewId());
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {
                selectTab(ModelTypeBannerView.this, index, true);
            }

            @Override
            public boolean canSelectIndex(int index) {
                return true;
            }
        };
        // Title order matches page order in views below: index 0 is the universal list and index 1
        // the person list.
        String[] titles = {"通用", "人物"};
        tabTitleView.setTitles(titles);
        tabTitleView.setLeftAligned(true);
        addView(tabTitleView);

        pager = new NoScrollViewPager(context);
        pager.setId(generateViewId());
        pager.setPageMargin(ConstraintTool.dpToPx(10, context));
        addView(pager);

        ArrayList<View> views = new ArrayList<View>();
        universalModelCell = new UniversalModelListCellView(context);
        views.add(universalModelCell);
        personModelCell = new PersonModelListCellView(context);
        views.add(personModelCell);
        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(views);
        pager.setAdapter(adapter);
        // Page 0 is set before the page callback is registered, so this first selection doesn't
        // call selectTab while paintingToolView is still null.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                selectTab(ModelTypeBannerView.this, index, false);
            }
        });

        describesView = new ModelDescribesView(context);
        describesView.setId(generateViewId());
        addView(describesView);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Rebuilding only when width or height differs from the last run keeps
                // makeConstraint off most frames. Returning true lets the draw go ahead.
                int width = getWidth();
                int height = getHeight();
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }

                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Only the universal list receives the activity.
     */
    public void setAIPaintingActivity(AIPaintingActivity activity__) {
        universalModelCell.activity = activity__;
    }

    /**
     * Needed before any tab change, since selectTab calls makeConstraint on this tool view.
     */
    public void setAIPaintingToolView(AIPaintingToolView toolView_) {
        paintingToolView = toolView_;
        universalModelCell.toolView = toolView_;
    }
}
