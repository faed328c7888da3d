/*
 * Empty ConstraintLayout subclass whose protected constructor passes a null context.
 */
package com.torderix.demo.EditImage.Wave;

public class PerspectivePage extends androidx.constraintlayout.widget.ConstraintLayout {

    protected PerspectivePage() {
        super(null);

    }
}
