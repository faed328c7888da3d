/*
 * Builds a one-row control made of a title label, a stepped slider limited to 1–20 and a value
 * label. It writes the slider's whole-number value into the current layer's wave key-frame info as
 * its amplitude. A real change clears that layer's key frames, recolors two buttons of the wave
 * edit view's bottom tool view, invalidates its grid container and stops playback. A pre-draw
 * listener reruns makeConstraint whenever the page's size changes.
 */
package com.torderix.demo.EditImage.Wave;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.GearSliderView;

public class AmplitudePage extends ConstraintLayout {
    /**
     * Must be set by the owner before the slider is moved: both slider callbacks dereference it
     * and its waveEditView without a null check.
     */
    public EditImageActivity editActivity = null;
    public TextView titleView ;
    public GearSliderView slider;
    public TextView valueView;

    /**
     * Size seen at the last pre-draw; starting at 0 means the first draw with a nonzero size
     * triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public AmplitudePage (Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("振幅");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(titleView );

        slider = new GearSliderView(context);
        slider.setId(View.generateViewId());
        // Range 1 to 20 with step 1; the listener truncates whatever float it receives with an int
        // cast, e.g. 7.9 would store 7.
        slider.setMinValue(1);
        slider.setMaxValue(20);
        slider.setStepValue(1);
        slider.setCurrentValue(5);
        this.addView(slider);

        slider.setOnValueChangedListener(new GearSliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // Reads the layer that is current at call time, so the amplitude goes to whichever
                // layer is selected when the slider moves, not the one selected when the page was
                // built.
                WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int newValue = (int)value;
                // Only a real change of the stored amplitude rewrites state; repeated callbacks
                // with the same whole value skip straight to the playback check.
                if (newValue != waveInfo.mAmplitude) {
                    WaveBottomToolView toolView = editActivity.mWaveViewsManager.mBottomToolView;
                    waveInfo.mAmplitude = newValue;
                    valueView.setText(String.valueOf(newValue));

                    // Every amplitude change drops all key frames of this layer, so no key frame
                    // recorded before survives a change of amplitude.
                    waveInfo.mWaveKeyFrameItems.clear();

                    // The animation button gets ColorMagager.GREEN and the msg button the raw
                    // value -10066330 for both text and border, the same pair RowColumnPage writes
                    // after a grid change.
                    toolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    toolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);

                    toolView.mDeleteTextView.mMsgTextView.setTextColor(-10066330);
                    toolView.mDeleteTextView.setBorderColor(-10066330);

                    editActivity.mWaveViewsManager.mView.invalidate();
                    editActivity.mWaveViewsManager.mView.invalidate();
                }
                // Playback is stopped on every callback, even when the amplitude did not change.
                if (editActivity.getPlaying()) {
                    editActivity.setPlaying(false);

                }
            }

            // Repeats valueChanged's update, so the amplitude and key-frame reset apply whichever
            // of the two callbacks carries the final value; if valueChanged already stored it,
            // only the playback check runs.
            @Override
            public void valueChangedEnd(float value) {
                WaveKeyFrameInfo waveInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int newValue = (int)value;
                if (newValue != waveInfo.mAmplitude) {
                    WaveBottomToolView toolView = editActivity.mWaveViewsManager.mBottomToolView;
                    waveInfo.mAmplitude = newValue;
                    valueView.setText(String.valueOf(newValue));

                    waveInfo.mWaveKeyFrameItems.clear();

                    toolView.mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    toolView.mApplyTextView.setBorderColor(ColorMagager.GREEN);

                    toolView.mDeleteTextView.mMsgTextView.setTextColor(-10066330);
                    toolView.mDeleteTextView.setBorderColor(-10066330);

                    editActivity.mWaveViewsManager.mView.invalidate();
                    editActivity.mWaveViewsManager.mView.invalidate();
                }
                if (editActivity.getPlaying()) {
                    editActivity.setPlaying(false);

                }
            }
        });

        valueView = new TextView(context);
        valueView.setId(View.generateViewId());
        valueView.setTextColor(Color.WHITE);
        valueView.setTextSize(12);
        valueView.setGravity(Gravity.RIGHT |Gravity.CENTER_VERTICAL );
        valueView.setText("5");
        this.addView(valueView);

        // Called once here before the view has a size; it only measures text, so the widths it
        // computes do not depend on layout having happened.
        makeConstraint();

        ViewTreeObserver observer = getViewTreeObserver();
        preDrawListener =new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {
                // Returning true always lets the draw proceed; the rebuild runs only when width or
                // height differ from the last recorded pair, e.g. going from 1080x0 to 1080x90
                // reruns it once, and later draws at 1080x90 do not.
                int width = getWidth();
                int height = getHeight();
                if (lastWidth != width || lastHeight != height){

                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }

        };
        observer.addOnPreDrawListener(preDrawListener);
    }
    public final void makeConstraint(){
        ConstraintSet cst = new ConstraintSet();
        // Title width is the measured width of its text plus 2 dp, recomputed on every call so it
        // follows the current paint and text.
        int titleWidth = (int)titleView.getPaint().measureText(titleView.getText().toString()) + ConstraintTool.dpToPx(2 ,getContext());
        // The value column is sized for the string 1000 plus 2 dp, wider than the two digits the
        // 1–20 range can show.
        int numbersWidth = (int)(valueView.getPaint().measureText("1000")) +  ConstraintTool.dpToPx(2 ,getContext());
        cst.connect(titleView.getId(), ConstraintSet.LEFT , ConstraintSet.PARENT_ID , ConstraintSet.LEFT,  ConstraintTool.dpToPx(10 , getContext()));
        cst.constrainWidth(titleView.getId(), titleWidth );
        cst.centerVertically(titleView.getId() , ConstraintSet.PARENT_ID);
        cst.constrainHeight(titleView.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.connect(slider.getId(), ConstraintSet.LEFT , titleView.getId() , ConstraintSet.RIGHT ,  ConstraintTool.dpToPx(5 , getContext()));
        cst.connect(slider.getId(), ConstraintSet.RIGHT , valueView.getId() , ConstraintSet.LEFT ,  ConstraintTool.dpToPx(5 , getContext()));
        cst.centerVertically(slider.getId() , ConstraintSet.PARENT_ID);
        cst.constrainHeight(slider.getId() , ConstraintTool.dpToPx(30 , getContext()));

        cst.connect(valueView.getId(), ConstraintSet.RIGHT , ConstraintSet.PARENT_ID , ConstraintSet.RIGHT,  ConstraintTool.dpToPx(0 , getContext()));
        cst.constrainWidth(valueView.getId(), numbersWidth );
        cst.centerVertically(valueView.getId() , ConstraintSet.PARENT_ID);
        cst.constrainHeight(valueView.getId() , ConstraintTool.dpToPx(30 , getContext()));


        cst.applyTo(this);
        this.setConstraintSet(null);
    }
}
