/*
 * Builds the threshold panel of the light editor in code: two labelled sliders with live numeric
 * readouts on the left, and a pair of mode choices on the right, each drawn over a background
 * view. The constructor creates and adds every child, then calls makeConstraint, which positions
 * them by their view ids. A pre-draw listener repeats makeConstraint whenever the panel's size
 * changes. Moving a slider updates its readout, hides the activity's overlay if it is shown and
 * renders the editor. Picking a mode writes the mode to the layer settings and the light
 * controller, then refreshes the renderer.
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
import com.torderix.demo.EditImage.Home.FlowBackgroundView;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.SliderView;

import java.text.DecimalFormat;

public class LightThresholdPage extends ConstraintLayout {
	/**
	 * Null until the owner assigns it. Every slider and click handler dereferences it, so it must
	 * be set before the user can touch the panel.
	 */
	public EditImageActivity activity = null;
	
	public FlowBackgroundView.BackgroundView thresholdPreview;
	public TextView thresholdLabel;
	public SliderView thresholdSlider;
	public TextView thresholdValue;
	public TextView smoothLabel;
	public SliderView smoothSlider;
	public TextView smoothValue;
	public FlowBackgroundView.BackgroundView smoothPreview;
	public RadioButton colorModeRadio;
	public TextView colorModeLabel;
	public RadioButton brightnessModeRadio;
	public TextView brightnessModeLabel;
	
	/**
	 * Builds a fresh constraint set on every call, so a later call replaces the earlier layout
	 * instead of adding to it. It reads the id and paint of every child field, so it may run only
	 * after the constructor has created all of them.
	 */
	public final void makeConstraint() {
		ConstraintSet constraintSet = new ConstraintSet();
		
		// The label column width is smoothLabel's measured text width plus 2 dp. thresholdLabel
		// and smoothLabel both use it, so the two sliders start at the same x.
		TextPaint paint = smoothLabel.getPaint();
		int labelTextWidth = (int)ViewTool.measureTextWidth(smoothLabel, paint);
		int labelWidth = ConstraintTool.dpToPx(2, this.getContext()) + labelTextWidth;
		
		TextPaint valuePaint = smoothValue.getPaint();
		// The readout column is the width of the sample "1.00" plus 2 dp. "1.00" is the largest
		// text the threshold slider's 0..1 range formats to, and both readouts share this width so
		// the sliders end at the same x.
		int valueTextWidth = (int)valuePaint.measureText("1.00");
		int valueWidth = ConstraintTool.dpToPx(2, this.getContext()) + valueTextWidth;
		
		constraintSet.connect(thresholdLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
		constraintSet.constrainWidth(thresholdLabel.getId(), labelWidth);
		constraintSet.connect(thresholdLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
		constraintSet.constrainHeight(thresholdLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(thresholdSlider.getId(), ConstraintSet.LEFT, thresholdLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.connect(thresholdSlider.getId(), ConstraintSet.RIGHT, thresholdValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.connect(thresholdSlider.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
		constraintSet.constrainHeight(thresholdSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(thresholdValue.getId(), ConstraintSet.RIGHT, colorModeRadio.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(12, this.getContext()));
		constraintSet.constrainWidth(thresholdValue.getId(), valueWidth);
		constraintSet.connect(thresholdValue.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
		constraintSet.constrainHeight(thresholdValue.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(smoothLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
		constraintSet.constrainWidth(smoothLabel.getId(), labelWidth);
		constraintSet.connect(smoothLabel.getId(), ConstraintSet.TOP, thresholdLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.constrainHeight(smoothLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(smoothSlider.getId(), ConstraintSet.LEFT, smoothLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.connect(smoothSlider.getId(), ConstraintSet.RIGHT, smoothValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.connect(smoothSlider.getId(), ConstraintSet.TOP, thresholdSlider.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.constrainHeight(smoothSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(smoothValue.getId(), ConstraintSet.RIGHT, brightnessModeRadio.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(12, this.getContext()));
		constraintSet.constrainWidth(smoothValue.getId(), valueWidth);
		constraintSet.connect(smoothValue.getId(), ConstraintSet.TOP, thresholdValue.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.constrainHeight(smoothValue.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(thresholdPreview.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(7, this.getContext()));
		constraintSet.connect(thresholdPreview.getId(), ConstraintSet.RIGHT, colorModeRadio.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(7, this.getContext()));
		constraintSet.connect(thresholdPreview.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.connect(thresholdPreview.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2, this.getContext()));
		
		constraintSet.connect(smoothPreview.getId(), ConstraintSet.LEFT, thresholdPreview.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(2, this.getContext()));
		constraintSet.connect(smoothPreview.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(7, this.getContext()));
		constraintSet.connect(smoothPreview.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.connect(smoothPreview.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2, this.getContext()));
		
		
		// Both mode labels take their width from colorModeLabel's measurement, and both radios use
		// the same fixed 13 dp size, so the two mode rows match.
		TextPaint modeLabelPaint = colorModeLabel.getPaint();
		int modeLabelTextWidth = (int)ViewTool.measureTextWidth(colorModeLabel, modeLabelPaint);
		int modeLabelWidth = ConstraintTool.dpToPx(2, this.getContext()) + modeLabelTextWidth;
		int modeRadioSize = ConstraintTool.dpToPx(13, this.getContext());
		
		constraintSet.connect(colorModeRadio.getId(), ConstraintSet.RIGHT, colorModeLabel.getId(), ConstraintSet.LEFT, 0);
		constraintSet.constrainWidth(colorModeRadio.getId(), modeRadioSize);
		constraintSet.connect(colorModeRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.constrainHeight(colorModeRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(colorModeLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
		constraintSet.constrainWidth(colorModeLabel.getId(), modeLabelWidth);
		constraintSet.connect(colorModeLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
		constraintSet.constrainHeight(colorModeLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(brightnessModeRadio.getId(), ConstraintSet.RIGHT, brightnessModeLabel.getId(), ConstraintSet.LEFT, 0);
		constraintSet.constrainWidth(brightnessModeRadio.getId(), modeRadioSize);
		constraintSet.connect(brightnessModeRadio.getId(), ConstraintSet.TOP, colorModeRadio.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.constrainHeight(brightnessModeRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		constraintSet.connect(brightnessModeLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
		constraintSet.constrainWidth(brightnessModeLabel.getId(), modeLabelWidth);
		constraintSet.connect(brightnessModeLabel.getId(), ConstraintSet.TOP, colorModeLabel.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
		constraintSet.constrainHeight(brightnessModeLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));
		
		
		constraintSet.applyTo(this);
		setConstraintSet(null);		
	}
	
	
	/**
	 * Children are added in creation order. thresholdPreview comes first, so it draws beneath the
	 * slider controls. smoothPreview is added before the mode controls for the same reason.
	 */
	public LightThresholdPage(Context context) {
		super(context);
		
		// 滑动条区域背景
		thresholdPreview = new FlowBackgroundView.BackgroundView(context);
		// Every child needs a generated id, because makeConstraint refers to children only by id.
		thresholdPreview.setId(thresholdPreview.generateViewId());
		this.addView(thresholdPreview);
		
		// 阀值标签
		thresholdLabel = new TextView(context);
		thresholdLabel.setId(thresholdLabel.generateViewId());
		thresholdLabel.setText("\u9608\u503c");
		thresholdLabel.setTextColor(0xFFFFFFFF);
		thresholdLabel.setTextSize(12);
		thresholdLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.addView(thresholdLabel);
		
		// 阀值滑动条
		thresholdSlider = new SliderView(context);
		thresholdSlider.setId(thresholdSlider.generateViewId());
		thresholdSlider.setMinValue(0);
		thresholdSlider.setMaxValue(1);
		// The 0.3 start value must stay in step with the "0.30" text set on thresholdValue below.
		// Change both together.
		thresholdSlider.setCurrentValue(0.3f);
		this.addView(thresholdSlider);
		
		// The listener uses thresholdValue, which is assigned further down. That works because the
		// listener only runs on user input, after the constructor has finished.
		thresholdSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
		public void valueChanged(float value) {
			// "0.00" always gives two decimals, so 0.3f becomes "0.30" and 1.0f becomes "1.00".
			// This matches the sample text used to size the readout column.
			DecimalFormat df = new DecimalFormat("0.00");
			thresholdValue.setText(df.format(value));

			// The overlay is hidden only when it is currently shown. This avoids calling
			// setOverlayVisible on every slider step.
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
			
			// A render runs on every value change, not only at the end of a drag.
			activity.lightViewsManager.bottomToolView.applyLightToImage();
		}
		// The end of a drag repeats exactly the same update, so the last value is always formatted
		// and rendered.
		public void valueChangedEnd(float value) {
			valueChanged(value);
		}
		});
		
		// 阀值标签
		thresholdValue = new TextView(context);
		thresholdValue.setId(thresholdValue.generateViewId());
		thresholdValue.setTextColor(0xFFFFFFFF);
		thresholdValue.setTextSize(12);
		thresholdValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		thresholdValue.setText("0.30");
		this.addView(thresholdValue);
		
		
		// 平滑标签
		smoothLabel = new TextView(context);
		smoothLabel.setId(smoothLabel.generateViewId());
		smoothLabel.setText("\u9608\u503c\u5e73\u6ed1");
		smoothLabel.setTextColor(0xFFFFFFFF);
		smoothLabel.setTextSize(12);
		smoothLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.addView(smoothLabel);
		
		// 平滑滑动条
		smoothSlider = new SliderView(context);
		smoothSlider.setId(smoothSlider.generateViewId());
		smoothSlider.setMinValue(0);
		smoothSlider.setMaxValue(0.3f);
		// The range is 0 to 0.3 with a start value of 0.1, kept in step with the "0.10" text on
		// smoothValue. Formatting shows 0.25f as "0.25".
		smoothSlider.setCurrentValue(0.1f);
		this.addView(smoothSlider);
		
		smoothSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
		public void valueChanged(float value) {
			DecimalFormat df = new DecimalFormat("0.00");
			smoothValue.setText(df.format(value));

			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
			
			activity.lightViewsManager.bottomToolView.applyLightToImage();
		}
		public void valueChangedEnd(float value) {
			valueChanged(value);
		}
		});
		
		// 平滑标签
		smoothValue = new TextView(context);
		smoothValue.setId(smoothValue.generateViewId());
		smoothValue.setTextColor(0xFFFFFFFF);
		smoothValue.setTextSize(12);
		smoothValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		smoothValue.setText("0.10");
		this.addView(smoothValue);
		
		// 模式区域背景
		smoothPreview = new FlowBackgroundView.BackgroundView(context);
		smoothPreview.setId(smoothPreview.generateViewId());
		this.addView(smoothPreview);
		
		// 颜色模式
		colorModeRadio = new RadioButton(context);
		colorModeRadio.setId(colorModeRadio.generateViewId());
		// Color mode starts selected. Nothing is written to the layer here, so the layer's mode
		// only changes once the user taps a mode.
		colorModeRadio.setSelected(true);
		this.addView(colorModeRadio);
		// The radio and its label both call the same handler, so tapping either one selects the
		// mode. The overlay is hidden after the mode has been applied.
		colorModeRadio.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectColorMode();
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		// 颜色模式
		colorModeLabel = new TextView(context);
		colorModeLabel.setId(colorModeLabel.generateViewId());
		colorModeLabel.setText("\u8272\u5ea6\u6a21\u5f0f");
		colorModeLabel.setTextColor(0xFFFFFFFF);
		colorModeLabel.setTextSize(12);
		colorModeLabel.setGravity(Gravity.CENTER);
		this.addView(colorModeLabel);
		colorModeLabel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectColorMode();
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		// 亮度模式
		brightnessModeRadio = new RadioButton(context);
		brightnessModeRadio.setId(brightnessModeRadio.generateViewId());
		this.addView(brightnessModeRadio);
		brightnessModeRadio.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectBrightnessMode();
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		// 亮度模式
		brightnessModeLabel = new TextView(context);
		brightnessModeLabel.setId(brightnessModeLabel.generateViewId());
		brightnessModeLabel.setText("\u4eae\u5ea6\u6a21\u5f0f");
		brightnessModeLabel.setTextColor(0xFFFFFFFF);
		brightnessModeLabel.setTextSize(12);
		brightnessModeLabel.setGravity(Gravity.CENTER);
		this.addView(brightnessModeLabel);
		brightnessModeLabel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			selectBrightnessMode();
			if (activity.getPlaying()) {
				activity.setPlaying(false);
			}
		}});
		
		
		// Runs only after all children exist, because it reads every child's id and paint. At this
		// point the panel has not been laid out yet.
		makeConstraint();
		
		// lastWidth and lastHeight start at 0, so the first pre-draw with a real size, such as
		// 1080x300, triggers a rebuild. Later frames of the same size skip it. Returning true lets
		// the frame draw.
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
	/**
	 * The listener is kept in a field. lastWidth and lastHeight hold the size at which
	 * makeConstraint last ran.
	 */
	public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
	public int lastWidth = 0;
	public int lastHeight = 0;
	
	
	/**
	 * Selects colorModeRadio and deselects brightnessModeRadio. Mode 0 is stored both in the
	 * layer's lightInfo and in all its light key frames so the two stay in step; then the light is
	 * applied again.
	 */
	public void selectColorMode() {
		colorModeRadio.setSelected(true);
		
		brightnessModeRadio.setSelected(false);
		LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
		layer.lightInfo.shadowMode = 0;
		layer.lightKeyFrameInfo.setShadowMode(0);
		
		activity.lightViewsManager.bottomToolView.applyLightToImage();
	}
	/**
	 * Mirrors selectColorMode with mode 1: colorModeRadio cleared, brightnessModeRadio selected.
	 */
	public void selectBrightnessMode() {
		colorModeRadio.setSelected(false);
		
		brightnessModeRadio.setSelected(true);
		LayerInfo layer = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
		layer.lightInfo.shadowMode = 1;
		layer.lightKeyFrameInfo.setShadowMode(1);
		
		activity.lightViewsManager.bottomToolView.applyLightToImage();
	}
}
