/*
 * Creates the XYZ sway bottom tool view and the wireframe view, each with a generated id, and
 * keeps them together with the activity. The done button leaves the page by showing page 0 with
 * the pop transition.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

public class SwayViewsManager_XYZ {

    public SwayBottomToolView_XYZ bottomToolView = null;
    public SwayView_XYZ swayView = null;

    public EditImageActivity activity = null;

    public SwayViewsManager_XYZ(EditImageActivity _activity) {
        // 第一步：记录用到的变量
        activity = _activity;

        // 第二步：创建底部按钮视图
        bottomToolView = new SwayBottomToolView_XYZ(activity);
        bottomToolView.setId(View.generateViewId());

        // 创建变化视图
        swayView = new SwayView_XYZ(activity);
        swayView.setId(View.generateViewId());

        // 点击完成按钮的事件响应
        bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before leaving, the key-frame PTS is cleared on the first video thumbnail when
                // the timeline has one.
                if (activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }

                activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
