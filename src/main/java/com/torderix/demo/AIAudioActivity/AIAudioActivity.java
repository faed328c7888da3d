/*
 * Runs an AI speech screen whose views are all built in code on one ConstraintLayout in onCreate,
 * while makeConstraint recomputes their whole layout from scratch whenever state changes.
 * startGenerateAudio turns one request into a GrideModel appended to the adapter's list, saves the
 * history through FileIO, and sends the text plus a Gson-encoded OtherInfo through XXX. The
 * AIServer connection opens only after FileIO has read the saved history, is closed in onPause and
 * is reopened on every resume after the first. Copy and delete popovers are added to the same
 * layout, flagged by mShowPopoverView so makeConstraint pins them, and removed on the next
 * finger-up.
 */
package com.torderix.demo.AIAudioActivity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.CCReentrantLock;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * Fields are public, and the helpers AIServer, FileIO, AIAudioRecyclerViewAdapter and
 * AIAudioToolView are each constructed with this activity.
 */
public class AIAudioActivity extends AppPermissCompatActivity {

    /**
     * Holds a model list inside a single object and has no behaviour of its own.
     */
    public static class CellModelData {
        public ArrayList<GrideModel> mModelList = new ArrayList<>();
    }

    public ConstraintLayout mConstraintLayout;
    public View mBackgroundView;
    public Toolbar mNavigationBar;
    public ImageView mBackImageView;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    public TextView mPurchaseTitleTextView;
    /**
     * Sits just under the navigation bar, and the recycler view's top edge hangs off its bottom,
     * so it sets where the list begins.
     */
    public RoundBackgroundAnimationTextView mServerInfoTextView;

    public RecyclerView mRecyclerView;
    public AIAudioRecyclerViewAdapter mRecyclerViewAdapter;
    public ArrayList<GrideModel> mModelList = new ArrayList<>();

    public AIAudioToolView mAIAudioToolView;

    /**
     * May be null; the list's touch handler checks for that before pausing it.
     */
    public AudioPlayer mCurrentAudioPlayer = null;

    public AIAudioActivity() {
        mRecyclerViewAdapter = null;
    }

    public CCReentrantLock mLock;
    public AIServer mAIServer = null;

    public FileIO mFileIO = null;

    public PopoverView mPopoverView;

    /**
     * Counts onResume calls, but only zero versus non-zero matters: the first resume comes
     * straight after onCreate, which already starts the connection itself.
     */
    public int mNumberOfResume = 0;

    /**
     * Gates both the close in onPause and the reconnect in onResume, so setting it false stops
     * both together and keeps them paired.
     */
    public boolean mNeedCloseServer = true;

