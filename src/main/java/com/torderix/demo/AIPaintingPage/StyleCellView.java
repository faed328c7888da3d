/*
 * A tile made of a RadiusImageView, a title TextView and a badge ImageView. setSelected passes the
 * state to the image view and recolors the title. setmIsBeta stores the flag and reruns
 * makeConstraint, which also shows or hides the badge. ListStyleCellView creates these tiles, sets
 * titleView's text and reads getSelected.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadiusImageView;
import com.torderix.demo.R;

public class StyleCellView extends ConstraintLayout  {
    public RadiusImageView imageView;
    public TextView titleView;
    public ImageView betaBadge;
    public boolean isBeta = false;
    public boolean getSelected()  {
        return selected;
    }
    /**
     * getSelected reads this field. The setSelected override does not call super, so View's own
     * selected state is left unchanged.
     */
    public boolean selected = false;
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.imageView.setSelected(this.selected);
        if (this.selected)
            this.titleView.setTextColor(0xffffffff);
        else
            this.titleView.setTextColor(0xffcccccc);
        this.invalidate();
    }

    public void setmIsBeta(boolean mIsBeta) {
        this.isBeta = mIsBeta;
        this.makeConstraint();
    }

    /**
     * Called from the constructor after all three views are added and again from setmIsBeta.
     * labelHeight (25) and the badge size (30 by 25) are converted from dp to pixels.
     */
    public final void makeConstraint() {
        int labelHeight = 25;
        ConstraintSet cs = new ConstraintSet();
        cs.connect(this.imageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.imageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.imageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.titleView.getId(), ConstraintSet.BOTTOM, this.imageView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        cs.constrainHeight(this.titleView.getId(), ConstraintTool.dpToPx(labelHeight,getContext()));
        cs.connect(this.betaBadge.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        cs.connect(this.betaBadge.getId(), ConstraintSet.TOP, this.imageView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        cs.constrainWidth(this.betaBadge.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.constrainHeight(this.betaBadge.getId(), ConstraintTool.dpToPx(25,getContext()));
        cs.applyTo(this);
        setConstraintSet(null);
        // GONE also takes the badge out of layout; it is VISIBLE only while isBeta is true.
        this.betaBadge.setVisibility(isBeta ? VISIBLE : GONE);
    }
    public StyleCellView(@NonNull Context context) {
        super(context);
        this.imageView = new RadiusImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.imageView.setId(View.generateViewId());
        this.imageView.setShowBackground(true);
        this.addView(this.imageView);

        this.titleView = new TextView(context);
        this.titleView.setId(View.generateViewId());
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(10);
        this.titleView.setGravity(Gravity.CENTER);
        this.addView(this.titleView);

        this.betaBadge = new ImageView(context);
        this.betaBadge.setId(View.generateViewId());

        // The badge image is loaded once here, whatever isBeta is; makeConstraint decides whether
        // it shows.
        AllSmallTool.asyncSetImageBitmap(getResources(),R.mipmap.beta,this.betaBadge);
        this.addView(this.betaBadge);

        makeConstraint();
    }
}
