/*
 * Two rounded 40 dp buttons on a dark gray background: a save button with white text and a delete
 * button with red text. Save asks the activity for WRITE_EXTERNAL_STORAGE with request code 200
 * and passes a PhotoPermissionListener built on the activity as the callback. Delete removes
 * the activity's files, sets exported and finishes the activity. The constraints are built at the
 * end of the constructor, after both views are added, because each view's constraints reference
 * the other view's id.
 */
package com.torderix.demo.PhotoDigitalPeople;

import androidx.constraintlayout.widget.ConstraintSet;

import android.Manifest;
import android.graphics.Color;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;

public class SaveView extends androidx.constraintlayout.widget.ConstraintLayout {
    public RoundBackgroundAnimationTextView saveView;
    public RoundBackgroundAnimationTextView deleteView;

    public PhotoDigitalPeopleActivity activity;

    public SaveView(PhotoDigitalPeopleActivity _activity) {
        super(_activity);
        this.activity = _activity;

        saveView = new RoundBackgroundAnimationTextView(activity);
        saveView.setId(View.generateViewId());
        saveView.mAnimationTextView.mMsgTextView.setTextSize(14);
        saveView.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        saveView.mBackgroundView.setmBorderColor(Color.DKGRAY);
        saveView.mBackgroundView.setBackgroundColor(Color.DKGRAY);
        saveView.setRoundR(ConstraintTool.dpToPx(20, this.activity));
        saveView.setMsg("保存视频到相册",false);
        this.addView(saveView);
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only requests the permission; what follows is left to the activity's
                // requestPermission and the PhotoPermissionListener callback.
                activity.requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200,new PhotoPermissionListener(activity));
            }
        });


        deleteView = new RoundBackgroundAnimationTextView(activity);
        deleteView.setId(View.generateViewId());
        deleteView.mAnimationTextView.mMsgTextView.setTextSize(14);
        deleteView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
        deleteView.mBackgroundView.setmBorderColor(Color.DKGRAY);
        deleteView.mBackgroundView.setBackgroundColor(Color.DKGRAY);
        deleteView.setRoundR(ConstraintTool.dpToPx(20, this.activity));
        deleteView.setMsg("删除视频",false);
        this.addView(deleteView);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Delete works the same in any model state: the files are cleared first, exported
               // is then set to true, and finally the activity finishes.
               activity.clearFiles();
               activity.exported = true;
               activity.finish();
            }
        });

        ConstraintSet set = new ConstraintSet();

        // Both buttons get zero-dp values in their parent h calls and 40 dp in their i calls, and
        // their 3/4 g links point at each other's ids, which ties the two positions together.
        set.connect(saveView.getId(), ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(saveView.getId(), ConstraintSet.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(saveView.getId(), ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.TOP);
        set.connect(saveView.getId(), ConstraintSet.BOTTOM, deleteView.getId(),ConstraintSet.TOP);
        set.constrainHeight(saveView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.connect(deleteView.getId(), ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(deleteView.getId(), ConstraintSet.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        set.connect(deleteView.getId(), ConstraintSet.TOP, saveView.getId(), ConstraintSet.BOTTOM);
        set.connect(deleteView.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID,ConstraintSet.BOTTOM);
        set.constrainHeight(deleteView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.applyTo(this);
        setConstraintSet(null);
    }
}
