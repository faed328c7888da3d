/*
 * Builds a list row: a background that draws separator lines, a centred animated text, and a
 * right-hand slot. The slot holds either a rounded text view or a hint label, both placed in the
 * same 50 dp box. setShowRight and showHintMsg store flags, and the hint always takes priority.
 * Any layout pass through makeConstraint re-applies the visibility rule from those flags.
 * setBorderStyle passes one of the six style constants to the background, which redraws its lines
 * in onDraw.
 */
package com.torderix.demo.Setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;

public class ListCellView extends ConstraintLayout {
    /**
     * Style constants compared by value in BackgroundView.onDraw; a value outside 1–6 draws no
     * lines at all.
     */
    public static int mBorderStyle_Top_Bottom_Long = 1;
    public static int mBorderStyle_Top_Long = 2;
    public static int mBorderStyle_Bottom_Long = 3;
    public static int mBorderStyle_Top_Short = 4;
    public static int mBorderStyle_Bottom_Short = 5;
    public static int mBorderStyle_Top_Short_Bottom_Long = 6;
    /**
     * Kept separately from the views' visibility so that makeConstraint can re-derive which
     * right-hand view shows after either flag changes.
     */
    private boolean mShowRight = false;
    /**
     * True means the hint label shows and the rounded right view is hidden, whatever mShowRight
     * says.
     */
    private boolean mShowHintMsg = false;
   public BackgroundView mBackgroundView;
    public AnimationTextView mAnimationTextView;
    public RoundBackgroundTextView mRightTextView;
    public TextView mRightHintTextView;
    Context mContext;
    public ListCellView(Context context) {
        super(context);

        mContext = context;
        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mAnimationTextView = new AnimationTextView(context);
        mAnimationTextView.setId(View.generateViewId());
        addView(mAnimationTextView);

        mRightTextView = new RoundBackgroundTextView(context);
        mRightTextView.setId(View.generateViewId());
        mRightTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        addView(mRightTextView);

        mRightHintTextView = new TextView(context);
        mRightHintTextView.setId(View.generateViewId());
        mRightHintTextView.setTextColor(Color.WHITE);
        mRightHintTextView.setTextSize(13);
        mRightHintTextView.setGravity(Gravity.CENTER);
        addView(mRightHintTextView);

        mRightTextView.set(0, ConstraintTool.dpToPx(10,mContext),0,ConstraintTool.dpToPx(10,mContext));

        makeConstraint();
    }



