/*
 * Hosts the two LoRA pickers, style and clothing, as pages of a pager under a title label and a
 * two-tab strip, and merges their selections. Tab taps and the pager's index callback both store
 * the index in currentIndex, call the pager only when it shows a different page, and rebuild the
 * layout. The two getters combine the style list's output with the clothing list's, in that order.
 * setAIPaintingActivity passes the activity down to both lists.
 */
package com.torderix.demo.AIPaintingPage.PersonLoraBanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.util.ArrayList;

public class PersonLoraBannerView extends ConstraintLayout {
    public TextView titleLabel;
    public TabTitleView tabTitleView;
    public ViewPager viewPager;
    /**
     * Index of the shown page: 0 for style and 1 for clothing, following the order of titles and
     * views.
     */
    public int currentIndex;

    public PersonStyleLoraListCellView styleListView;
    public PersonClothingLoraListCellView clothingListView;

    public void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();

        //确定label的宽度
        TextPaint ttscPaint = titleLabel.getPaint();
        // Measured from the label's current text on every layout pass, then padded by 10 dp so the
        // label fits whatever text it holds. For example, 70 px of text with 30 px of padding
        // gives 100 px.
        int title_width = (int) ttscPaint.measureText(titleLabel.getText().toString());

        int width = title_width + ConstraintTool.dpToPx(10, getContext());

        //确定总体布局
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(titleLabel.getId(), width);
        constraintSet.connect(titleLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.centerVertically(tabTitleView.getId(), titleLabel.getId());
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, titleLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(viewPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public PersonLoraBannerView(Context context) {
        super(context);

        //标题
        titleLabel = new TextView(context);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("风格(lora)");
        titleLabel.setTextColor(Color.LTGRAY);
        titleLabel.setTextSize(14);
        titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        TextPaint textPaint = titleLabel.getPaint();
        textPaint.setFakeBoldText(false);
        addView(titleLabel);

        //标题切换器
        tabTitleView = new TabTitleView(context);
        tabTitleView.setId(View.generateViewId());
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {

                currentIndex = index;
                // Skips the pager call when it already shows the requested page; this tab path
                // passes true as the second argument, while the pager callback below passes false.
                if (viewPager.getCurrentItem() != currentIndex)
                {
                    viewPager.setCurrentItem(currentIndex, true);
                }
                makeConstraint();
            }

            @Override
            public boolean canSelectIndex(int index) {
                // Every tab may be selected.
                return true;
            }
        };

        String[] titles = {"风格","服装"};
        tabTitleView.setTitles(titles);
        tabTitleView.setLeftAligned(true);

        addView(tabTitleView);

        //创建内容加载区间
        viewPager = new NoScrollViewPager(context);
        viewPager.setId(View.generateViewId());
        int pageMargin = ConstraintTool.dpToPx(10, context);
        viewPager.setPageMargin(pageMargin);
        addView(viewPager);

        //创建选择图标
        ArrayList<View> views = new ArrayList<View>();
        styleListView = new PersonStyleLoraListCellView(context);
        clothingListView = new PersonClothingLoraListCellView(context);

        // Page order must match the titles array: style first, then clothing.
        views.add(styleListView);
        views.add(clothingListView);


        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(views);
        viewPager.setAdapter(adapter);
        // Starts on the style page, matching currentIndex's default of 0.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int index) {
                // Mirrors the tab listener, so both paths update currentIndex and the layout in
                // the same way.
                currentIndex = index;
                if (viewPager.getCurrentItem() != currentIndex)
                {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                makeConstraint();
            }
        });

        makeConstraint();
    }

    public String get_current_lora_triggerWords()
    {
        String style = styleListView.get_current_lora_triggerWords();
        String clothing = clothingListView.get_current_lora_triggerWords();

        String warning = "";
        // Joins with ", " only when both lists return text. Otherwise the non-empty one is
        // returned as is, or the empty string when neither has text, so no separator is added
        // beside an empty side.
        if (style.length() > 0 && clothing.length() > 0)
        {
            warning = String.format("%s, %s", style, clothing);
        }
        else if (style.length() > 0)
        {
            warning = style;
        }
        else if (clothing.length() > 0)
        {
            warning = clothing;
        }
        else
        {
            warning = "";
        }

        return warning;
    }

    public ArrayList<Integer> get_current_lora_type_arrayList()
    {
        // Builds a new list and only reads the two returned lists; style ids come first, so style
        // [1] and clothing [103] give [1, 103].
        ArrayList<Integer> loraTypes = new ArrayList<Integer>();

        ArrayList<Integer> style = styleListView.get_current_lora_type_arrayList();
        ArrayList<Integer> clothing = clothingListView.get_current_lora_type_arrayList();

        for (int i=0;i<style.size();i++)
        {
            int loraType = style.get(i);
            loraTypes.add(loraType);
        }

        for (int i=0;i<clothing.size();i++)
        {
            int loraType = clothing.get(i);
            loraTypes.add(loraType);
        }

        return loraTypes;
    }

    public void setAIPaintingActivity(AIPaintingActivity activity)
    {
        // The style list builds its limit dialog on this activity, so call this before the user
        // can reach that list's selection limit; the clothing list only stores it.
        styleListView.activity = activity;
        clothingListView.activity = activity;
    }
}
