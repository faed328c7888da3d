/*
 * Shows a full-screen picker with a photo page and a video page in a ViewPager, lets the user
 * choose one item, and returns it to the caller through setResult. onCreate builds every view in
 * code and wires the tab buttons and the pager to setPage so the two stay in step. It asks for
 * storage permission before either page loads media, then lays everything out with makeConstraint.
 * Grid selections are stored in mCurrentModel, which the Done button passes to finishWithModel;
 * the video page runs login, XXX.x() and duration checks before it accepts a choice. showHintView
 * and makeConstraint share mShowHintView to decide whether the centred hint stays visible.
 */
package com.torderix.demo.PickingImage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.HintView;
import com.torderix.demo.Foundation.MediaGridView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.HomePage.ImageTextView;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

public class PickingImageActivity extends AppPermissCompatActivity {
    private ConstraintLayout mConstraintLayout;
    private Toolbar mNavigationBar;
    public TextView mTitleTextView;
    public TextView mCancelTextView;
    public TextView mDoneTextView;
    private int mPage;
    private PickingMediaView mPhotoMediaView;
    ImageTextView mPhotoImageTextView;
    private PickingMediaView mVideoMediaView;
    ImageTextView mVideoImageTextView;
    private ViewPager mViewPager;
    /**
     * The single chosen item, shared by both pages, so whichever grid set it last wins. It stays
     * null until a selection is accepted, and a null value makes Done open the reminder dialog
     * instead of finishing.
     */
    MediaGridView.GrideViewCellModel mCurrentModel;
    private ContentResolver mContentResolver;
    private HintView mHintView;
    /**
     * makeConstraint reads this after applying the layout, so a rebuild while the hint is showing
     * keeps the hint visible.
     */
    private boolean mShowHintView = false;
    private View mBackgroundView;

