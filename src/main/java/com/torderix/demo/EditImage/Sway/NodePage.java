/*
 * Shows one row for the current layer's sway key frame, with a title, a slider that chooses the
 * node count from 2 to 8, and a readout. Moving the slider resets the node positions through the
 * sway bottom tool, clears any generated frames, regenerates them, and stops a running preview on
 * editActivity. The readout shows the count minus one, so the starting value of 4 appears as 3. A
 * pre-draw listener re-runs makeConstraint whenever the panel's size changes.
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
import com.torderix.demo.Foundation.SliderView;

//=========================================
// 节点页面
//=========================================
public class NodePage extends ConstraintLayout {
    // 编辑活动
    public EditImageActivity editActivity = null;
    // 上次布局的宽度、高度
    public int lastWidth = 0;
    /**
     * Both start at zero, so the first pre-draw with a nonzero size re-runs makeConstraint.
     */
    public int lastHeight = 0;
    // 预布局的监听器
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // 初始化方法
    public NodePage(Context context) {
        super(context);
        // 创建标题
        titleLabel = new TextView(context);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("节点");
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(12.0f);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleLabel);
        // 创建滑动条
        nodeSlider = new SliderView(context);
        nodeSlider.setId(View.generateViewId());
        // The range 2 to 8 means the readout spans 1 to 7. The value is cast to int where it is
        // used, so a fractional 5.7 truncates to 5 points and shows 4.
        nodeSlider.setMinValue(2.0f);
        nodeSlider.setMaxValue(8.0f);
        nodeSlider.setCurrentValue(4.0f);
        addView(nodeSlider);
        // 设置滑动条变化事件
        nodeSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // 取出工具视图对象和当前关键帧
                SwayBottomToolView bottomToolView = editActivity.mSwayViewsManager.mBottomToolView;
                SwayKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                // 绑定摆尾信息
                keyFrame.mInitWarpInfo = bottomToolView.mInitWarInfo = bottomToolView.getIdentityWarInfo();
                // 修改节点个数
                int pointCount = (int)nodeSlider.getCurrentValue();
                bottomToolView.resetSplitLineList(pointCount, keyFrame.mRoot);
                // 更新节点数文字显示
                nodeValue.setText("" + (pointCount - 1));
                // 清除已生成的摆尾动画并重新生成
                keyFrame.mWarpKeyFrameInfo_List.clear();
                bottomToolView.genSwayKeyFrameInfo();
                // 如果正在预览，则结束预览
                if (editActivity.getPlaying())
                    editActivity.setPlaying(false);
            }

            @Override
            public void valueChangedEnd(float value) {
                // The end-of-drag handler repeats the node reset, the label update and the
                // regeneration, but leaves warpInfo as it is.
                SwayBottomToolView bottomToolView = editActivity.mSwayViewsManager.mBottomToolView;
                SwayKeyFrameInfo keyFrame = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                // 修改节点个数
                int pointCount = (int)nodeSlider.getCurrentValue();
                bottomToolView.resetSplitLineList(pointCount, keyFrame.mRoot);
                // 更新节点数文字显示
                nodeValue.setText("" + (pointCount - 1));
                // 清除已生成的摆尾动画并重新生成
                keyFrame.mWarpKeyFrameInfo_List.clear();
                bottomToolView.genSwayKeyFrameInfo();
                // 如果正在预览，则结束预览
                if (editActivity.getPlaying())
                    editActivity.setPlaying(false);
            }
        });
        // 创建节点数标签
        nodeValue = new TextView(context);
        nodeValue.setId(View.generateViewId());
        nodeValue.setTextColor(Color.WHITE);
        nodeValue.setTextSize(12.0f);
        nodeValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        nodeValue.setText("3");
        addView(nodeValue);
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
        // Returning true from the listener lets drawing go ahead, and the constraints are rebuilt
        // only when the size has changed.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // 挂载到窗口时重新注册预布局监听器
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // 从窗口移除时注销预布局监听器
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
        TextPaint labelPaint = titleLabel.getPaint();
        // The title's measured width in pixels plus 2 dp of slack.
        int titleWidth = (int)labelPaint.measureText(titleLabel.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
        // 计算最大文字宽度
        int tempWidth = (int)nodeValue.getPaint().measureText("7") + ConstraintTool.dpToPx(2.0f, getContext());
        // 设置标题的约束
        constraintSet.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, getContext()));
        constraintSet.constrainWidth(titleLabel.getId(), titleWidth);
        constraintSet.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置滑动条的约束
        constraintSet.connect(nodeSlider.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.connect(nodeSlider.getId(), ConstraintSet.RIGHT, nodeValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5.0f, getContext()));
        constraintSet.centerVertically(nodeSlider.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(nodeSlider.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 设置节点数的约束
        constraintSet.connect(nodeValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, getContext()));
        constraintSet.constrainWidth(nodeValue.getId(), tempWidth);
        constraintSet.centerVertically(nodeValue.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(nodeValue.getId(), ConstraintTool.dpToPx(30.0f, getContext()));
        // 应用约束
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    // 成员变量
    public TextView titleLabel;
    public SliderView nodeSlider;
    public TextView nodeValue;
}
