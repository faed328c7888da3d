/*
 * Shows three rows, one each for the X, Y and Z axes. Each row has a title, a slider from 25 to
 * 100 and a numeric readout, and edits the sensitivity of its axis in the current layer's XYZ sway
 * info. Every slider change writes the truncated value to that axis and to the readout, clears
 * the layer's XYZ sway key frames (built from the old settings) if it has any and refreshes the
 * tool view's apply state, and then ends any preview. makeConstraint stacks the rows, and a pre-draw listener reruns it whenever the
 * view's size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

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
import com.torderix.demo.Foundation.SliderView;

public class SensitivityPage_XYZ extends ConstraintLayout {
    public EditImageActivity activity = null;

    public TextView xTitle;
    public SliderView xSlider;
    public TextView xValue;

    public TextView yTitle;
    public SliderView ySlider;
    public TextView yValue;

    public TextView zTitle;
    public SliderView zSlider;
    public TextView zValue;

    /**
     * Last size handled by the pre-draw listener. Because both start at 0, a 0 by 0 first pass
     * triggers no rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public SensitivityPage_XYZ(EditImageActivity editImageActivity) {
        super(editImageActivity);
        activity = editImageActivity;

        xTitle = new TextView(editImageActivity);
        xTitle.setId(View.generateViewId());
        xTitle.setText("灵敏度(X轴)");
        xTitle.setTextColor(0xFFFFFFFF);
        xTitle.setTextSize(12);
        xTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(xTitle);

        xSlider = new SliderView(editImageActivity);
        xSlider.setId(View.generateViewId());
        // The range is 25 to 100 with a start of 25. The listener is attached after
        // setCurrentValue, so this start value never passes through it and is not written to the
        // layer.
        xSlider.setMinValue(25);
        xSlider.setMaxValue(100);
        xSlider.setCurrentValue(25);
        addView(xSlider);
        xSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float v) {
                // The layer and tool view are looked up on every change, so the slider edits
                // whichever layer is current at that moment.
                SwayBottomToolView_XYZ parent = activity.swayViewsManagerXYZ.bottomToolView;
                SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo frameInfoX = frameInfo.swayX;

                // The float is truncated, so 57.8 stores 57. The readout shows the stored int
                // rather than the raw float.
                frameInfoX.mSensitivity = (int) v;
                xValue.setText("" + (int) frameInfoX.mSensitivity);

                // Key frames built from the old settings are cleared, so Apply builds them again.
                if (frameInfo.hasKeyFrames()) {
                    frameInfo.clearAll();
                    parent.updateApplyState();
                }

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            // The end of a drag goes through the same path, so the final value is written under
            // the same key-frame rule.
            @Override
            public void valueChangedEnd(float v) {
                valueChanged(v);
            }
        });

        // The readout starts at "25" to match the slider's start value. It is created after the
        // listener that writes to it, and no slider value is set once that listener is attached in
        // this constructor.
        xValue = new TextView(editImageActivity);
        xValue.setId(View.generateViewId());
        xValue.setTextColor(0xFFFFFFFF);
        xValue.setTextSize(12);
        xValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        xValue.setText("25");
        addView(xValue);

        yTitle = new TextView(editImageActivity);
        yTitle.setId(View.generateViewId());
        yTitle.setText("灵敏度(Y轴)");
        yTitle.setTextColor(0xFFFFFFFF);
        yTitle.setTextSize(12);
        yTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(yTitle);

        ySlider = new SliderView(editImageActivity);
        ySlider.setId(View.generateViewId());
        ySlider.setMinValue(25);
        ySlider.setMaxValue(100);
        ySlider.setCurrentValue(25);
        addView(ySlider);
        // Same handling as the X slider, but it writes yInfo and yValue.
        ySlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float v) {
                SwayBottomToolView_XYZ parent = activity.swayViewsManagerXYZ.bottomToolView;
                SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo frameInfoY = frameInfo.swayY;

                frameInfoY.mSensitivity = (int) v;
                yValue.setText("" + (int) frameInfoY.mSensitivity);

                if (frameInfo.hasKeyFrames()) {
                    frameInfo.clearAll();
                    parent.updateApplyState();
                }

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float v) {
                valueChanged(v);
            }
        });

        yValue = new TextView(editImageActivity);
        yValue.setId(View.generateViewId());
        yValue.setTextColor(0xFFFFFFFF);
        yValue.setTextSize(12);
        yValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        yValue.setText("25");
        addView(yValue);

        zTitle = new TextView(editImageActivity);
        zTitle.setId(View.generateViewId());
        zTitle.setText("灵敏度(Z轴)");
        zTitle.setTextColor(0xFFFFFFFF);
        zTitle.setTextSize(12);
        zTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(zTitle);

        zSlider = new SliderView(editImageActivity);
        zSlider.setId(View.generateViewId());
        zSlider.setMinValue(25);
        zSlider.setMaxValue(100);
        zSlider.setCurrentValue(25);
        addView(zSlider);
        // Same handling as the X slider, but it writes zInfo and zValue.
        zSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float v) {
                SwayBottomToolView_XYZ parent = activity.swayViewsManagerXYZ.bottomToolView;
                SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo frameInfoZ = frameInfo.swayZ;

                frameInfoZ.mSensitivity = (int) v;
                zValue.setText("" + (int) frameInfoZ.mSensitivity);

                if (frameInfo.hasKeyFrames()) {
                    frameInfo.clearAll();
                    parent.updateApplyState();
                }

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float v) {
                valueChanged(v);
            }
        });

        zValue = new TextView(editImageActivity);
        zValue.setId(View.generateViewId());
        zValue.setTextColor(0xFFFFFFFF);
        zValue.setTextSize(12);
        zValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        zValue.setText("25");
        addView(zValue);

        // This first run happens before layout, while getWidth() is 0. The listener below reruns
        // it once a real size is seen.
        makeConstraint();

        // Rebuilds the constraints only when the size changes, and returns true so the frame still
        // draws.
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

    public final void makeConstraint() {
        ConstraintSet cs = new ConstraintSet();

        // The title width is measured from the X title's text plus 2dp. It is reused for the Y and
        // Z titles, whose texts differ only in the axis letter, so all three rows get the same
        // title width.
        int xTitleTextWidth = (int) xTitle.getPaint().measureText(xTitle.getText().toString());
        int xTitleWidth = ConstraintTool.dpToPx(2.0f, getContext()) + xTitleTextWidth;

        TextPaint xValuePaint = xValue.getPaint();
        // The value width is measured from "100", the slider maximum and the only three-digit
        // value in the 25 to 100 range. It does not change as the value moves.
        int xValueTextWidth = (int) xValuePaint.measureText("100");
        int xValueWidth = ConstraintTool.dpToPx(2.0f, getContext()) + xValueTextWidth;

        {
            // The X title ties its TOP to the parent. The Y and Z titles tie TOP to the BOTTOM
            // of the title above, with 5dp, so each row follows the one before it.
            cs.connect(xTitle.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.constrainWidth(xTitle.getId(), xTitleWidth);
            cs.connect(xTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainHeight(xTitle.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            // The slider passes ids on both sides, its title's and its value label's, each with
            // 5dp. Unlike the titles and value labels, it gets no width value.
            cs.connect(xSlider.getId(), ConstraintSet.LEFT, xTitle.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
            cs.connect(xSlider.getId(), ConstraintSet.RIGHT, xValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
            cs.centerVertically(xSlider.getId(), xTitle.getId());
            cs.constrainHeight(xSlider.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            // The value label ties its RIGHT to the parent with a 0dp gap and is centred on the
            // title, as the slider is.
            cs.connect(xValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(xValue.getId(), xValueWidth);
            cs.centerVertically(xValue.getId(), xTitle.getId());
            cs.constrainHeight(xValue.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(yTitle.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.constrainWidth(yTitle.getId(), xTitleWidth);
            cs.connect(yTitle.getId(), ConstraintSet.TOP, xTitle.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
            cs.constrainHeight(yTitle.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(ySlider.getId(), ConstraintSet.LEFT, yTitle.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
            cs.connect(ySlider.getId(), ConstraintSet.RIGHT, yValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
            cs.centerVertically(ySlider.getId(), yTitle.getId());
            cs.constrainHeight(ySlider.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(yValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(yValue.getId(), xValueWidth);
            cs.centerVertically(yValue.getId(), yTitle.getId());
            cs.constrainHeight(yValue.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(zTitle.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            cs.constrainWidth(zTitle.getId(), xTitleWidth);
            cs.connect(zTitle.getId(), ConstraintSet.TOP, yTitle.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
            cs.constrainHeight(zTitle.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(zSlider.getId(), ConstraintSet.LEFT, zTitle.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
            cs.connect(zSlider.getId(), ConstraintSet.RIGHT, zValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
            cs.centerVertically(zSlider.getId(), zTitle.getId());
            cs.constrainHeight(zSlider.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(zValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(zValue.getId(), xValueWidth);
            cs.centerVertically(zValue.getId(), zTitle.getId());
            cs.constrainHeight(zValue.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        // Called only after values for all nine views have been added to cs.
        cs.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Assigned in the constructor and registered there on this view's tree observer.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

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
}
