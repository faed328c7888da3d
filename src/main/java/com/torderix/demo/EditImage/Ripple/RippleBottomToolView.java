/*
 * Builds the bottom panel of the ripple editing step: nine tab titles above a pager of eight
 * setting pages, a separator, a label, and either a done view or a next-step button. Tab taps and
 * pager changes both write currentTab and keep each other in step, but the ninth tab opens a mask
 * page instead. refreshSliders rebuilds the per-point sliders from WindowInfo's ripple data, and
 * each slider writes its value back into the current layer before pushing it to tordeRixView.
 * showTool refreshes everything and shows a hint once; makeConstraint re-lays out on resize or
 * sky-mirror change.
 */
package com.torderix.demo.EditImage.Ripple;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.RippleMask.RippleMaskBottomToolView;
import com.torderix.demo.EditImage.Share.ShareBottomToolView;
import com.torderix.demo.EditImage.Share.ShareView;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.CircleProgressView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.sdk.RippleInfo;
import com.torderix.sdk.RipplePointInfo;

import java.util.ArrayList;

/**
 * All child views are created and added in the constructor, and their ids come from
 * View.generateViewId, so makeConstraint can run as soon as the constructor has added them.
 */
public class RippleBottomToolView extends ConstraintLayout {

    /**
     * Shared with every listener below; all page switching, dialogs and preview updates go through
     * this activity.
     */
    public EditImageActivity editActivity = null;
    /**
     * Counts showTool calls; only the first call (value 1) schedules the hint dialog.
     */
    public int refreshCount = 0;

    public TabTitleView tabTitleView = null;
    public ViewPager viewPager = null;
    public RippleSourcePage rippleSourcePage = null;
    public SlidersPage amplitudePage = null;
    public SlidersPage wavelengthPage = null;
    public SlidersPage velocityPage = null;
    public SlidersPage decayPage = null;
    public ContrastPage contrastPage = null;
    public PerspectivePage perspectivePage = null;
    public DividingLinePage dividingLinePage = null;
    /**
     * Mirrors the selected index on both the tab row and the pager, so 0 to 7 map to the eight
     * pages added below in the same order as the titles.
     */
    public int currentTab = 0;
    public View separatorView = null;
    public TextView rippleLabel = null;
    public DoneView doneView = null;

    /**
     * Chooses which bottom-right control makeConstraint shows: true shows nextButton and hides
     * doneView, false does the reverse.
     */
    public boolean isSkyMirrorUI = false;
    public TextView nextButton = null;

