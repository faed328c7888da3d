/*
 * Builds the argument panel for a rectangular layer mask: a tab strip above a pager that holds
 * five pages (position, size, corner radius, rotation, feather), each driven by GearSliderView
 * sliders. Every slider listener calls one update method. That method reads the current layer from
 * the WindowInfo singleton, writes the slider value into that layer's rectMask and shows the value
 * as text. It then asks the activity's maskEditView to update the key frame (only when key frames
 * exist) and to refresh. The tab strip and the pager both write selectedTab, and a pre-draw
 * listener reruns makeConstraint whenever the view's size changes.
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

/**
 * Needs an EditImageActivity, not a plain Context, because every update method reaches
 * activity.previewLayout.maskEditView.
 */
public class LayerMaskInfo_Rect_ArgPage extends ConstraintLayout
{
    //当前Activity
    public EditImageActivity activity = null;

    //顶部选项
    public TabTitleView tabTitle;
    /**
     * Index of the shown page, 0 to 4 in the order of the titles array; both the tab strip
     * listener and the pager callback write it.
     */
    public int selectedTab;
    //标签页控制器
    public ViewPager pager;
    //位置页
    public PosPage posPage;
    //大小页
    public SizePage sizePage;
    //圆角页
    public CornerRadiusPage cornerRadiusPage;
    //旋转页
    public RotationPage rotationPage;
    //羽化页
    public FeatherSliderPage featherPage;

    //上次绘画时视图宽
    public int lastWidth = 0;
    //上次绘画时视图高
    public int lastHeight = 0;

    //创建约束
    public final void makeConstraint()
    {
        // A new object is built on every call, so the result depends only on the views' current
        // ids and dp values, and the pre-draw listener can rerun this method without leftover
        // state.
        ConstraintSet constraint = new ConstraintSet();

        constraint.connect(this.tabTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraint.connect(this.tabTitle.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraint.connect(this.tabTitle.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraint.constrainHeight(this.tabTitle.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // The pager is placed relative to tabTitle's id, so tabTitle must already have its
        // generated id; the constructor sets all ids before it first calls this method.
        constraint.connect(this.pager.getId(), ConstraintSet.TOP, this.tabTitle.getId(), ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5, this.getContext()));
        constraint.connect(this.pager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraint.connect(this.pager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraint.constrainHeight(this.pager.getId(), ConstraintTool.dpToPx(70, this.getContext()));

        constraint.applyTo(this);
        this.setConstraintSet(null);
    }

    //预绘画监听器
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    //构造函数
    public LayerMaskInfo_Rect_ArgPage(EditImageActivity activity)
    {
        super(activity);

        this.activity = activity;

        //创建顶部选项
        this.tabTitle = new TabTitleView(activity);
        // Ids are generated before makeConstraint runs, since every constraint entry refers to
        // views by id.
        this.tabTitle.setId(View.generateViewId());
        this.tabTitle.indexChangeListener = new TabTitleView.OnTabIndexChangeListener()
        {
            @Override
            public void onTabIndexChanged(int index)
            {
                LayerMaskInfo_Rect_ArgPage.this.selectedTab = index;

                // Skips the pager call when the pager already shows that index, so tapping the
                // current tab does nothing further.
                if(pager.getCurrentItem() != selectedTab)
                    pager.setCurrentItem(selectedTab, true);
            }

            @Override
            public boolean canSelectIndex(int index)
            {
                // Every tab can be chosen; no page is ever blocked.
                return true;
            }
        };
        // The title order must match the order in which pages are added to viewList below, because
        // the tab index and the pager position are used as the same number.
        String[] stringArray = new String[]{"位置", "大小", "圆角", "旋转", "羽化"};
        this.tabTitle.setTitles(stringArray);
        this.addView(this.tabTitle);

        //创建标签页容器
        this.pager = new NoScrollViewPager(activity);
        this.pager.setId(View.generateViewId());
        this.pager.setPageMargin(ConstraintTool.dpToPx(10, activity));
        this.addView(this.pager);

        // Pages are added in the order position, size, corner radius, rotation, feather, which
        // gives pager positions 0 to 4.
        ArrayList<View> viewList = new ArrayList<>();
        //创建位置页
        posPage = new PosPage(activity);

        // The during-drag and end callbacks call the same update, so the mask follows the thumb
        // while dragging and the final value is written once more when the drag ends.
        posPage.sliderX.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateCenterX();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateCenterX();
            }
        });

        posPage.sliderY.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateCenterY();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateCenterY();
            }
        });

