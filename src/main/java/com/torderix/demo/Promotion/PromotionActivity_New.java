/*
 * Builds a promotion screen entirely in code. It offers three ways to share (a code, a link and a
 * QR image) above earnings and member-count tables for a summary and for groups A, B and C.
 * onCreate creates every view, loads the cached code, link and QR string from XXX, fills the cells
 * and then calls makeConstraint, which rebuilds all layout constraints from the current field
 * values. Two worker-thread requests, getPromotionCodeAndUrlAndQrcode_New and getPromotionInfo,
 * parse JSON replies and hand view updates back through AllSmallTool.postOnMainThread. The three
 * cached strings are the shared state that every click handler and layout branch checks.
 */
package com.torderix.demo.Promotion;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;
import com.torderix.demo.Setting.ListCellView;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity with no XML layout. Each view gets an id from View.generateViewId() so that
 * ConstraintSet can address it, and every position is set in makeConstraint rather than through
 * layout params. Because makeConstraint reads mPromotionQRCode_New to choose between two layouts,
 * any code that changes that field must call makeConstraint afterwards, or the QR image keeps its
 * old height and the rows below it do not move.
 */
public class PromotionActivity_New extends AppCompatActivity {

    /**
     * 视图
     */

    private ConstraintLayout mConstraintLayout;

    /**
     * Dark gray view that fills the root layout behind the toolbar and scroll area. Its four
     * zero-margin edge connections make it cover the whole window, including the area under the
     * transparent status bar.
     */
    private View mBackgroundView;

    /**
     * Platform Toolbar used only as a layout anchor. The back button and title are siblings in the
     * root ConstraintLayout, not children of the toolbar, so they are placed by connecting their
     * edges to the toolbar's id.
     */
    private Toolbar mNavigationBar;
    /**
     * Back arrow at the left of the toolbar; tapping it finishes the activity. Its image is loaded
     * through AllSmallTool.asyncSetImageBitmap with the back mipmap.
     */
    public ImageView mBackImageView;
    /**
     * Centred, bold, white screen title stretched across the full toolbar width.
     */
    public TextView mTitleTextView;

    /**
     * Scroll container that fills the space from the toolbar's bottom edge to the bottom of the
     * screen. It holds exactly one child, mScrollConstraintLayout, which carries all the content
     * rows.
     */
    public ScrollView mScrollView = null;
    /**
     * Inner ConstraintLayout that holds every content row. makeConstraint applies a second
     * ConstraintSet to it, separate from the one used for the root layout.
     */
    public ConstraintLayout mScrollConstraintLayout = null;

    /**
     * Heading and value cell for share method 1, the promotion code. The cell shows either the
     * code with a copy button or a prompt to set one. Tapping the cell body opens the code setup
     * flow; tapping its right-hand text copies the code.
     */
    private TextView mMyCodeCellTitleTextView;
    private ListCellView mMyCodeCell;

    /**
     * Heading and value cell for share method 2, the link. The cell shows the cached link with a
     * copy button, or a prompt that starts the fetch in getPromotionCodeAndUrlAndQrcode_New when
     * tapped.
     */
    private TextView mMyUrlCellTitleTextView;
    private ListCellView mMyUrlCell;

    /**
     * Heading, cell and image for share method 3, the QR code. The image is decoded from the
     * Base64 string in mPromotionQRCode_New. When a QR string is present, the cell is laid over
     * the image's vertical span and its right-hand text saves the bitmap to a file.
     */
    private TextView mMyQRCodeCellTitleTextView;
    private ListCellView mMyQRCodeCell;
    private ImageView mMyQRCodeImageView;

    /**
     * Summary ("ABC") earnings block: a centred heading plus four title and value rows for total,
     * withdrawable, withdrawn and pending amounts. The values come from the promotion_data_abc
     * object in getPromotionInfo and are shown with a 元 suffix.
     */
    private TextView mPromoteTitleTextView_ABC;
    private TextView mPromoteMoneyTitleTextView_ABC;
    private ListCellView mPromoteMoneyCell_ABC;
    private TextView mCanWithdrawalsTitleTextView_ABC;
    private ListCellView mCanWithdrawalsCell_ABC;
    private TextView mWithdrawalsTitleTextView_ABC;
    private ListCellView mWithdrawalsCell_ABC;
    private TextView mToBeWithdrawalsTitleTextView_ABC;
    private ListCellView mToBeWithdrawalsCell_ABC;

    /**
     * Group A block: the same four money rows as the summary, plus five count rows (total,
     * lifelong, year, month, day). The counts are shown with a 人 suffix. Every value cell is
     * filled from promotion_data_a in getPromotionInfo and reset together with all the others by
     * setHintText.
     */
    private TextView mPromoteTitleTextView_A;
    private TextView mPromoteMoneyTitleTextView_A;
    private ListCellView mPromoteMoneyCell_A;
    private TextView mCanWithdrawalsTitleTextView_A;
    private ListCellView mCanWithdrawalsCell_A;
    private TextView mWithdrawalsTitleTextView_A;
    private ListCellView mWithdrawalsCell_A;
    private TextView mToBeWithdrawalsTitleTextView_A;
    private ListCellView mToBeWithdrawalsCell_A;
    private TextView mPromote_All_Count_TitleTextView_A;
    private ListCellView mPromote_All_Count_Cell_A;
    private TextView mPromote_LifeLong_Count_TitleTextView_A;
    private ListCellView mPromote_LifeLong_Count_Cell_A;
    private TextView mPromote_Year_Count_TitleTextView_A;
    private ListCellView mPromote_Year_Count_Cell_A;
    private TextView mPromote_Month_Count_TitleTextView_A;
    private ListCellView mPromote_Month_Count_Cell_A;
    private TextView mPromote_Day_Count_TitleTextView_A;
    private ListCellView mPromote_Day_Count_Cell_A;

    /**
     * Group B block with the same nine title and value rows as group A, filled from
     * promotion_data_b. The names differ only in the _B suffix, so a change to one group's rows
     * usually needs the same change in onCreate, setHintText, getPromotionInfo, getLeftTitleWidth
     * and makeConstraint for all three groups.
     */
    private TextView mPromoteTitleTextView_B;
    private TextView mPromoteMoneyTitleTextView_B;
    private ListCellView mPromoteMoneyCell_B;
    private TextView mCanWithdrawalsTitleTextView_B;
    private ListCellView mCanWithdrawalsCell_B;
    private TextView mWithdrawalsTitleTextView_B;
    private ListCellView mWithdrawalsCell_B;
    private TextView mToBeWithdrawalsTitleTextView_B;
    private ListCellView mToBeWithdrawalsCell_B;
    private TextView mPromote_All_Count_TitleTextView_B;
    private ListCellView mPromote_All_Count_Cell_B;
    private TextView mPromote_LifeLong_Count_TitleTextView_B;
    private ListCellView mPromote_LifeLong_Count_Cell_B;
    private TextView mPromote_Year_Count_TitleTextView_B;
    private ListCellView mPromote_Year_Count_Cell_B;
    private TextView mPromote_Month_Count_TitleTextView_B;
    private ListCellView mPromote_Month_Count_Cell_B;
    private TextView mPromote_Day_Count_TitleTextView_B;
    private ListCellView mPromote_Day_Count_Cell_B;

    /**
     * Group C block with the same nine rows, filled from promotion_data_c. Its last row, the day
     * count, is the anchor that mDesMsgTextView hangs from at the bottom of the scroll content.
     */
    private TextView mPromoteTitleTextView_C;
    private TextView mPromoteMoneyTitleTextView_C;
    private ListCellView mPromoteMoneyCell_C;
    private TextView mCanWithdrawalsTitleTextView_C;
    private ListCellView mCanWithdrawalsCell_C;
    private TextView mWithdrawalsTitleTextView_C;
    private ListCellView mWithdrawalsCell_C;
    private TextView mToBeWithdrawalsTitleTextView_C;
    private ListCellView mToBeWithdrawalsCell_C;
    private TextView mPromote_All_Count_TitleTextView_C;
    private ListCellView mPromote_All_Count_Cell_C;
    private TextView mPromote_LifeLong_Count_TitleTextView_C;
    private ListCellView mPromote_LifeLong_Count_Cell_C;
    private TextView mPromote_Year_Count_TitleTextView_C;
    private ListCellView mPromote_Year_Count_Cell_C;
    private TextView mPromote_Month_Count_TitleTextView_C;
    private ListCellView mPromote_Month_Count_Cell_C;
    private TextView mPromote_Day_Count_TitleTextView_C;
    private ListCellView mPromote_Day_Count_Cell_C;

    /**
     * Gray centred link text at the bottom of the scroll content; tapping it opens
     * PromotionRulesActivity.
     */
    private TextView mDesMsgTextView;

    /**
     * 推广码
     */

    private String mPromotionCode_New;

    /**
     * Cached promotion link read from XXX in onCreate and again after a successful fetch. Null or
     * empty means the link cell shows a prompt. The worker thread in
     * getPromotionCodeAndUrlAndQrcode_New writes it, and runnables posted afterwards read it.
     */
    private String mPromotionUrl_New;

    /**
     * Cached QR image as a Base64 string. Unlike the link, most checks test only for null, so an
     * empty string counts as present and selects the image layout in makeConstraint. The save
     * handler is the only place that also rejects an empty string.
     */
    private String mPromotionQRCode_New;

    /**
     * Re-entry guard for getPromotionCodeAndUrlAndQrcode_New. It is set to true before the worker
     * thread starts and back to false at the end of that thread's run, so taps on the link or QR
     * cell while a request is in flight return at once.
     */
    private boolean mGetting = false;

