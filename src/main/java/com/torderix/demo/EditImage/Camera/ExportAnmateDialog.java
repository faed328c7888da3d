/*
 * Builds a confirm dialog: a message area on top and two 100x40dp buttons, cancel and ok, side by
 * side at the bottom. The buttons are public and have no listeners here, so the code that shows
 * the dialog must attach the actions. A private BackgroundView can draw a rounded grey panel with
 * a white outline.
 */
package com.torderix.demo.EditImage.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class ExportAnmateDialog extends ConstraintLayout {
    public TextView mMsgTextView;
    public TextView mCancelTextView;
    public TextView mOkTextView;


    public ExportAnmateDialog(Context context) {
        super(context);

        mMsgTextView = new TextView(context);
        mMsgTextView.setId(View.generateViewId());
        // The message says the feature cannot handle some animated items yet and suggests
        // exporting the animation as a video first and importing that video again.
        mMsgTextView.setText("运镜功能暂不支持动画箭头、锚点线、遮罩。您可先导出动画为视频，再二次导入视频进行后续运镜操作。");
        mMsgTextView.setTextColor(Color.BLACK);
        mMsgTextView.setTextSize(13);
        mMsgTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(mMsgTextView);

        mCancelTextView = new TextView(context);
        mCancelTextView.setId(View.generateViewId());
        mCancelTextView.setText("取消");
        mCancelTextView.setTextColor(Color.BLACK);
        mCancelTextView.setTextSize(14);
        mCancelTextView.setGravity(Gravity.CENTER);
        mCancelTextView.getPaint().setFakeBoldText(true);
        addView(mCancelTextView);

        mOkTextView = new TextView(context);
        mOkTextView.setId(View.generateViewId());
        mOkTextView.setText("合成视频");
        mOkTextView.setTextColor(Color.BLACK);
        mOkTextView.setTextSize(14);
        mOkTextView.setGravity(Gravity.CENTER);
        mOkTextView.getPaint().setFakeBoldText(true);
        addView(mOkTextView);

        makeConstraint();
    }

    private void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        // 10dp margins on each side keep the text off the dialog edges.
        set.connect(mMsgTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(mMsgTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(mMsgTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        // The message's bottom is tied to the ok button's top, so it sits just above the button
        // row.
        set.connect(mMsgTextView.getId(),ConstraintSet.BOTTOM,mOkTextView.getId(),ConstraintSet.TOP,0);
        set.constrainHeight(mMsgTextView.getId(), ConstraintTool.dpToPx(100,getContext()));

        // Cancel's right links to ok's left and ok's left links to cancel's right; these two-way
        // links form a horizontal chain, so the pair is centred as one group between the parent
        // edges.
        set.connect(mCancelTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        set.connect(mCancelTextView.getId(),ConstraintSet.RIGHT,mOkTextView.getId(),ConstraintSet.LEFT,0);
        set.connect(mCancelTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        set.constrainWidth(mCancelTextView.getId(), ConstraintTool.dpToPx(100,getContext()));
        set.constrainHeight(mCancelTextView.getId(), ConstraintTool.dpToPx(40,getContext()));

        set.connect(mOkTextView.getId(),ConstraintSet.LEFT,mCancelTextView.getId(),ConstraintSet.RIGHT,0);
        set.connect(mOkTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        set.connect(mOkTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        // Both buttons use the same size, so the pair stays symmetric in the chain.
        set.constrainWidth(mOkTextView.getId(), ConstraintTool.dpToPx(100,getContext()));
        set.constrainHeight(mOkTextView.getId(), ConstraintTool.dpToPx(40,getContext()));

        set.applyTo(this);
    }

    /**
     * Clips to a rounded rectangle that fills the view, so both paint passes stay inside the
     * rounded shape.
     */
    private class BackgroundView extends View {

        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            // The corner radius is 50dp converted to pixels, the same on any screen density.
            float radius = ConstraintTool.dpToPx(50,getContext());
            path.addRoundRect(0, 0, (float) getWidth(), (float) getHeight(), radius, radius, Path.Direction.CCW);
            // The stroke is centred on the path, so the clip cuts its outer half; only about
            // 0.75dp of the 1.5dp width shows.
            canvas.clipPath(path);

            super.onDraw(canvas);

            Paint backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);//抗锯齿
            backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);//填充实体
            backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
            backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
            // First pass fills the shape light grey; the second pass below redraws the same
            // outline in white with STROKE only.
            backgroundPaint.setColor(0xffcccccc);
            backgroundPaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f,getContext()));
            canvas.drawPath(path,backgroundPaint);

            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setColor(Color.WHITE);//直线颜色
            canvas.drawPath(path,backgroundPaint);
        }
    }
}
