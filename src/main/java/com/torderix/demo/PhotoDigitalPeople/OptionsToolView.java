/*
 * Shows a radio button, selected by default, beside a fixed label, and lets a tap on either one
 * toggle the selection, but only while the activity's model is still in state -1. makeConstraint
 * places the pair using the view's current width. It therefore runs once in the constructor and
 * again from a pre-draw listener whenever the width or height differs from the last recorded size.
 */
package com.torderix.demo.PhotoDigitalPeople;

import androidx.constraintlayout.widget.ConstraintSet;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadioButton;

public class OptionsToolView extends androidx.constraintlayout.widget.ConstraintLayout {
    public RadioButton redioButton;
    public TextView label;
    public PhotoDigitalPeopleActivity activity;
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public OptionsToolView(PhotoDigitalPeopleActivity _activity) {
        super(_activity);
        activity = _activity;

        redioButton = new RadioButton(activity);
        redioButton.setId(View.generateViewId());
        redioButton.setSelected(true);
        addView(redioButton);
        redioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored once the model leaves state -1, which freezes the choice; the
                // label's listener applies the same rule.
                if((activity).model.state != -1){
                    return;
                }

                OptionsToolView.this.redioButton.setSelected(!OptionsToolView.this.redioButton.getSelected());
            }
        });

        label = new TextView(activity);
        label.setId(View.generateViewId());
        label.setText("静止模式(更少的肢体动作)");
        label.setTextColor(Color.WHITE);
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER);
        addView(label);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if((activity).model.state != -1){
                    return;
                }

                OptionsToolView.this.redioButton.setSelected(!OptionsToolView.this.redioButton.getSelected());
            }
        });

        // At construction getWidth() is still 0, so this first pass gives a negative startX; the
        // pre-draw listener redoes the layout once the real size is known.
        makeConstraint();

        final ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = OptionsToolView.this.getWidth();
                int h = OptionsToolView.this.getHeight();
                // lastWidth and lastHeight start at 0, so the first pre-draw with a real size
                // always rebuilds the layout, while pre-draws at an unchanged size skip the work.
                if(OptionsToolView.this.lastWidth != w || OptionsToolView.this.lastHeight!=h){
                    makeConstraint();
                    OptionsToolView.this.lastWidth = w;
                    OptionsToolView.this.lastHeight = h;
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    // Centers the radio button and its label horizontally as one group.
    public final void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        TextPaint textPaint = label.getPaint();
        int labelContentWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(label, textPaint);
        int labelWidth = labelContentWidth + ConstraintTool.dpToPx(2,this.getContext());
        final int radioButtonSideLength = ConstraintTool.dpToPx(13, this.getContext());

        // Example: a 400 px wide view, a 140 px label text, and dpToPx giving 6 for 2 dp and 39
        // for 13 dp. Then labelWidth is 146 and startX is (400 - 185) / 2 = 107 after integer
        // division. A view narrower than the group makes startX negative.
        int startX = (this.getWidth() - (labelWidth + radioButtonSideLength))/2;
        set.connect(this.redioButton.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, startX);
        set.constrainWidth(redioButton.getId(), radioButtonSideLength);
        set.centerVertically(redioButton.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(this.redioButton.getId(), ConstraintTool.dpToPx(30,this.getContext()));

        set.connect(this.label.getId(), ConstraintSet.LEFT,redioButton.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,this.getContext()));
        set.constrainWidth(label.getId(), labelWidth);
        set.centerVertically(label.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(this.label.getId(), ConstraintTool.dpToPx(30,this.getContext()));

        set.applyTo(this);
        setConstraintSet(null);
    }


}