    /**
     * 响应函数
     */

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 基础函数
     */

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Applies margins only when the view's layout params support them. A view that has not yet
        // been added to a parent has no layout params, the instanceof test fails and nothing
        // changes. Callers must therefore add the view to its parent first, as showDialog does.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Shows a blocking notice dialog when the screen opens with an existing code. The message
     * states pricing rules, and a blue text above it links to the rules screen. Back and outside
     * taps do not close it; "同意" (agree) only dismisses the dialog, while "不同意" (disagree)
     * finishes the whole activity, so the user cannot stay on the screen without accepting.
     */
    private void showDialog(){
        TextView tv = new TextView(PromotionActivity_New.this);
        tv.setText("推广方式与佣金结算规则");
        tv.setTextSize(14);
        tv.setTextColor(Color.BLUE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the link text opens the rules screen on top, while the dialog stays in
                // place underneath.
                Intent toMainActivity = new Intent(PromotionActivity_New.this, PromotionRulesActivity.class);
                startActivity(toMainActivity);
            }
        });
        // Vertical, centred wrapper so the link text can be given margins; a bare TextView passed
        // to setView would have no margin-capable parent.
        LinearLayout ll=new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll.addView(tv);
        // Must come after addView: only then does tv carry LinearLayout params, which extend
        // MarginLayoutParams, so the 50 left and 20 top margins take effect.
        setMargins(tv,50, 20,0,0);

        // The custom view and the message are both set on the same builder, so the dialog shows
        // the message text and the link view together.
        AlertDialog.Builder builder = new AlertDialog.Builder(PromotionActivity_New.this);
        builder.setView(ll);
        builder.setMessage("为了更好的维护市场秩序，推广小海豚的尊贵代理，严禁私自降价或以返现等形式变相降价，小海豚均为统一售价。若有人举报，会暂停提现一个月甚至禁止提现。请大家遵守，谢谢大家。");
        // Non-cancelable, so the only ways out are the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 点击“取消”按钮
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes this activity rather than just the dialog.
                finish();
            }
        });
        builder.show();
    }

    /**
     * 核心函数
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the whole view tree in code, switches the window to a full-screen layout, sets
        // the content view, fills the share cells from XXX's cached values and finally applies
        // constraints. The views must all exist before makeConstraint runs, because it reads every
        // id; the QR field must also be loaded first, since it chooses the layout branch.
        super.onCreate(savedInstanceState);

        /**
         * 初始化
         */
        /**
         * 控件初始化
         */

        mConstraintLayout = new ConstraintLayout(PromotionActivity_New.this);

        // Added first, so it is drawn beneath every later child of the root layout.
        mBackgroundView = new View(PromotionActivity_New.this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        // Toolbar has no content of its own; makeConstraint sets its top margin to the status bar
        // height and its height to 45dp.
        mNavigationBar = new Toolbar(PromotionActivity_New.this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(PromotionActivity_New.this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        // The image loads asynchronously through AllSmallTool, so the button can appear before its
        // bitmap does.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button simply finishes the activity; nothing is saved on exit.
                finish();
            }
        });

        mTitleTextView = new TextView(PromotionActivity_New.this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("我的推广");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        // The ScrollView is constrained between the toolbar's bottom and the parent's bottom in
        // makeConstraint.
        mScrollView = new ScrollView(PromotionActivity_New.this);
        mScrollView.setId(View.generateViewId());
        mConstraintLayout.addView(mScrollView);

        mScrollConstraintLayout = new ConstraintLayout(PromotionActivity_New.this);
        // A ScrollView accepts one direct child, so all content rows go into this inner layout.
        mScrollView.addView(mScrollConstraintLayout);
        /**
         * 我的推广码信息
         */
        mMyCodeCellTitleTextView = genTextView("推广方式1: 推广码", 14, Gravity.LEFT|Gravity.CENTER);
        // Each share method is a heading TextView followed by a ListCellView, and makeConstraint
        // stacks them in this order.
        mScrollConstraintLayout.addView(mMyCodeCellTitleTextView);
        mMyCodeCell = genListCellView("", Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mMyCodeCell);
        // Copy button for the code. It only does something when a code exists, because the
        // right-hand part is shown only in that case. It puts the code on the clipboard under the
        // label "Label", then shows "复制成功" (copied) in the cell's hint and hides it through a
        // runnable posted with a 2000 delay argument.
        mMyCodeCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against copying an empty string when the handler fires before a code is
                // set.
                if ((mPromotionCode_New == null) || (mPromotionCode_New.length() == 0)) {
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mPromotionCode_New);
                clipboard.setPrimaryClip(clip);
                mMyCodeCell.showHintMsg(true, "复制成功");
                // Hint is shown with true and hidden with false; repeated taps post several hide
                // runnables, and each simply hides it again.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mMyCodeCell.showHintMsg(false, "复制成功");
                    }
                }, 2000);
            }
        });
        // Tapping the code cell body acts only when no code exists yet. When a code is already set
        // it returns at once, leaving the right-hand copy button as the only action. Otherwise it
        // either opens WXPayEntryActivity or shows SetCodeDialog, depending on values read from
        // XXX.
        mMyCodeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing code is never replaced from this screen; the cell body becomes inert
                // once a code is set.
                if ((mPromotionCode_New != null) && (mPromotionCode_New.length() > 0)) {
                    return;
                }
                // Reads a different getter, XXX.getPromotionCode, from the one used for
                // mPromotionCode_New. Together with getPromotionCode_New_type it decides which
                // route is taken.
                String appStoreUserId = XXX.getPromotionCode();
                if  (
                        XXX.getPromotionCode_New_type() == 0
                        && 
                        (appStoreUserId == null || appStoreUserId.length() == 0)
                    )                 
                {
                    // Route taken only when the type is 0 and that other code is null or empty. It
                    // starts WXPayEntryActivity with the boolean extra "isAgency" set to true and
                    // does not open the code dialog.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAgency", true);
                    Intent toMainActivity = new Intent(PromotionActivity_New.this, WXPayEntryActivity.class);
                    toMainActivity.putExtras(bundle);
                    startActivity(toMainActivity);
                    return;
                }
                // Hosts SetCodeDialog inside an AlertDialog. The dialog object is created before
                // the listener is attached so that the callback can dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(PromotionActivity_New.this);
                SetCodeDialog setCodeDialog = new SetCodeDialog(PromotionActivity_New.this);
                builder.setView(setCodeDialog);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // Back does not close the dialog, but a touch outside it does. If it is closed
                // that way, no completion callback runs and the cell keeps its prompt.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Attached after show(); the callback dismisses the dialog, reads the code back
                // from XXX, and redraws the code cell to match whatever XXX now holds. It does not
                // touch the link or QR cells, which are still fetched separately by tapping them.
                setCodeDialog.setOnExchangeListener(new SetCodeDialog.OnSettingCompleteListener() {
                    @Override
                    public void onSettingComplete() {
                        dialog.dismiss();
                        // Reads the code from XXX instead of from the dialog, so the cell reflects
                        // what XXX stored. A null or empty result puts the prompt back.
                        mPromotionCode_New = XXX.getPromotionCode_New();
                        if ((mPromotionCode_New != null) && (mPromotionCode_New.length() > 0)) {
                            mMyCodeCell.mAnimationTextView.setGravity(Gravity.LEFT|Gravity.CENTER);
                            mMyCodeCell.mAnimationTextView.setMsg(mPromotionCode_New, false);
                            mMyCodeCell.setShowRight(true);
                            mMyCodeCell.mRightTextView.mMsgTextView.setText("复制");
                            // With a code now set, the earnings tables are fetched straight away
                            // instead of waiting for the screen to be reopened.
                            getPromotionInfo();
                        } else {
                            mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
                            mMyCodeCell.mAnimationTextView.setMsg("设置我的专属推广码", false);
                            mMyCodeCell.setShowRight(false);
                        }
                    }
                });
            }
        });

        mMyUrlCellTitleTextView = genTextView("推广方式2: 优惠付款与软件下载链接", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mMyUrlCellTitleTextView);
        mMyUrlCell = genListCellView("", Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mMyUrlCell);
        // Copy button for the link. It shares the code cell's pattern: clipboard label "Label", a
        // "复制成功" hint, then a hide runnable posted with a 2000 delay argument.
        mMyUrlCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only null is rejected here, so an empty cached link would be copied as an empty
                // string; the button is shown only when the link is non-empty.
                if (mPromotionUrl_New == null){
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mPromotionUrl_New);
                clipboard.setPrimaryClip(clip);
                mMyUrlCell.showHintMsg(true, "复制成功");
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mMyUrlCell.showHintMsg(false, "复制成功");
                    }
                }, 2000);
            }
        });
        // Tapping the link cell starts the combined link and QR fetch, but only once a code
        // exists. Otherwise it shows "请先设置自己的推广码" (set your code first) and puts the "tap to get
        // my link" prompt back after a 2000 delay argument.
        mMyUrlCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fetch needs the code. getPromotionCodeAndUrlAndQrcode_New repeats this
                // check, and this early branch exists to show the user why nothing happened.
                if ((mPromotionCode_New == null) || (mPromotionCode_New.length() == 0)) {
                    mMyUrlCell.mAnimationTextView.setMsg("请先设置自己的推广码", false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                        }
                    }, 2000);
                    return;
                }
                // The fetch also returns early when both link and QR are already cached, or when a
                // request is in flight (mGetting).
                getPromotionCodeAndUrlAndQrcode_New();
            }
        });

        mMyQRCodeCellTitleTextView = genTextView("推广方式3: 优惠付款与软件下载二维码", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mMyQRCodeCellTitleTextView);
        mMyQRCodeCell = genListCellView("", Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mMyQRCodeCell);
        // Save button for the QR image. It decodes the Base64 string and writes a JPEG named after
        // the code into a QRCode folder under getFilesDir(). It then passes the file to
        // AlbumNotifyHelper and shows "保存成功" (saved) for a 2000 delay argument. A decode failure
        // or any file error returns without showing a hint.
        mMyQRCodeCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((mPromotionQRCode_New == null) || (mPromotionQRCode_New.length() == 0)){
                    return;
                }
                // Decoding errors are swallowed on purpose: bad Base64 throws, undecodable bytes
                // yield a null bitmap, and both lead to the null check below.
                byte[] imageBytesAsBase64 = null;
                Bitmap bitmap = null;
                try {
                    imageBytesAsBase64 = Base64.decode(mPromotionQRCode_New, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(imageBytesAsBase64, 0, imageBytesAsBase64.length);
                } catch (Exception e) {
                }
                // No file is written for an undecodable string, so a broken QR never leaves an
                // empty or partial JPEG behind.
                if (bitmap == null){
                    return;
                }
                //保存
                try {
                    // getFilesDir() is the app's private internal storage; the QRCode subfolder is
                    // created on first save.
                    String galleryPath = getFilesDir().getPath()
                            + "/QRCode/";
                    File dirfile = new File(galleryPath);
                    if (!dirfile.exists()) {
                        // mkdir creates only the last path component, which is enough here because
                        // getFilesDir() already exists.
                        dirfile.mkdir();
                    }

                    // 文件名使用推广码
                    String fileName= galleryPath+ mPromotionCode_New+".jpg";
                    // FileOutputStream truncates an existing file, so saving twice with the same
                    // code overwrites the previous JPEG instead of adding a second one.
                    FileOutputStream outputStream=new FileOutputStream(fileName);
                    try {
                        // Quality 100 is the maximum JPEG setting. flush runs only if compress
                        // reports success, while the finally block closes the stream in every
                        // case.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                            outputStream.flush();
                        }
                    } finally {
                        outputStream.close();
                    }
                    File file=new File(fileName);
                    // Called after the stream is closed so the helper sees a complete file; it
                    // receives the "image/jpeg" MIME type and the File object.
                    AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(PromotionActivity_New.this, "image/jpeg", file);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only when no exception was thrown while writing, so the "saved" hint is
                // never shown after a failed write.
                mMyQRCodeCell.showHintMsg(true, "保存成功");
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mMyQRCodeCell.showHintMsg(false, "保存成功");
                    }
                }, 2000);
            }
        });
        // Tapping the QR cell body mirrors the link cell: without a code it shows the set-code
        // message and restores the "tap to get my QR" prompt after a 2000 delay argument. With a
        // code it calls the same combined fetch, which fills both the link and the QR.
        mMyQRCodeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((mPromotionCode_New == null) || (mPromotionCode_New.length() == 0)) {
                    mMyQRCodeCell.mAnimationTextView.setMsg("请先设置自己的推广码", false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                        }
                    }, 2000);
                    return;
                }
                getPromotionCodeAndUrlAndQrcode_New();
            }
        });

        // Starts with no bitmap and no size. makeConstraint gives it zero height while
        // mPromotionQRCode_New is null, and a height derived from the bitmap's aspect ratio once a
        // string is present.
        mMyQRCodeImageView = new ImageView(PromotionActivity_New.this);
        mMyQRCodeImageView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mMyQRCodeImageView);

        /**
         * 收益
         */
        mPromoteTitleTextView_ABC = genTextView("收益汇总", 14, Gravity.CENTER);
        // Section headings use centred gravity and span the full width between 15dp margins,
        // unlike the left-aligned row titles, whose width comes from getLeftTitleWidth.
        mScrollConstraintLayout.addView(mPromoteTitleTextView_ABC);

        mPromoteMoneyTitleTextView_ABC = genTextView("总收益", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteMoneyTitleTextView_ABC);
        // Value cells start at "0(元)" and are right-aligned. getPromotionInfo overwrites them with
        // "更新中" (updating) and then with server values or "--".
        mPromoteMoneyCell_ABC = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromoteMoneyCell_ABC);

        mCanWithdrawalsTitleTextView_ABC = genTextView("可提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mCanWithdrawalsTitleTextView_ABC);
        mCanWithdrawalsCell_ABC = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mCanWithdrawalsCell_ABC);

        mWithdrawalsTitleTextView_ABC = genTextView("已提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mWithdrawalsTitleTextView_ABC);
        mWithdrawalsCell_ABC = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mWithdrawalsCell_ABC);

        mToBeWithdrawalsTitleTextView_ABC = genTextView("待提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mToBeWithdrawalsTitleTextView_ABC);
        mToBeWithdrawalsCell_ABC = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mToBeWithdrawalsCell_ABC);

        // Group headings separate the A, B and C blocks; makeConstraint connects each heading
        // below the last cell of the block before it.
        mPromoteTitleTextView_A = genTextView("A用户数据", 14, Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteTitleTextView_A);

        mPromoteMoneyTitleTextView_A = genTextView("总收益", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteMoneyTitleTextView_A);
        mPromoteMoneyCell_A = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromoteMoneyCell_A);

        mCanWithdrawalsTitleTextView_A = genTextView("可提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mCanWithdrawalsTitleTextView_A);
        mCanWithdrawalsCell_A = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mCanWithdrawalsCell_A);

        mWithdrawalsTitleTextView_A = genTextView("已提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mWithdrawalsTitleTextView_A);
        mWithdrawalsCell_A = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mWithdrawalsCell_A);

        mToBeWithdrawalsTitleTextView_A = genTextView("待提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mToBeWithdrawalsTitleTextView_A);
        mToBeWithdrawalsCell_A = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mToBeWithdrawalsCell_A);

        mPromote_All_Count_TitleTextView_A = genTextView("总人数", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_All_Count_TitleTextView_A);
        // Count cells start at "0(人)", 人 being the people-count unit that getPromotionInfo appends
        // again to each server value.
        mPromote_All_Count_Cell_A = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_All_Count_Cell_A);

        mPromote_LifeLong_Count_TitleTextView_A = genTextView("终身会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_LifeLong_Count_TitleTextView_A);
        mPromote_LifeLong_Count_Cell_A = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_LifeLong_Count_Cell_A);

        mPromote_Year_Count_TitleTextView_A = genTextView("年会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Year_Count_TitleTextView_A);
        mPromote_Year_Count_Cell_A = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Year_Count_Cell_A);

        mPromote_Month_Count_TitleTextView_A = genTextView("月会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Month_Count_TitleTextView_A);
        mPromote_Month_Count_Cell_A = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Month_Count_Cell_A);

        mPromote_Day_Count_TitleTextView_A = genTextView("天会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Day_Count_TitleTextView_A);
        mPromote_Day_Count_Cell_A = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Day_Count_Cell_A);

        mPromoteTitleTextView_B = genTextView("B用户数据", 14, Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteTitleTextView_B);

        mPromoteMoneyTitleTextView_B = genTextView("总收益", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteMoneyTitleTextView_B);
        mPromoteMoneyCell_B = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromoteMoneyCell_B);

        mCanWithdrawalsTitleTextView_B = genTextView("可提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mCanWithdrawalsTitleTextView_B);
        mCanWithdrawalsCell_B = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mCanWithdrawalsCell_B);

        mWithdrawalsTitleTextView_B = genTextView("已提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mWithdrawalsTitleTextView_B);
        mWithdrawalsCell_B = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mWithdrawalsCell_B);

        mToBeWithdrawalsTitleTextView_B = genTextView("待提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mToBeWithdrawalsTitleTextView_B);
        mToBeWithdrawalsCell_B = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mToBeWithdrawalsCell_B);

        mPromote_All_Count_TitleTextView_B = genTextView("总人数", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_All_Count_TitleTextView_B);
        mPromote_All_Count_Cell_B = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_All_Count_Cell_B);

        mPromote_LifeLong_Count_TitleTextView_B = genTextView("终身会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_LifeLong_Count_TitleTextView_B);
        mPromote_LifeLong_Count_Cell_B = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_LifeLong_Count_Cell_B);

        mPromote_Year_Count_TitleTextView_B = genTextView("年会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Year_Count_TitleTextView_B);
        mPromote_Year_Count_Cell_B = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Year_Count_Cell_B);

        mPromote_Month_Count_TitleTextView_B = genTextView("月会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Month_Count_TitleTextView_B);
        mPromote_Month_Count_Cell_B = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Month_Count_Cell_B);

        mPromote_Day_Count_TitleTextView_B = genTextView("天会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Day_Count_TitleTextView_B);
        mPromote_Day_Count_Cell_B = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Day_Count_Cell_B);

        mPromoteTitleTextView_C = genTextView("C用户数据", 14, Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteTitleTextView_C);

        mPromoteMoneyTitleTextView_C = genTextView("总收益", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromoteMoneyTitleTextView_C);
        mPromoteMoneyCell_C = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromoteMoneyCell_C);

        mCanWithdrawalsTitleTextView_C = genTextView("可提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mCanWithdrawalsTitleTextView_C);
        mCanWithdrawalsCell_C = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mCanWithdrawalsCell_C);

        mWithdrawalsTitleTextView_C = genTextView("已提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mWithdrawalsTitleTextView_C);
        mWithdrawalsCell_C = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mWithdrawalsCell_C);

        mToBeWithdrawalsTitleTextView_C = genTextView("待提现金额", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mToBeWithdrawalsTitleTextView_C);
        mToBeWithdrawalsCell_C = genListCellView("0(元)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mToBeWithdrawalsCell_C);

        mPromote_All_Count_TitleTextView_C = genTextView("总人数", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_All_Count_TitleTextView_C);
        mPromote_All_Count_Cell_C = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_All_Count_Cell_C);

        mPromote_LifeLong_Count_TitleTextView_C = genTextView("终身会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_LifeLong_Count_TitleTextView_C);
        mPromote_LifeLong_Count_Cell_C = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_LifeLong_Count_Cell_C);

        mPromote_Year_Count_TitleTextView_C = genTextView("年会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Year_Count_TitleTextView_C);
        mPromote_Year_Count_Cell_C = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Year_Count_Cell_C);

        mPromote_Month_Count_TitleTextView_C = genTextView("月会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Month_Count_TitleTextView_C);
        mPromote_Month_Count_Cell_C = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Month_Count_Cell_C);

        mPromote_Day_Count_TitleTextView_C = genTextView("天会员", 14, Gravity.LEFT|Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromote_Day_Count_TitleTextView_C);
        mPromote_Day_Count_Cell_C = genListCellView("0(人)", Gravity.RIGHT|Gravity.CENTER, ListCellView.mBorderStyle_Bottom_Long);
        mScrollConstraintLayout.addView(mPromote_Day_Count_Cell_C);

        // Footer link with a fixed 120dp height, which also leaves empty space below the last row
        // at the end of the scroll content.
        mDesMsgTextView = new TextView(PromotionActivity_New.this);
        mDesMsgTextView.setId(View.generateViewId());
        mDesMsgTextView.setText("《推广方式与佣金结算规则说明》");
        mDesMsgTextView.setTextColor(0xFF777777);
        mDesMsgTextView.setTextSize(13);
        mDesMsgTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mDesMsgTextView);
        mDesMsgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toMainActivity = new Intent(PromotionActivity_New.this, PromotionRulesActivity.class);
                startActivity(toMainActivity);
            }
        });

        /**
         * 设置参数
         */
        // 全面屏样式
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The layout flags on the line above let content draw under the status bar, and the bar is
        // made transparent. This is why makeConstraint pushes the toolbar down by
        // ConstraintTool.getStatusBarHeight rather than placing it at the top.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        /**
         * 界面
         */
        setContentView(mConstraintLayout);
        
        // Loaded after setContentView but before makeConstraint; the code branch also decides
        // whether the earnings fetch and the rules dialog run at all.
        mPromotionCode_New = XXX.getPromotionCode_New();
        if ((mPromotionCode_New != null) && (mPromotionCode_New.length() > 0)) {
            mMyCodeCell.mAnimationTextView.setGravity(Gravity.LEFT|Gravity.CENTER);
            mMyCodeCell.mAnimationTextView.setMsg(mPromotionCode_New, false);
            mMyCodeCell.setShowRight(true);
            mMyCodeCell.mRightTextView.mMsgTextView.setText("复制");
            // The earnings tables are requested only when a code is cached; without one they keep
            // their "0" placeholders.
            getPromotionInfo();
            // The rules dialog appears on every open that already has a code, but never on an open
            // without one.
            showDialog();
        } else {
            mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyCodeCell.mAnimationTextView.setMsg("设置我的专属推广码", false);
            mMyCodeCell.setShowRight(false);
        }

        // The link cell shows the cached link left-aligned with a "复制" (copy) button, or a centred
        // prompt that the user taps to fetch it.
        mPromotionUrl_New = XXX.getPromotionUrl_New();
        if ((mPromotionUrl_New != null) && (mPromotionUrl_New.length() > 0)) {
            mMyUrlCell.mAnimationTextView.setGravity(Gravity.LEFT|Gravity.CENTER);
            mMyUrlCell.mAnimationTextView.setMsg(mPromotionUrl_New, false);
            mMyUrlCell.setShowRight(true);
            mMyUrlCell.mRightTextView.mMsgTextView.setText("复制");
        } else {
            mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
            mMyUrlCell.setShowRight(false);
        }

        // Only a null test. An empty or undecodable string still takes this branch, so the image
        // gets a null bitmap while the "保存" (save) button is shown; the save handler then rejects
        // it.
        mPromotionQRCode_New = XXX.getPromotionQrcode_New();
        if (mPromotionQRCode_New != null) {
            byte[] imageBytesAsBase64 = null;
            Bitmap bitmap = null;
            try {
                // Same swallow-and-continue decode as the save handler; bitmap stays null on any
                // failure.
                imageBytesAsBase64 = Base64.decode(mPromotionQRCode_New, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(imageBytesAsBase64, 0, imageBytesAsBase64.length);
            } catch (Exception e) {
            }
            mMyQRCodeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches the bitmap to the view's bounds. Those bounds keep the image's
            // aspect ratio only because makeConstraint sets the height from that ratio.
            mMyQRCodeImageView.setImageBitmap(bitmap);
            mMyQRCodeCell.setShowRight(true);
            mMyQRCodeCell.mRightTextView.mMsgTextView.setText("保存");
        } else {
            mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
            mMyQRCodeCell.setShowRight(false);
        }

        /**
         * 规范视图
         */

        makeConstraint();
    }


    /**
     * Factory for the gray row titles and headings: it assigns a fresh id, light gray text, the
     * given size and gravity, and normal weight. The caller still has to add the view to a layout
     * before makeConstraint can position it.
     */
    private TextView genTextView(String title, float textSize, int gravity) {
        TextView textView = new TextView(PromotionActivity_New.this);
        textView.setId(View.generateViewId());
        textView.setText(title);
        textView.setTextColor(Color.LTGRAY);
        textView.setTextSize(textSize);
        textView.setGravity(gravity);
        textView.getPaint().setFakeBoldText(false);
        return textView;
    }

    /**
     * Factory for value cells: fresh id, initial text with no animation, the given border style,
     * and gravity on the inner animated text view. Gravity is set after the text, so the initial
     * message is laid out with it.
     */
    private ListCellView genListCellView(String text, int gravity, int borderStyle) {
        ListCellView listCellView = new ListCellView(PromotionActivity_New.this);
        listCellView.setId(View.generateViewId());
        listCellView.mAnimationTextView.setMsg(text, false);
        listCellView.setBorderStyle(borderStyle);
        listCellView.mAnimationTextView.setGravity(gravity);
        return listCellView;
    }


    /**
     * Formats a price, dropping decimals for whole numbers: 12.0 gives "12", 12.5 gives "12.50"
     * and 0.005 gives "0.01". Zero and negative inputs return the empty string. Values beyond int
     * range are cast to Integer.MAX_VALUE, so the difference test fails and "%.2f" is used.
     * String.format uses the default locale, which can change the decimal separator.
     */
    public String doublePrice2String(double originPrice) {
        String strPrice = "";
        // Non-positive prices deliberately produce "" rather than "0".
        if (originPrice > 0) {
            int intPrice = (int)originPrice;
            // Whole-number test by comparing the truncated int with the double: for 7.0 the
            // difference is 0, for 7.25 it is -0.25.
            if ((intPrice - originPrice) == 0) {
                strPrice = String.format("%d", intPrice);
            } else {
                strPrice = String.format("%.2f", originPrice);
            }
        }
        return strPrice;
    }

    /**
     * Requests a link and QR for the current code on a worker thread, then re-reads both values
     * from XXX. Only cells still missing data are switched to a "获取中" (fetching) spinner. On
     * success, posted runnables fill the link cell, decode the QR and call makeConstraint to
     * resize the layout. On any failure, cells still missing data show the error message, then
     * revert to their prompts after a 2000 delay argument.
     */
    private void getPromotionCodeAndUrlAndQrcode_New() {
        // Without a code there is nothing to request.
        if ((mPromotionCode_New == null) || (mPromotionCode_New.length() == 0)) {
            return;
        }
        // Skips the request when both the link and the QR are already cached; if only one is
        // missing, the fetch still runs, but only the missing cell's text changes while it loads.
        if (mPromotionUrl_New != null && (mPromotionUrl_New.length() > 0) && mPromotionQRCode_New != null) {
            return;
        }

        // A second tap during a request is ignored; the flag is read and set on the calling thread
        // before the worker starts.
        if (mGetting == true) {
            return;
        }
        mGetting = true;

        // Only a missing link gets the animated "获取中" placeholder, so a cached link stays visible
        // with its copy button during the request.
        if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
            mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyUrlCell.mAnimationTextView.setMsg("获取中", true);
            mMyUrlCell.setShowRight(false);
        }
        // The same rule for the QR cell, using the null test that the rest of the class applies to
        // the QR string.
        if (mPromotionQRCode_New == null) {
            mMyQRCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyQRCodeCell.mAnimationTextView.setMsg("获取中", true);
            mMyQRCodeCell.setShowRight(false);
        }

        // Network and JSON work run on a plain Thread. Every view change inside it goes through
        // AllSmallTool.postOnMainThread with a 100 delay argument instead of touching views
        // directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request's reply is a JSON text whose errorNo and errorMsg fields decide
                    // the branch. The link and QR themselves are not read from this reply but from
                    // XXX's getters afterwards.
                    String getResult = XXX.genPromotionUrlAndQrcode_New();
                    JSONObject getJsonObject = new JSONObject(getResult);
                    // getInt and getString throw JSONException when a key is missing, sending the
                    // flow to the catch block and its "未知错误" (unknown error) text.
                    int errorNo = getJsonObject.getInt("errorNo");
                    String errorMsg = getJsonObject.getString("errorMsg");
                    // errorNo 0 is the only success value; every other number goes to one of the
                    // two failure branches, depending on errorMsg.
                    if ( errorNo == 0 ) {
                        // Written on the worker thread before the runnable is posted, so the
                        // posted code reads the new value. The link cell is filled without
                        // checking for null or empty.
                        mPromotionUrl_New = XXX.getPromotionUrl_New();
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mMyUrlCell.mAnimationTextView.setGravity(Gravity.LEFT|Gravity.CENTER);
                                mMyUrlCell.mAnimationTextView.setMsg(mPromotionUrl_New, false);
                                mMyUrlCell.setShowRight(true);
                                mMyUrlCell.mRightTextView.mMsgTextView.setText("复制");
                                makeConstraint();
                            }
                        }, 100);

                        // The QR string is re-read the same way. The posted runnable then decodes
                        // it and resizes the layout through makeConstraint.
                        mPromotionQRCode_New = XXX.getPromotionQrcode_New();
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null QR after a successful request leaves the QR cell as it
                                // was, but makeConstraint still runs so the link cell's new
                                // content is laid out.
                                if (mPromotionQRCode_New != null) {
                                    byte[] imageBytesAsBase64 = null;
                                    Bitmap bitmap = null;
                                    try {
                                        imageBytesAsBase64 = Base64.decode(mPromotionQRCode_New, Base64.DEFAULT);
                                        bitmap = BitmapFactory.decodeByteArray(imageBytesAsBase64, 0, imageBytesAsBase64.length);
                                    } catch (Exception e) {
                                    }
                                    mMyQRCodeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    mMyQRCodeImageView.setImageBitmap(bitmap);
                                    mMyQRCodeCell.mAnimationTextView.setMsg("", false);
                                    mMyQRCodeCell.setShowRight(true);
                                    mMyQRCodeCell.mRightTextView.mMsgTextView.setText("保存");
                                    // Border removed because, with a QR present, makeConstraint
                                    // lays the cell over the image; makeConstraint sets the same
                                    // style again in its QR branch.
                                    mMyQRCodeCell.setBorderStyle(0);
                                }
                                makeConstraint();
                            }
                        }, 100);
                    } else if (errorMsg != null && (errorMsg.length() > 0)) {
                        // Server error with a message: the message replaces the text only in cells
                        // still missing data, then a nested post with a 2000 delay argument
                        // restores the tap prompts. Each step re-checks the fields, so a value
                        // that arrived in the meantime is not overwritten.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
                                    mMyUrlCell.mAnimationTextView.setMsg(errorMsg, false);
                                }
                                if (mPromotionQRCode_New == null) {
                                    mMyQRCodeCell.mAnimationTextView.setMsg(errorMsg, false);
                                }
                                makeConstraint();
                                // The nested post runs 2000 after the first post executes, not
                                // 2000 after the request returns.
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
                                            mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
                                            mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                                        }
                                        if (mPromotionQRCode_New == null) {
                                            mMyQRCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
                                            mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                                        }
                                        makeConstraint();
                                    }
                                }, 2000);
                            }
                        }, 100);
                    } else {
                        // Non-zero errorNo with an empty message shows a generic "未知错误" (unknown
                        // error) instead, with the same 2000 revert to the prompts.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
                                    mMyUrlCell.mAnimationTextView.setMsg("未知错误", false);
                                }
                                if (mPromotionQRCode_New == null) {
                                    mMyQRCodeCell.mAnimationTextView.setMsg("未知错误", false);
                                }
                                makeConstraint();
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
                                            mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                                        }
                                        if (mPromotionQRCode_New == null) {
                                            mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                                        }
                                        makeConstraint();
                                    }
                                }, 2000);
                            }
                        }, 100);
                    }
                } catch (Exception exception) {
                    // Covers network failures, non-JSON replies and missing keys alike, showing
                    // the same "unknown error" message and revert as the empty-message branch.
                    exception.printStackTrace();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
                                mMyUrlCell.mAnimationTextView.setMsg("未知错误", false);
                            }
                            if (mPromotionQRCode_New == null) {
                                mMyQRCodeCell.mAnimationTextView.setMsg("未知错误", false);
                            }
                            makeConstraint();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((mPromotionUrl_New == null) || (mPromotionUrl_New.length() == 0)) {
                                        mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                                    }
                                    if (mPromotionQRCode_New == null) {
                                        mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                                    }
                                    makeConstraint();
                                }
                            }, 2000);
                        }
                    }, 100);
                }
                // Cleared on the worker thread as soon as the request finishes. The posted updates
                // run about 100 later, so a new tap can start another fetch before the screen
                // shows the last result.
                mGetting = false;
            }
        }).start();
    }

    /**
     * Writes one message to all 31 value cells, the 4 summary cells and 9 each for A, B and C. It
     * is used for the "更新中" loading state and for the "--" failure state of getPromotionInfo. The
     * section headings and the three share cells are not touched.
     */
    private void setHintText(String text, boolean autoAnimation) {
        mPromoteMoneyCell_ABC.mAnimationTextView.setMsg(text, autoAnimation);
        mCanWithdrawalsCell_ABC.mAnimationTextView.setMsg(text, autoAnimation);
        mWithdrawalsCell_ABC.mAnimationTextView.setMsg(text, autoAnimation);
        mToBeWithdrawalsCell_ABC.mAnimationTextView.setMsg(text, autoAnimation);
        mPromoteMoneyCell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mCanWithdrawalsCell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mWithdrawalsCell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mToBeWithdrawalsCell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_All_Count_Cell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_LifeLong_Count_Cell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Year_Count_Cell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Month_Count_Cell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Day_Count_Cell_A.mAnimationTextView.setMsg(text, autoAnimation);
        mPromoteMoneyCell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mCanWithdrawalsCell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mWithdrawalsCell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mToBeWithdrawalsCell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_All_Count_Cell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_LifeLong_Count_Cell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Year_Count_Cell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Month_Count_Cell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Day_Count_Cell_B.mAnimationTextView.setMsg(text, autoAnimation);
        mPromoteMoneyCell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mCanWithdrawalsCell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mWithdrawalsCell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mToBeWithdrawalsCell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_All_Count_Cell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_LifeLong_Count_Cell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Year_Count_Cell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Month_Count_Cell_C.mAnimationTextView.setMsg(text, autoAnimation);
        mPromote_Day_Count_Cell_C.mAnimationTextView.setMsg(text, autoAnimation);
    }

    /**
     * Loads earnings and member counts on a worker thread and fills every value cell with the
     * number plus its unit. All 31 strings are read before anything is posted, so a missing key
     * fails the whole update and shows "--" everywhere, not a half-filled table. There is no
     * in-flight guard, so onCreate and the code dialog callback can each start a request.
     */
    private void getPromotionInfo() {
        // Shown with animation enabled, immediately and on the calling thread, before the request
        // begins.
        setHintText("更新中", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reply shape relied on: top-level errorNo and errorMsg, plus four objects
                    // named promotion_data_abc, promotion_data_a, promotion_data_b and
                    // promotion_data_c.
                    String getResult = XXX.getPromotionInfo_new();
                    JSONObject getJsonObject = new JSONObject(getResult);

                    int errorNo = getJsonObject.getInt("errorNo");
                    String errorMsg = getJsonObject.getString("errorMsg");
                    if ( errorNo == 0 ) {
                        // getJSONObject throws when a group object is missing, which is caught
                        // below and shown as "--" in every cell.
                        JSONObject getJsonObject_abc = getJsonObject.getJSONObject("promotion_data_abc");
                        JSONObject getJsonObject_a = getJsonObject.getJSONObject("promotion_data_a");
                        JSONObject getJsonObject_b = getJsonObject.getJSONObject("promotion_data_b");
                        JSONObject getJsonObject_c = getJsonObject.getJSONObject("promotion_data_c");

                        // The summary object uses keys ending in _abc, while the A, B and C
                        // objects share one unsuffixed key set. A reply using the same key names
                        // for all four would fail here.
                        final String total_money_abc = getJsonObject_abc.getString("total_money_abc");
                        final String can_withdrawals_abc = getJsonObject_abc.getString("can_withdrawals_abc");
                        final String withdrawals_abc  = getJsonObject_abc.getString("withdrawals_abc");
                        final String to_be_withdrawals_abc = getJsonObject_abc.getString("to_be_withdrawals_abc");

                        // getString converts numeric JSON values to text, so a total_money of 12.5
                        // becomes "12.5(元)" after the unit is appended.
                        final String total_money_a = getJsonObject_a.getString("total_money");
                        final String can_withdrawals_a = getJsonObject_a.getString("can_withdrawals");
                        final String withdrawals_a  = getJsonObject_a.getString("withdrawals");
                        final String to_be_withdrawals_a = getJsonObject_a.getString("to_be_withdrawals");
                        final String all_count_a = getJsonObject_a.getString("all_count");
                        final String life_long_vip_count_a  = getJsonObject_a.getString("life_long_vip_count");
                        final String year_vip_count_a = getJsonObject_a.getString("year_vip_count");
                        final String month_vip_count_a = getJsonObject_a.getString("month_vip_count");
                        final String day_vip_count_a = getJsonObject_a.getString("day_vip_count");

                        final String total_money_b = getJsonObject_b.getString("total_money");
                        final String can_withdrawals_b = getJsonObject_b.getString("can_withdrawals");
                        final String withdrawals_b = getJsonObject_b.getString("withdrawals");
                        final String to_be_withdrawals_b = getJsonObject_b.getString("to_be_withdrawals");
                        final String all_count_b = getJsonObject_b.getString("all_count");
                        final String life_long_vip_count_b = getJsonObject_b.getString("life_long_vip_count");
                        final String year_vip_count_b = getJsonObject_b.getString("year_vip_count");
                        final String month_vip_count_b = getJsonObject_b.getString("month_vip_count");
                        final String day_vip_count_b = getJsonObject_b.getString("day_vip_count");

                        final String total_money_c = getJsonObject_c.getString("total_money");
                        final String can_withdrawals_c = getJsonObject_c.getString("can_withdrawals");
                        final String withdrawals_c = getJsonObject_c.getString("withdrawals");
                        final String to_be_withdrawals_c = getJsonObject_c.getString("to_be_withdrawals");
                        final String all_count_c = getJsonObject_c.getString("all_count");
                        final String life_long_vip_count_c = getJsonObject_c.getString("life_long_vip_count");
                        final String year_vip_count_c = getJsonObject_c.getString("year_vip_count");
                        final String month_vip_count_c = getJsonObject_c.getString("month_vip_count");
                        final String day_vip_count_c = getJsonObject_c.getString("day_vip_count");

                        // One posted runnable writes all 31 cells together. The amounts get "(元)"
                        // and the counts "(人)", with no formatting of the numbers beyond what
                        // getString returns.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPromoteMoneyCell_ABC.mAnimationTextView.setMsg(total_money_abc + "(元)", false);
                                mCanWithdrawalsCell_ABC.mAnimationTextView.setMsg(can_withdrawals_abc + "(元)", false);
                                mWithdrawalsCell_ABC.mAnimationTextView.setMsg(withdrawals_abc + "(元)", false);
                                mToBeWithdrawalsCell_ABC.mAnimationTextView.setMsg(to_be_withdrawals_abc + "(元)", false);
                                mPromoteMoneyCell_A.mAnimationTextView.setMsg(total_money_a + "(元)", false);
                                mCanWithdrawalsCell_A.mAnimationTextView.setMsg(can_withdrawals_a + "(元)", false);
                                mWithdrawalsCell_A.mAnimationTextView.setMsg(withdrawals_a + "(元)", false);
                                mToBeWithdrawalsCell_A.mAnimationTextView.setMsg(to_be_withdrawals_a + "(元)", false);
                                mPromote_All_Count_Cell_A.mAnimationTextView.setMsg(all_count_a + "(人)", false);
                                mPromote_LifeLong_Count_Cell_A.mAnimationTextView.setMsg(life_long_vip_count_a + "(人)", false);
                                mPromote_Year_Count_Cell_A.mAnimationTextView.setMsg(year_vip_count_a + "(人)", false);
                                mPromote_Month_Count_Cell_A.mAnimationTextView.setMsg(month_vip_count_a + "(人)", false);
                                mPromote_Day_Count_Cell_A.mAnimationTextView.setMsg(day_vip_count_a + "(人)", false);
                                mPromoteMoneyCell_B.mAnimationTextView.setMsg(total_money_b + "(元)", false);
                                mCanWithdrawalsCell_B.mAnimationTextView.setMsg(can_withdrawals_b + "(元)", false);
                                mWithdrawalsCell_B.mAnimationTextView.setMsg(withdrawals_b + "(元)", false);
                                mToBeWithdrawalsCell_B.mAnimationTextView.setMsg(to_be_withdrawals_b + "(元)", false);
                                mPromote_All_Count_Cell_B.mAnimationTextView.setMsg(all_count_b + "(人)", false);
                                mPromote_LifeLong_Count_Cell_B.mAnimationTextView.setMsg(life_long_vip_count_b + "(人)", false);
                                mPromote_Year_Count_Cell_B.mAnimationTextView.setMsg(year_vip_count_b + "(人)", false);
                                mPromote_Month_Count_Cell_B.mAnimationTextView.setMsg(month_vip_count_b + "(人)", false);
                                mPromote_Day_Count_Cell_B.mAnimationTextView.setMsg(day_vip_count_b + "(人)", false);
                                mPromoteMoneyCell_C.mAnimationTextView.setMsg(total_money_c + "(元)", false);
                                mCanWithdrawalsCell_C.mAnimationTextView.setMsg(can_withdrawals_c + "(元)", false);
                                mWithdrawalsCell_C.mAnimationTextView.setMsg(withdrawals_c + "(元)", false);
                                mToBeWithdrawalsCell_C.mAnimationTextView.setMsg(to_be_withdrawals_c + "(元)", false);
                                mPromote_All_Count_Cell_C.mAnimationTextView.setMsg(all_count_c + "(人)", false);
                                mPromote_LifeLong_Count_Cell_C.mAnimationTextView.setMsg(life_long_vip_count_c + "(人)", false);
                                mPromote_Year_Count_Cell_C.mAnimationTextView.setMsg(year_vip_count_c + "(人)", false);
                                mPromote_Month_Count_Cell_C.mAnimationTextView.setMsg(month_vip_count_c + "(人)", false);
                                mPromote_Day_Count_Cell_C.mAnimationTextView.setMsg(day_vip_count_c + "(人)", false);
                            }
                        }, 100);
                    } else {
                        // Any errorNo other than 0 ignores errorMsg and shows "--" in every cell.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                setHintText("--", false);
                            }
                        }, 100);
                    }
                } catch (Exception exception) {
                    // Network, parse and missing-key failures are only printed to the stack trace;
                    // the user sees "--" in all cells.
                    exception.printStackTrace();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setHintText("--", false);
                        }
                    }, 100);
                }
            }
        }).start();
    }

    /**
     * Width in pixels shared by every row title so that all value cells begin at one x position.
     * It is the widest measured title text plus ConstraintTool.dpToPx(2). It covers the same 31
     * titles whose cells setHintText updates; the section headings and share-method headings are
     * not included.
     */
    private int getLeftTitleWidth() {
        List<TextView> titleViews = new ArrayList<TextView>();
        titleViews.add(mPromoteMoneyTitleTextView_ABC);
        titleViews.add(mCanWithdrawalsTitleTextView_ABC);
        titleViews.add(mWithdrawalsTitleTextView_ABC);
        titleViews.add(mToBeWithdrawalsTitleTextView_ABC);
        titleViews.add(mPromoteMoneyTitleTextView_A);
        titleViews.add(mCanWithdrawalsTitleTextView_A);
        titleViews.add(mWithdrawalsTitleTextView_A);
        titleViews.add(mToBeWithdrawalsTitleTextView_A);
        titleViews.add(mPromote_All_Count_TitleTextView_A);
        titleViews.add(mPromote_LifeLong_Count_TitleTextView_A);
        titleViews.add(mPromote_Year_Count_TitleTextView_A);
        titleViews.add(mPromote_Month_Count_TitleTextView_A);
        titleViews.add(mPromote_Day_Count_TitleTextView_A);
        titleViews.add(mPromoteMoneyTitleTextView_B);
        titleViews.add(mCanWithdrawalsTitleTextView_B);
        titleViews.add(mWithdrawalsTitleTextView_B);
        titleViews.add(mToBeWithdrawalsTitleTextView_B);
        titleViews.add(mPromote_All_Count_TitleTextView_B);
        titleViews.add(mPromote_LifeLong_Count_TitleTextView_B);
        titleViews.add(mPromote_Year_Count_TitleTextView_B);
        titleViews.add(mPromote_Month_Count_TitleTextView_B);
        titleViews.add(mPromote_Day_Count_TitleTextView_B);
        titleViews.add(mPromoteMoneyTitleTextView_C);
        titleViews.add(mCanWithdrawalsTitleTextView_C);
        titleViews.add(mWithdrawalsTitleTextView_C);
        titleViews.add(mToBeWithdrawalsTitleTextView_C);
        titleViews.add(mPromote_All_Count_TitleTextView_C);
        titleViews.add(mPromote_LifeLong_Count_TitleTextView_C);
        titleViews.add(mPromote_Year_Count_TitleTextView_C);
        titleViews.add(mPromote_Month_Count_TitleTextView_C);
        titleViews.add(mPromote_Day_Count_TitleTextView_C);

        int itemMaxWidth = 0;
        for(int i = 0; i < titleViews.size(); i++) {
            // Measures with each view's own Paint and current text, so a change to a title's text
            // size or wording changes the shared width on the next makeConstraint.
            float fontWidth = titleViews.get(i).getPaint().measureText(titleViews.get(i).getText().toString());
            // The float width is truncated before the padding is added: a text measuring 70.6 with
            // dpToPx(2) returning 6 gives 76.
            int itemWidth = (int)(fontWidth) + ConstraintTool.dpToPx(2, PromotionActivity_New.this);
            if (itemWidth > itemMaxWidth){
                itemMaxWidth = itemWidth;
            }
        }
        return itemMaxWidth;
    }

    /**
     * Rebuilds and applies two fresh ConstraintSets, one for the root layout and one for the
     * scroll content, from the current views and fields. It runs at the end of onCreate and again
     * after each fetch result that changes the QR or the link. Apart from the QR branch, every run
     * produces the same layout, so calling it again only refreshes positions.
     */
    private void makeConstraint() {
        // A new set each call, so no constraints from an earlier call carry over into this one.
        ConstraintSet constraintSet = new ConstraintSet();

        // mBackgroundView
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        // The background is pinned to all four parent edges with zero margins, so it fills the
        // root layout.
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        // Top margin equals the status bar height, since the full-screen layout flags let the
        // window extend under the status bar.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(PromotionActivity_New.this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, PromotionActivity_New.this));

        // The back button is 40 by 40dp, 10dp in from the toolbar's left edge and aligned to its
        // bottom; it hangs off the toolbar's id rather than the parent's.
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, PromotionActivity_New.this));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // Left and right are both tied to the toolbar's edges, so the title spans the whole
        // toolbar and its centre gravity puts the text in the middle, overlapping the back
        // button's area.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        // The scroll area fills everything below the toolbar; the toolbar's height plus its status
        // bar margin set where it starts.
        constraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // The root set is applied before the scroll set is built; the two sets are independent
        // because they target different parent layouts.
        constraintSet.applyTo(mConstraintLayout);

        // Second set for the scroll content. Each row's top links to the previous row's bottom,
        // usually with a 15dp gap, so inserting a row means re-linking the row after it too.
        ConstraintSet scrollConstraintSet = new ConstraintSet();

        // Share-method headings span the width inside 15dp margins at a fixed 40dp height; the
        // first one is 15dp below the top of the scroll content.
        scrollConstraintSet.connect(mMyCodeCellTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyCodeCellTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyCodeCellTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mMyCodeCellTitleTextView.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // Share cells run edge to edge with no margins, 40dp tall, directly under their headings.
        scrollConstraintSet.connect(mMyCodeCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyCodeCell.getId(), ConstraintSet.TOP, mMyCodeCellTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyCodeCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mMyCodeCell.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mMyUrlCellTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyUrlCellTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyUrlCellTitleTextView.getId(), ConstraintSet.TOP, mMyCodeCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mMyUrlCellTitleTextView.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mMyUrlCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyUrlCell.getId(), ConstraintSet.TOP, mMyUrlCellTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyUrlCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mMyUrlCell.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mMyQRCodeCellTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyQRCodeCellTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyQRCodeCellTitleTextView.getId(), ConstraintSet.TOP, mMyUrlCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mMyQRCodeCellTitleTextView.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // The QR image is 120dp wide and 30dp from the left; its top and height depend on whether
        // a QR string is cached.
        scrollConstraintSet.connect(mMyQRCodeImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(30, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mMyQRCodeImageView.getId(), ConstraintTool.dpToPx(120, PromotionActivity_New.this));
        // No QR string: the image is collapsed to 0 height with no gap, so the QR cell sits right
        // under its heading just like the other share cells.
        if (mPromotionQRCode_New == null) {
            scrollConstraintSet.connect(mMyQRCodeImageView.getId(), ConstraintSet.TOP, mMyQRCodeCellTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
            scrollConstraintSet.constrainHeight(mMyQRCodeImageView.getId(), ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        } else {
            // With a QR string the image is placed 15dp below its heading, and its height is taken
            // from the decoded bitmap.
            scrollConstraintSet.connect(mMyQRCodeImageView.getId(), ConstraintSet.TOP, mMyQRCodeCellTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
            byte[] imageBytesAsBase64 = null;
            Bitmap bitmap = null;
            try {
                imageBytesAsBase64 = Base64.decode(mPromotionQRCode_New, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(imageBytesAsBase64, 0, imageBytesAsBase64.length);
            } catch (Exception e) {
            }
            if (bitmap != null) {
                // Width over height ratio, 1.0 for a square code.
                float imageScale = (float)bitmap.getWidth() / (float)bitmap.getHeight();
                // The height in dp keeps the bitmap's aspect ratio at a fixed 120dp width: a
                // 300x300 bitmap gives 120dp, a 300x400 bitmap (ratio 0.75) gives 160dp. A failed
                // decode sets no height here.
                scrollConstraintSet.constrainHeight(mMyQRCodeImageView.getId(), ConstraintTool.dpToPx((float)(120.0 * (1.0 / imageScale)), PromotionActivity_New.this));
            }
        }

        scrollConstraintSet.connect(mMyQRCodeCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mMyQRCodeCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mMyQRCodeCell.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));
        // The QR cell's position and border depend on the same null test: under a zero-height
        // image with a long bottom border, or over the image with no border.
        if (mPromotionQRCode_New == null) {
            scrollConstraintSet.connect(mMyQRCodeCell.getId(), ConstraintSet.TOP, mMyQRCodeImageView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
            mMyQRCodeCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        } else {
            // Centres the cell on the image's vertical span; because the cell still spans the full
            // width, its right-hand "保存" (save) button sits beside the image.
            scrollConstraintSet.centerVertically(mMyQRCodeCell.getId(), mMyQRCodeImageView.getId());
            mMyQRCodeCell.setBorderStyle(0);
        }

        // Measured once per layout pass and reused for all 31 row titles below.
        int leftTitleWidth = getLeftTitleWidth();

        scrollConstraintSet.connect(mPromoteTitleTextView_ABC.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_ABC.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        // The summary heading follows whichever element ends the QR section: the cell when no QR
        // exists, or the image when it does, because the cell then sits over the image rather than
        // below it.
        if (mPromotionQRCode_New == null) {
            scrollConstraintSet.connect(mPromoteTitleTextView_ABC.getId(), ConstraintSet.TOP, mMyQRCodeCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        } else {
            scrollConstraintSet.connect(mPromoteTitleTextView_ABC.getId(), ConstraintSet.TOP, mMyQRCodeImageView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        }
        scrollConstraintSet.constrainHeight(mPromoteTitleTextView_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_ABC.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        // Fixed title width from getLeftTitleWidth, so every value cell starts at 15dp plus that
        // width.
        scrollConstraintSet.constrainWidth(mPromoteMoneyTitleTextView_ABC.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_ABC.getId(), ConstraintSet.TOP, mPromoteTitleTextView_ABC.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyTitleTextView_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // A value cell stretches from its title's right edge to the parent's right edge and shares
        // the title's top, which keeps each title and value pair on one 40dp line.
        scrollConstraintSet.connect(mPromoteMoneyCell_ABC.getId(), ConstraintSet.LEFT, mPromoteMoneyTitleTextView_ABC.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_ABC.getId(), ConstraintSet.TOP, mPromoteMoneyTitleTextView_ABC.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_ABC.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyCell_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mCanWithdrawalsTitleTextView_ABC.getId(), leftTitleWidth);
        // Rows inside a block are 15dp apart, linked from the value cell above rather than the
        // title above; both have the same 40dp height and top.
        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.TOP, mPromoteMoneyCell_ABC.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsTitleTextView_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsCell_ABC.getId(), ConstraintSet.LEFT, mCanWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_ABC.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_ABC.getId(), ConstraintSet.TOP, mCanWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsCell_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mWithdrawalsTitleTextView_ABC.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.TOP, mCanWithdrawalsCell_ABC.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsTitleTextView_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsCell_ABC.getId(), ConstraintSet.LEFT, mWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_ABC.getId(), ConstraintSet.TOP, mWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_ABC.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsCell_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mToBeWithdrawalsTitleTextView_ABC.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.TOP, mWithdrawalsCell_ABC.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsTitleTextView_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsCell_ABC.getId(), ConstraintSet.LEFT, mToBeWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_ABC.getId(), ConstraintSet.TOP, mToBeWithdrawalsTitleTextView_ABC.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_ABC.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsCell_ABC.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // The group A heading sits 15dp below the summary's last cell. Its own first row follows
        // with no gap, as in every block.
        scrollConstraintSet.connect(mPromoteTitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_A.getId(), ConstraintSet.TOP, mToBeWithdrawalsCell_ABC.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteTitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromoteMoneyTitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_A.getId(), ConstraintSet.TOP, mPromoteTitleTextView_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyTitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyCell_A.getId(), ConstraintSet.LEFT, mPromoteMoneyTitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_A.getId(), ConstraintSet.TOP, mPromoteMoneyTitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyCell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mCanWithdrawalsTitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_A.getId(), ConstraintSet.TOP, mPromoteMoneyCell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsTitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsCell_A.getId(), ConstraintSet.LEFT, mCanWithdrawalsTitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_A.getId(), ConstraintSet.TOP, mCanWithdrawalsTitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsCell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsTitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mWithdrawalsTitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mWithdrawalsTitleTextView_A.getId(), ConstraintSet.TOP, mCanWithdrawalsCell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsTitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsCell_A.getId(), ConstraintSet.LEFT, mWithdrawalsTitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_A.getId(), ConstraintSet.TOP, mWithdrawalsTitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsCell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mToBeWithdrawalsTitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_A.getId(), ConstraintSet.TOP, mWithdrawalsCell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsTitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsCell_A.getId(), ConstraintSet.LEFT, mToBeWithdrawalsTitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_A.getId(), ConstraintSet.TOP, mToBeWithdrawalsTitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsCell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_All_Count_TitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_All_Count_TitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_All_Count_TitleTextView_A.getId(), ConstraintSet.TOP, mToBeWithdrawalsCell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_All_Count_TitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_All_Count_Cell_A.getId(), ConstraintSet.LEFT, mPromote_All_Count_TitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_All_Count_Cell_A.getId(), ConstraintSet.TOP, mPromote_All_Count_TitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_All_Count_Cell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_All_Count_Cell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_LifeLong_Count_TitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_LifeLong_Count_TitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_LifeLong_Count_TitleTextView_A.getId(), ConstraintSet.TOP, mPromote_All_Count_Cell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_LifeLong_Count_TitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_A.getId(), ConstraintSet.LEFT, mPromote_LifeLong_Count_TitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_A.getId(), ConstraintSet.TOP, mPromote_LifeLong_Count_TitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_LifeLong_Count_Cell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Year_Count_TitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Year_Count_TitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Year_Count_TitleTextView_A.getId(), ConstraintSet.TOP, mPromote_LifeLong_Count_Cell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Year_Count_TitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Year_Count_Cell_A.getId(), ConstraintSet.LEFT, mPromote_Year_Count_TitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Year_Count_Cell_A.getId(), ConstraintSet.TOP, mPromote_Year_Count_TitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Year_Count_Cell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Year_Count_Cell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Month_Count_TitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Month_Count_TitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Month_Count_TitleTextView_A.getId(), ConstraintSet.TOP, mPromote_Year_Count_Cell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Month_Count_TitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Month_Count_Cell_A.getId(), ConstraintSet.LEFT, mPromote_Month_Count_TitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Month_Count_Cell_A.getId(), ConstraintSet.TOP, mPromote_Month_Count_TitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Month_Count_Cell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Month_Count_Cell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Day_Count_TitleTextView_A.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Day_Count_TitleTextView_A.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Day_Count_TitleTextView_A.getId(), ConstraintSet.TOP, mPromote_Month_Count_Cell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Day_Count_TitleTextView_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Day_Count_Cell_A.getId(), ConstraintSet.LEFT, mPromote_Day_Count_TitleTextView_A.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Day_Count_Cell_A.getId(), ConstraintSet.TOP, mPromote_Day_Count_TitleTextView_A.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Day_Count_Cell_A.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Day_Count_Cell_A.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // The group B heading hangs from group A's last (day count) cell, so changes to A's row
        // order must move this link too.
        scrollConstraintSet.connect(mPromoteTitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_B.getId(), ConstraintSet.TOP, mPromote_Day_Count_Cell_A.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteTitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromoteMoneyTitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_B.getId(), ConstraintSet.TOP, mPromoteTitleTextView_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyTitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyCell_B.getId(), ConstraintSet.LEFT, mPromoteMoneyTitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_B.getId(), ConstraintSet.TOP, mPromoteMoneyTitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyCell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mCanWithdrawalsTitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_B.getId(), ConstraintSet.TOP, mPromoteMoneyCell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsTitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsCell_B.getId(), ConstraintSet.LEFT, mCanWithdrawalsTitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_B.getId(), ConstraintSet.TOP, mCanWithdrawalsTitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsCell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsTitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mWithdrawalsTitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mWithdrawalsTitleTextView_B.getId(), ConstraintSet.TOP, mCanWithdrawalsCell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsTitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsCell_B.getId(), ConstraintSet.LEFT, mWithdrawalsTitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_B.getId(), ConstraintSet.TOP, mWithdrawalsTitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsCell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mToBeWithdrawalsTitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_B.getId(), ConstraintSet.TOP, mWithdrawalsCell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsTitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsCell_B.getId(), ConstraintSet.LEFT, mToBeWithdrawalsTitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_B.getId(), ConstraintSet.TOP, mToBeWithdrawalsTitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsCell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_All_Count_TitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_All_Count_TitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_All_Count_TitleTextView_B.getId(), ConstraintSet.TOP, mToBeWithdrawalsCell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_All_Count_TitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_All_Count_Cell_B.getId(), ConstraintSet.LEFT, mPromote_All_Count_TitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_All_Count_Cell_B.getId(), ConstraintSet.TOP, mPromote_All_Count_TitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_All_Count_Cell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_All_Count_Cell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_LifeLong_Count_TitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_LifeLong_Count_TitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_LifeLong_Count_TitleTextView_B.getId(), ConstraintSet.TOP, mPromote_All_Count_Cell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_LifeLong_Count_TitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_B.getId(), ConstraintSet.LEFT, mPromote_LifeLong_Count_TitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_B.getId(), ConstraintSet.TOP, mPromote_LifeLong_Count_TitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_LifeLong_Count_Cell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Year_Count_TitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Year_Count_TitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Year_Count_TitleTextView_B.getId(), ConstraintSet.TOP, mPromote_LifeLong_Count_Cell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Year_Count_TitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Year_Count_Cell_B.getId(), ConstraintSet.LEFT, mPromote_Year_Count_TitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Year_Count_Cell_B.getId(), ConstraintSet.TOP, mPromote_Year_Count_TitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Year_Count_Cell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Year_Count_Cell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Month_Count_TitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Month_Count_TitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Month_Count_TitleTextView_B.getId(), ConstraintSet.TOP, mPromote_Year_Count_Cell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Month_Count_TitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Month_Count_Cell_B.getId(), ConstraintSet.LEFT, mPromote_Month_Count_TitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Month_Count_Cell_B.getId(), ConstraintSet.TOP, mPromote_Month_Count_TitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Month_Count_Cell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Month_Count_Cell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Day_Count_TitleTextView_B.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Day_Count_TitleTextView_B.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Day_Count_TitleTextView_B.getId(), ConstraintSet.TOP, mPromote_Month_Count_Cell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Day_Count_TitleTextView_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Day_Count_Cell_B.getId(), ConstraintSet.LEFT, mPromote_Day_Count_TitleTextView_B.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Day_Count_Cell_B.getId(), ConstraintSet.TOP, mPromote_Day_Count_TitleTextView_B.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Day_Count_Cell_B.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Day_Count_Cell_B.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // The group C heading hangs from group B's day count cell, in the same way.
        scrollConstraintSet.connect(mPromoteTitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteTitleTextView_C.getId(), ConstraintSet.TOP, mPromote_Day_Count_Cell_B.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteTitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromoteMoneyTitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromoteMoneyTitleTextView_C.getId(), ConstraintSet.TOP, mPromoteTitleTextView_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyTitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromoteMoneyCell_C.getId(), ConstraintSet.LEFT, mPromoteMoneyTitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_C.getId(), ConstraintSet.TOP, mPromoteMoneyTitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromoteMoneyCell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromoteMoneyCell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mCanWithdrawalsTitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mCanWithdrawalsTitleTextView_C.getId(), ConstraintSet.TOP, mPromoteMoneyCell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsTitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mCanWithdrawalsCell_C.getId(), ConstraintSet.LEFT, mCanWithdrawalsTitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_C.getId(), ConstraintSet.TOP, mCanWithdrawalsTitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mCanWithdrawalsCell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mCanWithdrawalsCell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsTitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mWithdrawalsTitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mWithdrawalsTitleTextView_C.getId(), ConstraintSet.TOP, mCanWithdrawalsCell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsTitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mWithdrawalsCell_C.getId(), ConstraintSet.LEFT, mWithdrawalsTitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_C.getId(), ConstraintSet.TOP, mWithdrawalsTitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mWithdrawalsCell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mWithdrawalsCell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mToBeWithdrawalsTitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mToBeWithdrawalsTitleTextView_C.getId(), ConstraintSet.TOP, mWithdrawalsCell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsTitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mToBeWithdrawalsCell_C.getId(), ConstraintSet.LEFT, mToBeWithdrawalsTitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_C.getId(), ConstraintSet.TOP, mToBeWithdrawalsTitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mToBeWithdrawalsCell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mToBeWithdrawalsCell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_All_Count_TitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_All_Count_TitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_All_Count_TitleTextView_C.getId(), ConstraintSet.TOP, mToBeWithdrawalsCell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_All_Count_TitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_All_Count_Cell_C.getId(), ConstraintSet.LEFT, mPromote_All_Count_TitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_All_Count_Cell_C.getId(), ConstraintSet.TOP, mPromote_All_Count_TitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_All_Count_Cell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_All_Count_Cell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_LifeLong_Count_TitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_LifeLong_Count_TitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_LifeLong_Count_TitleTextView_C.getId(), ConstraintSet.TOP, mPromote_All_Count_Cell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_LifeLong_Count_TitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_C.getId(), ConstraintSet.LEFT, mPromote_LifeLong_Count_TitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_C.getId(), ConstraintSet.TOP, mPromote_LifeLong_Count_TitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_LifeLong_Count_Cell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_LifeLong_Count_Cell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Year_Count_TitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Year_Count_TitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Year_Count_TitleTextView_C.getId(), ConstraintSet.TOP, mPromote_LifeLong_Count_Cell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Year_Count_TitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Year_Count_Cell_C.getId(), ConstraintSet.LEFT, mPromote_Year_Count_TitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Year_Count_Cell_C.getId(), ConstraintSet.TOP, mPromote_Year_Count_TitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Year_Count_Cell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Year_Count_Cell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Month_Count_TitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Month_Count_TitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Month_Count_TitleTextView_C.getId(), ConstraintSet.TOP, mPromote_Year_Count_Cell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Month_Count_TitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Month_Count_Cell_C.getId(), ConstraintSet.LEFT, mPromote_Month_Count_TitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Month_Count_Cell_C.getId(), ConstraintSet.TOP, mPromote_Month_Count_TitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Month_Count_Cell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Month_Count_Cell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Day_Count_TitleTextView_C.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainWidth(mPromote_Day_Count_TitleTextView_C.getId(), leftTitleWidth);
        scrollConstraintSet.connect(mPromote_Day_Count_TitleTextView_C.getId(), ConstraintSet.TOP, mPromote_Month_Count_Cell_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Day_Count_TitleTextView_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        scrollConstraintSet.connect(mPromote_Day_Count_Cell_C.getId(), ConstraintSet.LEFT, mPromote_Day_Count_TitleTextView_C.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Day_Count_Cell_C.getId(), ConstraintSet.TOP, mPromote_Day_Count_TitleTextView_C.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mPromote_Day_Count_Cell_C.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.constrainHeight(mPromote_Day_Count_Cell_C.getId(), ConstraintTool.dpToPx(40, PromotionActivity_New.this));

        // The footer link spans the width inside 15dp margins.
        scrollConstraintSet.connect(mDesMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        // Anchored directly under the last group C title with no gap, making it the final element
        // of the scroll content.
        scrollConstraintSet.connect(mDesMsgTextView.getId(), ConstraintSet.TOP, mPromote_Day_Count_TitleTextView_C.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, PromotionActivity_New.this));
        scrollConstraintSet.connect(mDesMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, PromotionActivity_New.this));
        // The 120dp height is far taller than the single line of text, which leaves blank space at
        // the end of the scroll.
        scrollConstraintSet.constrainHeight(mDesMsgTextView.getId(), ConstraintTool.dpToPx(120, PromotionActivity_New.this));

        // Applied last so that every scroll-content view, including the QR image with its updated
        // height, is positioned in a single pass.
        scrollConstraintSet.applyTo(mScrollConstraintLayout);
    }
}
