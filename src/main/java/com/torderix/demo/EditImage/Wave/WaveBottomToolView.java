/*
 * A bottom tool panel for a layer's automatic wave animation: five sliders set the grid's rows and
 * columns, the amplitude, and the X and Y velocities, and two buttons apply or delete the wave
 * keyframes. Every control reads and writes the current layer's WaveKeyFrameInfo through the
 * WindowInfo singleton, and then repaints the activity's wave overlay and TordeRix view. Changing
 * any slider rebuilds the initial identity grid and drops existing keyframes. Apply builds two
 * keyframes off the main thread from that grid: one at time 0 and one at 600 × 10^6, where the
 * grid lines have moved by velocity × 60. setEditImageActivity must be called before
 * viewWillAppear or any interaction, because both dereference the activity.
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

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.FallingKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WaveWarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.TimelinePanelView;

import java.util.ArrayList;

/**
 * A ConstraintLayout with no XML. Every child is created in code, given a generated id, and placed
 * by makeConstraint, which runs again before each draw.
 */
public class WaveBottomToolView extends ConstraintLayout {
    /**
     * Stays null until setEditImageActivity is called. Every listener, viewWillAppear and updateUI
     * dereference it, so it must be set before the panel is shown or touched.
     */
    private EditImageActivity mEditImageActivity = null;
    /**
     * Each setting row is a left hint label, a slider and a right value label. The value label is
     * rewritten by hand whenever the slider or the model changes, because nothing binds it
     * automatically.
     */
    private TextView mRowHintTextView;
    public SliderView mRowSliderView;
    private TextView mRowValueTextView;

    private TextView mColumnHintTextView;
    public SliderView mColumnSliderView;
    private TextView mColumnValueTextView;

    /**
     * The amplitude value label is public, unlike the other value labels, so code outside this
     * class can rewrite the shown amplitude.
     */
    private TextView mAmplitudeHintTextView;
    public SliderView mAmplitudeSliderView;
    public TextView mAmplitudeValueTextView;

    private TextView mVelocityXHintTextView;
    public SliderView mVelocityXSliderView;
    private TextView mVelocityXValueTextView;

    private TextView mVelocityYHintTextView;
    public SliderView mVelocityYSliderView;
    private TextView mVelocityYValueTextView;

    /**
     * The Apply and Delete buttons swap colours to show which action is available: Apply is green
     * and Delete dimmed when the layer has no wave keyframes, and the reverse when it does.
     */
    public RoundBackgroundAnimationTextView mApplyTextView;
    public RoundBackgroundTextView mDeleteTextView;

    /**
     * The title area sits below a one-pixel-high divider. It holds the centred title and the
     * DoneView on the right.
     */
    private View mTitleSplitLineView;
    public TextView mTitleTextView;
    public DoneView mDoneView;

