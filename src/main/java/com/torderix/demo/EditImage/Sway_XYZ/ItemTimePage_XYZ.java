/*
 * Builds a page of three labelled sliders that set the single sway duration for the X, Y and Z
 * axes of the current layer's swayXYZInfo. Each slider's listener turns its 0.01–10 value into the
 * matching swayX, swayY or swayZ time and shows the stored value beside the slider. It then
 * discards any recorded key frames and pauses playback. makeConstraint sizes the label and value
 * columns from measured text. The constructor runs it once, and a pre-draw listener runs it again
 * whenever the page's width or height changes.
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
 * 单次摇摆时长页
 */
public class ItemTimePage_XYZ extends ConstraintLayout {

    /**
     * Each axis row is a label, a slider and a value text; the listeners write into the value
     * text, so all three views of a row must exist before the user can move its slider.
     */
    public TextView labelX;
    public GearSliderView sliderX;
    public TextView valueX;

    public TextView labelY;
    public GearSliderView sliderY;
    public TextView valueY;

    public TextView labelZ;
    public GearSliderView sliderZ;
    public TextView valueZ;

    /**
     * Used by every listener to reach swayXYZToolView.bottomToolView and the playback flag, so it
     * must not be null when a slider fires.
     */
    public EditImageActivity editActivity = null;

