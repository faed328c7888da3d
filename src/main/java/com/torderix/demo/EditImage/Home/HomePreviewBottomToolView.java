/*
 * Draws a panel with a 1 dp divider at its top, a second divider 40 dp below it, and a centered
 * white title in the row between them. The constructor creates the three views with generated ids
 * and calls makeConstraint once, and the title field is public so other code can reach it.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class HomePreviewBottomToolView extends ConstraintLayout {
    /**
     * The top divider; both the title and the second divider are positioned relative to its bottom
     * edge.
     */
    private View mToolSplitLineView;
    private View mTitleSplitLineView;
    public TextView mTitleTextView;
    public HomePreviewBottomToolView(Context context)
    {
        super(context);
        mToolSplitLineView = new View(context);
        mToolSplitLineView.setBackgroundColor(0xFF555555);
        mToolSplitLineView.setId(View.generateViewId());
        addView(mToolSplitLineView);

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(View.generateViewId());
        addView(mTitleSplitLineView);


        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("预览画质");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        makeConstraint();

    }
    private void makeConstraint()
    {
        // The second divider sits 40 dp below the first divider.
        // The title starts right at the first divider's bottom edge and fills the 40 dp row
        // between the two dividers.
        ConstraintSet cst = new ConstraintSet();

        cst.connect(mToolSplitLineView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        cst.connect(mToolSplitLineView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        cst.connect(mToolSplitLineView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        // Only the top edge is anchored, so the fixed 1 dp height decides where the divider ends;
        // both dividers connect to the left and right parent edges with zero margin.
        cst.constrainHeight(mToolSplitLineView.getId(),ConstraintTool.dpToPx(1,this.getContext()));

        cst.connect(mTitleSplitLineView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        cst.connect(mTitleSplitLineView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        cst.connect(mTitleSplitLineView.getId(),ConstraintSet.TOP,mToolSplitLineView.getId(),ConstraintSet.BOTTOM,
                ConstraintTool.dpToPx(40,this.getContext()));
        cst.constrainHeight(mTitleSplitLineView.getId(),ConstraintTool.dpToPx(1,this.getContext()));

        // The title keeps 10 dp of margin from each parent edge, and gravity CENTER centers the
        // text within that span.
        cst.connect(mTitleTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,
                ConstraintTool.dpToPx(10,this.getContext()));
        cst.connect(mTitleTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(10,this.getContext()));
        cst.connect(mTitleTextView.getId(),ConstraintSet.TOP,mToolSplitLineView.getId(),ConstraintSet.BOTTOM,0);
        cst.constrainHeight(mTitleTextView.getId(),ConstraintTool.dpToPx(40,this.getContext()));

        // Applied once from the constructor; nothing here rebuilds the layout later, so the 40 dp
        // row and its positions stay fixed.
        cst.applyTo(this);

    }
}
