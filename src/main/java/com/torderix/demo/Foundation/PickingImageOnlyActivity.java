/*
 * Shows a full-screen picker for a single photo from device storage and hands its URI back to the
 * calling activity. onCreate builds every view in code, reads the optional title, resultCode and
 * forAutomaticCameraMovement extras, and asks for storage permission. Once permission is granted,
 * it loads photos and albums asynchronously into MediaGridView and AlbumListView. makeConstraint
 * is the one place that lays views out and sets the empty-hint visibility, so every state change
 * (selector toggled, album chosen, hint shown) updates fields first and then calls it again.
 * Cancel and Done both set a result with mResultCode, stop grid playback, release the grid and
 * finish.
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
import android.transition.TransitionSet;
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

/**
 * The activity owns all its views as public fields, so the inner listeners and the async photo
 * callback reach them directly through the enclosing instance.
 */
public class PickingImageOnlyActivity extends AppPermissCompatActivity {

    public ContentResolver mContentResolver;
    public Toolbar mNavigationBar;
    public View mBackgroundView;
    public ConstraintLayout mConstraintLayout;
    public MediaGridView mMediaGridView;
    public TextView mTitleTextView;
    public TextView mCancelTextView;
    public TextView mDoneTextView;
    public AlbumListView mAlbumListView;
    public AlbumSelectView mAlbumSelectView;
    /**
     * Created in onCreate before makeConstraint first runs; makeConstraint dereferences it
     * unconditionally, so it must never be null when layout is rebuilt.
     */
    public TextView mNoPhotoHintTextView = null;
    /**
     * Read only by makeConstraint, which turns it into VISIBLE or GONE on the hint view; changing
     * it alone has no visible effect until makeConstraint runs.
     */
    public boolean mShowNoPhotoHintTextView = false;
    /**
     * Passed to setResult by both Cancel and Done, so the caller tells the outcomes apart by the
     * uri extra, not by the code; it stays 200 unless the starting intent supplies a "resultCode"
     * extra.
     */
    public int mResultCode = 200;
    /**
     * Copied from the starting intent's extras and echoed back unchanged in the result bundle of
     * both buttons, letting the caller route the returned URI.
     */
    public boolean mForAutomaticCameraMovement = false;
    public PickingImageOnlyActivity(){
        super();
    }

