/*
 * Builds, entirely in code, a full-screen Android picker activity that returns the URI of one item
 * chosen from the device's media to the activity that started it. onCreate creates every view,
 * reads the optional "title" and "resultCode" extras, asks for the storage write permission and,
 * once it is granted, loads items asynchronously into the grid and the album list. makeConstraint
 * rebuilds the whole layout from two pieces of shared state: whether the album selector is open,
 * and whether the hint is shown. Every visual change therefore goes through it. The two inner
 * listeners wrap that rebuild in a transition and a grid fade, which open or close the album list.
 * The Cancel and Done handlers both set the result with mResultCode and a "uri" extra, stop and
 * release the grid, and finish with a bottom-out animation.
 */
package com.torderix.demo.PickingAudio;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AlbumListView;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.MediaGridView;
import com.torderix.demo.Foundation.SystemAudioTool;
import com.torderix.demo.PickingImage.AlbumSelectView;
import com.torderix.demo.R;

import java.util.ArrayList;

public class PickingAudioActivity extends AppPermissCompatActivity
{
    /**
     * Result code handed to setResult by both buttons; it stays 200 unless the launching intent
     * carries an int "resultCode" extra.
     */
    int mResultCode = 200;
    
    private ConstraintLayout    mConstraintLayout;
    private View                mBackgroundView;
    private Toolbar             mNavigationBar;
    public TextView            mTitleTextView, mCancelTextView, mDoneTextView;
    private MediaGridView       mMediaGridView;
    private AlbumListView       mAlbumListView;
    private AlbumSelectView     mAlbumSelectView;
    /**
     * Centered hint shown over the grid when loading finds no items; makeConstraint reads
     * mShowNoVideoHintTextView on every rebuild to make it VISIBLE or GONE.
     */
    private TextView mNoVideoHintTextView = null;
    private boolean mShowNoVideoHintTextView = false;
    
    private ContentResolver mContentResolver;
    
    /**
     * Stores the flag and text, then rebuilds the layout so the new visibility takes effect at
     * once. It must only run after onCreate has created the hint view, because it dereferences
     * that view and makeConstraint reads the ids of all views.
     */
    public void setShowLocalAudioHintTextView(boolean show, String text)
    {
        mShowNoVideoHintTextView = show;
        mNoVideoHintTextView.setText(text);
        makeConstraint();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Switches the grid's playing state off each time the activity pauses, so it does not stay
        // on while the activity is in the background.
        mMediaGridView.setPlaying(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // No XML layout is used; each child gets an id from generateViewId because ConstraintSet
        // can only attach constraints to views by id.
        mConstraintLayout = new ConstraintLayout(this);
        
        mContentResolver = getContentResolver();
        
        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);
        
        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);
        
