/*
 * A Runnable showing a dialog with one "got it" button that back presses cannot dismiss. Pressing
 * the button closes the dialog and, if listener is set, passes it to AllSmallTool.postOnMainThread
 * with 500L.
 */
package com.torderix.demo.HomePage;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torderix.demo.AllSmallTool;

public class PermissionPrompts$2 implements Runnable {
    /**
     * Not final and assigned after construction; it is read only when the button is pressed, so a
     * later assignment still takes effect.
     */
    public PermissionPrompts.OnDoneListener listener;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(null);
        builder.setTitle(null);
        builder.setMessage(null);
        builder.setCancelable(false);
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDone();
                        }
                    }, 500L);
                }
            }
        });
        builder.show();
    }
}
