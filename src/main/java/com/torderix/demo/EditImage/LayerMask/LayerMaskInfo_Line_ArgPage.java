/*
 * Builds the editing panel for a line-shaped layer mask: a tab strip above a pager of three slider
 * pages (position, rotation, feather). Each slider writes straight into the lineMask of the
 * current layer taken from WindowInfo, refreshes its value label, asks the render view to rebuild
 * the mask only while lineMaskState is active, and always requests a redraw. The tab strip and the
 * pager share currentPage, with tab taps driving the pager. Layout is built in code with a
 * ConstraintSet, once in the constructor and again from a pre-draw listener whenever the measured
 * size changes.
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

public class LayerMaskInfo_Line_ArgPage extends ConstraintLayout
{
    /**
     * Needed by every update method to reach editView.renderView; the constructor's caller must
     * pass a non-null activity.
     */
    public EditImageActivity activity = null;
    public LayerMaskInfo_Line_ArgPage(EditImageActivity activity){
        super(activity);
        this.activity = activity ;

        //TabTitleView
        tabTitleView = new TabTitleView(activity) ;
        int tab_title_view_id = View.generateViewId() ;
        tabTitleView.setId(tab_title_view_id);
        // Tab taps record the chosen index in currentPage and move the pager with a smooth scroll
        // only when it is not already on that page.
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
                // Always true, so every tab can be selected.
                return true;
            }
        };
        // Tab titles are in the same order as the pages list built below, so tab index N opens
        // page N.
        String[] titles = {"位置","旋转","羽化"} ;
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        //ViewPager
        viewPager = new NoScrollViewPager(activity);
        int view_pager_id = View.generateViewId();
        viewPager.setId(view_pager_id);
        // Adds a 10 dp gap between adjacent pages.
        viewPager.setPageMargin(ConstraintTool.dpToPx(10,activity));
        addView(viewPager);

        // Insertion order sets the page indices 0, 1 and 2 that the tab titles map to.
        ArrayList<View> pages = new ArrayList<View>();

        posPage = new PosPage(activity);
        // Position is kept on a 0 to 1 scale on both axes, matching the values written into
        // center_tex_pos.
        posPage.sliderX.setMinValue(0.0f);
        posPage.sliderX.setMaxValue(1.0f);
        posPage.sliderY.setMinValue(0.0f);
        posPage.sliderY.setMaxValue(1.0f);
        // Live drags and the final release both run updatePos, so the mask follows the finger and
        // ends on the released value.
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
        // The Y slider goes through its own method so only the y of the center changes.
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

        rotationPage = new RotationPage(activity);
        // Coarse and fine sliders both write the same angle and copy their value onto each other,
        // so either one can be used.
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

        // The adapter serves the pages list in order.
        HomePageActivity.PickingImagePagerAdapter adapter =  new HomePageActivity.PickingImagePagerAdapter(pages) ;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // Only onPageSelected acts; scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage equal to the page the pager reports as selected.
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
                // The first pre-draw with a non-zero size differs from the initial 0×0, so the
                // constraints are always rebuilt once after the first layout.
                int width = getWidth();
                int height = getHeight();

                if(lastWidth != width || lastHeight != height){
                    makeConstraint();
                    lastWidth = width ;
                    lastHeight = height ;
                }

                // Returning true lets the current draw pass go ahead.
                return true;
            }
        } ;

        getViewTreeObserver().addOnPreDrawListener(viewTreeObserver);
        // Keeps a reference to the registered listener so it can be removed on detach and added again on attach.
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
     * Puts the tab strip at the top, 30 dp tall and full width, and the pager 5 dp below it, 70 dp
     * tall and full width.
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

        // Writes the constraints onto the child views already added in the constructor; both views
        // must have their generated ids set first.
        constraintSet.applyTo(this);

        setConstraintSet(null);
    }

    public TabTitleView tabTitleView ;

    public ViewPager viewPager ;
    /**
     * Index of the visible page, written by both the tab listener and the pager listener.
     */
    public int currentPage ;

    /**
     * Last size seen by the pre-draw listener; starting at 0 forces the first rebuild.
     */
    public int lastWidth = 0 ;
    public int lastHeight = 0 ;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public PosPage posPage ;
    public RotationPage rotationPage ;
    public FeatherSliderPage featherPage ;

    /**
     * Takes the feather value from the slider, stores it on the current layer's line mask and
     * shows it with two decimals, so 0.456 displays as "0.46".
     */
    public void updateFeather(){

        // Assumes a current layer exists; a null result would throw on the first field access.
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = featherPage.slider.getCurrentValue() ;
        layer_info.lineMask.feather = value ;

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(value);
        featherPage.valueView.setText(value_str);

        // The mask is rebuilt only while the line mask is active; otherwise only the view is
        // redrawn.
        if(layer_info.maskType == 1){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }
    /**
     * Replaces center_tex_pos with a new point that takes x from the slider and keeps the old y;
     * with center (0.3, 0.7) and slider 0.5 the center becomes (0.5, 0.7).
     */
    public void updatePos(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        PointF old_value = layer_info.lineMask.center_tex_pos ;
        float new_value_x = posPage.sliderX.getCurrentValue() ;
        layer_info.lineMask.center_tex_pos = new PointF(new_value_x,old_value.y);

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(posPage.sliderX.getCurrentValue());
        posPage.valueX.setText(value_str);

        if(layer_info.maskType == 1){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }

    /**
     * Same as updatePos on the other axis; with center (0.3, 0.7) and slider 0.2 the center
     * becomes (0.3, 0.2).
     */
    public void updatePosY(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        PointF old_value = layer_info.lineMask.center_tex_pos ;
        float new_value_y = posPage.sliderY.getCurrentValue() ;
        layer_info.lineMask.center_tex_pos = new PointF(old_value.x,new_value_y );

        DecimalFormat df = new DecimalFormat("0.00");
        String value_str = df.format(posPage.sliderY.getCurrentValue());
        posPage.valueY.setText(value_str);

        if(layer_info.maskType == 1){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();

    }

    /**
     * The slider is in degrees and the mask stores radians: 90 becomes 90 / 180 × 3.1415926 ≈
     * 1.5708.
     */
    public void updateRotation(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.rotationPage.coarseSlider.getCurrentValue();
        //degrees to radians
        layer_info.lineMask.angle = value/180.0f*3.1415926f ;

        // The label keeps the degree value with one decimal, so 12.34 displays as "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        String value_str = df.format(this.rotationPage.coarseSlider.getCurrentValue());
        this.rotationPage.valueText.setText(value_str);

        //update fine slider
        this.rotationPage.fineSlider.setCurrentValue_only(this.rotationPage.coarseSlider.getCurrentValue());

        // The fine slider now matches the coarse value, so switching sliders continues from the
        // same angle.
        if(layer_info.maskType == 1){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();
    }

    /**
     * Mirrors updateRotation with the roles swapped: the fine slider sets the angle and the coarse
     * slider is moved to match.
     */
    public void updateRotationFine(){
        LayerInfo layer_info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.rotationPage.fineSlider.getCurrentValue();
        //degrees to radians
        layer_info.lineMask.angle = value/180.0f*3.1415926f ;

        DecimalFormat df = new DecimalFormat("0.0");
        String value_str = df.format(this.rotationPage.fineSlider.getCurrentValue());
        this.rotationPage.valueText.setText(value_str);

        //update coarse slider
        this.rotationPage.coarseSlider.setCurrentValue_only(this.rotationPage.fineSlider.getCurrentValue());

        if(layer_info.maskType == 1){
            activity.layerMaskViewsManager.bottomToolView.applyLayerMask();
        }

        activity.mTordeRixView.invalidate();
    }
}
