/*
 * Holds the callback that the prompt dialogs run after they close.
 */
package com.torderix.demo.HomePage;

import androidx.appcompat.app.AppCompatActivity;

import com.torderix.demo.MainApplication;

import java.io.File;

// 权限弹框提示
public class PermissionPrompts {
    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Shows the disclosure dialog for promptId (PermissionPrompts$1) on the UI thread, unless the user
     * chose "不再提醒" before (marker file files/PermissionPrompts/<promptId>.db); then onDone runs at once.
     */
    public static void show(AppCompatActivity activity, String promptId, String message, OnDoneListener listener) {
        File promptDir = new File(MainApplication.mApplication.getFilesDir(), "PermissionPrompts");
        if (new File(promptDir, promptId + ".db").exists()) {
            if (listener != null) {
                listener.onDone();
            }
            return;
        }
        promptDir.mkdirs();
        activity.runOnUiThread(new PermissionPrompts$1(activity, message, promptId, listener));
    }
}
