/*
 * Stacks two tappable text labels with a thin separator line, for use as the popover content that
 * offers two ways of adding audio. The constructor creates and adds all three children with
 * generated ids, then lays them out with makeConstraint, which must run after every addView
 * because ConstraintSet resolves views by id. The labels are public so the caller can measure
 * their text for sizing and attach click handlers.
 */
package com.torderix.demo.EditImage.Audio;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class GetAudioOptionView extends ConstraintLayout {
    public TextView mExtractAudioTextView;
    private View mTitleSplitLineView;
    public TextView mLocalAudioTextView;

    public GetAudioOptionView(Context context) {
        super(context);

        mExtractAudioTextView = new TextView(context);
        mExtractAudioTextView.setId(View.generateViewId());
        mExtractAudioTextView.setText("提取视频音频");
        mExtractAudioTextView.setTextColor(Color.DKGRAY);
        mExtractAudioTextView.setTextSize(13);
        mExtractAudioTextView.setGravity(Gravity.CENTER);
        // Fake bold is switched off on the label's own paint; the caller measures text with this
        // same paint to size the popover.
        TextPaint paint = mExtractAudioTextView.getPaint();
        paint.setFakeBoldText(false);
        addView(mExtractAudioTextView);

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(Color.DKGRAY);
        mTitleSplitLineView.setId(View.generateViewId());
        addView(mTitleSplitLineView);

        mLocalAudioTextView = new TextView(context);
        mLocalAudioTextView.setId(View.generateViewId());
        mLocalAudioTextView.setText("导入本地音乐");
        mLocalAudioTextView.setTextColor(Color.DKGRAY);
        mLocalAudioTextView.setTextSize(13);
        mLocalAudioTextView.setGravity(Gravity.CENTER);
        paint = mLocalAudioTextView.getPaint();
        paint.setFakeBoldText(false);
        addView(mLocalAudioTextView);


        makeConstraint();
    }

    /**
     * Builds a fresh ConstraintSet, so only the constraints listed here apply to the three
     * children after applyTo.
     */
    private void makeConstraint() {

        ConstraintSet constraintSet = new ConstraintSet();


        constraintSet.connect(mExtractAudioTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0F, getContext()));
        constraintSet.connect(mExtractAudioTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0f, getContext()));
        constraintSet.connect(mExtractAudioTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0f, getContext()));
        // Each label row has a fixed height of 35dp; the caller's popover height is a fixed 73dp
        // rather than derived from these rows.
        constraintSet.constrainHeight(mExtractAudioTextView.getId(), ConstraintTool.dpToPx(35, getContext()));

        // The separator is inset 4dp from both sides and is 1dp high.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(4f, getContext()));
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(4f, getContext()));
        // The separator and the second label are both anchored to the bottom of the first label,
        // so they start at the same y position.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mExtractAudioTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0F, getContext()));
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(mLocalAudioTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0F, getContext()));
        constraintSet.connect(mLocalAudioTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0f, getContext()));
        constraintSet.connect(mLocalAudioTextView.getId(), ConstraintSet.TOP, mExtractAudioTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0F, getContext()));
        constraintSet.constrainHeight(mLocalAudioTextView.getId(), ConstraintTool.dpToPx(35, getContext()));

        constraintSet.applyTo(this);
    }
}
