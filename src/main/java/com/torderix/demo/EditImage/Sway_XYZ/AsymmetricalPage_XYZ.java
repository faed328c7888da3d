/*
 * Builds a three-row panel for the X, Y and Z sway of the current layer. Each row has a label and
 * toggle, a slider and a numeric readout. Tapping the toggle or the label flips that axis
 * keyframe's asymmetrical flag and enables or greys out the slider; moving the slider stores its
 * integer value in the keyframe's reverseAmplitude. Every handler first stops playback, then
 * fetches the layer from the WindowInfo singleton, calls clearAll on its swayInfoXYZ and refreshes
 * the preview render view. The layout is built once in the constructor and rebuilt from a pre-draw
 * listener whenever the view's size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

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
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.GearSliderView;
import com.torderix.demo.Foundation.RadioButton;

/**
 * The page keeps no copy of the sway values; each handler reads and writes the keyframe objects of
 * whichever layer is current at the moment the event fires.
 */
public class AsymmetricalPage_XYZ extends ConstraintLayout {
    // 所属的 Activity
    public EditImageActivity activity = null;
    /**
     * lastWidth and lastHeight hold the size at which the pre-draw listener last ran
     * makeConstraint; because they start at 0, the first draw with a nonzero size always triggers
     * a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * Held in a field so that one instance is the listener registered with the view tree observer;
     * nothing in this class removes it.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Each axis has four widgets, all built and wired the same way; the three groups differ only
     * in which keyframe they touch (swayX, swayY or swayZ).
     */
    public TextView labelX;
    public RadioButton checkX;
    public GearSliderView sliderX;
    public TextView valueXText;
    public TextView labelY;
    public RadioButton checkY;
    public GearSliderView sliderY;
    public TextView valueYText;
    public TextView labelZ;
    public RadioButton checkZ;
    public GearSliderView sliderZ;
    public TextView valueZText;

    // 非对称摇摆
    public void toggleX() {
        // Every handler in this class begins with this check, so playback is always off before a
        // keyframe is changed and the preview is refreshed.
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }

        // The layer is looked up on every click, so the flag lands on whichever layer is current
        // at click time; if getCurrentLayer returned null, this line would throw.
        SwayKeyFrameInfo_XYZ nodeXYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo keyFrame = nodeXYZ.swayX;
        // The toggle's selected state is flipped first, and the keyframe flag is then copied from
        // it, so the two stay equal as long as only this method changes them.
        checkX.setSelected(!checkX.getSelected());
        keyFrame.mAsymmetrical = checkX.getSelected();
        // An enabled row uses white (0xffffffff) for the slider background and the readout text; a
        // disabled row uses grey 0xff666666 for both.
        if (keyFrame.mAsymmetrical) {
            sliderX.setEnabled(true);
            sliderX.setBgColor(0xffffffff);
            valueXText.setTextColor(0xffffffff);
        } else {
            sliderX.setEnabled(false);
            sliderX.setBgColor(0xff666666);
            valueXText.setTextColor(0xff666666);
            // Turning asymmetry off shows the negated amplitude, and the int cast truncates toward
            // zero: an amplitude of 12.7 shows -12, and -3.2 shows 3. The readout text is written
            // directly on the next line rather than through the slider listener.
            sliderX.setCurrentValue_only(-(int) keyFrame.mAmplitude);
            valueXText.setText("" + (-(int) keyFrame.mAmplitude));
        }
        // clearAll is called on the whole XYZ node, not only the X keyframe, and always before the
        // render view is refreshed.
        nodeXYZ.clearAll();
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Same steps as toggleX, applied to checkY, sliderY, valueYText and the swayY keyframe.
     */
    public void toggleY() {
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }

