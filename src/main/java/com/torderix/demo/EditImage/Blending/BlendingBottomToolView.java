/*
 * Builds the bottom panel for the blending step: a mode selector page, a threshold slider with its
 * formatted value, a title, and back and forward buttons. Slider moves go through updateThreshold,
 * which writes the value into the shared WindowInfo blending info when one exists and pushes all
 * of that info's fields to the activity's render view. Layout is computed in makeConstraint from
 * dp sizes and measured text widths. It runs once at construction and again from the pre-draw
 * listener whenever the view's size changes. setEditImageActivity must be called before any
 * interaction, since every handler reaches the activity through the editImageActivity field.
 */
package com.torderix.demo.EditImage.Blending;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.ViewTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.sdk.LayerBlendingInfo;

import java.text.DecimalFormat;

public class BlendingBottomToolView extends ConstraintLayout {
    /**
     * Null until setEditImageActivity runs; the slider and button handlers dereference it without
     * a check.
     */
    public EditImageActivity editImageActivity = null;
    /**
     * Holds the none/blending selector, which receives the same activity reference in
     * setEditImageActivity.
     */
    public BlendingModelPage modelPage;

    public TextView thresholdLabel;
    public SliderView thresholdSlider;
    public TextView valueText;

    public View divider;
    public TextView titleText;

    public TextView prevButton;
    public TextView nextButton;

    public int reserved = 0;