    /**
     * Rebuilds the full set of layout rules from the current state on every call, so it can be
     * called repeatedly; it reads every view's id and the selector's state, so it needs all views
     * created first.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        // The navigation bar's top argument is the status bar height because the window is laid
        // out full screen under a transparent status bar in onCreate.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45.0f, this));

        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this));
        constraintSet.constrainWidth(mCancelTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(mCancelTextView.getId(), ConstraintTool.dpToPx(40.0f, this));

        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this));
        constraintSet.constrainWidth(mDoneTextView.getId(), ConstraintTool.dpToPx(40.0f, this));
        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.constrainHeight(mDoneTextView.getId(), ConstraintTool.dpToPx(40.0f, this));


        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this));
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this));

        // The album list gets different rules depending on whether the album selector is selected;
        // toggling the selector and then calling makeConstraint again is how the list is shown or
        // hidden.
        if(mAlbumSelectView.getSelected()){
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.TOP, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }else{
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            // In the unselected branch the list's size argument is the full window height from
            // ConstraintTool.getWindowHeight, read at each call rather than cached.
            constraintSet.constrainHeight(mAlbumListView.getId(), ConstraintTool.getWindowHeight(this));
        }

        constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // getContentWidth is read on every call, so the value used reflects whatever title the
        // selector holds when makeConstraint runs.
        constraintSet.constrainWidth(mAlbumSelectView.getId(), mAlbumSelectView.getContentWidth());
        constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25.0f, this));
        constraintSet.constrainHeight(mAlbumSelectView.getId(), ConstraintTool.dpToPx(35.0f, this));

        constraintSet.connect(mNoPhotoHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mNoPhotoHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mNoPhotoHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mNoPhotoHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(80.0f, this));

        constraintSet.applyTo(this.mConstraintLayout);

        // Visibility is applied after the rules, purely from mShowNoPhotoHintTextView; GONE rather
        // than INVISIBLE keeps the hidden hint out of layout.
        if(this.mShowNoPhotoHintTextView){
            mNoPhotoHintTextView.setVisibility(View.VISIBLE);
        }else{
            mNoPhotoHintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The pending transition is overridden right after super.finish, so both exit paths (Cancel
     * and Done) use the same bottom_silent / bottom_out animation pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The root layout is created first because every view below is added to it before
        // makeConstraint and setContentView run.
        mConstraintLayout = new ConstraintLayout(this);

        mContentResolver = this.getContentResolver();

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        // Default title, used when the intent has no extras or no "title" key; each extra is
        // checked separately, so any subset may be supplied.
        String titleString = "选择照片";

        Intent pIntent = getIntent();
        if(pIntent != null){
            Bundle bundle = pIntent.getExtras();
            if(bundle != null && bundle.containsKey("title")){
                titleString = bundle.getString("title");
            }
            if(bundle != null && bundle.containsKey("resultCode")){
                mResultCode = bundle.getInt("resultCode");
            }
            if(bundle != null && bundle.containsKey("forAutomaticCameraMovement")){
                mForAutomaticCameraMovement = bundle.getBoolean("forAutomaticCameraMovement");
            }
        }

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText(titleString);
        mTitleTextView.setTextColor(0xffffffff);
        mTitleTextView.setTextSize(15.0f);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mCancelTextView = new TextView(this);
        mCancelTextView.setId(View.generateViewId());
        mCancelTextView.setText("取消");
        mCancelTextView.setTextColor(0xffffffff);
        mCancelTextView.setTextSize(14.0f);
        mCancelTextView.setGravity(Gravity.CENTER);
        // Cancel always returns an empty uri string with mResultCode, so callers must treat "" as
        // no selection.
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uri", "");
                bundle.putBoolean("forAutomaticCameraMovement", mForAutomaticCameraMovement);
                result.putExtras(bundle);
                PickingImageOnlyActivity.this.setResult(mResultCode, result);
                // Playback is stopped and the grid released before finish, so no media work
                // outlives the activity on this path.
                PickingImageOnlyActivity.this.mMediaGridView.setPlaying(false);
                mMediaGridView.release();
                finish();
            }
        });
        mConstraintLayout.addView(mCancelTextView);

        mDoneTextView = new TextView(this);
        mDoneTextView.setId(View.generateViewId());
        mDoneTextView.setText("完成");
        mDoneTextView.setTextColor(0xffffffff);
        mDoneTextView.setTextSize(14.0f);
        mDoneTextView.setGravity(Gravity.CENTER);
        mDoneTextView.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                // getSelectedModel may return null (e.g. nothing loaded because permission was
                // denied); the ternary then returns "" exactly like Cancel.
                MediaGridView.GrideViewCellModel model = mMediaGridView.getSelectedModel();
                bundle.putBoolean("forAutomaticCameraMovement", mForAutomaticCameraMovement);
                bundle.putString("uri", model != null ? model.mUri.toString() : "");
                result.putExtras(bundle);
                PickingImageOnlyActivity.this.setResult(mResultCode, result);
                PickingImageOnlyActivity.this.mMediaGridView.setPlaying(false);
                mMediaGridView.release();
                finish();

            }
        });
        mConstraintLayout.addView(mDoneTextView);

        mMediaGridView = new MediaGridView(this, mContentResolver);
        mMediaGridView.setId(View.generateViewId());
        // Audio preview is switched off for this grid.
        mMediaGridView.setPreviewAudio(false);
        mConstraintLayout.addView(mMediaGridView);

        mAlbumListView = new AlbumListView(this, mContentResolver);
        mAlbumListView.setId(View.generateViewId());
        // Choosing an album is handled by AlbumListViewOnSelectedListener, which swaps the grid
        // contents and closes the list.
        mAlbumListView.setOnSelectedListener(new AlbumListViewOnSelectedListener());
        mConstraintLayout.addView(mAlbumListView);

        mAlbumSelectView = new AlbumSelectView(this);
        mAlbumSelectView.setId(View.generateViewId());
        mAlbumSelectView.setTitle("所有照片");
        mAlbumSelectView.setOnClickListener(new AlbumSelectViewOnClickListener());
        mConstraintLayout.addView(mAlbumSelectView);

        mNoPhotoHintTextView = new TextView(this);
        mNoPhotoHintTextView.setId(View.generateViewId());
        mNoPhotoHintTextView.setTextColor(0xffcccccc);
        mNoPhotoHintTextView.setTextSize(14.0f);
        mNoPhotoHintTextView.setText("无照片");
        mNoPhotoHintTextView.setGravity(Gravity.CENTER);
        mConstraintLayout.addView(mNoPhotoHintTextView);

        // Photos load only from inside this permission callback; if WRITE_EXTERNAL_STORAGE is
        // denied, the grid and album list stay empty and no hint is shown.
        requestPermission(this, new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, 200, new OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Scans the results pairwise by index; the break after starting the load ensures
                // at most one async load per callback even if the permission appears twice.
                for(int i = 0, n = permissions.length; i < n; i++){
                    String permission = permissions[i];
                    if(permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        SystemPhotoTool.asyncGetSystemPhoto(mContentResolver, new SystemPhotoTool.SystemPhotoListener() {
                            @Override
                            public void systemPhotoInfo(ArrayList<MediaGridView.GrideViewCellModel> photos,
                                                        ArrayList<AlbumListView.ListViewCellModel> albumList,
                                                        int videoCount, String error) {
                                mMediaGridView.setModelList(photos);
                                mAlbumListView.setModelList(albumList);
                                // The application-wide album title list is replaced on every load,
                                // not appended to; a null albumList leaves it empty because the
                                // loop bound becomes 0.
                                MainApplication.mApplication.mPictureAlbumList = new ArrayList<>();
                                for(int i = 0, n = albumList != null ? albumList.size() : 0; i < n; i++){
                                    AlbumListView.ListViewCellModel listViewCellModel = albumList.get(i);
                                    MainApplication.mApplication.mPictureAlbumList.add(listViewCellModel.mTitle);
                                }

                                // Three outcomes: photos present selects the first one (index 0);
                                // no photos with a non-empty error shows that error text;
                                // otherwise the default empty text is shown, each via
                                // setShowNoPhotoHintTextView.
                                if(photos != null && photos.size() != 0){
                                    mMediaGridView.setModelList(photos);
                                    mMediaGridView.setSelectedIndex(0);
                                    mAlbumListView.setModelList(albumList);
                                }else if(error != null && error.length() > 0){
                                    PickingImageOnlyActivity.this.setShowNoPhotoHintTextView(true, error);
                                }else{
                                    PickingImageOnlyActivity.this.setShowNoPhotoHintTextView(true, "无照片");
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });

        // LAYOUT_STABLE with LAYOUT_FULLSCREEN draws content under the status bar, which is why
        // makeConstraint offsets the navigation bar by getStatusBarHeight.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Must run after every view above has been created and given an id, and before
        // setContentView attaches the layout.
        makeConstraint();

        setContentView(this.mConstraintLayout);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops grid playback whenever the activity leaves the foreground; the grid is not
        // released here, only on Cancel and Done.
        mMediaGridView.setPlaying(false);
    }

    /**
     * Stores the flag and text, then calls makeConstraint, because visibility is only ever applied
     * there; for example, (true, "...") makes the hint VISIBLE with that text on the same call.
     */
    public void setShowNoPhotoHintTextView(boolean show, String text){
        mShowNoPhotoHintTextView = show;
        mNoPhotoHintTextView.setText(text);
        makeConstraint();
    }

