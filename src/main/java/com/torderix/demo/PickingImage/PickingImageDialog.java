/*
 * Lays out the content for a small dialog: a message text filling the top and a bold confirm text
 * centred along the bottom. Both start with placeholder texts that callers replace through the
 * public fields. The constructor creates both views and then calls makeConstraint, which needs
 * their generated ids. BackgroundView draws a rounded grey panel with a white outline, clipped to
 * its own bounds.
 */
package com.torderix.demo.PickingImage;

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

public class PickingImageDialog extends ConstraintLayout {
    public TextView mMsgTextView;
    public TextView mOkTextView;

    private class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        /**
         * The path is clipped first so everything, including super's drawing, stays inside the
         * rounded rectangle of radius 50dp. The 1.5dp stroke is therefore cut along the edge,
         * leaving about half its width visible.
         */
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            float radius = ConstraintTool.dpToPx(50.0F, getContext());
            path.addRoundRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), radius, radius, Path.Direction.CCW);
            canvas.clipPath(path);
            super.onDraw(canvas);
            // The same path is drawn twice: first filled in light grey, then outlined in white on
            // top.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5F, getContext()));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }
    }

    public PickingImageDialog(Context context) {
        super(context);
        this.mMsgTextView = new TextView(context);
        this.mMsgTextView.setId(View.generateViewId());
        this.mMsgTextView.setText("运镜功能暂不支持动画箭头、锚点线、遮罩。您可先导出动画为视频，再二次导入视频进行后续运镜操作。");
        this.mMsgTextView.setTextColor(Color.BLACK);
        this.mMsgTextView.setTextSize(13);
        this.mMsgTextView.setGravity(Gravity.LEFT|Gravity.CENTER);
        this.addView(this.mMsgTextView);
        this.mOkTextView = new TextView(context);
        this.mOkTextView.setId(View.generateViewId());
        this.mOkTextView.setText("合成视频");
        this.mOkTextView.setTextColor(Color.BLACK);
        this.mOkTextView.setTextSize(14);
        this.mOkTextView.setGravity(Gravity.CENTER);
        this.mOkTextView.getPaint().setFakeBoldText(true);
        this.addView(this.mOkTextView);
        this.makeConstraint();
    }

    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        // The message spans the width with 10dp side margins, is 100dp tall at the top, and ends
        // where the confirm text begins.
        set.connect(this.mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(this.mMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(this.mMsgTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(this.mMsgTextView.getId(), ConstraintSet.BOTTOM, this.mOkTextView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        set.constrainHeight(this.mMsgTextView.getId(), ConstraintTool.dpToPx(100, this.getContext()));
        // Connected to both parent sides with a fixed 100dp width, the confirm text is centred
        // horizontally, pinned to the bottom, and 40dp tall.
        set.connect(this.mOkTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(this.mOkTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(this.mOkTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        set.constrainWidth(this.mOkTextView.getId(), ConstraintTool.dpToPx(100, this.getContext()));
        set.constrainHeight(this.mOkTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        set.applyTo(this);
    }
}
