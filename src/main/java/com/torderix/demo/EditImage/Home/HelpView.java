/*
 * Shows one bold, dark-grey, centred title label that fills the whole view, with a fixed
 * instruction text set in the constructor.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class HelpView extends ConstraintLayout {
    public TextView mTitleTextView;

    public HelpView(Context context) {
        super(context);
        mTitleTextView=new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("语音教程合集(抖音视频,选择抖音打开)");
        mTitleTextView.setTextColor(Color.DKGRAY);
        mTitleTextView.setTextSize(13);
        mTitleTextView.setGravity(Gravity.CENTER);
        // Bold is simulated on the text paint rather than by switching to a bold typeface.
        mTitleTextView.getPaint().setFakeBoldText(true);
        addView(mTitleTextView);
        makeConstraint();
    }
    private void makeConstraint(){
        ConstraintSet constraintSet=new ConstraintSet();

        // Pinning all four edges to the parent makes the label span the view, so Gravity.CENTER
        // centres the text in the whole area.
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        constraintSet.applyTo(this);
    }
}
