/*
 * Provides the bottom panel of the light effect editor: a tab strip over a paged container of
 * eight setting pages, plus a "丁达尔光线" title row and a done button. The pages' controls are the
 * single source of UI state. `get_current_ui_lightInfo` gathers them into a `LightInfo`, and
 * `setUiFromLightInfo` pushes one back. `saveKeyFrame` stores that state either as a key frame at
 * the current timeline position or as the layer's static light, then sends it to
 * `FPTordeRixView`. `refreshFromLayer` goes the other way: it loads the layer's light
 * (interpolated when key frames exist) into the UI and re-renders. `setEditImageActivity` must be
 * called before any of this.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.LightInfo;
import com.torderix.demo.EditImage.LayerModel.LightItem;
import com.torderix.demo.EditImage.LayerModel.LightKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LightMask.LightThresholdMaskBottomToolView;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.sdk.FPTordeRixView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class LightBottomToolView extends ConstraintLayout {
    public EditImageActivity activity = null;

    public TabTitleView tabTitleView;

    public ViewPager pager;
    public LightTypePage typePage;
    public LightDensityPage densityPage;
    public LightWeightPage weightPage;
    public LightThresholdPage thresholdPage;
    public LightColorPage colorPage;
    public LightAberrationChannelPage aberrationPage;
    public LightSamplesPage samplesPage;
    public LightDirectionPage directionPage;

    /**
     * Index into the pager, not into the tab titles. From tab 5 onward the two differ by one.
     */
    public int selectedIndex;

    public View divider;
    public TextView tyndallLabel; // 丁达尔光线
    public DoneView doneView;

    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        // The tab strip spans the full width at the top, 30dp high.
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(pager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(pager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(pager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        // The pager fills the space from 5dp below the tabs down to 65dp above the bottom. That
        // 65dp band holds the divider and the 40dp footer row.
        constraintSet.connect(pager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));

        constraintSet.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1, getContext()));

        // The title spans the width between 10dp side margins, with the done view overlapping its
        // right end.
        constraintSet.connect(tyndallLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(tyndallLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(tyndallLabel.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(tyndallLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(doneView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public LightBottomToolView(Context context) {
        super(context);

        tabTitleView = new TabTitleView(context);
        tabTitleView.setId(View.generateViewId());
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public boolean canSelectIndex(int index) {
                // Tab 4 has no pager page. Returning false keeps the tab from being selected;
                // instead, the layer's mask bitmap is loaded into the mask page and the view's
                // light is set from default-constructed LightInfo values before page 17 is pushed.
                if (index == 4) {
                    // 进入【遮罩】
                    LightThresholdMaskBottomToolView mcView = activity.lightMaskViewsManager.bottomToolView;
                    Bitmap mask_bitmap = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightThresholdMaskBitmap;
                    mcView.activity.lightMaskViewsManager.gestureView.setMaskImageBitmap(mask_bitmap);
                    LightInfo lightInfo = new LightInfo();
                    FPTordeRixView glView = mcView.activity.mTordeRixView;
                    glView.setLight(lightInfo.lightType, lightInfo.direction.x, lightInfo.direction.y, lightInfo.enabled, lightInfo.intensity,
                            lightInfo.diffuseStrength, lightInfo.specularStrength, lightInfo.softness, lightInfo.radius,
                            lightInfo.range, lightInfo.colorMode, lightInfo.blendMode, lightInfo.ambient,
                            lightInfo.contrast, lightInfo.saturation, lightInfo.shadowMode, 0);
                    activity.setPageType(17, EditImageActivity.PageShowType.push, true, null);

                    return false;
                }
                return true;
            }

            @Override
            public void onTabIndexChanged(int index) {
                // tab 4 opens the mask page instead of a pager page, so later tabs map one page back
                if (index > 4)
                    index -= 1;
                // Example: tab 6 ("偏色") becomes index 5, which is aberrationPage in viewList. Tab
                // 3 stays 3, which is thresholdPage.
                selectedIndex = index;
                int realindex = pager.getCurrentItem();
                // The pager is moved only when it is not already on that page, which avoids a
                // redundant animated jump.
                if(realindex != selectedIndex){
                    pager.setCurrentItem(selectedIndex, true);
                }
            }
        };
        // Title order must stay in step with viewList plus the extra mask tab at position 4.
        // Adding or reordering a page means updating both lists and the index shift in
        // onTabIndexChanged.
        String[] titles = {"光源", "长度","强度", "阈值", "遮罩", "光色", "偏色", "质量", "方向"};
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        pager = new NoScrollViewPager(context);
        pager.setId(View.generateViewId());
        pager.setPageMargin(ConstraintTool.dpToPx(10, context));
        addView(pager);

        ArrayList<View> viewList = new ArrayList<>();
        typePage = new LightTypePage(context);
        viewList.add(typePage);
        densityPage = new LightDensityPage(context);
        viewList.add(densityPage);
        weightPage = new LightWeightPage(context);
        viewList.add(weightPage);
        thresholdPage = new LightThresholdPage(context);
        viewList.add(thresholdPage);
        colorPage = new LightColorPage(context);
        viewList.add(colorPage);
        aberrationPage = new LightAberrationChannelPage(context);
        viewList.add(aberrationPage);
        samplesPage = new LightSamplesPage(context);
        viewList.add(samplesPage);
        directionPage = new LightDirectionPage(context);
        viewList.add(directionPage);
        // Pages are held in list order, so a page's pager index is its position in viewList.
        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(viewList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps selectedIndex equal to the pager's current page whenever the page changes.
                selectedIndex = position;
                int realindex = pager.getCurrentItem();
                if(realindex != selectedIndex){
                    pager.setCurrentItem(selectedIndex, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        divider = new View(context);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());

        tyndallLabel = new TextView(context);
        tyndallLabel.setId(View.generateViewId());
        tyndallLabel.setText("丁达尔光线");
        tyndallLabel.setTextColor(Color.WHITE);
        tyndallLabel.setTextSize(14);
        tyndallLabel.setGravity(Gravity.CENTER);
        addView(tyndallLabel);

        doneView = new DoneView(context);
        doneView.setId(View.generateViewId());
        addView(doneView);

        // The divider is added last, after the footer views it borders.
        addView(divider);


        makeConstraint();
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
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
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Consuming every touch keeps taps on empty parts of the panel from reaching the views behind
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * The light is built from the current UI controls, not from the layer model. Callers must
     * therefore update the controls first.
     */
    public void applyLightToImage() {
        LightInfo info = get_current_ui_lightInfo();
        FPTordeRixView glView = activity.mTordeRixView;
        glView.setLight(info.lightType, info.direction.x, info.direction.y, info.enabled, info.intensity,
                info.diffuseStrength, info.specularStrength, info.softness, info.radius,
                info.range, info.colorMode, info.blendMode, info.ambient,
                info.contrast, info.saturation, info.shadowMode, 0);
    }
    /**
     * Any running playback is stopped first so that the current PTS is stable. When the layer has
     * key frames, the UI state either replaces the frame at the playhead or becomes a new frame at
     * the current time. Without key frames it simply becomes the layer's static lightInfo. Either
     * way the image is re-rendered from the UI afterwards.
     */
    public void saveKeyFrame() {
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }
        LightItem item = new LightItem();
        item.time = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        item.info = get_current_ui_lightInfo();
        LightKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightKeyFrameInfo;
        if (keyFrameInfo.hasKeyFrames()) {
            int keyFrameIndex = activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
            // A non-negative index means the playhead is on an existing key frame. The new item
            // keeps that frame's easeIn/easeOut so editing values does not reset its curve.
            if (keyFrameIndex >= 0) {
                LightItem _item = (LightItem) keyFrameInfo.keyFrames.get(keyFrameIndex);
                item.setCurveStyle(_item.getCurveStyle(), _item.getSensitivity());
                keyFrameInfo.keyFrames.set(keyFrameIndex, item);
                // keep key frames ordered by time
                keyFrameInfo.keyFrames.sort(new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return Double.compare(((LightItem) o1).time, ((LightItem) o2).time);
                    }
                });
            }
            else {
                keyFrameInfo.keyFrames.add(item);
                // keep key frames ordered by time
                keyFrameInfo.keyFrames.sort(new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return Double.compare(((LightItem) o1).time, ((LightItem) o2).time);
                    }
                });
                // A frame was added, so the timeline's key frame markers are refreshed from the
                // new time list.
                activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFrameTimes());
            }
        }
        else {
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightInfo = item.info;
        }
        applyLightToImage();
    }


    public void setEditImageActivity(EditImageActivity activity) {
        this.activity = activity;
        typePage.activity = activity;
        densityPage.editImageActivity = activity;
        weightPage.activity = activity;
        thresholdPage.activity = activity;
        aberrationPage.activity = activity;
        samplesPage.editImageActivity = activity;
        directionPage.editImageActivity = activity;
        // colorPage stores the activity in a field with a different name (editImageActivity). All
        // pages' listeners dereference the activity, so this method must run before user input.
        colorPage.editImageActivity = activity;
    }

    public void setUiFromLightInfo(LightInfo info) {
        DecimalFormat fnum = new DecimalFormat("0.00");

        typePage.noneRadio.setSelected(info.lightType == 0);
        typePage.pointSourceRadio.setSelected(info.lightType == 1);
        activity.lightViewsManager.lightView.setLight_glpoint(info.direction);
        colorPage.autoRadio.setSelected(info.enabled);
        colorPage.customRadio.setSelected(!info.enabled);
        // intensity, diffuseStrength and specularStrength are shown as the red, green and blue of
        // the color swatch. For example, 1.0, 0.5 and 0.0 give argb(255, 255, 127, 0).
        // `get_current_ui_lightInfo` reverses this by dividing each channel by 255.
        colorPage.colorView.setColor(Color.argb(255, (int)(info.intensity * 255.0f), (int)(info.diffuseStrength * 255.0f), (int)(info.specularStrength * 255.0f)));
        densityPage.slider.setCurrentValue_only(info.softness);
        densityPage.valueLabel.setText(fnum.format(info.softness));
        weightPage.sliderView.setCurrentValue_only(info.radius);
        weightPage.valueView.setText(fnum.format(info.radius));
        thresholdPage.thresholdSlider.setCurrentValue_only(info.contrast);
        thresholdPage.thresholdValue.setText(fnum.format(info.contrast));
        thresholdPage.smoothSlider.setCurrentValue_only(info.saturation);
        thresholdPage.smoothValue.setText(fnum.format(info.saturation));
        thresholdPage.brightnessModeRadio.setSelected(info.shadowMode == 1);
        thresholdPage.colorModeRadio.setSelected(info.shadowMode == 0);
        aberrationPage.redGreenRadio.setSelected(info.blendMode == 1);
        aberrationPage.redBlueRadio.setSelected(info.blendMode == 2);
        aberrationPage.greenRedRadio.setSelected(info.blendMode == 3);
        aberrationPage.rangeSlider.setCurrentValue_only(info.ambient);
        aberrationPage.rangeValueText.setText(fnum.format(info.ambient));
        // range is stored as an int and displayed divided by 60. For example, range 30 shows as
        // 0.50.
        samplesPage.slider.setCurrentValue_only(info.range/60.0f);
        samplesPage.valueLabel.setText(fnum.format(info.range/60.0f));
        directionPage.inwardRadio.setSelected(info.colorMode == 0);
        directionPage.outwardRadio.setSelected(info.colorMode == 1);
        directionPage.bidirectionalRadio.setSelected(info.colorMode == 2);

    }

    public void refreshFromLayer() {
        // 刷新界面数值
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // Without a current layer there is nothing to show, and the UI is left unchanged.
        if (layerInfo == null) {
            return;
        }

        LightKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightKeyFrameInfo;
        LightInfo infoForUi = null;
        // With key frames, the UI shows the light interpolated at the current timeline position,
        // and the timeline markers are set from the frame times. Without them, the markers are
        // cleared and the layer's static light is shown.
        if (keyFrameInfo.hasKeyFrames()) {
            activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.getKeyFrameTimes());
            infoForUi = keyFrameInfo.interpolate(activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS()).getInfoCopy();
        }
        else {
            activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
            infoForUi = layerInfo.lightInfo;
        }
        setUiFromLightInfo(infoForUi);
        // The UI was just filled, so rendering from it applies the layer's light and its isFalling
        // flag to the view.
        applyLightToImage();
        activity.mTordeRixView.setIsFalling(WindowInfo.shareWindowInfo().getCurrentLayerInfo().isFalling);
    }

    /**
     * Builds a new LightInfo purely from the controls. Each radio group maps to an int: lightType
     * is 0 or 1, shadowMode is 0 or 1, and blendMode is 1, 2 or 3, falling back to 3 when neither
     * of the first two radios is selected.
     */
    public LightInfo get_current_ui_lightInfo() {
        LightInfo info = new LightInfo();
        if (typePage.noneRadio.getSelected()) {
            info.lightType = 0;
        }
        else {
            info.lightType = 1;
        }
        // The direction comes from the light page's point view, not from any page in this pager,
        // so activity.lightPage must be set.
        info.direction = activity.lightViewsManager.lightView.getLight_glpoint();
        if (colorPage.autoRadio.getSelected()) {
            info.enabled = true;
        }
        else {
            info.enabled = false;
        }
        int color = colorPage.colorView.getColor();
        // Unpacks the swatch's RGB bytes into 0–1 floats. For example, 0xFFFF7F00 yields 1.0,
        // about 0.498, and 0.0.
        info.intensity = ((color&0x00ff0000) >>16)/255.0f;
        info.diffuseStrength = ((color&0x0000ff00) >> 8)/255.0f;
        info.specularStrength = ((color&0x000000ff))/255.0f;
        info.softness = densityPage.slider.getCurrentValue();
        info.radius = weightPage.sliderView.getCurrentValue();
        info.contrast = thresholdPage.thresholdSlider.getCurrentValue();
        info.saturation = thresholdPage.smoothSlider.getCurrentValue();
        if (thresholdPage.brightnessModeRadio.getSelected()) {
            info.shadowMode = 1;
        }
        else {
            info.shadowMode = 0;
        }
        if (aberrationPage.redGreenRadio.getSelected()) {
            info.blendMode = 1;
        }
        else if (aberrationPage.redBlueRadio.getSelected()) {
            info.blendMode = 2;
        }
        else {
            info.blendMode = 3;
        }
        info.ambient = aberrationPage.rangeSlider.getCurrentValue();
        // Inverse of the divide-by-60 in setUiFromLightInfo, rounded to the nearest int. For
        // example, 0.51 × 60 = 30.6 gives 31.
        info.range = Math.round(samplesPage.slider.getCurrentValue() * 60.0f);
        // If no direction radio is selected, colorMode keeps the value that new LightInfo() gave
        // it.
        if (directionPage.inwardRadio.getSelected()) {
            info.colorMode = 0;
        }
        else if (directionPage.outwardRadio.getSelected()) {
            info.colorMode = 1;
        }
        else if (directionPage.bidirectionalRadio.getSelected()) {
            info.colorMode = 2;
        }

        return info;
    }

}
