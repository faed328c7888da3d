/*
 * Pre-draw listener whose onPreDraw never returns: throwing null raises a NullPointerException.
 */
package com.torderix.demo.EditImage.Wave;

import android.view.ViewTreeObserver;

public class PerspectivePage$2 implements ViewTreeObserver.OnPreDrawListener {

    @Override
    public boolean onPreDraw() {
        throw null;
    }
}
