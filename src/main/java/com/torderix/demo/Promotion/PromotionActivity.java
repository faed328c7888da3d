/*
 * Builds a promotion screen entirely in code. A toolbar with a back arrow sits over a scroll view
 * holding three promotion channels (code, link and QR image), a fixed info row, four earnings
 * rows, a long description and a sample payment image. At creation it reads any stored code, link
 * and QR data from XXX and fills the rows. When a code exists, it starts getPromotionInfo to load
 * the earnings figures. Tapping a channel row that has no value runs
 * getNewPromotionCodeAndUrlAndQrcode on a worker thread, which posts its results back to the main
 * thread. mPromotionCode, mPromotionUrl and mPromotionQRCode are shared by the click handlers, the
 * workers and makeConstraint, which must run again whenever the QR value changes because the QR
 * section's layout depends on it.
 */
package com.torderix.demo.Promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Every view is created in onCreate and positioned only through makeConstraint; no layout resource
 * is inflated, so adding a view means creating it, giving it an id, adding it to a parent and
 * constraining it there.
 */
public class PromotionActivity extends AppCompatActivity {

    /**
     * Root of the window. It holds the background, toolbar, back arrow, title and scroll view, all
     * positioned by the first ConstraintSet in makeConstraint.
     */
    private ConstraintLayout mConstraintLayout;
    private Toolbar mNavigationBar;
    /**
     * The back arrow and title are placed over the toolbar by constraints, not added as toolbar
     * children, so the toolbar only serves as an anchor for their edges.
     */
    public ImageView mBackImageView;
    private View mBackgroundView;
    public TextView mTitleTextView;

    /**
     * A ScrollView accepts one direct child, so every content row goes into
     * mScrollConstraintLayout and is placed by the second ConstraintSet in makeConstraint.
     */
    public ScrollView mScrollView = null;
    public ConstraintLayout mScrollConstraintLayout = null;

    private TextView mMyCodeCellTitleTextView;
    /**
     * Row showing the promotion code. Its right-hand button copies the code, and tapping the row
     * itself starts a fetch while no code is held.
     */
    private ListCellView mMyCodeCell;

    private TextView mMyUrlCellTitleTextView;
    /**
     * Row showing the promotion link, with the same copy button and fetch-on-tap rule as the code
     * row.
     */
    private ListCellView mMyUrlCell;

    private TextView mMyQRCodeCellTitleTextView;
    /**
     * Row for the QR code. Its right-hand button saves the decoded image as a JPEG, and
     * mMyQRCodeImageView beside it shows the image or is collapsed to zero height while no QR data
     * is held.
     */
    private ListCellView mMyQRCodeCell;
    private ImageView mMyQRCodeImageView;

    private TextView mDouyinShoppingCartTextView;
    /**
     * Fourth channel row; its text is set once in onCreate and it has no click handling.
     */
    private ListCellView mDouyinShoppingCartCell;

    private TextView mPromoteNumberTitleTextView;
    /**
     * The four earnings rows below start with zero placeholders. They show a loading text while
     * getPromotionInfo runs, then the server values or "--".
     */
    private ListCellView mPromoteNumberCell;

    private TextView mPromoteMoneyTitleTextView;
    private ListCellView mPromoteMoneyCell;

    private TextView mWithdrawalsTitleTextView; // 已提现
    private ListCellView mWithdrawalsCell;

    private TextView mWaitWithdrawalsTitleTextView; // 待提现
    private ListCellView mWaitWithdrawalsCell;

    /**
     * The long description's prices are formatted once in onCreate, so later price changes only
     * appear after the activity is created again.
     */
    private TextView mDesMsgTextView;
    /**
     * Caption and sample image of the payment page at the bottom of the scroll content.
     * makeConstraint sizes the image from a fixed aspect ratio.
     */
    public TextView mPaymentUIDesTextView;
    public ImageView mPaymentUIImageView;

