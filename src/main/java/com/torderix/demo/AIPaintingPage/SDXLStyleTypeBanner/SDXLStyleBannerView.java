/*
 * Builds the style picker for the AI painting page: a title label, a strip of eight category tabs
 * beside it, and a pager below that holds one style-list page per category. Tab taps and pager
 * callbacks both write selectedIndex, move the pager only when it is not already there, and
 * rebuild the layout. The name getters route to the page matching the tab strip's current index,
 * and setAIPaintingActivity hands the same activity to all eight pages. Titles, pages and getter
 * branches share one index order, so all three must change together.
 */
package com.torderix.demo.AIPaintingPage.SDXLStyleTypeBanner;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.util.ArrayList;

public class SDXLStyleBannerView extends ConstraintLayout {

    public TextView titleView;
    public TabTitleView tabTitleView;
    public ViewPager viewPager;
    /**
     * Last index written by the tab or pager callbacks. The getters read the tab strip's index
     * instead of this field.
     */
    public int selectedIndex;

    /**
     * One page per tab, in the same order as the titles array and the pager's view list.
     */
    public OfficeStyleListCellView officeStyleListCellView;
    public ADSStyleListCellView adsStyleListCellView;
    public ArtStyleListCellView artStyleListCellView;
    public FuturisticStyleListCellView futuristicStyleListCellView;
    public GameStyleListCellView gameStyleListCellView;
    public PhotoStyleListCellView photoStyleListCellView;
    public PapercraftStyleListCellView papercraftStyleListCellView;
    public OtherStyleListCellView otherStyleListCellView;

    /**
     * Rebuilt from a fresh constraint set on every call, so the title's width always reflects its
     * current text. It runs at construction and after every index change.
     */
    public void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint titlePaint = titleView.getPaint();
        int titleTextWidth = (int) titlePaint.measureText(titleView.getText().toString());
        // The title's width is the measured text plus 10dp, e.g. 96px of text at a density of 2
        // gives 116px.
        int titleWidth = titleTextWidth + ConstraintTool.dpToPx(10, getContext());

        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(titleView.getId(), titleWidth);
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The tab strip runs from the title's right edge to the parent's right, so it gets all the
        // width the title leaves.
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.centerVertically(tabTitleView.getId(), titleView.getId());
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));


        constraintSet.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The pager hangs below the title and fills the rest of the view down to the parent's
        // bottom.
        constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(viewPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    public SDXLStyleBannerView(@NonNull Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("风格(style)");
        titleView.setTextColor(0xffcccccc);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);


        tabTitleView = new TabTitleView(context);
        tabTitleView.setId(View.generateViewId());
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {
                // The index is recorded before the comparison, so the pager is moved only when its
                // current item differs, and a tap on the page already shown leaves the pager
                // alone.
                SDXLStyleBannerView.this.selectedIndex = index;
                if(SDXLStyleBannerView.this.viewPager.getCurrentItem() != SDXLStyleBannerView.this.selectedIndex){
                    SDXLStyleBannerView.this.viewPager.setCurrentItem(SDXLStyleBannerView.this.selectedIndex, true);
                }
                SDXLStyleBannerView.this.makeConstraint();
            }

            @Override
            public boolean canSelectIndex(int index) {
                // Every tab may be selected.
                return true;
            }
        };
        // Position in this array is the index used by the pager's view list and the getter
        // branches, e.g. "照片" at 5 maps to photoStyleListCellView.
        String[] titles = new String[]{"官方","广告","艺术","未来","游戏","照片","纸工艺","其它"};
        tabTitleView.setTitles(titles);
        tabTitleView.setLeftAligned(true);
        addView(tabTitleView);



        // NoScrollViewPager is stored in the ViewPager-typed field and gets a 10dp gap between pages.
        viewPager = new NoScrollViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(ConstraintTool.dpToPx(10, context));
        addView(viewPager);

        // Pages are added in the same order as titles, so a position in the view list equals the
        // tab index.
        ArrayList<View> viewList = new ArrayList<>();
        officeStyleListCellView = new OfficeStyleListCellView(context);viewList.add(officeStyleListCellView);
        adsStyleListCellView = new ADSStyleListCellView(context);viewList.add(adsStyleListCellView);
        artStyleListCellView = new ArtStyleListCellView(context);viewList.add(artStyleListCellView);
        futuristicStyleListCellView = new FuturisticStyleListCellView(context);viewList.add(futuristicStyleListCellView);
        gameStyleListCellView = new GameStyleListCellView(context);viewList.add(gameStyleListCellView);
        photoStyleListCellView = new PhotoStyleListCellView(context);viewList.add(photoStyleListCellView);
        papercraftStyleListCellView = new PapercraftStyleListCellView(context);viewList.add(papercraftStyleListCellView);
        otherStyleListCellView = new OtherStyleListCellView(context);viewList.add(otherStyleListCellView);


        // Reuses the home page's adapter class, which takes the prepared view list.
        HomePageActivity.PickingImagePagerAdapter pagerAdapter = new HomePageActivity.PickingImagePagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the tab listener: it stores the position, moves the pager only if its
                // current item differs, then rebuilds the layout.
                SDXLStyleBannerView.this.selectedIndex = position;
                if(SDXLStyleBannerView.this.viewPager.getCurrentItem() != SDXLStyleBannerView.this.selectedIndex){
                    SDXLStyleBannerView.this.viewPager.setCurrentItem(SDXLStyleBannerView.this.selectedIndex, false);
                }
                SDXLStyleBannerView.this.makeConstraint();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All three children exist by this point, which makeConstraint needs because it reads
        // their ids and the title's text.
        makeConstraint();
    }

    /**
     * Chooses the page by the tab strip's current index, 0 to 7. Any other index returns ""
     * without touching a page. For example, index 5 returns the title selected in
     * photoStyleListCellView.
     */
    public String get_current_name_cn(){
        if(tabTitleView.getTabIndex()==0) {
            return officeStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==1) {
            return adsStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==2) {
            return artStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==3) {
            return futuristicStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==4) {
            return gameStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==5) {
            return photoStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==6) {
            return papercraftStyleListCellView.get_current_name_cn();
        }else if(tabTitleView.getTabIndex()==7) {
            return otherStyleListCellView.get_current_name_cn();
        }else{
            return "";
        }
    }

    /**
     * Same routing as get_current_name_cn, but returns the page's englishName, e.g. "photo-hdr"
     * when tab 5 has HDR selected.
     */
    public String get_current_name_en(){
        if(tabTitleView.getTabIndex()==0) {
            return officeStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==1) {
            return adsStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==2) {
            return artStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==3) {
            return futuristicStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==4) {
            return gameStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==5) {
            return photoStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==6) {
            return papercraftStyleListCellView.get_current_name_en();
        }else if(tabTitleView.getTabIndex()==7) {
            return otherStyleListCellView.get_current_name_en();
        }else{
            return "";
        }
    }


    /**
     * Must run before any page can show its limit dialog, because pages such as
     * PhotoStyleListCellView pass this activity to that dialog.
     */
    public void setAIPaintingActivity(AIPaintingActivity activity){
        officeStyleListCellView.activity = activity;
        adsStyleListCellView.activity = activity;
        artStyleListCellView.activity = activity;
        futuristicStyleListCellView.activity = activity;
        gameStyleListCellView.activity = activity;
        photoStyleListCellView.activity = activity;
        papercraftStyleListCellView.activity = activity;
        otherStyleListCellView.activity = activity;
    }
}