    /**
     * This sets visibility directly, following the same hint-over-right rule as makeConstraint.
     */
    public void setShowRight(boolean show) {
        mShowRight = show;
        if (show && !mShowHintMsg){
            mRightTextView.setVisibility(VISIBLE);
        }else{
            mRightTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The background stores the style and calls invalidate, so the new lines appear on the next
     * draw pass without a new layout.
     */
    public void setBorderStyle(int borderStyle){
        mBackgroundView.setBorderStyle(borderStyle);
    }

    /**
     * The background fills the row, and the text is inset 30 dp on each side. Both right-hand
     * views are 50 dp wide, 10 dp from the right edge and pinned to top and bottom, so they share
     * one box and only visibility tells them apart.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,mContext));
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,mContext));
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,mContext));
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,mContext));

        constraintSet.connect(mAnimationTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(30,mContext));
        constraintSet.connect(mAnimationTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,mContext));
        constraintSet.connect(mAnimationTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(30,mContext));
        constraintSet.connect(mAnimationTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,mContext));

        constraintSet.connect(mRightTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,mContext));
        constraintSet.constrainWidth(mRightTextView.getId(),ConstraintTool.dpToPx(50,mContext));
        constraintSet.connect(mRightTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,mContext));
        constraintSet.connect(mRightTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,mContext));

        constraintSet.connect(mRightHintTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,mContext));
        constraintSet.constrainWidth(mRightHintTextView.getId(),ConstraintTool.dpToPx(50,mContext));
        constraintSet.connect(mRightHintTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,mContext));
        constraintSet.connect(mRightHintTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,mContext));

        constraintSet.applyTo(this);
        // INVISIBLE rather than GONE keeps the box laid out, so swapping the two views never
        // shifts the text. Example: right on and hint on leaves only the hint visible.
        if (mShowRight && !mShowHintMsg){
            mRightTextView.setVisibility(VISIBLE);
        }else{
            mRightTextView.setVisibility(INVISIBLE);
        }
        if (mShowHintMsg){
            mRightHintTextView.setVisibility(VISIBLE);
        }else{
            mRightHintTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The text is set even when hiding, and makeConstraint runs again. So showHintMsg(false, …)
     * brings the rounded right view back if setShowRight(true) was called earlier.
     */
    public void showHintMsg(boolean show,String msg){
        mShowHintMsg = show;
        mRightHintTextView.setText(msg);
        makeConstraint();
    }


    /**
     * A non-static inner class, so it reads the outer class's style constants directly.
     */
    public class BackgroundView extends View{
        /**
         * Defaults to lines at both top and bottom until setBorderStyle is called.
         */
        private int mBorderStyle = mBorderStyle_Top_Bottom_Long;
        private Paint mPaint;
        public BackgroundView(Context context) {
            super(context);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(0xFF555555);
            // A 1 dp stroke converted to pixels; because strokes are centred on the line, only
            // half of it at y=0 and y=viewHeight falls inside the view.
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(1,getContext()));
        }

        public void setBorderStyle(int borderStyle){
            mBorderStyle = borderStyle;
            invalidate();
        }


        @Override
        public void onDraw(Canvas canvas){
            super.onDraw(canvas);
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // Long lines are inset 15 dp at both ends. Short lines start at 30 dp, lining up with
            // the text's left inset, and end 15 dp from the right. Example: if 15 dp is 45 px on a
            // 1080 px-wide row, a long line runs from 45 to 1035 px and a short one from 90 to
            // 1035 px.
            if (mBorderStyle == mBorderStyle_Top_Bottom_Long){
                canvas.drawLine(ConstraintTool.dpToPx(15,getContext()),0,viewWidth-ConstraintTool.dpToPx(15,getContext()),0,mPaint);
                canvas.drawLine(ConstraintTool.dpToPx(15,getContext()),viewHeight,viewWidth-ConstraintTool.dpToPx(15,getContext()),viewHeight,mPaint);
            }else if (mBorderStyle == mBorderStyle_Top_Long){
                canvas.drawLine(ConstraintTool.dpToPx(15,getContext()),0,viewWidth-ConstraintTool.dpToPx(15,getContext()),0,mPaint);
            }else if (mBorderStyle == mBorderStyle_Bottom_Long){
                canvas.drawLine(ConstraintTool.dpToPx(15,getContext()),viewHeight,viewWidth-ConstraintTool.dpToPx(15,getContext()),viewHeight,mPaint);
            }else if (mBorderStyle == mBorderStyle_Top_Short){
                canvas.drawLine(ConstraintTool.dpToPx(30,getContext()),0,viewWidth-ConstraintTool.dpToPx(15,getContext()),0,mPaint);
            }else if (mBorderStyle == mBorderStyle_Bottom_Short){
                canvas.drawLine(ConstraintTool.dpToPx(30,getContext()),viewHeight,viewWidth-ConstraintTool.dpToPx(15,getContext()),viewHeight,mPaint);
            }else if (mBorderStyle == mBorderStyle_Top_Short_Bottom_Long){
                canvas.drawLine(ConstraintTool.dpToPx(30,getContext()),0,viewWidth-ConstraintTool.dpToPx(15,getContext()),0,mPaint);
                canvas.drawLine(ConstraintTool.dpToPx(15,getContext()),viewHeight,viewWidth-ConstraintTool.dpToPx(15,getContext()),viewHeight,mPaint);
            }

        }
    }
}
