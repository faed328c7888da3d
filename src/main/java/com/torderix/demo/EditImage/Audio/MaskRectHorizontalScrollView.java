/*
 * Lets touches that land on an editable drag handle of a timeline selector go to the children
 * instead of being taken as a horizontal scroll, and reports every finger-up the scroll view
 * itself handles. The choice is made only on ACTION_DOWN, by mapping each editable selector's drag
 * rectangles into this view's coordinates and testing the touch point. When no timeline panel or
 * no selector exists, default interception applies.
 */
package com.torderix.demo.EditImage.Audio;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.Foundation.TimelinePanelView;

import java.util.ArrayList;

public class MaskRectHorizontalScrollView extends HorizontalScrollView {
    public TimelinePanelView mTimelinePanelView = null;
    /**
     * Holds the drag rectangles of the selector tested most recently.
     */
    private ArrayList<RectF> mMaskRectArrayList;

    // 判断是否拦截
    private boolean mIntercept = true;

    public interface TouchUpListener {
        void touchUp();
    }

    public TouchUpListener mTouchUpListener;


    public MaskRectHorizontalScrollView(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener is called before the scroll view handles the release, and only for gestures
        // that reached this view's own onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            if (mTouchUpListener != null){
                mTouchUpListener.touchUp();
            }
        }
        return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        if (mTimelinePanelView == null || mTimelinePanelView.getPeriodSelecterViewCount() == 0) {
            return super.onInterceptTouchEvent(ev);
        }


        // Only ACTION_DOWN is tested; other actions go straight to the default interception.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIntercept = true;
            float x = ev.getX();
            float y = ev.getY();
            int w = ConstraintTool.getWindowWidth(getContext());

            ArrayList<TimelinePanelView.PeriodSelecterViewItem> periodSelecterViewItemArrayList = mTimelinePanelView.getPeriodSelecterViewList();
            for (int i = 0; i < periodSelecterViewItemArrayList.size(); ++i) {
                TimelinePanelView.PeriodSelecterViewItem item = periodSelecterViewItemArrayList.get(i);
                PeriodSelecterView periodSelecterView = item.mPeriodSelecterView;



                if (!periodSelecterView.getEditable()) {
                    continue;
                }

                // Finds the selector's left edge in view coordinates from half the window width,
                // less its drag width, plus its start time in microseconds turned into seconds and
                // scaled by mDurationK, less the scroll offset. For example, w=1080, drag width
                // 40, start 2,000,000, K=100 and scroll 150 give 540−40+200−150=550.
                float fx = (float) (w/2f - periodSelecterView.getDdragWidth() + item.mStartWindowPTS / Math.pow(10, 6) * mTimelinePanelView.mDurationK - getScrollX() );

                float fy = periodSelecterView.getY();

                mMaskRectArrayList = periodSelecterView.getDragRects();
                if (mMaskRectArrayList != null) {
                    // Stops at the first rectangle that holds the point; with no hit, or an empty
                    // list, mIntercept stays true.
                    for (int j = 0; j < mMaskRectArrayList.size(); ++j) {
                        RectF rectF = mMaskRectArrayList.get(j);
                        // 判断是否在有效点击范围内
                        if (rectF.contains((x - fx), (y - fy))) {
                            mIntercept = false;
                            break;
                        } else {
                            mIntercept = true;
                        }
                    }
                }
                // The first selector with a hit ends the search, and returning false hands the
                // whole gesture to the children.
                if (!mIntercept) {
                    return false;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
