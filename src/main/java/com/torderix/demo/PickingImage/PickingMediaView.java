/*
 * Shows the device's photos or videos in a grid, with an album list that slides up over the grid
 * to switch albums and a button near the bottom that opens and closes that list. The constructor
 * builds the child views, and loadMediaData fills the grid and album list through an asynchronous
 * SystemPhotoTool query. Picking an album or tapping the button changes state and then calls
 * makeConstraint. makeConstraint lays out every child from the album button's selected flag and
 * the hint flag, so any change to either must be followed by a call to it. A hint text appears
 * when a load returns no items.
 */
package com.torderix.demo.PickingImage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AlbumListView;
import com.torderix.demo.Foundation.MediaGridView;
import com.torderix.demo.Foundation.SystemPhotoTool;
import com.torderix.demo.MainApplication;

import java.util.ArrayList;

/**
 * Two flags drive the layout: mAlbumSelectView.getSelected() decides whether the album list covers
 * the view or waits below it, and mShowNoMediaHintTextView decides whether the hint is shown.
 */
public class PickingMediaView extends ConstraintLayout {
    private ContentResolver mContentResolver;
    public MediaGridView mMediaGridView;
    public AlbumListView mAlbumListView;
    public AlbumSelectView mAlbumSelectView;

    private TextView mNoMediaHintTextView = null;
    /**
     * Read only in makeConstraint, so changing it has no visible effect until that method runs
     * again, as setShowHintTextView does.
     */
    private boolean mShowNoMediaHintTextView = false;
    private boolean mIsVideo; //是否是显示视频数据

    public PickingMediaView(Context context, boolean showVideo) {
        super(context);

        // Fixed for the life of the view; it chooses the video or photo query, the album button
        // title and the hint text.
        mIsVideo = showVideo;

        mContentResolver = context.getContentResolver();

        // Children are added in this order, so later views draw over earlier ones: the album list
        // covers the grid, and the album button and hint sit on top of both.
        mBackgroundView = new View(context);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        // Each child needs a generated id because makeConstraint addresses views only by id
        // through ConstraintSet.
        mBackgroundView.setId(View.generateViewId());
        this.addView(mBackgroundView);

        mMediaGridView = new MediaGridView(context, mContentResolver);
        mMediaGridView.setId(View.generateViewId());
        mMediaGridView.setPreviewAudio(false);
        this.addView(mMediaGridView);

        mAlbumListView = new AlbumListView(context, mContentResolver);
        mAlbumListView.setId(View.generateViewId());
        mAlbumListView.setOnSelectedListener(new AlbumListViewOnSelectedListener());
        this.addView(mAlbumListView);

        mAlbumSelectView = new AlbumSelectView(context);
        mAlbumSelectView.setId(View.generateViewId());
        mAlbumSelectView.setTitle(mIsVideo ? "所有视频" : "所有照片");
        mAlbumSelectView.setOnClickListener(new AlbumSelectViewOnClickListener());
        this.addView(mAlbumSelectView);

        mNoMediaHintTextView = new TextView(context);
        mNoMediaHintTextView.setId(View.generateViewId());
        mNoMediaHintTextView.setTextColor(Color.LTGRAY);
        mNoMediaHintTextView.setTextSize(14);
        mNoMediaHintTextView.setText(mIsVideo ? "无视频" : "无照片");
        mNoMediaHintTextView.setGravity(Gravity.CENTER);
        this.addView(mNoMediaHintTextView);

        // Called last, because makeConstraint reads every child and the album button's selected
        // state, and all of these must already exist.
        makeConstraint();
    }

    //设置提示文字view(imageView没有图片等情况)
    public void setShowHintTextView(boolean show, String hintText) {
        // The text is replaced even when show is false, so a later call with true must pass the
        // text it wants to show.
        mShowNoMediaHintTextView = show;
        mNoMediaHintTextView.setText(hintText);

        makeConstraint();
    }