        Intent intent = this.getIntent();
        // Default title; it is replaced only when the extras bundle exists and contains a "title"
        // key, and the same bundle can independently override mResultCode.
        String title = "提取音频";
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                if(bundle.containsKey("title"))
                {
                    title = bundle.getString("title");
                }
            }
            if(bundle != null)
            {
                if(bundle.containsKey("resultCode"))
                {
                    mResultCode = bundle.getInt("resultCode");
                }
            }
        }
        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText(title);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);
        
        mCancelTextView = new TextView(this);
        mCancelTextView.setId(View.generateViewId());
        mCancelTextView.setText("取消");
        mCancelTextView.setTextColor(Color.WHITE);
        mCancelTextView.setTextSize(14);
        mCancelTextView.setGravity(Gravity.CENTER);
        // Cancel always reports an empty "uri" with mResultCode. The caller therefore gets the
        // same result code for cancel and for done, and tells "nothing picked" apart only by the
        // empty string.
        mCancelTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uri", "");
                intent.putExtras(bundle);
                setResult(mResultCode, intent);
                // Playback is stopped and the grid released before finish so nothing keeps running
                // while the exit animation plays.
                mMediaGridView.setPlaying(false);
                mMediaGridView.release();
                finish();
            }
        });
        
        mConstraintLayout.addView(mCancelTextView);
        
        mDoneTextView = new TextView(this);
        mDoneTextView.setId(View.generateViewId());
        mDoneTextView.setText("完成");
        mDoneTextView.setTextColor(Color.WHITE);
        mDoneTextView.setTextSize(14);
        mDoneTextView.setGravity(Gravity.CENTER);
        mDoneTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Done returns the selected model's mUri as a string, or an empty string when the
                // grid reports no selection, for example while loading has not finished.
                MediaGridView.GrideViewCellModel model = mMediaGridView.getSelectedModel();
                if(model != null)
                {
                    bundle.putString("uri", model.mUri.toString());
                }
                else
                {
                    bundle.putString("uri", "");
                }
                
                intent.putExtras(bundle);
                setResult(mResultCode, intent);
                mMediaGridView.setPlaying(false);
                mMediaGridView.release();
                finish();
            }
        });
        mConstraintLayout.addView(mDoneTextView);
        
        // Children are added in drawing order: background, bar and buttons, grid, album list,
        // selector, hint. The album list therefore covers the grid when it slides up, and the
        // selector and hint stay on top of both.
        mMediaGridView = new MediaGridView(this, mContentResolver);
        mMediaGridView.setId(View.generateViewId());
        mMediaGridView.setPreviewAudio(false);
        mConstraintLayout.addView(mMediaGridView);
        
        mAlbumListView = new AlbumListView(this, mContentResolver);
        mAlbumListView.setId(View.generateViewId());
        mAlbumListView.setOnSelectedListener(new AlbumListViewOnSelectedListener());
        mConstraintLayout.addView(mAlbumListView);
        
        mAlbumSelectView = new AlbumSelectView(this);
        mAlbumSelectView.setId(View.generateViewId());
        // Initial selector label; it is replaced by the chosen album's mTitle once the user picks
        // an album.
        mAlbumSelectView.setTitle("所有视频");
        mAlbumSelectView.setOnClickListener(new AlbumSelectViewOnClickListener());
        mConstraintLayout.addView(mAlbumSelectView);
        
        mNoVideoHintTextView = new TextView(this);
        mNoVideoHintTextView.setId(View.generateViewId());
        mNoVideoHintTextView.setTextColor(Color.LTGRAY);
        mNoVideoHintTextView.setTextSize(14.0f);
        mNoVideoHintTextView.setText("无视频");
        mNoVideoHintTextView.setGravity(Gravity.CENTER);
        mConstraintLayout.addView(mNoVideoHintTextView);

        // Permission request code 200. The listener scans the returned arrays for
        // WRITE_EXTERNAL_STORAGE and starts loading only if that entry is granted; if it is
        // denied, nothing loads, the grid stays empty and the hint stays hidden.
        requestPermission(PickingAudioActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200, new AppPermissCompatActivity.OnRequestPermissionsResultListener()
        {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            {
                for(int i = 0; i < permissions.length; ++i)
                {
                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        {
                            SystemAudioTool.asyncGetSystemVideo(mContentResolver, new SystemAudioTool.SystemVideoListener()
                            {
                                @Override
                                public void systemVideoInfo(ArrayList<MediaGridView.GrideViewCellModel> list, ArrayList<AlbumListView.ListViewCellModel> albumArrayList, int totalCount, String cameraTitle)
                                {
                                    // A null or empty result shows the hint and returns early,
                                    // leaving the grid and album list untouched. Otherwise the
                                    // grid gets the list with its first item selected, and the
                                    // album list gets its albums.
                                    if(list == null || list.size() == 0)
                                    {
                                        setShowLocalAudioHintTextView(true, "无视频");
                                        return;
                                    }
                                    mMediaGridView.setModelList(list);
                                    mMediaGridView.setSelectedIndex(0);
                                    mAlbumListView.setModelList(albumArrayList);
                                }
                            });
                            // Stops scanning once the storage permission entry is found and
                            // granted, so the load is started at most once per callback.
                            break;
                        }
                    }
                }
            }
        });

        // Lays the content out behind a transparent status bar; makeConstraint offsets the
        // navigation bar by the status bar height so the bar is not hidden underneath it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // The first layout pass runs before setContentView, after every view exists, since
        // makeConstraint reads all their ids.
        makeConstraint();
        setContentView(mConstraintLayout);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applied after every finish, including those from the Cancel and Done handlers, so the
        // activity always leaves with the bottom_out animation.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * Starts from an empty ConstraintSet on every call, so the result depends only on the current
     * selector state and hint flag, never on earlier calls. Callers that want the change animated
     * must begin a transition before calling it.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();
        // The background is pinned to all four parent edges with zero margins, so it fills the
        // whole window, status bar area included.
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        // The bar's top margin equals the status bar height; with a 45 dp height, its bottom sits
        // at statusBar + 45 dp, and the grid and open album list start from there.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(PickingAudioActivity.this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, PickingAudioActivity.this));
        
        // The title spans the bar's full width and is bottom-aligned at 40 dp tall, so 5 dp of the
        // 45 dp bar stay above it; the buttons drawn above it take the corners.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, PickingAudioActivity.this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        
        // Cancel is a 40×40 dp box 10 dp in from the bar's left edge and bottom-aligned with the
        // bar; Done mirrors it on the right.
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, PickingAudioActivity.this));
        constraintSet.constrainWidth(mCancelTextView.getId(), ConstraintTool.dpToPx(40, PickingAudioActivity.this));
        constraintSet.connect(mCancelTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.constrainHeight(mCancelTextView.getId(), ConstraintTool.dpToPx(40, PickingAudioActivity.this));
        
        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, PickingAudioActivity.this));
        constraintSet.constrainWidth(mDoneTextView.getId(), ConstraintTool.dpToPx(40, PickingAudioActivity.this));
        constraintSet.connect(mDoneTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.constrainHeight(mDoneTextView.getId(), ConstraintTool.dpToPx(40, PickingAudioActivity.this));
        
        // The grid fills everything below the bar, edge to edge, down to the bottom of the window.
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        constraintSet.connect(mMediaGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PickingAudioActivity.this));
        
        // Open state: the album list takes exactly the grid's area and covers it. Closed state:
        // its top is pinned to the parent's bottom, so it sits fully off-screen while keeping the
        // window height. With window height H, the transition moves its top from H to statusBar +
        // 45 dp and back.
        if(mAlbumSelectView.getSelected())
        {
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }
        else
        {
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mAlbumListView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mAlbumListView.getId(), ConstraintTool.getWindowHeight(PickingAudioActivity.this));
        }
        
        // Both sides are tied to the parent, which centers the selector horizontally. Its width
        // comes from getContentWidth, so it follows the title length, and it floats 25 dp above
        // the bottom at 35 dp tall.
        constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.constrainWidth(mAlbumSelectView.getId(), mAlbumSelectView.getContentWidth());
        constraintSet.connect(mAlbumSelectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, PickingAudioActivity.this));
        constraintSet.constrainHeight(mAlbumSelectView.getId(), ConstraintTool.dpToPx(35, PickingAudioActivity.this));

        // The hint spans the parent but has an 80 dp bottom margin, so its centered text sits at
        // (H − 80 dp) / 2, slightly above the window's middle.
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mNoVideoHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(80, PickingAudioActivity.this));

        constraintSet.applyTo(mConstraintLayout);

        // Visibility is set after applyTo on every rebuild, so the flag decides the hint's final
        // state; GONE also takes it out of layout and touch handling.
        if(mShowNoVideoHintTextView)
        {
            mNoVideoHintTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mNoVideoHintTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Toggles the album list open or closed with a 300 ms layout transition, and fades the grid
     * out when opening or back in when closing over 250 ms.
     */
    private class AlbumSelectViewOnClickListener
            implements View.OnClickListener
    {
        public AlbumSelectViewOnClickListener()
        {
        }
    
        @Override
        public void onClick(View view)
        {
            // The toggle must come before makeConstraint, which reads getSelected to choose
            // between the open and closed album list constraints.
            mAlbumSelectView.setSelected(!mAlbumSelectView.getSelected(), true);
            
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(300);
            autoTransition.addListener(new Transition.TransitionListener()
            {
                @Override
                public void onTransitionStart(Transition transition)
                {
                
                }
            
                @Override
                public void onTransitionEnd(Transition transition)
                {
                
                }
            
                @Override
                public void onTransitionCancel(Transition transition)
                {
                
                }
            
                @Override
                public void onTransitionPause(Transition transition)
                {
                
                }
            
                @Override
                public void onTransitionResume(Transition transition)
                {
                
                }
            });
            // beginDelayedTransition records the current bounds before makeConstraint changes
            // them; called after the rebuild, the change would snap without animation.
            TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
            makeConstraint();
    
            float from, to;
            if(mAlbumSelectView.getSelected())
            {
                from = 1.0f;
                to = 0.0f;
            }
            else
            {
                from = 0.0f;
                to = 1.0f;
            }
            // Animation alpha is multiplied by the view's own alpha. Without this reset, after
            // opening (view alpha 0), the closing fade 0→1 would be multiplied by 0 and the grid
            // would stay invisible.
            mMediaGridView.setAlpha(1.0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
            alphaAnimation.setDuration(250);
            final float f = to;
            alphaAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
            
                }
        
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Copies the animation's end value into the view's alpha property so the grid
                    // keeps it once the animation is cleared; fillAfter holds the last frame until
                    // then.
                    mMediaGridView.setAlpha(f);
                }
        
                @Override
                public void onAnimationRepeat(Animation animation)
                {
            
                }
            });
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setFillAfter(true);
            mMediaGridView.startAnimation(alphaAnimation);
        }
    }
    
    /**
     * Handles a tapped album: it swaps the grid's items for that album's items, closes the list
     * with the selector showing the album's title, and fades the grid back in.
     */
    private class AlbumListViewOnSelectedListener
            implements AlbumListView.OnSelectedListener
    {
        public AlbumListViewOnSelectedListener()
        {
        }
    
        @Override
        public void onSelectedListViewCellModel(final AlbumListView.ListViewCellModel model)
        {
            // The grid update is posted to the main thread with a 1 ms delay rather than run
            // inline, so it happens after this callback has returned.
            AllSmallTool.postOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Builds a new ArrayList holding the same model objects, so the grid's list is
                    // separate from the album's mItemArrayList while the items themselves are
                    // shared; the first item is then selected.
                    ArrayList<MediaGridView.GrideViewCellModel> strings = new ArrayList<MediaGridView.GrideViewCellModel>();
                    for(int i = 0; i < model.mItemArrayList.size(); ++i)
                    {
                        strings.add(model.mItemArrayList.get(i));
                    }
                    mMediaGridView.setModelList(strings);
                    mMediaGridView.setSelectedIndex(0);
                }
            }, 1L);
            // This rebuild runs while the selector still reports selected, so it re-applies the
            // open layout without animation. The closing layout comes from the later call inside
            // the transition.
            makeConstraint();
            // Clearing the selection before the transition starts is what makes the next
            // makeConstraint move the album list back below the window.
            mAlbumSelectView.setSelected(false, true);
            mAlbumSelectView.setTitle(model.mTitle);
            {
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(300);
                autoTransition.addListener(new Transition.TransitionListener()
                {
                    @Override
                    public void onTransitionStart(Transition transition)
                    {
        
                    }
        
                    @Override
                    public void onTransitionEnd(Transition transition)
                    {
        
                    }
        
                    @Override
                    public void onTransitionCancel(Transition transition)
                    {
        
                    }
        
                    @Override
                    public void onTransitionPause(Transition transition)
                    {
        
                    }
        
                    @Override
                    public void onTransitionResume(Transition transition)
                    {
        
                    }
                });
                // Same transition as the selector's click handler: bounds are captured first, then
                // the rebuild animates the list off-screen over 300 ms.
                TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
                makeConstraint();
               
                // Closing always reveals the grid, so the fade always runs 0→1. The view's alpha
                // is reset to 1 first so that an earlier fade to 0 does not hold it invisible.
                float from = 0.0f;
                float to = 1.0f;
                mMediaGridView.setAlpha(1.0f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
                alphaAnimation.setDuration(250);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Leaves the grid fully opaque once the fade ends, matching the closed
                        // state of the album list.
                        mMediaGridView.setAlpha(1.0f);
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        
                    }
                });
                alphaAnimation.setFillEnabled(true);
                alphaAnimation.setFillAfter(true);
                mMediaGridView.startAnimation(alphaAnimation);
            }
        }
    }
}
