/*
 * Lays out the color picking page: a centered title row at the top, a done label on a rounded
 * backgroundView at the top right, a thin divider under the title, and a PickColorView filling the
 * rest. The owner reaches pickColorView and doneText directly through public fields to give the
 * picker an image and to handle closing. Layout is computed by makeConstraint at construction and
 * again from a pre-draw listener whenever the size changes, so the children must exist before
 * either runs.
 */
package com.torderix.demo.EditImage.ChromaKey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.wxapi.WXPayEntryActivity;

public class PickColorPage extends ConstraintLayout {

    public PickColorView pickColorView;

    public TextView titleText;
    public WXPayEntryActivity.BackgroundView backgroundView;
    public TextView doneText;
    public View divider;

    public int lastWidth = 0, lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public PickColorPage(Context context) {
        super(context);

        this.setBackgroundColor(ColorMagager.BackgroundColor);

        {
            titleText = new TextView(context);
            titleText.setId(View.generateViewId());
            titleText.setText("取色器");
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(14);
            titleText.setGravity(Gravity.CENTER);
            this.addView(titleText);
        }
        {
            // Added before doneText so the label draws on top of it; makeConstraint gives the two
            // the same width and centers one on the other.
            backgroundView = new WXPayEntryActivity.BackgroundView(context);
            backgroundView.setBackgroundColor(0xfffc2b56);
            backgroundView.setR(ConstraintTool.dpToPx(2, this.getContext()));
            backgroundView.setId(View.generateViewId());
            this.addView(backgroundView);

            doneText = new TextView(context);
            doneText.setId(View.generateViewId());
            doneText.setText("完成");
            doneText.setTextColor(Color.WHITE);
            doneText.setTextSize(13);
            doneText.setGravity(Gravity.CENTER);
            doneText.getPaint().setFakeBoldText(false);
            this.addView(doneText);

        }
        {
            divider = new View(context);
            divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
            divider.setId(View.generateViewId());
            this.addView(divider);

        }
        {
            pickColorView = new PickColorView(context);
            pickColorView.setId(View.generateViewId());
            this.addView(pickColorView);
        }
        {
            makeConstraint();
            // Rebuilds the layout only when the size changes since the last pass; returning true
            // lets drawing continue.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int w = getWidth(), h = getHeight();
                    if (lastWidth != w || lastHeight != h) {
                        makeConstraint();
                        lastWidth = w;
                        lastHeight = h;
                    }
                    return true;
                }
            };
            this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }


    public void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        {
            constraintSet.connect(this.titleText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(this.titleText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(this.titleText.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }
        {
            Paint paint = this.doneText.getPaint();
            String title = this.doneText.getText().toString();
            float width = paint.measureText(title);
            float padding = ConstraintTool.dpToPx(10, this.getContext());
            // The width is the label's measured width plus two dpToPx(10) values. For example, a
            // 26 px label with each dpToPx(10) returning 30 gives 86.
            final int textWidth = (int) (width + padding + ConstraintTool.dpToPx(10, this.getContext()));

            // backgroundView is centered on doneText with a smaller height (25 against 40), so it
            // sits as a band inside the label's row.
            constraintSet.centerHorizontally(this.backgroundView.getId(), this.doneText.getId());
            constraintSet.constrainWidth(this.backgroundView.getId(), textWidth);
            constraintSet.centerVertically(this.backgroundView.getId(), this.doneText.getId());
            constraintSet.constrainHeight(this.backgroundView.getId(), ConstraintTool.dpToPx(25, this.getContext()));

            constraintSet.connect(this.doneText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
            constraintSet.constrainWidth(this.doneText.getId(), textWidth);
            constraintSet.connect(this.doneText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this.getContext()));
            constraintSet.constrainHeight(this.doneText.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }
        {
            constraintSet.connect(this.divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // The divider hangs from the title's bottom and spans the full width, so the title's
            // height decides where the picker area begins.
            constraintSet.connect(this.divider.getId(), ConstraintSet.TOP, this.titleText.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(this.divider.getId(), ConstraintTool.dpToPx(1, this.getContext()));
        }
        {
            // pickColorView stretches from just below the divider to the bottom of the page, so it
            // takes whatever height the owner gives the page, less the title row.
            constraintSet.connect(this.pickColorView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(this.pickColorView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(this.pickColorView.getId(), ConstraintSet.TOP, this.divider.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(1, this.getContext()));
            constraintSet.connect(this.pickColorView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            constraintSet.applyTo(this);
        }
        this.setConstraintSet(null);
    }

}
