/*
 * Lays out one row: a fixed hint label, a SliderView limited to 0.00001 to 1.0, and a value label
 * that shows the slider with five decimal places. The constructor builds and wires the children,
 * then calls makeConstraint once. A pre-draw listener calls it again whenever the banner's size
 * changes, and height() gives the fixed row height.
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

import java.text.DecimalFormat;

public class TemperatureBannerView extends ConstraintLayout {
	public TextView mHintTextView;
	public SliderView mSliderView;
	public TextView mValueTextView;

	/**
	 * Rebuilds every child constraint from scratch. Label widths come from text measurement, so
	 * the hint must already have its text.
	 */
	private void makeConstraint() {
		ConstraintSet set = new ConstraintSet();



		// The (int) cast drops the fractional pixel of the measured width, and the extra dpToPx(2)
		// keeps the text from being clipped by that rounding.
		int hintWidth = (int)mHintTextView.getPaint().measureText(mHintTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
		// Every value from 0.00001 to 1.0 formats to one integer digit and five decimals, as
		// "0.00001" does, so this sample sizes the label to fit any slider position.
		int valueWidth = (int)mValueTextView.getPaint().measureText("0.00001") + ConstraintTool.dpToPx(2.0f, getContext());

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

	public TemperatureBannerView(Context context) {
		super(context);

		mHintTextView = new TextView(context);
		mHintTextView.setId(generateViewId());
		mHintTextView.setText("\u53e3\u8bed\u5316\u7a0b\u5ea6");
		mHintTextView.setTextColor(0xFFCCCCCC);
		mHintTextView.setTextSize(14.0f);
		mHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		addView(mHintTextView);

		mSliderView = new SliderView(context);
		mSliderView.setId(generateViewId());
		// The lowest reachable value is 0.00001, not 0, and it displays as "0.00001".
		mSliderView.setMinValue(0.00001f);
		mSliderView.setMaxValue(1.0f);
		mSliderView.setCurrentValue(0.3f);
		this.addView(mSliderView);

		mSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
			@Override
			public void valueChanged(float value) {
				// The pattern always prints one leading digit and five decimals: 0.3 becomes
				// "0.30000" and 1.0 becomes "1.00000".
				DecimalFormat df = new DecimalFormat("0.00000");
				mValueTextView.setText(df.format(value));
			}

			@Override
			public void valueChangedEnd(float value) {
				// Shows the final value in the same five-decimal format used while dragging.
				valueChanged(value);
			}
		});

		mValueTextView = new TextView(context);
		mValueTextView.setId(generateViewId());
		mValueTextView.setTextColor(0xFFCCCCCC);
		mValueTextView.setTextSize(14.0f);
		mValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Written in the callback's format to match the starting value 0.3 before any callback
		// fires.
		mValueTextView.setText("0.30000");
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

				return true;
			}
		});
	}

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

}
