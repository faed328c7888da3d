/*
 * Builds a settings screen in code: a dark root ConstraintLayout holds a toolbar row and a
 * ScrollView whose content lists ListCellView rows for drafts, account, membership, promotion and
 * contact, then the version and legal links. onCreate creates every view with a generated id and
 * wires its clicks. makeConstraint lays out both layouts with fresh ConstraintSets and finishes by
 * calling updateCell, which sets texts, visibility and the membership and promotion handlers from
 * XXX. onResume and each popover open or close rerun makeConstraint. Three rows share one popover
 * slot, mPopoverView plus mShowPopoverView, which must be attached and flagged before the relayout
 * that pins it full-screen.
 */
package com.torderix.demo.Setting;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Camera.ExportAnmateDialog;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.Promotion.PromotionActivity;
import com.torderix.demo.Promotion.PromotionActivity_New;
import com.torderix.demo.Promotion.PromotionRulesActivity;
import com.torderix.demo.R;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity whose whole view tree is built in Java rather than inflated, so every child gets an id
 * from View.generateViewId; ConstraintSet refers to views only by id, and a view without one could
 * not be constrained.
 */
public class SettingActivity extends AppCompatActivity {
    private ConstraintLayout mConstraintLayout;
    private View mBackgroundView;
    private Toolbar mNavigationBar;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    /**
     * Public, unlike the other views. The scroll view fills the space under the toolbar, and its
     * single child mScrollConstraintLayout carries every section, so the scrollable height grows
     * with the chain of rows that makeConstraint ties together.
     */
    public ScrollView mScrollView = null;
    public ConstraintLayout mScrollConstraintLayout = null;
    /**
     * Single slot for whichever popover is open: clear drafts, delete account or exchange code.
     * Opening one assigns a new view here, and each close path removes it from mConstraintLayout
     * and sets this back to null.
     */
    private PopoverView mPopoverView;
    /**
     * Gates the popover constraints in makeConstraint together with a null check on mPopoverView.
     * It is set true right after the popover is added and reset to false alongside the null
     * assignment on every close path.
     */
    private boolean mShowPopoverView = false;

    /**
     * Each section is a title TextView followed by ListCellView rows; titles and rows are siblings
     * inside mScrollConstraintLayout, and their vertical order comes only from the TOP anchors set
     * in makeConstraint.
     */
    private TextView mHistoryCellTitleTextView;
    private ListCellView mClearHistoryCell;

    private TextView mUserTitleTextView;
    /**
     * mLoginCell and mPhoneCell are anchored to the same spot under the user title; updateCell
     * makes exactly one of them visible depending on XXX.isLogin().
     */
    private ListCellView mLoginCell;
    private ListCellView mPhoneCell;
    private ListCellView mLogoutCell;
    private ListCellView mDeleteUserCell;

    private TextView mVIPTitleTextView;
    private ListCellView mVIPCell;
    private ListCellView mExchangeCodeCell;
    private TextView mPromotionTitleTextView;
    private ListCellView mPromotionCell;

    private TextView mContactTitleTextView;
    private ListCellView mWeChatCell;
    private ListCellView mTikTokCell;
    private ListCellView mEmailCell;

    private TextView mVersionTextView;
    private TextView mAdMsgTextView;
    private TextView mTermsOfUseTextView;
    private View mSplitLineView;
    private TextView mPrivacyPolicyTextView;
    private TextView mCopyrightTextView;

