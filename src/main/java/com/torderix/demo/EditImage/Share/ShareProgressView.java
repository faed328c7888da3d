/*
 * Shows a staged progress screen around an 80dp circular progress view: the progress value drives
 * the circle, a drawn set of leader lines, and three step labels, then swaps everything for one of
 * two success dialogs when progress reaches exactly 1. setProgress and setHiddenStepText store
 * state and call updateSubViewVisibility, which is the single place that decides what is shown.
 * makeConstraint lays out every child from the container's current size, and a pre-draw listener
 * reruns it before each frame, so label positions follow the measured size. The leader-line
 * endpoints in the background view and the label anchors in makeConstraint use the same geometry
 * and the same 0.125, 0.375 and 0.75 thresholds.
 */
package com.torderix.demo.EditImage.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.CircleProgressView;
import com.torderix.demo.Foundation.ColorMagager;

public class ShareProgressView extends ConstraintLayout {
    private ShareProgressBackgroundView mBackgroundView;
    private CircleProgressView mCircleProgressView;

    private TextView mTitleTextView;
    private TextView mStep1ProgressTextView;
    private TextView mStep2ProgressTextView;
    private TextView mStep3ProgressTextView;

    /**
     * Public so callers can reach the dialogs directly; both are children of this layout and only
     * one is made visible at a time, by updateSubViewVisibility.
     */
    public SaveSuccessDialog mSaveSuccessDialog;
    public MergeLayersSuccessDialog mMergeLayersSuccessDialog;

    /**
     * When true, the step labels and leader lines stay hidden and the centered title shows
     * instead; at completion it also picks the merge-layers dialog over the save dialog.
     */
    private boolean mHiddenStepText = false;

