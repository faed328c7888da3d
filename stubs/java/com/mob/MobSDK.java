// Stand-in for the Mob SDK (com.mob.MobSDK, not served here): records the user's privacy-policy
// grant, which the SMS stand-in (cn.smssdk.SMSSDK) requires before it asks for a code, and finds the
// app context the way the real SDK does without an init call.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile boolean sPolicyGranted = false;
    private static Context sContext = null;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        sPolicyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }

    public static boolean isPolicyGranted() {
        return sPolicyGranted;
    }

    public static synchronized Context getContext() {
        if (sContext == null) {
            try {
                sContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sContext;
    }
}