    public PickingImageActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mConstraintLayout = new ConstraintLayout(this);
        this.mContentResolver = this.getContentResolver();
        // Added first so it is the bottom-most child and fills the whole layout behind the other
        // views.
        this.mBackgroundView = new View(this);
        this.mBackgroundView.setBackgroundColor(Color.DKGRAY);
        // Each view gets a generated id because makeConstraint refers to views only by id, and a
        // view without one could not be constrained.
        this.mBackgroundView.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mBackgroundView);
        this.mNavigationBar = new Toolbar(this);
        this.mNavigationBar.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mNavigationBar);
        this.mTitleTextView = new TextView(this);
        this.mTitleTextView.setId(View.generateViewId());
        this.mTitleTextView.setText("选择素材");
        this.mTitleTextView.setTextColor(Color.WHITE);
        this.mTitleTextView.setTextSize(15);
        this.mTitleTextView.setGravity(Gravity.CENTER);
        this.mTitleTextView.getPaint().setFakeBoldText(true);
        this.mConstraintLayout.addView(this.mTitleTextView);
        this.mCancelTextView = new TextView(this);
        this.mCancelTextView.setId(View.generateViewId());
        this.mCancelTextView.setText("取消");
        this.mCancelTextView.setTextColor(Color.WHITE);
        this.mCancelTextView.setTextSize(14);
        this.mCancelTextView.setGravity(Gravity.CENTER);
        this.mCancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel reports the same result code 200 as Done, so only the empty "uri" string
                // and the missing "isVideo" key set it apart.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uri", "");
                data.putExtras(bundle);
                PickingImageActivity.this.setResult(200, data);
                PickingImageActivity.this.finish();
            }
        });
        this.mConstraintLayout.addView(this.mCancelTextView);
        this.mDoneTextView = new TextView(this);
        this.mDoneTextView.setId(View.generateViewId());
        this.mDoneTextView.setText("完成");
        this.mDoneTextView.setTextColor(Color.WHITE);
        this.mDoneTextView.setTextSize(14);
        this.mDoneTextView.setGravity(Gravity.CENTER);
        this.mDoneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes whatever was last accepted; a null model shows a dialog instead of
                // finishing.
                PickingImageActivity.this.finishWithModel(PickingImageActivity.this.mCurrentModel);
            }
        });
        this.mConstraintLayout.addView(this.mDoneTextView);
        this.mPhotoImageTextView = new ImageTextView(this);
        this.mPhotoImageTextView.setId(View.generateViewId());
        this.mPhotoImageTextView.setImageId(R.mipmap.photo);
        this.mPhotoImageTextView.setImageWidth(ConstraintTool.dpToPx(15, this));
        this.mPhotoImageTextView.setImageHeight(ConstraintTool.dpToPx(15, this));
        this.mPhotoImageTextView.setTextHeight(ConstraintTool.dpToPx(15, this));
        this.mPhotoImageTextView.setTextSize(7.0F);
        this.mPhotoImageTextView.setText("图片");
        // The photo tab starts selected to match page 0, which the pager is set to below.
        this.mPhotoImageTextView.setSelected(true);
        this.mPhotoImageTextView.setHiddenBackgroundView(true);
        this.mConstraintLayout.addView(this.mPhotoImageTextView);
        this.mPhotoImageTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tab taps animate the pager; setPage then updates the selected state of both
                // tabs.
                PickingImageActivity.this.setPage(0, true);
            }
        });
        this.mVideoImageTextView = new ImageTextView(this);
        this.mVideoImageTextView.setId(View.generateViewId());
        this.mVideoImageTextView.setImageId(R.mipmap.video);
        this.mVideoImageTextView.setImageWidth(ConstraintTool.dpToPx(15, this));
        this.mVideoImageTextView.setImageHeight(ConstraintTool.dpToPx(15, this));
        this.mVideoImageTextView.setTextHeight(ConstraintTool.dpToPx(15, this));
        this.mVideoImageTextView.setTextSize(7.0F);
        this.mVideoImageTextView.setText("视频");
        this.mVideoImageTextView.setHiddenBackgroundView(true);
        this.mConstraintLayout.addView(this.mVideoImageTextView);
        this.mVideoImageTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PickingImageActivity.this.setPage(1, true);
            }
        });
        this.mViewPager = new ViewPager(this);
        this.mViewPager.setId(View.generateViewId());
        this.mViewPager.setPageMargin(ConstraintTool.dpToPx(10, this));
        this.mConstraintLayout.addView(this.mViewPager);
        // Page order matters: index 0 is the photo view and index 1 the video view, matching the
        // numbers that setPage and the tab listeners use.
        ArrayList<View> viewList = new ArrayList();
        this.mPhotoMediaView = new PickingMediaView(this, false);
        // Any photo tap is accepted at once and replaces an earlier video choice.
        this.mPhotoMediaView.mMediaGridView.setOnItemSelectedListener(new MediaGridView.OnItemSelectedListener() {
            public void onItemSelected(int position, MediaGridView.GrideViewCellModel model) {
                PickingImageActivity.this.mCurrentModel = model;
            }
        });
        viewList.add(this.mPhotoMediaView);
        this.mVideoMediaView = new PickingMediaView(this, true);
        this.mVideoMediaView.mMediaGridView.setOnItemSelectedListener(new MediaGridView.OnItemSelectedListener() {
            public void onItemSelected(int position, MediaGridView.GrideViewCellModel model) {
                // The grid highlight is cleared first, so the tapped cell never stays marked; only
                // mCurrentModel records an accepted video.
                PickingImageActivity.this.mVideoMediaView.mMediaGridView.setSelectedIndex(-1);
                // When the user is not logged in, LoginActivity is opened and the selection is
                // dropped, so the user must tap the item again afterwards.
                if (!XXX.isLogin()) {
                    Intent intent = new Intent(PickingImageActivity.this, LoginActivity.class);
                    PickingImageActivity.this.startActivity(intent);
                } else {
                    // When XXX.x() returns false, WXPayEntryActivity is started for a result with
                    // request code 300 and nothing is stored.
                    if (!XXX.x()) {
                        Intent intent = new Intent(PickingImageActivity.this, WXPayEntryActivity.class);
                        PickingImageActivity.this.startActivityForResult(intent, 300);
                        return;
                    }
                    // mDuration is divided by 1000 and compared with 30: 30500 gives 30.5, which
                    // shows the hint and stores nothing, while exactly 30000 gives 30.0 and is
                    // accepted. Because of the mIsVideo test, an item not marked as video passes
                    // whatever its duration.
                    if (model.mIsVideo && model.mDuration/1000.0f > 30.0) {
                        PickingImageActivity.this.showHintView();
                    } else {
                        PickingImageActivity.this.mCurrentModel = model;
                    }
                }

            }
        });
        viewList.add(this.mVideoMediaView);
        PickingImageActivity.PickingImagePagerAdapter adapter = new PickingImageActivity.PickingImagePagerAdapter(viewList);
        this.mViewPager.setAdapter(adapter);
        this.mViewPager.setCurrentItem(0);
        // Swipes call setPage without animation; since the pager is already on that page, setPage
        // only updates the tab highlight.
        this.mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                PickingImageActivity.this.setPage(position, false);
            }
        });
        // Neither page loads media until this callback runs, so both grids stay empty if the
        // request is denied.
        this.requestPermission(PickingImageActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200, new AppPermissCompatActivity.OnRequestPermissionsResultListener() {
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                boolean onPermission = false;

                // Scans the results for the storage permission; a grant value of 0 loads both
                // pages once and stops the loop. An empty result array leaves onPermission false
                // and falls through to the hint text on both pages.
                for (int i = 0; i < permissions.length; ++i) {
                    String permission = permissions[i];
                    if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[i] == 0) {
                        PickingImageActivity.this.mPhotoMediaView.loadMediaData();
                        PickingImageActivity.this.mVideoMediaView.loadMediaData();
                        onPermission = true;
                        break;
                    }
                }

                if (!onPermission) {
                    PickingImageActivity.this.mPhotoMediaView.setShowHintTextView(true, "无相册权限，请在手机设置中打开权限");
                    PickingImageActivity.this.mVideoMediaView.setShowHintTextView(true, "无相册权限，请在手机设置中打开权限");
                }

            }
        });
        // The hint is added last so it draws above the pager. Its message is set before
        // makeConstraint runs, because makeConstraint measures that text to size the hint.
        mHintView = new HintView(this);
        mHintView.setId(View.generateViewId());
        mHintView.setMsg("暂不支持超过30秒的视频");
        mConstraintLayout.addView(mHintView);

        // Content is laid out under a transparent status bar, which is why makeConstraint offsets
        // the navigation bar by the status bar height.
        this.getWindow().getDecorView().setSystemUiVisibility(1280);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.makeConstraint();
        this.setContentView(this.mConstraintLayout);
        // Explicitly hidden once the content view is set; together with mShowHintView starting
        // false, the hint is not shown on launch.
        mHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the 30-second hint and rebuilds the layout with the flag set so the hint stays
     * visible. It then posts a task with a delay of 2000 that hides the hint and clears the flag.
     * Repeated calls each post their own hide, so the earliest pending one hides the hint.
     */
    public void showHintView() {
        mHintView.setVisibility(View.VISIBLE);
        mShowHintView = true;
        makeConstraint();
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHintView.setVisibility(View.INVISIBLE);
                mShowHintView = false;
            }
        }, 2000);
    }

    /**
     * With no selection, opens a blocking reminder; otherwise returns the item's uri and video
     * flag with code 200 and closes the activity.
     */
    private void finishWithModel(MediaGridView.GrideViewCellModel model) {
        if (model == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog view's default texts are replaced here, so that class only supplies the
            // layout.
            PickingImageDialog view = new PickingImageDialog(this);
            view.mMsgTextView.setText("请先选择照片或视频");
            view.mMsgTextView.setGravity(Gravity.CENTER);
            view.mOkTextView.setText("我知道了");
            builder.setView(view);
            // Not cancelable, so the OK text's listener below is the only way to close it.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Window width is the measured message width plus 60dp, e.g. 300px of text at density
            // 2 gives 420px, and height is fixed at 120dp. Both are set right after show().
            float width = view.mMsgTextView.getPaint().measureText(view.mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(60, this);
            dialog.getWindow().setLayout((int)width, ConstraintTool.dpToPx(120, this));
            view.mOkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            if (model != null) {
                bundle.putString("uri", model.mUri.toString());
            } else {
                bundle.putString("uri", "");
            }

            // The caller receives "uri" as the item's mUri string and "isVideo" as its flag.
            bundle.putBoolean("isVideo", model.mIsVideo);
            data.putExtras(bundle);
            this.setResult(200, data);
            this.finish();
        }
    }

    /**
     * Stores the page and moves the pager only when it is not already there, so a call from
     * onPageSelected does not start another scroll. It then swaps the tab highlights. Values other
     * than 0 and 1 move the pager but leave both tabs as they were.
     */
    private void setPage(int page, boolean animated) {
        this.mPage = page;
        int oldItem = this.mViewPager.getCurrentItem();
        if (oldItem != this.mPage) {
            this.mViewPager.setCurrentItem(this.mPage, animated);
        }

        if (this.mPage == 0) {
            this.mPhotoImageTextView.setSelected(true);
            this.mVideoImageTextView.setSelected(false);
        } else if (this.mPage == 1) {
            this.mPhotoImageTextView.setSelected(false);
            this.mVideoImageTextView.setSelected(true);
        }

    }

    /**
     * Cancel and Done both end here, so both play the bottom_silent and bottom_out transition.
     */
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * Rebuilds all constraints from scratch.
     */
    private void makeConstraint() {
        // A fresh set is built on each call, so calling again after a state change replaces the
        // earlier constraints instead of adding to them.
        ConstraintSet set = new ConstraintSet();
        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        set.connect(this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // The top margin is the status bar height, so the bar sits just below the transparent
        // status bar.
        set.connect(this.mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        set.connect(this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        set.constrainHeight(this.mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));
        // Title, Cancel and Done are 40dp tall and aligned to the bottom of the 45dp bar, leaving
        // 5dp above them.
        set.connect(this.mTitleTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        set.connect(this.mTitleTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        set.constrainHeight(this.mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        set.connect(this.mTitleTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        set.connect(this.mCancelTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        set.constrainWidth(this.mCancelTextView.getId(), ConstraintTool.dpToPx(40, this));
        set.connect(this.mCancelTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        set.constrainHeight(this.mCancelTextView.getId(), ConstraintTool.dpToPx(40, this));
        set.connect(this.mDoneTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
        set.constrainWidth(this.mDoneTextView.getId(), ConstraintTool.dpToPx(40, this));
        set.connect(this.mDoneTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        set.constrainHeight(this.mDoneTextView.getId(), ConstraintTool.dpToPx(40, this));
        // The two tabs connect to each other and to the parent edges, forming a horizontal chain
        // that spreads the 60dp-wide tabs across the width.
        set.connect(this.mPhotoImageTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(this.mPhotoImageTextView.getId(), ConstraintSet.RIGHT, this.mVideoImageTextView.getId(), ConstraintSet.LEFT);
        set.connect(this.mPhotoImageTextView.getId(), ConstraintSet.TOP, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        set.constrainWidth(this.mPhotoImageTextView.getId(), ConstraintTool.dpToPx(60, this));
        set.constrainHeight(this.mPhotoImageTextView.getId(), ConstraintTool.dpToPx(45, this));
        set.setHorizontalWeight(this.mPhotoImageTextView.getId(), 1.0F);
        set.connect(this.mVideoImageTextView.getId(), ConstraintSet.LEFT, this.mPhotoImageTextView.getId(), ConstraintSet.RIGHT);
        set.connect(this.mVideoImageTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(this.mVideoImageTextView.getId(), ConstraintSet.TOP, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        set.constrainWidth(this.mVideoImageTextView.getId(), ConstraintTool.dpToPx(60, this));
        set.constrainHeight(this.mVideoImageTextView.getId(), ConstraintTool.dpToPx(45, this));
        set.setHorizontalWeight(this.mVideoImageTextView.getId(), 1.0F);
        set.connect(this.mViewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // The pager fills everything from 10dp below the tabs down to the bottom edge.
        set.connect(this.mViewPager.getId(), ConstraintSet.TOP, this.mVideoImageTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
        set.connect(this.mViewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        set.connect(this.mViewPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        // Hint width is its measured message plus 20dp on each side; e.g. 240px of text at density
        // 2 gives 40 + 240 + 40 = 280px. The hint is centred in the parent and is 40dp tall.
        float width = mHintView.mMsgTextView.getPaint().measureText(mHintView.mMsgTextView.getText().toString());
        int viewWidth = (int) (ConstraintTool.dpToPx(20, this) + width + ConstraintTool.dpToPx(20, this));
        set.centerHorizontally(mHintView.getId(), ConstraintSet.PARENT_ID);
        set.centerVertically(mHintView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(mHintView.getId(), viewWidth);
        set.constrainHeight(mHintView.getId(), ConstraintTool.dpToPx(40, this));

        set.applyTo(this.mConstraintLayout);
        // Visibility is set again from mShowHintView after applyTo, so a rebuild leaves the hint
        // in the state the flag records.
        if (mShowHintView) {
            mHintView.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Serves the two prebuilt page views without creating any. Each view is its own key, which
     * isViewFromObject checks by identity.
     */
    public class PickingImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> mViewList = null;

        public PickingImagePagerAdapter(ArrayList<View> arrayList) {
            this.mViewList = arrayList;
        }

        public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
            View view = this.mViewList.get(position);
            // The same view object is added on instantiate and removed on destroy, so a page
            // re-created after being dropped keeps whatever it already showed.
            container.addView(view);
            return view;
        }

        public void destroyItem(@androidx.annotation.NonNull ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
            container.removeView(this.mViewList.get(position));
        }

        public int getCount() {
            return this.mViewList.size();
        }

        public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
            return view == object;
        }
    }
}
