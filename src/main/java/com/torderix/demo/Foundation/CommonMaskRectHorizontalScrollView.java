/*
 * Horizontal scroll view that, on each touch-down, decides whether to take the gesture from
 * editable period-selecter views inside a CommonTimelinePanelView. onInterceptTouchEvent maps the
 * touch into each editable selecter's coordinates and declines to intercept when it lands in one
 * of that selecter's drag rectangles, so the child gets the drag. Otherwise normal scrolling
 * applies. onTouchEvent passes every event to two optional listeners before scrolling. The caller
 * must set mTimelinePanelView, or the drag test never runs.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class CommonMaskRectHorizontalScrollView extends HorizontalScrollView {
    public ArrayList<RectF> mMaskRectArrayList;
    public CommonTimelinePanelView mTimelinePanelView = null;

    public TouchEventListener mOnTouchEventListener;
    public TouchUpListener mTouchUpListener;

    /**
     * Result of the latest drag-rect hit test, false once a rect was hit. It is reset to true
     * for each editable selecter before its drag rects are tested.
     */
    public boolean mIntercept = true;

    public CommonMaskRectHorizontalScrollView(Context context) {
        super(context);
    }

    public interface TouchEventListener {
        void onTouchEvent(MotionEvent event);
    }

    public interface TouchUpListener {
        void touchUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(mTimelinePanelView == null || mTimelinePanelView.getPeriodSelecterViewCount() == 0) {
            return super.onInterceptTouchEvent(event);
        } else {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                float point_down_x = event.getX();
                float point_down_y = event.getY();
                int window_width = ConstraintTool.getWindowWidth(getContext());

                ArrayList<CommonTimelinePanelView.PeriodSelecterViewItem> itemArrayList = mTimelinePanelView.getPeriodSelecterViewList();

                for(int i = 0; i < itemArrayList.size(); i++) {
                    CommonTimelinePanelView.PeriodSelecterViewItem item = itemArrayList.get(i);
                    PeriodSelecterView periodSelecterView = item.mPeriodSelecterView;

                    if(periodSelecterView.getEditable()) {
                        // Screen x of the selecter's origin: start PTS divided by 10^6, times
                        // mDurationK, plus half the window width less getDdragWidth(), minus the
                        // scroll. E.g. PTS 2,000,000, mDurationK 100, window 1080, drag width 20
                        // and scrollX 150 give 200 + 520 - 150 = 570.
                        float startTimeOffset = (float) ((item.mStartWindowPTS / Math.pow(10, 6) * mTimelinePanelView.mDurationK) + (window_width/2.f - periodSelecterView.getDdragWidth()) - getScrollX());
                        float localY = periodSelecterView.getY();

                        mIntercept = true;
                        mMaskRectArrayList = periodSelecterView.getDragRects();
                        if(mMaskRectArrayList != null) {
                            for(int j = 0; j < mMaskRectArrayList.size(); j++) {
                                RectF rect = mMaskRectArrayList.get(j);
                                // With the example offset of 570, a down at x 600 is tested
                                // against the rects as x 30, and y is made relative to the
                                // selecter's top.
                                if (rect.contains(point_down_x - startTimeOffset, point_down_y - localY)) {
                                    mIntercept = false;
                                    break;
                                } else {
                                    mIntercept =  true;
                                }
                            }
                        }

                        // Returning false on the down leaves the whole gesture with the child, so
                        // the handle drags instead of the timeline scrolling.
                        if(!mIntercept) {
                            return false;
                        }
                    }
                }

                return super.onInterceptTouchEvent(event) ;
            } else {
                return super.onInterceptTouchEvent(event);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared unmasked, so touchUp fires only on a plain ACTION_UP, before the
        // general listener sees the same event.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(mTouchUpListener != null) {
                mTouchUpListener.touchUp();
            }
        }

        if (mOnTouchEventListener != null) {
            mOnTouchEventListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
