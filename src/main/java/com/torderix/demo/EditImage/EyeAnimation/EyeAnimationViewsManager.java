/*
 * Builds and wires the two views of the eye animation page: the bottom tool panel and the curve
 * editing view. The editing view receives the activity reference right after construction, because
 * its touch handling reads it. Both views get generated ids. The panel's done button clears the
 * first video thumbnail's key-frame time and then returns to page 0.
 */
package com.torderix.demo.EditImage.EyeAnimation;

import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;

/**
 * 眼部动画视图管理器
 * 作用：负责创建眼部动画调节界面所需的底部工具区控件（EyeAnimationBottomToolView）与预览操作区（EyeAnimationView）。
 */
public class EyeAnimationViewsManager {
    /**
     * 当前关联的图片编辑页面。
     */
    public EditImageActivity activity = null;
    /**
     * 眼部动画的底部操作面板。
     */
    public EyeAnimationBottomToolView bottomToolView = null;
    /**
     * 用于呈现和操作曲线的自定义视图。
     */
    public EyeAnimationView eyeAnimationView = null;

    /**
     * 创建底部面板和曲线编辑视图。
     *
     * @param inputActivity 持有这些 UI 组件的 Activity。
     */
    public EyeAnimationViewsManager(EditImageActivity inputActivity) {
        // 保存关联的主界面
        this.activity = inputActivity;

        // 1. 初始化底部交互操作面板
        this.bottomToolView = new EyeAnimationBottomToolView(this.activity);
        this.bottomToolView.setEditImageActivity(this.activity);
        // 给面板 View 分配唯一 ID
        this.bottomToolView.setId(View.generateViewId());

        // 2. 初始化眼部曲线编辑视图
        this.eyeAnimationView = new EyeAnimationView(this.activity);
        // 把 Activity 实例传递给编辑视图
        this.eyeAnimationView.editActivity = this.activity;
        // 给编辑视图分配唯一 ID
        this.eyeAnimationView.setId(View.generateViewId());

        // 3. 绑定底部“完成”按钮的点击事件
        this.bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
            // The null check skips setKeyFramePTS when the container has no first thumbnail view;
            // the page switch happens either way.
            @Override
            public void onClick(View v) {
                // 清除第一个视频缩略图控件的关键帧时间
                if (EyeAnimationViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView() != null) {
                    EyeAnimationViewsManager.this.activity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                }
                // 以 pop 方式切换到页面 0
                EyeAnimationViewsManager.this.activity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true, null);
            }
        });
    }
}
