/*
 * Builds a white rounded card that confirms a save, with a bold title, a message line and a bold
 * acknowledge button stacked top to bottom. The constructor creates and adds every child, then
 * applies one fixed ConstraintSet; unlike the merge dialog there is no mode, so the layout never
 * changes after construction. The inner BackgroundView fills the whole card and draws the rounded
 * white shape beneath the text views, because it is added first.
 */
package com.torderix.demo.EditImage.Share;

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

public class SaveSuccessDialog extends ConstraintLayout {
    private BackgroundView mBackgroundView;
    private TextView mTitleTextView;
    /**
     * The message and acknowledge views are public so outside code can reach them, while the title
     * stays private with its fixed text.
     */
    public TextView mMsgTextView;
    public TextView mOkTextView;

    public SaveSuccessDialog(Context context) {
        super(context);

        // Added before the text views, so it sits lowest in drawing order.
        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("保存成功");
        mTitleTextView.setTextColor(Color.BLACK);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        addView(mTitleTextView);

        mMsgTextView = new TextView(context);
        mMsgTextView.setId(View.generateViewId());
        mMsgTextView.setText("视频已经保存到你的系统相册");
        mMsgTextView.setTextColor(Color.BLACK);
        mMsgTextView.setTextSize(13);
        mMsgTextView.setGravity(Gravity.CENTER);
        // The message keeps normal weight and a smaller size than the title and button, which are
        // both bold.
        addView(mMsgTextView);

        mOkTextView = new TextView(context);
        mOkTextView.setId(View.generateViewId());
        mOkTextView.setText("我知道了");
        mOkTextView.setTextColor(Color.BLACK);
        mOkTextView.setTextSize(14);
        mOkTextView.setGravity(Gravity.CENTER);
        mOkTextView.getPaint().setFakeBoldText(true);
        addView(mOkTextView);

        makeConstraint();
    }

    /**
     * mMsgTextView is chained between the title's bottom and the button's top, so its height
     * follows the dialog's height.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The title is pinned to the top at 40dp; the button is pinned to the bottom at 40dp. In a
        // 160dp-tall dialog the message therefore gets the 80dp between them, from 40 to 120.
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mMsgTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.connect(mMsgTextView.getId(), ConstraintSet.BOTTOM, mOkTextView.getId(), ConstraintSet.TOP, 0);

        set.connect(mOkTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mOkTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mOkTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mOkTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);
    }

    private class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();

            float rx = ConstraintTool.dpToPx(5, getContext());
            float ry = rx;
            path.addRoundRect(0, 0, getWidth(), getHeight(), rx, ry, Path.Direction.CCW);
            // Clipping to the path with its 5dp corners keeps the outline pass inside the rounded
            // shape.
            canvas.clipPath(path);
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Filling and stroking together paints the interior white plus a white 1.5dp border
            // along the path.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5F, getContext()));
            canvas.drawPath(path, paint);

            // The second pass redraws only the outline with the same colour and width.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }
    }
}
