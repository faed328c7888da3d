/*
 * Shows a toggle button and a title side by side as one centered pair; tapping either runs
 * onToggle. onToggle stops any preview and flips the button's selected state. It then rebuilds the
 * current layer's sway state: new warp info from the sway bottom tool, nodes reset with the node
 * page's slider count, frames cleared, the warp view given the new X and Y values, and a
 * regeneration. The centering margin depends on the panel width, so makeConstraint is re-run from
 * a pre-draw listener on every size change.
 */
package com.torderix.demo.EditImage.Sway;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

//=========================================
// 性能优先页面
//=========================================
public class PerformancePage extends ConstraintLayout {
    // 编辑活动
    public EditImageActivity editActivity = null;
    // 上次布局的宽度、高度
    public int lastWidth = 0;
    public int lastHeight = 0;
    // 预布局的监听器
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // 初始化方法
    public PerformancePage(Context context) {
        super(context);
        // 创建标题
        label = new TextView(context);
        label.setId(View.generateViewId());
        label.setText("性能优先(打开后、线条划分精准度会降低)");
        label.setTextColor(Color.WHITE);
        label.setTextSize(12.0f);
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(label);
        // 设置标题点击事件
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggle(PerformancePage.this);
            }
        });
        // 创建开关按钮
        toggleButton = new RadioButton(context);
        toggleButton.setId(View.generateViewId());
        // Starts selected. onToggle only inverts this state, so this initial value decides which
        // way the first tap goes.
        toggleButton.setSelected(true);
        addView(toggleButton);
        // 设置按钮点击事件
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggle(PerformancePage.this);
            }
        });
        // 创建约束
        makeConstraint();
        // 监听预布局回调，从而监听宽高变化
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 获取面板当前的宽高
                int currentWidth = getWidth();
                int currentHeight = getHeight();
                // 如果宽高产生变化，则需要根据控件的文本重新获取宽度
                if (lastWidth != currentWidth || lastHeight != currentHeight) {
                    // 重设约束
                    makeConstraint();
                    // 更新宽高
                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }
                return true;
            }
        };
        // The listener rebuilds the constraints whenever the size changes, which also corrects the
        // margin computed while the width was still 0.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // 附加到窗口时重新注册预布局监听器
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnPreDrawListener(preDrawListener);
        observer.addOnPreDrawListener(preDrawListener);
    }

    // 从窗口分离时移除预布局监听器
    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    // 创建界面元素的约束
    public final void makeConstraint() {
        // 创建约束集合
        ConstraintSet constraintSet = new ConstraintSet();
        // 计算标题文本所需的宽度
        TextPaint labelPaint = label.getPaint();
        int titleWidth = (int)labelPaint.measureText(label.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
        // 计算标题、按钮的总宽度
        int remainder = ConstraintTool.dpToPx(13.0f, getContext()) + titleWidth;
        // Half of the leftover width becomes the left margin. For example, a 400 px panel with a
        // 26 px button and a 300 px title gives (400 - 326) / 2 = 37. During construction
        // getWidth() is 0, so the value is negative until the pre-draw listener recalculates it
        // with the real width.
        int padding = (getWidth() - remainder) / 2;
        // 设置开关按钮的约束
        constraintSet.connect(toggleButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, padding);
        constraintSet.constrainWidth(toggleButton.getId(), ConstraintTool.dpToPx(13.0f, getContext()));
        constraintSet.centerVertically(toggleButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(toggleButton.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置标题的约束
        constraintSet.connect(label.getId(), ConstraintSet.LEFT, toggleButton.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainWidth(label.getId(), titleWidth);
        constraintSet.centerVertically(label.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(label.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 应用约束
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    // 点击开关
    static public void onToggle(PerformancePage pa) {
        // 取出编辑活动
        EditImageActivity activity = pa.editActivity;
        // 如果正在预览，则结束预览
        if (activity.getPlaying())
            activity.setPlaying(false);
        // 切换开关状态，并取出当前关键帧
        RadioButton toggleButton = pa.toggleButton;
        // Inverts whatever state the button holds; nothing else in onToggle reads it.
        toggleButton.setSelected(!toggleButton.getSelected());
        SwayKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        // 取出工具视图对象
        SwayBottomToolView bottomToolView = activity.mSwayViewsManager.mBottomToolView;
        // 绑定摆尾信息
        keyFrame.mInitWarpInfo = bottomToolView.mInitWarInfo = bottomToolView.getIdentityWarInfo();
        // 重新生成节点坐标
        int pointCount = (int)bottomToolView.mNumberOfNodeSliderView.getCurrentValue();
        bottomToolView.resetSplitLineList(pointCount, keyFrame.mRoot);
        bottomToolView.mNumberOfNodeValueTextView.setText("" + (pointCount - 1));
        // 清除已生成的摆尾动画并重新生成
        keyFrame.mWarpKeyFrameInfo_List.clear();
        // warpInfo was replaced above, so the warp view receives the new X and Y values before
        // regenerate runs.
        activity.mTordeRixView.setXYValues(bottomToolView.mInitWarInfo.getX_values(), bottomToolView.mInitWarInfo.getY_values());
        bottomToolView.genSwayKeyFrameInfo();
    }

    // 成员变量
    public TextView label;
    /**
     * The button is created selected, and its state is flipped only by onToggle.
     */
    public RadioButton toggleButton;
}
