/*
 * Shows a 视频方向 label followed by a portrait button and a landscape button, all laid out in one row
 * in the constructor. selectedOrientation is the only state. Clicking a button calls
 * setSelectedOrientation, which stores the value, recolours both borders through
 * updateButtonStyles and then notifies orientationListener. Callers read the choice either as an
 * index or as the strings portrait and landscape.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundTextView;

/**
 * 视频方向选择视图
 * 包含一个TextView（label）和两个圆角TextView按钮（竖屏、横屏）
 */
public class OrientationBannerView extends ConstraintLayout {
    public TextView labelView; // 标签TextView
    public RoundBackgroundTextView portraitButton; // 竖屏按钮（圆角）
    public RoundBackgroundTextView landscapeButton; // 横屏按钮（圆角）
    public AIVideoActivity activity; // 引用Activity
    /**
     * Any value other than 0 is treated as landscape by updateButtonStyles and
     * getSelectedOrientation, but it is stored and passed to the listener exactly as given.
     */
    public int selectedOrientation = 0; // 选中状态：0-竖屏，1-横屏
    /**
     * May be null; setSelectedOrientation checks for null before calling it.
     */
    public OrientationChangeListener orientationListener; // 方向改变监听器
    
    // 方向改变监听器接口
    public interface OrientationChangeListener {
        /**
         * Called only when the new value differs from the previous one.
         */
        void onOrientationChanged(int orientation);
    }
	
	public OrientationBannerView(Context context) {
		super(context);
		
		// 初始化label TextView
        labelView = new TextView(context);
        labelView.setId(View.generateViewId());
        labelView.setText("视频方向");
        labelView.setTextColor(0xFFCCCCCC);
        labelView.setTextSize(14);
        labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        labelView.getPaint().setFakeBoldText(false);
        
        this.addView(labelView);
        
        // 初始化竖屏按钮
        portraitButton = new RoundBackgroundTextView(context);
        portraitButton.setId(View.generateViewId());
        portraitButton.mMsgTextView.setText("竖屏");
        portraitButton.mMsgTextView.setTextColor(Color.WHITE);
        portraitButton.mMsgTextView.setTextSize(12);
        portraitButton.mMsgTextView.setGravity(Gravity.CENTER);
        portraitButton.mMsgTextView.getPaint().setFakeBoldText(false);
        // Matches the initial selectedOrientation of 0; updateButtonStyles at the end of the
        // constructor sets the same colours again.
        portraitButton.setBorderColor(0xFF4CAF50); // 默认选中状态（竖屏选中）
        portraitButton.setBackgroundColor(Color.TRANSPARENT);
        portraitButton.setRoundR(ConstraintTool.dpToPx(5, context));
        
        this.addView(portraitButton);
        
        // 竖屏按钮点击事件
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOrientation(0);
            }
        });
        
        // 初始化横屏按钮
        landscapeButton = new RoundBackgroundTextView(context);
        landscapeButton.setId(View.generateViewId());
        landscapeButton.mMsgTextView.setText("横屏");
        landscapeButton.mMsgTextView.setTextColor(Color.WHITE);
        landscapeButton.mMsgTextView.setTextSize(12);
        landscapeButton.mMsgTextView.setGravity(Gravity.CENTER);
        landscapeButton.mMsgTextView.getPaint().setFakeBoldText(false);
        landscapeButton.setBorderColor(0xFF888888); // 默认未选中状态（横屏未选中）
        landscapeButton.setBackgroundColor(Color.TRANSPARENT);
        landscapeButton.setRoundR(ConstraintTool.dpToPx(5, context));
        
        this.addView(landscapeButton);
        
        // 横屏按钮点击事件
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOrientation(1);
            }
        });
        
        // 设置约束（左=1，右=2，上=3，下=4）
        ConstraintSet constraintSet = new ConstraintSet();
        
        // 计算label宽度
        TextPaint labelPaint = labelView.getPaint();
        // The label's width is its measured text plus 10dp. Example: if the text measures 56 and
        // dpToPx gives 30 for 10, labelWidth is 86.
        int labelWidth = (int) labelPaint.measureText(labelView.getText().toString());
        labelWidth += ConstraintTool.dpToPx(10, this.getContext());
        
        // 按钮尺寸
        int buttonWidth = ConstraintTool.dpToPx(60, this.getContext());
        int buttonHeight = ConstraintTool.dpToPx(25, this.getContext());
        int buttonSpacing = ConstraintTool.dpToPx(10, this.getContext());
        int labelMarginRight = ConstraintTool.dpToPx(15, this.getContext());
        
        // label位置：左边对齐父容器左边，垂直居中
        constraintSet.connect(labelView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainWidth(labelView.getId(), labelWidth);
        constraintSet.connect(labelView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(labelView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        
        // 竖屏按钮位置：左边距离label右边15dp，垂直居中
        constraintSet.connect(portraitButton.getId(), ConstraintSet.LEFT, labelView.getId(), ConstraintSet.RIGHT, labelMarginRight);
        constraintSet.connect(portraitButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(portraitButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainWidth(portraitButton.getId(), buttonWidth);
        constraintSet.constrainHeight(portraitButton.getId(), buttonHeight);
        
        // 横屏按钮位置：左边距离竖屏按钮右边10dp，垂直居中
        constraintSet.connect(landscapeButton.getId(), ConstraintSet.LEFT, portraitButton.getId(), ConstraintSet.RIGHT, buttonSpacing);
        constraintSet.connect(landscapeButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.connect(landscapeButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainWidth(landscapeButton.getId(), buttonWidth);
        constraintSet.constrainHeight(landscapeButton.getId(), buttonHeight);
        
        constraintSet.applyTo(this);
        
        this.setConstraintSet(null);
        
        // 初始化按钮状态（在setConstraintSet之后）
        updateButtonStyles();
	}
	
	// 更新按钮样式
	public final void updateButtonStyles() {
		// Only the border colours differ between the states; both backgrounds stay transparent
		// either way.
		if (selectedOrientation == 0) {
			// 竖屏选中
			portraitButton.setBorderColor(0xFF4CAF50);
			portraitButton.setBackgroundColor(Color.TRANSPARENT);
			landscapeButton.setBorderColor(0xFF888888); // 灰色
			landscapeButton.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// 横屏选中
			landscapeButton.setBorderColor(0xFF4CAF50);
			landscapeButton.setBackgroundColor(Color.TRANSPARENT);
			portraitButton.setBorderColor(0xFF888888); // 灰色
			portraitButton.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	// 获取当前选中的方向
	public String getSelectedOrientation() {
		// Index 0 maps to portrait and every other index maps to landscape.
		return (selectedOrientation == 0) ? "portrait" : "landscape";
	}
	
	// 获取当前选中的方向索引（0-竖屏，1-横屏）
	public int getSelectedOrientationIndex() {
		return selectedOrientation;
	}
	
	// 设置方向改变监听器
	public void setOrientationChangeListener(OrientationChangeListener listener) {
		// Replaces any earlier listener, which is not called for the current selection, only for
		// later changes.
		this.orientationListener = listener;
	}
	
	// 设置选中的方向
	public void setSelectedOrientation(int orientation) {
		// Returning here means that clicking the already selected button neither restyles nor
		// notifies.
		if (this.selectedOrientation == orientation) {
			return;
		}
		
		this.selectedOrientation = orientation;
		// The styles change before the listener runs, so a listener that looks at the buttons sees
		// the new state.
		updateButtonStyles();
		
		// 通知监听器
		if (orientationListener != null) {
			orientationListener.onOrientationChanged(orientation);
		}
	}
}
