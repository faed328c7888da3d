/*
 * Builds a rotation control panel: a back image, a background block, three mutually exclusive axis
 * choices with tappable labels, a hint label and an angle slider. Slider drags are forwarded as
 * rotations to the warp view held by the edit activity. The slider handler turns each absolute
 * slider value into a delta against mPreAngle, and the selected axis decides which operation type
 * goes with it. All layout is built in code by makeConstraint, which runs at construction and
 * again before every draw. setEditImageActivity must be called before the slider is first moved,
 * because the slider handler reaches the warp view through that activity.
 */
package com.torderix.demo.EditImage.Warp;

import android.content.Context;
import android.text.TextPaint;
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
import com.torderix.demo.EditImage.Home.FlowBackgroundView;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.RoundImageView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.R;

public class RotateToolView extends ConstraintLayout {
    private EditImageActivity mEditImageActivity = null;
    private TextView mAddedAnglesHintTextView = null;
    public SliderView mAddedAnglesSliderView = null;
    /**
     * Slider value already applied to the warp view during the current drag. Each new value has
     * this subtracted so only the change is rotated. It is reset to 0 when a drag ends and when
     * the Y or Z axis is chosen.
     */
    private float mPreAngle = 0.0f;
    public RoundImageView mBackImageView = null;
    private FlowBackgroundView.BackgroundView mBackgroundView = null;
    private RadioButton mRotationXButton = null;
    private TextView mRotationXTextView = null;
    private RadioButton mRotationYButton = null;
    private TextView mRotationYTextView = null;
    private RadioButton mRotationZButton = null;
    private TextView mRotationZTextView = null;

    public RotateToolView(Context context) {
        super(context);
        setBackgroundColor(0xFF444444);

        mBackImageView = new RoundImageView(context);
        mBackImageView.setBackgroundColor(0xFF777777);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.back, mBackImageView);
        addView(mBackImageView);

        mBackgroundView = new FlowBackgroundView.BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        addView(mBackgroundView);