    /**
     * Builds each control, wires its listener, and applies the first layout. The listeners use
     * mEditImageActivity only when they fire, so the constructor can run before the activity is
     * attached.
     */
    public WaveBottomToolView(Context context) {
        super(context);

        //====行数
        mRowHintTextView = new TextView(context);
        mRowHintTextView.setId(View.generateViewId());
        mRowHintTextView.setText("行数");
        mRowHintTextView.setTextColor(Color.WHITE);
        mRowHintTextView.setTextSize(12);
        mRowHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(mRowHintTextView);
        mRowSliderView = new SliderView(context);
        mRowSliderView.setId(View.generateViewId());
        // Rows range from 3 to 10, starting at 10. The starting value matches the "10" placed in
        // the value label further down.
        mRowSliderView.setMinValue(3);
        mRowSliderView.setMaxValue(10);
        mRowSliderView.setCurrentValue(10);
        addView(mRowSliderView);
        // valueChanged and valueChangedEnd run the same body. A drag therefore applies its last
        // value again when it ends, and the equality check below makes that repeat a no-op.
        mRowSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // The model is looked up fresh on each callback, so the slider always edits
                // whichever layer is current at that moment.
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int row = (int) mRowSliderView.getCurrentValue();
                // The slider value is cast to int. If it still equals the current grid's row count
                // (for example 7.4 and then 7.8, both 7), nothing happens, so the keyframes are
                // not thrown away during small drags.
                if(waveKeyFrameInfo.mInitWarpInfo != null && row == waveKeyFrameInfo.mInitWarpInfo.getY_values().size()) {
                    return;
                }
                // The grid is rebuilt from both sliders' current values with the plain reset.
                // Changing the row count replaces the whole initial grid rather than editing it in
                // place.
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                // Keyframes built for the old grid no longer match the new point count, so they
                // are dropped. After this, Apply becomes the available action.
                waveKeyFrameInfo.clearKeyFrame();

                // With the keyframes gone, Apply is shown green (available) and Delete dimmed in
                // #FF666666, the same colours updateUI picks when no keyframe exists.
                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                // Both labels are read back from the rebuilt grid instead of the slider. What the
                // label shows is the size the grid actually has.
                mRowValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getY_values().size());
                mColumnValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getX_values().size());

                // The wave overlay gets the new grid lines and is invalidated so it redraws them
                // at once.
                mEditImageActivity.mWaveViewsManager.mView.setXYValues(waveKeyFrameInfo.mInitWarpInfo.getX_values(), waveKeyFrameInfo.mInitWarpInfo.getY_values());
                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                // Any slider edit stops playback, so the preview is not running keyframes that
                // were just cleared.
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int row = (int) mRowSliderView.getCurrentValue();
                if(waveKeyFrameInfo.mInitWarpInfo != null && row == waveKeyFrameInfo.mInitWarpInfo.getY_values().size()) {
                    return;
                }
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mRowValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getY_values().size());
                mColumnValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getX_values().size());

                mEditImageActivity.mWaveViewsManager.mView.setXYValues(waveKeyFrameInfo.mInitWarpInfo.getX_values(), waveKeyFrameInfo.mInitWarpInfo.getY_values());
                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }
        });
        mRowValueTextView = new TextView(context);
        mRowValueTextView.setId(View.generateViewId());
        mRowValueTextView.setTextColor(Color.WHITE);
        mRowValueTextView.setTextSize(12);
        mRowValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        // The initial text must match the slider's starting value of 10. viewWillAppear later
        // overwrites both from the model.
        mRowValueTextView.setText("10");
        addView(mRowValueTextView);

        //=====列数
        mColumnHintTextView = new TextView(context);
        mColumnHintTextView.setId(View.generateViewId());
        mColumnHintTextView.setText("列数");
        mColumnHintTextView.setTextColor(Color.WHITE);
        mColumnHintTextView.setTextSize(12);
        mColumnHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(mColumnHintTextView);
        mColumnSliderView = new SliderView(context);
        mColumnSliderView.setId(View.generateViewId());
        mColumnSliderView.setMinValue(3);
        mColumnSliderView.setMaxValue(10);
        mColumnSliderView.setCurrentValue(10);
        addView(mColumnSliderView);
        // The column listener mirrors the row listener, but compares the slider with the grid's X
        // count instead of its Y count.
        mColumnSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int col = (int) mColumnSliderView.getCurrentValue();
                // Uses the same truncate-and-compare guard: an unchanged integer column count
                // leaves the grid and the keyframes as they are.
                if(waveKeyFrameInfo.mInitWarpInfo != null && col == waveKeyFrameInfo.mInitWarpInfo.getX_values().size()) {
                    return;
                }
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mRowValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getY_values().size());
                mColumnValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getX_values().size());

                mEditImageActivity.mWaveViewsManager.mView.setXYValues(waveKeyFrameInfo.mInitWarpInfo.getX_values(), waveKeyFrameInfo.mInitWarpInfo.getY_values());
                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int col = (int) mColumnSliderView.getCurrentValue();
                if(waveKeyFrameInfo.mInitWarpInfo != null && col == waveKeyFrameInfo.mInitWarpInfo.getX_values().size()) {
                    return;
                }
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mRowValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getY_values().size());
                mColumnValueTextView.setText("" + waveKeyFrameInfo.mInitWarpInfo.getX_values().size());

                mEditImageActivity.mWaveViewsManager.mView.setXYValues(waveKeyFrameInfo.mInitWarpInfo.getX_values(), waveKeyFrameInfo.mInitWarpInfo.getY_values());
                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }
        });

        mColumnValueTextView = new TextView(context);
        mColumnValueTextView.setId(View.generateViewId());
        mColumnValueTextView.setTextColor(Color.WHITE);
        mColumnValueTextView.setTextSize(12);
        mColumnValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        mColumnValueTextView.setText("10");
        addView(mColumnValueTextView);

        //===============================振幅
        mAmplitudeHintTextView = new TextView(context);
        mAmplitudeHintTextView.setId(View.generateViewId());
        mAmplitudeHintTextView.setText("振幅");
        mAmplitudeHintTextView.setTextColor(Color.WHITE);
        mAmplitudeHintTextView.setTextSize(12);
        mAmplitudeHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(mAmplitudeHintTextView);
        mAmplitudeSliderView = new SliderView(context);
        mAmplitudeSliderView.setId(View.generateViewId());
        // Amplitude ranges from 1 to 100, starting at 25. genPointOperationForWarpInfo divides it
        // by 20, so the default gives a factor of 1.25.
        mAmplitudeSliderView.setMinValue(1);
        mAmplitudeSliderView.setMaxValue(100);
        mAmplitudeSliderView.setCurrentValue(25);
        addView(mAmplitudeSliderView);
        mAmplitudeSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                // The value is truncated to int and compared with the stored amplitude. Only a
                // change in whole units rewrites the model, the label and the grid.
                int amplitude = (int) currentValue;
                if(amplitude != waveKeyFrameInfo.mAmplitude) {
                    waveKeyFrameInfo.mAmplitude = amplitude;
                    mAmplitudeValueTextView.setText("" + amplitude);
                    // The grid is rebuilt and the keyframes cleared even though the line counts
                    // stay the same, because the stored keyframes hold point offsets computed from
                    // the old amplitude.
                    waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                    waveKeyFrameInfo.clearKeyFrame();

                    mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    mApplyTextView.setBorderColor(ColorMagager.GREEN);
                    mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                    mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                    // Only invalidate is called, not setXYValues, because the row and column
                    // counts have not changed.
                    mEditImageActivity.mWaveViewsManager.mView.invalidate();
                }

                // Playback stops even when the amplitude did not change, because this check sits
                // outside the change test.
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                // The drag-end twin of the amplitude handler. A repeated final value is filtered
                // out by the same integer comparison.
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int amplitude = (int) currentValue;
                if(amplitude != waveKeyFrameInfo.mAmplitude) {
                    waveKeyFrameInfo.mAmplitude = amplitude;
                    mAmplitudeValueTextView.setText("" + amplitude);
                    waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                    waveKeyFrameInfo.clearKeyFrame();

                    mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                    mApplyTextView.setBorderColor(ColorMagager.GREEN);
                    mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                    mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                    mEditImageActivity.mWaveViewsManager.mView.invalidate();
                }

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }
        });
        mAmplitudeValueTextView = new TextView(context);
        mAmplitudeValueTextView.setId(View.generateViewId());
        mAmplitudeValueTextView.setTextColor(Color.WHITE);
        mAmplitudeValueTextView.setTextSize(12);
        mAmplitudeValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        mAmplitudeValueTextView.setText("25");
        addView(mAmplitudeValueTextView);

        //===============速度X
        mVelocityXHintTextView = new TextView(context);
        mVelocityXHintTextView.setId(View.generateViewId());
        mVelocityXHintTextView.setText("速度(X)");
        mVelocityXHintTextView.setTextColor(Color.WHITE);
        mVelocityXHintTextView.setTextSize(12);
        mVelocityXHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(mVelocityXHintTextView);
        mVelocityXSliderView = new SliderView(context);
        mVelocityXSliderView.setId(View.generateViewId());
        // X velocity ranges from -20 to 20, starting at 0. genXYValues turns it into a grid-line
        // offset of velocity × 60 for the end keyframe.
        mVelocityXSliderView.setMinValue(-20);
        mVelocityXSliderView.setMaxValue(20);
        mVelocityXSliderView.setCurrentValue(0);

        addView(mVelocityXSliderView);
        mVelocityXSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                // Unlike amplitude, no equality check is made. Every callback, including a
                // repeated drag-end value, rewrites the model, rebuilds the grid and clears the
                // keyframes.
                int vX = (int) currentValue;
                waveKeyFrameInfo.mVelocityX = vX;
                mVelocityXValueTextView.setText("" + vX);
                // A velocity change invalidates existing keyframes, because the end keyframe's
                // shifted grid lines were computed from the old velocity.
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int vX = (int) currentValue;
                waveKeyFrameInfo.mVelocityX = vX;
                mVelocityXValueTextView.setText("" + vX);
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }
        });
        mVelocityXValueTextView = new TextView(context);
        mVelocityXValueTextView.setId(View.generateViewId());
        mVelocityXValueTextView.setTextColor(Color.WHITE);
        mVelocityXValueTextView.setTextSize(12);
        mVelocityXValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        mVelocityXValueTextView.setText("0");
        addView(mVelocityXValueTextView);

        //===============速度Y
        mVelocityYHintTextView = new TextView(context);
        mVelocityYHintTextView.setId(View.generateViewId());
        mVelocityYHintTextView.setText("速度(Y)");
        mVelocityYHintTextView.setTextColor(Color.WHITE);
        mVelocityYHintTextView.setTextSize(12);
        mVelocityYHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(mVelocityYHintTextView);
        mVelocityYSliderView = new SliderView(context);
        mVelocityYSliderView.setId(View.generateViewId());
        // Y velocity ranges from -20 to 20, starting at -5. The label below shows "-5" to match,
        // so the default end keyframe moves the Y lines by -5 × 60 = -300.
        mVelocityYSliderView.setMinValue(-20);
        mVelocityYSliderView.setMaxValue(20);
        mVelocityYSliderView.setCurrentValue(-5);
        addView(mVelocityYSliderView);
        mVelocityYSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int vY = (int) currentValue;
                // Stored without a change check, like X velocity, so each callback also clears the
                // keyframes.
                waveKeyFrameInfo.mVelocityY = vY;
                mVelocityYValueTextView.setText("" + vY);
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }

            @Override
            public void valueChangedEnd(float currentValue) {
                // The drag-end version repeats the full rebuild, so releasing a drag clears the
                // keyframes again even with no new value.
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                int vY = (int) currentValue;
                waveKeyFrameInfo.mVelocityY = vY;
                mVelocityYValueTextView.setText("" + vY);
                waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo_fast();
                waveKeyFrameInfo.clearKeyFrame();

                mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
                mApplyTextView.setBorderColor(ColorMagager.GREEN);
                mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
                mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));

                mEditImageActivity.mWaveViewsManager.mView.invalidate();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }
        });
        mVelocityYValueTextView = new TextView(context);
        mVelocityYValueTextView.setId(View.generateViewId());
        mVelocityYValueTextView.setTextColor(Color.WHITE);
        mVelocityYValueTextView.setTextSize(12);
        mVelocityYValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        // Must match the slider's starting value of -5 until viewWillAppear syncs both from the
        // model.
        mVelocityYValueTextView.setText("-5");
        addView(mVelocityYValueTextView);

        //===============应用
        mApplyTextView = new RoundBackgroundAnimationTextView(context);
        mApplyTextView.setId(View.generateViewId());
        // Starts in LKGREEN. viewWillAppear and updateUI later switch between GREEN and the dimmed
        // colour based on keyframe state.
        mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.LKGREEN);
        mApplyTextView.mAnimationTextView.mMsgTextView.setTextSize(12);
        mApplyTextView.mAnimationTextView.setGravity(Gravity.CENTER);
        mApplyTextView.mAnimationTextView.setMsg("应用", false);
        mApplyTextView.setBorderColor(ColorMagager.LKGREEN);
        addView(mApplyTextView);
        // Generating keyframes can be slow, so the work runs on a worker thread while the button
        // shows its in-progress state.
        mApplyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                // Clears the Apply label (with the flag set to true) while generation runs. The
                // label is set back to "应用" in the main-thread callback.
                mApplyTextView.mAnimationTextView.setMsg("", true);
                // genWaveKeyFrameInfo runs on a new Thread that is not on the UI thread. The view
                // is touched only after returning to the main thread below.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns at once if keyframes already exist, so pressing Apply a second
                        // time only refreshes the UI.
                        genWaveKeyFrameInfo();
                        // UI work must happen on the main thread, so the label reset and updateUI
                        // are posted through AllSmallTool.postOnMainThread with the argument 100.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mApplyTextView.mAnimationTextView.setMsg("应用", false);
                                updateUI();
                            }
                        }, 100);
                    }
                });
                thread.start();
            }
        });

        //===============删除
        mDeleteTextView = new RoundBackgroundTextView(context);
        mDeleteTextView.setId(View.generateViewId());
        mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
        mDeleteTextView.mMsgTextView.setTextSize(12);
        mDeleteTextView.mMsgTextView.setGravity(Gravity.CENTER);
        mDeleteTextView.mMsgTextView.setText("删除");
        mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));
        addView(mDeleteTextView);
        mDeleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
                // With no keyframes there is nothing to remove, so the click does nothing, and
                // playback is not stopped either.
                if(!waveKeyFrameInfo.existKeyFrame()) {
                    return;
                }

                // Clearing keyframes leaves mInitWarpInfo untouched. updateUI then shows the
                // initial grid and turns Apply green again.
                waveKeyFrameInfo.clearKeyFrame();
                updateUI();

                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
            }
        });

        //===============标题部分
        mTitleSplitLineView = new View(context);
        // The divider is created here but added after the title and DoneView. makeConstraint
        // places all three by id, so the order of adds does not affect their positions.
        mTitleSplitLineView.setBackgroundColor(Color.parseColor("#FF555555"));
        mTitleSplitLineView.setId(View.generateViewId());
        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("自动波浪");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        addView(mDoneView);

        // The last child added, so it is drawn above earlier siblings where they overlap.
        addView(mTitleSplitLineView);

        // The first layout pass happens before any measurement. The hint and button widths come
        // from Paint.measureText, which does not need the view to be laid out.
        makeConstraint();
        // Recomputes the ConstraintSet before every frame, so widths follow the current label text
        // (for example, the Apply label cleared during generation).
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                // Returning true lets the current frame go on drawing after the constraints are
                // reapplied.
                return true;
            }
        });
    }

    /**
     * Must be called before the panel is shown, because the listeners, viewWillAppear and updateUI
     * all reach the activity through this field.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
    }

    /**
     * Prepares the current layer for wave editing. It clears keyframes belonging to other
     * animation types, forces the CPU window aspect, marks the layer as wave, syncs every control
     * from the model, and pushes the grid to both views.
     */
    public void viewWillAppear() {
        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;
        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();;
        LayerCoordKeyFrameInfo layerCoordKeyFrameInfo = currentLayerInfo.mLayerCoordKeyFrameInfo;
        WarpKeyFrameInfo warpKeyFrameInfo = currentLayerInfo.mWarpKeyFrameInfo;
        SwayKeyFrameInfo swayKeyFrameInfo = currentLayerInfo.mSwayKeyFrameInfo;
        FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;
        // If the layer holds coordinate, warp, sway or falling keyframes, they are cleared, the
        // matrix is reset, and the timeline returns to 0, so wave editing starts from a clean,
        // untransformed state.
        if(layerCoordKeyFrameInfo.existKeyFrame() || warpKeyFrameInfo.existKeyFrame() || swayKeyFrameInfo.existKeyFrame() || fallingKeyFrameInfo.existKeyFrame()) {
            mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resetMatrix4();
            timelinePanelView.setProgress(0);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(0);
        }
        // Turns off split-line mode for index 0 if it is on.
        if(mEditImageActivity.mTordeRixView.getSplitLineModel(0)) {
            mEditImageActivity.mTordeRixView.setSplitLineModel(false, 0);
        }

        // Any non-CPU window aspect is converted to the CPU aspect, which clears keyframes with
        // split-line mode off.
        if(WindowInfo.shareWindowInfo().mWindowAspectType != WindowInfo.WindowAspectType_CPU) {
            mEditImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(-1);
            RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(mEditImageActivity);
            mEditImageActivity.clearKeyFrameWithSplitLineModel(false);
        }
        // Exactly one animation flag is left set, isWave. The same four assignments are repeated
        // in genWaveKeyFrameInfo.
        currentLayerInfo.isWarp = false;
        currentLayerInfo.isSway = false;
        currentLayerInfo.isFalling = false;
        currentLayerInfo.isWave = true;
        mEditImageActivity.mTordeRixView.setIsFalling(false);

        // setCurrentValue_only moves the slider to the stored value. Each value label is written
        // next to its slider so the two agree.
        mAmplitudeSliderView.setCurrentValue_only(currentLayerInfo.mWaveKeyFrameInfo.mAmplitude);
        mAmplitudeValueTextView.setText("" + (int)(currentLayerInfo.mWaveKeyFrameInfo.mAmplitude));
        mVelocityXSliderView.setCurrentValue_only(currentLayerInfo.mWaveKeyFrameInfo.mVelocityX);
        mVelocityXValueTextView.setText("" + currentLayerInfo.mWaveKeyFrameInfo.mVelocityX);
        mVelocityYSliderView.setCurrentValue_only(currentLayerInfo.mWaveKeyFrameInfo.mVelocityY);
        mVelocityYValueTextView.setText("" + currentLayerInfo.mWaveKeyFrameInfo.mVelocityY);

        // Existing keyframes make Delete the live action (red) and dim Apply. With none, Apply is
        // green and Delete dimmed.
        if(currentLayerInfo.mWaveKeyFrameInfo.existKeyFrame()) {
            mApplyTextView.mAnimationTextView.setTextColor(Color.parseColor("#FF666666"));
            mApplyTextView.setBorderColor(Color.parseColor("#FF666666"));
            mDeleteTextView.mMsgTextView.setTextColor(ColorMagager.RED);
            mDeleteTextView.setBorderColor(ColorMagager.RED);
        } else {
            mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
            mApplyTextView.setBorderColor(ColorMagager.GREEN);
            mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
            mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));
        }

        WaveWarpInfo waveWarpInfo = null;
        // With keyframes, the grid comes from the keyframe item found for the timeline's current
        // PTS.
        if(currentLayerInfo.mWaveKeyFrameInfo.existKeyFrame()) {
            long pts = timelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            WaveKeyFrameItem waveKeyFrameItem = currentLayerInfo.mWaveKeyFrameInfo.getKeyFrameItem(pts);
            waveWarpInfo = waveKeyFrameItem.getWarpInfo();
        } else {
            // Without keyframes, a wave identity grid is built from the current row and column
            // slider values and stored as the initial grid, so later Apply and slider edits start
            // from it.
            waveWarpInfo = getIdentityWarInfo();
            currentLayerInfo.mWaveKeyFrameInfo.mInitWarpInfo = waveWarpInfo;
        }
        // The row and column sliders follow the grid's actual Y and X line counts, whichever of
        // the two sources above supplied it.
        mRowSliderView.setCurrentValue_only(waveWarpInfo.getY_values().size());
        mRowValueTextView.setText("" + waveWarpInfo.getY_values().size());
        mColumnSliderView.setCurrentValue_only(waveWarpInfo.getX_values().size());
        mColumnValueTextView.setText("" + waveWarpInfo.getX_values().size());

        // Both the wave overlay and the TordeRix view receive the same X and Y line lists.
        mEditImageActivity.mWaveViewsManager.mView.setXYValues(waveWarpInfo.getX_values(), waveWarpInfo.getY_values());

        mEditImageActivity.mTordeRixView.setXYValues(waveWarpInfo.getX_values(), waveWarpInfo.getY_values());
        // When the grid has points, their positions after applying the per-point operations at the
        // current window aspect are also sent to the TordeRix view.
        if(waveWarpInfo.mWarpPointArrayList.size() > 0) {
            float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
            ArrayList<CCPoint3D> newList = WarpInfo.point3DListMultiplyOperationList_List(waveWarpInfo.mWarpPointArrayList, waveWarpInfo.mPointOperationList_List, windowAspect);
            // The points are flattened as x, y, z per point: a 10 × 10 grid gives 100 points and a
            // 300-float array, and i advances by 3 for each point.
            float[] pointsArray = new float[newList.size() * 3];
            int i = 0;
            {
                int k = 0;
                for (k = 0; k < newList.size(); k++) {
                    pointsArray[i] = newList.get(k).x;
                    i++;
                    pointsArray[i] = newList.get(k).y;
                    i++;
                    pointsArray[i] = newList.get(k).z;
                    i++;
                }
            }
            // The point count is passed along with the array, so the receiver can read 3 × count
            // floats.
            mEditImageActivity.mTordeRixView.setXYValues_and_warpPoints_curve(waveWarpInfo.getX_values(), waveWarpInfo.getY_values(), pointsArray, newList.size());
        }
    }

    /**
     * Refreshes the button colours, labels and renders from the model. It is called after Apply
     * finishes and after Delete.
     */
    public void updateUI() {
        WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
        // Uses the same colour rule as viewWillAppear: keyframes present means Apply is dimmed and
        // Delete red.
        if(waveKeyFrameInfo.existKeyFrame()) {
            mApplyTextView.mAnimationTextView.setTextColor(Color.parseColor("#FF666666"));
            mApplyTextView.setBorderColor(Color.parseColor("#FF666666"));
            mDeleteTextView.mMsgTextView.setTextColor(ColorMagager.RED);
            mDeleteTextView.setBorderColor(ColorMagager.RED);
        } else {
            mApplyTextView.mAnimationTextView.setTextColor(ColorMagager.GREEN);
            mApplyTextView.setBorderColor(ColorMagager.GREEN);
            mDeleteTextView.mMsgTextView.setTextColor(Color.parseColor("#FF666666"));
            mDeleteTextView.setBorderColor(Color.parseColor("#FF666666"));
        }

        // If no initial grid exists yet, one is built from the sliders, stored, and pushed to both
        // views, so the code below always has a non-null grid.
        WaveWarpInfo warpInfo = waveKeyFrameInfo.mInitWarpInfo;
        if(warpInfo == null) {
            warpInfo = getIdentityWarInfo();
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo.mInitWarpInfo = warpInfo;
            mEditImageActivity.mTordeRixView.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
            mEditImageActivity.mWaveViewsManager.mView.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
        }
        // When keyframes exist, the shown grid is the keyframe item at the current PTS instead of
        // the initial grid.
        if(waveKeyFrameInfo.existKeyFrame()) {
            warpInfo = waveKeyFrameInfo.getKeyFrameItem(mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS()).mWarpInfo;
        }
        mRowValueTextView.setText("" + warpInfo.getY_values().size());
        mColumnValueTextView.setText("" + warpInfo.getX_values().size());
        // Only invalidate is called here. The overlay's X and Y lists are updated only when a new
        // initial grid was created above.
        mEditImageActivity.mWaveViewsManager.mView.invalidate();
        // Flattens the operated points to x, y, z floats just as viewWillAppear does, and updates
        // the TordeRix view only when the grid has points.
        if(warpInfo.mWarpPointArrayList.size() > 0) {
            float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
            ArrayList<CCPoint3D> newList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List, windowAspect);
            float[] pointsArray = new float[newList.size() * 3];
            int i = 0;
            {
                int k = 0;
                for (k = 0; k < newList.size(); k++) {
                    pointsArray[i] = newList.get(k).x;
                    i++;
                    pointsArray[i] = newList.get(k).y;
                    i++;
                    pointsArray[i] = newList.get(k).z;
                    i++;
                }
            }
            mEditImageActivity.mTordeRixView.setXYValues_and_warpPoints_curve(warpInfo.getX_values(), warpInfo.getY_values(), pointsArray, newList.size());
        }
    }

    /**
     * 生成恒等变换的WarpInfo
     */
    WaveWarpInfo getIdentityWarInfo_fast() {
        // Builds an identity grid with the plain reset. Every point sits on a grid-line crossing
        // with z = 0 and has an empty operation list. The slider listeners use this version, while
        // the other callers use getIdentityWarInfo.
        WaveWarpInfo warpInfo = null;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        warpInfo = new WaveWarpInfo(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect());
        // Row and column counts come from the sliders truncated to int, so both are 3 to 10.
        int row = (int) mRowSliderView.getCurrentValue();
        int col = (int) mColumnSliderView.getCurrentValue();
        // reset builds the X and Y line lists from the layer and window aspects and the counts.
        // The point list below is derived from those lists.
        warpInfo.reset(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect(),
                row, col);

        //X Y Z
        ArrayList<CCPoint3D> list = new ArrayList<>();
        ArrayList<ArrayList<PointOperation>> operationList = new ArrayList<>();
        ArrayList<Float> oldXList = warpInfo.getX_values();
        ArrayList<Float> oldYList = warpInfo.getY_values();
        // Points are generated row-major, Y outer and X inner. Point index = y index × column
        // count + x index, for example (2, 3) in a 10-column grid is index 23.
        for(int i=0; i<oldYList.size(); i++) {
            float y = oldYList.get(i);
            for(int j=0; j<oldXList.size(); j++) {
                float x = oldXList.get(j);
                CCPoint3D ccPoint3D = new CCPoint3D();
                ccPoint3D.x = x;
                ccPoint3D.y = y;
                ccPoint3D.z = 0;
                list.add(ccPoint3D);
                ArrayList<PointOperation> temp = new ArrayList<>();
                operationList.add(temp);
            }
        }

        // The point and operation lists are always the same length, rows × columns, with one empty
        // operation list per point.
        warpInfo.mWarpPointArrayList = list;
        warpInfo.mPointOperationList_List = operationList;

        return warpInfo;
    }

    /**
     * Identical to getIdentityWarInfo_fast except that the grid lines come from reset_for_wave.
     * This version is used by viewWillAppear, updateUI and genWaveKeyFrameInfo.
     */
    WaveWarpInfo getIdentityWarInfo() {
        WaveWarpInfo warpInfo = null;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        warpInfo = new WaveWarpInfo(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect());
        int row = (int) mRowSliderView.getCurrentValue();
        int col = (int) mColumnSliderView.getCurrentValue();
        // reset_for_wave also has to fill the moving-line lists (mX_values_All_Move and
        // mY_values_All_Move) that genPointOperationForWarpInfo and genXYValues read.
        warpInfo.reset_for_wave(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect(),
                row, col);

        //X Y Z
        ArrayList<CCPoint3D> list = new ArrayList<>();
        ArrayList<ArrayList<PointOperation>> operationList = new ArrayList<>();
        ArrayList<Float> oldXList = warpInfo.getX_values();
        ArrayList<Float> oldYList = warpInfo.getY_values();
        for(int i=0; i<oldYList.size(); i++) {
            float y = oldYList.get(i);
            for(int j=0; j<oldXList.size(); j++) {
                float x = oldXList.get(j);
                CCPoint3D ccPoint3D = new CCPoint3D();
                ccPoint3D.x = x;
                ccPoint3D.y = y;
                ccPoint3D.z = 0;
                list.add(ccPoint3D);
                ArrayList<PointOperation> temp = new ArrayList<>();
                operationList.add(temp);
            }
        }

        warpInfo.mWarpPointArrayList = list;
        warpInfo.mPointOperationList_List = operationList;

        return warpInfo;
    }

    /**
     * 根据当前velocity生成新的Xvalues和Yvalues
     * @param newXValues 新X坐标
     * @param newYVaules 新Y坐标
     */
    private void genXYValues(ArrayList<Float> newXValues, ArrayList<Float> newYVaules) {
        // Reads the moving lines from mInitWarpInfo, so genWaveKeyFrameInfo must store the new
        // initial grid before calling this method.
        WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;

        ArrayList<Float> X_values_All_Move = waveKeyFrameInfo.mInitWarpInfo.mX_values_All_Move;
        newXValues.clear();
        for(int i=0; i<X_values_All_Move.size(); i++) {
            // Each X moving line is shifted by velocityX / 10 × 60 × 10 = velocityX × 60. For
            // example, velocity 3 moves every line by 180, and velocity 0 leaves it unchanged.
            newXValues.add(X_values_All_Move.get(i) + waveKeyFrameInfo.mVelocityX / 10f * 60f * 10f);
        }

        ArrayList<Float> Y_values_All_Move = waveKeyFrameInfo.mInitWarpInfo.mY_values_All_Move;
        newYVaules.clear();
        for(int i=0; i<Y_values_All_Move.size(); i++) {
            newYVaules.add(Y_values_All_Move.get(i) + waveKeyFrameInfo.mVelocityY / 10f * 60f * 10f);
        }
    }

    /**
     * Gives the warp info a fresh point list from its current grid lines, then assigns each
     * interior point a vertical translation. The sign alternates in a checkerboard over the
     * moving-line lattice, so the interior alternates up and down.
     */
    private void genPointOperationForWarpInfo(WaveWarpInfo warpInfo) {
        WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;

        //X Y Z
        ArrayList<CCPoint3D> list = new ArrayList<>();
        // Rebuilds the point list row-major from the grid lines, with z = 0, replacing whatever
        // point list the copy held before.
        for(int i=0; i<warpInfo.getY_values().size(); i++) {
            float y = warpInfo.getY_values().get(i);
            for(int j=0; j<warpInfo.getX_values().size(); j++) {
                float x = warpInfo.getX_values().get(j);
                CCPoint3D ccPoint3D = new CCPoint3D();
                ccPoint3D.x = x;
                ccPoint3D.y = y;
                ccPoint3D.z = 0;
                list.add(ccPoint3D);
            }
        }
        warpInfo.mWarpPointArrayList = list;

        //amplitude to t
        float t = 1f/(warpInfo.getX_values().size() - 1) * (waveKeyFrameInfo.mAmplitude / 20f);
        // The translation size is amplitude / 20 divided by the number of cell gaps in each
        // direction, and the smaller of the two is used. With 10 × 10 lines and amplitude 25: 1/9
        // × 1.25 ≈ 0.139.
        float t_y = 1f/(warpInfo.getY_values().size() - 1) * (waveKeyFrameInfo.mAmplitude / 20f);
        t = t < t_y ? t : t_y;

        // Two single-entry operation lists are shared by every node: a translation of +t in GL y
        // and one of -t. No x movement is applied.
        PointOperation operation_positive = new PointOperation();
        operation_positive.mOperationType = PointOperation.OperationType_T;
        operation_positive.mGLTx = 0;
        operation_positive.mGLTy = t;
        PointOperation operation_negative = new PointOperation();
        operation_negative.mOperationType = PointOperation.OperationType_T;
        operation_negative.mGLTx = 0;
        operation_negative.mGLTy = -t;

        ArrayList<PointOperation> temp_positive = new ArrayList<>();
        temp_positive.add(operation_positive);
        ArrayList<PointOperation> temp_negative = new ArrayList<>();
        temp_negative.add(operation_negative);

        //先生成所有節點的操作
        int w = warpInfo.mX_values_All_Move.size();
        int h = warpInfo.mY_values_All_Move.size();
        // One entry per moving-lattice node, row-major with width w. A node whose (i + j) is even
        // gets +t and the others -t, so adjacent nodes move in opposite directions.
        for(int i=0; i<h; i++) {
            for(int j=0; j<w; j++) {
                ArrayList<PointOperation> temp = (i + j) % 2 == 0 ? temp_positive : temp_negative;
                warpInfo.mPointOperationList_List_Move.add(temp);
            }
        }

        //落在(-1, 1)内的移动网格线索引
        ArrayList<Integer> all_Move_indexList_1 = new ArrayList<>();;
        // Collects, in order, the indexes of moving X lines strictly inside (-1, 1). The same is
        // done for Y below. Lines at or beyond ±1 are never mapped to points.
        for(int i=0; i<warpInfo.mX_values_All_Move.size(); i++) {
            if(warpInfo.mX_values_All_Move.get(i) > -1 && warpInfo.mX_values_All_Move.get(i) < 1) {
                all_Move_indexList_1.add(i);
            }
        }
        ArrayList<Integer> all_Move_indexList_2 = new ArrayList<>();;
        for(int i=0; i<warpInfo.mY_values_All_Move.size(); i++) {
            if(warpInfo.mY_values_All_Move.get(i) > -1 && warpInfo.mY_values_All_Move.get(i) < 1) {
                all_Move_indexList_2.add(i);
            }
        }
        ArrayList<ArrayList<PointOperation>> newPointOperationList_List = new ArrayList<>();
        ArrayList<PointOperation> emptyList = new ArrayList<>();
        // Builds the final per-point operation list in the same row-major order as the point list,
        // so entry k belongs to point k.
        for(int i=0; i<warpInfo.getY_values().size(); i++) {
            for(int j=0; j<warpInfo.getX_values().size(); j++) {
                // Points on the outer border (first or last row or column) get the shared empty
                // list, so the grid's edges never move.
                if(i == 0 || i == warpInfo.getY_values().size()-1 || j == 0 || j == warpInfo.getX_values().size()-1) {
                    newPointOperationList_List.add(emptyList);
                } else {
                    // When an interior index goes past the number of in-range moving lines, the
                    // point also gets the empty list.
                    if(i > all_Move_indexList_2.size() || j > all_Move_indexList_1.size()) {
                        newPointOperationList_List.add(emptyList);
                    } else {
                        // Interior point (i, j) takes the (i−1)-th in-range Y line and the
                        // (j−1)-th in-range X line. For example, Y index 4 and X index 6 with w =
                        // 12 give 4 × 12 + 6 = 54.
                        int index_All = all_Move_indexList_2.get(i - 1) * w + all_Move_indexList_1.get(j - 1);
                        newPointOperationList_List.add(warpInfo.mPointOperationList_List_Move.get(index_All));
                    }
                }
            }
        }
        // Replaces the copy's per-point operations. Shifting the moving lines (the end keyframe)
        // changes which lattice nodes, and so which signs, each point picks up.
        warpInfo.mPointOperationList_List = newPointOperationList_List;
    }

    /**
     * 生成WaveKeyFrameInfo
     */
    private void genWaveKeyFrameInfo() {
        // Runs on the worker thread started by Apply. It returns early when keyframes already
        // exist, so it never overwrites them.
        WaveKeyFrameInfo waveKeyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWaveKeyFrameInfo;
        if(waveKeyFrameInfo.existKeyFrame()){
            return;
        }

        // A fresh wave identity grid becomes the initial grid first, because both keyframes are
        // copied from it and genXYValues reads its moving lines.
        waveKeyFrameInfo.mInitWarpInfo = getIdentityWarInfo();  //更新初始的warpInfo

        //第一个关键帧
        WaveKeyFrameItem startItem = new WaveKeyFrameItem();
        // The start keyframe works on a copy, so the operations added here do not change the
        // stored initial grid.
        WaveWarpInfo startWarpInfo = waveKeyFrameInfo.mInitWarpInfo.copy();
        // The start keyframe uses the unshifted moving lines, so its checkerboard comes from the
        // initial lattice.
        genPointOperationForWarpInfo(startWarpInfo);
        startItem.mPTS = 0;
        startItem.setWarpInfo(startWarpInfo);

        //第二个关键帧
        WaveKeyFrameItem endItem = new WaveKeyFrameItem();
        // The end keyframe is another copy of the same initial grid. Only its moving lines are
        // replaced before operations are generated.
        WaveWarpInfo endWarpInfo = waveKeyFrameInfo.mInitWarpInfo.copy();
        ArrayList<Float> newXList = new ArrayList<>();
        ArrayList<Float> newYList = new ArrayList<>();
        // Both lists are cleared and filled with the initial moving lines shifted by velocity ×
        // 60. For example, the default Y velocity of -5 shifts each Y line by -300.
        genXYValues(newXList, newYList);
        endWarpInfo.mX_values_All_Move = newXList;
        endWarpInfo.mY_values_All_Move = newYList;
        genPointOperationForWarpInfo(endWarpInfo);
        // The end keyframe sits at 600 × 10^6 = 600,000,000 on the same PTS scale as the start
        // keyframe's 0.
        endItem.mPTS = (long) (600 * Math.pow(10, 6));
        endItem.setWarpInfo(endWarpInfo);

        ArrayList<WaveKeyFrameItem> keyframeList = new ArrayList<>();
        keyframeList.add(startItem);
        keyframeList.add(endItem);

        // The two-item list replaces any previous items in one assignment. existKeyFrame then
        // holds, which makes Delete the active button in updateUI.
        waveKeyFrameInfo.mWaveKeyFrameItems = keyframeList;

        // Repeats the flag setup from viewWillAppear, so the layer is marked as wave-only once its
        // keyframes exist.
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isWarp = false;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isSway = false;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isFalling = false;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isWave = true;
    }

    /**
     * Rebuilds a ConstraintSet from scratch on each call and applies it. Because it runs before
     * every draw, sizes follow the current text.
     */
    private void makeConstraint(){
        // A new, empty set is used each time, so no constraint carries over from an earlier pass.
        ConstraintSet set = new ConstraintSet();

        //左侧提示文字宽度
        int leftHintWidth = (int) mAmplitudeHintTextView.getPaint().measureText(mAmplitudeHintTextView.getText().toString()) + ConstraintTool.dpToPx(2,getContext());

        // The shared hint column width is the widest of the five hint labels plus 2 dp, so all
        // sliders start at the same x position.
        int ofsetWidthVelocityX = (int) mVelocityXHintTextView.getPaint().measureText(mVelocityXHintTextView.getText().toString());
        if(leftHintWidth < ofsetWidthVelocityX + ConstraintTool.dpToPx(2,getContext())) {
            leftHintWidth = ofsetWidthVelocityX + ConstraintTool.dpToPx(2,getContext());
        }

        int ofsetWidthVelocityY = (int) mVelocityYHintTextView.getPaint().measureText(mVelocityYHintTextView.getText().toString());
        if(leftHintWidth < ofsetWidthVelocityY + ConstraintTool.dpToPx(2,getContext())) {
            leftHintWidth = ofsetWidthVelocityY + ConstraintTool.dpToPx(2,getContext());
        }

        int ofsetWidthRow = (int) mRowHintTextView.getPaint().measureText(mRowHintTextView.getText().toString());
        if(leftHintWidth < ofsetWidthRow + ConstraintTool.dpToPx(2,getContext())) {
            leftHintWidth = ofsetWidthRow + ConstraintTool.dpToPx(2,getContext());
        }

        int ofsetWidthColumn = (int) mColumnHintTextView.getPaint().measureText(mColumnHintTextView.getText().toString());
        if(leftHintWidth < ofsetWidthColumn + ConstraintTool.dpToPx(2,getContext())) {
            leftHintWidth = ofsetWidthColumn + ConstraintTool.dpToPx(2,getContext());
        }

        //文字长度
        int valueTextTotalWidth = (int) mAmplitudeValueTextView.getPaint().measureText("20.00") + ConstraintTool.dpToPx(2,getContext());

        //================
        //行数
        set.connect(mRowHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        // Each of the five rows is 30 dp tall and stacked from the top. Its hint is 10 dp from the
        // left edge, its slider fills the space between hint and value label, and its value label
        // is sized to the measured text "20.00" plus 2 dp.
        set.constrainWidth(mRowHintTextView.getId(), leftHintWidth);
        set.connect(mRowHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(mRowHintTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mRowSliderView.getId(), ConstraintSet.LEFT, mRowHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mRowSliderView.getId(), ConstraintSet.RIGHT, mRowValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mRowSliderView.getId(), ConstraintSet.TOP, mRowHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mRowSliderView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        // Value labels are anchored 10 dp left of the Apply button, so every slider row ends
        // before the button column.
        set.connect(mRowValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mRowValueTextView.getId(), valueTextTotalWidth);
        set.connect(mRowValueTextView.getId(), ConstraintSet.TOP, mRowHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mRowValueTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;

        //列数
        set.connect(mColumnHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mColumnHintTextView.getId(), leftHintWidth);
        // The column row hangs from the bottom of the row hint. The rows below hang from the
        // previous row's slider or value label, each also 30 dp tall.
        set.connect(mColumnHintTextView.getId(), ConstraintSet.TOP, mRowHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(mColumnHintTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mColumnSliderView.getId(), ConstraintSet.LEFT, mColumnHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mColumnSliderView.getId(), ConstraintSet.RIGHT, mColumnValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mColumnSliderView.getId(), ConstraintSet.TOP, mColumnHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mColumnSliderView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mColumnValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mColumnValueTextView.getId(), valueTextTotalWidth);
        set.connect(mColumnValueTextView.getId(), ConstraintSet.TOP, mColumnHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mColumnValueTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;

        //===========
        //振幅
        set.connect(mAmplitudeHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mAmplitudeHintTextView.getId(), leftHintWidth);
        // The amplitude row hangs from the column slider's bottom, which lines up with the column
        // hint because both are 30 dp tall and top-aligned.
        set.connect(mAmplitudeHintTextView.getId(), ConstraintSet.TOP, mColumnSliderView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(mAmplitudeHintTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mAmplitudeSliderView.getId(), ConstraintSet.LEFT, mAmplitudeHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mAmplitudeSliderView.getId(), ConstraintSet.RIGHT, mAmplitudeValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mAmplitudeSliderView.getId(), ConstraintSet.TOP, mAmplitudeHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mAmplitudeSliderView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mAmplitudeValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mAmplitudeValueTextView.getId(), valueTextTotalWidth);
        set.connect(mAmplitudeValueTextView.getId(), ConstraintSet.TOP, mAmplitudeHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mAmplitudeValueTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;

        //===========
        //速度X
        set.connect(mVelocityXHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mVelocityXHintTextView.getId(), leftHintWidth);
        // The X velocity row hangs from the bottom of the amplitude slider.
        set.connect(mVelocityXHintTextView.getId(), ConstraintSet.TOP, mAmplitudeSliderView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(mVelocityXHintTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mVelocityXSliderView.getId(), ConstraintSet.LEFT, mVelocityXHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mVelocityXSliderView.getId(), ConstraintSet.RIGHT, mVelocityXValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mVelocityXSliderView.getId(), ConstraintSet.TOP, mVelocityXHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mVelocityXSliderView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mVelocityXValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mVelocityXValueTextView.getId(), valueTextTotalWidth);
        set.connect(mVelocityXValueTextView.getId(), ConstraintSet.TOP, mVelocityXHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mVelocityXValueTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;

        //===========
        //速度Y
        set.connect(mVelocityYHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mVelocityYHintTextView.getId(), leftHintWidth);
        // The Y velocity row hangs from the X velocity value label, which has the same 30 dp
        // height and top as that row's other views.
        set.connect(mVelocityYHintTextView.getId(), ConstraintSet.TOP, mVelocityXValueTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(mVelocityYHintTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mVelocityYSliderView.getId(), ConstraintSet.LEFT, mVelocityYHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mVelocityYSliderView.getId(), ConstraintSet.RIGHT, mVelocityYValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
        set.connect(mVelocityYSliderView.getId(), ConstraintSet.TOP, mVelocityYHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mVelocityYSliderView.getId(), ConstraintTool.dpToPx(30,getContext()));;
        set.connect(mVelocityYValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mVelocityYValueTextView.getId(), valueTextTotalWidth);
        set.connect(mVelocityYValueTextView.getId(), ConstraintSet.TOP, mVelocityYHintTextView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(mVelocityYValueTextView.getId(), ConstraintTool.dpToPx(30,getContext()));;

        //==========
        //==========应用 删除
        int applyWidth = (int) mApplyTextView.mAnimationTextView.mMsgTextView.getPaint().measureText(mApplyTextView.mAnimationTextView.mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(20 * 2,getContext());
        // Apply and Delete share one width: the wider of the two labels plus 20 dp of padding on
        // each side. While Apply's label is blank during generation, the Delete label keeps the
        // width from shrinking.
        int deleteWidth = (int) mDeleteTextView.mMsgTextView.getPaint().measureText(mDeleteTextView.mMsgTextView.getText().toString());
        if(applyWidth < deleteWidth + ConstraintTool.dpToPx(20 * 2,getContext())) {
            applyWidth = deleteWidth + ConstraintTool.dpToPx(20 * 2,getContext());
        }
        // Both the top offset and the gap are 100 dp / 3, truncated to whole pixels, so Apply
        // starts about 33 dp down and Delete starts about 33 dp below Apply.
        int applyTopOffset = (int) (ConstraintTool.dpToPx(100,getContext()) / 3f);
        int applyHeight = (int) (ConstraintTool.dpToPx(100,getContext()) / 3f);
        int textHeight = ConstraintTool.dpToPx(25,getContext());
        // Both buttons are 25 dp tall and right-aligned 10 dp from the parent's edge.
        set.connect(mApplyTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mApplyTextView.getId(), applyWidth);
        set.connect(mApplyTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, applyTopOffset);
        set.constrainHeight(mApplyTextView.getId(), textHeight);;
        set.connect(mDeleteTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        set.constrainWidth(mDeleteTextView.getId(), applyWidth);
        // Delete's top is tied to Apply's bottom with the one-third gap, stacking the two buttons
        // vertically.
        set.connect(mDeleteTextView.getId(), ConstraintSet.TOP, mApplyTextView.getId(), ConstraintSet.BOTTOM, applyHeight);
        set.constrainHeight(mDeleteTextView.getId(), textHeight);;
        // A vertical weight on Delete takes effect only if it is part of a vertical chain.
        set.setVerticalWeight(mDeleteTextView.getId(), 1);

        //======================标题部分
        //标题分割线
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        // The divider spans the full width and sits 65 dp above the parent's bottom, with a height
        // of 1 dp.
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        set.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));
        //标题文字
        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10,getContext()));
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        // The title starts right under the divider, spans the width with 10 dp margins, and is 40
        // dp tall.
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
        //完成
        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,getContext()));
        // DoneView is a 40 × 40 dp square under the divider, 10 dp from the right edge, level with
        // the title.
        set.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,getContext()));
        set.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // applyTo replaces the constraints of every child whose id is in the set.
        set.applyTo(this);
    }
}
