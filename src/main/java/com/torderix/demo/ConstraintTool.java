package com.torderix.demo;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size helpers for layouts built in code: dp to pixels, the window's size and the status bar height.
 */
public class ConstraintTool {

    /**
     * dp to pixels, rounded (17 dp = 51 px at density 3).
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Window width in pixels.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Window height in pixels.
     */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Status bar height in pixels, 0 when the system does not give one.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