    /**
     * Both branches hand the returned lists straight to the grid and album list, even when they
     * are null. The hint is only ever turned on here, never off, so it stays visible after a
     * reload that finds items. Whether the callback runs on the main thread is decided inside
     * SystemPhotoTool.
     */
    public void loadMediaData() {
        if (mIsVideo) {
            SystemPhotoTool.asyncGetSystemVideo(mContentResolver, new SystemPhotoTool.SystemPhotoListener() {
                @Override
                public void systemPhotoInfo(ArrayList<MediaGridView.GrideViewCellModel> gridCellModels, ArrayList<AlbumListView.ListViewCellModel> albumCellModels, int totalNumber, String error) {
                    mMediaGridView.setModelList(gridCellModels);
                    mAlbumListView.setModelList(albumCellModels);

                    // A load error takes priority over the default text. For example, a null grid
                    // list with error "x" shows "x", while an empty list with a null or empty
                    // error shows "无视频".
                    if (gridCellModels == null || gridCellModels.size() == 0) {
                        if (error != null && error.length() > 0) {
                            setShowHintTextView(true, error);
                        }
                        else {
                            setShowHintTextView(true, "无视频");
                        }
                    }
                }
            });
        }
        else {
            SystemPhotoTool.asyncGetSystemPhoto(mContentResolver, new SystemPhotoTool.SystemPhotoListener() {
                @Override
                public void systemPhotoInfo(ArrayList<MediaGridView.GrideViewCellModel> gridCellModels, ArrayList<AlbumListView.ListViewCellModel> albumCellModels, int totalNumber, String error) {
                    mMediaGridView.setModelList(gridCellModels);
                    mAlbumListView.setModelList(albumCellModels);

                    // Each photo load replaces the application-wide album title list with a new
                    // one. If albumCellModels is null, the list is left empty rather than null. The video
                    // branch never touches this list.
                    MainApplication.mApplication.mPictureAlbumList = new ArrayList<>();
                    for (int i = 0; albumCellModels != null && i < albumCellModels.size(); i++) {
                        AlbumListView.ListViewCellModel model = albumCellModels.get(i);
                        MainApplication.mApplication.mPictureAlbumList.add(model.mTitle);
                    }

                    // Uses the same rule as the video branch, but the default text is "无照片".
                    if (gridCellModels == null || gridCellModels.size() == 0) {
                        if (error != null && error.length() > 0) {
                            setShowHintTextView(true, error);
                        }
                        else {
                            setShowHintTextView(true, "无照片");
                        }
                    }
                }
            });
        }
    }

