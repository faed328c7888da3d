/*
 * Shows a full-screen list of the device's audio files and hands the chosen one back to the caller
 * as a result. onCreate builds the views in code, asks for storage permission, and lays everything
 * out before setting the content view. Once permission is granted, an asynchronous audio query
 * fills mGrideViewCellAllModelList, and the grid view draws from that list. Picking an item or
 * tapping cancel always runs the same steps in order: set the result, stop playback through
 * resetModel, release the grid, then finish with a slide-out transition.
 */
package com.torderix.demo.PickingAudio;

import static com.torderix.demo.ConstraintTool.dpToPx;
import static com.torderix.demo.ConstraintTool.getStatusBarHeight;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.LocalAudioGridView;
import com.torderix.demo.Foundation.SystemAudioTool;
import com.torderix.demo.R;

import java.util.ArrayList;

public class PickingLocalAudioActivity extends AppPermissCompatActivity {
    private ConstraintLayout mConstraintLayout;
    private View mBackgroundView;
    private Toolbar mNavigationBar;
    public TextView mTitleTextView;
    public TextView mCancelTextView;
    private LocalAudioGridView mLocalAudioGridView;

    /**
     * Audio models from the last finished query, shared by the loader callback and resetModel; it
     * stays null until permission is granted and the query returns.
     */
    ArrayList<LocalAudioGridView.LocalAudioModel> mGrideViewCellAllModelList;

    private  ContentResolver mContentResolver;

    /**
     * Marks every model as not playing, pushes the list back into the grid and stops grid
     * playback, so no audio keeps running once the screen is paused or closed.
     */
    private void resetModel() {
        if (mGrideViewCellAllModelList != null) {
            for (int i = 0; i < mGrideViewCellAllModelList.size(); i++) {
                mGrideViewCellAllModelList.get(i).mPlaying = false;
            }
        }
        mLocalAudioGridView.setModelList(mGrideViewCellAllModelList);
        mLocalAudioGridView.setPlaying(false);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        // Leaving the screen, even for a short time, stops playback and clears the playing flags.
        resetModel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mConstraintLayout = new ConstraintLayout(this);
        mContentResolver = this.getContentResolver();
        
        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(0xFF444444);
        // Each child gets a generated id because makeConstraint refers to views only by id; a view
        // without one could not be constrained.
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("所有音乐");
        mTitleTextView.setTextColor(0xFFFFFFFF);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        this.mCancelTextView = new TextView(this);
        mCancelTextView.setId(View.generateViewId());
        mCancelTextView.setText("取消");
        mCancelTextView.setTextColor(0xFFFFFFFF);
        mCancelTextView.setTextSize(14);
        mCancelTextView.setGravity(Gravity.CENTER);
        // Cancel returns result code 200 with an empty "uri" string, so callers get the same code
        // and key for cancel and for a pick and must test for the empty string.
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uri", "");
                intent.putExtras(bundle);
                PickingLocalAudioActivity.this.setResult(200, intent);

                // Playback is stopped and the grid released before finish, so the player does not
                // outlive the activity.
                PickingLocalAudioActivity.this.resetModel();
                PickingLocalAudioActivity.this.mLocalAudioGridView.release();
                PickingLocalAudioActivity.this.finish();
            }
        });
        mConstraintLayout.addView(mCancelTextView);

        this.mLocalAudioGridView = new LocalAudioGridView(this, mContentResolver);
        mLocalAudioGridView.setId(View.generateViewId());
        mConstraintLayout.addView(mLocalAudioGridView);

        mLocalAudioGridView.setOnItemSelectedListener(new LocalAudioGridView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Uri mediaUri) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                if (mediaUri != null) {
                    bundle.putString("uri", mediaUri.toString());
                }else {
                    bundle.putString("uri", "");
                }
                intent.putExtras(bundle);
                PickingLocalAudioActivity.this.setResult(200, intent);

                PickingLocalAudioActivity.this.resetModel();
                PickingLocalAudioActivity.this.mLocalAudioGridView.release();
                PickingLocalAudioActivity.this.finish();
            }
        });

        // Request code 200 is used here; the loader starts only inside the result listener, so the
        // grid stays empty if permission is denied.
        requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                200, new AppPermissCompatActivity.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                for (int i = 0; i < permissions.length; i++) {
                    // The scan stops at the first granted entry for this permission, so the audio
                    // query starts at most once per result.
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            SystemAudioTool.asyncGetLocalAudio(mContentResolver, new SystemAudioTool.LocalAudioListener() {
                                @Override
                                public void localAudioInfo(ArrayList<LocalAudioGridView.LocalAudioModel> allModelList, int cutDuration, String cutTitle) {
                                    // The list is kept here as well as passed to the grid, so
                                    // resetModel can later clear the playing flags on these same
                                    // objects.
                                    mGrideViewCellAllModelList = allModelList;
                                    mLocalAudioGridView.setModelList(mGrideViewCellAllModelList);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        });

        // These flags let the layout draw under the status bar, which is why makeConstraint pushes
        // the navigation bar down by the status bar height.
        getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Constraints are applied only after all children have been added, because the
        // ConstraintSet acts on the layout's existing children.
        makeConstraint();

        setContentView(this.mConstraintLayout);
    }

    @Override
    public void onBackPressed() {
        // The back button stops playback and releases the grid as cancel does, so the player does
        // not outlive the activity.
        resetModel();
        mLocalAudioGridView.release();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path ends here, so this transition plays for cancel, for a pick, and for any
        // other call to finish.
        this.overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0, this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0, this));
        // The bar starts just under the transparent status bar and is 45dp tall.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getStatusBarHeight(this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0, this));
        constraintSet.constrainHeight(mNavigationBar.getId(), dpToPx(45, this));

        // The title spans the full bar width and is 40dp tall, sitting on the bar's bottom edge,
        // so it stays centred no matter where the cancel button is.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), dpToPx(40, this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        // Cancel is a 40dp by 40dp box, 10dp in from the left and also resting on the bar's bottom
        // edge.
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, dpToPx(10, this));
        constraintSet.constrainWidth(mCancelTextView.getId(), dpToPx(40, this));
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, dpToPx(0, this));
        constraintSet.constrainHeight(mCancelTextView.getId(), dpToPx(40, this));

        constraintSet.connect(mLocalAudioGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(0, this));
        // The grid fills all the space from the bottom of the navigation bar to the bottom of the
        // screen.
        constraintSet.connect(mLocalAudioGridView.getId(), ConstraintSet.TOP,  mNavigationBar.getId(), ConstraintSet.BOTTOM, dpToPx(0, this));
        constraintSet.connect(mLocalAudioGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(0, this));
        constraintSet.connect(mLocalAudioGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(0, this));

        constraintSet.applyTo(this.mConstraintLayout);
    }
}