        viewList.add(posPage);
        //创建大小页
        sizePage = new SizePage(activity);

        // Width and height sliders are set to the range 0 to 1, and updateWidth and updateHeight
        // copy the slider value unchanged into rectMask.
        sizePage.sliderWidth.setMinValue(0);
        sizePage.sliderWidth.setMaxValue(1);

        sizePage.sliderHeight.setMinValue(0);
        sizePage.sliderHeight.setMaxValue(1);

        sizePage.sliderWidth.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateWidth();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateWidth();
            }
        });

        sizePage.sliderHeight.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateHeight();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateHeight();
            }
        });

        viewList.add(sizePage);
        //创建圆角页
        cornerRadiusPage = new CornerRadiusPage(activity);

        cornerRadiusPage.slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateCornerRadius();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateCornerRadius();
            }
        });

        viewList.add(cornerRadiusPage);
        //创建旋转页
        rotationPage = new RotationPage(activity);

        // The coarse and fine sliders edit the same angle; each update method copies its value
        // onto the other slider.
        rotationPage.coarseSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateRotation();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateRotation();
            }
        });

        rotationPage.fineSlider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateRotationFine();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateRotationFine();
            }
        });

        viewList.add(rotationPage);
        //创建羽化页
        this.featherPage = new FeatherSliderPage(activity);

        this.featherPage.slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateFeather();
            }

            @Override
            public void valueChangedEnd(float value) {
                LayerMaskInfo_Rect_ArgPage.this.updateFeather();
            }
        });

        viewList.add(this.featherPage);
        //将列表加入控制器
        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(viewList);
        this.pager.setAdapter(adapter);
        // Starts on the position page, which matches selectedTab's default of 0.
        this.pager.setCurrentItem(0);

        //当切换标签页时
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                //NOOP
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps selectedTab in step when the pager reports a new position; unlike the tab
                // strip listener, the follow-up pager call here passes false.
                LayerMaskInfo_Rect_ArgPage.this.selectedTab = position;

                if(pager.getCurrentItem() != selectedTab)
                    pager.setCurrentItem(selectedTab, false);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                //NOOP
            }
        });

        // Runs once here so the layout has constraints before the first draw; the pre-draw
        // listener below reruns it on size changes.
        this.makeConstraint();

        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                int width = LayerMaskInfo_Rect_ArgPage.this.getWidth();
                int height = LayerMaskInfo_Rect_ArgPage.this.getHeight();

                // lastWidth and lastHeight start at 0, so the first draw with a non-zero size
                // rebuilds the constraints. Later draws rebuild only when the size changes; for
                // example, 1080x300 followed by 1080x300 again does nothing.
                if(LayerMaskInfo_Rect_ArgPage.this.lastWidth != width || LayerMaskInfo_Rect_ArgPage.this.lastHeight != height)
                {
                    LayerMaskInfo_Rect_ArgPage.this.makeConstraint();

                    LayerMaskInfo_Rect_ArgPage.this.lastWidth = width;
                    LayerMaskInfo_Rect_ArgPage.this.lastHeight = height;
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    //更新圆角
    public void updateCornerRadius()
    {
        // Acts on whichever layer is current at call time; that layer must have a non-null
        // rectMask and rectMaskKeyFrames.
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.cornerRadiusPage.slider.getCurrentValue();
        layer.rectMask.cornerRadius = value;

        DecimalFormat df = new DecimalFormat("0.00");
        // The 0.00 pattern keeps two decimals with DecimalFormat's default half-even rounding, so
        // 0.125 shows as 0.12 and 0.5 as 0.50.
        this.cornerRadiusPage.valueView.setText(df.format(value));

        // The key frame is updated only when the mask already has key frames, and only after the
        // field is written, so the model already holds the new value at that point; refresh runs
        // in every case.
        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新羽化
    public void updateFeather()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        float value = this.featherPage.slider.getCurrentValue();
        layer.rectMask.feather = value;

        DecimalFormat df = new DecimalFormat("0.00");
        this.featherPage.valueView.setText(df.format(value));

        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新中心点X
    public void updateCenterX()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        //计算X轴新值
        PointF old_pos = layer.rectMask.center_tex_pos;
        float newX = this.posPage.sliderX.getCurrentValue();
        // A new PointF is built instead of changing old_pos in place, so y is kept and any other
        // holder of the old object does not see the change.
        PointF new_pos = new PointF(newX, old_pos.y);

        layer.rectMask.center_tex_pos = new_pos;

        //更新文本内容
        DecimalFormat df = new DecimalFormat("0.00");
        String text = df.format(this.posPage.sliderX.getCurrentValue());
        this.posPage.valueX.setText(text);

        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新中心点Y
    public void updateCenterY()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        //计算Y轴轴新值
        PointF old_pos = layer.rectMask.center_tex_pos;
        float newY = this.posPage.sliderY.getCurrentValue();
        // Same as updateCenterX with the axes swapped: x comes from the old center, and only y
        // takes the slider value.
        PointF new_pos = new PointF(old_pos.x, newY);

        layer.rectMask.center_tex_pos = new_pos;

        //更新文本内容
        DecimalFormat df = new DecimalFormat("0.00");
        String text = df.format(this.posPage.sliderY.getCurrentValue());
        posPage.valueY.setText(text);

        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新旋转角度(粗调)
    public void updateRotation()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        // The slider gives degrees and the mask stores radians; for example, 90 becomes 90 / 180 *
        // 3.1415925, about 1.5708.
        layer.rectMask.angle = this.rotationPage.coarseSlider.getCurrentValue() / 180.0f * 3.1415925f;

        // Degrees are shown with one decimal; 45.25 shows as 45.2 under half-even rounding.
        DecimalFormat df = new DecimalFormat("0.0");
        String angleText = df.format(this.rotationPage.coarseSlider.getCurrentValue());
        this.rotationPage.valueText.setText(angleText);

        //更细调(值同步)
        this.rotationPage.fineSlider.setCurrentValue_only(this.rotationPage.coarseSlider.getCurrentValue());

        // Before this point the fine slider was set to the same degree value through
        // setCurrentValue_only. The fine slider's own listener calls updateRotationFine, which
        // copies back onto this slider, so the two updates must not end up triggering each other.
        if(layer.rectMaskKeyFrames.hasKeyFrames())
            activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新旋转角度(细调)
    public void updateRotationFine()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        // Uses the same conversion as updateRotation, so both sliders store the angle in the same
        // unit.
        layer.rectMask.angle = this.rotationPage.fineSlider.getCurrentValue() / 180.0f * 3.1415925f;

        DecimalFormat df = new DecimalFormat("0.0");
        String angleText = df.format(this.rotationPage.fineSlider.getCurrentValue());
        this.rotationPage.valueText.setText(angleText);

        //更粗调(值同步)
        this.rotationPage.coarseSlider.setCurrentValue_only(this.rotationPage.fineSlider.getCurrentValue());

        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新宽度
    public void updateWidth()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        // The slider value, held between 0 and 1 by the constructor, is stored as is with no
        // scaling.
        layer.rectMask.width = this.sizePage.sliderWidth.getCurrentValue();

        DecimalFormat df = new DecimalFormat("0.00");
        this.sizePage.valueWidth.setText(df.format(this.sizePage.sliderWidth.getCurrentValue()));

        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }

    //更新高度
    public void updateHeight()
    {
        LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        layer.rectMask.height = this.sizePage.sliderHeight.getCurrentValue();

        DecimalFormat df = new DecimalFormat("0.00");
        this.sizePage.valueHeight.setText(df.format(this.sizePage.sliderHeight.getCurrentValue()));


        if(layer.rectMaskKeyFrames.hasKeyFrames())
            this.activity.layerMaskViewsManager.bottomToolView.addKeyFrame();
        this.activity.layerMaskViewsManager.bottomToolView.refreshLayerMask();
    }
}
