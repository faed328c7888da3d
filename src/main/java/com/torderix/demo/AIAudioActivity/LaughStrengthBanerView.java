/*
 * Lays out one row: a fixed hint label, a SliderView limited to 0 to 2, and a value label that
 * shows the slider as a whole number. The constructor builds and wires the children, then calls
 * makeConstraint once. A pre-draw listener calls it again whenever the banner's size changes, and
 * height() gives the fixed row height.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.SliderView;

public class LaughStrengthBanerView extends ConstraintLayout {
	public TextView mHintTextView;
	public SliderView mSliderView;
	public TextView mValueTextView;

	private void makeConstraint() {
		ConstraintSet set = new ConstraintSet();



		// The (int) cast drops the fractional pixel of the measured width, and the extra dpToPx(2)
		// keeps the text from being clipped by that rounding.
		int hintWidth = (int)mHintTextView.getPaint().measureText(mHintTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
		// Sized for the single character "2" because a 0 to 2 slider truncated to int only ever
		// shows "0", "1" or "2".
		int valueWidth = (int)mValueTextView.getPaint().measureText("2") + ConstraintTool.dpToPx(2.0f, getContext());

		set.connect(mHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, getContext()));
		set.constrainWidth(mHintTextView.getId(), hintWidth);
		set.centerVertically(mHintTextView.getId(), ConstraintSet.PARENT_ID);
		set.constrainHeight(mHintTextView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

		set.connect(mSliderView.getId(), ConstraintSet.LEFT, mHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
		set.connect(mSliderView.getId(), ConstraintSet.RIGHT, mValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
		set.centerVertically(mSliderView.getId(), ConstraintSet.PARENT_ID);
		set.constrainHeight(mSliderView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

		set.connect(mValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
		set.constrainWidth(mValueTextView.getId(), valueWidth);
		set.centerVertically(mValueTextView.getId(), ConstraintSet.PARENT_ID);
		set.constrainHeight(mValueTextView.getId(), ConstraintTool.dpToPx(30.0f, getContext()));

		set.applyTo(this);
		// Clears any set stored on the layout so later layout passes use the params applyTo just
		// wrote.
		setConstraintSet(null);
	}

	public LaughStrengthBanerView(Context context) {
		super(context);

		mHintTextView = new TextView(context);
		mHintTextView.setId(generateViewId());
		mHintTextView.setText("\u7b11\u58f0\u5f3a\u5ea6");
		mHintTextView.setTextColor(0xFFCCCCCC);
		mHintTextView.setTextSize(14.0f);
		mHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		addView(mHintTextView);

		mSliderView = new SliderView(context);
		mSliderView.setId(generateViewId());
		mSliderView.setMinValue(0.0f);
		mSliderView.setMaxValue(2.0f);
		mSliderView.setCurrentValue(1.0f);
		this.addView(mSliderView);

		mSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
			@Override
			public void valueChanged(float value) {
				// The cast truncates, so 1.9 shows "1" and only exactly 2.0 shows "2". The label
				// field is read when the callback fires, not when it is registered.
				mValueTextView.setText("" + (int) value);
			}

			@Override
			public void valueChangedEnd(float value) {
				valueChanged(value);
			}
		});

		mValueTextView = new TextView(context);
		mValueTextView.setId(generateViewId());
		mValueTextView.setTextColor(0xFFCCCCCC);
		mValueTextView.setTextSize(14.0f);
		mValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Matches the slider's starting value of 1.0 before any callback has fired.
		mValueTextView.setText("1");
		addView(mValueTextView);

		makeConstraint();

		getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Rebuild the constraints whenever the view's size changes
				final int width = getWidth();
				final int height = getHeight();
				if (mPreWidth != width || mPreHeight != height) {
					makeConstraint();
					mPreWidth = width;
					mPreHeight = height;
				}

				// Returning true lets the frame draw instead of cancelling it.
				return true;
			}
		});
	}

	/**
	 * Fixed dpToPx(40) row, taller than the dpToPx(30) children that makeConstraint centres in it.
	 */
	public int height() {
		return ConstraintTool.dpToPx(40.0f, getContext());
	}

	/**
	 * Last size seen by the pre-draw listener. Starting at 0 makes the first laid-out size always
	 * rebuild the constraints.
	 */
	public int mPreWidth = 0;
	public int mPreHeight = 0;

	public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
		getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
		super.onDetachedFromWindow();
	}

}
