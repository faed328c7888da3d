/*
 * Builds the light-type chooser: two radio-and-label pairs, centred as one group across the
 * panel's width. makeConstraint computes the left margin from the current width. It runs once in
 * the constructor and again from a pre-draw listener whenever the size changes. Taps go to static
 * selectors that write the type into the layer settings and the light controller, then redraw the
 * canvas and refresh the renderer.
 */
package com.torderix.demo.EditImage.Light;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class LightTypePage extends ConstraintLayout {
	public EditImageActivity activity = null;
	
	public RadioButton noneRadio;
	public TextView noneLabel;
	
	public RadioButton pointSourceRadio;
	public TextView pointSourceLabel;
	
	/**
	 * Each label's width is its measured text width plus 2 dp. The radios are a fixed 13 dp. This
	 * method reads getWidth(), so its result depends on when it runs.
	 */
	public final void makeConstraint() {
		ConstraintSet constraintSet = new ConstraintSet();
		
		TextPaint paint = noneLabel.getPaint();
		int labelTextWidth = (int)ViewTool.measureTextWidth(noneLabel, paint);
		int labelWidth = ConstraintTool.dpToPx(2, this.getContext()) + labelTextWidth;
		
		TextPaint pointSourcePaint = pointSourceLabel.getPaint();
		int pointSourceTextWidth = (int)ViewTool.measureTextWidth(pointSourceLabel, pointSourcePaint);
		int pointSourceLabelWidth = ConstraintTool.dpToPx(2, this.getContext()) + pointSourceTextWidth;
		
		int radioSize = ConstraintTool.dpToPx(13, this.getContext());
		
		int space = ConstraintTool.dpToPx(40, this.getContext());
		// Half the width left over after both pairs and the gap, so the group is centred. For
		// example, with width 1080, radios of 39, labels of 50 and 80 and a gap of 120:
		// (1080-39-50-120-39-80)/2 = 376. Before layout the width is 0, so the margin is negative
		// until the pre-draw rebuild.
		int margin = (this.getWidth() - radioSize - labelWidth - space - radioSize -pointSourceLabelWidth) / 2;
		
		constraintSet.connect(noneRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin);
		constraintSet.constrainWidth(noneRadio.getId(), radioSize);
		constraintSet.centerVertically(noneRadio.getId(), ConstraintSet.PARENT_ID);
		constraintSet.constrainHeight(noneRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(noneLabel.getId(), ConstraintSet.LEFT, noneRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.constrainWidth(noneLabel.getId(), labelWidth);
		constraintSet.centerVertically(noneLabel.getId(), ConstraintSet.PARENT_ID);
		constraintSet.constrainHeight(noneLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(pointSourceRadio.getId(), ConstraintSet.LEFT, noneLabel.getId(), ConstraintSet.RIGHT, space);
		constraintSet.constrainWidth(pointSourceRadio.getId(), radioSize);
		constraintSet.centerVertically(pointSourceRadio.getId(), ConstraintSet.PARENT_ID);
		constraintSet.constrainHeight(pointSourceRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(pointSourceLabel.getId(), ConstraintSet.LEFT, pointSourceRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.constrainWidth(pointSourceLabel.getId(), pointSourceLabelWidth);
		constraintSet.centerVertically(pointSourceLabel.getId(), ConstraintSet.PARENT_ID);
		constraintSet.constrainHeight(pointSourceLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		
		constraintSet.applyTo(this);
		setConstraintSet(null);		
	}
	
	
	public LightTypePage(Context context) {
		super(context);
		
		// 无
		noneRadio = new RadioButton(context);
		noneRadio.setId(noneRadio.generateViewId());
		// The none option starts selected, and no layer setting is written until a tap.
		noneRadio.setSelected(true);
		this.addView(noneRadio);
		// The radio and label of each option call the same static selector, passing this page. The
		// overlay is hidden afterwards, and only if it is shown.
		noneRadio.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectNoneType(LightTypePage.this);
			
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		// 无
		noneLabel = new TextView(context);
		noneLabel.setId(noneLabel.generateViewId());
		noneLabel.setText("\u65e0");
		noneLabel.setTextColor(0xFFFFFFFF);
		noneLabel.setTextSize(12);
		noneLabel.setGravity(Gravity.CENTER);
		this.addView(noneLabel);
		noneLabel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectNoneType(LightTypePage.this);
			
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		
		// 点光源
		pointSourceRadio = new RadioButton(context);
		pointSourceRadio.setId(pointSourceRadio.generateViewId());
		this.addView(pointSourceRadio);
		pointSourceRadio.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectPointSourceType(LightTypePage.this);
			
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		
		// 点光源
		pointSourceLabel = new TextView(context);
		pointSourceLabel.setId(pointSourceLabel.generateViewId());
		pointSourceLabel.setText("\u70b9\u5149\u6e90");
		pointSourceLabel.setTextColor(0xFFFFFFFF);
		pointSourceLabel.setTextSize(12);
		pointSourceLabel.setGravity(Gravity.CENTER);
		this.addView(pointSourceLabel);
		pointSourceLabel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectPointSourceType(LightTypePage.this);
			
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		
		// At construction the width is still 0. The margin computed here is replaced once the
		// pre-draw listener sees the real size.
		makeConstraint();
		
		// Rebuilds only when the size differs from the last rebuild. The initial 0x0 values ensure
		// the first laid-out frame triggers it.
		this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {                              
		public boolean onPreDraw() { 
			// 尺寸变化时重新布局
			int currentWidth = getWidth();
			int currentHeight = getHeight();
			if (lastWidth != currentWidth || lastHeight != currentHeight) {
				makeConstraint();
				lastWidth = currentWidth;
				lastHeight = currentHeight;
			}
			return true; 
		}});
	}
	public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
	public int lastWidth = 0;
	public int lastHeight = 0;
	
	/**
	 * Selects noneRadio, deselects pointSourceRadio, stores type 0 in the current layer's
	 * lightInfo and in all its light key frames, then the light is applied again.
	 */
	public static void selectNoneType(LightTypePage page) {
		page.noneRadio.setSelected(true);
		
		page.pointSourceRadio.setSelected(false);
		WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightInfo.lightType = 0;
		
		WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightKeyFrameInfo.setLightType(0);
		
		page.activity.lightViewsManager.bottomToolView.applyLightToImage();
	}
	/**
	 * Same steps with type 1: noneRadio deselected, pointSourceRadio selected.
	 */
	public static void selectPointSourceType(LightTypePage page) {
		page.noneRadio.setSelected(false);
		
		page.pointSourceRadio.setSelected(true);
		WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightInfo.lightType = 1;
		
		WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightKeyFrameInfo.setLightType(1);
		
		page.activity.lightViewsManager.bottomToolView.applyLightToImage();
	}
}
