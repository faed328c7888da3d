/*
 * Holds the callback that the prompt dialogs run after they close.
 */
package com.torderix.demo.HomePage;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// 权限弹框提示
public class PermissionPrompts {
    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Shows the disclosure dialog for promptId (PromptDialogRunnable) on the UI thread, unless the user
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
        activity.runOnUiThread(new PromptDialogRunnable(activity, message, promptId, listener));
    }

    /**
     * A Runnable that shows a dialog with a message and two buttons, and passes the listener to
     * AllSmallTool.postOnMainThread after either button is pressed. Before that, the "no more
     * reminders" button writes a one-byte marker file named after promptId; the other button only
     * closes the dialog. The fields are fixed at construction and read when run executes. Because run
     * builds and shows the dialog, it has to run on a thread that can show UI.
     */
    public static class PromptDialogRunnable implements Runnable {
        public final AppCompatActivity activity;
        public final String message;
        /**
         * Used as the file name: a promptId of "camera" gives <files dir>/PermissionPrompts/camera.db.
         */
        public final String promptId;
        public final PermissionPrompts.OnDoneListener listener;

        public PromptDialogRunnable(AppCompatActivity activity, String message, String promptId,
                PermissionPrompts.OnDoneListener listener) {
            this.activity = activity;
            this.message = message;
            this.promptId = promptId;
            this.listener = listener;
        }

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            // Back presses and outside touches cannot dismiss it, so only the two buttons can close
            // it.
            builder.setCancelable(false);
            builder.setPositiveButton("不再提醒", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 写入标记文件，之后不再提示
                    try {
                        String promptDir = MainApplication.mApplication.getFilesDir().getPath() + "/PermissionPrompts/";
                        String filePath = promptDir + promptId + ".db";
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                        try {
                            byte[] bs = new byte[1];
                            bs[0] = 1;
                            fileOutputStream.write(bs, 0, 1);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                    // With a null listener the button only closes the dialog.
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

    /**
     * A Runnable showing a dialog with one "got it" button that back presses cannot dismiss. Pressing
     * the button closes the dialog and, if listener is set, passes it to AllSmallTool.postOnMainThread
     * with 500L.
     */
    public static class NoticeDialogRunnable implements Runnable {
        public final AppCompatActivity activity;
        /**
         * Not final and assigned after construction; it is read only when the button is pressed, so a
         * later assignment still takes effect.
         */
        public PermissionPrompts.OnDoneListener listener;

        public NoticeDialogRunnable(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
}
