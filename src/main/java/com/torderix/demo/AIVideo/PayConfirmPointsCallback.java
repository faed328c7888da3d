/*
 * Handles one balance check during payment confirmation. It takes points from the top level or
 * from data, falling back to the current balance, and stores and shows them. It then compares the
 * rise since pointsAtPayStart with rechargePoints. A large enough rise ends polling with a success
 * title and closes the panel after 2000 ms. Otherwise, or when parsing or the request fails, it
 * increases pollCount and calls pollPayResult again 2000 ms later; that stops at ten checks.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.torderix.demo.AllSmallTool;

public class PayConfirmPointsCallback implements VideoApiClient.ApiCallback {
    public final PointsRechargeActivity activity;

    public PayConfirmPointsCallback(PointsRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JsonObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starting from the current balance means a reply without points counts as no
                    // rise, so polling continues.
                    int points = activity.currentPoints;
                    JsonElement pointsPrim;
                    if (result.has("points")) {
                        pointsPrim = result.get("points");
                        points = pointsPrim.getAsInt();
                    } else if (result.has("data")) {
                        JsonElement temp = result.get("data");
                        if (temp instanceof JsonObject){
                            JsonObject dataObj=result.getAsJsonObject("data");
                            if (dataObj.has("points")) {
                                pointsPrim = dataObj.get("points");
                                points = pointsPrim.getAsInt();
                            }
                        }
                    }

                    activity.currentPoints = points;
                    activity.updatePointsText();

                    // With a baseline of 300 and a target of 500, a balance of 700 retries while
                    // 800 or more ends polling as success.
                    if (points - activity.pointsAtPayStart >= activity.rechargePoints) {
                        activity.paymentView.mPayButtonView.setTitle("支付成功", false);
                        activity.paying = false;
                        activity.makeConstraint();
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.paymentView.resetPayButtonTitle();
                                PointsRechargeActivity.setPaymentPanelVisible(activity, false);
                            }
                        }, 2000);
                    } else {
                        // The count is increased before the retry is posted, so each failed check
                        // moves pollCount towards the limit of 10.
                        PointsRechargeActivity.incrementPollCount(activity);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                PointsRechargeActivity.pollPayResult(activity);
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    Log.e("PointsRecharge", "解析积分失败", e);
                    PointsRechargeActivity.incrementPollCount(activity);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PointsRechargeActivity.pollPayResult(activity);
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void onError(String errorMsg) {
        Log.e("PointsRecharge", "检查积分失败: " + errorMsg);
        // This path increases the count without first moving to the main thread, then posts the
        // retry there after 2000 ms.
        PointsRechargeActivity.incrementPollCount(activity);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                PointsRechargeActivity.pollPayResult(activity);
            }
        }, 2000);
    }
}
