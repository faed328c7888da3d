/*
 * A touch surface that consumes every touch event and records the time of each finger lift in
 * lastTouchTime.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class HomeView extends View {
    public EditImageActivity activity;
    public long lastTouchTime;

    public HomeView(Context context) {
        super(context);

        lastTouchTime = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            System.currentTimeMillis();

            lastTouchTime = System.currentTimeMillis();
        }
        // Returning true for every action consumes the whole gesture, so views underneath receive
        // none of it.
        return true;
    }
}
