/*
 * Builds a white rounded card that reports a finished merge and offers either two stacked choice
 * buttons or a single acknowledge button, depending on a mode flag. The constructor creates every
 * child view once, then hands control to setIsForegroundOnly, which adds or removes the mode's
 * buttons and rebuilds the layout through makeConstraint. Because the mode's views and its
 * constraints are kept in step by that setter, switching modes must go through it rather than
 * through direct addView or removeView calls. BackgroundView is added first, so it paints beneath
 * the text views.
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

public class MergeLayersSuccessDialog extends ConstraintLayout {
    private BackgroundView mBackgroundView;
    /**
     * The text views are public, so code outside the class reaches them directly; which of them is
     * attached depends on the current mode.
     */
    public TextView mTitleTextView;
    public TextView mSetForegroundTextView;
    public TextView mSetBackgroundTextView;
    public TextView mOkTextView;

    /**
     * Holds the last mode given to setIsForegroundOnly: true means title plus acknowledge button,
     * false means title plus the two choice buttons.
     */
    private boolean mIsForegroundOnly = false;

    public MergeLayersSuccessDialog(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("视频合成完成");
        mTitleTextView.setTextColor(Color.BLACK);
        mTitleTextView.setTextSize(13);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(false);
        addView(mTitleTextView);

        mSetForegroundTextView = new TextView(context);
        mSetForegroundTextView.setId(View.generateViewId());
        mSetForegroundTextView.setText("设置为前景并继续编辑");
        mSetForegroundTextView.setTextColor(Color.BLACK);
        mSetForegroundTextView.setTextSize(14);
        mSetForegroundTextView.setGravity(Gravity.CENTER);
        mSetForegroundTextView.getPaint().setFakeBoldText(true);
        addView(mSetForegroundTextView);

        mSetBackgroundTextView = new TextView(context);
        mSetBackgroundTextView.setId(View.generateViewId());
        mSetBackgroundTextView.setText("设置为背景并添加前景");
        mSetBackgroundTextView.setTextColor(Color.BLACK);
        mSetBackgroundTextView.setTextSize(14);
        mSetBackgroundTextView.setGravity(Gravity.CENTER);
        mSetBackgroundTextView.getPaint().setFakeBoldText(true);
        addView(mSetBackgroundTextView);

        mOkTextView = new TextView(context);
        mOkTextView.setId(View.generateViewId());
        mOkTextView.setText("我知道了");
        mOkTextView.setTextColor(Color.BLACK);
        mOkTextView.setTextSize(14);
        mOkTextView.setGravity(Gravity.CENTER);
        mOkTextView.getPaint().setFakeBoldText(true);
        addView(mOkTextView);

        // This runs only after all four views exist, because the setter touches each of them. With
        // false it tries to re-add the two choice buttons, which are already children, and
        // detaches the acknowledge button, so a new dialog starts in the two-button layout.
        setIsForegroundOnly(false);

        // The setter has already applied constraints, so this second pass rebuilds the same layout
        // for the same mode.
        makeConstraint();
    }

    public boolean getIsForegroundOnly() { return mIsForegroundOnly; }

    /**
     * Calling this again with the same value is tolerated: each addView of a view that is already
     * a child throws IllegalStateException, and the empty catch blocks swallow it, leaving the
     * child list unchanged.
     */
    public void setIsForegroundOnly(boolean value) {
        mIsForegroundOnly = value;

        if(mIsForegroundOnly) {
            mTitleTextView.setText("前景合成完成");

            // 前景合成
            try {
                removeView(mSetForegroundTextView);
            }
            catch (Exception e) {
            }

            try {
                removeView(mSetBackgroundTextView);
            }
            catch (Exception e) {
            }

            try {
                // The re-added button is appended after the title, so it is drawn above the
                // background view.
                addView(mOkTextView);
            }
            catch (Exception e) {
            }
        }
        else {
            mTitleTextView.setText("视频合成完成");

            // 视频合成
            try {
                addView(mSetForegroundTextView);
            }
            catch (Exception e) {
            }

            try {
                addView(mSetBackgroundTextView);
            }
            catch (Exception e) {
            }

            try {
                removeView(mOkTextView);
            }
            catch (Exception e) {
            }
        }

        // Constraints are rebuilt after the child list changes so that they match the views now
        // attached.
        makeConstraint();
    }

    /**
     * Only the views present in the current mode are constrained.
     */
    private void makeConstraint() {
        // A fresh ConstraintSet is built on each call, so no constraints from the other mode carry
        // over.
        ConstraintSet set = new ConstraintSet();

        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        if(mIsForegroundOnly) {
            set.connect(mOkTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mOkTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // Top to the title and bottom to the parent, so the acknowledge button fills all
            // height left below the 40dp title.
            set.connect(mOkTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.BOTTOM, 0);
            set.connect(mOkTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }
        else {
            set.connect(mSetForegroundTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mSetForegroundTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // The two choice buttons stack upward from the parent's bottom and have no link to the
            // title. For a 200dp-tall dialog the title spans 0 to 40, the foreground button 120 to
            // 160 and the background button 160 to 200, leaving 40 to 120 empty.
            set.connect(mSetForegroundTextView.getId(), ConstraintSet.BOTTOM, mSetBackgroundTextView.getId(), ConstraintSet.TOP, 0);
            set.constrainHeight(mSetForegroundTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            set.connect(mSetBackgroundTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mSetBackgroundTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mSetBackgroundTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(mSetBackgroundTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        set.applyTo(this);
    }

    private class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            // The corner radius is 5dp, converted to pixels for the current screen, and used for
            // both axes.
            float rx = ConstraintTool.dpToPx(5, getContext());
            float ry = rx;
            path.addRoundRect(0, 0, getWidth(), getHeight(), rx, ry, Path.Direction.CCW);
            // Clipping to the rounded path keeps the stroke pass that follows inside the rounded
            // shape, so the outer half of the 1.5dp stroke is cut off.
            canvas.clipPath(path);
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // FILL_AND_STROKE paints the interior white and also a white outline of the set stroke
            // width along the path.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5F, getContext()));
            canvas.drawPath(path, paint);

            // The second pass draws only the outline, reusing the same 1.5dp width and white
            // colour.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }
    }
}
