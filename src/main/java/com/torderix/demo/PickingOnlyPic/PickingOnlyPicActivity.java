/*
 * Builds a photo-picking screen entirely in code: a ConstraintLayout holds a dark background, a
 * toolbar with a title and cancel and done labels, a media grid, a sliding album list, an
 * album-select button and an empty-library hint. Once storage permission is granted,
 * SystemPhotoTool loads photos asynchronously and fills the grid and the album list.
 * makeConstraint rebuilds every constraint from the current state (album selector selected or not,
 * hint shown or not). Toggling or choosing an album reruns it inside a delayed transition, so the
 * list slides in or out while the grid fades. Both toolbar labels set result code 400 with a "uri"
 * extra, stop and release the grid, then finish with a bottom-exit animation.
 */
package com.torderix.demo.PickingOnlyPic;

import android.Manifest;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AlbumListView;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.MediaGridView;
import com.torderix.demo.Foundation.SystemPhotoTool;
import com.torderix.demo.PickingImage.AlbumSelectView;
import com.torderix.demo.R;

import java.util.ArrayList;

/**
 * Extends AppPermissCompatActivity, which supplies the requestPermission call with a result
 * listener used in onCreate.
 */
public class PickingOnlyPicActivity extends AppPermissCompatActivity {

    /**
     * One resolver is shared by the grid, the album list and SystemPhotoTool, so all three query
     * the same media store.
     */
    private ContentResolver mContentResolver;
    private ConstraintLayout mConstraintLayout;
    private View mBackgroundView;
    private Toolbar mNavigationBar;
    private MediaGridView mMediaGridView;
    private AlbumListView mAlbumListView;
    /**
     * Its selected state is the single switch makeConstraint reads to decide whether the album
     * list covers the grid or sits off-screen.
     */
    private AlbumSelectView mAlbumSelectView;

    public TextView mTitleTextView;  //标题

    public TextView mCancelTextView; //取消
    public TextView mDoneTextView;   //完成

    /**
     * Built in onCreate; setShowLocalAudioHintTextView dereferences it, so that method is only
     * usable after onCreate has run.
     */
    private TextView mNoVideoHintTextView = null; //无照片提示


    /**
     * Stores the flag and sets the text at once, but visibility only changes when makeConstraint
     * runs at its end, so the rebuild here is what makes the hint appear or disappear.
     */
    public void setShowLocalAudioHintTextView(boolean isShow, String text){
        mShowNoVideoHintTextView = isShow;
        mNoVideoHintTextView.setText(text);
        makeConstraint();
    }

    /**
     * Read only by makeConstraint; starting false keeps the hint GONE until loading reports no
     * photos.
     */
    private boolean mShowNoVideoHintTextView = false;


    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses playback here; the grid is released only in the cancel and done handlers,
        // right before finish.
        mMediaGridView.setPlaying(false);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Children are drawn in the order they are added, so the background goes first to stay
        // behind everything, and the album list is added after the grid so that it covers the grid
        // when slid in.
        mConstraintLayout = new ConstraintLayout(this);
        mContentResolver = getContentResolver();

