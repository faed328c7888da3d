/*
 * Holds the callback that the prompt dialogs run after they close.
 */
package com.torderix.demo.HomePage;

// 权限弹框提示
public class PermissionPrompts {
    public interface OnDoneListener {
        void onDone();
    }
}