    /**
     * Tells makeConstraint to pin mPopoverView to all four parent edges; it is set true right
     * after the popover is added and false right after it is removed.
     */
    public boolean mShowPopoverView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //依赖视图
        this.mConstraintLayout = new ConstraintLayout(this);
        this.mBackgroundView = new View(this);
        this.mBackgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        this.mBackgroundView.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mBackgroundView);

        this.mNavigationBar = new Toolbar(this);
        this.mNavigationBar.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mNavigationBar);

        this.mBackImageView = new ImageView(this);
        this.mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, this.mBackImageView);
        this.mConstraintLayout.addView(this.mBackImageView);

        this.mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.mTitleTextView = new TextView(this);
        this.mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("Flow Photo");
        this.mTitleTextView.setTextColor(Color.WHITE);
        this.mTitleTextView.setTextSize(13);
        this.mTitleTextView.setGravity(Gravity.CENTER);
        this.mTitleTextView.getPaint().setFakeBoldText(true);
        this.mConstraintLayout.addView(this.mTitleTextView);

        this.mSubTitleTextView = new TextView(this);
        this.mSubTitleTextView.setId(View.generateViewId());
        mSubTitleTextView.setText("AI 语音");
        this.mSubTitleTextView.setTextColor(Color.LTGRAY);
        this.mSubTitleTextView.setTextSize(9);
        this.mSubTitleTextView.setGravity(Gravity.CENTER);
        this.mSubTitleTextView.getPaint().setFakeBoldText(true);
        this.mConstraintLayout.addView(this.mSubTitleTextView);

        this.mPurchaseTitleTextView = new TextView(this);
        this.mPurchaseTitleTextView.setId(View.generateViewId());
        this.mPurchaseTitleTextView.setText("购买会员");
        this.mPurchaseTitleTextView.setTextColor(Color.WHITE);
        this.mPurchaseTitleTextView.setTextSize(13);
        this.mPurchaseTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        this.mPurchaseTitleTextView.getPaint().setFakeBoldText(false);
        this.mConstraintLayout.addView(this.mPurchaseTitleTextView);

        this.mPurchaseTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user type of 11 or more makes a tap do nothing here and also hides this label
                // in makeConstraint, so the two checks must keep the same threshold.
                if (XXX.AIPaintingUserType() >= 11) {
                    return;
                }
                // Users who are not logged in go to LoginActivity; logged-in users go to
                // WXPayEntryActivity with isAIPaintingVIP set true in the extras.
                if (XXX.isLogin() == false) {
                    Intent intent = new Intent(AIAudioActivity.this, LoginActivity.class);
                    AIAudioActivity.this.startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAIPaintingVIP", true);
                    Intent intent = new Intent(AIAudioActivity.this, WXPayEntryActivity.class);
                    intent.putExtras(bundle);
                    AIAudioActivity.this.startActivity(intent);
                }
            }
        });

        this.mServerInfoTextView = new RoundBackgroundAnimationTextView(this);
        this.mServerInfoTextView.setId(View.generateViewId());
        // Styles the inner views directly: gray text, a gray border and a fill whose alpha byte is
        // 0x00, so only the outline and text show.
        this.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextSize(10);
        this.mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff666666);
        this.mServerInfoTextView.mBackgroundView.setmBorderColor(0xff666666);
        this.mServerInfoTextView.mBackgroundView.setBackgroundColor(0x00ffffff);
        this.mServerInfoTextView.setRoundR(ConstraintTool.dpToPx(3, this));
        this.mConstraintLayout.addView(this.mServerInfoTextView);

        //recycler view
        this.mRecyclerView = new RecyclerView(this, null, 0);
        this.mRecyclerView.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mRecyclerView);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        this.mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        this.mRecyclerViewAdapter = new AIAudioRecyclerViewAdapter(this);

        this.mRecyclerView.setAdapter(this.mRecyclerViewAdapter);
        // Any touch on the list pauses the current player and collapses the tool view if it is
        // expanded.
        this.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (AIAudioActivity.this.mCurrentAudioPlayer != null) {
                    AIAudioActivity.this.mCurrentAudioPlayer.setPlaying(false);
                }

                if (AIAudioActivity.this.mAIAudioToolView.getHiddenToolView() == false) {
                    AIAudioActivity.this.mAIAudioToolView.setHiddenToolView(true);
                }

                // Returning false leaves the event to the RecyclerView, so scrolling and item taps
                // still work after this side work.
                return false;
            }
        });

        //工具视图
        this.mAIAudioToolView = new AIAudioToolView(this);
        this.mAIAudioToolView.setAIAudioActivity(this);
        this.mAIAudioToolView.setId(View.generateViewId());
        this.mConstraintLayout.addView(this.mAIAudioToolView);

        // LAYOUT_FULLSCREEN lets content draw under the transparent status bar, which is why
        // makeConstraint pushes the navigation bar down by the status bar height; the screen is
        // also kept on while this activity is visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.mLock = new CCReentrantLock();

        // Must be created before makeConstraint runs, because makeConstraint reads
        // mAIServer.m_connecting.
        this.mAIServer = new AIServer(this);

        //开启连接
        this.mFileIO = new FileIO(this);
        // The server is connected only from this callback, so the connection waits until the saved
        // history has been read.
        this.mFileIO.readFromFile(new FileIO.CompleteLister() {
            @Override
            public void complete() {
                AIAudioActivity.this.mAIServer.connectAIServer();
            }
        });

        // Runs after every view is added, since the constraint set refers to their generated ids,
        // and before setContentView attaches the layout.
        this.makeConstraint();

        setContentView(this.mConstraintLayout);
    }

    public void startGenerateAudio(long m_request_id,
                                   String m_text,
                                   int m_laugh_strength,
                                   int m_break_strength,
                                   String m_prompt,
                                   String m_voice,
                                   int m_speed,
                                   float m_temperature,
                                   float m_top_p,
                                   float m_top_k,
                                   float m_refine_max_new_token,
                                   float m_infer_max_new_token,
                                   long m_text_seed,
                                   int m_skip_refine,
                                   String m_custom_voice
    ) {
        // Only the generation settings go into the JSON; the text travels as its own argument, and
        // the laugh and break strengths are kept only on the model.
        OtherInfo otherInfoStruct = new OtherInfo();
        otherInfoStruct.prompt = m_prompt;
        // The JSON gets the value mapped by VoiceValueBannerView.getVoiceValue, while the model
        // keeps the raw m_voice string.
        otherInfoStruct.voice = VoiceValueBannerView.getVoiceValue(m_voice);
        otherInfoStruct.speed = m_speed;
        otherInfoStruct.temperature = m_temperature;
        otherInfoStruct.top_p = m_top_p;
        otherInfoStruct.top_k = m_top_k;
        otherInfoStruct.refine_max_new_token = m_refine_max_new_token;
        otherInfoStruct.infer_max_new_token = m_infer_max_new_token;
        otherInfoStruct.text_seed = m_text_seed;
        otherInfoStruct.skip_refine = m_skip_refine;
        otherInfoStruct.custom_voice = m_custom_voice;

        Gson gson = new GsonBuilder().create();

        // If Gson throws, the request is still sent, with an empty JSON string.
        String json = "";
        try {
            json = gson.toJson(otherInfoStruct);
        } catch (Exception e) {
            json = "";
        }

        final GrideModel model = new GrideModel();
        model.m_state = 0;
        model.m_request_id = m_request_id;
        model.m_text = m_text;
        model.m_laugh_strength = m_laugh_strength;
        model.m_break_strength = m_break_strength;
        model.m_prompt = m_prompt;
        model.m_voice = m_voice;
        model.m_speed = m_speed;
        model.m_temperature = m_temperature;
        model.m_top_p = m_top_p;
        model.m_top_k = m_top_k;
        model.m_refine_max_new_token = m_refine_max_new_token;
        model.m_infer_max_new_token = m_infer_max_new_token;
        model.m_text_seed = m_text_seed;
        model.m_skip_refine = m_skip_refine;
        model.m_custom_voice = m_custom_voice;

        // The list is changed on the main thread, where the adapter and RecyclerView must be
        // touched; the history is saved before the adapter is notified, so the file already holds
        // the new entry.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                AIAudioActivity.this.mRecyclerViewAdapter.mModelList.add(model);
                AIAudioActivity.this.mFileIO.saveHistoryListFile();
                AIAudioActivity.this.mRecyclerViewAdapter.notifyDataSetChanged();
                AIAudioActivity.this.mRecyclerView.scrollToPosition(AIAudioActivity.this.mRecyclerViewAdapter.mModelList.size() - 1);
            }
        }, 0);

        // The send runs at once on the calling thread and does not wait for the posted Runnable
        // that adds the model to the list.
        XXX.sendAIAudioText(model.m_request_id, model.m_text, json);
    }

    /**
     * The id is the wall-clock time in milliseconds, so two calls within the same millisecond
     * return the same id.
     */
    public long generate_request_id() {
        long current = System.currentTimeMillis();
        return current;
    }

    /**
     * Returns null when the adapter's list is null or empty; otherwise it returns the newest
     * entry, which is the last one appended by startGenerateAudio.
     */
    public GrideModel getLastModel() {
        if (this.mRecyclerViewAdapter.mModelList == null || this.mRecyclerViewAdapter.mModelList.size() == 0) {
            return null;
        }

        return this.mRecyclerViewAdapter.mModelList.get(this.mRecyclerViewAdapter.mModelList.size() - 1);
    }

    /**
     * Builds a fresh ConstraintSet on every call, so every view that should be placed, including a
     * visible popover, must be connected here. In connect, 1, 2, 3 and 4 are ConstraintSet LEFT,
     * RIGHT, TOP and BOTTOM, and 0 is PARENT_ID.
     */
    public void makeConstraint() {

        {
            //依赖视图
            ConstraintSet constraintSet = new ConstraintSet();
            // The background is pinned to all four parent edges with zero margins, so it fills the
            // layout.
            constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(this.mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

            constraintSet.connect(this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            // The top margin equals the status bar height because the window draws under the
            // status bar.
            constraintSet.connect(this.mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
            constraintSet.connect(this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(this.mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

            constraintSet.connect(this.mBackImageView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
            constraintSet.constrainWidth(this.mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(this.mBackImageView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(this.mBackImageView.getId(), ConstraintTool.dpToPx(40, this));

            constraintSet.connect(this.mTitleTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(this.mTitleTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainHeight(this.mTitleTextView.getId(), ConstraintTool.dpToPx(30, this));
            // The title is lifted by the subtitle's 15 dp height, passed through dpToPx, so the
            // two labels stack at every screen density.
            constraintSet.connect(this.mTitleTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));

            // The title and subtitle are both bottom-anchored to the navigation bar; the title is
            // lifted 15 dp so that the subtitle sits beneath it.
            constraintSet.connect(this.mSubTitleTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(this.mSubTitleTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainHeight(this.mSubTitleTextView.getId(), ConstraintTool.dpToPx(15, this));
            constraintSet.connect(this.mSubTitleTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

            // The label width is the measured text plus 10 dp; for example, text measuring 52 px
            // gets 52 px plus the pixel value of 10 dp, which leaves room for the right-aligned
            // text.
            TextPaint textPaint = this.mPurchaseTitleTextView.getPaint();
            int textW = (int) textPaint.measureText(this.mPurchaseTitleTextView.getText().toString());
            textW += ConstraintTool.dpToPx(10, this);
            constraintSet.connect(this.mPurchaseTitleTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            constraintSet.constrainWidth(this.mPurchaseTitleTextView.getId(), textW);
            constraintSet.connect(this.mPurchaseTitleTextView.getId(), ConstraintSet.BOTTOM, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(this.mPurchaseTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

            constraintSet.connect(this.mServerInfoTextView.getId(), ConstraintSet.LEFT, this.mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            constraintSet.connect(this.mServerInfoTextView.getId(), ConstraintSet.RIGHT, this.mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            constraintSet.constrainHeight(this.mServerInfoTextView.getId(), ConstraintTool.dpToPx(25, this));
            constraintSet.connect(this.mServerInfoTextView.getId(), ConstraintSet.TOP, this.mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

            constraintSet.connect(this.mRecyclerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            constraintSet.connect(this.mRecyclerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            constraintSet.connect(this.mRecyclerView.getId(), ConstraintSet.TOP, this.mServerInfoTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this));
            // The 65 dp bottom margin matches the collapsed tool view: it sits 25 dp above the
            // bottom and is 40 dp tall, so it fills exactly the strip from 25 dp to 65 dp that the
            // list leaves free.
            constraintSet.connect(this.mRecyclerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this));

            // When expanded, the tool view uses its own reported height from the same 25 dp bottom
            // margin, so any height above 40 dp rises over the bottom of the list.
            int toolViewH = this.mAIAudioToolView.height();
            constraintSet.connect(this.mAIAudioToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            constraintSet.connect(this.mAIAudioToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            constraintSet.connect(this.mAIAudioToolView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));

            if (this.mAIAudioToolView.getHiddenToolView()) {
                constraintSet.constrainHeight(this.mAIAudioToolView.getId(), ConstraintTool.dpToPx(40, this));
            } else {
                constraintSet.constrainHeight(this.mAIAudioToolView.getId(), toolViewH);
            }

            // The popover is constrained only when the flag is set and the view exists; it then
            // covers the whole layout, so its touch listener sees every touch.
            if (this.mShowPopoverView) {
                if (this.mPopoverView != null) {
                    constraintSet.connect(this.mPopoverView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                    constraintSet.connect(this.mPopoverView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                    constraintSet.connect(this.mPopoverView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    constraintSet.connect(this.mPopoverView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                }
            }

            constraintSet.applyTo(this.mConstraintLayout);
        }

        // Visibility is recomputed on every call, so the re-layout in onResume updates the
        // purchase label after the user returns from login or payment, and the label is also
        // hidden while the server is connecting.
        if (XXX.AIPaintingUserType() >= 11 || this.mAIServer.m_connecting) {
            this.mPurchaseTitleTextView.setVisibility(View.INVISIBLE);
        } else {
            this.mPurchaseTitleTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Resets AIServer's mNumberOfRequestIdZero to 0 before closing the server through XXX.
        if (this.mNeedCloseServer) {
            this.mAIServer.mNumberOfRequestIdZero = 0;
            XXX.closeAIServer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume does nothing more, because onCreate's FileIO callback starts the first
        // connection.
        if (this.mNumberOfResume == 0) {
            this.mNumberOfResume += 1;
        } else {
            this.mNumberOfResume += 1;

            if (this.mNeedCloseServer) {
                this.mAIServer.connectAIServer();
            }

            // Later resumes reconnect the server and redo the layout so that purchase visibility
            // and tool view height are current.
            this.makeConstraint();
        }
    }

    /**
     * The arrow always points down, at half the item's height above location; for example,
     * location (300, 900) with an item 200 px tall gives an arrow point of (300, 800).
     */
    public void showCopyTextPopoverView(final String text, View itemView, Point location) {

        //生成气泡
        this.mPopoverView = new PopoverView(itemView.getContext());
        this.mPopoverView.setId(View.generateViewId());
        this.mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
        this.mPopoverView.setArrowPoint(new Point(location.x, location.y - itemView.getHeight() / 2));

        TextView contentTextView = new TextView(itemView.getContext());
        contentTextView.setText("复制");
        contentTextView.setTextColor(Color.DKGRAY);
        contentTextView.setTextSize(14);
        contentTextView.setGravity(Gravity.CENTER);
        contentTextView.getPaint().setFakeBoldText(true);

        // The content is the measured label width plus 15 dp of padding on each side, and it is 30
        // dp high.
        float textW = contentTextView.getPaint().measureText(contentTextView.getText().toString());
        textW += ConstraintTool.dpToPx(15, itemView.getContext());
        textW += ConstraintTool.dpToPx(15, itemView.getContext());
        this.mPopoverView.setContentSize(new Size((int) textW, ConstraintTool.dpToPx(30, itemView.getContext())));
        this.mPopoverView.setContentView(contentTextView);

        // The view is added first, and the flag is set before makeConstraint, because the rebuilt
        // constraint set refers to the popover's id only when mShowPopoverView is true.
        this.mConstraintLayout.addView(this.mPopoverView);
        this.mShowPopoverView = true;
        this.makeConstraint();

        // The popover stays invisible for 100 ms before it shows; the touch guard ignores touches
        // while alpha is 0, so the gesture that opened it cannot also trigger it.
        this.mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPopoverView.setAlpha(1);
            }
        }, 100);

        this.mPopoverView.setOnTouchListener(new View.OnTouchListener() {
            public PointF mStartActionPoint;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, even an ignored one, so views under the full-screen
                // popover never receive touches while it is showing.
                if (AIAudioActivity.this.mPopoverView == null || AIAudioActivity.this.mPopoverView.getAlpha() == 0) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The hit test uses the point where the finger went down, not where it lifted,
                    // so a press that starts on the label and slides off still copies.
                    this.mStartActionPoint = new PointF(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (this.mStartActionPoint == null) {
                        return true;
                    }

                    if (AIAudioActivity.this.mPopoverView.pointIsInContentSize((int) this.mStartActionPoint.x, (int) this.mStartActionPoint.y) == true) {
                        try {
                            ClipboardManager mClipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Any clipboard failure is swallowed, and the popover still closes.
                            mClipboardManager.setPrimaryClip(ClipData.newPlainText("Label", text));
                        } catch (Exception e) {
                        }
                    }

                    // Every finger-up closes the popover, whether or not it copied; after the flag
                    // is cleared, makeConstraint rebuilds the layout without it.
                    AIAudioActivity.this.mConstraintLayout.removeView(AIAudioActivity.this.mPopoverView);
                    AIAudioActivity.this.mPopoverView = null;
                    AIAudioActivity.this.mShowPopoverView = false;

                    AIAudioActivity.this.makeConstraint();
                }

                return true;
            }
        });
    }

    /**
     * The arrow points up when location is in the top half of the window and down otherwise; for
     * example, with a 2000 px window, y = 600 gives Up at 600 plus half the item height, and y =
     * 1400 gives Down at 1400 minus half the item height.
     */
    public void showDeletePopoverView(final GrideModel model, View itemView, Point location) {

        Context context = itemView.getContext();

        //生成气泡
        this.mPopoverView = new PopoverView(context);
        this.mPopoverView.setId(View.generateViewId());

        if (location.y < ConstraintTool.getWindowHeight(itemView.getContext()) / 2) {
            this.mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Up);
            this.mPopoverView.setArrowPoint(new Point(location.x, location.y + itemView.getHeight() / 2));
        } else {
            this.mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);

            this.mPopoverView.setArrowPoint(new Point(location.x, location.y - itemView.getHeight() / 2));
        }

        context = itemView.getContext();
        TextView contentTextView = new TextView(context);
        contentTextView.setText("删除");
        contentTextView.setTextColor(Color.RED);
        contentTextView.setTextSize(14);
        contentTextView.setGravity(Gravity.CENTER);
        contentTextView.getPaint().setFakeBoldText(true);

        float textW = contentTextView.getPaint().measureText(contentTextView.getText().toString());
        textW += ConstraintTool.dpToPx(15, itemView.getContext());
        textW += ConstraintTool.dpToPx(15, itemView.getContext());
        this.mPopoverView.setContentSize(new Size((int) textW, ConstraintTool.dpToPx(30, itemView.getContext())));
        this.mPopoverView.setContentView(contentTextView);

        this.mConstraintLayout.addView(this.mPopoverView);
        this.mShowPopoverView = true;
        this.makeConstraint();

        this.mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPopoverView.setAlpha(1);
            }
        }, 100);

        this.mPopoverView.setOnTouchListener(new View.OnTouchListener() {
            public PointF mStartActionPoint;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed and ignored while the popover is gone or still invisible
                // during its 100 ms fade-in.
                if (mPopoverView == null || mPopoverView.getAlpha() == 0) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.mStartActionPoint = new PointF(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (this.mStartActionPoint == null) {
                        return true;
                    }

                    if (AIAudioActivity.this.mPopoverView.pointIsInContentSize((int) this.mStartActionPoint.x, (int) this.mStartActionPoint.y) == true) {
                        // The model is found by reference, not by equal values, so the adapter's
                        // notification gets the index of this exact entry.
                        int position = 0;
                        for (int i = 0; i < AIAudioActivity.this.mRecyclerViewAdapter.mModelList.size(); i++) {
                            if (model == AIAudioActivity.this.mRecyclerViewAdapter.mModelList.get(i)) {
                                position = i;
                                break;
                            }
                        }

                        // The entry is removed from the list and the adapter told about that
                        // single position, so the list animates the removal rather than fully
                        // reloading.
                        AIAudioActivity.this.mRecyclerViewAdapter.mModelList.remove(model);
                        AIAudioActivity.this.mRecyclerViewAdapter.notifyItemRemoved(position);
                        // The history is saved before the audio file is deleted; if saving throws,
                        // the deletion is skipped, and a File.delete that fails just returns false
                        // unnoticed.
                        try {
                            AIAudioActivity.this.mFileIO.saveHistoryListFile();

                            File file = new File(model.m_audio_file_name);
                            file.delete();
                        } catch (Exception e) {
                        }
                    }

                    // A finger-up outside the label also closes the popover without deleting
                    // anything, and the layout is rebuilt without it.
                    AIAudioActivity.this.mConstraintLayout.removeView(AIAudioActivity.this.mPopoverView);
                    AIAudioActivity.this.mPopoverView = null;
                    AIAudioActivity.this.mShowPopoverView = false;

                    AIAudioActivity.this.makeConstraint();
                }

                return true;
            }
        });
    }

}
