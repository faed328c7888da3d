/*
 * Shows the "偏色" controls of the light editor: three mutually exclusive radio/label pairs that
 * choose the light's blend mode (1, 2 or 3), and a 0–4 slider for the value stored as `ambient`.
 * The controls themselves are the state. `LightBottomToolView.get_current_ui_lightInfo` reads
 * them, and `setUiFromLightInfo` writes them back. A radio click writes the blend mode into the
 * current layer and every key frame, then re-renders. A slider change goes through `saveKeyFrame`.
 * The layout depends on the page width, so it is rebuilt whenever a pre-draw pass sees a new size.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class LightAberrationChannelPage extends ConstraintLayout {
    /**
     * Host activity, assigned by `LightBottomToolView.setEditImageActivity`. Every listener below
     * dereferences it, so it must be set before the user can touch the page.
     */
    public EditImageActivity activity = null;

    public RadioButton redGreenRadio;
    public TextView redGreenLabel;

    public RadioButton redBlueRadio;
    public TextView redBlueLabel;

    public RadioButton greenRedRadio;
    public TextView greenRedLabel;

    public TextView rangeLabel;
    public SliderView rangeSlider;
    public TextView rangeValueText;

    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        // Each label is as wide as its measured text plus 2dp, so the label never wraps or clips.
        int redGreenLabelTextLength = (int) redGreenLabel.getPaint().measureText(redGreenLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int redBlueLabelTextLength = (int) redBlueLabel.getPaint().measureText(redBlueLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int greenRedLabelTextLength = (int) greenRedLabel.getPaint().measureText(greenRedLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());

        int radioButtonMargin = ConstraintTool.dpToPx(13, getContext());
        int radioLabelMargin = ConstraintTool.dpToPx(20, getContext());
        // center the three radio/label pairs horizontally
        int allLabelLength = radioButtonMargin + redGreenLabelTextLength + radioLabelMargin + radioButtonMargin + redBlueLabelTextLength + radioLabelMargin + radioButtonMargin + greenRedLabelTextLength;
        // Left margin that centers the row. For example, with a width of 1080px and allLabelLength
        // of 600px, labelMargin is 240px. In the constructor, getWidth() is still 0, so the margin
        // comes out negative; the pre-draw listener recomputes it once the real width is known.
        int labelMargin = (getWidth() - allLabelLength) / 2;

        // Each radio is radioButtonMargin (13dp) wide, and each label sits directly to its right.
        constraintSet.connect(redGreenRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, labelMargin);
        constraintSet.constrainWidth(redGreenRadio.getId(), radioButtonMargin);
        constraintSet.connect(redGreenRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(redGreenRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        constraintSet.connect(redGreenLabel.getId(), ConstraintSet.LEFT, redGreenRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(redGreenLabel.getId(), redGreenLabelTextLength);
        constraintSet.connect(redGreenLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(redGreenLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Each following pair starts radioLabelMargin (20dp) after the previous label, which
        // matches the spacing summed into allLabelLength.
        constraintSet.connect(redBlueRadio.getId(), ConstraintSet.LEFT, redGreenLabel.getId(), ConstraintSet.RIGHT, radioLabelMargin);
        constraintSet.constrainWidth(redBlueRadio.getId(), radioButtonMargin);
        constraintSet.connect(redBlueRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(redBlueRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        constraintSet.connect(redBlueLabel.getId(), ConstraintSet.LEFT, redBlueRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(redBlueLabel.getId(), redBlueLabelTextLength);
        constraintSet.connect(redBlueLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(redBlueLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(greenRedRadio.getId(), ConstraintSet.LEFT, redBlueLabel.getId(), ConstraintSet.RIGHT, radioLabelMargin);
        constraintSet.constrainWidth(greenRedRadio.getId(), radioButtonMargin);
        constraintSet.connect(greenRedRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(greenRedRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        constraintSet.connect(greenRedLabel.getId(), ConstraintSet.LEFT, greenRedRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(greenRedLabel.getId(), greenRedLabelTextLength);
        constraintSet.connect(greenRedLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(greenRedLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        int rangeTextLength = (int) rangeLabel.getPaint().measureText(rangeLabel.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        // Width is measured on "4.00" because the slider maximum is 4 and the "0.00" format never
        // produces a wider string. The value column therefore stays fixed while the number
        // changes.
        int rangeValueLength = (int) rangeValueText.getPaint().measureText("4.00");
        rangeValueLength += ConstraintTool.dpToPx(2, getContext());

        constraintSet.connect(rangeLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(rangeLabel.getId(), rangeTextLength);
        // The range row hangs 5dp below the radio row, using greenRedLabel's bottom as the anchor.
        constraintSet.connect(rangeLabel.getId(), ConstraintSet.TOP, greenRedLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(rangeLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        // The slider has no explicit width. It stretches between the label on its left and the
        // value text on its right.
        constraintSet.connect(rangeSlider.getId(), ConstraintSet.LEFT, rangeLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(rangeSlider.getId(), ConstraintSet.RIGHT, rangeValueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(rangeSlider.getId(), ConstraintSet.TOP, greenRedLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(rangeSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(rangeValueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(rangeValueText.getId(), rangeValueLength);
        constraintSet.connect(rangeValueText.getId(), ConstraintSet.TOP, greenRedLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(rangeValueText.getId(), ConstraintTool.dpToPx(30, getContext()));


        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public LightAberrationChannelPage(Context context) {
        super(context);

        redGreenRadio = new RadioButton(context);
        redGreenRadio.setId(View.generateViewId());
        // Red-green starts selected, so blend mode 1 is what `get_current_ui_lightInfo` reports
        // until the user picks another pair or `setUiFromLightInfo` changes it.
        redGreenRadio.setSelected(true);
        addView(redGreenRadio);
        redGreenRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio and label share the same handler, so tapping either one selects the pair.
                // Any running playback is then stopped so that the edit applies to a still frame.
                onRedGreenSelected();
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        redGreenLabel = new TextView(context);
        redGreenLabel.setId(View.generateViewId());
        redGreenLabel.setText("偏红绿");
        redGreenLabel.setTextColor(Color.WHITE);
        redGreenLabel.setTextSize(12);
        redGreenLabel.setGravity(Gravity.CENTER);
        addView(redGreenLabel);
        redGreenLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedGreenSelected();
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        redBlueRadio = new RadioButton(context);
        redBlueRadio.setId(View.generateViewId());
        addView(redBlueRadio);
        redBlueRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedBlueSelected();
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        redBlueLabel = new TextView(context);
        redBlueLabel.setId(View.generateViewId());
        redBlueLabel.setText("偏红蓝");
        redBlueLabel.setTextColor(Color.WHITE);
        redBlueLabel.setTextSize(12);
        redBlueLabel.setGravity(Gravity.CENTER);
        addView(redBlueLabel);
        redBlueLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedBlueSelected();
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        greenRedRadio = new RadioButton(context);
        greenRedRadio.setId(View.generateViewId());
        addView(greenRedRadio);
        greenRedRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGreenRedSelected();
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        greenRedLabel = new TextView(context);
        greenRedLabel.setId(View.generateViewId());
        greenRedLabel.setText("偏绿红");
        greenRedLabel.setTextColor(Color.WHITE);
        greenRedLabel.setTextSize(12);
        greenRedLabel.setGravity(Gravity.CENTER);
        addView(greenRedLabel);
        greenRedLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGreenRedSelected();
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        rangeLabel = new TextView(context);
        rangeLabel.setId(View.generateViewId());
        rangeLabel.setText("偏色范围");
        rangeLabel.setTextColor(Color.WHITE);
        rangeLabel.setTextSize(12);
        rangeLabel.setGravity(Gravity.LEFT | Gravity.CENTER);
        addView(rangeLabel);

        rangeSlider = new SliderView(context);
        rangeSlider.setId(View.generateViewId());
        rangeSlider.setMinValue(0);
        rangeSlider.setMaxValue(4);
        // The initial value 0.5 matches the "0.50" text that rangeValueText starts with.
        rangeSlider.setCurrentValue(0.5f);
        addView(rangeSlider);
        rangeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Shows the value with two decimals, e.g. 1.237 becomes "1.24". rangeValueText is
                // assigned later in this constructor, which works because the listener only runs
                // after construction.
                DecimalFormat fnum = new DecimalFormat("0.00");
                rangeValueText.setText(fnum.format(value));

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
                // Each change is persisted through `saveKeyFrame`. That method reads the whole UI,
                // so the new slider value reaches the key frame (or the layer's lightInfo) and the
                // rendered image.
                activity.lightViewsManager.bottomToolView.saveKeyFrame();
            }

            @Override
            public void valueChangedEnd(float value) {
                // The end-of-drag callback repeats valueChanged, so the final value is always
                // saved even if the last move event was not delivered.
                valueChanged(value);
            }
        });

        rangeValueText = new TextView(context);
        rangeValueText.setId(View.generateViewId());
        rangeValueText.setTextColor(Color.WHITE);
        rangeValueText.setTextSize(12);
        rangeValueText.setGravity(Gravity.RIGHT | Gravity.CENTER);
        rangeValueText.setText("0.50");
        addView(rangeValueText);

        makeConstraint();
        // The layout depends on getWidth() through labelMargin, so constraints are rebuilt only
        // when the size differs from the last seen one. Returning true lets the draw go ahead.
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

    /**
     * The three handlers keep exactly one radio selected by hand. The radios must be updated
     * before `applyLightToImage`, because that method rebuilds the light from the radio states
     * rather than from layerInfo. The blend mode is written to the layer's lightInfo and, through
     * `setBlendModeForAll`, to every key frame, so it is the same at all times instead of being
     * interpolated per frame.
     */
    public void onGreenRedSelected() {
        redGreenRadio.setSelected(false);
        redBlueRadio.setSelected(false);
        greenRedRadio.setSelected(true);
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        layerInfo.lightInfo.blendMode = 3;
        layerInfo.lightKeyFrameInfo.setBlendMode(layerInfo.lightInfo.blendMode);
        activity.lightViewsManager.bottomToolView.applyLightToImage();
    }
    public void onRedGreenSelected() {
        redGreenRadio.setSelected(true);
        redBlueRadio.setSelected(false);
        greenRedRadio.setSelected(false);
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        layerInfo.lightInfo.blendMode = 1;
        layerInfo.lightKeyFrameInfo.setBlendMode(layerInfo.lightInfo.blendMode);
        activity.lightViewsManager.bottomToolView.applyLightToImage();
    }
    public void onRedBlueSelected() {
        redGreenRadio.setSelected(false);
        redBlueRadio.setSelected(true);
        greenRedRadio.setSelected(false);
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        layerInfo.lightInfo.blendMode = 2;
        layerInfo.lightKeyFrameInfo.setBlendMode(layerInfo.lightInfo.blendMode);
        activity.lightViewsManager.bottomToolView.applyLightToImage();
    }

    /**
     * Both start at 0, so the first pre-draw with a non-zero size always triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
