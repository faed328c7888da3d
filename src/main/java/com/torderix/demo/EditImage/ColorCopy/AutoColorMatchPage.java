/*
 * Builds the auto color match page as one row: a label, a strength slider limited to 0..1 and a
 * value text, all positioned by a constraint set built once in the constructor. The page holds no
 * logic of its own. ColorCopyBottomToolView reads strengthSlider to drive color transfer strength
 * and writes valueText, so these three public fields are how the page is wired to its owner.
 */
package com.torderix.demo.EditImage.ColorCopy;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.SliderView;

public class AutoColorMatchPage extends ConstraintLayout {
    public TextView strengthLabel;
    public SliderView strengthSlider;
    public TextView valueText;

    public AutoColorMatchPage(Context context) {
        super(context);
        strengthLabel = new TextView(context);
        strengthLabel.setId(View.generateViewId());
        strengthLabel.setText("强度");
        strengthLabel.setTextColor(0xFFFFFFFF); //white
        strengthLabel.setTextSize(14);
        strengthLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(strengthLabel);

        strengthSlider = new SliderView(context);
        strengthSlider.setId(View.generateViewId());
        strengthSlider.setMinValue(0.0f);
        strengthSlider.setMaxValue(1.0f);
        strengthSlider.setCurrentValue(1.0f);
        addView(strengthSlider);

        valueText = new TextView(context);
        valueText.setId(View.generateViewId());
        // Matches the slider's starting value of 1. The owner rewrites this text with two decimals
        // on the first slider change, so it reads "1" only until then.
        valueText.setText("1");
        valueText.setTextColor(0xFFFFFFFF); //white
        valueText.setTextSize(14);
        valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addView(valueText);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(strengthLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(strengthLabel.getId(), ConstraintTool.dpToPx(50, getContext()));
        constraintSet.centerVertically(strengthLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(strengthLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The slider refers to both the label and valueText by id, so all three ids must be
        // generated before this set is built.
        constraintSet.connect(strengthSlider.getId(), ConstraintSet.LEFT, strengthLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.connect(strengthSlider.getId(), ConstraintSet.RIGHT, valueText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(6, getContext()));
        constraintSet.centerVertically(strengthSlider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(strengthSlider.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(valueText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(valueText.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.centerVertically(valueText.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(valueText.getId(), ConstraintTool.dpToPx(30, getContext()));
        constraintSet.applyTo(this);

        setConstraintSet(null);
    }
}
