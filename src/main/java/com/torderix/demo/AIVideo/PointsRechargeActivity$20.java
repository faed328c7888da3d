/*
 * Stores the current balance from the points reply on the main thread. The value may sit at the
 * top level or inside data, and currentPoints stays unchanged when neither holds it. The finally
 * block sets pointsLoaded and calls rebuildOptions even when parsing throws, and onError does the
 * same, so a missing balance never holds back the options grid. The page then shows 0.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import c.d.b.u;
import c.d.b.x;

public class PointsRechargeActivity$20 implements VideoApiClient.ApiCallback {
    public final PointsRechargeActivity activity;

    public PointsRechargeActivity$20(PointsRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(x result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result.n("points")) {
                        activity.currentPoints = result.l("points").d();
                    } else if (result.n("data")) {
                        u temp = result.l("data");
                        // data is read through m only when it is an x; any other shape is skipped.
                        if (temp instanceof x){
                            x dataObj=result.m("data");
                            if (dataObj.n("points")) {
                                activity.currentPoints=dataObj.l("points").d();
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
