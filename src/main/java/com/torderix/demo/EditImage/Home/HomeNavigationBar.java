/*
 * Builds a dark gray top bar whose controls sit in a 40 dp row along its bottom edge: a centered
 * title, an optional save entry followed by a delete entry on the left, and an export label on a
 * colored background plus a merge-layers icon on the right. The constructor creates each child
 * with a generated id, then makeConstraint builds a fresh ConstraintSet from those ids and applies
 * it. setHiddenSave reruns that layout without the save entry, while setHiddenRightItems only
 * toggles visibility, which makeConstraint copies into its set so a later relayout keeps it. The
 * bar consumes every touch that reaches it.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.torderix.demo.wxapi.WXPayEntryActivity;

public class HomeNavigationBar extends ConstraintLayout {
    private TextView mTitleTextView;
    public ImageView mSaveImageView;
    public TextView mSaveTextView;
    public ImageView mDeleteImageView;
    public TextView mDeleteTextView;
    /**
     * False by default, so the constructor's layout shows the save entry; only makeConstraint
     * reads it.
     */
    private boolean mHiddenSave;
    public WXPayEntryActivity.BackgroundView mShareBackgroundView;
    public TextView mShareTextView;
    public ImageView mMergeLayersImageView;
    /**
     * The whole constraint set is rebuilt rather than just toggling visibility, because the delete
     * entry's left anchor changes: the parent's left edge when hidden, the save label when shown.
     */
    public void setHiddenSave(boolean hidden)
    {
        this.mHiddenSave = hidden;
        makeConstraint();
    }
    /** Hides the export and merge-layers items on the right (a multi-step flow has its own next button). */
    public void setHiddenRightItems(boolean hidden)
    {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        // These values survive a later setHiddenSave call because makeConstraint copies the
        // current visibility of these three views into its set before applying it.
        mShareBackgroundView.setVisibility(visibility);
        mShareTextView.setVisibility(visibility);
        mMergeLayersImageView.setVisibility(visibility);
    }
    public HomeNavigationBar(Context context)
    {
        super(context);
        this.setBackgroundColor(Color.DKGRAY);
        mSaveImageView = new ImageView(context);
        // FIT_CENTER scales whatever bitmap arrives into the 12 dp square that makeConstraint
        // gives the icon.
        mSaveImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Ids are generated because ConstraintSet addresses children only by id; each child below
        // follows the same pattern before addView.
        mSaveImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.save,mSaveImageView);
        addView(mSaveImageView);

        mSaveTextView = new TextView(context);
        mSaveTextView.setId(View.generateViewId());
        // makeConstraint measures this text to fix the view's width, so changing the text later
        // needs another makeConstraint call to resize the view.
        mSaveTextView.setText("草稿箱");
        mSaveTextView.setTextColor(Color.WHITE);
        mSaveTextView.setTextSize(13);
        mSaveTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        mSaveTextView.getPaint().setFakeBoldText(false);
        addView(mSaveTextView);

        mDeleteImageView = new ImageView(context);
        mDeleteImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDeleteImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.mini_delete,mDeleteImageView);
        addView(mDeleteImageView);

        mDeleteTextView = new TextView(context);
        mDeleteTextView.setId(View.generateViewId());
        mDeleteTextView.setText("删除");
        mDeleteTextView.setTextColor(Color.WHITE);
        mDeleteTextView.setTextSize(13);
        mDeleteTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        mDeleteTextView.getPaint().setFakeBoldText(false);
        addView(mDeleteTextView);

        // Added before the right-hand items, so they are drawn above it where its full-width row
        // overlaps them.
        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("编辑");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        addView(mTitleTextView);


        mMergeLayersImageView = new ImageView(context);
        mMergeLayersImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMergeLayersImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.merge_layers,mMergeLayersImageView);
        addView(mMergeLayersImageView);

        // A separate view behind the export label rather than the label's own background, so it
        // can be 25 dp tall inside the label's 40 dp row; added before the label so it draws
        // underneath.
        mShareBackgroundView = new WXPayEntryActivity.BackgroundView(context);
        mShareBackgroundView.setBackgroundColor(0xFFFC2B56);
        mShareBackgroundView.setR(ConstraintTool.dpToPx(2,this.getContext()));
        mShareBackgroundView.setId(View.generateViewId());
        addView(mShareBackgroundView);




        mShareTextView = new TextView(context);
        mShareTextView.setId(View.generateViewId());
        mShareTextView.setText("导出");
        mShareTextView.setTextColor(Color.WHITE);
        mShareTextView.setTextSize(13);
        mShareTextView.setGravity(Gravity.CENTER);
        mShareTextView.getPaint().setFakeBoldText(false);
        addView(mShareTextView);

        // Must come after every addView, since applyTo only affects views that are already
        // children of this layout.
        makeConstraint();

    }
    private void makeConstraint()
    {
        // A fresh set on each call, so earlier constraints are replaced for every view this set
        // mentions; in the hidden branch the save views are not mentioned and are handled only by
        // the visibility step after applyTo.
        ConstraintSet cset = new ConstraintSet();

        // The title spans the full width and the bottom 40 dp with centered gravity, so its text
        // stays centered whichever side items are shown.
        cset.connect(mTitleTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        cset.connect(mTitleTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        cset.connect(mTitleTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        cset.constrainHeight(mTitleTextView.getId(),ConstraintTool.dpToPx(40,this.getContext()));

        if(this.mHiddenSave) {
            // Save entry hidden: delete entry starts at the left edge
            int temp_width = ConstraintTool.dpToPx(12, this.getContext());
            cset.connect(mDeleteImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                    ConstraintTool.dpToPx(10,this.getContext()));
            cset.constrainWidth(mDeleteImageView.getId(), temp_width);
            // The icon is centered on its label's vertical midpoint, which puts it mid-row because
            // the label fills the 40 dp row.
            cset.centerVertically(mDeleteImageView.getId(), mDeleteTextView.getId());
            cset.constrainHeight(mDeleteImageView.getId(), ConstraintTool.dpToPx(12, this.getContext()));
            Paint paint  = mDeleteTextView.getPaint();
            // Width is the measured label plus 4 dp, truncated to int; e.g. a 26.5 px label with 4
            // dp = 12 px gives 38 px.
            temp_width = (int) (paint.measureText(mDeleteTextView.getText().toString())+
                    ConstraintTool.dpToPx(4,this.getContext()));
            cset.connect(mDeleteTextView.getId(), ConstraintSet.LEFT, mDeleteImageView.getId(), ConstraintSet.RIGHT,
                    ConstraintTool.dpToPx(3,this.getContext()));
            cset.constrainWidth(mDeleteTextView.getId(), temp_width);
            cset.connect(mDeleteTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);
            cset.constrainHeight(mDeleteTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        }
        else
        {
            int temp_width = ConstraintTool.dpToPx(12,this.getContext());
            cset.connect(mSaveImageView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,
                    ConstraintTool.dpToPx(10,this.getContext()));
            cset.constrainWidth(mSaveImageView.getId(),temp_width);
            cset.centerVertically(mSaveImageView.getId(),mSaveTextView.getId());
            cset.constrainHeight(mSaveImageView.getId(),ConstraintTool.dpToPx(12,this.getContext()));
            Paint paint = mSaveTextView.getPaint();
            temp_width =(int) (paint.measureText(mSaveTextView.getText().toString())+
                    ConstraintTool.dpToPx(4,this.getContext())
            );
            cset.connect(mSaveTextView.getId(),ConstraintSet.LEFT,mSaveImageView.getId(),ConstraintSet.RIGHT,
                    ConstraintTool.dpToPx(3,this.getContext()));
            cset.constrainWidth(mSaveTextView.getId(),temp_width);
            cset.connect(mSaveTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
            cset.constrainHeight(mSaveTextView.getId(),ConstraintTool.dpToPx(40,this.getContext()));
            // The delete icon follows the save label with a 10 dp gap, so from 10 dp off the left
            // edge the group reads icon, 3 dp, label, 10 dp, icon, 3 dp, label.
            cset.connect(mDeleteImageView.getId(),ConstraintSet.LEFT,mSaveTextView.getId(),ConstraintSet.RIGHT,
                    ConstraintTool.dpToPx(10,this.getContext()));
            temp_width = ConstraintTool.dpToPx(12,this.getContext());
            cset.constrainWidth(mDeleteImageView.getId(),temp_width);
            cset.centerVertically(mDeleteImageView.getId(),mDeleteTextView.getId());
            cset.constrainHeight(mDeleteImageView.getId(),ConstraintTool.dpToPx(12,this.getContext()));
            paint = mDeleteTextView.getPaint();
            temp_width = (int) (paint.measureText(mDeleteTextView.getText().toString())+
                    ConstraintTool.dpToPx(4,this.getContext()));
            cset.connect(mDeleteTextView.getId(),ConstraintSet.LEFT,mDeleteImageView.getId(),ConstraintSet.RIGHT,
                    ConstraintTool.dpToPx(3,this.getContext()));
            cset.constrainWidth(mDeleteTextView.getId(),temp_width);
            cset.connect(mDeleteTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
            cset.constrainHeight(mDeleteTextView.getId(),ConstraintTool.dpToPx(40,this.getContext()));

        }


        Paint paint = mShareTextView.getPaint();
        // Adds 10 dp of padding on each side of the measured text; e.g. 52 px of text at 2 px per
        // dp gives 20 + 52 + 20 = 92 px, used for both the background and the label.
        int temp_width =(int) (ConstraintTool.dpToPx(10,this.getContext())+
                paint.measureText(mShareTextView.getText().toString())+
                ConstraintTool.dpToPx(10,this.getContext()));
        // The background is centered on the label both ways, so with equal widths it lines up with
        // the label horizontally and forms a 25 dp band in the middle of the 40 dp row.
        cset.centerHorizontally(mShareBackgroundView.getId(),mShareTextView.getId());
        cset.constrainWidth(mShareBackgroundView.getId(),temp_width);
        cset.centerVertically(mShareBackgroundView.getId(),mShareTextView.getId());
        cset.constrainHeight(mShareBackgroundView.getId(),ConstraintTool.dpToPx(25,this.getContext()));

        cset.connect(mShareTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(10,this.getContext()));
        // The label gets the same width as its background, and gravity CENTER keeps its text in
        // the middle of it.
        cset.constrainWidth(mShareTextView.getId(),temp_width);
        cset.connect(mShareTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,
                ConstraintTool.dpToPx(0,this.getContext()));
        cset.constrainHeight(mShareTextView.getId(),ConstraintTool.dpToPx(40,this.getContext()));

        // The merge icon is anchored to the background rather than the label, 20 dp to its left
        // and vertically centered on it.
        cset.connect(mMergeLayersImageView.getId(),ConstraintSet.RIGHT,mShareBackgroundView.getId(),ConstraintSet.LEFT,
                ConstraintTool.dpToPx(20,this.getContext()));
        cset.centerVertically(mMergeLayersImageView.getId(),mShareBackgroundView.getId());
        cset.constrainWidth(mMergeLayersImageView.getId(),ConstraintTool.dpToPx(22,this.getContext()));
        cset.constrainHeight(mMergeLayersImageView.getId(),ConstraintTool.dpToPx(22,this.getContext()));

        // Without these lines, applyTo would apply the fresh set's default VISIBLE and undo
        // setHiddenRightItems; copying the current values keeps them.
        cset.setVisibility(mShareBackgroundView.getId(), mShareBackgroundView.getVisibility());
        cset.setVisibility(mShareTextView.getId(), mShareTextView.getVisibility());
        cset.setVisibility(mMergeLayersImageView.getId(), mMergeLayersImageView.getVisibility());
        cset.applyTo(this);
        // Done after applyTo so the set cannot override it; in the hidden branch the save views
        // have no constraints in this set, so GONE is what takes them out of the row.
        if(mHiddenSave)
        {
            mSaveImageView.setVisibility(View.GONE);
            mSaveTextView.setVisibility(View.GONE);
        }
        else
        {
            mSaveImageView.setVisibility(View.VISIBLE);
            mSaveTextView.setVisibility(View.VISIBLE);

        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
