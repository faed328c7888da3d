/*
 * Shows a points top-up page. It loads the recharge options and the user's balance side by side,
 * and draws the options as a two-column grid only once both have arrived. It then opens a sliding
 * payment panel for the chosen option. A pay tap may first check a promotion code
 * (PromotionCodeVerifyCallback), then requests an order on a worker thread, for Alipay in AlipayOrderRunnable or
 * WeChat in WeChatOrderRunnable. Results come back through payResultHandler or handleWeChatPayResult. Success is
 * confirmed by polling the balance until it rises by the purchased points, and every layout change
 * is redone through makeConstraint.
 */
package com.torderix.demo.AIVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SoftHideKeyBoardUtil;
import com.torderix.demo.IAP.AuthResult;
import com.torderix.demo.IAP.PayResult;
import com.torderix.demo.IAP.PaymentToolView;
import com.torderix.demo.IAP.TransparentView;
import com.torderix.demo.R;
import com.torderix.demo.VipService.VipServiceActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IWXAPIEventHandler so that onNewIntent can pass intents to wxApi with this activity
 * as the handler; its onReq and onResp only log.
 */
public class PointsRechargeActivity extends AppPermissCompatActivity implements IWXAPIEventHandler{
    //UI功能相关变量-start
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public View backgroundView;
    public ImageView backButton;
    public TextView titleView;
    public TextView subtitleView;
    public TextView pointsTextView;
    public ConstraintLayout optionsLayout;
    public TextView agreementView;
    public AnimationTextView loadingView;
    public RoundBackgroundAnimationTextView confirmButton;
    public TransparentView maskView;
    public PaymentToolView paymentView;
    /**
     * Read by makeConstraint to pick the shown or hidden panel arrangement. setPaymentPanelVisible
     * sets it before the animated relayout that uses it runs.
     */
    public boolean panelVisible = false;
    //UI功能相关变量-end

    //微信支付-start
    public IWXAPI wxApi;
    //微信支付-end

    //数据相关变量-start
    public int currentPoints = 0;
    /**
     * Points the current purchase should add. It is copied from selectedOption when a payment
     * reports success, and PayConfirmPointsCallback then uses it as the balance increase it waits for.
     */
    public int rechargePoints = 0;
    /**
     * Number of balance checks made since the last reported payment success. It is reset to 0
     * before polling starts, and pollPayResult stops polling once it reaches 10.
     */
    public int pollCount = 0;
    /**
     * Balance snapshot taken when a payment reports success. With a snapshot of 300 and
     * rechargePoints of 500, PayConfirmPointsCallback needs a fetched balance of at least 800.
     */
    public int pointsAtPayStart = 0;
    public boolean paying;
    /**
     * Both flags must be true before rebuildOptions draws anything, so whichever fetch finishes
     * second builds the grid. The callbacks set them even when their fetch fails.
     */
    public boolean optionsLoaded = false;
    public boolean pointsLoaded = false;

    /**
     * One purchasable bundle. price and promotePrice are in cents, because the options parser
     * multiplies yuan by 100, and promotePrice is the amount shown once a promotion code of at
     * least four characters is typed. selected mirrors which tile is highlighted.
     */
    public static class RechargeOption {
        public int points;
        public int price;
        public int promotePrice;
        public boolean selected;

        public RechargeOption(int points, int price, int promotePrice) {
            this.points = points;
            this.price = price;
            this.promotePrice = promotePrice;
        }
    }

