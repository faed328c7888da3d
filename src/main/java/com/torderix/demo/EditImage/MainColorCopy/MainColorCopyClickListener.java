/*
 * Standalone click listener type; its onClick always throws instead of returning.
 */
package com.torderix.demo.EditImage.MainColorCopy;

import android.view.View;

public class MainColorCopyClickListener implements View.OnClickListener {

  @Override
  public void onClick(View v) {
    throw null;
  }
}
