/*
 * Assembles the bottom panel of the ripple-mask screen: a MaskPage row, a divider, a title, and a
 * done button over a rounded background, all laid out once in the constructor. It also carries
 * four pixel offsets that RippleMaskViewsManager's pinch handling accumulates. isDefaultOffset
 * reports whether all four are still zero.
 */
package com.torderix.demo.EditImage.RippleMask;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.wxapi.WXPayEntryActivity;

public class RippleMaskBottomToolView extends ConstraintLayout {

    public static float leftValue;
    public static float rightValue;
    public static float topValue;
    public static float bottomValue;

    public EditImageActivity activity = null;

    public View dividerView;
    public TextView titleView;
    public MaskPage maskPage;

    public TextView doneButton;
    public WXPayEntryActivity.BackgroundView roundBackground;

    public RippleMaskBottomToolView(EditImageActivity context) {
        super(context);

        activity = context;

        maskPage = new MaskPage(activity);
        maskPage.setId(View.generateViewId());
        // MaskPage's handlers read this field and its constructor does not set it, so it must be
        // assigned before any click.
        maskPage.activity = activity;
        addView(maskPage);

        dividerView = new View(context);
        dividerView.setBackgroundColor(ColorMagager.TabBackgroundColor);
        dividerView.setId(View.generateViewId());

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("绘制遮罩");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        roundBackground = new WXPayEntryActivity.BackgroundView(context);
        roundBackground.setBackgroundColor(0xFFFC2B56);
        roundBackground.setR(ConstraintTool.dpToPx(2, getContext()));
        roundBackground.setId(View.generateViewId());
        addView(roundBackground);

        doneButton = new TextView(context);
        doneButton.setId(View.generateViewId());
        doneButton.setText("完成");
        doneButton.setTextColor(Color.WHITE);
        doneButton.setTextSize(13);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.getPaint().setFakeBoldText(false);
        addView(doneButton);

        // The divider is created early but added last, after the other children. All children are
        // added before the constraint object is built from their ids.
        addView(dividerView);

        // Sets the same selection MaskPage already makes in its constructor.
        maskPage.maskButton.setSelected(true);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(maskPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(maskPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(maskPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(maskPage.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(dividerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(dividerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(dividerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(dividerView.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        Paint textPaint = doneButton.getPaint();
        String text = doneButton.getText().toString();
        // The width is the measured text plus dpToPx(10) on each side. For example, 40 px of text
        // with dpToPx(10) = 30 gives 100.
        int doneWidth = (int) (textPaint.measureText(text) +
                ConstraintTool.dpToPx(10, getContext()) +
                ConstraintTool.dpToPx(10, getContext()));

        constraintSet.connect(doneButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainWidth(doneButton.getId(), doneWidth);
        constraintSet.centerVertically(doneButton.getId(), titleView.getId());
        constraintSet.constrainHeight(doneButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.centerHorizontally(roundBackground.getId(), doneButton.getId());
        // The background reuses doneWidth, so its width matches the button's. It is given
        // dpToPx(25) where the button is given dpToPx(40).
        constraintSet.constrainWidth(roundBackground.getId(), doneWidth);
        constraintSet.centerVertically(roundBackground.getId(), doneButton.getId());
        constraintSet.constrainHeight(roundBackground.getId(), ConstraintTool.dpToPx(25, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);

    }

    /**
     * RippleMaskViewsManager's pinch handler changes these pixel offsets and then calls
     * activity.makeConstraint. They start at 0.
     */
    public int leftOffset = 0;
    public int rightOffset = 0;
    public int topOffset = 0;
    public int bottomOffset = 0;

    public boolean isDefaultOffset() {

        // True only when all four are exactly 0. Any nonzero offset gives false, even a pair that
        // cancels.
        if (leftOffset == 0 && rightOffset == 0 && topOffset == 0 && bottomOffset == 0) {

            return true;

        }

        return false;
    }

}