        SwayKeyFrameInfo_XYZ nodeXYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo keyFrame = nodeXYZ.swayY;
        checkY.setSelected(!checkY.getSelected());
        keyFrame.mAsymmetrical = checkY.getSelected();
        if (keyFrame.mAsymmetrical) {
            sliderY.setEnabled(true);
            sliderY.setBgColor(0xffffffff);
            valueYText.setTextColor(0xffffffff);
        } else {
            sliderY.setEnabled(false);
            sliderY.setBgColor(0xff666666);
            valueYText.setTextColor(0xff666666);
            sliderY.setCurrentValue_only(-(int) keyFrame.mAmplitude);
            valueYText.setText("" + (-(int) keyFrame.mAmplitude));
        }
        nodeXYZ.clearAll();
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Same steps as toggleX, applied to the Z widgets and the swayZ keyframe.
     */
    public void toggleZ() {
        if (activity.getPlaying()) {
            activity.setPlaying(false);
        }

        SwayKeyFrameInfo_XYZ nodeXYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo keyFrame = nodeXYZ.swayZ;
        checkZ.setSelected(!checkZ.getSelected());
        keyFrame.mAsymmetrical = checkZ.getSelected();
        if (keyFrame.mAsymmetrical) {
            sliderZ.setEnabled(true);
            sliderZ.setBgColor(0xffffffff);
            valueZText.setTextColor(0xffffffff);
        } else {
            sliderZ.setEnabled(false);
            sliderZ.setBgColor(0xff666666);
            valueZText.setTextColor(0xff666666);
            sliderZ.setCurrentValue_only(-(int) keyFrame.mAmplitude);
            valueZText.setText("" + (-(int) keyFrame.mAmplitude));
        }
        nodeXYZ.clearAll();
        activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
    }

