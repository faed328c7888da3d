/*
 * Builds one selectable row of a payment choice list in code: an icon on the left, a title beside
 * it, and two check box images stacked at the right edge, one unchecked and one checked. The
 * constructor does not lay anything out. makeConstraint rebuilds the constraints and picks which
 * check box shows, and it runs on every pre-draw pass and on each setSelected call. Selection
 * lives in mSelected and is shown only by toggling the visibility of the two stacked images, so
 * both images are loaded once and never swapped.
 */
package com.torderix.demo.IAP;

import android.content.Context;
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
import com.torderix.demo.R;

public class PaymentItemView extends ConstraintLayout {
    private ImageView mIconImageView;
    /**
     * Left public, so code outside can reach the title view directly besides setTitle and
     * setTitleColor.
     */
    public TextView mTitleTextView;
    private ImageView mCheckBoxView;
    /**
     * Checked image; it occupies the same 20dp box as mCheckBoxView, and only one of the two is
     * visible at a time.
     */
    private ImageView mSelctCheckBoxView;

    /**
     * Starts false, so the first layout pass shows the unchecked image.
     */
    private boolean mSelected = false;

    public PaymentItemView(Context context) {
        super(context);
        mIconImageView = new ImageView(context);
        mIconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // ConstraintSet addresses children by id, so each child needs a generated id before
        // makeConstraint can place it.
        mIconImageView.setId(View.generateViewId());
        super.addView(mIconImageView);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setTextColor(Color.DKGRAY);
        mTitleTextView.setTextSize(14f);
        mTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitleTextView.getPaint().setFakeBoldText(false);
        super.addView(mTitleTextView);

        mCheckBoxView  = new ImageView(context);
        mCheckBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCheckBoxView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(),R.mipmap.pay_check_box_no_selct , mCheckBoxView );
        super.addView(mCheckBoxView);

        mSelctCheckBoxView  = new ImageView(context);
        mSelctCheckBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        mSelctCheckBoxView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(),R.mipmap.pay_check_box , mSelctCheckBoxView );
        super.addView(mSelctCheckBoxView);

        // The first constraints are applied here, just before drawing, because the constructor
        // never calls makeConstraint. The listener is never removed, so the full set is rebuilt
        // and reapplied before every draw pass of the view tree. Returning true lets the draw
        // proceed.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    public boolean getSelected() {
        return  mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        makeConstraint();
    }

    public void setIcon(int resId) {
        AllSmallTool.asyncSetImageBitmap(getResources(),resId , mIconImageView );
    }

    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Built from scratch on each call rather than cloned from the current layout. Sizes are dp
     * converted to pixels through ConstraintTool; for example, the icon is 22dp square, 15dp from
     * the left edge and centred vertically.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        
        Context context = getContext();
        constraintSet.connect( mIconImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15f, context) );
        constraintSet.centerVertically( mIconImageView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth( mIconImageView.getId(), ConstraintTool.dpToPx(22f, context) );
        constraintSet.constrainHeight( mIconImageView.getId(), ConstraintTool.dpToPx(22f, context) );

        // The title spans from 20dp right of the icon to the parent's right edge at full height.
        // The check box images are added after it and share that right edge, so they draw over the
        // title's right end instead of narrowing it.
        constraintSet.connect( mTitleTextView.getId(), ConstraintSet.LEFT, mIconImageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(20f, context) );
        constraintSet.connect( mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0f, context) );
        constraintSet.connect( mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0f, context) );
        constraintSet.connect( mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0f, context) );

        constraintSet.connect( mCheckBoxView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10f, context) );
        constraintSet.centerVertically( mCheckBoxView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth( mCheckBoxView.getId(), ConstraintTool.dpToPx(20f, context) );
        constraintSet.constrainHeight( mCheckBoxView.getId(), ConstraintTool.dpToPx(20f, context) );

        // Same placement as the unchecked image, 10dp from the right and 20dp square, so the two
        // sit exactly on top of each other.
        constraintSet.connect( mSelctCheckBoxView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10f, context) );
        constraintSet.centerVertically( mSelctCheckBoxView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth( mSelctCheckBoxView.getId(), ConstraintTool.dpToPx(20f, context) );
        constraintSet.constrainHeight( mSelctCheckBoxView.getId(), ConstraintTool.dpToPx(20f, context) );

        constraintSet.applyTo(this);

        // Both check box images are tilted 5 degrees. setRotation sets an absolute angle, so
        // repeating it on every pass does not add up.
        mCheckBoxView.setRotation(5);
        mSelctCheckBoxView.setRotation(5);

        // INVISIBLE rather than GONE keeps the hidden image in the layout, so toggling selection
        // shifts nothing.
        if (mSelected) {
            mCheckBoxView.setVisibility(INVISIBLE);
            mSelctCheckBoxView.setVisibility(VISIBLE);
        } else {
            mCheckBoxView.setVisibility(VISIBLE);
            mSelctCheckBoxView.setVisibility(INVISIBLE);
        }
    }
}
