/*
 * Runs the bottom panel of the eye animation editing mode: a title tab strip and a pager of five
 * settings pages, an apply and a delete button, a divider, a title and a done view. refreshViews
 * switches the current layer into eye animation mode and copies its saved timing, percent,
 * amplitude and sensitivity values into the page sliders and labels. Apply turns those values and
 * the eye curves into six keyframes, delete clears them, and both end in updateButtonStates, which
 * recolors the buttons and pushes interpolated curves to the photo view through applyBezierCurves.
 * Everything reads the current layer from the WindowInfo singleton, and setEditImageActivity must
 * run before any of these methods or clicks.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.LayerModel.EyeAnimationInfo;
import com.torderix.demo.EditImage.LayerModel.EyeAnimationInfoItem;
import com.torderix.demo.EditImage.LayerModel.EyeAnimationKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.EyeAnimationKeyFrameInfo.TimestampComparator;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.ScaleTordeRixView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.HomePage.HomePageActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The view holds no keyframe state of its own: every method reads the current layer from
 * WindowInfo, so the panel always reflects whichever layer is current when a method runs.
 */
public class EyeAnimationBottomToolView extends ConstraintLayout {
    public TabTitleView tabTitleView;//标签
    public ViewPager viewPager;
    public BlinkItemTimePage blinkItemTimePage;
    public ClosePercentPage closePercentPage;
    public EyeMovementsItemTimePage eyeMovementsItemTimePage;
    public MovementAmplitudePage movementAmplitudePage;
    public EyeSensitivityPage eyeSensitivityPage;
    /**
     * Last page index reported by either the tab strip or the pager; both listeners write it, so
     * it tracks whichever one moved last.
     */
    public int selectedIndex;
    public EditImageActivity editImageActivity = null;
    public RoundBackgroundTextView applyButton;
    public RoundBackgroundTextView deleteButton;
    public View divider;
    public TextView eyeAnimationTitle;
    public DoneView doneView;
    /**
     * Size seen by the last pre-draw pass that rebuilt the constraints; both start at 0, so the
     * first pass with a real size always rebuilds.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * The registered pre-draw listener is kept here.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Precondition: setEditImageActivity has already run, because editImageActivity starts null
     * and is dereferenced throughout; a missing current layer returns before anything changes.
     */
    public void refreshViews()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (layerInfo == null) return;
        TimelinePanelView timelineView = editImageActivity.mTimelinePanelView;
        // If another effect on this layer has keyframes, the player is refreshed and the view
        // matrix, timeline progress and thumbnail PTS are all reset to the start.
        if (layerInfo.mAnimateKeyFrameInfo.existKeyFrame() || layerInfo.mFallingKeyFrameInfo.existKeyFrame()
                || layerInfo.mWaveKeyFrameInfo.existKeyFrame() || layerInfo.depthWarpKeyFrameInfoList.hasAnyItems()) {
            editImageActivity.clearKeyFrameWithSplitLineModel(true);
            editImageActivity.mTordeRixView.resetMatrix4();
            timelineView.setProgress(0.0f);
            timelineView.firstVideoThumbnailView().setCurrentPTS(0);
        }

        // Split-line mode of slot 0 is turned off whenever it is on, so the eye animation editor
        // never opens in that mode.
        if (editImageActivity.mTordeRixView.getSplitLineModel(0)) {
            editImageActivity.mTordeRixView.setSplitLineModel(false, 0);
        }

        // A negative window aspect counts as unset and falls back to the layer's own aspect, which
        // then gives a difference of 0. Example: window 1.5 against layer 1.3333 gives about
        // 0.167, above 1.0e-4, so the window aspect is set to -1.
        float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
        if (windowAspect < 0){
            windowAspect = layerInfo.mSelfLayerAspect;
        }
        float diff = Math.abs(layerInfo.mSelfLayerAspect - windowAspect);
        if (diff > 1.0e-4) {
            editImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(-1.0f);
        }
        // Any ratio type other than 1 is reset, and the player is refreshed again without the true
        // flag used above.
        if (WindowInfo.shareWindowInfo().mWindowAspectType != WindowInfo.WindowAspectType_GPU) {
            RatioBottomToolView.cpuAspect2GPUAspect_windowAspect(editImageActivity);
            editImageActivity.clearKeyFrameWithSplitLineModel(false);
        }

