/*
 * Handles the promotion-code check started by the pay button. An errorNo of 0 continues to
 * startOrderRequest with the code and payment method captured at tap time. Any other value, a
 * failure reading the reply, or a request error all show the same retry title, reset it after 2000
 * ms, clear paying and relayout. Both callbacks move to the main thread first because they change
 * paymentView.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import com.google.gson.JsonObject;

import com.torderix.demo.AllSmallTool;

// 验证推广码然后请求支付订单信息
public class PromotionCodeVerifyCallback implements VideoApiClient.ApiCallback {
    public final PointsRechargeActivity activity;
    public final String finalStrCode;
    /**
     * true sends the order to the Alipay thread (AlipayOrderRunnable), false to the WeChat thread (WeChatOrderRunnable).
     */
    public final boolean finalbAILi;

    public PromotionCodeVerifyCallback(PointsRechargeActivity activity, String strCode, boolean bALiPay) {
        this.activity = activity;
        this.finalStrCode = strCode;
        this.finalbAILi = bALiPay;
    }

    @Override
    public void onSuccess(JsonObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pay button returns right after starting verification, so a non-empty
                    // code reaches the order request only through this branch.
                    if(result.get("errorNo").getAsInt() == 0) {
                        PointsRechargeActivity.startOrderRequest(activity, finalStrCode, finalbAILi);
                    }else{
                        // errorNo不为0，验证失败
                        String errorMsg="";
                        if(result.has("errorMsg")) {
                            errorMsg = result.get("errorMsg").getAsString();
                        }
                        activity.paymentView.mPayButtonView.setTitle("推广码验证失败、请重试",false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.paymentView.resetPayButtonTitle();
                            }
                        },2000);
                        activity.paying = false;
                        activity.makeConstraint();
                    }
                } catch (Exception e) {
                    // A reply that cannot be read is handled exactly like a rejected code.
                    Log.e("PointsRecharge", "解析推广码验证结果失败", e);
                    // 解析失败，视为验证失败
                    activity.paymentView.mPayButtonView.setTitle("推广码验证失败、请重试",false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.paymentView.resetPayButtonTitle();
                        }
                    },2000);
                    activity.paying = false;
                    activity.makeConstraint();
                }
            }
        });
    }

    /**
     * Request failures get the same handling as a rejected code; the error text is not shown.
     */
    @Override
    public void onError(String errorMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 请求失败，视为验证失败
                activity.paymentView.mPayButtonView.setTitle("推广码验证失败、请重试",false);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.paymentView.resetPayButtonTitle();
                    }
                },2000);
                activity.paying = false;
                activity.makeConstraint();
            }
        });
    }
}
