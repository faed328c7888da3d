/*
 * Listens to the 250 ms panel transition. Only for a hide, it closes the soft keyboard once the
 * animation ends, since the promotion-code field in the panel can still hold focus. A show leaves
 * the keyboard alone, and the other callbacks do nothing.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.transition.Transition;
import android.view.inputmethod.InputMethodManager;

public class PointsRechargeActivity$16 implements Transition.TransitionListener {
    public final PointsRechargeActivity activity;
    public final boolean show;

    public PointsRechargeActivity$16(PointsRechargeActivity activity, boolean show) {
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
