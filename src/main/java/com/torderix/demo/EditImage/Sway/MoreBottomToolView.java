/*
 * A settings panel, built in code, for the sway animation of the current layer. Its controls are a
 * clockwise/counterclockwise choice, an asymmetrical toggle, two amplitude sliders with value
 * labels, and a performance-first toggle. Each handler stops playback if it is running, then
 * writes to the SwayKeyFrameInfo of the current layer (reached through
 * WindowInfo.shareWindowInfo()). Most handlers then call clearKeyFrame and finish with updateUI on
 * the activity's sway bottom tool view, so the two panels stay in step. setEditImageActivity must
 * be called before any control other than the back image is tapped. The layout comes from a
 * ConstraintSet that is rebuilt and re-applied in makeConstraint before every draw.
 */
package com.torderix.demo.EditImage.Sway;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.RoundImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

import static com.torderix.demo.ConstraintTool.dpToPx;

/**
 * A ConstraintLayout whose children are all made in the constructor and given generated ids, which
 * makeConstraint then uses to position them.
 */
public class MoreBottomToolView extends ConstraintLayout {
    /**
     * Stays null until setEditImageActivity runs. Only the back-image handler checks for null;
     * every other handler dereferences it directly.
     */
    private EditImageActivity mEditImageActivity = null;

    public RoundImageView mBackImageView;
    private TextView mInitOrientationHintTextView;
    /**
     * The clockwise and counterclockwise buttons act as an exclusive pair. Both click handlers set
     * one to mClockwise and the other to its negation, so exactly one is selected after any click.
     */
    public RadioButton mClockwiseButton;
    private TextView mClockwiseTextView;
    public RadioButton mCounterclockwiseButton;
    private TextView mCounterclockwiseTextView;

    private TextView mAsymmetricalHintTextView;
    /**
     * The selected state of this button is the source that asymmetricalButtonClick copies into
     * mAsymmetrical.
     */
    public RadioButton mAsymmetricalButton;

    private TextView mAmplitude_1_HintTextView;
    /**
     * First amplitude slider, set up with range 1 to 40 and a starting value of 4. Its handler
     * writes mAmplitude and mirrors the value into the bottom tool view.
     */
    public SliderView mAmplitude_1_SliderView;
    public TextView mAmplitude_1_ValueTextView;

    private TextView mAmplitude_2_HintTextView;
    /**
     * Second amplitude slider, set up with range -40 to 40 and a starting value of -4, the
     * negative of the first slider's default. Its handler writes mAmplitude2 only.
     */
    public SliderView mAmplitude_2_SliderView;
    public TextView mAmplitude_2_ValueTextView;

    public TextView mPerformanceFirstTextView;
    /**
     * Toggled by performanceFirstButton. The shown handler flips this button's selection but does
     * not read it back into the key-frame data.
     */
    public RadioButton mPerformanceFirstButton;

