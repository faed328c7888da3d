/*
 * Builds the editing panel for an oval layer mask: a tab strip over a pager holding position,
 * size, rotation and feather slider pages. Every slider callback writes into the ovalMask of the
 * layer WindowInfo reports as current, updates the matching value label, rebuilds the mask through
 * the render view only while ovalMaskState is active, and always redraws. currentPage is shared by
 * the tab listener and the pager listener, and tab taps move the pager. Layout comes from a
 * ConstraintSet applied in the constructor and reapplied by a pre-draw listener whenever the
 * panel's width or height changes.
 */
package com.torderix.demo.EditImage.LayerMask;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.GearSliderView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LayerMaskInfo_Oval_ArgPage extends ConstraintLayout
{
    /**
     * Used by every update method to reach editView.renderView, so it must be non-null from
     * construction on.
     */
    public EditImageActivity activity = null;
    public LayerMaskInfo_Oval_ArgPage(EditImageActivity activity){
        super(activity);
        this.activity = activity ;

        //TabTitleView
        tabTitleView = new TabTitleView(activity) ;
        int tab_title_view_id = View.generateViewId() ;
        tabTitleView.setId(tab_title_view_id);
        // On a tap the index goes into currentPage and the pager scrolls smoothly to it, but only
        // when it shows a different page.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int tabIndex) {
                currentPage = tabIndex ;
                if(viewPager.getCurrentItem() != currentPage){
                    //改变界面

                    viewPager.setCurrentItem(currentPage,true);

                }
            }

            @Override
            public boolean canSelectIndex(int tabIndex) {
                // No tab is ever refused.
                return true;
            }
        };
        // Four titles for four pages; the order must match the pages list below, because a tab
        // index is passed straight to the pager as a page index.
        String[] titles = {"位置","大小","旋转","羽化"} ;
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        //ViewPager
        viewPager = new NoScrollViewPager(activity);
        int view_pager_id = View.generateViewId();
        viewPager.setId(view_pager_id);
        // Leaves a 10 dp gap between pages.
        viewPager.setPageMargin(ConstraintTool.dpToPx(10,activity));
        addView(viewPager);

        // Pages get indices in insertion order: position 0, size 1, rotation 2, feather 3.
        ArrayList<View> pages = new ArrayList<View>();

        // No slider range is set here, so the position sliders keep whatever range PosPage gives
        // them.
        posPage = new PosPage(activity);
        // Both the live and end callbacks update the mask, so it tracks the drag and settles on
        // the released value.
        posPage.sliderX.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updatePos();
            }

            @Override
            public void valueChangedEnd(float value) {
                updatePos();
            }
        });
        // The Y slider has its own method so the x of the center stays untouched.
        posPage.sliderY.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updatePosY();
            }

            @Override
            public void valueChangedEnd(float value) {
                updatePosY();
            }
        });
        pages.add(posPage);

        // Width and height are separate sliders, each writing only its own field of ovalMask.
        sizePage = new SizePage(activity);
        sizePage.sliderWidth.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateWidth();
            }

            @Override
            public void valueChangedEnd(float value) {
                updateWidth();
            }
        });
        sizePage.sliderHeight.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateHeight();
            }

            @Override
            public void valueChangedEnd(float value) {
                updateHeight();
            }
        });
        pages.add(sizePage);

        rotationPage = new RotationPage(activity);
        // Coarse and fine sliders write the same angle field and copy their value onto each other
        // so the pair stays in step.
        rotationPage.coarseSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateRotation();
            }

            @Override
            public void valueChangedEnd(float value) {
                updateRotation();
            }
        });
        rotationPage.fineSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateRotationFine();
            }

            @Override
            public void valueChangedEnd(float value) {
                updateRotationFine();
            }
        });
        pages.add(rotationPage);

        featherPage = new FeatherSliderPage(activity);
        featherPage.slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateFeather();
            }

            @Override
            public void valueChangedEnd(float value) {
                updateFeather();
            }
        });
        pages.add(featherPage);

        // The adapter serves the pages list in its insertion order.
        HomePageActivity.PickingImagePagerAdapter adapter =  new HomePageActivity.PickingImagePagerAdapter(pages) ;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // Only page selection matters; the scroll callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage always follows the page the pager has just selected.
                currentPage = position ;
                if(viewPager.getCurrentItem() != currentPage){
                    //改变界面
                    viewPager.setCurrentItem(currentPage,false);
                }
            }
        });

        //make constraint
        makeConstraint();
        //rebuild the constraints whenever the size changes
        final ViewTreeObserver.OnPreDrawListener viewTreeObserver =  new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Because lastWidth and lastHeight start at 0, the first pre-draw with a real size
                // always rebuilds the constraints.
                int width = getWidth();
                int height = getHeight();

                if(lastWidth != width || lastHeight != height){
                    makeConstraint();
                    lastWidth = width ;
                    lastHeight = height ;
                }

                // Returning true lets drawing continue every frame.
                return true;
            }
        } ;

        getViewTreeObserver().addOnPreDrawListener(viewTreeObserver);
        // Keeps a reference to the listener so it can be removed on detach and added again on attach.
        preDrawListener = viewTreeObserver;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }
    /**
     * Lays out a 30 dp full-width tab strip at the top and a 70 dp full-width pager 5 dp under it;
     * the content height is fixed and does not depend on the panel size.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet =  new ConstraintSet();


        //TabTitleView
        constraintSet.connect(tabTitleView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);//top
        constraintSet.connect(tabTitleView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);//left
        constraintSet.connect(tabTitleView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);//right
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30,getContext()));

        //ViewPager
        constraintSet.connect(viewPager.getId(),ConstraintSet.TOP,tabTitleView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5,getContext()));
        constraintSet.connect(viewPager.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);//left
        constraintSet.connect(viewPager.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);//right
        constraintSet.constrainHeight(viewPager.getId(), ConstraintTool.dpToPx(70,getContext()));

        // Applies to the two children added in the constructor, whose ids were generated before
        // this call.
        constraintSet.applyTo(this);

        setConstraintSet(null);
    }

    public TabTitleView tabTitleView ;

    public ViewPager viewPager ;
    /**
     * Shared by the tab and pager listeners as the visible page index.
     */
    public int currentPage ;

    /**
     * Size seen at the last rebuild; compared on every pre-draw.
     */
    public int lastWidth = 0 ;
    public int lastHeight = 0 ;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public PosPage posPage ;
    public SizePage sizePage ;
    public RotationPage rotationPage ;
    public FeatherSliderPage featherPage ;

    /**
     * Stores the feather value on the current layer's oval mask and shows two decimals, so 0.456
     * displays as "0.46".
     */
    public void updateFeather(){

        // A current layer must exist; the fields are read without a null check.
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = featherPage.slider.getCurrentValue() ;
        layer_info.ovalMask.feather = value ;

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(value);
        featherPage.valueView.setText(value_str);

        // Only an active oval mask is rebuilt; an inactive one just gets a redraw.
        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }

    /**
     * Builds a new center point from the slider x and the old y; center (0.3, 0.7) with slider 0.5
     * becomes (0.5, 0.7).
     */
    public void updatePos(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        PointF old_value = layer_info.ovalMask.center_tex_pos ;
        float new_value_x = posPage.sliderX.getCurrentValue() ;
        layer_info.ovalMask.center_tex_pos = new PointF(new_value_x,old_value.y);

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(posPage.sliderX.getCurrentValue());
        posPage.valueX.setText(value_str);

        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }

    /**
     * Keeps the old x and takes y from the slider; center (0.3, 0.7) with slider 0.2 becomes (0.3,
     * 0.2).
     */
    public void updatePosY(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        PointF old_value = layer_info.ovalMask.center_tex_pos ;
        float new_value_y = posPage.sliderY.getCurrentValue() ;
        layer_info.ovalMask.center_tex_pos = new PointF(old_value.x,new_value_y );

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(posPage.sliderY.getCurrentValue());
        posPage.valueY.setText(value_str);

        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }

    /**
     * Converts the coarse slider's degrees to radians for the mask, so 45 becomes 45 / 180 ×
     * 3.1415926 ≈ 0.7854.
     */
    public void updateRotation(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.rotationPage.coarseSlider.getCurrentValue();
        //degrees to radians
        layer_info.ovalMask.angle = value/180.0f*3.1415926f ;

        // The label shows degrees, not the stored radians, with one decimal: 12.34 displays as
        // "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        String value_str = df.format(this.rotationPage.coarseSlider.getCurrentValue());
        this.rotationPage.valueText.setText(value_str);

        //update fine slider
        this.rotationPage.fineSlider.setCurrentValue_only(this.rotationPage.coarseSlider.getCurrentValue());

        // The fine slider has been set to the coarse value, so both sliders show one angle before
        // the mask is rebuilt.
        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();
    }

    /**
     * The fine slider drives the angle here and the coarse slider is moved to match, the reverse
     * of updateRotation.
     */
    public void updateRotationFine(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.rotationPage.fineSlider.getCurrentValue();
        //degrees to radians
        layer_info.ovalMask.angle = value/180.0f*3.1415926f ;

        DecimalFormat df = new DecimalFormat("0.0");
        String value_str = df.format(this.rotationPage.fineSlider.getCurrentValue());
        this.rotationPage.valueText.setText(value_str);

        //update coarse slider
        this.rotationPage.coarseSlider.setCurrentValue_only(this.rotationPage.fineSlider.getCurrentValue());

        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();
    }

    /**
     * Writes the width slider value as is into ovalMask.width and labels it with two decimals, for
     * example 0.5 shows as "0.50".
     */
    public void updateWidth(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.sizePage.sliderWidth.getCurrentValue() ;
        layer_info.ovalMask.width = value ;

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(value);
        this.sizePage.valueWidth.setText(value_str);

        // Rebuilds the mask only while the oval mask is active, then always redraws.
        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }

    /**
     * Same flow as updateWidth for ovalMask.height, leaving the width unchanged.
     */
    public void updateHeight(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.sizePage.sliderHeight.getCurrentValue() ;
        layer_info.ovalMask.height = value ;

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(value);
        this.sizePage.valueHeight.setText(value_str);

        // An inactive oval mask keeps the new height but is only redrawn, not rebuilt.
        if(layer_info.maskType == 3){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }
}
