/*
 * Bottom bar with two 80 dp image-and-text buttons: one opens PickingLocalAudioActivity for a
 * result and the other opens PickingAudioActivity. Each button acts only while the activity's
 * model is in state -1. Each passes its request code both to startActivityForResult and in the
 * extras under "resultCode": 300 for the local picker and 200 for the video picker. makeConstraint
 * runs last in the constructor because it reads the ids of both buttons.
 */
package com.torderix.demo.PhotoDigitalPeople;

import androidx.constraintlayout.widget.ConstraintSet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.HomePage.ImageTextView;
import com.torderix.demo.PickingAudio.PickingAudioActivity;
import com.torderix.demo.PickingAudio.PickingLocalAudioActivity;
import com.torderix.demo.R;

public class PickAudioBottomToolView extends androidx.constraintlayout.widget.ConstraintLayout {
    public ImageTextView localAudioView;
    public ImageTextView videoAudioView;

    public PhotoDigitalPeopleActivity activity;

    /**
     * Each button's constraints reference the other button's id as well as the parent, and both
     * receive 80 dp in constrainWidth and constrainHeight, so both views need ids before this runs.
     */
    private void makeConstraint(){
        ConstraintSet set = new ConstraintSet();
        Context context = getContext();

        set.connect(localAudioView.getId(), ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT);
        set.connect(localAudioView.getId(), ConstraintSet.RIGHT, videoAudioView.getId(), ConstraintSet.LEFT);
        set.centerVertically(localAudioView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(localAudioView.getId(), ConstraintTool.dpToPx(80,context));
        set.constrainHeight(localAudioView.getId(), ConstraintTool.dpToPx(80,context));

        set.connect(videoAudioView.getId(), ConstraintSet.LEFT, localAudioView.getId(), ConstraintSet.RIGHT);
        set.connect(videoAudioView.getId(), ConstraintSet.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT);
        set.centerVertically(videoAudioView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(videoAudioView.getId(), ConstraintTool.dpToPx(80,context));
        set.constrainHeight(videoAudioView.getId(), ConstraintTool.dpToPx(80,context));


        set.applyTo(this);
        setConstraintSet(null);
    }

    public PickAudioBottomToolView(PhotoDigitalPeopleActivity _activity) {
        super(_activity);
        this.activity = _activity;

        localAudioView = new ImageTextView(activity);
        localAudioView.setId(View.generateViewId());
        localAudioView.setImageId(R.mipmap.local_audio);
        localAudioView.setImageWidth(ConstraintTool.dpToPx(20,this.activity));
        localAudioView.setImageHeight(ConstraintTool.dpToPx(20,this.activity));
        localAudioView.setTextHeight(ConstraintTool.dpToPx(20,this.activity));
        localAudioView.setTextSize(11);
        localAudioView.setText("选择本地音频");
        localAudioView.setHiddenBackgroundView(true);
        addView(localAudioView);
        localAudioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the model has left state -1, a tap does not open a picker.
                if(activity.model.state != -1){
                    return;
                }
                Intent intent = new Intent(activity, PickingLocalAudioActivity.class);
                Bundle bundle = new Bundle();
                // The extras carry the same 300 that is passed as the request code below, so keep
                // the two equal if either changes.
                bundle.putInt("resultCode", 300);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 300);
                // Called right after startActivityForResult so that the bottom_in and
                // bottom_silent animations apply to this transition.
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        videoAudioView = new ImageTextView(activity);
        videoAudioView.setId(View.generateViewId());
        videoAudioView.setImageId(R.mipmap.video_extract);
        videoAudioView.setImageWidth(ConstraintTool.dpToPx(20,this.activity));
        videoAudioView.setImageHeight(ConstraintTool.dpToPx(20,this.activity));
        videoAudioView.setTextHeight(ConstraintTool.dpToPx(20,this.activity));
        videoAudioView.setTextSize(11);
        videoAudioView.setText("视频提取音频");
        videoAudioView.setHiddenBackgroundView(true);
        addView(videoAudioView);
        videoAudioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.model.state != -1){
                    return;
                }
                Intent intent = new Intent(activity, PickingAudioActivity.class);
                Bundle bundle = new Bundle();
                // 200 differs from the local picker's 300, so the two launches carry different
                // request codes; here too the extras value equals the request code.
                bundle.putInt("resultCode", 200);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 200);
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        makeConstraint();
    }
}
