/*
 * A ScrollView subclass whose setScroll ignores its argument and whose onInterceptTouchEvent only
 * defers to ScrollView, so it behaves as a plain ScrollView.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public class MyScrollView extends ScrollView {

    public void setScroll(boolean scroll) {
    }

    public MyScrollView(@NonNull Context context) {
        super(context);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

}
