/*
 * Builds a settings page of three rows, each a toggle plus a text label, that switch swaying
 * around the X, Y and Z axes on or off for the current layer. A tap on either the toggle or its
 * label flips the toggle's selected state and copies it into the matching enable flag of the
 * current layer's swayKeyFrameInfoXYZ. makeConstraint lays the rows out as a block centred
 * horizontally, and that centring depends on the page width. The constructor therefore also
 * creates a pre-draw listener, registered while attached, that rebuilds the constraints whenever the measured size differs
 * from the last one it saw.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class SwayTypePage_XYZ extends ConstraintLayout {

    public RadioButton radioX;
    public RadioButton radioY;
    public RadioButton radioZ;
    public TextView labelX;
    public TextView labelY;
    public TextView labelZ;

    /**
     * Size the constraints were last built for. Both start at 0, so the first pre-draw with a real
     * size differs from them and triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SwayTypePage_XYZ(EditImageActivity activity) {
        super(activity);

        // 绕X轴摇摆的开关
        radioX = new RadioButton(activity);
        radioX.setId(View.generateViewId());
        radioX.setSelected(false);
        this.addView(radioX);

        radioX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is fetched on every tap rather than cached, so the flag is written on
                // whichever layer is current at that moment. getCurrentLayerInfo() must return a
                // layer here because its result is dereferenced directly.
                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                // The toggle's selected state is the single source of truth: it is flipped first
                // and then copied into enableX. This keeps taps on the toggle and on its label in
                // step.
                radioX.setSelected(!radioX.getSelected());
                swayInfo.enableX = radioX.getSelected();
            }
        });

        // 标签
        labelX = new TextView(activity);
        labelX.setId(View.generateViewId());
        labelX.setText("启用绕X轴的摇摆");
        labelX.setTextColor(Color.WHITE);
        labelX.setTextSize(12);
        labelX.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(labelX);

        // The label repeats the toggle's handler, so tapping anywhere on the row's text flips the
        // same state and writes the same flag.
        labelX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                radioX.setSelected(!radioX.getSelected());
                swayInfo.enableX = radioX.getSelected();
            }
        });

        // 绕Y轴摇摆的开关
        radioY = new RadioButton(activity);
        radioY.setId(View.generateViewId());
        radioY.setSelected(false);
        this.addView(radioY);

        radioY.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                radioY.setSelected(!radioY.getSelected());
                swayInfo.enableY = radioY.getSelected();
            }
        });

        // 标签
        labelY = new TextView(activity);
        labelY.setId(View.generateViewId());
        labelY.setText("启用绕Y轴的摇摆");
        labelY.setTextColor(Color.WHITE);
        labelY.setTextSize(12);
        labelY.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(labelY);

        labelY.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                radioY.setSelected(!radioY.getSelected());
                swayInfo.enableY = radioY.getSelected();
            }
        });

        // 绕Z轴摇摆的开关
        radioZ = new RadioButton(activity);
        radioZ.setId(View.generateViewId());
        // Z starts selected while X and Y start cleared. Only the toggle's look is set here; the
        // model's enableZ is written only when a tap happens.
        radioZ.setSelected(true);
        this.addView(radioZ);

        radioZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                radioZ.setSelected(!radioZ.getSelected());
                swayInfo.enableZ = radioZ.getSelected();
            }
        });

        // 标签
        labelZ = new TextView(activity);
        labelZ.setId(View.generateViewId());
        labelZ.setText("启用绕Z轴的摇摆");
        labelZ.setTextColor(Color.WHITE);
        labelZ.setTextSize(12);
        labelZ.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(labelZ);

        labelZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwayKeyFrameInfo_XYZ swayInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;

                radioZ.setSelected(!radioZ.getSelected());
                swayInfo.enableZ = radioZ.getSelected();
            }
        });

        // 创建约束
        makeConstraint();

        // makeConstraint has to be re-run after the page gets its size, because the horizontal
        // centring depends on getWidth().
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = getWidth();
                int h = getHeight();

                // Rebuilding only when the size changes keeps makeConstraint and the relayout it
                // causes from running on every frame.
                if (lastWidth != w || lastHeight != h) {
                    makeConstraint();

                    lastWidth = w;
                    lastHeight = h;
                }

                // Returning true lets the current frame draw; returning false would cancel it.
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Builds a fresh ConstraintSet for all six views and applies it. The three toggles form a
     * left-aligned column whose left margin centres the toggle-plus-label width inside the page.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // labelX
        TextPaint textPaint = labelX.getPaint();
        // The label width is the measured pixel width of labelX's text plus 2 dp. All three labels
        // reuse it, so the rows share one width.
        int labelWidth = (int) textPaint.measureText(labelX.getText().toString());
        labelWidth += ConstraintTool.dpToPx(2, getContext());

        int radioWidth = ConstraintTool.dpToPx(13, getContext());
        int space = ConstraintTool.dpToPx(5, getContext());

        // 整体占用的宽度
        int usedWidth = radioWidth + labelWidth;
        // Worked example at density 3: the toggle is 13 dp = 39 px and the text measures 250 px
        // plus 6 px = 256 px. That gives usedWidth = 295, and on a 1080 px page leftMargin = (1080
        // - 295) / 2 = 392.
        int leftMargin = (getWidth() - usedWidth) / 2;

        constraintSet.connect(radioX.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftMargin);
        constraintSet.constrainWidth(radioX.getId(), radioWidth);
        constraintSet.connect(radioX.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(radioX.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(labelX.getId(), ConstraintSet.LEFT, radioX.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelX.getId(), labelWidth);
        // Each label is its toggle's height (30 dp) and centred vertically on it, so the text
        // lines up with the toggle.
        constraintSet.centerVertically(labelX.getId(), radioX.getId());
        constraintSet.constrainHeight(labelX.getId(), ConstraintTool.dpToPx(30, getContext()));

        // The Y and Z toggles take their left edge from radioX, so only radioX carries the
        // centring margin.
        constraintSet.connect(radioY.getId(), ConstraintSet.LEFT, radioX.getId(), ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(radioY.getId(), radioWidth);
        // The rows stack with 5 dp gaps, so the block is 30 + 5 + 30 + 5 + 30 = 100 dp tall from
        // the top of the page.
        constraintSet.connect(radioY.getId(), ConstraintSet.TOP, radioX.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(radioY.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(labelY.getId(), ConstraintSet.LEFT, radioY.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelY.getId(), labelWidth);
        constraintSet.centerVertically(labelY.getId(), radioY.getId());
        constraintSet.constrainHeight(labelY.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(radioZ.getId(), ConstraintSet.LEFT, radioX.getId(), ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(radioZ.getId(), radioWidth);
        constraintSet.connect(radioZ.getId(), ConstraintSet.TOP, radioY.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(radioZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(labelZ.getId(), ConstraintSet.LEFT, radioZ.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(labelZ.getId(), labelWidth);
        constraintSet.centerVertically(labelZ.getId(), radioZ.getId());
        constraintSet.constrainHeight(labelZ.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }
}
