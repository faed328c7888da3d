/*
 * Builds the sway editor's row for choosing the initial swing direction: a title followed by two
 * radio-and-label pairs, clockwise and counter-clockwise. Tapping either radio or its label calls
 * one of two select methods. That method stops playback, stores the direction in the current
 * layer's SwayKeyFrameInfo from the WindowInfo singleton, clears its cached frames, syncs both
 * radios and refreshes the bottom tool view. The row is centred horizontally using the view's
 * current width. That width is 0 until layout, so the pre-draw listener rebuilds the constraints
 * whenever the size changes.
 */
package com.torderix.demo.EditImage.Sway;

import android.content.Context;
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
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class InitOrientationPage extends ConstraintLayout {

    /**
     * Starts null and must be assigned before any tap, since both select methods dereference it.
     */
    public EditImageActivity activity=null;

    public TextView titleLabel;
    public RadioButton clockwiseRadio;
    public TextView clockwiseLabel;
    public RadioButton counterClockwiseRadio;
    public TextView counterClockwiseLabel;
    public int lastWidth=0;
    public int lastHeight=0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener=null;

    /**
     * Stops playback before changing the model so no frame is rendered from a half-updated sway.
     */
    public void selectClockwise()
    {
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }

        SwayKeyFrameInfo sway = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        sway.mClockwise = true;
        sway.mWarpKeyFrameInfo_List.clear();

        clockwiseRadio.setSelected(sway.mClockwise);
        // Both radios are set from the single clockwise flag, so exactly one is always selected
        // after either select method runs.
        counterClockwiseRadio.setSelected(!sway.mClockwise);

        //更新相关动画
        SwayBottomToolView toolView = activity.mSwayViewsManager.mBottomToolView;
        toolView.updateUI();
    }

    /**
     * Mirror of selectClockwise with the flag set false; the two differ only in that value.
     */
    public void selectCounterClockwise()
    {
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }

        SwayKeyFrameInfo sway = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mSwayKeyFrameInfo;
        sway.mClockwise = false;
        sway.mWarpKeyFrameInfo_List.clear();

        clockwiseRadio.setSelected(sway.mClockwise);
        counterClockwiseRadio.setSelected(!sway.mClockwise);

        //更新相关动画
        SwayBottomToolView toolView = activity.mSwayViewsManager.mBottomToolView;
        toolView.updateUI();
    }

    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        //1. titleLabel
        TextPaint labelPaint = titleLabel.getPaint();
        // Text width of the title plus 2 dp, used both for centring and as the title's own width.
        int width = (int)labelPaint.measureText(titleLabel.getText().toString());
        width += ConstraintTool.dpToPx(2, getContext());
        //total row width, used to center the row horizontally
        TextPaint clockwisePaint = clockwiseLabel.getPaint();
        int clockwiseWidth = (int)clockwisePaint.measureText(clockwiseLabel.getText().toString());
        clockwiseWidth += ConstraintTool.dpToPx(2, getContext());
        TextPaint counterClockwisePaint = counterClockwiseLabel.getPaint();
        int counterClockwiseWidth = (int)counterClockwisePaint.measureText(counterClockwiseLabel.getText().toString());
        counterClockwiseWidth += ConstraintTool.dpToPx(2, getContext());
        int radioWidth = ConstraintTool.dpToPx(13, getContext());
        int spacing = ConstraintTool.dpToPx(5, getContext());
        // Centres the row: leftMargin = (view width - total row width) / 2. Example: width 400,
        // title 80, spacing 10, radios 26 each, labels 40 each gives total 232 and margin 84.
        // Integer division drops any odd pixel. At construction getWidth() is 0, so the margin
        // comes out negative until the pre-draw rebuild.
        int leftMargin = (getWidth() - (width + spacing + radioWidth + clockwiseWidth + spacing + radioWidth + counterClockwiseWidth)) / 2;
        //left
        set.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftMargin);
        //width
        set.constrainWidth(titleLabel.getId(), width);
        //vertical alignment
        set.centerVertically(titleLabel.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        //2. clockwiseRadio
        //left
        set.connect(clockwiseRadio.getId(), ConstraintSet.LEFT, titleLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        //width
        set.constrainWidth(clockwiseRadio.getId(), ConstraintTool.dpToPx(13, getContext()));
        //vertical alignment
        set.centerVertically(clockwiseRadio.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(clockwiseRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        //3.clockwiseLabel
        TextPaint labelPaint2 = clockwiseLabel.getPaint();
        // Recomputes the same value as clockwiseWidth above; the two must stay equal for the
        // centring sum to match the laid-out row.
        int width2 = (int)labelPaint2.measureText(clockwiseLabel.getText().toString());
        width2 += ConstraintTool.dpToPx(2, getContext());
        //left
        set.connect(clockwiseLabel.getId(), ConstraintSet.LEFT, clockwiseRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        //width
        set.constrainWidth(clockwiseLabel.getId(), width2);
        //vertical alignment
        set.centerVertically(clockwiseLabel.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(clockwiseLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        //4.counterClockwiseRadio
        //left
        set.connect(counterClockwiseRadio.getId(), ConstraintSet.LEFT, clockwiseLabel.getId(), ConstraintSet.RIGHT, spacing);
        //width
        set.constrainWidth(counterClockwiseRadio.getId(), ConstraintTool.dpToPx(13, getContext()));
        //vertical alignment
        set.centerVertically(counterClockwiseRadio.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(counterClockwiseRadio.getId(), ConstraintTool.dpToPx(30, getContext()));

        //5.counterClockwiseLabel
        TextPaint labelPaint3 = counterClockwiseLabel.getPaint();
        // Must stay equal to counterClockwiseWidth in the centring sum for the row to be centred.
        int width3 = (int)labelPaint3.measureText(counterClockwiseLabel.getText().toString());
        width3 += ConstraintTool.dpToPx(2, getContext());
        //left
        set.connect(counterClockwiseLabel.getId(), ConstraintSet.LEFT, counterClockwiseRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        //width
        set.constrainWidth(counterClockwiseLabel.getId(), width3);
        //vertical alignment
        set.centerVertically(counterClockwiseLabel.getId(), ConstraintSet.PARENT_ID);
        //height
        set.constrainHeight(counterClockwiseLabel.getId(), ConstraintTool.dpToPx(30, getContext()));

        set.applyTo(this);

        setConstraintSet(null);
    }

    public InitOrientationPage(Context context) {
        super(context);

        //1.titleLabel
        titleLabel = new TextView(context);
        titleLabel.setId(View.generateViewId());
        titleLabel.setText("初始摆动方向");
        titleLabel.setTextColor(0xffffffff);
        titleLabel.setTextSize(12);
        titleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(titleLabel);

        //2.clockwiseRadio
        clockwiseRadio = new RadioButton(context);
        clockwiseRadio.setId(View.generateViewId());
        // Clockwise is selected at start and counter-clockwise is not, giving the one-selected
        // state the select methods maintain.
        clockwiseRadio.setSelected(true);
        addView(clockwiseRadio);
        clockwiseRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClockwise();
            }
        });

        //3.clockwiseLabel
        clockwiseLabel = new TextView(context);
        clockwiseLabel.setId(View.generateViewId());
        clockwiseLabel.setText("顺时针");
        clockwiseLabel.setTextColor(0xffffffff);
        clockwiseLabel.setTextSize(12);
        clockwiseLabel.setGravity(Gravity.CENTER);
        addView(clockwiseLabel);
        // Labels call the same select methods as their radios, so a tap on the text also changes
        // the direction.
        clockwiseLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClockwise();
            }
        });

        //4.counterClockwiseRadio
        counterClockwiseRadio = new RadioButton(context);
        counterClockwiseRadio.setId(View.generateViewId());
        counterClockwiseRadio.setSelected(false);
        addView(counterClockwiseRadio);
        counterClockwiseRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCounterClockwise();
            }
        });

        //5.counterClockwiseLabel
        counterClockwiseLabel = new TextView(context);
        counterClockwiseLabel.setId(View.generateViewId());
        counterClockwiseLabel.setText("逆时针");
        counterClockwiseLabel.setTextColor(0xffffffff);
        counterClockwiseLabel.setTextSize(12);
        counterClockwiseLabel.setGravity(Gravity.CENTER);
        addView(counterClockwiseLabel);
        counterClockwiseLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCounterClockwise();
            }
        });

        //constraint
        makeConstraint();

        //监听UI重布局以便重建Constraint
        ViewTreeObserver vto = getViewTreeObserver();
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width=getWidth();
                int height=getHeight();
                // This check is what fixes the centring: once the view has a real width, the size
                // differs from the stored 0 and makeConstraint recomputes leftMargin; later passes
                // at the same size skip it.
                if (lastWidth!=width || lastHeight!=height){
                    makeConstraint();
                    lastWidth=width;
                    lastHeight=height;
                }
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }
}
