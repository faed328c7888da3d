/*
 * ConstraintLayout subclass whose only constructor is protected and passes a null Context upward.
 */
package com.torderix.demo.EditImage.DepthWarp;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RenderingModePage extends ConstraintLayout {

    protected RenderingModePage() {
        super(null);
    }

}
