/*
 * Draws a card whose only visible parts are a dashed, rounded outline spanning the whole card and
 * a small centred hint label near its bottom edge. The constructor creates both children, gives
 * each a generated id and adds it, and only then calls makeConstraint, because the ConstraintSet
 * addresses children by those ids. The outline colour can be changed later through
 * BackgroundView.setColor, which triggers a redraw.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class FlowBackgroundView extends ConstraintLayout {


    /**
     * Strokes the outline without filling it. The path is rebuilt from getWidth and getHeight on
     * every draw, so the outline follows any resize.
     */
    public static class BackgroundView extends View{
        /**
         * Default outline grey, the same value the hint text uses.
         */
        int mColor=Color.argb(255,140,140,140);
        public BackgroundView(Context context) {
            super(context);
        }
        /**
         * The new colour is only read in onDraw, so invalidate is what makes the change visible.
         */
        public void setColor(int color){
            mColor=color;
            invalidate();
        }
        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            // Corner radius is 8dp, converted to pixels for the current density.
            float radius = ConstraintTool.dpToPx(8,getContext());
            // 使用 addRoundRect 方法添加圆角矩形到 Path 中
            path.addRoundRect(0,0,getWidth(),getHeight(), radius, radius, Path.Direction.CCW);

            super.onDraw(canvas);
            Paint dotPaint=new Paint();
            dotPaint.setAntiAlias(true);
            dotPaint.setStrokeJoin(Paint.Join.ROUND);
            dotPaint.setStrokeCap(Paint.Cap.ROUND);
            // The 1dp stroke straddles the path, so half of it lies beyond the view's edges.
            dotPaint.setStrokeWidth(ConstraintTool.dpToPx(1,getContext()));
            dotPaint.setStyle(Paint.Style.STROKE);
            dotPaint.setColor(mColor);
            // Dash and gap are both 4dp with phase 0, giving equal-length dashes starting at the
            // path's first point.
            dotPaint.setPathEffect(new DashPathEffect(new float[]{ConstraintTool.dpToPx(4,getContext()),ConstraintTool.dpToPx(4,getContext())},0));

            canvas.drawPath(path,dotPaint);
        }
    }
    public TextView mBottomHintTextView;
    private BackgroundView mBackgroundView;
    public FlowBackgroundView(Context context) {
        super(context);
        mBackgroundView=new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mBottomHintTextView=new TextView(context);
        mBottomHintTextView.setId(View.generateViewId());
        mBottomHintTextView.setTextColor(Color.argb(255,140,140,140));
        // A plain float size is taken in scaled pixels, so this is 7sp.
        mBottomHintTextView.setTextSize(7);
        mBottomHintTextView.setText("流动动画");
        mBottomHintTextView.setGravity(Gravity.CENTER);
        addView(mBottomHintTextView);


        makeConstraint();
    }
    private void makeConstraint(){
        ConstraintSet constraintSet=new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);

        constraintSet.connect(mBottomHintTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        constraintSet.connect(mBottomHintTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        // The hint has no top constraint, so it sits 3dp above the card's bottom edge, centred
        // between the left and right edges.
        constraintSet.connect(mBottomHintTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(3,getContext()));

        // Fixed 10dp height for the hint row.
        constraintSet.constrainHeight(mBottomHintTextView.getId(),ConstraintTool.dpToPx(10,getContext()));
        constraintSet.applyTo(this);
    }


}
