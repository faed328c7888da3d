/*
 * Edits the automatic sway animation of the current layer, reading and writing the
 * SwayKeyFrameInfo of WindowInfo.shareWindowInfo().getCurrentLayerInfo(). The user picks a root
 * side (0 left, 1 top, 2 right, 3 bottom), a rotation axis (0 X, 1 Y, 2 Z), a node count, an
 * amplitude and a cycle length, and the working split lines are held by
 * mEditImageActivity.mSwayViewsManager.mView. On apply, genSwayKeyFrameInfo builds an undeformed
 * grid of warp points and sorts those points into bands between adjacent split lines with pnpoly.
 * It then gives each band three warp keyframes that rotate its points by alternating angles. Most
 * control changes clear existing keyframes and call updateUI, which recolors the apply and delete
 * buttons and sends the warp points to mTordeRixView. setEditImageActivity must run before any
 * click, slider move, viewWillAppear or updateUI, since all of them dereference
 * mEditImageActivity.
 */
package com.torderix.demo.EditImage.Sway;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds one row each for root side, rotation axis, node count, amplitude and cycle length, plus
 * apply and delete buttons, a slide-in MoreBottomToolView and a title bar. All editing state lives
 * in the current layer's SwayKeyFrameInfo, apart from mInitWarInfo and the split lines held by the
 * sway view.
 */
public class SwayBottomToolView extends ConstraintLayout {

    /**
     * Stays null until setEditImageActivity runs. Every click and slider handler reads its playing
     * state, and viewWillAppear, resetSplitLineList and updateUI use its views.
     */
    private EditImageActivity mEditImageActivity = null;
    /**
     * Read by makeConstraint to place the extra panel on screen or past the right edge, and by the
     * "more" handlers to ignore taps while the panel is already shown.
     */
    public boolean mShowMoreToolView = false;
    /**
     * The undeformed grid that every generated keyframe copies as its starting point. It is
     * replaced with a fresh getIdentityWarInfo result when the node slider moves, when
     * viewWillAppear finds no keyframes, or whenever it is found null.
     */
    public WarpInfo mInitWarInfo = null;

    private TextView mRootSideHintTextView;
    private RadioButton mLeftSideButton; private TextView mLeftSideTextView;
    private RadioButton mTopSideButton; private TextView mTopSideTextView;
    private RadioButton mRightSideButton; private TextView mRightSideTextView;
    private RadioButton mBottomSideButton; private TextView mBottomSideTextView;

    private TextView mSwayTypeHintTextView;
    private RadioButton mRotationXButton; private TextView mRotationXTextView;
    private RadioButton mRotationYButton; private TextView mRotationYTextView;
    private RadioButton mRotationZButton; private TextView mRotationZTextView;

    /**
     * The value label shows the slider value minus one, which is the number of bands between
     * adjacent split lines. genSwayKeyFrameInfo creates one keyframe set per band.
     */
    public TextView mNumberOfNodeHintTextView; public SliderView mNumberOfNodeSliderView; public TextView mNumberOfNodeValueTextView;

    /**
     * Slider values are truncated to int before they are stored in mAmplitude, so the label always
     * shows a whole number.
     */
    private TextView mAmplitudeHintTextView; public SliderView mAmplitudeSliderView; public TextView mAmplitudeValueTextView;

    /**
     * The slider works in seconds, while SwayKeyFrameInfo.mItemTimeLen holds microseconds.
     */
    private TextView mItemTimeLenHintTextView; public SliderView mItemTimeLenSliderView; private TextView mItemTimeLenValueTextView;

    /**
     * The colors of both buttons are swapped by updateUI: apply turns gray and delete red once
     * keyframes exist, and the reverse when none exist.
     */
    private RoundBackgroundTextView mApplyTextView;
    private RoundBackgroundTextView mDeleteTextView;

    private TextView mMoreTextView;
    private ImageView mMoreImageView;

    /**
     * Holds the extra options. Its performance-first button sets the grid density in
     * getIdentityWarInfo, and its amplitude labels are also written by the amplitude slider of
     * this view.
     */
    public MoreBottomToolView mMoreBottomToolView;


    private View mTitleSplitLineView;
    public TextView mTitleTextView;
    public DoneView mDoneView;

    /**
     * Creates every child, gives each a generated id so ConstraintSet can refer to it, adds it,
     * and wires its handler. The layout is applied once at the end, and again before every draw.
     */
    public SwayBottomToolView(Context context) {
        super(context);

        // Label of the first row. Its measured width is one of those makeConstraint compares to
        // size the shared label column.
        mRootSideHintTextView = new TextView(context);
        mRootSideHintTextView.setId(View.generateViewId());
        mRootSideHintTextView.setText("根部");
        mRootSideHintTextView.setTextColor(Color.WHITE);
        mRootSideHintTextView.setTextSize(12);
        mRootSideHintTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mRootSideHintTextView);




