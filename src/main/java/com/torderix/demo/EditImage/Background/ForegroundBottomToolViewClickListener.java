/*
 * Provides a View.OnClickListener implementation whose single member is its onClick handler.
 */
package com.torderix.demo.EditImage.Background;

import android.view.View;

public class ForegroundBottomToolViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        throw null;
    }
}
