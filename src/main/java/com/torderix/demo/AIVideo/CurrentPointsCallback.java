/*
 * Stores the current balance from the points reply on the main thread. The value may sit at the
 * top level or inside data, and currentPoints stays unchanged when neither holds it. The finally
 * block sets pointsLoaded and calls rebuildOptions even when parsing throws, and onError does the
 * same, so a missing balance never holds back the options grid. The page then shows 0.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CurrentPointsCallback implements VideoApiClient.ApiCallback {
    public final PointsRechargeActivity activity;

    public CurrentPointsCallback(PointsRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JsonObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result.has("points")) {
                        activity.currentPoints = result.get("points").getAsInt();
                    } else if (result.has("data")) {
                        JsonElement temp = result.get("data");
                        // data is read as a JsonObject only when it is one; any other shape is skipped.
                        if (temp instanceof JsonObject){
                            JsonObject dataObj=result.getAsJsonObject("data");
                            if (dataObj.has("points")) {
                                activity.currentPoints=dataObj.get("points").getAsInt();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PointsRecharge", "解析积分失败", e);
                } finally {
                    // Runs on success and on any exception, so the loading gate always opens.
                    activity.pointsLoaded = true;
                    PointsRechargeActivity.rebuildOptions(activity);
                }
            }
        });
    }

    @Override
    public void onError(String errorMsg) {
        Log.e("PointsRecharge", "获取积分失败: " + errorMsg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.pointsLoaded = true;
                PointsRechargeActivity.rebuildOptions(activity);
            }
        });
    }
}