    public MoreBottomToolView(Context context) {
        super(context);
        this.setBackgroundColor(0xFF444444);

        mBackImageView = new RoundImageView(context);
        mBackImageView.setBackgroundColor(0xFF777777);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        // The back icon is loaded asynchronously from the mipmap resource, so the view can appear
        // before its bitmap is set.
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.back, mBackImageView);
        this.addView(mBackImageView);
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only handler that checks mEditImageActivity for null, so a tap
                // before the setter runs does nothing instead of throwing.
                if (mEditImageActivity != null) {
                    // Going back hides this panel through the bottom tool view rather than
                    // removing the view.
                    mEditImageActivity.mSwayViewsManager.mBottomToolView.setShowMoreToolView(false);
                }
            }
        });

        mInitOrientationHintTextView = new TextView(context);
        mInitOrientationHintTextView.setId(View.generateViewId());
        mInitOrientationHintTextView.setText("初始摆动方向");
        mInitOrientationHintTextView.setTextColor(0xFFFFFFFF);
        mInitOrientationHintTextView.setTextSize(12);
        mInitOrientationHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(mInitOrientationHintTextView);

        mClockwiseButton = new RadioButton(context);
        mClockwiseButton.setId(View.generateViewId());
        // Clockwise starts selected and counterclockwise starts unselected. These are fixed
        // defaults and are not read from the current layer's key-frame data.
        mClockwiseButton.setSelected(true);
        this.addView(mClockwiseButton);
        mClockwiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clockwiseButtonClick();
            }
        });

        mClockwiseTextView = new TextView(context);
        mClockwiseTextView.setId(View.generateViewId());
        mClockwiseTextView.setText("顺时针");
        mClockwiseTextView.setTextColor(0xFFFFFFFF);
        mClockwiseTextView.setTextSize(12);
        mClockwiseTextView.setGravity(Gravity.CENTER);
        this.addView(mClockwiseTextView);
        // The labels next to the radio buttons get the same handlers as the buttons, so tapping
        // the text has the same effect as tapping the button.
        mClockwiseTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clockwiseButtonClick();
            }
        });

        mCounterclockwiseButton = new RadioButton(context);
        mCounterclockwiseButton.setId(View.generateViewId());
        mCounterclockwiseButton.setSelected(false);
        this.addView(mCounterclockwiseButton);
        mCounterclockwiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                counterclockwiseButtonClick();
            }
        });

        mCounterclockwiseTextView = new TextView(context);
        mCounterclockwiseTextView.setId(View.generateViewId());
        mCounterclockwiseTextView.setText("逆时针");
        mCounterclockwiseTextView.setTextColor(0xFFFFFFFF);
        mCounterclockwiseTextView.setTextSize(12);
        mCounterclockwiseTextView.setGravity(Gravity.CENTER);
        this.addView(mCounterclockwiseTextView);
        mCounterclockwiseTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                counterclockwiseButtonClick();
            }
        });

        mAsymmetricalHintTextView = new TextView(context);
        mAsymmetricalHintTextView.setId(View.generateViewId());
        mAsymmetricalHintTextView.setTextColor(0xFFFFFFFF);
        mAsymmetricalHintTextView.setTextSize(12);
        mAsymmetricalHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mAsymmetricalHintTextView.setText("非对称摇摆");
        this.addView(mAsymmetricalHintTextView);
        // The asymmetrical hint label is clickable too. Tapping it toggles the same state as
        // tapping mAsymmetricalButton.
        mAsymmetricalHintTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                asymmetricalButtonClick();
            }
        });

        mAsymmetricalButton = new RadioButton(context);
        mAsymmetricalButton.setId(View.generateViewId());
        mAsymmetricalButton.setSelected(false);
        this.addView(mAsymmetricalButton);
        mAsymmetricalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                asymmetricalButtonClick();
            }
        });

        mAmplitude_1_HintTextView = new TextView(context);
        mAmplitude_1_HintTextView.setId(View.generateViewId());
        mAmplitude_1_HintTextView.setTextColor(0xFFFFFFFF);
        mAmplitude_1_HintTextView.setTextSize(12);
        mAmplitude_1_HintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mAmplitude_1_HintTextView.setText("振幅");
        this.addView(mAmplitude_1_HintTextView);

        mAmplitude_1_SliderView = new SliderView(context);
        mAmplitude_1_SliderView.setId(View.generateViewId());
        mAmplitude_1_SliderView.setMinValue(1);
        mAmplitude_1_SliderView.setMaxValue(40);
        mAmplitude_1_SliderView.setCurrentValue((float) 4);
        this.addView(mAmplitude_1_SliderView);
        mAmplitude_1_SliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Playback is stopped before the layer's sway data is changed. The same guard
                // opens every handler that edits the data.
                if (mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }

                // Works on whatever layer is current at the moment of the change, not on a layer
                // captured when this view was built.
                SwayKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                // The cast truncates toward zero, so a slider value of 7.9 is stored as amplitude
                // 7 and shown as "7".
                int intValue = (int) currentValue;
                keyFrameInfo.mAmplitude = intValue;

                mAmplitude_1_ValueTextView.setText(intValue + "");
                // Keeps the bottom tool view's amplitude slider and label showing the same integer
                // as this panel, so the two controls for mAmplitude agree.
                mEditImageActivity.mSwayViewsManager.mBottomToolView.mAmplitudeSliderView.setCurrentValue_only(keyFrameInfo.mAmplitude);
                mEditImageActivity.mSwayViewsManager.mBottomToolView.mAmplitudeValueTextView.setText(intValue + "");
                // After the amplitude changes, the stored key frames are cleared and updateUI is
                // asked to refresh the bottom tool.
                keyFrameInfo.clearKeyFrame();
                mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
            }

            @Override
            public void valueChangedEnd(float currentValue) {

            }
        });

        mAmplitude_1_ValueTextView = new TextView(context);
        mAmplitude_1_ValueTextView.setId(View.generateViewId());
        mAmplitude_1_ValueTextView.setTextColor(0xFFFFFFFF);
        mAmplitude_1_ValueTextView.setTextSize(12);
        mAmplitude_1_ValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Set by hand to match the slider's starting value of 4, not taken from the current
        // layer's data.
        mAmplitude_1_ValueTextView.setText("4");
        this.addView(mAmplitude_1_ValueTextView);

        mAmplitude_2_HintTextView = new TextView(context);
        mAmplitude_2_HintTextView.setId(View.generateViewId());
        mAmplitude_2_HintTextView.setTextColor(0xFFFFFFFF);
        mAmplitude_2_HintTextView.setTextSize(12);
        mAmplitude_2_HintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mAmplitude_2_HintTextView.setText("反向振幅");
        this.addView(mAmplitude_2_HintTextView);

        mAmplitude_2_SliderView = new SliderView(context);
        mAmplitude_2_SliderView.setId(View.generateViewId());
        mAmplitude_2_SliderView.setMinValue(-40);
        mAmplitude_2_SliderView.setMaxValue(40);
        mAmplitude_2_SliderView.setCurrentValue((float) -4);
        this.addView(mAmplitude_2_SliderView);
        mAmplitude_2_SliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                if (mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }

                SwayKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
                // Truncation toward zero also applies to negative values, so -4.9 becomes -4, not
                // -5.
                int intValue = (int) currentValue;
                // Only mAmplitude2 is written. Nothing in the bottom tool view is synced for this
                // value, unlike the first slider.
                keyFrameInfo.mAmplitude2 = intValue;

                mAmplitude_2_ValueTextView.setText(intValue + "");
                keyFrameInfo.clearKeyFrame();
                mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
            }

            @Override
            public void valueChangedEnd(float currentValue) {

            }
        });

        mAmplitude_2_ValueTextView = new TextView(context);
        mAmplitude_2_ValueTextView.setId(View.generateViewId());
        mAmplitude_2_ValueTextView.setTextColor(0xFFFFFFFF);
        mAmplitude_2_ValueTextView.setTextSize(12);
        mAmplitude_2_ValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Set by hand to match the second slider's starting value of -4.
        mAmplitude_2_ValueTextView.setText("-4");
        this.addView(mAmplitude_2_ValueTextView);

        mPerformanceFirstTextView = new TextView(context);
        mPerformanceFirstTextView.setId(View.generateViewId());
        mPerformanceFirstTextView.setText("性能优先");
        mPerformanceFirstTextView.setTextColor(0xFFFFFFFF);
        mPerformanceFirstTextView.setTextSize(12);
        mPerformanceFirstTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(mPerformanceFirstTextView);
        mPerformanceFirstTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performanceFirstButton();
            }
        });

        mPerformanceFirstButton = new RadioButton(context);
        mPerformanceFirstButton.setId(View.generateViewId());
        mPerformanceFirstButton.setSelected(false);
        this.addView(mPerformanceFirstButton);
        mPerformanceFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performanceFirstButton();
            }
        });

        // Constraints are applied once right after all children are added, so the first layout
        // pass already has them. The pre-draw listener below re-applies them.
        makeConstraint();
        // Text widths depend on measured paint, so constraints are re-applied before each draw
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                // Returning true lets the pending draw go ahead after the constraints have been
                // rebuilt.
                return true;
            }
        });
    }

    /**
     * Links the panel to its activity. The handlers reach playback state, the sway bottom tool
     * view and the canvas view through it.
     */
    public void setEditImageActivity(EditImageActivity activity) {
        mEditImageActivity = activity;
    }

    /**
     * Sets the swing direction to clockwise for the current layer, clears its key frames, syncs
     * both radio buttons and refreshes the bottom tool. Calling it again repeats the same writes.
     */
    public void clockwiseButtonClick() {
        if (mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        SwayKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        keyFrameInfo.mClockwise = true;
        keyFrameInfo.clearKeyFrame();

        // Both selections are derived from the model value, not set to literals. This keeps the
        // pair consistent with mClockwise even if the data changed elsewhere.
        mClockwiseButton.setSelected(keyFrameInfo.mClockwise);
        mCounterclockwiseButton.setSelected(!keyFrameInfo.mClockwise);
        mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
    }

    /**
     * Mirror of clockwiseButtonClick with mClockwise set to false, so the counterclockwise button
     * ends selected and the clockwise one unselected.
     */
    public void counterclockwiseButtonClick() {
        if (mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        SwayKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        keyFrameInfo.mClockwise = false;

        keyFrameInfo.clearKeyFrame();

        mClockwiseButton.setSelected(keyFrameInfo.mClockwise);
        mCounterclockwiseButton.setSelected(!keyFrameInfo.mClockwise);
        mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();

    }

    /**
     * Toggles asymmetrical swinging. The button's flipped selection becomes mAsymmetrical, and it
     * decides whether both amplitude sliders can be edited.
     */
    public void asymmetricalButtonClick() {
        if (mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        SwayKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;

        // Flip first, then read back. If the button was unselected, it becomes selected and
        // mAsymmetrical becomes true.
        mAsymmetricalButton.setSelected(!mAsymmetricalButton.getSelected());
        keyFrameInfo.mAsymmetrical = mAsymmetricalButton.getSelected();

        // When on, both sliders are enabled with a white background. When off, both are disabled
        // and grayed, and the second slider is forced to the negative of mAmplitude.
        if (keyFrameInfo.mAsymmetrical) {
            mAmplitude_1_SliderView.setEnabled(true);
            mAmplitude_2_SliderView.setEnabled(true);

            mAmplitude_1_SliderView.setBgColor(0xFFFFFFFF);
            mAmplitude_2_SliderView.setBgColor(0xFFFFFFFF);
        } else {
            mAmplitude_1_SliderView.setEnabled(false);
            mAmplitude_2_SliderView.setEnabled(false);

            mAmplitude_1_SliderView.setBgColor(0xFF666666);
            mAmplitude_2_SliderView.setBgColor(0xFF666666);

            // Symmetrical: the reverse amplitude mirrors the main amplitude
            mAmplitude_2_SliderView.setCurrentValue_only(-(int) keyFrameInfo.mAmplitude);
            mAmplitude_2_ValueTextView.setText((-(int) keyFrameInfo.mAmplitude) + "");

        }

        // The key frames are cleared in both branches, so toggling always discards the existing
        // key frames of the current layer.
        keyFrameInfo.clearKeyFrame();
        mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
    }

    /**
     * Flips the performance-first button, then rebuilds the warp setup: identity warp info, split
     * lines regenerated from the node-count slider, and identity X/Y values pushed to the canvas
     * view.
     */
    private void performanceFirstButton() {
        if (mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        mPerformanceFirstButton.setSelected(!mPerformanceFirstButton.getSelected());

        SwayKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        SwayBottomToolView bottomToolView = mEditImageActivity.mSwayViewsManager.mBottomToolView;

        // The same identity warp object is assigned to both the bottom tool's mInitWarInfo and the
        // key frame's mInitWarpInfo. Both fields therefore refer to one object until either is
        // reassigned.
        bottomToolView.mInitWarInfo = bottomToolView.getIdentityWarInfo();
        keyFrameInfo.mInitWarpInfo = bottomToolView.mInitWarInfo;
        // The node count is read from the bottom tool's slider and truncated to int, then used
        // with keyFrameInfo.mRoot to rebuild the split-line list.
        int finalNumberOfSplitLine = (int) mEditImageActivity.mSwayViewsManager.mBottomToolView.mNumberOfNodeSliderView.getCurrentValue();
        mEditImageActivity.mSwayViewsManager.mBottomToolView.resetSplitLineList(finalNumberOfSplitLine, keyFrameInfo.mRoot);
        // The label shows one less than the split-line count. A slider value of 5 gives the text
        // "4".
        mEditImageActivity.mSwayViewsManager.mBottomToolView.mNumberOfNodeValueTextView.setText((finalNumberOfSplitLine - 1) + "");

        keyFrameInfo.clearKeyFrame();

        // The canvas view gets the identity warp's X and Y arrays, so the image is redrawn without
        // the previous warp.
        mEditImageActivity.mTordeRixView.setXYValues(bottomToolView.mInitWarInfo.getX_values(), bottomToolView.mInitWarInfo.getY_values());
        mEditImageActivity.mSwayViewsManager.mBottomToolView.updateUI();
    }

    /**
     * Builds a new ConstraintSet on each call and applies it to this layout. It is called from the
     * constructor and before every draw, so each pass recomputes text-based widths from the
     * labels' current paint and text.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // The back image sits 10dp from the left edge with a width of 25dp and a height of 135dp,
        // centred vertically. Every row's label column starts 5dp to its right.
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(10, getContext()));
        constraintSet.constrainWidth(mBackImageView.getId(), dpToPx(25, getContext()));
        constraintSet.centerVertically(mBackImageView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainHeight(mBackImageView.getId(), dpToPx(135, getContext()));

        // Width of the orientation hint text plus 2dp. It is reused as the width of every
        // left-column label, so the controls after the labels start at the same x in each row.
        int infoWidth = ((int) mInitOrientationHintTextView.getPaint().measureText(mInitOrientationHintTextView.getText().toString())) + dpToPx(2, getContext());

        constraintSet.connect(mInitOrientationHintTextView.getId(), ConstraintSet.LEFT, mBackImageView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mInitOrientationHintTextView.getId(), infoWidth);
        // The first row is pinned to the parent's top. Each later row hangs from the bottom of the
        // row above, and each row is 30dp tall.
        constraintSet.connect(mInitOrientationHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mInitOrientationHintTextView.getId(), dpToPx(30, getContext()));


        constraintSet.connect(mClockwiseButton.getId(), ConstraintSet.LEFT, mInitOrientationHintTextView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mClockwiseButton.getId(), dpToPx(13, getContext()));
        // Items in the orientation row align their top to the hint label's top, and with equal
        // 30dp heights they share one band.
        constraintSet.connect(mClockwiseButton.getId(), ConstraintSet.TOP, mInitOrientationHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mClockwiseButton.getId(), dpToPx(30, getContext()));

        // The clockwise label's width is the measured text plus 2dp, so it follows the label text
        // at whatever size the paint reports.
        int clockWiseTextWidth = ((int) mClockwiseTextView.getPaint().measureText(mClockwiseTextView.getText().toString())) + dpToPx(2, getContext());

        constraintSet.connect(mClockwiseTextView.getId(), ConstraintSet.LEFT, mClockwiseButton.getId(), ConstraintSet.RIGHT, dpToPx(0, getContext()));
        constraintSet.constrainWidth(mClockwiseTextView.getId(), clockWiseTextWidth);
        constraintSet.connect(mClockwiseTextView.getId(), ConstraintSet.TOP, mInitOrientationHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mClockwiseTextView.getId(), dpToPx(30, getContext()));

        // The counterclockwise pair is laid out from the right. The label is 10dp from the
        // parent's right edge, and the button's right edge touches the label's left edge.
        constraintSet.connect(mCounterclockwiseButton.getId(), ConstraintSet.RIGHT, mCounterclockwiseTextView.getId(), ConstraintSet.LEFT, dpToPx(0, getContext()));
        constraintSet.constrainWidth(mCounterclockwiseButton.getId(), dpToPx(13, getContext()));
        constraintSet.connect(mCounterclockwiseButton.getId(), ConstraintSet.TOP, mInitOrientationHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mCounterclockwiseButton.getId(), dpToPx(30, getContext()));

        // The measured width of the counterclockwise label is reused as the width of both
        // amplitude value labels, so all three right-side texts share one column width.
        int counterClockwiseTextWidth = ((int) mCounterclockwiseTextView.getPaint().measureText(mCounterclockwiseTextView.getText().toString())) + dpToPx(2, getContext());

        constraintSet.connect(mCounterclockwiseTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(10, getContext()));
        constraintSet.constrainWidth(mCounterclockwiseTextView.getId(), counterClockwiseTextWidth);
        constraintSet.connect(mCounterclockwiseTextView.getId(), ConstraintSet.TOP, mInitOrientationHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mCounterclockwiseTextView.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mAsymmetricalHintTextView.getId(), ConstraintSet.LEFT, mBackImageView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mAsymmetricalHintTextView.getId(), infoWidth);
        // The asymmetrical row starts directly under the orientation row, with no gap.
        constraintSet.connect(mAsymmetricalHintTextView.getId(), ConstraintSet.TOP, mInitOrientationHintTextView.getId(), ConstraintSet.BOTTOM, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mAsymmetricalHintTextView.getId(), dpToPx(30, getContext()));


        constraintSet.connect(mAsymmetricalButton.getId(), ConstraintSet.LEFT, mAsymmetricalHintTextView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mAsymmetricalButton.getId(), dpToPx(13, getContext()));
        constraintSet.connect(mAsymmetricalButton.getId(), ConstraintSet.TOP, mAsymmetricalHintTextView.getId(), ConstraintSet.TOP, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mAsymmetricalButton.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mAmplitude_1_HintTextView.getId(), ConstraintSet.LEFT, mBackImageView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mAmplitude_1_HintTextView.getId(), infoWidth);
        // The top of the first amplitude row is tied to the asymmetrical button's bottom rather
        // than its label's. Both are 30dp tall from the same top, so the result matches.
        constraintSet.connect(mAmplitude_1_HintTextView.getId(), ConstraintSet.TOP, mAsymmetricalButton.getId(), ConstraintSet.BOTTOM, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mAmplitude_1_HintTextView.getId(), dpToPx(30, getContext()));

        // The slider gets no explicit width here. Its span comes from being connected between the
        // hint label's right edge and the value label's left edge, each with 5dp margins.
        constraintSet.connect(mAmplitude_1_SliderView.getId(), ConstraintSet.LEFT, mAmplitude_1_HintTextView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.connect(mAmplitude_1_SliderView.getId(), ConstraintSet.RIGHT, mAmplitude_1_ValueTextView.getId(), ConstraintSet.LEFT, dpToPx(5, getContext()));
        constraintSet.connect(mAmplitude_1_SliderView.getId(), ConstraintSet.TOP, mAmplitude_1_HintTextView.getId(), ConstraintSet.TOP, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mAmplitude_1_SliderView.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mAmplitude_1_ValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(10, getContext()));
        constraintSet.constrainWidth(mAmplitude_1_ValueTextView.getId(), counterClockwiseTextWidth);
        constraintSet.connect(mAmplitude_1_ValueTextView.getId(), ConstraintSet.TOP, mAmplitude_1_HintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mAmplitude_1_ValueTextView.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mAmplitude_2_HintTextView.getId(), ConstraintSet.LEFT, mBackImageView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mAmplitude_2_HintTextView.getId(), infoWidth);
        // The second amplitude row hangs from the first amplitude hint label, continuing the 30dp
        // stack.
        constraintSet.connect(mAmplitude_2_HintTextView.getId(), ConstraintSet.TOP, mAmplitude_1_HintTextView.getId(), ConstraintSet.BOTTOM, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mAmplitude_2_HintTextView.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mAmplitude_2_SliderView.getId(), ConstraintSet.LEFT, mAmplitude_2_HintTextView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.connect(mAmplitude_2_SliderView.getId(), ConstraintSet.RIGHT, mAmplitude_2_ValueTextView.getId(), ConstraintSet.LEFT, dpToPx(5, getContext()));
        constraintSet.connect(mAmplitude_2_SliderView.getId(), ConstraintSet.TOP, mAmplitude_2_HintTextView.getId(), ConstraintSet.TOP, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mAmplitude_2_SliderView.getId(), dpToPx(30, getContext()));


        constraintSet.connect(mAmplitude_2_ValueTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(10, getContext()));
        constraintSet.constrainWidth(mAmplitude_2_ValueTextView.getId(), counterClockwiseTextWidth);
        constraintSet.connect(mAmplitude_2_ValueTextView.getId(), ConstraintSet.TOP, mAmplitude_2_HintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mAmplitude_2_ValueTextView.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mPerformanceFirstTextView.getId(), ConstraintSet.LEFT, mBackImageView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mPerformanceFirstTextView.getId(), infoWidth);
        // The performance-first row is the last row, placed directly below the second amplitude
        // row.
        constraintSet.connect(mPerformanceFirstTextView.getId(), ConstraintSet.TOP, mAmplitude_2_HintTextView.getId(), ConstraintSet.BOTTOM, dpToPx(0, getContext()));
        constraintSet.constrainHeight(mPerformanceFirstTextView.getId(), dpToPx(30, getContext()));

        constraintSet.connect(mPerformanceFirstButton.getId(), ConstraintSet.LEFT, mPerformanceFirstTextView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.constrainWidth(mPerformanceFirstButton.getId(), dpToPx(13, getContext()));
        constraintSet.connect(mPerformanceFirstButton.getId(), ConstraintSet.TOP, mPerformanceFirstTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mPerformanceFirstButton.getId(), dpToPx(30, getContext()));

        // Applying the set replaces the layout constraints of the children referenced above, so
        // any constraint not restated here does not survive the pre-draw pass.
        constraintSet.applyTo(this);
    }
}
