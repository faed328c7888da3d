/*
 * Provides a ViewTreeObserver pre-draw listener implementation whose single member is its
 * onPreDraw callback.
 */
package com.torderix.demo.EditImage.Background;

import android.view.ViewTreeObserver;

public class ForegroundBottomToolViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    @Override
    public boolean onPreDraw() {
        throw null;
    }
}
