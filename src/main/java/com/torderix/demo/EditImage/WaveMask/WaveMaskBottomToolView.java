/*
 * The bottom panel of the mask-drawing screen. It holds a MaskPage, a divider, a title and a done
 * button with a coloured backing view. The constructor lays them out once with fixed dp sizes, and
 * unlike MaskPage no size-change listener repeats that layout. The panel also carries four pixel
 * offsets that WaveMaskViewsManager changes during two-finger gestures, and isReset reports
 * whether all of them are zero.
 */
package com.torderix.demo.EditImage.WaveMask;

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

public class WaveMaskBottomToolView extends ConstraintLayout {

    public static float cachedScaleX;
    public static float cachedScaleY;
    public static float cachedPivotX;
    public static float cachedPivotY;

    /**
     * Pixel offsets accumulated by WaveMaskViewsManager's pinch handler. A zoom step adds the same
     * amount to left and right, and to top and bottom. A pan step adds to left and top and
     * subtracts from right and bottom.
     */
    public int leftOffset = 0;
    public int rightOffset = 0;
    public int topOffset = 0;
    public int bottomOffset = 0;

    public EditImageActivity activity = null;

    public MaskPage maskPage;

    public TextView doneTextView;
    public TextView titleTextView;
    public View dividerView;

    public WXPayEntryActivity.BackgroundView backgroundView;

    /**
     * Returns true only when all four offsets are exactly zero. A single non-zero offset makes it
     * false, even if other offsets balance it.
     */
    public boolean isReset(){
        return (leftOffset == 0 && rightOffset == 0 && topOffset == 0 && bottomOffset == 0);
    }

    public WaveMaskBottomToolView(EditImageActivity context) {
        super(context);
        activity = context;

        // The page's activity is set immediately after construction, so its icon and slider
        // callbacks have it before any touch.
        maskPage = new MaskPage(context);
        maskPage.setId(View.generateViewId());
        maskPage.activity = context;
        this.addView(maskPage);

        dividerView = new View(context);
        dividerView.setBackgroundColor(ColorMagager.TabBackgroundColor);
        titleTextView = com.torderix.demo.ViewTool.createTextView(dividerView, context);
        titleTextView.setId(View.generateViewId());
        titleTextView.setText("绘制遮罩");
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(14);
        titleTextView.setGravity(Gravity.CENTER);
        this.addView(titleTextView);

        backgroundView = new WXPayEntryActivity.BackgroundView(context);
        backgroundView.setBackgroundColor(0xFFFC2B56);
        backgroundView.setR(ConstraintTool.dpToPx(2, this.getContext()));
        backgroundView.setId(View.generateViewId());
        this.addView(backgroundView);

        doneTextView = new TextView(context);
        doneTextView.setId(View.generateViewId());
        doneTextView.setText("完成");
        doneTextView.setTextColor(Color.WHITE);
        doneTextView.setTextSize(13);
        doneTextView.setGravity(Gravity.CENTER);
        doneTextView.getPaint().setFakeBoldText(false);
        this.addView(doneTextView);

        // The divider is added last, so it draws above the children added before it.
        this.addView(dividerView);

        // Reasserts mask mode as selected, matching MaskPage's own initial state.
        maskPage.maskImageView.setSelected(true);

        ConstraintSet set = new ConstraintSet();

        set.connect(maskPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(maskPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(maskPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(maskPage.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        set.connect(dividerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(dividerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(dividerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this.getContext()));
        set.constrainHeight(dividerView.getId(), ConstraintTool.dpToPx(1, this.getContext()));

        set.connect(titleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(titleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.connect(titleTextView.getId(), ConstraintSet.TOP, dividerView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(titleTextView.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        Paint paint = doneTextView.getPaint();
        float padding = ConstraintTool.dpToPx(10, this.getContext());
        // The done button's width is its measured text plus 10dp on each side. Example: text
        // measuring 52px at a density where 10dp is 30px gives 30 + 52 + 30 = 114px. The backing
        // view receives the same width.
        float textW = padding + paint.measureText(doneTextView.getText().toString()) + ConstraintTool.dpToPx(10, this.getContext());
        set.connect(doneTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(doneTextView.getId(), (int)textW);
        set.centerVertically(doneTextView.getId(), titleTextView.getId());
        set.constrainHeight(doneTextView.getId(), ConstraintTool.dpToPx(40, context));

        set.centerHorizontally(backgroundView.getId(), doneTextView.getId());
        set.constrainWidth(backgroundView.getId(), (int)textW);
        set.centerVertically(backgroundView.getId(), doneTextView.getId());
        // The backing view is 25dp tall, while the text view is 40dp, and its entries reference
        // doneTextView's id.
        set.constrainHeight(backgroundView.getId(), ConstraintTool.dpToPx(25, context));

        // Applied once. Nothing in this class reruns the layout when the size changes.
        set.applyTo(this);
        this.setConstraintSet(null);
    }

}