    public ItemTimePage_XYZ(EditImageActivity _editActivity) {
        super(_editActivity);
        editActivity = _editActivity;

        /*******************单摆时长(X轴)*********************/
        labelX = new TextView(_editActivity);
        labelX.setId(View.generateViewId());
        labelX.setText("单次摇摆时长(X轴)");
        labelX.setTextColor(Color.WHITE);
        labelX.setTextSize(12);
        labelX.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(labelX);

        sliderX = new GearSliderView(_editActivity);
        sliderX.setId(View.generateViewId());
        // The range 0.01 to 10 bounds the stored time between about 10,000 and 10,000,000; the
        // minimum keeps the duration above zero.
        sliderX.setMinValue(0.01f);
        sliderX.setMaxValue(10);
        sliderX.setCurrentValue(4);
        this.addView(sliderX);
        sliderX.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // The tool view and current layer are looked up on every change rather than
                // cached, so the edit always lands on whichever layer is current at that moment.
                final SwayBottomToolView_XYZ bottomToolView = editActivity.swayViewsManagerXYZ.bottomToolView;
                final SwayKeyFrameInfo_XYZ swayKFInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                //更改本地time
                final SwayKeyFrameInfo curInfo = swayKFInfo.swayX;
                // Scales the slider value by one million and truncates it to a long, e.g. 4
                // becomes 4,000,000. 0.01f widens to about 0.0099999998, so it is stored as 9,999,
                // not 10,000.
                curInfo.mItemTimeLen = (long) (Math.pow(10, 6) * value);

                //展示值
                DecimalFormat format = new DecimalFormat("00.00");
                // Formats the stored time, not the raw slider value, so the text matches the
                // model. DecimalFormat's default half-even rounding turns 9,999 / 1e6 = 0.009999
                // into "00.01", and 4,000,000 into "04.00".
                final String display = format.format(curInfo.mItemTimeLen / Math.pow(10, 6));

                valueX.setText(display);

                // Recorded key frames were made with the old duration, so any that exist are
                // cleared. The bottom tool view refreshes its apply state only when something was
                // actually cleared.
                if(swayKFInfo.hasKeyFrames()) {
                    swayKFInfo.clearAll();
                    bottomToolView.updateApplyState();
                }

                // Playback is stopped after a duration change; when nothing is playing the flag is
                // left untouched.
                if(editActivity.getPlaying()) {
                    editActivity.setPlaying(false);
                }
            }
            @Override
            public void valueChangedEnd(float value) {
                // The end of a drag repeats the full update with the final value, so the model and
                // text settle on where the slider stopped.
                valueChanged(value);
            }
        });

        // Assigned after the listener is registered; this is fine because the listener reads the
        // valueX field only when it fires, and nothing fires it during construction.
        valueX = new TextView(_editActivity);

        valueX.setId(View.generateViewId());
        valueX.setTextColor(Color.WHITE);
        valueX.setTextSize(12);
        valueX.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        // Matches the slider's starting value of 4; the zero-padded form appears only after the
        // first change.
        valueX.setText("4");
        this.addView(valueX);

        /*******************单摆时长(X轴)*********************/

        /*******************单摆时长(Y轴)*********************/

        labelY = new TextView(_editActivity);
        labelY.setId(View.generateViewId());
        labelY.setText("单次摇摆时长(Y轴)");
        labelY.setTextColor(Color.WHITE);
        labelY.setTextSize(12);
        labelY.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(labelY);

        sliderY = new GearSliderView(_editActivity);
        sliderY.setId(View.generateViewId());
        sliderY.setMinValue(0.01f);
        sliderY.setMaxValue(10);
        sliderY.setCurrentValue(4);
        this.addView(sliderY);
        sliderY.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                final SwayBottomToolView_XYZ bottomToolView = editActivity.swayViewsManagerXYZ.bottomToolView;
                final SwayKeyFrameInfo_XYZ swayKFInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                //更改本地time
                final SwayKeyFrameInfo curInfo = swayKFInfo.swayY;
                // Same scaling as the X row, written into swayY; e.g. a slider value of 2.5 stores
                // 2,500,000 and displays "02.50".
                curInfo.mItemTimeLen = (long) (Math.pow(10, 6) * value);

                //展示值
                DecimalFormat format = new DecimalFormat("00.00");
                final String display = format.format(curInfo.mItemTimeLen / Math.pow(10, 6));

                valueY.setText(display);

                // Changing any one axis clears key frames for the whole XYZ info, not just the Y
                // axis.
                if(swayKFInfo.hasKeyFrames()) {
                    swayKFInfo.clearAll();
                    bottomToolView.updateApplyState();
                }

                if(editActivity.getPlaying()) {
                    editActivity.setPlaying(false);
                }
            }
            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });

        valueY = new TextView(_editActivity);
        valueY.setId(View.generateViewId());
        valueY.setTextColor(Color.WHITE);
        valueY.setTextSize(12);
        valueY.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        valueY.setText("4");
        this.addView(valueY);

        /*******************单摆时长(Y轴)*********************/

        /*******************单摆时长(Z轴)*********************/

        labelZ = new TextView(_editActivity);
        labelZ.setId(View.generateViewId());
        labelZ.setText("单次摇摆时长(Z轴)");
        labelZ.setTextColor(Color.WHITE);
        labelZ.setTextSize(12);
        labelZ.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(labelZ);

        sliderZ = new GearSliderView(_editActivity);
        sliderZ.setId(View.generateViewId());
        sliderZ.setMinValue(0.01f);
        sliderZ.setMaxValue(10);
        sliderZ.setCurrentValue(4);
        this.addView(sliderZ);
        sliderZ.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                final SwayBottomToolView_XYZ bottomToolView = editActivity.swayViewsManagerXYZ.bottomToolView;
                final SwayKeyFrameInfo_XYZ swayKFInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                //更改本地time
                final SwayKeyFrameInfo curInfo = swayKFInfo.swayZ;
                // Same scaling as the other rows, written into swayZ; the maximum of 10 stores
                // 10,000,000 and displays "10.00".
                curInfo.mItemTimeLen = (long) (Math.pow(10, 6) * value);

                //展示值
                DecimalFormat format = new DecimalFormat("00.00");
                final String display = format.format(curInfo.mItemTimeLen / Math.pow(10, 6));

                valueZ.setText(display);

                if(swayKFInfo.hasKeyFrames()) {
                    swayKFInfo.clearAll();
                    bottomToolView.updateApplyState();
                }

                if(editActivity.getPlaying()) {
                    editActivity.setPlaying(false);
                }
            }
            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        });

        valueZ = new TextView(_editActivity);
        valueZ.setId(View.generateViewId());
        valueZ.setTextColor(Color.WHITE);
        valueZ.setTextSize(12);
        valueZ.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        valueZ.setText("4");
        this.addView(valueZ);

        /*******************单摆时长(Z轴)*********************/

        makeConstraint();

        // The initial layout is built before the page has a size. This listener rebuilds it before
        // drawing whenever the measured size differs from the last one seen.
        ViewTreeObserver vto = getViewTreeObserver();
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int curWidth = ItemTimePage_XYZ.this.getWidth();
                int curHeight = ItemTimePage_XYZ.this.getHeight();

                // lastWidth and lastHeight start at 0, so the first pre-draw with a real size
                // always triggers a rebuild. Later frames of the same size skip it.
                if(lastWidth != curWidth || lastHeight != curHeight) {
                    makeConstraint();

                    lastWidth = curWidth;
                    lastHeight = curHeight;
                }

                // Returning true lets the current draw continue rather than cancelling it.
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    /**
     * The last size makeConstraint was run for; only the pre-draw listener updates them, after
     * each rebuild.
     */
    public int lastWidth = 0, lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        //x轴
        TextPaint labelXPaint = labelX.getPaint();
        // Measured with the label's own paint from its current text, plus 2dp of slack, so a
        // change to text or text size is picked up on the next rebuild.
        int labelXMeasuredW = (int)labelXPaint.measureText(labelX.getText().toString());
        int labelXWidth = labelXMeasuredW +  ConstraintTool.dpToPx(2, getContext());

        // The sample "20.00" reserves room for five characters; the widest text the slider can
        // produce is "10.00", so the value column never needs to grow.
        int valueXMeasuredW = (int)valueX.getPaint().measureText("20.00");
        int valueXWidth = valueXMeasuredW + ConstraintTool.dpToPx(2, getContext());

        //x轴值
        constraintSet.connect(labelX.getId(),
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10, getContext()));

        constraintSet.constrainWidth(labelX.getId(), labelXWidth);

        constraintSet.connect(labelX.getId(),
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                ConstraintTool.dpToPx(0, getContext()));

        constraintSet.constrainHeight(labelX.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(sliderX.getId(),
                ConstraintSet.LEFT,
                labelX.getId(),
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.connect(sliderX.getId(),
                ConstraintSet.RIGHT,
                valueX.getId(),
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.centerVertically(sliderX.getId(), labelX.getId());

        constraintSet.constrainHeight(sliderX.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueX.getId(),
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0, getContext()));

        constraintSet.constrainWidth(valueX.getId(), valueXWidth);

        constraintSet.centerVertically(valueX.getId(), labelX.getId());

        constraintSet.constrainHeight(valueX.getId(), ConstraintTool.dpToPx(30, getContext()));

        //x轴值
        //y轴值
        constraintSet.connect(labelY.getId(),
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10, getContext()));

        // The Y row reuses the X label width, so all three label columns share one width even
        // though their texts differ by one character.
        constraintSet.constrainWidth(labelY.getId(), labelXWidth);

        constraintSet.connect(labelY.getId(),
                ConstraintSet.TOP,
                labelX.getId(),
                ConstraintSet.BOTTOM,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.constrainHeight(labelY.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(sliderY.getId(),
                ConstraintSet.LEFT,
                labelY.getId(),
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.connect(sliderY.getId(),
                ConstraintSet.RIGHT,
                valueY.getId(),
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.centerVertically(sliderY.getId(), labelY.getId());

        constraintSet.constrainHeight(sliderY.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueY.getId(),
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0, getContext()));

        // The value column width is likewise shared by all three rows.
        constraintSet.constrainWidth(valueY.getId(), valueXWidth);

        constraintSet.centerVertically(valueY.getId(), labelY.getId());

        constraintSet.constrainHeight(valueY.getId(), ConstraintTool.dpToPx(30, getContext()));
        //y轴值
        //z轴值
        constraintSet.connect(labelZ.getId(),
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10, getContext()));

        constraintSet.constrainWidth(labelZ.getId(), labelXWidth);

        constraintSet.connect(labelZ.getId(),
                ConstraintSet.TOP,
                labelY.getId(),
                ConstraintSet.BOTTOM,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.constrainHeight(labelZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(sliderZ.getId(),
                ConstraintSet.LEFT,
                labelZ.getId(),
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.connect(sliderZ.getId(),
                ConstraintSet.RIGHT,
                valueZ.getId(),
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(5, getContext()));

        constraintSet.centerVertically(sliderZ.getId(), labelZ.getId());

        constraintSet.constrainHeight(sliderZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueZ.getId(),
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0, getContext()));

        constraintSet.constrainWidth(valueZ.getId(), valueXWidth);

        constraintSet.centerVertically(valueZ.getId(), labelZ.getId());

        constraintSet.constrainHeight(valueZ.getId(), ConstraintTool.dpToPx(30, getContext()));
        //z轴值
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

}
