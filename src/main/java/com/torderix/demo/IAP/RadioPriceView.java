/*
 * Shows a price option with a radio marker: a rounded outlined background, a RadioButton at the
 * left and an AnimationTextView price label beside it. The mSelected flag decides all colours.
 * setSelected pushes mVipColor or mColor into the marker and label and invalidates the background,
 * whose onDraw reads the same flag for the outline. Constraints are applied once in the
 * constructor, after setSelected(false) has put the view in its unselected state. setText forwards
 * to the label, optionally animated.
 */
package com.torderix.demo.IAP;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.RadioButton;

public class RadioPriceView extends ConstraintLayout {
    private RadioButton mRadioButton;
    private AnimationTextView mPriceTextView;
    private BackgroundView mBackgroundView;

    /**
     * ARGB colours. mVipColor marks the selected state and mColor the unselected one, for the
     * marker, the label and the outline alike.
     */
    private int mVipColor = 0xffe9cd6b;
    private int mColor = 0xff777777;

    private boolean mSelected = false;

    public RadioPriceView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        super.addView(mBackgroundView);

        mRadioButton = new RadioButton(context);
        mRadioButton.setId(View.generateViewId());
        mRadioButton.setSelected(false);
        super.addView(mRadioButton);
        mRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mPriceTextView = new AnimationTextView(context);
        mPriceTextView.setId(View.generateViewId());
        // This starting colour is overwritten with mColor by the setSelected(false) call at the
        // end of the constructor.
        mPriceTextView.setTextColor(mVipColor);
        mPriceTextView.mMsgTextView.setTextSize(13f);
        mPriceTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mPriceTextView.mMsgTextView.getPaint().setFakeBoldText(true);
        super.addView(mPriceTextView);

        // Must come after the background and radio button are created, because setSelected uses
        // both. It also sets the starting colours.
        setSelected(false);
        makeConstraint();
    }

    /**
     * An inner, non-static class, so onDraw can read mSelected and the colour fields of the
     * enclosing view.
     */
    private class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The path is rebuilt on every draw from the current size, so a resize needs no extra
            // bookkeeping.
            Path path = new Path();
            float cornerRadius = ConstraintTool.dpToPx(4f, getContext());
            path.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
            // Clipping to the same path that is later stroked cuts off the outer half of the
            // stroke. With a 1.5dp width, about 0.75dp of outline shows inside the rounded edge.
            canvas.clipPath(path);
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            if (mSelected) {
                paint.setColor( mVipColor );
            } else {
                paint.setColor( mColor );
            }
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));

            canvas.drawPath(path, paint);
        }
    }

    public boolean getSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        if (mSelected) {
            mRadioButton.setColor( mVipColor );
            mPriceTextView.setTextColor(mVipColor );
        } else {
            mRadioButton.setColor(mColor);
            mPriceTextView.setTextColor(mColor);
        }
        mRadioButton.setSelected(mSelected);
        mBackgroundView.invalidate();
    }

    public void setText(String text) {
        // The one-argument form never animates.
        this.setText(text, false);
    }

    public void setText(String text, boolean animation) {
        mPriceTextView.setMsg(text, animation);
    }

    /**
     * Runs once from the constructor. The background fills the parent. The 15dp marker sits 10dp
     * from the left, centred vertically. The label takes the rest, from 10dp past the marker to
     * the right edge, at full height.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mRadioButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10f, getContext()));
        constraintSet.constrainWidth(mRadioButton.getId(), ConstraintTool.dpToPx(15f, getContext()));
        constraintSet.centerVertically(mRadioButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mRadioButton.getId(), ConstraintTool.dpToPx(15f, getContext()));

        constraintSet.connect(mPriceTextView.getId(), ConstraintSet.LEFT, mRadioButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10f, getContext()));
        constraintSet.connect(mPriceTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mPriceTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mPriceTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
    }
}
