package com.torderix.demo.Foundation.ColorPicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.SliderView;

/**
 * Colour picker dialog: a swatch of the colour being picked, hue / saturation / brightness
 * sliders and (when enabled) a hex field; 确定 hands the colour to the listener, 取消 closes.
 * Built through Builder(context, initialColor).
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    public static class Builder {
        private final Context mContext;
        private final int mInitialColor;
        private boolean mHexValueEnabled = false;
        private OnColorPickedListener mListener;

        public Builder(Context context, int initialColor) {
            mContext = context;
            mInitialColor = initialColor;
        }

        public Builder setHexValueEnabled(boolean enabled) {
            mHexValueEnabled = enabled;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            mListener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(mContext, mInitialColor, mHexValueEnabled, mListener);
        }
    }

    public final float[] mHSV = new float[3];
    public int mColor;
    public View mSwatchView;
    public SliderView mHueSliderView;
    public SliderView mSaturationSliderView;
    public SliderView mValueSliderView;
    public EditText mHexEditText;
    public TextView mCancelTextView;
    public TextView mOkTextView;
    private boolean mUpdatingHex = false;

    public ColorPickerDialog(Context context, int initialColor, boolean hexValueEnabled, final OnColorPickedListener listener) {
        super(context);
        mColor = initialColor | 0xFF000000;
        Color.colorToHSV(mColor, mHSV);

        ConstraintLayout layout = new ConstraintLayout(context);
        layout.setBackgroundColor(0xFF333333);

        mSwatchView = new View(context);
        mSwatchView.setId(View.generateViewId());
        layout.addView(mSwatchView);

        mHueSliderView = newSlider(context, layout, 0, 360, mHSV[0]);
        mSaturationSliderView = newSlider(context, layout, 0, 1, mHSV[1]);
        mValueSliderView = newSlider(context, layout, 0, 1, mHSV[2]);

        mHexEditText = new EditText(context);
        mHexEditText.setId(View.generateViewId());
        mHexEditText.setTextColor(Color.WHITE);
        mHexEditText.setTextSize(14);
        mHexEditText.setSingleLine(true);
        mHexEditText.setVisibility(hexValueEnabled ? View.VISIBLE : View.GONE);
        layout.addView(mHexEditText);
        mHexEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mUpdatingHex) return;
                String text = s.toString().trim();
                if (text.startsWith("#")) text = text.substring(1);
                if (text.length() != 6 && text.length() != 8) return;
                try {
                    int color = (int) Long.parseLong(text, 16);
                    setColor(text.length() == 6 ? (color | 0xFF000000) : color, false);
                } catch (NumberFormatException ignored) {
                }
            }
        });

        mCancelTextView = newButton(context, layout, "取消");
        mOkTextView = newButton(context, layout, "确定");
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onColorPicked(mColor);
                }
            }
        });

        SliderView.OnValueChangedListener sliderListener = new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                mHSV[0] = mHueSliderView.getCurrentValue();
                mHSV[1] = mSaturationSliderView.getCurrentValue();
                mHSV[2] = mValueSliderView.getCurrentValue();
                setColor(Color.HSVToColor(mHSV), true);
            }

            @Override
            public void valueChangedEnd(float value) {
                valueChanged(value);
            }
        };
        mHueSliderView.setOnValueChangedListener(sliderListener);
        mSaturationSliderView.setOnValueChangedListener(sliderListener);
        mValueSliderView.setOnValueChangedListener(sliderListener);

        int margin = ConstraintTool.dpToPx(10, context);
        ConstraintSet set = new ConstraintSet();
        set.connect(mSwatchView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin);
        set.centerHorizontally(mSwatchView.getId(), ConstraintSet.PARENT_ID);
        set.constrainWidth(mSwatchView.getId(), ConstraintTool.dpToPx(60, context));
        set.constrainHeight(mSwatchView.getId(), ConstraintTool.dpToPx(40, context));
        int previousId = mSwatchView.getId();
        View[] rows = {mHueSliderView, mSaturationSliderView, mValueSliderView, mHexEditText};
        for (View row : rows) {
            set.connect(row.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin);
            set.connect(row.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, margin);
            set.connect(row.getId(), ConstraintSet.TOP, previousId, ConstraintSet.BOTTOM, margin);
            set.constrainWidth(row.getId(), ConstraintSet.MATCH_CONSTRAINT);
            set.constrainHeight(row.getId(), ConstraintTool.dpToPx(36, context));
            if (row.getVisibility() != View.GONE) previousId = row.getId();
        }
        set.connect(mCancelTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin);
        set.connect(mOkTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, margin);
        for (TextView button : new TextView[]{mCancelTextView, mOkTextView}) {
            set.connect(button.getId(), ConstraintSet.TOP, previousId, ConstraintSet.BOTTOM, margin);
            set.connect(button.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin);
            set.constrainWidth(button.getId(), ConstraintTool.dpToPx(80, context));
            set.constrainHeight(button.getId(), ConstraintTool.dpToPx(36, context));
        }
        set.applyTo(layout);

        setContentView(layout);
        setColor(mColor, true);
    }

    private static SliderView newSlider(Context context, ConstraintLayout layout, float min, float max, float value) {
        SliderView slider = new SliderView(context);
        slider.setId(View.generateViewId());
        slider.setMinValue(min);
        slider.setMaxValue(max);
        slider.setCurrentValue_only(value);
        layout.addView(slider);
        return slider;
    }

    private static TextView newButton(Context context, ConstraintLayout layout, String text) {
        TextView button = new TextView(context);
        button.setId(View.generateViewId());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        layout.addView(button);
        return button;
    }

    /** The colour now picked; the swatch shows it and, when asked, the hex field too. */
    public void setColor(int color, boolean updateHex) {
        mColor = color;
        mSwatchView.setBackgroundColor(color);
        if (updateHex) {
            mUpdatingHex = true;
            mHexEditText.setText(String.format("#%08X", color));
            mUpdatingHex = false;
        } else {
            Color.colorToHSV(color, mHSV);
            mHueSliderView.setCurrentValue_only(mHSV[0]);
            mSaturationSliderView.setCurrentValue_only(mHSV[1]);
            mValueSliderView.setCurrentValue_only(mHSV[2]);
        }
    }
}