    /**
     * Returning true lets the pending draw go ahead; the listener only refreshes constraints
     * against the current width and height.
     */
    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            makeConstraint();
            return true;
        }
    };

    /**
     * Children are added in this order, so the two dialogs, added last, draw above the progress
     * views. Each child gets a generated id because ConstraintSet addresses views only by id.
     */
    public ShareProgressView(Context context) {
        super(context);

        mBackgroundView = new ShareProgressBackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        this.addView(mBackgroundView);

        mCircleProgressView = new CircleProgressView(context);
        mCircleProgressView.setId(View.generateViewId());
        this.addView(mCircleProgressView);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("正在合成视频");
        mTitleTextView.setTextColor(ColorMagager.GREEN);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setVisibility(View.INVISIBLE);
        this.addView(mTitleTextView);
        mStep1ProgressTextView = new TextView(context);
        mStep1ProgressTextView.setId(View.generateViewId());
        mStep1ProgressTextView.setText("正在生成视频");
        mStep1ProgressTextView.setTextColor(ColorMagager.GREEN);
        mStep1ProgressTextView.setTextSize(11);
        mStep1ProgressTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        mStep1ProgressTextView.setVisibility(View.INVISIBLE);
        this.addView(mStep1ProgressTextView);
        mStep2ProgressTextView = new TextView(context);
        mStep2ProgressTextView.setId(View.generateViewId());
        mStep2ProgressTextView.setText("正在导出视频");
        mStep2ProgressTextView.setTextColor(ColorMagager.GREEN);
        mStep2ProgressTextView.setTextSize(11);
        mStep2ProgressTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        mStep2ProgressTextView.setVisibility(View.INVISIBLE);
        this.addView(mStep2ProgressTextView);
        mStep3ProgressTextView = new TextView(context);
        mStep3ProgressTextView.setId(View.generateViewId());
        mStep3ProgressTextView.setText("正在准备保存");
        mStep3ProgressTextView.setTextColor(ColorMagager.GREEN);
        mStep3ProgressTextView.setTextSize(11);
        mStep3ProgressTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mStep3ProgressTextView.setVisibility(View.INVISIBLE);
        this.addView(mStep3ProgressTextView);


        mSaveSuccessDialog = new SaveSuccessDialog(context);
        mSaveSuccessDialog.setId(View.generateViewId());
        this.addView(mSaveSuccessDialog);

        mMergeLayersSuccessDialog = new MergeLayersSuccessDialog(context);
        mMergeLayersSuccessDialog.setId(View.generateViewId());
        this.addView(mMergeLayersSuccessDialog);

        // At construction getWidth() and getHeight() are still 0, so the step labels get
        // provisional positions; the pre-draw pass recomputes them once the view has a size.
        makeConstraint();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration of the listener even though the
        // constructor already registered it.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Visibility is recomputed immediately, so this can be called before or after setProgress.
     */
    public void setHiddenStepText(boolean state) {
        mHiddenStepText = state;
        updateSubViewVisibility();
    }

    /**
     * Draws three green leader lines around the circle, each appearing once progress passes its
     * threshold; it reads only its own copy of the progress value.
     */
    private class ShareProgressBackgroundView extends View {
        private Paint mPaint = new Paint();
        private float mProgress;

        /**
         * invalidate() forces a redraw so a newly crossed threshold shows its line.
         */
        public void setProgress(float newProgress) {
            mProgress = newProgress;
            invalidate();
        }

        public ShareProgressBackgroundView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(ColorMagager.GREEN);
            mPaint.setStrokeWidth(ConstraintTool.dpToPx(2, getContext()));

        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Matches the 80dp size given to the circle view in makeConstraint, so each line
            // starts on the circle's edge.
            int circleHalfWidth = ConstraintTool.dpToPx(80, getContext()) / 2;

            // Upper-right line: from the circle edge at the 0.78539815 radian angle out to twice
            // the radius, then horizontally to 10dp from the right edge. With circleHalfWidth 120
            // and a 1080x1920 view, cos and sin are about 0.7071, so it runs from (624, 875) to
            // (709, 791) to the right margin.
            if (mProgress >= 0.125) {
                Path path1 = new Path();
                path1.moveTo((int) (viewWidth / 2 + circleHalfWidth * Math.cos(0.78539815)),
                        (int) (viewHeight / 2 - circleHalfWidth * Math.sin(0.78539815)));
                path1.lineTo((int) (viewWidth / 2 + circleHalfWidth * 2 * Math.cos(0.78539815)),
                        (int) (viewHeight / 2 - circleHalfWidth * 2 * Math.sin(0.78539815)));
                path1.lineTo(viewWidth - ConstraintTool.dpToPx(10, getContext()),
                        (int) (viewHeight / 2 - circleHalfWidth * 2 * Math.sin(0.78539815)));
                canvas.drawPath(path1, mPaint);
            }
            // Lower-right mirror of the first line, using + instead of - on the y offset, so it
            // sits below the vertical center.
            if (mProgress >= 0.375) {
                Path path2 = new Path();
                path2.moveTo((int) (viewWidth / 2 + circleHalfWidth * Math.cos(0.78539815)),
                        (int) (viewHeight / 2 + circleHalfWidth * Math.sin(0.78539815)));
                path2.lineTo((int) (viewWidth / 2 + circleHalfWidth * 2 * Math.cos(0.78539815)),
                        (int) (viewHeight / 2 + circleHalfWidth * 2 * Math.sin(0.78539815)));
                path2.lineTo(viewWidth - ConstraintTool.dpToPx(10, getContext()),
                        (int) (viewHeight / 2 + circleHalfWidth * 2 * Math.sin(0.78539815)));
                canvas.drawPath(path2, mPaint);
            }
            // Left line: straight along the vertical center from the circle's left edge to 10dp
            // from the left edge.
            if (mProgress >= 0.75) {
                Path path3 = new Path();
                path3.moveTo(viewWidth / 2 - circleHalfWidth, viewHeight / 2);
                path3.lineTo(ConstraintTool.dpToPx(10, getContext()), viewHeight / 2);
                canvas.drawPath(path3, mPaint);
            }
        }
    }


    /**
     * Builds a fresh ConstraintSet covering every child on each call, so nothing from the previous
     * layout pass carries over.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.centerHorizontally(mCircleProgressView.getId(), ConstraintSet.PARENT_ID);
        set.centerVertically(mCircleProgressView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(mCircleProgressView.getId(), ConstraintTool.dpToPx(80, getContext()));
        set.constrainHeight(mCircleProgressView.getId(), ConstraintTool.dpToPx(80, getContext()));

        set.centerHorizontally(mTitleTextView.getId(), ConstraintSet.PARENT_ID);
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mCircleProgressView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mTitleTextView.getId(), ConstraintTool.dpToPx(100, getContext()));
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Save dialog width is 10dp padding on each side of the measured width of its message
        // text, so the dialog fits that text on one line.
        Paint msgTextViewPaint = mSaveSuccessDialog.mMsgTextView.getPaint();
        int saveDialogWidth = (int) (ConstraintTool.dpToPx(10, getContext()) + msgTextViewPaint.measureText(
                mSaveSuccessDialog.mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(10, getContext()));
        set.centerHorizontally(mSaveSuccessDialog.getId(), ConstraintSet.PARENT_ID);
        set.centerVertically(mSaveSuccessDialog.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(mSaveSuccessDialog.getId(),
                saveDialogWidth);
        set.constrainHeight(mSaveSuccessDialog.getId(), ConstraintTool.dpToPx(100, getContext()));

        set.centerHorizontally(mMergeLayersSuccessDialog.getId(), ConstraintSet.PARENT_ID);
        set.centerVertically(mMergeLayersSuccessDialog.getId(), ConstraintSet.PARENT_ID);
        // Foreground-only merge dialogs size to their title text with 40dp on the left and 10dp on
        // the right; otherwise the merge dialog borrows the save dialog's width and is 120dp tall.
        if (mMergeLayersSuccessDialog.getIsForegroundOnly()) {
            Paint titleTextViewPaint = mMergeLayersSuccessDialog.mTitleTextView.getPaint();
            int mergeDialogWidth = (int) (ConstraintTool.dpToPx(40, getContext()) + titleTextViewPaint.measureText(
                    mMergeLayersSuccessDialog.mTitleTextView.getText().toString()) + ConstraintTool.dpToPx(10, getContext()));
            set.constrainWidth(mMergeLayersSuccessDialog.getId(),
                    mergeDialogWidth);
            set.constrainHeight(mMergeLayersSuccessDialog.getId(), ConstraintTool.dpToPx(80, getContext()));
        } else {
            set.constrainWidth(mMergeLayersSuccessDialog.getId(),
                    saveDialogWidth);
            set.constrainHeight(mMergeLayersSuccessDialog.getId(), ConstraintTool.dpToPx(120, getContext()));
        }


        // These values repeat the background view's line geometry so each label lines up with the
        // line it belongs to.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int circleHalfWidth = ConstraintTool.dpToPx(80, getContext()) / 2;

        int x = (int) (viewWidth / 2 + circleHalfWidth * Math.cos(0.78539815));
        int y = (int) (viewHeight / 2 - circleHalfWidth * Math.sin(0.78539815));
        int x2 = (int) (viewWidth / 2 + circleHalfWidth * 2 * Math.cos(0.78539815));
        int y2 = (int) (viewHeight / 2 - circleHalfWidth * 2 * Math.sin(0.78539815));
        int x3 = viewWidth - ConstraintTool.dpToPx(10, getContext());
        // Step 1 label spans from the end of the upper diagonal (x2) to the 10dp right margin,
        // with its bottom on the horizontal segment at y2. With a 1080x1920 view, circleHalfWidth
        // 120 and 10dp = 30 px: x2 = 709, y2 = 791, x3 = 1050, giving a right margin of 30, a
        // width of 341 and a bottom margin of 1129.
        set.connect(mStep1ProgressTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, viewWidth - x3);
        set.constrainWidth(mStep1ProgressTextView.getId(), x3 - x2);
        set.connect(mStep1ProgressTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, viewHeight - y2);
        set.constrainHeight(mStep1ProgressTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        int x4 = (int) (viewWidth / 2 + circleHalfWidth * Math.cos(0.78539815));
        int y4 = (int) (viewHeight / 2 + circleHalfWidth * Math.sin(0.78539815));
        int x5 = (int) (viewWidth / 2 + circleHalfWidth * 2 * Math.cos(0.78539815));
        int y5 = (int) (viewHeight / 2 + circleHalfWidth * 2 * Math.sin(0.78539815));
        int x6 = viewWidth - ConstraintTool.dpToPx(10, getContext());
        // Step 2 label uses the lower diagonal, so its bottom rests on the lower horizontal
        // segment at y5.
        set.connect(mStep2ProgressTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, viewWidth - x6);
        set.constrainWidth(mStep2ProgressTextView.getId(), x6 - x5);
        set.connect(mStep2ProgressTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, viewHeight - y5);
        set.constrainHeight(mStep2ProgressTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Step 3 label runs from 10dp in from the left to the circle's left edge, with its bottom
        // on the vertical center where the left line is drawn; LEFT|BOTTOM gravity keeps the text
        // against that line.
        int x7 = ConstraintTool.dpToPx(10, getContext());
        int y7 = viewHeight / 2;
        set.connect(mStep3ProgressTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, x7);
        set.constrainWidth(mStep3ProgressTextView.getId(), viewWidth / 2 - circleHalfWidth - x7);
        set.connect(mStep3ProgressTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, viewHeight - y7);
        set.constrainHeight(mStep3ProgressTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Pushes all the computed constraints onto the children of this layout.
        set.applyTo(this);

        // Reapplied after layout so visibility stays in line with the stored progress and flag.
        updateSubViewVisibility();
    }


    /**
     * Starts at 0, so before any setProgress the circle is visible and no step label or line has
     * reached its threshold.
     */
    private float mProgress;

    /**
     * Fans the value out to both progress children, then recomputes visibility. The thresholds
     * assume values from 0 to 1.
     */
    public void setProgress(float newProgress) {
        mProgress = newProgress;
        mBackgroundView.setProgress(mProgress);
        mCircleProgressView.setProgress(mProgress);

        updateSubViewVisibility();
    }

    /**
     * Two states. Exactly 1 hides all progress views and shows one dialog. Any other value shows
     * the circle plus either the title (step text hidden) or the background lines and the step
     * labels whose thresholds are met. For example, 0.5 with step text showing makes labels 1 and
     * 2 visible and leaves 3 hidden.
     */
    void updateSubViewVisibility() {
        // Exact float equality: a value such as 0.9999 stays in the progress state, so completion
        // must be passed as exactly 1.
        if (mProgress == 1) {
            if (mHiddenStepText) {
                mMergeLayersSuccessDialog.setVisibility(View.VISIBLE);
                mSaveSuccessDialog.setVisibility(View.INVISIBLE);
            } else {
                mMergeLayersSuccessDialog.setVisibility(View.INVISIBLE);
                mSaveSuccessDialog.setVisibility(View.VISIBLE);
            }
            mBackgroundView.setVisibility(View.INVISIBLE);
            mStep1ProgressTextView.setVisibility(View.INVISIBLE);
            mStep2ProgressTextView.setVisibility(View.INVISIBLE);
            mStep3ProgressTextView.setVisibility(View.INVISIBLE);
            mCircleProgressView.setVisibility(View.INVISIBLE);
            mTitleTextView.setVisibility(View.INVISIBLE);
        } else {
            mMergeLayersSuccessDialog.setVisibility(View.INVISIBLE);
            mSaveSuccessDialog.setVisibility(View.INVISIBLE);

            mCircleProgressView.setVisibility(View.VISIBLE);
            // With step text hidden the background is hidden too, so no leader lines are drawn
            // without their labels.
            if (mHiddenStepText) {
                mStep1ProgressTextView.setVisibility(View.INVISIBLE);
                mStep2ProgressTextView.setVisibility(View.INVISIBLE);
                mStep3ProgressTextView.setVisibility(View.INVISIBLE);

                mBackgroundView.setVisibility(View.INVISIBLE);
                mTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mBackgroundView.setVisibility(View.VISIBLE);
                mTitleTextView.setVisibility(View.INVISIBLE);
                if (mProgress >= 0.125) {
                    mStep1ProgressTextView.setVisibility(View.VISIBLE);
                } else {
                    mStep1ProgressTextView.setVisibility(View.INVISIBLE);
                }
                if (mProgress >= 0.375) {
                    mStep2ProgressTextView.setVisibility(View.VISIBLE);
                } else {
                    mStep2ProgressTextView.setVisibility(View.INVISIBLE);
                }
                if (mProgress >= 0.75) {
                    mStep3ProgressTextView.setVisibility(View.VISIBLE);
                } else {
                    mStep3ProgressTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
