/*
 * Builds the bottom tool panel for a falling-particle effect on the current layer. It has sliders
 * for item size, item count and two wind speeds, two rotation toggles, buttons that generate or
 * clear the effect, and a slide-in extra panel. Every control edits the FallingKeyFrameInfo of the
 * current layer, reached through the shared WindowInfo singleton, and then calls
 * updateUIAndTordeRix, which copies that model back into the controls and pushes count, grid and
 * sampled points to the activity's renderer view. generateFallingInfo rebuilds every falling item
 * from fresh random values: slider and toggle edits trigger it only once keyframes exist, while
 * the apply button always triggers it. setEditImageActivity must be called before any control is
 * touched, because each handler dereferences the activity.
 */
package com.torderix.demo.EditImage.Falling;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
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
import com.torderix.demo.EditImage.LayerModel.FallingKeyFrameInfo;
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
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel view that owns all its child controls and lays them out in code through makeConstraint, so
 * no layout XML is involved.
 */
public class FallingBottomToolView extends ConstraintLayout {
    /**
     * Stays null until setEditImageActivity runs, and every listener and public method below reads
     * it without a check.
     */
    private EditImageActivity mEditImageActivity = null;

    private TextView mSizeHintTextView;
    /**
     * The public sliders and value labels are written back by updateUIAndTordeRix whenever the
     * model and the displayed value disagree.
     */
    public SliderView mSizeSliderView;
    public TextView mSizeValueTextView;
    private TextView mNumberHintTextView;
    public SliderView mNumberSliderView;
    public TextView mNumberValueTextView;
    private TextView mVelocity_XHintTextView;
    public SliderView mVelocity_XSliderView;
    public TextView mVelocity_XValueTextView;
    private TextView mVelocity_YHintTextView;
    public SliderView mVelocity_YSliderView;
    public TextView mVelocity_YValueTextView;
    private TextView mRotationOptionsHintTextView;
    private com.torderix.demo.Foundation.RadioButton mRotationXButton;
    private TextView mRotationXTextView;
    private com.torderix.demo.Foundation.RadioButton mRotationZButton;
    private TextView mRotationZTextView;
    private RoundBackgroundTextView mApplyTextView;
    private RoundBackgroundTextView mDeleteTextView;
    private TextView mMoreTextView;
    private ImageView mMoreImageView;
    private MoreBottomToolView mMoreBottomToolView;
    private View mTitleSplitLineView;
    public DoneView mDoneView;
    public TextView mTitleTextView;

    /**
     * Creates every child with a generated id, because ConstraintSet addresses views only by id.
     * It wires the handlers, applies the first layout, and then keeps re-applying that layout
     * before each draw.
     */
    public FallingBottomToolView(Context context) {
        super(context);
        mSizeHintTextView = new TextView(context);
        mSizeHintTextView.setId(generateViewId());
        mSizeHintTextView.setTextColor(Color.WHITE);
        mSizeHintTextView.setTextSize(12);
        mSizeHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mSizeHintTextView.setText("单个大小");
        addView(mSizeHintTextView);

        mSizeSliderView = new SliderView(context);
        mSizeSliderView.setId(generateViewId());
        // Size is an integer from 1 to 80. Its default of 2 matches the initial value label, and
        // getFallingIdentityWarInfo divides it by 40 to get the grid extent.
        mSizeSliderView.setMinValue(1);
        mSizeSliderView.setMaxValue(80);
        mSizeSliderView.setCurrentValue(2);
        addView(mSizeSliderView);
        mSizeSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                // Playback is halted before the model changes; each edit handler in this class
                // does the same.
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
                FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

                // The float slider value is truncated, so dragging from 2.0 to 2.9 keeps size 2
                // and hits the early return below, which avoids rebuilding all items on every
                // sub-integer step.
                int size = (int)currentValue;
                if(size == fallingKeyFrameInfo.mSize) {
                    return;
                }

                fallingKeyFrameInfo.mSize = size;

                // Once the effect has been applied, a changed setting rebuilds the random items at
                // once. Before that, the value is only stored and takes effect on the next apply.
                boolean isExistKeyframe = fallingKeyFrameInfo.existKeyFrame();
                if(isExistKeyframe) {
                    generateFallingInfo();
                }
                // Runs even without keyframes so the value label and the renderer grid follow the
                // new setting.
                updateUIAndTordeRix();
            }

