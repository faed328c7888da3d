/*
 * Runs when polling reaches its limit of ten checks. It shows success without a confirmed balance
 * rise, clears paying and relayouts.
 */
package com.torderix.demo.AIVideo;

public class PointsRechargeActivity$3 implements Runnable {
    public final PointsRechargeActivity activity;

    public PointsRechargeActivity$3(PointsRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.paymentView.mPayButtonView.setTitle("支付成功", false);
        activity.paying = false;
        activity.makeConstraint();
    }
}
