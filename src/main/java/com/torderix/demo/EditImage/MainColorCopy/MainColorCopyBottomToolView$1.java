/*
 * Standalone click listener type; its onClick always throws instead of returning.
 */
package com.torderix.demo.EditImage.MainColorCopy;

import android.view.View;

public class MainColorCopyBottomToolView$1 implements View.OnClickListener {

  @Override
  public void onClick(View v) {
    throw null;
  }
}
