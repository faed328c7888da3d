/*
 * Builds a panel of three rows (X, Y and Z), each with a title, a slider from 0 to 10 and a value
 * label, which sets the pause time of the current layer's sway key frames on that axis. When a
 * slider moves, its listener finds the current layer through WindowInfo, writes the pause time in
 * millionths, shows the value as seconds, clears every recorded key frame, refreshes the bottom
 * tool view's apply state and stops playback. Layout is built once in the constructor and rebuilt
 * by a pre-draw listener each time the panel's size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.GearSliderView;

import java.text.DecimalFormat;

/**
 * A ConstraintLayout that positions its children only through makeConstraint, so any new child
 * needs its own entries there.
 */
public class PauseTimePage_XYZ extends ConstraintLayout {

    /**
     * The X, Y and Z rows are built from the same three pieces, and each row's listener writes its
     * own axis of the current layer's sway info.
     */
    public TextView titleX;
    public GearSliderView sliderX;
    public TextView valueX;
    public TextView titleY;
    public GearSliderView sliderY;
    public TextView valueY;
    public TextView titleZ;
    public GearSliderView sliderZ;
    public TextView valueZ;

    /**
     * Read by the slider listeners to reach the sway controller's bottom tool view and the
     * playback state.
     */
    public EditImageActivity activity = null;

    /**
     * Builds a fresh constraint set from the current text widths and applies it to this layout. It
     * is called by the constructor and again from the pre-draw listener, so it must be able to run
     * repeatedly.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        TextPaint paint = titleX.getPaint();
        // Only titleX is measured, and the same width is used for all three titles so the three
        // sliders start at the same offset; the extra 2dp keeps the text from being clipped.
        int width = (int) paint.measureText(titleX.getText().toString()) +
                ConstraintTool.dpToPx(2.0f, getContext());
        // Every value label is sized to fit the sample "20.00" plus 2dp, which is wide enough for
        // the "00.00" pattern the listeners write.
        int valueWidth = (int) valueX.getPaint().measureText("20.00") + ConstraintTool.dpToPx(2.0f, getContext());

        // constraint the title silder x
        set.connect(titleX.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        set.constrainWidth(titleX.getId(), width);
        // The X row sits at the top with no margin, the Y row 5dp below it and the Z row 5dp below
        // Y, and each row is 30dp tall.
        set.connect(titleX.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
        set.constrainHeight(titleX.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the slider x
        set.connect(sliderX.getId(), ConstraintSet.LEFT, titleX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        set.connect(sliderX.getId(), ConstraintSet.RIGHT, valueX.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        set.centerVertically(sliderX.getId(), titleX.getId());
        set.constrainHeight(sliderX.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the value x
        set.connect(valueX.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        set.constrainWidth(valueX.getId(), valueWidth);
        set.centerVertically(valueX.getId(), titleX.getId());
        set.constrainHeight(valueX.getId(), ConstraintTool.dpToPx(30, getContext()));


        // constraint the title silder y
        set.connect(titleY.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        set.constrainWidth(titleY.getId(), width);
        set.connect(titleY.getId(), ConstraintSet.TOP, titleX.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5.0f, getContext()));
        set.constrainHeight(titleY.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the slider y
        set.connect(sliderY.getId(), ConstraintSet.LEFT, titleY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        set.connect(sliderY.getId(), ConstraintSet.RIGHT, valueY.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        set.centerVertically(sliderY.getId(), titleY.getId());
        set.constrainHeight(sliderY.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the value y
        set.connect(valueY.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        set.constrainWidth(valueY.getId(), valueWidth);
        set.centerVertically(valueY.getId(), titleY.getId());
        set.constrainHeight(valueY.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the title silder z
        set.connect(titleZ.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        set.constrainWidth(titleZ.getId(), width);
        set.connect(titleZ.getId(), ConstraintSet.TOP, titleY.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5.0f, getContext()));
        set.constrainHeight(titleZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the slider z
        set.connect(sliderZ.getId(), ConstraintSet.LEFT, titleZ.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        set.connect(sliderZ.getId(), ConstraintSet.RIGHT, valueZ.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        set.centerVertically(sliderZ.getId(), titleZ.getId());
        set.constrainHeight(sliderZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        // constraint the value z
        set.connect(valueZ.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        set.constrainWidth(valueZ.getId(), valueWidth);
        set.centerVertically(valueZ.getId(), titleZ.getId());
        set.constrainHeight(valueZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The set only takes effect once it is applied to this layout.
        set.applyTo(this);
        this.setConstraintSet(null);
    }



    /**
     * Creates the three rows in X, Y, Z order, then builds the first layout and registers the size
     * listener; the views must be added before makeConstraint runs, because it reads their ids and
     * text paints.
     */
    public PauseTimePage_XYZ(EditImageActivity activity) {
        super(activity);
        this.activity = activity;

        // init the title silder x
        this.titleX = new TextView(activity);
        titleX.setId(View.generateViewId());
        titleX.setText("每次暂停时长(X轴)");
        titleX.setTextColor(Color.WHITE);
        titleX.setTextSize(12.0f);
        titleX.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.titleX);