    public class AlbumSelectViewOnClickListener implements View.OnClickListener{
        public AlbumSelectViewOnClickListener(){
            super();
        }
        @Override
        public void onClick(View v) {
            // The selector's state is flipped first, so the makeConstraint below and the alpha
            // values read the new state.
            mAlbumSelectView.setSelected(!mAlbumSelectView.getSelected(), true);
            TransitionSet trans = new AutoTransition();
            trans.setDuration(300);
            trans.addListener(new Transition.TransitionListener() {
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
            // beginDelayedTransition must precede makeConstraint so the layout change is captured
            // and animated over 300 ms instead of jumping.
            TransitionManager.beginDelayedTransition(mConstraintLayout, trans);
            makeConstraint();

            // Fade the grid out while the album list is open, back in when it closes
            float fromAlpha = mAlbumSelectView.getSelected() ? 1.0f : 0.0f;
            // Evaluated after the toggle: if the selector is now selected (list opening), the grid
            // fades 1 to 0; otherwise it fades 0 to 1. toAlpha is captured by the listener below.
            float toAlpha = mAlbumSelectView.getSelected() ? 0.0f : 1.0f;
            mMediaGridView.setAlpha(1.0f);

            AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
            alphaAnim.setDuration(250);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // setFillAfter keeps only the animation's drawn end state; setting the view's
                    // own alpha here makes the real property match once the animation ends.
                    mMediaGridView.setAlpha(toAlpha);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alphaAnim.setFillEnabled(true);
            alphaAnim.setFillAfter(true);
            mMediaGridView.startAnimation(alphaAnim);
        }
    }

    public class AlbumListViewOnSelectedListener implements AlbumListView.OnSelectedListener{
        public AlbumListViewOnSelectedListener(){
            super();
        }
        @Override
        public void onSelectedListViewCellModel(final AlbumListView.ListViewCellModel model) {

            // Swapping the grid's contents is posted through AllSmallTool.postOnMainThread instead
            // of done inline, so it runs after the layout and animation setup below has been
            // queued.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<MediaGridView.GrideViewCellModel> photos = new ArrayList<MediaGridView.GrideViewCellModel>();
                    // Each album item is cast to GrideViewCellModel, so an album whose item list
                    // holds any other type would throw here.
                    for(int i = 0, n = model.mItemArrayList.size(); i < n;i++){
                        photos.add((MediaGridView.GrideViewCellModel)model.mItemArrayList.get(i));
                    }
                    mMediaGridView.setModelList(photos);
                    mMediaGridView.setSelectedIndex(0);
                }
            }, 1);

            makeConstraint();
            // The selector is deselected so the following makeConstraint applies the closed-list
            // rules; the album title then replaces the selector text.
            mAlbumSelectView.setSelected(false, true);
            mAlbumSelectView.setTitle(model.mTitle);

            TransitionSet trans = new AutoTransition();
            trans.setDuration(300);
            trans.addListener(new Transition.TransitionListener() {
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
            // As in the selector click, the transition is begun before makeConstraint so closing
            // the list animates over 300 ms.
            TransitionManager.beginDelayedTransition(mConstraintLayout, trans);
            makeConstraint();

            // Picking an album always closes the list, so the grid always fades in from 0 to 1,
            // and its real alpha is set to 1 when the animation ends.
            mMediaGridView.setAlpha(1.0f);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(250);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mMediaGridView.setAlpha(1.0f);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alphaAnim.setFillEnabled(true);
            alphaAnim.setFillAfter(true);
            mMediaGridView.startAnimation(alphaAnim);
        }
    }

}
