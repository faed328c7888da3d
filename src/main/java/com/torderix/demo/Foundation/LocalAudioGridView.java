/*
 * Shows a one-column scrolling list of local audio entries, one row per LocalAudioModel, and shows
 * a centered hint text instead when the list is null or empty. setModelList switches the hint on
 * or off and swaps the adapter's list, then notifyDataSetChanged makes the GridView rebuild its
 * rows through getView. Each row (LocalAudioCell) shows an icon, a title, a duration as m:ss and a
 * "use" button; a touch-up on that button passes the row's Uri to the registered
 * OnItemSelectedListener. While a row's model is marked playing, the cell shows a second icon and
 * a background thread rotates it through main-thread posts. The outer view and each cell lay out
 * their children by building a fresh ConstraintSet in makeConstraint, which also sets child
 * visibility.
 */
package com.torderix.demo.Foundation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

public class LocalAudioGridView extends ConstraintLayout {

    /**
     * Used by the adapter to create cells and to convert the 70 dp row height to pixels.
     */
    Context mContext;

    private GridView mGridView;

    private TextView mLocalAudioHintTextView = null;
    /**
     * Read only by the outer makeConstraint, so a change to it takes effect only when
     * makeConstraint runs again.
     */
    private boolean mShowLocalAudioHintTextView = false;

    private GrideViewAdapter mGrideViewAdapter = null;
    /**
     * May stay null; the use-button handler checks it before each call.
     */
    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Never assigned inside this class, so release and setPlaying do nothing until a caller sets
     * it.
     */
    public VideoPlayer mVideoPlayer;

    private int mSelectedIndex = -1;

    ContentResolver mContentResolver;

