/*
 * A Runnable that shows a dialog with a message and two buttons, and passes the listener to
 * AllSmallTool.postOnMainThread after either button is pressed. Before that, the "no more
 * reminders" button writes a one-byte marker file named after promptId; the other button only
 * closes the dialog. The fields are fixed at construction and read when run executes. Because run
 * builds and shows the dialog, it has to run on a thread that can show UI.
 */
package com.torderix.demo.HomePage;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.MainApplication;

import java.io.FileOutputStream;
import java.io.IOException;

public class PermissionPrompts$1 implements Runnable {
    public final AppCompatActivity activity;
    public final String message;
    /**
     * Used as the file name: a promptId of "camera" gives <files dir>/PermissionPrompts/camera.db.
     */
    public final String promptId;
    public final PermissionPrompts.OnDoneListener listener;

    public PermissionPrompts$1(AppCompatActivity activity, String message, String promptId,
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