    /**
     * Written only by the options callback or useDefaultOptions. rebuildOptions copies it into
     * displayedOptions, which is the list actually drawn.
     */
    public final List<RechargeOption> fetchedOptions = new ArrayList<>();
    /**
     * Created in a field initializer while the activity is built on the main thread, so messages
     * sent from AlipayOrderRunnable's worker thread (the Alipay result, what 1) are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the map that PayTask.payV2 returned in AlipayOrderRunnable.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" leads to balance confirmation; every other status takes
                    // the failure branch below.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // With an option selected, success is confirmed by polling the
                                // balance. The target, the baseline and the counter are stored
                                // first because pollPayResult and PayConfirmPointsCallback read them.
                                if (selectedOption != null) {
                                    rechargePoints = selectedOption.points;
                                    pointsAtPayStart = currentPoints;
                                    pollCount = 0;
                                    paymentView.mPayButtonView.setTitle("正在确认支付结果",true);
                                    makeConstraint();
                                    pollPayResult(PointsRechargeActivity.this);
                                } else {
                                    // With no selected option there is nothing to measure, so
                                    // success is shown at once and the panel closes after 2000 ms.
                                    paymentView.mPayButtonView.setTitle("支付成功",false);
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            paymentView.resetPayButtonTitle();
                                            setPaymentPanelVisible(PointsRechargeActivity.this, false);
                                        }
                                    },2000);
                                }
                            }
                        },10);
                    } else {
                        // The failure title appears after 100 ms, and the reset and panel close
                        // follow at 2000 ms, so the message stays visible for about 1.9 s.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                paymentView.mPayButtonView.setTitle("支付失败",false);
                            }
                        },100);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                paymentView.resetPayButtonTitle();
                                setPaymentPanelVisible(PointsRechargeActivity.this, false);
                            }
                        },2000);
                        // Runs at once, before either posted runnable above.
                        paying=false;
                        makeConstraint();
                    }
                    break;
                case 2:
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus2 = authResult.getResultStatus();
                    if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index-aligned with optionViews: entry i is drawn by optionViews entry i, and
     * RechargeOptionClickListener relies on this to unhighlight the previous choice.
     */
    public List<RechargeOption> displayedOptions = new ArrayList<>();
    /**
     * Null until a tile is tapped, and compared by reference when the old highlight is cleared.
     * The confirm button checks it before opening the panel, and the order threads read its
     * points.
     */
    public RechargeOption selectedOption = null;
    public List<RoundBackgroundTextView> optionViews = new ArrayList<>();
    //数据相关变量-end
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates every view before the first makeConstraint call, because makeConstraint reads
        // each view's id. It then starts both loads and installs the layout.
        super.onCreate(savedInstanceState);

        //微信支付-start
        wxApi = WXPayEntryActivity.getIWXAPIInstance(this);
        //微信支付-end

        rootLayout = new ConstraintLayout(this);

        //标题栏&&返回按钮&&标题-start
        backgroundView = new View(this);
        backgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        backgroundView.setId(View.generateViewId());
        rootLayout.addView(backgroundView);

        toolbar = new Toolbar(this);
        toolbar.setId(View.generateViewId());
        rootLayout.addView(toolbar);

