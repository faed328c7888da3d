/*
 * A `ConstraintLayout` subclass whose constructor only passes the context to its superclass.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CommunityCellView extends ConstraintLayout {

    public CommunityCellView(Context context) {
        super(context);
    }
}
