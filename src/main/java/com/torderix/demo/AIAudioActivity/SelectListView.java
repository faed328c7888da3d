/*
 * Builds a collapsible picker row: a fixed hint label, the current name with a small arrow, and a
 * SamplerNameListView that drops down underneath. Tapping the name row flips mShowListView, and
 * choosing a name from the list writes it to the label and collapses the list. makeConstraint and
 * height() both read mShowListView, so the list's height is either its full getTotalHeight() or 0.
 * Opening or closing rotates the arrow and, inside an animated transition on the activity's root
 * layout, rebuilds the activity's, the tool view's and this view's constraints.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.SamplerBanner.SamplerNameListView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.PickingImage.AlbumSelectView;

import java.util.ArrayList;

public class SelectListView extends ConstraintLayout {

	public interface SamplerNameDidChangedInterface {
		void samplerNameDidChanged(String samplerName);
	}

	/**
	 * setShowListView calls into both of these, so they must be assigned before the list is first
	 * toggled.
	 */
	public AIAudioActivity mAIAudioActivity = null;
	public AIAudioToolView mAIAudioToolView = null;
	/**
	 * Read by makeConstraint and height(). False keeps the list collapsed to zero height.
	 */
	public boolean mShowListView = false;

	public TextView mHintTextView;
	/**
	 * Empty view spanning from the hint to the right edge at row height. It serves as the tap
	 * target for opening and closing the list.
	 */
	public View mNameBackground;
	public TextView mNameTextView;
	public AlbumSelectView.Arrow mArrowView;
	public SamplerNameListView mNameListView;

	public void makeConstraint() {
		ConstraintSet set = new ConstraintSet();

		final int hintTextWidth = (int)mHintTextView.getPaint().measureText(mHintTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
		set.connect(mHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, getContext()));
		set.constrainWidth(mHintTextView.getId(), hintTextWidth);
		set.connect(mHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
		set.constrainHeight(mHintTextView.getId(), ConstraintTool.dpToPx(40.0f, getContext()));

		set.connect(mNameBackground.getId(), ConstraintSet.LEFT, mHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
		set.connect(mNameBackground.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
		set.connect(mNameBackground.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, getContext()));
		set.constrainHeight(mNameBackground.getId(), ConstraintTool.dpToPx(40.0f, getContext()));

		// Measured from the current text on each call, so a changed name is only resized by the
		// next makeConstraint. The extra dpToPx(5) covers the truncating cast.
		final int nameTextWidth = (int)mNameTextView.getPaint().measureText(mNameTextView.getText().toString()) + ConstraintTool.dpToPx(5.0f, getContext());
		set.connect(mNameTextView.getId(), ConstraintSet.LEFT, mHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));

		set.constrainWidth(mNameTextView.getId(), nameTextWidth);
		// Centred on the hint rather than the parent, so the name and arrow stay on the dpToPx(40)
		// top row even when the list makes the view taller.
		set.centerVertically(mNameTextView.getId(), mHintTextView.getId());
		set.constrainHeight(mNameTextView.getId(), ConstraintTool.dpToPx(40.0f, getContext()));

		set.connect(mArrowView.getId(), ConstraintSet.LEFT, mNameTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
		set.constrainWidth(mArrowView.getId(), ConstraintTool.dpToPx(13.0f, getContext()));
		set.centerVertically(mArrowView.getId(), mHintTextView.getId());
		set.constrainHeight(mArrowView.getId(), ConstraintTool.dpToPx(8.0f, getContext()));

		set.connect(mNameListView.getId(), ConstraintSet.LEFT, mNameTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, getContext()));
		set.connect(mNameListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
		set.connect(mNameListView.getId(), ConstraintSet.TOP, mNameTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, getContext()));
		// Zero height hides the list while it stays in the hierarchy. When shown, the list takes
		// getTotalHeight() directly below the name.
		set.constrainHeight(mNameListView.getId(), mShowListView ? mNameListView.getTotalHeight() : 0);

		set.applyTo(this);
		setConstraintSet(null);
	}

	public SelectListView(Context context) {
		super(context);

		mHintTextView = new TextView(context);
		mHintTextView.setId(generateViewId());
		mHintTextView.setText("\u9009\u62e9\u97f3\u8272\u503c");
		mHintTextView.setTextColor(0xFFCCCCCC);
		mHintTextView.setTextSize(14.0f);
		mHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mHintTextView.getPaint().setFakeBoldText(false);
		addView(mHintTextView);

		mNameBackground = new View(context);
		mNameBackground.setId(generateViewId());
		addView(mNameBackground);
		mNameBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowListView(!mShowListView);
			}
		});

		mNameTextView = new TextView(context);
		mNameTextView.setId(generateViewId());
		mNameTextView.setText("DPM++ 2M SDE Karras");
		mNameTextView.setTextColor(0xFFCCCCCC);
		mNameTextView.setTextSize(14.0f);
		mNameTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mNameTextView.getPaint().setFakeBoldText(false);
		addView(mNameTextView);

		mArrowView = new AlbumSelectView.Arrow(context);
		mArrowView.setId(generateViewId());
		addView(mArrowView);

		mNameListView = new SamplerNameListView(context);
		mNameListView.setId(generateViewId());
		addView(mNameListView);
		mNameListView.samplerNameListener = new SamplerNameListView.SamplerNameDidChangedInterface() {
			@Override
			public void samplerNameDidChanged(String samplerName) {
				// A pick updates the label and collapses the list. The collapse path also reruns
				// makeConstraint, which resizes the label to fit the new name.
				mNameTextView.setText(samplerName);
				setShowListView(false);
			}
		};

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

	/**
	 * Example: with the list shown and getTotalHeight() of 200 px, this returns dpToPx(40) + 200.
	 * When collapsed, it returns only dpToPx(40).
	 */
	public int height() {
		if (mShowListView) {
			final int height = ConstraintTool.dpToPx(40.0f, getContext());
			return height + mNameListView.getTotalHeight();
		} else {
			return ConstraintTool.dpToPx(40.0f, getContext());
		}
	}

	/**
	 * Fills the list and label but does not rerun makeConstraint, so the name width is refreshed
	 * only on the next size change or toggle.
	 */
	public void setNameList(ArrayList<String> nameList, String currentName) {
		mNameListView.setSamplerNameList(nameList);
		mNameTextView.setText(currentName);
	}

	public void setShowListView(boolean showListView) {
		mShowListView = showListView;

		// Opening turns the arrow from 0 to 180 and closing turns it from 180 to 360. Because 360
		// looks the same as 0, the arrow ends where it began.
		float fromDegrees = 0.0f;
		float toDegress = 360.0f;
		if (mShowListView) {
			fromDegrees = 0.0f;
			toDegress = 180.0f;
		} else {
			fromDegrees = 180.0f;
			toDegress = 360.0f;
		}

		RotateAnimation animation = new
				RotateAnimation(fromDegrees, toDegress, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		// fillAfter keeps the arrow at its end angle once the animation finishes. Without it, the
		// arrow would snap back to its unrotated pose.
		animation.setFillAfter(true);
		mArrowView.startAnimation(animation);

		AutoTransition autoT = new AutoTransition();
		autoT.setDuration(250);
		// This must come before the makeConstraint calls below, so the transition captures the old
		// layout and animates the difference over 250 ms, in step with the arrow.
		TransitionManager.beginDelayedTransition(mAIAudioActivity.mConstraintLayout, autoT);

		// Rebuilt from the outermost layout inward, ending with this view's own list height.
		mAIAudioActivity.makeConstraint();
		mAIAudioToolView.makeConstraint();
		makeConstraint();
	}


	/**
	 * Last size seen by the pre-draw listener. Starting at 0 makes the first laid-out size always
	 * rebuild.
	 */
	public int mPreWidth = 0;
	public int mPreHeight = 0;

	public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

}
