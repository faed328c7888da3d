/*
 * Lays out a row of small grey text made of a label, a 40 dp thumbnail and a hint, offset so the
 * row is centered across the window, plus a second hint line spanning the width. The constructor
 * builds all four children, then makeConstraint measures the two texts to size the row. Nothing
 * here sets the thumbnail image or reruns the layout later, so changing either text afterwards
 * needs another makeConstraint call.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadiusImageView;

public class ControlNetGrideCellBannerView extends ConstraintLayout {

    public TextView labelView;
    public RadiusImageView thumbView;
    public TextView hintView;
    public TextView secondHintView;


    /**
     * Declared final because the constructor calls it; a subclass override would otherwise run
     * before the subclass's own fields are initialized.
     */
    public final void makeConstraint(){

        Context context = this.getContext();

        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint labelPaint = this.labelView.getPaint();
        // The label and the hint are each sized to their measured text plus dpToPx(5, context), so
        // their widths follow the strings set in the constructor.
        int labelWidth = (int)labelPaint.measureText(this.labelView.getText().toString());
        labelWidth = labelWidth + ConstraintTool.dpToPx(5,context);

        int imageSize = ConstraintTool.dpToPx(40,context);

        TextPaint hintPaint = this.hintView.getPaint();
        int hintWidth = (int)hintPaint.measureText(this.hintView.getText().toString());
        hintWidth = hintWidth + ConstraintTool.dpToPx(5,context);

        // Center the label, thumbnail and hint row horizontally
        int rowWidth =  labelWidth + imageSize + hintWidth;
        // With a window width of 1080, a 30 dp inset of 90 and a 300 px row, centeredInset is (1080 - 90
        // - 300) / 2 = 345, used as the label's offset from the parent. A row wider than the space
        // gives a negative value, which the int cast truncates toward zero.
        int windowWidth = ConstraintTool.getWindowWidth(context);
        int inset = ConstraintTool.dpToPx(30,context);

        float centeredInset = (windowWidth - inset - rowWidth) / 2.0f;
        inset = (int)centeredInset;

        constraintSet.connect(this.labelView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, inset);
        constraintSet.constrainWidth(this.labelView.getId(), labelWidth);
        constraintSet.connect(this.labelView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainHeight(this.labelView.getId(), ConstraintTool.dpToPx(20,context));

        // thumbView and hintView each take the previous view's id as reference, so they follow the
        // label, and the whole row shifts with the computed inset.
        constraintSet.connect(this.thumbView.getId(), ConstraintSet.LEFT, this.labelView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainWidth(this.thumbView.getId(), imageSize);
        constraintSet.connect(this.thumbView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainHeight(this.thumbView.getId(), ConstraintTool.dpToPx(20,context));

        constraintSet.connect(this.hintView.getId(), ConstraintSet.LEFT, this.thumbView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainWidth(this.hintView.getId(), hintWidth);
        constraintSet.connect(this.hintView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainHeight(this.hintView.getId(), ConstraintTool.dpToPx(20,context));

        // secondHintView references the parent on both sides and hintView's id, so its position
        // depends on the row above.
        constraintSet.connect(this.secondHintView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(this.secondHintView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(this.secondHintView.getId(), ConstraintSet.TOP, this.hintView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainHeight(this.secondHintView.getId(), ConstraintTool.dpToPx(40,context));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Both text views get their final text before makeConstraint runs at the end, because their
     * widths are measured from it.
     */
    public ControlNetGrideCellBannerView(Context context) {
        super(context);

        this.labelView = new TextView(context);
        this.labelView.setId(View.generateViewId());
        this.labelView.setTextColor(Color.LTGRAY);
        this.labelView.setTextSize(11);
        this.labelView.setGravity(Gravity.CENTER);
        this.labelView.getPaint().setFakeBoldText(false);
        this.labelView.setText("控制图:");
        this.addView(this.labelView);


        this.thumbView = new RadiusImageView(context);
        this.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.thumbView.setId(View.generateViewId());
        this.addView(this.thumbView);


        this.hintView = new TextView(context);
        this.hintView.setId(View.generateViewId());
        this.hintView.setTextColor(Color.LTGRAY);
        this.hintView.setTextSize(11);
        this.hintView.setGravity(Gravity.CENTER);
        this.hintView.getPaint().setFakeBoldText(false);
        this.hintView.setText("、控制图优先");
        this.addView(this.hintView);


        this.secondHintView = new TextView(context);
        this.secondHintView.setId(View.generateViewId());
        this.secondHintView.setTextColor(Color.LTGRAY);
        this.secondHintView.setTextSize(11);
        this.secondHintView.setGravity(Gravity.CENTER);
        this.secondHintView.getPaint().setFakeBoldText(false);
        this.secondHintView.setText("、控制图优先");
        this.addView(this.secondHintView);

        this.makeConstraint();
    }


}
