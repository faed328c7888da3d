/*
 * Bottom panel for drawing animation directions, holding a centred title, a done button at the
 * right and a thin divider, laid out with a ConstraintSet. viewWillAppear prepares the shared
 * editing state when the panel is shown. It turns off warp on layer 0, stops playback and switches
 * the editing view into fixed-step direction mode. If the current layer already holds key frames,
 * it also loads their directions and anchor lines for the current timeline position. The
 * constructor does not set mEditImageActivity, so it must be assigned before viewWillAppear runs.
 */
package com.torderix.demo.EditImage.Animate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.AnimateKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixView;

import java.util.ArrayList;

public class AnimateBottomToolView extends ConstraintLayout {
    public EditImageActivity  mEditImageActivity;

    public TextView           mTitleTextView;
    private View              mTitleSplitLineView;
    public DoneView         mDoneView;


    public void viewWillAppear() {
        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        windowInfo.getLayerInfo(0).isWarp = false;
        mEditImageActivity.setPlaying(false);
        mEditImageActivity.mTordeRixView.setEditAnimationModel(FPTordeRixView.EditAnimationModel.AddFixedStepDirectionModel, 0);

        AnimateKeyFrameInfo animateKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateKeyFrameInfo;
        // When key frames exist, their timestamps are marked on the first thumbnail strip. The
        // animation is then set to the values stored for that strip's current timestamp.
        if (animateKeyFrameInfo.existKeyFrame()) {
            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(animateKeyFrameInfo.getKeyFramePTSs());
            long currentPTS = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            ArrayList<FPDirection> directions = animateKeyFrameInfo.getDirections(currentPTS);
            ArrayList<ArrayList<PointF>> anchorPointLines = animateKeyFrameInfo.getAnchorPointLines(currentPTS);
            // The listener is removed around the update and then set back to the activity's
            // listener, so callbacks raised by this call, if any, do not reach the activity.
            mEditImageActivity.mTordeRixView.setAnimationListener(null);
            mEditImageActivity.mTordeRixView.updateAnimationParameters_realtime(directions,anchorPointLines,0);
            mEditImageActivity.mTordeRixView.setAnimationListener(mEditImageActivity.mTordeRixViewAnimationListener);
        }
    }

    public AnimateBottomToolView(Context context) {
        super(context);

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        // Each child gets a generated id because ConstraintSet addresses views by id.
        mTitleSplitLineView.setId(View.generateViewId());


        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("绘制动画箭头");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);
        // The divider is added last, so it draws over the title where both start at the 40dp top
        // offset.
        addView(mTitleSplitLineView);


        makeConstraint();
        // Constraints are applied again before every draw; returning true lets the draw go ahead.
        getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }


    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // The divider is tied to both parent sides, 40dp from the top and 1dp high, sharing its
        // top edge with the title and the done button.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1,getContext()));

        // Title: 10dp in from each side, 40dp below the top and 40dp tall. Gravity.CENTER centres
        // the text in that box.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40,getContext()));

        // Done button: a 40dp square, 10dp from the right edge at the same top offset.
        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40,getContext()));

        constraintSet.applyTo(this);
    }
}
