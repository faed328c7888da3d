/*
 * Builds, in code, a bottom bar for the select page. The bar has a clear icon and a delete icon at
 * the top, and a one-dp divider, a centered title and a done view in the row below them.
 * makeConstraint sets the layout and works out the icons' horizontal offsets from the current
 * width. It runs once in the constructor, while the width is still zero, and again before every
 * draw through a pre-draw listener. Each icon keeps an Enable or Disable state, and the state
 * picks whether its colored or its _gary bitmap is shown.
 */
package com.torderix.demo.EditImage.Select;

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
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.R;

public class SelectBottomToolView extends ConstraintLayout
{
    /**
     * Two values only; setClearState and setDeleteState map each one to one of two bitmaps per
     * icon.
     */
    public enum State
    {
        Enable, Disable
    }

    public ImageView           mClearImageView;
    public ImageView           mDeleteImageView;
    public TextView            mTitleTextView;
    public DoneView            mDoneView;
    private View               mTitleSplitLineView;
    /**
     * Both icons start disabled, which matches the _gary bitmaps the constructor loads.
     */
    private State              mClearState  = State.Disable;
    private State              mDeleteState = State.Disable;

    public SelectBottomToolView(Context context)
    {
        super(context);

        mClearImageView = new ImageView(context);
        mClearImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mClearImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear_gary, mClearImageView);
        // An 8dp inset on every side of the 40dp box set in makeConstraint leaves 24dp for the
        // image itself.
        int padding = ConstraintTool.dpToPx(8, context);
        mClearImageView.setPadding(padding, padding, padding, padding);
        addView(mClearImageView);

        mDeleteImageView = new ImageView(context);
        mDeleteImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash_gary, mDeleteImageView);
        mDeleteImageView.setPadding(padding, padding, padding, padding);
        addView(mDeleteImageView);

        // The divider is created here but added after the title and done view, so it is the last
        // child and draws over them.
        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("选择要删除的箭头或锚点线");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);

        addView(mTitleSplitLineView);

        // On this first pass getWidth() is 0, so both icon offsets come out as minus 20dp in
        // pixels. The pre-draw pass below recomputes them once a real width exists.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Rebuilds the constraints before every frame so the icon offsets follow width
                // changes; returning true lets the frame draw.
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * Stores the state and swaps the bitmap at once, then posts the same swap again with a delay
     * of 100. The posted runnable reads mClearState when it runs, so if the state changes again in
     * between, the last value set wins.
     */
    public void setClearState(State state)
    {
        mClearState = state;
        if (mClearState == State.Enable)
        {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear, mClearImageView);
        }
        else if (mClearState == State.Disable)
        {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear_gary, mClearImageView);
        }

        AllSmallTool.postOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mClearState == State.Enable)
                {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear, mClearImageView);
                }
                else if (mClearState == State.Disable)
                {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear_gary, mClearImageView);
                }
            }
        }, 100);
    }

    /**
     * SelectViewsManager reads this on each clear tap and ignores the tap while the state is
     * Disable.
     */
    public State getClearState()
    {
        return mClearState;
    }

    /**
     * Same two-step bitmap swap as setClearState, applied to the delete icon and its own state
     * field.
     */
    public void setDeleteState(State state)
    {
        mDeleteState = state;
        if (mDeleteState == State.Enable)
        {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash, mDeleteImageView);
        }
        else if (mDeleteState == State.Disable)
        {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash_gary, mDeleteImageView);
        }

        AllSmallTool.postOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDeleteState == State.Enable)
                {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash, mDeleteImageView);
                }
                else if (mDeleteState == State.Disable)
                {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash_gary, mDeleteImageView);
                }
            }
        }, 100);
    }

    /**
     * Builds a fresh ConstraintSet on each call and applies it. Example at width 1080px and
     * density 3: 20dp is 60px, so the offset is 1080/4 - 60 = 210. The 120px delete box then spans
     * 210 to 330, centered at 270, a quarter of the width. The clear box mirrors it from the
     * right, centered at 810.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mDeleteImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, getWidth() / 4 - ConstraintTool.dpToPx(20, getContext()));
        constraintSet.constrainWidth(mDeleteImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(mDeleteImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mDeleteImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mClearImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, getWidth() / 4 - ConstraintTool.dpToPx(20, getContext()));
        constraintSet.constrainWidth(mClearImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(mClearImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mClearImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The divider spans the full width, is 1dp tall and sits directly under the 40dp icon row.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mClearImageView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        // The title is inset 10dp on both sides and shares its top edge with the divider, so the
        // two overlap.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mClearImageView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The done view is a 40dp square pinned 10dp from the right, in the same row as the title,
        // so it covers the title's right end.
        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mClearImageView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.applyTo(this);
    }

}