        backButton = new ImageView(this);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(),R.mipmap.back,backButton);
        rootLayout.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleView = new TextView(this);
        titleView.setId(View.generateViewId());
        titleView.setText("积分充值");
        titleView.setTextColor(ColorMagager.TitleColor);
        titleView.setTextSize(15);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        rootLayout.addView(titleView);
        //标题栏&&返回按钮&&标题-end

        //副标题-start
        subtitleView = new TextView(this);
        subtitleView.setId(View.generateViewId());
        subtitleView.setText("生成视频需要消耗积分、充值积分长期有效");
        subtitleView.setTextColor(Color.LTGRAY);
        subtitleView.setTextSize(14);
        subtitleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rootLayout.addView(subtitleView);
        //副标题-end

        //当前积分标题-start
        pointsTextView = new TextView(this);
        pointsTextView.setId(View.generateViewId());
        // The "..." placeholder stays until the points callback sets pointsLoaded and
        // updatePointsText rewrites it.
        pointsTextView.setText("我的当前积分：...");
        pointsTextView.setTextColor(ColorMagager.TitleColor);
        pointsTextView.setTextSize(16);
        pointsTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        pointsTextView.getPaint().setFakeBoldText(true);
        rootLayout.addView(pointsTextView);
        //当前积分标题-end

        //选项-start
        optionsLayout = new ConstraintLayout(this);
        optionsLayout.setId(View.generateViewId());
        rootLayout.addView(optionsLayout);

        //loading progress bar-start
        loadingView = new AnimationTextView(this);
        loadingView.setId(View.generateViewId());
        loadingView.setMsg("页面加载中",true);
        loadingView.setVisibility(View.VISIBLE);
        // loadingView lives inside optionsLayout; rebuildOptions removes every other child but
        // keeps this one and only hides it.
        optionsLayout.addView(loadingView);
        //loading progress bar-end
        //选项-end

        //充值积分-start
        agreementView = new TextView(this);
        agreementView.setId(View.generateViewId());
        agreementView.setText("充值积分视为你已经阅读并同意《会员服务协议》");
        agreementView.setTextColor(Color.GRAY);
        agreementView.setTextSize(12);
        agreementView.setGravity(Gravity.CENTER);
        agreementView.getPaint().setUnderlineText(true);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent jump = new Intent(PointsRechargeActivity.this, VipServiceActivity.class);
                startActivity(jump);
            }
        });
        rootLayout.addView(agreementView);

        confirmButton = new RoundBackgroundAnimationTextView(this);
        confirmButton.setId(View.generateViewId());
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setMsg("确认充值",false,true);
        confirmButton.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        confirmButton.mAnimationTextView.mMsgTextView.setTextSize(16);
        confirmButton.mBackgroundView.setmBorderColor(0xFF4CAF50);
        confirmButton.mBackgroundView.setBackgroundColor(0xFF4CAF50);
        confirmButton.setRoundR(ConstraintTool.dpToPx(8,this));
        // Opens the panel only when an option is selected. The price is cents divided by 100 with
        // a trailing ".0" dropped: 500 gives "5.0" and then "5", while 1250 gives "12.5".
        // setPaymentPanelVisible then recomputes it with the promotion-code rule.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (selectedOption != null) {
                    String priceStr = String.valueOf(selectedOption.price/100.0);
                    if (priceStr.endsWith(".0")) {
                        priceStr = priceStr.substring(0, priceStr.length() - 2);
                    }
                    paymentView.setPriceString(priceStr);
                    setPaymentPanelVisible(PointsRechargeActivity.this, true);
                } else {
                    Toast.makeText(PointsRechargeActivity.this, "请选择充值选项", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rootLayout.addView(confirmButton);
        //充值积分-end
        //支付面板-start
        maskView = new TransparentView(this);
        maskView.setId(View.generateViewId());
        maskView.setModelDialogStyle(false);
        rootLayout.addView(maskView);
        // A tap on the mask outside the panel closes it, as mDoneView does below.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setPaymentPanelVisible(PointsRechargeActivity.this, false);
            }
        });
        paymentView = new PaymentToolView(this);
        paymentView.setId(View.generateViewId());
        rootLayout.addView(paymentView);
        paymentView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setPaymentPanelVisible(PointsRechargeActivity.this, false);
            }
        });
        // Reprices on every edit while an option is selected. Unlike setPaymentPanelVisible, the
        // length here is taken before trimming, so spaces count towards the four-character
        // threshold.
        paymentView.mPromotionCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //什么都不处理
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (selectedOption != null) {
                    int priceCents;
                    // Four characters is the switch point: "AB1" keeps price and "AB12" shows
                    // promotePrice. Shortening the code back below four restores price.
                    if (s != null && s.length() >= 4) {
                        priceCents = selectedOption.promotePrice;
                    } else {
                        priceCents = selectedOption.price;
                    }
                    String priceStr = String.valueOf(priceCents / 100.0);
                    if (priceStr.endsWith(".0")) {
                        priceStr = priceStr.substring(0, priceStr.length() - 2);
                    }
                    paymentView.setPriceString(priceStr);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                //什么都不处理
            }
        });
        // Reads the trimmed code and the payment method at tap time. mZFBPaymentView.getSelected()
        // returning true sends the order to the Alipay thread in AlipayOrderRunnable, and false sends it to the
        // WeChat thread in WeChatOrderRunnable.
        paymentView.mPayButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCode="";
                if (paymentView.mPromotionCodeEditText.getText()!=null) {
                    strCode=paymentView.mPromotionCodeEditText.getText().toString().trim();
                }
                // A non-empty code must pass verification in PromotionCodeVerifyCallback before any order is requested.
                // PromotionCodeVerifyCallback calls startOrderRequest itself when the check succeeds.
                if (strCode.length() > 0) {
                    paymentView.mPayButtonView.setTitle("正在验证推广码",true);

                    final String finalStrCode = strCode;
                    final boolean finalbAILi=paymentView.mZFBPaymentView.getSelected();
                    final VideoApiClient.ApiCallback verifyCallback = new PromotionCodeVerifyCallback(PointsRechargeActivity.this, finalStrCode, finalbAILi);
                    // The verification request runs on VideoApiClient.executor. Its callback moves
                    // back to the main thread before touching paymentView.
                    VideoApiClient.executor.execute(() -> VideoApiClient.verifyPromotionCode(finalStrCode, verifyCallback));
                    //此处必须有return、否则执行到下面的startOrderRequest()
                    return;
                }
                // With no code, null is passed, and both order threads then leave promotion_code
                // out of the request body.
                startOrderRequest(PointsRechargeActivity.this, null, paymentView.mZFBPaymentView.getSelected());
            }
        });
        //支付面板-end

        optionsLoaded = false;
        // Resets the loading gate and the cached options before the fetches start, so
        // rebuildOptions waits for two fresh results.
        pointsLoaded = false;
        fetchedOptions.clear();
        loadingView.setVisibility(View.VISIBLE);
        for (RoundBackgroundTextView view : optionViews) {
            view.setVisibility(View.GONE);
        }
        makeConstraint();

        //异步获取充值选项
        final VideoApiClient.ApiCallback optionsCallback = new RechargeOptionsCallback(this);
        // The options callback (RechargeOptionsCallback) and the points callback (CurrentPointsCallback) each set their flag on the main
        // thread and call rebuildOptions. Only the call that finds both flags set draws the grid.
        VideoApiClient.executor.execute(() -> VideoApiClient.fetchRechargeOptions(optionsCallback));

        //异步获取积分
        VideoApiClient.fetchPoints(new CurrentPointsCallback(this));

        // This call lays out the loading state, with rows of 0 and a 100 dp options area, before
        // the content view is installed.
        makeConstraint();

        setContentView(rootLayout);
        // Content is drawn under the status bar; makeConstraint passes getStatusBarHeight for the
        // toolbar to keep it below the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    /**
     * Shared entry point for both payment methods. It shows a busy title and starts a new thread
     * running AlipayOrderRunnable when bALiPay is true, or WeChatOrderRunnable otherwise. strCode is null without a promotion
     * code, or the code PromotionCodeVerifyCallback accepted. Callers are on the main thread, since this touches
     * paymentView.
     */
    public static void startOrderRequest(PointsRechargeActivity activity, String strCode, boolean bALiPay) {
        if (bALiPay) {
            activity.paymentView.mPayButtonView.setTitle("正在获取订单信息", true);
            new Thread(new AlipayOrderRunnable(activity, strCode)).start();
        } else {
            activity.paymentView.mPayButtonView.setTitle("正在获取订单信息", true);
            new Thread(new WeChatOrderRunnable(activity, strCode)).start();
        }
    }
    /**
     * 处理微信支付结果
     */
    public static void handleWeChatPayResult(PointsRechargeActivity activity, BaseResp resp) {
        // Reached from the pay callback registered in WeChatOrderRunnable. It clears that registration before
        // applying the result, then hands the response to WeChatPayResultRunnable on the main thread.
        Log.v("PointsRecharge", "handleWeChatPayResult called, errCode: " + resp.errCode);
        // 清理回调
        WXPayEntryActivity.clearAIPointsPayCallback();
        activity.runOnUiThread(new WeChatPayResultRunnable(activity, resp));
    }

    /**
     * Builds the option grid once both loads have finished, and returns early otherwise. It clears
     * displayedOptions and optionViews, removes every child of optionsLayout except loadingView,
     * and creates one tile per option in list order so the two lists stay index-aligned.
     */
    public static void rebuildOptions(PointsRechargeActivity activity) {
        if (!activity.optionsLoaded || !activity.pointsLoaded) {
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.displayedOptions.clear();
        activity.optionViews.clear();
        int childCount = activity.optionsLayout.getChildCount();
        // Walks indices downward so that each removal leaves the indices still to be visited
        // unchanged.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = activity.optionsLayout.getChildAt(i);
            if (child != activity.loadingView) {
                activity.optionsLayout.removeViewAt(i);
            }
        }
        // Copies rather than shares fetchedOptions, so a later refill of fetchedOptions changes
        // nothing on screen until rebuildOptions runs again.
        activity.displayedOptions.addAll(activity.fetchedOptions);
        for (int i = 0; i < activity.displayedOptions.size(); i++) {
            RechargeOption option = activity.displayedOptions.get(i);
            RoundBackgroundTextView optionView = activity.createOptionView(option);
            activity.optionViews.add(optionView);
            activity.optionsLayout.addView(optionView);
        }
        // The balance text and the grid height both depend on the data just loaded, so both are
        // refreshed here.
        activity.updatePointsText();
        activity.makeConstraint();
    }

    /**
     * Fills fetchedOptions with a fixed list when the options fetch fails or cannot be parsed;
     * callers still set optionsLoaded and call rebuildOptions. Clearing first means entries from a
     * partial parse never remain.
     */
    public static void useDefaultOptions(PointsRechargeActivity activity) {
        activity.fetchedOptions.clear();
        // Prices are in cents, so this tile reads "500积分:￥5" and the last one ¥900. promotePrice
        // equals price in every entry, so a promotion code never changes the shown price.
        activity.fetchedOptions.add(new RechargeOption(500, 500, 500));
        activity.fetchedOptions.add(new RechargeOption(1000, 1000,1000));
        activity.fetchedOptions.add(new RechargeOption(2000, 2000, 2000));
        activity.fetchedOptions.add(new RechargeOption(5000, 5000, 5000));
        activity.fetchedOptions.add(new RechargeOption(10000, 10000, 10000));
        activity.fetchedOptions.add(new RechargeOption(20000, 20000, 20000));
        activity.fetchedOptions.add(new RechargeOption(50000, 50000, 50000));
        activity.fetchedOptions.add(new RechargeOption(100000, 90000, 90000));
    }

    /**
     * Builds an unhighlighted tile for one option; the caller adds it to optionsLayout and
     * optionViews. Its click listener, RechargeOptionClickListener, captures both the option and
     * this view so the tile can highlight itself.
     */
    public final RoundBackgroundTextView createOptionView(RechargeOption option) {
        RoundBackgroundTextView optionView = new RoundBackgroundTextView(this);
        optionView.setId(View.generateViewId());
        // A worked case: price 990 gives 9.9 and the text "…积分:￥9.9", while 2000 gives "20.0",
        // which is cut to "20".
        String priceStr = String.valueOf(option.price/100.0);
        if (priceStr.endsWith(".0")) {
            priceStr = priceStr.substring(0, priceStr.length() - 2);
        }
        String displayText = option.points + "积分:￥" + priceStr;
        optionView.mMsgTextView.setText(displayText);
        optionView.mMsgTextView.setTextColor(Color.WHITE);
        optionView.mMsgTextView.setTextSize(14);
        optionView.mMsgTextView.setGravity(Gravity.CENTER);
        optionView.mMsgTextView.getPaint().setFakeBoldText(false);
        optionView.setBorderColor(Color.GRAY);
        optionView.setBackgroundColor(0x00000000);
        optionView.setRoundR(ConstraintTool.dpToPx(8, this));
        optionView.setOnClickListener(new RechargeOptionClickListener(this, option, optionView));
        return optionView;
    }

    /**
     * Shows "..." until pointsLoaded is set. After that it shows currentPoints, which stays at its
     * initial 0 when the balance could not be read.
     */
    public final void updatePointsText() {
        if (pointsTextView != null) {
            String text;
            if (!pointsLoaded) {
                text = "我的当前积分：...";
            } else {
                text = "我的当前积分：" + currentPoints;
            }
            pointsTextView.setText(text);
        }
    }

    /**
     * Each call either fetches the balance through PayConfirmPointsCallback, which calls back here 2000 ms later while
     * the rise is short, or stops once pollCount reaches 10. In that case it posts PollLimitSuccessRunnable (success
     * title) after 10 ms and PollLimitCloseRunnable (reset and close) after 2000 ms. Starting from 0, that allows
     * fetches with counts 0 to 9.
     */
    public static void pollPayResult(PointsRechargeActivity activity) {
        // 最多查询10次积分变化，之后按支付成功处理
        if (activity.pollCount >= 10) {
            AllSmallTool.postOnMainThread(new PollLimitSuccessRunnable(activity), 10);
            AllSmallTool.postOnMainThread(new PollLimitCloseRunnable(activity), 2000);
            return;
        }

        VideoApiClient.fetchPoints(new PayConfirmPointsCallback(activity));
    }

    /**
     * Shows or hides the payment panel. On show it first reprices from the promotion code. The
     * layout change runs in PanelTransitionRunnable, posted 1 ms later inside a 250 ms AutoTransition, and PanelKeyboardHideListener hides
     * the keyboard once a hide has finished.
     */
    public static void setPaymentPanelVisible(PointsRechargeActivity activity, boolean show) {
        if (show && activity.selectedOption != null) {
            // Uses the trimmed code length: " ab1 " trims to three characters and keeps price,
            // while "ab12" selects promotePrice. The result in cents is divided by 100 as in the
            // other price labels.
            String priceStr = String.valueOf(((activity.paymentView.mPromotionCodeEditText.getText() != null ? activity.paymentView.mPromotionCodeEditText.getText().toString().trim() : "").length() >= 4 ? activity.selectedOption.promotePrice : activity.selectedOption.price) / 100.0);
            if (priceStr.endsWith(".0")) {
                priceStr = priceStr.substring(0, priceStr.length() - 2);
            }
            activity.paymentView.setPriceString(priceStr);
        }

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);
        autoTransition.addListener(new PanelKeyboardHideListener(activity, show));
        // Set before the posted relayout runs, so the makeConstraint in PanelTransitionRunnable already sees the new
        // state.
        activity.panelVisible = show;
        AllSmallTool.postOnMainThread(new PanelTransitionRunnable(activity, autoTransition),1);
    }

    /**
     * Static wrapper that lets WeChatPayResultRunnable relayout after a WeChat result.
     */
    public static void refreshLayout(PointsRechargeActivity activity){
        activity.makeConstraint();
    }

    /**
     * Post-increment: it returns the count before adding one, so with pollCount at 3 it returns 3
     * and leaves 4.
     */
    public static int incrementPollCount(PointsRechargeActivity activity) {
        return activity.pollCount++;
    }
    /**
     * Rebuilds the constraints for the whole page from the current state and applies them. It is
     * rerun after every change, such as options loaded, panel toggled or a pay result, instead of
     * updating single views. It dereferences every view, so it must not run before onCreate has
     * created them all.
     */
    public final void makeConstraint()
    {
        //根布局-start
        ConstraintSet set = new ConstraintSet();
        //----背景布局-start
        set.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        //----背景布局-end
        //---toolbar-start
        set.connect(toolbar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(toolbar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // Pairs with the fullscreen flags set in onCreate, which let content extend under the
        // status bar.
        set.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        set.constrainHeight(toolbar.getId(), ConstraintTool.dpToPx(60,this));
        //----返回按钮-start
        int targetBackButtonSize=ConstraintTool.dpToPx(40,this);
        set.connect(backButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        set.connect(backButton.getId(), ConstraintSet.TOP, toolbar.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(10,this));
        set.connect(backButton.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10,this));
        set.constrainWidth(backButton.getId(), targetBackButtonSize);
        set.constrainHeight(backButton.getId(), targetBackButtonSize);
        //----返回按钮-end
        //----标题-start
        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(titleView.getId(), ConstraintSet.TOP, toolbar.getId(), ConstraintSet.TOP, 0);
        set.connect(titleView.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, 0);
        //----标题-end
        //---toolbar-end

        //---副标题-start
        int targetSubtitleHeight=ConstraintTool.dpToPx(40,this);
        set.connect(subtitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20,this));
        set.connect(subtitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20,this));
        set.connect(subtitleView.getId(), ConstraintSet.TOP, toolbar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20,this));
        set.constrainHeight(subtitleView.getId(), targetSubtitleHeight);
        //---副标题-end

        //---当前积分标题-start
        int targetPointsHeight=ConstraintTool.dpToPx(50,this);
        set.connect(pointsTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20,this));
        set.connect(pointsTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20,this));
        set.connect(pointsTextView.getId(), ConstraintSet.TOP, subtitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10,this));
        set.constrainHeight(pointsTextView.getId(), targetPointsHeight);
        //---当前积分标题-end

        //---充值选项-start
        set.connect(optionsLayout.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20, this));
        set.connect(optionsLayout.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20, this));
        set.connect(optionsLayout.getId(), ConstraintSet.TOP, pointsTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, this));

        int optionHeight = ConstraintTool.dpToPx(50, this);
        int spacing = ConstraintTool.dpToPx(15, this);
        // Two tiles per row, rounding up. Eight options give 4 rows and 4×50 + 3×15 = 245 dp; five
        // options give 3 rows.
        int rows = (displayedOptions.size() + 1) / 2;
        int totalHeight = rows * optionHeight + (rows > 0 ? rows - 1 : 0) * spacing;
        // No options means 0 rows, so a 100 dp area is kept for loadingView.
        if (totalHeight == 0) {
            totalHeight = ConstraintTool.dpToPx(100, this);
        }
        set.constrainHeight(optionsLayout.getId(), totalHeight);
        //充值选项-end

        //---支付面板-start
        if (maskView != null && paymentView != null) {
            if(panelVisible){
                set.connect(maskView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(maskView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(maskView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(maskView.getId(), ConstraintSet.BOTTOM, paymentView.getId(), ConstraintSet.TOP, 0);
                set.connect(paymentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(paymentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(paymentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }else{
                set.connect(maskView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(maskView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(maskView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                set.constrainHeight(maskView.getId(), ConstraintTool.dpToPx(1, this));
                set.connect(paymentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(paymentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(paymentView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
            // paymentView is 310 dp tall in both states; only its placement differs.
            set.constrainHeight(paymentView.getId(), ConstraintTool.dpToPx(310, this));
        }
        //---支付面板-end
        set.applyTo(rootLayout);

        //选项布局-start
        ConstraintSet optionsSet = new ConstraintSet();
        optionsSet.clone(optionsLayout);

        if (loadingView != null) {
            optionsSet.connect(loadingView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            optionsSet.connect(loadingView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            optionsSet.connect(loadingView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            optionsSet.connect(loadingView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }

        // The window width minus the two 20 dp side margins and one 15 dp gap, halved. If dpToPx
        // yields 60 and 45, a 1080 px window gives (1080 − 120 − 45) / 2 = 457 px per column.
        int columnWidth = (ConstraintTool.getWindowWidth(this) - ConstraintTool.dpToPx(20, this) * 2 - spacing) / 2;
        for (int i = 0; i < optionViews.size(); i++) {
            View view = optionViews.get(i);
            // Tiles fill left to right, then down. Index 5 is row 2, column 1.
            int row = i / 2;
            int col = i % 2;
            optionsSet.constrainWidth(view.getId(), columnWidth);
            optionsSet.constrainHeight(view.getId(), optionHeight);
            if (col == 0) {
                optionsSet.connect(view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            } else {
                // A right-hand tile is referenced to the tile just before it in optionViews, i −
                // 1.
                View leftView = optionViews.get(i - 1);
                optionsSet.connect(view.getId(), ConstraintSet.LEFT, leftView.getId(), ConstraintSet.RIGHT, spacing);
            }
            if (row == 0) {
                optionsSet.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            } else {
                // (row − 1) × 2 + col is the same column one row up, i − 2; for index 5 that is (2
                // − 1) × 2 + 1 = 3.
                View topView = optionViews.get((row - 1) * 2 + col);
                optionsSet.connect(view.getId(), ConstraintSet.TOP, topView.getId(), ConstraintSet.BOTTOM, spacing);
            }
        }
        optionsSet.applyTo(optionsLayout);
        //选项布局-end
        set.clone(rootLayout);

        //---充值选项-start
        int adjustedHeight = optionHeight;
        int adjustedSpacing = spacing;
        set.connect(optionsLayout.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20, this));
        set.connect(optionsLayout.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20, this));
        set.connect(optionsLayout.getId(), ConstraintSet.TOP, pointsTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20, this));

        int adjustedRows = (displayedOptions.size() + 1) / 2;
        int adjustedTotalHeight = adjustedRows * adjustedHeight + (adjustedRows > 0 ? adjustedRows - 1 : 0) * adjustedSpacing;
        if (adjustedTotalHeight == 0) {
            adjustedTotalHeight = ConstraintTool.dpToPx(100, this);
        }
        set.constrainHeight(optionsLayout.getId(), adjustedTotalHeight);
        //充值选项-end

        //---用户协议-start
        int targetAgreementHeight=ConstraintTool.dpToPx(40,this);
        set.connect(agreementView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20,this));
        set.connect(agreementView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20,this));
        // The agreement row is given optionsLayout's id, so it moves when the grid height changes
        // from 100 dp to the computed value.
        set.connect(agreementView.getId(), ConstraintSet.TOP, optionsLayout.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(20,this));
        set.constrainHeight(agreementView.getId(), targetAgreementHeight);
        //---用户协议-end

        //---确认充值按钮-start
        int targetConfirmHeight=ConstraintTool.dpToPx(50,this);
        set.connect(confirmButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20,this));
        set.connect(confirmButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20,this));
        // The confirm button is given agreementView's id, so it follows the agreement row.
        set.connect(confirmButton.getId(), ConstraintSet.TOP, agreementView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10,this));
        set.constrainHeight(confirmButton.getId(), targetConfirmHeight);
        set.constrainWidth(confirmButton.getId(), 0);
        //---确认充值按钮-end

        set.applyTo(rootLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //微信支付-start
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent keeps getIntent returning this newest intent. handleIntent passes it to onReq
        // and onResp below, which only log; the pay outcome itself arrives through the callback
        // set in WeChatOrderRunnable.
        super.onNewIntent(intent);
        setIntent(intent);
        //交给微信SDK处理回调
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.v("photoapp", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v("photoapp", "onResp");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //微信支付-end
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs when polling reaches its limit of ten checks. It shows success without a confirmed balance
     * rise, clears paying and relayouts.
     */
    public static class PollLimitSuccessRunnable implements Runnable {
        public final PointsRechargeActivity activity;

        public PollLimitSuccessRunnable(PointsRechargeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.paymentView.mPayButtonView.setTitle("支付成功", false);
            activity.paying = false;
            activity.makeConstraint();
        }
    }

    /**
     * Second step after the polling limit, posted 2000 ms after PollLimitSuccessRunnable: it resets the pay button title and
     * hides the payment panel.
     */
    public static class PollLimitCloseRunnable implements Runnable {
        public final PointsRechargeActivity activity;

        public PollLimitCloseRunnable(PointsRechargeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.paymentView.resetPayButtonTitle();
            PointsRechargeActivity.setPaymentPanelVisible(activity, false);
        }
    }

    /**
     * Listens to the 250 ms panel transition. Only for a hide, it closes the soft keyboard once the
     * animation ends, since the promotion-code field in the panel can still hold focus. A show leaves
     * the keyboard alone, and the other callbacks do nothing.
     */
    public static class PanelKeyboardHideListener implements Transition.TransitionListener {
        public final PointsRechargeActivity activity;
        public final boolean show;

        public PanelKeyboardHideListener(PointsRechargeActivity activity, boolean show) {
            this.activity = activity;
            this.show = show;
        }

        @Override public void onTransitionStart(Transition transition) { }
        @Override public void onTransitionEnd(Transition transition) {
            if (!show) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        @Override public void onTransitionCancel(Transition transition) { }
        @Override public void onTransitionPause(Transition transition) { }
        @Override public void onTransitionResume(Transition transition) { }
    }

    /**
     * Starts a delayed transition on rootLayout and then reapplies the constraints, so the framework
     * animates the views from their old to their new positions. The order matters: constraints applied
     * before beginDelayedTransition would jump without animation.
     */
    public static class PanelTransitionRunnable implements Runnable {
        public final PointsRechargeActivity activity;
        public final AutoTransition autoTransition;

        public PanelTransitionRunnable(PointsRechargeActivity activity, AutoTransition autoTransition) {
            this.activity = activity;
            this.autoTransition = autoTransition;
        }

        @Override
        public void run() {
            TransitionManager.beginDelayedTransition(activity.rootLayout, autoTransition);
            activity.makeConstraint();
        }
    }
}