        //添加背景
        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        // Every view gets a generated id because ConstraintSet addresses views only by id;
        // makeConstraint would have nothing to attach without it.
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        //导航栏
        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        //标题
        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("选择照片");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15.0f);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);
        {
            mCancelTextView = new TextView(this);
            mCancelTextView.setId(View.generateViewId());
            mCancelTextView.setText("取消");
            mCancelTextView.setTextColor(Color.WHITE);
            mCancelTextView.setTextSize(14.0f);
            mCancelTextView.setGravity(Gravity.CENTER);
            mCancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel always returns an empty uri string.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("uri", "");
                    intent.putExtras(bundle);
                    // Cancel and done use the same result code 400, so the uri extra is the only
                    // thing that tells the two outcomes apart.
                    setResult(400, intent);
                    // Playback is stopped and the grid released before finish, because onPause
                    // only stops playback.
                    mMediaGridView.setPlaying(false);
                    mMediaGridView.release();
                    finish();
                }
            });
            mConstraintLayout.addView(mCancelTextView);
        }
        {
            mDoneTextView = new TextView(this);
            mDoneTextView.setId(View.generateViewId());
            mDoneTextView.setText("完成");
            mDoneTextView.setTextColor(Color.WHITE);
            mDoneTextView.setTextSize(14.0f);
            mDoneTextView.setGravity(Gravity.CENTER);
            mDoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // getSelectedModel can return null, and then done falls back to the same empty
                    // uri that cancel sends.
                    MediaGridView.GrideViewCellModel model = mMediaGridView.getSelectedModel();
                    if(model != null){
                        bundle.putString("uri", model.mUri.toString());
                    }
                    else{
                        bundle.putString("uri", "");
                    }
                    intent.putExtras(bundle);
                    setResult(400, intent);
                    mMediaGridView.setPlaying(false);
                    mMediaGridView.release();
                    finish();
                }
            });
            mConstraintLayout.addView(mDoneTextView);
        }

        //添加grid
        mMediaGridView = new MediaGridView(this, mContentResolver);
        mMediaGridView.setId(View.generateViewId());
        mMediaGridView.setPreviewAudio(false);
        mConstraintLayout.addView(mMediaGridView);

        //添加listview
        mAlbumListView = new AlbumListView(this, mContentResolver);
        mAlbumListView.setId(View.generateViewId());
        // Choosing an album replaces the grid contents and closes the list, see
        // AlbumListViewOnSelectedListener.
        mAlbumListView.setOnSelectedListener(new AlbumListViewOnSelectedListener());
        mConstraintLayout.addView(mAlbumListView);

        {
            //添加 selectView
            mAlbumSelectView = new AlbumSelectView(this);
            mAlbumSelectView.setId(View.generateViewId());
            mAlbumSelectView.setTitle("所有照片");
            mAlbumSelectView.setOnClickListener(new AlbumSelectViewOnClickListener());
            mConstraintLayout.addView(mAlbumSelectView);
        }

        //无照片提示
        mNoVideoHintTextView = new TextView(this);
        mNoVideoHintTextView.setId(View.generateViewId());
        mNoVideoHintTextView.setTextColor(Color.LTGRAY);
        mNoVideoHintTextView.setTextSize(14.0f);
        mNoVideoHintTextView.setText("无照片");
        mNoVideoHintTextView.setGravity(Gravity.CENTER);
        mConstraintLayout.addView(mNoVideoHintTextView);


        //请求照片权限
        requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400, new OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                for(int i=0; i<permissions.length; i++){
                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            //获取媒体信息
                            SystemPhotoTool.asyncGetSystemPhoto(mContentResolver, new SystemPhotoTool.SystemPhotoListener() {
                                @Override
                                public void systemPhotoInfo(ArrayList<MediaGridView.GrideViewCellModel> mediaGridViewCellModelList, ArrayList<AlbumListView.ListViewCellModel> listViewCellModelArrayList, int boardAlbumIndex, String boardAlbumTitle) {
                                    // A null or empty result shows the hint and returns early,
                                    // leaving the grid and the album list without models.
                                    if(mediaGridViewCellModelList == null || mediaGridViewCellModelList.size() == 0){
                                        setShowLocalAudioHintTextView(true, "无照片");
                                        return;
                                    }
                                    mMediaGridView.setModelList(mediaGridViewCellModelList);
                                    // Preselects the first cell of the full photo list before the
                                    // album list is filled.
                                    mMediaGridView.setSelectedIndex(0);
                                    mAlbumListView.setModelList(listViewCellModelArrayList);
                                }
                            });
                            // Stops scanning once the storage entry is found and granted.
                            break;
                        }
                    }
                }
            }
        });




        // 全面屏  布局延伸到状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 状态栏透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);
                
        // Constraints are applied to the layout before it becomes the content view; all ids
        // already exist at this point.
        makeConstraint();
        setContentView(mConstraintLayout);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the bottom-exit pair replaces the default closing animation
        // for every finish, including from the cancel and done handlers.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    // 约束图层
    private void makeConstraint() {
        // A fresh set on every call, so each view's constraints must be restated in full here;
        // anything left out is not carried over from the previous layout.
        ConstraintSet constraintSet = new ConstraintSet();
        //背景
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // The top margin equals the status bar height, so the 45dp bar sits just below the status
        // bar drawn over the full-screen layout.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

        //标题
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        //取消 完成
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        // Width 60-20 = 40dp. Cancel sits 10dp in from the bar's left edge, and done mirrors it
        // 10dp in from the right.
        constraintSet.constrainWidth(mCancelTextView.getId(), ConstraintTool.dpToPx(60-20, this));
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mCancelTextView.getId(), ConstraintTool.dpToPx(40, this));
        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
        constraintSet.constrainWidth(mDoneTextView.getId(), ConstraintTool.dpToPx(60-20, this));
        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mDoneTextView.getId(), ConstraintTool.dpToPx(40, this));
        {
            //grid
            constraintSet.connect(mMediaGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mMediaGridView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mMediaGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mMediaGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

            // When selected, the list fills the area below the navigation bar and covers the grid.
            // Otherwise its top is tied to the parent's bottom and its height set to the window
            // height, so it sits entirely below the screen. The transition animates between these
            // two placements.
            if(mAlbumSelectView.getSelected()){
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
            else{
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                constraintSet.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                constraintSet.constrainHeight(mAlbumListView.getId(), ConstraintTool.getWindowHeight(this));
            }
        }
        {
            // Tying both sides to the parent with a fixed width centres the button horizontally,
            // 25dp above the bottom and 35dp tall. The width comes from getContentWidth on each
            // call, so a new title is only laid out after the next makeConstraint.
            constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.constrainWidth(mAlbumSelectView.getId(), mAlbumSelectView.getContentWidth());
            constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));
            constraintSet.constrainHeight(mAlbumSelectView.getId(), ConstraintTool.dpToPx(35, this));
        }
        //无照片提示
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The hint is centred between top and bottom, but the 80dp bottom margin shrinks that
        // span, so it ends up 40dp above the true centre.
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(80, this));

        constraintSet.applyTo(mConstraintLayout);

        // Visibility follows the flag on every call, so each rebuild, including those inside
        // transitions, keeps the hint in step with mShowNoVideoHintTextView.
        if(mShowNoVideoHintTextView){
            mNoVideoHintTextView.setVisibility(View.VISIBLE);
        }
        else{
            mNoVideoHintTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Opens or closes the album list by flipping the selector's state, then animating the new
     * layout and fading the grid.
     */
    private class AlbumSelectViewOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // The state must flip before makeConstraint, because makeConstraint reads getSelected
            // to place the list.
            mAlbumSelectView.setSelected(!mAlbumSelectView.getSelected(),true);
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(300);
            autoTransition.addListener(new Transition.TransitionListener() {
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
            // beginDelayedTransition must come before the constraint change so that the 300ms
            // transition captures and animates it.
            TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
            makeConstraint();

            // Opening the list fades the grid from 1 to 0, and closing fades it from 0 to 1.
            // Before fading in, the view alpha is reset to 1, because the previous fade-out left
            // it at 0 and an AlphaAnimation over a zero view alpha would show nothing.
            float fromAlpha = 1.0f;
            float toAlpha = 0.0f;
            if(mAlbumSelectView.getSelected() == false){
                fromAlpha = 0.0f;
                toAlpha = 1.0f;
                mMediaGridView.setAlpha(1.0f);
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
            alphaAnimation.setDuration(250);
            final float finalToAlpha = toAlpha;
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Copies the end value into the view's own alpha, so the state holds after the
                    // animation; fillAfter alone only keeps the animated frame.
                    mMediaGridView.setAlpha(finalToAlpha);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setFillAfter(true);
            mMediaGridView.startAnimation(alphaAnimation);

        }
    }


    /**
     * Loads the chosen album into the grid, closes the list and shows the album title on the
     * selector.
     */
    private class AlbumListViewOnSelectedListener implements AlbumListView.OnSelectedListener{

        @Override
        public void onSelectedListViewCellModel(AlbumListView.ListViewCellModel listViewCellModel) {
            // The grid update is posted to the main thread. The album's items are copied into a
            // new list so the grid gets its own list object rather than the album's.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<MediaGridView.GrideViewCellModel> models = new ArrayList<>();
                    for(int i=0; i<listViewCellModel.mItemArrayList.size(); i++){
                        models.add(listViewCellModel.mItemArrayList.get(i));
                    }
                    mMediaGridView.setModelList(models);
                    mMediaGridView.setSelectedIndex(0);
                }
            },1);

            // This first rebuild runs while the selector is still selected, so it re-applies the
            // open layout outside any transition.
            makeConstraint();
            // Deselecting before the second rebuild makes that rebuild move the list off-screen
            // under the transition.
            mAlbumSelectView.setSelected(false,true);
            mAlbumSelectView.setTitle(listViewCellModel.mTitle);

            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(300);
            autoTransition.addListener(new Transition.TransitionListener() {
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
            TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
            makeConstraint();

            // The alpha is reset to 1 before fading in, since opening the list left the grid's
            // view alpha at 0; the grid always fades in here because the list is always closing.
            mMediaGridView.setAlpha(1.0f);
            float fromAlpha = 0.0f;
            float toAlpha = 1.0f;
            AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
            alphaAnimation.setDuration(250);
            final float finalToAlpha = toAlpha;
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mMediaGridView.setAlpha(finalToAlpha);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setFillAfter(true);
            mMediaGridView.startAnimation(alphaAnimation);

        }
    }




}
