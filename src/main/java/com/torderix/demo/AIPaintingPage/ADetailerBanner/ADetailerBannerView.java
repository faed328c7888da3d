/*
 * Shows a row with a title and two toggle pairs, each a RadioButton with a label, for face repair
 * and hand repair. Tapping either the radio or its label flips that radio's selected state.
 * makeConstraint measures the text widths and computes a margin so the toggles sit in the space
 * left after the title. Because that margin depends on getWidth, a pre-draw listener reruns it
 * whenever the view's size changes.
 */
package com.torderix.demo.AIPaintingPage.ADetailerBanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadioButton;

public class ADetailerBannerView extends ConstraintLayout {
    public TextView titleLabel;
    public RadioButton faceRepairRadio;
    public TextView faceRepairLabel;
    public RadioButton handRepairRadio;
    public TextView handRepairLabel;

    /**
     * These start at 0, so the first pre-draw with a real size always triggers a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public  ADetailerBannerView(@NonNull Context context) {
        super(context);

        String textColorHex = "#cccccc";
        int fontSize = 12;

        this.titleLabel = new TextView(context);
        this.titleLabel.setId(View.generateViewId());
        this.titleLabel.setText("修复器(ADetailer)");

        this.titleLabel.setTextColor(Color.parseColor(textColorHex));
        this.titleLabel.setTextSize(fontSize + 2);
        this.titleLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.titleLabel.getPaint().setFakeBoldText(false);
        this.addView(this.titleLabel);

        this.faceRepairRadio = new RadioButton(context);
        this.faceRepairRadio.setId(View.generateViewId());
        this.addView(this.faceRepairRadio);
        // The label below flips the same radio, so either view works as the tap target.
        this.faceRepairRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                faceRepairRadio.setSelected(!faceRepairRadio.getSelected());
            }
        });

        this.faceRepairLabel = new TextView(context);
        this.faceRepairLabel.setId(View.generateViewId());
        this.faceRepairLabel.setText("脸部修复");

        this.faceRepairLabel.setTextColor(Color.WHITE);
        this.faceRepairLabel.setTextSize(fontSize);
        this.faceRepairLabel.setGravity(Gravity.CENTER);
        this.addView(this.faceRepairLabel);

        this.faceRepairLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                faceRepairRadio.setSelected(!faceRepairRadio.getSelected());
            }
        });

        this.handRepairRadio = new RadioButton(context);
        this.handRepairRadio.setId(View.generateViewId());
        this.addView(this.handRepairRadio);
        this.handRepairRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handRepairRadio.setSelected(!handRepairRadio.getSelected());
            }
        });

        this.handRepairLabel = new TextView(context);
        this.handRepairLabel.setId(View.generateViewId());
        this.handRepairLabel.setText("手部修复");

        this.handRepairLabel.setTextColor(Color.WHITE);
        this.handRepairLabel.setTextSize(fontSize);
        this.handRepairLabel.setGravity(Gravity.CENTER);
        this.addView(this.handRepairLabel);
        this.handRepairLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handRepairRadio.setSelected(!handRepairRadio.getSelected());
            }
        });
//apply constraints
        this.makeConstraint();
        // Rebuilds only when the size has changed, not on every frame. Returning true lets the
        // draw go ahead.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int W = getWidth();
                int H = getHeight();
                if (lastWidth != W || lastHeight != H){
                    makeConstraint();
                    lastWidth = W;
                    lastHeight = H;
                }
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.removeOnPreDrawListener(this.preDrawListener);
        vto.addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        super.onDetachedFromWindow();
    }

    public final void makeConstraint() {
        ConstraintSet cs = new ConstraintSet();

        int titleHeight = 40;
        int titleMargin = 0;
        TextPaint titlePaint = this.titleLabel.getPaint();
        // The measured text width in pixels, plus 2dp of padding added on the next lines.
        int titleWidth = (int) titlePaint.measureText(this.titleLabel.getText().toString());
        int padding = 2;
        titleWidth += ConstraintTool.dpToPx(padding,getContext());


        cs.connect(this.titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, titleMargin);
        cs.constrainWidth(this.titleLabel.getId(), titleWidth);
        cs.centerVertically(this.titleLabel.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(this.titleLabel.getId(), ConstraintTool.dpToPx(titleHeight,getContext()));



        TextPaint faceRepairLabelPaint = this.faceRepairLabel.getPaint();
        int faceRepairLabelWidth = (int) faceRepairLabelPaint.measureText(this.faceRepairLabel.getText().toString());
        faceRepairLabelWidth += ConstraintTool.dpToPx(padding,getContext());


        TextPaint handRepairLabelPaint = this.handRepairLabel.getPaint();
        int handRepairLabelWidth = (int) handRepairLabelPaint.measureText(this.handRepairLabel.getText().toString());
        handRepairLabelWidth += ConstraintTool.dpToPx(padding,getContext());

        int radioWidth = ConstraintTool.dpToPx(13,getContext());
        int labelSpace = ConstraintTool.dpToPx(40,getContext());
        int spareWidth = 0,groupMargin = 0;

        // The widths of the title, both radios, both labels and the 40dp gap. Example: a 1000px
        // view with rowWidth 600 gives spareWidth 400 and groupMargin 200. A view narrower than rowWidth gives a
        // negative margin.
        int rowWidth = titleWidth + radioWidth +faceRepairLabelWidth+labelSpace+
                radioWidth +handRepairLabelWidth;
        spareWidth = this.getWidth() - rowWidth;
        groupMargin = spareWidth /2;

        // Only the first radio gets groupMargin. Each later piece is chained to the one before it
        // with margin 0, except the labelSpace gap before handRepairRadio.
        cs.connect(this.faceRepairRadio.getId(), ConstraintSet.LEFT, this.titleLabel.getId(), ConstraintSet.RIGHT, groupMargin);
        cs.constrainWidth(this.faceRepairRadio.getId(), radioWidth);
        cs.centerVertically(this.faceRepairRadio.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(this.faceRepairRadio.getId(), ConstraintTool.dpToPx(titleHeight,getContext()));


        cs.connect(this.faceRepairLabel.getId(), ConstraintSet.LEFT, this.faceRepairRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        cs.constrainWidth(this.faceRepairLabel.getId(), faceRepairLabelWidth);
        cs.centerVertically(this.faceRepairLabel.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(this.faceRepairLabel.getId(), ConstraintTool.dpToPx(titleHeight,getContext()));



        // This gap is also counted in rowWidth, so the margin computed above stays consistent with it.
        cs.connect(this.handRepairRadio.getId(), ConstraintSet.LEFT, this.faceRepairLabel.getId(), ConstraintSet.RIGHT, labelSpace);
        cs.constrainWidth(this.handRepairRadio.getId(), radioWidth);
        cs.centerVertically(this.handRepairRadio.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(this.handRepairRadio.getId(), ConstraintTool.dpToPx(titleHeight,getContext()));


        cs.connect(this.handRepairLabel.getId(), ConstraintSet.LEFT, this.handRepairRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
        cs.constrainWidth(this.handRepairLabel.getId(), handRepairLabelWidth);
        cs.centerVertically(this.handRepairLabel.getId(), ConstraintSet.PARENT_ID);
        cs.constrainHeight(this.handRepairLabel.getId(), ConstraintTool.dpToPx(titleHeight,getContext()));

        cs.applyTo(this);
        this.setConstraintSet(null);
    }
}