        // Exactly one mode flag, eye animation, is left true on the layer; the photo view gets the
        // matching falling, wave, eye and depth warp flags.
        layerInfo.isWarp = false;
        layerInfo.isFalling = false;
        layerInfo.isMask = false;
        layerInfo.isSky = false;
        layerInfo.isWave = false;
        layerInfo.isEyeAnimation = true;
        layerInfo.isDepthWarp = false;
        editImageActivity.mTordeRixView.setIsFalling(false);
        editImageActivity.mTordeRixView.setIsWave(false);
        editImageActivity.mTordeRixView.setIsEyeAnimation(true);
        editImageActivity.mTordeRixView.setIsDepthWarp(false);
        int currentKeyFrameIndex = editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        KeyFrameICONView.KeyFrameStyle keyFrameStyle;
        // A negative keyframe index shows the add style and any index of 0 or more shows the
        // subtract style.
        if (currentKeyFrameIndex < 0) {
            keyFrameStyle = KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add;
        } else {
            keyFrameStyle = KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub;
        }
        editImageActivity.mKeyFrameICONView.setKeyFrameStyle(keyFrameStyle);
        editImageActivity.mTimelinePanelView.makeConstraint();
        editImageActivity.mTimelinePanelView.resetScrollXIfNeed();
        EyeAnimationKeyFrameInfo keyFrameInfo = layerInfo.eyeAnimationKeyFrameInfo;
        EyeAnimationView eyeAnimationView = editImageActivity.eyeAnimationViewsManager.eyeAnimationView;
        // The view receives the layer's stored curve objects themselves, since this is plain
        // reference assignment, so later edits through the view also change the layer's curves.
        eyeAnimationView.leftEyeCurve = keyFrameInfo.leftCurve;
        eyeAnimationView.rightEyeCurve = keyFrameInfo.rightCurve;
        eyeAnimationView.invalidate();
        // Times are divided by 10^6 before going into sliders and labels. Example: openTime
        // 1,500,000 gives 1.5, shown as "01.50" by the "00.00" pattern.
        float openSeconds = (float) (keyFrameInfo.openTime / Math.pow(10, 6));
        // The setCurrentValue_only calls move the sliders to match the stored data; they are used
        // for every slider here.
        blinkItemTimePage.durationSlider.setCurrentValue_only(openSeconds);
        String openText = new DecimalFormat("00.00").format(keyFrameInfo.openTime / Math.pow(10.0, 6.0));
        blinkItemTimePage.durationValueText.setText(openText);
        float holdSeconds = (float) (keyFrameInfo.holdTime / Math.pow(10, 6));
        blinkItemTimePage.intervalSlider.setCurrentValue_only(holdSeconds);
        String holdText = new DecimalFormat("00.00").format(keyFrameInfo.holdTime / Math.pow(10.0, 6.0));
        blinkItemTimePage.intervalValueText.setText(holdText);
        // sampleCount goes to the slider and label unchanged as a whole number, and the apply
        // handler later divides it by 100 to get the closing fraction.
        closePercentPage.slider.setCurrentValue_only(keyFrameInfo.sampleCount);
        int closePercent = keyFrameInfo.sampleCount;
        TextView valueText = closePercentPage.valueText;
        valueText.setText("" + closePercent);
        float closeSeconds = (float) (keyFrameInfo.closeTime / Math.pow(10, 6));
        eyeMovementsItemTimePage.singleDurationSlider.setCurrentValue_only(closeSeconds);
        String closeText = new DecimalFormat("00.00").format(keyFrameInfo.closeTime / Math.pow(10.0, 6.0));
        eyeMovementsItemTimePage.singleDurationValueLabel.setText(closeText);
        float pauseSeconds = (float) (keyFrameInfo.pauseTime / Math.pow(10, 6));
        eyeMovementsItemTimePage.intervalSlider.setCurrentValue_only(pauseSeconds);
        String pauseText = new DecimalFormat("00.00").format(keyFrameInfo.pauseTime / Math.pow(10.0, 6.0));
        eyeMovementsItemTimePage.intervalValueLabel.setText(pauseText);
        // speed is shown unchanged; the apply handler later uses speed / 100 as the movement
        // offset.
        int speed = keyFrameInfo.speed;
        movementAmplitudePage.slider.setCurrentValue_only(speed);
        valueText = movementAmplitudePage.valueText;
        valueText.setText("" + speed);
        eyeSensitivityPage.openEyeSlider.setCurrentValue_only(keyFrameInfo.strength);
        valueText = eyeSensitivityPage.openEyeValueLabel;
        // strength is cast to int for its label, so 12.7 shows as "12".
        valueText.setText("" + (int) keyFrameInfo.strength);
        eyeSensitivityPage.eyeMoveSlider.setCurrentValue_only(keyFrameInfo.threshold);
        eyeSensitivityPage.eyeMoveValueLabel.setText("" + keyFrameInfo.threshold);
        // Ends by recoloring the buttons and, if keyframes exist, pushing the curves for the
        // current timeline position.
        this.updateButtonStates();
    }

    /**
     * Rebuilds every child's layout rules from scratch; it runs once from the constructor and
     * again whenever the pre-draw listener sees a size change.
     */
    public final void makeConstraint(){
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        // Tab strip and pager both end 10dp before the apply button's left edge, so the buttons
        // keep a column on the right.
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, applyButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.RIGHT, applyButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        // The pager keeps 65dp clear at the bottom, the same 65dp offset the divider uses below.
        constraintSet.connect(viewPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));

        // Each button's width is measured from its current label text, so makeConstraint must run
        // after the labels are set, as the constructor does.
        TextPaint textPaint = applyButton.mMsgTextView.getPaint();
        int textWidth = (int) textPaint.measureText(applyButton.mMsgTextView.getText().toString());
        int buttonWidth = textWidth + ConstraintTool.dpToPx(40,getContext());

        TextPaint deleteTextPaint = deleteButton.mMsgTextView.getPaint();
        int deleteTextWidth = (int) deleteTextPaint.measureText(deleteButton.mMsgTextView.getText().toString());
        int deleteButtonWidth = deleteTextWidth + ConstraintTool.dpToPx(40,getContext());
        // Both buttons get the wider of the two values, so they line up. Example: labels of 60px
        // and 50px with 40dp at 120px give 180px for each.
        if (buttonWidth < deleteButtonWidth) {
            buttonWidth = deleteButtonWidth;
        }

        // Both vertical gaps are 50dp divided by 3 and truncated to an int, e.g. 150px becomes
        // 50px.
        int marginButton = (int)(ConstraintTool.dpToPx(50,getContext())/3.0F);
        int deleteButtonMargin = (int)(ConstraintTool.dpToPx(50,getContext())/3.0F);
        constraintSet.connect(applyButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this.getContext()));
        constraintSet.constrainWidth(applyButton.getId(), buttonWidth);
        constraintSet.connect(applyButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginButton);
        constraintSet.constrainHeight(applyButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        constraintSet.connect(deleteButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this.getContext()));
        constraintSet.constrainWidth(deleteButton.getId(), buttonWidth);
        // The delete button hangs below the apply button with the same gap the apply button keeps
        // from the top.
        constraintSet.connect(deleteButton.getId(), ConstraintSet.TOP, applyButton.getId(), ConstraintSet.BOTTOM, deleteButtonMargin);
        constraintSet.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(25, getContext()));
        constraintSet.setVerticalWeight(deleteButton.getId(),1);

        constraintSet.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1, this.getContext()));

        constraintSet.connect(eyeAnimationTitle.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(eyeAnimationTitle.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        // Title and done view both sit directly under the divider, so they fill the 65dp strip at
        // the bottom.
        constraintSet.connect(eyeAnimationTitle.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(eyeAnimationTitle.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(doneView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }
    /**
     * Builds the children in a fixed order (tabs, pager with five pages, buttons, title, done
     * view, divider) and then sets the constraints, which need every child id and both button
     * labels already in place.
     */
    public EyeAnimationBottomToolView(Context context)
    {
        super(context);
        tabTitleView = new TabTitleView(context);
        tabTitleView.setId(View.generateViewId());
        // Tab taps update selectedIndex and move the pager only when it is not already on that
        // page.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int index) {
                selectedIndex = index;
                if (viewPager.getCurrentItem() != selectedIndex) {
                    viewPager.setCurrentItem(selectedIndex, true);
                }
            }
        };
        // Only the first five of the nine slots get titles, one for each page added to the pager
        // below in the same order.
        String[] titles = new String[9];
        titles[0] = "眨眼";
        titles[1] = "闭眼百分比";
        titles[2] = "眼球移动";
        titles[3] = "移动幅度";
        titles[4] = "灵敏度";
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        viewPager = new NoScrollViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(ConstraintTool.dpToPx(10, context));
        addView(viewPager);
        // Page order here must match the title order above, since a tab index is used as the pager
        // position.
        ArrayList<View> viewPages = new ArrayList<>();
        blinkItemTimePage = new BlinkItemTimePage(context);
        viewPages.add(blinkItemTimePage);
        closePercentPage = new ClosePercentPage(context);
        viewPages.add(closePercentPage);
        eyeMovementsItemTimePage = new EyeMovementsItemTimePage(context);
        viewPages.add(eyeMovementsItemTimePage);
        movementAmplitudePage = new MovementAmplitudePage(context);
        viewPages.add(movementAmplitudePage);
        eyeSensitivityPage = new EyeSensitivityPage(context);
        viewPages.add(eyeSensitivityPage);
        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(viewPages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // onPageSelected writes the index it reports into selectedIndex and calls setCurrentItem only
        // when the current item differs; the other two callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                selectedIndex = position;
                if (viewPager.getCurrentItem() != selectedIndex) {
                    viewPager.setCurrentItem(selectedIndex, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        applyButton = new RoundBackgroundTextView(context);
        applyButton.setId(View.generateViewId());
        applyButton.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        applyButton.mMsgTextView.setTextSize(12);
        applyButton.mMsgTextView.setGravity(Gravity.CENTER);
        applyButton.mMsgTextView.setText("应用");
        applyButton.setBorderColor(ColorMagager.LKGREEN);
        addView(applyButton);
        // Applying works only when the current layer has no eye keyframes; otherwise the click
        // does nothing, and delete must run first.
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LayerInfo info = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                EyeAnimationKeyFrameInfo keyFrameInfo = info.eyeAnimationKeyFrameInfo;
                boolean hasKeyFrames = keyFrameInfo.hasKeyFrames();
                if (!hasKeyFrames) {
                    // Playback is stopped before the keyframe list is rebuilt.
                    if (editImageActivity.getPlaying()) {
                        editImageActivity.setPlaying(false);
                    }

                    keyFrameInfo.items.clear();
                    WarpInfo warpInfo = info.mWarpInfo;

                    float maxX;
                    float minX;
                    float maxY;
                    float minY;
                    // With warp data, the bounds come from the layer's warp grid. Without warp data
                    // the bounds are -1 to 1 on x and on y.
                    if (warpInfo != null) {
                        minX = warpInfo.mMinX;
                        maxX = warpInfo.mMaxX;
                        maxY = warpInfo.mMaxY;
                        minY = warpInfo.mMinY;
                    } else {
                        minX = -1.0f;
                        maxX = 1.0f;
                        maxY = 1.0f;
                        minY = -1.0f;
                    }

                    EyeAnimationView eyeAnimationView = editImageActivity.eyeAnimationViewsManager.eyeAnimationView;
                    // Six keyframes follow, all with interpolation 4 and the current strength:
                    // open at 0, closed at openTime / 2, open again at openTime, shifted one way
                    // at openTime + holdTime, shifted the other way half a closeTime later, and
                    // back to rest at the full sum.
                    EyeAnimationInfoItem startItem = new EyeAnimationInfoItem();
                    startItem.setCurveStyle(4, keyFrameInfo.strength);
                    startItem.timestamp = 0L;
                    startItem.info = new EyeAnimationInfo();
                    startItem.info.upperCurve = eyeAnimationView.leftEyeCurve.computeLidPoints(0.0F).copy();
                    startItem.info.lowerCurve = eyeAnimationView.rightEyeCurve.computeLidPoints(0.0F).copy();
                    EyeAnimationInfo startInfo = startItem.info;
                    startInfo.xMin = minX;
                    startInfo.xMax = maxX;
                    startInfo.yMin = minY;
                    startInfo.yMax = maxY;
                    keyFrameInfo.items.add(startItem);
                    // The list is re-sorted with EyeAnimationKeyFrameInfo.TimestampComparator after
                    // every single add.
                    keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                    EyeAnimationInfoItem closeItem = new EyeAnimationInfoItem();
                    closeItem.setCurveStyle(4, keyFrameInfo.strength);
                    // Example: openTime 1,000,000 places the closed frame at 500,000; the division
                    // is done in double and truncated by the long cast.
                    closeItem.timestamp = (long)(keyFrameInfo.openTime / 2.0);
                    closeItem.info = new EyeAnimationInfo();
                    // sampleCount / 100 is the amount given to closed(), so 80 becomes 0.8.
                    closeItem.info.upperCurve = eyeAnimationView.leftEyeCurve.computeEyePoints(keyFrameInfo.sampleCount / 100.0F, 0.0F).copy();
                    closeItem.info.lowerCurve = eyeAnimationView.rightEyeCurve.computeEyePoints(keyFrameInfo.sampleCount / 100.0F, 0.0F).copy();
                    EyeAnimationInfo closeInfo = closeItem.info;
                    closeInfo.xMin = minX;
                    closeInfo.xMax = maxX;
                    closeInfo.yMin = minY;
                    closeInfo.yMax = maxY;
                    keyFrameInfo.items.add(closeItem);
                    keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                    EyeAnimationInfoItem reopenItem = new EyeAnimationInfoItem();
                    reopenItem.setCurveStyle(4, keyFrameInfo.strength);
                    reopenItem.timestamp = keyFrameInfo.openTime;
                    reopenItem.info = new EyeAnimationInfo();
                    reopenItem.info.upperCurve = eyeAnimationView.leftEyeCurve.computeLidPoints(0.0F).copy();
                    reopenItem.info.lowerCurve = eyeAnimationView.rightEyeCurve.computeLidPoints(0.0F).copy();
                    EyeAnimationInfo reopenInfo = reopenItem.info;
                    reopenInfo.xMin = minX;
                    reopenInfo.xMax = maxX;
                    reopenInfo.yMin = minY;
                    reopenInfo.yMax = maxY;
                    keyFrameInfo.items.add(reopenItem);
                    keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                    EyeAnimationInfoItem moveBackItem = new EyeAnimationInfoItem();
                    moveBackItem.setCurveStyle(4, keyFrameInfo.strength);
                    // Example: openTime 1,000,000 and holdTime 500,000 put this frame at
                    // 1,500,000; with closeTime 2,000,000 the next two frames land at 2,500,000
                    // and 3,500,000.
                    moveBackItem.timestamp = keyFrameInfo.openTime + keyFrameInfo.holdTime;
                    moveBackItem.info = new EyeAnimationInfo();
                    // The curves are offset by -speed / 100 here and by +speed / 100 in the next
                    // frame, e.g. speed 30 gives -0.3 and then 0.3.
                    moveBackItem.info.upperCurve = eyeAnimationView.leftEyeCurve.computeLidPoints(-keyFrameInfo.speed / 100.0F).copy();
                    moveBackItem.info.lowerCurve = eyeAnimationView.rightEyeCurve.computeLidPoints(-keyFrameInfo.speed / 100.0F).copy();
                    EyeAnimationInfo moveBackInfo = moveBackItem.info;
                    moveBackInfo.xMin = minX;
                    moveBackInfo.xMax = maxX;
                    moveBackInfo.yMin = minY;
                    moveBackInfo.yMax = maxY;
                    keyFrameInfo.items.add(moveBackItem);
                    keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                    EyeAnimationInfoItem moveForwardItem = new EyeAnimationInfoItem();
                    moveForwardItem.setCurveStyle(4, keyFrameInfo.strength);
                    // closeTime / 2L is integer division, so an odd closeTime loses one unit, e.g.
                    // 1,000,001 gives 500,000.
                    long movementStart = keyFrameInfo.openTime + keyFrameInfo.holdTime;
                    long halfCloseTime = keyFrameInfo.closeTime/2L;
                    moveForwardItem.timestamp = halfCloseTime + movementStart;
                    moveForwardItem.info = new EyeAnimationInfo();
                    moveForwardItem.info.upperCurve = eyeAnimationView.leftEyeCurve.computeLidPoints(keyFrameInfo.speed / 100.0F).copy();
                    moveForwardItem.info.lowerCurve = eyeAnimationView.rightEyeCurve.computeLidPoints(keyFrameInfo.speed / 100.0F).copy();
                    EyeAnimationInfo moveForwardInfo = moveForwardItem.info;
                    moveForwardInfo.xMin = minX;
                    moveForwardInfo.xMax = maxX;
                    moveForwardInfo.yMin = minY;
                    moveForwardInfo.yMax = maxY;
                    keyFrameInfo.items.add(moveForwardItem);
                    keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                    EyeAnimationInfoItem endItem = new EyeAnimationInfoItem();
                    endItem.setCurveStyle(4, keyFrameInfo.strength);
                    endItem.timestamp = keyFrameInfo.openTime + keyFrameInfo.holdTime + keyFrameInfo.closeTime;
                    endItem.info = new EyeAnimationInfo();
                    endItem.info.upperCurve = eyeAnimationView.leftEyeCurve.computeLidPoints(0.0F).copy();
                    endItem.info.lowerCurve = eyeAnimationView.rightEyeCurve.computeLidPoints(0.0F).copy();
                    EyeAnimationInfo endInfo = endItem.info;
                    endInfo.xMin = minX;
                    endInfo.xMax = maxX;
                    endInfo.yMin = minY;
                    endInfo.yMax = maxY;
                    keyFrameInfo.items.add(endItem);
                    keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                    // The layer's current animation info becomes a copy of the re-opened frame,
                    // and that same copy is sent to the photo view through the init path (true
                    // flag).
                    EyeAnimationInfo initialInfo = keyFrameInfo.animationInfo = reopenItem.info.copy();
                    // The layer keeps the view's curve objects by reference, matching what
                    // refreshViews hands back to the view.
                    keyFrameInfo.leftCurve = eyeAnimationView.leftEyeCurve;
                    keyFrameInfo.rightCurve = eyeAnimationView.rightEyeCurve;
                    applyBezierCurves(editImageActivity.mTordeRixView, true, initialInfo);
                    editImageActivity.mTordeRixView.setIsEyeAnimation(true);
                    info.isEyeAnimation = true;
                    updateButtonStates();
                }
            }
        });
        deleteButton = new RoundBackgroundTextView(context);
        deleteButton.setId(View.generateViewId());
        deleteButton.mMsgTextView.setTextColor(0xFF666666);
        deleteButton.mMsgTextView.setTextSize(12);
        deleteButton.mMsgTextView.setGravity(Gravity.CENTER);
        deleteButton.mMsgTextView.setText("删除");
        deleteButton.setBorderColor(0xFF666666);
        addView(deleteButton);
        // Delete does nothing when there are no keyframes; otherwise it stops playback, empties
        // the list and recolors the buttons.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                EyeAnimationKeyFrameInfo animationInfo = layer.eyeAnimationKeyFrameInfo;
                if (!animationInfo.hasKeyFrames()) {
                    return;
                }
                if (editImageActivity.getPlaying()) {
                    editImageActivity.setPlaying(false);
                }
                animationInfo.items.clear();
                updateButtonStates();
            }
        });

        divider = new View(context);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());

        eyeAnimationTitle = new TextView(context);
        eyeAnimationTitle.setId(View.generateViewId());
        eyeAnimationTitle.setText("眨眼动画");
        eyeAnimationTitle.setTextColor(0xFFFFFFFF);
        eyeAnimationTitle.setTextSize(14);
        eyeAnimationTitle.setGravity(Gravity.CENTER);
        addView(eyeAnimationTitle);

        doneView = new DoneView(context);
        doneView.setId(View.generateViewId());
        addView(doneView);

        addView(divider);
        makeConstraint();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int layoutWidth = getWidth();
                int layoutHeight = getHeight();
                if (lastWidth != layoutWidth || lastHeight != layoutHeight) {
                    makeConstraint();
                    lastWidth = layoutWidth;
                    lastHeight = layoutHeight;
                }
                return true;
            }
        });
    }

    /**
     * Flattens both eyelid curves into xyz float arrays and passes them, with the point count and
     * bounds, to the photo view. The flag picks set_init_eyeBezierCurvePoints when true and
     * set_eyeBezierCurvePoints when false.
     */
    public static void applyBezierCurves(ScaleTordeRixView photoView, boolean asInitial, EyeAnimationInfo animationInfo) {
        // The count comes from the upper curve's end points, and every other list of both curves,
        // lower included, is read with this count, so each needs at least that many entries.
        int pointCount = animationInfo.upperCurve.outerPoints.size();
        // One start point plus four lists of pointCount points, three floats each. Example: 2 end
        // points give 9 points and 27 floats per array.
        int total = (pointCount * 4) + 1;
        float[] upperCurveList = new float[total * 3];
        float[] lowerCurveList = new float[total * 3];

        // packed as: start point, then the four point lists in order
        for (int index = 0; index < total; ++index) {
            if (index == 0) {
                upperCurveList[0] = animationInfo.upperCurve.centerPoint.x;
                upperCurveList[1] = animationInfo.upperCurve.centerPoint.y;
                upperCurveList[2] = animationInfo.upperCurve.centerPoint.z;
                lowerCurveList[0] = animationInfo.lowerCurve.centerPoint.x;
                lowerCurveList[1] = animationInfo.lowerCurve.centerPoint.y;
                lowerCurveList[2] = animationInfo.lowerCurve.centerPoint.z;
            } else if (index >= 1 && index < pointCount + 1) {
                upperCurveList[index * 3 + 0] = animationInfo.upperCurve.topPoints.get(index - 1).x;
                upperCurveList[index * 3 + 1] = animationInfo.upperCurve.topPoints.get(index - 1).y;
                upperCurveList[index * 3 + 2] = animationInfo.upperCurve.topPoints.get(index - 1).z;
                lowerCurveList[index * 3 + 0] = animationInfo.lowerCurve.topPoints.get(index - 1).x;
                lowerCurveList[index * 3 + 1] = animationInfo.lowerCurve.topPoints.get(index - 1).y;
                lowerCurveList[index * 3 + 2] = animationInfo.lowerCurve.topPoints.get(index - 1).z;
            } else if (index >= pointCount + 1 && index < pointCount * 2 + 1) {
                upperCurveList[index * 3 + 0] = animationInfo.upperCurve.bottomPoints.get(index - (pointCount + 1)).x;
                upperCurveList[index * 3 + 1] = animationInfo.upperCurve.bottomPoints.get(index - (pointCount + 1)).y;
                upperCurveList[index * 3 + 2] = animationInfo.upperCurve.bottomPoints.get(index - (pointCount + 1)).z;
                lowerCurveList[index * 3 + 0] = animationInfo.lowerCurve.bottomPoints.get(index - (pointCount + 1)).x;
                lowerCurveList[index * 3 + 1] = animationInfo.lowerCurve.bottomPoints.get(index - (pointCount + 1)).y;
                lowerCurveList[index * 3 + 2] = animationInfo.lowerCurve.bottomPoints.get(index - (pointCount + 1)).z;
            } else if (index >= pointCount * 2 + 1 && index < pointCount * 3 + 1) {
                upperCurveList[index * 3 + 0] = animationInfo.upperCurve.innerPoints.get(index - (pointCount * 2 + 1)).x;
                upperCurveList[index * 3 + 1] = animationInfo.upperCurve.innerPoints.get(index - (pointCount * 2 + 1)).y;
                upperCurveList[index * 3 + 2] = animationInfo.upperCurve.innerPoints.get(index - (pointCount * 2 + 1)).z;
                lowerCurveList[index * 3 + 0] = animationInfo.lowerCurve.innerPoints.get(index - (pointCount * 2 + 1)).x;
                lowerCurveList[index * 3 + 1] = animationInfo.lowerCurve.innerPoints.get(index - (pointCount * 2 + 1)).y;
                lowerCurveList[index * 3 + 2] = animationInfo.lowerCurve.innerPoints.get(index - (pointCount * 2 + 1)).z;
            } else if (index >= pointCount * 3 + 1 && index < total) {
                upperCurveList[index * 3 + 0] = animationInfo.upperCurve.outerPoints.get(index - (pointCount * 3 + 1)).x;
                upperCurveList[index * 3 + 1] = animationInfo.upperCurve.outerPoints.get(index - (pointCount * 3 + 1)).y;
                upperCurveList[index * 3 + 2] = animationInfo.upperCurve.outerPoints.get(index - (pointCount * 3 + 1)).z;
                lowerCurveList[index * 3 + 0] = animationInfo.lowerCurve.outerPoints.get(index - (pointCount * 3 + 1)).x;
                lowerCurveList[index * 3 + 1] = animationInfo.lowerCurve.outerPoints.get(index - (pointCount * 3 + 1)).y;
                lowerCurveList[index * 3 + 2] = animationInfo.lowerCurve.outerPoints.get(index - (pointCount * 3 + 1)).z;
            }
        }

        // The bounds for the photo view calls.
        float xMin = animationInfo.xMin;
        float xMax = animationInfo.xMax;
        float yMin = animationInfo.yMin;
        float yMax = animationInfo.yMax;
        if (asInitial) {
            photoView.set_init_eyeBezierCurvePoints(pointCount, upperCurveList, lowerCurveList, xMin, xMax, yMin, yMax);
        } else {
            photoView.set_eyeBezierCurvePoints(pointCount, upperCurveList, lowerCurveList, xMin, xMax, yMin, yMax);
        }
    }

    /**
     * Assumes a current layer exists, since unlike refreshViews there is no null check here;
     * editImageActivity must also be set.
     */
    public void updateButtonStates() {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // With keyframes, apply is grey and delete is red to show that only delete will act;
        // without keyframes, apply is green and delete is grey.
        if(layerInfo.eyeAnimationKeyFrameInfo.hasKeyFrames()){
            applyButton.mMsgTextView.setTextColor(0xFF666666);
            applyButton.setBorderColor(0xFF666666);
            deleteButton.mMsgTextView.setTextColor(ColorMagager.RED);
            deleteButton.setBorderColor(ColorMagager.RED);
        }else{
            applyButton.mMsgTextView.setTextColor(ColorMagager.GREEN);
            applyButton.setBorderColor(ColorMagager.GREEN);
            deleteButton.mMsgTextView.setTextColor(0xFF666666);
            deleteButton.setBorderColor(0xFF666666);
        }
        EyeAnimationView eyeAnimationView = editImageActivity.eyeAnimationViewsManager.eyeAnimationView;
        eyeAnimationView.invalidate();
        // The keyframes are interpolated at the timeline's current PTS, and the result goes
        // through the non-init path (false flag), so the photo matches the frame under the
        // playhead.
        if (layerInfo.eyeAnimationKeyFrameInfo.hasKeyFrames()) {
            TimelinePanelView timelineView = editImageActivity.mTimelinePanelView;
            long currentPTS = timelineView.firstVideoThumbnailView().getCurrentPTS();
            EyeAnimationInfoItem keyFrameItem = layerInfo.eyeAnimationKeyFrameInfo.interpolateKeyFrame(currentPTS);
            EyeAnimationInfo animationInfo = keyFrameItem.info;
            applyBezierCurves(editImageActivity.mTordeRixView, false, animationInfo);
        }
    }

    /**
     * Passes the activity to all five pages as well; call this before refreshViews,
     * updateButtonStates or any button click, because those dereference editImageActivity.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity)
    {
        this.editImageActivity = editImageActivity;
        this.blinkItemTimePage.activity = editImageActivity;
        this.closePercentPage.activity = editImageActivity;
        this.eyeMovementsItemTimePage.editActivity = editImageActivity;
        this.movementAmplitudePage.activity = editImageActivity;
        this.eyeSensitivityPage.editActivity = editImageActivity;
    }
}
