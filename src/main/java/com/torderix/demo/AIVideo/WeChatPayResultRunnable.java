/*
 * Applies a WeChat Pay result on the main thread. An errCode of 0 starts the same balance polling
 * as the Alipay path when an option is selected; otherwise it shows success and closes the whole
 * page after 1000 ms. An errCode of -2 and any other code each show their own title and reset the
 * button after 2000 ms. Every branch ends in refreshLayout.
 */
package com.torderix.demo.AIVideo;

import com.torderix.demo.AllSmallTool;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WeChatPayResultRunnable implements Runnable {
    public final PointsRechargeActivity activity;
    public final BaseResp resp;

    public WeChatPayResultRunnable(PointsRechargeActivity activity, BaseResp resp) {
        this.activity = activity;
        this.resp = resp;
    }

    @Override
    public void run() {
        if (resp.errCode == 0) {
            // 支付成功
            if (activity.selectedOption != null) {
                // The target, baseline and counter are stored before pollPayResult, because PayConfirmPointsCallback
                // reads them on each check.
                activity.rechargePoints = activity.selectedOption.points;
                activity.pointsAtPayStart = activity.currentPoints;
                activity.pollCount = 0;
                activity.paymentView.mPayButtonView.setTitle("正在确认支付结果", true);
                activity.makeConstraint();
                PointsRechargeActivity.pollPayResult(activity);
            } else {
                activity.paymentView.mPayButtonView.setTitle("支付成功", false);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.paymentView.mPayButtonView.setTitle("支付成功", false);
                        activity.paying = false;
                        activity.makeConstraint();
                    }
                }, 10);

                // 1秒后重置按钮并关闭界面
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.paymentView.resetPayButtonTitle();
                        // Ends the activity itself, while the Alipay path without a selection only
                        // hides the panel.
                        activity.finish();
                    }
                }, 1000);
            }
        } else if (resp.errCode == -2) {
            // 用户取消支付
            activity.paymentView.mPayButtonView.setTitle("支付已取消", false);
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.paymentView.resetPayButtonTitle();
                }
            }, 2000);
        } else {
            // 支付失败
            activity.paymentView.mPayButtonView.setTitle("支付失败", false);
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.paymentView.resetPayButtonTitle();
                }
            }, 2000);
        }
        // Runs for every errCode, after any immediate title change above.
        PointsRechargeActivity.refreshLayout(activity);
    }
}