    /**
     * Rebuilds every child's constraints from scratch, so all children must already be added and
     * have ids. It reads the children's text paints, and every length is converted from dp by
     * ConstraintTool.dpToPx.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(modelPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(modelPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(modelPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(modelPage.getId(), ConstraintTool.dpToPx(47, getContext()));

        // Label width is the float from ViewTool.measureTextWidth for the label and its paint, truncated to int,
        // plus 2dp of slack.
        int thresholdWidth = (int)ViewTool.measureTextWidth(thresholdLabel, thresholdLabel.getPaint()) + ConstraintTool.dpToPx(2, getContext());
        // Slider values in 0..1 formatted with 0.00 always have four characters, e.g. 0.3 becomes
        // 0.30, so this field is sized from one such string, 1.00, plus 2dp.
        int valueWidth = (int)valueText.getPaint().measureText("1.00") + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(thresholdLabel.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(thresholdLabel.getId(), thresholdWidth);
        constraintSet.connect(thresholdLabel.getId(), ConstraintSet.TOP,modelPage.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(thresholdLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider is tied to both thresholdLabel and valueText with 5dp margins. Of the three
        // views in that row, it is the only one without a k call giving a measured size.
        constraintSet.connect(thresholdSlider.getId(), ConstraintSet.LEFT,thresholdLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(thresholdSlider.getId(), ConstraintSet.RIGHT,valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(thresholdSlider.getId(), ConstraintSet.TOP,modelPage.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(thresholdSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueText.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(valueText.getId(), valueWidth);
        constraintSet.connect(valueText.getId(), ConstraintSet.TOP,modelPage.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(divider.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(titleText.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleText.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleText.getId(), ConstraintSet.TOP,divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(titleText.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Button widths come from measuring their own text, so a changed label resizes its button
        // on the next makeConstraint.
        int prevButtonWidth = (int)ViewTool.measureTextWidth(prevButton, prevButton.getPaint()) + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(prevButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(prevButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(prevButton.getId(), prevButtonWidth);
        constraintSet.constrainHeight(prevButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        int nextButtonWidth = (int)ViewTool.measureTextWidth(nextButton, nextButton.getPaint()) + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(nextButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(nextButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(nextButton.getId(), nextButtonWidth);
        constraintSet.constrainHeight(nextButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);

        this.setConstraintSet(null);
    }

    /**
     * Every child is created and added before makeConstraint, since that method reads each child's
     * id and text paint. The activity is not known yet and arrives later through
     * setEditImageActivity.
     */
    public BlendingBottomToolView(Context context) {
        super(context);

        modelPage = new BlendingModelPage(context);
        modelPage.setId(View.generateViewId());
        addView(modelPage);

        thresholdLabel = new TextView(context);
        thresholdLabel.setId(View.generateViewId());
        thresholdLabel.setText("阈值");
        thresholdLabel.setTextColor(0xffffffff);
        thresholdLabel.setTextSize(12);
        thresholdLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(thresholdLabel);

        thresholdSlider = new SliderView(context);
        thresholdSlider.setId(View.generateViewId());
        // The slider starts at 0.3 in a 0..1 range. valueText is seeded with the literal 0.3 and
        // shows the two-decimal form only after the first updateThreshold.
        thresholdSlider.setMinValue(0.0f);
        thresholdSlider.setMaxValue(1.0f);
        thresholdSlider.setCurrentValue(0.3f);
        addView(thresholdSlider);
        // Both live drags and the end of a drag go through updateThreshold, so the render view
        // follows the slider continuously, not only on release.
        thresholdSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateThreshold(BlendingBottomToolView.this);
            }
            @Override
            public void valueChangedEnd(float value) {
                updateThreshold(BlendingBottomToolView.this);
            }
        });


        valueText = new TextView(context);
        valueText.setId(View.generateViewId());
        valueText.setTextColor(0xffffffff);
        valueText.setTextSize(12);
        valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueText.setText("0.3");
        addView(valueText);

        divider = new View(context);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());

        titleText = new TextView(context);
        titleText.setId(View.generateViewId());
        titleText.setText("混合图层");
        titleText.setTextColor(0xffffffff);
        titleText.setTextSize(14);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText);

        // The divider is added after titleText, so it comes later in child drawing order.
        addView(divider);

        prevButton = new TextView(context);
        prevButton.setId(View.generateViewId());
        prevButton.setText("上一步");
        prevButton.setTextColor(0xff00ff00);
        prevButton.setTextSize(14);
        prevButton.setGravity(Gravity.CENTER);
        addView(prevButton);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracker step's bottom tool is reset before the pop, so it is already reset
                // when page 22 is shown again.
                editImageActivity.trackerViewsManager.bottomToolView.setTrackerState(com.torderix.demo.EditImage.Tracker.TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed);
                // show prev page and hide self page.
                editImageActivity.setPageType(22, EditImageActivity.PageShowType.pop, true, null);
            }
        });


        nextButton = new TextView(context);
        nextButton.setId(View.generateViewId());
        nextButton.setText("下一步");
        nextButton.setTextColor(0xff00ff00);
        nextButton.setTextSize(14);
        nextButton.setGravity(Gravity.CENTER);
        addView(nextButton);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The beautify bottom tool is switched with setIsForRelapceSkyUI(true) before the
                // palette page is pushed, so the flag is already in place when that page appears.
                editImageActivity.mPaletteViewsManager.mBottomToolView.viewWillAppear();
                editImageActivity.setPageType(EditImageActivity.EditPageTypePalette, EditImageActivity.PageShowType.push, true, null);
            }
        });

        // Runs while the view is still unmeasured; the pre-draw listener runs it again once a real
        // size is known.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Must be called before the user can touch the slider or buttons. It also hands the activity
     * to modelPage, whose buttons need it to reach the render view.
     */
    public void setEditImageActivity(EditImageActivity activity){
        editImageActivity = activity;
        modelPage.editImageActivity = activity;
    }

    // Shows the slider value and applies it as threshold to the current blending info, if any.
    public static void updateThreshold(BlendingBottomToolView bottomToolView){
        // Two fixed decimals: 0.3 shows as 0.30 and 1.0 as 1.00.
        DecimalFormat df = new DecimalFormat("0.00");
        String value = df.format(bottomToolView.thresholdSlider.getCurrentValue());
        bottomToolView.valueText.setText(value);

        // The info is null after BlendingModelPage's none button clears it, and then only the text
        // updates. Otherwise only threshold is changed, and the stored is_blending, feather and
        // invert are sent along with it.
        LayerBlendingInfo info = WindowInfo.shareWindowInfo().layerBlendingInfo;
        if(info != null){
            float threshold =  bottomToolView.thresholdSlider.getCurrentValue();
            info.threshold = threshold;
            bottomToolView.editImageActivity.mTordeRixView.setLayerBlendingInfo_ForRelapceSky(
                    info.is_blending,
                    info.threshold,
                    info.feather,
                    info.invert
            );
        }
    }

    /**
     * Size seen on the last pre-draw pass. Because it starts at 0, the first pass with a real size
     * rebuilds the constraints.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Runs before every frame but calls makeConstraint only when the size differs from the last
     * pass, e.g. 1080x300 after 0x0. Returning true lets the frame draw.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int w = getWidth();
            int h = getHeight();

            if(lastWidth != w || lastHeight != h){
                makeConstraint();
                lastWidth = w;
                lastHeight = h;
            }

            return true;
        }
    };
}