    /**
     * onPause and onResume only forward to the superclass. Nothing is saved or refreshed on pause
     * or resume, so values fetched earlier stay on screen.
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
     * Creates every view, gives each a generated id and adds it to its parent. It then applies the
     * full-screen window flags, sets the content view, loads the stored promotion values and
     * finally lays everything out. The stored values must be read before makeConstraint, because
     * the QR section is laid out differently depending on whether mPromotionQRCode is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        // ConstraintSet refers to views only by id, so each view gets a unique generated id before
        // any constraint is built.
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);
        // The back arrow only finishes the activity; no result is set for the caller.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is centred text on the toolbar's width, because makeConstraint ties its left
        // and right edges to the bar's edges.
        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("我的推广");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mScrollView = new ScrollView(this);
        mScrollView.setId(View.generateViewId());
        mConstraintLayout.addView(mScrollView);

        // The single child of the scroll view. Every row below is added here, not to the scroll
        // view directly.
        mScrollConstraintLayout = new ConstraintLayout(this);
        mScrollView.addView(mScrollConstraintLayout);

        mMyCodeCellTitleTextView = new TextView(this);
        mMyCodeCellTitleTextView.setId(View.generateViewId());
        mMyCodeCellTitleTextView.setText("推广方式1: 推广码");
        mMyCodeCellTitleTextView.setTextColor(Color.LTGRAY);
        mMyCodeCellTitleTextView.setTextSize(14);
        // Section titles are left-aligned and vertically centred inside their 40 dp height set in
        // makeConstraint.
        mMyCodeCellTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mMyCodeCellTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mMyCodeCellTitleTextView);

        mMyCodeCell = new ListCellView(this);
        mMyCodeCell.setId(View.generateViewId());
        mMyCodeCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        // Centred text suits the one-line prompt shown before a code exists; onCreate switches to
        // left alignment once a code is present.
        mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mMyCodeCell);

        // The code row's right-hand button copies mPromotionCode as plain text. A null code
        // returns without feedback. The button is only made visible once a non-empty code is held,
        // so in practice a real code is copied.
        mMyCodeCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromotionCode == null)
                {
                    return;
                }

                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mPromotionCode);
                clipboard.setPrimaryClip(clip);

                // Shows the success hint, then a main-thread post hides it again after 2000 ms.
                mMyCodeCell.showHintMsg(true, "复制成功");
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mMyCodeCell.showHintMsg(false, "复制成功");
                    }
                }, 2000);
            }
        });
        // Tapping the row body fetches only while the code is null or empty; once a code exists
        // the tap does nothing. getNewPromotionCodeAndUrlAndQrcode also returns early by itself
        // when all three values are present.
        mMyCodeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromotionCode == null || mPromotionCode.length() <= 0)
                {
                    getNewPromotionCodeAndUrlAndQrcode();
                } else {
                    // 不响应
                }
            }
        });

        mMyUrlCellTitleTextView = new TextView(this);
        mMyUrlCellTitleTextView.setId(View.generateViewId());
        mMyUrlCellTitleTextView.setText("推广方式2: 优惠付款与软件下载链接");
        mMyUrlCellTitleTextView.setTextColor(Color.LTGRAY);
        mMyUrlCellTitleTextView.setTextSize(14);
        mMyUrlCellTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mMyUrlCellTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mMyUrlCellTitleTextView);

        mMyUrlCell = new ListCellView(this);
        mMyUrlCell.setId(View.generateViewId());
        mMyUrlCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mMyUrlCell);

        // Same copy flow as the code row, using mPromotionUrl; a null link returns without copying
        // or showing a hint.
        mMyUrlCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromotionUrl == null)
                {
                    return;
                }

                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mPromotionUrl);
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
        // Same rule as the code row: only a null or empty link triggers a fetch. The request
        // covers code, link and QR together, so tapping this row can also fill the other two rows.
        mMyUrlCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromotionUrl == null || mPromotionUrl.length() <= 0)
                {
                    getNewPromotionCodeAndUrlAndQrcode();
                } else {
                    // 不响应
                }
            }
        });

        mMyQRCodeCellTitleTextView = new TextView(this);
        mMyQRCodeCellTitleTextView.setId(View.generateViewId());
        mMyQRCodeCellTitleTextView.setText("推广方式3: 优惠付款与软件下载二维码");
        mMyQRCodeCellTitleTextView.setTextColor(Color.LTGRAY);
        mMyQRCodeCellTitleTextView.setTextSize(14);
        mMyQRCodeCellTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mMyQRCodeCellTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mMyQRCodeCellTitleTextView);

        mMyQRCodeCell = new ListCellView(this);
        mMyQRCodeCell.setId(View.generateViewId());
        mMyQRCodeCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mMyQRCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mMyQRCodeCell);

        // Save button. It decodes the Base64 QR data into a bitmap; a decode error leaves bitmap
        // null, and an unreadable image also makes BitmapFactory return null. In either case
        // nothing is saved and no hint appears.
        mMyQRCodeCell.mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromotionQRCode == null)
                {
                    return;
                }

                byte[] bitmapArray;
                Bitmap bitmap = null;
                try{
                    bitmapArray = Base64.decode(mPromotionQRCode, Base64.DEFAULT);
                    bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                } catch (Exception e) {

                }
                if (bitmap != null)
                {
                    try {
                        // The target folder is QRCode under the app's private files directory.
                        // mkdir creates only this last level, which is enough because getFilesDir
                        // returns an existing directory.
                        String mPhotoPath = getFilesDir().getPath() + "/QRCode/";
                        File file = new File(mPhotoPath);
                        if(!file.exists()){
                            file.mkdir();  // 创建文件夹
                        }
                        // The file name is the promotion code plus .jpg, so saving again for the
                        // same code overwrites the earlier file.
                        mPhotoPath = mPhotoPath + mPromotionCode + ".jpg";
                        FileOutputStream fos = new FileOutputStream(mPhotoPath);
                        //压缩bitmap写入流
                        try {
                            // Writes a JPEG at quality 100. The stream is flushed only when
                            // compress reports success, and the finally block closes it either
                            // way.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                            }
                        } finally {
                            fos.close();
                        }
                        File photo = new File(mPhotoPath);
                        // The written file is handed to AlbumNotifyHelper with a JPEG MIME type.
                        // Any exception here or during the write is printed, and the handler
                        // returns before the success hint, so a failed save shows no message.
                        AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(PromotionActivity.this, "image/jpeg",photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only reached after the file was written and handed on, so the hint appears
                    // only for a completed save and clears itself after 2000 ms.
                    mMyQRCodeCell.showHintMsg(true, "保存成功");
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mMyQRCodeCell.showHintMsg(false, "保存成功");
                        }
                    }, 2000);
                }
            }
        });
        // Tapping the row fetches only while mPromotionQRCode is null. Unlike the code and link
        // rows, an empty string counts as present here.
        mMyQRCodeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromotionQRCode == null)
                {
                    getNewPromotionCodeAndUrlAndQrcode();
                } else {
                    // 不响应
                }
            }
        });

        // Image view for the QR code. Its size and position are set only in makeConstraint, where
        // it gets zero height while no QR data exists.
        mMyQRCodeImageView = new ImageView(this);
        mMyQRCodeImageView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mMyQRCodeImageView);

        mDouyinShoppingCartTextView = new TextView(this);
        mDouyinShoppingCartTextView.setId(View.generateViewId());
        mDouyinShoppingCartTextView.setText("推广方式4: 抖音购物车     ");
        mDouyinShoppingCartTextView.setTextColor(Color.LTGRAY);
        mDouyinShoppingCartTextView.setTextSize(14);
        mDouyinShoppingCartTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mDouyinShoppingCartTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mDouyinShoppingCartTextView);

        mDouyinShoppingCartCell = new ListCellView(this);
        mDouyinShoppingCartCell.setId(View.generateViewId());
        mDouyinShoppingCartCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mDouyinShoppingCartCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Fixed message with left alignment; this row never changes after creation.
        mDouyinShoppingCartCell.mAnimationTextView.setMsg("详情请使用微信咨询我们官方", false);
        mScrollConstraintLayout.addView(mDouyinShoppingCartCell);

        mPromoteNumberTitleTextView = new TextView(this);
        mPromoteNumberTitleTextView.setId(View.generateViewId());
        mPromoteNumberTitleTextView.setText("推广总人数");
        mPromoteNumberTitleTextView.setTextColor(Color.LTGRAY);
        mPromoteNumberTitleTextView.setTextSize(14);
        mPromoteNumberTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mPromoteNumberTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mPromoteNumberTitleTextView);

        // Earnings rows start with zero placeholders and right-aligned text, so the figures line
        // up against the right edge next to their titles.
        mPromoteNumberCell = new ListCellView(this);
        mPromoteNumberCell.setId(View.generateViewId());
        mPromoteNumberCell.mAnimationTextView.setMsg("0(人)", false);
        mPromoteNumberCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mPromoteNumberCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        mScrollConstraintLayout.addView(mPromoteNumberCell);

        mPromoteMoneyTitleTextView = new TextView(this);
        mPromoteMoneyTitleTextView.setId(View.generateViewId());
        mPromoteMoneyTitleTextView.setText("推广总收益");
        mPromoteMoneyTitleTextView.setTextColor(Color.LTGRAY);
        mPromoteMoneyTitleTextView.setTextSize(14);
        mPromoteMoneyTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mPromoteMoneyTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mPromoteMoneyTitleTextView);

        mPromoteMoneyCell = new ListCellView(this);
        mPromoteMoneyCell.setId(View.generateViewId());
        mPromoteMoneyCell.mAnimationTextView.setMsg("0.00(元)", false);
        mPromoteMoneyCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mPromoteMoneyCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        mScrollConstraintLayout.addView(mPromoteMoneyCell);

        mWithdrawalsTitleTextView = new TextView(this);
        mWithdrawalsTitleTextView.setId(View.generateViewId());
        mWithdrawalsTitleTextView.setText("已提现金额");
        mWithdrawalsTitleTextView.setTextColor(Color.LTGRAY);
        mWithdrawalsTitleTextView.setTextSize(14);
        mWithdrawalsTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mWithdrawalsTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mWithdrawalsTitleTextView);

        mWithdrawalsCell = new ListCellView(this);
        mWithdrawalsCell.setId(View.generateViewId());
        mWithdrawalsCell.mAnimationTextView.setMsg("0.00(元)", false);
        mWithdrawalsCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mWithdrawalsCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        mScrollConstraintLayout.addView(mWithdrawalsCell);

        mWaitWithdrawalsTitleTextView = new TextView(this);
        mWaitWithdrawalsTitleTextView.setId(View.generateViewId());
        mWaitWithdrawalsTitleTextView.setText("待提现金额");
        mWaitWithdrawalsTitleTextView.setTextColor(Color.LTGRAY);
        mWaitWithdrawalsTitleTextView.setTextSize(14);
        mWaitWithdrawalsTitleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mWaitWithdrawalsTitleTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mWaitWithdrawalsTitleTextView);

        mWaitWithdrawalsCell = new ListCellView(this);
        mWaitWithdrawalsCell.setId(View.generateViewId());
        mWaitWithdrawalsCell.mAnimationTextView.setMsg("0.00(元)", false);
        mWaitWithdrawalsCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
        mWaitWithdrawalsCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        mScrollConstraintLayout.addView(mWaitWithdrawalsCell);

        mDesMsgTextView = new TextView(this);
        mDesMsgTextView.setId(View.generateViewId());
        // The description text is built once here. Each price comes from XXX and goes through
        // doublePrice2String, so a price that is zero or negative appears as an empty string
        // between the surrounding words.
        mDesMsgTextView.setText(
                "1、推广方式说明:\n\n" +
                "方式1——推广码, 用户需要在付款页面填写您的推广码。(只支持安卓)。\n\n" +
                "方式2——优惠付款链接, 用户在微信里面打开链接并付款，付款后会出现下载方式，用户下载后微信登录后就自动是会员。(安卓苹果都支持)。\n\n" +
                "方式3——优惠付款二维码,  用户用微信扫码二维码并付款，付款后会出现下载方式，用户下载后微信登录就自动是会员。(安卓苹果都支持)。\n\n" +
                "2、推广提成说明:\n\n"+
                "终身会员官方价"+doublePrice2String(XXX.lifeLongPrice())+"元、推广价"+doublePrice2String(XXX.lifeLongPricePromoteDiscounts())+"元、提成"+doublePrice2String(XXX.lifeLongPricePromoteCommission())+"元; " +
                "一天会员官方价"+doublePrice2String(XXX.dayPrice())+"元、推广价"+doublePrice2String(XXX.dayPricePromoteDiscounts())+"元、提成"+doublePrice2String(XXX.dayPricePromoteCommission())+"元; " +
                "一月会员官方价"+doublePrice2String(XXX.monthPrice())+"元、推广价"+doublePrice2String(XXX.monthPricePromoteDiscounts())+"元、提成"+doublePrice2String(XXX.monthPricePromoteCommission())+"元; " +
                "一年会员官方价"+doublePrice2String(XXX.yearPrice())+"元、推广价"+doublePrice2String(XXX.yearPricePromoteDiscounts())+"元、提成"+doublePrice2String(XXX.yearPricePromoteCommission())+"元。\n\n" +
                "3、建议提现时间:\n\n" +
                "您在累计到一定金额后可联系我们提现。\n\n" +
                "4、重要提醒:\n\n" +
                "推广链接和二维码严禁分享到朋友圈或群发, 否则您的链接和二维码将失效且会冻结提现金额, 链接和二维码只能单独发给有购买意向的用户\n\n");
        // 0xFF777777 is an opaque mid-grey ARGB colour, used for both the description and the
        // payment caption.
        mDesMsgTextView.setTextColor(0xFF777777);
        mDesMsgTextView.setTextSize(12);
        mDesMsgTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mScrollConstraintLayout.addView(mDesMsgTextView);

        mPaymentUIDesTextView = new TextView(this);
        mPaymentUIDesTextView.setId(View.generateViewId());
        mPaymentUIDesTextView.setText("付款界面如下");
        mPaymentUIDesTextView.setTextColor(0xFF777777);
        mPaymentUIDesTextView.setTextSize(12);
        mPaymentUIDesTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mPaymentUIDesTextView);

        // The payment sample image uses FIT_CENTER, so the bitmap keeps its proportions inside the
        // box that makeConstraint sizes from the fixed ratio.
        mPaymentUIImageView = new ImageView(this);
        mPaymentUIImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPaymentUIImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.payment_ui, mPaymentUIImageView);
        mScrollConstraintLayout.addView(mPaymentUIImageView);

        // 浸入
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // With the stable and full-screen layout flags set just before, a transparent status bar
        // lets content draw beneath it. makeConstraint offsets the toolbar by the status-bar
        // height so the title stays below the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // The content view is attached before the data is loaded; makeConstraint at the end then
        // applies constraints to layouts that are already attached.
        setContentView(mConstraintLayout);

        // Stored code. When present, the row shows it left-aligned with a visible copy button, and
        // the earnings are requested. Otherwise a centred prompt invites a tap, and the earnings
        // rows keep their zero placeholders.
        mPromotionCode = XXX.getPromotionCode();
        if (mPromotionCode != null && mPromotionCode.length() > 0)
        {
            mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mMyCodeCell.mAnimationTextView.setMsg(mPromotionCode, false);
            mMyCodeCell.setShowRight(true);
            mMyCodeCell.mRightTextView.mMsgTextView.setText("复制");
            getPromotionInfo(mPromotionCode);
        } else {
            mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广码", false);
            mMyCodeCell.setShowRight(false);
        }

        // Stored link, with the same two display states as the code row. Earnings are not
        // requested here because they depend only on the code.
        mPromotionUrl = XXX.getPromotionUrl();
        if (mPromotionUrl != null && mPromotionUrl.length() > 0)
        {
            mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mMyUrlCell.mAnimationTextView.setMsg(mPromotionUrl, false);
            mMyUrlCell.setShowRight(true);
            mMyUrlCell.mRightTextView.mMsgTextView.setText("复制");
        } else {
            mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
            mMyUrlCell.setShowRight(false);
        }

        // QR data is tested only for null. When decoding fails, the image view receives a null
        // bitmap and shows nothing, yet the save button is still shown. FIT_XY stretches the
        // bitmap to the view's box, which makeConstraint derives from the bitmap's own aspect
        // ratio.
        mPromotionQRCode = XXX.getPromotionQrcode();
        if (mPromotionQRCode != null)
        {
            byte[] bitmapArray;
            Bitmap bitmap = null;
            try{
                bitmapArray = Base64.decode(mPromotionQRCode, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
            } catch (Exception e) {

            }
            mMyQRCodeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mMyQRCodeImageView.setImageBitmap(bitmap);

            mMyQRCodeCell.setShowRight(true);
            mMyQRCodeCell.mRightTextView.mMsgTextView.setText("保存");
        } else {
            mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
            mMyQRCodeCell.setShowRight(false);
        }

        // Runs last so that the QR branches in the layout see the value just loaded.
        makeConstraint();
    }

    /**
     * Formats a price for the description: whole amounts without decimals, others with two
     * decimals, zero or negative amounts as an empty string. Examples: 98.0 gives "98", 9.9 gives
     * "9.90", 0 gives "". The int cast saturates above Integer.MAX_VALUE, so 1e10 leaves a
     * non-zero remainder and prints as "10000000000.00". String.format uses the default locale, so
     * the decimal separator follows the device settings.
     */
    public String doublePrice2String(double input)
    {
        if (input > 0) {
            int intPrice = (int) input;
            double decimals = input - intPrice;
            if (decimals == 0){
                return String.format("%d", intPrice);
            } else {
                return String.format("%.2f", input);
            }
        } else {
            return "";
        }
    }