        mRotationXButton = new RadioButton(context);
        mRotationXButton.setId(View.generateViewId());
        mRotationXButton.setSelected(false);
        addView(mRotationXButton);
        // The X, Y and Z buttons and their labels each run the same three setSelected calls, so a
        // tap leaves exactly one axis selected.
        mRotationXButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRotationXButton.setSelected(true);
                mRotationYButton.setSelected(false);
                mRotationZButton.setSelected(false);
            }
        });

        mRotationXTextView = new TextView(context);
        mRotationXTextView.setId(View.generateViewId());
        mRotationXTextView.setText("绕X轴");
        mRotationXTextView.setTextColor(0xFFFFFFFF);
        mRotationXTextView.setTextSize(12);
        mRotationXTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(mRotationXTextView);
        // Tapping the label selects X exactly as tapping the button does.
        mRotationXTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRotationXButton.setSelected(true);
                mRotationYButton.setSelected(false);
                mRotationZButton.setSelected(false);
            }
        });

        mRotationYButton = new RadioButton(context);
        mRotationYButton.setId(View.generateViewId());
        mRotationYButton.setSelected(false);
        addView(mRotationYButton);
        mRotationYButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRotationXButton.setSelected(false);
                mRotationYButton.setSelected(true);
                mRotationZButton.setSelected(false);
                // Zeroing the delta base means the next slider change on the new axis is measured
                // from 0, not from the last value applied on the previous axis.
                mPreAngle = 0;
            }
        });

        mRotationYTextView = new TextView(context);
        mRotationYTextView.setId(View.generateViewId());
        mRotationYTextView.setText("绕Y轴");
        mRotationYTextView.setTextColor(0xFFFFFFFF);
        mRotationYTextView.setTextSize(12);
        mRotationYTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(mRotationYTextView);
        mRotationYTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRotationXButton.setSelected(false);
                mRotationYButton.setSelected(true);
                mRotationZButton.setSelected(false);
                mPreAngle = 0;
            }
        });

        mRotationZButton = new RadioButton(context);
        mRotationZButton.setId(View.generateViewId());
        // Z starts selected, so a drag made before any axis tap uses OperationType_R.
        mRotationZButton.setSelected(true);
        addView(mRotationZButton);
        mRotationZButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRotationXButton.setSelected(false);
                mRotationYButton.setSelected(false);
                mRotationZButton.setSelected(true);
                mPreAngle = 0;
            }
        });

        mRotationZTextView = new TextView(context);
        mRotationZTextView.setId(View.generateViewId());
        mRotationZTextView.setText("绕Z轴");
        mRotationZTextView.setTextColor(0xFFFFFFFF);
        mRotationZTextView.setTextSize(12);
        mRotationZTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(mRotationZTextView);
        mRotationZTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRotationXButton.setSelected(false);
                mRotationYButton.setSelected(false);
                mRotationZButton.setSelected(true);
                mPreAngle = 0;
            }
        });

        mAddedAnglesHintTextView = new TextView(context);
        mAddedAnglesHintTextView.setId(View.generateViewId());
        // Starts at 0 to match the slider's initial value; it is reset to the same text when a
        // drag ends.
        mAddedAnglesHintTextView.setText("新增旋转角度:0");
        mAddedAnglesHintTextView.setTextColor(0xFFFFFFFF);
        mAddedAnglesHintTextView.setTextSize(12f);
        mAddedAnglesHintTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(mAddedAnglesHintTextView);

        mAddedAnglesSliderView = new SliderView(context);
        mAddedAnglesSliderView.setId(View.generateViewId());
        // Because the slider snaps back to 0 after every drag, a single drag adds at most 90
        // either way, and larger turns take several drags.
        mAddedAnglesSliderView.setMinValue(-90);
        mAddedAnglesSliderView.setMaxValue(90);
        mAddedAnglesSliderView.setCurrentValue(0);
        addView(mAddedAnglesSliderView);
        mAddedAnglesSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener(){
            @Override
            public void valueChanged(final float currentValue) {
                // OperationType_R is the fallback when no axis reports selected, and Z also maps
                // to it, so only X and Y pick a different type.
                int opType = PointOperation.OperationType_R;
                if (mRotationXButton.getSelected()) opType = PointOperation.OperationType_RX;
                else if (mRotationYButton.getSelected()) opType = PointOperation.OperationType_RY;
                else if (mRotationZButton.getSelected()) opType = PointOperation.OperationType_R;
                // rotate only by the change since the previous slider value
                mEditImageActivity.mWarpViewsManager.mView.selfRotation(currentValue - mPreAngle, opType);
                // Storing the value after the call makes the next event rotate only the remainder.
                // For example, a drag through 0, 10, 25 and then 20 sends 10, 15 and then -5, for
                // a net of 20.
                mPreAngle = currentValue;
                // The int cast truncates toward zero, so 12.7 shows as 12 and -3.9 shows as -3.
                mAddedAnglesHintTextView.setText("新增旋转角度:" + (int)currentValue);
            }
            @Override
            public void valueChangedEnd(float currentValue) {
                // The rotation already sent during the drag stays on the warp view. The slider is
                // recentred and mPreAngle cleared together, so the next drag starts a fresh
                // increment from 0.
                mPreAngle = 0;
                mAddedAnglesSliderView.setCurrentValue(0);
                mAddedAnglesHintTextView.setText("新增旋转角度:0");
            }
        });

        // Applied once now and again on every pre-draw pass below, so the widths measured from
        // text paint follow any later change to the labels' paint.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                // Returning true lets the pending draw go ahead after the constraints are
                // reapplied.
                return true;
            }
        });
    }

    /**
     * Must be set before any slider movement, since valueChanged dereferences this activity
     * without a null check.
     */
    public void setEditImageActivity(EditImageActivity E) {
        mEditImageActivity = E;
    }

    private void makeConstraint() {
        // A new set is built from scratch on every call, and applyTo at the end pushes it onto the
        // child views.
        ConstraintSet cSet = new ConstraintSet();

        // The back image sits 10dp from the parent's left edge, 25dp wide and 80dp tall, centred
        // vertically.
        cSet.connect(mBackImageView.getId(), ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(25, getContext()));
        cSet.centerVertically(mBackImageView.getId(), ConstraintSet.PARENT_ID);
        cSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(80, getContext()));

        // The background spans from 5dp right of the back image to 10dp from the parent's right
        // edge, with the same 80dp height, centred vertically.
        cSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT,
                mBackImageView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        cSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cSet.centerVertically(mBackgroundView.getId(), ConstraintSet.PARENT_ID);
        cSet.constrainHeight(mBackgroundView.getId(), ConstraintTool.dpToPx(80, getContext()));

        // Width is measured for the longest hint the -90..90 range can produce, plus 2dp, so the
        // label keeps one fixed width as the value changes.
        final String text = "新增旋转角度:-90";
        final TextPaint textPaint = mAddedAnglesHintTextView.getPaint();
        final float textWidth = textPaint.measureText(text);
        final int shapeWidth = (int) textWidth + ConstraintTool.dpToPx(2.0f, getContext());
        // The hint's bottom is tied to the slider's top and the slider's top to the hint's bottom,
        // forming a vertical chain between the background's top and bottom.
        cSet.connect(mAddedAnglesHintTextView.getId(), ConstraintSet.LEFT,
                mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        cSet.constrainWidth(mAddedAnglesHintTextView.getId(), shapeWidth);
        cSet.connect(mAddedAnglesHintTextView.getId(), ConstraintSet.TOP,
                mBackgroundView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        cSet.connect(mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesSliderView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        // Equal weights on the hint and the slider let the two share the chain's height by weight.
        cSet.setVerticalWeight(mAddedAnglesHintTextView.getId(), 1.0f);

        // The axis controls form a right-anchored row. Each view's right edge is tied to the next
        // view's left edge, ending 5dp inside the background's right edge. No left edges are set,
        // so the row packs toward the right. Each button is 13dp wide and takes the hint label's
        // top and bottom, so the row lines up with the hint text.
        cSet.connect(mRotationXButton.getId(), ConstraintSet.RIGHT,
                mRotationXTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        cSet.constrainWidth(mRotationXButton.getId(), ConstraintTool.dpToPx(13, getContext()));
        cSet.connect(mRotationXButton.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.TOP, 0);
        cSet.connect(mRotationXButton.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, 0);

        // Each axis label is as wide as its own measured text plus 2dp, so the row's total width
        // follows the label strings.
        final String xText = mRotationXTextView.getText().toString();
        final float xTextWidth = mRotationXTextView.getPaint().measureText(xText);
        final int xTextViewWidth = (int)xTextWidth + ConstraintTool.dpToPx(2.0f, getContext());
        // A 5dp gap separates each label from the next axis button. A button and its own label
        // touch with no gap.
        cSet.connect(mRotationXTextView.getId(), ConstraintSet.RIGHT,
                mRotationYButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        cSet.constrainWidth(mRotationXTextView.getId(), xTextViewWidth);
        cSet.connect(mRotationXTextView.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.TOP, 0);
        cSet.connect(mRotationXTextView.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, 0);

        cSet.connect(mRotationYButton.getId(), ConstraintSet.RIGHT,
                mRotationYTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        cSet.constrainWidth(mRotationYButton.getId(), ConstraintTool.dpToPx(13, getContext()));
        cSet.connect(mRotationYButton.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.TOP, 0);
        cSet.connect(mRotationYButton.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, 0);

        final String yText = mRotationYTextView.getText().toString();
        final float yTextWidth = mRotationYTextView.getPaint().measureText(yText);
        final int yTextViewWidth = (int)yTextWidth + ConstraintTool.dpToPx(2.0f, getContext());
        cSet.connect(mRotationYTextView.getId(), ConstraintSet.RIGHT,
                mRotationZButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        cSet.constrainWidth(mRotationYTextView.getId(), yTextViewWidth);
        cSet.connect(mRotationYTextView.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.TOP, 0);
        cSet.connect(mRotationYTextView.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, 0);

        cSet.connect(mRotationZButton.getId(), ConstraintSet.RIGHT,
                mRotationZTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        cSet.constrainWidth(mRotationZButton.getId(), ConstraintTool.dpToPx(13, getContext()));
        cSet.connect(mRotationZButton.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.TOP, 0);
        cSet.connect(mRotationZButton.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, 0);

        final String zText = mRotationZTextView.getText().toString();
        final float zTextWidth = mRotationZTextView.getPaint().measureText(zText);
        final int zTextViewWidth = (int)zTextWidth + ConstraintTool.dpToPx(2.0f, getContext());
        // The Z label closes the row against the background's right edge, which fixes where the
        // whole row sits.
        cSet.connect(mRotationZTextView.getId(), ConstraintSet.RIGHT,
                mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        cSet.constrainWidth(mRotationZTextView.getId(), zTextViewWidth);
        cSet.connect(mRotationZTextView.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.TOP, 0);
        cSet.connect(mRotationZTextView.getId(), ConstraintSet.BOTTOM,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, 0);

        // The slider fills the background's width inset 5dp on each side, and runs from the hint's
        // bottom down to the background's bottom.
        cSet.connect(mAddedAnglesSliderView.getId(), ConstraintSet.LEFT,
                mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        cSet.connect(mAddedAnglesSliderView.getId(), ConstraintSet.RIGHT,
                mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        cSet.connect(mAddedAnglesSliderView.getId(), ConstraintSet.TOP,
                mAddedAnglesHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        cSet.connect(mAddedAnglesSliderView.getId(), ConstraintSet.BOTTOM,
                mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        cSet.setVerticalWeight(mAddedAnglesSliderView.getId(), 1.0f);

        cSet.applyTo(this);
    }
}
