/*
 * Runs a purchase screen that sells either a membership or an agency right, depending on
 * mIsAgency, and pays through Alipay or WeChat Pay. onCreate builds every view in code, and
 * makeConstraint lays them out from three flags: mShowPaymentToolView, mPaying and mIsAgency. Each
 * state change flips a flag and then calls makeConstraint again. A pay tap starts a worker thread
 * that may check the promotion code, fetches an order from XXX and hands it to the payment SDK.
 * Alipay results return through mHandler and WeChat results through onResp, and both lead to
 * doubleCheckPayResult, which polls XXX until the purchase shows up and then closes the screen.
 */
package com.torderix.demo.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.alipay.sdk.app.PayTask;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.SoftHideKeyBoardUtil;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.IAP.AuthResult;
import com.torderix.demo.IAP.PayResult;
import com.torderix.demo.IAP.PaymentToolView;
import com.torderix.demo.IAP.RadioPriceView;
import com.torderix.demo.IAP.TransparentView;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.Promotion.PromotionRulesActivity;
import com.torderix.demo.R;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that WeChat SDK results arriving in the launching Intent reach
 * onReq and onResp; both onCreate and onNewIntent pass their Intent to mWXApi.handleIntent. All
 * views are created in code and placed with ConstraintSet rather than a layout resource, so every
 * size and position change belongs in one of the makeConstraint methods.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    public static final String APPID = "";
    public static final String PID = "";
    public static final String TARGET_ID = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA2_PRIVATE = "";

    /**
     * Message.what values that mHandler uses to tell an Alipay pay result from an auth result. The
     * worker threads in onCreate send only SDK_PAY_FLAG, with the result map of PayTask.payV2 as
     * msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * True from a pay tap until the outcome is shown. While it is set, makeConstraint stretches
     * mLoadingTransparentView over the whole screen. Every write happens on the main thread,
     * because worker threads post their updates, and each write is followed by makeConstraint
     * because the flag alone does not move the overlay.
     */
    private boolean mPaying = false;

    /**
     * Whether the bottom payment panel is on screen. showPaymentToolView sets it, and
     * makeConstraint then either pins the 310 dp panel to the bottom or parks it just below the
     * bottom edge.
     */
    boolean mShowPaymentToolView = false;
    private View mBackgroundView;
    private Toolbar mNavigationBar;
    public ImageView mBackImageView;
    public TextView mTitleTextView;
    public ScrollView mScrollView = null;
    public ConstraintLayout mScrollConstraintLayout = null;
    /**
     * mPaymentTransparentView covers the area above the open panel and closes the panel when
     * tapped. mLoadingTransparentView is the layer that covers everything while mPaying is true.
     * mPaymentToolView holds the payment method choice, the promotion code field and the pay
     * button that the pay logic reads.
     */
    private TransparentView mPaymentTransparentView;
    private PaymentToolView mPaymentToolView;
    private TransparentView mLoadingTransparentView;

    private ImageView mLogoImageView;
    private TextView mRightTextView1;
    private ImageView mCheckBoxImageView1;
    private TextView mRightTextView2;
    private ImageView mCheckBoxImageView2;
    private TextView mRightTextView3;
    private ImageView mCheckBoxImageView3;
    private TextView mRightTextView5;
    private ImageView mCheckBoxImageView5;
    private TextView mRightTextView6;
    private ImageView mCheckBoxImageView6;
    private TextView mRightTextView7;
    private ImageView mCheckBoxImageView7;
    private TextView mRightTextView8;
    private ImageView mCheckBoxImageView8;
    /**
     * The four price options act as one radio group: each click listener selects its own view and
     * clears the other three, and the lifelong option starts selected. The pay code maps the
     * selection to a plan number from 1 to 4, and getCurrentPriceString maps it to a price.
     */
    private RadioPriceView mDayRadioPriceView;
    private RadioPriceView mMonthRadioPriceView;
    private RadioPriceView mYearRadioPriceView;
    private RadioPriceView mLifeLongRadioPriceView;

    /**
     * The buy button in the scroll content opens the payment panel. It has no click listener until
     * all four prices are known, so taps do nothing while prices load.
     */
    private TitleSubTitleButtonView mBuyButtonView;
    private TextView mConsultationTextView;
    private TextView mPromotionRulesTextView;
    private TextView mAdMsgTextView;
    private TextView mPrivacyPolicyTextView;
    private TextView mTermsOfUseTextView;
    private View mSplitLineView;
    private TextView mCopyrightTextView;

    private ConstraintLayout mConstraintLayout;

    /**
     * Text color shared by the title and the seven feature lines.
     */
    private int mVipColor = 0xFFE9CD6B;

    /**
     * Created and registered in onCreate. It sends the PayReq objects of the WeChat paths and
     * routes incoming Intents to onReq and onResp.
     */
    IWXAPI mWXApi;

    /**
     * Selects the agency flow. That flow shows the agency texts and only the lifelong price
     * option, requests fixed agency orders without a plan number or promotion code, and uses the
     * agency check in doubleCheckPayResult.
     */
    private boolean mIsAgency = false;

    /**
     * Switches the screen between membership and agency content. It touches views built in
     * onCreate, so it may only be called after they exist. onCreate calls it when the Intent
     * carries isAgency, and again once late-loaded prices arrive. The flag is stored before
     * makeConstraint runs, because makeConstraint reads it to show or hide the day, month and year
     * options and the promotion rules link.
     */
    public void setIsAgency(boolean isAgency) {
        mPaymentToolView.setIsAgency(isAgency);
        mIsAgency = isAgency;
        if (isAgency) {
            mTitleTextView.setText("购买代理权");
            mRightTextView1.setText("代理权永久有效");
            // This line builds its text by plain string concatenation of the official and promoted
            // lifelong prices, not through doublePrice2String, so the numbers appear in Java's
            // default string form for their type.
            mRightTextView2.setText("官方价:" + XXX.lifeLongPrice() + "元、代理享受推广价:" + XXX.lifeLongPricePromoteDiscounts() + "元");
            mRightTextView3.setText("每个人都是一级代理");
            mRightTextView5.setText("每个人都享受多级奖励");
            mRightTextView6.setText("详细规则见最下方《推广方式与佣金结算规则》");
            mRightTextView7.setText("购买即视为同意下方《推广方式与佣金结算规则》");
            mRightTextView8.setText("代理费用在推广5个会员后会退还给您");

            // In agency mode the lifelong option carries the agency price. This matches
            // getCurrentPriceString, which always returns agencyLifeLongPrice while mIsAgency is
            // set.
            mLifeLongRadioPriceView.setText(doublePrice2String(XXX.agencyLifeLongPrice()) + "元:终身永久代理权");
        } else {
            mTitleTextView.setText("购买会员");
            mRightTextView1.setText("官方正版、无水印、无广告");
            mRightTextView2.setText("安卓苹果通用、换手机会员依然有效");
            mRightTextView3.setText("无任何功能限制");
            mRightTextView5.setText("后续免费升级所有新功能");
            mRightTextView6.setText("支持把视频中不动的元素动起来");
            mRightTextView7.setText("软件具有有摇摆、飘落、航拍运镜等特色功能");
            mRightTextView8.setText("成为会员后、可进一步申请加入推广变现");

            // Restores the membership lifelong label, so calling with false after true fully
            // undoes the agency text, including the price line.
            mLifeLongRadioPriceView.setText(doublePrice2String(XXX.lifeLongPrice()) + "元: 终身永久会员");
        }
        makeConstraint();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs on the main thread even though the Alipay worker threads call sendMessage. That is what
     * lets the cases below touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Only a status equal to "9000" goes on to confirmation. Any other status,
                    // including a null one, is treated as a failure right away; TextUtils.equals
                    // compares null safely.
                    String resultStatus = payResult.getResultStatus();
                    // 9000 时再向服务端确认支付结果
                    if (TextUtils.equals(resultStatus, "9000")) {
                        doubleCheckPayResult();
                    } else {
                        // Failure display: the button shows the failure text after 100 ms, and
                        // resetPayButtonTitle restores the price title at 2000 ms. Both delays
                        // count from this moment, so the failure text stays for about 1.9 s.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaymentToolView.mPayButtonView.setTitle("支付失败", false);
                            }
                        }, 100);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                        // Clearing the flag and laying out again removes the loading overlay, so
                        // the user can pick another plan or payment method and try again.
                        mPaying = false;
                        makeConstraint();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 授权结果暂不处理
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Checks a promotion code with XXX.isValidPromotionCode and returns whether the order may go
     * ahead. It runs on a worker thread, so every view change goes through
     * AllSmallTool.postOnMainThread. A null or empty code returns true without a lookup. The reply
     * must be JSON with an integer errorNo. errorNo 1 shows the invalid-code text. Anything above
     * 1, an unparsable reply or a missing errorNo shows the retry text. A value of 0 or below
     * passes. Every false return has already queued the clearing of mPaying, so the caller only
     * has to stop.
     */
    protected boolean verifyPromotionCode(String promotionCode) {
        if (null != promotionCode && promotionCode.length() > 0) {
            String ret = XXX.isValidPromotionCode(promotionCode);
            JSONObject jsonObject = null;
            try {
                // A reply that does not parse as a JSON object ends up in this catch and counts as
                // a failed check.
                jsonObject = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
                // The reset is nested: it is posted only when the outer runnable runs, so the
                // error text appears at about 100 ms and the price title returns at about 2100 ms.
                // The separate post below clears mPaying and removes the overlay at about 100 ms.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaymentToolView.mPayButtonView.setTitle("推广码验证失败、请重试", false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }, 100);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaying = false;
                        makeConstraint();
                    }
                }, 100);
                return false;
            }
            // A reply that parses but has no errorNo is treated as a failed check, not as a pass.
            if (!jsonObject.has("errorNo")) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaymentToolView.mPayButtonView.setTitle("推广码验证失败、请重试", false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }, 100);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaying = false;
                        makeConstraint();
                    }
                }, 100);
                return false;
            }
            // The default of 0 matters only if getInt throws, and that path returns false, so a
            // pass always comes from an errorNo actually present in the reply.
            int errorNo = 0;
            try {
                errorNo = jsonObject.getInt("errorNo");
            } catch (JSONException e) {
                e.printStackTrace();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaymentToolView.mPayButtonView.setTitle("推广码验证失败、请重试", false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }, 100);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaying = false;
                        makeConstraint();
                    }
                }, 100);
                return false;
            }
            // Example: errorNo 1 shows the invalid-code text, errorNo 2 shows the retry text, and
            // errorNo 0 or -1 falls through to a true result.
            if (1 == errorNo) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaymentToolView.mPayButtonView.setTitle("推广码无效、请重新输入", false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }, 100);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaying = false;
                        makeConstraint();
                    }
                }, 100);
                return false;
            } else if (errorNo > 1) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaymentToolView.mPayButtonView.setTitle("推广码验证失败、请重试", false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }, 100);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaying = false;
                        makeConstraint();
                    }
                }, 100);
                return false;
            }
            // On a pass the button switches to the order-fetch text while the caller goes on to
            // request the order on the same worker thread.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mPaymentToolView.mPayButtonView.setTitle("正在获取订单信息", true);
                }
            }, 100);
        }
        // Reached for a null or empty code, and for any errorNo of 0 or below.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view is built, so the same mWXApi serves the pay requests and the
        // handleIntent call at the end of onCreate. The WeChat pay paths set the same id string as
        // PayReq.appId.
        mWXApi = WXAPIFactory.createWXAPI(this, null);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        // Children of the root are added in drawing order. The background is lowest, the payment
        // overlay and panel sit above the scroll content, and mLoadingTransparentView, added last,
        // sits above the panel. Each view gets a generated id because ConstraintSet addresses
        // views only by id.
        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(0xFF444444);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.golden_back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);
        // The back button closes the screen without any payment cleanup; a worker thread already
        // started keeps running and posts to views of the closed activity.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            }
        );

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("购买会员");
        mTitleTextView.setTextColor(mVipColor);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mScrollView = new ScrollView(this);
        mScrollView.setId(View.generateViewId());
        mConstraintLayout.addView(mScrollView);

        mPaymentTransparentView = new TransparentView(this);
        mPaymentTransparentView.setId(View.generateViewId());
        mPaymentTransparentView.setModelDialogStyle(false);
        mConstraintLayout.addView(mPaymentTransparentView);
        // Tapping the dimmed area above the panel hides the panel, exactly like the panel's done
        // button below.
        mPaymentTransparentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPaymentToolView(false);
                }
            }
        );

        mPaymentToolView = new PaymentToolView(this);
        mPaymentToolView.setId(View.generateViewId());
        mConstraintLayout.addView(mPaymentToolView);
        mPaymentToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPaymentToolView(false);
                }
            }
        );
        // Prefills the promotion code. The parent code wins; the other code is used only when no
        // parent code is set; with neither, the field keeps whatever PaymentToolView put there.
        // This runs before the TextWatcher is attached, so the prefill does not update the price,
        // but the buy button sets the price string when it opens the panel.
        String parentCode = XXX.getParentCode();
        String self2SelfCode = XXX.getOther2SelfPromotionCode();
        if (parentCode != null && parentCode.length() > 0) {
            mPaymentToolView.mPromotionCodeEditText.setText(parentCode);
        } else if (self2SelfCode != null && self2SelfCode.length() > 0){
            mPaymentToolView.mPromotionCodeEditText.setText(self2SelfCode);
        }
        // Each edit recomputes the panel's price, because getCurrentPriceString switches to
        // promoted prices once the code has four or more characters.
        mPaymentToolView.mPromotionCodeEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPaymentToolView.setPriceString(getCurrentPriceString());
            }
            public void afterTextChanged(Editable s) {
            }
        });
        // The pay button picks its flow from the selected payment method. Alipay is checked first,
        // and with neither method selected a tap does nothing and mPaying stays false. Each flow
        // sets mPaying and lays out again before starting its worker thread, so the overlay covers
        // the screen while the network calls run.
        mPaymentToolView.mPayButtonView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mPaymentToolView.mZFBPaymentView.getSelected()) {
                        mPaying = true;
                        makeConstraint();
                        // An agency order needs neither a plan number nor a promotion code, so
                        // this path requests the order at once and skips verification.
                        if (mIsAgency) {
                            mPaymentToolView.mPayButtonView.setTitle("正在获取订单信息", true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on the worker thread. The reply must be JSON with
                                        // errorNo and errorMsg. errorMsg is read before errorNo is
                                        // checked, so a reply without it ends in the outer catch
                                        // as an unknown error even when errorNo is 0.
                                        String ret = XXX.getAliPayAgencyOrderInfo();
                                        JSONObject jsonObject = new JSONObject(ret);
                                        int errorNo = jsonObject.getInt("errorNo");
                                        String errorMsg = jsonObject.getString("errorMsg");
                                        if (errorNo == 0) {
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Restores the price title before payV2 starts,
                                                    // because payV2 holds this thread until the Alipay
                                                    // flow returns.
                                                    resetPayButtonTitle();
                                                }
                                            }, 100);
                                            try {
                                                String orderInfo = jsonObject.getString("order_info");
                                                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                                                // payV2 is a blocking call that returns the Alipay
                                                // result as a map, which is why it runs on a worker
                                                // thread and why its result is handed to mHandler
                                                // rather than handled here.
                                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                                Message msg = new Message();
                                                msg.what = SDK_PAY_FLAG;
                                                msg.obj = result;
                                                // The result reaches the main thread through
                                                // mHandler, in the SDK_PAY_FLAG case, which decides
                                                // between confirmation and failure.
                                                mHandler.sendMessage(msg);
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPaymentToolView.mPayButtonView.setTitle("正在支付中", true);
                                                    }
                                                }, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A non-zero errorNo shows the errorMsg from the reply
                                            // on the button for about 2 s and clears mPaying.
                                            // errorMsg is effectively final, which the anonymous
                                            // runnable needs in order to capture it.
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPaymentToolView.mPayButtonView.setTitle(errorMsg, false);
                                                    AllSmallTool.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            resetPayButtonTitle();
                                                        }
                                                    }, 2000);
                                                    mPaying = false;
                                                    makeConstraint();
                                                }
                                            }, 100);
                                        }
                                    } catch (Exception e) {
                                        // Any other exception, such as unreadable JSON or an
                                        // exception thrown by XXX, shows the generic unknown-error
                                        // text with the same 2 s reset and clears mPaying.
                                        e.printStackTrace();
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPaymentToolView.mPayButtonView.setTitle("未知错误", false);
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetPayButtonTitle();
                                                    }
                                                }, 2000);
                                                mPaying = false;
                                                makeConstraint();
                                            }
                                        }, 100);
                                    }
                                }
                            }).start();
                        } else {
                            // Maps the selected price option to the plan number sent with the
                            // order: lifelong is 1, day 2, month 3 and year 4. Lifelong is tested
                            // first, and with nothing selected the plan falls back to 1.
                            int vipType;
                            if (mLifeLongRadioPriceView.getSelected()) {
                                vipType = 1;
                            } else if (mDayRadioPriceView.getSelected()) {
                                vipType = 2;
                            } else if (mMonthRadioPriceView.getSelected()) {
                                vipType = 3;
                            } else if (mYearRadioPriceView.getSelected()) {
                                vipType = 4;
                            } else {
                                vipType = 1;
                            }
                            // Read on the main thread and captured as final for the worker. A null
                            // Editable gives a null code, which the later checks treat the same as
                            // an empty one.
                            final String promotionCode;
                            if (null != mPaymentToolView.mPromotionCodeEditText.getText()) {
                                promotionCode = mPaymentToolView.mPromotionCodeEditText.getText().toString();
                            } else {
                                promotionCode = null;
                            }
                            // Verification runs for any non-empty code, but getCurrentPriceString
                            // shows promoted prices only from four characters on. Example: the
                            // code "ABC" is verified and sent with the order, while the panel
                            // showed the base price.
                            if (null != promotionCode && promotionCode.length() > 0) {
                                mPaymentToolView.mPayButtonView.setTitle("正在验证推广码", true);
                            } else {
                                mPaymentToolView.mPayButtonView.setTitle("正在获取订单信息", true);
                            }

                            final int finalVipType = vipType;
                            // Steps on the worker: verifyPromotionCode if a code is set, then
                            // XXX.getAliPayOrderInfo, then PayTask.payV2. A false result from
                            // verification has already queued the button text and the clearing of
                            // mPaying, so the plain return needs no cleanup of its own.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (null != promotionCode && promotionCode.length() > 0) {
                                            if (false == verifyPromotionCode(promotionCode)) {
                                                return;
                                            }
                                        }

                                        String ret;
                                        // An empty code is passed to getAliPayOrderInfo as null,
                                        // the same as having no code at all.
                                        if (null != promotionCode && promotionCode.length() > 0) {
                                            ret = XXX.getAliPayOrderInfo(finalVipType, promotionCode);
                                        } else {
                                            ret = XXX.getAliPayOrderInfo(finalVipType, null);
                                        }

                                        JSONObject jsonObject = new JSONObject(ret);
                                        int errorNo = jsonObject.getInt("errorNo");
                                        String errorMsg = jsonObject.getString("errorMsg");
                                        if (errorNo == 0) {
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resetPayButtonTitle();
                                                }
                                            }, 100);

                                            try {
                                                String orderInfo = jsonObject.getString("order_info");
                                                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                                Message msg = new Message();
                                                msg.what = SDK_PAY_FLAG;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Posted after the result has been queued to
                                                        // mHandler.
                                                        mPaymentToolView.mPayButtonView.setTitle("正在支付中", true);
                                                    }
                                                }, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Server-side order errors show the errorMsg from the
                                            // reply for about 2 s and clear mPaying, the same as
                                            // in the agency branch.
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPaymentToolView.mPayButtonView.setTitle(errorMsg, false);
                                                    AllSmallTool.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            resetPayButtonTitle();
                                                        }
                                                    }, 2000);
                                                    mPaying = false;
                                                    makeConstraint();
                                                }
                                            }, 100);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Unknown failures, including an exception from
                                        // verifyPromotionCode's lookup or from the order request,
                                        // show the generic text and clear mPaying.
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPaymentToolView.mPayButtonView.setTitle("未知错误", false);
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetPayButtonTitle();
                                                    }
                                                }, 2000);
                                                mPaying = false;
                                                makeConstraint();
                                            }
                                        }, 100);
                                    }
                                }
                            }).start();
                        }
                    } else if (mPaymentToolView.mWeChatPaymentView.getSelected()) {
                        // The WeChat flow matches the Alipay flow up to the order request. The
                        // differences are that order_info is itself a JSON string carrying the
                        // WeChat pay parameters, and that the result arrives later through onResp
                        // instead of from a blocking call.
                        mPaying = true;
                        makeConstraint();
                        if (mIsAgency) {
                            mPaymentToolView.mPayButtonView.setTitle("正在获取订单信息", true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String ret = XXX.getWXPayAgencyOrderInfo();
                                        JSONObject jsonObject = new JSONObject(ret);
                                        int errorNo = jsonObject.getInt("errorNo");
                                        String errorMsg = jsonObject.getString("errorMsg");
                                        if (errorNo == 0) {
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resetPayButtonTitle();
                                                }
                                            }, 100);

                                            try {
                                                String info = jsonObject.getString("order_info");
                                                // order_info is parsed as a second JSON object. Its
                                                // code field is a string that must parse as an
                                                // integer, and only 0 lets the request go on.
                                                // Example: a code of "0" continues; a code of "1"
                                                // shows msg for about 2 s and stops with mPaying
                                                // cleared.
                                                JSONObject orderJsonObject = new JSONObject(info);
                                                String code = orderJsonObject.getString("code");
                                                String msg = orderJsonObject.getString("msg");
                                                if (Integer.parseInt(code) != 0) {
                                                    AllSmallTool.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mPaymentToolView.mPayButtonView.setTitle(msg, false);
                                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    resetPayButtonTitle();
                                                                }
                                                            }, 2000);
                                                            mPaying = false;
                                                            makeConstraint();
                                                        }
                                                    }, 100);
                                                    return;
                                                }
                                                // Each field is copied into PayReq as a string; a
                                                // missing key throws before sendReq is reached.
                                                String partnerid = orderJsonObject.getString("partnerid");
                                                String prepayid = orderJsonObject.getString("prepayid");
                                                String pkg = orderJsonObject.getString("package");
                                                String noncestr = orderJsonObject.getString("noncestr");
                                                String timestamp = orderJsonObject.getString("timestamp");
                                                String sign = orderJsonObject.getString("sign");

                                                PayReq request = new PayReq();
                                                request.appId = "YOUR_WECHAT_APP_ID";
                                                request.partnerId = partnerid;
                                                request.prepayId= prepayid;
                                                request.packageValue = pkg;
                                                request.nonceStr= noncestr;
                                                request.timeStamp= timestamp;
                                                request.sign= sign;
                                                // sendReq only hands the request to WeChat. The
                                                // outcome arrives later as an Intent to this
                                                // activity, which onCreate or onNewIntent passes to
                                                // handleIntent, ending in onResp; mPaying stays true
                                                // until then.
                                                mWXApi.sendReq(request);

                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPaymentToolView.mPayButtonView.setTitle("正在支付中", true);
                                                    }
                                                }, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPaymentToolView.mPayButtonView.setTitle(errorMsg, false);
                                                    AllSmallTool.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            resetPayButtonTitle();
                                                        }
                                                    }, 2000);
                                                    mPaying = false;
                                                    makeConstraint();
                                                }
                                            }, 100);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPaymentToolView.mPayButtonView.setTitle("未知错误", false);
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetPayButtonTitle();
                                                    }
                                                }, 2000);
                                                mPaying = false;
                                                makeConstraint();
                                            }
                                        }, 100);
                                    }
                                }
                            }).start();
                        } else {
                            // Same plan mapping as the Alipay branch (lifelong 1, day 2, month 3,
                            // year 4, default 1). If a plan is added, both branches need the same
                            // change.
                            int vipType;
                            if (mLifeLongRadioPriceView.getSelected()) {
                                vipType = 1;
                            } else if (mDayRadioPriceView.getSelected()) {
                                vipType = 2;
                            } else if (mMonthRadioPriceView.getSelected()) {
                                vipType = 3;
                            } else if (mYearRadioPriceView.getSelected()) {
                                vipType = 4;
                            } else {
                                vipType = 1;
                            }
                            // As in the Alipay branch, a null Editable yields a null code and
                            // skips verification.
                            final String promotionCode;
                            if (null != mPaymentToolView.mPromotionCodeEditText.getText()) {
                                promotionCode = mPaymentToolView.mPromotionCodeEditText.getText().toString();
                            } else {
                                promotionCode = null;
                            }
                            if (null != promotionCode && promotionCode.length() > 0) {
                                mPaymentToolView.mPayButtonView.setTitle("正在验证推广码", true);
                            } else {
                                mPaymentToolView.mPayButtonView.setTitle("正在获取订单信息", true);
                            }

                            final int finalVipType = vipType;
                            // Steps on the worker: optional verifyPromotionCode, then
                            // XXX.getWXPayOrderInfo, then parsing of the nested order_info and
                            // sendReq.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (null != promotionCode && promotionCode.length() > 0) {
                                            if (false == verifyPromotionCode(promotionCode)) {
                                                return;
                                            }
                                        }

                                        String ret;
                                        // An empty code is passed to getWXPayOrderInfo as null.
                                        if (null != promotionCode && promotionCode.length() > 0) {
                                            ret = XXX.getWXPayOrderInfo(finalVipType, promotionCode);
                                        } else {
                                            ret = XXX.getWXPayOrderInfo(finalVipType, null);
                                        }

                                        JSONObject jsonObject = new JSONObject(ret);
                                        int errorNo = jsonObject.getInt("errorNo");
                                        String errorMsg = jsonObject.getString("errorMsg");
                                        if (errorNo == 0) {
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resetPayButtonTitle();
                                                }
                                            }, 100);

                                            try {
                                                String info = jsonObject.getString("order_info");
                                                JSONObject orderJsonObject = new JSONObject(info);
                                                String code = orderJsonObject.getString("code");
                                                String msg = orderJsonObject.getString("msg");
                                                // A non-zero inner code stops here with its msg
                                                // shown for about 2 s; sendReq is never called, so
                                                // no onResp follows.
                                                if (Integer.parseInt(code) != 0) {
                                                    AllSmallTool.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mPaymentToolView.mPayButtonView.setTitle(msg, false);
                                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    resetPayButtonTitle();
                                                                }
                                                            }, 2000);
                                                            mPaying = false;
                                                            makeConstraint();
                                                        }
                                                    }, 100);
                                                    return;
                                                }
                                                String partnerid = orderJsonObject.getString("partnerid");
                                                String prepayid = orderJsonObject.getString("prepayid");
                                                String pkg = orderJsonObject.getString("package");
                                                String noncestr = orderJsonObject.getString("noncestr");
                                                String timestamp = orderJsonObject.getString("timestamp");
                                                String sign = orderJsonObject.getString("sign");

                                                PayReq request = new PayReq();
                                                request.appId = "YOUR_WECHAT_APP_ID";
                                                request.partnerId = partnerid;
                                                request.prepayId= prepayid;
                                                request.packageValue = pkg;
                                                request.nonceStr= noncestr;
                                                request.timeStamp= timestamp;
                                                request.sign= sign;
                                                // From here the WeChat result comes back through
                                                // onResp, which checks errCode and then calls
                                                // doubleCheckPayResult.
                                                mWXApi.sendReq(request);

                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPaymentToolView.mPayButtonView.setTitle("正在支付中", true);
                                                    }
                                                }, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPaymentToolView.mPayButtonView.setTitle(errorMsg, false);
                                                    AllSmallTool.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            resetPayButtonTitle();
                                                        }
                                                    }, 2000);
                                                    mPaying = false;
                                                    makeConstraint();
                                                }
                                            }, 100);
                                        }
                                    } catch (Exception e) {
                                        // Unknown failures on this path also clear mPaying after
                                        // showing the generic text.
                                        e.printStackTrace();
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPaymentToolView.mPayButtonView.setTitle("未知错误", false);
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resetPayButtonTitle();
                                                    }
                                                }, 2000);
                                                mPaying = false;
                                                makeConstraint();
                                            }
                                        }, 100);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        );

        // Added after the payment panel, so when it covers the screen it is drawn above every
        // other view, including the panel and its pay button.
        mLoadingTransparentView = new TransparentView(this);
        mLoadingTransparentView.setId(View.generateViewId());
        mLoadingTransparentView.setModelDialogStyle(true);
        mConstraintLayout.addView(mLoadingTransparentView);

        mScrollConstraintLayout = new ConstraintLayout(this);
        mScrollView.addView(mScrollConstraintLayout);

        mLogoImageView = new ImageView(this);
        mLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLogoImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.logo_500, mLogoImageView);
        mScrollConstraintLayout.addView(mLogoImageView);

        // Feature rows are a check box image placed to the left of a text line; the rows are
        // numbered 1, 2, 3, 5, 6, 7 and 8.
        mCheckBoxImageView1 = new ImageView(this);
        mCheckBoxImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView1.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView1);
        mScrollConstraintLayout.addView(mCheckBoxImageView1);

        mRightTextView1 = new TextView(this);
        mRightTextView1.setId(View.generateViewId());
        // The starting texts equal the membership texts in setIsAgency, so the screen starts in
        // membership mode until setIsAgency(true) runs.
        mRightTextView1.setText("官方正版、无水印、无广告");
        mRightTextView1.setTextColor(mVipColor);
        mRightTextView1.setTextSize(14);
        mRightTextView1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView1.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView1);

        mCheckBoxImageView2 = new ImageView(this);
        mCheckBoxImageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView2.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView2);
        mScrollConstraintLayout.addView(mCheckBoxImageView2);

        mRightTextView2 = new TextView(this);
        mRightTextView2.setId(View.generateViewId());
        mRightTextView2.setText("安卓苹果通用、换手机会员依然有效");
        mRightTextView2.setTextColor(mVipColor);
        mRightTextView2.setTextSize(14);
        mRightTextView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView2.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView2);

        mCheckBoxImageView3 = new ImageView(this);
        mCheckBoxImageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView3.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView3);
        mScrollConstraintLayout.addView(mCheckBoxImageView3);

        mRightTextView3 = new TextView(this);
        mRightTextView3.setId(View.generateViewId());
        mRightTextView3.setText("无任何功能限制");
        mRightTextView3.setTextColor(mVipColor);
        mRightTextView3.setTextSize(14);
        mRightTextView3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView3.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView3);

        mCheckBoxImageView5 = new ImageView(this);
        mCheckBoxImageView5.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView5.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView5);
        mScrollConstraintLayout.addView(mCheckBoxImageView5);

        mRightTextView5 = new TextView(this);
        mRightTextView5.setId(View.generateViewId());
        mRightTextView5.setText("后续免费升级所有新功能");
        mRightTextView5.setTextColor(mVipColor);
        mRightTextView5.setTextSize(14);
        mRightTextView5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView5.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView5);

        mCheckBoxImageView6 = new ImageView(this);
        mCheckBoxImageView6.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView6.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView6);
        mScrollConstraintLayout.addView(mCheckBoxImageView6);

        mRightTextView6 = new TextView(this);
        mRightTextView6.setId(View.generateViewId());
        mRightTextView6.setText("支持把视频中不动的元素动起来");
        mRightTextView6.setTextColor(mVipColor);
        mRightTextView6.setTextSize(14);
        mRightTextView6.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView6.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView6);

        mCheckBoxImageView7 = new ImageView(this);
        mCheckBoxImageView7.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView7.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView7);
        mScrollConstraintLayout.addView(mCheckBoxImageView7);

        mRightTextView7 = new TextView(this);
        mRightTextView7.setId(View.generateViewId());
        mRightTextView7.setText("软件具有有摇摆、飘落、航拍运镜等特色功能");
        mRightTextView7.setTextColor(mVipColor);
        mRightTextView7.setTextSize(14);
        mRightTextView7.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView7.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView7);

        mCheckBoxImageView8 = new ImageView(this);
        mCheckBoxImageView8.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCheckBoxImageView8.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.check_box, mCheckBoxImageView8);
        mScrollConstraintLayout.addView(mCheckBoxImageView8);

        mRightTextView8 = new TextView(this);
        mRightTextView8.setId(View.generateViewId());
        mRightTextView8.setText("成为会员后、可进一步申请加入推广变现");
        mRightTextView8.setTextColor(mVipColor);
        mRightTextView8.setTextSize(14);
        mRightTextView8.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRightTextView8.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mRightTextView8);

        // The price options start without text and get it from the price block further down,
        // either at once or after loading.
        mDayRadioPriceView = new RadioPriceView(this);
        mDayRadioPriceView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mDayRadioPriceView);
        mDayRadioPriceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDayRadioPriceView.setSelected(true);
                    mMonthRadioPriceView.setSelected(false);
                    mYearRadioPriceView.setSelected(false);
                    mLifeLongRadioPriceView.setSelected(false);
                }
            }
        );

        mMonthRadioPriceView = new RadioPriceView(this);
        mMonthRadioPriceView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mMonthRadioPriceView);
        mMonthRadioPriceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDayRadioPriceView.setSelected(false);
                    mMonthRadioPriceView.setSelected(true);
                    mYearRadioPriceView.setSelected(false);
                    mLifeLongRadioPriceView.setSelected(false);
                }
            }
        );

        mYearRadioPriceView = new RadioPriceView(this);
        mYearRadioPriceView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mYearRadioPriceView);
        mYearRadioPriceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDayRadioPriceView.setSelected(false);
                    mMonthRadioPriceView.setSelected(false);
                    mYearRadioPriceView.setSelected(true);
                    mLifeLongRadioPriceView.setSelected(false);
                }
            }
        );

        mLifeLongRadioPriceView = new RadioPriceView(this);
        mLifeLongRadioPriceView.setId(View.generateViewId());
        // Lifelong starts selected, which is also the plan the pay code falls back to when no
        // option is selected.
        mLifeLongRadioPriceView.setSelected(true);
        mScrollConstraintLayout.addView(mLifeLongRadioPriceView);
        mLifeLongRadioPriceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDayRadioPriceView.setSelected(false);
                    mMonthRadioPriceView.setSelected(false);
                    mYearRadioPriceView.setSelected(false);
                    mLifeLongRadioPriceView.setSelected(true);
                }
            }
        );

        // Only a title is set and no subtitle, so TitleSubTitleButtonView centers the title over
        // its full height.
        mBuyButtonView = new TitleSubTitleButtonView(this);
        mBuyButtonView.setTitle("继续购买");
        mBuyButtonView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mBuyButtonView);

        mConsultationTextView = new TextView(this);
        mConsultationTextView.setId(View.generateViewId());
        mConsultationTextView.setText("前往-设置页-联系我-进行人工咨询");
        mConsultationTextView.setTextColor(mVipColor);
        mConsultationTextView.setTextSize(12);
        mConsultationTextView.setGravity(Gravity.CENTER);
        mConsultationTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mConsultationTextView);
        // Opens settings with REORDER_TO_FRONT, so a SettingActivity already in the task is
        // brought forward instead of a second one being created.
        mConsultationTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(WXPayEntryActivity.this, SettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        );

        // The code treats a negative price as not yet loaded. If any of the four prices is
        // negative, the buy button gets no listener, each option shows a loading text, and a
        // worker calls XXX.initPriceInfo before filling in the texts on the main thread. Only then
        // is the buy listener installed, so the panel cannot open with unknown prices.
        if (XXX.dayPrice() < 0 || XXX.monthPrice() < 0 || XXX.yearPrice() < 0 || XXX.lifeLongPrice() < 0) {
            mBuyButtonView.setOnClickListener(null);
            mDayRadioPriceView.setText("加载中", true);
            mMonthRadioPriceView.setText("加载中", true);
            mYearRadioPriceView.setText("加载中", true);
            mLifeLongRadioPriceView.setText("加载中", true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    XXX.initPriceInfo();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a yearPrice of 98 shows "98" and a monthly figure of 98 /
                            // 12.0 = 8.1666..., printed as "8.17". A yearPrice of 120 gives
                            // exactly 10, printed as "10".
                            mDayRadioPriceView.setText(doublePrice2String(XXX.dayPrice()) + "元: 一天会员(友情尝鲜价)");
                            mMonthRadioPriceView.setText(doublePrice2String(XXX.monthPrice()) + "元: 一月会员");
                            mYearRadioPriceView.setText(doublePrice2String(XXX.yearPrice())	+ "元: 一年会员(低至" + doublePrice2String(XXX.yearPrice() / 12.0) + "元/月)");
                            // The lifelong label and the price texts follow the mode (agency or membership).
                            setIsAgency(mIsAgency);
                            // Sets the price string before opening, so the panel shows the price
                            // for the current plan and promotion code.
                            mBuyButtonView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    mPaymentToolView.setPriceString(getCurrentPriceString());
                                    showPaymentToolView(true);
                                }
                            });
                        }
                    }, 100);
                }
            }).start();
        } else {
            // Prices are already known, so the texts are set at once. The lifelong label set here
            // is the membership one; a later setIsAgency(true) from the Intent replaces it.
            mDayRadioPriceView.setText(doublePrice2String(XXX.dayPrice()) + "元: 一天会员(友情尝鲜价)");
            mMonthRadioPriceView.setText(doublePrice2String(XXX.monthPrice()) + "元: 一月会员");
            mYearRadioPriceView.setText(doublePrice2String(XXX.yearPrice())	+ "元: 一年会员(低至" + doublePrice2String(XXX.yearPrice() / 12.0) + "元/月)");
            mLifeLongRadioPriceView.setText(doublePrice2String(XXX.lifeLongPrice()) + "元: 终身永久会员");
            mBuyButtonView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPaymentToolView.setPriceString(getCurrentPriceString());
                    showPaymentToolView(true);
                }
            });
        }

        mPromotionRulesTextView = new TextView(this);
        mPromotionRulesTextView.setId(View.generateViewId());
        mPromotionRulesTextView.setText("《推广方式与佣金结算规则》");
        mPromotionRulesTextView.setTextColor(0xFF777777);
        mPromotionRulesTextView.setTextSize(12);
        mPromotionRulesTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mPromotionRulesTextView);
        // The rules link is constrained and visible only in agency mode; makeConstraint hides it
        // otherwise.
        mPromotionRulesTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(WXPayEntryActivity.this, PromotionRulesActivity.class);
                    startActivity(intent);
                }
            }
        );

        mAdMsgTextView = new TextView(this);
        mAdMsgTextView.setId(View.generateViewId());
        mAdMsgTextView.setText("专业玩图、玩视频、玩动态照片");
        mAdMsgTextView.setTextColor(0xFF777777);
        mAdMsgTextView.setTextSize(12);
        mAdMsgTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mAdMsgTextView);

        // Terms, split line and privacy form one row: the 1 dp line is centered, the terms text is
        // right-aligned to its left and the privacy text is left-aligned to its right.
        mTermsOfUseTextView = new TextView(this);
        mTermsOfUseTextView.setId(View.generateViewId());
        mTermsOfUseTextView.setText("用户条例");
        mTermsOfUseTextView.setTextColor(0xFF777777);
        mTermsOfUseTextView.setTextSize(12);
        mTermsOfUseTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mTermsOfUseTextView);
        mTermsOfUseTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(WXPayEntryActivity.this, TermsOfUseActivity.class);
                    startActivity(intent);
                }
            }
        );

        mSplitLineView = new View(this);
        mSplitLineView.setId(View.generateViewId());
        mSplitLineView.setBackgroundColor(0xFF777777);
        mScrollConstraintLayout.addView(mSplitLineView);

        mPrivacyPolicyTextView = new TextView(this);
        mPrivacyPolicyTextView.setId(View.generateViewId());
        mPrivacyPolicyTextView.setText("隐私政策");
        mPrivacyPolicyTextView.setTextColor(0xFF777777);
        mPrivacyPolicyTextView.setTextSize(12);
        mPrivacyPolicyTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mPrivacyPolicyTextView);
        mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(WXPayEntryActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            }
        );

        mCopyrightTextView = new TextView(this);
        mCopyrightTextView.setId(View.generateViewId());
        mCopyrightTextView.setText("版权© 2021 示例工作室-保留所有权利");
        mCopyrightTextView.setTextColor(0xFF777777);
        mCopyrightTextView.setTextSize(12);
        mCopyrightTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mCopyrightTextView);

        // Content is laid out under a transparent status bar. makeConstraint therefore places the
        // navigation bar ConstraintTool.getStatusBarHeight below the top.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Every view is already added, so constraints are in place before setContentView and the
        // first layout pass uses them.
        makeConstraint();
        setContentView(mConstraintLayout);

        SoftHideKeyBoardUtil.assistActivity(this);

        // The starting Intent may carry a boolean isAgency. Without it the screen stays in
        // membership mode. With it, setIsAgency runs after setContentView and lays out again.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle && bundle.containsKey("isAgency")) {
            boolean isAgency = bundle.getBoolean("isAgency");
            setIsAgency(isAgency);
        }

        // This activity can be started by the WeChat SDK with a payment result as well as by the
        // app itself; the result is handled once the views exist.
        mWXApi.handleIntent(getIntent(), this);
    }

    /**
     * Sets the flag at once, but posts the layout change with a 1 ms delay and wraps it in a 250
     * ms AutoTransition, so the panel and its overlay slide between the parked and the shown
     * position. When hiding, the soft keyboard is dismissed after the animation ends; when
     * showing, the end of the animation does nothing.
     */
    private void showPaymentToolView(boolean isShow) {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(250);
        final boolean isShowFinal = isShow;
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {}
            @Override
            public void onTransitionEnd(Transition transition) {
                if (!isShowFinal) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
            @Override
            public void onTransitionCancel(Transition transition) {}
            @Override
            public void onTransitionPause(Transition transition) {}
            @Override
            public void onTransitionResume(Transition transition) {}
        });
        // The flag changes before the posted runnable runs, so any makeConstraint called in
        // between already applies the new state, without animation.
        mShowPaymentToolView = isShow;

        AllSmallTool.postOnMainThread(new Runnable() {
            public void run() {
                TransitionManager.beginDelayedTransition(mConstraintLayout, transition);
                makeConstraint();
            }
        }, 1);
    }

    /**
     * Rebuilds both ConstraintSets from scratch on every call, so each view's position depends
     * only on the current flags and texts and the method can be called any number of times. It
     * must run on the main thread and is called after every change to mShowPaymentToolView,
     * mPaying or mIsAgency.
     */
    private void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this));
        set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,this));
        set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,this));
        set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));

        set.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this));
        // The navigation bar sits one status bar height below the top and is 45 dp tall; the back
        // button and title hang from its bottom edge.
        set.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        set.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,this));
        set.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45,this));

        // The back button is a 40 dp square, 10 dp from the left. The title spans the bar's full
        // width so its centered text lines up with the screen center.
        set.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40,this));
        set.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40,this));

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40,this));
        set.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        // The scroll view fills the space between the navigation bar and the bottom of the screen.
        set.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mScrollView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        set.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // Shown: the panel is 310 dp tall and pinned to the bottom, and the overlay runs from the
        // top of the screen down to the panel's top. Hidden: both have their tops on the parent's
        // bottom, so they sit just below the visible area. The transition in showPaymentToolView
        // animates between these two sets.
        if (mShowPaymentToolView) {
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.BOTTOM, mPaymentToolView.getId(), ConstraintSet.TOP, 0);

            set.connect(mPaymentToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mPaymentToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

            set.connect(mPaymentToolView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(mPaymentToolView.getId(), ConstraintTool.dpToPx(310,this));
        } else {
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mPaymentTransparentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            // While hidden, the overlay is given a 1 dp height, since it no longer has a bottom
            // anchor to size it.
            set.constrainHeight(mPaymentTransparentView.getId(), ConstraintTool.dpToPx(1,this));

            set.connect(mPaymentToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mPaymentToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mPaymentToolView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(mPaymentToolView.getId(), ConstraintTool.dpToPx(310,this));
        }

        // The loading overlay covers the whole screen while mPaying is true; otherwise it is
        // parked below the bottom edge with zero height.
        if (mPaying) {
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        } else {
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(mLoadingTransparentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(mLoadingTransparentView.getId(), 0);
        }
        set.applyTo(mConstraintLayout);

        // A second, fresh set is used for the scroll content, which is a different parent. The
        // logo is an 80 dp square, centered, 10 dp from the top.
        set = new ConstraintSet();
        set.centerHorizontally(mLogoImageView.getId(), ConstraintSet.PARENT_ID);
        set.connect(mLogoImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10,this));
        set.constrainWidth(mLogoImageView.getId(), ConstraintTool.dpToPx(80,this));
        set.constrainHeight(mLogoImageView.getId(), ConstraintTool.dpToPx(80,this));

        // Computes one width shared by every feature line. It measures the text of six lines
        // (mRightTextView8 is not measured) plus 2 dp, caps each at three quarters of
        // ConstraintTool.getWindowHeight, and keeps the largest. Example: widths of 300, 420 and
        // 380 px with a window height of 2000 give a cap of 1500 and a shared width of 420 px.
        ArrayList viewArr = new ArrayList();
        viewArr.add(mRightTextView1);
        viewArr.add(mRightTextView2);
        viewArr.add(mRightTextView3);
        viewArr.add(mRightTextView5);
        viewArr.add(mRightTextView6);
        viewArr.add(mRightTextView7);
        int rightTextViewWidth = 0;
        for (int i = 0; i < viewArr.size(); ++ i) {
            // measureText uses each view's own paint and current text, in pixels. That is why text
            // changes in setIsAgency are followed by makeConstraint: the width has to be measured
            // again.
            int width = (int)(((TextView)viewArr.get(i)).getPaint().measureText(((TextView)viewArr.get(i)).getText().toString())) + ConstraintTool.dpToPx(2, ((TextView)viewArr.get(i)).getContext());
            if (width > ConstraintTool.getWindowHeight(this) * 3.0 / 4.0) {
                width = (int)(ConstraintTool.getWindowHeight(this) * 3.0 / 4.0);
            }
            if (width > rightTextViewWidth) {
                rightTextViewWidth = width;
            }
        }

        // Each row's text is 30 dp tall and sits right under the previous row; the first row sits
        // 10 dp under the logo. Each check box is a 15 dp square, 10 dp left of its text and
        // centered on it vertically. Since every text is centered with the same width, the check
        // boxes form one column.
        set.centerHorizontally(mRightTextView1.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView1.getId(), ConstraintSet.TOP, mLogoImageView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10,this));
        set.constrainWidth(mRightTextView1.getId(), rightTextViewWidth);
        set.constrainHeight(mRightTextView1.getId(), ConstraintTool.dpToPx(30,this));
        set.connect(mCheckBoxImageView1.getId(), ConstraintSet.RIGHT, mRightTextView1.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView1.getId(), mRightTextView1.getId());
        set.constrainWidth(mCheckBoxImageView1.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView1.getId(), ConstraintTool.dpToPx(15,this));

        set.centerHorizontally(mRightTextView2.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView2.getId(), ConstraintSet.TOP, mRightTextView1.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainWidth(mRightTextView2.getId(), rightTextViewWidth);
        set.constrainHeight(mRightTextView2.getId(), ConstraintTool.dpToPx(30,this));
        set.connect(mCheckBoxImageView2.getId(), ConstraintSet.RIGHT, mRightTextView2.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView2.getId(), mRightTextView2.getId());
        set.constrainWidth(mCheckBoxImageView2.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView2.getId(), ConstraintTool.dpToPx(15,this));

        set.centerHorizontally(mRightTextView3.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView3.getId(), ConstraintSet.TOP, mRightTextView2.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainWidth(mRightTextView3.getId(), rightTextViewWidth);
        set.constrainHeight(mRightTextView3.getId(), ConstraintTool.dpToPx(30,this));
        set.connect(mCheckBoxImageView3.getId(), ConstraintSet.RIGHT, mRightTextView3.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView3.getId(), mRightTextView3.getId());
        set.constrainWidth(mCheckBoxImageView3.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView3.getId(), ConstraintTool.dpToPx(15,this));

        set.centerHorizontally(mRightTextView5.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView5.getId(), ConstraintSet.TOP, mRightTextView3.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainWidth(mRightTextView5.getId(), rightTextViewWidth);
        set.constrainHeight(mRightTextView5.getId(), ConstraintTool.dpToPx(30,this));
        set.connect(mCheckBoxImageView5.getId(), ConstraintSet.RIGHT, mRightTextView5.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView5.getId(), mRightTextView5.getId());
        set.constrainWidth(mCheckBoxImageView5.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView5.getId(), ConstraintTool.dpToPx(15,this));

        set.centerHorizontally(mRightTextView6.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView6.getId(), ConstraintSet.TOP, mRightTextView5.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainWidth(mRightTextView6.getId(), rightTextViewWidth);
        set.constrainHeight(mRightTextView6.getId(), ConstraintTool.dpToPx(30,this));
        set.connect(mCheckBoxImageView6.getId(), ConstraintSet.RIGHT, mRightTextView6.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView6.getId(), mRightTextView6.getId());
        set.constrainWidth(mCheckBoxImageView6.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView6.getId(), ConstraintTool.dpToPx(15,this));

        set.centerHorizontally(mRightTextView7.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView7.getId(), ConstraintSet.TOP, mRightTextView6.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainWidth(mRightTextView7.getId(), rightTextViewWidth);
        set.constrainHeight(mRightTextView7.getId(), ConstraintTool.dpToPx(30,this));
        set.connect(mCheckBoxImageView7.getId(), ConstraintSet.RIGHT, mRightTextView6.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView7.getId(), mRightTextView7.getId());
        set.constrainWidth(mCheckBoxImageView7.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView7.getId(), ConstraintTool.dpToPx(15,this));

        set.centerHorizontally(mRightTextView8.getId(), ConstraintSet.PARENT_ID);
        set.connect(mRightTextView8.getId(), ConstraintSet.TOP, mRightTextView7.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainWidth(mRightTextView8.getId(), rightTextViewWidth);
        if (mIsAgency) {
            set.constrainHeight(mRightTextView8.getId(), ConstraintTool.dpToPx(30,this));
        } else {
            set.constrainHeight(mRightTextView8.getId(), ConstraintTool.dpToPx(30,this));
        }

        set.connect(mCheckBoxImageView8.getId(), ConstraintSet.RIGHT, mRightTextView8.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.centerVertically(mCheckBoxImageView8.getId(), mRightTextView8.getId());
        set.constrainWidth(mCheckBoxImageView8.getId(), ConstraintTool.dpToPx(15,this));
        set.constrainHeight(mCheckBoxImageView8.getId(), ConstraintTool.dpToPx(15,this));

        // Membership: the four options are 250 by 45 dp, 10 dp apart, with the day option 20 dp
        // below the last check box. Agency: only the lifelong option, 20 dp below the last text
        // line. The other three get no constraints and are hidden at the end.
        if (!mIsAgency) {
            set.centerHorizontally(mDayRadioPriceView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(mDayRadioPriceView.getId(), ConstraintTool.dpToPx(250, this));
            set.connect(mDayRadioPriceView.getId(), ConstraintSet.TOP, mCheckBoxImageView8.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, this));
            set.constrainHeight(mDayRadioPriceView.getId(), ConstraintTool.dpToPx(45, this));

            set.centerHorizontally(mMonthRadioPriceView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(mMonthRadioPriceView.getId(), ConstraintTool.dpToPx(250, this));
            set.connect(mMonthRadioPriceView.getId(), ConstraintSet.TOP, mDayRadioPriceView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
            set.constrainHeight(mMonthRadioPriceView.getId(), ConstraintTool.dpToPx(45, this));

            set.centerHorizontally(mYearRadioPriceView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(mYearRadioPriceView.getId(), ConstraintTool.dpToPx(250, this));
            set.connect(mYearRadioPriceView.getId(), ConstraintSet.TOP, mMonthRadioPriceView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
            set.constrainHeight(mYearRadioPriceView.getId(), ConstraintTool.dpToPx(45, this));

            set.centerHorizontally(mLifeLongRadioPriceView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(mLifeLongRadioPriceView.getId(), ConstraintTool.dpToPx(250, this));
            set.connect(mLifeLongRadioPriceView.getId(), ConstraintSet.TOP, mYearRadioPriceView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
            set.constrainHeight(mLifeLongRadioPriceView.getId(), ConstraintTool.dpToPx(45, this));
        } else {
            set.centerHorizontally(mLifeLongRadioPriceView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(mLifeLongRadioPriceView.getId(), ConstraintTool.dpToPx(250, this));
            set.connect(mLifeLongRadioPriceView.getId(), ConstraintSet.TOP, mRightTextView8.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, this));
            set.constrainHeight(mLifeLongRadioPriceView.getId(), ConstraintTool.dpToPx(45, this));
        }

        // The buy button always hangs under the lifelong option, which exists in both modes, so it
        // needs no mode branch.
        set.centerHorizontally(mBuyButtonView.getId(), ConstraintSet.PARENT_ID);
        set.connect(mBuyButtonView.getId(), ConstraintSet.TOP, mLifeLongRadioPriceView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20,this));
        set.constrainWidth(mBuyButtonView.getId(), ConstraintTool.dpToPx(250,this));
        set.constrainHeight(mBuyButtonView.getId(), ConstraintTool.dpToPx(45,this));

        set.connect(mConsultationTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.connect(mConsultationTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this));
        set.connect(mConsultationTextView.getId(), ConstraintSet.TOP, mBuyButtonView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20,this));
        set.constrainHeight(mConsultationTextView.getId(), ConstraintTool.dpToPx(30,this));

        // In agency mode the ad text goes under the rules link; in membership mode the link gets
        // no constraints and the ad text goes directly under the consultation text.
        if (mIsAgency) {
            set.connect(mPromotionRulesTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
            set.connect(mPromotionRulesTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
            set.connect(mPromotionRulesTextView.getId(), ConstraintSet.TOP, mConsultationTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, this));
            set.constrainHeight(mPromotionRulesTextView.getId(), ConstraintTool.dpToPx(40, this));

            set.connect(mAdMsgTextView.getId(), ConstraintSet.TOP, mPromotionRulesTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20,this));
        } else {
            set.connect(mAdMsgTextView.getId(), ConstraintSet.TOP, mConsultationTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20,this));
        }
        set.connect(mAdMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.connect(mAdMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this));
        set.constrainHeight(mAdMsgTextView.getId(), ConstraintTool.dpToPx(40, this));

        // The split line is 1 dp wide and 15 dp tall, centered horizontally and vertically aligned
        // with the terms text, so the row centers on it.
        set.centerHorizontally(mSplitLineView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(mSplitLineView.getId(), ConstraintTool.dpToPx(1,this));
        set.centerVertically(mSplitLineView.getId(), mTermsOfUseTextView.getId());
        set.constrainHeight(mSplitLineView.getId(), ConstraintTool.dpToPx(15,this));

        set.connect(mTermsOfUseTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.connect(mTermsOfUseTextView.getId(), ConstraintSet.RIGHT, mSplitLineView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,this));
        set.connect(mTermsOfUseTextView.getId(), ConstraintSet.TOP, mAdMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainHeight(mTermsOfUseTextView.getId(), ConstraintTool.dpToPx(20,this));

        set.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.LEFT, mSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,this));
        set.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this));
        set.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.TOP, mAdMsgTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this));
        set.constrainHeight(mPrivacyPolicyTextView.getId(), ConstraintTool.dpToPx(20,this));

        set.connect(mCopyrightTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this));
        set.connect(mCopyrightTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this));
        set.connect(mCopyrightTextView.getId(), ConstraintSet.TOP, mPrivacyPolicyTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10,this));
        set.constrainHeight(mCopyrightTextView.getId(), ConstraintTool.dpToPx(20,this));

        set.applyTo(mScrollConstraintLayout);

        // Visibility is applied after the constraints. GONE views take no space, and the views
        // hidden here are exactly the ones the set just left without constraints in that mode.
        if (mIsAgency) {
            mDayRadioPriceView.setVisibility(View.GONE);
            mMonthRadioPriceView.setVisibility(View.GONE);
            mYearRadioPriceView.setVisibility(View.GONE);
            mPromotionRulesTextView.setVisibility(View.VISIBLE);
        } else {
            mDayRadioPriceView.setVisibility(View.VISIBLE);
            mMonthRadioPriceView.setVisibility(View.VISIBLE);
            mYearRadioPriceView.setVisibility(View.VISIBLE);
            mPromotionRulesTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest Intent. handleIntent then routes a WeChat
        // result delivered to an existing instance to onResp.
        super.onNewIntent(intent);
        setIntent(intent);
        mWXApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged; no request type is acted on.
        Log.v("FP", "baseReq = " + baseReq);
    }


    /**
     * A WeChat Pay result of an AI points recharge (PointsRechargeActivity) is handed to the
     * callback it registered, and this activity closes.
     */
    public interface AIPointsPayCallback {
        /**
         * Receives the raw WeChat pay response; this class's own path treats errCode 0 as success.
         */
        void onPayResult(BaseResp resp);
    }

    /**
     * The callback is static so that whichever instance of this activity handles the WeChat result
     * can see one registered from another screen. It stays set until clearAIPointsPayCallback is
     * called, and while it is set every WeChat pay response this class receives goes to it instead
     * of to the membership flow.
     */
    private static AIPointsPayCallback sAIPointsPayCallback = null;

    /**
     * Register before a WeChat pay request is sent from elsewhere, and clear once that screen no
     * longer expects results.
     */
    public static void setAIPointsPayCallback(AIPointsPayCallback callback) {
        sAIPointsPayCallback = callback;
    }

    public static void clearAIPointsPayCallback() {
        sAIPointsPayCallback = null;
    }

    /** The WeChat API object registered with the app id that pay requests are sent with. */
    public static IWXAPI getIWXAPIInstance(Context context) {
        // Each call creates and registers a new IWXAPI with the same app id string that mWXApi
        // uses.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
    }

    @Override
    public void onResp(BaseResp resp) {
        // The static field is read once into a local, so the null check and the call see the same
        // value even if another screen clears it in between.
        AIPointsPayCallback callback = sAIPointsPayCallback;
        // Forwarded only for pay responses. finish closes this activity without touching its
        // payment views, and return skips the handling below.
        if (callback != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            callback.onPayResult(resp);
            finish();
            return;
        }
        // Lays out again, then handles only pay responses. errCode 0 leads to confirmation. Any
        // other code shows the failure text at 100 ms, clears mPaying in the same runnable, and
        // restores the price title at 2000 ms.
        makeConstraint();
		if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
			    doubleCheckPayResult();
            } else {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaymentToolView.mPayButtonView.setTitle("支付失败", false);
                        mPaying = false;
                        makeConstraint();
                    }
                }, 100);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        resetPayButtonTitle();
                    }
                }, 2000);
            }
		} 
    }

    /**
     * Called on the main thread, from mHandler and from onResp. It shows the confirming text and
     * polls XXX on a new thread. Both branches try up to 10 times, 1 s apart. Example: if the
     * check first succeeds on the third try, the thread slept about 2 s plus three fetches; if it
     * never succeeds, ten fetches and ten 1 s sleeps, about 10 s, pass before failure is shown.
     * Success shows its text at 10 ms, then restores the title and closes the screen at 1000 ms.
     */
    private void doubleCheckPayResult() {
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPaymentToolView.mPayButtonView.setTitle("正在确认支付结果", true);
            }
        }, 100);
        if (mIsAgency) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stops early once the promotion-code type turns positive. Success is decided
                    // by this type below.
                    for (int i = 0; i < 10; ++ i) {
                        XXX.initPromotionCode_New_Info();
                        if (XXX.getPromotionCode_New_type() > 0) {
                            break;
                        }
                        try {
                            // An interrupt only cuts this sleep short; the loop goes on with the
                            // next try.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // After the loop this path shows success and closes the activity only if the
                    // account is now an agent. Otherwise it shows a failure and restores the
                    // button after 2 seconds.
                    if (XXX.getPromotionCode_New_type() > 0) {
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaymentToolView.mPayButtonView.setTitle("支付成功", false);
                                mPaying = false;
                                makeConstraint();
                            }
                        }, 10);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                                finish();
                            }
                        }, 1000);
                    } else {
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaymentToolView.mPayButtonView.setTitle("支付失败", false);
                                mPaying = false;
                                makeConstraint();
                            }
                        }, 100);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }
            }).start();
        } else {
            // The membership branch uses the same loop, refreshing with XXX.initUserInfo and
            // stopping early once XXX.x() returns true.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 10; ++ i) {
                        XXX.initUserInfo();
                        if (XXX.x()) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The outcome rests on a fresh call after the loop. On success the screen
                    // closes after about 1 s; on failure the button shows the failure text and is
                    // restored after about 2 s.
                    if (XXX.x()) {
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaymentToolView.mPayButtonView.setTitle("支付成功", false);
                                mPaying = false;
                                makeConstraint();
                            }
                        }, 10);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                                finish();
                            }
                        }, 1000);
                    } else {
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaymentToolView.mPayButtonView.setTitle("支付失败", false);
                                mPaying = false;
                                makeConstraint();
                            }
                        }, 100);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPayButtonTitle();
                            }
                        }, 2000);
                    }
                }
            }).start();
        }
    }

    /**
     * Formats a price for labels. Whole values lose the decimals and others keep two, rounded half
     * up. Examples: 30.0 gives "30", 9.9 gives "9.90", 8.1666 gives "8.17", and 0 or -1 give an
     * empty string. String.format uses the default locale, so the decimal separator follows the
     * device setting.
     */
    public String doublePrice2String(double price) {
        String ret = "";
        if (price > 0) {
            // The int cast truncates toward zero; the difference is zero only when the price has
            // no fractional part.
            double ipart = (int)price;
            if (ipart - price == 0) {
                ret = String.format("%d", (int)price);
            } else {
                ret = String.format("%.2f", price);
            }
        }
        return ret;
    }

    /**
     * Agency mode always returns agencyLifeLongPrice. In membership mode a code of four or more
     * characters selects the promoted price of the chosen plan, and a shorter code selects the
     * base price. Example: "AB" gives the base price and "ABCD" the promoted one. With no option
     * selected the price stays -1, which formats to an empty string.
     */
    public String getCurrentPriceString() {
        double price = -1;

        if (mIsAgency) {
            price = XXX.agencyLifeLongPrice();
        } else {
            String promotionCode = mPaymentToolView.mPromotionCodeEditText.getText().toString();
            boolean hasPromotionCode = promotionCode != null && promotionCode.length() >= 4;
            if (mDayRadioPriceView.getSelected()) {
                price = hasPromotionCode ? XXX.dayPricePromoteDiscounts() : XXX.dayPrice();
            } else if (mMonthRadioPriceView.getSelected()) {
                price = hasPromotionCode ? XXX.monthPricePromoteDiscounts() : XXX.monthPrice();
            } else if (mYearRadioPriceView.getSelected()) {
                price = hasPromotionCode ? XXX.yearPricePromoteDiscounts() : XXX.yearPrice();
            } else if (mLifeLongRadioPriceView.getSelected()) {
                price = hasPromotionCode ? XXX.lifeLongPricePromoteDiscounts() : XXX.lifeLongPrice();
            }
        }
        return doublePrice2String(price);
    }

    /**
     * Rebuilds the pay button title from the selected method and the current price, so it follows
     * the latest plan and code. If Alipay is not selected, the WeChat text is used, even when
     * neither method is selected. It is posted after failures and runs just before the screen
     * closes on success.
     */
    private void resetPayButtonTitle() {
        if (mPaymentToolView.mZFBPaymentView.getSelected()) {
            mPaymentToolView.mPayButtonView.setTitle("支付宝支付" + getCurrentPriceString() + "元", false);
        } else {
            mPaymentToolView.mPayButtonView.setTitle("微信支付" + getCurrentPriceString() + "元", false);
        }
    }

    /**
     * A button-like view: a rounded BackgroundView behind an optional 30 dp icon, an
     * AnimationTextView title and a subtitle. Layout is redone before each draw because the
     * title's height depends on getHeight, which is still 0 in the constructor.
     */
    public static class TitleSubTitleButtonView extends ConstraintLayout {

        public BackgroundView mBackgroundView;
        private ImageView mIconImageView;
        public AnimationTextView mTitleTextView;
        public TextView mSubTitleTextView;
        /**
         * Kept for the dp conversions in makeConstraint.
         */
        private Context mContext;

        public void setIcon(int icon) {
            AllSmallTool.asyncSetImageBitmap(getResources(), icon, mIconImageView);
        }

        public void setTitleColor(int color) {
            mTitleTextView.setTextColor(color);
        }

        /**
         * Same as setTitle(title, false): the text changes without animation.
         */
        public void setTitle(String title) {
            mTitleTextView.setMsg(title, false);
        }


        public void setTitle(String title, boolean showAnimation) {
            mTitleTextView.setMsg(title, showAnimation);
        }


        /**
         * Does not lay out again by itself. The setText call leads to a redraw, and the pre-draw
         * pass then switches to the two-line layout once the text is non-empty.
         */
        public void setSubTitle(String title) {
            mSubTitleTextView.setText(title);
        }

        public TitleSubTitleButtonView(Context context) {
            super(context);
            mContext = context;

            mBackgroundView = new BackgroundView(context);
            mBackgroundView.setId(View.generateViewId());
            addView(mBackgroundView);

            mIconImageView = new ImageView(context);
            mIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mIconImageView.setId(View.generateViewId());
            addView(mIconImageView);

            mTitleTextView = new AnimationTextView(context);
            mTitleTextView.setId(View.generateViewId());
            mTitleTextView.setTextColor(0xFF000000);
            mTitleTextView.mMsgTextView.setTextSize(15);
            mTitleTextView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            mTitleTextView.mMsgTextView.getPaint().setFakeBoldText(true);
            addView(mTitleTextView);

            mSubTitleTextView = new TextView(context);
            mSubTitleTextView.setId(View.generateViewId());
            mSubTitleTextView.setTextColor(0xFF000000);
            mSubTitleTextView.setTextSize(10);
            mSubTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            mSubTitleTextView.getPaint().setFakeBoldText(false);
            addView(mSubTitleTextView);

            // The first call runs with a height of 0, so with a subtitle the title gets no height
            // until the first pre-draw pass.
            makeConstraint();

            // 每次绘制前按当前尺寸重新排布
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    makeConstraint();
                    return true;
                }
            });
        }

        /**
         * The background fills the view. The icon is 30 dp square, 15 dp from the left and
         * centered vertically. With a subtitle, the title takes the top 60 percent of the height
         * in pixels. Example: a height of 135 px gives the title 81 px and leaves the subtitle the
         * remaining 54 px. Without a subtitle, the title fills the view and is centered.
         */
        private void makeConstraint() {
            ConstraintSet set = new ConstraintSet();

            set.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,mContext));
            set.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,mContext));
            set.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,mContext));
            set.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,mContext));

            set.connect(mIconImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15,mContext));
            set.centerVertically(mIconImageView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(mIconImageView.getId(), ConstraintTool.dpToPx(30,mContext));
            set.constrainHeight(mIconImageView.getId(), ConstraintTool.dpToPx(30,mContext));

            // The subtitle's text decides the layout; an empty string counts as no subtitle.
            if (null != mSubTitleTextView.getText() && mSubTitleTextView.getText().toString().length() > 0) {
                set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, mContext));
                set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, mContext));
                set.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, mContext));
                set.constrainHeight(mTitleTextView.getId(), (int)(getHeight() * 0.6));

                set.connect(mSubTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, mContext));
                set.connect(mSubTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, mContext));
                set.connect(mSubTitleTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));
                set.connect(mSubTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));

                mTitleTextView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            } else {
                set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, mContext));
                set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, mContext));
                set.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, mContext));
                set.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));
                mTitleTextView.setGravity(Gravity.CENTER);
            }
            set.applyTo(this);
        }
    }

    /**
     * Draws a rounded rectangle in mVipColor, filled or as an outline, and clips everything it
     * draws to that same shape.
     */
    public static class BackgroundView extends View {

        private boolean mIsFill = true;

        private int mVipColor = 0xFFE9CD6B;
        /**
         * Field initializers run after the View constructor, so getContext already returns the
         * context passed to super. The default corner radius is 4 dp.
         */
        private int mR = ConstraintTool.dpToPx(4,getContext());

        public BackgroundView(Context context) {
            super(context);
        }

        public void setR(int r) {
            mR = r;
            invalidate();
        }

        /**
         * Overrides View.setBackgroundColor to store the color for onDraw instead of installing a
         * background drawable, so callers get the rounded shape in that color.
         */
        public void setBackgroundColor(int color) {
            mVipColor = color;
            invalidate();
        }

        public void setIsFill(boolean isFill) {
            mIsFill = isFill;
            invalidate();
        }

        /**
         * The clip is set first, so even the View's own drawing in super.onDraw is rounded, and
         * the same path is then stroked or filled. In outline mode the 2 dp stroke is centered on
         * the edge, so its outer half falls outside the clip and only the inner half shows.
         */
        public void onDraw(Canvas canvas) {
            Path clipPath = new Path();
            clipPath.addRoundRect(0,0,getWidth(),getHeight(), mR, mR, Path.Direction.CCW);
            canvas.clipPath(clipPath);

            super.onDraw(canvas);

            Paint paint = new Paint();

            paint.setAntiAlias(true); // 抗锯齿
            if (mIsFill) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }

            paint.setStrokeJoin(Paint.Join.ROUND); // 定义描边接合处的外观
            paint.setStrokeCap(Paint.Cap.ROUND); // 定义开始和结束描边的外观

            paint.setColor(mVipColor);
            paint.setStrokeWidth(ConstraintTool.dpToPx(2, this.getContext()));

            canvas.drawPath(clipPath, paint);
        }
    }
}
