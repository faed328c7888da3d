/*
 * Starts a delayed transition on rootLayout and then reapplies the constraints, so the framework
 * animates the views from their old to their new positions. The order matters: constraints applied
 * before beginDelayedTransition would jump without animation.
 */
package com.torderix.demo.AIVideo;

import android.transition.AutoTransition;
import android.transition.TransitionManager;

public class PointsRechargeActivity$17 implements Runnable {
    public final PointsRechargeActivity activity;
    public final AutoTransition autoTransition;

    public PointsRechargeActivity$17(PointsRechargeActivity activity, AutoTransition autoTransition) {
        this.activity = activity;
        this.autoTransition = autoTransition;
    }

    @Override
    public void run() {
        TransitionManager.beginDelayedTransition(activity.rootLayout, autoTransition);
        activity.makeConstraint();
    }
}
