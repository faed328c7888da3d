/*
 * Shows a hint dialog asking whether to use blending mode, built on the tool view's activity. The
 * dialog is 250dp wide, and its height is measured for that width by the dialog itself. Its
 * confirm button just dismisses the shown window.
 */
package com.torderix.demo.EditImage.Blending;

import android.app.Dialog;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.RelapceSkyHintDialog;
import com.torderix.demo.Foundation.CustomDialog;

public class BlendingHintRunnable implements Runnable {
    public final BlendingBottomToolView toolView;
    public BlendingHintRunnable(BlendingBottomToolView toolView_){toolView = toolView_;}

    @Override
    public void run() {
        RelapceSkyHintDialog dialog = new RelapceSkyHintDialog(toolView.editImageActivity);
        dialog.setTitle("是否需要混合模式？");
        dialog.setMsg("如果地面有树枝等遮挡天空的场景时、可以尝试混合模式、并调整混合强度。如果天空没有遮挡物、直接点击下一步导出即可。");

        int dialogWidth = ConstraintTool.dpToPx(250, toolView.editImageActivity);
        // Height depends on the fixed width because the message text wraps to it.
        int dialogHeight = dialog.getHeightForFixWidth(dialogWidth);
        Dialog popWindow = CustomDialog.showDialog(toolView.editImageActivity, dialog, dialogWidth, dialogHeight);

        // The listener is attached after showDialog returns because it needs the returned Dialog
        // to dismiss.
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            popWindow.dismiss();
        }});
    }
}
