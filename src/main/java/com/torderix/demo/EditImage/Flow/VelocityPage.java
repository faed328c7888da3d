/*
 * Builds the animation-speed row: a fixed label, a slider from 1 to 10 and a text showing the
 * value times ten. Moving the slider does several things. It stores the value as velocity in the
 * current layer's animateInfo held by WindowInfo and forwards it to the activity's tordeRixView.
 * It also updates the number and logs the minimum total frames the view reports at 30 fps. No
 * starting velocity is pushed at construction, so the layer and the view keep their own value
 * until the slider first moves.
 */
package com.torderix.demo.EditImage.Flow;

import android.graphics.Color;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.SliderView;

public class VelocityPage extends ConstraintLayout {
    public EditImageActivity activity = null;

    public TextView label;
    public SliderView velocitySlider;
    public TextView valueText;

    public VelocityPage(final EditImageActivity activity) {
        super(activity);
        this.activity = activity;

        label = new TextView(activity);
        label.setId(generateViewId());
        label.setText("速度");
        label.setTextColor(Color.WHITE);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        addView(label);

        // 速度滑块
        velocitySlider = new SliderView(activity);
        velocitySlider.setId(generateViewId());
        velocitySlider.setMinValue(1);
        velocitySlider.setMaxValue(10);
        // Starts at the midpoint, 1 + 9 / 2 = 5.5, which matches valueText's initial 55 below. The
        // listener is attached afterwards, so setting this value reaches no handler of this page.
        velocitySlider.setCurrentValue(velocitySlider.getMinValue()+(velocitySlider.getMaxValue()-velocitySlider.getMinValue())/2.0f);
        addView(velocitySlider);
        velocitySlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                final double velocity = currentValue;
                // The same value goes both to the stored layer model and to the live view, keeping
                // the two in step.
                WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.mVelocity = velocity;
                VelocityPage.this.activity.mTordeRixView.setVelocity(velocity, 0);

                // The shown number is the slider value times ten, truncated: 3.27 shows as 32 and
                // the maximum 10 as 100.
                int frameNumber = (int)(currentValue * 10.0f);
                valueText.setText(""+frameNumber);

                // The 30 fps rate is fixed here, and the returned frame count only goes to the
                // log.
                int videoFPS = 30;
                int minTotalFramesFromVelocity = VelocityPage.this.activity.mTordeRixView.minTotalFramesFromVelocity(velocity, videoFPS);
                Log.v("FP", "minTotalFramesFromVelocity = "+minTotalFramesFromVelocity);
            }
            @Override
            public void valueChangedEnd(float currentValue) {
            }
        });

        // Created after the listener that writes to it; the listener reads this field only when a
        // change arrives, and by then it is set.
        valueText = new TextView(activity);
        valueText.setId(generateViewId());
        valueText.setText("55");
        valueText.setTextColor(Color.WHITE);
        valueText.setTextSize(14);
        valueText.setGravity(Gravity.CENTER);
        addView(valueText);

        ConstraintSet constraintSet = new ConstraintSet();
        {
            // Sizes the label to its measured text plus 5 dp on each side, so the column is as
            // wide as the string needs.
            TextPaint diyPaint = label.getPaint();
            float width = diyPaint.measureText(label.getText().toString());
            int totalWidth = (int)(ConstraintTool.dpToPx(5, getContext())+width+ConstraintTool.dpToPx(5, getContext()));
            constraintSet.connect(label.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainWidth(label.getId(), totalWidth);
            constraintSet.connect(label.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(label.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        constraintSet.connect(velocitySlider.getId(), ConstraintSet.LEFT, label.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(velocitySlider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(velocitySlider.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(velocitySlider.getId(), ConstraintTool.dpToPx(40, getContext()));

        {
            // Measured from the initial "55", so this width is fixed at construction and is not
            // recomputed when the text changes.
            TextPaint diyPaint = valueText.getPaint();
            float width = diyPaint.measureText(valueText.getText().toString());
            int totalWidth = (int)(ConstraintTool.dpToPx(5, getContext())+width+ConstraintTool.dpToPx(5, getContext()));
            constraintSet.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainWidth(valueText.getId(), totalWidth);
            constraintSet.connect(valueText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
}
