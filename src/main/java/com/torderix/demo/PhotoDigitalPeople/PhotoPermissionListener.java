/*
 * Finishes the video export once the storage permission request returns. If WRITE_EXTERNAL_STORAGE
 * was granted, a worker thread passes model.videoPath to AlbumNotifyHelper and deletes that file.
 * The main thread then shows success and, one second later, clears the working folders, marks the
 * activity exported and closes it. Without the permission, a one-button dialog explains that the
 * video cannot be saved.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.CustomDialog;

import java.io.File;

public class PhotoPermissionListener implements AppPermissCompatActivity.OnRequestPermissionsResultListener {
    public final PhotoDigitalPeopleActivity activity;
    public PhotoPermissionListener(PhotoDigitalPeopleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the WRITE_EXTERNAL_STORAGE entry counts. The loop stops at the first granted match,
        // and other permissions are ignored.
        boolean hasPermission = false;

        for( int i=0;i<permissions.length;++i ) {
            if( permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                if( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                    hasPermission = true;
                    break;
                }
            }
        }

        if( hasPermission == true ) {
            // Shows the saving text with its animation while the worker thread runs.
            this.activity.saveView.saveView.setMsg("保存中", true);
            Thread recodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlbumNotifyHelper.videoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(activity, new File(activity.model.videoPath));
                    // The file at model.videoPath is deleted as soon as the helper call returns.
                    new File(activity.model.videoPath).delete();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.saveView.saveView.setMsg("保存成功", false);
                            // The success text stays visible for about one second before the
                            // activity closes.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.clearFiles();
                                    // Setting exported before finish keeps onDestroy from writing
                                    // model.txt back into the folders clearFiles just emptied.
                                    activity.exported = true;
                                    activity.finish();
                                }
                            }, 1000);
                        }
                    }, 100);
                }
            });

            recodeThread.start();
        }
        else {
            // Shows a 240 by 160 dp dialog with only a confirm button, which just dismisses it.
            ExportAnmateDialog dialogBox = new ExportAnmateDialog(activity);
            dialogBox.titleView.setText("无相册访问权限、无法保存照片、请在系统设置里面设置Flow Photo的相应权限、或者重装Flow Photo软件");
            dialogBox.titleView.setGravity(Gravity.CENTER);
            dialogBox.confirmButton.setText("我知道了");
            dialogBox.setIsHiddenCancel(true);
            Dialog dialog = CustomDialog.showDialog(activity, dialogBox, ConstraintTool.dpToPx(240, activity), ConstraintTool.dpToPx(160, activity));

            dialogBox.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
