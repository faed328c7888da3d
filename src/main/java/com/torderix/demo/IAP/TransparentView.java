/*
 * A plain view that, once setModelDialogStyle(true) is called, consumes every touch it receives,
 * so touches stop at it. Otherwise touches get default View handling.
 */
package com.torderix.demo.IAP;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TransparentView extends View {
    private boolean mModelDialogStyle = false;
    public TransparentView(Context context) {
        super(context);
    }

    public void setModelDialogStyle(boolean style) {
        mModelDialogStyle = style;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mModelDialogStyle) {
            return mModelDialogStyle;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