        mLeftSideButton = new RadioButton(context);
        mLeftSideButton.setId(View.generateViewId());
        // The initial selection of the four root buttons does not matter for display.
        // viewWillAppear and the side click handlers set them again so that only the button
        // matching mRoot is selected.
        mLeftSideButton.setSelected(true);
        this.addView(mLeftSideButton);
        // The radio button and its text label both call leftClick and then pause playback if it is
        // running. The same pattern repeats for the other three sides.
        mLeftSideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        mLeftSideTextView = new TextView(context);
        mLeftSideTextView.setId(View.generateViewId());
        mLeftSideTextView.setText("左边");
        mLeftSideTextView.setTextColor(Color.WHITE);
        mLeftSideTextView.setTextSize(12);
        mLeftSideTextView.setGravity(Gravity.CENTER);
        this.addView(mLeftSideTextView);
        mLeftSideTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        // Top root side, mRoot value 1. resetSplitLineList then places the first split line at y =
        // 1 and moves downward.
        mTopSideButton = new RadioButton(context);
        mTopSideButton.setId(View.generateViewId());
        mTopSideButton.setSelected(true);
        this.addView(mTopSideButton);
        mTopSideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        mTopSideTextView = new TextView(context);
        mTopSideTextView.setId(View.generateViewId());
        mTopSideTextView.setText("上边");
        mTopSideTextView.setTextColor(Color.WHITE);
        mTopSideTextView.setTextSize(12);
        mTopSideTextView.setGravity(Gravity.CENTER);
        this.addView(mTopSideTextView);
        mTopSideTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        // Right root side, mRoot value 2. The first split line sits at x = 1 and the lines move
        // leftward.
        mRightSideButton = new RadioButton(context);
        mRightSideButton.setId(View.generateViewId());
        mRightSideButton.setSelected(false);
        this.addView(mRightSideButton);
        mRightSideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        mRightSideTextView = new TextView(context);
        mRightSideTextView.setId(View.generateViewId());
        mRightSideTextView.setText("右边");
        mRightSideTextView.setTextColor(Color.WHITE);
        mRightSideTextView.setTextSize(12);
        mRightSideTextView.setGravity(Gravity.CENTER);
        this.addView(mRightSideTextView);
        mRightSideTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        // Bottom root side, mRoot value 3. The first split line sits at y = -1 and the lines move
        // upward.
        mBottomSideButton = new RadioButton(context);
        mBottomSideButton.setId(View.generateViewId());
        mBottomSideButton.setSelected(true);
        this.addView(mBottomSideButton);
        mBottomSideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });

        mBottomSideTextView = new TextView(context);
        mBottomSideTextView.setId(View.generateViewId());
        mBottomSideTextView.setText("下边");
        mBottomSideTextView.setTextColor(Color.WHITE);
        mBottomSideTextView.setTextSize(12);
        mBottomSideTextView.setGravity(Gravity.CENTER);
        this.addView(mBottomSideTextView);
        mBottomSideTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomClick();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });




        // Label of the axis row. The three axis buttons below map 0, 1 and 2 to the RX, RY and R
        // point operation types in genSwayKeyFrameInfo.
        mSwayTypeHintTextView = new TextView(context);
        mSwayTypeHintTextView.setId(View.generateViewId());
        mSwayTypeHintTextView.setText("中心轴");
        mSwayTypeHintTextView.setTextColor(Color.WHITE);
        mSwayTypeHintTextView.setTextSize(12);
        mSwayTypeHintTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mSwayTypeHintTextView);

        // Rotation axis handlers call setRotationType, which pauses playback itself, so unlike the
        // side handlers they have no pause step of their own.
        mRotationXButton = new RadioButton(context);
        mRotationXButton.setId(View.generateViewId());
        mRotationXButton.setSelected(false);
        this.addView(mRotationXButton);
        mRotationXButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotationType(0);
            }
        });
        mRotationXTextView = new TextView(context);
        mRotationXTextView.setId(View.generateViewId());
        mRotationXTextView.setText("X轴");
        mRotationXTextView.setTextColor(Color.WHITE);
        mRotationXTextView.setTextSize(12);
        mRotationXTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mRotationXTextView);
        mRotationXTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotationType(0);
            }
        });

        mRotationYButton = new RadioButton(context);
        mRotationYButton.setId(View.generateViewId());
        mRotationYButton.setSelected(false);
        this.addView(mRotationYButton);
        mRotationYButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotationType(1);
            }
        });
        mRotationYTextView = new TextView(context);
        mRotationYTextView.setId(View.generateViewId());
        mRotationYTextView.setText("Y轴");
        mRotationYTextView.setTextColor(Color.WHITE);
        mRotationYTextView.setTextSize(12);
        mRotationYTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mRotationYTextView);
        mRotationYTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotationType(1);
            }
        });

        mRotationZButton = new RadioButton(context);
        mRotationZButton.setId(View.generateViewId());
        // Z is preselected at construction. viewWillAppear then selects the button that matches
        // the stored mRotationType.
        mRotationZButton.setSelected(true);
        this.addView(mRotationZButton);
        mRotationZButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotationType(2);
            }
        });
        mRotationZTextView = new TextView(context);
        mRotationZTextView.setId(View.generateViewId());
        mRotationZTextView.setText("Z轴");
        mRotationZTextView.setTextColor(Color.WHITE);
        mRotationZTextView.setTextSize(12);
        mRotationZTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mRotationZTextView);
        mRotationZTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRotationType(2);
            }
        });





        mNumberOfNodeHintTextView = new TextView(context);
        mNumberOfNodeHintTextView.setId(View.generateViewId());
        mNumberOfNodeHintTextView.setText("节点");
        mNumberOfNodeHintTextView.setTextColor(Color.WHITE);
        mNumberOfNodeHintTextView.setTextSize(12);
        mNumberOfNodeHintTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mNumberOfNodeHintTextView);

        // The node count is the number of split lines, not the number of bands.
        mNumberOfNodeSliderView = new SliderView(context);
        mNumberOfNodeSliderView.setId(View.generateViewId());
        // A minimum of 2 keeps numberOfNode - 1, the divisor of the spacing in resetSplitLineList,
        // at least 1. It also leaves genSwayKeyFrameInfo at least one band to animate.
        mNumberOfNodeSliderView.setMinValue(2.0f);
        mNumberOfNodeSliderView.setMaxValue(8.0f);
        mNumberOfNodeSliderView.setCurrentValue(4.0f);
        this.addView(mNumberOfNodeSliderView);
        mNumberOfNodeSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                // During a drag the grid is rebuilt as well, so a density change from the
                // performance-first button takes effect. The split lines are regenerated for the
                // truncated slider value, and any keyframes are dropped because they no longer
                // match the lines.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
                // The new identity grid replaces both this view's base grid and the one stored in
                // the sway info, so the next apply starts from an undeformed grid.
                mInitWarInfo = getIdentityWarInfo();
                swayKeyFrameInfo.mInitWarpInfo = mInitWarInfo;

                // The cast truncates, so for example 5.7 gives 5 split lines and the label shows
                // 4.
                int numberOfNode = (int)mNumberOfNodeSliderView.getCurrentValue();
                resetSplitLineList(numberOfNode, swayKeyFrameInfo.mRoot);

                mNumberOfNodeValueTextView.setText(numberOfNode-1+"");
                swayKeyFrameInfo.clearKeyFrame();
                updateUI();

                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
            @Override
            public void valueChangedEnd(float value) {
                // The end-of-drag handler rebuilds the split lines and clears keyframes again, but
                // unlike valueChanged it does not rebuild the grid.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;

                int numberOfNode = (int)mNumberOfNodeSliderView.getCurrentValue();
                resetSplitLineList(numberOfNode, swayKeyFrameInfo.mRoot);

                mNumberOfNodeValueTextView.setText(numberOfNode-1+"");
                swayKeyFrameInfo.clearKeyFrame();
                updateUI();
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });
        // Starts at "3" to match the slider's initial value of 4, displayed minus one.
        mNumberOfNodeValueTextView = new TextView(context);
        mNumberOfNodeValueTextView.setId(View.generateViewId());
        mNumberOfNodeValueTextView.setTextColor(Color.WHITE);
        mNumberOfNodeValueTextView.setTextSize(12);
        mNumberOfNodeValueTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mNumberOfNodeValueTextView.setText("3");
        this.addView(mNumberOfNodeValueTextView);




        mAmplitudeHintTextView = new TextView(context);
        mAmplitudeHintTextView.setId(View.generateViewId());
        mAmplitudeHintTextView.setText("振幅");
        mAmplitudeHintTextView.setTextColor(Color.WHITE);
        mAmplitudeHintTextView.setTextSize(12);
        mAmplitudeHintTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mAmplitudeHintTextView);

        // Amplitude is the rotation angle handed to each PointOperation in genSwayKeyFrameInfo,
        // where clockwise mode negates it.
        mAmplitudeSliderView = new SliderView(context);
        mAmplitudeSliderView.setId(View.generateViewId());
        // Range 1 to 40, starting at 4. The matching label below starts at "4".
        mAmplitudeSliderView.setMinValue(1.0f);
        mAmplitudeSliderView.setMaxValue(40.0f);
        mAmplitudeSliderView.setCurrentValue(4.0f);
        this.addView(mAmplitudeSliderView);
        mAmplitudeSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
                // Example: dragging to 12.6 stores 12. In symmetric mode mAmplitude2 becomes -12,
                // and the second amplitude label of the extra panel shows (int)(-12.6) = -12.
                swayKeyFrameInfo.mAmplitude = (int)value;
                mAmplitudeValueTextView.setText((int)swayKeyFrameInfo.mAmplitude+ "");

                // Keeps the first amplitude label of the extra panel in step with this slider.
                mMoreBottomToolView.mAmplitude_1_ValueTextView.setText((int)swayKeyFrameInfo.mAmplitude+ "");
                if (swayKeyFrameInfo.mAsymmetrical == false)
                {
                    swayKeyFrameInfo.mAmplitude2 = -swayKeyFrameInfo.mAmplitude;
                    mMoreBottomToolView.mAmplitude_2_ValueTextView.setText((int)(-value)+ "");
                }

                // Keyframes are cleared, and updateUI called, only when some exist. Otherwise only
                // the stored value and the labels change.
                if (swayKeyFrameInfo.existKeyFrame() == true)
                {
                    swayKeyFrameInfo.clearKeyFrame();
                    updateUI();
                }

                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
            @Override
            public void valueChangedEnd(float value) {
                // Stores the final truncated amplitude. Unlike valueChanged, it writes neither
                // mAmplitude2 nor the labels of the extra panel.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
                swayKeyFrameInfo.mAmplitude = (int)value;
                mAmplitudeValueTextView.setText((int)swayKeyFrameInfo.mAmplitude+ "");

                if (swayKeyFrameInfo.existKeyFrame() == true)
                {
                    swayKeyFrameInfo.clearKeyFrame();
                    updateUI();
                }
                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });
        mAmplitudeValueTextView = new TextView(context);
        mAmplitudeValueTextView.setId(View.generateViewId());
        mAmplitudeValueTextView.setTextColor(Color.WHITE);
        mAmplitudeValueTextView.setTextSize(12);
        mAmplitudeValueTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mAmplitudeValueTextView.setText("4");
        this.addView(mAmplitudeValueTextView);





        // Cycle length: the time one band takes to swing from angle a to b and back, as laid out
        // in genSwayKeyFrameInfo.
        mItemTimeLenHintTextView = new TextView(context);
        mItemTimeLenHintTextView.setId(View.generateViewId());
        mItemTimeLenHintTextView.setText("时长");
        mItemTimeLenHintTextView.setTextColor(Color.WHITE);
        mItemTimeLenHintTextView.setTextSize(12);
        mItemTimeLenHintTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.addView(mItemTimeLenHintTextView);

        mItemTimeLenSliderView = new SliderView(context);
        mItemTimeLenSliderView.setId(View.generateViewId());
        // Range 0.01 s to 20 s, so mItemTimeLen ranges from 10,000 to 20,000,000 microseconds.
        mItemTimeLenSliderView.setMinValue(0.01f);
        mItemTimeLenSliderView.setMaxValue(20.0f);
        mItemTimeLenSliderView.setCurrentValue(4.0f);
        this.addView(mItemTimeLenSliderView);
        mItemTimeLenSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
                // Seconds become microseconds by multiplying in double and truncating to long, for
                // example 2.5 gives 2,500,000.
                swayKeyFrameInfo.mItemTimeLen = (long)(value * Math.pow(10, 6));

                // The label is derived from the stored long value, so it shows exactly what was
                // kept. 2,500,000 is formatted with "00.00" as "02.50".
                double itemTimeLenS = swayKeyFrameInfo.mItemTimeLen / Math.pow(10, 6);
                DecimalFormat df = new DecimalFormat("00.00");
                String str = df.format(itemTimeLenS);
                mItemTimeLenValueTextView.setText(str);

                if (swayKeyFrameInfo.existKeyFrame() == true)
                {
                    swayKeyFrameInfo.clearKeyFrame();
                    updateUI();
                }

                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
            @Override
            public void valueChangedEnd(float value) {
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;

                swayKeyFrameInfo.mItemTimeLen = (long)(value * Math.pow(10, 6));

                double itemTimeLenS = swayKeyFrameInfo.mItemTimeLen / Math.pow(10, 6);
                DecimalFormat df = new DecimalFormat("00.00");
                String str = df.format(itemTimeLenS);
                mItemTimeLenValueTextView.setText(str);

                if (swayKeyFrameInfo.existKeyFrame() == true)
                {
                    swayKeyFrameInfo.clearKeyFrame();
                    updateUI();
                }

                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
            }
        });
        // Right-aligned in the value column, whose width makeConstraint sizes to fit "20.00".
        mItemTimeLenValueTextView = new TextView(context);
        mItemTimeLenValueTextView.setId(View.generateViewId());
        mItemTimeLenValueTextView.setTextColor(Color.WHITE);
        mItemTimeLenValueTextView.setTextSize(12);
        mItemTimeLenValueTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mItemTimeLenValueTextView.setText("4");
        this.addView(mItemTimeLenValueTextView);



        // Apply builds the keyframes. genSwayKeyFrameInfo does nothing while keyframes already
        // exist, so delete, or a parameter change that clears them, must come first.
        mApplyTextView = new RoundBackgroundTextView(context);
        mApplyTextView.setId(View.generateViewId());
        mApplyTextView.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        mApplyTextView.mMsgTextView.setTextSize(12);
        mApplyTextView.mMsgTextView.setGravity(Gravity.CENTER);
        mApplyTextView.mMsgTextView.setText("应用");
        mApplyTextView.setBorderColor(ColorMagager.LKGREEN);
        this.addView(mApplyTextView);
        mApplyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                genSwayKeyFrameInfo();

            }
        });

        // Delete starts gray because no keyframes exist yet; updateUI turns it red once some do.
        mDeleteTextView = new RoundBackgroundTextView(context);
        mDeleteTextView.setId(View.generateViewId());
        mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
        mDeleteTextView.mMsgTextView.setTextSize(12);
        mDeleteTextView.mMsgTextView.setGravity(Gravity.CENTER);
        mDeleteTextView.mMsgTextView.setText("删除");
        mDeleteTextView.setBorderColor(0xFF666666);
        this.addView(mDeleteTextView);
        // Does nothing when there are no keyframes. Otherwise it pauses playback, clears the sway
        // keyframes and lets updateUI switch the button colors back.
        mDeleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
                if (swayKeyFrameInfo.existKeyFrame() == false) return;

                if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
                swayKeyFrameInfo.clearKeyFrame();
                updateUI();
            }
        });


        // The text and the arrow image both open the extra panel. makeConstraint hides them with
        // zero alpha while that panel is shown.
        mMoreTextView = new TextView(context);
        mMoreTextView.setId(View.generateViewId());
        mMoreTextView.setTextColor(Color.WHITE);
        mMoreTextView.setTextSize(12);
        mMoreTextView.setGravity(Gravity.CENTER);
        mMoreTextView.setText("更多");
        this.addView(mMoreTextView);
        // A tap is ignored while the panel is already shown. setShowMoreToolView(true) then
        // animates the panel in and disables the main controls.
        mMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowMoreToolView == true) return;

                setShowMoreToolView(true);
            }
        });

        mMoreImageView = new ImageView(context);
        mMoreImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMoreImageView.setId(View.generateViewId());
        // The arrow bitmap is set asynchronously through AllSmallTool, so the image view can
        // briefly be empty.
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.enter,mMoreImageView);
        this.addView(mMoreImageView);
        mMoreImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowMoreToolView == true) return;
                setShowMoreToolView(true);
            }
        });


        // Added before the title views. makeConstraint keeps it past the right edge until
        // mShowMoreToolView is true.
        mMoreBottomToolView = new MoreBottomToolView(context);
        mMoreBottomToolView.setId(View.generateViewId());
        this.addView(mMoreBottomToolView);



        // Gray 1 dp separator between the controls and the title bar. It is added to the layout
        // last, after the title and done views.
        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xFF555555);
        mTitleSplitLineView.setId(View.generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("自动摇摆");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        this.addView(mTitleTextView);

        // The done button in the title bar. No listener is set here, and the field is public.
        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        this.addView(mDoneView);

        // Children are drawn in the order they were added, so the separator is drawn after the
        // title and the done button.
        this.addView(mTitleSplitLineView);

        // The first pass measures text before the first layout, when getWidth() is still 0. The
        // pre-draw listener runs the constraints again before each frame, so the hidden panel's
        // width tracks the real width of this view. Returning true lets each frame draw.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }
    /**
     * Must be called before any user interaction or viewWillAppear. The same activity is handed on
     * to the extra panel.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity)
    {
        mEditImageActivity = editImageActivity;
        mMoreBottomToolView.setEditImageActivity(editImageActivity);
    }

    /**
     * Prepares the layer for sway editing. It clears coordinate, warp, falling and wave keyframes
     * and rewinds to 0, switches the window aspect mode, sets the sway flag, and loads every
     * control from the stored SwayKeyFrameInfo.
     */
    public void viewWillAppear()
    {
        // The timeline supplies the current PTS used to pick a keyframe, and is rewound when other
        // keyframes are dropped.
        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        LayerCoordKeyFrameInfo lcKeyFrameInfo = layerInfo.mLayerCoordKeyFrameInfo;
        WarpKeyFrameInfo warpKeyFrameInfo = layerInfo.mWarpKeyFrameInfo;
        // Sway keyframes cannot coexist with coordinate, warp, falling or wave keyframes, so those
        // are dropped and the timeline is reset to its start.
        if (lcKeyFrameInfo.existKeyFrame() || warpKeyFrameInfo.existKeyFrame()
                || layerInfo.mFallingKeyFrameInfo.existKeyFrame() || layerInfo.mWaveKeyFrameInfo.existKeyFrame())
        {
            // Clearing the activity's keyframes, resetting the render matrix, and moving both the
            // progress and the first thumbnail's PTS to 0 put the timeline back at its start.
            mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resetMatrix4();
            timelinePanelView.setProgress(0f);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS((long)(0));
        }

        // Split-line model 0 is switched off on the render view when it is on.
        if (mEditImageActivity.mTordeRixView.getSplitLineModel(0))
        {
            mEditImageActivity.mTordeRixView.setSplitLineModel(false, 0);
        }

        // Only a window aspect type other than 1 is converted, through RatioBottomToolView, and
        // the keyframes are then cleared with split-line model false. Calling this method again
        // once the type is 1 skips this step.
        if (WindowInfo.shareWindowInfo().mWindowAspectType != 1)
        {
            RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(mEditImageActivity);
            mEditImageActivity.clearKeyFrameWithSplitLineModel(false);
        }


        // Only the sway flag is set. The warp, falling and wave flags are cleared, and the render
        // view's falling state is switched off to match.
        layerInfo.isWarp = false;
        layerInfo.isSway = true;
        layerInfo.isFalling = false;
        layerInfo.isWave = false;

        mEditImageActivity.mTordeRixView.setIsFalling(false);

        // Only the button whose number equals mRoot ends up selected. A value outside 0 to 3
        // leaves all four unselected.
        mLeftSideButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRoot == 0);
        mTopSideButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRoot == 1);
        mRightSideButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRoot == 2);
        mBottomSideButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRoot == 3);

        // Axis buttons follow the same rule with mRotationType: 0 for X, 1 for Y, 2 for Z.
        mRotationXButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRotationType == 0);
        mRotationYButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRotationType == 1);
        mRotationZButton.setSelected(layerInfo.mSwayKeyFrameInfo.mRotationType == 2);


        // Sliders are restored with setCurrentValue_only, and the value labels are written
        // separately here.
        mAmplitudeSliderView.setCurrentValue_only(layerInfo.mSwayKeyFrameInfo.mAmplitude);
        mAmplitudeValueTextView.setText((int)layerInfo.mSwayKeyFrameInfo.mAmplitude + "");


        // Example: a stored 4,000,000 microseconds gives 4.0 on the slider and "04.00" on the
        // label.
        mItemTimeLenSliderView.setCurrentValue_only(layerInfo.mSwayKeyFrameInfo.mItemTimeLen / (float)Math.pow(10, 6));// μs转为秒
        double itemTimeLenS = layerInfo.mSwayKeyFrameInfo.mItemTimeLen / Math.pow(10, 6);
        DecimalFormat df = new DecimalFormat("00.00");
        String str = df.format(itemTimeLenS);
        mItemTimeLenValueTextView.setText(str);


        // The clockwise and counterclockwise buttons always get opposite states.
        mMoreBottomToolView.mClockwiseButton.setSelected(layerInfo.mSwayKeyFrameInfo.mClockwise);
        mMoreBottomToolView.mCounterclockwiseButton.setSelected(!layerInfo.mSwayKeyFrameInfo.mClockwise);
        mMoreBottomToolView.mAsymmetricalButton.setSelected(layerInfo.mSwayKeyFrameInfo.mAsymmetrical);
        mMoreBottomToolView.mAmplitude_1_SliderView.setCurrentValue_only(layerInfo.mSwayKeyFrameInfo.mAmplitude);
        mMoreBottomToolView.mAmplitude_1_ValueTextView.setText((int)layerInfo.mSwayKeyFrameInfo.mAmplitude + "");
        mMoreBottomToolView.mAmplitude_2_SliderView.setCurrentValue_only(layerInfo.mSwayKeyFrameInfo.mAmplitude2);
        mMoreBottomToolView.mAmplitude_2_ValueTextView.setText((int)layerInfo.mSwayKeyFrameInfo.mAmplitude2 + "");

        // Asymmetrical mode enables both amplitude sliders of the extra panel with a white
        // background. In symmetric mode they are disabled and gray, since the main amplitude
        // slider sets mAmplitude2 to -mAmplitude.
        if (layerInfo.mSwayKeyFrameInfo.mAsymmetrical == true)
        {
            mMoreBottomToolView.mAmplitude_1_SliderView.setEnabled(true);
            mMoreBottomToolView.mAmplitude_2_SliderView.setEnabled(true);
            mMoreBottomToolView.mAmplitude_1_SliderView.setBgColor(Color.WHITE);
            mMoreBottomToolView.mAmplitude_2_SliderView.setBgColor(Color.WHITE);
        }
        else
        {
            mMoreBottomToolView.mAmplitude_1_SliderView.setEnabled(false);
            mMoreBottomToolView.mAmplitude_2_SliderView.setEnabled(false);
            mMoreBottomToolView.mAmplitude_1_SliderView.setBgColor(0xFF666666);
            mMoreBottomToolView.mAmplitude_2_SliderView.setBgColor(0xFF666666);
        }


        // Picks the grid to display: the warp info of the keyframe item for the current PTS when
        // keyframes exist, otherwise a fresh undeformed grid.
        WarpInfo curveWarpInfo;
        if (layerInfo.mSwayKeyFrameInfo.existKeyFrame())
        {
            // With keyframes, the node slider takes the number of stored split lines, for example
            // 5 lines gives the slider 5 and the label 4.
            mNumberOfNodeSliderView.setCurrentValue_only(layerInfo.mSwayKeyFrameInfo.mSplitLineList.size());

            // The sway view is given the stored list object itself, not a copy, so later edits to
            // it through the view change the stored lines as well.
            mEditImageActivity.mSwayViewsManager.mView.setSplitLineList(layerInfo.mSwayKeyFrameInfo.mSplitLineList);

            mNumberOfNodeValueTextView.setText((layerInfo.mSwayKeyFrameInfo.mSplitLineList.size() - 1) + "");

            long itemPTS = timelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            curveWarpInfo = layerInfo.mSwayKeyFrameInfo.getKeyFrameItem(itemPTS).getWarpInfo();
        }
        else
        {
            // Without keyframes, the defaults are restored: 4 split lines, label 3, placed from
            // the stored root side. The new identity grid also becomes mInitWarInfo.
            mNumberOfNodeSliderView.setCurrentValue_only(4);
            mNumberOfNodeValueTextView.setText("3");
            resetSplitLineList(4, layerInfo.mSwayKeyFrameInfo.mRoot);
            curveWarpInfo = getIdentityWarInfo();
            mInitWarInfo = curveWarpInfo;
        }
        // 性能优先选项
        if (curveWarpInfo.getX_values().size() < 20)
        {
            // A grid with fewer than 20 x values selects the performance-first button.
            // getIdentityWarInfo reads that button to choose 10 divisions instead of 20. This step
            // only ever selects it; it never deselects it.
            mMoreBottomToolView.mPerformanceFirstButton.setSelected(true);
        }
        // 压力点
        mEditImageActivity.mTordeRixView.setXYValues(curveWarpInfo.getX_values(), curveWarpInfo.getY_values());
        if (curveWarpInfo.mWarpPointArrayList.size() > 0)
        {
            // Each warp point is passed through its own operation list, using the window aspect.
            float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
            ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(curveWarpInfo.mWarpPointArrayList, curveWarpInfo.mPointOperationList_List, windowAspect);
            // The transformed points are flattened into x, y, z triples, so for example 121 points
            // give a 363-float array. The count passed alongside is the number of points, not
            // floats.
            float[] points = new float[pointArrayList.size() * 3];
            int n = 0;
            for (int i = 0; i < pointArrayList.size(); i++) { points[n] = pointArrayList.get(i).x; n++; points[n] = pointArrayList.get(i).y; n++; points[n] = pointArrayList.get(i).z; n++;}
            mEditImageActivity.mTordeRixView.setWarpPoints(points, pointArrayList.size());
        }





        // Recolors the apply and delete buttons, restores split lines if the view has none, and
        // sends the points again from the same source.
        updateUI();

    }

    /**
     * Builds numberOfNode evenly spaced split lines across the normalized range -1 to 1, each
     * spanning the full other axis. Index 0 is always the line at the root side. Vertical lines
     * are used for left and right roots, horizontal ones for top and bottom.
     */
    public void resetSplitLineList(int numberOfNode, int rootSide)
    {
        // A new list is built, so the list the view held until now is not edited in place.
        ArrayList<SwaySplitLine> splitLineList_temp = new ArrayList<SwaySplitLine>();
        for (int i = 0; i < numberOfNode; i++)
        {
            SwaySplitLine splitLine = new SwaySplitLine();
            float v;
            if (rootSide == 0)
            {
                // Left root: x steps from -1 upward. With 4 nodes the step is 2/3, giving x = -1,
                // -1/3, 1/3, 1, each line running from y = -1 to y = 1 with its center at y = 0.
                v = -1 + i * (2 / (float)(numberOfNode - 1));
                splitLine.centerPoint = new PointF(v, 0);
                splitLine.point1 = new PointF(v, -1);
                splitLine.point2 = new PointF(v, 1);
            }
            else if (rootSide == 1)
            {
                // Top root: y steps down from 1, so with 4 nodes the lines sit at y = 1, 1/3,
                // -1/3, -1.
                v = 1 - i * (2 / (float)(numberOfNode - 1));
                splitLine.centerPoint = new PointF(0, v);
                splitLine.point1 = new PointF(-1, v);
                splitLine.point2 = new PointF(1, v);
            }
            else if (rootSide == 2)
            {
                // Right root: x steps down from 1, mirroring the left-root case.
                v = 1 - i * (2 / (float)(numberOfNode - 1));
                splitLine.centerPoint = new PointF(v, 0);
                splitLine.point1 = new PointF(v, -1);
                splitLine.point2 = new PointF(v, 1);
            }
            else if (rootSide == 3)
            {
                // Bottom root: y steps up from -1, mirroring the top-root case.
                v = -1 + i * (2 / (float)(numberOfNode - 1));
                splitLine.centerPoint = new PointF(0, v);
                splitLine.point1 = new PointF(-1, v);
                splitLine.point2 = new PointF(1, v);
            }
            splitLineList_temp.add(splitLine);
        }

        // The stored list is emptied and the new lines go only to the view. genSwayKeyFrameInfo
        // stores the view's own list object in mSplitLineList, so this clear can empty the list
        // the view held until now. The view is given the fresh list right after.
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.mSplitLineList.clear();
        mEditImageActivity.mSwayViewsManager.mView.setSplitLineList(splitLineList_temp);
    }

    /**
     * Sets the root side to 0. Choosing the side that is already selected does nothing. Otherwise
     * the four buttons are synced, the lines are rebuilt for the truncated node count, and
     * keyframes are cleared, since their band layout no longer fits.
     */
    private void leftClick()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
        // This early return also skips the clear, so tapping the current side keeps existing
        // keyframes.
        if (swayKeyFrameInfo.mRoot == 0) return;

        swayKeyFrameInfo.mRoot = 0;
        mLeftSideButton.setSelected(swayKeyFrameInfo.mRoot == 0);
        mTopSideButton.setSelected(swayKeyFrameInfo.mRoot == 1);
        mRightSideButton.setSelected(swayKeyFrameInfo.mRoot == 2);
        mBottomSideButton.setSelected(swayKeyFrameInfo.mRoot == 3);

        resetSplitLineList((int)mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.clearKeyFrame();
        updateUI();
    }
    /**
     * Same steps as leftClick, for root side 1.
     */
    private void topClick()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot == 1) return;

        swayKeyFrameInfo.mRoot = 1;
        mLeftSideButton.setSelected(swayKeyFrameInfo.mRoot == 0);
        mTopSideButton.setSelected(swayKeyFrameInfo.mRoot == 1);
        mRightSideButton.setSelected(swayKeyFrameInfo.mRoot == 2);
        mBottomSideButton.setSelected(swayKeyFrameInfo.mRoot == 3);

        resetSplitLineList((int)mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.clearKeyFrame();
        updateUI();
    }
    /**
     * Same steps as leftClick, for root side 2.
     */
    private void rightClick()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot == 2) return;

        swayKeyFrameInfo.mRoot = 2;
        mLeftSideButton.setSelected(swayKeyFrameInfo.mRoot == 0);
        mTopSideButton.setSelected(swayKeyFrameInfo.mRoot == 1);
        mRightSideButton.setSelected(swayKeyFrameInfo.mRoot == 2);
        mBottomSideButton.setSelected(swayKeyFrameInfo.mRoot == 3);

        resetSplitLineList((int)mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.clearKeyFrame();
        updateUI();
    }
    /**
     * Same steps as leftClick, for root side 3.
     */
    private void bottomClick()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRoot == 3) return;

        swayKeyFrameInfo.mRoot = 3;
        mLeftSideButton.setSelected(swayKeyFrameInfo.mRoot == 0);
        mTopSideButton.setSelected(swayKeyFrameInfo.mRoot == 1);
        mRightSideButton.setSelected(swayKeyFrameInfo.mRoot == 2);
        mBottomSideButton.setSelected(swayKeyFrameInfo.mRoot == 3);

        resetSplitLineList((int)mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
        swayKeyFrameInfo.clearKeyFrame();
        updateUI();
    }

    /**
     * Brings the panel and the preview in line with the current sway state. It recolors the
     * buttons, makes sure the sway view has split lines, and sends the warp points of the current
     * base or keyframe grid to mTordeRixView.
     */
    public void updateUI()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;


        // With keyframes, apply is grayed, because genSwayKeyFrameInfo would return at once, and
        // delete is red. Without keyframes, apply is green and delete gray.
        if (swayKeyFrameInfo.existKeyFrame())
        {
            mApplyTextView.mMsgTextView.setTextColor(0xFF666666);
            mApplyTextView.setBorderColor(0xFF666666);
            mDeleteTextView.mMsgTextView.setTextColor(ColorMagager.RED);
            mDeleteTextView.setBorderColor(ColorMagager.RED);
        }
        else
        {
            mApplyTextView.mMsgTextView.setTextColor(ColorMagager.GREEN);
            mApplyTextView.setBorderColor(ColorMagager.GREEN);
            mDeleteTextView.mMsgTextView.setTextColor(0xFF666666);
            mDeleteTextView.setBorderColor(0xFF666666);
        }


        // Split lines are restored only when the view's list is null or empty.
        if (mEditImageActivity.mSwayViewsManager.mView.getSplitLineList() == null || mEditImageActivity.mSwayViewsManager.mView.getSplitLineList().size() == 0)
        {
            // At least two lines are needed to form one band. A shorter stored list is replaced by
            // evenly spaced lines built from the slider and the stored root.
            if (swayKeyFrameInfo.mSplitLineList.size() >= 2)
            {
                mEditImageActivity.mSwayViewsManager.mView.setSplitLineList(swayKeyFrameInfo.mSplitLineList);
            }
            else
            {
                resetSplitLineList((int)mNumberOfNodeSliderView.getCurrentValue(), swayKeyFrameInfo.mRoot);
            }
        }
        // The sway view is redrawn even when its lines did not change, so it reflects any state
        // changed before this call.
        mEditImageActivity.mSwayViewsManager.mView.invalidate();






        // The undeformed base grid is created lazily here if nothing has set it yet.
        WarpInfo curveWarpInfo = mInitWarInfo;
        if (curveWarpInfo == null)
        {
            curveWarpInfo = getIdentityWarInfo();
            mInitWarInfo = curveWarpInfo;
        }
        // With keyframes, the preview shows the warp info of the keyframe item that
        // getKeyFrameItem returns for the current timeline PTS.
        if (swayKeyFrameInfo.existKeyFrame())
        {
            long currentPTS = mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
            curveWarpInfo = swayKeyFrameInfo.getKeyFrameItem(currentPTS).getWarpInfo();
        }


        // 压力点
        if (curveWarpInfo.mWarpPointArrayList.size() > 0)
        {
            // Same flattening as in viewWillAppear: each point passes through its operation list,
            // then is packed as x, y, z floats.
            float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
            ArrayList<CCPoint3D> pointArrayList = WarpInfo.point3DListMultiplyOperationList_List(curveWarpInfo.mWarpPointArrayList, curveWarpInfo.mPointOperationList_List, windowAspect);
            float[] points = new float[pointArrayList.size() * 3];
            int n = 0;
            for (int i = 0; i < pointArrayList.size(); i++) { points[n] = pointArrayList.get(i).x; n++; points[n] = pointArrayList.get(i).y; n++; points[n] = pointArrayList.get(i).z; n++;}
            mEditImageActivity.mTordeRixView.setWarpPoints(points, pointArrayList.size());
        }

    }

    /**
     * Does nothing when the axis is already selected. Otherwise it stores the new axis, syncs the
     * three buttons, clears keyframes if any exist, and pauses playback.
     */
    private void setRotationType(int rotationType)
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
        if (swayKeyFrameInfo.mRotationType == rotationType) return;
        
        swayKeyFrameInfo.mRotationType = rotationType;
        mRotationXButton.setSelected(swayKeyFrameInfo.mRotationType == 0);
        mRotationYButton.setSelected(swayKeyFrameInfo.mRotationType == 1);
        mRotationZButton.setSelected(swayKeyFrameInfo.mRotationType == 2);

        // Keyframes are cleared because each one holds point operations of the old axis type.
        if (swayKeyFrameInfo.existKeyFrame())
        {
            swayKeyFrameInfo.clearKeyFrame();
            updateUI();
        }

        if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);
    }

    /**
     * Turns the current split lines and parameters into sway keyframes. For each band between
     * adjacent lines it builds a WarpKeyFrameInfo with three items at a band-specific start time:
     * rotation a, then b half a cycle later, then a again one cycle later. The bands' points
     * rotate about the center of the band's root-side line.
     */
    public void genSwayKeyFrameInfo()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;
        // Returns while keyframes exist, so apply cannot stack a second set.
        // updateSwayKeyFrameInfo clears first to force a rebuild.
        if (swayKeyFrameInfo.existKeyFrame() == true) return;
        if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);


        // 切线
        ArrayList<SwaySplitLine> splitLineList = mEditImageActivity.mSwayViewsManager.mView.getSplitLineList();
        // With fewer than two lines there is no band, and the method returns before touching the
        // stored state.
        if (splitLineList.size() < 2) return;
        swayKeyFrameInfo.clearKeyFrame();
        // The view's list object is stored by reference, so the stored lines and the lines on
        // screen are the same objects from here on.
        swayKeyFrameInfo.mSplitLineList = splitLineList;

        // 初始压力点
        if (mInitWarInfo == null) mInitWarInfo = getIdentityWarInfo();
        // All keyframes copy this grid. Its point order matches mPointOperationList_List by index,
        // which the band index lists rely on.
        swayKeyFrameInfo.mInitWarpInfo = mInitWarInfo;
        Log.v("FP", "swayKeyFrameInfo.mInitWarpInfo.getX_values().size() = " + swayKeyFrameInfo.mInitWarpInfo.getX_values().size());
        // Entry n lists the indices of grid points in band n and in every band farther from the
        // root.
        ArrayList<ArrayList<Integer>> warpPointIndexList_List = getWarpPointIndexList_List(splitLineList, mInitWarInfo);


        // Example, symmetric and clockwise with amplitude 4: a = -4, b = 4. Asymmetric and
        // counterclockwise with amplitudes 10 and -6: a = 10, b = -6. Clockwise negates both.
        float a = 0, b = 0;
        if (swayKeyFrameInfo.mAsymmetrical == true)
        {
            a = +swayKeyFrameInfo.mAmplitude;
            b = +swayKeyFrameInfo.mAmplitude2;
            if (swayKeyFrameInfo.mClockwise == true) { a = -a; b = -b;}
        }
        else
        {
            a = +swayKeyFrameInfo.mAmplitude;
            // In symmetric mode b is always the mirror of a, whatever mAmplitude2 holds.
            if (swayKeyFrameInfo.mClockwise == true) { a = -a;}
            b = -a;
        }

        // Starts as R so that an mRotationType outside 0 to 2 falls back to the Z-axis operation.
        int operationType = PointOperation.OperationType_R;
        if (swayKeyFrameInfo.mRotationType == 0) operationType = PointOperation.OperationType_RX;
        else if (swayKeyFrameInfo.mRotationType == 1) operationType = PointOperation.OperationType_RY;
        else if (swayKeyFrameInfo.mRotationType == 2) operationType = PointOperation.OperationType_R;


        // Reused on each pass of the loop below, which walks the bands from the last one down to
        // band 0.
        WarpKeyFrameItem warpKeyFrameItem0;
        WarpKeyFrameItem warpKeyFrameItem1;
        WarpKeyFrameItem warpKeyFrameItem2;
        WarpKeyFrameInfo warpKeyFrameInfo;

        // 最后一个切线没有对应的区域 下一个切线是它的边界线 所以循环次数为切线数-1
        for (int n = splitLineList.size() - 2; n >= 0; n--)
        {
            ArrayList<Integer> warpPointIndexList = warpPointIndexList_List.get(n);// 先把此编号压力点索引列表取出来
            SwaySplitLine splitLine = splitLineList.get(n);
            // The center of the band's root-side line is the pivot for every rotation of this
            // band.
            PointF v = splitLine.centerPoint;

            // Bands start one sixth of a cycle apart. With mItemTimeLen = 4,000,000, the float
            // quotient truncates to 666,666, so band 2 starts at 1,333,332 microseconds. Band 0
            // starts at 0.
            long itemPTS = (long)n * (long)(swayKeyFrameInfo.mItemTimeLen / 6.0f);
            // (1) 增加节点0 - 正时针
            warpKeyFrameItem0 = new WarpKeyFrameItem();
            // All three items use curve style 4 and the layer's sensitivity.
            warpKeyFrameItem0.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);
            // First item of the band: rotation a at the band's start time.
            warpKeyFrameItem0.mPTS = itemPTS;
            // 增加初始点操作列表到每个点
            WarpInfo warpInfo_item0 = mInitWarInfo.copy();


            // One rotation operation is appended to each point in the band's list. Because the
            // list includes the outer bands, those points swing with this band too. Each operation
            // gets a new PointF rather than sharing the line's center object.
            for (int i = 0; i < warpPointIndexList.size(); i++)
            {
                PointOperation pointOperation = new PointOperation();
                pointOperation.mOperationType = operationType;
                pointOperation.mRotation = a;
                pointOperation.mCenterPoint = new PointF(v.x, v.y);

                int warpPointIndex = warpPointIndexList.get(i);
                // The point index selects the operation list in this item's own copy of the grid,
                // so other items and mInitWarInfo are not changed.
                ArrayList<PointOperation> pointOperationList = warpInfo_item0.mPointOperationList_List.get(warpPointIndex);
                WarpInfo.appendPointOperation(pointOperationList, pointOperation);
            }
            // The item takes the copied grid with its added operations.
            warpKeyFrameItem0.setWarpInfo(warpInfo_item0);









            // (2) 增加下一节点 - 逆时针
            warpKeyFrameItem1 = new WarpKeyFrameItem();
            warpKeyFrameItem1.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);
            // Second item: rotation b half a cycle later. The half cycle uses long division, for
            // example 4,000,000 / 2 = 2,000,000.
            warpKeyFrameItem1.mPTS = itemPTS + swayKeyFrameInfo.mItemTimeLen / 2;
            // 增加 逆指针 的pointOperationList
            WarpInfo warpInfo_item1 = mInitWarInfo.copy();

            for (int i = 0; i < warpPointIndexList.size(); i++)
            {
                PointOperation pointOperation = new PointOperation();
                pointOperation.mOperationType = operationType;
                // Same loop as the first item, but with angle b.
                pointOperation.mRotation = b;
                pointOperation.mCenterPoint = new PointF(v.x, v.y);
                int warpPointIndex = warpPointIndexList.get(i);
                ArrayList<PointOperation> pointOperationList = warpInfo_item1.mPointOperationList_List.get(warpPointIndex);
                WarpInfo.appendPointOperation(pointOperationList, pointOperation);
            }
            // Middle keyframe of the swing.
            warpKeyFrameItem1.setWarpInfo(warpInfo_item1);











            // (3) 增加下一节点 - 正时针
            warpKeyFrameItem2 = new WarpKeyFrameItem();
            warpKeyFrameItem2.setCurveStyle(4, swayKeyFrameInfo.mSensitivity);
            // Third item: rotation a again one full cycle after the start, so the band swings a to
            // b to a. For band 0 with a 4 s cycle: 0, 2,000,000 and 4,000,000 microseconds.
            warpKeyFrameItem2.mPTS = itemPTS + swayKeyFrameInfo.mItemTimeLen;
            // 增加 正时针 的pointOperationList
            WarpInfo warpInfo_item2 = mInitWarInfo.copy();

            for (int i = 0; i < warpPointIndexList.size(); i++)
            {
                PointOperation pointOperation = new PointOperation();
                pointOperation.mOperationType = operationType;
                // Same loop as the first item, with angle a.
                pointOperation.mRotation = a;
                pointOperation.mCenterPoint = new PointF(v.x, v.y);
                int warpPointIndex = warpPointIndexList.get(i);
                ArrayList<PointOperation> pointOperationList = warpInfo_item2.mPointOperationList_List.get(warpPointIndex);
                WarpInfo.appendPointOperation(pointOperationList, pointOperation);
            }
            // Last keyframe of the swing.
            warpKeyFrameItem2.setWarpInfo(warpInfo_item2);
            // 组合出一个warpKeyFrameInfo
            warpKeyFrameInfo = new WarpKeyFrameInfo();
            // Items are added in time order: start, half cycle, full cycle.
            warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem0);
            warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem1);
            warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem2);

            // Because the loop counts down, the list ends up with the last band first. With 4
            // lines the order is band 2, 1, 0.
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);
        }




        // Marks the layer as sway again after generation. isWave is not changed here.
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isWarp = false;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isSway = true;
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().isFalling = false;

        // Apply turns gray and delete red, and the preview shows the keyframe grid at the current
        // PTS.
        updateUI();
    }

    /**
     * Rebuilds the keyframes from the current settings. Clearing first gets past the
     * existing-keyframe early return in genSwayKeyFrameInfo.
     */
    public void updateSwayKeyFrameInfo()
    {
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo.clearKeyFrame();
        genSwayKeyFrameInfo();

    }



    /**
     * Shows or hides the extra panel with a 250 ms animated relayout. Showing disables the root
     * side controls, the "more" controls and the three main sliders. The rotation axis buttons are
     * not disabled here.
     */
    public void setShowMoreToolView(boolean showMoreToolView)
    {
        if (mEditImageActivity.getPlaying()) mEditImageActivity.setPlaying(false);

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);

        // The flag is set before makeConstraint, which reads it to place the panel.
        // beginDelayedTransition records the current layout first, so the change animates.
        mShowMoreToolView = showMoreToolView;
        TransitionManager.beginDelayedTransition(this,autoTransition);
        makeConstraint();


        if (showMoreToolView == true)
        {
            // While the panel is shown, the root side buttons and their labels ignore input.
            mLeftSideButton.setEnabled(false); mLeftSideTextView.setEnabled(false);
            mTopSideButton.setEnabled(false); mTopSideTextView.setEnabled(false);
            mRightSideButton.setEnabled(false); mRightSideTextView.setEnabled(false);
            mBottomSideButton.setEnabled(false); mBottomSideTextView.setEnabled(false);

            // The "more" controls and the three sliders are disabled too, and further down the
            // "more" controls are hidden by alpha.
            mMoreTextView.setEnabled(false);
            mMoreImageView.setEnabled(false);
            mNumberOfNodeSliderView.setEnabled(false);
            mAmplitudeSliderView.setEnabled(false);
            mItemTimeLenSliderView.setEnabled(false);

            // makeConstraint sets the same alpha values, so both places keep the "more" controls
            // invisible while the panel is shown.
            mMoreTextView.setAlpha(0.0f);
            mMoreImageView.setImageAlpha(0);
        }
        else
        {
            mLeftSideButton.setEnabled(true); mLeftSideTextView.setEnabled(true);
            mTopSideButton.setEnabled(true); mTopSideTextView.setEnabled(true);
            mRightSideButton.setEnabled(true); mRightSideTextView.setEnabled(true);
            mBottomSideButton.setEnabled(true); mBottomSideTextView.setEnabled(true);

            mMoreTextView.setEnabled(true);
            mMoreImageView.setEnabled(true);
            mNumberOfNodeSliderView.setEnabled(true);
            mAmplitudeSliderView.setEnabled(true);
            mItemTimeLenSliderView.setEnabled(true);

            mMoreTextView.setAlpha(1.0f);
            mMoreImageView.setImageAlpha(0xff);
        }
    }



    /**
     * Builds an undeformed grid of warp points over the normalized area. Points are listed row by
     * row, y in the outer loop and x in the inner, so point index = row * x_values.size() +
     * column. Each point has z = 0 and an empty operation list at the same index.
     */
    WarpInfo getIdentityWarInfo()
    {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();

        WarpInfo curveWarpInfo = new WarpInfo(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect());
        // 20 divisions normally, 10 when the performance-first button of the extra panel is
        // selected.
        int shuoFaCounts = 20;
        if (mMoreBottomToolView.mPerformanceFirstButton.getSelected() == true) shuoFaCounts = 10; // 性能优先
        // The grid bounds sit 0.0001 inside ±1, which keeps the outermost grid points just inside
        // the ±1 lines that resetSplitLineList places at the root and far edges.
        curveWarpInfo.reset(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect(), shuoFaCounts, shuoFaCounts, -1f + 0.0001f, 1f - 0.0001f, -1f + 0.0001f, 1f - 0.0001f);

        ArrayList<CCPoint3D> pointList = new ArrayList<CCPoint3D>();
        ArrayList<ArrayList<PointOperation>> pointOperationList_List = new ArrayList<ArrayList<PointOperation>>();

        ArrayList<Float> x_values = curveWarpInfo.getX_values();
        ArrayList<Float> y_values = curveWarpInfo.getY_values();

        // Example: with 11 x values and 11 y values there are 121 points, and index 12 is (x[1],
        // y[1]).
        for (int n1 = 0; n1 < y_values.size(); n1++)
        {
            float y = y_values.get(n1);
            for (int n2 = 0; n2 < x_values.size(); n2++)
            {
                float x = x_values.get(n2);

                CCPoint3D point3D = new CCPoint3D();
                point3D.x = x; point3D.y = y; point3D.z = 0.0f;
                pointList.add(point3D);

                // One empty operation list per point keeps the two lists the same length.
                // genSwayKeyFrameInfo looks up operation lists by point index.
                ArrayList<PointOperation> pointOperationList = new ArrayList<PointOperation>();
                pointOperationList_List.add(pointOperationList);
            }
        }

        curveWarpInfo.mWarpPointArrayList = pointList;
        curveWarpInfo.mPointOperationList_List = pointOperationList_List;

        return curveWarpInfo;
    }

    /**
     * Returns a copy of warpInfo with the same operation list applied to every point, leaving the
     * original unchanged.
     */
    public static WarpInfo warpInfoPointMultiplyOperationList(WarpInfo warpInfo, ArrayList<PointOperation> operationList, float windowAspect)
    {
        WarpInfo curveWarpInfo = warpInfo.copy();
        for (int i = 0; i < curveWarpInfo.mWarpPointArrayList.size(); i++)
        {
            CCPoint3D point = curveWarpInfo.mWarpPointArrayList.get(i);
            // Each transformed point replaces its original at the same index of the copy, so the
            // point order is kept.
            point = WarpInfo.pointMultiplyOperationList(point, operationList, WindowInfo.shareWindowInfo().getWindowAspect());
            curveWarpInfo.mWarpPointArrayList.set(i, point);
        }
        return curveWarpInfo;
    }

    /**
     * For each band between split lines n and n+1, collects the indices of the grid points that
     * lie inside it. Each band's list then gains the indices from all bands farther from the root.
     * The result has one entry per band, with index n for band n.
     */
    ArrayList<ArrayList<Integer>> getWarpPointIndexList_List(ArrayList<SwaySplitLine> splitLineList, WarpInfo warpInfo)
    {
        ArrayList<ArrayList<Integer>> warpPointIndexList_List = new ArrayList<ArrayList<Integer>>();
        // Walks from the outermost band toward the root, so the outer band's cumulative list is
        // ready before the next band needs it.
        for (int n = splitLineList.size() - 2; n >= 0 ; n--)
        {
            SwaySplitLine swaySplitLine = splitLineList.get(n);
            // 边界
            ArrayList<PointF> boundary = new ArrayList<PointF>(); // 用于保存各个节点控制点或者切线点所构字的闭区域 以便在 其中一个闭区域 查找 内部的压力点
            // Line n's points are taken as point1, center, point2, and line n+1's in reverse
            // (point2, center, point1), giving a non-crossing loop. For a left root with lines at
            // x = -1 and -1/3, this is the rectangle x from -1 to -1/3, y from -1 to 1.
            boundary.add(swaySplitLine.point1);
            boundary.add(swaySplitLine.centerPoint);
            boundary.add(swaySplitLine.point2);
            // next
            SwaySplitLine nextSwaySplitLine = splitLineList.get(n + 1);
            boundary.add(nextSwaySplitLine.point2);
            boundary.add(nextSwaySplitLine.centerPoint);
            boundary.add(nextSwaySplitLine.point1);
            // pnpoly takes separate x and y arrays.
            float[] boundary_x = new float[boundary.size()];
            float[] boundary_y = new float[boundary.size()];
            for (int i = 0; i < boundary.size(); i++) { boundary_x[i] = boundary.get(i).x; boundary_y[i] = boundary.get(i).y; }

            // Every grid point is tested against this band's polygon, so the cost is the number of
            // points times the number of bands.
            ArrayList<Integer> warpPointIndexList = new ArrayList<Integer>();
            for (int index = 0; index < warpInfo.mWarpPointArrayList.size(); index++)
            {
                CCPoint3D point3D = warpInfo.mWarpPointArrayList.get(index);
                PointF v = new PointF(point3D.x, point3D.y);

                // 判断是否在边界围成的闭合区域内
                if (pnpoly(boundary.size(), boundary_x, boundary_y, v.x, v.y) == true)
                {
                    // A point on a line shared by two bands can be found inside both, since pnpoly
                    // treats vertex hits as inside. Its index can then appear more than once in a
                    // cumulative list.
                    warpPointIndexList.add(index);
                }
            }

            // Entry 0 at this point is band n+1's list, which already includes every band beyond
            // it. Appending it makes this band's list cover everything from band n outward.
            if (warpPointIndexList_List.size() > 0)
            {
                ArrayList<Integer> rightNodePointsList = warpPointIndexList_List.get(0);
                for (int i = 0; i < rightNodePointsList.size(); i++)
                {
                    int warpPointIndex = rightNodePointsList.get(i);
                    warpPointIndexList.add(warpPointIndex);
                }
            }

            // Inserting at the front gives the final list the same order as the bands. With 4
            // left-root lines, entry 0 holds every point, entry 1 the points from x = -1/3
            // outward, and entry 2 those from x = 1/3.
            warpPointIndexList_List.add(0, warpPointIndexList);
        }

        // Contains splitLineList.size() - 1 lists. genSwayKeyFrameInfo reads entries 0 to size -
        // 2.
        return warpPointIndexList_List;
    }

    /**
     * Returns true if the point lies inside the polygon, or within 1e-6 of one of its vertices. It
     * uses a bounding-box reject, then an even-odd ray cast to the right. nvert must be at least
     * 1.
     */
    boolean pnpoly(int nvert, float[] vertx, float[] verty, float testx, float testy)
    {
        // Min and max start at vertex 0. A value cannot be both below the minimum and above the
        // maximum, so else-if catches every extreme.
        float minX = vertx[0], maxX = vertx[0];
        float minY = verty[0], maxY = verty[0];
        for (int i = 1; i < nvert; i++)
        {
            if (vertx[i] < minX) minX = vertx[i];
            else if (vertx[i] > maxX) maxX = vertx[i];

            if (verty[i] < minY) minY = verty[i];
            else if (verty[i] > maxY) maxY = verty[i];
        }

        for (int i = 0; i < nvert; i++)
        {
            // Vertex hits count as inside before any other test. Grid points placed exactly on a
            // split line's endpoints or center are therefore assigned to the band.
            if (Math.abs(testx - vertx[i]) < 1e-6 && Math.abs(testy - verty[i]) < 1e-6)
            {
                return true;
            }
        }

        // A point outside the bounding box cannot be inside, so the ray cast is skipped.
        if (testx < minX || testx > maxX || testy < minY || testy > maxY) return false;

        boolean c = false;
        // j trails i by one, wrapping from the last vertex to the first, so every edge including
        // the closing one is visited once.
        for (int i = 0, j = nvert-1; i < nvert; j = i++)
        {
            // Only edges that cross the horizontal line through the point count. A horizontal edge
            // never passes this test, so the division below never has a zero denominator.
            if ((verty[i] > testy) != (verty[j] > testy))
            {
                // Toggles when the edge crosses to the right of the point. Example: a band from x
                // = -1 to -1/3 and the point (-0.5, 0.2). Only the right edge at x = -1/3
                // qualifies, giving one toggle, so the result is inside.
                if (testx < (vertx[j]-vertx[i]) * (testy-verty[i]) / (verty[j]-verty[i]) + vertx[i])
                    c = !c;
            }
        }
        return c;
    }


    /**
     * Lays out all children in code on every call, then applies the result and syncs the "more"
     * controls' alpha. It runs in the constructor, before every draw, and from
     * setShowMoreToolView.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();



        // The left label column takes the widest of the five row hint texts plus 2 dp, so all rows
        // line up.
        int leftHintTextWidth = (int)mAmplitudeHintTextView.getPaint().measureText(mAmplitudeHintTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, getContext());
        int itemTimeLenHintTextWidth = (int)mItemTimeLenHintTextView.getPaint().measureText(mItemTimeLenHintTextView.getText().toString());
        if (leftHintTextWidth < itemTimeLenHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext())) leftHintTextWidth = itemTimeLenHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext());
        int numberOfNodeHintTextWidth = (int)mNumberOfNodeHintTextView.getPaint().measureText(mNumberOfNodeHintTextView.getText().toString());
        if (leftHintTextWidth < numberOfNodeHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext())) leftHintTextWidth = numberOfNodeHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext());
        int swayTypeHintTextWidth = (int)mSwayTypeHintTextView.getPaint().measureText(mSwayTypeHintTextView.getText().toString());
        if (leftHintTextWidth < swayTypeHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext())) leftHintTextWidth = swayTypeHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext());
        int rootSideHintTextWidth = (int)mRootSideHintTextView.getPaint().measureText(mRootSideHintTextView.getText().toString());
        if (leftHintTextWidth < rootSideHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext())) leftHintTextWidth = rootSideHintTextWidth + ConstraintTool.dpToPx(2.0f, getContext());

        // The right value column is sized to fit "20.00", which is as wide as the widest
        // cycle-length label, so every value label shares one width.
        int rightHintTextWidth = (int)mAmplitudeValueTextView.getPaint().measureText("20.00") + ConstraintTool.dpToPx(2.0f, getContext());






        // 根部
        constraintSet.connect(mRootSideHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        // Top row, 30 dp tall. Each of the five rows below hangs from the bottom of the row above
        // it.
        constraintSet.constrainWidth(mRootSideHintTextView.getId(), leftHintTextWidth);
        constraintSet.connect(mRootSideHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0f, this.getContext()));
        constraintSet.constrainHeight(mRootSideHintTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        // Each radio button is 13 dp wide with 5 dp before it, and its label follows with no gap
        // at its measured text width plus 2 dp.
        int spacing_2 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mLeftSideButton.getId(), ConstraintSet.LEFT,mRootSideHintTextView.getId(), ConstraintSet.RIGHT, spacing_2);
        constraintSet.constrainWidth(mLeftSideButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mLeftSideButton.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mLeftSideButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_3 = ConstraintTool.dpToPx(0.0f, this.getContext());
        int whidth = (int)mLeftSideTextView.getPaint().measureText(mLeftSideTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mLeftSideTextView.getId(), ConstraintSet.LEFT,mLeftSideButton.getId(), ConstraintSet.RIGHT, spacing_3);
        constraintSet.constrainWidth(mLeftSideTextView.getId(), whidth);
        constraintSet.connect(mLeftSideTextView.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mLeftSideTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));

        int spacing_4 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mTopSideButton.getId(), ConstraintSet.LEFT,mLeftSideTextView.getId(), ConstraintSet.RIGHT, spacing_4);
        constraintSet.constrainWidth(mTopSideButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mTopSideButton.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mTopSideButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_5 = ConstraintTool.dpToPx(0.0f, this.getContext());
        whidth = (int)mTopSideTextView.getPaint().measureText(mTopSideTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mTopSideTextView.getId(), ConstraintSet.LEFT,mTopSideButton.getId(), ConstraintSet.RIGHT, spacing_5);
        constraintSet.constrainWidth(mTopSideTextView.getId(), whidth);
        constraintSet.connect(mTopSideTextView.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mTopSideTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_6 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mRightSideButton.getId(), ConstraintSet.LEFT,mTopSideTextView.getId(), ConstraintSet.RIGHT, spacing_6);
        constraintSet.constrainWidth(mRightSideButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mRightSideButton.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRightSideButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_7 = ConstraintTool.dpToPx(0.0f, this.getContext());
        whidth = (int)mRightSideTextView.getPaint().measureText(mRightSideTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mRightSideTextView.getId(), ConstraintSet.LEFT,mRightSideButton.getId(), ConstraintSet.RIGHT, spacing_7);
        constraintSet.constrainWidth(mRightSideTextView.getId(), whidth);
        constraintSet.connect(mRightSideTextView.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRightSideTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_8 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mBottomSideButton.getId(), ConstraintSet.LEFT,mRightSideTextView.getId(), ConstraintSet.RIGHT, spacing_8);
        constraintSet.constrainWidth(mBottomSideButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mBottomSideButton.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mBottomSideButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_9 = ConstraintTool.dpToPx(0.0f, this.getContext());
        whidth = (int)mBottomSideTextView.getPaint().measureText(mBottomSideTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mBottomSideTextView.getId(), ConstraintSet.LEFT,mBottomSideButton.getId(), ConstraintSet.RIGHT, spacing_9);
        constraintSet.constrainWidth(mBottomSideTextView.getId(), whidth);
        constraintSet.connect(mBottomSideTextView.getId(), ConstraintSet.TOP,mRootSideHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mBottomSideTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));








        // 中心轴
        constraintSet.connect(mSwayTypeHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        // Axis row, laid out like the root side row, just below it.
        constraintSet.constrainWidth(mSwayTypeHintTextView.getId(), leftHintTextWidth);
        constraintSet.connect(mSwayTypeHintTextView.getId(), ConstraintSet.TOP, mRootSideHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this.getContext()));
        constraintSet.constrainHeight(mSwayTypeHintTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));

        constraintSet.connect(mRotationXButton.getId(), ConstraintSet.LEFT, mSwayTypeHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5.0f, this.getContext()));
        constraintSet.constrainWidth(mRotationXButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mRotationXButton.getId(), ConstraintSet.TOP, mSwayTypeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationXButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_10 = ConstraintTool.dpToPx(0.0f, this.getContext());
        whidth = (int)mRotationXTextView.getPaint().measureText(mRotationXTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mRotationXTextView.getId(), ConstraintSet.LEFT,mRotationXButton.getId(), ConstraintSet.RIGHT, spacing_10);
        constraintSet.constrainWidth(mRotationXTextView.getId(), whidth);
        constraintSet.connect(mRotationXTextView.getId(), ConstraintSet.TOP,mSwayTypeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationXTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_11 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mRotationYButton.getId(), ConstraintSet.LEFT,mRotationXTextView.getId(), ConstraintSet.RIGHT, spacing_11);
        constraintSet.constrainWidth(mRotationYButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mRotationYButton.getId(), ConstraintSet.TOP,mSwayTypeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationYButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_12 = ConstraintTool.dpToPx(0.0f, this.getContext());
        whidth = (int)mRotationYTextView.getPaint().measureText(mRotationYTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mRotationYTextView.getId(), ConstraintSet.LEFT,mRotationYButton.getId(), ConstraintSet.RIGHT, spacing_12);
        constraintSet.constrainWidth(mRotationYTextView.getId(), whidth);
        constraintSet.connect(mRotationYTextView.getId(), ConstraintSet.TOP,mSwayTypeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationYTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_13 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mRotationZButton.getId(), ConstraintSet.LEFT,mRotationYTextView.getId(), ConstraintSet.RIGHT, spacing_13);
        constraintSet.constrainWidth(mRotationZButton.getId(), ConstraintTool.dpToPx(13.0f, this.getContext()));
        constraintSet.connect(mRotationZButton.getId(), ConstraintSet.TOP,mSwayTypeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationZButton.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));
        int spacing_14 = ConstraintTool.dpToPx(0.0f, this.getContext());
        whidth = (int)mRotationZTextView.getPaint().measureText(mRotationZTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mRotationZTextView.getId(), ConstraintSet.LEFT,mRotationZButton.getId(), ConstraintSet.RIGHT, spacing_14);
        constraintSet.constrainWidth(mRotationZTextView.getId(), whidth);
        constraintSet.connect(mRotationZTextView.getId(), ConstraintSet.TOP,mSwayTypeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationZTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));




        // 节点数目
        constraintSet.connect(mNumberOfNodeHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        // Node row. From here on each slider stretches between its hint text and its value label.
        constraintSet.constrainWidth(mNumberOfNodeHintTextView.getId(), leftHintTextWidth);
        constraintSet.connect(mNumberOfNodeHintTextView.getId(), ConstraintSet.TOP, mSwayTypeHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this.getContext()));
        constraintSet.constrainHeight(mNumberOfNodeHintTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));

        int spacing_25 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mNumberOfNodeSliderView.getId(), ConstraintSet.LEFT,mNumberOfNodeHintTextView.getId(), ConstraintSet.RIGHT, spacing_25);

        // The slider's right edge is tied to the value label, which in turn is tied to the apply
        // button, so the slider narrows when that button widens.
        constraintSet.connect(mNumberOfNodeSliderView.getId(), ConstraintSet.RIGHT,mNumberOfNodeValueTextView.getId(), ConstraintSet.LEFT, spacing_25);

        constraintSet.connect(mNumberOfNodeSliderView.getId(), ConstraintSet.TOP,mNumberOfNodeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mNumberOfNodeSliderView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_21 = ConstraintTool.dpToPx(10.0f, this.getContext());
        // All three value labels sit 10 dp left of the apply button.
        constraintSet.connect(mNumberOfNodeValueTextView.getId(), ConstraintSet.RIGHT,mApplyTextView.getId(), ConstraintSet.LEFT, spacing_21);
        constraintSet.constrainWidth(mNumberOfNodeValueTextView.getId(), rightHintTextWidth);
        constraintSet.connect(mNumberOfNodeValueTextView.getId(), ConstraintSet.TOP, mNumberOfNodeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mNumberOfNodeValueTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));









        // 振幅
        constraintSet.connect(mAmplitudeHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        // Amplitude row, placed under the node slider rather than under the node hint text.
        constraintSet.constrainWidth(mAmplitudeHintTextView.getId(), leftHintTextWidth);
        constraintSet.connect(mAmplitudeHintTextView.getId(), ConstraintSet.TOP, mNumberOfNodeSliderView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this.getContext()));
        constraintSet.constrainHeight(mAmplitudeHintTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));

        int spacing_27 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mAmplitudeSliderView.getId(), ConstraintSet.LEFT,mAmplitudeHintTextView.getId(), ConstraintSet.RIGHT, spacing_27);

        constraintSet.connect(mAmplitudeSliderView.getId(), ConstraintSet.RIGHT,mAmplitudeValueTextView.getId(), ConstraintSet.LEFT, spacing_27);

        constraintSet.connect(mAmplitudeSliderView.getId(), ConstraintSet.TOP,mAmplitudeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mAmplitudeSliderView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_28 = ConstraintTool.dpToPx(10.0f, this.getContext());
        constraintSet.connect(mAmplitudeValueTextView.getId(), ConstraintSet.RIGHT,mApplyTextView.getId(), ConstraintSet.LEFT, spacing_28);
        constraintSet.constrainWidth(mAmplitudeValueTextView.getId(), rightHintTextWidth);
        constraintSet.connect(mAmplitudeValueTextView.getId(), ConstraintSet.TOP, mAmplitudeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mAmplitudeValueTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));






        // 时长
        constraintSet.connect(mItemTimeLenHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        // Cycle length row, placed under the amplitude slider.
        constraintSet.constrainWidth(mItemTimeLenHintTextView.getId(), leftHintTextWidth);
        constraintSet.connect(mItemTimeLenHintTextView.getId(), ConstraintSet.TOP, mAmplitudeSliderView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0f, this.getContext()));
        constraintSet.constrainHeight(mItemTimeLenHintTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));

        int spacing_29 = ConstraintTool.dpToPx(5.0f, this.getContext());
        constraintSet.connect(mItemTimeLenSliderView.getId(), ConstraintSet.LEFT,mItemTimeLenHintTextView.getId(), ConstraintSet.RIGHT, spacing_29);

        constraintSet.connect(mItemTimeLenSliderView.getId(), ConstraintSet.RIGHT,mItemTimeLenValueTextView.getId(), ConstraintSet.LEFT, spacing_29);

        constraintSet.connect(mItemTimeLenSliderView.getId(), ConstraintSet.TOP,mItemTimeLenHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mItemTimeLenSliderView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));


        int spacing_30 = ConstraintTool.dpToPx(10.0f, this.getContext());
        constraintSet.connect(mItemTimeLenValueTextView.getId(), ConstraintSet.RIGHT,mApplyTextView.getId(), ConstraintSet.LEFT, spacing_30);
        constraintSet.constrainWidth(mItemTimeLenValueTextView.getId(), rightHintTextWidth);
        constraintSet.connect(mItemTimeLenValueTextView.getId(), ConstraintSet.TOP, mItemTimeLenHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mItemTimeLenValueTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));





        // The 12 dp arrow is pinned 10 dp from the right at the top, and the "more" text sits
        // directly to its left.
        int moreWith = ConstraintTool.dpToPx(12.0f, getContext());
        constraintSet.connect(mMoreImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        constraintSet.constrainWidth(mMoreImageView.getId(), moreWith);
        constraintSet.connect(mMoreImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mMoreImageView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));

        float moreTextWidth = mMoreTextView.getPaint().measureText(mMoreTextView.getText().toString()) + ConstraintTool.dpToPx(2.0f, this.getContext());
        constraintSet.connect(mMoreTextView.getId(), ConstraintSet.RIGHT, mMoreImageView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this.getContext()));
        constraintSet.constrainWidth(mMoreTextView.getId(), (int)moreTextWidth);
        constraintSet.connect(mMoreTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mMoreTextView.getId(), ConstraintTool.dpToPx(30.0f, this.getContext()));




        // Both buttons share one width: the wider of the two measured texts plus 40 dp.
        int applyTextWidth = (int)mApplyTextView.mMsgTextView.getPaint().measureText(mApplyTextView.mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(40.0f, this.getContext());
        int deleteTextWidth = (int)mDeleteTextView.mMsgTextView.getPaint().measureText(mDeleteTextView.mMsgTextView.getText().toString());
        int buttonWidth = applyTextWidth;
        if (applyTextWidth < deleteTextWidth + ConstraintTool.dpToPx(40.0f, this.getContext())) buttonWidth = deleteTextWidth + ConstraintTool.dpToPx(40.0f, this.getContext());

        // By default apply sits about 70/3 + 30 dp below the top and delete about 70/3 dp below
        // apply. With the panel shown, both gaps become about 100/3 dp. Each value is truncated to
        // whole pixels.
        int applyTopPading = (int)(ConstraintTool.dpToPx(70.0f, this.getContext()) / 3.0f) + ConstraintTool.dpToPx(30.0f, this.getContext());
        int deleteTopPading = (int)(ConstraintTool.dpToPx(70.0f, this.getContext()) / 3.0f);
        if (mShowMoreToolView == true)
        {
            applyTopPading =  (int) (ConstraintTool.dpToPx(100.0f, this.getContext()) / 3.0f);
            deleteTopPading =  (int) (ConstraintTool.dpToPx(100.0f, this.getContext()) / 3.0f);
        }
        // Apply and delete are right-aligned 10 dp from the edge, with delete stacked under apply.
        constraintSet.connect(mApplyTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        constraintSet.constrainWidth(mApplyTextView.getId(), buttonWidth);
        constraintSet.connect(mApplyTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, applyTopPading);
        constraintSet.constrainHeight(mApplyTextView.getId(), ConstraintTool.dpToPx(25.0f, this.getContext()));

        constraintSet.connect(mDeleteTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        constraintSet.constrainWidth(mDeleteTextView.getId(), buttonWidth);
        constraintSet.connect(mDeleteTextView.getId(), ConstraintSet.TOP, mApplyTextView.getId(), ConstraintSet.BOTTOM, deleteTopPading);
        constraintSet.constrainHeight(mDeleteTextView.getId(), ConstraintTool.dpToPx(25.0f, this.getContext()));
        constraintSet.setVerticalWeight(mDeleteTextView.getId(), 1.0f);





        // When shown, the panel spans from the left edge to 10 dp left of the delete button. When
        // hidden, its left edge sits on this view's right edge, with a width equal to this view's
        // current width, which is 0 before the first layout.
        if (mShowMoreToolView == true)
        {
            constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0f, this.getContext()));
            constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.RIGHT, mDeleteTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        }
        else
        {
            constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0f, this.getContext()));
            constraintSet.constrainWidth(mMoreBottomToolView.getId(), this.getWidth());
        }
        // Vertically the panel fills the space from the top down to the separator.
        constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.BOTTOM, mTitleSplitLineView.getId(), ConstraintSet.TOP, 0);






        // The separator is 1 dp tall and 65 dp above the bottom. The 40 dp title and the 40 dp
        // done button hang below it.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65.0f, this.getContext()));
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1.0f, this.getContext()));




        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40.0f, this.getContext()));

        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0f, this.getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40.0f, this.getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40.0f, this.getContext()));








        // Replaces the constraints of every child with this set.
        constraintSet.applyTo(this);

        // Keeps the "more" controls invisible while the panel is shown, including after each
        // pre-draw relayout.
        if (mShowMoreToolView == true)
        {
            mMoreTextView.setAlpha(0.0f);
            mMoreImageView.setImageAlpha(0);
        }
        else
        {
            mMoreTextView.setAlpha(1.0f);
            mMoreImageView.setImageAlpha(0xff);
        }

    }
}