    private View mBackgroundView;
    /**
     * Builds a new ConstraintSet on each call and applies it, so the constraints set here are the
     * complete layout for these children. Background and grid fill the parent with zero margins.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        Context context = this.getContext();
        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, context));
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, context));
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, context));

        set.connect(mMediaGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, context));
        set.connect(mMediaGridView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
        set.connect(mMediaGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, context));
        set.connect(mMediaGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, context));

        // When selected, the album list fills the parent. Otherwise its top is pinned to the
        // parent's bottom with a height equal to the window height, which parks it just below the
        // visible area. A delayed transition around the switch between the two makes the list
        // slide up or down.
        if (mAlbumSelectView.getSelected()) {
            set.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mAlbumListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(mAlbumListView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }
        else {
            set.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mAlbumListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(mAlbumListView.getId(), ConstraintTool.getWindowHeight(context));
        }

        // Pinning both sides to the parent centres the button horizontally at its content width.
        // It has only a bottom anchor, 25dp up, and a fixed height of 35dp.
        set.connect(mAlbumSelectView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(mAlbumSelectView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.constrainWidth(mAlbumSelectView.getId(), mAlbumSelectView.getContentWidth());
        set.connect(mAlbumSelectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, context));
        set.constrainHeight(mAlbumSelectView.getId(), ConstraintTool.dpToPx(35, context));

        //无媒体时提示文字
        set.connect(mNoMediaHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mNoMediaHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mNoMediaHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The bottom margin of 80dp with a zero top margin centres the hint in the space above
        // that margin, which lifts it about 40dp above the true centre.
        set.connect(mNoMediaHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(80, context));

        set.applyTo(this);

        // Visibility is set after applyTo so that this is the last setting made for the hint on
        // each layout pass.
        if (mShowNoMediaHintTextView) {
            mNoMediaHintTextView.setVisibility(View.VISIBLE);
        }
        else {
            mNoMediaHintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on an album row: it swaps the grid contents, closes the list with a 300ms
     * slide and fades the grid back in over 250ms.
     */
    private class AlbumListViewOnSelectedListener implements AlbumListView.OnSelectedListener {
        @Override
        public void onSelectedListViewCellModel(final AlbumListView.ListViewCellModel model) {
            //确保设置数据后再显示图片内容，全都在主线程处理
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mMediaGridView.setModelList(model.mItemArrayList);
                }
            },1);

            // At this point the button has not yet been deselected, so this pass keeps the list
            // covering the view. The pass inside the transition below is the one that moves the
            // list off screen.
            makeConstraint();

            mAlbumSelectView.setSelected(false, true);
            mAlbumSelectView.setTitle(model.mTitle);

            {
                AutoTransition transition = new AutoTransition();
                transition.setDuration(300);
                transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {

                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
                TransitionManager.beginDelayedTransition(PickingMediaView.this, transition);

                // Runs after setSelected(false, true) and inside beginDelayedTransition, so the
                // list's move from filling the parent to below the bottom edge animates over
                // 300ms.
                makeConstraint();

                // Opening the list can leave the grid's own alpha at 0. An AlphaAnimation's alpha
                // multiplies the view's alpha, so the view alpha is reset to 1 first, or the
                // 0-to-1 fade would stay invisible.
                mMediaGridView.setAlpha(1);
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(250);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mMediaGridView.setAlpha(1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setFillEnabled(true);
                // Fill-after holds the last frame (alpha 1). onAnimationEnd also sets the real
                // alpha to 1, so the grid stays visible once the animation is cleared.
                animation.setFillAfter(true);
                mMediaGridView.startAnimation(animation);
            }
        }
    }

    /**
     * Each tap flips the button's selected state, slides the album list in or out over 300ms and
     * fades the grid the opposite way over 250ms.
     */
    private class AlbumSelectViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mAlbumSelectView.setSelected(!mAlbumSelectView.getSelected(), true);

            {
                AutoTransition transition = new AutoTransition();
                transition.setDuration(300);
                transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {

                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
                TransitionManager.beginDelayedTransition(PickingMediaView.this, transition);

                makeConstraint();

                // Both branches overwrite these starting values.
                float fromAlpha = 0, toAlpha = 0;
                // Example: a tap while the list is closed makes getSelected() true, so the list
                // now fills the parent and the grid fades from 1 to 0. The next tap reverses this,
                // fading the grid from 0 to 1.
                if (mAlbumSelectView.getSelected()) {
                    fromAlpha = 1;
                    toAlpha = 0;
                } else {
                    fromAlpha = 0;
                    toAlpha = 1;
                    // Before a fade-in, the grid's view alpha may still be 0 from the last time
                    // the list opened. It is set to 1 here because the animation's alpha
                    // multiplies it.
                    mMediaGridView.setAlpha(1);
                }

                // Captured as final so the listener can store the end value as the grid's real
                // alpha. With the list open, the grid stays at alpha 0 even after the animation is
                // cleared.
                final float endAlpha = toAlpha;
                AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
                animation.setDuration(250);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mMediaGridView.setAlpha(endAlpha);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                mMediaGridView.startAnimation(animation);
            }
        }
    }
}