    /**
     * Set on the main thread when a fetch starts and cleared by the worker thread when it ends.
     * Taps arrive on the main thread, so repeated taps start only one request at a time.
     */
    private boolean mGetting = false;
    /**
     * Current promotion values, written in onCreate and by the fetch worker, and read by the click
     * handlers, the posted UI updates and makeConstraint. Code and link count as missing when null
     * or empty; QR data counts as missing only when null.
     */
    private String mPromotionCode;
    private String mPromotionUrl;
    private String mPromotionQRCode;

    /**
     * Requests code, link and QR data together on a background thread and posts the results to the
     * main thread. It returns at once when all three are already held or a request is running.
     * Otherwise it marks each missing row as loading and leaves rows that already have a value
     * untouched. On completion it fills every row, or shows an error that reverts to the tap
     * prompt after 2000 ms.
     */
    private void getNewPromotionCodeAndUrlAndQrcode() {
        if (mPromotionCode != null && mPromotionCode.length() > 0 && mPromotionUrl != null && mPromotionUrl.length() > 0 && mPromotionQRCode != null)
        {
            return;
        }

        if (mGetting) { // 请求中
            return;
        }

        // Set before any UI work, so a second tap during the loading phase hits the check above
        // and returns.
        mGetting = true;

        // 更新UI
        if (mPromotionCode == null || mPromotionCode.length() == 0)
        {
            // Loading text is shown only in rows whose value is missing, with the right-hand
            // button hidden so nothing stale can be copied or saved meanwhile.
            mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyCodeCell.mAnimationTextView.setMsg("获取中", true);
            mMyCodeCell.setShowRight(false);
        }

        if (mPromotionUrl == null || mPromotionUrl.length() == 0)
        {
            mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyUrlCell.mAnimationTextView.setMsg("获取中", true);
            mMyUrlCell.setShowRight(false);
        }

        if (mPromotionQRCode == null)
        {
            mMyQRCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
            mMyQRCodeCell.mAnimationTextView.setMsg("获取中", true);
            mMyQRCodeCell.setShowRight(false);
        }

        // The request runs off the main thread. Every view change from here on goes through
        // AllSmallTool.postOnMainThread with a 100 ms delay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = XXX.getNewPromotionCodeAndUrlAndQrcode();

                    // The response must be a JSON object with errorNo and errorMsg. If either key
                    // is missing or the body is not valid JSON, org.json throws, and the exception
                    // path below shows the unknown-error text.
                    JSONObject jBase = new JSONObject(data);
                    final int errorNo = jBase.getInt("errorNo");
                    final String errorMsg = jBase.getString("errorMsg");

                    if (errorNo == 0)
                    {
                        // Decided before mPromotionCode is overwritten. Earnings are loaded only
                        // when this fetch produces the first code, since onCreate already
                        // requested them when a code was stored.
                        boolean needUpdatePromotionInfo = false;
                        if (mPromotionCode == null || mPromotionCode.length() == 0)
                        {
                            needUpdatePromotionInfo = true;
                        }

                        // Code
                        {
                            // After a successful request the values are read back from XXX rather
                            // than taken from the response. The field is assigned on this worker
                            // thread before the post runs, so the posted block reads the new
                            // value.
                            mPromotionCode = XXX.getPromotionCode();

                            final boolean finalNeedUpdatePromotionInfo = needUpdatePromotionInfo;
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新UI
                                    mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                    mMyCodeCell.mAnimationTextView.setMsg(mPromotionCode, false);
                                    mMyCodeCell.setShowRight(true);
                                    mMyCodeCell.mRightTextView.mMsgTextView.setText("复制");

                                    // 刷新
                                    makeConstraint();

                                    // This block runs on the main thread, so getPromotionInfo can
                                    // set its loading texts directly before starting its own
                                    // worker.
                                    if (finalNeedUpdatePromotionInfo)
                                    {
                                        getPromotionInfo(mPromotionCode);
                                    }
                                }
                            }, 100);
                        }

                        // Url
                        {
                            // The link row is refreshed with whatever the read returns, switched
                            // to left alignment and given its copy button, then the layout is
                            // rebuilt.
                            mPromotionUrl = XXX.getPromotionUrl();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新UI
                                    mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                    mMyUrlCell.mAnimationTextView.setMsg(mPromotionUrl, false);
                                    mMyUrlCell.setShowRight(true);
                                    mMyUrlCell.mRightTextView.mMsgTextView.setText("复制");

                                    // 刷新
                                    makeConstraint();
                                }
                            }, 100);
                        }

                        // Qrcode
                        {
                            // QR data is read here but decoded inside the post. The image and save
                            // button appear only if the value is non-null, and makeConstraint runs
                            // in both cases so the image height follows the new value.
                            mPromotionQRCode = XXX.getPromotionQrcode();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新UI
                                    if (mPromotionQRCode != null)
                                    {
                                        byte[] bitmapArray;
                                        Bitmap bitmap = null;
                                        try{
                                            bitmapArray = Base64.decode(mPromotionQRCode, Base64.DEFAULT);
                                            bitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
                                        } catch (Exception e) {

                                        }
                                        mMyQRCodeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        mMyQRCodeImageView.setImageBitmap(bitmap);


                                        // Clears the row's own text and border because, once an
                                        // image exists, makeConstraint centres this row on the
                                        // image instead of placing it below.
                                        mMyQRCodeCell.mAnimationTextView.setMsg("", false);
                                        mMyQRCodeCell.setShowRight(true);
                                        mMyQRCodeCell.mRightTextView.mMsgTextView.setText("保存");
                                        mMyQRCodeCell.setBorderStyle(0);
                                    }
                                    // 刷新
                                    makeConstraint();
                                }
                            }, 100);
                        }
                    } else {
                        // Non-zero errorNo: the server message, or the fixed unknown-error text
                        // when the message is empty, replaces the loading text only in rows still
                        // missing their value.
                        if (errorMsg != null && errorMsg.length() > 0)
                        {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPromotionCode == null || mPromotionCode.length() == 0)
                                    {
                                        mMyCodeCell.mAnimationTextView.setMsg(errorMsg, false);
                                    }

                                    if (mPromotionUrl == null || mPromotionUrl.length() == 0)
                                    {
                                        mMyUrlCell.mAnimationTextView.setMsg(errorMsg, false);
                                    }

                                    if (mPromotionQRCode == null)
                                    {
                                        mMyQRCodeCell.mAnimationTextView.setMsg(errorMsg, false);
                                    }

                                    // 刷新
                                    makeConstraint();

                                    // A nested post: 2000 ms after the error appears, each
                                    // still-missing row gets its centred tap prompt back so the
                                    // user can try again.
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPromotionCode == null || mPromotionCode.length() == 0)
                                            {
                                                mMyCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
                                                mMyCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广码", false);
                                            }

                                            if (mPromotionUrl == null || mPromotionUrl.length() == 0)
                                            {
                                                mMyUrlCell.mAnimationTextView.setGravity(Gravity.CENTER);
                                                mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                                            }

                                            if (mPromotionQRCode == null)
                                            {
                                                mMyQRCodeCell.mAnimationTextView.setGravity(Gravity.CENTER);
                                                mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                                            }

                                            // 刷新
                                            makeConstraint();
                                        }
                                    }, 2000);
                                }
                            }, 100);

                        } else {
                            // Same two-step display with the fixed unknown-error text when the
                            // response carries no message; here the prompt text is restored
                            // without resetting its gravity.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPromotionCode == null || mPromotionCode.length() == 0)
                                    {
                                        mMyCodeCell.mAnimationTextView.setMsg("未知错误", false);
                                    }

                                    if (mPromotionUrl == null || mPromotionUrl.length() == 0)
                                    {
                                        mMyUrlCell.mAnimationTextView.setMsg("未知错误", false);
                                    }

                                    if (mPromotionQRCode == null)
                                    {
                                        mMyQRCodeCell.mAnimationTextView.setMsg("未知错误", false);
                                    }

                                    // 刷新
                                    makeConstraint();

                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPromotionCode == null || mPromotionCode.length() == 0)
                                            {
                                                mMyCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广码", false);
                                            }

                                            if (mPromotionUrl == null || mPromotionUrl.length() == 0)
                                            {
                                                mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                                            }

                                            if (mPromotionQRCode == null)
                                            {
                                                mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                                            }

                                            // 刷新
                                            makeConstraint();
                                        }
                                    }, 2000);
                                }
                            }, 100);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the request call or from parsing lands here and uses the
                    // same unknown-error display and 2000 ms revert; rows that already hold a
                    // value keep it.
                    e.printStackTrace();

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPromotionCode == null || mPromotionCode.length() == 0)
                            {
                                mMyCodeCell.mAnimationTextView.setMsg("未知错误", false);
                            }

                            if (mPromotionUrl == null || mPromotionUrl.length() == 0)
                            {
                                mMyUrlCell.mAnimationTextView.setMsg("未知错误", false);
                            }

                            if (mPromotionQRCode == null)
                            {
                                mMyQRCodeCell.mAnimationTextView.setMsg("未知错误", false);
                            }

                            // 刷新
                            makeConstraint();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPromotionCode == null || mPromotionCode.length() == 0)
                                    {
                                        mMyCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广码", false);
                                    }

                                    if (mPromotionUrl == null || mPromotionUrl.length() == 0)
                                    {
                                        mMyUrlCell.mAnimationTextView.setMsg("点击获取我的专属推广链接", false);
                                    }

                                    if (mPromotionQRCode == null)
                                    {
                                        mMyQRCodeCell.mAnimationTextView.setMsg("点击获取我的专属推广二维码", false);
                                    }

                                    // 刷新
                                    makeConstraint();
                                }
                            }, 2000);
                        }
                    }, 100);
                }

                // Cleared on the worker thread after every path (success, error reply or
                // exception), so a later tap can start a new request even while the posted UI
                // updates are still pending.
                mGetting = false;
            }
        }).start();
    }

    /**
     * Loads the earnings figures for the given code on a background thread. The four rows show a
     * loading text right away, so the method must be called on the main thread. On success they
     * show the count followed by 人 and the three amounts followed by 元. On an error reply or
     * exception all four show "--".
     */
    private void getPromotionInfo(final String promoteCode) {
        mPromoteNumberCell.mAnimationTextView.setMsg("更新中", true);
        mPromoteMoneyCell.mAnimationTextView.setMsg("更新中", true);
        mWithdrawalsCell.mAnimationTextView.setMsg("更新中", true);
        mWaitWithdrawalsCell.mAnimationTextView.setMsg("更新中", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The code arrives as a final parameter, so the worker uses the value captured
                    // at call time rather than whatever mPromotionCode holds later.
                    String data = XXX.getPromotionInfo(promoteCode);

                    JSONObject jBase = new JSONObject(data);
                    final int errorNo = jBase.getInt("errorNo");
                    final String errorMsg = jBase.getString("errorMsg");

                    if (errorNo == 0)
                    {
                        // All four keys must be present, or the exception path shows "--". Amounts
                        // are taken as strings, so their formatting, such as decimal places, is
                        // whatever the server sends.
                        final int count = jBase.getInt("count");
                        final String total_amount = jBase.getString("total_amount");
                        final String withdrawals = jBase.getString("withdrawals");
                        final String waitingWithdrawals = jBase.getString("waiting_total_amount");

                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Values are shown as received, e.g. a count of 3 and a total of
                                // "12.50" become "3人" and "12.50元".
                                mPromoteNumberCell.mAnimationTextView.setMsg(count + "人", false);
                                mPromoteMoneyCell.mAnimationTextView.setMsg(total_amount + "元", false);
                                mWithdrawalsCell.mAnimationTextView.setMsg(withdrawals + "元", false);
                                mWaitWithdrawalsCell.mAnimationTextView.setMsg(waitingWithdrawals + "元", false);
                            }
                        }, 100);
                    } else {
                        // Both error branches end in the same "--" display; the server message is
                        // never shown in these rows.
                        if (errorMsg != null && errorMsg.length() > 0)
                        {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPromoteNumberCell.mAnimationTextView.setMsg("--", false);
                                    mPromoteMoneyCell.mAnimationTextView.setMsg("--", false);
                                    mWithdrawalsCell.mAnimationTextView.setMsg("--", false);
                                    mWaitWithdrawalsCell.mAnimationTextView.setMsg("--", false);
                                }
                            }, 100);
                        } else {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPromoteNumberCell.mAnimationTextView.setMsg("--", false);
                                    mPromoteMoneyCell.mAnimationTextView.setMsg("--", false);
                                    mWithdrawalsCell.mAnimationTextView.setMsg("--", false);
                                    mWaitWithdrawalsCell.mAnimationTextView.setMsg("--", false);
                                }
                            }, 100);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mPromoteNumberCell.mAnimationTextView.setMsg("--", false);
                            mPromoteMoneyCell.mAnimationTextView.setMsg("--", false);
                            mWithdrawalsCell.mAnimationTextView.setMsg("--", false);
                            mWaitWithdrawalsCell.mAnimationTextView.setMsg("--", false);
                        }
                    }, 100);
                }
            }
        }).start();
    }

    /**
     * Builds two fresh ConstraintSets, one for the root layout and one for the scroll content, and
     * applies them. Each set starts empty, so applyTo replaces the earlier constraints of every
     * view it lists. Calling it again after the QR value changes therefore re-lays out the whole
     * page. Besides constraints, it also sets the QR row's border style.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet;

        // mConstraintLayout 约束
        {
            constraintSet = new ConstraintSet();

            // mBackgroundView 约束
            {
                // The background fills the whole root, including the area under the transparent
                // status bar.
                constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
            }

            // mNavigationBar 和 mTitleTextView 约束
            {
                constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
                // The top margin equals the status-bar height because the window is laid out full
                // screen, so the 45 dp bar starts just below the status bar.
                constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
                constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

                // The back arrow is 40 dp square, 10 dp from the bar's left edge and
                // bottom-aligned, so with a 45 dp bar it sits 5 dp below the bar's top.
                constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
                constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
                constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));

                // The title spans the bar horizontally with centred gravity, is 40 dp tall and
                // shares the bar's bottom edge, level with the back arrow.
                constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
                constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
                constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
                constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            }

            //mScrollView 约束
            {
                // The scroll view fills the space from the bar's bottom edge to the bottom of the
                // screen and the full width.
                constraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT,              ConstraintSet.PARENT_ID   , ConstraintSet.LEFT,      0);
                constraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT,             ConstraintSet.PARENT_ID   , ConstraintSet.RIGHT,     0);
                constraintSet.connect(mScrollView.getId(), ConstraintSet.TOP,               mNavigationBar.getId()    , ConstraintSet.BOTTOM,    0);
                constraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM,            ConstraintSet.PARENT_ID   , ConstraintSet.BOTTOM,    0);
            }

            // Applied before the second set is built; the two sets are independent because each
            // targets a different parent.
            constraintSet.applyTo(mConstraintLayout);
        }

        // mScrollConstraintLayout 约束
        {
            constraintSet = new ConstraintSet();

            // mMyCodeCell 和 mMyCodeCellTitleTextView 约束
            {
                // Section titles are inset 15 dp on both sides and 40 dp tall, and the first one
                // starts 15 dp below the top of the scroll content.
                constraintSet.connect(mMyCodeCellTitleTextView.getId(), ConstraintSet.LEFT ,    ConstraintSet.PARENT_ID     , ConstraintSet.LEFT,       ConstraintTool.dpToPx(15, this));
                constraintSet.connect(mMyCodeCellTitleTextView.getId(), ConstraintSet.RIGHT ,   ConstraintSet.PARENT_ID     , ConstraintSet.RIGHT,      ConstraintTool.dpToPx(15, this));
                constraintSet.connect(mMyCodeCellTitleTextView.getId(), ConstraintSet.TOP ,     ConstraintSet.PARENT_ID     , ConstraintSet.TOP,        ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mMyCodeCellTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                // List rows run edge to edge with no margin, sit directly under their title and
                // are 40 dp tall.
                constraintSet.connect(mMyCodeCell.getId(), ConstraintSet.LEFT ,     ConstraintSet.PARENT_ID             , ConstraintSet.LEFT,           ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mMyCodeCell.getId(), ConstraintSet.TOP,       mMyCodeCellTitleTextView.getId()    , ConstraintSet.BOTTOM,         ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mMyCodeCell.getId(), ConstraintSet.RIGHT,     ConstraintSet.PARENT_ID             , ConstraintSet.RIGHT,          ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mMyCodeCell.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mMyUrlCell 和 mMyUrlCellTitleTextView 约束
            {
                constraintSet.connect(mMyUrlCellTitleTextView.getId(), ConstraintSet.LEFT ,      ConstraintSet.PARENT_ID    , ConstraintSet.LEFT,        ConstraintTool.dpToPx(15, this));
                constraintSet.connect(mMyUrlCellTitleTextView.getId(), ConstraintSet.RIGHT ,     ConstraintSet.PARENT_ID    , ConstraintSet.RIGHT,       ConstraintTool.dpToPx(15, this));
                // Each section title starts 15 dp below the previous section's last view, forming
                // one vertical chain down the scroll content.
                constraintSet.connect(mMyUrlCellTitleTextView.getId(), ConstraintSet.TOP ,       mMyCodeCell.getId()        , ConstraintSet.BOTTOM,      ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mMyUrlCellTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                constraintSet.connect(mMyUrlCell.getId(), ConstraintSet.LEFT,    ConstraintSet.PARENT_ID            , ConstraintSet.LEFT,       ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mMyUrlCell.getId(), ConstraintSet.TOP,     mMyUrlCellTitleTextView.getId()    , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mMyUrlCell.getId(), ConstraintSet.RIGHT,   ConstraintSet.PARENT_ID            , ConstraintSet.RIGHT,      ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mMyUrlCell.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mMyQRCodeCell 和 mMyQRCodeCellTitleTextView 约束
            {
                constraintSet.connect(mMyQRCodeCellTitleTextView.getId(), ConstraintSet.LEFT ,      ConstraintSet.PARENT_ID    , ConstraintSet.LEFT,        ConstraintTool.dpToPx(15, this));
                constraintSet.connect(mMyQRCodeCellTitleTextView.getId(), ConstraintSet.RIGHT ,     ConstraintSet.PARENT_ID    , ConstraintSet.RIGHT,       ConstraintTool.dpToPx(15, this));
                constraintSet.connect(mMyQRCodeCellTitleTextView.getId(), ConstraintSet.TOP ,       mMyUrlCell.getId()         , ConstraintSet.BOTTOM,      ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mMyQRCodeCellTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                // The QR image column sits 30 dp from the left and is 120 dp wide.
                constraintSet.connect(mMyQRCodeImageView.getId(), ConstraintSet.LEFT ,          ConstraintSet.PARENT_ID             , ConstraintSet.LEFT,           ConstraintTool.dpToPx(30, this));
                constraintSet.constrainWidth(mMyQRCodeImageView.getId(), ConstraintTool.dpToPx(120, this));
                // Without QR data the image collapses to zero height directly under its title, so
                // the row below takes the image's place.
                if (mPromotionQRCode == null)
                {
                    constraintSet.connect(mMyQRCodeImageView.getId(), ConstraintSet.TOP,            mMyQRCodeCellTitleTextView.getId()  , ConstraintSet.BOTTOM,         ConstraintTool.dpToPx(0, this));
                    constraintSet.constrainHeight(mMyQRCodeImageView.getId(), ConstraintTool.dpToPx(0, this)); // 隐藏
                } else {
                    // With QR data the image gets a 15 dp top gap and a height of 120 dp divided
                    // by the bitmap's width-to-height ratio. A 300x300 bitmap gives 120 dp; a
                    // 400x200 bitmap gives ratio 2 and 60 dp. The Base64 data is decoded again on
                    // each layout pass to read its size, and if decoding fails no height is set
                    // here.
                    constraintSet.connect(mMyQRCodeImageView.getId(), ConstraintSet.TOP,            mMyQRCodeCellTitleTextView.getId()  , ConstraintSet.BOTTOM,         ConstraintTool.dpToPx(15, this));
                    byte[] bitmapArray;
                    Bitmap bitmap = null;
                    try{
                        bitmapArray = Base64.decode(mPromotionQRCode, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
                    } catch (Exception e) {

                    }
                    if (bitmap != null)
                    {
                        float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight(); // 宽高比
                        constraintSet.constrainHeight(mMyQRCodeImageView.getId(), ConstraintTool.dpToPx((float)(1.0 / ratio * 120.0) , this));
                    }
                }


                constraintSet.connect(mMyQRCodeCell.getId(), ConstraintSet.LEFT,    ConstraintSet.PARENT_ID                 , ConstraintSet.LEFT,       ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mMyQRCodeCell.getId(), ConstraintSet.RIGHT,   ConstraintSet.PARENT_ID                 , ConstraintSet.RIGHT,      ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mMyQRCodeCell.getId(), ConstraintTool.dpToPx(40, this));
                // Without QR data the row follows the collapsed image and has a bottom border.
                // With data it is centred vertically on the image, drawn without a border, and
                // spans the full width across the image's band.
                if (mPromotionQRCode == null)
                {
                    constraintSet.connect(mMyQRCodeCell.getId(), ConstraintSet.TOP,     mMyQRCodeImageView.getId()     , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(0, this));
                    mMyQRCodeCell.setBorderStyle(ListCellView.mBorderStyle_Bottom_Long);
                } else {
                    constraintSet.centerVertically(mMyQRCodeCell.getId(), mMyQRCodeImageView.getId());
                    mMyQRCodeCell.setBorderStyle(0);
                }
            }

            // mDouyinShoppingCartTextView 和 mDouyinShoppingCartCell 约束
            {
                constraintSet.connect(mDouyinShoppingCartTextView.getId(), ConstraintSet.LEFT ,      ConstraintSet.PARENT_ID    , ConstraintSet.LEFT,        ConstraintTool.dpToPx(15, this));
                constraintSet.connect(mDouyinShoppingCartTextView.getId(), ConstraintSet.RIGHT ,     ConstraintSet.PARENT_ID    , ConstraintSet.RIGHT,       ConstraintTool.dpToPx(15, this));
                // The next section anchors to the view that ends the QR section: the row when
                // there is no image, or the image when there is one, because the row is then
                // centred on the image rather than placed below it.
                if (mPromotionQRCode == null)
                {
                    constraintSet.connect(mDouyinShoppingCartTextView.getId(), ConstraintSet.TOP ,       mMyQRCodeCell.getId()             , ConstraintSet.BOTTOM,      ConstraintTool.dpToPx(15, this));
                } else {
                    constraintSet.connect(mDouyinShoppingCartTextView.getId(), ConstraintSet.TOP ,       mMyQRCodeImageView.getId()        , ConstraintSet.BOTTOM,      ConstraintTool.dpToPx(15, this));
                }
                constraintSet.constrainHeight(mDouyinShoppingCartTextView.getId(), ConstraintTool.dpToPx(40, this));

                // Full-width row directly under its title, 40 dp tall, like the channel rows
                // above.
                constraintSet.connect(mDouyinShoppingCartCell.getId(), ConstraintSet.LEFT,      ConstraintSet.PARENT_ID                 , ConstraintSet.LEFT,       ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mDouyinShoppingCartCell.getId(), ConstraintSet.RIGHT,     ConstraintSet.PARENT_ID                 , ConstraintSet.RIGHT,      ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mDouyinShoppingCartCell.getId(), ConstraintSet.TOP,       mDouyinShoppingCartTextView.getId()     , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mDouyinShoppingCartCell.getId(), ConstraintTool.dpToPx(40, this));
            }



            // mPromoteNumberCell 和 mPromoteNumberTitleTextView 约束
            {
                // 测量宽
                int width = (int)mPromoteNumberTitleTextView.getPaint().measureText(mPromoteNumberTitleTextView.getText().toString()) + ConstraintTool.dpToPx(2, this);

                // Each earnings title is 15 dp from the left and only as wide as the measured text
                // width plus 2 dp, leaving the rest of the line to its value row.
                constraintSet.connect(mPromoteNumberTitleTextView.getId(), ConstraintSet.LEFT ,         ConstraintSet.PARENT_ID         , ConstraintSet.LEFT,       ConstraintTool.dpToPx(15, this));
                constraintSet.constrainWidth(mPromoteNumberTitleTextView.getId(), width);
                constraintSet.connect(mPromoteNumberTitleTextView.getId(), ConstraintSet.TOP ,          mDouyinShoppingCartCell.getId()     , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mPromoteNumberTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                // The value row starts at the title's right edge and shares its top, so title and
                // value form one 40 dp line. The value's right-aligned text ends at the parent's
                // right edge.
                constraintSet.connect(mPromoteNumberCell.getId(), ConstraintSet.LEFT,   mPromoteNumberTitleTextView.getId(), ConstraintSet.RIGHT,   ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mPromoteNumberCell.getId(), ConstraintSet.TOP,    mPromoteNumberTitleTextView.getId(), ConstraintSet.TOP,     ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mPromoteNumberCell.getId(), ConstraintSet.RIGHT,  ConstraintSet.PARENT_ID            , ConstraintSet.RIGHT,   ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mPromoteNumberCell.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mPromoteMoneyCell 和 mPromoteMoneyTitleTextView 约束
            {
                // 测量宽
                int width = (int)mPromoteNumberTitleTextView.getPaint().measureText(mPromoteNumberTitleTextView.getText().toString()) + ConstraintTool.dpToPx(2, this);
                constraintSet.connect(mPromoteMoneyTitleTextView.getId(), ConstraintSet.LEFT,       ConstraintSet.PARENT_ID     , ConstraintSet.LEFT,       ConstraintTool.dpToPx(15, this));
                constraintSet.constrainWidth(mPromoteMoneyTitleTextView.getId(), width);
                // Each earnings line starts 15 dp below the value row of the previous line,
                // continuing the vertical chain.
                constraintSet.connect(mPromoteMoneyTitleTextView.getId(), ConstraintSet.TOP,        mPromoteNumberCell.getId()  , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mPromoteMoneyTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                constraintSet.connect(mPromoteMoneyCell.getId(), ConstraintSet.LEFT, mPromoteMoneyTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mPromoteMoneyCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mPromoteMoneyCell.getId(), ConstraintSet.TOP, mPromoteMoneyTitleTextView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mPromoteMoneyCell.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mWithdrawalsTitleTextView 和 mWithdrawalsCell 约束
            {
                // 测量宽
                int width = (int)mPromoteNumberTitleTextView.getPaint().measureText(mPromoteNumberTitleTextView.getText().toString()) + ConstraintTool.dpToPx(2, this);
                constraintSet.connect(mWithdrawalsTitleTextView.getId(), ConstraintSet.LEFT       ,    ConstraintSet.PARENT_ID     , ConstraintSet.LEFT,       ConstraintTool.dpToPx(15, this));
                constraintSet.constrainWidth(mWithdrawalsTitleTextView.getId(), width);
                constraintSet.connect(mWithdrawalsTitleTextView.getId(), ConstraintSet.TOP        ,   mPromoteMoneyCell.getId()  , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mWithdrawalsTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                // Same title-and-value pairing as the lines above, anchored to the
                // withdrawn-amount title.
                constraintSet.connect(mWithdrawalsCell.getId(), ConstraintSet.LEFT       ,    mWithdrawalsTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mWithdrawalsCell.getId(), ConstraintSet.TOP        ,    mWithdrawalsTitleTextView.getId(), ConstraintSet.TOP,      ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mWithdrawalsCell.getId(), ConstraintSet.RIGHT      ,     ConstraintSet.PARENT_ID           , ConstraintSet.RIGHT,    ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mWithdrawalsCell.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mWaitWithdrawalsTitleTextView 和 mWaitWithdrawalsCell 约束
            {
                // 测量宽
                int width = (int)mPromoteNumberTitleTextView.getPaint().measureText(mPromoteNumberTitleTextView.getText().toString()) + ConstraintTool.dpToPx(2, this);
                constraintSet.connect(mWaitWithdrawalsTitleTextView.getId(), ConstraintSet.LEFT       ,    ConstraintSet.PARENT_ID     , ConstraintSet.LEFT,       ConstraintTool.dpToPx(15, this));
                constraintSet.constrainWidth(mWaitWithdrawalsTitleTextView.getId(), width);
                constraintSet.connect(mWaitWithdrawalsTitleTextView.getId(), ConstraintSet.TOP        ,     mWithdrawalsCell.getId()  , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mWaitWithdrawalsTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

                // The last earnings line; the description below anchors to this row's bottom edge.
                constraintSet.connect(mWaitWithdrawalsCell.getId(), ConstraintSet.LEFT       ,    mWaitWithdrawalsTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mWaitWithdrawalsCell.getId(), ConstraintSet.TOP        ,    mWaitWithdrawalsTitleTextView.getId(), ConstraintSet.TOP,      ConstraintTool.dpToPx(0, this));
                constraintSet.connect(mWaitWithdrawalsCell.getId(), ConstraintSet.RIGHT      ,     ConstraintSet.PARENT_ID           , ConstraintSet.RIGHT,    ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mWaitWithdrawalsCell.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mDesMsgTextView 约束
            {
                constraintSet.connect(mDesMsgTextView.getId(), ConstraintSet.LEFT ,        ConstraintSet.PARENT_ID     , ConstraintSet.LEFT,       ConstraintTool.dpToPx(15, this));
                // A 30 dp gap sits above the description. Its height is fixed at 550 dp regardless
                // of the text length, with 15 dp side insets.
                constraintSet.connect(mDesMsgTextView.getId(), ConstraintSet.TOP,          mWaitWithdrawalsCell.getId(), ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(30, this));
                constraintSet.connect(mDesMsgTextView.getId(), ConstraintSet.RIGHT,        ConstraintSet.PARENT_ID     , ConstraintSet.RIGHT,      ConstraintTool.dpToPx(15, this));
                constraintSet.constrainHeight(mDesMsgTextView.getId(), ConstraintTool.dpToPx(550, this));
            }

            // mPaymentUIDesTextView 约束
            {
                constraintSet.connect(mPaymentUIDesTextView.getId(), ConstraintSet.LEFT ,        ConstraintSet.PARENT_ID     , ConstraintSet.LEFT,       ConstraintTool.dpToPx(0, this));
                // The caption spans the full width, 30 dp below the description, with centred
                // text.
                constraintSet.connect(mPaymentUIDesTextView.getId(), ConstraintSet.TOP,          mDesMsgTextView.getId()     , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(30, this));
                constraintSet.connect(mPaymentUIDesTextView.getId(), ConstraintSet.RIGHT,        ConstraintSet.PARENT_ID     , ConstraintSet.RIGHT,      ConstraintTool.dpToPx(0, this));
                constraintSet.constrainHeight(mPaymentUIDesTextView.getId(), ConstraintTool.dpToPx(40, this));
            }

            // mPaymentUIImageView 约束
            {
                // The payment image is centred horizontally and 200 dp wide, but never wider than
                // the window. Its height is the width divided by the fixed ratio, truncated to
                // whole pixels: a width of 583 px gives 500 px.
                constraintSet.centerHorizontally(mPaymentUIImageView.getId(), ConstraintSet.PARENT_ID);
                int width = ConstraintTool.dpToPx(200, this);
                if (width > ConstraintTool.getWindowWidth(this)){
                    width = ConstraintTool.getWindowWidth(this);
                }
                constraintSet.constrainWidth(mPaymentUIImageView.getId(), width);
                constraintSet.connect(mPaymentUIImageView.getId(), ConstraintSet.TOP,          mPaymentUIDesTextView.getId()     , ConstraintSet.BOTTOM,     ConstraintTool.dpToPx(0, this));
                float ratio = 1.1650486f; // 宽高比
                constraintSet.constrainHeight(mPaymentUIImageView.getId(), (int)(width / ratio));
            }


            // Applied to the scroll content only after every row has a constraint, so the chain
            // from the first title down to the payment image is complete.
            constraintSet.applyTo(mScrollConstraintLayout);
        }
    }

}