    /**
     * Runs the full layout pass, and with it updateCell, each time the screen comes back to the
     * front. This is how login and membership changes made in LoginActivity, WXPayEntryActivity or
     * the other screens started from here show up without rebuilding any views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        makeConstraint();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Brings the rows in line with XXX state and is called at the end of every makeConstraint. It
     * sets which account rows are visible, the texts of the phone, logout and VIP rows, and the
     * click handlers of the VIP and promotion rows. It changes no constraints; the matching choice
     * of anchor for mVIPTitleTextView is made in makeConstraint just before this runs.
     */
    protected void updateCell(){
        if (XXX.isLogin()){
            // loginType 0 puts XXX.phone() into the status row; every other login type puts
            // XXX.nickname() there instead.
            if (XXX.loginType() == 0){
                mPhoneCell.mAnimationTextView.setMsg("你已手机登录(" + XXX.phone() + ")", false);
            }else{
                mPhoneCell.mAnimationTextView.setMsg("你已微信登录(" + XXX.nickname() + ")", false);
            }
            // INVISIBLE keeps each hidden row's size and position, so visibility alone does not
            // close gaps; makeConstraint decides whether the membership section sits under
            // mDeleteUserCell or directly under mLoginCell.
            mLoginCell.setVisibility(View.INVISIBLE);
            mPhoneCell.setVisibility(View.VISIBLE);
            mLogoutCell.setVisibility(View.VISIBLE);
            // The logout label and border are reset on every pass because the logout handler
            // replaces this label with progress and result texts.
            mLogoutCell.mAnimationTextView.setMsg("退出登录", false);
            mLogoutCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short_Bottom_Long);
            mDeleteUserCell.setVisibility(View.VISIBLE);
        }else{
            mLoginCell.setVisibility(View.VISIBLE);
            mPhoneCell.setVisibility(View.INVISIBLE);
            mLogoutCell.setVisibility(View.INVISIBLE);
            mLoginCell.mAnimationTextView.setMsg("登录现有用户", false);
            mLogoutCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short);
            mDeleteUserCell.setVisibility(View.INVISIBLE);
        }

        // userType above zero counts as a member. Type 1 keeps the plain title with a one-line
        // message at text size 14. Types 2, 3 and 4 choose a day, month or year title and show
        // purchaseTime to expiredTime at size 12. A type above 4 also takes the inner else branch,
        // keeps whatever title text was set before, and only drops the size to 12.
        if (XXX.userType() > 0){
            if (XXX.userType() == 1){
                mVIPTitleTextView.setText("会员");
                mVIPCell.mAnimationTextView.setMsg("您已经是永久会员", false);
                mVIPCell.mAnimationTextView.mMsgTextView.setTextSize(14);
            }else{
                if (XXX.userType() == 2){
                    mVIPTitleTextView.setText("一天会员");
                    mVIPCell.mAnimationTextView.setMsg(XXX.purchaseTime() + " 至 " + XXX.expiredTime(), false);
                }else if (XXX.userType() == 3){
                    mVIPTitleTextView.setText("一月会员");
                    mVIPCell.mAnimationTextView.setMsg(XXX.purchaseTime() + " 至 " + XXX.expiredTime(), false);
                }else if (XXX.userType() == 4){
                    mVIPTitleTextView.setText("一年会员");
                    mVIPCell.mAnimationTextView.setMsg(XXX.purchaseTime() + " 至 " + XXX.expiredTime(), false);
                }
                mVIPCell.mAnimationTextView.mMsgTextView.setTextSize(12);
            }
            // Members get no click handler, so a tap on the VIP row does nothing; the non-member
            // branch below installs a fresh handler on each pass.
            mVIPCell.setOnClickListener(null);
        }else{
            mVIPTitleTextView.setText("会员");
            mVIPCell.mAnimationTextView.setMsg("购买会员", false);
            mVIPCell.mAnimationTextView.mMsgTextView.setTextSize(14);
            // Buying needs an account. A logged-out tap opens LoginActivity and a logged-in tap
            // opens WXPayEntryActivity. The login check runs at tap time, not when this listener
            // is installed, so a login made elsewhere counts even before the next relayout.
            mVIPCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!XXX.isLogin()){
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        SettingActivity.this.startActivity(intent);
                    }else{
                        Intent intent = new Intent(SettingActivity.this, WXPayEntryActivity.class);
                        SettingActivity.this.startActivity(intent);
                    }
                }
            });
        }

        // Reinstalled on every updateCell call, each time replacing the previous listener. The
        // decision runs at tap time: logged out goes to login; XXX.x() false shows a two-button
        // dialog leading to the rules page or the payment screen; XXX.x() true opens a promotion
        // page, and asks which one only when a promotion code is already stored.
        mPromotionCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!XXX.isLogin()){
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    SettingActivity.this.startActivity(intent);
                }else{
                    if (!XXX.x()){
                        // The dialog body is an ExportAnmateDialog view placed inside an
                        // AlertDialog. Its cancel and ok text views act as the two buttons, and
                        // each listener dismisses the dialog before starting the next activity, so
                        // the dialog does not stay over the returning screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        final ExportAnmateDialog messageDialog = new ExportAnmateDialog(SettingActivity.this);
                        messageDialog.mMsgTextView.setText("成为代理需要成为会员并购买销售代理权、具体推广方式与佣金计算规则可点击查看推广规则");
                        messageDialog.mMsgTextView.setGravity(Gravity.CENTER);
                        messageDialog.mCancelTextView.setText("查看推广规则");
                        messageDialog.mOkTextView.setText("购买会员");
                        builder.setView(messageDialog);
                        builder.setCancelable(false);
                        final AlertDialog alertDialog = builder.create();
                        // Touching outside closes this first dialog; the chooser dialog below
                        // makes no such call.
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        Window window = alertDialog.getWindow();
                        // The window size is set after show(), from ConstraintTool.dpToPx of 250
                        // by 160, so the dialog takes a fixed size rather than wrapping its
                        // content.
                        window.setLayout(ConstraintTool.dpToPx(250, SettingActivity.this),
                                ConstraintTool.dpToPx(160, SettingActivity.this));
                        messageDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                Intent intent1 = new Intent(SettingActivity.this, PromotionRulesActivity.class);
                                SettingActivity.this.startActivity(intent1);
                            }
                        });
                        messageDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                Intent intent1 = new Intent(SettingActivity.this, WXPayEntryActivity.class);
                                SettingActivity.this.startActivity(intent1);
                            }
                        });
                    }else{
                        // A null or empty stored code skips the chooser and goes straight to
                        // PromotionActivity_New. Only a non-empty code offers the choice between
                        // PromotionActivity on the cancel button and PromotionActivity_New on the
                        // ok button.
                        String nPromotionCode = XXX.getPromotionCode();
                        if (nPromotionCode == null || nPromotionCode.length() == 0){
                            Intent intent = new Intent(SettingActivity.this, PromotionActivity_New.class);
                            SettingActivity.this.startActivity(intent);
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            final ExportAnmateDialog messageDialog = new ExportAnmateDialog(SettingActivity.this);
                            messageDialog.mMsgTextView.setText("选择推广页面");
                            messageDialog.mMsgTextView.setGravity(Gravity.CENTER);
                            messageDialog.mCancelTextView.setText("老版推广");
                            messageDialog.mOkTextView.setText("新版推广");
                            builder.setView(messageDialog);
                            // With setCancelable(false) and no outside-touch setting, neither the
                            // back key nor a touch outside closes this chooser. The two text-view
                            // buttons close it, each dismissing before starting its activity.
                            builder.setCancelable(false);
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            Window window = alertDialog.getWindow();
                            window.setLayout(ConstraintTool.dpToPx(230, SettingActivity.this),
                                    ConstraintTool.dpToPx(120, SettingActivity.this));
                            messageDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    Intent intent1 = new Intent(SettingActivity.this, PromotionActivity.class);
                                    SettingActivity.this.startActivity(intent1);
                                }
                            });
                            messageDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    Intent intent1 = new Intent(SettingActivity.this, PromotionActivity_New.class);
                                    SettingActivity.this.startActivity(intent1);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything is built before setContentView. The root holds the background, toolbar, back
        // button, title and scroll view as siblings, and children draw in the order they were
        // added: the background, added first, stays behind the rest, and a popover added later
        // lies on top of all of them.
        mConstraintLayout = new ConstraintLayout(this);
        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        // The back icon bitmap is set through AllSmallTool.asyncSetImageBitmap; a tap on the icon
        // simply finishes this activity and returns to whatever started it.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("设置");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        // ScrollView accepts a single direct child, so every section title and row goes into
        // mScrollConstraintLayout and never into the scroll view itself.
        mScrollView = new ScrollView(this);
        mScrollView.setId(View.generateViewId());
        mConstraintLayout.addView(mScrollView);
        mScrollConstraintLayout = new ConstraintLayout(this);
        mScrollView.addView(mScrollConstraintLayout);

        mHistoryCellTitleTextView = new TextView(this);
        mHistoryCellTitleTextView.setId(View.generateViewId());
        mHistoryCellTitleTextView.setText("草稿箱");
        mHistoryCellTitleTextView.setTextColor(Color.LTGRAY);
        mHistoryCellTitleTextView.setTextSize(14);
        mHistoryCellTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mHistoryCellTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mHistoryCellTitleTextView);
        mClearHistoryCell = new ListCellView(this);
        mClearHistoryCell.setId(View.generateViewId());
        mClearHistoryCell.mAnimationTextView.setMsg("清空草稿箱", false);
        mScrollConstraintLayout.addView(mClearHistoryCell);
        // Opens a confirmation popover under the row. The arrow point is the cell's bottom centre
        // in screen coordinates: a cell at (0, 600) that is 1080 wide and 120 high gives (540,
        // 720). The content is one red label, and its box width is the measured text width plus
        // dpToPx(15) on each side.
        mClearHistoryCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int [] location = new int[2];
                view.getLocationOnScreen(location);
                mPopoverView = new PopoverView(view.getContext());
                mPopoverView.setId(View.generateViewId());
                mPopoverView.setArrowPoint(new Point(location[0] + view.getWidth()/2, location[1] + view.getHeight()));

                TextView textView = new TextView(view.getContext());
                textView.setText("删除草稿箱所有记录");
                textView.setTextColor(Color.RED);
                textView.setTextSize(14);
                textView.setGravity(Gravity.CENTER);
                textView.getPaint().setFakeBoldText(true);
                float width = textView.getPaint().measureText(textView.getText().toString());
                width += ConstraintTool.dpToPx(15, SettingActivity.this);
                width += ConstraintTool.dpToPx(15, SettingActivity.this);
                int contentWidth = (int) width;
                mPopoverView.setContentSize(new Size(contentWidth, ConstraintTool.dpToPx(30, view.getContext())));
                mPopoverView.setContentView(textView);

                // Order matters here. The popover must be a child of mConstraintLayout and
                // mShowPopoverView must be true before makeConstraint runs; otherwise the fresh
                // ConstraintSet would not tie it to the four parent edges and it would not cover
                // the screen.
                mConstraintLayout.addView(mPopoverView);
                mShowPopoverView = true;
                makeConstraint();

                // It starts fully transparent and turns opaque when the post with delay 100 runs;
                // until then the touch listener treats alpha 0 as not yet open and swallows every
                // touch.
                mPopoverView.setAlpha(0.0f);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPopoverView.setAlpha(1.0f);
                    }
                }, 100);

                // Full-screen touch handler for the popover. It returns true for every event, so
                // rows beneath get no touches while it is open. The decision is made on ACTION_UP,
                // using where the press began rather than where it ended. A press that began
                // during the transparent phase never records a start point, so its ACTION_UP is
                // ignored and the popover stays open.
                mPopoverView.setOnTouchListener(new View.OnTouchListener() {
                    PointF mStartActionPoint;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Also covers events that arrive after another close path has already set
                        // the slot to null.
                        if (mPopoverView == null || mPopoverView.getAlpha() == 0){
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN){
                            mStartActionPoint = new PointF(event.getX(), event.getY());
                        }else if (event.getAction() == MotionEvent.ACTION_UP){
                            if (mStartActionPoint == null)
                                return true;
                            // Only a press that began inside the content box deletes the drafts; a
                            // press anywhere else just closes the popover below. The deletion is
                            // wrapped so that a thrown exception only prints its stack trace and
                            // the code still goes on to the flag and the removal.
                            if (mPopoverView.pointIsInContentSize((int)mStartActionPoint.x, (int)mStartActionPoint.y)){
                                try {
                                    // getHistoryRootDir gives the drafts root path, and deleteFile
                                    // removes that whole tree, including the root directory
                                    // itself.
                                    String rootPath = WindowInfo_FileIO.getHistoryRootDir(SettingActivity.this);
                                    File tempFile =new File(rootPath);
                                    deleteFile(tempFile);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Set on the shared MainApplication instance after every attempt,
                                // including one that threw, because the catch above only logs.
                                MainApplication.mApplication.mHistoryChanged = true;
                            }
                            // Every ACTION_UP that has a recorded start closes the popover: remove
                            // it from the root, clear the slot and the flag, then rerun
                            // makeConstraint so the new sets no longer include it.
                            mConstraintLayout.removeView(mPopoverView);
                            mPopoverView = null;
                            mShowPopoverView = false;
                            makeConstraint();
                        }
                        return true;
                    }
                });
            }
        });

        mUserTitleTextView = new TextView(this);
        mUserTitleTextView.setId(View.generateViewId());
        mUserTitleTextView.setText("用户");
        mUserTitleTextView.setTextColor(Color.LTGRAY);
        mUserTitleTextView.setTextSize(14);
        mUserTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mUserTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mUserTitleTextView);

        // Shown only while logged out; it anchors the membership section in that state, as set in
        // makeConstraint.
        mLoginCell = new ListCellView(this);
        mLoginCell.setId(View.generateViewId());
        mLoginCell.mAnimationTextView.setMsg("登录账号", false);
        mLoginCell.setBorderStyle(ListCellView.mBorderStyle_Top_Bottom_Long);
        mScrollConstraintLayout.addView(mLoginCell);
        mLoginCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });

        mPhoneCell = new ListCellView(this);
        mPhoneCell.setId(View.generateViewId());
        mPhoneCell.setBorderStyle(ListCellView.mBorderStyle_Top_Long);
        mScrollConstraintLayout.addView(mPhoneCell);

        // Visible only while logged in. Its label is replaced by progress and result texts during
        // a logout, and updateCell restores it on the next pass.
        mLogoutCell = new ListCellView(this);
        mLogoutCell.setId(View.generateViewId());
        mLogoutCell.mAnimationTextView.setMsg("退出登录", false);
        mLogoutCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short_Bottom_Long);
        mScrollConstraintLayout.addView(mLogoutCell);
        // Shows animated progress text, then calls XXX.logout() on a new thread so the call stays
        // off the main thread. Every later change to the row is posted through
        // AllSmallTool.postOnMainThread, since views may only be touched from the main thread.
        mLogoutCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogoutCell.mAnimationTextView.setMsg("正在退出中", true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String jsString = XXX.logout();
                            // Posted before the reply is parsed, so the layout and updateCell
                            // rerun with delay 100 whatever the result. If XXX now reports logged
                            // out, the account rows switch and the membership section moves up
                            // under mLoginCell.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SettingActivity.this.makeConstraint();
                                }
                            }, 100);

                            // The reply is read as a JSON object with errorNo and errorMsg. getInt
                            // and getString throw JSONException when a key is missing, which lands
                            // in the catch and its unknown-error text. errorNo 0 shows the success
                            // text; any other value shows errorMsg when it is non-empty, and
                            // otherwise the unknown-error text, which the logout label replaces
                            // after a further 2000.
                            JSONObject jsonObject = new JSONObject(jsString);
                            int errorNo = jsonObject.getInt("errorNo");
                            String errorMsg = jsonObject.getString("errorMsg");
                            if (errorNo == 0){
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLogoutCell.mAnimationTextView.setMsg("退出成功", false);
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 2000);
                                    }
                                }, 100);
                            }else{
                                if (errorMsg != null && errorMsg.length() > 0){
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLogoutCell.mAnimationTextView.setMsg(errorMsg, false);
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            }, 2000);
                                        }
                                    }, 100);
                                }else{
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLogoutCell.mAnimationTextView.setMsg("未知错误", false);
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mLogoutCell.mAnimationTextView.setMsg("退出登录", false);
                                                }
                                            }, 2000);
                                        }
                                    }, 100);
                                }
                            }
                        }catch (Exception e){
                            // Any exception from logout or from parsing ends here: the row shows
                            // the unknown-error text, and a second post with delay 2000 puts back
                            // the logout label so the row can be tapped again.
                            e.printStackTrace();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLogoutCell.mAnimationTextView.setMsg("未知错误", false);
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLogoutCell.mAnimationTextView.setMsg("退出登录", false);
                                        }
                                    }, 2000);
                                }
                            }, 100);
                        }
                    }
                }).start();
            }
        });

        mDeleteUserCell = new ListCellView(this);
        mDeleteUserCell.setId(View.generateViewId());
        mDeleteUserCell.mAnimationTextView.setMsg("注销账号", false);
        mDeleteUserCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short_Bottom_Long);
        mScrollConstraintLayout.addView(mDeleteUserCell);
        // The popover shape depends on XXX.loginType(). Type 0 puts the arrow at the row's top
        // centre pointing down, e.g. a row at (0, 900) and 1080 wide gives (540, 900), with a
        // DeleteUserView box as wide as the window minus dpToPx(20) and dpToPx(80) tall. Every
        // other type puts the arrow at the bottom centre pointing up, with a DeleteWeChatUserView
        // sized to its button text.
        mDeleteUserCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int [] location = new int[2];
                view.getLocationOnScreen(location);
                mPopoverView = new PopoverView(view.getContext());
                mPopoverView.setId(View.generateViewId());
                if (XXX.loginType() == 0){
                    mPopoverView.setArrowPoint(new Point(location[0] + view.getWidth()/2, location[1]));
                    mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);

                    DeleteUserView deleteUserView = new DeleteUserView(view.getContext());
                    mPopoverView.setContentSize(new Size(ConstraintTool.getWindowWidth(view.getContext()) - ConstraintTool.dpToPx(20, view.getContext()), ConstraintTool.dpToPx(80, view.getContext())));
                    mPopoverView.setContentView(deleteUserView);

                    // The content view reports completion through this listener, which runs the
                    // same close sequence as a tap on the popover: remove, clear the slot and the
                    // flag, then relayout so updateCell reflects the new account state.
                    deleteUserView.setOnDeleteUserListener(new DeleteUserView.OnDeleteUserListener() {
                        @Override
                        public void onDeleteUserComplete() {
                            mConstraintLayout.removeView(mPopoverView);
                            mPopoverView = null;
                            mShowPopoverView = false;
                            makeConstraint();
                        }
                    });
                }else{
                    mPopoverView.setArrowPoint(new Point(location[0] + view.getWidth()/2, location[1] + view.getHeight()));
                    mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Up);

                    DeleteWeChatUserView deleteUserView = new DeleteWeChatUserView(view.getContext());

                    // The box width is the measured text of the continue-delete button plus
                    // dpToPx(30) on each side, so longer text gives a wider box; the height is
                    // fixed at dpToPx(40).
                    float textWidth = deleteUserView.mContinueDeleteUser.mMsgTextView.getPaint().
                            measureText(deleteUserView.mContinueDeleteUser.mMsgTextView.getText().toString());

                    textWidth += ConstraintTool.dpToPx(30, SettingActivity.this);
                    textWidth += ConstraintTool.dpToPx(30, SettingActivity.this);

                    int width = (int) textWidth;
                    mPopoverView.setContentSize(new Size(width, ConstraintTool.dpToPx(40, view.getContext())));
                    mPopoverView.setContentView(deleteUserView);

                    deleteUserView.setOnDeleteWeChatUserListener(new DeleteWeChatUserView.OnDeleteWeChatUserListener() {
                        @Override
                        public void onDeleteWeChatUserComplete() {
                            mConstraintLayout.removeView(mPopoverView);
                            mPopoverView = null;
                            mShowPopoverView = false;
                            makeConstraint();
                        }
                    });
                }


                // Same opening order as the drafts popover: attach to the root, raise the flag,
                // lay out full-screen, then become opaque after delay 100.
                mConstraintLayout.addView(mPopoverView);
                mShowPopoverView = true;
                makeConstraint();

                mPopoverView.setAlpha(0.0f);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPopoverView.setAlpha(1.0f);
                    }
                }, 100);

                // Unlike the drafts popover, this handler takes no action on the content itself:
                // any ACTION_UP after a recorded ACTION_DOWN closes the popover.
                mPopoverView.setOnTouchListener(new View.OnTouchListener() {
                    PointF mStartActionPoint;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mPopoverView == null || mPopoverView.getAlpha() == 0){
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN){
                            mStartActionPoint = new PointF(event.getX(), event.getY());
                        }else if (event.getAction() == MotionEvent.ACTION_UP){
                            if (mStartActionPoint == null)
                                return true;
                            mPopoverView.pointIsInContentSize((int)mStartActionPoint.x, (int)mStartActionPoint.y);
                            mConstraintLayout.removeView(mPopoverView);
                            mPopoverView = null;
                            mShowPopoverView = false;
                            makeConstraint();
                        }
                        return true;
                    }
                });
            }
        });

        // The VIP title and the two membership rows share the colour 0xffe9cd6b, while the other
        // section titles use LTGRAY; updateCell later replaces this title text according to
        // userType.
        mVIPTitleTextView = new TextView(this);
        mVIPTitleTextView.setId(View.generateViewId());
        mVIPTitleTextView.setText("会员");
        mVIPTitleTextView.setTextColor(0xffe9cd6b);
        mVIPTitleTextView.setTextSize(14);
        mVIPTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mVIPTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mVIPTitleTextView);

        // The VIP row gets neither text nor handler here; updateCell, reached through the
        // makeConstraint call at the end of onCreate, sets both before the screen is first shown.
        mVIPCell = new ListCellView(this);
        mVIPCell.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mVIPCell);
        mVIPCell.mAnimationTextView.setTextColor(0xffe9cd6b);

        mExchangeCodeCell = new ListCellView(this);
        mExchangeCodeCell.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mExchangeCodeCell);
        mExchangeCodeCell.mAnimationTextView.setTextColor(0xffe9cd6b);
        mExchangeCodeCell.mAnimationTextView.setMsg("兑换码兑换会员", false);
        // The row only has height, and so can only be tapped, when makeConstraint sees userType 0
        // with loginType 1. A logged-out tap goes to LoginActivity, and a logged-in tap returns
        // early when XXX.x() is true. Otherwise a popover opens above the row with the arrow at
        // its top centre pointing down, and an ExchangeCodeView as wide as the window minus
        // dpToPx(20) and dpToPx(80) tall.
        mExchangeCodeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!XXX.isLogin()){
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    SettingActivity.this.startActivity(intent);
                }else{
                    if (XXX.x()){
                        return;
                    }

                    int [] location = new int[2];
                    view.getLocationOnScreen(location);
                    mPopoverView = new PopoverView(view.getContext());
                    mPopoverView.setId(View.generateViewId());

                    mPopoverView.setArrowPoint(new Point(location[0] + view.getWidth()/2, location[1]));
                    mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);

                    ExchangeCodeView exchangeCodeView = new ExchangeCodeView(view.getContext());
                    mPopoverView.setContentSize(new Size(ConstraintTool.getWindowWidth(view.getContext()) - ConstraintTool.dpToPx(20, view.getContext()), ConstraintTool.dpToPx(80, view.getContext())));
                    mPopoverView.setContentView(exchangeCodeView);

                    // onExchangeComplete closes the popover the same way a tap on it does, and the
                    // relayout it triggers reruns updateCell, so any membership change XXX now
                    // reports appears right away.
                    exchangeCodeView.setOnExchangeListener(new ExchangeCodeView.OnExchangeListener() {
                        @Override
                        public void onExchangeComplete() {
                            mConstraintLayout.removeView(mPopoverView);
                            mPopoverView = null;
                            mShowPopoverView = false;
                            makeConstraint();
                        }
                    });

                    mConstraintLayout.addView(mPopoverView);
                    mShowPopoverView = true;
                    makeConstraint();

                    mPopoverView.setAlpha(0.0f);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mPopoverView.setAlpha(1.0f);
                        }
                    }, 100);

                    // Same close rule as the account-deletion popover: any press that began after
                    // the fade-in closes it on ACTION_UP.
                    mPopoverView.setOnTouchListener(new View.OnTouchListener() {
                        PointF mStartActionPoint;
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (mPopoverView == null || mPopoverView.getAlpha() == 0){
                                return true;
                            }
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                mStartActionPoint = new PointF(event.getX(), event.getY());
                            }else if (event.getAction() == MotionEvent.ACTION_UP){
                                if (mStartActionPoint == null)
                                    return true;
                                mPopoverView.pointIsInContentSize((int)mStartActionPoint.x, (int)mStartActionPoint.y);
                                mConstraintLayout.removeView(mPopoverView);
                                mPopoverView = null;
                                mShowPopoverView = false;
                                makeConstraint();
                            }
                            return true;
                        }
                    });
                }
            }
        });

        mPromotionTitleTextView = new TextView(this);
        mPromotionTitleTextView.setId(View.generateViewId());
        mPromotionTitleTextView.setText("推广");
        mPromotionTitleTextView.setTextColor(Color.LTGRAY);
        mPromotionTitleTextView.setTextSize(14);
        mPromotionTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mPromotionTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mPromotionTitleTextView);

        // No click handler is set here; updateCell installs one on every layout pass, and that is
        // the only place the promotion row becomes clickable.
        mPromotionCell = new ListCellView(this);
        mPromotionCell.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mPromotionCell);

        mPromotionCell.mAnimationTextView.setTextColor(Color.LTGRAY);
        mPromotionCell.mAnimationTextView.setMsg("加入推广联盟、赚取分销提成", false);

        mContactTitleTextView = new TextView(this);
        mContactTitleTextView.setId(View.generateViewId());
        mContactTitleTextView.setText("联系我");
        mContactTitleTextView.setTextColor(Color.LTGRAY);
        mContactTitleTextView.setTextSize(14);
        mContactTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mContactTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mContactTitleTextView);
        mWeChatCell = new ListCellView(this);
        mWeChatCell.setId(View.generateViewId());
        // The row shows the id with a right-hand button enabled by setShowRight. Only
        // mRightTextView gets a listener, so a tap on the rest of the row does nothing.
        mWeChatCell.mAnimationTextView.setMsg("微信 : " + "demo_wechat_id", false);
        mWeChatCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mWeChatCell.mRightTextView.mMsgTextView.setText("打开");
        mWeChatCell.setShowRight(true);
        mWeChatCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short);
        mScrollConstraintLayout.addView(mWeChatCell);
        // Copies the id to the clipboard and shows an animated note, then after delay 2000
        // restores the row text and tries to launch the app.
        mWeChatCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "demo_wechat_id");
                clipboard.setPrimaryClip(clip);
                mWeChatCell.mAnimationTextView.setMsg("已复制微信号、正在打开微信", true);

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mWeChatCell.mAnimationTextView.setMsg("微信 : " + "demo_wechat_id", false);
                        // getLaunchIntentForPackage returns null when no launchable package by
                        // that name is installed. Starting a null intent throws, and the catch
                        // then shows the not-installed text for another 2000 before restoring the
                        // row.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        try{
                            SettingActivity.this.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            mWeChatCell.mAnimationTextView.setMsg("未安装微信应用", false);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWeChatCell.mAnimationTextView.setMsg("微信 : " + "demo_wechat_id", false);
                                }
                            }, 2000);
                        }
                    }
                }, 2000);
            }
        });

        mEmailCell = new ListCellView(this);
        mEmailCell.setId(View.generateViewId());
        mEmailCell.mAnimationTextView.setMsg("邮箱 : contact@studio.example", false);
        mEmailCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mEmailCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short);
        mScrollConstraintLayout.addView(mEmailCell);
        mEmailCell.mRightTextView.mMsgTextView.setText("复制");
        mEmailCell.setShowRight(true);
        // Copy only, with no app launch: the confirmation text stays for 4000, twice as long as
        // the notes on the other two contact rows, before the address line is restored.
        mEmailCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "contact@studio.example");
                clipboard.setPrimaryClip(clip);
                mEmailCell.mAnimationTextView.setMsg("已复邮箱到剪贴板", false);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEmailCell.mAnimationTextView.setMsg("邮箱 : contact@studio.example", false);
                    }
                }, 4000);
            }
        });

        mTikTokCell = new ListCellView(this);
        mTikTokCell.setId(View.generateViewId());
        mTikTokCell.mAnimationTextView.setMsg("抖音 : TordeRix", false);
        mTikTokCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTikTokCell.setBorderStyle(ListCellView.mBorderStyle_Top_Short_Bottom_Long);
        mScrollConstraintLayout.addView(mTikTokCell);
        mTikTokCell.mRightTextView.mMsgTextView.setText("打开");
        mTikTokCell.setShowRight(true);
        // Same copy-then-launch sequence as mWeChatCell, but the launch uses an intent carrying
        // only a custom-scheme data URI. When no installed activity resolves that URI,
        // startActivity throws ActivityNotFoundException and the not-installed text appears for
        // 2000.
        mTikTokCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "TordeRix");
                clipboard.setPrimaryClip(clip);
                mTikTokCell.mAnimationTextView.setMsg("已复制抖音号、正在打开抖音", true);

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mTikTokCell.mAnimationTextView.setMsg("抖音 : TordeRix", false);
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("snssdk1128://user/profile/10000000000"));
                        try{
                            SettingActivity.this.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            mTikTokCell.mAnimationTextView.setMsg("未安装抖音应用", false);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTikTokCell.mAnimationTextView.setMsg("抖音 : TordeRix", false);
                                }
                            }, 2000);
                        }
                    }
                }, 2000);
            }
        });

        String pkName = getPackageName();
        // versionName starts empty, so a NameNotFoundException leaves the version line showing the
        // bare prefix followed by a space.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkName, 0);
            versionName = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        mVersionTextView = new TextView(this);
        mVersionTextView.setId(View.generateViewId());
        mVersionTextView.setText("Flow Photo " + versionName);
        mVersionTextView.setTextColor(Color.LTGRAY);
        mVersionTextView.setTextSize(14);
        mVersionTextView.setGravity(Gravity.CENTER);
        mVersionTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mVersionTextView);

        // A centred tagline that spans the page minus 10 dp on each side; the two legal links are
        // hung directly below it.
        mAdMsgTextView = new TextView(this);
        mAdMsgTextView.setId(View.generateViewId());
        mAdMsgTextView.setText("专业玩图、玩视频、玩动态照片");
        mAdMsgTextView.setTextColor(0xff777777);
        mAdMsgTextView.setTextSize(12);
        mAdMsgTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mAdMsgTextView);

        mTermsOfUseTextView = new TextView(this);
        mTermsOfUseTextView.setId(View.generateViewId());
        mTermsOfUseTextView.setText("用户条例");
        mTermsOfUseTextView.setTextColor(0xff777777);
        mTermsOfUseTextView.setTextSize(12);
        mTermsOfUseTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mScrollConstraintLayout.addView(mTermsOfUseTextView);
        mTermsOfUseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, TermsOfUseActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });

        // A 1 dp vertical rule in the page centre. makeConstraint hangs the terms link on its left
        // and the privacy link on its right, each 5 dp away, so the two links meet around the
        // middle of the screen.
        mSplitLineView = new View(this);
        mSplitLineView.setId(View.generateViewId());
        mSplitLineView.setBackgroundColor(0xff777777);
        mScrollConstraintLayout.addView(mSplitLineView);

        mPrivacyPolicyTextView = new TextView(this);
        mPrivacyPolicyTextView.setId(View.generateViewId());
        mPrivacyPolicyTextView.setText("隐私政策");
        mPrivacyPolicyTextView.setTextColor(0xff777777);
        mPrivacyPolicyTextView.setTextSize(12);
        mPrivacyPolicyTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mScrollConstraintLayout.addView(mPrivacyPolicyTextView);
        mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });

        mCopyrightTextView = new TextView(this);
        mCopyrightTextView.setId(View.generateViewId());
        mCopyrightTextView.setText("版权© 2021 示例工作室-保留所有权利");
        mCopyrightTextView.setTextColor(0xff777777);
        mCopyrightTextView.setTextSize(12);
        mCopyrightTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mCopyrightTextView);

        // Content is laid out behind the status bar, whose colour is made transparent; for this
        // reason makeConstraint moves the toolbar down by ConstraintTool.getStatusBarHeight
        // instead of 0.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // makeConstraint runs before setContentView: the sets only need the views to be children
        // of their layouts, and its closing updateCell call fills the VIP row and installs the
        // membership and promotion handlers before the screen is first shown.
        makeConstraint();
        setContentView(mConstraintLayout);
    }

    /**
     * Recursive delete of a file or directory tree. Children are deleted first because File.delete
     * fails on a non-empty directory; the final delete then removes the emptied directory, and for
     * a plain file it is a second call that finds nothing. The results of delete are not checked,
     * so a child that cannot be removed leaves its parents in place without any report. Taking a
     * File, this is an overload separate from Context.deleteFile(String).
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Rebuilds both layouts from scratch on each call: a fresh ConstraintSet for the root and
     * another for the scroll content, each applied with applyTo, then updateCell. Because the sets
     * are new each time, anything not connected here, such as the popover while mShowPopoverView
     * is false, gets no constraints from this pass. Callers are onCreate, onResume, every popover
     * open and close, and the logout thread through a main-thread post.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        // The background is tied to all four parent edges, so it covers the whole window, status
        // bar area included.
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // The toolbar sits one status-bar height down, matching the fullscreen flags set in
        // onCreate, and is 45 dp tall. The back button and title are bottom-aligned to it at 40 dp
        // high, which leaves 5 dp above them.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));

        // With both sides tied to the toolbar edges and CENTER gravity, the title is centred
        // across the whole bar whatever the width of the back button beside it.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The scroll view fills everything between the toolbar's bottom and the window bottom, so
        // only the rows scroll while the toolbar stays fixed.
        constraintSet.connect(mScrollView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // An open popover is pinned to all four root edges, covering the toolbar and the scroll
        // view, which is what lets its touch listener catch a tap anywhere on the screen.
        if (mShowPopoverView && mPopoverView != null){
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        }
        constraintSet.applyTo(mConstraintLayout);

        ConstraintSet scrollConstraintSet = new ConstraintSet();

        // Scroll content chain: each section title is 40 dp tall, indented 15 dp and placed 15 dp
        // below the previous row, followed by 40 dp rows that span the full width. Every TOP is
        // tied to the element above it, so changing one anchor moves every section beneath it.
        scrollConstraintSet.connect(mHistoryCellTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.connect(mHistoryCellTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        scrollConstraintSet.connect(mHistoryCellTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.constrainHeight(mHistoryCellTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mClearHistoryCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mClearHistoryCell.getId(), ConstraintSet.TOP, mHistoryCellTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mClearHistoryCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mClearHistoryCell.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mUserTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.connect(mUserTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        scrollConstraintSet.connect(mUserTitleTextView.getId(), ConstraintSet.TOP, mClearHistoryCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.constrainHeight(mUserTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

        // mLoginCell and mPhoneCell share the same top anchor and overlap. The logout and delete
        // rows hang below mPhoneCell, so when logged out they stay invisible at the same positions
        // they have when logged in.
        scrollConstraintSet.connect(mLoginCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mLoginCell.getId(), ConstraintSet.TOP, mUserTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mLoginCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mLoginCell.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.TOP, mUserTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mPhoneCell.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mLogoutCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mLogoutCell.getId(), ConstraintSet.TOP, mPhoneCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mLogoutCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mLogoutCell.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mDeleteUserCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mDeleteUserCell.getId(), ConstraintSet.TOP, mLogoutCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mDeleteUserCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mDeleteUserCell.getId(), ConstraintTool.dpToPx(40, this));

        // Logged in, the membership title follows mDeleteUserCell; logged out, it follows
        // mLoginCell, with the invisible logout and delete rows lying under it. With the login and
        // phone rows starting at the same top, the logged-out title sits 80 dp higher, the two
        // skipped 40 dp rows.
        if (XXX.isLogin()){
            scrollConstraintSet.connect(mVIPTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mVIPTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            scrollConstraintSet.connect(mVIPTitleTextView.getId(), ConstraintSet.TOP, mDeleteUserCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mVIPTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        }else{
            scrollConstraintSet.connect(mVIPTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mVIPTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            scrollConstraintSet.connect(mVIPTitleTextView.getId(), ConstraintSet.TOP, mLoginCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mVIPTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        }
        scrollConstraintSet.connect(mVIPCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mVIPCell.getId(), ConstraintSet.TOP, mVIPTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mVIPCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mVIPCell.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mExchangeCodeCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mExchangeCodeCell.getId(), ConstraintSet.TOP, mVIPCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mExchangeCodeCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        // The exchange row keeps its 40 dp only for userType 0 with loginType 1; otherwise it is 0
        // dp tall, collapsed in place but still usable as an anchor. For example, userType 0 with
        // loginType 0 puts the promotion title 15 dp under a zero-height row, the same spot as 15
        // dp under the VIP row.
        if (XXX.userType() == 0 && (XXX.loginType() == 1)){
            scrollConstraintSet.constrainHeight(mExchangeCodeCell.getId(), ConstraintTool.dpToPx(40, this));
        }else{
            scrollConstraintSet.constrainHeight(mExchangeCodeCell.getId(), ConstraintTool.dpToPx(0, this));
        }

        scrollConstraintSet.connect(mPromotionTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.connect(mPromotionTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // Non-members anchor the promotion title to the exchange row and members to the VIP row,
        // skipping the exchange row; in either case a zero-height exchange row adds no space.
        if (XXX.userType() == 0){
            scrollConstraintSet.connect(mPromotionTitleTextView.getId(), ConstraintSet.TOP, mExchangeCodeCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
        }else{
            scrollConstraintSet.connect(mPromotionTitleTextView.getId(), ConstraintSet.TOP, mVIPCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
        }
        scrollConstraintSet.constrainHeight(mPromotionTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        scrollConstraintSet.connect(mPromotionCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mPromotionCell.getId(), ConstraintSet.TOP, mPromotionTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mPromotionCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mPromotionCell.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mContactTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.connect(mContactTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        scrollConstraintSet.connect(mContactTitleTextView.getId(), ConstraintSet.TOP, mPromotionCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
        scrollConstraintSet.constrainHeight(mContactTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
        scrollConstraintSet.connect(mWeChatCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mWeChatCell.getId(), ConstraintSet.TOP, mContactTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mWeChatCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mWeChatCell.getId(), ConstraintTool.dpToPx(40, this));
        scrollConstraintSet.connect(mEmailCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mEmailCell.getId(), ConstraintSet.TOP, mWeChatCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mEmailCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mEmailCell.getId(), ConstraintTool.dpToPx(40, this));
        scrollConstraintSet.connect(mTikTokCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mTikTokCell.getId(), ConstraintSet.TOP, mEmailCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mTikTokCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mTikTokCell.getId(), ConstraintTool.dpToPx(40, this));

        // The footer starts 10 dp below the last contact row, mTikTokCell, with the version line
        // spanning the full width and its text centred.
        scrollConstraintSet.connect(mVersionTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mVersionTextView.getId(), ConstraintSet.TOP, mTikTokCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.connect(mVersionTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mVersionTextView.getId(), ConstraintTool.dpToPx(40, this));

        scrollConstraintSet.connect(mAdMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.connect(mAdMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.connect(mAdMsgTextView.getId(), ConstraintSet.TOP, mVersionTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.constrainHeight(mAdMsgTextView.getId(), ConstraintTool.dpToPx(40, this));

        // The rule is centred vertically on the terms link, which hangs below mAdMsgTextView, so
        // the rule moves with that row. At 15 dp it is shorter than the 20 dp links, leaving a
        // short gap above and below it.
        scrollConstraintSet.centerHorizontally(mSplitLineView.getId(), ConstraintSet.PARENT_ID);
        scrollConstraintSet.constrainWidth(mSplitLineView.getId(), ConstraintTool.dpToPx(1, this));
        scrollConstraintSet.centerVertically(mSplitLineView.getId(), mTermsOfUseTextView.getId());
        scrollConstraintSet.constrainHeight(mSplitLineView.getId(), ConstraintTool.dpToPx(15, this));

        // The terms link runs from 10 dp in from the left to 5 dp before the rule, and its RIGHT
        // gravity pushes the text toward the centre; the privacy link mirrors this on the other
        // side with LEFT gravity.
        scrollConstraintSet.connect(mTermsOfUseTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.connect(mTermsOfUseTextView.getId(), ConstraintSet.RIGHT, mSplitLineView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this));
        scrollConstraintSet.connect(mTermsOfUseTextView.getId(), ConstraintSet.TOP, mAdMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mTermsOfUseTextView.getId(), ConstraintTool.dpToPx(20, this));
        scrollConstraintSet.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.LEFT, mSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this));
        scrollConstraintSet.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.TOP, mAdMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.constrainHeight(mPrivacyPolicyTextView.getId(), ConstraintTool.dpToPx(20, this));

        // Last row of the chain, 10 dp below the privacy link. With a left margin of 0 and a right
        // margin of 10 dp, its centred text sits 5 dp left of the page middle.
        scrollConstraintSet.connect(mCopyrightTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        scrollConstraintSet.connect(mCopyrightTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.connect(mCopyrightTextView.getId(), ConstraintSet.TOP, mPrivacyPolicyTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
        scrollConstraintSet.constrainHeight(mCopyrightTextView.getId(), ConstraintTool.dpToPx(20, this));

        scrollConstraintSet.applyTo(mScrollConstraintLayout);

        // updateCell runs after both sets are applied, so every layout pass also refreshes
        // visibility, labels and handlers. Its changes do not feed back into this pass's anchors,
        // which read XXX directly.
        updateCell();
    }

    /**
     * Reports whether a package with exactly this name is among those getInstalledPackages
     * returns, found by a linear scan. A null or empty name and a null list both give false. For
     * example, this app's own package name is always in its own list, so it returns true.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos == null) {
            return false;
        }
        for (int i = 0; i < packageInfos.size(); i++) {
            String packName = packageInfos.get(i).packageName;
            if (pkgName.equals(packName)) {
                return true;
            }
        }
        return false;
    }
}