        // init slider x
        this.sliderX = new GearSliderView(activity);
        this.sliderX.setId(View.generateViewId());
        // Slider values are seconds from 0 to 10, starting at 0.
        this.sliderX.setMinValue(0.0f);
        this.sliderX.setMaxValue(10.0f);
        this.sliderX.setCurrentValue(0.0f);
        addView(this.sliderX);
        sliderX.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // The layer is looked up each time the slider moves, so the change goes to
                // whichever layer is current at that moment, not the one current when the panel
                // was built.
                SwayBottomToolView_XYZ swayPage = PauseTimePage_XYZ.this.activity.swayViewsManagerXYZ.bottomToolView;
                SwayKeyFrameInfo_XYZ keyFrameInfo_XYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo PauseXInfo = keyFrameInfo_XYZ.swayX;
                // Seconds become millionths and the cast truncates: for example 2.5 gives 2500000,
                // and 0.1234567 gives 123456.
                PauseXInfo.pauseDuration = (long) (value * Math.pow(10, 6));
                DecimalFormat format = new DecimalFormat("00.00");
                // Converting back from the stored long keeps the label in step with the saved
                // value; 2500000 gives "02.50".
                String time = format.format(PauseXInfo.pauseDuration / Math.pow(10.0, 6));
                valueX.setText(time);
                // The key frames of all three axes are cleared, not just this one, and the apply
                // state is refreshed only when something was cleared.
                if (keyFrameInfo_XYZ.hasKeyFrames()) {
                    keyFrameInfo_XYZ.clearAll();
                    swayPage.updateApplyState();
                }
                EditImageActivity activity = PauseTimePage_XYZ.this.activity;
                // Any running preview is stopped after a pause change.
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                // The release event runs the same path, so the final slider value is stored and
                // shown even if the last move event reported a different value.
                valueChanged(value);
            }
        });

        // init the value x
        this.valueX = new TextView(activity);
        valueX.setId(View.generateViewId());
        valueX.setTextColor(Color.WHITE);
        valueX.setTextSize(12.0f);
        valueX.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The label reads "0" until the slider first moves, after which it uses the "00.00" form.
        valueX.setText("0");
        addView(this.valueX);

        // init the title silder y
        this.titleY = new TextView(activity);
        titleY.setId(View.generateViewId());
        titleY.setText("每次暂停时长(Y轴)");
        titleY.setTextColor(Color.WHITE);
        titleY.setTextSize(12.0f);
        titleY.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.titleY);

        // init slider y
        this.sliderY = new GearSliderView(activity);
        this.sliderY.setId(View.generateViewId());
        sliderY.setMinValue(0.0f);
        sliderY.setMaxValue(10.0f);
        sliderY.setCurrentValue(0.0f);
        addView(this.sliderY);
        // The Y listener matches the X one except that it writes swayY and updates valueY.
        sliderY.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                SwayBottomToolView_XYZ swayPage = PauseTimePage_XYZ.this.activity.swayViewsManagerXYZ.bottomToolView;
                SwayKeyFrameInfo_XYZ keyFrameInfo_XYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo PauseYInfo = keyFrameInfo_XYZ.swayY;
                PauseYInfo.pauseDuration = (long) (value * Math.pow(10, 6));
                DecimalFormat format = new DecimalFormat("00.00");
                String time = format.format(PauseYInfo.pauseDuration / Math.pow(10.0, 6));
                valueY.setText(time);
                if (keyFrameInfo_XYZ.hasKeyFrames()) {
                    keyFrameInfo_XYZ.clearAll();
                    swayPage.updateApplyState();
                }
                EditImageActivity activity = PauseTimePage_XYZ.this.activity;
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });


        // init the value y
        this.valueY = new TextView(activity);
        valueY.setId(View.generateViewId());
        valueY.setTextColor(Color.WHITE);
        valueY.setTextSize(12.0f);
        valueY.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueY.setText("0");
        addView(this.valueY);

        this.titleZ = new TextView(activity);
        titleZ.setId(View.generateViewId());
        titleZ.setText("每次暂停时长(Z轴)");
        titleZ.setTextColor(Color.WHITE);
        titleZ.setTextSize(12.0f);
        titleZ.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(this.titleZ);

        this.sliderZ  = new GearSliderView(activity);
        this.sliderZ.setId(View.generateViewId());
        sliderZ.setMinValue(0.0f);
        sliderZ.setMaxValue(10.0f);
        sliderZ.setCurrentValue(0.0f);
        addView(this.sliderZ);
        // The Z listener matches the X one except that it writes swayZ and updates valueZ.
        sliderZ.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                SwayBottomToolView_XYZ swayPage = PauseTimePage_XYZ.this.activity.swayViewsManagerXYZ.bottomToolView;
                SwayKeyFrameInfo_XYZ keyFrameInfo_XYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo PauseZInfo = keyFrameInfo_XYZ.swayZ;
                PauseZInfo.pauseDuration = (long) (value * Math.pow(10, 6));
                DecimalFormat format = new DecimalFormat("00.00");
                String time = format.format(PauseZInfo.pauseDuration / Math.pow(10.0, 6));
                valueZ.setText(time);
                if (keyFrameInfo_XYZ.hasKeyFrames()) {
                    keyFrameInfo_XYZ.clearAll();
                    swayPage.updateApplyState();
                }
                EditImageActivity activity = PauseTimePage_XYZ.this.activity;
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });

        // init the value z
        this.valueZ = new TextView(activity);
        valueZ.setId(View.generateViewId());
        valueZ.setTextColor(Color.WHITE);
        valueZ.setTextSize(12.0f);
        valueZ.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueZ.setText("0");
        addView(this.valueZ);


        // setup constraint
        makeConstraint();
        // At construction the panel has no size yet, so the layout is rebuilt here on the first
        // frame with a real size and again on every later size change.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = PauseTimePage_XYZ.this.getWidth();
                int height = PauseTimePage_XYZ.this.getHeight();
                // rebuild the constraints whenever the size changes
                if ((lastWidth != width) || (lastHeight != height)) {
                    PauseTimePage_XYZ.this.makeConstraint();

                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    /**
     * Both start at 0, so the first pre-draw with a non-zero size triggers a rebuild; while the
     * size stays 0x0, no rebuild happens.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
