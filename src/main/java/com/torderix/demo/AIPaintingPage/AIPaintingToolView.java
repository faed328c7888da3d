/*
 * Builds the scrollable settings panel of the AI painting screen and turns its state into one
 * generation request. The constructor creates every banner inside a ConstraintLayout held by a
 * ScrollView. makeConstraint then stacks the banners top to bottom and shows or hides them
 * according to the image type that modelTypeBanner reports. A pre-draw listener reruns that layout
 * whenever the view's size changes. The start button checks server state, any running drawing and
 * the prompt before calling startDrawing. startDrawing reads all banner values on the calling
 * thread, then leaves translation, bitmap encoding and the activity's startBigAI call to a worker
 * thread, which translateToEnglish blocks until the translator answers.
 */
package com.torderix.demo.AIPaintingPage;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.ADetailerBanner.ADetailerBannerView;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetBannerView;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetInfo;
import com.torderix.demo.AIPaintingPage.GuidanceScaleBanner.GuidanceScaleBannerView;
import com.torderix.demo.AIPaintingPage.ModelTypeBanner.ModelTypeBannerView;
import com.torderix.demo.AIPaintingPage.PersonLoraBanner.PersonLoraBannerView;
import com.torderix.demo.AIPaintingPage.PromptBanner.PromptBannerView;
import com.torderix.demo.AIPaintingPage.SDXLStyleTypeBanner.SDXLStyleBannerView;
import com.torderix.demo.AIPaintingPage.SamplerBanner.SamplerBannerView;
import com.torderix.demo.AIPaintingPage.SeedBanner.SeedBannerView;
import com.torderix.demo.AIPaintingPage.WHRatioBanner.WHRatioBannerView;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.CCReentrantLock;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.ydonlinetranslate.Translator;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;

/**
 * Implements SamplerBannerView.FatherConstraintLayoutInterface so that the three sampler banners,
 * whose fatherView is set to this in the constructor, can reach makeConstraint and
 * getConstraintLayout.
 */
public class AIPaintingToolView extends ConstraintLayout implements SamplerBannerView.FatherConstraintLayoutInterface {
    // 滑动的工具条
    public MyScrollView scrollView = null;
    /**
     * Sole child of scrollView. Every banner and the spacer are added here, and makeConstraint's
     * second constraint set is applied to it, so the whole panel scrolls as one column.
     */
    public ConstraintLayout contentLayout = null;

    /**
     * Size seen by the last pre-draw pass. Because it starts at 0, the first pre-draw with a real
     * size reruns makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Registered at the end of the constructor. It returns true, so drawing always goes on after
     * an optional relayout.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public PromptBannerView promptBanner;
    public SeedBannerView seedBanner;
    public SamplerBannerView samplerBanner;
    /**
     * The three sampler banners share one slot below the model banner. makeConstraint anchors all
     * three to the same view and makes at most one of them visible, depending on the image type.
     */
    public SamplerBannerView comfySamplerBanner;
    public SamplerBannerView hiddenSamplerBanner;
    public GuidanceScaleBannerView guidanceScaleBanner;
    /**
     * Alternates for types 130 and 131, preset to 4.00 and 5.00 in the constructor. startDrawing
     * reads whichever one matches the current type.
     */
    public GuidanceScaleBannerView guidanceScaleBanner4;
    public GuidanceScaleBannerView guidanceScaleBanner5;
    public ControlNetBannerView controlNetBanner;
    /**
     * controlNetBanner2 serves type 122 only, while controlNetBanner serves types 0, 5, 10 and 150
     * to 199.
     */
    public ControlNetBannerView controlNetBanner2;
    public ModelTypeBannerView modelTypeBanner;
    public SDXLStyleBannerView sdxlStyleBanner;
    public PersonLoraBannerView personLoraBanner;
    public ADetailerBannerView aDetailerBanner;
    public WHRatioBannerView whRatioBanner;
    public RoundBackgroundAnimationTextView startButton;
    /**
     * Empty Space under the start button that gives the scroll content a 15 dp bottom margin.
     */
    public Space spacer;

    /**
     * Returns true as soon as one char falls in a CJK ideograph, CJK punctuation, half/full-width
     * forms or general punctuation block. An empty string returns false, and a null string throws
     * at toCharArray. Because general punctuation counts, English text containing a curly quote or
     * an em dash is also sent to translation by startDrawing.
     */
    public static boolean containsChinese(String text) {
        boolean bContains = false;
        char[] array = text.toCharArray();
        for (int i = 0; i < array.length; i++) {
            // Tests one UTF-16 char at a time with Character.UnicodeBlock.of.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(array[i]);
            if ((block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) ||
                    (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) ||
                    (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) ||
                    (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) ||
                    (block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) ||
                    (block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) ||
                    (block == Character.UnicodeBlock.GENERAL_PUNCTUATION)) {
                //只要出先带有中文，就认为是中文。
                bContains = true;
                // Stops at the first match, because later chars can't change the result.
                break;
            }
        } //end for
        return bContains; //最后返回真正的判断结果。
    }

