/*
 * Bottom tool panel for the layers screen. A 50dp add button sits above a 1dp grey split line
 * placed 65dp above the panel's bottom, with a 40dp title row and a 40dp done button below the
 * line. The constructor creates all four children with generated IDs and adds them before
 * makeConstraint, because ConstraintSet refers to children by ID. setAddingMode rebuilds the
 * constraints and shows or hides the add button.
 */
package com.torderix.demo.EditImage.Layers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Audio.AddDrawView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.DoneView;

public class LayersBottomToolView extends ConstraintLayout{

    public AddDrawView mAddDrawView;

    private View mTitleSplitLineView;
    private AnimationTextView mTitleTextView;
    public DoneView mDoneView;

    /**
     * Starts true, so the add button is visible until setAddingMode(false) is called.
     */
    private boolean mAddingMode=true;

    public EditImageActivity mEditImageActivity;

    public LayersBottomToolView(Context context) {
        super(context);

        mAddDrawView=new AddDrawView(context);
        mAddDrawView.setId(View.generateViewId());
        this.addView(mAddDrawView);

        mTitleSplitLineView=new View(context);
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(View.generateViewId());
        this.addView(mTitleSplitLineView);

        mTitleTextView=new AnimationTextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setMsg("添加画中画",false);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setGravity(Gravity.CENTER);
        this.addView(mTitleTextView);

        mDoneView=new DoneView(context);
        mDoneView.setId(View.generateViewId());
        this.addView(mDoneView);

        makeConstraint();
    }

    public void setAddingMode(boolean addingMode){
        mAddingMode=addingMode;
        makeConstraint();

        if(mAddingMode){
            mAddDrawView.setVisibility(VISIBLE);
        }
        else{
            // INVISIBLE hides the button but keeps it in the layout. Nothing else is anchored to
            // it, so the other views stay where they are.
            mAddDrawView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Builds a fresh ConstraintSet on each call, covering all four children, so calling it again
     * reapplies the same layout.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet=new ConstraintSet();
        constraintSet.centerHorizontally(mAddDrawView.getId(),ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mAddDrawView.getId(), ConstraintTool.dpToPx(50,getContext()));
        // The add button's bottom is tied to the split line's top, and its top is tied to the
        // parent's top, biased so the button sits just above the split line.
        constraintSet.connect(mAddDrawView.getId(), ConstraintSet.BOTTOM,mTitleSplitLineView.getId(),ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
        constraintSet.connect(mAddDrawView.getId(), ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
        constraintSet.setVerticalBias(mAddDrawView.getId(), 1.0f);
        constraintSet.constrainHeight(mAddDrawView.getId(), ConstraintTool.dpToPx(50,getContext()));


        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        // The line's bottom sits 65dp above the parent's bottom. The 40dp title and done rows hang
        // from the line, which leaves 25dp of space beneath them.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(65,getContext()));
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1,getContext()));


        // The title spans the width with 10dp side margins, and the done button overlaps its right
        // end inside that margin.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP,mTitleSplitLineView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40,getContext()));


        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP,mTitleSplitLineView.getId(),ConstraintSet.BOTTOM,0);
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40,getContext()));

        // applyTo only affects children already added to this layout, which is why the constructor
        // adds all four views first.
        constraintSet.applyTo(this);
    }
}