    /**
     * Rebuilds the whole layout from scratch on every call: it measures widths from the current
     * text, gives all twelve widgets their rules in a fresh set, and then applies that set to this
     * view. It reads every widget's id, so it can only run after the constructor has created them
     * and called generateViewId.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        // 计算标签的宽度
        TextPaint tpLabel = labelX.getPaint();
        // All three labels share the width measured from labelX's text plus 2 dp. This works
        // because the label strings differ only in the axis letter.
        int labelWidth = (int) tpLabel.measureText(labelX.getText().toString()) + ConstraintTool.dpToPx(2, getContext());

        TextPaint tpValue1 = valueXText.getPaint();
        // The readout width is measured from the string "-40" plus 2 dp, matching the slider's
        // lowest value. All three readouts share this one fixed width.
        int value1Width = (int) tpValue1.measureText("-40") + ConstraintTool.dpToPx(2, getContext());

        // x
        set.connect(checkX.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(checkX.getId(), ConstraintTool.dpToPx(13, getContext()));
        set.connect(checkX.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(checkX.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(labelX.getId(), ConstraintSet.LEFT, checkX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(labelX.getId(), labelWidth);
        set.centerVertically(labelX.getId(), checkX.getId());
        set.constrainHeight(labelX.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(sliderX.getId(), ConstraintSet.LEFT, labelX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        // The slider's rules refer to both its label and its readout, so its extent depends on
        // labelWidth and value1Width measured above.
        set.connect(sliderX.getId(), ConstraintSet.RIGHT, valueXText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(sliderX.getId(), checkX.getId());
        set.constrainHeight(sliderX.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(valueXText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(valueXText.getId(), value1Width);
        set.centerVertically(valueXText.getId(), checkX.getId());
        set.constrainHeight(valueXText.getId(), ConstraintTool.dpToPx(30, getContext()));

        // y
        set.connect(checkY.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(checkY.getId(), ConstraintTool.dpToPx(13, getContext()));
        // The Y toggle's rules refer to checkX and the Z toggle's refer to checkY. Within each
        // row, the label, slider and readout refer to that row's toggle. This chains the rows in
        // X, Y, Z order, so changing the X row's rules moves every row below it.
        set.connect(checkY.getId(), ConstraintSet.TOP, checkX.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(checkY.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(labelY.getId(), ConstraintSet.LEFT, checkY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(labelY.getId(), labelWidth);
        set.centerVertically(labelY.getId(), checkY.getId());
        set.constrainHeight(labelY.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(sliderY.getId(), ConstraintSet.LEFT, labelY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(sliderY.getId(), ConstraintSet.RIGHT, valueYText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(sliderY.getId(), checkY.getId());
        set.constrainHeight(sliderY.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(valueYText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(valueYText.getId(), value1Width);
        set.centerVertically(valueYText.getId(), checkY.getId());
        set.constrainHeight(valueYText.getId(), ConstraintTool.dpToPx(30, getContext()));

        // z
        set.connect(checkZ.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(checkZ.getId(), ConstraintTool.dpToPx(13, getContext()));
        set.connect(checkZ.getId(), ConstraintSet.TOP, checkY.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        set.constrainHeight(checkZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(labelZ.getId(), ConstraintSet.LEFT, checkZ.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        set.constrainWidth(labelZ.getId(), labelWidth);
        set.centerVertically(labelZ.getId(), checkZ.getId());
        set.constrainHeight(labelZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(sliderZ.getId(), ConstraintSet.LEFT, labelZ.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        set.connect(sliderZ.getId(), ConstraintSet.RIGHT, valueZText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        set.centerVertically(sliderZ.getId(), checkZ.getId());
        set.constrainHeight(sliderZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.connect(valueZText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.constrainWidth(valueZText.getId(), value1Width);
        set.centerVertically(valueZText.getId(), checkZ.getId());
        set.constrainHeight(valueZText.getId(), ConstraintTool.dpToPx(30, getContext()));

        // 刷新
        set.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Creates each axis row's widgets, adds each one to this view, then runs the first layout and
     * registers the size watcher. The handlers use activity.getPlaying(), setPlaying and previewArea
     * only when they fire, not during construction.
     */
    public AsymmetricalPage_XYZ(EditImageActivity act) {
        super(act);
        activity = act;

        // x
        labelX = new TextView(activity);
        labelX.setId(View.generateViewId());
        labelX.setTextColor(0xffffffff);
        labelX.setTextSize(12);
        labelX.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelX.setText("非对称摇摆(X轴)");
        this.addView(labelX);
        // The label and the toggle call the same handler, so tapping either one flips X asymmetry
        // exactly once.
        labelX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleX();
            }
        });

        checkX = new RadioButton(activity);
        checkX.setId(View.generateViewId());
        checkX.setSelected(false);
        this.addView(checkX);
        checkX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleX();
            }
        });

        sliderX = new GearSliderView(activity);
        sliderX.setId(View.generateViewId());
        // The slider runs from -40 to 40 in steps of 1. These limits are the source of the "-40"
        // string used to size the readouts in makeConstraint.
        sliderX.setMinValue(-40f);
        sliderX.setMaxValue(40f);
        sliderX.setStepValue(1);
        sliderX.setCurrentValue(-4f);
        this.addView(sliderX);
        sliderX.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }

                SwayKeyFrameInfo_XYZ nodeXYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo keyFrame = nodeXYZ.swayX;
                // The float is cast to int, which truncates toward zero: 7.9 stores 7 and -7.9
                // stores -7. The readout shows the same truncated number, so after each move the
                // text and the stored value match.
                keyFrame.mAmplitude2 = (int) newValue;
                valueXText.setText("" + (int) newValue);
                nodeXYZ.clearAll();
                activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
            }

            @Override
            public void valueChangedEnd(float newValue) {
                // The end-of-drag callback reuses valueChanged, so the final position goes through
                // the same stop, store, clearAll and refresh path.
                valueChanged(newValue);
            }
        });

        valueXText = new TextView(activity);
        valueXText.setId(View.generateViewId());
        valueXText.setTextColor(0xffffffff);
        valueXText.setTextSize(12);
        valueXText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueXText.setText("-4");
        this.addView(valueXText);

        // y
        labelY = new TextView(activity);
        labelY.setId(View.generateViewId());
        labelY.setTextColor(0xffffffff);
        labelY.setTextSize(12);
        labelY.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelY.setText("非对称摇摆(Y轴)");
        this.addView(labelY);
        labelY.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleY();
            }
        });

        checkY = new RadioButton(activity);
        checkY.setId(View.generateViewId());
        checkY.setSelected(false);
        this.addView(checkY);
        checkY.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleY();
            }
        });

        sliderY = new GearSliderView(activity);
        sliderY.setId(View.generateViewId());
        sliderY.setMinValue(-40f);
        sliderY.setMaxValue(40f);
        sliderY.setStepValue(1);
        sliderY.setCurrentValue(-4f);
        this.addView(sliderY);
        sliderY.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }

                SwayKeyFrameInfo_XYZ nodeXYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo keyFrame = nodeXYZ.swayY;
                // Same as the X listener, but it stores into swayY.mAmplitude2. toggleY, by
                // contrast, reads amplitude when asymmetry is turned off.
                keyFrame.mAmplitude2 = (int) newValue;
                valueYText.setText("" + (int) newValue);
                nodeXYZ.clearAll();
                activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
            }

            @Override
            public void valueChangedEnd(float newValue) {
                valueChanged(newValue);
            }
        });

        valueYText = new TextView(activity);
        valueYText.setId(View.generateViewId());
        valueYText.setTextColor(0xffffffff);
        valueYText.setTextSize(12);
        valueYText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueYText.setText("-4");
        this.addView(valueYText);

        // z
        labelZ = new TextView(activity);
        labelZ.setId(View.generateViewId());
        labelZ.setTextColor(0xffffffff);
        labelZ.setTextSize(12);
        labelZ.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelZ.setText("非对称摇摆(Z轴)");
        this.addView(labelZ);
        labelZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZ();
            }
        });

        checkZ = new RadioButton(activity);
        checkZ.setId(View.generateViewId());
        checkZ.setSelected(false);
        this.addView(checkZ);
        checkZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZ();
            }
        });

        sliderZ = new GearSliderView(activity);
        sliderZ.setId(View.generateViewId());
        sliderZ.setMinValue(-40f);
        sliderZ.setMaxValue(40f);
        sliderZ.setStepValue(1);
        sliderZ.setCurrentValue(-4f);
        this.addView(sliderZ);
        sliderZ.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float newValue) {
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }

                SwayKeyFrameInfo_XYZ nodeXYZ = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
                SwayKeyFrameInfo keyFrame = nodeXYZ.swayZ;
                // The Z slider writes swayZ.mAmplitude2 with the same truncation and the same
                // clearAll-then-refresh order as X and Y.
                keyFrame.mAmplitude2 = (int) newValue;
                valueZText.setText("" + (int) newValue);
                nodeXYZ.clearAll();
                activity.swayViewsManagerXYZ.bottomToolView.updateApplyState();
            }

            @Override
            public void valueChangedEnd(float newValue) {
                valueChanged(newValue);
            }
        });

        valueZText = new TextView(activity);
        valueZText.setId(View.generateViewId());
        valueZText.setTextColor(0xffffffff);
        valueZText.setTextSize(12);
        valueZText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueZText.setText("-4");
        this.addView(valueZText);

        // 操作区域界面构造
        {
            // The first layout pass runs inside the constructor, before the view has been
            // measured, so it depends only on text widths and fixed dp values.
            makeConstraint();
        }

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // The current size is compared with the size from the last rebuild, so
                // makeConstraint reruns only when the size changes. For example, a first draw at
                // 1080x300 differs from the stored 0x0 and rebuilds; later draws at 1080x300 do
                // nothing.
                int curWidth = getWidth();
                int curHeight = getHeight();
                if (lastWidth != curWidth || lastHeight != curHeight) {
                    makeConstraint();
                    lastWidth = curWidth;
                    lastHeight = curHeight;
                }

                // Returning true lets the current frame draw; returning false would cancel it.
                return true;
            }
        };
        // The listener is registered on this view's tree observer and is never removed in this
        // class, so it fires before every draw for as long as that observer holds it.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
}
