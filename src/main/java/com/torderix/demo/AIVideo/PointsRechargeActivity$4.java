/*
 * Second step after the polling limit, posted 2000 ms after $3: it resets the pay button title and
 * hides the payment panel.
 */
package com.torderix.demo.AIVideo;

public class PointsRechargeActivity$4 implements Runnable {
    public final PointsRechargeActivity activity;

    public PointsRechargeActivity$4(PointsRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.paymentView.resetPayButtonTitle();
        PointsRechargeActivity.setPaymentPanelVisible(activity, false);
    }
}
