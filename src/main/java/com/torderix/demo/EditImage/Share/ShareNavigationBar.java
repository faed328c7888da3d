/*
 * Builds a dark gray top bar with a centred title and a back icon at its left edge, both aligned
 * to the bar's bottom. The constructor sets the background, creates the two children, loads the
 * icon through AllSmallTool and applies a single ConstraintSet. Overriding onTouchEvent to return
 * true makes the bar consume every touch that reaches it, so taps on empty parts of the bar stop
 * there.
 */
package com.torderix.demo.EditImage.Share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class ShareNavigationBar extends ConstraintLayout {
    private TextView mTitleTextView;
    /**
     * Public so that outside code can reach the back icon directly.
     */
    public ImageView mBackImageView;

    public ShareNavigationBar(Context context) {
        super(context);

        setBackgroundColor(Color.DKGRAY);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("导出");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        addView(mTitleTextView);

        mBackImageView = new ImageView(context);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        // Uses the mipmap resource R.mipmap.back as the icon's image source.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        addView(mBackImageView);

        makeConstraint();
    }

    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        // The title spans the full width but only the bottom 40dp, so any extra bar height is left
        // empty above it.
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The icon is 40 by 40dp, inset 10dp from the left and flush with the bottom, overlapping
        // the title's band; added after the title, it draws on top.
        set.connect(mBackImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
