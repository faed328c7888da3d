/*
 * Shows a dark rounded box tied to the parent on all four sides, with a text view laid over the
 * box. The box size comes from backgroundWidth and backgroundHeight, which default to dpToPx(250)
 * and dpToPx(44). Each setter stores its value and rebuilds the whole layout at once through
 * makeConstraint.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;

public class DepthInitHintView extends ConstraintLayout {
    public RoundBackgroundAnimationTextView.BackgroundView backgroundView;
    public AnimationTextView hintTextView;
    /**
     * These initialisers run after super(context) in the constructor, so getContext() already
     * returns the context here.
     */
    public int backgroundWidth = ConstraintTool.dpToPx(250, getContext());
    public int backgroundHeight = ConstraintTool.dpToPx(44, getContext());

    public void makeConstraint(){
        // backgroundView
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(backgroundView.getId(), backgroundWidth);
        constraintSet.constrainHeight(backgroundView.getId(), backgroundHeight);
        // hintTextView
        constraintSet.connect(hintTextView.getId(), ConstraintSet.LEFT, backgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(hintTextView.getId(), ConstraintSet.RIGHT, backgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(hintTextView.getId(), ConstraintSet.TOP, backgroundView.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(hintTextView.getId(), ConstraintSet.BOTTOM, backgroundView.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    public DepthInitHintView(Context context) {
        super(context);


        // backgroundView
        backgroundView = new RoundBackgroundAnimationTextView.BackgroundView(context);
        backgroundView.setId(View.generateViewId());
        addView(backgroundView);
        // The border colour matches the fill colour, so no separate outline shows.
        backgroundView.setmBorderColor(0xFF222222);
        backgroundView.setBackgroundColor(0xFF222222);
        backgroundView.setRoundR(ConstraintTool.dpToPx(10, context));

        // hint view
        hintTextView = new AnimationTextView(context);
        hintTextView.setId(View.generateViewId());
        addView(hintTextView);

        // This must run after both children are added and given ids, because makeConstraint reads
        // getId() from each of them.
        makeConstraint();
    }

    public void setBackgroundWidth(int newVal){
        backgroundWidth = newVal;
        makeConstraint();
    }

    public void setBackgroundHeight(int newVal){
        backgroundHeight = newVal;
        makeConstraint();
    }
}
