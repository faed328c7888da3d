/*
 * Shows a one-line message in a ConstraintLayout, optionally followed by a small loading spinner
 * or preceded by a left-hand icon. Each setMsg call stores the two flags and rebuilds every
 * constraint in makeConstraint. A pre-draw listener reruns the rebuild on every frame, because
 * placing the text beside the spinner needs the view's real width, which is 0 until layout. When
 * the spinner is shown, the text is sized to its measured width and offset according to its
 * gravity. Otherwise the text spans the whole width.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.wang.avi.AVLoadingIndicatorView;

public class AnimationTextView extends ConstraintLayout {
    public TextView mMsgTextView;
    public AVLoadingIndicatorView mAVLoadingIndicatorView;
    private ImageView mLeftImageView;

    private boolean mShowAnimation = false;
    private boolean mShowLeftImage = false;
    /**
     * Side length of the square spinner, in pixels converted from 15dp.
     */
    int mAnimationLen = ConstraintTool.dpToPx(15, getContext());
    /**
     * Gap between the text and the spinner, in pixels.
     */
    int mSpacing = ConstraintTool.dpToPx(5, getContext());
    /**
     * Kept in a field so that the attach and detach callbacks can remove the same listener
     * instance.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;

    public AnimationTextView(Context context) {
        super(context);

        mLeftImageView = new ImageView(context);
        mLeftImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftImageView.setId(View.generateViewId());
        addView(mLeftImageView);

        mMsgTextView = new TextView(context);
        mMsgTextView.setId(View.generateViewId());
        mMsgTextView.setTextColor(Color.LTGRAY);
        mMsgTextView.setTextSize(14);
        mMsgTextView.getPaint().setFakeBoldText(false);
        mMsgTextView.setGravity(Gravity.CENTER);
        addView(mMsgTextView);

        mAVLoadingIndicatorView = new AVLoadingIndicatorView(context);
        mAVLoadingIndicatorView.setId(View.generateViewId());
        addView(mAVLoadingIndicatorView);
        mAVLoadingIndicatorView.setIndicator("BallTrianglePathIndicator");

        // First layout pass. getWidth() is still 0 here, so centered or right-aligned margins are
        // fixed on the next pre-draw.
        makeConstraint();

        ViewTreeObserver vto = getViewTreeObserver();
        // Returning true lets every frame draw after the constraints are rebuilt.
        vto.addOnPreDrawListener(mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when the view is attached more than
        // once.
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * This form always hides the left image.
     */
    public void setMsg(String msg, boolean showAnimation) {
        mMsgTextView.setText(msg);
        mShowAnimation = showAnimation;
        mShowLeftImage = false;
        makeConstraint();
    }

    public void setMsg(String msg, boolean showAnimation, boolean showLeftImage) {
        mMsgTextView.setText(msg);
        mShowAnimation = showAnimation;
        mShowLeftImage = showLeftImage;
        makeConstraint();
    }

    public void setLeftImage(Resources resources, int resID) {
        // The bitmap loads asynchronously, so the icon appears some time after this call returns.
        AllSmallTool.asyncSetImageBitmap(resources, resID, mLeftImageView);
    }

    public void setTextColor(int color) {
        mMsgTextView.setTextColor(color);
    }

    public void setGravity(int gravity) {
        mMsgTextView.setGravity(gravity);
    }

    @Override
    public int getMinWidth()
    {
        int measureTextWidth = 0;
        // Measured text width plus 2dp, plus the gap and spinner when animating. At density 1,
        // text of 98px gives 100, or 120 with the spinner.
        measureTextWidth = (int)mMsgTextView.getPaint().measureText(mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        if (mShowAnimation)
            measureTextWidth = measureTextWidth+mSpacing+mAnimationLen;
        return measureTextWidth;
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        if (mShowAnimation) {
            try {
                // addView throws if the spinner is already a child, and that case is swallowed so
                // repeated rebuilds stay harmless.
                addView(mAVLoadingIndicatorView);
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            int leftMargin = 0;
            int textViewWidth = 0;
            // Gravity constants share bits, so whole masks are compared. LEFT|CENTER_VERTICAL
            // passes the LEFT test, while CENTER fails both LEFT and RIGHT and reaches the last
            // branch.
            if ((mMsgTextView.getGravity() & Gravity.LEFT) == Gravity.LEFT)
            {
                textViewWidth = (int)mMsgTextView.getPaint().measureText(mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
                leftMargin = 0;
            }
            else if ((mMsgTextView.getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
            {
                textViewWidth = (int)mMsgTextView.getPaint().measureText(mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
                // Right-aligns the text and spinner together. With width 300, text 100, gap 5 and
                // spinner 15, the margin is 300-120=180.
                leftMargin = getWidth()-(textViewWidth+mSpacing+mAnimationLen);
            }
            else if ((mMsgTextView.getGravity() & Gravity.CENTER) == Gravity.CENTER)
            {
                textViewWidth = (int)mMsgTextView.getPaint().measureText(mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
                // Centers the text and spinner together. With the same numbers, (300-120)/2 = 90.
                leftMargin = (getWidth()-(textViewWidth+mSpacing+mAnimationLen))/2;
            }

            //文本
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftMargin);
            constraintSet.constrainWidth(mMsgTextView.getId(), textViewWidth);
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            //动画
            constraintSet.connect(mAVLoadingIndicatorView.getId(), ConstraintSet.LEFT, mMsgTextView.getId(), ConstraintSet.RIGHT, mSpacing);
            constraintSet.centerVertically(mAVLoadingIndicatorView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(mAVLoadingIndicatorView.getId(), mAnimationLen);
            constraintSet.constrainHeight(mAVLoadingIndicatorView.getId(), mAnimationLen);
        } else {
            try {
                removeView(mAVLoadingIndicatorView);
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            //左边的Image
            constraintSet.connect(mLeftImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainWidth(mLeftImageView.getId(), ConstraintTool.dpToPx(20, getContext()));
            constraintSet.centerVertically(mLeftImageView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainHeight(mLeftImageView.getId(), ConstraintTool.dpToPx(20, getContext()));

            //文本
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }
        // Applies all the constraints collected in this fresh set to the children.
        constraintSet.applyTo(this);

        if (mShowAnimation) {
            mAVLoadingIndicatorView.show();
            mLeftImageView.setVisibility(View.INVISIBLE);
        } else {
            mAVLoadingIndicatorView.hide();
            mLeftImageView.setVisibility(View.VISIBLE);
        }

        // Runs last, so the left image shows exactly when mShowLeftImage is set, overriding the
        // animation branch above.
        if (mShowLeftImage)
            mLeftImageView.setVisibility(View.VISIBLE);
        else
            mLeftImageView.setVisibility(View.INVISIBLE);
    }
}
