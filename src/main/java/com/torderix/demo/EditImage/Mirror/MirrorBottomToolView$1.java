/*
 * Click listener that dismisses the Dialog passed to its constructor whenever the view it is
 * attached to is clicked.
 */
package com.torderix.demo.EditImage.Mirror;

import android.app.Dialog;
import android.view.View;

public class MirrorBottomToolView$1 implements View.OnClickListener {
    public final Dialog dialog;

    public MirrorBottomToolView$1(MirrorBottomToolView view, Dialog dialog) {
  this.dialog = dialog;
 }

    @Override
    public void onClick(View view) {
  this.dialog.dismiss();
 }
}
