/*
 * ConstraintLayout subclass whose only constructor is protected and passes a null Context upward.
 */
package com.torderix.demo.EditImage.DepthWarp;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.ViewTreeObserver;

public class RenderingModePage extends ConstraintLayout {

    protected RenderingModePage() {
        super(null);
    }

    /**
     * Pre-draw listener; onPreDraw never returns, since throw null raises a NullPointerException.
     */
    public static class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            throw null;
        }

    }
}