            @Override
            public void valueChangedEnd(float currentValue) {

            }
        });
        mSizeValueTextView = new TextView(context);
        mSizeValueTextView.setId(generateViewId());
        mSizeValueTextView.setTextColor(Color.WHITE);
        mSizeValueTextView.setTextSize(12);
        mSizeValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mSizeValueTextView.setText("2");
        addView(mSizeValueTextView);

        mNumberHintTextView = new TextView(context);
        mNumberHintTextView.setId(generateViewId());
        mNumberHintTextView.setTextColor(Color.WHITE);
        mNumberHintTextView.setTextSize(12);
        mNumberHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mNumberHintTextView.setText("总数量");
        addView(mNumberHintTextView);

        mNumberSliderView = new SliderView(context);
        mNumberSliderView.setId(generateViewId());
        // Item count ranges from 1 to 100 with a default of 40; generateFallingInfo builds exactly
        // this many items.
        mNumberSliderView.setMinValue(1);
        mNumberSliderView.setMaxValue(100);
        mNumberSliderView.setCurrentValue(40);
        addView(mNumberSliderView);
        mNumberSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
                FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

                // Truncated to an int like the other sliders; an unchanged count returns early and
                // skips the rebuild.
                int number = (int)currentValue;
                if(number == fallingKeyFrameInfo.mNumberOfFalling) {
                    return;
                }

                fallingKeyFrameInfo.mNumberOfFalling = number;

                // Only an already applied effect is regenerated, so the renderer receives the new
                // count of random items immediately.
                boolean isExistKeyframe = fallingKeyFrameInfo.existKeyFrame();
                if(isExistKeyframe) {
                    generateFallingInfo();
                }
                updateUIAndTordeRix();
            }

            @Override
            public void valueChangedEnd(float currentValue) {

            }
        });
        mNumberValueTextView = new TextView(context);
        mNumberValueTextView.setId(generateViewId());
        mNumberValueTextView.setTextColor(Color.WHITE);
        mNumberValueTextView.setTextSize(12);
        mNumberValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mNumberValueTextView.setText("40");
        addView(mNumberValueTextView);

        mVelocity_XHintTextView = new TextView(context);
        mVelocity_XHintTextView.setId(generateViewId());
        mVelocity_XHintTextView.setTextColor(Color.WHITE);
        mVelocity_XHintTextView.setTextSize(12);
        mVelocity_XHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mVelocity_XHintTextView.setText("风速(X)");
        addView(mVelocity_XHintTextView);

        mVelocity_XSliderView = new SliderView(context);
        mVelocity_XSliderView.setId(generateViewId());
        // Horizontal wind ranges from -40 to 40. In generateFallingInfo a value of 0 adds no wind
        // track at all.
        mVelocity_XSliderView.setMinValue(-40);
        mVelocity_XSliderView.setMaxValue(40);
        mVelocity_XSliderView.setCurrentValue(0);
        addView(mVelocity_XSliderView);
        mVelocity_XSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
                FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

                // The int cast truncates toward zero, so a slider at -3.7 stores -3 and one at 0.9
                // stores 0.
                int velocity_x = (int)currentValue;
                if(velocity_x == fallingKeyFrameInfo.mVelocity_X) {
                    return;
                }

                fallingKeyFrameInfo.mVelocity_X = velocity_x;

                // Same rule as the other sliders: the rebuild happens only when falling keyframes
                // already exist.
                boolean isExistKeyframe = fallingKeyFrameInfo.existKeyFrame();
                if(isExistKeyframe) {
                    generateFallingInfo();
                }
                updateUIAndTordeRix();
            }

            @Override
            public void valueChangedEnd(float currentValue) {

            }
        });
        mVelocity_XValueTextView = new TextView(context);
        mVelocity_XValueTextView.setId(generateViewId());
        mVelocity_XValueTextView.setTextColor(Color.WHITE);
        mVelocity_XValueTextView.setTextSize(12);
        mVelocity_XValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mVelocity_XValueTextView.setText("0");
        addView(mVelocity_XValueTextView);

        mVelocity_YHintTextView = new TextView(context);
        mVelocity_YHintTextView.setId(generateViewId());
        mVelocity_YHintTextView.setTextColor(Color.WHITE);
        mVelocity_YHintTextView.setTextSize(12);
        mVelocity_YHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mVelocity_YHintTextView.setText("风速(Y)");
        addView(mVelocity_YHintTextView);

        mVelocity_YSliderView = new SliderView(context);
        mVelocity_YSliderView.setId(generateViewId());
        // Vertical wind ranges from -100 to 100. Its value is divided by 10 and scaled by the
        // speed factor when each item's end position is computed.
        mVelocity_YSliderView.setMinValue(-100);
        mVelocity_YSliderView.setMaxValue(100);
        mVelocity_YSliderView.setCurrentValue(0);
        addView(mVelocity_YSliderView);
        mVelocity_YSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float currentValue) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
                FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

                // Truncated like the other sliders, so only whole-number changes reach the model
                // and trigger work.
                int velocity_y = (int)currentValue;
                if(velocity_y == fallingKeyFrameInfo.mVelocity_Y) {
                    return;
                }

                fallingKeyFrameInfo.mVelocity_Y = velocity_y;

                // Rebuilding replaces every item, so all previous random positions and rotations
                // are lost.
                boolean isExistKeyframe = fallingKeyFrameInfo.existKeyFrame();
                if(isExistKeyframe) {
                    generateFallingInfo();
                }
                updateUIAndTordeRix();
            }

            @Override
            public void valueChangedEnd(float currentValue) {

            }
        });
        mVelocity_YValueTextView = new TextView(context);
        mVelocity_YValueTextView.setId(generateViewId());
        mVelocity_YValueTextView.setTextColor(Color.WHITE);
        mVelocity_YValueTextView.setTextSize(12);
        mVelocity_YValueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mVelocity_YValueTextView.setText("4");
        addView(mVelocity_YValueTextView);

        mRotationOptionsHintTextView = new TextView(context);
        mRotationOptionsHintTextView.setId(generateViewId());
        mRotationOptionsHintTextView.setTextColor(Color.WHITE);
        mRotationOptionsHintTextView.setTextSize(12);
        mRotationOptionsHintTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mRotationOptionsHintTextView.setText("旋转选项");
        addView(mRotationOptionsHintTextView);

        mRotationXButton = new com.torderix.demo.Foundation.RadioButton(context);
        mRotationXButton.setId(generateViewId());
        // Both rotation options start selected; updateUIAndTordeRix later overwrites the state
        // from the model.
        mRotationXButton.setSelected(true);
        addView(mRotationXButton);
        // The button and its label share one handler, so tapping either toggles the same option.
        mRotationXButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rotationXClick();
            }
        });
        mRotationXTextView = new TextView(context);
        mRotationXTextView.setId(generateViewId());
        mRotationXTextView.setText("绕X轴旋转");
        mRotationXTextView.setTextColor(Color.WHITE);
        mRotationXTextView.setTextSize(12);
        mRotationXTextView.setGravity(Gravity.CENTER);
        addView(mRotationXTextView);
        mRotationXTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rotationXClick();
            }
        });

        mRotationZButton = new com.torderix.demo.Foundation.RadioButton(context);
        mRotationZButton.setId(generateViewId());
        // Selected by default like the X option; the model value replaces it on the first refresh.
        mRotationZButton.setSelected(true);
        addView(mRotationZButton);
        mRotationZButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rotationZClick();
            }
        });
        mRotationZTextView = new TextView(context);
        mRotationZTextView.setId(generateViewId());
        mRotationZTextView.setText("绕Z轴旋转");
        mRotationZTextView.setTextColor(Color.WHITE);
        mRotationZTextView.setTextSize(12);
        mRotationZTextView.setGravity(Gravity.CENTER);
        addView(mRotationZTextView);
        mRotationZTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rotationZClick();
            }
        });

        mApplyTextView = new RoundBackgroundTextView(context);
        mApplyTextView.setId(generateViewId());
        mApplyTextView.mMsgTextView.setTextColor(ColorMagager.LKGREEN);
        mApplyTextView.mMsgTextView.setTextSize(12);
        mApplyTextView.mMsgTextView.setGravity(Gravity.CENTER);
        mApplyTextView.mMsgTextView.setText("应用");
        mApplyTextView.setBorderColor(ColorMagager.LKGREEN);
        addView(mApplyTextView);
        // Unlike slider edits, apply always regenerates, so tapping it again with unchanged
        // settings still produces a new random layout.
        mApplyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                generateFallingInfo();
                updateUIAndTordeRix();
            }
        });
        mDeleteTextView = new RoundBackgroundTextView(context);
        mDeleteTextView.setId(generateViewId());
        mDeleteTextView.mMsgTextView.setTextColor(0xff666666);
        mDeleteTextView.mMsgTextView.setTextSize(12);
        mDeleteTextView.mMsgTextView.setGravity(Gravity.CENTER);
        mDeleteTextView.mMsgTextView.setText("删除");
        mDeleteTextView.setBorderColor(0xff666666);
        addView(mDeleteTextView);
        // Clearing the keyframes and then refreshing makes updateUIAndTordeRix take its
        // no-keyframe branch, which clears isFalling and restores the apply label and the grey
        // delete styling.
        mDeleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditImageActivity.getPlaying()) {
                    mEditImageActivity.setPlaying(false);
                }
                WindowInfo windowInfo = WindowInfo.shareWindowInfo();
                LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
                FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;
                fallingKeyFrameInfo.clearKeyFrame();
                updateUIAndTordeRix();
            }
        });

        mMoreTextView = new TextView(context);
        mMoreTextView.setId(generateViewId());
        mMoreTextView.setTextColor(Color.WHITE);
        mMoreTextView.setTextSize(12);
        mMoreTextView.setGravity(Gravity.CENTER);
        mMoreTextView.setText("更多");
        // Because of the guard, this handler only opens the extra panel; closing it needs a call
        // to setShowMoreToolView with false.
        mMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mShowMoreToolView) {
                    return;
                }
                setShowMoreToolView(!mShowMoreToolView);
            }
        });

        mMoreImageView = new ImageView(context);
        mMoreImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMoreImageView.setId(generateViewId());
        // The arrow image is loaded through AllSmallTool's asynchronous helper instead of being
        // set directly.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.enter, mMoreImageView);
        mMoreImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mShowMoreToolView) {
                    return;
                }
                setShowMoreToolView(!mShowMoreToolView);
            }
        });

        // The extra panel is added before the title, done view and split line, so those children,
        // added later, draw above it where they overlap.
        mMoreBottomToolView = new MoreBottomToolView(context);
        mMoreBottomToolView.setId(generateViewId());
        addView(mMoreBottomToolView);

        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(generateViewId());
        mTitleTextView.setText("自动飘落");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(generateViewId());
        addView(mDoneView);

        addView(mTitleSplitLineView);

        makeConstraint();
        // Rebuilding the constraints before every draw keeps measured label widths current, for
        // example when the apply label changes text, and keeps the hidden extra panel sized to the
        // current getWidth. Returning true lets the draw proceed.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    /**
     * Forwards the activity to the extra panel as well, so both panels drive the same activity.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;
        mMoreBottomToolView.setEditImageActivity(editImageActivity);
    }

    /**
     * Prepares the layer for falling mode. It drops coordinate, warp, sway and wave keyframes, turns off
     * split-line mode, converts non-type-1 window aspects, and clears the other effect flags
     * before refreshing.
     */
    public void viewWillAppear() {
        // The keyframe objects are fetched up front so a single condition can check whether any of
        // the four other effects has keyframes.
        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;

        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
        LayerCoordKeyFrameInfo layerCoordKeyFrameInfo = currentLayerInfo.mLayerCoordKeyFrameInfo;
        WarpKeyFrameInfo warpKeyFrameInfo = currentLayerInfo.mWarpKeyFrameInfo;
        SwayKeyFrameInfo swayKeyFrameInfo = currentLayerInfo.mSwayKeyFrameInfo;

        // Any other animated effect forces a full keyframe clear, a matrix reset and a jump of the
        // timeline and first thumbnail back to time 0 before falling mode starts.
        if(layerCoordKeyFrameInfo.existKeyFrame() || warpKeyFrameInfo.existKeyFrame() || swayKeyFrameInfo.existKeyFrame()
                || currentLayerInfo.mWaveKeyFrameInfo.existKeyFrame()) {
            mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resetMatrix4();
            timelinePanelView.setProgress(0);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(0);
        }

        // Split-line mode at index 0 is turned off if the renderer reports it as on.
        if(mEditImageActivity.mTordeRixView.getSplitLineModel(0)) {
            mEditImageActivity.mTordeRixView.setSplitLineModel(false, 0);
        }

        // Any window aspect type other than 1 is converted through RatioBottomToolView, and the
        // keyframes are then cleared with split-line mode off.
        if(windowInfo.mWindowAspectType != 1) {
            RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(mEditImageActivity);
            mEditImageActivity.clearKeyFrameWithSplitLineModel(false);
        }

        // isFalling is not set here; updateUIAndTordeRix below derives it from whether falling
        // keyframes exist.
        currentLayerInfo.isWarp = false;
        currentLayerInfo.isSway = false;
        currentLayerInfo.isWave = false;

        updateUIAndTordeRix();
    }

    /**
     * Syncs the controls from the current layer's falling model and pushes the effect state to the
     * renderer. Sliders are touched only when their integer value differs from the model, while
     * value labels and toggle buttons are always rewritten.
     */
    public void updateUIAndTordeRix() {
        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
        FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

        // Comparing against the truncated slider value avoids moving a slider that already shows
        // the model value, for example 2.6 against a stored 2.
        if(fallingKeyFrameInfo.mSize !=  (int)mSizeSliderView.getCurrentValue()) {
            mSizeSliderView.setCurrentValue_only(fallingKeyFrameInfo.mSize);
        }

        mSizeValueTextView.setText(fallingKeyFrameInfo.mSize + "");

        if(fallingKeyFrameInfo.mNumberOfFalling !=  (int)mNumberSliderView.getCurrentValue()) {
            mNumberSliderView.setCurrentValue_only(fallingKeyFrameInfo.mNumberOfFalling);
        }

        mNumberValueTextView.setText(fallingKeyFrameInfo.mNumberOfFalling + "");

        if(fallingKeyFrameInfo.mVelocity_X !=  (int)mVelocity_XSliderView.getCurrentValue()) {
            mVelocity_XSliderView.setCurrentValue_only(fallingKeyFrameInfo.mVelocity_X);
        }

        mVelocity_XValueTextView.setText(fallingKeyFrameInfo.mVelocity_X + "");


        if(fallingKeyFrameInfo.mVelocity_Y !=  (int)mVelocity_YSliderView.getCurrentValue()) {
            mVelocity_YSliderView.setCurrentValue_only(fallingKeyFrameInfo.mVelocity_Y);
        }

        mVelocity_YValueTextView.setText(fallingKeyFrameInfo.mVelocity_Y + "");

        // Toggle buttons are always set from the model, which replaces the defaults chosen in the
        // constructor.
        mRotationXButton.setSelected(fallingKeyFrameInfo.mRotationX);
        mRotationZButton.setSelected(fallingKeyFrameInfo.mRotationZ);

        // The identity grid is rebuilt from the current size on every refresh, so a size change
        // reaches the renderer even before any keyframe exists.
        WarpInfo warpInfo = getFallingIdentityWarInfo();
        mEditImageActivity.mTordeRixView.setNumberOfFalling(fallingKeyFrameInfo.mNumberOfFalling);
        mEditImageActivity.mTordeRixView.setXYValues_Falling(warpInfo.getX_values(), warpInfo.getY_values());
        // Falling mode is switched on in the renderer even when there are no keyframes; only
        // isFalling on the layer depends on them.
        mEditImageActivity.mTordeRixView.setIsFalling(true);
        boolean isExistKeyFrame = fallingKeyFrameInfo.existKeyFrame();
        if(isExistKeyFrame) {
            // Keyframes are sampled at the current PTS of the first thumbnail view. The array is
            // handed over with a count of length over three, so it is read as x, y, z triples: 12
            // floats give 4 points.
            float[] points = fallingKeyFrameInfo.getKeyFrameItem(mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());
            mEditImageActivity.mTordeRixView.setWarpPoints_Falling(points, points.length / 3);
            // With keyframes present, the apply button is relabelled as a refresh action and
            // delete takes the red enabled styling.
            currentLayerInfo.isFalling = true;
            mApplyTextView.mMsgTextView.setText("刷新");
            mDeleteTextView.mMsgTextView.setTextColor(ColorMagager.RED);
            mDeleteTextView.setBorderColor(ColorMagager.RED);
        } else {
            currentLayerInfo.isFalling = false;
            mApplyTextView.mMsgTextView.setText("应用");
            mDeleteTextView.mMsgTextView.setTextColor(0xff666666);
            mDeleteTextView.setBorderColor(0xff666666);
        }
    }

    /**
     * Rebuilds the whole falling effect for the current layer: it clears the old items, creates
     * mNumberOfFalling new items with random motion over one long duration, and pushes count and
     * grid to the renderer. Callers still run updateUIAndTordeRix afterwards to sample points and
     * update the labels.
     */
    public void generateFallingInfo() {
        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
        FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

        // Clearing first keeps the item list at exactly mNumberOfFalling entries instead of
        // appending to the old set.
        fallingKeyFrameInfo.clearKeyFrame();
        WarpInfo fallingIdentityWarpInfo = getFallingIdentityWarInfo();

        List<Float> random_s_values = new ArrayList<>();
        for(int i = 0; i < fallingKeyFrameInfo.mNumberOfFalling; i++){
            // Math.random is in the range 0 to 1, so each scale falls between 0.1 and 1.0; a
            // random value of 0.5 gives 0.55.
            float random_s_value = (float) (Math.random() * 0.9f + 0.1f);
            random_s_values.add(random_s_value);
        }
        // After sorting, item i gets the i-th smallest scale, so list order runs from the smallest
        // item to the largest.
        Collections.sort(random_s_values);

        for(int i = 0; i < fallingKeyFrameInfo.mNumberOfFalling; i++){
            FallingKeyFrameInfo.SingleFallingKeyFrameInfo singleFallingKeyFrameInfo = new FallingKeyFrameInfo.SingleFallingKeyFrameInfo();

            // Every item shares this one grid instance as its initial warp, and every track below
            // starts from it.
            singleFallingKeyFrameInfo.mInitWarpInfo = fallingIdentityWarpInfo;

            // duration / baseValue is long division, 10^10 / 10^7 = 1000, which is the speed
            // factor every end value below is multiplied by.
            long duration = (long)Math.pow(10, 10);
            long baseValue = (long)((Math.pow(10, 6) * 10));

            // The button's selection state is read here, not the model's mRotationX field, so the
            // buttons must be in sync before this method runs.
            if(mRotationXButton.getSelected()) {
                // Start angle is between -85 and 85. The end angle is also drawn from that range
                // and multiplied by 1000, so 10 becomes 10000 by the end of the duration.
                float random_rotationX_start = (float) (Math.random() * 170f - 85f);
                float random_rotationX_end = (float) (Math.random() * 170f - 85f);
                WarpKeyFrameInfo warpKeyFrameInfo = generateRotation_X_KeyFrameInfo(fallingIdentityWarpInfo, random_rotationX_start, (float)(duration / baseValue) * random_rotationX_end, 0, duration);
                singleFallingKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);
            }

            if(mRotationZButton.getSelected()) {
                // Z rotation starts between 0 and 360 and ends at up to 360 times 1000 degrees.
                float random_rotationZ_start = (float) (Math.random() * 360f);
                float random_rotationZ_end = (float) (Math.random() * 360f);
                WarpKeyFrameInfo warpKeyFrameInfo = generateRotationKeyFrameInfo(fallingIdentityWarpInfo, random_rotationZ_start, (float)(duration / baseValue) * random_rotationZ_end, 0, duration);
                singleFallingKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);
            }

            float random_s_value =  random_s_values.get(i);
            // Start and end scale are equal, so each item keeps a constant size for the whole
            // duration.
            WarpKeyFrameInfo warpKeyFrameInfo = generateScaledKeyFrameInfo(fallingIdentityWarpInfo, random_s_value, random_s_value, 0, duration);
            singleFallingKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);

            // The start x is between -1 and 1 and the start y between -1.2 and 1.2, the y range
            // being wider.
            float random_tx_start = (float) (Math.random() * 2f - 1f);
            float random_tx_end = (float) (Math.random() * 2f - 1f);
            float random_ty_start = (float) (Math.random() * 2.4f - 1.2f);
            float speed = (float)(duration / baseValue);
            // End x grows with speed and scale: a random end of 0.5 with scale 0.2 gives 0.5 ×
            // 1000 × 0.2 = 100, so smaller items travel less.
            float tx_end = random_tx_end * speed * random_s_value;
            // With a vertical wind of 4, a start y of 0.5 and scale 0.2, the end y is (1000 × 0.4
            // + 0.5) × 0.2 = 80.1. The sign of the wind decides the direction of travel.
            float ty_end = (speed * (fallingKeyFrameInfo.mVelocity_Y / 10.0f) + random_ty_start) * random_s_value;
            warpKeyFrameInfo = generateTxyKeyFrameInfo(fallingIdentityWarpInfo, random_tx_start, random_ty_start, tx_end, ty_end, 0, duration);
            singleFallingKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);

            // Horizontal wind is an int, so this test skips the extra track only when it is
            // exactly 0.
            if(Math.abs(fallingKeyFrameInfo.mVelocity_X) > 0.000001) {
                // A wind of -20 with scale 0.2 gives 1000 × -20 / 10 × 0.2 = -400. This track is
                // added to the random drift as a separate translation starting from 0.
                float wind_tx_end = (float)(duration / baseValue) * (fallingKeyFrameInfo.mVelocity_X) / 10.0f;
                wind_tx_end *= random_s_value;
                warpKeyFrameInfo = generateTxyKeyFrameInfo(fallingIdentityWarpInfo, 0.0f, 0.0f, wind_tx_end, 0.0f, 0, duration);
                singleFallingKeyFrameInfo.mWarpKeyFrameInfo_List.add(warpKeyFrameInfo);
            }

            // Each item holds rotation, scale, drift and optional wind tracks in this order, with
            // both rotation tracks optional.
            fallingKeyFrameInfo.mSingleFallingKeyFrameInfo_List.add(singleFallingKeyFrameInfo);
        }

        // These renderer settings match what updateUIAndTordeRix pushes, so the view can draw the
        // new set even before a UI refresh.
        mEditImageActivity.mTordeRixView.setNumberOfFalling(fallingKeyFrameInfo.mNumberOfFalling);
        mEditImageActivity.mTordeRixView.setXYValues_Falling(fallingIdentityWarpInfo.getX_values(), fallingIdentityWarpInfo.getY_values());
        mEditImageActivity.mTordeRixView.setIsFalling(true);
        currentLayerInfo.isFalling = true;
    }

    /**
     * Builds a two-keyframe translation track. The items at pts and endPts each start from a copy
     * of initWarpInfo and append one OperationType_T operation per warp point, carrying the start
     * or the end offsets.
     */
    public WarpKeyFrameInfo generateTxyKeyFrameInfo(WarpInfo initWarpInfo, float tx, float ty, float tx_end, float ty_end, long pts, long endPts) {
        WarpKeyFrameInfo warpKeyFrameInfo = new WarpKeyFrameInfo();

        WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
        warpKeyFrameItem.mPTS = pts;
        WarpInfo warpInfo = initWarpInfo.copy();
        // The loop is bounded by the point list but indexes the operation lists, so both lists
        // must have the same length, as getFallingIdentityWarInfo guarantees.
        for(int i = 0; i < warpInfo.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_T;
            pointOperation.mGLTx = tx;
            pointOperation.mGLTy = ty;
            WarpInfo.appendPointOperation(warpInfo.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem.setWarpInfo(warpInfo);

        WarpKeyFrameItem warpKeyFrameItem_end = new WarpKeyFrameItem();
        warpKeyFrameItem_end.mPTS = endPts;
        WarpInfo warpInfo_end = initWarpInfo.copy();
        for(int i = 0; i < warpInfo_end.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_T;
            pointOperation.mGLTx = tx_end;
            pointOperation.mGLTy = ty_end;
            WarpInfo.appendPointOperation(warpInfo_end.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem_end.setWarpInfo(warpInfo_end);

        // Keyframes are added start first, then end; between them, values come from however
        // WarpKeyFrameInfo interpolates.
        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem);
        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem_end);

        return warpKeyFrameInfo;
    }

    /**
     * Builds a two-keyframe rotation track with OperationType_R around the origin. Each warp point
     * gets one operation with the start angle at pts and one with the end angle at endPts.
     */
    public WarpKeyFrameInfo generateRotationKeyFrameInfo(WarpInfo initWarpInfo, float rotation, float rotation_end, long pts, long endPts) {
        WarpKeyFrameInfo warpKeyFrameInfo = new WarpKeyFrameInfo();

        WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
        warpKeyFrameItem.mPTS = pts;
        WarpInfo warpInfo = initWarpInfo.copy();
        for(int i = 0; i < warpInfo.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_R;
            pointOperation.mRotation = rotation;
            // Every operation gets its own PointF centre at the origin, so the grid is rotated
            // around the origin.
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem.setWarpInfo(warpInfo);

        WarpKeyFrameItem warpKeyFrameItem_end = new WarpKeyFrameItem();
        warpKeyFrameItem_end.mPTS = endPts;
        WarpInfo warpInfo_end = initWarpInfo.copy();
        for(int i = 0; i < warpInfo_end.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_R;
            pointOperation.mRotation = rotation_end;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo_end.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem_end.setWarpInfo(warpInfo_end);

        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem);
        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem_end);

        return warpKeyFrameInfo;
    }

    /**
     * Same structure as generateRotationKeyFrameInfo, but with OperationType_RX, which
     * generateFallingInfo uses for the rotation about the X axis.
     */
    public WarpKeyFrameInfo generateRotation_X_KeyFrameInfo(WarpInfo initWarpInfo, float rotation, float rotation_end, long pts, long endPts) {
        WarpKeyFrameInfo warpKeyFrameInfo = new WarpKeyFrameInfo();

        WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
        warpKeyFrameItem.mPTS = pts;
        WarpInfo warpInfo = initWarpInfo.copy();
        for(int i = 0; i < warpInfo.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_RX;
            pointOperation.mRotation = rotation;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem.setWarpInfo(warpInfo);

        WarpKeyFrameItem warpKeyFrameItem_end = new WarpKeyFrameItem();
        warpKeyFrameItem_end.mPTS = endPts;
        WarpInfo warpInfo_end = initWarpInfo.copy();
        for(int i = 0; i < warpInfo_end.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_RX;
            pointOperation.mRotation = rotation_end;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo_end.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem_end.setWarpInfo(warpInfo_end);

        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem);
        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem_end);

        return warpKeyFrameInfo;
    }

    /**
     * Builds a two-keyframe scale track with OperationType_S about the origin. generateFallingInfo
     * passes the same value twice, so the size stays constant.
     */
    public WarpKeyFrameInfo generateScaledKeyFrameInfo(WarpInfo initWarpInfo, float s, float s_end, long pts, long endPts) {
        WarpKeyFrameInfo warpKeyFrameInfo = new WarpKeyFrameInfo();

        WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
        warpKeyFrameItem.mPTS = pts;
        WarpInfo warpInfo = initWarpInfo.copy();
        for(int i = 0; i < warpInfo.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_S;
            pointOperation.mS = s;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem.setWarpInfo(warpInfo);

        WarpKeyFrameItem warpKeyFrameItem_end = new WarpKeyFrameItem();
        warpKeyFrameItem_end.mPTS = endPts;
        WarpInfo warpInfo_end = initWarpInfo.copy();
        for(int i = 0; i < warpInfo_end.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_S;
            pointOperation.mS = s_end;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo_end.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem_end.setWarpInfo(warpInfo_end);

        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem);
        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem_end);

        return warpKeyFrameInfo;
    }

    /**
     * Produces a two-keyframe track that appends OperationType_S operations with factor s at pts
     * and s_end at endPts, centred on the origin.
     */
    public WarpKeyFrameInfo generateTzKeyFrameInfo(WarpInfo initWarpInfo, float s, float s_end, long pts, long endPts) {
        WarpKeyFrameInfo warpKeyFrameInfo = new WarpKeyFrameInfo();

        WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
        warpKeyFrameItem.mPTS = pts;
        WarpInfo warpInfo = initWarpInfo.copy();
        for(int i = 0; i < warpInfo.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_S;
            pointOperation.mS = s;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem.setWarpInfo(warpInfo);

        WarpKeyFrameItem warpKeyFrameItem_end = new WarpKeyFrameItem();
        warpKeyFrameItem_end.mPTS = endPts;
        WarpInfo warpInfo_end = initWarpInfo.copy();
        for(int i = 0; i < warpInfo_end.mWarpPointArrayList.size(); i++) {
            PointOperation pointOperation = new PointOperation();
            pointOperation.mOperationType = PointOperation.OperationType_S;
            pointOperation.mS = s_end;
            pointOperation.mCenterPoint = new PointF(0.0f, 0.0f);
            WarpInfo.appendPointOperation(warpInfo_end.mPointOperationList_List.get(i), pointOperation);
        }
        warpKeyFrameItem_end.setWarpInfo(warpInfo_end);

        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem);
        warpKeyFrameInfo.addKeyFrame(warpKeyFrameItem_end);

        return warpKeyFrameInfo;
    }

    /**
     * Builds the small grid each falling item starts from, from the shared current layer and
     * window state. Being static, it can be called without a panel instance, and each call returns
     * a new WarpInfo.
     */
    public static WarpInfo getFallingIdentityWarInfo() {
        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
        // Size maps to the extent by dividing by 40: size 2 gives 0.05, so the grid spans -0.025
        // to 0.025, and size 80 gives 2.0, spanning -1 to 1.
        float size = currentLayerInfo.mFallingKeyFrameInfo.mSize / 40.0f;
        WarpInfo warpInfo = new WarpInfo(currentLayerInfo.mSelfLayerAspect, windowInfo.getWindowAspect());
        warpInfo.reset(currentLayerInfo.mSelfLayerAspect, windowInfo.getWindowAspect(), 2, 2, -size / 2.0f, size / 2.0f, -size / 2.0f, size / 2.0f);
        // 还原warpPointArrayList、pointOperationList
        ArrayList<CCPoint3D> warpPointArrayList = new ArrayList<>();
        // The point list and the per-point operation lists are rebuilt together in row-major order
        // (y outer, x inner), so point index y × xCount + x lines up with its empty operation
        // list. Two x and two y values give four of each.
        ArrayList<ArrayList<PointOperation>> pointOperationList_List = new ArrayList<>();
        List<Float> x_values = warpInfo.getX_values();
        List<Float> y_values = warpInfo.getY_values();
        for(int i = 0; i < y_values.size(); i++) {
            float y = y_values.get(i);
            for(int j = 0; j < x_values.size(); j++) {
                float x = x_values.get(j);
                CCPoint3D ccPoint3D = new CCPoint3D();
                ccPoint3D.x = x;
                ccPoint3D.y = y;
                ccPoint3D.z = 0.0f;
                warpPointArrayList.add(ccPoint3D);

                ArrayList<PointOperation> pointOperationList = new ArrayList<>();
                pointOperationList_List.add(pointOperationList);
            }
        }
        // Replacing both lists here establishes the equal-length invariant that every generate
        // method relies on.
        warpInfo.mWarpPointArrayList = warpPointArrayList;
        warpInfo.mPointOperationList_List = pointOperationList_List;

        return warpInfo;
    }

    /**
     * Opens or closes the extra panel with a 250 ms animated relayout, and hides and disables the
     * open controls while the panel is shown.
     */
    public void setShowMoreToolView(boolean showMoreToolView) {
        if(mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);

        // The flag must be set before makeConstraint, because makeConstraint reads it to choose
        // the panel's position.
        mShowMoreToolView = showMoreToolView;

        // beginDelayedTransition has to run before the constraints change, so the transition
        // records the old layout and animates into the new one.
        TransitionManager.beginDelayedTransition(this, autoTransition);
        makeConstraint();

        // While the panel is open, the open controls are invisible and disabled, so they cannot be
        // tapped through.
        if(showMoreToolView) {
            mMoreTextView.setEnabled(false);
            mMoreImageView.setEnabled(false);
            mMoreTextView.setAlpha(0);
            mMoreImageView.setImageAlpha(0);
        } else {
            mMoreTextView.setEnabled(true);
            mMoreImageView.setEnabled(true);
            mMoreTextView.setAlpha(1);
            mMoreImageView.setImageAlpha(255);
        }
    }

    /**
     * Read by makeConstraint on every pre-draw pass and by the open handlers as their guard.
     */
    public boolean mShowMoreToolView = false;
    /**
     * Toggles X rotation. The button flips first and the model copies it, because
     * generateFallingInfo reads the button while updateUIAndTordeRix then rewrites the button from
     * the model.
     */
    private void rotationXClick(){
        if(mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
        FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

        mRotationXButton.setSelected(!mRotationXButton.getSelected());

        fallingKeyFrameInfo.mRotationX = mRotationXButton.getSelected();

        // As with the sliders, a toggle alone does not create keyframes; it only rebuilds them
        // once they exist.
        boolean isExistKeyframe = fallingKeyFrameInfo.existKeyFrame();
        if(isExistKeyframe) {
            generateFallingInfo();
        }
        updateUIAndTordeRix();
    }

    /**
     * Toggles Z rotation in the same order as rotationXClick: button first, then model, then an
     * optional rebuild and a refresh.
     */
    private void rotationZClick(){
        if(mEditImageActivity.getPlaying()) {
            mEditImageActivity.setPlaying(false);
        }

        WindowInfo windowInfo = WindowInfo.shareWindowInfo();
        LayerInfo currentLayerInfo = windowInfo.getCurrentLayerInfo();
        FallingKeyFrameInfo fallingKeyFrameInfo = currentLayerInfo.mFallingKeyFrameInfo;

        mRotationZButton.setSelected(!mRotationZButton.getSelected());

        fallingKeyFrameInfo.mRotationZ = mRotationZButton.getSelected();

        boolean isExistKeyframe = fallingKeyFrameInfo.existKeyFrame();
        if(isExistKeyframe) {
            generateFallingInfo();
        }
        updateUIAndTordeRix();
    }

    /**
     * Builds the full layout from scratch on every call. There are five 30 dp rows of hint, slider
     * and value on the left, apply and delete buttons on the right, the extra panel, a split line,
     * and a title bar with the done view below it.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        // The hint column width ends as the widest of the five hint labels plus 2 dp, so every
        // row's slider starts at the same x.
        int sizeTextHintTextWidth = (int)mSizeHintTextView.getPaint().measureText(mSizeHintTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int numberTextHintTextWidth = (int)mNumberHintTextView.getPaint().measureText(mNumberHintTextView.getText().toString());
        if(sizeTextHintTextWidth < numberTextHintTextWidth + ConstraintTool.dpToPx(2, getContext())) {
            sizeTextHintTextWidth = numberTextHintTextWidth + ConstraintTool.dpToPx(2, getContext());
        }
        int velocity_XTextHintTextWidth = (int)mVelocity_XHintTextView.getPaint().measureText(mVelocity_XHintTextView.getText().toString());
        if(sizeTextHintTextWidth < velocity_XTextHintTextWidth + ConstraintTool.dpToPx(2, getContext())) {
            sizeTextHintTextWidth = velocity_XTextHintTextWidth + ConstraintTool.dpToPx(2, getContext());
        }
        int velocity_YTextHintTextWidth = (int)mVelocity_YHintTextView.getPaint().measureText(mVelocity_YHintTextView.getText().toString());
        if(sizeTextHintTextWidth < velocity_YTextHintTextWidth + ConstraintTool.dpToPx(2, getContext())) {
            sizeTextHintTextWidth = velocity_YTextHintTextWidth + ConstraintTool.dpToPx(2, getContext());
        }
        int rotationOptionsTextHintTextWidth = (int)mRotationOptionsHintTextView.getPaint().measureText(mRotationOptionsHintTextView.getText().toString());
        if(sizeTextHintTextWidth < rotationOptionsTextHintTextWidth + ConstraintTool.dpToPx(2, getContext())) {
            sizeTextHintTextWidth = rotationOptionsTextHintTextWidth + ConstraintTool.dpToPx(2, getContext());
        }

        // The value column is sized to fit the text "-100", the widest value the sliders can show,
        // which is the vertical wind minimum.
        int sizeValueTextWidth = (int)mSizeValueTextView.getPaint().measureText("-100") + ConstraintTool.dpToPx(2, getContext());

        // Each row is a hint label at the parent's left plus 10 dp, a slider stretched between the
        // hint and the value label with 5 dp gaps, and a value label that shares the row's top.
        constraintSet.connect(mSizeHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mSizeHintTextView.getId(), sizeTextHintTextWidth);
        constraintSet.connect(mSizeHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mSizeHintTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mSizeSliderView.getId(), ConstraintSet.LEFT, mSizeHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mSizeSliderView.getId(), ConstraintSet.RIGHT, mSizeValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mSizeSliderView.getId(), ConstraintSet.TOP, mSizeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mSizeSliderView.getId(), ConstraintTool.dpToPx(30 , getContext()));

        // Value labels sit 10 dp left of the apply button, which fixes the right edge of every
        // slider row.
        constraintSet.connect(mSizeValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mSizeValueTextView.getId(), sizeValueTextWidth);
        constraintSet.connect(mSizeValueTextView.getId(), ConstraintSet.TOP, mSizeHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mSizeValueTextView.getId(), ConstraintTool.dpToPx(30 , getContext()));

        constraintSet.connect(mNumberHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mNumberHintTextView.getId(), sizeTextHintTextWidth);
        // Rows have no margin between them: each hint label's top is pinned to the bottom of the
        // row above it.
        constraintSet.connect(mNumberHintTextView.getId(), ConstraintSet.TOP, mSizeHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mNumberHintTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mNumberSliderView.getId(), ConstraintSet.LEFT, mNumberHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mNumberSliderView.getId(), ConstraintSet.RIGHT, mNumberValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mNumberSliderView.getId(), ConstraintSet.TOP, mNumberHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mNumberSliderView.getId(), ConstraintTool.dpToPx(30 , getContext()));

        constraintSet.connect(mNumberValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mNumberValueTextView.getId(), sizeValueTextWidth);
        constraintSet.connect(mNumberValueTextView.getId(), ConstraintSet.TOP, mNumberHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mNumberValueTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mVelocity_XHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mVelocity_XHintTextView.getId(), sizeTextHintTextWidth);
        constraintSet.connect(mVelocity_XHintTextView.getId(), ConstraintSet.TOP, mNumberHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mVelocity_XHintTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mVelocity_XSliderView.getId(), ConstraintSet.LEFT, mVelocity_XHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mVelocity_XSliderView.getId(), ConstraintSet.RIGHT, mVelocity_XValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mVelocity_XSliderView.getId(), ConstraintSet.TOP, mVelocity_XHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mVelocity_XSliderView.getId(), ConstraintTool.dpToPx(30 , getContext()));

        constraintSet.connect(mVelocity_XValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mVelocity_XValueTextView.getId(), sizeValueTextWidth);
        constraintSet.connect(mVelocity_XValueTextView.getId(), ConstraintSet.TOP, mVelocity_XHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mVelocity_XValueTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mVelocity_YHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mVelocity_YHintTextView.getId(), sizeTextHintTextWidth);
        constraintSet.connect(mVelocity_YHintTextView.getId(), ConstraintSet.TOP, mVelocity_XHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mVelocity_YHintTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mVelocity_YSliderView.getId(), ConstraintSet.LEFT, mVelocity_YHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mVelocity_YSliderView.getId(), ConstraintSet.RIGHT, mVelocity_YValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(mVelocity_YSliderView.getId(), ConstraintSet.TOP, mVelocity_YHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mVelocity_YSliderView.getId(), ConstraintTool.dpToPx(30 , getContext()));

        constraintSet.connect(mVelocity_YValueTextView.getId(), ConstraintSet.RIGHT, mApplyTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mVelocity_YValueTextView.getId(), sizeValueTextWidth);
        constraintSet.connect(mVelocity_YValueTextView.getId(), ConstraintSet.TOP, mVelocity_YHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mVelocity_YValueTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mRotationOptionsHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mRotationOptionsHintTextView.getId(), sizeTextHintTextWidth);
        constraintSet.connect(mRotationOptionsHintTextView.getId(), ConstraintSet.TOP, mVelocity_YHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mRotationOptionsHintTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The rotation row has a 13 dp button followed by its label, measured with 2 dp of
        // padding; the Z pair follows the X pair after a 5 dp gap.
        constraintSet.connect(mRotationXButton.getId(), ConstraintSet.LEFT, mRotationOptionsHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(mRotationXButton.getId(), ConstraintTool.dpToPx(13, getContext()));
        constraintSet.connect(mRotationXButton.getId(), ConstraintSet.TOP, mRotationOptionsHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationXButton.getId(), ConstraintTool.dpToPx(30, getContext()));

        int rotationXTextWidth = (int)mRotationXTextView.getPaint().measureText(mRotationXTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(mRotationXTextView.getId(), ConstraintSet.LEFT, mRotationXButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(mRotationXTextView.getId(), rotationXTextWidth);
        constraintSet.connect(mRotationXTextView.getId(), ConstraintSet.TOP, mRotationOptionsHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationXTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(mRotationZButton.getId(), ConstraintSet.LEFT, mRotationXTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainWidth(mRotationZButton.getId(), ConstraintTool.dpToPx(13, getContext()));
        constraintSet.connect(mRotationZButton.getId(), ConstraintSet.TOP, mRotationOptionsHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationZButton.getId(), ConstraintTool.dpToPx(30, getContext()));

        int rotationZTextWidth = (int)mRotationZTextView.getPaint().measureText(mRotationZTextView.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(mRotationZTextView.getId(), ConstraintSet.LEFT, mRotationZButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(mRotationZTextView.getId(), rotationZTextWidth);
        constraintSet.connect(mRotationZTextView.getId(), ConstraintSet.TOP, mRotationOptionsHintTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mRotationZTextView.getId(), ConstraintTool.dpToPx(30, getContext()));

        // Apply and delete share one width, the wider of their label texts plus 40 dp. Because of
        // the pre-draw relayout, the width follows the label whenever it switches.
        int applyTextWidth = (int)mApplyTextView.mMsgTextView.getPaint().measureText(mApplyTextView.mMsgTextView.getText().toString()) + ConstraintTool.dpToPx(40, getContext());
        int deleteTextWidth = (int)mDeleteTextView.mMsgTextView.getPaint().measureText(mDeleteTextView.mMsgTextView.getText().toString());
        if(applyTextWidth < deleteTextWidth + ConstraintTool.dpToPx(40, getContext())) {
            applyTextWidth = deleteTextWidth + ConstraintTool.dpToPx(40, getContext());
        }

        // Both vertical offsets are a third of 100 dp: with 300 px for 100 dp, apply sits 100 px
        // below the top and delete another 100 px below apply.
        int applyTextTopMargin = (int)(ConstraintTool.dpToPx(100, getContext()) / 3.0f);
        int deleteTextTopMargin = (int)(ConstraintTool.dpToPx(100, getContext()) / 3.0f);

        constraintSet.connect(mApplyTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mApplyTextView.getId(), applyTextWidth);
        constraintSet.connect(mApplyTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, applyTextTopMargin);
        constraintSet.constrainHeight(mApplyTextView.getId(), ConstraintTool.dpToPx(25, getContext()));

        constraintSet.connect(mDeleteTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(mDeleteTextView.getId(), applyTextWidth);
        constraintSet.connect(mDeleteTextView.getId(), ConstraintSet.TOP, mApplyTextView.getId(), ConstraintSet.BOTTOM, deleteTextTopMargin);
        constraintSet.constrainHeight(mDeleteTextView.getId(), ConstraintTool.dpToPx(25, getContext()));

        constraintSet.setVerticalWeight(mDeleteTextView.getId(), 1.0f);

        // When open, the extra panel stretches from the parent's left to 10 dp short of the delete
        // button.
        if(mShowMoreToolView) {
            constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.RIGHT, mDeleteTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        } else {
            // When closed, its left edge is pinned to the parent's right edge and its width to the
            // panel's width, which places it just off the right side, ready to slide in.
            constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainWidth(mMoreBottomToolView.getId(), getWidth());
        }
        // Vertically the extra panel fills from the top down to the split line in both states.
        constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mMoreBottomToolView.getId(), ConstraintSet.BOTTOM, mTitleSplitLineView.getId(), ConstraintSet.TOP, 0);

        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The split line sits 65 dp above the bottom, leaving a band for the 40 dp title and done
        // view below it.
        constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

        // The title spans the width with 10 dp margins, and the done view sits on top of its right
        // end in the same band.
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Applying the set replaces the constraints of the views it names.
        constraintSet.applyTo(this);

        // Alpha is re-applied after every layout pass, so the pre-draw relayout keeps the open
        // controls hidden while the panel is shown.
        if(mShowMoreToolView) {
            mMoreTextView.setAlpha(0);
            mMoreImageView.setImageAlpha(0);
        } else {
            mMoreTextView.setAlpha(1);
            mMoreImageView.setImageAlpha(255);
        }
    }
}
