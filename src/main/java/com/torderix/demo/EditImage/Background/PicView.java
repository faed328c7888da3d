/*
 * Switches a bottom-anchored slot between an add button (AddDrawView) and a delete label for the
 * background. Tapping the label clears every background source the activity holds (image pixels,
 * bitmap, video URI and player, PNG sequence player and its pixel folder), then flips the slot
 * back to the add style. Each style change re-runs makeConstraint, which rebuilds the layout and
 * sets which child is visible.
 */
package com.torderix.demo.EditImage.Background;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Audio.AddDrawView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PNGSequencePlayer;

public class PicView extends ConstraintLayout {
    /**
     * Must be assigned before the delete label can be tapped, because the click listener
     * dereferences it with no null check.
     */
    public EditImageActivity mEditImageActivity = null;
    /**
     * True shows the add button and hides the delete label; false does the reverse.
     */
    private boolean mAddingUIStyle = true;

    public AddDrawView mAddDrawView;
    public TextView mDeleteTextView;

    public PicView(Context context) {
        super(context);
        mAddDrawView = new AddDrawView(context);
        // The generated id is required because ConstraintSet links views by id, not by reference.
        mAddDrawView.setId(View.generateViewId());
        addView(mAddDrawView);

        mDeleteTextView = new TextView(context);
        mDeleteTextView.setId(View.generateViewId());
        mDeleteTextView.setText("删除背景图片");
        mDeleteTextView.setTextColor(Color.WHITE);
        mDeleteTextView.setTextSize(14);
        mDeleteTextView.setGravity(Gravity.CENTER);
        addView(mDeleteTextView);

        mDeleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the image in the render view first, then the shared WindowInfo copy, so
                // neither keeps the old picture.
                mEditImageActivity.mTordeRixView.setBackgroundImagePixels(null,0,0);
                WindowInfo.shareWindowInfo().mBackgroundBitmap = null;

                WindowInfo.shareWindowInfo().mBackgroundVideoUri = null;
                // The video URI and the player are both cleared, so neither keeps pointing at the
                // removed video.
                mEditImageActivity.mBackgroundVideoPlayer = null;

                mEditImageActivity.mBackgroundPNGSequencePlayer = null;
                // Both the PNG sequence player and its pixel folder are cleared, so a later add
                // starts without leftover frames.
                PNGSequencePlayer.removeBackgroundPNGSequencePixelsDir_only(mEditImageActivity);

                // Every kind of background is cleared, so the slot goes back to offering the add
                // button.
                setAddingUIStyle(true);
            }
        });

        makeConstraint();
    }

    /**
     * Storing the flag alone changes nothing on screen; the layout only updates through
     * makeConstraint.
     */
    public void setAddingUIStyle(boolean isAdding){
        mAddingUIStyle = isAdding;
        makeConstraint();
    }

    private void makeConstraint(){
        ConstraintSet set = new ConstraintSet();
        // Linking both left and right to the parent centres the button horizontally; with the
        // bottom link it sits at the bottom centre.
        set.connect(mAddDrawView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        set.connect(mAddDrawView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        set.connect(mAddDrawView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        set.constrainWidth(mAddDrawView.getId(), ConstraintTool.dpToPx(50,getContext()));
        set.constrainHeight(mAddDrawView.getId(), ConstraintTool.dpToPx(50,getContext()));

        // The label uses the same centring as the button, so the two occupy the same spot and only
        // visibility tells them apart.
        set.connect(mDeleteTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        set.connect(mDeleteTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        set.connect(mDeleteTextView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
        set.constrainWidth(mDeleteTextView.getId(), ConstraintTool.dpToPx(100,getContext()));
        set.constrainHeight(mDeleteTextView.getId(), ConstraintTool.dpToPx(50,getContext()));

        set.applyTo(this);

        // Both children keep constraints at all times; GONE removes the hidden one from layout.
        if(mAddingUIStyle){
            mAddDrawView.setVisibility(VISIBLE);
            mDeleteTextView.setVisibility(GONE);
        }else {
            mAddDrawView.setVisibility(GONE);
            mDeleteTextView.setVisibility(VISIBLE);
        }
    }
}
