/*
 * Draws a confirm/cancel dialog as a ConstraintLayout. A rounded, outlined background sits behind
 * a title, a multi-line message, two buttons and divider lines. Every child gets a generated id in
 * the constructor before makeConstraint builds the layout from those ids, and a pre-draw listener
 * rebuilds the layout whenever the dialog's size changes. Callers fill the text with setTitle and
 * setMsg, and can size the dialog for a given width with getHeightForFixWidth.
 */
package com.torderix.demo.EditImage.MainColorCopy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class CommonDialog extends ConstraintLayout
{
	/**
	 * These start at 0, so the first pre-draw with a non-zero size always triggers a rebuild.
	 */
	public int lastWidth = 0;
	public int lastHeight = 0;
	public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
	
	public BackgroundView backgroundView;
	public TextView titleView;
	public TextView msgView;
	
	public TextView confirmButton;
	public TextView cancelButton;
	public View dividerLine;
	public View bottomDividerLine;
	
	/**
	 * Paints the dialog's card: a rounded rectangle with a 5 dp corner radius, filled and outlined
	 * in 0xFF444444.
	 */
	public class BackgroundView extends View
	{
		public BackgroundView(Context context) {
			super(context);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			Path path = new Path();
			
			float radius = ConstraintTool.dpToPx(5,getContext());
			path.addRoundRect(0,0,this.getWidth(),this.getHeight(),radius,radius,Path.Direction.CCW);
			// The clip is set before any drawing, so both the default drawing and the half of the
			// 1.5 dp stroke that falls outside the path are cut to the rounded shape.
			canvas.clipPath(path);
			
			super.onDraw(canvas);
			
			Paint paint = com.torderix.demo.ViewTool.newPaint(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(0xFF444444);
			paint.setStrokeWidth(ConstraintTool.dpToPx(1.5F,getContext()));
			canvas.drawPath(path,paint);
		}
	}
	
	/**
	 * Works only after the constructor has created every child and given it an id, since each id
	 * is passed as an argument. Sizes are given in dp through ConstraintTool.dpToPx, with 40 dp
	 * for the title and button rows and 10 dp side insets.
	 */
	public final void makeConstraint() {
		ConstraintSet constraintSet = new ConstraintSet();
		
		constraintSet.connect(backgroundView.getId(),
			ConstraintSet.LEFT,ConstraintSet.PARENT_ID,
			ConstraintSet.LEFT,0);
		
		constraintSet.connect(backgroundView.getId(),
			ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,
			ConstraintSet.RIGHT,0);
		
		constraintSet.connect(backgroundView.getId(),
			ConstraintSet.TOP,ConstraintSet.PARENT_ID,
			ConstraintSet.TOP,0);
		
		constraintSet.connect(backgroundView.getId(),
			ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,
			ConstraintSet.BOTTOM,0);
		
		constraintSet.connect(titleView.getId(),
			ConstraintSet.LEFT,ConstraintSet.PARENT_ID,
			ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
		
		constraintSet.connect(titleView.getId(),
			ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,
			ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
		
		constraintSet.connect(titleView.getId(),
			ConstraintSet.TOP,ConstraintSet.PARENT_ID,
			ConstraintSet.TOP,0);
		
		constraintSet.constrainHeight(titleView.getId(),ConstraintTool.dpToPx(40,getContext()));
		
		constraintSet.connect(msgView.getId(),
			ConstraintSet.LEFT,ConstraintSet.PARENT_ID,
			ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
		
		constraintSet.connect(msgView.getId(),
			ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,
			ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
		
		// The message's top is paired with the title's TOP, not its BOTTOM, together with a 20 dp
		// value.
		constraintSet.connect(msgView.getId(),
			ConstraintSet.TOP,titleView.getId(),
			ConstraintSet.TOP,ConstraintTool.dpToPx(20,getContext()));
		
		constraintSet.connect(msgView.getId(),
			ConstraintSet.BOTTOM,confirmButton.getId(),
			ConstraintSet.TOP,0);
		
		constraintSet.connect(cancelButton.getId(),
			ConstraintSet.LEFT,ConstraintSet.PARENT_ID,
			ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
		
		// Cancel and confirm name each other as left/right neighbours, each with weight value 1,
		// and both sit on the parent's bottom at 40 dp tall.
		constraintSet.connect(cancelButton.getId(),
			ConstraintSet.RIGHT,confirmButton.getId(),
			ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
		
		constraintSet.setHorizontalWeight(cancelButton.getId(),1);
		
		constraintSet.connect(cancelButton.getId(),
			ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,
			ConstraintSet.BOTTOM,0);
		
		constraintSet.constrainHeight(cancelButton.getId(),ConstraintTool.dpToPx(40,getContext()));
		
		constraintSet.connect(confirmButton.getId(),
			ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,
			ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
		
		constraintSet.connect(confirmButton.getId(),
			ConstraintSet.LEFT,cancelButton.getId(),
			ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
		
		constraintSet.setHorizontalWeight(confirmButton.getId(),1);
		
		constraintSet.connect(confirmButton.getId(),
			ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,
			ConstraintSet.BOTTOM,0);
		
		constraintSet.constrainHeight(confirmButton.getId(),ConstraintTool.dpToPx(40,getContext()));
		
		constraintSet.connect(dividerLine.getId(),
			ConstraintSet.LEFT,ConstraintSet.PARENT_ID,
			ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
		
		constraintSet.connect(dividerLine.getId(),
			ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,
			ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
		
		constraintSet.connect(dividerLine.getId(),
			ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,
			ConstraintSet.BOTTOM,ConstraintTool.dpToPx(40,getContext()));
		
		constraintSet.constrainHeight(dividerLine.getId(),ConstraintTool.dpToPx(1,getContext()));
		
		constraintSet.connect(bottomDividerLine.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
		constraintSet.connect(bottomDividerLine.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT);
		constraintSet.connect(bottomDividerLine.getId(),ConstraintSet.TOP,dividerLine.getId(),ConstraintSet.BOTTOM,0);
		constraintSet.connect(bottomDividerLine.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
		constraintSet.constrainWidth(bottomDividerLine.getId(),ConstraintTool.dpToPx(1,getContext()));
		
		constraintSet.applyTo(this);
		// This clears any ConstraintSet stored on the layout.
		this.setConstraintSet(null);
	}
	
	/**
	 * The children are added in z-order. The background goes first so the text and lines are drawn
	 * over it.
	 */
	public CommonDialog(Context context)
	{
		super(context);
		
		this.backgroundView = new BackgroundView(context);
		this.backgroundView.setId(View.generateViewId());
		this.addView(this.backgroundView);
		
		this.titleView = new TextView(context);
		this.titleView.setId(View.generateViewId());
		this.titleView.setTextColor(0xFFFFFFFF);
		this.titleView.setTextSize(14);
		this.titleView.setGravity(Gravity.CENTER);
		this.addView(this.titleView);
		
		this.msgView = new TextView(context);
		// Multi-line with no ellipsis, so long messages wrap and grow the message's measured
		// height instead of being cut off.
		this.msgView.setSingleLine(false);
		this.msgView.setEllipsize(null);
		this.msgView.setId(View.generateViewId());
		this.msgView.setTextColor(0xFFFFFFFF);
		this.msgView.setTextSize(13);
		this.msgView.setGravity(Gravity.CENTER);
		this.addView(this.msgView);
		
		this.confirmButton = new TextView(context);
		this.confirmButton.setId(View.generateViewId());
		this.confirmButton.setTextColor(0xFFFFFFFF);
		this.confirmButton.setTextSize(14);
		this.confirmButton.setGravity(Gravity.CENTER);
		this.confirmButton.setText("确定");
		this.addView(this.confirmButton);
		
		this.cancelButton = new TextView(context);
		this.cancelButton.setId(View.generateViewId());
		this.cancelButton.setTextColor(0xFFFFFFFF);
		this.cancelButton.setTextSize(14);
		this.cancelButton.setGravity(Gravity.CENTER);
		this.cancelButton.setText("取消");
		this.addView(this.cancelButton);
		
		this.dividerLine = new View(context);
		this.dividerLine.setBackgroundColor(0xFF555555);
		this.dividerLine.setId(View.generateViewId());
		this.addView(this.dividerLine);
		
		this.bottomDividerLine = new View(context);
		this.bottomDividerLine.setBackgroundColor(0xFF555555);
		this.bottomDividerLine.setId(View.generateViewId());
		this.addView(this.bottomDividerLine);
		
		this.makeConstraint();
		
		// Rebuild the constraints whenever the dialog size changes
		this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = CommonDialog.this.getWidth();
				int height = CommonDialog.this.getHeight();
				if(lastWidth != width || lastHeight != height) {
					makeConstraint();
					lastWidth = width;
					lastHeight = height;
				}
				// Returning true lets the current frame draw. The rebuilt layout applies on a
				// later layout pass.
				return true;
			}
		};
		this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
	}
	
	public void setMsg(String msg) {
		msgView.setText(msg);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
		this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
		super.onDetachedFromWindow();
	}
	
	/**
	 * The height is the sum of the fixed 40 dp title row, the message measured at exactly the
	 * given width less its 10 dp side insets with unbounded height, a 20 dp gap and the 40 dp
	 * button row. At a dpToPx factor of 2 and a 60 px message, that is 80 + 60 + 40 + 80 = 260 px.
	 */
	public int getHeightForFixWidth(int width) {
		int widthSpec = MeasureSpec.makeMeasureSpec(width - ConstraintTool.dpToPx(20,getContext()),MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		msgView.measure(widthSpec,heightSpec);
		
		int height = 0;
		
		height += ConstraintTool.dpToPx(40,getContext());
		
		height += msgView.getMeasuredHeight();
		
		height += ConstraintTool.dpToPx(20,getContext());
		
		height += ConstraintTool.dpToPx(40,getContext());
		
		return height;
	}
}
