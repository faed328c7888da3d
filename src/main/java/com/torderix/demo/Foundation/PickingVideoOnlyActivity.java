/*
 * Full-screen picker that lets the user choose one video from the device and hands its uri back to
 * the caller. onCreate builds every view in code and reads the optional title, resultCode and
 * forAutomaticCameraMovement extras. It then asks for storage permission; only when that is
 * granted does SystemPhotoTool fill mMediaGridView and mAlbumListView. makeConstraint is the only
 * place that positions views, and it reads mAlbumSelectView.getSelected() and
 * mShowNoVideoHintTextView, so any change to either must be followed by a call to it. The two
 * inner listeners wrap that call in a 300 ms transition and fade the grid, while Cancel and Done
 * both set the result, stop and release the grid, then finish.
 */
package com.torderix.demo.Foundation;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PickingImage.AlbumSelectView;
import com.torderix.demo.R;

import java.util.ArrayList;

public class PickingVideoOnlyActivity extends AppPermissCompatActivity {
    /**
     * Handles a tap on an album row: it shows that album's items in the grid, calls
     * mAlbumSelectView.setSelected(false, true), puts the album title on the selector and fades the grid
     * back in.
     */
    public class AlbumListViewOnSelectedListener implements AlbumListView.OnSelectedListener {
        public void onSelectedListViewCellModel(final AlbumListView.ListViewCellModel cellModel) {
            AllSmallTool.postOnMainThread(new Runnable() {
                public void run() {
                    // Copies the album's items into a new list so the grid gets its own list
                    // object rather than cellModel.mItemArrayList, then selects index 0.
                    ArrayList<MediaGridView.GrideViewCellModel> videos = new ArrayList<>();
                    for (int i = 0; i < cellModel.mItemArrayList.size(); i++) {
                        videos.add(cellModel.mItemArrayList.get(i));
                    }
                    PickingVideoOnlyActivity.this.mMediaGridView.setModelList(videos);
                    PickingVideoOnlyActivity.this.mMediaGridView.setSelectedIndex(0);
                }
            }, 1);
            PickingVideoOnlyActivity.this.makeConstraint();
            PickingVideoOnlyActivity.this.mAlbumSelectView.setSelected(false, true);
            PickingVideoOnlyActivity.this.mAlbumSelectView.setTitle(cellModel.mTitle);
            AutoTransition bounds = new AutoTransition();
            bounds.setDuration(300);
            bounds.addListener(new Transition.TransitionListener() {
                public void onTransitionCancel(Transition transition) {
                }

                public void onTransitionEnd(Transition transition) {
                }

                public void onTransitionPause(Transition transition) {
                }

                public void onTransitionResume(Transition transition) {
                }

                public void onTransitionStart(Transition transition) {
                }
            });
            // Only the makeConstraint call right after beginDelayedTransition is animated, over
            // 300 ms on mConstraintLayout; it reads getSelected(), so it has to follow the setSelected call
            // above.
            TransitionManager.beginDelayedTransition(PickingVideoOnlyActivity.this.mConstraintLayout, bounds);
            PickingVideoOnlyActivity.this.makeConstraint();
            // Fades the grid from transparent to opaque in 250 ms; fill-after holds the last
            // frame, and onAnimationEnd also sets the view's own alpha to 1 so the grid stays
            // visible once the animation is cleared.
            PickingVideoOnlyActivity.this.mMediaGridView.setAlpha(1.0f);
            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    PickingVideoOnlyActivity.this.mMediaGridView.setAlpha(1.0f);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setFillAfter(true);
            PickingVideoOnlyActivity.this.mMediaGridView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Toggles the album list by passing the opposite of the current getSelected() to setSelected, then
     * re-runs makeConstraint under a 300 ms transition so mAlbumListView moves between the two
     * placements makeConstraint chooses from.
     */
    public class AlbumSelectViewOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            PickingVideoOnlyActivity.this.mAlbumSelectView.setSelected(!PickingVideoOnlyActivity.this.mAlbumSelectView.getSelected(), true);
            AutoTransition bounds = new AutoTransition();
            bounds.setDuration(300);
            bounds.addListener(new Transition.TransitionListener() {
                public void onTransitionCancel(Transition transition) {
                }

                public void onTransitionEnd(Transition transition) {
                }

                public void onTransitionPause(Transition transition) {
                }

                public void onTransitionResume(Transition transition) {
                }

                public void onTransitionStart(Transition transition) {
                }
            });
            TransitionManager.beginDelayedTransition(PickingVideoOnlyActivity.this.mConstraintLayout, bounds);
            PickingVideoOnlyActivity.this.makeConstraint();
            // Fade direction follows getSelected() as read after the setSelected call: true fades the grid
            // from 1 to 0, false fades it from 0 to 1.
            float fromAlpha = 1.0f;
            float toAlpha = 0.0f;
            if (!PickingVideoOnlyActivity.this.mAlbumSelectView.getSelected()) {
                fromAlpha = 0.0f;
                toAlpha = 1.0f;
                PickingVideoOnlyActivity.this.mMediaGridView.setAlpha(1.0f);
            }
            Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
            alphaAnimation.setDuration(250);
            // toAlpha is copied into a final local so the anonymous listener can capture it; on
            // end the view's real alpha is set to that value, so the result lasts beyond the
            // animation's fill.
            final float endAlpha = toAlpha;
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    PickingVideoOnlyActivity.this.mMediaGridView.setAlpha(endAlpha);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };
            alphaAnimation.setAnimationListener(listener);
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setFillAfter(true);
            PickingVideoOnlyActivity.this.mMediaGridView.startAnimation(alphaAnimation);
        }
    }

    public AlbumListView mAlbumListView;
    public AlbumSelectView mAlbumSelectView;
    public View mBackgroundView;
    public TextView mCancelTextView;
    public ConstraintLayout mConstraintLayout;
    public ContentResolver mContentResolver;
    public TextView mDoneTextView;
    /**
     * Sent back unchanged in the result extras of both Cancel and Done; it is set only from the
     * forAutomaticCameraMovement extra.
     */
    public boolean mForAutomaticCameraMovement;
    public MediaGridView mMediaGridView;
    public Toolbar mNavigationBar;
    public TextView mNoVideoHintTextView;
    /**
     * Result code given to setResult on Cancel and Done alike; it stays 200 unless the caller
     * supplies a resultCode extra.
     */
    public int mResultCode;
    /**
     * makeConstraint reads this to choose VISIBLE or GONE for mNoVideoHintTextView; change it
     * through setShowNoVideoHintTextView so the layout is refreshed.
     */
    public boolean mShowNoVideoHintTextView;
    public TextView mTitleTextView;

    /**
     * mNoVideoHintTextView stays null until onCreate, so makeConstraint must not run before
     * onCreate has created every view.
     */
    public PickingVideoOnlyActivity() {
        this.mNoVideoHintTextView = null;
        this.mShowNoVideoHintTextView = false;
        this.mResultCode = 200;
        this.mForAutomaticCameraMovement = false;
    }

    /**
     * Rebuilds the whole layout from nothing on every call and applies it with
     * constraintSet.applyTo(mConstraintLayout). Each view is addressed by its id from
     * View.generateViewId(), so every view field must already be non-null.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        // The navigation bar's top offset is the status-bar height from ConstraintTool, because
        // onCreate lets content draw behind a transparent status bar.
        constraintSet.connect(this.mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(this.mNavigationBar.getId(), ConstraintTool.dpToPx(45.0f, this));
        constraintSet.connect(this.mTitleTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(this.mTitleTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(this.mTitleTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(this.mTitleTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(this.mCancelTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this));
        constraintSet.constrainWidth(this.mCancelTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(this.mCancelTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(this.mCancelTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(this.mDoneTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this));
        constraintSet.constrainWidth(this.mDoneTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(this.mDoneTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(this.mDoneTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(this.mMediaGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mMediaGridView.getId(), ConstraintSet.TOP, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mMediaGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(this.mMediaGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        // The album list's entries depend on getSelected(). When it is true, they reference the
        // navigation bar id; when it is false, they reference only the parent and pass
        // ConstraintTool.getWindowHeight(this). Switching between the two under a transition is
        // what animates the list.
        if (this.mAlbumSelectView.getSelected()) {
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.TOP, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        } else {
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(this.mAlbumListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(this.mAlbumListView.getId(), ConstraintTool.getWindowHeight(this));
        }
        constraintSet.connect(this.mAlbumSelectView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(this.mAlbumSelectView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // The selector's width is re-read from getContentWidth() on every call rather than fixed
        // once.
        constraintSet.constrainWidth(this.mAlbumSelectView.getId(), this.mAlbumSelectView.getContentWidth());
        constraintSet.connect(this.mAlbumSelectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25.0f, this));
        constraintSet.constrainHeight(this.mAlbumSelectView.getId(), ConstraintTool.dpToPx(35.0f, this));
        constraintSet.connect(this.mNoVideoHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(this.mNoVideoHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(this.mNoVideoHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(this.mNoVideoHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(80.0f, this));
        constraintSet.applyTo(this.mConstraintLayout);
        // Visibility is set after the layout is applied.
        if (this.mShowNoVideoHintTextView) {
            this.mNoVideoHintTextView.setVisibility(View.VISIBLE);
        } else {
            this.mNoVideoHintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the exit animation on every finish path, Cancel and Done included.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }


    /**
     * Views are created and added in order, each with a generated id; makeConstraint runs only
     * after all of them exist, and setContentView comes last.
     */
    public void onCreate(Bundle bundle) {
        String title;
        super.onCreate(bundle);
        this.mConstraintLayout = new ConstraintLayout(this);
        this.mContentResolver = getContentResolver();
        title = "选择视频";
        this.mBackgroundView = new View(this);
        this.mBackgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        this.mBackgroundView.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mBackgroundView);
        this.mNavigationBar = new Toolbar(this);
        this.mNavigationBar.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mNavigationBar);
        // Each extra is optional: title replaces the default title text, resultCode replaces
        // mResultCode and forAutomaticCameraMovement sets the flag that is echoed back. A missing
        // intent or bundle keeps the defaults.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (!(extras == null || !extras.containsKey("resultCode"))) {
                this.mResultCode = extras.getInt("resultCode");
            }
            if (extras != null && extras.containsKey("forAutomaticCameraMovement")) {
                this.mForAutomaticCameraMovement = extras.getBoolean("forAutomaticCameraMovement");
            }
        }
        this.mTitleTextView = new TextView(this);
        this.mTitleTextView.setId(View.generateViewId());
        this.mTitleTextView.setText(title);
        this.mTitleTextView.setTextColor(Color.WHITE);
        this.mTitleTextView.setTextSize(15.0f);
        this.mTitleTextView.setGravity(Gravity.CENTER);
        this.mTitleTextView.getPaint().setFakeBoldText(true);
        this.mConstraintLayout.addView(this.mTitleTextView);
        this.mCancelTextView = new TextView(this);
        this.mCancelTextView.setId(View.generateViewId());
        this.mCancelTextView.setText("取消");
        this.mCancelTextView.setTextColor(Color.WHITE);
        this.mCancelTextView.setTextSize(14.0f);
        this.mCancelTextView.setGravity(Gravity.CENTER);
        // Returns an empty uri string to mean nothing was picked, and stops and releases the
        // grid's playback before finishing.
        this.mCancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("uri", "");
                extras.putBoolean("forAutomaticCameraMovement", PickingVideoOnlyActivity.this.mForAutomaticCameraMovement);
                intent.putExtras(extras);
                PickingVideoOnlyActivity.this.setResult(PickingVideoOnlyActivity.this.mResultCode, intent);
                PickingVideoOnlyActivity.this.mMediaGridView.setPlaying(false);
                PickingVideoOnlyActivity.this.mMediaGridView.release();
                PickingVideoOnlyActivity.this.finish();
            }
        });
        this.mConstraintLayout.addView(this.mCancelTextView);
        this.mDoneTextView = new TextView(this);
        this.mDoneTextView.setId(View.generateViewId());
        this.mDoneTextView.setText("完成");
        this.mDoneTextView.setTextColor(Color.WHITE);
        this.mDoneTextView.setTextSize(14.0f);
        this.mDoneTextView.setGravity(Gravity.CENTER);
        this.mDoneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // When getSelectedModel() returns null, Done sends an empty uri, the same as
                // Cancel.
                MediaGridView.GrideViewCellModel selectedModel = PickingVideoOnlyActivity.this.mMediaGridView.getSelectedModel();
                extras.putBoolean("forAutomaticCameraMovement", PickingVideoOnlyActivity.this.mForAutomaticCameraMovement);
                extras.putString("uri", selectedModel != null ? selectedModel.mUri.toString() : "");
                intent.putExtras(extras);
                PickingVideoOnlyActivity.this.setResult(PickingVideoOnlyActivity.this.mResultCode, intent);
                PickingVideoOnlyActivity.this.mMediaGridView.setPlaying(false);
                PickingVideoOnlyActivity.this.mMediaGridView.release();
                PickingVideoOnlyActivity.this.finish();
            }
        });
        this.mConstraintLayout.addView(this.mDoneTextView);
        this.mMediaGridView = new MediaGridView(this, this.mContentResolver);
        this.mMediaGridView.setId(View.generateViewId());
        this.mMediaGridView.setPreviewAudio(false);
        this.mConstraintLayout.addView(this.mMediaGridView);
        this.mAlbumListView = new AlbumListView(this, this.mContentResolver);
        this.mAlbumListView.setId(View.generateViewId());
        this.mAlbumListView.setOnSelectedListener(new AlbumListViewOnSelectedListener());
        this.mConstraintLayout.addView(this.mAlbumListView);
        this.mAlbumSelectView = new AlbumSelectView(this);
        this.mAlbumSelectView.setId(View.generateViewId());
        this.mAlbumSelectView.setTitle("所有视频");
        this.mAlbumSelectView.setOnClickListener(new AlbumSelectViewOnClickListener());
        this.mConstraintLayout.addView(this.mAlbumSelectView);
        this.mNoVideoHintTextView = new TextView(this);
        this.mNoVideoHintTextView.setId(View.generateViewId());
        this.mNoVideoHintTextView.setTextColor(Color.LTGRAY);
        this.mNoVideoHintTextView.setTextSize(14.0f);
        this.mNoVideoHintTextView.setText("无视频");
        this.mNoVideoHintTextView.setGravity(Gravity.CENTER);
        this.mConstraintLayout.addView(this.mNoVideoHintTextView);
        // Videos load only after WRITE_EXTERNAL_STORAGE is granted. The loop stops at the first
        // granted match, and if the permission is refused nothing loads and no hint is shown.
        String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        requestPermission(this, permission, 200, new OnRequestPermissionsResultListener() {
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        SystemPhotoTool.asyncGetSystemVideo(PickingVideoOnlyActivity.this.mContentResolver, new SystemPhotoTool.SystemPhotoListener() {
                            public void systemPhotoInfo(ArrayList<MediaGridView.GrideViewCellModel> itemList, ArrayList<AlbumListView.ListViewCellModel> listViewCellModelList, int count, String errorCode) {
                                PickingVideoOnlyActivity.this.mMediaGridView.setModelList(itemList);
                                PickingVideoOnlyActivity.this.mAlbumListView.setModelList(listViewCellModelList);
                                // Replaces the application-wide mPictureAlbumList with the titles
                                // of the albums just loaded; a null album list leaves it empty.
                                MainApplication.mApplication.mPictureAlbumList = new ArrayList<>();
                                for (int i = 0; listViewCellModelList != null && i < listViewCellModelList.size(); i++) {
                                    AlbumListView.ListViewCellModel model = listViewCellModelList.get(i);
                                    MainApplication.mApplication.mPictureAlbumList.add(model.mTitle);
                                }
                                // With no items, the hint shows errorCode if it is non-empty and
                                // the default hint text otherwise; with items, the first item is
                                // selected.
                                if (itemList == null || itemList.size() == 0) {
                                    if (errorCode == null || errorCode.length() <= 0) {
                                        PickingVideoOnlyActivity.this.setShowNoVideoHintTextView(true, "无视频");
                                    } else {
                                        PickingVideoOnlyActivity.this.setShowNoVideoHintTextView(true, errorCode);
                                    }
                                } else {
                                    PickingVideoOnlyActivity.this.mMediaGridView.setModelList(itemList);
                                    PickingVideoOnlyActivity.this.mMediaGridView.setSelectedIndex(0);
                                    PickingVideoOnlyActivity.this.mAlbumListView.setModelList(listViewCellModelList);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        });
        // A stable, fullscreen layout; together with
        // the transparent status bar it lets content draw behind the bar, which makeConstraint
        // offsets for.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        makeConstraint();
        setContentView(this.mConstraintLayout);
    }

    /**
     * Stops grid playback whenever the activity leaves the foreground.
     */
    public void onPause() {
        super.onPause();
        this.mMediaGridView.setPlaying(false);
    }

    /**
     * Releases the grid's playback resources when the activity goes away by any path.
     */
    public void onDestroy() {
        this.mMediaGridView.setPlaying(false);
        this.mMediaGridView.release();
        super.onDestroy();
    }

    /**
     * Stores the flag and text, then calls makeConstraint, which is where the visibility is
     * actually applied.
     */
    public void setShowNoVideoHintTextView(boolean isShow, String text) {
        this.mShowNoVideoHintTextView = isShow;
        this.mNoVideoHintTextView.setText(text);
        makeConstraint();
    }
}