    /**
     * Rebuilds all constraints from scratch and then sets visibility, so it can only run after
     * every banner exists and has an id. The placement is a chain: lastView always names the
     * lowest view placed so far, and the next banner's top is anchored to its bottom. A banner
     * skipped here therefore leaves no gap. All branches depend on the image type and tab index at
     * the time of the call.
     */
    @Override
    public void makeConstraint() {
        // 1、定约最外层 ScrollView ：
        {
            // The first set only pins scrollView's four edges to this view's edges.
            ConstraintSet set = new ConstraintSet();
            set.connect(scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.applyTo(this);
            this.setConstraintSet(null);
        }

        // Read once from modelTypeBanner and reused below. The sampler blocks call
        // get_current_image_type again instead.
        int currentImageType;
        // 2、定约内层 ConstraintLayout 的 小部件：
        {
            ConstraintSet set = new ConstraintSet();

            // promptBanner heads the column, pinned to the content's left, right and top.
            set.connect(promptBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(promptBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(promptBanner.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            set.constrainHeight(promptBanner.getId(), ConstraintTool.dpToPx(240, getContext()));
            View lastView = promptBanner;

            set.connect(seedBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(seedBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            // seedBanner's top goes to promptBanner's bottom. From here on lastView tracks the end
            // of the chain.
            set.connect(seedBanner.getId(), ConstraintSet.TOP, promptBanner.getId(), ConstraintSet.BOTTOM, 0);
            set.constrainHeight(seedBanner.getId(), ConstraintTool.dpToPx(40, getContext()));
            lastView = seedBanner;

            int modelTypePaddingHeight = ConstraintTool.dpToPx(5, getContext());
            // Chooses the describesView hint and version texts. Types 0, 4, 5, 3, 122, 131 and 130
            // each have their own pair, and any other type, such as 10 or 150, falls back to
            // descriptionText4 and descriptionText5 (the person models).
            currentImageType = modelTypeBanner.get_current_image_type();
            if (currentImageType == 0) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText5_2);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText5_3);
            } else if (currentImageType == 4) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText5_4);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText5_5);
            } else if (currentImageType == 5) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText6);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText7);
            } else if (currentImageType == 3) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText8);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText9);
            } else if (currentImageType == 122) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText10);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText11);
            } else if (currentImageType == 131) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText12);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText13);
            } else if (currentImageType == 130) {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText14);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText15);
            } else {
                modelTypeBanner.describesView.dashedBackground.mTopHintTextView.setText(modelTypeBanner.describesView.descriptionText4);
                modelTypeBanner.describesView.versionLabel.setText(modelTypeBanner.describesView.descriptionText5);
            }

            set.connect(modelTypeBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(modelTypeBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(modelTypeBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, 0);
            // The value given for modelTypeBanner is 225 dp plus describesView.height(), so it
            // follows the description texts chosen just above.
            set.constrainHeight(modelTypeBanner.getId(), ConstraintTool.dpToPx(225, modelTypeBanner.getContext()) + modelTypeBanner.describesView.height());
            lastView = modelTypeBanner;

            int copyKeyHeight = 100;

            // Type 122 chains sdxlStyleBanner 10 dp under the model banner. Otherwise, on tab 1,
            // personLoraBanner and then aDetailerBanner are chained there. On any other tab
            // neither is placed, and lastView stays on modelTypeBanner.
            if (currentImageType == 122) {
                set.connect(sdxlStyleBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(sdxlStyleBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(sdxlStyleBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
                set.constrainHeight(sdxlStyleBanner.getId(), modelTypePaddingHeight + ConstraintTool.dpToPx(copyKeyHeight + 60, getContext()));
                lastView = sdxlStyleBanner;
            } else {
                if (modelTypeBanner.tabTitleView.getTabIndex() == 1) {
                    // 角色 lora
                    set.connect(personLoraBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                    set.connect(personLoraBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                    set.connect(personLoraBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
                    set.constrainHeight(personLoraBanner.getId(), modelTypePaddingHeight + ConstraintTool.dpToPx(copyKeyHeight + 60, getContext()));
                    lastView = personLoraBanner;

                    set.connect(aDetailerBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                    set.connect(aDetailerBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                    set.connect(aDetailerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
                    set.constrainHeight(aDetailerBanner.getId(), ConstraintTool.dpToPx(40, getContext()));
                    lastView = aDetailerBanner;
                }
            }

            set.connect(samplerBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(samplerBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            // On tab 1 the sampler sits flush (0 dp) under the previous view, and elsewhere 10 dp
            // below it. The same rule repeats for the other two samplers.
            if (modelTypeBanner.tabTitleView.getTabIndex() == 1) {
                set.connect(samplerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            } else {
                set.connect(samplerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
            }
            // Uses the banner's own getTotalHeight, so the slot follows the sampler's content.
            set.constrainHeight(samplerBanner.getId(), samplerBanner.getTotalHeight());

            set.connect(comfySamplerBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(comfySamplerBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            if (modelTypeBanner.tabTitleView.getTabIndex() == 1) {
                set.connect(comfySamplerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            } else {
                set.connect(comfySamplerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
            }
            set.constrainHeight(comfySamplerBanner.getId(), comfySamplerBanner.getTotalHeight());

            set.connect(hiddenSamplerBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(hiddenSamplerBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            if (modelTypeBanner.tabTitleView.getTabIndex() == 1) {
                set.connect(hiddenSamplerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            } else {
                set.connect(hiddenSamplerBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));
            }
            set.constrainHeight(hiddenSamplerBanner.getId(), hiddenSamplerBanner.getTotalHeight());


            // 类型 100~119 时所有采样器都隐藏，下一项仍接在前一项之后
            if (modelTypeBanner.get_current_image_type() < 100 ||
                    modelTypeBanner.get_current_image_type() >= 120) {
                // Moves lastView to whichever sampler will be visible, matching the visibility
                // block further down. Types 120, 121, 122 and 130 use comfySamplerBanner, 131 uses
                // hiddenSamplerBanner, and every other type outside 100 to 119 uses samplerBanner;
                // type 3, for example, lands on samplerBanner.
                if (modelTypeBanner.get_current_image_type() == 120 ||
                        modelTypeBanner.get_current_image_type() == 121 ||
                        modelTypeBanner.get_current_image_type() == 122 ||
                        modelTypeBanner.get_current_image_type() == 130) {
                    lastView = comfySamplerBanner;
                } else if (modelTypeBanner.get_current_image_type() == 131) {
                    lastView = hiddenSamplerBanner;
                } else {
                    lastView = samplerBanner;
                }
            }


            // Exactly one guidance banner joins the chain, flush under the previous view:
            // guidanceScaleBanner4 for 130, guidanceScaleBanner5 for 131 and guidanceScaleBanner
            // for every other type. For types 100 to 119 that previous view is the model, style or
            // ADetailer banner, since no sampler was chained.
            if (currentImageType == 130) {
                set.connect(guidanceScaleBanner4.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(guidanceScaleBanner4.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(guidanceScaleBanner4.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                set.constrainHeight(guidanceScaleBanner4.getId(), ConstraintTool.dpToPx(40, getContext()));
                lastView = guidanceScaleBanner4;
            } else if (currentImageType == 131) {
                set.connect(guidanceScaleBanner5.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(guidanceScaleBanner5.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(guidanceScaleBanner5.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                set.constrainHeight(guidanceScaleBanner5.getId(), ConstraintTool.dpToPx(40, getContext()));
                lastView = guidanceScaleBanner5;
            } else {
                set.connect(guidanceScaleBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(guidanceScaleBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(guidanceScaleBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                set.constrainHeight(guidanceScaleBanner.getId(), ConstraintTool.dpToPx(40, getContext()));
                lastView = guidanceScaleBanner;
            }

            // This condition matches the visibility block below and the encoding check in
            // startDrawing. For example, type 150 places controlNetBanner, type 122 places
            // controlNetBanner2, and type 3 places neither, so whRatioBanner follows the guidance
            // banner directly.
            if (currentImageType == 0 ||
                    currentImageType == 5 ||
                    currentImageType == 10 ||
                    (currentImageType >= 150 && currentImageType < 200)) {
                set.connect(controlNetBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(controlNetBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(controlNetBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                set.constrainHeight(controlNetBanner.getId(), ConstraintTool.dpToPx(120, getContext()));
                lastView = controlNetBanner;
            } else if (currentImageType == 122) {
                set.connect(controlNetBanner2.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(controlNetBanner2.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                set.connect(controlNetBanner2.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                set.constrainHeight(controlNetBanner2.getId(), ConstraintTool.dpToPx(120, getContext()));
                lastView = controlNetBanner2;
            }

            // whRatioBanner, startButton and spacer always close the chain in that order, with 15
            // dp above the button.
            set.connect(whRatioBanner.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(whRatioBanner.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(whRatioBanner.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, 0);
            set.constrainHeight(whRatioBanner.getId(), ConstraintTool.dpToPx(60, getContext()));
            lastView = whRatioBanner;

            set.connect(startButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(startButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(startButton.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, getContext()));
            set.constrainHeight(startButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            lastView = startButton;

            set.connect(spacer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(spacer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(spacer.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            set.constrainHeight(spacer.getId(), ConstraintTool.dpToPx(15, getContext()));

            // This set goes to contentLayout, not to this view, because the banners are
            // contentLayout's children.
            set.applyTo(contentLayout);
        }

        {
            // The style banner shows only for type 122, the same type that placed it above.
            if (currentImageType == 122) {
                sdxlStyleBanner.setVisibility(View.VISIBLE);
            } else {
                sdxlStyleBanner.setVisibility(View.GONE);
            }
        }

        {
            // Same type split as the control-net placement above, so the visible banner is always
            // the one in the chain.
            if (currentImageType == 0 ||
                    currentImageType == 5 ||
                    currentImageType == 10 ||
                    (currentImageType >= 150 && currentImageType < 200)) {
                controlNetBanner.setVisibility(View.VISIBLE);
                controlNetBanner2.setVisibility(View.GONE);
            } else if (currentImageType == 122) {
                controlNetBanner.setVisibility(View.GONE);
                controlNetBanner2.setVisibility(View.VISIBLE);
            } else {
                controlNetBanner.setVisibility(View.GONE);
                controlNetBanner2.setVisibility(View.GONE);
            }
        }

        {
            // Person LoRA and ADetailer banners are visible only for types 150 to 199.
            if (currentImageType >= 150 && currentImageType < 200) {
                personLoraBanner.setVisibility(View.VISIBLE);
                aDetailerBanner.setVisibility(View.VISIBLE);
            } else {
                personLoraBanner.setVisibility(View.GONE);
                aDetailerBanner.setVisibility(View.GONE);
            }
        }

        {
            // Same split as the lastView choice above: 100 to 119 hides all samplers,
            // 120/121/122/130 show comfySamplerBanner, 131 shows hiddenSamplerBanner, and anything
            // else shows samplerBanner.
            if (modelTypeBanner.get_current_image_type() >= 100 &&
                    modelTypeBanner.get_current_image_type() < 120) {

                samplerBanner.setVisibility(View.GONE);
                comfySamplerBanner.setVisibility(View.GONE);
                hiddenSamplerBanner.setVisibility(View.GONE);
            } else if (modelTypeBanner.get_current_image_type() == 120 ||
                    modelTypeBanner.get_current_image_type() == 121 ||
                    modelTypeBanner.get_current_image_type() == 122 ||
                    modelTypeBanner.get_current_image_type() == 130) {
                samplerBanner.setVisibility(View.GONE);
                comfySamplerBanner.setVisibility(View.VISIBLE);
                hiddenSamplerBanner.setVisibility(View.GONE);
            } else if (modelTypeBanner.get_current_image_type() == 131) {
                samplerBanner.setVisibility(View.GONE);
                comfySamplerBanner.setVisibility(View.GONE);
                hiddenSamplerBanner.setVisibility(View.VISIBLE);
            } else {
                samplerBanner.setVisibility(View.VISIBLE);
                comfySamplerBanner.setVisibility(View.GONE);
                hiddenSamplerBanner.setVisibility(View.GONE);
            }
        }

        {
            // For 131, banner5 is shown and the method returns early. That skips the line after
            // this block, which hides banner5 in the other two branches.
            if (modelTypeBanner.get_current_image_type() == 130) {
                guidanceScaleBanner4.setVisibility(View.VISIBLE);
                guidanceScaleBanner.setVisibility(View.GONE);
            } else if (modelTypeBanner.get_current_image_type() == 131) {
                guidanceScaleBanner4.setVisibility(View.GONE);
                guidanceScaleBanner.setVisibility(View.GONE);
                guidanceScaleBanner5.setVisibility(View.VISIBLE);
                return;
            } else {
                guidanceScaleBanner4.setVisibility(View.GONE);
                guidanceScaleBanner.setVisibility(View.VISIBLE);
            }
            guidanceScaleBanner5.setVisibility(View.GONE);
        }
    }

    /**
     * Null until setAIPaintingActivity runs. The click handler and startDrawing dereference it, so
     * that call has to happen before the button is used.
     */
    public AIPaintingActivity activity;

    /**
     * Every child gets a generated id before makeConstraint runs, because all constraints are
     * keyed by id. makeConstraint is first called here with width and height still 0, and again
     * from the pre-draw listener once a size is known.
     */
    public AIPaintingToolView(Context context) {
        super(context);
        setBackgroundColor(ColorMagager.BackgroundColor);


        // The scroll bar is hidden. scrollView is this view's only direct child and holds
        // contentLayout.
        scrollView = new MyScrollView(context);
        scrollView.setId(View.generateViewId());
        scrollView.setVerticalScrollBarEnabled(false);
        this.addView(scrollView);

        contentLayout = new ConstraintLayout(context);
        scrollView.addView(contentLayout);
        promptBanner = new PromptBannerView(context);
        promptBanner.setId(View.generateViewId());
        contentLayout.addView(promptBanner);

        seedBanner = new SeedBannerView(context);
        seedBanner.setId(View.generateViewId());
        contentLayout.addView(seedBanner);

        samplerBanner = new SamplerBannerView(context);
        // fatherView links each sampler back to this view through FatherConstraintLayoutInterface.
        samplerBanner.fatherLayout = this;
        samplerBanner.setId(View.generateViewId());
        contentLayout.addView(samplerBanner);
        {
            // Names offered by samplerBanner, with "DPM++ 2M SDE Karras" as the default.
            // startDrawing sends the chosen name as-is for types that use this banner.
            ArrayList<String> strings = new ArrayList<>();
            strings.add("Euler a");
            strings.add("Euler");
            strings.add("LMS");
            strings.add("Heun");
            strings.add("DPM2");
            strings.add("DPM2 a");
            strings.add("DPM++ 2S a");
            strings.add("DPM++ 2M");
            strings.add("DPM++ SDE");
            strings.add("DPM++ 2M SDE");
            strings.add("DPM fast");
            strings.add("DPM adaptive");
            strings.add("LMS Karras");
            strings.add("DPM2 Karras");
            strings.add("DPM2 a Karras");
            strings.add("DPM++ 2S a Karras");
            strings.add("DPM++ 2M Karras");
            strings.add("DPM++ SDE Karras");
            strings.add("DPM++ 2M SDE Karras");
            strings.add("DDIM");
            strings.add("PLMS");
            strings.add("UniPC");
            samplerBanner.setSamplerData(strings, "DPM++ 2M SDE Karras", 150, 30);
        }

        comfySamplerBanner = new SamplerBannerView(context);
        comfySamplerBanner.fatherLayout = this;
        comfySamplerBanner.setId(View.generateViewId());
        contentLayout.addView(comfySamplerBanner);
        {
            // Lower-case names for comfySamplerBanner, with dpmpp_2m as the default. These are
            // used for types 120, 121, 122 and 130.
            ArrayList<String> strings = new ArrayList<>();
            strings.add("euler");
            strings.add("euler_ancestral");
            strings.add("heun");
            strings.add("dpm_2");
            strings.add("dpm_2_ancestral");
            strings.add("lms");
            strings.add("dpm_fast");
            strings.add("dpm_adaptive");
            strings.add("dpmpp_2s_ancestral");
            strings.add("dpmpp_sde");
            strings.add("dpmpp_sde_gpu");
            strings.add("dpmpp_2m");
            strings.add("dpmpp_2m_sde");
            strings.add("dpmpp_2m_sde_gpu");
            strings.add("ddim");
            strings.add("uni_pc");
            strings.add("uni_pc_bh2");
            comfySamplerBanner.setSamplerData(strings, "dpmpp_2m", 150, 40);
        }

        hiddenSamplerBanner = new SamplerBannerView(context);
        hiddenSamplerBanner.fatherLayout = this;
        // Name hidden and list empty. For type 131, startDrawing sends an empty sampler name and
        // reads only this banner's steps.
        hiddenSamplerBanner.setHiddenSamplerName(true);
        hiddenSamplerBanner.setId(View.generateViewId());
        {
            ArrayList<String> strings = new ArrayList<>();
            hiddenSamplerBanner.setSamplerData(strings, "", 100, 40);
        }
        contentLayout.addView(hiddenSamplerBanner);

        guidanceScaleBanner = new GuidanceScaleBannerView(context);
        guidanceScaleBanner.setId(View.generateViewId());
        contentLayout.addView(guidanceScaleBanner);

        guidanceScaleBanner4 = new GuidanceScaleBannerView(context);
        guidanceScaleBanner4.setId(View.generateViewId());
        // Slider and label are set separately, so both have to change together if the preset
        // changes.
        guidanceScaleBanner4.guidanceSlider.setCurrentValue(4.0f);
        guidanceScaleBanner4.valueText.setText("4.00");
        contentLayout.addView(guidanceScaleBanner4);

        guidanceScaleBanner5 = new GuidanceScaleBannerView(context);
        guidanceScaleBanner5.setId(View.generateViewId());
        guidanceScaleBanner5.guidanceSlider.setCurrentValue(5.0f);
        guidanceScaleBanner5.valueText.setText("5.00");
        contentLayout.addView(guidanceScaleBanner5);

        controlNetBanner = new ControlNetBannerView(context);
        // Both control-net banners get a back-reference to this view.
        controlNetBanner.setAIPaintingToolView(this);
        controlNetBanner.setId(View.generateViewId());
        contentLayout.addView(controlNetBanner);

        controlNetBanner2 = new ControlNetBannerView(context);
        controlNetBanner2.setAIPaintingToolView(this);
        controlNetBanner2.setId(View.generateViewId());
        contentLayout.addView(controlNetBanner2);

        modelTypeBanner = new ModelTypeBannerView(context);
        modelTypeBanner.setAIPaintingToolView(this);
        modelTypeBanner.setId(View.generateViewId());
        contentLayout.addView(modelTypeBanner);

        sdxlStyleBanner = new SDXLStyleBannerView(context);
        sdxlStyleBanner.setId(View.generateViewId());
        contentLayout.addView(sdxlStyleBanner);

        personLoraBanner = new PersonLoraBannerView(context);
        personLoraBanner.setId(View.generateViewId());
        contentLayout.addView(personLoraBanner);

        aDetailerBanner = new ADetailerBannerView(context);
        aDetailerBanner.setId(View.generateViewId());
        contentLayout.addView(aDetailerBanner);

        whRatioBanner = new WHRatioBannerView(context);
        whRatioBanner.setId(View.generateViewId());
        contentLayout.addView(whRatioBanner);

        startButton = new RoundBackgroundAnimationTextView(context);
        startButton.setId(View.generateViewId());
        contentLayout.addView(startButton);
        // Idle label. Every temporary message set below is reset to this text after 3000 ms.
        startButton.setMsg("开始绘画", false, true);

        startButton.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);

        startButton.mBackgroundView.setmBorderColor(0xff222222);
        startButton.mBackgroundView.setBackgroundColor(0xff222222);
        startButton.setRoundR(ConstraintTool.dpToPx(3, context));

        // Checks run in order: server connection, a running drawing of the newest cell, an empty
        // prompt, then user type. Each refusal shows a message on the button for 3 s.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.mServerIsConnected == false) {
                    startButton.setMsg("当前未连接服务器", false);

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            startButton.setMsg("开始绘画", false);
                        }
                    }, 3000);
                } else {
                    AIPaintingActivity.CellModel lastModel = activity.getLastModel();
                    // Refuses only when a drawing is running and its request id equals the last
                    // model's m_request_id. If a drawing runs for a different request, it is
                    // cancelled at the next step and a new one may start.
                    if (activity.mIsDrawing == true && lastModel != null && lastModel.m_request_id == activity.m_Drawing_request_id) {
                        startButton.setMsg("当前正在绘画、请等待结束", false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                startButton.setMsg("开始绘画", false);
                            }
                        }, 3000);
                    } else {
                        if (activity.mIsDrawing == true) {
                            // The cancel goes out before the prompt check, so it is sent even when
                            // an empty prompt then stops the new drawing.
                            XXX.send_prompt_msg_v4_cancel(activity.m_Drawing_request_id);
                        }

                        // Only the positive prompt is required; the negative prompt may be empty.
                        if (AIPaintingToolView.this.promptBanner.positivePromptInput.getText() == null ||
                                AIPaintingToolView.this.promptBanner.positivePromptInput.getText().toString().length() == 0) {
                            startButton.setMsg("请先输入画面描述", false);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    startButton.setMsg("开始绘画", false);
                                }
                            }, 3000);
                        } else if (XXX.AIPaintingUserType() < 11) {
                            startDrawing();
                        } else {
                            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);

                            AutoClickView autoClickView = new AutoClickView(activity);


                            mBuilder.setView(autoClickView);
                            mBuilder.setCancelable(false);
                            final AlertDialog dialog = mBuilder.create();
                            dialog.getWindow().setDimAmount(0);
                            dialog.show();
                            dialog.getWindow().setLayout(ConstraintTool.dpToPx(200, activity), ConstraintTool.dpToPx(240, activity));

                            autoClickView.doneListener = new AutoClickView.OnDoneInterface() {
                                @Override
                                public void onDone() {
                                    // Dismisses the dialog and starts drawing 200 ms after onDone,
                                    // on the main thread.
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            startDrawing();
                                        }
                                    }, 200);
                                }
                            };
                        }
                    }
                }
            }
        });

        spacer = new Space(context);
        spacer.setId(View.generateViewId());
        contentLayout.addView(spacer);

        makeConstraint();
        // Reruns makeConstraint only when width or height differs from the last pass. For example,
        // a change from 1080x1920 to 1920x1080 triggers one relayout, and later frames of the same
        // size do nothing.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = AIPaintingToolView.this.getWidth();
                int height = AIPaintingToolView.this.getHeight();

                if (AIPaintingToolView.this.lastWidth != width ||
                        AIPaintingToolView.this.lastHeight != height) {
                    AIPaintingToolView.this.makeConstraint();

                    // The size is recorded after makeConstraint, so only a real size change
                    // triggers the next relayout.
                    AIPaintingToolView.this.lastWidth = width;
                    AIPaintingToolView.this.lastHeight = height;
                }

                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }


    /**
     * Reads the first byte of setting/NoMoreReminders.db under the app files dir and returns true
     * only if that byte equals 1. A missing file raises FileNotFoundException, an IOException, so
     * the catch makes the result false. An empty file leaves the buffer at zero, which is also
     * false.
     */
    private boolean getNoMoreReminders() {
        boolean ret = false;

        String str = activity.getFilesDir().getPath() + "/setting/";
        String filename = str + "NoMoreReminders.db";

        File fileDir = new File(str);
        if (!fileDir.exists()) {
            // mkdir creates only the last directory. Its parent is the files dir returned by
            // getFilesDir().
            fileDir.mkdir();
        }

        try {
            FileInputStream readin = new FileInputStream(filename);
            byte[] cotent = new byte[10];
            readin.read(cotent, 0, 10);
            readin.close();

            int nValue = cotent[0];
            if (nValue == 1) {
                ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Hides the tool view first, then reads every setting from the banners on the calling thread
     * and copies them into final locals, because the anonymous Runnable can only capture
     * effectively final values. Translation, JPEG encoding and startBigAI run on a new thread. If
     * a translation fails, that thread opens the tool view again to show the error on the start
     * button and returns early with nothing sent.
     */
    public void startDrawing() {
        activity.setHiddenToolView(true);

        int nCurrentImageType = modelTypeBanner.get_current_image_type();

        int stepTotal;
        String samplerName;
        String loraKeyWords = "";
        boolean face_repair;
        boolean hand_repair;
        ArrayList<Integer> lora_ids = new ArrayList<>();
        // Per-type sampler settings: 100 to 119 use a fixed DDIM at 30 steps, 120/121/122/130 read
        // comfySamplerBanner, 131 sends an empty name with hiddenSamplerBanner's steps, and every
        // other type reads samplerBanner.
        if (nCurrentImageType >= 100 &&
                nCurrentImageType < 120) {
            samplerName = "DDIM";
            stepTotal = 30;
            lora_ids = new ArrayList<>();
            face_repair = false;
            hand_repair = false;
        } else if (nCurrentImageType == 120 ||
                nCurrentImageType == 121 ||
                nCurrentImageType == 122 ||
                nCurrentImageType == 130) {
            samplerName = comfySamplerBanner.samplerNameView.getText().toString();
            // The steps slider's float value is truncated by the cast, so 29.8 becomes 29.
            stepTotal = (int) comfySamplerBanner.stepsSlider.getCurrentValue();

            lora_ids = new ArrayList<>();
            face_repair = false;
            hand_repair = false;
        } else if (nCurrentImageType == 131) {
            samplerName = "";
            stepTotal = (int) hiddenSamplerBanner.stepsSlider.getCurrentValue();

            lora_ids = new ArrayList<>();
            face_repair = false;
            hand_repair = false;
        } else {
            samplerName = samplerBanner.samplerNameView.getText().toString();
            stepTotal = (int) samplerBanner.stepsSlider.getCurrentValue();


            lora_ids = new ArrayList<>();
            face_repair = false;
            hand_repair = false;
            // Tab 1 is the only case that sends LoRA ids, trigger words and the two repair flags,
            // taken from personLoraBanner and aDetailerBanner. Every other case sends an empty
            // list, empty words and false.
            if (modelTypeBanner.tabTitleView.getTabIndex() == 1) {
                lora_ids = personLoraBanner.get_current_lora_type_arrayList();
                loraKeyWords = personLoraBanner.get_current_lora_triggerWords();
                face_repair = aDetailerBanner.faceRepairRadio.getSelected();
                hand_repair = aDetailerBanner.handRepairRadio.getSelected();
            } else {
                lora_ids = new ArrayList<>();
            }
        }


        String seedStr = seedBanner.seedInput.getText().toString();
        long seed;
        // An empty seed field draws a random seed from 0 to 4294967294. Math.random() is below 1,
        // so for example 0.5 times 4294967295 gives 2147483647.5, which the cast cuts to
        // 2147483647. Otherwise the text is parsed as a long; text that isn't one (such as a number
        // too long for a long) gets a random seed as well.
        if (seedStr == null || seedStr.length() <= 0) {
            double random = Math.random();
            seed = (long) (random * ((double) 0xffffffffL));
        } else {
            try {
                seed = Long.parseLong(seedStr);
            } catch (NumberFormatException e) {
                seed = (long) (Math.random() * ((double) 0xffffffffL));
            }
        }

        // Types 100 to 119 always send -1, overriding both a typed seed and a random one.
        if (nCurrentImageType >= 100 &&
                nCurrentImageType < 120) {
            seed = -1;
        }

        // 512 x 512 is kept only if no ratio view is selected. Otherwise one side is 576 and the
        // other 576, 768 or 1024; 9:16, for example, gives 576 x 1024. The checks run in order, so
        // if several report selected, the first one wins.
        int width = 512;
        int height = 512;
        if (whRatioBanner.ratio1To1View.getSelected()) {
            width = 576;
            height = 576;
        } else if (whRatioBanner.ratio3To4View.getSelected()) {
            width = 576;
            height = 768;
        } else if (whRatioBanner.ratio4To3View.getSelected()) {
            width = 768;
            height = 576;
        } else if (whRatioBanner.ratio9To16View.getSelected()) {
            width = 576;
            height = 1024;
        } else if (whRatioBanner.ratio16To9View.getSelected()) {
            width = 1024;
            height = 576;
        }

        // Held in one-element arrays so the worker thread can read them through final references.
        final String[] positive = {promptBanner.positivePromptInput.getText().toString()};
        final String[] negative = {promptBanner.negativePromptInput.getText().toString()};


        // Starts from the default guidance banner and switches to banner4 or banner5 for 130 and
        // 131, matching the banner makeConstraint shows.
        float guidance_scale = guidanceScaleBanner.guidanceSlider.getCurrentValue();
        if (nCurrentImageType == 130) {
            guidance_scale = guidanceScaleBanner4.guidanceSlider.getCurrentValue();
        } else if (nCurrentImageType == 131) {
            guidance_scale = guidanceScaleBanner5.guidanceSlider.getCurrentValue();
        }

        ControlNetInfo controlNetInfo = null;
        Bitmap control_bitmap = null;
        // Types 130 and 131 send no control-net info. Type 122 reads controlNetBanner2, and every
        // other type reads controlNetBanner.
        if (!(nCurrentImageType == 130 ||
                nCurrentImageType == 131)) {
            if (nCurrentImageType == 122) {
                controlNetInfo = controlNetBanner2.getControlNetInfo();
                control_bitmap = controlNetBanner2.get_control_bitmap();
            } else {
                controlNetInfo = controlNetBanner.getControlNetInfo();
                control_bitmap = controlNetBanner.get_control_bitmap();
            }
        }


        final ControlNetInfo finalControlNetInfo = controlNetInfo;
        final Bitmap final_control_bitmap = control_bitmap;

        final int finalStepTotal = stepTotal;
        final ArrayList<Integer> finalLora_ids = lora_ids;
        final String finalLoraKeyWords = loraKeyWords;
        final long finalSeed = seed;
        final boolean finalface_repair = face_repair;
        final boolean finalhand_repair = hand_repair;
        final String finalSamplerName = samplerName;
        final int finalWidth = width;
        final int finalHeight = height;
        final float finalGuidanceScale = guidance_scale;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String positive_cn = "";
                String positive_en = "";
                String negative_cn = "";
                String negative_en = "";

                // Shared with translateToEnglish, which writes the error text into it. A non-empty
                // value after a call means the translation failed.
                final String[] errMsg = {""};
                String positiveStr = positive[0];
                // Type 131 skips translation: the raw prompt goes in the _cn field and _en stays
                // empty. For other types, Chinese text goes into _cn with its translation in _en,
                // and text without Chinese goes only into _en; "a cat", for example, sends cn ""
                // and en "a cat".
                if (nCurrentImageType != 131) {
                    boolean posNeedTranslate = containsChinese(positiveStr);
                    if (posNeedTranslate) {
                        errMsg[0] = "";
                        positive_cn = positiveStr;
                        positive_en = translateToEnglish(positiveStr, errMsg);
                        if (errMsg[0].length() > 0) {
                            // The error shows at once and the idle label returns 3 s later. Both
                            // updates are posted to the main thread because this code runs on the
                            // worker.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.setHiddenToolView(false);
                                    startButton.setMsg(errMsg[0], false);
                                }
                            }, 0);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    startButton.setMsg("开始绘画", false);
                                }
                            }, 3000);
                            return;
                        }
                    } else {
                        positive_cn = "";
                        positive_en = positiveStr;
                    }
                } else {
                    positive_cn = positiveStr;
                    positive_en = "";
                }

                {
                    // Same split as the positive prompt. An empty negative prompt has no Chinese,
                    // so it is sent as an empty _en.
                    String negativeStr = negative[0];
                    if (nCurrentImageType != 131) {
                        boolean posNeedTranslate = containsChinese(negativeStr);
                        if (!posNeedTranslate) {
                            negative_cn = "";
                            negative_en = negativeStr;
                        } else {
                            errMsg[0] = "";
                            negative_cn = negativeStr;
                            // 两次翻译之间稍作间隔
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            negative_en = translateToEnglish(negativeStr, errMsg);
                            if (errMsg[0].length() > 0) {
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.setHiddenToolView(false);
                                        startButton.setMsg(errMsg[0], false);
                                    }
                                }, 0);

                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startButton.setMsg("开始绘画", false);
                                    }
                                }, 3000);
                                return;
                            }
                        }
                    } else {
                        negative_cn = negativeStr;
                        negative_en = "";
                    }

                }

                // isRedraw is false for a new drawing. Style names are added only for type 122,
                // and they are read from sdxlStyleBanner on this worker thread.
                OtherInfo otherInfo = new OtherInfo();
                otherInfo.controlNetInfo = finalControlNetInfo;
                otherInfo.isRedraw = false;
                if (nCurrentImageType == 122) {
                    otherInfo.SDXLStyleName_en = sdxlStyleBanner.get_current_name_en();
                    otherInfo.SDXLStyleName_cn = sdxlStyleBanner.get_current_name_cn();
                }

                byte[] control_image_bytes = null;
                int nImageTotalLength = 0;
                // Control image bytes go out only for types 0, 5, 10, 122 and 150 to 199, and only
                // when the bitmap is non-null; otherwise the bytes are null and the length is 0.
                // The bitmap is encoded as JPEG at quality 100, and its byte length is sent
                // alongside the bytes.
                if ((nCurrentImageType == 0 ||
                        nCurrentImageType == 5 ||
                        nCurrentImageType == 10 ||
                        nCurrentImageType == 122 ||
                        (nCurrentImageType >= 150 &&
                                nCurrentImageType < 200))
                        && final_control_bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    final_control_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    control_image_bytes = baos.toByteArray();
                    nImageTotalLength = control_image_bytes.length;
                }
                // Takes a fresh request id from the activity. This call runs on the worker thread,
                // not on the main thread.
                activity.startBigAI(activity.generate_request_id(), finalSamplerName, finalStepTotal,
                        finalface_repair, finalhand_repair,
                        positive_cn, positive_en, negative_cn, negative_en,
                        finalGuidanceScale,
                        nCurrentImageType,
                        finalLora_ids, finalLoraKeyWords,
                        finalSeed,
                        finalWidth, finalHeight,
                        0,
                        nImageTotalLength,
                        control_image_bytes,
                        otherInfo);
            }
        }).start();
    }

    /**
     * Blocks the calling thread until the translator answers through one of three callbacks. It
     * then returns the first translation, or "" with errMsg[0] set to a retry message. Each call
     * makes its own lock and condition, so concurrent calls share no state. startDrawing calls it
     * from its worker thread.
     */
    public String translateToEnglish(String zh, String[] errMsg) {
        CCReentrantLock lock = new CCReentrantLock();
        Condition condition = lock.newCondition();

        final String[] result = {""};
        final boolean[] bDone = {false};
        // 1.获取Translator
        Language langFrom = LanguageUtils.getLangByName("中文");
        Language langTo = LanguageUtils.getLangByName("英文");
        // Fixed direction, from the language named 中文 to the one named 英文.
        TranslateParameters tps = new TranslateParameters.Builder().source("Sample App").from(langFrom).to(langTo).build();
        Translator translator = Translator.getInstance(tps);

        // 2.发起查询
        translator.lookup(zh, null, new TranslateListener() {
            @Override
            public void onError(TranslateErrorCode error, String msg) {
                lock.lock();
                // Every SDK error gives the same retry message; the error code and msg are not
                // used.
                errMsg[0] = "处理中文出错、请重试";
                bDone[0] = true;
                condition.signal();
                lock.unlock();
            }

            @Override
            public void onResult(final Translate translate, String input, String translation) {
                // 处理逻辑
                if (translate.translations.size() > 0) {
                    Log.v("FP", "translate.translations.get(0) = " + translate.translations.get(0));
                    // 获取锁并保存结果
                    lock.lock();
                    result[0] = translate.translations.get(0);
                    bDone[0] = true;
                } else {
                    lock.lock();
                    errMsg[0] = "处理中文出错、请重试";
                    bDone[0] = true;
                }
                // Both branches signal while still holding the lock, so the waiter cannot miss the
                // wakeup.
                condition.signal();
                lock.unlock();
            }

            @Override
            public void onResult(List<Translate> translates, List<String> inputs, List<TranslateErrorCode> errorCodes, String originInput) {
                lock.lock();
                errMsg[0] = "处理中文出错、请重试";
                bDone[0] = true;
                condition.signal();
                lock.unlock();
            }
        });

        // 3.等待结果
        lock.lock();
        // The while loop handles a callback that finished before the wait began, where bDone is
        // already true and await is skipped, and also a wakeup that arrives with bDone still
        // false. An interrupt is printed and the wait resumes.
        while (!bDone[0]) {
            try {
                condition.await(); // 临界条件，直到被释放
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The lock is released only after bDone is true. The callback wrote result[0] under the
        // same lock before signalling.
        lock.unlock();

        // 4.获取结果
        return result[0];
    }

    /**
     * Returns contentLayout rather than this view, which the sampler banners reach through the
     * interface.
     */
    @Override
    public ConstraintLayout getConstraintLayout() {
        return contentLayout;
    }


    /**
     * Hands the activity to the banners that use it: promptBanner takes it as a field and the rest
     * through setters. The seed, sampler, guidance, ADetailer and ratio banners get nothing here.
     */
    public void setAIPaintingActivity(AIPaintingActivity activity) {
        this.activity = activity;

        controlNetBanner.setAIPaintingActivity(this.activity);
        controlNetBanner2.setAIPaintingActivity(this.activity);
        promptBanner.activity = this.activity;

        modelTypeBanner.setAIPaintingActivity(this.activity);
        sdxlStyleBanner.setAIPaintingActivity(this.activity);
        personLoraBanner.setAIPaintingActivity(this.activity);
    }
}