    public RippleBottomToolView(EditImageActivity editActivity) {
        super(editActivity);
        this.editActivity = editActivity;

        //tab
        tabTitleView = new TabTitleView(editActivity);
        tabTitleView.setId(View.generateViewId());
        // Both callbacks are driven by the tab row; canSelectIndex is asked first, and
        // onTabIndexChanged then syncs the pager.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public boolean canSelectIndex(int index) {
                // Indices 0 to 7 have a pager page; only index 8, the last title, has none, so it
                // falls through to the mask handling.
                if(index<8){
                    return true;
                }
                //遮罩：把当前遮罩图交给遮罩编辑页，然后打开该页
                RippleMaskBottomToolView rippleMaskBottomToolView = editActivity.rippleMaskViewsManager.bottomTool;
                // The current layer's rippleInfo can be null before any ripple has been added, in
                // which case a null bitmap is handed over.
                RippleInfo rippleInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                Bitmap maskBitmap = rippleInfo != null ? rippleInfo.maskBitmap : null;
                rippleMaskBottomToolView.activity.rippleMaskViewsManager.gestureView.setMaskImageBitmap(maskBitmap);

                // Returning false after pushing the other page is what keeps index 8 from being
                // treated as a pager index, since the pager has no item 8.
                editActivity.setPageType(27, EditImageActivity.PageShowType.push,true, null);
                return false;
            }
            @Override
            public void onTabIndexChanged(int index) {
                // currentTab is set before the comparison, so w is called only when the pager
                // reports a different item, which stops the pager's own callback from looping
                // back.
                currentTab = index;
                if(viewPager.getCurrentItem()!=currentTab){
                    viewPager.setCurrentItem(currentTab,true);
                }
                // getToolHeight depends on the tab (tabs 1 to 4 grow with the point count), and
                // the activity's makeConstraint runs after every tab change.
                editActivity.makeConstraint();
            }
        };
        // Nine titles against eight pager pages; the extra last title is the one intercepted in
        // canSelectIndex.
        String[] titles = {"波源", "振幅", "波长", "速度", "衰减", "对比度", "透视", "水陆分界线","遮罩"};
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        //viewPager
        viewPager = new NoScrollViewPager(editActivity);
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(ConstraintTool.dpToPx(10, editActivity));
        addView(viewPager);

        //viewPager:pages
        ArrayList<View> pages = new ArrayList<View>();
        // Page order here must match the title order above, because tab indices are used directly
        // as pager item indices.
        rippleSourcePage = new RippleSourcePage(editActivity);
        pages.add(rippleSourcePage);
        amplitudePage = new SlidersPage(editActivity);
        pages.add(amplitudePage);
        wavelengthPage = new SlidersPage(editActivity);
        pages.add(wavelengthPage);
        velocityPage = new SlidersPage(editActivity);
        pages.add(velocityPage);
        decayPage = new SlidersPage(editActivity);
        pages.add(decayPage);
        contrastPage = new ContrastPage(editActivity);
        pages.add(contrastPage);
        perspectivePage = new PerspectivePage(editActivity);
        pages.add(perspectivePage);
        dividingLinePage = new DividingLinePage(editActivity);
        pages.add(dividingLinePage);

        // The adapter receives the finished list, so every page must be added before this line.
        HomePageActivity.PickingImagePagerAdapter pagerAdapter = new HomePageActivity.PickingImagePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Pager-side counterpart of onTabIndexChanged; only the callback c carries logic, the
        // other two are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Same guard as the tab listener: with currentTab already equal to index, w is
                // only reached if getCurrentItem disagrees.
                currentTab = index;
                if(viewPager.getCurrentItem()!=currentTab){
                    viewPager.setCurrentItem(currentTab,false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //separatorView
        separatorView = new View(editActivity);
        separatorView.setBackgroundColor(ColorMagager.TabBackgroundColor);
        separatorView.setId(View.generateViewId());

        //rippleLabel
        rippleLabel = new TextView(editActivity);
        rippleLabel.setId(View.generateViewId());
        rippleLabel.setText("波纹");
        rippleLabel.setTextColor(Color.WHITE);
        rippleLabel.setTextSize(14);
        rippleLabel.setGravity(Gravity.CENTER);
        addView(rippleLabel);

        //doneView
        doneView = new DoneView(editActivity);
        doneView.setId(View.generateViewId());
        addView(doneView);

        // Text button used instead of doneView when isSkyMirrorUI is true; its width is measured
        // from its text in makeConstraint.
        nextButton = new TextView(editActivity);
        nextButton.setId(View.generateViewId());
        nextButton.setText("下一步");
        nextButton.setTextColor(Color.GREEN);
        nextButton.setTextSize(14);
        nextButton.setGravity(Gravity.CENTER);
        addView(nextButton);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPlaying(false) runs on every tap, before either branch.
                editActivity.setPlaying(false);

                RippleInfo rippleInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                // Only a layer with at least one ripple point asks to save first; with no
                // rippleInfo or no points the else branch moves straight on.
                if(rippleInfo!=null && rippleInfo.ripplePointInfos.size()!=0){
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(editActivity);
                    hintDialog.mTitleTextView.setText("保存波纹效果");
                    hintDialog.mMsgTextView.setText("先保存波纹效果、以便后续进行运镜操作");
                    hintDialog.mCancleTextView.setText("取消");
                    hintDialog.mOkTextView.setText("保存");
                    int w = ConstraintTool.dpToPx(250, editActivity);
                    int h = hintDialog.getHeightForFixWidth(w);
                    Dialog dialog = CustomDialog.showDialog(editActivity, hintDialog, w, h);
                    hintDialog.mCancleTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Sets up the share page's bottom tool for a still-image (JPG) save at
                            // quality 0.6 before saving.
                            ShareBottomToolView shareBottomToolView = editActivity.mShareViewsManager.mBottomToolView;
                            shareBottomToolView.mJPGFormatButton.setSelected(true);
                            shareBottomToolView.mVideoFormatButton.setSelected(false);
                            shareBottomToolView.mQualitySliderView.setCurrentValue_only(0.6f);
                            final ShareView shareView = editActivity.mShareViewsManager.mView;
                            // These flags tell shareView the save came from this ripple step, is
                            // not a video, skips the album and is followed by no share; isSaving
                            // stays true until the last progress callback clears it.
                            shareView.fromRipple =true;
                            shareView.saveAsVideo = false;
                            shareView.saveToAlbum = false;
                            shareView.isSaving = true;
                            shareView.shareAfterSave = false;

                            // A 100 by 100 dp progress dialog that stays up until progress reaches
                            // 1.0.
                            CircleProgressView circleProgressView = new CircleProgressView(editActivity);
                            Dialog progressDialog = CustomDialog.showDialog(editActivity, circleProgressView,
                                    ConstraintTool.dpToPx(100, editActivity), ConstraintTool.dpToPx(100, editActivity));
                            // saveWithProgress runs on a new worker thread so the main thread
                            // stays free to draw the progress dialog.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    shareView.save(new ShareView.SaveProgressListener() {
                                        @Override
                                        public void onProgress(float progress, final Bitmap bitmap) {
                                            // Progress arrives on the worker thread, and Android
                                            // views may only be touched on the main thread, so
                                            // every update is posted there with 0 as the second
                                            // argument.
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    circleProgressView.setProgress(progress);
                                                    // Only the final callback (progress 1.0 or above)
                                                    // closes the dialog, clears isSaving, calls
                                                    // finishSaving and moves on; earlier ones just
                                                    // update the circle.
                                                    if(progress>=1.0f){
                                                        progressDialog.dismiss();
                                                        shareView.isSaving = false;

                                                        shareView.finishSaving();

                                                        editActivity.mCameraViewsManager.mBottomToolView.viewWillAppear();

                                                        //前进到下一个页面
                                                        editActivity.setPageType(EditImageActivity.EditPageTypeCamera, EditImageActivity.PageShowType.push,true, null);

                                                    }
                                                }
                                            }, 0);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }else{
                    // Same advance as after a save: prepare the next step's tool, then push page
                    // 25.
                    editActivity.mCameraViewsManager.mBottomToolView.viewWillAppear();

                    //前进到下一个页面
                    editActivity.setPageType(EditImageActivity.EditPageTypeCamera, EditImageActivity.PageShowType.push,true, null);
                }
            }
        });
        // separatorView is added last, so it is the topmost child in drawing order.
        addView(separatorView);

        //约束
        makeConstraint();

        // The listener is kept in preDrawListener; it returns true on every frame so drawing
        // always continues.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int w= getWidth();
                int h = getHeight();
                // lastWidth and lastHeight start at 0, so the first frame with a real size re-runs
                // makeConstraint, and later frames only do so when the size changes.
                if(lastWidth!=w || lastHeight!=h){
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }
                return true;
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    /**
     * Size seen by the pre-draw listener on the last layout pass; compared each frame to detect a
     * resize.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Rebuilds every constraint from scratch on each call, so it is safe to run again after a
     * resize or a sky-mirror change; all offsets are dp values converted through
     * ConstraintTool.dpToPx.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet=new ConstraintSet();

        constraintSet.connect(tabTitleView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(tabTitleView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(viewPager.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(viewPager.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(viewPager.getId(),ConstraintSet.TOP,tabTitleView.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(viewPager.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));

        constraintSet.connect(separatorView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(separatorView.getId(),ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(separatorView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(separatorView.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(rippleLabel.getId(),ConstraintSet.LEFT, ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(rippleLabel.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(rippleLabel.getId(),ConstraintSet.TOP,separatorView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainHeight(rippleLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(doneView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(doneView.getId(),ConstraintSet.TOP,separatorView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainWidth(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(doneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The button is sized from its own text: for example, if the text measures 56.7 and
        // dpToPx(2) returns 4, buttonWidth is (int)56.7 + 4 = 60.
        TextPaint textPaint = nextButton.getPaint();
        float textLength = textPaint.measureText(nextButton.getText().toString());
        int dp2 = ConstraintTool.dpToPx(2, getContext());
        int buttonWidth = (int) textLength + dp2;
        constraintSet.connect(nextButton.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(nextButton.getId(),ConstraintSet.TOP,separatorView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainWidth(nextButton.getId(), buttonWidth);
        constraintSet.constrainHeight(nextButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Visibility is set only after the constraints, and both controls share the same
        // constraints, so exactly one of doneView and nextButton is ever visible.
        constraintSet.applyTo(this);
        setConstraintSet(null);
        if(isSkyMirrorUI){
            doneView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }else{
            doneView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when there is no current layer; otherwise a base of 35+5+40+25 = 105 plus a slider
     * area.
     */
    public int getToolHeight(){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if(layerInfo==null){
            return 0;
        }
        RippleInfo rippleInfo = layerInfo.rippleInfo;
        // Zero or one point both count as 1, so the slider area never drops below a single
        // slider's 30.
        int pointCount = 1;
        if(rippleInfo!=null && rippleInfo.ripplePointInfos!=null && rippleInfo.ripplePointInfos.size()>1){
            pointCount = rippleInfo.ripplePointInfos.size();
        }
        float sliderHeight = 30;
        // Only tabs 1 to 4 hold one slider per point: with 3 points, tab 2 gives 30*3 = 90 and a
        // total of 195, while any other tab gives 30 and a total of 135.
        if(tabTitleView.getTabIndex()==1 || tabTitleView.getTabIndex()==2 || tabTitleView.getTabIndex()==3 || tabTitleView.getTabIndex()==4){
            sliderHeight = 30*pointCount;
        }
        return (int) (35+5+40+25+sliderHeight);
    }

    public int getTabIndex(){
        return tabTitleView.getTabIndex();
    }

    //刷新滑块
    public void refreshSliders(){
        //刷新
        editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
        // The preview is pushed the current layer's data and redrawn before any slider is rebuilt.
        editActivity.rippleViewsManager.rippleView.invalidate();
        rippleSourcePage.makeConstraint();

        //移除旧页
        if(amplitudePage.pages.size()>0){
            // Removal counts down from the last index, so each index passed to removePage stays
            // below the current size if each call shortens the list by one.
            for(int i=amplitudePage.pages.size()-1;i>=0;i--){
                amplitudePage.removePage(i);
            }
        }
        if(wavelengthPage.pages.size()>0){
            for(int i=wavelengthPage.pages.size()-1;i>=0;i--){
                wavelengthPage.removePage(i);
            }
        }
        if(velocityPage.pages.size()>0){
            for(int i=velocityPage.pages.size()-1;i>=0;i--){
                velocityPage.removePage(i);
            }
        }
        if(decayPage.pages.size()>0){
            for(int i=decayPage.pages.size()-1;i>=0;i--){
                decayPage.removePage(i);
            }
        }
        //添加页
        RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
        // Slider pages are built from the current layer's data, the same layer the listeners write
        // into; the empty branch gives one page per slider with fixed starting values.
        if(rippleInfo==null || rippleInfo.ripplePointInfos==null || rippleInfo.ripplePointInfos.size()==0){
            amplitudePage.addPage();
            amplitudePage.configureAll(0.05f, 0.0001f,0.0001f,0.005f,4);
            amplitudePage.makeConstraint();
            // The listener re-reads the current layer on every change rather than capturing
            // rippleInfo, so it acts on whatever points exist when the slider moves.
            amplitudePage.pages.get(0).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                @Override
                public void valueChanged(float value) {
                    //波源修改后：重设当前的波源
                    RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                    // With no points yet the slider does nothing, so these default sliders only
                    // take effect once a ripple point exists, and then only on point 0.
                    if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0){
                        return;
                    }
                    RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(0);
                    ripplePointInfo.amplitude=value;
                    editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                }
            };

            wavelengthPage.addPage();
            wavelengthPage.configureAll(0.2f, 0.0001f,0.0001f,0.01f,4);
            wavelengthPage.makeConstraint();
            wavelengthPage.pages.get(0).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                @Override
                public void valueChanged(float value) {
                    //波源修改后：重设当前的波源
                    RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                    if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0){
                        return;
                    }
                    RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(0);
                    ripplePointInfo.rippleLength=value;
                    editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                }
            };

            velocityPage.addPage();
            velocityPage.configureAll(20.0f, 0.1f,0.1f,3.0f,1);
            velocityPage.makeConstraint();
            velocityPage.pages.get(0).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                @Override
                public void valueChanged(float value) {
                    //波源修改后：重设当前的波源
                    RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                    if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0){
                        return;
                    }
                    RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(0);
                    ripplePointInfo.velocity=value;
                    editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                }
            };

            decayPage.addPage();
            decayPage.configureAll(5.0f, 0.01f,0.01f,2.0f,2);
            decayPage.makeConstraint();
            decayPage.pages.get(0).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                @Override
                public void valueChanged(float value) {
                    //波源修改后：重设当前的波源
                    RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                    if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0){
                        return;
                    }
                    RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(0);
                    ripplePointInfo.decay=value;
                    editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                }
            };

            // Fixed starting values for the three single-value pages when there is no ripple data
            // to read from.
            contrastPage.setValue(2.5f);
            perspectivePage.setValue(0.7f);
            dividingLinePage.setValue(1.0f);
        }else{
            // One page per ripple point on each of the four slider tabs, so page index and point
            // index line up; for example 3 points give 3 pages per tab.
            for(int i=0;i<rippleInfo.ripplePointInfos.size();i++){
                final int pointIndex = i;
                RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(pointIndex);

                amplitudePage.addPage();
                // Same arguments as the empty branch except the fourth, which is the point's
                // stored value instead of the fixed 0.005.
                amplitudePage.pages.get(pointIndex).configure(0.05f, 0.0001f,0.0001f,ripplePointInfo.amplitude,4);
                amplitudePage.pages.get(pointIndex).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                    @Override
                    public void valueChanged(float value) {
                        //波源修改后：重设当前的波源
                        RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                        // pointIndex is captured when the page is built, so this check skips the
                        // write if the point list has since shrunk to pointIndex or fewer entries.
                        if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0 || rippleInfo.ripplePointInfos.size()<=pointIndex){
                            return;
                        }
                        RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(pointIndex);
                        ripplePointInfo.amplitude=value;
                        editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                    }
                };

                wavelengthPage.addPage();
                wavelengthPage.pages.get(pointIndex).configure(0.2f, 0.0001f,0.0001f,ripplePointInfo.rippleLength,4);
                wavelengthPage.pages.get(pointIndex).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                    @Override
                    public void valueChanged(float value) {
                        //波源修改后：重设当前的波源
                        RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                        if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0 || rippleInfo.ripplePointInfos.size()<=pointIndex){
                            return;
                        }
                        RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(pointIndex);
                        ripplePointInfo.rippleLength=value;
                        editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                    }
                };

                velocityPage.addPage();
                velocityPage.pages.get(pointIndex).configure(20.0f, 0.1f,0.1f,ripplePointInfo.velocity,1);
                velocityPage.pages.get(pointIndex).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                    @Override
                    public void valueChanged(float value) {
                        //波源修改后：重设当前的波源
                        RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                        if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0 || rippleInfo.ripplePointInfos.size()<=pointIndex){
                            return;
                        }
                        RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(pointIndex);
                        ripplePointInfo.velocity=value;
                        editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                    }
                };

                decayPage.addPage();
                decayPage.pages.get(pointIndex).configure(5.0f, 0.01f,0.01f,ripplePointInfo.decay,2);
                decayPage.pages.get(pointIndex).valueChangedListener = new SingleSliderPage.OnValueChangedListener() {
                    @Override
                    public void valueChanged(float value) {
                        //波源修改后：重设当前的波源
                        RippleInfo rippleInfo= WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo;
                        if(rippleInfo==null || rippleInfo.ripplePointInfos.size()==0 || rippleInfo.ripplePointInfos.size()<=pointIndex){
                            return;
                        }
                        RipplePointInfo ripplePointInfo = rippleInfo.ripplePointInfos.get(pointIndex);
                        ripplePointInfo.decay=value;
                        editActivity.mTordeRixView.setRippleInfo(WindowInfo.shareWindowInfo().getCurrentLayerInfo().rippleInfo, 0);
                    }
                };
            }

            // The three single-value pages take the stored contrast, perspective and dividing line
            // instead of the defaults.
            contrastPage.setValue(rippleInfo.contrast);
            perspectivePage.setValue(rippleInfo.perspective);
            dividingLinePage.setValue(rippleInfo.dividingLine);

            // Laid out once after all pages are added, whereas the empty branch lays out right
            // after its single addPage.
            amplitudePage.makeConstraint();
            wavelengthPage.makeConstraint();
            velocityPage.makeConstraint();
            decayPage.makeConstraint();
        }

        // All four pages were built in lockstep, so amplitudePage's size stands for the other
        // three.
        for(int i=0;i<amplitudePage.pages.size();i++){
            // A single point gets a plain label; with several, a 1-based source number is
            // appended, so index 0 becomes source 1.
            if(amplitudePage.pages.size()==1){
                amplitudePage.pages.get(i).labelView.setText("振幅");
                wavelengthPage.pages.get(i).labelView.setText("波长");
                velocityPage.pages.get(i).labelView.setText("波速");
                decayPage.pages.get(i).labelView.setText("衰减");
            }else{
                amplitudePage.pages.get(i).labelView.setText("振幅(波源"+(i+1)+")");
                wavelengthPage.pages.get(i).labelView.setText("波长(波源"+(i+1)+")");
                velocityPage.pages.get(i).labelView.setText("波速(波源"+(i+1)+")");
                decayPage.pages.get(i).labelView.setText("衰减(波源"+(i+1)+")");
            }
        }
        // Page counts may have changed, and getToolHeight grows with them on tabs 1 to 4, so the
        // activity's layout is rebuilt last.
        editActivity.makeConstraint();
    }

    /**
     * Selects a tab from code, scrolls the title row to it, then syncs the pager and redraws the
     * preview.
     */
    public void setTabIndex(int index){
        tabTitleView.setTabIndex(index);
        //把选中的标签滚动到可见位置
        TabTitleView titleView = tabTitleView;
        // x stays 0 when tabViews is null or no view matches tabIndex, which scrolls the row back
        // to its start.
        int x = 0;
        for(int i = 0; titleView.tabViews != null && i< titleView.tabViews.size(); i++){
            TextView child = titleView.tabViews.get(i);
            if(i== titleView.tabIndex){
                x = child.getLeft();
            }
        }

        // Scrolling to the selected tab's left edge makes it the first visible title in the row.
        titleView.scrollView.scrollTo(x,0);

        //刷新
        currentTab = index;
        // Unlike the pager callback, this path passes true to w, matching the tab listener.
        if(viewPager.getCurrentItem()!=currentTab){
            viewPager.setCurrentItem(currentTab,true);
        }
        editActivity.rippleViewsManager.rippleView.invalidate();
    }

    /**
     * Entry point for showing this tool; returns early without counting the call when layer 0 does
     * not exist.
     */
    public void showTool(){
        LayerInfo info = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if(info==null){
            return;
        }

        // Incremented before the check below, so the first successful call sees 1 and every later
        // call skips the hint.
        refreshCount++;

        RippleInfo rippleInfo = info.rippleInfo;
        // A missing rippleInfo is replaced by a new local instance only for the win_aspect
        // assignment on the next line.
        if(rippleInfo==null){
            rippleInfo = new RippleInfo();
        }
        // Sliders are refreshed after the aspect is set, and the hint is scheduled only after that
        // refresh.
        rippleInfo.win_aspect = WindowInfo.shareWindowInfo().getWindowAspect();
        refreshSliders();

        //提示
        if(refreshCount==1){
            // Both runnables build the same hint dialog with only an OK button; the sky-mirror
            // text adds a closing sentence about tapping the next step when no ripple is wanted.
            // It is posted with 1000 as the second argument.
            AllSmallTool.postOnMainThread(isSkyMirrorUI? new Runnable() {
                @Override
                public void run() {
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(editActivity);
                    hintDialog.mTitleTextView.setText("制作水面波纹效果");
                    hintDialog.mMsgTextView.setText("首先双击照片水面远处，添加一个小波纹，然后以小波纹为参考，调节透视强度，接着确定水陆分界线（水陆分界线必须准确，水陆分界线就是水域最远处）。之后添加其他波源进行后续操作。如果您不需要任何波纹效果，直接点击下一步即可");
                    hintDialog.mOkTextView.setText("我知道了");
                    hintDialog.setOnlyShowOk(true);

                    int w = ConstraintTool.dpToPx(250, editActivity);
                    int h = hintDialog.getHeightForFixWidth(w);
                    Dialog dialog = CustomDialog.showDialog(editActivity, hintDialog, w, h);
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }:new Runnable() {
                @Override
                public void run() {
                    CustomDialog.HintDialog hintDialog = new CustomDialog.HintDialog(editActivity);
                    hintDialog.mTitleTextView.setText("制作水面波纹效果");
                    hintDialog.mMsgTextView.setText("首先双击照片水面远处，添加一个小波纹，然后以小波纹为参考，调节透视强度，接着确定水陆分界线（水陆分界线必须准确，水陆分界线就是水域最远处）。之后添加其他波源进行后续操作");
                    hintDialog.mOkTextView.setText("我知道了");
                    hintDialog.setOnlyShowOk(true);

                    int w = ConstraintTool.dpToPx(250, editActivity);
                    int h = hintDialog.getHeightForFixWidth(w);
                    Dialog dialog = CustomDialog.showDialog(editActivity, hintDialog, w, h);
                    hintDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            },1000);
        }
    }

    /**
     * The flag must be stored before makeConstraint runs, because makeConstraint reads it to
     * choose between doneView and nextButton.
     */
    public void setIsForSkyMirrorUI(boolean isForSkyMirrorUI){
        isSkyMirrorUI = isForSkyMirrorUI;
        editActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(isForSkyMirrorUI);
        editActivity.mHomeViewsManager.mNavigationBar.setHiddenRightItems(isForSkyMirrorUI);

        // Re-running the layout here applies the new flag at once instead of waiting for the next
        // resize.
        makeConstraint();
    }
}
