/*
 * Bottom toolbar for drawing anchor point lines on layer 0. The top row holds an undo button
 * centered at the quarter-width mark and an end-line label centered at the three-quarter mark; the
 * second row holds a separator, a centered title and a done button on the right. State only swaps
 * the undo icon and the label color, while click handling is wired from outside, by
 * AnchorPointViewsManager. viewWillAppear reads mEditImageActivity, so that field must be assigned
 * before it is called. Layout margins depend on the view width, so makeConstraint runs at
 * construction and again before every draw.
 */
package com.torderix.demo.EditImage.AnchorPoint;

import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.AnimateKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.R;
import com.torderix.sdk.FPDirection;

import java.util.ArrayList;

public class AnchorPointBottomToolView extends ConstraintLayout
{
    /**
     * Only affects appearance: setState changes the icon and text color but does not turn click
     * handling on or off.
     */
    public enum State
    {
        Enable,//撤销和完成可点击
        Disable,//撤销和完成不可点击
    }
    /**
     * Last value passed to setState; it is read only inside setState.
     */
    private State mState = State.Disable;

    /**
     * Public and left null by the constructor; it must be set before viewWillAppear runs.
     */
    public EditImageActivity mEditImageActivity;

    public ImageView mUndoImageView;//撤销
    public TextView mDoneTextView;//结束当前锚点线
    private View mTitleSplitLineView;//标题分割线
    public TextView mTitleTextView;//标题
    public DoneView mDoneView;//完成按钮

    public AnchorPointBottomToolView(Context context)
    {
        super(context);

        mUndoImageView = new ImageView(context);
        mUndoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mUndoImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo, mUndoImageView);
        int padding = ConstraintTool.dpToPx(9, context);
        mUndoImageView.setPadding(padding, padding, padding, padding);
        addView(mUndoImageView);

        mDoneTextView = new TextView(context);
        mDoneTextView.setId(View.generateViewId());
        mDoneTextView.setText("结束当前锚点线");
        mDoneTextView.setTextColor(0xFF555555);
        mDoneTextView.setTextSize(14);
        mDoneTextView.setGravity(Gravity.CENTER);
        addView(mDoneTextView);

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("绘制锚点线");
        mTitleTextView.setTextColor(0xFFFFFFFF);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);

        // Added after the other children, so it is drawn over them where they overlap.
        addView(mTitleSplitLineView);

        // At construction getWidth() is still 0, so the horizontal margins come out negative; the
        // pre-draw pass below reapplies them once the width is known.
        makeConstraint();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Reapplies constraints before each frame because the margins are derived from
                // getWidth(); returning true lets the draw go ahead.
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * 设置按钮状态
     * @param state 状态
     */
    public void setState(State state)
    {
        mState = state;
        // Enable shows the normal undo icon and a white label; Disable shows the grey icon and a
        // grey label.
        if (mState == State.Enable)
        {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo, mUndoImageView);
            mDoneTextView.setTextColor(0xFFFFFFFF);
        }
        else if (mState == State.Disable)
        {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo_gary, mUndoImageView);
            mDoneTextView.setTextColor(0xFF555555);
        }
    }

    /**
     * Stops playback, turns off warping on layer 0 and sets the button state from whether a last
     * anchor line exists on layer 0.
     */
    public void viewWillAppear()
    {
        mEditImageActivity.setPlaying(false);

        //第一个图层不使用扭曲效果
        WindowInfo.shareWindowInfo().getLayerInfo(0).isWarp = false;

        //根据是否存在最后一条锚点线来判断按钮状态
        if (mEditImageActivity.mTordeRixView.isExistsLastAnchorPointLine(0))
        {
            setState(State.Enable);
        }
        else
        {
            setState(State.Disable);
        }

        //设置关键帧
        AnimateKeyFrameInfo animateKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
        // Only when the current layer has key frames: the first thumbnail strip gets their
        // timestamps, and the renderer gets the directions and anchor lines for the strip's
        // current PTS.
        if (animateKeyFrameInfo.existKeyFrame())
        {
            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(animateKeyFrameInfo.getKeyFramePTSs());

            long timestamp = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            ArrayList<FPDirection> fpDirectionArrayList = animateKeyFrameInfo.getDirections(timestamp);
            ArrayList<ArrayList<PointF>> anchorPointLineArrayList = animateKeyFrameInfo.getAnchorPointLines(timestamp);
            // The activity's animation listener is detached for the realtime update and restored
            // afterwards, so any callback fired during that update does not reach it.
            mEditImageActivity.mTordeRixView.setAnimationListener(null);
            mEditImageActivity.mTordeRixView.updateAnimationParameters_realtime(fpDirectionArrayList, anchorPointLineArrayList, 0);
            mEditImageActivity.mTordeRixView.setAnimationListener(mEditImageActivity.mTordeRixViewAnimationListener);
        }
    }

    /**
     * Builds a fresh ConstraintSet on each call and applies it, replacing earlier constraints on
     * these children. It relies on the ids assigned in the constructor.
     */
    private void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();

        // width / 4 minus 20dp centers the 40dp button on the quarter mark; e.g. width 1080px at
        // density 3 gives 270 − 60 = 210px margin, so the button spans 210..330 with its center at
        // 270.
        set.connect(mUndoImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, this.getWidth() / 4 - ConstraintTool.dpToPx(20, getContext()));
        set.constrainWidth(mUndoImageView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(mUndoImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mUndoImageView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Measured text width plus 2dp of slack, so the label is just wide enough for its text.
        int w = (int) mDoneTextView.getPaint().measureText(mDoneTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        // A right margin of width / 4 − w / 2 centers the label on the three-quarter mark,
        // mirroring the undo button.
        set.connect(mDoneTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, this.getWidth() / 4 - w / 2);
        set.constrainWidth(mDoneTextView.getId(), w);
        set.connect(mDoneTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mDoneTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // Ties the second row to the label's bottom, so it starts 40dp below the top.
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mDoneTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        // The title spans the full width less 10dp on each side, and its gravity centers the text.
        // The done button below sits inside that same area.
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mDoneTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(mDoneView.getId(), ConstraintSet.TOP, mDoneTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);
    }
}
