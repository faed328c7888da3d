/*
 * Builds a panel of three rows, one each for the X, Y and Z axes, where each row is a label, a
 * stepped slider from 1 to 40 and a text view showing the chosen amplitude. Moving a slider writes
 * the whole-number amplitude into the matching axis of the current layer's sway info and updates
 * this page's value text and, when the axis is not symmetrical, the asymmetrical page's negative
 * value text. Every change also discards any existing sway keyframes and may refresh the preview.
 * Layout comes from a ConstraintSet, which is built once all views exist and rebuilt whenever the
 * page's size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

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
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.GearSliderView;

public class AmplitudePage_XYZ extends ConstraintLayout {
    /**
     * The owning activity; the setters reach the bottom panel's sway tool view and the refresh
     * flag through it, so it must be set before any slider moves.
     */
    public EditImageActivity activity=null;

    /**
     * Each axis has a label, a value text view and a slider, and the slider's listener calls the
     * matching setter.
     */
    public TextView labelX;
    public TextView valueX;
    public GearSliderView sliderX;

    public TextView labelY;
    public TextView valueY;
    public GearSliderView sliderY;

    public TextView labelZ;
    public TextView valueZ;
    public GearSliderView sliderZ;

    /**
     * Held in a field so the same listener instance stays reachable after it is registered in the
     * constructor.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener=null;
    /**
     * Both start at 0, so the first pre-draw pass that sees a laid-out, non-zero size always
     * rebuilds the constraints.
     */
    public int lastWidth=0;
    public int lastHeight=0;
    /**
     * Called on both live and final slider changes, so a drag runs this many times; the layer is
     * looked up fresh from WindowInfo on each call, so edits go to whichever layer is current at
     * that moment.
     */
    public void setAmplitudeX(float value){
        SwayBottomToolView_XYZ swayToolView=activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ keyFrameInfo=WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo keyInfo=keyFrameInfo.swayX;
        // The cast truncates toward zero, so a slider value of 7.6 stores 7; the stepped range of
        // 1 to 40 normally delivers whole numbers anyway.
        keyInfo.mAmplitude=(int) value;
        ViewTool.setNumberText("",(int)keyInfo.mAmplitude,valueX);
        // mirror the amplitude onto the negative side
        if(keyInfo.mAsymmetrical==false){
            // With value 7.6, negativeAmplitude becomes -7, and (int)-7.6 is also -7, so the
            // stored number and the shown number agree.
            keyInfo.mAmplitude2=-keyInfo.mAmplitude;
            ViewTool.setNumberText("",(int)-value,swayToolView.asymmetricalPage.valueXText);
        }
        // Any amplitude change drops all existing sway keyframes on this layer, not just those for
        // X, and updateApplyState then lets the tool view reflect that the keyframes are gone.
        if(keyFrameInfo.hasKeyFrames()){
            keyFrameInfo.clearAll();
            swayToolView.updateApplyState();
        }
        // The preview is redrawn only while the activity's needsRefresh flag is set, so with the
        // flag off the model changes without the preview being redrawn.
        if(activity.getPlaying()){
            activity.setPlaying(false);
        }
    }

    /**
     * Same steps as setAmplitudeX, applied to swayY, valueY and the asymmetrical page's Y value
     * view.
     */
    public void setAmplitudeY(float value){
        SwayBottomToolView_XYZ swayToolView=activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ keyFrameInfo=WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo keyInfo=keyFrameInfo.swayY;
        keyInfo.mAmplitude=(int) value;
        ViewTool.setNumberText("",(int)keyInfo.mAmplitude,valueY);
        // mirror the amplitude onto the negative side
        if(keyInfo.mAsymmetrical==false){
            keyInfo.mAmplitude2=-keyInfo.mAmplitude;
            ViewTool.setNumberText("",(int)-value,swayToolView.asymmetricalPage.valueYText);
        }
        if(keyFrameInfo.hasKeyFrames()){
            keyFrameInfo.clearAll();
            swayToolView.updateApplyState();
        }
        if(activity.getPlaying()){
            activity.setPlaying(false);
        }
    }

    /**
     * Same steps as setAmplitudeX, applied to swayZ, valueZ and the asymmetrical page's Z value
     * view.
     */
    public void setAmplitudeZ(float value){
        SwayBottomToolView_XYZ swayToolView=activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ keyFrameInfo=WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo keyInfo=keyFrameInfo.swayZ;
        keyInfo.mAmplitude=(int) value;
        ViewTool.setNumberText("",(int)keyInfo.mAmplitude,valueZ);
        // mirror the amplitude onto the negative side
        if(keyInfo.mAsymmetrical==false){
            keyInfo.mAmplitude2=-keyInfo.mAmplitude;
            ViewTool.setNumberText("",(int)-value,swayToolView.asymmetricalPage.valueZText);
        }
        if(keyFrameInfo.hasKeyFrames()){
            keyFrameInfo.clearAll();
            swayToolView.updateApplyState();
        }
        if(activity.getPlaying()){
            activity.setPlaying(false);
        }
    }

    /**
     * Builds a fresh ConstraintSet each call, so repeated calls from the pre-draw listener replace
     * the layout rather than add to it.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        int sx = 2, ex = 2;
        TextPaint paint = labelX.getPaint();
        // All three labels get this one width, measured from labelX's paint plus 2 dp, so the
        // three rows line up.
        int width = (int) ViewTool.measureTextWidth(labelX,paint) + ConstraintTool.dpToPx(sx, this.getContext());
        // The value column is sized to the text "40", the widest value the 1-to-40 sliders allow,
        // plus 2 dp, so the slider to its left keeps a fixed right edge.
        int valueWidth = (int) valueX.getPaint().measureText("40") + ConstraintTool.dpToPx(ex, this.getContext());

        constraintSet.connect(labelX.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(labelX.getId(), width);
        constraintSet.connect(labelX.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainHeight(labelX.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // The slider fills the space between its label and its value text, with 5 dp on each side.
        constraintSet.connect(sliderX.getId(), ConstraintSet.LEFT, labelX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(sliderX.getId(), ConstraintSet.RIGHT, valueX.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.centerVertically(sliderX.getId(), labelX.getId());
        constraintSet.constrainHeight(sliderX.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(valueX.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainWidth(valueX.getId(), valueWidth);
        constraintSet.centerVertically(valueX.getId(), labelX.getId());
        constraintSet.constrainHeight(valueX.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(labelY.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(labelY.getId(), width);
        // Each later row's top hangs 5 dp below the previous row's value view, which stacks the
        // three 30 dp rows vertically.
        constraintSet.connect(labelY.getId(), ConstraintSet.TOP, valueX.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.constrainHeight(labelY.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(sliderY.getId(), ConstraintSet.LEFT, labelY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(sliderY.getId(), ConstraintSet.RIGHT, valueY.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.centerVertically(sliderY.getId(), labelY.getId());
        constraintSet.constrainHeight(sliderY.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(valueY.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainWidth(valueY.getId(), valueWidth);
        constraintSet.centerVertically(valueY.getId(), labelY.getId());
        constraintSet.constrainHeight(valueY.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(labelZ.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        constraintSet.constrainWidth(labelZ.getId(), width);
        constraintSet.connect(labelZ.getId(), ConstraintSet.TOP, valueY.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.constrainHeight(labelZ.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(sliderZ.getId(), ConstraintSet.LEFT, labelZ.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.connect(sliderZ.getId(), ConstraintSet.RIGHT, valueZ.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
        constraintSet.centerVertically(sliderZ.getId(), labelZ.getId());
        constraintSet.constrainHeight(sliderZ.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        constraintSet.connect(valueZ.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
        constraintSet.constrainWidth(valueZ.getId(), valueWidth);
        constraintSet.centerVertically(valueZ.getId(), labelZ.getId());
        constraintSet.constrainHeight(valueZ.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        // Applying the set to this layout resolves the views by the IDs given them in the
        // constructor, so every view must already be added with its ID.
        constraintSet.applyTo(this);
        this.setConstraintSet(null);

    }
    /**
     * Views are created and added in row order, X, then Y, then Z, and each gets a generated ID so
     * the ConstraintSet can refer to it.
     */
    public AmplitudePage_XYZ(EditImageActivity mainActivity){
        super(mainActivity);
        activity=mainActivity;

        labelX=new TextView(mainActivity);
        labelX.setId(View.generateViewId());
        labelX.setText("振幅(X轴)");
        labelX.setTextColor(0xffffffff);
        labelX.setTextSize(12);
        labelX.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(labelX);

        sliderX=new GearSliderView(mainActivity);
        sliderX.setId(View.generateViewId());
        // Range 1 to 40 in steps of 1, starting at 4; the same settings are repeated for the Y and
        // Z sliders.
        sliderX.setMinValue(1);
        sliderX.setMaxValue((float) 40);
        sliderX.setStepValue(1);
        sliderX.setCurrentValue(4);
        this.addView(sliderX);

        // The listener is attached after setCurrentValue, so setting the initial value of 4 cannot
        // reach setAmplitudeX and touch the layer model.
        sliderX.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float Value) {
                setAmplitudeX(Value);
            }

            @Override
            public void valueChangedEnd(float Value) {
                setAmplitudeX(Value);
            }
        });

        valueX=new TextView(mainActivity);
        valueX.setId(View.generateViewId());
        valueX.setTextColor(0xffffffff);
        valueX.setTextSize(12);
        valueX.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        // Starts as "4" to match the slider's initial value, because the setter runs only once the
        // user moves the slider.
        valueX.setText("4");
        this.addView(valueX);

        labelY=new TextView(mainActivity);
        labelY.setId(View.generateViewId());
        labelY.setText("振幅(Y轴)");
        labelY.setTextColor(0xffffffff);
        labelY.setTextSize(12);
        labelY.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(labelY);

        sliderY=new GearSliderView(mainActivity);
        sliderY.setId(View.generateViewId());
        sliderY.setMinValue(1);
        sliderY.setMaxValue((float) 40);
        sliderY.setStepValue(1);
        sliderY.setCurrentValue(4);
        this.addView(sliderY);

        sliderY.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float Value) {
                setAmplitudeY(Value);
            }

            @Override
            public void valueChangedEnd(float Value) {
                setAmplitudeY(Value);
            }
        });

        valueY=new TextView(mainActivity);
        valueY.setId(View.generateViewId());
        valueY.setTextColor(0xffffffff);
        valueY.setTextSize(12);
        valueY.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        valueY.setText("4");
        this.addView(valueY);

        labelZ=new TextView(mainActivity);
        labelZ.setId(View.generateViewId());
        labelZ.setText("振幅(Z轴)");
        labelZ.setTextColor(0xffffffff);
        labelZ.setTextSize(12);
        labelZ.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.addView(labelZ);

        sliderZ=new GearSliderView(mainActivity);
        sliderZ.setId(View.generateViewId());
        sliderZ.setMinValue(1);
        sliderZ.setMaxValue((float) 40);
        sliderZ.setStepValue(1);
        sliderZ.setCurrentValue(4);
        this.addView(sliderZ);

        sliderZ.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float Value) {
                setAmplitudeZ(Value);
            }

            @Override
            public void valueChangedEnd(float Value) {
                setAmplitudeZ(Value);
            }
        });

        valueZ=new TextView(mainActivity);
        valueZ.setId(View.generateViewId());
        valueZ.setTextColor(0xffffffff);
        valueZ.setTextSize(12);
        valueZ.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        valueZ.setText("4");
        this.addView(valueZ);

        // Runs only after all nine views are added, since makeConstraint reads every view's ID and
        // labelX's and valueX's paints.
        makeConstraint();

        // rebuild the constraints whenever the page size changes
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw(){
                int width=AmplitudePage_XYZ.this.getWidth();
                int height=AmplitudePage_XYZ.this.getHeight();
                // Rebuilding only when width or height differs from the last pass keeps
                // makeConstraint from running on every frame.
                if(lastWidth!=width||lastHeight!=height){
                    makeConstraint();
                    lastWidth=width;
                    lastHeight=height;
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }
}
