/*
 * Turns the recharge-options reply into fetchedOptions on the main thread, then marks the options
 * as loaded and calls rebuildOptions. Points are kept as given, while price and
 * price_promote_discounts arrive in yuan and are stored as rounded cents. Any exception while
 * parsing, or a failed request, switches to useDefaultOptions, so a half-parsed list is never
 * kept. Either way optionsLoaded becomes true, so the grid can appear once the balance has loaded
 * too.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RechargeOptionsCallback implements VideoApiClient.ApiCallback {
    public final PointsRechargeActivity activity;

    public RechargeOptionsCallback(PointsRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JsonObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so the parsed items replace any earlier list instead of being
                    // appended to it.
                    activity.fetchedOptions.clear();
                    JsonElement dataNode = result.get("data");
                    JsonArray data = (JsonArray) dataNode;
                    // When data comes back null the list stays empty; the grid then has no tiles
                    // and keeps its 100 dp height.
                    if (data != null) {
                        for (JsonElement item : data) {
                            JsonObject obj = item.getAsJsonObject();
                            int points = obj.get("points").getAsInt();
                            double priceYuan = obj.get("price").getAsDouble();
                            // Rounding rather than truncating matters: 0.29 × 100 is
                            // 28.999999999999996 in double, which a plain cast would turn into 28
                            // instead of 29.
                            int price = (int) Math.round(priceYuan * 100);
                            // promotePrice stays equal to price unless the price_promote_discounts
                            // check succeeds, so a promotion code then changes nothing.
                            int promotePrice = price;
                            if (obj.has("price_promote_discounts")) {
                                double promotePriceYuan = obj.get("price_promote_discounts").getAsDouble();
                                promotePrice = (int) Math.round(promotePriceYuan * 100);
                            }
                            activity.fetchedOptions.add(new PointsRechargeActivity.RechargeOption(points, price, promotePrice));
                        }
                    }
                    activity.optionsLoaded = true;
                    PointsRechargeActivity.rebuildOptions(activity);
                } catch (Exception e) {
                    Log.e("PointsRecharge", "解析充值选项失败", e);
                    // Falls back to the fixed list on any parse error, including a single bad
                    // item.
                    PointsRechargeActivity.useDefaultOptions(activity);
                    activity.optionsLoaded = true;
                    PointsRechargeActivity.rebuildOptions(activity);
                }
            }
        });
    }

    @Override
    public void onError(String errorMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("PointsRecharge", "获取充值选项失败: "+errorMsg);
                PointsRechargeActivity.useDefaultOptions(activity);
                activity.optionsLoaded = true;
                PointsRechargeActivity.rebuildOptions(activity);
            }
        });
    }
}
