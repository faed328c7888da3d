/*
 * Builds a horizontal tab strip. A HorizontalScrollView fills this layout and holds tabLayout,
 * which carries one TextView per title plus a white indicator bar for the selected tab. setTitles
 * rebuilds the TextViews and setTabIndex recolors them, and both end in makeConstraint, which
 * recomputes each tab's width from its text and repositions the tabs and the indicator. A pre-draw
 * listener reruns makeConstraint whenever the view's size changes, because centering depends on
 * getWidth(). Taps go through OnTabIndexChangeListener, which may refuse a selection before the
 * index changes and is told about it afterwards.
 */
package com.torderix.demo.EditImage.Wave;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundImageView;

import java.util.ArrayList;

public class TabTitleView extends ConstraintLayout {
    public RoundImageView indicator;
    public HorizontalScrollView scrollView = null;
    public ArrayList<TextView> tabViews;
    public ConstraintLayout tabLayout = null;
    public int tabIndex = 0;
    public OnTabIndexChangeListener indexChangeListener = null;
    public boolean leftAligned = false;

    /**
     * Builds two sets on e. The first, for scrollView, is handed to this layout through b. A fresh
     * one for the tabs and indicator is handed to tabLayout through a. This needs scrollView,
     * indicator and tabLayout from the constructor. A null or empty tabViews still applies both
     * sets, but the second holds no tab or indicator entries.
     */
    public final void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        set.connect(scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.applyTo(this);
        setConstraintSet(null);

        {
            set = new ConstraintSet();
            // Each tab's width is its measured text width plus this 20 dp of padding. The widths
            // are kept in widthList so the indicator can reuse the selected one.
            int space = ConstraintTool.dpToPx(20, getContext());
            ArrayList<Integer> widthList = new ArrayList<>();
            int sum  = 0;

            int i = 0;
            while(tabViews != null && i < tabViews.size()){
                TextView view = tabViews.get(i);
                int width = (int)(ViewTool.measureTextWidth(view, view.getPaint())) + space;

                sum += width;
                widthList.add(width);
                i++;
            }

            // Half of the leftover width becomes the first tab's offset, which centers the row.
            // Example at 1 dp = 1 px: width 400 with tabs of 80, 100 and 60 gives sum 240 and
            // hSpace 80. Before layout getWidth() is 0, so the result is negative and is clamped
            // to 0.
            int hSpace = (getWidth() - sum)/2;
            if(hSpace < 0) hSpace = 0;

            // leftAligned drops the centering offset entirely, even when the tabs would fit.
            if (leftAligned){
                hSpace = 0;
            }

            i = 0;
            while (tabViews != null && i < tabViews.size()) {
              TextView view = tabViews.get(i);
                // Only the first tab gets the offset. Every later tab is given its predecessor's
                // id, so the tabs form a chain.
                if(i == 0){
                    set.connect(view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, hSpace);
                }else{
                    TextView preView = tabViews.get(i - 1);

                    set.connect(view.getId(), ConstraintSet.LEFT, preView.getId(), ConstraintSet.RIGHT, 0);
                }
                set.constrainWidth(view.getId(), widthList.get(i));
                set.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.constrainHeight(view.getId(), ConstraintTool.dpToPx(30, getContext()));
                i++;
            }

            // An out-of-range tabIndex, for example after setTitles with fewer titles, skips the
            // indicator entries on this pass.
            if(tabViews != null && tabIndex < tabViews.size()) {
                TextView view = tabViews.get(tabIndex);

                set.centerHorizontally(indicator.getId(), view.getId());
                // Removing the padding again leaves the text width minus 10 dp, with a floor of 10
                // dp. A 40 px text gives 30. A 15 px text gives 5, which is raised to 10.
                int indicatorW = widthList.get(tabIndex) - space - ConstraintTool.dpToPx(10, getContext());
                if(indicatorW < ConstraintTool.dpToPx(10, getContext())){
                    indicatorW = ConstraintTool.dpToPx(10, getContext());
                }
                set.constrainWidth(indicator.getId(), indicatorW);
                set.connect(indicator.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                set.constrainHeight(indicator.getId(), ConstraintTool.dpToPx(2, getContext()));
            }
            set.applyTo(tabLayout);
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Reruns makeConstraint immediately, so the offset change shows without waiting for a resize.
     */
    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        makeConstraint();
    }

    /**
     * canSelectIndex defaults to true, so an implementer only overrides it to refuse taps.
     */
    public interface OnTabIndexChangeListener{
        void onTabIndexChanged(int newIndex);
        default boolean canSelectIndex(int newIndex){
            return true;
        }
    }

    /**
     * Only the matching tab turns white and the rest turn light gray, then makeConstraint moves
     * the indicator. No listener is notified here; only taps call onTabIndexChanged.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;

        {
            int i = 0;
            while (tabViews != null && i < tabViews.size()) {
                TextView tabView = tabViews.get(i);

                tabView.setTextColor((i == tabIndex) ? Color.WHITE : Color.LTGRAY);
                i++;
            }
        }

        makeConstraint();
    }

    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public TabTitleView(Context context) {
        super(context);

        scrollView = new HorizontalScrollView(context);
        scrollView.setId(View.generateViewId());
        scrollView.setHorizontalScrollBarEnabled(false);
        // Blocking descendant focus keeps the tab views inside from taking focus.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.addView(scrollView);

        tabLayout = new ConstraintLayout(context);
        // tabLayout is the scroll view's only child. Tabs and the indicator are added to it, not
        // to this layout.
        scrollView.addView(tabLayout);

        indicator = new RoundImageView(context);
        indicator.setBackgroundColor(Color.WHITE);
        indicator.setId(View.generateViewId());
        tabLayout.addView(indicator);

        // 2. 设置ViewTreeObserver监听view的绘制
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 3. 获取宽度和高度
                int newWidth = getWidth();
                int newHeight = getHeight();
                // Comparing against the last seen size means makeConstraint runs once per size
                // change. Both fields start at 0, so the first non-zero layout also triggers it.
                // Returning true lets the frame draw.
                if(lastWidth != newWidth || lastHeight != newHeight){
                    makeConstraint();
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }

                return true;
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnPreDrawListener(preDrawListener);
        observer.addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Old tab views are removed from tabLayout before the list is replaced, and the indicator
     * stays. A null array yields an empty list. tabIndex is not reset, so the new tab at that
     * position starts out white.
     */
    public void setTitles(String[] titles){
        {
            int i = 0;

            while(tabViews != null && i < tabViews.size()) {
                TextView view = tabViews.get(i);

                tabLayout.removeView(view);
                i++;
            }
        }

        tabViews = new ArrayList<>();
        int i = 0;
        while(titles != null && i < titles.length){
            String title = titles[i];
            TextView view;

            view = new TextView((getContext()));
            view.setId(View.generateViewId());
            view.setText(title);
            // The tag stores the position, so the shared click logic reads its index back from the
            // clicked view.
            view.setTag(i);
            view.setTextColor((i == tabIndex) ? Color.WHITE : Color.LTGRAY);
            view.setTextSize(12);
            view.setGravity(Gravity.CENTER);

            tabLayout.addView(view);
            tabViews.add(view);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer)view.getTag();

                    boolean canSelect = true;

                    // Without a listener every tap is accepted. With one, canSelectIndex is asked
                    // first, and a false answer leaves the selection unchanged and sends no
                    // notification.
                    if(indexChangeListener != null) {
                        canSelect = indexChangeListener.canSelectIndex(index);
                    }

                    if(canSelect) {
                        // setTabIndex runs before onTabIndexChanged, so the listener already sees
                        // getTabIndex() equal to index.
                        setTabIndex(index);
                        if (indexChangeListener != null) {
                            indexChangeListener.onTabIndexChanged(index);
                        }
                    }
                }
            });

            i++;
        }

        makeConstraint();
    }

}
