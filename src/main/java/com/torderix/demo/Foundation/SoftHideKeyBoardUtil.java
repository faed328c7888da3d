/*
 * Resizes an activity's content view when the soft keyboard appears. A global layout listener
 * compares the visible window height with the root view height. It shrinks the first child of
 * android.R.id.content toward the visible area, then restores the height recorded on the first
 * layout once the keyboard is gone.
 */
package com.torderix.demo.Foundation;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torderix.demo.ConstraintTool;

public class SoftHideKeyBoardUtil {

    public static void assistActivity(Activity activity) {
        // The instance is not stored; it stays reachable through the layout listener its
        // constructor registers.
        new SoftHideKeyBoardUtil(activity);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private SoftHideKeyBoardUtil(Activity activity) {
        statusBarHeight = ConstraintTool.getStatusBarHeight(activity);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(isfirst){
                    contentHeight = mChildOfContent.getHeight();
                    isfirst = false;
                }
                possiblyResizeChildOfContent();
            }
        });
        // Captured after registering the listener, which only reads it on later layout passes.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private boolean isfirst = true;
    private int statusBarHeight;// 状态栏高度
    private int contentHeight;//这个是原始内容高度

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout always passes. The requestLayout
        // below causes another callback with the same height, which stops here.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();

            //减出来相差值大概逻辑上是键盘高度（状态栏算在里面了），并排除掉没有布局变化而高度不同的情况
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Over a quarter of the root hidden counts as a shown keyboard: root 2000 with 1100
            // visible gives 900 > 500, so the height becomes 1100 plus 65 dp, plus the status bar
            // on KitKat and later; 1940 visible gives 60 and restores contentHeight.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // keyboard probably just became visible 获取view的可见区域高度（也就是当键盘弹起来后被压缩后的高度）
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight + ConstraintTool.dpToPx(65,mChildOfContent.getContext());
                }
                else{
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + ConstraintTool.dpToPx(65,mChildOfContent.getContext());
                }
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = contentHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
