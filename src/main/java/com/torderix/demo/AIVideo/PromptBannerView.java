/*
 * Builds a fixed form block for the scene description: a 画面描述 title, a grey (必填) marker right
 * after it, and a text input below them with a border drawable and a hint. Everything is created
 * and placed once in the constructor. The three views are public fields, so other code can reach
 * them directly, for example to read promptInput's text.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class PromptBannerView extends ConstraintLayout {
	public TextView titleView;
	public TextView requiredView;
	public EditText promptInput;
	
	public PromptBannerView(Context context) {
		super(context);
		
		titleView = new TextView(context);
		titleView.setId(View.generateViewId());
		titleView.setText("画面描述");
		titleView.setTextColor(0xFFCCCCCC);
		titleView.setTextSize(14);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleView.getPaint().setFakeBoldText(false);

		this.addView(titleView);

		// 初始化"(必填)" TextView
		requiredView = new TextView(context);
		requiredView.setId(View.generateViewId());
		requiredView.setText("(必填)");
		requiredView.setTextColor(0xFF888888);
		requiredView.setTextSize(12);
		requiredView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		requiredView.getPaint().setFakeBoldText(false);

		this.addView(requiredView);

		// 初始化提示输入框
		promptInput = new EditText(context);
		promptInput.setId(View.generateViewId());
		promptInput.setTextColor(0xFFFFFFFF);
		promptInput.setTextSize(12);
		promptInput.setGravity(Gravity.TOP | Gravity.LEFT);
		promptInput.getPaint().setFakeBoldText(false);
		// 设置边框样式
		promptInput.setBackgroundResource(R.drawable.edittext_border);
		promptInput.setHint("结合图片、描述您想要生成的画面和动作");
		promptInput.setHintTextColor(0xFF666666);

		this.addView(promptInput);
		
		// 设置约束（左=1，右=2，上=3，下=4）
		ConstraintSet constraintSet = new ConstraintSet();

		// titleView：位于父容器左上角，高度40dp
		constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
		// The title takes the width of its own text, and requiredView is placed from the title's
		// right side, so it moves with the title's length.
		constraintSet.constrainWidth(titleView.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
		constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

		// requiredView：紧贴titleView右边，与titleView上下对齐
		constraintSet.connect(requiredView.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.connect(requiredView.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.connect(requiredView.getId(), ConstraintSet.BOTTOM, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.constrainWidth(requiredView.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
		constraintSet.constrainHeight(requiredView.getId(), ConstraintTool.dpToPx(40, this.getContext()));
		
		// promptInput：填满父容器左右，顶部在titleView下方，高度固定80dp
		constraintSet.connect(promptInput.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.connect(promptInput.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
		// The input's top follows the title's bottom, which is 40dp below the parent's top, so the
		// input starts 40dp down, is 80dp tall, and the block spans about 120dp.
		constraintSet.connect(promptInput.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.constrainHeight(promptInput.getId(), ConstraintTool.dpToPx(80, this.getContext()));
		
		constraintSet.applyTo(this);
		
		this.setConstraintSet(null);
	}
}
