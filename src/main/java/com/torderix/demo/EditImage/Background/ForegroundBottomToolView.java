/*
 * Declares a ConstraintLayout subclass whose only constructor is protected and passes a null
 * context to its parent.
 */
package com.torderix.demo.EditImage.Background;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ForegroundBottomToolView extends ConstraintLayout {
    protected ForegroundBottomToolView() {
        super(null);
    }
}
