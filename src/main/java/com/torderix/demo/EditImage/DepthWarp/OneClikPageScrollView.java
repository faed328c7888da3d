/*
 * A ScrollView that lets a touch reach the slider rows of the selected CameraMovementTypeItemView
 * instead of starting a scroll. activity and pageViews are null until a caller sets them, and
 * until then it behaves like a plain ScrollView.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;

import java.util.ArrayList;

public class OneClikPageScrollView extends ScrollView {
    public EditImageActivity activity = null;
    public ArrayList<CameraMovementTypeItemView> pageViews = null;

    public OneClikPageScrollView(Context context) {
        super(context);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // leave touches on the selected item's slider rows to the sliders
        if(this.activity != null){

            if(this.pageViews != null && this.pageViews.size() != 0){
                if(ev.getAction() == MotionEvent.ACTION_DOWN){
                    // Adding getScrollY puts the touch into content coordinates so it can be
                    // compared with the item's getY. The band skips the 40-dp header and spans 40
                    // dp per slider: with getY 300, dpToPx(40) = 80 and 3 sliders, touches between
                    // 380 and 620 are not intercepted.
                    float offset = this.getScrollY();
                    float touchY = ev.getY() + offset;

                    for (int i=0; i < this.pageViews.size(); i++){
                        if(this.activity.depthWarpViewsManager.bottomToolView.oneClickPage.selectedIndex == i){
                            CameraMovementTypeItemView view = this.pageViews.get(i);
                            float start = view.getY() + ConstraintTool.dpToPx(40, getContext());
                            float end = start + view.sliderItems.size() * ConstraintTool.dpToPx(40, getContext());
                            if(touchY > start && touchY < end){
                                return false;
                            }
                        }
                    }
                }
            }
        }
        // Outside the band, or for any action other than down, the usual ScrollView decision
        // applies.
        return super.onInterceptTouchEvent(ev);
    }
}
