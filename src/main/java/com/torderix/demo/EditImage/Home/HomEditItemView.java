/*
 * Item tile combining a HomEditItemBitmapView that fills the whole tile with a white title label
 * over its bottom 37dp. The bitmap view is added first, so the label draws on top of it. Bitmap,
 * selection, width ratio and image-position setters forward to the inner view, which holds that
 * state and redraws, while text goes to the label.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class HomEditItemView extends ConstraintLayout {
    public TextView mTitleTextView;
    public HomEditItemBitmapView mBitmapView;

    public HomEditItemView(Context context) {
        super(context);
        mBitmapView=new HomEditItemBitmapView(context);
        mBitmapView.setId(View.generateViewId());
        addView(mBitmapView);
        mTitleTextView=new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(13);
        mTitleTextView.setGravity(Gravity.CENTER);
        // Explicitly turns off simulated bold so the title uses the regular weight.
        mTitleTextView.getPaint().setFakeBoldText(false);
        addView(mTitleTextView);
        makeConstraint();
    }
    private void makeConstraint(){
        ConstraintSet constraintSet=new ConstraintSet();
        constraintSet.connect(mBitmapView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mBitmapView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mBitmapView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mBitmapView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);

        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        // Pinned to the bottom, left and right with no top constraint, so the label occupies a
        // fixed 37dp strip along the bottom edge.
        constraintSet.connect(mTitleTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        constraintSet.constrainHeight(mTitleTextView.getId(),ConstraintTool.dpToPx(37,getContext()));
        constraintSet.applyTo(this);
    }

    public void setAdjustsFontSizeToFitWidth(boolean b) {
    }
    /**
     * The ratio only changes the drawing when image-position adjusting is also enabled on the
     * inner view.
     */
    public void setWidthK(double widthK) {
        mBitmapView.setWidthK(widthK);
    }
    @Override
    public void setSelected(boolean selected){
        mBitmapView.setSelected(selected);
    }
    public boolean getSelected(){
        return mBitmapView.getSelected();
    }

    public void setBitmap(Bitmap bitmap){
        mBitmapView.setBitmap(bitmap);
    }

    public void setText(String text){
        mTitleTextView.setText(text);
    }

    public void setmAdjustsImagePosition(boolean adjustsImagePosition) {
        mBitmapView.setmAdjustsImagePosition(adjustsImagePosition);
    }
}