    // 构造函数
    public LocalAudioGridView(Context context, ContentResolver contentResolver) {
        super(context);
        mContext = context;
        mContentResolver = contentResolver;

        // 网格视图初始
        mGridView = new GridView(context);
        mGridView.setId(View.generateViewId());
        // With a single column, only the vertical spacing shows, as a 1 dp gap between rows.
        int genericPadding = ConstraintTool.dpToPx(1.0f, mContext);
        mGridView.setHorizontalSpacing(genericPadding);
        mGridView.setVerticalSpacing(genericPadding);
        // One column makes the grid act as a vertical list; STRETCH_COLUMN_WIDTH with the window
        // width as column width lets that column fill the grid.
        int mColumnNumber = 1;
        mGridView.setNumColumns(mColumnNumber);
        mGridView.setDescendantFocusability(GridView.FOCUS_BEFORE_DESCENDANTS);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setColumnWidth(ConstraintTool.getWindowWidth(context));
        addView(mGridView);

        // 点击监听
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            }
        });

        // 适配器
        mGrideViewAdapter = new GrideViewAdapter();
        // The adapter starts with an empty list, so no rows are built until setModelList supplies
        // one.
        mGridView.setAdapter(mGrideViewAdapter);

        // 无音频提示
        mLocalAudioHintTextView = new TextView(context);
        mLocalAudioHintTextView.setId(View.generateViewId());
        mLocalAudioHintTextView.setTextColor(Color.LTGRAY);
        mLocalAudioHintTextView.setTextSize(14.0f);
        mLocalAudioHintTextView.setText("无本地音乐");
        mLocalAudioHintTextView.setGravity(Gravity.CENTER);
        addView(mLocalAudioHintTextView);

        // The hint flag is still false here, so the first layout pass hides the hint.
        makeConstraint();
    }

    /**
     * The player is stopped before it is released and then cleared, so a second call, or a later
     * setPlaying, does nothing.
     */
    public void release() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlaying(false);
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    public void setPlaying(boolean playing) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlaying(playing);
        }
    }

    /**
     * Re-running makeConstraint is what applies the flag, as VISIBLE or GONE, and re-applies the
     * hint's constraints.
     */
    public void setShowLocalAudioHintTextView(boolean show, String hint) {
        mShowLocalAudioHintTextView = show;
        mLocalAudioHintTextView.setText(hint);
        makeConstraint();
    }

    private void updateItem(int position) {
        // 刷新指定位置的可见单元
        if (mGridView == null) {
            return;
        }
        // Converts an adapter position to a child index among the visible rows, e.g. position 7
        // with first visible position 5 gives child 2.
        int wantedPosition = position - mGridView.getFirstVisiblePosition();
        if (wantedPosition < 0 || wantedPosition >= mGrideViewAdapter.mGrideViewCellModelList.size()) {
            return;
        }
        // The bound above is the list size rather than the number of child views, so getChildAt
        // can still return null; the null check below covers that.
        LocalAudioCell cell = (LocalAudioCell) mGridView.getChildAt(wantedPosition);
        LocalAudioModel grideViewCellModel = mGrideViewAdapter.mGrideViewCellModelList.get(position);
        if (cell != null && grideViewCellModel != null) {
            cell.setTitle(grideViewCellModel.mName);
            // Converts milliseconds to whole seconds, truncating the fraction, e.g. 125999 ms
            // gives 125.999 and then 125, shown as "2:05".
            cell.setDuration((int) ((double) grideViewCellModel.mDuration / Math.pow(10, 3)));
            cell.mUri = grideViewCellModel.mUri;
            cell.setPlaying(grideViewCellModel.mPlaying);
        }
    }

    public int getCount() {
        // Returns 0 when the adapter's list is null.
        return mGrideViewAdapter.getCount();
    }

    /**
     * A null list is accepted: it shows the hint, and the adapter's getCount then returns 0, so no
     * rows are asked for.
     */
    public void setModelList(ArrayList<LocalAudioModel> modelList) {
        if (modelList == null || modelList.size() == 0) {
            setShowLocalAudioHintTextView(true, "无本地音频");
        } else {
            setShowLocalAudioHintTextView(false, "无本地音频");
        }

        // The adapter keeps the caller's list object itself, not a copy, so the caller and this
        // view share it.
        mGrideViewAdapter.mGrideViewCellModelList = modelList;
        mGrideViewAdapter.notifyDataSetChanged();
    }

    /**
     * Plain data for one row; mDuration is in milliseconds, and mPlaying decides whether the row's
     * cell spins its play icon.
     */
    public static class LocalAudioModel {
        public String mName;
        public int mId = 0;
        public Uri mUri = null;
        public int mDuration = 0; // ms
        public boolean mPlaying = false;
    }

    /**
     * One row view, reused by the GridView across positions; getView rebinds its title, duration,
     * Uri, playing state and button handler on every reuse.
     */
    public class LocalAudioCell extends ConstraintLayout {

        // 控件
        ImageView mIconImageView;
        ImageView mPlayIconImageView;
        TextView mTitleTextView;
        TextView mDurationTextView;
        public TextView mUseTextView;
        /**
         * Drawn behind the use text; its size and position come from makeConstraint.
         */
        WXPayEntryActivity.BackgroundView mUseBackgroundView;

        // 时间序列主线程
        Handler mMainThread;

        // 其他变量
        public Uri mUri = null;

        /**
         * Read by the spinner thread's loop condition, so setting it false ends the spinning after
         * that thread's current pass.
         */
        private boolean mPlaying = false;

        // The one spinner thread allowed to rotate the icon; older threads stop once replaced.
        private volatile Thread mSpinThread = null;

        // 构造函数
        public LocalAudioCell(Context context) {
            super(context);

            // 时间序列主线程
            mMainThread = new Handler(Looper.getMainLooper());

            // 图标
            mIconImageView = new ImageView(context);
            mIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mIconImageView.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.local_audio, mIconImageView);
            addView(mIconImageView);

            // 播放图标
            mPlayIconImageView = new ImageView(context);
            mPlayIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPlayIconImageView.setId(View.generateViewId());
            // Both icons sit in the same spot, and makeConstraint keeps exactly one of them
            // visible according to mPlaying.
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.local_audio_play, mPlayIconImageView);
            addView(mPlayIconImageView);

            // 标题
            mTitleTextView = new TextView(context);
            mTitleTextView.setId(View.generateViewId());
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setTextSize(14.0f);
            // Keeps a long title on one line rather than wrapping it into the duration row below.
            mTitleTextView.setHorizontallyScrolling(true);
            mTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(mTitleTextView);

            // 时长
            mDurationTextView = new TextView(context);
            mDurationTextView.setId(View.generateViewId());
            mDurationTextView.setTextColor(Color.LTGRAY);
            mDurationTextView.setTextSize(14.0f);
            mDurationTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(mDurationTextView);

            // 使用背景
            mUseBackgroundView = new WXPayEntryActivity.BackgroundView(context);
            mUseBackgroundView.setBackgroundColor(0xFFFC2B56);
            mUseBackgroundView.setR(ConstraintTool.dpToPx(2.0f, getContext()));
            mUseBackgroundView.setId(View.generateViewId());
            addView(mUseBackgroundView);

            // 使用
            mUseTextView = new TextView(context);
            mUseTextView.setId(View.generateViewId());
            mUseTextView.setText("使用");
            mUseTextView.setTextColor(Color.WHITE);
            mUseTextView.setTextSize(13.0f);
            mUseTextView.setGravity(Gravity.CENTER);
            mUseTextView.getPaint().setFakeBoldText(false);
            addView(mUseTextView);

            // mPlaying starts false, so this first pass shows the still icon and hides the play
            // icon.
            makeConstraint();
        }

        public void setPlaying(boolean playing) {
            // Keeping the earlier value lets repeated setPlaying(true) calls, which happen on
            // every rebind of a playing row, skip starting another thread.
            boolean wasPlaying = mPlaying;
            mPlaying = playing;
            // Starts a spinner thread only when playing turns on; each thread loops only while
            // mPlaying stays true and it is still the current spinner thread.
            if (playing && !wasPlaying) {
            mSpinThread = new Thread(new Runnable() {
                public void run() {
                    // Each pass sleeps at least 10 ms and then adds one degree, so the icon turns
                    // at most about 100 degrees per second, one full turn in no less than 3.6 s;
                    // the rotation keeps growing and is never wrapped to 360.
                    while (mPlaying && mSpinThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed; the loop still continues for as long
                            // as its condition holds.
                            e.printStackTrace();
                        }
                        // The view may only be changed on the main thread, so each rotation step
                        // is posted through the main-looper Handler rather than applied from this
                        // thread.
                        mMainThread.post(new Runnable() {
                            public void run() {
                                mPlayIconImageView.setRotation(mPlayIconImageView.getRotation() + 1);
                            }
                        });
                    }
                }
            });
            mSpinThread.start();
            }
            // Runs on every call, so the icon visibility always matches the new mPlaying value.
            makeConstraint();
        }

        public void setTitle(String title) {
            mTitleTextView.setText(title);
        }

        public void setDuration(int second) {
            // Seconds are zero-padded: 125 seconds shows as "2:05" and 65 as "1:05".
            mDurationTextView.setText((second / 60) + ":" + (second % 60 < 10 ? "0" : "") + (second % 60));
        }

        /**
         * A new ConstraintSet holds only the constraints set below, and applyTo replaces the
         * children's constraints with them, so every rule must be restated on each call.
         */
        private void makeConstraint() {
            ConstraintSet constraintSet = new ConstraintSet();

            // 图标
            constraintSet.connect(mIconImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
            constraintSet.constrainWidth(mIconImageView.getId(), ConstraintTool.dpToPx(25.0f, getContext()));
            constraintSet.centerVertically(mIconImageView.getId(), ConstraintSet.PARENT_ID);
            constraintSet.constrainHeight(mIconImageView.getId(), ConstraintTool.dpToPx(25.0f, getContext()));

            // 播放图标
            constraintSet.connect(mPlayIconImageView.getId(), ConstraintSet.LEFT, mIconImageView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mPlayIconImageView.getId(), ConstraintSet.RIGHT, mIconImageView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(mPlayIconImageView.getId(), ConstraintSet.TOP, mIconImageView.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(mPlayIconImageView.getId(), ConstraintSet.BOTTOM, mIconImageView.getId(), ConstraintSet.BOTTOM, 0);

            // 标题
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mIconImageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mUseTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(20.0f, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10.0f, getContext()));
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(25.0f, getContext()));

            // 时长
            constraintSet.connect(mDurationTextView.getId(), ConstraintSet.LEFT, mIconImageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, getContext()));
            constraintSet.connect(mDurationTextView.getId(), ConstraintSet.RIGHT, mUseTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(20.0f, getContext()));
            constraintSet.connect(mDurationTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, getContext()));
            constraintSet.constrainHeight(mDurationTextView.getId(), ConstraintTool.dpToPx(25.0f, getContext()));

            // 使用背景
            Paint paint = mUseTextView.getPaint();
            // The button width is the measured width of the use text plus 10 dp of padding on each
            // side; the background and the text view share this width, so they line up.
            int useWidth = (int) (ConstraintTool.dpToPx(10.0f, getContext()) + paint.measureText(mUseTextView.getText().toString()) + ConstraintTool.dpToPx(10.0f, getContext()));
            constraintSet.centerHorizontally(mUseBackgroundView.getId(), mUseTextView.getId());
            constraintSet.constrainWidth(mUseBackgroundView.getId(), useWidth);
            constraintSet.centerVertically(mUseBackgroundView.getId(), mUseTextView.getId());
            // The background is 25 dp tall and centered on the 40 dp text view, so it looks like a
            // smaller button inside the touch area.
            constraintSet.constrainHeight(mUseBackgroundView.getId(), ConstraintTool.dpToPx(25.0f, getContext()));

            // 使用
            constraintSet.connect(mUseTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, getContext()));
            constraintSet.constrainWidth(mUseTextView.getId(), useWidth);
            // In a 70 dp row, a 40 dp button with a 15 dp bottom margin has its top at 15 dp.
            constraintSet.connect(mUseTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15.0f, getContext()));
            constraintSet.constrainHeight(mUseTextView.getId(), ConstraintTool.dpToPx(40.0f, getContext()));

            constraintSet.applyTo(this);

            // Visibility is set after applyTo, because that call also writes each constrained
            // child's visibility from the set.
            if (mPlaying) {
                // 设置图标
                mIconImageView.setVisibility(INVISIBLE);
                mPlayIconImageView.setVisibility(VISIBLE);
            } else {
                // 设置图标
                mIconImageView.setVisibility(VISIBLE);
                mPlayIconImageView.setVisibility(INVISIBLE);
            }
        }
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // 网格视图
        constraintSet.connect(mGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mGridView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // 提示文字
        constraintSet.connect(mLocalAudioHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mLocalAudioHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mLocalAudioHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The 80 dp bottom margin shifts the centered hint text above the middle of the view.
        constraintSet.connect(mLocalAudioHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(80.0f, getContext()));

        constraintSet.applyTo(this);

        // 显示或隐藏提示
        if (mShowLocalAudioHintTextView) {
            mLocalAudioHintTextView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE takes the hint out of layout entirely while rows are
            // shown.
            mLocalAudioHintTextView.setVisibility(GONE);
        }
    }

    public class GrideViewAdapter extends BaseAdapter {

        /**
         * Public and replaced whole by setModelList; it can be null after setModelList(null),
         * which getCount and getItem check.
         */
        public ArrayList<LocalAudioModel> mGrideViewCellModelList = new ArrayList<>();

        @Override
        public int getCount() {
            if (mGrideViewCellModelList == null) {
                return 0;
            }
            return mGrideViewCellModelList.size();
        }

        @Override
        public Object getItem(int i) {
            if (mGrideViewCellModelList == null) {
                return null;
            }
            return mGrideViewCellModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LocalAudioCell cameraCell;
            // A recycled cell keeps its old state, so every field is rebound below; a reused cell
            // whose previous row was playing stops spinning when the new model has mPlaying false.
            if (view == null) {
                cameraCell = new LocalAudioCell(mContext);
            } else {
                cameraCell = (LocalAudioCell) view;
            }
            // Final so the touch listener below captures this row's model and reports its Uri, not
            // the Uri of whatever row the cell showed earlier.
            final LocalAudioModel model = mGrideViewCellModelList.get(i);

            // 设置标题
            cameraCell.setTitle(model.mName);

            // 设置时长
            cameraCell.setDuration((int) ((double) model.mDuration / Math.pow(10, 3)));

            cameraCell.mUri = model.mUri;

            cameraCell.setPlaying(model.mPlaying);

            // 使用按钮事件
            cameraCell.mUseTextView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (mOnItemSelectedListener != null) {
                                mOnItemSelectedListener.onItemSelected(model.mUri);
                            }
                            break;
                    }
                    return true;
                }
            });

            // Fixed height of 70 dp at full width; the cell layout above assumes this height.
            cameraCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    ConstraintTool.dpToPx(70.0f, mContext)));

            return cameraCell;
        }

    }

    private void setAudioUri(Uri uri) {
    }

    /**
     * 选择音频后回调
     */
    public interface OnItemSelectedListener {
        /**
         * Receives the selected model's mUri, which is null unless the model set it.
         */
        void onItemSelected(Uri uri);
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops the reports.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        mOnItemSelectedListener = l;
    }
}
